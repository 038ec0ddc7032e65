/*
 * Lets the user enter a new nationality record and saves it to the local store. The toolbar's save
 * text and the menu's save item both pass a rapid-click check and then call saveNationality. That
 * method reads and validates the form, derives an id from the name, rejects duplicates, and
 * inserts the record on the executor's background task. On completion it shows a toast, schedules
 * finish, and broadcasts a change action. When ads are enabled, banner and ad slots are filled in
 * a task posted from onCreate.
 */
package com.talretra.everydayenglish.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.database.Nationality
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.NationalityUtil
import com.dalvoro.net.HttpAsyncExecutor

class ActivityNationalityNew : BaseActivity() {

    /**
     * Assigned in onCreate, before either save path can reach saveNationality, which reads it.
     */
    lateinit var utilNationality: NationalityUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nationality_new)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        utilNationality = NationalityUtil(activity)

        findViewById<EditText>(R.id.et_description).setOnTouchListener(DisallowInterceptTouchListener)

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // The duplicate check runs before the background insert finishes, so without this
            // guard a fast second tap could pass it and insert the same record twice.
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            saveNationality()
        }

        // 添加广告
        if (AdManager.isAdEnabled()) {
            // Posting defers ad creation until after onCreate returns, with the FrameLayouts
            // already inflated by setContentView.
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.createBannerAdThrottled(
                    activity,
                    findViewById<FrameLayout>(R.id.fl_0),
                    2,
                    1
                )
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_1), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_2), 2, 1)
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
                // Returns true even when the tap is dropped, so the item still counts as handled
                // and is not passed to super.
                if (DeviceUtils.isRapidClick()) {
                    return true
                }
                saveNationality()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    fun saveNationality() {
        // Trimming makes whitespace-only input empty, so it fails the checks below.
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        val shortname = findViewById<EditText>(R.id.et_shortname).text.toString().trim()

        if (!DeviceUtils.isNotEmptyString(name)) {
            showToast("国家名称不能为空")
            return
        }

        if (!DeviceUtils.isNotEmptyString(shortname)) {
            showToast("国家简称不能为空")
            return
        }

        val nationality = Nationality()
        nationality.name = DeviceUtils.normalizeText(name)
        nationality.shortName = DeviceUtils.normalizeText(shortname)
        // The id depends only on the normalized name, so two names that normalize to the same text
        // get the same id and the second one is rejected below.
        nationality.nationalityId = DeviceUtils.md5Upper(nationality.name)

        if (utilNationality.exists(nationality.nationalityId)) {
            showToast("该国家信息已经存在")
            return
        }

        // Fixed value written on every record created from this screen.
        nationality.type = 2

        nationality.nameTranslate = DeviceUtils.stripWhitespace(
            findViewById<EditText>(R.id.et_name_cn).text.toString().trim()
        )
        nationality.shortNameTranslate = DeviceUtils.stripWhitespace(
            findViewById<EditText>(R.id.et_shortname_cn).text.toString().trim()
        )
        nationality.politicalSystem = DeviceUtils.stripWhitespace(
            findViewById<EditText>(R.id.et_political_system).text.toString().trim()
        )
        nationality.populationSize = DeviceUtils.stripWhitespace(
            findViewById<EditText>(R.id.et_population_size).text.toString().trim()
        )
        nationality.capital = DeviceUtils.stripWhitespace(
            findViewById<EditText>(R.id.et_capital).text.toString().trim()
        )
        nationality.area = DeviceUtils.stripWhitespace(
            findViewById<EditText>(R.id.et_area).text.toString().trim()
        )
        nationality.description = DeviceUtils.stripWhitespace(
            findViewById<EditText>(R.id.et_description).text.toString().trim()
        )
        // Unlike the other optional fields, the URL is encoded rather than whitespace-stripped.
        nationality.descriptionUrl = DeviceUtils.urlEncode(
            findViewById<EditText>(R.id.et_description_url).text.toString().trim()
        )
        nationality.notes = DeviceUtils.stripWhitespace(
            findViewById<EditText>(R.id.et_notes).text.toString().trim()
        )

        // Only the insert runs off the main thread; the record is fully built beforehand and only
        // read here.
        executor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, Void, Boolean>() {
            override fun doInBackground(vararg params: String): Boolean {
                utilNationality.insert(nationality)
                // The result is always true, so onPostExecute has no failure branch.
                return true
            }

            override fun onPostExecute(result: Boolean) {
                showToast("新增国家信息成功")
                // The finish call runs 500 ms later through the name field's message queue, so the
                // toast is shown before the screen closes.
                findViewById<EditText>(R.id.et_name).postDelayed(
                    { finish() },
                    500
                )
                // Notifies receivers registered for this action string that the nationality data
                // has changed.
                broadcastManager.sendBroadcast("com.talretra.everydayenglish.common.ACTION_NATIONALITY_CHANGE")

                if (AdManager.isAdEnabled()) {
                    AdHelper.showDelayedAd(activity, 20, 1, true)
                }
            }
        }, *emptyArray<String>())
    }

    // Keeps the parent from intercepting touches so the description field can scroll itself
    private object DisallowInterceptTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Set on every event, so a parent scroll container cannot take over the drag while the
            // finger is down.
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Lifting the finger gives interception back to the parent.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            // Returning false lets the EditText still handle the event itself, for scrolling,
            // cursor placement and focus.
            return false
        }
    }
}
