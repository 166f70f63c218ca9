/*
 * Lets the user set the criteria for a vehicle's playback search: location, channel, file type,
 * two alarm masks, media, stream and storage type, date, start time and end time. onCreate reads
 * the last-used criteria from the application object and shows each one in its row. Every row tap
 * goes through one shared click listener, which opens a dialog. Each dialog callback writes the
 * chosen value into a field and refreshes that row's text. Which rows are visible depends on the
 * device's factory type and the location; onResume sets this, and so does a location change. A
 * search checks the vehicle, its video support and a permission. searchTrack then checks the time
 * range, saves every criterion back to the application object and returns the device id, date and
 * times as an OK result.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.Multi.Choice.Dialog.CustomMultiChoiceDialog;
import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.lee.wheel.widget.SelectTimeDialog;

import java.util.Calendar;

import net.renvonia.common.util.DateUtil;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.SearchFile;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

/**
 * 查询界面.
 *
 */
public class PlaybackSearchActivity extends Activity {

    // 日志管理对象
    private static final Logger logger = LoggerFactory.getLogger();

    // 主程序对象
    private GDispatchApp gViewerApp;
    // 视频回放资源类型对话框
    private AlertDialog mDlgFileType;
    // 视频回放通道对话框
    private AlertDialog mDlgChannel;
    // 视频回放位置对话框.
    private AlertDialog mDlgLocation;
    // 视频回放主码流子码流
    private AlertDialog mDlgStreamType;
    // 视频回放存储器
    private AlertDialog mDlgMemoryType;
    // 视频回放报警1
    private CustomMultiChoiceDialog mMultiChoiceDialogAlarm1;
    // 视频回放报警2
    private CustomMultiChoiceDialog mMultiChoiceDialogAlarm2;
    // 视频回放媒体类型
    private AlertDialog mDlgMeidaType;
    // 返回
    private ImageView mIvReturn;
    // 视频回放资源类型布局
    private LinearLayout mLayoutFileType;
    // 视频回放通道布局
    private LinearLayout mLayoutChannel;
    // 视频回放位置布局
    private LinearLayout mLayoutLocation;
    // 视频回放报警1类型布局
    private LinearLayout mLayoutAlarm1Type;
    // 视频回放报警2类型布局
    private LinearLayout mLayoutAlarm2Type;
    // 视频回放媒体类型布局
    private LinearLayout mLayoutMediaType;
    // 视频回放主码流子码流
    private LinearLayout mLayoutStreamType;
    // 视频回放存储器
    private LinearLayout mLayoutMemoryType;
    // 视频回放开始日期布局
    private LinearLayout mLayoutDate;
    // 视频回放开始时间布局
    private LinearLayout mLayoutBegTime;
    // 视频回放结束时间布局
    private LinearLayout mLayoutEndTime;
    // 视频回放查询按钮布局
    private RelativeLayout mLayoutSearch;

    // 视频回放存储器
    private int mMemoryType;
    // 视频回放主码流子码流,-1全部，0主 1子
    private int mStreamType;
    // 视频回放媒体类型 0-3
    private int mMediaType;
    // 视频回放车辆标识符
    private String mVehiIDNO;
    // 视频回放日期
    private Calendar mDate;
    // 视频回放开始时间
    private Calendar mBegTime;
    // 视频回放结束时间
    private Calendar mEndTime;
    // 视频回放通道
    private int mChannel;
    // 视频回放位置 1： 设备 2: 平台,默认为设备
    private int mLocation;
    // 视频回放资源类型 -1全部，0常规，1报警
    private int mFileType;
    // 视频回放报警类型1  (包括全部)
    private int mAlarm1Type;
    // 视频回放报警类型2  (包括全部)
    private int mAlarm2Type;
    // 显示报警类型1
    private int mShowAlarm1Type;
    // 显示报警类型2
    private int mShowAlarm2Type;
    // 视频回放资源类型Text
    private TextView mTvFileType;
    // 视频回放通道Text
    private TextView mTvChannel;
    // 视频回放位置Text
    private TextView mTvLocation;
    // 视频回放报警1类型Text
    private TextView mTvAlarm1Type;
    // 视频回放报警2类型Text
    private TextView mTvAlarm2Type;
    // 视频回放主码流子码流Text
    private TextView mTvStreamType;
    // 视频回放存储器Text
    private TextView mTvMemoryType;
    // 视频回放日期选择Text
    private TextView mTvDate;
    // 视频回放媒体类型Text
    private TextView mTvMediaType;
    // 视频回放开始时间Text
    private TextView mTvBegTime;
    // 视频回放结束时间Text
    private TextView mTvEndTime;

    // 视频回放默认不选
    private boolean[] mAlarm1boos = { false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false };
    // 视频回放可回调默认不选
    private boolean[] mAlarm2boos = { false, false, false, false, false, false, false, };

	/**
	 * Each criterion row follows the same steps: find the row layout, attach the shared listener,
	 * find its value TextView, load the saved value and call its update method. The TextView must
	 * be assigned before the update call, because the update methods write to it.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_search);

        // The application object keeps the criteria between visits and is also used to look up
        // vehicles by id.
        gViewerApp = (GDispatchApp) getApplication();

        // A single listener instance serves every row. It tells rows apart by comparing the
        // clicked view with the layout fields, so each of those fields must be set before it can
        // be tapped.
        MyClickListener clickListener = new MyClickListener(); // 监听器

        // 得到历史查询参数
        mVehiIDNO = gViewerApp.getPlaybackDevice();
        // The saved channel is loaded before updateDevice runs, because updateDevice may reset it
        // to 99 (all channels) when the saved device is gone or has fewer channels.
        mChannel = gViewerApp.getPlaybackChannel();

        // 选择设备通道
        mLayoutChannel = (LinearLayout) findViewById(R.id.playback_layout_channel); // 选择设备通道
        mLayoutChannel.setOnClickListener(clickListener);
        mTvChannel = (TextView) findViewById(R.id.playback_file_chn_value); // 选择设备通道
        // Runs only after mTvChannel is assigned, since updateDevice ends in updateChannel, which
        // sets that text.
        updateDevice();

        // 返回
        mIvReturn = (ImageView) findViewById(R.id.playback_back);
        // Only changes the background while the button is pressed, as press feedback. Returning
        // false lets the event reach the click listener below.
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
            @Override
            public void onClick(View v) { // 返回
                // Leaving this way returns a canceled result with no extras, so the caller gets no
                // criteria.
                PlaybackSearchActivity.this.finish();
                PlaybackSearchActivity.this.setResult(RESULT_CANCELED, null);
            }
        });

        mLayoutLocation = (LinearLayout) findViewById(R.id.playback_layout_location);
        mLayoutLocation.setOnClickListener(clickListener);
        mTvLocation = (TextView) findViewById(R.id.playback_loc_value);
        // Location 2 means server and any other value means device (see updateLocation). The value
        // also decides later which extra rows JudgeDevType shows.
        mLocation = gViewerApp.getPlaybackLocation();
        updateLocation();

        mLayoutFileType = (LinearLayout) findViewById(R.id.playback_layout_file_type);
        mLayoutFileType.setOnClickListener(clickListener);
        mTvFileType = (TextView) findViewById(R.id.playback_file_type_value);
        // The file type is -1 for all, 0 for normal or 1 for alarm, shown through SearchFile's
        // resource lookup.
        mFileType = gViewerApp.getPlaybackFileType();
        updateFileType();

        mLayoutAlarm1Type = (LinearLayout) findViewById(R.id.playback_layout_Alarm1_type);
        mLayoutAlarm1Type.setOnClickListener(clickListener);
        mTvAlarm1Type = (TextView) findViewById(R.id.playback_alarm1_type_value);
        // The saved mask is loaded, but the row text comes from mShowAlarm1Type, which only the
        // alarm 1 dialog's OK button sets.
        mAlarm1Type = gViewerApp.getPlaybackAlarm1Type();
        updateAlarm1Type();

        mLayoutAlarm2Type = (LinearLayout) findViewById(R.id.playback_layout_Alarm2_type);
        mLayoutAlarm2Type.setOnClickListener(clickListener);
        mTvAlarm2Type = (TextView) findViewById(R.id.playback_alarm2_type_value);
        mAlarm2Type = gViewerApp.getPlaybackAlarm2Type();
        updateAlarm2Type();

        mLayoutMediaType = (LinearLayout) findViewById(R.id.playback_layout_media_type);
        mLayoutMediaType.setOnClickListener(clickListener);
        mTvMediaType = (TextView) findViewById(R.id.playback_media_type_value);
        mMediaType = gViewerApp.getPlaybackMediaType();
        updateMediaType();

        mLayoutStreamType = (LinearLayout) findViewById(R.id.playback_layout_stream_type);
        mLayoutStreamType.setOnClickListener(clickListener);
        mTvStreamType = (TextView) findViewById(R.id.playback_stream_type_value);
        mStreamType = gViewerApp.getPlaybackStreamType();
        updateStreamType();

        mLayoutMemoryType = (LinearLayout) findViewById(R.id.playback_layout_memory_type);
        mLayoutMemoryType.setOnClickListener(clickListener);
        mTvMemoryType = (TextView) findViewById(R.id.playback_memory_type_value);
        mMemoryType = gViewerApp.getPlaybackMemoryType();
        updateMemoryType();

        // 选择时间
        mLayoutDate = (LinearLayout) findViewById(R.id.playback_layout_date); // 选择日期
        mLayoutDate.setOnClickListener(clickListener);
        mTvDate = (TextView) findViewById(R.id.playback_date_value);
        mDate = gViewerApp.getPlaybackDate();
        // With no saved date, today's date is used.
        if (mDate == null) {
            mDate = Calendar.getInstance();
        }

        mTvDate.setText(DateUtil.dateSwitchDateString(mDate.getTime()));
        mLayoutBegTime = (LinearLayout) findViewById(R.id.playback_layout_begin_time);// 选择开始时间
        mLayoutBegTime.setOnClickListener(clickListener);
        mTvBegTime = (TextView) findViewById(R.id.playback_begin_time_value);
        mBegTime = gViewerApp.getPlaybackBegTime();
        if (mBegTime == null) {
            // With no saved start time, the default is today at 00:00:00.
            mBegTime = Calendar.getInstance();
            mBegTime.set(Calendar.HOUR_OF_DAY, 0);
            mBegTime.set(Calendar.MINUTE, 0);
            mBegTime.set(Calendar.SECOND, 0);
        }
        mTvBegTime.setText(DateUtil.dateSwitchTimeString(mBegTime.getTime()));

        mLayoutEndTime = (LinearLayout) findViewById(R.id.playback_layout_end_time); // 选择结束时间
        mLayoutEndTime.setOnClickListener(clickListener);
        mTvEndTime = (TextView) findViewById(R.id.playback_end_time_value);
        mEndTime = gViewerApp.getPlaybackEndTime();
        if (mEndTime == null) {
            // With no saved end time, the default is today at 23:59:59. Together with the start
            // default, the default range covers the whole day.
            mEndTime = Calendar.getInstance();
            mEndTime.set(Calendar.HOUR_OF_DAY, 23);
            mEndTime.set(Calendar.MINUTE, 59);
            mEndTime.set(Calendar.SECOND, 59);
        }
        mTvEndTime.setText(DateUtil.dateSwitchTimeString(mEndTime.getTime()));

        // The search row runs the checks in MyClickListener and then searchTrack.
        mLayoutSearch = (RelativeLayout) findViewById(R.id.playback_lySearch); // 查询
        mLayoutSearch.setOnClickListener(clickListener);

    }

    /** 时间选择监听器. */
    final class MySelectTimeListener implements SelectTimeDialog.SelectTimeListener {
        // 触发视图
        private View mViewer;

        /**
         * 构造函数.
         *
         * @param viewer 触发视图
         */
        public MySelectTimeListener(View viewer) {
            // The view passed in decides which field onSelectTime updates: the date, the start
            // time or the end time.
            mViewer = viewer;
        }

        @Override
        public void onSelectTime(int year, int month, int day) {
            // The date picker gives a 1-based month, but Calendar months start at 0, so one is
            // subtracted. For example, a picked March arrives as 3 and is stored as Calendar.MONTH
            // 2. getDate adds one when it fills the picker.
            if (mViewer.equals(mLayoutDate)) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, month - 1);
                mDate.set(Calendar.DAY_OF_MONTH, day);
                mTvDate.setText(DateUtil.dateSwitchDateString(mDate.getTime()));
            } else if (mViewer.equals(mLayoutBegTime)
                    || mViewer.equals(mLayoutEndTime)) {
                // 时间模式下三个参数依次为时、分、秒
                Calendar calendar = Calendar.getInstance();
                // The calendar starts from the current moment, so its date part is today's and not
                // mDate. Only the hour, minute and second come from the picker. For example,
                // picking 8, 30, 0 gives today at 08:30:00.
                calendar.set(Calendar.HOUR_OF_DAY, year);
                calendar.set(Calendar.MINUTE, month);
                calendar.set(Calendar.SECOND, day);
                if (mViewer.equals(mLayoutBegTime)) {
                    // The new Calendar replaces the old object instead of changing it, so the
                    // begin and end fields never share an instance.
                    mBegTime = calendar;
                    mTvBegTime.setText(DateUtil.dateSwitchTimeString(mBegTime
                            .getTime()));
                } else {
                    mEndTime = calendar;
                    mTvEndTime.setText(DateUtil.dateSwitchTimeString(mEndTime
                            .getTime()));
                }
            }
        }
    }

    final class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Views are matched by identity against the row layouts. The search row is checked
            // last, and any view not listed does nothing.
            if (view.equals(mLayoutLocation)) {
                getLocation();
            } else if (view.equals(mLayoutChannel)) {
                getChannel();
            } else if (view.equals(mLayoutFileType)) {
                getFileType();
            } else if (view.equals(mLayoutAlarm1Type)) {
                getAlarm1Type();
            } else if (view.equals(mLayoutAlarm2Type)) {
                getAlarm2Type();
            } else if (view.equals(mLayoutMediaType)) {
                getMediaType();
            } else if (view.equals(mLayoutStreamType)) {
                getStreamType();
            } else if (view.equals(mLayoutMemoryType)) {
                getMemoryType();
            } else if (view.equals(mLayoutBegTime)) {
                getBeginTime();
            } else if (view.equals(mLayoutEndTime)) {
                getEndTime();
            } else if (view.equals(mLayoutDate)) {
                getDate();
            } else if (view.equals(mLayoutSearch)) {
                // With no device chosen, the search stops before any vehicle lookup.
                if (mVehiIDNO == null) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.toast_please_select_dev, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                VehicleInfo device = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
                // If the saved id no longer matches a vehicle, it is cleared to an empty string
                // both here and in the application object, so later visits do not restore it.
                if (device == null) {
                    mVehiIDNO = "";
                    gViewerApp.setPlaybackDevice(mVehiIDNO);

                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.toast_dev_not_exist, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Only devices that report video support can be searched.
                if (device.isVideoDev() == false) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getText(R.string.no_video_dev), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Needs the user to hold the privilege with code "641" in the application object;
                // without it the search stops with a message.
                boolean hasPrivi = gViewerApp.checkPrivi("641");
                if (hasPrivi == false) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getText(R.string.no_privi), Toast.LENGTH_SHORT).show();
                    return;
                }

                logger.log(Level.INFO, "PlayackSearchActivity MyClickListener searchTrack hasPrivi:"
                        + hasPrivi);

                // searchTrack checks the vehicle again before it checks the time range and
                // returns.
                searchTrack();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the media, stream, storage and both alarm rows, and hides the file type row, only when
     * the device's factory type is 3 and the location is 1 (device). In every other case with a
     * known device it does the reverse. The null check comes before the comparison with 3, since
     * comparing a null value here would throw when it is unboxed. With no id, or an id that
     * matches no vehicle, visibility is left unchanged.
     */
    private void JudgeDevType() {

        // 根据设备类型显示查询项
        if(mVehiIDNO!=null) {
            VehicleInfo device = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
            if (device != null) {
                if (device.getFactoryDevType() != null && device.getFactoryDevType() == 3 &&
                        mLocation == 1 ) {
                    mLayoutMediaType.setVisibility(View.VISIBLE);   //媒体类型
                    mLayoutStreamType.setVisibility(View.VISIBLE);  //码流类型
                    mLayoutMemoryType.setVisibility(View.VISIBLE);  //贮存器类型
                    mLayoutAlarm1Type.setVisibility(View.VISIBLE);  //报警1 类型
                    mLayoutAlarm2Type.setVisibility(View.VISIBLE);  //报警2 类型
                    mLayoutFileType.setVisibility(View.GONE);   //文件类型
                } else {
                    mLayoutMediaType.setVisibility(View.GONE);   //媒体类型
                    mLayoutStreamType.setVisibility(View.GONE);  //码流类型
                    mLayoutMemoryType.setVisibility(View.GONE);  //贮存器类型
                    mLayoutAlarm1Type.setVisibility(View.GONE);  //报警1 类型
                    mLayoutAlarm2Type.setVisibility(View.GONE);  //报警2 类型
                    mLayoutFileType.setVisibility(View.VISIBLE);   //文件类型
                }

            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on the first show and again each time the activity comes back to the front. Android
        // calls onActivityResult before onResume, so a device chosen in another screen is taken
        // into account here.
        JudgeDevType();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // 选择设备返回
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result is handled; it carries the chosen id under "devIdno". The
            // application's current selection id is cleared, and updateDevice checks the channel
            // against the new device.
            Bundle bundle = intent.getExtras();
            mVehiIDNO = bundle.getString("devIdno");
            gViewerApp.setSelectDevIdno("");
            updateDevice();
        }
    }


    /**
     * Keeps the current channel only if the device has it. For example, a saved channel 5 on a
     * device with 4 channels (0 to 3) becomes 99, meaning all. An unknown device also gives 99. A
     * channel that is already 99 is never changed.
     */
    protected void updateDevice() {

        VehicleInfo device = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
        if (device != null) {
            if (mChannel != 99 && mChannel >= device.getChnCount()) {
                mChannel = 99;
            }
        } else {
            mChannel = 99;
        }
        updateChannel();
    }


    protected void updateLocation() {
        // Only 2 shows the server label; 1 and any other value show the device label.
        if (mLocation == 2) {
            mTvLocation.setText(R.string.playback_loc_server);
        } else {
            mTvLocation.setText(R.string.playback_loc_device);
        }
    }

    protected void updateChannel() {
        // 99 stands for all channels. Any other value shows the device's name for that channel, or
        // empty text when the device cannot be found.
        if (mChannel == 99) {
            mTvChannel.setText(R.string.playback_channel_all);
        } else {
            VehicleInfo device = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
            if (device != null) {
                mTvChannel.setText(device.getChannelName(mChannel));
            } else {
                mTvChannel.setText("");
            }
        }
    }

    protected void updateFileType() {
        // The lookup returns an Integer resource id, which is unboxed before it is set as the
        // text.
        mTvFileType.setText(SearchFile.sGetFileTypeRsID(mFileType).intValue());
    }

    protected void updateAlarm1Type() {
        // 0 shows no selection, 1 shows some selected, and anything else shows all selected. The
        // alarm 1 dialog's OK button sets these values.
        if (mShowAlarm1Type == 0) {
            mTvAlarm1Type.setText(getString(R.string.playback_alarm_no_select));
        } else if (mShowAlarm1Type == 1) {
            mTvAlarm1Type.setText(getString(R.string.playback_alarm_select_part));
        } else {
            mTvAlarm1Type.setText(getString(R.string.playback_alarm_select_all));
        }
    }

    protected void updateAlarm2Type() {
        // Uses the same three states as alarm 1, set by the alarm 2 dialog.
        if (mShowAlarm2Type == 0) {
            mTvAlarm2Type.setText(getString(R.string.playback_alarm_no_select));
        } else if (mShowAlarm2Type == 1) {
            mTvAlarm2Type.setText(getString(R.string.playback_alarm_select_part));
        } else {
            mTvAlarm2Type.setText(getString(R.string.playback_alarm_select_all));
        }
    }

    //媒体类型 0-3
    protected void updateMediaType() {
        // Any value other than 0 to 2 shows the fourth label. This matches the fourth choice in
        // getMediaType.
        if (mMediaType == 0) {
            mTvMediaType.setText(R.string.playback_media_type_content_1);
        } else if (mMediaType == 1) {
            mTvMediaType.setText(R.string.playback_media_type_content_2);
        } else if (mMediaType == 2) {
            mTvMediaType.setText(R.string.playback_media_type_content_3);
        } else {//(mMediaType == 3)
            mTvMediaType.setText(R.string.playback_media_type_content_4);
        }
    }

    //主码流子码流,-1全部 0主 1子
    protected void updateStreamType() {
        // Any value other than 0 or 1, not just -1, shows the all label.
        if (mStreamType==1){
            mTvStreamType.setText(R.string.playback_stream_type_content_2);
        }else if (mStreamType==0){
            mTvStreamType.setText(R.string.playback_stream_type_content_1);
        }else {//-1
            mTvStreamType.setText(R.string.playback_file_all);
        }
    }

    //存储器
    protected void updateMemoryType() {
        // 1 and 2 show the two storage labels; 0 and any other value show all.
        if (mMemoryType == 1) {
            mTvMemoryType.setText(R.string.playback_memory_type_content_1);
        } else if (mMemoryType == 2) {
            mTvMemoryType.setText(R.string.playback_memory_type_content_2);
        } else { //0、其他
            mTvMemoryType.setText(R.string.playback_file_all);
        }
    }

    /** 选择位置. */
    private void getLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_location);
        // Location 1 preselects the first item (device) and any other value preselects the second
        // (server).
        int which = mLocation == 1 ? 0 : 1;
        builder.setSingleChoiceItems(new String[]{
                        getString(R.string.playback_loc_device),
                        getString(R.string.playback_loc_server)}, which,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the item back: index 0 sets location 1, and index 1 sets location
                        // 2.
                        if (which == 0) {
                            mLocation = 1;
                        } else {
                            mLocation = 2;
                        }
                        updateLocation();
                        //设备回放 服务器回放显示
                        if (mLocation == 2) {
                            mLayoutMediaType.setVisibility(View.GONE);   //媒体类型
                            mLayoutStreamType.setVisibility(View.GONE);  //码流类型
                            mLayoutMemoryType.setVisibility(View.GONE);  //贮存器类型
                            mLayoutAlarm1Type.setVisibility(View.GONE);  //报警1类型
                            mLayoutAlarm2Type.setVisibility(View.GONE);  //报警2类型
                            mLayoutFileType.setVisibility(View.VISIBLE);   //文件类型
                        } else {
                            // 判断设备类型
                            VehicleInfo device =
                                    gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
                            if (device != null) {
                                if(device.getFactoryDevType() != null && device.getFactoryDevType()==3){
                                    mLayoutMediaType.setVisibility(View.VISIBLE);   //媒体类型
                                    mLayoutStreamType.setVisibility(View.VISIBLE);  //码流类型
                                    mLayoutMemoryType.setVisibility(View.VISIBLE);  //贮存器类型
                                    mLayoutAlarm1Type.setVisibility(View.VISIBLE);  //报警1类型
                                    mLayoutAlarm2Type.setVisibility(View.VISIBLE);  //报警2类型
                                    mLayoutFileType.setVisibility(View.GONE);   //文件类型
                                }
                            } else {
                                // If the current id matches no vehicle, the saved device in the
                                // application object is cleared to an empty string.
                                gViewerApp.setPlaybackDevice("");
                            }
                        }
                        // Clicking a single-choice item does not close the dialog, so the callback
                        // closes it through the field that holds it.
                        mDlgLocation.dismiss();
                    }
                });
        mDlgLocation = builder.create();
        mDlgLocation.show();
    }


    /**
     * 选择资源类型.
     */
    protected void getFileType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_file_type);

        // Maps the file type to a list index: -1 gives 0, 0 gives 1 and 1 gives 2. Any other value
        // also preselects index 0 (all).
        int which = 0;
        if (mFileType == 0) {
            which = 1;
        } else if (mFileType == 1) {
            which = 2;
        }

        builder.setSingleChoiceItems(new String[]{
                        getString(R.string.playback_file_all),
                        getString(R.string.playback_file_normal),
                        getString(R.string.playback_file_alarm)}, which,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Does the reverse of the mapping above, so index 0 stores -1 (all).
                        if (which == 0) {
                            mFileType = -1;
                        } else if (1 == which) {
                            mFileType = 0;
                        } else {
                            mFileType = 1;
                        }
                        updateFileType();
                        mDlgFileType.dismiss();
                    }
                });
        mDlgFileType = builder.create();
        mDlgFileType.show();
    }


    /**
     * 选择通道.
     */
    protected void getChannel() {
        // 判断该车辆是否有效
        final VehicleInfo device = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
        // A device is needed to build the channel list; without one, only a hint is shown.
        if (device == null) {
            ToastUtil.showToast(this, R.string.select_terminal_tip);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_channel);

        // Index 0 holds the all entry, so channel n sits at index n + 1. For example, a 4-channel
        // device gets 5 entries, and a saved channel 2 preselects index 3. A value of 99, or a
        // channel out of range, preselects all.
        String[] channels = new String[device.getChnCount() + 1];
        int which = 0;
        if (mChannel == 99) {
        } else if (mChannel < device.getChnCount()) {
            which = mChannel + 1;
        }

        channels[0] = getString(R.string.playback_file_all);
        for (int i = 0; i < device.getChnCount(); i++) {
            channels[i + 1] = device.getChannelName(i);
        }
        builder.setSingleChoiceItems(channels, which,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            mChannel = 99;
                        } else {
                            // Turns the list index back into a channel number by subtracting the
                            // all entry.
                            mChannel = which - 1;
                        }
                        updateChannel();
                        mDlgChannel.dismiss();
                    }
                });
        mDlgChannel = builder.create();
        mDlgChannel.show();
    }


    /**
     * 选择媒体类型
     */
    private void getMediaType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_media_type);

        // 0-2 对应前三项，其他值对应第四项
        int which = mMediaType >= 0 && mMediaType <= 2 ? mMediaType : 3;
        builder.setSingleChoiceItems(new String[]{
                        getString(R.string.playback_media_type_content_1),
                        getString(R.string.playback_media_type_content_2),
                        getString(R.string.playback_media_type_content_3),
                        getString(R.string.playback_media_type_content_4)}, which,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each list index is stored as the media type of the same number, 0 to 3.
                        if (which == 0) {
                            mMediaType = 0;
                        } else if (1 == which) {
                            mMediaType = 1;
                        } else if (2 == which) {
                            mMediaType = 2;
                        } else {
                            mMediaType = 3;
                        }
                        updateMediaType();
                        mDlgMeidaType.dismiss();
                    }
                });
        mDlgMeidaType = builder.create();
        mDlgMeidaType.show();
    }

    //码流类型
    private void getStreamType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_stream_type);

        //码流类型 -1全部，0主 1子
        int which = mStreamType == 0 ? 1 : mStreamType == 1 ? 2 : 0;
        builder.setSingleChoiceItems(new String[]{
                        getString(R.string.playback_file_all),
                        getString(R.string.playback_stream_type_content_1),
                        getString(R.string.playback_stream_type_content_2)}, which,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //码流类型 -1全部，0主 1子
                        if (which == 0) {
                            mStreamType = -1;
                        } else if (1 == which) {
                            mStreamType = 0;
                        } else {
                            mStreamType = 1;
                        }
                        updateStreamType();
                        mDlgStreamType.dismiss();
                    }
                });
        mDlgStreamType = builder.create();
        mDlgStreamType.show();
    }

    //存储器类型 0:全部 1:主存储器 2:灾备存储器
    private void getMemoryType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_memory_type);

        // Storage 1 and 2 use their own numbers as the index. 0 and any other value preselect
        // index 0 (all).
        int which = mMemoryType == 1 ? 1 : mMemoryType == 2 ? 2 : 0;
        builder.setSingleChoiceItems(new String[]{
                        getString(R.string.playback_file_all),
                        getString(R.string.playback_memory_type_content_1),
                        getString(R.string.playback_memory_type_content_2)}, which,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //存储器类型 0:全部 1:主存储器 2:灾备存储器
                        if (which == 0) {
                            mMemoryType = 0;
                        } else if (1 == which) {
                            mMemoryType = 1;
                        } else {
                            mMemoryType = 2;
                        }
                        updateMemoryType();
                        mDlgMemoryType.dismiss();
                    }
                });
        mDlgMemoryType = builder.create();
        mDlgMemoryType.show();
    }


    /**
     * 选择报警类型1.
     */
    private void getAlarm1Type() {
        // The 24 labels line up one-to-one with mAlarm1boos, and each label's position is its bit
        // in the mask. Adding, removing or reordering a label changes what the mask means. The
        // saved checked states are passed in, so the dialog reopens with the last confirmed
        // choice.
        final CustomMultiChoiceDialog.Builder mdialogBuilder = new CustomMultiChoiceDialog.Builder(this);
        mdialogBuilder.setTitle(getString(R.string.playback_select_all));
        mdialogBuilder.setMultiChoiceItems(new String[]{getString(R.string.status4AlarmUrgent),
                        getString(R.string.overSpeed),
                        getString(R.string.status4TiredDriving),
                        getString(R.string.status4AlarmEarlyWarning),
                        getString(R.string.status4GNSSModuleFailure), //GNSS模块发生故障
                        getString(R.string.status4GNSSAntennaCut), //GNSS天线未接或被剪断
                        getString(R.string.status4GNSSAntennaShortCircuit), //GNSS天线短路
                        getString(R.string.alarm_info_power_undervoltage),//终端主电源欠压
                        getString(R.string.alarm_info_power_failure),//终端主电源掉电
                        getString(R.string.status4TerminalLCDFailure), //终端LCD或显示器故障(可选)
                        getString(R.string.status4TTSFailure), //TTS模块故障(可选)
                        getString(R.string.status4CameraFailure), //摄像头故障(可选)
                        getString(R.string.status4TheDayDrivingOvertime),
                        getString(R.string.status4OvertimeParking), //超时停车
                        getString(R.string.status4GoinFence), //进出区域(可选)
                        getString(R.string.status4GoinLoad), //进出路线 (可选)
                        getString(R.string.status4TheLoadInsufficientOrLong), //道路行驶时间不足/过长（可选）
                        getString(R.string.status4AlarmRouteDeviation), //路线偏离报警 (可选)
                        getString(R.string.status4VehicleVSSFailure), //VSS(可选)
                        getString(R.string.status4VehicleAbnormalOil),
                        getString(R.string.status4VehicleStolen), //车辆被盗(通过车辆防盗器)
                        getString(R.string.status4IllegalIgnitionOfVehicles), //车辆非法点火(可选)
                        getString(R.string.status4IllegalDisplacementOfVehicles), //车辆非法移位(可选)
                        getString(R.string.status4CollisionRolloverAlarm)}, //碰撞侧翻报警(可选)
                mAlarm1boos,
                true, null);
        mdialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // 取选择的过滤参数
                mAlarm1boos = mdialogBuilder.getCheckedItems();
                int value = 0;
                int selVal = 0;
                int i = 0;
                for (i = 0; i < mAlarm1boos.length; i++) {
                    if (mAlarm1boos[i]) {
                        selVal += 1;
                        value += (1 << i);
                    }
                }

                // The mask is only replaced when at least one item is checked. Confirming with
                // nothing checked keeps the previous mAlarm1Type.
                if (value != 0) {
                    mAlarm1Type = value;
                }

                // When the loop ends, i equals the number of items. So selVal below i means some
                // were checked and selVal equal to i means all were. For example, 3 of 24 counts
                // as some, and 24 of 24 counts as all.
                if (selVal == 0) {
                    // 无选择
                    mShowAlarm1Type = 0;
                } else if (selVal < i && i > 0) {
                    // 选择部分
                    mShowAlarm1Type = 1;
                } else {
                    // 全部选择
                    mShowAlarm1Type = 2;
                }
                updateAlarm1Type();
                mMultiChoiceDialogAlarm1.dismiss();
            }
        });
        // Cancel has no listener here, so the mask and the row text stay as they were.
        mdialogBuilder.setNegativeButton(android.R.string.cancel, null);
        mMultiChoiceDialogAlarm1 = mdialogBuilder.create();
        mMultiChoiceDialogAlarm1.show();
    }

    /**
     * 选择报警类型2.
     */
    private void getAlarm2Type() {
        // Works like the alarm 1 dialog, but with 7 items and mAlarm2boos. The mask goes up to 127
        // when all are checked, and label order sets the bit order.
        final CustomMultiChoiceDialog.Builder mdialogBuilder = new CustomMultiChoiceDialog.Builder(this);
        mdialogBuilder.setTitle(getString(R.string.playback_select_all));
        mdialogBuilder.setMultiChoiceItems(new String[]{
                        getString(R.string.status2VidioLost), //视频信号丢失报警
                        getString(R.string.status2VidioShelter), //视频信号遮挡报警
                        getString(R.string.status2StorageFault),//存储单元故障报警
                        getString(R.string.status2OtherDevFault), //其他设备故障
                        getString(R.string.status1OverLoad), //超载报警
                        getString(R.string.status2AbnormalDrivingBehavior), //异常驾驶行为报警
                        getString(R.string.status2AlarmRecordStorage)},

                mAlarm2boos, true, null);
        mdialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 取选择的过滤参数
                mAlarm2boos = mdialogBuilder.getCheckedItems();
                // Item i adds bit i. For example, checking the first and last items gives 1 + 64 =
                // 65.
                int value = 0;
                int selVal = 0;
                int i = 0;
                for (i = 0; i < mAlarm2boos.length; i++) {
                    if (mAlarm2boos[i]) {
                        selVal += 1;
                        value += (1 << i);
                    }
                }

                // As with alarm 1, confirming with nothing checked keeps the previous mAlarm2Type.
                if (value != 0) {
                    mAlarm2Type = value;
                }

                if (selVal == 0) {
                    // 无选择
                    mShowAlarm2Type = 0;
                } else if (selVal < i && i > 0) {
                    // 选择部分
                    mShowAlarm2Type = 1;
                } else {
                    // 全部选择
                    mShowAlarm2Type = 2;
                }
                updateAlarm2Type();
                mMultiChoiceDialogAlarm2.dismiss();
            }
        });
        mdialogBuilder.setNegativeButton(android.R.string.cancel, null);
        mMultiChoiceDialogAlarm2 = mdialogBuilder.create();
        mMultiChoiceDialogAlarm2.show();
    }

    /**
     * 选择日期
     */
    protected void getDate() {
        SelectTimeDialog selectTimeDialog = new SelectTimeDialog(this,
                new MySelectTimeListener(mLayoutDate),
                getString(R.string.select_time));
        selectTimeDialog.setMode(true);
        // The picker takes a 1-based month, so one is added to Calendar's 0-based month. The
        // listener subtracts it again.
        selectTimeDialog.setTime(mDate.get(Calendar.YEAR),
                mDate.get(Calendar.MONTH) + 1, mDate.get(Calendar.DAY_OF_MONTH));
        selectTimeDialog.showSelectTime();
    }

    /**
     * 选择开始时间.
     */
    protected void getBeginTime() {
        SelectTimeDialog selectTimeDialog = new SelectTimeDialog(this,
                new MySelectTimeListener(mLayoutBegTime),
                getString(R.string.select_time));
        // The picker's three slots are used here as hour, minute and second. MySelectTimeListener
        // reads them back in the same order.
        selectTimeDialog.setTime(mBegTime.get(Calendar.HOUR_OF_DAY),
                mBegTime.get(Calendar.MINUTE), mBegTime.get(Calendar.SECOND));
        selectTimeDialog.showSelectTime();
    }

    /**
     * 选择结束时间.
     */
    protected void getEndTime() {
        SelectTimeDialog selectTimeDialog = new SelectTimeDialog(this,
                new MySelectTimeListener(mLayoutEndTime),
                getString(R.string.select_time));
        selectTimeDialog.setTime(mEndTime.get(Calendar.HOUR_OF_DAY),
                mEndTime.get(Calendar.MINUTE), mEndTime.get(Calendar.SECOND));
        selectTimeDialog.showSelectTime();
    }

    /**
     * 查询.
     */
    protected void searchTrack() {
        // 判断该车辆是否有效
        if (mVehiIDNO != null) {
            VehicleInfo device = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
            if (device != null) {

                // 判断时间是否有效
                if (mBegTime.getTimeInMillis() >= mEndTime.getTimeInMillis()) {
                    ToastUtil.showToast(this, R.string.select_time_tip);
                    return;
                }

                // 保存选择结果，并返回成功
                Intent mIntent = new Intent();

                mIntent.putExtra("devIdno", mVehiIDNO);
                mIntent.putExtra("date", mDate);
                mIntent.putExtra("begTime", mBegTime);
                mIntent.putExtra("endTime", mEndTime);

                // The saved values are what onCreate restores on the next visit.
                gViewerApp.setPlaybackDevice(mVehiIDNO);
                gViewerApp.setPlaybackLocation(mLocation);
                gViewerApp.setPlaybackDate(mDate);
                gViewerApp.setPlaybackBegTime(mBegTime);
                gViewerApp.setPlaybackEndTime(mEndTime);
                gViewerApp.setPlaybackChannel(mChannel);
                gViewerApp.setPlaybackFileType(mFileType);
                gViewerApp.setPlaybackStreamType(mStreamType);
                gViewerApp.setPlaybackMemoryType(mMemoryType);
                gViewerApp.setPlaybackMediaType(mMediaType);
                gViewerApp.setPlaybackAlarm1Type(mAlarm1Type);
                gViewerApp.setPlaybackAlarm2Type(mAlarm2Type);

                // The result is set before finish(), so the caller receives OK with these extras.
                setResult(RESULT_OK, mIntent);
                finish();
            } else {
                ToastUtil.showToast(this, R.string.select_terminal_tip);
            }
        } else {
            ToastUtil.showToast(this, R.string.select_terminal_tip);
        }
    }

    /**
     * Used inside the click listener to get this activity as a Context for toasts.
     */
    public Activity getActivity() {
        return this;
    }

}
