/*
 * Stand-in for the WeChat SDK (WeChat sign-in, share and billing are not rebuilt here).
 * Its IWXAPI plays the WeChat app: sendReq answers by starting the calling app's
 * <package>.wxapi.WXEntryActivity (WXPayEntryActivity for a payment) with the answer in the
 * intent, and handleIntent reads that answer back. A login answers an auth code made from the
 * request, a share answers success, a payment answers unpaid unless a test's own call sets it paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static final String EXTRA_TYPE = "_wxapi_type";
	public static final String EXTRA_ERR_CODE = "_wxapi_errcode";
	public static final String EXTRA_TRANSACTION = "_wxapi_transaction";
	public static final String EXTRA_CODE = "_wxapi_code";
	public static final String EXTRA_STATE = "_wxapi_state";
	public static final String EXTRA_SCENE = "_wxapi_scene";
	public static final String EXTRA_IMAGE_PATH = "_wxapi_image_path";
	public static final String EXTRA_TITLE = "_wxapi_title";

	private static final int TYPE_AUTH = 1;
	private static final int TYPE_MESSAGE = 2;
	private static final int TYPE_PAY = 5;

	private static boolean sPaidForTest = false;

	/** Only a test's own call makes a payment answer paid. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WeChatApp(context, appId);
	}

	private static class WeChatApp implements IWXAPI {

		private final Context mContext;
		private String mAppId;

		WeChatApp(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		public boolean registerApp(String appId) {
			mAppId = appId;
			return isWXAppInstalled();
		}

		public boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		public boolean isWXAppSupportAPI() {
			return isWXAppInstalled();
		}

		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled() || mAppId == null || mAppId.length() == 0) {
				return false;
			}
			String entry = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
			Intent answer = new Intent();
			answer.setClassName(mContext.getPackageName(), mContext.getPackageName() + entry);
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			answer.putExtra(EXTRA_TRANSACTION, req.transaction);
			int errCode = BaseResp.ErrCode.ERR_OK;
			if (req instanceof SendAuth.Req) {
				SendAuth.Req auth = (SendAuth.Req) req;
				String seed = mAppId + auth.scope + auth.state + System.nanoTime();
				answer.putExtra(EXTRA_TYPE, TYPE_AUTH);
				answer.putExtra(EXTRA_CODE, UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", ""));
				answer.putExtra(EXTRA_STATE, auth.state);
			} else if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				answer.putExtra(EXTRA_TYPE, TYPE_MESSAGE);
				answer.putExtra(EXTRA_SCENE, send.scene);
				if (send.message != null) {
					answer.putExtra(EXTRA_TITLE, send.message.title);
				}
				if (send.message == null || send.message.mediaObject == null) {
					errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
				} else if (send.message.mediaObject instanceof WXImageObject) {
					answer.putExtra(EXTRA_IMAGE_PATH, ((WXImageObject) send.message.mediaObject).imagePath);
				}
			} else if (req instanceof PayReq) {
				answer.putExtra(EXTRA_TYPE, TYPE_PAY);
				errCode = sPaidForTest ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
			} else {
				return false;
			}
			answer.putExtra(EXTRA_ERR_CODE, errCode);
			mContext.startActivity(answer);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			BaseResp resp;
			switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
			case TYPE_AUTH:
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				auth.state = intent.getStringExtra(EXTRA_STATE);
				resp = auth;
				break;
			case TYPE_MESSAGE:
				resp = new SendMessageToWX.Resp();
				break;
			case TYPE_PAY:
				resp = new PayResp();
				break;
			default:
				return false;
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_SENT_FAILED);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
