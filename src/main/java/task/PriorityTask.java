package task;

/** A task's repeat count and enabled flag. */
public final class PriorityTask {
    public int count;
    public boolean enabled;
}
