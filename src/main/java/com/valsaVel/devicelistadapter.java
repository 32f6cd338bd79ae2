/*
 * Shows device entries as rows built in code, each with the alias above the address in gray. A
 * recycled row keeps its children, and only their texts change.
 */
package com.valsaVel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the device lists, built in code: the alias over the address.
 */
public class devicelistadapter extends BaseAdapter {
	private Context mContext;
	private List<devicebean> mList;

	public devicelistadapter(Context context, List<devicebean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			// Padding is 12 dp, e.g. 36 px at density 3.
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			TextView alias = new TextView(mContext);
			alias.setTextSize(16);
			TextView address = new TextView(mContext);
			address.setTextColor(Color.GRAY);
			row.addView(alias);
			row.addView(address);
		}
		// The child indexes depend on the order the views were added above: 0 is the alias and 1
		// the address. Changing that order swaps the two lines.
		devicebean dev = mList.get(position);
		((TextView) row.getChildAt(0)).setText(dev.getAlias());
		((TextView) row.getChildAt(1)).setText(dev.getAddress());
		return row;
	}
}
