/*
 * Shows the user's favorite quotes in a searchable, paged list with occasional ad rows. Each
 * keystroke in the search box is debounced through a Handler, which then asks QuoteAdapter for a
 * clean reload, and scrolling near the end asks it for the next page. QuoteAdapter keeps the
 * paging state (page, hasMore, isLoading, reloadPending) and runs each query on the executor.
 * queryQuotes does the background side, and onQueryFinished applies the results to the shared
 * quotes list the adapter reads. Rows whose quoteId is null are shown with AdViewHolder and the
 * rest with QuoteViewHolder, which opens the detail screen on click.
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
import android.widget.EditText
import android.widget.RelativeLayout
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
import com.talretra.everydayenglish.common.SearchBarScrollListener
import com.talretra.everydayenglish.database.Quote
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.QuoteDao
import com.talretra.everydayenglish.view.divider.DividerBuilder
import com.dalvoro.net.HttpAsyncExecutor

class ActivityMyFavorite : BaseActivity(), TextWatcher {
    private lateinit var adapter: QuoteAdapter
    lateinit var utilQuote: QuoteDao

    /**
     * Zero-based page index passed to searchFavorites. A next-page load raises it by one, a clean
     * load resets it to 0, and a failed next-page load steps it back.
     */
    var page = 0
    /**
     * Trimmed search text. It stays null until the user first types, so the first load searches
     * with a null keyword.
     */
    var keyword: String? = null
        private set
    /**
     * Backing list for the adapter; only onQueryFinished changes it, on the main thread.
     */
    val quotes = ArrayList<Quote>()
    val pageSize = 20
    /**
     * Debounce: each edit cancels the pending search message and posts a new one 300 ms out.
     * Typing three letters 100 ms apart therefore runs one clean search 300 ms after the last
     * letter. Returning true marks every message as handled.
     */
    private val handler = Handler(Handler.Callback { msg ->
        if (msg.what == 0x4409) {
            adapter.loadQuotes(true, false)
        }
        true
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_favorite)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        utilQuote = QuoteDao(activity)
        // The activity is its own TextWatcher; only afterTextChanged does any work.
        findViewById<EditText>(R.id.et_key).addTextChangedListener(this)

        adapter = QuoteAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DividerBuilder(this).color(Color.TRANSPARENT).size(DeviceUtils.dpToPx(this, 8)).build())
        // SearchBarScrollListener is given the search bar and its field so the bar can react to
        // list scrolling.
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(SearchBarScrollListener(activity, findViewById(R.id.rl_search), findViewById(R.id.et_key)))
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Initial load, neither clean nor next page; this is the only case where onQueryFinished
        // updates the empty view.
        adapter.loadQuotes(false, false)
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            // Rapid taps are ignored, and an accepted tap runs a clean search at once without
            // waiting for the debounce.
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            adapter.loadQuotes(true, false)
        }
        if (AdManager.isAdEnabled()) {
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.showDelayedAd(activity, 20, 1, true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any debounced search still queued, so it cannot reach the adapter after the
        // activity is destroyed.
        handler.removeMessages(0x4409)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        keyword = findViewById<EditText>(R.id.et_key).text.toString().trim()
        AppLog.info(keyword)
        // Removing the old message first means at most one search message is queued at a time.
        handler.removeMessages(0x4409)
        handler.sendEmptyMessageDelayed(0x4409, 300)
    }

    inner class QuoteAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(activity)
        /**
         * True from the moment a query starts until onQueryFinished runs, so queries never
         * overlap.
         */
        private var isLoading = false
        /**
         * Becomes false once a page comes back empty or the list reaches 10000 items; only a clean
         * load sets it back.
         */
        private var hasMore = true
        /**
         * Set when a clean search arrives during a running query, so the newest keyword is
         * searched once that query ends.
         */
        private var reloadPending = false

        override fun getItemCount() = quotes.size

        override fun getItemViewType(position: Int): Int {
            val quote = quotes[position]
            // Ad placeholders are the rows with no quoteId; they get view type 0 and become
            // AdViewHolder in createHolder.
            if (quote.quoteId == null) {
                return 0
            }
            return 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHolder(holder as QuoteViewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        fun createHolder(parent: ViewGroup, viewType: Int): QuoteViewHolder {
            return when (viewType) {
                0 -> {
                    AdViewHolder(
                            layoutInflater.inflate(R.layout.gdt_express_ad, parent, false))
                }
                else -> {
                    QuoteViewHolder(
                            inflater.inflate(R.layout.item_quote, null))
                }
            }
        }

        fun bindHolder(holder: QuoteViewHolder, position: Int) {
            // Prefetch: binding any of the last nine rows asks for the next page, so with 20 items
            // positions 11 to 19 trigger it. Repeated calls do nothing, because loadQuotes returns
            // early while loading or when hasMore is false.
            if (position > itemCount - 10) {
                loadQuotes(false, true)
            }
            // AdViewHolder learns its position before bind, which for ads shows the ad and ignores
            // the quote.
            if (holder is AdViewHolder) {
                holder.bindPosition(position)
            }
            val quote = quotes[position]
            holder.bind(quote)
        }

        fun loadQuotes(isClean: Boolean, isNextPage: Boolean) {
            AppLog.info("clean:$isClean nextPage:$isNextPage hasMore:$hasMore isLoading:$isLoading")
            // Calls made while a query is running are dropped, not queued; only a clean search
            // during paging is remembered and run once the query finishes.
            if (isLoading) {
                if (isClean) reloadPending = true
                return
            }
            // A clean load restarts at page 0 and re-enables paging. A load that is neither clean
            // nor next page keeps the current page.
            if (isClean) {
                page = 0
                hasMore = true
            } else if (isNextPage) {
                if (!hasMore) {
                    return
                }
                page++
            }
            isLoading = true
            // The task result is true on success or on an empty page, and false only when the
            // query throws. rows is filled on the background side and read in onPostExecute.
            executor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, Void, Boolean>() {
                // The fetched page; onQueryFinished moves it into the list the adapter reads.
                val rows = ArrayList<Quote>()

                override fun doInBackground(vararg params: String): Boolean {
                    return queryQuotes(rows, *params)
                }


                override fun onPostExecute(result: Boolean?) {
                    onQueryFinished(isClean, isNextPage, result, rows)
                }
            })
        }

        private fun queryQuotes(rows: ArrayList<Quote>, vararg params: String): Boolean {
            try {
                // Reads keyword and page when the background work runs, so both have their values
                // from that moment.
                val fetched = utilQuote.searchFavorites(keyword, page, pageSize)
                AppLog.info("加载完成...")
                // An empty or null page ends paging but still counts as success, so a clean search
                // with no hits clears the list.
                if (!DeviceUtils.isNotEmptyList(fetched)) {
                    hasMore = false
                    return true
                }
                hasMore = true
                // Occasionally insert an empty quote as an ad placeholder
                if (AdManager.isAdEnabled()) {
                    // Math.random()*100 lies in [0,100), so its remainder mod 20 lies in [0,20),
                    // and about half of the pages get a placeholder.
                    if (Math.random() * 100 % 20 < 10) {
                        // The index is that random value mod the page size, so with 20 fetched
                        // quotes it lands at 0 to 19, always inside the page.
                        fetched?.add((Math.random() * 100 % fetched.size).toInt(), Quote())
                    }
                }
                rows.addAll(fetched!!)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

            return true
        }

        /**
         * Runs on the main thread after the task. isLoading is cleared first so the pending reload
         * at the end can start a new query.
         */
        private fun onQueryFinished(isClean: Boolean, isNextPage: Boolean, result: Boolean?, rows: List<Quote>) {
            isLoading = false
            // Clearing happens here, after the new page is fetched, so the old results stay on
            // screen while the search runs. A failed next page is asked for again, not skipped.
            if (result == true) {
                if (isClean) quotes.clear()
                quotes.addAll(rows)
            } else if (isNextPage) page--
            if (quotes.size >= 10000) {
                showToast("本次已探索10000米 请重新输入关键字")
                hasMore = false
            }
            // A new search result starts at the top instead of keeping the old scroll offset.
            if (isClean && itemCount > 0) {
                findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
            }
            // Only the initial load toggles the empty view; searches and paging leave it as it
            // was.
            if (!isClean && !isNextPage) {
                findViewById<RelativeLayout>(R.id.rl_empty).visibility = if (itemCount > 0) View.GONE else View.VISIBLE
            }

            notifyDataSetChanged()
            // The reload runs after notifyDataSetChanged, so the list shows this result before the
            // newer search starts.
            if (reloadPending) {
                reloadPending = false
                loadQuotes(true, false)
            }
        }
    }

    /**
     * Binds one favorite to a card. The constructor calls bindViews, and subclasses can replace
     * both bindViews and bind.
     */
    open inner class QuoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit private var tvContent: TextView
        lateinit private var tvTranslate: TextView
        lateinit private var tvNote: TextView
        lateinit private var tvAuthor: TextView
        lateinit private var cardView: View

        var quote: Quote? = null
            private set

        init {
            bindViews()
        }

        open fun bindViews() {
            cardView = itemView.findViewById(R.id.card_view)
            tvContent = itemView.findViewById(R.id.tv_name)
            tvTranslate = itemView.findViewById(R.id.tv_name_cn)
            tvNote = itemView.findViewById(R.id.tv_note)
            tvAuthor = itemView.findViewById(R.id.tv_author)

            // The click reads the holder's current quote, so after rebinding it opens the newly
            // bound quote; before the first bind it does nothing.
            cardView.setOnClickListener(View.OnClickListener {
                if (null == quote) {
                    return@OnClickListener
                }

                val bundle = Bundle()
                bundle.putString("quoteId", quote?.quoteId)
                openActivityWithExtras(ActivityQuoteDetail::class.java, bundle)
            })
        }

        /**
         * Note and credit rows are hidden when they have no text, so a reused holder never shows
         * the previous quote's values.
         */
        open fun bind(data: Quote) {
            quote = data
            tvContent.text = data.contentWrapSpace
            tvTranslate.text = data.contentTranslate
            if (DeviceUtils.isNotEmptyString(data.contentNotes)) {
                tvNote.text = data.contentNotes
                tvNote.visibility = View.VISIBLE
            } else {
                tvNote.visibility = View.GONE
            }

            // credits collects the finished rows, while line builds one row at a time and is
            // emptied after being copied in.
            val credits = StringBuffer()
            val line = StringBuffer()
            // Author row: a colored dash prefix, the author, then the translated author in
            // parentheses. If only the translation exists, it takes the author's place after the
            // prefix. For example, author A with translation B gives the row "dash A (B)".
            if (DeviceUtils.isNotEmptyString(data.contentAuthor)) {
                line.append(DeviceUtils.colorText("一 ", ActivityCompat.getColor(activity, R.color.line_color)))
                line.append(data.contentAuthor)
            }
            if (DeviceUtils.isNotEmptyString(data.contentAuthorTranslate)) {
                if (line.isNotEmpty()) {
                    line.append(" (")
                    line.append(data.contentAuthorTranslate)
                    line.append(")")
                } else {
                    line.append(DeviceUtils.colorText("一 ", ActivityCompat.getColor(activity, R.color.line_color)))
                    line.append(data.contentAuthorTranslate)
                }
            }
            if (line.isNotEmpty()) {
                credits.append(line)
                line.setLength(0)
            }

            // The source row goes on a new line below the author row when one exists, with a
            // colored label before the source.
            if (DeviceUtils.isNotEmptyString(data.contentFrom)) {
                if (credits.isNotEmpty()) {
                    credits.append("\n")
                }
                line.append(DeviceUtils.colorText("来源: ", ActivityCompat.getColor(activity, R.color.line_color)))
                line.append(data.contentFrom)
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
     * Holder for ad rows: bindViews is replaced so none of the quote views are looked up, and bind
     * shows the ad instead of quote text.
     */
    inner class AdViewHolder(itemView: View) : QuoteViewHolder(itemView) {
        private var adController: ActivityViewController? = null

        override fun bindViews() {
            // Called from the base class constructor through its init block.
            adController = ActivityViewController(activity, itemView)
        }

        fun bindPosition(pos: Int) {
            adController?.setCurrentIndex(pos)
        }

        override fun bind(data: Quote) {
            adController?.showAd()
        }

    }
}
