/*
 * Shows an admin list of ad configuration records, fetched page by page from AppAdminConnector
 * with the logged-in user's token, and lets the user add, copy, edit, delete and filter them.
 * AdAdapter fills the shared allStatuses list, and AdViewHolder draws each row with a weight and
 * an on/off icon per ad network. The toolbar menu opens MorePopupWindow, which creates records, or
 * FilterPopupWindow, which sets filterAppName. Both are built from one status per app name.
 * AdEditDialog collects the form and calls saveAdStatus or deleteAdStatus. On success these
 * dismiss the dialog held in editDialog and reload the list from the first page, and that reload
 * reads filterAppName.
 */
package com.talretra.everydayenglish.admin;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.BaseActivity;
import com.talretra.everydayenglish.util.AppAdminConnector;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.ADStatus;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.UserApp;
import com.dalvoro.net.HttpAsyncExecutor;
import com.dalvoro.util.UtilDateTime;
import com.dalvoro.util.UtilEditText;
import com.dalvoro.util.UtilNotNull;
import com.dalvoro.view.pullrefresh.AbsPullRecycleView;
import com.dalvoro.view.pullrefresh.AbsPullRefreshListView;
import com.dalvoro.view.pullrefresh.PullRefreshAdapterRecycleView;
import com.dalvoro.view.pullrefresh.PullRefreshRecycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that holds the list state, the popups and the current edit dialog, and runs every network
 * call on the executor from BaseActivity.
 */
public class ActivityManagerAD extends BaseActivity {
    AdAdapter adapter;
    PullRefreshRecycleView recycleView;
    /**
     * Handed to AdAdapter as its data list. It is also the source for the per-app menu entries and
     * for the edit dialog's spinner choices.
     */
    List<ADStatus> allStatuses = new ArrayList<>();
    /**
     * One status per distinct app name, derived from allStatuses. It is filled lazily by
     * onOptionsItemSelected while it is still empty.
     */
    List<ADStatus> filteredStatuses = new ArrayList<>();
    /**
     * Both popups are created on first use and then reused, so their entries reflect
     * filteredStatuses as it was at that moment.
     */
    MorePopupWindow morePopup;
    FilterPopupWindow filterPopup;
    /**
     * The dialog most recently opened. The save and delete callbacks dismiss whatever dialog this
     * field holds when the request completes.
     */
    AdEditDialog editDialog;

    AppAdminConnector api = new AppAdminConnector();
    UserApp user;
    UtilDateTime dateUtil = new UtilDateTime();

    /**
     * App name sent with each page request. Null requests all apps. It is changed only by
     * FilterPopupWindow.
     */
    String filterAppName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_ad);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        // The stored login user is read once. Its token is passed to every list, add, update and
        // delete call.
        this.user = AppPreferences.loginUser.getPreference(getAppPreferences());

        this.recycleView = this.findViewById(R.id.pull_refresh_recycleView);
        this.adapter = new AdAdapter(this.recycleView, this.allStatuses);
        // Pages of 20 records, with the adapter asked to fetch the next page by itself as the list
        // is scrolled.
        this.adapter.autoLoadNextPage = true;
        this.adapter.setPageSize(20);
        this.recycleView.setPullAdapter(this.adapter);
        this.recycleView.setItemDecoration(DeviceUtils.dpToPx(this, 1), ActivityCompat.getColor(this, R.color.line_color));

        // Starts the first load, which the adapter serves through loadingPageData using the
        // current filterAppName.
        adapter.initializingData();
    }

    private void onBackClick(View v) {
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_manager_ad, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The distinct list is computed only while it is empty. Once filled, later reloads of
        // allStatuses do not change it, and the cached popups keep their first entries.
        if (UtilNotNull.check(this.allStatuses) && this.filteredStatuses.isEmpty()) {
            this.filteredStatuses = this.distinctByAppName(this.allStatuses);
        }

        if (item.getItemId() == R.id.action_new) {
            if (this.morePopup == null) {
                // The "new" popup is shown even when there is no data. In that case it offers only
                // its fixed blank-record entry.
                this.morePopup = new MorePopupWindow(this, this.filteredStatuses);
            }
            this.morePopup.showAsDropDown(this.findViewById(R.id.action_new));
        } else if (item.getItemId() == R.id.action_filter) {
            // Filtering with no distinct apps has nothing to offer, so a toast reports that the
            // data is empty and the menu event is still consumed.
            if (!UtilNotNull.check(this.filteredStatuses)) {
                this.showToast("数据为空");
                return true;
            }
            if (this.filterPopup == null) {
                this.filterPopup = new FilterPopupWindow(this, this.filteredStatuses);
            }
            this.filterPopup.showAsDropDown(this.findViewById(R.id.action_filter));
        }
        return true;
    }

    /**
     * All form values arrive as trimmed strings. The enable flags are "1" or "0", and blank
     * weights are already replaced by "0" in the dialog.
     */
    private void saveAdStatus(Integer id, String name, String channel, String version, String packageName, String gdtEnable, String gdtWeight

            , String ttEnable, String ttWeight, String admobEnable, String admobWeight, String recommendApp, String recommendUrl) {
        showLoading();
        this.getExecutor().execute(this, new HttpAsyncExecutor.RequestTask() {
            protected HttpResult request(String... params) {
                // A non-null id means the record already exists and is updated. Otherwise a new
                // record is added. Both API calls take the admob pair before the gdt and tt pairs,
                // unlike this method's parameter order.
                if (UtilNotNull.check(id)) {
                    return api.updateAppInfo(user.getToken(), id, name, packageName, channel, version, admobEnable, admobWeight

                            , gdtEnable, gdtWeight, ttEnable, ttWeight, recommendApp, recommendUrl);
                }

                return api.addAppInfo(user.getToken(), name, packageName, channel, version, admobEnable, admobWeight

                        , gdtEnable, gdtWeight, ttEnable, ttWeight, recommendApp, recommendUrl);
            }

            protected void handleResult(HttpResult result) {
                super.onPostExecute(result);
                hideLoading();
                // On failure only a toast is shown, and the dialog stays open with the user's
                // input intact so it can be retried.
                if (!result.flag) {
                    showToast(result.message);
                    return;
                }

                // On success the open dialog closes and the list reloads from the start, so the
                // saved record appears with server values.
                editDialog.dismiss();
                adapter.initializingData();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return request((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((HttpResult) result);
            }
        }, new String[0]);
    }

    /**
     * Deletes the record with this id through the same executor pattern as saveAdStatus, with the
     * same failure and success handling.
     */
    private void deleteAdStatus(int id) {
        showLoading();
        this.getExecutor().execute(this, new HttpAsyncExecutor.RequestTask() {
            protected HttpResult request(String... params) {
                return api.deleteAppInfo(user.getToken(), id);
            }

            protected void handleResult(HttpResult result) {
                super.onPostExecute(result);
                hideLoading();
                if (!result.flag) {
                    showToast(result.message);
                    return;
                }

                editDialog.dismiss();
                adapter.initializingData();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return request((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((HttpResult) result);
            }
        }, new String[0]);
    }

    /**
     * Row view for one ADStatus. It keeps the bound status so a tap can open that record for
     * editing.
     */
    class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView channelView;
        TextView versionView;
        TextView gdtStatusView;
        TextView ttStatusView;
        TextView admobStatusView;
        TextView appView;
        TextView urlView;
        TextView packageView;
        TextView dateView;
        ADStatus status;

        /**
         * Drawn on the right of each network line, the open icon shows that the network is enabled
         * and the close icon that it is disabled.
         */
        int openIcon = R.drawable.ic_ad_manager_open;
        int closeIcon = R.drawable.ic_ad_manager_close;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.channelView = itemView.findViewById(R.id.tv_channel);
            this.versionView = itemView.findViewById(R.id.tv_version);
            this.gdtStatusView = itemView.findViewById(R.id.tv_status_gdt);
            this.ttStatusView = itemView.findViewById(R.id.tv_status_tt);
            this.admobStatusView = itemView.findViewById(R.id.tv_status_admob);
            this.appView = itemView.findViewById(R.id.tv_app);
            this.urlView = itemView.findViewById(R.id.tv_url);
            this.packageView = itemView.findViewById(R.id.tv_package);
            this.dateView = itemView.findViewById(R.id.tv_date);
        }

        public void bind(ADStatus status) {
            this.status = status;
            this.nameView.setText(status.getAppName());
            this.channelView.setText(status.getAppChannel());
            this.versionView.setText(status.getAppVersionName());
            // Each network line shows its weight string followed by the status label. The icon
            // beside it comes from the matching enable flag.
            this.gdtStatusView.setText(String.format("广点通:%1$s 状态:", status.gdtweight));
            this.gdtStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, status.isGDTEnable() ? openIcon : closeIcon, 0);
            this.ttStatusView.setText(String.format("头条:%1$s 状态:", status.ttWeight));
            this.ttStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, status.isTTEnable() ? openIcon : closeIcon, 0);
            this.admobStatusView.setText(String.format("谷歌:%1$s 状态:", status.admobWeight));
            this.admobStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, status.isAdMobEnable() ? openIcon : closeIcon, 0);

            // The recommend-app line is hidden when the record has no value for it, so rows
            // without it get shorter. The URL line below follows the same rule.
            if (UtilNotNull.check(status.getRecommendApp())) {
                this.appView.setVisibility(View.VISIBLE);
                this.appView.setText(String.format("自动访问APP地址:%1$s", status.getRecommendApp()));
            } else {
                appView.setVisibility(View.GONE);
            }

            if (UtilNotNull.check(status.getRecommendUrl())) {
                this.urlView.setVisibility(View.VISIBLE);
                this.urlView.setText(String.format("自动访问URL地址:%1$s", status.getRecommendUrl()));
            } else {
                urlView.setVisibility(View.GONE);
            }

            this.packageView.setText(status.getAppPackage());
            // The creation time is shown as year-month-day with two-digit month and day, and the
            // field is cleared when there is no time. Clearing matters because holders are reused.
            if (UtilNotNull.check(status.getCreateTime())) {
                this.dateView.setText(dateUtil.formatDate("%1$tY-%<tm-%<td", status.getCreateTime()));
            } else {
                this.dateView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // A tapped row opens in update mode, which shows the delete action and sends the
            // record id on save.
            editDialog = new AdEditDialog(getActivity(), this.status, true);
            editDialog.show();
        }
    }

    /**
     * Bridges the pull-refresh list to ADStatus rows. The generic base callbacks are cast to
     * AdViewHolder and ADStatus here.
     */
    class AdAdapter extends PullRefreshAdapterRecycleView {
        public AdAdapter(AbsPullRefreshListView<AbsPullRecycleView> view, List<ADStatus> data) {
            super(view, data);
        }
        public AdViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AdViewHolder(getLayoutInflater().inflate(R.layout.item_manager_ad, parent, false));
        }
        public void bindViewHolder(AdViewHolder holder, ADStatus item) {
            holder.bind(item);
        }
        @Override
        public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
            this.bindViewHolder((AdViewHolder) holder, (ADStatus) item);
        }
        /**
         * Called by the pull-refresh base with the page to fetch. The outcome is returned to the
         * base through onLoadingSuccess or onLoadingFail.
         */
        @Override
        public void loadingPageData(final int pageIndex, final int pageSize) {
            getExecutor().execute(getActivity(), new HttpAsyncExecutor.RequestTask() {
                // Carries the parsed page from the background step to handleResult. It is set only
                // when the request succeeded.
                List<ADStatus> statuses;
                protected HttpResult requestPage(Void... voids) {
                    try {
                        // filterAppName is read when the request runs, so a filter change followed
                        // by initializingData takes effect on the next load.
                        HttpResult result = api.getAppInfoList(user.getToken(), filterAppName, pageIndex, pageSize);
                        if (result.flag) {
                            this.statuses = result.deSerialize(result.list, ADStatus.class);
                        }
                        return result;
                    } catch (Exception e) {
                        AppLog.logException(e);
                        return HttpResult.failed(e.getMessage());
                    }
                }
                protected void handleResult(HttpResult result) {
                    if (result.flag) {
                        onLoadingSuccess(this.statuses);
                    } else {
                        onLoadingFail(new RuntimeException(result.message));
                    }
                }
                @Override
                protected Object doInBackground(Object[] params) {
                    return requestPage((Void[]) params);
                }
                @Override
                protected void onPostExecute(Object result) {
                    handleResult((HttpResult) result);
                }
            }, new Void[0]);
        }
    }

    /**
     * Keeps the first status seen for each app name and preserves list order. For example, [A
     * channel 1, B, A channel 2] gives [A channel 1, B]. Null or empty data gives an empty list.
     */
    List<ADStatus> distinctByAppName(List<ADStatus> data) {
        List<String> names = new ArrayList<>();
        List<ADStatus> values = new ArrayList<>();

        if (UtilNotNull.check(data)) {
            for (ADStatus status : data) {
                if (names.contains(status.getAppName())) {
                    continue;
                }

                names.add(status.getAppName());
                values.add(status);
            }
        }

        return values;
    }

    /**
     * Builds one row for the popup menus: 16sp white text with a right arrow icon. The id comes
     * from generateViewId so it cannot equal the fixed R.id.tv_new or R.id.tv_all that the click
     * handlers test.
     */
    TextView createMenuItemView(Context context) {
        TextView tv = new TextView(context);
        tv.setId(View.generateViewId());
        tv.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 10));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(ActivityCompat.getColor(context, R.color.color_text_white));
        // View.setForeground exists only from API 23, so older devices get the row without the
        // ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setForeground(context.getDrawable(R.drawable.ripple_foreground));
        }
        tv.setPadding(DeviceUtils.dpToPx(context, 18), 0, DeviceUtils.dpToPx(context, 10), 0);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right, 0);

        return tv;
    }

    /**
     * Menu for creating records. It has a fixed entry for a blank form plus one entry per distinct
     * app that starts the form prefilled from that app's status.
     */
    class MorePopupWindow extends PopupWindow implements View.OnClickListener {
        public MorePopupWindow(ActivityManagerAD activity, List<ADStatus> data) {
            super(activity, null, 0, R.style.PopWindow);
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            View view = LayoutInflater.from(activity).inflate(R.layout.popwindow_manager_ad_more, null, false);
            LinearLayoutCompat menuList = view.findViewById(R.id.ll_container);
            this.setContentView(view);
            // Focusable with outside touches off, so the popup takes key and touch input until an
            // entry dismisses it.
            this.setOutsideTouchable(false);
            this.setFocusable(true);

            view.findViewById(R.id.tv_new).setOnClickListener(this);

            if (!UtilNotNull.check(data)) {
                return;
            }
            for (ADStatus status : data) {
                TextView tv = createMenuItemView(activity);
                // The status is stored in the view's tag so the shared onClick can find which app
                // was chosen.
                tv.setTag(R.id.value, status);
                tv.setClickable(true);
                tv.setOnClickListener(this);
                tv.setText(String.format("新建 %1$s", status.getAppName()));

                // Each entry gets full width and a fixed height of 44dp.
                LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, 44));
                menuList.addView(tv, params);
            }
        }

        @Override
        public void onClick(View v) {
            // The fixed entry opens an empty form. A per-app entry prefills from that status but
            // passes isUpdate false, so saving creates a new record rather than changing the
            // source.
            if (v.getId() == R.id.tv_new) {
                editDialog = new AdEditDialog(getActivity(), null, false);
            } else {
                ADStatus status = (ADStatus) v.getTag(R.id.value);
                editDialog = new AdEditDialog(getActivity(), status, false);
            }
            editDialog.show();

            this.dismiss();
        }
    }

    /**
     * Menu that limits the list to one app name, or restores all apps through its fixed entry.
     */
    class FilterPopupWindow extends PopupWindow implements View.OnClickListener {
        ActivityManagerAD owner;

        public FilterPopupWindow(ActivityManagerAD activity, List<ADStatus> data) {
            super(activity, null, 0, R.style.PopWindow);
            owner = activity;

            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            View view = LayoutInflater.from(activity).inflate(R.layout.popwindow_manager_ad_filter, null, false);
            LinearLayoutCompat menuList = view.findViewById(R.id.ll_container);
            this.setContentView(view);
            this.setOutsideTouchable(false);
            this.setFocusable(true);

            view.findViewById(R.id.tv_all).setOnClickListener(this);

            if (!UtilNotNull.check(data)) {
                return;
            }

            for (ADStatus status : data) {
                TextView tv = createMenuItemView(activity);
                tv.setTag(R.id.value, status);
                tv.setClickable(true);
                tv.setOnClickListener(this);
                tv.setText(String.format("只展示 %1$s", status.getAppName()));

                LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, 44));
                menuList.addView(tv, params);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_all) {
                // Null clears the filter, so the next page requests cover every app.
                owner.filterAppName = null;
            } else {
                ADStatus status = (ADStatus) v.getTag(R.id.value);
                owner.filterAppName = status.getAppName();
            }

            // Reloads from the first page so the list reflects the new filter at once.
            owner.adapter.initializingData();
            this.dismiss();
        }
    }

    /**
     * Full-screen form for one ad configuration. Its spinners offer values already present in
     * allStatuses, and its buttons route to saveAdStatus or deleteAdStatus.
     */
    class AdEditDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {
        EditText nameEdit;
        EditText channelEdit;
        EditText versionEdit;
        EditText packageEdit;
        EditText gdtWeightEdit;
        EditText ttWeightEdit;
        EditText admobWeightEdit;
        EditText recommendAppEdit;
        EditText recommendUrlEdit;

        AppCompatSpinner nameSpinner;
        AppCompatSpinner channelSpinner;
        AppCompatSpinner packageSpinner;
        AppCompatSpinner appSpinner;
        AppCompatSpinner urlSpinner;

        SwitchCompat gdtSwitch;
        SwitchCompat ttSwitch;
        SwitchCompat admobSwitch;

        TextView deleteView;
        TextView titleView;

        ADStatus status;
        boolean isUpdate;
        UtilEditText editUtil = new UtilEditText();

        Context context;

        /**
         * A null status gives a blank new form. A status with isUpdate false is a prefilled copy,
         * and a status with isUpdate true edits that record.
         */
        public AdEditDialog(Context context, ADStatus status, boolean isUpdate) {
            super(context, R.style.dialog);
            this.status = status;
            this.isUpdate = isUpdate;
            this.context = context;

            if (UtilNotNull.check(allStatuses) && filteredStatuses == null) {
                filteredStatuses = distinctByAppName(allStatuses);
            }

            Window window = this.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setDimAmount(0.25f);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            // Neither an outside touch nor the back key closes the dialog. Only the cancel views,
            // or a successful save or delete, dismiss it.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
        }

        private void onCancelBarClick(View v) {
            this.dismiss();
        }

        private void onDeleteClick(View v) {
            // Reachable only in update mode, because only then does fillForm make the delete view
            // visible and a status is present.
            deleteAdStatus(this.status.getId());
        }

        /**
         * Sets the title for the three modes and copies the status fields into the form. A blank
         * form returns early and keeps the layout defaults.
         */
        void fillForm() {
            if (this.status == null) {
                titleView.setText("新增广告配置");
                return;
            }

            if (this.isUpdate) {
                titleView.setText("更新广告配置");
                deleteView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText("新建广告配置");
            }

            nameEdit.setText(this.status.getAppName());
            channelEdit.setText(status.getAppChannel());
            versionEdit.setText(status.getAppVersionName());
            packageEdit.setText(status.getAppPackage());

            // Weights and recommend values are written only when present, so missing ones leave
            // the layout's default text instead of an empty value.
            if (UtilNotNull.check(status.getGdtweight())) {
                gdtWeightEdit.setText(status.getGdtweight());
            }

            if (UtilNotNull.check(status.getTtWeight())) {
                ttWeightEdit.setText(status.getTtWeight());
            }

            if (UtilNotNull.check(status.getAdmobWeight())) {
                admobWeightEdit.setText(status.getAdmobWeight());
            }

            gdtSwitch.setChecked(status.isGDTEnable());
            ttSwitch.setChecked(status.isTTEnable());
            admobSwitch.setChecked(status.isAdMobEnable());

            if (UtilNotNull.check(status.getRecommendApp())) {
                recommendAppEdit.setText(status.getRecommendApp());
            }

            if (UtilNotNull.check(status.getRecommendUrl())) {
                recommendUrlEdit.setText(status.getRecommendUrl());
            }
        }

        /**
         * Each spinner list starts with a placeholder and a clear entry, then adds each distinct
         * non-empty value from allStatuses in list order. For example, channels from records with
         * a, b and a give placeholder, clear, a, b.
         */
        void initSpinners() {
            List<String> names = new ArrayList<>();
            List<String> channels = new ArrayList<>();
            List<String> packages = new ArrayList<>();
            List<String> apps = new ArrayList<>();
            List<String> urls = new ArrayList<>();

            names.add("[选择名称]");
            names.add("清空内容");

            channels.add("[选择渠道]");
            channels.add("清空内容");

            packages.add("[选择包名]");
            packages.add("清空内容");

            apps.add("[选择自动访问APP地址]");
            apps.add("清空内容");

            urls.add("[选择自动访问URL地址]");
            urls.add("清空内容");

            for (ADStatus status : allStatuses) {
                if (UtilNotNull.check(status.getAppName()) && !names.contains(status.getAppName())) {
                    names.add(status.getAppName());
                }

                if (UtilNotNull.check(status.getAppChannel()) && !channels.contains(status.getAppChannel())) {
                    channels.add(status.getAppChannel());
                }

                if (UtilNotNull.check(status.getAppPackage()) && !packages.contains(status.getAppPackage())) {
                    packages.add(status.getAppPackage());
                }

                if (UtilNotNull.check(status.getRecommendApp()) && !apps.contains(status.getRecommendApp())) {
                    apps.add(status.getRecommendApp());
                }

                if (UtilNotNull.check(status.getRecommendUrl()) && !urls.contains(status.getRecommendUrl())) {
                    urls.add(status.getRecommendUrl());
                }
            }

            // Every spinner shares this dialog as its selection listener. onItemSelected tells
            // them apart by identity.
            ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(context, R.layout.item_ad_manager_spinner_empty, names);
            nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            nameSpinner.setAdapter(nameAdapter);
            nameSpinner.setOnItemSelectedListener(this);

            ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(context, R.layout.item_ad_manager_spinner_empty, channels);
            channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            channelSpinner.setAdapter(channelAdapter);
            channelSpinner.setOnItemSelectedListener(this);

            ArrayAdapter<String> packagesAdapter = new ArrayAdapter<String>(context, R.layout.item_ad_manager_spinner_empty, packages);
            packagesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            packageSpinner.setAdapter(packagesAdapter);
            packageSpinner.setOnItemSelectedListener(this);

            ArrayAdapter<String> appAdapter = new ArrayAdapter<String>(context, R.layout.item_ad_manager_spinner_empty, apps);
            appAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            appSpinner.setAdapter(appAdapter);
            appSpinner.setOnItemSelectedListener(this);

            ArrayAdapter<String> urlAdapter = new ArrayAdapter<String>(context, R.layout.item_ad_manager_spinner_empty, urls);
            urlAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            urlSpinner.setAdapter(urlAdapter);
            urlSpinner.setOnItemSelectedListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_cancel) {
                this.dismiss();
            } else if (v.getId() == R.id.tv_positive) {
                String name = this.nameEdit.getText().toString().trim();
                String channel = this.channelEdit.getText().toString().trim();
                String version = this.versionEdit.getText().toString().trim();
                String packageName = this.packageEdit.getText().toString().trim();
                // Switch states are sent as "1" for on and "0" for off.
                String gdtEnable = this.gdtSwitch.isChecked() ? "1" : "0";
                String gdtWeight = this.gdtWeightEdit.getText().toString().trim();
                String ttEnable = this.ttSwitch.isChecked() ? "1" : "0";
                String ttWeight = this.ttWeightEdit.getText().toString().trim();
                String admobEnable = this.admobSwitch.isChecked() ? "1" : "0";
                String admobWeight = this.admobWeightEdit.getText().toString().trim();

                // A blank weight is sent as "0". For example, an empty field becomes "0", while "
                // 30 " is already trimmed to "30".
                gdtWeight = gdtWeight.length() < 1 ? "0" : gdtWeight;
                ttWeight = ttWeight.length() < 1 ? "0" : ttWeight;
                admobWeight = admobWeight.length() < 1 ? "0" : admobWeight;

                String recommendApp = this.recommendAppEdit.getText().toString().trim();
                String recommendUrl = this.recommendUrlEdit.getText().toString().trim();

                // Name, channel and version are required and checked in that order. The first one
                // missing shows a toast and nothing is sent.
                if (!UtilNotNull.check(name)) {
                    showToast("名称不能为空");
                    return;
                }

                if (!UtilNotNull.check(channel)) {
                    showToast("渠道不能为空");
                    return;
                }

                if (!UtilNotNull.check(version)) {
                    showToast("版本不能为空");
                    return;
                }

                // An id is sent only for an update with a status present. Copies and blank forms
                // send null and are added as new records.
                saveAdStatus(isUpdate ? (this.status == null ? null : this.status.id) : null, name, channel, version, packageName

                        , gdtEnable, gdtWeight, ttEnable, ttWeight, admobEnable, admobWeight, recommendApp, recommendUrl);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_manager_ad_new);
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            //设置dialog宽度
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            //设置dialog高度
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

            this.titleView = findViewById(R.id.tv_title);
            this.deleteView = findViewById(R.id.tv_delete);
            this.nameEdit = findViewById(R.id.et_name);
            this.nameSpinner = findViewById(R.id.sp_name);
            this.channelEdit = findViewById(R.id.et_channel);
            this.channelSpinner = findViewById(R.id.sp_channel);
            this.versionEdit = findViewById(R.id.et_version);
            this.packageEdit = findViewById(R.id.et_package);
            this.packageSpinner = findViewById(R.id.sp_package);
            this.gdtWeightEdit = findViewById(R.id.et_gdt);
            this.ttWeightEdit = findViewById(R.id.et_tt);
            this.admobWeightEdit = findViewById(R.id.et_admob);
            this.gdtSwitch = findViewById(R.id.sc_gdt);
            this.ttSwitch = findViewById(R.id.sc_tt);
            this.admobSwitch = findViewById(R.id.sc_admob);
            this.recommendAppEdit = findViewById(R.id.et_app);
            this.appSpinner = findViewById(R.id.sp_app);
            this.recommendUrlEdit = findViewById(R.id.et_url);
            this.urlSpinner = findViewById(R.id.sp_url);

            findViewById(R.id.tv_cancel).setOnClickListener(this);
            findViewById(R.id.tv_positive).setOnClickListener(this);
            // Delete and the top cancel bar use their own handlers. Cancel and confirm go through
            // onClick.
            this.deleteView.setOnClickListener(this::onDeleteClick);
            findViewById(R.id.tv_cancel_bar).setOnClickListener(this::onCancelBarClick);

            // Spinners are set up before the form is filled. Their first automatic selection is
            // the placeholder, which onItemSelected ignores, so the filled text is not
            // overwritten.
            this.initSpinners();
            this.fillForm();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The keyboard is hidden on every selection, including the placeholder, so the
            // dropdown choice is not hidden behind it.
            String value = parent.getItemAtPosition(position).toString();
            editUtil.hideSoftKeyboard(getCurrentFocus());
            // Placeholder entries start with this prefix and leave the field unchanged.
            if (value.startsWith("[选择")) {
                return;
            }

            // The clear entry empties the target field instead of writing its label into it.
            if (value.equals("清空内容")) {
                value = "";
            }

            EditText editTarget;
            // The spinner is matched by reference to choose which text field receives the value.
            // An unknown spinner is ignored.
            if (parent == nameSpinner) {
                editTarget = nameEdit;
            } else if (parent == channelSpinner) {
                editTarget = channelEdit;
            } else if (parent == packageSpinner) {
                editTarget = packageEdit;
            } else if (parent == appSpinner) {
                editTarget = recommendAppEdit;
            } else if (parent == urlSpinner) {
                editTarget = recommendUrlEdit;
            } else {
                return;
            }

            // The chosen value replaces the field's text completely. It does not append to what
            // the user typed.
            editTarget.setText(value);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
