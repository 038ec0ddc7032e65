/*
 * Application startup. MultiDex is installed first, then onCreate sets up preferences, theme, an
 * access flag, bundled databases, crash reporting and several ad SDKs in sequence, timed with
 * TimingLogger. AdManager.checkAdByLocalTime runs before the ad SDKs start, using the clock and
 * network state. On newer API levels it also watches activity lifecycles for foreground and
 * background transitions and schedules the daily AppJobService job.
 */
package com.talretra.everydayenglish.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TimingLogger;
import android.view.LayoutInflater;

import androidx.multidex.MultiDex;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.android.gms.ads.MobileAds;
import com.talretra.everydayenglish.util.DataImporter;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.talretra.everydayenglish.widget.ThemeWidget;
import com.qq.e.comm.managers.GDTADManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.dalvoro.util.UtilDevice;
import com.dalvoro.util.UtilEnvironment;
import com.dalvoro.util.DalvoRoBroadcastManager;

public class MyApplication extends Application implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    // 应用程序Context对象
    public Context appContext = null;
    public LayoutInflater layoutInflater = null;
    //导入授权标志
    private Boolean accessGranted = false;
    /**
     * Collects named splits during onCreate; dumpToLog writes them only when the tag is loggable
     * at VERBOSE.
     */
    private final TimingLogger timingLogger = new TimingLogger("EveryDayEnglish", "onCreate");

    // 加载共享文件
    private void loadAccessFlag() {
        SharedPreferences preferences =
                getSharedPreferences("every_day_english", Context.MODE_PRIVATE);
        // On the first launch the key is absent, so true is written while accessGranted keeps its
        // false default for this run. Later launches read the stored true.
        if (preferences.contains("isAccess")) {
            accessGranted = preferences.getBoolean("isAccess", false);
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isAccess", true);
        // commit writes synchronously, so the key is saved before onCreate continues.
        editor.commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before any class from a secondary dex file loads, which is why it sits here
        // rather than in onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        timingLogger.reset();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        timingLogger.addSplit("onPreCreate");
        super.onCreate();
        // Defaults and theme are set up from the default preferences before the steps below read
        // them.
        AppPreferences.initDefaults(this, prefs);
        ThemeWidget.init(this, prefs);
        timingLogger.addSplit("onPostCreate");

        /*
         * 设置全局Context
         */
        appContext = this.getBaseContext();

        layoutInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        timingLogger.addSplit("loadData");
        loadAccessFlag();// 加载授权
        timingLogger.addSplit("initDataBase");
        //初始化数据库
        DataImporter.copyDatabases(this, prefs);
        timingLogger.addSplit("initCrashReport");

        // With no network at launch, adEnabled is left unchanged here.
        AdManager.checkAdByLocalTime(System.currentTimeMillis(), new UtilDevice(this).netWorkIsConnected());
        GDTADManager.getInstance().initWith(getApplicationContext(), "YOUR_GDT_APP_ID");//SDK的初始化
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrashReport.setAppChannel(getApplicationContext(), "华为市场");
        DalvoRoBroadcastManager.getInstance(this);
        timingLogger.addSplit("initMobileAds");
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        MobileAds.setAppMuted(true);
        //获取屏幕参数
        DeviceUtils.initScreenMetrics(this);
        //广告，在Application的oCreate()中初始化
        TTAdSdk.init(appContext, new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .build());

        // registerActivityLifecycleCallbacks requires API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ForegroundWatcher watcher = new ForegroundWatcher();
            watcher.registerListener(this, new ForegroundWatcher.ForegroundListener() {
                @Override
                void onForeground() {
                }

                @Override
                void onBackground() {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "转入后台");
                }
            });
        }

        // JobScheduler requires API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppJobService.scheduleJob(this);
        }

        timingLogger.dumpToLog();
        AppLog.info("SHA1:" + new UtilEnvironment().getAPKSignatureMD5());
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Reacts only when the changed key is the on-screen icon preference.
        if (AppPreferences.OnscreenIconPrefs.onscreenShowAppIcon.getKey().equals(key)) {
            AppPreferences.OnscreenIconPrefs.onscreenShowAppIcon.getPreference(prefs).booleanValue();
        }
    }

    /**
     * Helper program to detect when an app is going into the background/foreground
     */
    public static class ForegroundWatcher {
        private ForegroundListener listener;
        private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            // Count of started but not yet stopped activities; 0 means no activity is visible.
            private int activeCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Fires only on the 0-to-1 step. For example, A starts (1, foreground), B starts
                // (2), A stops (1), then B stops (0, background).
                if (++activeCount == 1) {
                    if (listener != null)
                        listener.onForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--activeCount == 0) {
                    if (listener != null)
                        listener.onBackground();
                }
            }
        };

        /**
         * The methods are package-private abstract, so only subclasses in this package can
         * implement them.
         */
        public abstract static class ForegroundListener {
            abstract void onForeground();

            abstract void onBackground();
        }

        /**
         * Must run before any activity starts, as in onCreate above; activities already started
         * would not be counted.
         */
        public void registerListener(Application application, ForegroundListener listener) {
            this.listener = listener;
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }
}
