/*
 * Obtains a screen-capture MediaProjection for the shared ScreenRecorder. onCreate reads the
 * launch extras and reuses a projection the recorder already holds; otherwise it opens the system
 * capture consent screen. onActivityResult stores a granted projection on the recorder or reports
 * a refusal. When a projection is reused, the recorder's config receiver is always registered with
 * the client id and delay; after a new grant, this happens only when autoNext is set.
 */
package org.ixrotor.android.lib.srceenrecorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import app.recorder.ScreenRecorder;

import app.log.AppLog;

public class MediaProjectionCreatorActivity extends Activity {
    /**
     * These fields are filled from the intent in onCreate and read again in onActivityResult; the
     * defaults are cid -1, delay 0 and autoNext true.
     */
    public int clientId;
    public MediaProjectionManager projectionManager;
    public long delayTime;
    public boolean autoNext;
    public static final int DEFAULT_CODE = 0;
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onCreate requests with DEFAULT_CODE + 1, which is 1, so this matches; any other code
        // skips straight to finish.
        if (1 == requestCode) {
            // On API 34 and up, message 5 is sent to the recorder only when the user accepted, and
            // it goes before the projection is fetched.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && resultCode == RESULT_OK) {
                ScreenRecorder recorder = ScreenRecorder.getInstance(getApplicationContext());
                Message message = Message.obtain();
                message.what = 5;
                recorder.dispatchMessage(message);
            }
            MediaProjection projection = projectionManager.getMediaProjection(resultCode, data);
            // A null projection is treated as the user refusing. The error goes out first, then
            // message 2 carries no path: no file was started for this request.
            if (null == projection) {
                ScreenRecorder.getInstance(getApplicationContext()).sendError(-1, "user deny to record screen");
                ScreenRecorder recorder = ScreenRecorder.getInstance(getApplicationContext());
                Message message = Message.obtain();
                message.obj = null;
                message.what = 2;
                recorder.dispatchMessage(message);
                finish();
                return;
            } else {
                ScreenRecorder instance = ScreenRecorder.getInstance(getApplicationContext());
                instance.mediaProjection = projection;
                // With autoNext false the projection is stored, but projectionActive and the
                // config receiver are left untouched.
                if (autoNext) {
                    instance.projectionActive = true;
                    instance.registerConfigReceiver(clientId, delayTime);
                }
            }
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoNext = getIntent().getBooleanExtra("exe_next_auto", true);
        delayTime = getIntent().getLongExtra("delay-time", 0);
        clientId = getIntent().getIntExtra("cid", -1);
        ScreenRecorder recorder = ScreenRecorder.getInstance(getApplicationContext());
        // Reusing the recorder's existing projection skips the consent screen entirely, and
        // onActivityResult never runs.
        if (recorder.mediaProjection != null) {
            recorder.projectionActive = true;
            recorder.registerConfigReceiver(clientId, delayTime);
            finish();
            return;
        }
        projectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null) {
            Intent intent = projectionManager.createScreenCaptureIntent();
            try {
                startActivityForResult(intent, DEFAULT_CODE + 1);
            } catch (Exception e) {
                AppLog.logError(e);
                String errMsg = e.getMessage();
                ScreenRecorder.getInstance(getApplicationContext()).sendError(-1, errMsg);
            }
        }
    }
}
