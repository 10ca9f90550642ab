package com.melsabex.assistant.screenrecord.core;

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
}
