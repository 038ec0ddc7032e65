/*
 * Runs the account registration screen. Typing in the account field schedules a delayed existence
 * check through the handler, and the check's result sets a check or warning icon on the field. The
 * register button validates the fields in a fixed order, then a background task checks the
 * account, registers it with an MD5-hashed password, logs in, and stores the returned token and
 * user in preferences. On success the activity returns RESULT_OK and closes. Ad views are filled
 * after layout when ads are enabled.
 */
package com.talretra.everydayenglish.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppPreferences
import com.talretra.everydayenglish.entity.UserApp
import com.talretra.everydayenglish.util.ScoresApi
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.util.UtilMD5
import com.dalvoro.util.UtilNotNull
import com.dalvoro.util.UtilPatternMatcher

class ActivityRegister : BaseActivity() {

    /**
     * Runs the existence check off the UI thread; a true flag draws the check icon and a false
     * flag draws the warning icon after the server message is toasted through onProgressUpdate.
     */
    private fun queryAccount(account: String) {
        executor.execute(
            this,
            object : HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                override fun doInBackground(vararg request: String): Boolean {
                    val result = ScoresApi().checkAccountExists(account)
                    if (!result.flag) {
                        sendProgressUpdate(result.message)
                    }
                    return result.flag
                }

                override fun onPostExecute(success: Boolean?) {
                    findViewById<EditText>(R.id.et_account).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        if (success!!) R.drawable.ic_check_checked else R.drawable.ic_warning,
                        0,
                    )
                }

                override fun onProgressUpdate(vararg values: String) {
                    showToast(values[0])
                }
            },
        )
    }

    /**
     * Shared by the handler, the focus listener and the register button, which all test the same
     * pattern: letters, digits, '.' and '@', at least one character.
     */
    val patternMatcher = UtilPatternMatcher()
    /**
     * Debounces account checks: message 17417 is queued with a delay and removed on each new edit,
     * so only the last pending one reaches this callback. It re-reads the field rather than
     * carrying the text in the message, so the query uses whatever is typed when the delay ends.
     * Returning true marks every message as handled.
     */
    val handler =
        Handler(
            Handler.Callback { msg ->
                when (msg.what) {
                    17417 -> {
                        val account = findViewById<EditText>(R.id.et_account).text.toString().trim()
                        // Length above 5 means at least 6 characters, matching the register
                        // button's minimum, so short or invalid input never reaches the server.
                        if (account.length > 5 && patternMatcher.match("^[A-Za-z0-9.@]+$", account)) {
                            queryAccount(account)
                        }
                    }
                }
                true
            },
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { v: View ->
            finish()
        }

        // Toggles the optional fields panel and swaps the arrow icon to match its new state.
        findViewById<TextView>(R.id.tv_expand).setOnClickListener { v: View ->
            if (findViewById<LinearLayoutCompat>(R.id.llc_option).visibility == View.VISIBLE) {
                findViewById<LinearLayoutCompat>(R.id.llc_option).visibility = View.GONE
                findViewById<TextView>(R.id.tv_expand).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_arrow_down,
                    0,
                )
            } else {
                findViewById<LinearLayoutCompat>(R.id.llc_option).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_expand).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_arrow_up,
                    0,
                )
            }
        }
        findViewById<EditText>(R.id.et_account).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                // Each edit cancels the pending check and restarts the 1000 ms delay; typing
                // "abcdefg" quickly sends a single check about a second after the last key.
                override fun afterTextChanged(s: Editable?) {
                    handler.removeMessages(17417)
                    handler.sendEmptyMessageDelayed(17417, 1000)
                }
            },
        )
        // On losing focus, a valid account reschedules the check, non-empty invalid text gets the
        // warning icon, and empty text has its icons cleared.
        findViewById<EditText>(R.id.et_account).setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus == false) {
                val account = findViewById<EditText>(R.id.et_account).text.toString().trim()
                if (account.length > 5 && patternMatcher.match("^[A-Za-z0-9.@]+$", account)) {
                    handler.removeMessages(17417)
                    handler.sendEmptyMessageDelayed(17417, 1000)
                } else if (UtilNotNull.check(account)) {
                    findViewById<EditText>(R.id.et_account).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_warning,
                        0,
                    )
                } else {
                    findViewById<EditText>(R.id.et_account).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0,
                    )
                }
            }
        }

        // Checks run in this order and stop at the first failure, showing a message and focusing
        // the offending field: account present, at least 6 characters, pattern; password at least
        // 6 characters, equal to the confirmation, pattern. Phone and recommend code are passed
        // through unchecked.
        findViewById<TextView>(R.id.tv_register).setOnClickListener { view: View? ->
            val account =
                findViewById<EditText>(R.id.et_account).text.toString().trim()
            val phone =
                findViewById<EditText>(R.id.et_phone).text.toString().trim()
            val recommend =
                findViewById<EditText>(R.id.et_recommend_code).text.toString().trim()
            if (!UtilNotNull.check(account)) {
                showToast("请输入注册账号")
                findViewById<EditText>(R.id.et_account).requestFocus()
                return@setOnClickListener
            }
            if (account.length < 6) {
                showToast("账号不能小于6位")
                findViewById<EditText>(R.id.et_account).requestFocus()
                return@setOnClickListener
            }
            if (patternMatcher.match("^[A-Za-z0-9.@]+$", account) == false) {
                showToast("账号只能包含字母和数字")
                findViewById<EditText>(R.id.et_account).requestFocus()
                return@setOnClickListener
            }
            val password =
                findViewById<EditText>(R.id.et_password).text.toString().trim()
            if (password.length < 6) {
                showToast("密码不能小于6位")
                findViewById<EditText>(R.id.et_password).requestFocus()
                return@setOnClickListener
            }
            val passwordConfirm =
                findViewById<EditText>(R.id.et_password_confirm).text.toString().trim()
            if (!password.equals(passwordConfirm)) {
                showToast("两次输入的密码不一致")
                findViewById<EditText>(R.id.et_password_confirm).requestFocus()
                return@setOnClickListener
            }
            if (patternMatcher.match("^[A-Za-z0-9.@]+$", password) == false) {
                showToast("密码只能包含字母和数字")
                findViewById<EditText>(R.id.et_password).requestFocus()
                return@setOnClickListener
            }
            executor.execute(
                this,
                object : HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                    override fun doInBackground(vararg request: String): Boolean {
                        val api = ScoresApi()
                        // The existence check is repeated here, so registration does not depend on
                        // the debounced check having run or on its icon.
                        val result = api.checkAccountExists(account)
                        if (!result.flag) {
                            this.sendProgressUpdate(result.message)
                            return false
                        }
                        // The author id stored in preferences is sent along with the registration
                        // request.
                        val authorId = AppPreferences.managerAuthorId.getPreference(appPreferences)
                        val registerResult =
                            api.register(account, UtilMD5.MD5(password), phone, recommend, authorId)
                        if (!registerResult.flag) {
                            this.sendProgressUpdate(registerResult.message)
                            return false
                        }
                        // The same MD5 hash is used for register and login, and is also what is
                        // stored on the user.
                        val loginResult = api.login(account, UtilMD5.MD5(password))
                        // A failed login returns false without a progress update, so no message is
                        // shown for that case.
                        if (loginResult.flag) {
                            try {
                                // On a parsed user, the account and hashed password are set before
                                // saving, and the token is stored separately from the user object.
                                val user = loginResult.deSerialize(
                                    loginResult.data,
                                    UserApp::class.java,
                                )
                                if (user != null) {
                                    user.account = account
                                    user.password = UtilMD5.MD5(password)
                                    AppPreferences.loginUserToken
                                        .putPreference(appPreferences, user.token)
                                    AppPreferences.loginUser.putPreference(appPreferences, user)
                                    return true
                                }
                            } catch (ignored: Exception) {
                            }
                        }
                        // Reached when login failed, or when login succeeded but deserialisation
                        // threw or gave null; in the latter case true is returned without a user
                        // being stored.
                        return loginResult.flag
                    }

                    // Shows the loading indicator before the background work; onPostExecute hides
                    // it whether or not the work succeeded.
                    override fun onPreExecute() {
                        this@ActivityRegister.showLoading()
                    }

                    override fun onPostExecute(success: Boolean?) {
                        this@ActivityRegister.hideLoading()
                        // Only success sets RESULT_OK and finishes; failures keep the screen open
                        // after their message has been toasted.
                        if (success!!) {
                            showToast("注册成功")
                            setResult(RESULT_OK)
                            finish()
                        }
                    }

                    override fun onProgressUpdate(vararg values: String) {
                        showToast(values[0])
                    }
                },
            )
        }

        // Posting to the toolbar queues the ad setup to run after the current layout pass, when
        // the FrameLayout containers can be found.
        if (AdManager.isAdEnabled()) {
            findViewById<Toolbar>(R.id.toolbar).post {
                AdHelper.showDelayedAd(activity, 5, 1, true)
                AdHelper.createBannerAdThrottled(activity, findViewById<FrameLayout?>(R.id.fl_0), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout?>(R.id.fl_1), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout?>(R.id.fl_2), 2, 1)
                AdHelper.createAdThrottled(activity, findViewById<FrameLayout?>(R.id.fl_3), 2, 1)
            }
        }
    }
}
