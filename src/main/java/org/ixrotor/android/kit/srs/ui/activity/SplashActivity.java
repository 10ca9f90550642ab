/*
 * Acts as the launch screen: it checks storage, phone-state and location permissions, then either
 * shows a splash ad or waits, and finally starts MainActivity and closes. checkPermissions is
 * re-entered from onRequestPermissionsResult and onDialogResult after each answer, so the flow
 * moves forward until all four checks return 1 and initAds runs. A denied storage or phone-state
 * request closes the activity. A permission dialog result with which 0 also closes it, for every
 * request except code 6. The back key is swallowed, so the user cannot leave partway through this
 * flow.
 */
package org.ixrotor.android.kit.srs.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Utils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import org.dorlerio.android.dialog.DialogController;
import org.ixrotor.common.util.VersionUtil;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.config.AdConfig;
import org.ixrotor.android.kit.srs.domain.permission.PermissionHelper;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;

public class SplashActivity extends BaseActivity {

    private SplashAD splashAd;
    private ImageView splashHolder;
    private ViewGroup adContainer;
    private TextView skipView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        adContainer = findView(adContainer, R.id.splash_container);
        skipView = findView(skipView, R.id.skip_view);
        splashHolder = findView(splashHolder, R.id.splash_holder);

        checkPermissions();
    }

    private void checkPermissions(){
        if(VersionUtil.isAtLeastM()){
            // The && chain stops at the first check that doesn't return 1, and later permissions
            // are checked on re-entry after that answer. Each call carries its own request code,
            // which the callbacks below match.
            if (PermissionHelper.checkPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    "访问并使用本地存储", 2) == 1
            && PermissionHelper.checkPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "访问并使用本地存储", 1) == 1
            && PermissionHelper.checkPermission(this,
                    Manifest.permission.READ_PHONE_STATE,
                    "查看手机状态", 3) == 1
            && PermissionHelper.checkPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    "获取当前手机粗略位置", 6) == 1
            ){
                initAds();
            }
        }else{
            // Below M, permissions are granted at install, so ads start directly.
            initAds();
        }
    }

    private void initAds(){
        logEvent("asychronized_init", 17);
        // AdConfig decides between the ad and a plain timed wait.
        if(AdConfig.isSplashAdEnabled()){
            loadSplashAd();
        }else{
            enterMainDelayed();
        }
    }

    private void enterMainDelayed(){
        // A no-argument Handler posts to the looper of the thread that creates it. After 2000 ms,
        // MainActivity starts with its default index and the splash closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(MainActivity.createLaunchIntent(SplashActivity.this, MainActivity.defaultIndex));
                finish();
            }
        }, 2000);
    }

    private void loadSplashAd() {
        // The SDK fills adContainer and drives skipView. The listener sends a dismissal straight
        // to MainActivity and a failed load through the 2000 ms wait.
        splashAd = new SplashAD(this, adContainer, skipView, AdConfig.getAppId(), AdConfig.getSplashPosId(),
                new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        startActivity(MainActivity.createLaunchIntent(SplashActivity.this, MainActivity.defaultIndex));
                        finish();
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        enterMainDelayed();
                    }

                    @Override
                    public void onADPresent() {
                        splashHolder.setVisibility(View.INVISIBLE); // 广告展示后一定要把预设的开屏图片隐藏起来
                    }

                    @Override
                    public void onADClicked() {
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                        // Rounds the remaining time to whole seconds: 2400 ms gives 2.4f, which
                        // rounds to 2, and 2600 ms rounds to 3.
                        skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
                    }

                    @Override
                    public void onADExposure() {
                    }
                }, 3000);
    }

    @Override
    public void onDialogResult(DialogController controller, Object tag, Map<String, Object> data, int which) {
        super.onDialogResult(controller, tag, data, which);
        if("permission".equals(tag)){
            if(0 == which){
                Object o = data.get("permission");
                // Only a request with code 6 may be declined without exiting; any other entry,
                // including a missing or differently typed one, finishes the activity.
                if(o == null || !(o instanceof PermissionHelper.PermissionRequest) || 6 != ((PermissionHelper.PermissionRequest) o).requestCode){
                    Utils.showToast("授权请求被拒绝，程序已退出~");
                    finish();
                }else{
                    checkPermissions();
                }

            }
        }
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode){
            // Consuming back here keeps the splash from being closed mid-flow.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 6) {
            // The code-6 result rechecks whatever its outcome, so a refused location request
            // doesn't close the app on this path.
            checkPermissions();
        } else {
            switch (requestCode) {
                case 1:
                case 2:
                case 3:
                    // An empty grantResults array, as happens when the request is interrupted,
                    // counts as a denial.
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Utils.showToast("授权成功~");
                        checkPermissions();
                    }else{
                        Utils.showToast("授权请求被拒绝，程序已退出~");
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
