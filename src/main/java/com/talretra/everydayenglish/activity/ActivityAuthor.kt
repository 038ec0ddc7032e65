/*
 * Shows a searchable, page-by-page list of authors and hands the tapped author's id and authorId
 * back to the caller as the activity result. Typing in the search box schedules a delayed clean
 * reload, an author-change broadcast triggers one at once, and binding rows near the end of the
 * list asks for the next page. All loads go through AuthorAdapter.loadAuthors, which uses the
 * shared page, isLoading, hasMore and reloadPending state so that only one request runs at a time.
 * When ads are enabled, each fetched page gets one placeholder row, which the adapter draws as an
 * ad card.
 */
package com.talretra.everydayenglish.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppLog
import com.talretra.everydayenglish.common.SearchBarScrollListener
import com.talretra.everydayenglish.database.Author
import com.talretra.everydayenglish.util.AuthorUtil
import com.talretra.everydayenglish.util.DeviceUtils
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.util.DalvoRoBroadcastManager

class ActivityAuthor : BaseActivity(), TextWatcher, DalvoRoBroadcastManager.Receiver<Any> {
    lateinit var utilAuthor: AuthorUtil
    /**
     * Trimmed text of the search box, set on every edit and read by the background query, so a
     * request uses whatever keyword is current when it runs.
     */
    var keyword: String? = null
        private set
    /**
     * Zero-based page index shared by the adapter: a clean load resets it to 0, a next-page load
     * raises it first, and a failed next page lowers it again.
     */
    var page = 0

    /**
     * Backing list of the adapter, holding real authors and ad placeholders; it is changed only in
     * onPostExecute, on the main thread.
     */
    val authors: ArrayList<Author> = ArrayList()

    private lateinit var adapter: AuthorAdapter
    val pageSize = 20

    fun handleAuthorChange(context: Context?, intent: Intent?, extra: Any?) {
        when (intent?.action) {
            "com.talretra.everydayenglish.common.ACTION_AUTHOR_CHANGE" -> adapter.loadAuthors(true, false)
        }
    }

    // 17417: delayed search after the keyword has changed
    private val handler = Handler { msg ->
        when (msg.what) {
            17417 -> adapter.loadAuthors(true, false)
        }
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_author)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // utilAuthor and adapter must both exist before the first loadAuthors call below, because
        // the request and the broadcast handler use them.
        utilAuthor = AuthorUtil(activity)
        findViewById<EditText>(R.id.et_key).addTextChangedListener(this)
        adapter = AuthorAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(
            SearchBarScrollListener(activity,
                findViewById(R.id.rl_search), findViewById(R.id.et_key)
            )
        )
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.loadAuthors(false, false)
        // A broadcast with this action makes handleAuthorChange reload from page 0.
        broadcastManager.registerReceiver(this, "com.talretra.everydayenglish.common.ACTION_AUTHOR_CHANGE")
        if (AdManager.isAdEnabled()) {
            // Posting to the toolbar runs the ad call from the main queue after onCreate has
            // returned, not during view setup.
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.showDelayedAd(activity, 50, 1, true)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_new, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        broadcastManager.unregisterReceiver(this)
        // Dropping the pending search message keeps a delayed reload from starting after the
        // activity is gone.
        handler.removeMessages(17417)
    }

    override fun afterTextChanged(s: Editable?) {
        keyword = findViewById<EditText>(R.id.et_key).text.toString().trim()
        AppLog.info("$keyword")
        handler.removeMessages(17417)
        handler.sendEmptyMessageDelayed(17417, 300)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                // A second tap that counts as rapid is swallowed, so only one ActivityAuthorNew is
                // opened.
                if (DeviceUtils.isRapidClick()) {
                    return true
                }
                openActivity(ActivityAuthorNew::class.java)
                return true
            }

            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onReceiveDalvoRoBroadcast(context: Context?, intent: Intent?, extra: Any?) {
        handleAuthorChange(context, intent, extra)
    }

    inner class AuthorAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(activity)
        private var isLoading = false
        private var hasMore = true
        /**
         * Set when a clean reload arrives during a request; onPostExecute runs that reload
         * afterwards, so the newest keyword is never lost.
         */
        private var reloadPending = false

        fun loadAuthors(clean: Boolean, loadNextPage: Boolean) {
            AppLog.info("clean:$clean nextPage:$loadNextPage hasMore:$hasMore isLoading:$isLoading")
            // Any call made while a request is pending is ignored, except a clean reload: that is
            // remembered and run once the request has ended.
            if (isLoading) {
                if (clean) reloadPending = true
                return
            }
            // A call with clean and loadNextPage both false, as in onCreate, keeps page and
            // hasMore unchanged and loads the current page.
            if (clean) {
                page = 0
                hasMore = true
            } else if (loadNextPage) {
                if (!hasMore) {
                    return
                }
                page++
            }
            isLoading = true
            executor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, Int, Boolean>() {
                // The fetched page; onPostExecute moves it into the list the adapter reads.
                val rows = ArrayList<Author>()

                override fun doInBackground(vararg params: String): Boolean {
                    try {
                        val fetched = utilAuthor.queryAuthors(keyword, page, pageSize)
                        // A null or empty page ends paging but still counts as success, so a clean
                        // search with no matches clears the list in onPostExecute.
                        if (!DeviceUtils.isNotEmptyList(fetched)) {
                            setHasMore(false)
                            return true
                        }
                        setHasMore(true)
                        
                        // 在随机行插入广告卡片
                        if (AdManager.isAdEnabled()) {
                            // Math.random() * 100 falls in [0, 100), and taking it modulo the page
                            // size gives an index inside the page; for example, 20 rows and a
                            // random value of 0.537 give 53.7 % 20 = 13.7, so the placeholder goes
                            // at index 13.
                            val randomIndex = (Math.random() * 100 % fetched.size).toInt()
                            fetched.add(randomIndex, Author())  // 使用空Author对象作为广告占位
                        }
                        
                        rows.addAll(fetched)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return false
                    }
                    return true
                }

                override fun onPostExecute(result: Boolean) {
                    // Clearing the flag before the reloadPending check below lets that nested
                    // loadAuthors call pass the isLoading guard.
                    setLoading(false)
                    // The old rows are cleared only once the new page has arrived, so the list
                    // keeps its content while the query runs. A failed next page is asked for
                    // again instead of being skipped.
                    if (result) {
                        if (clean) authors.clear()
                        authors.addAll(rows)
                    } else if (loadNextPage) page--
                    if (authors.size >= 10000) {
                        showToast("本次已探索10000米 请重新输入关键字")
                        setHasMore(false)
                    }
                    AppLog.info("authors:" + authors.size)
                    // The list is refreshed even after a failure, and the rows are still the
                    // previous ones in that case.
                    this@AuthorAdapter.notifyDataSetChanged()
                    if (reloadPending) {
                        reloadPending = false
                        loadAuthors(true, false)
                    }
                }
            })
        }

        override fun getItemCount(): Int {
            return authors.size
        }
        
        // 广告占位项返回 0，作者项返回 1
        override fun getItemViewType(position: Int): Int {
            // Any row whose authorId is null, such as the inserted placeholder, is treated as an
            // ad card.
            return if (authors[position].authorId == null) 0 else 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // 预加载下一页
            if (position > itemCount - 10) {
                loadAuthors(false, true)
            }
            
            // 跳过广告卡片
            if (getItemViewType(position) == 0) {
                return
            }
            val entity = authors[position]
            val tvName = holder.itemView.findViewById<TextView>(R.id.tv_name)
            val tvNameCN = holder.itemView.findViewById<TextView>(R.id.tv_name_cn)
            // The bound Author is stored on the row view so the click listener made in
            // onCreateViewHolder can read it.
            holder.itemView.setTag(R.id.value, entity)
            tvName.text = entity.name
            if (DeviceUtils.isNotEmptyString(entity.nameNote)) {
                tvName.append(DeviceUtils.buildGrayText(activity, " (${entity.nameNote})"))
            }
            tvNameCN.text = ""
            if (DeviceUtils.isNotEmptyString(entity.nameTranslate))
                tvNameCN.text = entity.nameTranslate

            // The buffer starts as " (" with length 2, so the length check below adds the closing
            // bracket only if dates or a note were appended; birth 1800 and death 1850 give " (
            // 1800 - 1850)".
            val sbCN = StringBuffer(" (")
            if (DeviceUtils.isNotEmptyString(entity.birthDate) || DeviceUtils.isNotEmptyString(
                    entity.deadDate)
            ) {
                sbCN.append(" ")
                sbCN.append(if (DeviceUtils.isNotEmptyString(entity.birthDate)) entity.birthDate else "")
                if (DeviceUtils.isNotEmptyString(entity.deadDate)) sbCN.append(" - ").append(entity.deadDate)
            } else if (DeviceUtils.isNotEmptyString(entity.nameTranslateNote))
                sbCN.append(entity.nameTranslateNote)
            if (sbCN.length > 2) {
                sbCN.append(")")
                tvNameCN.append(DeviceUtils.buildGrayText(activity, sbCN.toString()))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 0) {
                // viewType为0表示这是广告项
                val adCardView = inflater.inflate(R.layout.item_ad_card, parent, false)
                
                // 使用AdHelper创建广告
                val adContainer = adCardView.findViewById<ViewGroup>(R.id.fl_ad_container)
                // The ad is built only when the holder is created; onBindViewHolder returns early
                // for ad rows, so a recycled ad card keeps its ad.
                AdHelper.createAdWithFallback(activity, adContainer, 1)
                
                return object : RecyclerView.ViewHolder(adCardView) {}
            } else {
                // 正常作者项
                val view = inflater.inflate(R.layout.item_nationality, null)
                view.setOnClickListener {
                    val entity = it.getTag(R.id.value) as Author
                    // Rows without an authorId are ignored when tapped instead of being returned
                    // as a result.
                    if (entity.authorId == null) return@setOnClickListener
                    val intent = Intent()
                    intent.putExtra("id", entity.id)
                    intent.putExtra("authorId", entity.authorId)
                    // The caller gets the row's id and authorId under the extras "id" and
                    // "authorId", and then this activity closes.
                    setResult(RESULT_OK, intent)
                    finish()
                }
                return object : RecyclerView.ViewHolder(view) {}
            }
        }
        
        fun setLoading(loading: Boolean) {
            isLoading = loading
        }
        
        fun setHasMore(more: Boolean) {
            hasMore = more
        }
    }
}
