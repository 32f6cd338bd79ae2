// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView, written for this project from its
// callers: a ListView whose rows show their swipe menu on the right when swiped left.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int mTouchSlop;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mMenuItemClickListener;
	private Row mTouchRow, mOpenRow;
	private float mDownX, mDownY;
	private int mStartScroll;
	private boolean mSwiping, mClosing;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuItemClickListener = listener;
	}

	/** Shows the user's rows, each wrapped in a Row that holds its menu. */
	@Override
	public void setAdapter(final ListAdapter adapter) {
		mOpenRow = null;
		super.setAdapter(new ListAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				Row row = (Row) convertView;
				View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
				if (row == null) {
					row = new Row(content);
				} else if (row.getChildAt(0) != content) {
					row.removeViewAt(0);
					row.addView(content, 0);
				}
				if (row == mOpenRow) mOpenRow = null;
				row.scrollTo(0, 0);
				row.mPosition = position;
				return row;
			}

			public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
			public boolean isEnabled(int position) { return adapter.isEnabled(position); }
			public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
			public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
			public int getCount() { return adapter.getCount(); }
			public Object getItem(int position) { return adapter.getItem(position); }
			public long getItemId(int position) { return adapter.getItemId(position); }
			public boolean hasStableIds() { return adapter.hasStableIds(); }
			public int getItemViewType(int position) { return adapter.getItemViewType(position); }
			public int getViewTypeCount() { return adapter.getViewTypeCount(); }
			public boolean isEmpty() { return adapter.isEmpty(); }
		});
	}

	private void closeMenu() {
		// The row snaps shut here, while the library scrolls it closed smoothly.
		if (mOpenRow != null) mOpenRow.scrollTo(0, 0);
		mOpenRow = null;
	}

	/**
	 * A horizontal drag on a row slides its menu in or out; a touch outside an open menu only closes it.
	 * Other touches go to the ListView as usual (item clicks, scrolling, the menu's buttons).
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSwiping = false;
				View touched = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
				mTouchRow = touched instanceof Row ? (Row) touched : null;
				mClosing = mOpenRow != null && (mTouchRow != mOpenRow || mDownX < getWidth() - mOpenRow.getScrollX());
				if (mClosing) closeMenu();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				if (!mSwiping && !mClosing && mTouchRow != null && mTouchRow.mMenuWidth > 0
						&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					mSwiping = true;
					mStartScroll = mTouchRow.getScrollX();
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					mTouchRow.scrollTo((int) Math.max(0, Math.min(mTouchRow.mMenuWidth, mStartScroll - dx)), 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSwiping) {
					// Only how far the row is scrolled decides here, while the library also opens
					// or closes the menu on a fling.
					boolean open = mTouchRow.getScrollX() > mTouchRow.mMenuWidth / 2;
					// The row jumps to open or closed, while the library animates this with a
					// scroller.
					mTouchRow.scrollTo(open ? mTouchRow.mMenuWidth : 0, 0);
					mOpenRow = open ? mTouchRow : null;
				}
				break;
		}
		return mSwiping || mClosing || super.dispatchTouchEvent(ev);
	}

	/** A user row followed on its right by the menu's buttons, which show when the row is scrolled. */
	private class Row extends ViewGroup {

		final SwipeMenu mMenu = new SwipeMenu();
		int mPosition, mMenuWidth;

		Row(View content) {
			super(SwipeMenuListView.this.getContext());
			addView(content);
			if (mMenuCreator != null) mMenuCreator.create(mMenu);
			for (int i = 0; i < mMenu.mItems.size(); i++) {
				SwipeMenuItem item = mMenu.mItems.get(i);
				TextView view = new TextView(getContext());
				view.setGravity(Gravity.CENTER);
				view.setBackground(item.mBackground);
				view.setCompoundDrawablesWithIntrinsicBounds(0, item.mIcon, 0, 0);
				view.setText(item.mTitle);
				view.setTextColor(item.mTitleColor);
				final int index = i;
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						closeMenu();
						if (mMenuItemClickListener != null) mMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
					}
				});
				addView(view);
				mMenuWidth += item.mWidth;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			View content = getChildAt(0);
			content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
			int h = content.getMeasuredHeight();
			for (int i = 1; i < getChildCount(); i++) {
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mMenu.mItems.get(i - 1).mWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(w, h);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int x = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
				x += child.getMeasuredWidth();
			}
		}
	}
}
