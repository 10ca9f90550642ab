/*
 * Stacks a centred, animated loading indicator above a single-line text hint in a vertical layout.
 * The indicator is a LoadingView with a renderer from RendererFactory.Builder. setLoading starts
 * or stops the animation, copies loadingText into the hint and shows the layout; hide removes the
 * layout with GONE.
 */
package org.ixrotor.android.kit.srs.ui.view.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.display.DensityUtil;
import org.ixrotor.android.kit.srs.R;

/**
 * 'Loading' layout.
 *
 */

public class LoadingLayout extends LinearLayout {

    /**
     * Public so callers can change the hint; setLoading copies it into label on every call.
     */
    public String loadingText;
    public TextView label;
    private LoadingView loadingView;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setup vertical default.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // loading view
        loadingText = "正在玩命加载中...";
        RendererFactory.Builder rendererBuilder = new RendererFactory.Builder(getContext());
        LoadingView v = new LoadingView(getContext());
        v.setLoadingRenderer(rendererBuilder.build());
        loadingView = v;
        // Indicator is a third of the screen width wide and 65% of that tall; a 1080 px wide
        // screen gives 360 x 234.
        int minDisplaySize = DensityUtil.getScreenSize(getContext()).width / 3;
        LayoutParams lp = new LayoutParams(minDisplaySize, 65 * minDisplaySize / 100);
        addView(loadingView, lp);

        // loading hint
        TextView hint = new TextView(getContext());
        hint.setText(loadingText);
        hint.setTextColor(getResources().getColor(R.color.gc_white));
        hint.setLines(1);
        hint.setSingleLine(true);
        label = hint;
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(label, lp);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            loadingView.start();
        } else {
            loadingView.stop();
        }
        label.setText(loadingText);
        this.setVisibility(VISIBLE);
    }
}
