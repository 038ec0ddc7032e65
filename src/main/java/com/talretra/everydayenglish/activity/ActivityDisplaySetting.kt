/*
 * Settings screen where the user picks quote filters, a display mode and a sort order, each
 * through a list dialog, and then saves them. The stored QuoteSetting is loaded from preferences
 * in onCreate. The mode and sort pickers write straight into it, and every picker marks the screen
 * dirty. The submit button saves through QuoteDao on the executor only when something changed,
 * then stores the setting back in preferences, broadcasts a change action and asks the widget to
 * update. SelectorDialog shows a fixed list of strings with check marks, edits a list handed in by
 * the caller in place, and returns that list through a view tag when confirmed.
 */
package com.talretra.everydayenglish.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppPreferences
import com.talretra.everydayenglish.database.QuoteSetting
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.QuoteDao
import com.talretra.everydayenglish.widget.QuoteWidget
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.util.UtilDateTime

class ActivityDisplaySetting : BaseActivity() {
    /**
     * Created in onCreate from the activity and used only inside the background save task.
     */
    private lateinit var utilQuote: QuoteDao

    /**
     * Option lists shown by the dialogs. Each filter list gets a single leading entry in onCreate,
     * while modes and sorts get the text of each enum value.
     */
    private val categories = ArrayList<String>()
    private val authors = ArrayList<String>()
    private val sources = ArrayList<String>()
    private val editors = ArrayList<String>()
    private val modes = ArrayList<String>()
    private val sorts = ArrayList<String>()

    /**
     * Current picks for each dialog. Every click opens the dialog on a fresh copy, so these fields
     * change only when the user confirms.
     */
    private var selectedCategories = ArrayList<String>()
    private var selectedAuthors = ArrayList<String>()
    private var selectedSources = ArrayList<String>()
    private var selectedEditors = ArrayList<String>()
    private var selectedModes = ArrayList<String>()
    private var selectedSorts = ArrayList<String>()

    /**
     * Read from preferences in onCreate. The mode and sort pickers change it in place, and the
     * submit task saves this same object.
     */
    private lateinit var setting: QuoteSetting

    private var needsRefresh: Boolean = false
    /**
     * Set by any confirmed pick. While false, the submit button shows the success toast without
     * saving anything.
     */
    private var dirty: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_display_setting)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        utilQuote = QuoteDao(activity)
        // Must be loaded before the mode and sort labels and selections below read it.
        setting = AppPreferences.quoteQuerySetting.getPreference(appPreferences)

        categories.add("所有分类")
        authors.add("所有作者")
        sources.add("所有来源")
        editors.add("所有整理者")

        modes.add(QuoteSetting.Mode.Random.text)
        modes.add(QuoteSetting.Mode.Content.text)
        modes.add(QuoteSetting.Mode.ID.text)
        sorts.add(QuoteSetting.Sort.ASC.text)
        sorts.add(QuoteSetting.Sort.DESC.text)

        // Filter selections start as copies of their option lists, so the single leading entry
        // begins checked. Mode and sort start with the saved values' text, one element each.
        selectedCategories = ArrayList(categories)
        selectedAuthors = ArrayList(authors)
        selectedSources = ArrayList(sources)
        selectedEditors = ArrayList(editors)
        selectedModes = ArrayList()
        selectedModes.add(setting.mode.text)
        selectedSorts.add(setting.sort.text)

        findViewById<TextView>(R.id.tv_order_mode).setText(setting.mode.text)
        findViewById<TextView>(R.id.tv_order_type).setText(setting.sort.text)

        // Every row follows the same steps: drop the click when isRapidClick reports true, show an
        // ad if ads are enabled, then open a single-select dialog over a copy of the current
        // selection.
        findViewById<View>(R.id.ll_category).setOnClickListener {
            if (DeviceUtils.isRapidClick())
                return@setOnClickListener

            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(this.activity, 20, 1, true)
            }

            // The confirmed list arrives as the R.id.value tag of the view passed to the listener,
            // which SelectorDialog sets on its RecyclerView just before calling it.
            SelectorDialog(activity, "名言类别", View.OnClickListener { picker ->
                selectedCategories = picker.getTag(R.id.value) as ArrayList<String>
                dirty = true
                needsRefresh = true
            }, categories, ArrayList(selectedCategories), true).show()
        }
        findViewById<View>(R.id.ll_author).setOnClickListener {
            if (DeviceUtils.isRapidClick())
                return@setOnClickListener

            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(this.activity, 20, 1, true)
            }

            SelectorDialog(activity, "名言作者", View.OnClickListener { picker ->
                selectedAuthors = picker.getTag(R.id.value) as ArrayList<String>
                dirty = true
                needsRefresh = true
            }, authors, ArrayList(selectedAuthors), true).show()
        }
        findViewById<View>(R.id.ll_from).setOnClickListener {
            if (DeviceUtils.isRapidClick())
                return@setOnClickListener

            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(this.activity, 20, 1, true)
            }

            SelectorDialog(activity, "名言来源", View.OnClickListener { picker ->
                selectedSources = picker.getTag(R.id.value) as ArrayList<String>
                dirty = true
                needsRefresh = true
            }, sources, ArrayList(selectedSources), true).show()
        }
        findViewById<View>(R.id.ll_me).setOnClickListener {
            if (DeviceUtils.isRapidClick())
                return@setOnClickListener

            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(this.activity, 20, 1, true)
            }

            SelectorDialog(activity, "整理者", View.OnClickListener { picker ->
                selectedEditors = picker.getTag(R.id.value) as ArrayList<String>
                dirty = true
                needsRefresh = true
            }, editors, ArrayList(selectedEditors), true).show()
        }
        findViewById<View>(R.id.ll_order_mode).setOnClickListener {
            if (DeviceUtils.isRapidClick())
                return@setOnClickListener

            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(this.activity, 20, 1, true)
            }

            SelectorDialog(activity, "显示模式", View.OnClickListener { picker ->
                selectedModes = picker.getTag(R.id.value) as ArrayList<String>
                // Indexing [0] holds because the list starts with the one current mode and the
                // single-select dialog clears before each add, so a confirmed list has exactly one
                // element. For example, tapping the ID mode yields a one-element list with that
                // text, which is passed to valueText.
                findViewById<TextView>(R.id.tv_order_mode).text = selectedModes[0]
                setting.mode = QuoteSetting.Mode.valueText(selectedModes[0])
                dirty = true
            }, modes, ArrayList(selectedModes), true).show()
        }
        findViewById<View>(R.id.ll_order_type).setOnClickListener {
            if (DeviceUtils.isRapidClick())
                return@setOnClickListener

            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(this.activity, 20, 1, true)
            }

            SelectorDialog(activity, "排序方式", View.OnClickListener { picker ->
                selectedSorts = picker.getTag(R.id.value) as ArrayList<String>
                findViewById<TextView>(R.id.tv_order_type).text = selectedSorts[0]
                // Same single-element reasoning as for mode. The label and setting.sort are
                // updated at confirm time, before anything is saved.
                setting.sort = QuoteSetting.Sort.valueText(selectedSorts[0])
                dirty = true
            }, sorts, ArrayList(selectedSorts), true).show()
        }
        findViewById<View>(R.id.tv_report).setOnClickListener {
            if (DeviceUtils.isRapidClick())
                return@setOnClickListener

            // Nothing was picked since the screen opened, so the setting is not written and only
            // the success toast, plus possibly an ad, is shown.
            if (!dirty) {
                showToast("设置成功")
                if (AdManager.isAdEnabled()) {
                    AdHelper.showDelayedAd(this.activity, 20, 1, true)
                }
                return@setOnClickListener
            }
            // onPreExecute and onPostExecute bracket the loading indicator, while doInBackground
            // writes the setting through QuoteDao.
            executor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, Int, Boolean>() {
                override fun onPreExecute() {
                    showLoading()
                }

                override fun doInBackground(vararg params: String): Boolean? {
                    Thread.sleep(2000)
                    utilQuote.saveQuoteSetting(setting)
                    return true
                }

                override fun onPostExecute(result: Boolean?) {
                    hideLoading()

                    // Preferences are written only after the QuoteDao save has returned. After
                    // that, the setting-change action is broadcast and the widget is asked to
                    // update.
                    if (result!!) {
                        showToast("设置成功")
                        AppPreferences.quoteQuerySetting.putPreference(appPreferences, setting)
                        broadcastManager.sendBroadcast("com.talretra.everydayenglish.common.ACTION_QUERY_SETTING_CHANGE")
                        QuoteWidget.sendUpdateCurrent(activity)

                        if (AdManager.isAdEnabled()) {
                            AdHelper.showDelayedAd(activity, 20, 1, true)
                        }
                    } else
                        showToast("设置失败 请重试")
                }

            })
        }
        // Ad creation is posted onto the toolbar so it runs from the UI thread's queue after
        // onCreate has returned and the three frame containers are in place.
        if (AdManager.isAdEnabled()) { // 是否显示广告
            findViewById<Toolbar>(R.id.toolbar).post {
                val num = 2
                AdHelper.createBannerAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_0), num, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_1), num, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_2), num, 1)
                AdHelper.showDelayedAd(activity, 5, 1, true)
            }
        }
    }

    /**
     * Modal list picker that keeps the caller's selected list by reference and lets the adapter
     * edit it. Callers pass a copy, so Cancel or an outside tap leaves their own field unchanged.
     */
    internal class SelectorDialog : Dialog, View.OnClickListener {

        private val data: List<String>
        private val listener: View.OnClickListener?
        private val title: String
        private val selected: ArrayList<String>
        private val singleSelect: Boolean
        private lateinit var adapter: SelectorAdapter

        private lateinit var recyclerView: RecyclerView

        /**
         * Window settings are applied in the constructor, before show, while the layout is set
         * only in onCreate. The attributes are read and assigned back unchanged, and the
         * background behind the dialog is dimmed to 0.25.
         */
        constructor(context: Context, title: String, listener: View.OnClickListener?, data: List<String>, selected: ArrayList<String>,
                    singleSelect: Boolean) : super(context, R.style.dialog) {
            this.listener = listener
            this.data = data
            this.title = title
            this.selected = selected
            this.singleSelect = singleSelect

            val window = this.window
            window!!.setGravity(Gravity.CENTER)
            val lp = window.attributes
            window.attributes = lp
            window.setDimAmount(0.25f)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setCanceledOnTouchOutside(true)
            setCancelable(true)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_selector)

            recyclerView = findViewById(R.id.recycler_view)
            findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
            findViewById<View>(R.id.tv_positive).setOnClickListener(this)

            findViewById<TextView>(R.id.tv_title).text = title

            // The list height is 44 dp per row, clamped to 3 to 8 rows. One item gives 3 rows (132
            // dp), 5 items give 5 rows, and 12 items give 8 rows (352 dp) with scrolling.
            val layoutParams = recyclerView.layoutParams
            layoutParams.height = (DeviceUtils.dpToPx(context, 44)
                    * if (data.size > 8) 8 else if (data.size >= 3) data.size else 3)
            recyclerView.layoutParams = layoutParams

            // The adapter gets the same selected list instance, so taps in the list edit exactly
            // what onClick later hands back.
            adapter = SelectorAdapter(selected, singleSelect)
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            recyclerView.adapter = adapter
        }

        /**
         * Clicks that UtilDateTime.isClickFast flags are ignored. Confirm puts the edited list on
         * recyclerView as a tag, calls the listener, then dismisses. With no listener it only
         * dismisses.
         */
        override fun onClick(view: View) {
            if (UtilDateTime.isClickFast())
                return

            when (view.id) {
                R.id.tv_cancel -> this.dismiss()
                R.id.tv_positive -> {
                    if (listener != null) {
                        recyclerView.setTag(R.id.value, selected)
                        listener.onClick(recyclerView)
                    }
                    this.dismiss()
                }
            }
        }

        /**
         * Inner class so it can read the dialog's data and context. Rows come from data, while
         * check state comes from selected.
         */
        internal inner class SelectorAdapter(private val selected: ArrayList<String>, private val singleSelect: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            private val inflater: LayoutInflater = LayoutInflater.from(context)

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val itemView = inflater.inflate(R.layout.item_selector_dialog, parent, false)
                // The row's value comes from the tag set in onBindViewHolder, so a recycled view
                // reports whatever position it is bound to now. Single-select clears then adds, so
                // tapping the checked item keeps it checked. Otherwise a tap toggles membership:
                // with [A] selected, tapping B gives [A, B], and tapping A next gives [B].
                itemView.setOnClickListener { view ->

                    val value = view.getTag(R.id.value) as String
                    // when the flag is set only one item stays selected
                    if (singleSelect) {
                        selected.clear()
                        selected.add(value)
                    } else if (selected.contains(value)) {
                        selected.remove(value)
                    } else {
                        selected.add(value)
                    }

                    // Rebinds every row so all check marks match the updated list, including the
                    // row that single-select just cleared.
                    notifyDataSetChanged()
                }

                return object : RecyclerView.ViewHolder(itemView) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val value = data[position]
                val name = holder.itemView.findViewById<TextView>(R.id.tv)
                val check = holder.itemView.findViewById<ImageView>(R.id.iv_check)

                // The click listener in onCreateViewHolder relies on this tag to know which value
                // the row holds.
                holder.itemView.setTag(R.id.value, value)
                name.text = value
                // contains compares strings by equality, so duplicate entries in data would both
                // show as checked.
                check.isSelected = selected.contains(value)
            }

            override fun getItemCount(): Int {
                return data.size
            }
        }
    }
}
