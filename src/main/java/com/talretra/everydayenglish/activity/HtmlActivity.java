/*
 * Shows web content in a page with a header and an optional banner ad. The caller's intent extras
 * choose the source (an HTML string, a URL or an asset file) and any margins. onCreate binds the
 * views, installs a logging WebViewClient and a WebChromeClient, then calls loadContent. The
 * chrome client moves full-screen video views into a black overlay on the window's decor view
 * through showCustomView and hideCustomView, flipping orientation and saving the page scroll so it
 * can be restored afterwards. Network images are held back until the page reports full progress.
 */
package com.talretra.everydayenglish.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.ads.AdHelper;
import com.talretra.everydayenglish.ads.AdLoader;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.talretra.everydayenglish.util.StatusBarUtil;
import com.talretra.everydayenglish.view.AppWebView;
import com.dalvoro.util.UtilNotNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HtmlActivity extends BaseActivity implements AppWebView.ErrorListener {
    View statusHolder;

    AppWebView webView;

    RelativeLayout headerView;

    ImageButton backButton;

    TextView titleView;

    /**
     * Builds the intent for an asset page; presentStatusBar is set so loadContent sizes the status
     * bar spacer.
     */
    public static void start(Activity activity, String assetFileName) {
        Intent intent = new Intent(activity, HtmlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("presentStatusBar", true);
        bundle.putString("assetFileName", assetFileName);
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    /**
     * State of the full-screen custom view. customView is non-null exactly while the overlay is
     * attached, which is what showCustomView and hideCustomView test.
     */
    private View customView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view is shown at a time: a second request is dismissed at once through
        // its own callback, and the first stays up.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // The overlay is added to the decor view, above the whole activity layout, so it covers
        // the header and web view.
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        customViewContainer = new FullscreenFrameLayout(this);
        customViewContainer.addView(view, fullscreenLayoutParams);
        decorView.addView(customViewContainer, fullscreenLayoutParams);

        customView = view;
        // Passing false here sets FLAG_FULLSCREEN, because setFullscreen's flag is inverted.
        setFullscreen(false);
        customViewCallback = callback;
    }

    /**
     * The flag is inverted: enabled true clears FLAG_FULLSCREEN and false sets it, because the
     * value argument is 0 when enabled and the mask otherwise. For example, setFullscreen(false)
     * calls setFlags(FLAG_FULLSCREEN, FLAG_FULLSCREEN).
     */
    private void setFullscreen(boolean enabled) {
        Window win = getWindow();
        int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;

        int bitsInverted = enabled ? 0 : bits;
        win.setFlags(bitsInverted, bits);
    }

    /**
     * Flips between portrait and landscape based on the current configuration. It is called on
     * both show and hide, so a show followed by a hide normally returns to the starting
     * orientation.
     */
    private void toggleOrientation() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void hideCustomView() {
        // Does nothing when no custom view is showing.
        if (customView == null)
            return;

        // Clears FLAG_FULLSCREEN again before the overlay is removed.
        setFullscreen(true);
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // The callback is told only after the overlay is gone and the fields are cleared.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    public void loadContent() {
        // Expects the intent to carry extras, as start supplies; getExtras is not null-checked.
        Bundle bundle = getIntent().getExtras();
        if (bundle.getBoolean("presentStatusBar", false)) {
            // On API 21 and above the status bar is made white and the spacer view grows to the
            // status bar height, so the header sits below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DeviceUtils.setStatusBarColor(getActivity(), Color.WHITE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusHolder.getLayoutParams();
                layoutParams.height = DeviceUtils.getStatusBarHeight(getActivity());
                statusHolder.setLayoutParams(layoutParams);
            }
        }
        LinearLayout.LayoutParams layoutParams = null;
        // Margins apply only when positive: the -1 default marks a missing key, and 0 is ignored
        // too. layoutParams is fetched once and shared by the three checks, then set back only if
        // one of them applied. For example, marginLeft 12 alone sets leftMargin to 12 and leaves
        // the others unchanged.
        if (bundle.getInt("marginLeft", -1) > 0) {
            layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.leftMargin = bundle.getInt("marginLeft");
        }
        if (bundle.getInt("marginRight", -1) > 0) {
            if (layoutParams == null) {
                layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            }
            layoutParams.rightMargin = bundle.getInt("marginRight");
        }
        // The topRight key sets the top margin.
        if (bundle.getInt("topRight", -1) > 0) {
            if (layoutParams == null) {
                layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            }
            layoutParams.topMargin = bundle.getInt("topRight");
        }
        if (layoutParams != null) {
            webView.setLayoutParams(layoutParams);
        }
        // Sources are tried in the order html, url, assetFileName; the first that passes
        // UtilNotNull.check is loaded and the rest are ignored.
        if (UtilNotNull.check(bundle.getString("html"))) {
            // The default font size is set only for inline HTML, converted from 16sp to pixels.
            webView.getSettings().setDefaultFontSize(DeviceUtils.spToPx(getActivity(), 16));
            try {
                // The page is percent-encoded because loadData reads its data as a data URL, where
                // a space is %20 and not the form encoder's '+'. Every JVM supports UTF-8, so the
                // raw fallback below is not normally reached.
                webView.loadData(URLEncoder.encode(bundle.getString("html"), "utf-8").replace("+", "%20"), "text/html; charset=UTF-8", null);
            } catch (UnsupportedEncodingException e) {
                webView.loadData(bundle.getString("html"), "text/html; charset=UTF-8", null);
            }
        } else if (UtilNotNull.check(bundle.getString("url"))) {
            webView.getSettings();
            webView.loadUrl(bundle.getString("url"));
        } else if (UtilNotNull.check(bundle.getString("assetFileName"))) {
            webView.getSettings();
            String html = DeviceUtils.readAsset(getAssets(), bundle.getString("assetFileName"));
            // With a null base URL the page's base is about:blank.
            webView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", null, null);
        }

    }

    /**
     * Errors reported by AppWebView are only logged with their code.
     */
    @Override
    public void onError(int errorCode) {
        AppLog.info("AppWebView->onError:" + errorCode);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the activity only when there is no history
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Header back button; unlike the system back key it closes at once, skipping web history.
     */
    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        StatusBarUtil.setLightStatusBar(this);
        statusHolder = findViewById(R.id.v_status_holder);
        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webView);
        headerView = findViewById(R.id.rl_header_view);
        backButton = findViewById(R.id.btn_back);
        // The client only logs load errors after the default handling; for SSL errors the super
        // call keeps WebView's default, which cancels the load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                AppLog.info("网页视图: onReceivedError");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                AppLog.info("网页视图: onReceivedHttpError");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                AppLog.info("网页视图: onReceivedSslError");
            }
        });

        webView.setErrorListener(this);
        // Network images are blocked until onProgressChanged reaches 100, so text renders first.
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // Page scroll saved on entering a full-screen video and restored after leaving it.
            int scrollX;
            int scrollY;

            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size frame serves as the placeholder while a video loads.
                FrameLayout frameLayout = new FrameLayout(HtmlActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onHideCustomView() {
                // The order matters. Orientation and overlay are undone first, and restoreScroll
                // is posted so it runs after the current UI work, including the relayout those
                // changes cause, rather than scrolling before the web view's size settles.
                toggleOrientation();
                hideCustomView();
                webView.setKeepScreenOn(false);
                webView.post(this::restoreScroll);
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 100) {
                    view.getSettings().setBlockNetworkImage(false);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title goes to the header TextView through runOnUiThread.
                runOnUiThread(() -> setTitleText(title));
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The web view's scroll is recorded here so onHideCustomView can restore it, and
                // the screen is kept on while the video plays.
                toggleOrientation();
                showCustomView(view, callback);
                webView.setKeepScreenOn(true);
                scrollX = webView.getScrollX();
                scrollY = webView.getScrollY();
                super.onShowCustomView(view, callback);
            }

            private void restoreScroll() {
                webView.scrollTo(scrollX, scrollY);
            }

            private void setTitleText(String title) {
                titleView.setText(title);
            }
        });

        loadContent();
        // Ads load only after the content, and only when AdManager enables them; the banner goes
        // into the fl0 container.
        if (AdManager.isAdEnabled()) {
            AdHelper.createBannerAd(this, findViewById(R.id.fl0));
            new AdLoader(this, 20, 1, true);
        }
    }

    /**
     * Black overlay that hosts the full-screen view.
     */
    static class FullscreenFrameLayout extends FrameLayout {
        public FullscreenFrameLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }

    }
}
