/*
 * Walks one session end to end: first activity, game activity, agreement, QQ login through the
 * chooser, server pick and a paid recharge. Each result is printed rather than asserted, so the
 * run fails only on an exception.
 */
package com.zalrilin.qile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.tencent.ysdk.api.YSDKApi;
import com.zalrilin.qile.activity.GameActivity;
import com.zalrilin.qile.sdk.FirstActivity;
import com.zalrilin.qile.sdk.PlatformSDK;

import gameserver.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example: runs the game's platform layer as the game does, under Robolectric, on the
 * stand-ins in stubs/, and prints what happened. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// The pay server's URL is set as the qile.server property before either activity is built.
		System.setProperty("qile.server", PayServer.start());
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// FirstActivity's next started intent is reused to build GameActivity, so the game
		// receives that same intent.
		Intent intent = shadowOf(first).getNextStartedActivity();
		say("FirstActivity started " + intent.getComponent().getShortClassName() + " and finished: " + first.isFinishing());

		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		PlatformSDK sdk = game.platformSDK;
		say("GameActivity created its PlatformSDK: " + (GameActivity.gameActivity == game && sdk != null));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameActivity")) {
			say("GameActivity log: " + item.msg);
		}

		sdk.gameUserAgreement(1);
		sdk.login(true);
		Button qq = ShadowDialog.getLatestDialog().findViewById(R.id.button_qq);
		say("login chooser shows: " + qq.getText());
		qq.performClick();
		// Lets the click's queued main-thread work run before the session is read.
		ShadowLooper.idleMainLooper();
		say("signed in with QQ: openid " + sdk.getOpenid() + ", label " + sdk.getTimeStamp());

		// Unlike PayTest's server JSON, this one also carries the role fields.
		sdk.loginServer("{\"serverId\":\"12\",\"serverName\":\"S12\",\"channel\":\"ysdk\",\"roleId\":\"r1\","
				+ "\"roleName\":\"hero\",\"roleLevel\":\"3\",\"roleCreateTime\":\"1700000000\"}");
		PayServer.markPaid(sdk.getOpenid());
		sdk.recharge("{\"storeName\":\"60 yuanbao\",\"storePrice\":\"6\"}");
		ShadowLooper.idleMainLooper();
		say("YSDK asked to pay saveValue " + YSDKApi.rechargeSaveValue);
		// The log line is polled for, since the server's answer arrives after recharge returns.
		boolean answered = GameRun.waitFor(() -> GameRun.logged("PlatformSDK", "支付SUCCESS"));
		say("the pay server got the order " + PayServer.lastOrder);
		say("the pay server answered SUCCESS: " + answered);
	}

	private static void say(String line) {
		System.out.println("[start] " + line);
	}
}
