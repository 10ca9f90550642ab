/*
 * A single element that acts as a context holding only itself. Lookups and removals match only its
 * own key, and folding applies the operation once with this element. Merging hands the work to the
 * other context's fold, using the context combiner.
 */
package app.context;

import app.function.Combiner;

public abstract class ContextElement implements Element {
    private final ContextKey key;

    public ContextElement(ContextKey key) {
        this.key = key;
    }

    @Override public Context2 plus(Context2 context) {
        com.bumptech.glide.Utils.checkParameterNotNull(context, "context");
        // The other context is folded with this element as the seed, so each of its elements is
        // merged onto this one. An empty context has nothing to add, so this element is returned
        // as it is.
        return context == EmptyContext.EMPTY ? this : (Context2) context.fold(this, ContextFolder.CONTEXT_COMBINER);
    }

    @Override public <E extends Element> E get(ContextKey key) {
        com.bumptech.glide.Utils.checkParameterNotNull(key, "key");
        return com.bumptech.glide.Utils.areEqual(this.getKey(), key) ? (E) this : null;
    }

    @Override public <R> R fold(R initial, Combiner operation) {
        com.bumptech.glide.Utils.checkParameterNotNull(operation, "operation");
        return (R) operation.combine(initial, this);
    }

    @Override public Context2 minusKey(ContextKey key) {
        com.bumptech.glide.Utils.checkParameterNotNull(key, "key");
        return com.bumptech.glide.Utils.areEqual(this.getKey(), key) ? EmptyContext.EMPTY : this;
    }

    @Override
    public ContextKey getKey() {
        return key;
    }
}
