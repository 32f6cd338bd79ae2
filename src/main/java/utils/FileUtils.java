/*
 * Gets sizes of files and folders and copies them through a chd_wmp_apis object, but only after
 * java.io.File reports that the source exists and can be read. Otherwise the size methods return 0
 * and the copy methods return -1. FormetFileSize turns a byte count into text with two decimals
 * and a B, KB, MB or GB unit.
 */
package utils;

import ChirdSdk.Apis.chd_wmp_apis;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {
	/**
	 * A new chd_wmp_apis object is made for each FileUtils instance and used for all native calls.
	 */
	private chd_wmp_apis WMP=new chd_wmp_apis();
	public long getFileSize(String filename){
		File tmp = new File(filename);
		if(tmp.exists() && tmp.canRead()){
			return WMP.CHD_WMP_File_GetSize(filename);
		}
		return 0;
	}
	public String getFileSizeString(String filename){
		return FormetFileSize(getFileSize(filename));
	}
	public int copyFile(String SrcFilename,String DestFilename){
		File tmp = new File(SrcFilename);
		if(tmp.exists() && tmp.canRead()){
			return WMP.CHD_WMP_File_Copy(SrcFilename,DestFilename);
		}
		return -1;
	}
	public long getFolderSize(String path){
		File tmp = new File(path);
		if(tmp.exists() && tmp.canRead()){
			return WMP.CHD_WMP_Folder_GetSize(path);
		}
		return 0;
	}
	public String getFolderSizeString(String path){
		return FormetFileSize(getFolderSize(path));
	}
	public int copyFolder(String Srcpath,String Destpath){
		File tmp = new File(Srcpath);
		if(tmp.exists() && tmp.canRead()){
			return WMP.CHD_WMP_Folder_Copy(Srcpath, Destpath);
		}
		return -1;
	}
	public boolean deleteFile(String filename){
		boolean bRet = false;
		File file = new File(filename);
		// isFile is false for directories, so a folder is never deleted and the method returns
		// false.
		if (file.isFile() && file.exists()) {
			bRet = file.delete();
		}
		return bRet;
	}
	
	/**
	 * The unit is the largest power of 1024 below the size. For example, 1536 gives 1.50KB and 512
	 * gives 512.00B. Zero returns "0B" early because "#.00" would print ".00". Negative sizes fall
	 * into the B branch.
	 */
	public String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        if(fileS == 0){
            return fileSizeString;  
        }
        if(fileS - 1024.0 < 0){
            fileSizeString = df.format((double) fileS) + "B";
        }
        else if(fileS - 1048576.0 < 0){
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        }
        else if(fileS - 1073741824.0 < 0){
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        }
        else{
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }   	
}
