/*
 * Plays back a vehicle's or person's recorded track on a web-based map for a time range the user
 * picks in a bottom popup. The range may be at most seven days. Confirming the range posts a
 * search message, and the search then requests the track page by page over HTTP. For each
 * response, a background thread turns the records into status points and keeps those with a valid
 * GPS fix; the main-thread handler appends them to the map line and requests the next page until
 * the pagination says the last one has arrived. Separately, a timer posts a tick every 500 ms, and
 * each tick moves a play marker one valid point forward, drawing newly loaded points when playback
 * reaches the end of the line. clearPlay runs before each new search so the previous lists,
 * markers, line, timer, request and parser are gone.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.graphics.Color;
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

/** 轨迹回放的Activity */
public class TrackPlayActivityBk extends Activity implements WaitDialog.WaitCancelListener {
	private final static Logger logger = LoggerFactory.getLogger();
	// 标题
	private TextView mTvTitle;
	private ImageView mIvSearch;
	private ImageView mIvReturn;

	// 轨迹播放控制按钮
	private LinearLayout mLayoutPlay;
	/**
	 * Hidden until the first point is played; it is shown by showTrackInMap and hidden again by
	 * each search or clear.
	 */
	private Button mBtnPlay;
	private Button mBtnStop;

	/**
	 * Shows playback progress as position/total followed by the GPS time of the point just played,
	 * for example "5/120  " plus the time.
	 */
	private TextView mTvStatus;
	private LinearLayout mLayoutStatus;
	private PlayClickListener mPlayClickListener;

	/**
	 * The person name for a person whose name differs from the vehicle name, otherwise the vehicle
	 * name; used in the title and in the popup tip.
	 */
	private String mStrTitle;
	/**
	 * Null until the popup first opens. After that, the chosen begin and end times are kept across
	 * reopenings and sent as begintime and endtime on every page request.
	 */
	private Calendar mBegTime;
	private Calendar mEndTime;
	// 菜单弹出窗口
	private PopupWindow popupMenuWindow = null;
	private View mLocalView;
	private Button mBtnConfirm;
	private Button mBtnCancle;
	private Button mBtnToday;
	private Button mBtnYesterDay;
	private Button mBtnBeforeYesterDay;
	private LinearLayout mLayoutBegTime;
	private TextView mTvBegTime;
	private LinearLayout mLayoutEndTime;
	private TextView mTvEndTime;

	/** 轨迹回放的MapWebView */
	private WebView mWebView;
	/**
	 * Marker calls go through this wrapper, while the track line is drawn by loading javascript
	 * calls straight into mWebView.
	 */
	private MapWebView mMapView;

	/** 程序全局变量 */
	private GDispatchApp mGDispatchApp;
	// 等待对话框
	private WaitDialog mWaitDialog;
	// 设备ID号
	private String mDevIdNo;
	/**
	 * The id actually sent with each query; it is taken from the resolved vehicle, not from the
	 * intent extra.
	 */
	private String mVelIdNo;
	// 待轨迹回放的设备信息
	private VehicleInfo mTrackDevice;

	// 是否退出解析线程
	private Boolean mIsThreadExit = false;
	// 是否暂停播放 和 是否已停止播放
	private Boolean mIsPause = false;
	/**
	 * Set only by the stop button. While true, the play button restarts playback from the first
	 * loaded point instead of toggling pause.
	 */
	private Boolean mIsStop = false;

	// 轨迹搜索是否失败 和是否搜索结束（全部下载）
	private Boolean mIsSearchFailed = false;
	/**
	 * Set by the parser when the last page is parsed, or by the response listener on any failure.
	 * onShowLine stops paging, and onPlayTrack finishes playback, only once this is true.
	 */
	private Boolean mIsSearchFinished = false;

	/** HTTP请求得到Track的结果数据 */
	private JSONObject mJsonTrack;
	// 当前页码
	private Integer mCurrentPage = 1;

	/** 轨迹点集合转换而来的 LatLng 点集合，用来绘制折线 */
	private List<GeoPoint> mListLatLngPoints = new ArrayList<GeoPoint>();
	/** 轨迹信息列表 */
	private List<DeviceStatusInfo> mLstJsonTracks = new ArrayList<DeviceStatusInfo>();
	/** 轨迹回放中 所有的轨迹点信息 */
	private List<DeviceStatusInfo> mListAllTracks = new ArrayList<DeviceStatusInfo>();
	/** 轨迹回放中使用的轨迹点信息(定位有效的) */
	private List<DeviceStatusInfo> mListValidTracks = new ArrayList<DeviceStatusInfo>();

	// 轨迹点图标
	private String mMarkerStart = "";
	/**
	 * Each marker field holds its fixed id while that marker is on the map and is empty when it is
	 * not. Every insert checks the field first, and every delete clears it, so no marker is
	 * inserted twice.
	 */
	private String mMarkerEnd = "";
	private String mMarkerPlay = "";
	/**
	 * Created with the activity on the main thread, so ticks from the Timer thread and results
	 * from the parser thread are handled on the main thread.
	 */
	private Handler mHandler = new MyHandler();
	private TrackAsyncResponseListener mTrackListener = new TrackAsyncResponseListener();

	/**
	 * A parser keeps working only while it is still the thread referenced here, so nulling or
	 * replacing this field makes a running parser stop.
	 */
	private volatile ParseTrackPointsThread mParseThread = null;
	private Timer mPlayTimer;
	/**
	 * Index into mListValidTracks of the next point to play; reset to 0 by startPlay.
	 */
	private int mPlayPos;
	/**
	 * Index of the last point pushed onto the map line; the next batch is drawn when mPlayPos
	 * reaches it.
	 */
	private int mShowPos;
	private static final String MARKER_ID_START = "1";
	private static final String MARKER_ID_END = "2";
	private static final String MARKER_ID_PLAY = "3";
	private static final int MESSAGE_SHOW_LINE = 1;
	private static final int MESSAGE_SEARCH_TRACK = 2;
	private static final int MESSAGE_PLAY_TRACK = 3;
	private static final int DELAY_TIMER_PLAY = 500;

	/**
	 * Number of track records asked for per page.
	 */
	private static final int TRACK_PAGE_RECORD = 100;
	/**
	 * Null while no line exists in the page. It is set to 1 when the first batch is drawn and back
	 * to null when stopPlay deletes the line.
	 */
	private Integer mTrackId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_play);

		PropertyConfigurator.getConfigurator(getActivity()).configure();
		mGDispatchApp = (GDispatchApp) getActivity().getApplication();

		mTvTitle = (TextView) findViewById(R.id.track_textview_title);
		mTvStatus = (TextView) findViewById(R.id.track_text_dev_status);
		mLayoutStatus = (LinearLayout) findViewById(R.id.track_layout_status_info);

		mPlayClickListener = new PlayClickListener();
		mIvSearch = (ImageView) findViewById(R.id.track_iv_search);
		mIvSearch.setOnClickListener(mPlayClickListener);

		mIvReturn = (ImageView) findViewById(R.id.track_play_iv_back);
		// Highlights the button on press and clears it on release or cancel. finish() runs for
		// every event this listener receives, and returning false leaves the event to the view's
		// own handling.
		mIvReturn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
				TrackPlayActivityBk.this.finish();
				return false;
			}
		});

		mDevIdNo = getIntent().getStringExtra("devIdno");

		// The extra is looked up as a vehicle id, and the code below dereferences the result
		// without a check, so the caller must pass an id the application knows.
		mTrackDevice = mGDispatchApp.findVehicleWithVehiIdno(mDevIdNo);
		if ((mTrackDevice.isPerson()) && (mTrackDevice.getPname() != null)
				&& (!mTrackDevice.getPname().equals(mTrackDevice.getVehiName()))) {
			mStrTitle = mTrackDevice.getPname();
		} else {
			mStrTitle = mTrackDevice.getVehiName();
		}
		mVelIdNo = mTrackDevice.getVehiIDNO();
		mTvTitle.setText(mStrTitle);

		mLayoutPlay = (LinearLayout) findViewById(R.id.track_layout_play);
		mBtnPlay = (Button) findViewById(R.id.track_btn_play);
		mBtnStop = (Button) findViewById(R.id.track_btn_stop);
		// 播放按钮监听器
		mBtnPlay.setOnClickListener(mPlayClickListener);
		mBtnStop.setOnClickListener(mPlayClickListener);

		// 隐藏播放控件
		mLayoutPlay.setVisibility(View.INVISIBLE);
		mLayoutStatus.setVisibility(View.GONE);

		// 初始化菜单弹出窗口
		mLocalView = getLayoutInflater().inflate(R.layout.track_play_menu, null, false);
		popupMenuWindow = new PopupWindow(mLocalView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupMenuWindow.setBackgroundDrawable(new BitmapDrawable());

		// 初始化轨迹回放的MapWebView
		mWebView = (WebView) findViewById(R.id.webview);
		// The listener's callbacks only show a toast or do nothing; all track drawing is driven
		// from this activity.
		mMapView = new MapWebView(mWebView, getActivity(), new MyMapViewListener());
		mMapView.setupWebView();
	}

	/** 用户点击搜索按钮时，初始化时间选择弹出窗口 */
	private void getPopupMenuWindow(String paramString, int paramInt) {
		if (null != popupMenuWindow) {
			popupMenuWindow.dismiss();
		}
		initPopupMenuWindow(paramString, paramInt);
	}

	/** 初始化时间选择弹出窗口 */
	private void initPopupMenuWindow(String paramString, int paramInt) {
		mBtnToday = (Button) mLocalView.findViewById(R.id.track_play_today);
		mBtnYesterDay = (Button) mLocalView.findViewById(R.id.track_play_yesterday);
		mBtnBeforeYesterDay = (Button) mLocalView.findViewById(R.id.track_play_before_yesterday);

		mBtnCancle = (Button) mLocalView.findViewById(R.id.track_play_cancle);
		mBtnConfirm = (Button) mLocalView.findViewById(R.id.track_play_confirm);

		mLayoutBegTime = (LinearLayout) mLocalView.findViewById(R.id.track_play_layout_begin_time);
		mLayoutBegTime.setOnClickListener(mPlayClickListener);

		mTvBegTime = (TextView) mLocalView.findViewById(R.id.track_play_begin_time_value);
		if (mBegTime == null) {
			mBegTime = Calendar.getInstance();
			// 如果当前小时大于4点，则默认开始时间为当前小时减去4小时
			if (mBegTime.get(Calendar.HOUR_OF_DAY) > 4) {
				mBegTime.add(Calendar.HOUR_OF_DAY, -4);
			} else {
				// 否则为当天的起始时间
				mBegTime.set(Calendar.HOUR_OF_DAY, 0);
				mBegTime.set(Calendar.MINUTE, 0);
				mBegTime.set(Calendar.SECOND, 0);
			}
		}
		mTvBegTime.setText(DateUtil.dateSwitchString(mBegTime.getTime()));

		mLayoutEndTime = (LinearLayout) mLocalView.findViewById(R.id.track_play_layout_end_time);
		mLayoutEndTime.setOnClickListener(mPlayClickListener);

		mTvEndTime = (TextView) mLocalView.findViewById(R.id.track_play_end_time_value);
		// The end time defaults to "now" only on the first opening; later openings show the
		// previously chosen end even if time has moved on.
		if (mEndTime == null) {
			mEndTime = Calendar.getInstance();
		}
		mTvEndTime.setText(DateUtil.dateSwitchString(mEndTime.getTime()));

		// 用来显示"设备轨迹回放"中间的名字
		TextView tempTextView = (TextView) mLocalView.findViewById(R.id.track_play_menu_tip);
		tempTextView.setText(mStrTitle);

		mBtnToday.setOnClickListener(mPlayClickListener);
		mBtnYesterDay.setOnClickListener(mPlayClickListener);
		mBtnBeforeYesterDay.setOnClickListener(mPlayClickListener);
		mBtnCancle.setOnClickListener(mPlayClickListener);
		mBtnConfirm.setOnClickListener(mPlayClickListener);

		popupMenuWindow.showAtLocation(this.mLocalView, Gravity.BOTTOM, 0, 0);
	}

	public void onDestroy() {
		super.onDestroy();
		mMapView.freeMapView();

		if (popupMenuWindow != null) {
			popupMenuWindow.dismiss();
		}
		clearPlay();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	/** 显示等待对话框 */
	protected void showLoading() {
		// The dialog is created once and reused, with this activity as its cancel listener.
		if (mWaitDialog == null)
			mWaitDialog = new WaitDialog(getActivity(), this);
		mWaitDialog.show();
	}

	/** 隐藏等待对话框 */
	protected void hideWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}

	/** 查询一页数据后，在地图中绘制轨迹线 */
	protected void onShowLine() {

		// 更新总的轨迹点列表
		showLinePoints(mLstJsonTracks);
		// 如果没有查询结束，继续查询下页数据
		if (!mIsSearchFinished) {
			// The page counter is incremented before the request, so searchPage always asks for
			// the page after the one just shown.
			++mCurrentPage;
			searchPage();
		}

		// 第2页，或者查询已经结束时，关闭等待对话框
		if ((mCurrentPage == 2) || mIsSearchFinished) {
			hideWaitDialog();
		}
		return;
	}

	/** 逐个显示已经查询的轨迹点 */
	protected void onPlayTrack() {
		if (mIsPause) {
			return;
		}

		if (mPlayPos < mListValidTracks.size()) {
			showTrackInMap();
		} else {
			if (mIsSearchFinished) {
				if (mListLatLngPoints.size() == 0) {
					// 无轨迹点可以显示
					ToastUtil.showToast(getActivity(), R.string.track_search_null);
				} else {
					// 如果只有1个点，则不显示起始点
					if ((mListLatLngPoints.size() == 1) && (!mMarkerStart.isEmpty())) {
						mMapView.deleteVehicle(mMarkerStart);
						mMarkerStart = "";
					}
					// 删除播放点标志，添加结束点标志
					if (!mMarkerPlay.isEmpty()) {
						mMapView.deleteVehicle(mMarkerPlay);
						mMarkerPlay = "";
					}
					if (mMarkerEnd.isEmpty()) {
						mMarkerEnd = MARKER_ID_END;
						mMapView.insertVehicle(mMarkerEnd, " ", mTrackDevice.getIcon());
						// mListLatLngPoints and mListValidTracks are index-aligned, so size - 1 of
						// the first picks the last valid point of the second.
						DeviceStatusInfo lastDev = mListValidTracks.get(mListLatLngPoints.size() - 1);
						mMapView.updateVehicle(mMarkerEnd, 6, lastDev, true, mTrackDevice.isPerson(),
								mTrackDevice.getStatusVel());
					}
					ToastUtil.showToast(getActivity(), R.string.track_finished);
				}
				// Pausing at the end makes later ticks return early. Pressing play then unpauses,
				// the next tick reaches this branch again, shows the finished toast and pauses.
				// Replaying from the start therefore needs stop followed by play.
				mIsPause = true;
				updatePlayBtn();
			}
		}
	}

	protected void cancelQuery() {
		AsyncHttpClient.cancelRequest(this);
		hideWaitDialog();
	}

	/**
	 * Shows the play image while paused and the pause image while playing.
	 */
	protected void updatePlayBtn() {
		// 播放暂停按钮切换
		if (mIsPause) {
			mBtnPlay.setBackgroundResource(R.drawable.btn_track_play);
		} else {
			mBtnPlay.setBackgroundResource(R.drawable.btn_track_pause);
		}
	}

	private void displayTrackPointInMap(List<GeoPoint> paramList) {
		if (paramList.size() > 1) {
			if (mTrackId == null) {
				mTrackId = 1;
				mWebView.loadUrl("javascript:trackInsertTrack(" + mTrackId + ")");
			}

			for (GeoPoint mGeoPoint : paramList) {
				JavascriptBuilder javascriptJsBuilder = new JavascriptBuilder(
						"javascript:trackPushPoint(");
				javascriptJsBuilder.appendInteger(mTrackId);
				javascriptJsBuilder.appendSperator();
				javascriptJsBuilder.appendString(mGeoPoint.jingDu);
				javascriptJsBuilder.appendSperator();
				javascriptJsBuilder.appendString(mGeoPoint.weiDu);
				javascriptJsBuilder.appendEnd();

				mWebView.loadUrl(javascriptJsBuilder.toString());
			}

			mWebView.loadUrl("javascript:trackDrawPoint(" + mTrackId + ")");
		}
	}

	/** 更新总的轨迹点列表 */
	private void showLinePoints(List<DeviceStatusInfo> lstTracks) {
		// Appends to both lists in the same order, keeping them index-aligned: entry i of
		// mListLatLngPoints is the map point of entry i of mListValidTracks.
		if (lstTracks.size() > 0) {
			for (DeviceStatusInfo jsonTrack : lstTracks) {
				GeoPoint mGeoPoint = mMapView.getGeoPoint(jsonTrack);
				mListLatLngPoints.add(mGeoPoint);
				mListValidTracks.add(jsonTrack);
			}
		}
	}

	/** 开始解析轨迹信息 */
	protected void startParseThread() {
		stopParseThread();
		if (mParseThread == null) {
			mIsThreadExit = false;
			mParseThread = new ParseTrackPointsThread();
			mParseThread.start();
		}
	}

	/** 停止解析轨迹信息 */
	protected void stopParseThread() {
		// The volatile field is read once into a local, so the same thread is nulled and
		// interrupted even if the field changes meanwhile.
		Thread parseThread = mParseThread;
		if (parseThread != null) {
			mIsThreadExit = true;
			mParseThread = null;
			parseThread.interrupt();
		}
		// A page parsed for the search being left is not shown and asks for no next page.
		mHandler.removeMessages(MESSAGE_SHOW_LINE);
	}

	/** 开始播放定时器 */
	private void runTimerPlay() {
		// The first tick fires after 500 ms, then one every 500 ms; ticks only post a message. The
		// only callers, startSearch (after clearPlay) and the play button (after stopPlay), have
		// already cancelled any previous timer, so one timer posts ticks at a time.
		mPlayTimer = new Timer();
		mPlayTimer.schedule(new PlayTask(), DELAY_TIMER_PLAY, DELAY_TIMER_PLAY);
	}

	/** 取消播放定时器 */
	private void cancelTimerPlay() {
		if (mPlayTimer != null) {
			mPlayTimer.cancel();
		}
		mPlayTimer = null;
	}

	/** 在地图上逐点绘制轨迹 */
	protected void showTrackInMap() {

		// 播放到已绘制的最后一个点时，再绘制新查询到的点
		if (mPlayPos >= mShowPos) {
			// The start marker is placed once, on the first tick that has a point, and the play
			// bar and status line appear at that moment.
			if ((mPlayPos == 0) && (mMarkerStart.isEmpty())) {
				// 显示起始点
				mMarkerStart = MARKER_ID_START;
				mMapView.insertVehicle(mMarkerStart, " ", mTrackDevice.getIcon());
				DeviceStatusInfo firstDev = mListValidTracks.get(0);
				mMapView.updateVehicle(mMarkerStart, 5, firstDev, true, mTrackDevice.isPerson(), mTrackDevice.getStatusVel());
				// 显示播放工具条和状态信息
				mLayoutPlay.setVisibility(View.VISIBLE);
				mLayoutStatus.setVisibility(View.VISIBLE);
			}
			// 显示所有点
			int nCount = mListLatLngPoints.size();
			// When playback reaches or passes the last drawn point, every point from there to the end
			// of the loaded list is pushed onto the line. Example: with 100 points loaded, point 0
			// pushes points 0–99. If a second page has brought the total to 180 when point 99 or a
			// later one plays, points 99–179 are pushed, so the new segment starts where the
			// previous one ended.
			displayTrackPointInMap(mListLatLngPoints.subList(mShowPos, nCount));
			// Index of the last point now on the line; the next batch is drawn only when mPlayPos
			// reaches it again.
			mShowPos = mListLatLngPoints.size() - 1;
		}

		// 再显示播放点
		DeviceStatusInfo devInfo = mListValidTracks.get(mPlayPos);
		GeoPoint mGeoPoint = mMapView.getGeoPoint(devInfo);

		// The play marker skips index 0, where the start marker stands, and the last currently
		// loaded index.
		if ((mPlayPos != 0) && (mPlayPos != (mListValidTracks.size() - 1))) {
			if (mMarkerPlay.isEmpty()) {
				mMarkerPlay = MARKER_ID_PLAY;
				mMapView.insertVehicle(mMarkerPlay, " ", mTrackDevice.getIcon());
			}
			mMapView.updateVehicle(mMarkerPlay, 0, devInfo, true, mTrackDevice.isPerson(), mTrackDevice.getStatusVel());
		}

		// 更新播放状态显示
		String strStatus = String.format("%d/%d  ", mPlayPos + 1, mListValidTracks.size());
		String strTime = devInfo.getGpsTime();
		mTvStatus.setText(strStatus + strTime);
		++mPlayPos;
	}

	/** 开始查询 */
	protected void startSearch() {
		clearPlay();
		mTvTitle.setText(getString(R.string.track_title) + "  -  " + mStrTitle);
		mLayoutPlay.setVisibility(View.INVISIBLE);
		mLayoutStatus.setVisibility(View.GONE);

		startPlay();
		showLoading();

		mCurrentPage = 1;
		mIsSearchFailed = mIsSearchFinished = false;
		searchPage();
	}

	/** 逐页查询轨迹点 */
	protected void searchPage() {
		QueryBuilder queryTrack = new QueryBuilder(mGDispatchApp.getServerAddress());
		if (!mGDispatchApp.is808Server()) {
			queryTrack.append("MobileAction_track.action?devIdno=");
			queryTrack.append(mVelIdNo);
		} else {
			queryTrack.append("StandardTrackAction_query.action?vehiIdno=");
			queryTrack.append(mVelIdNo);
		}
		queryTrack.append("currentPage", String.format("%d", mCurrentPage));
		queryTrack.append("pageRecords", String.format("%d", TRACK_PAGE_RECORD));
		queryTrack.append("begintime", DateUtil.dateSwitchString(mBegTime.getTime()));
		queryTrack.append("endtime", DateUtil.dateSwitchString(mEndTime.getTime()));
		queryTrack.append("&parkTime=0&distance=0");
		queryTrack.append("&toMap=" + mGDispatchApp.getMapType());
		queryTrack.append("&isWebApi=T");

		AsyncHttpClient.sendRequest(this, queryTrack.toString(), null, this.mTrackListener);
	}

	/** 开始播放轨迹 */
	protected void startPlay() {
		// Also serves to restart after stop: mShowPos 0 makes the first tick redraw the whole
		// loaded line, because stopPlay deleted it.
		mPlayPos = mShowPos = 0;
		mIsPause = mIsStop = false;
		updatePlayBtn();

		runTimerPlay();
	}

	/** 停止播放轨迹 */
	protected void stopPlay() {
		// Removes the timer, all markers and the line, but keeps the loaded lists, so a restart
		// replays the points already fetched.
		cancelTimerPlay();

		if (!mMarkerStart.isEmpty()) {
			mMapView.deleteVehicle(mMarkerStart);
			mMarkerStart = "";
		}
		if (!mMarkerEnd.isEmpty()) {
			mMapView.deleteVehicle(mMarkerEnd);
			mMarkerEnd = "";
		}
		if (!mMarkerPlay.isEmpty()) {
			mMapView.deleteVehicle(mMarkerPlay);
			mMarkerPlay = "";
		}

		if (mTrackId != null) {
			mWebView.loadUrl("javascript:trackDeleteTrack(" + mTrackId + ")");
			mTrackId = null;
		}

	}

	/** 清除播放轨迹信息，主要在重新开始时使用 */
	protected void clearPlay() {
		// The parser and the pending request are stopped before the lists are emptied, so the next
		// search starts from empty lists.
		stopParseThread();
		AsyncHttpClient.cancelRequest(this);

		stopPlay();

		mListAllTracks.clear();
		mListValidTracks.clear();
		mLstJsonTracks.clear();
		mListLatLngPoints.clear();
		// 清除状态，防止出现上次的状态提示
		mTvStatus.setText("");
		mLayoutPlay.setVisibility(View.INVISIBLE);
		mLayoutStatus.setVisibility(View.GONE);
	}

	@Override
	public boolean onWaitCancel() {
		AsyncHttpClient.cancelRequest(this);
		mGDispatchApp.SetIsPopupKeyBack(true);
		return false;
	}

	private void getBeginTime() {

		SelectTimeDialogEx dlg = new SelectTimeDialogEx(TrackPlayActivityBk.this,
				new MySelectTimeListenerEx(mLayoutBegTime), getString(R.string.select_time));
		dlg.setTime(mBegTime.get(Calendar.YEAR), mBegTime.get(Calendar.MONTH),
				mBegTime.get(Calendar.DAY_OF_MONTH), mBegTime.get(Calendar.HOUR_OF_DAY),
				mBegTime.get(Calendar.MINUTE), mBegTime.get(Calendar.SECOND));
		dlg.showSelectTime();
	}

	private void getEndTime() {

		SelectTimeDialogEx dlg = new SelectTimeDialogEx(TrackPlayActivityBk.this,
				new MySelectTimeListenerEx(mLayoutEndTime), getString(R.string.select_time));
		dlg.setTime(mEndTime.get(Calendar.YEAR), mEndTime.get(Calendar.MONTH), mEndTime
				.get(Calendar.DAY_OF_MONTH), mEndTime.get(Calendar.HOUR_OF_DAY), mEndTime
				.get(Calendar.MINUTE), mEndTime.get(Calendar.SECOND));
		dlg.showSelectTime();
	}

	// 菜单控件的点击监听器
	final class PlayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View paramView) {
			if (paramView.equals(mIvSearch)) {
				// The current playback is cleared before the popup opens, so it is gone even if
				// the popup is then cancelled.
				clearPlay();
				getPopupMenuWindow(mDevIdNo, 1);
			} else if (paramView.equals(mBtnPlay)) {
				if (!mIsStop) {
					mIsPause = !mIsPause;
					updatePlayBtn();
				} else {
					startPlay();
				}
			} else if (paramView.equals(mBtnStop)) {
				// A second press while stopped does nothing.
				if (!mIsStop) {
					stopPlay();
					mIsPause = true;
					updatePlayBtn();
					mIsStop = true;
				}
			} else if (paramView.equals(mBtnToday)) {
				mBtnToday.setBackgroundResource(R.drawable.btn_top_left);
				mBtnYesterDay.setBackgroundResource(R.drawable.btn_top_middle_night);
				mBtnBeforeYesterDay.setBackgroundResource(R.drawable.btn_top_right_night);
				// Today spans from 00:00:00 today to the current moment.
				mBegTime = Calendar.getInstance();
				mBegTime.set(Calendar.HOUR_OF_DAY, 0);
				mBegTime.set(Calendar.MINUTE, 0);
				mBegTime.set(Calendar.SECOND, 0);
				mEndTime = Calendar.getInstance();
				mTvBegTime.setText(DateUtil.dateSwitchString(mBegTime.getTime()));
				mTvEndTime.setText(DateUtil.dateSwitchString(mEndTime.getTime()));
			} else if (paramView.equals(mBtnYesterDay)) {
				mBtnToday.setBackgroundResource(R.drawable.btn_top_left_night);
				mBtnYesterDay.setBackgroundResource(R.drawable.btn_top_middle);
				mBtnBeforeYesterDay.setBackgroundResource(R.drawable.btn_top_right_night);
				mBegTime = Calendar.getInstance();
				// Yesterday spans 00:00:00 to 23:59:59 yesterday. The day-before-yesterday button
				// works the same way, two days back.
				mBegTime.add(Calendar.DATE, -1);
				mBegTime.set(Calendar.HOUR_OF_DAY, 0);
				mBegTime.set(Calendar.MINUTE, 0);
				mBegTime.set(Calendar.SECOND, 0);
				mEndTime = Calendar.getInstance();
				mEndTime.add(Calendar.DATE, -1);
				mEndTime.set(Calendar.HOUR_OF_DAY, 23);
				mEndTime.set(Calendar.MINUTE, 59);
				mEndTime.set(Calendar.SECOND, 59);
				mTvBegTime.setText(DateUtil.dateSwitchString(mBegTime.getTime()));
				mTvEndTime.setText(DateUtil.dateSwitchString(mEndTime.getTime()));
			} else if (paramView.equals(mBtnBeforeYesterDay)) {
				mBtnToday.setBackgroundResource(R.drawable.btn_top_left_night);
				mBtnYesterDay.setBackgroundResource(R.drawable.btn_top_middle_night);
				mBtnBeforeYesterDay.setBackgroundResource(R.drawable.btn_top_right);
				mBegTime = Calendar.getInstance();
				mBegTime.add(Calendar.DATE, -2);
				mBegTime.set(Calendar.HOUR_OF_DAY, 0);
				mBegTime.set(Calendar.MINUTE, 0);
				mBegTime.set(Calendar.SECOND, 0);
				mEndTime = Calendar.getInstance();
				mEndTime.add(Calendar.DATE, -2);
				mEndTime.set(Calendar.HOUR_OF_DAY, 23);
				mEndTime.set(Calendar.MINUTE, 59);
				mEndTime.set(Calendar.SECOND, 59);
				mTvBegTime.setText(DateUtil.dateSwitchString(mBegTime.getTime()));
				mTvEndTime.setText(DateUtil.dateSwitchString(mEndTime.getTime()));
			} else if (paramView.equals(mBtnCancle)) {
				popupMenuWindow.dismiss();
			} else if (paramView.equals(mBtnConfirm)) {
				// 校验开始、结束时间是否正确
				if (mBegTime.getTimeInMillis() >= mEndTime.getTimeInMillis()) {
					ToastUtil.showToast(getActivity(), R.string.select_time_tip);
					return;
				}

				// 校验查询时间在7天内
				if ((mEndTime.getTimeInMillis() - mBegTime.getTimeInMillis() > 7 * 86400 * 1000)) {
					ToastUtil.showToast(getActivity(), R.string.toast_not_exceed_7_day);
					return;
				}

				popupMenuWindow.dismiss();
				// The search itself runs later from the handler, after the popup has been
				// dismissed.
				Message message = new Message();
				message.what = MESSAGE_SEARCH_TRACK;
				mHandler.sendMessage(message);
			} else if (paramView.equals(mLayoutBegTime)) {
				getBeginTime();
			} else if (paramView.equals(mLayoutEndTime)) {
				getEndTime();
			}
		}
	}

	// 当用户在"轨迹回放"中选中时间之后，点"确定"按钮之后执行的方法
	final class MySelectTimeListenerEx implements SelectTimeDialogEx.SelectTimeListenerEx {
		private View mViewer;

		public MySelectTimeListenerEx(View viewer) {
			mViewer = viewer;
		}

		@Override
		public void onSelectTimeEx(int year, int month, int day, int hour, int minute, int second) {

			if (mViewer.equals(mLayoutBegTime) || mViewer.equals(mLayoutEndTime)) {
				// The calendar starts from now, so the field sets below leave its milliseconds at
				// their current value. The month is taken as 1-based and reduced by one for
				// Calendar's 0-based months.
				Calendar calDateTime = Calendar.getInstance();
				calDateTime.set(Calendar.YEAR, year);
				calDateTime.set(Calendar.MONTH, month - 1);
				calDateTime.set(Calendar.DAY_OF_MONTH, day);
				calDateTime.set(Calendar.HOUR_OF_DAY, hour);
				calDateTime.set(Calendar.MINUTE, minute);
				calDateTime.set(Calendar.SECOND, second);

				if (mViewer.equals(mLayoutBegTime)) {
					mBegTime = calDateTime;
					mTvBegTime.setText(DateUtil.dateSwitchString(mBegTime.getTime()));
				} else {
					mEndTime = calDateTime;
					mTvEndTime.setText(DateUtil.dateSwitchString(mEndTime.getTime()));
				}
			}

		}
	}

	// 处理绘制轨迹、开始查询和播放轨迹消息的 Handler
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_SHOW_LINE) {
				onShowLine();
			} else if (msg.what == MESSAGE_SEARCH_TRACK) {
				startSearch();
			} else if (msg.what == MESSAGE_PLAY_TRACK) {
				onPlayTrack();
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Runs on the Timer thread and only posts a tick, so all map and view work happens in the
	 * handler.
	 */
	final class PlayTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = MESSAGE_PLAY_TRACK;
			mHandler.sendMessage(message);
		}
	}

	/** 从查询信息中解析轨迹点信息 */
	final class ParseTrackPointsThread extends Thread {

		@Override
		public void run() {
			// The page buffer holds only this response's points; earlier pages are already copied
			// into the playback lists.
			mLstJsonTracks.clear();
			JSONArray jsonTracklist = null;
			try {
				// The array key depends on the server kind. A missing key leaves the array null,
				// so the page yields no points.
				if (!mGDispatchApp.is808Server()) {
					jsonTracklist = mJsonTrack.getJSONArray("tracks");
				} else {
					jsonTracklist = mJsonTrack.getJSONArray("infos");
				}
			} catch (Exception excp) {

			}
			if ((jsonTracklist != null) && (jsonTracklist.length() > 0)) {
				DeviceStatusInfo jsonTrack;
				// The loop stops early as soon as this thread is no longer the current parser.
				for (int i = 0; i < jsonTracklist.length() && mParseThread == this; i++) {
					try {
						JSONObject jsonTrackObj = jsonTracklist.getJSONObject(i);
						if (!mGDispatchApp.is808Server()) {
							jsonTrack = (DeviceStatusInfo) JsonUtil.fromJsonToJava(getActivity(), jsonTrackObj,
									DeviceStatusInfo.class);
						} else {
							DeviceStatusLite temp = (DeviceStatusLite) JsonUtil.fromJsonToJava(
									TrackPlayActivityBk.this, jsonTrackObj, DeviceStatusLite.class);
							// Records from the 808 server are parsed as the lighter model and
							// converted to DeviceStatusInfo.
							jsonTrack = SplashActivity.copyStatusLite(temp);
						}
						// Every parsed point is marked online before it is drawn.
						jsonTrack.setOnline(1);
						int nStatus1 = jsonTrack.getStatus1();
						// Only points whose status passes the GPS check are played and drawn;
						// every parsed point is also kept in mListAllTracks.
						if (GpsUtil.isGpsValid(nStatus1)) {
							mLstJsonTracks.add(jsonTrack);
						}
						mListAllTracks.add(jsonTrack);
					} catch (Exception e) {

					}
				}
			}
			// A parser that was stopped leaves the lists and the paging to the search now running.
			if (mParseThread != this) {
				return;
			}
			try {
				// 已是最后一页时，标记查询结束
				JSONObject jsonPager = mJsonTrack.getJSONObject("pagination");
				if (jsonPager != null) {
					int nCurrentPage = jsonPager.getInt("currentPage");
					int nTotalCount = jsonPager.getInt("totalPages");
					if (nCurrentPage >= nTotalCount) {
						mIsSearchFinished = true;
					}
				} else {
					mIsSearchFinished = true;
				}
			} catch (Exception exp) {
				mIsSearchFinished = true;
			}

			// 更新地图上显示轨迹
			Message message = new Message();
			message.what = MESSAGE_SHOW_LINE;
			mHandler.sendMessage(message);
		}
	}

	final class TrackAsyncResponseListener extends AbstractAsyncResponseListener {

		@Override
		protected void onSuccess(JSONObject response) {
			// Activity 已经被finish时，不需要采取任何措施
			if(getActivity().isFinishing()){
				return;
			}
			int result = 0;
			try {
				result = response.getInt("result");
				if (result == 0) {
					mJsonTrack = response;

					// The response is parsed off the main thread, and its points reach the lists
					// through MESSAGE_SHOW_LINE.
					startParseThread();
				} else {
					ToastUtil.showToast(getActivity(), getString(R.string.track_search_failed) + " " + result);
					hideWaitDialog();
					// Marking the search finished lets playback end with whatever was already
					// loaded; onPlayTrack then shows either the finished toast or the no-track
					// toast.
					mIsSearchFinished = true;
					mIsSearchFailed = true;
				}
			} catch (Exception localException) {
				localException.printStackTrace();
				ToastUtil.showToast(getActivity(), R.string.track_search_failed);
				hideWaitDialog();
				mIsSearchFinished = true;
				mIsSearchFailed = true;
			}
		}

		@Override
		protected void onFailure(Throwable e) {
			// Activity 已经被finish时，不需要采取任何措施
			if(getActivity().isFinishing()){
				return;
			}
			// The same handling as a non-zero result: the search ends and the wait dialog closes.
			mIsSearchFinished = true;
			mIsSearchFailed = true;
			ToastUtil.showToast(getActivity(), R.string.track_search_failed);
			hideWaitDialog();
		}
	}

	public final class MyMapViewListener implements MapWebView.MapViewListener {

		@Override
		public void MonitorOnclick(String message) {
			ToastUtil.showToast(getActivity(), "MonitorActivity hello world");
		}

		@Override
		public void onLoadMapSuc() {
		}

	}

	/**
	 * Returns this activity; the inner classes use it where an Activity or Context is needed.
	 */
	public Activity getActivity() {
		return this;
	}
}
