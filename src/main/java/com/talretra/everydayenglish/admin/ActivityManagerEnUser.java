/*
 * Lists app users page by page in a pull-to-refresh recycler view. onCreate wires a UserAdapter
 * over the users list with 20 items per page and automatic next-page loading, then calls
 * initializingData. For each page the adapter runs a background request through AppAdminConnector
 * with the logged-in user's token and reports back through onLoadingSuccess or onLoadingFail.
 * UserViewHolder shows each user's account and creation time.
 */
package com.talretra.everydayenglish.admin;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.BaseActivity;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.UserApp;
import com.talretra.everydayenglish.util.AppAdminConnector;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.dalvoro.net.HttpAsyncExecutor;
import com.dalvoro.util.UtilDateTime;
import com.dalvoro.view.pullrefresh.AbsPullRecycleView;
import com.dalvoro.view.pullrefresh.AbsPullRefreshListView;
import com.dalvoro.view.pullrefresh.PullRefreshAdapterRecycleView;
import com.dalvoro.view.pullrefresh.PullRefreshRecycleView;

import java.util.ArrayList;
import java.util.List;

public class ActivityManagerEnUser extends BaseActivity {

    PullRefreshRecycleView pullRefreshView;
    UserAdapter adapter;

    UserApp currentUser;

    AppAdminConnector userService = new AppAdminConnector();
    /**
     * Backing list handed to the adapter at construction.
     */
    List<UserApp> users = new ArrayList<>();

    private void close(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_user);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> close(view));
        pullRefreshView = findViewById(R.id.pull_refresh_view);

        adapter = new UserAdapter(pullRefreshView, users);
        // This setup comes before initializingData, so the page size and auto-load flag are in
        // place for the first request.
        adapter.autoLoadNextPage = true;
        adapter.setPageSize(20);
        pullRefreshView.setPullAdapter(adapter);
        // Rows are separated by a 1dp divider in line_color.
        pullRefreshView.setItemDecoration(DeviceUtils.dpToPx(this, 1), ActivityCompat.getColor(this, R.color.line_color));
        adapter.initializingData();
    }

    class UserAdapter extends PullRefreshAdapterRecycleView {

        public UserAdapter(AbsPullRefreshListView<AbsPullRecycleView> pullRefreshView,
                           List<UserApp> list) {
            super(pullRefreshView, list);
        }

        /**
         * Inflated with attachToRoot false because RecyclerView attaches the row itself.
         */
        public UserViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_manager_user_en, parent, false);
            return new UserViewHolder(view);
        }

        public void bindViewHolder(UserViewHolder viewHolder, UserApp entity) {
            viewHolder.bind(entity);
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * The base adapter passes untyped items; each is cast to UserApp, so the list must hold
         * only UserApp objects.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object entity) {
            bindViewHolder((UserViewHolder) viewHolder, (UserApp) entity);
        }

        @Override
        public void loadingPageData(final int pageNumber, final int pageSize) {
            getExecutor().execute(getActivity(), new HttpAsyncExecutor.RequestTask() {
                // Page result for this request only, separate from the activity's users list;
                // doInBackground fills it and onPostExecute reads it.
                List<UserApp> users;

                protected HttpResult loadUsers(Void... params) {
                    // The logged-in user is read from preferences once, on the first page load,
                    // and reused afterwards.
                    if (currentUser == null) {
                        currentUser = AppPreferences.loginUser.getPreference(getAppPreferences());
                    }
                    try {
                        HttpResult result = userService.getAllUsers(currentUser.getToken(), "每日一句", pageNumber, pageSize);
                        if (result.flag) {
                            // Items are deserialized only on success; on failure users stays null
                            // and is not read.
                            users = result.deSerialize(result.list, UserApp.class);
                        }
                        return result;
                    } catch (Exception ex) {
                        AppLog.logException(ex);
                        return HttpResult.failed(ex.getMessage());
                    }
                }

                protected void onUsersLoaded(HttpResult result) {
                    if (result.flag) {
                        onLoadingSuccess(users);
                    } else {
                        // Failures are wrapped in a RuntimeException carrying result.message.
                        onLoadingFail(new RuntimeException(result.message));
                    }
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    return loadUsers((Void[]) objects);
                }

                @Override
                protected void onPostExecute(Object o) {
                    onUsersLoaded((HttpResult) o);
                }
            }, new Void[0]);
        }

    }

    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Each holder keeps its own formatter.
         */
        UtilDateTime dateFormatter = new UtilDateTime();

        TextView accountView;
        TextView dateView;
        TextView leftView;
        TextView rightView;
        UserApp user;

        public void bind(UserApp user) {
            this.user = user;
            this.accountView.setText(this.user.getAccount());
            // The pattern prints year-month-day hour:minute:second. %1$ picks the first argument
            // and each %< reuses it, so getCreateTime supplies all six fields.
            this.dateView.setText(this.dateFormatter.formatDate("%1$tY-%<tm-%<td %<tH:%<tM:%<tS", this.user.getCreateTime()));
            StringBuffer leftText = new StringBuffer();
            StringBuffer rightText = new StringBuffer();
            // leftView and rightView are set to empty text on every bind, clearing whatever a
            // recycled row showed before.
            leftView.setText(leftText.toString());
            rightView.setText(rightText.toString());
        }

        public UserViewHolder(View itemView) {
            super(itemView);
            // 绑定视图
            accountView = itemView.findViewById(R.id.tv_account);
            dateView = itemView.findViewById(R.id.tv_date);
            leftView = itemView.findViewById(R.id.tv_left);
            rightView = itemView.findViewById(R.id.tv_right);
        }

        @Override
        public void onClick(View view) {

        }

    }

}
