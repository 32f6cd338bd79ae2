/*
 * Edits the device's Wi-Fi hotspot name and password through the shared CHD_Client. When the
 * client is connected, both fields are filled from the device. Confirm trims both values, requires
 * both to be non-empty and the password to be at least 8 chars, then calls setApInfo. On success
 * it marks the app config as not connected and asks the user to reconnect. After a 2000 ms delay
 * it disconnects the client and closes the screen.
 */
package com.galneVik.deviceSettings;

import ChirdSdk.CHD_Client;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltaTix.App;
import com.sybenia.R;

import customDialog.ConfirmDialog;
import customDialog.ConfirmDialog.CallBack;
import customDialog.WarningDialog;

import utils.ClearEditText;

public class ApSettingActivity extends Activity{
	
	private ClearEditText apNameEditText;
	private ClearEditText apPasswdEditText;
	private TextView confirmTextView;
	private TextView cancelTextView;
	
	private WarningDialog mWarmDialog;
	private ConfirmDialog mDialog;

	private CHD_Client mClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mClient = App.getInstance().mClient;
		mWarmDialog = new WarningDialog(getBaseContext());
		
		setContentView(R.layout.device_apsetting_activity);
		
		getViewById();
		
		ViewListener();
	}

	private void getViewById() {
		apNameEditText = (ClearEditText)findViewById(R.id.apNameEditText);
		apPasswdEditText = (ClearEditText)findViewById(R.id.apPasswdEditText);

		cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);
		
		if (mClient.isConnect()) {
			// Both fields take the SDK getters' values directly while connected; when disconnected
			// they stay as laid out.
			apNameEditText.setText(mClient.getApName());
			apPasswdEditText.setText(mClient.getApPasswd());
		}
	}

	private void ViewListener() {
		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ApSettingActivity.this.finish();
			}
		});
		
		// The confirm callback reboots before it disconnects, then shows a notice and finishes
		// after 5000 ms so the notice stays visible; cancel does nothing.
		mDialog = new ConfirmDialog(ApSettingActivity.this, new CallBack() {
			@Override
			public void confirmOnClick() {
				mClient.rebootDevice();
				mClient.disconnectDevice();
				
				mWarmDialog.createDialog(ApSettingActivity.this, "提示\u02be", "设备重启中，稍后请重新连接设备WIFI...", null, null, 0);
				
				// Handler() binds to the looper of the thread that creates it, here the UI thread
				// running the click, so finish() runs on the UI thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ApSettingActivity.this.finish();
					}
				}, 5000);
			}

			@Override
			public void canceOnClick() {
				return;
			}
		});
		
		confirmTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a name of only spaces count as empty, and leading or trailing
				// spaces never reach the device.
				String name = apNameEditText.getText().toString().trim();
				String passwd = apPasswdEditText.getText().toString().trim();
				
				if(name == null || name.isEmpty() == true || name.length() <= 0|| "".equals(name) || passwd == null || passwd.isEmpty() == true || passwd.length() <= 0|| "".equals(passwd)){
					mWarmDialog.createDialog(ApSettingActivity.this, "提示", "WIFI名称和密码都不能为空", null, null, 0);
					
				}else if(passwd.length() < 8){
					mWarmDialog.createDialog(ApSettingActivity.this, "提示", "WIFI密码长度不能小于8位", null, null, 0);
					
				} else {
					int ret = mClient.setApInfo(name, passwd);
					
					if(ret < 0){
						mWarmDialog.createDialog(ApSettingActivity.this, "设置失败", "错误码:" + ret, null, null, 0);
					}
					else{
						// Cleared in App's shared config so the rest of the app treats the device
						// as not connected once the hotspot settings have changed.
						App.getInstance().mConf.setConnectStatue(false);
						mWarmDialog.createDialog(ApSettingActivity.this, null, "\t\t热点设置成功，请重新连接设备热点\t\t", null, null, 1500);
						

						// The success message stays on screen for 2000 ms before the client is
						// disconnected and the activity closes.
						new Handler().postDelayed(new Runnable() {
							@Override 
							public void run() {
								mClient.disconnectDevice();
								
								ApSettingActivity.this.finish();
							}
						}, 2000);
					}
				}
			}
		});
	}
}
