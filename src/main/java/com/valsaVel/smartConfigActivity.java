/*
 * Passes Wi-Fi credentials to a device, either by broadcasting them through CHD_SmartConf or by
 * showing a QR code that holds a sta.sh command. The router name starts as the current Wi-Fi SSID,
 * and the saved password is filled in when that SSID matches the stored router name. Both paths
 * refuse passwords shorter than 8 characters and store the name and password in the app
 * configuration before use. The broadcast is closed on the back view, on the back key and in
 * onStop, and onResume reopens it when it was last recorded as running.
 */
package com.valsaVel;

import ChirdSdk.CHD_SmartConf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.daltaTix.App;
import com.sybenia.R;

import customDialog.WarningDialog;

import java.util.Hashtable;

import utils.ClearEditText;

public class smartConfigActivity extends Activity {
	

	private TextView DevNumberTextView;		
	private TextView BackTextView;
	private TextView smartconfigTitleTextView;

    private Button   SmartConfigButton;
    private Button QrCodeButton;
    private ImageView qr_view;

    private ClearEditText RouterPasswdEditText;
    private ClearEditText RouterNameEditText;

    /**
     * Whether the config broadcast was open when last checked; onResume uses it to reopen a
     * broadcast that onStop closed.
     */
    private boolean isOpenSmartconfig;


    private ImageView qrcodeImageView;

    private WarningDialog WarmDialog;

    private Handler mSignalHandler;
    private CHD_SmartConf mSmartConfig;

    public static final int SIGNAL_LOCALSCAN = 0;

    private Button[] mDots = new Button[DOTS_MAX];

    private int StartDevNum = 0;

    private String[] DevAddress = new String[50];

    private Handler mTimeHandler;
    private Runnable mTimeRunnable;

    public static final int DOTS_MAX = 8;

    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
//应用运行时，保持屏幕高亮，不锁屏
		setContentView(R.layout.activity_login_smartconfig);

        // Created before GetViewById, which calls mSmartConfig.isOpen().
        mSmartConfig = new CHD_SmartConf();
        WarmDialog = new WarningDialog(getBaseContext());
        GetViewById();
        TextViewViewListener();

	}

    private void SendMessage(int signal,int arg1, int arg2) {
        Message message = new Message();
        message.what = signal;
        message.arg1 = arg1;
        message.arg2 = arg2;
        mSignalHandler.sendMessage(message);

    }

	
	private void GetViewById()
	{
		BackTextView = (TextView) findViewById(R.id.BackTextView);

        SmartConfigButton = (Button) findViewById(R.id.SmartConfigButton);
        smartconfigTitleTextView = (TextView)findViewById(R.id.smartconfigTitleTextView);

        QrCodeButton = (Button) findViewById(R.id.QrCodeButton);

        qrcodeImageView = (ImageView) findViewById(R.id.qrcodeImageView);

        RouterNameEditText = (ClearEditText) findViewById(R.id.RouterNameEditText);
        RouterPasswdEditText = (ClearEditText) findViewById(R.id.RouterPasswdEditText);


        // The router name field is prefilled with the SSID of the current Wi-Fi connection.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wm.getConnectionInfo();//连接WIFI的信息
        String wifiName = wifiinfo.getSSID();
        /***********************************************************************
         *去掉SSID两边的双引号
         ************************************************************************/
        if (wifiName.length() > 0 && wifiName.charAt(0) == '"' && wifiName.charAt(wifiName.length()-1) == '"') {
            // A quoted SSID such as "home" becomes home; an SSID without quotes on both ends is
            // kept as it is.
            wifiName = wifiName.substring(1, wifiName.length() - 1);

        }

        RouterNameEditText.setText(wifiName);

        isOpenSmartconfig = mSmartConfig.isOpen();

        // The status title is shown only while a config broadcast is open.
        if (!isOpenSmartconfig)
        {
            smartconfigTitleTextView.setVisibility(View.GONE);
        }
        String lastwifiname = App.getInstance().mConf.getLastRouterName();
        // 判断上次连接路由器的名称，和当前连接的路由器是否一样
        // 一样就不用输入密码
        if (lastwifiname.equals(wifiName)) {
            // On a match the title view is made focusable and the password is restored; otherwise
            // the password field is made focusable and left empty.
            smartconfigTitleTextView.setFocusable(true);
            smartconfigTitleTextView.setFocusableInTouchMode(true);
            RouterPasswdEditText.setText(App.getInstance().mConf.getLastRouterPasswd());
        }
        else
        {
            RouterPasswdEditText.setFocusable(true);
            RouterPasswdEditText.setFocusableInTouchMode(true);
        }

    }
	
	private void TextViewViewListener()
	{
		BackTextView.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) { 
				// A running broadcast is closed before the screen is left.
				if (mSmartConfig.isOpen())
				{
					mSmartConfig.closeSmartConfig();

				}

				finish();
			}
		});

        QrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = RouterNameEditText.getText().toString().trim();
                String passwd = RouterPasswdEditText.getText().toString().trim();

                // Eight characters is the WPA passphrase minimum, and nothing is saved or encoded
                // when the check fails.
                if (passwd == null || passwd.length() < 8) {

                    WarmDialog.createDialog(smartConfigActivity.this, "警告", "密码长度不能小于8位", null, null, 2000);
                } else {
                    // Saved so a later visit on the same SSID gets the password prefilled in
                    // GetViewById.
                    App.getInstance().mConf.setLastRouterName(name);
                    App.getInstance().mConf.setLastRouterPasswd(passwd);

                    // The QR payload is a shell-style line with the name and password in double
                    // quotes. For name "home" and password "12345678" it reads: sta.sh set  "home"
                    // "12345678". A backslash goes before each \ " $ and ` in either value, so the
                    // shell reads them as typed.
                    String special = "([\\\\\"$`])";
                    String url ="sta.sh set  \""+name.replaceAll(special, "\\\\$1")+"\"   \""+passwd.replaceAll(special, "\\\\$1")+"\"";
                    qrcodeImageView.setImageBitmap(createQrCodeImage(url));
                }

            }
        });

        SmartConfigButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) { 
			
	            // The button toggles: a running broadcast is closed, and otherwise one is started
	            // after the same 8-character check; the values here are not trimmed, unlike in the
	            // QR button.
	            if (mSmartConfig.isOpen())
	            {
																			
    					mSmartConfig.closeSmartConfig();
    					
	            }
	            else
	            {
	                String RouterName = RouterNameEditText.getText().toString();
    	            String RouterPasswd = RouterPasswdEditText.getText().toString();

                    if (RouterPasswd.length() < 8)
                    {

                        WarmDialog.createDialog(smartConfigActivity.this, "警告",  "密码长度不能小于8位", null, null, 2000);
                    }
    	            else
    	            {

                        App.getInstance().mConf.setLastRouterName(RouterName);
                        App.getInstance().mConf.setLastRouterPasswd(RouterPasswd);

    					mSmartConfig.openSmartConfig(RouterName, RouterPasswd, "0");
    	            }
	            }

    			// State is read back from the SDK rather than assumed, so the title and the dialog
    			// follow whether openSmartConfig actually started.
    			if (mSmartConfig.isOpen())
    			{
                    smartconfigTitleTextView.setVisibility(View.VISIBLE);
                    WarmDialog.createDialog(smartConfigActivity.this, "正在一键配置网络", "设备蓝灯3s频率闪烁表示成功配置网络", null, null, 2000);
    			}
    			else
    			{
                    smartconfigTitleTextView.setVisibility(View.GONE);
    			    mSmartConfig.closeSmartConfig();
    			}

                // Recorded so that onResume can reopen the broadcast after onStop closes it.
                isOpenSmartconfig = mSmartConfig.isOpen();

			}
		});
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back key event, not auto-repeats, closes the broadcast; the key is then
        // passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount()== 0) {
            if (mSmartConfig.isOpen())
                mSmartConfig.closeSmartConfig();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isOpenSmartconfig still holds the state from before onStop, so a broadcast that was
        // running is reopened with the current field values; a too-short password only shows the
        // warning.
        if (isOpenSmartconfig)//是从老的后台回来的
        {
            String RouterName = RouterNameEditText.getText().toString();
            String RouterPasswd = RouterPasswdEditText.getText().toString();

            if (RouterPasswd.length() < 8) {

                WarmDialog.createDialog(smartConfigActivity.this, "警告", "密码长度不能小于8位", null, null, 0);
            } else {
                mSmartConfig.openSmartConfig(RouterName, RouterPasswd, "0");
                smartconfigTitleTextView.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            smartconfigTitleTextView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        //如果处于配置网络状态就关闭
        if (mSmartConfig.isOpen())
        {
            mSmartConfig.closeSmartConfig();
        }
    }

    /*
    ** 二维码
     */
    private final int QR_WIDTH = 500;
    private final int QR_HEIGHT = 500;

    /**
     * Same encoding as the add-device screen but at 500 × 500, giving 250000 pixels; empty content
     * or a WriterException yields null.
     */
    private Bitmap createQrCodeImage(String content) {
        // 利用ZXing生成二维码图片
        Bitmap bitmap = null;//需要生成的二维码图片
        try {
            int height = QR_HEIGHT;
            int width = QR_WIDTH;

            QRCodeWriter qrcodewriter = new QRCodeWriter();
            if (null == content || "".equals(content) || content.length() < 1) {
                return bitmap;
            }
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            qrcodewriter.encode(content, BarcodeFormat.QR_CODE, width, height);
            // 设置编码字符集
            Hashtable<EncodeHintType, String> hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixel (x, y) is stored at y * width + x, so (3, 2) at width 500 is index 1003.
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法,逐个生成二维码的图片,
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }



}
