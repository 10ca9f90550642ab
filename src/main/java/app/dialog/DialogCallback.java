/*
 * Called on a button press with the extra data, the input results and the button index.
 */
package app.dialog;

import java.util.HashMap;

public interface DialogCallback {
    void onResult(Object extra, HashMap results, int buttonIndex);
}
