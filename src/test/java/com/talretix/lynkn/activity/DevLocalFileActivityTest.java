/*
 * Robolectric tests drive MediaFileActivity and DevLocalFileActivity over empty files made under
 * external storage in Lynknpro/thumbs, Lynknpro/snapshot and Lynknpro/video. Helpers create the
 * files, wait for a screen's worker thread to install a new list adapter, read a row's date label
 * and tap a cell in a row's grid. The tests check that files are grouped into one row per day
 * taken from the name's prefix, newest day first, and that the snapshot and video tabs reload the
 * list. They also check that choose mode marks cells for delete or share. One test builds
 * MylistAdapter by hand to check update() before any row exists.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talretix.lynkn.utils.MylistAdapter;
import com.talretix.lynknpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DevLocalFileActivityTest {

	private static File file(String dir, String name) throws IOException {
		// The storage state is set to mounted on every call, so code that checks it sees storage
		// available before any path is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File f = new File(Environment.getExternalStorageDirectory(), "Lynknpro/" + dir + "/" + name);
		f.getParentFile().mkdirs();
		// Opening and closing at once leaves a zero-length file; only its folder and name matter
		// to these tests.
		new FileOutputStream(f).close();
		return f;
	}

	/** Waits for the screen's worker thread to give the list a new adapter and its rows. */
	private static ListView rows(Activity a, int id, int count) throws InterruptedException {
		ListView list = a.findViewById(id);
		// The old adapter is kept because the row count can already match from the previous load;
		// waiting for a different adapter object makes the rows come from the reload. Call this
		// only when a reload is due, or the loop runs its full 500 rounds.
		Object old = list.getAdapter();
		// Up to 500 rounds of a 10 ms sleep plus an idle of the main looper, about 5 seconds, so
		// results the worker posts to the main thread get run.
		for (int i = 0; i < 500 && (list.getAdapter() == old || list.getChildCount() != count); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The loop can also end by running out of rounds; this assert turns that into a failure
		// that shows the count reached.
		assertEquals(count, list.getChildCount());
		return list;
	}

	private static String date(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.date)).getText().toString();
	}

	private static void tapCell(ListView list, int row, int cell) {
		GridView grid = list.getChildAt(row).findViewById(R.id.gridview);
		// The cell index counts within that row's GridView; the clicked view and position reach
		// the grid's item click listener, and the id passed is 0.
		grid.performItemClick(grid.getChildAt(cell), cell, 0);
	}

	@Test
	public void browseViewDeleteAndShareLocalFiles() throws Exception {
		// CAM1 gets three snapshots over two days and one video; CAM2 has only its thumbnail.
		file("thumbs", "CAM1.png");
		file("thumbs", "CAM2.png"); // no snapshot or video: not listed
		file("snapshot", "2024-05-01_10-00-00CAM1.png");
		File second = file("snapshot", "2024-05-02_09-00-00CAM1.png");
		File third = file("snapshot", "2024-05-02_10-00-00CAM1.png");
		file("video", "2024-05-03_08-00-00CAM1.mp4");

		MediaFileActivity media = Robolectric.setupActivity(MediaFileActivity.class);
		// The device list must settle at one row, for CAM1.
		ListView devices = rows(media, R.id.media_file_list, 1);
		assertEquals("CAM1", ((TextView) devices.getChildAt(0).findViewById(R.id.media_dev_name)).getText().toString());
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		Intent open = shadowOf(media).getNextStartedActivity();
		assertEquals(DevLocalFileActivity.class.getName(), open.getComponent().getClassName());

		// Built from the intent MediaFileActivity started, so the extras are the ones the device
		// list really sends.
		DevLocalFileActivity a = Robolectric.buildActivity(DevLocalFileActivity.class, open).setup().get();
		assertEquals("CAM1", ((TextView) a.findViewById(R.id.dev_local_file_name)).getText().toString());
		// Two snapshot days: the day with two snapshots comes first, the older day with one
		// snapshot second.
		ListView list = rows(a, R.id.dev_media_list, 2);
		assertEquals("2024-05-02", date(list, 0));
		assertEquals("2024-05-01", date(list, 1));

		// 查看：第二个日期的图片
		tapCell(list, 1, 0);
		// Row 1 is the older day, so its only cell is the single snapshot of that day; only the
		// paths are compared.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Lynknpro/snapshot/2024-05-01_10-00-00CAM1.png")).getPath(), view.getData().getPath());

		// The video tab reloads the list; rows() waits for the new adapter holding the one video
		// day.
		a.findViewById(R.id.dev_local_file_video).performClick();
		list = rows(a, R.id.dev_media_list, 1);
		assertEquals("2024-05-03", date(list, 0));
		// Switching back to snapshots reloads the two day rows.
		a.findViewById(R.id.dev_local_file_snap).performClick();
		list = rows(a, R.id.dev_media_list, 2);

		// 选择并删除一张截图
		a.findViewById(R.id.dev_local_file_chose).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.dev_local_file_oprate).getVisibility());
		// Cell 1 of the newer day is the 09-00-00 snapshot, as the asserts below show: inside a
		// day the cells run from the latest time to the earliest.
		tapCell(list, 0, 1);
		a.findViewById(R.id.dev_local_file_delete_button).performClick();
		// OK is looked up in the latest dialog's window by the dialog_ok id.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_ok).performClick();
		assertEquals(a.getString(R.string.localfile_delete_over), ShadowToast.getTextOfLatestToast());
		assertFalse(second.exists());
		assertTrue(third.exists());
		// Still two rows after the delete, because the newer day keeps its 10-00-00 snapshot.
		list = rows(a, R.id.dev_media_list, 2);

		// 分享一张截图：没有安装微信
		a.findViewById(R.id.dev_local_file_chose).performClick();
		a.findViewById(R.id.dev_local_file_chose).performClick();
		// Row 1, cell 0 is the older day's snapshot, chosen for the share.
		tapCell(list, 1, 0);
		a.findViewById(R.id.dev_local_file_share_button).performClick();
		// The share button opens a PopupWindow; the shadow application records the latest one, and
		// its content view holds the share entries.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.show_weixin_friens).performClick();
		assertEquals(a.getString(R.string.weixin_uninstalled), ShadowToast.getTextOfLatestToast());
	}

	/** A chosen file stays marked when its row is bound again, and a second tap unchooses it: delete keeps it. */
	@Test
	public void chosenFileStaysMarkedWhenBoundAgainAndATapUnchoosesIt() throws Exception {
		file("thumbs", "CAM1.png");
		File shot = file("snapshot", "2024-05-01_10-00-00CAM1.png");
		// The devname extra is given directly rather than through the device list.
		DevLocalFileActivity a = Robolectric.buildActivity(DevLocalFileActivity.class, new Intent().putExtra("devname", "CAM1")).setup().get();
		ListView list = rows(a, R.id.dev_media_list, 1);
		a.findViewById(R.id.dev_local_file_chose).performClick();
		tapCell(list, 0, 0);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged(); // 行滚出又滚回：重新绑定
		// Idling lets the ListView lay out again, so the row and its grid are bound once more from
		// the adapter.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = list.getChildAt(0).findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.grid_point).getVisibility());
		// A second tap on the same cell unchooses it, so delete finds nothing chosen and answers
		// with the dev_local_file_share_unchose toast even after OK.
		tapCell(list, 0, 0);
		a.findViewById(R.id.dev_local_file_delete_button).performClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_ok).performClick();
		assertEquals(a.getString(R.string.dev_local_file_share_unchose), ShadowToast.getTextOfLatestToast());
		assertTrue(shot.exists());
	}

	private static void layout(View v) {
		// Exact 480x800 specs make the ListView create child rows; without measure and layout
		// getChildAt returns null.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** update() shows in the rows' grids the files the list holds now, also when no row is bound yet. */
	@Test
	public void updateShowsTheCurrentFiles() {
		// The adapter is handed this list object; the test adds a file to it later and only calls
		// update().
		ArrayList<HashMap<String, Object>> files = new ArrayList<HashMap<String, Object>>();
		// One day name gives one row; the list of files starts empty.
		MylistAdapter adapter = new MylistAdapter(RuntimeEnvironment.getApplication(), files, Arrays.asList("2024-05-01"), "CAM1");
		// Called while the adapter is not yet attached to any ListView, the case where no row
		// exists.
		adapter.update();
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(adapter);
		layout(list);
		HashMap<String, Object> f = new HashMap<String, Object>();
		// A file entry is a map whose "name" is its day and whose "path" is its file name.
		f.put("name", "2024-05-01");
		f.put("path", "2024-05-01_10-00-00CAM1.png");
		files.add(f);
		adapter.update();
		layout(list);
		// After the second layout the row's grid shows the one file added after construction.
		assertEquals(1, ((GridView) list.getChildAt(0).findViewById(R.id.gridview)).getCount());
	}

	@Test
	public void aDeviceWithOnlyVideosListsAndSubfoldersOrShortNamesAreLeftOut() throws Exception {
		// Besides one dated top-level video, the video folder gets a dated video inside a
		// subfolder and a file named only CAM1.mp4, with no date prefix.
		file("thumbs", "CAM1.png");
		file("video", "2024-05-03_08-00-00CAM1.mp4");
		file("video", "old/2024-04-01_08-00-00CAM1.mp4");
		file("video", "CAM1.mp4");
		MediaFileActivity media = Robolectric.setupActivity(MediaFileActivity.class);
		ListView devices = rows(media, R.id.media_file_list, 1);
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		Intent open = shadowOf(media).getNextStartedActivity();
		DevLocalFileActivity a = Robolectric.buildActivity(DevLocalFileActivity.class, open).setup().get();
		a.findViewById(R.id.dev_local_file_video).performClick();
		// Only the dated top-level video gives a day row.
		assertEquals("2024-05-03", date(rows(a, R.id.dev_media_list, 1), 0));

		// The snapshot folder gets the same three cases: a subfolder file, a name with no date and
		// one dated file.
		file("snapshot", "old/2024-04-01_10-00-00CAM1.png");
		file("snapshot", "CAM1.png");
		file("snapshot", "2024-05-01_10-00-00CAM1.png");
		// A fresh device list is opened and waited on before the second DevLocalFileActivity is
		// built from the same intent as before.
		rows(Robolectric.setupActivity(MediaFileActivity.class), R.id.media_file_list, 1);
		a = Robolectric.buildActivity(DevLocalFileActivity.class, open).setup().get();
		// One row: the subfolder snapshot and the undated name are left out.
		assertEquals("2024-05-01", date(rows(a, R.id.dev_media_list, 1), 0));
	}
}
