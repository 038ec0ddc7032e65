/*
 * Collects a new author's details, checks them and inserts an Author row through AuthorUtil on a
 * background task. Both the toolbar text button and the save menu item call saveAuthor, and each
 * skips the call when DeviceUtils.isRapidClick() says the tap came too quickly. The nationality
 * field holds a record picked in ActivityNationality (request code 1). onActivityResult stores
 * that record, and the text watcher drops it once the field's text no longer begins with its name.
 * After a successful insert, the new row id and authorId go back to the caller, a change broadcast
 * is sent, and the screen closes.
 */
package com.talretra.everydayenglish.activity

import android.app.Activity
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
import com.talretra.everydayenglish.view.DateTimePicker.DateSelectListener
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.util.UtilDateTime
import kotlinx.android.synthetic.main.activity_author_new.*

class ActivityAuthorNew : BaseActivity() {
  lateinit var utilAuthor: AuthorUtil
  lateinit var utilNationality: NationalityUtil
  // Set by the picker result and cleared by the text watcher; saveAuthor reads it, so typed
  // nationality text alone is never saved.
  var nationality: Nationality? = null
  val utilDateTime = UtilDateTime()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_author_new)
    setSupportActionBar(toolbar)
    toolbar.setNavigationOnClickListener { finish() }
    utilAuthor = AuthorUtil(activity)
    utilNationality = NationalityUtil(activity)
    // Both multi-line fields share one stateless listener so they can scroll inside the outer
    // scrolling layout.
    et_description.setOnTouchListener(TouchListener)
    et_intro.setOnTouchListener(TouchListener)

    et_nationality.addTextChangedListener(object : SimpleTextWatcher<EditText>() {
      override fun afterTextChanged(s: Editable?) {
        // 国籍名称被修改后清除已选国籍
        val text = et_nationality.text.toString().trim()
        // Example: after the user picks a record named "Japan", the field reads "Japan (suffix)"
        // and the selection is kept; editing the text to "Japa" clears it.
        if (nationality != null && !text.startsWith(nationality!!.name)) {
          nationality = null
        }
      }
    })

    tv_save.setOnClickListener {
      if (DeviceUtils.isRapidClick()) return@setOnClickListener
      saveAuthor()
    }
    iv_nationality.setOnClickListener {
      if (DeviceUtils.isRapidClick()) return@setOnClickListener
      // The request code 1 must match the check in onActivityResult.
      openActivityForResult(ActivityNationality::class.java, 1)
    }
    iv_birth.setOnClickListener {
      showDateTimePicker(object : DateSelectListener {
        override fun onDateSelected(timeMillis: Long) {
          // The pattern gives a four-digit year, two-digit month and two-digit day joined by
          // hyphens.
          et_birth.setText(utilDateTime.formatDate("%1\$tY-%<tm-%<td", timeMillis))
        }
      }, null)
    }
    iv_dead.setOnClickListener {
      showDateTimePicker(object : DateSelectListener {
        override fun onDateSelected(timeMillis: Long) {
          et_dead.setText(utilDateTime.formatDate("%1\$tY-%<tm-%<td", timeMillis))
        }
      }, null)
    }

    if (AdManager.isAdEnabled()) {
      // post defers ad creation to a later message-loop pass, after onCreate has returned.
      toolbar.post {
        AdHelper.createBannerAdThrottled(activity, fl_0, 2, 1)
        AdHelper.createAdThrottled(activity, fl_1, 2, 1)
        AdHelper.createAdThrottled(activity, fl_2, 2, 1)
        AdHelper.showDelayedAd(activity, 5, 1, true)
      }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.activity_save, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.action_save -> {
        if (DeviceUtils.isRapidClick()) return true
        saveAuthor()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  fun saveAuthor() {
    // 读取内容
    val name = et_name.text.toString().trim()
    val nameTranslate = et_name_cn.text.toString().trim()

    // Only the two name fields are required; the first empty one shows a toast and stops the save.
    if (!DeviceUtils.isNotEmptyString(name)) {
      showToast("作者姓名不能为空")
      return
    } else if (!DeviceUtils.isNotEmptyString(nameTranslate)) {
      showToast("作者中文姓名不能为空")
      return
    }

    val author = Author()
    author.name = DeviceUtils.normalizeText(name)
    // The id is an uppercase MD5 of the normalized name, so two names that normalize alike count
    // as the same author and are rejected as duplicates.
    author.authorId = DeviceUtils.md5Upper(author.name)
    if (utilAuthor.exists(author.authorId)) {
      showToast("该作者已经存在 请重新输入")
      return
    }
    author.type = 2
    author.authorType = 1
    author.nameTranslate = DeviceUtils.stripWhitespace(nameTranslate)
    author.nameNote = DeviceUtils.stripWhitespace(et_nick.text.toString().trim())
    author.nameTranslateNote = DeviceUtils.stripWhitespace(et_nick_cn.text.toString().trim())
    author.birthDate = DeviceUtils.stripWhitespace(et_birth.text.toString().trim())
    author.deadDate = DeviceUtils.stripWhitespace(et_dead.text.toString().trim())
    author.professionalTitle = DeviceUtils.stripWhitespace(et_job.text.toString().trim())
    // Description and intro keep their raw text, line breaks included; the URL is encoded and the
    // other fields have their whitespace stripped.
    author.description = et_description.text.toString()
    author.intro = et_intro.text.toString()
    author.introUrl = DeviceUtils.urlEncode(et_url.text.toString())
    author.notes = DeviceUtils.stripWhitespace(et_notes.text.toString())
    // Without a picked nationality, the Author keeps its default nationality fields.
    if (nationality != null) {
      author.nationality = nationality?.nameTranslate
      author.nationalityId = nationality?.nationalityId
    }
    executor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, Void, Boolean>() {
      // Written on the background thread and read in onPostExecute to return the new row id.
      var resultId: Long = 0L
      override fun doInBackground(vararg params: String): Boolean {
        resultId = utilAuthor.insert(author)
        // A positive row id from insert counts as success.
        return resultId > 0
      }

      override fun onPostExecute(success: Boolean?) {
        if (success!!) {
          showToast("新增作者信息成功")
          // The result, broadcast and finish run 800 ms later, so the toast appears while the
          // screen is still shown.
          et_name.postDelayed({
            val intent = Intent()
            intent.putExtra("id", resultId)
            intent.putExtra("authorId", author.authorId)
            setResult(Activity.RESULT_OK, intent)
            broadcastManager.sendBroadcast("com.talretra.everydayenglish.common.ACTION_AUTHOR_CHANGE")
            finish()
          }, 800)
        } else {
          showToast("新增失败 请重试")
        }
      }
    })
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Cancelled or failed results leave the current nationality unchanged.
    when (resultCode) {
      Activity.RESULT_OK -> {
      }
      else -> return
    }
    if (requestCode == 1) {
      nationality = utilNationality.findById(data?.getStringExtra("nationalityId"))
      if (nationality != null) {
        et_nationality.setText(nationality?.name)
        if (DeviceUtils.isNotEmptyString(nationality?.nameTranslate)) {
          // The suffix comes after the name, so the watcher's startsWith check still keeps the
          // selection.
          et_nationality.append(buildSuffixSpan(nationality?.nameTranslate))
        }
      }
    }
  }

  fun buildSuffixSpan(suffix: String?): SpannableString {
    // Example: suffix "X" gives " (X)", shown at 0.9 size in grey; the caller passes only
    // non-empty suffixes.
    val span = SpannableString(String.format(" (%1\$s)", suffix))
    span.setSpan(RelativeSizeSpan(0.9f), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    span.setSpan(ForegroundColorSpan(ActivityCompat.getColor(activity, R.color.gray_66)), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return span
  }

  // 让多行输入框在外层滚动布局中自行滚动
  private object TouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
      // The parent may not intercept any event in the gesture until ACTION_UP releases it;
      // returning false lets the EditText handle the touch as usual.
      v.parent.requestDisallowInterceptTouchEvent(true)
      when (event.action and MotionEvent.ACTION_MASK) {
        MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
      }
      return false
    }
  }
}
