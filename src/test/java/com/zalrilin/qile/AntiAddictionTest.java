/*
 * Sends anti-addiction notices to the listener the game registered with YSDKApi and checks the
 * dialog each kind of notice produces. notice fixes the title, text and URL, so the tests vary
 * only type and modal. Each test then takes the newest alert through GameRun and presses its
 * positive button. Reports back show up in YSDKApi.antiAddictExecuted, and returns to login in
 * JniHelper.returnLoginCount.
 */
package com.zalrilin.qile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.zalrilin.qile.activity.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
	@Test
	public void tipIsReportedWhenConfirmedAndStopEndsTheGame() throws Exception {
		GameRun.started();
		// Type 1 is expected to show a tip titled with the notice title, which is reported only
		// once it is confirmed.
		YSDKApi.antiAddictListener.onLoginLimitNotify(notice(1, 0));
		AlertDialog tip = GameRun.alert();
		assertEquals("限制", shadowOf(tip).getTitle().toString());
		assertNull("reported only on confirm", YSDKApi.antiAddictExecuted);
		GameRun.click(tip, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, YSDKApi.antiAddictExecuted.type);

		YSDKApi.antiAddictListener.onTimeLimitNotify(notice(2, 0));
		AlertDialog stop = GameRun.alert();
		assertEquals("知道了", stop.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Type 2 with modal 0 must show the expected button text, and confirming it must call
		// System.exit, which askedToExit catches. After that the notice must be reported and the
		// activity finishing.
		assertTrue(GameRun.askedToExit(() -> GameRun.click(stop, DialogInterface.BUTTON_POSITIVE)));
		assertEquals(2, YSDKApi.antiAddictExecuted.type);
		assertTrue(GameActivity.gameActivity.isFinishing());
	}

	@Test
	public void webPageIsReportedOnItsButtonAndModalReturnsToLogin() throws Exception {
		GameRun.started();
		YSDKApi.antiAddictListener.onTimeLimitNotify(notice(3, 0));
		AlertDialog page = GameRun.alert();
		// Type 3 must load the notice URL into a WebView, which is found by searching the dialog's
		// view tree.
		assertEquals("https://example.com/limit", shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
		GameRun.click(page, DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, YSDKApi.antiAddictExecuted.type);
		// With modal 0, confirming only reports the notice; with modal 1, the same type must also
		// return to login exactly once.
		assertEquals(0, JniHelper.returnLoginCount);

		YSDKApi.antiAddictListener.onTimeLimitNotify(notice(3, 1));
		GameRun.click(GameRun.alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, JniHelper.returnLoginCount);

		AlertDialog last = GameRun.alert();
		// Type 4 must open nothing, so the newest dialog is still the one from before.
		YSDKApi.antiAddictListener.onTimeLimitNotify(notice(4, 1));
		assertSame("other types are ignored", last, GameRun.alert());
	}

	private static AntiAddictRet notice(int type, int modal) {
		AntiAddictRet ret = new AntiAddictRet();
		ret.type = type;
		ret.modal = modal;
		ret.title = "限制";
		ret.content = "今日游戏时间已到";
		ret.url = "https://example.com/limit";
		return ret;
	}

	/**
	 * Depth-first search that returns the first WebView at or below view, or null when there is
	 * none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
