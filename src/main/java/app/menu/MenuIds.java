/*
 * Holds a one-element array of menu resource ids.
 */
package app.menu;

public abstract class MenuIds 
{
	public static final int[] menuIds = {
		2130969325,
	};
}
