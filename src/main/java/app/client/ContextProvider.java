/*
 * Supplies the application context, which ProxyHelper.getAppContext requires to be non-null.
 */
package app.client;

import android.content.Context;

public interface ContextProvider {
    Context getApplicationContext();
}
