/*
 * Takes WeChat's answer to a payment in an activity with no screen and forwards the answer's error
 * code to WeChatPay.handler, which is tagged WECHAT_PAY_CB.
 */
package com.cytx.ttdwmj.wdj.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.platform.WeChatPay;

/**
 * WeChat answers a payment here; its code is handed on to WeChatPay.handler.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WeChatPay.mAppID).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Bundle bundle = new Bundle();
		// Each answer, success or failure, is forwarded; the receiver tells the outcome apart from
		// the int "code" alone.
		bundle.putInt("code", resp.errCode);
		// obtainMessage sets the message's target, what and obj in one call.
		WeChatPay.handler.sendMessage(WeChatPay.handler.obtainMessage(WeChatPay.WECHAT_PAY_CB, bundle));
	}
}
