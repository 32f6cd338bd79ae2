/*
 * Keeps the app's settings as strings in a private SharedPreferences file named ".Config". Every
 * getter reads through readConfig and falls back to a default when the key is missing. Every
 * setter writes through writeConfig. Booleans are stored as the text "Yes" or "No", and integers
 * as decimal text that Integer.parseInt reads back. Saved devices share one key whose value is a
 * chain of "address,alias,passwd" records, each ending in ";". The list methods split that chain,
 * skip empty pieces and match a record by its first comma field.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

/*
 * 配置文件对象，保存应用的配置文件，用这个类来操作
 */
public class ConfUtils {
	/**
	 * Opened once in the constructor; every read and write below goes through this one preferences
	 * object.
	 */
	private SharedPreferences mConfig;
	static final String CONNECT_ADDRESS="CONNECT_ADDRESS";
	static final String CONNECT_ALIAS="CONNECT_ALIAS";
	static final String CONNECT_PASSWD="CONNECT_PASSWD";
	static final String CONNECT_STATUE="CONNECT_STATUE";
	static final String VIDEOPARAMSET_VIEWPAGE="VIDEOPARAMSET_VIEWPAGE";
	static final String SERIAL_VIEWPAGE="SERIAL_VIEWPAGE";
	static final String GPIO_VIEWPAGE="GPIO_VIEWPAGE";
	static final String USER_ALLP2PDEVINFO="USER_ALLP2PDEVINFO";
	static final String VIDEO_FRAME_BALL="VIDEO_FRAME_BALL";
	static final String SNAP_MUSIC="SNAP_MUSIC";
	static final String RECONNECT_DEVICE="RECONNECT_DEV";
	static final String TOUCH_HOMEKEY_PROCESS="TOUCH_HOMEKEY_PROCESS";
	static final String VIDEO_SHOW_MODE="VIDEO_SHOW_MODE";
	static final String HOMEKEY_SETTING="HOMEKEY_SETTING";
	static final String LAST_ROUTER_NAME="LAST_ROUTER_NAME";
	static final String LAST_ROUTER_PASSWD="LAST_ROUTER_PASSWD";
	//touch home key process
	public final static int TOUCH_HOMEKEY_PROCESS_CLOSEVIDEO=0;
	public final static int TOUCH_HOMEKEY_PROCESS_DISCONNECT=1;
	//show video mode
	public final static int SHOW_MODE_STANDARD=1;
	public final static int SHOW_MODE_BEST_FIT=4;
	public final static int SHOW_MODE_FULLSCREEN=8;
	public ConfUtils(Context context){
		mConfig=context.getSharedPreferences(".Config",Context.MODE_PRIVATE);
	}
	private String readConfig(String key,String defautValue){
		return mConfig.getString(key, defautValue);
	
	}
	/**
	 * commit writes to storage on the calling thread before it returns, so a read right after this
	 * call sees the new value.
	 */
	private boolean writeConfig(String key,String value){
		SharedPreferences.Editor editor = mConfig.edit();
		editor.putString(key, value);
		editor.commit();
		return true;
	}
	public String getConnectAddress(){
		return readConfig(CONNECT_ADDRESS,"192.168.100.254");
	}
	public boolean setConnectAddress(String address){
		return writeConfig(CONNECT_ADDRESS,address);
	}
	/**
	 * Only the exact text "Yes" gives true; a missing key (default "No") or any other stored text
	 * gives false.
	 */
	public boolean getConnectSatue(){
		String ret=readConfig(CONNECT_STATUE,"No");
		if(ret.equals("Yes")){
			return true;
		}else {
			return false;
		}
	}
	public  void setConnectStatue(boolean statue){
		if(statue){
			 writeConfig(CONNECT_STATUE,"Yes");
		}else {
			writeConfig(CONNECT_STATUE,"No");
		}
	}
	public boolean setConnectAlias(String alias){
		return writeConfig(CONNECT_ALIAS,alias);
	}
	public String getConnectAlias(){
		return readConfig(CONNECT_ALIAS,"chird_device");
	}
	public String getConnectPasswd(){
		return readConfig(CONNECT_PASSWD,"chird");
	}
	public boolean setConnectPasswd(String passwd){
		return writeConfig(CONNECT_PASSWD,passwd);
	}
	/**
	 * Counts only non-empty pieces, so doubled separators are not counted. For example,
	 * "A,x,p;;B,y,q;" gives 2.
	 */
	public int getSaveDeviceNumber(){
		int Num=0;
		int i;
		String all=readConfig(USER_ALLP2PDEVINFO,"");
		if(!TextUtils.isEmpty(all)){
			String[] strr=all.split(";");
			for(i = 0; i < strr.length; i++) {
				String s = strr[i];
				if (!TextUtils.isEmpty(s)){
					Num++;
				}
			}
			return Num;
		}
		return 0;
	}
	/**
	 * Compares only the text before the first comma with Address, so alias and password play no
	 * part. Callers pass only non-empty records.
	 */
	private boolean checkSaveAddressExist(String UserInfo,String Address){
		String[] strr = UserInfo.split(",");
		if(strr[0].equals(Address)){
			return true;
		}
		return false;
	}
	/*
	 *  p2p device
	 */
	public boolean addSaveDeviceInfo(String Address,String Alias,String Passwd){
		// Refuses a duplicate: if any saved record has the same address, it returns false and
		// writes nothing. Otherwise it appends the record, so "A,x,p;" plus B becomes
		// "A,x,p;B,y,q;".
		String UserDev=Address+","+Alias+","+Passwd;
		String all=readConfig(USER_ALLP2PDEVINFO,"");
		String[] strr=all.split(";");
		for(String s: strr){
			if(!TextUtils.isEmpty(s)){
				if(checkSaveAddressExist(s, Address)){
					return false;
				}
			}
		}
		all+=(UserDev+";");
		Log.v("test","add:"+Address);
		writeConfig(USER_ALLP2PDEVINFO,all);
		return true;
	}
	/**
	 * Replaces every record whose address matches and keeps all other pieces in their order. It
	 * returns true even when nothing matched. Empty pieces from the split are written back as a
	 * bare ";", which the readers skip.
	 */
	public boolean modifyUserDevInfo(String Address,String Alias,String Passwd){
		String UserDev=Address+","+Alias+","+Passwd;
		String NewUser="";
		String[] strr=readConfig(USER_ALLP2PDEVINFO,"").split(";");
		for(String s : strr ){
			if(!TextUtils.isEmpty(s) && checkSaveAddressExist(s, Address)){
				NewUser+=(UserDev+";");
			}else{
				NewUser+=(s+";");
			}
		}
		writeConfig(USER_ALLP2PDEVINFO,NewUser);
		return true;
	}
	/**
	 * Drops only records equal to the whole address,alias,passwd text, so a record whose alias or
	 * password differs stays. Empty pieces are dropped as well.
	 */
	public void deleteSaveDeviceInfo(String Address,String Alias,String Passwd){
		String NewUser="";
		String UserDev=Address+","+Alias+","+Passwd;
		String[] strr=readConfig(USER_ALLP2PDEVINFO,"").split(";");
		for(String s : strr){
			if(!TextUtils.isEmpty(s)){
				if(!s.equals(UserDev)){
					NewUser+=(s+";");
				}
			}
		}
		writeConfig(USER_ALLP2PDEVINFO,NewUser);
	}
	/**
	 * Stops at the first record whose address matches and returns a boxed Boolean.
	 */
	public Boolean isExistDeviceAddress(String Address){
		String[] strr=readConfig(USER_ALLP2PDEVINFO,"").split(";");
		 Boolean exist = false; 
		for(String s : strr){
			if(!TextUtils.isEmpty(s)){
				if(checkSaveAddressExist(s,Address)){
					exist = true;
					break;
				}
			}
		}
		return exist;
	}
	/**
	 * Num is a zero-based index over non-empty records. In "A,x,p;;B,y,q;", Num 1 returns "B,y,q".
	 * It returns null when Num is negative or not below the count.
	 */
	public String getSaveDeviceInfoByNumber(int Num){
		int Cnt=0;
		String all=readConfig(USER_ALLP2PDEVINFO,"");
		if(!TextUtils.isEmpty(all)){
			String[] strr=all.split(";");
			for(String s : strr){
				if(!TextUtils.isEmpty(s)){
					if(Num==Cnt){
						return s;
					}
					Cnt++;
				}
			}
		}
		return null;
	}
	public void setAppRunCnt(int Cnt) {
		writeConfig("AppRunCnt",String.valueOf(Cnt));
	}
	/**
	 * Integer.parseInt throws NumberFormatException if the stored text is not a decimal integer.
	 */
	public int getAppRunCnt() {
		String value=readConfig("AppRunCnt","0");
		return Integer.parseInt(value);
	}
	public boolean getVideoParamSetPageShow() {
		// Shown by default (default "Yes"); the serial and GPIO pages below default to hidden.
		String show = readConfig(VIDEOPARAMSET_VIEWPAGE,"Yes");
		return show.equals("Yes");
	}
	public void setVideoParamSetPageShow(boolean isShow) {
		if(isShow){
			writeConfig(VIDEOPARAMSET_VIEWPAGE,"Yes");
		}else{
			writeConfig(VIDEOPARAMSET_VIEWPAGE,"No");
		}
	}

	public boolean getSerialPageShow() {
		String show = readConfig(SERIAL_VIEWPAGE,"No");
		return show.equals("Yes");
	}
	public void setSerialPageShow(boolean isShow) {
		if(isShow){
			writeConfig(SERIAL_VIEWPAGE,"Yes");
		}else{
			writeConfig(SERIAL_VIEWPAGE,"No");
		}
	}
	public boolean getGpioPageShow() {
		String show = readConfig(GPIO_VIEWPAGE,"No");
		return show.equals("Yes");
	}
	public void setGpioPageShow(boolean isShow) {
		if(isShow){
			writeConfig(GPIO_VIEWPAGE,"Yes");
		}else{
			writeConfig(GPIO_VIEWPAGE,"No");
		}
	}
	public boolean getVideoBallShow(){
		String show = readConfig(VIDEO_FRAME_BALL,"No");
		return show.equals("Yes");
	}
	public void setVideoBallShow(boolean isShow){
		if(isShow){
			writeConfig(VIDEO_FRAME_BALL,"Yes");
		}else{
			writeConfig(VIDEO_FRAME_BALL,"No");
		}
	}
	public boolean getOpenSnapMusic(){
		// Defaults to on when the key has never been written, as does the reconnect flag below.
		String open = readConfig(SNAP_MUSIC,"Yes");
		return open.equals("Yes");		
	}
	public void setOpenSnapMusic(boolean isOpen){
		if(isOpen){
			writeConfig(SNAP_MUSIC,"Yes");
		}else{
			writeConfig(SNAP_MUSIC,"No");
		}
	}
	public boolean getOpenReConnect(){
		String open = readConfig(RECONNECT_DEVICE,"Yes");
		return open.equals("Yes");		
	}
	public void setOpenReConnect(boolean isOpen){
		if(isOpen){
			writeConfig(RECONNECT_DEVICE,"Yes");
		}else{
			writeConfig(RECONNECT_DEVICE,"No");
		}
	}
	public int getTouchHomeKeyProcess(){
		return Integer.parseInt(readConfig(TOUCH_HOMEKEY_PROCESS,"0"));
	}
	public void setTouchHomeKeyProcess(int mode){
		writeConfig(TOUCH_HOMEKEY_PROCESS,String.valueOf(mode));
	}
	public int getVideoShowMode(){
		// When the key is missing this returns 8, which is SHOW_MODE_FULLSCREEN.
		return Integer.parseInt(readConfig(VIDEO_SHOW_MODE,"8"));
	}
	public void setVideoShowMode(int showMode){
		writeConfig(VIDEO_SHOW_MODE,String.valueOf(showMode));
	}
	public String getLastRouterName(){
		// Returns an empty string when no name has been saved, and the password getter below does
		// the same.
		return readConfig(LAST_ROUTER_NAME,"");
	}
	public boolean setLastRouterName(String name){
		return writeConfig(LAST_ROUTER_NAME,name);
	}
	public String getLastRouterPasswd(){
		return readConfig(LAST_ROUTER_PASSWD,"");
	}
	public boolean setLastRouterPasswd(String passwd){
		return writeConfig(LAST_ROUTER_PASSWD,passwd);
	}
}
