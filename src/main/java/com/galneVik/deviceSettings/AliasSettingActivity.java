/*
 * Lets the user view and change the connected device's alias through the shared CHD_Client held by
 * App. onCreate sets up the window, takes the client and inflates the layout. Then getViewById
 * fills the edit field from the device, and ViewListener wires the buttons. getViewById must
 * follow setContentView because it looks the views up, and must precede ViewListener because the
 * listeners use those fields. Confirm checks the text locally, sends it with setDeviceAlias, and
 * closes the screen only on a non-negative return.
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

public class AliasSettingActivity extends Activity{
	private ClearEditText editText;
	private TextView backTextView;
	private TextView confirmTextView;
	
	private WarningDialog mWarmDialog;
	private CHD_Client mClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, because the framework refuses
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mClient = App.getInstance().mClient;
		
		mWarmDialog = new WarningDialog(getBaseContext());
		
		setContentView(R.layout.device_aliasseting_activity);
		
		getViewById();
		
		ViewListener();
	}
	
	private void getViewById(){
		editText = (ClearEditText)findViewById(R.id.aliasEditText);
		backTextView = (TextView) findViewById(R.id.backTextView);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);

		// The alias is read only while connected; otherwise the field keeps whatever text the
		// layout gives it.
		if (mClient.isConnect()) {
			String str = mClient.getDeviceAlias();
			if((str != null) && (str.length() > 0)){
				editText.setText(str);
			}
		}
	}
	
	private void ViewListener(){
		backTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AliasSettingActivity.this.finish();
			}
		});
		
		confirmTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = editText.getText().toString();
				// The text is not trimmed, so an alias of only spaces passes this check and is
				// sent to the device.
				if(value == null || value.isEmpty() == true || value.length() <= 0 || "".equals(value)){
					mWarmDialog.createDialog(AliasSettingActivity.this, null, "设备别名不能为空", null, null, 1500);
					
				}else{
					// Length is counted in Java chars, not bytes, so a 31-character alias is
					// refused here before it reaches the device.
					if(value.length() > 30){
						mWarmDialog.createDialog(AliasSettingActivity.this, null, "设备别名长度不能大于30", null, null, 1500);

					}else{
						// A negative return is shown as an error code and the screen stays open,
						// so the user can retry.
						int ret = mClient.setDeviceAlias(value);
						if(ret < 0){
							mWarmDialog.createDialog(AliasSettingActivity.this, "设置失败", "错误码:" + ret, null, null, 0);

						}else{
							AliasSettingActivity.this.finish();
						}
					}
				}
			}
		});
	}
}
