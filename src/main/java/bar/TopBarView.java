package bar;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.melsabex.view.widget.ClickImageView;

/**
 * The select-mode top bar of the video list: a left (cancel) and a right (select all) button. A
 * click on either goes to the listener set with setOnClickListener.
 */
public class TopBarView extends RelativeLayout implements View.OnClickListener {
    public static final int LEFT_ID = View.generateViewId();
    public static final int RIGHT_ID = View.generateViewId();

    public ClickImageView leftView;
    public ClickImageView rightView;
    public View.OnClickListener listener;

    public TopBarView(Context context) {
        super(context);
    }

    public void setLeftText(String text) {
        leftView.setText(text);
    }

    public void setRightText(String text) {
        rightView.setText(text);
    }

    /** Buttons report to this listener (the bar itself is the buttons' listener). */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public View getContentView() {
        return this;
    }
}
