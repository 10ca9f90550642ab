/*
 * Crop screen of the video editor: uses the crop layout, keeps the base class's seek bar setup,
 * then sends clicks on the crop button to a ButtonListener with code 3.
 */
package org.ixrotor.android.kit.srs.ui.fragments.edit;

import android.os.Bundle;
import android.view.View;

import listener.ButtonListener;

import org.ixrotor.android.kit.srs.R;

public class CropFragment extends AEditFragment {

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_video_edit_crop;
    }

    @Override
    public final void onLazyInit() {
    }

    @Override
    public final void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        view.findViewById(R.id.id_fragment_video_crop).setOnClickListener(new ButtonListener(this, 3));
    }
}
