/*
 * Shows the details of one nationality record, looked up through NationalityUtil by the "id"
 * intent extra. onCreate loads the record, sets up the report button and the share menu, and then
 * calls bindNationalityInfo. That method builds three HTML blocks (names and facts, description,
 * notes) in one reused StringBuffer and passes each to bindSection, which shows or hides the
 * matching layout. Tapping a section's image reaches onClick, which opens a web view for the
 * description URL. Feedback is sent on a background task, and ads are added after layout when
 * enabled.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.InputDialog
import com.talretra.everydayenglish.database.Nationality
import com.talretra.everydayenglish.util.AppApiConnector
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.NationalityUtil
import com.talretra.everydayenglish.view.ShareDialog
import com.tencent.bugly.crashreport.CrashReport
import com.dalvoro.net.HttpAsyncExecutor

class ActivityNationalityDetail : BaseActivity(), View.OnClickListener {
    /**
     * Stays null when the lookup finds nothing, and bindNationalityInfo then closes the screen.
     * Only this class can assign it.
     */
    var nationality: Nationality? = null
        private set
    /**
     * Created on the first report click and reused on later clicks, so text typed before is kept
     * while the activity lives.
     */
    var feedbackDialog: InputDialog? = null
    private var shareDialog: ShareDialog? = null

    // Shows the section with the given HTML text, or hides it when there is no text
    private fun bindSection(layout: ViewGroup, sb: StringBuffer, hasMore: Boolean) {
        // An empty buffer hides the whole section, including its image.
        if (sb.isNotEmpty()) {
            layout.visibility = View.VISIBLE
            // The layout's child order is required: index 0 must be a TextView and index 1 an
            // ImageView, or these casts throw ClassCastException.
            val tvContent = layout.getChildAt(0) as TextView
            val ivMore = layout.getChildAt(1) as ImageView
            val html = sb.toString()
            // API 24 and above take the compact HTML mode. Older releases only have the
            // single-argument fromHtml.
            tvContent.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT) else Html.fromHtml(html)
            if (hasMore) {
                ivMore.visibility = View.VISIBLE
            } else {
                ivMore.visibility = View.GONE
            }
            // The listener is set even when the image is hidden. onClick tells the sections apart
            // by the id of the image's parent.
            ivMore.setOnClickListener(this)
        } else {
            layout.visibility = View.GONE
        }
    }

    private fun bindNationalityInfo() {
        // Without a record nothing can be shown. The return stops the binding below from running
        // after finish() is called.
        if (nationality == null) {
            showToast("信息不存在 请重试")
            finish()
            return
        }

        val sb = StringBuffer()
        sb.setLength(0)
        if (DeviceUtils.isNotEmptyString(nationality?.name)) {
            sb.append("<font color=\"#999999\" > ").append("国家名称").append(":</font><br/>")
            sb.append("　　").append(nationality?.name)
        }
        // The short name becomes a parenthesised suffix only when a name was already written. For
        // example, name "France" and shortName "FR" give the heading, then "France" followed by
        // "(FR)". With no name, the short name gets the heading itself.
        if (DeviceUtils.isNotEmptyString(nationality?.shortName)) {
            if (sb.isNotEmpty()) {
                sb.append("<font color=\"#666666\" > ").append("(").append(nationality?.shortName).append(")</font>")
            } else {
                sb.append("<font color=\"#999999\" > ").append("国家名称").append(":</font><br/>")
                sb.append("　　").append(nationality?.shortName)
            }
        }
        if (DeviceUtils.isNotEmptyString(nationality?.nameTranslate)) {
            // A line break is added only when the buffer already holds text, so the first entry
            // never starts with an empty line.
            if (sb.isNotEmpty()) {
                sb.append("<br/>")
            }
            sb.append("<font color=\"#999999\" > ").append("中文名称").append(":</font><br/>")
            sb.append("　　").append(nationality?.nameTranslate)
        }
        if (DeviceUtils.isNotEmptyString(nationality?.shortNameTranslate)) {
            // This checks nameTranslate, not the buffer, so the translated short name is a suffix
            // only after a translated name. Otherwise it opens its own heading on a new line.
            if (DeviceUtils.isNotEmptyString(nationality?.nameTranslate)) {
                sb.append("<font color=\"#666666\" > ").append("(").append(nationality?.shortNameTranslate).append(")</font>")
            } else {
                if (sb.isNotEmpty()) {
                    sb.append("<br/>")
                }
                sb.append("<font color=\"#999999\" > ").append("中文名称").append(":</font><br/>")
                sb.append("　　").append(nationality?.shortNameTranslate)
            }
        }
        if (DeviceUtils.isNotEmptyString(nationality?.area)) {
            if (sb.isNotEmpty()) {
                sb.append("<br/>")
            }
            sb.append("<font color=\"#999999\" > ").append("所在区域").append(":</font><br/>")
            sb.append("　　").append(nationality?.area)
        }
        if (DeviceUtils.isNotEmptyString(nationality?.capital)) {
            if (sb.isNotEmpty()) {
                sb.append("<br/>")
            }
            sb.append("<font color=\"#999999\" > ").append("国家首都").append(":</font><br/>")
            sb.append("　　").append(nationality?.capital)
        }
        if (DeviceUtils.isNotEmptyString(nationality?.politicalSystem)) {
            if (sb.isNotEmpty()) {
                sb.append("<br/>")
            }
            sb.append("<font color=\"#999999\" > ").append("政治体制").append(":</font><br/>")
            sb.append("　　").append(nationality?.politicalSystem)
        }
        if (DeviceUtils.isNotEmptyString(nationality?.populationSize)) {
            if (sb.isNotEmpty()) {
                sb.append("<br/>")
            }
            sb.append("<font color=\"#999999\" > ").append("人口总数").append(":</font><br/>")
            sb.append("　　").append(nationality?.populationSize)
        }

        val nameLayout = findViewById<LinearLayout>(R.id.ll_name)
        // The facts section never shows the image, so nothing is clickable there.
        bindSection(nameLayout, sb, false)

        // Clearing the buffer is required here. Without it, the description section would repeat
        // all of the facts above it.
        sb.setLength(0)
        if (DeviceUtils.isNotEmptyString(nationality?.description)) {
            sb.append("<font color=\"#999999\" > ").append("简述").append(":</font><br/>")
            sb.append("　　").append(nationality?.description)
        }
        val introLayout = findViewById<LinearLayout>(R.id.ll_intro)
        // The image is shown only when a description URL exists, because onClick has nothing to
        // open without one.
        bindSection(introLayout, sb, DeviceUtils.isNotEmptyString(nationality?.descriptionUrl))

        sb.setLength(0)
        if (DeviceUtils.isNotEmptyString(nationality?.notes)) {
            sb.append("<font color=\"#999999\" > ").append("备注").append(":</font><br/>")
            sb.append("　　").append(nationality?.notes)
        }
        val noteLayout = findViewById<LinearLayout>(R.id.ll_note)
        bindSection(noteLayout, sb, false)
    }

    override fun onClick(v: View?) {
        // Taps that come too quickly after the last one are ignored.
        if (DeviceUtils.isRapidClick()) return
        // The clicked view is the section's image, so its parent's id names the section. Only
        // ll_intro leads anywhere, so taps in the other sections do nothing.
        val parent = v?.parent as View
        val id = parent.id
        when (id) {
            R.id.ll_intro -> if (DeviceUtils.isNotEmptyString(nationality?.descriptionUrl)) {
                val params = Bundle()
                params.putString("url", nationality?.descriptionUrl)
                openActivityWithExtras(ActivityWebView::class.java, params)
            }
        }
    }

    /**
     * Assigned in onCreate before any lookup, and must not be read earlier.
     */
    lateinit var utilNationality: NationalityUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nationality_detail)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        utilNationality = NationalityUtil(this)
        // A missing extra or an unknown id leaves nationality null, which bindNationalityInfo
        // handles.
        nationality = utilNationality.findById(intent.getStringExtra("id"))

        findViewById<TextView>(R.id.tv_report).setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            // The report button does nothing unless the record has an id to report against.
            if (DeviceUtils.isNotEmptyString(nationality?.nationalityId)) {
                if (null == feedbackDialog) {
                    feedbackDialog = InputDialog(activity, View.OnClickListener { view ->
                        val message = view.getTag(R.id.value) as String
                        // Input is trimmed, and text that is blank after trimming is dropped
                        // without a request.
                        val errorDescription = message.trim()
                        if (errorDescription.isNotEmpty()) {
                            // The trimmed text arrives in doInBackground as params[0].
                            executor.execute(activity, object : HttpAsyncExecutor.RequestTask<String?, Void?, Int>() {
                                override fun doInBackground(vararg params: String?): Int? {
                                    // log
                                    val log = (StringBuffer().append("type:").append("国家错误反馈").append("\t")
                                            .append("nationalityId:").append(nationality!!.nationalityId).append("\t")
                                            .append(params[0]))
                                    // The feedback, tagged with the nationality id, is also posted
                                    // to the crash reporter as a caught exception. This gives a
                                    // log entry separate from the feedback submission.
                                    CrashReport.postCatchedException(RuntimeException(log.toString()))
                                    // submit feedback
                                    val data = HashMap<String, String>()
                                    data["type"] = "国家错误反馈"
                                    data["nationalityId"] = nationality!!.nationalityId
                                    data["description"] = params[0]!!
                                    AppApiConnector().submitFeedback(activity, "国家错误反馈", "国家ID: " + nationality!!.nationalityId, params[0])
                                    // The returned value is not examined, and onPostExecute does
                                    // not read its result.
                                    return -1
                                }

                                override fun onPostExecute(result: Int?) {
                                    // The toast appears whenever the task completes, whatever the
                                    // submission did.
                                    showToast("反馈成功 我们将会尽快审查")
                                }
                            }, errorDescription)
                        }
                    })
                            .setTitle("错误反馈")
                            .setHint("请输入错误描述信息...\r\n\r\n关注[英语名言名句]公众号了解更多\r\n^_^ 打开 关于我们 扫码即可关注...")
                }
                // show() runs on every valid click, but the dialog is built only once.
                feedbackDialog?.show()
            }
        }

        // Runs after the lookup and the listener setup, and may finish the activity if the record
        // is missing.
        bindNationalityInfo()

        if (AdManager.isAdEnabled()) {
            // 广告
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.createBannerAdThrottled(activity, findViewById(R.id.fl_0), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById(R.id.fl_1), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById(R.id.fl_2), 2, 1)
                AdHelper.showDelayedAd(activity, 30, 1, true)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_share, menu)
        // Returning true lets the inflated share item appear in the action bar.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                if (null == shareDialog) {
                    shareDialog = ShareDialog(this)
                }
                // The container is captured for sharing before the dialog is shown. Reusing the
                // dialog means it gets fresh content each time.
                shareDialog?.shareScreenshot(findViewById<LinearLayoutCompat>(R.id.llc_container))
                // The check keeps a second share tap from calling show() on a dialog that is
                // already open.
                if (!shareDialog!!.isShowing) {
                    shareDialog?.show()
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
