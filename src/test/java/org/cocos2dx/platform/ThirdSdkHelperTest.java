/*
 * Checks each of Helper's channel-SDK routes: login, switch, bind, auto login, Tencent login, pay,
 * quit, store jump and QQ share. The check goes by what reaches Lua and by the login type Helper
 * records.
 */
package org.cocos2dx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class ThirdSdkHelperTest extends PlatformTestBase {

	/**
	 * Each handler must get exactly one answer, and that answer is parsed as JSON.
	 */
	private static JSONObject answer(int handlerId) throws Exception {
		assertEquals(1, lua(handlerId).size());
		return new JSONObject(lua(handlerId).get(0));
	}

	@Test
	public void sdkLoginSwitchAndBindReachLua() throws Exception {
		Helper.cmgeLogin("", 11);
		String account = answer(11).getString("account");
		assertEquals(0, answer(11).getInt("status"));
		// The second bridge log entry shows the handler was released right after the call to Lua.
		assertEquals("release 11", ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).get(1).msg);
		assertEquals(Helper.SDK_LOGIN_TYPE_NORMAL, Helper.getSdkLoginType());

		// A switch asks the SDK for a new account, so the account differs from the one before.
		Helper.switchLogin("", 12);
		String switched = answer(12).getString("account");
		assertNotEquals(account, switched);
		assertEquals(Helper.SDK_LOGIN_TYPE_SWITCH, Helper.getSdkLoginType());

		// A visitor bind keeps the current account, which here is the switched one.
		Helper.visitorUserLogin("", 13);
		assertEquals(switched, answer(13).getString("account"));
		assertEquals(Helper.SDK_LOGIN_TYPE_BANG, Helper.getSdkLoginType());
	}

	@Test
	public void autoLoginNeedsAKeptAccount() throws Exception {
		assertEquals(0, Helper.canAutoLogin());
		Helper.SdkAutoLogin("", 21);
		// With no kept account, auto login answers status 1 and no account key.
		assertEquals("{\"status\":1}", lua(21).get(0));

		Helper.cmgeLogin("", 22);
		assertEquals(1, Helper.canAutoLogin());
		Helper.SdkAutoLogin("", 23);
		// After a login, auto login returns the same kept account.
		assertEquals(answer(22).getString("account"), answer(23).getString("account"));
	}

	@Test
	public void tencentLoginByType() throws Exception {
		// In this test, type 0 answers status 1, type 1 signs in through the SDK, and type 2
		// returns the same account as type 1.
		Helper.tencentLogin(0, 31);
		assertEquals(1, answer(31).getInt("status"));
		Helper.tencentLogin(1, 32);
		assertEquals(0, answer(32).getInt("status"));
		assertEquals(Helper.SDK_LOGIN_TYPE_NORMAL, Helper.getSdkLoginType());
		Helper.tencentLogin(2, 33);
		assertEquals(answer(32).getString("account"), answer(33).getString("account"));
	}

	@Test
	public void sdkPayHandsOnTheAmountInCentsAndAnswersUnpaid() throws Exception {
		// An amount of 6 reaches the SDK as 600, since it is multiplied by 100.
		Helper.cmgePay("{\"payType\":3,\"amount\":6,\"userId\":42,\"proType\":1,\"proId\":9,\"feedId\":\"f6\"}", 41);
		JSONObject ret = answer(41);
		assertEquals(1, ret.getInt("status"));
		JSONObject order = new JSONObject(ret.getString("order"));
		assertEquals(600, order.getInt("amount"));
		// The callbackInfo JSON carries the userId, the app version and the feedId.
		JSONObject info = new JSONObject(order.getString("callbackInfo"));
		assertEquals(42, info.getInt("userId"));
		assertEquals("1.0.4", info.getString("version"));
		assertEquals("f6", info.getString("feedId"));

		// With proType -1 the callbackInfo is empty, and an amount of 1 becomes 100.
		Helper.cmgePay("{\"payType\":3,\"amount\":1,\"proType\":-1,\"proId\":9}", 42);
		order = new JSONObject(answer(42).getString("order"));
		assertEquals(100, order.getInt("amount"));
		assertEquals("", order.getString("callbackInfo"));
	}

	@Test
	public void quitAsksForConfirmation() {
		// Quitting shows the SDK's confirmation dialog and records the login type as QUIT.
		Helper.quitGame("", 51);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(Helper.SDK_LOGIN_TYPE_QUIT, Helper.getSdkLoginType());
	}

	@Test
	public void jumpCommentOpensTheUrl() {
		Helper.jumpComment("https://example.com/game", "1");
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/game"), intent.getData());
	}

	@Test
	public void qqShareGoesThroughTheSdk() throws Exception {
		Helper.tencentShare(1, "Play %s", "come", "https://example.com/s", 1, 0, 61);
		// Android's JSON writer escapes each '/' in the url as "\/".
		assertEquals(Arrays.asList("{\"status\":0,\"url\":\"https:\\/\\/example.com\\/s\"}"), lua(61));
	}
}
