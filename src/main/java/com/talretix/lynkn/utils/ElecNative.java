/*
 * Loads the native library "elec" when the class is first used, and wraps its native init and
 * close as startSend and stopsend; getSmarLink only prints the string it receives.
 */
package com.talretix.lynkn.utils;

/**
 * 
 * @ClassName: ElecNative 
 * @Description: ipc外网smarklink配置解析库 
 */
public class  ElecNative  {
	
	static {
		System.loadLibrary("elec");
	}
	native void init();
	
	native void close();
	
	native void send();
	
	native void stopSend();
	
	public void startSend(){
		init();
	}
	
	public void stopsend(){
		close();
	}
	//解析监听
	static void getSmarLink(String data){
		System.out.println("data ----- "+data);
	}
}
