/*
 * Plays back recorded video files for one vehicle channel, taking the file list and vehicle from
 * the application object and starting at the list index passed in the launch intent. Playback
 * draws into the VideoView and calls back through onBeginPlay, onUpdatePlay and onEndPlay, which
 * hide the loading spinner, move the seek bar and advance to the next file in the list. A tap on
 * the video toggles an overlay of title, controls, file gallery and progress bar, and one shared
 * Handler runnable hides it again after a delay, but only while a file is playing. A screen-dim
 * wake lock is held while a file plays and is released on stop, pause and destroy.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.renvonia.adapter.PlaybackFileAdapter;
import net.renvonia.common.play.Playback;
import net.renvonia.common.play.RealPlay;
import net.renvonia.common.play.VideoView;
import net.renvonia.common.util.DateUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.SearchFile;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

public class PlaybackVodActivity extends Activity implements Playback.PlaybackListener{
	
	protected static final Logger logger = LoggerFactory.getLogger();
	protected GDispatchApp gDispatchApp;

	/**
	 * Milliseconds the overlay stays up after the last interaction before HidePlayCtrlRunnable
	 * hides it.
	 */
	protected static final int  HIDE_PLAY_DELAY = 6000;
	private VideoView         mCamView        = null;
	private ImageButton       mBnPlay         = null;
	private ProgressBar 	  mPBLoading      = null;
	private PlayClickListener mPlayClickListener = null;
	
	private Handler mHandler = new Handler();
	/**
	 * A single instance lets hidePlayCtrl cancel the pending hide with removeCallbacks before
	 * rescheduling; a new runnable on each call would leave earlier hides still queued.
	 */
	private HidePlayCtrlRunnable mHidePlayCtrlRunnable = new HidePlayCtrlRunnable();
	// 标题操作栏
	private RelativeLayout	mLyTitle	= null;
	private ImageView 		mIvBack 	= null;
	private TextView 		mTvTitle 	= null;
	
	//播放操作栏
	private LinearLayout  	mLyPlayCtrl 	= null;		
	private ImageView 		mBnStop 		= null;
	private ImageView 		mBnSnapshot 	= null;
	private ImageView 		mBnSound 		= null;
	
	//回放选择文件列表
	private PlaybackFileAdapter searchAdapter = null;
	private View 		mViewFileListSperator  	= null;
	private RelativeLayout  mLyFileList 		= null;
	private Gallery     	mFileGallery    	= null;
	/**
	 * Shared with the gallery adapter; startVod rewrites each entry's isPlaying flag, marking the
	 * entries whose name matches the current file.
	 */
	private List<SearchFile> mSearchList 		= new ArrayList<SearchFile>();

	//进度条
	private View 			mViewProgressSperator 	= null;
	private RelativeLayout  mLyPlayProgress 		= null;
	private TextView   		mTvPlayTime 			= null;
	private SeekBar    		mSeekPlayPos    		= null;
	private TextView   		mTvPlayLength 			= null;

	/**
	 * True from touch start to touch stop on the seek bar, so onUpdatePlay does not move the thumb
	 * under the user's finger.
	 */
	private Boolean    	mIsSeeking    = false;//正在拖动
	//录像播放
	private SearchFile mVodFile = null;
	private Playback   mPlayback           = null;
	
	private PowerManager.WakeLock 	mWakelock = null;
	private VehicleInfo	mVehicle = null;
	/**
	 * Channel from the intent; used in the title and passed to StartVod when the file name has
	 * fewer than six comma-separated fields.
	 */
	private Integer 	mChannel = 0;
    private String 		mDevIdno;
	
    private String mStrTitle="";
    
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_vod);
		
		gDispatchApp = (GDispatchApp)getApplication();
         
        String selfDevIdno = getIntent().getStringExtra("devIdno");
        // The shared list must hold this index, otherwise get throws; the default is the first
        // entry.
        Integer selectIndex = getIntent().getIntExtra("position", 0);
        mChannel = getIntent().getIntExtra("channel", 0);
        
        mSearchList = (List<SearchFile>) gDispatchApp.getPlaybackFileList();
        mVodFile = mSearchList.get(selectIndex);
        // A vehicle must exist for this id, since it is dereferenced straight away.
        mVehicle = gDispatchApp.findVehicleWithVehiIdno(selfDevIdno);
        mDevIdno = mVehicle.getVideoDevIdno();	
        
		//设置小屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Gives a 4:3 frame: a width of 1080 gives (1080/4)*3 = 810, and because the division
		// comes first, 1081 also gives 810.
		int height = (dm.widthPixels/4)*3;
		
		//视频1号通道
		mCamView = (VideoView)findViewById(R.id.lyPlaybackVod_ivPic); 
		ViewGroup.LayoutParams wlayoutParams = mCamView.getLayoutParams();
		wlayoutParams.width = width; 
		wlayoutParams.height = height; 
		mCamView.setLayoutParams(wlayoutParams);
		
		mPlayClickListener = new PlayClickListener();
		mBnPlay = (ImageButton)findViewById(R.id.lyPlaybackVod_bnPlay);
		mBnPlay.setOnClickListener(mPlayClickListener);
		mBnPlay.setVisibility(View.GONE);
		mPBLoading = (ProgressBar)findViewById(R.id.lyPlaybackVod_waitting);
		mPBLoading.setVisibility(View.GONE);
		
		//标题
		mLyTitle = (RelativeLayout)findViewById(R.id.lyPlaybackVod_titleCtrl);
		mTvTitle = (TextView)findViewById(R.id.lyPlaybackVod_tvTitle);
		mTvTitle.setOnClickListener(mPlayClickListener);
		mIvBack = (ImageView)findViewById(R.id.lyPlaybackVod_ivBack);
		mIvBack.setOnClickListener(mPlayClickListener);
	
		//停止、抓拍、声音等操作
		mLyPlayCtrl = (LinearLayout)findViewById(R.id.lyPlaybackVod_playCtrl);
		mBnStop = (ImageView)findViewById(R.id.lyPlaybackVod_bnStop);
		mBnSnapshot = (ImageView)findViewById(R.id.lyPlaybackVod_bnCapture);
		mBnSound = (ImageView)findViewById(R.id.lyPlaybackVod_bnSound);
		mBnStop.setOnClickListener(mPlayClickListener);
		mBnSnapshot.setOnClickListener(mPlayClickListener);
		mBnSound.setOnClickListener(mPlayClickListener);
		//播放进度
		mViewProgressSperator = (View)findViewById(R.id.lyPlaybackVod_playProgressSperator);
		mLyPlayProgress = (RelativeLayout)findViewById(R.id.lyPlaybackVod_progress);
		mTvPlayTime = (TextView) findViewById(R.id.lyPlaybackVod_tvTime);
		mSeekPlayPos = (SeekBar)findViewById(R.id.lyPlaybackVod_pos);
		mTvPlayLength = (TextView) findViewById(R.id.lyPlaybackVod_tvLength);
		mSeekPlayPos.setOnSeekBarChangeListener(new SeekBarChangeListener());
		
		//文件列表
		mViewFileListSperator = (View)findViewById(R.id.lyPlaybackVod_playCtrlSperator);
		mLyFileList     = (RelativeLayout)findViewById(R.id.lyPlaybackVod_file);
		mFileGallery    = (Gallery)findViewById(R.id.lyPlaybackVod_galleryFile);
		searchAdapter = new PlaybackFileAdapter(this);
		mFileGallery.setAdapter(searchAdapter);
		mFileGallery.setOnItemClickListener(new SearchFileItemClick());
		mFileGallery.setOnItemSelectedListener(new SearchFileItemSelectedListener());

		mPlayback = new Playback(this);
		mPlayback.setVideoView(mCamView);
		mPlayback.setPlayerListener(this);
		//分屏回放，不显示选择文件列表
		if(mVodFile.getChnMask()>0){
			mFileGallery.setVisibility(View.GONE);
		}
		hidePlayLayout();
		searchAdapter.setData(mSearchList);
		searchAdapter.notifyDataSetChanged();
		startVod();
		hidePlayCtrl(HIDE_PLAY_DELAY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume makes the same isViewing check before it re-acquires the lock and unpauses, so
		// the two stay paired.
		if(mPlayback.isViewing()){
			releaseWakeLock();
			mPlayback.pause(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		stopVod();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mPlayback.isViewing()){
			acquireWakeLock();
			mPlayback.pause(false);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	} 
	
	/**
	 * Sets the application's back-key flag, stops playback and closes; returning true tells
	 * onKeyDown the back key was handled.
	 */
	protected boolean onKeyBack(){
		gDispatchApp.SetIsPopupKeyBack(true);
		stopVod();
		PlaybackVodActivity.this.finish();
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return onKeyBack();
		} 
		else {
			return super.onKeyDown(keyCode, event);
		}
	}	
	
	 final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(v.equals(mBnPlay)){
				onPlayVod();	
			}
			else if(v.equals(mBnStop)){
				// The stop button also goes through onPlayVod, so it toggles: it stops while
				// playing and starts otherwise, and updatePlayCtrl swaps its icon to match.
				onPlayVod();
			}
			else if(v.equals(mBnSnapshot)){
				onSnapshot();
			}
			else if(v.equals(mBnSound)){
				onSound();
			}
			else if(v.equals(mIvBack)){
				onKeyBack();
			}
		}
	}	  
	 
	private void acquireWakeLock() {
		// Created only when absent, so repeated startVod calls reuse one lock; releaseWakeLock
		// nulls the field so the next start makes a fresh one.
		if (null == mWakelock) {
			PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
			mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
			mWakelock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (null != mWakelock && mWakelock.isHeld()) {
			logger.debug("PlaybackVodActivity releaseWakeLock");
			mWakelock.release();
			mWakelock = null;
		}
	}
	
	public void hideLoading(){
		// Posted with zero delay so the spinner is changed on the Handler's thread, the one that
		// created this activity.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mPBLoading.setVisibility(View.GONE);
			}
		}, 0); 
	}	
	
	final class HidePlayCtrlRunnable implements Runnable { 
		public void run(){ 
			hidePlayLayout();
			return;
		} 
    } 

	final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mIsSeeking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mIsSeeking = false;
			// Progress counts seconds from the file start (startVod sets max from end minus begin
			// time), and it goes to Playback only when the drag ends.
			Integer position = mSeekPlayPos.getProgress();
			mPlayback.setPlayTime(position);	
		}
	}	
	
	final class SearchFileItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			SearchFile mSearchFile = mSearchList.get(position);
			Boolean isSamePlay = false;
			// Files are compared by name, so tapping the file already playing does nothing, while
			// any other file restarts playback on it.
			isSamePlay = (mVodFile!=null && mVodFile.getName().equals(mSearchFile.getName()));
			if(!isSamePlay){
				mVodFile = mSearchFile;
				startVod();
				hidePlayCtrl(HIDE_PLAY_DELAY);
			}
		}
	}
	
	final class SearchFileItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Any change of gallery selection pushes the overlay hide back by another
			// HIDE_PLAY_DELAY.
			hidePlayCtrl(HIDE_PLAY_DELAY);			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			hidePlayCtrl(HIDE_PLAY_DELAY);	
		}
	};
	
	protected void hidePlayLayout(){
		mLyTitle.setVisibility(View.GONE);
		mLyPlayCtrl.setVisibility(View.GONE);
		mLyFileList.setVisibility(View.GONE);
		mLyPlayProgress.setVisibility(View.GONE);
		mViewProgressSperator.setVisibility(View.GONE);
		mViewFileListSperator.setVisibility(View.GONE);
	}
	
	protected void showPlayLayout(){
		mLyTitle.setVisibility(View.VISIBLE);
		mLyPlayCtrl.setVisibility(View.VISIBLE);
		mLyFileList.setVisibility(View.VISIBLE);
		mLyPlayProgress.setVisibility(View.VISIBLE);
		mViewProgressSperator.setVisibility(View.VISIBLE);
		mViewFileListSperator.setVisibility(View.VISIBLE);
	}

	public void hidePlayCtrl(long delayMillis){
		// When nothing is playing, no hide is scheduled and the overlay keeps its current state.
		if(!mPlayback.isViewing())
			return;
		mHandler.removeCallbacks(mHidePlayCtrlRunnable);
		mHandler.postDelayed(mHidePlayCtrlRunnable,delayMillis);
	}
	
	public void showPlayCtrl(){
		// The title's visibility stands for the whole overlay: if it is shown, the tap hides it
		// after 10 ms; if not, the overlay is shown and the normal hide is scheduled.
		if(mLyTitle.getVisibility()==View.VISIBLE){
			hidePlayCtrl(10);
		}
		else{
			showPlayLayout();
			hidePlayCtrl(HIDE_PLAY_DELAY);
		}
	}	
	
	protected void onPlayVod(){
		if(!mPlayback.isViewing()){
			// With no current file, the first entry is used; with an empty list nothing starts,
			// and the hide request then returns early because nothing is viewing.
			if(mVodFile==null&&mSearchList.size()>0){
				mVodFile = mSearchList.get(0);
			}
			if(mVodFile!=null){
				startVod();					
			}
			hidePlayCtrl(HIDE_PLAY_DELAY);
		}
		else{
			stopVod();
			// Cancels any pending hide so the overlay stays visible once stopped.
			mHandler.removeCallbacks(mHidePlayCtrlRunnable);
		}
	}
	
	protected void onSnapshot(){
		if(mPlayback.isViewing()){
			File sdCardPath = new File(RealPlay.SNAPSHOT_PATH);	
			// The name is the snapshot directory, the vehicle name, " - ", the current time as
			// formatted by DateUtil, then .png; the toast shows only when savePngFile reports
			// success.
			final String exportFile = sdCardPath.getPath()+"/"+mVehicle.getVehiName()+" - "+DateUtil.dateSwitchStringEx(new Date())+".png";	
			if (mPlayback.savePngFile(exportFile)){
				Toast.makeText(PlaybackVodActivity.this, this.getText(R.string.preview_capture_save)+"gStorage/snapshot", Toast.LENGTH_SHORT).show();	
			}
		}	
		hidePlayCtrl(HIDE_PLAY_DELAY);
	}
	
	protected void onSound(){
		if(mPlayback.isViewing()){
			if(!mPlayback.isSounding())
				mPlayback.playSound();
			else
				mPlayback.stopSound();
			updateSoundCtrl();
		}
		hidePlayCtrl(HIDE_PLAY_DELAY);
	}

	protected void stopVod(){
		mPlayback.StopVod();
		mPBLoading.setVisibility(View.GONE);
		updatePlayCtrl();
		releaseWakeLock();
	}
	
	protected void startVod(){	
		// Stops any current session first, which also clears the spinner and releases the wake
		// lock, before starting the chosen file.
		stopVod();
		//选中
		for(int i=0; i<mSearchList.size(); i++){
			if(mSearchList.get(i).getName().equals(mVodFile.getName()))
				mSearchList.get(i).setIsPlaying(true);
			else
				mSearchList.get(i).setIsPlaying(false);
		}
		
		// A person entry whose Pname differs from the vehicle name is titled with Pname; every
		// other case uses the vehicle name.
		if(mVehicle.isPerson()&&mVehicle.getPname()!=null&&!mVehicle.getPname().equals(mVehicle.getVehiName())){
			mStrTitle = mVehicle.getPname();
		}
		else{
			mStrTitle = mVehicle.getVehiName();
		}
		mTvTitle.setText(mStrTitle+"  "+mVehicle.getChannelName(mChannel)+"  "+mVodFile.getFileTime());
        mSeekPlayPos.setSecondaryProgress(0);
        mSeekPlayPos.setProgress(0);
		// The length is inclusive, in seconds: begin 3600 and end 3659 give a max of 60.
		mSeekPlayPos.setMax(mVodFile.getEndTime()-mVodFile.getBeginTime()+1);
		searchAdapter.notifyDataSetChanged();
        mTvPlayTime.setText(DateUtil.secondSwitchHourString(mVodFile.getBeginTime()));
		mTvPlayLength.setText(DateUtil.secondSwitchHourString(mVodFile.getEndTime()));
		// The number of comma-separated fields in the file name picks the channel: six or more use
		// the file's own channel, fewer use the channel from the intent.
		String[] items =  mVodFile.getName().split(",");
		//判断是否为新模式
		mPlayback.setPlayerDevIdno(mDevIdno);
    	// Device id and LAN address must be set on Playback before StartVod is called.
    	mPlayback.setLanInfo(mVehicle.getVideoLanIp(),mVehicle.getVideoLanPort());
		if (items.length >= 6 ) {
        	mPlayback.StartVod(mVodFile.getOrginalFile(),mVodFile.getOrginalLen(),mVodFile.getChn());
        } else {
        	mPlayback.StartVod(mVodFile.getOrginalFile(),mVodFile.getOrginalLen(),mChannel);
        } 
		// The spinner stays up until onBeginPlay calls hideLoading.
		mPBLoading.setVisibility(View.VISIBLE);
		mBnPlay.setVisibility(View.GONE);
		enablePlayCtrl(true);
		updatePlayCtrl();
		acquireWakeLock();
		hidePlayCtrl(HIDE_PLAY_DELAY);
	}
	
	protected void updatePlayCtrl(){
		if(mPlayback.isViewing()){
			mBnStop.setImageResource(R.drawable.preview_btn_stop);
			updateSoundCtrl();
		}
		else{
			mBnStop.setImageResource(R.drawable.preview_btn_play);
		}
	}
	
	protected void updateSoundCtrl(){
		if(mPlayback.isSounding()){
			mBnSound.setImageResource(R.drawable.preview_btn_sound_open);
		}
		else{
			mBnSound.setImageResource(R.drawable.preview_btn_sound_close);
		}
	}

	protected void enablePlayCtrl(boolean isEnabled){
		mBnSnapshot.setEnabled(isEnabled);
		mBnSound.setEnabled(isEnabled);
	}
	
	 @Override
	 public void onBeginPlay() {
		 hideLoading();
	 }
	
	 @Override
	 public void onUpdatePlay(int processPos, int playPos){
		 // Updates that arrive during a drag are dropped; otherwise the secondary bar shows
		 // processPos and the time label shows the begin time plus playPos seconds.
		 if(!mIsSeeking){
			 mSeekPlayPos.setSecondaryProgress(processPos);
			 mSeekPlayPos.setProgress(playPos);
			 if(mVodFile!=null){
				 mTvPlayTime.setText(DateUtil.secondSwitchHourString(mVodFile.getBeginTime()+playPos));
			 }
		 }
	 }
	 
	 @Override
	 public void onEndPlay(){
		// Finds the last list index whose name matches the current file. With three entries, the
		// file at index 1 moves on to index 2, and the file at index 2 stops there. If no name
		// matches, index stays -1 and playback restarts at entry 0.
		int index = -1;
		 //选中
		for(int i=0; i<mSearchList.size(); i++){
			if(mSearchList.get(i).getName().equals(mVodFile.getName()))
				index = i;
		}
		if(index<mSearchList.size()-1){
			mVodFile = mSearchList.get(index+1);
			 startVod();
		}
	 }
	 
	@Override
	public void onClick(VideoView camView, int camIndex) {
		// A tap on the video toggles the overlay through showPlayCtrl.
		showPlayCtrl();	
	}
	
	@Override
	public void onDbClick(VideoView camView, int camIndex) {
	}	

}
