/*
 * Runs the last step of access-point setup. It opens a channel to the device whose id arrives in
 * the "myuid" extra and, once the channel is authorized, sends that device the Wi-Fi name and
 * password stored in the "wifi" preferences. The device's type 10011 reply comes back through the
 * channel listener, which stops the progress animation and posts message 2 (success) or 3
 * (failure) to the main-thread handler. On success the handler rejoins the phone to that saved
 * network and lists the device; tapping its row opens NewAddDevActivity. The volatile isrun flag
 * lets the callbacks stop the background thread that animates the round progress bar.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.db.DBService;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.DeviceSettingInterface;
import com.talretix.lynkn.utils.FormatTransfer;
import com.talretix.lynkn.utils.RoundProgressBar;
import com.talretix.lynkn.utils.SerChedDevAdpter;
import com.talretix.lynknpro.R;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * OnLanSearchListener callbacks feed the shared device list, and DeviceSettingInterface supplies
 * the build-and-send methods used once the channel is authorized.
 */
public class ApserchedActivity extends Activity implements OnLanSearchListener,
		DeviceSettingInterface {
	private ListView listview = null;

	private SerChedDevAdpter adapter = null;
	/**
	 * Each entry is a map with a "gid" key and, for LAN search results, an "ip" key. It is filled
	 * by onSearched and by handler case 2, and shown through the adapter built in addContent.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private LanSearcher lanSearcher = null;
	private boolean searching = false;
	private ProgressDialog mLoadingDlg;
	/**
	 * Starts as the device id from the intent and is used by createChannel. Tapping a row
	 * overwrites it with that row's text.
	 */
	private String myuid = "";
	private HashMap<String, Object> dev = null;
	/**
	 * Handler message codes kept apart from 2 and 3, which onIOCtrl posts for success and failure.
	 */
	private final static int STARTSEARCH = 4;
	private final static int REFRESH = 5;
	private final static int RESEARCH = 6;
	private GlnkChannel liveChannel = null;
	private TextView serchTitle;

	private CustomProgressDialog LoadingDlg;
	private WifiManager mWifi;
	private String WifiMac;
	private ImageView backImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ap_three);
		serchTitle = (TextView) findViewById(R.id.ap_two_title);
		backImageView = (ImageView) findViewById(R.id.ap_two_back);
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApserchedActivity.this,
						ApSetTwoActivity.class);
				ApserchedActivity.this.startActivity(intent);
				ApserchedActivity.this.finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		// This must run before createChannel, because setMetaData reads myuid at call time.
		myuid = getIntent().getExtras().getString("myuid");
		createChannel();
		listview = (ListView) findViewById(R.id.serche_dev_list);
		listview.setOnItemClickListener(ListClickListener);
		System.out.println("----------------->1");
		System.out.println("----------------->2");
		mRoundProgressBar1 = (RoundProgressBar) findViewById(R.id.ap_roundProgressBar1);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateStatus();
		System.out.println("----------------->3");
	}

	private OnItemClickListener ListClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			System.out.println("------------------------>开始添加设备"
					+ position);
			// The visible device name is the id handed on as "mydid", so the row text must hold
			// the id itself.
			TextView text = (TextView) view.findViewById(R.id.dev_name);
			myuid = text.getText().toString();
			Intent i = new Intent(ApserchedActivity.this,
					NewAddDevActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("mydid", myuid);
			mBundle.putInt("style", 0);
			mBundle.putBoolean("shou", false);
			mBundle.putInt("mychannels", 1);
			i.putExtras(mBundle);
			startActivity(i);
			ApserchedActivity.this.finish();

		}
	};

	private OnItemSelectedListener List0SelectClickListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			System.out.println("-------------------->控件被选中");
			parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			System.out.println("-------------------->控件被选中");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

			System.out.println("-------------------->控件未被被选中");
		}
	};

	/**
	 * The DBService is opened and closed around the refresh, but the inner overload does not use
	 * it. It only notifies the adapter, and does nothing before addContent has created one.
	 */
	private void updateStatus() {
		DBService db = new DBService(this);
		updateStatus(db);
		db.close();
	}

	private void updateStatus(DBService db) {

		if (adapter != null) {

			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops and then releases the channel so its callbacks stop before the activity is gone.
		if (liveChannel != null) {
			liveChannel.stop();
			liveChannel.release();

		}
	}

	/**
	 * 添加内容
	 */
	private void addContent() {
		// 把list数据绑定到Adapter,通过Adapter控制显示到ListView
		adapter = new SerChedDevAdpter(this, list);
		// A new adapter is built over the same list on each call, so the view shows every entry
		// added so far.
		listview.setAdapter(adapter);

	}

	// 当搜索到的时候回调到这个方法，参数说明：gid
	// 为设备号，ip为局域网IP地址。把搜索到的设备加入列表
	@Override
	public void onSearched(String gid, String ip) {

		// This only appends to the list. The view catches up when onSearchFinish posts REFRESH,
		// which calls notifyDataSetChanged.
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("gid", gid);
		m.put("ip", ip);
		System.out.println("gid ------------ >" + gid);
		System.out.println("ip ------------ >" + ip);
		list.add(m);
	}

	// 搜索完成时回调
	@Override
	public void onSearchFinish() {
		System.out.println("onSearchFinish");
		// The handler was created while the activity was constructed on the main thread, so
		// REFRESH runs its UI updates there.
		handler.sendEmptyMessage(REFRESH);

	}

	public void showmyDialog(int msg) {
		mLoadingDlg = ProgressDialog.show(this, "", this.getString(msg));

	}

	public void dissmyDialog() {

		if (mLoadingDlg != null)
			mLoadingDlg.dismiss();
	}

	public void showToast(int msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showprogressDialog(int txt) {
		LoadingDlg = new CustomProgressDialog(this, getResources().getString(
				txt));
		// Touching outside the dialog does not close it; only dissprogressDialog does.
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}

	public void dissprogressDialog() {
		if (LoadingDlg != null)
			LoadingDlg.dismiss();
	}

	@Override
	public void createChannel() {

		// A new channel is built for whatever id myuid holds now. Calling this again replaces the
		// liveChannel reference.
		System.out.println("myuid===============================>" + myuid);
		MyLiveDataSource liveSource = new MyLiveDataSource();
		liveChannel = new GlnkChannel(liveSource);
		liveChannel.setMetaData(myuid, "admin", "", 0, 2, 2);
		liveChannel.start();
	}

	class MyLiveDataSource extends DataSourceListener2 {
		@Override
		public void onConnecting() {
			System.out.println("onConnecting======================");
			// Starts the progress animation thread as soon as the connection attempt begins.
			showProcess();
		}

		@Override
		public void onConnected(int mode, String ip, int port) {

		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {

		}

		@Override
		public void onDisconnected(int errcode) {

			System.out.println("onDisconnected======================" + errcode);

		}

		@Override
		public void onReConnecting() {

		}

		@Override
		public void onAuthorized(int result) {

			System.out.println("onAuthorized ===== " + result);
			// The Wi-Fi credentials are sent once authorization is reported. The result value is
			// printed but does not gate the send.
			setRep(packetSetRepMsg());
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
		public void onIOCtrl(int type, byte[] data) {

			System.out.println("apset======type === " + type + "onIOCtrl:  "
					+ Arrays.toString(data));

			// Only type 10011 is acted on, and its payload is read as an int where 0 means
			// success. isrun is cleared first so the progress thread stops before the handler sets
			// the bar to 100.
			if (type == 10011) {
				int ret = FormatTransfer.hBytesToInt(data);
				System.out.println("ap ret ==========" + ret);
				isrun = false;
				if (ret == 0) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				}

			}

		}
	}

	@Override
	public void setRep(byte[] data) {
		System.out.println("=============================senddata");
		// The credentials packet goes out as command type 10010. The device's verdict arrives
		// later in onIOCtrl as type 10011.
		liveChannel.sendData(10010, data);
	}

	@Override
	public byte[] packetSetRepMsg() {
		// Layout is 68 bytes: SSID at offset 0 in a 32-byte slot, password from offset 32. An SSID
		// longer than 32 bytes spills into the password slot, and a password longer than 36 bytes
		// lengthens the message to hold it.
		int MSG_LENGTH = 68;
		// Example: SSID "home" (4 bytes) fills offsets 0–3, offsets 4–31 stay zero, and an 8-byte
		// password fills 32–39. The remaining bytes up to 67 stay zero.
		byte[] data = new byte[MSG_LENGTH];
		int curPos = 0;
		String ssid = getssid();
		String pwd = getssidpwd();
		System.out.println("ssids:" + ssid);
		byte[] msg_ssid = FormatTransfer.stringToBytes(ssid);
		System.arraycopy(msg_ssid, 0, data, curPos, msg_ssid.length);
		curPos += 32;
		byte[] msg_pwd = FormatTransfer.stringToBytes(pwd);
		// Example: a 40-byte password needs 32 + 40 = 72 bytes, so the array is grown from 68 to
		// 72 with the first 68 bytes kept.
		if (curPos + msg_pwd.length > data.length)
			data = Arrays.copyOf(data, curPos + msg_pwd.length);// WPA密码最长63字节
		System.arraycopy(msg_pwd, 0, data, curPos, msg_pwd.length);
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

	}

	/**
	 * The code argument is not read. This only opens a fresh channel for the current myuid.
	 */
	public void send(String code) {
		createChannel();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case RESEARCH:
				int ret = lanSearcher.start();
				System.out.println("lanSearcher.start: " + ret);
			// Success path. It reconnects the phone to the stored network, then adds a row for the
			// configured device and binds the list view.
			case 2:
				showToast(R.string.ap_setting_over);
				serchTitle.setText(getResources().getString(
						R.string.ap_setting_over));
				System.out.println("send wifi success");
				connectWifi(getssid(), getssidpwd());

				HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("gid", myuid);
				System.out.println("gid ------------ >" + myuid);

				// This entry carries only "gid", with no "ip", unlike entries from onSearched.
				list.add(m);
				addContent();
				isrun = false;
				mRoundProgressBar1.setProgress(100);

				break;
			// Failure path. Only the title and progress bar change; the list stays as it was.
			case 3:

				showToast(R.string.ap_setting_failed);
				serchTitle.setText(getResources().getString(
						R.string.ap_setting_failed));
				isrun = false;
				mRoundProgressBar1.setProgress(100);
				break;
			case STARTSEARCH:
				serchTitle.setText(getResources().getString(
						R.string.ap_setting_over));
				break;
			// Reached after a LAN search finishes. It refreshes whatever onSearched has appended.
			case REFRESH:
				updateStatus();
				showToast(R.string.serched);
				isrun = false;
				mRoundProgressBar1.setProgress(100);
				break;
			}
		}
	};

	/**
	 * Returns "" when nothing was saved under "wifi_ssid". The password getter below behaves the
	 * same way.
	 */
	public String getssid() {
		String ssid = getSharedPreferences("wifi", Context.MODE_PRIVATE)
				.getString("wifi_ssid", "");
		return ssid;
	}

	public String getssidpwd() {
		String ssidpwd = getSharedPreferences("wifi", Context.MODE_PRIVATE)
				.getString("wifi_ssidpwd", "");
		return ssidpwd;
	}

	public void connectWifi(String wifiname, String wifipassword) {
		// The dialog opened here is closed by addNetWork, either at once on failure or after
		// DELAY_TIME on success.
		showprogressDialog(R.string.ap_setting_connect_wifi);
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// 判断wifi是否开启
		if (!mWifi.isWifiEnabled()) {
			mWifi.setWifiEnabled(true);
			System.out.println("=====================>wifi 没有开启");

		} else {
			System.out.println("=====================>wifi 已经开启");

		}

		WifiInfo wifiInfo = mWifi.getConnectionInfo();// 取得WifiInfo对象
		WifiMac = wifiInfo.getMacAddress();// 得到mac地址
		// Stores a readable placeholder when the platform reports no MAC address.
		if (null == WifiMac)
			WifiMac = "No Wifi Device";
		WifiConfiguration cfg = null;

		// Type 3 selects the WPA branch in CreateWifiInfo. It returns null when the SSID is not
		// among the saved networks, which leads to the toast below.
		cfg = CreateWifiInfo(wifiname, wifipassword, 3);
		if (cfg != null) {
			System.out.println("configuration=======================is not null");
			addNetWork(cfg);
		} else {
			showToast(R.string.ap_ssid_add);
			System.out.println("configuration=======================is null");
		}
	}

	public void addNetWork(WifiConfiguration configuration) {
		int wcgID = mWifi.addNetwork(configuration);
		// Passing true to enableNetwork also disables the other configured networks, which steers
		// the phone to this one.
		boolean enabled = mWifi.enableNetwork(wcgID, true);
		if (enabled) {
			System.out.println("配置成功==================");
			Handler handler = new Handler();
			// On success the dialog stays up for DELAY_TIME (10 s), giving the connection time to
			// come up.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					dissprogressDialog();

				}

			}, DELAY_TIME);
		} else {
			dissprogressDialog();
			System.out.println("配置失败==================");
		}
	}

	public WifiConfiguration CreateWifiInfo(String ssid, String password,
			int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// Android stores SSIDs wrapped in double quotes, so "home" becomes "\"home\"". IsExsits
		// compares against the same quoted form.
		config.SSID = "\"" + ssid + "\"";
		System.out.println("ssid======================配置" + ssid);

		// only networks already saved on the device are configured
		WifiConfiguration tempConfig = this.IsExsits(ssid);
		if (tempConfig == null) {
			System.out.println("======================配置失败");
			return null;
		}

		// nopass
		if (type == 1) {

			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		}
		// wep
		if (type == 2) {

			config.hiddenSSID = true;
			// A quoted WEP key is taken as an ASCII key rather than hex digits.
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;

		}
		// wpa
		if (type == 3) {

			System.out.println("wifiname==========================" + ssid);
			// A quoted preSharedKey is taken as an ASCII passphrase; an unquoted one would be read
			// as hex.
			config.preSharedKey = "\"" + password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);

			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);

			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);

			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;

		}
		// The freshly built config is returned, not the saved one found by IsExsits; the saved one
		// only serves as the presence check.
		return config;
	}

	private WifiConfiguration IsExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = mWifi
				.getConfiguredNetworks();
		// getConfiguredNetworks can return null when Wi-Fi is off; connectWifi may have only just
		// asked for Wi-Fi to be enabled, and the network then counts as not saved.
		if (existingConfigs == null)
			return null;
		for (WifiConfiguration existingConfig : existingConfigs) {
			System.out.println("existingConfig==============" + existingConfig.SSID);
			System.out.println("existingConfig==============curentssid:\"" + SSID + "\"");
			// The first saved network whose quoted SSID matches wins.
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				System.out.println("sssssssssssssspeizhi");
				return existingConfig;
			}
		}
		return null;
	}

	private RoundProgressBar mRoundProgressBar1;

	/**
	 * Milliseconds: 10 * 1000 = 10,000.
	 */
	private final int DELAY_TIME = 10 * 1000;
	/**
	 * Shared by every progress thread. It is reset to 0 only when a thread runs past 100 itself,
	 * so a run stopped early by isrun leaves the last value here.
	 */
	private int progress = 0;// 设置进度初始为0
	/**
	 * Volatile because the progress thread reads it while channel callbacks and the handler clear
	 * it from other threads.
	 */
	private volatile boolean isrun = true;// 处于什么状态

	public void showProcess() {

		// Each call starts another thread, and all of them share progress and isrun.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Adds 3 every 100 ms. Progress goes 3, 6 … 99, 102 (the bar shows 100) and the
				// loop ends there, or earlier when isrun is cleared elsewhere.
				while (isrun) {
					if (progress < 100) {
						progress = progress + 3;
						System.out.println(progress);
						mRoundProgressBar1.setProgress(progress);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					} else {

						// Clearing isrun here also stops any other progress thread still looping.
						isrun = false;
						progress = 0;

						break;
					}
				}
			}

		}).start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leaves the same way as the on-screen back arrow, returning to ApSetTwoActivity with
		// the same slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ApserchedActivity.this,
					ApSetTwoActivity.class);
			ApserchedActivity.this.startActivity(intent);
			ApserchedActivity.this.finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
