/*
 * Hosts the game and owns its PlatformSDK. onCreate publishes the activity in the static
 * gameActivity, builds the SDK, runs its onCreat and then its init with this activity as the
 * InitListener, whose initSuccess only logs. Every lifecycle, intent, activity-result and
 * permission callback calls the super method first and then passes the same arguments to the SDK,
 * so the SDK sees events in the activity's own order.
 */
package com.zalrilin.qile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrilin.qile.listener.InitListener;
import com.zalrilin.qile.sdk.PlatformSDK;
import com.zalrilin.qile.util.LogUtil;

/**
 * The game's activity. It creates the PlatformSDK, through which the game makes its platform
 * calls, and passes on to it the Activity callbacks that the SDK mirrors.
 */
public class GameActivity extends Activity implements InitListener {
	private static final String TAG = "GameActivity";
	/**
	 * Set in onCreate and replaced by each newly created instance; SDK code such as
	 * isNetworkAvailablei reaches the activity through it.
	 */
	public static GameActivity gameActivity;
	public PlatformSDK platformSDK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameActivity = this;
		platformSDK = new PlatformSDK();
		// onCreat runs before init, and both finish inside onCreate, so none of the forwarded
		// callbacks below can meet a null platformSDK.
		platformSDK.onCreat();
		platformSDK.init(this);
	}

	@Override
	public void initSuccess() {
		LogUtil.i(TAG, "PlatformSDK init success");
	}

	@Override
	protected void onStart() {
		super.onStart();
		platformSDK.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		platformSDK.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		platformSDK.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		platformSDK.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		platformSDK.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		platformSDK.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		platformSDK.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		platformSDK.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		platformSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
