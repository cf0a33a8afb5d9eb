/*
 * Drives GlnkVodSearchActivity under Robolectric: a test stores devices through DBService, types a
 * start and end date, presses search and lets the main looper run through
 * LynknCloudActivityTest.idle so the found files reach the list. A tapped row is checked through
 * the Intent the screen starts. The first test builds PlayerActivity from that Intent and hands
 * the Intent PlayerActivity starts to LynknCloudActivityTest.playToEnd. The last test searches
 * without storing any device.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.talretix.lynkn.db.DB;
import com.talretix.lynkn.db.DBService;
import com.talretix.lynknpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Remote recordings through the older search screen: a stored device, typed dates, a flat list, played by PlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class GlnkVodSearchActivityTest {
	@Test
	public void findsTheRangeAndPlaysTheTappedFile() {
		DBService db = new DBService(RuntimeEnvironment.getApplication());
		// Row id 7 is what the tapped file's Intent carries back as the "_id" extra.
		db.executeSQL(DB.Device.insert0, new Object[] { 7, "门口", "LYNK10000001", "", 0, "admin", "123456", 1, 0, 0, 0, 1, "", 0, "", "" });
		db.close();
		GlnkVodSearchActivity a = Robolectric.buildActivity(GlnkVodSearchActivity.class).setup().get();
		// 86400000 ms is one day, so the range runs from ten days ago to two days ago; by the
		// groups LynknCloudActivityTest asserts, those days hold two files and one, hence the 3
		// rows below.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		((EditText) a.findViewById(R.id.text5)).setText(f.format(new Date(System.currentTimeMillis() - 10 * 86400000L)));
		((EditText) a.findViewById(R.id.text6)).setText(f.format(new Date(System.currentTimeMillis() - 2 * 86400000L)));
		a.findViewById(R.id.button01).performClick();
		LynknCloudActivityTest.idle(500);
		ListView list = a.findViewById(R.id.listview0);
		assertEquals(3, list.getAdapter().getCount());

		// Position 2 is the third and last row, the 120000 file from ten days ago.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent player = shadowOf(a).getNextStartedActivity();
		assertEquals("7", player.getStringExtra("_id"));
		// substring(22) drops the 13 characters of "/mnt/sd0/rec/" and the 9 of the "yyyyMMdd/"
		// folder, leaving only the file name.
		assertEquals("120000-120020.h264", player.getStringExtra("_vodfile").substring(22));
		// PlayerActivity goes on to start the playback screen, and playToEnd runs that next
		// Intent.
		PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
		LynknCloudActivityTest.playToEnd(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void searchesTheChosenTypeAndPlaysOnTheSearchedDevice() {
		DBService db = new DBService(RuntimeEnvironment.getApplication());
		db.executeSQL(DB.Device.insert0, new Object[] { 7, "门口", "LYNK10000001", "", 0, "admin", "123456", 1, 0, 0, 0, 1, "", 0, "", "" });
		// A second device, id 8, lets the test show that playing keeps to the device the search
		// used.
		db.executeSQL(DB.Device.insert0, new Object[] { 8, "仓库", "LYNK40000004", "", 0, "admin", "888888", 4, 0, 0, 0, 0, "", 0, "", "" });
		db.close();
		GlnkVodSearchActivity a = Robolectric.buildActivity(GlnkVodSearchActivity.class).setup().get();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		((EditText) a.findViewById(R.id.text5)).setText(f.format(new Date(System.currentTimeMillis() - 10 * 86400000L)));
		((EditText) a.findViewById(R.id.text6)).setText(f.format(new Date(System.currentTimeMillis() - 2 * 86400000L)));
		((Spinner) a.findViewById(R.id.spinner1)).setSelection(2); // 移动侦测录像
		a.findViewById(R.id.button01).performClick();
		LynknCloudActivityTest.idle(500);
		ListView list = a.findViewById(R.id.listview0);
		// getChildCount counts the row views laid out, here the one file of the chosen type.
		assertEquals(1, list.getChildCount());
		// a file that comes before the camera's count
		a.new MyGlnkVodSearchDataSource().onRemoteFileSearchItem("/mnt/sd0/rec/20260101/080000-080100.h264", 2,
				2026, 1, 1, 8, 0, 0, 0, 2026, 1, 1, 8, 1, 0, 0);
		// The data source's call reaches the list only once the looper runs.
		LynknCloudActivityTest.idle(100);
		assertEquals(2, list.getChildCount());

		((Spinner) a.findViewById(R.id.spinner01)).setSelection(1);
		// spinner01 is moved only after the search; the Intent below still names device 7, and row
		// 0 is still the searched 120000 file.
		LynknCloudActivityTest.idle(100);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent player = shadowOf(a).getNextStartedActivity();
		assertEquals("7", player.getStringExtra("_id"));
		assertEquals("120000-120020.h264", player.getStringExtra("_vodfile").substring(22));
	}

	@Test
	public void searchingWithoutADeviceSaysItFailed() {
		// Nothing is stored in the device table here, and the search ends in the failure toast.
		GlnkVodSearchActivity a = Robolectric.buildActivity(GlnkVodSearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.text5)).setText("2026-01-01");
		((EditText) a.findViewById(R.id.text6)).setText("2026-01-02");
		a.findViewById(R.id.button01).performClick();
		LynknCloudActivityTest.idle(500);
		assertEquals("搜索失败", ShadowToast.getTextOfLatestToast());
	}
}
