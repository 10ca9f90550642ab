package app.model;

/**
 * Result of an update check. version and versionName both hold the latest version name, which
 * names the downloaded file update_<package>_<version>.apk; latestVersion is what Settings shows.
 */
public final class UpdateInfo {
    public boolean hasUpdate;
    public boolean forceUpdate;
    public String title;
    public String message;
    public String url;
    public String version;
    public String versionName;
    public String latestVersion;
    public String apkPath;
}
