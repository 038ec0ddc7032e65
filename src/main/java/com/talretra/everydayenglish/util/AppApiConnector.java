/*
 * Client-side requests for the app: fetching English data, submitting feedback and reading
 * advertising status. Each request starts with the same six identity parameters, namely app name
 * from resources, package name, a fixed market channel, version name and code, and signing SHA-1
 * from UtilEnvironment, then adds its own fields. The two HttpResult methods return null on
 * failure, while getAdStatus rethrows its failures.
 */
package com.talretra.everydayenglish.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.ADStatus;
import com.talretra.everydayenglish.entity.HttpResult;
import com.dalvoro.net.HttpParam;
import com.dalvoro.net.HttpServerConnector;
import com.dalvoro.serializer.json.JSONSerializingException;
import com.dalvoro.util.UtilEnvironment;

import org.json.JSONException;

/**
 * @description Api连接
 */
public class AppApiConnector extends HttpServerConnector {

    /**
     * Posts the identity fields plus the data and database versions stored in preferences; an
     * exception during the request is logged and null returned, so callers must null-check.
     */
    public HttpResult getEnglishData(Context context, SharedPreferences sharedPreferences) {
        String url = String.format("%1$s%2$s", "https://server.example/", "app/englishData");
        UtilEnvironment environment = new UtilEnvironment(context);
        HttpParam[] httpParams = new HttpParam[8];
        httpParams[0] = new HttpParam("appName", context.getResources().getString(R.string.app_name));
        httpParams[1] = new HttpParam("appPackage", context.getPackageName());
        // The channel is a fixed literal, identical in all three requests.
        httpParams[2] = new HttpParam("appChannel", "华为市场");
        httpParams[3] = new HttpParam("appVersionName", environment.getCurrentVersionName());
        httpParams[4] = new HttpParam("appVersionCode", environment.getCurrentVersionCode());
        httpParams[5] = new HttpParam("appSignatureSHA1", environment.getAPKSignatureSHA1());
        // dataVersion comes from dbVersionName and dataBaseVersion from dbVersion, which
        // DataImporter.copyDatabases sets to 3.
        httpParams[6] = new HttpParam("dataVersion", AppPreferences.dbVersionName.getPreference(sharedPreferences));
        httpParams[7] = new HttpParam("dataBaseVersion", AppPreferences.dbVersion.getPreference(sharedPreferences));
        // Parameters are built outside the try, so an exception while reading resources or the
        // environment propagates instead of yielding null.
        try {
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        }
    }

    /**
     * Appends connection, content and phoneInfo after the identity fields; content is sent under
     * the name suggest. A failed request returns null.
     */
    public HttpResult submitFeedback(Context context, String connection, String content, String phoneInfo) {
        String url = String.format("%1$s%2$s", "https://server.example/", "app/feedback");
        UtilEnvironment environment = new UtilEnvironment(context);
        HttpParam[] httpParams = new HttpParam[9];
        httpParams[0] = new HttpParam("appName", context.getResources().getString(R.string.app_name));
        httpParams[1] = new HttpParam("appPackage", context.getPackageName());
        httpParams[2] = new HttpParam("appChannel", "华为市场");
        httpParams[3] = new HttpParam("appVersionName", environment.getCurrentVersionName());
        httpParams[4] = new HttpParam("appVersionCode", environment.getCurrentVersionCode());
        httpParams[5] = new HttpParam("appSignatureSHA1", environment.getAPKSignatureSHA1());
        httpParams[6] = new HttpParam("connection", connection);
        httpParams[7] = new HttpParam("suggest", content);
        httpParams[8] = new HttpParam("phoneInfo", phoneInfo);
        try {
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        }
    }

    /**
     * Returns null when the response has no data, otherwise an ADStatus deserialized from that
     * data; every failure propagates to the caller.
     */
    public ADStatus getAdStatus(Context context) {
        try {
            String url = String.format("%1$s%2$s", "https://server.example/", "app/ad");
            UtilEnvironment environment = new UtilEnvironment(context);
            HttpParam[] httpParams = new HttpParam[6];
            httpParams[0] = new HttpParam("appName", context.getResources().getString(R.string.app_name));
            httpParams[1] = new HttpParam("appPackage", context.getPackageName());
            httpParams[2] = new HttpParam("appChannel", "华为市场");
            httpParams[3] = new HttpParam("appVersionName", environment.getCurrentVersionName());
            httpParams[4] = new HttpParam("appVersionCode", environment.getCurrentVersionCode());
            httpParams[5] = new HttpParam("appSignatureSHA1", environment.getAPKSignatureSHA1());
            try {
                String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
                HttpResult result = new HttpResult(response);
                // A missing data field is treated as no status, not as an error.
                if (result.data == null)
                    return null;
                return result.deSerialize(result.data, ADStatus.class);
            } catch (JSONException e) {
                AppLog.logException(e);
                throw new JSONSerializingException(3);
            }
        } catch (Throwable e) {
            throw throwUnchecked(e);
        }
    }

    // 不声明受检异常而将其原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original Throwable is thrown
        // as is; the RuntimeException return type only lets callers write throw throwUnchecked(e),
        // since the method never returns.
        throw (T) thrown;
    }
}
