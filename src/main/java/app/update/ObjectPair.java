/*
 * Mutable holder for two untyped values, with public fields and no behaviour.
 */
package app.update;

public final class ObjectPair {
  public Object first;
  public Object second;
}
