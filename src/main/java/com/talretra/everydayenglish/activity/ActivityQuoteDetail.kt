/*
 * Shows the detail screen for one quote. loadQuote reads the quote whose id comes from the
 * launching intent, plus its linked authors and categories, in a background task.
 * refreshQuoteViews then builds HTML text for each section, and bindSection shows or hides each
 * section container. The fields filled in the background step are later read by the UI callbacks,
 * the share menu and the report dialog. Each section's image is wired to onClick, which opens a
 * web page or an author screen. When ads are enabled, a Handler fills six ad frames at staggered
 * delays, and onDestroy drops any pending messages.
 */
package com.talretra.everydayenglish.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppLog
import com.talretra.everydayenglish.common.InputDialog
import com.talretra.everydayenglish.database.Author
import com.talretra.everydayenglish.database.Category
import com.talretra.everydayenglish.database.Quote
import com.talretra.everydayenglish.util.AppApiConnector
import com.talretra.everydayenglish.util.AuthorUtil
import com.talretra.everydayenglish.util.CategoryUtil
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.NationalityUtil
import com.talretra.everydayenglish.util.QuoteDao
import com.talretra.everydayenglish.view.ShareDialog
import com.tencent.bugly.crashreport.CrashReport
import com.dalvoro.net.HttpAsyncExecutor
import kotlinx.android.synthetic.main.activity_quote_detail.*

class ActivityQuoteDetail : BaseActivity(), View.OnClickListener {

    // The helpers are lateinit and built in onCreate, so any use of them, including the loading
    // task, must come after onCreate has set them.
    lateinit var utilQuote: QuoteDao
    lateinit var utilAuthor: AuthorUtil
    lateinit var utilCategory: CategoryUtil
    lateinit var utilNationality: NationalityUtil

    // Stays null until loadQuote's background step assigns it. The report button checks for a
    // non-empty quote id, so its taps do nothing before loading finishes.
    var quote: Quote? = null
    // This and the fields below are looked up only when the quote carries a matching non-empty id;
    // otherwise they remain null.
    var contentAuthor: Author? = null
    var translateAuthor: Author? = null
    var tidierAuthor: Author? = null
    var category: Category? = null
    var subCategory: Category? = null

    // Created on the first report tap and reused, so its text and listener are set up only once.
    var dialog: InputDialog? = null
    private var shareDialog: ShareDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote_detail)
        setSupportActionBar(toolbar)
        toolbar!!.setNavigationOnClickListener { finish() }

        // Built before loadQuote, because its background task calls these helpers straight away.
        utilQuote = QuoteDao(activity)
        utilAuthor = AuthorUtil(activity)
        utilCategory = CategoryUtil(activity)
        utilNationality = NationalityUtil(activity)

        setupReportButton()
        loadQuote()

        // post defers the ad setup to a later pass of the main thread's queue, after onCreate
        // returns. The top banner is requested at once; the other frames follow at 3, 5, 8, 10 and
        // 15 seconds.
        if (AdManager.isAdEnabled()) {
            toolbar!!.post {
                AdHelper.showDelayedAd(activity, 50, 1, true)
                handler.sendEmptyMessage(ADVERT_TOP)
                handler.sendEmptyMessageDelayed(ADVERT_SUMMARY, (1 * 3000).toLong())
                handler.sendEmptyMessageDelayed(ADVERT_AUTHOR, (1 * 5000).toLong())
                handler.sendEmptyMessageDelayed(ADVERT_TRANSLATE, (1 * 8000).toLong())
                handler.sendEmptyMessageDelayed(ADVERT_TIDIER, (1 * 10000).toLong())
                handler.sendEmptyMessageDelayed(ADVERT_PROVERB, (1 * 15000).toLong())
            }
        }
    }

    // Returning true makes the inflated share menu visible.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_share, menu)
        return true
    }

    // Pending delayed messages would otherwise run findViewById and create ads after the activity
    // is gone, so each ad message id is removed here.
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(ADVERT_TOP)
        handler.removeMessages(ADVERT_SUMMARY)
        handler.removeMessages(ADVERT_AUTHOR)
        handler.removeMessages(ADVERT_TRANSLATE)
        handler.removeMessages(ADVERT_TIDIER)
        handler.removeMessages(ADVERT_PROVERB)
    }

    // Only the share item is handled here; every other item, such as toolbar home, falls through
    // to the superclass.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId != R.id.action_share) {
            return super.onOptionsItemSelected(item)
        }
        // One dialog is kept across taps. shareQuote is called on every tap so it always gets the
        // current quote, and show is skipped while the dialog is already visible.
        if (null == shareDialog) {
            shareDialog = ShareDialog(this)
        }
        shareDialog!!.shareQuote(quote)
        if (!shareDialog!!.isShowing) {
            shareDialog!!.show()
        }
        return true
    }

    // Wires the report action: each tap opens an input dialog, and a non-blank entry is sent as
    // feedback on the current quote.
    private fun setupReportButton() {
        val tvReport = findViewById<TextView>(R.id.tv_report)
        tvReport.setOnClickListener { v ->
            if (DeviceUtils.isRapidClick()) {
                return@setOnClickListener
            }

            if (!DeviceUtils.isNotEmptyString(quote?.quoteId)) {
                return@setOnClickListener
            }

            // The listener reads the entered text from the clicked view's tag under R.id.value and
            // trims it. Blank input sends nothing, and the trimmed text becomes the task's single
            // parameter, params[0].
            if (null == dialog) {
                dialog = InputDialog(activity, View.OnClickListener { v ->
                    val content = (v.getTag(R.id.value) as String).trim()
                    if (content.isNotEmpty()) {

                        executor.execute(
                            activity,
                            object : HttpAsyncExecutor.RequestTask<String, Void, Int>() {
                                override fun doInBackground(vararg params: String?): Int? {
                                    // The report goes out two ways: as a caught exception posted
                                    // to Bugly crash reporting, with type, quote id and text
                                    // separated by tabs, and through
                                    // AppApiConnector.submitFeedback.
                                    CrashReport.postCatchedException(RuntimeException(
                                        StringBuffer()
                                            .append("type:名言错误反馈\t")
                                            .append("quoteId:").append(quote?.quoteId)
                                            .append("\t")
                                            .append(params[0])
                                            .toString()
                                    ))

                                    val extras = HashMap<String, String>()
                                    extras["type"] = "名言错误反馈"
                                    // quote!! holds only because the tap handler required a
                                    // non-empty quote id before this task could start.
                                    extras["quoteId"] = quote!!.quoteId
                                    extras["description"] = params[0]!!
                                    AppApiConnector().submitFeedback(
                                        activity,
                                        "名言错误反馈",
                                        "名言ID: " + quote?.quoteId,
                                        params[0]
                                    )
                                    // onPostExecute does not read this value; it shows the success
                                    // toast whatever is returned.
                                    return -1
                                }

                                override fun onPostExecute(result: Int?) {
                                    showToast("反馈成功 我们将会尽快审查")
                                }

                            },
                            content
                        )
                    }
                }).setTitle("错误反馈").setHint("请输入错误描述信息...\r\n\r\n关注[英语名言名句]公众号了解更多\r\n^_^ 打开 关于我们 扫码即可关注...")
            }
            dialog!!.show()
        }
    }

    // The loading overlay stays up until onPostExecute hides it, so the screen is not rendered
    // half-filled.
    private fun loadQuote() {

        executor.execute(
            activity,
            object : HttpAsyncExecutor.RequestTask<String, Void, Quote>() {
                override fun doInBackground(vararg params: String): Quote? {
                    // The id comes from the intent extra "quoteId". The result goes into the quote
                    // field directly, and the same object is returned.
                    quote = utilQuote.findByQuoteId(
                        intent.getStringExtra("quoteId")
                    )

                    // Each related lookup runs only when its id is non-empty, so a quote without,
                    // for example, a translator id leaves translateAuthor null.
                    if (null != quote) {

                        if (DeviceUtils.isNotEmptyString(quote?.contentAuthorId)) {
                            contentAuthor = utilAuthor.findById(quote?.contentAuthorId)
                        }
                        if (DeviceUtils.isNotEmptyString(quote?.contentTranslateAuthorId)) {
                            translateAuthor = utilAuthor.findById(quote?.contentTranslateAuthorId)
                        }
                        if (DeviceUtils.isNotEmptyString(quote?.tiderAuthorId)) {
                            tidierAuthor = utilAuthor.findById(quote?.tiderAuthorId)
                        }

                        if (DeviceUtils.isNotEmptyString(quote?.categoryId)) {
                            category = utilCategory.findById(quote?.categoryId)
                        }
                        if (DeviceUtils.isNotEmptyString(quote?.categorySubId)) {
                            subCategory = utilCategory.findById(quote?.categorySubId)
                        }
                    }
                    return quote
                }

                override fun onPostExecute(result: Quote?) {
                    // Checks the field rather than result; both hold the same object. A missing
                    // quote shows a toast and closes the screen instead of rendering empty views.
                    if (null == quote) {
                        showToast("加载数据失败 名言不存在")
                        finish()
                    } else {
                        refreshQuoteViews()
                        val rlLoading = findViewById<RelativeLayout>(R.id.rl_loading)
                        rlLoading.visibility = View.GONE
                    }
                }
            }
        )

    }

    // One StringBuffer is reused for every section and cleared with setLength(0) before each.
    // hasAdd records whether any section got text, which decides whether llc_content is shown at
    // the end.
    private fun refreshQuoteViews() {
        val tvContent = findViewById<TextView>(R.id.tv_content)
        tvContent.text = quote?.contentWrapSpace
        if (DeviceUtils.isNotEmptyString(quote?.contentTranslate)) {
            findViewById<TextView>(R.id.tv_content_translate).text = quote?.contentTranslate
            findViewById<TextView>(R.id.tv_content_translate).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_content_translate).visibility = View.GONE
        }

        var hasAdd = false
        val html = StringBuffer()
        // Author section: given author "A" and translated author "B", the output is label, break,
        // A, break, B, so the label appears once. With only "B", the label is written just before
        // it.
        if (DeviceUtils.isNotEmptyString(quote?.contentAuthor)) {
            html.append("<font color=\"#999999\" >作者:</font><br/>").append("　　")
                .append(quote?.contentAuthor)
            hasAdd = true
        }

        if (DeviceUtils.isNotEmptyString(quote?.contentAuthorTranslate)) {
            if (html.isNotEmpty()) html.append("<br/>") else html.append("<font color=\"#999999\" >作者:</font><br/>")
            html.append("　　")
            html.append(quote?.contentAuthorTranslate)
            hasAdd = true
        }

        // The note gets a leading break only when author text is already in the buffer.
        if (DeviceUtils.isNotEmptyString(quote?.contentNote)) {
            if (html.isNotEmpty()) html.append("<br/>")
            html.append("<font color=\"#999999\" >[作者备注:]</font><br/>").append("　　")
                .append(quote?.contentNote)
            hasAdd = true
        }

        var llContent = findViewById<LinearLayout>(R.id.ll_content_author)
        // The author link icon is shown only when the quote has an author id, which onClick then
        // passes to ActivityAuthorDetail.
        bindSection(llContent, html, DeviceUtils.isNotEmptyString(quote?.contentAuthorId))

        // 读后感
        html.setLength(0)
        if (DeviceUtils.isNotEmptyString(quote?.contentNotes)) {
            html.append("<font color=\"#999999\" >我的感想:</font><br/>").append("　　")
                .append(quote?.contentNotes)
            hasAdd = true
        }
        llContent = findViewById(R.id.ll_user_note)
        // User notes never get a link icon, and onClick has no case for this container.
        bindSection(llContent, html, false)


        // 名言详情
        html.setLength(0)
        if (DeviceUtils.isNotEmptyString(quote?.contentDescription)) {
            html.append("<font color=\"#999999\" >详情:</font><br/>").append("　　")
                .append(quote?.contentDescription)
            hasAdd = true
        }
        // The translated description is separated from the original by two breaks, and the label
        // is added only if the original was absent.
        if (DeviceUtils.isNotEmptyString(quote?.contentTranslateDescription)) {
            if (html.isNotEmpty()) html.append("<br/><br/>") else html.append("<font color=\"#999999\" >详情:</font><br/>")
            html.append("　　")
            html.append(quote?.contentTranslateDescription)
            hasAdd = true
        }
        if (DeviceUtils.isNotEmptyString(quote?.contentFrom)) {
            if (html.isNotEmpty()) html.append("<br/><br/>")
            html.append("<font color=\"#999999\" >数据来源:</font> ").append(quote?.contentFrom)
            hasAdd = true
        }
        llContent = findViewById(R.id.ll_content_description)
        // The icon shows only when a related URL exists; onClick checks that URL again before
        // opening the web view.
        bindSection(llContent, html, DeviceUtils.isNotEmptyString(quote?.contentCorrelationUrl))


        html.setLength(0)
        // Each pronunciation block carries its own label. The US block is separated from the first
        // by two breaks when both are present.
        if (DeviceUtils.isNotEmptyString(quote?.contentArticulation)) {
            html.append("<font color=\"#999999\" >[英语发音:]</font><br/>")
                .append(quote?.contentArticulation)
            hasAdd = true
        }
        if (DeviceUtils.isNotEmptyString(quote?.contentArticulationUSA)) {
            if (html.isNotEmpty()) html.append("<br/><br/>")
            html.append("<font color=\"#999999\" >[美语发音:]</font><br/>")
                .append(quote?.contentArticulationUSA)
            hasAdd = true
        }
        llContent = findViewById(R.id.ll_content_articulation)
        bindSection(llContent, html, false)


        html.setLength(0)
        // In the translator section, the date, about text and note are added only when
        // html.isNotEmpty(). Since the buffer was just cleared, that means the translator name was
        // written; a date with no name adds nothing.
        if (DeviceUtils.isNotEmptyString(quote?.contentTranslateAuthor)) {
            html.append("<font color=\"#999999\" >翻译:</font><br/>").append("　　")
                .append(quote?.contentTranslateAuthor)
            hasAdd = true
        }
        if (DeviceUtils.isNotEmptyString(quote?.contentTranslateDate) && html.isNotEmpty()) {
            html.append(" <font color=\"#666666\" >(").append(quote?.contentTranslateDate)
                .append(")</font>")
            hasAdd = true
        }
        if (DeviceUtils.isNotEmptyString(quote?.contentTranslateAbout) && html.isNotEmpty()) {
            html.append("<br/><font color=\"#666666\" >[关于我们:]</font><br/> ").append("　　")
                .append(quote?.contentTranslateAbout)
            hasAdd = true
        }
        if (DeviceUtils.isNotEmptyString(quote?.contentTranslateNote) && html.isNotEmpty()) {
            html.append("<br/><font color=\"#999999\" >[翻译备注:]</font><br/> ").append("　　")
                .append(quote?.contentTranslateNote)
            hasAdd = true
        }
        llContent = findViewById(R.id.ll_content_translator)
        bindSection(llContent, html, DeviceUtils.isNotEmptyString(quote?.contentTranslateAuthorId))


        // The tidier section follows the same rule: the date and note attach only after the tidier
        // name has been written.
        html.setLength(0)
        if (DeviceUtils.isNotEmptyString(quote?.tidier)) {
            html.append("<font color=\"#999999\" >整理:</font><br/>").append("　　")
                .append(quote?.tidier)
            hasAdd = true
        }
        if (DeviceUtils.isNotEmptyString(quote?.tidyDate) && html.isNotEmpty()) {
            html.append(" <font color=\"#666666\" >(").append(quote?.tidyDate).append(")</font>")
            hasAdd = true
        }
        if (DeviceUtils.isNotEmptyString(quote?.tidierNote) && html.isNotEmpty()) {
            html.append("<br/>")
            html.append("<font color=\"#999999\" >[整理备注:]</font><br/> ").append("　　")
                .append(quote?.tidierNote)
            hasAdd = true
        }
        llContent = findViewById(R.id.ll_content_tidier)
        bindSection(llContent, html, DeviceUtils.isNotEmptyString(quote?.tiderAuthorId))


        // When no section produced text, the whole content container is hidden. Individual
        // sections were already hidden by bindSection.
        val llcContent = findViewById<LinearLayoutCompat>(R.id.llc_content)
        llcContent.visibility = if (hasAdd) View.VISIBLE else View.GONE
    }

    // Expects the container's child 0 to be a TextView and child 1 an ImageView; the casts throw
    // if the layout differs. An empty buffer hides the whole container.
    private fun bindSection(
        vg: ViewGroup,
        html: StringBuffer,
        hasFunc: Boolean
    ) {
        if (html.isNotEmpty()) {
            vg.visibility = View.VISIBLE
            val tv = vg.getChildAt(0) as TextView
            val ivFunc = vg.getChildAt(1) as ImageView
            tv.text = toSpannedText(html)
            ivFunc.visibility = if (hasFunc) View.VISIBLE else View.GONE
            // The click listener is set even when the icon is hidden, because a GONE view receives
            // no taps.
            ivFunc.setOnClickListener(this)
        } else {
            vg.visibility = View.GONE
        }
    }

    // From API 24 (N), the flags overload of Html.fromHtml is used; older devices use the
    // single-argument form.
    private fun toSpannedText(buffer: StringBuffer): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
            buffer.toString(),
            Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_MODE_LEGACY
        ) else Html.fromHtml(buffer.toString())
    }

    // The listener sits on each section's icon, so the section is identified by the icon's parent
    // id. Type 1, 2 or 3 tells ActivityAuthorDetail whether the id is the author, the translator
    // or the tidier.
    override fun onClick(v: View?) {
        if (DeviceUtils.isRapidClick()) {
            return
        }

        val parent = v?.parent as View
        AppLog.info("更多点击")
        var bundle: Bundle? = null
        var clazz: Class<*>? = null
        when (parent.id) {
            R.id.ll_content_description -> {
                clazz = ActivityWebView::class.java
                // A description tap with no related URL does nothing.
                if (!DeviceUtils.isNotEmptyString(quote?.contentCorrelationUrl)) {
                    return
                }
                bundle = Bundle()
                bundle.putString("url", quote?.contentCorrelationUrl)
            }
            R.id.ll_content_author -> {
                clazz = ActivityAuthorDetail::class.java
                bundle = Bundle()
                bundle.putString("id", quote?.contentAuthorId)
                bundle.putInt("type", 1)
            }
            R.id.ll_content_translator -> {
                clazz = ActivityAuthorDetail::class.java
                bundle = Bundle()
                bundle.putString("id", quote?.contentTranslateAuthorId)
                bundle.putInt("type", 2)
            }
            R.id.ll_content_tidier -> {
                clazz = ActivityAuthorDetail::class.java
                bundle = Bundle()
                bundle.putString("id", quote?.tiderAuthorId)
                bundle.putInt("type", 3)
            }
        }
        // Any other parent leaves clazz null, so nothing opens.
        if (null == clazz) {
            return
        }

        openActivityWithExtras(clazz, bundle)
    }

    // The handler is created during construction on the main thread, so its messages run there and
    // can touch views. Each message id places an ad in one fixed frame, and returning true marks
    // the message as handled.
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            ADVERT_TOP ->
                AdHelper.createBannerAd(activity, findViewById(R.id.fl_0))
            ADVERT_SUMMARY ->
                AdHelper.createAd(activity, findViewById(R.id.fl_1))
            ADVERT_AUTHOR ->
                AdHelper.createAd(activity, findViewById(R.id.fl_2))
            ADVERT_TRANSLATE ->
                AdHelper.createAd(activity, findViewById(R.id.fl_3))
            ADVERT_TIDIER ->
                AdHelper.createAd(activity, findViewById(R.id.fl_4))
            ADVERT_PROVERB ->
                AdHelper.createAd(activity, findViewById(R.id.fl_5))
        }
        true
    })

    // The ids are distinct so that each sendEmptyMessageDelayed and removeMessages call targets a
    // single ad frame.
    companion object {
        private const val ADVERT_TOP = 0x00004401
        private const val ADVERT_SUMMARY = 0x00004402
        private const val ADVERT_AUTHOR = 0x00004403
        private const val ADVERT_TRANSLATE = 0x00004404
        private const val ADVERT_TIDIER = 0x00004405
        private const val ADVERT_PROVERB = 0x00004406
    }
}
