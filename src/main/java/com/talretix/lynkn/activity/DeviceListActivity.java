/*
 * Runs the device list screen: on the first creation in a process it restores the stored session
 * (logging the saved phone or weixin account out and back in), then fills a ListView from the
 * device table and refreshes it on resume and on GlnkClient status changes. LoginType picks server
 * mode (0: requests, DBService, userinfo) or local mode (other values: DBLocal, localuserinfo, no
 * requests). Requests go through Function.connectServer and are polled on background threads
 * sharing isrun or by delayed Handler runnables. Their integer result codes go to handler,
 * loginHandler or deleteHandler. Row actions arrive through Devoprate and open other screens or
 * delete devices.
 */
package com.talretix.lynkn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.data.UrlData;
import com.talretix.lynkn.db.DBLocal;
import com.talretix.lynkn.db.DBService;
import com.talretix.lynkn.utils.AsyncImageLoader;
import com.talretix.lynkn.utils.BitMapUtil;
import com.talretix.lynkn.utils.CallbackImpl;
import com.talretix.lynkn.utils.CodeCUtils;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.Function;
import com.talretix.lynkn.utils.MyAdpter;
import com.talretix.lynkn.utils.SlidingMenu;
import com.talretix.lynkn.zxing.CaptureActivity;
import com.talretix.lynknpro.R;
import com.umeng.update.UmengUpdateAgent;

import glnk.client.GlnkClient;
import glnk.io.OnDeviceStatusChangedListener;
import glnk.rt.MyRuntime;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class DeviceListActivity extends Activity implements
		OnDeviceStatusChangedListener {
	private ListView listView = null;
	private ListView chanumsListView = null;
	/**
	 * Backing rows for the adapter; every updateStatus variant passes this same instance to
	 * queryDevice and then notifies the adapter, and get_dev_name reads its _name values.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filled by logOut from the userlogin preference, which deleteShowuserinfo sets to 1.
	 */
	private int checkLogout = 0;
	
	private Button deviceEdit;
	private Button deviceDelete;
	private ImageView devEdit;
	private LinearLayout editBg;
	private LinearLayout chanums_bg;
	private TextView user_name;
	private MyAdpter adpter;
	private Thread mytThread;
	private PopupWindow popupWindow;
	private PopupWindow deveditpopwindow;
	private PopupWindow guidpopupWindow;
	private LinearLayout netSerch;
	private LinearLayout weimaSerch;
	private LinearLayout shouAdd;
	private LinearLayout menuHelp;
	private LinearLayout menuFile;
	private LinearLayout menuQiut;
	private LinearLayout menuSetting;
	private LinearLayout menuAlarm;
	private LinearLayout menuWifi;
	private LinearLayout menuSmartlink;
	private LinearLayout menuap;
	private LinearLayout menuNull01;
	private LinearLayout menuNull02;
	private ImageView menu_right;
	private LinearLayout edit_bg;
	private LinearLayout wifiSetting;
	private SlidingMenu mMenu;
	private ImageView addDevice;
	private LinearLayout devListTitle;
	/**
	 * Most recent progress dialog; showprogressDialog replaces it on each call, so
	 * dissprogressDialog only closes the latest one.
	 */
	private CustomProgressDialog LoadingDlg;
	private SharedPreferences mypreferences;
	private ImageView head_image;
	private ImageView little_head_image;
	private ProgressDialog weixinDialog;
	private ImageView devicelist_bg;
	private SharedPreferences preferences;
	/**
	 * Shared by addNetPic (its download thread writes it, myhandler case 1 reads it) and by
	 * getDrawable, so each of these calls overwrites the previous image.
	 */
	private Bitmap bitmap;
	/**
	 * Static; when non-null and shorter than five characters, the stored username is shown instead
	 * of the nickname.
	 */
	private static String weixinUser;
	private String deviceNumber = "";
	private String deviceDid = "";
	/**
	 * Device id of the pending delete, set by deviceDelete before the request so deleteHandler,
	 * which only gets a result code, knows which row to remove.
	 */
	private String devno_old = "";
	private int Logined = 0;
	private int userLogined = 0;
	private String openid = "";
	private AsyncImageLoader loader = new AsyncImageLoader();
	private String devbgpath = "";
	private boolean click = false;
	/**
	 * Created just before each showShoushiPopWindow call, which posts its retry runnable on it.
	 */
	private Handler mHandler;
	/**
	 * Retry delay in milliseconds for the guide popup while the title bar has no size yet.
	 */
	private int detchTime = 500;
	private List<String> alarm_dev_list = new ArrayList<String>();
	/**
	 * Loop flag for the background polling threads in quit, deleteDevice and tele_login; each sets
	 * it true before starting, a thread clears it once its reply is handled, and onDestroy clears
	 * it to stop any thread still polling. All of them share this one field.
	 */
	private boolean isrun = true;
	private ProgressDialog mLoadingDlg;
	/**
	 * showDialog value of the latest quit call, read by handler when the reply arrives.
	 */
	private int login_or_logout = 0;
	/**
	 * 0 selects server mode (network requests, DBService, userinfo preferences); any other value
	 * uses DBLocal and the localuserinfo profile. Set once in onCreate.
	 */
	private int LoginType = 0;
	/**
	 * The what code handler treats as adapter ready; it differs from the server result codes the
	 * same handler handles (-1 to 4, 50, 51).
	 */
	private static final int LISTVIEW_ADD_OVER = 100;
	/**
	 * Static, so it outlives this activity instance: only the first onCreate in the running
	 * process calls login_check.
	 */
	static boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicelist);
		// LoginType keeps the value read here for the life of this instance, even though
		// setLonginType(2) is written below.
		LoginType = getLongin_Type();
		if(LoginType == 1){
			setLonginType(2);
		}
		System.out.println("isLogin ===== " + isLogin);
		if (!isLogin) {
			System.out.println("check login=================");
			login_check();
			isLogin = true;
		}

		// Checks for app updates on any network, not only wifi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		
		setLonginType(2);
		user_name = (TextView) findViewById(R.id.user_name);
		head_image = (ImageView) findViewById(R.id.head_image);
		little_head_image = (ImageView) findViewById(R.id.fuction_setting);
		
		// Local mode shows the nickname and head picture saved in localuserinfo, and empty values
		// leave the layout defaults; server mode fills them later from the login reply.
		if(LoginType == 1){
			
			SharedPreferences Preferences=getSharedPreferences("localuserinfo",Activity.MODE_PRIVATE);
			String localnickname=Preferences.getString("nickname", "");
			String localurl=Preferences.getString("headurl", "");
			System.out.println("localnickname ==================" + localnickname);
			if(localnickname.length() != 0){
				user_name.setText(localnickname);
			}
			
			if(localurl.length() != 0 ){

				// localurl is a file path here, decoded by getDrawable; the large head and the
				// small menu icon each get a drawable decoded from the same file.
				head_image.setImageDrawable(getDrawable(localurl));
				
				little_head_image.setImageDrawable(getDrawable(localurl));
			}
			}
		
		listView = (ListView) findViewById(R.id.list);
		chanumsListView = (ListView) findViewById(R.id.chanums_list);
		// The adapter is attached later through handler on the UI thread, after onCreate has
		// returned.
		initListview();
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		menuFile = (LinearLayout) findViewById(R.id.mune_file);
		menuHelp = (LinearLayout) findViewById(R.id.mune_help);
		menuSetting = (LinearLayout) findViewById(R.id.mune_setting);
		menuQiut = (LinearLayout) findViewById(R.id.mune_quit);
		menuAlarm = (LinearLayout) findViewById(R.id.mune_alarm);
		menuWifi = (LinearLayout) findViewById(R.id.mune_wifi_setting);
		menuSmartlink = (LinearLayout) findViewById(R.id.mune_smartlink_setting);
		menuap = (LinearLayout) findViewById(R.id.mune_ap_setting);
		menuNull01 = (LinearLayout) findViewById(R.id.null_01);
		menuNull02 = (LinearLayout) findViewById(R.id.null_02);
		menu_right = (ImageView) findViewById(R.id.mnue_set_wifi);
		addDevice = (ImageView) findViewById(R.id.add_device);
		devListTitle = (LinearLayout) findViewById(R.id.dev_list_bg);
		menuFile.setOnClickListener(mylistener);
		menuAlarm.setOnClickListener(mylistener);
		menuHelp.setOnClickListener(mylistener);
		menuSetting.setOnClickListener(mylistener);
		menuQiut.setOnClickListener(mylistener);
		addDevice.setOnClickListener(mylistener);
		head_image.setOnClickListener(mylistener);
		menuWifi.setOnClickListener(mylistener);
		menuSmartlink.setOnClickListener(mylistener);
		menuap.setOnClickListener(mylistener);
		 // Registers this activity so onChanged receives device status updates from GlnkClient.
		 GlnkClient.getInstance().setOnDeviceStatusChangedListener(this);
		
	}

	/**
	 * 在子线程中创建列表适配器，完成后通知主线程设置到列表。
	 */
	private void initListview() {
		// Builds the adapter off the UI thread, then sends LISTVIEW_ADD_OVER so handler attaches
		// it on the UI thread; until then adpter is null and the updateStatus methods skip
		// notifyDataSetChanged.
		mytThread = new Thread(new Runnable() {
			@Override
			public void run() {
				adpter = new MyAdpter(DeviceListActivity.this, list);
				// Row actions in the list reach this activity through sDevoprate.
				adpter.setlistener(sDevoprate);
				Message message = new Message();
				message.what = LISTVIEW_ADD_OVER;
				handler.sendMessage(message);
			}
		});
		mytThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that carry no Intent, for example a plain back press, are ignored.
		if (data != null) {
			String name = data.getStringExtra("name");
			String url = data.getStringExtra("url");
			System.out.println("返回值：------------------------->" + name);
			SharedPreferences mysPreferences = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			// Request 1 comes back from UserInfoActivity, which the head image opens.
			if (requestCode == 1) {
				if(LoginType == 0){
					String oldname = mysPreferences.getString("username", "");
					String oldnickname = mysPreferences.getString("nickname", "");
					mysPreferences.getString("openid", "");
					// Same display rule as saveandShowuserinfo: a short non-null weixinUser shows
					// the stored username, anything else the nickname.
					if (weixinUser != null && weixinUser.length() < 5) {
						user_name.setText(oldname);
					} else {
						user_name.setText(oldnickname);
					}
					// Prefers a head url returned by the profile screen and falls back to the
					// stored headurl; load puts the picture in both the header and the menu icon.
					if (url != null) {
						load(url, R.id.head_image, R.id.fuction_setting);
					} else {
						String oldurl = mysPreferences.getString("headurl", "");
						load(oldurl, R.id.head_image, R.id.fuction_setting);
					}
					System.out.println("------------------------->wwwUserInfo返回");
				}else{
					SharedPreferences Preferences=getSharedPreferences("localuserinfo",Activity.MODE_PRIVATE);
					String localnickname=Preferences.getString("nickname", "");
					String localurl=Preferences.getString("headurl", "");
					
					if(localnickname.length() != 0){
						user_name.setText(localnickname);
					}
					
					if(localurl.length() != 0 ){

						head_image.setImageDrawable(getDrawable(localurl));
						
						little_head_image.setImageDrawable(getDrawable(localurl));
					}
					
				}
			}
			// Request 2 comes back from PlayerActivity; the snapshot path is kept in devbgpath,
			// and myhandler case 2 only logs it.
			if (requestCode == 2) {
				devbgpath = data.getStringExtra("thumbsshotPath");
				System.out.println("------------------------->wwwPlayer返回"
						+ devbgpath);
				Message message = new Message();
				message.what = 2;
				myhandler.sendMessage(message);
			}
		}
	}

	/**
	 * 验证是否登陆
	 */
	private void login_check() {
		// Restores the stored session at startup. Local mode goes straight to tele_login, which
		// then only reloads the local list. In server mode a phone account is first logged out
		// with showDialog 0 and handler case 1 logs it back in; a weixin account is logged out
		// with showDialog 0, after which weixinLogout calls weixin_login_new. Any other stored
		// type does nothing.
		String type = getSharedPreferences(
				"elec_login", Activity.MODE_PRIVATE)
				.getString("login_type", "");
		SharedPreferences admin = getSharedPreferences(
				"userinfo", Activity.MODE_PRIVATE);
		String username = admin.getString("username", "");
		String password = admin.getString("password", "");
		System.out.println("type ================== " + type);
		System.out.println("type ==================username " + username);
		if (LoginType == 1) {
			tele_login(username, password);
		} else {
			if (type.equals("telephone")) {
				// This dialog stays up through the logout; tele_login's thread dismisses it after
				// the login reply, and handler dismisses it on a failure code.
				showprogressDialog(R.string.loadding);
				quit(username, 0);
			} else if (type.equals("weixin")) {
				String weixinUser = getSharedPreferences(
						"weixinLogininfo", Activity.MODE_PRIVATE)
						.getString("openids", "");
				weixinLogout(weixinUser, 0);

			}
		}
	}

	private void reMember() {
		// Sets isweixin to true in the isweixin_user preferences.
		SharedPreferences Preferences = getSharedPreferences(
				"isweixin_user", Activity.MODE_PRIVATE);
		Editor editors = Preferences.edit();
		editors.putBoolean("isweixin", true);
		editors.commit();

	}

	/**
	 * Takes a View so it can be bound as a click handler; opens or closes the sliding menu.
	 */
	public void toggleMenu(View view) {
		mMenu.toggle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Shows a non-cancelable confirm dialog from logoutdialog; OK runs logOut, cancel only closes
	 * it.
	 */
	private void createDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,logoutdialog.xml文件中定义view内容
		window.setContentView(R.layout.logoutdialog);
		Button ok = (Button) window.findViewById(R.id.dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logOut();
				dlg.dismiss();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * Shared click handler for the menu rows, the add button, the head image and the popup rows,
	 * dispatched by view id; ids without a case do nothing. Menu entries close the side menu
	 * first, then open their screen with a slide-in animation.
	 */
	View.OnClickListener mylistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_device:
				// Hides any open row action panel before the add popup appears.
				dissmissedit_bg();
				showPopwindow(v);
				break;
			case R.id.device_edit:
				System.out.println("---------------------------->编辑设备");
				break;
			case R.id.device_delete:
				System.out.println("---------------------------->删除设备");
				break;
			case R.id.net_serch:
				internetSerch();
				break;
			case R.id.weima_serch:
				twoweimaSerche();
				break;
			case R.id.shou_add:
				shoudongAdd();
				break;
			case R.id.wifi_setting:
				wifiSeting();
				break;
			case R.id.head_image:
				mMenu.toggle();
				Intent intent = new Intent(DeviceListActivity.this,
						UserInfoActivity.class);
				// Started for result with code 1 so onActivityResult can refresh the name and head
				// picture.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.mune_file:
				mMenu.toggle();
				Intent intent1 = new Intent(DeviceListActivity.this,
						MediaFileActivity.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.mune_alarm:
				mMenu.toggle();
				Intent intentalarm = new Intent(DeviceListActivity.this,
						AlarmListActivity.class);
				Bundle bundle = new Bundle();
				// get_dev_name builds an ArrayList, so this cast holds.
				bundle.putStringArrayList("alarmlist",
						(ArrayList<String>) get_dev_name());
				intentalarm.putExtras(bundle);
				startActivity(intentalarm);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.mune_wifi_setting:
				showWifiSetting();
				break;
			case R.id.mune_smartlink_setting:
				mMenu.toggle();
				Intent intent4 = new Intent(DeviceListActivity.this,
						SmartLinkOneActivity.class);
				startActivity(intent4);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.mune_ap_setting:
				mMenu.toggle();
				Intent intent5 = new Intent(DeviceListActivity.this,
						ApSetTwoActivity.class);
				startActivity(intent5);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.mune_help:
				mMenu.toggle();
				Intent intent3 = new Intent(DeviceListActivity.this,
						SettingActivity.class);
				startActivity(intent3);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.mune_setting:
				mMenu.toggle();
				Intent intent2 = new Intent(DeviceListActivity.this,
						HelpActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.mune_quit:
				// isrun is set before logOut; in the phone case quit sets it again before its
				// thread starts.
				isrun = true;
				logOut();
				break;
			}

		}

	};
	/**
	 * Implements the row actions the adapter raises; each one either opens another screen with the
	 * row's data or deletes the row.
	 */
	Devoprate sDevoprate = new Devoprate() {

		@Override
		public void deviceEdit(String sdevdid, String sdevno, String sdevname,
				String sdevuser, String sdevpwd, int sdevchannels) {
			editDevice(sdevdid, sdevno, sdevname, sdevuser, sdevpwd,
					sdevchannels);

		}

		@Override
		public void deviceEditshow() {

		}

		@Override
		public void deviceDelete(String uid) {
			System.out.println("delete uid ===== " + uid);
			// Stored first because deleteHandler and localdeleteDevice remove the row named by
			// devno_old, not by the argument.
			devno_old = uid;
			if (LoginType == 0) {
				deleteDevice(uid);
			} else {
				// Local mode has no server round trip, so success is shown before the local row is
				// deleted.
				showToast(R.string.dev_del_success);
				localdeleteDevice(uid);
			}

		}

		@Override
		public void devicePlay(String uid, String user, String pwd,
				String devname, int channalType, ArrayList<Integer> channels,
				int totlechannals, int cur_channel) {
			// In touch mode nothing has focus, so devicelist_bg keeps its previous value.
			if (getCurrentFocus() != null) // 触摸模式下没有焦点
				devicelist_bg = (ImageView) getCurrentFocus().findViewById(R.id.devicelist_image);
			Intent intent = new Intent(DeviceListActivity.this,
					PlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putString("user", user);
			bundle.putString("pwd", pwd);
			bundle.putString("devname", devname);
			bundle.putInt("channalType", channalType);
			bundle.putInt("cur_channel", cur_channel);
			bundle.putInt("totlechannals", totlechannals);
			bundle.putIntegerArrayList("channals", channels);
			intent.putExtras(bundle);
			// Code 2 brings the snapshot path back to onActivityResult.
			startActivityForResult(intent, 2);
			dissmissedit_bg();

		}

		@Override
		public void showChanums(int chanals) {
			showChanum(chanals);

		}

		@Override
		public void playBack(String uid, String user, String pwd,
				String devname, int channelType,
				ArrayList<Integer> tmpChannels, int totlechanals) {
			Intent intent = new Intent(DeviceListActivity.this,
					LynknCloudActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			// This screen reads the credentials under username and password rather than user and
			// pwd.
			bundle.putString("username", user);
			bundle.putString("password", pwd);
			bundle.putString("devname", devname);
			bundle.putInt("channalType", channelType);
			bundle.putInt("totlechannals", totlechanals);
			bundle.putIntegerArrayList("channals", tmpChannels);
			intent.putExtras(bundle);
			startActivity(intent);
			// Closes the row panel remembered from the last row tap.
			edit_bg.setVisibility(View.INVISIBLE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}

		@Override
		public void networkSetting(String uid, String did, String user,
				String pwd, int channalType, String devname, int channel) {
			Intent intent = new Intent(DeviceListActivity.this,
					DevSettingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putString("did", did);
			bundle.putString("user", user);
			bundle.putString("pwd", pwd);
			bundle.putString("devname", devname);
			bundle.putInt("channalType", channalType);
			bundle.putInt("channel", channel);
			System.out.println("devchannel==============" + channel);
			intent.putExtras(bundle);
			startActivity(intent);
			edit_bg.setVisibility(View.INVISIBLE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}

	};

	/**
	 * 处理登出结果及列表初始化完成的消息
	 */
	Handler handler = new Handler() {
		// Handles quit results and the adapter-ready signal. Codes -1, 2, 3 and 4 are failures, 1
		// is success, and 50 and 51 come from quit's error-type mapping. For code 1, showDialog
		// decides: 1 is a user logout that clears the login type and returns to MainActivity, 0 is
		// the startup logout that is followed by a fresh tele_login with the stored credentials.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Value stored by the latest quit call through setshowDialog.
			int showDialog = getshowDialog();
			System.out.println("showDialog ============ " + msg.what);
			switch (msg.what) {
			case -1:
				if (showDialog == 1) {
					showToast(R.string.unregisterfailed);
				}
				dissprogressDialog();
				break;
			case 1: {
				if (showDialog == 1) {
					// Marks the user as logged out and clears login_type so the next start does
					// not restore this session.
					setLonginType(1);
					dissprogressDialog();
					SharedPreferences LmysPreferences = getSharedPreferences(
							"elec_login", Activity.MODE_PRIVATE);
					Editor Leditor = LmysPreferences.edit();
					Leditor.putBoolean("logout_yes", true);
					Leditor.putString("login_type", null);
					Leditor.commit();
					showToast(R.string.unregistersucess);
					SharedPreferences mysPreferences = getSharedPreferences(
							"elec_login", Activity.MODE_PRIVATE);
					mysPreferences.edit().putString("login_type", "");
					Intent intent = new Intent(DeviceListActivity.this,
							MainActivity.class);
					startActivity(intent);
					// finish after starting MainActivity so back does not return to this list.
					finish();
					overridePendingTransition(R.anim.right_in,
							R.anim.right_out);
					break;
				}
				// Startup path: logs back in with the credentials still in userinfo; tele_login's
				// thread closes the loading dialog.
				mypreferences = getSharedPreferences("userinfo",
						Activity.MODE_PRIVATE);
				String username = mypreferences.getString("username", "");
				String password = mypreferences.getString("password", "");
				tele_login(username, password);
				break;
			}
			case 2:
				if (showDialog == 1) {
					showToast(R.string.unregisterfailed);
				}
				dissprogressDialog();
				break;
			case 3:
				if (showDialog == 1) {
					showToast(R.string.unregisterfailed);
				}
				dissprogressDialog();
				break;
			case 4:
				if (showDialog == 1) {
					showToast(R.string.unregisterfailed);
				}
				dissprogressDialog();
				break;
			case 50:
				if (showDialog == 1) {
					showToast(R.string.logoutfialedbyinternet);
					dissprogressDialog();
				}
				showToast(R.string.addfialedbyinternet);
				dissprogressDialog();
				break;
			case 51:
				showToast(R.string.server_not_respone);
				dissprogressDialog();
				break;
			// Runs on the UI thread once initListview's thread has built the adapter, and again
			// from tele_login in local mode.
			case LISTVIEW_ADD_OVER:
				listView.setAdapter(adpter);
				listView.setOnItemClickListener(list0ClickListener);
				listView.setOnItemSelectedListener(list0SelectedListener);
				break;
			}
		}
	};

	/**
	 * listView监听事件
	 */
	private OnItemClickListener list0ClickListener = new OnItemClickListener() {
		// Tapping a row toggles that row's action panel between visible and invisible and
		// remembers it in edit_bg, which dissmissedit_bg, delete_Dev and the row actions later
		// hide. A panel in the GONE state is left as it is.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			edit_bg = (LinearLayout) view.findViewById(R.id.edit_bg_new);
			if(edit_bg.getVisibility() == View.INVISIBLE){
				edit_bg.setVisibility(View.VISIBLE);
			}else if(edit_bg.getVisibility() == View.VISIBLE){
				edit_bg.setVisibility(View.INVISIBLE);
			}
		}

	};
	/**
	 * 移动到设备时的触发事件
	 */
	private OnItemSelectedListener list0SelectedListener = new OnItemSelectedListener() {
		// On keyboard or trackball selection, lets the list take focus before its children and
		// wires the row's dev_edit icon to mylistener.
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			parent.setDescendantFocusability(android.view.ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			devEdit = (ImageView) view.findViewById(R.id.dev_edit);
			devEdit.setOnClickListener(mylistener);
			System.out.println("------------------------>选中列表");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			System.out.println("------------------------>未选中列表");

		}

	};
	/**
	 * Runs on the UI thread for work started elsewhere: case 1 shows the bitmap downloaded by
	 * addNetPic in both head views, case 2 only logs the path returned from the player.
	 */
	Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				head_image.setImageBitmap(bitmap);
				little_head_image.setImageBitmap(bitmap);
				break;
			case 2:
				System.out.println("------------------->图片地址已经返回"
						+ devbgpath);
				break;
			}
		}

	};

	/**
	 * Receives the fid from tele_login's thread, with the user's profile in the message data.
	 * Codes 1, 4 and 5 show no toast in the switch; 0 and any other unlisted code fall to the
	 * default failure toast. Only 1 and 5 run the post-login block below.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			System.out.println("msg.what=================>" + msg.what);
			switch (msg.what) {
			case 1:
				// login success
				break;
			case 2:
				showToast(R.string.add_failed);
				break;
			case 3:
				showToast(R.string.add_failed);
				break;
			case 4:
				// login success
				break;
			case 5:
				// login success
				break;
			case 50:
				showToast(R.string.logoutfialedbyinternet);// 网络未连接
				break;
			case 51:
				showToast(R.string.server_not_respone); // 服务器繁忙
				break;
			default:
				showToast(R.string.add_failed);
			}
			// Order matters: userinfo is wiped first, then rewritten by saveandShowuserinfo with
			// the reply's profile, so fields from an earlier account do not survive. The device
			// list is reloaded, preconnection runs only when the preconnect preference is true
			// (its default), and an empty list brings up the guide popup.
			if (msg.what == 1 || msg.what == 5) {
				showToast(R.string.load_dev_success);
				deleteShowuserinfo();
				SharedPreferences preconnect = getSharedPreferences(
						"elec_login", Activity.MODE_PRIVATE);
				boolean preconnectOn = preconnect.getBoolean("preconnect", true);
				System.out.println("preconnect ==== " + preconnectOn);
				SharedPreferences mysPreferences = getSharedPreferences(
						"isLogOut",
						Activity.MODE_PRIVATE);
				Editor editor = mysPreferences.edit();
				editor.putBoolean("logout_yes", false);
				editor.commit();
				if (preconnectOn) {
					preConnetct();
				}
				updateStatus();
				 System.out.println("list.size()=========");
				 // Guide to add a first device; mHandler must exist before showShoushiPopWindow
				 // posts on it.
				 if(list.size() == 0){
						mHandler = new Handler();
						showShoushiPopWindow();
				 }
				String oldrid = msg.getData().getString("oldrid");
				String oldheadimageurl = msg.getData().getString(
						"oldheadimageurl");
				String oldnickname = msg.getData().getString("oldnickname");
				String oldsex = msg.getData().getString("oldsex");
				String oldcountry = msg.getData().getString("oldcountry");
				String oldprovince = msg.getData().getString("oldprovince");
				String oldcity = msg.getData().getString("oldcity");
				String oldopenid = msg.getData().getString("oldopenid");
				String oldusername = msg.getData().getString("oldusername");
				String oldpassword = msg.getData().getString("oldpassword");
				
				saveandShowuserinfo(oldrid, oldusername, oldpassword,
						oldopenid, oldnickname, oldsex, oldcountry,
						oldprovince, oldcity, oldheadimageurl);
				

			}

		}

	};

	/**
	 * Codes from deleteDevice's thread. 1 (deleted) and 4 (not found on the server) both remove
	 * the local row for devno_old, so the local table follows the server either way; the other
	 * codes only report an error.
	 */
	Handler deleteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				// 网络故障
				showToast(R.string.dev_del_fialed_net);
				break;
			case 1:
				showToast(R.string.dev_del_success);
				delete_Dev(devno_old);
				break;
			case 2:
				showToast(R.string.dev_del_failed);
				break;
			case 3:
				showToast(R.string.dev_del_err); // 其他错误
				break;
			case 4:
				showToast(R.string.dev_del_notfound);
				delete_Dev(devno_old);
				break;
			case 50:
				showToast(R.string.dev_del_fialed_net); // 网络故障
				break;
			case 51:
				showToast(R.string.server_not_respone); // 服务器繁忙
				break;
			}

		}
	};

	/**
	 * Accepts exactly eleven digits: a 1, then 3, 5 or 8, then nine more digits, and matches needs
	 * the whole string to fit. A ten-digit string, one starting with 12, null or an empty string
	 * all return false.
	 */
	public static boolean isMobileNO(String mobileNums) { // 验证手机号码
		String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobileNums))
			return false;
		else
			return mobileNums.matches(telRegex);
	}

	public void showToast(int text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Back closes the add popup, then closes the side menu if it is open; otherwise it sends the
	 * user to the home screen, so this activity is kept rather than finished. It returns true for
	 * every key without calling super, so no key gets default handling here.
	 */
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("------------------->1悬浮窗关闭");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow != null) {
				popupWindow.dismiss();
				System.out.println("------------------->悬浮窗关闭");
			}

			if (mMenu.togglestate()) {
				mMenu.toggle();
				System.out.println("------------------------>侧滑在线");
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		}
		return true;
	}

	/**
	 * 登出
	 * 
	 * @param username
	 *            用户名
	 * @param showDialog
	 *            是否显示对话框
	 */
	private void quit(String username, final int showDialog) {
		// Shared with the other pollers; set before the thread starts so its loop runs.
		isrun = true;
		String url = UrlData.LOGOUT;
		String content = "{\"ua\":\"" + username + "\"}";
		try {
			final Function function = new Function();
			// Recorded before sending so handler knows, when the reply arrives, whether this was a
			// user logout (1) or the startup logout (0).
			setshowDialog(showDialog);
			function.connectServer(url, content, 4);
			if (showDialog == 1) {
				showprogressDialog(R.string.dialog_quit);
			}
			// Polls until function.get() reports a reply, calling function.sleep() between checks,
			// then waits one more second before reading the result. The result string becomes fid
			// (0 when null), error type 1 or 2 overrides it with 50 or 51, fid goes to handler as
			// an empty message, and clearing isrun ends the loop.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isrun) {
						function.sleep();
						System.out.println("function.get() = "
								+ function.get());
						if (function.get()) {
							if (showDialog == 1) {
								dissprogressDialog();
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							String result = function.getLogoutresult();
							System.out.println("result ==========> " + result);
							int fid = 0;
							if (result != null) {
								fid = CodeCUtils.stringToint(result);
							}
							// Example: a reply of "1" with error type 0 sends 1, while the same
							// reply with error type 2 sends 51.
							switch (function.getErrorType()) {
							case 1:
								fid = 50;
								break;
							case 2:
								fid = 51;
								break;
							}
							System.out.println("fid===============" + fid);
							handler.sendEmptyMessage(fid);
							isrun = false;
						}
					}
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Logs out a weixin account without a background thread: a runnable posted 5000 ms later
	 * checks function.get() and reposts itself every 1000 ms until the reply is in, all on the UI
	 * thread. With showDialog 0 (startup) it then starts weixin_login_new whatever the result;
	 * with other values a result of 1 clears the stored login and returns to MainActivity.
	 */
	public void weixinLogout(String content, final int showDialog) {
		String url = UrlData.LOGOUT;
		String contents = "{\"ua\":\"" + content + "\"}";
		System.out.println("logout-content:" + contents);
		// The dialog text depends on the path: startup shows the adding text, a user logout the
		// weixin logout text.
		if (showDialog == 0) {
			showprogressDialog(R.string.adding);
		} else {
			showprogressDialog(R.string.logout_weixin);
		}
		final Function function = new Function();
		try {
			function.connectServer(url, contents, 4);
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
					if (result != null) {
						fid = CodeCUtils.stringToint(result);
					}
					if (showDialog == 0) {
						// Runs before the result switch, so the startup re-login happens even when
						// the logout failed.
						weixin_login_new();
					}
					switch (fid) {
					case 1:
						if (showDialog != 0) {
							// 登出成功
							SharedPreferences LmysPreferences = getSharedPreferences(
									"elec_login",
									Activity.MODE_PRIVATE);
							Editor Leditor = LmysPreferences.edit();
							Leditor.putBoolean("logout_yes", true);
							Leditor.putString("login_type", null);
							Leditor.commit();
							// Stores login type 1 and clears weixin_login and userinfo before
							// leaving for MainActivity.
							setLonginType(1);
							SharedPreferences mysPreferences = getSharedPreferences(
									"weixinLogininfo",
									Activity.MODE_PRIVATE);
							Editor editor2 = mysPreferences.edit();
							editor2.putBoolean("weixin_login",
									false);
							editor2.commit();
							System.out.println("islogin============" + isLogin);

							showToast(R.string.unregistersucess);
							deleteShowuserinfo();
							Intent intent = new Intent(DeviceListActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.right_in,
									R.anim.right_out);
						}
						break;
					case 3:
						if (showDialog != 0) {
							// 登出失败
							showToast(R.string.unregisterfailed);
						}
						break;
					case 4:
						if (showDialog != 0) {
							// 注销失败
							showToast(R.string.unregisterfailed);
						}
						break;
					// -1 shows a failure toast on both paths; the other failure codes only do so
					// on a user logout.
					case -1:
						// 登出失败
						showToast(R.string.unregisterfailed);
						break;

					}

				}

			}, 5000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Local mode only returns to MainActivity, without a server call. Otherwise the stored
	 * login_type picks the logout request, both sent with showDialog 1 so success leaves this
	 * screen; a missing or other type does nothing.
	 */
	public void logOut() {
		if (LoginType == 1) {
			Intent intent = new Intent(DeviceListActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		try {
			String type = getSharedPreferences(
					"elec_login", Activity.MODE_PRIVATE)
					.getString("login_type", "");
			SharedPreferences admin = getSharedPreferences(
					"userinfo", Activity.MODE_PRIVATE);
			String username = admin.getString("username", "");
			admin.getString("password", "");
			checkLogout = admin.getInt("userlogin", 0);
			System.out.println("type------------------->type:" + type);
			System.out
					.println("type-------------------->username:" + username);
			if (type.equals("telephone")) {
				quit(username, 1);

			} else if (type.equals("weixin")) {
				System.out.println("weixin logout");
				// The weixin logout sends the ua that the weixin login methods saved in
				// userweixinLogin.
				String weixinuser = getSharedPreferences(
						"userweixinLogin", Activity.MODE_PRIVATE)
						.getString("weixin_user", "");
				System.out.println("--weixnuser:" + weixinuser);
				weixinLogout(weixinuser, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reloads the device list each time this screen returns to the foreground, picking up devices
	 * added or edited in other activities.
	 */
	protected void onResume() {
		super.onResume();
		updateStatus();

	}

	/**
	 * Stores isAuto true and clears isrun so the polling threads stop.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mypreferences = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		Editor editor = mypreferences.edit();
		editor.putBoolean("isAuto", true);
		editor.commit();
		isrun = false;
	}

	/**
	 * isAuto is written back to true on every pause; deleteShowuserinfo is the only place in this
	 * class that sets it false.
	 */
	protected void onPause() {
		super.onPause();
		mypreferences = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		Editor editor = mypreferences.edit();
		editor.putBoolean("isAuto", true);
		editor.commit();
	}

	/**
	 * Opens the database for the current mode, refills list and closes it again.
	 */
	private void updateStatus() {
		if(LoginType == 0){
			DBService db = new DBService(this);
			updateStatus(db);
			db.close();
		}else{
			
			DBLocal dl = new DBLocal(this);
			localupdateStatus(dl);
			dl.close();
			
		}
		
	}

	/**
	 * Shared refill step: queryDevice gets the shared list and the full-table query, and the
	 * adapter is notified only once it exists.
	 */
	private void updateStatus(DBService db) {
		db.queryDevice(list, "select * from tb_device", null);
		if (adpter != null) {
			adpter.notifyDataSetChanged();
		}
	}
	/**
	 * Local-mode twin of the refill above, using DBLocal.
	 */
	private void localupdateStatus(DBLocal dl) {
		dl.queryDevice(list, "select * from tb_device", null);
		if (adpter != null) {
			adpter.notifyDataSetChanged();
		}
	}

	/**
	 * Like updateStatus(DBService), but queryDevice also receives the uid whose status just
	 * changed.
	 */
	private void updateStatus(DBService db, String uid) {
		System.out.println("uid qsort " + uid + "list   = " + list);
		db.queryDevice(list, "select * from tb_device", null, uid);
		if (adpter != null) {
			adpter.notifyDataSetChanged();
		}
	}
	private void localupdateStatus(DBLocal dl, String uid) {
		System.out.println("uid qsort " + uid + "list   = " + list);
		dl.queryDevice(list, "select * from tb_device", null, uid);
		if (adpter != null) {
			adpter.notifyDataSetChanged();
		}
	}

	/**
	 * Callback registered in onCreate. Writes the new status into _status of the row whose _gid
	 * equals uid, in the database of the current mode, then refills list with the uid-aware query
	 * and closes the database.
	 */
	@Override
	public void onChanged(String uid, int status) {
		if(LoginType == 0){
			System.out.println("updateStatus devname: " + uid + ", status: " + status);
			DBService db = new DBService(this);
			System.out.println("name: " + uid + ", status: " + status);
			db.executeSQL(
					"update tb_device set _status=? where _gid=?",
					new Object[] { status, uid });
			updateStatus(db, uid);
			db.close();
			System.out.println("updateStatus devname: " + uid
					+ ", status: _status");
		}else{
			System.out.println("updateStatus devname: " + uid + ", status: " + status);
			DBLocal dl = new DBLocal(this);
			System.out.println("name: " + uid + ", status: " + status);
			dl.executeSQL(
					"update tb_device set _status=? where _gid=?",
					new Object[] { status, uid });
			localupdateStatus(dl, uid);
			dl.close();
			System.out.println("updateStatus devname: " + uid
					+ ", status: _status");
		}
		
	}

	/**
	 * 初始化添加设备的popwindow
	 */
	protected void initPopuptWindow() {

		System.out.println("------------------>开始创建popwindow");
		// 获取自定义布局文件的视图
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.deviceserchpopwindow, null, false);
		// 创建PopupWindow实例,宽高为包裹内容
		popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		netSerch = (LinearLayout) popupWindow_view.findViewById(R.id.net_serch);
		// Focusable with a background drawable; on older Android versions a PopupWindow only
		// reacts to outside touches and back when it has a background.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		weimaSerch = (LinearLayout) popupWindow_view
				.findViewById(R.id.weima_serch);
		shouAdd = (LinearLayout) popupWindow_view.findViewById(R.id.shou_add);
		wifiSetting = (LinearLayout) popupWindow_view
				.findViewById(R.id.wifi_setting);
		netSerch.setOnClickListener(mylistener);
		weimaSerch.setOnClickListener(mylistener);
		shouAdd.setOnClickListener(mylistener);
		wifiSetting.setOnClickListener(mylistener);

		// A touch that reaches the popup's root view dismisses it and clears the field, so
		// showPopwindow builds a new one next time; returning false leaves the event unconsumed.
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
					popupWindow = null;
					}

				return false;
			}
		});

	}

	/**
	 * 初始化编辑设备的popwindow
	 */
	public void initDevEditPopuptWindow() {

		System.out.println("------------------>开始创建deveditpopwindow");
		// 获取自定义布局文件的视图
		View edit_view = getLayoutInflater().inflate(
				R.layout.deviceeditpopwindow, null, false);
		// 宽高为包裹内容
		deveditpopwindow = new PopupWindow(edit_view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		deviceDelete = (Button) edit_view.findViewById(R.id.device_delete);
		deviceEdit = (Button) edit_view.findViewById(R.id.device_edit);
		deviceDelete.setOnClickListener(mylistener);
		deviceEdit.setOnClickListener(mylistener);
	}

	/**
	 * 显示popwindow
	 */
	private void showPopwindow(View v) {
		// A new popup and view are built on every show.
		initPopuptWindow();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int heightPixels = metric.heightPixels; // 屏幕高度（像素）
			int[] location = new int[2];
			findViewById(R.id.add_device).getLocationInWindow(location);
			System.out.println("location0" + location[0]);
			System.out.println("location1" + location[1]);
			// Anchored below the title bar and shifted right by 55% of the screen width, e.g. 594
			// px on a 1080 px wide screen; location is only logged.
			popupWindow.showAsDropDown(findViewById(R.id.dev_list_bg),width*55/100, 0);
	}

	/**
	 * Shown at the right edge with a vertical offset of ten times y, e.g. y = 30 gives 300 px.
	 */
	public void showDevEditPopwindow(View v, int x, int y) {
		initDevEditPopuptWindow();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int widthPixels = metric.widthPixels; // 屏幕宽度（像素）
		int heightPixels = metric.heightPixels; // 屏幕高度（像素）

		deveditpopwindow.showAtLocation(v, Gravity.RIGHT, 0, y * 10);
	}

	/**
	 * 跳转到二维码扫描界面
	 */
	private void twoweimaSerche() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivity(intent);
		popupWindow.dismiss();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 跳转到网络搜索界面
	 */
	private void internetSerch() {
		Intent intent = new Intent(this, SerchedActivity.class);
		startActivity(intent);
		popupWindow.dismiss();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	/**
	 * 跳转到手动添加界面
	 */
	private void shoudongAdd() {
		// A null uid with shou true and one channel opens the add screen empty; editDevice opens
		// the same screen with style 1, shou false and the row's values.
		Intent intent = new Intent(this, NewAddDevActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("myuid", null);
		bundle.putBoolean("shou", true);
		bundle.putInt("mychannels", 1);
		intent.putExtras(bundle);
		startActivity(intent);
		popupWindow.dismiss();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}
	

	/**
	 * 创建弹出框确定是否退出应用
	 */
	private void createLououtDialog() {
		// OK releases GlnkClient, exits the runtime and then ends the process with System.exit(0),
		// so nothing after it runs.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,quitedialog.xml文件中定义view内容
		window.setContentView(R.layout.quitedialog);
		Button ok = (Button) window.findViewById(R.id.dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				GlnkClient.getInstance().release();
				MyRuntime.exit();
				System.exit(0);
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Deletes the row for devno_old; deviceDelete sets it to the same uid just before calling, so
	 * the argument is not read.
	 */
	public void localdeleteDevice(String devno) {
		local_delete_Dev(devno_old);		
	}
	/**
	 * 删除设备
	 */
	public void deleteDevice(String devno) {
		// The ua sent is the phone username or the weixin openid, depending on login_type; with
		// any other type username stays null and the body carries the text null.
		isrun = true;
		String url = UrlData.DELETEDEVICE;
		String devType = "1";
		String username = null;
		String type = getSharedPreferences("elec_login",
				Activity.MODE_PRIVATE).getString("login_type", "");
		System.out.println("type ================== " + type);
		if (type.equals("telephone")) {
			System.out.println("telephone login");
			username = getSharedPreferences(
					"userinfo", Activity.MODE_PRIVATE)
					.getString("username", "");

		} else if (type.equals("weixin")) {
			System.out.println("weixin login");
			username = getSharedPreferences(
					"weixinLogininfo", Activity.MODE_PRIVATE)
					.getString("openids", "");

		}
		// Example: username u and devno d give {"ua":"u","devno":"d","dtype":"1"}.
		final String content = "{\"ua\":\"" + username + "\",\"devno\":\""
				+ devno + "\",\"dtype\":\"" + devType + "\"}";
		System.out.println("username ====== " + username);
		System.out.println("qq my content:" + content);
		try {
			final Function function = new Function();
			function.connectServer(url, content, 5);
			showprogressDialog(R.string.dev_deleting);
			// Same polling pattern as quit, without the extra second; the result string goes
			// straight to stringToint, and error type 1 or 2 becomes 50 or 51 for deleteHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isrun) {
						function.sleep();
						if (function.get()) {
							dissprogressDialog();
							String result = function.getDev_delete();
							int fid = CodeCUtils.stringToint(result);
							switch (function.getErrorType()) {
							case 1:
								fid = 50;
								break;
							case 2:
								fid = 51;
								break;
							}
							System.out.println("fid-------------->" + fid);
							deleteHandler.sendEmptyMessage(fid);
							isrun = false;
						}
					}
				}
			}).start();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the open row panel, deletes rows whose _gid equals gid from the server-mode table,
	 * then refills the list twice: once through this db and once through updateStatus(), which
	 * opens the database for the current mode.
	 */
	public void delete_Dev(String gid) {
		if (edit_bg != null) {
			edit_bg.setVisibility(View.INVISIBLE);
		}
		System.out.println("del devnames ==== " + gid);
		DBService db = new DBService(this);
		db.executeSQL("delete from tb_device where _gid=?",
				new Object[] { gid });
		updateStatus(db);
		updateStatus();
	}
	/**
	 * Local-mode twin of delete_Dev: the same steps against DBLocal.
	 */
	public void local_delete_Dev(String gid) {
		if (edit_bg != null) {
			edit_bg.setVisibility(View.INVISIBLE);
		}
		System.out.println("del devnames ==== " + gid);
		DBLocal db = new DBLocal(this);
		db.executeSQL("delete from tb_device where _gid=?",
				new Object[] { gid });
		localupdateStatus(db);
		updateStatus();
	}

	/**
	 * 编辑设备
	 */
	public void editDevice(String devdid, String devno, String devname,
			String devuser, String devpwd, int devchannels) {
		// Hides the panel of the row whose edit action was tapped, remembered in edit_bg from that
		// row tap.
		edit_bg.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(this, NewAddDevActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("myuid", devdid);
		bundle.putString("mydid", devno);
		bundle.putString("mydevname", devname);
		bundle.putString("mydevuser", devuser);
		bundle.putString("mydevpwd", devpwd);
		bundle.putInt("mychannels", devchannels);

		System.out.println("items------------>mydevname" + devname);
		System.out.println("did-------------->" + devdid);
		bundle.putInt("style", 1);
		bundle.putBoolean("shou", false);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * 微信登录
	 */
	public void weixin_login() {
		// Sends a weixin login (request kind 3) built from the profile saved in weixinLogininfo
		// and polls for the reply on the UI thread: first check after 5000 ms, then every 1000 ms.
		// Result 1 stores the returned ua in userweixinLogin and refills the list from DBService;
		// 1, 4 and 5 record login_type weixin.
		String url = UrlData.WEIXINLOGIN;
		String token = getDeviceID();
		String plang = "1";
		String ptype = "3";
		String ugps = "1";
		String flag = "1";
		preferences = getSharedPreferences(
				"weixinLogininfo", Activity.MODE_PRIVATE);
		String stoken = preferences.getString(
				"stoken", "");
		String openids = preferences.getString("openids", "");
		String nickname = preferences.getString(
				"nickname", "");
		String sex = preferences.getString("sex", "");
		String province = preferences.getString(
				"province", "");
		String city = preferences.getString("city", "");
		String country = preferences.getString(
				"country", "");
		String headimgurl = preferences.getString(
				"headimgurl", "");
		// Profile values are pasted into the JSON text as they are; token is the device id from
		// getDeviceID.
		String content = "{\"token\":\"" + token + "\"," + "\"plang\":\""
				+ plang + "\"," + "\"ptype\":\"" + ptype + "\","
				+ "\"stoken\":\"" + stoken + "\"," + "\"ugps\":\"" + ugps
				+ "\",\"flag\":\"" + flag + "\","
				+ "\"userinfo\":{\"openid\":\"" + openids + "\","
				+ "\"nickname\":\"" + nickname + "\"," + "\"sex\":\"" + sex
				+ "\"," + "\"province\":\"" + province + "\","
				+ "\"city\":\"" + city + "\"," + "\"country\":\"" + country
				+ "\"," + "\"headimgurl\":\"" + headimgurl + "\"}}";
		System.out.println("---------content is :" + content);
		final Function function = new Function();
		try {
			function.connectServer(url, content, 3);
			showprogressDialog(R.string.loadding);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!function.get()) {// 回复未到, 稍后再读
					new Handler().postDelayed(this, 1000);
					return;
				}
				// weixin_login_yes is written as soon as any reply arrives, before the result is
				// checked.
				SharedPreferences mysPreferences = getSharedPreferences(
						"isweixinLogin",
						Activity.MODE_PRIVATE);
				Editor editor = mysPreferences.edit();
				editor.putBoolean("weixin_login_yes", true);
				editor.commit();
				dissprogressDialog();
				String weixinResult = function.getWeixinlogin();
				System.out.println("weixinresult------------->" + weixinResult);
				int result = 0;
				if (weixinResult != null) {
					result = CodeCUtils.stringToint(weixinResult);
				}
				switch (result) {
				case 1:
					showToast(R.string.weixin_login_success);
					SharedPreferences userPreferences = getSharedPreferences(
							"userweixinLogin",
							Activity.MODE_PRIVATE);
					Editor usereditor = userPreferences.edit();
					String weixinsuer = function.getWeixinloginUa();
					usereditor.putString("weixin_user", weixinsuer);
					System.out.println("weixin user:" + weixinsuer);
					usereditor.commit();
					DBService db = new DBService(DeviceListActivity.this);
					updateStatus(db);
					break;
				case 2:
					showToast(R.string.weixin_login_fail2);
					break;
				case 3:
					showToast(R.string.weixin_login_fail3);
					break;
				case -1:
					showToast(R.string.weixin_login_fail1);
					break;
				case 4:
					showToast(R.string.weixin_login_success);
					break;
				case 5:
					showToast(R.string.weixin_login_success);
					break;
				}
				if (result == 1 || result == 4 || result == 5) {
					System.out.println("weixin login success!!");
					SharedPreferences WmysPreferences = getSharedPreferences(
							"elec_login", Activity.MODE_PRIVATE);
					Editor Weditor = WmysPreferences.edit();
					Weditor.putString("login_type", "weixin");
					Weditor.putBoolean("logout_yes", false);
					Weditor.commit();
				}
			}
		}, 5000); // 5秒后执行Runnable中的run方法

	}

	/**
	 * 获取IMEI号码
	 * @return IMEI
	 */
	public String getDeviceID() {
		// Concatenating with an empty string turns a null id into the text null rather than
		// throwing.
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId() + "";
		return deviceid;

	}

	/**
	 * 用户登录
	 * @param username 用户名
	 * @param password 密码
	 */
	public void tele_login(String username, String password) {
		// Server mode sends the login (request kind 2) and polls on a background thread; local
		// mode only reloads the local list and attaches the adapter.
		System.out.println("LoginType =============" + LoginType);
		if (LoginType == 0) {
			isrun = true;
			final String url = UrlData.LOGIN;
			String token = getDeviceID();
			// Session token is the username followed by five random digits, e.g. username a and
			// draws 3, 0, 7, 9, 1 give a30791.
			String stoken = username + randomNumber(9, 0);
			final String content = "{\"ua\":\"" + username + "\",\"up\":\""
					+ password + "\",\"token\":\"" + token
					+ "\",\"plang\":\"1\",\"ptype\":\"3\",\"stoken\":\""
					+ stoken + "\",\"ugps\":\"0\",\"flag\":\"1\"}";
			try {
				final Function function = new Function();
				function.connectServer(url, content, 2);
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (isrun) {
							function.sleep();
							// Waits a second after the reply, closes the loading dialog, turns the
							// result into fid (0 if null, 50 or 51 on error types 1 or 2) and
							// sends it to loginHandler with the reply's profile fields in a
							// Bundle.
							if (function.get()) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								dissprogressDialog();
								String result = function
										.getLoginresult();
								int fid = 0;
								if (result != null) {
									fid = CodeCUtils.stringToint(result);
								}
								switch (function.getErrorType()) {
								case 1:
									fid = 50;
									break;
								case 2:
									fid = 51;
									break;
								}
								System.out.println("fid======================>" + fid);
								String oldrid = function.getUserinforid();
								String oldheadimageurl = function
										.getUserinfoheadimgurl();
								String oldnickname = function
										.getUserinfonickname();
								String oldsex = function.getUserinfosex();
								String oldcountry = function
										.getUserinfocountry();
								String oldprovince = function
										.getUserinfoprovince();
								String oldcity = function
										.getUserinfocity();
								String oldopenid = function
										.getUserinfoopenid();
								String oldusername = function
										.getUserinfouserid();
								String oldpassword = function
										.getUserinfouserpwd();
								Bundle bundle = new Bundle();
								bundle.putString("oldrid", oldrid);
								bundle.putString("oldheadimageurl",
										oldheadimageurl);
								bundle.putString("oldnickname", oldnickname);
								bundle.putString("oldsex", oldsex);
								bundle.putString("oldcountry", oldcountry);
								bundle.putString("oldprovince", oldprovince);
								bundle.putString("oldcity", oldcity);
								bundle.putString("oldopenid", oldopenid);
								bundle.putString("oldusername", oldusername);
								bundle.putString("oldpassword", oldpassword);
								Message message = new Message();
								message.what = fid;
								message.setData(bundle);
								loginHandler.sendMessage(message);
	
								isrun = false;
							}
						}
					}
				}).start();
				
		} catch (Exception e) {
			e.printStackTrace();
			}
		}else{
			// Empties the shared list before the local refill.
			list.clear();
			updateStatus();
			 System.out.println("list.size()=========");
			 if(list.size() == 0){
					mHandler = new Handler();
					showShoushiPopWindow();
			 }
			// Attaches the adapter here too, since in local mode loginHandler never runs.
			handler.sendEmptyMessage(LISTVIEW_ADD_OVER);
		}
		

	}

	/**
	 * Same request and UI-thread polling as weixin_login, but every success code (1, 4, 5) stores
	 * the returned ua, and success also updates the header, stores login type 2 and saves the
	 * reply's profile through saveandShowuserinfo.
	 */
	public void weixin_login_new() {
		String url = UrlData.WEIXINLOGIN;
		String token = getDeviceID();
		String plang = "1";
		String ptype = "3";
		String ugps = "1";
		String flag = "1";
		preferences = getSharedPreferences(
				"weixinLogininfo", Activity.MODE_PRIVATE);
		String stoken = preferences.getString(
				"stoken", "");
		String openids = preferences.getString("openids", "");
		final String nickname = preferences.getString(
				"nickname", "");
		String sex = preferences.getString("sex", "");
		String province = preferences.getString(
				"province", "");
		String city = preferences.getString("city", "");
		String country = preferences.getString(
				"country", "");
		final String headimgurl = preferences.getString(
				"headimgurl", "");
		String content = "{\"token\":\"" + token + "\"," + "\"plang\":\""
				+ plang + "\"," + "\"ptype\":\"" + ptype + "\","
				+ "\"stoken\":\"" + stoken + "\"," + "\"ugps\":\"" + ugps
				+ "\",\"flag\":\"" + flag + "\","
				+ "\"userinfo\":{\"openid\":\"" + openids + "\","
				+ "\"nickname\":\"" + nickname + "\"," + "\"sex\":\"" + sex
				+ "\"," + "\"province\":\"" + province + "\","
				+ "\"city\":\"" + city + "\"," + "\"country\":\"" + country
				+ "\"," + "\"headimgurl\":\"" + headimgurl + "\"}}";
		System.out.println("---------content is :" + content);
		final Function function = new Function();
		try {
			function.connectServer(url, content, 3);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!function.get()) {// 回复未到, 稍后再读
					new Handler().postDelayed(this, 1000);
					return;
				}
				SharedPreferences mysPreferences = getSharedPreferences(
						"isweixinLogin",
						Activity.MODE_PRIVATE);
				Editor editor = mysPreferences.edit();
				editor.putBoolean("weixin_login_yes", true);
				editor.commit();
				dissprogressDialog();
				String weixinResult = function.getWeixinlogin();
				System.out.println("weixinresult------------->" + weixinResult);
				int result = 0;
				if (weixinResult != null) {
					result = CodeCUtils.stringToint(weixinResult);
				}
				switch (result) {
				case 1:
					showToast(R.string.weixin_login_success);
					SharedPreferences userPreferences = getSharedPreferences(
							"userweixinLogin",
							Activity.MODE_PRIVATE);
					Editor usereditor = userPreferences.edit();
					String weixinsuer = function.getWeixinloginUa();
					usereditor.putString("weixin_user", weixinsuer);
					System.out.println("weixin user:" + weixinsuer);
					usereditor.commit();
					break;
				case 2:
					showToast(R.string.weixin_login_fail2);
					break;
				case 3:
					showToast(R.string.weixin_login_fail3);
					break;
				case -1:
					showToast(R.string.weixin_login_fail1);
					break;
				case 4:
					showToast(R.string.weixin_login_success);
					SharedPreferences userPreferences1 = getSharedPreferences(
							"userweixinLogin",
							Activity.MODE_PRIVATE);
					Editor usereditor1 = userPreferences1.edit();
					String weixinsuer1 = function.getWeixinloginUa();
					usereditor1.putString("weixin_user", weixinsuer1);
					System.out.println("weixin user:" + weixinsuer1);
					usereditor1.commit();
					System.out.println("islongout weixin ===" + isLogin);
					// isLogin is set in onCreate right after login_check returns, so when this
					// reply comes from the startup path it is already true and this logout is
					// skipped.
					if(!isLogin){
						// 登出之前的微信
						weixinLogout(weixinsuer1, 1);
					}
					break;
				case 5:
					showToast(R.string.weixin_login_success);
					SharedPreferences userPreferences5 = getSharedPreferences(
							"userweixinLogin",
							Activity.MODE_PRIVATE);
					Editor usereditor5 = userPreferences5.edit();
					String weixinsuer5 = function.getWeixinloginUa();
					usereditor5.putString("weixin_user", weixinsuer5);
					System.out.println("weixin user:" + weixinsuer5);
					usereditor5.commit();
					break;
				}
				if (result == 1 || result == 4 || result == 5) {
					// The list refills in the current mode; the nickname and head picture shown
					// come from the weixin profile saved locally, while userinfo gets the profile
					// from the reply.
					updateStatus();
					user_name.setText(nickname);
					addNetPic(headimgurl);
					System.out.println("weixin login success!!");
					SharedPreferences WmysPreferences = getSharedPreferences(
							"elec_login", Activity.MODE_PRIVATE);
					Editor Weditor = WmysPreferences.edit();
					Weditor.putString("login_type", "weixin");
					Weditor.putBoolean("logout_yes", false);
					Weditor.commit();
					//设置用户登录成功(微信)
					setLonginType(2);
					String oldrid = function.getUserinforid();
					String oldheadimageurl = function.getUserinfoheadimgurl();
					String oldnickname = function.getUserinfonickname();
					String oldsex = function.getUserinfosex();
					String oldcountry = function.getUserinfocountry();
					String oldprovince = function.getUserinfoprovince();
					String oldcity = function.getUserinfocity();
					String oldopenid = function.getUserinfoopenid();
					String oldusername = function.getUserinfouserid();
					String oldpassword = function.getUserinfouserpwd();
					saveandShowuserinfo(oldrid, oldusername, oldpassword,
							oldopenid, oldnickname, oldsex, oldcountry,
							oldprovince, oldcity, oldheadimageurl);

				}
			}

		}, 5000); // 5秒后执行Runnable中的run方法

	}

	/**
	 * 生成5位随机数字串
	 */
	public String randomNumber(int max, int min) {
		// Draws five values uniformly from min to max inclusive and joins their decimal text. With
		// (9, 0) each is one digit, so the result has five digits, e.g. 4, 0, 9, 2, 7 give 40927;
		// larger bounds give longer strings. max - min + 1 must be positive or nextInt throws.
		SecureRandom random = new SecureRandom();
		long random1 = random.nextInt(max - min + 1) + min;
		long random2 = random.nextInt(max - min + 1) + min;
		long random3 = random.nextInt(max - min + 1) + min;
		long random4 = random.nextInt(max - min + 1) + min;
		long random5 = random.nextInt(max - min + 1) + min;
		System.out.println(random1 + "" + random2 + "" + random3 + "" + random4
				+ "" + random5);
		return random1 + "" + random2 + "" + random3 + "" + random4 + ""
				+ random5;
	}

	/**
	 * 添加头像
	 */
	public void addNetPic(final String url) {

		// Downloads on a new thread and hands the result to myhandler, since views may only be
		// changed on the UI thread. A null bitmap from a failed download is still posted, which
		// clears both head views.
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						bitmap = UrlBitmap(url);
						Message message = new Message();
						message.what = 1;
						myhandler.sendMessage(message);

					} catch (Exception e) {
						e.printStackTrace();

						System.out.println("----------------->网络错误");

					}

				}
			}).start();

		} catch (Exception e1) {
			System.out.println("----------------->连接错误");
		}

	}

	/**
	 * 根据网络获取Bitmap
	 * @param url URL
	 * @return Bitmap
	 */
	public Bitmap UrlBitmap(String url) {
		// Returns null when the connection or read fails with IOException, or when the data does
		// not decode. A malformed url leaves myFileUrl null, so openConnection then throws
		// NullPointerException, which this method does not catch.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Asks AsyncImageLoader for the drawable with a callback bound to both views; a drawable
	 * returned at once is set on both now, otherwise the update is left to CallbackImpl.
	 */
	private void load(final String url, int id, int secondId) {
		System.out.println("--------------------->2");
		ImageView imageView = (ImageView) findViewById(id);
		ImageView secondImageView = (ImageView) findViewById(secondId);
		CallbackImpl callbackImpl = new CallbackImpl(imageView, secondImageView);
		Drawable cache = loader.loadDrawable(url, callbackImpl);
		System.out.println("cache is :" + cache);
		System.out.println("cache2 is :" + cache);
		if (cache != null) {
			imageView.setImageDrawable(cache);
			secondImageView.setImageDrawable(cache);
		}
	}

	/**
	 * Decodes the file through BitMapUtil with 450 and 250 as size arguments and falls back to the
	 * default player background when that gives null. devicelist_bg is the image view taken from
	 * the focused row in devicePlay.
	 */
	public void setDeviceListBg(String filename) {
		Bitmap bitmap=BitMapUtil.getBitmap(filename, 450, 250);
		if(bitmap!=null){
			devicelist_bg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		      System.out.println("bitmap1   =================="+filename);
		}else{
			System.out.println("bitmap2   =================="+filename);
			devicelist_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.devicelist_player_bg));
		}
	}

	/**
	 * Shows the username or the nickname by the weixinUser rule, loads the head picture into both
	 * views, and commits all ten profile fields to userinfo in one edit.
	 */
	private void saveandShowuserinfo(String oldrid, String oldusername,
			String oldpassword, String oldopenid, String oldnickname,
			String oldsex, String oldcountry, String oldprovince,
			String oldcity, String oldheadimageurl) {
		System.out.println("openid=======is" + oldopenid);
		if (weixinUser != null && weixinUser.length() < 5) {
			user_name.setText(oldusername);

		} else {
			user_name.setText(oldnickname);
		}
		load(oldheadimageurl, R.id.head_image, R.id.fuction_setting);
		System.out.println("odlhead:===============" + oldusername);
		System.out.println("odlhead:===============" + oldheadimageurl);
		SharedPreferences userPreferences = getSharedPreferences(
				"userinfo", Activity.MODE_PRIVATE);
		Editor editor = userPreferences.edit();
		editor.putString("rid", oldrid);
		editor.putString("username", oldusername);
		editor.putString("password", oldpassword);
		editor.putString("openid", oldopenid);
		editor.putString("nickname", oldnickname);
		editor.putString("sex", oldsex);
		editor.putString("country", oldcountry);
		editor.putString("province", oldprovince);
		editor.putString("city", oldcity);
		editor.putString("headurl", oldheadimageurl);
		editor.commit();

	}

	/**
	 * In SharedPreferences, putting null for a key is the same as removing it, so later reads
	 * return their defaults, e.g. getString("username", "") gives "". Also sets userlogin to 1 and
	 * isAuto to false.
	 */
	private void deleteShowuserinfo() {
		SharedPreferences userPreferences = getSharedPreferences(
				"userinfo", Activity.MODE_PRIVATE);
		Editor editor = userPreferences.edit();
		editor.putString("rid", null);
		editor.putString("username", null);
		editor.putString("password", null);
		editor.putString("openid", null);
		editor.putString("nickname", null);
		editor.putString("sex", null);
		editor.putString("country", null);
		editor.putString("province", null);
		editor.putString("city", null);
		editor.putString("headurl", null);
		editor.putInt("userlogin", 1);
		editor.putBoolean("isAuto", false);
		editor.commit();
	}

	/**
	 * Same display rule as saveandShowuserinfo: a length of at most 4 is the same test as below 5.
	 */
	public void showUsernameHead() {// 显示用户名称和头像
		SharedPreferences userPreferences = getSharedPreferences(
				"userinfo", Activity.MODE_PRIVATE);
		String username = userPreferences.getString("username", "");
		String nickname = userPreferences.getString("nickname", "");
		String url = userPreferences.getString("headurl",
				"");
		System.out.println("openidlenth==================>" + openid.length());
		System.out.println("headimaurl==================>" + url);
		if (weixinUser != null && weixinUser.length() <= 4) {
			user_name.setText(username);
			System.out.println("openid1==================>" + username);

		} else {
			user_name.setText(nickname);
			System.out.println("openid2==================>" + nickname);
		}
		load(url, R.id.head_image, R.id.fuction_setting);
	}

	/**
	 * 显示通道选项
	 * @param channals 通道
	 */
	public void showChanum(int channals) {		
	}

	/**
	 * Toggles the two wifi sub-rows: when both are hidden they appear, the arrow turns down and
	 * the two spacer rows go; when both are shown, the reverse happens. Mixed states change
	 * nothing.
	 */
	public void showWifiSetting() {
		if (menuSmartlink.getVisibility() == View.GONE
				&& menuap.getVisibility() == View.GONE) {
			menu_right.setImageResource(R.drawable.new_mnue_bottom);
			menuSmartlink.setVisibility(View.VISIBLE);
			menuap.setVisibility(View.VISIBLE);
			menuNull01.setVisibility(View.GONE);
			menuNull02.setVisibility(View.GONE);
		} else if (menuSmartlink.getVisibility() == View.VISIBLE
				&& menuap.getVisibility() == View.VISIBLE) {
			menu_right.setImageResource(R.drawable.new_mnue_right);
			menuSmartlink.setVisibility(View.GONE);
			menuap.setVisibility(View.GONE);
			menuNull01.setVisibility(View.VISIBLE);
			menuNull02.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Each call creates and shows a new dialog and replaces LoadingDlg; touches outside it do not
	 * close it.
	 */
	public void showprogressDialog(int text) {
		LoadingDlg = new CustomProgressDialog(DeviceListActivity.this,
				DeviceListActivity.this.getResources().getString(text));
		//为了防止触摸外部消失，可以再添加一行代码
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}

	/**
	 * Closes only the dialog currently held in LoadingDlg; before any dialog is shown it does
	 * nothing.
	 */
	public void dissprogressDialog() {
		if (LoadingDlg != null) {
			LoadingDlg.dismiss();

		}

	}
	
	/**
	 * Opens the smartlink help screen from the add popup and closes that popup.
	 */
	private void wifiSeting() {
		Intent intent = new Intent(this, SmartLinkHelpActivity.class);
		startActivity(intent);
		popupWindow.dismiss();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Works only on the server-mode table: resets every _status to 0, reads all rows and registers
	 * each _gid with GlnkClient through addGID.
	 */
	void preConnetct() {
		System.out.println("	preConnetct();");
		GlnkClient gClient = GlnkClient.getInstance();
		ArrayList<HashMap<String, Object>> devices = new ArrayList<HashMap<String, Object>>();
		DBService db = new DBService(this);
		db.executeSQL("update tb_device set _status=?", new Object[] { 0 } );
		db.queryDevice(devices, "select * from tb_device", null);
		db.close();
		int size = devices.size();
		System.out.println("size ==== " + size);
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> map = devices.get(i);
			gClient.addGID(""+map.get("_gid"));
		}
	}

	/**
	 * Device names in list order, taken from _name; the cast expects each value to be a String.
	 */
	public List<String> get_dev_name(){
		List<String> alarmlist = new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			alarmlist.add((String) list.get(i).get("_name"));
		}
		
		return alarmlist;
	}

	/**
	 * 初始化引导页的popuptWindow
	 */
	protected void initGuidPopuptWindow() {
		// Full-screen guide popup; a touch that reaches its root view dismisses it and clears the
		// field.
		System.out.println("------------------>开始创建popwindow");
		// 获取自定义布局文件的视图
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.popwindow_guid_to_add_device, null, false);
		// 创建PopupWindow实例,宽高填满父布局
		guidpopupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		guidpopupWindow.setFocusable(true);
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (guidpopupWindow != null && guidpopupWindow.isShowing()) {
					guidpopupWindow.dismiss();
					guidpopupWindow = null;
				}
				return false;
			}
		});

	}

	/**
	 * 显示popwindow
	 */
	private void showGuidPopwindow(View v) {
		initGuidPopuptWindow();
		guidpopupWindow.showAsDropDown(findViewById(R.id.dev_list_bg), 0, 0);

	}

	/**
	 * Posts a runnable on mHandler that shows the guide once dev_list_bg has a non-zero size and
	 * otherwise retries every detchTime (500 ms), since a view has no size until layout has run.
	 * mHandler must be set before the call.
	 */
	private void showShoushiPopWindow() {
		// 标题栏布局完成后再显示引导窗，否则稍后重试
		Runnable showPopWindowRunnable = new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
                System.out.println("----------------------->执行悬浮窗的初始化");
					View view = findViewById(R.id.dev_list_bg);
					if (view != null && view.getWidth() > 0
							&& view.getHeight() > 0) {
						showGuidPopwindow(view);
						mHandler.removeCallbacks(this);
					} else {
						mHandler.postDelayed(this, detchTime);
					}

			}
		};

		mHandler.post(showPopWindowRunnable);

	}
	
	/**
	 * Hides the remembered row panel only when it is visible.
	 */
	public void dissmissedit_bg(){
		if(edit_bg != null && edit_bg.getVisibility() == View.VISIBLE){
			edit_bg.setVisibility(View.INVISIBLE);
		}
		
	}
	/**
	 * 设置登录 登出状态
	 */
	public void setLonginType(int type){
		// Writes type into the setLonginType preferences file; callers here pass 1 after a logout
		// and 2 after onCreate or a weixin login.
		SharedPreferences userPreferences = getSharedPreferences(
				"setLonginType", Activity.MODE_PRIVATE);
		Editor editor = userPreferences.edit();
		editor.putInt("type", type);
		editor.commit();
		
	}
	/**
	 * 设置弹出框 type
	 */
	public void setshowDialog(int showDialog){
		login_or_logout = showDialog;
		
	}
	/**
	 * 获取弹出框 type
	 */
	public int getshowDialog(){
		return login_or_logout;
		
	}
	/**
	 * 获取登录 登出状态
	 */
	public int getLongin_Type(){
		
		// Reads type from the preferences file setLongin_Type, 0 when absent; onCreate keeps the
		// value in LoginType.
		return getSharedPreferences("setLongin_Type", Activity.MODE_PRIVATE).getInt("type", 0);		
	}
	/**
     * 从本地文件加载图片
     */
	private Drawable getDrawable(String localName) {

		// Decodes the local file into the shared bitmap field and wraps it; a null bitmap still
		// yields a BitmapDrawable.
		bitmap=BitMapUtil.getBitmap(localName, 450, 250);
		Drawable drawable=new BitmapDrawable(bitmap);
		return drawable;
	}

	/**
	 * Callbacks the list adapter raises for row actions; sDevoprate implements them and is handed
	 * to MyAdpter through setlistener in initListview.
	 */
	public interface Devoprate {
	
		void deviceEdit(String sdevdid, String sdevno, String sdevname,
				String sdevuser, String sdevpwd, int sdevchannels);

		void deviceEditshow();

		void deviceDelete(String uid);

		void devicePlay(String uid, String user, String pwd, String devname,
				int channalType, ArrayList<Integer> channels, int totlechannals,
				int cur_channel);

		void showChanums(int chanals);

		void playBack(String uid, String user, String pwd, String devname,
				int channelType, ArrayList<Integer> tmpChannels, int totlechanals);

		void networkSetting(String uid, String did, String user, String pwd,
				int channalType, String devname, int channel);
		
	}



}
