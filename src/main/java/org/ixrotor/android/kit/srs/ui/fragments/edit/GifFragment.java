/*
 * GIF screen of the video editor: uses the GIF layout, keeps the base class's seek bar setup and
 * routes clicks on the GIF button to a ButtonListener with code 4; lazy init does nothing.
 */
package org.ixrotor.android.kit.srs.ui.fragments.edit;

import android.os.Bundle;
import android.view.View;

import listener.ButtonListener;

import org.ixrotor.android.kit.srs.R;

public class GifFragment extends AEditFragment {

    public static final int DEFAULT_MODE = 0;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_video_edit_gif;
    }

    @Override
    public final void onLazyInit() {
    }

    @Override
    public final void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        view.findViewById(R.id.id_fragment_video_gif).setOnClickListener(new ButtonListener(this, 4));
    }
}
