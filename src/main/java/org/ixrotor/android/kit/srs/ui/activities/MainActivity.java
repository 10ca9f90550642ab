/*
 * Hosts the main tab fragment and runs the app's startup sequence. afterCreate commits the tab
 * fragment and prepares splash ads. It then either shows a privacy dialog on first launch or goes
 * straight to framework initialization. Agreeing in that dialog (onResult) leads to the same
 * initialization, then to requestPermissionsThenStart, which ends in startServicesAndSplashAds
 * once no permission needs asking. Intents carrying a "findex" extra, arriving through onCreate or
 * onNewIntent, switch or preset the tab shown, and createLaunchIntent builds such intents.
 */
package org.ixrotor.android.kit.srs.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import ads.AdsFactory;

import app.base.BaseDialogActivity;
import app.client.ActivityStack;
import app.client.FragmentNavigator;
import app.client.FragmentParams;
import app.dialog.DialogController;
import app.media.util.MediaUtil;
import app.notification.RecordNotificationController;
import app.permission.PermissionChecker;
import app.permission.PermissionItem;
import app.update.UpdateManager;
import app.video.LinkSpan;
import app.video.StartupChecker;

import app.base.App2;

import callback.PermissionResultCallback;

import com.tencent.mmkv.MMKV;

import event.EventBus;
import event.EventMessage;

import app.event.InputEvent;

import java.util.HashMap;
import java.util.LinkedList;

import app.ui.TargetSpec;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.fragments.MainTabFragment;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;
import org.ixrotor.dike.kit.ads.common.AdsManager;
import org.ixrotor.dike.kit.ads.common.SplashAdsBuilder;

import app.display.DensityUtil;

public class MainActivity extends BaseDialogActivity {

    public static final int defaultIndex = 0;

    /**
     * One fragment instance lives as long as the activity; afterCreate commits it and
     * handleIntentIndex later reuses it to change tabs.
     */
    public final MainTabFragment mainTabFragment = new MainTabFragment();

    /**
     * Finishes the activity as a side effect each time it is asked, then returns true.
     */
    @Override
    public final boolean isBackDisabled() {
        finish();
        return true;
    }

    @Override
    public final void setupWindow(final Bundle extra) {
        // The two window flags are cleared before the base class sets up the window.
        Window window = this.getWindow();
        setTranslucentStatus(window);
        super.setupWindow(extra);
    }

    private void setTranslucentStatus(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public final void initHelper() {
    }

    @Override
    public final void afterCreate(Bundle savedInstanceState) {
        // The tab fragment goes into fragment_container_view and is added to the back stack; a
        // copy of the params is what gets committed.
        FragmentParams params = new FragmentParams();
        params.context = getApplicationContext();
        params.fragmentManager = getSupportFragmentManager();
        params.containerId = R.id.fragment_container_view;
        params.addToBackStack = true;
        params.target = new TargetSpec(mainTabFragment);
        FragmentNavigator.commitFragment(params.copy());

        //init Ads
        AdsFactory adsFactory = AdsFactory.getInstance();
        PermissionResultCallback adsObserver = new PermissionResultCallback(this, 19);
        String appId = com.bumptech.glide.AppUtils.getGdtAppId();
        String posId = (String) com.bumptech.glide.AppUtils.getConfigValue("ads_splash_id", "YOUR_SPLASH_POS_ID", String.class);
        Activity activity = ActivityStack.getInstance().peekActivity();
        AdsManager splashAds;
        // Splash ads are built only when an activity is on the stack and the factory returns an
        // implementation; otherwise adsManager ends up null and startServicesAndSplashAds skips
        // all ad handling. The builder asks for the placeholder layout only, a fetch timeout of
        // 1500 and automatic dismissal.
        if (activity != null
                && (splashAds = (AdsManager) adsFactory.create("org.ixrotor.dike.kit.ads.impl.GdtSplashAdsImpl"))
                != null) {
            ((SplashAdsBuilder) splashAds.getBuilder()).attach(activity).adsObserver(adsObserver)
                    .splashPlaceHolderLayoutId(R.layout.view_splash_content).isOnlyShowPlaceHolder(true)
                    .fetchTimeout(1500).dismissAuto(true).appId(appId).posId(posId).context(App2.instance)
                    .buildAds();
            splashAds.load();
        } else {
            splashAds = null;
        }
        adsManager = splashAds;

        // The flag defaults to true, so a fresh install shows the privacy dialog; onResult writes
        // false once the user agrees.
        if (MMKV.defaultMMKV().decodeBool("is_first_launch", true)) {
            //show first launch dialog
            final View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
            final TextView tv = view.findViewById(R.id.id_privacy_content_tv);
            final String privacyRef = getString(R.string.ref_privacy_policy);
            final String agreementRef = getString(R.string.ref_user_agreement);
            // The text is assembled as the head formatted with the app name, the privacy link, the
            // "and" label, the agreement link and the tail; LinkSpan gets 0 for the privacy policy
            // and 1 for the user agreement.
            tv.setText(String.format(getString(R.string.first_use_tip_head), getString(R.string.app_name)));
            SpannableString privacySpan = new SpannableString(privacyRef);
            privacySpan.setSpan(new LinkSpan(this, 0), 0, privacyRef.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString agreementSpan = new SpannableString(agreementRef);
            agreementSpan.setSpan(new LinkSpan(this, 1), 0, agreementRef.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.append(privacySpan);
            tv.append(getString(R.string.label_and));
            tv.append(agreementSpan);
            tv.append(getString(R.string.first_use_tip_tail));
            // LinkMovementMethod is what makes the clickable spans respond to taps inside the
            // TextView.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            //create dialog
            String title = getString(R.string.dialog_title_tips);
            String refuseText = getString(R.string.label_refused);
            String agreeText = getString(R.string.label_agreement);
            String[] buttons = {refuseText, agreeText};
            // Dialog width is the screen width less 100, so a 1080-wide screen gives 980.
            int dialogWidth = DensityUtil.getScreenSize(getApplicationContext()).width - 100;
            if (isRunning()) {
                // reuse this activity's dialog when it is in state 4, otherwise create a new one
                if (this.dialog != null
                        && ((ContextThemeWrapper) this.dialog.getContext()).getBaseContext() == this
                        && 4 == this.dialog.state) {
                    DialogController controller = this.dialog.controller;
                    controller.customView = view;
                    // A view can have only one parent, so the inflated content is detached before
                    // it is added to the content panel.
                    ViewParent parent = view.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(controller.customView);
                    }
                    ViewGroup contentPanel = controller.window.findViewById(R.id.contentPanel);
                    if (contentPanel != null) {
                        contentPanel.removeAllViews();
                        if (controller.customView.getLayoutParams() != null) {
                            contentPanel.addView(controller.customView);
                        } else {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            contentPanel.addView(controller.customView, layoutParams);
                        }
                    }
                    this.dialog.setTitle(title);
                    // onResult matches this "privacy" extra to handle the dialog's buttons.
                    this.dialog.setExtra("privacy");
                    this.dialog.setDialogWidth(dialogWidth);
                    this.dialog.setButtons(buttons);
                    this.dialog.setCancelable(false);
                    this.dialog.controller.cancelable = true;
                    if (!this.dialog.isShowing())
                        this.dialog.show();
                } else {
                    // The activity is passed to showViewDialog and also registered as the dismiss
                    // and cancel listener, with the same "privacy" extra that onResult looks for.
                    this.dialog = MediaUtil.showViewDialog(this, title, view, buttons, this, "privacy");
                    this.dialog.state = 4;
                    this.dialog.setDialogWidth(DensityUtil.getScreenSize(getApplicationContext()).width - 100);
                    this.dialog.setOnDismissListener(this);
                    this.dialog.setOnCancelListener(this);
                    this.dialog.setCancelable(false);
                    this.dialog.controller.cancelable = true;
                    this.dialog.show();
                }
            }
        } else {
            //framework initialization
            initFrameworkTasks();
            //request permission & start services
            requestPermissionsThenStart();
        }
    }

    /**
     * Posts "framework_init_sync" flagged sync, then "framework_init_async" flagged not sync. It
     * runs for returning users from afterCreate and for new users after they agree in onResult.
     */
    public static void initFrameworkTasks() {
        EventBus eventBus = EventBus.getInstance();
        EventMessage syncMessage = EventMessage.obtain();
        syncMessage.type = "framework_init_sync";
        syncMessage.sync = true;
        eventBus.post(syncMessage);
        eventBus = EventBus.getInstance();
        EventMessage asyncMessage = EventMessage.obtain();
        asyncMessage.type = "framework_init_async";
        asyncMessage.sync = false;
        eventBus.post(asyncMessage);
    }

    /**
     * An index of -1, or a missing "findex" extra, leaves the tabs untouched. When the fragment is
     * already added, the page is switched with animation if its ViewPager exists; otherwise
     * selectedIndex is stored for later use. When the fragment is not added, the index goes into
     * fresh arguments under "defIndex", replacing any earlier arguments.
     */
    public final void handleIntentIndex(final Intent intent, boolean isFromOnCreate) {
        if (intent != null) {
            int index = intent.getIntExtra("findex", -1);
            if (-1 != index) {
                final MainTabFragment fragment = mainTabFragment;
                if (fragment.isAdded()) {
                    if (fragment.viewPager != null) {
                        fragment.viewPager.setCurrentItem(index, true);
                    } else {
                        fragment.selectedIndex = index;
                    }
                } else {
                    //realtime update arguments
                    Bundle bundle = new Bundle();
                    bundle.putInt("defIndex", index);
                    fragment.setArguments(bundle);
                    // From onCreate the arguments are only stored. Later intents also commit the
                    // fragment on the top activity's fragment manager, and that activity must be
                    // a FragmentActivity.
                    if (!isFromOnCreate) {
                        FragmentActivity topActivity = (FragmentActivity) ActivityStack.getInstance().peekActivity();
                        FragmentParams params = new FragmentParams();
                        params.context = this.getApplicationContext();
                        params.fragmentManager = topActivity.getSupportFragmentManager();
                        params.containerId = R.id.fragment_container_view;
                        params.enterAnim = R.anim.slide_right_in;
                        params.exitAnim = R.anim.slide_left_out;
                        params.popEnterAnim = R.anim.slide_left_in;
                        params.popExitAnim = R.anim.slide_right_out;
                        params.addToBackStack = true;
                        params.target = new TargetSpec(fragment);
                        FragmentNavigator.commitFragment(params.copy());
                    }
                }
            }
        }
    }

    /**
     * Set once in afterCreate; null when no splash ad was built.
     */
    public AdsManager adsManager;

    public final void startServicesAndSplashAds() {
        //start record notification
        final ScreenRecordManager sr = ScreenRecordManager.getInstance(getApplicationContext());
        Context applicationContext = getApplicationContext();
        // Double-checked locking ensures only one RecordNotificationController is created even if
        // several threads get here at once.
        if (RecordNotificationController.instance == null) {
            synchronized (RecordNotificationController.class) {
                if (RecordNotificationController.instance == null) {
                    RecordNotificationController.instance = new RecordNotificationController(applicationContext);
                }
            }
        }
        // The notification built by the shared controller is handed to
        // ScreenRecordManager.startForeground before the delayed message is posted.
        sr.startForeground(RecordNotificationController.instance.buildNotification());
        EventBus eventBus = EventBus.getInstance();
        // Posts message what 33 with delay 8000, not sync; handleEvent reacts to the same what
        // value.
        EventMessage message = EventMessage.obtain();
        message.type = "message";
        message.what = 33;
        message.delay = 8000L;
        message.sync = false;
        eventBus.post(message);

        // A launch that asked for a specific tab destroys the ad after 500. With splash config
        // present, ads are fetched manually; otherwise the ad is destroyed after 1500.
        if (adsManager != null) {
            if (getIntent().getIntExtra("findex", -1) != -1) {
                adsManager.destroyWithDelay(500);
            } else if (App2.instance.hasConfig("splash_ads_config")) {
                adsManager.fetchAdsManual();//manually load ads
            } else {
                adsManager.destroyWithDelay(1500);
            }
        }
    }

    public final void requestPermissionsThenStart() {
        final LinkedList<PermissionItem> appPermissions = new LinkedList<>();
        //only requested when splash ads are configured
        if (App2.instance.hasConfig("splash_ads_config")) {
            appPermissions.add(new PermissionItem(Manifest.permission.ACCESS_COARSE_LOCATION, "获取位置", "个性化推荐", false));
            appPermissions.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "查看设备状态", "个性化推荐", false));
        }
        if (appPermissions.size() > 0) {
            LinkedList ungrantedPermissions = PermissionChecker.getInstance().filterNotGranted(getApplicationContext(), appPermissions);
            // When anything is still ungranted, the request is handed to PermissionChecker with a
            // StartupChecker for this activity, and startServicesAndSplashAds is not called on
            // this path.
            if (!ungrantedPermissions.isEmpty()) {//do request permissions
                PermissionChecker.getInstance().requestPermissions(ungrantedPermissions, new StartupChecker(this));
                return;
            }
        }
        //did not need to request permission
        startServicesAndSplashAds();
    }

    @Override
    public final boolean handleEvent(InputEvent ie) {
        // Events with what 33 are always consumed, and arg1 0 also turns automatic updates off
        // while other arg1 values change nothing. Other what values return false.
        if (33 == ie.what) {
            if (ie.arg1 == 0) {
                UpdateManager.getInstance().setAutoUpdate(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onResult(Object extra, HashMap map, int buttonIndex) {
        // Only results tagged "privacy" are handled. Button 0 (refuse) finishes and ends the
        // process with status 1. Button 1 (agree) stores the first-launch flag as false and runs
        // the same startup as a returning user. Any other index does nothing.
        if ("privacy".equals(extra)) {
            if (buttonIndex == 0) {
                this.finish();
                System.exit(1);//refused privacy policy and exit app
            } else if (1 == buttonIndex) {
                MMKV.defaultMMKV().encode("is_first_launch", false);
                initFrameworkTasks();
                //request permission & start services
                requestPermissionsThenStart();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // initActivity gets null instead of savedInstanceState. The launching intent is then
        // applied with isFromOnCreate true, so a fragment that is not yet added only has its
        // arguments preset.
        initActivity(null);
        Intent intent = this.getIntent();
        handleIntentIndex(intent, true);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With SINGLE_TOP launches from createLaunchIntent, an existing top instance receives the
        // new intent here, and the tab change may also commit the fragment.
        handleIntentIndex(intent, false);
    }

    /**
     * Builds an explicit intent for this activity in the caller's package, marked as a launcher
     * MAIN action. NEW_TASK lets it start from a non-activity context and SINGLE_TOP reuses an
     * existing top instance; startIndex goes into "findex" for handleIntentIndex.
     */
    public static Intent createLaunchIntent(Context context, int startIndex) {
        final Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClassName(context.getPackageName(), MainActivity.class.getName());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("findex", startIndex);
        return intent;
    }
}
