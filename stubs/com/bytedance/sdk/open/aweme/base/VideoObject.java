/* Stand-in for the Douyin (TikTok China) open SDK (com.bytedance.sdk.open.*, not on Maven Central): only the members the app calls. */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** The videos to share, by local path. */
public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
