/*
 * Shows version and status details for one device. onCreate reads uid, user and pwd from the
 * intent and opens a GlnkChannel. MyLiveDataSource receives its callbacks: it shows a loading
 * dialog while connecting, and once authorized it sends a four-byte device info request. The reply
 * comes back in onIOCtrl, and analysisGetRespData slices it into fixed-width fields. Those fields
 * go into a Bundle that the handler uses to fill the text views, and onDestroy stops and releases
 * the channel.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.DeviceSettingInterface;
import com.talretix.lynkn.utils.FormatTransfer;
import com.talretix.lynknpro.R;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.Arrays;

public class DevVersionActivity extends Activity implements DeviceSettingInterface {

	private TextView devUID, software, hardware, lastupdate, systemRuntime,
			devSta, videoMode;
	private ImageView back;

	/**
	 * uid, user and pwd are filled from the intent extras in onCreate and handed to setMetaData in
	 * createChannel, so they must be read before createChannel runs.
	 */
	private String uid = "";
	private String user = "";
	private String pwd = "";
	/**
	 * Holds only the most recent dialog built by showprogressDialog, which is the one
	 * dissprogressDialog closes.
	 */
	private CustomProgressDialog LoadingDlg;

	MyLiveDataSource liveSource;
	private GlnkChannel liveChannel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_setting);

		initUI();
		// getExtras() must be non-null and carry these keys; the reads come before createChannel
		// because setMetaData uses them.
		uid = getIntent().getExtras().getString("uid");
		user = getIntent().getExtras().getString("user");
		pwd = getIntent().getExtras().getString("pwd");

		devUID.setText(uid);

		createChannel();

	}

	private void initUI() {
		devUID = (TextView) findViewById(R.id.version_setting_name);
		software = (TextView) findViewById(R.id.version_setting_software);
		hardware = (TextView) findViewById(R.id.version_setting_hard);
		lastupdate = (TextView) findViewById(R.id.version_setting_updatetime);
		systemRuntime = (TextView) findViewById(R.id.version_setting_systemtime);
		devSta = (TextView) findViewById(R.id.version_setting_state);

		back = (ImageView) findViewById(R.id.version_setting_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
	}

	/**
	 * Returns the versionName of the package "com.talretix.lynkn", or "" if that package is not
	 * installed.
	 */
	public String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.talretix.lynkn", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	class MyLiveDataSource extends DataSourceListener2 {

		@Override
		public void onConnecting() {
			showprogressDialog(R.string.loadding);
			System.out.println("onConnecting ===== ");
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			System.out.println("onConnected ===== ");

		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {
			System.out.println("onModeChanged ===== ");
		}

		@Override
		public void onDisconnected(int errcode) {
			dissprogressDialog();
			System.out.println("onDisconnected ===== " + errcode);
		}

		@Override
		public void onReConnecting() {
			System.out.println("onReConnecting ===== ");
		}

		@Override
		public void onAuthorized(int result) {
			System.out.println("onAuthorized ===== " + result);
			// The request goes out from this callback for any result value, and the reply returns
			// through onIOCtrl.
			getRep(packetGetRepMsg());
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
			// Any IOCtrl reply closes the loading dialog; only a full device info reply is parsed.
			dissprogressDialog();
			System.out.println("type === " + type + "onIOCtrl:  "
					+ Arrays.toString(data));
			if (type == TLV_T_GET_DEVICE_INFO_RSP && data.length > 96) {
				analysisGetRespData(type, data);
			}
		}

	}

	/**
	 * Created along with the activity, so handleMessage runs on that thread and the views are set
	 * here rather than inside the channel callbacks.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				String softwareversion = msg.getData().getString(
						"softwareVersion");
				String devversion = msg.getData().getString("deviceVersion");
				String lastupdatetime = msg.getData().getString(
						"theLastUpdateTime");
				String ostime = msg.getData().getString("theOsRunTime");
				int devstate = msg.getData().getInt("devicestatus");
				software.setText(softwareversion);
				hardware.setText(devversion);
				lastupdate.setText(lastupdatetime);
				systemRuntime.setText(ostime);

				// Status 0, 1 and 2 each pick a string resource; any other value leaves devSta
				// unchanged.
				switch (devstate) {
				case 0:
					devSta.setText(getResources().getString(
							R.string.dev_setting_state_01));
					break;
				case 1:
					devSta.setText(getResources().getString(
							R.string.dev_setting_state_02));
					break;
				case 2:
					devSta.setText(getResources().getString(
							R.string.dev_setting_state_03));
					break;

				default:
					break;
				}

			}

		};
	};

	@Override
	public void createChannel() {
		liveSource = new MyLiveDataSource();
		System.out.println("uid==========" + uid + "::" + user);
		getIntent().getExtras().getInt("channalType");
		liveChannel = new GlnkChannel(liveSource);
		// Credentials are attached before start(), which begins the connection whose progress
		// arrives in liveSource.
		liveChannel.setMetaData(uid, user, pwd, 0, 2, 2);
		liveChannel.start();

	}

	@Override
	public void setRep(byte[] data) {

	}

	@Override
	public byte[] packetSetRepMsg() {
		return null;
	}

	@Override
	public void analysisSetRespData(int type, byte[] data) {

	}

	@Override
	public void getRep(byte[] data) {
		// The device info request is paired with the 4-byte payload from packetGetRepMsg.
		liveChannel.sendData(TLV_T_GET_DEVICE_INFO, data);
	}

	@Override
	public byte[] packetGetRepMsg() {
		// A new Java array is zero-filled, so the request payload is four zero bytes.
		byte[] data = new byte[4];
		return data;
	}

	/**
	 * Parses a fixed-layout reply: appid 16 bytes, software version 16, device version 32, last
	 * update time 16, OS run time 16, then one status byte at offset 96. onIOCtrl passes only
	 * replies of at least 97 bytes.
	 */
	@Override
	public void analysisGetRespData(int type, byte[] data) {
		byte[] temp = new byte[16];
		System.arraycopy(data, 0, temp, 0, temp.length);
		String appid = FormatTransfer.bytesToString(temp);
		System.out.println("appid ==== " + appid);

		// curPos moves by each field's width: 16 after appid, 32 after the software version, 64
		// after the device version, 80 after the last update time and 96 after the OS run time.
		int curPos = 0;
		curPos += temp.length;
		temp = new byte[16];
		System.arraycopy(data, curPos, temp, 0, temp.length);
		String softwareVersion = FormatTransfer.bytesToString(temp);
		System.out.println("softwareVersion ==== " + softwareVersion);
		curPos += temp.length;

		temp = new byte[32];
		System.arraycopy(data, curPos, temp, 0, temp.length);
		String deviceVersion = FormatTransfer.bytesToString(temp);
		System.out.println("deviceVersion ==== " + deviceVersion);
		curPos += temp.length;

		temp = new byte[16];
		System.arraycopy(data, curPos, temp, 0, temp.length);
		String theLastUpdateTime = FormatTransfer.bytesToString(temp);
		System.out.println("theLastUpdateTime ==== " + theLastUpdateTime);
		curPos += temp.length;

		temp = new byte[16];
		System.arraycopy(data, curPos, temp, 0, temp.length);
		String theOsRunTime = FormatTransfer.bytesToString(temp);
		System.out.println("theOsRunTime ==== " + theOsRunTime);
		curPos += temp.length;

		// A Java byte is signed, so a raw status of 200 reads as -56 and falls to the handler's
		// default case.
		int devicestatus = data[curPos];
		System.out.println("devicestatus ==== " + devicestatus);

		// The parsed values travel in a Bundle through the handler because this method runs from
		// the onIOCtrl callback.
		Message msg = new Message();
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putString("softwareVersion", softwareVersion + "");
		bundle.putString("deviceVersion", deviceVersion);
		bundle.putString("theLastUpdateTime", theLastUpdateTime);
		bundle.putString("theOsRunTime", theOsRunTime);
		bundle.putInt("devicestatus", devicestatus);
		msg.setData(bundle);
		// send
		handler.sendMessage(msg);

	}

	/**
	 * show a loading dialog with the given string resource
	 */
	public void showprogressDialog(int text) {
		// A new dialog is built on every call and replaces the field's earlier reference.
		LoadingDlg = new CustomProgressDialog(DevVersionActivity.this,
				getResources().getString(text));
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}

	public void dissprogressDialog() {
		// The field is null until the first onConnecting, for example when onIOCtrl or
		// onDisconnected arrives before it.
		if (LoadingDlg != null) {
			LoadingDlg.dismiss();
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

}
