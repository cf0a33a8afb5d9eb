/*
 * Plain holder pairing a device name with an integer status; both fields stay publicly writable.
 */
package com.talretix.lynkn.data;

public class DeviceInfo {
	public String name;
	public int status;

	public DeviceInfo() {
		super();

	}

	public DeviceInfo(String name, int status) {
		super();
		this.name = name;
		this.status = status;
	}

}
