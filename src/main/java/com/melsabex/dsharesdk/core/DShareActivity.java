/*
 * Activity that runs a share or authorize request for a named platform. startShare packs the share
 * parameters, the platform name and a command into an Intent. Each delivery, whether at creation
 * or through onNewIntent, looks the platform up in ShareManager and sends the request to the
 * matching ShareTarget. Command 1 shares and 2 authorizes; any other value, or a platform name
 * with no target, does nothing.
 */
package com.melsabex.dsharesdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.share.ShareManager;
import app.share.ShareParams;
import app.share.ShareTarget;

/**
 * 分享授权业务代码
 * */
public class DShareActivity extends Activity {

    public ShareTarget currentPlatform;

    /**
     * 启动分享页面，供外部调用
     * @param ctx
     * @param cmd
     * @param shareInfo
     * @param platformName
     */
    public static void startShare(Context ctx, int cmd, ShareParams shareInfo, String platformName) {
        Intent intent = new Intent(ctx, DShareActivity.class);
        //设置要分享的信息
        intent.putExtra("share_info", shareInfo);
        //平台名称
        intent.putExtra("platform_name", platformName);
        //功能标记
        intent.putExtra("cmd", cmd);
        //启动界面
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A context that is not an Activity can start an activity only with
        // FLAG_ACTIVITY_NEW_TASK, which is added above.
        ctx.startActivity(intent);
    }

    /**
     * 根据不同业务Intent获ShareTarget执行响应的业务
     * @param intent
     */
    public final void handlePlatformIntent(Intent intent) {
        String platformName = intent.getStringExtra("platform_name");
        // A missing cmd defaults to 0, which matches neither branch below.
        int cmd = intent.getIntExtra("cmd", 0);
        //分享信息
        ShareParams shareInfo = intent.getParcelableExtra("share_info");
        //分享平台信息
        ShareTarget target = ShareManager.getInstance(getApplicationContext()).getTarget(platformName);
        if (target != null) {
            this.currentPlatform = target;
            // The target and this activity reference each other before share or authorize is
            // called.
            target.activity = this;
            if (1 == cmd) {
                //执行分享
                target.share(this, shareInfo);
            } else if (2 == cmd) {
                //执行授权
                target.authorize(this);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //执行分享
        handlePlatformIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered again are handled too, so a reused instance processes each new
        // request.
        handlePlatformIntent(intent);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }
}
