/*
 * Runs the app's main screen, which shows one quote at a time with buttons to step through,
 * favorite, annotate and share it, plus a navigation drawer with statistics, a reading score and
 * links to other screens. Database reads, imports and network calls run as RequestTask jobs on
 * `executor`, and their onPostExecute callbacks update the views. The shared field currentQuote is
 * set by loadQuote or onResume and then rendered by refreshQuote. A Handler keyed by message
 * numbers saves the visited quote id and triggers ad loading, and broadcasts and the resumeType
 * field let other screens and the widget steer what happens on the next resume.
 */
package com.talretra.everydayenglish.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.ads.AdLoader
import com.talretra.everydayenglish.ads.BannerAd
import com.talretra.everydayenglish.ad.CloseAdDialog
import com.talretra.everydayenglish.admin.ActivityManagerAdmin
import com.talretra.everydayenglish.util.AdPreloadTask
import com.talretra.everydayenglish.util.AppApiConnector
import com.talretra.everydayenglish.util.DataImporter
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.QuoteDao
import com.talretra.everydayenglish.util.ScoresApi
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppLog
import com.talretra.everydayenglish.common.AppPreferences
import com.talretra.everydayenglish.common.InputDialog
import com.talretra.everydayenglish.common.UserLevel
import com.talretra.everydayenglish.database.Quote
import com.talretra.everydayenglish.entity.HttpResult
import com.talretra.everydayenglish.entity.ScoresApp
import com.talretra.everydayenglish.entity.ScoresRecordApp
import com.talretra.everydayenglish.view.ShareDialog
import com.talretra.everydayenglish.view.ShareEntity
import com.talretra.everydayenglish.widget.QuoteWidget
import com.talretra.everydayenglish.widget.SweetAlert.ConfirmDialog
import com.dalvoro.net.HttpAsyncExecutor.RequestTask
import com.dalvoro.util.UtilEnvironment
import com.dalvoro.util.DalvoRoBroadcastManager
import kotlinx.android.synthetic.main.activity_main.*
import java.util.Calendar

/**
 * Registers itself for DalvoRoBroadcastManager broadcasts in onCreate and removes the registration
 * in onDestroy, so handleBroadcast only runs while the activity exists.
 */
class ActivityMain : BaseActivity(), DalvoRoBroadcastManager.Receiver<Any> {
    /**
     * Cached DAO created lazily by ensureQuoteRepository. handleBroadcast replaces it when the
     * query settings change, so later calls use the new instance.
     */
    private var quoteRepository: QuoteDao? = null

    /**
     * Created on first use by the drawer share row, the share button or a long press on it, then
     * reused so at most one share dialog exists per activity.
     */
    private var shareDialog: ShareDialog? = null
    /**
     * The quote on screen. It is set by loadQuote and by onResume type 4, and is never left null
     * after refreshQuote, which falls back to QuoteDao.defaultQuote.
     */
    private var currentQuote: Quote? = null

    /**
     * Creates the DAO only when none is cached, so all callers, including background tasks, share
     * one instance until a settings broadcast swaps it.
     */
    private fun ensureQuoteRepository(): QuoteDao? {
        if (quoteRepository == null) {
            quoteRepository = QuoteDao(this)
        }
        return quoteRepository
    }

    /**
     * Fills the drawer header from stored preferences and attaches a click handler to every drawer
     * row. Most rows ignore a click when DeviceUtils.isRapidClick() returns true. They then start
     * another screen and close the drawer after a 500 ms delay, so the close runs after the new
     * screen has already been requested.
     */
    private fun setupDrawer() {
        val level = AppPreferences.level.getPreference(preferences)
        ivTitle.setImageResource(level.iconRes)
        tvTitle.text = level.levelName
        tvVersion.text = String.format("App版本 v%1s　　词库版本 v%2s",
                UtilEnvironment(this).currentVersionName,
                AppPreferences.dbVersionName.getPreference(preferences)
        )
        ivTitle.setOnClickListener {
            openActivity(ActivityLevelDesc::class.java)
        }
        // Signing in for scores needs a login: a logged-in user goes straight to signInScores,
        // while any other user gets ActivityLogin with request code 544, and onLoginSuccess
        // continues the flow afterwards.
        ivSign.setOnClickListener {
            if (DeviceUtils.isRapidClick()) {
                return@setOnClickListener
            }
            if (AdManager.isAdEnabled()) {
                AdLoader(activity, 50, 7)
            }
            if (AppPreferences.isLoggedIn(preferences)) {
                signInScores()
            } else {
                openActivityForResult(ActivityLogin::class.java, 544)
            }
        }

        ivSignHelp.setOnClickListener {
            if (DeviceUtils.isRapidClick()) {
                return@setOnClickListener
            }
            openActivity(ActivityScoresDesc::class.java)
        }
        rlScores.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            drawer_layout.postDelayed(
                    { drawer_layout.closeDrawer(GravityCompat.START) },
                    500L
            )
            openActivity(ActivityScores::class.java)
        }
        // The star icon reflects a boolean stored under DeviceUtils.getSignScoresKey().
        // handleBroadcast sets that flag to true when a scores sign-in succeeds, and only the icon
        // here reads it at startup.
        ivSign.setImageResource(
                if (preferences.getBoolean(DeviceUtils.getSignScoresKey(), false))
                    R.drawable.ic_star_signed
                else
                    R.drawable.ic_star_sign
        )

        tvCopyright.text = String.format(resources.getString(R.string.help_copyright),
                Calendar.getInstance())
        // The anonymous toggle keeps its own drawerOpened flag. Message 17 (drawer ad) is
        // therefore sent on the first opening only, while statistics reload on every opening.
        val drawerToggle = object : ActionBarDrawerToggle(
                this@ActivityMain,
                drawer_layout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            private var drawerOpened = false
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                if (!drawerOpened) {
                    drawerOpened = true
                    handler.sendEmptyMessage(17)
                }
                loadStatistics()
            }
        }
        drawer_layout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()

        rlWidget.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            drawer_layout.postDelayed(
                    { drawer_layout.closeDrawer(GravityCompat.START) },
                    500L
            )
            openActivity(ActivityWidgetSetter::class.java)
        }
        rlSetter.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            drawer_layout.postDelayed(
                    { drawer_layout.closeDrawer(GravityCompat.START) },
                    500L
            )
            openActivity(ActivityDisplaySetting::class.java)
        }
        rlMyHistory.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            drawer_layout.postDelayed(
                    { drawer_layout.closeDrawer(GravityCompat.START) },
                    500L
            )
            openActivity(ActivityDisplayHistory::class.java)
        }
        rlMyFavorite.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            drawer_layout.postDelayed(
                    { drawer_layout.closeDrawer(GravityCompat.START) },
                    500L
            )
            openActivity(ActivityMyFavorite::class.java)
        }
        rlMyNote.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            drawer_layout.postDelayed(
                    { drawer_layout.closeDrawer(GravityCompat.START) },
                    500L
            )
            openActivity(ActivityMyNotes::class.java)
        }
        rlAppStore.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            drawer_layout.postDelayed(
                    { drawer_layout.closeDrawer(GravityCompat.START) },
                    500L
            )
            // Checks whether any installed activity can open a market search intent. If one can,
            // it opens the app's market details page; otherwise it opens the web store page for
            // the same package. An exception from startActivity shows a short toast instead.
            try {
                val marketIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=dummy")
                )
                if (activity.packageManager.queryIntentActivities(marketIntent, 0).size > 0) {
                    val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(String.format("market://details?id=%1\$s", activity.packageName))
                    )
                    startActivity(intent)
                } else {
                    val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName)
                    )
                    startActivity(intent)
                }
            } catch (ignored: Exception) {
                Toast.makeText(activity, "Market not installed", Toast.LENGTH_SHORT)
                        .show()
            }
        }
        rlAbout.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            drawer_layout.postDelayed(
                    { drawer_layout.closeDrawer(GravityCompat.START) },
                    500L
            )
            openActivity(ActivityAboutMe::class.java)
        }
        rlShare.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            drawer_layout.postDelayed(
                    { drawer_layout.closeDrawer(GravityCompat.START) },
                    500L
            )
            // The share dialog is reused and refilled with the fixed app-promotion entity each
            // time, and show() is called only if it is not already visible.
            if (shareDialog == null) {
                shareDialog = ShareDialog(this)
            }
            shareDialog?.share(ShareEntity().apply {
                url = "https://a.app.qq.com/o/simple.jsp?pkgname=com.talretra.everydayenglish"
                title = "我发现一个很好用的英语名言应用"
                translation = "桌面英文名言名句，简单易用的英文名言App。这里包含你想要的名言、名句,歇后语等等，写作文的点睛之笔你还等什么快来下载吧＾_＾"
                imageUrl = "http://wx1.sinaimg.cn/large/006fWlg0gy1g5am4wzqstj303c03cq32.jpg"
            })
            if (!shareDialog!!.isShowing) {
                shareDialog?.show()
            }

        }
        rlNew.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            drawer_layout.postDelayed(
                    { drawer_layout.closeDrawer(GravityCompat.START) },
                    500L
            )
            openActivity(ActivityNewQuote::class.java)
        }
        rlUpload.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            drawer_layout.postDelayed(
                    { drawer_layout.closeDrawer(GravityCompat.START) },
                    500L
            )
            openActivity(ActivityUploadQuote::class.java)
        }
        rlInsertJson.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            // Imports the bundled asset data in the background behind a non-cancelable progress
            // dialog, then toasts the count returned by DataImporter.importAssetData.
            executor.execute(activity, object : RequestTask<String, Int, Long>() {
                private val progressDialog =
                        ConfirmDialog(activity, ConfirmDialog.PROGRESS_TYPE).setCancelable(false)
                                .setCanceledOnTouchOutside(false).setTitleColor(android.R.color.transparent)

                override fun doInBackground(vararg params: String): Long? {
                    return DataImporter.importAssetData(activity)
                }

                override fun onPreExecute() {
                    progressDialog.show()
                }

                override fun onPostExecute(result: Long) {
                    progressDialog.dismiss()
                    showToast(String.format("载入数据完成 已载入%1\$d条数据", result))
                }
            })
        }
        rlAdmin.setOnClickListener {
            if (DeviceUtils.isRapidClick()) {
                return@setOnClickListener
            }

            openActivity(ActivityManagerAdmin::class.java)
        }
        rlCloseAD.setOnClickListener {
            if (DeviceUtils.isRapidClick()) {
                return@setOnClickListener
            }
            CloseAdDialog(this).show()
        }
        // Admin and close-ad rows are only ever made visible here, never hidden, so they depend on
        // the state at setup; onLoginSuccess can later reveal the admin row too.
        if (AppPreferences.isAdmin(preferences)) {
            rlAdmin.visibility = View.VISIBLE
        }
        if (AdManager.isAdEnabled() || AdManager.isPaid()) {
            rlCloseAD.visibility = View.VISIBLE
        }
    }

    /**
     * Wires the quote toolbar buttons. Prev, next, note, favorite and share also queue a random ad
     * message when ads are enabled.
     */
    private fun setupQuoteButtons() {
        rl_search.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            openActivity(ActivitySearchQuote::class.java)
        }
        iv_more.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            // The detail screen needs a non-empty quoteId; otherwise only a toast appears.
            if (DeviceUtils.isNotEmptyString(currentQuote?.quoteId)) {
                val bundle = Bundle()
                bundle.putString("quoteId", currentQuote?.quoteId)
                openActivityWithExtras(ActivityQuoteDetail::class.java, bundle)
            } else {
                showToast("无效数据")
            }
        }
        iv_pre.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(activity, 20, 1, true)
                // Math.random()*100 lies in [0,100), and `% 7` then truncation give 0..6, so this
                // sends one of 17408..17414. For example, a random value of 0.53 gives 53 % 7 = 4,
                // which is message 17412.
                handler.sendEmptyMessage(17408 + (Math.random() * 100 % 7).toInt())
            }
            // Type 1 asks the DAO for the quote before currentQuote; type 2 below asks for the one
            // after it.
            loadQuote(1)
        }
        iv_next.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(activity, 20, 1, true)
                // Same random range as the previous button, 17408..17414.
                handler.sendEmptyMessage(17408 + (Math.random() * 100 % 7).toInt())
            }
            loadQuote(2)
        }
        iv_note.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            editNote()
            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(activity, 50, 1, true)
                // `% 6` gives 0..5, so this picks one of 17409..17414 and never 17408.
                handler.sendEmptyMessage(17409 + (Math.random() * 100 % 6).toInt())
            }
        }
        iv_favorite.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(activity, 50, 1, true)
                handler.sendEmptyMessage(17409 + (Math.random() * 100 % 6).toInt())
            }
            ensureQuoteRepository()?.run {
                // The new state is the opposite of the button's current selection. The button
                // flips only when setFavorite returns true, so a failed write leaves the UI
                // unchanged.
                if (setFavorite(currentQuote?.quoteId, !iv_favorite.isSelected)) {
                    iv_favorite.isSelected = !iv_favorite.isSelected
                    // Only when the changed quote is the one the home-screen widget displays
                    // (quoteIdDisplay) is the widget told to refresh.
                    if (currentQuote?.quoteId == AppPreferences.quoteIdDisplay.getPreference(preferences)) {
                        QuoteWidget.sendThemeChange(activity)
                    }
                    if (AdManager.isAdEnabled()) {
                        handler.sendEmptyMessage(17409 + (Math.random() * 100 % 6).toInt())
                    }
                }
            }
        }
        iv_share.setOnClickListener {
            if (DeviceUtils.isRapidClick()) return@setOnClickListener
            if (shareDialog == null) {
                shareDialog = ShareDialog(this)
            }
            shareDialog?.shareQuote(currentQuote)
            if (!shareDialog!!.isShowing) {
                shareDialog?.show()
            }
            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(activity, 30, 1, true)
                handler.sendEmptyMessage(17409 + (Math.random() * 100 % 6).toInt())
            }
        }
        // A long press shares a screenshot of llc_container instead of the quote text, and returns
        // true so the press is consumed and no click follows.
        iv_share.setOnLongClickListener {
            if (shareDialog == null) {
                shareDialog = ShareDialog(this)
            }
            shareDialog?.shareScreenshot(llc_container)
            if (!shareDialog!!.isShowing) {
                shareDialog?.show()
            }
            if (AdManager.isAdEnabled()) {
                handler.sendEmptyMessage(17409 + (Math.random() * 100 % 6).toInt())
            }
            true
        }
    }

    /**
     * Runs six DAO aggregate queries on a background thread into the task's fields, then formats
     * them onto the drawer labels on the main thread. A field stays null when the DAO is missing,
     * and that label is then left untouched or hidden.
     */
    private fun loadStatistics() {
        executor.execute(activity, object : RequestTask<String, Int, Boolean>() {
            private var quoteCount: Long? = null
            private var authorCount: Long? = null
            private var favoriteCount: Long? = null
            private var desktopCount: Long? = null
            private var noteCount: Long? = null
            private var visitedCount: Long? = null

            override fun doInBackground(vararg params: String): Boolean? {
                AppLog.info("统计")
                quoteCount = ensureQuoteRepository()?.countAll()
                AppLog.info("统计$quoteCount")
                authorCount = ensureQuoteRepository()?.countAuthors()
                AppLog.info("统计$authorCount")
                favoriteCount = ensureQuoteRepository()?.countFavorites()
                AppLog.info("统计$favoriteCount")
                desktopCount = ensureQuoteRepository()?.sumDisplayCount()
                AppLog.info("统计$desktopCount")
                noteCount = ensureQuoteRepository()?.countWithNotes()
                AppLog.info("统计$noteCount")
                visitedCount = ensureQuoteRepository()?.sumVisitCount()
                AppLog.info("统计$visitedCount")
                return true
            }

            // Quote and author counts appear only above thresholds: more than 10000 quotes and
            // more than 1000 authors. A null count or a smaller one hides the label.
            override fun onPostExecute(result: Boolean?) {
                if (quoteCount != null) {
                    if (quoteCount!! > 10_000) {
                        tvQuote.visibility = View.VISIBLE
                        tvQuote.text = String.format("词条: %1\$s条", formatLongNumber(quoteCount!!))
                    } else {
                        tvQuote.visibility = View.GONE
                    }
                } else {
                    tvQuote.visibility = View.GONE
                }
                if (authorCount != null) {
                    if (authorCount!! > 1_000) {
                        tvAuthor.visibility = View.VISIBLE
                        tvAuthor.text = String.format("作家: %1\$s位", formatLongNumber(authorCount!!))
                    } else {
                        tvAuthor.visibility = View.GONE
                    }
                } else {
                    tvAuthor.visibility = View.GONE
                }
                if (favoriteCount != null) {
                    tvFavorite.text = String.format("已收藏: %1\$s条", formatLongNumber(favoriteCount!!))
                }
                if (desktopCount != null) {
                    tvDesktop.text = String.format("桌面轮播: %1\$s条", formatLongNumber(desktopCount!!))
                }
                if (visitedCount != null) {
                    tvVisited.text = String.format("已查看: %1\$s条", formatLongNumber(visitedCount!!))
                }
                tvLevel.text = String.format("阅读名言得分: %1\$s分", formatScores())
                if (AdManager.isAdEnabled()) {
                    BannerAd(activity, fl_left_2)
                }
            }

            // Below 10000 the number is printed as is. From 10000 up it is divided by 10000 and
            // printed with one decimal and the 万 suffix, so 123456 becomes "12.3万".
            fun formatLongNumber(n: Long): String {
                return if (n < 10000) {
                    n.toString()
                } else {
                    String.format("%1\$.1f万", n / 10000f)
                }
            }

            // Updates the stored user level from the reading score and returns the score text
            fun formatScores(): String {
                // Weighted sum of the counts, with null counted as 0. For example, 100 notes, 200
                // favorites, 1000 desktop displays and 4000 visits give 5 + 4 + 10 + 20 = 39,
                // which is below 100, so LEVEL0 is stored and "39" is returned.
                var scores =
                        (noteCount ?: 0L) * 0.05f + (favoriteCount ?: 0L) * 0.02f + (desktopCount ?: 0L) * 0.01f + (visitedCount ?: 0L) * 0.005f
                // Each band writes the level and header only when the stored level differs, which
                // avoids redundant preference writes. Scores from 500000 up to just under 990000
                // match no branch and keep the stored level.
                if (scores < 100) {
                    if (AppPreferences.level.getPreference(preferences) != UserLevel.LEVEL0) {
                        AppPreferences.level.putPreference(preferences, UserLevel.LEVEL0)
                        ivTitle.setImageResource(UserLevel.LEVEL0.iconRes)
                        tvTitle.text = UserLevel.LEVEL0.levelName
                    }
                } else if (scores < 1000) {
                    if (AppPreferences.level.getPreference(preferences) != UserLevel.LEVEL2) {
                        AppPreferences.level.putPreference(preferences, UserLevel.LEVEL2)
                        ivTitle.setImageResource(UserLevel.LEVEL2.iconRes)
                        tvTitle.text = UserLevel.LEVEL2.levelName
                    }
                } else if (scores < 10000) {
                    if (AppPreferences.level.getPreference(preferences) != UserLevel.LEVEL3) {
                        AppPreferences.level.putPreference(preferences, UserLevel.LEVEL3)
                        ivTitle.setImageResource(UserLevel.LEVEL3.iconRes)
                        tvTitle.text = UserLevel.LEVEL3.levelName
                    }
                } else if (scores < 500000) {
                    if (AppPreferences.level.getPreference(preferences) != UserLevel.LEVEL5) {
                        AppPreferences.level.putPreference(preferences, UserLevel.LEVEL5)
                        ivTitle.setImageResource(UserLevel.LEVEL5.iconRes)
                        tvTitle.text = UserLevel.LEVEL5.levelName
                    }
                } else {
                    if (scores >= 990000) {
                        if (AppPreferences.level.getPreference(preferences) != UserLevel.LEVEL13) {
                            AppPreferences.level.putPreference(preferences, UserLevel.LEVEL13)
                            ivTitle.setImageResource(UserLevel.LEVEL13.iconRes)
                            tvTitle.text = UserLevel.LEVEL13.levelName
                        }
                    }
                }
                if (scores < 0) {
                    scores = 0f
                }
                // "%.0f" rounds to a whole number, so 39.6 would show as "40".
                return String.format("%1\$.0f", scores)
            }
        })
    }

    /**
     * Opens the note editor prefilled with the current note. On confirm, the trimmed text from the
     * clicked view's R.id.value tag is saved through updateNotes, and only a true result updates
     * the quote and the note label.
     */
    fun editNote() {
        val dialog = InputDialog(activity, View.OnClickListener { v ->
            val note = (v.getTag(R.id.value) as String).trim()
            val result = ensureQuoteRepository()?.updateNotes(currentQuote?.quoteId, note)
            if (result!!) {
                currentQuote?.contentNotes = note
                val htmlText = StringBuffer()
                if (DeviceUtils.isNotEmptyString(currentQuote?.contentNotes)) {
                    htmlText.append("感想:<br/>")
                    htmlText.append("　　")
                    htmlText.append(currentQuote?.contentNotes)
                }
                // An empty or blank note leaves htmlText empty, so the note label is hidden rather
                // than showing an empty header.
                if (htmlText.isNotEmpty()) {
                    tv_note.text = DeviceUtils.fromHtml(htmlText.toString())
                    tv_note.visibility = View.VISIBLE
                } else {
                    tv_note.visibility = View.GONE
                }
                // As with favorites, the widget refreshes only when the edited quote is the
                // displayed one.
                if (currentQuote?.quoteId == AppPreferences.quoteIdDisplay.getPreference(preferences)) {
                    QuoteWidget.sendThemeChange(activity)
                }
            }
        }).setTitle("我的感想")
        dialog.setInputText(currentQuote?.contentNotes).setHint("请记录你此时此刻的感想吧...")
                .show()
    }

    override fun onReceiveDalvoRoBroadcast(context: Context?, intent: Intent?, data: Any?) {
        handleBroadcast(context, intent, data)
    }

    /**
     * Handles the three registered actions. A settings change swaps in a fresh DAO and reloads the
     * stored quote. A sign success persists the signed flag and updates the star. The widget
     * action stores a resume type that the next onResume acts on.
     */
    fun handleBroadcast(context: Context?, intent: Intent?, data: Any?) {
        when (intent?.action) {
            "com.talretra.everydayenglish.common.ACTION_QUERY_SETTING_CHANGE" -> {
                quoteRepository = QuoteDao(activity)
                loadQuote(3)
            }
            "com.talretra.everydayenglish.common.ACTION_SIGN_SCORES_SUCCESS" -> {
                // commit() writes synchronously, so the flag is on disk before the icon changes.
                preferences.edit().putBoolean(DeviceUtils.getSignScoresKey(), true).commit()
                ivSign.setImageResource(R.drawable.ic_star_signed)
            }
            "com.talretra.everydayenglish.common.ACTION_WIDGET" -> {
                resumeType = intent!!.getIntExtra("com.dalvoro.framework.common.RESUMT_TYPE", -1)
            }
        }
    }

    // 1 loads the previous quote, 2 the next one, 3 the stored one
    fun loadQuote(loadType: Int) {
        // Picks the quote in the background from loadType and applies it on the main thread. Any
        // type other than 1..3 yields the default quote without a query.
        executor.execute(activity, object : RequestTask<String, Int, Quote?>() {
            override fun doInBackground(vararg params: String): Quote? {
                when (loadType) {
                    1 -> {
                        return ensureQuoteRepository()?.findPreviousQuote(currentQuote?.quoteId)
                    }
                    2 -> {
                        return ensureQuoteRepository()?.findNextQuote(currentQuote?.quoteId)
                    }
                    3 -> {
                        // Type 3 passes quoteIdVisit, which handler message 16 keeps up to date.
                        // This lets a restart continue from the quote last shown.
                        return ensureQuoteRepository()?.findByQuoteId(
                                AppPreferences.quoteIdVisit.getPreference(
                                        preferences
                                )
                        )
                    }
                    else -> return QuoteDao.defaultQuote
                }
            }

            override fun onPostExecute(result: Quote?) {
                // A null result, from a missing DAO or a missing previous, next or stored quote,
                // falls back to QuoteDao.defaultQuote, so refreshQuote always has a quote to show.
                currentQuote = if (result == null) {
                    QuoteDao.defaultQuote
                } else {
                    result
                }
                AppLog.info("id:" + currentQuote?.id + ", order:" + currentQuote?.showOrderNumber)
                refreshQuote()
            }
        })
    }

    /**
     * setContentView must come first because the setup methods use the synthetic view references
     * from activity_main.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        setupDrawer()
        setupQuoteButtons()
        // Posting to the toolbar defers the first load until after onCreate has returned and the
        // views have been attached.
        toolbar.post {
            loadQuote(3)
        }
        // A launch extra can request a follow-up screen, and onResume reads resumeType right after
        // this.
        resumeType = intent.getIntExtra("com.dalvoro.framework.common.RESUMT_TYPE", -1)

        broadcastManager.registerReceiver(this, "com.talretra.everydayenglish.common.ACTION_QUERY_SETTING_CHANGE")
        broadcastManager.registerReceiver(this, "com.talretra.everydayenglish.common.ACTION_SIGN_SCORES_SUCCESS")
        broadcastManager.registerReceiver(this, "com.talretra.everydayenglish.common.ACTION_WIDGET")

        // When the dataImported flag is not set, the assets are imported in the background and the
        // stored quote is loaded again on success, since the first load may have run before the
        // data existed.
        if (!AppPreferences.dataImported.isSet(preferences)) {
            executor.execute(activity, object : RequestTask<String, Int, Boolean>() {
                override fun doInBackground(vararg params: String): Boolean? {
                    return DataImporter.importAssetData(activity, preferences)
                }

                override fun onPostExecute(result: Boolean?) {
                    if (result!!) {
                        loadQuote(3)
                    }
                }
            })
        }


        // Fetches server data and imports it in the background. An import exception is logged and
        // turns the result into null, so the version label is updated only after a successful
        // import that reports a "version".
        executor.execute(activity, object : RequestTask<String, Int, HttpResult?>() {
            override fun doInBackground(vararg params: String): HttpResult? {
                var result = AppApiConnector().getEnglishData(activity, preferences)
                if (result != null && result.flag) {
                    try {
                        DataImporter.importServerData(activity, result)
                    } catch (e: Exception) {
                        AppLog.logException(e)
                        result = null
                    }
                }
                return result
            }

            override fun onPostExecute(result: HttpResult?) {
                if (result != null && result.flag && result.response.has("version")) {
                    AppPreferences.dbVersionName.putPreference(preferences, result.response.getString("version"))
                    val level = AppPreferences.level.getPreference(preferences)
                    ivTitle.setImageResource(level.iconRes)
                    tvTitle.text = level.levelName
                    tvVersion.text = String.format("App版本 v%1s　　词库版本 v%2s",
                            UtilEnvironment(activity).currentVersionName,
                            AppPreferences.dbVersionName.getPreference(preferences)
                    )
                }
            }
        })

        // The banner preload task is started regardless of whether ads are enabled.
        executor.execute(
                activity,
                AdPreloadTask(
                        this,
                        AdManager.getBannerAdUnitId()
                )
        )

        if (AdManager.isAdEnabled()) {
            drawer_layout.post {
                AdHelper.showDelayedAd(activity, 5, 1, true)
                AdHelper
                        .createBannerAd(
                                activity,
                                fl_left_2
                        )
                handler.sendEmptyMessage(17409 + (Math.random() * 100 % 6).toInt())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_main, menu)
        return true
    }

    /**
     * The settings menu item opens the widget settings screen; other items go to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                openActivity(ActivityWidgetSetter::class.java)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Back first closes an open drawer. Otherwise, once checkDoubleBackExit() returns true, the
     * task is moved to the background. Only when moveTaskToBack reports false does default back
     * handling run, followed by removing any queued message 16.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else if (checkDoubleBackExit()) {
            if (!moveTaskToBack(true)) {
                super.onBackPressed()
                handler.removeMessages(16)
                DeviceUtils.prepareDownloadDirs()
            }
        }

    }

    /**
     * Acts once on resumeType and resets it to -1 before doing the work, so a later resume does
     * not repeat it. 1 opens widget settings, 2 the displayed quote's detail, 3 its author's
     * detail, and 4 shows that quote and opens the note editor.
     */
    override fun onResume() {
        super.onResume()
        AppLog.info("RESUME_TYPE:$resumeType")
        when (resumeType) {
            1 -> {
                resumeType = -1
                openActivity(ActivityWidgetSetter::class.java)
            }
            2 -> {
                resumeType = -1
                val bundle = Bundle()
                bundle.putString("quoteId", AppPreferences.quoteIdDisplay.getPreference(preferences))
                openActivityWithExtras(ActivityQuoteDetail::class.java, bundle)
            }
            3 -> {
                resumeType = -1
                // Looks up the widget's displayed quote to get its author id. A missing quote or
                // DAO gives null, which ends in a toast instead of opening the author screen.
                executor.execute(activity, object : RequestTask<String, Int, String?>() {

                    override fun doInBackground(vararg params: String): String? {
                        val quote = ensureQuoteRepository()?.findByQuoteId(
                                AppPreferences.quoteIdDisplay.getPreference(
                                        preferences
                                )
                        )
                        if (quote != null) {
                            return quote.contentAuthorId
                        }
                        return null
                    }

                    override fun onPostExecute(result: String?) {
                        if (result == null) {
                            showToast("获取名言作者信息失败")
                            return
                        }
                        val bundle = Bundle()
                        bundle.putString("id", result)
                        bundle.putInt("type", 1)
                        openActivityWithExtras(ActivityAuthorDetail::class.java, bundle)
                    }
                })
            }
            4 -> {
                resumeType = -1
                executor.execute(activity, object : RequestTask<String, Int, Quote?>() {
                    override fun doInBackground(vararg params: String): Quote? {
                        return ensureQuoteRepository()?.findByQuoteId(
                                AppPreferences.quoteIdDisplay.getPreference(
                                        preferences
                                )
                        )
                    }

                    override fun onPostExecute(result: Quote?) {
                        currentQuote = if (result == null) {
                            QuoteDao.defaultQuote
                        } else {
                            result
                        }
                        refreshQuote()
                        // Posting editNote lets refreshQuote's view updates land before the dialog
                        // opens.
                        iv_note.post {
                            editNote()
                        }
                    }
                })
            }
        }
    }

    /**
     * Renders currentQuote into the labels, hiding any label whose text ends up empty, and
     * schedules the visit record.
     */
    fun refreshQuote() {
        if (currentQuote == null) {
            currentQuote = QuoteDao.defaultQuote
        }

        tv_quote.text = currentQuote?.contentWrapSpace
        tv_translate.text = currentQuote?.contentTranslate
        val htmlText = StringBuffer()
        // Author and translated author go on two lines. If only one is present it appears alone
        // with no leading newline.
        if (DeviceUtils.isNotEmptyString(currentQuote?.contentAuthor)) {
            htmlText.append(currentQuote?.contentAuthor)
        }
        if (DeviceUtils.isNotEmptyString(currentQuote?.contentAuthorTranslate)) {
            if (htmlText.isNotEmpty()) {
                htmlText.append("\n")
            }
            htmlText.append(currentQuote?.contentAuthorTranslate)
        }
        if (htmlText.isNotEmpty()) {
            tv_author.text = htmlText.toString()
            tv_author.visibility = View.VISIBLE
        } else {
            tv_author.visibility = View.GONE
        }

        htmlText.setLength(0)
        // Only the first non-empty of source, translator and tidier is shown, because each later
        // check requires htmlText to be empty. A quote with both a source and a translator shows
        // just "来源: ...".
        if (DeviceUtils.isNotEmptyString(currentQuote?.contentFrom)) {
            htmlText.append("来源: ")
            htmlText.append(currentQuote?.contentFrom)
        }
        if (DeviceUtils.isNotEmptyString(currentQuote?.contentTranslateAuthor) && htmlText.isEmpty()) {
            htmlText.append("翻译: ")
            htmlText.append(currentQuote?.contentTranslateAuthor)
        }
        if (DeviceUtils.isNotEmptyString(currentQuote?.tidier) && htmlText.isEmpty()) {
            htmlText.append("整理: ")
            htmlText.append(currentQuote?.tidier)
        }
        if (htmlText.isNotEmpty()) {
            tv_from.text = htmlText.toString()
            tv_from.visibility = View.VISIBLE
        } else {
            tv_from.visibility = View.GONE
        }

        htmlText.setLength(0)
        if (DeviceUtils.isNotEmptyString(currentQuote?.contentNotes)) {
            htmlText.append("我的感想:<br/>")
            htmlText.append("　　")
            htmlText.append(currentQuote?.contentNotes)
        }
        if (htmlText.isNotEmpty()) {
            tv_note.text = DeviceUtils.fromHtml(htmlText.toString())
            tv_note.visibility = View.VISIBLE
        } else {
            tv_note.visibility = View.GONE
        }

        // Favorite state is stored as a Short, and only the value 1 counts as selected.
        iv_favorite.isSelected =
                currentQuote != null && currentQuote?.isFavorite != null && currentQuote?.isFavorite == 1.toShort()
        // Clears any message 16 already queued on the handler before scheduling a new one.
        handler.removeMessages(16)
        // The id is read when the delayed runnable runs, not when it is posted. If the user moves
        // on within the 2 seconds, the quote on screen at that moment is the one saved as
        // quoteIdVisit.
        rl_search.postDelayed({
            handler.sendMessage(
                handler.obtainMessage(
                    16,
                    currentQuote?.quoteId
                )
            )
        }, 2000L)
    }

    /**
     * Removes every handler message this screen can send, 17408..17415, 16 and 17, so none run
     * against the destroyed views, then unregisters the broadcast receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(17408)
        handler.removeMessages(17409)
        handler.removeMessages(17410)
        handler.removeMessages(17411)
        handler.removeMessages(17412)
        handler.removeMessages(17413)
        handler.removeMessages(17414)
        handler.removeMessages(17415)
        handler.removeMessages(16)
        handler.removeMessages(17)
        broadcastManager.unregisterReceiver(this)
    }

    /**
     * -1 means nothing to do on resume. onCreate and the ACTION_WIDGET broadcast set it, and
     * onResume consumes it.
     */
    private var resumeType = -1

    /**
     * Fetches the user's sign-in record. An invalid token triggers one refreshLogin and a retry,
     * and a refresh that returns no user marks needLogin. A successful record opens ScoresDialog,
     * while server messages arrive through onProgressUpdate as toasts.
     */
    private fun signInScores() {
        var user = AppPreferences.loginUser.getPreferenceNoError(preferences)
        executor.execute(activity, object : RequestTask<String, String, ScoresRecordApp?>() {
            private var needLogin = false

            override fun onPreExecute() {
                showLoading()
            }

            override fun doInBackground(vararg params: String): ScoresRecordApp? {
                val conn = ScoresApi()
                var result = conn.getSignRecord(user.token, user.userId)
                if (result.isTokenInvalid) {
                    user = conn.refreshLogin(preferences)
                    if (user != null) {
                        result = conn.getSignRecord(user.token, user.userId)
                    } else {
                        needLogin = true
                    }
                }
                if (result.flag) {
                    return result.deSerialize(result.data, ScoresRecordApp::class.java)
                } else {
                    sendProgressUpdate(result.message)
                }
                return null
            }

            // An invalid-token message sends the user to login instead of showing a toast. The
            // fixed "already claimed today" text is treated like success and broadcasts
            // ACTION_SIGN_SCORES_SUCCESS so the star shows as signed.
            override fun onProgressUpdate(vararg values: String) {
                if (HttpResult.isTokenInvalid(*values)) {
                    openActivityForResult(ActivityLogin::class.java, 544)
                    return
                }
                showToast(values[0])
                if ("今天已领取 明天再来吧" == values[0]) {
                    broadcastManager.sendBroadcast("com.talretra.everydayenglish.common.ACTION_SIGN_SCORES_SUCCESS")
                }
            }

            // needLogin is checked before the result, so a failed token refresh always routes to
            // login even when a record is absent.
            override fun onPostExecute(result: ScoresRecordApp?) {
                hideLoading()
                if (needLogin) {
                    openActivityForResult(ActivityLogin::class.java, 544)
                    return
                }
                if (result != null) {
                    ScoresDialog(activity, result).show()
                }
            }
        })
    }

    /**
     * Continues the sign-in flow after login: if the stored sign flag is already true the scores
     * page opens, otherwise signing is attempted.
     */
    override fun onLoginSuccess() {
        if (AppPreferences.isLoggedIn(preferences)) {
            if (AppPreferences.isAdmin(preferences)) {
                rlAdmin.visibility = View.VISIBLE
            }
            if (preferences.getBoolean(DeviceUtils.getSignScoresKey(), false)) {
                openActivity(ActivityScores::class.java)
            } else {
                signInScores()
            }
        }
    }

    /**
     * Modal dialog showing the points offered for signing in; it can only be closed with its two
     * buttons. Being an inner class, it uses the activity's executor, preferences, loading
     * indicator and broadcast manager.
     */
    inner class ScoresDialog(ctx: Context, private val scores: ScoresRecordApp) :
        Dialog(ctx, R.style.date_scores) {

        init {
            // A Dialog with no window cannot be styled, so this fails immediately instead of
            // continuing.
            val window = window ?: throw NullPointerException()
            window.setGravity(Gravity.CENTER)
            val params = window.attributes
            window.attributes = params
            window.setDimAmount(0.25f)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Both settings make the dialog ignore outside touches and the back key.
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_sign_scores)
            val tvScores = findViewById<TextView>(R.id.tv_scores)
            // Shows the score truncated to a whole number, so 12.8 appears as "12".
            tvScores.text = scores.scores.toInt().toString()
            findViewById<View>(R.id.tv_positive)
                .setOnClickListener {
                    // Claims the points with the stored user's token and the device id. Success
                    // toasts, broadcasts ACTION_SIGN_SCORES_SUCCESS and dismisses; a failure
                    // message is toasted.
                    executor.execute(context, object : RequestTask<String, String, ScoresApp?>() {
                        override fun onPreExecute() {
                            showLoading()
                        }

                        override fun doInBackground(vararg params: String): ScoresApp? {
                            val user = AppPreferences.loginUser.getPreferenceNoError(preferences)
                            val conn = ScoresApi()
                            val result = conn.signScores(
                                user.token, user.userId, DeviceUtils.getDeviceUuid()
                            )
                            if (result.flag) {
                                return result.deSerialize(
                                    result.data,
                                    ScoresApp::class.java
                                )
                            } else {
                                sendProgressUpdate(result.message)
                            }
                            return null
                        }

                        override fun onProgressUpdate(vararg values: String) {
                            showToast(values[0])
                            // The "already claimed today" message is handled like success: the
                            // same broadcast is sent and the dialog closes.
                            if ("今天已领取 明天再来吧" == values[0]) {
                                broadcastManager.sendBroadcast("com.talretra.everydayenglish.common.ACTION_SIGN_SCORES_SUCCESS")
                                dismiss()
                            }
                        }

                        override fun onPostExecute(result: ScoresApp?) {
                            hideLoading()
                            if (result != null) {
                                showToast("恭喜你 领取成功")
                                broadcastManager.sendBroadcast("com.talretra.everydayenglish.common.ACTION_SIGN_SCORES_SUCCESS")
                                dismiss()
                            }
                        }

                    })
                }

            findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        }
    }

    // 16 saves the shown quote id, 17 loads the drawer ad, 17408..17415 fill the ad frames
    private val handler: Handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            // Message 16 carries a quote id in obj and is sent two seconds after each
            // refreshQuote.
            16 -> {
                // The same quote id goes both to the DAO and to quoteIdVisit, which loadQuote(3)
                // reads.
                ensureQuoteRepository()?.recordVisit(msg.obj as String?)
                AppPreferences.quoteIdVisit.putPreference(preferences, msg.obj as String?)
            }
            // Message 17 is sent once, on the first drawer opening, and does nothing while ads are
            // disabled.
            17 -> if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(activity, 30, 1, true)
                AdHelper.createBannerAd(activity, fl_left_2)
            }
            17408 -> AdHelper.showDelayedAd(activity, 50, 1, true)
            // Each of 17409..17415 creates an ad only when its frame is hidden or has no children,
            // so a frame that already shows content is not filled again.
            17409 -> if (fl_0.visibility != View.VISIBLE || fl_0.childCount <= 0) {
                AdHelper.createAdWithFallback(activity, fl_3, 1)
            }
            17410 -> if (fl_1.visibility != View.VISIBLE || fl_1.childCount <= 0) {
                AdHelper.createAdWithFallback(activity, fl_3, 1)
            }
            17411 -> if (fl_2.visibility != View.VISIBLE || fl_2.childCount <= 0) {
                AdHelper.createAdWithFallback(activity, fl_3, 1)
            }
            17412 -> if (fl_3.visibility != View.VISIBLE || fl_3.childCount <= 0) {
                AdHelper.createAdWithFallback(activity, fl_3, 1)
            }
            17413 -> if (fl_4.visibility != View.VISIBLE || fl_4.childCount <= 0) {
                AdHelper.createAdWithFallback(activity, fl_4, 1)
            }
            17414 -> if (fl_5.visibility != View.VISIBLE || fl_5.childCount <= 0) {
                AdHelper.createAdWithFallback(activity, fl_4, 1)
            }
            17415 -> if (fl_6.visibility != View.VISIBLE || fl_6.childCount <= 0) {
                AdHelper.createAdWithFallback(activity, fl_4, 1)
            }
        }
        // Returning true marks every message as handled, including numbers with no branch.
        true
    })

}
