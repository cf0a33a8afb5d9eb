package glnk.client;

/**
 * Stand-in for the P2P SDK's listener base class: every callback of IDataSourceForJava does
 * nothing until a subclass overrides it.
 */
public class DataSourceListener2 implements IDataSourceForJava {
	public void onConnecting() {
	}

	public void onConnected(int mode, String ip, int port) {
	}

	public void onModeChanged(int mode, String ip, int port) {
	}

	public void onDisconnected(int errcode) {
	}

	public void onReConnecting() {
	}

	public void onAuthorized(int result) {
	}

	public void onDataRate(int bytesPersecond) {
	}

	public void onAVStreamFormat(byte[] data) {
	}

	public void onVideoData(byte[] data, int frameIndex, int timestamp, boolean isIFrame) {
	}

	public void onAudioData(byte[] data, int timestamp) {
	}

	public void onIOCtrlByManu(byte[] data) {
	}

	public void onIOCtrl(int type, byte[] data) {
	}

	public void onTalkingResp(int result) {
	}

	public void onRemoteFileSearchResp(int result, int count) {
	}

	public void onRemoteFileSearchItem(String fileName, int recordType, int startYear,
			int startMonth, int startDay, int startHour, int startMinute, int startSecond,
			int startMs, int endYear, int endMonth, int endDay, int endHour, int endMinute,
			int endSecond, int endMs) {
	}

	public void onRemoteFileResp(int result, int lengthSeconds) {
	}

	public void onRemoteFileCtrlResp(int ctrl, int result) {
	}

	public void onRemoteFileEOF() {
	}
}
