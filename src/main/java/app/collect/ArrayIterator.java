/*
 * Walks a fixed Object array from index 0 to its end as a read-only raw Iterator; hasNext and next
 * share the index field.
 */
package app.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator implements Iterator {

    public final Object[] array;
    public int index;

    public ArrayIterator(Object[] array) {
        this.array = array;
    }

    @Override
    public final boolean hasNext() {
        return index < array.length;
    }

    @Override
    public final Object next() {
        try {
            return array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Undoes the failed increment, so index stays at array.length and hasNext keeps
            // returning false.
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

}
