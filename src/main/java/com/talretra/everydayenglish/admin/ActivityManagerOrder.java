/*
 * Shows a paged list of payment orders fetched with the logged-in user's token, filterable by
 * channel name and paid state. onCreate sets up a pull-refresh adapter over orders and starts
 * loading. Each page request reads channelFilter and payedFilter, calls getOrderList and returns
 * the parsed orders to the adapter. A popup, built once from a fixed list of channel names, writes
 * those two fields. Its row taps and the paid entry reload the list, so the fields are the state
 * shared between popup and adapter.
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
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.PayOrder;
import com.talretra.everydayenglish.entity.UserApp;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.talretra.everydayenglish.util.OrderApi;
import com.talretra.everydayenglish.view.SwitchButton;
import com.dalvoro.net.HttpAsyncExecutor;
import com.dalvoro.util.UtilDateTime;
import com.dalvoro.view.pullrefresh.AbsPullRecycleView;
import com.dalvoro.view.pullrefresh.AbsPullRefreshListView;
import com.dalvoro.view.pullrefresh.PullRefreshAdapterRecycleView;
import com.dalvoro.view.pullrefresh.PullRefreshRecycleView;

import java.util.ArrayList;
import java.util.List;

public class ActivityManagerOrder extends BaseActivity {
	/**
	 * Not set in onCreate; the first page request reads it from preferences.
	 */
	UserApp user;
	List<PayOrder> orders = new ArrayList<>();

	PullRefreshRecycleView recycleView;
	OrderAdapter adapter;
	OrderFilterPopup filterPopup;
	/**
	 * Channel text sent with each request; null at start and again after tv_all.
	 */
	String channelFilter;
	/**
	 * Three states: null sends no paid value, true sends 1, false sends 0; only the popup's switch
	 * sets it.
	 */
	Boolean payedFilter;


	OrderApi orderApi = new OrderApi();
	/**
	 * Channel names offered as popup rows; the chosen row's string is sent as channelFilter
	 * unchanged.
	 */
	List<String> filterOptions = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_ad);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));

		recycleView = findViewById(R.id.list);
		// The layout shows the ad configs' list; this screen shows its own instead.
		recycleView.setVisibility(View.VISIBLE);
		findViewById(R.id.pull_refresh_recycleView).setVisibility(View.GONE);
		adapter = new OrderAdapter(recycleView, orders);
		adapter.autoLoadNextPage = true;
		adapter.setPageSize(20);
		recycleView.setPullAdapter(adapter);
		recycleView.setItemDecoration(DeviceUtils.dpToPx(this, 1), ActivityCompat.getColor(this, R.color.line_color));
		// First load runs with both filters null.
		adapter.initializingData();

		// Filled after loading starts but before any menu tap, and a menu tap is when the popup
		// reads this list.
		filterOptions.add("电子家");
		filterOptions.add("每日一句");
		filterOptions.add("英语故事");
		filterOptions.add("桌面课表");
		filterOptions.add("亲友定位");
	}

	private void onNavigationClick(View view) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses the feedback screen's menu, which supplies the action_filter item handled below.
		getMenuInflater().inflate(R.menu.activity_manager_feedback, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_filter) {
			// Created once and reused, so the switch state and rows persist across openings.
			if (filterPopup == null) {
				filterPopup = new OrderFilterPopup(this, filterOptions);
			}
			filterPopup.showAsDropDown(findViewById(R.id.action_filter));
		}
		return true;
	}

	class OrderAdapter extends PullRefreshAdapterRecycleView{
		public OrderAdapter(AbsPullRefreshListView<AbsPullRecycleView> listView, List<PayOrder> data){
			super(listView, data);
		}
		@Override
		public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
			return inflateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, Object model) {
			bindItem((OrderViewHolder) holder, (PayOrder) model);
		}

		public void bindItem(OrderViewHolder holder, PayOrder model) {
			holder.bind(model);
		}

		public OrderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
			return new OrderViewHolder(getLayoutInflater().inflate(R.layout.item_manager_order, parent, false));
		}

		@Override
		public void loadingPageData(int pageIndex, int pageSize) {
			ActivityManagerOrder.this.getExecutor().execute(ActivityManagerOrder.this.getActivity(), new HttpAsyncExecutor.RequestTask() {
				List<PayOrder> loadedOrders;

				protected HttpResult requestPage(Void... params) {
					// Read on the first request only; later requests reuse the field.
					if (user==null) {
						user = AppPreferences.loginUser.getPreference(getAppPreferences());
					}
					try {
						// Example: payedFilter true gives 1, false gives 0, and null passes null.
						Integer payedNumeric = payedFilter==null ? null : (payedFilter ? 1 : 0);
						HttpResult result = orderApi.getOrderList(user.getToken(), channelFilter, pageIndex, pageSize, payedNumeric);
						if (result.flag) {
							// loadedOrders stays null when flag is false; handleResult then takes
							// the failure branch and never reads it.
							loadedOrders = result.deSerialize(result.list, PayOrder.class);
						}
						return result;
					}
					catch (Exception ex) {
						// Exceptions become a failed HttpResult carrying the exception's message.
						AppLog.logException(ex);
						return HttpResult.failed(ex.getMessage());
					}
				}

				protected void handleResult(HttpResult result) {
					if (result.flag) {
						onLoadingSuccess(loadedOrders);
					}
					else {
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

	class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		PayOrder order;
		UtilDateTime dateFormatter=new UtilDateTime();

		TextView appNameView;
		TextView subjectView;
		TextView dateView;
		TextView typeView;
		TextView phoneView;
		TextView payInfoView;
		TextView driverView;


		public OrderViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			appNameView = view.findViewById(R.id.tv_appName);
			subjectView = view.findViewById(R.id.tv_subject);
			dateView = view.findViewById(R.id.tv_date);
			typeView = view.findViewById(R.id.tv_type);
			phoneView = view.findViewById(R.id.tv_phone_info);
			payInfoView = view.findViewById(R.id.tv_order);
			driverView = view.findViewById(R.id.tv_driver);
		}

		@Override
		public void onClick(View v) {

		}

		public void bind(PayOrder model){
			order=model;
			appNameView.setText(model.getAppName());
			// Status name follows the app name in 【】 brackets: app X with status S shows X【S】.
			appNameView.append(String.format("【%1$s】", model.getStatusName()));
			subjectView.setText(String.format("商品:　%1$s", model.getSubject()));
			// Full timestamp: year-month-day, then 24-hour hours, minutes and seconds.
			dateView.setText(dateFormatter.formatDate("%1$tY-%<tm-%<td %<tH:%<tM:%<tS", model.getCreateTime()));
			typeView.setText(model.getTypeName());
			// Type name, then the order id and the amount in one bracketed label.
			typeView.append(String.format("　订单号:%1$s【金额: %2$s元】", model.getOrderId(), model.getAmount()));
			// %1$s prints a null driver info as the text null rather than leaving the field empty.
			driverView.setText(String.format("%1$s", model.getDriverInfo()));
			phoneView.setText(model.getPhoneInfo());
			payInfoView.setText(model.getPayInfo());
		}
	}

	class OrderFilterPopup extends PopupWindow implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
		ActivityManagerOrder owner;
		/**
		 * Its state feeds payedFilter.
		 */
		SwitchButton payedSwitch;

		public OrderFilterPopup(ActivityManagerOrder context, List<String> options){
			super(context, null,0, R.style.PopWindow);
			owner=context;
			setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_manager_oder_filter, null, false);
			LinearLayoutCompat layoutList = contentView.findViewById(R.id.layout_filter_list);
			setContentView(contentView);
			setOutsideTouchable(false);
			setFocusable(true);

			contentView.findViewById(R.id.tv_all).setOnClickListener(this);
			// tv_payed applies the current switch state without touching the channel; see onClick.
			contentView.findViewById(R.id.tv_payed).setOnClickListener(this);
			payedSwitch = contentView.findViewById(R.id.sw_payed);
			// The listener only records the state; the list reloads when a row or tv_payed is
			// tapped.
			payedSwitch.setOnCheckedChangeListener(this);

			for (String option : options) {
				TextView inflateView = createFilterItemView(context);
				// Each row keeps its channel name under R.id.value for onClick.
				inflateView.setTag(R.id.value, option);
				inflateView.setClickable(true);
				inflateView.setOnClickListener(this);
				inflateView.setText(String.format("只展示 %1$s", option));
				layoutList.addView(inflateView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 44)));
			}
		}
		@Override
		public void onCheckedChanged(SwitchButton button, boolean checked) {
			// After the first toggle payedFilter is true or false; nothing in this screen sets it
			// back to null.
			owner.payedFilter=checked;
		}
		@Override
		public void onClick(View v) {
			// tv_all clears the channel and tv_payed keeps it; any other row takes its channel
			// from its R.id.value tag. Loading then restarts and the popup closes.
			if (v.getId() == R.id.tv_all) {
				owner.channelFilter = null;
			}
			else if (v.getId() != R.id.tv_payed) {
				owner.channelFilter=(String) v.getTag(R.id.value);
			}
			owner.adapter.initializingData();
			dismiss();
		}
		/**
		 * Same styling as the feedback screen's filter rows: 16sp white text, 18dp left and 10dp
		 * right padding, ic_right on the right side.
		 */
		TextView createFilterItemView(Context context) {
			TextView view = new TextView(context);
			view.setId(View.generateViewId());
			view.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 10));
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			view.setTextColor(ActivityCompat.getColor(context, R.color.color_text_white));
			// setForeground needs API 23, so the ripple is skipped below it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				view.setForeground(context.getDrawable(R.drawable.ripple_foreground));
			}
			view.setPadding(DeviceUtils.dpToPx(context, 18), 0, DeviceUtils.dpToPx(context, 10), 0);
			view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right, 0);
			return view;
		}
	}
}
