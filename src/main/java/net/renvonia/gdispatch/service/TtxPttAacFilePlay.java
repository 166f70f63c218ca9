/*
 * Plays queued push-to-talk recordings one at a time, decoding them through the native AAC
 * functions into AudioPlay. A background thread wakes about every 100 ms and calls RunAacPlay.
 * When the current file is finished and playback is not paused, that call closes the file, and if
 * no talk is in progress it opens the head of the queue. AudioPlay pulls PCM through
 * onReadWavData, which marks the file finished at end of stream so the next tick moves on.
 * lAacFile is the native handle shared by open, read and close, and a nonzero value means a file
 * is open.
 */
package net.renvonia.gdispatch.service;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

import net.renvonia.api.NetStream;
import net.renvonia.common.play.AudioPlay;
import net.renvonia.gdispatch.avenc.TtxAVEncService;
import net.renvonia.gdispatch.model.PttAacFile;

public class TtxPttAacFilePlay implements AudioPlay.AudioReader, AudioPlay.AudioFormater{
    //锁定
    private Object mLockAacFile = new Object();
    //等待播放文件
    private List<PttAacFile> mLstAacFile = new ArrayList<PttAacFile>();

    //播放线程
    private PlayThread mPlayThread = null;
    //音频播放
    private AudioPlay mAudioPlay = new AudioPlay();
    //当前播放文件
    private PttAacFile mCurPlayFile = null;
    //当前播放资源
    private long lAacFile = 0;
    //播放是否结束
    private boolean isFinished = true;
    //是否暂停播放
    private boolean isPausePlay = false;
    //震动
    private static Vibrator vibrator;
    /**
     * Static, so the context from the most recent startWork is used by every instance.
     */
    private static Context mContext;

    /**
     * 是否播放中
     * @return boolean
     */
    public boolean isPlaying(){
        // isFinished starts true and is set back to true on pause and at end of data, so this is
        // true only between a successful open and end of stream.
        return !isFinished;
    }

    /**
     * 工作开始
     */
    public void startWork(Context mContext){
        isFinished = true;
        isPausePlay = false;
        this.mContext = mContext;

        //开启线程
        startPlayThread();
    }

    /**
     * 结束工作
     */
    public void stopWork(){
        //停止播放线程
        stopPlayThread();

        //关闭当前播放文件
        CloseAacFile();
    }

    /**
     * 是否暂停播放
     * @param bPause
     */
    public void pausePlay(boolean bPause){
        // Pausing closes the current file at once. That file was already taken off the queue, so
        // it is not played again.
        if(bPause) {
            CloseAacFile();
            isFinished = true;
        }
        this.isPausePlay = bPause;
    }

    /**
     * 新增语音文件
     * @param aacFile
     */
    public void AddAacFile(PttAacFile aacFile){
        synchronized (mLockAacFile){
            mLstAacFile.add(aacFile);
        }
    }

    /**
     * 获取播放文件
     */
    protected boolean GetAacPlayFile(){
        // While any talk or recording is active it returns false without touching the queue, so
        // files wait there.
        boolean ret = false;
        //是否正在对讲，则停止播放
        if(TtxAVEncService.getInstance().IsTalkback() || TtxNetInterface.getInstance().getPttCurTalking()
                || TtxNetInterface.getInstance().getPttOtherTalking()|| TtxNetInterface.getInstance().getPttCurRecording())
        {
            //正在对讲中不播放..
            return ret;
        }

        synchronized (mLockAacFile){
            if(mLstAacFile.size() > 0){
                //取最前一个，然后移除
                mCurPlayFile = mLstAacFile.get(0);
                mLstAacFile.remove(0);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 播放对讲文件
     */
    protected synchronized void PlayAacFile(){
        //开启播放文件，获取播放资源
        lAacFile = NetStream.AFOpenAacFile(mCurPlayFile.getFile());
        // A zero handle means the open failed. isFinished stays true, so the next tick skips to
        // the following file.
        if(lAacFile == 0) {
            return;
        }
        isFinished = false;

        mAudioPlay.startPlaySound(this, this);

        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // 震动100毫秒
        vibrator.vibrate(100);

        //发送播放开始
        Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_PLAYFILE_START");
        mContext.sendBroadcast(intent);
    }

    /**
     * 关闭当前播放文件
     */
    protected synchronized  void CloseAacFile(){
        //播放资源不为空时才关闭
        if(lAacFile != 0) {
            //停止播放
            mAudioPlay.stopSound();

            //关闭当前资源
            NetStream.AFCloseAacFile(lAacFile);

            // Resetting the handle to zero makes any further close skip the native call and the
            // end broadcast.
            lAacFile = 0;

            //发送播放结束
            Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_PLAYFILE_END");
            mContext.sendBroadcast(intent);
        }

        if(vibrator!=null)
            vibrator.cancel();
    }

    /**
     * 播放调度
     */
    public void RunAacPlay(){
        //暂停播放时不处理
        if(isPausePlay)
            return;

        // The close comes before taking a new file, so the end broadcast for the last file is sent
        // before the next start.
        if(this.isFinished){
            //关闭当前的..
            CloseAacFile();
            if(GetAacPlayFile())
                PlayAacFile();
        }
    }

    /**
     * 开启播放线程
     */
    private void startPlayThread() {
        if (mPlayThread == null) {
            mPlayThread = new PlayThread();
            mPlayThread.start();
        }
    }

    /**
     * 结束播放线程
     */
    private void stopPlayThread() {
        PlayThread playThread = mPlayThread;
        if (playThread != null) {
            // The exit flag is set before the interrupt, so the woken thread finishes its current
            // pass and leaves. The join then waits for it.
            playThread.setExit(true);
            mPlayThread = null;

            playThread.interrupt();
            try {
                playThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if(vibrator!=null)
                vibrator.cancel();
        }
    }

    /**
     * 播放线程
     */
    private class PlayThread extends Thread {
        private volatile boolean isExit = false;

        public void setExit(boolean isExit) {
            this.isExit = isExit;
        }

        @Override
        public void run() {
            while(!isExit){
                try {
                    // An interrupt only cuts the sleep short; RunAacPlay still runs once more
                    // before the exit flag is checked again.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                RunAacPlay();
            }

            isExit = true;
        }
    }

    /**
     * 获取当前播放文件格式
     * @return boolean
     */
    protected boolean getWavFormat(){
        int[] wavFormat = new int[4];
        if(NetStream.AFGetWavFormat(lAacFile, wavFormat)==0){
            // The four values from the native call are passed to setWavFormat in the same order.
            mAudioPlay.setWavFormat(wavFormat[0], wavFormat[1], wavFormat[2], wavFormat[3]);
            return true;
        }

        return false;
    }

    @Override
    public boolean doInitFormat() {
        return getWavFormat();
    }

    @Override
    public synchronized int onReadWavData(byte[] data, int size) {
        int res = NetStream.AFGetWavData(lAacFile, data, size);
        // A zero read counts as finished only when the native layer reports end of file. Otherwise
        // it is just a gap, and playback continues.
        if(res == 0){
            if(NetStream.AFIsFileEnd(lAacFile) > 0)
                isFinished = true;
        }

        return res;
    }
}
