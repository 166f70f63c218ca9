/*
 * Lists recorded playback files for one vehicle and opens a chosen file for video playback. A
 * search opens through NetClient when a started activity returns RESULT_OK or a refresh view is
 * tapped. SearchRunnable, posted on mHandler, then polls the search handle, parses each
 * semicolon-separated record into a SearchFile and shows the list once the end code arrives.
 * Tapping an item hands the whole list to GDispatchApp, then either shows a channel menu or starts
 * PlaybackVodActivity. mSearchHandle is the shared state: zero means no search is open, and
 * stopSearch must reset it before startSearch can open another.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvonia.gviewer.NetClient;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.renvonia.adapter.PlaybackListAdapter;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.common.view.WaitDialog;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.SearchFile;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

public class PlaybackListActivity extends Activity implements WaitDialog.WaitCancelListener {
	private final static Logger logger = LoggerFactory.getLogger();
	private GDispatchApp gDispatchApp;
	/**
	 * Created with the activity, so SearchRunnable runs on the UI thread and may touch views and
	 * the adapter directly.
	 */
	private Handler mHandler = new Handler();
	
	private ImageView mIvReturn;
	private TextView mTvTitle;

	protected ListView mListView;
	private ImageView mIvSearch;
	/**
	 * Index into mSearchList of the file being opened; startVodActivity sends it as the "position"
	 * extra.
	 */
	private Integer mPlaybackPosition;
	/**
	 * Maps a channel menu row back to a channel number; showChnMenu fills it and
	 * DeviceMenuItemClickListener reads it.
	 */
	private Integer[] mPlaybackChnIndex;
	private VehicleInfo mPlaybackVehicle;
	protected PlaybackListAdapter mSearchAdapter;
	private List<SearchFile> mSearchList = new ArrayList<SearchFile>();
	/**
	 * Native search handle. Zero means no search is open, and it is the guard both startSearch and
	 * SearchRunnable test.
	 */
	private long mSearchHandle = 0;
	/**
	 * Copied from the playback location in startSearch. Value 1 makes the parser take each file's
	 * own device id from field 6.
	 */
	private int mStorageType;
	private SearchRunnable mSearchRunnable = new SearchRunnable();
	private WaitDialog mWaitDialog;
	private String mDevIdNo;
	private String mStrTitle = ""; 
	/**
	 * Fallback device id for parsed files, set from the vehicle's video device id each time a
	 * search starts.
	 */
	private String mDevIdNumPlate;
	
    protected ReflashClickListener mReflashListener;	// 点击刷新按钮
    protected ProgressBar mWaittingBar;
    protected RelativeLayout mListLayoutNull;
    protected RelativeLayout mListLayoutError;
    protected ImageView mListIvNullData;
    protected ImageView mListIvError;
    protected ImageView mListIvReflash;
    protected TextView mListTvNullData;
    protected TextView mListTvError;
    protected TextView mListTvReflash;
    protected TextView mListTvLoadTip;
    
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the search icon is handled. The app is told which device to search before the
			// search screen opens.
			if(v.equals(mIvSearch)) {
				gDispatchApp.setPlaybackDevice(mDevIdNo);
				Intent intent = new Intent();
				intent.setClass(getActivity(), PlaybackSearchActivity.class);
				startActivityForResult(intent, 1010);
			}
		}
	}
	
	final class PlayTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));
			}
			else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			
			// Returning false leaves the event unconsumed, so the click listener on the same view
			// still fires.
			return false;
		}
	}
	
	final class ReflashClickListener implements View.OnClickListener{		// 点击刷新按钮 

	@Override
	public void onClick(View v) {
		startSearch();
	}
 }
	/**
	 * Runs one poll step per post and reposts itself every 200 ms until the search ends, fails or
	 * the handle is cleared.
	 */
	final class SearchRunnable implements Runnable {
		@Override
	    public void run() {
			boolean bFinish = false;
	    	// The do-while(false) only groups the steps. Rescheduling is decided afterwards from
	    	// bFinish.
	    	do {
	    		if(0 != mSearchHandle) {
	    			int ret;
	    			// 读取所有已就绪的文件
	    			while(true) {
	    			// Zero-filled on each pass so the terminator scan below finds the record's end
	    			// and no earlier record's bytes leak in.
	    			byte[] fileBuf = new byte[1024];
	    			Arrays.fill(fileBuf, (byte)0);
	    			ret = NetClient.SFGetSearchFile(mSearchHandle, fileBuf, fileBuf.length);
	    			if(0 != ret) {
	    				break;
	    			}
	    				int len = fileBuf.length;
	    				// The record length is the index of the first zero byte. If none is found,
	    				// the whole 1024 bytes are used.
	    				for (int i = 0; i < fileBuf.length; i++) {	// 0结束
							if(fileBuf[i] == 0) {
								len = i;
								break;
							}
						}
	    				byte[] vmfBuf = new byte[len];
	    				System.arraycopy(fileBuf, 0, vmfBuf, 0, len);
	    				String strFileInfo = new String(vmfBuf);
	    	    		// Fields 0 to 16 are read below, so a record needs at least 17
	    	    		// semicolon-separated fields. Numeric fields go through Integer.parseInt.
	    	    		String[] dataFile = strFileInfo.split(";");
	    	    		
						SearchFile searchFile = new SearchFile();
						searchFile.setOrginalFileInfo(fileBuf, len);						
						searchFile.setFileInfo(strFileInfo);
	    				searchFile.setName(dataFile[0]);
	    				searchFile.setYear(Integer.parseInt(dataFile[1]));
	    				searchFile.setMonth(Integer.parseInt(dataFile[2]));
	    				searchFile.setDay(Integer.parseInt(dataFile[3]));
	    				searchFile.setBeginTime(Integer.parseInt(dataFile[4]));
	    				searchFile.setEndTime(Integer.parseInt(dataFile[5]));
	    				// For location 1 the record carries its own device id, and an empty one
	    				// falls back to mDevIdNumPlate. Other locations always use mDevIdNumPlate.
	    				if(mStorageType == 1) {
	    					String strDevIdno = dataFile[6];
		    				if(strDevIdno.equals(""))
		    					strDevIdno = mDevIdNumPlate;
		    				searchFile.setDevIdno(strDevIdno);
	    				}
	    				else {
	    					searchFile.setDevIdno(mDevIdNumPlate);
	    				}
	    				searchFile.setChn(Integer.parseInt(dataFile[7]));
	    				searchFile.setFileLength(Integer.parseInt(dataFile[8]));
	    				searchFile.setFileType(Integer.parseInt(dataFile[9]));
	    				searchFile.setLocation(Integer.parseInt(dataFile[10]));
	    				searchFile.setSvrId(Integer.parseInt(dataFile[11]));	    				    				
	    				searchFile.setChnMask(Integer.parseInt(dataFile[12]));
	    	    		searchFile.setAlarmInfo(Integer.parseInt(dataFile[13]));
	    	    		searchFile.setFileOffset(Integer.parseInt(dataFile[14]));
	    	    		searchFile.setRecording(Integer.parseInt(dataFile[15]) > 0);
	    	    		searchFile.setStream(Integer.parseInt(dataFile[16]) > 0);
	    	    		searchFile.setIsPlaying(false);
	    				
	    				// The channel is clamped to the vehicle's channel count when a mask is set
	    				// with channel 0, or when it exceeds the count. With 4 channels, chn 6
	    				// becomes 4, and mask 3 with chn 0 also becomes 4. showChnMenu loops up to
	    				// this value.
	    				if((searchFile.getChnMask().intValue() > 0 && searchFile.getChn().intValue() == 0) ||
	    				   searchFile.getChn().intValue() > mPlaybackVehicle.getChnCount().intValue()) {
	    					searchFile.setChn(mPlaybackVehicle.getChnCount()); 					// 判断通道合法性
	    				}
	    								
	    				mSearchList.add(searchFile);
	    			}
	    			// Code 99 ends the search. The collected list goes to the adapter and the view
	    			// switches to either the list or the empty tip.
	    			if(ret == 99) {
	    				mSearchAdapter.setData(mSearchList);
	    				mSearchAdapter.notifyDataSetChanged();
	    				if(mSearchList.size() == 0) {
	    					ToastUtil.showToast(getActivity(), R.string.playback_search_null);
	    					setListNullTip(R.string.playback_search_null);
	    					onListLoadSuccess(true);
	    				}
	    				else {
	    					cancelSearch();
	    					onListLoadSuccess(false);
	    				}
	    				bFinish = true;
	    				cancelSearch();
	    			}
	    			else if(ret == 100) {
	    				cancelSearch();
	    				ToastUtil.showToast(getActivity(), R.string.playback_search_failed);
	    				bFinish = true;
	    			}
	    			else {
	    				try {
							Thread.sleep(10);
						} 
	    				catch (InterruptedException e) {
							e.printStackTrace();
						}
	    			}
	    		}
	    		else {
	    			// The handle was cleared, for example by cancel, so polling stops and only the
	    			// wait dialog is closed.
	    			bFinish = true;
	    			hideWaitDialog();
	    		}
	    	} while(false);
	    	
    		if(!bFinish) {
    			mHandler.postDelayed(mSearchRunnable, 200);		
    		}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_list);
		
		gDispatchApp = (GDispatchApp)this.getActivity().getApplication();			
		PropertyConfigurator.getConfigurator(getActivity()).configure();	//log
		
		gDispatchApp = (GDispatchApp)this.getActivity().getApplication();
		
		mIvReturn = (ImageView)findViewById(R.id.playback_iv_back);
		// Besides the pressed-colour feedback, this listener calls finish() for each touch event
		// it receives.
		mIvReturn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.TRANSPARENT);  // 背景隐藏掉全是 Color.TRANSPARENT
				}
				finish();
				return false;
			}
		});			
		
		mTvTitle = (TextView)findViewById(R.id.playback_textview_title);
		mDevIdNo = (String)getIntent().getStringExtra("devIdno");		
		// The vehicle is looked up by the "devIdno" extra. Its person or vehicle name sets the
		// title, and it later supplies channel count, names and device ids.
		mPlaybackVehicle = gDispatchApp.findVehicleWithVehiIdno(mDevIdNo);
		// A person's name is shown only when it is set and differs from the vehicle name.
		// Otherwise the vehicle name is the title.
		if(mPlaybackVehicle.isPerson() && mPlaybackVehicle.getPname() != null && !mPlaybackVehicle.getPname().equals(mPlaybackVehicle.getVehiName())) {
			mStrTitle = mPlaybackVehicle.getPname();
		}
		else {
			mStrTitle = mPlaybackVehicle.getVehiName();
		}
		mTvTitle.setText(mStrTitle);

		PlayClickListener playClickListener = new PlayClickListener(); 
		PlayTouchListener playTouchListener = new PlayTouchListener();		
		mIvSearch = (ImageView)findViewById(R.id.playback_iv_search);
		mIvSearch.setOnClickListener(playClickListener);
		mIvSearch.setOnTouchListener(playTouchListener);
		
		// 播放列表
		initListView(this);;
		mSearchAdapter = new PlaybackListAdapter(this.getActivity(), new MyPlaybackItemClick());
		mListView.setAdapter(mSearchAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startVodFile(position);
			}
		});
		 // Removes the list's cache colour hint so rows keep the layout's background while
		 // scrolling.
		 mListView.setCacheColorHint(0);
		 mListView.setAlwaysDrawnWithCacheEnabled(true);
		 // The screen starts with no spinner and the "search first" empty tip until a search is
		 // run.
		 hideListWaittingBar();
		 setListNullTip(R.string.playback_search_first);
		 onListLoadSuccess(true);		
	}
    
	@Override
	public void onDestroy() {	
		// Closes any open search and removes the pending poll, so SearchRunnable never runs after
		// the activity is gone.
		cancelSearch();
		AsyncHttpClient.cancelRequest(this);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request, whether the search screen or the playback screen, restarts the search when
        // it returns RESULT_OK, using the criteria stored in GDispatchApp.
        if (resultCode == Activity.RESULT_OK){
        	setListNullTip("");
        	startSearch();
        }
	}	

	final class MyPlaybackItemClick implements PlaybackListAdapter.PlaybackItemClick {
		@Override
		public void onPlaybackItemClick(int position) {
			startVodFile(position);
		}
	}
	
	protected void showChnMenu(SearchFile searchFile) {
	    int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();						// 获取屏幕宽、高用
	    int height =  getActivity().getWindowManager().getDefaultDisplay().getHeight();
		// The arrays are sized by the mask's channel count. The loop writes each set bit's entry
		// at the index of that bit.
		int channelCount = searchFile.getChnCountByMask();
		mPlaybackChnIndex = new Integer[channelCount];
        int[] icon = new int[channelCount];
        String[] lables = new String[channelCount];
        Integer iChannel = searchFile.getChn();
        int iChannelMask = searchFile.getChnMask();
        Boolean blnEmpty = true;
        for (int i = 0; i < iChannel; i++) {
			if((iChannelMask >> i & 1) > 0) {
				lables[i] = mPlaybackVehicle.getChannelName(searchFile.getDevIdno(), i);
				icon[i] = R.drawable.device_live;
				blnEmpty = false;
				
				mPlaybackChnIndex[i] = i;
			}
		}
        
        // With no mask bit below the channel limit, a single entry for channel 0 is shown so the
        // menu is never blank.
        if(blnEmpty) {
			lables[0] = mPlaybackVehicle.getChannelName(searchFile.getDevIdno(), 0);
			icon[0] = R.drawable.device_live;
			
			mPlaybackChnIndex[0] = 0;
        }
        
		CustomMenuDialog menuDialog = new CustomMenuDialog(getActivity(), width, 
																			   height, 
																			   icon, 
																			   lables);
		menuDialog.setOnClickListener(new DeviceMenuItemClickListener());
		menuDialog.show();
	}
	
	/**
	 * The whole list is stored in GDispatchApp, so the playback screen can look the file up by the
	 * "position" extra.
	 */
	protected void startVodFile(int position) {
		mPlaybackPosition = position;
		gDispatchApp.setPlaybackFileList(mSearchList);
		
		SearchFile file = mSearchList.get(position);
		// Files with a channel mask let the user pick a channel first. Other files open directly
		// on channel 0.
		if(file.getChnMask() > 0) {
			showChnMenu(file);
		}
		else {
			startVodActivity(0);
		}
	}
	
	class DeviceMenuItemClickListener implements CustomMenuDialog.OnListener {
   		@Override
		public void onItemClick(int position, int itemId) {
   			startVodActivity(mPlaybackChnIndex[position]);
		}
	}
	
	protected void startVodActivity(int channel) {
		Intent intent = new Intent();
		// The device comes from GDispatchApp rather than mDevIdNo. It was stored when the search
		// icon was tapped.
		intent.putExtra("devIdno", gDispatchApp.getPlaybackDevice());
		intent.putExtra("position", mPlaybackPosition);
		intent.putExtra("channel", channel);
		intent.setClass(getActivity(), PlaybackVodActivity.class);
		startActivityForResult(intent,0);
	}
	
    /**
     * Binds the shared list-content views: spinner, load tip, list, empty layout and error layout.
     * Both refresh views restart the search.
     */
    protected void initListView(Activity rootActivity){
    	mWaittingBar = (ProgressBar)rootActivity.findViewById(R.id.lyListContent_waitting);
    	mListTvLoadTip=(TextView)rootActivity.findViewById(R.id.lyListContent_tvLoadTip);
    	mListView = (ListView)rootActivity.findViewById(R.id.lyListContent_listView);
    	mListLayoutNull = (RelativeLayout)rootActivity.findViewById(R.id.lyListContent_lyNull);
    	mListIvNullData=(ImageView)rootActivity.findViewById(R.id.lyListContent_ivNull);
    	mListTvNullData=(TextView)rootActivity.findViewById(R.id.lyListContent_tvNull);
    	mListLayoutError=(RelativeLayout)rootActivity.findViewById(R.id.lyListContent_lyError);
    	mListIvError=(ImageView)rootActivity.findViewById(R.id.lyListContent_ivError);
    	mListTvError=(TextView)rootActivity.findViewById(R.id.lyListContent_tvError);    	
    	mListIvReflash=(ImageView)rootActivity.findViewById(R.id.lyListContent_ivReflash);
    	mListTvReflash=(TextView)rootActivity.findViewById(R.id.lyListContent_tvReflash);
    	
    	mReflashListener=new ReflashClickListener();
    	mListIvReflash.setOnClickListener(mReflashListener);
    	mListTvReflash.setOnClickListener(mReflashListener);
    }
    
    /**
     * Shows only the spinner, plus the tip text when it is not empty, and hides the list, empty
     * and error layouts.
     */
    protected void onListBeginLoad(String tip) {
    	if(tip.isEmpty()) {
    		mListTvLoadTip.setVisibility(View.GONE);
    	}
    	else {
    		mListTvLoadTip.setVisibility(View.VISIBLE);
    	    mListTvLoadTip.setText(tip);
    	}
    	mWaittingBar.setVisibility(View.VISIBLE);
    	mListLayoutError.setVisibility(View.GONE);
    	mListLayoutNull.setVisibility(View.GONE);
    	mListView.setVisibility(View.GONE);

    }
    
    protected void setListNullTip(String tip) {
    	this.mListTvNullData.setText(tip);
    }
    
    protected void setListNullTip(int tipId) {
    	this.mListTvNullData.setText(tipId);
    }
    
    protected void hideListWaittingBar() {
    	this.mWaittingBar.setVisibility(View.GONE);
    }
       
    
    protected void onListLoadFailed() {
    	hideListWaittingBar();
    	mListLayoutError.setVisibility(View.VISIBLE);
    	mListLayoutNull.setVisibility(View.GONE);
    	mListView.setVisibility(View.GONE);
    	mListTvLoadTip.setVisibility(View.GONE);
    }
 
    /**
     * Hides spinner, tip and error layout. isNull picks between the empty layout and the list.
     */
    protected void onListLoadSuccess(boolean isNull) {
    	hideListWaittingBar();
    	mListTvLoadTip.setVisibility(View.GONE);
    	mListLayoutError.setVisibility(View.GONE);
    	if(!isNull) {
    		mListLayoutNull.setVisibility(View.GONE);
    		mListView.setVisibility(View.VISIBLE);  //reflash data
    	}
    	else {
    		mListLayoutNull.setVisibility(View.VISIBLE);
    		mListView.setVisibility(View.GONE);	
    	}
    }        
    
	protected void showLoading()  {
		// The dialog is created once and reused. This activity is its cancel listener.
		if(mWaitDialog == null) {
			mWaitDialog =  new WaitDialog(getActivity(), this);
		}
		mWaitDialog.show();
	}

	protected void hideWaitDialog() {
		if(this.mWaitDialog != null) {
			if(mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}
		}
	}
	
	public Activity getActivity() {
		return this;
	}
	

	@Override
	public boolean onWaitCancel() {
		cancelSearch();
		gDispatchApp.SetIsPopupKeyBack(true);
		return false;
	}
	
	protected void cancelSearch() {
		// Stopping first clears mSearchHandle, so a SearchRunnable already queued finds zero and
		// ends.
		stopSearch();
		hideWaitDialog();
	}
	
	/**
	 * Seconds since midnight from the calendar's time of day. For example, 01:02:03 gives 3600 +
	 * 120 + 3 = 3723.
	 */
	protected int getCalenderSecond(Calendar calendar)
	{
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int min=calendar.get(Calendar.MINUTE);
		int second=calendar.get(Calendar.SECOND);
		return 3600*hour+60*min+second;
	}	

	protected void startSearch() {
		// A search already open is left running, so repeated taps do not open a second handle.
		if(0 == mSearchHandle) {
			showLoading();
			Calendar searchDate = gDispatchApp.getPlaybackDate();
			mDevIdNumPlate = mPlaybackVehicle.getVideoDevIdno();			
			// Location 1 searches the vehicle's video device. Location 2 searches the device
			// stored in GDispatchApp. For any other location no handle is opened and the later
			// poll ends at once.
			if(gDispatchApp.getPlaybackLocation() == 1)	{
				mStorageType = 1;
				mSearchHandle = NetClient.SFOpenSrchFile(mPlaybackVehicle.getVideoDevIdno(), gDispatchApp.getPlaybackLocation(),2);
			}
			else if(gDispatchApp.getPlaybackLocation() == 2) {
				mStorageType = 2;
				mSearchHandle = NetClient.SFOpenSrchFile(gDispatchApp.getPlaybackDevice(), gDispatchApp.getPlaybackLocation(),2);
			}

			// Clears old results before new ones arrive. The adapter sees the change via
			// notifyDataSetChanged.
			mSearchList.clear();
			mSearchAdapter.notifyDataSetChanged();
			
			// Factory type 3 uses the extended call. Any other type uses the basic one.
			if(mPlaybackVehicle.getFactoryDevType() != null && mPlaybackVehicle.getFactoryDevType() == 3) {
				if(mPlaybackVehicle.getFactoryDevType() == 3) {
					// Calendar months start at 0, hence +1. The same day is passed as both start
					// and end date, with the time range in seconds from getCalenderSecond.
					NetClient.SFStartSearchFileEx(mSearchHandle, searchDate.get(Calendar.YEAR),searchDate.get(Calendar.MONTH)+1,searchDate.get(Calendar.DATE), 
												 searchDate.get(Calendar.YEAR),searchDate.get(Calendar.MONTH)+1,searchDate.get(Calendar.DATE),
 												 gDispatchApp.getPlaybackFileType(),gDispatchApp.getPlaybackChannel(),
 												 getCalenderSecond(gDispatchApp.getPlaybackBegTime()),getCalenderSecond(gDispatchApp.getPlaybackEndTime()),
 												 gDispatchApp.getPlaybackLocation(), 0, 
 												 gDispatchApp.getPlaybackMediaType(), gDispatchApp.getPlaybackStreamType(), gDispatchApp.getPlaybackMemoryType(), 0, 
 												 gDispatchApp.getPlaybackAlarm1Type(), gDispatchApp.getPlaybackAlarm2Type());					
				}
			}
			else {
				NetClient.SFStartSearchFile(mSearchHandle, searchDate.get(Calendar.YEAR),searchDate.get(Calendar.MONTH)+1,searchDate.get(Calendar.DATE), 
												gDispatchApp.getPlaybackFileType(),gDispatchApp.getPlaybackChannel(),
												getCalenderSecond(gDispatchApp.getPlaybackBegTime()),getCalenderSecond(gDispatchApp.getPlaybackEndTime()));
			}
			
			// The first poll waits 2000 ms. Later polls repeat every 200 ms from SearchRunnable.
			mHandler.postDelayed(mSearchRunnable, 2000);
		}
	}
	
	protected void stopSearch() {
		// Stops and then closes the handle, removes any queued poll, and resets the handle to zero
		// so startSearch can open a new one.
		if(0 != mSearchHandle) {
			NetClient.SFStopSearchFile(mSearchHandle);
			NetClient.SFCloseSearchFile(mSearchHandle);
			mHandler.removeCallbacks(mSearchRunnable);
			mSearchHandle = 0;
		}
	}	
}
