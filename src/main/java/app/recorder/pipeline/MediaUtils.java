package app.recorder.pipeline;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.publish.PublishEvent;
import app.video.loader.VideoLoader;

import java.text.NumberFormat;
import java.util.List;

public abstract class MediaUtils {
  public static final int[] COLOR_FORMATS = {
    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
  };

  /** The calling thread's name and id, for logs. */
  public static String getThreadTag() {
    return Thread.currentThread().getName() + "#" + Thread.currentThread().getId();
  }
  
  // Index at which the item keeps the sorted list in order; -1 for a null list.
  public static int findInsertPosition(List list, PublishEvent newVideoModel) {
    if (list == null) return -1;
    if (list.isEmpty()) return 0;
    // Quick boundary checks
    androidx.coordinatorlayout.widget.NewestFirstComparator comparator = VideoLoader.EXECUTOR;
    Object first = list.get(0);
    Object last = list.get(list.size() - 1);
    int result = 0;
    // An item equal to the first goes at 0 and one equal to the last goes after it, both without a
    // search.
    if (comparator.compare(newVideoModel, (PublishEvent) first) <= 0) {
    //   Put at beginning
    } else if (comparator.compare(newVideoModel, (PublishEvent) last) >= 0) {
      result = list.size(); // Put at end
    } else {
      // Binary search for insert position
      result = -1;
      // The search covers 1..size-1 because both ends were already checked. Example: [1,3,5] with
      // 4 gives 2.
      for (int left = 1, right = list.size() - 1; left <= right;) {
        int mid = (left + right) >>> 1;
        int cmp = comparator.compare(newVideoModel, (PublishEvent) list.get(mid));
        result = mid;
        if (cmp == 0) {
          right = mid - 1; left = mid + 1;
        } else if (cmp < 0) {
          right = mid - 1;
        } else {
          left = mid + 1;
          result = left;
        }
      }
    }
    return result;
  }
  
  /**Converts a byte count into a human‑readable file size string (bytes to B/KB/MB/GB/TB). */
  public static String formatBytes(long size) {
    NumberFormat format = NumberFormat.getInstance();
    format.setMaximumFractionDigits(2);
    format.setMinimumFractionDigits(2);
    // Negative sizes print as "0B".
    if (size < 0) size = 0;
    if (size < 1024) return size + "B";
    float kb = size / 1024.0F;
    // Float values only pick the unit; the printed value is computed in double. Example: 1536
    // gives "1.50KB", with the locale's decimal separator.
    if (kb < 1024.0F) return format.format(size / 1024.0) + "KB";
    float mb = kb / 1024.0F;
    if (mb < 1024.0F) return format.format(size / 1024.0 / 1024.0) + "MB";
    float gb = mb / 1024.0F;
    if (gb < 1024.0F) return format.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
    if (gb / 1024.0F < 1024.0F) return format.format(size / 1024.0 / 1024.0 / 1024.0 / 1024.0) + "TB";
    // Sizes of 1024 TB or more give an empty string.
    return "";
  }
  
  // Formats milliseconds as mm:ss, or hh:mm:ss when there are hours.
  public static String formatDuration(long millis) {
    // Example: 3725000 ms is 3725 s, giving "01:02:05". 125000 ms gives "02:05".
    int value = (int)(millis / 1000);
    int seconds = value % 60;
    int mins = value / 60 % 60;
    int hours = value / 3600;
    return hours > 0 ? String.format("%02d:%02d:%02d", hours, mins, seconds) : String.format("%02d:%02d", mins, seconds);
  }
  
  /** Formats a time in milliseconds with a SimpleDateFormat pattern. */
  public static String formatDate(long timeMs, String pattern) {
    return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(timeMs));
  }

  /** Reads the duration in microseconds of the first video track, else of the first audio track; 0 on failure. */
  public static long readDurationUs(String path) {
      MediaExtractor extractor = new MediaExtractor();
      try {
          extractor.setDataSource(path);
          
          // Find the video track first
          int trackIndex = -1;
          for (int i = 0; i < extractor.getTrackCount(); i++) {
              String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
              if (mime.startsWith("video/")) {
                  trackIndex = i;
                  break;
              }
          }
          
          // If no video track, try audio track
          if (trackIndex == -1) {
             for (int i = 0; i < extractor.getTrackCount(); i++) {
                   String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                   if (mime.startsWith("audio/")) { trackIndex = i; break; }
              }
          }
          
          if (trackIndex == -1) return 0;
  
          MediaFormat format = extractor.getTrackFormat(trackIndex);
          
          // Extract the value from the "durationUs" key
          long durationUs = 0;
          // A missing duration key returns 0, the same as a failure.
          if (format.containsKey(MediaFormat.KEY_DURATION)) {
              durationUs = format.getLong(MediaFormat.KEY_DURATION);
          }
          
          return durationUs;
          
      } catch (Exception e) {
          return 0;
      } finally {
          extractor.release();
      }
  }

  // Parses the string as the type of the default; returns the default when it is null or not a number.
  public static Number parseAsNumberType(final String value, Number defaultValue) {
    // The default also picks the result type: a Long default parses as Long. Other Number
    // subclasses, or unparsable text, return the default unchanged.
    if (value == null) return defaultValue;
    try {
      if (defaultValue instanceof Integer) return Integer.valueOf(value);
      else if (defaultValue instanceof Long) return Long.valueOf(value);
      else if (defaultValue instanceof Float) return Float.valueOf(value);
      else if (defaultValue instanceof Double) return Double.valueOf(value);
    } catch (NumberFormatException ignore) { }
    return defaultValue;
  }
  
}
