/*
 * Shows the signed-in user's points total and a paged list of their point records. onCreate builds
 * a pull-to-refresh list and an adapter, then runs a background fetch of the total; the first page
 * is requested only after that fetch ends. Each page is fetched by
 * ScoresRecordAdapter.loadingPageData and handed back through onLoadingSuccess or onLoadingFail.
 * When ads are enabled, one blank record is added to each page. getItemViewType turns that record
 * into view type 5, which onCreateViewHolder and onBindViewHolder render as an ad row.
 */
package com.talretra.everydayenglish.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.ads.ItemHolderGGAD
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppPreferences
import com.talretra.everydayenglish.entity.ScoresApp
import com.talretra.everydayenglish.entity.ScoresRecordApp
import com.talretra.everydayenglish.util.ScoresApi
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.util.UtilDateTime
import com.dalvoro.util.UtilNotNull
import com.dalvoro.view.pullrefresh.AbsPullRecycleView
import com.dalvoro.view.pullrefresh.AbsPullRefreshListView
import com.dalvoro.view.pullrefresh.PullRefreshAdapterRecycleView
import com.dalvoro.view.pullrefresh.PullRefreshRecycleView

class ActivityScoresRecord : BaseActivity() {

    /**
     * Set only inside the background task after deserialization succeeds; reading it before that
     * throws, which is why onPostExecute touches it only when the result is true.
     */
    lateinit var score: ScoresApp

    lateinit var adapter: ScoresRecordAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_scores_record)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }


        val pullRefreshView = findViewById<PullRefreshRecycleView>(R.id.pullRefreshView)
        // Sets up the image, hint text and button background for the empty state of the list.
        pullRefreshView.loadingView.emptyImageView.setImageResource(R.drawable.loading_empty_order)
        findViewById<PullRefreshRecycleView>(R.id.pullRefreshView).loadingView.emptyHint.text = "积分空空如也 快去签到领积分吧 >_<"
        findViewById<PullRefreshRecycleView>(R.id.pullRefreshView).loadingView.emptyBtn.setBackgroundResource(R.drawable.shape_bt_reload)

        adapter = ScoresRecordAdapter(this, pullRefreshView as AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>)
        // Each call to loadingPageData receives this value as its size argument.
        adapter.setPageSize(50)


        // The first page is requested only after this task finishes, so the header total and the
        // first records are not loaded at the same time.
        executor.execute(this, object : BaseActivityRequestTask(this) {
            override fun doInBackground(vararg params: String?): Boolean {
                val api = ScoresApi()
                val loginToken = AppPreferences.loginUserToken.getPreference(appPreferences)
                var httpResult = api.getUserScores( loginToken )
                // On an invalid token the login is refreshed, and the retry re-reads the token
                // from preferences rather than reusing loginToken, so it picks up whatever
                // refreshLogin stored.
                if (httpResult.isTokenInvalid) {
                    val loginUser = api.refreshLogin(appPreferences)
                    if ( loginUser != null) {
                        httpResult = api.getUserScores(AppPreferences.loginUserToken.getPreference(appPreferences))
                    }
                }
                if (httpResult.flag) {
                    try {
                        // A parse failure sends a message and returns false, even though the
                        // server reported success.
                        score = httpResult.deSerialize(httpResult.data, ScoresApp::class.java)
                    } catch (e: Exception) {
                        sendProgressUpdate("数据格式错误 请稍后重试")
                        return false
                    }
                }
                return httpResult.flag
            }

            override fun onPreExecute() {

            }

            override fun onPostExecute(result: Boolean?) {
                if (result!!) {
                    val headerView = LayoutInflater.from(this@ActivityScoresRecord)
                            .inflate(R.layout.header_scores_record, null)

                    // Missing values count as zero, so a signed value of 12 and a null present
                    // value give a header of 12.
                    val signedScores = if (UtilNotNull.check(score.scoresSigned)) score.scoresSigned!!.toInt() else 0
                    val presentScores = if (UtilNotNull.check(score.scoresPresent)) score.scoresPresent!!.toInt() else 0
                    val scores = signedScores + presentScores
                    headerView.findViewById<TextView>(R.id.tv_scores).text = String.format("%1\$s积分", scores)
                    findViewById<PullRefreshRecycleView>(R.id.pullRefreshView).setHeaderView(headerView)
                }
                // Runs whether or not the total loaded, so the record list still starts loading
                // when the header is missing.
                adapter.initializingData()
            }

        })

        if (AdManager.isAdEnabled()) {
            // Posting to the toolbar queues the ad call on the main thread, so it runs after
            // onCreate returns.
            toolbar.post(Runnable { AdHelper.showDelayedAd(activity, 50, 1, true) })
        }

    }

    class ScoresRecordAdapter(context: ActivityScoresRecord, pullRefreshView: AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>) : PullRefreshAdapterRecycleView<ScoresRecordApp, ScoresViewHolder>(pullRefreshView, ArrayList()) {

        private val inflater: LayoutInflater = LayoutInflater.from(context)!!
        val activity = context
        private val dateTime:UtilDateTime = UtilDateTime()

        /**
         * Base type 1 is the only type that is checked further. A data row without an id becomes
         * type 5.
         */
        override fun getItemViewType(position: Int): Int {
            val itemType = super.getItemViewType(position)
            if (itemType == 1) {
                // With a header, list position 3 maps to data index 2. Without one, the two are
                // the same.
                val itemPosition = if (headerView == null) position else position - 1
                val data = getItemData(itemPosition)
                // records without an id are ad slots
                if (!UtilNotNull.check(data?.id)) {
                    return 5
                }
            }
            return itemType
        }

        /**
         * skip and size come from the base adapter. Both success paths end in onLoadingSuccess,
         * and both failure paths reach onLoadingFail through progress updates.
         */
        override fun loadingPageData(skip:Int, size:Int) {
            activity.executor.execute(activity,object : HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                private var records: MutableList<ScoresRecordApp>? = null

                override fun doInBackground(vararg params: String?): Boolean {
                    val loginToken = AppPreferences.loginUserToken.getPreference(activity.appPreferences)
                    val httpResult = ScoresApi().getScoresRecords(loginToken,skip, size)
                    if (httpResult.flag) {
                        try {
                            records = httpResult.deSerialize(httpResult.list, ScoresRecordApp::class.java)

                            if (UtilNotNull.check(records) && AdManager.isAdEnabled()) {
                                // insert an empty record at a random position as the ad slot
                                records?.add((Math.random() * 100 % records!!.size).toInt(), ScoresRecordApp())
                            }
                        } catch (e: Exception) {

                            sendProgressUpdate("数据格式错误")
                            return false
                        }

                    } else {
                        // A server failure sends its message and returns false. onPostExecute then
                        // does nothing, and onProgressUpdate reports the failure.
                        sendProgressUpdate(httpResult.message)
                    }
                    return httpResult.flag
                }

                override fun onPostExecute(result: Boolean?) {
                    if (result!!) {
                        onLoadingSuccess(records)
                    }
                }

                override fun onProgressUpdate(vararg values: String?) {
                    onLoadingFail(RuntimeException(values[0]))
                }

            })
        }

        override fun getItemViewHolder(parent: ViewGroup, viewType: Int): ScoresViewHolder {
            return ScoresViewHolder(inflater.inflate(R.layout.item_scores_record, parent, false))
        }

        /**
         * For type 5 the holder built by super is replaced by a plain holder around the ad layout.
         * The ItemHolderGGAD is stored in the view tag, and onBindViewHolder reads it back from
         * there.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            if (viewType == 5) {
                val view = inflater.inflate(R.layout.gdt_express_ad, parent, false)
                view.tag = ItemHolderGGAD(activity, view)
                return object : RecyclerView.ViewHolder(view) {}
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // The type is worked out again from the position, so ad rows are recognised by the
            // same id check used when they were created.
            if (getItemViewType(position) == 5) {
                val adHolder = holder.itemView.tag as ItemHolderGGAD
                adHolder.setPosition(position)
                adHolder.loadAd()
            }
        }

        /**
         * A positive value gets a plus sign and the primary dark colour. Zero and negative values,
         * such as -3, are shown as they are in red.
         */
        override fun onBindViewHolder(holder: ScoresViewHolder, data: ScoresRecordApp?) {
            super.onBindViewHolder(holder, data)
            if (UtilNotNull.check(data?.getScores())) {
                if (data!!.getScores().toInt() > 0) {
                    holder.scoresView.text = "+" + data.getScores()!!.toInt() + " 积分"
                    holder.scoresView.setTextColor(ActivityCompat.getColor(activity, R.color.colorPrimaryDark))
                } else {
                    holder.scoresView.text = data.getScores()!!.toInt().toString() + " 积分"
                    holder.scoresView.setTextColor(ActivityCompat.getColor(activity, R.color.color_text_red))
                }
            } else {
                holder.scoresView.text = ""
            }

            if (UtilNotNull.check(data?.createTime)) {
                // The format string reuses its one argument through %<, printing year-month-day
                // hour:minute:second from createTime converted to Long.
                holder.dateView.text = dateTime.formatDate("%1\$tY-%<tm-%<td %<tH:%<tM:%<tS", data?.createTime?.toLong())
            } else {
                holder.dateView.text = ""
            }

            // Notes take priority over the type code.
            if (UtilNotNull.check(data!!.getNotes())) {
                holder.typeView.text = data.getNotes()
            } else {
                // Codes 0 to 10 each have a fixed label. Any other code sets no text on typeView.
                when (data.getType()) {
                    0 -> holder.typeView.text = "未知类型"
                    1 -> holder.typeView.text = "签到领积分"
                    2 -> holder.typeView.text = "活动领积分"
                    3 -> holder.typeView.text = "积分兑换书籍"
                    4 -> holder.typeView.text = "系统扣取积分"
                    5 -> holder.typeView.text = "系统退回积分"
                    6 -> holder.typeView.text = "分享奖励积分"
                    7 -> holder.typeView.text = "推荐奖励积分"
                    8 -> holder.typeView.text = "注册活动积分"
                    9 -> holder.typeView.text = "其他奖励积分"
                    10 -> holder.typeView.text = "反馈奖励积分"
                }
            }

        }
    }

    /**
     * Looks up its three text views once when created, and onBindViewHolder fills them in for each
     * record.
     */
    class ScoresViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val scoresView: TextView = itemView.findViewById(R.id.tv_scores)

        val typeView: TextView = itemView.findViewById(R.id.tv_type)

        val dateView: TextView = itemView.findViewById(R.id.tv_date)

    }
}
