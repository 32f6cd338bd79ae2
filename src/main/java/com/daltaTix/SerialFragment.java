/*
 * Drives a serial-port page: it shows and changes the device's serial settings, sends typed text
 * or hex bytes once or on a timer, and shows received data as text or hex with byte counts. Every
 * device call goes through the shared client from App.getInstance(). Two main-thread handlers
 * carry the work. mSerialParamHandler writes setting values read by a worker thread, and mHandler
 * takes warnings, refresh requests, received data and auto-send ticks. onCreateView must bind the
 * views and build mHandler before any listener or outside caller can post to it. Which edit box
 * and which receive view is visible is the only record of the current send and receive mode.
 */
package com.daltaTix;

import ChirdSdk.CHD_Client;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sybenia.R;

import customDialog.OptionDialog;
import customDialog.WarningDialog;

import utils.ClearEditText;

public class SerialFragment extends Fragment{

	private TextView SerialTextView;		// 串口
	private TextView SpeedTextView;		// 波特率
	private TextView ParityBitTextView;	// 效验位
	private TextView DataBitTextView;		// 数据位
	private TextView StopBitTextView;		// 停止位
	
	private TextView SendModeHexTextView;	// 显示类型
	private TextView SendNumberTextView;	// 发送的字节数
	private TextView SendNumClearTextView;	// 清空发送字节数
	
	private ClearEditText SendEditText;			// 串口数据发送显示	
	private ClearEditText SendHexEditText;			// 串口数据发送显示
	private ClearEditText AutoSendTimeEditText;	// 自动发送时间
	private Button SendButton;			// 串口数据发送
	private TextView AutoSendOpenTextView;	// 自动发送打开
	private TextView AutoSendCloseTextView;// 自动发送关闭
	
	private TextView RecvModeHexTextView;	// 显示类型
	private TextView RecvNumberTextView;	// 接收的字节数
	private TextView RecvNumClearTextView;	// 清空接收字节数
	private TextView RecvTextView;			// 串口数据接收显示	
	private TextView RecvHexTextView;		// 串口数据接收显示
	
    /**
     * Message codes handled by mHandler. Codes 3 and 4 come in from outside through
     * SendDataMessage, and 5 comes from the auto-send timer.
     */
    public static final int SIGNAL_REFRESH_INTERFACE = 0;
    public static final int SIGNAL_DEVICE_NO_ONLINE = 1;
    public static final int SIGNAL_SERIAL_NO_OPEN = 2;
    public static final int SIGNAL_SERIALDATA_HEX = 3;
    public static final int SIGNAL_SERIALDATA_ASCII = 4;
    public static final int SIGNAL_AUTOSEND_DATA = 5;
    
    /**
     * Message codes handled only by mSerialParamHandler, one for each setting label it fills in.
     */
    public static final int SIGNAL_SPEED = 6;
    public static final int SIGNAL_DATABIT = 7;
    public static final int SIGNAL_STOPBIT = 8;
    public static final int SIGNAL_PARITYBIT = 9;
	
    /**
     * Set in onCreateView from the application object. Every click handler and the refresh worker
     * thread call through this one client.
     */
    private CHD_Client mClient = null;
    private WarningDialog WarmDialog;	// 消息对话框
    /**
     * Running byte totals. They live on the fragment, not the views. Opening or closing the port
     * resets both, and each clear button resets its own.
     */
    private int SendDataNum = 0;			// 发送数据字节数
    private int RecvDataNum = 0;			// 接收数据字节数
    /**
     * Interval in milliseconds between auto-sends. It is read again each time the runnable
     * reschedules, and is set only when auto-send is opened.
     */
    private int AutoSendTime;				// 自动发送时间
    private Handler AutoSendTimeHandler;
    private Runnable AutoSendTimeRunnable;
    
    /**
     * Made once in serialParamSettingListener. Each dialog's callback applies the chosen value to
     * the client and then refreshes the page.
     */
    private OptionDialog SpeedDialog;
    private OptionDialog ParityBitDialog;
    private OptionDialog DataBitDialog;
    private OptionDialog StopBitDialog;

    // 初始化参数显示
    private Handler mSerialParamHandler = new Handler() {			// 接收串口参数获取线程的消息
        // Runs on the thread that built the fragment. The refresh worker thread must not touch
        // views, so it posts each value here, and this handler sets the matching label.
        public void handleMessage(Message msg) {
        	
            switch (msg.what) {
                case SIGNAL_SPEED:
                	SpeedTextView.setText((String)msg.obj);
                    break;
                case SIGNAL_DATABIT:
                	DataBitTextView.setText((String)msg.obj);
                    break;
                case SIGNAL_STOPBIT:
                	StopBitTextView.setText((String)msg.obj);
                    break;
                case SIGNAL_PARITYBIT:
                	ParityBitTextView.setText((String)msg.obj);
                    break;
            }
            
        }  
    };  
    
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.fragment_serial, container,false); 
	
		this.mClient = App.getInstance().mClient;
		this.WarmDialog = new WarningDialog(getContext());
		
		// Order matters: views must be bound before the listeners and the refresh use them, and
		// mHandler must exist before any click can call SendMessage.
		GetViewId(view);			// 获取视图ID
		SignalListener();			// 监听消息
		serialParamSettingListener();	// 串口参数设置
		serialDataTransportListener();	// 串口数据收发
		getSerialInfoRefreshInterface();// 刷新界面
		
		return view; 
	}

	@Override
	public void onDestroyView() {
		// Auto-send ends with the views that it sends from.
		AutoSendTimeHandler.removeCallbacks(AutoSendTimeRunnable);
		super.onDestroyView();
	}

	/**
	 * @Title: GetViewId
	 * @Description: 获取视图ID
	 * @param view
	 * @return: void
	 */
	private void GetViewId(View view) {
		// Each cast must match the widget type in fragment_serial, or a ClassCastException is
		// thrown here.
		SerialTextView 		= (TextView) view.findViewById(R.id.SerialTextView);
		SpeedTextView 		= (TextView) view.findViewById(R.id.SpeedTextView);
		
		ParityBitTextView 	= (TextView) view.findViewById(R.id.ParityBitTextView);
		DataBitTextView 	= (TextView) view.findViewById(R.id.DataBitTextView);
		StopBitTextView 	= (TextView) view.findViewById(R.id.StopBitTextView);
		
		SendButton			= (Button)   view.findViewById(R.id.SendButton);
		SendEditText 		= (ClearEditText) view.findViewById(R.id.SendEditText);
		SendHexEditText		= (ClearEditText) view.findViewById(R.id.SendHexEditText);
		AutoSendTimeEditText = (ClearEditText)view.findViewById(R.id.AutoSendTimeEditText);
		
		AutoSendOpenTextView = (TextView) view.findViewById(R.id.AutoSendOpenTextView);
		AutoSendCloseTextView= (TextView) view.findViewById(R.id.AutoSendCloseTextView);
		SendNumberTextView	= (TextView) view.findViewById(R.id.SendNumberTextView);
		SendModeHexTextView	= (TextView) view.findViewById(R.id.SendModeHexTextView);
		SendNumClearTextView= (TextView) view.findViewById(R.id.SendNumClearTextView);
		
		RecvTextView 		= (TextView) view.findViewById(R.id.RecvTextView);
		RecvHexTextView 	= (TextView) view.findViewById(R.id.RecvHexTextView);
		RecvNumberTextView 	= (TextView) view.findViewById(R.id.RecvNumberTextView);
		RecvModeHexTextView	= (TextView) view.findViewById(R.id.RecvModeHexTextView);
		RecvNumClearTextView= (TextView) view.findViewById(R.id.RecvNumClearTextView);
		
		// Lets the receive views scroll once their text passes the visible lines.
		RecvTextView.setMovementMethod(ScrollingMovementMethod.getInstance());		// 设置滚动条
		RecvHexTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
    /**
     * Stays null until onCreateView runs SignalListener, so getHandler returns null before the
     * page is shown.
     */
    private Handler mHandler;
    
    public Handler getHandler(){ 
        return mHandler; 
    }

	/**
	 * @Title: SignalListener
	 * @Description: 监听消息
	 * @return: void
	 */
	private void SignalListener() {
        // Built on the main thread, so every case below may update views directly. Anything that
        // posts here from another thread is marshalled onto it.
        mHandler 	= new Handler(){			// 接收消息
            private long RecvDataLen = 0;
            
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SIGNAL_REFRESH_INTERFACE:
                    	getSerialInfoRefreshInterface();
                        break;
                    case SIGNAL_DEVICE_NO_ONLINE:
                		WarmDialog.createDialog(getContext(), null, "请先连接设备", null, null, 1000);
                        break;
                    case SIGNAL_SERIAL_NO_OPEN:
                		WarmDialog.createDialog(getContext(), null, "请先打开串口", null, null, 1000);
                        break;
                        
                    case SIGNAL_SERIALDATA_HEX:
                    	// Only the hex case adds arg1 to the received total; the text case below
                    	// just redraws the current total.
                    	RecvDataNum += msg.arg1;
                    	
                    	// Once the hex view holds 8 or more lines it starts over empty. The text
                    	// view is cleared with it only while it is hidden, so a visible text view
                    	// keeps its own contents.
                    	if(RecvHexTextView.getLineCount() >= 8 ){
                    		if(RecvTextView.getVisibility() != View.VISIBLE){
                    			RecvTextView.setText("");
                    		}
                    		RecvHexTextView.setText("");
                    	}
                        RecvNumberTextView.setText(String.valueOf(RecvDataNum));
                        
                    	// Each chunk is followed by a space, so separate chunks don't run together
                    	// in the hex view.
                    	RecvHexTextView.append((String)msg.obj);        			
                        RecvHexTextView.append(" ");
                    
                        
                    	break;
                    case SIGNAL_SERIALDATA_ASCII:
                    	
                    	// When the text view reaches 8 lines, both views are cleared together.
                    	if(RecvTextView.getLineCount() >= 8 ){
                    		RecvTextView.setText("");
                    		RecvHexTextView.setText("");
                    	}
                    	RecvNumberTextView.setText(String.valueOf(RecvDataNum));
                    	
    					// Newlines become NUL characters, so received line breaks do not add lines
    					// to the 8-line count.
    					String Data = ((String)msg.obj).replace('\n', '\0');
    					RecvTextView.append(Data);
                        
                        break;
                    // Auto-send ticks arrive here, so each send reads the edit boxes on the main
                    // thread.
                    case SIGNAL_AUTOSEND_DATA:
                    	SendSerialData();
                    	break;
                }
            }  
        };  
        
	}
	
    /**
     * @Title: SendParamMessage
     * @Description: 发送参数刷新消息
     * @param signal
     * @param arg1
     * @param arg2
     * @param str
     * @return: void
     */
    private void SendParamMessage(int signal,int arg1,int arg2,String str) {  
        // Same as SendMessage, but it posts to mSerialParamHandler and carries the display string
        // in obj.
        Message message=new Message();  
    	message.what 	= signal;  
        message.arg1 	= arg1;  
        message.arg2 	= arg2;  
        message.obj		= str; 
        mSerialParamHandler.sendMessage(message);  
    }
    
	/**
	 * @Title: getSerialInfoRefreshInterface
	 * @Description: 串口信息刷新界面
	 * @return: void
	 */
	private void getSerialInfoRefreshInterface() {
		
		// Does nothing while the device is offline, so labels and counters keep their last values.
		// The settings are read on a new thread, while the port button and counters update at once
		// on the caller's thread.
		if(mClient.isConnect()){
			// 获取串口参数
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 获取波特率
					int speed = mClient.getSerialSpeed();
					// A negative result is taken as a failed read, and that label is left as it
					// was.
					if(speed >=0)
						SendParamMessage(SIGNAL_SPEED,0, 0, String.valueOf(speed));
	
					int databit = mClient.getSerialDataBit();
					if(databit >= 0)
						SendParamMessage(SIGNAL_DATABIT,0, 0, String.valueOf(databit)+"位");
	
					int stopbit = mClient.getSerialStopBit();
					if(stopbit >= 0)
						SendParamMessage(SIGNAL_STOPBIT,0, 0, String.valueOf(stopbit)+"位");
	
					int paritybit = mClient.getSerialParityBit();
					if(paritybit >= 0){
						String str = "";
						// The client reports parity as a character code. For example 'E' shows as
						// EVEN. Any other code still posts, but with an empty string, so the label
						// goes blank.
						switch(paritybit){
						case 'E': str = "EVEN";break;
						case 'N': str = "NONE";break;
						case 'O': str = "ODD";break;
						case 'S': str = "SPACE";break;
						
						}
						SendParamMessage(SIGNAL_PARITYBIT,0, 0, str);
					}
				}
            }).start();
			
			// 设置打开串口按钮状态
			setSerialStateButton(mClient.isOpenSerial());
			// 发送字节数显示
	        SendNumberTextView.setText(String.valueOf(SendDataNum));
			// 接收字节数显示
	        RecvNumberTextView.setText(String.valueOf(RecvDataNum));
		}
        
	}

    /**
     * @Title: serialParamSettingListener
     * @Description: 串口参数设置
     * @return: void
     */
	private void serialParamSettingListener() {
		// 打开串口
		SerialTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every settings click checks the connection first and shows a warning when
				// offline. Only the port toggle changes the port itself.
				if (!mClient.isConnect()) {
					SendMessage(SIGNAL_DEVICE_NO_ONLINE, 0, 0);
				} else {
					// Toggles on the client's current state, so one view serves as both the open
					// and the close button.
					if (!mClient.isOpenSerial()) {
						mClient.openSerial();
					} else {
						mClient.closeSerial();
					}
					// 清空字节数
					SendDataNum = 0;
					// Both totals restart with each open or close, and the refresh that follows
					// shows the zeros.
					RecvDataNum = 0;
					// 接口刷新
					getSerialInfoRefreshInterface();
					
				}
			}
		});
		
		// 创建波特率对话框
		SpeedDialog = new OptionDialog(getContext(), new OptionDialog.CallBack() {
			@Override
			public void OnClick(int Cnt, String str) {
				// The chosen option string is parsed as the baud rate. The options offered below
				// are all plain integers, so they parse.
				int speed = Integer.valueOf(str);
        		mClient.setSerialSpeed(speed);
        		getSerialInfoRefreshInterface();   
			} 	
			
			@Override
			public void canceOnClick() {
			}
		});
		// 事件监听
		SpeedTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mClient.isConnect()) {
					SendMessage(SIGNAL_DEVICE_NO_ONLINE, 0, 0);
				} else {
					// Options are given as one comma-separated string.
					String Content = "300,1200,2400,4800,9600,19200,38400,57600,115200,230400";
					SpeedDialog.createDialog(getContext(), "波特率",Content);
				}
			}
		});
		
		// 创建效验位对话框
		ParityBitDialog = new OptionDialog(getContext(), new OptionDialog.CallBack() {
			@Override
			public void OnClick(int Cnt, String str) {
				// Turns the shown name back into the character code that the refresh maps from. A
				// string outside the four names keeps 'N'.
				int value = 'N';
				if(str.equals("EVEN")){
					value = 'E'; // 偶
				}else if(str.equals("NONE")){
					value = 'N';// 无
				}else if(str.equals("ODD")){
					value = 'O';// 奇
				}else if(str.equals("SPACE")){
					value = 'S';// 空格
				}
        		mClient.setSerialParity(value);
        		getSerialInfoRefreshInterface();
		    	
			} 	
			
			@Override
				public void canceOnClick() {
				}
		});
		// 事件监听
		ParityBitTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mClient.isConnect()) {
					SendMessage(SIGNAL_DEVICE_NO_ONLINE, 0, 0);
				} else {
					String Content = "EVEN,NONE,ODD,SPACE";
					ParityBitDialog.createDialog(getContext(), "校验位",Content);
				}
			}
		});
		// 创建数据位对话框
		DataBitDialog = new OptionDialog(getContext(), new OptionDialog.CallBack() {
			@Override
			public void OnClick(int Cnt, String str) {
				// The chosen "7" or "8" is sent as an int.
				int value = Integer.valueOf(str);
        		mClient.setSerialDataBit(value);
        		getSerialInfoRefreshInterface();
		    	
			} 	
			
			@Override
				public void canceOnClick() {
				}
		});
		// 事件监听
		DataBitTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mClient.isConnect()) {
					SendMessage(SIGNAL_DEVICE_NO_ONLINE, 0, 0);
				} else {
					String Content = "7,8";
					DataBitDialog.createDialog(getContext(), "数据位",Content);
				}
			}
		});
		// 创建停止位对话框
		StopBitDialog = new OptionDialog(getContext(), new OptionDialog.CallBack() {
			@Override
			public void OnClick(int Cnt, String str) {
				// The chosen "1" or "2" is sent as an int.
				int stopbit = Integer.valueOf(str);
				mClient.setSerialStopBit(stopbit);
				getSerialInfoRefreshInterface();
		    	
			} 	
			
			@Override
				public void canceOnClick() {
				}
		});
		// 事件监听
		StopBitTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mClient.isConnect()) {
					SendMessage(SIGNAL_DEVICE_NO_ONLINE, 0, 0);
				} else {
					String Content = "1,2";
					StopBitDialog.createDialog(getContext(), "停止位",Content);
				}
			}
		});
	}

	/**
	 * @Title: serialDataTransportListener
	 * @Description: 串口接收发送数据
	 * @return: void
	 */
	private void serialDataTransportListener() {
		// 发送模式设置
		SendModeHexTextView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Whichever box is visible tells SendSerialData how to read the input. Switching
				// clears the box being shown, so text from the other mode does not carry over.
				if(SendEditText.getVisibility() == View.VISIBLE){
					SendHexEditText.setText("");
					SendEditText.setVisibility(View.GONE);
					SendHexEditText.setVisibility(View.VISIBLE);
					SendModeHexTextView.setBackgroundResource(R.drawable.shape_button_normal);
				}else {
					SendEditText.setText("");
					SendEditText.setVisibility(View.VISIBLE);
					SendHexEditText.setVisibility(View.GONE);
					SendModeHexTextView.setBackgroundResource(R.drawable.shape_button_pressed);
				}
			}
		});

		// 接收模式设置
		RecvModeHexTextView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// The text view's visibility is the receive mode that the hex case in mHandler
				// checks. A view that already holds 8 or more lines is cleared as it is shown.
				if(RecvTextView.getVisibility() == View.VISIBLE){
					RecvTextView.setVisibility(View.GONE);
					RecvHexTextView.setVisibility(View.VISIBLE);
					RecvModeHexTextView.setBackgroundResource(R.drawable.shape_button_normal);
					if(RecvHexTextView.getLineCount() >= 8 ){
                		RecvHexTextView.setText("");
                	}
				}else {
					RecvTextView.setVisibility(View.VISIBLE);
					RecvHexTextView.setVisibility(View.GONE);
					RecvModeHexTextView.setBackgroundResource(R.drawable.shape_button_pressed);
					if(RecvTextView.getLineCount() >= 8 ){
                		RecvTextView.setText("");
                	}
				}
			}
		});
		
		// 接收字节数清零
		RecvNumClearTextView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Clears the total and both views at once, so the count and the shown data stay in
				// step.
				RecvDataNum = 0;
                RecvNumberTextView.setText(String.valueOf(RecvDataNum));
                RecvTextView.setText("");
            	RecvHexTextView.setText("");
			}
		});
		
		// 发送字节数清零
		SendNumClearTextView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
	            // Only resets the total; the send boxes keep their text.
	            SendDataNum = 0;
	            SendNumberTextView.setText(String.valueOf(SendDataNum));
			}
		});
		// 发送
		SendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A manual send needs both a connected device and an open port. Otherwise it shows
				// the matching warning instead.
				if (!mClient.isConnect()) {
					SendMessage(SIGNAL_DEVICE_NO_ONLINE, 0, 0);
				} else if (!mClient.isOpenSerial()) {
					SendMessage(SIGNAL_SERIAL_NO_OPEN, 0, 0);
				} else {
					SendSerialData();
				}
			}
		});
		// 自动发送设置
		AutoSendTime = 1000;
		// Made on the main thread here, before any open click can post the runnable.
		AutoSendTimeHandler = new Handler();
        AutoSendTimeRunnable = new Runnable(){
            // Each run posts an auto-send message to mHandler, which does the send, and then
            // queues itself again. The chain runs until removeCallbacks is called from the close
            // button or onDestroyView.
            public void run(){
            	SendMessage(SIGNAL_AUTOSEND_DATA, 0, 0);
                AutoSendTimeHandler.postDelayed(this, AutoSendTime);// 按自动发送时间间隔重复
            }
        };

		// 设置打开
		AutoSendOpenTextView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
                if(!mClient.isConnect()){
                	SendMessage(SIGNAL_DEVICE_NO_ONLINE, 0, 0);
                }else if(!mClient.isOpenSerial()){
                	SendMessage(SIGNAL_SERIAL_NO_OPEN, 0, 0);
                }else{
        			
		        	// An empty interval box falls back to 1000 ms and shows that value, so the box
		        	// matches the timer.
		        	String sTime = AutoSendTimeEditText.getText().toString();
		        	if(TextUtils.isEmpty(sTime)){
		        		sTime = "1000";
		        		AutoSendTimeEditText.setText(sTime);
		        	}
		        	AutoSendTime = Integer.parseInt(sTime);
		        	
	            	// One send happens right away, and the timer takes over after the first
	            	// interval. Pressing open again while already running restarts the one chain.
	            	AutoSendTimeHandler.removeCallbacks(AutoSendTimeRunnable);
	            	AutoSendTimeHandler.postDelayed(AutoSendTimeRunnable, AutoSendTime);
	            	SendMessage(SIGNAL_AUTOSEND_DATA, 0, 0);
	            	
					AutoSendOpenTextView.setBackgroundResource(R.drawable.shape_button_right_select);
					AutoSendCloseTextView.setBackgroundResource(R.drawable.shape_button_left_normal);
                }
				

			}
		});
		// 自动发送设置关闭
		AutoSendCloseTextView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
            	// Removing the callbacks ends the chain, and the button backgrounds flip back to
            	// the closed state.
            	AutoSendTimeHandler.removeCallbacks(AutoSendTimeRunnable); 
            	
				AutoSendOpenTextView.setBackgroundResource(R.drawable.shape_button_right_normal);
				AutoSendCloseTextView.setBackgroundResource(R.drawable.shape_button_left_select);
			}
		});

	}

    /**
     * @Title: 发送
     * @Description: 串口数据
     * @return: void
     */
    private void SendSerialData(){
        // Reads whichever send box is visible, turns it into bytes, and sends them. Only a send
        // the client reports as successful, with a non-negative result, adds to the sent total.
        int ret = -1;
        int DataLen = 0;
        byte[] DataBuf = new byte[10*1024];
    	
    	if(SendEditText.getVisibility() == View.VISIBLE){
	        String sData = SendEditText.getText().toString();
	        // Text mode sends the string's bytes in the platform's default charset, replacing the
	        // preallocated buffer. An empty box gives a length of 0, so nothing is sent.
	        DataBuf = sData.getBytes();
		    DataLen = DataBuf.length;

    	}else {
	            // Hex mode removes spaces first, so "AB CD" and "ABCD" give the same two bytes.
	            String sData = SendHexEditText.getText().toString().replace(" ","");
	            		
	            DataLen = sData.length();
	            if (0 == DataLen) {
	                return;
	            }
	            
	            // 每两个字符解析为一个字节，奇数长度时最后一个字符前补0
	            int i;
	            // Walks the spaced-out hex text two characters per byte. For "ABC": "AB" becomes
	            // 0xAB, then the single "C" left over is padded to "0C" and becomes 0x0C. The
	            // bound DataLen/2+1 stops after that padded byte, and for even input the
	            // empty-string check stops the loop. So DataLen ends as 2 for both "ABC" and
	            // "ABCD". A pair that is not hex sends nothing at all.
	            for(i=0; i<(DataLen/2+1) && sData.length()>0 ; ++i){
	            	if( (DataLen-i*2) == 1 ){
	            		sData = "0"+sData;
	            		int value = atohex(sData);
	            		if (value < 0) return;
	            		DataBuf[i] = (byte) value;
	            	}else{
		            	int value = atohex(sData.substring(0,2));
		            	if (value < 0) return;
		            	DataBuf[i] = (byte) value;
		            	sData = sData.substring(2);
	            	}
	            }
	            DataLen = i;
    	}

        // The counter and its label move only after the client accepts the data.
        if(DataLen>0){
	    	ret = mClient.sendSerialData(DataBuf, DataLen);
	        if(ret>=0){
	        	SendDataNum += DataLen;
	            SendNumberTextView.setText(String.valueOf(SendDataNum));
	        }
        }
    
    }

	/**
	 * @Title: setSerialStateButton
	 * @Description: 设置串口打开按钮状态
	 * @param state
	 * @return: void
	 */
	private void setSerialStateButton(boolean state) {
		// Shows "open" with the connect icon while the port is closed, and "close" with the
		// disconnect icon while it is open.
		if (!state) {
			// 设置控件内容
			SerialTextView.setText("打开串口");
			// 设置图片
			Drawable drawable = getResources().getDrawable(
					R.drawable.video_connect_normal);
			// 设置图片位置和尺寸
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());

			// setCompoundDrawables uses the drawable's own bounds, so the setBounds call just
			// above is what gives the icon a size to draw at.
			SerialTextView.setCompoundDrawables(null, drawable, null, null);
		} else {
			// 设置控件内容
			SerialTextView.setText("关闭串口");
			// 设置图标
			Drawable drawable = getResources().getDrawable(
					R.drawable.video_disconnect_normal);
			// 设置图片位置和尺寸
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());

			SerialTextView.setCompoundDrawables(null, drawable, null, null);
		}
	}

	/**
	 * @Title: SendMessage
	 * @Description: 发送消息
	 * @param signal
	 * @param arg1
	 * @param arg2
	 * @return: void
	 */
    private void SendMessage(int signal,int arg1,int arg2) {  
        // Posts to mHandler, so callers on any thread reach the main-thread warnings and sends. It
        // needs onCreateView to have run first.
        Message message=new Message();  
    	message.what 	= signal;  
        message.arg1 	= arg1;  
        message.arg2 	= arg2;    
        mHandler.sendMessage(message);  
    }
    
    /**
     * Entry point for received data. len becomes arg1, which only the hex case adds to the
     * received total, and data is the string that is appended.
     */
    public void SendDataMessage(int signal,String data,int len) {  
        Message message=new Message();  
    	message.what 	= signal;  
        message.arg1 	= len;  
        message.obj 	= data;    
        // The handler is made with the page's views, so data for a page never shown is dropped.
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }
    
    /**
     * Formats the first len bytes as two-digit uppercase hex separated by single spaces, with no
     * trailing space. For {0x0A, 0xFF} and len 2 it gives "0A FF". len must not exceed b.length.
     */
    public static String byte2HexStr(byte[] b, int len)  
    {  
        String stmp="";  
        StringBuilder sb = new StringBuilder("");  
        
        for (int n=0;n<len;n++)  
        {  
        	// The 0xFF mask stops sign extension. Without it, byte 0xFF would print as ffffffff.
        	stmp = Integer.toHexString(b[n] & 0xFF);  
        	sb.append((stmp.length()==1)? "0"+stmp : stmp);
        	sb.append(" ");
        }  
        return sb.toString().toUpperCase().trim();  
    }
    
	/**
	 * Raises a to the power b by repeated multiplication. b of 0 or less gives 1. When a is 0 it
	 * returns 0, even for b of 0.
	 */
	public int powint(int a ,int b) {
        int value;
        if(a != 0){
            value = 1;
            for(;b>0;--b) {
            	value *= a;
            }
            return value;
        }
        return 0;
    }

    /**
     * Turns a short hex string into its value by weighting each digit with a power of 16 by its
     * position. For "1F": '1' times 16 is 16, plus 'F' times 1 is 15, giving 31. It returns -1 for
     * null, for a "0x" prefix with no digits after it, or for any non-hex digit.
     */
    int atohex(String str) {
    	if(str == null ){
    		return -1;
    	}

    	// A leading "0x" or "0X" is removed before the digits are read.
    	if(  'x'==str.charAt(1)
    	|| 'X'==str.charAt(1)  ){
    		str = str.substring(2);
    	}
    	int len = str.length();
    	if (len == 0) {
    		return -1;
    	}
    	int value=0;
    	
    	// len goes down by one for each digit read, which both sets each digit's weight and ends
    	// the loop. For two digits, i reaches 2 while len is 0, and the loop stops.
    	for( int i=0; i<=2 && i<=len; i++){
    		char ch = str.charAt(i);
    		int tmpVal;
    		if( ch >= '0' && ch <= '9' ){
    			tmpVal = (int)ch-48;
    		}else if( ch >= 'A' && ch <= 'F' ){
    			tmpVal = (int)ch-55;
    		}else if( ch >= 'a' && ch <= 'f' ){
    			tmpVal = (int)ch-87;
    		}else{
    			return -1;
    		}
    		len--;
    		// The digit's weight is 16 raised to the number of digits still after it.
    		tmpVal *= powint(16, len);
    		value += tmpVal;
    		
    	}
    	return value;
    }
}
