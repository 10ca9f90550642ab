/*
 * Range whose equality uses only first and last. The step is ignored by equals, hashCode and
 * toString, and any two empty ranges are equal.
 */
package kotlin.range;

public final class IntRange extends IntProgression {
  static {
    new IntRange(1, 0, 1);
  }

  public IntRange(int first, int last, int step) {
    super(first, last, step);
  }

  @Override
  public final boolean equals(Object obj) {
    if (!(obj instanceof IntRange)) {
      return false;
    }
    if (!isEmpty() || !((IntRange) obj).isEmpty()) {
      IntRange intRange = (IntRange) obj;
      if (this.first != intRange.first || this.last != intRange.last) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Every empty range hashes to -1, which matches equals. For example, 1..5 hashes to 1*31+5 =
    // 36.
    return isEmpty() ? -1 : (this.first * 31) + this.last;
  }

  public final boolean isEmpty() {
    return this.first > this.last;
  }

  @Override
  public final String toString() {
    return this.first + ".." + this.last;
  }
}
