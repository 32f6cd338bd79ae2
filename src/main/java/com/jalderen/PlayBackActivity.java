/*
 * Drives a landscape, full-screen player that replays recordings stored on the connected device's
 * SD card, chosen through a month calendar and a 24-hour time scale. Both pickers read a shared
 * SdCardStorageInfo cache: month queries fill its per-day flags, day queries fill its per-hour
 * flags, and runs of set hours become TVideoFile spans that are given to the ScalePanel. Picking a
 * day, dragging the scale and resuming the screen all lead into startPlayBack, which asks the
 * client to play from a timestamp. Frames come back through the client callback, which draws them,
 * loads the hours of a newly reached day, and moves the scale after a short settling count.
 */
package com.jalderen;

import ChirdSdk.Apis.st_DateInfo;
import ChirdSdk.CHD_Client;
import ChirdSdk.ClientCallBack;
import ChirdSdk.StreamView;
import ChirdSdk.StreamView.CallBack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltaTix.App;
import com.sybenia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import utils.ConfUtils;
import utils.ScalePanel;
import utils.ScalePanel.OnValueChangeListener;
import utils.TVideoFile;

public class PlayBackActivity extends Activity{
	private CHD_Client mClient;	
	private ScalePanel PlaybackTimeScalePanel;
	private RelativeLayout calendarLayout;
	private FrameLayout mVideoLayout;
	private TextView backTextView, audioTextView, snapTextView, recordTextView, calendarTextView;
	private TextView prevTextView, dateTextView, lastTextView;
	/**
	 * Day cells of the calendar, where index i is day i+1; only the first 31 slots are filled, so
	 * every loop over it stops at 31.
	 */
	private TextView[] calendarArrayTextView=new TextView[32];
	
	private StreamView  mStreamView;	
	/**
	 * Frames with a new minute to ignore before the scale follows playback again; each
	 * startPlayBack resets it to 3, so the scale keeps the requested time until the stream has
	 * sent a few frames from a different minute.
	 */
	private int  mDelayUpdateTiemCnt=0;
	/**
	 * Time last requested or shown; onResume restarts from it, and the frame callback compares
	 * each frame against it.
	 */
	private st_DateInfo showPlaybackDate= new st_DateInfo();
	private Calendar mPlaybackCalendar;
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * Cache of the month and day being browsed, shared by the calendar, the scale and the month
	 * and day queries.
	 */
	private SdCardStorageInfo sdcardInfo=new SdCardStorageInfo();
	    /**
	     * Every recorded span loaded so far, across all days; entries are only ever added, and the
	     * scale panel always receives the whole list.
	     */
	    List<TVideoFile> mHoursDateList=new ArrayList<TVideoFile>();//添加小时list
		private List<TVideoFile> mRecorddDataArrayList =new ArrayList<TVideoFile>();
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_playback);
		mClient=App.getInstance().mClient;
		
		// Views must be bound first, because the listener setups below dereference them.
		GetViewId();
		clientCallbackListener();
		ButtonOnClickListener();
		TimeScalePanelOnClickListener();
		calendarLayoutListener();		
	}
	
	@Override
	protected void onResume() {
		// When showPlaybackDate's year is not the current year, the month map and today's hours
		// are fetched off the UI thread, and then playback starts at noon today; otherwise
		// playback resumes from the last shown time.
		if(showPlaybackDate.year!=mCalendar.get(Calendar.YEAR)){			
			new Thread(new Runnable(){ 
				@Override 
				public void run() {
					GetMonthlyVideoStatus(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1);
					GetDailyVideoStatus(mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH));
					// View updates go back to the UI thread only after both queries have filled
					// sdcardInfo.
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							if(mClient.getPlaybackAudioPlay()){	
								audioTextView.setBackgroundResource(R.drawable.selector_btn_openaudio);
							}else{
								audioTextView.setBackgroundResource(R.drawable.selector_btn_closeaudio);
							}
							ShowDailyVideoStatusToScalePannel();
							// Flag 0 leaves showPlaybackDate as it is; the frame callback sets it
							// once frames from a new minute arrive.
							startPlayBack(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1,
									mCalendar.get(Calendar.DAY_OF_MONTH),
									12, 0, 0, 0);
						}
					});
					
				} 
			}).start();
		}else{		
			startPlayBack(showPlaybackDate.year, showPlaybackDate.month,
					showPlaybackDate.day, showPlaybackDate.hour, showPlaybackDate.min,
					showPlaybackDate.sec, 1);
		}
		super.onResume();
	}
	
	protected void onPause() {		
		// Recording is stopped only while the client is connected and in playback mode.
		if(mClient.isConnect() && mClient.isPlayback())
		{
			mClient.stopRecord();
		}
		super.onPause();
	}
	
	private void GetViewId(){
		mVideoLayout=(FrameLayout) findViewById(R.id.VideoLayout);
		// Tapping the video hides the calendar overlay.
		mStreamView=new StreamView(this, new CallBack() {
			@Override
			public void onClick() {
				calendarLayout.setVisibility(View.GONE);
			}
			@Override
			public void callbackSurface(Surface surface) {	}
			@Override
			public void callbackDestroy() {	}
		});
		mVideoLayout.addView(mStreamView);
		// Best fit, with touch zoom.
		mStreamView.setShowMode(ConfUtils.SHOW_MODE_BEST_FIT);
		mStreamView.setSupportTouchZoom(true);
		mPlaybackCalendar=Calendar.getInstance();
		
		PlaybackTimeScalePanel=(ScalePanel) findViewById(R.id.PlaybackTimeScalePanel);
		backTextView=(TextView) findViewById(R.id.backTextView);
		audioTextView=(TextView) findViewById(R.id.audioTextView);
		snapTextView=(TextView) findViewById(R.id.snapTextView);
		recordTextView=(TextView) findViewById(R.id.recordTextView);
		calendarTextView=(TextView) findViewById(R.id.calendarTextView);
		calendarLayout=(RelativeLayout) findViewById(R.id.calendarLayout);
		prevTextView=(TextView) findViewById(R.id.prevTextView);
		dateTextView=(TextView) findViewById(R.id.dateTextView);
		lastTextView=(TextView) findViewById(R.id.lastTextView);
		calendarArrayTextView[0]=(TextView) findViewById(R.id.calendarTextView1);
		calendarArrayTextView[1]=(TextView) findViewById(R.id.calendarTextView2);
		calendarArrayTextView[2]=(TextView) findViewById(R.id.calendarTextView3);
		calendarArrayTextView[3]=(TextView) findViewById(R.id.calendarTextView4);
		calendarArrayTextView[4]=(TextView) findViewById(R.id.calendarTextView5);
		calendarArrayTextView[5]=(TextView) findViewById(R.id.calendarTextView6);
		calendarArrayTextView[6]=(TextView) findViewById(R.id.calendarTextView7);
		calendarArrayTextView[7]=(TextView) findViewById(R.id.calendarTextView8);
		calendarArrayTextView[8]=(TextView) findViewById(R.id.calendarTextView9);
		calendarArrayTextView[9]=(TextView) findViewById(R.id.calendarTextView10);
		calendarArrayTextView[10]=(TextView) findViewById(R.id.calendarTextView11);
		calendarArrayTextView[11]=(TextView) findViewById(R.id.calendarTextView12);
		calendarArrayTextView[12]=(TextView) findViewById(R.id.calendarTextView13);
		calendarArrayTextView[13]=(TextView) findViewById(R.id.calendarTextView14);
		calendarArrayTextView[14]=(TextView) findViewById(R.id.calendarTextView15);
		calendarArrayTextView[15]=(TextView) findViewById(R.id.calendarTextView16);
		calendarArrayTextView[16]=(TextView) findViewById(R.id.calendarTextView17);
		calendarArrayTextView[17]=(TextView) findViewById(R.id.calendarTextView18);
		calendarArrayTextView[18]=(TextView) findViewById(R.id.calendarTextView19);
		calendarArrayTextView[19]=(TextView) findViewById(R.id.calendarTextView20);
		calendarArrayTextView[20]=(TextView) findViewById(R.id.calendarTextView21);
		calendarArrayTextView[21]=(TextView) findViewById(R.id.calendarTextView22);
		calendarArrayTextView[22]=(TextView) findViewById(R.id.calendarTextView23);
		calendarArrayTextView[23]=(TextView) findViewById(R.id.calendarTextView24);
		calendarArrayTextView[24]=(TextView) findViewById(R.id.calendarTextView25);
		calendarArrayTextView[25]=(TextView) findViewById(R.id.calendarTextView26);
		calendarArrayTextView[26]=(TextView) findViewById(R.id.calendarTextView27);
		calendarArrayTextView[27]=(TextView) findViewById(R.id.calendarTextView28);
		calendarArrayTextView[28]=(TextView) findViewById(R.id.calendarTextView29);
		calendarArrayTextView[29]=(TextView) findViewById(R.id.calendarTextView30);
		calendarArrayTextView[30]=(TextView) findViewById(R.id.calendarTextView31);
	}
	
	private void ButtonOnClickListener(){
		backTextView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				// Returns result code 12 with an empty intent before closing.
				setResult(12, intent);
				finish();
			}
		});
		audioTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The audio state is inverted from the client's current value, and the icon then
				// follows the new state.
				Boolean isplay=!mClient.getPlaybackAudioPlay();
				mClient.setPlaybackAudioPlay(isplay);
				if(!isplay){					
					audioTextView.setBackgroundResource(R.drawable.selector_btn_closeaudio);
				}else{
					audioTextView.setBackgroundResource(R.drawable.selector_btn_openaudio);
				}
			}
		});
		snapTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		recordTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		calendarTextView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Opening the calendar redraws it from the month data currently held in
				// sdcardInfo.
				calendarLayout.setVisibility(calendarLayout.getVisibility()==View.GONE? View.VISIBLE:View.GONE);
				if(calendarLayout.getVisibility()!=View.GONE){
					showVideoStateToCalendarLayout(sdcardInfo);
				}				
			}
		});		
	}
	
	/**
	 * Listener for one calendar cell; it keeps the cell so that onClick can find the day index.
	 */
	public class CalendarDataTextViewListener implements View.OnClickListener {
		private TextView calendarTextView;
		public CalendarDataTextViewListener(TextView caltextView) {
			super();
			calendarTextView=caltextView;
		}		
		@Override
		public void onClick(View arg0) {
			// The cell index is found by identity; if no cell matches, Cnt stays 0 and day 1 is
			// used.
			int Cnt=0;
			for(int i=0; i<31; i++){
				if(calendarTextView==calendarArrayTextView[i]){
					Cnt=i;
					break;
				}
			}			
			// A day flagged zero in the month map only shows a toast. For a flagged day, its hours
			// are fetched and drawn only when that day has no spans yet, and playback then starts
			// at 12:00 of that day; e.g. cell index 4 plays day 5 at noon.
			if(sdcardInfo.dayStates[Cnt]!=0){
				sdcardInfo.day=Cnt+1;				
				if(!isExistDailyVideoStatusForList(sdcardInfo.year, sdcardInfo.month, sdcardInfo.day)){
					GetDailyVideoStatus(sdcardInfo.year, sdcardInfo.month,
							sdcardInfo.day);
					ShowDailyVideoStatusToScalePannel();
				}				
				startPlayBack(sdcardInfo.year,sdcardInfo.month,sdcardInfo.day,12,0,0,0);
			}
			else{
				String str=sdcardInfo.year+"-"+sdcardInfo.month+"-"+(Cnt+1)+"无录像";
				Toast.makeText(getApplicationContext(),str, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void calendarLayoutListener(){
		// An empty listener still makes the layout clickable, so the layout itself takes taps on
		// it.
		calendarLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
			}
		});
		
    	prevTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Month 1 steps back to month 12 of the previous year.
				int year = sdcardInfo.year, mon = sdcardInfo.month - 1;
				if (mon <= 0) {
					mon = 12;
					--year;
				}
				// differ counts the months from the target up to now; e.g. now month 8 and target
				// month 2 of the same year gives 6, which is refused, so only the current month
				// and the five before it can be shown.
				int differ = (mCalendar.get(Calendar.YEAR) - year) * 12 + (mCalendar.get(Calendar.MONTH) + 1 - mon);
				if (differ >= 6) {
					Toast.makeText(getApplicationContext(), "只允许查询最近6个月内的录像情况", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Only the month map is fetched; the calendar is redrawn, but playback and the
					// scale stay as they are.
					GetMonthlyVideoStatus(year, mon);
					showVideoStateToCalendarLayout(sdcardInfo);
				}
			}
		});
    	lastTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Month 12 rolls over to month 1 of the next year; a negative differ means the
				// target lies after the current month.
				int year = sdcardInfo.year, mon = sdcardInfo.month + 1;
				if (mon > 12) {
					mon = 1;
					++year;
				}
				int differ = (mCalendar.get(Calendar.YEAR) - year) * 12 + (mCalendar.get(Calendar.MONTH) + 1 - mon);
				if (differ < 0) {
					Toast.makeText(getApplicationContext(), "已查询到最新录像", Toast.LENGTH_SHORT).show();
					return;
				} else {
					GetMonthlyVideoStatus(year, mon);
					showVideoStateToCalendarLayout(sdcardInfo);
				}
			}
		});
		
		// Each cell gets its own listener instance, bound to that cell.
		for (int i = 0; i < 31; i++) {
			calendarArrayTextView[i].setOnClickListener(new CalendarDataTextViewListener(calendarArrayTextView[i]));
		}
	}
	
	private void TimeScalePanelOnClickListener(){
		PlaybackTimeScalePanel.setValueChangeListener(new OnValueChangeListener() {			
			@Override
			public void onValueChangeEnd(Calendar c) {
					// Scale months are 0-based, so 1 is added; flag 1 stores the picked time in
					// showPlaybackDate.
					startPlayBack(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1,
							c.get(Calendar.DAY_OF_MONTH),c.get(Calendar.HOUR_OF_DAY),
							c.get(Calendar.MINUTE),c.get(Calendar.SECOND),1);
			}
			
			@Override
			public void onValueChange(float angle) {				
			}
		});
	}
	
	private void showVideoStateToCalendarLayout(SdCardStorageInfo sdcardinfo){
		dateTextView.setText(sdcardinfo.year+"-"+sdcardinfo.month);
		for(int i=0; i<31; i++){
			// Cells past the month's length are made INVISIBLE, so they keep their space in the
			// grid.
			calendarArrayTextView[i].setVisibility(i<sdcardinfo.daylength? View.VISIBLE : View.INVISIBLE);
			if(sdcardinfo.dayStates[i]!=0){
				calendarArrayTextView[i].setBackgroundResource(R.drawable.bg_calendar_havedata);
			}else{
				calendarArrayTextView[i].setBackgroundResource(R.drawable.bg_calendar_nodata);
			}
		}	
	}
	
	/**
	 * Queries the device only when the month changes, so repeated calls for the same month reuse
	 * dayStates. Year and month are stored before the query, so a later call for that month also
	 * skips it after a result of zero or less, which only clears bget.
	 */
	public void GetMonthlyVideoStatus(int year, int mon){
    	if ( (sdcardInfo.year != year || sdcardInfo.month != mon) ){
    		sdcardInfo.year = year;
    		sdcardInfo.month = mon;
    		sdcardInfo.daylength = mClient.getRecordState(sdcardInfo.year, sdcardInfo.month, sdcardInfo.dayStates); //这里获取这个月的时间轴
    		if(sdcardInfo.daylength <= 0){
    			sdcardInfo.bget=false;
    			return;
    		}
    	}    	
    }
	
	/**
	 * Fills sdcardInfo.hourStates for the given date; the log line prints sdcardInfo's year and
	 * month, which may differ from the date asked for.
	 */
	public void GetDailyVideoStatus(int year, int month, int day) {
		// sdcardInfo.day is set before the query whatever its result, and hourStates is passed for
		// the device's 24 hourly flags.
		sdcardInfo.day = day; // 当前选中月的那一天
		int rn = mClient.getRecordStateForDay(year, month, sdcardInfo.day,
				sdcardInfo.hourStates);
		if (rn >= 0) {
			// 这里获取到这一天的小时时间轴
			Log.v("test", " " + sdcardInfo.year + "-"
					+ sdcardInfo.month + "-" + sdcardInfo.day
					+ " 24小时录像情况:");
			for (int i = 0; i < 24; ++i) {
				if (sdcardInfo.hourStates[i] == 1) {
					Log.v("test", " " + i);
				}
			}
		}
	}
	
	/**
	 * A day counts as loaded when any span in mHoursDateList starts on it; Calendar months are
	 * 0-based, hence the +1.
	 */
	private Boolean isExistDailyVideoStatusForList(int syear, int smonth, int sday) {
		if (mHoursDateList != null) {
			for (int i = 0; i < mHoursDateList.size(); i++) {
				TVideoFile file = mHoursDateList.get(i);
				int year=file.startTime.get(Calendar.YEAR);
				int mon=file.startTime.get(Calendar.MONTH) + 1;
				int day=file.startTime.get(Calendar.DAY_OF_MONTH);
				if(syear== year &&
					smonth==mon &&
					sday==day){
					return true;
				}
			}
		}
		return false;
	}
	
	public void ShowDailyVideoStatusToScalePannel() {
		// Turns each run of nonzero hourly flags into one span whose end hour is the first empty
		// hour. E.g. with flags set at 3, 4, 5, 22 and 23, the run from 3 ends when hour 6 is
		// zero, giving 3:00 to 6:00; the run from 22 is still open after the loop and closes at
		// 23:59.
		if(!isExistDailyVideoStatusForList(sdcardInfo.year, sdcardInfo.month, sdcardInfo.day)){
			int shour = 0, ehour = 0;
			boolean flag = false;
			for (int i = 0; i < 24; ++i) {
				if (!flag) {
					if (sdcardInfo.hourStates[i] != 0) {
						shour = i;
						flag = true;
					}
				} else if (sdcardInfo.hourStates[i] == 0) {
					flag = false;
					ehour = i;
					addVideoTimeDataList(sdcardInfo.year,
							sdcardInfo.month, sdcardInfo.day, shour, 0,ehour,0);
				}
			}
			if (flag) {
				addVideoTimeDataList(sdcardInfo.year,
						sdcardInfo.month, sdcardInfo.day, shour,0, 23,59);
			}
			// The whole cumulative list is passed on, not just this day's spans.
			PlaybackTimeScalePanel.setTimeData(mHoursDateList);
		}
	}
	
	/*根据年,月,日重新初始化PlaybackTimeScalePanel的相应值，并更新sdcardarray结构里的值*/
	private void getPlaybackInformation(int year, int mon, int day) {
		if (!sdcardInfo.bget || sdcardInfo.year != year || sdcardInfo.month != mon) {
			sdcardInfo.year = year;
			sdcardInfo.month = mon;
			sdcardInfo.daylength = mClient.getRecordState(sdcardInfo.year, sdcardInfo.month, sdcardInfo.dayStates); //这里获取这个月的时间轴
			if (sdcardInfo.daylength <= 0) {
				return;
			}
			sdcardInfo.bget = true;
		}
		// 传入的日期无效或当天没有录像时，找到这个月中最新有录像的日期
		if (day == 0 || sdcardInfo.daylength < day || sdcardInfo.dayStates[day - 1] == 0) {
			for (int i = sdcardInfo.daylength; i >= 0; --i) {
				if (sdcardInfo.dayStates[i] != 0) {
					sdcardInfo.day = i;
					break;
				}
			}
		} else { //否则直接使用传入的日期
			sdcardInfo.day = day;
		}
		// 根据上面选出的日期得到这天的时间轴
		int rn = mClient.getRecordStateForDay(sdcardInfo.year, sdcardInfo.month, sdcardInfo.day,	sdcardInfo.hourStates);
		if (rn >= 0) {
			// 这里获取到这一天的小时时间轴
			for (int i = 0; i < 24; ++i) {
				if (sdcardInfo.hourStates[i] == 1) {
					// sdcardInfo.hour becomes the first hour holding a recording.
					sdcardInfo.hour = i;
					break;
				}
			}
			int shour = 0, ehour = 0;
			boolean flag = false;
			for (int i = 0; i < 24; ++i) {
				if (!flag) {
					if (sdcardInfo.hourStates[i] != 0) {
						shour = i;
						flag = true;
					}
				} else if (sdcardInfo.hourStates[i] == 0) {
					flag = false;
					ehour = i;
					addVideoTimeDataList(sdcardInfo.year,
							sdcardInfo.month, sdcardInfo.day, shour,0, ehour,0);
				}
			}
			if (flag) {
				addVideoTimeDataList(sdcardInfo.year,
						sdcardInfo.month, sdcardInfo.day, shour, 0, 23,59);
			}
			PlaybackTimeScalePanel.setTimeData(mHoursDateList);
		}
		else{
			Log.v("test", "获取24小时录像状态失败\n");
		}
	}
		
	//开始回放函数
	private void startPlayBack(int year, int mon, int day, int hour, int min,int sec, int flag){
		// Nothing happens while disconnected, so no state changes then either.
		if(mClient.isConnect()){
			st_DateInfo dateinfo=new st_DateInfo();
			dateinfo.setTimestamp(year, mon, day, hour, min, sec);
			// Only flag 1 records the requested time, while the countdown is reset on every start.
			if (flag == 1) {
				showPlaybackDate.setTimestamp(year, mon, day, hour, min, sec);
			}
			mDelayUpdateTiemCnt = 3;
			Log.v("test", "start play " + year + "-" + mon + "-"
					+ day + " " + hour + ":"
					+ min + ":" + sec);
			mClient.startPlayback(dateinfo);
		}
	}
	
	private void clientCallbackListener(){		
		mClient.setClientCallBack(new ClientCallBack() {				
			@Override
			public void videoStreamDataCallBack(int codetype, int width, int height, int datalen, byte[] data) {		}			
			@Override
			public void videoStreamBitmapCallBack(Bitmap bitmap) {	}			
			@Override
			public void recordTimeCountCallBack(String time) {	}			
			@Override
			public void serialDataCallBack(int datalen, byte[] data) {	}
			
			@Override
			public void disConnectCallBack() {
				// Disconnecting and finishing run 5000 ms after the toast is shown.
				Toast.makeText(getApplicationContext(),"设备已断线，SD卡录像回放自动退出", Toast.LENGTH_LONG).show();
				new Handler().postDelayed(new Runnable(){public void run() {
					mClient.disconnectDevice();
					finish();
				}}, 5000);
			}
			@Override
			public void audioDataCallBack(int datalen, byte[] data) {	}			
			@Override
			public void paramChangeCallBack(int type) {	}
			
			@Override
			public void playbackStreamBitmapCallBack(st_DateInfo date,Bitmap bitmap) {
				mStreamView.showBitmap(bitmap);
				// When playback reaches a day other than the shown one, that day's hours are
				// loaded unless the list already holds spans for it.
				if (showPlaybackDate.day != date.day
						|| showPlaybackDate.month != date.month
						|| showPlaybackDate.year != date.year) {
					Log.v("test", "更新24小时录像情况");
					if (!isExistDailyVideoStatusForList(date.year, date.month, date.day)) {
						GetDailyVideoStatus(date.year, date.month, date.day);
						ShowDailyVideoStatusToScalePannel();
					}
				}
				// The comparison stops at the minute, so frames within the same minute never move
				// the scale.
				if (showPlaybackDate.min != date.min
						|| showPlaybackDate.hour != date.hour
						|| showPlaybackDate.day != date.day
						|| showPlaybackDate.month != date.month
						|| showPlaybackDate.year != date.year) {
					// After a seek the counter is 3: the first two frames with a new minute are
					// ignored, and the third updates showPlaybackDate and the scale. After that
					// the counter stays at 0, so each new minute updates at once.
					if (--mDelayUpdateTiemCnt <= 0) {
						mDelayUpdateTiemCnt = mDelayUpdateTiemCnt > 0 ? mDelayUpdateTiemCnt : 0;
						showPlaybackDate.setTimestamp(date.year, date.month, date.day, date.hour, date.min,
								date.sec);
						setPlaybackTimeScalePannel(showPlaybackDate);
					}
				}
			}

			@Override
			public void snapBitmapCallBack(String FilePath, Bitmap bitmap,
					int width, int height) {				
			}

			@Override
			public void recordStopBitmapCallBack(String FilePath, Bitmap bitmap) {				
			}
		});
	}
	
	private void setPlaybackTimeScalePannel(st_DateInfo date) {
		// Calendar months are 0-based, so 1 is taken off.
		mPlaybackCalendar.set(date.year, date.month - 1, date.day, date.hour,
				date.min, date.sec);
		PlaybackTimeScalePanel.setCalendar(mPlaybackCalendar);
	}
	
	/**
	 * Seconds are always 0; the end hour and minute come straight from the caller.
	 */
	private void addVideoTimeDataList(int year, int month, int day, int shour,int smin, int ehour, int emin) {
		TVideoFile file = new TVideoFile();
		file.setStartTime(year, month, day, shour, smin, 0);
		file.setEndTime(year, month, day, ehour, emin, 0);
		mHoursDateList.add(file);
	}
	
}
