/*
 * Stand-in for the CMGE channel SDK (its sign-in and billing services are not rebuilt here).
 * It signs in with an account id that it makes and keeps in the app's SharedPreferences, so a
 * later run finds it again; its pay always answers unpaid unless a test's own call sets it paid;
 * its exit confirmation is a dialog. Before init, and after destroy, every request fails.
 */
package com.cmge.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CmgeSdk {

	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAILED = 1;

	private static final String PREFS = "cmge_sdk";
	private static final String KEY_ACCOUNT = "account";

	private static boolean sPaidForTest = false;
	private static boolean sInitialised = false;

	public interface Callback {
		void onResult(int status, String data);
	}

	public static void init(Activity activity) {
		sInitialised = true;
	}

	public static void destroy(Activity activity) {
		sInitialised = false;
	}

	/** Only a test's own call makes pay answer paid. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The signed-in account that the SDK keeps, or null. */
	public static String getAccount(Context context) {
		return prefs(context).getString(KEY_ACCOUNT, null);
	}

	/** Signs in: the kept account, or a new one when there is none or newAccount is asked. */
	public static void login(Activity activity, boolean newAccount, Callback callback) {
		String account = getAccount(activity);
		if (!sInitialised) {
			callback.onResult(STATUS_FAILED, null);
			return;
		}
		if (account == null || newAccount) {
			account = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			prefs(activity).edit().putString(KEY_ACCOUNT, account).apply();
		}
		callback.onResult(STATUS_SUCCESS, account);
	}

	public static void autoLogin(Activity activity, Callback callback) {
		String account = getAccount(activity);
		callback.onResult(account == null || !sInitialised ? STATUS_FAILED : STATUS_SUCCESS, account);
	}

	public static void share(Activity activity, String title, String des, String url, Callback callback) {
		callback.onResult(sInitialised && url != null && url.length() > 0 ? STATUS_SUCCESS : STATUS_FAILED, url);
	}

	/** Answers the order that it was given: amount in cents and the game's callback info. */
	public static void pay(Activity activity, int amount, String callbackInfo, Callback callback) {
		String order = "";
		try {
			order = new JSONObject().put("amount", amount).put("callbackInfo", callbackInfo).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.onResult(sInitialised && sPaidForTest ? STATUS_SUCCESS : STATUS_FAILED, order);
	}

	public static void exit(Activity activity, final Runnable onConfirm) {
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onConfirm.run();
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
