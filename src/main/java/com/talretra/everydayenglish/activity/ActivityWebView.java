/*
 * Loads the URL passed as the "url" intent extra into an AppWebView, with the toolbar title
 * following the page title. Toolbar navigation goes back through web history before it closes the
 * screen. An error from AppWebView hides the page and shows an error panel. The menu shares a
 * screenshot of the page through a ShareDialog that is created once and reused, or closes the
 * screen. Pause and resume are passed on to the web view through reflection, and ads are placed
 * only when enabled.
 */
package com.talretra.everydayenglish.activity;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.ads.AdHelper;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.view.AppWebView;
import com.talretra.everydayenglish.view.ShareDialog;

import java.util.HashMap;

public final class ActivityWebView extends BaseActivity {
    /**
     * Lazy id-to-View cache filled by findCachedView.
     */
    private HashMap viewCache;
    /**
     * Created on the first share action and reused for later ones.
     */
    private ShareDialog shareDialog;

    public View findCachedView(final int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view;
        if ((view = (View) this.viewCache.get(viewId)) == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_web);
        this.setSupportActionBar((Toolbar) this.findCachedView(R.id.toolbar));
        ((Toolbar) this.findCachedView(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                // Steps back in the web view's history while it has any, and finishes the activity
                // only when there is none.
                if (((AppWebView) ActivityWebView.this.findCachedView(R.id.app_web_view)).canGoBack()) {
                    ((AppWebView) ActivityWebView.this.findCachedView(R.id.app_web_view)).goBack();
                    return;
                }
                ActivityWebView.this.finish();
            }
        });
        final AppWebView appWebView = (AppWebView) this.findCachedView(R.id.app_web_view);
        Intrinsics.checkExpressionValueIsNotNull(appWebView, "app_web_view");
        appWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView webView, final int progress) {
                Intrinsics.checkParameterIsNotNull(webView, "view");
                super.onProgressChanged(webView, progress);
                // Clears the network-image block once progress reaches 100. Lower progress values
                // leave the setting as it is.
                if (progress >= 100) {
                    final WebSettings settings = webView.getSettings();
                    Intrinsics.checkExpressionValueIsNotNull(settings, "view.settings");
                    settings.setBlockNetworkImage(false);
                }
            }

            @Override
            public void onReceivedTitle(final WebView webView, final String title) {
                Intrinsics.checkParameterIsNotNull(webView, "view");
                Intrinsics.checkParameterIsNotNull(title, "title");
                super.onReceivedTitle(webView, title);
                // The toolbar title is set inside runOnUiThread, with the captured page title.
                ActivityWebView.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        final Toolbar toolbar = (Toolbar) ActivityWebView.this.findCachedView(R.id.toolbar);
                        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
                        toolbar.setTitle(title);
                    }
                });
            }
        });
        ((AppWebView) this.findCachedView(R.id.app_web_view)).setErrorListener(new AppWebView.ErrorListener() {
            @Override
            public final void onError(final int errorCode) {
                final RelativeLayout relativeLayout = (RelativeLayout) ActivityWebView.this.findCachedView(R.id.rl_error);
                Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "rl_error");
                relativeLayout.setVisibility(View.VISIBLE);
                final AppWebView appWebView = (AppWebView) ActivityWebView.this.findCachedView(R.id.app_web_view);
                Intrinsics.checkExpressionValueIsNotNull(appWebView, "app_web_view");
                appWebView.setVisibility(View.INVISIBLE);
            }
        });
        ((AppWebView) this.findCachedView(R.id.app_web_view)).loadUrl(this.getIntent().getStringExtra("url"));
        if (!AdManager.isAdEnabled()) {
            return;
        }
        ((Toolbar) this.findCachedView(R.id.toolbar)).post(new Runnable() {
            @Override
            public final void run() {
                // Unlike the other screens, fl_0 gets a throttled banner here, and the delayed ad
                // is requested last.
                AdHelper.createBannerAdThrottled(ActivityWebView.this.getActivity(), ActivityWebView.this.findCachedView(R.id.fl_0), 2, 1);
                AdHelper.createAdThrottled(ActivityWebView.this.getActivity(), ActivityWebView.this.findCachedView(R.id.fl_1), 2, 1);
                AdHelper.createAdThrottled(ActivityWebView.this.getActivity(), ActivityWebView.this.findCachedView(R.id.fl_2), 2, 1);
                AdHelper.showDelayedAd(ActivityWebView.this.getActivity(), 5, 1, true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        this.getMenuInflater().inflate(R.menu.activity_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        Intrinsics.checkParameterIsNotNull(menuItem, "item");
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            case R.id.action_share: {
                // Builds the dialog only once, captures a screenshot of the web view into it, and
                // calls show only when it is not already showing.
                if (this.shareDialog == null) {
                    this.shareDialog = new ShareDialog(this);
                }
                final ShareDialog shareDialog = this.shareDialog;
                if (shareDialog != null) {
                    shareDialog.shareScreenshot((AppWebView) this.findCachedView(R.id.app_web_view));
                }
                final ShareDialog shareDialog2 = this.shareDialog;
                if (shareDialog2 == null) {
                    Intrinsics.throwJavaNpe();
                }
                if (!shareDialog2.isShowing()) {
                    final ShareDialog shareDialog3 = this.shareDialog;
                    if (shareDialog3 != null) {
                        shareDialog3.show();
                    }
                }
                return true;
            }
            // Close finishes the activity directly, even when the web view still has history.
            case R.id.action_close:
                this.finish();
                return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            ((AppWebView) this.findCachedView(R.id.app_web_view)).getClass().getMethod("onPause").invoke(this.findCachedView(R.id.app_web_view));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            ((AppWebView) this.findCachedView(R.id.app_web_view)).getClass().getMethod("onResume").invoke(this.findCachedView(R.id.app_web_view));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
