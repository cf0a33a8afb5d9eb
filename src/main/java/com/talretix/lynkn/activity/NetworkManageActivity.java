/*
 * Shows a two-tab screen of wired and wireless network fields, fills the SSID field from the
 * phone's current connection, and opens a GlnkChannel to a device using the uid, user and pwd
 * extras. Tapping save checks the wired fields and sends the parsed address over that channel as
 * message type 431. Replies come back through MyLiveDataSource.onIOCtrl, which hands
 * network-config replies to analysisGetRespData; that method walks a fixed byte layout and prints
 * each field. packetSetRepMsg builds the same layout: address, gateway, two DNS servers, subnet
 * mask and a trailing mode byte.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.utils.DeviceSettingInterface;
import com.talretix.lynkn.utils.FormatTransfer;
import com.talretix.lynknpro.R;

import glnk.client.DataChannel;
import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.media.GlnkDataSource;

import java.net.Socket;
import java.util.Arrays;

public class NetworkManageActivity extends Activity implements
		DeviceSettingInterface {
	/**
	 * Message type that setNetwork passes to liveChannel.sendData together with the packed address
	 * buffer.
	 */
	private static final int GLNK_T_VIDEO_GATHER_REQ = 431;

	private ImageView back;
	private TabHost tabHost;
	private TextView save;
	private EditText linemanage01, linemanage02, linemanage03, linemanage04,
			linemanage05, linemanage06,ssid;
	private EditText unlinemanage01, unlinemanage02, unlinemanage03,
			unlinemanage04, unlinemanage05, unlinemanage06;

	private WifiManager mWifi;
	private Socket socket = null;
	private byte[] buffer = new byte[44];
	private DataChannel multiChannel = null;

	private String geted1;


	private GlnkDataSource source;
	private String uid = "";
	private String user = "";
	private String pwd = "";

	private int streamType = 0;
	private int channelType = 2;
	/**
	 * Listener and channel are created together in createChannel; liveChannel stays null until
	 * then, setNetwork checks for that before sending, and onDestroy stops and releases it.
	 */
	private MyLiveDataSource liveSource = null;
	private GlnkChannel liveChannel = null;

	/**
	 * Compared in packetSetRepMsg to choose the 140-byte layout over the 72-byte default; starts
	 * at 0.
	 */
	int curType = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_manage);

		initUI();
		uid = getIntent().getExtras().getString("uid");
		user = getIntent().getExtras().getString("user");
		pwd = getIntent().getExtras().getString("pwd");
		System.out.println("uid==========" + uid + "::" + user);
		channelType = getIntent().getExtras().getInt("channalType");
		createChannel();
	}

	/**
	 * setup is called before any tab is added, as a TabHost found by id requires. Both tabs use
	 * their label string as tag and indicator. The ssid field is filled right away from
	 * getCurrentssid, so opening this screen can switch Wi-Fi on.
	 */
	private void initUI() {
		tabHost = (TabHost) findViewById(R.id.tabHost);
		tabHost.setup();
		tableWidget();
		TabHost.TabSpec tab1 = tabHost.newTabSpec(getResources().getString(
				R.string.network_setting_line));// 创建第一个Tab页
		// 设置第一个Tab页卡内容所在的视图组件
		tab1.setContent(R.id.tab1);
		tab1.setIndicator(getResources().getString(
				R.string.network_setting_line));
		TabHost.TabSpec tab2 = tabHost.newTabSpec(getResources().getString(
				R.string.network_setting_unline));// 创建第二个Tab页
		tab2.setIndicator(getResources().getString(
				R.string.network_setting_unline));
		// 设置第二个Tab页卡内容所在的视图组件
		tab2.setContent(R.id.tab2);
		// 将这两个Tab页卡增加到TabHost组件中
		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.setOnClickListener(myOnClickListener);
		
		linemanage01 = (EditText) findViewById(R.id.line_set_01);
		linemanage02 = (EditText) findViewById(R.id.line_set_02);
		linemanage03 = (EditText) findViewById(R.id.line_set_03);
		linemanage04 = (EditText) findViewById(R.id.line_set_04);
		linemanage05 = (EditText) findViewById(R.id.line_set_05);
		linemanage06 = (EditText) findViewById(R.id.line_set_06);

		ssid = (EditText) findViewById(R.id.unline_set_ssid);
		ssid.setText(getCurrentssid());
		
		unlinemanage01 = (EditText) findViewById(R.id.unline_set_01);
		unlinemanage02 = (EditText) findViewById(R.id.unline_set_02);
		unlinemanage03 = (EditText) findViewById(R.id.unline_set_03);
		unlinemanage04 = (EditText) findViewById(R.id.unline_set_04);
		unlinemanage05 = (EditText) findViewById(R.id.unline_set_05);
		unlinemanage06 = (EditText) findViewById(R.id.unline_set_06);

		back = (ImageView) findViewById(R.id.network_manage_back);
		save = (TextView) findViewById(R.id.network_manage_save);
		back.setOnClickListener(myOnClickListener);
		save.setOnClickListener(myOnClickListener);
	}

	/**
	 * 修改TabHost的布局
	 */
	private void tableWidget() {
		TabWidget tabWidget = tabHost.getTabWidget();
		// 修改tabHost布局
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View view = tabWidget.getChildAt(i);
			TextView tv = (TextView) view.findViewById(android.R.id.title);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv
					.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);//取消在父容器底端对齐
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);//在父容器居中
			view.getLayoutParams().height = 30; // 设置标签高度

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 先stop再release
		if (liveChannel != null) {
			liveChannel.stop();
			liveChannel.release();
		}
	}

	public void showToast(int text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One listener is shared by the back image, the save text and the TabHost, and it dispatches
	 * on the clicked view's id.
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.network_manage_back:
				NetworkManageActivity.this.finish();
				// Called right after finish so closing uses the right_in and right_out animations
				// instead of the default.
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				break;

			case R.id.network_manage_save:
				setNetwork(0);
				break;

			case R.id.tab1:
				System.out.println("tab===================1");
				break;

			case R.id.tab2:
				System.out.println("tab===================2");
				break;

			}
		}

	};

	/**
	 * Checks that the fields are non-empty and the address is four numbers, then packs the address
	 * into a 44-byte buffer and sends it as message type 431.
	 */
	private void setNetwork(int flag) {
		String modlesting = linemanage01.getText().toString();
		String ipsting = linemanage02.getText().toString();
		String masksting = linemanage03.getText().toString();
		String getwaysting = linemanage04.getText().toString();
		String dns1sting = linemanage05.getText().toString();
		String dns2sting = linemanage06.getText().toString();
		// All six wired fields must be non-empty before anything is sent, though only the address
		// field is parsed further.
		if (modlesting.isEmpty() || ipsting.isEmpty() || masksting.isEmpty()
				|| getwaysting.isEmpty() || dns1sting.isEmpty()
				|| dns2sting.isEmpty()) {
			showToast(R.string.network_setting_content_null);
		} else if (!ipsting.trim().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			showToast(R.string.network_setting_content_error);
		} else {

			// The address was checked above to be four dot-separated numbers of up to three
			// digits, so the split and the parses below cannot fail.
			String[] octets = ipsting.trim().split("\\.");
			for (int p = 0; p < 4; p++) {
				System.out.println("--->" + octets[p]);
			}

			int ip1 = Integer.parseInt(octets[0]);
			int ip2 = Integer.parseInt(octets[1]);
			int ip3 = Integer.parseInt(octets[2]);
			int ip4 = Integer.parseInt(octets[3]);

			int curPos = 0;
			byte[] data = new byte[44];
			byte[] temp = FormatTransfer.toLH(0);
			System.arraycopy(temp, 0, data, curPos, temp.length);
			curPos += temp.length;
			temp = FormatTransfer.toLH(ip1);
			System.arraycopy(temp, 0, data, curPos, temp.length);
			curPos += temp.length;
			temp = FormatTransfer.toLH(ip2);
			System.arraycopy(temp, 0, data, curPos, temp.length);
			curPos += temp.length;
			temp = FormatTransfer.toLH(ip3);
			System.arraycopy(temp, 0, data, curPos, temp.length);
			curPos += temp.length;
			temp = FormatTransfer.toLH(ip4);
			System.arraycopy(temp, 0, data, curPos, temp.length);
			curPos += temp.length;

			// The send goes over the screen's channel; a return of 0 is treated as success.
			if (liveChannel != null) {
				int ret = liveChannel.sendData(GLNK_T_VIDEO_GATHER_REQ, data);
				if (ret == 0) {
					System.out.println("配置成功");
				} else {
					System.out.println("配置失败");
				}
			} else {
				System.out.println("channel 为空");
			}
		}

	}

	/**
	 * Switches Wi-Fi on when it is off, then reads the current connection's SSID. The first and
	 * last characters are always cut, whatever they are, to drop the quotes the system wraps the
	 * name in: a reported "Home" becomes Home. A reported name shorter than two characters makes
	 * substring throw.
	 */
	public String getCurrentssid() {
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!mWifi.isWifiEnabled()) {
			mWifi.setWifiEnabled(true);
			System.out.println("=====================>wifi 没有开启");
		} else {
			System.out.println("=====================>wifi 已经开启");
		}

		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		String cureenssid = wifiInfo.getSSID();

		// 去掉SSID两端的引号
		int length = cureenssid.length();
		String ssidName = cureenssid.substring(1, (length - 1));
		 
		return ssidName;
	}


	/**
	 * Turns len bytes from pos into dotted decimal text, reading each byte as 0 to 255 by adding
	 * 256 to negative values; bytes {10, -1, 0, 1} give 10.255.0.1. Dots go only between values,
	 * so len 1 yields one number. pos + len must stay within data.
	 */
	String byte2String(byte[] data, int pos, int len) {

		String str = "";
		int[] tmp = new int[len];
		for (int i = 0; i < len; i++) {
			if (data[pos + i] < 0) {
				tmp[i] = (data[pos + i] + 256);
			} else {
				tmp[i] = (data[pos + i]);
			}
			if (i == len - 1) {
				str += tmp[i];
			} else {
				str += tmp[i] + ".";
			}
		}
		return str;
	}

	/**
	 * Callbacks of liveChannel; only onAuthorized and onIOCtrl act, the others are empty or just
	 * print.
	 */
	class MyLiveDataSource extends DataSourceListener2 {
		@Override
		public void onConnecting() {
		}

		@Override
		public void onConnected(int mode, String ip, int port) {

		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {

		}

		@Override
		public void onDisconnected(int errcode) {

		}

		@Override
		public void onReConnecting() {

		}

		@Override
		public void onAuthorized(int result) {
			// Once the device accepts the credentials, the get hook runs with packetGetRepMsg's
			// result.
			getRep(packetGetRepMsg());
			System.out.println("onAuthorized ===== " + result);
		}

		@Override
		public void onDataRate(int bytesPersecond) {
			System.out.println("onDataRate: " + bytesPersecond);
		}

		@Override
		public void onAVStreamFormat(byte[] data) {
			System.out.println("onAVStreamFormat:  " + Arrays.toString(data));
		}

		@Override
		public void onVideoData(byte[] data, int frameIndex, int timestamp,
				boolean isIFrame) {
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
		public void onIOCtrl(int type, byte[] data) {
			System.out.println("onIOCtrl:  " + Arrays.toString(data));
			// Only the network config replies carry the layout analysisGetRespData reads.
			if (type == TLV_T_NETWORK_CONFIG_GET_RESP || type == TLV_T_WIFI_NETWORK_CONFIG_GET_RESP) {
				analysisGetRespData(type, data);
			}
		}

	}

	@Override
	public void createChannel() {
		liveSource = new MyLiveDataSource();
		liveChannel = new GlnkChannel(liveSource);
		liveChannel.setMetaData(uid, user, pwd, 0, 3, 2);
		liveChannel.start();
	}

	@Override
	public void setRep(byte[] data) {
		
	}

	@Override
	public byte[] packetSetRepMsg() {
		int curPos = 0;
		byte[] data = new byte[72];
		curPos += 4;
		if (curType == TLV_T_NETWORK_CONFIG_SET_REQ) {
			data = new byte[140];
			byte[] ssid = FormatTransfer.stringToBytes("test");
			System.arraycopy(ssid, 0, data, curPos, ssid.length);
			curPos += 32;
			byte[] pwd = FormatTransfer.stringToBytes("test");
			System.arraycopy(pwd, 0, data, curPos, pwd.length);
			curPos += 36;
		}

		// The last byte of the buffer is the mode byte that analysisGetRespData reads back as
		// ipmode.
		data[data.length - 1] = 1;
		if (data[data.length - 1] != 2) {
			byte[] ip = new byte[] { (byte) 192, (byte) 168, 1, 123 };
			System.arraycopy(ip, 0, data, curPos, ip.length);
			System.out.println(Arrays.toString(ip));
			curPos = (curPos + ip.length);
			// Skips the 32-byte gap after the address that analysisGetRespData also skips; in the
			// 72-byte buffer the gateway lands at byte 40, the DNS servers at 44 and 48 and the
			// mask at 52.
			curPos += 32;
			byte[] gateway = new byte[] { (byte) 192, (byte) 168, 1, 1 };
			System.arraycopy(gateway, 0, data, curPos, gateway.length);
			curPos += gateway.length;
			System.out.println(Arrays.toString(gateway));
			byte[] dnsServer = new byte[] { (byte) 192, (byte) 168, 1, 1 };
			System.arraycopy(dnsServer, 0, data, curPos, dnsServer.length);
			curPos += dnsServer.length;
			System.out.println(Arrays.toString(dnsServer));
			byte[] dnsServer2 = new byte[] { (byte) 192, (byte) 168, 1, 1 };
			System.arraycopy(dnsServer2, 0, data, curPos, dnsServer2.length);
			curPos += dnsServer2.length;
			System.out.println(Arrays.toString(dnsServer2));
			// Only the first three mask bytes are set, so the mask reads 255.255.255.0.
			byte[] subnetMask = new byte[4];
			subnetMask[0] = (byte) 0xff;
			subnetMask[1] = (byte) 0xff;
			subnetMask[2] = (byte) 0xff;
			System.arraycopy(subnetMask, 0, data, curPos, subnetMask.length);
			curPos += subnetMask.length;
			System.out.println(Arrays.toString(subnetMask));
		}

		return data;
	}

	@Override
	public void analysisSetRespData(int type, byte[] data) {
		
	}

	@Override
	public void getRep(byte[] data) {
		
	}

	@Override
	public byte[] packetGetRepMsg() {
		return null;
	}

	@Override
	public void analysisGetRespData(int type, byte[] data) {
		int curPos = 4;
		if (type == TLV_T_WIFI_NETWORK_CONFIG_GET_RESP) {
			byte[] tmp = new byte[32];
			System.arraycopy(data, curPos, tmp, 0, tmp.length);
			String ssid = FormatTransfer.bytesToString(tmp);
			curPos += tmp.length;

			byte[] tmp1 = new byte[32];
			System.arraycopy(data, curPos, tmp1, 0, tmp1.length);
			FormatTransfer.bytesToString(tmp1);
			curPos += tmp1.length;
			curPos += 4;
			System.out.println("ssid ===== " + ssid);
		}
		String IP = byte2String(data, curPos, 4);
		System.out.println("ip === " + IP);
		curPos += 4;
		// After the address a 32-byte gap is skipped, so the gateway is at byte 40 for a wired
		// reply and 108 for a wireless one; the two DNS servers follow 4 bytes apart.
		curPos += 32;

		String gateway = byte2String(data, curPos, 4);
		System.out.println("gateway === " + gateway);
		curPos += 4;
		
		String dns = byte2String(data, curPos, 4);
		System.out.println("dns === " + dns);
		curPos += 4;
		String dns1 = byte2String(data, curPos, 4);
		System.out.println("dns1 === " + dns1);
		curPos += 4;
		// The mode comes from the final byte wherever the fields end, read as a signed byte.
		int ipmode = data[data.length - 1];
		System.out.println("ipmode === " + ipmode);
	}
}
