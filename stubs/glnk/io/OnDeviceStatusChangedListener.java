package glnk.io;

/**
 * Stand-in for the P2P SDK's device status callback: {@link GlnkService} reports each added
 * device with 1 (online) or 0 (offline), on the main thread.
 */
public interface OnDeviceStatusChangedListener {
	void onChanged(String gid, int status);
}
