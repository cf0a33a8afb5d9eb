package glnk.io;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

import camera.Camera;

/**
 * Stand-in for the P2P SDK's client service (a native library): keeps the added device ids and
 * reports each one's status, 1 online or 0 offline as the camera stand-in ({@link Camera}) has
 * it, to the OnDeviceStatusChangedListener on the main thread: when a device is added, when the
 * listener is set, and when a camera's state changes.
 */
public class GlnkService {
	private static GlnkService instance;
	private final Set<String> gids = new LinkedHashSet<String>();
	private OnDeviceStatusChangedListener listener;
	private Object app;

	public static synchronized GlnkService getInstance() {
		if (instance == null)
			instance = new GlnkService();
		instance.checkApp();
		return instance;
	}

	/** A new Application (a new test) starts with a fresh service, as a new process would. */
	private void checkApp() {
		Object a = Camera.currentApp();
		if (a != app) {
			app = a;
			gids.clear();
			listener = null;
		}
	}

	public static String getGlnkIOVersion() {
		return "stub-1.0";
	}

	public static String getGlnkBuildDate() {
		return "2026-12-18";
	}

	long handle(int user) {
		return ((long) System.identityHashCode(this) << 32) | (user & 0xffffffffL);
	}

	public int init(Context context, String clientName, String startTime, String udid, int ble, int cell) {
		return 0;
	}

	public int start() {
		return 0;
	}

	public synchronized int addGID(String gid, String sip, short unused1, short unused2) {
		if (gid == null || gid.length() == 0)
			return -1;
		gids.add(gid);
		report(gid);
		return 0;
	}

	public synchronized void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener l) {
		listener = l;
		for (String gid : gids)
			report(gid);
	}

	/** Called by the camera stand-in when a device's state changes. */
	public synchronized void statusChanged(String gid) {
		if (gids.contains(gid))
			report(gid);
	}

	private void report(final String gid) {
		final OnDeviceStatusChangedListener l = listener;
		if (l == null)
			return;
		Camera c = Camera.find(gid);
		final int status = c != null && c.isOnline() ? 1 : 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onChanged(gid, status);
			}
		});
	}

	public int setNeedKeepHole(boolean keep) {
		return 0;
	}

	public int setStatusAutoUpdate(boolean on, int gapMs) {
		return 0;
	}

	public synchronized void release() {
		gids.clear();
		listener = null;
	}
}
