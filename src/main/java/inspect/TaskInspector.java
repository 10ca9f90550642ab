package inspect;

/** Reads a task's count and whether it is enabled. */
public interface TaskInspector {
    int getCount(Object task);

    boolean isEnabled(Object task);
}
