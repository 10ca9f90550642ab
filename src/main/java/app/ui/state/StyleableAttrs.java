/*
 * Holds one public static array of ten fixed int values and declares nothing else.
 */
package app.ui.state;

public abstract class StyleableAttrs {
  public static final int[] attributeIds =
      new int[] {
          2130969326,
          2130969327,
          2130969328,
          2130969329,
          2130969330,
          2130969331,
          2130969332,
          2130969333,
          2130969334,
          2130969335,
      };
}
