/*
 * Turns a list of FileBean into list rows built in code, and recycles rows through a holder kept
 * in each row's tag. Each bind sets the name, a line joining creation time and size, and a
 * thumbnail: a video frame for type 2, a downsampled decode for type 1, and nothing for any other
 * type. The adapter reads the caller's list itself rather than a copy.
 */
package com.brisaRa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the file list, built in code: a thumbnail, then the name over the time and size.
 */
public class FileListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FileBean> mList;
	private int mThumbSize;

	public FileListAdapter(Context context, List<FileBean> list) {
		mContext = context;
		mList = list;
		// The thumbnail edge is 64 dp in pixels, e.g. 128 px at density 2. Row padding is an
		// eighth of it.
		mThumbSize = (int) (64 * context.getResources().getDisplayMetrics().density);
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

	private static class Holder {
		ImageView thumb;
		TextView name, info;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			int pad = mThumbSize / 8;
			LinearLayout row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder = new Holder();
			holder.thumb = new ImageView(mContext);
			holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.thumb.setBackgroundColor(Color.DKGRAY);
			row.addView(holder.thumb, new LinearLayout.LayoutParams(mThumbSize, mThumbSize));
			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(pad, 0, 0, 0);
			holder.name = new TextView(mContext);
			holder.info = new TextView(mContext);
			holder.info.setTextColor(Color.GRAY);
			texts.addView(holder.name);
			texts.addView(holder.info);
			row.addView(texts);
			// The holder is stored in the tag so that recycled rows reach their views without
			// searching.
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		FileBean bean = mList.get(position);
		holder.name.setText(bean.getFileName());
		holder.info.setText(bean.getCreateTime() + "    " + bean.getSize());
		// For types other than 1 and 2 this sets null, which clears any thumbnail left from the
		// row's previous item.
		holder.thumb.setImageBitmap(loadThumbnail(bean));
		return convertView;
	}

	private Bitmap loadThumbnail(FileBean bean) {
		if (bean.getType() == 2)
			return ThumbnailUtils.createVideoThumbnail(bean.getFilePath(), MediaStore.Images.Thumbnails.MINI_KIND);
		if (bean.getType() != 1) return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(bean.getFilePath(), opts);
		// The sample keeps doubling while one more halving would still leave both sides at least
		// the thumbnail size. E.g. a 4000x3000 picture with a 128 px thumbnail gets sample 16,
		// giving 250x187, because 32 would give 125x93.
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= mThumbSize && opts.outHeight / (sample * 2) >= mThumbSize) sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(bean.getFilePath(), opts);
	}
}
