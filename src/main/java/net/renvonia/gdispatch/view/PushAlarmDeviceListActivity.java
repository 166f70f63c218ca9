/*
 * Shows the vehicles that have pushed alarms as a list, using the alarm list held by the
 * application object, which this screen sorts, clears and edits in place before telling the
 * adapter to redraw. While the screen is resumed, a broadcast receiver re-sorts that list and
 * refreshes the adapter whenever the alarm-flash action arrives, and the receiver is removed again
 * on pause. Tapping a row hands that vehicle's alarm messages to the application and opens a
 * detail screen. After confirmation, a long press deletes the vehicle's rows from the alarm_log
 * table and its list entry. Of the two icons, one wipes every stored alarm and the other opens the
 * push settings screen.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.PushAlarmDeviceListAdapterEx;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmMsg;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmVehicleInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

public class PushAlarmDeviceListActivity extends AppCompatActivity {
    private final static Logger logger = LoggerFactory.getLogger();

    private GDispatchApp gDispatchApp;

    private ListView mListView;
    private FrameLayout mLayoutList;

    private ImageView mIvPushDel; // 删除所有推送报警
    private ImageView mIvPushAlarmSetting; // 推送报警设置

    private PushAlarmDeviceListAdapterEx mAdapterEx;
    /**
     * Set once in onCreate from the application and given to the adapter; every edit made through
     * this field is followed by notifyDataSetChanged so the list view redraws.
     */
    private List<PushAlarmVehicleInfo> VehiMessageList = null;

    /**
     * Non-null only between registerMessageReceiver and onPause, so the null checks in both places
     * keep each registration paired with one unregistration.
     */
    private MessageReceiver mMessageReceiver;

    private SharedPreferences mPreferences;
    private SQLiteDatabase mDatabase;
    private Cursor mCQuery;

    private Dialog mDelDialog;
    private Dialog mDelDevDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_device_list);

        gDispatchApp = (GDispatchApp) getApplication();

        PropertyConfigurator.getConfigurator(this).configure();

        // MODE_PRIVATE keeps this preferences file readable only by this app.
        mPreferences = this.getSharedPreferences("net.renvonia.gdispatch_cmsv9",
                Context.MODE_PRIVATE);

        // May be null; each use of the database below checks for that before touching alarm_log.
        mDatabase = gDispatchApp.getDataBase();
        VehiMessageList = gDispatchApp.getVehiAlarmInfoList();

        mListView = (ListView) findViewById(R.id.device_listview_device);
        // A cache color hint of 0 is transparent, which stops the list from painting a solid
        // background behind rows while scrolling.
        mListView.setCacheColorHint(0);
        mListView.setAlwaysDrawnWithCacheEnabled(true);

        mIvPushDel = (ImageView) findViewById(R.id.push_iv_del);
        mIvPushAlarmSetting = (ImageView) findViewById(R.id.push_iv_setting);

        DevicePushAlarmInfoClickListener btnClickListener = new DevicePushAlarmInfoClickListener();
        mIvPushDel.setOnClickListener(btnClickListener);
        mIvPushAlarmSetting.setOnClickListener(btnClickListener);

        mLayoutList = (FrameLayout) findViewById(R.id.devlist_layout_list);

        mAdapterEx = new PushAlarmDeviceListAdapterEx(gDispatchApp, this);
        mAdapterEx.setContent(VehiMessageList);

        mListView.setAdapter(mAdapterEx);
        mLayoutList.setVisibility(View.VISIBLE);

        mListView.setOnItemClickListener(new DeviceItemClickListenerEx());
        mListView.setOnItemLongClickListener(new DeviceItemLongClickListenerEx());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The receiver was registered on the application context, so it must be unregistered on
        // that same context; clearing the field lets the next onResume register a fresh one.
        if (mMessageReceiver != null) {
            getApplicationContext().unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // 注册推送消息接收器
        registerMessageReceiver();
        super.onResume();
    }

    /**
     * Rebuilds the alarm list from every row of alarm_log: the list is emptied, each row becomes a
     * PushAlarmVehicleInfo, rows whose VehiIDNO matches a known vehicle are handed to the
     * application, and the list is then sorted and the adapter refreshed. With a null database the
     * list is left empty and the adapter is not notified.
     */
    private void QueryCurrentVehiAlarmInfo() {
        VehiMessageList.clear();

        if(mDatabase == null){
            return;
        }

        mCQuery = mDatabase.rawQuery("SELECT * FROM alarm_log", null);
        while (mCQuery.moveToNext()){

            PushAlarmVehicleInfo vehiInfo = new PushAlarmVehicleInfo();

            vehiInfo.setTime(mCQuery.getString(mCQuery.getColumnIndex("ArmTime")));
            vehiInfo.setAlarmTypeStr(mCQuery.getString(mCQuery.getColumnIndex("ArmTypeStr")));
            vehiInfo.setVehiIDNO(mCQuery.getString(mCQuery.getColumnIndex("VehiIDNO")));
            vehiInfo.setAlarmType(mCQuery.getInt(mCQuery.getColumnIndex("ArmType")));
            vehiInfo.setArmInfo(mCQuery.getInt(mCQuery.getColumnIndex("ArmInfo")));
            vehiInfo.setAlarmGuid(mCQuery.getString(mCQuery.getColumnIndex("ArmGuid")));

            VehicleInfo vehi = gDispatchApp.findVehicleWithVehiIdno(vehiInfo.getVehiIDNO());

            boolean bIsAdd = false;
            boolean bIsVehi = false;

            // Rows whose vehicle is not found are dropped, and since both flags are set together,
            // every entry that is added is marked as a vehicle.
            if(vehi != null)
            {
                bIsVehi = true;
                bIsAdd = true;
            }

            if (bIsAdd) {
                vehiInfo.setbIsVehi(bIsVehi);
                // The entry is added through the application object, not to the local field; the
                // local list is only sorted afterwards.
                gDispatchApp.addAndSetVehiAlarmInfoList(vehiInfo);
            }
        }
        ArrayCurrentVehiAlarmInfo();
    }

    /*
     * 排列报警列表
     * */
    private void ArrayCurrentVehiAlarmInfo() {
        // A null or empty list skips the sort but still reaches the adapter refresh below.
        if(VehiMessageList != null && VehiMessageList.size() > 0){
            // Sorts the shared list in place. Alarms whose vehicle cannot be found come first,
            // then online vehicles before offline ones, and two vehicles of the same status are
            // ordered by IDNO.
            Collections.sort(VehiMessageList, new Comparator<Object>() {
                @Override
                public int compare(final Object lhs, final Object rhs) {
                    PushAlarmVehicleInfo p1 = (PushAlarmVehicleInfo) lhs;
                    PushAlarmVehicleInfo p2 = (PushAlarmVehicleInfo) rhs;

                    // Both vehicles are looked up again on every comparison, so one sort of n
                    // entries does about n log n pairs of lookups.
                    VehicleInfo v1 = gDispatchApp.findVehicleWithVehiIdno(p1.getVehiIDNO());
                    VehicleInfo v2 = gDispatchApp.findVehicleWithVehiIdno(p2.getVehiIDNO());
                    if(v1 != null && v2 != null)
                    {
                        // An empty branch falls through to the IDNO comparison. Example: an online
                        // and an offline vehicle return -1 for the online one before their IDNOs
                        // are read.
                        if (v1.isOnline() == v2.isOnline()) {

                        } else if (v1.isOnline()) {
                            return -1;
                        } else {
                            return 1;
                        }

                        // String comparison is character by character, so an IDNO of "10" sorts
                        // before "9".
                        return p1.getVehiIDNO().compareTo(p2.getVehiIDNO());
                    } else if (v1 == null && v2 == null) {
                        // Two unknown vehicles compare equal, and since Collections.sort is stable
                        // they keep their current relative order.
                        return 0;
                    } else if(v1 == null){
                        return -1;
                    } else{
                        return 1;
                    }
                }
            });
        }

        mAdapterEx.notifyDataSetChanged();
    }

    /**
     * Does nothing when a receiver already exists, so repeated calls never register it twice.
     */
    public void registerMessageReceiver() {
        if (mMessageReceiver == null) {
            mMessageReceiver = new MessageReceiver();
            IntentFilter filter = new IntentFilter();
            // 高优先级
            filter.setPriority(1000);
            filter.addAction("net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_FLASH_CMSV9");
            getApplicationContext().registerReceiver(mMessageReceiver, filter);
        }
    }

    /**
     * 获取当前activity的 Activity 作为Dialog的父窗口
     */
    public Activity getActivity() {
        return this;
    }

    public class MessageReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Only re-sorts and redraws what is already in memory; alarm_log is not reread here,
            // so only entries already in the list are shown.
            if ("net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_FLASH_CMSV9".equals(intent.getAction())) {
                // 刷新报警数据
                ArrayCurrentVehiAlarmInfo();
            }
        }
    }

    /**
     * 推送报警设备列表ListView点击事件
     */
    final class DeviceItemClickListenerEx implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int posotion,
                                long id) {

            // The clicked position is used directly as an index into this activity's list.
            PushAlarmVehicleInfo pushVehiInfo = VehiMessageList.get(posotion);
            if (pushVehiInfo == null)
                return;

            // 获取推送的信息
            List<PushAlarmMsg> alarmMsgList = pushVehiInfo.getmListPushAlarmMsg();
            if (alarmMsgList == null)
                return;

            // The message list is passed through the application object, while the intent carries
            // only the IDNO and list type 0.
            gDispatchApp.setVehiAlarmMsgList(alarmMsgList);

            Intent newintent = new Intent();
            newintent.putExtra("pushDevIdno", pushVehiInfo.getVehiIDNO());
            newintent.putExtra("pushListType", 0);
            newintent.setClass(PushAlarmDeviceListActivity.this, ShowPushAlarmInfoActivity.class);
            startActivityForResult(newintent, 2);
        }
    }

    final class DeviceItemLongClickListenerEx implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            PushAlarmVehicleInfo pushVehiInfo = VehiMessageList.get(position);

            // Captured as final so that the confirm handler removes the object that was
            // long-pressed, even if a broadcast re-sorts the list while the dialog is open.
            final PushAlarmVehicleInfo content = pushVehiInfo;
            mDelDevDialog = new AlertDialog.Builder(PushAlarmDeviceListActivity.this.getActivity())
                    .setTitle(R.string.push_alarm_notice)
                    .setMessage(R.string.push_alarm_del_dev_all_alarm)
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // With no database, confirming just closes the dialog and
                                    // leaves both the table and the list unchanged.
                                    if(mDatabase == null){
                                        return;
                                    }

                                    // Deletes every stored alarm row for this vehicle, then drops
                                    // its entry from the shared list.
                                    mDatabase.delete("alarm_log", "VehiIDNO =?",
                                            new String[] {content.getVehiIDNO()});
                                    // Removes the entry captured when the dialog was built.
                                    VehiMessageList.remove(content);

                                    // Re-sorting also refreshes the adapter, which redraws the
                                    // list without the removed vehicle.
                                    ArrayCurrentVehiAlarmInfo();
                                }
                            }).setNegativeButton(getString(R.string.cancel),
                            null).create();
            mDelDevDialog.show();
            // Returning true consumes the long press, so the item click listener does not also
            // fire for it.
            return true;
        }
    }

    /**
     * 推送报警列表按钮监听事件
     */
    final class DevicePushAlarmInfoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 删除所有推送报警
            if (v.equals(mIvPushDel)) {
                // Confirmation is required because the table delete below cannot be undone from
                // this screen.
                mDelDialog = new AlertDialog.Builder(PushAlarmDeviceListActivity.this)
                        .setTitle(R.string.push_alarm_notice)
                        .setMessage(R.string.push_alarm_del_all_info)
                        .setPositiveButton(getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mDatabase == null) {
                                            // A null database is reported with the
                                            // storage-permission message rather than failing
                                            // silently.
                                            Toast.makeText(PushAlarmDeviceListActivity.this.getActivity(), R.string.mainActivity_storage_permission, Toast.LENGTH_LONG).show();
                                        } else {
                                            try {
                                                // The table is emptied before the list; if execSQL
                                                // throws, the list and adapter stay as they were and
                                                // only a stack trace is printed.
                                                mDatabase.execSQL("delete from alarm_log");
                                                VehiMessageList.clear();
                                                mAdapterEx.notifyDataSetChanged();
                                                Toast.makeText(PushAlarmDeviceListActivity.this, R.string.push_delete_success, Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.cancel),
                                null).create();
                mDelDialog.show();
            } else if (v.equals(mIvPushAlarmSetting)) {
                // 推送报警设置
                Intent intentPushAlarm = new Intent();
                intentPushAlarm.setClass(PushAlarmDeviceListActivity.this.getActivity(), AlarmPushActivity.class);
                // Request code 3004 identifies this launch of the settings screen to any result
                // handling.
                startActivityForResult(intentPushAlarm, 3004);
            }
        }
    }
}
