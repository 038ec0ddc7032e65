/*
 * Shows the user's level, app and word-list versions and point total, and sends taps on its rows
 * to related screens. onCreate wires the views through the lazy view cache, starts loadScores and,
 * when ads are enabled, posts ad setup to run after onCreate returns. loadScores runs only while a
 * login token is stored: a background task fetches the scores, and the UI-thread callback adds the
 * two score fields into tv_scores. Rows that need a login but find the user logged out store a
 * pending requestCode and open ActivityLogin. onActivityResult then opens the stored screen and
 * clears the code, while the overridden onResultOk reloads the scores.
 */
package com.talretra.everydayenglish.activity;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.ads.AdHelper;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.common.UserLevel;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.ScoresApp;
import com.talretra.everydayenglish.util.ScoresApi;
import com.dalvoro.util.UtilDateTime;
import com.dalvoro.util.UtilEnvironment;
import com.dalvoro.util.UtilNotNull;

import java.util.Arrays;
import java.util.HashMap;

public final class ActivityScores extends BaseActivity {
    /**
     * Maps a view id to the View that findViewById returned; created on the first findCachedView
     * call. A null result is stored, but get then returns null, so the next call searches again.
     */
    private HashMap viewCache;
    /**
     * Screen to open once a login succeeds: 1 account, 2 record, 3 order, and -1 for none pending.
     * Click handlers set it and onActivityResult uses it, then resets it.
     */
    private int requestCode;

    /**
     * Starting at -1 means a login result with no pending tap opens no screen.
     */
    public ActivityScores() {
        this.requestCode = -1;
    }

    /**
     * Does nothing without a stored login token. Otherwise it submits the request task to the
     * shared executor with no parameters, and the task reports back only through onRequestFinished
     * and progress updates.
     */
    private final void loadScores() {
        if (AppPreferences.loginUserToken.isSet(getAppPreferences())) {
            this.getExecutor().execute(this, new BaseActivityRequestTask(this) {
                // Written on the background thread, and only when parsing succeeds.
                // onRequestFinished reads it only when success is true, which fetchScores returns
                // only after that write.
                public ScoresApp scoresResult;

                @Override
                public Boolean doInBackground(final String... array) {
                    // Passes the empty parameter array on to fetchScores.
                    return this.fetchScores(array);
                }

                // Runs off the UI thread and returns result.flag. When the flag is false, the
                // server message goes out as a progress update. A parse failure sends a fixed
                // message as progress and returns false.
                protected Boolean fetchScores(final String... params) {
                    Intrinsics.checkParameterIsNotNull(params, "params");
                    final ScoresApi scoresApi = new ScoresApi();
                    // The token is read from preferences on each call, so the retry below reads it
                    // again after refreshLogin rather than reusing the first value.
                    HttpResult result = scoresApi.getUserScores(AppPreferences.loginUserToken.getPreference(ActivityScores.this.getAppPreferences()));
                    Intrinsics.checkExpressionValueIsNotNull(result, "result");
                    // Retry once with a refreshed token
                    if (result.isTokenInvalid() && scoresApi.refreshLogin(ActivityScores.this.getAppPreferences()) != null) {
                        result = scoresApi.getUserScores(AppPreferences.loginUserToken.getPreference(ActivityScores.this.getAppPreferences()));
                    }
                    // If flag is true but deserialization throws, the method returns false even
                    // though the server reported success.
                    if (result.flag) {
                        try {
                            final Object deSerialize = result.deSerialize(result.data, ScoresApp.class);
                            Intrinsics.checkExpressionValueIsNotNull(deSerialize, "result.deSerialize<Score\u2026a, ScoresApp::class.java)");
                            this.scoresResult = (ScoresApp) deSerialize;
                        } catch (Exception ex) {
                            this.sendProgressUpdate("\u6570\u636e\u683c\u5f0f\u5316\u9519\u8bef");
                            return false;
                        }
                    } else {
                        this.sendProgressUpdate(result.message);
                    }
                    return result.flag;
                }

                @Override
                protected void onRequestFinished(final Boolean success) {
                    // Each field is added only when UtilNotNull.check passes. For example, signed
                    // 120 and present 30 give 150, a missing signed value with present 30 gives
                    // 30, and both missing gives 0.
                    int total = 0;
                    if (success == null) {
                        Intrinsics.throwJavaNpe();
                    }
                    if (success) {
                        final ScoresApp scoresResult = this.scoresResult;
                        if (scoresResult == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("score");
                        }
                        if (UtilNotNull.check(scoresResult.getScoresSigned())) {
                            final ScoresApp scoresResult2 = this.scoresResult;
                            if (scoresResult2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("score");
                            }
                            final Integer scoresSigned = scoresResult2.getScoresSigned();
                            Intrinsics.checkExpressionValueIsNotNull(scoresSigned, "score.scoresSigned");
                            total = 0 + scoresSigned;
                        }
                        final ScoresApp scoresResult3 = this.scoresResult;
                        if (scoresResult3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("score");
                        }
                        if (UtilNotNull.check(scoresResult3.getScoresPresent())) {
                            final ScoresApp scoresResult4 = this.scoresResult;
                            if (scoresResult4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("score");
                            }
                            final Integer scoresPresent = scoresResult4.getScoresPresent();
                            Intrinsics.checkExpressionValueIsNotNull(scoresPresent, "score.scoresPresent");
                            total += scoresPresent;
                        }
                        // The total is the only argument to the fixed format string set on
                        // tv_scores.
                        final TextView textView = (TextView) ActivityScores.this.findCachedView(R.id.tv_scores);
                        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_scores");
                        final Object[] array = new Object[1];
                        array[0] = total;
                        final String format = String.format("%1$s \u79ef\u5206", Arrays.copyOf(array, array.length));
                        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
                        textView.setText(format);
                    }
                }

                @Override
                public void onPostExecute(final Boolean o) {
                    this.onRequestFinished(o);
                }

                @Override
                protected void onPreExecute() {
                }
            }, new String[0]);
        }
    }

    /**
     * Click handlers call this just before launching the login screen, so the result handler knows
     * where to go next.
     */
    public final void setRequestCode(final int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Looks the id up in the cache first and calls findViewById only on a miss, storing what it
     * finds.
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
    protected void onActivityResult(final int code, final int resultCode, final Intent intent) {
        super.onActivityResult(code, resultCode, intent);
        // 544 is the code used for every ActivityLogin launch here. super
        // handles the same code first, so a successful login reloads the scores through onResultOk
        // before the pending screen opens.
        if (code == 544) {
            if (resultCode == RESULT_OK) {
                Class<?> clazz = null;
                // Maps the pending code to a screen class. Any other value, including -1, leaves
                // clazz null, so no screen opens.
                switch (this.requestCode) {
                    default: {
                        break;
                    }
                    case 1: {
                        clazz = ActivityAccount.class;
                        break;
                    }
                    case 2: {
                        clazz = ActivityScoresRecord.class;
                        break;
                    }
                    case 3: {
                        clazz = ActivityScoresOrder.class;
                        break;
                    }
                }
                if (clazz != null) {
                    openActivity(clazz);
                }
            }
            // The reset runs whatever the result code was, so a canceled login does not leave a
            // stale choice for a later login.
            this.requestCode = -1;
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_scores);
        this.setSupportActionBar((Toolbar) this.findCachedView(R.id.toolbar));
        ((Toolbar) this.findCachedView(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                ActivityScores.this.finish();
            }
        });
        // The level stored in preferences supplies both the title icon and the title text.
        final UserLevel level = AppPreferences.level.getPreference(this.getAppPreferences());
        ((ImageView) this.findCachedView(R.id.ivTitle)).setImageResource(level.iconRes);
        final TextView textView = (TextView) this.findCachedView(R.id.tvTitle);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tvTitle");
        textView.setText(level.levelName);
        final TextView textView2 = (TextView) this.findCachedView(R.id.tvVersion);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "tvVersion");
        // Fills the two slots in order with the app version name and the stored word-list version
        // name. The widths 1 and 2 only pad shorter values: a word-list version "7" gets one
        // leading space, while "2.3" and "15" are printed unchanged.
        final Object[] array = new Object[2];
        array[0] = new UtilEnvironment(this).getCurrentVersionName();
        array[1] = AppPreferences.dbVersionName.getPreference(this.getAppPreferences());
        final String format = String.format("App\u7248\u672c v%1s\u3000\u3000\u8bcd\u5e93\u7248\u672c v%2s", Arrays.copyOf(array, array.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        textView2.setText(format);
        ((ImageView) this.findCachedView(R.id.ivTitle)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                ActivityScores.this.openActivity(ActivityLevelDesc.class);
            }
        });
        ((LinearLayout) this.findCachedView(R.id.ll_info)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                // Returns early when UtilDateTime.isClickFast reports a too-quick repeat tap, so
                // one tap does not open two screens.
                if (UtilDateTime.isClickFast()) {
                    return;
                }

                // A logged-in user goes straight to the account screen. Otherwise choice 1 is
                // stored and the login screen opens with code 544.
                if (AppPreferences.isLoggedIn(ActivityScores.this.getAppPreferences())) {
                    ActivityScores.this.openActivity(ActivityAccount.class);
                } else {
                    ActivityScores.this.setRequestCode(1);
                    ActivityScores.this.openActivityForResult(ActivityLogin.class, 544);
                }
            }
        });
        ((LinearLayout) this.findCachedView(R.id.ll_record)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                if (UtilDateTime.isClickFast()) {
                    return;
                }

                // Same pattern as the info row, with pending choice 2 for the record screen.
                if (AppPreferences.isLoggedIn(ActivityScores.this.getAppPreferences())) {
                    ActivityScores.this.openActivity(ActivityScoresRecord.class);
                } else {
                    ActivityScores.this.setRequestCode(2);
                    ActivityScores.this.openActivityForResult(ActivityLogin.class, 544);
                }
            }
        });
        ((LinearLayout) this.findCachedView(R.id.ll_order)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                if (UtilDateTime.isClickFast()) {
                    return;
                }

                // Same pattern again, with pending choice 3 for the order screen.
                if (AppPreferences.isLoggedIn(ActivityScores.this.getAppPreferences())) {
                    ActivityScores.this.openActivity(ActivityScoresOrder.class);
                } else {
                    ActivityScores.this.setRequestCode(3);
                    ActivityScores.this.openActivityForResult(ActivityLogin.class, 544);
                }
            }
        });
        ((LinearLayout) this.findCachedView(R.id.ll_exchange)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                if (UtilDateTime.isClickFast()) {
                    return;
                }
                // Exchange and the description row below open without any login check.
                ActivityScores.this.openActivity(ActivityScoresExchange.class);
            }
        });
        ((LinearLayout) this.findCachedView(R.id.ll_desc)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                if (UtilDateTime.isClickFast()) {
                    return;
                }
                ActivityScores.this.openActivity(ActivityScoresDesc.class);
            }
        });
        // Runs after all views are wired, so tv_scores exists when the result arrives.
        this.loadScores();
        // With ads disabled the method ends here and no ad containers are filled.
        if (!AdManager.isAdEnabled()) {
            return;
        }
        ((Toolbar) this.findCachedView(R.id.toolbar)).post(new Runnable() {
            @Override
            public final void run() {
                // The delayed ad and the banner in fl_0 come first; containers fl_1 to fl_5 each
                // get a throttled ad with the same arguments.
                AdHelper.showDelayedAd(ActivityScores.this.getActivity(), 20, 5, true);
                AdHelper.createBannerAd(ActivityScores.this.getActivity(), ActivityScores.this.findCachedView(R.id.fl_0));
                AdHelper.createAdThrottled(ActivityScores.this.getActivity(), ActivityScores.this.findCachedView(R.id.fl_1), 2, 1);
                AdHelper.createAdThrottled(ActivityScores.this.getActivity(), ActivityScores.this.findCachedView(R.id.fl_2), 2, 1);
                AdHelper.createAdThrottled(ActivityScores.this.getActivity(), ActivityScores.this.findCachedView(R.id.fl_3), 2, 1);
                AdHelper.createAdThrottled(ActivityScores.this.getActivity(), ActivityScores.this.findCachedView(R.id.fl_4), 2, 1);
                AdHelper.createAdThrottled(ActivityScores.this.getActivity(), ActivityScores.this.findCachedView(R.id.fl_5), 2, 1);
            }
        });
    }

    @Override
    protected void onResultOk() {
        this.loadScores();
    }
}
