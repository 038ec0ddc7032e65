package com.talretra.everydayenglish.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.ads.AdHelper;
import com.talretra.everydayenglish.common.AdManager;

/**
 * Hidden ad page behind a long press on the about screen. When ads are on it shows them and
 * answers RESULT_OK, on which ActivityAboutMe opens it again; otherwise it is an empty page.
 */
public class ActivityAD extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        if (AdManager.isAdEnabled()) {
            // Set up front, so the caller gets RESULT_OK however this page is closed.
            setResult(RESULT_OK);
            // Posted, so the ad slots are filled after onCreate returns and the layout is in the
            // window.
            toolbar.post(() -> {
                AdHelper.createAd(getActivity(), findViewById(R.id.fl_0));
                AdHelper.createAd(getActivity(), findViewById(R.id.fl_1));
                AdHelper.showDelayedAd(getActivity(), 1, 1, true);
            });
        }
    }
}
