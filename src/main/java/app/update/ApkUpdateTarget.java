/*
 * Adapts one wrapped object to many callback and codec interfaces, and each method casts that
 * object to the single type it needs: a media codec for buffer queueing, a permission fragment for
 * document results, an update manager for the download step, a list fragment for item clicks, a
 * video renderer for frame events, a cancellation signal, or a fragment for child transactions.
 * The object passed to the constructor therefore fixes which methods can be called, and a method
 * that casts to a different type fails with ClassCastException. The largest path, apply, downloads
 * an update APK into a temp file, resuming with an HTTP Range header, posts progress to the main
 * thread and renames the file on success.
 */
package app.update;

import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.PostedTask;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.App2;

import buffer.BufferWrapper;

import codec.InputBufferQueue;

import com.melsabex.assistant.dadapter.common.DataItem;

import crypto.CryptoData;

import executor.MainDispatcher;

import app.update.error.UpdateCheckResult;

import app.flow.ChainContext;
import app.flow.ChainStep;

import inspect.TaskInspector;

import io.FileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import loader.DoneListener;

import media.DoneEvent;

import app.model.UpdateInfo;

import net.HttpClient;
import app.log.AppLog;
import app.log.StringKey;

import org.ixrotor.android.kit.srs.framework.base.ui.fragments.BaseListFragment;

import app.permission.PermissionRequestFragment;

import session.RecordSessionManager;

import task.PriorityTask;

import threading.Dispatchers;

import ui.MultiModeHandler;

import util.FileUtil;

import video.SurfaceRenderedTask;
import video.FrameRenderListener;
import video.VideoRenderer;

public class ApkUpdateTarget implements BufferWrapper, InputBufferQueue, FrameRenderListener, DoneListener,
        com.melsabex.assistant.dadapter.common.ItemEventCallback, ActivityResultCallback,
        ChainStep, CancellationSignal.OnCancelListener, TaskInspector {

    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed object in the
     * double-checked locking below.
     */
    public static volatile ApkUpdateTarget instance;

    /**
     * Never null-checked or type-checked here; each method casts it on use.
     */
    public final Object target;

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static ApkUpdateTarget getInstance() {
        if (instance == null) {
            synchronized (ApkUpdateTarget.class) {
                if (instance == null) {
                    instance = new ApkUpdateTarget();
                }
            }
        }
        return instance;
    }

    /**
     * The shared instance gets an empty HashMap as target, so any method of it that casts target
     * to another type throws ClassCastException.
     */
    public ApkUpdateTarget() {
        this.target = new HashMap<>();
    }

    public ApkUpdateTarget(Object obj) {
        this.target = obj;
    }

    /**
     * Swaps the last two arguments, since obtain takes hierarchical before selectionMode.
     */
    public static ApkUpdateTarget obtainCollectionInfo(int rowCount, int columnCount, int selectionMode, boolean hierarchical) {
        return new ApkUpdateTarget(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, hierarchical, selectionMode));
    }

    /**
     * Pairs with wrapBuffer, which produces instances of this class.
     */
    @Override
    public Class getBufferClass() {
        return ByteBuffer.class;
    }

    /**
     * The offset is always 0, so the encrypted data must start at the beginning of the codec's
     * input buffer.
     */
    @Override
    public void queueSecureInput(int index, CryptoData cryptoData, long presentationTimeUs, int flags) {
        ((MediaCodec) this.target).queueSecureInputBuffer(index, 0, cryptoData.cryptoInfo, presentationTimeUs, flags);
    }

    /**
     * No-op, as are flush, flushFragment, shutdown and start.
     */
    @Override
    public void onDone(DoneEvent event) {

    }

    @Override
    public void setParameters(Bundle bundle) {
        ((MediaCodec) this.target).setParameters(bundle);
    }

    /**
     * With offset fixed at 0, size counts bytes from the start of the input buffer at index.
     */
    @Override
    public void queueInput(int index, int size, long presentationTimeUs, int flags) {
        ((MediaCodec) this.target).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    @Override
    public void onActivityResult(Object obj) {
        Uri uri = (Uri) obj;
        // A non-null URI keeps its grant across restarts with flags 3, the read (1) and write (2)
        // grant bits; a null URI skips this, but the message below is still sent, carrying null.
        if (uri != null) {
            ((PermissionRequestFragment) this.target).getContext().getContentResolver().takePersistableUriPermission(uri, 3);
        }
        // The result reaches the fragment's handler as what 2 about 100 ms later, not in this
        // call.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = uri;
        ((PermissionRequestFragment) this.target).handler.sendMessageDelayed(message, 100);
    }

    @Override
    public void flush() {

    }

    /**
     * Expects an ObjectTriple whose first is a Boolean flag and whose second is an UpdateInfo;
     * returns an ObjectPair of that flag and the finished APK file, or throws UpdateCheckResult
     * when the download fails.
     */
    @Override
    public Object apply(Object obj, ChainContext scope) {
        ObjectTriple triple = (ObjectTriple) obj;
        try {
            // Only when the flag is true a PostedTask runs, directly if already on the main
            // looper, otherwise posted to the main dispatcher's handler.
            if (((Boolean) triple.first).booleanValue()) {
                MainDispatcher dispatcher = Dispatchers.main;
                PostedTask notifyTask = new PostedTask(10, this, triple);
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    notifyTask.run();
                } else {
                    ((Handler) dispatcher.handler).post(notifyTask);
                }
            }
            UpdateInfo info = (UpdateInfo) triple.second;
            // Builds update_<package>_<version>.apk, for example update_com.example.app_1.2 plus
            // .apk for package com.example.app and version 1.2; the getClass call throws
            // NullPointerException first if the info is null.
            StringBuilder sb = new StringBuilder("update_");
            info.getClass();
            String apkName = android.support.v4.media.StringHelpers.appendAndBuild(sb.append(App2.context.getPackageName()).append("_"),
                    info.version, ".apk");
            File downloadDir = ((UpdateManager) this.target).getDownloadDir();
            // Partial data sits under the temp name inside the download directory until the rename
            // after success.
            File file = new File(downloadDir, FileUtil.concat(apkName, ".temp"));
            String url = ((UpdateInfo) triple.second).url;
            String absolutePath = file.getAbsolutePath();
            MultiModeHandler multiModeHandler = ((UpdateManager) this.target).getSettings().handler;
            CheckUpdateAction action = new CheckUpdateAction(((UpdateManager) this.target));
            multiModeHandler.getClass();
            // result stays -1 unless the whole body is written, and any non-zero value leads to
            // the failure path below.
            long downloaded = 0;
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            int result = -1;
            try {
                File apkFile = new File(absolutePath);
                HashMap<String, StringKey> headers = null;
                // A leftover temp file is resumed: with 4096 bytes on disk the request carries
                // Range bytes=4096-; otherwise no headers are sent.
                if (apkFile.exists()) {
                    downloaded = apkFile.length();
                    headers = new HashMap<>();
                    headers.put("Range", new StringKey("bytes=" + downloaded + "-"));
                } else {
                    apkFile.getParentFile().mkdirs();
                }
                HttpClient response = ((HttpClient) multiModeHandler.value).get(url, headers);
                // A missing connection yields -1, which fails the 2xx test and goes to the failure
                // path.
                int responseCode = response.connection == null ? -1 : response.connection.getResponseCode();
                if (200 <= responseCode && responseCode < 300) {
                    // a server that ignores the range sends the whole file: the temp file starts over
                    if (responseCode != 206) {
                        downloaded = 0;
                    }
                    // Total size is the body length plus bytes already on disk; with 4096 on disk
                    // and a 206 body of 6000, contentLength is 10096.
                    long contentLength = (response.connection == null ? 0 : response.connection.getContentLength()) + downloaded;
                    bufferedInputStream = new BufferedInputStream(response.connection == null ? null : response.connection.getInputStream());
                    // Appends only when resuming; a 200 reply resets downloaded to 0 above, so the
                    // file is truncated and rewritten.
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(apkFile, downloaded > 0));
                    byte[] buffer = new byte[8192];
                    long sinceReport = 0;
                    while (true) {
                        int read = bufferedInputStream.read(buffer);
                        if (-1 == read) {
                            break;
                        }
                        bufferedOutputStream.write(buffer, 0, read);
                        long chunk = read;
                        downloaded += chunk;
                        sinceReport += chunk;
                        // report progress about every 1% of the total
                        if (sinceReport > ((float) contentLength) * 0.01f) {
                            long percent = 100L * downloaded / contentLength;
                            MainDispatcher dispatcher = Dispatchers.main;
                            // Progress goes to the CheckUpdateAction on the main thread, run
                            // inline if already there.
                            DownloadProgressRunnable progressTask = new DownloadProgressRunnable(action, contentLength, downloaded);
                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                progressTask.run();
                            } else {
                                ((Handler) dispatcher.handler).post(progressTask);
                            }
                            sinceReport = 0;
                        }
                    }
                    // Reports any bytes left since the last report, so the final progress equals
                    // the full downloaded count.
                    if (sinceReport > 0) {
                        long percent = 100L * downloaded / contentLength;
                        MainDispatcher dispatcher = Dispatchers.main;
                        DownloadProgressRunnable progressTask = new DownloadProgressRunnable(action, contentLength, downloaded);
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            progressTask.run();
                        } else {
                            ((Handler) dispatcher.handler).post(progressTask);
                        }
                    }
                    // Flushed before result is set, so a write error here still counts as failure.
                    bufferedOutputStream.flush();
                    result = 0;
                }
            } catch (IOException e) {
                // Only IOException is caught here; result stays -1. Other throwables skip to the
                // outer catch.
                AppLog.error(e);
            } finally {
                // Each close has its own try, so a failing output close still lets the input
                // close.
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException e) {
                        AppLog.error(e);
                    }
                }
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        AppLog.error(e);
                    }
                }
            }

            // On success the flag clears and the temp file takes the final APK name in the same
            // directory.
            if (result == 0) {
                ((UpdateManager) this.target).failed = false;
                File targetDir = ((UpdateManager) this.target).getDownloadDir();
                File apkFile = new File(targetDir, apkName);
                file.renameTo(apkFile);
                FileHelper.cleanup(file);
                ((UpdateInfo) triple.second).getClass();
                ((UpdateInfo) triple.second).getClass();
                Boolean first = (Boolean) triple.first;
                ObjectPair pair = new ObjectPair();
                pair.first = first;
                pair.second = apkFile;
                return pair;
            }

            ((UpdateManager) this.target).failed = true;
            boolean booleanValue = ((Boolean) triple.first).booleanValue();
            throw new UpdateCheckResult(booleanValue, "更新失败", 5, null);
        } catch (Throwable th) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler.
            throw sneakyThrow(th);
        }
    }

    @Override
    public void flushFragment() {
    }

    /**
     * Forwards to the fragment's onItemClick with only the item, and always reports the event as
     * not consumed.
     */
    @Override
    public boolean onItemChildClick(View view, DataItem dataItem, int position) {
        ((BaseListFragment) this.target).getClass();
        ((BaseListFragment) this.target).onItemClick(dataItem);
        return false;
    }

    @Override
    public int getCount(Object obj) {
        // Reads the task passed in, not target, so it works with any target.
        return ((PriorityTask) obj).count;
    }

    @Override
    public void notifyFrameRendered() {
        // Nothing happens until the renderer has a surface.
        VideoRenderer renderer = (VideoRenderer) this.target;
        Surface surface = renderer.surface;
        if (surface != null) {
            RecordSessionManager manager = renderer.eventDispatcher;
            if (manager.handler != null) {
                // The timestamp is taken on the calling thread, so the posted task carries the
                // render time rather than its delivery time.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                manager.handler.post(new SurfaceRenderedTask(manager, surface, elapsedRealtime));
            }
            // Set even when the dispatcher has no handler and no task was posted.
            renderer.frameRendered = true;
        }
    }

    @Override
    public boolean isEnabled(Object obj) {
        return ((PriorityTask) obj).enabled;
    }

    @Override
    public boolean onItemLongClick(View view, DataItem dataItem, int position) {
        ((BaseListFragment) this.target).getClass();
        ((BaseListFragment) this.target).onItemLongClick(dataItem);
        return false;
    }

    @Override
    public void refreshSurface() {
        VideoRenderer renderer = (VideoRenderer) this.target;
        if (renderer.surface != null) {
            // Skipped when the renderer has no surface.
            renderer.updateCounters(0, 1);
        }
    }

    @Override
    public Object wrapBuffer(byte[] bytes) {
        // The buffer is backed by the given array, so later changes to either are seen in both.
        return ByteBuffer.wrap(bytes);
    }

    @Override
    public void onCancel() {
        ((CancellationSignal) this.target).cancel();
    }

    /**
     * Forwards to the fragment's onItemChildClick with the view and item; the click and
     * child-click paths cross over here and in onItemChildClick.
     */
    @Override
    public boolean onItemClick(View view, DataItem dataItem, int position) {
        ((BaseListFragment) this.target).getClass();
        ((BaseListFragment) this.target).onItemChildClick(view, dataItem);
        return false;
    }

    public FragmentManager getChildFragments() {
        return ((Fragment) this.target).getChildFragmentManager();
    }

    /**
     * Runs the child fragment manager's queued transactions now instead of waiting for them to be
     * scheduled.
     */
    public void flushFragments() {
        ((Fragment) this.target).getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void start() {
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens at runtime; at the call site T is inferred
        // as RuntimeException, and the original throwable leaves unchanged.
        throw (T) thrown;
    }
}
