package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talretix.lynknpro.R;
import com.talretix.lynknpro.wxapi.WXEntryActivity;

import cloudserver.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String PHONE = "15800001111";
	private Context app;

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		CloudSteps.post("reg.php", "{\"ua\":\"" + PHONE + "\",\"up\":\"secret1\"}");
	}

	@After
	public void tearDown() {
		CloudServer.stop();
	}

	private MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private EditText field(MainActivity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private void login(MainActivity a, String user, String password) {
		field(a, R.id.edit_username).setText(user);
		field(a, R.id.edit_password).setText(password);
		a.findViewById(R.id.login).performClick();
	}

	/** A phone login with "remember password" opens the device list; the next visit fills both fields. */
	@Test
	public void phoneLoginRemembersPassword() throws Exception {
		MainActivity a = open();
		((CheckBox) a.findViewById(R.id.remember)).setChecked(true);
		login(a, PHONE, "secret1");
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.loginsucess)));
		assertEquals(DeviceListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// 登录线程先发出结果, 随后才保存登录信息
		assertTrue(CloudSteps.until(() -> "telephone".equals(app.getSharedPreferences("elec_login", Context.MODE_PRIVATE).getString("login_type", ""))));
		assertEquals(PHONE, app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", ""));
		assertEquals(2, app.getSharedPreferences("setLonginType", Context.MODE_PRIVATE).getInt("type", 0));
		assertEquals("1", CloudSteps.post("useronline.php", "{\"ua\":\"" + PHONE + "\"}").getString("re"));

		MainActivity again = open();
		assertEquals(PHONE, field(again, R.id.edit_username).getText().toString());
		assertEquals("secret1", field(again, R.id.edit_password).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.remember)).isChecked());
	}

	/** The login's result is read only once it is stored: a reply that comes while the main thread is busy still logs in. */
	@Test
	public void loginAnsweredWhileMainThreadBusy() throws Exception {
		login(open(), PHONE, "secret1");
		Thread.sleep(2500); // 服务器已应答, 主线程还未处理应答
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.loginsucess)));
	}

	/** A wrong password, an unknown phone number and a user name that is no phone number each give their toast. */
	@Test
	public void loginChecksGiveTheirToasts() throws Exception {
		MainActivity a = open();
		login(a, PHONE, "wrong12");
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.loginfailed)));
		a = open();
		login(a, "15800002222", "secret1");
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.logincanshu)));
		a = open();
		login(a, "lynkn_user", "secret1");
		assertTrue(CloudSteps.toast(R.string.notphonenumber));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Local mode opens the device list without the server and marks the login type local. */
	@Test
	public void localModeOpensDeviceList() {
		MainActivity a = open();
		a.findViewById(R.id.local_login).performClick();
		assertEquals(DeviceListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, app.getSharedPreferences("setLongin_Type", Context.MODE_PRIVATE).getInt("type", 0));
		assertTrue(a.isFinishing());
	}

	/** WeChat is not installed here, so its login sends nothing and the login screen stays. */
	@Test
	public void wechatLoginWithoutWechatStays() {
		MainActivity a = open();
		a.findViewById(R.id.weixinlogin).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		assertFalse(app.getSharedPreferences("weixin_share", Context.MODE_PRIVATE).getBoolean("is_share", true));
	}

	/** The WeChat entry screen opened without a sign-in answer (cancelled, or WeChat missing) logs nobody in. */
	@Test
	public void wechatEntryWithoutAnswerLogsNobodyIn() throws Exception {
		WXEntryActivity e = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		CloudSteps.settle(20000);
		assertNull(shadowOf(e).getNextStartedActivity());
		assertFalse(app.getSharedPreferences("weixinLogininfo", Context.MODE_PRIVATE).contains("weixin_login"));
	}

	/** The back key (pressed and let go) asks before quitting: cancel keeps the screen, OK closes it. */
	@Test
	public void backAsksBeforeQuitting() {
		MainActivity a = open();
		pressBack(a);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(a.isFinishing());
		dlg.findViewById(R.id.dialog_cancle).performClick();
		assertFalse(dlg.isShowing());
		assertFalse(a.isFinishing());
		pressBack(a);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(a.isFinishing());
	}

	private static void pressBack(MainActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A later WeChat login sends the stored WeChat profile (each field under its own key) and opens the device list, also when the reply is slow. */
	@Test
	public void wechatLoginSendsTheStoredProfile() throws Exception {
		app.getSharedPreferences("weixinLogininfo", Context.MODE_PRIVATE).edit().putString("stoken", "oWx0012345").putString("openids", "oWx001")
				.putString("nickname", "小明").putString("sex", "1").putString("province", "浙江").putString("city", "杭州")
				.putString("country", "中国").commit();
		MainActivity a = open();
		synchronized (CloudServer.class) { // 服务器三秒多才回复
			a.weixin_login();
			CloudSteps.settle(4000);
		}
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.weixin_login_success)));
		assertEquals(DeviceListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		JSONObject info = CloudSteps.post("uinfo.php", "{\"ua\":\"oWx001\"}").getJSONObject("uinfo");
		assertEquals("oWx001", info.getString("openid"));
		assertEquals("小明", info.getString("nickname"));
		assertEquals("1", info.getString("sex"));
		assertEquals("杭州", info.getString("city"));
		assertEquals("中国", info.getString("country"));
	}
}
