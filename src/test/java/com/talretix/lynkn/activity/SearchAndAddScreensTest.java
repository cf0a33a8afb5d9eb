/*
 * Tests SerchedActivity, AddDevActivity and ApSetOneActivity by driving their views and then
 * checking the next started activity, toasts, the cloud server's account data and the local device
 * table. The add test starts CloudServer and uses CloudSteps to post requests and to advance or
 * wait on the main looper. tearDown stops the server after every test. AddDevActivity is launched
 * twice with one Bundle of extras, which the second launch extends with style, myuid and mydevname
 * to edit the device just added.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talretix.lynkn.db.DBService;
import com.talretix.lynknpro.R;

import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** LAN search and the older add screens that nothing starts: AddDevActivity, ApSetOneActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndAddScreensTest {
	/**
	 * Application context used for string resources, shared preferences and the device database.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Runs after every test, so a server started by one test is not left serving the next.
		CloudServer.stop();
	}

	private static Intent next(Activity a) {
		// Takes the next queued started intent; each call removes one from the queue.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The search lists the cameras on the LAN; a tap hands the chosen one to the add screen. */
	@Test
	public void lanSearchListsCamerasAndAddsTheTappedOne() throws Exception {
		SerchedActivity a = Robolectric.setupActivity(SerchedActivity.class);
		ListView rows = (ListView) a.findViewById(R.id.serche_dev_list);
		// Polls up to 30 times, settling 100 ms each, until the latest toast is the serched text.
		// The loop ends either way, and it is the row count below that fails if the search has not
		// finished.
		for (int i = 0; i < 30 && !app.getString(R.string.serched).equals(ShadowToast.getTextOfLatestToast()); i++)
			CloudSteps.settle(100);
		// ListView creates row views only during layout, so it is measured and laid out at 480 by
		// 2000 to make both found cameras into children.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 2000);
		assertEquals(2, rows.getChildCount());
		TextView second = (TextView) rows.getChildAt(1).findViewById(R.id.dev_name);
		assertEquals("LYNK40000004", second.getText().toString());

		// Tapping row 1 must start NewAddDevActivity with that row's UID in mydid and must finish
		// the search screen.
		shadowOf(rows).performItemClick(1);
		Intent add = next(a);
		assertEquals(NewAddDevActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("LYNK40000004", add.getStringExtra("mydid"));
		assertTrue(a.isFinishing());
	}

	/**
	 * AddDevActivity adds a typed UID to the cloud account, stores it and opens the device list, then
	 * edits it; replies that come after the screen's first three seconds still count.
	 */
	@Test
	public void addDevScreenAddsAndEditsOnTheAccount() throws Exception {
		CloudServer.start();
		// The account is registered first so the add has an owner. The two preferences below mark
		// a phone login under that user name.
		CloudSteps.post("reg.php", "{\"ua\":\"13800138000\",\"up\":\"abc123\"}");
		app.getSharedPreferences("elec_login", Context.MODE_PRIVATE).edit().putString("login_type", "telephone").commit();
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("username", "13800138000").commit();
		Bundle b = new Bundle();
		b.putBoolean("shou", true);
		b.putInt("mychannels", 1);
		// This first launch has no style extra and adds the device; style 1 is put into the same
		// Bundle later to edit it.
		AddDevActivity a = Robolectric.buildActivity(AddDevActivity.class, new Intent().putExtras(b)).setup().get();
		((EditText) a.findViewById(R.id.adddev_uid)).setText("LYNK10000001");
		((EditText) a.findViewById(R.id.adddev_password)).setText("123456");
		// While this block holds the lock on CloudServer.class, settle advances the screen's
		// looper 4 s. The success toast is awaited only after the lock is released.
		synchronized (CloudServer.class) { // the server answers after the screen's clock has run 4 s
			a.findViewById(R.id.adddev_over).performClick();
			CloudSteps.settle(4000);
		}
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.dev_add_sucess)));
		assertEquals(DeviceListActivity.class.getName(), next(a).getComponent().getClassName());
		// Adding the same UID again must get re "6" from the server.
		assertEquals("6", CloudSteps.post("devadd.php", "{\"ua\":\"13800138000\",\"dev\":\"LYNK10000001\"}").getString("re"));
		// The server's did for the device, read from the login reply's dlist, must equal the
		// _reserve1 column of the local tb_device row.
		String did = CloudSteps.post("sign.php", "{\"ua\":\"13800138000\",\"up\":\"abc123\"}").getJSONArray("dlist").getJSONObject(0).getString("did");
		DBService db = new DBService(app);
		assertEquals(did, db.queryDevice("select * from tb_device where _gid=?", new String[] { "LYNK10000001" }).get("_reserve1"));
		db.close();

		// style 1, myuid and mydevname reopen the screen to edit the device just added, and shou
		// and mychannels are kept from before.
		b.putInt("style", 1);
		b.putString("myuid", did);
		b.putString("mydevname", "Device");
		a = Robolectric.buildActivity(AddDevActivity.class, new Intent().putExtras(b)).setup().get();
		((EditText) a.findViewById(R.id.adddev_devname)).setText("hall");
		((EditText) a.findViewById(R.id.adddev_password)).setText("123456");
		synchronized (CloudServer.class) {
			a.findViewById(R.id.adddev_over).performClick();
			CloudSteps.settle(4000);
		}
		// The edit must rename the device both in the server's dlist and in the local _name
		// column.
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.dev_edit_success)));
		assertEquals("hall", CloudSteps.post("sign.php", "{\"ua\":\"13800138000\",\"up\":\"abc123\"}").getJSONArray("dlist").getJSONObject(0).getString("devname"));
		db = new DBService(app);
		assertEquals("hall", db.queryDevice("select * from tb_device where _gid=?", new String[] { "LYNK10000001" }).get("_name"));
		db.close();
	}

	/** ApSetOneActivity: an empty UID gives its toast; a UID goes on to the AP Wi-Fi step. */
	@Test
	public void apFirstStepNeedsTheUid() {
		ApSetOneActivity a = Robolectric.setupActivity(ApSetOneActivity.class);
		// Next with an empty UID shows ap_uid_null. Since next(a) below returns ApSetTwoActivity,
		// that first click started no activity.
		a.findViewById(R.id.ap_one_next).performClick();
		assertEquals(app.getString(R.string.ap_uid_null), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.uid_name)).setText("LYNK30000003");
		a.findViewById(R.id.ap_one_next).performClick();
		Intent two = next(a);
		assertEquals(ApSetTwoActivity.class.getName(), two.getComponent().getClassName());
		assertEquals("LYNK30000003", two.getStringExtra("uid"));
	}
}
