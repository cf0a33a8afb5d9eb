/*
 * Opens AlarmListActivity twice with the same two device names and checks that a switch turned on
 * in the first instance appears again, on that row only, in the second. The list is measured and
 * laid out by hand, because under Robolectric a ListView has no child rows until it is laid out.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talretix.lynknpro.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {

	/**
	 * Each call builds a new activity from the same two names.
	 */
	private ListView open() {
		Intent intent = new Intent().putStringArrayListExtra("alarmlist",
				new ArrayList<String>(Arrays.asList("客厅", "门口")));
		ActivityController<AlarmListActivity> c = Robolectric.buildActivity(AlarmListActivity.class, intent).setup();
		ListView list = (ListView) c.get().findViewById(R.id.alarm_dev_list);
		// Without measure and layout the ListView creates no rows and getChildCount returns 0; an
		// 800-pixel height holds both rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Each device of the list has its switch; a switch turned on stays on for that device only. */
	@Test
	public void switchIsKeptPerDevice() {
		ListView list = open();
		assertEquals(2, list.getChildCount());
		assertEquals("门口", ((TextView) list.getChildAt(1).findViewById(R.id.alarmlist_dev_name)).getText());
		((CompoundButton) list.getChildAt(1).findViewById(R.id.alarmlist_open)).performClick();

		// A new activity, so the switch state must come from what the first instance kept, not
		// from its views.
		list = open();
		assertFalse(((CompoundButton) list.getChildAt(0).findViewById(R.id.alarmlist_open)).isChecked());
		assertTrue(((CompoundButton) list.getChildAt(1).findViewById(R.id.alarmlist_open)).isChecked());
	}
}
