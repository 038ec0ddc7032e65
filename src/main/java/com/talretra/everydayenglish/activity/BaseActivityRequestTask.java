/*
 * Adapts the generic RequestTask to a BaseActivity. The activity's loading indicator is shown
 * before the request and hidden when it finishes, and each progress update becomes either a login
 * redirect or a toast. Subclasses supply the background work and can override the two onRequest
 * hooks.
 */
package com.talretra.everydayenglish.activity;

import kotlin.jvm.internal.Intrinsics;

import com.talretra.everydayenglish.entity.HttpResult;
import com.dalvoro.net.HttpAsyncExecutor;

public abstract class BaseActivityRequestTask extends HttpAsyncExecutor.RequestTask<String, String, Boolean> {

    public final BaseActivity getActivity() {
        return activity;
    }

    private BaseActivity activity;

    public BaseActivityRequestTask(BaseActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    @Override
    public void onProgressUpdate(String... objects) {
        onRequestProgress(objects);
    }

    @Override
    public void onPostExecute(Boolean o) {
        onRequestFinished(o);
    }

    @Override
    protected void onPreExecute() {
        this.activity.showLoading();
    }

    protected void onRequestProgress(String ...values) {
        Intrinsics.checkParameterIsNotNull(values, "values");
        // A token-invalid update opens the login screen with request code 544 instead of showing a
        // toast.
        if (HttpResult.isTokenInvalid(values)) {
            activity.openActivityForResult(ActivityLogin.class, 544);
            return;
        }
        // Expects at least one value; only values[0] is shown.
        activity.showToast(values[0]);
    }

    protected void onRequestFinished(Boolean ok) {
        this.activity.hideLoading();
    }

}
