package org.ixrotor.kit.media.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ffmpeg command line for the older editor core and the length of its output, which the
 * progress is measured against. Built by Builder.CropBuilder (stream-copy cut) or
 * Builder.GifBuilder (GIF at 10 frames a second).
 */
public final class ExecuteCommand {

    public final String[] args;
    public final long durationUs;

    public ExecuteCommand(String[] args, long durationUs) {
        this.args = args;
        this.durationUs = durationUs;
    }

    public String[] getArgs() {
        return args;
    }

    public long getDuration() {
        return durationUs;
    }

    public abstract static class Builder<T extends Builder<T>> {
        public String input, output;
        public float start, duration;

        public T setInput(String input) {
            this.input = input;
            return (T) this;
        }

        public T setStart(float seconds) {
            this.start = seconds;
            return (T) this;
        }

        public T setDuration(float seconds) {
            this.duration = seconds;
            return (T) this;
        }

        public T setOutput(String output) {
            this.output = output;
            return (T) this;
        }

        /** The options between "-i input -ss start -t duration" and the output path. */
        public abstract List<String> outputOptions();

        public ExecuteCommand build() {
            List<String> args = new ArrayList<>();
            args.add("ffmpeg");
            args.add("-y");
            args.add("-i");
            args.add(input);
            args.add("-ss");
            args.add(String.valueOf(start));
            args.add("-t");
            args.add(String.valueOf(duration));
            args.addAll(outputOptions());
            args.add(output);
            return new ExecuteCommand(args.toArray(new String[0]), (long) (duration * 1000000L));
        }

        public static final class CropBuilder extends Builder<CropBuilder> {
            @Override
            public List<String> outputOptions() {
                return Arrays.asList("-accurate_seek", "-c", "copy");
            }
        }

        public static final class GifBuilder extends Builder<GifBuilder> {
            @Override
            public List<String> outputOptions() {
                return Arrays.asList("-r", "10");
            }
        }
    }
}
