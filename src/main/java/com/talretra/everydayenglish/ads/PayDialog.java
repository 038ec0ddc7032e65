/*
 * Dialog that takes a paid order through Alipay: the user picks an option in a spinner, the
 * positive button creates an order on a background task and runs the blocking Alipay payment, and
 * the result is confirmed by polling the order server. The order under confirmation lives in
 * pendingOrder, which the payment task, the handler and the broadcast receiver all read, set or
 * clear. Status checks are triggered by sending MSG_WHAT_CHECK_PAY_STATUS to the handler, and each
 * sender removes that message first so only one check stays queued. Once an order is confirmed
 * paid it is saved and the dialog switches to showing the stored order.
 */
package com.talretra.everydayenglish.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;

import com.alipay.sdk.app.PayTask;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.BaseActivity;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.PayOrder;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.talretra.everydayenglish.util.OrderApi;
import com.dalvoro.net.HttpAsyncExecutor;
import com.dalvoro.util.UtilDateTime;
import com.dalvoro.util.UtilNotNull;
import com.dalvoro.util.UtilTextSpan;
import com.dalvoro.util.DalvoRoBroadcastManager;

import java.util.Map;

public class PayDialog extends Dialog
        implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemSelectedListener, DalvoRoBroadcastManager.Receiver<Object> {

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the dialog, and its messages run there rather than on the executor's worker threads.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_CHECK_PAY_STATUS) {
                // A check queued before the order was cleared finds null here and returns without
                // querying.
                if (pendingOrder == null) {
                    return;
                }
                activity.showLoading();
                executor.execute(activity, new HttpAsyncExecutor.RequestTask<String, String, Boolean>() {

                    // attempts is tested after each query with a post-increment, so the loop
                    // queries 4 times: tests at 0, 1 and 2 pass and the test at 3 ends it, with an
                    // 800 ms pause after every query, including the last.
                    int attempts = 0;

                    @Override
                    protected Boolean doInBackground(String... params) {
                        PayOrder orderVo = null;
                        try {
                            do {
                                HttpResult rs = payService.queryOrder(pendingOrder.getOrderId());
                                if (rs.flag) {
                                    orderVo = rs.deSerialize(rs.data, PayOrder.class);
                                    // Only a deserialized order that reports itself paid ends
                                    // polling early; a failed query or an unpaid order falls
                                    // through to the pause and the next attempt.
                                    if (orderVo != null && orderVo.isPayed()) {
                                        // success
                                        pendingOrder = null;
                                        AdManager.savePayOrder(activity.getAppPreferences(), orderVo);
                                        sendProgressUpdate("");
                                        return true;
                                    }
                                }
                                Thread.sleep(800);
                            } while (attempts++ < 3);
                            if (orderVo == null) {
                                sendProgressUpdate("");
                            } else {
                                if (orderVo.getStatus() != 1) {
                                    sendProgressUpdate("");
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Reached after all attempts without a paid order, or when a query or the
                        // pause throws; onPostExecute then only hides the loading indicator.
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        activity.hideLoading();
                        // The order view replaces the purchase layout only on confirmed payment.
                        if (success) {
                            pendingOrder = null;
                            refreshOrderView();
                        }
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        Toast.makeText(activity, values[0], Toast.LENGTH_SHORT).show();
                    }

                }, new String[0]);
            } else if (msg.what == MSG_WHAT_ADD_LISTENER) {
                // Arrives 3 seconds after payment starts; if payV2 is still running then, a
                // broadcast received meanwhile already sees an order and queues a check.
                if (msg.obj instanceof PayOrder) {
                    pendingOrder = (PayOrder) msg.obj;
                }
            }
        }

    };
    OrderApi payService = new OrderApi();
    BaseActivity activity;
    HttpAsyncExecutor executor = HttpAsyncExecutor.getInstance();
    AppCompatSpinner daySpinner;
    TextView contentText;
    RelativeLayout dayLayout;
    TextView cancelView;
    TextView positiveView;
    /**
     * Spinner position from onItemSelected; getDayTitle and getDayDescription handle 0 and 1 and
     * treat any other value as a third option.
     */
    int selectedIndex = 0;
    /**
     * Order awaiting server confirmation, null when there is none; set after payV2 returns or by
     * the delayed ADD_LISTENER message, and cleared when payment fails or is confirmed.
     */
    PayOrder pendingOrder;
    private static final int MSG_WHAT_CHECK_PAY_STATUS = 0x4409;
    /**
     * Defined as an offset from the check code, so the two what values differ and can be removed
     * independently.
     */
    private static final int MSG_WHAT_ADD_LISTENER = MSG_WHAT_CHECK_PAY_STATUS + 7;
    SharedPreferences preferences;
    DalvoRoBroadcastManager broadcastManager;

    public PayDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        this.broadcastManager = DalvoRoBroadcastManager.getInstance(activity);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(window.getAttributes());
        window.setDimAmount(0.25f);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnDismissListener(this);

        // Registration lasts until onDismiss, which this dialog is its own listener for,
        // unregisters it.
        broadcastManager.registerReceiver(this, "");

    }

    /**
     * Formats subject, amount and formatted deadline into one string, then enlarges the first 6
     * characters, shrinks the run ending 3 characters before amountStartIndex, and enlarges and
     * colors red the range from amountStartIndex to the end of the first occurrence of amount.
     */
    Spannable buildOrderText(PayOrder orderVo) {
        String title = orderVo.getSubject();
        String amount = orderVo.getAmount();
        String replaceText = String.format("", title, amount, String.format("", new UtilDateTime().formatDate("", orderVo.getDeadline())));
        int amountStartIndex = replaceText.indexOf("");
        int amountEndIndex = replaceText.indexOf(amount) + amount.length();
        Spannable result = new SpannableString(replaceText);
        setSpan(result, new RelativeSizeSpan(1.1f), 0, 6);
        // If amountStartIndex - 3 is below 6, setSpan turns this into a zero-length span at 6
        // instead of a reversed range.
        setSpan(result, new RelativeSizeSpan(0.9f), 6, amountStartIndex - 3);
        setSpan(result, new RelativeSizeSpan(1.5f), amountStartIndex, amountEndIndex);
        setSpan(result, new ForegroundColorSpan(ActivityCompat.getColor(getContext(), R.color.color_text_red)), amountStartIndex, amountEndIndex);
        return result;
    }

    /**
     * Enlarges the text up to endIDay, enlarges more and colors red the range from endIDay to the
     * end of the first occurrence of day, and colors red the last 39 characters.
     */
    Spannable buildDayText(String day, String price, String totalPrice) {
        String replaceText = String.format("", price, day, totalPrice);
        int endIDay = replaceText.indexOf("");
        int startTotalPrice = replaceText.indexOf(day);
        int endTotalPrice = startTotalPrice + day.length();
        Spannable result = new SpannableString(replaceText);
        setSpan(result, new RelativeSizeSpan(1.2f), 0, endIDay);
        setSpan(result, new RelativeSizeSpan(1.5f), endIDay, endTotalPrice);
        setSpan(result, new ForegroundColorSpan(ActivityCompat.getColor(getContext(), R.color.color_text_red)), endIDay, endTotalPrice);
        // For text shorter than 39 characters the start is negative; setSpan raises it to 0, so
        // the whole text turns red.
        setSpan(result, new ForegroundColorSpan(ActivityCompat.getColor(getContext(), R.color.color_text_red)), replaceText.length() - 39, replaceText.length());
        return result;
    }

    // The texts are blank in this tree, shorter than the offsets above count on: each span is kept
    // within the text it marks.
    private static void setSpan(Spannable text, Object span, int start, int end) {
        // Clamps start into 0..length and end into start..length; e.g. with length 10, (6, 20)
        // becomes (6, 10), (12, 15) becomes (10, 10) and (-3, 4) becomes (0, 4).
        start = Math.max(0, Math.min(start, text.length()));
        text.setSpan(span, start, Math.max(start, Math.min(end, text.length())), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Reads the stored order from the default preferences, hides the option row and the positive
     * button, and relabels cancel; it writes to views bound in onCreate, so it must run after the
     * dialog is created.
     */
    void refreshOrderView() {
        PayOrder orderVo = AppPreferences.closeADOrder.getPreference(preferences);
        dayLayout.setVisibility(View.GONE);
        contentText.setText(buildOrderText(orderVo));
        cancelView.setText("");
        positiveView.setVisibility(View.GONE);
    }

    /**
     * Read inside the order task, so the spinner position at the moment of the tap decides what is
     * ordered.
     */
    public String getDayTitle() {
        if (selectedIndex == 0) {
            return "";
        } else if (selectedIndex == 1) {
            return "";
        } else {
            return "";
        }
    }

    public String getDayDescription() {
        if (selectedIndex == 0) {
            return "";
        } else if (selectedIndex == 1) {
            return "";
        } else {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            this.dismiss();
        } else if (id == R.id.tv_positive) {
            // Order creation and payV2 run in the executor's background task because payV2 blocks
            // until the Alipay flow returns.
            executor.execute(activity, new HttpAsyncExecutor.RequestTask<String, String, Boolean>() {

                @Override
                protected Boolean doInBackground(final String... params) {
                    HttpResult orderRs = payService.createOrder(activity, getDayTitle(), getDayDescription(), DeviceUtils.getDeviceReport(activity));
                    if (orderRs.flag) {
                        try {
                            PayOrder payOrder = orderRs.deSerialize(orderRs.data, PayOrder.class);
                            if (payOrder == null) {
                                return false;
                            } else {
                                // Clears any earlier order so a leftover check or broadcast does
                                // nothing while the new payment runs.
                                pendingOrder = null;
                                // 支付宝
                                PayTask alipay = new PayTask(activity);
                                // 添加回调，在回调中解析支付结果
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_WHAT_ADD_LISTENER, payOrder), 3000);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(payOrder.getOrderInfo(), true);
                                AppLog.info(result);
                                // A null or empty result map, or a status entry other than the
                                // expected one, counts as not paid: both queued messages are
                                // dropped so no check runs, a toast is shown, and true is returned
                                // so onPostExecute adds no failure toast.
                                if (!UtilNotNull.check(result) || !"".equals(result.get(""))) {
                                    pendingOrder = null;
                                    handler.removeMessages(MSG_WHAT_ADD_LISTENER);
                                    handler.removeMessages(MSG_WHAT_CHECK_PAY_STATUS);
                                    this.sendProgressUpdate("");
                                    return true;
                                }
                                // Removing both messages cancels the delayed ADD_LISTENER if payV2
                                // returned within 3 seconds and any earlier check, leaving a
                                // single check 500 ms later.
                                pendingOrder = payOrder;
                                handler.removeMessages(MSG_WHAT_ADD_LISTENER);
                                handler.removeMessages(MSG_WHAT_CHECK_PAY_STATUS);
                                handler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_PAY_STATUS, 500);
                            }
                        } catch (Exception e) {
                            // An exception while deserializing or paying reports failure, which
                            // onPostExecute shows as a toast.
                            return false;
                        }
                        return true;
                    }
                    // A server response with flag false also counts as failure.
                    return false;
                }

                protected void onPostExecute(Boolean success) {
                    // Only false, from failed creation or an exception, shows this toast; both the
                    // paid path and the not-paid path return true.
                    if (!success) {
                        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    Toast.makeText(activity, values[0], Toast.LENGTH_SHORT).show();
                }

            }, new String[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_close_ad);
        // Views are bound before the paid check because refreshOrderView writes to them.
        dayLayout = (RelativeLayout) findViewById(R.id.rl_day);
        daySpinner = (AppCompatSpinner) findViewById(R.id.acs_day);
        contentText = (TextView) findViewById(R.id.tv_content);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        positiveView = (TextView) findViewById(R.id.tv_positive);
        daySpinner.setOnItemSelectedListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_positive).setOnClickListener(this);
        // A dialog opened after payment goes straight to the order view; otherwise the positive
        // button gets the Alipay icon span.
        if (AdManager.isPaid()) {
            refreshOrderView();
        } else {
            positiveView.setText(new UtilTextSpan(activity).genImageSpan("", "", R.drawable.ic_alipay));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        broadcastManager.unregisterReceiver(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The content text is rebuilt with one value set for position 0 and another for every
        // other position.
        selectedIndex = position;
        contentText.setText(buildDayText(selectedIndex == 0 ? "" : "",
                "",
                selectedIndex == 0 ? "" : ""));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onReceiveDalvoRoBroadcast(Context context, Intent intent, Object data) {
        // Broadcasts only matter while an order awaits confirmation.
        if (pendingOrder == null) {
            return;
        }
        // Removing before re-sending collapses repeated broadcasts into one check 500 ms after the
        // last one.
        handler.removeMessages(MSG_WHAT_CHECK_PAY_STATUS);
        handler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_PAY_STATUS, 500);
    }
}
