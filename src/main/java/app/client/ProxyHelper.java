/*
 * Gathers unrelated helpers that share one untyped target. Its type depends on how the instance
 * was built, for example a header list, a binder map, an input stream or byte buffer to read from,
 * an update manager, a dialog, a context provider or a selection popup. Each method that uses
 * target casts it to the type it needs, so it works only on an instance built with that target.
 * The int constructor picks the initial target from kind, and kind also picks the toString format.
 * The shared getInstance object is built with kind 0, which leaves target null until it is
 * assigned.
 */
package app.client;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;

import app.base.App2;
import app.callbacks.AudioPermissionCallback;
import app.display.DensityUtil;
import app.permission.PermissionItem;
import app.permission.PermissionChecker;
import app.recorder.DeathWatcher;
import app.recorder.RecordQuality;
import app.update.ObjectTriple;
import app.update.UpdateManager;
import app.update.error.UpdateCheckResult;
import app.model.UpdateInfo;
import app.flow.ChainContext;
import app.flow.ChainStep;
import app.dialog.UpdateAlertDialog;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.bumptech.glide.request.FutureTarget;
import com.melsabex.assistant.dadapter.common.DataItem;
import com.melsabex.assistant.dadapter.common.ItemEventCallback;
import com.google.common.util.concurrent.FutureCallback;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ixrotor.android.kit.srs.ui.dialog.ItemSelectPopup;
import org.ixrotor.android.kit.srs.ui.dialog.SelectItem;
import org.ixrotor.android.kit.srs.ui.dialog.SelectListener;
import org.ixrotor.android.kit.srs.ui.fragments.ScreenRecorderFragment_v2;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;

public final class ProxyHelper implements FutureCallback, ItemEventCallback, ChainStep {
    /**
     * Created lazily with double-checked locking; kind 0 sets no target.
     */
    public static volatile ProxyHelper instance;
    public int kind;
    /**
     * Each method that uses target casts it without checking kind, so a mismatched target throws
     * ClassCastException.
     */
    public Object target;

    public ProxyHelper(int kind) {
        this.kind = kind;
        // Kinds 11 and 20 start with an empty map, kind 18 with a list of initial capacity 20, and
        // every other kind with a null target.
        if (kind == 11) {
            this.target = new HashMap();
        } else if (kind == 18) {
            this.target = new ArrayList(20);
        } else if (kind != 20) {
        } else {
            this.target = new HashMap();
        }
    }

    public static ByteArrayInputStream parseDataUrl(String dataUrl) {
        // Accepts only strings shaped like data:image/png;base64, followed by the payload. The
        // part before the first comma must end with ;base64, and everything after the comma is
        // decoded. A null argument throws NullPointerException, and an invalid payload makes
        // Base64.decode throw IllegalArgumentException.
        if (!dataUrl.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }
        // Position of the first comma; the header is everything before it and the payload
        // everything after.
        int indexOf = dataUrl.indexOf(44);
        if (indexOf == -1) {
            throw new IllegalArgumentException("Missing comma in data URL.");
        }
        if (!dataUrl.substring(0, indexOf).endsWith(";base64")) {
            throw new IllegalArgumentException("Not a base64 image data URL.");
        } else {
            return new ByteArrayInputStream(Base64.decode(dataUrl.substring(indexOf + 1), Base64.DEFAULT));
        }
    }

    public static ProxyHelper getInstance() {
        if (instance == null) {
            synchronized (ProxyHelper.class) {
                if (instance == null) {
                    instance = new ProxyHelper(0);
                }
            }
        }
        return instance;
    }

    public final long skip(long byteCount) throws IOException {
        InputStream inputStream;
        // A negative count skips nothing and returns 0.
        if (byteCount < 0) {
            return 0L;
        }
        long remaining = byteCount;
        while (remaining > 0) {
            inputStream = (InputStream) this.target;
            long skip = inputStream.skip(remaining);
            // InputStream.skip may return 0 before the end, so reading one byte tells a real end
            // (-1) from a stall, and a successful read counts as one skipped byte. E.g. skip(10)
            // with 4 bytes left skips 4, then hits -1 and returns 4.
            if (skip <= 0) {
                if (inputStream.read() == -1) {
                    break;
                } else {
                    skip = 1;
                }
            }
            remaining -= skip;
        }
        return byteCount - remaining;
    }

    public final short getUInt8() throws IOException {
        // Returns the next byte as 0 to 255 and throws EOFException at end of stream instead of
        // returning -1.
        int read = ((InputStream) this.target).read();
        if (read != -1) {
            return (short) read;
        }
        throw new java.io.EOFException();
    }

    public final int getUInt16() throws IOException {
        // Big-endian: the left call runs first, so its byte is the high one; e.g. bytes 0x12 then
        // 0x34 give 0x1234.
        return getUInt8() << 8 | getUInt8();
    }

    public final int read(int byteCount, byte[] buffer) throws IOException {
        int total = 0;
        InputStream inputStream;
        int read = 0;
        // Keeps reading until byteCount bytes are in buffer or the stream ends; a shorter total
        // means the end came first.
        while (total < byteCount) {
            inputStream = (InputStream) this.target;
            read = inputStream.read(buffer, total, byteCount - total);
            if (read == -1) {
                break;
            } else {
                total += read;
            }
        }
        // Only a stream already at its end on the first read throws; a partial read returns the
        // bytes gathered, and a byteCount of 0 returns 0 without reading.
        if (total != 0 || read != -1) {
            return total;
        }
        throw new java.io.EOFException();
    }

    /**
     * Headers are kept as a flat list of alternating name and value, so names sit at even indexes.
     * The value is trimmed, and adding a name that already exists adds another pair.
     */
    public final void addHeader(String key, String value) {
        ((List) this.target).add(key);
        ((List) this.target).add(value.trim());
    }

    /**
     * Update-check chain step. A cancelled triple ends the chain by throwing UpdateCheckResult
     * with code 8. Otherwise it looks for an APK already on disk, first at the recorded apkPath
     * and then in the download directory. If it finds one, it records the path and throws
     * UpdateCheckResult with code 4 carrying the file. If it finds none, it returns the triple
     * unchanged.
     */
    @Override // app.flow.ChainStep
    public final Object apply(Object obj, ChainContext chain) {
        ObjectTriple triple = (ObjectTriple) obj;
        if (((Boolean) triple.third).booleanValue()) {
            throw new UpdateCheckResult((Boolean) triple.first, "更新被取消", 8, triple);
        }
        UpdateInfo info = (UpdateInfo) triple.second;
        File file = null;
        // A null or empty apkPath goes straight to the directory scan.
        File localFile = !TextUtils.isEmpty(info.apkPath) ? new File(info.apkPath) : null;
        if (localFile == null || !localFile.exists()) {
            UpdateManager manager = (UpdateManager) this.target;
            Context context = manager.context;
            File downloadDir = manager.getDownloadDir();
            if (downloadDir.exists() && downloadDir.isDirectory()) {
                File[] listFiles = downloadDir.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    // The first matching .apk ends the scan, so with several matches the one
                    // listFiles returns first wins; files without the .apk suffix are passed over.
                    for (File candidate : listFiles) {
                        String packageName = App2.appContext.getPackageName();
                        String versionName = info.versionName;
                        boolean strict = manager.getConfig().strictCheck;
                        String lowerCase = candidate.getName().toLowerCase();
                        if (lowerCase.endsWith(".apk")) {
                            // Unless the check is strict, a file named after the expected update is taken as it is.
                            if (strict || !lowerCase.equals("update_" + packageName + "_" + versionName + ".apk")) {
                                // The archive must report the running app's package name, compared
                                // ignoring case, and exactly the expected version name; an archive
                                // that cannot be parsed, or an empty expected version, is skipped.
                                PackageInfo packageArchiveInfo = context.getPackageManager()
                                        .getPackageArchiveInfo(candidate.getAbsolutePath(), 65);
                                if (packageArchiveInfo == null) {
                                    continue;
                                }
                                String archivePackageName = packageArchiveInfo.applicationInfo.packageName;
                                String archiveVersionName = packageArchiveInfo.versionName;
                                if (!packageName.equalsIgnoreCase(archivePackageName) || TextUtils.isEmpty(versionName)
                                        || !versionName.equals(archiveVersionName)) {
                                    continue;
                                }
                            }
                            file = candidate;
                            break;
                        }
                    }
                }
            }
            // Null when no candidate matched, which leads to the pass-through below.
            localFile = file;
        }
        if (localFile == null || !localFile.exists()) {
            return triple;
        }
        // The found path is written back into info before the early exit; the thrown result
        // carries the same file.
        info.apkPath = localFile.getAbsolutePath();
        throw new UpdateCheckResult((Boolean) triple.first, "找到本地匹配的文件，提前结束流程", 4, localFile);
    }

    @Override // com.melsabex.assistant.dadapter.common.ItemEventCallback
    public final boolean onItemLongClick(View view, DataItem dataItem, int i) {
        SelectItem item = (SelectItem) dataItem;
        return false;
    }

    public final Context getAppContext() {
        // Needs a context provider as target, and throws if that provider returns a null context.
        Context applicationContext = getMvcSupporter().getApplicationContext();
        if (applicationContext == null) {
            throw new IllegalArgumentException("getApplicationContext() can't return null");
        }
        return applicationContext;
    }

    public final UpdateAlertDialog getDialog(Context context) {
        // The cached dialog is reused only when it was built on the same context, comparing after
        // unwrapping one ContextThemeWrapper layer; otherwise a new dialog replaces it. With a
        // null context the old dialog, possibly null, is returned.
        UpdateAlertDialog dialog = (UpdateAlertDialog) this.target;
        if (dialog != null) {
            Context dialogContext = dialog.getContext();
            if ((ContextThemeWrapper.class.isInstance(dialogContext)
                    ? ((ContextThemeWrapper) dialogContext).getBaseContext() : dialogContext) == context) {
                return (UpdateAlertDialog) this.target;
            }
        }
        if (context != null) {
            this.target = new UpdateAlertDialog(context);
        }
        return (UpdateAlertDialog) this.target;
    }

    /**
     * Child-view clicks are not consumed.
     */
    @Override // com.melsabex.assistant.dadapter.common.ItemEventCallback
    public final boolean onItemChildClick(View view, DataItem dataItem, int i) {
        SelectItem item = (SelectItem) dataItem;
        return false;
    }

    public final ContextProvider getMvcSupporter() {
        // Throws instead of returning null while no provider has been set as target.
        if (this.target == null) {
            throw new IllegalArgumentException("You must called setMVCSupporter(IMVCSupporter aSupporter) first!");
        }
        return (ContextProvider) this.target;
    }

    public final IInterface getBinder(int pid) {
        IInterface iInterface;
        // Locks the map itself, the same lock unregisterBinder takes; pid is boxed to Integer,
        // matching the keys that method removes.
        synchronized (this.target) {
            DeathWatcher watcher = (DeathWatcher) ((Map) this.target).get(pid);
            iInterface = watcher == null ? null : watcher.binder;
        }
        return iInterface;
    }

    @Override // com.google.common.util.concurrent.FutureCallback
    public final void onFailure(Throwable th) {
        ((FutureTarget) this.target).getClass();
        throw null;
    }

    @Override // com.google.common.util.concurrent.FutureCallback
    public final void onSuccess(Object obj) {
        ((FutureTarget) this.target).getClass();
        throw null;
    }

    /**
     * Marks the clicked item selected, unselects the previous one and refreshes the list. It then
     * applies the choice through the listener, stores the new selection and dismisses the popup,
     * returning true.
     */
    @Override // com.melsabex.assistant.dadapter.common.ItemEventCallback
    public final boolean onItemClick(View view, DataItem dataItem, int position) {
        SelectItem selectItem = (SelectItem) dataItem;
        selectItem.selected = true;
        DataItem previousItem = ((ItemSelectPopup) this.target).selectedItem;
        // Clicking the already selected item keeps it selected.
        if (previousItem != null && selectItem != previousItem) {
            previousItem.selected = false;
        }
        ((ItemSelectPopup) this.target).adapter.notifyDataSetChanged();
        ItemSelectPopup itemSelectPopup = (ItemSelectPopup) this.target;
        // The listener is cast to ScreenRecorderFragment_v2, and the popup title picks which
        // setting changes: quality, orientation or audio source. An unknown title changes no
        // setting but still records the selection.
        SelectListener selectListener = itemSelectPopup.listener;
        if (selectListener != null) {
            SelectItem previousSelectItem = itemSelectPopup.selectedItem;
            String title = itemSelectPopup.title;
            ScreenRecorderFragment_v2 fragment = (ScreenRecorderFragment_v2) selectListener;
            String label = selectItem.label;
            Object value = selectItem.value;
            if (fragment.qualityTitle.equals(title)) {
                RecordQuality recordQuality = (RecordQuality) value;
                fragment.qualityValueTv.setText(label);
                // Saved to MMKV by enum name and applied to the recorder config right away.
                MMKV.defaultMMKV().encode("sk_rq", recordQuality.name());
                ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().quality = recordQuality;
                // For the screen-size quality, the config's width and height are overwritten with
                // the current screen size.
                if (RecordQuality.DEPEND_SCREEN_SIZE == recordQuality) {
                    ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().height = DensityUtil.getScreenSize(fragment.getContext()).height;
                    ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().width = DensityUtil.getScreenSize(fragment.getContext()).width;
                }
            } else if (fragment.orientationTitle.equals(title)) {
                int orientation = ((Integer) value).intValue();
                fragment.orientationValueTv.setText(label);
                MMKV.defaultMMKV().encode("sk_ro", orientation);
                ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().orientation = orientation;
            } else if (fragment.audioTitle.equals(title)) {
                int audioSource = ((Integer) value).intValue();
                // Source 1 is applied directly; any other source first needs the microphone
                // permission.
                if (1 == audioSource) {
                    fragment.audioValueTv.setText(label);
                    MMKV.defaultMMKV().encode("sk_ra", audioSource);
                    ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().audioSource = audioSource;
                } else {
                    LinkedList linkedList = new LinkedList();
                    linkedList.add(new PermissionItem("android.permission.RECORD_AUDIO", "获取麦克风", "采集声音", true));
                    PermissionChecker permissionManager = PermissionChecker.getInstance();
                    Context applicationContext = fragment.getContext().getApplicationContext();
                    permissionManager.getClass();
                    // Only permissions not yet granted come back; an empty list means the choice
                    // is saved and applied at once.
                    LinkedList notGranted = permissionManager.filterNotGranted(applicationContext, linkedList);
                    if (notGranted.isEmpty()) {
                        MMKV.defaultMMKV().encode("sk_ra", audioSource);
                        ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().audioSource = audioSource;
                        fragment.audioValueTv.setText(label);
                    } else {
                        // The callback receives the chosen source, the new item and the earlier
                        // selection; the setting itself is left unchanged here.
                        PermissionChecker.getInstance().requestPermissions(notGranted,
                                new AudioPermissionCallback(fragment, audioSource, selectItem, previousSelectItem));
                    }
                }
            }
        }
        // Recorded as selected even while a permission request is still pending.
        itemSelectPopup.selectedItem = selectItem;
        itemSelectPopup.dismiss();
        return true;
    }

    public final void checkProcessName() {
        ActivityManager activityManager = (ActivityManager) getAppContext().getSystemService("activity");
        ApplicationInfo applicationInfo = getAppContext().getApplicationInfo();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (int i = 0; i < runningAppProcesses.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = runningAppProcesses.get(i);
            // Stops at the entry whose pid is this process's pid.
            if (android.os.Process.myPid() == runningAppProcessInfo.pid) {
                runningAppProcessInfo.processName.equals(applicationInfo.processName);
                break;
            }
        }
        getMvcSupporter().getClass();
    }

    public final long readUInt32() {
        // Reads four bytes in the buffer's order (big-endian when built by the ByteBuffer
        // constructor) and masks them to 32 bits so the result is unsigned; an int of -1 yields
        // 4294967295.
        return ((ByteBuffer) this.target).getInt() & 4294967295L;
    }

    public final void removeHeader(String key) {
        // Steps over names only. After a pair is removed the index moves back by 2, so the loop's
        // increment rechecks the pair that shifted into place, and every pair with the name, in
        // any case, goes. E.g. [A,1,B,2,a,3] with key A ends as [B,2].
        for (int i = 0; i < ((List) this.target).size(); i += 2) {
            if (key.equalsIgnoreCase((String) ((List) this.target).get(i))) {
                ((List) this.target).remove(i);
                ((List) this.target).remove(i);
                i -= 2;
            }
        }
    }

    public final void putHeader(String key, String value) {
        okhttp3.Headers.of(key, value); // checks the name and the value
        // Runs after the check, so an invalid header leaves the list untouched; removing first
        // makes the new pair replace every existing value of that name.
        removeHeader(key);
        addHeader(key, value);
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            // Only kind 16 prints its target as a request manager fragment; other kinds use the
            // default Object format.
            case 16:
                return super.toString() + "{fragment=" + ((SupportRequestManagerFragment) this.target) + "}";
            default:
                return super.toString();
        }
    }

    public final void skipBytes(int byteCount) {
        // Moves the position forward without reading; a result past the limit or below zero throws
        // IllegalArgumentException.
        ByteBuffer byteBuffer = (ByteBuffer) this.target;
        ((Buffer) byteBuffer).position(byteBuffer.position() + byteCount);
    }

    public final boolean unregisterBinder(int pid) {
        // Same lock as getBinder. The watcher is unlinked from the binder's death notice inside
        // it, and false means no watcher was registered for the pid.
        synchronized (this.target) {
            DeathWatcher deathWatcher = (DeathWatcher) ((Map) this.target).remove(Integer.valueOf(pid));
            if (deathWatcher == null) {
                return false;
            }
            deathWatcher.binder.asBinder().unlinkToDeath(deathWatcher, 0);
        }
        return true;
    }

    /**
     * Takes any target as is; in this constructor kind only affects toString.
     */
    public ProxyHelper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public ProxyHelper(ByteBuffer byteBuffer) {
        // Kind 6. The caller's own buffer is switched to big-endian, since order changes the
        // buffer in place, so readUInt32 takes the high byte first.
        this(byteBuffer, 6);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
    }
}
