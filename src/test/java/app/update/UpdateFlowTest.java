/*
 * Drives UpdateManager end to end against a LocalUpdateServer that serves files from a temporary
 * folder. Each test writes update.json through release, points the srs.update.url system property
 * at the server, starts a check, and waits on the main looper for a toast, the prompt or a state
 * change. The activity is pushed onto ActivityStack's store so the manager has a host for its
 * dialog. tearDown removes it again, clears the property and stops the server. The last two tests
 * call ApkUpdateTarget.apply directly over a partly downloaded temp file, once against this server
 * and once against a bare HttpServer.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.client.ActivityStack;
import app.dialog.UpdateAlertDialog;
import app.model.UpdateInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Stack;
import java.util.function.BooleanSupplier;

import org.ixrotor.android.kit.srs.stub.LocalUpdateServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The update check and download against the loopback update server (the app's versionCode is 1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalUpdateServer server;
    /**
     * Filled with seeded random bytes in setUp and written as app.apk; downloads are compared
     * against it byte for byte.
     */
    private final byte[] apk = new byte[300_000];
    private Activity activity;
    private UpdateManager manager;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots per authority for the process; each test has its own files dir
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        // A fixed seed gives the file the same content on every run.
        new Random(7).nextBytes(apk);
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), apk);
        // Port 0 lets the system pick a free port; base() then supplies the address used in the
        // URL property and in the direct download test.
        server = new LocalUpdateServer(folder.getRoot(), 0).start();
        System.setProperty("srs.update.url", server.base() + "/update.json");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ((Stack) ActivityStack.getInstance().store).push(activity);
        manager = new UpdateManager(activity.getApplicationContext());
    }

    @After
    public void tearDown() {
        ((Stack) ActivityStack.getInstance().store).remove(activity);
        System.clearProperty("srs.update.url");
        server.stop();
    }

    /**
     * Writes the release description the server returns as update.json, with downloadUrl given as
     * {base}/app.apk rather than an absolute address. Against the app's versionCode 1, a
     * versionCode of 2 is an update and 1 is not.
     */
    private void release(int versionCode, boolean force, int rule, int forceVersion) throws Exception {
        String json = "{\"versionCode\":" + versionCode + ",\"versionName\":\"2.0.0\",\"updateTitle\":\"New version\","
                + "\"updateContent\":\"Faster\",\"downloadUrl\":\"{base}/app.apk\",\"isForceUpdate\":" + force
                + ",\"forceUpdateRule\":" + rule + ",\"forceUpdateVersion\":" + forceVersion + "}";
        Files.write(new File(folder.getRoot(), "update.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls up to 400 times with a 25 ms sleep, about 10 seconds in all, and fails the test if the
     * condition never holds. The main looper is idled before each check so that callbacks posted
     * from the manager's background work can run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** This manager's prompt (the app's own scheduled check may show another one meanwhile). */
    private UpdateAlertDialog prompt() {
        // Returns the dialog only when it is showing and has a visible positive button, so
        // waitFor(() -> prompt() != null) waits until a usable prompt is actually up.
        UpdateAlertDialog dialog = manager.getUpdateContext().progressDialog.getDialog(null);
        return dialog != null && dialog.isShowing()
                && ((UpdateAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && ((UpdateAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE
                ? (UpdateAlertDialog) dialog : null;
    }

    @Test
    public void noNewerVersionSaysSo() throws Exception {
        release(1, false, 0, 0);
        manager.checkForUpdate(true);
        waitFor(() -> "当前已是最新～".equals(ShadowToast.getTextOfLatestToast()));
        // state[0] is 1 here, the same value the other tests wait for after an install or after
        // choosing later.
        assertEquals(1, manager.state[0]);
    }

    @Test
    public void newerVersionPromptsDownloadsAndInstalls() throws Exception {
        release(2, false, 0, 0);
        manager.checkForUpdate(true);
        waitFor(() -> prompt() != null);
        UpdateAlertDialog dialog = prompt();
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The positive click starts the download; waiting for state[0] to reach 1 lets the
        // download and install finish before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> manager.state[0] == 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // The file name is built from the package name and the versionName 2.0.0 written by
        // release.
        File downloaded = new File(manager.getDownloadDir(), "update_" + activity.getPackageName() + "_2.0.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));

        // A later forced prompt on the same dialog has its own label, no "later" button and no cancel.
        release(2, true, 4, 2);
        manager.checkForUpdate(true);
        waitFor(() -> prompt() != null);
        assertEquals("升级", prompt().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, prompt().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(prompt()).isCancelable());
    }

    @Test
    public void laterEndsTheFlow() throws Exception {
        release(2, false, 0, 0);
        manager.checkForUpdate(true);
        waitFor(() -> prompt() != null);
        UpdateAlertDialog dialog = prompt();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(1, manager.state[0]);
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        release(2, true, 4, 2);
        // No checkForUpdate call is made here; the test relies on setAutoUpdate(false) to bring up
        // the forced prompt.
        manager.setAutoUpdate(false);
        waitFor(() -> prompt() != null);
        UpdateAlertDialog dialog = prompt();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // A back press on the non-cancelable dialog must leave it showing once the looper has run.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void downloadResumesFromPartialFile() throws Exception {
        downloadOverPartialFile(server.base() + "/app.apk");
    }

    @Test
    public void downloadStartsOverWhenTheServerIgnoresTheRange() throws Exception {
        // This server ignores any Range header and always answers 200 with all 300,000 bytes. The
        // download therefore cannot append to the 120,000-byte partial file, yet it must still end
        // with exactly the full file.
        HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        whole.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        whole.start();
        try {
            downloadOverPartialFile("http://127.0.0.1:" + whole.getAddress().getPort() + "/app.apk");
        } finally {
            whole.stop(0);
        }
    }

    private void downloadOverPartialFile(String url) throws Exception {
        UpdateInfo info = new UpdateInfo();
        info.version = "2.0.0";
        info.url = url;
        // The partial file sits where the download looks for it: the final file name plus .temp.
        File temp = new File(manager.getDownloadDir(), "update_" + activity.getPackageName() + "_2.0.0.apk.temp");
        temp.getParentFile().mkdirs();
        // Keeps the first 120,000 of the 300,000 bytes, leaving 180,000 still to fetch.
        Files.write(temp.toPath(), Arrays.copyOf(apk, 120_000));
        ObjectTriple triple = new ObjectTriple();
        triple.first = Boolean.FALSE;
        triple.second = info;
        triple.third = Boolean.FALSE;
        // apply receives FALSE, the UpdateInfo and FALSE in the triple; the second element of the
        // returned pair is the finished file.
        ObjectPair result = (ObjectPair) new ApkUpdateTarget(manager).apply(triple, manager);
        assertNotNull(result);
        assertArrayEquals(apk, Files.readAllBytes(((File) result.second).toPath()));
        // After success the temp file must no longer exist.
        assertFalse(temp.exists());
    }
}
