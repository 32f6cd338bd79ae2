/*
 * Runs the live video screen for a networked camera. It lays out a stream view and a toolbar,
 * connects through the application-wide client on a background thread, and copies the client's
 * state into the controls: connection, recording, audio, SD card, format, resolution and frame
 * rate. onCreate builds the views and listeners once. Each onResume reinstalls the client
 * callbacks, starts a watchdog that reconnects or reopens the stream every 3 seconds, and
 * refreshes the UI; onPause stops that watchdog and, after a home-key press, closes the stream or
 * disconnects. Warnings raised by buttons and callbacks travel as Message codes to one Handler,
 * which shows a dialog or a toast.
 */
package com.fentaNia;

import ChirdSdk.Apis.st_DateInfo;
import ChirdSdk.Apis.st_StorageInfo;
import ChirdSdk.CHD_Client;
import ChirdSdk.CHD_LocalScan;
import ChirdSdk.ClientCallBack;
import ChirdSdk.StreamView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.brisaRa.FileActivity;
import com.daltaTix.App;
import com.jalderen.PlayBackActivity;
import com.sybenia.R;

import customDialog.OptionDialog;
import customDialog.WarningDialog;

import java.io.File;
import java.text.DecimalFormat;

import utils.ConfUtils;
import utils.DialogUtil;

/**
 * The client, the saved configuration and the save directories all come from App.getInstance(), so
 * connection and stream state are shared with other pages. FileActivity and PlayBackActivity are
 * opened for results with request codes 10 and 12.
 */
public class VideoActivity extends Activity
{
	private StreamView mStreamView;
	private RelativeLayout VideoBallLayout;
	private ImageView ThumbnailImageView;
	private TextView VideoBallFpsTextView;
	private TextView VideoBallBpsTextView;
	private FrameLayout mVideoLayout;
	/**
	 * Views of the settings panel, which is shown and hidden by the settings button and hidden
	 * again by taps on the video area.
	 */
	private LinearLayout VideoParamSetRLayout,FormatLayout,ResoluLayout,videoShowStandardLayout,videoShowBestFitLayout,videoShowFullscreenLayout;
	private LinearLayout ControlButtonLlayout;
	private TextView FormatTextView,ResoluTextView,FpsTextView;
	private TextView bestfitTextView,fullscreenTextView,standardTextView;
	private TextView BackTextView,SdCardTextView,SettingTextView,AudioTextView,MicTextView;
	private ImageButton FileTextView;
	private TextView RecordTextView,SnapTextView,RecordTimeTextView;
	private SeekBar FpsSeekBar;
	private TextView videoParamSettingViewCloseButton;

	private CHD_LocalScan mScan;
	private CHD_Client mClient;
	/**
	 * Codes for mHandler.handleMessage; SendMessage puts them in Message.what.
	 */
	private static final int SIGNAL_DEVICE_NO_CONNECT = 1;
	private static final int SIGNAL_DEVICE_RECONNECT = 2;
	private static final int SIGNAL_AUDIO_OPEN_FAIL = 3;
	private static final int SIGNAL_RECORD_STORAGE_LOW = 4;
	private static final int SIGNAL_TEST = 4;
	public static final int SIGNAL_LOCALSCAN = 0;
	public static final int LOCALSCANDEVICE_TIME = 1000;
	/**
	 * Free-space floor in megabytes, compared with getAvailableMemorySize(). Below it, a recording
	 * is refused when it would start and is stopped on the next record-time tick.
	 */
	private static final int RECORD_STORAGE_SPACE_MIN = 50;//兆
	private Handler mHandler;
	private Handler thumbnailHandler;
	private Runnable thumbnailRunnable;
	private WarningDialog WarmDialog;
	private boolean isAudioOpen = false;
	private boolean isFirstRun = true;
	private boolean isGotoMainActivity;
	private boolean isGotoOtherPage;
	private boolean isActive = true;
	private Dialog LoadingDialog = null;
	/**
	 * Countdown read by thumbnailRunnable, which lowers it by one every 100 ms and hides the
	 * thumbnail when it reaches 1. For example, a value of 5 hides the thumbnail after four ticks,
	 * about 400 ms.
	 */
	private int mTimeNum = 0;
	/**
	 * Read once in onCreate. connectDevice skips the connect call while mAddress is null.
	 */
	private String mAddress = null;
	private String mPasswd = null;
	private OptionDialog mFormatDialog,mResoluDialog;
	/**
	 * Set by mHomeKeyEventReceiver and read in onPause to choose between a normal pause and a
	 * home-key pause; cleared in both onResume and onPause.
	 */
	private boolean isHomeKeyTouch = false;
	/**
	 * Overwritten with the width and height of each resolution chosen in the resolution dialog.
	 */
	private int gwidth = 640,gheight = 480;
	/**
	 * Keeps a single connect thread at a time. It is set before the thread starts and cleared on
	 * the UI thread only after the result has been shown.
	 */
	private boolean inConnect = false;
	
	//----------------------------------------------------------------------------------------------------------------------//

	/**
	 * Activity 创建函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);														//去掉标题栏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		//强制为全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_videopage);
		// Home and recent-apps presses arrive as this broadcast; onDestroy unregisters the
		// receiver.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        mScan = new CHD_LocalScan();
        mClient = App.getInstance().mClient;
		// Gives hideLoading a non-null dialog to dismiss before showLoading has ever run;
		// showLoading replaces it.
		LoadingDialog = new AlertDialog.Builder(this).create();
		LoadingDialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
	    WarmDialog = new WarningDialog(getBaseContext());
	    // Address and password are read only here, so later changes to the saved configuration
	    // reach this screen only when it is recreated.
	    mAddress = App.getInstance().mConf.getConnectAddress();
	    mPasswd = App.getInstance().mConf.getConnectPasswd();
        // GetViewId must run first because the three listener setups use the views it finds.
        // MessageListener creates mHandler, which the click handlers reach through SendMessage.
        GetViewId();
        MessageListener();
        ButtonOnClickListener();
        VideoParamSettingListener();
	}
	
	/**
	 * 获取控件ID
	 */
	private void GetViewId()
	{
		mVideoLayout = (FrameLayout)findViewById(R.id.VideoLayout);
		// The stream view is created in code and added to VideoLayout. Its own click callback
		// hides the settings panel, just as a tap on the layout does.
		mStreamView = new StreamView( this,new StreamView.CallBack()
		{
			@Override
			public void onClick()
			{
				if(VideoParamSetRLayout.getVisibility() == View.VISIBLE)
				{
					VideoParamSetRLayout.setVisibility(View.GONE);
				}	
			}

			@Override
			public void callbackSurface( Surface mSurface )
			{
			}

			@Override
			public void callbackDestroy()
			{
				
			}
		});
		mVideoLayout.addView(mStreamView);

		// The saved show mode is applied before the first frame arrives; the show-mode buttons
		// save any later change back to the configuration.
		mStreamView.setShowMode(App.getInstance().mConf.getVideoShowMode());
		mStreamView.setSupportTouchZoom(true);
		ThumbnailImageView = (ImageView)findViewById(R.id.ThumbnailImageView);
		ThumbnailImageView.setVisibility(View.GONE);
		VideoBallLayout = (RelativeLayout) this.findViewById(R.id.VideoBallLayout);
		VideoBallFpsTextView = (TextView) this.findViewById(R.id.VideoBallFpsTextView);
		VideoBallBpsTextView = (TextView) this.findViewById(R.id.VideoBallBpsTextView);
		// videoStreamBitmapCallBack updates the fps/bps ball only while this layout is visible, so
		// hiding it here also skips that work.
		VideoBallLayout.setVisibility(App.getInstance().mConf.getVideoBallShow() ? View.VISIBLE : View.GONE);
		ControlButtonLlayout = (LinearLayout)findViewById(R.id.topLayout);
		BackTextView = (TextView)findViewById(R.id.BackTextView);
		SdCardTextView = (TextView)findViewById(R.id.SdCardTextView);
		SettingTextView = (TextView)findViewById(R.id.SettingTextView);
		AudioTextView = (TextView)findViewById(R.id.AudioTextView);
		MicTextView = (TextView)findViewById(R.id.MicTextView);
		FileTextView = (ImageButton)findViewById(R.id.FileTextView);
		RecordTextView = (TextView)findViewById(R.id.RecordTextView);
		SnapTextView = (TextView)findViewById(R.id.SnapTextView);
		RecordTimeTextView = (TextView)findViewById(R.id.RecordTimeTextView);
		RecordTimeTextView.setVisibility(View.GONE);
		VideoParamSetRLayout = (LinearLayout)findViewById(R.id.VideoParamSettingRLayout);
		FormatLayout = (LinearLayout)findViewById(R.id.FormatLayout);
		ResoluLayout = (LinearLayout)findViewById(R.id.ResoluLayout);
		FormatTextView = (TextView)findViewById(R.id.FormatTextView);
		ResoluTextView = (TextView)findViewById(R.id.ResoluTextView);
		FpsTextView = (TextView)findViewById(R.id.FpsTextView);
		FpsSeekBar=(SeekBar)findViewById(R.id.FpsSeekBar);
		videoParamSettingViewCloseButton = (TextView)findViewById(R.id.CloseButton);
		videoShowStandardLayout = (LinearLayout)findViewById(R.id.standardLayout);
		standardTextView = (TextView)findViewById(R.id.standardTextView);
		videoShowBestFitLayout = (LinearLayout)findViewById(R.id.bestfitLayout);
		bestfitTextView = (TextView)findViewById(R.id.bestfitTextView);
		videoShowFullscreenLayout = (LinearLayout)findViewById(R.id.FullScreenLayout);
		fullscreenTextView = (TextView)findViewById(R.id.FullScreenTextView);
	}

	/**
	 * 连接设备
	 * @return 成功返回0
	 */
	private int connectDevice()
	{
		// A call made while an attempt is still running returns at once without doing anything.
		if( inConnect == false ){
			inConnect = true;
			showLoading();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					synchronized (this)
					{
						// Connects only when the client is not already connected and an address is
						// configured. In every case the result block below still runs and sets the
						// stream view's visibility.
						if( mClient.isConnect() == false && mAddress != null )
						{
							// A non-negative result counts as success, and the video stream is
							// opened straight away on this worker thread.
							int ret =  mClient.connectDevice( mAddress,mPasswd);
							if( ret >= 0 )
							{
								mClient.openVideoStream();
							}
						}

						// Views may only be changed on the UI thread, so visibility, the loading
						// dialog and the inConnect reset are posted there.
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								if (mClient.isConnect())
								{
									mStreamView.setVisibility(View.VISIBLE);
								} else {
									mStreamView.setVisibility(View.GONE);
								}
								hideLoading();
								inConnect = false;
							}
						});
					}					
				}
			}).start();
		}
		// Always returns 0, whatever the outcome; success can only be seen through
		// mClient.isConnect().
		return 0;
	}
	
	/**
	 * 各种消息接收监听
	 */
	public void MessageListener()
	{
		// 自动隐藏缩略图
		thumbnailHandler = new Handler();
		// Reschedules itself every 100 ms for as long as the activity's looper runs it.
		thumbnailRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if(mTimeNum > 0)
				{
					mTimeNum--;
				}
				if(mTimeNum == 1)
				{
					ThumbnailImageView.setVisibility(View.GONE);
				}
				thumbnailHandler.postDelayed(thumbnailRunnable, 100);
			}
		};

		// Created on the UI thread in onCreate, so handleMessage runs there even when SendMessage
		// is called from another thread.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case SIGNAL_DEVICE_NO_CONNECT:
						WarmDialog.createDialog(VideoActivity.this,null,"提示","设备已断开连接",null, 2000);
					break;			
					case SIGNAL_DEVICE_RECONNECT:
						Toast.makeText(getApplicationContext(), "设备掉线重连中...", Toast.LENGTH_SHORT).show();
					case SIGNAL_AUDIO_OPEN_FAIL:
						WarmDialog.createDialog(VideoActivity.this,"打开失败","请检查设备是否支持音频",null,null, 1000);
					break;
					case SIGNAL_RECORD_STORAGE_LOW:
						WarmDialog.createDialog(VideoActivity.this,"无法录像","存储空间不足",null,null, 1000);
					break;
				}
			}
		};
	}

	/**
	 * 按钮点击监听事件
	 */
	private void ButtonOnClickListener()
	{	
		// A tap on the video area closes the settings panel if it is open.
		mVideoLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if(VideoParamSetRLayout.getVisibility() == View.VISIBLE)
				{
					VideoParamSetRLayout.setVisibility(View.GONE);
				}				
			}
		});
		BackTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Talk is stopped before leaving the screen; result code 11 is returned to the
				// caller.
				if(mClient.isAudioTalk())
				{
					mClient.stopAudioTalk();
				}
				Intent intent = new Intent();
				setResult(11,intent);
				finish();
			}
		});
	
		SdCardTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{	
				// Video, audio and talk are all closed before the playback page opens. On return,
				// onResume restarts the watchdog, which reopens the video stream after 100 ms.
				if( mClient.isOpenVideoStream )
				{
					mClient.closeVideoStream();
				}
				if(mClient.isOpenAudio())
				{
					mClient.closeAudioStream();
				}
				if(mClient.isAudioTalk())
				{
					mClient.stopAudioTalk();
				}
				GotoPlayBackActivity();
			}
		});
		SettingTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if(VideoParamSetRLayout.getVisibility() == View.VISIBLE)
				{
					VideoParamSetRLayout.setVisibility(View.GONE);
				} else {
					VideoParamSetRLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		AudioTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// A disconnected client shows the warning and leaves the icon as it is.
				if (!mClient.isConnect())
				{
					SendMessage(SIGNAL_DEVICE_NO_CONNECT,0,0);
					return;
				}
				if (!mClient.isOpenAudio())
				{
					// A negative open result shows the audio warning and keeps the closed-audio
					// icon; the icon changes only after a successful open, or after a close.
					if( mClient.openAudioStream() < 0)
					{
						SendMessage(SIGNAL_AUDIO_OPEN_FAIL,0,0);
						return;
					} else {
						AudioTextView.setBackgroundResource(R.drawable.selector_btn_openaudio);
					}
				} else {
				    mClient.closeAudioStream();
				    AudioTextView.setBackgroundResource(R.drawable.selector_btn_closeaudio);
				}
			}
		});
		MicTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if (!mClient.isConnect())
				{
					SendMessage(SIGNAL_DEVICE_NO_CONNECT,0,0);
					return;
				}				
				// The mic icon changes only when start or stop returns a non-negative value, so
				// the icon keeps matching the client's talk state.
				if (!mClient.isAudioTalk())
				{
					if( mClient.startAudioTalk() >= 0)
					{
						MicTextView.setBackgroundResource(R.drawable.selector_btn_openmic);
					}
				} else {
					if( mClient.stopAudioTalk() >= 0)
					{
						MicTextView.setBackgroundResource(R.drawable.selector_btn_closemic);
					}
				}
			}
		});
		FileTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Streams are closed only while connected, but the file page opens in either case.
				if (mClient.isConnect())
				{
					if( mClient.isOpenVideoStream )
					{
						mClient.closeVideoStream();
					}
					if(mClient.isOpenAudio())
					{
						mClient.closeAudioStream();
					}
					if(mClient.isAudioTalk())
					{
						mClient.stopAudioTalk();
					}
				}
				GotoFileActivity();
			}
		});
		RecordTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !mClient.isConnect() )
				{
					SendMessage(SIGNAL_DEVICE_NO_CONNECT,0,0);
					return;
				} else if( !mClient.isRecord() ) {
					// Free space is checked before each start. Once recording starts, the
					// elapsed-time label appears and recordTimeCountCallBack fills it.
					if(getAvailableMemorySize() < RECORD_STORAGE_SPACE_MIN)
					{
						SendMessage(SIGNAL_RECORD_STORAGE_LOW, 0, 0);
					}else{
						if (mClient.startRecord(App.getInstance().mDir.getRecordSaveFileName()) >= 0) {
							RecordTimeTextView.setVisibility(View.VISIBLE);
							RecordTextView.setBackgroundResource(R.drawable.selector_btn_recording);
						}
					}
				} else {
					// The time label is not hidden here; recordStopBitmapCallBack hides it once
					// the recording's thumbnail arrives.
					mClient.stopRecord();
					RecordTextView.setBackgroundResource(R.drawable.selector_btn_norecord);
				}			
			}
		});
		SnapTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !mClient.isConnect() )
				{
					SendMessage(SIGNAL_DEVICE_NO_CONNECT,0,0);
					return;
				}

				// A negative snapshot result is reported with the same device-disconnected warning
				// as a lost connection.
				int ret = mClient.snapShot(App.getInstance().mDir.getPictureSaveFileName());
				if( ret < 0 ) {
					SendMessage(SIGNAL_DEVICE_NO_CONNECT,0,0);
				} else {
					if( App.getInstance().mConf.getOpenSnapMusic() )
					{
						playSnapMusic();
					}
				}
			}
		});
	}

	/**
	 * 分辨率、格式、帧率以及视频宽高比例设置监听
	 */
	private void VideoParamSettingListener()
	{
		// Makes the panel clickable, so taps inside it are handled there instead of passing to
		// views beneath it.
		VideoParamSetRLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		mFormatDialog = new OptionDialog(getBaseContext(), new OptionDialog.CallBack()
		{		
			@Override
			public void canceOnClick()
			{
				
			}
			
			@Override
			public void OnClick( int Cnt, String value )
			{
				// Dialog labels map to client constants, and the label "JPEG" selects MJPEG.
				// getVideoInfoRefreshInterface maps them back the same way. Any other label sets
				// nothing, but the panel is still refreshed.
				if( value.equals("YUYV") )
				{
					mClient.Video_setFormat(CHD_Client.VIDEO_FORMAT_YUYV);
				}
				else if( value.equals("JPEG") )
				{
					mClient.Video_setFormat(CHD_Client.VIDEO_FORMAT_MJPEG);
				}
				else if( value.equals("H264") )
				{
					mClient.Video_setFormat(CHD_Client.VIDEO_FORMAT_H264);
				}
				
				getVideoInfoRefreshInterface();
			}
		});
		FormatLayout.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick( View v )
			{
				if( !mClient.isConnect() )
				{
					return;
				}
				else{
					// Builds a comma-joined option list with a trailing comma; for example, two
					// formats YUYV and JPEG give "YUYV,JPEG,".
					String Content = "";
					for( int i = 0; i < mClient.Video_getAbiFormatNum(); i++)
					{
						Content += mClient.Video_getAbiFormat(i) + ",";
					}
					mFormatDialog.createDialog(VideoActivity.this,"格式",Content);
				}
			}
		});
		
		mResoluDialog = new OptionDialog(getBaseContext(), new OptionDialog.CallBack()
		{
			@Override
			public void OnClick( int Cnt, String value )
			{
				String []resolu;
				// A value such as "1280x720" splits into width 1280 and height 720. A value
				// without "x" or with non-digit parts throws an exception before anything is sent
				// to the device.
				resolu = value.split("x");
				int width = Integer.parseInt(resolu[0]);
				int height = Integer.parseInt(resolu[1]);
				gwidth = width;
				gheight = height;
				mClient.Video_setResolu(width, height);
				getVideoInfoRefreshInterface();
			}

			@Override
			public void canceOnClick()
			{
				
			}
		});
		ResoluLayout.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick( View v )
			{
				if( !mClient.isConnect() )
				{
					return;
				}
				else{
					String Content = "";
					for( int i = 0; i < mClient.Video_getAbiResoluNum(); i++)
					{
						Content += mClient.Video_getAbiResolu(i) + ",";
					}
					mResoluDialog.createDialog(VideoActivity.this,"分辨率",Content);
				}
			}
		});
		FpsSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged( SeekBar seekBar, int progress,boolean fromUser )
			{
				// The label follows the bar while it is dragged; the device is only told the new
				// rate when the drag ends.
				FpsTextView.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch( SeekBar seekBar )
			{
				
			}

			@Override
			public void onStopTrackingTouch( SeekBar seekBar )
			{				
				if( mClient.isConnect() )
				{
					// The bar's progress is sent as the frame rate, and the refresh that follows
					// reads back the value the device actually applied.
					mClient.Video_setFps(seekBar.getProgress());
				}
				else {
					// While disconnected the label resets to "1", and the refresh below only hides
					// the stream view.
					FpsTextView.setText("1");
				}
				getVideoInfoRefreshInterface();
			}
		});	
		videoShowStandardLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each show-mode button saves the mode, so GetViewId reapplies it next time, then
				// applies it to the view and recolors the three labels.
				int mode = ConfUtils.SHOW_MODE_STANDARD;
				App.getInstance().mConf.setVideoShowMode(mode);
				mStreamView.setShowMode(mode);
				getVideoStreamShowMode();
			}
		});
		videoShowBestFitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int mode = ConfUtils.SHOW_MODE_BEST_FIT;
				App.getInstance().mConf.setVideoShowMode(mode);
				mStreamView.setShowMode(mode);
				getVideoStreamShowMode();
			}
		});
		videoShowFullscreenLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int mode = ConfUtils.SHOW_MODE_FULLSCREEN;
				App.getInstance().mConf.setVideoShowMode(mode);
				mStreamView.setShowMode(mode);
				getVideoStreamShowMode();
			}
		});
	}

	private void clientCallbackListener()
	{
        // Reinstalled on every onResume, so this page's callbacks are the ones set on the shared
        // client after returning from other pages.
        mClient.setClientCallBack(new ClientCallBack()
        {

			@Override
			public void videoStreamDataCallBack( int format, int width, int height, int datalen, byte[] data )
			{
				
			}

			@Override
			public void videoStreamBitmapCallBack(final Bitmap bitmap)
			{
				// Every frame goes to the view; the ball update it triggers is throttled to once
				// per 300 ms in selectVideoBallBackground.
				mStreamView.showBitmap(bitmap);
				if(VideoBallLayout.getVisibility() == View.VISIBLE)
				{
					selectVideoBallBackground();
				}
			}

			@Override
			public void recordTimeCountCallBack(String time)
			{
				// Free space is checked on every record-time tick; below 50 MB the recording stops
				// and the low-storage warning is posted.
				if(getAvailableMemorySize() < RECORD_STORAGE_SPACE_MIN)
				{
					mClient.stopRecord();
					RecordTextView.setBackgroundResource(R.drawable.selector_btn_norecord);
					SendMessage(SIGNAL_RECORD_STORAGE_LOW, 0, 0);
				}
				RecordTimeTextView.setText(time);
			}

			@Override
			public void recordStopBitmapCallBack(final String path,final Bitmap bitmap)
			{
				// The finished recording's frame becomes the round image on the file button.
				showThumbnailToPhotoBtn(bitmap);
				RecordTimeTextView.setVisibility(View.GONE);
			}

			@Override
			public void serialDataCallBack( int datalen, byte[] data )
			{
				
			}

			@Override
			public void disConnectCallBack()
			{
				// The ball counters are zeroed, and FormetFileSize(0) gives "0B", so the rate
				// reads "0B/s".
				VideoBallFpsTextView.setText(String.valueOf(0));
				VideoBallBpsTextView.setText(FormetFileSize(0) + "/s");
				// Reconnects only when the reconnect option is on and the configuration still
				// records the device as connected; with the option off, the configuration is
				// marked disconnected.
				if( App.getInstance().mConf.getOpenReConnect() )
				{
					if( App.getInstance().mConf.getConnectSatue() )
					{
						connectDevice();
					}
				}else {
					App.getInstance().mConf.setConnectStatue(false);
				}
			}

			@Override
			public void audioDataCallBack( int datalen, byte[] data )
			{
				
			}

			@Override
			public void paramChangeCallBack(int changeType)
			{
				// Type 1 refreshes the parameter panel. Types 32 and 33 take a snapshot and toggle
				// recording, doing what the buttons do, but only after
				// checkFileOperationPermission returns true. When it has to request the
				// permission, that event is dropped.
				if (changeType == 1)
				{
					getVideoInfoRefreshInterface();
				}
				if ( changeType == 32 )
				{
					if(checkFileOperationPermission())
					{
						if( mClient.snapShot(App.getInstance().mDir.getPictureSaveFileName()) >= 0 )
						{
							if( App.getInstance().mConf.getOpenSnapMusic() )
							{
								playSnapMusic();
							}
						}
					}
				}
				if ( changeType == 33 )
				{
					if(checkFileOperationPermission())
					{
						if (!mClient.isRecord())
						{
							if(getAvailableMemorySize() < RECORD_STORAGE_SPACE_MIN)
							{
								SendMessage(SIGNAL_RECORD_STORAGE_LOW, 0, 0);
							}else{
								if (mClient.startRecord(App.getInstance().mDir.getRecordSaveFileName()) >= 0) {
									RecordTimeTextView.setVisibility(View.VISIBLE);
									RecordTextView.setBackgroundResource(R.drawable.selector_btn_recording);
								}
							}
						}else{
							mClient.stopRecord();
							RecordTextView.setBackgroundResource(R.drawable.selector_btn_norecord);
						}
					}
				}
			}

			@Override
			public void playbackStreamBitmapCallBack( st_DateInfo dateInfo, Bitmap bitmap )
			{
				
			}

			@Override
			public void snapBitmapCallBack( String path, Bitmap bitmap, int width, int height )
			{
				// The snapshot's bitmap becomes the round image on the file button.
				showThumbnailToPhotoBtn(bitmap);
			}
        });
	}

	/**
	 * 获取视频分辨率、帧率、格式等参数更新界面
	 */
	public void getVideoInfoRefreshInterface()
	{
		// While disconnected only the stream view is hidden; the panel labels keep their last
		// values.
		if( !mClient.isConnect() )
		{
			mStreamView.setVisibility(View.GONE);
		}else{
			mStreamView.setVisibility(View.VISIBLE);
			// The five values are read off the UI thread into fields of this Runnable, which the
			// inner UI Runnable then reads.
			new Thread(new Runnable()
			{
				private int format,width,height;
				private int maxfps;
				private int fps;
				@Override
				public void run()
				{
					format = mClient.Video_getFormat();
					width =  mClient.Video_getResoluWidth();
					height = mClient.Video_getResoluHeight();
					maxfps = mClient.Video_getMaxFps();
					fps = mClient.Video_getFps();
					runOnUiThread(new Runnable()
					{		
						@Override
						public void run()
						{							
							if( format == CHD_Client.VIDEO_FORMAT_YUYV )
							{
								FormatTextView.setText("YUYV");
							}
							else if( format == CHD_Client.VIDEO_FORMAT_MJPEG )
							{
								FormatTextView.setText("JPEG");
							}
							else if( format == CHD_Client.VIDEO_FORMAT_H264 )
							{
								FormatTextView.setText("H264");
							}
							else{
								FormatTextView.setText("UNKNOW");
							}
														
							if( width > 0 && height > 0)
							{
								ResoluTextView.setText(String.valueOf(width)+"x"+String.valueOf(height));
							}
							else{
								// A width or height that is not positive leaves the resolution
								// blank.
								ResoluTextView.setText("    ");
							}
							
							// A maximum rate that is not positive disables the bar with max 0, and
							// a rate that is not positive shows 1. For example, maxfps 30 and fps
							// 0 give a bar of max 30 at progress 1 labelled "1".
							FpsSeekBar.setEnabled(true);
							if( maxfps > 0)
							{
								FpsSeekBar.setMax(maxfps);
							}else {
								FpsSeekBar.setEnabled(false);
								FpsSeekBar.setMax(0);
							}
							
							if( fps > 0 )
							{
								FpsSeekBar.setProgress(fps);
								FpsTextView.setText(String.valueOf(fps));
							}
							else{
								FpsSeekBar.setProgress(1);
								FpsTextView.setText(String.valueOf(1));
							}
						}
					});
				}
			}).start();
		}		
	}

	/**
	 * 获取当前各种客户端状态，更新界面显示
	 */
	private void getClientStatueRefreshInterface()
	{
		if( mClient.isConnect() )
		{
			mStreamView.setVisibility(View.VISIBLE);
		}else {
			mStreamView.setVisibility(View.GONE);
		}
		
		// Brings back the recording indicators when the page resumes during a recording. When not
		// recording, the time label's visibility is left as it was.
		if ( mClient.isRecord() )	
		{
			RecordTimeTextView.setVisibility(View.VISIBLE);
			RecordTextView.setBackgroundResource(R.drawable.selector_btn_recording);
		} else {
			RecordTextView.setBackgroundResource(R.drawable.selector_btn_norecord);
		}

		if (mClient.isOpenAudio())			
		{
			AudioTextView.setBackgroundResource(R.drawable.selector_btn_openaudio);
		} else {
			AudioTextView.setBackgroundResource(R.drawable.selector_btn_closeaudio);
		}
		
		// The client fills sdcard. The SD-card button shows only when the call returns a
		// non-negative value and isexist equals 1.
		st_StorageInfo sdcard = new st_StorageInfo();
		int rn = mClient.getSdCardInfo(sdcard);
		if( rn >= 0 && ( sdcard.isexist == 1 ) )
		{
			SdCardTextView.setVisibility(View.VISIBLE);
		}
		else{
			SdCardTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * 视频显示框模式（标准、最佳、全屏）文字刷新
	 */
	private void getVideoStreamShowMode()
	{
		// The active mode's label turns red (0xFFFF0000) and the other two black; an unmatched
		// mode leaves all three colors unchanged.
		int showmode = App.getInstance().mConf.getVideoShowMode();
		switch( showmode )
		{
			case ConfUtils.SHOW_MODE_STANDARD:
				standardTextView.setTextColor(0xFFFF0000);
				bestfitTextView.setTextColor(0xFF000000);
				fullscreenTextView.setTextColor(0xFF000000);
				break;
			case ConfUtils.SHOW_MODE_BEST_FIT:
				standardTextView.setTextColor(0xFF000000);
				bestfitTextView.setTextColor(0xFFFF0000);
				fullscreenTextView.setTextColor(0xFF000000);
				break;
			case ConfUtils.SHOW_MODE_FULLSCREEN:
				standardTextView.setTextColor(0xFF000000);
				bestfitTextView.setTextColor(0xFF000000);
				fullscreenTextView.setTextColor(0xFFFF0000);
				break;
		}
	}

	private  Handler  mDeviceOnlineHandler;
	private  Runnable mDeviceOnlineRunnable;
	/**
	 * A new handler and runnable are made on every onResume. The first check runs after 100 ms and
	 * later ones every 3000 ms. Each check reopens the stream if connected but closed, or calls
	 * connectDevice, which ignores calls while an attempt is still running.
	 */
	private void deviceOnlineProcess()
	{
		mDeviceOnlineHandler = new Handler();
		mDeviceOnlineRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (mClient.isConnect())
				{
					if( !mClient.isOpenVideoStream() )
					{
						mClient.openVideoStream();
					}
				} else {
					connectDevice();
				}

				// Rescheduling has no condition; only removeCallbacks in onPause or in the
				// home-key receiver ends the loop.
				mDeviceOnlineHandler.postDelayed(this, 3000);
			}
		};
		mDeviceOnlineHandler.postDelayed(mDeviceOnlineRunnable,100);
	}

	@Override
	protected void onResume() 
	{
		// The watchdog and the callbacks are set up before the refresh calls, so state changes
		// during the refresh reach this page.
		deviceOnlineProcess();
		clientCallbackListener();
		getVideoStreamShowMode();
		getVideoInfoRefreshInterface();
		getClientStatueRefreshInterface();

		isHomeKeyTouch = false;
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// Only a pause caused by the home key, while connected, touches the device. The
		// configuration chooses between closing the video stream and disconnecting; disconnecting
		// also marks the configuration disconnected.
		if( isHomeKeyTouch && mClient.isConnect() )
		{
			if( App.getInstance().mConf.getTouchHomeKeyProcess() == ConfUtils.TOUCH_HOMEKEY_PROCESS_CLOSEVIDEO ) //关闭视频流
			{
				mClient.closeVideoStream();
			}else{
				mClient.disconnectDevice();
				App.getInstance().mConf.setConnectStatue(false);
			}
			if(mClient.isOpenAudio())
			{
				mClient.closeAudioStream();
			}
		}

		// The watchdog stops on every pause, including when the file or playback page opens, so it
		// does not reconnect in the background.
		mDeviceOnlineHandler.removeCallbacks(mDeviceOnlineRunnable);
		isHomeKeyTouch = false;
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(mHomeKeyEventReceiver);
		super.onDestroy();
	}

	private void GotoPlayBackActivity()
	{
		Intent intent = new Intent(VideoActivity.this, PlayBackActivity.class);
		startActivityForResult(intent, 12);	
	}
	private void GotoFileActivity()
	{
		Intent intent = new Intent(this, FileActivity.class);
		startActivityForResult(intent, 10);		
	}
	
	/**
	 * Treats ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" or "recentapps" as a home press.
	 * TextUtils.equals also accepts a missing reason. The watchdog is stopped at once rather than
	 * waiting for onPause.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver()
	{
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";
		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
			{
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if( TextUtils.equals(reason, SYSTEM_HOME_KEY) || TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG) )
				{
					isHomeKeyTouch = true;
					mDeviceOnlineHandler.removeCallbacks(mDeviceOnlineRunnable);
				}
			}
		}
	};
	
	/**
	 * Each call replaces LoadingDialog with a new dialog from DialogUtil, so hideLoading dismisses
	 * the most recent one.
	 */
	public void showLoading()
	{
		LoadingDialog = DialogUtil.createLoadingDialog(this,null);
	}
	
	public void hideLoading()
	{
		if(LoadingDialog != null)
		{
			LoadingDialog.dismiss();
		}
	}

	private long VideoBallNum = 0,LastTime=0;
	/**
	 * Runs at most once per 300 ms, measured by LastTime; frames arriving at 0, 100 and 350 ms
	 * update the ball at 0 and 350. VideoBallNum cycles 0 to 4 to pick the animation frame, and
	 * the transport mode picks the image set. A mode other than 1, 2 or 3 keeps the previous
	 * background.
	 */
	private void selectVideoBallBackground()
	{
		long NewTime = System.currentTimeMillis();
		if(NewTime-LastTime>=300)
		{
			LastTime = NewTime;
			new Thread()
			{
				public void run()
				{
					VideoActivity.this.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// 传输模式: 1 = TCP, 2 = P2P, 3 = 中转
							switch((int)(VideoBallNum++%5))
							{
							case 0:
								if(mClient.getTransMode() == 1)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball0t);
								}
								else if(mClient.getTransMode() == 2)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball0p);
								}
								else if(mClient.getTransMode() == 3)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball0r);
								}
								break;
							case 1:
								if(mClient.getTransMode() == 1)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball1t);
								}
								else if(mClient.getTransMode() == 2)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball1p);
								}
								else if(mClient.getTransMode() == 3)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball1r);
								}
								break;
							case 2:
								if(mClient.getTransMode() == 1)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball2t);
								}
								else if(mClient.getTransMode() == 2)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball2p);
								}
								else if(mClient.getTransMode() == 3)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball2r);
								}
								break;
							case 3:
								if(mClient.getTransMode() == 1)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball3t);
								}
								else if(mClient.getTransMode() == 2)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball3p);
								}
								else if(mClient.getTransMode() == 3)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball3r);
								}
								break;
							case 4:
								if(mClient.getTransMode() == 1)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball4t);
								}
								else if(mClient.getTransMode() == 2)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball4p);
								}
								else if(mClient.getTransMode() == 3)
								{
									VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball4r);
								}
							}
							VideoBallFpsTextView.setText(mClient.getVideoFrameFps());
							VideoBallBpsTextView.setText(mClient.getVideoFrameBps());	
						}
						
					});
				}
			}.start();
		}
		
	}
	
	//获取剩余的存储空间
	private long getAvailableMemorySize()
	{
		// Measures the app data partition: available blocks times block size gives bytes, and two
		// divisions by 1024 give whole megabytes. For example, 25,600 blocks of 4096 bytes are
		// 104,857,600 bytes, or 100 MB.
		File path=Environment.getDataDirectory();
	    StatFs stat=new StatFs(path.getPath());
	    long blockSize=stat.getBlockSize();
	    long availableBlocks=stat.getAvailableBlocks();
	    return availableBlocks*blockSize/1024/1024;
	}
	/**
	 * Picks B, KB, MB or GB from the 1024-based thresholds and formats with "#.00". For example,
	 * 1536 gives "1.50KB", 512 gives "512.00B", and 0 returns "0B" without formatting.
	 */
	public String FormetFileSize( long fileS )
	{//转换文件大小
	    DecimalFormat df = new DecimalFormat("#.00");
	    String fileSizeString = "0B";
	    if(fileS!=0)
	    {
		    if (fileS - 1024 < 0)
		        fileSizeString = df.format((double) fileS) + "B";
		    else if((fileS - 1048576) < 0)
		    	fileSizeString = df.format((double) fileS / 1024) + "KB";
		    else if((fileS - 1073741824) < 0)
		    	fileSizeString = df.format((double) fileS / 1048576) + "MB";
		    else
		    	fileSizeString = df.format((double) fileS / 1073741824) + "GB";
	    }
	    return fileSizeString;
	} 
	private void playSnapMusic()
	{
		// A new player is created for every snapshot and released when the sound has played; the
		// 30 ms sleep blocks the calling thread.
		MediaPlayer music = MediaPlayer.create(this, R.drawable.kaca); 
		music.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion( MediaPlayer mp )
			{
				mp.release();
			}
		});
		music.start();
		try
		{
			Thread.sleep(30);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * arg1 and arg2 carry the two ints; the switch in mHandler reads only what.
	 */
	private void SendMessage(int SIGNAL,int wParam,int lParam)
	{
		Message message = new Message();
		message.what = SIGNAL;
		message.arg1 = wParam;
		message.arg2 = lParam;
		mHandler.sendMessage(message);	
	}
	
	/**
	 * The button icon's size is multiplied by 10 and divided by 7 in integer arithmetic (70x70
	 * becomes 100x100). The thumbnail is scaled to that size and painted through a clamped shader
	 * as a circle whose diameter is the smaller side. The circle is anchored at the top-left
	 * corner of the scaled image.
	 */
	public void showThumbnailToPhotoBtn( Bitmap mThumbnailBitmap)
	{
		//将缩略图变成圆形图片
		// 求出图片的宽高，存入对象
			BitmapFactory.Options options = new BitmapFactory.Options();
			//解析图片
			BitmapFactory.decodeResource(getResources(), R.drawable.btn_photo_normal, options);
			// 求出相片展示框高和宽
			int originalWidth = options.outWidth * 10 / 7;
			int originalHeight = options.outHeight * 10 / 7;
			Bitmap bmp = Bitmap.createScaledBitmap(mThumbnailBitmap,originalWidth, originalHeight, true);
			int diameter = Math.min(originalWidth, originalHeight);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Bitmap mNewBitmap = Bitmap.createBitmap(diameter, diameter,Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mNewBitmap);
			BitmapShader bitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(bitmapShader);
			canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);//将原来的缩略图显示到ImageView上
			FileTextView.setImageBitmap(mNewBitmap);
	}
		
	/**
	* 权限申请回调
	*/
	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		// Checks the write permission directly instead of reading grantResults. When it is
		// granted, the client's storage path is set to the app's root directory; when it is
		// refused, a toast appears only if the system says a rationale should be shown.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(VideoActivity.this, "unauthorized, unable to take photos and videos"
											, Toast.LENGTH_SHORT).show();
			}
		} else {//权限允许，设置存储路径
			mClient.setStoragePath(App.getInstance().mDir.mRootPath);
		}
	}

	/**
	 * Below API 23 this always returns true. Otherwise, when write access is missing, it requests
	 * write and read access with code 124 and returns false, so the calling action is skipped; the
	 * answer arrives in onRequestPermissionsResult.
	 */
	private boolean checkFileOperationPermission() {
		if( Build.VERSION.SDK_INT >= 23) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE}, 124);
				return false;
			}
		}
		return true;
	}
}
