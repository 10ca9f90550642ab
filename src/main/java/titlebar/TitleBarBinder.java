package titlebar;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.client.TitleBarHost;

import org.ixrotor.android.kit.srs.R;

/**
 * Binds the shared title bar (view_base_title): puts the host's content layout (getTitleBarId)
 * under it, passes clicks on its buttons to the host, and finds views by id, caching them.
 */
public final class TitleBarBinder implements View.OnClickListener {
    public TitleBarHost host;
    public SparseArray<View> views = new SparseArray<>();
    public View root;

    /** Inflates the host's content into the title layout found under root and wires the buttons. */
    public void bind(View root, Bundle savedInstanceState) {
        this.root = root;
        ViewGroup content = root.findViewById(R.id.id_base_title_content);
        int contentLayout = host.getTitleBarId();
        if (content != null && contentLayout != 0 && content.getChildCount() == 0) {
            host.getLayoutInflater().inflate(contentLayout, content, true);
        }
        View left = root.findViewById(R.id.id_base_title_left_btn);
        if (left != null) {
            left.setOnClickListener(this);
        }
        View right = root.findViewById(R.id.id_base_title_right_btn);
        if (right != null) {
            right.setOnClickListener(this);
        }
    }

    public <T extends View> T findView(int id, Class<T> type) {
        View view = views.get(id);
        if (view == null && root != null) {
            view = root.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return type.cast(view);
    }

    public void setTitle(CharSequence title) {
        TextView label = findView(R.id.id_base_title_label_tv, TextView.class);
        if (label != null) {
            label.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        if (host != null) {
            host.onTitleBarViewClicked(view);
        }
    }
}
