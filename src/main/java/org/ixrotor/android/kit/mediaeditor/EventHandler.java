/*
 * Main-looper handler that unpacks an Object array holding a listener and its arguments, then
 * calls the listener on that thread. A what of 1 delivers a result code and message, a what of 2 a
 * float progress; other codes are ignored.
 */
package org.ixrotor.android.kit.mediaeditor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在主线程分发执行结果和进度
 */

public final class EventHandler extends Handler {

    public EventHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                Object[] args = (Object[]) msg.obj;
                ((MediaEditor.OnExecuteListener) args[0]).onResult((Integer) args[1], (String) args[2]);
                return;
            }
            case 2: {
                Object[] args = (Object[]) msg.obj;
                ((MediaEditor.OnExecuteListener) args[0]).onProgress((Float) args[1]);
                return;
            }
        }
    }

}
