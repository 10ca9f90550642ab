/*
 * Receives the open SDK's callbacks. onCreate hands the launching intent to the SDK's API, which
 * then calls onReq, onResp or onErrorIntent on this activity. Only a share response does any work:
 * it forwards its outcome to the record session manager. Every path through onResp ends the
 * activity.
 */
package org.ixrotor.android.lib.openvideo.douyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.share.EmptyResponse;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

import session.RecordSessionManager;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory may return null, and the check keeps onCreate from failing in that case.
        DouYinOpenApi openApi = DouYinOpenApiFactory.create(this);
        if(openApi != null){
            openApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    public final void onReq(BaseReq req) {
    }

    @Override
    public final void onResp(BaseResp resp) {
        if (resp instanceof Authorization.Response) {
        } else if(resp instanceof Share.Response shareResp) {
            // The share response's state field is passed on as the video id under the key
            // "video_id".
            String videoId = shareResp.state;
            Bundle data = new Bundle();
            data.putString("video_id", videoId);
            RecordSessionManager manager = RecordSessionManager.getInstance();
            // Success maps to 0 and failure to -1, so a failed share gives notifyResult(-1, 1,
            // bundle with video_id).
            manager.notifyResult(resp.isSuccess() ? 0 : -1, 1, data);
        } else if (resp instanceof EmptyResponse) {
        } else if (resp instanceof CommonAbility.Response) {
        } else if (resp instanceof OpenRecord.Response) {
        }
        // Reached after every response type, including unlisted ones, so the activity closes once
        // the SDK has answered.
        finish();
    }

    @Override
    public final void onErrorIntent(Intent intent) {
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
