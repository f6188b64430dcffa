/*
 * Robolectric tests that drive PlatformSDK through GameActivity and check the privacy-agreement
 * gate, the storage permission prompt, the login chooser, the handling of login and wake-up flags,
 * account switching, logout and the network check. Each test gets an SDK from GameRun and then
 * reads the results from static state: YSDKApi.events and loginRecord, JniHelper.returnLoginCount,
 * toasts, dialogs and log lines. Because that state is static, the expected counts assume it
 * starts empty for each run. Login and wake-up notices are fed in directly through the
 * userListener that the SDK registered.
 */
package com.zalrilin.qile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.zalrilin.qile.activity.GameActivity;
import com.zalrilin.qile.sdk.PlatformSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void agreementStartsYsdkWithConfigListenersAndPermissionRequest() throws Exception {
		PlatformSDK sdk = GameRun.launch().get().platformSDK;
		// Refusing the agreement (0) must not touch YSDK. The assertion relies on the static
		// events list being empty when the run begins.
		sdk.gameUserAgreement(0);
		assertTrue("refusal starts nothing", YSDKApi.events.isEmpty());

		sdk.gameUserAgreement(1);
		// Accepting (1) must start YSDK in exactly this order: init, then onCreate, then
		// handleIntent. assertEquals on the list also checks its length, so any extra lifecycle
		// call fails here.
		assertEquals(Arrays.asList("init", "onCreate", "handleIntent"), YSDKApi.events);
		assertTrue(GameRun.logged("PlatformSDK", "YSDK_URL = https://ysdktest.qq.com ,appId = 1106000000 ,sign_evn = test"));
		// Each registration shows up in the field that its YSDKApi setter stores, so a null here
		// means that setter was never called.
		assertNotNull(YSDKApi.screenCapturer);
		assertNotNull(ShareApi.getInstance().callBack);
		assertNotNull(YSDKApi.antiAddictListener);
		assertNotNull(YSDKApi.userListener);
		assertNotNull(YSDKApi.buglyListener);
		ShadowActivity.PermissionsRequest request = shadowOf(GameActivity.gameActivity).getLastRequestedPermission();
		// Only the storage permission may be asked for; a request for any other permission makes
		// this comparison fail.
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
	}

	@Test
	public void refusedStoragePermissionOffersThisAppsSettings() throws Exception {
		GameRun.started();
		GameActivity game = GameActivity.gameActivity;
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		// The request's own code and permission list are handed back, so the activity can match
		// the answer to the request it made.
		game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(GameRun.logged("PlatformSDK", "permissions用户拒绝访问存储权限"));
		AlertDialog tip = GameRun.alert();
		assertEquals("帮助", shadowOf(tip).getTitle().toString());
		assertEquals("取消", tip.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("设置", tip.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		GameRun.click(tip, DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.zalrilin.qile", settings.getDataString());
	}

	@Test
	public void loginFollowsAgreementRecordAndChooser() throws Exception {
		PlatformSDK refused = GameRun.launch().get().platformSDK;
		refused.gameUserAgreement(0);
		refused.login(true);
		assertEquals("同意隐私协议才能登录游戏", GameRun.toast());
		// By this point the game is expected to have been sent back to its login screen twice.
		assertEquals(2, JniHelper.returnLoginCount);
		assertTrue(YSDKApi.events.isEmpty());

		PlatformSDK unasked = GameRun.launch().get().platformSDK;
		// No agreement call is made for this SDK, yet login is expected to start YSDK itself, so
		// init comes first.
		unasked.login(true);
		assertEquals("init", YSDKApi.events.get(0));
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(chooser).isCancelable());
		chooser.findViewById(R.id.button_weixin).performClick();
		// The checks below rely on the click's effects having run by the time idle returns.
		GameRun.idle();
		assertFalse(chooser.isShowing());
		// YSDKApi.login stores platform id 2 for WX, so this proves the WeChat button asked for
		// WX.
		assertEquals(ePlatform.PLATFORM_ID_WX, YSDKApi.loginRecord.platform);
		assertEquals(YSDKApi.loginRecord.open_id, unasked.getOpenid());
		// getTimeStamp gives a platform label here, wx_test, rather than a time.
		assertEquals("wx_test", unasked.getTimeStamp());
		assertEquals("微信登录成功", GameRun.toast());

		PlatformSDK recorded = GameRun.launch().get().platformSDK;
		// A record is stored before the agreement is given, so the login below finds it.
		YSDKApi.login(ePlatform.QQ);
		recorded.gameUserAgreement(1);
		Dialog before = ShadowDialog.getLatestDialog();
		recorded.login(true);
		assertSame("a stored record logs in without the chooser", before, ShadowDialog.getLatestDialog());
		assertEquals(YSDKApi.loginRecord.open_id, recorded.getOpenid());
		assertEquals("qq_test", recorded.getTimeStamp());
	}

	@Test
	public void loginResultFlagsSaveOfferDownloadToastOrLogOut() throws Exception {
		PlatformSDK sdk = GameRun.signedIn(ePlatform.QQ);
		UserLoginRet record = YSDKApi.loginRecord;
		assertEquals(record.open_id, sdk.getOpenid());
		assertEquals(record.accessToken, sdk.getToken());
		assertEquals("qq_test", sdk.getTimeStamp());
		assertEquals("QQ登录成功", GameRun.toast());

		// Flag 1003 must raise a download alert whose positive button opens the QQ site in a
		// browser; flag 2000 raises the same alert worded for WeChat.
		YSDKApi.userListener.OnLoginNotify(notice(1003));
		AlertDialog download = GameRun.alert();
		assertEquals("请安装QQ...", shadowOf(download).getMessage().toString());
		GameRun.click(download, DialogInterface.BUTTON_POSITIVE);
		Intent browser = shadowOf(GameActivity.gameActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://im.qq.com/", browser.getDataString());
		YSDKApi.userListener.OnLoginNotify(notice(2000));
		assertEquals("请安装微信...", shadowOf(GameRun.alert()).getMessage().toString());

		// Flag 3101 only shows a toast: the record stays and the game is not sent back to login.
		YSDKApi.userListener.OnLoginNotify(notice(3101));
		assertEquals("您的账号没有进行实名验证，请实名认证后重试", GameRun.toast());
		assertSame("a toast keeps the session", record, YSDKApi.loginRecord);
		assertEquals(0, JniHelper.returnLoginCount);

		// Any other flag, here 9999, logs out: the record is cleared and returnLogin is counted
		// once.
		YSDKApi.userListener.OnLoginNotify(notice(9999));
		assertNull(YSDKApi.loginRecord);
		assertEquals(1, JniHelper.returnLoginCount);
	}

	@Test
	public void wakeupRereadsRecordAndDiffLoginSwitchesOrLogsOut() throws Exception {
		PlatformSDK sdk = GameRun.signedIn(ePlatform.WX);
		// The field is reset first, so only the wake-ups below can set it.
		YSDKApi.antiAddictTiming = false;
		YSDKApi.userListener.OnWakeupNotify(wakeup(3302));
		assertFalse("other flags only log", YSDKApi.antiAddictTiming);
		// Flag 3303 must lead to setAntiAddictGameStart, which is the only YSDKApi method that
		// sets antiAddictTiming to true.
		YSDKApi.userListener.OnWakeupNotify(wakeup(3303));
		assertTrue(YSDKApi.antiAddictTiming);

		sdk.showDiffLogin();
		AlertDialog choice = GameRun.alert();
		assertEquals("本地账号", choice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The neutral button picks the launched account. While a record exists, YSDKApi.switchUser
		// answers true, so the game stays put.
		GameRun.click(choice, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("选择使用拉起账号", GameRun.toast());
		assertEquals("a switch that works keeps the game", 0, JniHelper.returnLoginCount);

		// With the record cleared, switchUser answers false, so the switch below is expected to
		// fail and log out.
		YSDKApi.logout();
		sdk.showDiffLogin();
		GameRun.click(GameRun.alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("a failed switch logs out", 1, JniHelper.returnLoginCount);

		// A wake-up with flag 0 and no stored record raises the count from 1 to 2.
		YSDKApi.userListener.OnWakeupNotify(wakeup(0));
		assertEquals("no record to re-read logs out", 2, JniHelper.returnLoginCount);
	}

	@Test
	public void logoutReturnsToLoginOnlyWhenSignedInAndNetworkCheckReusesRecord() throws Exception {
		PlatformSDK guest = GameRun.started();
		guest.letUserLogout();
		assertEquals(0, JniHelper.returnLoginCount);

		PlatformSDK sdk = GameRun.signedIn(ePlatform.QQ);
		String openid = sdk.getOpenid();
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(sdk.isNetworkAvailablei());
		// The first login after sign-in reuses the record: no new dialog appears and the openid
		// stays the same.
		sdk.login(true);
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(openid, sdk.getOpenid());
		// A second call is expected to log out, clear the record and show the chooser again.
		sdk.login(true);
		assertTrue("after a success, login shows the chooser", ShadowDialog.getLatestDialog().isShowing());
		assertNull(YSDKApi.loginRecord);
		assertEquals(2, JniHelper.returnLoginCount);

		YSDKApi.login(ePlatform.QQ);
		sdk.letUserLogout();
		assertNull(YSDKApi.loginRecord);
		assertEquals(3, JniHelper.returnLoginCount);

		ConnectivityManager manager = (ConnectivityManager) GameActivity.gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(sdk.isNetworkAvailablei());
	}

	@Test
	public void platformComesFromAValidRecord() throws Exception {
		PlatformSDK sdk = GameRun.started();
		// With no record the platform is None. A WX record carries platform id 2.
		assertEquals(ePlatform.None, sdk.getPlatform());
		YSDKApi.login(ePlatform.WX);
		assertEquals(ePlatform.WX, sdk.getPlatform());
	}

	/**
	 * Sets only the flag; ret keeps the UserLoginRet default of 1.
	 */
	private static UserLoginRet notice(int flag) {
		UserLoginRet ret = new UserLoginRet();
		ret.flag = flag;
		return ret;
	}

	/**
	 * Always marks the wake-up as coming from WX, id 2.
	 */
	private static WakeupRet wakeup(int flag) {
		WakeupRet ret = new WakeupRet();
		ret.flag = flag;
		ret.platform = ePlatform.PLATFORM_ID_WX;
		return ret;
	}
}
