/*
 * Shows the push alarm messages from the application's alarm list in a pull-to-refresh list titled
 * with the device id passed in the launching intent. Deletions remove entries from that same list
 * object obtained from the application. Refresh gestures only post a message to the handler, which
 * runs loadAlarmInfo on the main thread to update the page index and completion flags, reveal the
 * list and stop the refresh animation. A tap opens the alarm's detail page in WebViewActivity, and
 * a long press offers to delete the alarm from the alarm_log table and from the list.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.renvonia.common.util.QueryBuilder;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.PushAlarmMsgAdapter;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmMsg;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

public class ShowPushAlarmInfoActivity extends Activity{
	
	private GDispatchApp gDispatchApp;
	private SQLiteDatabase mDatabase;
	SharedPreferences mPreferences;
	
	private Dialog 	mAlarmInfoDelDialog;		// 删除信息对话框

	private Integer	mPushAlarmType;
	
	private PullToRefreshListView 	mListView;
	
	private TextView  mTextTitle;
	private ImageView mIvReturn;
	private String    mDevName;
	private VehicleInfo     mVehicleInfo;

	private String    mShowTitle;
	private PushAlarmMsgAdapter mAdapter;
	
	/**
	 * Obtained from the application in onCreate; tap and long-press positions index into it, and
	 * the long-press deletion removes from it.
	 */
	private List<PushAlarmMsg> mListPushAlarmMsg = null;
	/**
	 * Created with the activity on the main thread, so its messages are handled on that thread
	 * after the current callback returns.
	 */
	private MyHandler mMyHandle = new MyHandler();
	/**
	 * Paging state for loadAlarmInfo: mIsFinished marks that the last page was reached, and
	 * noAlarmInfoData starts true, so the counting branch there runs only while both flags are
	 * false.
	 */
	boolean mIsFinished=false;
	private Integer mPageIndex = 0;//页面索引
	private Integer mPageCount = 100;//每页的数量
	private boolean noAlarmInfoData = true;
	
	private static final Logger logger = LoggerFactory.getLogger();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_alarm_info_item);
		
		// Loads the microlog4android configuration before this activity's logger is used.
		PropertyConfigurator.getConfigurator(this).configure();
		mPreferences=getSharedPreferences("net.renvonia.gdispatch_cmsv9",Activity.MODE_PRIVATE);
		 gDispatchApp = (GDispatchApp)getApplication();
		 mListPushAlarmMsg=gDispatchApp.getVehiAlarmMsgList();
		 Intent intent = getIntent();
		 mDevName = intent.getStringExtra("pushDevIdno");
		 mPushAlarmType=intent.getIntExtra("pushListType", 3);

		 mVehicleInfo = gDispatchApp.findVehicleWithVehiIdno(mDevName);


		 mTextTitle=(TextView)findViewById(R.id.push_alarm_info_textview_title);
		 mTextTitle.setText(mDevName);
		 
		 mDatabase = gDispatchApp.getDataBase();
		 mIvReturn=(ImageView)findViewById(R.id.push_alarm_info_iv_back);
		 // Highlights the back icon while it is pressed and clears it on release or cancel;
		 // returning false leaves the event unconsumed so the click listener below still fires.
		 mIvReturn.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));	
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)  {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		 });
		 // Closes this screen with a cancelled result.
		 mIvReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPushAlarmInfoActivity.this.finish();
				ShowPushAlarmInfoActivity.this.setResult(RESULT_CANCELED, null);
			}
		 });
		 
		 
		 
        mListView = (PullToRefreshListView) findViewById(R.id.lyPushAlarmInfo_lvAlarmInfo);
		
	   mListView.getRefreshableView().setDivider(null);
	   mListView.getRefreshableView().setSelector(android.R.color.transparent);
   	   mListView.setOnRefreshListener(new ListViewReflashListener());				//监听下拉刷新
   	   mListView.setOnItemClickListener(new MsgListClickListener());				//监听单击条目显示详细信息
       mListView.getRefreshableView().setOnItemLongClickListener(new MsgListLongClickListener());	//监听长按条目删除
       // BOTH enables the pull-down and pull-up gestures, handled by onPullDownToRefresh and
       // onPullUpToRefresh respectively.
       mListView.setMode(PullToRefreshBase.Mode.BOTH);
        
       // Labels are set only on the start (pull-down) loading layout; the end layout keeps the
       // library's own labels.
       ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
	   startLabels.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
	   startLabels.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
	   startLabels.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
	   // Starts the refresh indicator at once; loadAlarmInfo ends it through onRefreshComplete.
	   mListView.setRefreshing();
        
       mAdapter = new PushAlarmMsgAdapter(getApplicationContext(), getActivity());
	   mListView.setAdapter(mAdapter);
	   // The list stays hidden until loadAlarmInfo makes it visible; the queued message is handled
	   // only after onCreate returns, so the adapter already holds its data by then.
	   mListView.setVisibility(View.GONE);
	   mMyHandle.sendEmptyMessage(0);
	   mAdapter.setData(mListPushAlarmMsg);
	   mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	/**
	 * 打开报警信息
	 */
	protected void showAlarmInfo(int position) {
		
		// position counts a header row above the items, hence the minus one: a tap on position 3
		// opens the message at index 2.
		PushAlarmMsg msg = mListPushAlarmMsg.get(position-1);
		
		QueryBuilder queryBuilder = new QueryBuilder(gDispatchApp.getServerAddress());
		String jsession=gDispatchApp.getJsessionTmp();
		int toMap=gDispatchApp.getMapType();
		int armType=msg.getAlarmType();
		
		// A map type of 3 is sent to the page as 9; every other value passes unchanged.
		if (toMap==3) {
			toMap=9;
		}
		// Alarm type 150 uses a separate page whose query carries image files, person and
		// parameter fields and the terminal id of the vehicle found by the message's vehicle id,
		// but no session id; every other type uses the mobile alarm detail page.
		if (armType==150) {
			VehicleInfo info = gDispatchApp.findVehicleWithVehiIdno(msg.getVehiIDNO());
			queryBuilder.append("808gps/PoliceManagement/controlListPepole.html?");
			queryBuilder.append("&files=" + encodeParam(msg.getAlarmImgFile()));
			queryBuilder.append("&alarmInfo=" + encodeParam(msg.getArmInfo()));
			queryBuilder.append("&armStartTime=" +msg.getTime());
			queryBuilder.append("&peopleId=" + msg.getP3());
			queryBuilder.append("&param1=" + msg.getP1());
			queryBuilder.append("&param2=" + msg.getP2());
			queryBuilder.append("&vehiId=" + info.getTerminalId());
			queryBuilder.append("&language=" + gDispatchApp.getLanguage());
			queryBuilder.append("&guid=" + msg.getAlarmGuid());
			queryBuilder.append("&address=" + encodeParam(msg.getArmAddress()));
			queryBuilder.append("&status=" + msg.getHandelStatus());
		}else{//普通报警
			queryBuilder.append("808gps/mobile/alarmDetailMobile.html?VehiIDNO=");
			queryBuilder.append(encodeParam(msg.getVehiIDNO()));	
			queryBuilder.append("&ArmGuid="+ msg.getAlarmGuid());
			queryBuilder.append("&ArmTime="+ msg.getTime());
			queryBuilder.append("&armType="+armType);
			queryBuilder.append("&jsession="+jsession);
			queryBuilder.append("&alarmHandle="+msg.getHandelStatus());

			queryBuilder.append("&policeName="+encodeParam(mDevName));
			queryBuilder.append("&toMap="+toMap);
			queryBuilder.append("&language="+gDispatchApp.getLanguage());
			// Each privilege check becomes 1 or 0 in the query.
			int hasTTs=gDispatchApp.checkPrivi("656")?1:0;
			queryBuilder.append("&hasTTs="+hasTTs);
			
			int hasHp=gDispatchApp.checkPrivi("680")?1:0;
			queryBuilder.append("&hasHp="+hasHp);
		}
		String url = queryBuilder.toString();
		// isPolice=1 is appended after the builder output, and only for alarm types other than
		// 150.
		if (armType != 150) {
			url+="&isPolice="+1;
		}
		// 日志中隐藏会话标识
		String logUrl = (jsession != null && !jsession.isEmpty()) ? url.replace(jsession, "***") : url;
		logger.log(Level.INFO, "ShowPushAlarmInfoActivity url="+logUrl);
		// Only the logged copy is masked; the web view receives the full url, including any
		// session id, with mShowTitle as its title.
		Intent intent=new Intent();
 		intent.putExtra("title", mShowTitle);
		intent.putExtra("url", url);
		intent.setClass(this, WebViewActivity.class);
		startActivityForResult(intent, 1);
	}
	

	/**
	 * Applies UTF-8 form encoding, then turns the plus used for spaces into %20; a literal plus is
	 * already %2B, so only spaces change: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc". A null
	 * value becomes the text "null". UTF-8 is required on every Java platform, so the raw-text
	 * fallback is not expected to run.
	 */
	static String encodeParam(Object value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * 加载报警信息 
	 */

	private void loadAlarmInfo() {
		// Counts the messages from mPageIndex * mPageCount to the end of the list; exactly one
		// full page advances the index, and any other count ends paging. With 200 messages and
		// mPageIndex 1 the start is 100 and the count is 100, so mPageIndex becomes 2; with 150
		// messages the count is 50 and paging stops.
		if (!mIsFinished && !noAlarmInfoData) {
					Integer startIndex = mPageIndex * mPageCount;       //当前页的起始行序号；mPageIndex为页码
					int index = 0;                      //当前页数据条数
					for (int i = startIndex; i < mListPushAlarmMsg.size(); i++) {
						index++;
					}
					if (index == mPageCount) {
						mIsFinished = false;
						mPageIndex=mPageIndex + 1;
					} else {//当前页面已经是最后一页了
						mIsFinished = true;
						noAlarmInfoData = true;
						mListView.setVisibility(View.VISIBLE);
						ToastUtil.showToast(ShowPushAlarmInfoActivity.this, R.string.toast_load_all_data);
					}
		} else{
					ToastUtil.showToast(ShowPushAlarmInfoActivity.this, R.string.toast_load_all_data);
			}
			// Both branches reveal the list and stop the refresh animation started by
			// setRefreshing or by a pull gesture.
			mListView.setVisibility(View.VISIBLE);
			mListView.onRefreshComplete();
	}
		
	final class MyHandler extends Handler {
		/**
		 * Every message, whatever its what value, runs loadAlarmInfo on the handler's thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadAlarmInfo();                   //调用加载报警信息方法，
		}
	}

	/**
	 * 返回当前Activity
	 */
	public Activity getActivity() {
		return this;
	}

	/**
	 * 监听动作
	 */
	final class ListViewReflashListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-down restarts paging from the first page.
			mPageIndex=0;
			mIsFinished=false;
			mMyHandle.sendEmptyMessage(0);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Setting the finished flag makes loadAlarmInfo only show the all-loaded toast, reveal
			// the list and end the refresh.
			mIsFinished = true;
			mMyHandle.sendEmptyMessage(0);
			}
	}

	 /**
     * 监听单击条目显示详细信息
     */
	final class MsgListClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			showAlarmInfo(position);
		}

	}


	/**
	 * 监听长按条目删除
	 */
	final class MsgListLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			 // Shifted by one for the header row, as in showAlarmInfo, and kept final so the
			 // dialog callback can use it.
			 final int nPosition = position-1;
			 
		final 	PushAlarmMsg content=mListPushAlarmMsg.get(nPosition);
			mAlarmInfoDelDialog =	new AlertDialog.Builder(getActivity())
            .setTitle(R.string.push_alarm_notice)// 设置对话框标题
            .setMessage(R.string.push_alarm_del_current_alarm)// 设置显示的内容

            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {// 添加确定按钮

                        @Override
                        public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                        	 // Without a database nothing is deleted, neither the row nor the list
                        	 // entry.
                        	 if (mDatabase == null) {
							return;
						}
                             // The row is matched by the alarm's GUID; then the same entry is
                             // removed from the list, loadAlarmInfo reruns through the handler and
                             // the adapter is told to redraw.
                             mDatabase.delete("alarm_log", "ArmGuid =?", new String[] {content.getAlarmGuid()});
                             mListPushAlarmMsg.remove(nPosition);
					       	   mMyHandle.sendEmptyMessage(0);
					       	   mAdapter.notifyDataSetChanged();
                        }
            }).setNegativeButton(getString(R.string.cancel), null).create();// 创建

			mAlarmInfoDelDialog.show();
			// Returning true consumes the long press so no item click follows it.
			return true;
		}

	}
}
