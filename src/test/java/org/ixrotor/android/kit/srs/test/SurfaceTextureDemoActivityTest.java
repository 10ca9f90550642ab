package org.ixrotor.android.kit.srs.test;

import static org.junit.Assert.assertTrue;

import android.view.TextureView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The demo screen opens (its layout used to be id 0) and shows its TextureView. */
@RunWith(RobolectricTestRunner.class)
public class SurfaceTextureDemoActivityTest {

    @Test
    public void opensWithTextureView() {
        SurfaceTextureDemoActivity a = Robolectric.buildActivity(SurfaceTextureDemoActivity.class).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof TextureView);
    }
}
