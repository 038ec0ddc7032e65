/*
 * Sends POST requests to the pay-order endpoints: it creates an order, reads one order back by id,
 * and lists orders for a token. Each method builds HttpParam values, URL-encodes them as the
 * request body through the inherited buildURLParam and sendRequest, and wraps the reply text in an
 * HttpResult.
 */
package com.talretra.everydayenglish.util;

import android.content.Context;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.entity.HttpResult;
import com.dalvoro.net.HttpParam;
import com.dalvoro.net.HttpServerConnector;
import com.dalvoro.util.UtilEnvironment;
import com.dalvoro.util.UtilNotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 去广告订单请求连接
 */
public class OrderApi extends HttpServerConnector {

    /**
     * Creates an unpaid order; data is the PayOrder with the server's amount and orderInfo. Every
     * method here returns HttpResult.FAILED rather than null when the request throws.
     */
    public HttpResult createOrder(Context context, String subject, String body, String phoneInfo) {
        try {
            UtilEnvironment environment = new UtilEnvironment(context);
            // The array size must equal the count of parameters set below; a ninth entry would
            // throw, and the catch would turn that into FAILED.
            HttpParam[] httpParams = new HttpParam[8];
            httpParams[0] = new HttpParam("appName", context.getResources().getString(R.string.app_name));
            httpParams[1] = new HttpParam("appPackage", context.getPackageName());
            // The channel is a fixed string, not read from the build.
            httpParams[2] = new HttpParam("appChannel", "华为市场");
            httpParams[3] = new HttpParam("appVersionName", environment.getCurrentVersionName());
            // Version name and code come from the installed package, through UtilEnvironment.
            httpParams[4] = new HttpParam("appVersionCode", environment.getCurrentVersionCode());
            httpParams[5] = new HttpParam("subject", subject);
            httpParams[6] = new HttpParam("body", body);
            httpParams[7] = new HttpParam("phoneInfo", phoneInfo);
            String url = String.format("%1$s%2$s", "https://server.example/", "app/createPayOrder");
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return HttpResult.FAILED;
    }

    public HttpResult queryOrder(String orderId) {
        try {
            HttpParam[] httpParams = new HttpParam[1];
            // Sends only the order id; no token goes with this request.
            httpParams[0] = new HttpParam("orderId", orderId);
            String url = String.format("%1$s%2$s", "https://server.example/", "app/queryPayOrder");
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return HttpResult.FAILED;
    }

    /**
     * appName and payed (1 paid, 0 unpaid) are optional filters, sent only when set.
     */
    public HttpResult getOrderList(String token, String appName, int page, int pageSize, Integer payed) {
        try {
            // A list instead of an array, because the count depends on which optional filters are
            // present.
            List<HttpParam> httpParams = new ArrayList<>();
            // The app id is the shared static value from AppAdminConnector, not this app's package
            // name.
            httpParams.add(new HttpParam("appId", AppAdminConnector.appId));
            httpParams.add(new HttpParam("token", token));
            // page is sent as given, so a 0-based or 1-based count is the server's rule; this code
            // does not convert it.
            httpParams.add(new HttpParam("page", Integer.valueOf(page)));
            httpParams.add(new HttpParam("pageSize", Integer.valueOf(pageSize)));
            if (UtilNotNull.check(appName)) {
                httpParams.add(new HttpParam("appName", appName));
            }
            // A null payed sends no filter, so the list has both paid and unpaid orders. For
            // example, payed 1 adds payed=1.
            if (payed != null) {
                httpParams.add(new HttpParam("payed", payed));
            }
            String url = String.format("%1$s%2$s", "https://server.example/", "app/getPayOrders");
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return HttpResult.FAILED;
    }
}
