/*
 * Builds "snap" and "record" directories under a given root and hands out time-stamped file paths
 * inside them. Each getter first calls checkDefaultDir, which rebuilds the paths and creates the
 * directories again when the root is missing or cannot be read and written.
 */
package utils;

import android.annotation.SuppressLint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DirUtils {
	public  String mRootPath = null;
	private  String mPicPath=null;
	private  String mRecordPath=null;
	public DirUtils(String rootpath){
		mRootPath=rootpath;
		mPicPath=mRootPath+"/snap";
		mRecordPath=mRootPath+"/record";
		createFiles(mRootPath);
		createFiles(mPicPath);
		createFiles(mRecordPath);
	}
	public boolean isExistAndWrite(String path){
		boolean ret = false;
		if(path!=null){
			File tmp = new File(path);
			if(tmp.exists()){
				if(tmp.canWrite() && tmp.canRead()){
					ret =true;
				}
			}
		}
		return ret;
	}
	private boolean createFiles(String filename){
		File tmp = new File(filename);
		if(!tmp.exists()){
			// mkdirs also creates any missing parents; its result is ignored and the method always
			// returns true.
			tmp.mkdirs();
		}
		return true;
	}
	private void checkDefaultDir(){
		if(mRootPath == null || !isExistAndWrite(mRootPath)){
			mPicPath=mRootPath+"/snap";
			mRecordPath=mRootPath+"/record";
			createFiles(mRootPath);
			createFiles(mPicPath);
			createFiles(mRecordPath);
		}
	}
	@SuppressLint("SimpleDateFormat")
	private String getTimesString(){
		// After the replacements, spaces become "_" and colons become "-", so a time such as
		// 12:30:05 appears as 12-30-05 and the name holds no spaces or colons.
		SimpleDateFormat dateFormat24 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss:SS");
		String times=dateFormat24.format(Calendar.getInstance().getTime());
		times=times.replace(" ", "_");
		times=times.replace(":", "-");		
		return times;
	}
	public String getPicturePath(){
		checkDefaultDir();
		return mPicPath;
	}

	public String getRecordPath() {
		checkDefaultDir();
		return mRecordPath;
	}
	public String getPictureSaveFileName(){
		checkDefaultDir();
		File tmp = new File(mPicPath);
		if(!tmp.exists()){
			tmp.mkdirs();
		}
		return mPicPath+"/"+getTimesString()+".jpg";
	}
	public  String getRecordSaveFileName() {
		checkDefaultDir();
		File tmp = new File(mRecordPath);
		if(!tmp.exists()){
			tmp.mkdirs();
		}
		// No extension is added here, unlike the picture name, which ends in ".jpg".
		return mRecordPath+ "/"+getTimesString();
	}
}
