/*
 * Maps each time to an x position by its distance from mCalendar, the time under the centre line,
 * at a fixed rate of milliseconds per pixel. Drawing and dragging use the same rate. Drawing clips
 * the recorded spans to mCalendar's day, then draws 10-minute ticks with hour labels, the full
 * timestamp at the top and the red centre line. Dragging shifts mCalendar within its day, reports
 * the hour value during the move, and reports the final time once on release.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Time scale of one day (00:00-24:00) with the recorded spans marked. The time under the red
 * centre line is the current time; dragging sideways moves it within that day.
 */
public class ScalePanel extends View {
	private static final long HOUR = 3600000L;

	public interface OnValueChangeListener {
		/** While dragging; hours is the time of day under the centre line, e.g. 13.5 for 13:30. */
		void onValueChange(float hours);
		/** On release after a drag, with the chosen time. */
		void onValueChangeEnd(Calendar c);
	}

	private final Calendar mCalendar = Calendar.getInstance();
	private List<TVideoFile> mTimeData = new ArrayList<TVideoFile>();
	private OnValueChangeListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final float mDensity;
	private float mLastX;
	private boolean mDragging, mMoved;

	public ScalePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setTextSize(11 * mDensity);
	}

	public void setTimeData(List<TVideoFile> list) {
		mTimeData = list;
		invalidate();
	}

	/** Follows the played time; ignored while the user drags. */
	public void setCalendar(Calendar c) {
		if (mDragging) return;
		mCalendar.setTimeInMillis(c.getTimeInMillis());
		invalidate();
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	/** Milliseconds per pixel: one hour spans 60 dp. */
	private float msPerPx() {
		// E.g. at density 2 one pixel is 30 000 ms, so a 120 px drag moves the time by one hour.
		return HOUR / (60 * mDensity);
	}

	private long dayStart() {
		Calendar c = (Calendar) mCalendar.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float cx = w / 2f, k = msPerPx();
		long now = mCalendar.getTimeInMillis(), start = dayStart(), end = start + 24 * HOUR;
		canvas.drawColor(0xCC222222);

		mPaint.setColor(0xFF00BB9C);
		for (TVideoFile f : mTimeData) {
			// Spans are clipped to the displayed day. A span wholly outside the day ends up with e
			// ≤ s and is skipped.
			long s = Math.max(f.startTime.getTimeInMillis(), start);
			long e = Math.min(f.endTime.getTimeInMillis(), end);
			if (e > s) canvas.drawRect(cx + (s - now) / k, h * 0.55f, cx + (e - now) / k, h, mPaint);
		}

		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(mDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// i counts 10-minute steps from 0 to 144, so both 00:00 and 24:00 get ticks. Every sixth
		// tick is an hour tick, drawn taller and labelled.
		for (int i = 0; i <= 24 * 6; i++) {
			float x = cx + (start + i * HOUR / 6 - now) / k;
			// Ticks more than 50 dp beyond either side are skipped. The margin lets a label
			// centred just off-screen still show in part.
			if (x < -50 * mDensity || x > w + 50 * mDensity) continue;
			boolean hour = i % 6 == 0;
			canvas.drawLine(x, h, x, h * (hour ? 0.55f : 0.75f), mPaint);
			if (hour) canvas.drawText(String.format("%02d:00", i / 6), x, h * 0.5f, mPaint);
		}
		canvas.drawText(mFormat.format(mCalendar.getTime()), cx, mPaint.getTextSize() + 2 * mDensity, mPaint);

		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(2 * mDensity);
		canvas.drawLine(cx, h * 0.3f, cx, h, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mDragging = true;
				mMoved = false;
				// Stops an enclosing scroller from taking over the horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - mLastX;
				mLastX = event.getX();
				if (dx == 0) break;
				long start = dayStart();
				// Moving the finger right subtracts time, so earlier times come in from the left.
				long t = mCalendar.getTimeInMillis() - (long) (dx * msPerPx());
				// Clamped to 00:00 through 23:59:59 of the same day, so dayStart stays fixed for
				// the whole drag.
				mCalendar.setTimeInMillis(Math.max(start, Math.min(t, start + 24 * HOUR - 1000)));
				mMoved = true;
				invalidate();
				if (mListener != null)
					mListener.onValueChange((mCalendar.getTimeInMillis() - start) / (float) HOUR);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				// A tap without movement reports nothing. The listener gets a clone, so changes it
				// makes don't reach this view's calendar.
				if (mMoved && mListener != null) mListener.onValueChangeEnd((Calendar) mCalendar.clone());
				break;
		}
		return true;
	}
}
