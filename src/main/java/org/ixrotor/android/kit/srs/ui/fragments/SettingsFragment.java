/*
 * Builds the settings screen, where each switch starts from a stored MMKV key or from the live
 * notification permission. Toggling a switch updates the shared ScreenRecordManager (its record
 * config or its float view) and writes the new state back under the same key. Row clicks start an
 * update check, a feedback choice popup, an app-store page, web pages for the policy and the
 * agreement, or the about screen. The feedback popup answers through onDialogResult under the
 * "feedback" tag. The fragment listens for recorder messages only between onStart and onStop, and
 * ignores them.
 */
package org.ixrotor.android.kit.srs.ui.fragments;

import app.floatwindow.FloatingWindowManager;
import app.permission.PermissionChecker;
import app.permission.PermissionItem;
import app.recorder.RecordMessage;
import app.recorder.RecordMessageListener;
import app.update.ApkUpdateTarget;
import app.update.UpdateManager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Utils;
import com.melsabex.view.widget.ClickImageView;
import com.tencent.mmkv.MMKV;

import listener.ItemSelectListener;

import java.util.LinkedList;
import java.util.List;

import navigation.Navigator;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.framework.base.ui.activities.WebActivity;
import org.ixrotor.android.kit.srs.framework.base.ui.fragments.BaseTitleFragment;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;

import app.base.App2;

import androidx.core.content.ContextCompat;

import app.model.UpdateInfo;


/**
 * 设置场景
 **/
public class SettingsFragment extends BaseTitleFragment implements CompoundButton.OnCheckedChangeListener, RecordMessageListener, View.OnClickListener, ItemSelectListener
{
    /**
     * Assigned in initView; onCheckedChanged tells the switches apart by view id, not by these
     * fields.
     */
    public SwitchCompat floatViewSwitch;
    public SwitchCompat save2AlbumSwitch;
    public SwitchCompat notificationSwitch;
    public SwitchCompat jump2VmSwitch;

    public TextView  versionValueText;
    public View  notificationLayout;

    @Override
    public final int getTitleBarId()
    {
        return R.layout.fragment_settings;
    }

    @Override
    public final void initView(View view, Bundle savedInstanceState)
    {
        super.initView(view, savedInstanceState);
        titleBar.setTitle("设置");
        titleBar.findView(R.id.id_base_title_left_btn, ClickImageView.class).setImageResource(R.drawable.ic_back);

        floatViewSwitch = view.findViewById(R.id.id_setting_floatview_sc);
        // Each switch is set to its stored value before its listener is attached, so restoring the
        // value does not fire onCheckedChanged and repeat its side effects.
        floatViewSwitch.setChecked(MMKV.defaultMMKV().decodeBool("sk_sfv", false));
        floatViewSwitch.setOnCheckedChangeListener(this);

        save2AlbumSwitch = view.findViewById(R.id.id_setting_save2album_sc);
        save2AlbumSwitch.setChecked(MMKV.defaultMMKV().decodeBool("sk_ssa", false));
        save2AlbumSwitch.setOnCheckedChangeListener(this);

        jump2VmSwitch = view.findViewById(R.id.id_setting_jump2Vm_sc);
        jump2VmSwitch.setChecked(MMKV.defaultMMKV().decodeBool("sk_j2vm", false));
        jump2VmSwitch.setOnCheckedChangeListener(this);

        versionValueText = view.findViewById(R.id.id_setting_version_value_tv);

        notificationSwitch = view.findViewById(R.id.id_setting_notification_sc);
        // Reflects the current POST_NOTIFICATIONS grant rather than a stored key, so it is read
        // again each time the view is built.
        notificationSwitch.setChecked(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
        notificationSwitch.setOnCheckedChangeListener(this);

        notificationLayout = view.findViewById(R.id.id_setting_notification_layout);

        UpdateInfo  updateInfo = UpdateManager.getInstance().getUpdateInfo();
        String versionName = "";
        Context appContext = App2.app;
        try {
            // If the package lookup fails, versionName stays empty and the text shows only the
            // update part, or nothing.
            versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (null != updateInfo && updateInfo.hasUpdate) {
            // When an update exists the text reads current->latest, for example 1.2->1.3. The
            // latest version is read again from UpdateManager rather than from the local
            // updateInfo.
            versionValueText.setText(String.format("%1s->%2s", versionName, UpdateManager.getInstance().getUpdateInfo().latestVersion));
        } else {
            versionValueText.setText(versionName);
        }

        //如果是Android13及以上手机，显示通知的开关，Android13以下手机，默认通知开关是打开的，不需要配置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationLayout.setVisibility(View.VISIBLE);
        } else {
            notificationLayout.setVisibility(View.GONE);
        }

        // Every row, including the notification row, goes to onClick, but onClick has no branch
        // for the notification row's id.
        view.findViewById(R.id.id_setting_version_layout).setOnClickListener(this);
        view.findViewById(R.id.id_setting_critical_layout).setOnClickListener(this);
        view.findViewById(R.id.id_setting_praise_layout).setOnClickListener(this);
        view.findViewById(R.id.id_setting_privacy_layout).setOnClickListener(this);
        view.findViewById(R.id.id_setting_user_protocol_layout).setOnClickListener(this);
        view.findViewById(R.id.id_setting_about_layout).setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // The listener added here is removed in onStop, so registration covers only the started
        // period.
        ScreenRecordManager.getInstance(getContext()).addListener(this);
    }

    @Override
    public final void onStop()
    {
        ScreenRecordManager.getInstance(getContext()).removeListener(this);
        super.onStop();
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Dispatches on the switch id. A notification switch that is turned off matches no branch,
        // so unchecking it changes nothing and revokes nothing.
        int id = buttonView.getId();
        if (R.id.id_setting_floatview_sc == id) {
            if (isChecked) {
                FloatingWindowManager floatingWindowManager = FloatingWindowManager.getInstance(getContext().getApplicationContext());
                // Without overlay permission, the ROM adapter is asked to request it. The user
                // must turn the switch on again after granting it.
                if (!floatingWindowManager.romAdapter.hasPermission(floatingWindowManager.appContext.getApplicationContext())) {
                    FloatingWindowManager requestManager = FloatingWindowManager.getInstance(getContext().getApplicationContext());
                    requestManager.romAdapter.requestPermission(requestManager.appContext.getApplicationContext());
                    Utils.showToast("请允许【录屏精灵】使用浮窗权限，显示在其他应用的上层！");
                    // setChecked(false) runs while the switch is still reporting this change, so
                    // this method is not called again: the switch shows off and "sk_sfv" keeps
                    // its stored value.
                    buttonView.setChecked(false);
                } else {
                    // With permission present, the float controller is shown at once and the
                    // preference is saved as on.
                    ScreenRecordManager.getInstance(getContext()).showFloatView(R.layout.view_recorder_float_controller);
                    MMKV.defaultMMKV().encode("sk_sfv", true);
                }
            } else {
                // Turning the switch off dismisses the float view and stores false, with no
                // permission check.
                ScreenRecordManager.getInstance(getContext()).dismissFloatView();
                MMKV.defaultMMKV().encode("sk_sfv", false);
            }

        } else if (R.id.id_setting_save2album_sc == id) {
            // This switch writes the same value to the record config's audioEnabled flag and to
            // the sk_ssa key.
            ScreenRecordManager.getInstance(getContext()).getRecordConfig().audioEnabled = isChecked;
            MMKV.defaultMMKV().encode("sk_ssa", isChecked);

        } else if (R.id.id_setting_notification_sc == id && isChecked) {
            //主动申请通知权限
            LinkedList<PermissionItem> requestPermission = new LinkedList<>();
            requestPermission.add(new PermissionItem(Manifest.permission.POST_NOTIFICATIONS, "显示通知", "在通知栏显示录屏精灵", true));
            // Only permissions not yet granted are requested. If POST_NOTIFICATIONS is already
            // held, the list is empty and no request is made.
            LinkedList<PermissionItem> ungrantedPermissions = PermissionChecker.getInstance().filterNotGranted(getContext().getApplicationContext(), requestPermission);
            if (!ungrantedPermissions.isEmpty()) {
                // The switch that fired is handed to the result listener.
                PermissionChecker .getInstance().requestPermissions(ungrantedPermissions, new listener.PermissionResultListener(buttonView));
            }

        } else if (R.id.id_setting_jump2Vm_sc == id) {
            // Checked builds the MainActivity launch intent for page 1 (the video list); unchecked
            // leaves it null.
            Intent intent = null;
            if (isChecked) {
                intent = MainActivity.createLaunchIntent(getContext(), 1);
            }
            // Unchecking stores null here, which clears any earlier target; the checked state is
            // persisted under sk_j2vm.
            ScreenRecordManager.getInstance(getContext()).getRecordConfig().projectionIntent = intent;
            MMKV.defaultMMKV().encode("sk_j2vm", isChecked);
        }
    }

    @Override
    public final void onClick(View v)
    {
        int id = v.getId();
        if (R.id.id_setting_version_layout == id) {
            // Clicking the version row starts an update check with the flag set to true.
            UpdateManager.getInstance().checkForUpdate(true);

        } else if (R.id.id_setting_critical_layout == id) {
            // Shows two choices with this fragment as the listener and the tag "feedback", which
            // onDialogResult matches. Index 0 is handled as the chat entry and index 1 as the
            // email entry.
            com.bumptech.glide.AppUtils.showBottomListPopWindow(new String[]{"在线QQ反馈", "邮件反馈"}, getString(R.string.cancel), this, null, "feedback");

        } else if (R.id.id_setting_praise_layout == id) {
            Context context = getContext();
            ApkUpdateTarget target;
            // 华为EMUI设备优先跳转到华为应用市场
            if (!TextUtils.isEmpty(Utils.getSystemProperty("ro.build.version.emui"))) {
                target = new ApkUpdateTarget("com.huawei.appmarket");
            } else {
                target = null;
            }
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StringBuilder builder = new StringBuilder("market://details?id=");
            String packageName = null;
            try {
                packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            builder.append(packageName);
            marketIntent.setData(Uri.parse(builder.toString()));
            // The preferred market is pinned only when a query for its package returns at least
            // one activity. Without it, the intent stays open to any handler.
            if (null != target) {
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities((new Intent()).setPackage((String) target.target), 32);
                if (resolveInfos != null && resolveInfos.size() >= 1) {
                    marketIntent.setPackage((String) target.target);
                }
            }
            // The intent is started only if some activity resolves it; otherwise a toast says no
            // app store is installed.
            if (context.getPackageManager().queryIntentActivities(marketIntent, 1).size() > 0) {
                context.startActivity(marketIntent);
            } else {
                Toast.makeText(context, "当前设备没有安装应用商店APP～", Toast.LENGTH_SHORT).show();
            }

        } else if (R.id.id_setting_privacy_layout == id) {
            // Both web rows open WebActivity with a URL from AppUtils and a localized title.
            WebActivity.start(com.bumptech.glide.AppUtils.getPrivacyPolicyUrl(), getString(R.string.settings_privacy_policy));

        } else if (R.id.id_setting_user_protocol_layout == id) {
            WebActivity.start(com.bumptech.glide.AppUtils.getUserAgreementUrl(), getString(R.string.settings_user_agreement));

        } else if (R.id.id_setting_about_layout == id) {
            Navigator.open(getContext(), AboutFragment.class);
        }
    }

    @Override
    public final boolean hasRunningChild()
    {
        // Back is handled by popping the navigator, and the method then returns true.
        Navigator.back();
        return true;
    }

    @Override
    public final void onDialogResult(int which, String tag, Object ex)
    {
        // Only results tagged "feedback" are acted on. Any other tag, or an index other than 0 or
        // 1, is ignored.
        if ("feedback".equals(tag)) {
            if (which == 0) {
                // Each launch is wrapped in try/catch, so a missing handler, which makes
                // startActivity throw, shows a toast instead of crashing.
                try {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001";// uin是发送过去的qq号码
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "打开QQ失败，可能原因：没有安装手机QQ软件~", Toast.LENGTH_SHORT).show();
                }
            } else if (1 == which) {
                try {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});//邮件地址
                    email.putExtra(Intent.EXTRA_SUBJECT, "吐槽/意见反馈");//主题
                    email.putExtra(Intent.EXTRA_TEXT, "我想说：");//邮件内容

                    //设置邮件格式
                    email.setType("text/plain");

                    //调用系统的邮件系统
                    startActivity(Intent.createChooser(email, "请选择电子邮件客户端"));
                } catch (Exception e) {
                    Toast.makeText(getContext(), "跳转邮箱失败，可能原因：没有安装电子邮件客户端~", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Messages arrive while the fragment is started but are not acted on.
     */
    @Override
    public final void onMessage(RecordMessage message)
    {

    }

    public final void onDismiss()
    {
        // Pops the navigator, the same way hasRunningChild does.
        Navigator.back();
    }
}
