/*
 * Takes WeChat's answer to a login or a share in an activity with no screen and posts it to
 * WeChatLogin.handler as a Message. handleIntent passes the intent's response to onResp, and the
 * activity then closes itself.
 */
package com.cytx.ttdwmj.wdj.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.platform.WeChatLogin;

/**
 * WeChat answers a login or a share here; the answer is handed on to WeChatLogin.handler.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WeChatLogin.mAppID).handleIntent(getIntent(), this);
		// The activity only carries the response, so it finishes at once and nothing of it stays
		// on screen.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Message.obtain takes a message from Android's pool instead of allocating a new one.
		Message msg = Message.obtain();
		if (resp instanceof SendAuth.Resp) {
			msg.what = WeChatLogin.WECHAT_LOGIN_CB;
			// A failed login carries no Bundle.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				Bundle bundle = new Bundle();
				bundle.putString("code", ((SendAuth.Resp) resp).code);
				msg.obj = bundle;
			}
		} else {
			// Any answer that is not a login is tagged as a share, and its errCode is not passed
			// on.
			msg.what = WeChatLogin.WECHAT_SHARE_CB;
		}
		WeChatLogin.handler.sendMessage(msg);
	}
}
