/* Stand-in for the Douyin (TikTok China) open SDK (com.bytedance.sdk.open.*, not on Maven Central): only the members the app calls. */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

/** A request to the Douyin app. callerLocalEntry names the activity that receives the answer. */
public class BaseReq {
    public String callerLocalEntry;

    /** The kind of request or answer (Share.TYPE ...); 0 when a subclass names none. */
    public int getType() {
        return 0;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("_bytedance_params_type", getType());
        bundle.putString("_bytedance_params_type_caller_local_entry", callerLocalEntry);
    }

    public void fromBundle(Bundle bundle) {
        callerLocalEntry = bundle.getString("_bytedance_params_type_caller_local_entry");
    }
}
