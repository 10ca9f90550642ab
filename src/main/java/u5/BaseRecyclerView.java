package u5;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The project's RecyclerView base: fast scrolling shows the vertical scroll bar while scrolling.
 */
public class BaseRecyclerView extends RecyclerView {
    public boolean fastScrollEnabled;

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        setVerticalScrollBarEnabled(enabled);
    }
}
