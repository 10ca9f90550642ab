/*
 * Mutable serializable box for one int, printed as its decimal value.
 */
package app.collect;

import java.io.Serializable;

public final class IntHolder implements Serializable {
    public int value;


    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
