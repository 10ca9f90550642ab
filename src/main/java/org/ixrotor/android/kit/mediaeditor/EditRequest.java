/*
 * Pairs a command with the media duration in microseconds that MediaEditor.execute hands to its
 * progress listener. getDurationUs reads that duration from the file's first video track, or from
 * its first audio track when there is no video. It returns 0 when neither exists, when the format
 * has no duration or when reading fails.
 */
package org.ixrotor.android.kit.mediaeditor;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public final class EditRequest {

    public EditCommand command;

    /**
     * Total length in microseconds, copied into the callback's totalDuration.
     */
    public long durationUs;

    public static long getDurationUs(String path) {
        long duration = 0;
        MediaExtractor mediaExtractor = null;
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(path);
            int index = findTrack(mediaExtractor, "video/");
            if (-1 == index) {
                index = findTrack(mediaExtractor, "audio/");
                if (-1 == index) {
                    return 0;
                }
            }
            MediaFormat format = mediaExtractor.getTrackFormat(index);
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                duration = format.getLong(MediaFormat.KEY_DURATION);
            }
        } catch (Exception e) {
        } finally {
            if (null != mediaExtractor) {
                // Release sits in finally so the extractor is freed on every path, including the
                // early return of 0.
                mediaExtractor.release();
            }
        }
        return duration;
    }

    // 返回第一个 mime 以 mimePrefix 开头的轨道，没有则返回 -1
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            // A track with no mime string throws here; getDurationUs catches that and returns 0.
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

}
