/*
 * Tests the add-device screen against an in-process cloud server. setUp starts the server,
 * registers an account and stores it as a telephone login in shared preferences; tearDown stops
 * the server. Each test opens the screen with extras much like the scanner's, fills fields, clicks
 * the finish button, waits for a toast, then checks the account's device list from sign.php and
 * the local tb_device table.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.talretix.lynkn.db.DBService;
import com.talretix.lynknpro.R;

import java.util.Arrays;
import java.util.HashMap;

import cloudserver.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding and editing a camera on the cloud account (login type 0). */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceCloudTest {

	private static final String PHONE = "13500003333";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
		// The phone number is the account name, and the password must match the one onServer()
		// signs in with.
		CloudSteps.post("reg.php", "{\"ua\":\"" + PHONE + "\",\"up\":\"secret1\"}");
		app.getSharedPreferences("elec_login", Context.MODE_PRIVATE).edit().putString("login_type", "telephone").commit();
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("username", PHONE).commit();
	}

	@After
	public void tearDown() {
		CloudServer.stop();
	}

	private NewAddDevActivity open(Bundle b) {
		// setup() runs the screen through create, start and resume, so its fields can be filled
		// right away.
		return Robolectric.buildActivity(NewAddDevActivity.class, new Intent(app, NewAddDevActivity.class).putExtras(b)).setup().get();
	}

	private NewAddDevActivity add(String gid, String pwd) {
		Bundle b = new Bundle();
		b.putString("mydid", gid);
		b.putInt("style", 0);
		b.putInt("mychannels", 1);
		NewAddDevActivity a = open(b);
		((EditText) a.findViewById(R.id.adddev_password)).setText(pwd);
		a.findViewById(R.id.adddev_over).performClick();
		return a;
	}

	private JSONObject onServer() throws Exception {
		// Signing in returns the account's device list. Each test ends with exactly one device
		// there, which this checks before returning it.
		JSONArray list = CloudSteps.post("sign.php", "{\"ua\":\"" + PHONE + "\",\"up\":\"secret1\"}").getJSONArray("dlist");
		assertEquals(1, list.length());
		return list.getJSONObject(0);
	}

	/** Cloud: the camera is added on the server and stored with the server's number; an edit changes both. */
	@Test
	public void addThenEditOnTheServer() throws Exception {
		NewAddDevActivity a = add("LYNK10000001", "123456");
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.dev_add_sucess)));
		assertTrue(a.isFinishing());
		JSONObject dev = onServer();
		assertEquals("LYNK10000001", dev.getString("devno"));
		DBService db = new DBService(app);
		HashMap<String, Object> row = db.queryDevice("select * from tb_device where _gid=?", new String[] { "LYNK10000001" });
		db.close();
		// The local row keeps the server's device number (did) in _reserve1, linking it to the
		// server entry.
		assertEquals(dev.getString("did"), row.get("_reserve1"));

		Bundle b = new Bundle();
		// style 1 with myuid set to the server's did opens the screen to edit that existing
		// device.
		b.putInt("style", 1);
		b.putString("myuid", dev.getString("did"));
		b.putString("mydid", "LYNK10000001");
		b.putString("mydevname", "LYNK10000001");
		b.putString("mydevuser", "admin");
		b.putString("mydevpwd", "123456");
		b.putInt("mychannels", 1);
		a = open(b);
		((EditText) a.findViewById(R.id.adddev_devname)).setText("hall");
		a.findViewById(R.id.adddev_over).performClick();
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.dev_edit_success)));
		assertEquals("hall", onServer().getString("devname"));
		db = new DBService(app);
		assertEquals("hall", db.queryDevice("select * from tb_device where _gid=?", new String[] { "LYNK10000001" }).get("_name"));
		db.close();
	}

	/** Adding with the _id of a stored row of the same camera updates that row with the server's number. */
	@Test
	public void addOverTheStoredRowUpdatesIt() throws Exception {
		DBService db = new DBService(app);
		// A row for the same camera with an empty _reserve1, so no server number yet.
		db.executeSQL("insert into tb_device (_name,_gid,_reserve1) values (?,?,?)", new Object[] { "old", "LYNK10000001", "" });
		Object id = db.queryDevice("select * from tb_device where _gid=?", new String[] { "LYNK10000001" }).get("_id");
		db.close();
		Bundle b = new Bundle();
		b.putString("mydid", "LYNK10000001");
		b.putString("_id", "" + id);
		b.putInt("mychannels", 1);
		NewAddDevActivity a = open(b);
		((EditText) a.findViewById(R.id.adddev_password)).setText("123456");
		a.findViewById(R.id.adddev_over).performClick();
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.dev_add_sucess)));
		db = new DBService(app);
		android.database.Cursor c = db.query("select _id,_name,_reserve1 from tb_device", null);
		assertTrue(c.moveToFirst());
		// The row keeps its _id, its name changes from "old" to the camera ID, and _reserve1 gets
		// the server's did. A count of 1 shows no second row was inserted.
		assertEquals(Arrays.asList(id, "LYNK10000001", onServer().getString("did")), Arrays.asList(c.getInt(0), c.getString(1), c.getString(2)));
		assertEquals(1, c.getCount());
		c.close();
		db.close();
	}

	/** The server refuses a camera the account already has, or an empty ID, and the refusal is shown. */
	@Test
	public void cameraAlreadyOnTheAccountIsRefused() throws Exception {
		add("LYNK40000004", "888888");
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.dev_add_sucess)));
		NewAddDevActivity a = add("LYNK40000004", "888888");
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.dev_add_result07)));
		// The refused second add shows result07 and leaves the screen open.
		assertTrue(!a.isFinishing());
		// An empty ID with a name set is refused with result03. onServer() then still finds only
		// the first camera.
		a = add("", "888888");
		((EditText) a.findViewById(R.id.adddev_devname)).setText("hall");
		a.findViewById(R.id.adddev_over).performClick();
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.dev_add_result03)));
		onServer();
	}
}
