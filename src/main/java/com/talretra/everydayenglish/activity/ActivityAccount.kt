/*
 * Shows the logged-in user's stored profile and lets the user edit it one field at a time, change
 * the password, or apply for a recommend code. The UserApp loaded from Preferences.loginUser in
 * onCreate is shared by every click handler. Each handler opens a dialog, or for the recommend
 * code checks the displayed fields first, then posts an update through ScoresApi on the executor.
 * On a true result it refreshes the TextView, updates the in-memory user and writes the whole user
 * back to Preferences.loginUser. PasswordDialog validates and hashes its input before handing it
 * to the activity, and HintInputDialog picks its hint from the number it is given.
 */
package com.talretra.everydayenglish.activity

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.InputDialog
import com.talretra.everydayenglish.common.Preferences
import com.talretra.everydayenglish.entity.UserApp
import com.talretra.everydayenglish.util.ScoresApi
import com.dalvoro.net.HttpParam
import com.dalvoro.util.UtilDateTime
import com.dalvoro.util.UtilMD5
import com.dalvoro.util.UtilNotNull
import com.dalvoro.util.UtilPatternMatcher

class ActivityAccount : BaseActivity() {

    /**
     * Assigned in onCreate before any listener is registered, so every handler and request task
     * sees an initialized value. Success callbacks mutate this object and then persist it whole,
     * so later edits in the same session build on earlier ones.
     */
    lateinit var user: UserApp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        // Must run before the TextViews are filled and before any click handler can read user.
        user = Preferences.loginUser.getPreference(sharedPreferences)

        findViewById<TextView>(R.id.tv_account).text = user.getAccount()
        // Each row is filled only when the stored value passes UtilNotNull.check. Otherwise the
        // TextView keeps its layout text, which matters because the recommend-code handler later
        // tests these TextViews rather than the user fields.
        if (UtilNotNull.check(user.phone)) findViewById<TextView>(R.id.tv_phone).text = user.phone
        if (UtilNotNull.check(user.email)) findViewById<TextView>(R.id.tv_email).text = user.email
        if (UtilNotNull.check(user.weixin)) findViewById<TextView>(R.id.tv_weixin).text = user.weixin
        if (UtilNotNull.check(user.qq)) findViewById<TextView>(R.id.tv_qq).text = user.qq
        if (UtilNotNull.check(user.name)) findViewById<TextView>(R.id.tv_name).text = user.name
        if (UtilNotNull.check(user.nickName)) findViewById<TextView>(R.id.tv_nickName).text = user.nickName
        if (UtilNotNull.check(user.address)) findViewById<TextView>(R.id.tv_address).text = user.address
        if (UtilNotNull.check(user.postcode)) findViewById<TextView>(R.id.tv_postcode).text = user.postcode
        // With a code already stored, the code is shown and the get-code prompt is made INVISIBLE,
        // keeping its space. Without one, the prompt is shown.
        if (UtilNotNull.check(user.recommendCode)) {
            findViewById<TextView>(R.id.tv_recommend_code).text = user.recommendCode
            findViewById<TextView>(R.id.tv_recommend_code_get).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_recommend_code_get).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.ll_password).setOnClickListener {
            // Every handler begins with this guard, so a click that UtilDateTime.isClickFast()
            // reports as a fast repeat opens nothing.
            if (UtilDateTime.isClickFast()) return@setOnClickListener

            // The listener runs only after PasswordDialog's own validation has passed, so
            // oldPassword and newPassword are never empty here.
            PasswordDialog(this, View.OnClickListener { v ->
                // the dialog hands over the hashed old and new passwords as tags
                val editText = v as EditText
                val oldPassword = editText.getTag(R.id.position) as String
                val newPassword = editText.getTag(R.id.value) as String
                // The hashed old password is compared with the locally stored password before any
                // request is made. A mismatch shows a toast and stops, and the dialog still
                // dismisses itself afterwards.
                if (user.password != oldPassword) {
                    showToast("输入的旧密码错误 请重试")
                    return@OnClickListener
                }
                // The request runs in doInBackground, and its Boolean result reaches
                // onPostExecute. On failure the server message is passed to sendProgressUpdate and
                // nothing local changes.
                executor.execute(activity, object : BaseActivityRequestTask(activity) {
                    override fun doInBackground(vararg params: String): Boolean {
                        val httpParams = ArrayList<HttpParam>()
                        // Both passwords are sent in the hashed form produced by PasswordDialog,
                        // together with the session token.
                        httpParams.add(HttpParam("password", oldPassword))
                        httpParams.add(HttpParam("newPassword", newPassword))
                        httpParams.add(HttpParam("token", user.token))
                        val httpHandlerResult = ScoresApi().postUserUpdate(httpParams)
                        if (!httpHandlerResult.flag) sendProgressUpdate(httpHandlerResult.message)
                        return httpHandlerResult.flag
                    }

                    override fun onPostExecute(success: Boolean?) {
                        super.onPostExecute(success)
                        // A false result returns before any state changes, so the stored password
                        // only moves once the server has accepted the update.
                        if (!success!!) return
                        showToast("修改密码成功")
                        // The new hash is stored so that the local check above compares against it
                        // the next time the password is changed.
                        user.setPassword(newPassword)
                        Preferences.loginUser.putPreference(sharedPreferences, user)
                    }
                })
            }).show()
        }

        findViewById<LinearLayout>(R.id.ll_phone).setOnClickListener {

            if (UtilDateTime.isClickFast()) return@setOnClickListener

            // The number passed here is matched against the when in HintInputDialog.onCreate to
            // choose the hint text. In this handler the token comes from the loaded user object,
            // while the handlers below read it from Preferences.loginUserToken.
            HintInputDialog(this, 2131296608, View.OnClickListener { v ->
                val editText = v as EditText
                // The value is trimmed before it is sent and stored, so " 123 " is posted as
                // "123".
                val value = editText.text.toString().trim()
                executor.execute(activity, object : BaseActivityRequestTask(activity) {
                    override fun doInBackground(vararg params: String): Boolean {
                        val httpParams = ArrayList<HttpParam>()
                        httpParams.add(HttpParam("phone", value))
                        httpParams.add(HttpParam("token", user.token))
                        val httpHandlerResult = ScoresApi().postUserUpdate(httpParams)
                        if (!httpHandlerResult.flag) sendProgressUpdate(httpHandlerResult.message)
                        return httpHandlerResult.flag
                    }

                    override fun onPostExecute(success: Boolean?) {
                        super.onPostExecute(success)
                        // The update order on success is: TextView, then user field, then
                        // persisted user. Updating the TextView keeps the recommend-code
                        // prerequisite check in step with edits made during this visit.
                        if (!success!!) return
                        showToast("修改手机号成功")
                        findViewById<TextView>(R.id.tv_phone).text = value
                        user.setPhone(value)
                        Preferences.loginUser.putPreference(sharedPreferences, user)
                    }
                })
            }).show()
        }

        findViewById<LinearLayout>(R.id.ll_email).setOnClickListener {
            if (UtilDateTime.isClickFast()) return@setOnClickListener

            // Follows the same flow as the phone handler, with the email field name and its own
            // hint number.
            HintInputDialog(this, 2131296593, View.OnClickListener { v ->
                val editText = v as EditText
                val value = editText.text.toString().trim()
                executor.execute(activity, object : BaseActivityRequestTask(activity) {
                    override fun doInBackground(vararg params: String): Boolean {
                        val httpParams = ArrayList<HttpParam>()
                        httpParams.add(HttpParam("email", value))
                        // The token is read from preferences inside doInBackground each time the
                        // request runs.
                        httpParams.add(HttpParam("token", Preferences.loginUserToken.getPreference(sharedPreferences)))
                        val httpHandlerResult = ScoresApi().postUserUpdate(httpParams)
                        if (!httpHandlerResult.flag) sendProgressUpdate(httpHandlerResult.message)
                        return httpHandlerResult.flag
                    }

                    override fun onPostExecute(success: Boolean?) {
                        super.onPostExecute(success)
                        if (!success!!) return
                        showToast("修改邮箱成功")
                        findViewById<TextView>(R.id.tv_email).text = value
                        user.setEmail(value)
                        Preferences.loginUser.putPreference(sharedPreferences, user)
                    }
                })
            }).show()
        }

        findViewById<LinearLayout>(R.id.ll_weixin).setOnClickListener {
            if (UtilDateTime.isClickFast()) return@setOnClickListener

            // Follows the same flow as the email handler for the weixin field.
            HintInputDialog(this, 2131296614, View.OnClickListener { v ->
                val editText = v as EditText
                val value = editText.text.toString().trim()
                executor.execute(activity, object : BaseActivityRequestTask(activity) {
                    override fun doInBackground(vararg params: String): Boolean {
                        val httpParams = ArrayList<HttpParam>()
                        httpParams.add(HttpParam("weixin", value))
                        httpParams.add(HttpParam("token", Preferences.loginUserToken.getPreference(sharedPreferences)))
                        val httpHandlerResult = ScoresApi().postUserUpdate(httpParams)
                        if (!httpHandlerResult.flag) sendProgressUpdate(httpHandlerResult.message)
                        return httpHandlerResult.flag
                    }

                    override fun onPostExecute(success: Boolean?) {
                        super.onPostExecute(success)
                        if (!success!!) return
                        showToast("修改微信成功")
                        findViewById<TextView>(R.id.tv_weixin).text = value
                        user.setWeixin(value)
                        Preferences.loginUser.putPreference(sharedPreferences, user)
                    }
                })
            }).show()
        }

        findViewById<LinearLayout>(R.id.ll_qq).setOnClickListener {
            if (UtilDateTime.isClickFast()) return@setOnClickListener

            // Follows the same flow for the qq field.
            HintInputDialog(this, 2131296610, View.OnClickListener { v ->
                val editText = v as EditText
                val value = editText.text.toString().trim()
                executor.execute(activity, object : BaseActivityRequestTask(activity) {
                    override fun doInBackground(vararg params: String): Boolean {
                        val httpParams = ArrayList<HttpParam>()
                        httpParams.add(HttpParam("qq", value))
                        httpParams.add(HttpParam("token", Preferences.loginUserToken.getPreference(sharedPreferences)))
                        val httpHandlerResult = ScoresApi().postUserUpdate(httpParams)
                        if (!httpHandlerResult.flag) sendProgressUpdate(httpHandlerResult.message)
                        return httpHandlerResult.flag
                    }

                    override fun onPostExecute(success: Boolean?) {
                        super.onPostExecute(success)
                        if (!success!!) return
                        showToast("修改QQ号码成功")
                        findViewById<TextView>(R.id.tv_qq).text = value
                        user.setQq(value)
                        Preferences.loginUser.putPreference(sharedPreferences, user)
                    }
                })
            }).show()
        }

        findViewById<LinearLayout>(R.id.ll_name).setOnClickListener {
            if (UtilDateTime.isClickFast()) return@setOnClickListener

            // Follows the same flow for the name field.
            HintInputDialog(this, 2131296599, View.OnClickListener { v ->
                val editText = v as EditText
                val value = editText.text.toString().trim()
                executor.execute(activity, object : BaseActivityRequestTask(activity) {
                    override fun doInBackground(vararg params: String): Boolean {
                        val httpParams = ArrayList<HttpParam>()
                        httpParams.add(HttpParam("name", value))
                        httpParams.add(HttpParam("token", Preferences.loginUserToken.getPreference(sharedPreferences)))
                        val httpHandlerResult = ScoresApi().postUserUpdate(httpParams)
                        if (!httpHandlerResult.flag) sendProgressUpdate(httpHandlerResult.message)
                        return httpHandlerResult.flag
                    }

                    override fun onPostExecute(success: Boolean?) {
                        super.onPostExecute(success)
                        if (!success!!) return
                        showToast("修改姓名成功")
                        findViewById<TextView>(R.id.tv_name).text = value
                        user.setName(value)
                        Preferences.loginUser.putPreference(sharedPreferences, user)
                    }
                })
            }).show()
        }

        findViewById<LinearLayout>(R.id.ll_nick).setOnClickListener {
            if (UtilDateTime.isClickFast()) return@setOnClickListener

            // Follows the same flow for the nickName field, which is displayed in tv_nickName.
            HintInputDialog(this, 2131296602, View.OnClickListener { v ->
                val editText = v as EditText
                val value = editText.text.toString().trim()
                executor.execute(activity, object : BaseActivityRequestTask(activity) {
                    override fun doInBackground(vararg params: String): Boolean {
                        val httpParams = ArrayList<HttpParam>()
                        httpParams.add(HttpParam("nickName", value))
                        httpParams.add(HttpParam("token", Preferences.loginUserToken.getPreference(sharedPreferences)))
                        val httpHandlerResult = ScoresApi().postUserUpdate(httpParams)
                        if (!httpHandlerResult.flag) sendProgressUpdate(httpHandlerResult.message)
                        return httpHandlerResult.flag
                    }

                    override fun onPostExecute(success: Boolean?) {
                        super.onPostExecute(success)
                        if (!success!!) return
                        showToast("修改昵称成功")
                        findViewById<TextView>(R.id.tv_nickName).text = value
                        user.setNickName(value)
                        Preferences.loginUser.putPreference(sharedPreferences, user)
                    }
                })
            }).show()
        }

        findViewById<LinearLayout>(R.id.ll_address).setOnClickListener {
            if (UtilDateTime.isClickFast()) return@setOnClickListener

            // Follows the same flow for the address field.
            HintInputDialog(this, 2131296582, View.OnClickListener { v ->
                val editText = v as EditText
                val value = editText.text.toString().trim()
                executor.execute(activity, object : BaseActivityRequestTask(activity) {
                    override fun doInBackground(vararg params: String): Boolean {
                        val httpParams = ArrayList<HttpParam>()
                        httpParams.add(HttpParam("address", value))
                        httpParams.add(HttpParam("token", Preferences.loginUserToken.getPreference(sharedPreferences)))
                        val httpHandlerResult = ScoresApi().postUserUpdate(httpParams)
                        if (!httpHandlerResult.flag) sendProgressUpdate(httpHandlerResult.message)
                        return httpHandlerResult.flag
                    }

                    override fun onPostExecute(success: Boolean?) {
                        super.onPostExecute(success)
                        if (!success!!) return
                        showToast("修改收货地址成功")
                        findViewById<TextView>(R.id.tv_address).text = value
                        user.setAddress(value)
                        Preferences.loginUser.putPreference(sharedPreferences, user)
                    }
                })
            }).show()
        }

        findViewById<LinearLayout>(R.id.ll_postcode).setOnClickListener {
            if (UtilDateTime.isClickFast()) return@setOnClickListener

            // Follows the same flow for the postcode field.
            HintInputDialog(this, 2131296609, View.OnClickListener { v ->
                val editText = v as EditText
                val value = editText.text.toString().trim()
                executor.execute(activity, object : BaseActivityRequestTask(activity) {
                    override fun doInBackground(vararg params: String): Boolean {
                        val httpParams = ArrayList<HttpParam>()
                        httpParams.add(HttpParam("postcode", value))
                        httpParams.add(HttpParam("token", Preferences.loginUserToken.getPreference(sharedPreferences)))
                        val httpHandlerResult = ScoresApi().postUserUpdate(httpParams)
                        if (!httpHandlerResult.flag) sendProgressUpdate(httpHandlerResult.message)
                        return httpHandlerResult.flag
                    }

                    override fun onPostExecute(success: Boolean?) {
                        super.onPostExecute(success)
                        if (!success!!) return
                        showToast("修改收货邮编成功")
                        findViewById<TextView>(R.id.tv_postcode).text = value
                        user.setPostcode(value)
                        Preferences.loginUser.putPreference(sharedPreferences, user)
                    }
                })
            }).show()
        }

        // Applies for a recommend code once the profile holds the required fields.
        findViewById<LinearLayout>(R.id.ll_recommend_code).setOnClickListener {
            if (UtilDateTime.isClickFast()) return@setOnClickListener
            // With a code already present the click does nothing, so a second application is never
            // sent.
            if (UtilNotNull.check(user.recommendCode)) return@setOnClickListener
            // The prerequisites are read from the displayed TextViews, not from user, so values
            // entered through the dialogs in this session count. Phone, email, qq, name and
            // address are required. Weixin, nickname and postcode are not checked. The first empty
            // one shows the same toast and stops.
            if (!UtilNotNull.check(findViewById<TextView>(R.id.tv_phone).text)) {
                showToast("请先完善个人信息再申请")
                return@setOnClickListener
            }
            if (!UtilNotNull.check(findViewById<TextView>(R.id.tv_email).text)) {
                showToast("请先完善个人信息再申请")
                return@setOnClickListener
            }
            if (!UtilNotNull.check(findViewById<TextView>(R.id.tv_qq).text)) {
                showToast("请先完善个人信息再申请")
                return@setOnClickListener
            }
            if (!UtilNotNull.check(findViewById<TextView>(R.id.tv_name).text)) {
                showToast("请先完善个人信息再申请")
                return@setOnClickListener
            }
            if (!UtilNotNull.check(findViewById<TextView>(R.id.tv_address).text)) {
                showToast("请先完善个人信息再申请")
                return@setOnClickListener
            }

            executor.execute(activity, object : BaseActivityRequestTask(activity) {
                override fun doInBackground(vararg params: String): Boolean {
                    val loginUserToken: String = Preferences.loginUserToken.getPreference(sharedPreferences)
                    val authorId: String = Preferences.managerAuthorId.getPreference(sharedPreferences)
                    // Sends the stored token, the user's id and the authorId kept in
                    // Preferences.managerAuthorId.
                    val httpHandlerResult = ScoresApi().applyRecommendCode(loginUserToken, user.userId, authorId)
                    // The code is written into user here, on the request side, before
                    // onPostExecute reads user.recommendCode to display it. optString reads the
                    // "recommendCode" entry of the response data.
                    if (httpHandlerResult.flag) user.setRecommendCode(httpHandlerResult.data.optString("recommendCode"))
                    else sendProgressUpdate(httpHandlerResult.message)
                    return httpHandlerResult.flag
                }

                override fun onPostExecute(success: Boolean?) {
                    super.onPostExecute(success)
                    if (!success!!) return
                    showToast("申请推荐码成功")
                    // The code is shown, the prompt is hidden as in onCreate, and the user holding
                    // the new code is persisted.
                    findViewById<TextView>(R.id.tv_recommend_code).text = user.recommendCode
                    findViewById<TextView>(R.id.tv_recommend_code_get).visibility = View.INVISIBLE
                    Preferences.loginUser.putPreference(sharedPreferences, user)
                }
            })
        }


        if (AdManager.isAdEnabled()) {
            // Posting to the toolbar defers the ad calls until after the current layout pass, so
            // the six FrameLayout containers fl_0 to fl_5 are attached when AdHelper receives
            // them.
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.showDelayedAd(activity, 5, 1, true)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_0), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_1), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_2), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_3), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_4), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout>(R.id.fl_5), 2, 1)
            }
        }
    }

    /**
     * Collects the old password and the new password twice. It enforces local rules on them and
     * passes MD5 hashes of the old and new passwords to the listener as tags on etNew. The dialog
     * dismisses on cancel or after the listener has run, and stays open while validation fails.
     */
    class PasswordDialog(context: Context, listener: View.OnClickListener) : Dialog(context, R.style.dialog),
        DialogInterface.OnDismissListener, View.OnClickListener {

        private lateinit var etOld: EditText
        private lateinit var etNew: EditText
        private lateinit var etNewConf: EditText
        private lateinit var tvCancel: TextView
        private lateinit var tvPositive: TextView
        /**
         * Kept nullable and checked before use, so a confirm with no listener just dismisses.
         */
        private var confirmListener: View.OnClickListener? = null

        /**
         * Configures the dialog's window at construction time: centred, with a 0.25 dim behind it.
         * It is cancelable by touching outside or pressing back. Any dismissal route reaches
         * onDismiss.
         */
        init {
            confirmListener = listener
            window!!.setGravity(Gravity.CENTER)
            window!!.setAttributes(window!!.attributes)
            window!!.setDimAmount(0.25f)
            window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setCanceledOnTouchOutside(true)
            setCancelable(true)
            setOnDismissListener(this)
        }

        /**
         * Finds the focused field to clear and to supply the window token. It starts from
         * etNewConf, and the later checks win if several report focus. The lateinit fields are
         * only set in onCreate, so this must not run before the dialog has been created.
         */
        private fun hideKeyboard() {
            var editText: EditText = etNewConf
            if (etOld.isFocused) editText = etOld
            if (etNew.isFocused) editText = etNew
            if (etNewConf.isFocused) editText = etNewConf
            editText.clearFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }

        /**
         * A click on cancel falls through to dismiss(). Any other id returns without dismissing.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_cancel -> {}
                R.id.tv_positive -> {
                    hideKeyboard()
                    // All three inputs are trimmed before validation and hashing, so surrounding
                    // spaces never become part of a password.
                    val oldPasswordStr = etOld.text.toString().trim()
                    val newPasswordStr = etNew.text.toString().trim()
                    val confirmPasswordStr = etNewConf.text.toString().trim()

                    // The checks run in a fixed order, and the first failure toasts and returns,
                    // keeping the dialog open. The order is: empty old, empty new, empty confirm,
                    // new differing from confirm, new shorter than 6, then the character pattern.
                    // For example, "abc12" fails on length, and "abc-123" fails the pattern
                    // because '-' is outside [A-Za-z0-9.@].
                    if (!UtilNotNull.check(oldPasswordStr)) {
                        Toast.makeText(context, "请输入旧密码", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (!UtilNotNull.check(newPasswordStr)) {
                        Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (!UtilNotNull.check(confirmPasswordStr)) {
                        Toast.makeText(context, "请输入确认新密码", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (newPasswordStr != confirmPasswordStr) {
                        Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (newPasswordStr.length < 6) {
                        Toast.makeText(context, "新密码不能小于6位", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (!UtilPatternMatcher().match("^[A-Za-z0-9.@]+$", newPasswordStr)) {
                        Toast.makeText(context, "新密码只能包含字母和数字", Toast.LENGTH_SHORT).show()
                        return
                    }

                    if (confirmListener != null) {
                        // Only the hashes leave the dialog. The caller reads the old hash from the
                        // R.id.position tag and the new hash from the R.id.value tag.
                        etNew.setTag(R.id.position, UtilMD5.MD5(oldPasswordStr))
                        etNew.setTag(R.id.value, UtilMD5.MD5(newPasswordStr))
                        confirmListener!!.onClick(etNew)
                    }
                }
                else -> return
            }
            // Reached after a cancel or after the listener has run. Dismissal then triggers
            // onDismiss, which hides the keyboard.
            dismiss()
        }

        /**
         * Binds the lateinit views when the dialog is first created. hideKeyboard, onClick and
         * show all depend on these bindings.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_update_password)

            etOld = findViewById(R.id.et_old)
            etNew = findViewById(R.id.et_new)
            etNewConf = findViewById(R.id.et_new_conf)
            tvCancel = findViewById(R.id.tv_cancel)
            tvPositive = findViewById(R.id.tv_positive)

            tvCancel.setOnClickListener(this)
            tvPositive.setOnClickListener(this)
        }

        /**
         * Hides the keyboard however the dialog closes, including back press and outside touch.
         */
        override fun onDismiss(dialog: DialogInterface) {
            hideKeyboard()
        }

        /**
         * super.show() creates the dialog first, which initializes etOld before it is focused. The
         * forced keyboard toggle is posted to etOld so it runs after the view is laid out and
         * focused.
         */
        override fun show() {
            super.show()
            etOld.requestFocus()
            etOld.post {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
        }
    }

    /**
     * An InputDialog whose hint depends on the number passed as fieldId. The callback is handed
     * straight to InputDialog.
     */
    class HintInputDialog(
        context: Context,
        fieldId: Int,
        callback: View.OnClickListener
    ) : InputDialog(context, callback) {

        /**
         * The initializer runs before the init block below, in declaration order. So -1 is
         * immediately replaced by the constructor argument, which is already in place when
         * onCreate runs on show.
         */
        private var fieldId = -1

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // the id of the row the caller opened the dialog from selects which field the hint
            // describes
            var hintStr: String? = null
            // Each number used by the activity's handlers maps to one hint string. A value with no
            // matching branch leaves hintStr null.
            when (fieldId) {
                2131296582 -> hintStr = "输入你的收货地址"
                2131296593 -> hintStr = "输入你的邮箱"
                2131296599 -> hintStr = "输入你的姓名"
                2131296602 -> hintStr = "输入你的昵称"
                2131296608 -> hintStr = "输入你的手机号"
                2131296609 -> hintStr = "输入你的邮政编码"
                2131296610 -> hintStr = "输入你的QQ号"
                2131296614 -> hintStr = "输入你的微信"
            }
            // When nothing matched, setHint is skipped and the hint InputDialog set up is kept
            // unchanged.
            if (hintStr != null) setHint(hintStr)
        }

        /**
         * Copies the constructor parameter into the property, since fieldId is not declared as a
         * val or var in the constructor.
         */
        init {
            this.fieldId = fieldId
        }
    }
}
