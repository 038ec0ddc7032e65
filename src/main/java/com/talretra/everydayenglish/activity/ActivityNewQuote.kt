/*
 * Collects a new quote, its translation and its author, category, source, translator and manager
 * details, then inserts it through QuoteDao. onCreate creates the data helpers, listens for the
 * manager-change broadcast and wires every listener in init. Picker screens return ids to
 * onActivityResult, keyed by request code, which loads Author and Category records into fields
 * that saveQuote later copies into the Quote. Text watchers drop a picked author or translator
 * once its name is edited by hand, so a saved id never disagrees with the typed name. A successful
 * insert notifies ReceiverNewQuote and clears the main inputs for the next entry.
 */
package com.talretra.everydayenglish.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.core.app.ActivityCompat
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppPreferences
import com.talretra.everydayenglish.database.Author
import com.talretra.everydayenglish.database.Category
import com.talretra.everydayenglish.database.Quote
import com.talretra.everydayenglish.receiver.ReceiverNewQuote
import com.talretra.everydayenglish.util.AuthorUtil
import com.talretra.everydayenglish.util.CategoryUtil
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.util.QuoteDao
import com.talretra.everydayenglish.view.DateTimePicker.DateSelectListener
import com.dalvoro.util.UtilDateTime
import com.dalvoro.util.DalvoRoBroadcastManager
import kotlinx.android.synthetic.main.activity_new_quote.*

class ActivityNewQuote : BaseActivity(), DalvoRoBroadcastManager.Receiver<Any> {
    // The three lateinit helpers are assigned in onCreate before init runs; any listener or
    // callback that reached them earlier would throw UninitializedPropertyAccessException.
    lateinit var utilQuote: QuoteDao
    lateinit var utilAuthor: AuthorUtil
    lateinit var utilCategory: CategoryUtil

    // Set by the author picker (request code 2) and reset to null by the clean button,
    // AuthorNameWatcher and clearInputs; saveQuote copies its authorId into contentAuthorId only
    // while it is non-null.
    private var selectedAuthor: Author? = null
    fun getAuthor(): Author? = selectedAuthor
    fun setAuthor(value: Author?) { selectedAuthor = value }

    /**
     * 翻译者
     */
    private var translatorAuthor: Author? = null
    // TranslatorNameWatcher uses these accessors to read and reset the translator, and saveQuote
    // copies its authorId into contentTranslateAuthorId.
    fun setTranslatorAuthorValue(value: Author?) { translatorAuthor = value }
    fun getTranslatorAuthorValue(): Author? = translatorAuthor

    // Filled only by loadManagerName from the stored manager id; a lookup that finds no author
    // leaves it null, so saveQuote then writes no tiderAuthorId.
    private var managerAuthor: Author? = null

    // Filled by the category picker (request code 1) and cleared only by the category clean
    // button; neither clearInputs nor QuoteCategoryWatcher resets it, so a category carries over
    // to the next quote.
    private var selectedCategory: Category? = null
    fun setCategory(value: Category?) { selectedCategory = value }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_quote)

        setSupportActionBar(toolbar)
        utilQuote = QuoteDao(this)
        utilAuthor = AuthorUtil(this)
        utilCategory = CategoryUtil(this)

        // Registered before init so that a manager change made in ActivityManagerInfo re-runs
        // loadManagerName while this screen stays open.
        broadcastManager.registerReceiver(
            this,
            "com.talretra.everydayenglish.common.ACTION_MANAGER_CHANGE"
        )

        init()

        if (AdManager.isAdEnabled()) {
            // Posting to the toolbar queue runs the ad calls after the current setup work, once
            // the layout has been attached.
            toolbar.post {
                AdHelper.createBannerAdThrottled(activity, fl_0, 2, 1)
                AdHelper.createAdThrottled(activity, fl_1, 2, 1)
                AdHelper.createAdThrottled(activity, fl_2, 2, 1)
                AdHelper.showDelayedAd(activity, 5, 1, true)
            }
        }
    }

    private fun init() {
        toolbar.setNavigationOnClickListener { finish() }

        // The toolbar button and the action_save menu item both call saveQuote; its rapid-click
        // check stops a double tap from inserting twice.
        tv_save.setOnClickListener { saveQuote() }

        /*解决EditText中滑动冲突*/
        et_content.setOnTouchListener(ContentTouchListener)
        // The duplicate check runs only when focus leaves the field and the normalized text is
        // non-empty. The id is the upper-case MD5 of that normalized text, first letter capitalized.
        et_content.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val content = et_content.text.toString().trim()
                val normalizedContent = DeviceUtils.normalizeText(content)
                if (DeviceUtils.isNotEmptyString(normalizedContent)) {
                    // Capitalized as saveQuote stores it, so the ids match.
                    val exists = utilQuote.existsQuote(DeviceUtils.md5Upper(capitalized(normalizedContent)))
                    if (exists) {
                        showToast("该名言名句已经存在 请重新输入")
                        // Clearing and refocusing are posted rather than done inside the focus
                        // callback, so they run after the focus change has finished and the cursor
                        // lands back in the emptied field.
                        et_content.post {
                            et_content.setText("")
                            et_content.requestFocus()
                        }
                    }
                }
            }
        }

        et_content_translate.setOnTouchListener(ContentTranslateTouchListener)
        et_content_description.setOnTouchListener(ContentDescriptionTouchListener)
        et_translate_description.setOnTouchListener(TranslateDescriptionTouchListener)

        // Request codes pair each picker with its branch in onActivityResult: 1 category, 2
        // author, 5 source, 3 translator, 4 manager. Code 4 has no branch there; manager changes
        // reach this screen only through the broadcast handled in onReceiveDalvoRoBroadcast.
        iv_category.setOnClickListener {
            openActivityForResult(
                ActivityCategory::class.java,
                1
            )
        }

        iv_author.setOnClickListener {
            openActivityForResult(
                ActivityAuthor::class.java,
                2
            )
        }

        iv_quote_from.setOnClickListener {
            openActivityForResult(
                ActivityFrom::class.java,
                5
            )
        }

        iv_translator.setOnClickListener {
            openActivityForResult(
                ActivityTranslator::class.java,
                3
            )
        }

        iv_manager.setOnClickListener {
            openActivityForResult(
                ActivityManagerInfo::class.java,
                4
            )
        }

        // Both dates start at the current time, written as a four-digit year, two-digit month and
        // two-digit day joined by dots; the pickers below overwrite them in the same format.
        et_date_translate.setText(UtilDateTime().formatDate("%1\$tY.%<tm.%<td", System.currentTimeMillis()))
        et_date_managed.setText(UtilDateTime().formatDate("%1\$tY.%<tm.%<td", System.currentTimeMillis()))

        iv_date_translator.setOnClickListener {
            showDateTimePicker(
                DateSelectListener { date: Long ->
                    et_date_translate.setText(
                        UtilDateTime().formatDate("%1\$tY.%<tm.%<td", date)
                    )
                },
                null
            )
        }

        iv_date_managed.setOnClickListener {
            showDateTimePicker(
                DateSelectListener { date: Long ->
                    et_date_managed.setText(
                        UtilDateTime().formatDate("%1\$tY.%<tm.%<td", date)
                    )
                },
                null
            )
        }

        loadManagerName()

        // Clearing the text also drops the stored category, since QuoteCategoryWatcher only
        // toggles this icon and never touches selectedCategory.
        iv_quote_category_clean.setOnClickListener {
            et_quote_category.setText("")
            iv_quote_category_clean.visibility = View.GONE
            setCategory(null)
        }
        et_quote_category.addTextChangedListener(QuoteCategoryWatcher(this))

        iv_author_name_clean.setOnClickListener {
            iv_author_name_clean.visibility = View.GONE
            et_author_name.setText("")
            setAuthor(null)
        }
        et_author_name.addTextChangedListener(AuthorNameWatcher(this))

        // Source and translator clean buttons only empty the text; for the translator,
        // TranslatorNameWatcher then sees a mismatched name and nulls translatorAuthor.
        iv_quote_from_clean.setOnClickListener {
            iv_quote_from_clean.visibility = View.GONE
            et_quote_from.setText("")
        }
        et_quote_from.addTextChangedListener(QuoteFromWatcher(this))

        iv_translator_clean.setOnClickListener {
            iv_translator_clean.visibility = View.GONE
            et_translator_name.setText("")
        }
        et_translator_name.addTextChangedListener(TranslatorNameWatcher(this))
    }

    // Reads the manager id from preferences and shows that author's name. When the id is empty,
    // nothing changes; when no author matches, managerAuthor becomes null but the previous text
    // stays in et_manager_name.
    fun loadManagerName() {
        val managerId = AppPreferences.managerAuthorId.getPreference(
            appPreferences
        )
        if (DeviceUtils.isNotEmptyString(managerId)) {
            managerAuthor = utilAuthor.getAuthorById(managerId)
            if (managerAuthor != null) {
                et_manager_name.setText(managerAuthor?.name)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed pickers return early, so every earlier selection stays as it was.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            1 -> {
                val categoryId = data?.getStringExtra("categoryId")
                if (DeviceUtils.isNotEmptyString(categoryId)) {
                    selectedCategory = utilCategory.getCategoryById(categoryId)
                    if (selectedCategory != null) {
                        // The category name is set first and a smaller, gray " (translation)"
                        // suffix is appended, so the field reads like "Life (生活)"; saveQuote uses
                        // selectedCategory rather than this text, so the suffix never reaches the
                        // Quote.
                        et_quote_category.setText(selectedCategory?.name)
                        if (DeviceUtils.isNotEmptyString(selectedCategory?.nameTranslate)) {
                            val spannableString = SpannableString(
                                String.format(" (%1\$s)", selectedCategory?.nameTranslate)
                            )
                            spannableString.setSpan(
                                RelativeSizeSpan(0.9f), 0,
                                spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannableString.setSpan(
                                ForegroundColorSpan(ActivityCompat.getColor(activity, R.color.gray_66)),
                                0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            et_quote_category.append(spannableString)
                        }
                    }
                }
            }

            2 -> {
                val authorId = data?.getStringExtra("authorId")
                if (DeviceUtils.isNotEmptyString(authorId)) {
                    // selectedAuthor is assigned before setText on purpose: setText fires
                    // AuthorNameWatcher, which compares the text with selectedAuthor.name and
                    // would otherwise reset it and blank the translated name.
                    selectedAuthor = utilAuthor.getAuthorById(authorId)
                    if (selectedAuthor == null) return

                    et_author_name.setText(selectedAuthor?.name)
                    et_author_name_translate.setText(selectedAuthor?.nameTranslate)
                }
            }

            5 -> {
                val from = data?.getStringExtra("from")
                if (DeviceUtils.isNotEmptyString(from)) {
                    et_quote_from.setText(from)
                }
            }

            3 -> {
                val authorId = data?.getStringExtra("authorId")
                if (DeviceUtils.isNotEmptyString(authorId)) {
                    // As with the author, translatorAuthor is set before the name text so
                    // TranslatorNameWatcher finds a match and keeps the selection.
                    translatorAuthor = utilAuthor.getAuthorById(authorId)
                    if (translatorAuthor == null) return

                    et_translator_name.setText(translatorAuthor?.name)
                }
            }
        }
    }

    private fun saveQuote() {
        // Returns quietly when the call comes too soon after the previous tap, so the button and
        // menu item cannot insert the same quote twice.
        if (DeviceUtils.isRapidClick()) return

        val content = et_content.text.toString()
        val normalizedContent = DeviceUtils.normalizeText(content.trim())

        if (!DeviceUtils.isNotEmptyString(normalizedContent)) {
            showToast("请输入名言名句")
            return
        }

        val quote = Quote()
        // normalizedContent is non-empty here, so index 0 exists.
        quote.content = capitalized(normalizedContent)
        // The id is derived from the content, so identical text always yields the same id. The
        // check below rejects it when the id already exists.
        quote.quoteId = DeviceUtils.md5Upper(quote.content)

        // A duplicate wipes the main inputs as well as showing the toast, the same as a successful
        // save, so the user starts over with empty fields.
        if (utilQuote.existsQuote(quote.quoteId)) {
            showToast("该名言名句已经存在")
            clearInputs()
            return
        }

        quote.type = 2
        // shortKey is computed from the capitalized content, so it matches the text that is
        // stored.
        quote.shortKey = DeviceUtils.getInitials(quote.content)

        val contentTranslate = et_content_translate.text.toString()
        quote.contentTranslate = DeviceUtils.stripWhitespace(
            contentTranslate.trim()
        )

        if (selectedCategory != null) {
            quote.categorySubId = selectedCategory?.categoryId
        }

        val authorName = et_author_name.text.toString()
        // Author names and both pronunciation fields go through normalizeText like the main
        // content; the free-text fields use stripWhitespace, and the URL goes through urlEncode.
        quote.contentAuthor = DeviceUtils.normalizeText(
            authorName.trim()
        )

        val authorNameTranslate = et_author_name_translate.text.toString()
        quote.contentAuthorTranslate = DeviceUtils.normalizeText(
            authorNameTranslate.trim()
        )

        val contentFrom = et_quote_from.text.toString()
        quote.contentFrom = DeviceUtils.stripWhitespace(
            contentFrom.trim()
        )

        val contentDescription = et_content_description.text.toString()
        quote.contentDescription = DeviceUtils.stripWhitespace(
            contentDescription.trim()
        )

        val contentTranslateDescription = et_translate_description.text.toString()
        quote.contentTranslateDescription = DeviceUtils.stripWhitespace(
            contentTranslateDescription.trim()
        )

        val contentCorrelationUrl = et_content_description_url.text.toString()
        quote.contentCorrelationUrl = DeviceUtils.urlEncode(
            contentCorrelationUrl.trim()
        )

        val contentArticulation = et_content_articulation.text.toString()
        quote.contentArticulation = DeviceUtils.normalizeText(
            contentArticulation.trim()
        )

        val contentArticulationUSA = et_content_articulation_usa.text.toString()
        quote.contentArticulationUSA = DeviceUtils.normalizeText(
            contentArticulationUSA.trim()
        )

        // Each id copy is guarded, so a field without a selection keeps whatever default Quote
        // assigns rather than being set to null here.
        if (selectedAuthor != null) {
            quote.contentAuthorId = selectedAuthor?.authorId
        }

        val contentTranslateAuthor = et_translator_name.text.toString()
        quote.contentTranslateAuthor = DeviceUtils.stripWhitespace(
            contentTranslateAuthor.trim()
        )

        val contentTranslateDate = et_date_translate.text.toString()
        quote.contentTranslateDate = DeviceUtils.stripWhitespace(
            contentTranslateDate.trim()
        )

        val contentTranslateNote = et_translator_notes.text.toString()
        quote.contentTranslateNote = DeviceUtils.stripWhitespace(
            contentTranslateNote.trim()
        )

        if (translatorAuthor != null) {
            quote.contentTranslateAuthorId = translatorAuthor?.authorId
        }

        val tidier = et_manager_name.text.toString()
        quote.tidier = DeviceUtils.stripWhitespace(tidier.trim())

        val tidyDate = et_date_managed.text.toString()
        quote.tidyDate = DeviceUtils.stripWhitespace(tidyDate.trim())

        val tidierNote = et_manager_notes.text.toString()
        quote.tidierNote = DeviceUtils.stripWhitespace(tidierNote.trim())

        if (managerAuthor != null) {
            quote.tiderAuthorId = managerAuthor?.authorId
        }

        // 保存名言
        val result = utilQuote.insertQuote(quote)
        // insertQuote reports success with a positive result; zero or a negative value keeps every
        // input so the user can retry.
        if (result > 0) {
            showToast("新增成功 继续添加...")
            // An explicit Intent aimed at ReceiverNewQuote goes only to that receiver, unlike the
            // in-app manager-change broadcast.
            sendBroadcast(Intent(this, ReceiverNewQuote::class.java))
            clearInputs()
            et_content.requestFocus()
            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(
                    activity,
                    20,
                    1,
                    true
                )
            }
        } else {
            showToast("保存失败 请重试")
        }
    }

    /** Upper-cases only the first character, for example "hello world" becomes "Hello world". */
    private fun capitalized(text: String) = String.format(
        "%1\$c%2\$s", text[0].uppercaseChar(),
        text.substring(1, text.length)
    )

    // Resets only the quote text, translation, author, description, URL and pronunciation fields.
    // The category, source, translator, manager and date fields and their selections are kept, so
    // consecutive quotes can share them. Clearing the author name fires AuthorNameWatcher, which
    // then just hides its clean icon because selectedAuthor is already null.
    private fun clearInputs() {
        selectedAuthor = null
        et_content.setText("")
        et_content_translate.setText("")
        et_author_name.setText("")
        et_author_name_translate.setText("")
        et_content_description.setText("")
        et_translate_description.setText("")
        et_content_description_url.setText("")
        et_content_articulation.setText("")
        et_content_articulation_usa.setText("")
    }

    override fun onReceiveDalvoRoBroadcast(
        context: Context?,
        intent: Intent?,
        objects: Any?
    ) {
        // Any other action is ignored; this screen registered for the manager-change action alone.
        when (intent?.action) {
            "com.talretra.everydayenglish.common.ACTION_MANAGER_CHANGE" -> loadManagerName()
        }
    }

    // The four touch listeners are identical. Each asks the parent to stop intercepting from the
    // first event, so a drag inside the multi-line field scrolls the field rather than the
    // surrounding layout, and releases the parent on ACTION_UP. Returning false lets the EditText
    // still handle the event for cursor moves and its own scrolling. Masking with ACTION_MASK
    // strips pointer-index bits, so multi-touch actions compare correctly.
    private object ContentTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            return false
        }
    }

    private object ContentTranslateTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            return false
        }
    }

    private object ContentDescriptionTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            return false
        }
    }

    private object TranslateDescriptionTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            return false
        }
    }

    // Supplies empty bodies for the two callbacks the subclasses ignore. afterTextChanged is left
    // abstract, so each subclass must implement it.
    abstract class SimpleTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    // Drops the picked translator once the trimmed text stops equaling its name; for example,
    // adding a letter to a picked "Lin" gives "Linx", and translatorAuthor becomes null. Unlike
    // AuthorNameWatcher, it clears no other field.
    private class TranslatorNameWatcher(private val activity: ActivityNewQuote) : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            val translatorName = activity.et_translator_name.text.toString().trim()
            if (activity.getTranslatorAuthorValue() != null) {
                if (translatorName != activity.getTranslatorAuthorValue()?.name) {
                    activity.setTranslatorAuthorValue(null)
                }
            }
            activity.iv_translator_clean.visibility =
                if (DeviceUtils.isNotEmptyString(activity.et_translator_name.text.toString())) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    // Only toggles the clean icon; the source has no stored selection, and saveQuote reads
    // et_quote_from directly.
    private class QuoteFromWatcher(private val activity: ActivityNewQuote) : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            activity.iv_quote_from_clean.visibility =
                if (DeviceUtils.isNotEmptyString(activity.et_quote_from.text.toString())) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    // Typing over a picked author's name nulls selectedAuthor and blanks the translated name, so
    // saveQuote never pairs a typed name with the old authorId or translation. Every call also
    // shows the clean icon while the field holds text and hides it when the field is empty.
    private class AuthorNameWatcher(private val activity: ActivityNewQuote) : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            if (activity.getAuthor() != null) {
                val authorName = activity.et_author_name.text.toString().trim()
                if (authorName != activity.getAuthor()?.name) {
                    activity.setAuthor(null)
                    activity.et_author_name_translate.setText("")
                }
            }
            activity.iv_author_name_clean.visibility =
                if (DeviceUtils.isNotEmptyString(activity.et_author_name.text.toString())) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    // Toggles the clean icon alone. Editing the text by hand leaves selectedCategory unchanged, so
    // the picked category is still saved.
    private class QuoteCategoryWatcher(private val activity: ActivityNewQuote) : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            activity.iv_quote_category_clean.visibility =
                if (DeviceUtils.isNotEmptyString(activity.et_quote_category.text.toString())) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The activity_save menu offers save and clean; returning true shows it.
        menuInflater.inflate(R.menu.activity_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_save -> {
                saveQuote()
                true
            }
            // Clean calls clearInputs, so it empties the same subset of fields and keeps the
            // category, translator and manager details.
            R.id.action_clean -> {
                clearInputs()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
