/*
 * Lists authors matching a search box in a paged RecyclerView and returns the tapped one to the
 * caller as an activity result. Typing restarts a 300 ms delay on the handler, after which the
 * adapter reloads from page 0. A translator-change broadcast triggers the same reload.
 * AuthorAdapter runs each query through the executor, fills the shared authors list and page
 * counter, and may insert an ad placeholder row into a fetched page. The toolbar menu opens
 * ActivityTranslatorNew, and onDestroy unregisters the receiver and drops any pending reload
 * message.
 */
package com.talretra.everydayenglish.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.ads.ItemHolderGGAD
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppLog
import com.talretra.everydayenglish.common.SearchBarScrollListener
import com.talretra.everydayenglish.database.Author
import com.talretra.everydayenglish.util.AuthorUtil
import com.talretra.everydayenglish.util.DeviceUtils
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.util.DalvoRoBroadcastManager


class ActivityTranslator : BaseActivity(), TextWatcher, DalvoRoBroadcastManager.Receiver<Any> {
    lateinit var authorUtil: AuthorUtil
    private lateinit var adapter: AuthorAdapter
    var page = 0
    var keyword: String? = null
    var authors = ArrayList<Author>()
    val pageSize = 20
    /**
     * Runs on the main thread. Message 17417 is only sent from afterTextChanged, so each delivery
     * is a debounced clean reload for the current keyword.
     */
    private val handler = Handler(Handler.Callback { message ->
        if (message.what == 17417) {
            adapter.loadAuthors(true, false)
        }
        true
    })

    override fun onReceiveDalvoRoBroadcast(context: Context?, intent: Intent?, o: Any?) {
        handleBroadcast(context, intent, o)
    }

    /**
     * Only the translator-change action is acted on. A null intent or action, or any other action,
     * is ignored.
     */
    fun handleBroadcast(context: Context?, intent: Intent?, objects: Any?) {
        val action = intent?.action
        if (action != null) {
            when (action) {
                "com.talretra.everydayenglish.common.ACTION_TRANSLATOR_CHANGE" -> {
                    adapter.loadAuthors(true, false)
                }
            }
        }
    }

    class AuthorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Reads the field rather than s and stores the trimmed text in keyword, which doInBackground
     * reads at query time. Pending messages are removed first, so keystrokes 100 ms apart produce
     * one reload, 300 ms after the last keystroke.
     */
    override fun afterTextChanged(s: Editable?) {
        val key = findViewById<EditText>(R.id.et_key)
        keyword=key.text.toString().trim()
        AppLog.info(keyword)
        handler.removeMessages(17417)
        handler.sendEmptyMessageDelayed(17417,300)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translator)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        // Must be set before the first loadAuthors call below, because the background task queries
        // through it.
        authorUtil = AuthorUtil(activity)

        val etKey = findViewById<EditText>(R.id.et_key)
        etKey.addTextChangedListener(this)
        adapter = AuthorAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(
            SearchBarScrollListener(
                activity,
                findViewById(R.id.rl_search),
                findViewById(R.id.et_key)
            )
        )

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The first load is neither clean nor a next page, so page stays 0 and hasMore keeps its
        // initial true.
        adapter.loadAuthors(false, false)

        // Registered after the adapter exists, because handleBroadcast calls adapter.loadAuthors.
        broadcastManager.registerReceiver(this, "com.talretra.everydayenglish.common.ACTION_TRANSLATOR_CHANGE")

        if (AdManager.isAdEnabled()) {
            // 在 Toolbar 布局完成后显示广告
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.showDelayedAd(activity, 20, 1, true)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_new, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                // Fast repeated taps are consumed without opening a second screen.
                if (DeviceUtils.isRapidClick()) {
                    return true
                }
                openActivity(ActivityTranslatorNew::class.java)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        broadcastManager.unregisterReceiver(this)
        // Removes a queued debounce message so it cannot reach the adapter after the activity is
        // gone.
        handler.removeMessages(17417)
    }

    /**
     * Reads the activity's authors list and page, so rows change only through loadAuthors and its
     * main-thread callback.
     */
    inner class AuthorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var isLoading = false
        private var hasMore = true
        /**
         * Set when a clean load arrives during a request. onPostExecute then starts one clean
         * load, however many such calls were dropped.
         */
        private var reloadPending = false
        private val inflater = LayoutInflater.from(activity)
        fun setLoading(isLoading: Boolean) {
            this.isLoading = isLoading
        }

        fun loadAuthors(clean: Boolean, loadNextPage: Boolean) {
            AppLog.info("clean:"+clean+" nextPage:"+loadNextPage+" hasMore:"+hasMore+" isLoading:"+isLoading)
            // Any call while a request is in flight is dropped, except a new search: that is
            // remembered and run once the request ends.
            if (isLoading) {
                if (clean) reloadPending = true
                return
            }
            // A clean load resets paging but leaves the current rows on screen until the new page
            // arrives.
            if (clean) {
                page = 0
                hasMore = true
            } else if (loadNextPage) {
                if (!hasMore) {
                    return
                }
                // Example: after pages 0 and 1 have loaded, page becomes 2. If that request fails,
                // onPostExecute steps it back to 1, so the next call asks for 2 again.
                page++
            }
            // Cleared first thing in onPostExecute, which runs for both success and failure.
            isLoading = true
            executor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, Int, Boolean>() {
                // The fetched page; onPostExecute moves it into the list the adapter reads.
                val rows = ArrayList<Author>()

                override fun onPostExecute(result: Boolean?) {
                    setLoading(false)
                    // A clean load replaces the list only once the new page is fetched; a failed
                    // next page is asked for again instead of being skipped.
                    if (result == true) {
                        if (clean) authors.clear()
                        authors.addAll(rows)
                    } else if (loadNextPage) page--
                    AppLog.info("authors:${authors.size}")
                    // A full refresh is used because a clean load replaces every row instead of
                    // only appending.
                    notifyDataSetChanged()

                    // Requests the delayed ad again after every page, successful or not, with the
                    // same arguments as onCreate.
                    if (AdManager.isAdEnabled()) {
                        AdHelper.showDelayedAd(activity, 20, 1, true)
                    }
                    // Runs after isLoading is cleared, so this reload is not dropped, and it uses
                    // the keyword as it is now.
                    if (reloadPending) {
                        reloadPending = false
                        loadAuthors(true, false)
                    }
                }


                // Returns false only when an exception is thrown. True with no rows means the
                // query found nothing more.
                override fun doInBackground(vararg params: String): Boolean {
                    try {
                        // Uses keyword and page as they stand when the task runs on its worker
                        // thread, not when it was queued.
                        val nextPageAuthors = authorUtil.searchAuthors(keyword, page, pageSize)
                        // An empty page ends paging; with clean set the list is left empty.
                        if (!DeviceUtils.isNotEmptyList(nextPageAuthors)) {
                            setHasMore(false)
                            return true
                        } else {
                            setHasMore(true)
                        }
                        // 广告开启时，随机决定是否在本页的随机位置插入一个广告占位条目
                        if (AdManager.isAdEnabled() && Math.random() * 100 % 20 < 10) {
                            // The placeholder is added when random*100 % 20 falls below 10, which
                            // happens for about half of pages. The index lies in 0 until size, so
                            // the ad never follows the last row. For example, 20 rows and a random
                            // value of 0.537 give 53.7 % 20 = 13.7, which is index 13.
                            val insertPosition = (Math.random() * 100 % nextPageAuthors.size).toInt()
                            // getItemViewType gives 0 for any row whose authorId is null, and such
                            // rows are drawn as ads.
                            nextPageAuthors.add(insertPosition, Author())
                        }
                        rows.addAll(nextPageAuthors)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return false
                    }
                    return true
                }
            })
        }

        fun setHasMore(hasMore: Boolean) {
            this.hasMore = hasMore
        }

        /**
         * The count includes ad placeholder rows, so adapter positions equal indexes into authors.
         */
        override fun getItemCount(): Int {
            return authors!!.size
        }

        /**
         * 0 marks an ad row and 1 an author row. onCreateViewHolder and onBindViewHolder both
         * branch on these values.
         */
        override fun getItemViewType(position: Int): Int {
            val obj = authors!![position]
            return if (obj.authorId == null) 0 else 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Ad rows rely on the ItemHolderGGAD that onCreateViewHolder stored as the view's tag,
            // which is told the position before showing.
            if (getItemViewType(position) == 0) {
                // 广告条目：交给广告控制器按当前位置显示
                val controller = holder.itemView.getTag() as ItemHolderGGAD
                controller.setCurrentIndex(position)
                controller.showAd()
                return
            }
            val item = authors!![position]
            val tvName = holder.itemView.findViewById<TextView>(R.id.tv_name)
            val tvProfession = holder.itemView.findViewById<TextView>(R.id.tv_name_cn)
            // Keeps the bound Author on the view so the click listener from onCreateViewHolder can
            // read the row without a position lookup.
            holder.itemView.setTag(R.id.value, item)
            tvName.text = item.name
            // The name and the note share one TextView, with the note in gray parentheses.
            if (DeviceUtils.isNotEmptyString(item.nameNote)) {
                tvName.append(DeviceUtils.buildGrayText(activity, "(" + item.nameNote + ")"))
            }
            // The second line shows the title followed by the description in gray. With no title
            // it shows the description alone, or empty text, so a recycled view keeps no stale
            // value.
            if (DeviceUtils.isNotEmptyString(item.professionalTitle)) {
                tvProfession.text = item.professionalTitle
                if (DeviceUtils.isNotEmptyString(item.description)) {
                    tvProfession.append(DeviceUtils.buildGrayText(activity, " " + item.description))
                }
            } else {
                tvProfession.text = if (DeviceUtils.isNotEmptyString(item.description)) item.description else ""
            }
        }

        /**
         * Ad views get a new ItemHolderGGAD held as their tag, and author views get a click
         * listener instead.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 0) {
                // 创建广告占位 View，来源 gdt_express_ad.xml
                val adView = inflater.inflate(R.layout.gdt_express_ad, parent, false)
                // 创建新的 ItemHolderGGAD 实例
                val controller = ItemHolderGGAD(activity, adView)
                adView.setTag(controller)
                return AdViewHolder(adView)
            }
            // Inflated with a null parent, so layout attributes on the item's root are not applied
            // from the RecyclerView.
            val view = inflater.inflate(R.layout.item_nationality, null)
            view.setOnClickListener { v ->
                val author = v.getTag(R.id.value) as Author
                val intent = Intent()
                // Puts the row's id as an Int under "id" and its authorId under "authorId", then
                // closes this screen. The id must be non-null or this line throws.
                intent.putExtra("id", author.id!!.toInt())
                intent.putExtra("authorId", author.authorId)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            return AuthorViewHolder(view)
        }
    }
}
