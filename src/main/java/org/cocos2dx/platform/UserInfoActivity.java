/*
 * Lets the player replace their head picture. A dialog offers the gallery or the camera, the
 * chosen image goes through the system crop activity as a 200x200 square, and the crop is saved as
 * a JPEG under the app files directory. onCreate reads userId and the Lua HandlerID from the
 * launching intent, publishes itself as the static instance and shows the dialog. onActivityResult
 * then feeds gallery or camera results into startPhotoZoom, and the crop result into
 * upDateUserHead and callbackLua. init must have stored the AppActivity before callbackLua runs,
 * and a non-OK result from any request closes the activity without calling Lua.
 */
package org.cocos2dx.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cytx.ttdwmj.wdj.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class UserInfoActivity extends Activity {
	/*
	 * 拍照截图的请求码.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Together with IMAGE_REQUEST_CODE, these codes let onActivityResult tell camera and crop
	 * results from gallery results, so all three must differ.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Set in onCreate; the dialog listeners, startPhotoZoom and the Lua callback reach the
	 * activity through it, so it points at the most recently created instance.
	 */
	private static UserInfoActivity instance = null;
	
	private static final String userDir = "/user/";
	
	/**
	 * callbackLua calls Lua only while this is above 0 and then resets it to -1, so each handle is
	 * used at most once.
	 */
	public static int mHandlerID = -1;
	public static AppActivity mActivity = null;
	private static String upPicUrl = "";  //上传头像的url
	
	/**
	 * Empty until getUserImagePath builds it; after that the cached string is returned.
	 */
	private String userPath = "";
	private File headFile;  //裁剪完成的头像文件
	/**
	 * Set by headFromCamera and read by toCliper after the camera returns, so both must run on the
	 * same instance.
	 */
	private File headRawFile;  //存放源头像的文件
	private String headFilePath;   //裁剪文件的文件名
	private String headRawFilePath;  //源头像文件名  空间存在后缀
	private AlertDialog dialog;

	private int userId = 0;
	/**
	 * Positions 0 and 1 are the which values that the dialog listener maps to the gallery and the
	 * camera.
	 */
	private String items[] = {"选择本地图片", "拍照"};
	
	public static void init(AppActivity activity) {
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		Intent intent = getIntent();
		// A missing extra leaves userId 0 and HandlerID -1, and with -1 no Lua call is ever made.
		userId = intent.getIntExtra("userId", 0);
		mHandlerID = intent.getIntExtra("HandlerID", -1);
		upPicUrl = intent.getStringExtra("url");
		UserInfoActivity.setInstance(this);
		modifyHeadDialog();
		
		Log.d("common tool ", "devone -" + Environment.getExternalStorageDirectory().getAbsolutePath());
		Log.d("common tool ", "devone - FilesDir "+ getFilesDir());
		Log.d("common tool ", "devone mHandlerID "+ mHandlerID);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override  
    protected void onPause() {
		super.onPause();
    }  
  
	@Override  
    protected void onStop() {
       super.onStop();
    }
	
	@Override 
    protected void onResume() {
       super.onResume();
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public static UserInfoActivity getInstance() {
		return instance;
	}
	public static void setInstance(UserInfoActivity instance) {
		UserInfoActivity.instance = instance;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	this.finish();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	private void modifyHeadDialog() {
		// Picking an item only dismisses the dialog; the activity stays open until the launched
		// picker or camera returns.
		dialog = new AlertDialog.Builder(this).setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0:
								UserInfoActivity.getInstance().headFromGallery();
								break;
							case 1:
								UserInfoActivity.getInstance().headFromCamera();
								break;
							default:
								break;
						}
					}
			    })
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            // Both the cancel button and a dismissal by back or an outside touch close the
		            // activity without any Lua callback.
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                UserInfoActivity.instance.finish();
		            }
		    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d("common tool ", "devtwo - OnCancelListener");
					dialog.dismiss();
					UserInfoActivity.instance.finish();
				}
			}).show();
	}

	/**
	 * Returns the block of 100,000 ids that userId falls in. For 250000 the loop passes i=0
	 * (100000) and i=1 (200000) and stops at i=2 (300000), giving 2; a negative id stops at i=0
	 * and gives 0.
	 */
	public static int getDir(int userId) {
		int dir   = 0;
		long temp = 0;
		for (int i = 0; i < 200000; ++i) {
			temp = (i + 1) * 100000;
			if (userId < temp) {
				dir = i;
				break;
			}
		}
		return dir;
	}
	
	public static boolean hasSdcard()
	{
		// The camera writes the raw photo to external storage, so it must be mounted.
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	public void createPath(String path)
	{
		File file = new File(path);
		if(!file.exists()){
			// mkdir creates only the last directory, so the parent must already exist (for
			// getUserImagePath it is the files directory); a failure is only logged.
			boolean result = file.mkdir();
			if( result ){
				Log.d("common tool " , "create dir " + path + "succ!");
			}else{
				Log.d("common tool " , "create dir " + path + "error!");
			}
		}
	}
	/**
	 * 获取用户头像存储路径
	 * @return
	 */
	public String getUserImagePath()
	{
		// On later calls the cached path is returned without checking again that the directory
		// exists.
		if(userPath.trim().length()==0)
		{
			userPath = getFilesDir() + "/user/";
			Log.d("common tool " , "java -- getUserImagePath userPath" + userPath);
			createPath(userPath);
		}
		return userPath;
	}

	/**
	 * 从相册中获取头像
	 */
	public void headFromGallery() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		// ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for an image that can be opened as a
		// stream; its Uri comes back in the result's data.
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}
	
	/**
	 * 拍照获取头像
	 */
	public void headFromCamera() {
		
		if (!hasSdcard()) {
    		Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
    		// Without storage the activity closes and Lua is never called.
    		finish();
    	}else{
    		
    		headRawFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
    				   + "/TexasTemp/";
    		headRawFile = new File(headRawFilePath);
    		
    		Log.d("common tool " , "is exists ret =  " + headRawFile.exists());
    		// The result is only logged; mkdirs also gives false when the directory already
    		// exists.
    		boolean ret = headRawFile.mkdirs();
    		Log.d("common tool " , "is mkdirs ret =  " + ret);
    		// For userId 42 the photo goes to TexasTemp/42raw.jpg, so each user id reuses one
    		// file.
    		headRawFilePath = headRawFilePath + userId + "raw.jpg";//照片名
			Log.d("common tool " , "is headRawFilePath =  " + headRawFilePath);
    		headRawFile = new File(headRawFilePath);
    		
    		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the photo to this file, which is why the camera
			// result is taken from headRawFile and not from the returned intent.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headRawFile));
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
    	}
	}
	/**
	 * Crop target, set by startPhotoZoom and read by upDateUserHead; null at crop result means
	 * this instance started no crop.
	 */
	private Uri imageUri = null;
	public void startPhotoZoom(Uri uri) {
		DouzhiUtils.DebugLog("startPhotoZoom!!!!!" + uri);
		uri = ParseFilePath.getUri(this, uri);
		DouzhiUtils.DebugLog("startPhotoZoom!!!!!" + uri);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是剪裁框的宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// With return-data false the crop returns no bitmap in the intent and writes to the
		// EXTRA_OUTPUT file set below.
		intent.putExtra("return-data", false);
		
		// An old temp.jpg is deleted and an empty one created so the crop writes into a fresh
		// file; an IOException is only printed and the crop still starts.
		File myCaptureFile = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
		if(myCaptureFile.exists()){
			myCaptureFile.delete();
		}
		try {
			myCaptureFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		imageUri = Uri.fromFile(myCaptureFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		
		intent.putExtra("noFaceDetection", true); // no face detection
		// The result comes back to onActivityResult as RESULT_REQUEST_CODE.
		UserInfoActivity.getInstance().startActivityForResult(intent, RESULT_REQUEST_CODE);
		
		DouzhiUtils.DebugLog("startPhotoZoom! end");
	}
	
	/**
	 * Writes the crop as a quality-50 JPEG, for example user_id_42.jpg in the files dir, and gives
	 * true once it is written. A bitmap that will not decode writes nothing.
	 */
	public boolean upDateUserHead(Intent data) throws IOException{
		headFilePath = getUserImagePath() + "user_id_" + userId + ".jpg";
		
		DouzhiUtils.DebugLog("upDateUserHead path " + " " + headFilePath);
		
		headFile = new File(headFilePath);
		// The crop is read back through imageUri, not the data argument. A FileNotFoundException
		// from openInputStream propagates to onActivityResult.
		InputStream inStream = getContentResolver().openInputStream(imageUri);
		Bitmap bitmap = BitmapFactory.decodeStream(inStream);
		inStream.close();
		
		if (bitmap != null) {
		   FileOutputStream outStream;
		   try {
			   outStream = new FileOutputStream(headFile);
			    /**
			     * compress包含4个参数
			     * 1、format 压缩的格式
			     * 2、quality {0-100} 压缩的质量
			     * 3、stream 要将位图写入的输出流
			     */
			   boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
			   // The stream is flushed and closed before saved is returned; a write failure is
			   // printed and falls through to false.
			   outStream.flush();
			   outStream.close();
			   
			   DouzhiUtils.DebugLog("upDateUserHead output flush");
			   return saved;
		   } catch (FileNotFoundException e) {
			   e.printStackTrace();
		   } catch (IOException e) {
			   e.printStackTrace();
		   }
		}
		return false;
	}
	
	public void toCliper ()
	{
		runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// headRawFile still holds the path headFromCamera set before launching the camera.
				Uri url = Uri.fromFile(headRawFile);
				startPhotoZoom(url);
			}
		});
	}
	
	/**
	 * 处理选图、拍照和裁剪的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery hands back the chosen image as a content Uri, which goes straight to
				// the crop.
				Uri uri = data.getData();
				startPhotoZoom(uri);
				break;
			case CAMERA_REQUEST_CODE:
				toCliper();
				break;
			case RESULT_REQUEST_CODE: // 图片缩放完成后
				// The crop writes to imageUri and often returns no intent.
				if (imageUri != null) {
					boolean saved = false;
					try {
				    	saved = upDateUserHead(data);
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }
					// 1 is reported only when the head file was written, else 0.
					callbackLua(saved ? 1 : 0);
					// callbackLua finishes the activity later on the GL thread, so the dialog is
					// dismissed here if it is still up.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} else {
						// With no crop target there is nothing to save, and the activity closes
						// without calling Lua.
						getInstance().finish();
				}
				break;
			}
		} else { //用户取消或返回的情况
			getInstance().finish();
		}
	}
	
	@Override  
    public void finish() {
		super.finish();
		Log.d("common tool " , "UserInfoActivity finish ");
    }  
	
	public static void callbackLua(final int code)
	{
		// Lua is called on the GL thread of the AppActivity stored by init.
		mActivity.runOnGLThread(new Runnable() {  //在gl线程里面执行lua回调
            @Override
            public void run() {
            	   if (mHandlerID > 0) {
                       String ret =String.format("%d", code);
                       Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mHandlerID, ret);
                       // Released right after the call and reset to -1, so a second callback skips
                       // Lua.
                       Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerID);
                       mHandlerID=-1;
                       Log.d("common tool ", "callbackLua " + ret);
            	   }
            	   
                   // The activity closes even when no positive handle was held.
                   UserInfoActivity.getInstance().finish();
            }
      });			
	}
}
