/*
 * Arranges sixteen video views in a relative layout, either as a paged grid of rows by columns or
 * as one maximized view, and drives the application-wide real-time players bound to them.
 * createVideoView pairs each view with the player at the same index in the application's array.
 * The players' click, double-click and swipe events come back through VideoPlayListener. The
 * active index, first visible index, maximize flag and channel count are shared by navigation,
 * layout, play, record, snapshot, sound and talkback. The per-vehicle actions look up the vehicle
 * by the identifier that setViewDev stores, and registered listeners are asked to refresh the play
 * bars after state changes.
 */
package net.renvonia.gdispatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import net.renvonia.common.play.RealPlay;
import net.renvonia.common.play.Talkback;
import net.renvonia.common.play.VideoView;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

public class VideoGroupLayout extends RelativeLayout {

	// 日志记录
	private static final Logger logger = LoggerFactory.getLogger();

	/**
	 * Application object holding the shared player array mRealPlay, the configured window count,
	 * the saved maximize flag and the privilege checks.
	 */
	private GDispatchApp gDispatchApp;
	private Context mContext;
	// 视频控件数组
	private VideoView[] mVideoView;
	// 设置播放监听器
	private VideoPlayListener mPlayListener = new VideoPlayListener();
	// 显示窗口模式
	private int mVideoMode = 1;
	/**
	 * Together with mVideoMode this sets the grid: mVideoMode is the row count and this is the
	 * column count, because moveVideoView divides the height by the former and the width by this.
	 * Their product is the page size; for example 2 and 1 give two stacked cells.
	 */
	private int mVideoModeBk = 1;
	// 当前激活的窗口
	private int mActiveIndex = 0;
	// 是否最大化视频窗口
	private boolean mShowMax = false;
	// 视频通道总数量
	private int mChannelCount = 4;
	// 开始显示的视频窗口索引
	private int mBeginIndex = 0;
	// 当前视频车辆ID
	private String mVehiIDNO = "";
	// 是否正在播放声音
	private boolean mIsSounding = false;
	// 上次播放声音提示时间
	private long mSoundTipTime = System.currentTimeMillis() - 3000;
	// 上次录像提示时间
	private long mRecordTipTime = System.currentTimeMillis() - 3000;
	/**
	 * Created on the first talkback and reused afterwards; mIsTalkback tells whether a session is
	 * running.
	 */
	private Talkback mTalkback = null;
	private boolean mIsTalkback = false;
	/**
	 * Optional callback that refreshes the play toolbar after play, record, sound, talkback,
	 * maximize or page changes; while it is null nobody is told.
	 */
	private UpdatePlayBarListener mUpdatePlayBarListener = null;
	private UpdateFullScreenPlayBarListener mUpdateFullScreenPlayBarListener = null;

	public VideoGroupLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public VideoGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public VideoGroupLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	/**
	 * The cast requires a Context whose application object is a GDispatchApp. All sixteen views
	 * are built and bound to the players here, during construction.
	 */
	private void initLayout(Context context) {
		gDispatchApp = (GDispatchApp) context.getApplicationContext();
		mContext = context;
		createVideoView();
		setLongClickable(true);
	}

	public void setUpdatePlayBarListener(UpdatePlayBarListener updatePlayBarListener) {
		mUpdatePlayBarListener = updatePlayBarListener;
	}

	public void setUpdateFullScreenPlayBarListener(UpdateFullScreenPlayBarListener updateFullScreenPlayBarListener) {
		mUpdateFullScreenPlayBarListener = updateFullScreenPlayBarListener;
	}

	/**
	 * 设置视图模式 默认2*2
	 */
	public void setVideoViewNum() {
		// Maps the configured window count to rows and columns: 1 gives 1x1, 2 gives two rows of
		// one column, 4 gives 2x2, 9 gives 3x3, 16 gives 4x4, and any other value gives 2x2. The
		// VER_LAN_YAN flag forces a single window.
		if(GDispatchApp.VER_LAN_YAN) {
			mVideoMode = 1;
			mVideoModeBk = 1;
		} else {
			if (gDispatchApp.getVideoViewNum() == 1) {
				mVideoMode = 1;
				mVideoModeBk = 1;
			} else if (gDispatchApp.getVideoViewNum() == 2) {
				mVideoMode = 2;
				mVideoModeBk = 1;
			} else if (gDispatchApp.getVideoViewNum() == 4) {
				mVideoMode = 2;
				mVideoModeBk = 2;
			} else if (gDispatchApp.getVideoViewNum() == 9) {
				mVideoMode = 3;
				mVideoModeBk = 3;
			} else if (gDispatchApp.getVideoViewNum() == 16) {
				mVideoMode = 4;
				mVideoModeBk = 4;
			} else {
				mVideoMode = 2;
				mVideoModeBk = 2;
			}
		}
	}

	public void createVideoView() {
		setVideoViewNum();
		// There are always sixteen views, whatever the grid size or channel count. View i is bound
		// to player i, so one index is shared by mVideoView, mRealPlay and the channel number.
		mVideoView = new VideoView[16];
		for (int i = 0; i < 16; i++) {
			mVideoView[i] = new VideoView(mContext, i);
			// 设置播放器监听器
			gDispatchApp.mRealPlay[i].setPlayerListener(mPlayListener);
			// Binding lets player i draw into this view and report its touch events, which come
			// back through mPlayListener carrying this index.
			gDispatchApp.mRealPlay[i].setVideoView(mVideoView[i]);
			gDispatchApp.mRealPlay[i].setContext(mContext);
			// Fixed ids 1000 to 1015 give each child a distinct id inside the RelativeLayout.
			mVideoView[i].setId(1000+i);
			mVideoView[i].setVisibility(View.VISIBLE);
			mVideoView[i].setClickable(false);
			mVideoView[i].setFocusable(false);
			mVideoView[i].setDrawFocus(true);
			mVideoView[i].setFocusableInTouchMode(false);
			mVideoView[i].setHapticFeedbackEnabled(false);
			addView(mVideoView[i]);
		}
		// 初始化激活窗口
		mActiveIndex = 0;
		mBeginIndex = 0;
		mVideoView[mActiveIndex].setIsFocus(true);
		// Restores the maximize state that onDbClick saved in the application, so the layout
		// reopens in the mode it was left in.
		mShowMax = gDispatchApp.getIsShowMax();
		setLongClickable(true);
	}

	/**
	 * 暂停视频播放
	 */
	public void pauseRealPlay() {
		// Detaches the listener and the view from all sixteen shared players and stops their view
		// updates, so the players no longer draw into or call back into this layout.
		// resumeRealPlay undoes this.
		for (int i = 0; i < 16; i++) {
			gDispatchApp.mRealPlay[i].setUpdateViewStatus(false);
			gDispatchApp.mRealPlay[i].setPlayerListener(null);
			gDispatchApp.mRealPlay[i].setVideoView(null);
		}
	}

	/**
	 * 恢复视频播放
	 */
	public void resumeRealPlay() {
		// Reattaches the same views that createVideoView built; nothing is recreated.
		for (int i = 0; i < 16; i++) {
			// 设置播放器监听器
			gDispatchApp.mRealPlay[i].setPlayerListener(mPlayListener);
			gDispatchApp.mRealPlay[i].setVideoView(mVideoView[i]);
			gDispatchApp.mRealPlay[i].setUpdateViewStatus(true);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only a change of size or position triggers a relayout. The 100 ms delay runs
		// moveVideoView from the message queue after this pass, when getWidth and getHeight report
		// the new size.
		if (changed) {
			postDelayed(new ResizeVideoView(), 100);
		}
	}

	/**
	 * 切换为激活窗口
	 */
	public void switchActiveView(Integer index) {
		// 如果新的激活视频不是当前视频，切换激活窗口，否则忽略此次切换
		if (mActiveIndex != index) {
			// Focus is cleared on the old view before the index changes, so only one view draws
			// the focus frame. updateSound then moves audio to the new active channel if sound is
			// on.
			mVideoView[mActiveIndex].setIsFocus(false);
			mVideoView[mActiveIndex].invalidate();
			mActiveIndex = index;
			mVideoView[mActiveIndex].setIsFocus(true);
			mVideoView[mActiveIndex].invalidate();
			// 更新声音播放
			updateSound();
		}
	}

	/**
	 * 单击视频事件
	 */
	public void clickVideoView(Integer index) {
		switchActiveView(index);
	}

	/**
	 * 双击视频事件显示最大化窗口
	 */
	public void dbclickVideoView(Integer index) {
		// 最大化窗口或还原
		mShowMax = !mShowMax;
		// Unlike VideoPlayListener.onDbClick, this toggle is not saved to the application, so
		// createVideoView will not restore it.
		switchActiveView(index);
		moveVideoView();
		updatePlayBar();
		postInvalidate();
	}

	/**
	 * 向右切换视频
	 */
	public void moveNextView() {
		// In maximize mode this steps one channel forward and wraps to 0 after the last channel.
		// In grid mode it jumps to the first cell of the next page.
		if (mShowMax) {
			// 激活窗口加1
			int index = mActiveIndex + 1;
			switchActiveView(index >= mChannelCount ? 0 : index);
			// 更新开始窗口索引
			updateBeginIndex();
			// 移动视频窗口
			moveVideoView();
			updatePlayBar();
		} else {
			int count = mVideoMode * mVideoModeBk;
			// Nothing happens when all channels fit on one page. Example with 6 channels and 4 per
			// page: from begin 0 the active index becomes 4 and the begin 4; from begin 4 the
			// index would be 8, which wraps to 0.
			if (mChannelCount > count) {
				// 激活窗口加上一页数量
				int index = mBeginIndex + count;
				switchActiveView(index >= mChannelCount ? 0 : index);
				// 更新开始窗口索引
				updateBeginIndex();
				// 移动视频窗口
				moveVideoView();
				updatePlayBar();
			}
		}
	}

	/**
	 * 向左切换视频
	 */
	public void movePrevView() {
		if (mShowMax) {
			// 激活窗口减1
			int index = mActiveIndex - 1;
			switchActiveView(index < 0 ? mChannelCount - 1 : index);
			// 更新开始窗口索引
			updateBeginIndex();
			// 移动视频窗口
			moveVideoView();
			updatePlayBar();
		} else {
			int count = mVideoMode * mVideoModeBk;
			if (mChannelCount > count) {
				// 激活窗口减去一页数量
				int index = mBeginIndex - count;
				if (index < 0) {
					// Wraps to the last page. With 6 channels and 4 per page this gives 4. With 8
					// channels it gives 8, one past the end, so it steps back to 7, and
					// updateBeginIndex then sets the begin to 4.
					index = (mChannelCount / count) * count;
					if (mChannelCount % count == 0) {
						index -= 1;
					}
				}
				switchActiveView(index);
				// 更新开始窗口索引
				updateBeginIndex();
				// 移动视频窗口
				moveVideoView();
				updatePlayBar();
			}
		}
	}

	/**
	 * 更新开始窗口索引
	 */
	protected void updateBeginIndex() {
		// The page is kept if the active index is already on it. Otherwise pages of size count are
		// scanned from 0: active 5 with 4 per page skips 0 to 3 and settles on begin 4. A page
		// chosen by the scan starts at a multiple of the page size.
		int count = mVideoMode * mVideoModeBk;
		if ((mActiveIndex >= mBeginIndex) && (mActiveIndex < mBeginIndex + count))
			return;
		int i = 0;
		while (true) {
			int j = i + count;
			if ((mActiveIndex >= i) && (mActiveIndex < j)) {
				mBeginIndex = i;
				return;
			}
			i = j;
		}
	}

	/**
	 * 移动视频窗口
	 */
	protected void moveVideoView() {
		// Two pixels are taken off to leave a 1-pixel border. In maximize mode the single view
		// sits at margin 1 and takes the remaining size.
		int width = getWidth();
		if (width > 0)
			width -= 2;
		int height = getHeight();
		if (height > 0)
			height -= 2;
		int w;
		int h;

		if (mShowMax) {
			// 隐藏所有不是激活窗口的窗口
			for (int i = 0; i < 16; i++) {
				if (i != mActiveIndex) {
					mVideoView[i].setVisibility(View.GONE);
				}
			}

			// 最大化激活窗口
			RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(width, height);
			localLayoutParams.leftMargin = 1;
			localLayoutParams.topMargin = 1;
			mVideoView[mActiveIndex].setVisibility(View.VISIBLE);
			mVideoView[mActiveIndex].setLayoutParams(localLayoutParams);
			mVideoView[mActiveIndex].invalidate();

		} else {
			// Cells are sized with a 1-pixel gap between them. For an 802x602 layout in 2x2, the
			// usable 800x600 gives 400x300 cells, and the cell in column 1 gets leftMargin 401.
			w = width / mVideoModeBk;
			h = height / mVideoMode;
			// 获取每页窗口数数量
			int beginIndex = mBeginIndex;
			int count = mVideoMode * mVideoModeBk;
			for (int m = 0; m < mVideoMode; m++) {
				for (int n = 0; n < mVideoModeBk; n++) {
					// Cells fill row by row starting at mBeginIndex, taken modulo 16, so a page
					// that runs past view 15 wraps to view 0.
					int i = (n + m * mVideoModeBk + beginIndex) % 16;
					RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(w, h);
					localLayoutParams1.topMargin = (h * m + m * 1);
					localLayoutParams1.leftMargin = (w * n + n * 1);
					mVideoView[i].setVisibility(View.VISIBLE);
					mVideoView[i].setLayoutParams(localLayoutParams1);
					mVideoView[i].setLongClickable(true);
					mVideoView[i].invalidate();
					mVideoView[i].dispatchWindowFocusChanged(false);
				}
			}

			// 隐藏开始窗口前面和当前页面后面的窗口
			int endIndex = beginIndex + count;
			// Hides what is off the page. Begin 12 with 3x3 gives end 21, which wraps to 5, so
			// views 5 to 11 are hidden while 12 to 15 and 0 to 4 stay visible. Without a wrap, the
			// views before the begin and from the end onward are hidden.
			if (endIndex >= 16) {
				endIndex = endIndex % 16;
				for (int i = endIndex; i < beginIndex; i++) {
					mVideoView[i].setVisibility(View.GONE);
					mVideoView[i].setLongClickable(false);
				}
			} else {
				// 隐藏开始窗口前面的
				for (int i = 0; i < beginIndex; i++) {
					mVideoView[i].setVisibility(View.GONE);
					mVideoView[i].setLongClickable(false);
				}
				// 隐藏当前页面后面的
				for (int i = endIndex; i < 16; i++) {
					mVideoView[i].setVisibility(View.GONE);
					mVideoView[i].setLongClickable(false);
				}
			}
		}
	}

	public void onPause() {
	}

	public void onResume() {

	}

	/**
	 * Stops every one of the sixteen players, not only the current vehicle's channels, and also
	 * ends any talkback.
	 */
	public void stopAllAV() {
		// 停止所有音视频
		for (int i = 0; i < 16; i++) {
			gDispatchApp.mRealPlay[i].StopAV();
		}
		// 停止对讲
		stopTalkback();
	}

	public void setViewDev(VehicleInfo info) {
		// 记录当前车辆
		mVehiIDNO = info.getVehiIDNO();
		// flag records whether paging, maximize or grid size changed; if so, the views are laid
		// out again at the end.
		boolean flag = false;
		for (int i = 0; i < info.getChnCount(); i++) {
			// 设置局域网信息IP POPRT
			gDispatchApp.mRealPlay[i].setLanInfo(info.getVideoLanIp(), info.getVideoLanPort());
			// 设置设备ID名称，设备通道
			String ipcCameraName = info.getChannelName(i);
			// With a LAN address, the caption becomes the vehicle name for a single channel, or
			// vehicle name - channel name when there are several.
			if(info.getVideoLanIp()!=null && !info.getVideoLanIp().isEmpty()){
				//有局域网信息, 设备通道名称显示为 车牌号/车牌号- 通道名称
				if(info.getChnCount() == 1){
					ipcCameraName = info.getVehiName();
				} else {
					ipcCameraName = info.getVehiName() + " - " + info.getChannelName(i);
				}
			}
			gDispatchApp.mRealPlay[i].setViewInfo(info.getVehiName(), info.getVideoDevIdno(), i, ipcCameraName);
		}

		//不足16个清空参数信息
		for (int i = info.getChnCount(); i < 16; i++) {
			// 设置设备ID名称，设备通道
			gDispatchApp.mRealPlay[i].setLanInfo("", 0);
			// Players past the vehicle's channel count get empty info and LAN port 0, so they keep
			// no info from a previous vehicle.
			gDispatchApp.mRealPlay[i].setViewInfo("", "", i, "");
		}

		// The new channel count bounds the paging in moveNextView and movePrevView.
		mChannelCount = info.getChnCount();
		// 不支持分屏的车辆类型
		if(!GDispatchApp.VER_LAN_YAN) {
			//多个视频时且不是一个小屏状态
			if (mChannelCount != 1) {
				// 默认开始视频从0开始
				if (mBeginIndex != 0) {
					// A vehicle with several channels returns to the first page and leaves
					// maximize mode; the grid size is left as it is.
					mBeginIndex = 0;
					switchActiveView(mBeginIndex);
					flag = true;
				}
				// 最大化还原
				if (mShowMax) {
					mShowMax = false;
					flag = true;
				}
			} else {// 单个视频设左上角显示
				// A single-channel vehicle forces a 1x1 grid at index 0. The rows and columns stay
				// 1 until setVideoViewNum runs again.
				if (mVideoMode != 1 || mBeginIndex  != 0) {
					mVideoMode = 1;
					mVideoModeBk = 1;
					mBeginIndex = 0;
					switchActiveView(mBeginIndex);
					flag = true;
				}
			}
		}
		// flag为true说明有切码，需要重绘（最大化显示或回复，默认第0个值开始显示）
		if (flag) {
			moveVideoView();
		}
	}

	public void playView(boolean play) {
		// When the privilege check for code 621 fails, only a toast appears and nothing is played
		// or stopped.
		if(!gDispatchApp.checkPrivi("621"))
		{
			Toast.makeText(mContext, mContext.getText(R.string.no_privi), Toast.LENGTH_SHORT).show();	
		}
		else
		{
			if (mShowMax) {
				// Maximize mode toggles only the active channel. Starting it also calls
				// updateSound, so audio follows the channel that just began playing.
				if (gDispatchApp.mRealPlay[mActiveIndex].isViewing()) {
					gDispatchApp.mRealPlay[mActiveIndex].StopAV();
				} else {
					gDispatchApp.mRealPlay[mActiveIndex].setPtzCtrlStatus(false);
					gDispatchApp.mRealPlay[mActiveIndex].StartAV(false, play);
					updateSound();
				}
			} else {
				// 单画面模式处理切换开始和结束视频
				VehicleInfo info = gDispatchApp.findVehicleWithVehiIdno(mVehiIDNO);
				if (info != null) {
					int beginIndex = mBeginIndex;
					int count = mVideoMode * mVideoModeBk;
					// Grid mode stops channels when isViewing reports every channel on the page
					// playing, and starts them otherwise. Both loops run from mBeginIndex up to
					// the vehicle's channel count, so later pages are affected too, and count is
					// unused. Nothing happens if the vehicle is not found.
					if (isViewing()) {
						for (int i = beginIndex; i < info.getChnCount(); i++) {
							gDispatchApp.mRealPlay[i].StopAV();
						}
					} else {
						for (int i = beginIndex; i < info.getChnCount(); i++) {
							gDispatchApp.mRealPlay[i].setPtzCtrlStatus(false);
							gDispatchApp.mRealPlay[i].StartAV(false, play);
						}
						updateSound();
					}
				}
			}
	
			updatePlayBar();
		}
	}

	/**
	 * 更新底部播放工具条
	 */
	private void updatePlayBar() {
		if (null != mUpdatePlayBarListener) {
			mUpdatePlayBarListener.onUpdatePlayBar();
		}
	}

	private void updateFullScreenPlayBar() {
		if (null != mUpdateFullScreenPlayBarListener) {
			mUpdateFullScreenPlayBarListener.onUpdateFullScreenPlayBar();
		}
	}

	/**
	 * In grid mode this is true only if every page channel below the channel count is playing; a
	 * page holding no such channel also gives true. An empty vehicle id gives false.
	 */
	public boolean isViewing() {
		if (mShowMax) {
			return gDispatchApp.mRealPlay[mActiveIndex].isViewing();
		} else {
			if (mVehiIDNO.equals("")) {
				return false;
			}
			VehicleInfo info = gDispatchApp.findVehicleWithVehiIdno(mVehiIDNO);
			int i = mBeginIndex;
			int j = i + mVideoMode * mVideoModeBk;
			boolean result = true;
			for (i = mBeginIndex; i < j; i++) {
				if ((i >= info.getChnCount()))
					break;
				if (!gDispatchApp.mRealPlay[i].isViewing())
					result = false;
			}
			return result;
		}
	}

	/**
	 * Any-of counterpart of isViewing: returns true as soon as one page channel is playing.
	 */
	public boolean isHasViewing() {
		if (mShowMax) {
			return gDispatchApp.mRealPlay[mActiveIndex].isViewing();
		} else {
			if (mVehiIDNO.equals("")) {
				return false;
			}
			VehicleInfo info = gDispatchApp.findVehicleWithVehiIdno(mVehiIDNO);
			int i = mBeginIndex;
			int j = i + mVideoMode * mVideoModeBk;
			for (i = mBeginIndex; i < j; i++) {
				if ((i >= info.getChnCount()))
					break;
				if (gDispatchApp.mRealPlay[i].isViewing())
					return true;
			}
			return false;
		}
	}

	/**
	 * When maximized or when mVideoMode is 1, only the active channel counts. In grid mode it is
	 * true only if the page holds at least one channel and every one of them records; viewCount
	 * guards the empty page.
	 */
	public boolean isRecording() {
		if (mShowMax || mVideoMode == 1) {
			return gDispatchApp.mRealPlay[mActiveIndex].isRecording();
		} else {
			if (mVehiIDNO.equals("")) {
				return false;
			}

			int viewCount = 0;
			int recordCount = 0;
			VehicleInfo info = gDispatchApp.findVehicleWithVehiIdno(mVehiIDNO);
			int i = mBeginIndex;
			int j = i + mVideoMode * mVideoModeBk;
			for (i = mBeginIndex; i < j; i++) {
				if ((i >= info.getChnCount()))
					break;
				if (gDispatchApp.mRealPlay[i].isRecording())
					recordCount++;
				viewCount++;
			}
			if (viewCount != 0 && recordCount == viewCount)
				return true;
			else
				return false;
		}
	}

	// 是否否在播放声音
	public boolean isSounding() {
		return mIsSounding;
	}

	/**
	 * In grid mode every cell of the page is tried, including cells past the channel count. The
	 * saved toast appears if any save succeeded, and the not-viewing toast appears when no cell on
	 * the page is playing.
	 */
	public void capturePng() {
		boolean isSave = false;

		if (mShowMax || mVideoMode == 1) {
			if (gDispatchApp.mRealPlay[mActiveIndex].isViewing()) {
				isSave = gDispatchApp.mRealPlay[mActiveIndex].savePngFile();
			} else {
				ToastUtil.showToastEx(mContext, mContext.getString(R.string.preview_focus_not_viewing_tip));
			}
		} else {
			boolean hasViewing = false;
			int i = mBeginIndex;
			int j = i + mVideoMode * mVideoModeBk;
			for (i = mBeginIndex; i < j; i++) {
				if (gDispatchApp.mRealPlay[i].isViewing()) {
					hasViewing = true;
				}

				if (gDispatchApp.mRealPlay[i].savePngFile()) {
					isSave = true;
				}
			}
			if (!hasViewing) {
				Toast.makeText(mContext, mContext.getText(R.string.preview_not_viewing_tip), Toast.LENGTH_SHORT).show();
			}
		}
		if (isSave) {
			ToastUtil.showToastEx(mContext, mContext.getText(R.string.preview_capture_save) + "gStorage/snapshot");
		}
	}

	public boolean isFocusViewing() {
		return gDispatchApp.mRealPlay[mActiveIndex].isViewing();

	}

	public void ptzControl(int command, int param) {
		gDispatchApp.mRealPlay[mActiveIndex].ptzControl(command, param);
	}

	/**
	 * Denial toasts are limited to one per 3000 ms. The tip times start 3000 ms in the past, so
	 * the first denial shows at once.
	 */
	protected boolean checkRecordPrivi() {
		boolean bPrivi = gDispatchApp.checkPrivi("627");
		if (!bPrivi) {
			if ((System.currentTimeMillis() - mRecordTipTime) >= 3000) {
				Toast.makeText(mContext, mContext.getText(R.string.no_privi), Toast.LENGTH_SHORT).show();
				mRecordTipTime = System.currentTimeMillis();
			}
		}

		return bPrivi;
	}

	protected boolean checkSoundPrivi() {
		boolean bPrivi = gDispatchApp.checkPrivi("622");
		if (!bPrivi) {
			if ((System.currentTimeMillis() - mSoundTipTime) >= 3000) {
				Toast.makeText(mContext, mContext.getText(R.string.no_privi), Toast.LENGTH_SHORT).show();
				mSoundTipTime = System.currentTimeMillis();
			}
		}

		return bPrivi;
	}

	/**
	 * The single-view path toggles recording of the active channel, but only while it plays. The
	 * grid path lets isRecording decide: if every page channel records they are stopped; otherwise
	 * each page channel is started. A toast follows depending on whether any call succeeded.
	 */
	public void record() {
		if (mShowMax || mVideoMode == 1) {
			if (gDispatchApp.mRealPlay[mActiveIndex].isViewing()) {
				if (checkRecordPrivi()) {
					if (isRecording()) {
						if (gDispatchApp.mRealPlay[mActiveIndex].stopRecord()) {
							Toast.makeText(mContext, mContext.getText(R.string.preview_record_save) + "gStorage/record", Toast.LENGTH_SHORT).show();
						}
					} else
						gDispatchApp.mRealPlay[mActiveIndex].startRecord();
				}
			} else {
				Toast.makeText(mContext, mContext.getText(R.string.preview_focus_not_viewing_tip), Toast.LENGTH_SHORT).show();
			}
		} else {
			if (!mVehiIDNO.equals("")) {
				if (checkRecordPrivi()) {
					VehicleInfo info = gDispatchApp.findVehicleWithVehiIdno(mVehiIDNO);
					int i = mBeginIndex;
					int j = i + mVideoMode * mVideoModeBk;
					boolean bHasViewing = false;
					if (isRecording()) {
						for (i = mBeginIndex; i < j; i++) {
							if ((i >= info.getChnCount()))
								break;
							if (gDispatchApp.mRealPlay[i].stopRecord()) {
								bHasViewing = true;
							}
						}
						if (bHasViewing) {
							Toast.makeText(mContext, mContext.getText(R.string.preview_record_save) + "gStorage/record", Toast.LENGTH_SHORT).show();
						}
					} else {
						for (i = mBeginIndex; i < j; i++) {
							if ((i >= info.getChnCount()))
								break;
							if (gDispatchApp.mRealPlay[i].startRecord()) {
								bHasViewing = true;
							}
						}
						if (!bHasViewing) {
							Toast.makeText(mContext, mContext.getText(R.string.preview_not_viewing_tip), Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {
				Toast.makeText(mContext, mContext.getText(R.string.preview_not_viewing_tip), Toast.LENGTH_SHORT).show();
			}
		}
		updatePlayBar();
	}

	/**
	 * Turning sound on stops talkback first and plays only the active channel, keeping sound and
	 * talkback mutually exclusive. Turning it off stops sound on every channel of the vehicle. The
	 * flag belongs to the layout, so switching views carries sound along through updateSound.
	 */
	public void sound() {
		if (!mIsSounding) {
			if(gDispatchApp.mRealPlay[mActiveIndex].isViewing())
			{
				if(checkSoundPrivi())
				{
					//播放声音前先停止对讲
					stopTalkback();
					gDispatchApp.mRealPlay[mActiveIndex].playSound();
					mIsSounding = true;
					updatePlayBar();
				}
			}
			else
				Toast.makeText(mContext, mContext.getText(R.string.preview_focus_not_viewing_tip), Toast.LENGTH_SHORT).show();
		} else {
			if (!mVehiIDNO.equals("")) {
				VehicleInfo info = gDispatchApp.findVehicleWithVehiIdno(mVehiIDNO);
				for (int i = 0; i < info.getChnCount(); i++) {
					gDispatchApp.mRealPlay[i].stopSound();
				}
			}

			mIsSounding = false;
			updatePlayBar();
		}
	}

	protected void updateSound() {
		// Runs only when sound is on and the active channel plays without sound. Other channels of
		// the vehicle are muted before the active one plays, so one channel is heard at a time.
		if (mIsSounding && gDispatchApp.mRealPlay[mActiveIndex].isViewing() && !gDispatchApp.mRealPlay[mActiveIndex].isSounding()) {
			// 停止所有声音
			VehicleInfo info = gDispatchApp.findVehicleWithVehiIdno(mVehiIDNO);
			for (int i = 0; i < info.getChnCount(); i++) {
				if (i != mActiveIndex)
					gDispatchApp.mRealPlay[i].stopSound();
			}

			// 播放现有选择窗口的声音
			gDispatchApp.mRealPlay[mActiveIndex].playSound();
		}
	}

	/**
	 * Does nothing unless sound is on. With no vehicle set, only the flag and the play bar are
	 * reset.
	 */
	protected void closeSound() {
		if (mIsSounding) {
			// 停止所有声音
			if (!mVehiIDNO.equals("")) {
				VehicleInfo info = gDispatchApp.findVehicleWithVehiIdno(mVehiIDNO);
				for (int i = 0; i < info.getChnCount(); i++) {
					gDispatchApp.mRealPlay[i].stopSound();
				}
			}
			mIsSounding = false;
			updatePlayBar();
		}
	}

	/**
	 * Sound is closed first, because sound() stops talkback and this stops sound. Talkback goes to
	 * the vehicle's video device with 0 as the second argument, using the LAN address and port.
	 */
	public void talkback() {
		if (!mIsTalkback) {
			// 要先关闭声音 才能进行 对讲!!!
			closeSound();

			if (mTalkback == null) {
				mTalkback = new Talkback();
				mTalkback.setTalkListener(new TalkbackListener());
			}
			VehicleInfo info = gDispatchApp.findVehicleWithVehiIdno(mVehiIDNO);
			mTalkback.setLanInfo(info.getVideoLanIp(), info.getVideoLanPort());
			mTalkback.startTalkback(info.getVideoDevIdno(), 0);
			mIsTalkback = true;
			updatePlayBar();
		} else {
			stopTalkback();
		}
	}

	/**
	 * Does nothing when no talkback is running, so stopAllAV and sound can call it
	 * unconditionally.
	 */
	public void stopTalkback() {
		if (mIsTalkback) {
			mTalkback.stopTalkback();
			mIsTalkback = false;
			updatePlayBar();
		}
	}

	public boolean isTalkback() {
		return mIsTalkback;
	}

	/**
	 * Deferred relayout posted by onLayout once the new size is known.
	 */
	final class ResizeVideoView implements Runnable {
		public final void run() {
			moveVideoView();
		}
	}

	final class VideoPlayListener implements RealPlay.PlayListener {
		public VideoPlayListener() {
		}

		public void onBeginPlay() {
		}

		/**
		 * A single tap only moves focus. The full-screen bar is refreshed only when the
		 * application reports full-screen play.
		 */
		public void onClick(final VideoView view, final int index) {
			switchActiveView(index);
			if(gDispatchApp.getIsFullScrennPlay())
			{
				updateFullScreenPlayBar();
			}
		}

		/**
		 * Same as dbclickVideoView, but it also stores the new maximize state in the application,
		 * where createVideoView reads it back.
		 */
		public void onDbClick(final VideoView view, final int index) {
			mShowMax = !mShowMax;
			gDispatchApp.setIsShowMax(mShowMax);
			switchActiveView(index);
			moveVideoView();
			updatePlayBar();
			postInvalidate();
		}

		/**
		 * A left swipe shows the next channel or page, and a right swipe the previous one.
		 */
		public void onMoveLeft(final VideoView view, final int index) {
			moveNextView();
		}

		public void onMoveRight(final VideoView view, final int index) {
			movePrevView();
		}

		public void onPtzCtrl(final VideoView view, final int index) {
		}

	}

	final class TalkbackListener implements Talkback.TalkListener {
		/**
		 * When the Talkback reports that it stopped, a toast is shown and stopTalkback resets the
		 * local state and updates the play bar.
		 */
		public void onStop() {
			Toast.makeText(mContext, mContext.getText(R.string.talkback_exist_tip), Toast.LENGTH_SHORT).show();
			stopTalkback();
		}
	}

	public interface UpdatePlayBarListener {
		void onUpdatePlayBar();
	}

	public interface UpdateFullScreenPlayBarListener {
		void onUpdateFullScreenPlayBar();
	}

}
