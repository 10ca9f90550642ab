/*
 * Installs, loads and runs a set of native media libraries. A background task fills the app's
 * private "libs" directory. It reuses a cached zip or downloads one, extracts it, copies the files
 * and loads them in a fixed order. The static initState records the outcome. ensureCoreLoaded
 * checks that directory synchronously for installed libraries whose version matches.
 * executeCommand runs only once initState is 2. It wraps the caller's listener so that progress
 * and results reach it on the main thread, through a lazily created shared handler.
 */
package org.ixrotor.kit.media.editor;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import org.dorlerio.android.dialog.DialogController;
import org.dorlerio.android.dialog.DialogFactory;
import org.ixrotor.common.util.AbiUtil;
import org.ixrotor.common.util.FileUtil;
import org.ixrotor.common.util.Logger;
import org.ixrotor.common.util.NumberUtil;
import org.ixrotor.common.util.VersionUtil;
import org.ixrotor.common.util.ZipUtil;

/**
 * <p>视频工具</p>
 */
public class MediaEditor {

    /**
     * 1-未加载 2-已加载 3-加载失败
     */
    static int initState = 1;


    /**
     * A LinkedHashSet keeps insertion order, so loadLibraries calls System.load in exactly the
     * order added below. hasAllLibraries compares its size against this set.
     */
    private static Set<String> libNames = new LinkedHashSet<String>();


    static {
        // The listed order is the load order: a library is loaded only after every entry above it,
        // because System.load can fail when a library it links against is not yet in the process.
        libNames.add("libavutil.so");
        libNames.add("libavcodec.so");
        libNames.add("libswresample.so");
        libNames.add("libavformat.so");
        libNames.add("libswscale.so");
        libNames.add("libpostproc.so");
        libNames.add("libavfilter.so");
        libNames.add("libavdevice.so");
        libNames.add("libffmpegCore.so");
    }

    /**
     * 初始化core，异步加载
     *
     * @param workDir      核心库下载与解压目录
     * @param localVersion 期望的核心库版本
     * @param dlUrl        下载连接
     * @param abiName      abi 名称，为空时使用设备的 abi
     * @param callback     回调
     */
    public static void loadCoreAsync(Context context, Executor executor, String workDir, int localVersion, String dlUrl, String abiName,
                                     CoreLoadCallback callback) {
        // The parameter order (work dir, URL, ABI, version as text) must match the params[0..3]
        // indexes read in prepareCore.
        if (executor != null) {
            new CoreLoadTask(context, callback).executeOnExecutor(executor, workDir, dlUrl, abiName, String.valueOf(localVersion));
        } else {
            new CoreLoadTask(context, callback).execute(workDir, dlUrl, abiName, String.valueOf(localVersion));
        }
    }

    /**
     * 加载core
     *
     * @param localVersion 核心库版本
     */
    public static boolean ensureCoreLoaded(Context context, int localVersion) {
        // In state 1 it loads only when every expected file is present and non-empty and a
        // "v<number>" file in libs matches localVersion, for example "v5" for 5. State 3 returns
        // false without retrying here, while loadCoreAsync can still retry because installFromDir
        // calls loadLibraries directly.
        if (1 == initState) {
            if (hasAllLibraries(context) && localVersion == readCoreVersion(context)) {
                return loadLibraries(context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + File.separator);
            }
        } else if (2 == initState) {
            return true;
        }

        return false;
    }

    /**
     * 执行ffmpeg命令
     *
     * @return true 表示环境可用；false 表示环境不可用，需要重新调用{@link #loadCoreAsync}
     */
    public static boolean executeCommand(ExecuteCommand command, OnExecuteListener listener) {
        // Any state other than 2 (not loaded or failed) refuses to run, so the caller must load
        // the core first.
        if (2 != initState) {
            Logger.error("MediaEditor:", "srscore not init");
            return false;
        }

        String[] argv = command.getArgs();
        // The command's duration goes to the wrapper, which uses it to turn raw native progress
        // into a 0..1 fraction.
        Native.execute(argv.length, argv, new OnExecuteListenerImpl(listener, getResultHandler(), command.getDuration()));

        return true;
    }

    /**
     * volatile makes the instance created inside the synchronized block visible to threads that
     * read it without the lock.
     */
    private static volatile ResultHandler resultHandler;


    /**
     * Double-checked locking creates one handler bound to the main looper, shared by every
     * command.
     */
    private static ResultHandler getResultHandler() {
        if (null == resultHandler) {
            synchronized (ResultHandler.class) {
                if (null == resultHandler) {
                    resultHandler = new ResultHandler(Looper.getMainLooper());
                }
            }
        }

        return resultHandler;
    }

    public static interface OnExecuteListener {
        /**
         * 执行结束
         *
         * @param result 执行结果
         */
        void onResult(int result, String feedback);

        /**
         * 执行进度回调.
         *
         * @param progress 进度,取值 0~1.
         */
        void onProgress(float progress);
    }


    /**
     * 核心库加载异步回调*
     */
    public static interface CoreLoadCallback {
        /**
         * 加载核心库完成
         *
         * @param loadCode 0 加载成功，其他都是失败
         * @return true | false 是否已经处理了回调通知结果（如通过Toast等）
         */
        boolean onCoreLoaded(int loadCode);
    }

    /**
     * Sits between the native callbacks and the caller's listener. It scales progress by duration,
     * reports each step one callback late, maps the native exit code to 1 or -1, and switches to
     * the main thread when needed.
     */
    static class OnExecuteListenerImpl implements OnExecuteListener {
        OnExecuteListener outListener;
        /**
         * -1 marks that no progress has been recorded yet.
         */
        float progress = -1;
        Handler handler;
        long duration;

        OnExecuteListenerImpl(OnExecuteListener listener, Handler handler, long duration) {
            this.outListener = listener;
            this.handler = handler;
            this.duration = duration;
        }

        private void sendProgress(float progress) {
            // On the main thread it calls directly; otherwise it posts message 2 carrying the
            // listener and value for ResultHandler.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                outListener.onProgress(progress);
            } else {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = new Object[]{outListener, progress};
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onProgress(float progress_) {
            Logger.debug("onProgress", String.valueOf(progress_));
            // The raw value times 1,000,000 over duration gives a fraction: 2.5 with duration
            // 5,000,000 gives 0.5. Values past the end are capped at 1.
            float p = Math.min(1, (progress_ * 1000000) / duration);
            // A lower value than the stored one replaces it silently, so reported progress never
            // moves backwards.
            if (0 > progress) {//首次回调只记录进度
                progress = p;
            } else if (progress > p) {
                progress = p;
            } else {
                // The previously stored value is sent, then the new one is stored. For 0.2, 0.4,
                // 0.6: 0.2 is stored, then 0.2 is sent, then 0.4 is sent, and 0.6 waits for
                // onResult.
                sendProgress(progress);
                progress = p;
            }
        }

        @Override
        public void onResult(int result, String feedback) {
            // Native 0 becomes 1 (success); every other code becomes -1.
            if (result == 0) {
                result = 1;
            } else {
                result = -1;
            }
            // Sends the last held-back progress before the result so the final step is not lost;
            // nothing is sent if no value above 0 was stored.
            if (progress > 0) {
                //补发一次以覆盖
                sendProgress(progress);
            }
            // The message 1 array layout (listener, result, feedback) must match the indexes
            // ResultHandler reads.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                outListener.onResult(result, feedback);
            } else {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = new Object[]{outListener, result, feedback};

                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the main looper and unpacks the Object arrays posted by OnExecuteListenerImpl. Codes
     * 1 and 2 select onResult or onProgress; other codes are ignored.
     */
    static class ResultHandler extends Handler {

        ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    ((OnExecuteListener) ((Object[]) msg.obj)[0])
                            .onResult((Integer) ((Object[]) msg.obj)[1],
                                    (String) ((Object[]) msg.obj)[2]);
                }
                break;
                case 2: {
                    ((OnExecuteListener) ((Object[]) msg.obj)[0])
                            .onProgress((Float) ((Object[]) msg.obj)[1]);
                }
                break;
            }
        }
    }

    /**
     * 核心库加载*
     */
    static class CoreLoadTask extends AsyncTask<String, String, Integer> {
        CoreLoadCallback callback;
        Context context;
        DialogController dialog;

        /**
         * @param context  上下文
         * @param callback 回调
         */
        CoreLoadTask(Context context, CoreLoadCallback callback) {
            this.callback = callback;
            // File and Toast work uses the application context; only the progress dialog is tied
            // to the Activity.
            this.context = context.getApplicationContext();

            // A non-Activity context gets no dialog, which is why showProgress and showResult
            // check it for null.
            if (context instanceof Activity) {
                dialog = DialogFactory.createMessageDialog((Activity) context, 0, 0, null, "加载核心库", false, "load_core");
                dialog.setCanceledOnTouchOutside(false);
            }
        }

        /**
         * 拷贝核心库文件，并加载*
         *
         * @param dir 文件目录
         * @return 退出码 0 成功  其他都是失败
         */
        private int installFromDir(File dir) {
            // Copies each regular file directly into libs, skipping subdirectories, and returns -1
            // on the first copy failure. It also returns -1 when the folder is empty or
            // unlistable, or when loading fails (which sets initState to 3).
            int res = -1;

            File[] files = dir.listFiles();
            if (null != files && files.length > 0) {
                File libsDir = context.getDir("libs", Context.MODE_PRIVATE);
                File dstFile = null;

                publishProgress("正在加载核心库...");

                for (File file : files) {
                    if (file.isFile()) {
                        //拷贝到应用私有的 libs 目录下
                        dstFile = new File(libsDir + File.separator + file.getName());
                        if (!FileUtil.copy(file, dstFile, false)) {
                            return res;
                        }
                    }
                }

                if (loadLibraries(context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + File.separator)) {
                    res = 0;
                }
            }
            return res;
        }

        /**
         * Streams the URL body into savePath and returns false on any exception. A true result
         * means the stream ended without error; the byte count is not compared with the content
         * length.
         */
        private boolean downloadFile(String dlUrl, String savePath) {
            boolean res = true;
            InputStream in = null;
            OutputStream out = null;

            try {
                URL url = new URL(dlUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                File dl = new File(savePath);

                // Parent directories are created first, since the work dir may not exist yet.
                if (!dl.exists()) {
                    dl.getParentFile().mkdirs();
                    dl.createNewFile();
                }

                long shouldReceive;
                // getContentLengthLong exists only from API 24; older versions fall back to the
                // int length.
                if (VersionUtil.isNougatOrLater()) {
                    shouldReceive = conn.getContentLengthLong();
                } else {
                    shouldReceive = conn.getContentLength();
                }
                long receivedRead = 0;
                long receiveTotal = 0;

                in = conn.getInputStream();
                out = new FileOutputStream(dl);

                byte[] bytes = new byte[8192];
                int c = -1;

                while ((c = in.read(bytes)) != -1) {
                    out.write(bytes, 0, c);
                    receivedRead += c;
                    receiveTotal += c;

                    // receivedRead counts bytes since the last report, so a message goes out
                    // roughly every 1%. With 10,000,000 expected, one is sent after each 100,000+
                    // bytes, showing receiveTotal*100/shouldReceive.
                    if (receivedRead * 100 > shouldReceive) {
                        publishProgress("正在下载核心库..." + receiveTotal * 100 / shouldReceive + "%");
                        receivedRead = 0;
                    }
                }

                out.flush();

            } catch (Exception e) {
                Logger.printException(e);
                res = false;
            } finally {
                // Close failures are only logged and do not change the returned result.
                try {
                    if (null != out) {
                        out.close();
                    }
                    if (null != in) {
                        in.close();
                    }
                } catch (Exception e) {
                    Logger.printException(e);
                }
            }
            return res;
        }

        /**
         * Tries a cached zip first, then downloads. Files copied into libs include whatever the
         * zip holds, which is where readCoreVersion later looks for its "v<number>" marker.
         */
        protected Integer prepareCore(String... params) {
            publishProgress("正在检查本地核心库完整性...");
            // 当前本地的
            final int localVersion = readCoreVersion(context);
            final String tmpAbi;
            if (!TextUtils.isEmpty(params[2])) {
                tmpAbi = params[2];
            } else {
                tmpAbi = AbiUtil.getAbiName();
            }

            final String tmpAbiName;
            if (!TextUtils.isEmpty(tmpAbi)) {
                tmpAbiName = "srscore_" + tmpAbi;
            } else {
                tmpAbiName = "srscore";
            }
            Logger.debug("abi_name=" + tmpAbiName);
            // The extraction folder is always "srscore/", while the zip name depends on the ABI,
            // for example "srscore_arm64-v8a.zip" when params[2] is "arm64-v8a".
            String tmpFolderPath = params[0] + File.separator + "srscore/";
            String tmpZipPath = params[0] + File.separator + tmpAbiName + ".zip";
            File tmpFolder = new File(tmpFolderPath);
            // A stale extraction folder is removed so old files are not copied along with new
            // ones.
            if (tmpFolder.exists()) {
                FileUtil.delete(tmpFolder, false);
            }
            // 本地旧zip删除
            File tmpZipFile = new File(tmpZipPath);
            int requestVersion = NumberUtil.parseInt(params[3], localVersion);
            // A requested version that differs from the installed one deletes the cached zip,
            // forcing a fresh download.
            if (requestVersion != localVersion) {
                FileUtil.delete(tmpZipFile);
            }
            //如果已经有zip，解压失败时改为重新下载
            if (tmpZipFile.exists() && tmpZipFile.length() > 0) {
                publishProgress("正在解压核心库...");
                boolean unzipped = true;
                try {
                    ZipUtil.unzip(tmpZipPath, params[0], "srscore", null);
                } catch (Exception e) {
                    Logger.printException(e);
                    unzipped = false;
                }
                File libs = new File(tmpFolderPath);
                if (unzipped && libs.exists()) {
                    return installFromDir(libs);
                }
            }
            // 从网络下载
            publishProgress("正在下载核心库...");
            boolean fileDownloadSuccess = downloadFile(params[1], tmpZipPath);
            if (!fileDownloadSuccess) {

                return -1;
            }
            publishProgress("正在解压核心库...");
            // An unzip exception is only logged; the folder check below decides success.
            try {
                ZipUtil.unzip(tmpZipPath, params[0], "srscore", null);
            } catch (Exception e) {
                Logger.printException(e);
            }
            File libs = new File(tmpFolderPath);
            if (!libs.exists()) {
                return -1;
            }

            return installFromDir(libs);
        }

        @Override
        protected Integer doInBackground(String... params) {

            // Runs on a background thread, so all file and network work stays off the main thread.
            return prepareCore(params);
        }

        protected void showResult(Integer result) {
            if (null != dialog) {
                dialog.dismiss();
            }

            // The callback sees the result first; the Toast is shown only when there is no
            // callback or it returns false.
            if (null == callback || !callback.onCoreLoaded(result)) {//给外部回调机会，
                Toast.makeText(context, (0 == result ? "核心库配置成功~" : "核心库配置失败~"), Toast.LENGTH_SHORT)
                        .show();
            }
        }

        protected void showProgress(String... values) {
            if (null != dialog) {
                // values[0] is the single message string passed to publishProgress.
                dialog.setMessage(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            //弹出进度对话框
            if (null != dialog) {
                // The dialog is shown before the background work starts, so progress messages have
                // somewhere to appear.
                dialog.show();
            }

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            showProgress(values);
        }
    }


    /**
     * 读取 libs 目录下以 v 开头的版本文件名中的版本号，失败返回-1
     */
    private static int readCoreVersion(Context context) {
        // Takes the first entry whose name starts with "v" and parses the rest, so "v12" gives 12.
        // listFiles order is unspecified, so if several such files exist, which one is used is not
        // fixed.
        int result = -1;
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        File[] list = dir.listFiles();
        if (null == list) {
            return result;
        }
        for (int i = 0; i < list.length; i++) {
            String name = list[i].getName();
            if (name.startsWith("v")) {
                result = NumberUtil.parseInt(name.substring(1, name.length()), -1);
                break;
            }
        }
        return result;
    }


    /**
     * System.load failures are Errors such as UnsatisfiedLinkError, hence Throwable. Libraries
     * loaded before a failure stay loaded, and initState becomes 3.
     */
    private static boolean loadLibraries(String dir) {
        try {
            Iterator<String> iterator = libNames.iterator();
            while (iterator.hasNext()) {
                System.load(dir + iterator.next());
            }
            initState = 2;//加载成功
            return true;
        } catch (Throwable e) {
            Logger.printException(e);
        }

        initState = 3;

        return false;
    }

    /**
     * 检查 libs 目录下所有库文件是否都存在且非空
     *
     * @return true 表示所有库文件都已就绪
     */
    private static boolean hasAllLibraries(Context context) {
        // Only expected names with non-zero length count; extra files are ignored. Names in one
        // directory are unique, so equal sizes mean every expected library is present.
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        File[] list = dir.listFiles();

        if (null == list) {
            return false;
        }

        Set<String> paths = new HashSet<String>();

        for (int i = 0; i < list.length; i++) {
            String name = list[i].getName();
            if (libNames.contains(name) && list[i].length() > 0) {
                paths.add(name);
            }
        }

        return libNames.size() == paths.size();
    }

}
