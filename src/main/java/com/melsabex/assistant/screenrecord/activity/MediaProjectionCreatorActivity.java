/*
 * Asks the user for screen-capture consent and hands the answer to the recorder registered in
 * RecordHolder. start launches the activity in a new task with two extras. onCreate reads them and
 * opens the system consent screen with request code 1. onActivityResult turns the reply into a
 * MediaProjection, stores it on the recorder and, when auto is set, starts recording after the
 * delay. Refusals and launch failures reach the recorder as status -1 through notifyError.
 */
package com.melsabex.assistant.screenrecord.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import app.log.AppLog;
import com.melsabex.assistant.screenrecord.core.AScreenRecord;
import com.melsabex.assistant.screenrecord.core.RecordHolder;

public class MediaProjectionCreatorActivity extends Activity {
    private MediaProjectionManager mProjectionManager;
    private long delayTime;
    private boolean executeNextAuto;

    /**
     * auto decides whether consent is followed straight away by startRecord(delay), and delay is
     * passed on unchanged as that call's start delay. FLAG_ACTIVITY_NEW_TASK lets ctx be a
     * non-activity context such as a service.
     */
    public static void start(Context ctx, boolean auto, long delay) {
        Intent intent = new Intent(ctx, MediaProjectionCreatorActivity.class);
        intent.putExtra("exe_next_auto", auto);
        intent.putExtra("delay-time", delay);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Reports a failure as status -1 with msg as the extra; with no recorder registered it is only
     * logged.
     */
    private void notifyError(String msg) {
        AScreenRecord record = RecordHolder.getRecord();
        if (record != null) {
            record.notifyStatus(-1, msg);
        } else {
            AppLog.log("Screen Record AScreenRecord instance is null");
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (1 == requestCode) {
            // getMediaProjection gives null when the user refused, which the branch below treats
            // as denial.
            MediaProjection projection = mProjectionManager.getMediaProjection(resultCode, data);
            if (null == projection) {
                notifyError("user deny to record screen");
                AppLog.log("Screen Record media projection is null");
                finish();
                return;
            }
            AScreenRecord record = RecordHolder.getRecord();

            if (null != record) {
                record.setProjection(projection);
                if (executeNextAuto) {
                    record.startRecord(delayTime);
                }
            } else {
                AppLog.log("Screen Record AScreenRecord instance is null");
            }
        }
        // Finishing after any result, including other request codes, closes the activity once the
        // consent screen returns.
        finish();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The defaults match a plain launch: record right away with no delay.
        executeNextAuto = getIntent().getBooleanExtra("exe_next_auto", true);
        delayTime = getIntent().getLongExtra("delay-time", 0);
        mProjectionManager =
                (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (null != mProjectionManager) {
            Intent intent = mProjectionManager.createScreenCaptureIntent();
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                AppLog.logException(e);
                notifyError(e.getMessage());
            }
        }
    }
}
