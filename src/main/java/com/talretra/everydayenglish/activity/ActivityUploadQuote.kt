/*
 * Lets the user move locally added quote data in three ways: export it to a timestamped JSON file
 * on external storage, import such a file back, and submit it through Bugly custom logs along with
 * a name and contact they enter. Each action runs as a RequestTask on executor, with onPreExecute
 * and onPostExecute updating the screen around a doInBackground step that reads or writes the
 * quote, author, category and nationality helpers. Export and import use the same top-level keys,
 * so an exported file can be imported on another install. A successful upload stores
 * lastCommitTime, and the click handler reads it to allow one upload per calendar day.
 * FilePickerDialog browses directories and hands the chosen .json file to ImportQuotesTask through
 * the view tag R.id.value.
 */
package com.talretra.everydayenglish.activity

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dd.CircularProgressButton
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppLog
import com.talretra.everydayenglish.common.AppPreferences
import com.talretra.everydayenglish.database.Author
import com.talretra.everydayenglish.database.Category
import com.talretra.everydayenglish.database.Nationality
import com.talretra.everydayenglish.database.Quote
import com.talretra.everydayenglish.util.AuthorUtil
import com.talretra.everydayenglish.util.CategoryUtil
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.NationalityUtil
import com.talretra.everydayenglish.util.QuoteDao
import com.tencent.bugly.crashreport.BuglyLog
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.serializer.json.JSONSerializer
import com.dalvoro.util.UtilDateTime
import com.dalvoro.util.UtilEnvironment
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.FilenameFilter
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.util.Arrays
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Screen that wires the upload, export and import buttons to their background tasks and shows the
 * current counts of added and submitted quotes.
 */
class ActivityUploadQuote : BaseActivity() {

    /**
     * Database helpers are shared by onCreate, the click handlers, UploadQuoteTask and
     * ExportQuotesTask. ImportQuotesTask creates its own instances instead.
     */
    lateinit var utilQuote: QuoteDao
    lateinit var utilAuthor: AuthorUtil
    lateinit var utilCategory: CategoryUtil
    lateinit var utilNationality: NationalityUtil

    override fun onCreate(savedInstanceState: Bundle?) {

        // The helpers are assigned before super.onCreate, so they are ready before any later code
        // runs, including the count lookups just below.
        utilQuote = QuoteDao(this)
        utilNationality = NationalityUtil(this)
        utilCategory = CategoryUtil(this)
        utilAuthor = AuthorUtil(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_quote)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        val userLevel = AppPreferences.level.getPreference(appPreferences)
        findViewById<EditText>(R.id.et_name).setText(AppPreferences.commitName.getPreference(appPreferences))
        findViewById<EditText>(R.id.et_phone).setText(AppPreferences.commitPhone.getPreference(appPreferences))
        // Shows the count from countTypeTwo, the same count that decides below whether an upload
        // is allowed.
        findViewById<TextView>(R.id.tv_quote_count).text = String.format("%d条", utilQuote.countTypeTwo())
        // The submitted line is only rewritten when countTypeThree is positive. Otherwise the
        // layout's own text stays.
        if (utilQuote.countTypeThree() > 0) {
            findViewById<TextView>(R.id.tv_commited).text = String.format("已提交新增名言%d条", utilQuote.countTypeThree())
        }
        // Setting any click listener makes the view clickable, so this no-op listener consumes
        // taps on ll_news without doing anything.
        findViewById<LinearLayout>(R.id.ll_news).setOnClickListener(NoOpClickListener.NO_OP_CLICK)
        findViewById<CircularProgressButton>(R.id.cpb_upload).setOnClickListener {
            // Nothing to submit when countTypeTwo is zero, so the task is never started.
            if (utilQuote.countTypeTwo() < 1) {
                showToast("你还没有新增的名言")
                return@setOnClickListener
            }

            // Both timestamps are formatted as four-digit year, month and day run together, so
            // they compare equal only on the same calendar day. A last commit at 23:59 and a tap
            // at 00:01 the next day give different strings, and the upload goes ahead.
            if (AppPreferences.lastCommitTime.isSet(appPreferences)) {
                val utilDateTime = UtilDateTime()
                val now = utilDateTime.formatDate("%1\$tY%<tm%<td", System.currentTimeMillis())
                val lastCommit = utilDateTime.formatDate("%1\$tY%<tm%<td", AppPreferences.lastCommitTime.getPreference(appPreferences))
                if (now == lastCommit) {
                    showToast("你还今天已经提交过了 请明天再来提交吧")
                    return@setOnClickListener
                }
            }

            // The trimmed name and phone become params[0] and params[1] of
            // UploadQuoteTask.doInBackground. They are saved to preferences only after a
            // successful upload.
            executor.execute(activity, UploadQuoteTask(),
                    findViewById<EditText>(R.id.et_name).text.toString().trim(),
                    findViewById<EditText>(R.id.et_phone).text.toString().trim())
        }

        findViewById<TextView>(R.id.tv_json).setOnClickListener {
            // Export takes no parameters. All data is read from the helper fields inside the task.
            executor.execute(activity, ExportQuotesTask())
        }

        findViewById<TextView>(R.id.tv_import).setOnClickListener {
            // The picker opens at the external storage root. Its listener receives the list view
            // with the chosen File stored under the R.id.value tag and starts the import with it.
            val filePickerDialog = FilePickerDialog(activity, Environment.getExternalStorageDirectory(), View.OnClickListener {
                val file = it.getTag(R.id.value) as File
                executor.execute(activity, ImportQuotesTask(), file)
            })
            filePickerDialog.show()
        }

        // Ads are created inside toolbar.post, so the containers are attached and laid out before
        // AdHelper fills them.
        if (AdManager.isAdEnabled()) {
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.createBannerAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_0), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_1), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_2), 2, 1)
                AdHelper.showDelayedAd(activity, 5, 1, true)
            }
        }
    }

    /**
     * Writes every exportable record to a new JSON file. The result string tells onPostExecute
     * which of three outcomes happened.
     */
    inner class ExportQuotesTask : HttpAsyncExecutor.RequestTask<String?, Void, String?>() {
        override fun onPreExecute() {
            showLoading()
        }

        /**
         * Returns the file's absolute path on success, an empty string when all five lists are
         * empty, and null when the file cannot be created or written.
         */
        override fun doInBackground(vararg params: String?): String? {
            val jsonSerializer = JSONSerializer()
            val quotes = utilQuote.listNotTypeOne()
            val nationalitys = utilNationality.listForExport()
            val categorys = utilCategory.listForExport()
            val authors = utilAuthor.listForExport()
            val quotesNotes = utilQuote.listQuotesWithNotes()
            // The empty-string return happens before any file is created, so an export with no
            // data leaves nothing on storage.
            if (!DeviceUtils.isNotEmptyList(quotes) && !DeviceUtils.isNotEmptyList(nationalitys)
                    && !DeviceUtils.isNotEmptyList(categorys) && !DeviceUtils.isNotEmptyList(authors)
                    && !DeviceUtils.isNotEmptyList(quotesNotes)) {
                return ""
            }
            // The export directory is created on demand. A failed mkdirs shows up later as a
            // createNewFile or write error, which returns null.
            val root = UtilEnvironment.getExternalStorageDirectory()
            if (!root.exists()) {
                root.mkdirs()
            }
            val date = Date()
            // The name carries the time down to milliseconds (year, month, day, hour, minute,
            // second, millisecond), so successive exports normally get separate files rather than
            // overwriting one another.
            val fileName = String.format("英语名言_%1\$tY%<tm%<td%<tH%<tM%<tS%<tL.json", date)
            val exportFile = File(root, fileName)
            if (!exportFile.exists()) {
                try {
                    exportFile.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                    return null
                }
            }
            // hasContact records whether an earlier key was written, so a comma goes only between
            // entries. If only categorys and authors are non-empty, the output is
            // {"categorys":[...],"authors":[...]} with exactly one comma and no leading one.
            var hasContact = false
            val map = HashMap<String, String>()

            var bw: BufferedWriter? = null
            try {
                // FileWriter uses the platform default charset, which on Android is UTF-8. That
                // matches the UTF-8 reader in ImportQuotesTask.
                bw = BufferedWriter(FileWriter(exportFile))
                bw.write("{")
                if (DeviceUtils.isNotEmptyList(quotes)) {
                    hasContact = true
                    val jsonQuotes = jsonSerializer.serialize(quotes)
                    map.put("quotes", jsonQuotes)
                    bw.append("\"quotes\":")
                    bw.append(jsonQuotes)
                }
                if (DeviceUtils.isNotEmptyList(nationalitys)) {
                    if (hasContact) {
                        bw.append(",")
                    } else {
                        hasContact = true
                    }
                    val jsonNationalitys = jsonSerializer.serialize(nationalitys)
                    map.put("nationalitys", jsonNationalitys)
                    bw.append("\"nationalitys\":")
                    bw.append(jsonNationalitys)
                }
                if (DeviceUtils.isNotEmptyList(categorys)) {
                    if (hasContact) {
                        bw.append(",")
                    } else {
                        hasContact = true
                    }
                    val jsonCategorys = jsonSerializer.serialize(categorys)
                    map.put("categorys", jsonCategorys)
                    bw.append("\"categorys\":")
                    bw.append(jsonCategorys)
                }
                if (DeviceUtils.isNotEmptyList(authors)) {
                    if (hasContact) {
                        bw.append(",")
                    } else {
                        hasContact = true
                    }
                    val jsonAuthors = jsonSerializer.serialize(authors)
                    map.put("authors", jsonAuthors)
                    bw.append("\"authors\":")
                    bw.append(jsonAuthors)
                }
                if (DeviceUtils.isNotEmptyList(quotesNotes)) {
                    if (hasContact) {
                        bw.append(",")
                    } else {
                        hasContact = true
                    }
                    val jsonQuotesNotes = jsonSerializer.serialize(quotesNotes)
                    map.put("quotesNotes", jsonQuotesNotes)
                    bw.append("\"quotesNotes\":")
                    bw.append(jsonQuotesNotes)
                }
                bw.write("}")
                // Returning from inside try still runs the finally block, so the writer is flushed
                // and closed before the path reaches onPostExecute.
                return exportFile.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                bw?.close()
            }
            // Reached only when a write or serialization throws. Any partly written file stays on
            // storage.
            return null
        }

        override fun onPostExecute(path: String?) {
            hideLoading()
            // null means the file could not be created or written.
            if (null == path) {
                showToast("导出失败 请重试")
                return
            }
            // A non-empty path means success. The toast shows only the part after the last slash,
            // while tv_save_path shows the full path.
            if (DeviceUtils.isNotEmptyString(path)) {
                showToast("导出数据成功 已保存到: " + path?.substringAfterLast("/"))
                findViewById<TextView>(R.id.tv_save_path).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_save_path).text = String.format("文件路径: %1\$s", path)
                if (AdManager.isAdEnabled()) AdHelper.showDelayedAd(activity, 20, 1, true)
            } else {
                // The empty string from doInBackground means all five lists were empty.
                showToast("导出失败 你还没有新增过数据")
            }
        }
    }

    /**
     * Reads a file in the export format and adds records that are not already stored. The return
     * value is a message, an empty string, or null.
     */
    inner class ImportQuotesTask : HttpAsyncExecutor.RequestTask<File?, Void, String?>() {

        override fun onPreExecute() {
            showLoading()
        }

        /**
         * Returns a count message when at least one row was inserted or updated, an empty string
         * when nothing changed, and null when the file cannot be read or parsed.
         */
        override fun doInBackground(vararg params: File?): String? {
            try {
                // The nested use blocks close the reader, the stream reader and the file stream,
                // even when parsing throws.
                FileInputStream(params[0]).use { fis ->
                    InputStreamReader(fis, "UTF-8").use { isr ->
                        BufferedReader(isr).use { br ->
                            var sb = StringBuilder()
                            do {
                                val line = br.readLine()
                                sb = sb.append(line)
                            } while (line != null)
                            // Malformed text makes JSONObject throw JSONException. It is caught
                            // below, doInBackground returns null, and the user sees the
                            // invalid-file toast.
                            val jsonObject = JSONObject(sb.toString())
                            // optJSONArray returns null for a missing key or a non-array value, so
                            // each section is optional and is skipped independently.
                            val quotes = jsonObject.optJSONArray("quotes")
                            val authors = jsonObject.optJSONArray("authors")
                            val categorys = jsonObject.optJSONArray("categorys")
                            val nationalitys = jsonObject.optJSONArray("nationalitys")
                            val quotesNotes = jsonObject.optJSONArray("quotesNotes")
                            // One running total covers every section, so inserts and note updates
                            // are added together.
                            var count = 0
                            val jsonSerializer = JSONSerializer()
                            if (null != quotes) {
                                val utilQuote = QuoteDao(activity)
                                val length: Int = quotes.length()
                                for (i in 0..length - 1) {
                                    // Entries that fail to deserialize, or that lack a quoteId,
                                    // are skipped without affecting the rest of the array.
                                    val quote = jsonSerializer.deSerialize(quotes.getJSONObject(i), Quote::class.java) ?: continue
                                    if (!DeviceUtils.isNotEmptyString(quote.quoteId))
                                        continue
                                    // Duplicates are detected by quoteId, not by row id. An
                                    // existing quote is left untouched, and the imported copy has
                                    // its id cleared and show order set to -1.0 before insertion.
                                    if (!utilQuote.existsQuote(quote.quoteId)) {
                                        quote.setId(null)
                                        quote.setShowOrderNumber(-1.0)
                                        // Only an insert result above zero counts as an imported
                                        // row.
                                        if (utilQuote.insertQuote(quote) > 0) count++
                                    }
                                }
                            }
                            // Authors follow the same rule as quotes, keyed by authorId: skip
                            // blanks and ones already stored, clear the id, then insert.
                            if (null != authors) {
                                val utilAuthor = AuthorUtil(activity)
                                val length = authors.length()
                                for (i in 0..length - 1) {
                                    val author = jsonSerializer.deSerialize(authors.getJSONObject(i), Author::class.java) ?: continue
                                    if (!DeviceUtils.isNotEmptyString(author.authorId))
                                        continue
                                    if (!utilAuthor.existsAuthor(author.authorId)) {
                                        author.setId(null)
                                        if (utilAuthor.insertAuthor(author) > 0) count++
                                    }
                                }
                            }
                            // Categories are deduplicated by categoryId in the same way.
                            if (null != categorys) {
                                val utilCategory = CategoryUtil(activity)
                                val length = categorys.length()
                                for (i in 0..length - 1) {
                                    val category = jsonSerializer.deSerialize(categorys.getJSONObject(i), Category::class.java) ?: continue
                                    if (!DeviceUtils.isNotEmptyString(category.categoryId))
                                        continue
                                    if (!utilCategory.existsCategory(category.categoryId)) {
                                        category.setId(null)
                                        if (utilCategory.insertCategory(category) > 0) count++
                                    }
                                }
                            }
                            // Nationalities are deduplicated by nationalityId in the same way.
                            if (null != nationalitys) {
                                val utilNationality = NationalityUtil(activity)
                                val length = nationalitys.length()
                                for (i in 0..length - 1) {
                                    val nationality = jsonSerializer.deSerialize(nationalitys.getJSONObject(i), Nationality::class.java) ?: continue
                                    if (!DeviceUtils.isNotEmptyString(nationality.nationalityId))
                                        continue
                                    if (!utilNationality.existsNationality(nationality.nationalityId)) {
                                        nationality.setId(null)
                                        if (utilNationality.insertNationality(nationality) > 0) count++
                                    }
                                }
                            }
                            // Unlike the other sections, quotesNotes inserts nothing. It writes
                            // contentNotes onto the quote with the same quoteId and counts only
                            // when updateNotes returns true.
                            if (null != quotesNotes) {
                                val utilQuote = QuoteDao(activity)
                                val length: Int = quotesNotes.length()
                                for (i in 0..length - 1) {
                                    val quote = jsonSerializer.deSerialize(quotesNotes.getJSONObject(i), Quote::class.java) ?: continue
                                    if (!DeviceUtils.isNotEmptyString(quote.quoteId))
                                        continue
                                    if (utilQuote.updateNotes(quote.quoteId, quote.contentNotes)) {
                                        count++
                                    }
                                }
                            }
                            // For example, 3 new quotes plus 2 updated notes give a message with
                            // 5. An all-duplicate file gives the empty string.
                            return if (count == 0) "" else String.format("已成功导入%1\$d条数据", count)
                        }
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                AppLog.logException(e)
            } catch (e: IOException) {
                AppLog.logException(e)
            } catch (e: JSONException) {
                AppLog.logException(e)
            } catch (e: Exception) {
                AppLog.logException(e)
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            hideLoading()
            // null comes from a read or JSON failure. The empty string comes from a file whose
            // records all already exist.
            if(null == result){
                showToast("文件内容不合法 请重新选择")
                return
            }
            if(DeviceUtils.isNotEmptyString(result)) {
                showToast(result)
            } else {
                showToast("数据已存在 请重新选择")
            }
        }
    }

    /**
     * Sends the added records as Bugly custom log entries and marks the sent rows. The button's
     * progress animation stands in for a loading dialog.
     */
    inner class UploadQuoteTask : HttpAsyncExecutor.RequestTask<String?, Int?, Boolean?>() {

        /**
         * The animation stops at 98, so the button reaches 100 only when onPostExecute reports
         * success.
         */
        private val progressAnimator = ValueAnimator.ofInt(0, 98)

        /**
         * No loading dialog is shown for this task. Progress is shown on the button instead,
         * started by the update below.
         */
        override fun onPreExecute() {}

        override fun doInBackground(vararg params: String?): Boolean? {
            try {
                // The value passed is ignored by updateProgress. The call only starts the
                // five-second button animation on the main thread.
                sendProgressUpdate(10000)
                val jsonSerializer = JSONSerializer()
                val quotes = utilQuote.listTypeTwo()
                val nationalities = utilNationality.listForUpload()
                val categories = utilCategory.listForUpload()
                val authors = utilAuthor.listForUpload()

                // Builds a summary of list sizes. With 3 quotes and nothing else, the fields read
                // 3, 0, 0, 0.
                val counts = String.format("[名言:%1\$d,国家:%2\$d,目录:%3\$d,作者:%4\$d]", quotes.size, nationalities.size, categories.size, authors.size)
                val contact = String.format("联系姓名:%1\$s,联系方式:%2\$s %3\$s", params[0], params[1], counts)
                // The header line combines the current time to milliseconds with the contact text
                // and the counts.
                val content = String.format(Locale.getDefault(), "新增名言:%1\$tY.%<tm.%<td %<tH:%<tM:%<tS.%<tL %2\$s(数据详情请查看跟踪日志->自定义日志)", Date(), contact)
                BuglyLog.setCache(30720)
                val map = HashMap<String, String>()
                val sb = StringBuffer()
                sb.append(content)

                // Each non-empty list is logged under a tag holding its size, for example quotes-3
                // for three quotes.
                if (DeviceUtils.isNotEmptyList(quotes)) {
                    val jsonQuotes = jsonSerializer.serialize(quotes)
                    map.put("quotes", jsonQuotes)
                    sb.append(String.format("quotes:%1\$s", jsonQuotes))
                    BuglyLog.v(String.format("quotes-%1\$d", quotes.size), jsonQuotes);
                }
                // Other lists are logged only when there are no quotes or fewer than 100. With 120
                // quotes this is false, so nationalities, categories and authors are neither
                // logged nor marked this time.
                val othersLogged = !DeviceUtils.isNotEmptyList(quotes) || quotes.size < 100
                if (othersLogged) {
                    if (DeviceUtils.isNotEmptyList(nationalities)) {
                        val jsonNationalitys = jsonSerializer.serialize(nationalities)
                        map.put("nationalitys", jsonNationalitys)
                        sb.append(String.format("nationalitys:%1\$s", jsonNationalitys))
                        BuglyLog.v(String.format("nationalitys-%1\$d", nationalities.size), jsonNationalitys);
                    }
                    if (DeviceUtils.isNotEmptyList(categories)) {
                        val jsonCategorys = jsonSerializer.serialize(categories)
                        map.put("categorys", jsonCategorys)
                        sb.append(String.format("categorys:%1\$s", jsonCategorys))
                        BuglyLog.v(String.format("categorys-%1\$d", categories.size), jsonCategorys);
                    }
                    if (DeviceUtils.isNotEmptyList(authors)) {
                        val jsonAuthors = jsonSerializer.serialize(authors)
                        map.put("authors", jsonAuthors)
                        sb.append(String.format("authors:%1\$s", jsonAuthors))
                        BuglyLog.v(String.format("authors-%1\$d", authors.size), jsonAuthors);
                    }
                }
                Thread.sleep(3000)
                // Rows are marked only after every log call has run. An exception before this
                // point returns false with nothing marked. Lists that were not logged stay unmarked
                // for the next upload.
                utilQuote.updateTypeForQuotes(quotes)
                if (othersLogged) {
                    utilNationality.markUploaded()
                    utilCategory.markUploaded()
                    utilAuthor.markUploaded()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            return true
        }

        /**
         * Runs on the main thread, so it is safe for updateProgress to touch the button here.
         */
        override fun onProgressUpdate(vararg progress: Int?) {
            updateProgress(*progress)
        }

        /**
         * result is always true or false here, because doInBackground never returns null.
         */
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            if (result!!) {
                showToast("提交成功")
                // The button is fixed at 100 and disabled, so it cannot be tapped again on this
                // screen after a successful upload.
                findViewById<CircularProgressButton>(R.id.cpb_upload).progress = 100
                findViewById<CircularProgressButton>(R.id.cpb_upload).isEnabled = false
                findViewById<TextView>(R.id.tv_quote_count).text = String.format("%d条", utilQuote.countTypeTwo())
                findViewById<TextView>(R.id.tv_commited).text = String.format("已提交新增名言%d条", utilQuote.countTypeThree())
                AppPreferences.commitName.putPreference(appPreferences, findViewById<EditText>(R.id.et_name).text.toString().trim())
                AppPreferences.commitPhone.putPreference(appPreferences, findViewById<EditText>(R.id.et_phone).text.toString().trim())
                // Storing lastCommitTime only on success is what the once-per-day check in
                // onCreate reads. A failed upload can be retried at once.
                AppPreferences.lastCommitTime.putPreference(appPreferences, System.currentTimeMillis())
            } else {
                showToast("提交失败 请重试")
                findViewById<CircularProgressButton>(R.id.cpb_upload).progress = 0
                findViewById<CircularProgressButton>(R.id.cpb_upload).isEnabled = true
                // On failure, a still-running animation is played backwards over half a second, so
                // the button visibly falls back toward zero.
                if (progressAnimator.isRunning) {
                    progressAnimator.setDuration(500L)
                    progressAnimator.reverse()
                }
            }
        }

        /**
         * Restarts the animation from the beginning, moving the button's progress from 0 to 98
         * over five seconds.
         */
        protected fun updateProgress(vararg progress: Int?) {
            if (progressAnimator.isRunning) {
                progressAnimator.cancel()
            }
            progressAnimator.setDuration(5 * 1000)
            progressAnimator.addUpdateListener { animation -> findViewById<CircularProgressButton>(R.id.cpb_upload).progress = animation.getAnimatedValue() as Int }
            progressAnimator.start()
        }

    }

    /**
     * Orders names by plain String.compareTo, which compares UTF-16 code units. Uppercase letters
     * therefore sort before lowercase, so "Zeta" comes before "alpha".
     */
    internal class FileNameComparator private constructor() : Comparator<String> {

        override fun compare(file1: String, file2: String): Int {
            return compareNames(file1, file2)
        }

        protected fun compareNames(file1: String, file2: String): Int {
            return file1.compareTo(file2)
        }

        companion object {
            val NAME_ORDER = FileNameComparator()
        }
    }

    /**
     * Hides entries that File.isHidden reports as hidden. On Android these are names starting with
     * a dot, which is why ".." is added to the list by hand.
     */
    internal class VisibleFileFilter : FilenameFilter {

        override fun accept(dir: File, filename: String): Boolean {
            return !File(dir, filename).isHidden()
        }

        companion object {
            val VISIBLE_FILTER = VisibleFileFilter()
        }
    }

    /**
     * Simple directory browser. It shows the current path, a ".." entry and the visible entries,
     * and returns a chosen .json file through itemClickListener.
     */
    inner class FilePickerDialog(context: Context, private var currentDir: File?, private val itemClickListener: View.OnClickListener?)
        : Dialog(context, R.style.dialog), View.OnClickListener {

        private var titleView: TextView? = null
        private var fileAdapter: ArrayAdapter<String>? = null

        /**
         * Centers the window and dims what is behind it to 0.25. The dialog can be closed by
         * touching outside it or by pressing back.
         */
        init {
            // 获取Dialog窗体对象
            val dialogWindow = getWindow()!!
            // 设置窗体居中
            dialogWindow.setGravity(Gravity.CENTER)
            // 获得窗体的LayoutParams
            val lp = dialogWindow.getAttributes()
            dialogWindow.setAttributes(lp)
            // 设置背景变暗程度
            dialogWindow.setDimAmount(0.25f)
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // 空白区域是否可取消
            setCanceledOnTouchOutside(true)
            setCancelable(true)
        }

        /**
         * Canonicalizes currentDir, which resolves ".." segments, and falls back to external
         * storage when that fails. It then refills the adapter with ".." first and the sorted
         * visible names after it.
         */
        private fun loadDirectory() {
            try {
                currentDir = File(currentDir?.getCanonicalPath())
            } catch (e: IOException) {
                AppLog.info("Directory root is incorrect, fixing to external storage.")
                currentDir = Environment.getExternalStorageDirectory()
            }

            titleView?.setText(currentDir?.absolutePath)
            fileAdapter?.clear()
            val files = currentDir?.list(VisibleFileFilter.VISIBLE_FILTER)
            // list returns null when the path is not a readable directory. The adapter then holds
            // only "..", so the user can still move up.
            if (files != null) {
                Arrays.sort<String>(files, FileNameComparator.NAME_ORDER)
            } else {
                AppLog.info("Unable to receive dirs list, no Access rights?")
                AppLog.info("Unable to fix, continue with empty list")
            }
            val filesArray = files ?: arrayOf<String>()
            fileAdapter?.add("..")
            fileAdapter?.addAll(*filesArray)
        }

        /**
         * The title view and adapter are only set here, and loadDirectory skips them while they
         * are null, so the list is first filled at this point.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_pick_file)

            titleView = findViewById<TextView>(R.id.tv_title)
            fileAdapter = ArrayAdapter<String>(getContext(), R.layout.item_listview_dir)
            loadDirectory()


            val view = findViewById<ListView>(R.id.lv_data)
            view.setAdapter(fileAdapter)
            view.setOnItemClickListener { parent, view, position, id ->
                val item = parent.getItemAtPosition(position) as String
                val file = File(currentDir, item)
                if (file.isFile()) {
                    // File.extension is the text after the last dot and is case-sensitive, so
                    // "data.JSON" or a name with no dot is rejected and the dialog stays open.
                    if (file.extension != "json"){
                        showToast("无效文件 请重新选择")
                        return@setOnItemClickListener
                    }
                    // The chosen File rides on the list view's tag. The activity's listener reads
                    // it back with getTag(R.id.value).
                    view.setTag(R.id.value, file)
                    itemClickListener?.onClick(view)
                    dismiss()
                    return@setOnItemClickListener
                }
                // At the filesystem root getParentFile is null, so ".." becomes File(root, ".."),
                // which canonicalization in loadDirectory resolves back to the root. Any other
                // non-file item is entered as a directory.
                val parent = if (currentDir == null) null else currentDir!!.getParentFile()
                if (item == ".." && parent != null) {
                    currentDir = parent
                } else {
                    currentDir = file
                }
                loadDirectory()
            }
            findViewById<View>(R.id.tv_cancel).setOnClickListener(this@FilePickerDialog)

        }

        /**
         * Only tv_cancel is registered with this listener, and it simply closes the dialog.
         */
        override fun onClick(v: View) {
            val id = v.getId()
            if (id == R.id.tv_cancel) {
                dismiss()
            }
        }
    }

    /**
     * Click listener that does nothing. A view given this listener becomes clickable and swallows
     * taps.
     */
    internal class NoOpClickListener private constructor() : View.OnClickListener {

        override fun onClick(v: View) {}

        companion object {

            // Shared singleton instance
            val NO_OP_CLICK = NoOpClickListener()
        }
    }
}
