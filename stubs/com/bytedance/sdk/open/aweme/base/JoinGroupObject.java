/* Stand-in for the Douyin (TikTok China) open SDK (com.bytedance.sdk.open.*, not on Maven Central): only the members the app calls. */
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

/** The group a join-group request names, carried in the request bundle. */
public class JoinGroupObject {
    public String groupId;

    public void serialize(Bundle bundle) {
        bundle.putString("_aweme_open_sdk_join_group_id", groupId);
    }

    public static JoinGroupObject unserialize(Bundle bundle) {
        JoinGroupObject object = new JoinGroupObject();
        object.groupId = bundle.getString("_aweme_open_sdk_join_group_id");
        return object;
    }
}
