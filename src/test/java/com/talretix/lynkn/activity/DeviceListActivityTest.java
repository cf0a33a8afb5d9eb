/*
 * Robolectric tests of DeviceListActivity in two modes: local, where the devices are rows the test
 * inserts into the database behind DBLocal, and cloud, against a CloudServer started inside the
 * test and stopped after each one. Helpers open the screen through an ActivityController, idle the
 * main looper, and lay out the ListView at a fixed size so row views exist. They then read a row's
 * name and the resource id of its status drawable. Cloud tests set up the account through
 * CloudSteps, then write login type and credentials into shared preferences before opening, so the
 * screen logs in again on start. Started activities are read one at a time from the shadow.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talretix.lynkn.db.DBLocal;
import com.talretix.lynknpro.R;

import java.util.Arrays;

import cloudserver.CloudServer;
import glnk.client.GlnkClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device list: its rows and their buttons, the side menu, the add popup, logout. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<DeviceListActivity> controller;
	private DeviceListActivity list;

	@Before
	public void setUp() {
		// isLogin is static, so a value left by an earlier test would otherwise carry into this
		// one; false makes the screen start as not logged in.
		DeviceListActivity.isLogin = false;
	}

	@After
	public void tearDown() {
		// Called after every test, also the local ones that never start the server.
		CloudServer.stop();
	}

	private void localMode(String... devs) {
		// Login type 1 in setLongin_Type is what the local-mode tests run with.
		app.getSharedPreferences("setLongin_Type", Context.MODE_PRIVATE).edit().putInt("type", 1).commit();
		DBLocal db = new DBLocal(app);
		// Arguments come in groups of four: name, gid, password, channel count; for example name,
		// "LYNK50000005", "123456", "1" is one device.
		for (int i = 0; i < devs.length; i += 4) {
			// The remaining columns get fixed values: empty ip, port 0, user admin, and zero or
			// empty for the rest.
			db.executeSQL("insert into tb_device (_name,_gid,_ip,_port,_username,_passwd,_channels,_alarmSW,_alarmCount,_validation,_status,_version,_type,_descrip,_reserve1)"
					+ " values (?,?,'',0,'admin',?,?,0,0,0,0,'',0,'','')", new Object[] { devs[i], devs[i + 1], devs[i + 2], devs[i + 3] });
			GlnkClient.getInstance().addGID(devs[i + 1]); // 如 GuideActivity 启动时所做
		}
		db.close();
	}

	private ListView open() {
		// setup() runs create, start and resume; the controller is kept so tests can pause and
		// resume the screen later.
		controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
		list = controller.get();
		return rows();
	}

	private ListView rows() {
		// Ten idle rounds let work that posts further work to the main looper run through.
		for (int i = 0; i < 10; i++)
			shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) list.findViewById(R.id.list);
		// A 4000-pixel height gives every row a child view; with a short list area later rows
		// would have no view to read.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 4000);
		return rows;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.device_name_title)).getText().toString();
	}

	private static int status(View row) {
		// The shadow of the background drawable records the resource id it was made from, compared
		// against dev_status_on and dev_status_off.
		return shadowOf(((ImageView) row.findViewById(R.id.device_status_off_on)).getBackground()).getCreatedFromResId();
	}

	private Intent next() {
		// Each call takes the next started intent off the shadow's queue; it returns null once all
		// are taken.
		return shadowOf(list).getNextStartedActivity();
	}

	private void click(int id) {
		list.findViewById(id).performClick();
	}

	/** Local mode: the devices of Local.db, on line ones first, with GlnkService's status; no update offered. */
	@Test
	public void listShowsDevicesWithTheirStatus() {
		// LYNK10000001 is inserted second but listed first, the only device shown as on line.
		localMode("客厅", "LYNK50000005", "123456", "1", "门口", "LYNK10000001", "123456", "1");
		ListView rows = open();
		assertEquals(2, rows.getChildCount());
		assertEquals("门口", name(rows.getChildAt(0)));
		assertEquals(R.drawable.dev_status_on, status(rows.getChildAt(0)));
		assertEquals("客厅", name(rows.getChildAt(1)));
		assertEquals(R.drawable.dev_status_off, status(rows.getChildAt(1)));
		// A null latest dialog means no dialog was shown at all.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** A cloud account with one camera; the list opened as after a login (it logs in again), its row loaded. */
	private View cloudAccountRow() throws Exception {
		CloudServer.start();
		// READ_PHONE_STATE is granted before the screen opens so the app's permission check
		// passes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The account is registered, signed in and given one device straight through the server,
		// before any screen exists.
		CloudSteps.post("reg.php", "{\"ua\":\"13800138000\",\"up\":\"abc123\"}");
		CloudSteps.post("sign.php", "{\"ua\":\"13800138000\",\"up\":\"abc123\"}");
		CloudSteps.post("devadd.php", "{\"ua\":\"13800138000\",\"dev\":\"LYNK10000001\",\"dname\":\"门口\",\"duser\":\"admin\",\"dpwd\":\"123456\",\"dchanums\":\"1\"}");
		// With login type telephone and stored user name and password, the opened screen logs in
		// again by itself.
		app.getSharedPreferences("elec_login", Context.MODE_PRIVATE).edit().putString("login_type", "telephone").commit();
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("username", "13800138000").putString("password", "abc123").commit();

		// 宿主第一次启动画面很慢；应用的线程在固定等待后读取回复，先让宿主热身
		Robolectric.setupActivity(Activity.class);
		open();
		// Up to 40 rounds of CloudSteps.settle(100) until the loaded device shows as a row.
		for (int i = 0; i < 40 && rows().getChildCount() == 0; i++)
			CloudSteps.settle(100);
		return rows().getChildAt(0);
	}

	/** Cloud: the first open logs in again and loads the account's devices; logout ends the session. */
	@Test
	public void cloudListIsLoadedAgainAndLogoutEndsTheSession() throws Exception {
		View row = cloudAccountRow();
		assertEquals("门口", name(row));
		assertEquals(R.drawable.dev_status_on, status(row));
		// The load toast follows once the list has loaded.
		assertEquals(app.getString(R.string.load_dev_success), ShadowToast.getTextOfLatestToast());

		click(R.id.mune_quit);
		// Logout ends with the activity finishing; waited for over the same 40 rounds.
		for (int i = 0; i < 40 && !list.isFinishing(); i++)
			CloudSteps.settle(100);
		assertEquals(app.getString(R.string.unregistersucess), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		// The server is asked straight away, not through the app, so the check reads the session's
		// state on the server.
		assertEquals("2", CloudSteps.post("useronline.php", "{\"ua\":\"13800138000\"}").getString("re"));
	}

	/** The startup check of a phone account the server does not know closes its progress dialog. */
	@Test
	public void startupCheckOfUnknownAccountClosesItsDialog() throws Exception {
		CloudServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		app.getSharedPreferences("elec_login", Context.MODE_PRIVATE).edit().putString("login_type", "telephone").commit();
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("username", "13800138009").putString("password", "abc123").commit();
		open();
		// Kept final so the lambda below can poll it; it is the progress dialog shown at open.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// CloudSteps.until polls the condition and the assert fails if it never turns true.
		assertTrue(CloudSteps.until(() -> !loading.isShowing()));
	}

	/** A WeChat account: replies slower than the fixed waits still log it in again at the start and out from the menu. */
	@Test
	public void wechatAccountWithSlowReplies() throws Exception {
		CloudServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// sign3.php sets up the account for this openid; the matching openid, token and nickname
		// go into weixinLogininfo.
		CloudSteps.post("sign3.php", "{\"userinfo\":{\"openid\":\"oWx002\",\"nickname\":\"小明\"}}");
		app.getSharedPreferences("elec_login", Context.MODE_PRIVATE).edit().putString("login_type", "weixin").commit();
		app.getSharedPreferences("weixinLogininfo", Context.MODE_PRIVATE).edit().putString("openids", "oWx002")
				.putString("stoken", "oWx00212345").putString("nickname", "小明").commit();
		synchronized (CloudServer.class) { // 服务器这段时间不回复
			open();
			// While the test holds CloudServer's class lock for 12 s, the server's replies wait
			// longer than the app's fixed waits.
			CloudSteps.settle(12000);
		}
		// After the lock is let go the late reply arrives and the login still succeeds.
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.weixin_login_success)));
		assertEquals("oWx002", app.getSharedPreferences("userweixinLogin", Context.MODE_PRIVATE).getString("weixin_user", ""));

		synchronized (CloudServer.class) {
			click(R.id.mune_quit);
			// Logout is held up by the same lock, here for 6 s.
			CloudSteps.settle(6000);
		}
		assertTrue(CloudSteps.until(() -> list.isFinishing()));
		assertEquals(app.getString(R.string.unregistersucess), ShadowToast.getTextOfLatestToast());
		assertEquals("2", CloudSteps.post("useronline.php", "{\"ua\":\"oWx002\"}").getString("re"));
	}

	/** Cloud: delete removes the device from the account and the list. */
	@Test
	public void cloudDeleteRemovesTheDeviceFromTheAccount() throws Exception {
		View row = cloudAccountRow();
		// The item click opens the row's edit panel, where the delete button is.
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
		row.findViewById(R.id.dev_delete_new).performClick();
		// 删除线程一拿到回复就读结果：主线程要随时处理回复
		for (int i = 0; i < 1500 && rows().getChildCount() > 0; i++) {
			Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The loop above gives up to 1500 rounds of a 2 ms sleep and a main looper idle, about 3
		// seconds, for the row to go.
		assertEquals(app.getString(R.string.dev_del_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows().getChildCount());
		// The same delete is sent straight to the server afterwards and its re field is checked.
		assertEquals("4", CloudSteps.post("devdel.php", "{\"ua\":\"13800138000\",\"devno\":\"LYNK10000001\"}").getString("re"));
	}

	/** Logout in local mode opens the login screen and logs no earlier cloud account out. */
	@Test
	public void localLogoutOnlyOpensLogin() {
		localMode("门口", "LYNK10000001", "123456", "1");
		// Cloud login data from an earlier account is left in preferences; logout in local mode
		// must still only open the login screen.
		app.getSharedPreferences("elec_login", Context.MODE_PRIVATE).edit().putString("login_type", "telephone").commit();
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("username", "13800138000").commit();
		open();
		click(R.id.mune_quit);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(list.isFinishing());
		// No dialog was shown, so no cloud logout was attempted.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** A row's thumbnail plays the device; its buttons open play back, settings, edit; delete removes it. */
	@Test
	public void rowButtonsOpenTheirScreens() {
		localMode("门口", "LYNK10000001", "123456", "1");
		View row = open().getChildAt(0);
		// The thumbnail starts PlayerActivity with the device's gid and password and channalType
		// 2.
		row.findViewById(R.id.devicelist_image).performClick();
		Intent play = next();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("LYNK10000001", play.getStringExtra("uid"));
		assertEquals("123456", play.getStringExtra("pwd"));
		assertEquals(2, play.getIntExtra("channalType", 0));

		// The item click shows the row's edit panel with play back, settings, edit and delete.
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.edit_bg_new).getVisibility());
		row.findViewById(R.id.dev_play_back).performClick();
		Intent back = next();
		assertEquals(LynknCloudActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("admin", back.getStringExtra("username"));
		row.findViewById(R.id.dev_network_setting).performClick();
		Intent set = next();
		assertEquals(DevSettingActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("LYNK10000001", set.getStringExtra("uid"));
		row.findViewById(R.id.dev_edit_new).performClick();
		Intent edit = next();
		assertEquals(NewAddDevActivity.class.getName(), edit.getComponent().getClassName());
		// style 1 marks the edit screen as opened for an existing device, identified by mydid.
		assertEquals(1, edit.getIntExtra("style", 0));
		assertEquals("LYNK10000001", edit.getStringExtra("mydid"));

		// In local mode delete takes effect at once, with no server round trip.
		row.findViewById(R.id.dev_delete_new).performClick();
		assertEquals(app.getString(R.string.dev_del_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows().getChildCount());
	}

	/** A channel cell plays that channel of its own row's device, also after the list was bound again. */
	@Test
	public void channelCellPlaysItsOwnDevice() {
		// A four-channel and an eight-channel device; the four-channel one is row 0.
		localMode("四路", "LYNK40000004", "888888", "4", "八路", "LYNK80000008", "1", "8");
		View row = open().getChildAt(0);
		assertEquals("四路", name(row));
		// This opens the row's channel cells, each cell row holding two channels.
		row.findViewById(R.id.dev_edit_bg_chanums).performClick();
		controller.pause().resume(); // 从别的画面回来：列表重新绑定
		// The row is read again after the rebind, since the old view may no longer be the one
		// shown.
		ListView cells = (ListView) rows().getChildAt(0).findViewById(R.id.chanums_list);
		// Cell row 0 holds channels 1 and 2; ipc_name_bg_02 is its second cell, so channel 2 of
		// the four-channel device plays.
		cells.getChildAt(0).findViewById(R.id.ipc_name_bg_02).performClick();
		Intent play = next();
		assertEquals("LYNK40000004", play.getStringExtra("uid"));
		assertEquals(Arrays.asList(2), play.getIntegerArrayListExtra("channals"));
	}

	/** The side menu: each entry opens the screen its label names. */
	@Test
	public void menuEntriesOpenTheirScreens() {
		localMode("门口", "LYNK10000001", "123456", "1");
		open();
		// Each entry pairs a menu id with the activity it starts; mune_help is paired with
		// SettingActivity and mune_setting with HelpActivity.
		Object[][] entries = { { R.id.mune_file, MediaFileActivity.class }, { R.id.mune_alarm, AlarmListActivity.class },
				{ R.id.mune_help, SettingActivity.class }, { R.id.mune_setting, HelpActivity.class },
				{ R.id.head_image, UserInfoActivity.class } };
		for (Object[] e : entries) {
			click((Integer) e[0]);
			Intent i = next();
			assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
			// The alarm list intent carries the device names, here the single local device.
			if (e[1] == AlarmListActivity.class)
				assertEquals(Arrays.asList("门口"), i.getStringArrayListExtra("alarmlist"));
		}
		// The AP entry stays hidden until the Wi-Fi setting entry is clicked.
		assertEquals(View.GONE, list.findViewById(R.id.mune_ap_setting).getVisibility());
		click(R.id.mune_wifi_setting);
		assertEquals(View.VISIBLE, list.findViewById(R.id.mune_ap_setting).getVisibility());
		click(R.id.mune_smartlink_setting);
		assertEquals(SmartLinkOneActivity.class.getName(), next().getComponent().getClassName());
		click(R.id.mune_ap_setting);
		assertEquals(ApSetTwoActivity.class.getName(), next().getComponent().getClassName());
	}

	/** A device with an odd channel count is listed, and its channel cells play their channels. */
	@Test
	public void oddChannelCountIsListed() {
		// Three channels: the first cell row holds channels 1 and 2, a second would hold channel 3
		// alone.
		localMode("三路", "LYNK40000004", "888888", "3");
		View row = open().getChildAt(0);
		assertEquals("三路", name(row));
		ListView cells = (ListView) row.findViewById(R.id.chanums_list);
		// The first cell row is built by calling the adapter directly, with no laid-out child
		// needed; ipc_name_bg_01 there is channel 1.
		cells.getAdapter().getView(0, null, cells).findViewById(R.id.ipc_name_bg_01).performClick();
		assertEquals(Arrays.asList(1), next().getIntegerArrayListExtra("channals"));
	}
}
