/*
 * Shows a web page or an embedded video player inside an AgentWeb view placed in the root layout,
 * picking the first address from the launch extras. When an id extra is present it builds an
 * embed-player address and starts there, keeping the url extra so the options menu can switch
 * between the two, with adFree recording which one is showing. The title bar's right button opens
 * an options dialog whose choices come back through onMoreItemClick. Lifecycle and key events are
 * forwarded to AgentWeb only once it has been created. With neither extra, an error dialog is
 * shown instead of a page.
 */
package org.ixrotor.android.kit.srs.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bumptech.glide.Utils;
import com.just.agentweb.AgentWeb;

import java.util.Map;

import org.dorlerio.android.dialog.DialogController;
import org.ixrotor.common.util.Logger;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.view.ShareOptionsDialog;

import app.client.ActivityStack;
import app.share.ShareException;
import app.share.ShareManager;
import app.share.ShareParams;

public class WebActivity extends BaseTitleActivity implements ShareOptionsDialog.ShareOptionsListener {

    /**
     * Puts only url and title into the extras and starts the activity through ActivityStack; with
     * no id, initViews takes the plain-url branch and no switch option is offered.
     */
    public static void startUrl(boolean isExit, String url, String title) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        ActivityStack.getInstance().startActivity(WebActivity.class, args);
    }

    /**
     * Also passes the id; a non-empty id makes initViews open the embed player first, while url is
     * kept as the switch target.
     */
    public static void startVideo(boolean isExit, String id, String url, String title) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("title", title);
        args.putString("url", url);
        ActivityStack.getInstance().startActivity(WebActivity.class, args);
    }

    /**
     * True while embedUrl is the loaded address and false while url is; switchUrl flips it and
     * onRightButtonClicked uses it to label the switch option.
     */
    private boolean adFree;
    private String url, embedUrl;
    private FrameLayout rootLayout, adContainer;
    private AgentWeb agentWeb;
    private boolean pageLoaded;

    /**
     * Handed to AgentWeb in initViews; logs every resource request and sets pageLoaded to false
     * when a page load starts and to true when it finishes.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.log("WebActivity:url=" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoaded = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoaded = false;
        }
    };
    /**
     * Copies each title the page reports into the activity title, replacing any title extra
     * applied in initViews.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            setTitle(title);
        }
    };

    /**
     * Loads whichever address is not current and flips adFree to match. For example, after
     * startVideo adFree is true, so the first call loads url and sets it false, and the next call
     * returns to embedUrl. It needs agentWeb to be non-null; it is only reached from option 2,
     * which is offered only when embedUrl is set.
     */
    private void switchUrl() {
        if (!adFree) {
            //无广告播放
            agentWeb.getWebCreator().getWebView().loadUrl(embedUrl);
            adFree = true;
        } else {
            //原地址播放
            agentWeb.getWebCreator().getWebView().loadUrl(url);
            adFree = false;
        }
    }

    /**
     * Builds the embed address from the id extra and loads it into the existing AgentWeb view;
     * returns without loading anything when agentWeb has not been created.
     */
    private void loadYoukuEmbed() {
        new WebView(this);
        if (agentWeb == null) {
            return;
        }
        String embed = String.format("http://player.youku.com/embed/%1$s?client_id=YOUR_YOUKU_CLIENT_ID&password=&autoplay=false", getIntent()
                .getStringExtra("id"));
        agentWeb.getWebCreator().getWebView().loadUrl(embed);
    }

    @Override
    public void onMoreItemClick(View dialogView, int itemPosition, Object tag) {
        // Only choices from the dialog opened by onRightButtonClicked carry the "more" tag;
        // position 0 shares, 1 reloads the current page, 2 switches address.
        if ("more".equals(tag)) {
            if (itemPosition == 0) {
                // The share text embeds url, the original address, not embedUrl; a ShareException
                // is logged and reported with a toast rather than thrown.
                ShareParams shareContent = new ShareParams();
                shareContent.platform = 1;
                shareContent.title = getString(R.string.app_name);
                shareContent.text = "手机录屏就是这么简单，观看地址：" + url + "—核心技术由『" + shareContent.title + "』提供";
                try {
                    ShareManager.getInstance(getContext()).share(this, "local", shareContent);
                } catch (ShareException e) {
                    Logger.log(e);
                    Utils.showToast("分享失败～");
                }
            } else if (1 == itemPosition) {
                agentWeb.getWebCreator().getWebView().reload();
            } else if (2 == itemPosition) {
                switchUrl();
            }
        }
    }

    @Override
    public void onDialogResult(DialogController dialog, Object tag, Map<String, Object> inputData,
                                  int whichButton) {
        super.onDialogResult(dialog, tag, inputData, whichButton);
        // The tag matches the no-address dialog from initViews, and button 1 closes the activity.
        if ("error_no_url".equals(tag)) {
            if (1 == whichButton) {
                finish();
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setLeftIcon(R.drawable.ic_arrow_back_white);
        setTitleText(0);
        setRightIcon(R.drawable.ic_more_vert_black);
        setRightVisibility(View.VISIBLE);
        rootLayout = findView(rootLayout, R.id.id_activity_web_root_layout);
        adContainer = findView(adContainer, R.id.id_ads_bannerContainer);
        String url = getIntent().getStringExtra("url");
        String id = getIntent().getStringExtra("id");
        // Returns before AgentWeb is built, so agentWeb stays null and the lifecycle, key and
        // reload paths must keep their null checks.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(id)) {
            showChoiceDialog("重要提醒", "当前网络地址不存在", new String[]{"退出重试"}, "error_no_url");
            loadYoukuEmbed();
            return;
        }
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        // Stored even when an id is present, so switchUrl and the share text can reach the
        // original address.
        this.url = url;
        // A non-empty id takes priority over url for the first page loaded.
        if (!TextUtils.isEmpty(id)) {
            embedUrl = String.format("http://player.youku.com/embed/%1$s?client_id=YOUR_YOUKU_CLIENT_ID&password=&autoplay=false", id);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT);
            agentWeb = AgentWeb.with(this).setAgentWebParent(rootLayout, params)//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams ,第一个参数和第二个参数应该对应。
                    .useDefaultIndicator()// 使用默认进度条
                    .setWebChromeClient(webChromeClient)
                    .setWebViewClient(webViewClient)
                    .createAgentWeb().ready().go(embedUrl);
            // The embed player is the first page here, so adFree starts as true and the first
            // switch goes to url.
            adFree = true;
        } else {
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT);
            agentWeb = AgentWeb.with(this).setAgentWebParent(rootLayout, params)//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams ,第一个参数和第二个参数应该对应。
                    .useDefaultIndicator()// 使用默认进度条
                    .setWebChromeClient(webChromeClient)
                    .setWebViewClient(webViewClient)
                    .createAgentWeb().ready().go(url);
            // Only url exists in this branch; embedUrl stays null, which hides the switch option.
            adFree = false;
        }
    }

    @Override
    public void onLeftButtonClicked() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return adContainer;
    }

    @Override
    public void onRightButtonClicked() {
        String[] options;
        // The third option exists only when the activity was started with an id; its label names
        // the address switchUrl would load next.
        if (!TextUtils.isEmpty(embedUrl)) {
            options = new String[]{"分享链接", "重新加载", adFree ? "切换到原始链接" : "切换到无广告链接"};
        } else {
            options = new String[]{"分享链接", "重新加载"};
        }
        ShareOptionsDialog.show(options, getString(R.string.dialog_btn_info_cancel), this, "more", -1);
    }

    @Override
    public void onDestroy() {
        // Tells AgentWeb to tear down its web view before the activity is destroyed.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When AgentWeb reports that it handled the key, the activity's default handling, such as
        // closing on back, is skipped.
        if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // Pauses the web content before the activity itself pauses; onResume below resumes it in
        // the same guarded way.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }
}
