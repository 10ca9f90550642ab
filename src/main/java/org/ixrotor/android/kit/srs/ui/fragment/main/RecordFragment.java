/*
 * Main recording screen: one toggle starts or stops screen capture through RecordService commands,
 * three radio buttons save a video dpi setting, and a checkbox saves whether audio is recorded.
 * All five controls report to the single onCheckedChanged listener, which either writes
 * SettingPrefs or sends a command. Starting requires the floating-window permission. On
 * Marshmallow or later, enabling audio goes through a RECORD_AUDIO request whose outcome returns
 * through handlePermissionRequest or onRequestPermissionsResult. Stopping while a capture runs is
 * confirmed in a dialog that is answered in onDialogDismissed.
 */
package org.ixrotor.android.kit.srs.ui.fragment.main;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.Map;

import org.dorlerio.android.dialog.DialogController;
import org.ixrotor.android.kit.floatwindow.FloatWindowPermission;
import org.ixrotor.common.util.VersionUtil;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.app.App;
import org.ixrotor.android.kit.srs.domain.permission.PermissionHelper;
import org.ixrotor.android.kit.srs.domain.record.RecordManager;
import org.ixrotor.android.kit.srs.prefs.SettingPrefs;
import org.ixrotor.android.kit.srs.service.RecordService;
import org.ixrotor.android.kit.srs.ui.activity.SettingActivity;
import org.ixrotor.android.kit.srs.ui.fragment.BaseTitleFragment;
import org.ixrotor.android.kit.srs.util.ToastUtil;

/**
 * 主页面(录屏对应的界面)
 */

public class RecordFragment extends BaseTitleFragment implements CompoundButton.OnCheckedChangeListener {
  private CheckBox recordButton;
  private RadioButton hdpiButton;
  private RadioButton xhdpiButton;
  private RadioButton xxhdpiButton;
  private CheckBox audioButton;

  private int videoDpi;

  @Override
  public int getLayoutId() {
    return R.layout.content_main;
  }

  @Override
  protected void initViews() {

  }

  @Override
  protected void initData(@Nullable Bundle savedInstanceState) {
    super.initData(savedInstanceState);
  }

  @Override
  public void bindViews(Bundle savedInstanceState, View contentView) {
    super.bindViews(savedInstanceState, contentView);
    setTitle(App.getApp().getString(R.string.app_name));
    setLeftIcon(R.drawable.ic_settings_white);
    setTitleRes(0);
    setRightIcon(View.GONE);
    recordButton = findView(recordButton, contentView, R.id.id_activity_main_record_btn);
    hdpiButton = findView(hdpiButton, contentView, R.id.id_activity_main_video_hdpi_btn);
    xhdpiButton = findView(xhdpiButton, contentView, R.id.id_activity_main_video_xhdpi_btn);
    xxhdpiButton = findView(xxhdpiButton, contentView, R.id.id_activity_main_video_xxhdpi_btn);
    audioButton = findView(audioButton, contentView, R.id.id_activity_main_audio_btn);

    // Listeners are attached before the saved state is applied below, so each setChecked that
    // changes a button runs onCheckedChanged as if the user had tapped it.
    recordButton.setOnCheckedChangeListener(this);
    hdpiButton.setOnCheckedChangeListener(this);
    xhdpiButton.setOnCheckedChangeListener(this);
    xxhdpiButton.setOnCheckedChangeListener(this);
    audioButton.setOnCheckedChangeListener(this);

    restoreVideoDpi();
    boolean isRecording = RecordManager.getInstance(App.getApp()).isRecording();
    recordButton.setChecked(isRecording);
    // Audio recording defaults to on when the preference has never been written.
    boolean isRecordAudio = SettingPrefs.getBoolean("setting_record_audio", true);
    audioButton.setChecked(isRecordAudio);
  }

  @Override
  protected void onRightButtonClick() {
    SettingActivity.start(false);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The radio branches act only for the button being checked; the button being unchecked in the
    // same group matches no branch. The saved values 1, 2 and 4 are the same ones restoreVideoDpi
    // maps back to buttons.
    int buttonViewId = buttonView.getId();
    if (R.id.id_activity_main_video_hdpi_btn == buttonViewId && isChecked) {
      SettingPrefs.putInt("setting_video_dpi", 1);
    } else if (R.id.id_activity_main_video_xhdpi_btn == buttonViewId && isChecked) {
      SettingPrefs.putInt("setting_video_dpi", 2);
    } else if (R.id.id_activity_main_video_xxhdpi_btn == buttonViewId && isChecked) {
      SettingPrefs.putInt("setting_video_dpi", 4);
    } else if (R.id.id_activity_main_audio_btn == buttonViewId) {
      boolean allowSave = true;
      // Unchecking never asks for permission. When checking on Marshmallow or later, a request
      // result above zero saves the preference now; otherwise saving is left to
      // onRequestPermissionsResult.
      if (isChecked && VersionUtil.isMarshmallowOrLater()) {
        int requestResult = PermissionHelper.requestPermission(this, "android.permission.RECORD_AUDIO",
            "访问并使用麦克风", 7);
        allowSave = requestResult > 0;
      }
      if (allowSave) {
        SettingPrefs.putBoolean("setting_record_audio", isChecked);
      }
    } else if (R.id.id_activity_main_record_btn == buttonViewId) {
      int command;
      if (isChecked) {
        if (!FloatWindowPermission.getInstance(App.getApp()).isGranted()) {
          FloatWindowPermission.getInstance(App.getApp()).request();
          ToastUtil.showLong("请先开启浮窗权限哦~");
          // This setChecked(false) calls back into this method with isChecked false before the
          // return below runs.
          buttonView.setChecked(false);
          return;
        }
        // 开始录屏
        command = 5;
      } else if (RecordManager.getInstance(App.getApp()).isCapturing()) {
        String message = "正在录屏是否要停止录屏？";
        showDialog(getString(R.string.dialog_title_warning),
            message, new String[]{"取消", "停止"}, this, "dismiss", true);
        // Re-checked with the listener off, so no start command goes out during the capture.
        buttonView.setOnCheckedChangeListener(null);
        buttonView.setChecked(true);
        buttonView.setOnCheckedChangeListener(this);
        return;
      } else {
        // 停止录屏
        command = 6;
      }
      RecordService.sendCommand(command, null);
    }
  }

  @Override
  public boolean handlePermissionRequest(DialogController controller, Object tag, Object result, int which) {
    // The super result is ignored: this method returns true for any "permission" tag and false for
    // anything else.
    super.handlePermissionRequest(controller, tag, result, which);
    if ("permission".equals(tag)) {
      if (0 == which && null != result && result instanceof PermissionHelper.PermissionRequest) {
        PermissionHelper.PermissionRequest request = (PermissionHelper.PermissionRequest) result;
        // Code 7 is the request code passed for the microphone in onCheckedChanged; unchecking
        // audio re-enters that listener, which then saves false.
        if (7 == request.code) {
          ToastUtil.show("需要授权使用麦克风才能录音哦~");
          audioButton.setChecked(false);
        }
      }
      return true;
    }
    return false;
  }

  @Override
  public void onDialogDismissed(DialogController controller, Object tag, Map<String, Object> data, int which) {
    super.onDialogDismissed(controller, tag, data, which);
    // which 1 is the second label, 停止 (stop), in the array given to showDialog; 取消 (cancel) leaves
    // capture running and the toggle checked.
    if ("dismiss".equals(tag) && 1 == which) {
      RecordService.sendCommand(6, null);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    if (requestCode == 7) {
      // An empty grantResults array counts as a denial; unchecking audio then saves false through
      // onCheckedChanged, since unchecking asks for no permission.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        ToastUtil.show("麦克风授权成功~");
        SettingPrefs.putBoolean("setting_record_audio", true);
      } else {
        ToastUtil.show("需要授权使用麦克风才能录音哦~");
        audioButton.setChecked(false);
      }
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  private void restoreVideoDpi() {
    // With no stored value the default 1 selects hdpi; any value other than 1, 2 or 4, for example
    // 3, also falls back to the hdpi button.
    int videoDpi = SettingPrefs.getInt("setting_video_dpi", 1);
    RadioButton defaultButton;
    if (1 == videoDpi) {
      defaultButton = hdpiButton;
    } else if (2 == videoDpi) {
      defaultButton = xhdpiButton;
    } else if (4 == videoDpi) {
      defaultButton = xxhdpiButton;
    } else {
      defaultButton = hdpiButton;
    }
    defaultButton.setChecked(true);
    this.videoDpi = videoDpi;
  }
}
