/*
 * Wraps the native "elec" library: startSend calls init then send, stopsend clears the shared uid
 * and calls close, and getSmarLink stores the uid that getUID returns.
 */
package com.talretix.lynkn;

public class ElecNative
{
	static
	{
		System.loadLibrary("elec");
	}
	native void init();
	native void send();
	native void stopSend();
	native void close();
	private static String uid = "";
	static void getSmarLink(String data1)
	{
		System.out.println("data============== "+data1);
		uid = data1;
	}
	public static String getUID()
	{
		return uid;
	}
	public void startSend()
	{
		init();
		send();
	}
	
	public void stopsend()
	{
		uid = "";
		close();
	}
	
}
