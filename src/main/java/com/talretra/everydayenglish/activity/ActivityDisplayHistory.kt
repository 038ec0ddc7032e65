/*
 * Shows a searchable, page-by-page list of quotes from QuoteDao.searchByLastVisit, with ad rows
 * mixed in when ads are enabled. Typing in the search field stores a trimmed keyword and, after a
 * 300 ms pause, asks QuoteAdapter for a clean reload; the search button does the same at once.
 * QuoteAdapter owns the paging state, runs each query through executor and adds the result to the
 * activity's quotes list, which is the only data it reads. Binding a row near the end of the list
 * requests the next page, and a quote with no id is shown by AdViewHolder instead of
 * QuoteViewHolder.
 */
package com.talretra.everydayenglish.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppLog
import com.talretra.everydayenglish.common.SearchBarScrollListener
import com.talretra.everydayenglish.ads.ActivityViewController
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.QuoteDao
import com.talretra.everydayenglish.view.divider.DividerBuilder
import com.talretra.everydayenglish.database.Quote
import com.dalvoro.net.HttpAsyncExecutor

/**
 * Registers itself as the TextWatcher of the search field; only afterTextChanged does any work.
 */
class ActivityDisplayHistory : BaseActivity(), TextWatcher {

    /**
     * Backing list for the adapter. It grows by one page with each successful load and is emptied
     * only when a clean search returns.
     */
    val quotes = ArrayList<Quote>()
    private lateinit var adapter: QuoteAdapter
    lateinit var utilQuote: QuoteDao
    /**
     * Zero-based page index passed to the query. It is incremented before a next-page request,
     * decremented again if that request fails, and reset to 0 by a clean search.
     */
    var page = 0
    val pageSize = 20
    /**
     * Trimmed search text set by afterTextChanged. It stays null until the user types, so the
     * first load queries with null.
     */
    var keyword: String? = null
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks a view up once and caches it by id. A null result is stored, but it is looked up again
     * on the next call because the cache test is for null. The cast to T is unchecked, so the
     * caller's type must match the layout.
     */
    private fun <T : View?> findView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_history)
        setSupportActionBar(findView(R.id.toolbar))
        findView<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        utilQuote = QuoteDao(activity)
        findView<EditText>(R.id.et_key).addTextChangedListener(this)
        adapter = QuoteAdapter()
        findView<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        findView<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        findView<RecyclerView>(R.id.recycler_view).addItemDecoration(
            DividerBuilder(
                this
            )
                .color(Color.TRANSPARENT)
                .size(DeviceUtils.dpToPx(this, 8))
                .build()
        )
        findView<RecyclerView>(R.id.recycler_view).addOnScrollListener(
            SearchBarScrollListener(activity, findView(R.id.rl_search), findView(R.id.et_key))
        )
        findView<RecyclerView>(R.id.recycler_view).adapter = adapter
        findView<View>(R.id.tv_search).setOnClickListener {
            if (DeviceUtils.isRapidClick()) {
                return@setOnClickListener
            }
            adapter.loadQuotes(true, false)
        }
        // Initial load: neither clean nor next page, so page stays 0. This is the only kind of
        // load whose result toggles the empty view.
        adapter.loadQuotes(false, false)
        if (AdManager.isAdEnabled()) {
            // Posting to the toolbar defers the ad call until after the current onCreate pass has
            // finished.
            findView<View>(R.id.toolbar).post { AdHelper.showDelayedAd(activity, 20, 1, true) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending debounced search so it cannot reload after the activity is destroyed.
        handler.removeMessages(0x4409)
    }

    // Debounces the search: a new query is only run once typing has paused
    private val handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                0x4409 -> adapter.loadQuotes(true, false)
            }
            return true
        }
    })

    override fun afterTextChanged(s: Editable?) {
        // Reads the field itself rather than s. Removing the message before sending it restarts
        // the 300 ms window. With keys 100 ms apart, only the last keystroke reaches loadQuotes,
        // 300 ms after typing stops.
        keyword = findView<EditText>(R.id.et_key).text.toString().trim()
        handler.removeMessages(0x4409)
        handler.sendEmptyMessageDelayed(0x4409, 300)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    open inner class QuoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private lateinit var cardView: View
        private lateinit var tvContent: TextView
        private lateinit var tvTranslate: TextView
        private lateinit var tvNote: TextView
        private lateinit var tvAuthor: TextView
        var quote: Quote? = null
            private set

        init {
            initViews()
        }

        open fun initViews() {
            cardView = itemView.findViewById(R.id.card_view)
            tvContent = itemView.findViewById(R.id.tv_name)
            tvTranslate = itemView.findViewById(R.id.tv_name_cn)
            tvNote = itemView.findViewById(R.id.tv_note)
            tvAuthor = itemView.findViewById(R.id.tv_author)
            cardView.setOnClickListener {
                // Rows without an id, such as inserted ad rows, open nothing when tapped.
                if (quote != null && quote?.quoteId != null) {
                    val bundle = Bundle()
                    bundle.putString("quoteId", quote?.quoteId)
                    openActivityWithExtras(ActivityQuoteDetail::class.java, bundle)
                }
            }
        }

        open fun bind(quote: Quote) {
            this.quote = quote
            tvContent.text = quote.contentWrapSpace
            tvTranslate.text = quote.contentTranslate
            // Both branches set visibility because holders are recycled. Without the GONE branch,
            // a previous quote's note would stay visible.
            if (DeviceUtils.isNotEmptyString(quote.contentNotes)) {
                tvNote.text = quote.contentNotes
                tvNote.visibility = View.VISIBLE
            } else {
                tvNote.visibility = View.GONE
            }
            // credits gets at most two lines, an author line and a source line, each starting with
            // a prefix from DeviceUtils.colorText. With author A, translation B and source C, it
            // reads prefix A (B), a newline, then the source prefix and C. With only B, it reads
            // prefix B.
            val credits = StringBuffer()
            val line = StringBuffer()
            if (DeviceUtils.isNotEmptyString(quote.contentAuthor)) {
                line.append(
                    DeviceUtils.colorText(
                        "一 ",
                        ActivityCompat.getColor(activity, R.color.line_color)
                    )
                )
                line.append(quote.contentAuthor)
            }
            if (DeviceUtils.isNotEmptyString(quote.contentAuthorTranslate)) {
                var inParentheses = false
                // If an author is present, the translation goes in parentheses after it. Otherwise
                // the translation stands alone after its own prefix and is appended by the line
                // below.
                if (line.isNotEmpty()) {
                    line.append(" (")
                    line.append(quote.contentAuthorTranslate)
                    inParentheses = true
                } else {
                    line.append(
                        DeviceUtils.colorText(
                            "一 ",
                            ActivityCompat.getColor(activity, R.color.line_color)
                        )
                    )
                }
                line.append(if (inParentheses) ")" else quote.contentAuthorTranslate)
            }
            if (line.isNotEmpty()) {
                credits.append(line)
                // line is reused for the source line, so it is emptied after being copied.
                line.setLength(0)
            }
            if (DeviceUtils.isNotEmptyString(quote.contentFrom)) {
                // The newline is added only when an author line exists, so a source-only credit
                // has no blank first line.
                if (credits.isNotEmpty()) {
                    credits.append("\n")
                }
                line.append(
                    DeviceUtils.colorText(
                        "来源: ",
                        ActivityCompat.getColor(activity, R.color.line_color)
                    )
                )
                line.append(quote.contentFrom)
            }
            if (line.isNotEmpty()) {
                credits.append(line)
                line.setLength(0)
            }
            if (credits.isNotEmpty()) {
                tvAuthor.text = credits
                tvAuthor.visibility = View.VISIBLE
            } else {
                tvAuthor.visibility = View.GONE
            }
        }
    }

    /**
     * Keeps the paging state (loading flag, whether more pages exist, a queued clean reload) and
     * maps each entry of quotes to a row. View type 0 is any quote whose quoteId is null, and
     * AdViewHolder shows it.
     */
    inner class QuoteAdapter : RecyclerView.Adapter<QuoteViewHolder>() {
        private val inflater: LayoutInflater
        private var isLoading = false
        private var hasMore = true
        private var reloadPending = false

        init {
            inflater = LayoutInflater.from(activity)
        }

        fun loadQuotes(isClean: Boolean, nextPage: Boolean) {
            // A request that arrives while another is in flight is dropped, not queued; only a
            // clean search typed during a page load is remembered and run once that load ends.
            AppLog.info("clean:$isClean nextPage:$nextPage hasMore:$hasMore isLoading:$isLoading")
            if (isLoading) {
                if (isClean) reloadPending = true
                return
            }
            // A clean search restarts at page 0 and re-enables paging, even if the previous search
            // reached its end or the 10000-row cap.
            if (isClean) {
                page = 0
                hasMore = true
            } else if (nextPage) {
                // Next-page requests stop once a fetch has come back empty or the cap has been
                // reached.
                if (!hasMore) {
                    return
                }
                page++
            }
            isLoading = true
            executor.execute(
                activity,
                object : HttpAsyncExecutor.RequestTask<String, Void, Boolean>() {
                    // The fetched page; onPostExecute moves it into the list the adapter reads.
                    val rows = ArrayList<Quote>()

                    override fun onPostExecute(result: Boolean?) {
                        isLoading = false
                        // The list is cleared only after the new page arrives, so old rows stay
                        // on screen until the search returns. A failed next page is asked for
                        // again instead of being skipped.
                        if (result == true) {
                            if (isClean) quotes.clear()
                            quotes.addAll(rows)
                        } else if (nextPage) page--
                        if (quotes.size >= 10000) {
                            showToast("本次已探索10000米 请重新输入关键字")
                            hasMore = false
                        }
                        // itemCount is quotes.size, read after the new rows have been added.
                        if (isClean && itemCount > 0) {
                            findView<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
                        }
                        if (!isClean && !nextPage) {
                            findView<RelativeLayout>(R.id.rl_empty).visibility =
                                if (itemCount <= 0) View.VISIBLE else View.GONE
                        }
                        notifyDataSetChanged()
                        // The pending clean reload runs here, after isLoading has been set to
                        // false, so it is not dropped again. It uses whatever keyword is current
                        // at this point.
                        if (reloadPending) {
                            reloadPending = false
                            loadQuotes(true, false)
                        }
                    }

                    override fun doInBackground(vararg params: String): Boolean {
                        return try {
                            val fetched =
                                utilQuote.searchByLastVisit(keyword, page, pageSize)
                            AppLog.info("加载完成...")
                            // An empty page still counts as success. quotes keeps its rows, or
                            // ends up empty after a clean search, and hasMore set to false stops
                            // further paging.
                            if (!DeviceUtils.isNotEmptyList(fetched)) {
                                hasMore = false
                                return true
                            }
                            hasMore = true
                            if (AdManager.isAdEnabled()) {
                                // A quote without id marks the slot of an ad row
                                val index = (Math.random() * 100).toInt() % fetched.size
                                fetched.add(index, Quote())
                            }
                            rows.addAll(fetched)
                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return false
                        }
                    }
                })
        }

        override fun getItemCount(): Int {
            return quotes.size
        }

        override fun getItemViewType(position: Int): Int {
            val item = quotes[position]
            return if (item.quoteId == null) 0 else 1
        }

        /**
         * Type 0 inflates the ad layout with the activity's layoutInflater, using parent for
         * layout params. Quote rows use the adapter's inflater with no parent.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuoteViewHolder {
            return if (viewType == 0) {
                AdViewHolder(layoutInflater.inflate(R.layout.gdt_express_ad, parent, false))
            } else QuoteViewHolder(inflater.inflate(R.layout.item_quote, null))
        }

        override fun onBindViewHolder(holder: QuoteViewHolder, position: Int) {
            // Prefetch check. With 21 rows (20 quotes plus an ad), binding position 12 or later
            // asks for the next page. Repeated calls while a load is running are dropped by
            // isLoading.
            if (position > itemCount - 10) {
                loadQuotes(false, true)
            }
            // bindPosition runs before bind, so the controller gets the row's position before
            // showAd is called.
            if (holder is AdViewHolder) {
                holder.bindPosition(position)
            }
            holder.bind(quotes[position])
        }
    }

    inner class AdViewHolder(itemView: View) : QuoteViewHolder(itemView) {

        private var adController: ActivityViewController? = null

        // The ad layout has none of the quote views, so only the ad controller is set up
        override fun initViews() {
            adController = ActivityViewController(activity, itemView)
        }

        fun bindPosition(position: Int) {
            adController?.setCurrentIndex(position)
        }

        /**
         * The quote argument is ignored; this row shows an ad, not quote content.
         */
        override fun bind(quote: Quote) {
            adController?.showAd()
        }
    }
}
