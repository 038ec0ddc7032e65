/*
 * Deletes the signed-in user's account after the user confirms in a warning dialog. Tapping delete
 * opens the dialog, and confirming starts a background task. The task reads the stored token and
 * user id, calls AccountUtil.deleteAccount with the trimmed note, reports the outcome as a
 * progress message, and sends the note as feedback. On success the result handler clears the
 * stored login data, broadcasts a login-change action and closes with RESULT_OK.
 */
package com.talretra.everydayenglish.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.util.AccountUtil
import com.talretra.everydayenglish.util.FeedbackSender
import com.talretra.everydayenglish.common.Preferences
import com.talretra.everydayenglish.entity.UserApp
import com.talretra.everydayenglish.widget.SweetAlert.ConfirmDialog
import kotlinx.android.synthetic.main.activity_account_delete.*

class ActivityAccountDelete : BaseActivity() {
    // Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
    lateinit var utilAccount: AccountUtil
    lateinit var etNote: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_delete)

        setSupportActionBar(toolbar)
        // The navigation arrow only closes the screen and never deletes anything.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        etNote = findViewById(R.id.et_note)
        utilAccount = AccountUtil()
    }

    // Only builds and shows the confirmation dialog; no request is sent unless the user confirms.
    fun onClickDelete(v: View) {

        val dialog = ConfirmDialog(activity, ConfirmDialog.WARNING_TYPE)
                .setTitle("注销提示")
                .setContentText("确定要注销账号吗?")
                .setOnConfirmClickListener(object : ConfirmDialog.OnConfirmClickListener {
                    override fun onClick(confirmDialog: ConfirmDialog) {
                        // The dialog is dismissed before the task starts, so it does not stay open
                        // during the request.
                        confirmDialog.dismissWithAnimation()

                        executor.execute(this@ActivityAccountDelete, object : ActivityTask<String, Boolean?>(this@ActivityAccountDelete) {
                            protected override fun runInBackground(vararg params: String): Boolean? {
                                val userAuth = Preferences.loginToken.getPreference(sharedPreferences)
                                // This assumes a logged-in UserApp is stored; with no such
                                // preference this throws before any request is made.
                                val userId = Preferences.loginUser.getPreference(sharedPreferences).userId
                                val note: String = etNote.text.toString()
                                // The note is trimmed, so a note of only whitespace is sent as an
                                // empty string.
                                val result = utilAccount.deleteAccount(userAuth, userId, note.trim())

                                if (!result.flag) {
                                    // On failure the user sees the message from the result; on
                                    // success a fixed message is shown.
                                    sendProgressUpdate(result.message)
                                } else {
                                    sendProgressUpdate("注销账号成功!")
                                }

                                // Feedback is sent whether or not the deletion succeeded, but only
                                // for a non-blank note.
                                if (note.trim().isNotEmpty()) {
                                    FeedbackSender().sendFeedback(activity, "账号注销", note.trim(), "")
                                }
                                // This flag is the value passed to onResult.
                                return result.flag
                            }

                            override fun onResult(success: Boolean?) {
                                super.onResult(success)
                                // A null result is handled the same way as false, so nothing is
                                // cleared.
                                if (success == true) {
                                    // The stored user is replaced with an empty UserApp and the
                                    // token is set to null.
                                    Preferences.loginUser.putPreference(sharedPreferences, UserApp())
                                    Preferences.loginToken.putPreference(sharedPreferences, null)
                                    broadcastManager.sendBroadcast("com.talretra.everydayenglish.common.ACTION_LOGIN_CHANGED")
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }
                        })
                    }
                })
        // Back or a touch outside the dialog cancels it, and no task is started.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }


}
