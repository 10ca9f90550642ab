/*
 * Runs MediaProjectionCreatorActivity through its static start() and answers the consent request
 * it makes. consentScreen() checks the launch intent, builds the activity, delivers the result and
 * checks that the activity finishes. The test grants once and denies once against the same
 * recorder from RecordHolder, reading the messages sent to that recorder's handler.
 */
package com.melsabex.assistant.screenrecord.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.recorder.ScreenRecordFlowTest;

import com.melsabex.assistant.screenrecord.core.AScreenRecord;
import com.melsabex.assistant.screenrecord.core.RecordHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The old consent screen, started by its own start(): a grant hands the projection to the recorder
 * that RecordHolder holds, a denial is reported to it. The consent result is stood in for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ScreenRecordFlowTest.ShadowConsent.class)
public class OldConsentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void consentScreen(int result) {
        MediaProjectionCreatorActivity.start(app, false, 3000L);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaProjectionCreatorActivity.class.getName(), intent.getComponent().getClassName());
        // start() is given the application rather than an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MediaProjectionCreatorActivity activity =
                Robolectric.buildActivity(MediaProjectionCreatorActivity.class, intent).create().get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, consent.requestCode);
        // Delivers the result as the answer to request code 1, which runs the activity's result
        // handling.
        shadowOf(activity).receiveResult(consent.intent, result, new Intent());
        // The screen closes on both a grant and a denial.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantHandsTheProjectionToTheHeldRecorderAndDenialIsReportedToIt() {
        // Clears the static recorder so getRecorder does not hand back one left by an earlier test
        // in the same process.
        ReflectionHelpers.setStaticField(RecordHolder.class, "record", null);
        AScreenRecord record = RecordHolder.getRecorder(app);
        List<String> statuses = new CopyOnWriteArrayList<>();
        record.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each message is kept as "what:arg1:obj", so a single string comparison checks
                // all three values.
                statuses.add(msg.what + ":" + msg.arg1 + ":" + msg.obj);
            }
        });

        consentScreen(Activity.RESULT_OK);
        assertNotNull(ReflectionHelpers.getField(record, "projection"));

        consentScreen(Activity.RESULT_CANCELED);
        // The denial reaches the handler as a posted message, so the looper must run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // There is exactly one entry: the grant sent nothing through this handler, and the denial
        // reports -1 as both what and arg1.
        assertEquals(List.of("-1:-1:user deny to record screen"), statuses);
    }
}
