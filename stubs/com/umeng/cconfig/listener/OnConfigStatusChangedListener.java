/* Stand-in for the Umeng remote-config SDK (not on Maven Central): the listener the app registers. */
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
