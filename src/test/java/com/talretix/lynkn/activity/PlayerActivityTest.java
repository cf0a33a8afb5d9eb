/*
 * Drives PlayerActivity under Robolectric against camera objects looked up by UID, and checks what
 * reaches the screen and what reaches the camera. Each test starts the player through open, which
 * builds the launch intent and then advances the paused main looper by one second so video frames
 * can arrive. After that, click and idle keep the looper moving after each action. Assertions read
 * the camera's command log, toast text, the pane views inside the video container, and files under
 * the Lynknpro folder of external storage.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.talretix.lynknpro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import camera.Camera;
import glnk.media.AView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	/**
	 * Two device UIDs: ONE is opened as a single-channel camera, and FOUR with four channels in
	 * splitsIntoOneFourNineOrSixteenPanes.
	 */
	private static final String ONE = "LYNK10000001", FOUR = "LYNK40000004";

	/** Opens the player with the extras DeviceListActivity.devicePlay gives, and lets 1 s of video pass. */
	private PlayerActivity open(String gid, String pwd, Integer... channels) {
		// channalType is 3 when channel numbers are passed and 2 otherwise, and totlechannals is
		// the channel count but at least 1. Example: open(FOUR, pwd, 0, 1, 2, 3) gives type 3,
		// total 4 and list [0, 1, 2, 3], while open(ONE, pwd) gives type 2, total 1 and an empty
		// list.
		Intent it = new Intent().putExtra("uid", gid).putExtra("user", "admin").putExtra("pwd", pwd)
				.putExtra("devname", "cam").putExtra("channalType", channels.length > 0 ? 3 : 2)
				.putExtra("cur_channel", 0).putExtra("totlechannals", Math.max(1, channels.length))
				.putIntegerArrayListExtra("channals", new ArrayList<Integer>(Arrays.asList(channels)));
		// setup() runs create, start and resume, so the player has begun connecting before any
		// looper time passes.
		PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, it).setup().get();
		// Robolectric's paused main looper runs delayed work only when time is advanced, so this
		// second is what lets the frame count grow and the loading view change.
		idle(1000);
		return a;
	}

	private static void idle(int ms) {
		// idleFor moves the main looper's clock ahead and runs every task that falls due up to
		// then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void click(PlayerActivity a, int id) {
		a.findViewById(id).performClick();
		// Ten milliseconds lets work posted by the click run before the test inspects state.
		idle(10);
	}

	/** The video panes, row by row. */
	private static List<AView> panes(PlayerActivity a) {
		List<AView> panes = new ArrayList<AView>();
		// The container holds rows, and each row is a ViewGroup of AView panes. The list is built
		// row by row, left to right, so index 0 is the top-left pane.
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.video_player_new);
		for (int r = 0; r < rows.getChildCount(); r++)
			for (int c = 0; c < ((ViewGroup) rows.getChildAt(r)).getChildCount(); c++)
				panes.add((AView) ((ViewGroup) rows.getChildAt(r)).getChildAt(c));
		return panes;
	}

	private static File media(String dir) {
		// The snapshot, video and thumbs folders all sit under Lynknpro on external storage.
		return new File(Environment.getExternalStorageDirectory(), "Lynknpro/" + dir);
	}

	@Test
	public void showsLiveVideoAndLeavingReturnsTheThumbnail() {
		PlayerActivity a = open(ONE, "123456");
		assertEquals(View.GONE, a.findViewById(R.id.dev_loadding).getVisibility());
		assertEquals(1, panes(a).size());
		// A frame count above 2 after one simulated second is taken as proof that the pane is
		// receiving the stream.
		assertTrue(panes(a).get(0).getFrameCount() > 2);

		// After finish, the result intent's thumbsshotPath must name ONE's png in thumbs, and that
		// file must be non-empty.
		a.finish();
		String thumb = shadowOf(a).getResultIntent().getStringExtra("thumbsshotPath");
		assertEquals(new File(media("thumbs"), ONE + ".png").getAbsolutePath(), thumb);
		assertTrue(new File(thumb).length() > 0);
	}

	@Test
	public void wrongPasswordShowsTheFailureText() {
		// With a rejected password, the loading view stays visible after one second and shows the
		// look_video_failed text.
		PlayerActivity a = open(ONE, "wrong");
		TextView loading = (TextView) a.findViewById(R.id.dev_loadding);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(a.getString(R.string.look_video_failed), loading.getText().toString());
	}

	@Test
	public void panTiltZoomFocusAndIrisReachTheCamera() {
		PlayerActivity a = open(ONE, "123456");
		View up = a.findViewById(R.id.player_page_yun_up);
		// The touch-down on the up arrow logs the first entry and the release logs the cmd 0
		// entry, so the arrows act on press and release, not on click.
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Only a down event is sent here: the left arrow's entry is logged, and no release entry
		// follows it in the expected list.
		a.findViewById(R.id.player_page_yun_left).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The zoom, focus and iris plus buttons are plain clicks; each logs one command, giving
		// the last three entries.
		for (int id : new int[] { R.id.player_page_bian_bei_add, R.id.player_page_bian_jiao_plus, R.id.player_page_guang_quan_add })
			click(a, id);
		List<String> log = Camera.find(ONE).log();
		// Entries appear in send order, all on channel 0 with argument 5. The list must match
		// exactly, so any extra command fails the test.
		assertEquals(Arrays.asList("ptz ch0 cmd 1 arg 5", "ptz ch0 cmd 0 arg 5", "ptz ch0 cmd 3 arg 5",
				"ptz ch0 cmd 5 arg 5", "ptz ch0 cmd 8 arg 5", "ptz ch0 cmd 9 arg 5"), log);
	}

	@Test
	public void talkSendsTheMicrophoneUntilStopped() throws Exception {
		PlayerActivity a = open(ONE, "123456");
		Button talk = (Button) a.findViewById(R.id.page_play_voice);
		// The first click starts talk: the button text becomes talking_stop and a toast confirms
		// it.
		click(a, R.id.page_play_voice);
		assertEquals(a.getString(R.string.talking_stop), talk.getText().toString());
		assertEquals(a.getString(R.string.talking_start_ing), ShadowToast.getTextOfLatestToast());
		Camera cam = Camera.find(ONE);
		// Bytes reach the camera without the main looper advancing, so the test waits in real time
		// for them: up to 200 × 10 ms = 2 s.
		for (int i = 0; i < 200 && cam.getAudioBytes() == 0; i++)
			Thread.sleep(10);
		assertTrue(cam.getAudioBytes() > 0);

		// The second click stops talk, and the log then holds exactly one start and one stop.
		click(a, R.id.page_play_voice);
		assertEquals(a.getString(R.string.talking_start), talk.getText().toString());
		assertEquals(Arrays.asList("talk start", "talk stop"), cam.log());
	}

	@Test
	public void snapshotAndRecordingAreSavedWhereTheLocalFilesScreenLooks() {
		PlayerActivity a = open(ONE, "123456");
		click(a, R.id.page_play_picture);
		assertEquals(a.getString(R.string.snapshot_sucess), ShadowToast.getTextOfLatestToast());
		// Recording runs between two clicks on the same button, with one simulated second between
		// them.
		click(a, R.id.page_play_video);
		idle(1000);
		click(a, R.id.page_play_video);

		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (String dir : new String[] { "snapshot", "video" }) {
			File[] files = media(dir).listFiles();
			// Each folder holds exactly one file: one from the snapshot click and one from the
			// record start and stop. Each name starts with today's yyyy-MM-dd date and contains
			// the UID.
			assertEquals(dir, 1, files.length);
			assertTrue(files[0].getName(), files[0].getName().startsWith(today) && files[0].getName().contains(ONE));
			assertTrue(files[0].length() > 0);
		}
		// The thumbnail exists even though this player was never finished.
		assertTrue(new File(media("thumbs"), ONE + ".png").exists());
	}

	private static int mark(PlayerActivity a, int icon) {
		// Reads the background colour of a split icon. The selected icon is expected to be blue,
		// and an unselected one to read 0.
		return ((ColorDrawable) a.findViewById(icon).getBackground()).getColor();
	}

	@Test
	public void splitsIntoOneFourNineOrSixteenPanes() {
		// The four-channel device opens in four panes, and each must show a live stream.
		PlayerActivity a = open(FOUR, "888888", 0, 1, 2, 3);
		List<AView> four = panes(a);
		assertEquals(4, four.size());
		for (AView v : four)
			assertTrue(v.getFrameCount() > 2);
		// Icons are clicked in the order 9, 16, 1. After each click, the next icon in this
		// circular list, (i + 1) % 3, must read 0. Example: after 16 is clicked the 1-pane icon is
		// checked, and after 1 the 9-pane icon, which has just lost its mark.
		int[] icons = { R.id.player_page_screen_09, R.id.player_page_screen_16, R.id.player_page_screen_01 };
		int[] counts = { 9, 16, 1 };
		for (int i = 0; i < icons.length; i++) {
			click(a, icons[i]);
			assertEquals(counts[i], panes(a).size());
			assertEquals(a.getResources().getColor(R.color.blue), mark(a, icons[i]));
			assertEquals(0, mark(a, icons[(i + 1) % 3]));
		}
		// The top-left pane is the same AView instance after all three re-splits, so re-splitting
		// keeps the existing pane.
		assertEquals(four.get(0), panes(a).get(0));
	}

	/** Colour and picture settings made in the player are on the camera when the player opens again. */
	@Test
	public void colourAndPictureSettingsComeBackWhenReopened() {
		PlayerActivity a = open(ONE, "123456");
		SeekBar light = (SeekBar) a.findViewById(R.id.player_page_seekbar_light);
		// setProgress does not call onStopTrackingTouch, so the listener is called by hand, as the
		// end of a user's drag would call it.
		light.setProgress(80);
		shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
		// heibai_bg switches mode, then 05_black and button_03 are chosen on page five, and the
		// success toast confirms them.
		click(a, R.id.player_page_heibai_bg);
		click(a, R.id.player_page_05_black);
		click(a, R.id.player_page_05_button_03);
		assertEquals(a.getString(R.string.player_page_05_success), ShadowToast.getTextOfLatestToast());
		a.finish();

		// A second player on the same camera must restore light 80 and saturation 0, show the
		// heibai and black labels in blue, and have button_03 on and button_02 off.
		PlayerActivity b = open(ONE, "123456");
		assertEquals(80, ((SeekBar) b.findViewById(R.id.player_page_seekbar_light)).getProgress());
		assertEquals(0, ((SeekBar) b.findViewById(R.id.player_page_seekbar_saturation)).getProgress());
		int blue = b.getResources().getColor(R.color.blue);
		assertEquals(blue, ((TextView) b.findViewById(R.id.player_page_heibai)).getCurrentTextColor());
		assertEquals(blue, ((TextView) b.findViewById(R.id.player_page_05_black)).getCurrentTextColor());
		assertTrue(((ToggleButton) b.findViewById(R.id.player_page_05_button_03)).isChecked());
		assertFalse(((ToggleButton) b.findViewById(R.id.player_page_05_button_02)).isChecked());
		// opening syncs page five without sending old values back: the camera still holds black, mirror
		byte[] picture = Camera.find(ONE).ioctrl(601, new byte[8]).get(0).data;
		// Bytes 4 to 7 of the first ioctrl reply must still read 2, 0, 1, 0 after the reopened
		// player has synced.
		assertEquals(Arrays.asList((byte) 2, (byte) 0, (byte) 1, (byte) 0),
				Arrays.asList(picture[4], picture[5], picture[6], picture[7]));
		// Switching to caise_bg brings saturation back to 50, while light keeps 80.
		click(b, R.id.player_page_caise_bg);
		assertEquals(80, ((SeekBar) b.findViewById(R.id.player_page_seekbar_light)).getProgress());
		assertEquals(50, ((SeekBar) b.findViewById(R.id.player_page_seekbar_saturation)).getProgress());
	}

	/** A sideways swipe that starts on a pan arrow: the pager takes the swipe over, and the camera stops turning. */
	@Test
	public void swipeFromAPanArrowStopsTheCamera() {
		PlayerActivity a = open(ONE, "123456");
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		pager.setCurrentItem(1, false); // 云台页
		idle(10);
		View down = a.findViewById(R.id.player_page_yun_down);
		int[] p = new int[2], d = new int[2];
		pager.getLocationOnScreen(p);
		down.getLocationOnScreen(d);
		// Coordinates are relative to the pager: the arrow's screen centre minus the pager's
		// screen position.
		float x = d[0] - p[0] + down.getWidth() / 2f, y = d[1] - p[1] + down.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two moves of 60 px each to the left, at 10 ms and 20 ms. The 120 px sideways slide is
		// what lets the pager claim the gesture from the arrow.
		for (int i = 1; i <= 2; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x - 60 * i, y, 0));
		// The down arrow's entry is logged on touch-down, and the cmd 0 entry follows when the
		// pager takes over, with no ACTION_UP ever sent.
		assertEquals(Arrays.asList("ptz ch0 cmd 2 arg 5", "ptz ch0 cmd 0 arg 5"), Camera.find(ONE).log());
	}
}
