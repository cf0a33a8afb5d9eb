/*
 * Checks the local-files screen's share to Moments: with CloudServer running, the chosen video
 * must be uploaded and readable back from the server; with the server stopped, the failure toast
 * must show and no dialog may remain. CloudServer is started before and stopped after each test.
 * shareToMoments writes the video file and clicks through the screen to the share popup.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.talretix.lynknpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Sharing a video to WeChat Moments uploads it to the cloud server first. */
@RunWith(RobolectricTestRunner.class)
public class ShareVideoTest {

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
	}

	@After
	public void tearDown() {
		CloudServer.stop();
	}

	/** Chooses the one video of CAM1 and shares it to Moments; returns its bytes. */
	private static byte[] shareToMoments() throws Exception {
		// Storage is marked mounted before anything writes to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The name has a date-time prefix and ends with CAM1, the devname the screen is opened
		// for.
		File video = new File(Environment.getExternalStorageDirectory(), "Lynknpro/video/2024-05-03_08-00-00CAM1.mp4");
		video.getParentFile().mkdirs();
		byte[] data = "placeholder video frames".getBytes("utf-8");
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(data);
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DevLocalFileActivity.class).putExtra("devname", "CAM1");
		DevLocalFileActivity a = Robolectric.buildActivity(DevLocalFileActivity.class, open).setup().get();
		a.findViewById(R.id.dev_local_file_video).performClick();
		final ListView list = a.findViewById(R.id.dev_media_list);
		// The list fills after the click, so the test waits until it has its single row.
		CloudSteps.until(() -> list.getChildCount() == 1);
		// The chose button enters selection mode, and the first grid cell of that row then selects
		// the video.
		a.findViewById(R.id.dev_local_file_chose).performClick();
		GridView grid = list.getChildAt(0).findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		a.findViewById(R.id.dev_local_file_share_button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.show_weixin_friens_quan).performClick();
		return data;
	}

	@Test
	public void momentsShareUploadsTheVideo() throws Exception {
		byte[] data = shareToMoments();
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.weixin_uninstalled)));
		// The upload is fetched back as video_1.mp4 from the address in the lynkn.server system
		// property and compared byte for byte.
		URL url = new URL("http://" + System.getProperty("lynkn.server") + "/files/video_1.mp4");
		assertArrayEquals(data, CloudSteps.read(url.openStream()));
	}

	@Test
	public void aFailedUploadSaysSoAndClosesItsDialog() throws Exception {
		// The server is stopped before sharing, so the upload gets no answer and must fail.
		CloudServer.stop();
		shareToMoments();
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.share_weixin_video_failed)));
		DeviceSettingsTest.noDialogLeft();
	}
}
