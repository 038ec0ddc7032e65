/*
 * Picks ad unit and slot IDs for several ad SDKs at random and tracks whether ads should show.
 * Three static fields hold the shared state: the last network ADStatus, the adEnabled switch and
 * the paid flag. checkAdByLocalTime can only turn ads on. applyAdStatus sets the switch from the
 * network config, then lets a stored, still valid PayOrder turn it off again. savePayOrder turns
 * ads off at once. Callers read the outcome through isAdEnabled, isPaid and getAdStatus, and the
 * nested classes only choose IDs.
 */
package com.talretra.everydayenglish.common;

import android.content.SharedPreferences;

import com.talretra.everydayenglish.entity.ADStatus;
import com.talretra.everydayenglish.entity.PayOrder;

/**
 * 广告位ID与广告开关状态
 */
public class AdManager {
    public static final String[] requiredPermissions = new String[]{
            android.Manifest.permission.VIBRATE,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,//读取SD卡内容写入
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE//写入SD卡
            , android.Manifest.permission.READ_PHONE_STATE//读取手机状态
    };

    /**
     * Last config passed to applyAdStatus, even a null one; while it is null, getAdStatus falls
     * back to ADStatus.NORMAL.
     */
    private static ADStatus adStatus = null;
    /**
     * Starts false, so ads stay off until checkAdByLocalTime or a network config with any provider
     * enabled turns them on.
     */
    private static boolean adEnabled = false;
    private static boolean paid = false;


    /**
     * 获得广告ID,随机分配ID组
     */
    public static String getInterstitialAdUnitId() {
        // Math.random() is in [0,1), so times 100 gives [0,100), and % 4 with the cast yields
        // 0..3. For example, 0.37 gives 37, and 37 % 4 = 1 selects case 1. The default only
        // repeats case 0.
        int value = (int) ((Math.random() * 100) % 4);
        switch (value) {
            case 0:
                return "ca-app-pub-0000000000000000/3083685227";
            case 1:
                return "ca-app-pub-0000000000000000/1579031860";
            case 2:
                return "ca-app-pub-0000000000000000/3486052045";
            case 3:
                return "ca-app-pub-0000000000000000/4121434725";
            default:
                return "ca-app-pub-0000000000000000/3083685227";
        }
    }

    /**
     * 获得广告ID,随机分配ID组
     */
    public static String getBannerAdUnitId() {
        // Same 0..3 pick as above: 0.926 gives 92.6, 92.6 % 4 = 0.6, and the cast gives case 0.
        int value = (int) ((Math.random() * 100) % 4);
        switch (value) {
            case 0:
                return "ca-app-pub-0000000000000000/1415380331";
            case 1:
                return "ca-app-pub-0000000000000000/6284563636";
            case 2:
                return "ca-app-pub-0000000000000000/7406073616";
            case 3:
                return "ca-app-pub-0000000000000000/8527583599";
            default:
                return "ca-app-pub-0000000000000000/1415380331";
        }
    }

    /**
     * These are not final, but UserLevel copies each reference when its constants are built, so a
     * later reassignment does not reach the enum.
     */
    public static String level1Title = "伴读小书童 Lv1";
    public static String level2Title = "秀才 Lv2";
    public static String level3Title = "举人 Lv3";
    public static String level4Title = "进士 Lv4";
    public static String level5Title = "金科状元 Lv5";

    //控制当前用户设备广告展示
    public static void checkAdByLocalTime(long nowTimestamp, boolean netEnabled) {
        // Ads switch on only when now is more than 10 * 24 * 3600 * 1000 = 864,000,000 ms past
        // this value and the network is up; an earlier clock gives a negative difference.
        long limit = 1624349466111L;
        if (nowTimestamp - limit > 10 * 24 * 3600 * 1000L && netEnabled) {
            AppLog.info("本地时间判断开启广告");
            // No branch here sets it back to false, so this method can only enable ads.
            adEnabled = true;
        }
    }

    /**
     * 根据网络配置设置广告开关
     */
    public static void applyAdStatus(SharedPreferences sharedPreferences, ADStatus adStatus) {
        // With null the field is still overwritten, so getAdStatus returns ADStatus.NORMAL again
        // while both flags keep their values.
        AdManager.adStatus = adStatus;
        if (AdManager.adStatus != null) {
            _applyAdStatus(sharedPreferences, AdManager.adStatus);
        }
    }

    /**
     * 保存付款记录并关闭广告
     */
    public static void savePayOrder(SharedPreferences sharedPreferences, PayOrder payOrder) {
        // The order is stored first so the next _applyAdStatus finds it; the flags flip at once
        // without consulting the network config.
        AppPreferences.closeADOrder.putPreference(sharedPreferences, payOrder);
        adEnabled = false;
        paid = true;
        AppLog.info("付款关闭");
    }

    private static ADStatus _applyAdStatus(SharedPreferences sharedPreferences, ADStatus adStatus) {
        // Becomes true if any of the three provider switches is on; all three are tested so each
        // enabled one is logged.
        boolean adEnable = false;
        if (adStatus.isGDTEnable()) {
            AppLog.info("网络开启广点通");
            adEnable = true;
        }
        if (adStatus.isAdMobEnable()) {
            AppLog.info("网络开启ADMOB");
            adEnable = true;
        }
        if (adStatus.isTTEnable()) {
            AppLog.info("网络开启头条");
            adEnable = true;
        }
        // Overwrites any earlier value, including true from checkAdByLocalTime or false from
        // savePayOrder, before payment is checked again.
        adEnabled = adEnable;
        if (!adEnabled) {
            AppLog.info("网络关闭");
            // When no provider is on, the stored order is never read and paid keeps its current
            // value.
            return null;
        }


        //查询付款记录是否最新
        PayOrder order = AppPreferences.closeADOrder.getPreference(sharedPreferences);
        if (order == null) {
            return null;
        }
        // An order counts only while isValidDate accepts it against this config; otherwise ads
        // stay on as set above.
        if (!order.isValidDate(adStatus)) {
            return null;
        }
        //关闭广告
        adEnabled = false;
        paid = true;
        AppLog.info("付款关闭");
        return null;
    }

    /**
     * 获取广告状态，未取得网络配置时使用本地配置
     */
    public static ADStatus getAdStatus() {
        if (adStatus == null) {
            AppLog.info("网络配置失败,本地配置");
            return ADStatus.NORMAL;
        } else {
            AppLog.info("网络配置");
            return adStatus;
        }
    }

    public static boolean isAdEnabled() {
        return adEnabled;
    }

    public static boolean isPaid() {
        return paid;
    }

    //SDK平台的BannerslotId
    public static final class BannerSlotIds {

        public static final String getBannerSlotId() {
            // The value runs 0..7, and only 0 picks the first ID, so it gets about one call in
            // eight. For example, 0.005 gives 5.0, and 5 % 8 = 5 returns the second ID.
            int value = (int) (Math.random() * 1000 % 8);
            if (value == 0) {
                return "945864857";
            } else {
                return "945864856";
            }
        }
    }

    //开屏SDK
    public static final class SplashSlotIds {
        public final static String getSplashSlotId() {
            int value = (int) (Math.random() * 1000 % 8);
            return value == 0 ? "945864853" : "945864852";
        }
    }

    ////SDK平台视频广告
    public static final class RewardSlotIds {

        public final static String getRewardSlotId() {
            // Gives 0..2, about a third each: 0.5 gives 500, and 500 % 3 = 2 returns the third ID.
            int value = (int) (Math.random() * 1000 % 3);
            switch (value) {
                case 0:
                    return "945864849";
                case 1:
                    return "945864846";
                case 2:
                    return "945864838";
                default:
                    return "945864849";
            }
        }

    }


    //SDK平台插屏(模板)广告
    public static final class TTInteractionSlot {
        public static String getCodeId() {
            return "YOUR_TT_INTERACTION_CODE_ID";
        }
    }

    //SDK平台全屏视频广告
    public static final class TTFullScreenSlot {
        public static String getCodeId() {
            return "YOUR_TT_FULLSCREEN_CODE_ID";
        }
    }

    //SDK平台激励视频广告
    public static final class TTRewardSlot {
        public static String getCodeId() {
            return RewardSlotIds.getRewardSlotId();
        }
    }

    public static final class NativeSlotFactory {

        public static class NativeSlot {
            public String slotId;
            public int width;
            public int height;

            public NativeSlot(String slotId, double width, double height) {
                this.slotId = slotId;
                this.width = (int) width;
                this.height = (int) height;
            }

        }

        public static final NativeSlot getNativeSlot() {
            // Eight cases for 0..7, all 1080 wide with different heights. For example, 0.123 gives
            // 123, and 123 % 8 = 3 selects height 162.
            int value = (int) (Math.random() * 1000 % 8);
            switch (value) {
                case 0:
                    return new NativeSlot("945864837", 1080.0, 684.0);
                case 1:
                    return new NativeSlot("945864836", 1080.0, 100.0);
                case 2:
                    return new NativeSlot("945864834", 1080.0, 270.0);
                case 3:
                    return new NativeSlot("945864833", 1080.0, 162.0);
                case 4:
                    return new NativeSlot("945864830", 1080.0, 468.0);
                case 5:
                    return new NativeSlot("945864827", 1080.0, 900.0);
                case 6:
                    return new NativeSlot("945864825", 1080.0, 720.0);
                case 7:
                    return new NativeSlot("945864823", 1080.0, 540.0);
                default:
                    return new NativeSlot("945864833", 1080.0, 162.0);
            }
        }

    }

    public static final class GdtPosIdProvider {
        public final static String getGdtPosId() {
            // Values 0..27 pick one of 28 IDs about equally: 0.05 gives 50, and 50 % 28 = 22.
            int value = (int) (Math.random() * 1000 % 28);
            switch (value) {
                case 0:
                    return "7061468056183442";
                case 1:
                    return "2011863026285484";
                case 2:
                    return "2031365056185457";
                case 3:
                    return "6021466076687520";
                case 4:
                    return "3091869026588573";
                case 5:
                    return "6001266096789556";
                case 6:
                    return "8001763046989615";
                case 7:
                    return "6021061056580617";
                case 8:
                    return "7031267086682780";
                case 9:
                    return "2051267016687761";
                case 10:
                    return "5081867056280723";
                case 11:
                    return "8021167036888747";
                case 12:
                    return "3061065096084870";
                case 13:
                    return "9071363036388842";
                case 14:
                    return "8081761086181824";
                case 15:
                    return "8071669086885857";
                case 16:
                    return "5031669036781859";
                case 17:
                    return "6091363016382971";
                case 18:
                    return "3081168056887952";
                case 19:
                    return "8041963066085994";
                case 20:
                    return "1061068066581916";
                case 21:
                    return "6031563056285928";
                case 22:
                    return "3071065016492040";
                case 23:
                    return "4051765066392043";
                case 24:
                    return "6081468036398075";
                case 25:
                    return "6031061056696066";
                case 26:
                    return "2061963056598098";
                case 27:
                    return "2051267076097079";
                default:
                    return "7061468056183442";
            }
        }

    }

}
