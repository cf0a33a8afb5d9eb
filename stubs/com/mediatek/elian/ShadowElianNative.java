package com.mediatek.elian;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import camera.Camera;

import com.talretix.lynkn.ShadowElecNative;

/**
 * Stand-in for the smart link sender library "elianjni" (ElianNative's native methods), as a
 * Robolectric shadow. StartSmartConnection "sends" the router's data over the air: each camera
 * stand-in waiting for smart link hears it, joins that network and announces its UID to the
 * phone, which the "elec" stand-in ({@link ShadowElecNative}) passes to ElecNative.getSmarLink.
 */
@Implements(ElianNative.class)
public class ShadowElianNative {
	private static final int VERSION = 1;
	private boolean inited;

	@Implementation
	protected static boolean LoadLib() {
		return true;
	}

	@Implementation
	protected int GetProtoVersion() {
		return VERSION;
	}

	@Implementation
	protected int GetLibVersion() {
		return VERSION;
	}

	@Implementation
	protected int InitSmartConnection(String aes_key, int stop_wait_time, int smart_link_ver) {
		inited = true;
		return 0;
	}

	/**
	 * ssid carries the router's BSSID, a space and the phone's address; password the Wi-Fi
	 * password with " 54321" appended (the format the app sends).
	 */
	@Implementation
	protected int StartSmartConnection(String ssid, String password, String sec_mode, byte time_sec) {
		if (!inited)
			return -1;
		String bssid = ssid.split(" ")[0];
		String pwd = password.endsWith(" 54321") ? password.substring(0, password.length() - 6) : password;
		for (Camera c : Camera.all()) {
			if (Camera.SMARTLINK.equals(c.getState())) {
				c.joinWifi(bssid, pwd);
				ShadowElecNative.announce(c.gid);
			}
		}
		return 0;
	}

	@Implementation
	protected int StopSmartConnection() {
		return 0;
	}
}
