/*
 * Builds MainActivity under Robolectric, finds the screen recorder fragment and drives its
 * settings popup. It clicks a settings row, lays out the popup list by hand and clicks the row
 * whose label matches a string resource. Each test then checks three places: the value shown on
 * the page, the value stored in MMKV and the config held by ScreenRecordManager. The microphone
 * tests grant or deny RECORD_AUDIO before picking.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.AudioPermissionCallback;
import app.permission.PermissionDialogFragment;
import app.permission.PermissionItem;
import app.recorder.RecordQuality;

import com.tencent.mmkv.MMKV;

import edit.support.EditTestUtil;

import java.util.LinkedList;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.android.kit.srs.ui.dialog.ItemSelectPopup;
import org.ixrotor.android.kit.srs.ui.fragments.ScreenRecorderFragment_v2;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recorder page's settings popup: a picked row is applied and stored; the microphone needs its permission. */
@RunWith(RobolectricTestRunner.class)
public class RecordSettingsPopupTest {
    private MainActivity activity;
    private ScreenRecorderFragment_v2 recorder;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // The flag is stored before the activity is built, so setup runs with is_first_launch
        // already false.
        MMKV.defaultMMKV().encode("is_first_launch", false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pending main-looper work runs first, so the fragment is attached before it is looked up.
        idle();
        recorder = EditTestUtil.findFragment(activity.getSupportFragmentManager(), ScreenRecorderFragment_v2.class);
        assertNotNull(recorder);
    }

    /** Opens the popup from a settings row and clicks the popup row with the given label. */
    private ItemSelectPopup pick(int settingsRow, int label) {
        // Clicking the row opens the popup; idling runs the posted work so the popup is showing
        // before its list is read.
        recorder.getView().findViewById(settingsRow).performClick();
        idle();
        ItemSelectPopup popup = recorder.settingsPopup;
        assertTrue(popup.isShowing());
        RecyclerView list = popup.recyclerView;
        // The list is measured and laid out by hand, 1000 px wide and at most 2000 px tall, so
        // that its rows exist as children to search and click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        String text = activity.getString(label);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tv = row.findViewById(R.id.id_viewholder_item_select_label_tv);
            // contentEquals compares the label with the TextView's CharSequence whatever its
            // concrete type.
            if (text.contentEquals(tv.getText())) {
                row.performClick();
                idle();
                return popup;
            }
        }
        // Fails at once when no laid-out row carries the label.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void pickedQualityIsShownStoredAndUsed() {
        // The extra-high label corresponds to RecordQuality.HIGH, which is expected stored by name
        // under "sk_rq" and set in the record config.
        ItemSelectPopup popup = pick(R.id.id_fragment_screen_recorder_setting_video_quality_layout, R.string.home_video_xhdpi);
        // Picking a row is expected to close the popup.
        assertFalse(popup.isShowing());
        assertEquals(activity.getString(R.string.home_video_xhdpi), recorder.qualityValueTv.getText().toString());
        assertEquals(RecordQuality.HIGH.name(), MMKV.defaultMMKV().decodeString("sk_rq", null));
        assertSame(RecordQuality.HIGH, ScreenRecordManager.getInstance(activity).getRecordConfig().quality);
    }

    @Test
    public void microphoneWithPermissionIsApplied() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pick(R.id.id_fragment_screen_recorder_audio_setting_layout, R.string.home_record_audio_mode_mic);
        assertEquals(activity.getString(R.string.home_record_audio_mode_mic), recorder.audioValueTv.getText().toString());
        // The microphone mode is expected to be both stored and configured as audio source 3.
        assertEquals(3, MMKV.defaultMMKV().decodeInt("sk_ra"));
        assertEquals(3, ScreenRecordManager.getInstance(activity).getRecordConfig().audioSource);
    }

    @Test
    public void microphoneRefusedKeepsThePreviousMode() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Mute is picked first so that the previous mode is known, stored as 1, before the refused
        // microphone pick.
        pick(R.id.id_fragment_screen_recorder_audio_setting_layout, R.string.home_record_audio_mode_mute);
        ItemSelectPopup popup = pick(R.id.id_fragment_screen_recorder_audio_setting_layout, R.string.home_record_audio_mode_mic);
        // The microphone is asked for; the page answers with the items' states.
        PermissionDialogFragment request = EditTestUtil.findFragment(activity.getSupportFragmentManager(), PermissionDialogFragment.class);
        assertNotNull(request);
        // The dialog's callback is cast to AudioPermissionCallback, and a copy of the dialog's own
        // items is passed to updateItems as the page's answer while the permission is denied.
        AudioPermissionCallback answer = (AudioPermissionCallback) request.permissionCallback;
        LinkedList<PermissionItem> items = new LinkedList<>(request.items);
        answer.updateItems(items);
        String mute = activity.getString(R.string.home_record_audio_mode_mute);
        // The refused pick leaves the shown text, the stored mode and the popup's selected row on
        // mute.
        assertEquals(mute, recorder.audioValueTv.getText().toString());
        assertEquals(1, MMKV.defaultMMKV().decodeInt("sk_ra"));
        assertEquals(mute, popup.selectedItem.label);
        assertTrue(popup.selectedItem.selected);
        // The callback's own item ends up unselected.
        assertFalse(answer.item.selected);
    }
}
