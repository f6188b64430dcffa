/*
 * Receives the app-store SDK's authorization result for one FirstActivity: success enters the game
 * through it, while failure is only logged.
 */
package com.zalrilin.qile.sdk;

import com.tencent.qqdownloader.pay.api.IQQDownloaderApi;
import com.zalrilin.qile.util.LogUtil;

class YybAuthListener implements IQQDownloaderApi.AuthListener {

	final FirstActivity firstActivity;

	YybAuthListener(FirstActivity firstActivity) {
		this.firstActivity = firstActivity;
	}

	@Override
	public void onAuthSuceed() {
		LogUtil.i("YYB SDK Auth", "鉴权成功");
		firstActivity.enterGame();
	}

	@Override
	public void onAuthFailed(int errorCode) {
		// The error code is not used or passed on.
		LogUtil.e("YYB SDK Auth", "鉴权失败");
	}
}
