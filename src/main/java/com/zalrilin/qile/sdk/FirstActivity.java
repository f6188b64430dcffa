/*
 * Shows a fullscreen, untitled layout, then starts the game activity and finishes itself. It also
 * asks the app-store SDK for authorization with a listener that calls enterGame again on success,
 * so enterGame can run twice. A static reference to the last admitted instance makes a repeated
 * launch finish at once while its game still runs.
 */
package com.zalrilin.qile.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.qqdownloader.pay.api.IQQDownloaderApi;
import com.zalrilin.qile.activity.GameActivity;
import com.zalrilin.qile.util.GetResource;
import com.zalrilin.qile.util.LogUtil;

public class FirstActivity extends Activity {
	/**
	 * Set only after the duplicate check passes, so later instances compare against it.
	 */
	private static Activity mActivity = null;
	private static String TAG = "FirstActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e(TAG,"执行了onCreate");
		// Must run before setContentView, which would otherwise make Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(GetResource.getResourceLayoutID(this,"first"));
		// While the game that an earlier instance entered still runs, any later instance finishes
		// here. Once that game has finished, a new instance enters it again.
		if(mActivity != null && !mActivity.equals(this) && GameActivity.gameActivity != null && !GameActivity.gameActivity.isFinishing()){
			LogUtil.d(TAG,"Warning!Reduplicate game activity was detected.Activity will finish immediately.");
			finish();
			return;
		}
		mActivity = this;
		IQQDownloaderApi.auth(this, new YybAuthListener(this));
		enterGame();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.e(TAG,"执行了onNewIntent");
		super.onNewIntent(intent);
	}
	
	
	/**
	 * Called from onCreate and from YybAuthListener on success; each call starts GameActivity and
	 * finishes this activity.
	 */
	final void enterGame() {
		LogUtil.e(TAG,"执行了enterGame");
		// Enter the game activity.
		Intent intent = new Intent();
		intent.setClass(this, GameActivity.class);
		startActivity(intent);
		finish();
	}
}
