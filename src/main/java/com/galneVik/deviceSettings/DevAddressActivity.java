/*
 * Shows the device's address as text and as a 600x600 QR code. getViewById uses the DID reported
 * by the connected client. It falls back to the address saved in App's config when not connected
 * or when the DID is empty, then passes the address to createQrCodeImage. That method encodes the
 * string as a UTF-8 QR matrix with ZXing, maps each module to an opaque black or white pixel, and
 * builds a bitmap. It returns null for empty input or on a WriterException.
 */
package com.galneVik.deviceSettings;

import ChirdSdk.CHD_Client;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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

public class DevAddressActivity extends Activity{
	private TextView DevAddressTextView;
	private TextView cancelTextView;
	private TextView confirmTextView;
	private ImageView qr_view;
	
	/**
	 * Starts as an empty string, so it is non-null before getViewById assigns it.
	 */
	private String mAddress = "";
	private WarningDialog mWarmDialog;

	private ImageView qrcodeImageView;

	private CHD_Client mClient; 

	/**
	 * Serves as the size of both the QR matrix and the bitmap, so the pixel array below holds
	 * 600*600 = 360000 ints.
	 */
	private final int QR_WIDTH = 600;
	private final int QR_HEIGHT = 600;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mClient = App.getInstance().mClient;
		mWarmDialog = new WarningDialog(getBaseContext());
		
		setContentView(R.layout.device_address);
		
		getViewById();
		
		ViewListener();
	}
	
	private void getViewById(){
		DevAddressTextView = (TextView)findViewById(R.id.DevAddressTextView1);
		qrcodeImageView = (ImageView)findViewById(R.id.DeviceImageView);
		
		cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);
		
		if (mClient.isConnect()) {
			mAddress = mClient.getDeviceDID();
			// Both tests hold only for an empty DID, and in that case the saved address is used
			// instead.
			if(mAddress.length() == 0 && mAddress.equals("")){
				mAddress = App.getInstance().mConf.getConnectAddress();
			}
		}else {
			mAddress = App.getInstance().mConf.getConnectAddress();
		}			

		DevAddressTextView.setText(mAddress);
		// For an empty address createQrCodeImage returns null, and the image view is given no
		// bitmap.
		qrcodeImageView.setImageBitmap(createQrCodeImage(mAddress));
	}
	
	private void ViewListener() {
		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DevAddressActivity.this.finish();
			}
		});
	}
	
    private Bitmap createQrCodeImage(String url){
    	Bitmap image = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            // Empty input returns null before any encoding work is done.
            if (url == null || "".equals(url) || url.length() < 1) {
                return image;
            }
            writer.encode(url,BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
            
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();  
            // The CHARACTER_SET hint makes ZXing encode non-ASCII characters as UTF-8.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); 
            
            QRCodeWriter mQrCodeWriter = new QRCodeWriter();
            BitMatrix bitMatrix = mQrCodeWriter.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            
            // Flatten the matrix row by row into black/white pixels
            int[] pixels = new int[QR_WIDTH*QR_HEIGHT];
            
            for(int y = 0; y < QR_HEIGHT; y++){
                for(int x = 0; x < QR_WIDTH; x++){
                    if(bitMatrix.get(x, y)){
                    	// The index is row-major: the module at x=5, y=2 goes to 2*600+5 = 1205.
                    	// Set modules become opaque black (alpha ff) and unset ones opaque white.
                    	pixels[y*QR_WIDTH + x] = 0xff000000;
                    }
                    else{
                    	pixels[y*QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            
            image = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Config.ARGB_8888);
            // The stride equals QR_WIDTH because each run of 600 ints in the array is exactly one
            // bitmap row.
            image.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            
        } catch (WriterException e) {
            // After the stack trace is printed, image is still null, so the caller receives null.
            e.printStackTrace();
        }
        
        return image;
    }
}
