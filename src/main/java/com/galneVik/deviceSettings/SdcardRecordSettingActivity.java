/*
 * Displays the SD-card recording layout, and its only wired control is a back button that closes
 * the screen. It follows the same onCreate order as the sibling screens: an untitled, kept-awake
 * window, the shared client taken from App, then layout, view lookup and listener wiring.
 */
package com.galneVik.deviceSettings;

import ChirdSdk.CHD_Client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltaTix.App;
import com.sybenia.R;

public class SdcardRecordSettingActivity extends Activity {
	private TextView backTextView;
	
	private CHD_Client mClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Unlike the sibling screens, no orientation is requested in code here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mClient = App.getInstance().mClient;
		
		setContentView(R.layout.device_sdcardrecordsetting_activity);
		
		getViewById();
		
		ViewListener();
	}

	private void getViewById() {
		backTextView = (TextView) findViewById(R.id.backTextView);	
	}
	
	/**
	 * Must run after getViewById, because it sets a listener on the view that method looks up.
	 */
	private void ViewListener() {
		backTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SdcardRecordSettingActivity.this.finish();
			}
		});
	}
}
