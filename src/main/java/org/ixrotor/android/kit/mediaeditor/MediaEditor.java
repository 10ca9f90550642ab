/*
 * Runs FFmpeg commands through native libraries loaded from an app-private directory. initCore
 * starts a CoreLoaderTask, which ends up calling loadSoLib, and that call or isInitNewestCore
 * moves the static initState out of its first value. execute refuses to run until initState is OK.
 * It then flattens the request's command into an ffmpeg argument array and passes it to native
 * code, together with a MainThreadListener that carries the caller's listener, the shared
 * main-looper EventHandler and the total duration.
 */
package org.ixrotor.android.kit.mediaeditor;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * 核心：libMediaEditorCore.so ，用于执行FFMPEG命令
 */

public class MediaEditor {

    static final String TAG = "MediaEditor:";
    /**
     * Load state shared by all callers: NULL until the first load attempt, then OK or FAIL as set
     * by loadSoLib.
     */
    static final int INIT_STATE_NULL = 1, INIT_STATE_OK = 2, INIT_STATE_FAIL = 3;
    private static final String SO_LIB_DIR = "meeso";
    /**
     * Message of the last load failure, appended by CoreLoaderTask to its failure toast.
     */
    static volatile String s_errorMsg = null;
    static int initState = INIT_STATE_NULL;
    private static volatile EventHandler mEventHandler = null;

    // 按加载顺序排列
    private static Set<String> soLibSet = new LinkedHashSet<>();

    static {
        // Insertion order here is the load order, which LinkedHashSet keeps; hasLoadCore also uses
        // this set as the list of file names required to be present.
        soLibSet.add("libx264.so");
        soLibSet.add("libavutil.so");
        soLibSet.add("libswresample.so");
        soLibSet.add("libavcodec.so");
        soLibSet.add("libavformat.so");
        soLibSet.add("libswscale.so");
        soLibSet.add("libpostproc.so");
        soLibSet.add("libavfilter.so");
        soLibSet.add("libavdevice.so");
        soLibSet.add("libMediaEditorCore.so");
    }


    /**
     * 利用So库执行FFMPEG命令
     */
    public static boolean execute(EditRequest request, OnExecuteListener listener) {
        // Returns false without calling native code unless a load has succeeded.
        if (INIT_STATE_OK != initState) {
            return false;
        }
        LinkedList<String> cmdList = new LinkedList<>();
        // Example: a TrimCommand(2, 5) request gives ffmpeg -y -ss 2.0 -t 5.0 -accurate_seek,
        // built arguments first and then the command's extra args.
        cmdList.add("ffmpeg");
        cmdList.add("-y");
        EditCommand command = request.command;
        if (null != command) {
            LinkedList<String> args = new LinkedList<>();
            command.buildArgs(args);
            args.addAll(command.args);
            cmdList.addAll(args);
        }
        int size = cmdList.size();
        String[] cmdArray = new String[size];
        cmdList.toArray(cmdArray);
        cmdList.clear();
        EventHandler handler = getEventHandler();
        long durationUs = request.durationUs;
        MainThreadListener callback = new MainThreadListener();
        callback.lastProgress = -1.0f;
        callback.listener = listener;
        callback.handler = handler;
        callback.totalDuration = durationUs;
        // true here means only that the command was passed to native code; the outcome arrives
        // through the listener.
        MediaEditorNative.exeFFMpegCommand(size, cmdArray, callback);
        return true;
    }

    /**
     * Lazily creates a single main-looper handler with double-checked locking; the field is
     * volatile so the second check sees a fully built instance.
     */
    private static EventHandler getEventHandler() {
        if (null == mEventHandler) {
            synchronized (EventHandler.class) {
                if (null == mEventHandler) {
                    mEventHandler = new EventHandler(Looper.getMainLooper());
                }
            }
        }
        return mEventHandler;
    }

    /**
     * 返回核心库版本
     */
    static int getVersion(Context ctx) {
        // Takes the version from the first listed file whose name starts with v, reading the text
        // between v and the first dot: v12.txt gives 12. A name such as v.txt leaves -1, and the
        // listing order decides which file is used.
        int ver = -1;
        File[] list = ctx.getDir(SO_LIB_DIR, Context.MODE_PRIVATE).listFiles();
        if (null == list) {
            return -1;
        }
        for (int i = 0; i < list.length; ++i) {
            File f = list[i];
            String name = f.getName();
            if (!name.startsWith("v")) {
                continue;
            }
            int sep = name.indexOf(".");
            String vstr = name.substring(1, -1 == sep ? name.length() : sep);
            try {
                if (!TextUtils.isEmpty(vstr)) {
                    ver = Integer.parseInt(vstr);
                }
            } catch (Exception e) {
            }
            break;
        }
        return ver;
    }

    /**
     * True only when every name in soLibSet is present as a non-empty file in the private
     * directory.
     */
    private static boolean hasLoadCore(Context ctx) {
        File[] list = ctx.getDir(SO_LIB_DIR, Context.MODE_PRIVATE).listFiles();
        if (null == list) {
            return false;
        }
        Set<String> found = new HashSet<>();
        for (int i = 0; i < list.length; ++i) {
            File f = list[i];
            String name = f.getName();
            if (!soLibSet.contains(name)) {
                continue;
            }
            if (f.length() > 0) {
                found.add(name);
            }
        }
        return soLibSet.size() == found.size();
    }

    /**
     * Arguments are packed in the positional order CoreLoaderTask reads: work dir, URL, ABI,
     * version. Without an executor the task runs on AsyncTask's default executor.
     */
    public static void initCore(Context context, Executor executor, String workDir, int coreVersion, String coreUrl, String supportAbi, CoreInitListener listener) {
        if (null != executor) {
            new CoreLoaderTask(context).executeOnExecutor(executor,
                    new String[]{workDir, coreUrl, supportAbi, String.valueOf(coreVersion)});
        } else {
            new CoreLoaderTask(context).execute(new String[]{workDir, coreUrl, supportAbi, String.valueOf(coreVersion)});
        }
    }

    /**
     * 核心库是否已经初始化，并且已经加载了最新版本
     */
    public static boolean isInitNewestCore(Context ctx, int ver) {
        // Before any load attempt this checks the files and version and then loads them, which
        // itself sets initState; after that it only reports whether the state is OK and ignores
        // ver.
        return (INIT_STATE_NULL == initState) ? (hasLoadCore(ctx) && ver == getVersion(ctx) &&
                loadSoLib(ctx.getDir(SO_LIB_DIR, Context.MODE_PRIVATE).getAbsolutePath() + File.separator)) :
                (INIT_STATE_OK == initState);
    }

    //加载so库
    static boolean loadSoLib(String soPath) {
        // Stops at the first library that fails, records its message and sets FAIL; libraries
        // loaded before it stay loaded.
        try {
            for (String lib : soLibSet) {
                System.load(soPath + lib);
            }
            initState = INIT_STATE_OK;
            return true;
        } catch (Throwable e) {
            s_errorMsg = e.getMessage();
            initState = INIT_STATE_FAIL;
            return false;
        }
    }

    /**
     * Callbacks delivered through EventHandler arrive on the main thread.
     */
    public interface OnExecuteListener {

        int RESULT_CODE_FAILED = -1;
        int RESULT_CODE_SUCCESS = 1;

        /**
         * FFMPEG进度回调
         */
        void onProgress(float progress);

        /**
         * FFMPEG运行结果回调
         */
        void onResult(int code, String msg);

    }


}
