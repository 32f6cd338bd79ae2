/*
 * Holds a video file's start and end times as Calendar objects, both set to the current time when
 * created. The setters take months counted from 1.
 */
package utils;

import java.util.Calendar;

public class TVideoFile {
    public Calendar startTime;
    public Calendar endTime;
    
    public TVideoFile(){
        startTime=Calendar.getInstance();
        endTime=Calendar.getInstance();
    }
    // mon is 1-based; Calendar months are 0-based
    public void setStartTime(int year,int mon,int day,int hour,int min,int sec){
    	startTime.set(year, mon - 1, day, hour, min, sec);
    }
    public void setEndTime(int year,int mon,int day,int hour,int min,int sec){
        // Calendar.set with these fields leaves the milliseconds taken from construction time
        // unchanged.
        endTime.set(year, mon - 1, day, hour, min, sec);
    }
}
