/*
 * Full-screen live video for one vehicle, found through the application object by the "devIdno"
 * intent extra. onCreate hands the vehicle to a VideoGroupLayout, which reports taps back through
 * a listener; each report toggles a title bar that a Handler hides again after a delay. A
 * dim-screen wake lock is taken on create and resume and dropped on pause or destroy. Tapping the
 * back icon pauses real play and finishes the activity.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

public class PlayFullScreenActivityBk extends Activity {
	protected static final Logger logger = LoggerFactory.getLogger();
	/**
	 * Milliseconds the title bar stays up before the hide runnable fires.
	 */
	protected static final int HIDE_PLAY_DELAY = 6000;
	private String mStrTitle;
	/****  布局元素 ****/
	private VideoGroupLayout mVideoGroup;
    private PlayClickListener mPlayClickListener=null;
    private RelativeLayout mLyTitle=null;
	private ImageView mIvBack=null;
	private TextView mTvTitle=null;

	/*** 设备 ****/
	private VehicleInfo mVehicle=null;
	private Handler mHandler =new Handler();
	/**
	 * One shared instance, so removeCallbacks in hidePlayCtrl can cancel a hide that is still
	 * pending.
	 */
	private HidePlayCtrlRunnable mHidePlayCtrlRunnable =new HidePlayCtrlRunnable();
	private PowerManager.WakeLock mWakelock=null;
	protected GDispatchApp gDispatchApp;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**** 界面初始化 ****/
		setContentView(R.layout.play_full_screen_bk);
		mContext=getApplicationContext();
		gDispatchApp=(GDispatchApp) getApplication();
		Intent i=getIntent();
		String vehiIdno=i.getStringExtra("devIdno");
		mVehicle=gDispatchApp.findVehicleWithVehiIdno(vehiIdno);
		mPlayClickListener=new PlayClickListener();
		mLyTitle=(RelativeLayout) this.findViewById(R.id.lyPlayFullScreenVod_titleCtrl);
		mTvTitle=(TextView) this.findViewById(R.id.lyPlayFullScreenVod_tvTitle);
		mTvTitle.setOnClickListener(mPlayClickListener);
		// A person entry whose pname is set and differs from the vehicle name shows pname; e.g.
		// pname "A", vehicle name "B" gives "A", while pname "B" or null gives "B".
		if(mVehicle.isPerson()&&mVehicle.getPname()!=null&&!mVehicle.getPname().equals(mVehicle.getVehiName())){
			mStrTitle=mVehicle.getPname();
		}else{
			mStrTitle=mVehicle.getVehiName();
		}
		mTvTitle.setText(mStrTitle);
		mIvBack=(ImageView)this.findViewById(R.id.lyPlayFullScreenkVod_ivBack);
		mIvBack.setOnClickListener(mPlayClickListener);
	    /**** 初始化播放控件 ****/
	    mVideoGroup=(VideoGroupLayout) findViewById(R.id.playFullScreen_videogroup);
	    mVideoGroup.setUpdateFullScreenPlayBarListener(new UpdateFullScreenPlayBarStatusListener());
	    mVideoGroup.setViewDev(mVehicle);

	    /****隐藏标题栏****/
	    hidePlayLayout();
	    acquireWakeLock();
	    hidePlayCtrl(HIDE_PLAY_DELAY);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		// Streams are stopped on pause only when getNoSaveTraffic is false; the wake lock is kept
		// while the group still reports viewing.
		if(!gDispatchApp.getNoSaveTraffic()){
			mVideoGroup.stopAllAV();
		}
		mVideoGroup.onPause();
		if(!mVideoGroup.isHasViewing())
			releaseWakeLock();
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
	}
	@Override
	protected void onResume() {
		mVideoGroup.resumeRealPlay();
		acquireWakeLock();
		super.onResume();
	}
	protected boolean onKeyBack(){
		mVideoGroup.pauseRealPlay();
		finish();
		return true;
	}

	/**
	 * The null check makes repeat calls a no-op, so onResume right after onCreate does not take a
	 * second lock; after a release nulls the field, a new lock is created.
	 */
	private void acquireWakeLock() {
		if (mWakelock == null) {
		    PowerManager pm=(PowerManager) getSystemService(Context.POWER_SERVICE);
		    mWakelock=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
			mWakelock.acquire();
		}
	}
	private void releaseWakeLock() {
		if (mWakelock != null && mWakelock.isHeld()) {
			logger.debug("PlayFullScreenVodActivity releaseWakeLock");
			mWakelock.release();
			mWakelock = null;
		}
	}
	protected void hidePlayLayout(){
		mLyTitle.setVisibility(View.GONE);
	}
	protected void showPlayLayout(){
		mLyTitle.setVisibility(View.VISIBLE);
	}
	/**
	 * Cancelling first means only the latest requested delay takes effect.
	 */
	public void hidePlayCtrl(long time){
		mHandler.removeCallbacks(mHidePlayCtrlRunnable);
		mHandler.postDelayed(mHidePlayCtrlRunnable, time);
	}
    /**
     * Acts as a toggle: a visible bar is hidden after 10 ms, a hidden one is shown and hidden
     * again after HIDE_PLAY_DELAY.
     */
    public void showPlayCtrl(){
		if(mLyTitle.getVisibility()==View.VISIBLE){
			hidePlayCtrl(10);
		}else{
			showPlayLayout();
			hidePlayCtrl(HIDE_PLAY_DELAY);
		}
    }
    final class PlayClickListener implements View.OnClickListener {
    	@Override
		public void onClick(View v) {
			// Only the back icon acts; clicks on the title are received but ignored.
			if(v.equals(mIvBack)){
				PlayFullScreenActivityBk.this.onKeyBack();
			}
		}
    }
	final class HidePlayCtrlRunnable implements Runnable{
		@Override
		public void run() {
			PlayFullScreenActivityBk.this.hidePlayLayout();
		}
	}
	final class UpdateFullScreenPlayBarStatusListener implements VideoGroupLayout.UpdateFullScreenPlayBarListener{
		@Override
		public void onUpdateFullScreenPlayBar() {
			showPlayCtrl();
		}
	}
}
