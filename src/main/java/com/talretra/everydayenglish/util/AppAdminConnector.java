/*
 * Sends administrative requests to one fixed server through the inherited sendRequest: paging
 * through users, feedback and app records, creating, updating and deleting app records, and
 * clearing a server memory cache. Each method collects HttpParam pairs, joins the base address
 * with an endpoint path, encodes the pairs with buildURLParam and wraps the response text in an
 * HttpResult. The methods share no mutable state, only the appId constant, so they can be called
 * in any order. Any Exception is logged through AppLog and turned into HttpResult.FAILED, so
 * callers get a result object rather than an exception.
 */
package com.talretra.everydayenglish.util;

import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.entity.HttpResult;
import com.dalvoro.net.HttpParam;
import com.dalvoro.net.HttpServerConnector;
import com.dalvoro.util.UtilNotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 管理后台请求连接
 */
public class AppAdminConnector extends HttpServerConnector {
    //appid
    public static final String appId = "YOUR_APP_ID";

    /**
     * Requests one page of users for appName. Unlike the other requests here it sends no appId,
     * and appName is added unconditionally. Example: page 3 and pageSize 20 post appName, token,
     * page=3 and pageSize=20 to app/getAllUser.
     */
    public HttpResult getAllUsers(String token, String appName, int page, int pageSize) {
        try {
            List<HttpParam> httpParams = new ArrayList<>();
            httpParams.add(new HttpParam("appName", appName));
            httpParams.add(new HttpParam("token", token));
            // page and pageSize are boxed to Integer without any range check, so zero or negative
            // values reach the server as given.
            httpParams.add(new HttpParam("page", Integer.valueOf(page)));
            httpParams.add(new HttpParam("pageSize", Integer.valueOf(pageSize)));
            String url = String.format("%1$s%2$s", "https://server.example/", "app/getAllUser");
            // The order of the add calls above is the order in which the parameters reach
            // buildURLParam; its text form is handed to sendRequest along with the method name.
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        // Reached only after a logged exception; callers receive the shared FAILED result instead
        // of null.
        return HttpResult.FAILED;
    }

    /**
     * Pages through feedback records. appName works as an optional filter: it is added only when
     * UtilNotNull.check accepts it, otherwise the request carries just appId, token, page and
     * pageSize.
     */
    public HttpResult getFeedbackList(String token, String appName, int page, int pageSize) {
        try {
            List<HttpParam> httpParams = new ArrayList<>();
            httpParams.add(new HttpParam("appId", appId));
            httpParams.add(new HttpParam("token", token));
            httpParams.add(new HttpParam("page", Integer.valueOf(page)));
            httpParams.add(new HttpParam("pageSize", Integer.valueOf(pageSize)));
            if (UtilNotNull.check(appName)) {
                httpParams.add(new HttpParam("appName", appName));
            }
            String url = String.format("%1$s%2$s", "https://server.example/", "app/getFeedback");
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return HttpResult.FAILED;
    }

    /**
     * Creates an app record from appId plus the 13 arguments. The status and weight pairs for
     * admob, gdt and tt are passed through as text with no validation or conversion.
     */
    public HttpResult addAppInfo(String token, String appName, String appPackage, String appChannel, String appVersion, String admobStatus, String admobWeight, String gdtStatus, String gdtWeight, String ttStatus, String ttWeight, String recommendApp, String recommendUrl) {
        try {
            // The array length must equal the number of filled slots, 14 here; a larger array
            // would leave a null element for buildURLParam, and a smaller one would throw and end
            // in FAILED.
            HttpParam[] httpParams = new HttpParam[14];
            httpParams[0] = new HttpParam("appId", appId);
            httpParams[1] = new HttpParam("token", token);
            httpParams[2] = new HttpParam("appName", appName);
            httpParams[3] = new HttpParam("appPackage", appPackage);
            httpParams[4] = new HttpParam("appChannel", appChannel);
            httpParams[5] = new HttpParam("appVersion", appVersion);
            httpParams[6] = new HttpParam("admobStatus", admobStatus);
            httpParams[7] = new HttpParam("admobWeight", admobWeight);
            httpParams[8] = new HttpParam("gdtStatus", gdtStatus);
            httpParams[9] = new HttpParam("gdtWeight", gdtWeight);
            httpParams[10] = new HttpParam("ttStatus", ttStatus);
            httpParams[11] = new HttpParam("ttWeight", ttWeight);
            httpParams[12] = new HttpParam("recommendApp", recommendApp);
            httpParams[13] = new HttpParam("recommendUrl", recommendUrl);
            String url = String.format("%1$s%2$s", "https://server.example/", "app/addAppInfo");
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return HttpResult.FAILED;
    }

    /**
     * Same shape as getFeedbackList but against app/getAppInfo; appName is again added only when
     * UtilNotNull.check accepts it.
     */
    public HttpResult getAppInfoList(String token, String appName, int page, int pageSize) {
        try {
            List<HttpParam> httpParams = new ArrayList<>();
            httpParams.add(new HttpParam("appId", appId));
            httpParams.add(new HttpParam("token", token));
            httpParams.add(new HttpParam("page", Integer.valueOf(page)));
            httpParams.add(new HttpParam("pageSize", Integer.valueOf(pageSize)));
            if (UtilNotNull.check(appName)) {
                httpParams.add(new HttpParam("appName", appName));
            }
            String url = String.format("%1$s%2$s", "https://server.example/", "app/getAppInfo");
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return HttpResult.FAILED;
    }

    /**
     * Sends the same fields as addAppInfo plus bizId under the name id, so the array needs 15
     * slots and every later index is shifted by one compared with addAppInfo.
     */
    public HttpResult updateAppInfo(String token, int bizId, String appName, String appPackage, String appChannel, String appVersion, String admobStatus, String admobWeight, String gdtStatus, String gdtWeight, String ttStatus, String ttWeight, String recommendApp, String recommendUrl) {
        try {
            HttpParam[] httpParams = new HttpParam[15];
            httpParams[0] = new HttpParam("appId", appId);
            httpParams[1] = new HttpParam("token", token);
            // bizId is an int and goes into HttpParam without explicit boxing, unlike the page
            // values in the list-based methods.
            httpParams[2] = new HttpParam("id", bizId);
            httpParams[3] = new HttpParam("appName", appName);
            httpParams[4] = new HttpParam("appPackage", appPackage);
            httpParams[5] = new HttpParam("appChannel", appChannel);
            httpParams[6] = new HttpParam("appVersion", appVersion);
            httpParams[7] = new HttpParam("admobStatus", admobStatus);
            httpParams[8] = new HttpParam("admobWeight", admobWeight);
            httpParams[9] = new HttpParam("gdtStatus", gdtStatus);
            httpParams[10] = new HttpParam("gdtWeight", gdtWeight);
            httpParams[11] = new HttpParam("ttStatus", ttStatus);
            httpParams[12] = new HttpParam("ttWeight", ttWeight);
            httpParams[13] = new HttpParam("recommendApp", recommendApp);
            httpParams[14] = new HttpParam("recommendUrl", recommendUrl);
            String url = String.format("%1$s%2$s", "https://server.example/", "app/updateAppInfo");
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return HttpResult.FAILED;
    }

    /**
     * Deleting needs only appId, token and the record id; an exception here also yields FAILED
     * rather than a partial result.
     */
    public HttpResult deleteAppInfo(String token, int bizId) {
        try {
            HttpParam[] httpParams = new HttpParam[3];
            httpParams[0] = new HttpParam("appId", appId);
            httpParams[1] = new HttpParam("token", token);
            httpParams[2] = new HttpParam("id", bizId);
            String url = String.format("%1$s%2$s", "https://server.example/", "app/deleteAppInfo");
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return HttpResult.FAILED;
    }

    /**
     * The only GET request in this class; the encoded parameters are still handed to sendRequest
     * in the same argument position as for the POST requests.
     */
    public HttpResult cleanMemoryCache(String token) {
        try {
            List<HttpParam> httpParams = new ArrayList<>();
            httpParams.add(new HttpParam("appId", appId));
            httpParams.add(new HttpParam("token", token));
            String url = String.format("%1$s%2$s", "https://server.example/", "app/cleanMemoryCache");
            String response = this.sendRequest(url, "GET", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return HttpResult.FAILED;
    }
}
