package org.ixrotor.android.kit.srs.test;

import app.base.BaseDialogActivity;

import org.ixrotor.android.kit.srs.R;

/**
 * Demo dialog activity that gives the base class a layout id of 0.
 */
public class SurfaceTextureDemoActivity extends BaseDialogActivity {

    @Override
    public final int getLayoutId() {
        return R.layout.activity_surface_texture_demo;
    }

}
