/*
 * Declares the app's typed settings as static Preference fields, each pairing a SharedPreferences
 * key with a default and, for object values, a mapper that stores them as text. initDefaults
 * writes a default only for keys that are not yet set, so calling it again leaves existing values
 * in place. isLoggedIn and isAdmin read the stored login user back through its mapper and test its
 * fields. The share-count methods keep one counter per calendar day under a key built from the
 * date.
 */
package com.talretra.everydayenglish.common;

import android.app.Application;
import android.content.SharedPreferences;

import com.talretra.everydayenglish.database.QuoteSetting;
import com.talretra.everydayenglish.database.QuoteSettingMapper;
import com.talretra.everydayenglish.entity.PayOrder;
import com.talretra.everydayenglish.entity.UserApp;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.talretra.everydayenglish.util.UserAppMapper;
import com.dalvoro.prefs.BooleanPreference;
import com.dalvoro.prefs.IntegerPreference;
import com.dalvoro.prefs.LongPreference;
import com.dalvoro.prefs.Preference;
import com.dalvoro.prefs.StringPreference;

import java.util.Date;

import org.json.JSONArray;

public final class AppPreferences
{
    /**
     * Visit and display ids share the same default but use separate keys, so they can differ once
     * either one is written.
     */
    public static final Preference<String> quoteIdVisit = StringPreference.of("quote_id_visit", "c498b568c43da262602c5d0a1b750a01");

    public static final Preference<String> quoteIdDisplay = StringPreference.of("quote_id_display", "c498b568c43da262602c5d0a1b750a01");

    /** Set once the bundled data has been imported. */
    public static final Preference<Boolean> dataImported = BooleanPreference.of("data_imported", false);

    /**
     * Kept as JSON text through JsonArrayMapper. The empty-string default parses to null rather
     * than an array, so initDefaults seeds a real list instead of calling putDefault.
     */
    public static final Preference<JSONArray> quoteFrom = StringPreference.ofTypedValue("quote_from", "", new JsonArrayMapper());

    /**
     * Stays at -1 until a database version is written.
     */
    public static final Preference<Integer> dbVersion = IntegerPreference.of("db_version", -1);

    public static final Preference<String> dbVersionName = StringPreference.of("db_version_name", "1.2.0");

    /**
     * Enum value kept in a string slot, defaulting to LEVEL0.
     */
    public static final Preference<UserLevel> level = StringPreference.ofEnum("level", UserLevel.LEVEL0, UserLevel.class);

    public static final Preference<Boolean> hintCalendar = BooleanPreference.of("hint_calendar", true);

    /**
     * Defaults to null, and initDefaults does not seed it, so there is no path until one is
     * written.
     */
    public static final Preference<String> shareImageCachePath = StringPreference.of("share_image_cache_path", null);

    public static final Preference<String> commitName = StringPreference.of("commit_name", "");

    public static final Preference<String> commitPhone = StringPreference.of("commit_phone", "");

    public static final Preference<Long> lastCommitTime = LongPreference.of("last_commit_time", 0L);

    /**
     * Has no fixed default. initDefaults fills it from DeviceUtils.getDeviceUuid() the first time,
     * and later calls keep that value.
     */
    public static final Preference<String> managerAuthorId = StringPreference.of("manager_author_id", null);

    /**
     * Object setting serialized by QuoteSettingMapper, with QuoteSetting.DEFAULT as its fallback.
     */
    public static final Preference<QuoteSetting> quoteQuerySetting = StringPreference.ofTypedValue("quote_query_setting",
        QuoteSetting.DEFAULT, new QuoteSettingMapper());

    /** 用户登录信息 */
    public static final Preference<UserApp> loginUser = StringPreference.ofTypedValue("login_user", "", new UserAppMapper());

    /** 用户登录Token */
    public static final Preference<String> loginUserToken = StringPreference.of("login_user_token", null);

    /** 隐私协议 */
    public static final Preference<Boolean> privateService = BooleanPreference.of("private_service", true);

    /**
     * Pay order serialized with PayOrder.Map under the key closeADOrder, with empty text by
     * default.
     */
    public static final Preference<PayOrder> closeADOrder = StringPreference.ofTypedValue("closeADOrder", "", new PayOrder.Map());

    /**
     * initDefaults leaves this flag unset.
     */
    public static class OnscreenIconPrefs
    {
        /** 是否显示应用图标 */
        public static final Preference<Boolean> onscreenShowAppIcon = BooleanPreference.of("onscreen_show_app_icon", false);
    }

    /**
     * Each block checks isSet before writing, so stored user values are never overwritten.
     * dataImported, shareImageCachePath, loginUser, loginUserToken and the on-screen icon flag are
     * not seeded here.
     */
    public static void initDefaults(Application context, SharedPreferences prefs)
    {
        if (!quoteIdVisit.isSet(prefs))
        {
            quoteIdVisit.putDefault(prefs);
        }
        if (!quoteIdDisplay.isSet(prefs))
        {
            quoteIdDisplay.putDefault(prefs);
        }

        if (!level.isSet(prefs))
        {
            level.putDefault(prefs);
        }
        if (!dbVersion.isSet(prefs))
        {
            dbVersion.putDefault(prefs);
        }
        if (!hintCalendar.isSet(prefs))
        {
            hintCalendar.putDefault(prefs);
        }
        if (!dbVersionName.isSet(prefs))
        {
            dbVersionName.putDefault(prefs);
        }
        if (!commitName.isSet(prefs))
        {
            commitName.putDefault(prefs);
        }
        if (!commitPhone.isSet(prefs))
        {
            commitPhone.putDefault(prefs);
        }
        if (!lastCommitTime.isSet(prefs))
        {
            lastCommitTime.putDefault(prefs);
        }
        if (!privateService.isSet(prefs))
        {
            privateService.putDefault(prefs);
        }
        if (!closeADOrder.isSet(prefs))
        {
            closeADOrder.putDefault(prefs);
        }

        // Seeded with four fixed source names instead of the empty default, which would not parse
        // into an array.
        if (!quoteFrom.isSet(prefs))
        {
            JSONArray fromList = new JSONArray();
            fromList.put("百度百科");
            fromList.put("维基百科");
            fromList.put("中国知网");
            fromList.put("互联网");
            quoteFrom.putPreference(prefs, fromList);
        }
        if (!quoteQuerySetting.isSet(prefs))
        {
            quoteQuerySetting.putDefault(prefs);
        }
        if (!managerAuthorId.isSet(prefs))
        {
            managerAuthorId.putPreference(prefs, DeviceUtils.getDeviceUuid());
        }
    }

    /**
     * True only when a stored login user deserializes to a non-null UserApp whose token is
     * non-null. The separate loginUserToken preference is not consulted.
     */
    public static boolean isLoggedIn(SharedPreferences prefs)
    {
        if (!loginUser.isSet(prefs))
        {
            return false;
        }
        UserApp user = loginUser.getPreference(prefs);
        if (user == null)
        {
            return false;
        }
        if (user.getToken() == null)
        {
            return false;
        }
        return true;
    }

    /**
     * 判断当前用户是否是管理员
     *
     * @param prefs 首选项
     * @return 如果是返回{@code true}, 否则返回{@code false}
     */
    public static boolean isAdmin(SharedPreferences prefs)
    {
        // Runs the same checks as isLoggedIn. It then requires a non-null account equal to admin
        // and a user id equal to one fixed id; any missing or differing field gives false.
        if (!loginUser.isSet(prefs))
        {
            return false;
        }
        UserApp user = loginUser.getPreference(prefs);
        if (user == null)
        {
            return false;
        }
        AppLog.info(" "+user.getType()+" "+user.getAccount()  +" " +user.getUserId());
        if (user.getToken() == null)
        {
            return false;
        }
        // Account and user id are null-checked first, so equalsIgnoreCase and equals below are
        // never called on null.
        if (user.getAccount() == null)
        {
            return false;
        }
        if (user.getUserId() == null)
        {
            return false;
        }
        // Case-insensitive, so Admin or ADMIN also pass, while the user id comparison below is
        // exact.
        if (!user.getAccount().equalsIgnoreCase("admin"))
        {
            return false;
        }
        if (!user.getUserId().equals("c7ed646fa8864670889a085d8e5be4e6"))
        {
            return false;
        }
        return true;
    }

    /**
     * The key is the current date as a four-digit year, two-digit month and two-digit day followed
     * by _ShareCount. A new day therefore starts from 0, and earlier keys remain stored.
     */
    public static int getShareCount(SharedPreferences prefs)
    {
        String key = String.format("%1$tY%<tm%<td_ShareCount", new Date());
        return prefs.getInt(key, 0);
    }

    /**
     * Reads and rewrites today's key. apply() updates the in-memory values at once and saves them
     * to disk in the background.
     */
    public static void incrementShareCount(SharedPreferences prefs)
    {
        String key = String.format("%1$tY%<tm%<td_ShareCount", new Date());
        final int count = prefs.getInt(key, 0);
        prefs.edit().putInt(key, count + 1).apply();
    }
}
