/*
 * Thin static wrappers that forward to setters on the AudioAttributes,
 * AudioPlaybackCaptureConfiguration, AudioRecord and Notification builders. The two
 * addMatchingUsage wrappers return the builder, so calls can be nested, as AudioCaptureThread does
 * to match both usages on one configuration.
 */
package app.recorder.pipeline;

import android.app.Notification;
import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;

// Wrappers around platform calls from newer API levels.
public abstract class AudioBuilderHelper {

  public static void setCapturePolicy(AudioAttributes.Builder builder, int capturePolicy) {
    builder.setAllowedCapturePolicy(capturePolicy);
  }
  /**
   * Returns the builder it was given, so AudioCaptureThread can pass the result straight into
   * addMatchingUsageGame.
   */
  public static AudioPlaybackCaptureConfiguration.Builder addMatchingUsageUnknown(AudioPlaybackCaptureConfiguration.Builder builder) {
    return builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
  }
  public static AudioPlaybackCaptureConfiguration.Builder addMatchingUsageGame(AudioPlaybackCaptureConfiguration.Builder builder) {
    return builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
  }
  public static void setPlaybackCaptureConfig(AudioRecord.Builder builder, AudioPlaybackCaptureConfiguration playbackConfig) {
    builder.setAudioPlaybackCaptureConfig(playbackConfig);
  }

  public static void setContextualActionsAllowed(Notification.Builder builder, boolean allow) {
    builder.setAllowSystemGeneratedContextualActions(allow);
  }

  /**
   * Passing null removes any bubble metadata set earlier on this builder.
   */
  public static void clearBubbleMetadata(Notification.Builder builder) {
    builder.setBubbleMetadata(null);
  }
}
