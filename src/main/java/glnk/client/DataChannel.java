/*
 * Wraps a natively implemented data channel. The constructor hands native_setup a weak reference
 * to this object plus a context obtained from the superclass's provide. Nearly every public method
 * forwards its arguments unchanged to a matching private native method and returns that method's
 * result. Only three methods add Java logic: setConnectMode maps a 0–9 choice to a mode bit, start
 * refuses to run for other user values, and getDeviceInfo packs two native queries into a map.
 * release frees the native side and is also invoked from finalize.
 */
package glnk.client;

import glnk.io.GlnkServiceProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class DataChannel extends GlnkServiceProvider {
	private static final String TAG = "DataChannel-Java";
	
    public static final int CHANNEL_NOP = 0;//无意义；
    public static final int CHANNEL_ONCONNECTING = 1;//建立连接中；
    public static final int CHANNEL_ONCONNECTED = 2;//成功建立连接；
    public static final int CHANNEL_ONDISCONNECTED = 3;//断开连接；
    public static final int CHANNEL_ONMODECHANGED = 4;//通道模式变更；
    public static final int CHANNEL_ONAUTH = 5;//授权结果；
    public static final int CHANNEL_ONDATARATE = 6;//数据传输吞吐量；
    public static final int CHANNEL_ONRECONNECTING = 7;//重新尝试建立连接中；
    public static final int CHANNEL_KEEPLIVE = 8;//保活；
    public static final int CHANNEL_ONTALK_RESP = 9;//收到客户发送的talk命令回复

    public static final int VOD_ONSEARCH_RESP = 41;//收到对方发送的远程录像文件搜索结果；
    public static final int VOD_ONREMOTEFILE_RESP = 51;//收到对方发送的远程录像文件原始数据；
    public static final int VOD_ONREMOTEFILE_CTRL_RESP = 52;//收到对方发送的录像点播控制信令；
    public static final int VOD_ONSEEK_COMPLETE = 55;//收到对方发送的播放文件时SEEK操作完成；
    public static final int VOD_ONREMOTEFILE_EOF = 59;//收到对方发送的远程录像文件eof；

	// Mode shared with C
    static final int MODE_UNKNOW 	= 0x0000;
    /**
     * Each mode below is a distinct single bit; setConnectMode passes exactly one of them, or
     * MODE_UNKNOW for an unrecognised choice.
     */
    static final int MODE_LAN_UDP 	= 0x0002;
    static final int MODE_LAN_TCP 	= 0x0004;
    static final int MODE_SAME_EXTIP= 0x0008;
    static final int MODE_WLAN_RVS	= 0x0020;
    static final int MODE_WLAN_TCP	= 0x0010;
    static final int MODE_PUNCH_FWD = 0x0040;
    static final int MODE_PUNCH_RVS	= 0x0080;
    static final int MODE_FWD_TCP 	= 0x0100;
    static final int MODE_FWD_UDP 	= 0x0200;
    static final int MODE_DS_TCP 	= 0x0400;


    /**
     * Java code here never assigns this after its initializer, so getChannelContext returns
     * whatever the native layer stored, or 0 if it stored nothing.
     */
    private long mNativeContext = 0; // accessed by native methods
    /**
     * Set once by the constructor; start compares it against a fixed value to decide whether the
     * channel may run.
     */
    private int mUser = 0;

    public DataChannel(GlnkClient glnkclient, int user)
    {
        mUser = user;
        // The native side gets only a WeakReference to this object, so that handle alone does not
        // keep the channel reachable; the long context comes from the superclass's provide for
        // this user and the client's GlnkService.
        native_setup(new WeakReference<DataChannel>(this), provide(user, glnkclient.getGlnkService()));
    }
    
    /**
     * Package-private, so only code in glnk.client can read the native context.
     */
    long getChannelContext()
    {
    	return mNativeContext;
    }

    // MetaData
    public int setMetaData(byte[]gid, byte[]uname, byte[]passwd, int channelNO, int streamType, int dataType)
    {
        // Arrays go to native code as given; GlnkChannel's String overload produces them with
        // getBytes.
        return native_setMetaData(gid, uname, passwd, channelNO, streamType, dataType);
    }  
    
    public int setMetaData2(String ip, int port, byte[]uname, byte[]passwd, int channelNO, int streamType, int dataType)
    {
        return native_setMetaData2(ip, port, uname, passwd, channelNO, streamType, dataType);
    }

    // 0 - no set
    // 1 - LAN UDP
    // 2 - LAN TCP
    // 3 - LAN TCP -people force center to connect
    // 4 - LAN TCP -center force people to connect
    // 5 - TCP punch center to connect
    // 6 - TCP reverse punch
    // 7 - TCP forward
    // 8 - UDP forward
    // 9 - Data Service TCP forward
    public void setConnectMode(int mode)
    {
    	// Stays 0 (MODE_UNKNOW) for 0 or any value outside 1–9, so such input is passed on as no
    	// mode set rather than rejected.
    	int server_mode = 0;
    	switch (mode) {
		case 1:
			server_mode = MODE_LAN_UDP;
			break;
		case 2:
			server_mode = MODE_LAN_TCP;
			break;
		// The numeric order here differs from the bit order of the constants, e.g. mode 3 becomes
		// MODE_WLAN_TCP (0x0010) while mode 4 becomes MODE_WLAN_RVS (0x0020).
		case 3:
			server_mode = MODE_WLAN_TCP;
			break;
		case 4:
			server_mode = MODE_WLAN_RVS;
			break;
		case 5:
			server_mode = MODE_PUNCH_FWD;
			break;
		case 6:
			server_mode = MODE_PUNCH_RVS;
			break;
		case 7:
			server_mode = MODE_FWD_TCP;
			break;
		case 8:
			server_mode = MODE_FWD_UDP;
			break;
		case 9:
			server_mode = MODE_DS_TCP;
			break;
		default:
			break;
		}
        native_setConnectMode(server_mode);
    }  
    
    public void setReconnectable(boolean reconn)
    {
        native_setReconnectable(reconn);
    }
    
    public void setModeChangeable(boolean chg)
    {
        native_setModeChangeable(chg);
    }

    public void setAuthMode(int mode)
    {
    	native_setAuthMode(mode);
    }
    
    /**
     * Returns -2 without touching native code unless mUser equals 608714, the value GlnkChannel's
     * adapter constructor supplies; otherwise the native start result is returned.
     */
    public int start()
    {
        // only channels created for the data-channel user may be started
        if(608714 != mUser)
            return -2;
        else
            return native_start();
    }
    
    public void stop()
    {
        native_stop();
    }
    
    public HashMap<String,Object> getDeviceInfo()
    {
        // Both values are fetched by separate native calls; the map holds an Integer under
        // "channels" and a String under "comid", matching GlnkChannel.KEY_CHANNELS and KEY_COMID.
        int channels = native_getDeviceChannels();
        String comid = native_getDeviceComID();

        HashMap<String,Object>devMap = new HashMap<String,Object>(2);
        devMap.put("channels", channels);
        devMap.put("comid", comid);
        return devMap;
    }
    
    public int sendPTZCmd(int cmd, int arg)
    {
        return native_sendPTZCmd(cmd, arg);
    }

    public int sendTalkCmd(int cmd)
    {
        return native_sendTalkCmd(cmd);
    }

    public int sendData(byte[]owsp)
    {
        return native_sendData(owsp);
    }

    /**
     * This overload, with an explicit type, goes to native_sendData2, while the single-array form
     * goes to native_sendData.
     */
    public int sendData(int type, byte[] data)
    {
        return native_sendData2(type, data);
    }

    /**
     * Asks native code to send a keep-alive request and returns its result code.
     */
    public int keepliveReq()
    {
        return native_sendAliveReq();
    }

    public int sendManuData(byte[]data)
    {
        return native_sendManuData(data);
    }
    // 发送音频数据,使用内部封装
    public int sendAudioData(int time_ms, byte[] data)
    {
    	return native_sendAudioData(time_ms, data);
    }
    // 发送音频数据,使用外部封装
    // frameInfo: *(uint32_t*)frameinfo = (TM_AUDIO_WSP << WSP_MAJORNO_SHIFT) | (g_indication << WSP_SUBNO_SHIFT) | result_len;
    public int sendAudioDataByManu(byte[]frameInfo, byte[] data)
    {
    	return native_sendAudioDataByManu(frameInfo, data);
    }
    
     // 功能：[同步调用]发送远程录像文件搜索命令;
     // 返回：值<0表为失败；0为成功；
     //    channelMask: 多通道指定，按通道的bit位来指定，每一bit对应一个通道的掩码（最多支持64个通道），以方便同时检索多个通道的录像文件；
     // typeMask: 指定检索的文件类型，当前只支持GSP_FILE_TYPE_XXX，未来可扩展支持其它类型的文件检索；
	public int searchRemoteFile(long channelMask, int typeMask, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay)
	{
		return native_searchRemoteFile(channelMask, typeMask, startYear, startMonth, startDay, endYear, endMonth, endDay);
	}

	// 功能：[非阻塞调用]发送指定文件的录像请求，若请求发送成功后，会停止通道保活等操作，直至录像播放完成，才恢复对通道的保活任务调度；
	// 返回：值<0表为失败；0为成功；
	// filename: 参考GSP_SEARCH_RESP_ITEM结构中name字段的内容（即网络字节），由调用者保证传递的正确性；
	//    说明：强烈建议收到远程录像文件播放指令，先挂起该通道的定播任务，以避免因网络传输的较大数据量影响该通道的保活，导致通道或连接被动断开；数据播放完成后，再继续通道的保活工作；参见：RemoteFile.cpp文件；
	public int remoteFileRequest(String filename)
	{
		return native_remoteFileRequest(filename);
	}

	// 功能：[非阻塞调用]发送播放远程录像文件的控制操作，默认是阻塞操作，须被动等收收到SEEK-COMPLETE命令，才恢复下一次SEEK操作的检测执行；
	// 返回：值<0表为失败；0为成功；
	// szCtrlCmd: 参考gsp_Type中GSP_PLAYCTRL_OP_TSTART/GSP_PLAYCTRL_OP_FFWD/...系列；
	// szCmdValue：参考gsp_Type中GSP_PLAYCTRL_VALUE_XXX系列；
	// reqStartime：请求起始时间；
	// reqEndtime：请求结束时间；
	public int remoteFileCtrlRequest(int ctrlCmd, int cmdValue, int reqStartime, int reqEndtime)
	{
		
		return native_remoteFileCtrlRequest(ctrlCmd, cmdValue, reqStartime, reqEndtime);
	}
    
    /**
     * Frees the native channel; GlnkChannel calls this only for channels it created itself.
     */
    public void release()
    {
        native_release();
    }
    
	@Override
	protected void finalize() throws Throwable {
        // Native resources are also freed when the object is collected, before the superclass
        // finalizer runs; release is invoked whether or not the caller already did.
        release();
        super.finalize();
	}

    private final native int native_setMetaData(byte[]gid, byte[]uname, byte[]passwd, int channelNO, int streamType, int dataType);
    private final native int native_setMetaData2(String ip, int port, byte[]uname, byte[]passwd, int channelNO, int streamType, int dataType);
    private final native void native_setConnectMode(int cmd);
    private final native void native_setReconnectable(boolean reconn);
    private final native void native_setModeChangeable(boolean change);
    private final native void native_setup(Object thiz,long context);
    private final native int native_start();
    private final native void native_stop();
    private final native int native_getDeviceChannels();
    private final native String native_getDeviceComID();
    private final native int native_sendPTZCmd(int cmd, int arg);
    private final native void native_setAuthMode(int mode);
    private final native int native_sendTalkCmd(int cmd);
    private final native int native_sendAudioData(int timestamp, byte[]data);
    private final native int native_sendAudioDataByManu(byte[]frameinfo, byte[]data);
    private final native int native_sendData(byte[]owsp);
    private final native int native_sendData2(int type, byte[]data);
    private final native int native_sendAliveReq();
    private final native int native_sendManuData(byte[]data);
    private final native void native_release();
    
	/********************  Record、PlayBack File *******************/
	private final native int native_searchRemoteFile(long channelMask,
			int typeMask, int startYear, int startMonth, int startDay, int endYear, int endMonth,  int endDay);
	private final native int native_remoteFileRequest(String filename);
	private final native int native_remoteFileCtrlRequest(int ctrlCmd, int cmdValue, int reqStartime, int reqEndtime);
}
