/* Stand-in for the Douyin (TikTok China) open SDK (com.bytedance.sdk.open.*, not on Maven Central): only the members the app calls. */
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public Object mMediaObject;

    public MediaContent() {
    }

    public MediaContent(Object mediaObject) {
        mMediaObject = mediaObject;
    }
}
