/*
 * Shows three switches backed by SettingsPrefs booleans, plus an entry to the about page. Two of
 * the switches only write their key on change. The touch-track switch also writes the system
 * show_touches value, which on M and above needs the write-settings grant. Without the grant,
 * onCheckedChanged flips the switch back, stores the wanted state in pendingTouchTrackState and
 * opens the system grant screen with request code 1; onActivityResult then applies that state.
 * suppressTouchCallback lets these programmatic setChecked calls pass through onCheckedChanged
 * without being treated as user changes.
 */
package org.ixrotor.android.kit.srs.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import app.base.App2;
import app.client.ActivityStack;
import navigation.Navigator;

import java.util.Set;

import org.ixrotor.core.util.ReflectUtil;
import org.ixrotor.common.util.VersionUtil;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.config.SettingsPrefs;
import org.ixrotor.android.kit.srs.ui.fragments.AboutFragment;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;

public class SettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    private SwitchCompat touchTrackSwitch;
    private SwitchCompat jumpToVideoSwitch;
    private SwitchCompat insertToMediaSwitch;
    /**
     * -1 when no change is waiting for the grant; otherwise 1 for on and 0 for off.
     */
    private int pendingTouchTrackState = -1;
    /**
     * Raised just before a programmatic setChecked on the touch-track switch; the next touch-track
     * callback clears it and returns at once.
     */
    private boolean suppressTouchCallback = false;

    public static void start(boolean animIn) {
        ActivityStack.getInstance().startActivity(SettingActivity.class, new Bundle());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText(getString(R.string.activity_setting_title));
        setLeftIcon(R.drawable.ic_arrow_back_white);
        setRightVisibility(View.VISIBLE);

        touchTrackSwitch = findView(touchTrackSwitch, R.id.activity_setting_show_touch_track_switch);
        jumpToVideoSwitch = findView(jumpToVideoSwitch, R.id.activity_setting_record_jump_to_video_switch);
        insertToMediaSwitch = findView(insertToMediaSwitch, R.id.activity_setting_insert_to_media_switch);
        touchTrackSwitch.setOnCheckedChangeListener(this);
        jumpToVideoSwitch.setOnCheckedChangeListener(this);
        insertToMediaSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.activity_setting_about_us_layout).setOnClickListener(this);

        // Listeners are already attached, so each setChecked here that changes a switch runs
        // onCheckedChanged and writes the same value back. For the touch switch, that also
        // rewrites show_touches or, without the grant, opens the grant screen.
        touchTrackSwitch.setChecked(SettingsPrefs.getBoolean("setting_show_touch_track", false));
        jumpToVideoSwitch.setChecked(SettingsPrefs.getBoolean("setting_record_jump_to_video", true));
        insertToMediaSwitch.setChecked(SettingsPrefs.getBoolean("setting_insert_video_to_media", true));
    }

    @Override
    protected void onLeftButtonClicked() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            // Nothing happens unless the grant was given; if it was refused, the switch keeps its
            // reverted state and pendingTouchTrackState is left as it was.
            if(VersionUtil.isAtLeastM() && Settings.System.canWrite(this)){
                // Reads the static PRIVATE_SETTINGS set by reflection and removes show_touches
                // from it before putInt writes that key; a null result skips the removal.
                Set<String> set = (Set<String>) ReflectUtil.getStaticField(Settings.System.class.getName(), "PRIVATE_SETTINGS");
                if(set != null){
                    set.remove("show_touches");
                }
                // Set before the switch moves and cleared after it, so only this change is consumed.
                suppressTouchCallback = true;
                if(1 == pendingTouchTrackState){
                    // Touches are shown only while ScreenRecordManager reports a recording, but
                    // the preference still stores on, so the choice persists for later.
                    if(ScreenRecordManager.getInstance(App2.instance).isRecording()){
                        Settings.System.putInt(getContentResolver(), "show_touches", 1);
                    }else{
                        Settings.System.putInt(getContentResolver(), "show_touches", 0);
                    }
                    SettingsPrefs.putBoolean("setting_show_touch_track", true);
                    touchTrackSwitch.setChecked(true);
                }else{
                    Settings.System.putInt(getContentResolver(), "show_touches", 0);
                    SettingsPrefs.putBoolean("setting_show_touch_track", false);
                    touchTrackSwitch.setChecked(false);
                }
                // Also cleared here because a setChecked that leaves the state unchanged fires no
                // callback to consume the flag.
                suppressTouchCallback = false;
                pendingTouchTrackState = -1;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();
        String key;
        if(R.id.activity_setting_show_touch_track_switch == id){
            if(suppressTouchCallback){
                suppressTouchCallback = false;
                return;
            }
            // Without the write-settings grant (M and above) the switch goes back and the system
            // screen asks for it; onActivityResult applies the wanted state once it is given.
            if(VersionUtil.isAtLeastM() && !Settings.System.canWrite(this)){
                pendingTouchTrackState = isChecked ? 1 : 0;
                suppressTouchCallback = true;
                // This call re-enters onCheckedChanged, where the flag set just above is consumed
                // and nothing is written.
                compoundButton.setChecked(!isChecked);
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), 1);
                return;
            }
            // show_touches is 1 only when the switch is on and a recording is running; turning it
            // on while idle writes 0 but still stores true below.
            if(isChecked && ScreenRecordManager.getInstance(App2.instance).isRecording()){
                Settings.System.putInt(getContentResolver(), "show_touches", 1);
            }else{
                Settings.System.putInt(getContentResolver(), "show_touches", 0);
            }
            key = "setting_show_touch_track";
        }else if(R.id.activity_setting_record_jump_to_video_switch == id){
            key = "setting_record_jump_to_video";
        }else if(R.id.activity_setting_insert_to_media_switch == id){
            key = "setting_insert_video_to_media";
        }else{
            // Any other id returns before the preference write.
            return;
        }
        SettingsPrefs.putBoolean(key, isChecked);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(R.id.activity_setting_about_us_layout == id){
            Navigator.open(this, AboutFragment.class);
        }
    }
}
