/*
 * Tests ImageLoadThread by calling run directly on the test thread instead of starting it, so the
 * request's result and side effects are final once load returns. One test decodes a registered
 * video frame, the other checks that a download clears an oversized disk cache.
 */
package app.imageloader;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

/** One load of the image loader, run on the test's thread. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadThreadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a request for the given URL, target size and optional cache directory, with a new
     * ImageView as the target.
     */
    private ImageRequest load(String url, int width, int height, String cacheDir) {
        ImageRequest request = new ImageRequest(null, url, new ImageView(app), width, height);
        request.cacheDir = cacheDir;
        new ImageLoadThread(ImageLoader.with(app), request).run();
        return request;
    }

    @Test
    public void videoFrameAlreadyAtTheWantedSizeStaysDrawable() {
        String video = new File(folder.getRoot(), "a.mp4").getPath();
        // Robolectric returns this 64x32 bitmap for a frame request on that path; the request asks
        // for width 64 and height 0.
        ShadowMediaMetadataRetriever.addFrame(video, 1L, Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        ImageRequest request = load("video://" + video, 64, 0, null);
        // The returned bitmap must not be recycled, so a frame that already has the wanted size is
        // handed on as it is.
        assertFalse(((BitmapImage) request.result).getBitmap().isRecycled());
    }

    @Test
    public void downloadClearsADiskCacheOverItsLimit() throws Exception {
        File cacheDir = folder.newFolder("ldcache");
        File old = new File(cacheDir, "old");
        try (RandomAccessFile file = new RandomAccessFile(old, "rw")) {
            // 101L << 20 is 101 MiB (105,906,176 bytes), so the cache folder holds more than the
            // loader allows.
            file.setLength(101L << 20);
        }
        // StatFs for the cache path reports 1000 blocks, in case the loader checks free space.
        ShadowStatFs.registerStats(cacheDir.getPath(), 1000, 1000, 1000);
        // The download goes to a loopback URL; the assertion only depends on the cache being
        // cleared during the load.
        load("http://127.0.0.1:9/a.png", 0, 0, cacheDir.getPath());
        assertFalse(old.exists());
    }
}
