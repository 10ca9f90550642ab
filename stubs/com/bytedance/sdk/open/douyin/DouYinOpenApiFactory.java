/* Stand-in for the Douyin (TikTok China) open SDK (com.bytedance.sdk.open.*, not on Maven Central): only the members the app calls. */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity);
    }
}
