/*
 * Draws the overlay of a live-broadcast screen: a top bar or a right bar, flash and camera-switch
 * buttons, an elapsed-time label with a blinking red dot, and battery and signal icons.
 * showLiving(true) stores the start time, starts a Timer whose ticks go through mHandler to the
 * UI, and registers a battery receiver and a phone-signal listener; showLiving(false) cancels the
 * timer and undoes each registration whose flag is set. While the device is on Wi-Fi the signal
 * icon comes from the Wi-Fi RSSI; otherwise it comes from the phone listener. Flash and camera
 * taps are passed to a TopBarClickListener. The views are looked up in onCreateView, so the public
 * methods need that to have run first.
 */
package net.renvonia.gdispatch.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

import net.renvonia.gdispatch.R;

/**
 * Live Top Fragment
 */
public class LiveTopFragment extends Fragment {

    /**
     * May be null; taps on the flash or camera image are then ignored.
     */
    private TopBarClickListener mTopClickListener;
    private RelativeLayout mLayoutTopBar; // top bar
    private RelativeLayout mLayoutRightBar;// right bar
    private ImageView mIvFlash; // flash
    private ImageView mIvCamera; // camera switch
    private ImageView mIvSignal; // 信号强度
    private TextView mTvPlayTime1; // 上部直播时长
    private ImageView mIvRecord; // 直播中间显示红点
    private TextView mTvPlayTime2; // 右上直播时长
    private ImageView mIvBattery; // 电池电量

    // live Time
    private long mBeginSecond;
    /**
     * Non-null only between showLiving(true) and showLiving(false); the stop branch checks it
     * before cancelling.
     */
    private Timer mLivingTimer;
    /**
     * Blink state of the red dot, flipped on even seconds by mHandler.
     */
    private boolean mShowRecord;

    /**
     * Timer callbacks run on a background thread that must not touch views, so each tick posts a
     * message to this Handler. The no-argument constructor binds it to the Looper of the thread
     * that creates the fragment.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // mBeginSecond holds milliseconds, so dividing by 1000 gives whole seconds. Example:
            // 3725 s gives 3725/3600 = 1 hour, 3725%3600/60 = 2 minutes and 3725%60 = 5 seconds,
            // shown as 01:02:05.
            long seconds = (System.currentTimeMillis() - mBeginSecond) / 1000;
            String sSecond = String.format("%02d:%02d:%02d", //
                    seconds / (60 * 60),//
                    seconds % (60 * 60) / 60, //
                    seconds % 60);

            mTvPlayTime1.setText(sSecond);
            mTvPlayTime2.setText(sSecond);

            // Ticks arrive about one second apart, so the dot flips and the Wi-Fi icon refreshes
            // roughly every two seconds. If timer drift skips or repeats a second, that step comes
            // early or late.
            if (seconds % 2 == 0) {
                mShowRecord = !mShowRecord;
                if (mShowRecord) {
                    mIvRecord.setVisibility(View.VISIBLE);
                } else {
                    mIvRecord.setVisibility(View.INVISIBLE);
                }

                // Wi-Fi strength has no listener here, so it is polled on this tick; the cellular
                // icon is updated by the phone listener instead.
                getWifiSignal();
            }
        }
    };

    public void setTopBarClickListener(TopBarClickListener l) {
        mTopClickListener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.live_top, container, false);
        if (view == null) {
            return view;
        }

        mLayoutTopBar = view.findViewById(R.id.live_top_layout_top_bar);
        mIvFlash = view.findViewById(R.id.live_top_iv_camera_flash);
        mIvCamera = view.findViewById(R.id.live_top_iv_camera_select);
        mTvPlayTime1 = view.findViewById(R.id.live_top_tv_play_timelong1);
        mLayoutRightBar = view.findViewById(R.id.live_top_layout_right_bar);
        mIvSignal = view.findViewById(R.id.live_top_iv_live_signal);
        mIvRecord = view.findViewById(R.id.live_top_iv_live_red_dot);
        mIvBattery = view.findViewById(R.id.live_top_iv_live_battery);
        mTvPlayTime2 = view.findViewById(R.id.live_top_tv_play_timelong2);

        // setFillAfter(true) keeps the rotated end state once the animation finishes, so the
        // second time label stays turned.
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate_right);
        operatingAnim.setFillAfter(true);

        mTvPlayTime2.setAnimation(operatingAnim);

        // One listener serves both images and tells them apart by view identity.
        ImageClickListener imgClickListener = new ImageClickListener();
        mIvFlash.setOnClickListener(imgClickListener);
        mIvCamera.setOnClickListener(imgClickListener);

        return view;
    }

    // 设置闪光灯图片
    public void switchFlashImage(boolean isSelected) {
        // true shows the flash-off drawable and false shows the flash-on drawable; the caller
        // passes the state it wants shown.
        if (isSelected) {
            mIvFlash.setImageResource(R.drawable.live_top_btn_flash_off);
        } else {
            mIvFlash.setImageResource(R.drawable.live_top_btn_flash_on);
        }
    }

    // 隐藏切换摄像头
    public void hideSwitchCamera() {
        // GONE also frees the image's space in the layout, unlike INVISIBLE.
        mIvCamera.setVisibility(View.GONE);
    }

    public void showTop(boolean showTopBar) {
        // Only one of the two bars is shown at a time; INVISIBLE keeps the hidden bar's space in
        // the layout.
        if (showTopBar) {
            mLayoutTopBar.setVisibility(View.VISIBLE);
            mLayoutRightBar.setVisibility(View.INVISIBLE);
        } else {
            mLayoutTopBar.setVisibility(View.INVISIBLE);
            mLayoutRightBar.setVisibility(View.VISIBLE);
        }
    }

    public void showLiving(boolean living) {
        // Needs the fragment attached to an activity, because getActivity() is used for the
        // receiver and the system services.
        if (living) {
            // start timing
            mBeginSecond = System.currentTimeMillis();
            // The first tick comes after a 1000 ms delay and then every 1000 ms; until then the
            // labels show the 00:00:00 set below.
            mLivingTimer = new Timer();
            mLivingTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // The message carries no data; it only triggers a recount from mBeginSecond,
                    // so a late tick still shows the correct time.
                    Message message = new Message();
                    mHandler.sendMessage(message);
                }
            }, 1000, 1000);

            // The dot starts visible and mShowRecord matches, so the first even-second tick hides
            // it.
            mIvRecord.setVisibility(View.VISIBLE);
            mShowRecord = true;

            String sSecond = String.format("00:00:00");
            mTvPlayTime1.setText(sSecond);
            mTvPlayTime2.setText(sSecond);

            // register battery status
            getActivity().registerReceiver(mBatteryChangedReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // These flags let the stop branch unregister only what was registered, because
            // unregistering a receiver that is not registered throws IllegalArgumentException.
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
            // right away.
            mRegisterBatteryChanged = true;

            // register network status
            TelephonyManager tm = (TelephonyManager) getActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_SIGNAL_STRENGTHS routes updates to onSignalStrengthsChanged until LISTEN_NONE
            // is passed with the same listener instance.
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            mRegisterPhoneListener = true;

            // get signal image
            getWifiSignal();
        } else {
            // stop timing
            if (mLivingTimer != null) {
                // cancel stops future ticks, but a message already posted to mHandler can still
                // run once.
                mLivingTimer.cancel();
                mLivingTimer = null;
            }

            // stop battery status
            if (mRegisterBatteryChanged) {
                getActivity().unregisterReceiver(mBatteryChangedReceiver);
                mRegisterBatteryChanged = false;
            }

            // stop network status
            if (mRegisterPhoneListener) {
                TelephonyManager tm = (TelephonyManager) getActivity()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                mRegisterPhoneListener = false;
            }
        }
    }

    // wifi connected
    protected boolean isWifiState() {
        ConnectivityManager connManager;
        NetworkInfo info;

        connManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connManager.getActiveNetworkInfo();
        // Only an active network of type WIFI counts; with no active network getActiveNetworkInfo
        // returns null and the result is false.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }

        return false;
    }

    protected boolean getWifiSignal() {
        // RSSI is in dBm, where 0 is strongest and values get more negative as the signal weakens.
        int rssi = 0;

        if (isWifiState()) {
            WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null) {
                    rssi = wi.getRssi();
                    // Buckets: 0 to -50 is 5, -51 to -70 is 4, -71 to -80 is 3 and -81 to -100 is
                    // 2; anything else, positive or below -100, falls to 1. Example: -65 shows
                    // live_signal_4.
                    if (rssi <= 0 && rssi >= -50) {
                        mIvSignal.setImageResource(R.drawable.live_signal_5);
                    } else if (rssi < -50 && rssi >= -70) {
                        mIvSignal.setImageResource(R.drawable.live_signal_4);
                    } else if (rssi < -70 && rssi >= -80) {
                        mIvSignal.setImageResource(R.drawable.live_signal_3);
                    } else if (rssi < -80 && rssi >= -100) {
                        mIvSignal.setImageResource(R.drawable.live_signal_2);
                    } else {
                        mIvSignal.setImageResource(R.drawable.live_signal_1);
                    }
                    // true means the icon was updated. false (not on Wi-Fi, or no manager or
                    // connection info) leaves the icon unchanged.
                    return true;
                }
            }
        }

        return false;
    }

    private boolean mRegisterBatteryChanged = false;
    private BroadcastReceiver mBatteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // percent = level*100/scale in integer math. Example: level 45 and scale 50 give
                // 90, which falls in the 70 to 90 band and shows live_battery_4. If the extras are
                // missing, the defaults of 0 and 100 give 0 percent and live_battery_0.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                int percent = level * 100 / scale;

                if (percent <= 10) {
                    mIvBattery.setImageResource(R.drawable.live_battery_0);
                } else if (percent > 10 && percent <= 30) {
                    mIvBattery.setImageResource(R.drawable.live_battery_1);
                } else if (percent > 30 && percent <= 50) {
                    mIvBattery.setImageResource(R.drawable.live_battery_2);
                } else if (percent > 50 && percent <= 70) {
                    mIvBattery.setImageResource(R.drawable.live_battery_3);
                } else if (percent > 70 && percent <= 90) {
                    mIvBattery.setImageResource(R.drawable.live_battery_4);
                } else {
                    mIvBattery.setImageResource(R.drawable.live_battery_5);
                }
            }
        }
    };


    /**
     * level indexes the array, so it must be 0 to 5; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void  setSignalImage(int level) {
        int[] images = {
                R.drawable.live_signal_0, //
                R.drawable.live_signal_1, //
                R.drawable.live_signal_2, //
                R.drawable.live_signal_3, //
                R.drawable.live_signal_4, //
                R.drawable.live_signal_5, //
        };
        // Unlike getWifiSignal, this can show live_signal_0.
        mIvSignal.setImageResource(images[level]);
    }

    /**
     * Maps cellular signal strength to a 0 to 5 level for setSignalImage.
     */
    private class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // On Wi-Fi, getWifiSignal owns the icon, so cellular updates are dropped to keep them
            // from overwriting it.
            if (isWifiState()) {
                return;
            }

            // Starts at the top level; it stays 5 when the reading is above every threshold or is
            // unknown (ASU 99 for GSM).
            int level = 5;

            if (signalStrength.isGsm()) {
                int asu = signalStrength.getGsmSignalStrength();
                // 99: unknown signal strength
                if (asu != 99) {
                    // GSM ASU bands: 0 to 2 is level 0, 3 to 4 is 1, 5 to 7 is 2, 8 to 9 is 3 and
                    // 10 to 11 is 4. Example: ASU 7 gives level 2, and ASU 12 or more stays 5.
                    if (asu <= 2) {
                        level = 0;
                    } else if (asu < 5) {
                        level = 1;
                    } else if (asu < 8) {
                        level = 2;
                    } else if (asu < 10) {
                        level = 3;
                    } else if (asu < 12) {
                        level = 4;
                    }
                }
            }
            else {
                int dbm = signalStrength.getCdmaDbm();
                // The CDMA dBm is tested against fixed thresholds. Example: -90 is not below -95
                // but is below -85, so it gives level 2; -70 stays at 5.
                if (dbm != -1) {
                    if (dbm < -100) {
                        level = 0;
                    } else if (dbm < -95) {
                        level = 1;
                    } else if (dbm < -85) {
                        level = 2;
                    } else if (dbm < -80) {
                        level = 3;
                    } else if (dbm < -75) {
                        level = 4;
                    }
                }
                else
                {
                    // No CDMA value, check EvDO
                    int evdoDbm = signalStrength.getEvdoDbm();
                    // Uses the same dBm thresholds as the CDMA branch.
                    if (evdoDbm < -100) {
                        level = 0;
                    } else if (evdoDbm < -95) {
                        level = 1;
                    } else if (evdoDbm < -85) {
                        level = 2;
                    } else if (evdoDbm < -80) {
                        level = 3;
                    } else if (evdoDbm < -75) {
                        level = 4;
                    }
                }
            }

            setSignalImage(level);
        }
    }

    /**
     * Tracks whether the listener was registered, so the stop branch can unregister it only once.
     */
    private boolean mRegisterPhoneListener = false;
    /**
     * Created once per fragment, so the LISTEN_NONE call in showLiving(false) uses the same
     * instance that was registered.
     */
    private MyPhoneStateListener mPhoneStateListener = new MyPhoneStateListener();

    /**
     * Top bar onclick listener
     */
    final class ImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // No listener set means the tap is ignored.
            if (mTopClickListener == null) {
                return;
            }

            // View.equals is identity here, so it matches only the exact ImageView instances found
            // in onCreateView.
            if (v.equals(mIvFlash)) {
                mTopClickListener.OnFlashClick();
            } else if (v.equals(mIvCamera)) {
                mTopClickListener.OnCameraClick();
            }
        }
    }

    /**
     * Top bar onclick interface
     */
    public interface TopBarClickListener {
        /**
         * Called on a flash tap; the fragment does not change the flash icon itself, and the host
         * can call switchFlashImage to reflect the new state.
         */
        void OnFlashClick();

        /**
         * Called on a camera tap; the host can hide the control with hideSwitchCamera.
         */
        void OnCameraClick();
    }

}
