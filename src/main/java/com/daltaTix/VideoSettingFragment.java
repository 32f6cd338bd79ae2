/*
 * Builds a settings screen for a video client shared through the App instance. One part edits
 * stream format, resolution, frame rate and the H.264 Qp and Gop values; the other edits ten
 * indexed image controls, each with a value slider and a left/right pair of toggles that select
 * manual or auto. onCreateView binds the views, installs every listener and then reads the current
 * state from the client into the widgets. Most edits are sent to the client and followed by a
 * re-read, so the widgets show what the client reports rather than what was dragged. Client calls
 * are gated on isConnect(), and other code can post SIGNAL_REFRESH_INTERFACE to the fragment's
 * Handler to force a full re-read.
 */
package com.daltaTix;

import ChirdSdk.CHD_Client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sybenia.R;

import customDialog.OptionDialog;

public class VideoSettingFragment extends Fragment {
	/**
	 * Taken from App in onCreateView and dereferenced by every handler and refresh method, so none
	 * of them may run before onCreateView has assigned it.
	 */
	private CHD_Client mClient;
	
	/*监听句柄*/
	private Handler mSignalHandler;
	
    /* 
     * 码流设置界面控件
     */
	private RelativeLayout FormatRely;
	private ImageView FormatImageView;
	private TextView FormatTextView;
	
	private RelativeLayout ResoluRely;
	private ImageView ResoluImageView;
	private TextView ResoluTextView;
	
	/**
	 * The maximum of this bar follows the client's reported maximum fps and is reset on every
	 * refresh of the stream settings.
	 */
	private SeekBar FpsSeekBar;
	private TextView FpsTextView;
	private TextView FpsMaxTextView;
	
	/**
	 * Qp progress maps one to one onto the Qp value (0..100); Gop progress is offset by 10, so its
	 * 0..230 range stands for Gop 10..240.
	 */
	private SeekBar QpSeekBar;
	private SeekBar GopSeekBar;
	private TextView QpTextView;
	private TextView GopTextView;
	
    /*弹出框句柄*/
	private OptionDialog mFormatDialog;
	/**
	 * Both dialogs are built once in VideoParamSettingListener and reused on every tap; their
	 * callbacks hold the logic that applies a choice.
	 */
	private OptionDialog mResoluDialog;
	
    /* 
     * 控制界面控件
     */
	private Button VCtrlResetButton;
	/**
	 * The four arrays are indexed by control number 0..9, and that same index is passed straight
	 * to the client's VCtrl_* calls, so slot i of each array and client control i belong together;
	 * GetViewById fixes which widget sits in which slot.
	 */
	private SeekBar [] VCtrlValueSeekBar = new SeekBar [10];
	private TextView [] VCtrlValueTextView = new TextView [10];
	private TextView [] VCtrlAutoLeftTextView = new TextView [10];
	private TextView [] VCtrlAutoRightTextView = new TextView [10];
	
	/*常量定义*/
	public static final int SIGNAL_REFRESH_INTERFACE    		= 0;
	/**
	 * handleMessage acts only on SIGNAL_REFRESH_INTERFACE; messages carrying this value or the
	 * next fall through its default branch and change nothing.
	 */
	public static final int SIGNAL_VIDEO_PARAM_UPDATA   		= 1;
	public static final int SIGNAL_VIDEO_CTRL_UPDATA   		    = 2;
	
	/**
	 * Display modes consumed by setVideoCtrlParamAutoButton: hide both toggles, show manual (left)
	 * selected with the slider enabled, or show auto (right) selected with the slider disabled.
	 */
	private final int VIDEO_CONTROL_PARAM_AUTOBUTTON_HIDE  				= 0;
	private final int VIDEO_CONTROL_PARAM_NOAUTOMATIC      				    = 1;
	private final int VIDEO_CONTROL_PARAM_AUTOMATIC        					= 2;
	
	
	 @Override
	public  View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	// Order matters here: views must be bound before the listener methods dereference
	    	// them, the handler must exist before anything can post to it, and the refresh runs
	    	// last so the first display already reflects the client.
	    	View view = inflater.inflate(R.layout.fragment_videosetting, container, false); 
	    	// The fragment reuses the client held by App; it neither creates nor closes it.
	    	mClient = App.getInstance().mClient;
	    	
	    	 /*GetViewById*/
	    	GetViewById(view);
	    	
	    	/*添加监听*/
	    	SignalListener();
	    	VideoParamSettingListener();
	    	VideoControlParamSettingListener();
	    	
	    	/*刷新界面*/
	    	getVideoParamRefreshInterface();
	    	// Control refresh runs after the stream refresh; each is a no-op while the client is
	    	// disconnected, leaving the layout's default widget states.
	    	getVideoCtrlParamRefreshInterface();
	    	
	        return view;
	    }
	 
	/**
	 * Returns null until onCreateView has run SignalListener.
	 */
	public Handler getHandler(){
		return mSignalHandler;
	}
	
	/*发送信号到主线程*/
    private void SendMessage(int signal,int arg1,int arg2) {   
        // Copies the signal and both arguments into a new Message; handleMessage reads only what,
        // so arg1 and arg2 have no effect in this class.
        Message message = new Message();
        message.what = signal;
        message.arg1 = arg1;
        message.arg2 = arg2;
        // Queues the message rather than running it, so the refresh happens later on the handler's
        // thread; mSignalHandler must already exist or this throws.
        mSignalHandler.sendMessage(message);   
    }  
    
    /*信号监听*/
    private void SignalListener(){
    	// The no-argument Handler binds to the looper of the thread that creates it, here the
    	// thread running onCreateView, so refreshes posted from elsewhere run on that thread.
    	mSignalHandler = new Handler(){//创建handler
    		@Override
    		public void handleMessage(Message msg){//重写方法，该方法用来接收消息
    			switch(msg.what){
    				case SIGNAL_REFRESH_INTERFACE:
    					// A refresh signal re-reads both the stream settings and all ten controls.
    					getVideoParamRefreshInterface();
    					getVideoCtrlParamRefreshInterface();
	    			break;
	    			default:
		    		break;
    			}
    		}
    	};
    }
    
	 /* 通过ID获取控件 */
	void GetViewById(View view)
	{
		// Each lookup searches the view just inflated; an ID absent from the layout yields null
		// and fails later when a listener or value is set on it.
		FormatRely = (RelativeLayout)view.findViewById(R.id.FormatRely);
		FormatImageView = (ImageView)view.findViewById(R.id.FormatImageView);
		FormatTextView = (TextView)view.findViewById(R.id.FormatTextView);
		
		ResoluRely = (RelativeLayout)view.findViewById(R.id.ResoluRely);
		ResoluImageView = (ImageView)view.findViewById(R.id.ResoluImageView);
		ResoluTextView = (TextView)view.findViewById(R.id.ResoluTextView);
		
		FpsSeekBar = (SeekBar)view.findViewById(R.id.FpsSeekBar);
		FpsTextView = (TextView)view.findViewById(R.id.FpsTextView);
		FpsMaxTextView = (TextView)view.findViewById(R.id.FpsMaxTextView);
		
		QpSeekBar = (SeekBar)view.findViewById(R.id.QpValueSeekBar);
		GopSeekBar = (SeekBar)view.findViewById(R.id.GopValueSeekBar);
		QpTextView = (TextView)view.findViewById(R.id.QpValueTextView);
		GopTextView = (TextView)view.findViewById(R.id.GopValueTextView);
		// Qp max 100 matches the 0..100 range accepted on refresh; Gop max 230 plus the offset of
		// 10 gives 10..240, the range accepted there too.
		QpSeekBar.setMax(100);
		GopSeekBar.setMax(230);
		
		// Each block fills the same index in all four arrays with one control's slider, its two
		// toggles and its value label; the ten blocks run 0 to 9 in layout order.
		VCtrlValueSeekBar[0] = (SeekBar)view.findViewById(R.id.BriSeekBar);
		VCtrlAutoLeftTextView[0] = (TextView)view.findViewById(R.id.BriAutoLeft);
		VCtrlAutoRightTextView[0] = (TextView)view.findViewById(R.id.BriAutoRight);
		VCtrlValueTextView[0] = (TextView)view.findViewById(R.id.BriValueTextView);
		
		VCtrlValueSeekBar[1] = (SeekBar)view.findViewById(R.id.ContSeekBar);
		VCtrlAutoLeftTextView[1] = (TextView)view.findViewById(R.id.ContAutoLeft);
		VCtrlAutoRightTextView[1] = (TextView)view.findViewById(R.id.ContAutoRight);
		VCtrlValueTextView[1] = (TextView)view.findViewById(R.id.ContValueTextView);
		
		VCtrlValueSeekBar[2] = (SeekBar)view.findViewById(R.id.SatuSeekBar);
		VCtrlAutoLeftTextView[2] = (TextView)view.findViewById(R.id.SatuAutoLeft);
		VCtrlAutoRightTextView[2] = (TextView)view.findViewById(R.id.SatuAutoRight);
		VCtrlValueTextView[2] = (TextView)view.findViewById(R.id.SatuValueTextView);
		
		VCtrlValueSeekBar[3] = (SeekBar)view.findViewById(R.id.HueSeekBar);
		VCtrlAutoLeftTextView[3] = (TextView)view.findViewById(R.id.HueAutoLeft);
		VCtrlAutoRightTextView[3] = (TextView)view.findViewById(R.id.HueAutoRight);
		VCtrlValueTextView[3] = (TextView)view.findViewById(R.id.HueValueTextView);
		
		VCtrlValueSeekBar[4] = (SeekBar)view.findViewById(R.id.WhiteBalSeekBar);
		VCtrlAutoLeftTextView[4] = (TextView)view.findViewById(R.id.WhiteBalAutoLeft);
		VCtrlAutoRightTextView[4] = (TextView)view.findViewById(R.id.WhiteBalAutoRight);
		VCtrlValueTextView[4] = (TextView)view.findViewById(R.id.WhiteBalValueTextView);
		
		VCtrlValueSeekBar[5] = (SeekBar)view.findViewById(R.id.GammaSeekBar);
		VCtrlAutoLeftTextView[5] = (TextView)view.findViewById(R.id.GammaAutoLeft);
		VCtrlAutoRightTextView[5] = (TextView)view.findViewById(R.id.GammaAutoRight);
		VCtrlValueTextView[5] = (TextView)view.findViewById(R.id.GammaValueTextView);
		
		VCtrlValueSeekBar[6] = (SeekBar)view.findViewById(R.id.GainSeekBar);
		VCtrlAutoLeftTextView[6] = (TextView)view.findViewById(R.id.GainAutoLeft);
		VCtrlAutoRightTextView[6] = (TextView)view.findViewById(R.id.GainAutoRight);
		VCtrlValueTextView[6] = (TextView)view.findViewById(R.id.GainValueTextView);
		
		VCtrlValueSeekBar[7] = (SeekBar)view.findViewById(R.id.SharSeekBar);
		VCtrlAutoLeftTextView[7] = (TextView)view.findViewById(R.id.SharAutoLeft);
		VCtrlAutoRightTextView[7] = (TextView)view.findViewById(R.id.SharAutoRight);
		VCtrlValueTextView[7] = (TextView)view.findViewById(R.id.SharValueTextView);
		
		VCtrlValueSeekBar[8] = (SeekBar)view.findViewById(R.id.BackSeekBar);
		VCtrlAutoLeftTextView[8] = (TextView)view.findViewById(R.id.BackAutoLeft);
		VCtrlAutoRightTextView[8] = (TextView)view.findViewById(R.id.BackAutoRight);
		VCtrlValueTextView[8] = (TextView)view.findViewById(R.id.BackValueTextView);
		
		VCtrlValueSeekBar[9] = (SeekBar)view.findViewById(R.id.ExpoSeekBar);
		VCtrlAutoLeftTextView[9] = (TextView)view.findViewById(R.id.ExpoAutoLeft);
		VCtrlAutoRightTextView[9] = (TextView)view.findViewById(R.id.ExpoAutoRight);
		VCtrlValueTextView[9] = (TextView)view.findViewById(R.id.ExpoValueTextView);
		
		VCtrlResetButton = (Button)view.findViewById(R.id.VCtrlResetButton);
	}
	
    /*视频参数设置界面的监听方法*/
	public void VideoParamSettingListener(){
		
	     // The callback receives the label the user picked and maps the three known labels to
	     // client format constants; any other label sends nothing but still refreshes, and value
	     // must be non-null or equals throws.
	     mFormatDialog = new OptionDialog(getContext(),new OptionDialog.CallBack() {
	    	 
	            @Override
	            public void OnClick(int Cnt, String value) {
	            	if(value.equals("YUYV"))
	            		mClient.Video_setFormat(CHD_Client.VIDEO_FORMAT_YUYV);
	            	else if(value.equals("JPEG"))
	            		mClient.Video_setFormat(CHD_Client.VIDEO_FORMAT_MJPEG);
	            	else if(value.equals("H264"))
	            		mClient.Video_setFormat(CHD_Client.VIDEO_FORMAT_H264);
	            	// Re-reading shows the format the client really holds after the call, and also
	            	// enables or disables Qp and Gop, which are editable only for H264.
	            	getVideoParamRefreshInterface();
	            }
        	
	            @Override
	            public void canceOnClick() {	            	
	    		}

	       });
	     
	     
		FormatRely.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
            	// Nothing opens while disconnected, so the dialog's callback only runs after a
            	// connected tap.
            	if (mClient.isConnect()) {
            		String Content = "";
            		// Builds a comma-joined list with a trailing comma; formats "YUYV" and "H264"
            		// give "YUYV,H264,", and zero formats give an empty string.
            		for(int i=0; i< mClient.Video_getAbiFormatNum(); i++){
            			Content += mClient.Video_getAbiFormat(i) + ",";
            		}
            		mFormatDialog.createDialog(getContext(), "格式", Content);
				
                }
              }
			});

		mResoluDialog = new OptionDialog(getContext(),new OptionDialog.CallBack() {

            @Override
            public void OnClick(int Cnt, String value) {
        		// The chosen text must have the form widthxheight: "640x480" splits into 640 and
        		// 480, while any other shape makes parseInt throw NumberFormatException or the
        		// index lookup throw ArrayIndexOutOfBoundsException.
        		String [] resolu = value.split("x");
        		int width = Integer.parseInt(resolu[0]);
        		int height = Integer.parseInt(resolu[1]);
            	// Unlike the bar handlers, this sends without its own isConnect check and relies
            	// on the dialog having been opened from a connected tap.
            	mClient.Video_setResolu(width, height);
            	getVideoParamRefreshInterface();
            }

            @Override
            public void canceOnClick() {	            	
    		}

       });
	     
		ResoluRely.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	            	if (mClient.isConnect()) {
	            		String Content = "";
	            		// Same list building as the format dialog, taken from the client's
	            		// resolution list.
	            		for(int i=0; i< mClient.Video_getAbiResoluNum(); i++){
	            			Content += mClient.Video_getAbiResolu(i) + ",";
	            		}
	            		mResoluDialog.createDialog(getContext(), "分辨率", Content);
					
	                }
				}
			});

		FpsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label follows the bar on every change, including setProgress calls made by
				// the refresh, not only user drags.
				FpsTextView.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					// Releasing at progress 0 requests 0 fps.
					mClient.Video_setFps(seekBar.getProgress());
				}
				else {
					// While disconnected nothing is sent and the label is forced to 1; the refresh
					// below does nothing in that state, so the bar stays where it was released.
					FpsTextView.setText(String.valueOf(1));
				}
				// When connected this pulls back the fps the client reports, so the bar snaps to
				// the value the client accepted.
				getVideoParamRefreshInterface();
	 		}
		});
		
		QpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				QpTextView.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					// Only a negative result triggers a refresh, which rolls the bar back to the
					// client's value; a non-negative result leaves the bar where the user released
					// it.
					if(mClient.setVideoH264StreamQpValue(seekBar.getProgress()) < 0) getVideoParamRefreshInterface();
				}
	 		}
		});
		
		GopSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows progress plus 10, so progress 0 reads 10 and progress 230 reads 240.
				GopTextView.setText(String.valueOf(progress + 10));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					// The same offset of 10 applies to the value sent, keeping the label and the
					// request equal.
					mClient.setVideoH264StreamGop(seekBar.getProgress() + 10);
				}
				// Refreshes even when disconnected; the refresh method performs its own connection
				// check.
				getVideoParamRefreshInterface();
	 		}
		});
		
	}
	
	/**
	 * Installs ten identical groups, one per control index 0..9, each with a left toggle that
	 * sends auto mode 0, a right toggle that sends auto mode 1, and a slider; the index appears
	 * several times per group, so a copied group must have every occurrence changed.
	 */
	private void VideoControlParamSettingListener() {
		VCtrlAutoLeftTextView[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					// After sending manual mode only the toggles are repainted; the value is not
					// re-read, and the slider becomes enabled through setVideoCtrlParamAutoButton
					// when the client reports manual.
					mClient.VCtrl_setAutoCtrl(0, 0);
					VideoCtrl_setAutoCtrl(0);
				}
			}
		});
				
		VCtrlAutoRightTextView[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(0, 1);
					// After sending auto mode the value is also re-read, because the client's
					// current value may differ once auto takes over and the value refresh then
					// disables the slider.
					VideoCtrl_setAutoCtrl(0);
	 				VideoCtrl_getValueRefresh(0);
				}
			}
		});
	
		VCtrlValueSeekBar[0].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the control's lower bound, reloaded from the client before each use, so a
			// progress maps back to a value as progress + min; with min 16, progress 20 means
			// value 36.
			int min;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(0);
					// Runs on programmatic setProgress too, so the label keeps tracking the bar
					// during a value refresh.
					VCtrlValueTextView[0].setText(String.valueOf(progress + min));
				}			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(0);
					// Sends the mapped value and re-reads it, so the bar and label settle on what
					// the client kept.
					mClient.VCtrl_setCtrlValue(0, seekBar.getProgress() + min);
					VideoCtrl_getValueRefresh(0);
				}			}
		});
		// Control 1 repeats the pattern of control 0 with index 1 throughout.
		VCtrlAutoLeftTextView[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(1, 0);
					VideoCtrl_setAutoCtrl(1);
				}
			}
		});
				
		VCtrlAutoRightTextView[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(1, 1);
					VideoCtrl_setAutoCtrl(1);
	 				VideoCtrl_getValueRefresh(1);
				}
			}
		});
	
		VCtrlValueSeekBar[1].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int min;
			// From here on the onProgressChanged methods carry no @Override, yet they still
			// implement the interface method because the signature matches.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(1);
					VCtrlValueTextView[1].setText(String.valueOf(progress + min));
				}			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(1);
					mClient.VCtrl_setCtrlValue(1, seekBar.getProgress() + min);
					VideoCtrl_getValueRefresh(1);
				}			}
		});
		// Control 2 follows the same pattern with index 2.
		VCtrlAutoLeftTextView[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(2, 0);
					VideoCtrl_setAutoCtrl(2);
				}
			}
		});
				
		VCtrlAutoRightTextView[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(2, 1);
					VideoCtrl_setAutoCtrl(2);
	 				VideoCtrl_getValueRefresh(2);
				}
			}
		});
	
		VCtrlValueSeekBar[2].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int min;
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(2);
					VCtrlValueTextView[2].setText(String.valueOf(progress + min));
				}			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(2);
					mClient.VCtrl_setCtrlValue(2, seekBar.getProgress() + min);
					VideoCtrl_getValueRefresh(2);
				}			}
		});
		// Control 3 follows the same pattern with index 3.
		VCtrlAutoLeftTextView[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(3, 0);
					VideoCtrl_setAutoCtrl(3);
				}
			}
		});
				
		VCtrlAutoRightTextView[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(3, 1);
					VideoCtrl_setAutoCtrl(3);
	 				VideoCtrl_getValueRefresh(3);
				}
			}
		});
	
		VCtrlValueSeekBar[3].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int min;
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(3);
					VCtrlValueTextView[3].setText(String.valueOf(progress + min));
				}			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(3);
					mClient.VCtrl_setCtrlValue(3, seekBar.getProgress() + min);
					VideoCtrl_getValueRefresh(3);
				}			}
		});
		// Control 4 follows the same pattern with index 4.
		VCtrlAutoLeftTextView[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(4, 0);
					VideoCtrl_setAutoCtrl(4);
				}
			}
		});
				
		VCtrlAutoRightTextView[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(4, 1);
					VideoCtrl_setAutoCtrl(4);
	 				VideoCtrl_getValueRefresh(4);
				}
			}
		});
	
		VCtrlValueSeekBar[4].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int min;
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(4);
					VCtrlValueTextView[4].setText(String.valueOf(progress + min));
				}			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(4);
					mClient.VCtrl_setCtrlValue(4, seekBar.getProgress() + min);
					VideoCtrl_getValueRefresh(4);
				}			}
		});
		// Control 5 follows the same pattern with index 5.
		VCtrlAutoLeftTextView[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(5, 0);
					VideoCtrl_setAutoCtrl(5);
				}
			}
		});
				
		VCtrlAutoRightTextView[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(5, 1);
					VideoCtrl_setAutoCtrl(5);
	 				VideoCtrl_getValueRefresh(5);
				}
			}
		});
	
		VCtrlValueSeekBar[5].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int min;
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(5);
					VCtrlValueTextView[5].setText(String.valueOf(progress + min));
				}			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(5);
					mClient.VCtrl_setCtrlValue(5, seekBar.getProgress() + min);
					VideoCtrl_getValueRefresh(5);
				}			}
		});
		// Control 6 follows the same pattern with index 6.
		VCtrlAutoLeftTextView[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(6, 0);
					VideoCtrl_setAutoCtrl(6);
				}
			}
		});
				
		VCtrlAutoRightTextView[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(6, 1);
					VideoCtrl_setAutoCtrl(6);
	 				VideoCtrl_getValueRefresh(6);
				}
			}
		});
	
		VCtrlValueSeekBar[6].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int min;
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(6);
					VCtrlValueTextView[6].setText(String.valueOf(progress + min));
				}			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(6);
					mClient.VCtrl_setCtrlValue(6, seekBar.getProgress() + min);
					VideoCtrl_getValueRefresh(6);
				}			}
		});
		// Control 7 follows the same pattern with index 7.
		VCtrlAutoLeftTextView[7].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(7, 0);
					VideoCtrl_setAutoCtrl(7);
				}
			}
		});
				
		VCtrlAutoRightTextView[7].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(7, 1);
					VideoCtrl_setAutoCtrl(7);
	 				VideoCtrl_getValueRefresh(7);
				}
			}
		});
	
		VCtrlValueSeekBar[7].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int min;
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(7);
					VCtrlValueTextView[7].setText(String.valueOf(progress + min));
				}			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(7);
					mClient.VCtrl_setCtrlValue(7, seekBar.getProgress() + min);
					VideoCtrl_getValueRefresh(7);
				}			}
		});
		// Control 8 follows the same pattern with index 8.
		VCtrlAutoLeftTextView[8].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(8, 0);
					VideoCtrl_setAutoCtrl(8);
				}
			}
		});
				
		VCtrlAutoRightTextView[8].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(8, 1);
					VideoCtrl_setAutoCtrl(8);
	 				VideoCtrl_getValueRefresh(8);
				}
			}
		});
	
		VCtrlValueSeekBar[8].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int min;
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(8);
					VCtrlValueTextView[8].setText(String.valueOf(progress + min));
				}			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(8);
					mClient.VCtrl_setCtrlValue(8, seekBar.getProgress() + min);
					VideoCtrl_getValueRefresh(8);
				}			}
		});
		// Control 9, the last slot of the ten-element arrays, follows the same pattern with index
		// 9.
		VCtrlAutoLeftTextView[9].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(9, 0);
					VideoCtrl_setAutoCtrl(9);
				}
			}
		});
				
		VCtrlAutoRightTextView[9].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					mClient.VCtrl_setAutoCtrl(9, 1);
					VideoCtrl_setAutoCtrl(9);
	 				VideoCtrl_getValueRefresh(9);
				}
			}
		});
	
		VCtrlValueSeekBar[9].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int min;
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(9);
					VCtrlValueTextView[9].setText(String.valueOf(progress + min));
				}			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mClient.isConnect()) {
					min = mClient.VCtrl_getMinValue(9);
					mClient.VCtrl_setCtrlValue(9, seekBar.getProgress() + min);
					VideoCtrl_getValueRefresh(9);
				}			}
		});
		
		VCtrlResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClient.isConnect()) {
					// After the client reset, all ten controls are re-read so toggles and sliders
					// show the restored state.
					mClient.VCtrl_Reset();
					getVideoCtrlParamRefreshInterface();
 				}
			}
		});
	}

	
	/**
	 * Reads every stream setting from the client into the widgets; while disconnected it returns
	 * without touching them.
	 */
	private void getVideoParamRefreshInterface(){
		if(mClient.isConnect()){
			int format = mClient.Video_getFormat();
			
			FormatImageView.setVisibility(View.VISIBLE);
			if(format == CHD_Client.VIDEO_FORMAT_YUYV)
				FormatTextView.setText("YUYV");
			else
			if(format == CHD_Client.VIDEO_FORMAT_MJPEG)
				FormatTextView.setText("JPEG");
			else
			if(format == CHD_Client.VIDEO_FORMAT_H264)
				FormatTextView.setText("H264");
			else{
				// An unrecognised format hides the selector arrow and blanks the label rather than
				// showing a raw number.
				FormatImageView.setVisibility(View.GONE);
				FormatTextView.setText("    ");
			}
			/* 分辨率 */
			int width = mClient.Video_getResoluWidth();
			int height = mClient.Video_getResoluHeight();
			// Only a positive width and height are shown, as "widthxheight"; otherwise the arrow
			// hides and the label blanks.
			if(width > 0 && height > 0){
				ResoluImageView.setVisibility(View.VISIBLE);
				ResoluTextView.setText(width+"x"+height);
			}
			else{
				ResoluImageView.setVisibility(View.GONE);
				ResoluTextView.setText("    ");
			}
			/* 帧率 */
			int maxfps = mClient.Video_getMaxFps();
			int fps = mClient.Video_getFps();
			
			FpsSeekBar.setEnabled(true);
			// A positive maximum sets the bar's range; zero or less disables the bar, sets max 0
			// and labels the maximum as 1.
			if(maxfps > 0){
				FpsSeekBar.setMax(maxfps);
				FpsMaxTextView.setText(String.valueOf(maxfps));
			}else{
				FpsSeekBar.setEnabled(false);
				FpsSeekBar.setMax(0);
				FpsMaxTextView.setText(String.valueOf(1));
			}
			// An fps of zero or less shows progress 1; when max is 0 the SeekBar clamps that to 0,
			// while the label still reads 1.
			if(fps > 0){
				FpsSeekBar.setProgress(fps);
				// The label is set explicitly because the bar's listener fires only when progress
				// actually changes.
				FpsTextView.setText(String.valueOf(fps));
			}
			else{
				FpsSeekBar.setProgress(1);
				FpsTextView.setText(String.valueOf(1));
			}
			
			/* Qp */
			/* Gop */
			if(mClient.Video_getFormat() != CHD_Client.VIDEO_FORMAT_H264) {
				QpSeekBar.setEnabled(false);
				GopSeekBar.setEnabled(false);
			}
			else{
				QpSeekBar.setEnabled(true);
				GopSeekBar.setEnabled(true);
				
				int qpvalue = mClient.getVideoH264StreamQpValue();
				int gopvalue = mClient.getVideoH264StreamGop();
				
				/* 清晰度 */
				if(qpvalue >=0 && qpvalue <= 100){
					QpSeekBar.setProgress(qpvalue);
					QpTextView.setText(String.valueOf(qpvalue));
				}
				
				/* 帧间距，进度条从10开始 */
				if(gopvalue >=10 && gopvalue <= 240){
					GopSeekBar.setProgress(gopvalue - 10);
					GopTextView.setText(String.valueOf(gopvalue));
				}
			}
			
			
		}
	}
	
	private void getVideoCtrlParamRefreshInterface(){
		if(mClient.isConnect()){
			// Repaints the toggles before the value, so the value refresh has the last word on
			// whether each slider is enabled.
			for(int i = 0; i < 10; i++){
				VideoCtrl_setAutoCtrl(i);
				VideoCtrl_getValueRefresh(i);
			}
		}
	}
	

	/**
	 * Reads whether the control supports auto and whether auto is on, then picks one of the three
	 * toggle displays; it writes nothing to the client.
	 */
	private void VideoCtrl_setAutoCtrl(int VCtrlType) {
		mClient.VCtrl_isSupportAutoCtrl(VCtrlType);
		mClient.VCtrl_isAutoCtrl(VCtrlType);
		
		if(mClient.VCtrl_isSupportAutoCtrl(VCtrlType)){
			if(mClient.VCtrl_isAutoCtrl(VCtrlType)){
				setVideoCtrlParamAutoButton(VCtrlType, VIDEO_CONTROL_PARAM_AUTOMATIC);
			}
			else{
				setVideoCtrlParamAutoButton(VCtrlType, VIDEO_CONTROL_PARAM_NOAUTOMATIC);
			}
		}
		else 	setVideoCtrlParamAutoButton(VCtrlType, VIDEO_CONTROL_PARAM_AUTOBUTTON_HIDE);

	}

	private void VideoCtrl_getValueRefresh(int VCtrlType) {
		if(mClient.isConnect()){
			// The slider is enabled only when the client supports a value for this control and
			// auto is off.
			if(mClient.VCtrl_isSupportValueCtrl(VCtrlType) && !mClient.VCtrl_isAutoCtrl(VCtrlType)){
				VCtrlValueSeekBar[VCtrlType].setEnabled(true);
			}
			else
				VCtrlValueSeekBar[VCtrlType].setEnabled(false);
			
			// The label gets the raw value first; setProgress below also fires onProgressChanged,
			// which writes progress + min, the same number while the value lies within the range.
			int Value = mClient.VCtrl_getCurValue(VCtrlType);
			VCtrlValueTextView[VCtrlType].setText(String.valueOf(Value));
			/* 获取最大最小值 */
			int max = mClient.VCtrl_getMaxValue(VCtrlType);
			int min = mClient.VCtrl_getMinValue(VCtrlType);
			// Shifts the range so the seek bar starts at 0: max becomes max - min. For min = -64
			// and max = 64, the bar spans 0..128 and value 10 sits at progress 74.
			max -= min;
			VCtrlValueSeekBar[VCtrlType].setMax(max);
			// Progress is the value shifted by min; with min 0, max 255 and value 128 the bar
			// spans 0..255 at progress 128, and a value outside the range is clamped by the
			// SeekBar.
			VCtrlValueSeekBar[VCtrlType].setProgress(Value - min);
		}
	}
	
	/*视频控制参数AutoButton的显示方式*/
	private void setVideoCtrlParamAutoButton(int VCtrlType, int Auto) {
		// Hiding both toggles leaves the slider's enabled state untouched; the two visible modes
		// below set it.
		if(Auto == VIDEO_CONTROL_PARAM_AUTOBUTTON_HIDE){
			VCtrlAutoLeftTextView[VCtrlType].setVisibility(View.GONE);
			VCtrlAutoRightTextView[VCtrlType].setVisibility(View.GONE);
		}
		else {
			VCtrlAutoLeftTextView[VCtrlType].setVisibility(View.VISIBLE);
			VCtrlAutoRightTextView[VCtrlType].setVisibility(View.VISIBLE);
		}
		
		// Manual mode highlights the left toggle and enables the slider; auto mode highlights the
		// right toggle and disables it.
		if(Auto == VIDEO_CONTROL_PARAM_NOAUTOMATIC){
			VCtrlValueSeekBar[VCtrlType].setEnabled(true);
			VCtrlAutoLeftTextView[VCtrlType].setBackgroundResource(R.drawable.shape_button_left_select);///设置选中的背景颜色
			VCtrlAutoRightTextView[VCtrlType].setBackgroundResource(R.drawable.shape_button_right_normal);///设置未选中的背景颜色
		}
		else if(Auto == VIDEO_CONTROL_PARAM_AUTOMATIC){
			VCtrlValueSeekBar[VCtrlType].setEnabled(false);
			VCtrlAutoLeftTextView[VCtrlType].setBackgroundResource(R.drawable.shape_button_left_normal);///设置未选中的背景颜色
			VCtrlAutoRightTextView[VCtrlType].setBackgroundResource(R.drawable.shape_button_right_select);///设置选中的背景颜色
		}
	}
}
