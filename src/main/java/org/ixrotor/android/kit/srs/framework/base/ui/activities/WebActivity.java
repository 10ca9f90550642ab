/*
 * Screen that shows one web page inside a WebView under a title bar. The static start helper packs
 * url and title into a Bundle and opens the activity through ActivityStack. afterCreate styles the
 * title bar and reads url, title and type from the intent extras. It closes with a toast when the
 * url is empty; otherwise it configures the WebView with the shared client, chrome client and
 * download listener before loading. A type of 1 loads with a fixed set of desktop-browser request
 * headers, and anything else loads plainly; the back key walks the WebView history before closing.
 */
package org.ixrotor.android.kit.srs.framework.base.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseTitleActivity;
import app.base.DownloadListenerImpl;
import app.base.PageSourceWebViewClient;
import app.base.ProgressWebChromeClient;

import app.client.ActivityStack;

import com.melsabex.view.widget.ClickImageView;

import java.net.URL;
import java.util.HashMap;

import org.ixrotor.android.kit.srs.R;

public class WebActivity extends BaseTitleActivity {

    /**
     * WebView加载的url
     */
    public String url;

    /**
     * WebView加载的url表示url
     * <p/>
     * 1:使用http的header请求的方式;
     * 其他或者去缺省:正常加载
     */
    public int type;

    /**
     * Both views are assigned in afterCreate only after the url check passes, so they stay null
     * when the activity finishes early.
     */
    public ProgressBar progressBar;
    public WebView webView;

    public final PageSourceWebViewClient webViewClient = new PageSourceWebViewClient();
    //处理webView内下载
    public final DownloadListenerImpl downloadListener = new DownloadListenerImpl(this);
    //处理webView加载进度和标题
    public final ProgressWebChromeClient webChromeClient = new ProgressWebChromeClient(this);


    /**
     * 启动一个WebPage
     *
     * @param url   url
     * @param title title
     */
    public static void start(String url, String title) {
        // No "type" key is put here, so pages opened this way read type 0 and load without custom
        // headers.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        ActivityStack.getInstance().startActivity(WebActivity.class, bundle);
    }

    @Override
    public final void onTitleLeftClick() {
        finish();
    }

    @Override
    public final void onTitleRightClick() {

    }

    @Override
    public final int getTitleBarId() {
        return R.layout.activity_web_layout;
    }

    @Override
    public final void afterCreate(Bundle savedInstanceState) {

        /* 初始化Title */
        if (titleBarHolder != null) {
            // The holder is bound to the decor view first, and the findView calls that follow look
            // up views through it.
            titleBarHolder.bind(getWindow().getDecorView(), savedInstanceState);
        }

        /* 设置Title */
        if (titleBarHolder != null) {
            TextView label = titleBarHolder.findView(R.id.id_base_title_label_tv, TextView.class);
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        /* 设置Title左侧按钮样式 */
        if (titleBarHolder != null) {
            ClickImageView leftBtn = titleBarHolder.findView(R.id.id_base_title_left_btn, ClickImageView.class);
            leftBtn.setImageResource(R.drawable.ic_back);
        }

        /* 隐藏Title下方水平线 */
        if (titleBarHolder != null) {
            View bottomLine = titleBarHolder.findView(R.id.id_base_title_bottom_line, View.class);
            bottomLine.setVisibility(View.GONE);
        }

        //获取intent的bundle数据
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            extra.getString("extra");
            // A missing "type" gives 0, which takes the plain loadUrl branch.
            type = extra.getInt("type", 0);
            url = extra.getString("url");
            String title = extra.getString("title");

            /* 设置标题 */
            if (titleBarHolder != null) {
                titleBarHolder.setTitle(title);
            }
        }
        // An empty url ends here: toast and close.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_web_url_not_right), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        progressBar = (ProgressBar) findViewOrSelf(R.id.progress, progressBar);

        // Progress runs on a 0–100 scale and starts empty.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        webView = findViewById(R.id.webView);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setScrollContainer(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        //布局都在内容之下,影响滚动条美观度
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript, DOM storage, the database, multiple windows and script-opened windows are
        // enabled for every page this WebView shows.
        WebSettings settings = webView.getSettings();
        //设置WebView属性,可以执行Javascript脚本
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);
        //启用数据库
        settings.setDatabaseEnabled(true);
        // With wide viewport and overview mode both on, the page's meta viewport width is honoured
        // and the page starts zoomed out to fit the screen.
        settings.setUseWideViewPort(true);//支持Meta viewport(解析网页meta标签值)
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLightTouchEnabled(true);
        //设置是否启动DOM Storage API, of Boolean
        settings.setDomStorageEnabled(true);
        // 设置 WebView 推荐使用的窗口。使用 wide viewport. of Boolean
        settings.setLoadWithOverviewMode(true);
        // LOAD_DEFAULT reuses cached content only as normal HTTP cache rules allow.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //Web 内页加载进度等监听
        webView.setWebChromeClient(webChromeClient);
        //处理链接的点击页面加载和加载状态的监听，覆盖在WebView上面，主要作用是使网页中的链接在本WebView中加载不用扔到系统的浏览器里去
        webView.setWebViewClient(webViewClient);
        // 设置下载监听
        webView.setDownloadListener(downloadListener);

        //加载页面
        if (1 == type) {
            // new URL throws MalformedURLException for an unparseable url; the empty catch then
            // swallows it and no page is loaded, leaving the screen blank.
            try {
                HashMap<String, String> headMap = new HashMap<String, String>();
                // The Host header is taken from the url's own host part, so it matches the server
                // being requested.
                headMap.put("Host", new URL(url).getHost());
                headMap.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.106 Safari/537.36");
                headMap.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
                headMap.put("Accept-Language", "zh-CN,en-US;q=0.8");
                headMap.put("Accept-Encoding", "gzip, deflate");
                headMap.put("UA-CPU", "x86");
                webView.loadUrl(url, headMap);
            } catch (Exception e) {
            }
        } else {
            // webView comes from findViewById and is null only if the layout has no R.id.webView;
            // loading is skipped in that case.
            if (webView != null) {
                webView.loadUrl(url);
            }
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; only on the first page does it close the
        // activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack()) {
                //返回上一个页面
                webView.goBack();
            } else {
                //关闭webActivity
                finish();
            }
            // Returning true consumes the back key, so the default handling does not also act on
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
