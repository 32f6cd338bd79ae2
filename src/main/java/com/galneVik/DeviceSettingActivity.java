/*
 * Shows and edits the settings of the device reached through the shared CHD_Client held by App.
 * onCreate looks up the views, attaches every click listener and then fills the labels from the
 * device; that order matters, because both listeners and display use the view fields. Most rows
 * open a sub-screen with startActivityForResult, and onActivityResult re-reads the device so their
 * changes appear here. Recording rows use option dialogs that write to the device at once. Reboot
 * and reset send a command, mark the connection as down, then disconnect and close after a delay.
 */
package com.galneVik;

import ChirdSdk.Apis.st_StorageInfo;
import ChirdSdk.CHD_Client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaTix.App;
import com.jalderen.PlayBackActivity;
import com.galneVik.deviceSettings.AliasSettingActivity;
import com.galneVik.deviceSettings.ApSettingActivity;
import com.galneVik.deviceSettings.ConnectPasswdSettingActivity;
import com.galneVik.deviceSettings.DevAddressActivity;
import com.galneVik.deviceSettings.IdSettingActivity;
import com.galneVik.deviceSettings.StaSettingActivity;
import com.sybenia.R;

import customDialog.ConfirmDialog;
import customDialog.InputDialog;
import customDialog.OptionDialog;
import customDialog.WarningDialog;

public class DeviceSettingActivity extends Activity {
	
	/* 连接密码选项 */
	private RelativeLayout PasswdLayout;
	private TextView DevAddressTextView;
	private TextView PasswdTitleTextView;
	private InputDialog OldPasswd;
	private InputDialog NewPasswd;
	
	/* Ap参数设置选项 */
	private RelativeLayout ApsettingLayout;
	private TextView ApNameTextView;
	private TextView ApPasswdTextView;
	
	/* Sta参数设置选项 */
 	private RelativeLayout StasettingLayout;
 	private TextView StaNameTextView;
 	private TextView StaPasswdTextView;
 	
	private RelativeLayout DevAddressLayout;
 	private TextView WirelessModeTextView;
	
	/* 录像选项 */
	private RelativeLayout sensitivityLayout;
	private TextView sensitivityTextView;
	/**
	 * Built once in DeviceRecordSettingListener and reopened on each tap of the sensitivity row;
	 * its callback writes the chosen level and shows the value read back from the device.
	 */
	private OptionDialog mSensitivityDialog;
	
	private LinearLayout recordLeLayout;
	private TextView sdcardtotalTextView;
	private TextView sdcardavailableTextView;
	private RelativeLayout recordTypeLayout;
	private TextView recordTypeTextView;
	private OptionDialog mRecordTypenDialog;
	private RelativeLayout fileDurationLayout;
	private TextView fileDurationTextView;
	private OptionDialog mFileDurationDialog;
	private RelativeLayout playbackReLayout;
	
	/*设备ID选项*/
	private RelativeLayout DeviceIdReLayout;//专门用来直接进入选项界面
	private TextView DevIdTextView;
	private InputDialog DevIdDialog;
	
	/*设备别名选项*/
	private RelativeLayout DeviceAliasReLayout;//专门用来直接进入选项界面
	private TextView DevAliasTextView;
	private TextView DetectionVideoTitleTextView;
	private InputDialog DevAlias;
	
	/*设备MAC选项*/
	private TextView DevMacAddressTextView;
	
	/*固件版本*/
	private TextView VersionTextView;
	
	/*重启选项*/
	private RelativeLayout RebootingLayout;
	private ConfirmDialog RebootDialog;
	
	/*恢复出厂设置选项*/
	private RelativeLayout ResettingLayout;//专门用来直接进入选项界面
	private ConfirmDialog ResetDialog;
	
	/*警告提示框*/
	private WarningDialog mWarmDialog; 
	
	/*The instance variable for CHD_Client*/
	private CHD_Client mClient;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
        setContentView(R.layout.activity_devsetting);   
        
        // Every listener and the display routine use this shared client, and each checks isConnect
        // before touching the device.
        mClient = App.getInstance().mClient;
		
		// One warning dialog serves both the reboot and the reset confirmations.
		mWarmDialog = new WarningDialog(getBaseContext());
        TextView BackTv = (TextView) findViewById (R.id.BackTv);    
        BackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceSettingActivity.this.finish();
				return;
			}       	
        });
       
        // The view fields must be filled before the listener methods and getDeviceInfoToInterface
        // run, since both dereference them.
        GetViewById();
        DeviceInfoSettingListener();
        DeviceRecordSettingListener();
        WirelessSettingListener();
        /*初始化界面信息*/
        getDeviceInfoToInterface();
       
        return;
	}
	
	private void GetViewById() {
		/*Ap参数设置*/
    	ApsettingLayout = (RelativeLayout) findViewById(R.id.ApsettingLayout);
    	StasettingLayout = (RelativeLayout) findViewById(R.id.StasettingLayout);
    	WirelessModeTextView = (TextView)findViewById(R.id.WirelessModeTextView);
    	/*密码设置*/
    	PasswdLayout = (RelativeLayout) findViewById(R.id.PasswdLayout);
    	PasswdTitleTextView = (TextView) findViewById(R.id.PasswdTitleTextView);
    	
    	recordLeLayout = (LinearLayout)findViewById(R.id.recordLeLayout);
    	DetectionVideoTitleTextView = (TextView)findViewById(R.id.DetectionVideoTitleTextView);
    	sensitivityLayout= (RelativeLayout)findViewById(R.id.sensitivityLayout);
		sensitivityTextView= (TextView)findViewById(R.id.sensitivityTextView);
		sdcardtotalTextView = (TextView)findViewById(R.id.sdcardtotalTextView);
		sdcardavailableTextView = (TextView)findViewById(R.id.sdcardavailableTextView);
		recordTypeLayout  = (RelativeLayout)findViewById(R.id.recordTypeLayout);
		recordTypeTextView = (TextView)findViewById(R.id.recordTypeTextView);
		fileDurationLayout= (RelativeLayout)findViewById(R.id.fileDurationLayout);
		fileDurationTextView= (TextView)findViewById(R.id.fileDurationTextView);
		playbackReLayout = (RelativeLayout)findViewById(R.id.playbackReLayout);
		
		/*仅进入Id页面不修改ID */
		DeviceIdReLayout = (RelativeLayout) findViewById(R.id.DeviceIdReLayout);
		DevIdTextView = (TextView)findViewById(R.id.DevIdTextView);
		
		DeviceAliasReLayout = (RelativeLayout) findViewById(R.id.DeviceAliasReLayout);
		DevAliasTextView = (TextView)findViewById(R.id.DevAliasTextView);
		
		DevAddressLayout = (RelativeLayout) findViewById(R.id.DevAddressLayout);
		/*获取MAC地址*/
		DevMacAddressTextView = (TextView)findViewById(R.id.DevMacAddressTextView1);
		
		/*获取固件版本号*/
		VersionTextView = (TextView)findViewById(R.id.VersionTextView1);
		/*重启*/
		RebootingLayout = (RelativeLayout) findViewById (R.id.RebootingLayout);
		ResettingLayout = (RelativeLayout)findViewById(R.id.ResettingLayout);
	}
	/**
	 * 将设备信息显示到界面
	 */
    private void getDeviceInfoToInterface() {
    	// With no connection it returns before any query, so the labels keep their layout defaults
    	// until a later refresh.
    	if(!mClient.isConnect()){
    		return;
    	}
    	
    	//获取设备ID
        int id = mClient.getDeviceId();
        // A negative id is treated as a failed query, and the previous text is left in place.
        if(id >= 0){
        	DevIdTextView.setText(String.valueOf(id));
        }
        
        //获取设备别名
        DevAliasTextView.setText(mClient.getDeviceAlias());
        
        /*获取MAC地址*/
        DevMacAddressTextView.setText(mClient.getMacAddress());
        /*获取固件版本号*/
		String Version = mClient.getDeviceVersion();
    	VersionTextView.setText("V" + Version);
    	
    	// The version string gates features as a float; for example "4.2" keeps the password rows
    	// but hides the recording section, while "5.0" or higher shows both.
    	float version = Float.parseFloat(Version);
    	if((version - 3.0) < 0){//旧版本不支持密码修改
    		PasswdTitleTextView.setVisibility(View.GONE);
    		PasswdLayout.setVisibility(View.GONE);
    	}
    	
    	if((version - 5.0) < 0){//旧版本不支持移动侦测
    		recordLeLayout.setVisibility(View.GONE);
    	}else{
    		int sen = mClient.getMDSensity();
    		sensitivityTextView.setText(String.valueOf(sen));
    		//录像参数显示
    		st_StorageInfo sdcard = new st_StorageInfo();
    		int rn = mClient.getRecordParam(sdcard);
	        // A negative return leaves the record type and duration labels unchanged.
	        if(rn >= 0){
	        	String str = "不录像";
	        	// Type 1 means continuous recording. The conditional type splits on record_cond:
	        	// the static condition gives the still-recording label and any other condition
	        	// gives motion recording. Every other type keeps "no recording".
	        	if (sdcard.record_type == 1) {
	        		str = "连续录像";
	        	}else if (sdcard.record_type == CHD_Client.STORAGE_RECORD_TYPE_CONDITIONS) {
					if (sdcard.record_cond == CHD_Client.STORAGE_MDCOND_STATIC) {
						str = "静止录像";
					}else {
						str = "移动录像";
					}
				}
	        	recordTypeTextView.setText(str);
	        	
	        	// The segment length is shown with a minutes suffix, so a segmenttime of 10 reads
	        	// "10分钟".
	        	fileDurationTextView.setText(String.valueOf(sdcard.segmenttime)+"分钟");
	        }
    		
          //SD卡信息
    		if(mClient.getSdCardInfo(sdcard)>=0 && sdcard.isexist == 1){
        		//判断SD卡是否存在
        		playbackReLayout.setVisibility(View.VISIBLE);
        		sdcardtotalTextView.setText(sdcard.totalspace);
        		sdcardavailableTextView.setText(sdcard.availablespace);
        	}else {//SD卡不存在
        		playbackReLayout.setVisibility(View.GONE);
        	}
    	}
    	
    	//无线配置
    	int wirlessmode = mClient.getDeviceWirelessMode();
        // Mode 2 is labelled as router (STA) mode; any other value, including an error code, is
        // labelled AP.
        WirelessModeTextView.setText((wirlessmode == 2)?"路由模式(STA)": "无线模式(AP)");
        return;
    }
    
    /**
     * Both rows open their sub-screen with request code 10, and the result handler refreshes this
     * screen whatever the code.
     */
    public void WirelessSettingListener(){
    	/*Ap 设置*/
    	ApsettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mClient.isConnect())return;
				Intent intent = new Intent (DeviceSettingActivity.this, ApSettingActivity.class);
				DeviceSettingActivity.this.startActivityForResult(intent, 10);
			}       	
        });
    	/*Sta 设置*/
    	StasettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mClient.isConnect())return;
				Intent intent = new Intent (DeviceSettingActivity.this, StaSettingActivity.class);
				DeviceSettingActivity.this.startActivityForResult(intent, 10);
			}       	
        });
    }
    
    public void DeviceRecordSettingListener(){
    	/* 移动侦测灵敏度*/
    	mSensitivityDialog = new OptionDialog(getBaseContext(), new OptionDialog.CallBack() {      		
			@Override
			public void OnClick(int Cnt, String str) {
				// The chosen text is trimmed because the option list has spaces after its commas,
				// so parseInt gets a bare digit such as "3".
				int sen = Integer.parseInt(str.trim());
				mClient.setMDSensity(sen);
				// The level is read back after writing, so the label shows what the device holds
				// rather than what was picked.
				sen = mClient.getMDSensity();
				sensitivityTextView.setText(String.valueOf(sen));
			}
			@Override
			public void canceOnClick() {
			}
		});

		sensitivityLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mClient.isConnect())return;
				
				String Content = "1, 2, 3, 4, 5, 6";
				mSensitivityDialog.createDialog(DeviceSettingActivity.this,"移动侦测灵敏度",Content);
			}
		});
		
		/* 录像模式*/
		mRecordTypenDialog = new OptionDialog(getBaseContext(), new OptionDialog.CallBack() {
			@Override
			public void OnClick(int Cnt, String str) {
				// Cnt indexes the four labels in the dialog content. Indexes 0 and 1 are passed
				// straight through as the record type, 2 sets the conditional type with the static
				// condition, and 3 (or higher) sets it with the dynamic condition.
				if(Cnt == 0 || Cnt == 1){//不录像、连续录像
					int rn = mClient.setRecordType(Cnt);
					Log.v("test", "set cnt = " + Cnt + " rn = " + rn);
				}else {//侦测录像
					mClient.setRecordType(CHD_Client.STORAGE_RECORD_TYPE_CONDITIONS);
					if (Cnt == 2) {//静止录像
						mClient.setRecordMDCondition(CHD_Client.STORAGE_MDCOND_STATIC);
					}else {
						mClient.setRecordMDCondition(CHD_Client.STORAGE_MDCOND_DYNAMIC);
					}
				}
				
				// Unlike sensitivity, the label takes the picked text without reading the device
				// back, and the return codes of the set calls are not checked.
				recordTypeTextView.setText(str);
			}
			@Override
			public void canceOnClick() {
				
			}
		});
		recordTypeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mClient.isConnect()){return;}
				String Content = "不录像, 连续录像, 静止录像, 移动录像";
				mRecordTypenDialog.createDialog(DeviceSettingActivity.this," 录像类型",Content);
			}
		});
		
		/* 每段录像时长*/
		mFileDurationDialog = new OptionDialog(getBaseContext(), new OptionDialog.CallBack() {
			@Override
			public void OnClick(int Cnt, String str) {
				// The switch turns a dialog index into minutes, following the order of the dialog
				// content. For example, Cnt 3 gives 10. An index outside 0–5 keeps the default of
				// 3.
				int timemin = 3;
				switch (Cnt) {//3分钟、5分钟、8分钟、10分钟、15分钟、20分钟
				case 0:
					timemin = 3;
					break;
				case 1:
					timemin = 5;
					break;
				case 2:
					timemin = 8;
					break;
				case 3:
					timemin = 10;
					break;
				case 4:
					timemin = 15;
					break;
				case 5:
					timemin = 20;
					break;

				default:
					break;
				}
				mClient.setRecordSegmentTime(timemin);
				// The label shows the option text, such as "10分钟", not the number sent to the
				// device.
				fileDurationTextView.setText(str);
			}
			@Override
			public void canceOnClick() {
				
			}
		});
		fileDurationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mClient.isConnect()){return;}
				String Content = "3分钟, 5分钟, 8分钟, 10分钟, 15分钟, 20分钟";
				mFileDurationDialog.createDialog(DeviceSettingActivity.this," 录像文件时长",Content);
			}
		});
		/*文件回放*/
		playbackReLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mClient.isConnect()){return;}

				Intent intent = new Intent (DeviceSettingActivity.this, PlayBackActivity.class);
				// Request code 12 gets no separate handling; returning from playback refreshes the
				// screen like any other result.
				DeviceSettingActivity.this.startActivityForResult(intent, 12);
			}
		});
    }
    /**
     * 设备信息相关设置的监听
     */
    private void DeviceInfoSettingListener() {    	
    	/*设备连接密码设置*/
    	PasswdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mClient.isConnect())return;
				// The password, ID, alias and address rows all use request code 10, so their
				// results share the same refresh.
				Intent intent = new Intent (DeviceSettingActivity.this, ConnectPasswdSettingActivity.class);
				DeviceSettingActivity.this.startActivityForResult(intent, 10);
			}       	
        });
    	/*设备ID设置*/
    	DeviceIdReLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mClient.isConnect())return;
				Intent intent = new Intent (DeviceSettingActivity.this, IdSettingActivity.class);
				DeviceSettingActivity.this.startActivityForResult(intent, 10);
			}       	
        });
        /*设备别名设置*/
    	DeviceAliasReLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mClient.isConnect())return;
				Intent intent = new Intent (DeviceSettingActivity.this, AliasSettingActivity.class);
				DeviceSettingActivity.this.startActivityForResult(intent, 10);
			}       	
        });
        /*设备地址*/
    	DevAddressLayout.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(!mClient.isConnect())return;

    			Intent intent = new Intent (DeviceSettingActivity.this, DevAddressActivity.class);
    			DeviceSettingActivity.this.startActivityForResult(intent, 10);
    		}
    	});
    	/*重启*/
    	RebootDialog = new ConfirmDialog(this,new ConfirmDialog.CallBack() {         	
			@Override
			public void confirmOnClick() {
				mClient.rebootDevice();
				App.getInstance().mConf.setConnectStatue(false);
				mWarmDialog.createDialog(DeviceSettingActivity.this, null, "设备重启中，请稍后...", null, null, 1500);
				
				// The Handler is created inside the dialog callback on the UI thread, so the
				// delayed disconnect and finish run on that thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mClient.disconnectDevice();
						
						DeviceSettingActivity.this.finish();
					}
				}, 5000);
					
			}
			
			@Override
			public void canceOnClick() {}
		});
    	// The confirmation opens only while connected, so the reboot command is never sent without
    	// a live client.
    	RebootingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mClient.isConnect())return;
				RebootDialog.createDialog(DeviceSettingActivity.this,"提示","  是否立即重启设备  ");
			}       	
        });
        
        /*恢复出厂设置*/
    	ResetDialog = new ConfirmDialog(this, new ConfirmDialog.CallBack() {          	
			@Override
			public void confirmOnClick() {
				// The steps follow the reboot case: command, config marked disconnected, notice,
				// then disconnect and finish after five seconds. Only the notice text differs.
				mClient.resetDevice();
				App.getInstance().mConf.setConnectStatue(false);
				mWarmDialog.createDialog(DeviceSettingActivity.this, "复位成功", "设备将自动重启，请稍后...", null, null, 1500);
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mClient.disconnectDevice();

						DeviceSettingActivity.this.finish();
					}
				}, 5000);
			}		
			@Override
			public void canceOnClick() {
				
			}
		});
    	ResettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mClient.isConnect())return;

				ResetDialog.createDialog(DeviceSettingActivity.this,"提示","  是否恢复设备出厂设置  ");
			}       	
        });
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every return from a sub-screen re-reads the whole device state, whatever the request or
		// result code, so edits made there show up here. If the link dropped meanwhile, nothing
		// changes.
		getDeviceInfoToInterface();
	}
}
