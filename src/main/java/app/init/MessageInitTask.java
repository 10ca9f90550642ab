/*
 * When handled, the task delivers the event's payload, copies request into response and finishes
 * the event, then returns false where the other init tasks here return true. When skipped, it only
 * delivers and finishes. Events it obtains always get priority 0.
 */
package app.init;

import app.event.InputEvent;

public final class MessageInitTask extends InitTaskBase {
  @Override
  public final String getName() {
    return "message";
  }

  @Override
  public final void skip(InputEvent inputEvent) {
    inputEvent.deliver(inputEvent.payload);
    finish(inputEvent);
  }

  @Override
  public final InputEvent obtainEvent(int flags) {
    InputEvent event = super.obtainEvent(flags);
    event.priority = 0;
    return event;
  }

  @Override
  public final boolean handle(InputEvent inputEvent) {
    inputEvent.deliver(inputEvent.payload);
    inputEvent.response = inputEvent.request;
    finish(inputEvent);
    return false;
  }
}
