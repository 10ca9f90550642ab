/*
 * An activity group that registers itself with the shared ComponentRegistry after creation and
 * unregisters before its destruction completes, so the registry holds it only between onCreate and
 * onDestroy.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;

import com.melsabex.assistant.mvcs.core.dispatch.ComponentRegistry;

import app.client.ProxyHelper;

@Deprecated
public abstract class BaseActivityGroup extends ActivityGroup implements View.OnClickListener, TaskHandler {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentRegistry.getInstance(ProxyHelper.getInstance()).register(this);
    }

    @Override
    protected void onDestroy() {
        ComponentRegistry.getInstance(ProxyHelper.getInstance()).unregister(this);
        super.onDestroy();
    }
}
