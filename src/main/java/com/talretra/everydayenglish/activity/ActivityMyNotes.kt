/*
 * Shows a searchable, paged list of quotes that QuoteDao.searchNotes returns, and opens a detail
 * screen when a card is tapped. Each edit in the search field posts a delayed handler message, and
 * when it fires the adapter runs a clean reload with the current keyword. QuoteAdapter fetches one
 * page at a time on a background executor and appends it to the shared quotes list; near the end
 * of the list it asks for the next page. When ads are enabled, an empty Quote is inserted into
 * each page as an ad slot. That slot gets its own view type and AdViewHolder.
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

class ActivityMyNotes : BaseActivity(), TextWatcher {

    /**
     * Null until the first edit, so the first load passes a null keyword to searchNotes; the
     * background task reads it each time it runs.
     */
    var keyword: String? = null
        private set

    /**
     * The handler runs on the looper of the thread that builds the activity, so reloads it
     * triggers start on that thread; 0x4409 is simply the debounce message code shared with
     * afterTextChanged and onDestroy.
     */
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            0x4409 -> adapter.loadQuotes(true, false)
        }
        true
    })

    lateinit var utilQuote: QuoteDao
    /**
     * Zero-based page index that loadQuotes changes and the background task reads while fetching.
     */
    var currentPage = 0
    /**
     * The adapter's backing list; only onPostExecute clears or extends it, and it mixes real
     * quotes with empty ad-slot Quotes.
     */
    val quotes= ArrayList<Quote>()
    private lateinit var adapter: QuoteAdapter
    val pageSize = 20

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Each keystroke cancels the pending message and posts a new one, so typing three letters
     * quickly gives one reload 300 ms after the last letter.
     */
    override fun afterTextChanged(s: Editable?) {
        // The keyword is read from the field itself, not from the Editable, and is trimmed, so
        // adding or removing only spaces still restarts the timer but searches the same text.
        keyword = findViewById<EditText>(R.id.et_key).text.toString().trim()
        AppLog.info(keyword)
        handler.removeMessages(0x4409)
        handler.sendEmptyMessageDelayed(0x4409,300)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_notes)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        utilQuote = QuoteDao(activity)

        findViewById<EditText>(R.id.et_key).addTextChangedListener(this)

        adapter = QuoteAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DividerBuilder(this)
                        .setColor(Color.TRANSPARENT)
                        .setSize(DeviceUtils.dpToPx(this,8)).build())
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(SearchBarScrollListener(activity,findViewById(R.id.rl_search),findViewById<EditText>(R.id.et_key)))
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // With neither flag set, page 0 is fetched without clearing, and the empty-state view is
        // updated only for this load.
        adapter.loadQuotes(false,false)

        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            // Taps that DeviceUtils.isRapidClick flags as too quick are ignored, so repeated taps
            // do not queue clean loads.
            if(DeviceUtils.isRapidClick()){
                return@setOnClickListener
            }
            adapter.loadQuotes(true,false)
        }

        if(AdManager.isAdEnabled()){
            // Posting defers the ad request until after onCreate has returned.
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.showDelayedAd(activity, 20, 1, true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending debounce message so that no reload starts after the activity is
        // destroyed.
        handler.removeMessages(0x4409)
    }

    /**
     * Inner so it can reach activity and openActivityWithExtras, and open so AdViewHolder can
     * replace view lookup and binding.
     */
    open inner class QuoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private lateinit var cardView: View
        private lateinit var tvContent: TextView
        private lateinit var tvTranslate: TextView
        private lateinit var tvNote: TextView
        private lateinit var tvAuthor: TextView
        var quote: Quote? = null
            private set

        init {
            // bindViews is open and is called here from the constructor, so a subclass override
            // replaces the lookups below and these lateinit views stay unassigned in that
            // subclass.
            bindViews()
        }
        open fun bindViews(){
            cardView = itemView.findViewById(R.id.card_view)
            tvContent = itemView.findViewById(R.id.tv_name)
            tvTranslate = itemView.findViewById(R.id.tv_name_cn)
            tvNote = itemView.findViewById(R.id.tv_note)
            tvAuthor = itemView.findViewById(R.id.tv_author)

            cardView.setOnClickListener {
                // quote is set only by bindData, so a tap before binding does nothing.
                if(quote==null){
                    return@setOnClickListener
                }

                val bundle = Bundle()
                bundle.putString("quoteId",quote?.quoteId)
                openActivityWithExtras(ActivityQuoteDetail::class.java,bundle)
            }
        }
        open fun bindData(data: Quote){
            quote = data
            tvContent.text = data.contentWrapSpace
            tvTranslate.text = data.contentTranslate
            if(DeviceUtils.isNotEmptyString(data.contentNotes)){
                tvNote.text = data.contentNotes
                tvNote.visibility = View.VISIBLE
            }else{
                tvNote.visibility = View.GONE
            }

            // Builds the byline text, for example author A, translation B and source C give "一 A
            // (B)" then a newline then "来源: C". With only a translation, that translation takes
            // the author's marker.
            val sb = StringBuffer()
            val infoPart = StringBuffer()

            if(DeviceUtils.isNotEmptyString(data.contentAuthor)){
                infoPart.append(DeviceUtils.colorText("一 ", ActivityCompat.getColor(activity,R.color.line_color)))
                infoPart.append(data.contentAuthor)
            }
            if(DeviceUtils.isNotEmptyString(data.contentAuthorTranslate)){
                if(infoPart.isNotEmpty()){
                    infoPart.append(" (")
                    infoPart.append(data.contentAuthorTranslate)
                    infoPart.append(")")
                }else{
                    infoPart.append(DeviceUtils.colorText("一 ", ActivityCompat.getColor(activity,R.color.line_color)))
                    infoPart.append(data.contentAuthorTranslate)
                }
            }
            if(infoPart.isNotEmpty()){
                sb.append(infoPart)
                // infoPart is reused for the source line, so it is emptied after each copy into
                // sb.
                infoPart.setLength(0)
            }

            if(DeviceUtils.isNotEmptyString(data.contentFrom)){
                // The newline is added only when an author line exists, so a source-only byline
                // has no leading blank line.
                if(sb.isNotEmpty()){
                    sb.append("\n")
                }
                infoPart.append(DeviceUtils.colorText("来源: ",ActivityCompat.getColor(activity,R.color.line_color)))
                infoPart.append(data.contentFrom)
            }
            if(infoPart.isNotEmpty()){
                sb.append(infoPart)
                infoPart.setLength(0)
            }
            // With no author, translation or source, the byline view is hidden instead of left
            // blank.
            if(sb.isNotEmpty()){
                tvAuthor.text = sb
                tvAuthor.visibility = View.VISIBLE
            }else{
                tvAuthor.visibility = View.GONE
            }

        }
    }

    /**
     * bindViews runs from the superclass constructor; adController must stay lateinit with no
     * initializer, or that initializer would run afterwards and replace the value assigned there.
     */
    inner class AdViewHolder(itemView: View) : QuoteViewHolder(itemView){
        private lateinit var adController: ActivityViewController

        override fun bindViews() {
            adController = ActivityViewController(activity,itemView)
        }

        fun setPosition(position: Int){
            // Passes the adapter position to the ad controller before bindData shows the ad.
            adController.setCurrentIndex(position)
        }

        override fun bindData(data: Quote) {
            // The Quote is ignored because ad slots are empty placeholders.
            adController.showAd()
        }
    }


    private inner class QuoteAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater: LayoutInflater = LayoutInflater.from(activity)
        /**
         * hasMore is written both here and by the background task; isLoading and reloadPending are
         * changed only on the thread that calls loadQuotes and runs onPostExecute.
         */
        private var hasMore = true
        private var isLoading = false
        private var reloadPending = false

        override fun getItemCount(): Int {
            return quotes.size
        }

        override fun getItemViewType(position: Int): Int {
            val quote = quotes[position]
            // Any Quote with a null quoteId, including the inserted placeholder, gets view type 0
            // and is shown as an ad.
            return if(quote.quoteId==null) 0 else 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as QuoteViewHolder
            // Prefetch: with 20 items, binding positions 11 to 19 asks for the next page. Repeated
            // calls during a fetch are dropped by the isLoading check.
            if(position>itemCount-10){
                loadQuotes(false,true)
            }
            if(viewHolder is AdViewHolder){
                viewHolder.setPosition(position)
            }

            val quote = quotes[position]
            viewHolder.bindData(quote)
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if(viewType==0){
                val view: View = layoutInflater.inflate(R.layout.gdt_express_ad,parent,false)
                return AdViewHolder(view)
            }else {
                // Inflating with a null root drops the item layout's root layout parameters.
                val view: View = inflater.inflate(R.layout.item_quote_mynotes, null)
                return QuoteViewHolder(view)
            }
        }

        /**
         * clean restarts from page 0, nextPage advances one page, and neither reloads the current
         * page without clearing (the initial load). While a load is running, any call returns at
         * once and is dropped, not queued; only a clean load is remembered and run once it ends.
         */
        fun loadQuotes(clean: Boolean, nextPage: Boolean) {
            AppLog.info("clean:"+clean+" nextPage:"+nextPage+" hasMore:"+hasMore+" isLoading:"+isLoading)
            if (isLoading){
                if(clean) reloadPending = true
                return
            }
            if(clean){
                // A clean load resets paging, so a search after the end of results can page again.
                currentPage = 0
                hasMore = true
            }else if(nextPage){
                if (!hasMore) {
                    return
                }
                // The page is advanced before fetching; onPostExecute moves it back if the fetch
                // fails.
                currentPage++
            }

            isLoading = true

            executor.execute(activity,
                    object : HttpAsyncExecutor.RequestTask<String, Void, Boolean>() {
                        // the fetched page; onPostExecute moves it into the list the adapter reads
                        val rows = ArrayList<Quote>()

                        override fun doInBackground(vararg params: String): Boolean? {

                            try {
                                // currentPage and keyword are read when the task runs, not when
                                // loadQuotes was called.
                                val fetched = utilQuote.searchNotes(keyword, currentPage, pageSize)
                                AppLog.info("加载完成...")

                                if(DeviceUtils.isNotEmptyList(fetched)){
                                    hasMore = true
                                    if(AdManager.isAdEnabled()){
                                        // an empty Quote marks an ad slot at a random position
                                        val index = (Math.random()*100.0%fetched.size).toInt()
                                        fetched.add(index,Quote())
                                    }
                                    rows.addAll(fetched)
                                }else{
                                    // An empty page ends paging; a clean load then clears the
                                    // list, so no results remain.
                                    hasMore = false
                                    return true
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // A failed fetch returns false, which keeps the current rows and,
                                // for a next-page load, rolls back the page index.
                                return false
                            }

                            return true
                        }

                        override fun onPostExecute(result: Boolean?) {
                            isLoading = false
                            // The old rows are replaced only once the new page is fetched; a
                            // failed next page is asked for again instead of being skipped.
                            if(result==true){
                                if(clean){
                                    quotes.clear()
                                }
                                quotes.addAll(rows)
                            }else if(nextPage){
                                currentPage--
                            }

                            // The cap counts ad slots too. Once the list holds 10000 entries, a
                            // toast is shown and paging stops until a clean load resets hasMore.
                            if(quotes.size>=10000){
                                showToast("本次已探索10000米 请重新输入关键字")
                                hasMore = false
                            }
                            // After a clean load, the view returns to the top so the new results
                            // start from the first row.
                            if(clean&&itemCount>0){
                                findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
                            }

                            if(!clean&&!nextPage){
                                findViewById<RelativeLayout>(R.id.rl_empty).visibility = if(itemCount>0) View.GONE else View.VISIBLE
                            }
                            notifyDataSetChanged()
                            // A clean reload requested during the fetch runs now, so it uses the
                            // latest keyword.
                            if(reloadPending){
                                reloadPending = false
                                loadQuotes(true,false)
                            }
                        }
                    })
        }
    }
}
