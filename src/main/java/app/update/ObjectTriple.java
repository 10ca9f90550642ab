/*
 * Mutable holder for three untyped values, used by the update chain steps.
 */
package app.update;

public final class ObjectTriple {
  public Object first;
  public Object second;
  public Object third;
}
