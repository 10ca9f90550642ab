/*
 * One class implements many single-method callback interfaces. Each instance holds a target object
 * and an action code, and each method casts target to the type it needs. invoke and accept switch
 * on action to choose a PlayerListener callback or a consumer step, while the other methods ignore
 * action and expect one fixed target type. Creators must pair target and action correctly, because
 * a mismatch only fails at call time with ClassCastException. CommitContentConnection calls
 * commitContent, and there target is the View that receives the content.
 */
package app.zentatra;

import accessibility.CommandArguments;
import accessibility.ViewCommand;

import android.content.ClipData;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.d1_2;

import callback.ResultConsumer;

import codec.CodecInfo;
import codec.CodecUtil;
import codec.ScoreProvider;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.common.collect.ImmutableList;

import common.DecodeResult;
import common.Metadata;
import common.PlayerListener;
import common.TrackFormat;
import common.TrackGroup;
import common.TracksInfo;
import common.VideoSize;

import db.DatabaseConnection;

import errors.ErrorListener;

import extractor.StreamMetadata;
import extractor.TimestampConverter;

import functions.Mapper;

import holder.ContentHolder;

import java.util.List;

import playback.PlayerComponent;

import selection.SelectionParameters;
import selection.TrackCandidate;
import selection.TrackInfoFactory;

import subtitle.CueEncoder;
import subtitle.DefaultTimeIndex;
import subtitle.EncodedSample;
import subtitle.TimedCues;

import timeline.PeriodPositionInfo;

import util.ItemConsumer;
import util.ListenerEvent;
import util.NumberUtil;
import app.media.util.ValueChangeListener;

/**
 * 按 action 区分执行不同回调的统一实现
 */
public final class MultiActionListener implements ListenerEvent, ValueChangeListener,
        ItemConsumer, ScoreProvider, TrackInfoFactory, TimestampConverter, ResultConsumer, Mapper, ViewCommand,
        CanvasCompat.CanvasOperation {

    /**
     * Read only by invoke and accept; every other method depends on target alone.
     */
    public final int action;
    public final Object target;

    public MultiActionListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }


    @Override
    public ImmutableList create(int rendererIndex, TrackGroup trackGroup, int[] supportedFormats) {
        SelectionParameters parameters = (SelectionParameters) this.target;
        ImmutableList.Builder<TrackCandidate> listBuilder = ImmutableList.builder();
        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
            listBuilder.add(new TrackCandidate(rendererIndex, trackGroup, trackIndex, parameters, supportedFormats[trackIndex]));
        }
        return listBuilder.build();
    }

    @Override
    public void invoke(Object listener) {
        // Actions 1 to 6 each forward target to one PlayerListener method. Any other value, 0
        // included, treats target as TracksInfo.
        switch (action) {
            case 1: {
                VideoSize videoSize = (VideoSize) this.target;
                PlayerListener playerListener = (PlayerListener) listener;
                playerListener.onVideoSizeChanged(videoSize);
                break;
            }
            case 2: {
                List cues = (List) this.target;
                PlayerListener playerListener = (PlayerListener) listener;
                playerListener.onCues(cues);
                break;
            }
            case 3: {
                PlayerComponent playbackParameters = (PlayerComponent) this.target;
                PlayerListener playerListener = (PlayerListener) listener;
                // The metadata is read from the component's player when the event is dispatched,
                // not when this listener was built.
                playerListener.onMediaMetadataChanged(playbackParameters.player.mediaMetadata);
                break;
            }
            case 4: {
                DecodeResult playerError = (DecodeResult) this.target;
                PlayerListener playerListener = (PlayerListener) listener;
                playerListener.onDecodeResult(playerError);
                break;
            }
            case 5: {
                PeriodPositionInfo periodPositionInfo = (PeriodPositionInfo) this.target;
                PlayerListener playerListener = (PlayerListener) listener;
                playerListener.onPeriodPositionInfo(periodPositionInfo);
                break;
            }
            case 6: {
                Metadata metadata = (Metadata) this.target;
                PlayerListener playerListener = (PlayerListener) listener;
                playerListener.onMetadata(metadata);
                break;
            }
            default: {
                TracksInfo tracksInfo = (TracksInfo) this.target;
                PlayerListener playerListener = (PlayerListener) listener;
                playerListener.onTracksInfoChanged(tracksInfo);
                break;
            }
        }
    }

    @Override
    public int getScore(Object obj) {
        TrackFormat format = (TrackFormat) this.target;
        CodecInfo codec = (CodecInfo) obj;
        String mediaMimeType = codec.mimeType;
        boolean mimeTypeMatches = mediaMimeType.equals(format.mimeType)
                || codec.mimeType.equals(CodecUtil.getAlternativeMimeType(format));
        if (mimeTypeMatches && codec.isProfileAndLevelSupported(format, false) && codec.isBitDepthSupported(format)) {
            return 1;
        }
        return 0;
    }

    @Override
    public long toTargetTime(long timeUs) {
        StreamMetadata metadata = (StreamMetadata) this.target;
        // Converts microseconds to a sample index by multiplying before dividing. For example,
        // 44100 Hz at 1,500,000 us gives 66150, which is then clamped to the range 0 to
        // totalSamples - 1.
        return NumberUtil.clamp((metadata.sampleRate * timeUs) / 1000000, 0L, metadata.totalSamples - 1);
    }

    @Override
    public void accept(Object t) {
        // Action 10 passes the target error to an ErrorListener. Action 16 encodes a cue batch
        // into a DefaultTimeIndex. Every other action appends the batch to an
        // ImmutableList.Builder held in target.
        switch (action) {
            case 10: {
                Throwable error = (Throwable) this.target;
                ErrorListener listener = (ErrorListener) t;
                // Although target is typed as Throwable, the cast requires it to be an Exception.
                listener.onError((Exception) error);
                break;
            }
            case 16: {
                DefaultTimeIndex source = (DefaultTimeIndex) this.target;
                TimedCues it = (TimedCues) t;
                long startTime = it.startTimeUs;
                boolean shouldOutput = false;

                byte[] encoded = CueEncoder.encode(it.cues, it.durationUs);
                EncodedSample sample = new EncodedSample(startTime, encoded);
                // The sample is stored before the output decision, so source.samples ends up
                // holding every batch, output or not.
                source.samples.add(sample);
                // The batch is output only when no seek time is set or it ends at or after the
                // seek time. Batches that end earlier are kept but not output.
                long seekTime = source.seekTimeUs;
                // -9223372036854775807L 表示未设置时间
                if (seekTime == -9223372036854775807L || it.startTimeUs + it.durationUs >= seekTime) {
                    shouldOutput = true;
                }
                if (shouldOutput) {
                    source.output(sample);
                }
                break;
            }
            default: {
                TimedCues cue = (TimedCues) t;
                ((ImmutableList.Builder) this.target).add(cue);
                break;
            }
        }
    }

    @Override
    public Object apply(Object t) {
        String sql = (String) this.target;
        ((DatabaseConnection) t).execSQL(sql);
        return null;
    }

    @Override
    public void onValueChanged(Object oldValue, Object newValue) {
        android.support.v4.media.StringHelpers.valueOf(this.target);
        throw null;
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        return BottomSheetDragHandleView.c((BottomSheetDragHandleView) this.target, view);
    }

    @Override
    public void run(Canvas canvas) {
        MaskableFrameLayout.a((MaskableFrameLayout) this.target, canvas);
    }

    /**
     * Delivers input-method content to the target View. On API 25 and above, when flag bit 1 (read
     * URI permission) is set, it first requests permission and returns false if that throws. It
     * then places the platform info into the extras.
     */
    public boolean commitContent(ContentHolder inputContentInfo, int flags, Bundle opts) {
        View view = (View) this.target;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (flags & 1) != 0) {
            try {
                ((InputContentInfoCompat) inputContentInfo.impl).requestPermission();
            } catch (Exception e) {
                return false;
            }
            InputContentInfo info = (InputContentInfo) ((InputContentInfoCompat) inputContentInfo.impl).getInputContentInfo();
            if (opts == null) {
                // Copies the caller's bundle rather than adding the key to it directly.
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }
        androidx.core.view.f_2 payloadBuilder;
        // The clip carries the content URI under the content's own description; the link URI and
        // extras are attached to the payload afterwards.
        ClipData clip = new ClipData(((InputContentInfoCompat) inputContentInfo.impl).getDescription(),
                new ClipData.Item(((InputContentInfoCompat) inputContentInfo.impl).getContentUri()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            payloadBuilder = new androidx.core.view.e_2(clip, 2);
        } else {
            payloadBuilder = new androidx.core.view.g_2(clip, 2);
        }
        payloadBuilder.b(((InputContentInfoCompat) inputContentInfo.impl).getLinkUri());
        payloadBuilder.setExtras(opts);
        // Reports success only when this call returns null.
        return d1_2.o(view, payloadBuilder.a()) == null;
    }
}
