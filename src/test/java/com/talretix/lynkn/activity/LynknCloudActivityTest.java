/*
 * Tests LynknCloudActivity's search over day ranges and PlaybackActivity's playback of remote
 * files. It also holds helpers the other activity tests share: idle advances the main looper's
 * clock, groups reads an ExpandableListView's adapter into one list of file names per group, and
 * playToEnd runs a started playback screen through pause, resume and end. Results arrive through
 * the looper, so each click is followed by idle before the list is read.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talretix.lynknpro.R;

import glnk.media.AView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Remote recordings of the stand-in camera LYNK10000001 (today 2, two days ago 1, ten days ago 2). */
@RunWith(RobolectricTestRunner.class)
public class LynknCloudActivityTest {
	/**
	 * idleFor moves the looper clock forward by ms and runs each task due on the way.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Files of each group as the list shows them. */
	static List<List<String>> groups(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<List<String>> all = new ArrayList<List<String>>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			List<String> files = new ArrayList<String>();
			for (int c = 0; c < a.getChildrenCount(g); c++)
				files.add((String) a.getChild(g, c));
			all.add(files);
		}
		return all;
	}

	/** Plays a started PlaybackActivity to the end, pausing and resuming on the way. */
	static void playToEnd(Intent intent) {
		PlaybackActivity play = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
		TextView status = play.findViewById(R.id.dev_status);
		AView video = play.findViewById(R.id.video_player);
		// Only the text before the first % is compared, since the playing string carries a format
		// part.
		String playing = play.getString(R.string.video_playback_playing).split("%")[0];
		idle(1000);
		assertTrue(status.getText().toString(), status.getText().toString().contains(playing));
		play.findViewById(R.id.player_playback).performClick();
		idle(100);
		// Frames are counted just after pausing; three seconds on, the count must not have grown.
		int frames = video.getFrameCount();
		idle(3000);
		assertEquals(frames, video.getFrameCount());
		assertTrue(status.getText().toString().endsWith(play.getString(R.string.video_playback_paused)));
		play.findViewById(R.id.player_playback).performClick();
		// idle() runs what is already due without moving the clock, so resuming adds no frame yet
		// and the count still equals the paused one.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(status.getText().toString().contains(playing));
		assertEquals(frames, video.getFrameCount());
		// Thirty more seconds reach the end, where the file has given 100 frames.
		idle(30000);
		assertTrue(status.getText().toString().endsWith(play.getString(R.string.video_playback_end)));
		assertEquals(100, video.getFrameCount());
	}

	@Test
	public void searchesEachRangeGroupsByDayAndPlaysTheTappedFile() {
		Intent in = new Intent().putExtra("uid", "LYNK10000001").putExtra("username", "admin")
				.putExtra("password", "123456").putExtra("devname", "门口")
				.putExtra("channalType", 0).putExtra("totlechannals", 1)
				.putIntegerArrayListExtra("channals", new ArrayList<Integer>(Arrays.asList(0)));
		LynknCloudActivity a = Robolectric.buildActivity(LynknCloudActivity.class, in).setup().get();
		ExpandableListView list = a.findViewById(R.id.video_playback_parent_list);
		Calendar day = Calendar.getInstance();

		// The first search, before any range button, finds only today's two files in one group.
		a.findViewById(R.id.play_back_serch).performClick();
		idle(500);
		assertEquals("[[080000-080100.h264, 093000-093030.h264]]", groups(list).toString());
		list.expandGroup(0);
		idle(100);

		// The one-week range adds the group of two days ago after today's.
		a.findViewById(R.id.play_back_oneweek_bg).performClick();
		a.findViewById(R.id.play_back_serch).performClick();
		idle(500);
		assertEquals("[[080000-080100.h264, 093000-093030.h264], [201500-201545.h264]]", groups(list).toString());

		a.findViewById(R.id.play_back_more_bg).performClick();
		a.findViewById(R.id.serch_starttime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is 0-based, as updateDate expects, so the month goes over unchanged.
		day.add(Calendar.DAY_OF_MONTH, -10);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		a.findViewById(R.id.play_back_serch).performClick();
		idle(500);
		assertEquals("[[080000-080100.h264, 093000-093030.h264], [201500-201545.h264], "
				+ "[070000-070100.h264, 120000-120020.h264]]", groups(list).toString());

		list.expandGroup(2);
		idle(100);
		// getChildAt indexes only visible views, so the flat position of group 2, child 1 (the
		// 120000 file) is taken less the first visible position.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1));
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		// MONTH + 1 turns the 0-based month into the folder's month; March gives 2 + 1, written
		// 03.
		String tenDaysAgo = String.format("%04d%02d%02d/", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		assertEquals("/mnt/sd0/rec/" + tenDaysAgo + "120000-120020.h264", play.getStringExtra("_vodfile"));
		playToEnd(play);
	}

	@Test
	public void playbackSaysSoWhenRefusedOrTheFileIsMissing() {
		// The first case has a wrong password; the second has the password used elsewhere for this
		// device but a file from 1999.
		String[][] cases = { { "bad", "/mnt/sd0/rec/20260101/080000-080100.h264" }, { "123456", "/mnt/sd0/rec/19990101/000000-000001.h264" } };
		for (String[] c : cases) {
			// PlaybackActivity takes its login under uid, user and pwd, not the username and
			// password extras LynknCloudActivity gets.
			Bundle b = new Bundle();
			b.putString("uid", "LYNK10000001");
			b.putString("user", "admin");
			b.putString("pwd", c[0]);
			Intent in = new Intent().putExtra("_vodfile", c[1]).putExtras(b);
			PlaybackActivity play = Robolectric.buildActivity(PlaybackActivity.class, in).setup().get();
			idle(1000);
			assertEquals(play.getString(R.string.look_video_failed), ((TextView) play.findViewById(R.id.dev_status)).getText().toString());
			assertEquals(0, ((AView) play.findViewById(R.id.video_player)).getFrameCount());
		}
	}
}
