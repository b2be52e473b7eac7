/*
 * Stand-in for Alipay's PayTask (Alipay billing is not rebuilt here). pay answers in Alipay's
 * result form, resultStatus={...};memo={...};result={...}: unpaid (user cancelled, 6001) unless a
 * test's own call sets it paid (9000), and failed (4000) for an order without a sign.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean sPaidForTest = false;

	public PayTask(Activity activity) {
	}

	/** Only a test's own call makes pay answer paid. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (orderInfo == null || !orderInfo.contains("&sign=")) {
			return "resultStatus={4000};memo={order info is not signed};result={}";
		}
		if (!sPaidForTest) {
			return "resultStatus={6001};memo={user cancelled};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
