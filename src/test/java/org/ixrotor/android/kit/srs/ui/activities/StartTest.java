/*
 * Launches MainActivity and checks the privacy dialog and the tab pages. The "is_first_launch"
 * flag in MMKV's default store decides whether the dialog appears: agreeing clears the flag,
 * starts the recorder service and opens both pages, while refusing exits with status 1 and leaves
 * the flag set. Helpers find dialog buttons by text with a depth-first search of the view tree,
 * and find a page by fragment class among MainTabFragment's child fragments.
 */
package org.ixrotor.android.kit.srs.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.tencent.mmkv.MMKV;
import java.security.Permission;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.fragments.MainTabFragment;
import org.ixrotor.android.kit.srs.ui.fragments.ScreenRecorderFragment_v2;
import org.ixrotor.android.kit.srs.ui.fragments.VideoManagerFragment;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: the privacy dialog on the first launch (agree / refuse), the two pages, the second launch. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshRecorderClient() {
        // the recorder client is a process-wide singleton bound to the application of the test that made it
        ScreenRecordManager.mInstance = null;
    }

    @Test
    public void firstLaunchAgreeInitialisesAndOpensBothPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs posted work, such as showing the dialog, before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A substring match is used because the policy reference sits inside a longer text.
        assertNotNull(find(dialog.getWindow().getDecorView(), activity.getString(R.string.ref_privacy_policy), true));

        click(dialog, activity.getString(R.string.label_agreement));

        assertFalse(dialog.isShowing());
        // The read defaults to true, so only a stored false passes; a missing key would read as a
        // first launch.
        assertFalse(MMKV.defaultMMKV().decodeBool("is_first_launch", true));
        assertNotNull(ScreenRecordManager.getInstance(activity).mNotification);
        // Agreement builds the manager's notification and starts a service with this action.
        assertEquals("org.ixrotor.dike.service.ScreenRecorderService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertPagesOpen(activity);
    }

    @Test
    public void firstLaunchRefuseEndsTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws ExitException, so the System.exit that refusal triggers unwinds into
        // the catch below instead of ending the test JVM. checkPermission is left empty so every
        // other check passes, including restoring the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new ExitException(status); }
            @Override public void checkPermission(Permission perm) { }
        });
        try {
            click(dialog, activity.getString(R.string.label_refused));
            // Reached only when the click returned normally, that is, when no exit was requested.
            fail("the app did not exit");
        } catch (ExitException e) {
            assertEquals(1, e.status);
        } finally {
            // Restored in finally so later tests run under the previous manager whatever happened
            // here.
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        assertTrue(MMKV.defaultMMKV().decodeBool("is_first_launch", true));
    }

    @Test
    public void secondLaunchGoesStraightToTheTabsAndFindexPicksOne() {
        // With the flag already false, setup skips the privacy dialog.
        MMKV.defaultMMKV().encode("is_first_launch", false);
        Intent intent = MainActivity.createLaunchIntent(RuntimeEnvironment.getApplication(), 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Some other dialog may be showing; the test only requires that none holds the privacy
        // text.
        assertTrue(dialog == null || find(dialog.getWindow().getDecorView(),
                controller.get().getString(R.string.ref_privacy_policy), true) == null);
        ViewPager pager = controller.get().findViewById(R.id.id_main_tab_vp);
        assertEquals(1, pager.getCurrentItem());

        // A new intent with index 0 moves the existing pager back to item 0 without rebuilding the
        // activity.
        controller.newIntent(MainActivity.createLaunchIntent(RuntimeEnvironment.getApplication(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }

    private static void assertPagesOpen(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.id_main_tab_vp);
        assertEquals(2, pager.getAdapter().getCount());
        MainTabFragment tabs = activity.mainTabFragment;
        assertNotNull(page(tabs, ScreenRecorderFragment_v2.class).getView());
        // Moves to item 1 and idles before the VideoManagerFragment view is checked.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page(tabs, VideoManagerFragment.class).getView());
    }

    /**
     * Returns the first child fragment of the given type; if there is none, it throws an
     * AssertionError naming the class.
     */
    private static Fragment page(MainTabFragment tabs, Class<?> type) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not open");
    }

    /**
     * Uses an exact match so a label does not hit a longer text that contains it, then idles so
     * the click's posted work finishes.
     */
    private static void click(Dialog dialog, String label) {
        View button = find(dialog.getWindow().getDecorView(), label, false);
        assertNotNull("no button " + label, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first, checking each view before its children, and the first match wins.
     * contains chooses a substring match over equality, and null means no TextView matched.
     */
    private static View find(View view, String text, boolean contains) {
        if (view instanceof TextView) {
            String s = ((TextView) view).getText().toString();
            if (contains ? s.contains(text) : s.equals(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, contains);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Extends SecurityException, the type checkExit is declared to throw, and carries the
     * requested exit status.
     */
    private static final class ExitException extends SecurityException {
        final int status;

        ExitException(int status) {
            this.status = status;
        }
    }
}
