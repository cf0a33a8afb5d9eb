package glnk.client;

import android.os.Handler;
import android.os.Looper;

import camera.Camera;

/**
 * Stand-in for the P2P SDK's LAN search (glnk.client): start() looks for the camera stand-ins
 * that are on line on the phone's LAN (marked "lan" in the data file, or joined to the phone's
 * network by smart link / AP setup) and reports each with onSearched(gid, ip), then
 * onSearchFinish(), on the main thread.
 */
public class LanSearcher {
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnLanSearchListener listener;

	public LanSearcher(GlnkClient client, OnLanSearchListener listener) {
		this.listener = listener;
	}

	/** Returns 0 when the search started, -1 after release(). */
	public int start() {
		if (listener == null)
			return -1;
		new Thread(new Runnable() {
			public void run() {
				for (final Camera c : Camera.all()) {
					if ((c.lan || c.getWifiSsid() != null) && c.isOnline()) {
						post(new Runnable() {
							public void run() {
								listener.onSearched(c.gid, c.ip);
							}
						});
					}
				}
				post(new Runnable() {
					public void run() {
						listener.onSearchFinish();
					}
				});
			}
		}).start();
		return 0;
	}

	private void post(final Runnable r) {
		main.post(new Runnable() {
			public void run() {
				if (listener != null)
					r.run();
			}
		});
	}

	public void release() {
		listener = null;
	}
}
