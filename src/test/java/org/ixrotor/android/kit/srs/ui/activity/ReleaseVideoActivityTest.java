package org.ixrotor.android.kit.srs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskHandler;
import com.melsabex.assistant.mvcs.core.dispatch.ComponentRegistry;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.domain.entity.youku.YoukuVideoRequest;
import org.ixrotor.android.kit.srs.domain.item.VideoItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.client.ProxyHelper;

/** The publish form: its field rules, and a valid form hands a YoukuVideoRequest on as task 257. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseVideoActivityTest {

    private Task sent;

    private ReleaseVideoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseVideoActivity.class)
                .putExtra("item", new VideoItem("/sdcard/ScreenRecorder/a.mp4"));
        return Robolectric.buildActivity(ReleaseVideoActivity.class, intent).setup().get();
    }

    private static void fill(ReleaseVideoActivity a, String title, String tags, String desc) {
        ((EditText) a.findViewById(R.id.id_activity_release_video_title_et)).setText(title);
        ((EditText) a.findViewById(R.id.id_activity_release_video_tag_et)).setText(tags);
        ((EditText) a.findViewById(R.id.id_activity_release_video_des_et)).setText(desc);
    }

    @Test
    public void rulesRejectBadFields() {
        ReleaseVideoActivity a = open();
        fill(a, "", "x", "d");
        a.findViewById(R.id.id_activity_release_video_release_btn).performClick();
        assertEquals("标题不能不填，且要在25个汉字以内哦～", ShadowToast.getTextOfLatestToast());
        fill(a, "t", "1,2,3,4,5,6,7,8,9,10,11", "d");
        a.findViewById(R.id.id_activity_release_video_release_btn).performClick();
        assertEquals("标签之间有逗号分隔，标签最多不能超过10个哦～", ShadowToast.getTextOfLatestToast());
        fill(a, "t", "a,,b", "d");
        a.findViewById(R.id.id_activity_release_video_release_btn).performClick();
        assertEquals("单个标签最多不能超过6个汉字哦～", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void validFormSendsRequestAndCloses() {
        ReleaseVideoActivity a = open();
        TaskHandler catcher = new TaskHandler() {
            public int getType() { return 0; }
            public String getClassName() { return "catcher"; }
            public boolean handleTask(Task task) {
                if (task.getIndex() == 257) {
                    sent = task;
                }
                return false;
            }
        };
        ComponentRegistry.getInstance(ProxyHelper.getInstance()).register(catcher);
        fill(a, "My game", "游戏，攻略", "desc");
        a.findViewById(R.id.id_activity_release_video_release_btn).performClick();
        ComponentRegistry.getInstance(ProxyHelper.getInstance()).unregister(catcher);
        assertEquals("action_http_data_source", sent.getKey());
        YoukuVideoRequest r = (YoukuVideoRequest) sent.getArgs()[0];
        assertEquals("游戏,攻略", r.getTags());
        assertEquals("all", r.getPublicType());
        assertEquals("original", r.getCopyrightType());
        assertNull(r.getWatchPassword());
        assertEquals(256, r.getUploadInfo().getState());
        assertEquals("恭喜，你已成功创建发布任务～", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
