/*
 * Shows categories in a vertical list and returns the tapped one to the calling screen as an
 * activity result. onCreate sets up the toolbar and list, then has the inner adapter load
 * categories through the executor. The background step fetches them from CategoryUtil and, when
 * ads are on, inserts an empty Category as an ad slot. onPostExecute then appends the rows to the
 * shared categories list and refreshes the list. Rows with a null categoryId become ad cards,
 * while the others show a name and translation and, when clicked, finish with the row's ids.
 */
package com.talretra.everydayenglish.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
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
import com.talretra.everydayenglish.database.Category
import com.talretra.everydayenglish.util.CategoryUtil
import com.dalvoro.net.HttpAsyncExecutor

class ActivityCategory : BaseActivity() {
    private lateinit var adapter: CategoryAdapter
    lateinit var utilCategory: CategoryUtil
    /**
     * The adapter reads only this list and it is filled on the main thread; each load appends to
     * what is already there, since nothing clears it.
     */
    val categories: ArrayList<Category> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener { finish() }

        // This must be set before loadCategories runs, because doInBackground reads it.
        utilCategory = CategoryUtil(activity)

        // animation recyclerview
        adapter = CategoryAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.loadCategories(false)

        if (AdManager.isAdEnabled()) {
            // post queues the block on the main thread's message queue, so the delayed ad is
            // requested after onCreate returns rather than during it.
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.showDelayedAd(activity, 20, 1, true)
            }
        }
    }

    inner class CategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(activity)

        fun loadCategories(isLoadMore: Boolean) {
            executor.execute(activity, object : HttpAsyncExecutor.RequestTask<String, Void, Boolean>() {
                // The fetched categories; onPostExecute moves them into the list the adapter reads.
                val rows = ArrayList<Category>()

                override fun doInBackground(vararg params: String): Boolean {
                    try {
                        val fetched = utilCategory.getAllCategories()
                        // insert an ad placeholder (no categoryId) at a random position
                        if (AdManager.isAdEnabled()) {
                            // Picks a slot in 0 until fetched.size, so the ad is never appended last;
                            // e.g. random 0.537 gives 53.7 % 12 = 5.7, so index 5. On an empty
                            // list the remainder is NaN, which toInt() turns into 0.
                            val index = (Math.random() * 100 % fetched.size).toInt()
                            fetched.add(index, Category())
                        }

                        // The list the adapter reads is changed and notified only in
                        // onPostExecute, on the main thread.
                        rows.addAll(fetched)
                    } catch (e: Exception) {
                        // The exception is thrown before rows.addAll, so rows stays empty; true is
                        // still returned, so onPostExecute runs and adds nothing.
                        e.printStackTrace()
                    }

                    return true
                }

                override fun onPostExecute(result: Boolean) {
                    categories.addAll(rows)
                    notifyDataSetChanged()
                }
            })
        }

        override fun getItemCount(): Int {
            return categories.size
        }

        /**
         * A null categoryId marks the placeholder inserted in doInBackground; type 0 is an ad card
         * and type 1 is a category row.
         */
        override fun getItemViewType(position: Int): Int {
            val category = categories[position]
            return if (category.categoryId == null) 0 else 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Ad cards get their content in onCreateViewHolder, so there is nothing to bind per
            // position.
            if (getItemViewType(position) == 0) return

            val category = categories[position]
            val tvName = holder.itemView.findViewById<TextView>(R.id.tv_name)
            val tvNameChinese = holder.itemView.findViewById<TextView>(R.id.tv_name_cn)

            // Holders are recycled, so the click listener created once per view reads the category
            // through this tag to get the row currently bound.
            holder.itemView.setTag(R.id.value, category)

            tvName.text = category.name
            tvNameChinese.text = category.nameTranslate
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 0) {
                val convertView = inflater.inflate(R.layout.item_ad_card, parent, false)
                // The ad is set up once for each created ad holder; a recycled ad holder keeps the
                // ad it already has.
                AdHelper.createAdWithFallback(activity, convertView.findViewById(R.id.ad_view), 1)
                return AdCardViewHolder(convertView)
            } else {
                val convertView = inflater.inflate(R.layout.item_nationality, null)
                convertView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The tag is always set by onBindViewHolder before a category row can be
                        // shown and clicked.
                        val category = v.getTag(R.id.value) as Category
                        val bundle = Bundle()
                        bundle.putInt("id", category.id)
                        bundle.putString("categoryId", category.categoryId)

                        val data = Intent()
                        data.putExtras(bundle)
                        // The caller receives RESULT_OK with extras "id" and "categoryId" taken
                        // from the clicked category, and this screen closes.
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                })

                return CategoryViewHolder(convertView)
            }
        }

        /**
         * Neither holder keeps fields; views are looked up in onBindViewHolder, and
         * getItemViewType alone decides which holder is built.
         */
        inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        inner class AdCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
