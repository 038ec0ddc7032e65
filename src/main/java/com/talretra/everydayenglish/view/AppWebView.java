/*
 * Configures a WebView once, from either constructor, for script-driven pages and forwards its
 * events to optional listeners. initSettings turns on JavaScript, DOM storage and databases, turns
 * off caching, and exposes a WebViewHolder to page scripts under the name jsHandler. It also holds
 * back network images until loading reaches 100 percent. Load failures reach the ErrorListener as
 * an integer code, and scroll offsets reach the ScrollListener from onScrollChanged; either
 * listener may stay null.
 */
package com.talretra.everydayenglish.view;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppWebView extends WebView {

    private ScrollListener scrollListener;
    private ErrorListener errorListener;

    /**
     * Created in initSettings and registered with addJavascriptInterface, so the object that
     * getJsHandler returns is the same one that page scripts call.
     */
    private WebViewHolder jsHandler;

    public AppWebView(Context context) {
        super(context);

        initSettings();
    }

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSettings();
    }

    /**
     * 初始化设置
     */
    private void initSettings() {
        jsHandler = new WebViewHolder(this);

        // 隐藏滚动条
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        WebSettings settings = getSettings();

        //JavaScript
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        // 文字缩放
        settings.setTextZoom(100);

        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);


        //默认不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSaveFormData(true);

        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);

        settings.setPluginState(WebSettings.PluginState.ON);

        // 新窗口支持
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 定位支持
        settings.setGeolocationEnabled(true);

        // 自适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 页面加载完成前不加载网络图片
        settings.setBlockNetworkImage(true);
        settings.setLightTouchEnabled(false);

        // 字体
        settings.setStandardFontFamily("sans-serif");
        settings.setFixedFontFamily("monospace");

        settings.setDefaultFontSize(14);

        // File URLs may not read other files or other origins, even though file access itself is
        // enabled above.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        // Mixed content mode exists only from API 21; on older versions the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        addJavascriptInterface(jsHandler, "jsHandler");

        setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Lifts the network-image block set in initSettings once progress reaches 100.
                // Nothing sets the block back, so pages loaded later in this view show network
                // images as they arrive. The settings used here is the local captured by this
                // anonymous class.
                if (newProgress >= 100) {
                    settings.setBlockNetworkImage(false);
                }
            }

        });

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // This older callback passes the platform's negative WebViewClient ERROR_ codes
            // straight through to the listener.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (errorListener != null) {
                    errorListener.onError(errorCode);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                // Only the page itself failing counts; an image or icon with an error status
                // does not.
                if (errorListener != null && request.isForMainFrame()) {
                    // -100 marks an HTTP error status on the main frame, keeping it apart from the
                    // platform codes passed by onReceivedError.
                    errorListener.onError(-100);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default implementation cancels the load, so the page does not continue after
                // the listener receives -101.
                super.onReceivedSslError(view, handler, error);

                if (errorListener != null) {
                    errorListener.onError(-101);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Safe Browsing can be switched only from API 26; on older versions the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }

    }

    /**
     * 获取JS互操作对象
     */
    public WebViewHolder getJsHandler() {
        return jsHandler;
    }

    /**
     * Called after the scroll position changes: l and t are the new horizontal and vertical
     * offsets, and oldl and oldt are the previous ones.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    /**
     * 监听滚动变化
     */
    public void setWebViewScrollChangeListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 监听错误
     */
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface ScrollListener {

        void onScroll(int l, int t, int oldl, int oldt);

    }

    public interface ErrorListener {

        void onError(int code);

    }

}
