/*
 * Holds process-wide service control flags and helpers that start or stop a service in this app's
 * own package by intent action, plus a RemoteCallbackList of TaskCallback listeners.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteCallbackList;

import com.melsabex.assistant.mvcs.aidl.TaskCallback;

public abstract class TService extends Service {

    public static boolean startBlocked;
    public static boolean restartPending;
    static boolean autoRestart = true;
    static boolean foreground;
    private static String lastAction;
    public final RemoteCallbackList<TaskCallback> callbacks = new RemoteCallbackList<>();
    private ServiceManager manager = ServiceManager.getInstance();

    public static void stopByAction(Context mContext, String action) {
        Context context = mContext.getApplicationContext();
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }

    /**
     * When startBlocked is set the call returns without starting anything, and lastAction keeps
     * its old value; stopByAction has no such check.
     */
    public static void startByAction(Context mContext, String action) {
        if (startBlocked) {
            return;
        }
        Context context = mContext.getApplicationContext();
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
        lastAction = action;
    }

}
