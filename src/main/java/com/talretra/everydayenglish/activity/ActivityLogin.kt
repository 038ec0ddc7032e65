/*
 * Logs the user in with an account and password, offers registration instead, and shows ads when
 * they are enabled. Both the login button and the Enter key on the password field trim and check
 * the inputs, MD5-hash the password and call attemptLogin, which runs the request on the executor.
 * A successful login stores the token and user in preferences and finishes with RESULT_OK.
 * Returning from registration with a logged-in user does the same.
 */
package com.talretra.everydayenglish.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.AppPreferences
import com.talretra.everydayenglish.entity.HttpResult
import com.talretra.everydayenglish.entity.UserApp
import com.talretra.everydayenglish.util.KeyboardUtil
import com.talretra.everydayenglish.util.ScoresApi
import com.dalvoro.net.HttpAsyncExecutor
import com.dalvoro.util.UtilMD5
import com.dalvoro.util.UtilNotNull
import kotlinx.android.synthetic.main.activity_login.*

class ActivityLogin : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_login)
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)
		toolbar.setNavigationOnClickListener(View.OnClickListener { finish() })
		tv_login.setOnClickListener(View.OnClickListener {
			var account = et_account.text.toString()
			account = account.trim()
			var password = et_password.text.toString()
			password = password.trim()

			if (!UtilNotNull.check(account)) {
				showToast("请输入登录账号")
				return@OnClickListener
			}
			if (!UtilNotNull.check(password)) {
				showToast("请输入登录秘密")
				return@OnClickListener
			}
			// Only the MD5 digest is passed on, and it is also what gets stored on the saved user.
			password = UtilMD5.MD5(password)
			attemptLogin(account, password)
		})
		tv_register.setOnClickListener {
			// Request code 1 is the one onActivityResult checks for the registration result.
			openActivityForResult(ActivityRegister::class.java, 1)
		}
		et_password.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
			if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.action == KeyEvent.ACTION_DOWN) {
				KeyboardUtil.hideKeyboard(this@ActivityLogin, et_password)
				var account = et_account.text.toString()
				account = account.trim()
				var password = et_password.text.toString()
				password = password.trim()

				if (!UtilNotNull.check(account)) {
					showToast("请输入登录账号")
					et_account.requestFocus()
					return@OnKeyListener false
				}
				if (!UtilNotNull.check(password)) {
					showToast("请输入登录秘密")
					et_password.requestFocus()
					return@OnKeyListener false
				}
				password = UtilMD5.MD5(password)
				// 进入登录
				attemptLogin(account, password)
			}
			// Returning false in every case lets the key event continue to the field's default
			// handling.
			false
		})
		if (AdManager.isAdEnabled()) {
			toolbar.post {
				AdHelper.showDelayedAd(activity,
					5,
					1,
					true)
				AdHelper.createBannerAdThrottled(activity, fl_0, 2, 1)
				AdHelper.createAdThrottled(activity, fl_1, 2, 1)
				AdHelper.createAdThrottled(activity, fl_2, 2, 1)
				AdHelper.createAdThrottled(activity, fl_3, 2, 1)
			}
		}
	}

	private fun attemptLogin(account: String, password: String) {
		// The account and hashed password are the task's params, so in doInBackground params[0] is
		// the account and params[1] the digest.
		executor.execute(this, object : HttpAsyncExecutor.RequestTask<String, String, Boolean>() {

			override fun onPreExecute() {
				showLoading()
			}

			override fun doInBackground(vararg params: String): Boolean {
				// Runs off the main thread. Messages for the user go through sendProgressUpdate so
				// that onProgressUpdate can show them as toasts.
				val httpResult: HttpResult = ScoresApi().login(params[0], params[1])
				if (httpResult.flag) {
					try {
						val userApp = httpResult.deSerialize(httpResult.data, UserApp::class.java)
						if (userApp != null) {
							userApp.setAccount(params[0])
							userApp.setPassword(params[1])
							// Token and user are both saved before returning true, so the caller
							// finds a logged-in state once RESULT_OK arrives.
							AppPreferences.loginUserToken.putPreference(appPreferences, userApp.token)
							AppPreferences.loginUser.putPreference(appPreferences, userApp)
						} else {
							sendProgressUpdate("数据格式错误 请稍后重试")
							return false
						}
						return true
					} catch (e: Exception) {
						// A deserialisation failure shows this toast and then falls through to
						// return false.
						sendProgressUpdate("数据格式错误 请稍后重试")
					}

				} else {
					sendProgressUpdate(httpResult.message)
				}

				return false
			}

			override fun onPostExecute(success: Boolean?) {
				hideLoading()
				if (success!!) {
					setResult(Activity.RESULT_OK)
					finish()
				} else {
					setResult(Activity.RESULT_CANCELED)
				}
			}

			override fun onProgressUpdate(vararg values: String) {
				showToast(values[0])
			}
		}, account, password)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Registration can leave the user logged in. This screen closes with success only when
		// preferences confirm a login; otherwise it stays open.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && AppPreferences.isLoggedIn(appPreferences)) {
			setResult(Activity.RESULT_OK)
			finish()
		}
	}

}
