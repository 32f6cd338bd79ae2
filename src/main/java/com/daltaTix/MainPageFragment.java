/*
 * Main menu with three labels: a connect/disconnect toggle, device settings and system settings.
 * The toggle's text and icon follow the connection flag stored in the configuration, not the
 * client's live state. Tapping it while the flag is set disconnects, clears the flag and asks the
 * hosting MainActivity to refresh; otherwise it opens login. Both settings screens close open
 * streams first, and device settings shows a warning instead when the client is not connected.
 * Other code can post refresh signals through getHandler().
 */
package com.daltaTix;

import ChirdSdk.CHD_Client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaVel.LoginActivity;
import com.galneVik.DeviceSettingActivity;
import com.galneVik.SystemSettingActivity;
import com.sybenia.R;

import customDialog.WarningDialog;

public class MainPageFragment extends Fragment {




	//***************************************************主菜单标记**************************************************
	
		/**
		 * 发送信号标记
		 */
		public static final int 			SIGNAL_REFRESH_INTERFACE = 0;

		/**
		 * Asks the handler to show the "device not connected" warning. It is sent when device
		 * settings is tapped without a connection.
		 */
		public static final int 			SIGNAL_NO_CONNECT = 1;
		/**
		 * GUI标记
		 */
		private TextView   				       ConnectTextView;
		private TextView 	                   DevSettingTextView;
		private TextView 	                   SystemSettingTextView;	

		/**
		 * 信号处理类
		 */
		private Handler 					   mHandler;
		
		/**
		 * 设备客户端
		 */
	
		private CHD_Client 					mClient;

		/**
		 * 加载对话框与警告对话框
		 */
		private Dialog LoadingDialog = null;
		private WarningDialog WarmDialog;
		
		
		
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_mainpage, container, false);
			
			
			//获取设备
			mClient = App.getInstance().mClient;
			WarmDialog = new WarningDialog(this.getContext());
			// Built on the fragment's context, so onCreateView must run while the fragment is
			// attached.
			LoadingDialog =  new AlertDialog.Builder(this.getContext()).create();
			// A touch outside the dialog does not dismiss it.
			LoadingDialog.setCanceledOnTouchOutside(false);
	//=========================================== 主菜单GUI初始化 ==========================================						
			/*
			 * 获取主菜单按钮组件
			 */
			GetViewId(view);
	//=========================================== 主菜单初始化信号监听===========================================		
			SignalListener();
			
	//=========================================== 主菜单按钮处理函数 =========================================
			ButtonOnClickListener();
			
	//=========================================== 界面信息更新==============================================
			getDeviceInfoRefreshInterface();
			
			
			return view;
		}

//***************************************************主菜单UI组件**************************************************
			
			/**
			 * 获取主菜单相关按钮的UI界面
			 * @param view
			 */
			private void GetViewId(View view) {
				ConnectTextView = (TextView)view.findViewById(R.id.ConnectTextView);			
				DevSettingTextView = (TextView)view.findViewById(R.id.DevSettingTextView);
				SystemSettingTextView = (TextView)view.findViewById(R.id.SystemSettingTextView);
			}

//***************************************************主菜单信号**************************************************
			
			/**
			 * 初始化主菜单界面的信号交互
			 */
			private void SignalListener(){
				// Created on the thread running onCreateView, so both cases touch views and
				// dialogs on the main thread.
				mHandler =  new Handler() {
					public void handleMessage(Message msg) {
						switch(msg.what){
							case SIGNAL_REFRESH_INTERFACE:
								getDeviceInfoRefreshInterface();
								break;
								
							case SIGNAL_NO_CONNECT:
								WarmDialog.createDialog(getContext(),"设备未连接，请先连接设备", null, null, null, 1000);				
								break;
								
							default:
								break;
						}
					}
				};
			}
			
			public Handler getHandler(){
				return mHandler;
			}

			/**
			 * 发送信号给主菜单界面
			 */
			private void SendMessage(int signal,int arg1, int arg2){
				Message	message = new Message();
				message.what = signal;
				message.arg1 = arg1;
				message.arg2 = arg2;
				mHandler.sendMessage(message);
			}
//***************************************************主菜单按钮**************************************************

			private void ButtonOnClickListener(){
				
				ConnectTextView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The choice rests on the stored flag. If the flag is set but the client
						// has already dropped the link, the client call is skipped and only the
						// flag is cleared.
						if( App.getInstance().mConf.getConnectSatue()){
							
							if(mClient.isConnect())
								mClient.disconnectDevice();
							
							App.getInstance().mConf.setConnectStatue(false);
							// The activity's refresh colours the address bar, hides the video view and
							// sends this page the signal that switches the label back to the connect text.
							((MainActivity) getActivity()).getDeviceInfoRefreshInterface();
						}else{
							GotoLoginActivity();
						}
					}
				});
				
				DevSettingTextView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						
						// Device settings needs a live connection, checked on the client itself
						// rather than on the stored flag.
						if(!mClient.isConnect()){
							SendMessage(SIGNAL_NO_CONNECT,0,0);
						}else{
							// Streams are closed before leaving so they are not left running while
							// the settings screen is shown.
							if(mClient.isOpenVideoStream)
								mClient.closeVideoStream();
							
							if(mClient.isOpenAudio())
								mClient.closeAudioStream();
							
							GotoDevSetting();
						}	
					}
				});
				
				SystemSettingTextView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
				
						// System settings opens whether or not a device is connected. Streams and
						// talk are closed only when a connection exists.
						if(mClient.isConnect()){
							if(mClient.isOpenVideoStream)
								mClient.closeVideoStream();
							
							if(mClient.isOpenAudio())
								mClient.closeAudioStream();
							
							if(mClient.isAudioTalk())
								mClient.stopAudioTalk();
						}
				
						GotoSystemSettingActivity();
					}
				});
				
			}
			
			/*
			 * 到系统设置界面
			 */
			private void GotoSystemSettingActivity(){
				Intent intent = new Intent(getActivity(), SystemSettingActivity.class);
				// Request codes 14, 13 and 12 tell apart the system settings, device settings and
				// login launches when a result comes back.
				startActivityForResult(intent, 14);
			}
			
			private void GotoDevSetting(){
				Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
				startActivityForResult(intent, 13);
			}
			
			private void GotoLoginActivity(){
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,12);
			}

//***************************************************主菜单信息显示**************************************************
	
		/**
		 * 更新界面所有的信息
		 */
		private void getDeviceInfoRefreshInterface(){
			
			// The label shows "连接设备" (connect) when the flag is clear and "断开连接" (disconnect) when
			// it is set.
			if( !App.getInstance().mConf.getConnectSatue()){
				ConnectTextView.setText("连接设备");
				Drawable drawable= getResources().getDrawable(R.drawable.video_connect_normal);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// the intrinsic minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				ConnectTextView.setCompoundDrawables(null, drawable, null, null);
			}
			else{
				ConnectTextView.setText("断开连接");
				Drawable drawable= getResources().getDrawable(R.drawable.video_disconnect_normal);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				ConnectTextView.setCompoundDrawables(null, drawable, null, null);
			}
		}
}
