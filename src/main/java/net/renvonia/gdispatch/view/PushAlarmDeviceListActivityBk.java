/*
 * Shows a paged list with one row per vehicle that has pushed alarms, backed by a vehicle list
 * taken from the application object and the alarm_log SQLite table. onCreate wires the views, then
 * calls initView to build the adapter and getData to copy the first page into the shown list.
 * Scrolling to the last row loads another page after one second, and a broadcast receiver
 * registered in onResume merges each newly pushed alarm into the shown list. Deleting one vehicle
 * or all alarms removes database rows and list entries, then broadcasts the removed alarm count.
 * Tapping a row marks its alarms read, sorts them newest first and opens the detail screen.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.renvonia.common.util.DateUtil;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.AlarmOneAdapter;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmMsg;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmVehicleInfo;
import net.renvonia.gdispatch.widget.SimpleDividerItemDecoration;
import net.renvonia.gdispatch.widget.SwipeItemLayout;

public class PushAlarmDeviceListActivityBk extends AppCompatActivity {

    private Context mContext;
    private GDispatchApp gDispatchApp;
    private SQLiteDatabase mDatabase;

    private RecyclerView mAlarmRecyclerView;
    private SwipeRefreshLayout mSRefresh;
    private Handler handler = new Handler();
    private AlarmOneAdapter mAdapter;
    /**
     * Stays true from the moment a delayed page load is scheduled until getData has run, so the
     * scroll events that keep arriving at the bottom do not queue more loads.
     */
    private boolean mIsLoading;

    private static final Logger logger = LoggerFactory.getLogger();
    private Dialog mDelDialog;
    private ImageView mIvPushAlarmSetting;//通知及业务设置
    private ImageView mIvPushDel;//全部清空
    private LinearLayout mDriveEventListContent;
    protected RelativeLayout mDriveEventListLayoutNull;
    /**
     * The adapter holds this list and it is also passed to the application, so it is changed in
     * place and never replaced.
     */
    private List<PushAlarmVehicleInfo> mShowVehiMessageList= new ArrayList<>();
    /**
     * Source of all rows, read from the application in onCreate; getData and onResume call size()
     * on it, so it must not be null.
     */
    private List<PushAlarmVehicleInfo> VehiMessageList=null;
    private MessageReceiver mMessageReceiver;
    private SharedPreferences mPreferences;
    /**
     * mPageCount is the number of vehicles not yet shown that one getData call adds.
     */
    private Integer mPageIndex = 0,mPageCount = 10;
    /**
     * Set once the shown list covers the source; after that getData only switches the adapter to
     * its finished state.
     */
    private boolean mIsFinished=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_device_list_bk);
        gDispatchApp = (GDispatchApp) getApplication();
        PropertyConfigurator.getConfigurator(this).configure();
        mPreferences = getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);
        mContext = getApplicationContext();
        mDatabase = gDispatchApp.getDataBase();
        VehiMessageList=gDispatchApp.getVehiAlarmInfoList();
        // The list is passed while still empty; getData fills it in place later.
        gDispatchApp.setShowVehiAlarmInfoList(mShowVehiMessageList);
        mDriveEventListContent = (LinearLayout)findViewById(R.id.driveEventList_LlyContent);
        mDriveEventListLayoutNull = (RelativeLayout)findViewById(R.id.lyListContent_lyNull);
        mIvPushDel = (ImageView)findViewById(R.id.push_iv_del);
        mIvPushAlarmSetting = (ImageView)findViewById(R.id.push_iv_setting);
        DevicePushAlarmInfoClickListener devicePushAlarmInfoClickListener= new DevicePushAlarmInfoClickListener();
        mIvPushDel.setOnClickListener(devicePushAlarmInfoClickListener);
        mIvPushAlarmSetting.setOnClickListener(devicePushAlarmInfoClickListener);
        mAlarmRecyclerView = (RecyclerView)findViewById(R.id.alarm_recyclerView);
        mSRefresh = (SwipeRefreshLayout)findViewById(R.id.sRefresh);
        // Posting runs after the layout pass, so the spinner is off when the screen first appears.
        mSRefresh.post(new Runnable() {
            @Override
            public void run() {
                mSRefresh.setRefreshing(false);
            }
        });

        // Pull-to-refresh only clears the spinner; rows arrive through scroll paging and the
        // broadcast receiver.
        mSRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSRefresh.setRefreshing(false);
            }
        });
        mSRefresh.setColorSchemeResources(R.color.color_blue1);
        // initView must run first because getData calls methods on mAdapter.
        initView();
        this.getData();
    }


    protected void initView(){
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        mAlarmRecyclerView.setLayoutManager(layoutManager);
        //设置默认显示的动画
        mAlarmRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new AlarmOneAdapter(mContext, mShowVehiMessageList,gDispatchApp);
        mAdapter.setOnItemClickListener(new AlarmOneAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pushAlarmType, int position, View itemView) {
                //获取当前车辆推送的报警信息
                PushAlarmVehicleInfo pvi = mShowVehiMessageList.get(position);
                // One listener serves both the swipe delete button and the row body, and the id of
                // the tapped view picks the action.
                int id = itemView.getId();
                if (id == R.id.alarm_event_delete) {
                    if (mDatabase == null){
                        return;
                    }
                    //删除数据库里面对应信息
                    mDatabase.delete("alarm_log", "VehiIDNO =?",
                            new String[]{pvi.getVehiIDNO()});
                    //删除消息时，需要同时减去报警总条数
                    int count = pvi.getAlarmNum();
                    pvi.getmListPushAlarmMsg().clear();
                    // The source list drops the same vehicle object; the shown list drops the row
                    // at position.
                    VehiMessageList.remove(pvi);
                    // Removing by position from the shown list keeps it in step with the adapter
                    // row that was tapped.
                    mShowVehiMessageList.remove(position);
                    mAdapter.notifyDataSetChanged();
                    Intent intent0 = new Intent("net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_DEL_CMSV9");
                    intent0.putExtra("push_alarm_num_cmsv9", count);
                    mContext.sendBroadcast(intent0);

                } else if (id == R.id.alarm_event_main) {
                    List<PushAlarmMsg> listPushAlarmMsg = pvi.getmListPushAlarmMsg();
                    if (listPushAlarmMsg == null) {
                        return;
                    }
                    if (mDatabase == null){
                        return;
                    }
                    // Marks the vehicle read in memory; the loop below writes the read flag of
                    // each alarm to the database.
                    pvi.setbIsRead(true);
                    // The messages are sorted newest first before the list goes to the
                    // application, which the detail screen can then read.
                    ArrayDevAlarmInfo(listPushAlarmMsg);
                    gDispatchApp.setVehiAlarmMsgList(listPushAlarmMsg);
                    // Every update joins one transaction, and setTransactionSuccessful must come
                    // before endTransaction or all of them are rolled back.
                    mDatabase.beginTransaction();
                    //将报警信息改为已读状态并更新到数据库里
                    for (int i = 0; i < listPushAlarmMsg.size(); i++) {
                        PushAlarmMsg pushAlarmMsg = listPushAlarmMsg.get(i);
                        ContentValues cv = new ContentValues();
                        cv.put("ArmGuid", pushAlarmMsg.getAlarmGuid());
                        cv.put("isRead", 1);
                        // Matches rows by ArmGuid; a result of 0 means no stored row had that id,
                        // and it is only logged.
                        int result = mDatabase.updateWithOnConflict("alarm_log", cv, "ArmGuid =?", new String[]{pushAlarmMsg.getAlarmGuid()}, SQLiteDatabase.CONFLICT_IGNORE);
                        if (result <= 0){
                            Log.v("AlarmFragmentOne","result" + result);
                        }
                    }
                    mDatabase.setTransactionSuccessful();
                    mDatabase.endTransaction();
                    Intent intent = new Intent();
                    intent.putExtra("pushDevIdno", pvi.getVehiIDNO());
                    intent.putExtra("pushListType", pushAlarmType);
                    intent.setClass(PushAlarmDeviceListActivityBk.this, ShowPushAlarmInfoActivityBk.class);
                    // Request code 3004 is also used when the settings screen is opened.
                    startActivityForResult(intent, 3004);
                }

            }
        });
        // Lets a row slide sideways to reveal its delete button.
        mAlarmRecyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(mContext));
        mAlarmRecyclerView.setAdapter(mAdapter);
        mAlarmRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(mContext));
        mAlarmRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // True when the last row is on screen; for example, with 10 items and last visible
                // position 9, 9 + 1 equals 10.
                if (lastVisiblePosition+1 == mAdapter.getItemCount()) {
                    if (mSRefresh.isRefreshing()) {
                        // While the refresh spinner shows, no page is loaded.
                        mAdapter.notifyItemRemoved(mAdapter.getItemCount());
                        return;
                    }
                    if (!mIsLoading) {
                        mIsLoading = true;
                        // The next page loads one second later, and mIsLoading is cleared only
                        // after getData returns.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getData();
                                mIsLoading = false;
                            }
                        }, 1000);
                    }

                }
            }
        });
    }

    /**
     * Copies up to mPageCount vehicles not yet shown, scanning the source from its start.
     * Example: 25 in source and 10 shown, so 10 are added and 20 are
     * shown. The next call adds 5 and sets mIsFinished.
     */
    private void getData() {
        int mTotalCount = VehiMessageList.size();
        int mCount = mShowVehiMessageList.size();
        // Once everything is shown, or the source is empty, the adapter only switches to its
        // finished state.
        if (mIsFinished || mTotalCount == 0) {
            mAdapter.setLoadFinshedStatus(true);
            mAdapter.notifyDataSetChanged();
            return;
        }
        mAdapter.setLoadFinshedStatus(false);
        int nIndex = 0;
        PushAlarmVehicleInfo pvi =null;
        for (int i = 0; i < mTotalCount; i++){
            pvi = VehiMessageList.get(i);
            boolean bExist=false;
            // Only the first mCount rows, those shown before this call, are searched, so rows
            // added during this call are not checked again; a vehicle already shown gets its row
            // replaced by the source object.
            for(int j=0;j<mCount;j++)
            {
                if(mShowVehiMessageList.get(j).getVehiIDNO().equals(pvi.getVehiIDNO())){
                    mShowVehiMessageList.set(j,pvi);
                    bExist=true;
                    break;
                }
            }
            if(!bExist) {
                mShowVehiMessageList.add(pvi);
                nIndex = nIndex + 1;
            }
            // Stops after a full page of new vehicles, leaving the rest for the next scroll.
            if (nIndex == mPageCount){
                mIsFinished = false;
                break;
            }
            if (mShowVehiMessageList.size()==mTotalCount){
                mIsFinished = true;
                break;
            }
        }
        // && binds before ||, so a call that adds nothing also ends paging; for example, 10 in
        // source and all 10 shown gives nIndex 0 and mIsFinished true.
        if (mShowVehiMessageList.size()==mTotalCount && mShowVehiMessageList.size()>0 || nIndex == 0){
            mIsFinished = true;
            mAdapter.setLoadFinshedStatus(true);
        }

        if(mShowVehiMessageList.size()==mTotalCount)
            mIsFinished=true;
        // Rows are appended and then sorted, so the shown order follows alarm time rather than
        // source order.
        ArrayCurrentDevAlarmInfo();

        mSRefresh.setRefreshing(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts the given list in place; lists of size 0 are left alone.
     */
    private void ArrayDevAlarmInfo(List<PushAlarmMsg> listPushAlarmMsg){
        if (listPushAlarmMsg.size() > 0){
            Collections.sort(listPushAlarmMsg, new Comparator<PushAlarmMsg>() {
                @Override
                public int compare(PushAlarmMsg o1, PushAlarmMsg o2) {
                    // o2 is compared with o1, which reverses the helper's order;
                    // addAndSetVehiShowAlarmInfoList treats a positive helper result as a later
                    // time, so the latest alarm comes first.
                    return DateUtil.compareStrLongTime(o2.getTime(),o1.getTime());
                }
            });
        }
    }

    /**
     * Same reversed order for vehicles, by each vehicle's alarm time, so the latest vehicle is on
     * top.
     */
    private void ArrayCurrentDevAlarmInfo(){
        if (mShowVehiMessageList.size() > 0){
            Collections.sort(mShowVehiMessageList, new Comparator<PushAlarmVehicleInfo>() {
                @Override
                public int compare(PushAlarmVehicleInfo o1, PushAlarmVehicleInfo o2) {
                    return DateUtil.compareStrLongTime(o2.getTime(),o1.getTime());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Both the list read from the application and the shown list are emptied when the screen
        // is destroyed.
        if (VehiMessageList != null){
            VehiMessageList.clear();
        }
        if (mShowVehiMessageList != null){
            mShowVehiMessageList.clear();
        }
        //注销广播
        if (mMessageReceiver != null){
            // The receiver was registered on the application context, and mContext is that
            // context, so it is unregistered there.
            mContext.unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        //注册广播
        registerMessageReceiver();
        // The empty layout is chosen by the size of the source list, not the shown list.
        if (VehiMessageList.size() == 0){
            mDriveEventListContent.setVisibility(View.GONE);
            mDriveEventListLayoutNull.setVisibility(View.VISIBLE);
        }else {
            mDriveEventListLayoutNull.setVisibility(View.GONE);
            mDriveEventListContent.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }


    /**
     * 消息接收实现
     *
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the alarm-flash action is handled; other actions are ignored.
            if ("net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_FLASH_CMSV9".equals(intent.getAction())){
                // The list layout is swapped in before the first row arrives, replacing the empty
                // layout.
                if (PushAlarmDeviceListActivityBk.this.mShowVehiMessageList.size() == 0){
                    mDriveEventListLayoutNull.setVisibility(View.GONE);
                    mDriveEventListContent.setVisibility(View.VISIBLE);
                }
                // The vehicle the application currently holds is taken as the pushed alarm, and
                // true puts its row at the top.
                addAndSetVehiShowAlarmInfoList(gDispatchApp.getPushAlarmVehicleInfo(),true);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * 将推送的报警加入或更新到显示列表
     */
    private void addAndSetVehiShowAlarmInfoList(PushAlarmVehicleInfo pushAlarmVehicleInfo, boolean bIsResetRefresh) {
        if (mShowVehiMessageList != null) {
            PushAlarmVehicleInfo pai = null;
            //如果当前车辆已经有报警，则在展示是只显示最新一条
            boolean blfhaveAlarm = true;
            int indext = -1;
            for (int i = 0; i < mShowVehiMessageList.size(); i++) {
                pai = mShowVehiMessageList.get(i);
                // Rows without a VehiIDNO can never match and are skipped.
                if (pai.getVehiIDNO() == null) {
                    continue;
                }
                //只匹配isbIsVehi为true的同一设备
                if (pai.getVehiIDNO().equals(pushAlarmVehicleInfo.getVehiIDNO()) && pai.isbIsVehi() == true) {
                    blfhaveAlarm = false;
                    indext = i;
                    break;
                }
            }
            if (blfhaveAlarm){
                if (bIsResetRefresh){
                    // With bIsResetRefresh the new vehicle goes to the top, otherwise to the end.
                    mShowVehiMessageList.add(0,pushAlarmVehicleInfo);
                }else {
                    mShowVehiMessageList.add(pushAlarmVehicleInfo);
                }

            }else {
                if (pai == null ){
                    return;
                }
                // indext is 0 or more here, since it was set together with clearing blfhaveAlarm.
                if (indext > 0 || indext == 0){
                    // Only a later alarm overwrites the row's fields; an earlier or equal one
                    // leaves them unchanged, but the row can still move to the top below.
                    int result = DateUtil.compareStrLongTime(pushAlarmVehicleInfo.getTime(),pai.getTime());
                    //如果新到来的报警时间比原来的报警时间长则覆盖，否则不覆盖
                    if (result > 0){
                        pai.setTime(pushAlarmVehicleInfo.getTime());
                        pai.setAlarmGuid(pushAlarmVehicleInfo.getAlarmGuid());
                        pai.setAlarmType(pushAlarmVehicleInfo.getAlarmType());
                        pai.setAlarmTypeStr(pushAlarmVehicleInfo.getAlarmTypeStr());
                        pai.setArmInfo(pushAlarmVehicleInfo.getArmInfo());
                        pai.setAlarmSafeType(pushAlarmVehicleInfo.getAlarmSafeType());
                        pai.setDirverId(pushAlarmVehicleInfo.getDirverId());
                        //只要有一个是附件报警，就是附件报警
                        if (pushAlarmVehicleInfo.isbIsAlarmFile()){
                            pai.setbIsAlarmFile(pushAlarmVehicleInfo.isbIsAlarmFile());
                        }
                        mShowVehiMessageList.set(indext,pai);
                    }
                    if (bIsResetRefresh==true){
                        // The row at indext moves to the top and the rows above it shift down.
                        mShowVehiMessageList.add(0, mShowVehiMessageList.remove(indext));
                    }

                }
            }
        }
    }
    /**
     * 注册广播
     */
    public void registerMessageReceiver() {
        // Registers only once even though onResume runs on every return to the screen, and
        // onDestroy clears the field after unregistering.
        if (mMessageReceiver == null){
            mMessageReceiver = new PushAlarmDeviceListActivityBk.MessageReceiver();
            IntentFilter filter = new IntentFilter();
            // High priority puts this receiver ahead of lower-priority ones when the broadcast is
            // delivered in order.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction("net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_FLASH_CMSV9");
            getApplicationContext().registerReceiver(mMessageReceiver, filter);
        }
    }
    /**
     * 返回当前Activity
     */
    public Activity getActivity() {
        return this;
    }

    final class DevicePushAlarmInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The same listener serves the clear-all and settings buttons, told apart by the view
            // that was tapped.
            if (v.equals(mIvPushDel)){
                mDelDialog = new AlertDialog.Builder(PushAlarmDeviceListActivityBk.this)
                        .setTitle(R.string.push_alarm_notice)
                        .setMessage(R.string.push_alarm_del_all_info)
                        .setPositiveButton(PushAlarmDeviceListActivityBk.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a database, a storage permission message is shown and
                                // nothing is deleted.
                                if (mDatabase == null){
                                    ToastUtil.showToastEx(PushAlarmDeviceListActivityBk.this.getActivity(), PushAlarmDeviceListActivityBk.this.getString(R.string.mainActivity_storage_permission));
                                    return;
                                }
                                //将报警数据清空
                                mDatabase.delete("alarm_log", null, null);
                                if (VehiMessageList != null){
                                    VehiMessageList.clear();
                                }
                                if (mShowVehiMessageList != null){
                                    mShowVehiMessageList.clear();
                                }
                                mAdapter.notifyDataSetChanged();
                                Intent intentAll = new Intent("net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_DEL_CMSV9");
                                // A count of -1 tells receivers that all alarms were cleared
                                // rather than a number of them.
                                intentAll.putExtra("push_alarm_num_cmsv9", -1);
                                mContext.sendBroadcast(intentAll);
                            }
                        })
                        .setNegativeButton(PushAlarmDeviceListActivityBk.this.getString(R.string.cancel), null)
                        .create();
                mDelDialog.show();
            }else if (v.equals(mIvPushAlarmSetting)){
                Intent intent = new Intent();
                // Opens the alarm push settings screen with the same request code 3004 as the
                // detail screen.
                intent.setClass(PushAlarmDeviceListActivityBk.this.getActivity(), net.renvonia.gdispatch.view.AlarmPushActivity.class);
                PushAlarmDeviceListActivityBk.this.startActivityForResult(intent, 3004);
            }
        }
    }
}
