/*
 * Stand-in for Tencent YSDK, the sign-in, billing and anti-addiction service, which no registry
 * serves. It keeps what the game hands it in public fields, so a run can answer through them as
 * YSDK would. login signs in a new player of the platform and keeps that as the login record;
 * logout clears it. recharge always answers unpaid.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class YSDKApi {
	public static UserListener userListener;
	public static BuglyListener buglyListener;
	public static AntiAddictListener antiAddictListener;
	public static IScreenImageCapturer screenCapturer;
	/** The signed-in player, or null. */
	public static UserLoginRet loginRecord;
	/** Lifecycle calls and intents received, by method name. */
	public static final List<String> events = new ArrayList<>();
	public static boolean antiAddictTiming;
	public static AntiAddictRet antiAddictExecuted;
	public static long antiAddictExecuteTime;
	public static List<Object> roleInfo;
	public static String rechargeSaveValue;
	public static byte[] rechargeResData;

	public static void init() {
		events.add("init");
	}

	public static void onCreate(Activity activity) {
		events.add("onCreate");
	}

	public static void handleIntent(Intent intent) {
		events.add("handleIntent");
	}

	public static void setScreenCapturer(IScreenImageCapturer capturer) {
		screenCapturer = capturer;
	}

	public static void setAntiAddictListener(AntiAddictListener listener) {
		antiAddictListener = listener;
	}

	public static void setUserListener(UserListener listener) {
		userListener = listener;
	}

	public static void setBuglyListener(BuglyListener listener) {
		buglyListener = listener;
	}

	/**
	 * This stub answers at once: OnLoginNotify runs before login returns, with a record made up on
	 * the spot. Real YSDK hands sign-in to the QQ or WeChat app and reports back later through the
	 * listener.
	 */
	public static void login(ePlatform platform) {
		UserLoginRet ret = new UserLoginRet();
		ret.ret = 0;
		ret.flag = 0;
		ret.platform = platform == ePlatform.QQ ? ePlatform.PLATFORM_ID_QQ : ePlatform.PLATFORM_ID_WX;
		ret.open_id = UUID.randomUUID().toString().replace("-", "");
		ret.pf = platform.name().toLowerCase();
		ret.pf_key = UUID.randomUUID().toString();
		ret.accessToken = UUID.randomUUID().toString();
		ret.payToken = UUID.randomUUID().toString();
		ret.refreshToken = UUID.randomUUID().toString();
		loginRecord = ret;
		UserLoginRet notice = new UserLoginRet();
		getLoginRecord(notice);
		if (userListener != null) {
			userListener.OnLoginNotify(notice);
		}
	}

	public static void getLoginRecord(UserLoginRet ret) {
		UserLoginRet record = loginRecord;
		if (record == null) {
			ret.ret = 1;
			ret.flag = -1;
			return;
		}
		ret.ret = record.ret;
		ret.flag = record.flag;
		ret.platform = record.platform;
		ret.open_id = record.open_id;
		ret.pf = record.pf;
		ret.pf_key = record.pf_key;
		ret.accessToken = record.accessToken;
		ret.payToken = record.payToken;
		ret.refreshToken = record.refreshToken;
	}

	public static void logout() {
		loginRecord = null;
	}

	/** Switching needs a signed-in account to switch to. */
	public static boolean switchUser(boolean useLaunchedAccount) {
		return loginRecord != null;
	}

	public static String getPf() {
		return loginRecord == null ? "" : loginRecord.pf;
	}

	public static String getPfKey() {
		return loginRecord == null ? "" : loginRecord.pf_key;
	}

	/**
	 * No payment screen is shown here: the listener is called before recharge returns, whereas
	 * YSDK opens its payment page first.
	 */
	public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
			String ysdkExt, PayListener listener) {
		rechargeSaveValue = saveValue;
		rechargeResData = appResData;
		PayRet ret = new PayRet();
		ret.ret = 1;
		ret.flag = 4001;
		listener.OnPayNotify(ret);
	}

	public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
		antiAddictExecuted = ret;
		antiAddictExecuteTime = time;
	}

	public static void reportGameRoleInfo(String serverId, String serverName, String roleId, String roleName,
			long createTime, long level, long fight, HashMap<String, String> extra) {
		roleInfo = Arrays.asList(serverId, serverName, roleId, roleName, createTime, level);
	}

	public static void setAntiAddictGameStart() {
		antiAddictTiming = true;
	}

	public static void setAntiAddictGameEnd() {
		antiAddictTiming = false;
	}

	public static void onResume(Activity activity) {
		events.add("onResume");
	}

	public static void onPause(Activity activity) {
		events.add("onPause");
	}

	public static void onStop(Activity activity) {
		events.add("onStop");
	}

	public static void onRestart(Activity activity) {
		events.add("onRestart");
	}

	public static void onDestroy(Activity activity) {
		events.add("onDestroy");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		events.add("onActivityResult");
	}
}
