/*
 * Collects static helpers for several separate jobs, plus two abstract hooks that subclasses fill
 * in. The GL path runs from createProgram through compileShader, and each GL call is followed by
 * checkGlError, which throws on a pending GL error. The caption path runs from parseSeiNalUnits,
 * which walks SEI messages and hands matching ones to feedCaptionSample, which writes them to
 * every TrackOutput. getConfigValue shares one cache map held by ApkUpdateTarget; the ad id and
 * agreement URL getters read through it. subscribe wraps subscribeActual and routes failures
 * through rethrowIfFatal, and decode(FrameInput) checks the buffer before calling the abstract
 * decode.
 */
package com.bumptech.glide;

import android.app.Activity;
import android.app.Dialog;
import android.opengl.GLES20;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.appcompat.widget.ItemDataHelper;

import adapter.ItemAdapter;
import app.client.ActivityStack;
import app.update.ApkUpdateTarget;
import app.base.App2;
import dialog.DialogClickListener;
import input.FrameInput;
import ui.MultiModeHandler;
import listener.ItemClickListener;
import listener.ItemSelectListener;
import app.log.AppLog;
import media.BitReader;
import app.media.util.ParsableByteArray;
import app.recorder.pipeline.MediaUtils;
import popup.PopItem;
import scheduler.Observer;
import track.TrackOutput;
import app.display.DensityUtil;

import com.google.common.math.IntMath;
import com.google.gson.Gson;
import com.umeng.cconfig.UMRemoteConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.framework.base.ui.viewholders.IosStylePopWindowViewHolder;

public abstract class AppUtils {
    public static volatile String fileProviderAuthority = null;

    /**
     * Rethrows {@code t} if it is a {@link VirtualMachineError}, {@link ThreadDeath} or {@link LinkageError}.
     */
    public static void rethrowIfFatal(Throwable t) {
        // Any other throwable, including ordinary exceptions and other Errors, falls through and
        // the method returns normally, so the caller decides how to handle it.
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }

    /**
     * 将字节数组转化成16进制字符串
     */
    public static String bytesToHex(byte[] digest) {
        // Each byte becomes exactly two hex digits, so the builder is sized to twice the digest
        // length up front.
        StringBuilder builder = new StringBuilder(2 * digest.length);
        for (int i = 0; i < digest.length; i++) {
            // For a byte argument, %02x prints the unsigned value padded to two digits, so -1
            // gives "ff" and 10 gives "0a".
            builder.append(String.format("%02x", digest[i]));
        }
        return builder.toString();
    }


    /**
     * Checks to see if a GLES error has been raised.
     */
    public static void checkGlError(String op) {
        // glGetError reports one error flag per call and clears it, so this checks only the flag
        // it returns and ignores earlier calls that raised nothing.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // For example, error 1280 produces "op: glError 0x500".
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Checks to see if the location we obtained is valid.  GLES returns -1 if a label
     * could not be found, but does not set the GL error.
     * <p>
     * Throws a RuntimeException if the location is invalid.
     */
    public static void checkAttribLocation(int location, String label) {
        // Only negative values are rejected; 0 is a valid location.
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }

    /**
     * 解析SEI NAL单元
     *
     * @param timeUs  正常播放的微妙数
     * @param reader  字节buffer
     * @param outputs TrackOutput数组
     */
    public static void parseSeiNalUnits(long timeUs, ParsableByteArray reader,
                                        TrackOutput[] outputs) {
        // Each message needs at least one type byte and one size byte, so the loop stops once
        // fewer than two bytes remain.
        while (reader.bytesLeft() > 1) {
            int payloadType = 0;
            int b;
            // Type bytes are summed while each equals 0xFF; for example FF FF 05 gives 255 + 255 +
            // 5 = 515. Running out of data marks the field as -1.
            do {
                if (reader.bytesLeft() == 0) {
                    payloadType = -1;
                    break;
                }
                b = reader.readUnsignedByte();
                payloadType += b;
            } while (b == 0xFF);
            int payloadSize = 0;
            do {
                if (reader.bytesLeft() == 0) {
                    payloadSize = -1;
                    break;
                }
                b = reader.readUnsignedByte();
                payloadSize += b;
            } while (b == 0xFF);
            // The end of the message is fixed before any payload bytes are read, so the seek at
            // the bottom lands on the next message however far the payload parsing went.
            int endPosition = reader.position + payloadSize;
            // A size of -1 also yields an endPosition one byte back, but this branch replaces it
            // with the limit.
            if (payloadSize == -1 || payloadSize > reader.bytesLeft()) {
                // This sei_message is malformed. Skip the remaining NAL unit data.
                AppLog.log("Skipping remainder of malformed SEI NAL unit.");
                // Jumping to the limit leaves no bytes, which also ends the outer loop.
                endPosition = reader.limit;
            } else if (payloadType == 4 && payloadSize >= 8) {
                // 此段是SEI消息内容
                int countryCode = reader.readUnsignedByte();
                int providerCode = reader.readUnsignedShort();
                int userIdentifier = 0;
                // Provider 0x31 carries a four-byte user identifier before the type code, and 0x2F
                // has one extra byte after it, so the read order depends on the provider.
                if (providerCode == 0x31) {
                    userIdentifier = reader.readInt();
                }
                int userDataTypeCode = reader.readUnsignedByte();
                if (providerCode == 0x2F) {
                    reader.skipBytes(1);
                }
                boolean messageIsSupportedCeaCaption =
                        countryCode == 0xB5
                                && (providerCode == 0x31 || providerCode == 0x2F)
                                && userDataTypeCode == 0x03;
                if (providerCode == 0x31) {
                    // For provider 0x31 the identifier must also match, or the message is ignored.
                    messageIsSupportedCeaCaption &= userIdentifier == 0x47413934;
                }
                if (messageIsSupportedCeaCaption) {
                    feedCaptionSample(timeUs, reader, outputs);
                }
            }
            reader.setPosition(endPosition);
        }
    }

    /**
     * 输入trakOutput中
     */
    public static void feedCaptionSample(long timeUs, ParsableByteArray reader,
                                         TrackOutput[] outputs) {
        // In the flag byte, bit 0x40 must be set and the low five bits give the item count at
        // three bytes each. For example, 0x43 gives 3 items, or 9 bytes.
        int b = reader.readUnsignedByte();
        if ((b & 0x40) != 0) { // ccProcessFlag: (0100 0000)
            // One byte between the flag byte and the item data is skipped.
            reader.skipBytes(1);
            int sampleLength = (b & 0x1F) * 3;
            int sampleDataStartPosition = reader.position;
            for (TrackOutput output : outputs) {
                // The reader is rewound for each output so that every output receives the same
                // bytes.
                reader.setPosition(sampleDataStartPosition);
                output.sampleData(sampleLength, reader);
                AppLog.checkState(timeUs != -9223372036854775807L);
                // The metadata covers exactly the sampleLength bytes just written, starting at
                // offset 0.
                output.sampleMetadata(
                        timeUs,
                        1,
                        sampleLength,
                        0 /* offset */,
                        null /* cryptoData */);
            }
        }
    }


    /**
     * int与long二选一类型，强转化成long返回
     *
     * @param value Serializable
     * @return long[]
     */
    public static long[] toLongArray(Serializable value) {
        long[] result = null;
        // An int[] is widened element by element into a new array, so {1, -2} becomes {1L, -2L}. A
        // long[] is returned as the same instance, and any other value, including null, returns
        // null.
        if (value instanceof int[]) {
            int[] array = (int[]) value;
            long[] longs = new long[array.length];
            for (int i = 0; i < array.length; i++) {
                longs[i] = array[i];
            }
            result = longs;
        } else if (value instanceof long[]) {
            result = (long[]) value;
        }
        return result;
    }


    /**
     * 文件流复制文件
     *
     * @param sourceFile 源文件
     * @param targetFile 目标文件
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        // Every precondition failure returns false before the target is touched.
        if (sourceFile == null || targetFile == null) {
            return false;
        }
        if (!sourceFile.exists()) {
            return false;
        }
        if (!sourceFile.isFile()) {
            return false;
        }
        if (!sourceFile.canRead()) {
            return false;
        }
        if (!targetFile.getParentFile().exists()) {
            // The result of mkdirs is ignored; if it fails, the later file creation throws and the
            // method returns false.
            targetFile.getParentFile().mkdirs();
        }
        if (targetFile.exists()) {
            // Any existing target is removed before a fresh empty file is created, and the output
            // stream opens without append, so nothing of the old content remains.
            targetFile.delete();
        }
        try {
            targetFile.createNewFile();
            // the streams close on a failed read or write too
            try (java.io.FileInputStream fi = new java.io.FileInputStream(sourceFile);
                 java.io.BufferedInputStream in = new java.io.BufferedInputStream(fi);
                 java.io.FileOutputStream fo = new java.io.FileOutputStream(targetFile, false);
                 java.io.BufferedOutputStream out = new java.io.BufferedOutputStream
                    (fo)) {
                int len = -1;
                // The copy runs in 8 KiB chunks, writing only the len bytes each read returns.
                byte[] b = new byte[1024 * 8];
                while ((len = in.read(b)) != -1) {
                    out.write(b, 0, len);
                }
            }

        } catch (Exception e) {
            // Any exception, from createNewFile or from the copy itself, returns false; a partly
            // written target stays on disk.
            return false;
        }
        return true;
    }

    /**
     * Helper function that creates a float array in a direct java.nio.FloatBuffer.
     */
    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Allocate a direct ByteBuffer, using 4 bytes per float, and copy coords into it.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        // Native byte order matches what GL reads from direct buffers on the device.
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        // put() leaves the position at the end, so it is reset to 0 for readers to start at the
        // first float.
        fb.position(0);
        return fb;
    }


    /**
     * Creates a new program from the built-in vertex shader and the supplied fragment shader.
     * Returns 0 if the program could not be created.
     */
    public static int createProgram(String fragmentShader) {
        // Every program shares the same vertex shader, VERTEX_SHADER; only the fragment source
        // varies.
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        if (vertexShader == 0) {
            return 0;
        }

        int fPixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        // A 0 from compileShader is passed straight up as the failure result.
        if (fPixelShader == 0) {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        // Unlike compile and link failures, which return 0, a GL error here throws a
        // RuntimeException.
        checkGlError("glCreateProgram");
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fPixelShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On link failure the info log is read but not kept, the program is deleted, and 0 is
        // returned, so callers treat compile and link failures the same way.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    // Simple vertex shader, used for all programs.
    // vec4 aPosition：属性变量，代表当前顶点坐标的位置
    // vec4 aTextureCoord：属性变量，表示纹理坐标
    // vec2 vTextureCoord：易变变量，用于从顶点着色器向片元着色器传递数据
    // gl_Position: 系统变量，代表最终的顶点坐标
    // uMVPMatrix：模型视图投影矩阵，一般用来对顶点进行缩放
    // uTexMatrix：纹理计算矩阵，一般用来缩放纹理坐标
    // (uTexMatrix * aTextureCoord).xy：表示对纹理坐标使用矩阵变换
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    /**
     * Deletes the file or directory at the given path.
     *
     * @return true if it was deleted
     */
    public static boolean deleteFile(String path) {
        boolean empty = TextUtils.isEmpty(path);
        boolean deleted = false;
        // A null or empty path returns false without touching the file system.
        if (empty) {
            return false;
        }
        File file = new File(path);
        // A path that does not exist returns false.
        if (file.exists()) {
            if (file.isFile()) {
                deleted = file.delete();
            } else if (file.isDirectory()) {
                // deleteSelf is true here, so the directory itself is removed once its contents
                // are gone.
                deleted = deleteDirectory(file, true);
            }
        }
        return deleted;
    }

    /**
     * Deletes the contents of a directory, and the directory itself when {@code deleteSelf} is set
     * and all children were deleted.
     */
    public static boolean deleteDirectory(File dir, boolean deleteSelf) {
        File[] files = dir.listFiles();
        boolean allDeleted = true;
        // listFiles returns null for a non-directory or on an I/O error; both count as success,
        // and the directory itself is left in place.
        if (files == null) {
            return true;
        }
        int length = files.length;
        int deletedCount = 0;
        boolean deleted = false;
        // The recursion passes deleteSelf down. With false, subdirectories are emptied but kept,
        // and each counts as deleted when all of its contents went.
        for (File child : files) {
            if (child.isFile()) {
                deleted = child.delete();
            } else if (child.isDirectory()) {
                deleted = deleteDirectory(child, deleteSelf);
            }
            if (deleted) {
                deletedCount++;
            }
        }
        // For example, if 2 of 3 children are deleted, the result is false and the directory is
        // kept even when deleteSelf is set.
        if (deletedCount != length) {
            allDeleted = false;
        }
        // This reads as (allDeleted && deleteSelf) ? dir.delete() : allDeleted, so the directory's
        // own delete result decides only in the full-success case.
        return allDeleted && deleteSelf ? dir.delete() : allDeleted;
    }

    /**
     * Reads a remote config value, converted to the type of the default value or to {@code clazz},
     * and caches it. Falls back to {@code defaultValue} when nothing usable is configured.
     */
    public static Object getConfigValue(String key, Object defaultValue, Class clazz) {
        // Cache hits return immediately without asking remote config again. This method only adds
        // entries, and never removes them.
        Object cached = ((Map) ApkUpdateTarget.getInstance().target).get(key);
        if (cached != null) {
            return cached;
        }
        String configValue = UMRemoteConfig.getInstance().getConfigValue(key);
        Object value = configValue;
        // Null or empty remote values return the default and are not cached, so a later call asks
        // remote config again.
        if (TextUtils.isEmpty(configValue)) {
            return defaultValue;
        }
        if (!(defaultValue instanceof String) && String.class != clazz) {
            if (defaultValue instanceof Number) {
                // A numeric default is used as the type reference for parsing, and the parsed
                // result is cached as is.
                Number number = MediaUtils.parseAsNumberType(configValue, (Number) defaultValue);
                ((Map) ApkUpdateTarget.getInstance().target).put(key, number);
                return number;
            }
            // With a class given, the string is parsed as JSON with the shared Gson. A parse
            // failure leaves null, so the default is returned and nothing is cached. With clazz
            // null, the raw string stays in value and is cached.
            if (clazz != null) {
                MultiModeHandler helper = MultiModeHandler.getInstance();
                Object parsed = null;
                if (value != null) {
                    try {
                        parsed = ((Gson) helper.value).fromJson(configValue, clazz);
                    } catch (Exception e) {
                        // unparsable values fall back to the default below
                    }
                }
                value = parsed;
            }
            if (value == null) {
                return defaultValue;
            }
            ((Map) ApkUpdateTarget.getInstance().target).put(key, value);
            return value;
        }
        ((Map) ApkUpdateTarget.getInstance().target).put(key, value);
        return value;
    }

    /**
     * Computes the MD5 of a file as a hex string, or null if it cannot be read.
     */
    public static String getFileMd5(String path) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            byte[] buffer = new byte[8192];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int read;
            // read returns -1 at end of file, which ends the loop.
            while ((read = file.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            file.close();
            // The 16-byte digest becomes 32 hex characters.
            return bytesToHex(digest.digest());
        } catch (FileNotFoundException e) {
            // Missing files, a missing algorithm and read errors all return null.
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passing String.class means the raw configured string is cached and returned unchanged.
     */
    public static String getGdtAppId() {
        return (String) getConfigValue("gdt_app_id", "YOUR_GDT_APP_ID", String.class);
    }

    /**
     * URL of the user agreement page.
     */
    public static String getUserAgreementUrl() {
        // The locale-specific page name from resources is appended directly to the configured base
        // URL.
        return new StringBuilder((String) getConfigValue("url_yhxy_v2", "https://docs.example/static/srs/", String.class))
                .append(App2.instance.getString(R.string.yhxy)).toString();
    }

    /**
     * URL of the privacy policy page.
     */
    public static String getPrivacyPolicyUrl() {
        // Built the same way as the agreement URL, but with its own config key and resource
        // string.
        return new StringBuilder((String) getConfigValue("url_ysxy_v2", "https://docs.example/static/srs/", String.class))
                .append(App2.instance.getString(R.string.ysxy)).toString();
    }

    /**
     * Compiles the provided shader source.
     *
     * @return A handle to the shader, or 0 on failure.
     */
    public static int compileShader(int shaderType, String source) {
        /**
         * glCreateShader(GLenum type);
         * 根据类型来创建一个 shader
         * 第一个参数 类型，顶点着色器就写 GL_VERTEX_SHADER
         * 片段着色器就写 GL_FRAGMENT_SHADER
         */
        int shader = GLES20.glCreateShader(shaderType);
        // Creation failures surface here as an exception rather than as a 0 return.
        checkGlError("glCreateShader type=" + shaderType);

        /**
         * void glShaderSource (int shader, String string)
         * 把着色器源码附加到着色器对象上
         * @shader - 着色器shader
         * @string - 要加到shader中的着色器源码
         */
        GLES20.glShaderSource(shader, source);

        /**
         * void glCompileShader(int shader);
         * 编译shader
         * 也就是上面绑定过源码的那个shader对象
         */
        GLES20.glCompileShader(shader);
        /**
         * void glGetShaderiv(int shader,int pname, int[] params, int poffset);
         * 判断shader是否编译成功
         * @params 着色器需要检测的参数。
         * @poffset 偏移量
         */
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 means compilation failed. The log is read but discarded, the shader is
        // deleted, and 0 is returned for createProgram to check.
        if (compiled[0] == 0) {
            GLES20.glGetShaderInfoLog(shader);
            /**
             * void glDeleteShader(int shader);
             * 删除上面绑定过的源码的shader对象
             */
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Reads a value coded in up to three fields of n1, n2 and n3 bits, where a field filled with
     * ones continues into the next one.
     *
     * @return the value, or -1 if not enough bits are left.
     */
    public static int readVariableLengthCode(BitReader sgbReader, int n1, int n2, int n3) {
        // Limiting every width to 31 keeps 1 << n inside the positive int range.
        int max = Math.max(Math.max(n1, n2), n3);
        AppLog.checkArgument(max <= 31);//max不大于31，否则会抛出超出范围异常

        // v1 and v2 are the all-ones values that signal a continuation into the next field; for n1
        // = 5, v1 = 31.
        int v1 = (1 << n1) - 1;
        int v2 = (1 << n2) - 1;

        // The result is discarded. This call only throws ArithmeticException when the largest
        // possible code would overflow; for widths 5, 8 and 16 the bound is 31 + 255 + 65536.
        IntMath.checkedAdd(IntMath.checkedAdd(v1, v2), 1 << n3);
        // The available bits are checked before each read, so a short stream returns -1 without a
        // partial read.
        if (sgbReader.bitsLeft() < n1) {
            return -1;
        }
        int code = sgbReader.readBits(n1);
        // For example, with widths 5 and 8, reading 31 and then 10 gives 41, and reading 31 and
        // then 255 continues into the third field.
        if (code == v1) {
            if (sgbReader.bitsLeft() < n2) {
                return -1;
            }
            int extra = sgbReader.readBits(n2);
            code += extra;
            if (extra == v2) {
                if (sgbReader.bitsLeft() < n3) {
                    return -1;
                }
                extra = sgbReader.readBits(n3);
                code += extra;
            }
        }
        return code;
    }

    public static void setTooltipText(View view, CharSequence tooltipText) {
        TooltipCompat.setTooltipText(view, tooltipText);
    }


    public static void showBottomListPopWindow(String[] items, String cancelText, ItemSelectListener listener, Object extra, String tag) {
        // With no activity on the stack, nothing is shown and the listener is never called.
        Activity currentActivity = ActivityStack.getInstance().peekActivity();
        if (currentActivity != null) {
            View searchPopWindowLayout = LayoutInflater.from(App2.instance).inflate(R.layout.popwindow_common_bottom_up_layout, null);

            final Dialog materialDialog = new Dialog(currentActivity, R.style.PopWindowIosStyle);

            final ListView listview = searchPopWindowLayout.findViewById(R.id.listview);
            TextView lastTextView = searchPopWindowLayout.findViewById(R.id.lastTv);
            // A blank cancel text hides the cancel row and its click listener.
            if (isBlank(cancelText)) {
                lastTextView.setVisibility(View.GONE);
            } else {
                lastTextView.setVisibility(View.VISIBLE);
                lastTextView.setText(cancelText);
                // The cancel row gets the same listener, tag, extra and dialog as the list rows,
                // through DialogClickListener.
                lastTextView.setOnClickListener(new DialogClickListener(listener, tag, extra, materialDialog));
            }

            List<PopItem> popItems = new ArrayList<PopItem>();
            for (int i = 0; i < items.length; i++) {
                String item = items[i];
                // Null and empty items are dropped, so row positions can differ from indices into
                // items. For example, {"A", "", "B"} shows two rows, with "B" at row 1.
                if (item != null && item.length() != 0) {
                    if (i != -1) {
                    } else {
                        listview.setSelection(-1);
                    }
                    PopItem popItem = new PopItem();
                    popItem.text = item;
                    popItem.leftIconRes = -1;
                    popItem.textColorRes = -1;
                    popItem.textSize = -1;
                    popItem.bgRes = -1;
                    popItems.add(popItem);
                }
            }

            SparseArray<Class> viewHolderClazzes = new SparseArray<Class>();
            // Every item uses view type 0, which maps to the one holder class.
            viewHolderClazzes.put(0, IosStylePopWindowViewHolder.class);

            ItemAdapter adapter = new ItemAdapter();
            adapter.cache = new HashMap<>();
            adapter.delegate = new ItemDataHelper(App2.instance, App2.instance, popItems, viewHolderClazzes, null);
            listview.setAdapter(adapter);
            // Row clicks go to ItemClickListener with the same listener, tag, extra and dialog.
            listview.setOnItemClickListener(new ItemClickListener(listener, tag, extra, materialDialog));

            materialDialog.setContentView(searchPopWindowLayout);

            Window dialogWindow = materialDialog.getWindow();

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog spans the screen width minus 20dp, and sits at the bottom with zero
            // offsets.
            lp.width = DensityUtil.getScreenSize(App2.instance).width - DensityUtil.dp2px(App2.instance, 20f);
            lp.gravity = Gravity.BOTTOM;
            lp.x = 0;
            lp.y = 0;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.AnimationStyleDialogPopWindow_fromBottom);

            // Touching outside the dialog dismisses it, alongside the cancel row.
            materialDialog.setCanceledOnTouchOutside(true);
            materialDialog.show();
        }
    }

    /**
     * True if the text is null, empty or only whitespace.
     */
    private static boolean isBlank(String text) {
        // Null, "" and "  " all return true, while " a" returns false at its first non-whitespace
        // character.
        if (text != null && text.length() != 0) {
            for (int i = 0; i < text.length(); i++) {
                if (!Character.isWhitespace(text.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 跳过视频可用信息(Video usability information，简称VUI)
     */
    public static void skipVuiFlags(BitReader reader) {
        // Both flags are read before any optional field is skipped, so the aspect-ratio bits come
        // before the overscan bits in the stream.
        reader.skipBits(3);
        reader.skipBits(8);
        boolean aspectRatioInfoPresentFlag = reader.readBit();
        boolean overscanInfoPresentFlag = reader.readBit();
        if (aspectRatioInfoPresentFlag) {
            reader.skipBits(5);
        }
        //overscan_info_present_flag
        if (overscanInfoPresentFlag) {
            reader.skipBits(6);
        }
    }

    /**
     * 跳过缩放列表
     */
    public static void skipScalingLists(BitReader reader) {
        // The two-bit mode picks the layout; mode 0 is a fixed 6-bit field.
        int mode = reader.readBits(2);
        int valueBits = 6;
        if (mode == 0) {
            reader.skipBits(6);
            return;
        }
        int flagBits = 5;
        // When the length code runs out of bits it returns -1, so count becomes 0 and neither
        // branch skips anything. Mode 3 reads the count and stops there.
        int count = readVariableLengthCode(reader, 5, 8, 16) + 1;
        if (mode == 1) {
            // Mode 1 uses fixed 7-bit entries, one per count.
            reader.skipBits(count * 7);
        } else if (mode == 2) {
            // the flag selects between the fine (1x) and coarse (5x) coding of the values
            boolean fine = reader.readBit();
            int factor;
            // Fine mode uses factor 1, a 7-bit flag field and 8-bit values; coarse mode uses
            // factor 5, 5 bits and 6 bits.
            if (fine) {
                factor = 1;
            } else {
                factor = 5;
            }
            if (fine) {
                flagBits = 7;
            }
            if (fine) {
                valueBits = 8;
            }
            for (int i = 0; i < count; i++) {
                int value;
                // A set leading bit means a 7-bit entry with value 0.
                if (reader.readBit()) {
                    reader.skipBits(7);
                    value = 0;
                } else {
                    // Because of short-circuiting, the flag field is read only when the two-bit
                    // prefix is 3.
                    if (reader.readBits(2) == 3 && reader.readBits(flagBits) * factor != 0) {
                        reader.skipBit();
                    }
                    value = reader.readBits(valueBits) * factor;
                    // Values 0 and 180 carry one fewer bit than other values.
                    if (value != 0 && value != 180) {
                        reader.skipBit();
                    }
                    reader.skipBit();
                }
                // For other values, a set bit here consumes the next entry as well, so the loop
                // advances by two.
                if (value != 0 && value != 180 && reader.readBit()) {
                    i++;
                }
            }
        }
    }

    public Object decode(FrameInput input) {
        ByteBuffer data = input.data;
        // Subclasses may index the backing array directly, so the buffer must start at position 0,
        // have an array and use a zero array offset.
        AppLog.checkArgument(data.position() == 0 && data.hasArray() && data.arrayOffset() == 0);
        return decode(input, data);
    }

    public void subscribe(Observer observer) {
        // A null observer is rejected before subscribeActual runs.
        if (observer == null) {
            throw new NullPointerException("observer is null");
        }
        try {
            subscribeActual(observer);
            return;
        } catch (NullPointerException e) {
            // A NullPointerException from subscribeActual is rethrown unchanged, without logging.
            throw e;
        } catch (Throwable e) {
            // Every other throwable is passed to rethrowIfFatal and logged, then wrapped as the cause of a
            // NullPointerException, so callers only ever see that type.
            rethrowIfFatal(e);
            // Errors that rethrowIfFatal lets through are logged before being wrapped.
            AppLog.onError(e);
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }
    }

    /**
     * Receives the same buffer that decode(FrameInput) checked, already known to start at position
     * 0 of its backing array.
     */
    public abstract Object decode(FrameInput input, ByteBuffer data);

    /**
     * Called only through subscribe, which has already rejected a null observer and handles
     * anything this throws.
     */
    public abstract void subscribeActual(Observer observer);

}
