package org.ixrotor.android.kit.srs.test;

import app.base.BaseDialogActivity;

import org.ixrotor.android.kit.srs.R;

/**
 * Demo dialog activity showing the activity_surface_texture_demo layout.
 */
public class SurfaceTextureDemoActivity extends BaseDialogActivity {

    @Override
    public final int getLayoutId() {
        return R.layout.activity_surface_texture_demo;
    }

}
