/*
 * Shows the saved list of quote sources and lets the user pick, add or delete one, with an
 * optional ad card at the top. onCreate wires up the toolbar and RecyclerView, then has
 * SourceAdapter load the list from the quoteFrom preference. The save menu item opens an input
 * dialog that feeds addSource, and a confirmed long press calls removeSource; both write the whole
 * list back as a JSON array. Tapping a row returns that source to the caller in the "from" extra
 * with RESULT_OK.
 */
package com.talretra.everydayenglish.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppPreferences
import com.talretra.everydayenglish.common.InputDialog
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.widget.SweetAlert.ConfirmDialog
import kotlinx.android.synthetic.main.activity_from.*
import org.json.JSONArray

class ActivityFrom : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_from)
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)
		toolbar.setNavigationOnClickListener { finish() }
		// The adapter is a lateinit field, so it must exist before loadSources runs or the menu
		// can reach addSource.
		adapter = SourceAdapter()
		recycler_view.itemAnimator = DefaultItemAnimator()
		recycler_view.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
		recycler_view.adapter = adapter
		adapter.loadSources()
		if (AdManager.isAdEnabled()) {
			toolbar.post {
				AdHelper.showDelayedAd(activity,
					20,
					1,
					true)
			}
		}
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.activity_new, menu)
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		val id = item.itemId
		if (id == R.id.action_save) {
			// A tap that DeviceUtils reports as too rapid is swallowed, so a double tap does not
			// open two dialogs.
			if (DeviceUtils.isRapidClick()) {
				return true
			}
			// The dialog hands back a view whose R.id.value tag holds the typed text. That text is
			// whitespace-stripped, and empty input never reaches addSource.
			val dialog = InputDialog(activity) { v ->
				var source = v.getTag(R.id.value) as String
				source = DeviceUtils.stripWhitespace(source)
				if (DeviceUtils.isNotEmptyString(source)) {
					adapter.addSource(source)
				}
			}
			dialog.setTitle("新增来源")
				.setHint("请输入信息的来源")
				.setConfirmText("保存")
				.show()
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	private lateinit var adapter: SourceAdapter

	inner class SourceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

		private val inflater: LayoutInflater = LayoutInflater.from(activity)
		/**
		 * Holds the sources in display order, without the ad row.
		 */
		private val items = ArrayList<String>()

		fun refresh() {
			notifyDataSetChanged()
		}

		/**
		 * The JSON array is rebuilt while scanning for a duplicate, so a duplicate stops with a
		 * toast before anything is stored. Entries equal to "AD" are left out of what is saved.
		 */
		fun addSource(source: String) {
			val sources = JSONArray()
			for (item in items) {
				if (source == item) {
					showToast("$source 已存在")
					return
				} else if ("AD" != item) {
					sources.put(item)
				}
			}
			sources.put(source)
			items.add(source)
			AppPreferences.quoteFrom.putPreference(appPreferences, sources)
			refresh()
		}

		/**
		 * Appends without clearing first, so a second call would list every source twice.
		 */
		fun loadSources() {
			val jsonArray = AppPreferences.quoteFrom.getPreference(appPreferences)
			val length = jsonArray.length()
			for (i in 0 until length) {
				val source = jsonArray[i] as String
				items.add(source)
			}
			refresh()
		}

		/**
		 * Drops every entry equal to source or "AD", saves the rest, then reloads items from that
		 * same array so memory matches preferences.
		 */
		fun removeSource(source: String) {
			val jsonArray = JSONArray()
			for (item in items) {
				if (source != item && "AD" != item) {
					jsonArray.put(item)
				}
			}
			AppPreferences.quoteFrom.putPreference(appPreferences, jsonArray)
			items.clear()
			val length = jsonArray.length()
			for (i in 0 until length) {
				val saved = jsonArray[i] as String
				items.add(saved)
			}
			refresh()
		}

		/**
		 * With ads enabled, one extra row is reserved for the ad card; for example, 3 sources give
		 * 4 rows.
		 */
		override fun getItemCount(): Int {
			return if (AdManager.isAdEnabled()) {
				items.size + 1
			} else {
				items.size
			}
		}

		override fun getItemViewType(position: Int): Int {
			return if (AdManager.isAdEnabled() && position == 0) 0 else 1
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			if (getItemViewType(position) == 0) {
				return
			}
			// Skips the ad row: with ads on, position 3 shows items[2].
			val index = if (AdManager.isAdEnabled()) position - 1 else position
			val source = items[index]
			val tvTitle = holder.itemView.findViewById<TextView>(R.id.tv_title)
			// The listeners are attached once per view in onCreateViewHolder, so they read this
			// tag to get whichever source the recycled view currently shows.
			holder.itemView.setTag(R.id.value, source)
			tvTitle.text = source
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			if (viewType == 0) {
				val view = inflater.inflate(R.layout.item_ad_card, parent, false)
				val flAd: ViewGroup = view.findViewById(R.id.fl_ad)
				AdHelper.createAdWithFallback(activity, flAd,
					1)
				return object : RecyclerView.ViewHolder(view) {}
			}
			val view = inflater.inflate(R.layout.item_text, parent, false)
			val tvSubtitle = view.findViewById<TextView>(R.id.tv_sub_title)
			tvSubtitle.visibility = View.GONE
			view.setOnClickListener { v ->
				val source = v.getTag(R.id.value) as String
				val intent = Intent()
				intent.putExtra("from", source)
				setResult(Activity.RESULT_OK, intent)
				finish()
			}
			view.setOnLongClickListener { v ->
				val source = v.getTag(R.id.value) as String
				val confirmDialog = ConfirmDialog(activity, ConfirmDialog.WARNING_TYPE)
					.setTitle("确定要删除吗?")
					.setOnConfirmClickListener(object : ConfirmDialog.OnConfirmClickListener {
						override fun onClick(confirmDialog: ConfirmDialog) {
							adapter.removeSource(source)
							confirmDialog.dismissDialog()
						}
					})
				confirmDialog.setCancelable(true)
				confirmDialog.setCanceledOnTouchOutside(true)
				confirmDialog.show()
				// Returning true consumes the long press, so it does not also fire the click that
				// would pick this source.
				true
			}
			return object : RecyclerView.ViewHolder(view) {}
		}
	}

}
