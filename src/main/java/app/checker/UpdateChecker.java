/*
 * Runs as one step of the update chain. apply clears the host's previous result and fetches the
 * release JSON over HTTP. It parses the JSON with Gson and, when that succeeds, turns it into an
 * UpdateInfo with toUpdateInfo, using the installed versionCode from localVersionCode. The
 * incoming value is passed through unchanged, so later steps read host.updateInfo rather than the
 * chain value.
 */
package app.checker;

import android.content.Context;
import android.content.pm.PackageManager;

import app.flow.ChainContext;
import app.flow.ChainStep;
import app.log.StringKey;
import app.model.UpdateInfo;
import app.update.UpdateManager;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import net.HttpClient;

import org.ixrotor.android.kit.srs.framework.base.assistant.updater.VersionUpdate;

/**
 * Update-chain step that asks the update server for the latest release (VersionUpdate JSON) and
 * leaves the result in host.updateInfo; null when the server can't be read. The address is the
 * remote setting url_update, else the system property srs.update.url.
 */
public final class UpdateChecker implements ChainStep {
    public final UpdateManager host;

    public UpdateChecker(UpdateManager host) {
        this.host = host;
    }

    @Override
    public Object apply(Object value, ChainContext chainContext) {
        // Cleared first so that a failed fetch leaves null instead of the result of an earlier
        // run.
        host.updateInfo = null;
        // The system property is read on every call, because it is the default argument of the
        // remote lookup.
        String url = (String) com.bumptech.glide.AppUtils.getConfigValue("url_update", System.getProperty("srs.update.url", ""), String.class);
        VersionUpdate release = null;
        try {
            HashMap<String, StringKey> headers = new HashMap<>();
            headers.put("Accept", new StringKey("application/json"));
            HttpURLConnection connection = HttpClient.INSTANCE.get(url, headers).connection;
            // Any status other than 200 leaves release null, which gives the same outcome as an
            // unreadable server.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads in 4 KB chunks until end of stream, so the whole body is collected
                    // before it is decoded as UTF-8.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    release = new Gson().fromJson(body.toString(StandardCharsets.UTF_8.name()), VersionUpdate.class);
                }
            }
            connection.disconnect();
        } catch (IOException | RuntimeException e) {
            // Network errors and runtime failures, such as Gson's JsonSyntaxException on malformed
            // JSON, both end with no release instead of escaping the chain step.
            release = null;
        }
        if (release != null) {
            host.updateInfo = toUpdateInfo(release, localVersionCode(host.context));
        }
        // The step only fills host.updateInfo; it never changes the value flowing through the
        // chain.
        return value;
    }

    /** A newer versionCode is an update; it is forced when VersionUpdate's rule says so. */
    public static UpdateInfo toUpdateInfo(VersionUpdate release, int localVersionCode) {
        UpdateInfo info = new UpdateInfo();
        // Example: installed versionCode 41 and server 42 gives hasUpdate true. A server value of
        // 41 or lower gives false, and forceUpdate is then false whatever isForceUpdate says.
        info.hasUpdate = release.getVersionCode() > localVersionCode;
        info.forceUpdate = info.hasUpdate && release.isForceUpdate(localVersionCode);
        info.title = release.getUpdateTitle();
        // A forced update shows the force text; otherwise the normal update text is shown.
        info.message = info.forceUpdate ? release.getForceUpdateContent() : release.getUpdateContent();
        info.url = release.getDownloadUrl();
        // The same versionName fills three fields, for readers of any of them.
        info.version = release.getVersionName();
        info.versionName = release.getVersionName();
        info.latestVersion = release.getVersionName();
        return info;
    }

    public static int localVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package can't be found, 0 is returned, so any server versionCode above 0
            // counts as newer.
            return 0;
        }
    }
}
