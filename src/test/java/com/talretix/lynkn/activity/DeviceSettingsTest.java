/*
 * Robolectric tests of the device settings screens, each opened with an intent carrying gid
 * LYNK10000001, a did, user admin, a password, the device name and channel 1, against the Camera
 * found by that gid. Tests read and change its state and its request log through Camera.find,
 * ioctrl and its fields. idle() advances the main looper by ShadowDataChannel.CONNECT_MS so the
 * connection and the camera's replies get run; click, select and confirm each end with it. Asserts
 * check what a screen shows from the camera, what a save changes there, the toasts and that no
 * dialog stays open. A count of ShadowDataChannel's channels map, read by reflection, shows that
 * each screen keeps one channel and releases it when destroyed.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.talretix.lynkn.db.DBService;
import com.talretix.lynknpro.R;

import camera.Camera;
import cloudserver.CloudServer;
import glnk.client.DataSourceListener2;
import glnk.client.ShadowDataChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The device settings screens against the stand-in camera LYNK10000001 (admin / 123456). */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	static final String GID = "LYNK10000001";

	@After
	public void stopServer() {
		CloudServer.stop();
	}

	static <T extends Activity> T open(Class<T> c, String pwd, String did) {
		// channalType 2 and channel 1 are what the device list passes when opening settings; did
		// defaults to "7" through the shorter open().
		Intent in = new Intent().putExtra("uid", GID).putExtra("did", did).putExtra("user", "admin")
				.putExtra("pwd", pwd).putExtra("devname", "门口").putExtra("channalType", 2).putExtra("channel", 1);
		T a = Robolectric.buildActivity(c, in).setup().get();
		// Without this idle the screen's connection would not finish before the test reads its
		// fields.
		idle();
		return a;
	}

	static <T extends Activity> T open(Class<T> c) {
		return open(c, "123456", "7");
	}

	/** Runs what is due, the camera's answers to a connection included. */
	static void idle() {
		// idleFor moves the looper's clock forward, so posts delayed up to CONNECT_MS run too, not
		// only those due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShadowDataChannel.CONNECT_MS));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void select(Activity a, int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
		idle();
	}

	/** Taps a row, then OK in the dialog it opens. */
	static void confirm(Activity a, int row) {
		click(a, row);
		// OK is found by the dialog_ok id in the latest AlertDialog's window.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_ok).performClick();
		idle();
	}

	/** A save leaves no dialog open. */
	static void noDialogLeft() {
		// getShownDialogs also lists dialogs already dismissed; each one must not be showing now.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
	}

	static String last(List<String> log) {
		// The log's last entry is the camera's most recent request; an empty log throws.
		return log.get(log.size() - 1);
	}

	@Test
	public void menuRowsOpenScreensAndUpdateTimeResetRebootAnswer() {
		DevSettingActivity a = open(DevSettingActivity.class);
		assertEquals("门口", text(a, R.id.dev_setting_devname));
		click(a, R.id.dev_setting_user);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UserSettingActivity.class.getName(), next.getComponent().getClassName());
		// did and channel from the intent are passed on to the user settings screen.
		assertEquals("7", next.getStringExtra("did"));
		assertEquals(1, next.getIntExtra("channel", 0));

		Camera cam = Camera.find(GID);
		confirm(a, R.id.dev_setting_update);
		assertEquals(str(R.string.dev_setting_updating_time_success), ShadowToast.getTextOfLatestToast());
		// A time update is logged as "time " and underscore-separated date and time fields; the
		// message shows the actual entry on failure.
		assertTrue(last(cam.log()), last(cam.log()).matches("time \\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d"));

		// The camera's state is changed first, with 30 at byte 4, so the reset has something to
		// undo.
		cam.ioctrl(507, new byte[] { 0, 0, 0, 0, 30, 0, 0, 0, 9, 0, 0, 0 });
		confirm(a, R.id.dev_setting_reset);
		assertEquals(str(R.string.dev_setting_reset_success), ShadowToast.getTextOfLatestToast());
		// Byte 4 of the reply now reads 5 instead of the 30 written above.
		assertEquals(5, cam.ioctrl(533, new byte[8]).get(0).data[4]);

		confirm(a, R.id.dev_setting_restart);
		assertEquals(str(R.string.dev_setting_restart_success), ShadowToast.getTextOfLatestToast());
		assertEquals("reboot", last(cam.log()));
	}

	@Test
	public void networkShowsAndSavesWiredThenWifiSettings() {
		NetWorkSettingActivity n = open(NetWorkSettingActivity.class);
		assertEquals("192.168.1.21", text(n, R.id.line_set_02));
		assertEquals("255.255.255.0", text(n, R.id.line_set_03));
		// An empty field gives the content_null toast and nothing is saved.
		type(n, R.id.line_set_05, "");
		click(n, R.id.network_manage_save_bt);
		assertEquals(str(R.string.network_setting_content_null), ShadowToast.getTextOfLatestToast());
		type(n, R.id.line_set_05, "1.1.1.1");
		type(n, R.id.line_set_02, "192.168.1.77");
		click(n, R.id.network_manage_save_bt);
		assertEquals(str(R.string.network_setting_update_success), ShadowToast.getTextOfLatestToast());
		noDialogLeft();

		// Reopening reads from the camera again, so the saved address and DNS show.
		n = open(NetWorkSettingActivity.class);
		assertEquals("192.168.1.77", text(n, R.id.line_set_02));
		assertEquals("1.1.1.1", text(n, R.id.line_set_05));
		// The wireless tab shows the address the camera reports for that link.
		click(n, R.id.dev_setting_network_unline);
		assertEquals("192.168.1.21", text(n, R.id.line_set_02));
		assertEquals(4, ((Spinner) n.findViewById(R.id.line_set_ssid)).getCount());
		// The camera offers four networks; index 2, "Office" as checked below, opens a password
		// dialog.
		select(n, R.id.line_set_ssid, 2);
		AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
		// a passphrase longer than the request's 36-byte field goes as far as the field holds
		String phrase = "office123-office456-office789-office000-";
		((EditText) pwd.getWindow().findViewById(R.id.password_dialog)).setText(phrase);
		pwd.getWindow().findViewById(R.id.dialog_ok).performClick();
		// Toasts are cleared so the assert after the save sees only that save's toast.
		ShadowToast.reset();
		click(n, R.id.network_manage_save_bt);
		assertEquals(str(R.string.network_setting_update_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Office", Camera.find(GID).getWifiSsid());
		// The 40-character phrase is cut to its first 36 characters.
		assertEquals(phrase.substring(0, 36), Camera.find(GID).getWifiPassword());

		// the Wi-Fi save keeps the automatic address the camera reported
		n = open(NetWorkSettingActivity.class);
		assertEquals("192.168.1.77", text(n, R.id.line_set_02));
		click(n, R.id.dev_setting_network_unline);
		assertEquals("192.168.1.21", text(n, R.id.line_set_02));
		// On the wireless tab the address field is not editable.
		assertFalse(n.findViewById(R.id.line_set_02).isEnabled());
	}

	@Test
	public void olderNetworkScreenOpensOnItsWiredTabAndRefusesAnEmptyAddress() {
		NetworkManageActivity m = open(NetworkManageActivity.class);
		TabHost tabs = m.findViewById(R.id.tabHost);
		// The current tab's tag is the wired label string.
		assertEquals(str(R.string.network_setting_line), tabs.getCurrentTabTag());
		assertEquals(View.GONE, m.findViewById(R.id.tab2).getVisibility());
		View wireless = tabs.getTabWidget().getChildTabViewAt(1);
		assertEquals(str(R.string.network_setting_unline), ((TextView) wireless.findViewById(android.R.id.title)).getText().toString());
		wireless.performClick();
		assertEquals(View.GONE, m.findViewById(R.id.tab1).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.tab2).getVisibility());
		// Saving on the wireless tab with empty fields gives the content_null toast.
		click(m, R.id.network_manage_save);
		assertEquals(str(R.string.network_setting_content_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoShowsCapabilitiesAndCurrentSettingsAndSavesThem() {
		VideoSettingActivity v = open(VideoSettingActivity.class);
		Spinner fram = v.findViewById(R.id.video_setting_fram), res = v.findViewById(R.id.video_setting_resolution);
		Spinner subRes = v.findViewById(R.id.video_setting_resolution_01);
		// Spinner positions and items are filled from the camera's current settings and its
		// capabilities.
		assertEquals(24, fram.getSelectedItemPosition());
		assertEquals(3, res.getCount());
		assertEquals("D1(1280x720)", res.getSelectedItem());
		assertEquals("D0(640x480)", subRes.getSelectedItem());
		byte[] held = Camera.find(GID).ioctrl(531, new byte[0]).get(0).data;
		// The sub stream value is read from the camera's reply bytes 28 to 31, little-endian, so
		// the assert follows whatever the camera holds.
		assertEquals(ByteBuffer.wrap(held).order(ByteOrder.LITTLE_ENDIAN).getInt(28), ((Spinner) v.findViewById(R.id.video_setting_stram_01)).getSelectedItem());
		assertEquals(1024, ((Spinner) v.findViewById(R.id.video_setting_stram)).getSelectedItem());
		assertEquals(14, ((Spinner) v.findViewById(R.id.video_setting_fram_01)).getSelectedItemPosition());
		// Position 9 is saved and must come back as position 9 after reopening.
		select(v, R.id.video_setting_fram, 9);
		click(v, R.id.video_setting_save);
		assertEquals(str(R.string.video_setting_success), ShadowToast.getTextOfLatestToast());
		noDialogLeft();

		v = open(VideoSettingActivity.class);
		assertEquals(9, ((Spinner) v.findViewById(R.id.video_setting_fram)).getSelectedItemPosition());
		assertEquals("D1(1280x720)", ((Spinner) v.findViewById(R.id.video_setting_resolution)).getSelectedItem());
		// Index 2 of the three main resolutions is D2(1920x1080).
		select(v, R.id.video_setting_resolution, 2);
		click(v, R.id.video_setting_save);

		v = open(VideoSettingActivity.class);
		assertEquals("D2(1920x1080)", ((Spinner) v.findViewById(R.id.video_setting_resolution)).getSelectedItem());
		// With D2 as main resolution the sub resolution spinner offers three entries.
		assertEquals(3, ((Spinner) v.findViewById(R.id.video_setting_resolution_01)).getCount());
	}

	@Test
	public void recordShowsAndSavesTimes() {
		RecordSettingActivity r = open(RecordSettingActivity.class);
		// Labels are a string resource followed by the value and its unit: seconds for the first,
		// minutes for the second.
		assertEquals(str(R.string.record_setting_takevideo_time) + "5s", text(r, R.id.record_setting_video_time));
		assertEquals(str(R.string.record_setting_long) + "5m", text(r, R.id.record_setting_video_long));
		// Each pair is the two seek bar progress values to save, the second pair including 0, the
		// bar's low end.
		int[][] saves = { { 10, 30 }, { 0, 60 } };
		for (int[] s : saves) {
			((SeekBar) r.findViewById(R.id.record_setting_video_time_seekbar)).setProgress(s[0]);
			((SeekBar) r.findViewById(R.id.record_setting_video_long_seekbar)).setProgress(s[1]);
			click(r, R.id.record_setting_save);
			assertEquals(str(R.string.record_setting_update_success), ShadowToast.getTextOfLatestToast());
			noDialogLeft();
			// Reopening reads back from the camera, so the check covers the save and not only the
			// screen.
			r = open(RecordSettingActivity.class);
			assertEquals(s[0], ((SeekBar) r.findViewById(R.id.record_setting_video_time_seekbar)).getProgress());
			assertEquals(s[1], ((SeekBar) r.findViewById(R.id.record_setting_video_long_seekbar)).getProgress());
		}
	}

	/**
	 * The order of checkboxes that checks() turns into a string.
	 */
	static final int[] ALARM = { R.id.alarm_move_alarm, R.id.alarm_setting_alarm, R.id.alarm_setting_take_video,
			R.id.alarm_setting_take_pic, R.id.alarm_video_alarm, R.id.alarm_setting_alarm01,
			R.id.alarm_setting_take_video01, R.id.alarm_setting_take_pic01, R.id.alarm_setting_lost };

	static String checks(Activity a) {
		// One character per checkbox in ALARM order, "1" for checked.
		String s = "";
		for (int id : ALARM)
			s += ((Checkable) a.findViewById(id)).isChecked() ? "1" : "0";
		return s;
	}

	@Test
	public void alarmShowsAndSavesEachGroup() {
		AlarmSettingActivity a = open(AlarmSettingActivity.class);
		// First three and the last checkbox start checked.
		assertEquals("111000001", checks(a));
		// Clicking the fifth and eighth boxes turns "111000001" into "111010011" once saved and
		// reread.
		click(a, R.id.alarm_video_alarm);
		click(a, R.id.alarm_setting_take_pic01);
		click(a, R.id.alarm_setting_save);
		assertEquals(str(R.string.record_setting_update_success), ShadowToast.getTextOfLatestToast());
		noDialogLeft();
		a = open(AlarmSettingActivity.class);
		assertEquals("111010011", checks(a));
		// Checking the fourth and unchecking the ninth turns "111010011" into "111110010".
		click(a, R.id.alarm_setting_take_pic);
		click(a, R.id.alarm_setting_lost);
		click(a, R.id.alarm_setting_save);
		a = open(AlarmSettingActivity.class);
		assertEquals("111110010", checks(a));
	}

	@Test
	public void versionShowsTheDeviceStrings() {
		DevVersionActivity d = open(DevVersionActivity.class);
		assertEquals(GID, text(d, R.id.version_setting_name));
		assertEquals("V2.1.0", text(d, R.id.version_setting_software));
		assertEquals("IPC-H264-720P-V1", text(d, R.id.version_setting_hard));
		assertEquals("2026-10-01", text(d, R.id.version_setting_updatetime));
		// The system time label is an uptime beginning with the day count, here 0.
		assertTrue(text(d, R.id.version_setting_systemtime).startsWith("0d "));
		assertEquals(str(R.string.dev_setting_state_02), text(d, R.id.version_setting_state));
	}

	@Test
	public void devicePasswordChangeOnDeviceCloudAndPhone() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		CloudServer.start();
		// The account is registered and given the device; devadd.php answers with the devid used
		// as did.
		CloudSteps.post("reg.php", "{\"ua\":\"13800000017\",\"up\":\"pw1234\"}");
		String did = CloudSteps.post("devadd.php", "{\"ua\":\"13800000017\",\"dev\":\"" + GID + "\"}").getString("devid");
		app.getSharedPreferences("elec_login", Context.MODE_PRIVATE).edit().putString("login_type", "telephone").commit();
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("username", "13800000017").commit();
		DBService db = new DBService(app);
		// The phone's copy of the device holds the old password and the cloud devid in _reserve1,
		// the column the test queries afterwards.
		db.executeSQL("insert into tb_device (_gid, _passwd, _reserve1) values (?, ?, ?)", new Object[] { GID, "123456", did });

		UserSettingActivity u = open(UserSettingActivity.class, "123456", did);
		assertEquals("admin", text(u, R.id.user_setting_username));
		type(u, R.id.user_setting_oldpwd, "123456");
		// A new password equal to the old one is refused with the new_old_password toast.
		type(u, R.id.user_setting_newpwd, "123456");
		click(u, R.id.user_setting_save);
		assertEquals(str(R.string.new_old_password), ShadowToast.getTextOfLatestToast());
		type(u, R.id.user_setting_newpwd, "654321");
		click(u, R.id.user_setting_save);
		// Up to 500 rounds of 10 ms plus an idle, while the change goes to the device and the
		// cloud and the screen finishes.
		for (int i = 0; i < 500 && !u.isFinishing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(str(R.string.save_pwd_result_1), ShadowToast.getTextOfLatestToast());
		noDialogLeft();
		Cursor c = db.query("select _passwd from tb_device where _reserve1 = ?", new String[] { did });
		c.moveToFirst();
		// The phone's device row now holds the new password.
		assertEquals("654321", c.getString(0));
		c.close();

		u = open(UserSettingActivity.class, "654321", did);
		// The old password field no longer matches the device, so the change is refused with
		// save_pwd_result_2.
		type(u, R.id.user_setting_oldpwd, "123456");
		type(u, R.id.user_setting_newpwd, "111111");
		click(u, R.id.user_setting_save);
		assertEquals(str(R.string.save_pwd_result_2), ShadowToast.getTextOfLatestToast());
		// With the old password the version screen gets no software string from the camera; with
		// the new one it does.
		assertEquals("", text(open(DevVersionActivity.class, "123456", did), R.id.version_setting_software));
		assertEquals("V2.1.0", text(open(DevVersionActivity.class, "654321", did), R.id.version_setting_software));
	}

	/** A screen opened as open() does, with its controller to leave it. */
	static <T extends Activity> ActivityController<T> screen(Class<T> c, String pwd) {
		// The same intent as open() with did "7"; the controller is returned so the test can
		// destroy the screen.
		Intent in = new Intent().putExtra("uid", GID).putExtra("did", "7").putExtra("user", "admin")
				.putExtra("pwd", pwd).putExtra("devname", "门口").putExtra("channalType", 2).putExtra("channel", 1);
		ActivityController<T> ctl = Robolectric.buildActivity(c, in).setup();
		idle();
		return ctl;
	}

	/** Channels open on the camera stand-in: made and not yet released. */
	static int openChannels() throws Exception {
		// channels is a private static map in ShadowDataChannel; its size is the number of
		// channels made and not yet released.
		Field f = ShadowDataChannel.class.getDeclaredField("channels");
		f.setAccessible(true);
		return ((Map<?, ?>) f.get(null)).size();
	}

	/** The SDK calls onConnecting on the channel's own thread: the screen shows its loading dialog. */
	static void connecting(DataSourceListener2 l) throws Exception {
		// A one-element array carries any throwable out of the other thread, and join() makes it
		// safe to read afterwards.
		Throwable[] thrown = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				l.onConnecting();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		t.start();
		t.join();
		// String.valueOf turns the throwable into the failure message.
		assertNull(String.valueOf(thrown[0]), thrown[0]);
		idle();
		// The callback from another thread has been posted to the main thread, and after idling
		// the loading dialog shows.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void settingScreensTakeCallbacksFromTheChannelThreadAndKeepOneChannelAcrossSaves() throws Exception {
		// Four screens are opened, each with its own channel except the password screen, which
		// opens one at its first save.
		ActivityController<AlarmSettingActivity> alarm = screen(AlarmSettingActivity.class, "123456");
		ActivityController<RecordSettingActivity> record = screen(RecordSettingActivity.class, "123456");
		ActivityController<VideoSettingActivity> video = screen(VideoSettingActivity.class, "123456");
		ActivityController<UserSettingActivity> user = screen(UserSettingActivity.class, "123456");
		connecting(alarm.get().new MyLiveDataSource());
		connecting(record.get().new MyLiveDataSource());
		connecting(video.get().new MyLiveDataSource());
		// A wrong old password, so the password save does not change the device.
		type(user.get(), R.id.user_setting_oldpwd, "999999");
		type(user.get(), R.id.user_setting_newpwd, "111111");
		ActivityController<?>[] screens = { alarm, record, video, user };
		int[] saves = { R.id.alarm_setting_save, R.id.record_setting_save, R.id.video_setting_save, R.id.user_setting_save };
		for (int i = 0; i < screens.length; i++) {
			// the password screen opens its channel on the first save
			int open = openChannels() + (i == 3 ? 1 : 0);
			// Two saves per screen; the count stays the same, so the second save uses the channel
			// the screen already has.
			click((Activity) screens[i].get(), saves[i]);
			click((Activity) screens[i].get(), saves[i]);
			assertEquals(open, openChannels());
			screens[i].destroy();
			// Destroying the screen releases exactly its one channel.
			assertEquals(open - 1, openChannels());
		}
	}

	@Test
	public void devicePasswordLongerThanItsFieldIsRefusedOnTheDevice() {
		// 36 characters, set on the camera directly as its current password.
		String pwd = "0123456789abcdefghijklmnopqrstuvwxyz";
		Camera cam = Camera.find(GID);
		cam.password = pwd;
		UserSettingActivity u = open(UserSettingActivity.class, pwd, "7");
		type(u, R.id.user_setting_oldpwd, pwd);
		// The new password has the same length, only upper case.
		type(u, R.id.user_setting_newpwd, pwd.toUpperCase());
		click(u, R.id.user_setting_save);
		assertEquals(str(R.string.save_pwd_result_2), ShadowToast.getTextOfLatestToast());
		noDialogLeft();
		// The device keeps its password after the refusal.
		assertEquals(pwd, cam.password);
	}

	@Test
	public void videoOffersAnNtscCameraUpTo30Fps() {
		Camera cam = Camera.find(GID);
		byte[] v = cam.ioctrl(531, new byte[0]).get(0).data;
		// Bytes 6 and 20 of the camera's reply are changed and written back through 307 before the
		// screen opens.
		v[6] = 1;
		v[20] = 30;
		cam.ioctrl(307, v);
		VideoSettingActivity a = open(VideoSettingActivity.class);
		Spinner fram = a.findViewById(R.id.video_setting_fram);
		// The frame-rate spinner has 30 entries with 30 FPS selected; position n stands for n + 1
		// FPS.
		assertEquals(30, fram.getCount());
		assertEquals("30 FPS", fram.getSelectedItem());
		select(a, R.id.video_setting_fram, 27);
		click(a, R.id.video_setting_save);
		// Position 27 is 28 FPS, and 28 is what the camera holds at byte 20 afterwards.
		assertEquals(28, cam.ioctrl(531, new byte[0]).get(0).data[20]);
	}

	@Test
	public void menuLogsNoPasswordSendsTheTimeOfTheTapAndKeepsOneChannel() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.out is captured while the screen opens and restored in finally even if opening
		// fails.
		System.setOut(new PrintStream(log, true));
		try {
			open(DevSettingActivity.class, "pw-2718", "7");
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString().contains("uid=========="));
		// The password passed in the intent must not appear in what was printed.
		assertFalse(log.toString().contains("pw-2718"));

		int before = openChannels();
		ActivityController<DevSettingActivity> c = screen(DevSettingActivity.class, "123456");
		// ten minutes on the screen before the update is confirmed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		confirm(c.get(), R.id.dev_setting_update);
		SimpleDateFormat f = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		// substring(5) drops the "time " prefix of the logged request.
		long sent = f.parse(last(Camera.find(GID).log()).substring(5)).getTime();
		// The sent time lies within 5 seconds of getPhoneTime(), which reads the clock after the
		// 10 minutes and not at open.
		assertTrue(Math.abs(f.parse(c.get().getPhoneTime()).getTime() - sent) < 5000);
		confirm(c.get(), R.id.dev_setting_restart);
		// The screen holds one channel through the update and the restart.
		assertEquals(before + 1, openChannels());
		// pause, stop and destroy release the channel again.
		c.pause().stop().destroy();
		assertEquals(before, openChannels());
	}

	@Test
	public void versionSkipsOtherRepliesAndClosesItsChannel() throws Exception {
		int before = openChannels();
		ActivityController<DevVersionActivity> c = screen(DevVersionActivity.class, "123456");
		// an acknowledgement of another request, and a device info reply too short to read
		c.get().liveSource.onIOCtrl(312, new byte[8]);
		c.get().liveSource.onIOCtrl(541, new byte[20]);
		// Neither reply changes the software string read when the screen opened.
		assertEquals("V2.1.0", text(c.get(), R.id.version_setting_software));
		c.pause().stop().destroy();
		assertEquals(before, openChannels());
	}

	@Test
	public void networkRefusesAMalformedAddressRereadsTheWiredTabAndKeepsOneChannel() throws Exception {
		int before = openChannels();
		ActivityController<NetWorkSettingActivity> c = screen(NetWorkSettingActivity.class, "123456");
		NetWorkSettingActivity n = c.get();
		// Only three parts, so the save is refused with content_error.
		type(n, R.id.line_set_05, "8.8.8");
		click(n, R.id.network_manage_save_bt);
		assertEquals(str(R.string.network_setting_content_error), ShadowToast.getTextOfLatestToast());
		type(n, R.id.line_set_05, "8.8.8.8");
		click(n, R.id.network_manage_save_bt);
		assertEquals(str(R.string.network_setting_update_success), ShadowToast.getTextOfLatestToast());
		// The wireless tab makes the address field uneditable, and the wired tab makes it editable
		// again.
		click(n, R.id.dev_setting_network_unline);
		assertFalse(n.findViewById(R.id.line_set_02).isEnabled());
		click(n, R.id.dev_setting_network_line);
		assertTrue(n.findViewById(R.id.line_set_02).isEnabled());
		// Back on the wired tab the saved DNS value shows again.
		assertEquals("8.8.8.8", text(n, R.id.line_set_05));
		assertEquals(before + 1, openChannels());
		c.pause().stop().destroy();
		assertEquals(before, openChannels());
	}

	@Test
	public void olderNetworkScreenSendsTheAddressFieldAndClosesItsChannel() throws Exception {
		int before = openChannels();
		ActivityController<NetworkManageActivity> c = screen(NetworkManageActivity.class, "123456");
		NetworkManageActivity m = c.get();
		int[] ids = { R.id.line_set_01, R.id.line_set_02, R.id.line_set_03, R.id.line_set_04, R.id.line_set_05, R.id.line_set_06 };
		// The second value has only three parts, so the first save is refused.
		String[] values = { "手动", "192.168.1", "255.255.255.0", "192.168.1.1", "192.168.1.1", "8.8.8.8" };
		for (int i = 0; i < ids.length; i++)
			type(m, ids[i], values[i]);
		click(m, R.id.network_manage_save);
		assertEquals(str(R.string.network_setting_content_error), ShadowToast.getTextOfLatestToast());
		// A four-part address lets the save go to the camera.
		type(m, R.id.line_set_02, "192.168.1.50");
		click(m, R.id.network_manage_save);
		// the camera stand-in does not know this request (431); it notes that it got it
		assertEquals("unknown request 431", last(Camera.find(GID).log()));
		// Ending the screen releases its channel.
		c.pause().stop().destroy();
		assertEquals(before, openChannels());
	}
}
