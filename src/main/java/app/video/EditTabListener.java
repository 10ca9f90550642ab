package app.video;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.ixrotor.android.kit.srs.ui.activities.VideoEditActivity;

/**
 * Only selection changes the panel. Unselect and reselect do nothing.
 */
public final class EditTabListener implements TabLayout.OnTabSelectedListener {

    public final VideoEditActivity activity;

    public EditTabListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // The tab at position 1 (GIF) hides the right button. Every other tab, including any added
        // later, shows it.
        activity.setRightButtonVisibility(1 == position ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        // NOP
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        // NOP
    }
}
