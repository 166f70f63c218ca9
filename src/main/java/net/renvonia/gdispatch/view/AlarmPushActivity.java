/*
 * Screen for choosing which alarm types are pushed and for turning push on or off. onCreate builds
 * one group of alarm types, keeping only those the app's web check accepts, and marks each one
 * from the app's saved choice. It then hands the group list and the child map to the
 * expandable-list adapter. The toggle stores the on/off state in preferences and in the app, then
 * reports it to the server. Select-all and clear flip every child's check flag, and save sends the
 * joined codes of checked types after a confirmation dialog. onDestroy cancels pending requests
 * and clears both lists.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.http.AsyncResponseListener;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.AlarmPushExtendableListViewAdapter;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.bean.AlarmPushInfoBean;
import net.renvonia.gdispatch.cmsv6.push.jiguang.JiGuangPushAlarmApi;
import net.renvonia.gdispatch.widget.NestedExpandaleListView;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmPushActivity extends AppCompatActivity {
	private static final Logger logger = LoggerFactory.getLogger();

	private GDispatchApp gViewerApp;

	private SharedPreferences mPreferences;
	private Context mContext;

	private ImageView mIvReturn;// 退出
	
	private ImageView mIvChoiceAll;// choice
	
	private ImageView mIvChoiceNone;
	
	private TextView mTvSave;// 提交
	
	private ScrollView mScrollView;
	
	private Dialog mSaveDialog;
	
	private ToggleButton mBtnPushAlarm;
	
	// 父列表
	private String mGroupStr[] = new String[1];

	// 子列表
	private Map<Integer, List<AlarmPushInfoBean>> mMapAlarmPushLst = new HashMap<Integer, List<AlarmPushInfoBean>>();// 扩展列表视图
	/**
	 * Holds only the titles of groups that received at least one child, in step with the keys of
	 * mMapAlarmPushLst, so the same index names the same group in both.
	 */
	private ArrayList<String> mGroupLst = new ArrayList<String>();// 父视图列表
	
	private NestedExpandaleListView mExpandableListView;
	
	// 要显示的二级类型的适配器
	private AlarmPushExtendableListViewAdapter mAlarmExtendableListViewAdapter;
	
	//从上次选择的项目设置到APP，应为通消息时有改变
	private Map<Integer, Integer> mMapAppPushAlarm;

	// 设置是否选中监听器
	final class PushAlarmClickListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {

			// The state is committed under push_alarm before the server is told, so the local
			// choice does not depend on the request succeeding.
			SharedPreferences.Editor editor = mPreferences.edit();

			gViewerApp.setAlarmPush(isChecked);
			editor.putBoolean("push_alarm", isChecked);
			editor.commit();

			 // enablePush carries 1 when checked and 0 when not; appType and type are sent as a
			 // fixed 2, and register takes getmPushAlarmRid().
			 String url = gViewerApp.getServerAddress()+ "LoginAction_enablePush.action?" + "&appType="+ "2"
					 +"&register="+ gViewerApp.getmPushAlarmRid() + "&type="+ "2"
					+ "&language="+ gViewerApp.getLanguage()+"&enablePush="+(isChecked?1:0);;

			 // Turning push off stops the local push at once, without waiting for the server
			 // reply; turning it on does nothing locally here.
			 if(!isChecked)
			 {
				 JiGuangPushAlarmApi.stopPushAlarm(getApplicationContext());
			 }
			 
			 AsyncHttpClient.sendRequest(AlarmPushActivity.this, url, null,new PushAlarmResponseListener());
			 ToastUtil.showToast(AlarmPushActivity.this, R.string.alarmpush_change_tip);
		}		
	}
	
	//向web更改选中状态
	final class PushAlarmResponseListener extends AbstractAsyncResponseListener implements AsyncResponseListener {
		@Override
		protected void onSuccess(JSONObject response) {
			// Responses that arrive after the screen has started finishing are ignored.
			if (isFinishing()) {
				return;
			}
			
			logger.log(Level.INFO, "PushAlarmResponseListener " + response.toString());
		}

		@Override
		protected void onFailure(Throwable error) {
			if (isFinishing()) {
				return;
			}
		}
	}	
	
	// 提交监听器
	final class AlarmPushClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.equals(mTvSave)) {			

				// 保存
				if (mSaveDialog == null) {
					logger.log(Level.INFO, "LogoutResponseListener mSaveDialog");
				}
				// A new dialog is built on every tap and replaces the reference that onDestroy
				// dismisses.
				mSaveDialog = new AlertDialog.Builder(AlarmPushActivity.this)
						.setTitle(R.string.exit_title)
						.setMessage(R.string.setting_push_alarm_dialog)
						.setPositiveButton(getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// Joins the codes of checked children, each followed by a
										// comma. For example, checked types 2 and 67 give "2,67,",
										// and nothing checked gives an empty string.
										String alarmTypeStr = "";
										
										// 取到二级类型
										for (int i = 0; i < mGroupStr.length; i++) {
											
											List<AlarmPushInfoBean> aList = mMapAlarmPushLst.get(i);
											if (aList != null) {
												for (int j = 0; j < aList.size(); j++) {
													if (aList.get(j).isAlarmCheck()) {

														alarmTypeStr += (aList.get(j).getAlarmStr());
														alarmTypeStr += ",";
													}
												}
											}
										}

										// With nothing checked, the app's saved selection is left
										// as it was, but the empty string is still sent to the
										// server below.
										if(!alarmTypeStr.isEmpty())
										{
											mMapAppPushAlarm.clear();
											gViewerApp.setUserAppPushAlarm(alarmTypeStr);
										}
										
										 AsyncHttpClient.sendRequest(AlarmPushActivity.this, gViewerApp.getServerAddress() + "LoginAction_saveOrUpdateAppAlarmPush.action?"+"armString="+alarmTypeStr, null,new PushAlarmInfoResponseListener());
										
										mSaveDialog.dismiss();
									}
								})
						.setNegativeButton(getString(R.string.cancel), null)
						.create();
				mSaveDialog.show();
			}
			//全选
			else if(v.equals(mIvChoiceAll))
			{			
				// 取到二级类型
				for (int i = 0; i < mGroupStr.length; i++) {
					
					// Only the data flags change here; notifyDataSetChanged below redraws the
					// rows.
					List<AlarmPushInfoBean> aList = mMapAlarmPushLst.get(i);
					if (aList != null) {
						for (int j = 0; j < aList.size(); j++) {
							aList.get(j).setAlarmCheck(true);
						}
					}
				}
				mAlarmExtendableListViewAdapter.notifyDataSetChanged();
			}
			//全不选
			else if(v.equals(mIvChoiceNone))
			{
				// 取到二级类型
				for (int i = 0; i < mGroupStr.length; i++) {
					
					List<AlarmPushInfoBean> aList = mMapAlarmPushLst.get(i);
					if (aList != null) {
						for (int j = 0; j < aList.size(); j++) {
							aList.get(j).setAlarmCheck(false);
						}
					}
				}
				mAlarmExtendableListViewAdapter.notifyDataSetChanged();
			}			
		}
	}
	
	//向web提交选中报警信息
	final class PushAlarmInfoResponseListener extends AbstractAsyncResponseListener implements AsyncResponseListener {
		@Override
		protected void onSuccess(JSONObject response) throws JSONException {
			if (isFinishing()) {
				return;
			}
			
			// getInt throws JSONException when result is absent. Only 0 shows the saved tip; any
			// other value shows nothing.
			int ret = response.getInt("result");
			if (ret == 0) {
				
				ToastUtil.showToast(AlarmPushActivity.this,
						R.string.alarmpush_save_tip);
			}
		}

		@Override
		protected void onFailure(Throwable error) 
		{
			if (isFinishing()) {
				return;
			}
			logger.log(Level.ERROR, "PushAlarmInfoResponseListener " + error);
			ToastUtil.showToast(AlarmPushActivity.this, R.string.save_failed);
		}
	}	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_push);
		
		// The application object supplies the push state, the web and app alarm checks and the
		// server address used throughout this screen.
		gViewerApp = (GDispatchApp) getActivity().getApplication();
		mContext = getApplicationContext();		
		PropertyConfigurator.getConfigurator(getActivity()).configure();
		
		mPreferences = getActivity().getSharedPreferences("net.renvonia.gdispatch_cmsv9", MODE_PRIVATE);
		
		mIvReturn = (ImageView) this.findViewById(R.id.alarm_push_iv_back);
		mTvSave = (TextView) this.findViewById(R.id.alarm_push_save);
		
		mIvChoiceAll = (ImageView) this.findViewById(R.id.setting_layout_choice_all);
		mIvChoiceNone = (ImageView) this.findViewById(R.id.setting_layout_choice_none);
		
		mScrollView = (ScrollView) this.findViewById(R.id.alarm_push_sv);
		
		// This is the same map that save clears once a new non-empty selection is stored in the
		// app.
		mMapAppPushAlarm = gViewerApp.getUserAppPushAlarmMap();//从上次选择的项目设置到APP，应为通消息时有改变

		AlarmPushClickListener alarmPushClickListener = new AlarmPushClickListener();
		mTvSave.setOnClickListener(alarmPushClickListener);
		mIvChoiceAll.setOnClickListener(alarmPushClickListener);
		mIvChoiceNone.setOnClickListener(alarmPushClickListener);
		
		//初始化指定的设备报警信息
		mGroupStr[0] = mContext.getString(R.string.setting_push_alarm_info);

		// nNum counts only kept groups, so a group with no allowed types leaves no gap in the map
		// keys.
		int nNum = 0;
		// One pass per group title; only index 0 is filled, so exactly one group is built.
		for (int i = 0; i < mGroupStr.length; i++) {
			String groupStr = "";
			String alarmTypeStr = "";
			String alarmTypeStrSim="";
			
			// 创建二级item集合
			ArrayList<AlarmPushInfoBean> aList = new ArrayList<AlarmPushInfoBean>();			
			
			if (i == 0) {

				groupStr = mGroupStr[0];
				// Labels are joined in the same order as the codes on the string below, because
				// JudeAlarmPushTypeStatus pairs them by index. For example, index 2 pairs code 67
				// with alarm_push_alarm_type_67.
				alarmTypeStrSim += mContext.getString(R.string.alarm_push_alarm_type_2);
				alarmTypeStrSim += ",";
				alarmTypeStrSim += mContext.getString(R.string.alarm_push_alarm_type_17);
				alarmTypeStrSim += ",";
				alarmTypeStrSim += mContext.getString(R.string.alarm_push_alarm_type_67);
				alarmTypeStrSim += ",";				
				alarmTypeStrSim += mContext.getString(R.string.alarm_push_alarm_type_150);
				alarmTypeStrSim += ",";			
				alarmTypeStrSim += mContext.getString(R.string.alarm_push_alarm_type_211);
				alarmTypeStrSim += ",";	
				alarmTypeStrSim += mContext.getString(R.string.alarm_push_alarm_type_302);
				
				alarmTypeStr = "2,17,67,150,211,302";
			}

			// 取到二级类型
			if (JudeAlarmPushTypeStatus(alarmTypeStr,alarmTypeStrSim, aList)) {
				// A group is shown only when at least one of its types passed the web check.
				mGroupLst.add(groupStr);
				mMapAlarmPushLst.put(nNum, aList);
				nNum++;
			}
		}
		
		// Highlights the back button while it is pressed and clears the highlight on release or
		// cancel; returning false lets the click listener below still run.
		mIvReturn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					v.setBackgroundColor(getResources().getColor(
							R.color.title_btn_select_color));
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});
		
		mIvReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlarmPushActivity.this.finish();
				
				setResult(0,null);
			}
		});
		
		LinearLayout lyAlarmPush = (LinearLayout) findViewById(R.id.setting_layout_pushalarm);

		mBtnPushAlarm = (ToggleButton) findViewById(R.id.setting_pushalarm_check);

		// The saved state is set before the listener is attached, so restoring it does not send a
		// server request.
		mBtnPushAlarm.setChecked(gViewerApp.getAlarmPush());

		mAlarmExtendableListViewAdapter = new AlarmPushExtendableListViewAdapter(mContext, gViewerApp, mGroupLst, mMapAlarmPushLst);

		// toggle button状态发生改变时
		mBtnPushAlarm.setOnCheckedChangeListener(new PushAlarmClickListener());
		
		mExpandableListView = (NestedExpandaleListView) findViewById(R.id.expend_list);
		mExpandableListView.setAdapter(mAlarmExtendableListViewAdapter);
		mExpandableListView.setDivider(null);
		// 去掉前面的小箭头
		mExpandableListView.setGroupIndicator(null);
		
		// 父视图点击不做拦截
		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning false keeps the default expand and collapse behaviour.
						return false;
					}
				});
		
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {       
            // Shows the child's code string from getAlarmStr as a toast; returning true marks the
            // click as handled.
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id) {  
            	List<AlarmPushInfoBean> aList = mMapAlarmPushLst.get(groupPosition);
            	AlarmPushInfoBean aBeanInfo = aList.get(childPosition);
            	Toast.makeText(mContext,aBeanInfo.getAlarmStr(), Toast.LENGTH_SHORT).show();     
                return  true;  
            }
        });
		
		mScrollView.setFocusable(true);
		mScrollView.setFocusableInTouchMode(true);
		mScrollView.requestFocus();
	}

	@Override
	public void onDestroy() {
		
		// Requests were sent with this activity as their first argument, and the same object is
		// passed here to cancel them.
		AsyncHttpClient.cancelRequest(this);
		
		if (null != mSaveDialog) {
			mSaveDialog.dismiss();
		}

		if(mMapAlarmPushLst != null)
		{
			mMapAlarmPushLst.clear();
		}
		
		if(mGroupLst != null)
		{
			mGroupLst.clear();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 判断报警类型对应的状态数据
	 * @param alarmTypeStr
	 * @param alarmTypeStrSim
	 * @param aList
	 */
	private boolean JudeAlarmPushTypeStatus(String alarmTypeStr, String alarmTypeStrSim,List<AlarmPushInfoBean> aList) {
		
		// Builds one bean per accepted code and returns true if any was added; a null list returns
		// false with nothing built.
		if (aList == null) {
			return false;
		}
		
		boolean bRet = false;
		
		String alarmTypeArry[] = alarmTypeStr.split(",");
		// Labels are split on commas too, so a label that contains a comma would shift every later
		// label onto the wrong code.
		String alarmTypeStrSimArry[] = alarmTypeStrSim.split(",");
		
		for(int i=0;i<alarmTypeArry.length;i++)
		{
			// Empty pieces, such as one after a trailing comma, are skipped; any other non-number
			// makes parseInt throw NumberFormatException.
			if(alarmTypeArry[i].equals(""))
			{
				continue;
			}
			
			int tempAlarmType = Integer.parseInt(alarmTypeArry[i]);
			
			// Codes that gViewerApp.checkWebPushAlarm rejects are left out of the list entirely.
			if(gViewerApp.checkWebPushAlarm(tempAlarmType))
			{
				String alarmStr = alarmTypeStrSimArry[i];
				
				//判断当前节点当前项是被选中的
				boolean bAlarmCheck = gViewerApp.checkAppPushAlarm(tempAlarmType);
				
				if(tempAlarmType == 11)
				{
					Log.v("aaa","alarmTypeStrSim" + alarmStr);
				}
				
				AlarmPushInfoBean aBean = new AlarmPushInfoBean();
				aBean.setAlarmTypeStr(alarmStr);
				// The initial check state comes from gViewerApp.checkAppPushAlarm for this code,
				// so the screen opens showing the saved selection.
				aBean.setAlarmCheck(bAlarmCheck);
				aBean.setAlarmType(tempAlarmType);
				// AlarmStr holds the numeric code as text, and it is what save joins and what a
				// child click shows; AlarmTypeStr holds the label.
				aBean.setAlarmStr(alarmTypeArry[i]);
				
				aList.add(aBean);			
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Returns this activity itself, for the calls in onCreate that need an Activity.
	 */
	public Activity getActivity() {
		return AlarmPushActivity.this;
	}
}
