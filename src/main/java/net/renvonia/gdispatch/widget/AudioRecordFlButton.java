/*
 * A push-to-talk floating action button that drives an injected recorder. Pressing prepares and
 * starts the recorder and shows a reusable dialog, sliding more than 50 px upward flags the take
 * as cancelled, and sliding back within 20 px un-flags it. A worker thread polls every 100 ms and
 * posts messages to a Handler, which updates the volume image and calls stopRecord. The worker
 * fires the stop 500 ms after release or 30 s after the press. The fields both threads touch are
 * volatile, and nothing happens on press until setAudioRecord has supplied a recorder.
 */
package net.renvonia.gdispatch.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ddz.floatingactionbutton.FloatingActionButton;

import net.renvonia.gdispatch.R;

/**
 * 语音录音按钮
 */
public class AudioRecordFlButton extends FloatingActionButton {
    private static final int RECORD_ON = 1;     //正在录音
    private static final int RECORD_OFF = 0;    //录音关闭

    private static final int MAX_RECORD_TIME = 30000;   //录音最长30秒
    private static final int MIN_RECORD_TIME = 1000;    //录音最短1秒

    /**
     * Volatile, like the other fields the worker reads, so the loop sees stopRecord switch this to
     * RECORD_OFF and sees the touch handler's updates.
     */
    private volatile int recordState = RECORD_OFF;   //录音状态
    /**
     * Press time; the worker ends the take once the current time minus this reaches
     * MAX_RECORD_TIME.
     */
    private volatile long recodeTime = 0;    //录音开始时间
    /**
     * Release time; with isStop set, the worker ends the take 500 ms after it.
     */
    private volatile long stopTime = 0;      //录音结束时间

    private Dialog mRecordDialog;       //录音对话框
    private ImageView dialogImg;        //录音动态声音
    private TextView dialogTextView;    //录音对话框底部提示

    private Thread mRecordThread;
    /**
     * Set on release and cleared on a successful press; the worker reads it together with
     * stopTime.
     */
    private volatile boolean isStop = false;     //用户是否停止说话
    /**
     * Written by the worker and read on the Handler's thread by setDialogImage; stopRecord resets
     * it to 0.
     */
    private volatile double voiceValue = 0;      //分贝

    private float downY;                //手指按下时Y的坐标
    /**
     * Set by an upward slide and cleared by sliding back or by stopRecord. It gates amplitude
     * sampling and is passed to the recorder and the listener.
     */
    private volatile boolean isCanceled = false; //是否取消录音
    /**
     * True from a successful press until stopRecord; slide handling acts only while it is set.
     */
    private boolean isShowDialog = false;   //按下激活按钮后是否显示弹框

    private AudioRecordStrategy mAudioRecorder; //录音对象

    private RecordListener listener;    //录音监听

    private Context mContext = null;

    private Activity mActivity = null;

    private String mTipUpCancel = "松开手指可取消录音";
    private String mTipSlideCancel = "向上滑动可取消录音";

    public AudioRecordFlButton(Context context) {
        super(context);
        init(context);
    }

    public AudioRecordFlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioRecordFlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setCancelTip(String upCancelTip,String slideCancelTip){
        mTipUpCancel = upCancelTip;
        mTipSlideCancel = slideCancelTip;
    }

    private void init(Context context) {
        mContext = context;
        // The constructors require an Activity context, because this cast throws
        // ClassCastException for any other Context.
        mActivity = (Activity) context;
    }

    public void setAudioRecord(AudioRecordStrategy audioRecorder) {
        mAudioRecorder = audioRecorder;
    }

    public void setRecordListener(RecordListener l) {
        listener = l;
    }

    /**
     * 录音对话框
     *
     * @param recordState 0表示手指上滑提示，1表示取消提示
     */
    private void showVoiceDialog(int recordState) {
        //程序在加载时mRecordDialog只初始化一次
        if (mRecordDialog == null) {
            // Built once and reused. Its owner is the parent of the hosting Activity when there
            // is one, else the Activity itself.
            mRecordDialog = new Dialog(mActivity.getParent() != null ? mActivity.getParent() : mActivity, R.style.AudioRecordDialogstyle);
            mRecordDialog.setContentView(R.layout.dialog_record);
            dialogImg = (ImageView) mRecordDialog.findViewById(R.id.record_dialog_img);
            dialogTextView = (TextView) mRecordDialog.findViewById(R.id.record_dialog_txt);
        }
        // Any value other than 1 shows the first volume frame with the slide-to-cancel tip; 1
        // shows the cancel image with the release-to-cancel tip.
        if (recordState != 1) {
            dialogImg.setImageResource(R.drawable.record_animate_01);
            dialogTextView.setText(mTipSlideCancel);
        } else {
            dialogImg.setImageResource(R.drawable.record_cancel);
            dialogTextView.setText(mTipUpCancel);
        }
        dialogTextView.setTextSize(14);
        if (mActivity != null) {
            mRecordDialog.show();
        }
    }

    private void showWarnToast(String toastText) {
        Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
    }

    /***
     * 根据音量更新录音动画
     */
    private void setDialogImage() {
        if (dialogImg == null)
            return;
        // Bands of 10 below 100 and bands of 2000 above 6000 each select a frame. Values from 100
        // to 6000, and exactly 8000, 10000 or 12000, match no branch and keep the current frame.
        // For example, 72.0 picks frame 11 and 11000.0 picks frame 13.
        if (voiceValue < 10.0) {
            dialogImg.setImageResource(R.drawable.record_animate_01);
        } else if (voiceValue >= 10.0 && voiceValue < 20.0) {
            dialogImg.setImageResource(R.drawable.record_animate_03);
        } else if (voiceValue >= 20.0 && voiceValue < 30.0) {
            dialogImg.setImageResource(R.drawable.record_animate_05);
        } else if (voiceValue >= 30.0 && voiceValue < 40.0) {
            dialogImg.setImageResource(R.drawable.record_animate_06);
        } else if (voiceValue >= 40.0 && voiceValue < 50.0) {
            dialogImg.setImageResource(R.drawable.record_animate_07);
        } else if (voiceValue >= 50.0 && voiceValue < 60.0) {
            dialogImg.setImageResource(R.drawable.record_animate_08);
        } else if (voiceValue >= 60.0 && voiceValue < 70.0) {
            dialogImg.setImageResource(R.drawable.record_animate_10);
        } else if (voiceValue >= 70.0 && voiceValue < 80.0) {
            dialogImg.setImageResource(R.drawable.record_animate_11);
        } else if (voiceValue >= 80.0 && voiceValue < 90.0) {
            dialogImg.setImageResource(R.drawable.record_animate_12);
        } else if (voiceValue >= 90.0 && voiceValue < 100.0) {
            dialogImg.setImageResource(R.drawable.record_animate_14);
        } else if (voiceValue > 6000.0 && voiceValue < 8000.0) {
            dialogImg.setImageResource(R.drawable.record_animate_11);
        } else if (voiceValue > 8000.0 && voiceValue < 10000.0) {
            dialogImg.setImageResource(R.drawable.record_animate_12);
        } else if (voiceValue > 10000.0 && voiceValue < 12000.0) {
            dialogImg.setImageResource(R.drawable.record_animate_13);
        } else if (voiceValue > 12000.0) {
            dialogImg.setImageResource(R.drawable.record_animate_14);
        }
    }

    /**
     * 隐藏录音对话框
     */
    protected void hideRecordDialog() {
        if (mRecordDialog != null && mRecordDialog.isShowing()) {
            mRecordDialog.dismiss();
        }
    }

    /**
     * Uses the looper of the thread that constructs the view. Message 1 redraws the volume image
     * and message 2 ends the take there rather than on the worker.
     */
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setDialogImage();
            } else if (msg.what == 2) {
                stopRecord();
            }
        }
    };

    protected void stopRecord() {
        // Only the first call after a start acts, so a repeated stop message does nothing.
        if (recordState == RECORD_ON) {
            // Switched off first so the worker's while condition fails.
            recordState = RECORD_OFF;
            isShowDialog = false;
            hideRecordDialog();
            mAudioRecorder.stop(isCanceled);
            if (mRecordThread != null) {
                // An interrupt during the worker's sleep lands in its catch; the loop then sees
                // RECORD_OFF and exits.
                mRecordThread.interrupt();
                mRecordThread = null;
            }
            voiceValue = 0;
            //通知录音结束
            if (listener != null) {
                // The listener gets the same cancel flag as the recorder, before the flag is reset
                // for the next take.
                listener.recordEnd(isCanceled);
            }
            isCanceled = false; //恢复初值
        }
    }

    private Runnable recordThread = new Runnable() {
        @Override
        public void run() {
            // One instance runs per take on its own thread.
            while (recordState == RECORD_ON) {
                try {
                    Thread.sleep(100);
                    // No sampling while cancelled, so the hidden dialog receives no redraw
                    // messages.
                    if (!isCanceled) {
                        voiceValue = mAudioRecorder.getAmplitude();
                        recordHandler.sendEmptyMessage(1);
                    }
                    // Example: release at 5,000 ms. A wake at 5,200 gives 200 and the loop
                    // continues; a wake at 5,500 or later gives at least 500 and sends message 2.
                    // Before any release, isStop is false, so only the 30 s limit can end the
                    // take.
                    long intervalTime = System.currentTimeMillis() - stopTime;
                    if (isStop && intervalTime >= 500) {
                        recordHandler.sendEmptyMessage(2);
                        break;
                    } else if ((System.currentTimeMillis() - recodeTime) >= MAX_RECORD_TIME) {
                        recordHandler.sendEmptyMessage(2);
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press during an active take is ignored, keeping one recorder session and one
                // worker at a time.
                if (recordState != RECORD_ON) {
                    downY = event.getY();
                    if (mAudioRecorder != null) {
                        // Both ready() and start() must return true before the dialog shows and
                        // the worker starts; otherwise the press leaves the button idle.
                        if (mAudioRecorder.ready()) {
                            if (mAudioRecorder.start()) {
                                isShowDialog = true;
                                showVoiceDialog(0);
                                isStop = false;
                                recordState = RECORD_ON;
                                recodeTime = System.currentTimeMillis();
                                callRecordTimeThread();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release only records the time and the flag; the worker turns them into a stop
                // about 500 ms later, while the dialog hides at once.
                stopTime = System.currentTimeMillis();
                isStop = true;
                hideRecordDialog();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();
                // Upward travel is downY minus moveY. Example: downY 400 and moveY 330 give 70,
                // which cancels; returning to 390 gives 10, which resumes. Travel between 20 and
                // 50 keeps the current state.
                if (isShowDialog && (downY - moveY) > 50) {
                    isCanceled = true;
                    hideRecordDialog();
                }
                // Resuming requires a prior cancel, so small moves near the press point do not
                // re-show the dialog.
                if (isShowDialog && isCanceled && (downY - moveY) < 20) {
                    isCanceled = false;
                    showVoiceDialog(0);
                }
                break;
        }
        // Every event is consumed, so MOVE and UP keep arriving after a DOWN.
        return true;
    }

    /**
     * 录音线程
     */
    private void callRecordTimeThread() {
        // A new thread starts for each take; stopRecord interrupts it and clears this reference.
        mRecordThread = new Thread(recordThread);
        mRecordThread.start();
    }

    /**
     * 录音监听
     */
    public interface RecordListener {
        /**
         * Called on the Handler's thread after the recorder has stopped; the flag is true for a
         * slid-up cancel.
         */
        void recordEnd(boolean isCanceled);
    }
}
