/*
 * Base for a platform SDK. Nearly every IPlatfomSDK call is an empty default, while the class
 * keeps the login, purchase, server and role strings the game sends so a subclass can report them.
 * loginServer and recharge parse the game's JSON into those fields, updateLevel overwrites the
 * level, and saveLoginInfo stores the platform login that the getters return. Of the forwarded
 * callbacks, only onRequestPermissionsResult does work. The network check reads the static
 * GameActivity.gameActivity, so it needs that activity to have been created.
 */
package com.zalrilin.qile.sdkbase;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zalrilin.qile.JniHelper;
import com.zalrilin.qile.activity.GameActivity;
import com.zalrilin.qile.listener.InitListener;
import com.zalrilin.qile.permission.PermissionsControl;
import com.zalrilin.qile.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state and default behaviour of a platform SDK. It keeps the login, store, server and
 * role data the game hands over; a platform overrides what it handles itself.
 */
public abstract class AbsPlatformSDK implements IPlatfomSDK {
	private static final String TAG = "AbsPlatformSDK";

	/**
	 * Set only by saveLoginInfo and null until then; the matching getters return them exactly as
	 * stored.
	 */
	protected String sdkOpenid;
	protected String sdkToken;
	protected String sdkTimeStamp;

	/**
	 * m_storeName and m_storePrice are filled by recharge.
	 */
	protected String m_storeName;
	protected String m_storePrice;
	protected String m_order;

	/**
	 * Filled together by loginServer. m_roleLevel is also rewritten by updateLevel, so it holds
	 * whichever of the two ran last.
	 */
	protected String m_serverId;
	protected String m_serverName;
	protected String m_channel;
	protected String m_roleId;
	protected String m_roleName;
	protected String m_roleLevel;
	protected String m_roleCreateTime;

	@Override
	public void login(boolean isNetWorkOpen) {
	}

	@Override
	public void init(InitListener callBack) {
	}

	@Override
	public void onCreat() {
	}

	@Override
	public void gameStartFinish() {
	}

	@Override
	public void updateLevel(int level) {
		// Stored as text, like the JSON value: updateLevel(9) sets m_roleLevel to "9".
		m_roleLevel = String.valueOf(level);
	}

	@Override
	public void exitGame() {
	}

	@Override
	public boolean isNetworkAvailablei() {
		// Works only after GameActivity.onCreate has set gameActivity. When there is no active
		// network the info is null and the result is false.
		ConnectivityManager manager = (ConnectivityManager) GameActivity.gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public String getOpenid() {
		return sdkOpenid;
	}

	@Override
	public String getToken() {
		return sdkToken;
	}

	@Override
	public String getTimeStamp() {
		return sdkTimeStamp;
	}

	@Override
	public void saveLoginInfo(String openId, String token, String timeStamp) {
		sdkOpenid = openId;
		sdkToken = token;
		sdkTimeStamp = timeStamp;
	}

	/**
	 * data is the game's JSON: serverId, serverName, channel, roleId, roleName, roleLevel and
	 * roleCreateTime.
	 */
	@Override
	public void loginServer(String data) {
		// optString turns a missing key into an empty string and a number into text, so
		// {"roleLevel":3} gives "3". A partial object therefore clears the fields it lacks. Text
		// that is not JSON leaves every field unchanged and is only logged.
		try {
			JSONObject json = new JSONObject(data);
			m_serverId = json.optString("serverId");
			m_serverName = json.optString("serverName");
			m_channel = json.optString("channel");
			m_roleId = json.optString("roleId");
			m_roleName = json.optString("roleName");
			m_roleLevel = json.optString("roleLevel");
			m_roleCreateTime = json.optString("roleCreateTime");
		} catch (JSONException e) {
			LogUtil.e(TAG, "loginServer data is not JSON: " + data);
		}
	}

	/**
	 * data is the game's JSON: storeName, the item, and storePrice, its price in yuan.
	 */
	@Override
	public void recharge(String data) {
		// Parsed the same way as loginServer: a missing storePrice becomes an empty string, and
		// text that is not JSON keeps the previous item and price.
		try {
			JSONObject json = new JSONObject(data);
			m_storeName = json.optString("storeName");
			m_storePrice = json.optString("storePrice");
		} catch (JSONException e) {
			LogUtil.e(TAG, "recharge data is not JSON: " + data);
		}
	}

	@Override
	public void shareGame(String videoUrl, String imageUrl, String title, String description, String qrcode) {
	}

	@Override
	public void sendUserData(int typeId, String data) {
	}

	@Override
	public void returnLogin() {
		// The one default that calls out. It delegates to JniHelper.returnLogin, whose calls the
		// tests count in JniHelper.returnLoginCount.
		JniHelper.returnLogin();
	}

	@Override
	public void isOpenSDKFacebook(int code) {
	}

	@Override
	public void openSDKFacebook() {
	}

	@Override
	public void isOpenSDKOperat(int code) {
	}

	@Override
	public void openSDKOperat() {
	}

	@Override
	public boolean userSDK() {
		return true;
	}

	@Override
	public boolean userCenter() {
		return false;
	}

	@Override
	public void exitGameSuccess() {
	}

	@Override
	public void changeAccount() {
	}

	@Override
	public void updateNickName(int platformId, String nickName) {
	}

	@Override
	public void rechargeResult(boolean isSuccess, String errorInfo) {
	}

	@Override
	public void paySuccess() {
	}

	@Override
	public void gameUserAgreement(int type) {
	}

	@Override
	public void reloadConfig() {
	}

	@Override
	public void showPlatformExitView() {
	}

	@Override
	public boolean showPlatformExit() {
		// There is no platform exit view by default; PlatformSDK answers true in GameActivityTest.
		return false;
	}

	@Override
	public void playVideoCallback() {
	}

	@Override
	public void shareGameCallback() {
	}

	@Override
	public void rechargeResult(int errorCode, String errorInfo, int chargeValue) {
	}

	@Override
	public void clearPlatformLoginInfo() {
	}

	@Override
	public void uploadGameData(int typeId) {
	}

	@Override
	public void onStart() {
	}

	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
		// false leaves the key event unhandled by the SDK.
		return false;
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void setDownloadResourcePath(String path) {
	}

	@Override
	public void setRunningVersion(int serverVersion) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// This is how answers to PermissionsControl's code 1001 reach it, so an override must call
		// super or pass them on itself.
		PermissionsControl.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
	}
}
