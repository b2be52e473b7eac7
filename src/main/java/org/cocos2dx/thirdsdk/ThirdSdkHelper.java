package org.cocos2dx.thirdsdk;

import android.content.Intent;
import android.net.Uri;

import com.cmge.sdk.CmgeSdk;
import com.cytx.ttdwmj.wdj.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.platform.AliPay;
import org.cocos2dx.platform.Helper;
import org.cocos2dx.platform.WeChatLogin;
import org.cocos2dx.platform.WeChatPay;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Glue between Helper and the third-party SDKs: the channel SDK for sign-in, QQ share, pay and
 * exit, and AliPay, WeChatPay and WeChatLogin for the rest. Each SDK answer reaches the Lua handler
 * it was given once, on the GL thread.
 */
public class ThirdSdkHelper {

	private static ThirdSdkHelper instance = null;

	public static ThirdSdkHelper getInstance() {
		if (instance == null) {
			instance = new ThirdSdkHelper();
		}
		return instance;
	}

	public void doSdkInit(AppActivity activity) {
		CmgeSdk.init(activity);
	}

	public void onDestroy(AppActivity activity) {
		CmgeSdk.destroy(activity);
	}

	/** 1 when the SDK keeps a signed-in account, else 0. */
	public int canAutoLogin(AppActivity activity) {
		return CmgeSdk.getAccount(activity) != null ? 1 : 0;
	}

	/** A switch signs in with a new account; a plain login with the kept one, if any. */
	public void doSdkLogin(AppActivity activity, String data, int handlerId) {
		boolean newAccount = Helper.getSdkLoginType() == Helper.SDK_LOGIN_TYPE_SWITCH;
		CmgeSdk.login(activity, newAccount, answer(activity, handlerId, "account"));
	}

	public void doSdkAutoLogin(AppActivity activity, int handlerId) {
		CmgeSdk.autoLogin(activity, answer(activity, handlerId, "account"));
	}

	/** Binding a visitor keeps the visitor's account. */
	public void doSdkBang(AppActivity activity, String data, int handlerId) {
		CmgeSdk.login(activity, false, answer(activity, handlerId, "account"));
	}

	/** The SDK's sign-in page, shown again when the visitor page is left. */
	public void displayReLoginView(AppActivity activity, int handlerId) {
		CmgeSdk.login(activity, false, answer(activity, handlerId, "account"));
	}

	/** QQ and WeChat sign-in both go through the SDK's own sign-in. */
	public void doQQWXLogin(AppActivity activity, int handlerId) {
		CmgeSdk.login(activity, false, answer(activity, handlerId, "account"));
	}

	/** TENCENT_QQ_SHARE shares to QQ through the SDK, TENCENT_WX_SHARE to WeChat. */
	public void doSdkShare(AppActivity activity, int handlerId, int shareType, String data) {
		try {
			JSONObject json = new JSONObject(data);
			String title = json.getString("title");
			String des = json.getString("des");
			String url = json.getString("url");
			if (shareType == Helper.TENCENT_QQ_SHARE) {
				CmgeSdk.share(activity, title, des, url, answer(activity, handlerId, "url"));
			} else if (shareType == Helper.TENCENT_WX_SHARE) {
				WeChatLogin.weChatShare(title, des, url, json.getInt("shareScene"), handlerId, getWxAppId(activity));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void doSdkPay(AppActivity activity, int amount, String callbackInfo, int handlerId) {
		CmgeSdk.pay(activity, amount, callbackInfo, answer(activity, handlerId, "order"));
	}

	public void doAppJump(AppActivity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** The SDK asks the player to confirm, then the game is torn down. */
	public void doSdkQuit(AppActivity activity) {
		CmgeSdk.exit(activity, new Runnable() {
			public void run() {
				Helper.getInstance().recycle();
			}
		});
	}

	public void doAliPay(AppActivity activity, String jsonData, int handlerId) {
		AliPay.requestAliPay(jsonData, handlerId);
	}

	public void doWXPay(AppActivity activity, String jsonData, int handlerId) {
		WeChatPay.sendPayReq(jsonData, handlerId);
	}

	public void doWxShareImg(AppActivity activity, int handlerId, String data) {
		WeChatLogin.doShareImg(handlerId, getWxAppId(activity), data);
	}

	private static String getWxAppId(AppActivity activity) {
		return activity.getResources().getString(R.string.wx_app_id);
	}

	/**
	 * Sends {"status":status} to Lua, with key: data when the SDK gave data, then releases the
	 * handler.
	 */
	private static CmgeSdk.Callback answer(final AppActivity activity, final int handlerId, final String key) {
		return new CmgeSdk.Callback() {
			public void onResult(final int status, final String data) {
				activity.runOnGLThread(new Runnable() {
					public void run() {
						if (handlerId > 0) {
							String ret = "";
							try {
								JSONObject retStr = new JSONObject().put("status", status);
								if (data != null) {
									retStr.put(key, data);
								}
								ret = retStr.toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handlerId, ret);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(handlerId);
						}
					}
				});
			}
		};
	}
}
