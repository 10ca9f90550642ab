/*
 * Holds two fixed arrays of attribute resource ids, one for theme attributes and one for style
 * attributes.
 */
package app.attrs;

public abstract class AttrIds
{
	/** Attribute resource ids. */
	public static final int[] themeAttrs =  new int[]{
		2130968778,
		2130968779,
		2130968780,
		2130968781,
		2130968782,
		2130968783,
		2130968784,
		2130968785
	};               

	/** Attribute resource ids. */
	public static final int[] styleAttrs = new int[]{
		2130969741,
		2130969742,
		2130969743,
		2130969744
    };
}
