/*
 * Plays recorded video files for one vehicle inside a fragment. onCreateView inflates the layout,
 * sizes the video view to 4:3 and connects one PlaybackPlayer to the VideoView, with this fragment
 * as the player's PlaybackListener. startPlayback reads the file list, index, channel and vehicle
 * number from shared GDispatchApp fields, so a caller must set them before it runs. The player
 * then calls back here: onPlayProgress moves the seek bar and time text, onPlayEnd moves on to the
 * next file, and onVideoClick shows the control bars. A screen wake lock is taken when a file
 * starts and released on stop, pause and destroy.
 */
package net.renvonia.gdispatch.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.d_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import playback.PlaybackListener;
import playback.PlaybackPlayer;

import com.renvonia.gviewer.NetClient;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.List;

import ui.FragmentRunnable;
import ui.FragmentSeekBarListener;

import net.renvonia.adapter.PlaybackFileAdapter;
import net.renvonia.common.play.VideoView;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.SearchFile;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

import okio.v_2;

import callback.PlaybackCallback;

public class PlaybackVodFragment extends Fragment implements PlaybackListener {
    public ImageView captureButton = null;
    public List<SearchFile> fileList;
    public ImageView fullScreenButton = null;
    public View ctrlSeparator = null;
    public SearchFile currentFile = null;
    public GDispatchApp app;
    public VideoView videoView = null;//播放源
    public ImageButton playButton = null;//播放按钮
    public ProgressBar loadingBar = null;
    public d_2 clickListener = null;
    public FragmentActivity activity;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; hideTask and the task from onBeginPlay run there.
     */
    public final Handler handler = new Handler();
    /**
     * Kept as a single instance so scheduleHide can cancel the pending post with removeCallbacks
     * before posting again.
     */
    public final FragmentRunnable hideTask = new FragmentRunnable(this, 2);
    public boolean controlsShown;
    public FragmentActivity hostActivity;

    public LinearLayout playCtrlLayout = null;
    public ImageView stopButton = null;
    public ImageView fastButton = null;
    public ImageView slowButton = null;
    public ImageView frameButton = null;
    public ImageView soundButton = null;

    public PlaybackFileAdapter fileAdapter = null;

    public RelativeLayout progressLayout = null;
    public TextView timeText = null;
    public SeekBar seekBar = null;
    public TextView lengthText = null;
    public TextView rateText = null;
    public TextView infoText;
    /**
     * While true, onPlayProgress ignores player reports and leaves the seek bar unchanged.
     */
    public Boolean isSeeking = false;
    public PlaybackPlayer player = null;
    public PowerManager.WakeLock wakeLock = null;
    public static final Logger logger = LoggerFactory.getLogger();
    public VehicleInfo vehicleInfo = null;
    public Integer channel = 0;
    public int fastStep = 0;
    public int playSpeed = 1;
    public PlaybackCallback playbackCallback;
    /**
     * onPlayProgress compares each report with this value; startPlayback resets it to 0 for each
     * file.
     */
    public int lastProgress = 0;

    @Override
    public final void onPlayProgress(int pos, int tag) {
        if (!this.isSeeking) {
            // Clamps the reported position to the file length, which is end time minus begin time.
            // With begin 1000 and end 1600, a pos of 650 becomes 600.
            int nPos = pos > this.currentFile.getEndTime() - this.currentFile.getBeginTime() ? this.currentFile.getEndTime() - this.currentFile.getBeginTime() : pos;
            // A tag past the length is replaced by nPos, which is already at most the length, so
            // nTag never exceeds the seek bar maximum.
            int nTag = tag > this.currentFile.getEndTime() - this.currentFile.getBeginTime() ? (nPos < this.currentFile.getEndTime() - this.currentFile.getBeginTime() ? nPos : this.currentFile.getEndTime() - this.currentFile.getBeginTime()) : tag;
            this.seekBar.setSecondaryProgress(nPos);
            // 上报进度落后于已记录进度时，保持已记录进度，或跳转到新的播放位置
            int progress;
            // Example with lastProgress 120: nTag 130 shows 130. nTag 100 with nPos 110 keeps 120.
            // nTag 100 with nPos 130 sends the player to 130 * 1000 and shows 130.
            if (this.lastProgress <= nTag) {
                progress = nTag;
            } else if (nPos < this.lastProgress) {
                progress = this.lastProgress;
            } else {
                NetClient.PBSetPlayTime(this.player.playHandle, nPos * 1000);
                progress = nPos;
            }

            this.seekBar.setProgress(progress);
            if (this.currentFile != null) {
                // Shows the begin time plus the offset, through the same v_2.K1 call that
                // lengthText uses for the end time.
                this.timeText.setText(v_2.K1(this.currentFile.getBeginTime() + progress));
            }
        }

    }

    public final void acquireWakeLock() {
        // Creates the lock only when none exists, so repeated calls from startPlayback and
        // onResume hold one lock instead of stacking several.
        if (this.wakeLock == null) {
            this.wakeLock = ((PowerManager) PlaybackVodFragment.this.activity
                    .getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(
                            PowerManager.SCREEN_DIM_WAKE_LOCK,
                            this.getClass().getCanonicalName()
                    );
            this.wakeLock.acquire();
        }
    }

    public final void scheduleHide(long delayMillis) {
        // Posts nothing unless the player reports playing. Removing the pending hideTask first
        // leaves at most one scheduled, so each call restarts the delay.
        if (this.player.isPlaying()) {
            this.handler.removeCallbacks(this.hideTask);
            this.handler.postDelayed(this.hideTask, delayMillis);
        }

    }

    public final void releaseWakeLock() {
        // onDestroy calls this and then stopPlayback calls it again; the null and held checks make
        // the second call do nothing. Clearing the field lets acquireWakeLock create a new lock
        // next time.
        if (wakeLock != null && wakeLock.isHeld()) {
            logger.debug("PlaybackVodActivity releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    public final void startPlayback() {

        // A null or empty list returns before the current playback is stopped.
        this.fileList = this.app.playbackFileList;
        if (this.fileList == null || this.fileList.size() == 0) return;

        this.channel = this.app.playbackChannel;

        Integer index = this.app.playbackFileIndex;
        this.currentFile = this.fileList.get(index);
        String vehiIdno = this.app.playbackVehiIdno;
        vehicleInfo = this.app.findVehicleInfo(vehiIdno);

        this.stopPlayback();
        // Matches by name, not index, so every entry with the current file's name is marked as
        // playing.
        for (int i = 0; i < this.fileList.size(); ++i) {
            if (this.fileList.get(i).getName().equals(this.currentFile.getName())) {
                this.fileList.get(i).setIsPlaying(true);
            } else {
                this.fileList.get(i).setIsPlaying(false);
            }
        }

        // If the file has a channel mask, the channel chosen in the app is used; otherwise the
        // file's own channel is used. For example, mask 3 with playbackChannel 2 gives 2.
        int videochn = this.currentFile.getChnMask() > 0 ? this.channel : this.currentFile.getChn();
        this.infoText.setText(vehicleInfo.getVehiIDNO() + "  " + vehicleInfo.getChannelName(videochn) + "  " + this.currentFile.getFileTime());
        this.seekBar.setSecondaryProgress(0);
        this.seekBar.setProgress(0);
        this.lastProgress = 0;
        // The seek bar runs over the file's duration, in the units of its begin and end times.
        // Begin 1000 and end 1600 give 0 to 600, the same limit onPlayProgress clamps to.
        this.seekBar.setMax(this.currentFile.getEndTime() - this.currentFile.getBeginTime());
        this.fileAdapter.notifyDataSetChanged();
        this.timeText.setText(v_2.K1(this.currentFile.getBeginTime()));
        this.lengthText.setText(v_2.K1(this.currentFile.getEndTime()));

        String name = this.currentFile.getName();
        String[] vodInfo = name.split(",");
        // 编号超过32个字符时使用默认编号
        this.player.devIdno = vehiIdno.length() > 32 ? "123456789" : vehiIdno;
        this.player.lanIp = vehicleInfo.getVideoLanIp();
        this.player.lanPort = vehicleInfo.getVideoLanPort();

        // A name that splits into six or more comma fields plays on the file's own channel even
        // when a mask is set; shorter names use videochn.
        if (vodInfo.length >= 6) {
            this.player.startPlayFile(this.currentFile.getOrginalLen(), this.currentFile.getChn(), this.currentFile.getOrginalFile());
        } else {
            this.player.startPlayFile(this.currentFile.getOrginalLen(), videochn, this.currentFile.getOrginalFile());
        }

        fastStep = 0;
        playSpeed = 1;
        this.rateText.setText(String.valueOf(playSpeed) + "X");
        this.loadingBar.setVisibility(View.VISIBLE);
        this.playButton.setVisibility(View.GONE);
        this.captureButton.setEnabled(true);
        this.soundButton.setEnabled(true);
        this.fastButton.setEnabled(true);
        this.slowButton.setEnabled(true);
        this.frameButton.setEnabled(true);
        // The stop button shows the play icon while playing and the stop icon otherwise, the same
        // rule stopPlayback uses. The sound icon is refreshed only when playing.
        if (this.player.isPlaying()) {
            stopButton.setImageResource(R.drawable.preview_btn_play);
            updateSoundButton();
        } else {
            stopButton.setImageResource(R.drawable.preview_btn_stop);
        }
        acquireWakeLock();
        scheduleHide(3000);
    }


    /**
     * Called by startPlayback before each new file and by onDestroy. It also hides the loading bar
     * and gives up the wake lock.
     */
    public final void stopPlayback() {
        this.player.stopPlay();
        this.loadingBar.setVisibility(View.GONE);
        if (this.player.isPlaying()) {
            stopButton.setImageResource(R.drawable.preview_btn_play);
            updateSoundButton();
        } else {
            stopButton.setImageResource(R.drawable.preview_btn_stop);
        }
        releaseWakeLock();
    }


    public final void updateSoundButton() {
        if (this.player.isSoundOpen()) {
            this.soundButton.setImageResource(R.drawable.preview_btn_sound_open);
        } else {
            this.soundButton.setImageResource(R.drawable.preview_btn_sound_close);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playback_vod_fragment, container, false);

        // Every view field and the player are assigned only inside this branch, and the other
        // methods use them without null checks.
        if (view != null) {
            activity = getActivity();
            hostActivity = getActivity();
            app = (GDispatchApp) activity.getApplication();
            fileList = app.playbackFileList;
            // fileList is the same object as app.playbackFileList, so clear() also empties the
            // app's list, and the adapter starts with no rows.
            if(fileList != null)
                fileList.clear();
            videoView = view.findViewById(R.id.lyPlaybackVod_ivPic);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            // Dividing before multiplying keeps a 4:3 frame. Width 1080 gives 270 * 3 = 810, and
            // width 1081 also gives 810.
            int height = (width / 4) * 3;
            // 设置播放窗口显示画面的尺寸
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = width;
            params.height = height;
            videoView.setLayoutParams(params);

            // One listener instance serves the play button and all seven control buttons.
            this.clickListener = new d_2(this, 11);
            playButton = view.findViewById(R.id.lyPlaybackVod_bnPlay);
            playButton.setOnClickListener(this.clickListener);
            playButton.setVisibility(View.GONE);
            loadingBar = view.findViewById(R.id.lyPlaybackVod_waitting);
            loadingBar.setVisibility(View.GONE);
            playCtrlLayout = view.findViewById(R.id.lyPlaybackVod_playCtrl);
            stopButton = view.findViewById(R.id.lyPlaybackVodFragment_bnStop);
            fastButton = view.findViewById(R.id.lyPlaybackVodFragment_bnFast);
            slowButton = view.findViewById(R.id.lyPlaybackVodFragment_bnSlow);
            frameButton = view.findViewById(R.id.lyPlaybackVodFragment_bnFrame);
            captureButton = view.findViewById(R.id.lyPlaybackVodFragment_bnCapture);
            soundButton = view.findViewById(R.id.lyPlaybackVodFragment_bnSound);
            fullScreenButton = view.findViewById(R.id.lyPlaybackVodFragment_bnFullScreen);
            infoText = view.findViewById(R.id.tvPlaybackVod_copntentTop);

            stopButton.setOnClickListener(this.clickListener);
            captureButton.setOnClickListener(this.clickListener);
            soundButton.setOnClickListener(this.clickListener);
            fullScreenButton.setOnClickListener(this.clickListener);
            fastButton.setOnClickListener(this.clickListener);
            slowButton.setOnClickListener(this.clickListener);
            frameButton.setOnClickListener(this.clickListener);

            progressLayout = view.findViewById(R.id.lyPlaybackVod_progress);
            timeText = view.findViewById(R.id.lyPlaybackVod_tvTime);
            seekBar = view.findViewById(R.id.lyPlaybackVod_pos);
            lengthText = view.findViewById(R.id.lyPlaybackVod_tvLength);
            rateText = view.findViewById(R.id.lyPlaybackVod_tvPlayRate);
            seekBar.setOnSeekBarChangeListener(new FragmentSeekBarListener(this, 0));

            ctrlSeparator = view.findViewById(R.id.lyPlaybackVod_playCtrlSperator);
            fileAdapter = new PlaybackFileAdapter(activity);
            // Events flow both ways: the VideoView reports to the player, and the player reports
            // playback events back to this fragment through playListener.
            player = new PlaybackPlayer(hostActivity);
            player.videoView = videoView;
            videoView.setVideoListener(player);
            player.playListener = PlaybackVodFragment.this;
            // The adapter gets the same list object, so changes to that list appear after
            // notifyDataSetChanged, which startPlayback calls.
            fileAdapter.setData(fileList);
            fileAdapter.notifyDataSetChanged();
        }

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The player is resumed and the wake lock taken again only when the player reports
        // playing; onPause mirrors this.
        if (this.player.isPlaying()) {
            this.acquireWakeLock();
            this.player.setPause(false);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.player.isPlaying()) {
            this.releaseWakeLock();
            this.player.setPause(true);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        stopPlayback();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onPlayStop() {

    }

    @Override
    public final void onVideoClick() {
        // The first tap shows the control and progress bars and schedules hideTask after 3000 ms.
        // A tap while they are shown schedules it after 10 ms. Neither posts while the player is
        // not playing.
        if (!this.controlsShown) {
            this.controlsShown = true;
            this.playCtrlLayout.setVisibility(View.VISIBLE);
            this.progressLayout.setVisibility(View.VISIBLE);
            this.ctrlSeparator.setVisibility(View.VISIBLE);
            this.scheduleHide(3000L);
        } else {
            this.scheduleHide(10L);
        }

    }

    @Override
    public final void onBeginPlay() {
        // 投递到 handler 所在线程处理
        handler.postDelayed(new FragmentRunnable(this, 1), 0);
    }

    @Override
    public final void onPlayEnd() {
        // Keeps the last index whose name matches. If none matches, index stays -1 and the first
        // file plays next.
        int index = -1;
        for (int i = 0; i < this.fileList.size(); i++) {
            if (this.fileList.get(i).getName().equals(this.currentFile.getName())) {
                index = i;
            }
        }
        // With three files, index 1 starts file 2 and index 2 stops here. An empty list skips this
        // because -1 is not below -1.
        if (index < this.fileList.size() - 1) {
            this.currentFile = this.fileList.get(index + 1);
            // startPlayback reloads currentFile from playbackFileIndex, so writing the index is
            // what picks the next file; the assignment above gets overwritten.
            this.app.playbackFileIndex = index + 1;
            this.startPlayback();
        }

    }
}
