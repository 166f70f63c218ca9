/*
 * Bottom control bar for a live view, holding three rotatable image buttons for audio, video and
 * settings. Clicks are passed to a BottomBarClickListener set by the host. The host calls runLive,
 * switchAudioImage and switchFocus to change icons and rotation. The settings button stays hidden
 * until live mode starts.
 */
package net.renvonia.gdispatch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.ui.RotateImageView;

import net.renvonia.gdispatch.R;

public class LiveBottomFragment extends Fragment {
	private BottomBarClickListener mBottomClickListener;
	public void setBottomBarClickListener(BottomBarClickListener bottomClickListener){
		mBottomClickListener = bottomClickListener;
	}
	private RotateImageView mIvAudio;
	private RotateImageView mIvVideo;
	private RotateImageView mIvSetting;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_bottom,container,false);
		if(view !=null){
			mIvAudio = (RotateImageView)view.findViewById(R.id.live_bottom_btn_audio);
			mIvVideo = (RotateImageView)view.findViewById(R.id.live_bottom_btn_video);
			mIvSetting = (RotateImageView)view.findViewById(R.id.live_bottom_setting);
			ImageClickListener mClickListener = new ImageClickListener();
			mIvAudio.setOnClickListener(mClickListener);
			mIvVideo.setOnClickListener(mClickListener);
			mIvSetting.setOnClickListener(mClickListener);
			mIvSetting.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/**
	 * Live mode sets the on icons at -90 degrees and shows settings; idle mode restores the idle
	 * icons at 0 and hides settings. With initOrientation true the rotation calls are skipped,
	 * keeping the current angle. The views are set in onCreateView, so call this only after it.
	 */
	public void runLive(boolean isLiving,boolean initOrientation){
		
		if(isLiving){
			mIvAudio.setImageResource(R.drawable.live_speaker_on);
			if(!initOrientation)mIvAudio.setOrientation(-90, true);
			
			mIvVideo.setImageResource(R.drawable.live_btn_video_on);
			if(!initOrientation)mIvVideo.setOrientation(-90, true);
			
			mIvSetting.setImageResource(R.drawable.live_auto_focus);
			if(!initOrientation)mIvSetting.setOrientation(-90, true);
			mIvSetting.setVisibility(View.VISIBLE);
		}else{
			mIvAudio.setImageResource(R.drawable.live_btn_av_list);
			if(!initOrientation)mIvAudio.setOrientation(0, true);
			
			mIvVideo.setImageResource(R.drawable.live_btn_video_off);
			if(!initOrientation)mIvVideo.setOrientation(0, true);
			
			mIvSetting.setImageResource(R.drawable.live_btn_setting);
			if(!initOrientation)mIvSetting.setOrientation(0, true);
			
			mIvSetting.setVisibility(View.INVISIBLE);
		}
	}

	public void switchAudioImage(boolean isSoundOn){
		if(isSoundOn){
			mIvAudio.setImageResource(R.drawable.live_speaker_on);
		}else{
			mIvAudio.setImageResource(R.drawable.live_speaker_off);
		}
		// Audio is turned to -90 in both cases, matching the live layout.
		mIvAudio.setOrientation(-90, true);
	}
	/**
	 * Both branches set -90 with the second argument false, so only the icon differs.
	 */
	public void switchFocus(boolean isSoftFocus){
		if(isSoftFocus){
			mIvSetting.setImageResource(R.drawable.live_auto_focus);
			mIvSetting.setOrientation(-90, false);
		}else{
			mIvSetting.setImageResource(R.drawable.live_manul_focus);
			mIvSetting.setOrientation(-90, false);
		}
	}
	
	
	
	//图标点击事件处理
		final class ImageClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Without a listener, clicks are dropped.
				if (mBottomClickListener != null) {

					if (v.equals(mIvAudio)) {
						mBottomClickListener.OnAudioClick();
					} else if (v.equals(mIvVideo)) {
						mBottomClickListener.OnVideoClick();
					} else if (v.equals(mIvSetting)) {
						mBottomClickListener.OnSettingClick();
					} 
				}
			}
		}
	 /**
	  * Implemented by the host to react to the three buttons; each method is called from a button
	  * click.
	  */
	 public interface BottomBarClickListener{
		 public void OnAudioClick();
		 public void OnVideoClick();
		 public void OnSettingClick();
		
	}
}
