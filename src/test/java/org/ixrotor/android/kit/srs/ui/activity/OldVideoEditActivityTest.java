package org.ixrotor.android.kit.srs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import edit.support.EditTestUtil;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.activity.edit.VideoEditActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The old editor: crop and GIF tabs; "save" needs an edit; an edit result sent by the crop tab
 * (task 209) replaces the preview, and then save asks for a name.
 */
@RunWith(RobolectricTestRunner.class)
public class OldVideoEditActivityTest {

    @Test
    public void saveNeedsAnEditFromTheCropTab() throws Exception {
        String path = EditTestUtil.file("edit_old.mp4", new byte[16]).getAbsolutePath();
        String cut = EditTestUtil.file("edit_old_cut.mp4", new byte[16]).getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cut), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class).putExtra("path", path);
        VideoEditActivity a = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((TabLayout) a.findViewById(R.id.id_video_edit_tl)).getTabCount());

        a.findViewById(R.id.id_base_title_right_btn).performClick();
        assertEquals("您还没有做过任何修改哦～", ShadowToast.getTextOfLatestToast());

        // what CropFragment.sendCommand sends through its host when a cut is done
        a.sendMessage("action_message", 209, cut);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.id_base_title_right_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
