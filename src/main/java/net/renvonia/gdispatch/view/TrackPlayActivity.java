/*
 * Lets the user pick a time range for one vehicle, fetches that vehicle's recorded positions from
 * the server page by page, and replays them on a web map as a moving marker and a growing line. A
 * confirmed range posts MESSAGE_SEARCH_TRACK, and startSearch resets state and requests page 1.
 * Each successful response is parsed on a ParseTrackPointsThread, which posts MESSAGE_SHOW_LINE so
 * that onShowLine appends the points and requests the next page until the pagination reports the
 * last page. In parallel a Timer posts MESSAGE_PLAY_TRACK every 500 ms, and onPlayTrack advances
 * mPlayPos through the points loaded so far. The parse thread and the main thread share the track
 * lists and paging flags, and work coming from the parse thread and the timer reaches the views
 * only through MyHandler.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.lee.wheel.widget.SelectTimeDialogEx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.DateUtil;
import net.renvonia.common.util.JavascriptBuilder;
import net.renvonia.common.util.JsonUtil;
import net.renvonia.common.util.QueryBuilder;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.common.view.WaitDialog;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.DeviceStatusLite;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.map.GeoPoint;
import net.renvonia.gdispatch.map.MapWebView;
import net.renvonia.gdispatch.util.GpsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the WaitDialog cancel listener, so dismissing the loading dialog cancels the
 * pending track request in onWaitCancel.
 */
public class TrackPlayActivity extends Activity implements WaitDialog.WaitCancelListener{
	private final static Logger logger = LoggerFactory.getLogger();
	
	/**
	 * Message codes handled by MyHandler: a parsed page is ready, a search should start, and a
	 * playback tick is due.
	 */
	private final static int MESSAGE_SHOW_LINE = 1;
	private final static int MESSAGE_SEARCH_TRACK = 2;
	private final static int MESSAGE_PLAY_TRACK = 3;
	/**
	 * Records requested per page; onShowLine also multiplies it by the page count to size the seek
	 * bar before all pages have arrived.
	 */
	private final static int TRACK_PAGE_RECORD = 100;
	/**
	 * Timer delay and period in milliseconds; at the slow speed one point is shown per tick, which
	 * is two points per second.
	 */
	private final static int DELAY_TIMER_PLAY = 500;
	/**
	 * Marker ids used on the map; each mMarker field holds its id while that marker is on the map
	 * and is empty when it is not.
	 */
	private final static String MARKER_ID_START="1";
	private final static String MARKER_ID_END="2";
	private final static String MARKER_ID_PLAY="3";

	private TextView mTvTitle=null;
	private TextView mTvTime=null;
	private TextView mTvPosition=null;
	private ImageView mIvReturn=null;
	
	/**
	 * Created on the main thread while the activity is constructed, so messages sent from the
	 * parse thread and the timer thread are handled there.
	 */
	private Handler mHandler=new MyHandler();
	/**
	 * The one parser whose results still count; volatile because the parse thread rereads it on
	 * every loop step to find out whether it has been replaced or stopped.
	 */
	private volatile ParseTrackPointsThread mParseThread=null;
	private Boolean mIsThreadExit=false;
	
	/**
	 * Latest successful response, read by the parse thread that is started right after it is
	 * stored.
	 */
	private JSONObject mJsonTrack=null;
	
	private Button mBtnPlay=null;
	private Button mBtnShowInfo;
	private Button mBtnPlayStatus;
	private SeekBar mSeekPlayPos=null;
	
	private LinearLayout mLayoutStatus=null;
	private LinearLayout mLayoutStatusContent=null;
	private RelativeLayout mLayoutPlay=null;
	
	/**
	 * Seek bar maximum for the current search; 0 means no page has set it yet.
	 */
	private int mSeekMaxNum;
	private Boolean mIsSeeking=false;
	/**
	 * Set once playback passes the last point of a finished search; a play press then restarts
	 * from the first point instead of toggling pause.
	 */
	private Boolean mIsStop=false;
	/**
	 * While true, timer ticks are ignored and mPlayPos stays where it is.
	 */
	private Boolean mIsPause=false;
	/**
	 * Also the step added to mPlayPos per tick: 1, 2 or 4 points.
	 */
	private int mPlayStatus=0;	//0:slow--1:middle--2:fast	
	
	/**
	 * Written by the response listener and the parse thread; mIsSearchFinished stops onShowLine
	 * from requesting more pages and lets onPlayTrack end playback.
	 */
	private Boolean mIsSearchFailed =false;
	private Boolean mIsSearchFinished=false;
	private Boolean mIsShowInfo=false;
	
	private String mDevIdNo;
	private String mVelIdNo;
	/**
	 * Page last requested, starting at 1; mTotalPage is the totalPages value of the latest parsed
	 * response.
	 */
	private Integer mCurrentPage=1;
	private Integer mTotalPage=1;
	/**
	 * Index into mListValidTracks of the next point to show; mShowPos is the last index already
	 * pushed to the map line.
	 */
	private int mPlayPos;
	private int mShowPos;
	private Timer mPlayTimer;
	
	/**
	 * Vehicle looked up in onCreate; its icon, person flag and status speed go with every marker
	 * update.
	 */
	private VehicleInfo mTrackDevice;
	/**
	 * Map points kept index-aligned with mListValidTracks; both are appended only in
	 * showLinePoints.
	 */
	private List<GeoPoint> mListLatLngPoints=new ArrayList<GeoPoint>();
	/**
	 * GPS-valid records of the most recent page only; the parse thread clears it before each page.
	 */
	private List<DeviceStatusInfo> mLstJsonTracks=new ArrayList<DeviceStatusInfo>();

	/**
	 * Every parsed record across all pages, GPS-valid or not; its size drives the seek bar
	 * maximum.
	 */
	private List<DeviceStatusInfo> mListAllTracks=new ArrayList<DeviceStatusInfo>();
	private List<DeviceStatusInfo> mListValidTracks=new ArrayList<DeviceStatusInfo>();

	private String mMarkerStart="";
	private String mMarkerEnd="";
	private String mMarkerPlay="";
	/**
	 * Id of the JavaScript track line; null while no line exists, so the next draw inserts one.
	 */
	private Integer mTrackId=null;
	
	private PlayClickListener mPlayClickListener;
	private MapWebView mMapView=null; //webview相关
	private WebView mWebView=null;
	/**
	 * True once the time popup has been shown on the first window focus.
	 */
	private boolean nWindowFlag;
	
	private WaitDialog mWaitDialog=null;
	private GDispatchApp gViewerApp;

	private LinearLayout mLayoutSearch=null;
	private PopupWindow popupMenuWindow=null;
	private LinearLayout mLayoutBegTime=null;
	private LinearLayout mLayoutEndTime=null;
	private TextView mTvBegTime=null;
	private TextView mTvEndTime=null;
	private Button mBtnLastHour=null;
	private Button mBtnToday=null;
	private Button mBtnYesterDay=null;
	private Button mBtnBeforeYesterDay=null;
	private Button mBtnCancle=null;
	private Button mBtnConfirm=null;
	private Calendar mBegTime=null;
	private Calendar mEndTime=null;
	private View mLocalView=null;
	private TrackAsyncResponseListener mTrackListener=new TrackAsyncResponseListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_play);
		
		PropertyConfigurator.getConfigurator(getActivity()).configure();
		gViewerApp = (GDispatchApp)getActivity().getApplication();
		mTvTitle=(TextView)findViewById(R.id.track_textview_title);

		mTvTime=(TextView)findViewById(R.id.track_textview_dev_time_value);
		mTvPosition=(TextView)findViewById(R.id.track_textview_dev_position_value);
		mSeekPlayPos=(SeekBar)findViewById(R.id.lyTrackback_pos);
		mSeekPlayPos.setOnSeekBarChangeListener(new SeekBarChangeListener());
		
		mLayoutStatus=(LinearLayout)findViewById(R.id.track_layout_status_info);
		mLayoutStatusContent=(LinearLayout)findViewById(R.id.track_layout_status_content);

		mPlayClickListener=new PlayClickListener();
		mBtnShowInfo=(Button)findViewById(R.id.track_btn_show_info);
		mBtnShowInfo.setOnClickListener(mPlayClickListener);
		
		mBtnPlayStatus=(Button)findViewById(R.id.track_btn_playStatus);
		
		mLayoutSearch=(LinearLayout)findViewById(R.id.lyTrackback_searchtime);
		mLayoutSearch.setOnClickListener(mPlayClickListener);		
		mBtnPlayStatus.setOnClickListener(mPlayClickListener);
		mIvReturn = (ImageView) findViewById(R.id.track_play_iv_back);
		// Highlights the back icon on press and clears it on release or cancel; finish() is called
		// for each touch event delivered here, and returning false leaves the event unconsumed.
		mIvReturn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(
							R.color.title_btn_select_color));
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundColor(0x00000000);
				}
				TrackPlayActivity.this.finish();
				return false;
			}
		});
		
		// The "devIdno" extra selects the vehicle; when it is non-empty the vehicle is looked up
		// in the application and its vehicle id feeds the title and the server query, otherwise
		// the id stays empty and mTrackDevice stays null.
		mDevIdNo=getIntent().getStringExtra("devIdno");
		if(!mDevIdNo.equals(""))
		{
			mTrackDevice=this.gViewerApp.findVehicleWithVehiIdno(mDevIdNo);
			mVelIdNo=mTrackDevice.getVehiIDNO();
		}
		else
			mVelIdNo="";
		mTvTitle.setText(mVelIdNo);
		
		mLayoutPlay=(RelativeLayout)findViewById(R.id.track_layout_play);
		mBtnPlay=(Button)findViewById(R.id.track_btn_play);
		mBtnPlay.setOnClickListener(mPlayClickListener);
		mLayoutPlay.setVisibility(View.VISIBLE);
		
		mLayoutStatus.setVisibility(View.GONE);
	
		// The time-range popup is inflated once and reused; initPopupMenuWindow looks its views up
		// again on every show.
		mLocalView = getLayoutInflater().inflate(R.layout.track_play_menu,null,false);
        popupMenuWindow=new PopupWindow(mLocalView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, true);
        popupMenuWindow.setBackgroundDrawable(new BitmapDrawable());
        
        mWebView = (WebView) findViewById(R.id.webview);
		// Wraps the WebView so that markers and the track line are drawn through JavaScript calls;
		// setupWebView prepares it here, before any search can run.
		mMapView=new MapWebView(mWebView, getActivity(),new MyMapViewListener());
		mMapView.setupWebView();
		nWindowFlag=false;
		// Starts with the slow label to match mPlayStatus 0.
		mBtnPlayStatus.setText(getText(R.string.labelSpeed)+" "+getText(R.string.track_play_slow));
	}
	
	 @Override 
	 public void onWindowFocusChanged(boolean hasFocus) {   
	        super.onWindowFocusChanged(hasFocus);
	        if(!nWindowFlag)
	        {
	        	getPopupMenuWindow(mDevIdNo, 1);
	        	nWindowFlag=true;
	        }
	 }
	 
	/**
	 * Closes the popup if it is open and shows it again with freshly bound controls; both
	 * arguments are passed on unchanged.
	 */
	private void getPopupMenuWindow(String vehiIdno,int listview_number) {
        if (popupMenuWindow != null) 
        	popupMenuWindow.dismiss();
        initPopupMenuWindow(vehiIdno,listview_number);
    }
		
	/**
	 * Binds the popup's controls and fills in the time range; the defaults are computed only while
	 * no time is set, so a range picked earlier survives reopening.
	 */
	private void initPopupMenuWindow(String vehiIdno,int listview_number) {
		
		mBtnLastHour = (Button)mLocalView.findViewById(R.id.track_play_last_hour);
		mBtnToday = (Button)mLocalView.findViewById(R.id.track_play_today);
		mBtnYesterDay = (Button)mLocalView.findViewById(R.id.track_play_yesterday);
		mBtnBeforeYesterDay = (Button)mLocalView.findViewById(R.id.track_play_before_yesterday);
		mBtnCancle = (Button)mLocalView.findViewById(R.id.track_play_cancle);
		mBtnConfirm = (Button)mLocalView.findViewById(R.id.track_play_confirm);
		
		mLayoutBegTime = (LinearLayout)mLocalView.findViewById(R.id.track_play_layout_begin_time);
	    mLayoutBegTime.setOnClickListener(mPlayClickListener);
	    mTvBegTime = (TextView)mLocalView.findViewById(R.id.track_play_begin_time_value);
	    if(mBegTime==null)
	    {
			mBegTime=Calendar.getInstance();	//注意：必须新对象
			// The default begin is four hours back unless that would cross midnight: at 14:30 it
			// is 10:30, while at 04:10 (hour 4 is not above 4) it is 00:00:00 of today.
			if(mBegTime.get(Calendar.HOUR_OF_DAY)>4)
			{
				mBegTime.add(Calendar.HOUR_OF_DAY, -4);
			}
			else
			{
				mBegTime.set(Calendar.HOUR_OF_DAY, 0);
				mBegTime.set(Calendar.MINUTE, 0);
				mBegTime.set(Calendar.SECOND, 0);
			}
	    }
		mTvBegTime.setText(DateUtil.dateSwitchString(mBegTime.getTime()));
		
		mLayoutEndTime = (LinearLayout)mLocalView.findViewById(R.id.track_play_layout_end_time);
	    mLayoutEndTime.setOnClickListener(mPlayClickListener);   
	    mTvEndTime = (TextView)mLocalView.findViewById(R.id.track_play_end_time_value);
	    // The default end is the moment the popup is first shown.
	    if(mEndTime==null)
	    	mEndTime=Calendar.getInstance();	//注意：必须新对象
	    mTvEndTime.setText(DateUtil.dateSwitchString(mEndTime.getTime()));
	    
	    TextView tvChooseTime =(TextView)mLocalView.findViewById(R.id.track_play_menu_tip);
	    tvChooseTime.setText(getText(R.string.track_play_select_period));
	    
	    mBtnLastHour.setOnClickListener(mPlayClickListener);
		mBtnToday.setOnClickListener(mPlayClickListener);
		mBtnYesterDay.setOnClickListener(mPlayClickListener);
		mBtnBeforeYesterDay.setOnClickListener(mPlayClickListener);
		mBtnCancle.setOnClickListener(mPlayClickListener);
		mBtnConfirm.setOnClickListener(mPlayClickListener);
		popupMenuWindow.showAtLocation(mLocalView, Gravity.BOTTOM, 0, 0);
    }
	
	/**
	 * Frees the map view and the popup, then clearPlay stops the parser, cancels the pending
	 * request and the playback timer, and removes the map objects.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();	
		mMapView.freeMapView();
		
		if (popupMenuWindow != null) 
			popupMenuWindow.dismiss();
		clearPlay();
	}

	@Override 
	public void onPause() {
	  super.onPause();
	}

	@Override
	public void onResume() {
	 super.onResume();
 	}
	/**
	 * The wait dialog is created on first use and reused afterwards.
	 */
	protected void showLoading() {
		if(mWaitDialog==null)
			mWaitDialog = new WaitDialog(this,this);
			
		mWaitDialog.show();
	}
	
	protected void hideWaitDialog() {
		if(mWaitDialog!=null && mWaitDialog.isShowing())
            mWaitDialog.dismiss();
	}
	
	/**
	 * Runs on the main thread after each parsed page: it appends the page's valid points, then at
	 * once requests the next page if more remain, so loading continues while playback runs.
	 */
	protected void onShowLine()
	{
		showLinePoints(mLstJsonTracks);
		if(!mIsSearchFinished)
		{
			mCurrentPage++;
			searchPage();
		}
		
		// On the first page the maximum is estimated as (mTotalPage-1)*100, e.g. 5 pages give 400,
		// or the loaded count when there is only one page; once more records are loaded than that,
		// it becomes the loaded count, e.g. 437 after the fifth page. An empty first page leaves
		// it at 0.
		if(mSeekMaxNum<mListAllTracks.size())
		{
			if(mSeekMaxNum==0)
			{
				mSeekMaxNum=(mTotalPage-1)*TRACK_PAGE_RECORD;
				if(mSeekMaxNum==0)
					mSeekMaxNum=mListAllTracks.size();	
			}
			else
				mSeekMaxNum=mListAllTracks.size();	
			if(mSeekMaxNum>0)
				mSeekPlayPos.setMax(mSeekMaxNum);

		}
			
		// After the first page mCurrentPage has just become 2, so the dialog closes as soon as the
		// first page is shown rather than after the last one.
		if(mCurrentPage==2 || mIsSearchFinished)
		{
			hideWaitDialog();
		}
	}
	
	/**
	 * Runs on each timer tick; while points remain it shows the next one, and when playback has
	 * outrun the loaded points of an unfinished search the tick does nothing until more arrive.
	 */
	protected void onPlayTrack()
	{
		if(mIsPause)
			return;
		
		if(mPlayPos<mListValidTracks.size())
			showTrackInMap();
		else 
		{	
			// Past the end of a finished search: either tells the user nothing was found, or
			// replaces the moving marker with an end marker at the last point; in both cases
			// playback is then paused and marked stopped.
			if(mIsSearchFinished)
			{
				if(mListLatLngPoints.size()==0)
					ToastUtil.showToast(getActivity(),R.string.track_search_null);
				else
				{
					// With a single point the start marker is removed, so only the end marker
					// remains at that spot.
					if(mListLatLngPoints.size()==1 && !mMarkerStart.isEmpty())
					{
						mMapView.deleteVehicle(mMarkerStart);
						mMarkerStart="";
					}
					if(!mMarkerPlay.isEmpty())
					{
						mMapView.deleteVehicle(mMarkerPlay);
						mMarkerPlay="";
					}
					if(mMarkerEnd.isEmpty())
					{
						mMarkerEnd=MARKER_ID_END;
						mMapView.insertVehicle(mMarkerEnd, " ", mTrackDevice.getIcon());
						// The last valid record is found through the map-point count; the two
						// lists are index-aligned, so the sizes match.
						mMapView.updateVehicle(mMarkerEnd, 6, mListValidTracks.get(mListLatLngPoints.size()-1),true,mTrackDevice.isPerson(),mTrackDevice.getStatusVel());
					}
					ToastUtil.showToast(getActivity(),R.string.track_finished);
				}
				mIsPause=true;
				mIsStop = true;
				updatePlayBtn();
			}
		}
	}
	
	protected void cancelQuery()
	{
		AsyncHttpClient.cancelRequest(this);
		hideWaitDialog();
	}
	
	 protected void updatePlayBtn() {
		   if(mIsPause)
			   mBtnPlay.setBackgroundResource(R.drawable.track_stop);
		   else
			   mBtnPlay.setBackgroundResource(R.drawable.track_play); 
	 }
	
	 protected void updateShowInfoBtn() {
		   if(mIsShowInfo)
		   {
			   mBtnShowInfo.setBackgroundResource(R.drawable.icon_track_control_up);
			   mLayoutStatusContent.setVisibility(View.VISIBLE);
		   }
		   else
		   {
			   mBtnShowInfo.setBackgroundResource(R.drawable.icon_track_control_down); 
			   mLayoutStatusContent.setVisibility(View.GONE);
		   }
	 }
		
	 /**
	  * Draws nothing for fewer than two points. Otherwise it creates the JavaScript line once with
	  * id 1, pushes each point as longitude and latitude strings, and redraws. Example: the first
	  * 80 points arrive as subList(0,80); a later call gets subList(79,170), so its first point is
	  * the previous batch's last point and the line stays joined.
	  */
	 private void displayTrackPointInMap(List<GeoPoint> geoPoints) {
			
			if(geoPoints.size() >1)
			{	
				if(mTrackId==null)
				{
					mTrackId=1;
					//插入轨迹线
					mWebView.loadUrl("javascript:trackInsertTrack("+mTrackId+")");	
				}

				//循环插入轨迹点
				for(GeoPoint tmpPoint: geoPoints)
				{
					JavascriptBuilder jsBuf = new JavascriptBuilder("javascript:trackPushPoint(");
					jsBuf.appendInteger(mTrackId);
					jsBuf.appendSperator();
					jsBuf.appendString(tmpPoint.jingDu);
					jsBuf.appendSperator();
					jsBuf.appendString(tmpPoint.weiDu);
					jsBuf.appendEnd();
					mWebView.loadUrl(jsBuf.toString());
				}
				mWebView.loadUrl("javascript:trackDrawPoint("+mTrackId+")");
			}
	}
	
	/**
	 * Converts each record with MapWebView.getGeoPoint and appends both, keeping the two lists
	 * aligned; an empty page changes nothing.
	 */
	private void showLinePoints(List<DeviceStatusInfo> jsonTrackPoints) {
		if(jsonTrackPoints.size() <= 0)
			return;
		
		for(DeviceStatusInfo jsonTrack : jsonTrackPoints)
		{
			GeoPoint geoPoint =mMapView.getGeoPoint(jsonTrack);
			mListLatLngPoints.add(geoPoint);
			mListValidTracks.add(jsonTrack);
		}
	}
	
	
	/**
	 * stopParseThread leaves mParseThread null, so a new parser is created here for the response
	 * just stored.
	 */
	protected void startParseThread()
	{
		stopParseThread();
		if(mParseThread==null)
		{
			mIsThreadExit=false;
			mParseThread=new ParseTrackPointsThread();
			mParseThread.start();
		}
	}
	
	/**
	 * The field is cleared before the interrupt, so from then on the old thread's checks of
	 * mParseThread==this fail.
	 */
	protected void stopParseThread()
	{
		Thread parseThread=mParseThread;
		if(parseThread!=null)
		{
			mIsThreadExit=true;
			mParseThread=null;
			parseThread.interrupt();
		}
		// A page parsed for the search being left is not shown and asks for no next page.
		mHandler.removeMessages(MESSAGE_SHOW_LINE);
	}
	
	/**
	 * Cancels any previous timer first so that only one timer posts ticks; the first tick comes
	 * 500 ms after the start.
	 */
	private void runTimerPlay() {
		cancelTimerPlay();
		mPlayTimer = new Timer();
	    mPlayTimer.schedule(new PlayTask(),DELAY_TIMER_PLAY,DELAY_TIMER_PLAY);
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, so runTimerPlay builds a new one each time.
	 */
	private void cancelTimerPlay() {
		if(mPlayTimer!=null)
			mPlayTimer.cancel();
		mPlayTimer=null;
	}
	
	/**
	 * Shows the point at mPlayPos. It extends the line when needed, places the start marker or
	 * moves the play marker, fills the time and position text, then advances mPlayPos by the speed
	 * step and updates the seek bar. Callers keep mPlayPos below mListValidTracks.size().
	 */
	protected void showTrackInMap()
	{
		DeviceStatusInfo jsonTrack=mListValidTracks.get(mPlayPos);

		// mShowPos is the last index already pushed to the track line. When playback reaches or
		// passes it, every point from mShowPos to the end of the loaded list is pushed, and
		// mShowPos moves to the new end.
		if(mPlayPos==mShowPos || mPlayPos>mShowPos)
		{
			// The start marker is placed once, at the first point, and the status panel becomes
			// visible at that moment.
			if(mPlayPos==0 && mMarkerStart.isEmpty())
			{
				mMarkerStart=MARKER_ID_START;
				mMapView.insertVehicle(mMarkerStart, " ", mTrackDevice.getIcon());
				mMapView.updateVehicle(mMarkerStart, 5, mListValidTracks.get(0),true,mTrackDevice.isPerson(),mTrackDevice.getStatusVel());

		        mLayoutPlay.setVisibility(View.VISIBLE);
				mLayoutStatus.setVisibility(View.VISIBLE);
			}
			displayTrackPointInMap(mListLatLngPoints.subList(mShowPos, mListLatLngPoints.size()));;
			mShowPos=mListLatLngPoints.size()-1;
		}
		
		mMapView.getGeoPoint(jsonTrack);
		
		// The moving marker is not drawn at the first point, where the start marker sits, nor at
		// the last loaded point.
		if(mPlayPos!=0 && mPlayPos!=mListValidTracks.size()-1)
		{
			if(mMarkerPlay.isEmpty())
			{
				mMarkerPlay=MARKER_ID_PLAY;
				mMapView.insertVehicle(mMarkerPlay, " ", mTrackDevice.getIcon());
			}
			
			mMapView.updateVehicle(mMarkerPlay,0,jsonTrack,true,mTrackDevice.isPerson(),mTrackDevice.getStatusVel());
		}
            	  
		String devTime=jsonTrack.getGpsTime();	// 时间
		Integer lng=jsonTrack.getJingDu();					// 绝对经度
		Integer lat=jsonTrack.getWeiDu();								// 绝对纬度
		
		String mPositon="";
		if(lng!=null && lat!=null)
		{
			// Coordinates are stored as integer millionths of a degree, so 116397128 becomes
			// 116.397128; the text shows latitude first.
			double fLng=lng/1000000.0;
			double fLat=lat/1000000.0;
			mPositon=String.valueOf(fLat)+","+String.valueOf(fLng);
		}
		mTvTime.setText(devTime);
		mTvPosition.setText(mPositon);
		
		// At the fast speed, index 10 is followed by 14, so indexes 11 to 13 are never shown; the
		// mPlayPos >= mShowPos check above still catches such a jump past mShowPos.
		if(mPlayStatus==0)
			mPlayPos++;
		else if(mPlayStatus==1)
			mPlayPos+=2;
		else if(mPlayStatus==2)
			mPlayPos+=4;
	
		int maxNum=mListValidTracks.size();
		// Secondary progress marks how many valid points are loaded, and the primary progress
		// marks the next index to show.
		mSeekPlayPos.setSecondaryProgress(maxNum);
		mSeekPlayPos.setProgress(mPlayPos);
	}
		
	/**
	 * Order matters here: clearPlay wipes the previous search and its map objects, and startPlay
	 * resets the positions and starts the timer. Its ticks do nothing until points arrive, because
	 * the flags are reset before page 1 is requested.
	 */
	protected void startSearch()
	{
		clearPlay();
		String title=getString(R.string.track_title)+"  -  "+mVelIdNo;
		mTvTitle.setText(title);
		mLayoutStatus.setVisibility(View.GONE);
		
		startPlay();
		showLoading();
		mCurrentPage=1;
		mIsSearchFinished=mIsSearchFailed=false;
		searchPage();
	}
	
	/**
	 * Builds the query for the current page: the action path depends on whether the application
	 * uses an 808 server, and the page number, the page size of 100, the time range and the map
	 * type are added.
	 */
	protected void searchPage()	
	{
		QueryBuilder buf=new QueryBuilder(gViewerApp.getServerAddress());
		if(!gViewerApp.is808Server())
		{
			buf.append("MobileAction_track.action?devIdno=");
			buf.append(mVelIdNo);
		}
		else
		{
			buf.append("StandardTrackAction_query.action?vehiIdno=");
			buf.append(mVelIdNo);
		}
		
		buf.append("currentPage",String.format("%d", mCurrentPage));
		buf.append("pageRecords",String.format("%d", TRACK_PAGE_RECORD));
		buf.append("begintime", DateUtil.dateSwitchString(mBegTime.getTime()));
		buf.append("endtime",  DateUtil.dateSwitchString(mEndTime.getTime()));
		buf.append("&parkTime=0&distance=0");
		buf.append("&toMap="+gViewerApp.getMapType());
		buf.append("&isWebApi=T");
		// The request is registered under this activity so that cancelRequest(this) can drop it;
		// its response reaches mTrackListener.
		AsyncHttpClient.sendRequest(this, buf.toString(), null, mTrackListener);
	}
	
	/**
	 * Also used by the play button after playback has ended: resetting mShowPos to 0 makes the
	 * first tick push all loaded points to the line again.
	 */
	protected void startPlay()
	{
		mPlayPos=0;
		mShowPos=0;
		mIsPause=mIsStop=false;
		updatePlayBtn();
		runTimerPlay();

	}
	
	/**
	 * Removes the three markers and the JavaScript line and empties their ids, so the next
	 * playback creates them again.
	 */
	protected void stopPlay() {
		cancelTimerPlay();
		if(!mMarkerStart.isEmpty())
		{
			mMapView.deleteVehicle(mMarkerStart);
			mMarkerStart="";
		}
		if(!mMarkerEnd.isEmpty())
		{
			mMapView.deleteVehicle(mMarkerEnd);
			mMarkerEnd="";
		}
		if(!mMarkerPlay.isEmpty())
		{
			mMapView.deleteVehicle(mMarkerPlay);
			mMarkerPlay="";
		}
		if(mTrackId!=null)
		{
			mWebView.loadUrl("javascript:trackDeleteTrack("+mTrackId+")");
			mTrackId=null;
		}
	}
	
	/**
	 * Stops the parser and cancels the pending request before the lists are cleared; mSeekMaxNum
	 * returns to 0 so the next first page estimates the seek bar again.
	 */
	protected void clearPlay()
	{
		stopParseThread();
		AsyncHttpClient.cancelRequest(this);
		stopPlay();
		
		mListAllTracks.clear();
		mListValidTracks.clear();
		mLstJsonTracks.clear();
		mListLatLngPoints.clear();
		mSeekMaxNum=0;
		mTvTime.setText("");
		mLayoutStatus.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onWaitCancel() {
		// Cancels the track request; the return value is handed back to WaitDialog.
		AsyncHttpClient.cancelRequest(this);
		gViewerApp.SetIsPopupKeyBack(true);	//阻止back消息继续弹出关闭活动
		return false;
	}

	/**
	 * Runs each message code on the main thread.
	 */
	class MyHandler extends Handler  
	{

		public void handleMessage(Message msg) 
		{
			if(msg.what==MESSAGE_SHOW_LINE)
			{
				onShowLine();
			}
			else if(msg.what==MESSAGE_SEARCH_TRACK)
			{
				startSearch();
			}
			else if(msg.what==MESSAGE_PLAY_TRACK)
			{
				onPlayTrack();
			}
			super.handleMessage(msg);
		}
	}
	
	final class TrackAsyncResponseListener extends AbstractAsyncResponseListener 
	{

		/**
		 * Ignored once the activity is finishing. A result of 0 stores the response and parses it
		 * on a new thread. Any other result is shown in a failure toast, and a response without a
		 * readable "result" also fails; both close the dialog and end the search.
		 */
		@Override
		protected void onSuccess(JSONObject jsonObject)
		{
			if(getActivity().isFinishing())
				return; 
			
			try {
				int result=jsonObject.getInt("result");
				if (result == 0) 
				{
					mJsonTrack=jsonObject;
					startParseThread();
				} 
				else 
				{
					ToastUtil.showToast(getActivity(),getString(R.string.track_search_failed)+" "+result);
					hideWaitDialog();
					mIsSearchFailed=mIsSearchFinished=true;
				}
			}catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(getActivity(),R.string.track_search_failed);
				hideWaitDialog();
				mIsSearchFailed=mIsSearchFinished=true;
			}
		}

		/**
		 * A transport failure ends the search the same way; pages already loaded stay on the map
		 * and can still be played.
		 */
		@Override
		protected void onFailure(Throwable error)
		{
			if(getActivity().isFinishing())
				return; 
			
			mIsSearchFailed=mIsSearchFinished=true;
			ToastUtil.showToast(getActivity(),R.string.track_search_failed);
			hideWaitDialog();
		}
	}
	
	/**
	 * Parses one response off the main thread. The array is "tracks" or "infos" depending on the
	 * server type, and 808 records are read as DeviceStatusLite and copied into DeviceStatusInfo.
	 * A record that fails to convert is skipped, and one whose status1 passes GpsUtil.isGpsValid
	 * also goes to the page list.
	 */
	final class ParseTrackPointsThread extends Thread
	{
		public void run ()
		{
			mLstJsonTracks.clear();
			
			JSONArray jsonArray=null;
			try{

				if(!gViewerApp.is808Server())
					jsonArray=mJsonTrack.getJSONArray("tracks");
				else
					jsonArray=mJsonTrack.getJSONArray("infos");
			}
			catch(Exception exp){}
				
			if(jsonArray!=null && jsonArray.length()>0)
			{
				// Checked before each record, so a stopped parser ends within one record.
				for(int i=0;i<jsonArray.length() && mParseThread==this;i++) 
				{
					try{
							JSONObject jsonObj=jsonArray.getJSONObject(i);
							DeviceStatusInfo jsonTrack=null;
							if(!gViewerApp.is808Server())
								jsonTrack=(DeviceStatusInfo) JsonUtil.fromJsonToJava(getActivity(),jsonObj,DeviceStatusInfo.class);
							else
								jsonTrack=SplashActivity.copyStatusLite((DeviceStatusLite)JsonUtil.fromJsonToJava(TrackPlayActivity.this,jsonObj,DeviceStatusLite.class));
							jsonTrack.setOnline(1);
							
							if(GpsUtil.isGpsValid(jsonTrack.getStatus1()))
								mLstJsonTracks.add(jsonTrack);			// 去超级点
							
							mListAllTracks.add(jsonTrack);
					}
					catch(Exception exp){}
				}
			}
			// A parser that was stopped leaves the lists and the paging to the search now running.
			if(mParseThread!=this)
			{
				return;
			}
			
			try
			{
				// Pagination decides whether more pages remain: currentPage 3 of totalPages 3 ends
				// the search, and a missing or unreadable pagination object also ends it through
				// the catch.
				JSONObject paginationObj=mJsonTrack.getJSONObject("pagination");
				if(paginationObj!=null)
				{
					int currentPage=paginationObj.getInt("currentPage");
					int totalPage=paginationObj.getInt("totalPages");
					mTotalPage=totalPage;
					if(currentPage>=totalPage)
						mIsSearchFinished=true;
				}
				else
				{
					mIsSearchFinished=true;
				}
			}
			catch(Exception exp){mIsSearchFinished=true;}
			
			// onShowLine must run on the main thread, so the result is posted to the handler
			// rather than shown here.
			Message msg=new Message();
			msg.what=MESSAGE_SHOW_LINE;
			mHandler.sendMessage(msg);
		}
	}	
	
	/**
	 * Runs on the Timer's own thread and only posts a tick, leaving map and view work to
	 * MyHandler.
	 */
	final class PlayTask extends TimerTask 
	{
	  @Override
	  public void run(){
	    Message msg = new Message();
	    msg.what=MESSAGE_PLAY_TRACK;
	    mHandler.sendMessage(msg);
		}
	}

	// 开始与停止之类
	final class PlayClickListener implements View.OnClickListener 
	{
		/**
		 * One listener serves the search bar, the player buttons and the popup controls,
		 * dispatching on which view was clicked.
		 */
		@Override
		public void onClick(View view) {
			
			if(view.equals(mLayoutSearch)){
				getPopupMenuWindow(mDevIdNo,1);
			}
			else if(view.equals(mBtnPlay))
			{
				// Before the end is reached the button toggles pause; after the end, it replays
				// from the first point without a new search.
				if(!mIsStop)
				{	
					mIsPause=!mIsPause;
					updatePlayBtn();
				}
				else
				{
					startPlay();
				}
			}
			else if(view.equals(mBtnLastHour))
			{
				// Each range button highlights itself and dims the other three.
				mBtnLastHour.setBackgroundResource(R.drawable.btn_top_left);
				mBtnToday.setBackgroundResource(R.drawable.btn_top_middle_night);
				mBtnYesterDay.setBackgroundResource(R.drawable.btn_top_middle_night);
				mBtnBeforeYesterDay.setBackgroundResource(R.drawable.btn_top_right_night);
				
				mBegTime=Calendar.getInstance();
				// Last hour goes one hour back, but when the hour is 0 or 1 it goes one day back
				// instead: at 01:15 the range runs from 01:15 yesterday to now.
				if(mBegTime.get(Calendar.HOUR_OF_DAY)>1)
					mBegTime.add(Calendar.HOUR_OF_DAY, -1);
				else
					mBegTime.add(Calendar.DAY_OF_WEEK, -1);
				mEndTime=Calendar.getInstance();
				mTvBegTime.setText(DateUtil.dateSwitchString(mBegTime.getTime()));
				mTvEndTime.setText(DateUtil.dateSwitchString(mEndTime.getTime()));
			}
			else if(view.equals(mBtnToday))
			{
				mBtnLastHour.setBackgroundResource(R.drawable.btn_top_left_night);
				mBtnToday.setBackgroundResource(R.drawable.btn_top_middle);
				mBtnYesterDay.setBackgroundResource(R.drawable.btn_top_middle_night);
				mBtnBeforeYesterDay.setBackgroundResource(R.drawable.btn_top_right_night);
				
				mBegTime=Calendar.getInstance();
				mBegTime.set(Calendar.HOUR_OF_DAY, 0);
				mBegTime.set(Calendar.MINUTE, 0);
				mBegTime.set(Calendar.SECOND, 0); 
				mEndTime=Calendar.getInstance();
				mTvBegTime.setText(DateUtil.dateSwitchString(mBegTime.getTime()));
				mTvEndTime.setText(DateUtil.dateSwitchString(mEndTime.getTime()));
			}
			else if(view.equals(mBtnYesterDay))
			{
				mBtnLastHour.setBackgroundResource(R.drawable.btn_top_left_night);
				mBtnToday.setBackgroundResource(R.drawable.btn_top_middle_night);
				mBtnYesterDay.setBackgroundResource(R.drawable.btn_top_middle);
				mBtnBeforeYesterDay.setBackgroundResource(R.drawable.btn_top_right_night);
				
				// Yesterday spans 00:00:00 to 23:59:59 of the previous day; the millisecond field
				// keeps its current value.
				mBegTime=Calendar.getInstance();
				mBegTime.add(Calendar.DATE, -1);
				mBegTime.set(Calendar.HOUR_OF_DAY, 0);
				mBegTime.set(Calendar.MINUTE, 0);
				mBegTime.set(Calendar.SECOND, 0); 
				mEndTime=Calendar.getInstance();
				mEndTime.add(Calendar.DATE, -1);
				mEndTime.set(Calendar.HOUR_OF_DAY, 23);
				mEndTime.set(Calendar.MINUTE, 59);
				mEndTime.set(Calendar.SECOND, 59);
				mTvBegTime.setText(DateUtil.dateSwitchString(mBegTime.getTime()));
				mTvEndTime.setText(DateUtil.dateSwitchString(mEndTime.getTime()));
			}
			else if(view.equals(mBtnBeforeYesterDay))
			{
				mBtnLastHour.setBackgroundResource(R.drawable.btn_top_left_night);
				mBtnToday.setBackgroundResource(R.drawable.btn_top_middle_night);
				mBtnYesterDay.setBackgroundResource(R.drawable.btn_top_middle_night);
				mBtnBeforeYesterDay.setBackgroundResource(R.drawable.btn_top_right);
				
				// The same pattern, two days back.
				mBegTime=Calendar.getInstance();
				mBegTime.add(Calendar.DATE, -2);
				mBegTime.set(Calendar.HOUR_OF_DAY, 0);
				mBegTime.set(Calendar.MINUTE, 0);
				mBegTime.set(Calendar.SECOND, 0); 
				mEndTime=Calendar.getInstance();
				mEndTime.add(Calendar.DATE, -2);
				mEndTime.set(Calendar.HOUR_OF_DAY, 23);
				mEndTime.set(Calendar.MINUTE, 59);
				mEndTime.set(Calendar.SECOND, 59);
				mTvBegTime.setText(DateUtil.dateSwitchString(mBegTime.getTime()));
				mTvEndTime.setText(DateUtil.dateSwitchString(mEndTime.getTime()));
			}
			else if(view.equals(mBtnCancle))
			{
				popupMenuWindow.dismiss();
			}
			else if(view.equals(mBtnConfirm))
			{
				// The range must start strictly before it ends and may last at most
				// 7*24*60*60*1000 = 604,800,000 ms, which fits in an int; exactly seven days is
				// accepted.
				if(mBegTime.getTimeInMillis() >= mEndTime.getTimeInMillis())
				{
					ToastUtil.showToast(getActivity(),R.string.select_time_tip);
					return;
				}	
				//间隔不大于7天
				if (mEndTime.getTimeInMillis() - mBegTime.getTimeInMillis() > 7 * 24 * 60 * 60 * 1000) 
				{
					ToastUtil.showToast(getActivity(),R.string.toast_not_exceed_7_day);
					return;
				}
				
				mSeekPlayPos.setSecondaryProgress(0);
				mSeekPlayPos.setProgress(0);
				popupMenuWindow.dismiss();

				// The search starts from a posted message, so it runs after this click handler
				// returns.
				Message msg=new Message();
				msg.what=MESSAGE_SEARCH_TRACK;
				mHandler.sendMessage(msg);
			}
			else if (view.equals(mLayoutBegTime)) 
			{	
				getBeginTime();
			} 
			else if (view.equals(mLayoutEndTime)) 
			{	
				getEndTime();
			} 
			else if(view.equals(mBtnShowInfo))
			{
				mIsShowInfo=!mIsShowInfo;
				updateShowInfoBtn();
			}
			else if(view.equals(mBtnPlayStatus))
			{
				// The speed cycles slow, middle, fast and back to slow; the new step applies from
				// the next tick.
				mPlayStatus++;
				if(mPlayStatus==3)
					mPlayStatus=0;
				
				String statusStr=getString(R.string.labelSpeed)+" ";
				if(mPlayStatus==0)
					statusStr+=getString(R.string.track_play_slow);
				else if(mPlayStatus==1)
					statusStr+=getString(R.string.track_play_middle);
				else if(mPlayStatus==2)
					statusStr+=getString(R.string.track_play_fast);
				mBtnPlayStatus.setText(statusStr);
			}
		}
    }
	
	/**
	 * Callbacks required by MapWebView; neither does anything here.
	 */
	public final class MyMapViewListener implements MapWebView.MapViewListener {

		@Override
		public void MonitorOnclick(String videoId) {
			
		}

		@Override
		public void onLoadMapSuc() {
			
		}
		
    }
	
	final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) 
		{
	
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
			mIsSeeking=true;
		}

		/**
		 * On release, playback jumps to the dropped index. If the drop lands at 250 with 180 valid
		 * points loaded, ticks wait for more points, or end playback if the search is finished.
		 * The maximum counts all records, while the index counts valid ones.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mIsSeeking=false;
			mPlayPos= mSeekPlayPos.getProgress();
		}
	}
	
	/**
	 * Returns the activity itself for use inside the inner classes, where this refers to the inner
	 * object.
	 */
	public Activity getActivity()
	{
		return this;
	}
	
	/**
	 * Opens the wheel picker preset with the current begin time, passing Calendar's zero-based
	 * month; the listener bound to mLayoutBegTime stores the choice.
	 */
	private void getBeginTime() 
	{
		SelectTimeDialogEx selectTimeDlgEx=new SelectTimeDialogEx(this, new MySelectTimeListenerEx(mLayoutBegTime), getString(R.string.select_time));
		selectTimeDlgEx.setTime(mBegTime.get(Calendar.YEAR),
				mBegTime.get(Calendar.MONTH),
				mBegTime.get(Calendar.DAY_OF_MONTH),
				mBegTime.get(Calendar.HOUR_OF_DAY), 
				mBegTime.get(Calendar.MINUTE),
				mBegTime.get(Calendar.SECOND));
		selectTimeDlgEx.showSelectTime();
	}

	/**
	 * Does the same for the end time, with the listener bound to mLayoutEndTime.
	 */
	private void getEndTime() 
	{
		SelectTimeDialogEx selectTimeDlgEx=new SelectTimeDialogEx(this, new MySelectTimeListenerEx(mLayoutEndTime), getString(R.string.select_time));
		selectTimeDlgEx.setTime(mEndTime.get(Calendar.YEAR),
				mEndTime.get(Calendar.MONTH),
				mEndTime.get(Calendar.DAY_OF_MONTH), 
				mEndTime.get(Calendar.HOUR_OF_DAY),
				mEndTime.get(Calendar.MINUTE), 
				mEndTime.get(Calendar.SECOND));
		selectTimeDlgEx.showSelectTime();
	}
	
	/**
	 * Remembers which time row opened the picker, so that one class serves both rows.
	 */
	final class MySelectTimeListenerEx implements SelectTimeDialogEx.SelectTimeListenerEx 
	{
		private View mViewer;

		public MySelectTimeListenerEx(View viewer) { mViewer = viewer; }

		@Override
		public void onSelectTimeEx(int year, int month, int day, int hour, int minute, int second) 
		{	
			if (mViewer.equals(mLayoutBegTime) || mViewer.equals(mLayoutEndTime)) 
			{
				// Starts from now and overwrites each field; the month the picker reports is
				// treated as one-based, and the milliseconds keep their current value. The range
				// is checked only when Confirm is pressed.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month - 1);
				cal.set(Calendar.DAY_OF_MONTH, day);
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
				cal.set(Calendar.SECOND, second);
				if(mViewer.equals(mLayoutBegTime))
				{
					mBegTime = cal;
					mTvBegTime.setText(DateUtil.dateSwitchString(mBegTime.getTime()));
				}
				else
				{
					mEndTime = cal;
					mTvEndTime.setText(DateUtil.dateSwitchString(mEndTime.getTime()));
				}
			}
		}
		
	}
}
