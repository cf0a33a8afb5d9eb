/*
 * Presents a DataChannel to callers, either wrapping one the caller supplies or creating its own
 * together with a JNIDataAdapter built from a caller's IDataSourceForJava. Almost every method
 * forwards to the wrapped channel, converting Strings to bytes or a RecPlayCtrl to its int value
 * where needed. The ownChennel flag set by the constructor decides whether release frees the
 * channel and adapter or leaves them to their owner.
 */
package glnk.client;

import java.util.HashMap;

public final class GlnkChannel {
	public static final String KEY_CHANNELS = "channels";
	public static final String KEY_COMID = "comid";
	private DataChannel mChannel = null;
	/**
	 * Only non-null when the adapter constructor created the channel; release relies on that
	 * pairing with ownChennel.
	 */
	private JNIDataAdapter dataAdapter = null;
	// Decide which mChannel should be released, set ownChennel to true will
	// release it
	private boolean ownChennel = true;

	/**
	 * Normal mode, mChannel is already authorised
	 * 
	 * @param channel
	 */
	public GlnkChannel(DataChannel channel) {
		mChannel = channel;
		// A borrowed channel is never released by this wrapper; its creator stays responsible for
		// it.
		ownChennel = false;
	}

	/**
	 * With Adapter Mode, this mChannel is not authorised, provides with JNI Data
	 * The underlying mChannel will be released either
	 * 
	 * @param adapter
	 */
	public GlnkChannel(IDataSourceForJava adapter) {
		// User 608714 is the only value for which DataChannel.start forwards to native code
		// instead of returning -2; the adapter receives this channel, and release frees both.
		mChannel = new DataChannel(GlnkClient.getInstance(), 608714);
		dataAdapter = new JNIDataAdapter(adapter, mChannel);
		ownChennel = true;
	}

	public int setMetaData(String gid, String uname, String passwd, int channelNO,
			int streamType, int dataType) {
		// getBytes uses the platform default charset, so non-ASCII ids or credentials depend on
		// that setting; the byte[] overload leaves encoding to the caller.
		return mChannel.setMetaData(gid.getBytes(), uname.getBytes(), passwd.getBytes(),
				channelNO, streamType, dataType);
	}

	public int setMetaData(byte[] gidBytes, byte[] unameBytes,
			byte[] passwordBytes, int channelNO, int streamType, int dataType) {
		return mChannel.setMetaData(gidBytes, unameBytes, passwordBytes,
				channelNO, streamType, dataType);
	}
	
    public int setMetaData2(String ip, int port, String uname, String passwd, int channelNO, int streamType, int dataType) {
        return mChannel.setMetaData2(ip, port, uname.getBytes(), passwd.getBytes(), channelNO, streamType, dataType);
    }

	public void setReconnectable(boolean reconn) {
		mChannel.setReconnectable(reconn);
	}

	public void setModeChangeable(boolean chg) {
		mChannel.setModeChangeable(chg);
	}

	public void setAuthMode(int mode) {
		mChannel.setAuthMode(mode);
	}

	public int start() {
		return mChannel.start();
	}

	public void stop() {
		mChannel.stop();
	}

	public HashMap<String, Object> getDeviceInfo() {
		return mChannel.getDeviceInfo();
	}

	public void release() {
		// For a borrowed channel this does nothing; for an owned one it releases the channel, then
		// the adapter, and nulls both, after which no other method here may be called.
		if (ownChennel) {
			mChannel.release();
			dataAdapter.release();
			// set to null, for GC
			dataAdapter = null;
			mChannel = null;
		}
	}

	public int sendData(byte[] owsp) {
		return mChannel.sendData(owsp);
	}

    public int sendData(int type, byte[]data) {
        return mChannel.sendData(type, data);
    }

    public int sendManuData(byte[]data) {
        return mChannel.sendManuData(data);
    }
    
    public int keepliveReq(){
        return mChannel.keepliveReq();
    }
	public int startTalking() {
		return mChannel.sendTalkCmd(1);//CLIENT_TALK_START
	}

	public int stopTalking() {
		return mChannel.sendTalkCmd(2);//CLIENT_TALK_STOP
	}

	public int sendAudioData(int timestamp, byte[] data) {
		return mChannel.sendAudioData(timestamp, data);
	}

    public int sendAudioDataByManu(byte[]frameInfo, byte[]data) {
        return mChannel.sendAudioDataByManu(frameInfo, data);
    }
    
	public int sendPTZCmd(int ptz_cmd, int arg) {
		return mChannel.sendPTZCmd(ptz_cmd, arg);
	}
	
	/*******************   Record、PlayBack File *****************/
	public int searchRemoteFile(long channelMask, int typeMask, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay)
	{
		return mChannel.searchRemoteFile(channelMask, typeMask, startYear, startMonth, startDay, endYear, endMonth, endDay);
	}
	public int remoteFileRequest(String filename)
	{
		return mChannel.remoteFileRequest(filename);
	}
	public int remoteFileCtrlRequest(RecPlayCtrl ctrlCmd, int cmdValue, int reqStartime, int reqEndtime)
	{
		// ctrlCmd must be non-null, since its value() supplies the int sent to native code.
		return mChannel.remoteFileCtrlRequest(ctrlCmd.value(), cmdValue, reqStartime, reqEndtime);
	}
	
}
