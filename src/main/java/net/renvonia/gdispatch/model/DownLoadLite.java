/*
 * Tracks one download-and-play of a recorded video file. The setters hold the file's date, time,
 * type, length and progress. setPBDownLoad opens a native playback session through NetClient and
 * starts a PBDownLoadThread, and the inner listener turns the playback callbacks into a percentage
 * string and a finished flag. When playback succeeds, the saved file is added to the system video
 * gallery one second later on the supplied Handler. date, time, fileType and max must be set
 * before setPBDownLoad, because it builds the time range and file type from them and the progress
 * is divided by max.
 */
package net.renvonia.gdispatch.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import playback.PBDownLoad;
import playback.PBDownLoadListener;
import playback.PBDownLoadThread;

import com.renvonia.gviewer.NetClient;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Locale;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.PlaybackDownLoadAdapter;
import net.renvonia.gdispatch.cmsv6.model.SearchFile;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

import okio.a0_2;
import okio.a_2;
import okio.b_2;
import okio.g_2;
import okio.r_2;
import okio.v_2;

import util.ToastUtil;

public class DownLoadLite {
    /**
     * downSecond is the number of seconds played so far and never exceeds max; max is the file
     * length in seconds and also gives the gallery duration.
     */
    private int downSecond = 0, max;
    /**
     * schedule holds progress text such as "75%"; fileFullPath stays empty until a successful end
     * sets it.
     */
    private String schedule, date, time, type, fileFullPath = "";
    private PBDownLoad pbDownLoad = null;
    private Activity mActivity;
    private PlaybackDownLoadAdapter mDownLoadAdapter = null;
    /**
     * Set true once the success branch of onEndPlay has run, so any later onEndPlay call returns
     * at once; onBeginPlay sets it false again.
     */
    private boolean bIsFinsh = false;
    private Context mContext;
    private int fileType;
    private Handler mHandler;
    private MyPBDownLoadListener myPBDownLoadListener = null;

    public String getDate() {
        return date;
    }


    public int getDownSecond() {
        return downSecond;
    }

    public String getFileFullPath() {
        return fileFullPath;
    }

    public Integer getFileType() {
        return fileType;
    }

    public int getMax() {
        return max;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public PlaybackDownLoadAdapter getmDownLoadAdapter() {
        return mDownLoadAdapter;
    }

    public boolean isbIsFinsh() {
        return bIsFinsh;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDownSecond(int downSecond) {
        this.downSecond = downSecond;
    }

    public void setFileFullPath(String fileFullPath) {
        this.fileFullPath = fileFullPath;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * 异步方法播放回放视频
     */
    public void setPBDownLoad(Context context, Activity activity, String deviceCode, String tempKey_, final SearchFile file,
                              int channel, VehicleInfo position, Handler mHandler) {
        // Only the first call on an instance does any work; later calls are ignored because
        // pbDownLoad stays set.
        if (pbDownLoad == null) {
            mContext = context;
            mActivity = activity;
            pbDownLoad = new PBDownLoad(context);
            if (myPBDownLoadListener == null) {
                myPBDownLoadListener = new MyPBDownLoadListener();
            }
            this.mHandler = mHandler;
            pbDownLoad.listener = myPBDownLoadListener;
            // A key longer than 32 characters is replaced by a fixed string; the device code below
            // gets the same treatment.
            pbDownLoad.tempKey = tempKey_.length() > 32 ? "123456789" : tempKey_;
            // Built as date + "-" + time, so both setters must run first, or the text "null" ends
            // up in the range.
            final String timerange = date + "-" + time;
            String videoLanIp = position.getVideoLanIp();
            Integer videoLanPort = position.getVideoLanPort();
            pbDownLoad.realServerIp = videoLanIp;
            pbDownLoad.realServerPort = videoLanPort;
            int downFileType = v_2.a(fileType);
            pbDownLoad.devIdno = deviceCode.length() > 32 ? "123456789" : deviceCode;
            pbDownLoad.timeRange = timerange;
            pbDownLoad.fileType = downFileType;
            byte[] orginalFile = file.getOrginalFile();
            int fileLength = file.getFileLength();
            pbDownLoad.stopPBDownLoad();
            System.currentTimeMillis();
            boolean started;
            // 打开回放会话，开始下载并播放文件
            synchronized (pbDownLoad.lock) {
                // The native session gets the app's external cache directory, with a trailing
                // slash, as its temporary path.
                String tmpPath = pbDownLoad.context.getExternalCacheDir().getPath() + "/";
                Log.d("cmsv7", "StartPBDownLoad tmpPath: " + tmpPath);
                long handle = pbDownLoad.handle = NetClient.PBOpenPlayBackEx(tmpPath);
                String realServerIp = pbDownLoad.realServerIp;
                // The real server is overridden only when the vehicle info has an IP.
                if (realServerIp != null) {
                    NetClient.PBSetRealServer(handle, realServerIp, pbDownLoad.realServerPort, "");
                }
                // Download and playback start on the same handle and channel, with the download
                // started first.
                NetClient.PBStartDownloadEx(pbDownLoad.handle, pbDownLoad.downloadFile, pbDownLoad.devIdno,
                        pbDownLoad.timeRange, channel, pbDownLoad.fileType);
                NetClient.PBStartPlaybackEx(pbDownLoad.handle, orginalFile, fileLength, channel, 0, 0, 0,
                        pbDownLoad.tempKey);
                started = false;
                // A zero handle means the session did not open, so started stays false and no
                // download thread is created.
                if (pbDownLoad.handle != 0L) {
                    pbDownLoad.stopped = false;
                    started = true;
                }
            }
            // At most one download thread is created per PBDownLoad.
            if (started && pbDownLoad.downloadThread == null) {
                (pbDownLoad.downloadThread = new PBDownLoadThread(pbDownLoad)).start();
            }
        }
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setbIsFinsh(boolean bIsFinsh) {
        this.bIsFinsh = bIsFinsh;
    }

    public void setmDownLoadAdapter(PlaybackDownLoadAdapter mDownLoadAdapter) {
        this.mDownLoadAdapter = mDownLoadAdapter;
    }

    public final class MyPBDownLoadListener implements PBDownLoadListener {
        @Override
        public void onBeginPlay() {
            bIsFinsh = false;
        }

        @Override
        public void onEndPlay(int errorCode) {
            // This guard stops a second run after success, for example when onUpdatePlay has
            // already called onEndPlay(0) on reaching max.
            if (bIsFinsh) return;
            pbDownLoad.stopPBDownLoad();
            // A negative error code clears the saved path and resets progress to "0%", and no
            // gallery entry is made.
            if (errorCode < 0) {
                fileFullPath = "";
                schedule = "0%";
            } else {

                // The success toast is posted to the activity's UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text = date + " " + time + " " + type + "\n" + mContext.getString(R.string.download_success_save_album);
                        ToastUtil.showToast(mContext, text);
                    }
                });
                // Gallery registration is delayed by 1000 ms on mHandler, while bIsFinsh and the
                // adapter reset below take effect at once.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The path is read from savePath only when the delayed runnable runs.
                        fileFullPath = pbDownLoad.savePath;
                        // For example, max = 60 gives 60000 ms; the value is stored only when it
                        // is positive.
                        long duration = max * 1000L;
                        Context context = mContext;
                        String path = fileFullPath;
                        File file = new File(path);
                        boolean exists;
                        // If the file is missing, an empty file is created and no gallery entry is
                        // made.
                        if (file.exists()) {
                            exists = true;
                        } else {
                            Log.e("e", "\u6587\u4ef6\u4e0d\u5b58\u5728 path = " + path);
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            exists = false;
                        }
                        if (exists) {
                            // 将视频登记到系统相册
                            long createTime = System.currentTimeMillis();
                            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
                            ContentValues values = new ContentValues();
                            File videoFile = new File(path);
                            long modifiedTime;
                            if (createTime <= 0L) {
                                modifiedTime = System.currentTimeMillis();
                            } else {
                                modifiedTime = createTime;
                            }
                            values.put("title", videoFile.getName());
                            values.put("_display_name", videoFile.getName());
                            values.put("date_modified", Long.valueOf(modifiedTime));
                            values.put("date_added", Long.valueOf(modifiedTime));
                            values.put("_data", videoFile.getAbsolutePath());
                            values.put("_size", Long.valueOf(videoFile.length()));
                            values.put("datetaken", Long.valueOf(createTime));
                            if (duration > 0L) {
                                values.put("duration", Long.valueOf(duration));
                            }
                            int sdkInt = Build.VERSION.SDK_INT;
                            String lowerPath = path.toLowerCase();
                            // "clip.MP4" gives video/mp4, "clip.3gp" gives video/3gp, and any
                            // other ending, such as ".avi", also gives video/mp4.
                            values.put("mime_type",
                                    !lowerPath.endsWith("mp4") && !lowerPath.endsWith("mpeg4") && lowerPath.endsWith("3gp")
                                            ? "video/3gp" : "video/mp4");
                            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            // Android 10 及以上需将文件内容写入媒体库
                            if (sdkInt >= 29) {
                                // The gallery entry's stream is opened in "rw" mode and closed by
                                // try-with-resources.
                                try (OutputStream stream = contentResolver.openOutputStream(uri, "rw")) {
                                    a0_2 timeout = new a0_2();
                                    if (stream == null) {
                                        throw new IllegalArgumentException("out == null");
                                    }
                                    a_2 sink = new a_2(stream, timeout);
                                    try (b_2 source = r_2.b(new File(path))) {
                                    g_2 buffer = new g_2();
                                    // The file is read in passes of up to 8192 bytes, and each
                                    // pass is written into the gallery entry's stream.
                                    while (source.read(buffer, 8192L) != -1L) {
                                        long completeBytes = buffer.e();
                                        if (completeBytes > 0L) {
                                            sink.write(buffer, completeBytes);
                                        }
                                    }
                                    long remainingBytes = buffer.b;
                                    if (remainingBytes > 0L) {
                                        sink.write(buffer, remainingBytes);
                                    }
                                    }
                                    // After the copy the entry's is_pending flag is cleared and
                                    // the local file is deleted, so only the gallery copy remains.
                                    values.put("is_pending", Integer.valueOf(0));
                                    contentResolver.update(uri, values, null, null);
                                    new File(path).delete();
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        Cursor cursor = com.igexin.c.a.d.h_2.h(contentResolver, uri);
                                        if (cursor != null) {
                                            Log.e("writeFile", "writeFile result :" + cursor.getCount());
                                            cursor.close();
                                        }
                                    }
                                } catch (IOException e) {
                                    // If the copy fails, the gallery entry just inserted is
                                    // deleted and the runnable returns.
                                    e.printStackTrace();
                                    contentResolver.delete(uri, null, null);
                                    return;
                                }
                                // This update runs only when the copy did not throw.
                                contentResolver.update(uri, values, null, null);
                            }
                        }
                    }
                }, 1000);
                // The flag is set before the delayed runnable runs, so a repeated onEndPlay exits
                // early.
                bIsFinsh = true;
                //播放完之后，设置可以将任务重新设置为点击状态
                if (mDownLoadAdapter != null)
                    mDownLoadAdapter.setTouchOnItemClickListener(0);
            }
        }

        @Override
        public void onUpdatePlay(int playSecond) {
            // playSecond is in milliseconds. For example, 45500 gives 45 s, and with max = 60 the
            // schedule is 45/60*100 = "75%"; 1 s of max = 3 gives "33.33%".
            downSecond = playSecond / 1000;
            if (downSecond > max) {
                downSecond = max;
            }
            // Locale.US keeps "." as the decimal point whatever the device locale is.
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            numberFormat.setMaximumFractionDigits(2);
            schedule = numberFormat.format((float) downSecond / max * 100.0F) + "%";
            // Reaching max ends the download from here with error code 0.
            if (downSecond == max) {
                myPBDownLoadListener.onEndPlay(0);
            }
        }
    }

}
