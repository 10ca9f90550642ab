/*
 * The context with no elements, kept as one shared instance. Adding returns the other context,
 * lookups return null, removal returns itself, and folding returns the seed without calling the
 * operation.
 */
package app.context;

import java.io.Serializable;

import app.function.Combiner;

public final class EmptyContext implements Context2, Serializable {

    private static final long serialVersionUID = 0L;

    public static final EmptyContext EMPTY = new EmptyContext();

    /**
     * Deserialization yields the shared instance, so identity checks against EMPTY in the merge
     * code still hold.
     */
    private final Object readResolve() {
        return EMPTY;
    }

    @Override public Context2 plus(Context2 context) {
        com.bumptech.glide.Utils.checkParameterNotNull(context, "context");
        return context;
    }

    @Override public <E extends Element> E get(ContextKey key) {
        com.bumptech.glide.Utils.checkParameterNotNull(key, "key");
        return null;
    }

    @Override public final <R> R fold(R initial, Combiner operation) {
        return initial;
    }

    @Override public Context2 minusKey(ContextKey key) {
        com.bumptech.glide.Utils.checkParameterNotNull(key, "key");
        return this;
    }

    @Override public int hashCode() {
        return 0;
    }

    @Override public String toString() {
        return "EmptyCoroutineContext";
    }
}
