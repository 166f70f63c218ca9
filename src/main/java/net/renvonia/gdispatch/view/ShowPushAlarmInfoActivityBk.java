/*
 * Shows one device's pushed alarm messages in a RecyclerView, grouped by date, and lets the user
 * delete them. onCreate takes the alarm list from the application object and sorts it. It then
 * folds the messages into AlarminfoBean groups, which AlarmInfoAdapter renders. Deleting through
 * the adapter removes the message from the alarm_log table, from its group and from the flat list.
 * showAlarmInfo builds a web page URL for one message and opens it in WebViewActivity. The two
 * AdapterView listener classes route an item click to showAlarmInfo and a long click to a
 * confirm-then-delete dialog.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.renvonia.adapter.AlarmInfoAdapter;
import net.renvonia.common.util.DateUtil;
import net.renvonia.common.util.QueryBuilder;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.bean.AlarminfoBean;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmMsg;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.widget.RecyclerViewSpacesItemDecoration;

public class ShowPushAlarmInfoActivityBk extends Activity {
    private static final Logger logger = LoggerFactory.getLogger();
    private ImageView mIvReturn;
    private RecyclerView mRecyclerView;
    private AlarmInfoAdapter mAdapter;
    /**
     * Flat message list from the application, sorted in onCreate; showAlarmInfo and the long-click
     * handler index it with the AdapterView position minus one.
     */
    private List<PushAlarmMsg> mListPushAlarmMsg = null;
    /**
     * Date groups built from mListPushAlarmMsg; index i here is the adapter's group position i.
     */
    private ArrayList<AlarminfoBean> mLstAlarmInfoBean;
    private SharedPreferences mPreferences;
    private Context mContext;
    private GDispatchApp gDispatchApp;
    private Dialog mAlarmInfoDelDialog;
    private String mDevName;
    private TextView mTextTitle;
    private SQLiteDatabase mDatabase;


    public ShowPushAlarmInfoActivityBk() {
        this.mLstAlarmInfoBean = new ArrayList<>();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_alarm_info_item_bk);
        PropertyConfigurator.getConfigurator(this).configure();
        // Mode 0 is Context.MODE_PRIVATE.
        this.mPreferences = getSharedPreferences("net.renvonia.gdispatch_cmsv9", 0);
        this.gDispatchApp = (GDispatchApp) getApplication();
        this.mDatabase = gDispatchApp.getDataBase();
        this.mListPushAlarmMsg = gDispatchApp.getVehiAlarmMsgList();
        Intent intent = getIntent();
        // The device name from this extra is the screen title and is later sent as policeName and
        // as the web view title.
        this.mDevName = intent.getStringExtra("pushDevIdno");
        this.mTextTitle = (TextView) findViewById(R.id.push_alarm_info_textview_title);
        this.mTextTitle.setText(this.mDevName);
        this.mIvReturn = (ImageView) findViewById(R.id.push_alarm_info_iv_back);
        this.mRecyclerView = (RecyclerView) findViewById(R.id.pushalarm_recyclerView);
        this.mContext = getApplicationContext();
        // Highlights the back icon while pressed (action 0 is ACTION_DOWN, 1 is ACTION_UP);
        // returning false lets the click listener still receive the tap.
        this.mIvReturn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == 0) {
                    v.setBackgroundColor(ShowPushAlarmInfoActivityBk.this.getResources().getColor(R.color.title_btn_select_color));
                } else if (event.getAction() == 1) {
                    v.setBackgroundColor(0);
                }
                return false;
            }
        });
        this.mIvReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowPushAlarmInfoActivityBk.this.finish();
                ShowPushAlarmInfoActivityBk.this.setResult(0, null);
            }
        });
        int mPushAlarmNum = 0;
        int i;
        AlarminfoBean alarminfoBean;
        // With no messages the grouping is skipped and the adapter gets an empty group list.
        if (this.mListPushAlarmMsg.size() > 0) {
            Collections.sort(this.mListPushAlarmMsg, new Comparator<PushAlarmMsg>() {
                public int compare(PushAlarmMsg msg1, PushAlarmMsg msg2) {
                    // The arguments are passed in swapped order, so the comparison sorts
                    // descending rather than ascending.
                    return DateUtil.compareStrLongTime(msg2.getTime(), msg1.getTime());
                }
            });
            // Group the alarms (newest first) by date
            String lastData = "10000-01-01";
            // A message whose isDateOneBiggerEx check against the current group's time returns
            // false opens a new group and becomes that group's reference time; otherwise it joins
            // the current group. For sorted messages A and B on one day and C on an earlier day,
            // this gives the groups [A, B] and [C].
            for (i = 0; i < this.mListPushAlarmMsg.size(); i++) {
                boolean isNewDate;
                if (DateUtil.isDateOneBiggerEx(this.mListPushAlarmMsg.get(i).getTime(), lastData)) {
                    isNewDate = false;
                } else {
                    lastData = this.mListPushAlarmMsg.get(i).getTime();
                    isNewDate = true;
                }
                if (isNewDate) {
                    alarminfoBean = new AlarminfoBean();
                    // The group label comes from the time of the first message that opened the
                    // group.
                    alarminfoBean.setAlarmDate(DateUtil.getFormatYearDate(lastData));
                    alarminfoBean.addAlarmInfo(this.mListPushAlarmMsg.get(i));
                    this.mLstAlarmInfoBean.add(alarminfoBean);
                    mPushAlarmNum = mPushAlarmNum + 1;
                } else {
                    // mPushAlarmNum counts the groups created so far, so mPushAlarmNum - 1 is the
                    // group opened most recently.
                    this.mLstAlarmInfoBean.get(mPushAlarmNum - 1).addAlarmInfo(this.mListPushAlarmMsg.get(i));
                }
            }

        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        this.mAdapter = new AlarmInfoAdapter(mContext, gDispatchApp);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(3, 0, 3, 3));

        // The delete handler below edits mLstAlarmInfoBean and then calls notifyDataSetChanged to
        // redraw.
        mAdapter.setData(this.mLstAlarmInfoBean);
        this.mAdapter.setOnItemClickListener(new AlarmInfoAdapter.OnItemClickListener() {
            public void onClick(int groupPos, int posItem, View v) {
                // groupPos selects the date group and posItem the message inside it, matching the
                // structure passed to setData.
                PushAlarmMsg pushAlarmMsg = mLstAlarmInfoBean.get(groupPos).getLstAlarmInfo().get(posItem);
                switch (v.getId()) {
                    case R.id.img_group_alarm_info_del:
                        // Without a database nothing is deleted, and neither list is changed.
                        if (mDatabase == null) {
                            return;
                        }
                        String delAlarmGuid = pushAlarmMsg.getAlarmGuid();
                        mDatabase.delete("alarm_log", "ArmGuid =?", new String[]{delAlarmGuid});
                        mLstAlarmInfoBean.get(groupPos).getLstAlarmInfo().remove(posItem);
                        // Keeps the flat list in step with the groups by GUID; only the first
                        // message with that GUID is removed. A group left empty stays in
                        // mLstAlarmInfoBean.
                        for (int i = 0; i < mListPushAlarmMsg.size(); i++) {
                            if (mListPushAlarmMsg.get(i).getAlarmGuid().equals(delAlarmGuid)) {
                                mListPushAlarmMsg.remove(i);
                                break;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        return;
                    default:
                        return;
                }
            }
        });

    }

    protected void onDestroy() {
        // Releases the group list; the flat list from the application is not cleared here.
        if (this.mLstAlarmInfoBean != null) {
            this.mLstAlarmInfoBean.clear();
        }
        super.onDestroy();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void showAlarmInfo(int position) {
        String url;
        // The position is offset by one, so position 1 reads the first message.
        PushAlarmMsg pushAlarmMsg = this.mListPushAlarmMsg.get(position - 1);
        QueryBuilder builder = new QueryBuilder(this.gDispatchApp.getServerAddress());
        String jsession = this.gDispatchApp.getJsessionTmp();
        int toMap = this.gDispatchApp.getMapType();
        int alarmType = pushAlarmMsg.getAlarmType();
        // A map type of 3 is sent as 9; any other value is sent unchanged.
        if (toMap == 3) {
            toMap = 9;
        }
        // Alarm type 150 selects the second page and its parameter set; every other type uses the
        // alarm detail page.
        if (alarmType != 150) {
            builder.append("808gps/mobile/alarmDetailMobile.html?VehiIDNO=");
            builder.append(pushAlarmMsg.getVehiIDNO());
            builder.append("&ArmGuid=" + pushAlarmMsg.getAlarmGuid());
            builder.append("&ArmTime=" + pushAlarmMsg.getTime());
            builder.append("&armType=" + pushAlarmMsg.getAlarmType());
            builder.append("&jsession=" + jsession);
            builder.append("&alarmHandle=" + pushAlarmMsg.getHandelStatus());
            builder.append("&policeName=" + this.mDevName);
            builder.append("&toMap=" + toMap);
            builder.append("&language=" + this.gDispatchApp.getLanguage());
            // Each privilege check becomes a 1 or 0 flag in the query.
            builder.append("&hasTTs=" + (this.gDispatchApp.checkPrivi("656") ? 1 : 0));
            builder.append("&hasHp=" + (this.gDispatchApp.checkPrivi("680") ? 1 : 0));
        } else {
            // The vehicle is looked up by the message's VehiIDNO to supply the terminal id for
            // vehiId.
            VehicleInfo currOnLineVehicle = this.gDispatchApp.findVehicleWithVehiIdno(pushAlarmMsg.getVehiIDNO());
            builder.append("808gps/PoliceManagement/controlListPepole.html?");
            builder.append("&files=" + pushAlarmMsg.getAlarmImgFile());
            builder.append("&alarmInfo=" + pushAlarmMsg.getArmInfo());
            builder.append("&armStartTime=" + pushAlarmMsg.getTime());
            builder.append("&peopleId=" + pushAlarmMsg.getP3());
            builder.append("&param1=" + pushAlarmMsg.getP1());
            builder.append("&param2=" + pushAlarmMsg.getP2());
            builder.append("&vehiId=" + currOnLineVehicle.getTerminalId());
            builder.append("&language=" + this.gDispatchApp.getLanguage());
            builder.append("&guid=" + pushAlarmMsg.getAlarmGuid());
            builder.append("&address=" + pushAlarmMsg.getArmAddress());
            builder.append("&status=" + pushAlarmMsg.getHandelStatus());
        }
        url = builder.toString();
        // isPolice=1 is added to the finished string, only for types other than 150.
        if (alarmType != 150) {
            url = url + "&isPolice=1";
        }
        // Keep the session id out of the log
        String logUrl = (jsession != null && !jsession.isEmpty()) ? url.replace(jsession, "***") : url;
        logger.log(Level.INFO, "ShowPushAlarmInfoActivity url=" + logUrl);
        Intent intent = new Intent();
        intent.putExtra("title", this.mDevName);
        intent.putExtra("url", url);
        intent.setClass(this, WebViewActivity.class);
        // Request code 1; the web page opens with the device name as its title.
        startActivityForResult(intent, 1);
    }

    /**
     * Handler that only passes messages to the base class.
     */
    final class MyHandler extends Handler {
        MyHandler() {
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    final class MsgListClickListener implements AdapterView.OnItemClickListener {
        MsgListClickListener() {
        }

        /**
         * The raw AdapterView position is passed on; showAlarmInfo subtracts one.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ShowPushAlarmInfoActivityBk.this.showAlarmInfo(position);
        }
    }

    final class MsgListLongClickListener implements AdapterView.OnItemLongClickListener {
        MsgListLongClickListener() {
        }

        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Same offset as showAlarmInfo: position 1 maps to index 0.
            final int nPosition = position - 1;
            final PushAlarmMsg content = (PushAlarmMsg) ShowPushAlarmInfoActivityBk.this.mListPushAlarmMsg.get(nPosition);
            ShowPushAlarmInfoActivityBk.this.mAlarmInfoDelDialog = new AlertDialog.Builder(ShowPushAlarmInfoActivityBk.this.getActivity()).
                    setTitle(R.string.push_alarm_notice)
                    .setMessage(R.string.push_alarm_del_current_alarm).
                            setPositiveButton(ShowPushAlarmInfoActivityBk.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (mDatabase == null) {
                                        return;
                                    }
                                    // Deletes by the GUID captured when the long press happened,
                                    // then removes index nPosition from the flat list only.
                                    mDatabase.delete("alarm_log", "ArmGuid =?", new String[]{content.getAlarmGuid()});
                                    ShowPushAlarmInfoActivityBk.this.mListPushAlarmMsg.remove(nPosition);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton(ShowPushAlarmInfoActivityBk.this.getString(R.string.cancel), null).create();
            ShowPushAlarmInfoActivityBk.this.mAlarmInfoDelDialog.show();
            return true;
        }
    }

    /**
     * Returns this activity; the long-click dialog builder uses it as its context.
     */
    public Activity getActivity() {
        return this;
    }

}
