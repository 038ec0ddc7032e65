// Stand-in for the Google Mobile Ads rewarded video listener, under the short names the app's code
// overrides: a() loaded, b() opened, c() started, d() closed, e() left the app, f() completed.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void a();

    void b();

    void c();

    void d();

    void e();

    void f();

    void onRewarded(RewardItem item);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
