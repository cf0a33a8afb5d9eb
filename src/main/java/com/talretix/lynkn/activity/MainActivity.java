/*
 * Runs the login screen: phone-number and password login, WeChat authorization, local entry
 * without a server, registration and password reset, with remembered credentials kept in
 * SharedPreferences. onCreate starts the GlnkClient, resets every stored device's status to 0 and
 * registers each device gid with the client. Each server login builds a JSON string, hands it to
 * Function.connectServer, then polls function.get(): either a Handler runnable re-posted every
 * second after a three-second wait, or a background thread looping while isrun is true. The
 * integer reply code is mapped to toasts, saved login-type flags and a switch to
 * DeviceListActivity, with codes 1, 4 and 5 treated as success.
 */
package com.talretix.lynkn.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.data.UrlData;
import com.talretix.lynkn.db.DBService;
import com.talretix.lynkn.utils.CodeCUtils;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.Function;
import com.talretix.lynknpro.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import glnk.client.GlnkClient;
import glnk.rt.MyRuntime;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MainActivity extends Activity {
	private ImageView weixinlogin, showpwd;
	private Button login, local_login;
	private EditText username, password;
	/**
	 * Holds YES or NO as read from the "isMemory" key of the FILE preferences; YES means onCreate
	 * refills both the user name and the password.
	 */
	private String isMemory = "";// 记住密码的标记
	private ProgressDialog weixinDialog;
	private CheckBox checkBox;
	private TextView forgetPassword, sign;// 忘记密码，注册按钮
	private static String YES = "yes";
	private static String NO = "no";
	/**
	 * The FILE preference file; onCreate opens it, and remenber, forget and remeberUser open it
	 * themselves if it is still null.
	 */
	private SharedPreferences sp = null;
	private SharedPreferences preferences;
	private CustomProgressDialog LoadingDlg;
	/**
	 * Filled from function.getLoginlist() after a successful login(); only its size is read
	 * afterwards.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog mLoadingDlg;
	/**
	 * Static, so the values loaded in onCreate are shared by every instance of this activity.
	 */
	private static String name = "";
	private static String pwd = "";
	/**
	 * Loop flag for the polling thread in tele_login: the login click sets it to true, and it
	 * becomes false once a reply is handled or in onDestroy.
	 */
	private boolean isrun = true;
	private ProgressDialog dialog;

	private IWXAPI api;
	private final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * The IWXAPI created here must exist before the WeChat button calls api.sendReq. onCreate
	 * calls this before the runtime support check, so api is set even when the rest of setup is
	 * skipped.
	 */
	private void regToWx() {// 向微信注册
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity closes only through the confirm
		// dialog's OK button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			createLououtDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 创建退出对话框
	 */
	private void createLououtDialog() {
		// show() is called before getWindow().setContentView, so the custom layout is set after
		// AlertDialog has installed its own content and is not overwritten. setCancelable(false)
		// means only the two buttons can close it.
		final AlertDialog dlg = new AlertDialog.Builder(MainActivity.this).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,quitedialog.xml文件中定义view内容
		window.setContentView(R.layout.quitedialog);
		// 为确认按钮添加事件,执行退出应用操作
		Button ok = (Button) window.findViewById(R.id.dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				MainActivity.this.finish();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_login);
		regToWx();
		// When the runtime is unsupported, only a toast is shown. No listener is attached and
		// fields such as username stay null.
		if (!MyRuntime.supported()) {
			Toast.makeText(this, R.string.phone_not_surport, Toast.LENGTH_SHORT).show();
		} else {
			GlnkClient gClient = GlnkClient.getInstance();
			gClient.init(this.getApplication(), "langtao", "20141101", "1234567890", 1, 1);
			gClient.setStatusAutoUpdate(true);
			gClient.start();
			dialog = new ProgressDialog(this);
			login = (Button) findViewById(R.id.login);
			local_login = (Button) findViewById(R.id.local_login);
			weixinlogin = (ImageView) findViewById(R.id.weixinlogin);
			showpwd = (ImageView) findViewById(R.id.login_showpwd);
			forgetPassword = (TextView) findViewById(R.id.forgetpass);
			sign = (TextView) findViewById(R.id.sign);
			checkBox = (CheckBox) findViewById(R.id.remember);
			checkBox.setOnClickListener(mylistener);
			login.setOnClickListener(mylistener);
			local_login.setOnClickListener(mylistener);
			weixinlogin.setOnClickListener(mylistener);
			showpwd.setOnClickListener(mylistener);
			forgetPassword.setOnClickListener(mylistener);
			sign.setOnClickListener(mylistener);
			username = (EditText) findViewById(R.id.edit_username);
			password = (EditText) findViewById(R.id.edit_password);

			// The remembered values decide the initial form: with isMemory YES, both fields are
			// filled and the box is ticked; otherwise only the user name is restored.
			sp = getSharedPreferences(FILE, MODE_PRIVATE);
			// 通过sp来访问sharedpreference中的name,password,isMemory这些变量
			isMemory = sp.getString("isMemory", NO);
			if (isMemory.equals(YES)) {
				name = sp.getString("name", "");
				pwd = sp.getString("password", "");
				username.setText(name);
				password.setText(pwd);
				checkBox.setChecked(true);
			} else {
				name = sp.getString("name", "");
				username.setText(name);
				checkBox.setChecked(false);
			}
			Editor editor = sp.edit();
			editor.putString(name, username.getText().toString());
			editor.putString(pwd, password.getText().toString());
			editor.commit();

			gClient = GlnkClient.getInstance();
			gClient.init(this.getApplication(), "langtao", "20141101", "1234567890", 1, 1);
			gClient.setStatusAutoUpdate(true);
			// The return code of start() is only printed.
			int ret = gClient.start();
			System.out.println("ret ===== " + ret);
			ArrayList<HashMap<String, Object>> devices = new ArrayList<HashMap<String, Object>>();
			DBService db = new DBService(this);
			// Every stored device's status is reset to 0 before the gids are read. Each row's _gid
			// is turned into a string by concatenation, so a missing value becomes "null".
			db.executeSQL("update tb_device set _status=?", new Object[] { 0 });
			db.queryDevice(devices, "select * from tb_device", null);
			db.close();
			int size = devices.size();
			for (int i = 0; i < size; i++) {
				HashMap<String, Object> map = devices.get(i);
				gClient.addGID("" + map.get("_gid"));
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen becomes visible. On first start it runs after onCreate has
		// already read the device gids, so the gids are registered before DBService.clear is
		// called on tb_device. It also marks DeviceListActivity as not logged in.
		DBService dbService = new DBService(this);
		dbService.clear("tb_device");
		DeviceListActivity.isLogin = false;
	}

	/**
	 * 使用手机号码和密码登录
	 */
	private void login() {
		String url = UrlData.LOGIN;
		final String name = username.getText().toString();
		final String pwd = password.getText().toString();
		String token = getDeviceID();
		// The user name followed by five random digits, for example "13812345678" + "40917".
		String stoken = name + randomNumber(9, 0);
		String content = "{\"ua\":\"" + name + "\",\"up\":\"" + pwd + "\",\"token\":\"" + token + "\",\"plang\":\"1\",\"ptype\":\"3\",\"stoken\":\"" + stoken + "\",\"ugps\":\"0\",\"flag\":\"1\"}";
		try {
			final Function function = new Function();
			function.connectServer(url, content, 2);
			showprogressDialog(R.string.dialog_login);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (!function.get()) {// 回复未到, 稍后再读
						new Handler().postDelayed(this, 1000);
						return;
					}
					dissprogressDialog();
					String result = function.getLoginresult();
					System.out.println("----------------->result= " + result);
					int fid = 0;
					if (result != null) {
						// A null reply leaves fid at 0, which reaches the default branch and shows
						// server_not_respone.
						fid = CodeCUtils.stringToint(result);
						System.out.println("----------------->fid= " + fid);
					}
					switch (fid) {
					case -1:
						showToast(R.string.loginfialedbyinternet);
						break;
					// Success: passes the user name and id 0, saves the credentials through
					// putUserinfo, then finishes this screen with a slide animation.
					case 1:
						Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("user", name);
						bundle.putInt("id", 0);
						putUserinfo(name, pwd);
						intent.putExtras(bundle);
						startActivity(intent);
						System.out.println("------------------->loginname:" + name);
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						showToast(R.string.loginsucess);
						list = function.getLoginlist();
						for (int i = 0; i < MainActivity.this.list.size(); i++) {
							System.out.println("list----------->***");
						}
						break;
					case 2:
						showToast(R.string.loginfailed);
						break;
					case 3:
						showToast(R.string.logincanshu);
						break;
					// Code 4 (already logged in) is handled the same way as code 1.
					case 4:
						System.out.println("----------------->fid the account has logined");
					{
						Intent intent4 = new Intent(MainActivity.this, DeviceListActivity.class);
						Bundle bundle4 = new Bundle();
						bundle4.putString("user", name);
						bundle4.putInt("id", 0);
						putUserinfo(name, pwd);
						intent4.putExtras(bundle4);
						startActivity(intent4);
						System.out.println("------------------->loginname:" + name);
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						showToast(R.string.loginsucess);
						list = function.getLoginlist();
						for (int i = 0; i < MainActivity.this.list.size(); i++) {
							System.out.println("list----------->***");
						}
						break;
					}
					// Same as the success cases, except that no "id" extra is put into the bundle.
					case 5: {
						showToast(R.string.loginsucess);
						Intent intent1 = new Intent(MainActivity.this, DeviceListActivity.class);
						Bundle bundle1 = new Bundle();
						bundle1.putString("user", name);

						putUserinfo(name, pwd);
						intent1.putExtras(bundle1);
						startActivity(intent1);
						System.out.println("------------------->loginname:" + name);
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						showToast(R.string.loginsucess);
						list = function.getLoginlist();
						for (int i = 0; i < MainActivity.this.list.size(); i++) {
							System.out.println("list----------->***");
						}
						break;
					}
					default:
						showToast(R.string.server_not_respone);
						break;
					}
					// For each success code, records in "elec_login" that the last login was by
					// telephone and that no logout has happened.
					if (fid == 1 || fid == 4 || fid == 5) {
						SharedPreferences mysPreferences = getSharedPreferences("elec_login", MODE_PRIVATE);
						Editor editor = mysPreferences.edit();
						editor.putString("login_type", "telephone");
						editor.putBoolean("logout_yes", false);
						editor.commit();
						System.out.println("");
					}
				}
			}, 3000);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void showToast(int text) {
		Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One listener serves every clickable view on the screen and dispatches by view id.
	 */
	View.OnClickListener mylistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.remember:
				// Ticking the box calls remenber, which stores the name, the password and YES.
				// Unticking calls forget, which stores the name and NO but leaves any stored
				// password in place.
				if (checkBox.isChecked()) {
					// 状态选中
					System.out.println("-------------------->checked");
					remenber();
				} else {
					// 状态未选中
					System.out.println("-------------------->not checked");
					forget();
				}

				break;
			case R.id.login:
				String usernames = username.getText().toString();
				String passwords = password.getText().toString();
				// The remember choice is saved before the request is sent. isrun is reset to true
				// so the new polling thread will loop.
				remeberUser(usernames, passwords);
				isrun = true;
				tele_login(usernames, passwords);
				break;
			case R.id.sign:
				Intent intent = new Intent(MainActivity.this, SignActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.forgetpass:
				Intent intent1 = new Intent(MainActivity.this, SignActivity.class);
				Bundle bundle = new Bundle();
				// Opens the same SignActivity as registration, with the extra reset=1.
				bundle.putInt("reset", 1);
				intent1.putExtras(bundle);
				startActivity(intent1);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.weixinlogin:

				// The isweixin flag in "isweixin_user" chooses the path. saveType clears
				// weixin_share/is_share on both paths.
				SharedPreferences preflogined = getSharedPreferences("isweixin_user", Context.MODE_PRIVATE);
				boolean isweixinloged = preflogined.getBoolean("isweixin", false);
				saveType();
				// A returning WeChat user skips authorization. weixin_login is set to true and
				// DeviceListActivity opens, but this screen is not finished.
				if (isweixinloged) {
					SharedPreferences mysPreferences = getSharedPreferences("weixinLogininfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = mysPreferences.edit();
					editor.putBoolean("weixin_login", true);
					editor.commit();
					Intent intent2 = new Intent(MainActivity.this, DeviceListActivity.class);
					startActivity(intent2);
					System.out.println("qqq-------------------->多次微信登录");
				} else {
					System.out.println("qqq-------------------->初次微信登录");
					// First-time WeChat users send an authorization request with scope
					// snsapi_userinfo; the reply is delivered outside this class.
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo_test";
					api.sendReq(req);
					break;
				}
				break;
			case R.id.login_showpwd:
				// 如果开关为显示密码，则点击之后设置为不显示密码，反之亦然
				if (password.getTransformationMethod() == PasswordTransformationMethod.getInstance())
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				break;
			case R.id.local_login:
				// Local login writes 1 to the "setLongin_Type" file, not the "setLonginType" file
				// used after phone login, then opens the device list without a server request.
				setLongin_Type(1);
				Intent intent3 = new Intent(MainActivity.this, DeviceListActivity.class);
				startActivity(intent3);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		}
	};

	/**
	 * Joins five values, each computed as round(random*(max-min)+min). With (9, 0), a random value
	 * of 0.47 gives round(4.23) = 4. Each digit falls in 0..9, but 0 and 9 come up about half as
	 * often as the others because each gets only half a unit of rounding range.
	 */
	public String randomNumber(int max, int min) {
		long randomNum1 = Math.round(Math.random() * (max - min) + min);
		long randomNum2 = Math.round(Math.random() * (max - min) + min);
		long randomNum3 = Math.round(Math.random() * (max - min) + min);
		long randomNum4 = Math.round(Math.random() * (max - min) + min);
		long randomNum5 = Math.round(Math.random() * (max - min) + min);
		String sbNum = randomNum1 + "" + randomNum2 + "" + randomNum3 + "" + randomNum4 + "" + randomNum5;
		System.out.println(sbNum);
		return sbNum;
	}

	/**
	 * Accepts lengths from 5 to 18 inclusive: "abcd" fails and "abcde" passes.
	 */
	public boolean checklong(String pwd) {
		if (pwd.length() > 4 && pwd.length() < 19) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 显示找回的密码
	 * 
	 * @param getpassword
	 */
	private void creategetpassDialog(String getpassword) {
		// The message is the passwordmessage string followed by the password. The OK listener is
		// empty because the button press itself closes the dialog.
		AlertDialog.Builder delDialog = new AlertDialog.Builder(this);
		delDialog.setIcon(android.R.drawable.ic_dialog_info);
		delDialog.setTitle(R.string.passwordtitle);
		String message = getResources().getString(R.string.passwordmessage);
		String show = message + getpassword;
		delDialog.setMessage(show);
		delDialog.setPositiveButton(R.string.passwordok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		delDialog.show();
	}

	/**
	 * 验证手机号码
	 * 
	 * @param phoneNums
	 * @return boolean
	 */
	private boolean judgePhoneNums(String phoneNums) {
		// Both checks must pass: exactly 11 characters, and a match for the mobile-number pattern.
		if (isMatchLength(phoneNums, 11) && isMobileNO(phoneNums)) {
			return true;
		}

		return false;
	}

	/**
	 * 判断一个字符串的位数
	 * 
	 * @param str
	 * @param length
	 * @return boolean
	 */
	public static boolean isMatchLength(String str, int length) {
		if (str.isEmpty()) {
			return false;
		} else {
			return str.length() == length ? true : false;
		}
	}

	/**
	 * 验证手机号码
	 * 
	 * @param mobileNums
	 * @return boolean
	 */
	public static boolean isMobileNO(String mobileNums) {
		// matches() requires the whole string to fit. For example, "13812345678" passes, while
		// "12812345678" fails on its second digit.
		String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobileNums))
			return false;
		else
			return mobileNums.matches(telRegex);
	}

	/**
	 * 获取手机串号
	 * @return
	 */
	public String getDeviceID() {
		// Appending "" turns a null device id into the text "null", so the token is never null.
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId() + "";
		return deviceid;
	}

	private final static String FILE = "saveUserNamePwd";

	/**
	 * 记住密码函数
	 */
	public void remenber() {
		// Called only when the box has just been ticked, so the password branch normally stores
		// the field text.
		if (sp == null)
			sp = getSharedPreferences(FILE, MODE_PRIVATE);
		System.out.println("username.getText().toString() = " + username.getText().toString());
		// 获得用户名，密码
		Editor edit = sp.edit();
		edit.putString("name", username.getText().toString());
		if (checkBox.isChecked())// 记住密码选中
			edit.putString("password", password.getText().toString());
		else
			edit.putString("password", "");
		edit.putString("isMemory", YES);
		edit.commit();// 提交
	}

	/**
	 * 忘记密码函数
	 */
	public void forget() {
		// Because isMemory becomes NO, onCreate will restore only the user name.
		if (sp == null)
			sp = getSharedPreferences(FILE, MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("name", username.getText().toString());
		edit.putString("isMemory", NO);
		edit.commit();
	}

	/**
	 * Stores the credentials in "userinfo", with userlogin 1 and isAuto false. Both telephone
	 * login paths call it on every success code.
	 */
	public void putUserinfo(String username, String password) {
		SharedPreferences mysPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = mysPreferences.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putInt("userlogin", 1);
		editor.putBoolean("isAuto", false);
		editor.commit();
	}

	/**
	 * 验证用户输入的用户名
	 * 
	 * @param username
	 */
	public void checkUser(String username, String password) {
		// Only an invalid number has an effect, which is a toast; a valid number does nothing.
		if (judgePhoneNums(username)) {

		} else {
			showToast(R.string.username_not_fill);
		}
	}

	/**
	 * 注销登录
	 */
	private void quit() {
		String url = UrlData.LOGOUT;
		String content = "{\"ua\":\"" + username.getText().toString() + "\"}";

		String usernames = username.getText().toString();
		String passwords = password.getText().toString();
		// The phone check runs first, so an empty user name fails isMatchLength and shows
		// notphonenumber before the usernamenull branch is reached.
		if (!judgePhoneNums(usernames)) {
			showToast(R.string.notphonenumber);
		} else if (usernames.length() == 0) {
			showToast(R.string.usernamenull);
		} else if (passwords.length() == 0) {
			showToast(R.string.passwordnull);
		} else if (!checklong(passwords)) {
			showToast(R.string.passwordlong);
		} else {
			showprogressDialog(R.string.dialog_login);
			final Function function = new Function();
			try {
				// The poll is posted before connectServer is called; the first check still happens
				// 3 s later, on the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!function.get()) {// 回复未到, 稍后再读
							new Handler().postDelayed(this, 1000);
							return;
						}
						dissprogressDialog();
						String result = function.getLogoutresult();
						int fid = 0;
						if (null != result) {
							fid = CodeCUtils.stringToint(result);
						}
						switch (fid) {
						case -1:
							showToast(R.string.unregisterexcption);
							break;
						case 1:
							login();
							break;
						case 2:
							showToast(R.string.unregisterfailed);
							break;
						case 3:
							showToast(R.string.unregistercanshu);
							break;
						case 4:
							showToast(R.string.unregistered);
							break;
						default:
							showToast(R.string.server_not_respone);
							break;
						}
					}
				}, 3000);
				function.connectServer(url, content, 4);
				System.out.println("quite  -----> ");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示ProgressDialog
	 */
	public void showLoginDialog() {
		// Reuses the dialog created in onCreate, with fixed text that does not come from
		// resources.
		dialog.setMessage("正在注册...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
	}

	public void tel_login() {

		login();
	}

	/**
	 * Reads the WeChat profile fields stored in "weixinLogininfo" (any missing field becomes "")
	 * and sends them as request type 3. A JSONException from connectServer is only printed, and
	 * polling continues anyway.
	 */
	public void weixin_login() {
		showprogressDialog(R.string.weixin_login);
		String url = UrlData.WEIXINLOGIN;
		String token = getDeviceID();
		String plang = "1";
		String ptype = "3";
		String ugps = "1";
		String flag = "1";
		preferences = getSharedPreferences("weixinLogininfo", MODE_PRIVATE);
		String stoken = preferences.getString("stoken", "");
		String openids = preferences.getString("openids", "");
		String nickname = preferences.getString("nickname", "");
		String sex = preferences.getString("sex", "");
		String province = preferences.getString("province", "");
		String city = preferences.getString("city", "");
		String country = preferences.getString("country", "");
		String headimgurl = preferences.getString("headimgurl", "");
		String content = "{\"token\":\"" + token + "\"," + "\"plang\":\"" + plang + "\"," + "\"ptype\":\"" + ptype + "\"," + "\"stoken\":\"" + stoken + "\"," + "\"ugps\":\"" + ugps + "\"," + "\"flag\":\"" + flag + "\"," + "\"userinfo\":{\"openid\":\"" + openids + "\"," + "\"nickname\":\"" + nickname + "\"," + "\"sex\":\"" + sex + "\"," + "\"province\":\"" + province + "\"," + "\"city\":\"" + city + "\"," + "\"country\":\"" + country + "\"," + "\"headimgurl\":\"" + headimgurl
				+ "\"" + "}" + "}";
		System.out.println("---------content is :" + content);
		final Function function = new Function();
		try {
			function.connectServer(url, content, 3);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!function.get()) {// 回复未到, 稍后再读
					new Handler().postDelayed(this, 1000);
					return;
				}
				// weixin_login_yes is set as soon as any reply arrives, before the result code is
				// checked.
				SharedPreferences mysPreferences = getSharedPreferences("isweixinLogin", MODE_PRIVATE);
				SharedPreferences.Editor editor = mysPreferences.edit();
				editor.putBoolean("weixin_login_yes", true);
				editor.commit();
				dissprogressDialog();
				String weixinResult = function.getWeixinlogin();
				System.out.println("weixinresult------------->" + weixinResult);
				int result = 0;
				if (null != weixinResult) {
					result = CodeCUtils.stringToint(weixinResult);
				}
				switch (result) {
				case -1:
					showToast(R.string.weixin_login_fail1);
					break;
				// Success codes 1, 4 and 5 open DeviceListActivity with the openid and id 1;
				// unlike phone login, this screen stays open.
				case 1:
					showToast(R.string.weixin_login_success);
					Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("weixinuser", openids);
					bundle.putInt("id", 1);
					intent.putExtras(bundle);
					startActivity(intent);

					break;
				case 2:
					showToast(R.string.weixin_login_fail2);

					break;
				case 3:
					showToast(R.string.weixin_login_fail3);
					break;
				case 4: {
					showToast(R.string.weixin_login_success);
					Intent intent4 = new Intent(MainActivity.this, DeviceListActivity.class);
					Bundle bundle4 = new Bundle();
					bundle4.putString("weixinuser", openids);
					bundle4.putInt("id", 1);
					intent4.putExtras(bundle4);
					startActivity(intent4);
					break;
				}
				case 5: {
					showToast(R.string.weixin_login_success);
					Intent intent5 = new Intent(MainActivity.this, DeviceListActivity.class);
					Bundle bundle5 = new Bundle();
					bundle5.putString("weixinuser", openids);
					bundle5.putInt("id", 1);
					intent5.putExtras(bundle5);
					startActivity(intent5);
					break;
				}

				default:
					showToast(R.string.server_not_respone);
					break;
				}
				// For each WeChat success code, records the login type "weixin" and clears
				// logout_yes in "elec_login".
				if (result == 1 || result == 4 || result == 5) {
					System.out.println("weixin login success!!");
					SharedPreferences WmysPreferences = getSharedPreferences("elec_login", MODE_PRIVATE);
					Editor Weditor = WmysPreferences.edit();
					Weditor.putString("login_type", "weixin");
					Weditor.putBoolean("logout_yes", false);
					Weditor.commit();
				}
			}
		}, 3000);
	}

	/**
	 * The request body is built before validation, but is sent only after all four checks pass, in
	 * this order: empty name, empty password, phone format, password length. The reply is polled
	 * on a new thread with request type 12.
	 */
	public void tele_login(final String username, final String password) {
		String url = UrlData.LOGIN;
		String token = getDeviceID();
		String stoken = username + randomNumber(9, 0);
		String content = "{\"ua\":\"" + username + "\"," + "\"up\":\"" + password + "\"," + "\"token\":\"" + token + "\"," + "\"plang\":\"1\"," + "\"ptype\":\"3\"," + "\"stoken\":\"" + stoken + "\"," + "\"ugps\":\"0\"," + "\"flag\":\"1\"" + "}";
		if (username.length() == 0) {
			showToast(R.string.usernamenull);
		} else if (password.length() == 0) {
			showToast(R.string.passwordnull);
		} else if (!judgePhoneNums(username)) {
			showToast(R.string.notphonenumber);
		} else if (!checklong(password)) {
			showToast(R.string.passwordlong);
		} else {
			try {
				final Function function = new Function();
				function.connectServer(url, content, 12);
				showprogressDialog(R.string.dialog_login);
				new Thread(new Runnable() {

					public void run() {
						while (isrun) {
							function.sleep();
							System.out.println("function.get()========");
							if (function.get()) {
								dissprogressDialog();
								String result = function.getfirstLogin();
								int fid = 0;
								if (result != null) {
									fid = CodeCUtils.stringToint(result);
								}
								// A non-zero error type from Function overrides the server code: 1
								// becomes 50 (network failure toast) and 2 becomes 51 (no response
								// toast).
								switch (function.getErrorType()) {
								case 1:
									fid = 50;
									break;
								case 2:
									fid = 51;
									break;
								default:
									break;
								}
								// Hands the code to handler, which shows the toast and navigates
								// on the main thread. Setting isrun to false ends this loop after
								// a single reply.
								handler.sendEmptyMessage(fid);
								isrun = false;
								if (fid == 1 || fid == 4 || fid == 5) {
									putUserinfo(username, password);
									setLonginType(2);
									savaPhoneLogin();
								}
							}
						}

					}
				}).start();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public void saveType() {
		SharedPreferences userPreferences = getSharedPreferences("weixin_share", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreferences.edit();
		editor.putBoolean("is_share", false);
		editor.commit();
	}

	/**
	 * When the box is ticked, the name, password and YES are saved; the inner isChecked test
	 * repeats the outer one, so the password is always written here. When the box is unticked,
	 * only isMemory is set to NO.
	 */
	public void remeberUser(String user, String pwd) {
		if (checkBox.isChecked()) {
			// 状态选中
			if (sp == null)
				sp = getSharedPreferences(FILE, MODE_PRIVATE);
			System.out.println("username.getText().toString() = " + user);
			// 获得用户名，密码
			Editor edit = sp.edit();
			edit.putString("name", user);
			if (checkBox.isChecked())// 记住密码选中
				edit.putString("password", pwd);
			else
				edit.putString("password", "");
			edit.putString("isMemory", YES);
			edit.commit();// 提交
		} else {
			// 状态未选中
			if (sp == null)
				sp = getSharedPreferences(FILE, MODE_PRIVATE);
			Editor edit = sp.edit();
			edit.putString("isMemory", NO);
			edit.commit();
		}
	}

	/**
	 * Runs weixin_login only when the weixin_login_first flag in "weixinLogininfo" is true.
	 */
	public void FirstweixinLogin() {
		SharedPreferences mysPreferences = getSharedPreferences("weixinLogininfo", MODE_PRIVATE);
		boolean islogin = mysPreferences.getBoolean("weixin_login_first", false);
		if (islogin) {
			weixin_login();
		}
	}

	/**
	 * Each call creates a new dialog and replaces LoadingDlg, so dissprogressDialog dismisses only
	 * the most recent one.
	 */
	public void showprogressDialog(int text) {
		LoadingDlg = new CustomProgressDialog(MainActivity.this, getResources().getString(text));
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}

	public void dissprogressDialog() {
		if (LoadingDlg != null) {
			LoadingDlg.dismiss();
		}
	}

	/**
	 * Writes to the "setLonginType" file, which is separate from the "setLongin_Type" file used by
	 * the two methods below.
	 */
	public void setLonginType(int type) {
		SharedPreferences userPreferences = getSharedPreferences("setLonginType", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreferences.edit();
		editor.putInt("type", type);
		editor.commit();
	}

	public void setLongin_Type(int type) {
		SharedPreferences userPreferences = getSharedPreferences("setLongin_Type", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreferences.edit();
		editor.putInt("type", type);
		editor.commit();
	}

	/**
	 * Returns 0 when nothing has been stored; local login stores 1 and phone-login success stores
	 * 0.
	 */
	public int getLongin_Type() {
		SharedPreferences userPreferences = getSharedPreferences("setLongin_Type", Context.MODE_PRIVATE);
		return userPreferences.getInt("type", 0);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread for codes sent from tele_login's background thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				showToast(R.string.loginfialedbyinternet);
				break;
			case 1:
				showToast(R.string.loginsucess);
				break;
			case 2:
				showToast(R.string.loginfailed);
				break;
			case 3:
				showToast(R.string.logincanshu);
				break;
			case 4:
				showToast(R.string.loginsucess);
				break;
			case 5:
				showToast(R.string.loginsucess);
				break;
			case 50:
				showToast(R.string.loginfialedbyinternet);
				break;
			case 51:
				showToast(R.string.server_not_respone);
				break;
			// Any other code, including 0 from a null reply, shows loginfailed; login() shows
			// server_not_respone for the same case.
			default:
				showToast(R.string.loginfailed);
				break;
			}
			// Success codes write 0 to "setLongin_Type", then open the device list and finish this
			// screen.
			if (msg.what == 1 || msg.what == 4 || msg.what == 5) {
				setLongin_Type(0);
				Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		};
	};

	/**
	 * Same "elec_login" values as the success branch of login(), written from tele_login's polling
	 * thread.
	 */
	public void savaPhoneLogin() {

		SharedPreferences WmysPreferences = getSharedPreferences("elec_login", MODE_PRIVATE);
		Editor Weditor = WmysPreferences.edit();
		Weditor.putString("login_type", "telephone");
		Weditor.putBoolean("logout_yes", false);
		Weditor.commit();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets tele_login's polling thread stop at its next loop check after the activity is gone.
		isrun = false;
	}
}
