/*
 * Runs a camera preview screen that forwards raw frames to a bound network service and switches a
 * live recording session on and off. onCreate reads stored preferences for orientation, camera and
 * video size, sets up a CameraInterface inside a CameraPreview, and wires the top and bottom bar
 * fragments to inner listener classes. The activity is the camera's listener, so preview setup,
 * each YV12 frame and teardown go to the service on channel 0. startLive and stopLive keep
 * mLiving, the application's live flag, the bars, service recording and a screen wake lock in
 * step, and the lifecycle methods pause and resume the preview and the wake lock.
 */
package net.renvonia.gdispatch.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.fragment.LiveBottomFragment;
import net.renvonia.gdispatch.fragment.LiveTopFragment;
import net.renvonia.gdispatch.model.VideoParam;
import net.renvonia.gdispatch.widget.CameraInterface;
import net.renvonia.gdispatch.widget.CameraPreview;

public class LiveActivity extends FragmentActivity implements CameraInterface.CameraListener{
	private final static Logger logger = LoggerFactory.getLogger();
	private long mExitMinSecond;
	/**
	 * The null checks in acquireWakeLock and releaseWakeLock keep repeated calls from stacking or
	 * releasing twice.
	 */
	private PowerManager.WakeLock mWakelock = null;
	private boolean mIsVertital = false;
	private boolean mCameraFrontBack =false;
	private LiveTopFragment mTopFragment;
	private LiveBottomFragment mBottomFragment;
	private CameraPreview mPreview;
	private FrameLayout mPreviewLayout;
	private CameraInterface mCamera;
	private GDispatchApp mDispatchApp;
	private AlertDialog mUploadDialog;
	private Boolean mLiving =false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PropertyConfigurator.getConfigurator(this).configure();
		mDispatchApp = (GDispatchApp) getApplication(); 
		
		setContentView(R.layout.livevideo);
		
		mPreviewLayout = (FrameLayout)findViewById(R.id.live_surface_camera);
		mPreview = new CameraPreview(this);
		mCamera =new CameraInterface();
		VideoParam videoParam =getVideoParam();
		SharedPreferences settings = getSharedPreferences("net.renvonia.gdispatch_cmsv9",MODE_PRIVATE);
		// A stored 1 means vertical and anything else horizontal. For Camera_Switch, 0 selects the
		// front camera and the default 1 the back camera.
		int orientation =settings.getInt("video_orientation", 0);//0-Horizontal,1-Vertical
		if(orientation==1)
		{mIsVertital =true;}
		
		int switchCamera =settings.getInt("Camera_Switch", 1);//0-front，1- back
		if(switchCamera==0)
		{mCameraFrontBack =true;}
		else
		{mCameraFrontBack =false;}
		
		mCamera.setHopeResolution(videoParam.width, videoParam.height);
		
		mCamera.setCameraListener(this);
		mCamera.setIsVertital(mIsVertital);
		mCamera.setAppCameraFrontBack(mCameraFrontBack);
		
		
		mPreview.SetCameraInterface(mCamera);
		mPreviewLayout.addView(mPreview);
		
		
		
		mTopFragment = (LiveTopFragment)getSupportFragmentManager().findFragmentById(R.id.live_fragment_topbar);
		
		mTopFragment.setTopBarClickListener(new TopFragmentClickListener());
		
		mBottomFragment = (LiveBottomFragment)getSupportFragmentManager().findFragmentById(R.id.live_fragment_bottombar);
		mBottomFragment.setBottomBarClickListener(new BottomFragmentClickListener());
		mTopFragment.showTop(true);
		
		// With one camera or none, the switch button is hidden.
		if(Camera.getNumberOfCameras()<=1)
			mTopFragment.hideSwitchCamera();
		
		// A 100 by 100 focus image starts fully transparent and is layered over the preview in the
		// same FrameLayout after the preview is handed it.
		ImageView ivFoucs = new ImageView(this);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_focus_mode_bg);//将圆形背景放入ImageView；
		ivFoucs.setImageBitmap(bitmap);
		ivFoucs.setAlpha(0f);
		LinearLayout.LayoutParams mLayout=new LinearLayout.LayoutParams(100, 100);
		ivFoucs.setLayoutParams(mLayout);
		mPreview.setImageViewFocus(ivFoucs);
		mPreviewLayout.addView(ivFoucs);
		
		mPreview.setOnClickListener(new PreviewClickListener());
		Intent intent = getIntent();		 
		// The autolive extra starts a session at once, without a tap on the video button.
		boolean autoLive =intent.getBooleanExtra("autolive", false);
		logger.debug("LiveActivity onCreate autolive:"+autoLive);
		if(autoLive)
			{startLive();}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		// Passing false skips the upload dialog because the activity is ending. Any dialog already
		// shown is dismissed so its window does not outlive the activity.
		stopLive(false);
		if(mUploadDialog!=null)
			mUploadDialog.dismiss();
	}
	
	/**
	 * Size and bitrate come from preferences keyed by channel 0 and a stream number, where the
	 * 1080p_record flag picks stream 0 and otherwise stream 1. A resolution index outside 0 to 3
	 * falls back to 1, and a quality outside 0 to 3 falls back to 2. The bitrate is read from a
	 * table indexed by resolution, then quality. Example: with the flag off and a stored
	 * resolution of 5, video_resolution_chn0_stream1 is read, clamped to 1, and yields 640 by 480.
	 */
	public VideoParam getVideoParam() {
		Integer channel =0;
		SharedPreferences settings = getSharedPreferences("net.renvonia.gdispatch_cmsv9",MODE_PRIVATE);
		VideoParam videoParam = new VideoParam();
		boolean bMain =settings.getBoolean("1080p_record", false );
		int iStream = 0;
		if (bMain == false)
			iStream = 1;
		int iResolution = settings.getInt(String.format("video_resolution_chn%d_stream%d", channel, iStream),
				GDispatchApp.PREFERENCES_DEFAULT_VIDEO_RESOLUTION[iStream]);
		if (iResolution < 0 || iResolution >= 4) {
			iResolution = 1;
		}
		videoParam.framerate = settings.getInt(String.format("video_framerate_chn%d_stream%d", channel, iStream),
				GDispatchApp.PREFERENCES_DEFAULT_VIDEO_FRAMERATE[iStream]);
		
		Integer quality = settings.getInt(String.format("video_quality_chn%d_stream%d", channel, iStream),
				GDispatchApp.PREFERENCES_DEFAULT_VIDEO_QUALITY[iStream]);
		if (quality < 0 || quality > 3) {
			quality =2;
		}
		videoParam.bitrate = GDispatchApp.PREFERENCES_quality_items[iResolution][quality];
		if (iResolution == 0) { // 320*240
			videoParam.width = 320;
			videoParam.height = 240;
		} else if (1 == iResolution) { // 640*480
			videoParam.width = 640;
			videoParam.height = 480;
		} else if (2 == iResolution) {// 1280*720
			videoParam.width = 1280;
			videoParam.height = 720;
		} else if (3 == iResolution) {// 1920*1080
			videoParam.width = 1920;
			videoParam.height = 1080;
		}else{
			videoParam.width = 640;
			videoParam.height = 480;
		}

		return videoParam;
	}
	
	final class PreviewClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		}
	}
	
	final class TopFragmentClickListener implements LiveTopFragment.TopBarClickListener{

		@Override
		public void OnCameraClick() {
			mCamera.switchCamera();
			// After a switch to the front camera, the flash icon is set to its off state.
			if(mCamera.isFrontCamera())
			{mTopFragment.switchFlashImage(true);} 
		}

		@Override
		public void OnFlashClick() {
			// The icon changes only when the camera reports the flash toggle succeeded.
			boolean ok =mCamera.switchFlash();
			if(ok)
			{
				mTopFragment.switchFlashImage(mCamera.isFlashOff());
			}	
		}

		public void OnLiveTimer(long second) {
		}
	}
	
	final class BottomFragmentClickListener implements LiveBottomFragment.BottomBarClickListener{

		@Override
		public void OnAudioClick() {
			if (!mLiving) {
				
			} else {
				
			}
		}

		@Override
		public void OnVideoClick() {
			if (!mLiving) {
				startLive();
			} else {
				stopLive(true);
			}
		}

		@Override
		public void OnSettingClick() {
			mCamera.switchFocus();
			mBottomFragment.switchFocus(mCamera.isAutoFocus());
		}
		
	}
	
	protected void stopLive(boolean isShowDialog) {
		// Nothing happens when not live, so onDestroy and the back key can call this at any time.
		// Channel 0 storage stops and the wake lock is released before the optional dialog asks
		// whether to upload the last record.
		if (mLiving) {
			mBottomFragment.runLive(false, mIsVertital);
			
			try {
				mDispatchApp.getNetBind().IsVideoLiving(0, 1);
				mDispatchApp.getNetBind().storageRecord(0, false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mTopFragment.showTop(true);
			mTopFragment.showLiving(false);
			mLiving =false;
			mDispatchApp.setIsLive(false);
			releaseWakeLock();
			if(!isShowDialog)
				{return;}
			mUploadDialog =new AlertDialog.Builder(this).setTitle(R.string.live_Exit_recording)
					.setMessage(R.string.live_whether_upload_record)
					.setPositiveButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									try {
										mDispatchApp.getNetBind().UploadLastRecord();
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									Toast.makeText(LiveActivity.this,R.string.toast_record_upload, Toast.LENGTH_LONG).show();
								}
							})
					.setNegativeButton(getString(R.string.cancel), null).create();
			mUploadDialog.show();
		}
	}
	
	protected void startLive() {
		// The flag and bars switch before the service calls, and a RemoteException is only
		// printed, so it does not undo them. The IsVideoLiving result only decides whether a debug
		// line is written.
		mLiving = true;
		mDispatchApp.setIsLive(true);
		mBottomFragment.runLive(true, mIsVertital);
		mTopFragment.showTop(false);
		mTopFragment.showLiving(true);
		try {
			boolean bVideoLiving = false;
			bVideoLiving = mDispatchApp.getNetBind().IsVideoLiving(0, 1);
			if (!bVideoLiving) {
				logger.debug("LiveActivity startLive IsVideoLiving");
			}
			
			mDispatchApp.getNetBind().storageRecord(0, true);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		acquireWakeLock();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// While live, the wake lock follows visibility: it is released on pause and acquired again
		// on resume.
		if (mLiving) {
			releaseWakeLock();
		}
		
		mCamera.stopCameraPreview();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mCamera.stopCameraPreview();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mLiving) {
			acquireWakeLock();
		}
		
		mCamera.startCameraPreview();
	}
	
	@Override
	public void initCameraPreview(int width, int height) {
		try {
			mDispatchApp.getNetBind().initCameraPreview(0, width,height);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void freeCameraPreview() {
		try {
			mDispatchApp.getNetBind().freeCameraPreview(0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void inputYv12Data(byte[] data, boolean house, int w, int h) {
		try {
			// A YV12 frame holds a full-size luma plane plus two quarter-size chroma planes, 1.5
			// bytes per pixel, so 640 by 480 gives 460800 bytes. The house flag passes through
			// unchanged.
			mDispatchApp.getNetBind().inputYv12Buf(0, data, house, w, h,w*h*3/2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private void acquireWakeLock() {
		if (mWakelock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// SCREEN_DIM_WAKE_LOCK keeps the screen on at low brightness, and the class name
			// serves as the lock tag.
			mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
			mWakelock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (mWakelock != null && mWakelock.isHeld()) {
			mWakelock.release();
			// Clearing the field lets the next acquireWakeLock create a fresh lock.
			mWakelock = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while live only stops the session and shows the upload dialog, staying on this
			// screen. A second back stops the preview, reports RESULT_OK, sets the application's
			// key-back flag and finishes.
			if (mLiving) {
				stopLive(true);
			}
			else{
				logger.debug("LiveActivity onKeyDown stopCameraPreview");
				mCamera.stopCameraPreview();
				setResult(RESULT_OK);
				mDispatchApp.SetIsPopupKeyBack(true);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
