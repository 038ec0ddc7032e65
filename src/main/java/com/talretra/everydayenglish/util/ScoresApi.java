/*
 * Client for the app's account and points server. Each public method names one server path and its
 * parameters, then passes them to post. post joins the path onto a fixed base address, sends the
 * encoded parameters as a POST body through the inherited connector and wraps the reply in an
 * HttpResult. Many calls take a login token, and refreshLogin ties login to SharedPreferences: it
 * resends the saved account and password and writes back the new token and user.
 */
package com.talretra.everydayenglish.util;

import android.content.SharedPreferences;

import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.UserApp;
import com.dalvoro.net.HttpParam;
import com.dalvoro.net.HttpServerConnector;

import java.util.List;

/**
 * @description 账号与积分请求连接
 */
public class ScoresApi extends HttpServerConnector {

    /**
     * Every request here returns HttpResult.FAILED rather than null when building or sending it
     * throws, so callers can always read the result.
     */
    private HttpResult post(String path, HttpParam... httpParams) {
        try {
            // %1$s%2$s simply concatenates, so the base ends in a slash and paths start without
            // one; "app/login" gives the base followed by app/login.
            String url = String.format("%1$s%2$s", "https://server.example/", path);
            // Exceptions from building the body, sending it or parsing the reply in HttpResult's
            // constructor are all caught below.
            String response = this.sendRequest(url, "POST", this.buildURLParam(httpParams).toString());
            return new HttpResult(response);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return HttpResult.FAILED;
    }

    /**
     * password is the MD5 of the typed password. data is the UserApp with its new token.
     */
    public HttpResult login(String account, String password) {
        return post("app/login", new HttpParam("account", account), new HttpParam("password", password));
    }

    /**
     * Logs in again with the stored account and MD5 password and stores the new token and user.
     * Returns null when nothing is stored or the login fails.
     */
    public UserApp refreshLogin(SharedPreferences preferences) {
        UserApp stored = AppPreferences.loginUser.getPreferenceNoError(preferences);
        // Without a stored account or password there is nothing to resend, so no request is made.
        if (stored == null || stored.getAccount() == null || stored.getPassword() == null) {
            return null;
        }
        HttpResult result = login(stored.getAccount(), stored.getPassword());
        // A reply whose flag is false stops here, before anything in preferences changes.
        if (!result.flag) {
            return null;
        }
        try {
            UserApp user = result.deSerialize(result.data, UserApp.class);
            // The parsed reply is not relied on for the credentials; the stored ones are copied in
            // so the saved user can be refreshed again next time.
            user.setAccount(stored.getAccount());
            user.setPassword(stored.getPassword());
            // The token is saved under its own key as well as inside the user object.
            AppPreferences.loginUserToken.putPreference(preferences, user.getToken());
            AppPreferences.loginUser.putPreference(preferences, user);
            return user;
        } catch (Exception e) {
            // A reply whose data does not parse as UserApp is logged and reported as null, with
            // preferences unchanged.
            AppLog.logException(e);
            return null;
        }
    }

    /**
     * flag true means the account is still free.
     */
    public HttpResult checkAccountExists(String account) {
        return post("app/checkAccount", new HttpParam("account", account));
    }

    public HttpResult register(String account, String password, String phone, String recommendCode, String authorId) {
        return post("app/register", new HttpParam("account", account), new HttpParam("password", password),
                new HttpParam("phone", phone), new HttpParam("recommendCode", recommendCode), new HttpParam("authorId", authorId));
    }

    /**
     * The caller builds the list: token plus the changed field, or password and newPassword.
     */
    public HttpResult postUserUpdate(List<HttpParam> httpParams) {
        // toArray runs before post's try, so a null list throws here instead of yielding FAILED;
        // an empty list sends a request with no parameters.
        return post("app/updateUser", httpParams.toArray(new HttpParam[0]));
    }

    public HttpResult applyRecommendCode(String token, String userId, String authorId) {
        return post("app/applyRecommendCode", new HttpParam("token", token), new HttpParam("userId", userId),
                new HttpParam("authorId", authorId));
    }

    public HttpResult getUserScores(String token) {
        return post("app/getScores", new HttpParam("token", token));
    }

    /**
     * data is today's sign-in reward; a day already signed answers "今天已领取 明天再来吧".
     */
    public HttpResult getSignRecord(String token, String userId) {
        return post("app/getSignRecord", new HttpParam("token", token), new HttpParam("userId", userId));
    }

    public HttpResult signScores(String token, String userId, String deviceUuid) {
        return post("app/signScores", new HttpParam("token", token), new HttpParam("userId", userId),
                new HttpParam("deviceUuid", deviceUuid));
    }

    public HttpResult addShareScore(String token, String userId, String deviceFingerprint) {
        return post("app/shareScores", new HttpParam("token", token), new HttpParam("userId", userId),
                new HttpParam("deviceFingerprint", deviceFingerprint));
    }

    public HttpResult getScoresRecords(String token, int page, int pageSize) {
        return post("app/getScoresRecords", new HttpParam("token", token), new HttpParam("page", page),
                new HttpParam("pageSize", pageSize));
    }

    /**
     * Unlike the other points calls, the product list is requested without a token.
     */
    public HttpResult fetchProducts(int page, int pageSize) {
        return post("app/getScoresProducts", new HttpParam("page", page), new HttpParam("pageSize", pageSize));
    }

    /**
     * The delivery details travel in the same request as the product id, and nothing here checks
     * them.
     */
    public HttpResult exchangeGift(String token, String userId, String productId, String name, String phone, String address, String postcode) {
        return post("app/exchangeGift", new HttpParam("token", token), new HttpParam("userId", userId),
                new HttpParam("productId", productId), new HttpParam("name", name), new HttpParam("phone", phone),
                new HttpParam("address", address), new HttpParam("postcode", postcode));
    }

    public HttpResult fetchOrders(String token, int page, int pageSize) {
        return post("app/getScoresOrders", new HttpParam("token", token), new HttpParam("page", page),
                new HttpParam("pageSize", pageSize));
    }
}
