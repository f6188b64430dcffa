/*
 * Test helper that starts the game the way the app does and inspects it through Robolectric
 * shadows. reset must run before every launch: it points qile.server at a newly started PayServer
 * and nulls the statics that YSDKApi, FirstActivity, PlatformSDK and JniHelper keep, so no
 * listener, record or count carries over. The other helpers idle the main looper before reading
 * toasts, dialogs and logs, so work posted there has run first.
 */
package com.zalrilin.qile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.tencent.qqdownloader.pay.api.IQQDownloaderApi;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.zalrilin.qile.activity.GameActivity;
import com.zalrilin.qile.sdk.FirstActivity;
import com.zalrilin.qile.sdk.PlatformSDK;

import gameserver.PayServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;

/**
 * Runs the game as it starts: FirstActivity launched, then GameActivity from the intent it
 * starts. Statics that live on in the sandbox are cleared first, so each test has a new game.
 */
final class GameRun {
	static ActivityController<FirstActivity> launchFirst() throws Exception {
		reset();
		return Robolectric.buildActivity(FirstActivity.class).setup();
	}

	static void reset() throws Exception {
		// HttpURL.BASE_URL reads this property when its class loads, so it must be set before game
		// code first touches HttpURL.
		System.setProperty("qile.server", PayServer.start());
		// Private statics are cleared by reflection, so these names must match the fields exactly
		// or getDeclaredField throws.
		setStatic(FirstActivity.class, "mActivity", null);
		setStatic(PlatformSDK.class, "ysdkCallback", null);
		YSDKApi.userListener = null;
		YSDKApi.buglyListener = null;
		YSDKApi.antiAddictListener = null;
		YSDKApi.screenCapturer = null;
		YSDKApi.loginRecord = null;
		YSDKApi.events.clear();
		YSDKApi.antiAddictTiming = false;
		YSDKApi.antiAddictExecuted = null;
		YSDKApi.roleInfo = null;
		JniHelper.returnLoginCount = 0;
		// Authentication fails by default; a test calls setAuthPasses(true) after reset to take
		// the success path.
		IQQDownloaderApi.setAuthPasses(false);
		PayServer.lastOrder = null;
	}

	static ActivityController<GameActivity> launch() throws Exception {
		// Uses the intent FirstActivity actually started, so GameActivity receives the same extras
		// it would in the app.
		Intent intent = shadowOf(launchFirst().get()).getNextStartedActivity();
		return Robolectric.buildActivity(GameActivity.class, intent).setup();
	}

	/** A game whose player agreed, so YSDK has started. */
	static PlatformSDK started() throws Exception {
		PlatformSDK sdk = launch().get().platformSDK;
		sdk.gameUserAgreement(1);
		return sdk;
	}

	/** A started game signed in on the platform through YSDK. */
	static PlatformSDK signedIn(ePlatform platform) throws Exception {
		PlatformSDK sdk = started();
		YSDKApi.login(platform);
		// Idling runs the login result posted to the main thread, after which an openid must be
		// stored.
		idle();
		assertNotNull(sdk.getOpenid());
		return sdk;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog alert() {
		idle();
		// Returns the newest dialog Robolectric recorded; AntiAddictionTest compares it by
		// identity to tell that no new dialog appeared.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void click(AlertDialog dialog, int which) {
		// performClick runs the button's handler, and idling afterwards runs whatever that handler
		// posted.
		dialog.getButton(which).performClick();
		idle();
	}

	static boolean logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}

	static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		return waitFor(10, condition);
	}

	/** Waits up to the given seconds for work on the pool threads, running what they post to the main thread. */
	static boolean waitFor(int seconds, java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms and idles the main looper each time, so 10 seconds allows at most 100
		// polls. The final check still counts a result that arrives during the last sleep.
		for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		return condition.getAsBoolean();
	}

	/** Runs the action with System.exit refused, so the test JVM lives on; true if it asked. */
	@SuppressWarnings("removal")
	static boolean askedToExit(Runnable action) {
		// checkPermission is empty so every other permission passes; only checkExit throws.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			// Removed on every path, so later code runs without the manager.
			System.setSecurityManager(null);
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// null is passed as the target because the field is static.
		field.set(null, value);
	}
}
