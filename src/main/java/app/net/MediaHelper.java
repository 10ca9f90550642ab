/*
 * Combines unrelated roles behind four untyped fields, and the constructor decides which role an
 * instance plays. Built with 0, as getInstance does, it holds an OkHttp builder in outputBuffer, a
 * lazily built client in inputBuffer, a HashMap and a main-thread CallbackHandler; buildRequest
 * turns a URL and HttpParam list into a request for that client. Built with 3, it decodes bitmap
 * subtitles: decodeCaptions reads segments from inputBuffer into the PgsCueBuilder in state and
 * hands the cues to a consumer. configureTracks and onCancel cast the same fields to yet other
 * types, so calling a method on an instance built for another role throws ClassCastException.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.os.CancellationSignal;
import androidx.core.util.Consumer;
import androidx.core.util.Pools;
import androidx.constraintlayout.solver.SolverVariable;

import app.container.TrackIdGenerator;
import app.cue.Cue;
import app.extractor.ExtractorOutput;
import app.extractor.TrackOutput;
import app.format.Format;
import app.format.FormatBuilder;
import app.format.MimeTypes;
import app.log.AppLog;
import app.media.util.ParsableByteArray;
import app.media.util.SubtitleUtil;
import app.pgs.PgsCueBuilder;

import app.subtitle.CuesWithTiming;
import app.subtitle.OutputOptions;
import app.subtitle.Subtitle;
import app.subtitle.SubtitleParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.bumptech.glide.load.Key;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class MediaHelper implements CancellationSignal.OnCancelListener, SubtitleParser {

    /**
     * Created once by getInstance; volatile so the double-checked lock below never hands out a
     * reference before construction has finished.
     */
    public static volatile MediaHelper instance;
    /**
     * What these four fields hold depends on the constructor; each method casts them to the types
     * its role needs.
     */
    public Object outputBuffer;
    public Object state;
    public Object scratch;
    public Object inputBuffer;

    public MediaHelper(int length) throws KeyManagementException, NoSuchAlgorithmException {
        switch (length) {
            // Role 1 gets three pools of capacity 256 and a 32-slot SolverVariable array.
            case 1:
                inputBuffer = new Pools.SimplePool(256);
                outputBuffer = new Pools.SimplePool(256);
                state = new Pools.SimplePool(256);
                scratch = new SolverVariable[32];
                break;
            // Role 3 gets an input and an output byte buffer, used by decodeCaptions for raw and
            // inflated data, and the cue builder.
            case 3:
                inputBuffer = new ParsableByteArray();
                outputBuffer = new ParsableByteArray();
                state = new PgsCueBuilder();
                break;
            // Every other length, 0 included, builds the HTTP role.
            default:
                OkHttpClient.Builder client = new OkHttpClient.Builder();
                this.outputBuffer = client;
                client.dns(Defaults.systemDns);

                // Connect, read and write timeouts are all 30 seconds.
                TimeUnit m = TimeUnit.MILLISECONDS;
                client.connectTimeout(30000, m);
                client.readTimeout(30000, m);
                client.writeTimeout(30000, m);

                // If the trust manager lookup throws, the catch below only prints it, and the
                // builder keeps OkHttp's default TLS setup.
                try {
                    Object trustManager = defaultTrustManager();

                    TlsSocketFactory socketFactory = new TlsSocketFactory();
                    try {
                        // The context is initialised with the default trust manager only; null key
                        // managers and a null random source leave those to the provider's
                        // defaults.
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, new X509TrustManager[]{(X509TrustManager) trustManager}, null);
                        socketFactory.delegate = sslContext.getSocketFactory();
                    } catch (GeneralSecurityException e) {
                        // An AssertionError is an Error, not an Exception, so it passes the catch
                        // below and leaves the constructor; getInstance then rethrows it
                        // unchanged.
                        throw new AssertionError();
                    }

                    // The two-argument form gives OkHttp the same trust manager the socket factory
                    // was built with.
                    client
                            .sslSocketFactory(socketFactory, (X509TrustManager) trustManager);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                state = new HashMap();
                // The handler is bound to the main looper, so messages sent to it are handled on
                // the UI thread whatever thread constructed this object.
                scratch = new CallbackHandler(Looper.getMainLooper());
                break;
        }
    }

    /**
     * Stores four Glide keys in the input, output, state and scratch slots, in argument order.
     */
    public MediaHelper(Key key, Key otherKey, Key entry, Key otherEntry) {
        this.inputBuffer = key;
        this.outputBuffer = otherKey;
        state = entry;
        this.scratch = otherEntry;
    }

    public MediaHelper() {
    }

    /**
     * Params with a null or empty name or value are skipped. The URL-encoded value is computed
     * only for the length check, and the header receives the raw value.
     */
    public static Request buildRequest(String url, LinkedList outputParameters, int method) {
        Request.Builder builder = new Request.Builder();
        if (null != outputParameters && outputParameters.size() > 0) {
            Iterator it = outputParameters.iterator();
            while (it.hasNext()) {
                HttpParam httpParam = (HttpParam) it.next();
                if (httpParam.name == null || httpParam.value == null || httpParam.name.length() <= 0 || httpParam.value.length() <= 0) {
                    continue;
                }
                String encoded;
                try {
                    encoded = URLEncoder.encode(httpParam.value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    encoded = "";
                }
                // addHeader appends, so repeated names all survive, while header replaces any
                // earlier header of the same name.
                if (encoded.length() > 0)
                    if (httpParam.encoded) {
                        // Encoded parameters pass the Headers name and value checks before the
                        // add.
                        builder.addHeader(httpParam.name, httpParam.value);
                    } else
                        builder.header(httpParam.name, httpParam.value);
            }
        }

        // A null value for the Object.class key removes that tag from the builder.
        builder.tag(Object.class, null);
        // OkHttp's url(String) throws IllegalArgumentException for a string that is not an http or
        // https URL.
        builder.url(url);
        return builder.build();
    }

    /**
     * The unsynchronised read skips the lock once the instance exists, and the second check inside
     * the lock stops two racing threads from each constructing one. The constructor declares
     * checked exceptions; sneakyThrow rethrows whatever it throws without wrapping.
     */
    public static MediaHelper getInstance() {
        try {
            if (instance == null) {
                synchronized (MediaHelper.class) {
                    if (instance == null) {
                        instance = new MediaHelper(0);
                    }
                }
            }
            return instance;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void reset() {
    }

    /**
     * Fills state, a TrackOutput array, one slot per caption format. Slot i gets a fresh id from
     * manifest, a track of type 3 from dummyOutput, and a Format copied from the i-th Format in
     * inputBuffer. inputBuffer must therefore hold at least as many Formats as state has slots,
     * and outputBuffer must be the container MIME string.
     */
    public final void configureTracks(ExtractorOutput dummyOutput, final TrackIdGenerator manifest) {
        int n = ((TrackOutput[]) state).length;
        for (int i = 0; i < n; i++) {
            manifest.generateNewId();
            manifest.checkInitialized();
            TrackOutput trackOutput = dummyOutput.track(manifest.trackId, 3);
            Format template = (Format) ((List) inputBuffer).get(i);
            String mimeType = template.sampleMimeType;
            boolean valid =
                    "application/cea-608".equals(mimeType) || "application/cea-708".equals(mimeType);
            // The condition passed to checkArgument is true only for the two closed-caption sample
            // types, and the message names the type that was given.
            AppLog.checkArgument(valid, "Invalid closed caption MIME type provided: " + mimeType);

            String listenerId = template.id;
            // A template without its own id takes manifest.formatId, read after checkInitialized.
            if (null == listenerId) {
                manifest.checkInitialized();
                listenerId = manifest.formatId;
            }
            FormatBuilder formatBuilder = new FormatBuilder();
            formatBuilder.id = listenerId;
            // Both MIME types go through normalizeMimeType. Only the fields listed here are
            // copied; the rest stay at FormatBuilder's defaults.
            formatBuilder.containerMimeType = MimeTypes.normalizeMimeType((String) outputBuffer);
            formatBuilder.sampleMimeType = MimeTypes.normalizeMimeType(mimeType);
            formatBuilder.selectionFlags = template.selectionFlags;
            formatBuilder.language = template.language;
            formatBuilder.accessibilityChannel = template.accessibilityChannel;
            formatBuilder.initializationData = template.initializationData;
            trackOutput.format(new Format(formatBuilder));
            ((TrackOutput[]) state)[i] = trackOutput;
        }
    }

    /**
     * Requires the instance built with 3. Bytes data[position, position + length) are loaded into
     * inputBuffer, inflated if needed, then read as segments, each with a 1-byte type and a 2-byte
     * size. Each complete bitmap becomes one Cue, and all cues of the sample go to consumer in a
     * single CuesWithTiming.
     */
    @Override
    public final void decodeCaptions(byte[] data, int position, int length, OutputOptions parameter, Consumer consumer) {
        ((ParsableByteArray) inputBuffer).setData(position + length, data);
        ((ParsableByteArray) inputBuffer).setPosition(position);
        // The Inflater is created on first use and reused for later samples.
        if (null == this.scratch)
            this.scratch = new Inflater();

        // When maybeInflate returns true, inputBuffer is pointed at the inflated bytes in
        // outputBuffer, up to that buffer's limit.
        if (SubtitleUtil.maybeInflate((ParsableByteArray) inputBuffer, (ParsableByteArray) outputBuffer, (Inflater) scratch))
            ((ParsableByteArray) inputBuffer).setData(((ParsableByteArray) outputBuffer).limit, ((ParsableByteArray) outputBuffer).data);

        // The builder is cleared first, so a partial bitmap or palette from an earlier sample
        // cannot merge with this one.
        PgsCueBuilder parser = (PgsCueBuilder) state;
        parser.planeWidth = 0;
        parser.planeHeight = 0;
        parser.bitmapX = 0;
        parser.bitmapY = 0;
        parser.bitmapWidth = 0;
        parser.bitmapHeight = 0;
        parser.bitmapData.reset(0);
        parser.colorsSet = false;

        ArrayList cues = new ArrayList();
        // Three bytes are the size of a segment header (type plus size); with fewer left, the loop
        // ends.
        while (((ParsableByteArray) inputBuffer).bytesLeft() >= 3) {
            ParsableByteArray sccData = (ParsableByteArray) inputBuffer;
            Cue cue = null;
            PgsCueBuilder state1 = (PgsCueBuilder) state;

            int capacity = sccData.limit;

            int sccType = sccData.readUnsignedByte();
            int payloadSize = sccData.readUnsignedShort();
            // Example: a segment starting at 10 with payloadSize 100 leaves position at 13 after
            // its header, so the next one starts at 113.
            int nextDataPosition = sccData.position + payloadSize;
            if (nextDataPosition > capacity) {
                // Data appears to be truncated, so we discard the remaining data.
                sccData.setPosition(capacity);
            } else {
                // Type 0x80 closes a display set. A cue is built only when plane and bitmap sizes
                // are non-zero, bitmapData was filled exactly to its limit and a palette arrived;
                // the builder is cleared either way.
                if (0x80 == sccType) {
                    if (state1.planeWidth != 0
                            && state1.planeHeight != 0
                            && state1.bitmapWidth != 0
                            && state1.bitmapHeight != 0
                            && state1.bitmapData.limit != 0
                            && state1.bitmapData.position == state1.bitmapData.limit
                            && state1.colorsSet) {
                        ParsableByteArray bitmapData = state1.bitmapData;
                        bitmapData.setPosition(0);
                        int[] colors =
                                new int[state1.bitmapWidth * state1.bitmapHeight];
                        int colorsIndex = 0;
                        // Run-length decoding: a non-zero byte is one pixel of that palette index.
                        // A zero byte is followed by a flag byte. A zero flag is skipped;
                        // otherwise its low 6 bits give the count, bit 0x40 widens the count to 14
                        // bits with the next byte, and bit 0x80 takes the colour index from a
                        // further byte instead of using index 0.
                        while (colorsIndex < colors.length) {
                            int color;
                            int count;
                            int prefixByte = bitmapData.readUnsignedByte();
                            if (0 != prefixByte) {
                                count = 1;
                                color = state1.colors[prefixByte];
                            } else {
                                int switchBits = bitmapData.readUnsignedByte();
                                if (0 == switchBits) {
                                    continue;
                                }
                                count = 0x3F & switchBits;
                                if (0 != (switchBits & 0x40)) {
                                    // Example: flag 0x45 followed by 0x10 gives count (5 << 8) |
                                    // 0x10 = 1296 pixels, all colors[0] because bit 0x80 is clear.
                                    count = ((bitmapData.readUnsignedByte()) | count << 8);
                                }
                                color = 0 != (switchBits & 0x80) ? state1.colors[bitmapData.readUnsignedByte()] : state1.colors[0];
                            }
                            // A run longer than the pixels left makes Arrays.fill throw
                            // ArrayIndexOutOfBoundsException.
                            Arrays.fill(colors, colorsIndex, colorsIndex + count, color);
                            colorsIndex += count;
                        }
                        Bitmap bitmap =
                                Bitmap.createBitmap(colors, state1.bitmapWidth, state1.bitmapHeight, Bitmap.Config.ARGB_8888);
                        // Position and size are fractions of the plane. For example, bitmapX 480
                        // on a 1920-wide plane gives 0.25.
                        cue =
                                new Cue(
                                        null,
                                        null,
                                        null,
                                        bitmap,
                                        state1.bitmapY / (float) state1.planeHeight,
                                        0,
                                        0,
                                        state1.bitmapX / (float) state1.planeWidth,
                                        0,
                                        Integer.MIN_VALUE,
                                        -Float.MAX_VALUE,
                                        (float) state1.bitmapWidth / state1.planeWidth,
                                        (float) state1.bitmapHeight / state1.planeHeight,
                                        false,
                                        Color.BLACK,
                                        Integer.MIN_VALUE,
                                        0.0F);
                    }
                    // Cleared after every 0x80 segment, so the next display set starts with no
                    // sizes, position, bitmap bytes or palette.
                    state1.planeWidth = 0;
                    state1.planeHeight = 0;
                    state1.bitmapX = 0;
                    state1.bitmapY = 0;
                    state1.bitmapWidth = 0;
                    state1.bitmapHeight = 0;
                    state1.bitmapData.reset(0);
                    state1.colorsSet = false;
                } else
                    switch (sccType) {
                        // After 3 skipped bytes comes a flag byte. When its bit 0x80 is set, the
                        // segment also carries a 24-bit total length, the width and the height,
                        // and bitmapData is reset to a new size.
                        case 0x15:
                            if (payloadSize < 4) {
                                break;
                            }
                            sccData.skipBytes(3);
                            boolean endOfImageBitmap = 0 != (sccData.readUnsignedByte() & 0x80);
                            payloadSize -= 4;
                            if (endOfImageBitmap) {
                                int totalLength;
                                if (payloadSize < 7
                                        || (totalLength = sccData.readUnsignedInt24()) < 4) {
                                    break;
                                }
                                state1.bitmapWidth = sccData.readUnsignedShort();
                                state1.bitmapHeight = sccData.readUnsignedShort();
                                // The total length includes the 4 bytes of width and height, so
                                // 1004 reserves 1000 bytes of pixel data; lengths below 4 end the
                                // segment.
                                state1.bitmapData.reset(totalLength - 4);
                                payloadSize -= 7;
                            }
                            // Bytes are appended at bitmapData's position and capped by the space
                            // left, so segments with the flag clear extend the same bitmap and any
                            // excess is dropped.
                            int dataPos = state1.bitmapData.position;
                            int bitmapDataCapacity = state1.bitmapData.limit;
                            if (dataPos < bitmapDataCapacity
                                    && payloadSize > 0) {
                                int bytesToRead = Math.min(payloadSize, bitmapDataCapacity - dataPos);
                                sccData.readBytes(dataPos, state1.bitmapData.data, bytesToRead);
                                state1.bitmapData.setPosition(dataPos + bytesToRead);
                            }
                            break;
                        // Needs at least 19 bytes: plane width and height, 11 skipped bytes, then
                        // the bitmap's x and y on that plane.
                        case 0x16:
                            if (payloadSize < 19) {
                                break;
                            }
                            state1.planeWidth = sccData.readUnsignedShort();
                            state1.planeHeight = sccData.readUnsignedShort();
                            sccData.skipBytes(11);
                            state1.bitmapX = sccData.readUnsignedShort();
                            state1.bitmapY = sccData.readUnsignedShort();
                            break;
                        case 0x14:
                            // A palette is 2 leading bytes plus 5 bytes per entry, so its size mod
                            // 5 must be 2; a 12-byte payload gives 12 / 5 = 2 entries. Indices not
                            // listed stay 0 after the fill.
                            if (payloadSize % 5 != 2) {
                                break;
                            }
                            sccData.skipBytes(2);
                            Arrays.fill(state1.colors, 0);
                            int colorEntryCount = payloadSize / 5;

                            // Each palette entry is converted from YCbCr with alpha to ARGB.
                            for (int i = 0; i < colorEntryCount; i++) {
                                int index = sccData.readUnsignedByte();
                                int y = sccData.readUnsignedByte();
                                double yDoubled = y;
                                int u = sccData.readUnsignedByte();
                                double uDoubled = u;
                                int v = sccData.readUnsignedByte();
                                double vDoubled = v;
                                int a = sccData.readUnsignedByte();

                                // Example: y 200, u 128 and v 128 with alpha 255 give r = g = b =
                                // 200 and the colour 0xFFC8C8C8. Values outside 0 to 255 are
                                // clamped before packing.
                                int r =
                                        (int)
                                                (yDoubled
                                                        + (1.402d * (uDoubled - 128)));
                                int g =
                                        (int)
                                                (yDoubled
                                                        - (0.34414d * (vDoubled - 128))
                                                        - ((0.71414d) * (uDoubled - 128)));
                                int b =
                                        (int) (yDoubled + (1.772d * (vDoubled - 128)));

                                state1.colors[index] =
                                        (a << 24)
                                                | (SubtitleUtil.constrainValue(r, 0, 255) << 16)
                                                | (SubtitleUtil.constrainValue(g, 0, 255) << 8)
                                                | SubtitleUtil.constrainValue(b, 0, 255);
                            }
                            state1.colorsSet = true;
                            break;
                        default:
                            break;
                    }
                // Every segment that fits, including one whose payload was too short and broke out
                // early, ends by jumping to nextDataPosition, so unread or unknown payload bytes
                // are skipped.
                sccData.setPosition(nextDataPosition);
            }
            if (null != cue) {
                cues.add(cue);
            }
        }
        // Both timing fields are -Long.MAX_VALUE, shared by every cue of the sample.
        consumer.accept(new CuesWithTiming(cues, -Long.MAX_VALUE, -Long.MAX_VALUE));
    }

    /**
     * Builds the client from the builder in outputBuffer on the first call and caches it in
     * inputBuffer. Builder changes made after that never reach the cached client.
     */
    public final OkHttpClient getClient() {
        if (this.inputBuffer == null)
            this.inputBuffer = ((OkHttpClient.Builder) this.outputBuffer).build();
        return (OkHttpClient) this.inputBuffer;
    }

    @Override
    public final Subtitle parseToLegacySubtitle(int offset, byte[] data, int length) {
        // The arguments are passed on in the order data, offset, length.
        return android.support.v4.media.StringHelpers.parseSubtitle(this, data, offset, length);
    }

    @Override
    public final int getCueReplacementBehavior() {
        return 2;
    }

    /**
     * inputBuffer must be a View, outputBuffer a ViewGroup and state a Runnable. The view's
     * animation is cleared and its transition in the group is ended before the Runnable runs.
     */
    @Override
    public final void onCancel() {
        ((View) inputBuffer).clearAnimation();
        ((ViewGroup) outputBuffer).endViewTransition((View) inputBuffer);
        ((Runnable) state).run();
    }

    /**
     * Initialising with a null KeyStore makes the factory use the platform's default trusted
     * certificates. The first X509TrustManager found is returned; if none is found, it throws.
     */
    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager available");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
