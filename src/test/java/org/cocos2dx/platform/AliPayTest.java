/*
 * Checks that an Alipay order reaches Lua with the unpaid answer, both when it is sent directly
 * and through cmgePay, and that an order without a sign sends nothing.
 */
package org.cocos2dx.platform;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class AliPayTest extends PlatformTestBase {

	/**
	 * The order's fields are written without braces, so each test can append its own sign field or
	 * leave it out.
	 */
	private static final String ORDER = "\"partner\":\"2088\",\"sellerID\":\"s@example.com\",\"outTradeNO\":\"T1\","
			+ "\"subject\":\"gems\",\"body\":\"60 gems\",\"totalFee\":6,\"notifyURL\":\"https://example.com/n\"";

	/**
	 * The unpaid answer in these tests has status 6001, memo "user cancelled" and an empty result.
	 */
	private static void assertUnpaid(String answer) throws Exception {
		JSONObject ret = new JSONObject(answer);
		assertEquals("6001", ret.getString("resultStatus"));
		assertEquals("user cancelled", ret.getString("memo"));
		assertEquals("", ret.getString("result"));
	}

	@Test
	public void requestAliPayAnswersUnpaid() throws Exception {
		// The answer reaches Lua from another thread, so the test waits for it with awaitLua.
		AliPay.requestAliPay("{" + ORDER + ",\"sign\":\"a+b=\"}", 81);
		assertUnpaid(awaitLua(81));
	}

	@Test
	public void cmgePayWithPayType1GoesToAlipay() throws Exception {
		// A payType of 1 sends cmgePay's order to Alipay.
		Helper.cmgePay("{\"payType\":1," + ORDER + ",\"sign\":\"a+b=\"}", 82);
		assertUnpaid(awaitLua(82));
	}

	@Test
	public void anOrderWithoutSignSendsNothing() {
		AliPay.requestAliPay("{" + ORDER + "}", 83);
		// lua runs the posted work first, so an empty list means no answer was ever sent.
		assertEquals(Collections.emptyList(), lua(83));
	}
}
