package com.talretix.lynkn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the "elec" library (ElecNative's native methods and its static loadLibrary), as
 * a Robolectric shadow: between init/send and close it listens for the UIDs that cameras
 * announce after smart link (see com.mediatek.elian.ShadowElianNative) and hands each to
 * ElecNative.getSmarLink on a worker thread, as the native listener would.
 */
@Implements(ElecNative.class)
public class ShadowElecNative {
	private static final List<String> heard = new ArrayList<String>();
	private static boolean listening;

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** A camera announces its UID on the LAN. */
	public static void announce(String gid) {
		synchronized (heard) {
			heard.add(gid);
		}
		deliver();
	}

	private static void deliver() {
		final List<String> uids = new ArrayList<String>();
		synchronized (heard) {
			if (!listening)
				return;
			uids.addAll(heard);
			heard.clear();
		}
		if (!uids.isEmpty()) {
			new Thread(new Runnable() {
				public void run() {
					for (String uid : uids)
						ElecNative.getSmarLink(uid);
				}
			}).start();
		}
	}

	@Implementation
	protected void init() {
		synchronized (heard) {
			listening = true;
		}
	}

	@Implementation
	protected void send() {
		deliver();
	}

	@Implementation
	protected void stopSend() {
		close();
	}

	@Implementation
	protected void close() {
		synchronized (heard) {
			listening = false;
			heard.clear();
		}
	}
}
