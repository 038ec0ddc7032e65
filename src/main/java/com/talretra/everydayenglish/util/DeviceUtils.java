/*
 * Gathers static Android helpers for screen metrics, unit conversion, styled text, asset reading,
 * string cleanup, directory preparation and device-identity strings. initScreenMetrics must run
 * first: it fills the public static screen fields and the private size and density buckets, and
 * pxToDp reads the stored density. The other helpers are stateless, except isRapidClick, which
 * keeps the last accepted click time between calls. getDeviceFingerprint builds on joinQuoted,
 * getDeviceReport builds on capitalize, and urlEncode and md5Upper first check their input with
 * isNotEmptyString.
 */
package com.talretra.everydayenglish.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppLog;
import com.dalvoro.util.UtilMD5;
import com.dalvoro.util.UtilNotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Zero until initScreenMetrics runs, and overwritten on each later call; each value describes
     * the display as it was at that call.
     */
    public static int screenHeightPx;
    public static int screenWidthPx;
    public static float screenHeightDp;
    public static float screenWidthDp;
    public static float screenWidthInches;
    public static float screenHeightInches;
    public static float screenDiagonalInches;
    public static float xDpi;// 每英寸的点(与实际屏幕大小)
    public static float yDpi;// 每英寸的点(与实际屏幕大小)
    public static float scaledDensity;// 显示密度(字体缩放)
    public static int densityDpi;// 显示密度(dpi)
    public static float density;// 显示密度(缩放倍数)
    /**
     * Time in milliseconds of the last click that isRapidClick accepted; it starts at 0, so the
     * first call is never reported as rapid.
     */
    private static long lastClickTime;
    /**
     * Set by initScreenSize; null until the first initScreenMetrics call.
     */
    private static ScreenSize screenSize;
    /**
     * Set by initDensityBucket on each initScreenMetrics call; falls back to UNKNOWN when the dpi
     * has no exact match.
     */
    private static DensityBucket densityBucket;

    /**
     * px转dip
     *
     * @param pxValue
     *            像素值
     * @return dip
     */
    public static float pxToDp(float pxValue) {
        // Reads the static density, so initScreenMetrics must run first; with density still 0 the
        // float division gives Infinity, or NaN for 0 px. At density 3.0, 1080 px gives 360 dp.
        return pxValue / density;
    }

    /**
     * px转dip
     *
     * @param context
     *            上下文
     * @param pxValue
     *            像素值
     * @return dip
     */
    public static int pxToDpInt(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The int cast drops the fraction: 100 px at density 3.0 gives 33.33, which becomes 33.
        return (int) (pxValue / scale);
    }

    /**
     * 获取灰色文本
     *
     * @param context
     *            上下文
     * @param text
     *            文本
     * @return SpannableString
     */
    public static SpannableString buildGrayText(Context context, String text) {
        SpannableString grayText = new SpannableString(text);
        // Both spans cover the whole text: 90% relative size plus the gray_66 colour. Exclusive
        // bounds mean text inserted at either edge later takes neither style.
        grayText.setSpan(new RelativeSizeSpan(0.9f), 0, grayText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        grayText.setSpan(
                new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.gray_66)), 0,
                grayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return grayText;
    }

    /**
     * 设置颜色
     *
     * @param text
     *            文本
     * @param color
     *            颜色
     * @return SpannableString
     */
    public static SpannableString colorText(String text, int color) {
        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new ForegroundColorSpan(color), 0, styledText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    /**
     * 获取设备报告
     *
     * @param activity
     *            当前Activity
     * @return 设备信息字符串
     */
    public static String getDeviceReport(Activity activity) {
        // Builds a comma-separated list of "Key:value" entries. Nested try blocks swallow every
        // failure, so an exception keeps the entries already appended and drops all later ones.
        StringBuffer deviceInfo = new StringBuffer();// 设备信息
        PackageManager pkManager = activity.getPackageManager();
        try {
            String version = "error";
            int code = -1;
            // 得到应用的版本信息
            try {
                PackageInfo packinfo = pkManager.getPackageInfo(activity.getPackageName(), 0);
                code = packinfo.versionCode;
                version = packinfo.versionName;
            } catch (Exception e) {
            }

            // 网络类型
            String net = "UNKNOWN";

            // Without INTERNET permission the label changes, but it is still overwritten below if
            // a Wi-Fi or mobile connection is active.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                net = "Un Permission Network";
            }
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // When there is no connection or no active network, the value from the permission
            // check stays.
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                    net = "WIFI";
                else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // For mobile data the label is the subtype name reported by the network info
                    // rather than a fixed word.
                    net = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo().getSubtypeName();
                }
            }

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String driver;
            // Avoids repeating the maker: the case-sensitive prefix test keeps a model that
            // already starts with the manufacturer name, and otherwise joins them. Manufacturer
            // "acme" and model "X1" give "Acme X1".
            if (model.startsWith(manufacturer))
                driver = capitalize(model);
            else
                driver = capitalize(manufacturer) + " " + model;

            // Each entry ends with a comma, except the final Roaming entry.
            deviceInfo.append(String.format("SDK:%1$s,", Build.VERSION.SDK_INT));
            deviceInfo.append(String.format("Code:%1$s,", code));
            deviceInfo.append(String.format("Name:%1$s,", version));
            deviceInfo.append(String.format("SDKR:%1$s,", Build.VERSION.RELEASE));
            deviceInfo.append(String.format("SDKN:%1$s,", Build.VERSION.CODENAME));
            deviceInfo.append(String.format("Net:%1$s,", net));
            deviceInfo.append(String.format("Driver:%1$s,", driver));

            try {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                double x = Math.pow(dm.heightPixels, 2);
                double y = Math.pow(dm.widthPixels, 2);
                // Diagonal in pixels divided by the dpi implied by the density bucket, not the
                // physical xdpi. For 1080x1920 at density 3.0: sqrt(1080²+1920²) ≈ 2202.9, divided
                // by 480 ≈ 4.6 inches.
                double screenInches = Math.sqrt(x + y) / (dm.density * DisplayMetrics.DENSITY_DEFAULT);
                deviceInfo.append(String.format("Scream:%1$s,",
                        String.format("%1$dx%2$d Pixel %3$.2f xdip %4$.1f inch", dm.widthPixels,
                        dm.heightPixels, dm.density, screenInches)));
                deviceInfo.append(String.format("Model:%1$s,", Build.MODEL));
                deviceInfo.append(String.format("Product:%1$s,", Build.PRODUCT));
                deviceInfo.append(String.format("Manufacturer:%1$s,", Build.MANUFACTURER));
                deviceInfo.append(String.format("Board:%1$s,", Build.BOARD));
                deviceInfo.append(String.format("Hardware:%1$s,", Build.HARDWARE));
                deviceInfo.append(String.format("Bootloader:%1$s,", Build.BOOTLOADER));
                deviceInfo.append(String.format("ID:%1$s,", Build.ID));

                try {
                    TelephonyManager tm = (TelephonyManager) activity
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // Telephony values come from this section's own try block, so a failure here
                    // keeps the screen and Build entries already written.
                    deviceInfo.append(String.format("Net Type:%1$s,", tm.getNetworkType()));
                    deviceInfo.append(String.format("Net Operator:%1$s,", tm.getNetworkOperator()));
                    deviceInfo.append(String.format("Net Iso:%1$s,", tm.getNetworkCountryIso()));
                    deviceInfo.append(String.format("Net Name:%1$s,", tm.getNetworkOperatorName()));
                    deviceInfo.append(String.format("Sim Iso:%1$s,", tm.getSimCountryIso()));
                    deviceInfo.append(String.format("Sim:%1$s,", tm.getSimOperator()));
                    deviceInfo.append(String.format("Sim Name:%1$s,", tm.getSimOperatorName()));
                    deviceInfo.append(String.format("Sim State:%1$s,", tm.getSimState()));

                    // These three entries are added only when READ_PHONE_STATE is granted;
                    // otherwise the report goes straight to Roaming.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        deviceInfo.append(String.format("Number:%1$s,", tm.getLine1Number().toString()));
                        deviceInfo.append(String.format("Sim Number:%1$s,", tm.getSimSerialNumber()));
                        deviceInfo.append(String.format("Soft:%1$s,", tm.getDeviceSoftwareVersion()));
                    }

                    deviceInfo.append(String.format("Roaming:%1$s", tm.isNetworkRoaming() ? "Y" : "N"));
                } catch (Exception e) {
                }

            } catch (Exception e) {
            }
        } catch (Throwable e) {
        }

        // Returns whatever was appended before any failure, which may be an empty string.
        return deviceInfo.toString();
    }

    /**
     * 读取assets文件
     *
     * @param assetMgr
     *            资源管理器
     * @param fileName
     *            文件名
     * @return 文件内容，失败时为null
     */
    public static String readAsset(AssetManager assetMgr, String fileName) {
        // Delegates directly and keeps the same null-on-failure contract.
        return readAssetText(assetMgr, fileName);
    }

    /**
     * URL编码
     *
     * @param s
     *            字符串
     * @return 编码后的字符串
     */
    public static String urlEncode(String s) {
        // Null and "" both return null, before any encoding is tried.
        if (!isNotEmptyString(s)) {
            return null;
        }
        String result = s;
        try {
            // Tabs and line breaks are removed and full-width punctuation is normalised before
            // encoding. If the UTF-8 charset is rejected, the raw input s is returned unchanged.
            result = UrlEncoder.encode(normalizeText(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用单引号拼接数组
     *
     * @param array 需要拼接的数组
     * @return String
     */
    public static String joinQuoted(String[] array) {
        // Elements are separated by single quotes, not wrapped in them: {"a","b","c"} gives
        // "a'b'c". Otherwise the result is "".
        if (UtilNotNull.check(array)) {
            StringBuffer sbRet = new StringBuffer();
            for (String content : array) {
                // The separator depends on the buffer length, so an empty first element adds no
                // quote: {"", "b"} gives "b".
                if (sbRet.length() > 0) {
                    sbRet.append("'");
                }
                sbRet.append(content);
            }

            return sbRet.toString();
        } else {
            return "";
        }
    }

    /**
     * 初始化屏幕值
     *
     * @param context
     *            上下文
     */
    public static void initScreenMetrics(Context context) {
        Resources resources = context.getResources();
        // Call this again after a configuration change, because every derived field is a snapshot.
        applyMetrics(resources);
    }

    /**
     * 应用度量值
     *
     * @param resources 屏幕信息
     */
    private static void applyMetrics(Resources resources) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        screenHeightPx = dm.heightPixels;
        screenWidthPx = dm.widthPixels;
        xDpi = dm.xdpi;
        yDpi = dm.ydpi;
        scaledDensity = dm.scaledDensity;
        density = dm.density;
        densityDpi = dm.densityDpi;

        // Depends on density being assigned just above; swapping the order would divide by the
        // previous or zero density.
        screenHeightDp = pxToDp(screenHeightPx);
        screenWidthDp = pxToDp(screenWidthPx);
        // Physical inches use the real xdpi and ydpi. For example, 1080 px at 400 xdpi is 2.7 in,
        // 1920 px at 400 ydpi is 4.8 in, and the diagonal is about 5.51 in.
        screenWidthInches = screenWidthPx / xDpi;
        screenHeightInches = screenHeightPx / yDpi;
        screenDiagonalInches = (float) Math
                .sqrt(Math.pow(screenHeightInches, 2) + Math.pow(screenWidthInches, 2));
        // Size and density buckets come from the same Resources, so all the fields describe one
        // configuration.
        initScreenSize(resources);
        initDensityBucket(resources);
    }

    /**
     * 在退出时删除文件或文件夹
     *
     * @param fileOrDirectory
     *            文件名或者文件夹名
     */
    public static void deleteRecursive(File fileOrDirectory) {
        // Accepts null as a no-op.
        if (fileOrDirectory == null) {
            return;
        }

        // Children are registered before their parent; a null or empty listing skips straight to
        // the directory itself.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null && files.length >= 1) {
                for (int i = 0; i < files.length; i++) {
                    deleteRecursive(files[i]);
                }
            }
        }

        // Only schedules deletion for normal VM termination; nothing on disk changes during this
        // call.
        fileOrDirectory.deleteOnExit();
    }

    /**
     * 是否快速重复点击
     *
     * @return 距上次点击不足500毫秒时为true
     */
    public static boolean isRapidClick() {
        // Only a non-rapid click moves the timestamp, so the 500 ms window is measured from the
        // last accepted click. Clicks at 1000, 1300 and 1600 ms return false, true, false.
        boolean rapid = System.currentTimeMillis() - lastClickTime < 500;
        if (!rapid) {
            lastClickTime = System.currentTimeMillis();
        }
        return rapid;
    }

    /**
     * 是不为null
     *
     * @param s 整数
     * @return 是否不为null
     */
    public static boolean isNotNull(Integer s) {
        return s != null;
    }

    /**
     * 是不空buffer
     *
     * @param s 字符串
     * @return 是否不空
     */
    public static boolean isNotEmptyBuffer(StringBuffer s) {
        return s != null && s.length() >= 1;
    }

    /**
     * 是不空列表
     *
     * @param s 列表
     * @return 是否不空
     */
    public static boolean isNotEmptyList(List<?> s) {
        return s != null && s.size() >= 1;
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     *            当前上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // If the system dimen is not found, the id is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * dp转px
     *
     * @param dpVal
     *            dp值
     * @return px
     */
    public static int dpToPx(Context context, int dpVal) {
        // Multiplies by density, then truncates: 10 dp at 2.625 is 26.25, which gives 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 读取assets文件
     *
     * @param assetMgr
     *            资源管理器
     * @param fileName
     *            文件名
     * @return 文件内容，失败时为null
     */
    private static String readAssetText(AssetManager assetMgr, String fileName) {

        // 读取assets目录下指定文件并且解码
        InputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            // Any failure, including a missing asset, is caught below and the method returns null.
            fis = assetMgr.open(fileName);

            bos = new ByteArrayOutputStream();
            // Reads in 1 KB chunks into memory, so the whole file is held as bytes before it is
            // decoded.
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            byte[] data = bos.toByteArray();

            // Always decoded as UTF-8, whatever the platform default charset is.
            return new String(data, Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally on success or failure; a close error is only
            // printed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 替换特殊字符
     *
     * @param source
     *            需要替换的字符串
     * @return 替换特殊字符后的内容
     */
    public static String normalizeText(String source) {
        if (!isNotEmptyString(source)) {
            return null;
        }

        // Removes tabs, carriage returns and newlines. It then turns the ideographic space into an
        // ASCII space, the full-width comma into ",", and both full-width and ideographic full
        // stops into ".". For example "a\tb，c。" gives "ab,c.".
        String newSource = source.replaceAll("\\t|\r|\n", "");
        newSource = newSource.replaceAll("\u3000", " ");
        newSource = newSource.replaceAll("\uff0c", ",");
        newSource = newSource.replaceAll("\uff0e", ".");
        newSource = newSource.replaceAll("\u3002", ".");
        return newSource;
    }

    /**
     * 是否不为空字符串
     *
     * @param s
     *            字符串
     * @return 是否不为空字符串
     */
    public static boolean isNotEmptyString(String s) {
        return s != null && s.length() >= 1;
    }

    /**
     * 初始化屏幕尺寸
     *
     * @param resources
     *            屏幕信息
     */
    private static void initScreenSize(Resources resources) {
        final int screenLayout = resources.getConfiguration().screenLayout;
        // Only the size bits of screenLayout are tested.
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            screenSize = ScreenSize.SMALL;
            break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            screenSize = ScreenSize.NORMAL;
            break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            screenSize = ScreenSize.LARGE;
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            screenSize = ScreenSize.XLARGE;
            break;
        case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
            screenSize = ScreenSize.UNDEFINED;
            break;
        // Any other masked value keeps the previous screenSize, which is null on the first call.
        default:
            break;
        }
    }

    /**
     * sd卡是否可用
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * sp转px
     *
     * @param spVal
     *            sp值
     * @return px
     */
    public static int spToPx(Context context, int spVal) {
        // Unlike dpToPx this scales by scaledDensity, so the user's font-size setting affects the
        // result; the fraction is truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 去掉换行字符
     *
     * @param source
     *            需要替换的字符串
     * @return 替换特殊字符后的内容
     */
    public static String stripWhitespace(String source) {
        if (!isNotEmptyString(source)) {
            return null;
        }

        // Spaces are kept; only tabs, CR and LF are removed. Empty input gives null.
        return source.replaceAll("\\t|\r|\n", "");
    }

    /**
     * 初始化目录
     */
    public static void initDirectories() {
        // Order matters: the data directory is handled before the download folders.
        prepareDataDir();
        prepareDownloadDirs();
    }

    /**
     * 初始化DensityBucket
     *
     * @param resources
     *            DensityBucket信息
     */
    private static void initDensityBucket(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This local value shadows the static densityDpi field; the field itself is assigned in
        // applyMetrics.
        int densityDpi = metrics.densityDpi;
        // Only exact bucket values match. An intermediate dpi such as 420 or 560 falls through to
        // UNKNOWN.
        if (DisplayMetrics.DENSITY_HIGH == densityDpi) {
            densityBucket = DensityBucket.HDPI;
        } else if (DisplayMetrics.DENSITY_MEDIUM == densityDpi) {
            densityBucket = DensityBucket.MDPI;
        } else if (DisplayMetrics.DENSITY_LOW == densityDpi) {
            densityBucket = DensityBucket.LDPI;
        } else if (DisplayMetrics.DENSITY_XHIGH == densityDpi) {
            densityBucket = DensityBucket.XHDPI;
        } else if (DisplayMetrics.DENSITY_XXHIGH == densityDpi) {
            densityBucket = DensityBucket.XXHDPI;
        } else if (DisplayMetrics.DENSITY_XXXHIGH == densityDpi) {
            densityBucket = DensityBucket.XXXHDPI;
        } else if (DisplayMetrics.DENSITY_TV == densityDpi) {
            densityBucket = DensityBucket.TV;
        } else {
            densityBucket = DensityBucket.UNKNOWN;
        }
    }

    /**
     * md5 value, uppercase the string before encrypted
     *
     * @param s
     *            string value
     * @return string md5 hex
     */
    public static String md5Upper(String s) {
        if (!isNotEmptyString(s)) {
            return null;
        }
        // Uppercases, strips all whitespace, and then hashes, so "ab c" and "A BC" give the same
        // digest.
        String stringNoBlanks = s.toUpperCase().replaceAll("\\s*|\t|\r|\n", "");
        // Logs the normalised input before hashing.
        AppLog.info(stringNoBlanks);
        return UtilMD5.MD5(stringNoBlanks);
    }

    /**
     * 准备下载目录
     */
    public static void prepareDownloadDirs() {
        // Nothing happens unless external storage reports MEDIA_MOUNTED.
        if (DeviceUtils.isSdCardMounted()) { // 如果有SD卡
            // If no external directory is returned, the data directory is used as the base
            // instead.
            File cacheDir = Environment.getExternalStorageDirectory();
            if (cacheDir == null) {
                cacheDir = Environment.getDataDirectory();
            }

            // The leading slash is harmless; File joins parent and child into one path under the
            // base directory.
            File gdtDownloadDir = new File(cacheDir.getPath(), "/GDTDOWNLOAD");// 清理卸载程序后缓存目录信息
            deleteRecursive(gdtDownloadDir);
            // The second folder sits inside the first, so both are scheduled for deletion at exit
            // and neither is removed now.
            File youmiCacheDir = new File(gdtDownloadDir.getPath(), "/.youmicache");// 清理卸载程序后缓存目录信息
            deleteRecursive(youmiCacheDir);
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param context 上下文
     * @param color
     *            颜色
     */
    public static void setStatusBarColor(Context context, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The context must be an Activity, otherwise the cast throws ClassCastException. Below
            // Lollipop the call does nothing.
            Window window = ((Activity) context).getWindow();
            // Skips the window update when the colour already matches.
            if (window.getStatusBarColor() == color) {
                return;
            }
            window.setStatusBarColor(color);
        }
    }

    /**
     * 获取首字母
     *
     * @param value 内容
     * @return 首字母
     */
    public static String getInitials(String value) {
        if (!isNotEmptyString(value)) {
            return null;
        }
        // Splits on single spaces; the empty tokens left by repeated spaces are skipped by the
        // trim check. "hello  big world" gives "HBW".
        String[] splitValue = value.split(" ");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; splitValue != null && i < splitValue.length; i++) {
            if (splitValue[i].trim().length() > 0) {
                buffer.append(splitValue[i].charAt(0));
            }
        }
        // Uppercases the collected first characters.
        return buffer.toString().toUpperCase();
    }

    /**
     * 准备数据目录
     */
    public static void prepareDataDir() {
        // Absolute path under /sdcard, independent of the running package and of Environment.
        File cacheDir = new File("/sdcard/Android/data/com.talretra.system.information.activity");
        // Deletion is only scheduled for exit, so the exists check below still sees the folder if
        // it is present, and mkdirs is skipped.
        deleteRecursive(cacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * 获取设备的uuid
     *
     * @return 设备的UUID
     */
    public static String getDeviceUuid() {
        // Concatenates build properties with no separators, so the result changes whenever any of
        // them changes.
        String m_szDevIDShort = Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.CPU_ABI2 + Build.DEVICE
                + Build.DISPLAY + Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS
                + Build.TYPE + Build.USER;

        // Removes every "unknown" substring, so placeholder values do not add to the hash input.
        m_szDevIDShort = m_szDevIDShort.replaceAll("unknown", "");

        // If nothing remains, or hashing fails, a random UUID is returned, which differs on every
        // call.
        if (m_szDevIDShort.length() >= 1) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset.
                digest.update(m_szDevIDShort.getBytes());
                byte[] md5Data = digest.digest();

                // Version 3 (MD5-based) in the high nibble of byte 6
                md5Data[6] &= 0x0F;
                // Sets the version bits of byte 6 after the high nibble was cleared above, giving
                // the name-based MD5 form.
                md5Data[6] |= 0x30;

                // IETF variant in the top two bits of byte 8
                md5Data[8] &= 0x3F;
                // Top bits of byte 8 become binary 10, the IETF variant.
                md5Data[8] |= 0x80;

                long mostSigBits = 0L; // first part of base
                long leastSigBits = 0L; // second part of base

                // Bytes 0–7 are packed big-endian into the high 64 bits; the mask stops sign
                // extension of negative bytes.
                for (int i = 0; i < 8; i++) {
                    mostSigBits <<= 8;
                    mostSigBits |= (md5Data[i] & 0xff);
                }

                // Bytes 8–15 fill the low 64 bits in the same way.
                for (int i = 8; i < 16; i++) {
                    leastSigBits <<= 8;
                    leastSigBits |= (md5Data[i] & 0xff);
                }

                UUID uuid = new UUID(mostSigBits, leastSigBits);
                return uuid.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return UUID.randomUUID().toString();
    }

    /**
     * 将HTML文本转换为Spanned
     *
     * @param source html内容
     */
    public static Spanned fromHtml(String source) {
        // From Nougat on, compact mode is used; older releases use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * 获取设备的finger
     *
     * @return 设备构建信息
     */
    public static String getDeviceFingerprint() {
        // A comma-joined list of Build fields in a fixed order. Anything that compares these
        // strings depends on that order and on the SDK branch below.
        StringBuffer buffer = new StringBuffer();
        buffer.append(Build.BOARD).append(",");
        buffer.append(Build.ID).append(",");
        buffer.append(Build.MODEL).append(",");
        buffer.append(Build.BRAND).append(",");
        buffer.append(Build.DEVICE).append(",");
        buffer.append(Build.PRODUCT).append(",");
        buffer.append(Build.HARDWARE).append(",");
        buffer.append(Build.DISPLAY).append(",");

        buffer.append(Build.CPU_ABI).append(",");
        buffer.append(Build.CPU_ABI2);

        // From Lollipop on, three more fields are added: the 32-bit, 64-bit and full ABI lists,
        // each joined with single quotes by joinQuoted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buffer.append(",");
            buffer.append(DeviceUtils.joinQuoted(Build.SUPPORTED_32_BIT_ABIS));
            buffer.append(",");
            buffer.append(DeviceUtils.joinQuoted(Build.SUPPORTED_64_BIT_ABIS));
            buffer.append(",");
            buffer.append(DeviceUtils.joinQuoted(Build.SUPPORTED_ABIS));
        }

        buffer.append(",");
        buffer.append(Build.FINGERPRINT).append(",");
        buffer.append(Build.MANUFACTURER).append(",");
        buffer.append(Build.HOST).append(",");
        buffer.append(Build.TAGS).append(",");
        buffer.append(Build.TYPE).append(",");
        buffer.append(Build.USER);

        return buffer.toString();
    }

    public static String getSignScoresKey() {
        // Formats the current date as year-month-day with zero-padded month and day. The calendar
        // uses the default time zone, so the key changes at local midnight.
        return String.format(Locale.getDefault(), "sign_scores_%1$tY-%1$tm-%1$td", Calendar.getInstance(Locale.CHINA));
    }

    private static String capitalize(String s) {
        // Null and empty input both give "".
        if (s == null || s.length() == 0) {
            return "";
        }
        Character first = s.charAt(0);
        // Only the first character is changed, and only when it is not already uppercase: "acme"
        // gives "Acme".
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Matches the Configuration screen-size categories one to one.
     */
    public enum ScreenSize {
        SMALL, NORMAL, LARGE, XLARGE, UNDEFINED
    }

    /**
     * The declaration order is not density order (XXXHDPI comes after TV and UNKNOWN), so
     * ordinal() must not be used to compare densities.
     */
    public enum DensityBucket {
        LDPI, MDPI, HDPI, XHDPI, XXHDPI, TV, UNKNOWN, XXXHDPI,
    }

}
