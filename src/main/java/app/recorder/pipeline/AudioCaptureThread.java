/*
 * Runs the capture side of the audio track. It opens an AudioRecord and pushes mono 16-bit PCM
 * into the AudioTrackWorker's codec through feedEncoder. Successful setup ends with setCommand(2),
 * which releases the worker's drain thread from its command-1 wait. A failed setup reports -3 and
 * sets command 3 instead, so the drain loop breaks. After setup the loop follows currentState():
 * in state 12 it waits on the worker's lock, in state 10 it reads and feeds, and once started is
 * false it releases the recorder.
 */
package app.recorder.pipeline;

import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import audio.AudioDevices;
import app.log.AppLog;

import java.nio.ByteBuffer;

// ═══════════════════════════════════════════════════════════════════════════════
// AudioCaptureThread
// ═══════════════════════════════════════════════════════════════════════════════

public final class AudioCaptureThread extends Thread {

  // ─────────────────────────────────────────────────────────────────────
  // PUBLIC API
  // ─────────────────────────────────────────────────────────────────────
  public AudioCaptureThread(AudioTrackWorker encoder) {
    this.encoder = encoder;
  }

  public final AudioTrackWorker encoder;

  // ─────────────────────────────────────────────────────────────────────
  @Override
  public final void run() {
    // Urgent-audio priority helps the read loop keep pace with the recorder's internal buffer.
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

    AudioRecord record = null;
    try {
      // ── 1. Build AudioRecord ─────────────────────────────────────
      final int SAMPLE_RATE = 44100;
      final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
      final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
      final int DESIRED_SIZE = 1024 * 25; // 25 KiB

      final int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_MASK, ENCODING);
      // When the platform minimum exceeds 25 KiB, it is rounded up to whole KiB and doubled: a
      // minimum of 30000 bytes gives (29 + 1) * 2048 = 61440.
      final int bufferSize = DESIRED_SIZE < minSize ? (minSize / 1024 + 1) * 2048 : DESIRED_SIZE;

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        // Before Android 10, try each source in order until one initializes
        int[] sources = encoder.preferMic ? AudioTrackWorker.ALTERNATE_SOURCES : AudioTrackWorker.DEFAULT_SOURCES;
        // The first source whose record reaches STATE_INITIALIZED wins. A source that fails is
        // released, a source that throws is dropped, and the next one is tried, so record stays
        // null if none works.
        for (int src : sources) {
          try {
            record = new AudioRecord(src, SAMPLE_RATE, CHANNEL_MASK, ENCODING, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
              record.release();
              record = null; continue;
            }
            break;
          } catch (Exception e) {
            record = null;
          }
        }
      } else {
        // Android 10+: build through AudioRecord.Builder
        AudioDevices.prepare();
        AudioRecord.Builder builder = AudioDevices.newRecordBuilder();
        AudioDevices.setBufferSize(builder.setAudioFormat(new AudioFormat.Builder()
            .setSampleRate(SAMPLE_RATE)
            .setChannelMask(CHANNEL_MASK)
            .setEncoding(ENCODING)
            .build()), bufferSize);

        AudioPlaybackCaptureConfiguration config = AudioBuilderHelper.addMatchingUsageGame(
          AudioBuilderHelper.addMatchingUsageUnknown(
            com.google.android.material.textfield.Api29Helper.newPlaybackCaptureBuilder(encoder.projection)))
          .build();

        // Mode 2 records audio that other apps play through the projection, matched by unknown and
        // game usages. Any other mode records from MIC or DEFAULT, depending on preferMic.
        if (2 == encoder.captureMode) {
          AudioBuilderHelper.setPlaybackCaptureConfig(builder, config);
        } else {
          AudioDevices.setAudioSource(builder, encoder.preferMic ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.DEFAULT);
        }
        record = builder.build();
      }

      // Null here means no source in the pre-Android 10 list initialized.
      if (record == null) {
        encoder.reportResult(-3);
        encoder.setCommand(3); // stops the encoder loop
        return;
      }
      // Command 2 differs from the initial command 1, so setCommand notifies the lock and wakes
      // the drain thread waiting in TrackWorker.run.
      encoder.setCommand(2);

    } catch (Exception e) {
      AppLog.logException(e);
      encoder.reportResult(-3);
      encoder.setCommand(3);
      return;
    }

    // ── 2. Wait-for-signal → read → feed loop ────────────────────
    try {
      try {
        while (encoder.started) {

          // ── STAGE 1: Paused ───────────────────────────────────
          //    Note the time and wait until onResume() wakes the lock.
          if (12 == encoder.currentState()) {
            synchronized (encoder.lock) {
              // onResume subtracts this start time from the clock to grow clockOffsetUs, so the
              // paused span drops out of the timestamps.
              encoder.pauseStartUs = System.nanoTime() / 1000;
              try {
                // The state is checked again under the lock, so a resume between the check above
                // and the wait is not lost.
                while (12 == encoder.currentState()) encoder.lock.wait(); // notified by onResume()
              } catch (InterruptedException e) {
                AppLog.logException(e);
                encoder.reportResult(-3);
                // Leaving the outer loop still runs the finally below, which releases the
                // recorder.
                break;
              }
            }
            continue; // re-check state
          }

          // ── STAGE 2: Record → encode loop ─────────────────────
          if (10 == encoder.currentState()) {
            // One 1024-byte direct buffer is reused for every read until the state leaves 10; a
            // new one is allocated on each return to state 10.
            final ByteBuffer buf = ByteBuffer.allocateDirect(1024);

            // Recording starts on entering state 10 and stops in the finally on leaving it, so a
            // pause or stop halts hardware capture between reads.
            record.startRecording();
            try {
              while (10 == encoder.currentState()) {
                buf.clear();
                int readBytes = record.read(buf, 1024);
                if (readBytes > 0) {
                  // Setting the position to the byte count and then flipping makes exactly bytes 0
                  // to readBytes readable, and that range is what feedEncoder copies into the
                  // codec input.
                  buf.position(readBytes);
                  buf.flip();
                  encoder.feedEncoder(readBytes, encoder.nextPresentationTimeUs(), buf);
                }
              }
            } finally {
              record.stop();
            }
          }
        }
      } finally {
        // Runs however the loop ends, including when a read or feed throws.
        record.release();
      }
    } catch (Exception e) {
      AppLog.logException(e);
      encoder.reportResult(-3);
      encoder.setCommand(3);
    }
  }
}
