package com.melsabex.dsharesdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsabex.dsharesdk.ShareManager;
import com.melsabex.dsharesdk.platform.ShareChannel;
import com.melsabex.dsharesdk.platform.ShareException;
import com.melsabex.dsharesdk.platform.WechatChannel;
import com.tencent.a.a.f.b_2;
import com.tencent.a.a.f.c_2;

/**
 * Passes each incoming intent, with this activity as the callback, to the api from the "wechat"
 * channel.
 */
public abstract class TWXEntryActivity extends Activity implements c_2 {
    private b_2 wechatApi;
    private ShareChannel channel;

    /**
     * Cached after the first success. A failed lookup or a channel of another type returns null
     * and is retried on the next call.
     */
    private b_2 resolveWechatApi() {
        if (null != wechatApi) {
            return wechatApi;
        }
        ShareChannel channel = null;
        try {
            channel = ShareManager.of(getApplication()).getChannel("wechat");
        } catch (ShareException e) {
            // channel stays null when the lookup fails
        }
        if (null != channel && channel instanceof WechatChannel) {
            wechatApi = ((WechatChannel) channel).getApi();
            this.channel = channel;
        }
        return wechatApi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b_2 api = resolveWechatApi();
        if (null != api) {
            api.a(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent() return the new intent rather than the one the activity was created
        // with.
        setIntent(intent);
        b_2 api = resolveWechatApi();
        if (null != api) {
            api.a(getIntent(), this);
        }
    }
}
