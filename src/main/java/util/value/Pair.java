/*
 * Immutable pair that compares component by component. Its hash is 31 times the first hash plus
 * the second, with null counting as 0.
 */
package util.value;

import java.io.Serializable;

public final class Pair implements Serializable {

    public final Object first;
    public final Object second;

    public Pair(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Pair)) {
            return false;
        } else {
            Pair pair = (Pair) other;
            if (!com.bumptech.glide.Utils.areEqual(this.first, pair.first)) {
                return false;
            } else {
                return com.bumptech.glide.Utils.areEqual(this.second, pair.second);
            }
        }
    }

    public final int hashCode() {
        // For example, hashes 1 and 2 give 1 * 31 + 2 = 33.
        return (this.first == null ? 0 : this.first.hashCode()) * 31 + (this.second != null ? this.second.hashCode() : 0);
    }

    public final String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
