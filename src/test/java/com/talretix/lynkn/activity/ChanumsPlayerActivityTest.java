package com.talretix.lynkn.activity;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.talretix.lynknpro.R;

@RunWith(RobolectricTestRunner.class)
public class ChanumsPlayerActivityTest {

	/** Nothing starts this older screen; opened by intent it shows its layout. */
	@Test
	public void opensWithItsLayout() {
		ChanumsPlayerActivity a = Robolectric.buildActivity(ChanumsPlayerActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.player_bg));
	}
}
