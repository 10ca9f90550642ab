/*
 * Stand-in for the native media-editor core (libMediaEditorCore.so over the ffmpeg libraries, which
 * CoreLoaderTask downloads and MediaEditorNative calls through JNI; not to be had here): runs the
 * two command lines MediaEditor builds, in Java, on a worker thread, and reports like the native
 * code: onProgress(seconds of output done) zero or more times, then one onResult(0 ok | 1 error).
 *   trim: ffmpeg -y -i IN -ss S -t D -accurate_seek -c copy OUT  -> cut at sync samples, no
 *         re-encoding (mp4parser)
 *   GIF:  ffmpeg -y -i IN -ss S -t D -r FPS OUT.gif -> frames from MediaMetadataRetriever, at most
 *         320 px wide, GIF89a (gifencoder)
 * A test binds it where the native methods are (a Robolectric shadow of MediaEditorNative).
 */
package org.ixrotor.android.kit.mediaeditor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class MediaEditorCore {

    public static final int GIF_MAX_WIDTH = 320;

    public static String getFFMpegVersion() {
        return "java-stand-in-1";
    }

    public static void exeFFMpegCommand(int size, String[] argv, MediaEditor.OnExecuteListener listener) {
        String in = null, out = argv[size - 1];
        double start = 0, duration = -1;
        int fps = 10;
        for (int i = 0; i < size - 1; i++) {
            if ("-i".equals(argv[i])) in = argv[++i];
            else if ("-ss".equals(argv[i])) start = Double.parseDouble(argv[++i]);
            else if ("-t".equals(argv[i])) duration = Double.parseDouble(argv[++i]);
            else if ("-r".equals(argv[i])) fps = Integer.parseInt(argv[++i]);
        }
        final String input = in;
        final double ss = start, t = duration;
        final int rate = fps;
        new Thread(() -> {
            try {
                if (null == input) {
                    throw new IllegalArgumentException("no input (-i)");
                }
                if (out.toLowerCase().endsWith(".gif")) {
                    gif(input, ss, t, rate, out, listener);
                } else {
                    trim(input, ss, t, out, listener);
                }
                listener.onResult(0, "ok");
            } catch (Throwable e) {
                listener.onResult(1, String.valueOf(e));
            }
        }, "media-editor-core").start();
    }

    /**
     * Cuts [start, start + duration) out of every track, moved to the sync samples around it like
     * a stream copy; duration < 0 means to the end.
     */
    public static void trim(String in, double start, double duration, String out, MediaEditor.OnExecuteListener listener) throws Exception {
        Movie movie = MovieCreator.build(in);
        java.util.List<Track> tracks = movie.getTracks();
        movie.setTracks(new java.util.LinkedList<>());
        double end = duration < 0 ? Double.MAX_VALUE : start + duration;
        for (Track track : tracks) {
            long[] sync = track.getSyncSamples();
            if (null != sync && sync.length > 0) {
                start = syncTime(track, start, false);
                end = syncTime(track, end, true);
                break;
            }
        }
        double span = end;
        for (Track track : tracks) {
            span = Math.min(span, track.getDuration() / (double) track.getTrackMetaData().getTimescale());
        }
        span = Math.max(0, span - start);
        listener.onProgress(0);
        int n = 0;
        for (Track track : tracks) {
            long[] durations = track.getSampleDurations();
            double timescale = track.getTrackMetaData().getTimescale();
            long from = durations.length, to = durations.length;
            double time = 0;
            for (int i = 0; i < durations.length; i++) {
                if (from == durations.length && time >= start) from = i;
                if (time >= end) {
                    to = i;
                    break;
                }
                time += durations[i] / timescale;
            }
            movie.addTrack(new ClippedTrack(track, Math.min(from, to), to));
            listener.onProgress((float) (span * ++n / tracks.size() / 2));
        }
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            container.writeContainer(fos.getChannel());
        }
        listener.onProgress((float) span);
    }

    /**
     * Time of the sync sample at or before (next = false) or after (next = true) time; past the
     * last sync sample the end of the track when next.
     */
    public static double syncTime(Track track, double time, boolean next) {
        long[] sync = track.getSyncSamples();
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double previous = 0, t = 0;
        for (int i = 0; i < durations.length; i++) {
            if (Arrays.binarySearch(sync, i + 1) >= 0) {
                if (t > time) {
                    return next ? t : previous;
                }
                previous = t;
            }
            t += durations[i] / timescale;
        }
        return next ? Math.max(t, time) : previous;
    }

    /**
     * One frame every 1/fps s from start for duration (or to the end of the video), scaled to at
     * most GIF_MAX_WIDTH, each shown 1/fps s; the GIF loops.
     */
    public static void gif(String in, double start, double duration, int fps, String out, MediaEditor.OnExecuteListener listener) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(in);
            if (duration < 0) {
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Math.max(0, Long.parseLong(ms) / 1000.0 - start);
            }
            long startUs = Math.round(start * 1000000);
            int count = Math.max(1, (int) Math.round(duration * fps));
            ImageOptions options = new ImageOptions();
            options.setDelay(1000 / fps, TimeUnit.MILLISECONDS);
            GifEncoder encoder = null;
            try (OutputStream os = new FileOutputStream(out)) {
                for (int i = 0; i < count; i++) {
                    Bitmap frame = retriever.getFrameAtTime(startUs + i * 1000000L / fps, MediaMetadataRetriever.OPTION_CLOSEST);
                    if (null == frame) {
                        continue;
                    }
                    if (frame.getWidth() > GIF_MAX_WIDTH) {
                        frame = Bitmap.createScaledBitmap(frame, GIF_MAX_WIDTH, Math.max(1, frame.getHeight() * GIF_MAX_WIDTH / frame.getWidth()), true);
                    }
                    int w = frame.getWidth(), h = frame.getHeight();
                    if (null == encoder) {
                        encoder = new GifEncoder(os, w, h, 0);
                    }
                    int[] pixels = new int[w * h];
                    frame.getPixels(pixels, 0, w, 0, 0, w, h);
                    encoder.addImage(pixels, w, options);
                    listener.onProgress((float) (i + 1) / fps);
                }
                if (null == encoder) {
                    throw new IllegalStateException("no frame in " + in);
                }
                encoder.finishEncoding();
            }
        } finally {
            retriever.release();
        }
    }
}
