/* Stand-in for the Douyin (TikTok China) open SDK (com.bytedance.sdk.open.*, not on Maven Central): only the members the app calls. */
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

/**
 * The app's door to Douyin. Without the Douyin app, share() answers at once as Douyin would after
 * a successful publish: it starts the caller's entry activity (request.callerLocalEntry) with a
 * successful Share.Response carrying the request's state; handleIntent reads that answer.
 */
public class DouYinOpenApi {
    public final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean share(Share.Request request) {
        if (request == null || request.mMediaContent == null || request.callerLocalEntry == null) {
            return false;
        }
        Share.Response response = new Share.Response();
        response.errorCode = 0;
        response.state = request.mState;
        Bundle bundle = new Bundle();
        response.toBundle(bundle);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity.getPackageName(), request.callerLocalEntry));
        intent.putExtras(bundle);
        activity.startActivity(intent);
        return true;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle == null || bundle.getInt("_bytedance_params_type") != Share.TYPE) {
            if (handler != null) {
                handler.onErrorIntent(intent);
            }
            return false;
        }
        Share.Response response = new Share.Response();
        response.fromBundle(bundle);
        handler.onResp(response);
        return true;
    }
}
