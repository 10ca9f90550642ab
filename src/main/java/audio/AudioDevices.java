package audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;

/**
 * The app's helpers for platform APIs newer than its minimum SDK: audio devices (API 23), the
 * AudioRecord builder (API 23) and the typed system-service lookup (API 23).
 */
public final class AudioDevices {
    private AudioDevices() {
    }

    public static AudioDeviceInfo[] getDevices(AudioManager audioManager) {
        return audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
    }

    public static Object getNotificationService(Context context) {
        return context.getSystemService(android.app.NotificationManager.class);
    }

    /** Nothing has to be loaded before the builder on API 23+. */
    public static void prepare() {
    }

    public static AudioRecord.Builder newRecordBuilder() {
        return new AudioRecord.Builder();
    }

    public static AudioRecord.Builder setBufferSize(AudioRecord.Builder builder, int bufferSizeInBytes) {
        return builder.setBufferSizeInBytes(bufferSizeInBytes);
    }

    public static AudioRecord.Builder setAudioSource(AudioRecord.Builder builder, int source) {
        return builder.setAudioSource(source);
    }
}
