/*
 * Screen that collects a device's name, login user and password, checks them, then registers a new
 * device or edits an existing one on a server and mirrors the outcome into the local tb_device
 * table. onCreate reads the launching intent's extras and fills in defaults, and the "over" button
 * validates the fields and calls addDevice, which picks addDev when the style extra is 0 and
 * editDev otherwise. Each of those builds a JSON body, hands it to Function.connectServer and
 * reads the reply later on the main thread through a Handler, turning the numeric result code into
 * a toast. On success addDev stores the device row and registers its GID with GlnkClient, while
 * editDev rewrites name, user and password on rows matched by _reserve1.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.data.UrlData;
import com.talretix.lynkn.db.DBService;
import com.talretix.lynkn.utils.CheckString;
import com.talretix.lynkn.utils.CodeCUtils;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.Function;
import com.talretix.lynkn.utils.SerChedDevAdpter;
import com.talretix.lynknpro.R;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDevActivity extends Activity {
	private EditText devname, devuid, username, userpassword;
	private ProgressDialog mLoadingDlg;
	private TextView channel;
	/**
	 * Channel count from the intent; it is only displayed in the channel text view.
	 */
	private int mychannels;
	private LinearLayout over;
	private ImageView backImageView;// 返回图片

	private ListView listview = null;
	private SerChedDevAdpter adapter = null;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private LanSearcher lanSearcher = null;
	private boolean searching = false;

	/**
	 * Sent to the server as the edit target by editDev and used by it as the _reserve1 key for the
	 * local update.
	 */
	private String myuid = "";
	/**
	 * Device UID sent as "dev" when adding and stored as _gid; replaced by the typed UID when
	 * manual entry is on.
	 */
	private String mydid = "";
	/**
	 * Row loaded from tb_device when the intent carries a non-blank "_id"; save uses it to decide
	 * between insert and update.
	 */
	private HashMap<String, Object> dev = null;
	// 0为添加设备,1为修改设备
	private int add_or_edit = 0;
	/**
	 * Device id returned by the server after a successful add; save stores it in _reserve1.
	 */
	private String dev_did = "";
	private CustomProgressDialog LoadingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddev);
		System.out.println("ccccccccccccccccccccc");
		backImageView = (ImageView) findViewById(R.id.adddev_back);
		channel = (TextView) findViewById(R.id.dev_name);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The on-screen back arrow returns to SerchedActivity, while the hardware back key
				// in onKeyDown goes to DeviceListActivity.
				Intent intent = new Intent(AddDevActivity.this,
						SerchedActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		devname = (EditText) findViewById(R.id.adddev_devname);
		devuid = (EditText) findViewById(R.id.adddev_uid);
		username = (EditText) findViewById(R.id.adddev_username);
		userpassword = (EditText) findViewById(R.id.adddev_password);
		over = (LinearLayout) findViewById(R.id.adddev_over);
		// Every read here assumes the launching intent carries an extras bundle; without one
		// getExtras() returns null and these calls throw.
		myuid = getIntent().getExtras().getString("myuid");
		mydid = getIntent().getExtras().getString("mydid");

		mychannels = getIntent().getExtras().getInt("mychannels");
		// 0为添加设备,1为修改设备
		add_or_edit = getIntent().getExtras().getInt("style");
		// When false the UID comes from the "mydid" extra and its field is locked; when true the
		// user may type a UID, which replaces mydid on submit.
		final boolean shoudong = getIntent().getExtras().getBoolean("shou");

		devuid.setText(mydid);
		System.out.println("mychannels------------>devchannels" + mychannels);
		System.out.println("mydid------------>devchannels" + mydid);
		channel.setText(mychannels + "");

		if (!shoudong) {
			// A null key listener stops the keyboard from editing the field while it still shows
			// the text.
			devuid.setKeyListener(null);
		}
		setDefaulName();

		over.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String dev_name = devname.getText().toString();
				String dev_username = username.getText().toString();
				String dev_password = userpassword.getText().toString();
				// Checks run in order and only the first failure shows its toast; the request is
				// sent only when name, user and password all pass.
				if (dev_name.length() == 0) {
					showToast(R.string.devname_null);
				} else {
					if (!CheckString.checkDevname(dev_name)) {
						showToast(R.string.lllgal_dev_names);
					} else {
						if (!CheckString.checkDevuser(dev_username))
							showToast(R.string.lllgal_dev_name);
						else {
							if (!CheckString.checkDevpwd(dev_password))
								showToast(R.string.lllgal_dev_password);
							else {
								if (shoudong) {
									mydid = devuid.getText().toString();
								}
								addDevice(mydid, dev_name, dev_username,
										dev_password, myuid);
							}
						}
					}
				}

			}
		});
	}

	/**
	 * 设置默认名称
	 */
	public void setDefaulName() {
		// Missing extras fall back to "Device" as the name, "admin" as the user and an empty
		// password.
		String mydevname = getIntent().getExtras().getString("mydevname");
		String mydevuser = getIntent().getExtras().getString("mydevuser");
		String mydevpwd = getIntent().getExtras().getString("mydevpwd");

		if (mydevname == null) {
			devname.setText("Device");
		} else {
			devname.setText(mydevname);
		}

		if (mydevuser == null) {
			username.setText("admin");
		} else {
			username.setText(mydevuser);
		}

		if (mydevpwd == null) {
			userpassword.setText("");
		} else {
			userpassword.setText(mydevpwd);
		}
	}

	private void addDevice(String uid, String devname, String devusername,
			String password, String did) {
		// The values shown are refreshed from the stored row, but the strings already passed into
		// this method are the ones that get sent.
		String id = this.getIntent().getStringExtra("_id");
		if (id != null && !"".equals(id.trim())) {

			DBService db = new DBService(this);

			dev = db.queryDevice(
					"select * from tb_device where _id=?", new String[] { id });
			db.close();

			username.setText(dev.get("_username") + "");
			userpassword.setText(dev.get("_passwd") + "");

		}
		if (add_or_edit == 0) {
			// add_or_edit=0为添加设备 ,1为修改设备
			addDev(uid, devname, devusername, password);

		} else {
			// The edit request uses the myuid field, not the uid argument.
			editDev(myuid, devname, devusername, password);
		}

	}

	/**
	 * Returns false only when gid is null or blank, so nothing is written then. It inserts when no
	 * row was loaded or the loaded row's _gid differs, e.g. a loaded _gid "A" with a new gid "B"
	 * adds a second row rather than changing the first. Otherwise it updates the loaded row by its
	 * _id and keeps its stored _port. ip, version and type are always empty, channels is 1 and
	 * deviceNo lands in _reserve1.
	 */
	private boolean save(String gid, String deviceNo, String name,
			String user, String pwd) {

		boolean b = false;
		System.out.println("deviceNo ==== " + deviceNo + "devnames ==="
				+ name + "UID ==== " + gid);
		if (gid != null && !"".equals(gid.trim())) {
			String ip = "";
			String port = "";
			int channels = 1;

			int alarmSW = 0;
			int alarmCount = 0;
			int validation = 0;
			String version = "";
			String type = "";
			DBService db = new DBService(this);

			if (dev == null) {
				System.out.println("添加设备------------------->设备为空");
			} else {
				System.out.println("qqqq------------------->设备不为空");
			}
			if (dev == null || !gid.equals(dev.get("_gid"))) {
				System.out.println("insert");
				// On insert _port is written as an empty string.
				db.executeSQL(
						"insert into tb_device (_id,_name,_gid,_ip,_port,_username,_passwd,_channels,_alarmSW,_alarmCount,_validation,_status,_version,_type,_descrip,_reserve1) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { null, name, gid, ip, "", user, pwd,
								channels, alarmSW, alarmCount, validation, "",
								version, type, "", deviceNo });

			} else {

				System.out.println("update");
				port = (dev.get("_port") + "");
				db.executeSQL(
						"update tb_device set _name=?,_gid=?,_ip=?,_port=?,_username=?,_passwd=?,_channels=?,_alarmSW=?,_alarmCount=?,_validation=?,"
								+ "_status=?,_version=?,_type=?,_descrip=?,_reserve1=? where _id=?",
						new Object[] { name, gid, ip, port, user, pwd,
								channels, alarmSW, alarmCount, validation, "",
								version, type, "", deviceNo, dev.get("_id") });
			}
			db.close();

			db.close();
			b = true;
		}
		return b;
	}

	/**
	 * The account name comes from "userinfo" for a telephone login or from the stored openids for
	 * a weixin login; for any other login_type it stays null and jsonString sends it as the JSON
	 * string "null".
	 */
	public void addDev(String uid, String devname, String devuser, String pwd) {
		
		String username = null;
		SharedPreferences myinfo = this.getSharedPreferences("elec_login",MODE_PRIVATE);
		String type=myinfo.getString("login_type", "");
		System.out.println("type ================== "+type);
		if(type.equals("telephone")){
			System.out.println("telephone login");
			SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
			username = userinfo.getString("username", "");
		}else if(type.equals("weixin")){
			System.out.println("weixin login");
			SharedPreferences weixinLogininfo = getSharedPreferences("weixinLogininfo", MODE_PRIVATE);
			username = weixinLogininfo.getString("openids", "");
		}
		System.out.println("username ====== "+username);
		String dchanums = "1";
		String gwflag = "1";
		String pushflag = "1";
		// Every value, including the fixed "1" flags, is sent as a quoted JSON string.
		String content = "{\"ua\":" + jsonString(username) + ",\"dev\":" + jsonString(uid)
				+ ",\"dname\":" + jsonString(devname) + ",\"duser\":" + jsonString(devuser)
				+ ",\"dpwd\":" + jsonString(pwd) + ",\"dchanums\":" + jsonString(dchanums)
				+ ",\"gwflag\":" + jsonString(gwflag) + ",\"pushflag\":"
				+ jsonString(pushflag) + "}";
		String url = UrlData.ADDDEVICE;

		showprogressDialog(R.string.adding);
		final Function function = new Function();
		try {
			function.connectServer(url, content, 7);
			// The reply is read once connectServer reports it done (checked every 1000 ms from
			// 3000 ms on); a request that failed leaves the result empty, and the default failure
			// toast shows.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!function.get()) {// 回复未到, 稍后再读
						new Handler().postDelayed(this, 1000);
						return;
					}
					String result = function.getAddDevice();
					dev_did = function.get_addDev_did();
					System.out.println("----------------->result= " + result);
					System.out.println("----------------->dev_did= " + dev_did);
					// fid stays 0 when there is no result, which falls into the default failure
					// toast.
					int fid = 0;
					if (result != null) {
						fid = CodeCUtils.stringToint(result);
						System.out.println("----------------->fid= " + fid);
					}
					// Dismissed before the switch so the dialog closes on every result code.
					dissprogressDialog();
					switch (fid) {
					case 1:
						// The server's dev_did becomes the row's _reserve1 and uid its _gid. Only
						// when the row is saved is the GID added to GlnkClient and the screen
						// left; a blank uid leaves the user here with no toast.
						boolean suc = save(uid, dev_did, devname, devuser, pwd);
						
						System.out.println("uid,dev_did,devname "+uid +" "+dev_did+" "+devname);
						if (suc) {
							System.out.println("gid ===== "+uid);
							GlnkClient.getInstance().addGID(uid);

							// Set before finish so a caller started for a result receives
							// RESULT_OK.
							setResult(RESULT_OK);
							showToast(R.string.dev_add_sucess);
							dissprogressDialog();
							Intent intent = new Intent(AddDevActivity.this,
									DeviceListActivity.class);
							startActivity(intent);
							finish();
						}
						break;
					// Codes 2 to 7 each map to their own message; any other value, including 0,
					// shows dev_add_result01.
					case 2:
						showToast(R.string.dev_add_result03);
						break;
					case 3:
						showToast(R.string.dev_add_result04);
						break;
					case 4:
						showToast(R.string.dev_add_result05);
						break;
					case 5:
						showToast(R.string.dev_add_result06);
						break;
					case 6:
						showToast(R.string.dev_add_result07);
						System.out.println("-------------------->添加失败，设备已经存在");
						break;
					case 7:
						showToast(R.string.dev_add_result08);
						break;
					default:
						showToast(R.string.dev_add_result01);
						break;
					}
				}
			}, 3000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same account lookup as addDev, but the body names the device by "did" and adds
	 * share, talk, voice and rec flags, all "1".
	 */
	public void editDev(String did, String devname, String user, String pwd) {
		
		String username = null;
		SharedPreferences myinfo = this.getSharedPreferences("elec_login",MODE_PRIVATE);
		String type=myinfo.getString("login_type", "");
		System.out.println("type ================== "+type);
		if(type.equals("telephone")){
			System.out.println("telephone login");
			SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
			username = userinfo.getString("username", "");
		}else if(type.equals("weixin")){
			System.out.println("weixin login");
			SharedPreferences weixinLogininfo = getSharedPreferences("weixinLogininfo", MODE_PRIVATE);
			username = weixinLogininfo.getString("openids", "");
		}
		System.out.println("username ====== "+username);
		String dchanums = "1";
		String gwflag = "1";
		String pushflag = "1";
		String shareflag = "1";
		String talkflag = "1";
		String voiceflag = "1";
		String recflag = "1";

		String content = "{\"ua\":" + jsonString(username) + ",\"did\":" + jsonString(did)
				+ ",\"dname\":" + jsonString(devname) + ",\"duser\":" + jsonString(user)
				+ ",\"dpwd\":" + jsonString(pwd) + ",\"dchanums\":" + jsonString(dchanums)
				+ ",\"pushflag\":" + jsonString(pushflag) + ",\"shareflag\":"
				+ jsonString(shareflag) + ",\"talkflag\":" + jsonString(talkflag)
				+ ",\"voiceflag\":" + jsonString(voiceflag) + ",\"recflag\":"
				+ jsonString(recflag) + "," + "\"gwflag\":" + jsonString(gwflag) + "}";
		String url = UrlData.EDITDEVICE;

		showprogressDialog(R.string.dev_editing);
		final Function function = new Function();
		try {
			function.connectServer(url, content, 6);
			// Same wait for the reply as addDev; a failed request is treated as a network failure
			// through the default case.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!function.get()) {// 回复未到, 稍后再读
						new Handler().postDelayed(this, 1000);
						return;
					}
					String result = function.getDev_edit();
					System.out.println("----------------->result= " + result);
					int fid = 0;
					if (result != null) {
						fid = CodeCUtils.stringToint(result);
						System.out.println("----------------->fid= " + fid);
					}
					dissprogressDialog();
					switch (fid) {
					case 1:
						showToast(R.string.dev_edit_success);
						// Three separate updates all keyed by _reserve1 equal to did; if no row
						// matches, the local table is left unchanged while the success toast has
						// already shown.
						DBService db = new DBService(AddDevActivity.this);
						System.out.println("devname ==== "+devname);

						db.executeSQL("update tb_device set _name=? where _reserve1=?", new String[] {
								devname, did});
						db.executeSQL("update tb_device set _username=? where _reserve1=?", new String[] {
								user, did});
						db.executeSQL("update tb_device set _passwd=? where _reserve1=?", new String[] {
								pwd, did});
						Intent intent = new Intent(AddDevActivity.this,
								DeviceListActivity.class);
						startActivity(intent);
						finish();
						break;
					case 2:
						showToast(R.string.dev_edit_fialed);
						break;
					case 3:
						showToast(R.string.dev_edit_err);
						break;
					case 4:
						showToast(R.string.dev_edit_not_found_dev);
						break;
					case 5:
						showToast(R.string.dev_edit_not_found_user);
						break;
					// -1 and any unlisted code show the same network failure message.
					case -1:
						showToast(R.string.dev_del_fialed_net);
						break;
					default:
						showToast(R.string.dev_del_fialed_net);
						break;
					}
				}
			}, 3000);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * JSONObject.quote escapes quotes, backslashes and control characters and adds the surrounding
	 * quotes, so typed text cannot break the JSON built by hand, e.g. ab"c becomes "ab\"c".
	 */
	private static String jsonString(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * Plain ProgressDialog pair kept apart from the custom dialog used while requests run.
	 */
	public void showmyDialog(int text) {
		mLoadingDlg = ProgressDialog.show(this, "", getString(text));
	}

	public void dissmyDialog() {
		if (mLoadingDlg != null) {
			mLoadingDlg.dismiss();
		}
	}

	/**
	 * Each call replaces the LoadingDlg reference, so dissprogressDialog dismisses only the most
	 * recently shown dialog.
	 */
	public void showprogressDialog(int text) {
		LoadingDlg = new CustomProgressDialog(this, getResources().getString(
				text));
		// Touches outside the dialog do not close it while a request is in progress.
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}

	public void dissprogressDialog() {
		if (LoadingDlg != null) {
			LoadingDlg.dismiss();
		}
	}

	public void showToast(int text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 按键监听，返回键回到设备列表
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so keys other than BACK are also reported as handled and go
		// no further.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			Intent intent = new Intent(AddDevActivity.this,
					DeviceListActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
		return true;
	}

}
