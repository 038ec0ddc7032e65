// Stand-in for the Alipay payment call com.alipay.sdk.app.PayTask. Not the real SDK: no payment is
// made, and payV2 answers unpaid unless a test has called setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result the next payV2 call answers, once. */
    public static void setNextResult(Map<String, String> result) {
        nextResult = result;
    }

    /**
     * orderInfo is ignored here; the SDK starts a payment for it.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = nextResult;
        nextResult = null;
        if (result != null) {
            return result;
        }
        Map<String, String> unpaid = new HashMap<>();
        unpaid.put("resultStatus", "6001");
        unpaid.put("memo", "not paid");
        unpaid.put("result", "");
        return unpaid;
    }
}
