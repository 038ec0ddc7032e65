/*
 * Wraps one JSON reply from the server. The constructor parses the raw text and lifts out the
 * flag, message, data object and list array. isTokenInvalid tells whether a failed reply carried
 * the message "tokenInvalid". FAILED and failed() build replies that have no parsed body.
 */
package com.talretra.everydayenglish.entity;

import com.dalvoro.serializer.json.JSONSerializer;
import com.dalvoro.util.UtilNotNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 返回结果
 */
public class HttpResult extends JSONSerializer {
    /**
     * 请求失败
     */
    public static final HttpResult FAILED = new HttpResult(false, "请求失败 请稍后重试");

    public boolean flag;
    public String message;

    public JSONObject response;
    public JSONObject data;
    public JSONArray list;

    /**
     * Null or empty text gives flag false and leaves response, data and list null. Any other text
     * must be a JSON object, or a JSONException escapes. Missing keys fall back to false, an empty
     * message, and null data or list.
     */
    public HttpResult(String response) throws JSONException {
        if (response == null || response.length() < 1) {
            flag = false;
            message = "data  is empty";
        } else {
            this.response = new JSONObject(response);
            flag = this.response.optBoolean("flag", false);
            message = this.response.optString("message");
            data = this.response.optJSONObject("data");
            list = this.response.optJSONArray("list");
        }
    }

    private HttpResult(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }

    public static HttpResult failed(String message) {
        return new HttpResult(false, message);
    }

    /**
     * Tests only the first argument and ignores the rest.
     */
    public static boolean isTokenInvalid(String... result) {
        if (UtilNotNull.check(result)) {
            return "tokenInvalid".equals(result[0]);
        }
        return false;
    }

    public boolean isTokenInvalid() {
        if (flag) {
            return false;
        }
        if (message == null) {
            return false;
        }
        return "tokenInvalid".equals(message);
    }
}
