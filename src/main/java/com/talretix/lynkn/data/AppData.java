/*
 * Holds the app id and app secret as shared compile-time constants.
 */
package com.talretix.lynkn.data;

public class AppData {
	public static final String APP_ID ="YOUR_APP_ID";
	public static final String APP_SECRET = "YOUR_APP_SECRET";

}
