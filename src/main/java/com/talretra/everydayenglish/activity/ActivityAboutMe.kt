package com.talretra.everydayenglish.activity

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.util.AppApiConnector
import com.talretra.everydayenglish.util.DeviceUtils
import com.talretra.everydayenglish.widget.SweetAlert.ConfirmDialog
import com.tencent.bugly.crashreport.CrashReport
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.util.UtilDateTime
import com.dalvoro.util.UtilEnvironment

import java.util.Calendar
import java.util.Locale

class ActivityAboutMe : BaseActivity() {

    /**
     * Assigned in onCreate, so reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var feedbackDialog: FeedbackDialog

    /**
     * Only an OK result for requestCode gets past these checks. Any queued messageWhat is removed
     * before a new one is sent, so several results in a row leave one ActivityAD launch pending,
     * 2000 ms after the last. ActivityAD and ActivityCopyright are both started with requestCode,
     * so an OK return from either one schedules the launch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == this.requestCode) {
            handler.removeMessages(messageWhat)
            handler.sendEmptyMessageDelayed(messageWhat, 2000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_me)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        var tv = findViewById<TextView>(R.id.tv_version)
        // The version name from UtilEnvironment fills the single placeholder; for example, version
        // name 1.2 makes the text end in v1.2.
        tv.text = String.format("版本 v%1\$s", UtilEnvironment(this).currentVersionName)
        tv = findViewById(R.id.tv_copyright)
        tv.text = String.format(resources.getString(R.string.help_copyright), Calendar.getInstance())

        tv = findViewById(R.id.tv_content)
        val text = tv.text
        val span = SpannableString(text)
        // The span covers the last 10 characters of the text from the layout, so that text must
        // hold at least 10 characters or setSpan throws.
        span.setSpan(WechatSpan(this), span.length - 10, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_content).text = span
        // A transparent highlight hides the tap highlight. LinkMovementMethod is what routes
        // touches to the ClickableSpan; without it, WechatSpan.onClick never fires.
        findViewById<TextView>(R.id.tv_content).highlightColor = Color.TRANSPARENT
        findViewById<TextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_support).setOnClickListener {
            try {
                // Resolving a search URI on the market: scheme tests whether any installed app
                // handles that scheme. The same intent is then pointed at this package's details
                // page, through market: if a handler exists and through the web store URL
                // otherwise. If startActivity finds no handler, the toast is shown instead.
                val goMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=dummy"))
                val isCustomMarket = activity.packageManager.queryIntentActivities(goMarket, 0)
                        .isNotEmpty()
                if (isCustomMarket) {
                    goMarket.data = Uri.parse("market://details?id=" + activity.packageName)
                } else {
                    goMarket.data = Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName)
                }
                startActivity(goMarket)
            } catch (ignored: ActivityNotFoundException) {
                Toast.makeText(activity, "Market not installed", Toast.LENGTH_SHORT).show()
            }
        }
        // Long presses on either support row open ActivityAD for a result, so an OK return feeds
        // the rescheduling in onActivityResult.
        findViewById<TextView>(R.id.tv_support_1).setOnLongClickListener {
            startActivityForResult(Intent(activity, ActivityAD::class.java), requestCode)
            true
        }
        findViewById<TextView>(R.id.tv_support).setOnLongClickListener {
            startActivityForResult(Intent(activity, ActivityAD::class.java), requestCode)
            true
        }
        findViewById<TextView>(R.id.help_support_private).setOnClickListener {
            startActivityForResult(Intent(activity, ActivityCopyright::class.java), requestCode)
        }

        // These tags are set on the contact field by FeedbackDialog.onClick just before it calls
        // this listener, so the String casts depend on that order. The first task argument is the
        // contact; the second is idea(nickname), for example idea "slow" and nickname "abc" give
        // "slow(abc)".
        val listener = View.OnClickListener { v ->
            val contact = v.getTag(R.id.contact) as String
            val idea = v.getTag(R.id.idea) as String
            val nickname = v.getTag(R.id.nickname) as String
            executor.execute(this@ActivityAboutMe, FeedbackTask(),
                    contact,
                    String.format("%1\$s(%2\$s)", idea, nickname))
        }
        feedbackDialog = FeedbackDialog(this, listener)
        // A delayed ad is requested first when ads are enabled. The dialog is shown only if it is
        // not already visible, so repeated taps do not stack show calls.
        findViewById<TextView>(R.id.help_feedback).setOnClickListener {
            if (AdManager.isAdEnabled()) {
                AdHelper.showDelayedAd(activity, 50, 1, true)
            }
            if (!feedbackDialog.isShowing) {
                feedbackDialog.show()
            }
        }

        if (AdManager.isAdEnabled()) {
            // Posting to the toolbar defers ad creation to a later message on the UI thread, after
            // onCreate has returned.
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.createBannerAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_0), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_1), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_2), 2, 1)
                AdHelper.showDelayedAd(activity, 30, 1, true)
            }
        }
    }

    /**
     * A click is dropped when UtilDateTime.isClickFast() returns true; otherwise a new
     * WechatCodeDialog is shown. updateDrawState colours the span with color_text_red and removes
     * the default link underline.
     */
    inner class WechatSpan(private val context: Context) : ClickableSpan() {

        override fun onClick(widget: View) {
            if (UtilDateTime.isClickFast()) {
                return
            }
            WechatCodeDialog(context).show()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ActivityCompat.getColor(context, R.color.color_text_red)
            ds.isUnderlineText = false
        }
    }

    /**
     * Takes two strings: the contact, then the combined idea(nickname) text. It yields true only
     * when doInBackground finishes without throwing. The progress dialog is built per instance, so
     * each submission uses a new FeedbackTask.
     */
    inner class FeedbackTask : HttpAsyncExecutor.RequestTask<String, Void, Boolean>() {

        private val progressDialog: ConfirmDialog

        init {
            progressDialog = ConfirmDialog(this@ActivityAboutMe.activity, ConfirmDialog.PROGRESS_TYPE)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .setBackgroundColorRes(android.R.color.transparent)
        }

        override fun onPreExecute() {
            // This overrides the non-cancelable setting from init, so the user can dismiss the
            // spinner. Nothing in the shown code stops doInBackground when they do.
            progressDialog.setCancelable(true)
            progressDialog.show()
        }

        /**
         * Any exception from building the texts, posting the report or submitting the feedback
         * turns into false. The method therefore always returns a non-null value, which the !! in
         * onPostExecute relies on.
         */
        override fun doInBackground(vararg args: String): Boolean {
            return try {
                val result = HashMap<String, String>()
                result["name"] = args[0]
                result["idea"] = args[1]
                result["system"] = buildSystemInfo()

                val msg = buildReportText()
                val contactDetails = String.format("联系方式:%1\$s,意见/建议:%2\$s,%3\$s",
                        args[0], args[1], buildSystemInfo())
                // The Bugly entry uses buildReportText as its message and the contact, idea and
                // system details as its cause, so everything lands in one report.
                CrashReport.postCatchedException(RuntimeException(msg, RuntimeException(contactDetails)))

                AppApiConnector().submitFeedback(this@ActivityAboutMe.activity, args[0], args[1], buildSystemInfo())
                // Keeps the progress dialog up for 2 more seconds after submitFeedback returns.
                Thread.sleep(2000)
                true
            } catch (e: Exception) {
                false
            }
        }

        override fun onPostExecute(result: Boolean?) {
            progressDialog.dismissDialog()
            if (result!!) {
                Toast.makeText(this@ActivityAboutMe.activity, "感谢您的宝贵意见/建议,我们会尽快处理.",
                        Toast.LENGTH_SHORT).show()
                // onDestroy removes this delayed message if it is still pending.
                handler.sendEmptyMessageDelayed(17417, 1000)
            } else {
                Toast.makeText(this@ActivityAboutMe.activity, "抱歉,提交失败请重试.",
                        Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Builds the report title from a China-locale calendar date (four-digit year, then month,
         * then day), the API level, getDeviceName and versionCode. An example shape is
         * EveryDayEnglish(...)-YYYYMMDD(SDK.30)Maker M1(V.12). If the package lookup fails, the
         * (V.n) part is left off.
         */
        fun buildReportText(): String {
            val sb = StringBuilder()
            val c = Calendar.getInstance(Locale.CHINA)
            sb.append(String.format("EveryDayEnglish(意见反馈)-%1\$tY%<tm%<1td", c))
            sb.append("(SDK.")
            sb.append(Build.VERSION.SDK_INT)
            sb.append(")")
            sb.append(getDeviceName())
            try {
                val packageInfo = this@ActivityAboutMe.packageManager
                        .getPackageInfo(this@ActivityAboutMe.packageName, PackageManager.GET_CONFIGURATIONS)
                sb.append(String.format("(V.%1\$d)", packageInfo.versionCode))
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return sb.toString()
        }

        /**
         * Collects comma-separated key:value pairs about the app version, OS, network, screen and
         * telephony. Each try block swallows its exception, so a failure drops only the rest of
         * that block. A failed package lookup, for example, still yields Code:-1 and Name:error.
         */
        fun buildSystemInfo(): String {
            val sb = StringBuilder()
            var versionCode = -1
            var versionName: String
            val packageInfo: PackageInfo
            try {
                packageInfo = this@ActivityAboutMe.packageManager.getPackageInfo(this@ActivityAboutMe.packageName, 0)
                versionCode = packageInfo.versionCode
                versionName = packageInfo.versionName

            } catch (e: Exception) {
                versionName = "error"
            }

            try {
                sb.append(String.format("SDK:%1\$s,", Build.VERSION.SDK_INT))
                sb.append(String.format("Code:%1\$s,", versionCode))
                sb.append(String.format("Name:%1\$s,", versionName))
                sb.append(String.format("SDKR:%1\$s,", Build.VERSION.RELEASE))
                sb.append(String.format("SDKN:%1\$s,", Build.VERSION.CODENAME))
                sb.append(String.format("Net:%1\$s,", getNetworkType()))
                sb.append(String.format("Driver:%1\$s,", getDeviceName()))

                val support = this@ActivityAboutMe.packageManager
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA)
                sb.append(String.format("BackCamera:%1\$s,", if (support) "Y" else "N"))

            } catch (e: Exception) {
            }

            val metric = this@ActivityAboutMe.resources.displayMetrics
            // The diagonal in pixels divided by 160×density gives an estimated size in inches. For
            // example, 1080x1920 at density 3.0: the diagonal is sqrt(1166400+3686400), about
            // 2202.9 px, and 2202.9/480 is about 4.59, printed as 4.6 inch.
            val heightSquared = Math.pow(metric.heightPixels.toDouble(), 2.0)
            val widthSquared = Math.pow(metric.widthPixels.toDouble(), 2.0)
            val diagonalPx = Math.sqrt(heightSquared + widthSquared)
            val dpi = 160 * metric.density
            val size = (diagonalPx / dpi).toFloat()
            val text = String.format("%1\$dx%2\$d Pixel %3\$.2f xdip %4\$.1f inch",
                    metric.widthPixels, metric.heightPixels,
                    metric.density, size)
            sb.append(String.format("Scream:%1\$s,", text))

            try {
                // Model and telephony fields are appended in order. The line number, SIM serial
                // and software version are added only when READ_PHONE_STATE is granted. Roaming is
                // appended last, without a trailing comma.
                val tel = this@ActivityAboutMe.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                sb.append(String.format("Model:%1\$s,", Build.MODEL))
                sb.append(String.format("Product:%1\$s,", Build.PRODUCT))
                sb.append(String.format("Manufacturer:%1\$s,", Build.MANUFACTURER))
                sb.append(String.format("Board:%1\$s,", Build.BOARD))
                sb.append(String.format("Hardware:%1\$s,", Build.HARDWARE))
                sb.append(String.format("Bootloader:%1\$s,", Build.BOOTLOADER))
                sb.append(String.format("ID:%1\$s,", Build.ID))
                sb.append(String.format("Net Type:%1\$s,", tel.networkType))
                sb.append(String.format("Net Operator:%1\$s,", tel.networkOperator))
                sb.append(String.format("Net Iso:%1\$s,", tel.networkCountryIso))
                sb.append(String.format("Net Name:%1\$s,", tel.networkOperatorName))
                sb.append(String.format("Sim Iso:%1\$s,", tel.simCountryIso))
                sb.append(String.format("Sim:%1\$s,", tel.simOperator))
                sb.append(String.format("Sim Name:%1\$s,", tel.simOperatorName))
                sb.append(String.format("Sim State:%1\$s,", tel.simState))

                if (ActivityCompat.checkSelfPermission(this@ActivityAboutMe.activity,
                                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    sb.append(String.format("Number:%1\$s,", tel.line1Number.toString()))
                    sb.append(String.format("Sim Number:%1\$s,", tel.simSerialNumber))
                    sb.append(String.format("Soft:%1\$s,", tel.deviceSoftwareVersion))
                }
                sb.append(String.format("Roaming:%1\$s", if (tel.isNetworkRoaming) "Y" else "N"))
            } catch (e: Exception) {
            }
            return sb.toString()
        }

        /**
         * The contains check is case-sensitive. Manufacturer maker with model maker M1 gives Maker
         * M1, and with model M1 it gives Maker M1 built from both parts.
         */
        fun getDeviceName(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            return if (model.contains(manufacturer)) {
                capitalize(model)
            } else capitalize(manufacturer) + " " + model
        }

        /**
         * Null or empty input gives an empty string. A first character that is already uppercase
         * returns s unchanged. Otherwise only the first character is uppercased, so abc becomes
         * Abc.
         */
        fun capitalize(s: String?): String {
            if (s == null || s.isEmpty()) {
                return ""
            }
            val first = s[0]
            return if (Character.isUpperCase(first)) {
                s
            } else {
                Character.toUpperCase(first).toString() + s.substring(1)
            }
        }

        /**
         * Returns a fixed text when INTERNET is not granted. It returns WIFI for a connected or
         * connecting Wi-Fi network, the subtype name for mobile, and UNKNOWN when there is no
         * active network or it has another type.
         */
        fun getNetworkType(): String {
            val res = ContextCompat.checkSelfPermission(this@ActivityAboutMe.activity, Manifest.permission.INTERNET)
            if (res != PackageManager.PERMISSION_GRANTED) {
                return "Un Permission Network"
            }
            val cm = this@ActivityAboutMe.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            if (netInfo != null && netInfo.isConnectedOrConnecting) {
                if (netInfo.type == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI"
                } else if (netInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    val mobileManager = this@ActivityAboutMe.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val mobileInfo = mobileManager.activeNetworkInfo
                    return mobileInfo.subtypeName
                }
            }
            return "UNKNOWN"
        }
    }

    /**
     * A centered dialog that dims what is behind it to 0.25 and closes on back or an outside
     * touch. It hands the three typed values to submitListener only when the contact field passes
     * the check.
     */
    class FeedbackDialog(context: Context, private val submitListener: View.OnClickListener?)
        : Dialog(context, R.style.dialog), DialogInterface.OnDismissListener,
            View.OnClickListener {

        /**
         * These stay null until the first show creates the dialog, which runs onCreate and looks
         * up the views.
         */
        private var contactField: EditText? = null
        private var ideaField: EditText? = null
        private var nameField: EditText? = null

        init {
            val dialogWindow = window

            dialogWindow!!.setGravity(Gravity.CENTER)

            val lp = dialogWindow.attributes
            dialogWindow.attributes = lp
            dialogWindow.setDimAmount(0.25f)
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setCanceledOnTouchOutside(true)
            setCancelable(true)

            setOnDismissListener(this)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_input_feedback)

            contactField = findViewById(R.id.contact)
            ideaField = findViewById(R.id.idea)
            nameField = findViewById(R.id.nickname)
            findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
            findViewById<View>(R.id.tv_positive).setOnClickListener(this)

        }

        /**
         * super.show() runs onCreate on the first show, so the fields are set by the null check.
         * Posting waits until the view can take focus; it then focuses the idea field and forces
         * the soft keyboard open.
         */
        override fun show() {
            super.show()
            if (this.contactField != null) {
                this.contactField!!.post(Runnable {
                    ideaField!!.requestFocus()
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                })
            }
        }

        /**
         * Hides the keyboard that show forced open, using the contact field's window token. Before
         * the first show the fields are null and nothing happens.
         */
        override fun onDismiss(dialog: DialogInterface) {
            if (this.contactField != null) {
                this.contactField!!.clearFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this.contactField!!.windowToken, 0)
            }
        }

        /**
         * Fast repeat clicks, as judged by UtilDateTime.isClickFast(), are ignored. Cancel
         * dismisses the dialog. Confirm with a contact that passes DeviceUtils.isNotEmptyString
         * stores the three texts as tags, calls the listener and dismisses. Otherwise a toast
         * appears and the dialog stays open with its input kept.
         */
        override fun onClick(v: View) {
            if (UtilDateTime.isClickFast()) {
                return
            }
            val id = v.id
            if (id == R.id.tv_cancel) {
                dismiss()
                return
            } else if (id != R.id.tv_positive) {
                return
            }
            if (DeviceUtils.isNotEmptyString(contactField!!.text.toString())) {
                if (submitListener != null) {
                    contactField!!.setTag(R.id.contact, contactField!!.text.toString())
                    contactField!!.setTag(R.id.idea, ideaField!!.text.toString())
                    contactField!!.setTag(R.id.nickname, nameField!!.text.toString())
                    submitListener.onClick(contactField!!)
                }
                dismiss()
            } else {
                Toast.makeText(context, "请输入您要反馈的内容", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Uses the same window setup as FeedbackDialog and shows dialog_wechat_code; its tv_cancel
     * button dismisses it.
     */
    class WechatCodeDialog(context: Context) : Dialog(context, R.style.dialog), View.OnClickListener {

        init {

            val dialogWindow = window

            dialogWindow!!.setGravity(Gravity.CENTER)

            val lp = dialogWindow.attributes
            dialogWindow.attributes = lp
            dialogWindow.setDimAmount(0.25f)
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setCanceledOnTouchOutside(true)
            setCancelable(true)
        }

        override fun onClick(v: View) {
            dismiss()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_wechat_code)

            findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        }
    }

    /**
     * Both values are 1 but are used in different places: requestCode for activity results and
     * messageWhat for handler messages.
     */
    val requestCode = 0x01
    val messageWhat = 0x01

    /**
     * Runs on the looper of the thread that constructs the activity. On messageWhat it starts
     * ActivityAD for requestCode again, so each OK return can schedule another launch. Every
     * message is reported as handled, whatever its what.
     */
    val handler = Handler(Handler.Callback { msg ->
        if (msg.what == messageWhat) {
            this@ActivityAboutMe.startActivityForResult(Intent(this@ActivityAboutMe.activity, ActivityAD::class.java),
                    requestCode)
        }
        true
    })

    /**
     * Removing both delayed messages keeps the handler from launching ActivityAD or acting after
     * the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(messageWhat)
        handler.removeMessages(17417)
    }
}
