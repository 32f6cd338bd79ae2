// Stand-in for the support library's android.support.v4.view.ViewPager, written for this project
// from its callers: shows one page at a time; a horizontal swipe or setCurrentItem changes it.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;
	private static final int SCROLL_STATE_SETTLING = 2;

	private final List<Object> mItems = new ArrayList<Object>();
	private final int mTouchSlop;
	private PagerAdapter mAdapter;
	private OnPageChangeListener mListener;
	private int mCurItem;
	private float mDownX, mDownY, mOffset;
	private boolean mDragging;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		adapter.mPager = this;
		mCurItem = 0;
		populate();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	/**
	 * The page changes at once here, while the support library's setCurrentItem scrolls smoothly
	 * to it.
	 */
	public void setCurrentItem(int item) {
		item = Math.max(0, Math.min(item, mItems.size() - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		mOffset = 0;
		showPages();
		if (changed && mListener != null) mListener.onPageSelected(item);
	}

	/** Takes the adapter's pages anew; the current page stays unless it is gone. */
	void populate() {
		mItems.clear();
		// Every page is instantiated at once, while the support library creates only those within
		// the offscreen page limit and removes the rest with destroyItem, which this stub never
		// calls.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mItems.add(mAdapter.instantiateItem(this, i));
		}
		mAdapter.finishUpdate(this);
		setCurrentItem(mCurItem);
	}

	private void showPages() {
		for (int i = 0; i < getChildCount(); i++) {
			showPage(getChildAt(i));
		}
	}

	/** Only the current page is shown, and while dragging the neighbour it is dragged towards. */
	private void showPage(View child) {
		int page = -1;
		for (int p = 0; p < mItems.size(); p++) {
			if (mAdapter.isViewFromObject(child, mItems.get(p))) page = p;
		}
		int neighbour = mOffset < 0 ? mCurItem + 1 : mCurItem - 1;
		boolean shown = page >= 0 && (page == mCurItem || (mOffset != 0 && page == neighbour));
		child.setVisibility(shown ? VISIBLE : GONE);
		child.setTranslationX((page - mCurItem) * getWidth() + mOffset);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		showPage(child);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(0, widthMeasureSpec), h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		showPages();
	}

	/** Lets a SeekBar on a page take its drag at once instead of waiting for the slop. */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			down(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDrag(ev);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				down(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (startDrag(ev)) drag(ev.getX() - mDownX);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) endDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
				break;
		}
		return true;
	}

	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			if (mListener != null) mListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
		}
		return mDragging;
	}

	/** Moves the pages by dx pixels (none past the first or last page). */
	private void drag(float dx) {
		int w = getWidth();
		dx = Math.max(-w, Math.min(w, dx));
		// A drag past the first or last page is just pinned here, while the support library shows
		// an edge glow.
		if ((mCurItem == 0 && dx > 0) || (mCurItem == mItems.size() - 1 && dx < 0)) dx = 0;
		mOffset = dx;
		showPages();
		if (mListener == null) return;
		if (dx <= 0) {
			mListener.onPageScrolled(mCurItem, Math.abs(dx) / w, (int) Math.abs(dx));
		} else {
			mListener.onPageScrolled(mCurItem - 1, 1 - dx / w, (int) (w - dx));
		}
	}

	/** A drag released past a third of the width turns the page; a cancelled one goes back. */
	private void endDrag(boolean released) {
		mDragging = false;
		if (mListener != null) mListener.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
		int item = mCurItem;
		// Only the distance decides, while the support library also turns the page on a fast
		// fling, judged by its velocity.
		if (released && Math.abs(mOffset) > getWidth() / 3) item += mOffset < 0 ? 1 : -1;
		setCurrentItem(item);
		if (mListener != null) {
			mListener.onPageScrolled(mCurItem, 0, 0);
			mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
		}
	}
}
