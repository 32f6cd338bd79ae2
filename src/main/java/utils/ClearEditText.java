/*
 * Text field that draws its own clear icon in code. The icon sits in the right compound-drawable
 * slot only while the field has focus and holds text. Focus changes and text changes both refresh
 * that slot. A release over the icon's strip empties the field, which in turn hides the icon.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a round "×" on its right while it has focus and holds text; tapping it clears the text.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The icon is a square the size of the text, and at least 1 px because a zero-sized bitmap
		// can't be created. E.g. with 40 px text the stroke is 5 and the cross runs from 12 to 28.
		int size = Math.max(1, (int) getTextSize());
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(size / 8f);
		float m = size * 0.3f;
		canvas.drawLine(m, m, size - m, size - m, paint);
		canvas.drawLine(size - m, m, m, size - m, paint);
		mClearDrawable = new BitmapDrawable(getResources(), bitmap);
		// Bounds are needed because setCompoundDrawables uses them as they are set.
		mClearDrawable.setBounds(0, 0, size, size);
		updateClearIcon();
	}

	private void updateClearIcon() {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? mClearDrawable : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Called from TextView's constructor too, before the icon exists.
		if (mClearDrawable != null) updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Applies only while the icon shows. The hit strip is the icon's width just inside the
		// right padding, and everything to its right.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
			setText("");
		}
		// The event still goes to EditText, so focus and cursor handling carry on.
		return super.onTouchEvent(event);
	}
}
