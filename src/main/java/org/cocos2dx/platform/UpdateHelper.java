/*
 * Downloads an update APK into the directory from DouzhiUtils.getApkPath and exposes progress and
 * readiness to Lua. startUpdateGame stores the Lua handler, calls beginDownApk on the singleton,
 * and reports 1 at once if a background download thread started, or 0 if the path or storage check
 * failed. The download's result is not sent through that callback. sendMsg records it in static
 * flags, which Lua polls through isReadyForInstall, getApkDownSize and getApkAllSize. downLoadFile
 * skips the download when the saved file's modification time matches the server's Last-Modified.
 * Otherwise it writes to a ".temp" file, resumes with a Range header, and renames the file when
 * done.
 */
package org.cocos2dx.platform;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class UpdateHelper {
	/**
	 * These codes are consumed only by sendMsg. Only INIT, EXIST and FINISH change state.
	 */
	private static final int UPDATE_MSG_INIT = 0;
	private static final int UPDATE_MSG_EXIST = 1;	//无需更新
	private static final int UPDATE_MSG_FINISH = 2;//下载结束
	private static final int UPDATE_MSG_EXCEP = 3;//程序异常
	private static final int UPDATE_MSG_NO_MEMCARD = 4;//没有SDCARD
	private static final int UPDATE_MSG_ERROR_PATH = 5;
	private static final int UPDATE_MSG_ERROR_NET = 6;
	
	static UpdateHelper instance = null;
	
	public static AppActivity mActivity = null;
	private static String downUrl = null;
	
	private String filename;//全名
	private String filenametemp;//全名
	private String filePath;//存放地址
	/**
	 * fileIsExist is set when the saved file was already current, and fileFinish when a download
	 * completed. INIT clears both.
	 */
	private static boolean fileIsExist = false;//文件存在
	private static boolean fileFinish = false;
	/**
	 * fileSize is the response length plus the bytes already on disk. downLoadFileSize starts at
	 * those bytes. For example, resuming at 400 of 1000 gives a length of 600, so fileSize is 1000
	 * and the count starts at 400.
	 */
	private int fileSize = 0;
	private int downLoadFileSize = 0;
	public static int mHandlerID = -1;
	private static boolean menuCancelUpdate = false;//是否取消更新
	
	/**
	 * menuCancelUpdate is reset here only when the instance is first created. startDownFile resets
	 * it on every start.
	 */
	public static UpdateHelper getInstance(){
		if( instance == null ){
			instance = new UpdateHelper();
			menuCancelUpdate = false;
		}
		
		return instance;
	}
	
	
	public static void init(AppActivity activity) {
		mActivity = activity;
	}
	
	public static void startUpdateGame(String url,int iHandler) {
		
		mHandlerID = iHandler;
		downUrl = url;
		
		Log.d("startUpdateGame", "downUrl = " + downUrl);
		
		// beginDownApk returns before the download thread finishes, so a code of 1 means only that
		// the download started.
		int code = getInstance().beginDownApk(downUrl);
		
		DouzhiUtils.DebugLog("startUpdateGame code = " + code);
		
		callbackLua(""+code);
	}
	
	/**
	 * Takes the text after the last "/", so "a/b/game.apk" gives "game.apk".
	 */
	public static String getApkFileName(String url){
		
		getInstance().filename = url.substring(url.lastIndexOf("/")+1);
		return getInstance().filename;
	}
	
	public static int getApkDownSize(){
	
		return getInstance().downLoadFileSize;
	}
	
	public static int getApkAllSize(){
		
		return getInstance().fileSize;
	}
	
	/**
	 * Asks the server for Last-Modified, so each call makes a network request.
	 */
	public static boolean isApkFileExist(String url){
		
		return getInstance().isFileFinished(url, DouzhiUtils.getApkPath());
	}
	
	public static void cancelUpdate(){
	
		DouzhiUtils.DebugLog("cancelUpdate");
		menuCancelUpdate = true;
	}
	
	public static int isReadyForInstall(){
		// Returns 1 if either flag is set.
		return (fileFinish||fileIsExist)?1:0;
	}
	
	/**
	 * The null-path check runs first. getApkPath already returns null without storage, so a
	 * missing card is reported as a path error.
	 */
	public int beginDownApk(String url){
		filePath = DouzhiUtils.getApkPath();
		int ret = 0;
		if(filePath == null){
			sendMsg(UPDATE_MSG_ERROR_PATH);
		}else if( !DouzhiUtils.hasSdcard() ){
			sendMsg(UPDATE_MSG_NO_MEMCARD);
		}else{
			startDownFile(url);
			ret = 1;
		}
		
		return ret;
	}
	
	/**
	 * Clears the cancel flag before the thread starts. IO failures in the thread become
	 * UPDATE_MSG_EXCEP.
	 */
	public void startDownFile(final String url){
		downUrl = url;
		menuCancelUpdate = false;
		new Thread("Update Activity Thread!") {
			@Override
			public void run() {
				try {
					DouzhiUtils.DebugLog("start download url = " + downUrl);
					downLoadFile(downUrl, filePath);
				} catch (ClientProtocolException e) {
					Log.e("tag", "error: " + e.getMessage(), e);
					sendMsg(UPDATE_MSG_EXCEP);
				} catch (IOException e) {
					Log.e("tag", "error: " + e.getMessage(), e);
					sendMsg(UPDATE_MSG_EXCEP);
				}
			}//end run
		}.start();
	}//end start
	
	/**
	 * A saved file counts as finished only when its modification time equals the server's
	 * Last-Modified. downLoadFile stamps that value on each completed file.
	 */
	public boolean isFileFinished(String url,String Path){
		String downfilename = url.substring(url.lastIndexOf("/")+1);								
		File onSaveFile = new File(Path+downfilename);
		boolean bFinished = false;
		if(onSaveFile.exists()){ //File is Exist										
			try {	
				URL myURL = new URL(url);//Get Connection from serve
				HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
				if(onSaveFile.lastModified() == conn.getLastModified()){
					conn.disconnect();	
					bFinished = true;
				}else{
					conn.disconnect();
				}										
			} catch (MalformedURLException e) {
				Log.e("tag", "error: " + e.getMessage(), e);
				sendMsg(UPDATE_MSG_EXCEP);
			} catch (IOException e) {
				Log.e("tag", "error: " + e.getMessage(), e);
				sendMsg(UPDATE_MSG_EXCEP);
			}
		}
		return bFinished;
	}
	
	public void downLoadFile(String url, String Path) throws IOException {
		
		filename = url.substring(url.lastIndexOf("/") + 1);
		
		File onSaveFile = new File(Path +filename);
	    // Makes one request to compare timestamps before any download traffic.
	    if (isFileFinished(url,Path)) {
		    sendMsg(UPDATE_MSG_EXIST);
		    return;				
		}
	    
	    // A final file that does not match is out of date, so it is deleted.
	    if(onSaveFile.exists()){
	    	onSaveFile.delete();
	    }
		
		filenametemp = filename + ".temp";
		File onSaveFileTemp = new File(Path + filenametemp);
		if(onSaveFileTemp.exists()){
		}
		RandomAccessFile rwoSavedFile = null;
		FileOutputStream fos = null;
		long  mCurSize = 0;
		boolean reWriteFlag = false;
		// resume from an existing partial file, otherwise start a new one
		if(onSaveFileTemp.exists()) {		  
			  mCurSize = onSaveFileTemp.length();
			  rwoSavedFile = new RandomAccessFile(Path + filenametemp,"rw");
			  DouzhiUtils.DebugLog(onSaveFileTemp.getName() + " has " + mCurSize + " bytes ");
			  reWriteFlag = true; 
			  // Seeks to the end so new bytes follow the partial ones. mCurSize equals that length
			  // and drives the Range header.
			  rwoSavedFile.seek(rwoSavedFile.length());
			  
		}else { 
			fos = new FileOutputStream(onSaveFileTemp);
		}
		
		
		URL myURL = new URL(url);
		DouzhiUtils.DebugLog("downLoadFile  url:"+url);
		HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
		// The connection and the temp file are closed on every way out, also when the server or
		// the disk fails.
		try {
		conn.setRequestProperty("Accept-Encoding", "identity"); 
		conn.setRequestProperty("User-Agent", "NetFox"); 
		// With 400 bytes on disk this gives "bytes=400-", and a new file gives "bytes=0-".
		String sProperty = "bytes="+mCurSize+"-";
		conn.setRequestProperty("RANGE",sProperty);
		conn.connect();
		
		long httpLastModified = conn.getLastModified();
		
		int status = conn.getResponseCode();  
		DouzhiUtils.DebugLog("status : "+status);
		// A server that ignores the range sends the whole file, so the partial bytes are dropped.
		if(reWriteFlag && status == HttpURLConnection.HTTP_OK){
			rwoSavedFile.setLength(0);
			mCurSize = 0;
		}
		// Any status of 400 or above sends ERROR_NET and writes nothing. A 200 or 206 continues.
		if(status >= 400){  
			sendMsg(UPDATE_MSG_ERROR_NET);
		}else{
			InputStream is = conn.getInputStream();
			
			// getContentLength gives -1 when the length is unknown. With no resumed bytes that
			// makes fileSize 0 or less, and the IOException is caught in startDownFile.
			fileSize = conn.getContentLength() + (int)mCurSize;
			DouzhiUtils.DebugLog("fileSize : "+fileSize);
			
			if(fileSize<=0){
				throw new IOException("can't get file size !");
			}
			if(is == null){
				throw new RuntimeException("stream is null !");
			}
			byte buf[] = new byte[1024];
			
			downLoadFileSize = (int)mCurSize;
			// Clears the readiness flags before any bytes are written.
			sendMsg(UPDATE_MSG_INIT);
			do{
				int numread = is.read(buf);
				// At end of stream the temp file becomes the final file, stamped with the server
				// time so isFileFinished later treats it as complete.
				if(numread == -1){	
					onSaveFileTemp.renameTo(onSaveFile);
					onSaveFile.setLastModified(httpLastModified);
					sendMsg(UPDATE_MSG_FINISH);
					break;
				}else if( menuCancelUpdate ){
					DouzhiUtils.DebugLog("menuCancelUpdate = true");
					break;
				}
			
				// Writes go to whichever of the two handles was opened above.
				if(!reWriteFlag){
					fos.write(buf, 0, numread);	
				}else{
					rwoSavedFile.write(buf,0,numread);
				}
					downLoadFileSize += numread;
			} while (true);
			
	
			try {
				DouzhiUtils.DebugLog("disconnect !!!");
				conn.disconnect();
				is.close();
				
				if(!reWriteFlag) {
					fos.close();
				}else{
					rwoSavedFile.close();
				}
				
			} catch (Exception ex) {
				Log.e("tag", "error: " + ex.getMessage(), ex);
				sendMsg(UPDATE_MSG_EXCEP);
			}
		}
		} finally {
			conn.disconnect();
			if(!reWriteFlag) {
				fos.close();
			}else{
				rwoSavedFile.close();
			}
		}
	}
	
	
	/**
	 * Only logs and updates the readiness flags. It never notifies Lua.
	 */
	private void sendMsg(int flag) {
		 
		switch(flag){
			case UPDATE_MSG_INIT:
				DouzhiUtils.DebugLog("UPDATE_MSG_INIT");
				fileIsExist = false;
				fileFinish = false;
				break;
			case UPDATE_MSG_EXIST:
				DouzhiUtils.DebugLog("UPDATE_MSG_EXIST");
				fileIsExist = true;
				break;
			case UPDATE_MSG_FINISH:
				DouzhiUtils.DebugLog("UPDATE_MSG_FINISH");
				fileFinish = true;
				break;
			case UPDATE_MSG_EXCEP:
				DouzhiUtils.DebugLog("UPDATE_MSG_EXCEP");
				break;
			case UPDATE_MSG_NO_MEMCARD:
				DouzhiUtils.DebugLog("UPDATE_MSG_NO_MEMCARD");
				break;
			case UPDATE_MSG_ERROR_PATH:
				DouzhiUtils.DebugLog("UPDATE_MSG_ERROR_PATH");
				break;
			case UPDATE_MSG_ERROR_NET:
				DouzhiUtils.DebugLog("UPDATE_MSG_ERROR_NET");
				break;
		}
	}
	
	/**
	 * Runs on the GL thread and invokes the stored handler once, then releases it and clears it to
	 * -1.
	 */
	public static void callbackLua(final String code) {  
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if(mHandlerID > 0) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mHandlerID, code);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerID);
					mHandlerID = -1;
				}
			}
		});
	}
}
