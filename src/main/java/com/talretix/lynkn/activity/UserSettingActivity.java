/*
 * Changes a device account's password in two stages: first on the device over a GlnkChannel, then
 * on the app server and in the local device table. Saving opens a channel authenticated with the
 * old password. Once the channel is authorized, a fixed-size request holding the user, old
 * password and new password is sent, and the device's reply decides whether the server update
 * starts. The server call runs through Function and is polled on a worker thread, whose outcome
 * code reaches editHandler on the UI thread. The channel, the isrun flag and the password fields
 * are shared between these callbacks, and onDestroy stops both the channel and the polling.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talretix.lynkn.data.UrlData;
import com.talretix.lynkn.db.DBService;
import com.talretix.lynkn.utils.CodeCUtils;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.DeviceSettingInterface;
import com.talretix.lynkn.utils.FormatTransfer;
import com.talretix.lynkn.utils.Function;
import com.talretix.lynknpro.R;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends Activity implements
		DeviceSettingInterface {

	private LinearLayout add, userBg;
	private LinearLayout save;
	private ImageView back, addpoint;
	private EditText oldpassword, newpassword;
	private EditText username;

	/**
	 * Filled from the launching intent's extras in initUI; did keys both the server request and
	 * the local table rows.
	 */
	private String did = "", uid = "", user = "", pwd = "";
	private int channel = 0;
	private String devname = "";
	private int channalType = 0;
	/**
	 * Captured from the text fields in savePwd and read later by createChannel, packetSetRepMsg
	 * and the RESET_PWD_SUCEESS branch, so they must stay unchanged while a save is in flight.
	 */
	private String old_pwd = "", new_pwd = "";

	private GlnkChannel liveChannel = null;
	/**
	 * Keeps the server polling thread in editDev looping; cleared by that thread once a result
	 * arrives and by onDestroy.
	 */
	private boolean isrun = true;

	private static final int RESET_PWD_SUCEESS = 1;
	private CustomProgressDialog LoadingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		initUI();
	}

	private void initUI() {
		add = (LinearLayout) findViewById(R.id.user_setting_add);
		userBg = (LinearLayout) findViewById(R.id.user_setting_user_bg);
		save = (LinearLayout) findViewById(R.id.user_setting_save);
		back = (ImageView) findViewById(R.id.user_setting_back);

		oldpassword = (EditText) findViewById(R.id.user_setting_oldpwd);
		newpassword = (EditText) findViewById(R.id.user_setting_newpwd);
		username = (EditText) findViewById(R.id.user_setting_username);

		add.setOnClickListener(myOnClickListener);
		save.setOnClickListener(myOnClickListener);
		back.setOnClickListener(myOnClickListener);

		// getExtras() is dereferenced directly, so the activity must be started with extras
		// carrying these keys.
		did = getIntent().getExtras().getString("did");
		uid = getIntent().getExtras().getString("uid");
		user = getIntent().getExtras().getString("user");
		pwd = getIntent().getExtras().getString("pwd");
		devname = getIntent().getExtras().getString("devname");
		channalType = getIntent().getExtras().getInt("channalType");
		channel = getIntent().getExtras().getInt("channel");
		// The account name is shown but cannot be edited; it comes only from the intent.
		username.setFocusable(false);
		username.setText(user);

		System.out.println("did==============" + did);
		System.out.println("uid==============" + uid);
		System.out.println("user==============" + user);
		System.out.println("channalType==============" + channalType);
		System.out.println("channel==============" + channel);
	}

	private void savePwd() {
		old_pwd = oldpassword.getText().toString();
		new_pwd = newpassword.getText().toString();
		// Identical old and new passwords are rejected before any connection is made; two empty
		// fields count as identical.
		if (old_pwd.equals(new_pwd)) {
			showToast(R.string.new_old_password);
		} else {
			showprogressDialog(R.string.pwd_saving);
			// The progress dialog stays up until editHandler handles an outcome message.
			createChannel();
		}
	}

	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The add view also uses this listener but has no case here, so its clicks do nothing.
			switch (v.getId()) {
			case R.id.user_setting_back:
				UserSettingActivity.this.finish();
				break;
			case R.id.user_setting_save:
				savePwd();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created on the activity's thread, so editDev, which shows a dialog, runs there rather than
	 * on whichever thread delivered the device reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESET_PWD_SUCEESS:
				// channel is turned into its decimal text, for example 4 becomes "4", which is
				// sent as dchanums and stored in _channels.
				editDev(did, devname, user, new_pwd, channel + "");
				break;
			default:
				break;
			}
		};
	};

	class MyLiveDataSource extends DataSourceListener2 {

		@Override
		public void onConnecting() {
			System.out.println("onConnecting======================");
		}

		@Override
		public void onConnected(int mode, String ip, int port) {

		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {

		}

		@Override
		public void onDisconnected(int errid) {
			System.out.println("onDisconnected=============" + errid);
			// Any disconnect reports the same failure as a refused reply, code 52, which clears
			// the dialog.
			editHandler.sendEmptyMessage(52);
		}

		@Override
		public void onReConnecting() {

		}

		@Override
		public void onAuthorized(int result) {
			System.out.println("onAuthorized ===== " + result);

			// The set request is sent once the channel reports authorization, carrying the packet
			// built from the current field values.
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
		public void onIOCtrl(int ioType, byte[] data) {
			System.out.println("onio type === " + ioType + "onIOCtrl:  "
					+ Arrays.toString(data));
			// Only password set replies are handled; all other IO traffic is just logged.
			if (ioType == DEV_USER_PWD_CONFIG_SET_RESP) {
				analysisGetRespData(ioType, data);
				System.out.println("设置密码成功");
			}
		}

	}

	public void showToast(final int text) {
		Toast.makeText(UserSettingActivity.this, text, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void createChannel() {
		// An earlier channel is stopped and released first, so repeated saves keep only one open
		// connection.
		if (liveChannel != null) {
			liveChannel.stop();
			liveChannel.release();
		}
		MyLiveDataSource liveSource = new MyLiveDataSource();
		liveChannel = new GlnkChannel(liveSource);
		// The old password typed by the user is the credential for this connection, not the pwd
		// extra.
		liveChannel.setMetaData(uid, user, old_pwd, 0, 2, 2);
		liveChannel.start();
	}

	@Override
	public void getRep(byte[] req) {

	}

	@Override
	public void setRep(byte[] req) {
		// Relies on liveChannel having been set by createChannel; it is called from onAuthorized.
		liveChannel.sendData(DEV_USER_PWD_CONFIG_SET_REQ, req);
	}

	@Override
	public void analysisGetRespData(int type, byte[] data) {
		int set;
		// Only the first byte of the reply is read; the value 1 starts the server update, any
		// other value is the device's refusal.
		set = data[0];
		if (set == 1) {
			handler.sendEmptyMessage(RESET_PWD_SUCEESS);
		} else {
			editHandler.sendEmptyMessage(52);
		}
		System.out.println("set==============" + set);
	}

	@Override
	public byte[] packetGetRepMsg() {
		return null;
	}

	@Override
	public byte[] packetSetRepMsg() {
		// 96 bytes: user, old password and new password, 32 bytes each; longer values are cut
		byte[] data = new byte[96];
		// Each field starts at a fixed offset: 0, 32 and 64. Unused bytes keep the zero they got
		// when the array was created; for example, a user that encodes to 5 bytes fills bytes 0 to
		// 4 and leaves 5 to 31 zero.
		int curPos = 0;

		byte[] userbyte = FormatTransfer.stringToBytes(user);
		System.arraycopy(userbyte, 0, data, curPos, Math.min(userbyte.length, 32));
		curPos = curPos + 32;

		byte[] oldpwdbyte = FormatTransfer.stringToBytes(old_pwd);
		System.arraycopy(oldpwdbyte, 0, data, curPos, Math.min(oldpwdbyte.length, 32));
		curPos = curPos + 32;

		byte[] newpwdbyte = FormatTransfer.stringToBytes(new_pwd);
		System.arraycopy(newpwdbyte, 0, data, curPos, Math.min(newpwdbyte.length, 32));

		return data;
	}

	@Override
	public void analysisSetRespData(int type, byte[] data) {

	}

	public void showprogressDialog(int text) {
		// Any dialog still showing is dismissed first, so only one is on screen and LoadingDlg
		// always refers to the newest.
		dissprogressDialog();
		LoadingDlg = new CustomProgressDialog(UserSettingActivity.this, this
				.getResources().getString(text));
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}

	public void dissprogressDialog() {
		if (LoadingDlg != null) {
			LoadingDlg.dismiss();
		}
	}

	Handler editHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every outcome, whether its code is listed or not, closes the progress dialog first.
			dissprogressDialog();
			switch (msg.what) {
			case 1:
				showToast(R.string.save_pwd_result_1);
				// Code 1 means the server accepted the edit. The local rows whose _reserve1 equals
				// the device id then get the same name, user, password and channel count, each in
				// its own update, before the activity closes.
				DBService db = new DBService(UserSettingActivity.this);
				String did = msg.getData().getString("did");
				String user = msg.getData().getString("user");
				String pwd = msg.getData().getString("pwd");
				String chanums = msg.getData().getString("chanums");
				String devname = msg.getData().getString("devname");
				db.executeSQL("update tb_device set _name=? where _reserve1=?",
						new String[] { devname, did });
				db.executeSQL("update tb_device set _username=? where _reserve1=?",
						new String[] { user, did });
				db.executeSQL("update tb_device set _passwd=? where _reserve1=?",
						new String[] { pwd, did });
				db.executeSQL("update tb_device set _channels=? where _reserve1=?",
						new String[] { chanums, did });

				finish();
				break;
			case 2:
				showToast(R.string.save_pwd_result_2);
				break;
			case 4:
				showToast(R.string.dev_edit_not_found_dev);
				break;
			case 5:
				showToast(R.string.dev_edit_not_found_user);
				break;
			// Codes 50 and 51 come from the polling thread's error-type mapping and 52 from a
			// device-side failure; any code not listed only closes the dialog.
			case 50:
				showToast(R.string.save_pwd_result_01);
				break;
			case 51:
				showToast(R.string.server_not_respone);
				break;
			case 52:
				showToast(R.string.save_pwd_result_2);
				dissprogressDialog();
				break;
			case -1:
				showToast(R.string.dev_del_fialed_net);
				break;
			case 3:
				showToast(R.string.save_pwd_result_2);
				break;
			}
		};

	};

	public void editDev(String did, String devname, String user, String pwd,
			String chanums) {
		// Set again here so the new polling thread runs even after an earlier poll cleared the
		// flag.
		isrun = true;
		String ua = null;

		SharedPreferences sp = getSharedPreferences("elec_login",
				MODE_PRIVATE);
		String type = sp.getString("login_type", "");
		System.out.println("type ================== " + type);

		// The account id ua depends on the stored login type: phone logins send the saved user
		// name and weixin logins the saved openids. For any other type ua stays null and
		// String.valueOf sends the text null.
		if (type.equals("telephone")) {
			System.out.println("telephone login");
			SharedPreferences sp0 = this.getSharedPreferences("userinfo",
					MODE_PRIVATE);
			ua = sp0.getString("username", "");

		} else if (type.equals("weixin")) {
			System.out.println("weixin login");
			SharedPreferences sp1 = this.getSharedPreferences(
					"weixinLogininfo", MODE_PRIVATE);
			ua = sp1.getString("openids", "");
		}

		System.out.println("username ====== " + ua);

		String dchanums = chanums;
		// All feature flags are sent as 1 on every edit.
		String gwflag = "1";
		String pushflag = "1";
		String shareflag = "1";
		String talkflag = "1";
		String voiceflag = "1";
		String recflag = "1";

		String url = UrlData.EDITDEVICE;
		// Replaces the saving dialog with the editing one.
		showprogressDialog(R.string.dev_editing);
		try {
			JSONObject json = new JSONObject();
			json.put("ua", String.valueOf(ua));
			json.put("did", String.valueOf(did));
			json.put("dname", String.valueOf(devname));
			json.put("duser", String.valueOf(user));
			json.put("dpwd", String.valueOf(pwd));
			json.put("dchanums", String.valueOf(dchanums));
			json.put("pushflag", pushflag);
			json.put("shareflag", shareflag);
			json.put("talkflag", talkflag);
			json.put("voiceflag", voiceflag);
			json.put("recflag", recflag);
			json.put("gwflag", gwflag);
			String content = json.toString();
			final Function function = new Function();
			// The request is handed to Function, and the loop below polls it until get() reports a
			// result.
			function.connectServer(url, content, 6);
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isrun) {
						function.sleep();
						if (function.get()) {
							String result = function.getDev_edit();
							System.out.println("----------------->result= "
									+ result);
							int fid = 0;
							if (result == null) {
							} else {
								// A null result leaves fid at 0, which editHandler has no case
								// for.
								fid = CodeCUtils.stringToint(result);
								System.out.println("----------------->fid= "
										+ fid);
							}
							// A transport error overrides the parsed code: error type 1 gives 50
							// and error type 2 gives 51. So a result of "1" with error type 2
							// still shows the no-response toast.
							switch (function.getErrorType()) {
							case 1:
								fid = 50;
								break;
							case 2:
								fid = 51;
								break;
							}
							System.out.println("edit chanums===============" + chanums);
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("did", did);
							bundle.putString("user", user);
							bundle.putString("devname", devname);
							bundle.putString("pwd", pwd);
							bundle.putString("chanums", chanums);
							message.what = fid;
							message.setData(bundle);
							editHandler.sendMessage(message);
							// One message is sent per result, and clearing the flag ends the loop.
							isrun = false;
						}
					}
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling loop; the channel is then stopped and released as well.
		isrun = false;
		if (liveChannel != null) {
			liveChannel.stop();
			liveChannel.release();
		}
	}

}
