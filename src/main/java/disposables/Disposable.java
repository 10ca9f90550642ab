package disposables;

/**
 * Something that can be cancelled or released once it is no longer needed.
 */
public interface Disposable {
    void dispose();
}
