/*
 * Shows the signed-in user's points-redemption orders in a pull-to-refresh list, which can include
 * one ad row. onCreate sets up the toolbar and the empty state, then builds ScoresOrderAdapter
 * with a single unbounded page and starts loading. The adapter fetches orders on a background task
 * and retries once after a token refresh. When ads are enabled, it adds a blank entry to the
 * results before handing them to onLoadingSuccess. Errors travel through progress updates, which
 * open the login screen or call onLoadingFail; rows without an orderId get view type 5 and render
 * as ads.
 */
package com.talretra.everydayenglish.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.ads.ItemHolderGGAD
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppPreferences
import com.talretra.everydayenglish.entity.HttpResult
import com.talretra.everydayenglish.entity.ScoresOrderApp
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.ImageLoader
import com.talretra.everydayenglish.util.ScoresApi
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.util.UtilDateTime
import com.dalvoro.util.UtilNotNull
import com.dalvoro.view.pullrefresh.AbsPullRecycleView
import com.dalvoro.view.pullrefresh.AbsPullRefreshListView
import com.dalvoro.view.pullrefresh.PullRefreshAdapterRecycleView
import kotlinx.android.synthetic.main.activity_scores_order.*

class ActivityScoresOrder : BaseActivity() {
    // Assigned in onCreate, after the list view is configured.
    lateinit var adapter: ScoresOrderAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_scores_order)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // Draws a 1dp divider between rows in the line colour.
        pullRefreshView.setItemDecoration(DeviceUtils.dpToPx(this@ActivityScoresOrder, 1), ActivityCompat.getColor(this@ActivityScoresOrder, R.color.line_color))
        pullRefreshView.loadingView.emptyImageView.setImageResource(R.drawable.loading_empty_order)
        pullRefreshView.loadingView.emptyHint.text = "你还没有兑换订单哦 >_<"
        pullRefreshView.loadingView.emptyBtn.setBackgroundResource(R.drawable.shape_bt_reload)

        // The cast gives the list view the exact generic type that the adapter constructor takes.
        adapter = ScoresOrderAdapter(this@ActivityScoresOrder, pullRefreshView as AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>)
        // Integer.MAX_VALUE is passed on as pageSize to fetchOrders, so all orders are requested
        // as one page.
        adapter.setPageSize(Integer.MAX_VALUE)
        adapter.initializingData()

        if (AdManager.isAdEnabled()) {
            // Posting to the toolbar delays the ad call until the toolbar's queued work runs,
            // after the layout set above.
            toolbar.post {
                AdHelper.showDelayedAd(activity, 20, 1, true)
            }
        }

    }

    // Looks up each child view once, so binding can reuse them for recycled rows.
    class ScoresOrderViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val orderView = itemView.findViewById<TextView>(R.id.tv_order)
        val coverView = itemView.findViewById<ImageView>(R.id.iv_cover)
        val nameView = itemView.findViewById<TextView>(R.id.tv_name)
        val authorView = itemView.findViewById<TextView>(R.id.tv_author)
        val descView = itemView.findViewById<TextView>(R.id.tv_desc)
        val priceView = itemView.findViewById<TextView>(R.id.tv_price)
        val scoresView = itemView.findViewById<TextView>(R.id.tv_scores)
        val logisticsView = itemView.findViewById<TextView>(R.id.tv_logistics)
        val statusView = itemView.findViewById<TextView>(R.id.tv_status)

    }

    // Starts with an empty ArrayList, which the base class fills through onLoadingSuccess.
    class ScoresOrderAdapter(val context: ActivityScoresOrder, pullRefreshView: AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>) : PullRefreshAdapterRecycleView<ScoresOrderApp, RecyclerView.ViewHolder>(pullRefreshView, ArrayList()) {
        private val inflater: LayoutInflater = LayoutInflater.from(context)!!
        private val dateTime = UtilDateTime()

        override fun loadingPageData(pageIndex: Int, pageSize: Int) {
            context.executor.execute(context, object : HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                // Written in doInBackground and read in onPostExecute, which uses it only when the
                // task returned true.
                private var resultList: MutableList<ScoresOrderApp>? = null

                override fun doInBackground(vararg params: String): Boolean? {
                    val api = ScoresApi()
                    // The token is read fresh from preferences on every call.
                    var result = api.fetchOrders(AppPreferences.loginUserToken.getPreference(context.appPreferences), pageIndex, pageSize)
                    // Retries only when the response says the token is invalid and refreshLogin
                    // returns non-null; the retry reads the token from preferences again.
                    if (result.isTokenInvalid() && (api.refreshLogin(context.appPreferences) != null)) {
                        result = api.fetchOrders(AppPreferences.loginUserToken.getPreference(context.appPreferences), pageIndex, pageSize)
                    }
                    if (result.flag) {
                        try {
                            resultList = result.deSerialize(result.list, ScoresOrderApp::class.java)
                            // Index = (random × 100) % size. For example, size 7 and random 0.5
                            // give 50 % 7 = 1, so the blank entry goes at index 1. The index
                            // always falls in 0..size-1, so the entry is never appended after the
                            // last item.
                            if (UtilNotNull.check(resultList) && AdManager.isAdEnabled()) {
                                // insert an empty entry at a random position as an ad slot
                                resultList?.add((Math.random() * 100 % resultList!!.size).toInt(), ScoresOrderApp())
                            }
                        } catch (e: Exception) {
                            // This message goes to onProgressUpdate, which reports it through
                            // onLoadingFail, so no page is taken as loaded.
                            sendProgressUpdate("数据格式错误")
                            return false
                        }

                    } else {
                        // The server message goes to onProgressUpdate, which either sends the user
                        // to login or reports a load failure.
                        sendProgressUpdate(result.message)
                    }
                    // The flag is taken from the response; a failed deserialization returned false
                    // above.
                    return result.flag
                }

                // Adds data only on true; on false the failure was already reported through a
                // progress update.
                override fun onPostExecute(result: Boolean?) {
                    if (result!!)
                        this@ScoresOrderAdapter.onLoadingSuccess(resultList)
                }

                // A token-invalid message opens ActivityLogin with request code 544; any other
                // message becomes the first value of an onLoadingFail exception.
                override fun onProgressUpdate(vararg values: String) {
                    if (HttpResult.isTokenInvalid(*values)) {
                        context.openActivityForResult(ActivityLogin::class.java, 544)
                    } else {
                        onLoadingFail(RuntimeException(values[0]))
                    }
                }
            }, *arrayOf())
        }

        override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(vh, position)
            // Ad rows carry the ItemHolderGGAD that onCreateViewHolder stored in the view's tag,
            // and it is told its adapter position before showing.
            if (getItemViewType(position) == 5) {
                val controller = vh.itemView.tag as ItemHolderGGAD
                controller.setCurrentIndex(position)
                controller.showAd()
            }
        }

        /**
         * The base holder is always created first. For viewType 5 it is replaced by an inflated ad
         * layout whose controller is kept in the tag for onBindViewHolder.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder = super.onCreateViewHolder(viewGroup, viewType)
            if (viewType == 5) {
                val itemView = inflater.inflate(R.layout.gdt_express_ad, viewGroup, false)
                itemView.tag = ItemHolderGGAD(context, itemView)
                return GdtAdViewHolder(itemView)
            }
            return holder
        }

        /**
         * Only base type 1 is inspected. Its position is shifted past the header: with a header,
         * position 3 maps to data index 2. A row whose orderId fails the check, such as the blank
         * ScoresOrderApp inserted while loading, becomes type 5.
         */
        override fun getItemViewType(position: Int): Int {
            val itemViewType = super.getItemViewType(position)
            if (itemViewType == 1) {
                val dataPosition = if (this.headerView != null) position - 1 else position
                val itemData = this.getItemData(dataPosition)
                if (!UtilNotNull.check(itemData?.orderId)) {
                    return 5
                }
            }
            return itemViewType
        }

        /**
         * Carries only the ad view; its content comes from the ItemHolderGGAD in the tag.
         */
        class GdtAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        }

        /**
         * Statuses 0–2 use colorPrimaryDark, 3 uses gray_99, and 4 uses gray_66. Status 4 shows
         * the server's notes, or a contact-support fallback when notes fail the check.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, app: ScoresOrderApp?) {
            super.onBindViewHolder(holder, app)
            val orderHolder = holder as ScoresOrderViewHolder
            // Keeps the bound order on the row view under R.id.value.
            holder.itemView.setTag(R.id.value, app)

            when (app!!.status) {
                0 -> {
                    orderHolder.statusView.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimaryDark))
                    orderHolder.statusView.text = "待审核"
                }
                1 -> {
                    orderHolder.statusView.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimaryDark))
                    orderHolder.statusView.text = "待发货"
                }
                2 -> {
                    orderHolder.statusView.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimaryDark))
                    orderHolder.statusView.text = "待收货"
                }
                3 -> {
                    orderHolder.statusView.setTextColor(ActivityCompat.getColor(context, R.color.gray_99))
                    orderHolder.statusView.text = "已完成"
                }
                4 -> {
                    orderHolder.statusView.setTextColor(ActivityCompat.getColor(context, R.color.gray_66))
                    val notes = if (UtilNotNull.check(app.notes)) app.notes else "请联系客服"
                    orderHolder.statusView.text = String.format("兑换失败: %1\$s", notes)
                }
            }
            // The Formatter pattern reuses one argument through %< to print year-month-day
            // hour:minute:second from createTime.
            orderHolder.orderView.text = String.format("下单日期: %1\$s", UtilDateTime().formatDate("%1\$tY-%<tm-%<td %<tH:%<tM:%<tS", app.createTime.toLong()))
            ImageLoader.load(ImageLoader.buildRequest(context, ImageLoader.ImageOptions()), orderHolder.coverView, app.cover)
            orderHolder.nameView.text = app.productName

            // Joins specs, colour and size with no separator. For example, specs "500g" and colour
            // "red" give "500gred".
            val buffer = StringBuffer()
            if (UtilNotNull.check(app.specs)) {
                buffer.append(app.specs)
            }
            if (UtilNotNull.check(app.color)) {
                buffer.append(app.color)
            }
            if (UtilNotNull.check(app.size)) {
                buffer.append(app.size)
            }
            orderHolder.authorView.text = buffer.toString()

            orderHolder.descView.text = app.description
            orderHolder.priceView.text = String.format("零售价: %1\$s", app.price)
            orderHolder.scoresView.text = String.format("%1\$d 积分", app.scores)

            // Shows "name: number", or just the name without a number. Otherwise it sets empty
            // text so a recycled row does not keep old logistics.
            if (UtilNotNull.check(app.logisticsName)) {
                val logistics = StringBuffer(app.logisticsName)
                if (UtilNotNull.check(app.logisticsNumber)) {
                    logistics.append(": ")
                    logistics.append(app.logisticsNumber)
                }
                orderHolder.logisticsView.text = logistics.toString()
            } else {
                orderHolder.logisticsView.text = ""
            }
        }

        /**
         * Builds ordinary order rows from item_scores_order. The no-op click listener is shared by
         * every row.
         */
        override fun getItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = inflater.inflate(R.layout.item_scores_order, viewGroup, false)
            val viewHolder = ScoresOrderViewHolder(itemView)
            viewHolder.itemView.setOnClickListener(NoOpClickListener)
            return viewHolder
        }

        /**
         * A single stateless instance, so rows need no per-row listener objects.
         */
        private object NoOpClickListener : View.OnClickListener {
            override fun onClick(p0: View?) {
            }
        }
    }

}
