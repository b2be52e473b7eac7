/*
 * Bridges Lua script calls to a third-party SDK helper and to Android services: login, share, pay,
 * permissions, clipboard, package metadata, string resources and local files. Most SDK entry
 * points store the Lua handler id in mHandlerId and the request text in mExData, then post to the
 * UI thread. There HandMethod picks a ThirdSdkHelper call by signal code and passes it the stored
 * activity and handler id. Results reach Lua through callbackLua, which runs on the GL thread and
 * releases the handler once it is used. init must run first, because nearly every method
 * dereferences mAppActivity.
 */
package org.cocos2dx.platform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cytx.ttdwmj.wdj.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.thirdsdk.ThirdSdkHelper;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

	
	/**
	 * Activity shared by every static method; set by either init overload and never cleared.
	 */
	public static AppActivity mAppActivity = null;
	
	/**
	 * Order built by the latest cmgePay call; HandMethod reads it later on the UI thread, so a
	 * second pay request before that runnable runs replaces the order the first one used.
	 */
	private static PayOrders mPayOrders = null;
	
	/**
	 * Clipboard text passed from the UI-thread runnable in getCopyRoomNum back to the waiting
	 * caller; s_RoomNumLock is the monitor for that hand-off.
	 */
	private static String s_RoomNum = "";
	private static final Object s_RoomNumLock = new Object();
	
	private static Helper instance = null;
	
	/**
	 * Only one pending Lua callback is held: each entry point overwrites it, and callbackLua
	 * resets it to -1 after one use.
	 */
	private static int mHandlerId = -1;
	
	/**
	 * Request text for the login calls, read back through getExData when HandMethod runs on the UI
	 * thread.
	 */
	private static String mExData = "";
	
	//登录协议类型 1:普通登陆  2:CMGE换账号登录 3：CMGE游客绑定登陆 4:注销退出 
	private static int mSdkLoginType = 0;
	public static final int SDK_LOGIN_TYPE_NORMAL = 1;
	public static final int SDK_LOGIN_TYPE_SWITCH = 2;
	public static final int SDK_LOGIN_TYPE_BANG = 3;
	public static final int SDK_LOGIN_TYPE_QUIT = 4;
	
	/*SDK相关*/
	private static final int CMGE_LOGOUT = 16;
	/**
	 * Signal codes switched on by HandMethod; they are passed to the SDK only for the two share
	 * cases, where the code tells QQ from WeChat.
	 */
	private static final int CMGE_LOGIN = 1;
	private static final int CMGE_SWITCH_LOGIN = 5;
	private static final int CMGE_BANG_LOGIN = 6;
	public static final int AUTO_LOGIN = 12;
	

	private static final int CMGE_VISITOR_LOGIN_VIEW = 7;  //退出游客页面
	private static final int CMGE_PAY_NORMAL = 3;
	
	//H5内部跳转游戏
	public static final int CMGE_APP_JUMP = 17;
	
	public static final int TENCENT_QQ_LOGIN = 8;
	public static final int TENCENT_WX_LOGIN = 9;
	
	public static final int TENCENT_QQ_SHARE = 10;
	public static final int TENCENT_WX_SHARE = 11;
	
	private static final int ALI_PAY = 13;
	private static final int WX_PAY = 14;
	
	private static final int TENCENT_WX_SHARE_IMG = 15;
	
	public Helper(){
	}
	
	/**
	 * Lazily creates the one instance that the posted runnables call HandMethod on.
	 */
	public static Helper getInstance() {
		if (instance == null) {
			instance = new Helper();
		}
		return instance;
	}
	
	/**
	 * Tears down the SDK, finishes the activity and then ends the whole process with exit status
	 * 0.
	 */
	public void recycle() {
		ThirdSdkHelper.getInstance().onDestroy(mAppActivity);
		mAppActivity.finish();
		System.exit(0);
	}
	
	/**
	 * Stores the activity and starts SDK initialisation; the Context overload further down stores
	 * the activity without starting the SDK.
	 */
	public static void init(AppActivity context) {
		mAppActivity = context;
		//init sdk
		ThirdSdkHelper.getInstance().doSdkInit(mAppActivity);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	public static void cmgeLogin(String data, int iHandler) {
		// Handler and data are stored before posting, because the runnable reads them back through
		// getCurHandlerId and getExData.
		mHandlerId = iHandler;
		setExData(data);
		//Try to login
		mAppActivity.runOnUiThread(new Runnable() {
			 public void run() {
				 Helper.getInstance().HandMethod(CMGE_LOGIN, Helper.getExData());
			 }
		});
	}
	
	/**
	 * Asks the SDK directly on the calling thread, with no handler stored and nothing posted.
	 */
	public static int canAutoLogin()
	{
		return ThirdSdkHelper.getInstance().canAutoLogin(mAppActivity);
	}
	
	public static void SdkAutoLogin(String data, int iHandler) {
		mHandlerId = iHandler;
		setExData(data);
		//Try to login
		mAppActivity.runOnUiThread(new Runnable() {
			 public void run() {
				 Helper.getInstance().HandMethod(AUTO_LOGIN, Helper.getExData());
			 }
		});
	}
	
	public static void quitGame(String data, int iHandler) {
		mHandlerId = iHandler;
		setExData(data);
		mAppActivity.runOnUiThread(new Runnable() {
			 public void run() {
				 Helper.getInstance().HandMethod(CMGE_LOGOUT, Helper.getExData());
			 }
		});
	}
	
	public static void switchLogin(String data,int iHandler)
	{
		mHandlerId = iHandler;
		setExData(data);
		//Try to login
		mAppActivity.runOnUiThread(new Runnable() {
			 public void run() {
				 Helper.getInstance().HandMethod(CMGE_SWITCH_LOGIN, Helper.getExData());
			 }
		});
	}
	
	public static void visitorUserLogin(String data,int iHandler)
	{
		mHandlerId = iHandler;
		setExData(data);
		//Try to login
		mAppActivity.runOnUiThread(new Runnable() {
			 public void run() {
				 Helper.getInstance().HandMethod(CMGE_BANG_LOGIN, Helper.getExData());
			 }
		});
	}
	
	public static void visitorLoginView(String data, int iHandler)
	{
		mHandlerId = iHandler;
		setExData(data);
		mAppActivity.runOnUiThread(new Runnable() {
			 public void run() {
				 Helper.getInstance().HandMethod(CMGE_VISITOR_LOGIN_VIEW, Helper.getExData());
			 }
		});
	}
	
	/**
	 * QQ and WeChat logins call HandMethod on the calling thread instead of posting it; loginType
	 * 0 falls through to SdkAutoLogin, which does post, and any other value does nothing.
	 */
	public static void tencentLogin(int loginType, int iHandler)
	{
		mHandlerId = iHandler;
		
		if (loginType == 1) {
			getInstance().HandMethod(TENCENT_QQ_LOGIN, "");
		}else if (loginType == 2) {
			getInstance().HandMethod(TENCENT_WX_LOGIN, "");
		}else if (loginType == 0) {
			SdkAutoLogin("", mHandlerId);
		}
	}
	
	public static void shareImgToWeChat(int userID, String title, String des, String filepath, boolean bPYQ, int handlerId)
	{
		mHandlerId = handlerId;
        String appName = getAppName();
        		
		// A "%s" anywhere in title, even at its start, is filled with the app name. The same rule
		// applies to des.
		if (title.indexOf("%s") >= 0) {
			// Only appName is supplied, so the text may hold at most one format specifier; with a
			// title of "Play %s" and an app name of "Cards" this yields "Play Cards".
			shareTitle = String.format(title, appName);
		}else{
			shareTitle = title;
		}
		if (des.indexOf("%s") >= 0) {
			shareDes = String.format(des, appName);
		}else{
			shareDes = des;
		}
		// These values go into static fields read by the posted runnable, so a second share before
		// it runs changes what the first one sends.
		shareImgPath = filepath;
		shareScene = 0;
		if (bPYQ) {
			shareScene = 1;
		}
		mAppActivity.runOnUiThread(new Runnable() {
			public void run() {
				JSONObject callInfo = new JSONObject();
				try {
					callInfo.put("title", shareTitle);
					callInfo.put("des", shareDes);
					callInfo.put("path", shareImgPath);
					// The image share sends shareScene as a boolean, true only for the moments
					// feed, while tencentShare sends the raw integer.
					callInfo.put("shareScene", shareScene == 1);
					Helper.getInstance().HandMethod(TENCENT_WX_SHARE_IMG, callInfo.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// shareScene 0:数字标识为分享到好友 1：分享到朋友圈
	private static String shareTitle;
	private static String shareDes;
	private static String shareImgPath;
	private static String shareUrl;
	private static int shareScene;
	public static void tencentShare(int userID, String title, String des, String url, int shareType, int bPYQ, int handlerId)
	{
		mHandlerId = handlerId;
        String appName = getAppName();
		
		// Same rule as shareImgToWeChat: a "%s" anywhere, even at index 0, is formatted.
		if (title.indexOf("%s") >= 0) {
			shareTitle = String.format(title, appName);
		}else{
			shareTitle = title;
		}
		if (des.indexOf("%s") >= 0) {
			shareDes = String.format(des, appName);
		}else{
			shareDes = des;
		}
		shareUrl = url;
		// bPYQ is stored unchanged, so 0 means friends and 1 means the moments feed, as noted
		// above.
		shareScene = bPYQ;
		
		DouzhiUtils.DebugLog("tencentShare"+" shareTitle : " + shareTitle + ",shareDes:" + shareDes + ",shareScene:"+shareScene);

		// shareType 1 goes to QQ and 2 to WeChat; any other value only logs and posts nothing.
		if (shareType == 1) {
			mAppActivity.runOnUiThread(new Runnable() {
				public void run() {
					JSONObject callInfo = new JSONObject();
					try {
						callInfo.put("title", shareTitle);
						callInfo.put("des", shareDes);
						callInfo.put("url", shareUrl);
						callInfo.put("shareScene", shareScene);
						Helper.getInstance().HandMethod(TENCENT_QQ_SHARE, callInfo.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			});
		}else if(shareType == 2)
		{
			mAppActivity.runOnUiThread(new Runnable() {
				public void run() {
					JSONObject callInfo = new JSONObject();
					try {
						callInfo.put("title", shareTitle);
						callInfo.put("des", shareDes);
						callInfo.put("url", shareUrl);
						callInfo.put("shareScene", shareScene);
						Helper.getInstance().HandMethod(TENCENT_WX_SHARE, callInfo.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			});
		}
	}
	
	
	/////////////////////////////////////////////////////////
	public static void cmgePay(String JsonData, int iHandler) {
		mHandlerId = iHandler;
		DouzhiUtils.DebugLog("cmgePay JsonData" + JsonData);	
		// The order is built from the Lua JSON, then the project id from manifest meta-data is
		// added and the app version name fills in an empty version.
		mPayOrders = new PayOrders(JsonData);
		mPayOrders.setDzProjectId(getProjectId());
		if (mPayOrders.getDzVersion().length() < 1) {
			mPayOrders.setDzVersion(getCurrentVersion());
		}
		
		DouzhiUtils.DebugLog("cmgePay feedid " + mPayOrders.getDzFeedId() + mPayOrders.getDzStrFeedId() + " extData " + mPayOrders.getDzExtData());
		// Callback info is built only when both the props type and props id are set, i.e. neither
		// is -1; otherwise it is an empty string.
		if (mPayOrders.getDzPropsType() != -1 && mPayOrders.getDzPropsId() != -1) {
			JSONObject callInfo = new JSONObject();
			
			try {
				callInfo.put("userId", mPayOrders.getDzUserId());
				callInfo.put("proType", mPayOrders.getDzPropsType());
				callInfo.put("proId", mPayOrders.getDzPropsId());
				callInfo.put("version", mPayOrders.getDzVersion());
				callInfo.put("pageId", mPayOrders.getDzPageId());
				callInfo.put("itemId", mPayOrders.getDzItemId());
				callInfo.put("amount", mPayOrders.getDzPayAmount());
				callInfo.put("feedId", mPayOrders.getDzStrFeedId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If a put throws, the partly filled object is still stored, since the exception is
			// only logged.
			mPayOrders.setDzCallbackInfo(callInfo.toString());
			DouzhiUtils.DebugLog("cmgePay info : " + mPayOrders.getDzCallbackInfo());
		}else{
			mPayOrders.setDzCallbackInfo("");
		}
		
		mAppActivity.runOnUiThread(new Runnable() {
			public void run() {	
				// payType 3 selects the SDK's own pay, 1 Alipay and 2 WeChat Pay; any other value
				// posts nothing and no callback is made.
				int payType = mPayOrders.getDzPayType();
				if (payType == 3) {
					Helper.getInstance().HandMethod(CMGE_PAY_NORMAL, "");
				}else if (payType ==1) {
					Helper.getInstance().HandMethod(ALI_PAY, "");
				}else if (payType == 2) {
					Helper.getInstance().HandMethod(WX_PAY, "");
				}
			}
		});
	}
	
	/**
	 * The url is handed to the SDK as the jump data; userId does not take part.
	 */
	public static void jumpComment(final String url, String userId)
	{
		mAppActivity.runOnUiThread(new Runnable() {
			public void run() {	
				Helper.getInstance().HandMethod(CMGE_APP_JUMP, url);
			}
		});
	}
	

	/////////////////////////////////////////////////////////
	public void HandMethod(int signal, String data){

		// Each case pairs one signal code with one ThirdSdkHelper call; login cases set the login
		// type first so that later SDK code can read it through getSdkLoginType.
		switch (signal) {
		
		case CMGE_VISITOR_LOGIN_VIEW:	

			ThirdSdkHelper.getInstance().displayReLoginView(mAppActivity, getCurHandlerId());
			
			break;
		case AUTO_LOGIN:
			ThirdSdkHelper.getInstance().doSdkAutoLogin(mAppActivity,getCurHandlerId());

			break;
		case TENCENT_QQ_LOGIN:
			setSdkLoginType(SDK_LOGIN_TYPE_NORMAL);
			// QQ and WeChat login reach the same SDK call; only the stored handler differs between
			// requests.
			ThirdSdkHelper.getInstance().doQQWXLogin(mAppActivity, getCurHandlerId());
			break;
			
		case TENCENT_WX_LOGIN:
			setSdkLoginType(SDK_LOGIN_TYPE_NORMAL);
			ThirdSdkHelper.getInstance().doQQWXLogin(mAppActivity, getCurHandlerId());
			break;
			
		case TENCENT_QQ_SHARE:			
			ThirdSdkHelper.getInstance().doSdkShare(mAppActivity, getCurHandlerId(), TENCENT_QQ_SHARE, data);
			break;
			
		case TENCENT_WX_SHARE:
			ThirdSdkHelper.getInstance().doSdkShare(mAppActivity, getCurHandlerId(), TENCENT_WX_SHARE, data);
			break;
	
		case CMGE_SWITCH_LOGIN:
			setSdkLoginType(SDK_LOGIN_TYPE_SWITCH);
			ThirdSdkHelper.getInstance().doSdkLogin(mAppActivity, getExData(), getCurHandlerId());
			break;
		case CMGE_LOGIN:
			setSdkLoginType(SDK_LOGIN_TYPE_NORMAL);
			ThirdSdkHelper.getInstance().doSdkLogin(mAppActivity, getExData(),getCurHandlerId());
			break;
		case CMGE_BANG_LOGIN:
			setSdkLoginType(SDK_LOGIN_TYPE_BANG);
			ThirdSdkHelper.getInstance().doSdkBang(mAppActivity, getExData(), getCurHandlerId());
			break;
	
		case CMGE_PAY_NORMAL:
			// The stored amount is multiplied by 100 before the SDK call, so an amount of 6 is
			// passed as 600.
			ThirdSdkHelper.getInstance().doSdkPay(mAppActivity, mPayOrders.getDzPayAmount() * 100, mPayOrders.getDzCallbackInfo(), getCurHandlerId());
			break;	
		case CMGE_APP_JUMP:
			ThirdSdkHelper.getInstance().doAppJump(mAppActivity, data);
			break;
		case CMGE_LOGOUT:
			setSdkLoginType(SDK_LOGIN_TYPE_QUIT);
			ThirdSdkHelper.getInstance().doSdkQuit(mAppActivity);
			break;
		case ALI_PAY:
			if (mPayOrders != null) {
				// Alipay and WeChat Pay receive the order's JSON data rather than the callback
				// info built in cmgePay.
				ThirdSdkHelper.getInstance().doAliPay(mAppActivity, mPayOrders.getJsonData(), getCurHandlerId());
			}		
			break;
		case WX_PAY:
			if (mPayOrders != null) {
				ThirdSdkHelper.getInstance().doWXPay(mAppActivity, mPayOrders.getJsonData(), getCurHandlerId());
			}
			break;
			
		case TENCENT_WX_SHARE_IMG:
			ThirdSdkHelper.getInstance().doWxShareImg(mAppActivity, getCurHandlerId(), data);
			break;
		default:
			break;
		}
	}
	    
	/**
	 * Stores the context cast to AppActivity, so any other Context type throws ClassCastException;
	 * this overload does not initialise the SDK.
	 */
	public static void init(Context context) {
		mAppActivity = (AppActivity)context;
	}
	
	public static int getProjectId () {
		int ret = 0;
		try {
			ApplicationInfo appInfo = mAppActivity.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Reads the PROJECT_ID manifest meta-data integer, defaulting to 0; a package lookup
			// failure also yields 0.
			ret = appInfo.metaData.getInt("PROJECT_ID", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String getCurrentVersion() {
		// Returns the version name, the literal text "null" when the package has none, and null
		// itself if the package lookup fails.
		String ret = null;
		
		PackageManager pm = mAppActivity.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(mAppActivity.getPackageName(), 
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				if (pi.versionName == null)
					ret = "null";
				else
					ret = pi.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static int getCurrentVersionCode() {
		// Returns 0 when the package lookup fails.
		int ret = 0;
		
		PackageManager pm = mAppActivity.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(mAppActivity.getPackageName(), 
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				ret = pi.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public int getCurHandlerId() {
		return mHandlerId;
	}
	
	
	public static int getSdkLoginType() {
		return mSdkLoginType;
	}

	public static void setSdkLoginType(int sdkLoginType) {
		mSdkLoginType = sdkLoginType;
	}
	
	public static void setExData(String exData) {
		mExData = exData;
	}
	
	public static String getExData() {
		return mExData;
	}

    /**
     * requestCode and the result arrays are ignored; the current state of three permissions is
     * checked again and only logged.
     */
    public void onRequestPermissionsResult(Activity mContext, int requestCode, String[] permissions, int[] grantResults) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
        	DouzhiUtils.DebugLog("onRequestPermissionsResult READ_PHONE_STATE");
        } else{
        	DouzhiUtils.DebugLog("onRequestPermissionsResult READ_PHONE_STATE success");
        }
        
        
        
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        	DouzhiUtils.DebugLog("onRequestPermissionsResult - CAMERA");
        }else{
        	DouzhiUtils.DebugLog("onRequestPermissionsResult- CAMERA success");
        }
        
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        	DouzhiUtils.DebugLog("onRequestPermissionsResult - WRITE_EXTERNAL_STORAGE");
        }else{
        	DouzhiUtils.DebugLog("onRequestPermissionsResult- WRITE_EXTERNAL_STORAGE success");
        }
    }
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Android 6.0 以上获取设备的OPENUDID 需要添加READ_PHONE_STATE 的 权限
	public static String getDeviceUUID() {
		// Runtime permission rules are applied only when both the device API level is at least 23
		// and the app targets above 22; otherwise the id is read without a check.
		String ret = "";
		
		int currentapiVersion = Build.VERSION.SDK_INT;
    	int sdkVersion = mAppActivity.getApplicationInfo().targetSdkVersion;
    	
    	DouzhiUtils.DebugLog("currentapiVersion=="+currentapiVersion);
    	DouzhiUtils.DebugLog("sdkVersion=="+sdkVersion);
    	if(currentapiVersion >= 23 && sdkVersion > 22)
    	{
    		DouzhiUtils.DebugLog("currentapiVersion");
    		
    		// Without READ_PHONE_STATE the result stays an empty string; no permission request is
    		// made here.
    		if(ContextCompat.checkSelfPermission(mAppActivity, Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED)
	    	{  
	    		ret = "";
	    	}
    		else{
        		ret = PSNative.getOpenUDID();
        	}
    	}
    	else {
	    	//低于android6.0的处理方案  
    		DouzhiUtils.DebugLog("getOpenUDID");
    		ret =  PSNative.getOpenUDID();
	    }
		
		return ret;
	}
	
	//开启语聊系统
	public static void openYvccManager(int HandlerID)
	{
		mHandlerId = HandlerID;
		
		int currentapiVersion = Build.VERSION.SDK_INT;
    	int sdkVersion = mAppActivity.getApplicationInfo().targetSdkVersion;
    	
    	// The permission is requested with request code 1 when missing, and in that branch
    	// callbackLua is not called; in every other branch Lua receives the code 1 straight away.
    	if(currentapiVersion >= 23 && sdkVersion > 22)
    	{
			 if(ContextCompat.checkSelfPermission(mAppActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			 {
				 ActivityCompat.requestPermissions(mAppActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
			 }
    	 
			 else {
					callbackLua(1);
				}
    	}
    	else {
			callbackLua(1);
	    }
	}

    /**
     * Runs on the GL thread, where the Lua bridge is called; nothing happens when no handler is
     * pending, i.e. mHandlerId is -1 or 0.
     */
    public static void callbackLua(final int code) {

    	mAppActivity.runOnGLThread(new Runnable() {		
			@Override
			public void run() {
				if (mHandlerId > 0) {
	    			// The code is sent as decimal text, so 1 becomes "1"; the handler is then
	    			// released and reset so a repeated callback becomes a no-op.
	    			String ret = String.format("%d", code);
	    			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mHandlerId, ret);
	    			Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerId);
	    			mHandlerId = -1;
	    			
	    			DouzhiUtils.DebugLog("callbackLua " + ret);
	    		}
			}
		});
    }
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static int getNetWorkType() {
		return PSNetwork.getInternetConnectionStatus();
	}
	
	public static String getPackageName () {
		// Returns an empty string before init, so the meta-data getters would then look up an
		// empty package name.
		return mAppActivity == null ? "" : mAppActivity.getPackageName();
	}
	
	public static void openNativeCamera(String url, String userId, int HandlerID)
	{
		int iUserId = 0;
		int sdkVersion = mAppActivity.getApplicationInfo().targetSdkVersion;
		
    	// On the permission path only CAMERA is checked; when it is missing both CAMERA and
    	// WRITE_EXTERNAL_STORAGE are requested with code 2, and the screen is not opened in that
    	// call.
    	if(Build.VERSION.SDK_INT > 22 && sdkVersion > 22)
    	{
    		DouzhiUtils.DebugLog("currentapiVersion");
    		int hasCameraPermission = ContextCompat.checkSelfPermission(mAppActivity, Manifest.permission.CAMERA);
    		if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {  
                //没有权限，申请权限。  
            	ActivityCompat.requestPermissions(mAppActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);  
            }else {
        		try {
					// A non-numeric userId is logged and leaves iUserId at 0, e.g. "abc" gives 0
					// while "42" gives 42.
					iUserId = Integer.parseInt(userId);
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
    			
    			
    			// UserInfoActivity receives the url, the parsed user id and the Lua handler id as
    			// extras, so that screen can do its own callback.
    			Intent in = new Intent(mAppActivity,UserInfoActivity.class);

    			Bundle bundle = new Bundle();
    			bundle.putString("url", url);
    			bundle.putInt("userId", iUserId);
    			bundle.putInt("HandlerID", HandlerID);
    			
    			in.putExtras(bundle);
    			mAppActivity.startActivity(in);
            	

            }
    		
    	}else{
    		try {
    			iUserId = Integer.parseInt(userId);
    			
    		} catch (NumberFormatException e1) {
    			e1.printStackTrace();
    		}
    		
    		Intent in = new Intent(mAppActivity,UserInfoActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putString("url", url);
    		bundle.putInt("userId", iUserId);
    		bundle.putInt("HandlerID", HandlerID);
    		in.putExtras(bundle);
    		mAppActivity.startActivity(in);
    	}
	}

	
	public static String getFillterWords(String str){
		
		return TexasWordsFilter.getFilterString(str);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static int getChanelID () {
		int ret = 0;
		try {
			ApplicationInfo appInfo = mAppActivity.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 when the DOUZHI_CHANNEL key is missing, the same value
			// returned when the package lookup fails.
			ret = appInfo.metaData.getInt("DOUZHI_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static String getProjectVer () {
		// The literal is returned only when the package lookup fails; on success the version name
		// replaces it, even when that name is null.
		String ret = "1.0.4";
		try {
			PackageInfo packInfo = mAppActivity.getPackageManager().getPackageInfo(getPackageName(), 0);
			ret = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	

	
	public static int getPlatformId () {
		int ret = 0;
		try {
			ApplicationInfo appInfo = mAppActivity.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Same lookup as getChanelID, with a different meta-data key and the same default of
			// 0.
			ret = appInfo.metaData.getInt("DOUZHI_PLATFORM_ID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	

	public static int getReleaseMode () {
		int ret = 0;
		try {
			ApplicationInfo appInfo = mAppActivity.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			ret = appInfo.metaData.getInt("DOUZHI_RELEASE_MODE");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String getCopyRoomNum() {
		
		// The result is cleared first, so text from an earlier call is not returned when the
		// clipboard now has nothing.
		s_RoomNum ="";
		mAppActivity.runOnUiThread(new Runnable() {
				@SuppressLint("NewApi")
				public void run() {	

		    	    ClipboardManager cm = (ClipboardManager) mAppActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		    	    // Only a plain-text primary clip is read, and only its first item; the waiter
		    	    // is woken only in that case, otherwise it returns when the 100 ms wait ends.
		    	    if(cm.hasPrimaryClip()
		    	    	    && cm.getPrimaryClipDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN)){
		    	    	ClipData.Item item = cm.getPrimaryClip().getItemAt(0);  
		    	    	s_RoomNum = item.getText().toString();
		    	    	
		    	    	synchronized (s_RoomNumLock) {
		    	    		s_RoomNumLock.notify();			
						}
		    	    }
			}
		});

		
		// If the UI thread has already stored the text, the length check skips the wait; otherwise
		// the caller blocks for at most 100 ms and returns whatever s_RoomNum then holds, possibly
		// empty.
		synchronized (s_RoomNumLock) {
			try {
				if (s_RoomNum.length() == 0) {
					s_RoomNumLock.wait(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return s_RoomNum; 
	}
	public static void copyRoomNum(final int roomNum) {
		mAppActivity.runOnUiThread(new Runnable() {
				@SuppressLint("NewApi")
				public void run() {	
					
		    	    ClipboardManager cm = (ClipboardManager) mAppActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		    	    // The room number is stored as decimal plain text with no label, e.g. 123456
		    	    // becomes "123456".
		    	    cm.setPrimaryClip(ClipData.newPlainText(null, roomNum + ""));

			}
		});
	}
	
	public static void saveLoginInfo(String infoString) {
		String filePath = DouzhiUtils.getLoginPath();

		// Nothing is written when there is no login path.
		if (filePath != null) {
			byte [] bytes = infoString.getBytes();
			FileOutputStream fos;
			try {
				// The file name is appended to the login path with no separator, so the path must
				// end with one; platform id 3 gives "ttdwmj3_data.bin".
				String platBin = "ttdwmj"+Helper.getPlatformId()+"_data.bin";
				File infoFile = new File(filePath + platBin);
				fos = new FileOutputStream(infoFile);
				try {
					// The string is encoded with the platform default charset and fully replaces
					// any earlier file contents.
					fos.write(bytes);
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the same platform-specific file as getLoginInfo and decodes it with the default
	 * charset; a missing file or read error yields an empty string.
	 */
	public static String getLoginJiamiInfo() {
        String loginInfo = "";
        String filePath = DouzhiUtils.getLoginPath();
		try {
			String platBin = "ttdwmj" + Helper.getPlatformId()
					+ "_data.bin";
			File file = new File(filePath + platBin);
			FileInputStream inStream = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int length;
			try {
				// Copies the file in 1024-byte chunks until read returns -1, so files of any size
				// are read whole.
				while ((length = inStream.read(buffer)) != -1) {
					bos.write(buffer, 0, length);
				}
			} finally {
				inStream.close();
			}

			bos.close();
			loginInfo = bos.toString();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return loginInfo;
	}
	
	/**
	 * Returns 1 if the platform-specific login file exists and 0 otherwise; the contents are not
	 * checked.
	 */
	public static int getHasJiamiFile(){
		String filePath = DouzhiUtils.getLoginPath();
		String platBin = "ttdwmj" + Helper.getPlatformId()
				+ "_data.bin";
		File file = new File(filePath + platBin);
		if (!file.exists())
			return 0;
		return 1;
	}
	
	/**
	 * Same read as getLoginJiamiInfo, on the same file name.
	 */
	public static String getLoginInfo() {
		String loginInfo = "";
		String filePath = DouzhiUtils.getLoginPath();
		try {
			String platBin = "ttdwmj" + Helper.getPlatformId()
					+ "_data.bin";
			File file = new File(filePath + platBin);
			FileInputStream inStream = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int length;
			try {
				while ((length = inStream.read(buffer)) != -1) {
					bos.write(buffer, 0, length);
				}
			} finally {
				inStream.close();
			}

			bos.close();
			loginInfo = bos.toString();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return loginInfo;
	}

	public static void exitGame(){
	}
	
	
	/////////////////////////////////////////////////////////////////
	//app develop resource
	
	public static String getAppName() {
	    return mAppActivity.getResources().getString(R.string.app_name);
	}

	/**
	 * Reads ip_cfg_test.json from the login path in the same way as the login file, returning an
	 * empty string if it is missing or unreadable.
	 */
	public static String getIPConfigInfo() {
        String loginInfo = "";
        String filePath = DouzhiUtils.getLoginPath();
		try {
			String platBin = "ip_cfg_test.json";
			File file = new File(filePath + platBin);
			FileInputStream inStream = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int length;
			try {
				while ((length = inStream.read(buffer)) != -1) {
					bos.write(buffer, 0, length);
				}
			} finally {
				inStream.close();
			}

			bos.close();
			loginInfo = bos.toString();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return loginInfo;
	}
	
	/**
	 * Each flag getter below parses a string resource as an int, so a resource that is not a plain
	 * integer throws NumberFormatException to the caller.
	 */
	public static int getNeedSdkInit() {
		// 1: needSdkInit 0: no need init
	    String resValue = mAppActivity.getResources().getString(R.string.io_sdk_init);
	    return Integer.parseInt(resValue);
	}
	
	public static int getNeedSdkLogin() {
		// 1: need show Z SDK sdk login 0: no show
	    String resValue = mAppActivity.getResources().getString(R.string.io_sdk_login);
	    return Integer.parseInt(resValue);
	}
	
	public static int getNeedStringFee() {
		// 1: couldn't support num_fee and use string_fee first; 0: doesn't use string_fee
	    String resValue = mAppActivity.getResources().getString(R.string.io_sdk_string_fee);
	    return Integer.parseInt(resValue);
	}
	
	public static int getNeedSetFee() {
		// 1: couldn't support string_fee and use num_fee first; 0: doesn't use num_fee 
	    String resValue = mAppActivity.getResources().getString(R.string.io_sdk_num_fee);
	    return Integer.parseInt(resValue);
	}
	
	public static int getMustNeedSdkPay() {
		// 1: must need show Z SDK sdk pay; 0: no 
	    String resValue = mAppActivity.getResources().getString(R.string.mustNeedSdkPay);
	    return Integer.parseInt(resValue);
	}
	public static int getNeedSdkExit() {
		// 1: need show Z SDK exit; 0: no need show Z SDK exit 
	    String resValue = mAppActivity.getResources().getString(R.string.io_sdk_exit);
	    return Integer.parseInt(resValue);
	}
	
	public static int getHaveQQWXLogin() {
		// 1: has WX/QQ Logo View play; 0: no show WX/QQ Login View 
	    String resValue = mAppActivity.getResources().getString(R.string.io_tencent_login);
	    return Integer.parseInt(resValue);
	}
	
	public static int getNeedCopyright() {
		// 1: need show copyright; 0: no need copyright 
	    String resValue = mAppActivity.getResources().getString(R.string.io_need_copyright);
	    return Integer.parseInt(resValue);
	}
	
	public static int getNeedPopBang() {
		// 1: need pop bang loggin page; 0: no 
	    String resValue = mAppActivity.getResources().getString(R.string.io_sdk_pop_bang);
	    return Integer.parseInt(resValue);
	}
	
	public static int getShowVersion() {
		// 1: need show game verion; 0: no  
	    String resValue = mAppActivity.getResources().getString(R.string.io_show_version);
	    return Integer.parseInt(resValue);
	}
	
	public static int getNeedFastLogin() {
		// 1: need quick logo view; 0: no;  
	    String resValue = mAppActivity.getResources().getString(R.string.io_fast_logo);
	    return Integer.parseInt(resValue);
	}
	
	public static int getShowSMRZ() {
	    String resValue = mAppActivity.getResources().getString(R.string.io_smrz);
	    return Integer.parseInt(resValue);
	}
	
	public static int getNeedFilteAllrWords() {
		// 1: need full filte words; 0: no;  
	    String resValue = mAppActivity.getResources().getString(R.string.io_filter_all_words);
	    return Integer.parseInt(resValue);
	}
	
	public static String getSwitchSceneBgName() {
		// get switch scene bg pic name 
	    return mAppActivity.getResources().getString(R.string.switch_bg_pic);
	}
	
	public static int getNeedYouKe() {
		// 1: need youke login view; 0: no;  
	    String resValue = mAppActivity.getResources().getString(R.string.io_need_youke);
	    return Integer.parseInt(resValue);
	}
	
	public static String getSplashScreenPic() {
		// get splashscreen pic name
	    return mAppActivity.getResources().getString(R.string.splashScreen_pic);
	}
	
	/**
	 * The resource must hold a JSON object; valid text is parsed and re-serialised, and invalid
	 * text is logged and returned unchanged.
	 */
	public static String getSetCfgInfo() {
		// get io config info
	    String setConfigs = mAppActivity.getResources().getString(R.string.setting_configs);
	    DouzhiUtils.DebugLog("getSetCfgInfo " + setConfigs);
	    try {
			JSONObject jsonObj = new JSONObject(setConfigs);
			setConfigs = jsonObj.toString();
			
			DouzhiUtils.DebugLog("getSetCfgInfo " + setConfigs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    return setConfigs;
	}
	
	public static String getSDKLogoPic() {
		// get sdk logo pic name
	    return mAppActivity.getResources().getString(R.string.sdk_logo_pic);
	}
	
	public static String getCopyRightPic() {
		// get copyright pic name 
	    return mAppActivity.getResources().getString(R.string.copyright_pic);
	}
	
	public static String getLogoName() {
		// get logo view pic name 
	    return mAppActivity.getResources().getString(R.string.logo_pic);
	}
	
	public static String getLoginBgPic() {
		// get visitor login View  bgpic 
	    return mAppActivity.getResources().getString(R.string.login_bg_pic);
	}
	
	public static String getLobbyBgPic() {
		// get lobby bgpic 
	    return mAppActivity.getResources().getString(R.string.lobby_bg_pic);
	}
	
	public static String getBeautyPic() {
		// get lobby beauty pic 
	    return mAppActivity.getResources().getString(R.string.lobby_girl_pic);
	}
	
	// 1: zhifubao paytype; 2: weixin paytype 3: both
	public static int getPayType() {
		String resValue = mAppActivity.getResources().getString(R.string.pay_type);
		return Integer.parseInt(resValue);
	}
	
	public static int getChannelType() {
		String resValue = mAppActivity.getResources().getString(R.string.channel_type);
		return Integer.parseInt(resValue);
	}
	
	public static int getHasAllResource(){
		String resValue = mAppActivity.getResources().getString(R.string.io_all_res);
		return Integer.parseInt(resValue);
	}
	
	/**
	 * The APK name comes from UpdateHelper and is looked up in the APK download directory;
	 * installation is skipped with only a log line when the signature check fails.
	 */
	public static void installApkFile(String url){
		String fileName = DouzhiUtils.getApkPath() + UpdateHelper.getApkFileName(url);
		File file = new File(fileName);
		
		if (!isSignedLikeThisApp(fileName)) {
			DouzhiUtils.DebugLog("installApkFile signature mismatch " + fileName);
			return;
		}
		
		Intent intent = new Intent();
        // NEW_TASK lets the installer view start from the context returned by
        // AppActivity.getContext().
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        AppActivity.getContext().startActivity(intent);
	}
	
	/**
	 * Reports a match only when both packages report signatures, the archive has at least one, and
	 * both arrays have equal entries in the same order; any lookup failure gives false.
	 */
	private static boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = mAppActivity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || own == null || archive.signatures == null || own.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns 0 for a path that does not exist, otherwise the file's last-modified time in
	 * milliseconds since the epoch.
	 */
	public static long getFilelastModifiedTime(String pth) {
		long ret = 0;
		File headFile = new File(pth);
		if (headFile.exists()) {
			ret = headFile.lastModified();
		}
		
		return ret;
	}

}
