/* Stand-in for the Douyin (TikTok China) open SDK (com.bytedance.sdk.open.*, not on Maven Central): only the members the app calls. */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

/** An answer from the Douyin app; errorCode 0 means success. */
public class BaseResp {
    public int errorCode;
    public String errorMsg;

    /** The kind of request or answer (Share.TYPE ...); 0 when a subclass names none. */
    public int getType() {
        return 0;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("_bytedance_params_type", getType());
        bundle.putInt("_bytedance_params_error_code", errorCode);
        bundle.putString("_bytedance_params_error_msg", errorMsg);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt("_bytedance_params_error_code");
        errorMsg = bundle.getString("_bytedance_params_error_msg");
    }
}
