package app.result;

/**
 * Where a loaded batch goes in a list: start is the insert index, or -1 to replace the whole list.
 */
public final class LoadResult {
    public int start;
}
