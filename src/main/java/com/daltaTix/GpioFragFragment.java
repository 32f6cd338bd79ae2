/*
 * Shows six GPIO lines, each with an in/out direction pair and a low/high level pair of tappable
 * labels. The selected half of each pair is marked by its background. A tap writes the direction
 * or level to the device through the shared client, and the labels are restyled only when that
 * call returns a non-negative result. A worker thread reads every line's direction and level and
 * posts each value to mHandler, which restyles the labels on the main thread. That read runs once
 * when the view is created, then every five seconds while the client is connected: mTimeHandler
 * fires a runnable that posts a refresh signal to mSignalHandler.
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
import android.widget.TextView;

import com.sybenia.R;

/**
 * GPIO方向和电平控制界面
 */
public class GpioFragFragment extends Fragment {
	
		/**
		 * 发送信号标记
		 */
		public static final int SIGNAL_REFRESH_INTERFACE = 0;
	
		/**
		 * Shared client taken from App in onCreateView. The tap listeners, the timer and the
		 * worker thread all call it.
		 */
		private CHD_Client 					mClient;	
		
		/**
		 * 信号处理类
		 */
		private Handler 					mSignalHandler;
		/**
		 * 定时处理类
		 */
		private Handler 					mTimeHandler;
		/**
		 * 定时处理线程
		 */
		private Runnable 					mTimeRunnable;
		/**
		 * 用户添加GPIO界面组件
		 */
		private TextView [] 				DirIn    	  = new TextView [GPIO_MAX_NUM];
		/**
		 * The four arrays are parallel: index i holds the labels for GPIO line i, from 0 to
		 * GPIO_MAX_NUM - 1.
		 */
		private TextView [] 				DirOut 	  	  = new TextView [GPIO_MAX_NUM];
		private TextView [] 				ValueLow      = new TextView [GPIO_MAX_NUM];
		private TextView [] 				ValueHight    = new TextView [GPIO_MAX_NUM];
		/**
		 * Direction codes passed to setGpioDir and compared with getGpioDir's result: 1 means
		 * input, 0 means output.
		 */
		public static final int             GPIO_DIR_IN    = 1;
		public static final int             GPIO_DIR_OUT   = 0;
		/**
		 * Level codes passed to setGpioValue and compared with getGpioState's result: 0 is low, 1
		 * is high.
		 */
		public static final int             GPIO_STATE_LOW    = 0;
		public static final int             GPIO_STATE_HIGHT  = 1;
		/**
		 * Sizes the label arrays and bounds the refresh loop. Raising it also needs matching
		 * layout ids in GetViewById, or the extra array slots stay null and the refresh would
		 * dereference them.
		 */
		public static final int             GPIO_MAX_NUM   = 6;
		
		/**
		 * Message codes for mHandler, where arg1 carries the line index and arg2 the value.
		 * GPIO_STATE shares the value 0 with SIGNAL_REFRESH_INTERFACE, but they go to different
		 * handlers, so they do not clash.
		 */
		public static final int 			GPIO_DIR   = 1;
		public static final int 			GPIO_STATE = 0;

		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			// The label lookup must come before the listener and refresh steps, because both
			// dereference the label arrays.
			View view = inflater.inflate(R.layout.fragment_gpio, container,false);
			
			//获取设备客户端对象
			mClient = App.getInstance().mClient;
			
			//获取GPIO组件组件
			GetViewById(view);
			
			//初始化信号处理函数
			SignalListener();
			//设置GPIO参数
			gpioDirAndValueListener();
			//获取GPIO信息更新GUI界面
			getGpioInfoRefreshInterface();
			
			return view;
		}
		
		/*
		 * 获取界面组件
		 */
		private void GetViewById(View view ){
			// For each line, DirIn/DirOut form one left/right pair and StateLow/StateHigh the
			// other. The setters below select one half and reset the other.
			DirIn	    [0]  = (TextView) view.findViewById(R.id.DirIn_0);
			DirOut 	    [0]  = (TextView) view.findViewById(R.id.DirOut_0);
			ValueLow    [0]  = (TextView) view.findViewById(R.id.StateLow_0);
			ValueHight  [0]  = (TextView) view.findViewById(R.id.StateHigh_0);
			
			DirIn	    [1]  = (TextView) view.findViewById(R.id.DirIn_1);
			DirOut 	    [1]  = (TextView) view.findViewById(R.id.DirOut_1);
			ValueLow    [1]  = (TextView) view.findViewById(R.id.StateLow_1);
			ValueHight  [1]  = (TextView) view.findViewById(R.id.StateHigh_1);
			
			DirIn	    [2]  = (TextView) view.findViewById(R.id.DirIn_2);
			DirOut 	    [2] = (TextView) view.findViewById(R.id.DirOut_2);
			ValueLow    [2]  = (TextView) view.findViewById(R.id.StateLow_2);
			ValueHight  [2]  = (TextView) view.findViewById(R.id.StateHigh_2);
			
			DirIn	    [3]  = (TextView) view.findViewById(R.id.DirIn_3);
			DirOut 	    [3] = (TextView) view.findViewById(R.id.DirOut_3);
			ValueLow    [3]  = (TextView) view.findViewById(R.id.StateLow_3);
			ValueHight  [3]  = (TextView) view.findViewById(R.id.StateHigh_3);

			DirIn	    [4]  = (TextView) view.findViewById(R.id.DirIn_4);
			DirOut 	    [4]  = (TextView) view.findViewById(R.id.DirOut_4);
			ValueLow    [4]  = (TextView) view.findViewById(R.id.StateLow_4);
			ValueHight  [4]  = (TextView) view.findViewById(R.id.StateHigh_4);
			
			DirIn	    [5]  = (TextView) view.findViewById(R.id.DirIn_5);
			DirOut 	    [5]  = (TextView) view.findViewById(R.id.DirOut_5);
			ValueLow    [5]  = (TextView) view.findViewById(R.id.StateLow_5);
			ValueHight  [5]  = (TextView) view.findViewById(R.id.StateHigh_5);
		}
			
		//========================================================信号处理=============================================================
		
		public Handler getHandler() {
			return mSignalHandler;
		}
			
		private void SignalListener() {
			
			// The no-argument Handler binds to the looper of the thread running onCreateView, the
			// main thread, so refreshes triggered from the timer start there.
			mSignalHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {

					case SIGNAL_REFRESH_INTERFACE:
						getGpioInfoRefreshInterface();
						break;
						
					}
				}
			};
			
			mTimeHandler = new Handler();  
			
			// The runnable reschedules itself on every run, whether or not the device is
			// connected. It sends a refresh only when isConnect() is true, so polling resumes by
			// itself after a reconnect.
			mTimeRunnable = new Runnable(){
				@Override
				public void run() {
					if(mClient.isConnect()){
						SendMessage(SIGNAL_REFRESH_INTERFACE,0,0);	
					}				
					// Reposting this same runnable keeps a single pending callback, which lets
					// onDestroyView cancel it with one removeCallbacks call.
					mTimeHandler.postDelayed(this, 5 * 1000);
				}
			};
			
			// The first timed refresh comes five seconds after creation, because onCreateView
			// already performs the initial read.
			mTimeHandler.postDelayed(mTimeRunnable, 5 * 1000);
		}
		
		/**
		 * Created when the fragment is constructed. It receives the worker thread's results and
		 * applies them to the labels on its looper's thread, since views must not be touched from
		 * the worker.
		 */
		private Handler mHandler = new Handler(){
			public void handleMessage(Message msg){
				
				switch(msg.what){
				
					case GPIO_STATE:
						setGpioStateTextView(msg.arg1,msg.arg2);
						break;
						
					case GPIO_DIR:
						setGpioDirTextView(msg.arg1,msg.arg2);
						break;
				}
				
			}
		};
		
		/**
		 * Goes to mSignalHandler (refresh requests), while SendParamMessage below goes to mHandler
		 * (per-line values to display).
		 */
		private void SendMessage(int signal,int arg1, int arg2){
			Message	message = new Message();
			message.what = signal;
			message.arg1 = arg1;
			message.arg2 = arg2;
			mSignalHandler.sendMessage(message);
		}
		
		private void SendParamMessage(int signal,int arg1, int arg2){
			Message	message = new Message();
			message.what = signal;
			message.arg1 = arg1;
			message.arg2 = arg2;
			mHandler.sendMessage(message);
		}
		
		//==============================================GPIO控制处理=============================================================
		
		private void gpioDirAndValueListener(){
			// Each of the 24 listeners below follows one pattern. It does nothing while
			// disconnected, sends one command for a fixed line, and restyles that line's pair only
			// when the command's result is at least 0.
			DirIn[0].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 0;
						mClient.setGpioDir(gpio,GPIO_DIR_IN);
						// A negative result leaves the labels as they were, so the display keeps
						// showing the last confirmed direction.
						if (mClient.setGpioDir(gpio,GPIO_DIR_IN) >= 0)
							setGpioDirTextView(gpio, GPIO_DIR_IN);
					}
				}
			});
			DirOut[0].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 0;
						mClient.setGpioDir(gpio,GPIO_DIR_OUT);
						if (mClient.setGpioDir(gpio, GPIO_DIR_OUT) >= 0)
							setGpioDirTextView(gpio, GPIO_DIR_OUT);
					}

				}
			});
			ValueLow[0].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 0;
						if(mClient.setGpioValue(gpio,GPIO_STATE_LOW) >= 0)
							setGpioStateTextView(gpio, GPIO_STATE_LOW);
					}
				}
			});
			ValueHight[0].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 0;
						if(mClient.setGpioValue(gpio,GPIO_STATE_HIGHT) >= 0)
							setGpioStateTextView(gpio, GPIO_STATE_HIGHT);
					}
				}
			});
			
			DirIn[1].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 1;
						if(mClient.setGpioDir(gpio,GPIO_DIR_IN) >=0)
							setGpioDirTextView(gpio,GPIO_DIR_IN);
					}
				}
			});
			DirOut[1].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 1;
						if(mClient.setGpioDir(gpio,GPIO_DIR_OUT) >= 0)
							setGpioDirTextView(gpio, GPIO_DIR_OUT);
					}
				}
			});
			ValueLow[1].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 1;
						if(mClient.setGpioValue(gpio,GPIO_STATE_LOW) >=0)
							setGpioStateTextView(gpio, GPIO_STATE_LOW);
					}
				}
			});
			ValueHight[1].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 1;
						if(mClient.setGpioValue(gpio,GPIO_STATE_HIGHT) >=0)
							setGpioStateTextView(gpio, GPIO_STATE_HIGHT);
					}
				}
			});
			
			DirIn[2].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 2;
						if (mClient.setGpioDir(gpio,GPIO_DIR_IN) >= 0)
							setGpioDirTextView(gpio, GPIO_DIR_IN);
					}
				}
			});
			DirOut[2].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 2;
						if (mClient.setGpioDir(gpio,GPIO_DIR_OUT) >= 0)
							setGpioDirTextView(gpio,GPIO_DIR_OUT);
					}
				}
			});
			ValueLow[2].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 2;
						if (mClient.setGpioValue(gpio,GPIO_STATE_LOW) >= 0)
							setGpioStateTextView(gpio,GPIO_STATE_LOW);
					}
				}
			});
			ValueHight[2].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 2;
						if (mClient.setGpioValue(gpio,GPIO_STATE_HIGHT) >= 0)
							setGpioStateTextView(gpio, GPIO_STATE_HIGHT);
					}
				}
			});
			
			
			DirIn[3].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 3;
						if (mClient.setGpioDir(gpio,GPIO_DIR_IN) >= 0)
							setGpioDirTextView(gpio, GPIO_DIR_IN);
					}
				}
			});
			DirOut[3].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 3;
						if (mClient.setGpioDir(gpio,GPIO_DIR_OUT) >= 0)
							setGpioDirTextView(gpio, GPIO_DIR_OUT);
					}

				}
			});
			
			ValueLow[3].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 3;
						if(mClient.setGpioValue(gpio,GPIO_STATE_LOW) >= 0)
							setGpioStateTextView(gpio, GPIO_STATE_LOW);
					}
				}
			});
			
			ValueHight[3].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 3;
						if(mClient.setGpioValue(gpio,GPIO_STATE_HIGHT) >= 0)
							setGpioStateTextView(gpio, GPIO_STATE_HIGHT);
					}
				}
			});
			
			DirIn[4].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 4;
						if (mClient.setGpioDir(gpio,GPIO_DIR_IN) >= 0)
							setGpioDirTextView(gpio, GPIO_DIR_IN);
					}
				}
			});
			DirOut[4].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 4;
						if (mClient.setGpioDir(gpio,GPIO_DIR_OUT) >= 0)
							setGpioDirTextView(gpio, GPIO_DIR_OUT);
					}
				}
			});
			
			ValueLow[4].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 4;
						if(mClient.setGpioValue(gpio,GPIO_STATE_LOW) >= 0)
							setGpioStateTextView(gpio, GPIO_STATE_LOW);
					}
				}
			});
			
			ValueHight[4].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 4;
						if(mClient.setGpioValue(gpio,GPIO_STATE_HIGHT) >= 0)
							setGpioStateTextView(gpio, GPIO_STATE_HIGHT);
					}
				}
			});
			
			DirIn[5].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 5;
						if (mClient.setGpioDir(gpio,GPIO_DIR_IN) >= 0)
							setGpioDirTextView(gpio, GPIO_DIR_IN);
					}
				}
			});
			DirOut[5].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 5;
						if (mClient.setGpioDir(gpio,GPIO_DIR_OUT) >= 0)
							setGpioDirTextView(gpio, GPIO_DIR_OUT);
					}
				}
			});
			
			ValueLow[5].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 5;
						if(mClient.setGpioValue(gpio,GPIO_STATE_LOW) >= 0)
							setGpioStateTextView(gpio, GPIO_STATE_LOW);
					}
				}
			});
			
			ValueHight[5].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mClient.isConnect()) {
						int gpio = 5;
						if(mClient.setGpioValue(gpio,GPIO_STATE_HIGHT) >= 0)
							setGpioStateTextView(gpio, GPIO_STATE_HIGHT);
					}
				}
			});
		}
		
		private void getGpioInfoRefreshInterface(){
			// Reads run on a new thread so the device calls do not block the main thread. Each
			// call to this method starts another thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < GPIO_MAX_NUM; i++) {
						
						// A negative value means the read failed, and that line's direction labels
						// are left unchanged. For example, getGpioDir(2) returning 1 posts what=1,
						// arg1=2, arg2=1, and mHandler then calls setGpioDirTextView(2, 1), which
						// selects DirIn[2].
						int direction = mClient.getGpioDir(i);
						if(direction >= 0)
							SendParamMessage(GPIO_DIR,i,direction);
						
						// Level is read separately from direction, so one can fail while the other
						// still updates.
						int state = mClient.getGpioState(i);
						if(state >= 0)
							SendParamMessage(GPIO_STATE,i,state);
					}
				}
			}).start();
		}
		
		private void setGpioDirTextView(int gpio,int dir){
			// Any value other than 1 is shown as output, not only 0.
			if (dir == GPIO_DIR_IN) {
				DirIn[gpio].setBackgroundResource(R.drawable.shape_button_left_select);
				DirOut[gpio].setBackgroundResource(R.drawable.shape_button_right_normal);
			} else {
				DirIn[gpio].setBackgroundResource(R.drawable.shape_button_left_normal);
				DirOut[gpio].setBackgroundResource(R.drawable.shape_button_right_select);
			}
		}
		
		private void setGpioStateTextView(int gpio,int value){
			// Any value other than 0 is shown as high, not only 1.
			if (value == GPIO_STATE_LOW) {
				ValueLow[gpio].setBackgroundResource(R.drawable.shape_button_left_select);
				ValueHight[gpio].setBackgroundResource(R.drawable.shape_button_right_normal);
			} else {
				ValueLow[gpio].setBackgroundResource(R.drawable.shape_button_left_normal);
				ValueHight[gpio].setBackgroundResource(R.drawable.shape_button_right_select);
			}
		}
		
		//=====================================================界面销毁处理==================================================
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Cancels the pending timer so the five-second polling stops once the view is gone.
			mTimeHandler.removeCallbacks(mTimeRunnable);
		}

		
}
