/*
 * Drives the camera-adding screens under Robolectric: each test builds an activity, types into its
 * EditTexts, clicks its buttons and follows the intent that screen starts to the next one, usually
 * ending in NewAddDevActivity. A save there is checked in two places: the row it leaves in
 * tb_device of DBLocal, and the status that GlnkClient reports for that UID. Timers run on the
 * paused main looper's clock through idle(ms). Work done on other threads is awaited in real time
 * by waitFor, which runs the looper between its polls. Camera objects reached through Camera.find
 * and the GlnkClient instance are static, so their state is shared by every test in the run.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talretix.lynkn.ElecNative;
import com.talretix.lynkn.db.DBLocal;
import com.talretix.lynkn.db.DBService;
import com.talretix.lynkn.utils.RoundProgressBar;
import com.talretix.lynkn.zxing.CaptureActivity;
import com.talretix.lynknpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import camera.Camera;
import glnk.client.GlnkClient;
import glnk.client.ShadowDataChannel;

/** Adding a camera in local mode: typed UID, QR code, smart link, AP mode; editing; the rules. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
	/**
	 * The Robolectric application; preferences, databases and string resources are all reached
	 * through it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void localMode() {
		// commit() writes synchronously, so the type is already stored when the first activity of
		// the test reads it.
		app.getSharedPreferences("setLongin_Type", Context.MODE_PRIVATE).edit().putInt("type", 1).commit();
	}

	/**
	 * Builds the extras NewAddDevActivity reads when started to add a camera: style 0 (the edit
	 * test uses style 1), mydid as the UID to fill in (null leaves the field for the test to
	 * type), shou as given and one channel. The typed-UID test passes true; the QR scan's own
	 * intent carries false.
	 */
	private static Intent addIntent(Class<?> c, String did, boolean shou) {
		Bundle b = new Bundle();
		b.putString("mydid", did);
		b.putInt("style", 0);
		b.putBoolean("shou", shou);
		b.putInt("mychannels", 1);
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtras(b);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the next started activity and removes it from the shadow's queue, so each call sees
	 * a different intent; null when nothing was started.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Moves the main looper's clock on by ms and runs every task due by then, with no real
	 * waiting; this is how 7 s and 90 s timeouts pass in a test.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits (real time) until the condition holds, running the main looper meanwhile. */
	private static void waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
		// At most 100 polls 100 ms apart, about 10 s of real time; the last assertTrue fails the
		// test if the condition never held.
		for (int i = 0; i < 100 && !c.call(); i++) {
			Thread.sleep(100);
			// Runs only the tasks already due; the looper clock does not move here.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.call());
	}

	/** NewAddDevActivity as the caller starts it: fill the password, tap done. */
	private NewAddDevActivity addWith(Intent i, String pwd) {
		// setup() takes the activity through create, start and resume, so its views and click
		// handlers exist before anything is typed.
		NewAddDevActivity a = Robolectric.buildActivity(NewAddDevActivity.class, i).setup().get();
		type(a, R.id.adddev_password, pwd);
		a.findViewById(R.id.adddev_over).performClick();
		return a;
	}

	/** The row in Local.db, and the stand-in's status (1 on line) reported for the added gid. */
	private HashMap<String, Object> stored(String gid, int status) {
		// Each call opens its own DBLocal and closes it after the single query.
		DBLocal db = new DBLocal(app);
		// queryDevice returns one row as a column-to-value map; the assertion below fails with the
		// UID in its message when no row matched.
		HashMap<String, Object> row = db.queryDevice("select * from tb_device where _gid=?", new String[] { gid });
		db.close();
		assertNotNull(gid + " in Local.db", row);
		// A one-element array so the lambda can write the result; -1 remains when no report for
		// gid arrives.
		final int[] seen = { -1 };
		GlnkClient.getInstance().setOnDeviceStatusChangedListener((g, s) -> {
			if (g.equals(gid))
				seen[0] = s;
		});
		// Reports are delivered through the main looper, so it must run before seen is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(status, seen[0]);
		return row;
	}

	@Test
	public void typedUidIsStoredWithChosenChannels() {
		NewAddDevActivity a = Robolectric.buildActivity(NewAddDevActivity.class, addIntent(NewAddDevActivity.class, null, true)).setup().get();
		type(a, R.id.adddev_uid, "LYNK10000001");
		type(a, R.id.adddev_devname, "door");
		// Opens the channel choice; the next click picks 4, which must come back in _channels.
		a.findViewById(R.id.serched_dev_new).performClick();
		a.findViewById(R.id.chanums_4).performClick();
		type(a, R.id.adddev_password, "123456");
		a.findViewById(R.id.adddev_over).performClick();

		assertEquals(app.getString(R.string.dev_add_sucess), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		HashMap<String, Object> row = stored("LYNK10000001", 1);
		assertEquals("door", row.get("_name"));
		// The user field was never typed, so "admin" is the value the form saves by default.
		assertEquals("admin", row.get("_username"));
		assertEquals(4, row.get("_channels"));
	}

	@Test
	public void editChangesNameUserPasswordAndChannels() {
		// Stores the camera first, so the edit below has a row to change.
		addWith(addIntent(NewAddDevActivity.class, "LYNK40000004", false), "888888");
		Bundle b = new Bundle();
		// style 1 opens the screen in edit mode, as the title assertion shows; the other extras
		// fill the form with the stored values.
		b.putInt("style", 1);
		b.putString("myuid", "7");
		b.putString("mydid", "LYNK40000004");
		b.putString("mydevname", "LYNK40000004");
		b.putString("mydevuser", "admin");
		b.putString("mydevpwd", "888888");
		b.putInt("mychannels", 1);
		NewAddDevActivity a = Robolectric.buildActivity(NewAddDevActivity.class,
				new Intent(app, NewAddDevActivity.class).putExtras(b)).setup().get();
		assertEquals(app.getString(R.string.dev_edit), ((TextView) a.findViewById(R.id.dev_add)).getText().toString());
		type(a, R.id.adddev_devname, "hall");
		type(a, R.id.adddev_username, "guard1");
		type(a, R.id.adddev_password, "pw2");
		a.findViewById(R.id.serched_dev_new).performClick();
		a.findViewById(R.id.chanums_8).performClick();
		a.findViewById(R.id.adddev_over).performClick();

		assertEquals(app.getString(R.string.dev_edit_success), ShadowToast.getTextOfLatestToast());
		HashMap<String, Object> row = stored("LYNK40000004", 1);
		// Comparing all four columns as one list makes a failure show every changed value at once.
		assertEquals(Arrays.asList("hall", "guard1", "pw2", 8),
				Arrays.asList(row.get("_name"), row.get("_username"), row.get("_passwd"), row.get("_channels")));
	}

	/** With the _id of a stored camera (a cloud row of that _id is left from a login), a new camera is added beside it. */
	@Test
	public void addWithTheIdOfAStoredCameraKeepsIt() {
		addWith(addIntent(NewAddDevActivity.class, "LYNK40000004", false), "888888");
		// With no name typed, the stored _name is the UID; only the row's _id is kept here.
		Object id = stored("LYNK40000004", 1).get("_id");
		DBService cloud = new DBService(app);
		// Writes a DBService row that shares the _id of the stored camera but has the second UID,
		// before that UID is added with the same _id.
		cloud.executeSQL("insert into tb_device (_id,_name,_gid) values (?,?,?)", new Object[] { id, "hall", "LYNK10000001" });
		cloud.close();
		// The _id extra is passed as a string, built from the stored value.
		Intent i = addIntent(NewAddDevActivity.class, "LYNK10000001", false).putExtra("_id", "" + id);
		assertTrue(addWith(i, "123456").isFinishing());
		// The first camera's row still exists and keeps its name, so the new add did not overwrite
		// it.
		assertEquals("LYNK40000004", stored("LYNK40000004", 1).get("_name"));
		assertEquals("LYNK10000001", stored("LYNK10000001", 1).get("_name"));
	}

	@Test
	public void rulesRefuseWithTheirToasts() {
		// Adds the UID once, so the last case below adds it a second time and must be refused.
		addWith(addIntent(NewAddDevActivity.class, "LYNK10000001", false), "123456");
		// Each row gives name, user and password, then the name of the string resource whose text
		// the toast must show; every case changes one field of an otherwise valid form.
		String[][] cases = { // name, user, password, toast
				{ "", "admin", "1", "devname_null" },
				{ "my cam", "admin", "1", "lllgal_dev_names" },
				{ "cam", "@@", "1", "lllgal_dev_name" },
				{ "cam", "admin", "!!!", "lllgal_dev_password" },
				{ "cam", "admin", "123456", "dev_add_result07" } };
		for (String[] c : cases) {
			NewAddDevActivity a = Robolectric.buildActivity(NewAddDevActivity.class,
					addIntent(NewAddDevActivity.class, "LYNK10000001", false)).setup().get();
			type(a, R.id.adddev_devname, c[0]);
			type(a, R.id.adddev_username, c[1]);
			type(a, R.id.adddev_password, c[2]);
			a.findViewById(R.id.adddev_over).performClick();
			// Resolves the resource name at run time; an unknown name gives 0 and getString then
			// throws, failing the case.
			int id = app.getResources().getIdentifier(c[3], "string", app.getPackageName());
			// c[3] is the assertion message, so a failure names the case.
			assertEquals(c[3], app.getString(id), ShadowToast.getTextOfLatestToast());
			assertTrue(!a.isFinishing());
		}
		DBLocal db = new DBLocal(app);
		android.database.Cursor cur = db.query("select * from tb_device", null);
		// Only the first add's row may exist: none of the five refused attempts may have written
		// one.
		assertEquals(1, cur.getCount());
		cur.close();
		db.close();
	}

	/** A camera preview frame (NV21: luminance first) showing a QR code of text. */
	private static byte[] qrFrame(String text, int w, int h) throws Exception {
		// The matrix is 300 by 300 pixels, including its quiet zone.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// An NV21 frame holds w*h luminance bytes and w*h/2 chroma bytes.
		byte[] f = new byte[w * h * 3 / 2];
		// 200 gives a light background; the chroma bytes keep this value.
		Arrays.fill(f, (byte) 200);
		// Centres the code. For a 640 by 480 preview, x0 = (640-300)/2 = 170 and y0 = (480-300)/2
		// = 90. Both w and h must be at least 300 for the code to fit.
		int x0 = (w - m.getWidth()) / 2, y0 = (h - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				f[(y0 + y) * w + x0 + x] = (byte) (m.get(x, y) ? 10 : 200);
		return f;
	}

	@Test
	public void qrCodeBeepsAndAddsTheCamera() throws Exception {
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The activity's private camera field is read by reflection, so the frames go to the same
		// camera whose preview size is used.
		android.hardware.Camera cam = ReflectionHelpers.getField(a, "camera");
		android.hardware.Camera.Size s = cam.getParameters().getPreviewSize();
		// An all-zero frame has no code in it; nothing may be started from it.
		shadowOf(cam).invokePreviewCallback(new byte[s.width * s.height * 3 / 2]);
		assertNull(next(a));
		shadowOf(cam).invokePreviewCallback(qrFrame("LYNK10000001", s.width, s.height));

		// The beep is checked on the activity's own SoundPool through its shadow.
		assertTrue(shadowOf((android.media.SoundPool) ReflectionHelpers.getField(a, "soundPool")).wasResourcePlayed(R.raw.beep));
		Intent i = next(a);
		assertEquals(NewAddDevActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("LYNK10000001", i.getStringExtra("mydid"));
		// The default is true, so a missing extra would fail this check as well.
		assertEquals(false, i.getBooleanExtra("shou", true));
		addWith(i, "123456");
		assertEquals("LYNK10000001", stored("LYNK10000001", 1).get("_name"));
	}

	/**
	 * Sets the connection info of the shadow WifiManager; screens that read the current network
	 * then see ssid. The BSSID only has to be present.
	 */
	private WifiManager wifi(String ssid) {
		WifiManager w = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
		shadowOf(w).setConnectionInfo(info);
		return w;
	}

	@Test
	public void smartLinkFindsTheWaitingCamera() throws Exception {
		wifi("home");
		SmartLinkHelpActivity help = Robolectric.buildActivity(SmartLinkHelpActivity.class).setup().get();
		help.findViewById(R.id.smart_help_next).performClick();
		SmartLinkOneActivity one = Robolectric.buildActivity(SmartLinkOneActivity.class, next(help)).setup().get();
		// The SSID field is filled from the connection info that wifi("home") set.
		assertEquals("home", ((EditText) one.findViewById(R.id.ssid_name)).getText().toString());
		type(one, R.id.ssid_password, "secret");
		one.findViewById(R.id.smartlink_next).performClick();
		ActivityController<SmartLinkSerchActivity> c = Robolectric.buildActivity(SmartLinkSerchActivity.class, next(one)).setup();
		SmartLinkSerchActivity serch = c.get();

		final ListView list = serch.findViewById(R.id.serche_smartlink_list);
		// The search result arrives from another thread, so the list is polled in real time.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("LYNK20000002", ((TextView) row.findViewById(R.id.dev_name)).getText().toString());
		// The password typed on the first screen must have reached the camera found by the search.
		assertEquals("secret", Camera.find("LYNK20000002").getWifiPassword());
		list.performItemClick(row, 0, 0);
		// This add is made with an empty password.
		addWith(next(serch), "");
		stored("LYNK20000002", 1);
		c.destroy();
	}

	@Test
	public void smartLinkWithNoCameraTimesOutToApMode() throws Exception {
		// Moves that camera onto another network first, so nothing in "home" answers the search.
		Camera.find("LYNK20000002").joinWifi("other", "x");
		wifi("home");
		Intent i = new Intent(app, SmartLinkSerchActivity.class).putExtra("ssid", "home").putExtra("pwd", "secret");
		ActivityController<SmartLinkSerchActivity> c = Robolectric.buildActivity(SmartLinkSerchActivity.class, i).setup();
		SmartLinkSerchActivity serch = c.get();
		// Calls ElecNative.getSmarLink by reflection with a null UID, as the library's report into
		// the app.
		ReflectionHelpers.callStaticMethod(ElecNative.class, "getSmarLink", ClassParameter.from(String.class, null)); // the library hears no UID
		// The activity's serchedUID field is null once that report has been taken in.
		waitFor(() -> ReflectionHelpers.getField(serch, "serchedUID") == null);
		// 90 s of looper clock let the search's timeout fire, which opens the failure dialog.
		idle(90000);
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.smartlink_setting_fail_title),
				((TextView) dlg.findViewById(R.id.dg_title)).getText().toString());
		dlg.findViewById(R.id.dialog_ok).performClick();
		// Confirming the dialog leads to the AP-mode setup screen.
		assertEquals(ApSetTwoActivity.class.getName(), next(serch).getComponent().getClassName());
		c.destroy();
	}

	@Test
	public void helpPagesLeadToTheSetupScreens() {
		ApHelpActivity ap = Robolectric.buildActivity(ApHelpActivity.class).setup().get();
		ap.findViewById(R.id.smart_next_to_set).performClick();
		assertEquals(ApSetTwoActivity.class.getName(), next(ap).getComponent().getClassName());
		SmartLinkHelpActivity smart = Robolectric.buildActivity(SmartLinkHelpActivity.class).setup().get();
		smart.findViewById(R.id.smart_next_to_set).performClick();
		assertEquals(SmartLinkOneActivity.class.getName(), next(smart).getComponent().getClassName());
	}

	@Test
	public void setupScreensRefuseEmptyWifiAndNoHotspot() {
		// Built before wifi() sets any connection info, so the SSID field stays empty.
		SmartLinkOneActivity off = Robolectric.buildActivity(SmartLinkOneActivity.class).setup().get(); // on no network yet
		assertEquals("", ((EditText) off.findViewById(R.id.ssid_name)).getText().toString());
		WifiManager w = wifi("home");
		SmartLinkOneActivity one = Robolectric.buildActivity(SmartLinkOneActivity.class).setup().get();
		// The SSID is filled but no password is typed, so the screen refuses with a toast and
		// starts nothing.
		one.findViewById(R.id.smartlink_next).performClick();
		assertEquals(app.getString(R.string.ssid_ssidpwd_null), ShadowToast.getTextOfLatestToast());
		assertNull(next(one));

		ActivityController<ApSetTwoActivity> c = Robolectric.buildActivity(ApSetTwoActivity.class).setup();
		ApSetTwoActivity two = c.get();
		type(two, R.id.ssid_wifiname, "home");
		two.findViewById(R.id.smartlink_next_ap).performClick();
		assertEquals(app.getString(R.string.ssid_ssidpwd_null), ShadowToast.getTextOfLatestToast());
		ScanResult r = new ScanResult();
		r.SSID = "home";
		// The scan holds only the router, with no camera hotspot in it.
		shadowOf(w).setScanResults(Arrays.asList(r));
		type(two, R.id.ssid_password, "secret");
		two.findViewById(R.id.smartlink_next_ap).performClick();
		// 7 s of looper clock let the hotspot search end with its "none found" toast.
		idle(7000);
		assertEquals(app.getString(R.string.no_ap_dev_can_use), ShadowToast.getTextOfLatestToast());
		// Counts the toasts, then starts a second search and destroys the screen while it runs;
		// after 7 s more, no new toast may have appeared.
		int toasts = ShadowToast.shownToastCount();
		two.findViewById(R.id.smartlink_next_ap).performClick(); // and the user leaves during the search
		c.pause().stop().destroy();
		idle(7000);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/** The camera never answers the router settings: the ring fills and its thread ends. */
	@Test
	public void apProgressEndsWithoutAnAnswer() throws Exception {
		// No camera answers to this UID, so the progress thread runs until it ends on its own.
		Intent i = new Intent(app, ApserchedActivity.class).putExtra("myuid", "av99999999");
		ActivityController<ApserchedActivity> c = Robolectric.buildActivity(ApserchedActivity.class, i).setup();
		// The isrun field turns false when the activity's thread ends; the ring must then read
		// 100.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(c.get(), "isrun"));
		assertEquals(100, ((RoundProgressBar) c.get().findViewById(R.id.ap_roundProgressBar1)).getProgress());
		c.destroy();
	}

	@Test
	public void apModeSendsTheRouterToTheCamera() throws Exception {
		WifiManager w = wifi("home");
		WifiConfiguration home = new WifiConfiguration();
		// WifiConfiguration keeps the SSID in quotes. The network added here is the one that must
		// be enabled again at the end.
		home.SSID = "\"home\"";
		w.addNetwork(home);
		List<ScanResult> scan = new ArrayList<ScanResult>();
		// The scan holds the router and one camera hotspot; the dialog below lists only the
		// hotspot.
		for (String ssid : new String[] { "home", "elec-av30000003" }) {
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			scan.add(r);
		}
		// The password must reach the camera unchanged, as checked near the end.
		String pwd = "a WPA passphrase may be as long as sixty-three characters: this"; // 63

		ApSetTwoActivity two = Robolectric.buildActivity(ApSetTwoActivity.class).setup().get();
		type(two, R.id.ssid_wifiname, "home");
		type(two, R.id.ssid_password, pwd);
		two.findViewById(R.id.smartlink_next_ap).performClick();
		// Set after the tap, because it is the scan started by the tap that must find the hotspot.
		shadowOf(w).setScanResults(scan); // the scan the tap started sees the camera's hotspot
		idle(7000);
		ListView hotspots = ShadowAlertDialog.getLatestDialog().findViewById(R.id.wifi_dev_list);
		assertEquals(1, hotspots.getAdapter().getCount());
		hotspots.performItemClick(hotspots.getAdapter().getView(0, null, hotspots), 0, 0);
		// Confirming the chosen hotspot; the following 10 s of clock let the switch and the send
		// run.
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		idle(10000);

		final ApserchedActivity serched = Robolectric.buildActivity(ApserchedActivity.class, next(two)).setup().get();
		// Advances the looper by the connect time of ShadowDataChannel, so the data channel to the
		// camera opens.
		idle(ShadowDataChannel.CONNECT_MS);
		final ListView list = serched.findViewById(R.id.serche_dev_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		Camera cam = Camera.find("av30000003");
		// The camera has taken the settings: it is READY with the router's SSID and the full
		// password.
		assertEquals(Camera.READY, cam.getState());
		assertEquals("home", cam.getWifiSsid());
		assertEquals(pwd, cam.getWifiPassword());
		// The network the phone enabled last is the quoted "home" entry added at the start.
		assertEquals("\"home\"", shadowOf(w).getWifiConfiguration(shadowOf(w).getLastEnabledNetwork().first).SSID);
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		addWith(next(serched), "");
		stored("av30000003", 1);
	}
}
