/*
 * Shows a scores-redeemable product passed in the launching Intent, fills in a shipping form from
 * the stored login user, and submits a gift exchange in the background when the exchange button is
 * tapped. onCreate must run first because it sets user and product, and the background task
 * started in onClick reads both. When the server reports an invalid token, the request is retried
 * once with a refreshed token. The screen closes only when the final result flag is true. Ad
 * containers are filled after onCreate returns, and only when ads are enabled.
 */
package com.talretra.everydayenglish.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talretra.everydayenglish.R
import com.talretra.everydayenglish.ads.AdHelper
import com.talretra.everydayenglish.common.AdManager
import com.talretra.everydayenglish.common.Preferences
import com.talretra.everydayenglish.entity.ScoresProductApp
import com.talretra.everydayenglish.entity.UserApp
import com.talretra.everydayenglish.util.ImageLoader
import com.talretra.everydayenglish.util.ScoresApi
import com.dalvoro.util.UtilNotNull
import com.dalvoro.util.UtilPatternMatcher

/**
 * Only the exchange button registers this activity as its listener, so onClick does not check
 * which view was tapped.
 */
class ActivityScoresExchangeGift : BaseActivity(), View.OnClickListener {

    /** 登录用户 */
    lateinit var user: UserApp
    /** 兑换的商品 */
    lateinit var product: ScoresProductApp

    private val patternMatcher = UtilPatternMatcher()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_gift)
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        // 初始化参数
        user = Preferences.loginUser.getPreference(sharedPreferences) as UserApp
        // The cast throws if the extra is missing or of another type, so callers must put a
        // ScoresProductApp under the key "product".
        product = intent.getSerializableExtra("product") as ScoresProductApp

        // 显示商品信息
        ImageLoader.load(ImageLoader.buildRequest(this, ImageLoader.ImageOptions()), findViewById(R.id.iv_cover), product.cover)
        findViewById<TextView>(R.id.tv_name).text = product.name
        // Specs, color and size are joined with no separator, and any that fail UtilNotNull.check
        // are skipped; for example, specs "A" and size "L" show as "AL".
        var buffer = StringBuffer()
        if (UtilNotNull.check(product.specs)) buffer.append(product.specs)
        if (UtilNotNull.check(product.color))buffer.append(product.color)
        if (UtilNotNull.check(product.size)) buffer.append(product.size)
        findViewById<TextView>(R.id.tv_author).text = buffer.toString()
        findViewById<TextView>(R.id.tv_desc).text = product.description
        findViewById<TextView>(R.id.tv_price).text = String.format("零售价: %1\$s", product.price)
        findViewById<TextView>(R.id.tv_scores).text = String.format("%1\$d 积分", product.scores)
        // Stock display is capped: a storage of 150 shows "库存: 99+", while 99 shows "库存: 99".
        findViewById<TextView>(R.id.tv_storage).text = if (product.storage > 99) "库存: 99+" else String.format("库存: %1\$d", product.storage)

        findViewById<TextView>(R.id.tv_exchange).setOnClickListener(this)

        // 加载用户数据
        val loginUser = Preferences.loginUser.getPreferenceNoError(sharedPreferences)
        if (loginUser != null) {
            if (UtilNotNull.check(loginUser.name)) findViewById<EditText>(R.id.et_name).setText(loginUser.name)
            if (UtilNotNull.check(loginUser.phone)) findViewById<EditText>(R.id.et_phone).setText(loginUser.phone)
            if (UtilNotNull.check(loginUser.address))findViewById<EditText>(R.id.et_address).setText(loginUser.address)
            if (UtilNotNull.check(loginUser.postcode)) findViewById<EditText>(R.id.et_postcode).setText(loginUser.postcode)
        }

        // 加载广告
        if (AdManager.isAdEnabled()) {
            // Posting to the toolbar runs the ad setup on a later main-thread pass, after onCreate
            // has returned.
            findViewById<Toolbar>(R.id.toolbar).post(object : Runnable {
                override fun run() {
                    AdHelper.showDelayedAd(activity, 5, 1, true)
                    AdHelper.createAdThrottled(activity, findViewById(R.id.fl_0), 2, 1)
                    AdHelper.createAdThrottled(activity, findViewById(R.id.fl_1), 2, 1)
                    AdHelper.createAdThrottled(activity, findViewById(R.id.fl_2), 2, 1)
                    AdHelper.createAdThrottled(activity, findViewById(R.id.fl_3), 2, 1)
                    AdHelper.createAdThrottled(activity, findViewById(R.id.fl_4), 2, 1)
                    AdHelper.createAdThrottled(activity, findViewById(R.id.fl_5), 2, 1)
                }
            })
        }
    }

    /**
     * Input is trimmed before validation, so whitespace-only text counts as empty. Validation
     * stops at the first missing field with a single toast, and no request is sent.
     */
    override fun onClick(view: View) {
        var name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        var phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        var address = findViewById<EditText>(R.id.et_address).text.toString().trim()
        var postcode = findViewById<EditText>(R.id.et_postcode).text.toString().trim()

        if (!UtilNotNull.check(name)) { showToast("请输入姓名"); return }
        if (!UtilNotNull.check(phone)) { showToast("请输入手机号码"); return }
        if (!UtilNotNull.check(address)) { showToast("请输入收货地址"); return }
        if (!UtilNotNull.check(postcode)) { showToast("请输入地址邮政编码"); return }

        executor.execute(this, object : BaseActivityRequestTask(this) {
            override fun doInBackground(vararg params: String?): Boolean {
                val scoresApi = ScoresApi()
                var result = scoresApi.exchangeGift(user.token, user.userId, product.productId, name, phone, address, postcode)
                // If refreshLogin returns non-null, the exchange is repeated once with the token
                // now stored in preferences, because user still holds the old token. If it returns
                // null, the first failed result is kept.
                if (result.isTokenInvalid) {
                    if (scoresApi.refreshLogin(sharedPreferences) != null) {
                        result = scoresApi.exchangeGift(Preferences.loginUserToken.getPreference(sharedPreferences), user.userId, product.productId, name, phone, address, postcode)
                    }
                }
                // Only failures forward the server message through sendProgressUpdate; success is
                // handled in onRequestFinished.
                if (!result.flag) {
                    sendProgressUpdate(result.message)
                }
                return result.flag
            }

            override fun onRequestFinished(result: Boolean?) {
                super.onRequestFinished(result)
                // If the result is false, the screen stays open so the user can edit the form and
                // try again.
                if (result!!) {
                    showToast("恭喜兑换成功 等待发货>_<")
                    finish()
                }
            }
        })
    }
}
