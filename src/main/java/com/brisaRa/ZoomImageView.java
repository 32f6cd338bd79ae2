/*
 * Draws a bitmap through an image matrix that starts as a fit-and-centre transform, which
 * resetImage rebuilds for each new bitmap and each size change. The scale-gesture listener and the
 * touch handler both change this shared matrix. Each of their changes passes through applyMatrix,
 * which shifts the picture back so it stays centred or covers the view. Zoom stays between the fit
 * scale and four times it.
 */
package com.brisaRa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its bitmap fitted and centred; pinch zooms it (up to 4x the fit) and
 * dragging moves it. resetImage goes back to the fitted view.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private float mFitScale = 1f;
	private float mLastX, mLastY;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mMatrix.getValues(mValues);
				// Scaling is uniform, so the X entry stands for the whole zoom.
				float scale = mValues[Matrix.MSCALE_X];
				// The gesture factor is clamped so the resulting scale stays between fit and
				// 4×fit. E.g. with fit 0.5, scale 1.8 and factor 1.2, the upper bound is 2.0/1.8 ≈
				// 1.11, so the scale ends at exactly 2.0.
				float factor = Math.max(mFitScale / scale,
						Math.min(detector.getScaleFactor(), mFitScale * MAX_ZOOM / scale));
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
		resetImage();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void resetImage() {
		mMatrix.reset();
		int w = getWidth(), h = getHeight();
		// Before layout, width and height are 0, so the matrix stays identity until onSizeChanged
		// calls this again.
		if (mBitmap != null && w > 0 && h > 0) {
			// Fit takes the smaller ratio so the whole bitmap shows. E.g. an 800x600 bitmap in a
			// 400x800 view gets 0.5, is drawn at 400x300 and is moved down by 250.
			mFitScale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
			mMatrix.postScale(mFitScale, mFitScale);
			mMatrix.postTranslate((w - mBitmap.getWidth() * mFitScale) / 2, (h - mBitmap.getHeight() * mFitScale) / 2);
		}
		setImageMatrix(mMatrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetImage();
	}

	/** Keeps the picture centred where it is smaller than the view and the view covered where larger. */
	private void applyMatrix() {
		if (mBitmap == null) return;
		RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(r);
		int w = getWidth(), h = getHeight();
		// One-axis example: in a view 400 wide, a picture 800 wide whose left edge sits at 50 gets
		// dx −50, which closes the gap. A picture 300 wide is centred wherever it was.
		float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < w ? w - r.right : 0;
		float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < h ? h - r.bottom : 0;
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Drag follows the centre of the fingers still down.
		int action = event.getActionMasked();
		// On ACTION_POINTER_UP the lifting finger is left out, so the centre doesn't jump when a
		// finger leaves.
		int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == skip) continue;
			x += event.getX(i);
			y += event.getY(i);
			n++;
		}
		if (n == 0) return true;
		x /= n;
		y /= n;
		if (action == MotionEvent.ACTION_MOVE) {
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			applyMatrix();
		}
		// The baseline updates on every event, so down and pointer changes reset it and only moves
		// translate the picture.
		mLastX = x;
		mLastY = y;
		return true;
	}
}
