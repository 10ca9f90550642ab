/*
 * Base entry activity for share SDK callbacks. On creation and on each new intent, it finds the
 * IWXAPI of the share target registered as "wechat" and lets it handle the incoming intent, with
 * this activity as the event handler. Subclasses supply the IWXAPIEventHandler callbacks.
 */
package com.melsabex.dsharesdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.share.ShareManager;
import app.share.ShareTarget;
import app.share.ShareException;
import app.share.WeChatShareTarget;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public abstract class TWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wechatApi;
    private ShareTarget channel;

    /**
     * The API is cached after the first successful lookup. A failed or non-matching lookup returns
     * null and is tried again on the next intent.
     */
    private IWXAPI resolveWechatApi() {
        if (null != wechatApi) {
            return wechatApi;
        }
        ShareTarget channel = null;
        try {
            channel = ShareManager.getInstance(getApplication()).getTarget("wechat");
        } catch (ShareException e) {
            // channel stays null when the lookup fails
        }
        if (null != channel && channel instanceof WeChatShareTarget) {
            wechatApi = ((WeChatShareTarget) channel).api;
            this.channel = channel;
        }
        return wechatApi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = resolveWechatApi();
        if (null != api) {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which is then handed to handleIntent.
        setIntent(intent);
        IWXAPI api = resolveWechatApi();
        if (null != api) {
            api.handleIntent(getIntent(), this);
        }
    }
}
