/*
 * Plays the live push-to-talk stream that the native layer decodes. playSound starts AudioPlay,
 * which pulls PCM through onReadWavData. setStopTalk only raises a flag; the next empty read posts
 * MSG_TALK_STOP, and the Handler then calls stopSound. stopSound broadcasts the end and notifies
 * the listener. The context is kept statically by setTalkListener, which therefore has to run
 * before playSound or stopSound.
 */
package net.renvonia.gdispatch.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import net.renvonia.api.NetStream;
import net.renvonia.common.play.AudioPlay;

public class TtxPttTalkPlay implements AudioPlay.AudioReader, AudioPlay.AudioFormater{
    public static final int MSG_TALK_STOP = 0x01;

    private AudioPlay mAudioPlay = new AudioPlay();
    private boolean mIsStop = false;
    private boolean mIsPlaying = false;

    //震动
    private static Vibrator vibrator;

    private static Context mContext;

    /**
     * 对讲结束监听
     */
    public interface PttTalkPlayListener{
        void DoTalkStop();
    };
    private PttTalkPlayListener mTalkPlayListener = null;

    /**
     * 设置对讲监听
     * @param g_context
     * @param listener
     */
    public void setTalkListener(Context g_context,PttTalkPlayListener listener){
        this.mTalkPlayListener = listener;
        mContext = g_context;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * stopSound runs there and not on the audio reader's thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TALK_STOP:{
                    stopSound();
                    break;
                }
                default:
                    break;

            }
            return true;
        }
    });

    //新增发送消息处理
    public void sendStopMsg(){
        Message msg = Message.obtain();
        msg.what = MSG_TALK_STOP;
        mHandler.sendMessage(msg);
    }

    /**
     * 获取pcm格式
     * @return boolean
     */
    protected boolean getWavFormat(){
        int[] wavFormat = new int[4];
        if(NetStream.PttTalkGetWavFormat(wavFormat)==0){
            mAudioPlay.setWavFormat(wavFormat[0], wavFormat[1], wavFormat[2], wavFormat[3]);
            return true;
        }

        return false;
    }

    /**
     * 播放声音
     */
    public synchronized void playSound(){
        mIsStop = false;
        mIsPlaying = true;
        initSound();

        vibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
        // 震动100毫秒
        vibrator.vibrate(100);

        //发送对讲开始
        Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_TALKPLAY_START");
        mContext.sendBroadcast(intent);
    }

    /**
     * 关闭播放
     */
    public synchronized void stopSound(){
        // Besides stopping audio, this sends the end broadcast and calls the listener every time,
        // even if nothing was playing.
        if(mAudioPlay!=null)
            mAudioPlay.stopSound();

        //发送对讲结束
        Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_TALKPLAY_END");
        mContext.sendBroadcast(intent);

        if(vibrator!=null)
            vibrator.cancel();

        //对讲结束
        if(mTalkPlayListener != null)
            mTalkPlayListener.DoTalkStop();

        mIsPlaying = false;
    }

    /**
     * 是否结束对讲
     */
    public void setStopTalk(){
        mIsStop = true;
    }

    /**
     * 正在对讲
     * @return
     */
    public boolean isPlaying(){
        return this.mIsPlaying;
    }

    /**
     * 初始化声音
     */
    public void initSound(){
        // AudioPlay calls doInitFormat and onReadWavData on this object.
        mAudioPlay.startPlaySound(this, this);
    }

    @Override
    public boolean doInitFormat() {
        return getWavFormat();
    }

    @Override
    public int onReadWavData(byte[] data, int size) {
        int res = NetStream.PttTalkGetWavData(data, size);
        // Stop is requested only on an empty read, so audio already decoded still plays out before
        // playback ends.
        if(res == 0)
        {
            if(mIsStop)
            {
                sendStopMsg();
            }
        }
        return res;
    }
}
