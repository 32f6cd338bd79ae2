/*
 * Creates the process-wide application object and builds the objects that every screen shares.
 * These are the audio/video client, the configuration reader and the directory helper. The client
 * and the directory helper are both rooted at a "sybenia" folder on the first storage volume.
 * Other classes reach all of these through getInstance() once onCreate has run. The public flags
 * are plain fields that other code reads and writes.
 */
package com.daltaTix;

import ChirdSdk.CHD_Client;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.lang.reflect.Method;

import utils.ConfUtils;
import utils.DirUtils;

public class App extends Application {

	/**
	 * Holds the single instance and is set in onCreate. It is null until the platform has created
	 * the application.
	 */
	private static App 					mInstance;
	
	/**
	 * 设备音视频客户端
	 */
	public  CHD_Client 					mClient;
	
	/**
	 * 配置信息读取类
	 */
	public ConfUtils 					mConf;
	
	/**
	 * 路径信息
	 */
	public DirUtils 					mDir;
	/**
	 * 是否连接上设备
	 */
	public boolean 						isConnectDevice;
	
	/**
	 * 系统界面返回标志信息
	 */
	public boolean 						isSystemPageBack;
	
	/**
	 * 启动菜单
	 */
	public boolean 						mStartRun;
	
	public static App getInstance(){
		return mInstance;
	}
	
	public void onCreate() {
		super.onCreate();
		// Set before the shared objects are built, so getInstance() already returns this object
		// while they are created.
		mInstance = this;

		/*
		 * 存储在内置卡目录
		 */
		String savePath =  getInSdCardPath()+"/sybenia" ;
		
		/*
		 * 创建音视频客户端,并设置存储目录
		 */
		mClient = new CHD_Client();
		// The same savePath is given to DirUtils below, so the client's storage and the directory
		// helper share one root.
		mClient.setStoragePath(savePath);
		
		//打开程序配置信息读取
		mConf = new ConfUtils(this);
		
		mDir  = new DirUtils(savePath);
		//标记开启菜单
		mStartRun = true;
		isSystemPageBack = false;
	}
	
	@SuppressLint("NewApi")
	private String getInSdCardPath() {
	        String path = null;

	        try {
	            StorageManager storageManager = (StorageManager) this.getSystemService(STORAGE_SERVICE);
	            // The method is looked up by reflection. Any failure here, such as a missing
	            // method, an access error or a bad cast, goes to the catch.
	            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
	            String[] volumes = (String[])getVolumePaths.invoke(storageManager);
	            // Index 0 is taken as the internal volume; an empty array throws and lands in the
	            // catch.
	            path = volumes[0];
	            
	        } catch (Exception e) {
	            // A failure is logged and the primary external storage is used instead.
	            Log.e("video", "getPrimaryStoragePath() failed", e);
	        }
	        // Path is still null only when the lookup threw, so the fallback covers every failure.
	        if (path == null) {
	            path = Environment.getExternalStorageDirectory().getPath();
	        }
	        return path;
	}


	@SuppressLint("NewApi")
	@SuppressWarnings("unused")
	private String getOutSdCardPath() {
	        String path = null;

	        try {
	            StorageManager storageManager = (StorageManager) this.getSystemService(STORAGE_SERVICE);
	            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
	            String[] volumes = (String[])getVolumePaths.invoke(storageManager);
	            // Index 1 is taken as the second volume. With only one volume the index throws,
	            // and the method logs the error and returns null.
	            path = volumes[1];
	        } catch (Exception e) {
	            Log.e("video", "getSecondaryStoragePath() failed", e);
	        }
	        return path;
	}
}
