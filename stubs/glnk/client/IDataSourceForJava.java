package glnk.client;

/**
 * Stand-in for the P2P SDK's channel callback interface. Every callback reaches the app on the
 * main thread. Results: onAuthorized 1 = user and password accepted, 0 = refused (the channel
 * then disconnects); onTalkingResp, onRemoteFileSearchResp and onRemoteFileResp 1 = done,
 * 0 = failed.
 */
public interface IDataSourceForJava {
	void onConnecting();

	void onConnected(int mode, String ip, int port);

	void onModeChanged(int mode, String ip, int port);

	void onDisconnected(int errcode);

	void onReConnecting();

	void onAuthorized(int result);

	void onDataRate(int bytesPersecond);

	void onAVStreamFormat(byte[] data);

	/** One video frame (live, or of the recording being played: timestamp in ms from its start). */
	void onVideoData(byte[] data, int frameIndex, int timestamp, boolean isIFrame);

	void onAudioData(byte[] data, int timestamp);

	void onIOCtrlByManu(byte[] data);

	/** A TLV reply of the camera: its type and payload. */
	void onIOCtrl(int type, byte[] data);

	/** Reply to startTalking / stopTalking. */
	void onTalkingResp(int result);

	/** Reply to searchRemoteFile: comes first, with the number of items that follow. */
	void onRemoteFileSearchResp(int result, int count);

	void onRemoteFileSearchItem(String fileName, int recordType, int startYear, int startMonth,
			int startDay, int startHour, int startMinute, int startSecond, int startMs,
			int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond,
			int endMs);

	/** Reply to remoteFileRequest: the recording's length in seconds; its frames follow as onVideoData. */
	void onRemoteFileResp(int result, int lengthSeconds);

	/** Reply to remoteFileCtrlRequest (ctrl is a RecPlayCtrl value). */
	void onRemoteFileCtrlResp(int ctrl, int result);

	/** The recording being played has ended. */
	void onRemoteFileEOF();
}
