/*
 * Sends a WeChat Pay request built from a JSON order coming from Lua and reports the result back
 * to Lua. sendPayReq stores the JSON and the Lua handle. On the UI thread it parses the order into
 * a PayReq, creates and registers an IWXAPI for the order's appID, and sends it. The result
 * arrives as a what-3 message on the static handler, whose bundle int "code" goes to the Lua
 * function as a decimal string on the GL thread before the handle is released. init must run
 * first.
 */
package org.cocos2dx.platform;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付请求类
 *
 */
public class WeChatPay {
	
	public static final int WECHAT_PAY_CB = 3;        //wechat pay的回调

	public static String mAppID = "";
	public static int mHandlerID = -1;
	public static IWXAPI wxapi = null;
	public static AppActivity mActivity = null;
	public static String mJsonData = "";
	
	public static void init(AppActivity activity) {
		mActivity = activity;
	}

	/*
	 *微信支付
	 */
	public static void sendPayReq(String JsonData,int iHandler)
	{
		// The runnable reads mJsonData when it runs, not the argument.
		mJsonData = JsonData;	
		mHandlerID = iHandler;
		Log.d("WeChatPay","JsonData = " + JsonData);
		
		mActivity.runOnUiThread( new Runnable()
		{

		    @Override
		    public void run()
		    {
			    try{
			    	// Needs the keys appID, partnerId, prepayId, nonceStr, timeStamp, package and
			    	// sign; a missing one is printed, nothing is sent and the handle stays held.
			    	JSONObject json = new JSONObject(mJsonData);
				    PayReq req = new PayReq();
				    req.appId			= json.getString("appID");
				    req.partnerId		= json.getString("partnerId");
				    req.prepayId		= json.getString("prepayId");
				    req.nonceStr		=  json.getString("nonceStr");
				    req.timeStamp		=  json.getString("timeStamp");
				    req.packageValue	= json.getString("package");
				    req.sign			= json.getString("sign");	
				    mAppID = req.appId;
				    
				    Log.d("WeChatPay","mAppID = " + mAppID);
					Log.d("WeChatPay","sign = " + req.sign);				
					Log.d("WeChatPay","partnerId = " + req.partnerId);
					Log.d("WeChatPay","prepayId = " + req.prepayId);
					
					//微信初始化
					wxapi = WXAPIFactory.createWXAPI(mActivity, mAppID);
					wxapi.registerApp(mAppID);
					wxapi.sendReq(req);
			
		    	}catch (JSONException e) {
				    e.printStackTrace();
				}
		    }
		});
	}
	
	@SuppressLint("DefaultLocale") 
	public static void callbackLua(final int code)
	{
		mActivity.runOnGLThread(new Runnable() { 
			@Override
			public void run() 
			{
			   if (mHandlerID > 0) {
	               // Code -2, for example, reaches Lua as "-2".
	               String ret =String.format("%d", code);
				   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mHandlerID, ret);
				   Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerID);
				   mHandlerID = -1;
				}
			}	
		});
	}
	
	public static Handler handler = new Handler() {
		@Override  
        public void handleMessage(Message msg) {
			switch (msg.what){	
				case WECHAT_PAY_CB :   		//充值回调			
					Bundle bundle = (Bundle)msg.obj;
					// A message without a bundle makes no callback and keeps the handle.
					if (bundle !=null) {
						int code = bundle.getInt("code");
						callbackLua(code);
					}
					break;
			}
		}
    };

}
