/*
 * Declares the native calls into the elianjni library that set up, start and stop a smart
 * connection. LoadLib must return true before any native method is used.
 */
package com.mediatek.elian;

public class ElianNative {
	public static boolean LoadLib() {
		boolean r = true;
		try {
			System.loadLibrary("elianjni");
		} catch (UnsatisfiedLinkError e) {
			// A missing library becomes a false result and a warning instead of an exception, so
			// callers must check the return value.
			r = false;
			System.err.println("WARNING: Could not load elianjni library!");
		}
		return r;
	}

	/**
	 * 依次获得协议栈版本、产品版本
	 */
	public native int GetProtoVersion();

	public native int GetLibVersion();

	/**
	 * 配网初始化
	 */
	public native int InitSmartConnection(String aes_key, int stop_wait_time,
			int smart_link_ver);

	/**
	 * 启动配网
	 */
	public native int StartSmartConnection(String ssid, String password,
			String sec_mode, byte time_sec);

	/**
	 * 停止配网
	 */
	public native int StopSmartConnection();
}
