package com.talretra.everydayenglish.view;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.database.Quote;

/**
 * Bottom sheet around ShareView: the caller hands it a link, a quote or a screenshot, then shows
 * it. ShareView closes it after a target or cancel is tapped.
 */
public class ShareDialog extends Dialog implements ShareView.ShareCallback {
    /**
     * The app's store page, shared with a quote.
     */
    public static final String APP_URL = "https://a.app.qq.com/o/simple.jsp?pkgname=com.talretra.everydayenglish";

    private final Context context;
    private final ShareView shareView;

    public ShareDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        // ShareHelper casts its context to Activity for QQ and Weibo, so the view gets the
        // caller's context, not the dialog's themed wrapper.
        shareView = new ShareView(context);
        shareView.setCallBack(this);
        // The content spans the full width at its own height.
        setContentView(shareView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        // The dialog is anchored to the bottom edge as a sheet.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A tap outside the sheet cancels it without sharing.
        setCanceledOnTouchOutside(true);
    }

    public void share(ShareEntity entity) {
        shareView.setShareEntity(entity);
    }

    public void shareQuote(Quote quote) {
        ShareEntity entity = new ShareEntity();
        // A quote share always carries the store page. With a null quote, only the url is set, and
        // the page is shared without a title.
        entity.url = APP_URL;
        if (quote != null) {
            entity.title = quote.getContent();
            entity.translation = quote.getContentTranslate();
        }
        share(entity);
    }

    /**
     * Saves the view as an image and shares that file. Its path is kept in preferences so
     * BaseActivity.onResume deletes the file once the user is back.
     */
    public void shareScreenshot(View view) {
        String path = ShareHelper.saveViewAsImage(view);
        // The path is stored before sharing, so the file can still be removed if the share leaves
        // the app. A later screenshot replaces the stored path.
        AppPreferences.shareImageCachePath.putPreference(
                PreferenceManager.getDefaultSharedPreferences(context), path);
        ShareEntity entity = new ShareEntity();
        // imagePath is set, so ShareHelper picks the image over the url.
        entity.imagePath = path;
        entity.url = APP_URL;
        share(entity);
    }

    @Override
    public void close() {
        // Called by ShareView once a target or cancel was tapped.
        dismiss();
    }
}
