/*
 * Checks that values read from the remote-config file named by the system property replace
 * AppUtils defaults, while keys the file does not set keep them. SyncFrameworkInitTask is set as
 * the fetch callback, and the test polls until the fetched value shows up before asserting.
 */
package app.init;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.update.ApkUpdateTarget;

import com.bumptech.glide.AppUtils;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote settings come from the file the setting srs.remote.config names; unset keys keep the code's defaults. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clearing the property keeps later tests from reading this config file.
        System.clearProperty(UMRemoteConfig.SETTING);
    }

    @Test
    public void fetchedValuesWinAndUnsetKeysFallBack() throws Exception {
        ((Map) ApkUpdateTarget.getInstance().target).clear();
        // Before any file is loaded, the default app id is returned.
        assertEquals("YOUR_GDT_APP_ID", AppUtils.getGdtAppId());

        File config = folder.newFile("config.properties");
        // The file sets two keys; the user agreement key is left out on purpose so its default can
        // be checked.
        Files.write(config.toPath(), "gdt_app_id=1101\nurl_ysxy_v2=http://127.0.0.1:9/static/srs/\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty(UMRemoteConfig.SETTING, config.getPath());
        UMRemoteConfig remote = UMRemoteConfig.getInstance();
        // Auto update is off, so values come only from the fetch that init starts.
        remote.setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());
        remote.setOnNewConfigfecthed(new SyncFrameworkInitTask());
        remote.init(RuntimeEnvironment.getApplication());
        // Polls up to 200 times with 20 ms sleeps (about 4 s), idling the main looper each pass so
        // posted callbacks run.
        for (int i = 0; i < 200 && remote.getConfigValue("gdt_app_id") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1101", AppUtils.getGdtAppId());
        // The privacy URL is the fetched base followed by ysxy.html.
        assertEquals("http://127.0.0.1:9/static/srs/ysxy.html", AppUtils.getPrivacyPolicyUrl());
        // No key in the file, so the code's default URL is returned.
        assertEquals("https://docs.example/static/srs/yhxy.html", AppUtils.getUserAgreementUrl());
    }
}
