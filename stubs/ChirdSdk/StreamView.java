/* Stand-in for the camera board maker's SDK (ChirdSdk), written for this project from its callers. */
package ChirdSdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;

/** Shows the last bitmap given in the show mode asked for: 1 original size centred, 4 best fit
 *  (aspect kept), 8 full screen (stretched). With touch zoom on, pinch zooms (1..4x) and a drag pans. */
public class StreamView extends View {

	public interface CallBack {
		/** A tap on the view. */
		void onClick();
		void callbackSurface(Surface surface);
		/** The view left its window. */
		void callbackDestroy();
	}

	private final CallBack mCallBack;
	private Bitmap mBitmap;
	private int mShowMode = 4;
	private boolean mTouchZoom;
	/** Zoom and pan on top of the show mode. */
	private final Matrix mZoom = new Matrix(), mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final ScaleGestureDetector mScaler;
	private final GestureDetector mGestures;

	public StreamView(Context context, CallBack callBack) {
		super(context);
		mCallBack = callBack;
		setBackgroundColor(Color.BLACK);
		mScaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			public boolean onScale(ScaleGestureDetector d) {
				float[] v = new float[9];
				mZoom.getValues(v);
				float f = Math.max(1f, Math.min(4f, v[Matrix.MSCALE_X] * d.getScaleFactor())) / v[Matrix.MSCALE_X];
				mZoom.postScale(f, f, d.getFocusX(), d.getFocusY());
				if (v[Matrix.MSCALE_X] * f <= 1f)
					mZoom.reset();
				invalidate();
				return true;
			}
		});
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) {
				return true;
			}

			public boolean onSingleTapUp(MotionEvent e) {
				if (mCallBack != null)
					mCallBack.onClick();
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!mZoom.isIdentity()) {
					mZoom.postTranslate(-dx, -dy);
					invalidate();
				}
				return true;
			}
		});
	}

	public void showBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	/** 1 standard, 4 best fit, 8 full screen. */
	public void setShowMode(int mode) {
		mShowMode = mode;
		invalidate();
	}

	public void setSupportTouchZoom(boolean support) {
		mTouchZoom = support;
		if (!support)
			mZoom.reset();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mCallBack == null && !mTouchZoom)
			return super.onTouchEvent(e);
		if (mTouchZoom)
			mScaler.onTouchEvent(e);
		if (!mScaler.isInProgress())
			mGestures.onTouchEvent(e);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap b = mBitmap;
		if (b == null)
			return;
		float vw = getWidth(), vh = getHeight(), bw = b.getWidth(), bh = b.getHeight();
		if (mShowMode == 8) {
			mMatrix.setScale(vw / bw, vh / bh);
		} else {
			float s = mShowMode == 4 ? Math.min(vw / bw, vh / bh) : 1f;
			mMatrix.setScale(s, s);
			mMatrix.postTranslate((vw - bw * s) / 2, (vh - bh * s) / 2);
		}
		mMatrix.postConcat(mZoom);
		canvas.drawBitmap(b, mMatrix, mPaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mCallBack != null)
			mCallBack.callbackDestroy();
	}
}
