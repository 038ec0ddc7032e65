/*
 * Shows a searchable, paged list of quotes where a new keyword restarts from page 0 and scrolling
 * near the end fetches the next page. Typing goes through afterTextChanged, which holds a
 * debounced MSG_SEARCH message in handler, and the handler then calls the adapter's loadQuotes.
 * Each load runs QuoteDao.searchByContent inside an executor task, and the task's onPostExecute
 * merges the rows into the activity's quotes list that the adapter reads. The keyword, page and
 * quotes fields are shared between the activity and the adapter. When ads are enabled, one empty
 * Quote is spliced into each fetched page and rendered by AdViewHolder.
 */
package com.talretra.everydayenglish.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.ActivityViewController
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppLog
import com.talretra.everydayenglish.common.SearchBarScrollListener
import com.talretra.everydayenglish.database.Quote
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.QuoteDao
import com.talretra.everydayenglish.view.divider.DividerBuilder
import com.dalvoro.net.HttpAsyncExecutor
import kotlinx.android.synthetic.main.activity_search_quote.*

class ActivitySearchQuote : BaseActivity(), TextWatcher {

    // Created in onCreate, before any load can run; searchByContent is called from each load's
    // doInBackground.
    lateinit var utilQuote: QuoteDao
    private lateinit var adapter: QuoteAdapter

    // The trimmed text of et_key. doInBackground reads it when the task runs, so a load searches
    // the keyword current at that moment.
    var keyword: String? = null // 关键词
    // Zero-based page index for searchByContent. A clean load resets it to 0, a next-page load
    // raises it before fetching, and a failed next-page load lowers it again.
    var page: Int = 0
    // Holds quotes plus any ad placeholders. Only onPostExecute changes it.
    val quotes: java.util.ArrayList<Quote> = java.util.ArrayList()
    // With at most one ad per page, a load adds up to 21 items.
    val pageSize: Int = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_quote)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        utilQuote = QuoteDao(activity)

        // The activity is its own TextWatcher, and only afterTextChanged does any work.
        et_key.addTextChangedListener(this)

        adapter = QuoteAdapter()
        recycler_view.itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()
        recycler_view.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recycler_view.addItemDecoration(DividerBuilder(this).color(Color.TRANSPARENT).size(DeviceUtils.dpToPx(this, 8)).build())
        recycler_view.addOnScrollListener(SearchBarScrollListener(activity, rl_search, et_key))
        recycler_view.adapter = adapter
        // Neither flag is set and keyword is still null, so the first query is
        // searchByContent(null, 0, 20).
        adapter.loadQuotes(false, false)

        // post defers the focus request until the view's queue runs it, after onCreate returns.
        et_key.post {
            et_key.requestFocus()
        }

        tv_search.setOnClickListener{
            // Taps that isRapidClick reports are ignored.
            if(DeviceUtils.isRapidClick()){
                return@setOnClickListener
            }
            // This is the same fresh search that the debounce starts; during a running load it
            // becomes the pending reload.
            adapter.loadQuotes(true, false)
        }

        if (AdManager.isAdEnabled()) {
            toolbar.post {
                // The same call with the same arguments follows every finished load.
                AdHelper.showDelayedAd(activity, 20, 1, true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a queued debounced search so the handler cannot start a load after the activity is
        // destroyed.
        handler.removeMessages(MSG_SEARCH)
    }

    // Runs on every edit, so the stored keyword always tracks the field.
    override fun afterTextChanged(s: Editable?) {
        keyword = et_key.text.toString().trim()

        // 固定延时300ms再搜索
        handler.removeMessages(MSG_SEARCH)
        // Typing three letters 100 ms apart therefore runs one search, 300 ms after the last
        // letter.
        handler.sendEmptyMessageDelayed(MSG_SEARCH, 300)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    // Reads the activity's quotes list and drives all loading; the loading and hasMore flags gate
    // overlapping and exhausted loads.
    inner class QuoteAdapter : RecyclerView.Adapter<QuoteViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(activity)
        /**
         * True from the start of a load until its onPostExecute.
         */
        private var loading = false
        /**
         * False after an empty page or once the list reaches 10000 items; only a clean load sets
         * it back.
         */
        private var hasMore = true
        private var reloadPending = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuoteViewHolder {
            // A null quoteId in getItemViewType yields type 0, which gets the ad layout.
            return when (viewType) {
                0 -> AdViewHolder(layoutInflater.inflate(R.layout.gdt_express_ad, parent, false))
                else -> QuoteViewHolder(inflater.inflate(R.layout.item_quote, null))
            }
        }

        override fun onBindViewHolder(holder: QuoteViewHolder, position: Int) {
            // With 40 items, binding position 31 or later asks for the next page; loading and
            // hasMore keep this from fetching repeatedly.
            if (position > itemCount - 10) { // 滑倒底部前十个 开始执行加载下一页
                loadQuotes(false, true)
            }

            // Ad holders get their position before bindQuote, which for them only shows the ad.
            if(holder is AdViewHolder){
                holder.bindPosition(position)
            }

            // For an ad row obj is the empty placeholder, which AdViewHolder.bindQuote ignores.
            val obj = quotes[position]
            holder.bindQuote(obj)
        }

        override fun getItemViewType(position: Int): Int {
            val obj = quotes[position]
                // A null quoteId marks an ad row (type 0); every other row is a quote (type 1).
                return if (obj.quoteId == null) {
                0
            } else {
                1
            }
        }

        override fun getItemCount(): Int {
            return quotes.size
        }

        /**
         * @param clean 是否从第一页重新开始加载
         * @param nextPage 是否启用下一页 case true下一页 case false当前页
         */
        fun loadQuotes(clean: Boolean, nextPage: Boolean) {
            AppLog.info("clean:$clean nextPage:$nextPage hasMore:$hasMore isLoading:$loading")

            // While a load runs, every call returns at once; a fresh search from typing or the
            // search button is remembered and run once the load ends.
            if (loading) {
                if (clean) reloadPending = true
                return
            }

            // When neither flag is set, page stays as it is and the results are appended without
            // clearing.
            if (clean) {
                page = 0
                hasMore = true
            } else if (nextPage) {
                // After an empty page no further page is fetched. page is raised before the fetch,
                // so a successful call after page 1 fetches page 2.
                if (!hasMore) return
                page++
            }

            // Set before the task starts, so binds during the fetch cannot start a second load.
            loading = true

            executor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, Void, Boolean>() {
                // The fetched page; onPostExecute moves it into the list the adapter reads.
                val rows = ArrayList<Quote>()

                override fun doInBackground(vararg params: String): Boolean {
                    try {
                        val tmpList = utilQuote.searchByContent(keyword, page, pageSize)

                        AppLog.info("加载完成...")

                        // A null or empty result means the end of the results. hasMore is written
                        // here and read by later loadQuotes calls.
                        if (!DeviceUtils.isNotEmptyList(tmpList)) {
                            hasMore = false
                        } else { // 加载成功
                            hasMore = true

                            if(AdManager.isAdEnabled()) {
                                // 随机插件一条广告
                                val index = (Math.random() * 100).rem(tmpList.size).toInt()
                                val ad = Quote()
                                tmpList.add(index, ad)
                            }

                            // Collected in rows instead of quotes, so nothing the adapter reads
                            // changes during the fetch.
                            rows.addAll(tmpList)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // On any exception the task reports failure, and onPostExecute leaves
                        // quotes untouched.
                        return false
                    }

                    return true
                }

                override fun onPostExecute(result: Boolean?) {
                    // Reset first, so the pending reload below can actually start.
                    loading = false
                    // The old list is cleared only after the new page is fetched, so a failed
                    // fetch leaves it in place. A failed next page is asked for again, not skipped.
                    if (result == true) {
                        if (clean) quotes.clear()
                        quotes.addAll(rows)
                    } else if (nextPage) page--

                    if (quotes.size >= 10000) { // 达到10000米
                        showToast("本次已探索10000米 请重新输入关键字")
                        hasMore = false
                    }

                    if (clean) { // 搜新
                        // itemCount is already the updated size here.
                        if (itemCount > 0) { // 重新搜索刷新
                            recycler_view.scrollToPosition(0) // 搜索新的关键词滚动到顶部
                        }
                    }
                    // Refreshes the whole list, because a clean load replaces every row and a page
                    // load appends a varying count that includes the ad.
                    notifyDataSetChanged()

                    if(AdManager.isAdEnabled()) {
                        AdHelper.showDelayedAd(activity, 20, 1, true)
                    }
                    // Runs the search that arrived while this load was busy. It must follow the
                    // loading reset above, or loadQuotes would only queue it again.
                    if (reloadPending) {
                        reloadPending = false
                        loadQuotes(true, false)
                    }
                }
            })
        }

    }

    // Open so AdViewHolder can replace both view setup and binding.
    open inner class QuoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var cardView: View
        private lateinit var tvContent: TextView
        private lateinit var tvTranslate: TextView
        private lateinit var tvNote: TextView
        private lateinit var tvAuthor: TextView
        /**
         * The last bound quote. The click listener reads it, so a recycled holder opens the quote
         * it currently shows.
         */
        var quote: Quote? = null

        init {
            bindViews()
        }

        /**
         * 初始化视图
         */
        open fun bindViews() {
            cardView = itemView.findViewById(R.id.card_view)
            tvContent = itemView.findViewById(R.id.tv_name)
            tvTranslate = itemView.findViewById(R.id.tv_name_cn)
            tvNote = itemView.findViewById(R.id.tv_note)
            tvAuthor = itemView.findViewById(R.id.tv_author)


            // Clicks on rows without a quoteId do nothing; otherwise the id is passed to
            // ActivityQuoteDetail under the key "quoteId".
            cardView.setOnClickListener {
                 quote?.quoteId?.let {
                    val bundle = Bundle()
                    bundle.putString("quoteId", quote?.quoteId)
                    openActivityWithExtras(ActivityQuoteDetail::class.java, bundle)
                }
            }
        }

        /**
         * 初始化数据
         */
        open fun bindQuote(obj: Quote) {
            this.quote = obj
            tvContent.text = obj.contentWrapSpace
            tvTranslate.text = obj.contentTranslate

            if (DeviceUtils.isNotEmptyString(obj.contentNotes)) {
                tvNote.text = obj.contentNotes
                tvNote.visibility = View.VISIBLE
            } else {
                tvNote.visibility = View.GONE
            }

            // authorBuffer collects the final text, and tempBuffer builds one part at a time:
            // first the author line, then the source line.
            val authorBuffer = StringBuffer()
            val tempBuffer = StringBuffer()

            // The author line is a coloured mark followed by the author. A translated name goes in
            // parentheses after it, or directly after the mark when there is no author.
            if (DeviceUtils.isNotEmptyString(obj.contentAuthor)) {
                tempBuffer.append(DeviceUtils.colorText("一 ", ActivityCompat.getColor(activity, R.color.line_color)))
                tempBuffer.append(obj.contentAuthor)
            }

            if (DeviceUtils.isNotEmptyString(obj.contentAuthorTranslate)) {
                if (tempBuffer.isNotEmpty()) {
                    tempBuffer.append(" (").append(obj.contentAuthorTranslate).append(")");
                } else {
                    tempBuffer.append(DeviceUtils.colorText("一 ", ActivityCompat.getColor(activity, R.color.line_color))).append(obj.contentAuthorTranslate);
                }
            }

            if (tempBuffer.isNotEmpty()) {
                authorBuffer.append(tempBuffer)
                tempBuffer.setLength(0)
            }

            // The source goes on a new line only when an author line precedes it.
            if (DeviceUtils.isNotEmptyString(obj.contentFrom)) {
                if (authorBuffer.isNotEmpty()) {
                    authorBuffer.append("\n")
                }
                tempBuffer.append(DeviceUtils.colorText("来源: ", ActivityCompat.getColor(activity, R.color.line_color))).append(obj.contentFrom);
            }

            if (tempBuffer.isNotEmpty()) {
                authorBuffer.append(tempBuffer)
                tempBuffer.setLength(0)
            }


            // 绑定描述(作者 | 来源)
            if (authorBuffer.isNotEmpty()) {
                tvAuthor.text = authorBuffer
                tvAuthor.visibility = View.VISIBLE
            } else {
                tvAuthor.visibility = View.GONE
            }
        }
    }

    // Renders ad placeholder rows through ActivityViewController instead of the quote views.
    inner class AdViewHolder(itemView: View) : QuoteViewHolder(itemView) {
        private var cardHelper: ActivityViewController? = null

        override fun bindViews() {
            cardHelper = ActivityViewController(activity, itemView);
        }

        /**
         * Called from onBindViewHolder before bindQuote.
         */
        fun bindPosition(position: Int) {
            cardHelper?.setCurrentIndex(position)
        }

        override fun bindQuote(obj: Quote) {
            cardHelper?.showAd()
        }
    }

    private companion object {
        /**
         * The what-code of the debounced search message; only the handler below checks it.
         */
        const val MSG_SEARCH = 17417
    }

    // Every message is reported as handled. Only MSG_SEARCH does work, starting a clean search
    // with the latest keyword.
    private val handler = Handler(Handler.Callback {
        when (it.what) {
            MSG_SEARCH -> {
                adapter.loadQuotes(true, false)
            }

        }

        true
    })
}
