/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (an app-update service that cannot be had
 * here). Plain: the check never finds a newer version, so no update is ever offered.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** Whether to check only on Wi-Fi: no check ever finds an update, so it changes nothing. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Checks for an update: there is none, so nothing is shown. */
	public static void update(Context context) {
	}
}
