/*
 * Lets the user view and set the device's numeric ID through the shared CHD_Client. When
 * connected, the current ID is shown as decimal text. Confirm rejects empty input and anything
 * over 8 chars, parses the rest as an int, and sends it with setDeviceId. The screen closes only
 * when the call returns non-negative; a negative return is shown as an error code.
 */
package com.galneVik.deviceSettings;

import ChirdSdk.CHD_Client;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltaTix.App;
import com.sybenia.R;

import customDialog.WarningDialog;

import utils.ClearEditText;

public class IdSettingActivity extends Activity {
	private ClearEditText editText;
	private TextView cancelTextView;
	private TextView confirmTextView;
	
	private WarningDialog mWarmDialog;
	private CHD_Client mClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mClient = App.getInstance().mClient;
		mWarmDialog = new WarningDialog(getBaseContext());
		
		setContentView(R.layout.device_idsetting_activity);
		
		getViewById();
		
		ViewListener();
	}
	
	private void getViewById(){
		editText = (ClearEditText)findViewById(R.id.idEditText);
		cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);

		if (mClient.isConnect()) {
			// String.valueOf turns the ID into its decimal text for the edit field.
			editText.setText(String.valueOf(mClient.getDeviceId()));
		}
	}
	
	private void ViewListener(){
		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IdSettingActivity.this.finish();
			}
		});
		
		confirmTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = editText.getText().toString();
				if(value == null || value.isEmpty() == true || value.length() <= 0 || "".equals(value)){
					mWarmDialog.createDialog(IdSettingActivity.this, null, "设备ID不能为空", null, null, 1500);
					
				}else{
					// The 8-char cap keeps the value within int range: the largest 8-digit number,
					// 99999999, is far below Integer.MAX_VALUE (2147483647).
					if(value.length() > 8){						
						mWarmDialog.createDialog(IdSettingActivity.this, null, "设备ID号长度不能大于8位", null, null, 1500);
						
					}else{
						// The parse drops leading zeros, so "00012" is sent to the device as 12.
						int id = Integer.parseInt(value);
						int ret = mClient.setDeviceId(id);
						if(ret < 0){
							mWarmDialog.createDialog(IdSettingActivity.this, "设置失败", "错误码:" + ret, null, null, 0);
							
						}else{
							IdSettingActivity.this.finish();
						}
					} 
				}
			}
		});
	}
}
