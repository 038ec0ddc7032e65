/*
 * A share panel: once given an entity and a close callback, it sends each button tap to
 * ShareHelper on a channel, using the entity's mode to tell apart the two buttons that share the
 * WX or QQ channel. After a share tap, a logged-in user whose stored share count is below 20
 * triggers an async request to add share score. A logged-out user gets a login hint instead. Every
 * handled tap ends by calling the callback's close, so setCallBack and setShareEntity must come
 * before any tap.
 */
package com.talretra.everydayenglish.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.UserApp;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.talretra.everydayenglish.util.ScoresApi;
import com.dalvoro.net.HttpAsyncExecutor;

public class ShareView extends FrameLayout implements View.OnClickListener {
	private ShareHelper shareHelper;
	private ShareCallback callback;
	private ShareEntity shareEntity;
	private Context context;

	public ShareView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public interface ShareCallback {
		public void close();
	}

	private void initView() {
		inflate(context, R.layout.layout_share_view, this);
		findViewById(R.id.tv_share_to_wx).setOnClickListener(this);
		findViewById(R.id.tv_share_to_wx_moments).setOnClickListener(this);
		findViewById(R.id.tv_share_to_wb).setOnClickListener(this);
		findViewById(R.id.tv_share_to_qq).setOnClickListener(this);
		findViewById(R.id.tv_share_to_qzone).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Until setShareEntity is called, every tap, cancel included, is ignored.
		if (shareEntity == null)
			return;
		shareHelper = ShareHelper.getInstance(context);
		switch (v.getId()) {
		case R.id.tv_share_to_wx:
			// Mode 0 here and 1 for moments are the only difference between the two WX buttons;
			// the same pairing holds for QQ and Qzone.
			shareEntity.mode = 0;
			shareHelper.share(ShareHelper.ShareChannel.WX, shareEntity);
			break;
		case R.id.tv_share_to_wx_moments:
			shareEntity.mode = 1;
			shareHelper.share(ShareHelper.ShareChannel.WX, shareEntity);
			break;
		case R.id.tv_share_to_wb:
			// Mode is not set for WB, so it keeps whatever value an earlier tap left on the shared
			// entity.
			shareHelper.share(ShareHelper.ShareChannel.WB, shareEntity);
			break;
		case R.id.tv_share_to_qq:
			shareEntity.mode = 0;
			shareHelper.share(ShareHelper.ShareChannel.QQ, shareEntity);
			break;
		case R.id.tv_share_to_qzone:
			shareEntity.mode = 1;
			shareHelper.share(ShareHelper.ShareChannel.QQ, shareEntity);
			break;
		case R.id.btn_cancel:
			// Cancel shares nothing, so it only closes: no score request and no login hint.
			callback.close();
			return;
		}
		// Held in a final local so the background request and its completion step can read and
		// update the same preferences.
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (AppPreferences.isLoggedIn(prefs)) {
			// The count rises only after a rewarded share, so at 19 one more request is sent;
			// success makes it 20 and later shares send none.
			if (AppPreferences.getShareCount(prefs) < 20) {
				HttpAsyncExecutor
						.getInstance()
						.execute(
								context,
								new HttpAsyncExecutor.RequestTask() {// 分享成功加积分

									protected Boolean runRequest(String... params) {
										
											ScoresApi api = new ScoresApi();
											UserApp app = AppPreferences.loginUser
													.getPreferenceNoError(prefs);
											HttpResult result = api
													.addShareScore(app.getToken(),
															app.getUserId(),
															DeviceUtils
																	.getDeviceFingerprint());
											// An invalid token gets one refresh and one retry; if
											// the refresh returns null, the first result's flag is
											// returned.
											if (result.isTokenInvalid()) {
												UserApp newApp = api
														.refreshLogin(prefs);
												if (newApp != null) {
													result = api
															.addShareScore(newApp
																	.getToken(),
																	newApp.getUserId(),
																	DeviceUtils
																			.getDeviceFingerprint());
												}
											}
											return result.flag;
									}

									// Only a true flag increments the stored share count and shows
									// the credited toast.
									protected void onShareResult(Boolean result) {
										super.onPostExecute(result);
										if (result) {
											AppPreferences
													.incrementShareCount(prefs);
											Toast.makeText(context, "分享活跃积分已到账",
													Toast.LENGTH_SHORT).show();
										}
									};

									@Override
									protected Object doInBackground(Object[] params) {
										// The executor's untyped hooks are forwarded to the typed
										// methods; params is the empty String array passed below.
										return runRequest((String[]) params);
									}

									@Override
									protected void onPostExecute(Object result) {
										onShareResult((Boolean) result);
									}

								}, new String[0]);
			}
		} else {
			Toast.makeText(context, "^_^ 登录后分享可以得积分哦!",
					Toast.LENGTH_SHORT).show();
		}
		// Close runs at once and does not wait for the score request to finish.
		callback.close();
	}

	public void setCallBack(ShareCallback callback) {
		this.callback = callback;
	}

	public void setShareEntity(ShareEntity entity) {
		this.shareEntity = entity;
	}
}
