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
import app.update2.ObjectTriple;
import app.update2.UpdateManager;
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
    public static volatile ProxyHelper instance;
    public int kind;
    public Object target;

    public ProxyHelper(int i) {
        this.kind = i;
        if (i == 11) {
            this.target = new HashMap();
        } else if (i == 18) {
            this.target = new ArrayList(20);
        } else if (i != 20) {
        } else {
            this.target = new HashMap();
        }
    }

    public static ByteArrayInputStream parseDataUrl(String dataUrl) {
        if (!dataUrl.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }
        int indexOf = dataUrl.indexOf(44);
        if (indexOf == -1) {
            throw new IllegalArgumentException("Missing comma in data URL.");
        }
        if (!dataUrl.substring(0, indexOf).endsWith(";base64")) {
            throw new IllegalArgumentException("Not a base64 image data URL.");
        } else {
            return new ByteArrayInputStream(Base64.decode(dataUrl.substring(indexOf + 1), 0));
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

    public final long skip(long j) throws IOException {
        InputStream inputStream;
        if (j < 0) {
            return 0L;
        }
        long j2 = j;
        while (j2 > 0) {
            inputStream = (InputStream) this.target;
            long skip = inputStream.skip(j2);
            if (skip <= 0) {
                if (inputStream.read() == -1) {
                    break;
                } else {
                    skip = 1;
                }
            }
            j2 -= skip;
        }
        return j - j2;
    }

    public final short getUInt8() throws IOException {
        int read = ((InputStream) this.target).read();
        if (read != -1) {
            return (short) read;
        }
        throw new java.io.EOFException();
    }

    public final int getUInt16() throws IOException {
        return getUInt8() << 8 | getUInt8();
    }

    public final int read(int i, byte[] bArr) throws IOException {
        int total = 0;
        InputStream inputStream;
        int read = 0;
        while (total < i) {
            inputStream = (InputStream) this.target;
            read = inputStream.read(bArr, total, i - total);
            if (read == -1) {
                break;
            } else {
                total += read;
            }
        }
        if (total != 0 || read != -1) {
            return total;
        }
        throw new java.io.EOFException();
    }

    public final void addHeader(String key, String value) {
        ((List) this.target).add(key);
        ((List) this.target).add(value.trim());
    }

    @Override // app.flow.ChainStep
    public final Object apply(Object obj, ChainContext chain) {
        ObjectTriple triple = (ObjectTriple) obj;
        if (((Boolean) triple.third).booleanValue()) {
            throw new UpdateCheckResult((Boolean) triple.first, "更新被取消", 8, triple);
        }
        UpdateInfo info = (UpdateInfo) triple.second;
        File file = null;
        File localFile = !TextUtils.isEmpty(info.apkPath) ? new File(info.apkPath) : null;
        if (localFile == null || !localFile.exists()) {
            UpdateManager manager = (UpdateManager) this.target;
            Context context = manager.context;
            File f = manager.getDownloadDir();
            if (f.exists() && f.isDirectory()) {
                File[] listFiles = f.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File file2 : listFiles) {
                        String name = App2.appContext.getPackageName();
                        String versionName = info.versionName;
                        boolean strict = manager.getConfig().strictCheck;
                        String lowerCase = file2.getName().toLowerCase();
                        if (lowerCase.endsWith(".apk")) {
                            // Unless the check is strict, a file named after the expected update is taken as it is.
                            if (strict || !lowerCase.equals("update_" + name + "_" + versionName + ".apk")) {
                                PackageInfo packageArchiveInfo = context.getPackageManager()
                                        .getPackageArchiveInfo(file2.getAbsolutePath(), 65);
                                if (packageArchiveInfo == null) {
                                    continue;
                                }
                                String name2 = packageArchiveInfo.applicationInfo.packageName;
                                String str = packageArchiveInfo.versionName;
                                if (!name.equalsIgnoreCase(name2) || TextUtils.isEmpty(versionName)
                                        || !versionName.equals(str)) {
                                    continue;
                                }
                            }
                            file = file2;
                            break;
                        }
                    }
                }
            }
            localFile = file;
        }
        if (localFile == null || !localFile.exists()) {
            return triple;
        }
        info.apkPath = localFile.getAbsolutePath();
        throw new UpdateCheckResult((Boolean) triple.first, "找到本地匹配的文件，提前结束流程", 4, localFile);
    }

    @Override // com.melsabex.assistant.dadapter.common.ItemEventCallback
    public final boolean onItemLongClick(View view, DataItem dataItem, int i) {
        SelectItem item = (SelectItem) dataItem;
        return false;
    }

    public final Context getAppContext() {
        Context applicationContext = getMvcSupporter().getApplicationContext();
        if (applicationContext == null) {
            throw new IllegalArgumentException("getApplicationContext() can't return null");
        }
        return applicationContext;
    }

    public final UpdateAlertDialog getDialog(Context context) {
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

    @Override // com.melsabex.assistant.dadapter.common.ItemEventCallback
    public final boolean onItemChildClick(View view, DataItem dataItem, int i) {
        SelectItem item = (SelectItem) dataItem;
        return false;
    }

    public final ContextProvider getMvcSupporter() {
        if ((ContextProvider) this.target == null) {
            throw new IllegalArgumentException("You must called setMVCSupporter(IMVCSupporter aSupporter) first!");
        }
        return (ContextProvider) this.target;
    }

    public final IInterface getBinder(int pid) {
        IInterface iInterface;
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

    @Override // com.melsabex.assistant.dadapter.common.ItemEventCallback
    public final boolean onItemClick(View view, DataItem dataItem, int position) {
        SelectItem selectItem = (SelectItem) dataItem;
        selectItem.selected = true;
        DataItem selectItem2 = ((ItemSelectPopup) this.target).selectedItem;
        if (selectItem2 != null && selectItem != selectItem2) {
            selectItem2.selected = false;
        }
        ((ItemSelectPopup) this.target).adapter.notifyDataSetChanged();
        ItemSelectPopup itemSelectPopup = (ItemSelectPopup) this.target;
        SelectListener selectListener = itemSelectPopup.listener;
        if (selectListener != null) {
            SelectItem selectItem3 = itemSelectPopup.selectedItem;
            String str = itemSelectPopup.title;
            ScreenRecorderFragment_v2 fragment = (ScreenRecorderFragment_v2) selectListener;
            boolean equals = fragment.qualityTitle.equals(str);
            String str2 = selectItem.label;
            Object value = selectItem.value;
            if (equals) {
                RecordQuality recordQuality = (RecordQuality) value;
                fragment.qualityValueTv.setText(str2);
                MMKV.defaultMMKV().encode("sk_rq", recordQuality.name());
                ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().quality = recordQuality;
                if (RecordQuality.DEPEND_SCREEN_SIZE == recordQuality) {
                    ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().height = DensityUtil.getScreenSize(fragment.getContext()).height;
                    ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().width = DensityUtil.getScreenSize(fragment.getContext()).width;
                }
            } else if (fragment.orientationTitle.equals(str)) {
                int intValue = ((Integer) value).intValue();
                fragment.orientationValueTv.setText(str2);
                MMKV.defaultMMKV().encode("sk_ro", intValue);
                ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().orientation = intValue;
            } else if (fragment.audioTitle.equals(str)) {
                int intValue2 = ((Integer) value).intValue();
                if (1 == intValue2) {
                    fragment.audioValueTv.setText(str2);
                    MMKV.defaultMMKV().encode("sk_ra", intValue2);
                    ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().audioSource = intValue2;
                } else {
                    LinkedList linkedList = new LinkedList();
                    linkedList.add(new PermissionItem("android.permission.RECORD_AUDIO", "获取麦克风", "采集声音", true));
                    PermissionChecker permissionManager = PermissionChecker.getInstance();
                    Context applicationContext = fragment.getContext().getApplicationContext();
                    permissionManager.getClass();
                    LinkedList linkedList2 = permissionManager.filterNotGranted(applicationContext, linkedList);
                    if (linkedList2.isEmpty()) {
                        MMKV.defaultMMKV().encode("sk_ra", intValue2);
                        ScreenRecordManager.getInstance(fragment.getContext()).getRecordConfig().audioSource = intValue2;
                        fragment.audioValueTv.setText(str2);
                    } else {
                        PermissionChecker.getInstance().requestPermissions(linkedList2,
                                new AudioPermissionCallback(fragment, intValue2, selectItem, selectItem3));
                    }
                }
            }
        }
        ItemSelectPopup itemSelectPopup2 = (ItemSelectPopup) this.target;
        itemSelectPopup2.selectedItem = selectItem;
        itemSelectPopup2.dismiss();
        return true;
    }

    public final void checkProcessName() {
        ActivityManager activityManager = (ActivityManager) getAppContext().getSystemService("activity");
        ApplicationInfo applicationInfo = getAppContext().getApplicationInfo();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (int i = 0; i < runningAppProcesses.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = runningAppProcesses.get(i);
            if (android.os.Process.myPid() == runningAppProcessInfo.pid) {
                runningAppProcessInfo.processName.equals(applicationInfo.processName);
                break;
            }
        }
        getMvcSupporter().getClass();
    }

    public final long readUInt32() {
        return ((ByteBuffer) this.target).getInt() & 4294967295L;
    }

    public final void removeHeader(String key) {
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
        removeHeader(key);
        addHeader(key, value);
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 16:
                return super.toString() + "{fragment=" + ((SupportRequestManagerFragment) this.target) + "}";
            default:
                return super.toString();
        }
    }

    public final void skipBytes(int i) {
        ByteBuffer byteBuffer = (ByteBuffer) this.target;
        ((Buffer) byteBuffer).position(byteBuffer.position() + i);
    }

    public final boolean unregisterBinder(int pid) {
        synchronized (this.target) {
            DeathWatcher deathWatcher = (DeathWatcher) ((Map) this.target).remove(Integer.valueOf(pid));
            if (deathWatcher == null) {
                return false;
            }
            deathWatcher.binder.asBinder().unlinkToDeath(deathWatcher, 0);
        }
        return true;
    }

    public ProxyHelper(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    public ProxyHelper(ByteBuffer byteBuffer) {
        this(byteBuffer, 6);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
    }
}
