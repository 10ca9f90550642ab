/*
 * Checks that the floating controller overlay is added to and removed from the service's window
 * manager when ScreenRecordManager asks for it, and that nothing is added when overlay drawing is
 * denied. setUp clears the static singletons and registers the service's binder, so the new
 * manager binds to the service object the test holds. Each request is followed by idling the main
 * looper, because the service's work only shows after queued main-thread tasks have run. Overlays
 * are counted through the shadow window manager and compared with the count taken before the
 * request.
 */
package app.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import app.base.App2;
import app.recorder.RecordMessage;
import app.recorder.ScreenRecorder;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating controller: shown and dismissed through the recorder client, only with the overlay permission. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatControllerTest {
    private ScreenRecordService service;
    private ScreenRecordManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The app code reads this static context, so it is set before any singleton or service
        // below is built.
        App2.appContext = app;
        // Clearing these statics makes getInstance build fresh objects, so this test's manager
        // binds to this test's service and not to an earlier one.
        ScreenRecordManager.mInstance = null;
        ScreenRecorder.instance = null;
        FloatingWindowManager.instance = null;
        service = Robolectric.buildService(ScreenRecordService.class).create().get();
        // Registering the binder under the service's component makes the manager's bindService
        // call connect to the same service instance the assertions read.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class), service.binder);
        manager = ScreenRecordManager.getInstance(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every view attached through the service's WindowManager, as recorded by Robolectric's
     * shadow of it.
     */
    private int overlays() {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
    }

    @Test
    public void showsMirrorsAndDismissesWithPermission() {
        ShadowSettings.setCanDrawOverlays(true);
        // The count is taken first and the later checks compare against it, so views already
        // attached do not affect the result.
        int before = overlays();
        manager.showFloatView(R.layout.view_recorder_float_controller);
        idle();
        assertNotNull(service.floatView);
        assertEquals(before + 1, overlays());
        // A newly shown controller starts with its record box unchecked.
        assertFalse(service.recordCheckBox.isChecked());

        // A message with what 7 carries elapsed time in arg1 as milliseconds: 2000 ms is 2 s,
        // shown as minutes and seconds, so 00:02.
        RecordMessage tick = RecordMessage.obtain();
        tick.what = 7;
        tick.arg1 = 2000;
        // It is dispatched under the service's own clientId, the same way a recorder message
        // reaches the service.
        service.dispatchMessage(service.clientId, tick);
        assertEquals("00:02", ((TextView) service.timeText).getText().toString());

        manager.dismissFloatView();
        idle();
        assertNull(service.floatView);
        assertEquals(before, overlays());
        // Dismissing also sets controllerHidden on the floating window manager singleton.
        assertTrue(FloatingWindowManager.getInstance(service).controllerHidden);
    }

    @Test
    public void staysHiddenWithoutPermission() {
        // With the overlay permission off, the show request must leave the window manager
        // unchanged and floatView null.
        ShadowSettings.setCanDrawOverlays(false);
        int before = overlays();
        manager.showFloatView(R.layout.view_recorder_float_controller);
        idle();
        assertNull(service.floatView);
        assertEquals(before, overlays());
    }
}
