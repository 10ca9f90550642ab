/*
 * Holds one object; LazyValue serializes into it. It keeps identity equality, and toString prints
 * "null" for null.
 */
package util.value;

import java.io.Serializable;

public final class Value implements Serializable {

    public final Object value;

    public Value(final Object value) {
        this.value = value;
    }

    public final String toString() {
        return String.valueOf(this.value);
    }
}
