package app.dialog;

/**
 * Order matters: ClearableEditText reads editTextAttrs by index 0, 1 and 2.
 */
public abstract class AttrIds {
	public static final int[] editTextAttrs = {2130969141, 2130969142, 2130969384};
	public static final int[] dialogAttrs = {2130969271, 2130969272};
}
