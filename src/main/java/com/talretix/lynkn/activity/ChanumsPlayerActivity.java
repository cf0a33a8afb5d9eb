/*
 * Shows the activity_chanums_player layout on creation; no views are looked up or wired here.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talretix.lynknpro.R;

public class ChanumsPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chanums_player);
	}

}
