package bar;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.melsabex.view.widget.ClickImageView;

/**
 * The select-mode bottom bar of the video list: one delete button, whose click goes to the
 * listener set with setOnClickListener.
 */
public class BottomBarView extends FrameLayout implements View.OnClickListener {
    public static final int DELETE_ID = View.generateViewId();

    public ClickImageView middleView;
    public View.OnClickListener listener;

    public BottomBarView(Context context) {
        super(context);
    }

    public void setMiddleText(String text) {
        middleView.setText(text);
    }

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
