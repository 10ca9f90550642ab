/*
 * Contract for objects that consume input events; BaseActivity implements it with no-op defaults.
 */
package app.client;

import app.event.InputEvent;

public interface EventHandler {
    boolean handleEvent(InputEvent event);

    boolean isRunning();

    void release();
}
