/*
 * Lists the files in one directory whose names end with a given suffix, ignoring case, and shows
 * them page by page in a pull-to-refresh grid list. onCreate reads the directory and suffix from
 * the intent, picks picture or record mode, and posts a message whose handler runs loadFileInfo.
 * Pulling down resets paging and posts again, while pulling up just posts again. The directory is
 * scanned only while the page index is 0, and the scanned mListFileInfo is then sliced into rows
 * appended to mListFile, which the adapter shares. Tapping an entry opens an image viewer, or
 * hands the whole record list to the application object for playback.
 */
package net.renvonia.gdispatch.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.renvonia.common.util.DateUtil;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.FileSearchAdapter;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.model.FileInfo;
import net.renvonia.gdispatch.model.FileItem;

public class FileSearchActivity extends TitleActivity {
	private PullToRefreshListView mListView;
	private FileSearchAdapter mAdapter;
	/**
	 * These drive slicing in loadFileInfo: each page takes mPageCount entries starting at
	 * mPageIndex*mPageCount and packs them mColumn per row.
	 */
	private Integer mPageIndex =0;
	private Integer mPageCount =12;
	private boolean mIsFinished = false;
	private Integer mColumn =2;
	private GDispatchApp mDispatchApp;
	private boolean mIsPictureSearch =false;
	private List<FileItem> mListFile = new ArrayList<FileItem>();
	private MyHandler mMyHandle = new MyHandler();
	private String mFileSuffix;
	private String mSearchPath;
	private List<FileInfo> mListFileInfo;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_message);
		
		mDispatchApp = (GDispatchApp) getApplication();
		
		mFileSuffix =getIntent().getStringExtra("fileSuffix");
		mSearchPath =getIntent().getStringExtra("searchPath");
		// Only the exact lowercase ".jpg" selects picture mode with three columns; any other
		// suffix, ".JPG" included, gives record mode with two columns.
		if(mFileSuffix.equals(".jpg"))
			{
			mIsPictureSearch =true;mColumn =3;
			setTvTitle(R.string.query_picture);
			}
		else
			{
			mIsPictureSearch =false;mColumn=2;
			setTvTitle(R.string.query_record);
			}
		
		mListView =(PullToRefreshListView) findViewById(R.id.lyHistoryMessage_lvHistoryMessage);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setSelector(android.R.color.transparent);
		mListView.setOnRefreshListener(new ListViewReflashListener());
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true,false);
		startLabels.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		startLabels.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		startLabels.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false,true);
		endLabels.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
		endLabels.setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
		endLabels.setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
		mListView.setRefreshing();
		mAdapter= new FileSearchAdapter(getApplicationContext(),mListFile);
		mAdapter.setColumnImage(mColumn);
		
		if(mIsPictureSearch)
			{mAdapter.setLayoutId(R.layout.picture_item);}
		else
			{mAdapter.setLayoutId(R.layout.record_item);}
		mAdapter.setData(mListFile);
		mListView.setAdapter(mAdapter);
		mAdapter.setData(mListFile);
		
		// The list stays hidden until loadFileInfo has handled the posted message and shows it.
		mListView.setVisibility(View.GONE);
		
		mAdapter.SetFileImageClickListener(new FileClickListener());
		// The first load runs from the main looper's queue rather than inside onCreate.
		mMyHandle.sendEmptyMessage(0);

	}

	@Override
	protected void onDestroy() {
		mListFile.clear();
		mAdapter.clear();
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected List<FileInfo> searchFile(String path, String fileSuffix){
		FileInfo  fileInfo =null;
		File fPath = new File(path);
		List<FileInfo> listInfo = new ArrayList<FileInfo>();
		if (fPath.exists() == false){
			return listInfo;
		}
		
		// listFiles returns null when the path is not a readable directory, so that case, like a
		// missing path, yields an empty list.
		File[] files = fPath.listFiles();
		if (files == null){
			return listInfo;
		}
		
		for (int i=0; i<files.length;i++){
			if (files[i].isFile() == false){
				continue;
			}
			String fileName = files[i].getName();
			// The last occurrence of the upper-cased suffix must sit exactly at the end, so
			// "a.JPG" matches ".jpg" but "a.jpg.bak" does not. The time field keeps the original
			// name minus the suffix, so "clip01.jpg" gives "clip01".
			int result = fileName.toUpperCase().lastIndexOf(fileSuffix.toUpperCase());
			if (result != -1 && result == (fileName.length()-fileSuffix.length())){
				fileInfo = new FileInfo();
				fileInfo.file = path +"/"+ files[i].getName();
				fileInfo.time  = files[i].getName().substring(0, files[i].getName().length()-fileSuffix.length()); 
				fileInfo.modifyTime = files[i].lastModified();
				listInfo.add(fileInfo);
			}
		}
		return listInfo;
	}
	
	protected void doFileClick(String file, String time) {
		Intent intent = new Intent();
		int position =0;
		if (!mIsPictureSearch) {
			intent.setClass(this, RecordPlayActivity.class);
			// A linear search finds the tapped file's index in the full list; if nothing matches,
			// playback starts at position 0.
			for(int i=0;i<mListFileInfo.size();i++)
			{
				if(mListFileInfo.get(i).file.equals(file)){position=i;break;}
			}
			intent.putExtra("position", position);
			mDispatchApp.setRecordFileList(mListFileInfo);
		} else {
			intent.setClass(this, ShowImageActivity.class);
			intent.putExtra("file", file);
			intent.putExtra("time", time);
		}
		
		startActivity(intent);
	}
	
	public class FileClickListener implements FileSearchAdapter.FileImageClickListener{
		@Override
		public void OnClick(String file, String time) {
			doFileClick(file, time);
		}
	}
	
	protected void getRecordTime(FileInfo fileInfo) {
		// Only names holding the marker text are rewritten, and only while a service binding
		// exists. The answer is split on commas into a begin time and a duration in milliseconds
		// cut to whole seconds, so "begin,90500" gives 90; an unparsable duration stays 0. The
		// time field becomes "begin - end", so later calls skip the entry unless that text still
		// holds the marker.
		if(fileInfo.time.indexOf("XXXXX")!=-1  && mDispatchApp.getNetBind()!=null)
		{
			String timeInfo ="";
			try {
				timeInfo = mDispatchApp.getNetBind().GetRecFileTimeInfo(fileInfo.file);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if(!timeInfo.isEmpty())
			{
				String[] times = timeInfo.split(",");
				if(times.length>=2)
				{
					Date beginTime =DateUtil.StrLongTime2Date(times[0]);
					int totalSecond=0;
					try {
						totalSecond= Integer.parseInt(times[1])/1000;
					} catch (NumberFormatException e) {	}
					fileInfo.totalSecond =totalSecond;
					fileInfo.beginTime =times[0];
					Date endTime =DateUtil.AddSecond(beginTime, totalSecond);
					
					fileInfo.time =DateUtil.dateSwitchString(beginTime) + " - "+DateUtil.dateSwitchTimeString(endTime);
				}
			}
		}
	}
	
	final class ListViewReflashListener implements PullToRefreshBase.OnRefreshListener2<ListView>{

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			mPageIndex = 0;
			mIsFinished = false;
			mListFile.clear();
			mMyHandle.sendEmptyMessage(0);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			mMyHandle.sendEmptyMessage(0);
		}
		
	}

	private void loadFileInfo() {
		if(mIsFinished){
			ToastUtil.showToast(this, "已经加载所有数据");
		} else {
			// Later pages reuse this scan, so new files appear only after a pull-down resets
			// mPageIndex.
			if (mPageIndex == 0){
				mListFileInfo = searchFile(mSearchPath, mFileSuffix);
				if (mListFileInfo.size() == 0){
					if(mIsPictureSearch)
						{ToastUtil.showToast(this, "查询不到图片");}
					else
						{ToastUtil.showToast(this, "查询不到录像");}
					
					mIsFinished = true;
				} else{
					// The comparator orders the newest modification time first, and the reverse
					// then leaves the list oldest first.
					Collections.sort(mListFileInfo,new FileTimeComparator());
					Collections.reverse(mListFileInfo);
				}
			}
			
			if(mListFileInfo.size()>0)
			{
				// Example with 14 files and 3 columns: page 0 covers indexes 0 to 11 in four rows,
				// iCount is 12 and the page advances. Page 1 covers 12 and 13 in one short row,
				// iCount is 2 and loading is marked finished.
				int i = mPageIndex*mPageCount;
				int iEnd = i +mPageCount;
				if(iEnd > mListFileInfo.size())
					iEnd = mListFileInfo.size();
						
				int iCount =0;	
				while(i<iEnd){
					FileItem fileItem = new FileItem();
					for(int j=0;j<mColumn;j++){
						if(i<iEnd){
							FileInfo fif = mListFileInfo.get(i);
							if(!mIsPictureSearch)
								{getRecordTime(fif);}
							fileItem.addItem(fif.file, fif.time);
							i++;iCount++;
						}
					}
					mListFile.add(fileItem);
				}
				// With exactly 12 files the first page is full, so one more pull gets an empty
				// slice with iCount 0 before the end is marked, and the toast shows only on the
				// pull after that.
				if(iCount == mPageCount)
				{mIsFinished =false;mPageIndex++;}
				else
				{mIsFinished =true;}
			}
			
			mListView.setVisibility(View.VISIBLE);
		}
		// This runs even when nothing loaded, so the refresh spinner always stops.
		mAdapter.notifyDataSetChanged();
		mListView.onRefreshComplete();
	}
	
	
	final class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadFileInfo();
		}
	}
	
	public class FileTimeComparator implements Comparator{ 
		
		@Override
		public int compare(Object o1, Object o2) {
			int result =0;
			if(o1!=null  && o2!=null)
			{
				FileInfo f1 =(FileInfo)o1;
				FileInfo f2 =(FileInfo)o2;
				if(f1.modifyTime < f2.modifyTime)
					{result=1;}
				else if(f1.modifyTime > f2.modifyTime)
					{result=-1;}
			}
			return result;        
		}
		
	}
	
	
}
