/*
 * Walks a progression from first to an already aligned last. It ends when the current value equals
 * last, not when a value passes it.
 */
package kotlin.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator {
  public final int step;
  public final int last;
  public boolean hasNext;
  public int nextValue;

  public IntProgressionIterator(int first, int last, int step) {
    this.step = step;
    this.last = last;
    boolean notEmpty = true;
    // The iterator is empty when first already lies beyond last in the step's direction. nextValue
    // then starts at last, so the first call throws NoSuchElementException.
    if (step > 0 ? first > last : first < last) {
      notEmpty = false;
    }
    this.hasNext = notEmpty;
    this.nextValue = !notEmpty ? last : first;
  }

  public final Object nextValue() {
    int value = this.nextValue;
    if (value == this.last) {
      if (!this.hasNext) {
        throw new NoSuchElementException();
      }
      this.hasNext = false;
      return value;
    }
    // Stepping only happens below last, so with an aligned last the sum never passes it and cannot
    // overflow. Example: 1..7 with step 3 yields 1, 4, 7.
    this.nextValue = this.step + value;
    return Integer.valueOf(value);
  }

  public final void rejectModification() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  @Override
  public final boolean hasNext() {
    return this.hasNext;
  }

  @Override
  public final Object next() {
    return nextValue();
  }

  @Override
  public final void remove() {
    rejectModification();
    throw null;
  }
}
