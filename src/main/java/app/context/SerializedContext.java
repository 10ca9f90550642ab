/*
 * A serializable form of a context as an element array. On deserialization it is rebuilt by adding
 * each element, in order, to the empty context.
 */
package app.context;

import java.io.Serializable;

public final class SerializedContext implements Serializable {
    private static final long serialVersionUID = 0L;

    public SerializedContext(Context2[] elements) {
        this.elements = elements;
    }

    private final Object readResolve() {
        Context2[] elements = this.elements;
        Context2 result = EmptyContext.EMPTY;
        for (Context2 element : elements) {
            result = result.plus(element);
        }
        return result;
    }

    public final Context2[] elements;
}
