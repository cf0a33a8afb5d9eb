/*
 * Builds CloudPlayListActivity with uid, user and pwd extras, lets its worker threads fill the
 * list in real time while the main looper runs, then checks the rows, the cloud switch and its
 * toasts. It also checks what the switch sends, as entries in the log of Camera.find(uid), and the
 * channels open in ShadowDataChannel. The glnk.cloud.dir property points the store at a temporary
 * folder; each test that sets it clears it in a finally block, so later tests never see it.
 * openChannels reads the channel count, which is compared with the count taken before a screen
 * opens.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talretix.lynknpro.R;

import camera.Camera;

import glnk.client.ShadowDataChannel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** The cloud store's files of a device, and the camera's cloud switch. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlayListActivityTest {
	/**
	 * JUnit creates a new folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsTheStoreAndSwitchesTheCameraCloudFlag() throws Exception {
		File dev = tmp.newFolder("LYNK10000001");
		// Files of 1234 and 56 bytes. The second row must show the file written second, with its
		// size as a byte count.
		Files.write(new File(dev, "20261201-080000.mp4").toPath(), new byte[1234]);
		Files.write(new File(dev, "20261202-090000.mp4").toPath(), new byte[56]);
		System.setProperty("glnk.cloud.dir", tmp.getRoot().getPath());
		try {
			Intent in = new Intent().putExtra("uid", "LYNK10000001").putExtra("user", "admin").putExtra("pwd", "123456");
			CloudPlayListActivity a = Robolectric.buildActivity(CloudPlayListActivity.class, in).setup().get();
			ListView list = a.findViewById(R.id.cloud_list);
			// At most 250 polls of 20 ms, about 5 s, until the adapter is set and two rows are
			// laid out.
			for (int i = 0; i < 250 && (list.getAdapter() == null || list.getChildCount() < 2); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(2, list.getAdapter().getCount());
			assertEquals("20261202-090000.mp4", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
			assertEquals("56 字节", ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());

			Camera camera = Camera.find("LYNK10000001");
			ToggleButton cloud = a.findViewById(R.id.cloud_switch);
			// Each tap shows a toast and adds an entry to the camera's log; the first tap switches
			// on, the second off.
			cloud.performClick();
			DeviceSettingsTest.idle();
			assertTrue(cloud.isChecked());
			assertEquals(a.getString(R.string.cloud_store_open_sucess), ShadowToast.getTextOfLatestToast());
			assertTrue(camera.log().contains("cloud storage on"));
			cloud.performClick();
			DeviceSettingsTest.idle();
			assertFalse(cloud.isChecked());
			assertEquals(a.getString(R.string.cloud_store_close_sucess), ShadowToast.getTextOfLatestToast());
			assertTrue(camera.log().contains("cloud storage off"));
		} finally {
			System.clearProperty("glnk.cloud.dir");
		}
	}

	/** Channels the camera stand-in holds open (not released). */
	private static int openChannels() throws Exception {
		// Reads the static channels map of ShadowDataChannel by reflection and locks the map while
		// taking its size.
		Field f = ShadowDataChannel.class.getDeclaredField("channels");
		f.setAccessible(true);
		Map<?, ?> channels = (Map<?, ?>) f.get(null);
		synchronized (channels) {
			return channels.size();
		}
	}

	/** Waits for the worker threads' list and lets the main thread show it. */
	private static void settle() throws InterruptedException {
		// 25 rounds of 20 ms give the worker threads about half a second, with the looper run
		// after each.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void anEmptyOrMissingStoreEndsTheLoading() throws Exception {
		// Only the first UID gets a folder, and it stays empty; the loop covers an empty store and
		// a missing one.
		tmp.newFolder("LYNK10000001");
		System.setProperty("glnk.cloud.dir", tmp.getRoot().getPath());
		try {
			for (String uid : new String[] { "LYNK10000001", "LYNK10000009" }) {
				Intent in = new Intent().putExtra("uid", uid).putExtra("user", "admin").putExtra("pwd", "123456");
				CloudPlayListActivity a = Robolectric.buildActivity(CloudPlayListActivity.class, in).setup().get();
				settle();
				DeviceSettingsTest.noDialogLeft();
				// The adapter is set with no items, which shows that loading ended in both cases.
				assertEquals(0, ((ListView) a.findViewById(R.id.cloud_list)).getAdapter().getCount());
			}
		} finally {
			System.clearProperty("glnk.cloud.dir");
		}
	}

	@Test
	public void itemsArrivingLaterShowInTheList() throws Exception {
		Intent in = new Intent().putExtra("uid", "LYNK10000001").putExtra("user", "admin").putExtra("pwd", "123456");
		CloudPlayListActivity a = Robolectric.buildActivity(CloudPlayListActivity.class, in).setup().get();
		settle();
		ListView list = a.findViewById(R.id.cloud_list);
		assertEquals(2, list.getChildCount());
		// the cloud store's callback thread hands over one more file
		Thread t = new Thread(() -> a.new MyAliOSSMgrCb().onFileListItem("20261203-100000.mp4", 7));
		t.start();
		t.join();
		settle();
		assertEquals(3, list.getChildCount());
		assertEquals("20261203-100000.mp4", ((TextView) list.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
	}

	@Test
	public void theSwitchShowsTheCameraStateAndRefusalsWithoutSendingAndLeavesOneChannel() throws Exception {
		// The count before the screen opens, so channels left by other tests do not matter.
		int open = openChannels();
		Intent in = new Intent().putExtra("uid", "LYNK10000001").putExtra("user", "admin").putExtra("pwd", "123456");
		ActivityController<CloudPlayListActivity> c = Robolectric.buildActivity(CloudPlayListActivity.class, in).setup();
		CloudPlayListActivity a = c.get();
		settle();
		Camera camera = Camera.find("LYNK10000001");
		// The log size before the direct calls below; they must not add any entry.
		int told = camera.log().size();
		ToggleButton cloud = a.findViewById(R.id.cloud_switch);
		// the camera reports its stored state: on
		a.analysisGetRespData(10019, new byte[] { 1, 0, 0, 0 });
		DeviceSettingsTest.idle();
		assertTrue(cloud.isChecked());
		// the camera refuses to switch the store on
		a.analysisGetRespData(10015, new byte[4]);
		DeviceSettingsTest.idle();
		assertFalse(cloud.isChecked());
		assertEquals(a.getString(R.string.cloud_store_open_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(told, camera.log().size());
		DeviceSettingsTest.noDialogLeft();

		cloud.performClick();
		DeviceSettingsTest.idle();
		cloud.performClick();
		DeviceSettingsTest.idle();
		// Two taps add two entries to the log, and a single extra channel stays open while the
		// screen lives.
		assertEquals(told + 2, camera.log().size());
		assertEquals(open + 1, openChannels());
		c.pause().stop().destroy();
		// Destroying the screen releases its channel.
		assertEquals(open, openChannels());
	}

	@Test
	public void aRefusedPasswordClosesTheSwitchDialog() {
		// The camera refuses this password: the dialog closes and no command is logged.
		Intent in = new Intent().putExtra("uid", "LYNK10000001").putExtra("user", "admin").putExtra("pwd", "000000");
		CloudPlayListActivity a = Robolectric.buildActivity(CloudPlayListActivity.class, in).setup().get();
		a.findViewById(R.id.cloud_switch).performClick();
		DeviceSettingsTest.idle();
		DeviceSettingsTest.noDialogLeft();
		assertFalse(Camera.find("LYNK10000001").log().contains("cloud storage on"));
	}
}
