/*
 * Passes a Lua payment request to the Alipay SDK and sends the outcome back to a Lua callback.
 * requestAliPay stores the JSON and the handler id in static fields, then parses the JSON on the
 * UI thread. It builds an order string with getOrderInfo, appends the URL-encoded signature and
 * getSignType, and runs PayTask.pay on a new thread. callbackLua moves to the GL thread, wraps the
 * result in JSON, calls and releases the Lua function, and resets the handler id. init must run
 * before any request, because both paths use mActivity without a null check.
 */
package org.cocos2dx.platform;

import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AliPay {

	/**
	 * Set only by init and read by requestAliPay and callbackLua.
	 */
	public static AppActivity mActivity = null;
	/**
	 * The UI-thread Runnable reads this field when it runs instead of capturing the argument, so
	 * it uses whatever value the field holds at that moment.
	 */
	public static String mJsonData = "";
	/**
	 * Lua function handle, where -1 means none is pending. callbackLua calls it only when it is
	 * above 0, then resets it, so each handler fires at most once.
	 */
	public static int mHandlerID = -1;
	
	
	
	public static void init(AppActivity activity) {
		mActivity = activity;
	}
	
	public static void requestAliPay(String JsonData,int iHandler) {
		
		mJsonData = JsonData;
		mHandlerID = iHandler;
		Log.d("AliPay", "JsonData = " + JsonData);
		
		// Any missing key makes getString throw JSONException, which is caught below. In that case
		// no payment starts and Lua never gets a callback.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run(){
				
				try {
					JSONObject json = new JSONObject(mJsonData);
					String mPartnerId = json.getString("partner");
					String mSeller_id = json.getString("sellerID");
					String mOutTradeNO = json.getString("outTradeNO");
					String mSubject = json.getString("subject");
					String mBody = json.getString("body");
					// Read as a double and later formatted with two decimals, so 6 becomes "6.00".
					Double mPrice = json.getDouble("totalFee");
					String mNotify_url = json.getString("notifyURL");
					String mSign = json.getString("sign");
					
					
					String orderInfo = getOrderInfo(mPartnerId, mSeller_id, mOutTradeNO, mSubject, mBody, mPrice, mNotify_url);
					String signedString = "";
					
					try {
					    // Only the signature is URL-encoded. getOrderInfo inserts every other
					    // field as it is.
					    signedString = URLEncoder.encode(mSign, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					    e.printStackTrace();
					}
					Log.d("AliPay", "orderInfo = " + orderInfo);
					// The final string has the shape orderInfo&sign="<encoded>"&sign_type="RSA".
					final String payInfo = orderInfo + "&sign=\"" + signedString
							+ "\"&" + getSignType();
					
					
					// pay returns its result string directly, so it runs on its own thread to keep
					// the UI thread free.
					Runnable payRunnable = new Runnable() {  
						  
				        @Override  
				        public void run() {  
				            // 构造PayTask 对象
				            PayTask alipay = new PayTask(mActivity);  
				            // 调用支付接口，获取支付结果
				            String result = alipay.pay(payInfo,true);
				            // callbackLua switches to the GL thread itself, so calling it from
				            // this worker thread is expected.
				            callbackLua(result);
				            
				            Log.d("AliPay", "payInfo = " + payInfo);
				        }  
				    };  
					
					Thread payThread = new Thread(payRunnable);  
					payThread.start(); 
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		
	}
	
	/**
	 * Builds key="value" pairs joined by "&", with caller values first and fixed values after. The
	 * price uses %.2f, so 12.5 becomes total_fee="12.50".
	 */
	private static String getOrderInfo(String mPartnerId, String mSeller_id, String mOutTradeNO, String mSubject, String mBody, Double mPrice, String mNotify_url) {  
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + mPartnerId + "\"";  
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + mSeller_id + "\"";  
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + mOutTradeNO + "\"";  
        // 商品名称
        orderInfo += "&subject=" + "\"" + mSubject + "\"";  
        // 商品详情
        orderInfo += "&body=" + "\"" + mBody + "\"";  
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + String.format("%.2f", mPrice) + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + mNotify_url + "\"";  
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";  
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";  
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";  
        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";
        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";
        return orderInfo;  
    }
	
	/**
	 * Appended after the sign pair in requestAliPay.
	 */
	private static String getSignType() {  
        return "sign_type=\"RSA\"";  
    }  
	
	
	/**
	 * Posted to the GL thread so the Lua bridge is called from the thread that runs the engine.
	 */
	public static void callbackLua(final String code) {  
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if(mHandlerID > 0) {
					
					// The three values from AliPayResult's getters reach Lua as a JSON object with
					// keys result, memo and resultStatus.
					AliPayResult payResult = new AliPayResult(code);
				    String resultInfo = payResult.getResult();
				    String resultStatus = payResult.getResultStatus();
				    String resultMemo = payResult.getMemo();
				    
				    Log.d("AliPay callbackLua", "resultInfo = " + resultInfo);
				    Log.d("AliPay callbackLua", "resultStatus = " + resultStatus);
					Log.d("AliPay callbackLua", "resultMemo = " + resultMemo);
					
					// If building the JSON fails, ret stays "" and Lua is still called with an
					// empty string.
					String ret="";
					try {
						JSONObject retStr = new JSONObject();
						retStr.put("result", resultInfo);
						retStr.put("memo", resultMemo);
						retStr.put("resultStatus", resultStatus);
						ret = retStr.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mHandlerID, ret);
					// The handle is released and cleared, so a second callback for the same
					// request is ignored.
					Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerID);
					mHandlerID = -1;
				}
			}
		});
	}
	
}
