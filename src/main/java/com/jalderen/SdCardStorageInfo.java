/*
 * Holds the playback screen's cached recording map: per-day flags for one year and month, and
 * per-hour flags for the chosen day.
 */
package com.jalderen;

public class SdCardStorageInfo {	
	public Boolean bget=false;
	public int  year = 0; //!< 2013    
	public int  month = 0;//!< 10    
	public int daylength = 0;
	public byte dayStates[] = new byte[32]; //!< 有效文件为1，无效文件为0     
	public int day = 0;//!< 9    
	public byte hourStates[] = new byte[24]; //!< 有效文件为1，无效文件为0 
	public int hour;
	
	public SdCardStorageInfo(){
		for(int i=0; i<32; i++){
			dayStates[i]=0;
		}
		for(int i=0; i<24; i++){
			hourStates[i]=0;
		}
	}
	
}
