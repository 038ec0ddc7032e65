/*
 * Shows a paged list of feedback records fetched with the logged-in user's token, with a toolbar
 * filter that narrows the list to one app name. onCreate wires a pull-refresh adapter over the
 * feedbacks list and starts loading. Each page request runs through the activity's executor, calls
 * getFeedbackList with the current filterAppName, and hands the parsed items back to the adapter.
 * The filter menu builds a popup once, with one row per distinct app name among the loaded
 * feedback. Tapping a row sets or clears filterAppName and reloads, so that field is the state the
 * popup and the adapter share.
 */
package com.talretra.everydayenglish.admin;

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
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.BaseActivity;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.Feedback;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.UserApp;
import com.talretra.everydayenglish.util.AppAdminConnector;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.dalvoro.net.HttpAsyncExecutor;
import com.dalvoro.util.UtilDateTime;
import com.dalvoro.util.UtilNotNull;
import com.dalvoro.view.pullrefresh.AbsPullRecycleView;
import com.dalvoro.view.pullrefresh.AbsPullRefreshListView;
import com.dalvoro.view.pullrefresh.PullRefreshAdapterRecycleView;
import com.dalvoro.view.pullrefresh.PullRefreshRecycleView;

import java.util.ArrayList;
import java.util.List;

public class ActivityManagerFeedBack extends BaseActivity {

	/**
	 * Read from preferences in onCreate; its token goes with every page request, so it has to be
	 * set before the adapter loads anything.
	 */
	UserApp user;


	/**
	 * Handed to the adapter as its data list; the filter menu reads it to derive app names, so it
	 * only reflects pages loaded so far.
	 */
	List<Feedback> feedbacks = new ArrayList<>();
	/**
	 * Filled on the first menu selection and not rebuilt once non-empty, so app names that appear
	 * only in later pages get no filter row.
	 */
	List<Feedback> appFeedbacks = new ArrayList<>();

	PullRefreshRecycleView recycleView;
	FeedbackAdapter adapter;
	/**
	 * Created on first use and reused, so its rows are fixed from appFeedbacks at that moment.
	 */
	FeedbackFilterPopup filterPopup;
	/**
	 * App name passed with each page request; null passes no name, and only the popup changes it.
	 */
	String filterAppName;



	AppAdminConnector feedbackApi = new AppAdminConnector();
	UtilDateTime dateFormatter=new UtilDateTime();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_feedback);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
		// Has to happen before initializingData below, because loading reads user's token.
		user = AppPreferences.loginUser.getPreference(getAppPreferences());

		recycleView = findViewById(R.id.list);
		adapter = new FeedbackAdapter(recycleView, feedbacks);
		adapter.autoLoadNextPage=true;
		adapter.setPageSize(20);
		recycleView.setPullAdapter(adapter);
		// 1dp divider in line_color between rows.
		recycleView.setItemDecoration(DeviceUtils.dpToPx(this, 1), ActivityCompat.getColor(this, R.color.line_color));
		// First load runs with filterAppName still null.
		adapter.initializingData();
	}

	private void onNavigationClick(View view) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_manager_feedback, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Runs for any menu item: derives the one-per-app list from whatever feedback has loaded,
		// only while appFeedbacks is still empty.
		if ((UtilNotNull.check(feedbacks)) && (appFeedbacks.isEmpty())) {
			appFeedbacks = distinctByAppName(feedbacks);
		}
		if (item.getItemId() == R.id.action_filter) {
			// With no loaded feedback there are no app names to offer, so a toast replaces the
			// popup.
			if (!UtilNotNull.check(appFeedbacks)) {
				showToast("数据为空");
				return true;
			}

			if (filterPopup == null) {
				filterPopup = new FeedbackFilterPopup(this, appFeedbacks);
			}
			filterPopup.showAsDropDown(findViewById(R.id.action_filter));
		}
		return true;
	}



	// Keeps the first feedback of each app name.
	List<Feedback> distinctByAppName(List<Feedback> feedbacks) {
		// Example: app names A, B, A, C give the first A, then B and C in that order; the later A
		// fails the contains check on appNames and is skipped. A null app name is kept once like
		// any other value.
		List<String> appNames = new ArrayList<>();
		List<Feedback> results = new ArrayList<>();
		if (UtilNotNull.check(feedbacks)) {
			for (Feedback feedback : feedbacks) {
				if (appNames.contains(feedback.getAppName())) {
					continue;
				}
				appNames.add(feedback.getAppName());
				results.add(feedback);
			}
		}
		return results;
	}


	/**
	 * One filter row: 16sp white text, 18dp left and 10dp right padding, and the ic_right drawable
	 * on its right side.
	 */
	TextView createFilterItemView(Context context) {
		TextView view = new TextView(context);
		view.setId(View.generateViewId());
		view.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 10));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setTextColor(ActivityCompat.getColor(context, R.color.color_text_white));
		// View.setForeground exists only from API 23, so older devices get the row without the
		// ripple foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			view.setForeground(context.getDrawable(R.drawable.ripple_foreground));
		}
		view.setPadding(DeviceUtils.dpToPx(context, 18), 0, DeviceUtils.dpToPx(context, 10), 0);
		view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right, 0);
		return view;
	}
	class FeedbackFilterPopup extends PopupWindow implements View.OnClickListener{
		ActivityManagerFeedBack owner;
		public FeedbackFilterPopup(ActivityManagerFeedBack context, List<Feedback> list){
			super(context, null,0, R.style.PopWindow);
			owner=context;
			setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_manager_ad_filter, null, false);
			LinearLayoutCompat layoutList = contentView.findViewById(R.id.layout_filter_list);
			setContentView(contentView);
			// Only the onClick handler below calls dismiss in this code.
			setOutsideTouchable(false);
			setFocusable(true);
			contentView.findViewById(R.id.tv_all).setOnClickListener(this);

			// When the check fails the popup shows just the tv_all entry.
			if (!UtilNotNull.check(list)) {
				return;
			}
			for (Feedback feedback : list) {
				TextView inflateView = createFilterItemView(context);
				// The row carries its Feedback under R.id.value so onClick can read the app name
				// back.
				inflateView.setTag(R.id.value, feedback);
				inflateView.setClickable(true);
				inflateView.setOnClickListener(this);
				inflateView.setText(String.format("只展示 %1$s", feedback.getAppName()));
				// Rows fill the width and are 44dp high.
				layoutList.addView(inflateView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 44)));
			}
		}
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_all) {
				// Next requests then go out without an app name.
				owner.filterAppName = null;
			}
			else {
				Feedback model = (Feedback) v.getTag(R.id.value);
				owner.filterAppName = model.getAppName();
			}
			// Reloads with the new filter before the popup closes.
			owner.adapter.initializingData();
			dismiss();
		}
	}

	class FeedbackAdapter extends PullRefreshAdapterRecycleView{
		public FeedbackAdapter(AbsPullRefreshListView<AbsPullRecycleView> listView, List<Feedback> data){
			super(listView, data);
		}
		@Override
		public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
			return inflateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, Object model) {
			bindItem((FeedbackViewHolder) holder, (Feedback) model);
		}

		public void bindItem(FeedbackViewHolder holder, Feedback model) {
			holder.bind(model);
		}

		public FeedbackViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
			return new FeedbackViewHolder(getLayoutInflater().inflate(R.layout.item_manager_feedback, parent, false));
		}

		@Override
		public void loadingPageData(int pageIndex, int pageSize) {
			// doInBackground forwards to requestPage and onPostExecute passes its HttpResult to
			// handleResult.
			ActivityManagerFeedBack.this.getExecutor().execute(ActivityManagerFeedBack.this.getActivity(), new HttpAsyncExecutor.RequestTask() {
				// Carries the parsed page from requestPage to handleResult; it stays null when the
				// result flag is false, and then handleResult takes the failure branch.
				List<Feedback> loadedItems;

				protected HttpResult requestPage(Void... params) {
					try {
						// filterAppName is read when the request runs, so a popup change applies
						// to the next page fetched.
						HttpResult result = feedbackApi.getFeedbackList(user.getToken(), filterAppName, pageIndex, pageSize);
						if (result.flag) {
							loadedItems = result.deSerialize(result.list, Feedback.class);
						}
						return result;
					}
					catch (Exception ex) {
						// Any exception becomes a failed HttpResult with its message, so the
						// adapter hears of it through onLoadingFail.
						AppLog.logException(ex);
						return HttpResult.failed(ex.getMessage());
					}
				}

				protected void handleResult(HttpResult result) {
					if (result.flag) {
						onLoadingSuccess(loadedItems);
					}
					else {
						// The server's message is wrapped in a RuntimeException for the adapter's
						// error path.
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
	 * Row view for one Feedback; the bound model is kept in feedback.
	 */
	class FeedbackViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener{
		Feedback feedback;

		TextView appNameView;
		TextView channelView;
		TextView packageView;
		TextView dateView;
		TextView suggestView;
		TextView connectionView;
		TextView versionView;
		TextView phoneView;
		public FeedbackViewHolder(View view){
			super(view);
			view.setOnClickListener(this);
			appNameView = view.findViewById(R.id.tv_appName);
			channelView = view.findViewById(R.id.tv_channel);
			dateView = view.findViewById(R.id.tv_date);
			suggestView = view.findViewById(R.id.tv_suggest);
			connectionView = view.findViewById(R.id.tv_connection);
			packageView = view.findViewById(R.id.tv_package);
			versionView = view.findViewById(R.id.tv_versionName);
			phoneView = view.findViewById(R.id.tv_phone_info);
		}
		@Override
		public void onClick(View v){

		}
		public void bind(Feedback model){
			feedback=model;
			appNameView.setText(model.getAppName());
			channelView.setText(model.getAppChannel());
			// Creation time as four-digit year, two-digit month and two-digit day, with no time
			// part.
			dateView.setText(dateFormatter.formatDate("%1$tY-%<tm-%<td", model.getCreateTime()));
			suggestView.setText(model.getSuggest());
			connectionView.setText(model.getConnection());
			packageView.setText(model.getAppPackage());
			// Example: version name 1.2 and code 12 give 1.2 (12), and an IP, when present,
			// follows after a space. Missing parts are skipped, so a row with only a code starts
			// with a space.
			StringBuffer versionBuffer = new StringBuffer();
			if (UtilNotNull.check(model.getAppVersionName())) {
				versionBuffer.append(model.getAppVersionName());
			}
			if (UtilNotNull.check(model.getAppVersionCode())) {
				versionBuffer.append(String.format(" (%1$s)", model.getAppVersionCode()));
			}
			if (UtilNotNull.check(model.getIp())) {
				versionBuffer.append(String.format(" %1$s", model.getIp()));
			}
			versionView.setText(versionBuffer);
			phoneView.setText(model.getPhoneInfo());
		}
	}
}
