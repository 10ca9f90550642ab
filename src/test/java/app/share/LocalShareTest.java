/*
 * Checks the local share path under Robolectric. ShareManager.share, called with the application
 * context, must start DShareActivity. That activity is then created from the captured intent and
 * either starts a chooser wrapping a send intent or starts nothing, and in both cases it is
 * finishing afterwards. One test calls share from a plain thread and drains the main looper before
 * looking for the started activity. Another writes ShareParams to a Parcel and reads it back
 * through CREATOR.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.melsabex.dsharesdk.core.DShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The editor's GIF share: ShareManager starts DShareActivity, whose "local" target opens the
 * system chooser with a send intent for the file.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalShareTest {
    /**
     * Content URI used as the shared media; the send intent's EXTRA_STREAM must equal it, and the
     * parcel test compares against it after the round trip.
     */
    private final Uri gif = Uri.parse("content://org.ixrotor.android.kit.srs.fileProvider/cache/a.gif");

    /**
     * Builds fresh params on each call, so a test that changes platform leaves the others
     * untouched; platform 5 is the value for which a chooser is expected.
     */
    private ShareParams gifParams() {
        ShareParams params = new ShareParams();
        params.platform = 5;
        params.title = "t";
        params.text = "x";
        params.media = gif;
        params.mimeType = "image/gif";
        return params;
    }

    @Test
    public void localShareBuildsChooserWithTheFile() {
        Application app = RuntimeEnvironment.getApplication();
        ShareManager.getInstance(app).share(app, "local", gifParams());
        // The share call does not open the chooser itself: it starts the share activity, and that
        // intent is captured here and replayed into buildActivity below.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(DShareActivity.class.getName(), start.getComponent().getClassName());

        // Only create() runs, so the chooser must be started during onCreate and the activity must
        // already be finishing when create returns.
        ActivityController<DShareActivity> controller = Robolectric.buildActivity(DShareActivity.class, start).create();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        assertEquals(gif, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The receiving app can read the content URI only if the send intent carries the read
        // grant flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void unknownPlatformOpensNoChooser() {
        Application app = RuntimeEnvironment.getApplication();
        ShareParams params = gifParams();
        // Only the platform changes, to 4 instead of 5, and that alone must make the activity
        // finish without starting any chooser.
        params.platform = 4;
        ShareManager.getInstance(app).share(app, "local", params);
        Intent start = shadowOf(app).getNextStartedActivity();

        ActivityController<DShareActivity> controller = Robolectric.buildActivity(DShareActivity.class, start).create();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void shareFromAWorkerThreadStillStartsTheShareScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread worker = new Thread(() -> ShareManager.getInstance(app).share(app, "local", gifParams()));
        worker.start();
        // join makes sure share has returned on the worker; idle then runs whatever it posted to
        // the main looper, so the activity start is expected only after both steps.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DShareActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paramsSurviveTheParcel() {
        Parcel parcel = Parcel.obtain();
        gifParams().writeToParcel(parcel, 0);
        // The position must be rewound to 0 before reading, because writing leaves it at the end
        // of the data.
        parcel.setDataPosition(0);
        ShareParams back = ShareParams.CREATOR.createFromParcel(parcel);
        assertEquals(5, back.platform);
        assertEquals("t", back.title);
        assertEquals("x", back.text);
        assertEquals("image/gif", back.mimeType);
        assertEquals(gif, back.media);
    }
}
