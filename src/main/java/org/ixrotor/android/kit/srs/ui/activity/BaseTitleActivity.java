package org.ixrotor.android.kit.srs.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.view.widget.ClickImageView;

import org.ixrotor.android.kit.srs.R;

/**
 * Old screen with the common title bar (view_base_title): a screen gives either its content
 * layout (getLayoutResId, put under the bar) or a whole layout that includes the bar
 * (getLayoutId). Left button: onLeftButtonClicked(); right button: onRightButtonClicked().
 */
public abstract class BaseTitleActivity extends BaseActivity {

    private TextView titleView;
    private View leftView;
    private View rightView;

    public int getLayoutResId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View getContentView() {
        int resId = getLayoutResId();
        if (resId == 0) {
            return null;
        }
        LayoutInflater inflater = getLayoutInflater();
        View root = inflater.inflate(R.layout.view_base_title, null);
        inflater.inflate(resId, root.findViewById(R.id.id_base_title_content), true);
        return root;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        titleView = findViewById(R.id.id_base_title_label_tv);
        leftView = findViewById(R.id.id_base_title_left_btn);
        rightView = findViewById(R.id.id_base_title_right_btn);
        if (leftView != null) {
            leftView.setOnClickListener(this);
        }
        if (rightView != null) {
            rightView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (R.id.id_base_title_left_btn == id) {
            onLeftButtonClicked();
        } else if (R.id.id_base_title_right_btn == id) {
            onRightButtonClicked();
        }
    }

    /** The left (back) button. */
    protected void onLeftButtonClicked() {
        finish();
    }

    protected void onRightButtonClicked() {
    }

    /** Where a banner would go; plain build: no ads. */
    protected ViewGroup getBannerContainer() {
        return null;
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** The page title goes to the title bar (WebActivity passes the web page's title). */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setTitleText(title == null ? "" : title.toString());
    }

    /** 0 clears the title. */
    public void setTitleText(int resId) {
        setTitleText(resId == 0 ? "" : getString(resId));
    }

    public void setLeftIcon(int resId) {
        if (leftView instanceof ImageView) {
            ((ImageView) leftView).setImageResource(resId);
            leftView.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftText(String text) {
        if (leftView instanceof ClickImageView) {
            ((ClickImageView) leftView).setText(text);
        } else if (leftView instanceof TextView) {
            ((TextView) leftView).setText(text);
        }
    }

    /** The right button's image. */
    public void setRightIcon(int resId) {
        if (rightView instanceof ImageView) {
            ((ImageView) rightView).setImageResource(resId);
        }
    }

    /** The right button's visibility (View.VISIBLE, INVISIBLE, GONE). */
    public void setRightVisibility(int visibility) {
        if (rightView != null) {
            rightView.setVisibility(visibility);
        }
    }
}
