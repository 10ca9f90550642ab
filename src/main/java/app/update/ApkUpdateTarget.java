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

import androidx.activity.result.c_2;
import androidx.appcompat.widget.j_2;
import androidx.fragment.app.h0_2;
import androidx.fragment.app.o1_2;
import androidx.fragment.app.t0_2;
import androidx.lifecycle.c0_2;

import app.App2;

import buffer.BitReader;

import codec.InputBufferQueue;

import com.melsabex.assistant.dadapter.common.DataItem;

import crypto.CryptoData;

import app.update2.CheckUpdateAction;
import app.update2.ObjectPair;
import app.update2.ObjectTriple;
import download.ProgressTask;
import download.Updater;

import executor.MainDispatcher;

import failure.UpdateException;

import flow.Operation;
import flow.Scope;

import inspect.TaskInspector;

import io.FileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.HashMap;

import loader.RxErrors;

import media.DoneEvent;

import model.UpdateInfo;

import net.HttpClient;
import app.log.StringKey;

import org.ixrotor.android.kit.srs.framework.base.ui.fragments.BaseListFragment;

import app.permission.PermissionRequestFragment;

import session.RecordSessionManager;

import task.PriorityTask;

import threading.Dispatchers;

import ui.MultiModeHandler;

import util.FileUtil;

import video.SurfaceRenderedTask;
import video.VersionInfo;
import video.VideoRenderer;

public class ApkUpdateTarget implements BitReader, InputBufferQueue, VersionInfo, RxErrors,
        com.melsabex.assistant.dadapter.common.ItemEventCallback, c_2,
        Operation, c0_2, TaskInspector {

    public static volatile ApkUpdateTarget instance;

    public final Object target;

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

    public ApkUpdateTarget() {
        this.target = new HashMap<>();
    }

    public ApkUpdateTarget(Object obj) {
        this.target = obj;
    }

    public static ApkUpdateTarget obtainCollectionInfo(int rowCount, int columnCount, int selectionMode, boolean hierarchical) {
        return new ApkUpdateTarget(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, hierarchical, selectionMode));
    }

    @Override
    public Class getBufferClass() {
        return ByteBuffer.class;
    }

    @Override
    public void queueSecureInput(int index, CryptoData cryptoData, long presentationTimeUs, int flags) {
        ((MediaCodec) this.target).queueSecureInputBuffer(index, 0, cryptoData.cryptoInfo, presentationTimeUs, flags);
    }

    @Override
    public void onDone(DoneEvent event) {

    }

    @Override
    public void setParameters2(Bundle bundle) {
        ((MediaCodec) this.target).setParameters(bundle);
    }

    @Override
    public void queueInput(int index, int size, long presentationTimeUs, int flags) {
        ((MediaCodec) this.target).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    @Override
    public void f(Object obj) {
        Uri uri = (Uri) obj;
        if (uri != null) {
            ((PermissionRequestFragment) this.target).getContext().getContentResolver().takePersistableUriPermission(uri, 3);
        }
        Message obtain = Message.obtain();
        obtain.what = 2;
        obtain.obj = uri;
        ((PermissionRequestFragment) this.target).handler.sendMessageDelayed(obtain, 100);
    }

    @Override
    public void flush() {

    }

    @Override
    public Object downloadUpdate(Object obj, Scope scope) {
        ObjectTriple triple = (ObjectTriple) obj;
        try {
            if (((Boolean) triple.first).booleanValue()) {
                MainDispatcher dispatcher = Dispatchers.main;
                j_2 notifyTask = new j_2(10, this, triple);
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    notifyTask.run();
                } else {
                    ((Handler) dispatcher.handler).post(notifyTask);
                }
            }
            UpdateInfo info = (UpdateInfo) triple.second;
            Updater current = Updater.instance;
            StringBuilder sb = new StringBuilder("update_");
            info.getClass();
            String apkName = android.support.v4.media.a_2.q(sb.append(App2.context.getPackageName()).append("_"),
                    info.version, ".apk");
            File downloadDir = ((Updater) this.target).getDownloadDir();
            File file = new File(downloadDir, FileUtil.concat(apkName, ".temp"));
            String str = ((UpdateInfo) triple.second).url;
            String absolutePath = file.getAbsolutePath();
            MultiModeHandler multiModeHandler = ((Updater) this.target).getSettings().handler;
            CheckUpdateAction action = new CheckUpdateAction(((Updater) this.target));
            multiModeHandler.getClass();
            long downloaded = 0;
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            int result = -1;
            try {
                File file2 = new File(absolutePath);
                HashMap<String, StringKey> hashMap = null;
                if (file2.exists()) {
                    downloaded = file2.length();
                    hashMap = new HashMap<>();
                    hashMap.put("Range", new StringKey("bytes=" + downloaded + "-"));
                } else {
                    file2.getParentFile().mkdirs();
                }
                androidx.fragment.app.d_2 response = ((androidx.fragment.app.d_2) (HttpClient) multiModeHandler.value).o(str, hashMap);
                int responseCode = ((HttpURLConnection) response.a) == null ? -1 : ((HttpURLConnection) response.a).getResponseCode();
                if (200 <= responseCode && responseCode < 300) {
                    long contentLength = (((HttpURLConnection) response.a) == null ? 0 : ((HttpURLConnection) response.a).getContentLength()) + downloaded;
                    bufferedInputStream = new BufferedInputStream(((HttpURLConnection) response.a) == null ? null : ((HttpURLConnection) response.a).getInputStream());
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file2, downloaded > 0));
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
                            ProgressTask progressTask = new ProgressTask(action, contentLength, downloaded);
                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                progressTask.run();
                            } else {
                                ((Handler) dispatcher.handler).post(progressTask);
                            }
                            sinceReport = 0;
                        }
                    }
                    if (sinceReport > 0) {
                        long percent = 100L * downloaded / contentLength;
                        MainDispatcher dispatcher = Dispatchers.main;
                        ProgressTask progressTask = new ProgressTask(action, contentLength, downloaded);
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            progressTask.run();
                        } else {
                            ((Handler) dispatcher.handler).post(progressTask);
                        }
                    }
                    bufferedOutputStream.flush();
                    result = 0;
                }
            } catch (IOException e) {
                com.bumptech.glide.c_2.u(e);
            } finally {
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException e) {
                        com.bumptech.glide.c_2.u(e);
                    }
                }
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        com.bumptech.glide.c_2.u(e);
                    }
                }
            }

            if (result == 0) {
                ((Updater) this.target).failed = false;
                File targetDir = ((Updater) this.target).getDownloadDir();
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

            ((Updater) this.target).failed = true;
            boolean booleanValue = ((Boolean) triple.first).booleanValue();
            throw new UpdateException(booleanValue, "更新失败", 5, null);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public void flushFragment() {
    }

    @Override
    public boolean onItemChildClick(View view, DataItem dataItem, int position) {
        ((BaseListFragment) this.target).getClass();
        ((BaseListFragment) this.target).onItemChildClicked(dataItem);
        return false;
    }

    @Override
    public int getCount(Object obj) {
        return ((PriorityTask) obj).count;
    }

    @Override
    public void notifyFrameRendered() {
        VideoRenderer renderer = (VideoRenderer) this.target;
        Surface surface = renderer.surface;
        if (surface != null) {
            RecordSessionManager manager = renderer.eventDispatcher;
            if (((Handler) manager.handler) != null) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                ((Handler) manager.handler).post(new SurfaceRenderedTask(manager, surface, elapsedRealtime));
            }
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
        ((BaseListFragment) this.target).onItemLongClicked(dataItem);
        return false;
    }

    @Override
    public void refreshSurface() {
        VideoRenderer renderer = (VideoRenderer) this.target;
        if (renderer.surface != null) {
            renderer.updateCounters(0, 1);
        }
    }

    @Override
    public Object wrapBuffer(byte[] bytes) {
        return ByteBuffer.wrap(bytes);
    }

    @Override
    public void onCancel() {
        ((o1_2) this.target).a();
    }

    @Override
    public boolean onItemClick(View view, DataItem dataItem, int position) {
        ((BaseListFragment) this.target).getClass();
        ((BaseListFragment) this.target).onItemClicked(view, dataItem);
        return false;
    }

    public t0_2 getChildFragments() {
        return ((h0_2) this.target).d;
    }

    public void flushFragments() {
        ((h0_2) this.target).d.I();
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void start() {
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
