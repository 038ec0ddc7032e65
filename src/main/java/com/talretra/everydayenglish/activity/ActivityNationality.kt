/*
 * Shows a searchable, paged list of nationalities and hands back the one the user taps. Typing in
 * the search box stores the trimmed keyword, resets the page and posts a delayed message to the
 * handler. The handler, the change broadcast and onCreate all call adapter.loadData, which runs
 * nationalityUtil.queryNationalities on the executor for the current keyword, page and pageSize.
 * Binding a row near the end of the list asks for the next page. When ads are enabled, each
 * fetched page gets one placeholder Nationality with a null nationalityId, which is shown as an
 * ad. Tapping a real row sets the activity result, finishes and broadcasts the selection.
 */
package com.talretra.everydayenglish.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.ActivityViewController
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppLog
import com.talretra.everydayenglish.database.Nationality
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.NationalityUtil
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.util.DalvoRoBroadcastManager


/**
 * 国家列表页
 */
class ActivityNationality : BaseActivity(),TextWatcher, DalvoRoBroadcastManager.Receiver<Any> {

    /**
     * Trimmed search text read by the background query; it stays null until the first text change,
     * so the first load queries with a null keyword.
     */
    var keyword: String? = null
        private set
    private lateinit var nationalityUtil: NationalityUtil
    /**
     * Zero-based page passed to the query; clean loads and text changes reset it to 0, and a
     * failed next-page fetch rolls its increment back.
     */
    var page: Int = 0
    val pageSize = 20
    private lateinit var adapter: NationalityAdapter
    /**
     * Backing list for the adapter; loadData changes it only in onPostExecute, after a fetch ends.
     */
    val nationalities = ArrayList<Nationality>()
    /**
     * Only HandlerQueryWhat messages trigger a clean reload; every message is reported as handled.
     */
    private val handler = Handler(Handler.Callback { message ->
        if (message.what == HandlerQueryWhat) {
            adapter.loadData(true, false)
        }
        true
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_nationality)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<EditText>(R.id.et_key).addTextChangedListener(this)
        nationalityUtil = NationalityUtil(this)
        adapter = NationalityAdapter()

        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Neither clean nor next page, so page 0 is fetched with the keyword as it stands and
        // appended to the empty list.
        adapter.loadData(false, false)
        this.broadcastManager.registerReceiver(this,"com.talretra.everydayenglish.common.ACTION_NATIONALITY_CHANGE")
        if (AdManager.isAdEnabled()) {
            // Posting to the toolbar defers the ad until the view has been attached and laid out.
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.showDelayedAd(activity, 20, 1, true)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_new, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        broadcastManager.unregisterReceiver(this)
        // Drops any pending search message so the handler cannot start a load after the activity
        // is destroyed.
        handler.removeMessages(HandlerQueryWhat)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_save -> {
                // A rapid second tap is still consumed, so nothing else handles it, but it opens
                // nothing.
                if (DeviceUtils.isRapidClick()) {
                    return true
                }
                openActivity(ActivityNationalityNew::class.java)
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onReceiveDalvoRoBroadcast(context: Context?, intent: Intent?, obj: Any?) {
        onNationalityChanged(context,intent,obj)
    }

    /**
     * 国家变更
     */
    fun onNationalityChanged(context: Context?, intent: Intent?, obj: Any?) {
        //  将搜索框清空，重新生成数据
        findViewById<EditText>(R.id.et_key).setText("")
        page = 0
        // If a load is running, this clean request is only remembered and runs once that load
        // ends.
        adapter.loadData(true,false)
    }

    override fun afterTextChanged(editable: Editable?) {
        // Reads the EditText directly rather than the editable argument; both hold the same text
        // here.
        val key = findViewById<EditText>(R.id.et_key).text.toString()
        this.keyword = key.trim()
        page = 0
        handler.removeMessages(HandlerQueryWhat)
        // Debounce: typing "ch" and then "chi" within 300 ms removes the first message, so only
        // one query, for "chi", runs.
        handler.sendEmptyMessageDelayed(HandlerQueryWhat, 300)
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    /**
     * 查询的适配器
     */
    inner class NationalityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater = LayoutInflater.from(activity)
        var hasMore = true
        var loading = false;
        private var reloadPending = false

        override fun getItemViewType(position: Int): Int {
            val nationality = nationalities[position]
            // nationalityId 为空说明是广告占位
            return when (nationality.nationalityId) {
                // Type 0 is the ad placeholder inserted by doInBackground; onCreateViewHolder
                // builds an ad view for it.
                null -> 0
                else -> 1
            }
        }

        /**
         * 创建一个高亮的字符串
         */
        fun createHighlightedText(text:String,color:Int):CharSequence {
            val str = SpannableString(text)
            val span = ForegroundColorSpan(color)
            str.setSpan(span, 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return str;
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // 加载更多的数据
            if (itemCount - position < 10) {
                loadData(false, true)
            }
            if (getItemViewType(position) == 0) {
                val view = holder.itemView
                // The controller was stored as the tag in onCreateViewHolder; currentIndex points
                // it at this row.
                val controller = view.tag as ActivityViewController
                controller.currentIndex = position
                controller.showAd()
                return
            }
            val nationality = nationalities[position]
            val tvNameEn = holder.itemView.findViewById<TextView>(R.id.tv_name_en)
            val tvNameCn = holder.itemView.findViewById<TextView>(R.id.tv_name_cn)
            // The click listener reads the bound Nationality back from this tag, so it always
            // matches the row's current data.
            holder.itemView.setTag(R.id.value, nationality)
            tvNameEn.text = nationality.name
            if(DeviceUtils.isNotEmptyString(nationality.shortName)){
                tvNameEn.append(createHighlightedText(String.format("(%1\$s)",nationality.shortName),ActivityCompat.getColor(activity, R.color.gray_99)))
            }
            tvNameCn.text = nationality.nameTranslate
            if(DeviceUtils.isNotEmptyString(nationality.shortNameTranslate)){
                tvNameCn.append(createHighlightedText(String.format("(%1\$s)",nationality.shortNameTranslate),ActivityCompat.getColor(activity, R.color.gray_99)))
            }
        }

        override fun getItemCount(): Int {
            return nationalities.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            /**
             * 创建一个视图
             */
            if (viewType == 0) {
                val view = layoutInflater.inflate(R.layout.gdt_express_ad, parent, false)
                view.tag = ActivityViewController(activity, view)
                return AdViewHolder(view)
            }

            val view = inflater.inflate(R.layout.item_nationality, null)
            // Only real rows get this listener; ad views have none.
            view.setOnClickListener { v ->
                val nationality = v.getTag(R.id.value) as Nationality
                val bundle = Bundle()
                bundle.putInt("id", nationality.id)
                bundle.putString("nationalityId", nationality.nationalityId)
                val intent = Intent()
                intent.putExtras(bundle)
                // The result is set before finish so the caller receives it; the broadcast also
                // tells receivers that did not start this screen.
                setResult(Activity.RESULT_OK, intent)
                finish()
                broadcastManager.sendBroadcast("com.talretra.everydayenglish.common.ACTION_SELECTED_NATIONALITY", bundle)
            }
            return NationalityViewHolder(view)
        }

        /**
         * clean restarts from page 0 and replaces the list; nextPage advances page and appends;
         * with both false the current page is fetched and appended without clearing.
         */
        fun loadData(clean: Boolean, nextPage: Boolean) {

            AppLog.info("clean:$clean nextPage:$nextPage hasMore:$hasMore isLoading:$loading")

            // 如果正在加载,返回; a clean load is remembered and run once the running one ends
            if (loading) {
                if (clean) reloadPending = true
                return;
            }

            if (clean) {
                this@ActivityNationality.page = 0
                hasMore = true
            } else if (nextPage) {
                if (!hasMore) {
                    return
                }
                // For example, page 2 becomes 3 here and goes back to 2 in onPostExecute if the
                // fetch fails.
                this@ActivityNationality.page += 1
            }
            loading = true;
            executor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, Void, Boolean>() {
                // The fetched page; onPostExecute moves it into the list the adapter reads.
                val rows = ArrayList<Nationality>()

                override fun onPostExecute(success: Boolean?) {
                    loading = false;
                    // A clean load clears the list only once the new page is fetched. A failed
                    // next page is asked for again instead of being skipped.
                    if (success == true) {
                        if (clean) nationalities.clear()
                        nationalities.addAll(rows)
                    } else if (nextPage) this@ActivityNationality.page -= 1
                    notifyDataSetChanged()
                    if (AdManager.isAdEnabled()) {
                        AdHelper.showDelayedAd(activity, 20, 1, true)
                    }
                    // Runs the clean load requested while this one was busy, so the list ends up
                    // matching the latest keyword.
                    if (reloadPending) {
                        reloadPending = false
                        loadData(true, false)
                    }
                }

                override fun doInBackground(vararg params: String): Boolean {
                    try {
                        // keyword and page are read when the task runs, not when loadData was
                        // called.
                        val list = nationalityUtil.queryNationalities(keyword, page, pageSize)
                        // An empty page ends paging until the next clean load. A clean load then
                        // clears the list, so an empty search shows no rows.
                        if (!DeviceUtils.isNotEmptyList(list)) {
                            hasMore = false;
                            return true
                        }
                        hasMore = true;
                        if (AdManager.isAdEnabled()) {
                            // Math.random() * 100 is below 100; for a page of 20 and a random
                            // value of 0.537, 53.7 % 20 = 13.7, giving index 13. The index is
                            // always below size, so the ad never lands after the last row.
                            val index = (Math.random() * 100 % list.size).toInt()
                            // 插入一个占位符
                            list.add(index, Nationality())
                        }
                        rows.addAll(list)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // On failure no rows are kept, and onPostExecute leaves the list as it
                        // was.
                        return false
                    }
                    return true
                }
            })
        }

        inner class NationalityViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view)
        inner class AdViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view)


    }

    companion object {
         /**
          * Message code used only for the search debounce; it just has to be distinct among this
          * handler's messages.
          */
         private const val HandlerQueryWhat = 0x4409
    }
}
