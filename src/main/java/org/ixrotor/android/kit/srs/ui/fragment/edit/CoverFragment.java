/*
 * Provides the cover edit tab: it supplies only a layout, and every other hook is empty.
 */
package org.ixrotor.android.kit.srs.ui.fragment.edit;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.fragment.BaseFragment;

public class CoverFragment extends BaseFragment{
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_edit_cover;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void bindViews(Bundle savedInstanceState, View root) {

    }
}
