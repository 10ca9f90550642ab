/*
 * A plain holder for the settings a dialog is built from: content, callback, button labels and
 * resource ids.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import java.util.List;

public final class DialogParams {

	public Context context;
	public DialogCallback callback;
	public CharSequence title;
	public CharSequence message;
	public List inputFields;
	public View customView;
	public String[] buttonLabels;
	public int iconRes;
	public int layoutRes;

}
