package threading;

import executor.MainDispatcher;

/** The shared main-thread dispatcher. */
public final class Dispatchers {
    public static final MainDispatcher main = new MainDispatcher();
}
