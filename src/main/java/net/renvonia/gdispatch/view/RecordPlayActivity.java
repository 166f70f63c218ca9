/*
 * Plays back a recorded video file chosen from the application's record list, with overlay bars
 * (title, controls, file gallery, progress) that hide themselves after a delay. onCreate reads the
 * "position" extra to pick the starting FileInfo, sizes the video view, wires the listeners and
 * calls startPlay, which stops the current player and builds a fresh RecPlay for mVodFile. RecPlay
 * calls back through onUpdatePlay to move the seek bar and through onEndPlay to go to the next
 * file in the list or stop after the last one. A screen wake lock is taken when playback starts
 * and released in stopPlay, in onPause while viewing, and in onDestroy. mHandler runs the delayed
 * hide task on the thread that created the activity.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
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

import com.renvonia.gviewer.NetClient;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.File;
import java.util.Date;
import java.util.List;

import net.renvonia.common.play.RecPlay;
import net.renvonia.common.play.VideoView;
import net.renvonia.common.util.DateUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.RecordFileAdapter;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.model.FileInfo;

/**
 * 录像回放播放类
 */
public class RecordPlayActivity extends Activity implements RecPlay.RecPlayListener {
	/**
	 * Milliseconds the overlay stays visible before mHidePlayCtrlRunnable hides it; passed to
	 * hidePlayCtrl after most user actions.
	 */
	protected static final int HIDE_PLAY_DELAY = 3000;
	protected static final Logger logger = LoggerFactory.getLogger();

	private GDispatchApp mDispatchApp = null;
	
	// 窗口控件
	private VideoView mCamView = null;
	private ImageButton mBnPlay = null;
	private ProgressBar mPBLoading = null;
	private PlayClickListener mPlayClickListener = null;
	/**
	 * Created with the activity on the UI thread, so runnables posted to it may change views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * One shared instance, so hidePlayCtrl can remove a pending hide before posting again; the
	 * countdown restarts instead of queueing several hides.
	 */
	private HidePlayCtrlRunnable mHidePlayCtrlRunnable = new HidePlayCtrlRunnable();

	private RelativeLayout mLyTitle = null;
	private ImageView mIvBack = null;
	private TextView mTvTitle = null;

	private LinearLayout mLyPlayCtrl = null;
	private ImageView mBnStop = null;
	private ImageView mBnSnapshot = null;
	private ImageView mBnSound = null;

	// 查询结果
	private RecordFileAdapter mSearchAdapter = null;
	private View mViewFileListSperator = null;
	private RelativeLayout mLyFileList = null;
	private Gallery mFileGallery = null;
	/**
	 * List returned by the application and handed to the gallery adapter; startPlay sets isPlaying
	 * on its entries before refreshing the adapter.
	 */
	private List<FileInfo> mSearchList = null;
	
	private View mViewProgressSperator = null;
	private RelativeLayout mLyPlayProgress = null;
	private TextView mTvPlayTime = null;
	private SeekBar mSeekPlayPos = null;
	private TextView mTvPlayLength = null;
	
	// 视频参数
	private Boolean mIsSeeking = false;
	private FileInfo mVodFile = null;
	/**
	 * Replaced by a new instance on every startPlay; the other methods read its state through
	 * isViewing and isSounding.
	 */
	private RecPlay mRecPlay = null;

	/* 唤醒锁 */
	private PowerManager.WakeLock mWakelock = null;
	
	/*** 
	 * 按钮事件
	 */
	final class PlayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The play button and the stop button both go to onPlayVod, which starts or stops
			// depending on isViewing.
			if (v.equals(mBnPlay)) {
				onPlayVod();
			}else if (v.equals(mBnStop)) {
				onPlayVod();
			}else if (v.equals(mBnSnapshot)) {
				onSnapshot();
			}else if (v.equals(mBnSound)) {
				onSound();
			}else if (v.equals(mIvBack)) {
				onKeyBack();
			}
		}
	}

	final class HidePlayCtrlRunnable implements Runnable {
		public void run() {
			hidePlayLayout();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_play);

		NetClient.Initialize(
				Environment.getExternalStorageDirectory().getAbsolutePath()+"/");

		mDispatchApp = (GDispatchApp)getApplication();

		Intent intent = getIntent();
		// Index into the record list, 0 if the extra is missing; an index outside the list makes
		// get throw and the activity fails to start.
		Integer index = intent.getIntExtra("position", 0);
		mSearchList = mDispatchApp.getRecordFileList();
		
		mVodFile = mSearchList.get(index);
		
        // The video view takes the full screen width and a 4:3 height; division comes first, so
        // width 1080 gives 1080/4*3 = 810, and 1081 also gives 810.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = w/4*3;

		mCamView = (VideoView)findViewById(R.id.lyPlaybackVod_ivPic);
		ViewGroup.LayoutParams layout = mCamView.getLayoutParams();
		layout.width = w;
		layout.height = h;
		mCamView.setLayoutParams(layout);

		mPlayClickListener = new PlayClickListener();
		
		mBnPlay = (ImageButton)findViewById(R.id.lyPlaybackVod_bnPlay);
		mBnPlay.setOnClickListener(mPlayClickListener);
		mBnPlay.setVisibility(View.GONE);

		mPBLoading = (ProgressBar)findViewById(R.id.lyPlaybackVod_waitting);
		mPBLoading.setVisibility(View.GONE);
		
		mLyTitle = (RelativeLayout)findViewById(R.id.lyPlaybackVod_titleCtrl);
		mTvTitle = (TextView)findViewById(R.id.lyPlaybackVod_tvTitle);
		mTvTitle.setOnClickListener(mPlayClickListener);
		mIvBack = (ImageView)findViewById(R.id.lyPlaybackVod_ivBack);
		mIvBack.setOnClickListener(mPlayClickListener);
		
		mLyPlayCtrl = (LinearLayout)findViewById(R.id.lyPlaybackVod_playCtrl);
		mBnStop = (ImageView)findViewById(R.id.lyPlaybackVod_bnStop);
		mBnSnapshot = (ImageView)findViewById(R.id.lyPlaybackVod_bnCapture);
		mBnSound= (ImageView)findViewById(R.id.lyPlaybackVod_bnSound);	
		mBnStop.setOnClickListener(mPlayClickListener);
		mBnSnapshot.setOnClickListener(mPlayClickListener);
		mBnSound.setOnClickListener(mPlayClickListener);
		// Hidden from the start; enablePlayCtrl only changes its enabled state, so it stays
		// invisible.
		mBnSnapshot.setVisibility(View.INVISIBLE);
		
		mViewProgressSperator = (View)findViewById(R.id.lyPlaybackVod_playProgressSperator);
		mLyPlayProgress = (RelativeLayout)findViewById(R.id.lyPlaybackVod_progress);
		mTvPlayTime = (TextView)findViewById(R.id.lyPlaybackVod_tvTime);
		mSeekPlayPos = (SeekBar)findViewById(R.id.lyPlaybackVod_pos);
		mTvPlayLength = (TextView)findViewById(R.id.lyPlaybackVod_tvLength);
		mSeekPlayPos.setOnSeekBarChangeListener(new SeekBarChangeListener());
		
		mViewFileListSperator = (View)findViewById(R.id.lyPlaybackVod_playCtrlSperator);
		mLyFileList = (RelativeLayout)findViewById(R.id.lyPlaybackVod_file);
		mFileGallery = (Gallery)findViewById(R.id.lyPlaybackVod_galleryFile);
		mSearchAdapter = new RecordFileAdapter(RecordPlayActivity.this);		
		mFileGallery.setAdapter(mSearchAdapter);
		mFileGallery.setOnItemClickListener(new SearchFileItemClick());
		mFileGallery.setOnItemSelectedListener(new SearchFileItemSelectedListener());
		
		// The player is created with the launch file. startPlay creates a new instance for the
		// current mVodFile.
		mRecPlay = new RecPlay(this,mVodFile.file);
		mRecPlay.setVideoView(mCamView);
		mRecPlay.setPlayerListener(this);
		hidePlayLayout();
		
		// Bound before startPlay so the notifyDataSetChanged there redraws the gallery with the
		// isPlaying flags.
		mSearchAdapter.setData(mSearchList);
		mSearchAdapter.notifyDataSetChanged();
		
		// startPlay calls stopPlay first, which calls StopPlay and isViewing, so the player built
		// above must already exist.
		startPlay();
		// hidePlayCtrl schedules nothing unless the player reports it is viewing.
		hidePlayCtrl(HIDE_PLAY_DELAY);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// onResume makes the same isViewing check to take the lock again and unpause, so the two
		// stay paired.
		if (mRecPlay.isViewing()) {
			releaseWakeLock();
	    	mRecPlay.pause(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopPlay releases the lock too; the null check in releaseWakeLock lets the second call
		// do nothing.
		releaseWakeLock();
	    stopPlay();	
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mRecPlay.isViewing()){
			acquireWakeLock();
	    	mRecPlay.pause(false);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Stops the player before finishing; returning true tells onKeyDown the back key was handled,
	 * so the default back action does not also run.
	 */
	protected boolean onKeyBack() {
		stopPlay();	
		finish();
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    if (keyCode == KeyEvent.KEYCODE_BACK)  
	    	return onKeyBack();
	    else
	    	return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 如果播放，则保持屏幕点亮状态
	 */
	private void acquireWakeLock() {
		// The null check stops a second lock from being created and acquired while one is held.
		if (mWakelock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A dim screen lock keeps the display on during playback; the class name is used as
			// the lock tag.
			mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					this.getClass().getCanonicalName());
			mWakelock.acquire();
		}
	}

	private void releaseWakeLock() {
		// isHeld guards against releasing a lock that is not held, which throws; an unheld lock is
		// left in the field.
		if (mWakelock != null && mWakelock.isHeld()) {
			mWakelock.release();
			mWakelock = null;
		}
	}
		
	public void hideLoading(){
        // Zero delay still hands the visibility change to mHandler, so this can be called from
        // another thread.
        mHandler.postDelayed(new Runnable() {
            public void run() {
            	mPBLoading.setVisibility(View.GONE);
            }
        }, 0);
	}
	/***
	 * 隐藏全部播放条
	 */
	protected void hidePlayLayout() {
		mLyTitle.setVisibility(View.GONE);
		mLyPlayCtrl.setVisibility(View.GONE);
		mLyFileList.setVisibility(View.GONE);
		mLyPlayProgress.setVisibility(View.GONE);
		mViewProgressSperator.setVisibility(View.GONE);
		mViewFileListSperator.setVisibility(View.GONE);
	}
	
	/***
	 * 显示全部播放条
	 */
	protected void showPlayLayout() {
		mLyTitle.setVisibility(View.VISIBLE);
		mLyPlayCtrl.setVisibility(View.VISIBLE);
		mLyFileList.setVisibility(View.VISIBLE);
		mLyPlayProgress.setVisibility(View.VISIBLE);
		mViewProgressSperator.setVisibility(View.VISIBLE);
		mViewFileListSperator.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removing first restarts the countdown: a call 2000 ms into a 3000 ms wait moves the hide to
	 * 5000 ms. Nothing is scheduled while not viewing.
	 */
	public void hidePlayCtrl(long delayMillis) {
		if (mRecPlay.isViewing()){
			mHandler.removeCallbacks(mHidePlayCtrlRunnable);
			mHandler.postDelayed(mHidePlayCtrlRunnable,delayMillis);
		}
	}

	public void showPlayCtrl() {
		// The title bar stands for the whole overlay: if shown, a tap hides it after 10 ms,
		// otherwise the overlay is shown and the normal hide is scheduled.
		if (mLyTitle.getVisibility() == View.VISIBLE){
			hidePlayCtrl(10);
		} else {
			showPlayLayout();
			hidePlayCtrl(HIDE_PLAY_DELAY);
		}
	}
	/*** 
	 * 播放/停止
	 */
	protected void onPlayVod() {
		if (!mRecPlay.isViewing()) {
			// With no current file the first list entry is used; an empty list leaves nothing to
			// play.
			if (mVodFile == null && mSearchList.size()>0){
				mVodFile = mSearchList.get(0);
			}
			if (mVodFile!=null){
				startPlay();
			}
			hidePlayCtrl(HIDE_PLAY_DELAY);
		} else {
			stopPlay();
			// Cancelling the pending hide keeps the overlay up after a stop.
			mHandler.removeCallbacks(mHidePlayCtrlRunnable);
		}
	}
	
	/*** 
	 * 抓拍
	 */
	protected void onSnapshot() {
        if (mRecPlay.isViewing()) {
            // Name is the picture folder, the current date as formatted by DateUtil, and ".png";
            // the toast shows the path only when savePngFile reports success.
            String path = new File(mDispatchApp.getPicturePath()).getPath() + "/" + 
            		DateUtil.dateSwitchStringEx(new Date())+".png";
            if (mRecPlay.savePngFile(path)){
                Toast.makeText(this, path, Toast.LENGTH_SHORT).show();
            }
        }
        hidePlayCtrl(HIDE_PLAY_DELAY);
	}
	
	/*** 
	 * 声音
	 */
	protected void onSound() {
		if (mRecPlay.isViewing()) {
			if (!mRecPlay.isSounding()) {
				// Toggles sound on the running player, then updateSoundCtrl matches the icon to
				// the new state.
				mRecPlay.playSound();
			} else {
				mRecPlay.stopSound();
			}
			updateSoundCtrl();
		}
		hidePlayCtrl(HIDE_PLAY_DELAY);
	}
	
	/**
	 * 停止播放视频
	 */
	protected void stopPlay() {
		// The player is stopped first so updatePlayCtrl sees a non-viewing player and shows the
		// play icon.
		mRecPlay.StopPlay();
		mPBLoading.setVisibility(View.GONE);
		updatePlayCtrl();
	    releaseWakeLock();
	}
	
	/**
	 * 开始播放视频
	 */
	protected void startPlay() {
		stopPlay();
		
		// Marks each entry whose file equals mVodFile.file as playing and clears the rest; the
		// adapter refresh below redraws the gallery.
		for (int i=0;i<mSearchList.size();i+=1){
			if (mSearchList.get(i).file.equals(mVodFile.file)){
				mSearchList.get(i).isPlaying = true;
			}
			else{
				mSearchList.get(i).isPlaying = false;
			}
		}
		mTvTitle.setText(mVodFile.time);
		mSeekPlayPos.setSecondaryProgress(0);
		mSeekPlayPos.setProgress(0);
		// Max is one above the length in seconds, e.g. 120 s gives 121, so the second counts from
		// onUpdatePlay fit the bar.
		mSeekPlayPos.setMax(mVodFile.totalSecond+1);
		mSearchAdapter.notifyDataSetChanged();
		mTvPlayTime.setText(DateUtil.secondSwitchHourString(0));
		mTvPlayLength.setText(DateUtil.secondSwitchHourString(mVodFile.totalSecond));			

		// The old player was stopped by stopPlay at the top of this method before being replaced
		// here.
		mRecPlay = new RecPlay(this,mVodFile.file);
		mRecPlay.setVideoView(mCamView);
		mRecPlay.setPlayerListener(this);
		mRecPlay.StartPlay();
		mBnPlay.setVisibility(View.GONE);
		
		enablePlayCtrl(true);
		// Runs after StartPlay so isViewing decides the stop icon and the sound icon.
		updatePlayCtrl();
		acquireWakeLock();
		
		hidePlayCtrl(HIDE_PLAY_DELAY);
	}
	
	/***
	 * 设置播放按钮状态
	 */
    protected void updatePlayCtrl(){
		if (mRecPlay.isViewing()){
			mBnStop.setImageResource(R.drawable.preview_btn_stop);
			updateSoundCtrl();
		}else{
			mBnStop.setImageResource(R.drawable.preview_btn_play);
		}
    }

    protected void updateSoundCtrl() {
		// While sound is on the button shows the close image, otherwise the open image.
		if (mRecPlay.isSounding()){
			mBnSound.setImageResource(R.drawable.preview_btn_sound_close);
		}else{
			mBnSound.setImageResource(R.drawable.preview_btn_sound_open);
		}
    }
    
    protected void enablePlayCtrl(boolean isEnabled){
    	mBnSnapshot.setEnabled(isEnabled);
    	mBnSound.setEnabled(isEnabled);
    }
    
    final class SearchFileItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			FileInfo file = mSearchList.get(position);
			// Clicking the file that is already playing does nothing; files are compared by their
			// file field.
			Boolean isPlaying = ((mVodFile!=null) && mVodFile.file.equals(file.file));
			if (!isPlaying){
				mVodFile = file;
				startPlay();
				hidePlayCtrl(HIDE_PLAY_DELAY);
			}
		}
	}
    
	final class SearchFileItemSelectedListener implements AdapterView.OnItemSelectedListener {
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {
			// Scrolling the gallery only restarts the hide countdown, keeping the overlay up while
			// browsing.
			hidePlayCtrl(HIDE_PLAY_DELAY);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
			hidePlayCtrl(HIDE_PLAY_DELAY);
        }
    };
    


    final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			mIsSeeking = true;
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			mIsSeeking = false;
		    
			// The seek is sent only when the touch ends; progress is in seconds, matching
			// startPlay and onUpdatePlay.
			int progress = mSeekPlayPos.getProgress();
			mRecPlay.setPlayTime(progress);
		}
	};

    /*****************************************************
     * 播放接口实现
     ******************************************************/
	/* (non-Javadoc)
	 * @see net.renvonia.common.play.RecPlay.RecPlayListener#onUpdatePlay(long)
	 */
	@Override
	public void onUpdatePlay(long second) {
		if (!mIsSeeking) {
			// The long second count is cast to int to fit the seek bar.
			mSeekPlayPos.setProgress((int)second);
			if (mVodFile!=null){
				mTvPlayTime.setText(DateUtil.secondSwitchHourString((int)second));
			}
		}		
	}
	
	@Override
	public void onEndPlay() {
		// The last matching index is kept. With 3 files playing index 1 gives 1 < 2, so index 2
		// plays; at index 2, 2 < 2 is false and play stops. With no match index stays -1, so a
		// non-empty list restarts at index 0.
		int index = -1;
		for (int i=0;i<mSearchList.size();i+=1){
			if (mSearchList.get(i).file.equals(mVodFile.file)){
				index = i;
			}
		}
		if (index<mSearchList.size()-1) {
    		mVodFile = mSearchList.get(index+1);
    		startPlay();
    	}else{
    		stopPlay();
    	}
	}
	
	/*****************************************************
	 * 视频控制事件
	 ******************************************************/
	/* (non-Javadoc)
	 * @see net.renvonia.common.play.RecPlay.RecPlayListener#onClick(net.renvonia.common.play.VideoView, int)
	 */
	@Override
	public void onClick(VideoView video,int channel){
		// A tap on the video toggles the overlay through showPlayCtrl.
		showPlayCtrl();
	}

	/* (non-Javadoc)
	 * @see net.renvonia.common.play.RecPlay.RecPlayListener#onDbClick(net.renvonia.common.play.VideoView, int)
	 */
	@Override
	public void onDbClick(VideoView video,int channel){
	}

}
