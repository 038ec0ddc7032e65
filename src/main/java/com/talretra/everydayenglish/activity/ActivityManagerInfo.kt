/*
 * Lets the user create or edit one author record whose id is kept in
 * AppPreferences.managerAuthorId. onCreate fills the form from that author, and saveAuthor reads
 * the fields back, upserts them through AuthorUtil, stores the id, broadcasts a change and then
 * finishes. saveAuthor runs from the tv_save click or the toolbar save item. Nationality is either
 * a Nationality picked in ActivityNationality and returned to onActivityResult with request code
 * 1, or plain text. The TextWatcher drops the picked object once the field text no longer matches
 * its name.
 */
package com.talretra.everydayenglish.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppPreferences
import com.talretra.everydayenglish.database.Author
import com.talretra.everydayenglish.database.Nationality
import com.talretra.everydayenglish.util.AuthorUtil
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.NationalityUtil
import com.talretra.everydayenglish.view.DateTimePicker.DateSelectListener
import com.dalvoro.util.UtilDateTime

class ActivityManagerInfo : BaseActivity(), TextWatcher {
    /**
     * Null until onCreate loads an existing author or saveAuthor creates one; because its id is
     * kept, a second save upserts the same record instead of a new one.
     */
    private var author: Author? = null
    /**
     * Non-null only while the nationality field's trimmed text equals its nameTranslate; outside
     * code can read it but only this class sets it.
     */
    var nationality: Nationality? = null
        private set
    lateinit var utilAuthor: AuthorUtil
    lateinit var utilNationality: NationalityUtil
    val dateUtil: UtilDateTime = UtilDateTime()

    /**
     * If we have a selected nationality, and user changes the text → clear it (go back to free-text)
     */
    override fun afterTextChanged(s: Editable?) {
        val etNationality: EditText = findViewById(R.id.et_nationality)
        val currentText: String = etNationality.text.toString().trim()

        // The comparison uses trimmed text, so adding a trailing space keeps the pick, while
        // deleting one letter clears it.
        if (nationality != null && currentText != nationality!!.nameTranslate) {
            nationality = null
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    private fun saveAuthor() {
        val etName: EditText = findViewById(R.id.et_name)

        // The name is trimmed and whitespace-stripped before the emptiness check, so a field
        // holding only spaces is rejected with a toast and nothing is saved.
        val name = etName.text.toString().trim().let { DeviceUtils.stripWhitespace(it) }
        if (DeviceUtils.isNotEmptyString(name).not()) {

            showToast("姓名不能为空")
            return
        }

        // New authors get a device-generated id; a loaded author keeps its own.
        if (author == null) {
            author = Author()
            author!!.authorId = DeviceUtils.getDeviceUuid()
        }
        author!!.name = name
        // These fixed type values are written on every save and replace whatever a loaded record
        // held.
        author!!.type = 2
        author!!.authorType = 3
        author!!.nameNote =
            findViewById<EditText>(R.id.et_nick).text.toString().trim().let {
                DeviceUtils.stripWhitespace(
                    it
                )
            }
        author!!.birthDate =
            findViewById<EditText>(R.id.et_birth).text.toString().trim().let {
                DeviceUtils.stripWhitespace(
                    it
                )
            }
        author!!.professionalTitle =
            findViewById<EditText>(R.id.et_job).text.toString().trim().let {
                DeviceUtils.stripWhitespace(
                    it
                )
            }
        author!!.intro =
            findViewById<EditText>(R.id.et_intro).text.toString().trim().let {
                DeviceUtils.stripWhitespace(
                    it
                )
            }
        // Unlike the other fields, the URL is URL-encoded rather than whitespace-stripped.
        author!!.introUrl =
            findViewById<EditText>(R.id.et_url).text.toString().trim().let {
                DeviceUtils.urlEncode(
                    it
                )
            }
        author!!.notes =
            findViewById<EditText>(R.id.et_notes).text.toString().trim().let {
                DeviceUtils.stripWhitespace(
                    it
                )
            }
        author!!.connection =
            findViewById<EditText>(R.id.et_connection).text.toString().trim().let {
                DeviceUtils.stripWhitespace(
                    it
                )
            }

        // The nationality fields change only when a picked nationality exists; free text typed
        // without picking leaves the stored nationality and id as they were.
        if (nationality != null) {
            author!!.nationality = nationality!!.nameTranslate
            author!!.nationalityId = nationality!!.nationalityId
        }

        // A return value above zero counts as success. Storing the id lets onCreate reload this
        // author next time, and the broadcast announces the change.
        if (utilAuthor.upsertAuthor(author) > 0L) {
            showToast("保存成功")
            AppPreferences.managerAuthorId.putPreference(appPreferences, author?.authorId)
            broadcastManager.sendBroadcast("com.talretra.everydayenglish.common.ACTION_MANAGER_CHANGE")
            // The finish is posted through a view's handler and runs 300 ms later, after the
            // success toast has been shown.
            findViewById<View>(R.id.iv_birth).postDelayed({
                this.finish()
            }, 300L)
        } else {
            showToast("保存失败 请重试")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results leave the current pick and the field text untouched.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            1 -> {
                // If the lookup yields null, the earlier pick is dropped and the field keeps its
                // text, so the field reverts to free text.
                nationality =
                    utilNationality.findNationalityById(data?.getStringExtra("nationalityId"))
                if (nationality != null) {
                    // nationality is assigned before setText, so afterTextChanged sees matching
                    // text and keeps the pick.
                    findViewById<EditText>(R.id.et_nationality).setText(nationality?.nameTranslate)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_info)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        utilAuthor = AuthorUtil(this)
        utilNationality = NationalityUtil(this)
        // ParentTouchListener stops the parent from taking over touches that start in the intro
        // field.
        findViewById<EditText>(R.id.et_intro).setOnTouchListener(ParentTouchListener)

        // Focusing a picked nationality selects all of its text, so typing replaces it, and
        // afterTextChanged then falls back to free text.
        findViewById<EditText>(R.id.et_nationality).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus && nationality != null) {
                    findViewById<EditText>(R.id.et_nationality).setSelection(
                        0,
                        findViewById<EditText>(R.id.et_nationality).text.length
                    )
                }
            }
        findViewById<EditText>(R.id.et_nationality).addTextChangedListener(this)

        findViewById<View>(R.id.iv_birth).setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            this.showDateTimePicker(
                object : DateSelectListener {
                    override fun onDateSelected(timeMillis: Long) {
                        // The Formatter-style pattern reuses the same millis for year, month and
                        // day through %<, giving year-month-day with two-digit month and day.
                        val text = dateUtil.formatDate("%1\$tY-%<tm-%<td", timeMillis)
                        findViewById<EditText>(R.id.et_birth).setText(text)
                    }
                }, null
            )
        }

        findViewById<View>(R.id.iv_nationality).setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            openActivityForResult(ActivityNationality::class.java, 1)
        }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            this.saveAuthor()
        }

        // The form is filled only when a stored id resolves to an author; otherwise the fields
        // stay empty and saving creates a new author.
        val authorId = AppPreferences.managerAuthorId.getPreference(appPreferences)
        if (DeviceUtils.isNotEmptyString(authorId)) {
            author = utilAuthor.findAuthorById(authorId)
            if (author != null) {
                findViewById<EditText>(R.id.et_name).setText(author?.name)
                findViewById<EditText>(R.id.et_nick).setText(author?.nameNote)
                findViewById<EditText>(R.id.et_birth).setText(author?.birthDate)
                // This setText runs while nationality is still null, so the watcher does nothing.
                // The Nationality object is looked up afterwards and is not cleared at once.
                findViewById<EditText>(R.id.et_nationality).setText(author?.nationality)
                findViewById<EditText>(R.id.et_job).setText(author?.professionalTitle)
                findViewById<EditText>(R.id.et_intro).setText(author?.intro)
                findViewById<EditText>(R.id.et_url).setText(author?.introUrl)
                findViewById<EditText>(R.id.et_notes).setText(author?.notes)
                findViewById<EditText>(R.id.et_connection).setText(author?.connection)
                if (DeviceUtils.isNotEmptyString(author?.nationalityId)) {
                    nationality = utilNationality.findNationalityById(author?.nationalityId)
                }
            }
        }

        if (AdManager.isAdEnabled()) {
            // Posting on the toolbar queues the ad setup until after onCreate has returned.
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.createBannerAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_0), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_1), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_2), 2, 1)
                AdHelper.showDelayedAd(activity, 5, 1, true)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The menu item takes the same save path as tv_save but skips the rapid-click check.
        if (id == R.id.action_save) {
            saveAuthor()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
