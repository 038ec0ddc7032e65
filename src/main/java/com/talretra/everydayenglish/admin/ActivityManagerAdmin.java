/*
 * Admin menu screen. Its public click handlers open the ad, order, user, feedback and locale
 * screens, and one clears a memory cache through AppAdminConnector. The logged-in user is read
 * from preferences in onCreate, and its token is sent with the clean request. That request runs on
 * the executor and reports its outcome as a progress message, which onCleanProgress toasts;
 * onCleanFinished then hides the loading indicator that onClickCleanMemory showed.
 */
package com.talretra.everydayenglish.admin;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.BaseActivity;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.UserApp;
import com.talretra.everydayenglish.util.AppAdminConnector;
import com.dalvoro.net.HttpAsyncExecutor;

public class ActivityManagerAdmin extends BaseActivity {

    UserApp user;

    private void close(View view) {
        finish();
    }

    @SuppressWarnings("unused")
    public void onClickAD(View view) {
        openActivity(ActivityManagerAD.class);
    }

    @SuppressWarnings("unused")
    public void onClickADOrder(View view) {
        openActivity(ActivityManagerOrder.class);
    }

    @SuppressWarnings("unused")
    public void onClickCleanMemory(View view) {
        showLoading();
        // A raw RequestTask: doInBackground and onProgressUpdate cast the Object arrays back to
        // String arrays and forward them to the typed methods.
        getExecutor().execute(this, new HttpAsyncExecutor.RequestTask() {
            protected Boolean cleanMemory(String... strings) {
                AppAdminConnector adminConnector = new AppAdminConnector();
                HttpResult result = adminConnector.cleanMemoryCache(user.getToken());
                // Success and failure both travel as a one-element progress message: a fixed
                // success text or result.message.
                if (result.flag) {
                    sendProgressUpdate(new String[]{"清空成功"});
                } else {
                    sendProgressUpdate(new String[]{result.message});
                }
                // Always null, so onCleanFinished gets null; it ignores the value.
                return null;
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return cleanMemory((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                onCleanFinished((Boolean) o);
            }

            @Override
            protected void onProgressUpdate(Object[] objects) {
                onCleanProgress((String[]) objects);
            }
        }, new String[0]);
    }

    @SuppressWarnings("unused")
    public void onClickEn(View view) {
        openActivity(ActivityManagerEn.class);
    }

    @SuppressWarnings("unused")
    public void onClickFeedback(View view) {
        openActivity(ActivityManagerFeedBack.class);
    }

    @SuppressWarnings("unused")
    public void onClickLocale(View view) {
        openActivity(ActivityManagerLocaleUser.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_admin);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> close(view));
        // Must be set before onClickCleanMemory runs, since the background task reads
        // user.getToken().
        this.user = AppPreferences.loginUser.getPreference(getAppPreferences());
    }

    protected void onCleanFinished(Boolean succeed) {
        hideLoading();
    }

    protected void onCleanProgress(String[] strings) {
        // Empty updates are ignored; only the first string is shown as a toast.
        if (strings.length > 0) {
            showToast(strings[0]);
        }
    }

}
