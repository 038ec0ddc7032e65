/*
 * Shows a pull-to-refresh list of products that can be bought with points, and starts the purchase
 * check when one is tapped. onCreate builds ScoresProductAdapter with an unlimited page size. The
 * adapter's loadingPageData fetches products on the activity's executor and retries once after
 * refreshing the login. When ads are on, it also inserts an empty placeholder product, which
 * getItemViewType turns into an ad row. Row clicks call back into openProductDetail and
 * exchangeProduct. exchangeProduct checks the product status, the login and the user's point total
 * before it opens the gift screen.
 */
package com.talretra.everydayenglish.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.ItemHolderGGAD
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppPreferences
import com.talretra.everydayenglish.entity.HttpResult
import com.talretra.everydayenglish.entity.ScoresApp
import com.talretra.everydayenglish.entity.ScoresProductApp
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.ImageLoader
import com.talretra.everydayenglish.util.ScoresApi
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.util.UtilDateTime
import com.dalvoro.util.UtilNotNull
import com.dalvoro.util.UtilPatternMatcher
import com.dalvoro.view.pullrefresh.AbsPullRecycleView
import com.dalvoro.view.pullrefresh.AbsPullRefreshListView
import com.dalvoro.view.pullrefresh.PullRefreshAdapterRecycleView
import com.dalvoro.view.pullrefresh.PullRefreshRecycleView

class ActivityScoresExchange : BaseActivity() {
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: ScoresProductAdapter
    /**
     * Used only by openProductDetail to decide whether a product's detail string is a URL worth
     * opening.
     */
    private val urlMatcher = UtilPatternMatcher()

    /**
     * Caches the views of one item_scores_product row; specs is bound to the tv_author view.
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.iv_cover)
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val specs: TextView = itemView.findViewById(R.id.tv_author)
        val description: TextView = itemView.findViewById(R.id.tv_desc)
        val price: TextView = itemView.findViewById(R.id.tv_price)
        val scores: TextView = itemView.findViewById(R.id.tv_scores)
        val storage: TextView = itemView.findViewById(R.id.tv_storage)
        val exchangeButton: TextView = itemView.findViewById(R.id.tv_exchange)
    }

    class ScoresProductAdapter(val activity: ActivityScoresExchange, pullRefreshView: AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>) : PullRefreshAdapterRecycleView<ScoresProductApp, RecyclerView.ViewHolder>(pullRefreshView, ArrayList()) {

        private val inflater: LayoutInflater = LayoutInflater.from(activity)
        private val dateUtil: UtilDateTime = UtilDateTime()

        /**
         * Click listeners are attached once per holder. They read the product from the R.id.value
         * tag that bindProductHolder sets on each bind, so a recycled holder always acts on its
         * current item.
         */
        fun createProductHolder(viewGroup: ViewGroup, viewType: Int): ProductViewHolder {
            val view = inflater.inflate(R.layout.item_scores_product, viewGroup, false)
            return ProductViewHolder(view).apply {
                itemView.setOnClickListener { v -> activity.openProductDetail(v.getTag(R.id.value) as ScoresProductApp) }
                itemView.findViewById<View>(R.id.tv_exchange).setOnClickListener { v -> activity.exchangeProduct(v.getTag(R.id.value) as ScoresProductApp) }
            }
        }

        /**
         * Sets the tags before filling the texts so the listeners from createProductHolder resolve
         * to this item.
         */
        fun bindProductHolder(vh: ProductViewHolder, app: ScoresProductApp?) {
            super.onBindViewHolder(vh, app)
            vh.itemView.setTag(R.id.value, app)
            vh.itemView.findViewById<TextView>(R.id.tv_exchange).setTag(R.id.value, app)

            val request = ImageLoader.buildRequest(activity, ImageLoader.ImageOptions())
            ImageLoader.load(request, vh.cover, app?.cover)

            vh.name.text = app?.name

            // Joins specs, color and size with no separator, skipping any that fail UtilNotNull;
            // e.g. specs "A" and size "C" give "AC".
            val buffer = StringBuffer()
            if (UtilNotNull.check(app?.specs)) {
                buffer.append(app?.specs)
            }
            if (UtilNotNull.check(app?.color)) {
                buffer.append(app?.color)
            }
            if (UtilNotNull.check(app?.size)) {
                buffer.append(app?.size)
            }
            vh.specs.text = buffer.toString()
            vh.description.text = app?.description
            // A null price or scores is passed to the format as-is, so nothing here substitutes a
            // default.
            vh.price.text = String.format("零售价: %1\$s", app?.price)
            vh.scores.text = String.format("%1\$d 积分", app?.scores)

            // Both app and storage must be non-null or this throws. Storage 150 shows "99+", while
            // 99 shows "99".
            if (app!!.storage!! > 99) {
                vh.storage.text = "库存: 99+"
            } else {
                vh.storage.text = String.format("库存: %1\$d", app.storage)
            }
            // Statuses 0 to 2 disable the button in gray and 3 enables it in white. Any other
            // status leaves the text, color and enabled state from the holder's previous binding.
            when (app.status) {
                0, 1, 2 -> {
                    vh.exchangeButton.text = when (app.status) {
                        0 -> "待上架"
                        1 -> "已过期"
                        else -> "待补货"
                    }
                    vh.exchangeButton.setTextColor(ActivityCompat.getColor(activity, R.color.gray_33))
                    vh.exchangeButton.isEnabled = false
                }
                3 -> {
                    vh.exchangeButton.text = "积分兑换"
                    vh.exchangeButton.setTextColor(Color.WHITE)
                    vh.exchangeButton.isEnabled = true
                }
            }
        }

        override fun getItemViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createProductHolder(group, viewType)
        }

        /**
         * Only rows the base class reports as type 1 are checked. With a header, position 3 maps
         * to data index 2. A row whose item has no productId becomes VIEW_TYPE_AD.
         */
        override fun getItemViewType(position: Int): Int {
            val viewType = super.getItemViewType(position)
            if (viewType == 1) {
                val dataPosition = if (headerView != null) position - 1 else position
                val item: ScoresProductApp? = getItemData(dataPosition)
                // items without a product id are ad placeholders
                if (!UtilNotNull.check(item?.productId)) {
                    return VIEW_TYPE_AD
                }
            }
            return viewType
        }

        override fun loadingPageData(pageIndex: Int, pageSize: Int) {
            // The task runs doInBackground off the main thread. Errors come back through
            // onProgressUpdate, and success through onPostExecute.
            activity.executor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                private var products: MutableList<ScoresProductApp>? = null
                protected override fun doInBackground(vararg params: String): Boolean {
                    val scoresApi = ScoresApi()
                    var result: HttpResult
                    result = scoresApi.fetchProducts(pageIndex, pageSize)
                    // When the token is invalid and refreshLogin returns non-null, the same page
                    // is fetched exactly once more; otherwise the first result is kept.
                    if (result.isTokenInvalid() && scoresApi.refreshLogin(activity.appPreferences) != null) {
                        result = scoresApi.fetchProducts(pageIndex, pageSize)
                    }
                    if (result.flag) {
                        try {
                            products = result.deSerialize(result.list, ScoresProductApp::class.java)
                            if (!UtilNotNull.check(products)) {
                                return result.flag
                            }
                            if (!AdManager.isAdEnabled()) {
                                return result.flag
                            }
                            val appList = products ?: return result.flag
                            // insert an empty placeholder item at a random position, shown as an ad
                            val position: Int = (Math.random() * 100 % products!!.size).toInt()
                            // An empty ScoresProductApp has no productId, which is what
                            // getItemViewType uses to mark it as an ad.
                            appList.add(position, ScoresProductApp())
                            return result.flag
                        } catch (e: Exception) {
                            // reported below as a data format error
                        }
                    }
                    // Reached when the request failed, or when it succeeded but deserializing
                    // threw. The latter is reported as a format error while flag is still true, so
                    // the task returns true and onPostExecute still calls onLoadingSuccess with
                    // whatever products holds.
                    sendProgressUpdate(if (result.flag) "数据格式错误" else result.message)
                    return result.flag
                }

                override fun onPostExecute(success: Boolean) {
                    // Failure is not reported here; onProgressUpdate has already called
                    // onLoadingFail or opened login.
                    if (success) {
                        onLoadingSuccess(products)
                    }
                }

                override fun onProgressUpdate(vararg values: String) {
                    // A token-invalid message opens the login screen with request code 544 instead
                    // of failing the load.
                    if (HttpResult.isTokenInvalid(*values)) {
                        activity.openActivityForResult(ActivityLogin::class.java, 544)
                        return
                    }
                    val error = RuntimeException(values[0])
                    onLoadingFail(error)
                }
            })
        }

        /**
         * The base call runs first, then ad rows get their adapter position and show their ad
         * through the ItemHolderGGAD stored in the view tag by onCreateViewHolder.
         */
        override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(vh, position)
            val viewType = getItemViewType(position)
            when (viewType) {
                VIEW_TYPE_AD -> {
                    val controller = vh.itemView.tag as ItemHolderGGAD
                    controller.currentIndex = position
                    controller.showAd()
                }
            }
        }

        /**
         * Routes data rows from the base adapter to bindProductHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ScoresProductApp?) {
            bindProductHolder(holder as ProductViewHolder, item)
        }

        /**
         * The base holder is created for every type but is dropped for ad rows. Those get a fresh
         * gdt_express_ad view whose tag carries its ItemHolderGGAD.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder = super.onCreateViewHolder(viewGroup, viewType)
            if (viewType == VIEW_TYPE_AD) {
                val v: View = inflater.inflate(R.layout.gdt_express_ad, viewGroup, false)
                v.tag = ItemHolderGGAD(activity, v)
                return object : RecyclerView.ViewHolder(v) {}
            }
            return viewHolder
        }

        companion object {
            /**
             * Distinct from the data row type 1 that getItemViewType checks.
             */
            val VIEW_TYPE_AD = 5
        }
    }

    fun openProductDetail(product: ScoresProductApp) {
        // Fast repeated taps are ignored. A detail string that is not a URL makes the tap do
        // nothing.
        if (DeviceUtils.isRapidClick()) return
        if (urlMatcher.matchURL(product.detail)) {
            val extras = Bundle()
            extras.putString("url", product.detail)
            openActivityWithExtras(ActivityWebView::class.java, extras)
        }
    }

    /**
     * Statuses 0, 1 and 2 show a toast and stop. Any other status continues to the login and
     * points check; when not logged in, login opens with request code 544.
     */
    fun exchangeProduct(product: ScoresProductApp) {
        if (DeviceUtils.isRapidClick()) return
        when (product.status) {
            0 -> {
                showToast("商品未上架")
                return
            }
            1 -> {
                showToast("商品兑换已过期")
                return
            }
            2 -> {
                showToast("商品无货 待补货中")
                return
            }
            else -> {
            }
        }
        if (AppPreferences.isLoggedIn(appPreferences)) {
            executor.execute(this, object : BaseActivityRequestTask(this) {
                protected override fun doInBackground(vararg params: String): Boolean {
                    val scoresApi = ScoresApi()
                    val loginToken = AppPreferences.loginUserToken.getPreference(appPreferences)
                    val result = scoresApi.getUserScores(loginToken)
                    if (result.flag) {
                        val app = result.deSerialize<ScoresApp>(
                                result.data,
                                ScoresApp::class.java
                        )
                        // Adds signed and present points, skipping either when null; e.g. 120 + 30
                        // = 150. That passes for a product costing exactly 150, since the check is
                        // >=. product.scores must be non-null.
                        var totalScores = 0
                        if (UtilNotNull.check(app.scoresSigned)) {
                            totalScores += app.scoresSigned!!
                        }
                        if (UtilNotNull.check(app.scoresPresent)) {
                            totalScores += app.scoresPresent!!
                        }
                        if (totalScores >= product.scores!!) {
                            return true
                        } else {
                            // The shortfall message goes through the task's progress update, and
                            // false blocks the gift screen.
                            sendProgressUpdate("兑换失败 积分不足")
                            return false
                        }
                    }
                    // A failed points request returns false without a message from this method.
                    return result.flag
                }

                // Only on success does this open ActivityScoresExchangeGift, passing the product
                // as a Serializable extra.
                override fun onRequestFinished(success: Boolean) {
                    super.onRequestFinished(success)
                    if (success) {
                        val extras = Bundle()
                        extras.putSerializable("product", product)
                        openActivityWithExtras(ActivityScoresExchangeGift::class.java, extras)
                    }
                }
            })
        } else {
            openActivityForResult(ActivityLogin::class.java, 544)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scores_exchange)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        val recycleView = findViewById<PullRefreshRecycleView>(R.id.pullRefreshView)
        // Draws a 1 dp divider between rows in line_color.
        recycleView.setItemDecoration(DeviceUtils.dpToPx(this, 1), ActivityCompat.getColor(this, R.color.line_color))

        adapter = ScoresProductAdapter(this, findViewById<PullRefreshRecycleView>(R.id.pullRefreshView) as AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>)
        // The page size is Int.MAX_VALUE, so the first loadingPageData call requests every product
        // at once.
        adapter.setPageSize(Int.MAX_VALUE)
        adapter.initializingData()

        if (AdManager.isAdEnabled()) {
            // Posting to the toolbar delays the ad until the current main-thread work, including
            // the first layout pass, has run.
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.showDelayedAd(activity, 50, 1, true)
            }
        }

    }
}
