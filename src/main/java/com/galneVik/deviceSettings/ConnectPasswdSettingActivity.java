/*
 * Changes the password the app uses to connect to the device, checked against the copy kept in
 * App's config. Confirm reads three fields (old, new and repeat) and rejects empty input. It then
 * checks, in order, that old matches the stored password, that new differs from old, and that both
 * new entries agree. Only then is setConnectPasswd sent to the device, and the stored copy is
 * replaced only when that call returns non-negative.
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

public class ConnectPasswdSettingActivity extends Activity{
	private ClearEditText oldPasswdEditText;
	private ClearEditText newPasswdEditText1;
	private ClearEditText newPasswdEditText2;
	private TextView confirmTextView;
	private TextView cancelTextView;
	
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
		
		setContentView(R.layout.device_connectpasswdsetting_activity);
		
		getViewById();
		
		ViewListener();
		
	}
	
	/**
	 * Unlike the other setting screens, no field is filled in from the device, so the old password
	 * must be typed.
	 */
	private void getViewById(){
		oldPasswdEditText = (ClearEditText)findViewById(R.id.oldPasswdEditText);
		newPasswdEditText1 = (ClearEditText)findViewById(R.id.newPasswdEditText1);
		newPasswdEditText2 = (ClearEditText)findViewById(R.id.newPasswdEditText2);
		
		cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);
		
	}
	
	private void ViewListener(){
		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectPasswdSettingActivity.this.finish();	
			}
		});
		
		confirmTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inputs are not trimmed, so surrounding spaces count as part of each
				// password.
				String oldPasswd = oldPasswdEditText.getText().toString();
				String newPasswd1 = newPasswdEditText1.getText().toString();
				String newPasswd2 = newPasswdEditText2.getText().toString();
				
				if(oldPasswd == null || newPasswd1 == null || newPasswd2 == null || oldPasswd.isEmpty() == true || newPasswd1.isEmpty() == true|| newPasswd2.isEmpty() == true || oldPasswd.length() <= 0|| newPasswd1.length() <= 0 || newPasswd1.length() <= 0 || "".equals(oldPasswd) || "".equals(newPasswd1) || "".equals(newPasswd2)){
					mWarmDialog.createDialog(ConnectPasswdSettingActivity.this, null, "\t\t输入不能为空\t\t", null, null, 1500);
					
				}
				else{
					// The old password is checked against the locally stored copy, not against the
					// device.
					String passwd = App.getInstance().mConf.getConnectPasswd();
					
					// Order decides the message: with stored "abc", old "abc", new "abc" and
					// repeat "xyz", the same-as-old test fires before the mismatch test.
					if(passwd.equals(oldPasswd) == false){
						mWarmDialog.createDialog(ConnectPasswdSettingActivity.this, null, "\t\t密码输入错误\t\t", null, null, 1500);
						
					} else if(newPasswd1.equals(oldPasswd)){
						mWarmDialog.createDialog(ConnectPasswdSettingActivity.this, null, "\t新密码不能与原密码相同\t", null, null, 1500);
						
					} else if(newPasswd1.equals(newPasswd2) == false){
						mWarmDialog.createDialog(ConnectPasswdSettingActivity.this, null, "新密码输入不一致，请重新设置新密码", null, null, 1500);
						
					} else {
						// The device is updated before the config, so a negative code leaves the
						// stored password unchanged and the screen open.
						int ret = mClient.setConnectPasswd(newPasswd1);
						
						if(ret < 0){
							mWarmDialog.createDialog(ConnectPasswdSettingActivity.this, "设置失败", "错误码:" + ret, null, null, 1500);
							
						}else{
							App.getInstance().mConf.setConnectPasswd(newPasswd1);
							ConnectPasswdSettingActivity.this.finish();
						}
					}
				}
			}
		});
		
	}
}
