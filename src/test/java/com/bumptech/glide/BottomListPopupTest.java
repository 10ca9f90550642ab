/*
 * Drives the list popup built by AppUtils.showBottomListPopWindow inside a started MainActivity
 * and checks what the listener receives. show() opens the popup and returns the latest dialog.
 * Each test then clicks a row or the cancel text and reads the answers list, where every click
 * adds one {which, tag, extra} entry.
 */
package com.bumptech.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import listener.ItemSelectListener;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The bottom list popup (AppUtils.showBottomListPopWindow): rows for the non-empty items, a cancel row, one answer per click. */
@RunWith(RobolectricTestRunner.class)
public class BottomListPopupTest {
    private final List<Object[]> answers = new ArrayList<>();
    /**
     * Records each answer as an array in the listener's argument order, so index 0 is the
     * position, 1 the tag and 2 the extra.
     */
    private final ItemSelectListener listener = (which, tag, extra) -> answers.add(new Object[]{which, tag, extra});
    private MainActivity activity;

    @Before
    public void setUp() {
        // The flag is stored before the activity is built, so the launch reads false for it.
        MMKV.defaultMMKV().encode("is_first_launch", false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog show(String[] items) {
        // The fourth and fifth arguments come back swapped: "extra" arrives as the listener's
        // third value and "more" as its second.
        AppUtils.showBottomListPopWindow(items, "Cancel", listener, "extra", "more");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void rowClickReportsItsPositionAndCloses() {
        Dialog dialog = show(new String[]{"Publish", "", null, "Delete"});
        ListView list = dialog.findViewById(R.id.listview);
        // The empty string and the null are dropped, so four items give two rows, "Publish" at 0
        // and "Delete" at 1.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Delete", ((TextView) row.findViewById(R.id.pop_tv)).getText().toString());
        list.performItemClick(row, 1, 1);
        assertFalse(dialog.isShowing());
        assertEquals(1, answers.size());
        // The position is the row's place among the shown rows, 1, not the item's index 3 in the
        // array.
        assertEquals(1, answers.get(0)[0]);
        assertEquals("more", answers.get(0)[1]);
        assertEquals("extra", answers.get(0)[2]);
    }

    @Test
    public void cancelRowReportsMinusOne() {
        Dialog dialog = show(new String[]{"Publish"});
        TextView cancel = dialog.findViewById(R.id.lastTv);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        // The cancel text reports -1 with the same tag as a row click.
        assertEquals(-1, answers.get(0)[0]);
        assertEquals("more", answers.get(0)[1]);
    }
}
