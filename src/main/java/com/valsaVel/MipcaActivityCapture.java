/*
 * Scans QR codes from the camera preview and finishes with the first decoded text. The camera
 * opens only when a surface exists, the permission is held and no camera is open yet. startCamera
 * is therefore called from resume, from surface creation and from the permission result, and
 * whichever comes last opens it. Pause and surface destruction release the camera. Frames go one
 * at a time to a background thread, and results return on the UI thread, where mDone lets only one
 * result through.
 */
package com.valsaVel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;
import java.util.List;

/**
 * QR code scanner: shows the camera preview and decodes its frames with zxing; the first code
 * read is returned as RESULT_OK with the text in the extra "result".
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int REQUEST_CAMERA = 1;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	/**
	 * Set when a frame is handed off and cleared on the UI thread after its decode ends. While it
	 * is set, new frames are dropped.
	 */
	private volatile boolean mDecoding = false;
	/**
	 * Once set, no more frames are decoded and no second result is delivered.
	 */
	private boolean mDone = false;
	private int mPreviewWidth, mPreviewHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		SurfaceView surfaceView = new SurfaceView(this);
		layout.addView(surfaceView);
		TextView hint = new TextView(this);
		hint.setText("将二维码放入取景框内，即可自动扫描");
		hint.setTextColor(Color.WHITE);
		hint.setPadding(0, 0, 0, 48);
		layout.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);
		surfaceView.getHolder().addCallback(this);

		// Without the permission, the camera waits for onRequestPermissionsResult. With it,
		// onResume or surfaceCreated opens the camera.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// This checks the live permission state rather than grantResults. A refusal closes the
		// scanner.
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			startCamera();
		} else {
			Toast.makeText(this, "请允许使用相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	@Override
	protected void onPause() {
		stopCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		stopCamera();
	}

	/** Opens the back camera once the surface exists and the permission is held. */
	private void startCamera() {
		if (mCamera != null || mHolder == null
				|| checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
		try {
			mCamera = Camera.open();
			// Throwing here sends a failed open into the catch below, so it ends the activity like
			// any other failure.
			if (mCamera == null) throw new RuntimeException("no back camera");
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			mCamera.setDisplayOrientation(info.orientation);
			Camera.Parameters params = mCamera.getParameters();
			List<String> modes = params.getSupportedFocusModes();
			if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(params);
			}
			// The size is saved now because decode needs it and frames carry only bytes.
			mPreviewWidth = params.getPreviewSize().width;
			mPreviewHeight = params.getPreviewSize().height;
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			// Releases a camera that was opened before the step that failed.
			stopCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void stopCamera() {
		if (mCamera != null) {
			// The callback is detached before stopping and releasing, so no frame reaches this
			// activity from a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** Decodes one frame at a time off the main thread; frames arriving meanwhile are skipped. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (mDecoding || mDone || data == null) return;
		// Copied into locals so the decode thread uses the size in force when this frame arrived.
		final int width = mPreviewWidth, height = mPreviewHeight;
		mDecoding = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null text means this frame held no readable code. The flag is still
						// cleared below so the next frame is tried.
						if (text != null && !mDone) {
							mDone = true;
							Intent intent = new Intent();
							intent.putExtra("result", text);
							setResult(RESULT_OK, intent);
							finish();
						}
						mDecoding = false;
					}
				});
			}
		}).start();
	}

	/** The preview is NV21, whose first width*height bytes are the luminance plane. */
	private static String decode(byte[] data, int width, int height) {
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		try {
			// The luminance source covers the whole frame, with no crop and no mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
