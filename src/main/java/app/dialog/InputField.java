/*
 * One dialog text input: its result key, hint, starting text and focus flag. editView is filled in
 * once CustomDialog.onCreate builds it.
 */
package app.dialog;

public final class InputField {
    public final String key, hint, text;
    public ClearableEditText editView;
    public final boolean focused;

    public InputField(String key, String hint, String text, boolean focused) {
        this.key = key;
        this.hint = hint;
        this.text = text;
        this.focused = focused;
    }
}
