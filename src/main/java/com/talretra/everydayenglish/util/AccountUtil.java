package com.talretra.everydayenglish.util;

import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.entity.HttpResult;
import com.dalvoro.net.HttpParam;
import com.dalvoro.net.HttpServerConnector;

/**
 * @description 账号注销请求连接
 */
public class AccountUtil extends HttpServerConnector {

    /**
     * Deletes the account the token belongs to; the server drops its tokens too. Returns
     * HttpResult.FAILED rather than null when the request throws.
     */
    public HttpResult deleteAccount(String token, String userId, String note) {
        try {
            HttpParam[] httpParams = new HttpParam[3];
            httpParams[0] = new HttpParam("token", token);
            httpParams[1] = new HttpParam("userId", userId);
            httpParams[2] = new HttpParam("note", note);
            String url = String.format("%1$s%2$s", "https://server.example/", "app/deleteAccount");
            // The encoded parameters go in the body of a POST.
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            // Any exception while building, sending or wrapping the request is logged here and
            // ends in FAILED.
            AppLog.logException(e);
        }
        return HttpResult.FAILED;
    }
}
