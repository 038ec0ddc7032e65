package com.talretra.everydayenglish.activity;

import com.dalvoro.net.HttpAsyncExecutor;
import com.talretra.everydayenglish.entity.HttpResult;

/**
 * A request tied to a BaseActivity, as BaseActivityRequestTask under another version's names:
 * loading shows while runInBackground works, progress messages become toasts (an invalid token
 * opens the login screen instead), and onResult gets the result.
 */
public abstract class ActivityTask<Params, Result> extends HttpAsyncExecutor.RequestTask<Params, String, Result> {

    private final BaseActivity activity;

    public ActivityTask(BaseActivity activity) {
        this.activity = activity;
    }

    protected abstract Result runInBackground(Params... params);

    @Override
    protected final Result doInBackground(Params... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // An invalid token opens the login screen under request code 544 and shows no toast.
        if (HttpResult.isTokenInvalid(values)) {
            activity.openActivityForResult(ActivityLogin.class, 544);
            return;
        }
        // Only the first progress value is shown.
        activity.showToast(values[0]);
    }

    @Override
    protected void onPostExecute(Result result) {
        onResult(result);
    }

    /**
     * Subclasses that override this must call super, or the loading indicator stays up.
     */
    public void onResult(Result result) {
        activity.hideLoading();
    }
}
