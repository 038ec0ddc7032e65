/*
 * Base for the app's activities. It creates shared helpers lazily on first use (preferences, HTTP
 * executor, broadcast manager, loading dialog) and offers shortcuts for starting screens and
 * showing toasts. It turns result code 544 into onResultOk or onResultCanceled hooks for
 * subclasses. Each onResume first deletes a share-image file whose path is kept in preferences,
 * and only then calls super.
 */
package com.talretra.everydayenglish.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.widget.SweetAlert.ConfirmDialog;
import com.dalvoro.net.HttpAsyncExecutor;
import com.dalvoro.util.DalvoRoBroadcastManager;

import java.io.File;

public class BaseActivity extends AppCompatActivity {
    /**
     * This field and the executor and preferences fields below stay null until their getters first
     * run, then cache the instance.
     */
    private DalvoRoBroadcastManager broadcastManager;
    private ConfirmDialog loadingDialog;
    private HttpAsyncExecutor executor;
    /**
     * Starts at 0, so the first back press always shows the toast.
     */
    private long lastBackPressTime;
    private SharedPreferences preferences;

    /**
     * From Honeycomb on, tasks go to the shared thread pool so they can run side by side; older
     * versions fall back to the default execute.
     */
    public <Params, Progress, Result> void executeTask(final AsyncTask<Params, Progress, Result> asyncTask, final Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            asyncTask.execute(params);
        }
    }

    public void showDateTimePicker(final com.talretra.everydayenglish.view.DateTimePicker.DateSelectListener dateSelectListener, final String date) {
        // The picker's range is fixed, time selection is off and the wheels do not loop.
        final com.talretra.everydayenglish.view.DateTimePicker picker = new com.talretra.everydayenglish.view.DateTimePicker(this.getActivity(), dateSelectListener, "0000-01-01 00:00", "2100-12-31 00:00");
        picker.setShowTime(false);
        picker.setLoop(false);
        // A null date opens the picker at the current time.
        if (date != null) {
            picker.showAt(date);
        } else {
            picker.showAtMillis(System.currentTimeMillis());
        }
    }

    public void openActivity(final Class<?> cls) {
        this.startActivity(new Intent(this.getActivity(), cls));
    }

    public void openActivityForResult(final Class<?> cls, final int requestCode) {
        this.startActivityForResult(new Intent(this.getActivity(), cls), requestCode);
    }

    public void openActivityWithExtras(final Class<?> cls, final Bundle bundle) {
        final Intent intent = new Intent(this.getActivity(), cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        this.startActivity(intent);
    }

    public void showToast(final String message) {
        Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public HttpAsyncExecutor getExecutor() {
        final HttpAsyncExecutor executor = this.executor;
        if (executor != null) {
            return executor;
        }
        return this.executor = HttpAsyncExecutor.getInstance();
    }


    /**
     * These no-argument overloads return the same default preferences as getAppPreferences.
     */
    public SharedPreferences getPreferences() {
        return getAppPreferences();
    }

    public SharedPreferences getSharedPreferences() {
        return getAppPreferences();
    }

    public SharedPreferences getAppPreferences() {
        final SharedPreferences preferences = this.preferences;
        if (preferences != null) {
            return preferences;
        }
        return this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public boolean checkDoubleBackExit() {
        // Returns true only if the previous recorded press was at most 2000 ms ago. Presses at
        // 10000 and 11500 return true for the second one. Presses at 10000 and 12500 return false,
        // show the toast again and record the new time.
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
            this.lastBackPressTime = System.currentTimeMillis();
            this.showToast("请再按一次退出程序");
            return false;
        }
        return true;
    }

    public BaseActivity getActivity() {
        return this;
    }

    public BaseActivity getContext() {
        return this;
    }

    /**
     * Subclasses that override this without calling super skip onLoginSuccess.
     */
    protected void onResultOk() {
        onLoginSuccess();
    }

    /** Called when the login screen, opened with request code 544, comes back with RESULT_OK. */
    protected void onLoginSuccess() {
    }

    protected void onResultCanceled() {
    }

    public DalvoRoBroadcastManager getBroadcastManager() {
        final DalvoRoBroadcastManager broadcastManager = this.broadcastManager;
        if (broadcastManager != null) {
            return broadcastManager;
        }
        return this.broadcastManager = DalvoRoBroadcastManager.getInstance(this);
    }

    /**
     * The dialog is built once, and show is called only when it is not already visible, so
     * repeated calls do not stack dialogs.
     */
    public void showLoading() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new ConfirmDialog(this.getActivity(), ConfirmDialog.PROGRESS_TYPE).showCancelButton(false).showContentText(false).setBackgroundColorRes(android.R.color.transparent);
        }
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (this.loadingDialog == null) {
            return;
        }
        // The reference is dropped only after a visible dialog is dismissed, so the next
        // showLoading builds a new one. A dialog that is not showing is kept.
        if (this.loadingDialog.isShowing()) {
            this.loadingDialog.dismissWithAnimation();
            this.loadingDialog = null;
        }
    }

    public void onClickFinish(final View view) {
        // Finishes the activity whatever view is passed.
        this.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 544 is the shared login request code. Any result other than RESULT_OK counts as
        // canceled. Subclasses react by overriding onResultOk or onResultCanceled.
        if (requestCode == 544) {
            if (resultCode == RESULT_OK) {
                onResultOk();
            } else {
                onResultCanceled();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // If the stored path is set, the file is deleted and the preference is cleared. An
        // exception before the clear leaves the path stored, so the next onResume tries again.
        final String preferenceNoError = AppPreferences.shareImageCachePath.getPreferenceNoError(this.getAppPreferences());
        if (preferenceNoError != null) {
            try {
                final File file = new File(preferenceNoError);
                if (file.exists()) {
                    file.delete();
                }
                AppPreferences.shareImageCachePath.putPreference(this.getAppPreferences(), null);
            } catch (Exception ex) {
                // ignore
            }
        }
        // super.onResume runs only after the cleanup above.
        super.onResume();
    }
}
