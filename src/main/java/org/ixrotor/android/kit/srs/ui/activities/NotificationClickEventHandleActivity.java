/*
 * Runs a notification command taken from the "notification_clicked_cmd" extra and finishes at once
 * without a layout, since getLayoutId returns 0. Command 1 opens MainActivity on tab 0 and 3 on
 * tab 1; 2 starts or stops recording and 4 pauses or resumes it. A missing extra or any other
 * value only finishes.
 */
package org.ixrotor.android.kit.srs.ui.activities;

import android.content.Intent;

import app.base.BaseDialogActivity;

import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;

public class NotificationClickEventHandleActivity extends BaseDialogActivity  {//handle notification click commands

    @Override
    public final int getLayoutId() {
        return 0;
    }

    @Override
    public final boolean isLayoutDeferred() {
        final Intent intent = getIntent();
        if (intent != null) {
            int clickEvent = intent.getIntExtra("notification_clicked_cmd", -1);
            if (1 == clickEvent) {
                Intent launchIntent = MainActivity.createLaunchIntent(this.getApplicationContext(), 0);
                this.startActivity(launchIntent);
            } else if (2 == clickEvent) {//toggle recording
                // Toggling checks the current state first, so repeated taps alternate between
                // starting and stopping.
                if (!ScreenRecordManager.getInstance(getApplicationContext()).isRecording()) {
                    ScreenRecordManager.getInstance(getApplicationContext()).startRecord(null);
                } else {
                    ScreenRecordManager.getInstance(getApplicationContext()).stopRecord();
                }
            } else if (3 == clickEvent) {
                Intent launchIntent = MainActivity.createLaunchIntent(this.getApplicationContext(), 1);
                this.startActivity(launchIntent);
            } else if (4 == clickEvent) {//pause or resume
                if (ScreenRecordManager.getInstance(getApplicationContext()).isPaused()) {
                    ScreenRecordManager.getInstance(getApplicationContext()).resumeRecord();
                } else {
                    ScreenRecordManager.getInstance(getApplicationContext()).pauseRecord();
                }
            }
        }
        finish();//finish self
        return true;
    }
}
