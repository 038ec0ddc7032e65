/*
 * Collects a translator's details from a form, builds an Author record from them and inserts it on
 * a background task. On success it returns the new row id and authorId to the caller, broadcasts a
 * change and closes. A nationality is chosen through ActivityNationality under request code 1, and
 * the result is stored in the nationality field, which saveTranslator later reads. A text watcher
 * clears that field when the user edits the name out. Save can be started from both tv_save and
 * the action_save menu item, and each path is guarded by the same rapid-click check.
 */
package com.talretra.everydayenglish.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.SimpleTextWatcher
import com.talretra.everydayenglish.database.Author
import com.talretra.everydayenglish.database.Nationality
import com.talretra.everydayenglish.util.AuthorUtil
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.NationalityUtil
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.util.UtilDateTime
import java.util.UUID

class ActivityTranslatorNew : BaseActivity() {

    /**
     * Assigned in onCreate before any listener can fire. Used for the duplicate-id check on the UI
     * thread and for the insert inside the background task.
     */
    lateinit var utilAuthor: AuthorUtil

    lateinit var utilNationality: NationalityUtil

    /**
     * Set only by onActivityResult and cleared by the text watcher. While it is null,
     * saveTranslator leaves the author's nationality fields at their defaults.
     */
    var nationality: com.talretra.everydayenglish.database.Nationality? = null

    private val utilDateTime: UtilDateTime = UtilDateTime()

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translator_new)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(
                object : View.OnClickListener {
                    public override fun onClick(v: View?) {
                        finish()
                    }
                })
        utilAuthor = AuthorUtil(getActivity())
        utilNationality = NationalityUtil(getActivity())
        // Keep the parent from intercepting touches so the multi-line field can scroll itself
        findViewById<EditText>(R.id.et_description).setOnTouchListener(
                object : View.OnTouchListener {
                    public override fun onTouch(v: View, event: MotionEvent): Boolean {

                        // Touches inside the field stop the parent from scrolling, so long text
                        // scrolls within the field. Lifting the finger hands interception back to the
                        // parent. Returning false lets the EditText still handle the event itself.
                        v.getParent().requestDisallowInterceptTouchEvent(true)
                        when (event.getAction() and MotionEvent.ACTION_MASK) {
                            MotionEvent.ACTION_UP -> {
                                v.getParent().requestDisallowInterceptTouchEvent(false)
                            }
                        }
                        return false
                    }
                })
        // Applies the same parent-interception handling as et_description, so the intro field can
        // also scroll its own text.
        findViewById<EditText>(R.id.et_intro).setOnTouchListener(
                object : View.OnTouchListener {
                    public override fun onTouch(v: View, event: MotionEvent): Boolean {

                        v.getParent().requestDisallowInterceptTouchEvent(true)
                        when (event.getAction() and MotionEvent.ACTION_MASK) {
                            MotionEvent.ACTION_UP -> {
                                v.getParent().requestDisallowInterceptTouchEvent(false)
                            }
                        }
                        return false
                    }
                })
        // Drop the selected nationality once the user edits its name out of the field
        findViewById<EditText>(R.id.et_nationality).addTextChangedListener(
                object : SimpleTextWatcher<EditText?>() {
                    public override fun afterTextChanged(s: Editable?) {
                        // The watcher uses contains rather than equals, so the appended
                        // translation suffix keeps the selection: "Name (Translated)" still
                        // contains "Name". onActivityResult assigns nationality before calling
                        // setText, so the watcher sees a matching name at that point and does not
                        // clear it.
                        val nationalityText: String = (findViewById(R.id.et_nationality) as EditText).text.toString().trim { it <= ' ' }
                        if (nationality != null && !nationalityText.contains(nationality!!.name)) {
                            nationality = null
                        }
                    }
                })
        findViewById<TextView>(R.id.tv_save).setOnClickListener(
                object : View.OnClickListener {
                    public override fun onClick(v: View?) {
                        if (DeviceUtils.isRapidClick()) {
                            return
                        }
                        saveTranslator()
                    }
                })
        findViewById<ImageView>(R.id.iv_nationality).setOnClickListener(
                object : View.OnClickListener {
                    public override fun onClick(v: View?) {
                        if (DeviceUtils.isRapidClick()) {
                            return
                        }
                        // Request code 1 matches the only branch handled in onActivityResult.
                        openActivityForResult(ActivityNationality::class.java, 1)
                    }
                })
        if (AdManager.isAdEnabled()) {
            // Posting to the toolbar defers ad creation until after onCreate has returned and the
            // current UI pass has run.
            findViewById<Toolbar>(R.id.toolbar).post(
                    object : Runnable {
                        public override fun run() {
                            AdHelper.createBannerAdThrottled(getActivity(), findViewById<FrameLayout>(R.id.fl_0), 2, 1)
                            AdHelper.createAdThrottled(getActivity(), findViewById<FrameLayout>(R.id.fl_1), 2, 1)
                            AdHelper.createAdThrottled(getActivity(), findViewById<FrameLayout>(R.id.fl_2), 2, 1)
                            AdHelper.showDelayedAd(getActivity(), 5, 2, true)
                        }
                    })
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        getMenuInflater().inflate(R.menu.activity_save, menu)
        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.action_save -> {
                if (DeviceUtils.isRapidClick()) {
                    return true
                }
                saveTranslator()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any non-OK result, such as a cancelled picker, leaves the current selection and the
        // field text untouched.
        if (resultCode != RESULT_OK) {
            return
        }

        when (requestCode) {
            1 -> {
                val nationalityId: String? = data?.getStringExtra("nationalityId")
                // A lookup that returns null clears any earlier selection but leaves the field
                // showing its old text.
                nationality = utilNationality.findById(nationalityId)
                if (nationality != null) {
                    (findViewById(R.id.et_nationality) as EditText).setText(nationality?.name)
                    // The gray suffix is appended only when a translated name exists. Otherwise
                    // the field holds just the plain name.
                    if (DeviceUtils.isNotEmptyString(nationality?.nameTranslate)) {
                        (findViewById(R.id.et_nationality) as EditText).append(buildNameSuffix(nationality?.nameTranslate))
                    }
                }
            }
        }
    }

    fun saveTranslator() {
        // This trim predicate removes every character up to and including the space, so control
        // characters at either end are stripped as well.
        val name: String = (findViewById(R.id.et_name) as EditText).text.toString().trim { it <= ' ' }
        if (!DeviceUtils.isNotEmptyString(name)) {
            showToast("翻译人姓名不能为空")
            return
        }
        val author: com.talretra.everydayenglish.database.Author = com.talretra.everydayenglish.database.Author()
        author.name = DeviceUtils.normalizeText(name)
        // Random UUID whose leading characters are replaced by the current timestamp
        val uuid: StringBuffer = StringBuffer(UUID.randomUUID().toString())
        val prefix: String = String.format("%1\$s-", utilDateTime.currentSimpleDateTimeString)
        // If the prefix is n characters long, it overwrites the first n of the 36 UUID characters.
        // If n exceeds 36, StringBuffer.replace clamps the end to the buffer length and the result
        // is the prefix alone.
        uuid.replace(0, prefix.length, prefix)
        author.authorId = uuid.toString()
        // Only the generated id is checked, so entering the same name twice is not rejected here.
        if (utilAuthor.exists(author.authorId)) {
            showToast("该翻译人已经存在 请重新输入")
            return
        }
        author.type = 2
        author.authorType = 2
        val nameNote: String = (findViewById(R.id.et_nick) as EditText).text.toString()
        author.nameNote = DeviceUtils.normalizeText(nameNote.trim { it <= ' ' })
        val jobTitle: String = (findViewById(R.id.et_job) as EditText).text.toString()
        // The title and notes go through stripWhitespace, while the name and nick go through
        // normalizeText. The description and intro are stored exactly as typed.
        author.professionalTitle = DeviceUtils.stripWhitespace(jobTitle.trim { it <= ' ' })
        author.description = (findViewById(R.id.et_description) as EditText).text.toString()
        author.intro = (findViewById(R.id.et_intro) as EditText).text.toString()
        // The URL is stored in its encoded form rather than as entered.
        author.introUrl = DeviceUtils.urlEncode((findViewById(R.id.et_url) as EditText).text.toString())
        author.notes = DeviceUtils.stripWhitespace((findViewById(R.id.et_notes) as EditText).text.toString())
        if (nationality != null) {
            author.nationality = nationality?.nameTranslate
            author.nationalityId = nationality?.nationalityId
        }
        getExecutor().execute(
                getActivity(),
                object : HttpAsyncExecutor.RequestTask<String, Void, Boolean?>() {
                    // Written on the background thread and read later by the delayed runnable,
                    // which puts it in the result intent.
                    var rowId: Long = 0

                    protected override fun doInBackground(vararg params: String): Boolean {
                        rowId = utilAuthor.insert(author)
                        // Success is defined as a positive row id returned by the insert.
                        return rowId > 0
                    }

                    protected override fun onPostExecute(result: Boolean?) {
                        if (result!!) {
                            showToast("新增翻译人信息成功")
                            // The result is set, the broadcast is sent and the activity finishes
                            // 800 ms after the success toast is shown.
                            findViewById<EditText>(R.id.et_name).postDelayed(
                                    object : Runnable {
                                        public override fun run() {
                                            val intent: Intent = Intent()
                                            intent.putExtra("id", rowId)
                                            intent.putExtra("authorId", author.authorId)
                                            setResult(RESULT_OK, intent)
                                            // Sent after setResult and before finish, so listeners
                                            // are notified while the caller is still waiting for
                                            // the result.
                                            getBroadcastManager().sendBroadcast("com.talretra.everydayenglish.common.ACTION_TRANSLATOR_CHANGE")
                                            finish()
                                        }
                                    }, 800)
                        } else {
                            showToast("新增失败 请重试")
                        }
                    }
                }, *arrayOf<String>())
    }

    fun buildNameSuffix(name: String?): SpannableString {
        // For example, a name of "X" becomes " (X)". Both spans cover the whole string, including
        // the leading space and the parentheses, scaling it to 0.9 and coloring it with gray_66.
        val suffixText: String = String.format(" (%1\$s)", name)
        val suffix: SpannableString = SpannableString(suffixText)
        suffix.setSpan(RelativeSizeSpan(0.9f), 0, suffix.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        suffix.setSpan(ForegroundColorSpan(ActivityCompat.getColor(getActivity(), R.color.gray_66)),
                0, suffix.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return suffix
    }
}
