/*
 * Robolectric tests of ReleaseVideoActivity's publish form, of VideoItem, and of the upload that
 * follows a valid form. Each test opens the screen with a VideoItem for a path, fills it through
 * fill() and taps release. The upload tests start a LocalUploadServer and point
 * HttpDataSource.SETTING_URL at it through a system property, which tearDown removes again. The
 * valid-form test catches task 257 with a handler that does not stop dispatch. It waits through
 * awaitEnd for the request's TUploadInfo to reach OK or ERROR, then compares the stored bytes and
 * counts with the source file.
 */
package org.ixrotor.android.kit.srs.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskHandler;
import com.melsabex.assistant.mvcs.core.dispatch.ComponentRegistry;

import edit.support.EditTestUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.dorlerio.android.dialog.ExpandEditText;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.domain.entity.TUploadInfo;
import org.ixrotor.android.kit.srs.domain.entity.youku.YoukuVideoRequest;
import org.ixrotor.android.kit.srs.domain.item.VideoItem;
import org.ixrotor.android.kit.srs.domain.manager.HttpDataSource;
import org.ixrotor.android.kit.srs.domain.manager.VideoManager;
import org.ixrotor.android.kit.srs.stub.LocalUploadServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.TextTrackImpl;

import app.client.ProxyHelper;

/**
 * The publish form: its field rules; a valid form hands a YoukuVideoRequest on as task 257, whose
 * handler uploads the video to the (stand-in) upload server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseVideoActivityTest {

    /**
     * Gives each test a fresh folder for the generated mp4, the empty file and the server's store.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by the catcher handler while the release click dispatches, then read after the click
     * returns.
     */
    private Task sent;
    /**
     * The upload state captured at the moment the task was dispatched, before the background
     * upload changes it.
     */
    private int sentState;
    /**
     * Stays null in tests that never call serve(), which is why tearDown checks it.
     */
    private LocalUploadServer server;

    @After
    public void tearDown() {
        // The system property would otherwise send later tests to a server that has already been
        // stopped.
        System.clearProperty(HttpDataSource.SETTING_URL);
        if (server != null) {
            server.stop();
        }
    }

    private ReleaseVideoActivity open(String path) {
        // The screen reads its video from the "item" extra, so every test goes through here with a
        // VideoItem for the path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseVideoActivity.class)
                .putExtra("item", new VideoItem(path));
        return Robolectric.buildActivity(ReleaseVideoActivity.class, intent).setup().get();
    }

    private File serve() throws Exception {
        File store = folder.newFolder("server");
        // The address is read back with base() after the server has started, rather than built
        // from a fixed port.
        server = new LocalUploadServer(store, 0).start();
        System.setProperty(HttpDataSource.SETTING_URL, server.base());
        return store;
    }

    /** Waits for the upload to end (done or error). */
    private static TUploadInfo awaitEnd(TUploadInfo info) throws Exception {
        // isContainState tests one state bit, so the wait ends on either OK or ERROR even if other
        // bits are also set.
        assertTrue(EditTestUtil.await(() -> info.isContainState(TUploadInfo.STATE_OK) || info.isContainState(TUploadInfo.STATE_ERROR)));
        return info;
    }

    private static void fill(ReleaseVideoActivity a, String title, String tags, String desc) {
        ((EditText) a.findViewById(R.id.id_activity_release_video_title_et)).setText(title);
        ((EditText) a.findViewById(R.id.id_activity_release_video_tag_et)).setText(tags);
        ((EditText) a.findViewById(R.id.id_activity_release_video_des_et)).setText(desc);
    }

    @Test
    public void rulesRejectBadFields() {
        ReleaseVideoActivity a = open("/sdcard/ScreenRecorder/a.mp4");
        // An empty title must be rejected with the title message before the tags are looked at.
        fill(a, "", "x", "d");
        a.findViewById(R.id.id_activity_release_video_release_btn).performClick();
        assertEquals("标题不能不填，且要在25个汉字以内哦～", ShadowToast.getTextOfLatestToast());
        // Eleven comma-separated tags, one more than the limit of ten.
        fill(a, "t", "1,2,3,4,5,6,7,8,9,10,11", "d");
        a.findViewById(R.id.id_activity_release_video_release_btn).performClick();
        assertEquals("标签之间有逗号分隔，标签最多不能超过10个哦～", ShadowToast.getTextOfLatestToast());
        // The empty tag between the two commas is expected to fail the single-tag rule.
        fill(a, "t", "a,,b", "d");
        a.findViewById(R.id.id_activity_release_video_release_btn).performClick();
        assertEquals("单个标签最多不能超过6个汉字哦～", ShadowToast.getTextOfLatestToast());
        // None of the rejected forms may close the screen.
        assertFalse(a.isFinishing());
    }

    @Test
    public void itemKeepsItsFormatThroughAParcelAndFindsItself() {
        VideoItem gif = new VideoItem();
        gif.setPath("/sdcard/ScreenRecorder/a.gif");
        Parcel parcel = Parcel.obtain();
        gif.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The item is rebuilt from the parcel after the read position is rewound to 0.
        VideoItem item = VideoItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The GIF format set from the ".gif" path must survive the parcel round trip.
        assertEquals(VideoItem.VideoFormat.GIF.ordinal(), item.getViewType());
        // contains goes through equals, so the item must be equal to itself.
        assertTrue(Collections.singletonList(item).contains(item));
    }

    @Test
    public void aFieldReportsEachEditOnce() {
        ReleaseVideoActivity a = open("/sdcard/ScreenRecorder/a.mp4");
        ExpandEditText title = a.findViewById(R.id.id_activity_release_video_title_et);
        List<Integer> left = new ArrayList<>();
        // With a maximum of 25, setting "abc" leaves 25 − 3 = 22.
        title.setMaxCharCount(25);
        title.setTextChangeCallBack((max, count) -> left.add(count));
        title.setText("abc");
        // A single entry shows that one setText reports exactly once.
        assertEquals("[22]", left.toString());
    }

    @Test
    public void validFormSendsRequestClosesAndUploads() throws Exception {
        File store = serve();
        // a real mp4 a little over one 2048 KB slice, so it goes up in two slices
        File mp4 = folder.newFile("game.mp4");
        Movie movie = new Movie();
        TextTrackImpl track = new TextTrackImpl();
        char[] text = new char[1000];
        // 2200 lines of 1000 characters come to about 2.2 million bytes, just over the 2,097,152
        // bytes in 2048 KB; each line repeats one letter, cycling a to z.
        for (int i = 0; i < 2200; i++) {
            java.util.Arrays.fill(text, (char) ('a' + i % 26));
            track.getSubs().add(new TextTrackImpl.Line(i * 100L, i * 100L + 100, new String(text)));
        }
        movie.addTrack(track);
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        ReleaseVideoActivity a = open(mp4.getPath());
        TaskHandler catcher = new TaskHandler() {
            public int getType() { return 0; }
            public String getClassName() { return "catcher"; }
            public boolean handleTask(Task task) {
                // Only task 257 is recorded; returning false lets the walk go on, so the screen's
                // own handler still gets the task.
                if (task.getIndex() == 257) {
                    sent = task;
                    // the upload runs on in the background, so its state is taken as the task goes out
                    sentState = ((YoukuVideoRequest) task.getArgs()[0]).getUploadInfo().getState();
                }
                return false;
            }
        };
        ComponentRegistry.getInstance(ProxyHelper.getInstance()).register(catcher);
        fill(a, "My game", "游戏，攻略", "desc");
        a.findViewById(R.id.id_activity_release_video_release_btn).performClick();
        // The task has already been dispatched inside performClick, so the catcher can be removed
        // before the checks.
        ComponentRegistry.getInstance(ProxyHelper.getInstance()).unregister(catcher);
        assertEquals("action_http_data_source", sent.getKey());
        YoukuVideoRequest r = (YoukuVideoRequest) sent.getArgs()[0];
        // The full-width comma typed between the two tags must come out as an ASCII comma.
        assertEquals("游戏,攻略", r.getTags());
        assertEquals("all", r.getPublicType());
        assertEquals("original", r.getCopyrightType());
        assertNull(r.getWatchPassword());
        assertEquals(256, sentState);
        assertEquals("恭喜，你已成功创建发布任务～", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        TUploadInfo info = awaitEnd(r.getUploadInfo());
        // The upload's extra text is the failure message, so a failed upload shows its own error
        // here.
        assertEquals(info.getExtra(), TUploadInfo.STATE_OK | TUploadInfo.STATE_RELEASING, info.getState());
        // The server stores the file under the returned video id plus ".mp4", and its bytes must
        // equal the source byte for byte.
        assertArrayEquals(Files.readAllBytes(mp4.toPath()), Files.readAllBytes(new File(store, info.getVideoId() + ".mp4").toPath()));
        // Both the uploaded count and the total must equal the file's length, so every slice was
        // counted.
        assertEquals(mp4.length(), info.getHasUpload());
        assertEquals(mp4.length(), info.getTotal());
        // The upload info on the request must be the same object the video manager holds for that
        // path.
        assertSame(info, VideoManager.getInstance().getVideo(mp4.getPath()).getUploadInfo());
    }

    @Test
    public void refusedStepEndsInError() throws Exception {
        serve();
        // A zero-length file passes the form rules, so the failure can only come from the upload
        // step.
        File empty = folder.newFile("empty.mp4");
        ReleaseVideoActivity a = open(empty.getPath());
        fill(a, "t", "a", "d");
        a.findViewById(R.id.id_activity_release_video_release_btn).performClick();
        TUploadInfo info = awaitEnd(VideoManager.getInstance().getVideo(empty.getPath()).getUploadInfo());
        assertEquals(TUploadInfo.STATE_ERROR, info.getState());
        // The extra carries the refusal text, and the message shows the full extra if the prefix
        // does not match.
        assertTrue(info.getExtra(), info.getExtra().startsWith("title, file_name and a file_size above 0 are required"));
    }
}
