/*
 * Opens HelpActivity and SettingActivity with Robolectric, checking the version text, that each
 * back button finishes its screen, and that the traffic switch keeps its state when the screen is
 * opened again.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.ToggleButton;

import com.talretix.lynknpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpSettingActivityTest {

	@Test
	public void aboutShowsVersionName() {
		HelpActivity a = Robolectric.setupActivity(HelpActivity.class);
		// The version line is the version_info string followed directly by "1.0".
		assertEquals(a.getString(R.string.version_info) + "1.0", ((TextView) a.findViewById(R.id.version_info)).getText().toString());
		a.findViewById(R.id.help_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void trafficSwitchKeepsStateAfterReopening() {
		SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
		ToggleButton sw = a.findViewById(R.id.switch_setting);
		assertEquals(false, sw.isChecked());
		sw.performClick();
		a.findViewById(R.id.setting_back).performClick();
		assertTrue(a.isFinishing());

		// A new SettingActivity starts checked, so the earlier click was stored outside the first
		// instance.
		SettingActivity b = Robolectric.setupActivity(SettingActivity.class);
		assertTrue(((ToggleButton) b.findViewById(R.id.switch_setting)).isChecked());
	}
}
