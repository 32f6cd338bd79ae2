/*
 * Lists the snapshot and recording folders as two tabs in one swipe list, newest file first, and
 * shows the count of the visible tab. The lists are loaded only once storage permission is held,
 * either at creation or in the permission callback. mSelectDisplay records which tab is shown, and
 * the click and swipe-delete handlers read it to pick the list that a row position indexes. A
 * tapped picture opens PhotoAlbum for a result, and a result of 1 reloads both folders. A tapped
 * video goes to an outside player.
 */
package com.brisaRa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.daltaTix.App;
import com.sybenia.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import utils.FileUtils;

/**
 * Screen that lists the snapshot and recording files in two tabs. A swipe menu deletes a file, and
 * a tap opens a picture or plays a video.
 */
public class FileActivity extends Activity implements SwipeMenuListView.OnMenuItemClickListener,AdapterView.OnItemClickListener
{
	//the listview controller
	private SwipeMenuListView mSwipeMenuLv;
	private ListView ListView;
	private FileListAdapter ListAdapter;
	private List<FileBean> RecordList;
	private List<FileBean> SnapList;
	private FileUtils mFileUtils = new FileUtils();
	/**
	 * Current tab, SELECT_DISPLAY_SNAP or SELECT_DISPLAY_RECORD; set only by
	 * SelectTitleTextViewBackground and read by the click and delete handlers.
	 */
	private int mSelectDisplay=0;

	public static final int SELECT_DISPLAY_SNAP=0;
	public static final int SELECT_DISPLAY_RECORD=1;

	private TextView NumberTv;
	private TextView BackTv;
	private TextView SnapTv;
	private TextView RecordTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_file);

		// Returns 0 only when permission is already held (or the SDK is below 23). Otherwise the
		// lists stay null until onRequestPermissionsResult loads them, and mSwipeMenuLv stays
		// unset.
		if(checkFileOperationPermission()==0)SwipeMenuListViewListener();
		// Must run before the next call, which uses SnapTv, RecordTv and NumberTv found here.
		TitleTextViewListener();
		SelectTitleTextViewBackground(SELECT_DISPLAY_SNAP);

	}

	private void TitleTextViewListener()
	{
		NumberTv=(TextView)findViewById(R.id.NumberTv);
		BackTv=(TextView)findViewById(R.id.BackTv);
		BackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SnapTv=(TextView)findViewById(R.id.SnapTv);
		SnapTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTitleTextViewBackground(SELECT_DISPLAY_SNAP);
			}
		});
		RecordTv=(TextView)findViewById(R.id.RecordTv);
		RecordTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTitleTextViewBackground(SELECT_DISPLAY_RECORD);
			}
		});
	}

   /*
      * 选择显示的列表
    */
	private void SelectTitleTextViewBackground(int select)
	{
		String Snumber="0";
		if(select==SELECT_DISPLAY_SNAP)
		{
			SnapTv.setTextColor(Color.rgb(0,187,156));
			SnapTv.setBackgroundResource(R.drawable.shape_radius_left_select);
			RecordTv.setTextColor(Color.rgb(255,255,255));
			RecordTv.setBackgroundResource(R.drawable.shape_radius_right_normal);
			// The lists are null until SwipeMenuListViewListener has run, so without permission
			// the count stays "0" and no adapter is touched.
			if(SnapList!=null)
			{
				Snumber=String.valueOf(SnapList.size());
				ListAdapter = new FileListAdapter(this,SnapList);
				// A new adapter is built on each tab switch, so ListAdapter always wraps the list
				// of the tab just chosen.
				mSwipeMenuLv.setAdapter(ListAdapter);
			}
		}else{
			SnapTv.setTextColor(Color.rgb(255,255,255));
			SnapTv.setBackgroundResource(R.drawable.shape_radius_left_normal);
			RecordTv.setTextColor(Color.rgb(0,187,156));
			RecordTv.setBackgroundResource(R.drawable.shape_radius_right_select);
			if(RecordList!=null)
			{
				Snumber=String.valueOf(RecordList.size());
				ListAdapter = new FileListAdapter(this, RecordList);
				mSwipeMenuLv.setAdapter(ListAdapter);
			}
		}
		NumberTv.setText(Snumber);
		mSelectDisplay=select;

	}


	protected int dp2px(int dp) {
		// Converts with the screen density and truncates: 90 dp at density 2.0 gives 180 px, and
		// 90 dp at 1.5 gives 135.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

    /*
        * 滑动按键显示
     */
	private void SwipeMenuListViewListener()
	{

		// create a MenuCreator
		SwipeMenuCreator creator;
		mSwipeMenuLv=(SwipeMenuListView) findViewById(R.id.listView);

		// Both folders are read at once, so switching tabs later only swaps adapters and does not
		// rescan the disk.
		RecordList = getFilesList(App.getInstance().mDir.getRecordPath());
		SnapList = getFilesList(App.getInstance().mDir.getPicturePath());
		// getFilesList always returns a list, so once loaded this check passes even for an empty
		// folder.
		if(SnapList!=null )
		{
			ListAdapter = new FileListAdapter(this,SnapList);
			mSwipeMenuLv.setAdapter(ListAdapter);
			creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu)
				{
					// One item is added per menu, so onMenuItemClick can ignore its index
					// argument.
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.RED));
					deleteItem.setIcon(R.drawable.delect_icon);
					deleteItem.setTitle("Delect");
					deleteItem.setTitleColor(Color.WHITE);
					// set item width
					deleteItem.setWidth(dp2px(90));
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			};
			// set creator
			mSwipeMenuLv.setMenuCreator(creator);
			mSwipeMenuLv.setOnItemClickListener(this);
			mSwipeMenuLv.setOnMenuItemClickListener(this);
		}
	}

	/*
       * 按键打开图片或播放视频
    */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes the list of the current tab, because SelectTitleTextViewBackground
		// installs that list's adapter and sets mSelectDisplay together.
		if(mSelectDisplay==SELECT_DISPLAY_SNAP)
		{
			GotoPhotoAlbumActivity(SnapList.get(position).getFilePath());
		}else
		{
			playVideoFile(RecordList.get(position).getFilePath());
		}
	}

	/*
 	  * 滑动删除
    */
	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index)
	{
		String filename;
		String Snumber;
		if(mSelectDisplay == SELECT_DISPLAY_SNAP)
		{
			filename=SnapList.get(position).getFilePath();
			// The row is removed from the in-memory list before the file is deleted. The adapter
			// is then told to redraw and the count is shown again from the shortened list.
			SnapList.remove(position);
			Snumber=String.valueOf(SnapList.size());
		}else{
			filename=RecordList.get(position).getFilePath();
			RecordList.remove(position);
			Snumber=String.valueOf(RecordList.size());
		}
		mFileUtils.deleteFile(filename);
		ListAdapter.notifyDataSetChanged();
		NumberTv.setText(Snumber);
	}

	private void GotoPhotoAlbumActivity(String fileName)
	{
		Intent intent=new Intent(this,PhotoAlbum.class);
		intent.putExtra("fileName",fileName);
		// Request code 12. onActivityResult acts on the result code alone.
		startActivityForResult(intent,12);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result of 1 reloads both folders, whatever the request code. Only the picture
		// adapter and its count are reinstalled.
		if(resultCode==1){
			RecordList = getFilesList(App.getInstance().mDir.getRecordPath());
			SnapList = getFilesList(App.getInstance().mDir.getPicturePath());
			if(SnapList!=null )
			{
				ListAdapter = new FileListAdapter(this,SnapList);
				mSwipeMenuLv.setAdapter(ListAdapter);
				NumberTv.setText(String.valueOf(SnapList.size()));
			}
		}
	}

	/*
         * 获取路径下的所有文件，按时间排序
    */
	public List<FileBean> getFilesList(String strPath)
	{
		List<FileBean> destlist = new ArrayList<FileBean>();
		List<FileBean> list = new ArrayList<FileBean>();
		File file = new File(strPath);
		// listFiles gives null when the path is not a readable directory, and then an empty list
		// is returned.
		File[] allFiles = file.listFiles();
		if(allFiles!=null)
		{
			for (int k = 0; k < allFiles.length; k++) {
				File fi = allFiles[k];
				if (fi.isFile()) {
					// The suffix is taken from the last dot in the whole path, and entries without
					// a dot are skipped. A file whose extension matches neither group is still
					// listed, with no type set.
					int idx = fi.getPath().lastIndexOf(".");
					if (idx <= 0) {
						continue;
					}
					String suffix = fi.getPath().substring(idx);
					FileBean fileBean = new FileBean();
					fileBean.setFilePath(fi.getAbsolutePath());
					fileBean.setFileName(fi.getName());
					fileBean.setLastModified(fi.lastModified());
					fileBean.setLongSize(mFileUtils.getFileSize(fi.getAbsolutePath()));
					fileBean.setSize(mFileUtils.getFileSizeString(fi.getAbsolutePath()));
					Date date = new Date(fi.lastModified());
					// The formatter is rebuilt for each file, and it shows the modification time
					// as the create time.
					SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss");
					String time = sf.format(date);
					fileBean.setCreateTime(time);
					if (suffix.toLowerCase().equals(".jpg") || suffix.toLowerCase().equals(".jpeg") ||
							suffix.toLowerCase().equals(".bmp") || suffix.toLowerCase().equals(".png") ||
							suffix.toLowerCase().equals(".gif")) {
						fileBean.setFilePath(fi.getAbsolutePath());
						fileBean.setType(1);

					} else if (suffix.toLowerCase().equals(".avi") || suffix.toLowerCase().equals(".mp4")) {
						fileBean.setFilePath(fi.getAbsolutePath());
						fileBean.setType(2);

					}
					list.add(fileBean);
				}
			}
			if(list.size()>0){
				destlist=new ArrayList<FileBean>();
				// Selection sort, newest first. It repeatedly takes the index of the latest
				// lastModified and moves that entry out of list, so n files take about n²/2
				// comparisons.
				while(list.size()>0)
				{
					int idx=getListLastCreateFile(list);
					destlist.add(list.get(idx));
					list.remove(idx);
				}
			}
		}

		return destlist;
	}

	//返回列表中最新的文件序号
	private int getListLastCreateFile(List<FileBean> list)
	{
		int index=0;
		long times=list.get(0).getLastModified();
		for(int i=1;i<list.size();i++)
		{
			// A strict comparison keeps the first of equal times. For times 5, 9, 9 it picks index
			// 1, then index 1 again (the second 9), then 5.
			if(times<list.get(i).getLastModified())
			{
				index=i;
				times=list.get(i).getLastModified();
			}
		}
			return index;
	}

	/*
           * 播放视频
	*/
	public void playVideoFile(String path)
	{
		if(!TextUtils.isEmpty(path)) {
			File file = new File(path);
			Uri uri;
			// From API 24 a content URI is required. It comes from the FileProvider whose
			// authority equals the app_name string, and read access is granted through the intent
			// flag.
			if (Build.VERSION.SDK_INT > 23) {
				uri=FileProvider.getUriForFile(this, getString(R.string.app_name), file);
			} else {
				uri = Uri.fromFile(file);
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT > 23) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.setDataAndType(uri,"video/*");
			startActivity(intent);
		}
	}

	/*
     * 播放图片
  */
	public void playPictureFile(String path)
	{
		if(!TextUtils.isEmpty(path)) {
			File file = new File(path);
			Intent it = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + file.getPath());
			it.setDataAndType(uri, "image/*");
			startActivity(it);
		}
	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The request code and result arrays are ignored, and the write permission is checked
		// again directly.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// The toast appears only when the system still offers a rationale, so after a
				// permanent refusal nothing is shown.
				Toast.makeText(this,"Please allow file viewing permission",Toast.LENGTH_SHORT).show();
			}
		} else {
			SwipeMenuListViewListener();
			// Reapplies the remembered tab now that mSwipeMenuLv and the lists exist.
			SelectTitleTextViewBackground(mSelectDisplay);
		}
	}


	private int checkFileOperationPermission()
	{
		if(Build.VERSION.SDK_INT >= 23)
		{
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				}
				// Asks for write and read storage together under request code 124. The answer
				// arrives in onRequestPermissionsResult, and -1 tells onCreate not to build the
				// list yet.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 124);
				return -1;
			}
		}
		return 0;
	}

}
