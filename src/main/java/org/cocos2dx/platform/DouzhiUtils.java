/*
 * Resolves and creates working directories under the external storage root: a hidden login
 * directory, a temp base directory, and rec and apk subdirectories inside the base. Each getter
 * rebuilds its path on every call, creates the directory if it is absent, and returns null when
 * storage is not mounted or creation fails. getRecPath and getApkPath call getBasePath first, so
 * the parent exists before the child is made.
 */
package org.cocos2dx.platform;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DouzhiUtils extends Application  {
	
	private static final String tempDir = "/mjTemp/";
	private static final String loginDir = "/.ttdwmjcode/";
	private static final String recDir = "/rec/";
	private static final String apkDir = "/apk/";
	
	private static String tempPath = "";
	private static String recPath = "";
	private static String apkPath = "";
	private static String loginPath = "";
	
	private static DouzhiUtils instance = null;
	
	private DouzhiUtils()
	{
	}
	
	/**
	 * Creates the single instance lazily. The return type is Object, so callers must cast it.
	 */
	public static Object getInstance(){
		if( instance == null ){
			instance = new DouzhiUtils();
		}
		return instance;
	}
	
	/**
	 * True only for the MEDIA_MOUNTED state, so storage mounted read-only counts as absent.
	 */
	public static boolean hasSdcard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
		        
	/**
	 * Uses mkdir rather than mkdirs, so the parent must already exist. A path that already exists
	 * returns true without being touched.
	 */
	public static boolean createPath(String path){
		boolean result = true;
		File dirFile = new File(path);
		if( !dirFile.exists() ){
			boolean ret = dirFile.mkdir();
			if(ret){
				Log.d("common tool ", "create dir " + path + " succ!");
			}else{
				Log.d("common tool ", "create dir " + path + " error!");
				result = false;
			}
		}
		return result;
	}
		        
	public static String getLoginPath(){
		
		if (DouzhiUtils.hasSdcard()) {
			// The result ends in a separator, so callers can append a file name directly.
			loginPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ loginDir;
			if (!DouzhiUtils.createPath(loginPath)) {
				loginPath = null;
			}
		} else {
			loginPath = null;
		}
	
		return loginPath;
	}
		        
	public static String getBasePath(){
		if (DouzhiUtils.hasSdcard()) {
			tempPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ tempDir;
			if (!DouzhiUtils.createPath(tempPath)) {
				tempPath = null;
			}
		} else {
			tempPath = null;
		}
	
		return tempPath;
	}
		   
	public static String getRecPath(){	        	        
		String path = getBasePath();
		if (null != path && path.length() != 0) {
			// The base path ends with "/" and recDir starts with one, which gives
			// "<root>/mjTemp//rec/". File collapses the doubled separator.
			recPath = path + recDir;
			if (!DouzhiUtils.createPath(recPath)) {
				recPath = null;
			}
		} else {
			recPath = null;
		}
		
		return recPath;
	}

	/**
	 * UpdateHelper uses this as its download directory. A null result there stops the download
	 * before it starts.
	 */
	public static String getApkPath(){
		
		String path = getBasePath();
		if (null != path && path.length() != 0) {
			apkPath = path + apkDir;
			if (!DouzhiUtils.createPath(apkPath)) {
				apkPath = null;
			}
		} else {
			apkPath = null;
		}
		
		return apkPath;
	}
	
	public static void DebugLog(String logstr){
	}
}
