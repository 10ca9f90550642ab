package edit.support;

import android.media.MediaFormat;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.TextTrackImpl;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Small helpers shared by the screen tests (player, editor, main pages). */
public final class EditTestUtil {

    /** The first view under root whose text is text, or null. */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first fragment of type under manager, looking into the child managers of added ones, or null. */
    public static <T> T findFragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = f.isAdded() ? findFragment(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A readable file with some bytes, in the app's files folder. */
    public static File file(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /**
     * A 10 s mp4 in the app's files folder (one text sample a second, so a trim can cut it at any
     * second), which the player and the extractor also see as a 10 s video.
     */
    public static File tenSecondVideo(String name) throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Movie movie = new Movie();
        TextTrackImpl track = new TextTrackImpl();
        for (int i = 0; i < 10; i++) {
            track.getSubs().add(new TextTrackImpl.Line(i * 1000L, i * 1000L + 1000, "second " + i));
        }
        movie.addTrack(track);
        try (FileOutputStream out = new FileOutputStream(video)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 180);
        format.setLong(MediaFormat.KEY_DURATION, 10000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[0]);
        return video;
    }

    /** Runs the main looper until done holds (work on other threads posts back to it); 20 s at most. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
