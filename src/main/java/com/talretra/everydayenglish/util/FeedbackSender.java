/*
 * Passes the contact, suggestion and phone info straight to AppApiConnector.submitFeedback, using
 * a new connector on each call.
 */
package com.talretra.everydayenglish.util;

import android.content.Context;

import com.talretra.everydayenglish.entity.HttpResult;

/**
 * @description 反馈发送, 同 AppApiConnector.submitFeedback (app/feedback)
 */
public class FeedbackSender {

    public HttpResult sendFeedback(Context context, String connection, String suggest, String phoneInfo) {
        return new AppApiConnector().submitFeedback(context, connection, suggest, phoneInfo);
    }
}
