/*
 * Robolectric tests of recharge against the local PayServer. A signed-in SDK picks a server with
 * loginServer, then recharge calls YSDKApi.recharge, which always answers unpaid. The outcome
 * therefore depends on the pay server, which answers SUCCESS only for openids passed to markPaid.
 * An unpaid order is kept in SharedPreferences named openid plus server id and is resent later, or
 * on the next loginServer for the same account and server. A confirmed payment clears its
 * failureOrder flag.
 */
package com.zalrilin.qile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.zalrilin.qile.activity.GameActivity;
import com.zalrilin.qile.sdk.PlatformSDK;

import gameserver.PayServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * serverId 12 names the preference file openid+"12" and appears in app_metadata.
	 */
	private static final String SERVER = "{\"serverId\":\"12\",\"serverName\":\"S12\",\"channel\":\"ysdk\"}";
	/**
	 * storePrice 6 is expected to become saveValue and payitem 60 and amt 600.
	 */
	private static final String ITEM = "{\"storeName\":\"60 yuanbao\",\"storePrice\":\"6\"}";

	@Test
	public void paidRechargeIsCheckedWithTheServerAndClearsASavedFailure() throws Exception {
		PlatformSDK sdk = GameRun.signedIn(ePlatform.QQ);
		sdk.loginServer(SERVER);
		SharedPreferences saved = failure(sdk.getOpenid(), "12");
		PayServer.markPaid(sdk.getOpenid());
		sdk.recharge(ITEM);
		GameRun.idle();
		assertEquals("60", YSDKApi.rechargeSaveValue);
		// The bytes handed to YSDK must decode as an image.
		assertTrue(BitmapFactory.decodeByteArray(YSDKApi.rechargeResData, 0, YSDKApi.rechargeResData.length) != null);
		assertTrue("the loading dialog shows", ShadowDialog.getLatestDialog() != null);
		assertTrue(GameRun.waitFor(() -> GameRun.logged("PlatformSDK", "支付SUCCESS")));
		JSONObject order = PayServer.lastOrder;
		assertEquals(sdk.getOpenid(), order.getString("openid"));
		assertEquals("60", order.getString("payitem"));
		assertEquals("600", order.getString("amt"));
		assertEquals("serverid-12_channel-ysdk_evn-test", order.getString("app_metadata"));
		// A QQ session is sent as session_id openid with session_type kp_actoken; the WX test
		// below expects hy_gameid instead.
		assertEquals("openid", order.getString("session_id"));
		assertEquals("kp_actoken", order.getString("session_type"));
		// The matching saved failure is cleared once the server confirms payment.
		assertFalse(saved.getBoolean("failureOrder", true));
		assertTrue(GameRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void unpaidRechargeIsSavedAndRetriedOnce() throws Exception {
		PlatformSDK sdk = GameRun.signedIn(ePlatform.WX);
		sdk.loginServer(SERVER);
		sdk.recharge(ITEM);
		GameRun.idle();
		// The order is saved before the toast is posted, so the toast shows that both are done.
		assertTrue(GameRun.waitFor(() -> "如果元宝发放失败,5分钟后重新登入游戏~".equals(ShadowToast.getTextOfLatestToast())));
		SharedPreferences saved = prefs(sdk.getOpenid() + "12");
		assertTrue(saved.getBoolean("failureOrder", false));
		assertEquals("6", saved.getString("money", ""));
		assertEquals("hy_gameid", saved.getString("session_id", ""));

		PayServer.markPaid(sdk.getOpenid());
		// waitFor's answer is not asserted here, so the next line checks the flag itself.
		GameRun.waitFor(30, () -> !saved.getBoolean("failureOrder", false));
		assertFalse("the retry after 15 s succeeds", saved.getBoolean("failureOrder", true));
	}

	@Test
	public void emptyReplyToastsThatTheCheckFailed() throws Exception {
		PlatformSDK sdk = GameRun.signedIn(ePlatform.QQ);
		String payLink = PlatformSDK.payLink;
		// PayServer serves only /service/pay/qqysdk, so this path gets an HTTP error, and the log
		// is expected to show a null result.
		PlatformSDK.payLink = payLink.replace("/service/", "/missing/");
		try {
			sdk.recharge(ITEM);
			GameRun.idle();
			assertTrue(GameRun.waitFor(() -> "查询充值订单失败".equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(GameRun.logged("PlatformSDK", "支付结果result = null"));
		} finally {
			// payLink is static and shared by every test, so it is restored even when an assertion
			// fails.
			PlatformSDK.payLink = payLink;
		}
	}

	@Test
	public void loginServerResendsOnlyThisAccountsAndServersSavedFailure() throws Exception {
		PlatformSDK sdk = GameRun.signedIn(ePlatform.QQ);
		String openid = sdk.getOpenid();
		// This order is saved under server 13, so loginServer for server 12 finds nothing.
		failure(openid, "13");
		sdk.loginServer(SERVER);
		assertTrue(GameRun.logged("PlatformSDK", "不存在发放元宝失败订单"));
		// The server matches but the open_id belongs to another account, so the order is still not
		// resent, and the log names this account.
		failure(openid, "12").edit().putString("open_id", "someone").commit();
		sdk.loginServer(SERVER);
		assertTrue(GameRun.logged("PlatformSDK", "账号" + openid + "不存在发放元宝失败订单"));

		SharedPreferences saved = failure(openid, "12");
		PayServer.markPaid(openid);
		sdk.loginServer(SERVER);
		assertTrue(GameRun.waitFor(() -> !saved.getBoolean("failureOrder", true)));
		assertEquals("old item", PayServer.lastOrder.getString("goodsmeta"));
		// The resent order carries the saved fields: money 8 becomes payitem 80, just as
		// storePrice 6 gives 60.
		assertEquals("80", PayServer.lastOrder.getString("payitem"));
	}

	/** A failed order as an earlier session saved it for this account and server. */
	private static SharedPreferences failure(String openid, String serverId) {
		SharedPreferences saved = prefs(openid + serverId);
		// commit writes before it returns, so the keys are in place when loginServer reads them.
		saved.edit().putBoolean("failureOrder", true).putString("open_id", openid).putString("money", "8")
				.putString("storeName", "old item").putString("serverID", serverId).putString("channel", "ysdk")
				.putString("session_id", "openid").putString("sessionType", "kp_actoken").commit();
		return saved;
	}

	private static SharedPreferences prefs(String name) {
		return GameActivity.gameActivity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
