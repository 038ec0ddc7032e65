package com.talretra.everydayenglish.view;

/**
 * The object pages reach as window.jsHandler. No page calls into the app, so it exposes no
 * methods; it only keeps the web view it belongs to.
 */
public class WebViewHolder {
    private final AppWebView webView;

    public WebViewHolder(AppWebView webView) {
        this.webView = webView;
    }
}
