/*
 * Base class for the init tasks. Its constructor fills the inherited registry and extras fields.
 * obtainEvent hands out InputEvent objects and reuses one from the shared pool when the pool is
 * not empty.
 */
package app.init;

import java.util.HashMap;

import app.client.ProxyHelper;
import app.event.InputEvent;
import app.handler.EventHandler;
import app.registry.FragmentRegistry;

public abstract class InitTaskBase extends EventHandler {
  public InitTaskBase() {
    registry = FragmentRegistry.getInstance(ProxyHelper.getInstance());
    extras = new HashMap<>();
  }

  @Override
  public InputEvent obtainEvent(int flags) {
    InputEvent inputEvent;
    // Reuse a pooled event when one is available
    synchronized (InputEvent.sPoolLock) {
      // The pool is a linked list chained through next. The pop, the unlink and the size decrement
      // all happen under sPoolLock, so two callers never take the same event.
      inputEvent = InputEvent.sPool;
      if (inputEvent != null) {
        InputEvent.sPool = inputEvent.next;
        inputEvent.next = null;
        inputEvent.inUse = false;
        InputEvent.sPoolSize--;
        inputEvent.flags = flags;
        inputEvent.originalFlags = flags;
      }
    }
    if (inputEvent == null) {
      inputEvent = new InputEvent(flags, false);
    }
    // The 2 bit of flags selects asynchronous delivery: flags 3 gives true, flags 1 gives false.
    inputEvent.asynchronous = (flags & 2) == 2;
    return inputEvent;
  }
}
