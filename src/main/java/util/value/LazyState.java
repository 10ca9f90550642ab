package util.value;

/**
 * The mark of a lazy value not computed yet (so that null can be a computed value).
 */
public enum LazyState {
    UNINITIALIZED
}
