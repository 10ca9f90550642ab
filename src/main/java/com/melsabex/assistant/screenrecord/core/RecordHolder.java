package com.melsabex.assistant.screenrecord.core;

import android.content.Context;

/**
 * Holds the one recorder of the old recorder screens: the consent activity hands it the
 * projection and the timer reaches it here.
 */
public final class RecordHolder {
    private static volatile AScreenRecord record;

    private RecordHolder() {
    }

    public static AScreenRecord getRecord() {
        return record;
    }

    /** The held recorder, made on the first call (on a thread with a Looper: its timer is a Handler). */
    public static AScreenRecord getRecorder(Context ctx) {
        if (record == null) {
            synchronized (RecordHolder.class) {
                if (record == null) {
                    record = new ScreenRecordImpl(ctx.getApplicationContext());
                }
            }
        }
        return record;
    }
}
