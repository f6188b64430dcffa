/*
 * Exercises GameActivity and the PlatformSDK it creates, reading YSDKApi's public static fields,
 * which record lifecycle events, anti-addiction timing, role reports and registered callbacks.
 * Every test starts through GameRun, so statics are reset and the activity is built from
 * FirstActivity's intent. gameUserAgreement(1) starts YSDK, and before it lifecycle calls must not
 * reach YSDK.
 */
package com.zalrilin.qile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.zalrilin.qile.activity.GameActivity;
import com.zalrilin.qile.sdk.PlatformSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Test
	public void gameActivityCreatesSdkAndForwardsCallbacks() throws Exception {
		ActivityController<GameActivity> controller = GameRun.launch();
		GameActivity game = controller.get();
		assertEquals(game, GameActivity.gameActivity);
		assertTrue(GameRun.logged("GameActivity", "PlatformSDK init success"));

		game.platformSDK.gameUserAgreement(1);
		// Events logged while YSDK started are cleared, so only the forwarded callbacks below are
		// compared.
		YSDKApi.events.clear();
		controller.pause().stop().restart().start().resume().newIntent(new Intent());
		shadowOf(game).callOnActivityResult(1, 0, null);
		// A granted storage answer under code 1001 must produce PlatformSDK's storage-permission
		// log.
		game.onRequestPermissionsResult(1001, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		controller.pause().stop().destroy();
		// The expected list has no onStart, and the new intent arrives as handleIntent; the last
		// pause, stop and destroy come from the teardown.
		assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onResume", "handleIntent", "onActivityResult",
				"onPause", "onStop", "onDestroy"), YSDKApi.events);
		assertTrue(GameRun.logged("PlatformSDK", "permissions用户允许访问存储权限"));
	}

	@Test
	public void lifecycleReachesYsdkOnlyAfterStartAndTimesPlayWhileSignedIn() throws Exception {
		ActivityController<GameActivity> controller = GameRun.launch();
		controller.pause().stop().restart().start().resume().newIntent(new Intent());
		shadowOf(controller.get()).callOnActivityResult(1, 0, null);
		// Before gameUserAgreement nothing may reach YSDK.
		assertTrue(YSDKApi.events.isEmpty());

		controller.get().platformSDK.gameUserAgreement(1);
		controller.pause().stop().restart().start().resume();
		// After agreement but with no login yet, resuming must not start timing.
		assertFalse("no openid, no timing", YSDKApi.antiAddictTiming);
		YSDKApi.login(ePlatform.QQ);
		controller.pause().stop();
		// Logging in while stopped does not start timing; the next resume does.
		assertFalse(YSDKApi.antiAddictTiming);
		controller.restart().start().resume();
		assertTrue(YSDKApi.antiAddictTiming);
	}

	@Test
	public void roleReportSendsServerAndRoleForKnownTypes() throws Exception {
		PlatformSDK sdk = GameRun.signedIn(ePlatform.QQ);
		sdk.loginServer("{\"serverId\":\"12\",\"serverName\":\"S12\",\"channel\":\"ysdk\",\"roleId\":\"r1\","
				+ "\"roleName\":\"hero\",\"roleLevel\":\"3\",\"roleCreateTime\":\"1700000000\"}");
		// Type 5 must report nothing. Type 22 reports server id, server name, role id, role name,
		// creation time as a long, and the level 9 that updateLevel set over loginServer's "3".
		// The channel is not part of the report.
		sdk.uploadGameData(5);
		assertNull(YSDKApi.roleInfo);
		sdk.updateLevel(9);
		sdk.uploadGameData(22);
		assertEquals(Arrays.<Object>asList("12", "S12", "r1", "hero", 1700000000L, 9L), YSDKApi.roleInfo);
	}

	@Test
	public void platformExitFinishesAndEndsTheGame() throws Exception {
		final GameActivity game = GameRun.launch().get();
		// showPlatformExit answers true, and showing the exit view must call System.exit and leave
		// the activity finishing.
		assertTrue(game.platformSDK.showPlatformExit());
		assertTrue(GameRun.askedToExit(() -> game.platformSDK.showPlatformExitView()));
		assertTrue(game.isFinishing());
	}

	@Test
	public void screenCaptureIsTheWindowBelowTheStatusBar() throws Exception {
		GameRun.started();
		GameActivity game = GameActivity.gameActivity;
		Bitmap bitmap = YSDKApi.screenCapturer.caputureImage();
		Rect frame = new Rect();
		game.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		DisplayMetrics metrics = game.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels, bitmap.getWidth());
		// The capture spans the full width and the screen height below the window's visible top: a
		// 1920-pixel-high screen with frame.top 50 gives 1870.
		assertEquals(metrics.heightPixels - frame.top, bitmap.getHeight());
	}

	@Test
	public void shareResultsAreLoggedWithPathAndInfo() throws Exception {
		GameRun.started();
		ShareRet ret = new ShareRet();
		ret.shareType = ShareRet.ShareType.WX_TIMELINE;
		ret.extInfo = "ext-1";
		ret.retCode = 7;
		ret.retMsg = "busy";
		// One ShareRet goes to all three callbacks. Each outcome must log under tag Share: success
		// with the share type and extInfo, error with code, message and extInfo, and cancel with
		// the share type.
		ShareApi.getInstance().callBack.onSuccess(ret);
		ShareApi.getInstance().callBack.onError(ret);
		ShareApi.getInstance().callBack.onCancel(ret);
		assertTrue(GameRun.logged("Share", "分享成功！  分享路径：WX_TIMELINE 透传信息：ext-1"));
		assertTrue(GameRun.logged("Share", "错误码：7 错误信息：busy 透传信息：ext-1"));
		assertTrue(GameRun.logged("Share", "分享用户取消！  分享路径：WX_TIMELINE"));
	}

	@Test
	public void crashInfoIsADatedMessageWithNoData() throws Exception {
		GameRun.started();
		String message = YSDKApi.buglyListener.OnCrashExtMessageNotify();
		// The extra crash message must end with a date and time in the form yyyy-MM-dd HH:mm:ss,
		// and no extra data is supplied.
		assertTrue(message, message.matches("new Upload extra crashing message for bugly on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertNull(YSDKApi.buglyListener.OnCrashExtDataNotify());
	}
}
