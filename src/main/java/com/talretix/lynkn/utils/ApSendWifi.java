/*
 * Opens a GlnkChannel to the device named by a uid and, once the channel reports authorization,
 * sends a packed Wi-Fi configuration to it as an AP_WIFI_NETWORK_CONFIG_SET_REQ IOCTL. send stores
 * the uid and starts the channel. The inner listener's onAuthorized then calls setRep with the
 * buffer from packetGetRepMsg, and onIOCtrl logs when the matching response type arrives.
 */
package com.talretix.lynkn.utils;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.Arrays;

public class ApSendWifi implements DeviceSettingInterface{

	private GlnkChannel liveChannel = null;	//直播通道
	String uid;
	/*
	 * 发送wifi
	 */
	public void send(String uid) {
		this.uid = uid;
		// The uid must be set before createChannel, because setMetaData reads it there.
		createChannel();		
	}

	@Override
	public void createChannel() {
		MyLiveDataSource liveSource = new MyLiveDataSource();	//初始化直播数据源
		// The listener is bound here, so its callbacks reach this instance and its liveChannel.
		liveChannel = new GlnkChannel(liveSource);
		liveChannel.setMetaData(uid, "admin", "", 0, 2, 2);
		liveChannel.setModeChangeable(true);
		liveChannel.start();									//启动直播通道
	}

	/*
	 * 通过IOCTL设置设备
	 */
	@Override
	public void setRep(byte[] data) {
		System.out.println("=============================senddata");
		// liveChannel is null until createChannel has run, so calling this earlier throws
		// NullPointerException.
		liveChannel.sendData(AP_WIFI_NETWORK_CONFIG_SET_REQ, data);		//发送IOCTL
	}

	@Override
	public byte[] packetSetRepMsg() {
		return null;
	}

	@Override
	public void analysisSetRespData(int type, byte[] data) {
		
	}


	/*
	 * 通过IOCTL设置设备
	 */
	@Override
	public void getRep(byte[] data) {
		// Uses the same request type as setRep.
		liveChannel.sendData(AP_WIFI_NETWORK_CONFIG_SET_REQ, data);		//发送IOCTL
	}

	/*
	 * 封装wifi配置: ssid 占32字节, 其后为密码
	 */
	@Override
	public byte[] packetGetRepMsg() {
		// Bytes 0–31 hold the first string, zero-padded. The second string starts at offset 32 and
		// has 36 bytes of room.
		byte[] data = new byte[68];
		int curPos = 0;
		byte[] ssid;
		ssid = FormatTransfer.stringToBytes("test");
		
		System.arraycopy(ssid, 0, data, curPos, ssid.length);
		// Moves to the fixed offset 32 whatever the first string's length was.
		curPos+=32;

		
		 ssid = FormatTransfer.stringToBytes("test");
		
		System.arraycopy(ssid, 0, data, curPos, ssid.length);
		return data;
	}

	@Override
	public void analysisGetRespData(int type, byte[] data) {
		
	}

	class MyLiveDataSource extends DataSourceListener2{

		@Override
		public void onConnecting() {}

		@Override
		public void onConnected(int mode, String ip, int port) {}

		@Override
		public void onModeChanged(int mode, String ip, int port) {}

		@Override
		public void onDisconnected(int errcode) {}

		@Override
		public void onReConnecting() {}

		/*
		 * 当通道授权成功
		 */
		@Override
		public void onAuthorized(int result) {
			System.out.println("onAuthorized ===== "+result);
			// Nothing is sent until the channel is authorized.
			setRep(packetGetRepMsg());
		}
		
	

		@Override
		public void onDataRate(int bytesPersecond) {
			System.out.println("onDataRate: "+bytesPersecond);
		}

		@Override
		public void onAVStreamFormat(byte[] data) {
			System.out.println("onAVStreamFormat:  "+ Arrays.toString(data));
		}

		@Override
		public void onVideoData(byte[] data, int frameIndex, int timestamp, boolean isIFrame) {
			System.out.println("onVideoData:  " + data.length);
		}

		@Override
		public void onAudioData(byte[] data, int timestamp) {
			System.out.println("onAudioData:  " + data.length);
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			System.out.println("onIOCtrlByManu:  " + data.length);
		}

		@Override
		public void onIOCtrl(int aType, byte[] ctlData) {
			System.out.println("type === "+aType+"onIOCtrl:  " + Arrays.toString(ctlData));
			// Only the response type is checked; the payload is just printed.
			if(aType == AP_WIFI_NETWORK_CONFIG_SET_RESP){
				System.out.println("send wifi success");
			}
		}
		
	}
		
}
