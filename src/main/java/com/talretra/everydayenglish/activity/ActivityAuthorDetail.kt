/*
 * Shows the details of one author, translator or compiler, picked by the "type" and "id" intent
 * extras. The author comes from AuthorUtil and, when it carries a nationality id, a nationality
 * record comes from NationalityUtil. onCreate loads both records before calling bindAuthorInfo,
 * because that method reads them to build HTML text for the name, nationality, intro and notes
 * sections. bindSection shows or hides each section and routes its link icon's clicks to onClick,
 * which chooses a target screen from the id of the icon's parent section. The report dialog, ads
 * and screenshot sharing hang off the same activity.
 */
package com.talretra.everydayenglish.activity

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.InputDialog
import com.talretra.everydayenglish.database.Author
import com.talretra.everydayenglish.database.Nationality
import com.talretra.everydayenglish.util.AppApiConnector
import com.talretra.everydayenglish.util.AuthorUtil
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.NationalityUtil
import com.talretra.everydayenglish.view.ShareDialog
import com.tencent.bugly.crashreport.CrashReport
import com.dalvoro.net.HttpAsyncExecutor
import java.util.HashMap

class ActivityAuthorDetail : BaseActivity(), View.OnClickListener {
    lateinit var utilAuthor: AuthorUtil
    lateinit var utilNationality: NationalityUtil
    /**
     * Only onCreate assigns this, through the private setter. It stays null when AuthorUtil finds
     * no match, and bindAuthorInfo then closes the screen.
     */
    var author: Author? = null
        private set
    /**
     * This stays null unless the author has a non-empty nationalityId and NationalityUtil returns
     * a record. When it is null, the nationality section falls back to the author's own
     * nationality text.
     */
    private var nationality: Nationality? = null
    /**
     * This is created lazily on the first report tap and reused after that, so any callback built
     * into it is built only once.
     */
    var reportDialog: InputDialog? = null
    private var shareDialog: ShareDialog? = null

    /**
     * The parent layout must hold a TextView at child index 1 and an ImageView at index 2.
     * Different children at those positions fail the casts at runtime.
     */
    private fun bindSection(
        parent: ViewGroup,
        content: StringBuffer,
        showLink: Boolean
    ) {
        // An empty buffer hides the whole section, so a section with no data takes no space.
        if (content.isNotEmpty()) {
            parent.visibility = View.VISIBLE
            val tvContent = parent.getChildAt(1) as TextView
            val iconLink = parent.getChildAt(2) as ImageView
            // FROM_HTML_MODE_COMPACT is only available from API 24. Older devices use the
            // deprecated one-argument overload.
            tvContent.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(content.toString(), Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(content.toString())
            }
            iconLink.visibility = if (showLink) View.VISIBLE else View.GONE
            // The listener is attached even when the icon is GONE, but a GONE view gets no clicks.
            // showLink therefore decides whether onClick can be reached from this section.
            iconLink.setOnClickListener(this)
        } else {
            parent.visibility = View.GONE
        }
    }

    fun bindAuthorInfo() {
        // With a null author there is nothing to bind, so the screen shows a toast and finishes.
        if (author == null) {
            showToast("信息不存在 请重试")
            finish()
            return
        }

        // 名称区域
        run {
            val name = StringBuffer()
            if (DeviceUtils.isNotEmptyString(author?.name)) {
                name.append("　　").append(author?.name)
            }
            if (DeviceUtils.isNotEmptyString(author?.nameTranslate)) {
                if (name.isNotEmpty()) {
                    name.append("<br/>")
                }
                name.append("　　").append(author?.nameTranslate)
            }
            if (DeviceUtils.isNotEmptyString(author?.nameNote)) {
                if (name.isNotEmpty()) {
                    name.append("<br/><font color=\"#999999\" >[别　名:]</font><br/>")
                }
                name.append("　　").append(author?.nameNote)
            }
            if (DeviceUtils.isNotEmptyString(author?.nameTranslateNote)) {
                if (name.isNotEmpty()) {
                    name.append("<br/>")
                }
                name.append("　　").append(author?.nameTranslateNote)
            }

            // 生卒日期
            if (DeviceUtils.isNotEmptyString(author?.birthDate) || DeviceUtils.isNotEmptyString(author?.deadDate)) {
                if (name.isNotEmpty()) {
                    name.append("<br/><font color=\"#999999\" >[生　卒:]</font><br/>")
                }
                name.append("　　")
                if (DeviceUtils.isNotEmptyString(author?.birthDate)) {
                    name.append(author?.birthDate)
                    if (DeviceUtils.isNotEmptyString(author?.deadDate)) {
                        name.append(" - ").append(author?.deadDate)
                    }
                } else {
                    name.append("未知 - ").append(author?.deadDate)
                }
            }
            // 职称
            if (DeviceUtils.isNotEmptyString(author?.professionalTitle)) {
                if (name.isNotEmpty()) {
                    name.append("<br/><font color=\"#999999\" >[职　称:]</font><br/>")
                }
                name.append("　　").append(author?.professionalTitle)
            }
            val llName = findViewById<ViewGroup>(R.id.ll_name)
            bindSection(llName, name, false)
        }

        // 国籍区域
        run {
            val nationalityInfo = StringBuffer()
            // Fields from the nationality record take priority over the author's plain nationality
            // string. Only one of the two sources is ever used.
            if (nationality != null) {
                // 国家全称
                if (DeviceUtils.isNotEmptyString(nationality?.name)) {
                    nationalityInfo.append("　　").append(nationality?.name)
                }
                // 国家简称
                if (DeviceUtils.isNotEmptyString(nationality?.shortName)) {
                    if (nationalityInfo.isNotEmpty()) {
                        nationalityInfo.append("<font color=\"#666666\" > (")
                            .append(nationality?.shortName).append(")</font>")
                    } else {
                        nationalityInfo.append("　　").append(nationality?.shortName)
                    }
                }
                // 国家译名
                if (DeviceUtils.isNotEmptyString(nationality?.nameTranslate)) {
                    if (nationalityInfo.isNotEmpty()) {
                        nationalityInfo.append("<br/>")
                    }
                    nationalityInfo.append("　　").append(nationality?.nameTranslate)
                }
                // 简称译名
                if (DeviceUtils.isNotEmptyString(nationality?.shortNameTranslate)) {
                    if (nationalityInfo.isNotEmpty()) {
                        nationalityInfo.append("<font color=\"#666666\" > (")
                            .append(nationality?.shortNameTranslate).append(")</font>")
                    } else {
                        nationalityInfo.append("　　").append(nationality?.shortNameTranslate)
                    }
                }

            } else {
                if (DeviceUtils.isNotEmptyString(author?.nationality)) {
                    nationalityInfo.append("　　").append(author?.nationality)
                }
            }
            val llNationality = findViewById<ViewGroup>(R.id.ll_nationality)
            // The link icon depends on nationalityId, not on whether the lookup succeeded. The
            // icon is therefore shown even when the text came from the fallback string.
            bindSection(
                llNationality,
                nationalityInfo,
                DeviceUtils.isNotEmptyString(author?.nationalityId)
            )
        }

        // 简介区域
        run {
            val intro = StringBuffer()
            if (DeviceUtils.isNotEmptyString(author?.description)) {
                intro.append("　　").append(author?.description)
            }
            if (DeviceUtils.isNotEmptyString(author?.intro)) {
                if (intro.isNotEmpty()) {
                    intro.append("<br/><font color=\"#999999\" >[人物生平:]</font><br/>")
                }
                intro.append("　　").append(author?.intro)
            }
            val llIntro = findViewById<ViewGroup>(R.id.ll_intro)
            // The intro link appears only when introUrl is set, and onClick checks the URL again
            // before opening it.
            bindSection(llIntro, intro, DeviceUtils.isNotEmptyString(author?.introUrl))
        }

        // 备注区域
        run {
            val notes = StringBuffer()
            if (DeviceUtils.isNotEmptyString(author?.notes)) {
                notes.append("　　").append(author?.notes)
            }
            val llNote = findViewById<ViewGroup>(R.id.ll_note)
            // Notes never offer a link, so their icon always stays hidden.
            bindSection(llNote, notes, false)
        }
    }

    override fun onClick(v: View?) {
        // Taps that come too quickly after the previous one are dropped, so a double tap cannot
        // open two screens.
        if (DeviceUtils.isRapidClick()) return
        // Only the link icons wired in bindSection register this listener. Because an icon's
        // parent is its section layout, the section id tells which link was tapped.
        val parent: View = v?.parent as View
        when (parent.id) {
            R.id.ll_intro -> {
                if (DeviceUtils.isNotEmptyString(author?.introUrl)) {
                    val bundle = Bundle()
                    bundle.putString("url", author?.introUrl)
                    openActivityWithExtras(ActivityWebView::class.java, bundle)
                }

            }

            // This branch does not check nationalityId. It relies on bindSection keeping the icon
            // hidden when the id is empty.
            R.id.ll_nationality -> {
                val bundle = Bundle()
                bundle.putString("id", author?.nationalityId)
                openActivityWithExtras(ActivityNationalityDetail::class.java, bundle)
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_author_detail)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // A missing extra defaults to 1, the author title. Values other than 1, 2 and 3 leave the
        // toolbar title from the layout unchanged.
        val type = intent.getIntExtra("type", 1)
        when (type) {
            1 -> {
                findViewById<Toolbar>(R.id.toolbar).title = "作者详情"
            }

            2 -> {
                findViewById<Toolbar>(R.id.toolbar).title = "翻译者详情"
            }

            3 -> {
                findViewById<Toolbar>(R.id.toolbar).title = "整理者详情"
            }
        }
        utilAuthor = AuthorUtil(this)
        utilNationality = NationalityUtil(this)
        // Both util objects must exist before this lookup. The nationality lookup that follows
        // also needs the author's nationalityId.
        author = utilAuthor.getAuthor(intent.getStringExtra("id"))
        if (DeviceUtils.isNotEmptyString(author?.nationalityId)) {
            nationality = utilNationality.getNationality(author?.nationalityId)
        }
        findViewById<TextView>(R.id.tv_report).setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            // Reports need an author id, so the button does nothing for a missing or id-less
            // author.
            if (!DeviceUtils.isNotEmptyString(author?.authorId)) return@setOnClickListener
            if (reportDialog == null) {
                reportDialog = InputDialog(context) { result ->
                    val input = result.getTag(R.id.value) as String
                    // Input that is blank after trimming is discarded without any request or
                    // toast.
                    val description = input.trim()
                    if (description.isNotEmpty()) {
                        // The trimmed description is passed as the task's only parameter, which
                        // makes it params[0] in doInBackground. The network and report calls run
                        // off the main thread.
                        executor.execute(
                            context, object : HttpAsyncExecutor.RequestTask<String, Void, Int>() {
                                override fun doInBackground(vararg params: String?): Int {
                                    val report = StringBuffer()
                                        .append("type:作者错误反馈\t")
                                        .append("authorId:").append(author?.authorId).append("\t")
                                        .append(params[0])
                                    // The report text is sent through Bugly's caught-exception
                                    // channel, separately from the feedback API call below it.
                                    CrashReport.postCatchedException(RuntimeException(report.toString()))
                                    val map = HashMap<String, String>()
                                    map["type"] = "作者错误反馈"
                                    map["authorId"] = author!!.authorId
                                    map["description"] = params[0]!!
                                    AppApiConnector().submitFeedback(context, "作者错误反馈", "作者ID: ${author?.authorId}", params[0])

                                    return -1
                                }

                                // This runs on the main thread after the background work and
                                // always shows the success toast, whatever value doInBackground
                                // returned.
                                override fun onPostExecute(result: Int) {
                                    showToast("反馈成功 我们将会尽快审查")
                                }

                            },
                            description
                        )
                    }
                }.setTitle("错误反馈")
                    .setHint("请输入错误描述信息...\r\n\r\n关注[英语名言名句]公众号了解更多\r\n^_^ 打开 关于我们 扫码即可关注...")
            }
            this.reportDialog?.show()
        }
        // Binding happens after the listeners are set up. If the author is null, finish() is
        // requested here, but the ad code below still runs in this call.
        bindAuthorInfo()
        if (AdManager.isAdEnabled()) {
            // Posting to the toolbar defers ad creation until the view has been attached and laid
            // out, so the ad containers already exist.
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.createBannerAd(
                    context,
                    findViewById(R.id.fl_0)
                )
                AdHelper.createAdThrottled(
                    context,
                    findViewById(R.id.fl_1),
                    2,
                    1
                )
                AdHelper.createAdThrottled(
                    context,
                    findViewById(R.id.fl_2),
                    2,
                    1
                )
                AdHelper.showDelayedAd(
                    context,
                    30,
                    1,
                    true
                )
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_share, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            if (shareDialog == null) shareDialog = ShareDialog(this)
            // A new screenshot of the container is taken on every share tap, so the dialog always
            // reflects the current content.
            shareDialog?.shareScreenshot(findViewById<LinearLayoutCompat>(R.id.llc_container))
            // The dialog is shown only if it is not already visible, which avoids calling show on
            // a dialog that is already open.
            if (!shareDialog!!.isShowing) shareDialog?.show()
            return true
        }
        // Other items, such as home navigation, go to the default handling.
        return super.onOptionsItemSelected(item)
    }
}
