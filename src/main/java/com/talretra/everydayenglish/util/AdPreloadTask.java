/*
 * Runs as an HttpAsyncExecutor task: doInBackground asks AppApiConnector for the ad status, and
 * onPostExecute, on the main thread, stores it through AdManager into the default shared
 * preferences. Only after that does it read AdManager.isAdEnabled, so the switch it sees is the
 * one just applied.
 */
package com.talretra.everydayenglish.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.entity.ADStatus;
import com.dalvoro.net.HttpAsyncExecutor;

/**
 * Fetches the server's ad switches (app/ad) in the background and applies them, then, when ads
 * stay on, preloads a banner for the given ad unit.
 */
public class AdPreloadTask extends HttpAsyncExecutor.RequestTask<String, Void, ADStatus> {

    private final Context context;
    private final String adUnitId;

    public AdPreloadTask(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    protected ADStatus doInBackground(String... params) {
        try {
            // A thrown exception is logged and becomes a null result, which onPostExecute still
            // passes to applyAdStatus.
            return new AppApiConnector().getAdStatus(context);
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ADStatus adStatus) {
        AdManager.applyAdStatus(PreferenceManager.getDefaultSharedPreferences(context), adStatus);
        // Checked after applying, so a server reply that turns ads off also stops this preload.
        if (AdManager.isAdEnabled()) {
            // The banner is built from the task's context and is neither attached to a view nor
            // kept here.
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(adUnitId);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
