/*
 * Shows a fixed description layout whose toolbar navigation closes the screen. When ads are
 * enabled, it posts ad setup for containers fl_0 to fl_5 to run after onCreate returns.
 */
package com.talretra.everydayenglish.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.ads.AdHelper;
import com.talretra.everydayenglish.common.AdManager;

import java.util.HashMap;

public final class ActivityScoresDesc extends BaseActivity {
    private HashMap viewCache;

    /**
     * Lazy id-to-View cache: findViewById runs only when the cache holds no non-null entry for the
     * id.
     */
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
        // The layout must be set before the toolbar lookup, or findViewById finds nothing.
        this.setContentView(R.layout.activity_scores_desc);
        this.setSupportActionBar((Toolbar) this.findCachedView(R.id.toolbar));
        ((Toolbar) this.findCachedView(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                ActivityScoresDesc.this.finish();
            }
        });
        // Returning here skips all ad placement when ads are disabled.
        if (!AdManager.isAdEnabled()) {
            return;
        }
        ((Toolbar) this.findCachedView(R.id.toolbar)).post(new Runnable() {
            @Override
            public final void run() {
                // The delayed ad gets its own arguments on this screen, and all six containers get
                // a throttled ad with identical arguments.
                AdHelper.showDelayedAd(ActivityScoresDesc.this.getActivity(), 30, 1, true);
                AdHelper.createAdThrottled(ActivityScoresDesc.this.getActivity(), ActivityScoresDesc.this.findCachedView(R.id.fl_0), 2, 1);
                AdHelper.createAdThrottled(ActivityScoresDesc.this.getActivity(), ActivityScoresDesc.this.findCachedView(R.id.fl_1), 2, 1);
                AdHelper.createAdThrottled(ActivityScoresDesc.this.getActivity(), ActivityScoresDesc.this.findCachedView(R.id.fl_2), 2, 1);
                AdHelper.createAdThrottled(ActivityScoresDesc.this.getActivity(), ActivityScoresDesc.this.findCachedView(R.id.fl_3), 2, 1);
                AdHelper.createAdThrottled(ActivityScoresDesc.this.getActivity(), ActivityScoresDesc.this.findCachedView(R.id.fl_4), 2, 1);
                AdHelper.createAdThrottled(ActivityScoresDesc.this.getActivity(), ActivityScoresDesc.this.findCachedView(R.id.fl_5), 2, 1);
            }
        });
    }
}
