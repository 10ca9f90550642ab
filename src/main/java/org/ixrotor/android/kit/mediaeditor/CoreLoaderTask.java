/*
 * Background task that makes the native core libraries loadable, trying three sources in turn: an
 * unpacked core directory under the work dir, a local zip there, and finally a download from the
 * given URL, which is then unzipped. Each source ends in loadFromDirectory, which copies the
 * unpacked files into the app-private meeso directory and asks MediaEditor to load them; the
 * unpacked directory is deleted afterwards. The arguments are positional: work dir, download URL,
 * ABI, version. Progress text goes to an optional dialog, and the outcome is shown as a toast.
 */
package org.ixrotor.android.kit.mediaeditor;

import static com.bumptech.glide.AppUtils.copyFile;
import static com.bumptech.glide.AppUtils.deleteDirectory;
import static com.bumptech.glide.AppUtils.deleteFile;
import static app.media.util.MediaUtil.unzip;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.dialog.CustomDialog;
import app.dialog.DialogController;
import app.media.util.MediaUtil;

/**
 * 检查、下载并加载核心库
 */

public final class CoreLoaderTask extends AsyncTask<String, String, Integer> {

    /**
     * Application context, so the task keeps no reference to the activity beyond the dialog.
     */
    public final Context appContext;

    /**
     * Created only when the constructor gets an Activity and null otherwise, which is why every UI
     * callback checks it.
     */
    public CustomDialog progressDialog;

    public CoreLoaderTask(Context context) {
        appContext = context.getApplicationContext();
        if (context instanceof Activity) {
            progressDialog = MediaUtil.showProgressDialog(context, "加载核心库", "load_core");
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public final Integer doInBackground(String... strings) {
        publishProgress("正在检查本地核心库完整性...");
        // An empty ABI argument falls back to the device's primary ABI, which names the zip, for
        // example srscore_arm64-v8a.zip; the unpacked directory is always srscore.
        String abi = !TextUtils.isEmpty(strings[2]) ? strings[2] : Build.SUPPORTED_ABIS[0];
        String zipName = !TextUtils.isEmpty(abi) ? "srscore_" + abi : "srscore";
        String coreDir = strings[0] + File.separator + "srscore/";
        String zipPath = strings[0] + File.separator + zipName + ".zip";
        // Version of the core already in the private directory, or -1 when no version file is
        // found there.
        int ver = MediaEditor.getVersion(appContext);
        {
            int newVer = ver;
            // A version argument that is empty or fails to parse keeps newVer equal to the
            // installed version, so nothing is deleted.
            String nVersion = strings[3];
            if (!TextUtils.isEmpty(nVersion)) {
                try {
                    newVer = Integer.parseInt(nVersion);
                } catch (Exception e) {
                }
            }
            // On a version change the unpacked directory and the zip are both removed, so the
            // steps below fall through to the download.
            if (ver != newVer) {
                //删除旧的数据
                if (!TextUtils.isEmpty(coreDir)) {
                    File coDir = new File(coreDir);
                    if (coDir.isDirectory()) {
                        deleteDirectory(coDir, true);
                    }
                }
                //删除压缩包
                deleteFile(zipPath);
            }
        }
        final File codeDirFile = new File(coreDir);
        if (codeDirFile.exists()) {
            // The unpacked directory is deleted whether or not loading worked; on failure the zip
            // is tried next.
            int ret = loadFromDirectory(codeDirFile);
            deleteDirectory(codeDirFile, true);
            if (0 == ret) {
                return 0;
            }
        }
        File zipFile = new File(zipPath);
        // A zero-length zip counts as absent, for example the empty file created before a failed
        // download.
        boolean exists = zipFile.exists() && zipFile.length() > 0;
        if (exists) {
            publishProgress("正在解压核心库..." + zipName);
            // 解压
            try {
                unzip(zipPath, strings[0]);
            } catch (Exception e) {
                exists = false;
            }
            File file = new File(coreDir);
            // When unzipping worked and produced the directory, its load result is returned
            // directly; otherwise the code falls through to the download.
            if (exists && file.exists()) {
                int ret = loadFromDirectory(file);
                deleteDirectory(file, true);
                return ret;
            }
        }
        publishProgress("正在下载核心库...");
        // 下载
        long currSize = 0;
        long contentLen = 0;
        URL url = null;
        InputStream in = null;
        OutputStream os = null;
        int len = 0;
        try {
            url = new URL(strings[1]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            File file = new File(zipPath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // The content length is available as a long from API 24 (N) on; older releases offer
            // only an int.
            contentLen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? conn.getContentLengthLong() : conn.getContentLength();
            in = conn.getInputStream();
            os = new FileOutputStream(file);
            final byte[] bytes = new byte[8 * 1024];
            long nextShowSize = 0;
            while ((len = in.read(bytes)) != -1) {
                os.write(bytes, 0, len);
                currSize += len;
                nextShowSize += len;
                // A progress message appears about every 1% of the content: with 10,000,000 bytes,
                // nextShowSize must pass 100,000, which takes 13 reads of 8 KB (106,496 bytes).
                if (nextShowSize * 100 > contentLen) {
                    nextShowSize = 0;
                    publishProgress("正在下载核心库..." + (currSize * 100 / contentLen) + "%");
                }
            }
            os.flush();
        } catch (Exception e) {
            // A failed connection, read or write sets -1, which skips the unzip below.
            currSize = -1;

        } finally {
            // Each close is guarded on its own, since either stream is still null if the failure
            // came before it was opened.
            try {
                os.close();
            } catch (Exception e) {
                //
            }
            try {
                in.close();
            } catch (Exception e) {
                //
            }
        }
        if (-1 != currSize) {
            publishProgress("正在解压核心库...");
            // unzip
            try {
                unzip(zipPath, strings[0]);
            } catch (Exception e) {
            }
            File codeDir = new File(coreDir);
            if (codeDir.exists()) {
                int ret = loadFromDirectory(codeDir);
                deleteDirectory(codeDir, true);
                return ret;
            }
        }
        // Returned when neither the download nor the unzip left a core directory.
        return -1;
    }

    @Override
    public final void onProgressUpdate(String... values) {
        // The text is also stored on the controller, so it is kept when the message view does not
        // exist yet.
        if (progressDialog != null) {
            String msg = values[0];
            DialogController controller = progressDialog.controller;
            controller.message = msg;
            TextView messageView = controller.messageView;
            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
                controller.messageView.setText(msg);
            }
        }
    }

    @Override
    public final void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    public final void onPostExecute(Integer result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Only 0 counts as success; any failure code appends the last message recorded by
        // MediaEditor.loadSoLib, which may be null.
        Toast.makeText(appContext, 0 == result ? "核心库配置成功~" : "核心库配置失败~" + MediaEditor.s_errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the regular files of dir into the emptied private directory, then loads every library
     * from there; returns 0, or -1 for no files, -2 for a failed copy, -3 for a failed load.
     */
    public final int loadFromDirectory(File dir) {
        final File[] files = dir.listFiles();
        if (null == files || files.length <= 0) {
            return -1;
        }
        File destDir = appContext.getDir("meeso", Context.MODE_PRIVATE);
        // Emptying first keeps files from an older core, version file included, out of the new
        // set.
        deleteDirectory(destDir.getAbsoluteFile(), false);
        publishProgress("正在加载核心库...");
        for (File f : files) {
            // Subdirectories are skipped, so only top-level files are copied.
            if (!f.isFile()) {
                continue;
            }
            String iPath = destDir + File.separator + f.getName();
            if (!copyFile(f, new File(iPath))) {
                return -2;
            }
        }
        return !MediaEditor.loadSoLib(appContext.getDir("meeso", Context.MODE_PRIVATE).getAbsolutePath() + File.separator) ? -3 : 0;
    }

}
