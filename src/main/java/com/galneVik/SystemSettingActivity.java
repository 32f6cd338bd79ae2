/*
 * Shows a settings screen made of paired toggle buttons, each pair backed by one value in the
 * shared configuration object reached through App.getInstance().mConf. onCreate sets up the window
 * and loads the layout, then binds the views, paints every pair from the current configuration,
 * and attaches the listeners, in that order. Each click repaints both buttons of its pair and
 * writes the new value to the configuration at once, so there is no separate save step. Leaving
 * through the hardware back key or the on-screen back view sets a flag on the App instance and
 * starts MainActivity with CLEAR_TOP.
 */
package com.galneVik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltaTix.App;
import com.daltaTix.MainActivity;
import com.sybenia.R;

import utils.ConfUtils;

/**
 * Every pair follows one convention: the left button uses the shape_button_left drawables and
 * stands for hide, off or disconnect, and the right button uses the shape_button_right drawables
 * and stands for show, on or close video; the side holding the select drawable is the active one.
 */
public class SystemSettingActivity extends Activity{
	private TextView HideVideoSettingTextView;
	private TextView ShowVideoSettingTextView;
	private TextView HideSerialTextView;
	private TextView ShowSerialTextView;
	private TextView HideGpioTextView;
	private TextView ShowGpioTextView;
	private TextView HideVideoBallTextView;
	private TextView ShowVideoBallTextView;
	
	/**
	 * Snap music pair; in the layout the Close view is the left button and the Open view is the
	 * right one, which is the reverse of the field order here.
	 */
	private TextView OpenSnapMusicTextView;
	private TextView CloseSnapMusicTextView;
	
	private TextView OpenreconnctdevTextView;
	private TextView ClosereconnectdevTextView;
	
	/**
	 * Home key pair; its value is a ConfUtils constant, not a boolean.
	 */
	private TextView hometocloseTextView;
	private TextView hometodisconnctTextView;
	
	private TextView VersionTextView;
	
	/**
	 * The window calls come before setContentView because Android throws if a window feature is
	 * requested after content has been added.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		 //隐藏标题
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 //锁定屏幕方向
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		 //保持屏幕常亮
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	

		setContentView(R.layout.activity_systemsetting);

		// Binding must run first, because every later step dereferences these fields and would
		// throw a NullPointerException on an unbound view.
		GetViewById();
		getConfigToDisplay();
		backButtonListener();
		ViewPageHideAndShowListener();
	}

	
	/**
	 * findViewById returns null for any id that is not in activity_systemsetting, and that failure
	 * only shows later, when the field is first used.
	 */
	private void GetViewById() {
		HideVideoSettingTextView = (TextView)findViewById(R.id.HideVideoSettingTextView);
		ShowVideoSettingTextView = (TextView)findViewById(R.id.ShowVideoSettingTextView);
		HideSerialTextView = (TextView)findViewById(R.id.HideSerialTextView);
		ShowSerialTextView = (TextView)findViewById(R.id.ShowSerialTextView);
		HideGpioTextView = (TextView)findViewById(R.id.HideGpioTextView);
		ShowGpioTextView = (TextView)findViewById(R.id.ShowGpioTextView);
		HideVideoBallTextView = (TextView)findViewById(R.id.HideVideoBallTextView);
		ShowVideoBallTextView = (TextView)findViewById(R.id.ShowVideoBallTextView);
		
		OpenSnapMusicTextView = (TextView)findViewById(R.id.OpenSnapMusicTextView);
		CloseSnapMusicTextView = (TextView)findViewById(R.id.CloseSnapMusicTextView);
		
		OpenreconnctdevTextView = (TextView)findViewById(R.id.OpenreconnctdevTextView);
		ClosereconnectdevTextView = (TextView)findViewById(R.id.ClosereconnectdevTextView);
		
		hometocloseTextView = (TextView)findViewById(R.id.hometocloseTextView);
		hometodisconnctTextView = (TextView)findViewById(R.id.hometodisconnctTextView);
		
		VersionTextView = (TextView)findViewById(R.id.VersionTextView);	
	}
	/**
	 * Each boolean picks a side: true gives the left button its normal drawable and the right
	 * button its select drawable, and false does the opposite. For example, when
	 * getSerialPageShow() is true, HideSerialTextView gets shape_button_left_normal and
	 * ShowSerialTextView gets shape_button_right_select.
	 */
	private void getConfigToDisplay() {
		if(App.getInstance().mConf.getVideoParamSetPageShow()){
			HideVideoSettingTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
			ShowVideoSettingTextView.setBackgroundResource(R.drawable.shape_button_right_select);
		}else{
			HideVideoSettingTextView.setBackgroundResource(R.drawable.shape_button_left_select);
			ShowVideoSettingTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
		}
		if(App.getInstance().mConf.getSerialPageShow()){
			HideSerialTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
			ShowSerialTextView.setBackgroundResource(R.drawable.shape_button_right_select);
		}else{
			HideSerialTextView.setBackgroundResource(R.drawable.shape_button_left_select);
			ShowSerialTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
		}
		if(App.getInstance().mConf.getGpioPageShow()){
			HideGpioTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
			ShowGpioTextView.setBackgroundResource(R.drawable.shape_button_right_select);
		}else{
			HideGpioTextView.setBackgroundResource(R.drawable.shape_button_left_select);
			ShowGpioTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
		}
		if(App.getInstance().mConf.getVideoBallShow()){
			HideVideoBallTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
			ShowVideoBallTextView.setBackgroundResource(R.drawable.shape_button_right_select);
		}else{
			HideVideoBallTextView.setBackgroundResource(R.drawable.shape_button_left_select);
			ShowVideoBallTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
		}
		
		// The same rule holds with the names swapped: Close takes the left drawables and Open
		// takes the right ones, so a true value marks Open as selected.
		if(App.getInstance().mConf.getOpenSnapMusic()){
			CloseSnapMusicTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
			OpenSnapMusicTextView.setBackgroundResource(R.drawable.shape_button_right_select);
		}else{
			CloseSnapMusicTextView.setBackgroundResource(R.drawable.shape_button_left_select);
			OpenSnapMusicTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
		}
		if(App.getInstance().mConf.getOpenReConnect()){
			ClosereconnectdevTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
			OpenreconnctdevTextView.setBackgroundResource(R.drawable.shape_button_right_select);
		}else{
			ClosereconnectdevTextView.setBackgroundResource(R.drawable.shape_button_left_select);
			OpenreconnctdevTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
		}
		// Only TOUCH_HOMEKEY_PROCESS_CLOSEVIDEO selects the right-hand close button. Any other
		// stored value, TOUCH_HOMEKEY_PROCESS_DISCONNECT or anything else, shows the left-hand
		// disconnect button as selected.
		if(App.getInstance().mConf.getTouchHomeKeyProcess() == ConfUtils.TOUCH_HOMEKEY_PROCESS_CLOSEVIDEO){
			hometodisconnctTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
			hometocloseTextView.setBackgroundResource(R.drawable.shape_button_right_select);
		}else{
			hometodisconnctTextView.setBackgroundResource(R.drawable.shape_button_left_select);
			hometocloseTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
		}
		// getAppVersionInformation returns null when the package lookup fails, and that null is
		// passed to setText unchanged.
		VersionTextView.setText(getAppVersionInformation());
	}
	
	/**
	 * Each handler repaints both buttons of its pair before it writes the config, so the screen
	 * and the stored value agree after every click. Clicking an already active button writes the
	 * same value again, which changes nothing.
	 */
	private void ViewPageHideAndShowListener() {
		HideSerialTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				HideSerialTextView.setBackgroundResource(R.drawable.shape_button_left_select);
				ShowSerialTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
				App.getInstance().mConf.setSerialPageShow(false);
			}
		});
		ShowSerialTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				HideSerialTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
				ShowSerialTextView.setBackgroundResource(R.drawable.shape_button_right_select);	
				App.getInstance().mConf.setSerialPageShow(true);
			}
		});
		HideGpioTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				HideGpioTextView.setBackgroundResource(R.drawable.shape_button_left_select);
				ShowGpioTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
				App.getInstance().mConf.setGpioPageShow(false);
			}
		});
		ShowGpioTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				HideGpioTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
				ShowGpioTextView.setBackgroundResource(R.drawable.shape_button_right_select);	
				App.getInstance().mConf.setGpioPageShow(true);
			}
		});
		HideVideoSettingTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				HideVideoSettingTextView.setBackgroundResource(R.drawable.shape_button_left_select);
				ShowVideoSettingTextView.setBackgroundResource(R.drawable.shape_button_right_normal);	
				App.getInstance().mConf.setVideoParamSetPageShow(false);
			}
		});
		ShowVideoSettingTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				HideVideoSettingTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
				ShowVideoSettingTextView.setBackgroundResource(R.drawable.shape_button_right_select);
				App.getInstance().mConf.setVideoParamSetPageShow(true);
				
			}
		});
		HideVideoBallTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				HideVideoBallTextView.setBackgroundResource(R.drawable.shape_button_left_select);
				ShowVideoBallTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
				App.getInstance().mConf.setVideoBallShow(false);
				
			}
		});
		ShowVideoBallTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				HideVideoBallTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
				ShowVideoBallTextView.setBackgroundResource(R.drawable.shape_button_right_select);
				App.getInstance().mConf.setVideoBallShow(true);
			}
		});
		CloseSnapMusicTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CloseSnapMusicTextView.setBackgroundResource(R.drawable.shape_button_left_select);
				OpenSnapMusicTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
				App.getInstance().mConf.setOpenSnapMusic(false);
			}
		});
		OpenSnapMusicTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CloseSnapMusicTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
				OpenSnapMusicTextView.setBackgroundResource(R.drawable.shape_button_right_select);	
				App.getInstance().mConf.setOpenSnapMusic(true);
			}
		});
		ClosereconnectdevTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ClosereconnectdevTextView.setBackgroundResource(R.drawable.shape_button_left_select);
				OpenreconnctdevTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
				App.getInstance().mConf.setOpenReConnect(false);
			}
		});
		OpenreconnctdevTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ClosereconnectdevTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
				OpenreconnctdevTextView.setBackgroundResource(R.drawable.shape_button_right_select);	
				App.getInstance().mConf.setOpenReConnect(true);
			}
		});
		// The order of the two repaints in this pair is reversed compared with the others, but the
		// result is the same: the right button is selected and the left one is normal.
		hometocloseTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				hometocloseTextView.setBackgroundResource(R.drawable.shape_button_right_select);
				hometodisconnctTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
				App.getInstance().mConf.setTouchHomeKeyProcess(ConfUtils.TOUCH_HOMEKEY_PROCESS_CLOSEVIDEO);
			}
		});
		hometodisconnctTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				hometocloseTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
				hometodisconnctTextView.setBackgroundResource(R.drawable.shape_button_left_select);	
				// This is the only place that stores DISCONNECT; setup code reads any
				// non-CLOSEVIDEO value as this choice.
				App.getInstance().mConf.setTouchHomeKeyProcess(ConfUtils.TOUCH_HOMEKEY_PROCESS_DISCONNECT);
			}
		});
	}
	
	
	/**
	 * The back view is looked up locally and not kept in a field, because nothing else here
	 * touches it.
	 */
	private void backButtonListener() {
		TextView BackTv = (TextView)findViewById(R.id.BackTv);
		BackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToMainActivityPage();
			}
		});	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToMainActivityPage();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
	private void backToMainActivityPage() {
			// The flag is set before the intent is sent, so it is already true when MainActivity
			// runs again.
			App.getInstance().isSystemPageBack = true;
			Intent intent = new Intent();
			intent.setClass(SystemSettingActivity.this,MainActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if a MainActivity is already in the task, the
			// activities above it, this one included, are cleared. If none is there, a new
			// MainActivity starts on top of this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
	}

	/**
	 * Reads this app's own package info and prefixes its version name with "v". Any exception,
	 * such as PackageManager.NameNotFoundException, is swallowed and leaves the result null.
	 */
	private String getAppVersionInformation() {
		String VersionStr = null;
		try {
			String pkName = getPackageName();
			String versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
			// For example, a versionName of "2.3" gives "v2.3". A null versionName gives "vnull",
			// because Java string concatenation turns null into that text.
			VersionStr = "v" + versionName;

		} catch (Exception e) {

		}
		return VersionStr;
	}
}
