/* Stand-in for the Umeng remote-config SDK (not on Maven Central): fetch settings. */
package com.umeng.cconfig;

public final class RemoteConfigSettings {
    public final boolean autoUpdateModeEnabled;

    RemoteConfigSettings(boolean autoUpdateModeEnabled) {
        this.autoUpdateModeEnabled = autoUpdateModeEnabled;
    }

    public static final class Builder {
        private boolean autoUpdateModeEnabled;

        /** With auto update, fetched values take effect at once; else only on activeFetchConfig(). */
        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            this.autoUpdateModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(autoUpdateModeEnabled);
        }
    }
}
