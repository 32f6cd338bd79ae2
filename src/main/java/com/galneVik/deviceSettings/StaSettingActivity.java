/*
 * Lets the user enter a router network name and password and push them to the connected device
 * through the client held by the App singleton. onCreate fetches that client, builds the warning
 * dialog and inflates the layout. getViewById then pre-fills the fields from the device, and
 * ViewListener wires the two buttons. Confirm validates the input and calls setStaInfo. On success
 * it marks the stored connection state false, shows a self-closing notice and, two seconds later,
 * disconnects the device and closes the screen; Cancel just closes it.
 */
package com.galneVik.deviceSettings;

import ChirdSdk.CHD_Client;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltaTix.App;
import com.sybenia.R;

import customDialog.ConfirmDialog;
import customDialog.WarningDialog;

import utils.ClearEditText;

/**
 *@file StaSettingActivity.java
 *@class StaSettingActivity
 *@function 路由器设置
 */
public class StaSettingActivity extends Activity{
    private ClearEditText staNameEditText;
    private ClearEditText staPasswdEditText;
    private TextView cancelTextView;
    private TextView confirmTextView;
    private CHD_Client mClient;
    private ConfirmDialog mDialog;
    private WarningDialog mWarmDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The client has to be assigned before getViewById runs, because that method reads the
        // current router settings from it.
        mClient = App.getInstance().mClient;
        mWarmDialog = new WarningDialog(getBaseContext());
        setContentView(R.layout.device_stasetting_activity);
        // Runs after setContentView, since findViewById only finds views once the layout has been
        // inflated.
        getViewById();
        ViewListener();
    }
    
    private void getViewById() {
        staNameEditText = (ClearEditText)findViewById(R.id.staNameEditText);
        staPasswdEditText = (ClearEditText)findViewById(R.id.staPasswdEditText);
        cancelTextView = (TextView)findViewById(R.id.cancelTextView);
        confirmTextView = (TextView)findViewById(R.id.confirmTextView);
        // The fields are pre-filled only while a device is connected; otherwise both start empty.
        if(mClient.isConnect())
        {
        	staNameEditText.setText(mClient.getStaName());
        	staPasswdEditText.setText(mClient.getStaPasswd());
        }
    }
    
    private void ViewListener() {
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDialog = new ConfirmDialog(StaSettingActivity.this,new ConfirmDialog.CallBack() {
			
			@Override
			public void confirmOnClick() {
				new Handler().postDelayed(new Runnable() {
        			public void run() {
        				mClient.disconnectDevice();
        				finish();
        			}
        	    }, 2000);
				
			}
			@Override
			public void canceOnClick() {
			}
		});
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed for the checks, so input made only of spaces counts as
                // empty. The router's password is sent as typed, spaces included.
                String name = staNameEditText.getText().toString().trim();
                String passwd = staPasswdEditText.getText().toString().trim();
                // Fails if either trimmed value has no characters. The warning is created with a
                // display time of 0, so it has no timer and stays open until its back button is
                // tapped.
                if(name == null || name.isEmpty() || name.length() <= 0|| "".equals(name)||
                		passwd == null || passwd.isEmpty() || passwd.length() <= 0 || "".equals(passwd)){
                	mWarmDialog.createDialog(StaSettingActivity.this, "提示", "连接的路由器名称和密码都不能为空", null, null, 0);
                }else{
                	// The length is checked on the trimmed text. For example, "  abcdefg " was
                	// typed as 10 characters but trims to 7, so it is rejected.
                	if(passwd.length() < 8)
                	{
                    	mWarmDialog.createDialog(StaSettingActivity.this, "提示", "路由器密码长度不能小于8位", null, null, 0);
                	}
                	else
                	{
                		// A negative return is treated as failure and its value is shown as the
                		// error code; zero or any positive value counts as success.
                		int ret = mClient.setStaInfo(name,staPasswdEditText.getText().toString());
                		if(ret < 0)
                		{
                			mWarmDialog.createDialog(StaSettingActivity.this, "设置失败", "错误码:"+ ret, null, null, 0);
                		}else
                		{
                			// The stored connection state is cleared before the delayed disconnect
                			// below runs.
                			App.getInstance().mConf.setConnectStatue(false);
                			// The 1500 ms display time lets this notice close itself before the
                			// 2000 ms disconnect fires.
                			mWarmDialog.createDialog(StaSettingActivity.this, null, "\t\t连接路由器设置成功\t\t", null, null, 1500);
    						// The Handler is created on the UI thread, so after 2 s
    						// disconnectDevice and finish run there, in that order.
    						new Handler().postDelayed(new Runnable() {
    		        			public void run() {
    		        				mClient.disconnectDevice();
    		        				finish();
    		        			}
    		        	    }, 2000);
                		}             	
                	}
                }
            }
        });
    }
}
