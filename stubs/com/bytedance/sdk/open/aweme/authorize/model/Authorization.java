/* Stand-in for the Douyin (TikTok China) open SDK (com.bytedance.sdk.open.*, not on Maven Central): only the members the app calls. */
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return 1;
        }
    }
}
