/*
 * Integer progression whose last element is moved onto the step grid at construction, so iteration
 * can stop on equality with last. A step of zero or Integer.MIN_VALUE is rejected.
 */
package kotlin.range;

import java.util.Iterator;

public abstract class IntProgression implements Iterable {
  public final int first;
  public final int last;
  public final int step;

  public IntProgression(int start, int target, int step) {
    if (step == 0) {
      throw new IllegalArgumentException("Step must be non-zero.");
    }
    // Negating Integer.MIN_VALUE overflows back to itself, which would break the negated step used
    // below.
    if (step == Integer.MIN_VALUE) {
      throw new IllegalArgumentException(
          "Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
    }
    this.first = start;
    // Align the last element so that it is reachable from the first one with the given step
    if (step > 0) {
      if (start < target) {
        // Remainders are normalised into 0..step-1 so negative values work. Example: for 1 to 9
        // with step 3, 9 mod 3 is 0 and 1 mod 3 is 1. The difference -1 normalises to 2, so last
        // becomes 7 and the progression is 1, 4, 7.
        int targetMod = target % step;
        int targetRem = targetMod >= 0 ? targetMod : targetMod + step;
        int startMod = start % step;
        int difference = targetRem - (startMod >= 0 ? startMod : startMod + step);
        int differenceMod = difference % step;
        target -= differenceMod >= 0 ? differenceMod : differenceMod + step;
      }
    } else if (step >= 0) {
      throw new IllegalArgumentException("Step is zero.");
    } else if (start > target) {
      // This mirrors the positive case upward. Example: for 10 to 2 with step -3, 1 - 2 normalises
      // to 2, so last becomes 4 and the progression is 10, 7, 4.
      int negatedStep = -step;
      int startMod = start % negatedStep;
      int startRem = startMod < 0 ? startMod + negatedStep : startMod;
      int targetMod = target % negatedStep;
      int difference = startRem - (targetMod >= 0 ? targetMod : targetMod + negatedStep);
      int differenceMod = difference % negatedStep;
      target += differenceMod >= 0 ? differenceMod : differenceMod + negatedStep;
    }
    this.last = target;
    this.step = step;
  }

  @Override
  public final Iterator iterator() {
    return new IntProgressionIterator(this.first, this.last, this.step);
  }
}
