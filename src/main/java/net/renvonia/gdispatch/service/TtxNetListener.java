/*
 * Turns callbacks from the NetStream network layer into Android broadcasts, calls on the encoder
 * service, or answers to device-info queries. Several handlers check whether the camera is in use
 * before broadcasting. DoConfig and DoSnapshot then poll a flag on the shared TtxNetService for up
 * to about 1.5 s, so a receiver can answer before the config result or snapshot goes ahead. The
 * listener also owns one live-talk player and one recorded-file player. StartWork must run before
 * push-to-talk callbacks arrive, so the file thread is running and the talk player has its
 * context. DoPttTalk pauses recorded playback while live talk plays, and the talk player's stop
 * callback resumes it.
 */
package net.renvonia.gdispatch.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;

import net.renvonia.api.NetStream;
import net.renvonia.common.util.JSONHelper;
import net.renvonia.common.util.WifiHelper;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.avenc.TtxAVEncService;
import net.renvonia.gdispatch.config.TtxNetConfigBase;
import net.renvonia.gdispatch.model.DevNetInfo;
import net.renvonia.gdispatch.model.PttAacFile;

public class TtxNetListener implements NetStream.NetStreamListener {
    private static final Logger logger= LoggerFactory.getLogger();

    /**
     * 构造函数
     * @param context
     * @param netConfig
     */
    public TtxNetListener(Context context,TtxNetConfigBase netConfig){
        // Only stores its collaborators; nothing runs until StartWork.
        this.mContext = context;
        this.mNetConfig = netConfig;
    }

    /**
     * 启动接收
     */
    public void StartWork(){
        // The callback lifts the pause that DoPttTalk sets, so queued recordings resume once live
        // talk ends. This call also hands the talk player the context it keeps statically for
        // broadcasts and vibration, so it has to come before any playSound or stopSound.
        mPttTalkPlay.setTalkListener(this.mContext,new TtxPttTalkPlay.PttTalkPlayListener() {
            @Override
            public void DoTalkStop() {
                mPttAccFilePlay.pausePlay(false);
            }
        });

        // Starts the file player's thread, which checks the queue about every 100 ms.
        mPttAccFilePlay.startWork(this.mContext);
    }

    /**
     * 停止接收
     */
    public void StopWork(){

        // The file thread is stopped and joined first, so it cannot open another file after the
        // close. Stopping the talk sound then fires DoTalkStop, which only clears the pause flag
        // on the stopped file player.
        mPttAccFilePlay.stopWork();
        mPttTalkPlay.stopSound();
    }

    /**
     * 语音播报透传信息
     * @param ttes 透传消息
     */
    @Override
    public void DoTtsVoice(String ttes) {
        // While the camera is in use the local broadcast is skipped, but the text still goes to
        // the service.
        Boolean camera = TtxNetInterface.getInstance().getIsUsedCamera();
        if (!camera) {
            //播放音频
            Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_TTS");
            intent.putExtra("tts", ttes);
            mContext.sendBroadcast(intent);
        }
        
        TtxNetService.gTtxNetService.doTtsMessage(ttes);
        logger.debug("TtxNetListener doTtsMessage:"+ttes);
    }

    /**
     * 配置更改后，返回的消息
     * @param cfgType 配置类型
     * @param cfgData 配置信息
     * @return 配置处理结果
     */
    @Override
    public String DoConfig(int cfgType, String cfgData) {

        Boolean camera = TtxNetInterface.getInstance().getIsUsedCamera();
        if (!camera) {
            Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_DOCONFIG");
            intent.putExtra("type", cfgType);
            intent.putExtra("doconfig", cfgData);
            mContext.sendBroadcast(intent);


            // Clears the service's acknowledgment flag, then polls it every 100 ms. The loop
            // condition never changes inside the loop, so the exits are the breaks: the flag set,
            // 1500 ms elapsed, or an interrupt. For example, a flag set at 350 ms ends the wait
            // after the fourth sleep. With no answer the caller's thread is blocked for roughly 15
            // sleeps.
            TtxNetService.gTtxNetService.SetDoConfigChange(false);
            long ts = System.currentTimeMillis();
            while (!camera) {
                try {
                    Thread.sleep(100);
                    
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

                Boolean change = TtxNetService.gTtxNetService.getDoConfigChange();
                if ((System.currentTimeMillis()-ts<1500) && !change){
                    continue;
                }else{
                    break;
                }
            }

        }

        logger.debug("TtxNetListener DoConfig isUsedCamera:"+camera);
        
        // The reply to the network layer always comes from the config object, whether the wait
        // ended by acknowledgment or by timeout.
        return mNetConfig.DoConfig(cfgType, cfgData);
    }

    /**
     * 接收透传数据
     * @param accType 透传类型
     * @param accData 透传数据
     */
    @Override
    public void DoTransparent(int accType, String accData) {
        // Unlike the other handlers, this one broadcasts with no camera check.
        Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_ORT");
        intent.putExtra("type", accType);
        intent.putExtra("ort", accData);
        mContext.sendBroadcast(intent);
        logger.debug("TtxNetListener DoTransparent:"+accData);
    }

    /** 
     * 文件上传完成
     * @param path 文件路径
     */
    @Override
    public void DoFileUploadFinished(String path) {
        Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_FILE");
        intent.putExtra("file", path);
        logger.debug("TtxNetListener DoFileUploadFinished file:"+path);
        mContext.sendBroadcast(intent);
    }

    /**
     * 动态控制音视频，当前视频包含音频
     * @param nMeidaType 媒体类型
     * @param iChannel 音视频通道 0x0001～ChannelMask
     * @param iStreamType 00：主码流 01：子码流 10：第三码流
     * @param bStart  =0 停止
     *                 =1 开启
     *                 =2 切换码流
     */
    @Override
    public int DoMedia(int nMeidaType, int iChannel, int iStreamType, int bStart) {
        // isRecorded true means the request is ignored, and it is returned as 1; forwarded
        // requests return 0. Only media type 2 with bStart above 0 (start or switch), on a client
        // with PTT enabled, is checked against the four talk and record flags. Stop requests
        // always pass. For example, type 2 with bStart 1 while the other side is talking returns
        // 1, and the encoder and receivers see nothing.
        boolean isRecorded = false;
        if((2==nMeidaType)&&(bStart>0))
        {
            //对讲中忽略
            if(GDispatchApp.PREFERENCES_IS_CLIENT_PTT)
            {
                if (TtxNetInterface.getInstance().getPttOtherTalking() || TtxNetInterface.getInstance().getPttOtherRecording()
                        || TtxNetInterface.getInstance().getPttCurTalking() || TtxNetInterface.getInstance().getPttCurRecording()) {
                    //忽略音视频
                    isRecorded = true;
                }
            }
        }

        if(!isRecorded)
        {
            Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_LIVE");
            intent.putExtra("type", nMeidaType);
            intent.putExtra("start", bStart);
            intent.putExtra("channel", iChannel);
            intent.putExtra("stream", iStreamType);
            // The encoder service gets the request before the broadcast goes out.
            TtxAVEncService.getInstance().DoMedia(nMeidaType, iChannel, iStreamType, bStart);
            logger.debug("TtxNetListener DoMedia freeCameraAndEncoder bStart: "+bStart+"channel:"+iChannel+"stream:"+iStreamType+",type"+nMeidaType);
            mContext.sendBroadcast(intent);

            logger.debug("TtxNetListener DoMedia sendBroadcast");
        }

        return isRecorded?1:0;
    }

    /**
     * 抓拍图片
     * @param channel
     */
    @Override
    public void DoSnapshot(int channel) {

        Boolean camera = TtxNetInterface.getInstance().getIsUsedCamera();
        if (!camera) {
            Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_DOSNAPSHOT");
            intent.putExtra("channel", channel);
            mContext.sendBroadcast(intent);

            // Same wait as in DoConfig, but the flag is kept per channel. After the wait the
            // encoder takes the snapshot in every case, even on timeout or while the camera is in
            // use.
            TtxNetService.gTtxNetService.SetDoSnapChange(false,channel);
            long ts = System.currentTimeMillis();
            while (!camera) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

                Boolean bSnapChange = TtxNetService.gTtxNetService.getDoSnapChange(channel);
                if ((System.currentTimeMillis()-ts<1500) && (!bSnapChange)){
                    continue;
                }else{
                    break;
                }
            }

        }

        logger.debug("TtxNetListener DoSnapshot channel:"+channel+",isUsedCamera"+camera);
        TtxAVEncService.getInstance().DoSnapshot(channel);
    }

    /**
     * 设备升级
     * @param fileAbsolutePath 升级文件的全路径
     */
    @Override
    public void DoUpgradeDev(String fileAbsolutePath) {
        logger.debug("TtxNetLisener DoUpgradeDev start upgradefile:"+fileAbsolutePath);
        // A plain substring test on the path picks direct install over the broadcast.
        if(fileAbsolutePath.indexOf("CMSV9Cruise")!=-1)
        {
            //判断是否巡航客户端，是的，则直接安装
            logger.debug("TtxNetLisener DoUpgradeDev LoginActivity");

            Intent intent=new Intent(Intent.ACTION_VIEW);
            //如果用mContext就无法启动AcitvitiyManager上下文问题，故在intent.addFlags
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The APK MIME type routes this file: URI to the system package installer.
            intent.setDataAndType(Uri.fromFile(new File(fileAbsolutePath)), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }else {
            logger.debug("TtxNetLisener DoUpgradeDev sendBroadcast");

            Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_UPDATE");
            intent.putExtra("update", fileAbsolutePath);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 设备控制(点对点方式)
     * @param ctrlType
     */
    @Override
    public void DoControl(int ctrlType) {
        // While the camera is in use the command is only logged and is otherwise dropped.
        Boolean camera = TtxNetInterface.getInstance().getIsUsedCamera();
        logger.debug("TtxNetLisener DoControl isUsedCamera:"+camera+",ctrlType:"+ctrlType);
        if (!camera) {
            Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_DOCONTROL");
            intent.putExtra("type", ctrlType);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 查询设备状态信息
     * @param type 信息类型200001:版本信息  200002/200003:网络信息  200004:存储信息  200005:视频状态
     * @param param 参数信息
     * @return 查询到的数据
     */
    @Override
    public String DoDevInfo(int type, String param) {
        // "0" is the answer for any type not handled below, and for network queries it is
        // replaced.
        String ret = "0";
        logger.debug("TtxNetLisener DoDevInfo type:"+type);

        if(type == 200001) {
            //版本信息
            ret = "";
            String devVer = "{\"Version\":\"v\"}";
            // Replace swaps the single lowercase v in the template. Version name 2.1.0 gives
            // {"Version":"2.1.0"}, and a failed lookup gives an empty value.
            String version = getVersionName();
            devVer = devVer.replace("v", version);
            ret = ret + devVer;
            return ret;
        }else
        if(type == 200002 ||type == 200003)
        {
            //网络信息
            ret = getDevNetInfo();
        }
        else
        if(type==200004)
        {
            //存储信息 例如： {"diskcount":"2","diskvalue":"15000_1000_28000_150000"} }
            File sdcard = Environment.getExternalStorageDirectory();
            File flash = Environment.getDataDirectory();
            // The four figures, in MB, are joined by underscores as SD total, SD free, data total,
            // data free. For example 30000, 12000, 8000 and 2000 give
            // {"diskcount":"2","diskvalue":"30000_12000_8000_2000"}. diskcount is fixed at 2.
            String SdTotalSize = getSDTotalSize(sdcard);
            String SdAvailableSize = getSDAvailableSize(sdcard);
            String RomTotalSize = getRomTotalSize(flash);
            String RomAvailableSize = getRomAvailableSize(flash);
            logger.debug("TtxNetLisener DoDevInfo SdTotalSize:"+SdTotalSize);
            logger.debug("TtxNetLisener DoDevInfo SdAvailableSize:"+SdAvailableSize);
            logger.debug("TtxNetLisener DoDevInfo RomTotalSize:"+RomTotalSize);
            logger.debug("TtxNetLisener DoDevInfo RomAvailableSize:"+RomAvailableSize);
            String diskrate = SdTotalSize+"_"+SdAvailableSize;//磁盘信息(MB)：SD卡总容量_SD卡可用空间_系统总容量_系统可用空间
            diskrate = diskrate + "_"+RomTotalSize+"_"+RomAvailableSize;
            String devDiskInfo="{\"diskcount\":\"2\",\"diskvalue\":\"Y\"}";
            devDiskInfo = devDiskInfo.replace("Y", diskrate);
            logger.debug("TtxNetLisener DoDevInfo DiskInfo:"+devDiskInfo);
            ret="";
            ret = ret + devDiskInfo;
            return ret;
        }
        else
        if(type==200005) {
            //视频状态
            //{"videolost":Y,"videorecord":Y}
            StringBuilder builder = new StringBuilder();
            // Both values are written as quoted strings from the app-level fields. Fields holding
            // 0 and 1 give {"videolost":"0","videorecord":"1"}.
            builder.append("{\"videolost\":\"");
            String videolost =  String.valueOf(GDispatchApp.VIDEO_STATUS_LOST);
            String videorecord = String.valueOf(GDispatchApp.REDORD_STATUS);
            builder.append(videolost);
            builder.append("\",\"videorecord\":\"");
            builder.append(videorecord);
            builder.append("\"}");
            ret = builder.toString();
            logger.debug("TtxNetLisener DoDevInfo videostatus:"+ret);
            return ret;
        }

        logger.debug("TtxNetLisener DoDevInfo ret:"+ret);
        return ret;
    }

    /**
     * 获取版本号名称
     *
     * @return 当前应用的版本号
     */
    public String getVersionName() {
        // Returns an empty string if the package lookup fails.
        PackageManager manager = this.mContext.getPackageManager();
        PackageInfo info=null;
        String ret="";
        try {
            info = manager.getPackageInfo(this.mContext.getPackageName(), 0);
            ret=info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
       return ret;
    }


    protected String getDevNetInfo() {
        // With no active network, the DevNetInfo is serialized as newly constructed. Wi-Fi sets
        // status 1, standard 0 and a fixed literal IP. Mobile sets status 3, the standard from
        // getNetworkStandard and the first non-loopback IPv4 address. Any other type sets status
        // 0.
        ConnectivityManager manager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        DevNetInfo nets = new DevNetInfo();
        //网络状态 0) 未激活 1) WiFi 3) 移动网络
        if (info != null) {
            int nettype = info.getType(); // get current useful network
                                          // information
            if (nettype == ConnectivityManager.TYPE_WIFI) {
                //wifi
                WifiHelper helper = new WifiHelper(mContext);
                String ip = "192.168.1.1";//wiFi暂时固定写一个192.168.1.1
                nets.setIp(ip);
                nets.setNetstatus(1);//wifi
                nets.setNetstandard(0);
            } else if (nettype == ConnectivityManager.TYPE_MOBILE) {
                //mobile
                nets.setNetstatus(3);
                int stdType = getNetworkStandard();
                nets.setNetstandard(stdType);
               String ip = getLocalIpAddress();
               nets.setIp(ip);

            }else{
               nets.setNetstatus(0);
            }
        }

        String result = JSONHelper.toJSON(nets);
        return result;
    }


    /**
     * 获得网络制式
     *
     * @return 0: GPRS 1:CDMA2000 2: WCDMA 4: LTE 5: EHRPD
     */
    private int getNetworkStandard() {

        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);// 获取手机的当前网络类型

        // Maps the radio type to the code reported in the network info. For example HSPA gives 2
        // and LTE gives 4. Code 3 is never produced, and unknown or unlisted types fall back to 0,
        // the same as GPRS.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 0;
            case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2g
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3g
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 5;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;
            default:
                return 0;
        }
    }


    /**
    * 获取手机IP
    */
    public String getLocalIpAddress() {
        // Walks the interfaces in the order the platform returns them and returns the first IPv4
        // address that is not loopback. It returns "" when none exists or the enumeration throws
        // SocketException.
        String localIp = "";
        try {
            // Iterate over the network interfaces known to java
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {

                NetworkInterface networkInterface = interfaces.nextElement();

                // Iterate over the addresses associated with the interface
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();

                while (inetAddresses.hasMoreElements()) {

                    InetAddress inetAddress = inetAddresses.nextElement();

                    //Pick the first valid non loopback address we find

                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        // Found non loopback address
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return localIp;
    }

    /**
     * 获取SD卡的总共空间大小  MB
     * @return
     */
    private String  getSDTotalSize(File f) {

        // Block size times block count, divided by 1024 twice, gives whole MiB, with any remainder
        // dropped. The product is taken in long, so large volumes do not overflow int. For example
        // 4096-byte blocks times 7,680,000 blocks gives 30000.
        StatFs stat = new StatFs(f.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long totalSize = blockSize * totalBlocks/1024/1024;
        return  "" + totalSize;
    }

    /**
     * 获取剩余的可用空间
     * @return
     */
    private  String getSDAvailableSize(File f) {
        // Same arithmetic, but with the blocks available to the app rather than all blocks.
        StatFs stat = new StatFs(f.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long availableSize = blockSize * availableBlocks/1024/1024;
        return  "" + availableSize;
    }

    /**
     * 获取系统总空间
     */
    @SuppressWarnings("deprecation")
    private  String getRomTotalSize(File f) {
        // The same computation as getSDTotalSize; only the directory passed in differs.
        StatFs stat = new StatFs(f.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long totalSize = blockSize * totalBlocks/1024/1024;
        return "" + totalSize;
    }

    /**
     * 获取系统空闲空间
     */
    @SuppressWarnings("deprecation")
    private  String getRomAvailableSize(File f) {
        // The same computation as getSDAvailableSize, applied to the directory passed in.
        StatFs stat = new StatFs(f.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long availableSize = blockSize * availableBlocks/1024/1024;
        return "" + availableSize;
    }

    @Override
    public void DoPttTalk(int groupid, int userid, int bTalking) {
        // The broadcast always goes first, with start turned into a boolean from bTalking.
        Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_PTT_TALK_ACTION");
        intent.putExtra("groupId", groupid);
        intent.putExtra("terminalId", userid);
        intent.putExtra("start", bTalking>0);
        mContext.sendBroadcast(intent);

        // On start, recorded playback is paused and its current file closed before live audio
        // begins. If the encoder is already in talkback, the start is only logged.
        if(bTalking > 0) {
            if (!TtxAVEncService.getInstance().IsTalkback()) {
                mPttAccFilePlay.pausePlay(true);
                mPttTalkPlay.playSound();
            }
            else {
                logger.debug("TtxNetLisener DoPttTalk TtxAVEncService.getInstance().IsTalkback()");
            }
        }
        else{
            // Stop only raises a flag. The talk player ends playback when its next read finds no
            // data.
            mPttTalkPlay.setStopTalk();
        }
    }

    @Override
    //组呼PTT数据
    public void DoPttAacData(int group, int terminalId, int nProtocoltype, byte[] byData, int nLen){

    }
    //对讲录音文件
    @Override
    public void DoPttAacFile(int group, int terminalId, int timeLen, String filename){
        //播放即时语音
        PttAacFile aacFile = new PttAacFile();
        // The timestamp is the arrival time. Files play in arrival order once the file thread
        // finds no talk in progress.
        aacFile.setGroup(group);
        aacFile.setTerminal(terminalId);
        aacFile.setTime(new Date());
        aacFile.setTotalMinSecond(timeLen);
        aacFile.setFile(filename);

        mPttAccFilePlay.AddAacFile(aacFile);
    }

    /**
     * 是否对讲中
     * @return
     */
    public boolean isPttTalking(){
        // Reflects the talk player's playing flag, which is set in playSound and cleared at the
        // end of stopSound.
        return mPttTalkPlay.isPlaying();
    }

    /**
     * 是否录音中
     * @return
     */
    public boolean isPttRecording(){
        // Answers from the file player, true only while a queued recording is playing.
        return mPttAccFilePlay.isPlaying();
    }

    /**
     * 临时组开始，广播通知组ID和终端ID
     * @param groupid
     * @param userid
     */
    @Override
    public void DoAppendToGroup(int groupid, int userid) {
        // Group and terminal IDs are passed to receivers unchanged, under the keys groupId and
        // terminalId.
        Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_DO_APPENDTOGROUP_ACTION");
        intent.putExtra("groupId", groupid);
        intent.putExtra("terminalId", userid);
        mContext.sendBroadcast(intent);

        logger.debug("TtxNetListener DoAppendToGroup ");
    }

    /**
     * 临时组结束，广播通知组信息
     * @param groupid
     * @param temp
     * @param userid
     */
    @Override
    public void DoRemoveFromGroup(int groupid, int temp,int userid) {
        // Adds the temporary-group value under the tempgroup key, next to the group and terminal
        // IDs.
        Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_DO_RemoveFromGroup_ACTION");
        intent.putExtra("groupId", groupid);
        intent.putExtra("tempgroup", temp);
        intent.putExtra("terminalId", userid);
        mContext.sendBroadcast(intent);

        logger.debug("TtxNetListener DoRemoveFromGroup ");
    }

    /**
     * 更新组成员
     * @param group
     */
    @Override
    public void DoUpdateGroupMember(int group) {
        // Broadcasts only the group ID, for receivers to refresh that group's members.
        Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_DO_UPDATEGROUPMEMBER_ACTION");
        intent.putExtra("groupId", group);
        mContext.sendBroadcast(intent);
    }

    /**
     * 组切换
     * @param old_groupid
     * @param new_groupid
     * @param result
     */
    @Override
    public void DoSwtichGroup(int old_groupid, int new_groupid,int result) {
        // Receivers find the old group ID under groupId, the new group ID under terminalId and the
        // result under enter.
        Intent intent = new Intent("net.renvonia.MESSAGE_RECEIVED_DO_SWITCHGROUP_ACTION");
        intent.putExtra("groupId", old_groupid);
        intent.putExtra("terminalId", new_groupid);
        intent.putExtra("enter", result);
        mContext.sendBroadcast(intent);

        logger.debug("TtxNetListener DoSwtichGroup ");
    }

    private Context mContext;
    private TtxNetConfigBase mNetConfig;

    /**
     * Each listener owns its own pair of players, created along with it.
     */
    private TtxPttTalkPlay mPttTalkPlay = new TtxPttTalkPlay();

    private TtxPttAacFilePlay mPttAccFilePlay = new TtxPttAacFilePlay();
}
