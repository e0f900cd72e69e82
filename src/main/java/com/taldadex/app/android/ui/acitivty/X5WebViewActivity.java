/*
 * Opens a URL passed as an intent extra in a Tencent X5 WebView that is built in code and placed
 * in a container layout. The view is set up with JavaScript, DOM storage, databases, geolocation
 * and app cache in app-private directories. The chrome client swaps the WebView for a fullscreen
 * view on request and back again. New intents carrying a data URI load that address in the same
 * view, and onDestroy clears and destroys the WebView.
 */
package com.taldadex.app.android.ui.acitivty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.taldadex.app.android.R;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebViewActivity extends BaseActivity {

    private String url;
    private String title;
    private WebView mWebView;

    /**
     * An empty or null URL shows a toast and returns without starting the activity.
     */
    public static void enterActivity(Activity context, String url, String name) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "无效的地址", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra("url", url);
        intent.putExtra("title", name);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_webview);
        setStatusColor();

        // Read before initView and initWebView, which use the title and the URL.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initView();
        initWebView();
    }

    private void initView() {
        setTitle(title);
        setLeftImgClickListener();
    }

    private void initWebView() {
        FrameLayout webViewContainer = findViewById(R.id.activity_x5_webView_container);
        // Built in code and added to the container so onShowCustomView can detach it from its
        // parent and put it back later.
        mWebView = new WebView(this);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webViewContainer.addView(mWebView);
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setHorizontalScrollbarOverlay(false);
        WebSettings settings = mWebView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        // 关闭内置缩放
        settings.setBuiltInZoomControls(false);
        // 让WebView能够执行javaScript
        settings.setJavaScriptEnabled(true);
        // 让WebView能够嗯存储数据
        settings.setDomStorageEnabled(true);
        // 缩放操作
        settings.setDisplayZoomControls(true); // 显示缩放按钮
        settings.setUseWideViewPort(true);// 支持viewport
        // 设置自适应屏幕，两者合用
        // 自适应屏幕，基于网页使用
        settings.setLoadWithOverviewMode(true);
        // 不允许打开多个窗口
        settings.setSupportMultipleWindows(false);
        // 启用数据库
        settings.setDatabaseEnabled(true);
        // 启用地理定位
        settings.setGeolocationEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with MODE_PRIVATE creates the named directory inside the app's private storage if
        // it is missing.
        settings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE)
                .getPath());
        settings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE)
                .getPath());
        // 启用地理定位
        settings.setGeolocationDatabasePath(this.getDir("geolocation",
                Context.MODE_PRIVATE).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Pages are always fetched from the network, bypassing the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置setWebChromeClient和setWebViewClient

        mWebView.setWebChromeClient(chromeClient);
        mWebView.setWebViewClient(viewClient);
        //加载url
        mWebView.loadUrl(url);
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    WebViewClient viewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
            // Returning false lets this WebView load every link itself instead of passing it
            // elsewhere.
            return false;
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView,
                                           String newUrl, boolean load) {
            super.doUpdateVisitedHistory(webView, newUrl, load);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

        }
    };
    WebChromeClient chromeClient = new WebChromeClient() {
        View myVideoView;
        View myNormalView;
        IX5WebChromeClient.CustomViewCallback callback;

        /**
         * 全屏播放配置
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            // The cast means the X5 WebView must be a FrameLayout; its parent is the container
            // added in initWebView.
            FrameLayout normalView = (FrameLayout) mWebView;
            ViewGroup viewGroup = (ViewGroup) normalView.getParent();
            viewGroup.removeView(normalView);
            viewGroup.addView(view);
            myVideoView = view;
            myNormalView = normalView;
            // Both views and the callback are kept so onHideCustomView can undo the swap.
            callback = customViewCallback;
        }

        @Override
        public void onHideCustomView() {
            // The callback is notified only once and then cleared.
            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }
            if (myVideoView != null) {
                ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                viewGroup.removeView(myVideoView);
                viewGroup.addView(myNormalView);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // 以 null 作为 view 交给父类处理
            return super.onJsAlert(null, url, message, result);

        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                // When the page has history and the SDK level parsed from Build.VERSION.SDK is 16
                // or more, the back key goes back in the page; otherwise the activity handles it
                // normally.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    mWebView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents with a data URI load anything; the "url" extra is ignored here.
        if (intent == null || mWebView == null || intent.getData() == null)
            return;
        mWebView.loadUrl(intent.getData().toString());
    }

    @Override
    protected void onDestroy() {
        // Cache and history are cleared and the WebView is destroyed before the activity's own
        // teardown runs.
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
