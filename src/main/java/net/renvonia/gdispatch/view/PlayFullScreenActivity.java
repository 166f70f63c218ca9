/*
 * Shows full-screen live video for the one vehicle named by the "devIdno" intent extra, with a
 * play toolbar that is shown on demand and a pan-tilt (PTZ) panel that can be toggled.
 * VideoGroupLayout does all playback; this activity wires the toolbar and PTZ buttons to it and
 * takes two callbacks back from it, one toggling the toolbar and one repainting the toolbar icons.
 * The toolbar hides itself through a single Handler runnable, which is cancelled and posted again
 * each time the bar is shown. A screen-dim wake lock is taken on create and resume and released on
 * pause and destroy. Every PTZ command must pass a focus-viewing check and the "626" privilege
 * check, and both checks share one three-second toast throttle.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

public class PlayFullScreenActivity extends Activity {
    
    protected final static Logger logger = LoggerFactory.getLogger();
    
    /**
     * Milliseconds the toolbar stays visible after being shown before the runnable hides it, 6 *
     * 1000 = 6000.
     */
    protected static final int HIDE_PLAY_DELAY		= 6 * 1000;
    
    protected GDispatchApp gViewerApp; 
    private Context mContext;  
   
    private PlayClickListener mPlayClickListener = null ;

    /**
     * Owns the video panes; play, capture, record, sound, talkback and PTZ calls from this
     * activity all go through it.
     */
    private VideoGroupLayout mVideoGroup;
    
    private LinearLayout mLayoutPlayControl;
    
    private ImageView mBtnPlay;
    private ImageView mBtnSound;
    private ImageView mBtnCapture;
    private ImageView mBtnRecord;
    private ImageView mBtnPtz;
    private ImageView mBtnTalkback;
    private ImageView mBtnFullScreen;
    
    private TextView mTvTitle=null;  
    
    private VehicleInfo mVehicle=null;
    
    /**
     * Created on the thread that builds the activity, so the posted hide runnable runs where
     * changing view visibility is allowed.
     */
    private Handler mHandler = new Handler();  
    
    /**
     * One shared instance, so removeCallbacks in hidePlayCtrl can cancel the pending hide before
     * posting a new one; a fresh instance on each call would leave the old one queued.
     */
    private HidePlayCtrlRunnable mHidePlayCtrlRunnable = new HidePlayCtrlRunnable();
 
    private LinearLayout mLayoutPtzLow1; 
    private LinearLayout mLayoutPtzLow2;
    private ImageView mPtzUp;
    private ImageView mPtzDown;
    private ImageView mPtzLeft;
    private ImageView mPtzRight;
    private ImageView mPtzZoomIn;
    private ImageView mPtzZoomOut;
    private ImageView mPtzNear;
    private ImageView mPtzFar;
    private ImageView mPtzCircleAdd;
    private ImageView mPtzCircleReduce;
    private ImageView mPtzLight;
    private ImageView mPtzWiper;
    private PlayFullScreenPtzTouch mPtzTouch;
    private PlayFullScreenPtzClick mPtzClick;
    /**
     * Time of the last PTZ warning toast; starting 3000 ms in the past lets the first warning show
     * at once instead of being throttled.
     */
    private long mPtzTipTime = System.currentTimeMillis() - 3000;
    /**
     * Local on/off state for the light and wiper buttons; it is flipped on each click and picks
     * both the command and the icon, and it is never read back from the device.
     */
    private boolean mIsPtzLightOn = false;
    private boolean mIsPtzWiperOn = false;

    /**
     * Passed to playView on every play tap; nothing here ever sets it to true.
     */
    private boolean mRealMode = false;

    /**
     * Device id from the intent; talkback taps use it again to fetch the vehicle's current online
     * state.
     */
    private String mSelDevIdno = "";
    private boolean mShowPtz = false;
    
    /**
     * Null means this activity holds no lock; acquireWakeLock creates one only when this is null,
     * so repeated calls do not stack locks.
     */
    private PowerManager.WakeLock mWakelock = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.play_full_screen);
        
        mContext = this.getApplicationContext();
        
        //have no title bar,and status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        gViewerApp =(GDispatchApp)getApplication();  
              
        // The vehicle is looked up once; its name sets the title and the group is given it to
        // view, so the extra must match a known vehicle.
        mSelDevIdno = this.getIntent().getStringExtra("devIdno"); 
        mVehicle = gViewerApp.findVehicleWithVehiIdno(mSelDevIdno);
        
        mPlayClickListener = new PlayClickListener();
        
        mLayoutPlayControl=(LinearLayout) findViewById(R.id.lyPlayFullScreenVod_playCtrl);
        
        mTvTitle=(TextView) findViewById(R.id.lyPlayFullScreenVod_tvTitle); 
        // The title shares the play click listener, but no branch in that listener matches the
        // title, so a title tap does nothing.
        mTvTitle.setOnClickListener(mPlayClickListener);
        
        mTvTitle.setText(mVehicle.getVehiName()); 
 
        mVideoGroup = (VideoGroupLayout)this.findViewById(R.id.playFullScreen_videogroup);
        // The first callback is answered with showPlayCtrl and the second with
        // PlayFullScreenupdatePlayBar.
        mVideoGroup.setUpdateFullScreenPlayBarListener(new UpdateFullScreenPlayBarStatusListener());
        mVideoGroup.setUpdatePlayBarListener(new PlayFullScreenUpdatePlayBarStatusListener());
        mVideoGroup.setViewDev(mVehicle);
               
        //play control toolbar
        mBtnPlay= (ImageView)this.findViewById(R.id.playFullScreen_toolbar_stop1);
        mBtnSound= (ImageView)this.findViewById(R.id.playFullScreen_toolbar_sound2);
        mBtnCapture= (ImageView)this.findViewById(R.id.playFullScreen_toolbar_capture1);
        mBtnRecord= (ImageView)this.findViewById(R.id.playFullScreen_toolbar_record1);
        mBtnPtz= (ImageView)this.findViewById(R.id.playFullScreen_toolbar_ptz1);
        mBtnTalkback= (ImageView)this.findViewById(R.id.playFullScreen_toolbar_talkback);        
        mBtnFullScreen= (ImageView)this.findViewById(R.id.playFullScreen_toolbar_fullscreen);
        
        // Sound starts drawn as closed; PlayFullScreenupdatePlayBar later sets it from isSounding.
        mBtnSound.setImageResource(R.drawable.preview_btn_sound_close);
        
        mLayoutPtzLow1 = (LinearLayout)findViewById(R.id.playFullScreenPtzRow1);
        mLayoutPtzLow2 = (LinearLayout)findViewById(R.id.playFullScreenPtzRow2);
              
        // When the VISION_FUTURE_VER flag is set, the PTZ and record buttons are hidden, so the
        // PTZ rows can only be opened while the flag is clear.
        if (GDispatchApp.VISION_FUTURE_VER) {
            mBtnPtz.setVisibility(View.GONE);
            mBtnRecord.setVisibility(View.GONE);
        } else {
            mBtnPtz.setVisibility(View.VISIBLE);
            mBtnRecord.setVisibility(View.VISIBLE);
        }
        
        mBtnPlay.setOnClickListener(mPlayClickListener);
        mBtnSound.setOnClickListener(mPlayClickListener);
        mBtnCapture.setOnClickListener(mPlayClickListener);
        mBtnRecord.setOnClickListener(mPlayClickListener);
        mBtnPtz.setOnClickListener(mPlayClickListener);
        mBtnTalkback.setOnClickListener(mPlayClickListener);
        mBtnFullScreen.setOnClickListener(mPlayClickListener);
        
        mPtzUp = (ImageView)findViewById(R.id.playFullScreen_ptz_up);
        mPtzDown = (ImageView)findViewById(R.id.playFullScreen_ptz_down);
        mPtzLeft = (ImageView)findViewById(R.id.playFullScreen_ptz_left);
        mPtzRight = (ImageView)findViewById(R.id.playFullScreen_ptz_right);
        mPtzZoomIn = (ImageView)findViewById(R.id.playFullScreen_ptz_zoomIn);
        mPtzZoomOut = (ImageView)findViewById(R.id.playFullScreen_ptz_zoomOut);
        mPtzNear = (ImageView)findViewById(R.id.playFullScreen_ptz_near);
        mPtzFar = (ImageView)findViewById(R.id.playFullScreen_ptz_far);
        mPtzCircleAdd = (ImageView)findViewById(R.id.playFullScreen_ptz_circleAdd);
        mPtzCircleReduce = (ImageView)findViewById(R.id.playFullScreen_ptz_circleReduce);       
        mPtzLight = (ImageView)findViewById(R.id.playFullScreen_ptz_light);
        mPtzWiper = (ImageView)findViewById(R.id.playFullScreen_ptz_wiper);        
        
        // Direction, zoom, focus and circle buttons share one touch listener, so a command goes
        // out on press and a second one on release; light and wiper use a click toggle instead.
        mPtzTouch = new PlayFullScreenPtzTouch();
        mPtzUp.setOnTouchListener(mPtzTouch);
        mPtzDown.setOnTouchListener(mPtzTouch);
        mPtzLeft.setOnTouchListener(mPtzTouch);
        mPtzRight.setOnTouchListener(mPtzTouch);    
        mPtzZoomIn.setOnTouchListener(mPtzTouch);
        mPtzZoomOut.setOnTouchListener(mPtzTouch);
        mPtzNear.setOnTouchListener(mPtzTouch);
        mPtzFar.setOnTouchListener(mPtzTouch);    
        mPtzCircleAdd.setOnTouchListener(mPtzTouch);
        mPtzCircleReduce.setOnTouchListener(mPtzTouch);
        
        mPtzClick = new PlayFullScreenPtzClick();
        mPtzWiper.setOnClickListener(mPtzClick);
        mPtzLight.setOnClickListener(mPtzClick);

        // The toolbar starts hidden; the delayed hide posted below only matters if showPlayCtrl
        // shows the bar within the next 6000 ms, and showPlayCtrl then replaces that post anyway.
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
    	// Unless the app's getNoSaveTraffic flag is set, all audio and video is stopped on leaving
    	// the screen; either way the group's onPause runs and the icons are redrawn to match the
    	// new state.
    	if(!gViewerApp.getNoSaveTraffic()){
    		mVideoGroup.stopAllAV();
    	}    	
        mVideoGroup.onPause();
        releaseWakeLock();
        PlayFullScreenupdatePlayBar();
        
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A second release after onPause is harmless, because releaseWakeLock does nothing once
        // the field is null.
        releaseWakeLock();
    }
    
    @Override
    protected void onResume() {

        // Resumes live play in the group and takes back the wake lock that onPause released.
        mVideoGroup.resumeRealPlay();
        acquireWakeLock();

        super.onResume();
    }
    
	/**
	 * Reached from the toolbar's full-screen button: pauses live play in the group, then finishes
	 * the activity, and always returns true.
	 */
	protected boolean onKeyBack(){
		
		mVideoGroup.pauseRealPlay();
		 
		finish();
		
		return true;
	}
	
    private void acquireWakeLock() {
        if (null == mWakelock) {
            PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
            // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while video plays; the
            // lock is tagged with the class's canonical name.
            mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
            mWakelock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Releases the lock only while it is still held, then clears the field so the next
        // acquireWakeLock makes a new lock.
        if (null != mWakelock && mWakelock.isHeld()) {
        	logger.debug("PlayFullScreenVodActivity releaseWakeLock");
            mWakelock.release();
            mWakelock = null;
        }
    }
   
	protected void hidePlayLayout(){
		mLayoutPlayControl.setVisibility(View.GONE); 
	}
	
	protected void showPlayLayout(){
		mLayoutPlayControl.setVisibility(View.VISIBLE); 
	}
	
	/**
	 * Cancels any pending hide and schedules one ms milliseconds from now, so repeated calls push
	 * the hide back instead of queueing several.
	 */
	public void hidePlayCtrl(long ms) { 
    	mHandler.removeCallbacks(mHidePlayCtrlRunnable); 
    	mHandler.postDelayed(mHidePlayCtrlRunnable, ms); 
    }
	
	/**
	 * Acts as a toggle: a visible bar is hidden after 10 ms, while a hidden bar is shown and then
	 * hidden after 6000 ms.
	 */
	public void showPlayCtrl() { 
		if (mLayoutPlayControl.getVisibility() == View.VISIBLE) { 
			hidePlayCtrl(10); 
		} 
		else {  
			showPlayLayout();  
			hidePlayCtrl(HIDE_PLAY_DELAY);  
		} 
	}

    /**
     * A command is dropped with a toast if the focused pane is not playing, then again if the
     * "626" privilege is missing; only after both checks does it reach the group. With
     * mPtzTipTime, toasts come at least 3000 ms apart; for example, presses at 0, 1000 and 3500 ms
     * show toasts only at 0 and 3500.
     */
    protected void ptzControl(int command, int param) {
        if (!mVideoGroup.isFocusViewing()) {
            if (System.currentTimeMillis() - mPtzTipTime >= 3000) {
                Toast.makeText(getActivity().getApplicationContext(), getText(R.string.preview_focus_not_viewing_tip), Toast.LENGTH_SHORT).show();   
                mPtzTipTime = System.currentTimeMillis();
            }
            
            return;
        }  
        
        if(!checkPtzPrivi())
        	return;
        
        mVideoGroup.ptzControl(command, param);
    }
    
    /**
     * Returns false, toasting at most once per 3000 ms, when the app lacks privilege "626". It
     * shares mPtzTipTime with ptzControl's focus toast, so the two messages throttle each other.
     */
    protected boolean checkPtzPrivi(){
    	
        if (gViewerApp.checkPrivi("626") == false) {
            if (System.currentTimeMillis() - mPtzTipTime >= 3000) {
                Toast.makeText(getActivity().getApplicationContext(), getText(R.string.no_privi), Toast.LENGTH_SHORT).show();   
                mPtzTipTime = System.currentTimeMillis();
            }
            
            return false;
        }    
        
        return true;
    }
	
	/**
	 * Redraws each toolbar icon from current state: play/stop from isViewing; sound, record and
	 * talkback from the group; full screen from the app's getIsFullScrennPlay flag. It keeps no
	 * state of its own, so it may be called at any time.
	 */
	public void PlayFullScreenupdatePlayBar(){
		if (mVideoGroup.isViewing()) { 
			//play
			mBtnPlay.setImageResource(R.drawable.preview_btn_stop);
		} 
		else {
			//play
			mBtnPlay.setImageResource(R.drawable.preview_btn_play); 
		}

		 //sound		
		if (mVideoGroup.isSounding()) { 
			mBtnSound.setImageResource(R.drawable.preview_btn_sound_open); 
		} 
		else {
			mBtnSound.setImageResource(R.drawable.preview_btn_sound_close); 
		}
		 //record		
		if (mVideoGroup.isRecording()) { 
			mBtnRecord.setImageResource(R.drawable.preview_btn_record_on); 
		} else { 
			mBtnRecord.setImageResource(R.drawable.preview_btn_record_off); 
		} 
 		//talkback		
		if (mVideoGroup.isTalkback()) { 
			mBtnTalkback.setImageResource(R.drawable.preview_btn_talk_on); 
		} else { 
			mBtnTalkback.setImageResource(R.drawable.preview_btn_talk_off); 
		}			
		//fullscreen
		if (gViewerApp.getIsFullScrennPlay()) { 
			mBtnFullScreen.setImageResource(R.drawable.preview_btn_fullscreen_open);
		} 
		else { 
			mBtnFullScreen.setImageResource(R.drawable.preview_btn_fullscreen_close);
		}
	}
    
    public Activity getActivity(){
        return this;
    } 
    
    /**
     * Finds the action by comparing the clicked view with each toolbar field; a view that matches
     * none, such as the title, does nothing.
     */
    final class PlayClickListener implements View.OnClickListener { 
        public void onClick(View v) { 
        	
        	if(v.equals(mBtnFullScreen)){
       			 onKeyBack();  
       		 }
       		 else if(v.equals(mBtnPlay)){
       			// After play is toggled, the wake lock follows isHasViewing: it is held while any
       			// view plays and dropped otherwise.
       			mVideoGroup.playView(mRealMode); 
                if(mVideoGroup.isHasViewing()){
                	acquireWakeLock();
                }else{
                	releaseWakeLock();
                }        			 
       		 }
       		 else if(v.equals(mBtnCapture)){
       			mVideoGroup.capturePng();        			 
       		 }
       		 else if(v.equals(mBtnPtz)){

                // Without the privilege the panel will not even open; otherwise each tap shows or
                // hides both PTZ rows and swaps the button icon to match mShowPtz.
                if(!checkPtzPrivi())
                	return; 
                
                mShowPtz = !mShowPtz;
       			if(!mShowPtz){       				
       				mLayoutPtzLow1.setVisibility(View.GONE);
       				mLayoutPtzLow2.setVisibility(View.GONE);
       				mBtnPtz.setImageResource(R.drawable.preview_toolbar_ptz_normal);
       			}
       			else{  
       				mLayoutPtzLow1.setVisibility(View.VISIBLE);
       				mLayoutPtzLow2.setVisibility(View.VISIBLE);
       				mBtnPtz.setImageResource(R.drawable.preview_toolbar_ptz_hover);
       			}     
       		 }
       		 else if(v.equals(mBtnRecord)){
       			logger.log(Level.INFO, "record onClick");
       			mVideoGroup.record();
       		 }
       		 else if(v.equals(mBtnSound)){
       			mVideoGroup.sound(); 
       		 }
       		 else if(v.equals(mBtnTalkback)){
       			// The vehicle is fetched fresh from the app instead of using mVehicle, so the
       			// online check uses the app's current entry; an offline vehicle gets a toast and
       			// no talkback.
       			VehicleInfo devinfor = gViewerApp.findVehicleWithVehiIdno(mSelDevIdno);
       			if(!devinfor.isOnline()){
       				Toast.makeText(PlayFullScreenActivity.this.getActivity().getApplicationContext(), getText(R.string.talkback_offline_tip), Toast.LENGTH_SHORT).show();
       				return;
       			}
       			mVideoGroup.talkback(); 
       		 }    	
        }
    }
     
    /**
     * Posted through mHandler by hidePlayCtrl; it only ever hides the toolbar, never shows it.
     */
    class HidePlayCtrlRunnable implements Runnable 
    {
    	public void run() { 
    		hidePlayLayout(); 
    	}
    }

    /**
     * Lets the video group toggle the toolbar through showPlayCtrl.
     */
    final class UpdateFullScreenPlayBarStatusListener implements VideoGroupLayout.UpdateFullScreenPlayBarListener {
        @Override
        public void onUpdateFullScreenPlayBar() {
        	showPlayCtrl();
        }
    }
    
    /**
     * Lets the video group trigger PlayFullScreenupdatePlayBar so the icons follow its state.
     */
    final class PlayFullScreenUpdatePlayBarStatusListener implements VideoGroupLayout.UpdatePlayBarListener {
        @Override
        public void onUpdatePlayBar() {
        	PlayFullScreenupdatePlayBar();
        }
    }
    
    /**
     * Light and wiper send one command per click, chosen by the toggled state, instead of a press
     * and release pair.
     */
    private class PlayFullScreenPtzClick implements ImageView.OnClickListener
    {
 
        @Override
        public void onClick(View view) {
            // Focus viewing is checked before the toggle flips, so a click while the focused pane
            // is not playing leaves both the state and the icon unchanged; ptzControl repeats this
            // check and adds the privilege check.
            if (!mVideoGroup.isFocusViewing()) {
                if (System.currentTimeMillis() - mPtzTipTime >= 3000) {
                    Toast.makeText(getActivity().getApplicationContext(), getText(R.string.preview_focus_not_viewing_tip), Toast.LENGTH_SHORT).show();
                    mPtzTipTime = System.currentTimeMillis();
                }
                
                return;
            }
            
            int command = 0;
            int param = 0;  
            ImageView v = (ImageView)view;

            // Light on sends 14 and off sends 15; wiper on sends 16 and off sends 17; param stays
            // 0 in every case.
            if (view.equals(mPtzLight)) { 
                mIsPtzLightOn = !mIsPtzLightOn;   
                if (mIsPtzLightOn) {
                    command = 14;
                    v.setImageResource(R.drawable.btn_ptz_lighton);
                }
                else {
                    command = 15;
                    v.setImageResource(R.drawable.btn_ptz_lightoff);
                }
            }  
            else if (view.equals(mPtzWiper)) { 
                mIsPtzWiperOn = !mIsPtzWiperOn;
                if (mIsPtzWiperOn){
                    command = 16;
                    v.setImageResource(R.drawable.btn_ptz_wiperon);
                }
                else {
                    command = 17;
                    v.setImageResource(R.drawable.btn_ptz_wiperoff);
                }
            }
             
            ptzControl(command, param); 

        }
    
    }
    
    /**
     * A press sets the active icon and sends that button's own command; a release or cancel
     * restores the normal icon and sends command 19 for any button handled here.
     */
    private class PlayFullScreenPtzTouch implements ImageView.OnTouchListener
    {
 
        @Override
        public boolean onTouch(View view, MotionEvent motionevent) {
            
            ImageView v = (ImageView)view;
            
            int action = motionevent.getAction();

            boolean isValid = false;
            int command = 0;
            int param = 0;
            // Press mapping: up 2, down 3, left 0, right 1, zoom in 13, zoom out 12, near 9, far
            // 8, circle add 11, circle reduce 10. For any other view isValid stays false, so
            // nothing is sent.
            if (action == MotionEvent.ACTION_DOWN) {   
                if (view.equals(mPtzUp)) {
                    command = 2;
                    v.setImageResource(R.drawable.ptz_move_top_active);
                    isValid = true;
                } 
                else if (view.equals(mPtzDown)) {
                    command = 3;
                    v.setImageResource(R.drawable.ptz_move_down_active);
                    isValid = true;
                } 
                else if (view.equals(mPtzLeft)) {
                    command = 0;                           
                    v.setImageResource(R.drawable.ptz_move_left_active);
                    isValid = true;
                } 
                else if (view.equals(mPtzRight)) {
                    command = 1;
                    v.setImageResource(R.drawable.ptz_move_right_active);
                    isValid = true;
                } 
                else if (view.equals(mPtzZoomIn)) {
                    
                    command = 13;
                    v.setImageResource(R.drawable.ptz_zoomin_active);
                    isValid = true;
                } 
                else if (view.equals(mPtzZoomOut)) {
                    command = 12;
                    v.setImageResource(R.drawable.ptz_zoomout_active);
                    isValid = true;
                } 
                else if (view.equals(mPtzNear)) {
                    command = 9;
                    v.setImageResource(R.drawable.ptz_focus_add_active);
                    isValid = true;
                } 
                else if (view.equals(mPtzFar)) {
                    command = 8;
                    v.setImageResource(R.drawable.ptz_focus_del_active);
                    isValid = true;
                } 
                else if (view.equals(mPtzCircleAdd)) {
                    command = 11;
                    v.setImageResource(R.drawable.ptz_circle_add_active);
                    isValid = true;
                } 
                else if (view.equals(mPtzCircleReduce)) {
                    command = 10;
                    v.setImageResource(R.drawable.ptz_circle_del_active);
                    isValid = true;
                }

                if (isValid) {                      
                    ptzControl(command, param);
                    Log.d("PtzControl", "ptzControl down command:" + command + ", param:" + param);
                }
                
                
            } 
            else if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            {   
                // Only the icon is reset here; the command is chosen separately below.
                if (view.equals(mPtzUp)) {
                    v.setImageResource(R.drawable.ptz_move_top_normal);
                } 
                else if (view.equals(mPtzDown)) {
                    v.setImageResource(R.drawable.ptz_move_down_normal);
                } 
                else if (view.equals(mPtzLeft)) {
                    v.setImageResource(R.drawable.ptz_move_left_normal);
                } 
                else if (view.equals(mPtzRight)) {
                    v.setImageResource(R.drawable.ptz_move_right_normal);
                } 
                else if (view.equals(mPtzZoomIn)) {
                    v.setImageResource(R.drawable.ptz_zoomin_normal);
                } 
                else if (view.equals(mPtzZoomOut)) {
                    v.setImageResource(R.drawable.ptz_zoomout_normal);
                } 
                else if (view.equals(mPtzNear)) {
                    v.setImageResource(R.drawable.ptz_focus_add_normal);
                } 
                else if (view.equals(mPtzFar)) {
                    v.setImageResource(R.drawable.ptz_focus_del_normal);
                } 
                else if (view.equals(mPtzCircleAdd)) {
                    v.setImageResource(R.drawable.ptz_circle_add_normal);
                } 
                else if (view.equals(mPtzCircleReduce)) {
                    v.setImageResource(R.drawable.ptz_circle_del_normal);
                }                 
                
                // All three groups set the same command 19 with param 0, so releasing any of the
                // ten buttons sends an identical command.
                if (view.equals(mPtzUp) || view.equals(mPtzDown) || view.equals(mPtzLeft) || view.equals(mPtzRight)) {
                    isValid = true;
                    command = 19;
                }
                else if (view.equals(mPtzZoomIn) || view.equals(mPtzZoomOut) || view.equals(mPtzNear) || view.equals(mPtzFar)) {
                    isValid = true;
                    command = 19;
                }
                else if (view.equals(mPtzCircleAdd) || view.equals(mPtzCircleReduce)) { 
                    isValid = true;
                    command = 19;
                }
                
                if (isValid) { 
                    ptzControl(command, param);
                    Log.d("PtzControl", "ptzControl up command:" + command + ", param:" + param);
                }   

            }
 
            // Always consuming the event keeps the gesture coming to this listener; returning
            // false on ACTION_DOWN would stop Android from delivering the later ACTION_UP or
            // ACTION_CANCEL that sends 19.
            return true;
        }

    }
    
}
