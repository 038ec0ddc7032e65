/*
 * Reports locally added quotes to Bugly once at least ten exist. Each broadcast reads the saved
 * contact name and phone from the default preferences and hands them to a background request task.
 * The task writes the quotes and the lists from each listForUpload call into Bugly's custom log as
 * JSON, then posts a caught exception so those logs are sent with it. Only after that are the
 * three lookup utilities marked uploaded.
 */
package com.talretra.everydayenglish.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.database.Author;
import com.talretra.everydayenglish.database.Category;
import com.talretra.everydayenglish.database.Nationality;
import com.talretra.everydayenglish.database.Quote;
import com.talretra.everydayenglish.util.AuthorUtil;
import com.talretra.everydayenglish.util.CategoryUtil;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.talretra.everydayenglish.util.NationalityUtil;
import com.talretra.everydayenglish.util.QuoteDao;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.dalvoro.net.HttpAsyncExecutor;
import com.dalvoro.serializer.json.JSONSerializer;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 新增名言达到10条时，将相关数据上报到bugly
 */
public final class ReceiverNewQuote extends BroadcastReceiver {

    /**
     * Set on every onReceive and read later by ReportTask on its background thread, so a later
     * broadcast replaces the Context that an earlier task will use.
     */
    private Context context;

    /**
     * 获取Context
     */
    public final Context getContext() {
        return context;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;

        AppLog.info("ReceiverNewQuote 新增名言");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This array becomes the task's params: index 0 holds the contact name and index 1 the
        // contact phone.
        HttpAsyncExecutor.getInstance().execute(context, new ReportTask(), new String[]{
                AppPreferences.commitName.getPreference(preferences), AppPreferences.commitPhone.getPreference(preferences)});
    }

    /** 上报错误 */
    public final class ReportTask extends HttpAsyncExecutor.RequestTask {

        /**
         * Returns null on every path; failures show up only as a printed stack trace.
         */
        protected Void reportNewQuotes(String... params) {
            try {
                QuoteDao quoteDao = new QuoteDao(ReceiverNewQuote.this.getContext());
                // Ten is the threshold. With fewer quotes the task returns before anything is
                // logged or marked.
                long count = quoteDao.countTypeTwo();

                if (count < 10) {
                    return null;
                }

                NationalityUtil nationalityUtil = new NationalityUtil(ReceiverNewQuote.this.getContext());
                CategoryUtil categoryUtil = new CategoryUtil(ReceiverNewQuote.this.getContext());
                AuthorUtil authorUtil = new AuthorUtil(ReceiverNewQuote.this.getContext());
                JSONSerializer jsonSerializer = new JSONSerializer();

                List<Quote> quotes = quoteDao.listTypeTwo();
                List<Nationality> nationalityList = nationalityUtil.listForUpload();
                List<Category> categoryList = categoryUtil.listForUpload();
                List<Author> authorList = authorUtil.listForUpload();

                String userInfo = String.format("联系姓名:%1$s,联系方式:%2$s", params[0], params[1]);

                // 以捕获异常的形式上报，数据写入bugly自定义日志
                String exMessage = String.format(Locale.getDefault(), "提交新增名言:%1$tY.%<tm.%<td %<tH:%<tM:%<tS.%<tL %2$s(详情请查看跟踪日志->自定义日志)", new Date(), userInfo);

                // 30 * 1024 = 30720. This cache size is set before any of the JSON logs is
                // written.
                BuglyLog.setCache(30 * 1024);
                // Empty lists are skipped, so no empty entry is logged under that tag.
                if (DeviceUtils.isNotEmptyList(quotes)) {
                    BuglyLog.v("quotes", jsonSerializer.serialize(quotes));
                }
                if (DeviceUtils.isNotEmptyList(nationalityList)) {
                    BuglyLog.v("nationalitys", jsonSerializer.serialize(nationalityList));
                }
                if (DeviceUtils.isNotEmptyList(categoryList)) {
                    BuglyLog.v("categorys", jsonSerializer.serialize(categoryList));
                }
                if (DeviceUtils.isNotEmptyList(authorList)) {
                    BuglyLog.v("authors", jsonSerializer.serialize(authorList));
                }

                // The exception is only posted, never thrown, and it carries the message along
                // with the cached custom logs. The markUploaded calls below run only if this step
                // and every step above it return normally; any exception jumps to the catch and
                // leaves all three unmarked.
                CrashReport.postCatchedException(new RuntimeException(exMessage));

                // 以上成功后
                nationalityUtil.markUploaded();
                categoryUtil.markUploaded();
                authorUtil.markUploaded();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The cast succeeds only when the runtime array is a String[], as the one built in
            // onReceive is.
            return reportNewQuotes((String[]) params);
        }

    }


}
