/*
 * Small replacement for the engine's PSNative: only the device id that Helper asks for. The id is
 * made once per install and kept in the app's SharedPreferences, so it stays the same.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PSNative {

	private static final String PREFS = "openudid_prefs";
	private static final String KEY = "openudid";

	public static String getOpenUDID() {
		SharedPreferences prefs = Cocos2dxActivity.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY, id).apply();
		}
		return id;
	}
}
