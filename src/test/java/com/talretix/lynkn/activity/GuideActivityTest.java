/*
 * Checks where GuideActivity goes on each run. The helper next lets the main looper run for a
 * second and returns the class name of the activity the guide started, or null when it started
 * none.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talretix.lynknpro.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	private String next(GuideActivity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		android.content.Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** The first run shows the four guide pages with register and login; a later run goes on by itself. */
	@Test
	public void firstRunShowsGuideLaterRunsGoOn() {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals(4, ((ViewPager) a.findViewById(R.id.vp)).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_back).getVisibility());
		// The first run waits on the guide pages and starts nothing by itself.
		assertNull(next(a));
		a.findViewById(R.id.func_register).performClick();
		assertEquals(SignActivity.class.getName(), next(a));

		// The second build is a later run: no back button, and MainActivity follows within the
		// second that next waits.
		a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.button_back).getVisibility());
		assertEquals(MainActivity.class.getName(), next(a));

		// With setLonginType holding type 2, a later run opens DeviceListActivity instead.
		RuntimeEnvironment.getApplication().getSharedPreferences("setLonginType", Context.MODE_PRIVATE).edit().putInt("type", 2).commit();
		a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals(DeviceListActivity.class.getName(), next(a));
	}
}
