/*
 * Returns the first entry of Build.SUPPORTED_ABIS, or null when that list is empty.
 */
package org.ixrotor.common.util;

import android.os.Build;

/** The device's preferred ABI. */
public final class AbiUtil {

    public static String getAbiName() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
    }
}
