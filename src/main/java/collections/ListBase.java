package collections;

/**
 * Declares nothing; the base of ListUtils.
 */
public abstract class ListBase {
}
