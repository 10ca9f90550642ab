package loadstate;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsabex.assistant.dadapter.common.EmptyViewHelper;

/**
 * The view a list shows while it loads, when it is empty, and when loading failed: state 1, 2 and
 * 3 show loadingText, emptyText and errorText.
 */
public class LoadStateHolder extends EmptyViewHelper implements View.OnClickListener {
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;

    public int state;
    public String loadingText;
    public String emptyText;
    public String errorText;
    public LinearLayout rootView;
    public ImageView imageView;
    public TextView textView;

    public void applyState(int state) {
        if (textView != null) {
            textView.setText(state == STATE_LOADING ? loadingText : state == STATE_EMPTY ? emptyText : errorText);
        }
    }

    /** Clicks on the state view are taken here, so they do not reach the views behind it. */
    @Override
    public void onClick(View view) {
    }
}
