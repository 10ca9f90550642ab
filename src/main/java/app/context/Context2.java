/*
 * A composable set of keyed elements that can be merged, looked up, folded and reduced by key.
 */
package app.context;

import app.function.Combiner;

public interface Context2 {
    Context2 plus(Context2 context);
    <E extends Element> E get(ContextKey key);
    <R> R fold(R initial, Combiner operation);
    Context2 minusKey(ContextKey key);
}
