/*
 * Static bridge between Lua and the WeChat SDK for login and sharing. Each request stores the Lua
 * handle in mHandlerID, rebuilds and registers the IWXAPI for the given app id, checks that the
 * client is installed and new enough, and then sends a SendAuth or SendMessageToWX request.
 * Answers arrive as messages on the static handler, which turn the bundle's "code" into a JSON
 * string for Lua on the GL thread. When the client check fails, the handle is released through
 * releaseLua instead. Only one handle is held, so a new request replaces an unanswered one, and
 * init must run before any request.
 */
package org.cocos2dx.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cytx.ttdwmj.wdj.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录请求类
 *
 */
public class WeChatLogin {
	
	/**
	 * The what values the handler switches on; both lead to callbackLua.
	 */
	public static final int WECHAT_LOGIN_CB       = 1;    //wechat login显示的回调
	public static final int WECHAT_SHARE_CB       = 2;    //wechat share显示的回调

	public static String mAppID = "";
	/**
	 * Handle of the pending Lua function; 0 or below means none, and callbackLua and releaseLua
	 * reset it to -1.
	 */
	public static int mHandlerID = -1;
	public static IWXAPI wxapi = null;
	public static AppActivity mActivity = null;
	
	public static void init(AppActivity activity) {
		mActivity = activity;
	}
	/*
	 * 实例化微信类
	 */
	public static void initByWechatID(String appid)
	{
		// Each call creates a fresh IWXAPI and replaces the shared wxapi that later sendReq calls
		// use.
		wxapi = WXAPIFactory.createWXAPI(mActivity, appid,true);
		wxapi.registerApp(appid);
	}
	
	/*
	 * 检测是否安装了微信客户端
	 */
	public static int isWXAppInstalled(String appid)
	{
		initByWechatID(appid);
		// Returns 0 after a toast when the client is missing or too old for the API, else 1; it
		// also reinitializes wxapi for appid.
		if (!wxapi.isWXAppInstalled()) {
			mActivity.showToastInfo("还未安装微信客户端哦");
	       return 0;
	    }  else if (!wxapi.isWXAppSupportAPI()) {
       	    mActivity.showToastInfo("请先更新微信应用");
            return 0;
        }
		
		return 1;
	}
	
	/*
	 * 微信登录
	 */
	public static void sendAutoReq(final String appID,final int handlerId)
	{
		mAppID = appID;
		mHandlerID = handlerId;
		mActivity.runOnUiThread( new Runnable()
		{
		    @Override
		    public void run()
		    {		    	
		    	initByWechatID(mAppID);
		    	// When the client is missing, this returns without calling Lua and the handle
		    	// is released.
		    	if(isWXAppInstalled(appID) == 0)
		    	{
		    		releaseLua();
		    		return;
		    	}
			    Log.v("WeiChatLogin", "login-------------");
			    final SendAuth.Req req = new SendAuth.Req();
		        // snsapi_userinfo asks for an auth code that grants user info; state is a fixed
		        // string sent with the request.
		        req.scope = "snsapi_userinfo";
		        req.state = "weichat_sdk";
		        wxapi.sendReq(req);
		    }
		});
	}
	
	/* 
	 * 将Code反馈给lua函数
	 */
	public static void callbackLua(final String code)
	{
		mActivity.runOnGLThread(new Runnable() { 
			@Override
	        public void run() {
	           // With no pending handle the answer is dropped.
	           if (mHandlerID > 0) {
	        	   String ret = "";
	        	   try{ 
	        		   JSONObject retStr = new JSONObject();
	        		   // Login code abc gives {"status":0,"code":"abc"}; a null code, as from a
	        		   // share or a bundle without code, gives {"status":1}.
	        		   if(code != null)
	        		   {
	        			    retStr.put("status",0).put("code", code);	        			 
	        		   }
	        		   else//微信分享
	        		   {
	        			    retStr.put("status",1);
	        		   }
	        		   ret = retStr.toString();
	        		   DouzhiUtils.DebugLog(" WeChat Resp "+ret);
	        	   } catch (JSONException e) {
	        		   e.printStackTrace();
	        	   }
	        	   
	               Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mHandlerID, ret);
	               Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerID);
	               mHandlerID=-1;
	           }
	        }
	    });
	}
	
	/*
	 * Releases the Lua handle of a request that WeChat will not answer.
	 */
	private static void releaseLua()
	{
		// The handle is taken and mHandlerID reset at once, so a late callbackLua finds nothing
		// pending; the release runs on the GL thread like the other bridge calls.
		final int handlerID = mHandlerID;
		mHandlerID = -1;
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (handlerID > 0) {
					Cocos2dxLuaJavaBridge.releaseLuaFunction(handlerID);
				}
			}
		});
	}
	
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that loads
	 * this class; login and share answers are posted to it.
	 */
	public static Handler handler = new Handler() {
		@Override  
        public void handleMessage(Message msg) {
			// code stays null when the message carries no bundle, which callbackLua turns into
			// status 1.
			String code=null;
			switch (msg.what){
				case WECHAT_LOGIN_CB:       //微信登陆回调
					Bundle bundle = (Bundle)msg.obj;
					if (bundle !=null) {
						code = bundle.getString("code");
					}
					callbackLua(code);
					break;
				case WECHAT_SHARE_CB:   //微信分享回调
					bundle = (Bundle)msg.obj;
					if (bundle !=null) {
						code = bundle.getString("code");
					}
					callbackLua(code);
					break;
			}
		}
    };
    
    /**
     * Runs on the caller's thread, unlike sendAutoReq, and shares a link with the app icon as
     * thumbnail.
     */
    public static void weChatShare(String title,String des,String url,int isPengyouquan,int handlerID,String appID)
    {
    	mAppID = appID;
    	mHandlerID = handlerID;
    	
    	Helper helper = new Helper();
		String appName = helper.getAppName();
		
    	// The app name is inserted wherever "%s" appears. For example, "Play %s" becomes
    	// "Play " plus the app name, and "%s rocks" becomes the app name plus " rocks".
    	if(title.indexOf("%s") >= 0)
		{
			title = String.format(title, appName);
		}
		if(des.indexOf("%s") >= 0)
		{
			des = String.format(des, appName);
		}

    	//初始化 
    	initByWechatID(mAppID); 
    	
    	if(isWXAppInstalled(appID) == 0)
		{
    		mActivity.showToastInfo("未安装微信客户端,无法使用微信分享");
    		releaseLua();
			return;
		}
    	
    	WXWebpageObject webpage = new WXWebpageObject();
    	webpage.webpageUrl = url;
    	WXMediaMessage msg = new WXMediaMessage(webpage);
    	msg.title = title;
    	msg.description = des;
    	Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon);
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
    	
    	try {
			baos.close();
		} catch (IOException e) {
			 e.printStackTrace();
		}
    	msg.setThumbImage(thumb);
    	
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	// The current time in milliseconds tags this request.
    	req.transaction = String.valueOf(System.currentTimeMillis());
    	req.message = msg;
    	// 1 sends to the timeline; any other value sends to a chat session.
    	if(isPengyouquan == 1)
    	{
    		req.scene = SendMessageToWX.Req.WXSceneTimeline;
    	}else 
    	{
    		req.scene = SendMessageToWX.Req.WXSceneSession;
    	}
    	
    	wxapi.sendReq(req);
    }
    
    /**
     * Shares a local image described by JSON with keys title, des, path and shareScene, where
     * shareScene true means the timeline.
     */
    public static void doShareImg(int handlerID,String appID,String jsonData)
    {
    	mAppID = appID;
    	mHandlerID = handlerID;
    	DouzhiUtils.DebugLog("doSdkShareImg "+jsonData);
    	String title = "";
    	String description = "";
    	boolean bPYQ = false;
    	String filepath;
    	
    	initByWechatID(mAppID); //初始sdk
    	
    	if(!wxapi.isWXAppInstalled()){
        	mActivity.showToastInfo("未安装微信客户端,无法使用微信分享");
        	releaseLua();
        	return;
        }
    	
    	if(!wxapi.isWXAppSupportAPI()){
        	mActivity.showToastInfo("请先更新微信应用");
        	releaseLua();
        	return;
        }
    	
    	try{
    		// A missing or mistyped key throws JSONException, which is printed, and nothing is
    		// sent.
    		JSONObject dataJson = new JSONObject(jsonData);
    		title = dataJson.getString("title");
			description =  dataJson.getString("des");
    		filepath = dataJson.getString("path");
			bPYQ = dataJson.getBoolean("shareScene");
			Helper helper = new Helper();
			String appName = helper.getAppName();
			

			if(title.indexOf("%s") >= 0){
				title = String.format(title,appName);
			}

			if(description.indexOf("%s") >= 0){
				description = String.format(description,appName);
			}

			DouzhiUtils.DebugLog("doSdkShareImg  title= "+title+" description= "+description+" filepath= "+filepath);

			try{
				File imgFile = new File(filepath);
				// A missing file returns without sending anything.
				if(!imgFile.exists()){
					DouzhiUtils.DebugLog("doSdkShareImg file is not exists " + filepath);
					return ;
				}

				// chmod 644 makes the file readable by other apps before its path is handed to
				// WeChat; a non-zero exit status sends nothing.
				Process p = Runtime.getRuntime().exec(new String[] {"chmod", "644", imgFile.getAbsolutePath()});
				int status = p.waitFor();
				p.destroy();

				if (status == 0) {
					WXImageObject imgObj = new WXImageObject();
					imgObj.setImagePath(filepath);

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					msg.description = description;
					msg.title = title;

					Bitmap src = BitmapFactory.decodeFile(filepath);
					// The thumbnail is forced to 160x90 whatever the source aspect, and the full
					// bitmap is recycled once scaled.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(src,160, 90, false);
					src.recycle();

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					msg.setThumbImage(thumbBmp);

					// 构造一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;

					if (!bPYQ) {
						req.scene = SendMessageToWX.Req.WXSceneSession;
					} else {
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					}

					// 调用api接口发送数据到微信
					wxapi.sendReq(req);

					// The thumbnail is recycled only after sendReq has taken it.
					thumbBmp.recycle();
				}else{
					DouzhiUtils.DebugLog("the file can not read "+filepath);
					return ;
				}
			} catch (Exception e) {                                                                               
				e.printStackTrace();
			}
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
