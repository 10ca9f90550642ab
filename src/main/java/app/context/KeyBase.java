/*
 * A key that records an element type and the base key it stems from.
 */
package app.context;

import factory.ContextFactory;
import app.function.ElementType;

public abstract class KeyBase implements ContextKey {
    public final ElementType elementType;
    public final ContextKey topKey;

    public KeyBase(ContextKey baseKey, ContextFactory factory) {
        com.bumptech.glide.Utils.checkParameterNotNull(baseKey, "baseKey");
        elementType = factory;
        // Chains collapse, so a KeyBase built on another KeyBase takes that key's topKey.
        topKey = baseKey instanceof KeyBase ? ((KeyBase) baseKey).topKey : baseKey;
    }
}
