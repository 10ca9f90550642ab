package app.update2;

public final class ObjectPair {
  /**
   * Untyped mutable pair; both fields start null.
   */
  public Object first;
  public Object second;
}
