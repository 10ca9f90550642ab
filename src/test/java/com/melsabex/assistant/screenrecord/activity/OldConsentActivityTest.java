package com.melsabex.assistant.screenrecord.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The old consent screen: started by its own start(), asks the system for consent, a denial ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldConsentActivityTest {
    @Test
    public void startAsksConsentAndDenialFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        MediaProjectionCreatorActivity.start(app, false, 3000L);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaProjectionCreatorActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        MediaProjectionCreatorActivity activity =
                Robolectric.buildActivity(MediaProjectionCreatorActivity.class, intent).create().get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, consent.requestCode);

        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
