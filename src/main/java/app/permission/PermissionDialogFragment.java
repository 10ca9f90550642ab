/*
 * Requests the permission at currentIndex in items and routes each dialog button either to a new
 * system request or to a settings screen. onCreate registers the request launcher, then either
 * shows a named permission dialog first or requests at once. Dialog clicks are dispatched by the
 * dialog's requestTag. A successful settings jump sets pendingSettingsReturn so that onStart
 * re-requests the same permission when the user comes back. A negative button on any known tag
 * hands the items to the page through onResult and removes the fragment.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import java.util.LinkedList;

import androidx.activity.result.contract.ActivityResultContracts;

import callback.PermissionResultCallback;

/**
 * 逐个请求权限列表中的权限
 */
public final class PermissionDialogFragment extends PermissionFragment {

    public PermissionDialogFragment() {
        super();
    }

    /**
     * Permissions to request, read by index and handed back whole to the page in onResult; cleared
     * in onDestroy.
     */
    public LinkedList<PermissionItem> items;

    /**
     * Index into items of the permission being requested; set to 0 in onCreate, and
     * requestCurrentPermission launches nothing outside 0..items.size()-1.
     */
    public int currentIndex;

    /**
     * Launcher for the system permission contract, registered in onCreate and unregistered in
     * onDestroy; results go to a PermissionResultCallback built with this fragment.
     */
    public ActivityResultLauncher resultLauncher;

    /**
     * Set only when a settings screen was actually started, so the next onStart requests the
     * current permission again and then clears the flag.
     */
    public boolean pendingSettingsReturn;

    @Override
    public final void onDialogClick(PermissionDialog dialog, int which) {
        // The tag says which dialog was clicked; an unknown tag ends the method with no result and
        // no removal.
        String requestTag = dialog.requestTag;
        // Any button other than negative on the rationale dialog goes on to the system request.
        if (("rationale".equals(requestTag))) {// 请求权限分析
            if (DialogInterface.BUTTON_NEGATIVE != which) {
                requestCurrentPermission();
                return;
            }
        } else if ("request_permission".equals(requestTag)) {// 请求权限
            if (DialogInterface.BUTTON_NEGATIVE != which) {
                requestCurrentPermission();
                return;
            }
        } else if ("jump_setting".equals(requestTag)) {// 跳转到设置
            if (DialogInterface.BUTTON_NEGATIVE != which) {
                Object permission = dialog.extras.get("permission");
                boolean succeed = false;
                // All-files access has its own settings action; it is started from the application
                // context, which is why the new-task flag is added.
                if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().getApplicationContext().startActivity(intent);
                    succeed = true;
                } else {
                    Context appCtx = getContext().getApplicationContext();
                    String pkg = getContext().getPackageName();
                    // When the ROM name contains this string, two permission editor screens are
                    // tried in order before the generic app settings; each start is guarded
                    // because that activity may not exist.
                    if (RomChecker.romName.toLowerCase().contains("xiaomi")) {// MIUI
                        Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        localIntent.setClassName("com.miui.securitycenter",
                                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                        localIntent.putExtra("extra_pkgname", appCtx.getPackageName());
                        try {
                            appCtx.startActivity(localIntent);
                            succeed = true;
                        } catch (Exception e) {
                        }
                        if (!succeed) {// 换用另一个权限编辑页
                            localIntent = new Intent();
                            localIntent.setClassName("com.miui.securitycenter",
                                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            localIntent.putExtra("extra_pkgname", appCtx.getPackageName());
                            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                appCtx.startActivity(localIntent);
                                succeed = true;
                            } catch (Exception e) {
                            }
                        }
                        if (!succeed) {// 跳转到应用详情
                            succeed = RomChecker.openAppSettings(appCtx, pkg);
                        }
                    } else {
                        succeed = RomChecker.openAppSettings(appCtx, pkg);
                    }
                }
                // If no screen could be started nothing changes: the click is consumed and the
                // fragment stays.
                if (!succeed) {
                    // do nothing
                } else {
                    pendingSettingsReturn = true;
                }
                return;
            }
        } else {
            return;
        }
        // Reached only by a negative button on one of the three known tags: the items go to the
        // page, then this fragment is removed.
        onResult(null);
        removeFragment();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentIndex = 0;
        // registerForActivityResult has to be called before the fragment is started, so it is done
        // here rather than at request time.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultCallback(this, 20));
        String permissionName = null;
        if (null != permissionCallback) {
            permissionName = permissionCallback.getPermissionName();
        }
        // A non-empty name from the page means an explanatory dialog is shown first and the
        // request waits for its click; otherwise the current permission is requested at once.
        if (!TextUtils.isEmpty(permissionName)) {
            showPermissionDialog(permissionName);
        } else {
            requestCurrentPermission();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on return from a settings screen opened in onDialogClick; the flag is cleared
        // afterwards so later starts do not request again.
        if (pendingSettingsReturn) {
            requestCurrentPermission();
            pendingSettingsReturn = false;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResult(Message msg) {
        // Hands the whole items list to the page; msg is not read, which is why onDialogClick
        // passes null.
        if (null != permissionCallback) {
            permissionCallback.updateItems(items);
        }
    }

    @Override
    public final void onDestroy() {
        // Tears down in reverse of setup: the launcher, then the item list, then the page
        // reference, so the page is not held after destruction.
        resultLauncher.unregister();
        items.clear();
        permissionCallback = null;
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    /**
     * Returns true when a request was launched and false when currentIndex is out of range, for
     * example when items is empty.
     */
    public final boolean requestCurrentPermission() {
        if (currentIndex >= 0 && currentIndex < items.size()) {
            PermissionItem permission = items.get(currentIndex);
            resultLauncher.launch(permission.permission);
            return true;
        }
        return false;
    }

}
