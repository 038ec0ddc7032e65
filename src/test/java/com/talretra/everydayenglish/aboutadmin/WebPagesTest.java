/*
 * Drives the two in-app web screens under Robolectric. ShadowWebView reports what each screen
 * loaded, and the tests call its WebViewClient and WebChromeClient callbacks directly in place of
 * a network. The link viewer is checked for the loaded url, title handling, closing, and which
 * load failures swap the page for the error panel. The html screen is checked with html, url and
 * asset inputs; the asset case goes through HtmlActivity.start, so the intent it builds is the one
 * run.
 */
package com.talretra.everydayenglish.aboutadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.ActivityWebView;
import com.talretra.everydayenglish.activity.HtmlActivity;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.talretra.everydayenglish.view.AppWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/** The link viewer and the html page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Puts the address in the url extra and runs the activity through its full setup, so the page
     * load has already been requested when this returns.
     */
    private ActivityWebView openLink(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWebView.class);
        intent.putExtra("url", url);
        return Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
    }

    @Test
    public void linkViewerLoadsTheUrlTakesThePageTitleAndCloses() {
        ActivityWebView page = openLink("https://server.example/product/book");
        AppWebView web = page.findViewById(R.id.app_web_view);
        ShadowWebView shadow = shadowOf((WebView) web);
        assertEquals("https://server.example/product/book", shadow.getLastLoadedUrl());

        // Reports a title as a loaded page would; the viewer must copy it into the toolbar.
        shadow.getWebChromeClient().onReceivedTitle(web, "A book");
        assertEquals("A book", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());

        shadowOf(page).clickMenuItem(R.id.action_close);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLoadErrorShowsTheErrorPanelInsteadOfThePage() {
        ActivityWebView page = openLink("https://server.example/missing");
        AppWebView web = page.findViewById(R.id.app_web_view);
        // The panel starts GONE, so the later VISIBLE check proves the callback changed it.
        assertEquals(View.GONE, page.findViewById(R.id.rl_error).getVisibility());
        // The older four-argument error callback, given an error code and the failing address,
        // switches the screen to its error state.
        shadowOf((WebView) web).getWebViewClient().onReceivedError(web, -2, "host lookup", "https://server.example/missing");
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_error).getVisibility());
        // INVISIBLE rather than GONE, so the web view keeps its place in the layout.
        assertEquals(View.INVISIBLE, web.getVisibility());
    }

    @Test
    public void htmlPageShowsHtmlAUrlOrAnAssetAndItsTitleAndTheBackButtonCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class);
        intent.putExtra("html", "<p>Knowledge is power.</p>");
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        ShadowWebView shadow = shadowOf((WebView) html.findViewById(R.id.webView));
        // The loaded data holds the text with its spaces percent-encoded, so the check looks for
        // %20.
        assertTrue(shadow.getLastLoadData().data.contains("Knowledge%20is%20power."));
        shadow.getWebChromeClient().onReceivedTitle((WebView) html.findViewById(R.id.webView), "Quote");
        assertEquals("Quote", ((TextView) html.findViewById(R.id.tv_title)).getText().toString());
        html.findViewById(R.id.btn_back).performClick();
        assertTrue(html.isFinishing());

        intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class);
        intent.putExtra("url", "https://server.example/help");
        html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        assertEquals("https://server.example/help",
                shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadedUrl());

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // start takes an asset name and builds the intent itself, and the test runs that same
        // intent.
        HtmlActivity.start(from, "category.json");
        intent = shadowOf(from).getNextStartedActivity();
        html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        String shown = shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The asset is loaded with a base URL, and the shown text must equal what DeviceUtils
        // reads; the categoryId check stops this from passing when both are empty.
        assertEquals(DeviceUtils.readAsset(html.getAssets(), "category.json"), shown);
        assertTrue(shown.contains("categoryId"));
    }

    /**
     * A minimal request for the error callback: only the address and the main-frame flag vary, and
     * the rest are fixed GET defaults with no headers.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void aFailingImageKeepsThePageButAFailingPageShowsTheErrorPanel() {
        ActivityWebView page = openLink("https://server.example/product/book");
        AppWebView web = page.findViewById(R.id.app_web_view);
        WebViewClient client = shadowOf((WebView) web).getWebViewClient();
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        // An error on an image that is not the main frame must leave the page shown and the panel
        // hidden.
        client.onReceivedHttpError(web, request("https://server.example/icon.png", false), notFound);
        assertEquals(View.GONE, page.findViewById(R.id.rl_error).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        // The same error on the main-frame request for the page itself brings up the panel.
        client.onReceivedHttpError(web, request("https://server.example/product/book", true), notFound);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_error).getVisibility());
    }
}
