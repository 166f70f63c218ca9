/*
 * Records sound through the application's network binding, started and stopped by tapping either
 * of two image views, with an elapsed-time label. startRecording starts recording and a one-second
 * Timer whose task posts an empty message to mHandler, which recomputes elapsed seconds from
 * mBeginSecond, updates the label and stops at 30 minutes. stopRecording cancels the timer and
 * stops recording, and when asked shows a dialog that uploads the last recording with its length
 * in seconds; onDestroy stops without asking.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import java.util.Timer;
import java.util.TimerTask;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;

/**
 * 录音界面
 */
public class RecordSoundActivity extends Activity {
	private static final Logger logger = LoggerFactory.getLogger();

	/* 声明 */
	private GDispatchApp mDispatchApp = null;
	/**
	 * Guards stopRecording so repeated calls do nothing, and picks start or stop on each tap.
	 */
	private Boolean mRecording = false;
	private ImageView mIvSound;
	private ImageView mIvShowSound;
	private TextView mReSoundTime;
	/**
	 * Latest elapsed seconds set by mHandler; passed as the length when uploading.
	 */
	private long mSecond = 0;
	private long mBeginSecond;
	private Timer mLivingTimer;
	private AlertDialog mUploadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PropertyConfigurator.getConfigurator(this).configure();
		
		mDispatchApp = (GDispatchApp)getApplication();
		setContentView(R.layout.record_sound);

		mBeginSecond = System.currentTimeMillis();
		
		mReSoundTime = (TextView)findViewById(R.id.timerView);
		mIvSound = (ImageView)findViewById(R.id.txt_choose1_btn_recorder);
		mIvShowSound = (ImageView)findViewById(R.id.txt_choose_btn_recorder);
		
		// Zero here because mBeginSecond was just set, so the label starts at 00:00:00; 3725 s
		// would read 01:02:05.
		long cuntSecond = (System.currentTimeMillis() - mBeginSecond) / 1000;
		
		String time =String.format("%02d:%02d:%02d", cuntSecond / 3600, 
				cuntSecond % 3600 / 60, 
				cuntSecond % 60);
		mReSoundTime.setText(time);
		/* 事件 */
		ImageClickListener click = new ImageClickListener();
		mIvSound.setOnClickListener(click);
		mIvShowSound.setOnClickListener(click);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen stops recording without the upload dialog; an open dialog is
		// dismissed before the window goes away.
		stopRecording(false);
		if (mUploadDialog != null){
			mUploadDialog.dismiss();
		}
	}
	
	protected void stopRecording(boolean ask) {
		if(mRecording){
			if (mLivingTimer != null) {
				mLivingTimer.cancel();
				mLivingTimer = null;
			}
			mIvShowSound.setVisibility(View.GONE);
			
			try {
				mDispatchApp.getNetBind().StopRecordSound();
				// Paired with storageRecordSound(0, true) in startRecording.
				mDispatchApp.getNetBind().storageRecordSound(0,false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mRecording = false;
			
			if (ask) {
				mUploadDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.live_Exit_recording)
				.setMessage(R.string.sound_whether_upload_Audio)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			try {
		    				mDispatchApp.getNetBind().UploadLastRecordSound(mSecond);
		    			} catch (RemoteException e) {
		    				e.printStackTrace();
		    			}
		    			Toast.makeText(RecordSoundActivity.this , R.string.toast_audio_upload, Toast.LENGTH_LONG).show();
		    			// Closes the screen only after an upload; Cancel leaves it open with
		    			// recording stopped.
		    			RecordSoundActivity.this.finish();
		    		}
		    	})
		    	.setNegativeButton(getString(R.string.cancel), null)
				.create();
				mUploadDialog.show();
			}
	
		}
	}
	
	protected void startRecording() {
		mRecording = true;
		mSecond = 0;
		mIvShowSound.setVisibility(View.VISIBLE);

		mBeginSecond = System.currentTimeMillis();
		//启用timer计时  
		mLivingTimer = new Timer();  
		// The task runs on the timer's thread, so it only posts a message; mHandler updates the
		// label on the UI thread. First tick after one second.
		mLivingTimer.schedule(new TimerTask() {  
			@Override
			public void run() { 
			    Message message = new Message(); 
				mHandler.sendMessage(message); 

			} 
		}, 1000, 1000);		
		
		try {
			mDispatchApp.getNetBind().StartRecordSound();
			mDispatchApp.getNetBind().storageRecordSound(0,true);
			
		} catch (RemoteException e) {
			e.printStackTrace();
			// mRecording is already true, so stopRecording cancels the timer and hides the
			// indicator when a binding call fails.
			stopRecording(false);
		}

	}
	
	final Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) { 
	   
	        super.handleMessage(msg); 
	        
			// Elapsed time comes from the clock, not from counting ticks, so a late or missed tick
			// does not make the label drift.
			long cuntSecond = (System.currentTimeMillis() - mBeginSecond) / 1000;
			mSecond = cuntSecond;
			String time =String.format("%02d:%02d:%02d", cuntSecond / 3600, 
					cuntSecond % 3600 / 60, 
					cuntSecond % 60);
			mReSoundTime.setText(time);
			// 录音满30分钟自动停止
			if(cuntSecond >= 30*60){
				// At 1800 s recording stops and the upload dialog opens; mRecording turns false
				// and the timer is cancelled, so this fires once.
				stopRecording(true);
			}
	    } 
	}; 
	
    final class ImageClickListener implements View.OnClickListener {
        public void onClick(final View v) {
        	
        	if(v.equals(mIvSound) || v.equals(mIvShowSound)){
        		logger.debug("RecordSoundActivity onClick mIvSound || mIvShowSound");
        		// The same two views start recording when idle and stop it, with the upload
        		// question, when recording.
        		if(!mRecording){
        			startRecording();
        		}else{
        			stopRecording(true);
        		}
        	}
        }
    }
}
