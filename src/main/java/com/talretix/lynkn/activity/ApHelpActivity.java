/*
 * Shows three inflated help pages in a ViewPager through SamrtHelpAdapter and hands the adapter an
 * Apset callback. Both callbacks, skip and next, open ApSetTwoActivity and finish this one, so
 * Back from that screen does not return to the help.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talretix.lynkn.utils.SamrtHelpAdapter;
import com.talretix.lynknpro.R;

import java.util.ArrayList;
import java.util.List;

public class ApHelpActivity extends Activity {

	private ImageView back;
	private List<View> viewList = new ArrayList<View>();
	private ViewPager viewPager;
	private SamrtHelpAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ap_help);
		initUI();
	}

	public void initUI() {
		back = (ImageView) findViewById(R.id.ap_setting_help_back);
		initpageview();
		back.setOnClickListener(myOnClickListener);
	}

	public void initpageview() {
		LayoutInflater inflater = getLayoutInflater();
		// Pages are inflated with no parent; the adapter gets them in this order, one to three.
		viewList.add(inflater.inflate(R.layout.ap_help_item_one, null));
		viewList.add(inflater.inflate(R.layout.ap_help_item_two, null));
		viewList.add(inflater.inflate(R.layout.ap_help_item_three, null));
		viewPager = (ViewPager) findViewById(R.id.ap_help_viewpager);
		adapter = new SamrtHelpAdapter(viewList);
		viewPager.setAdapter(adapter);
		adapter.setaplistener(apseter);
	}

	/**
	 * skip and next both lead to the same step, so which callback the adapter calls does not
	 * change the outcome.
	 */
	Apset apseter = new Apset() {

		@Override
		public void skip() {
			toSet();
		}

		@Override
		public void next() {
			toSet();
		}
	};

	public void toSet() {
		Intent intent = new Intent(ApHelpActivity.this, ApSetTwoActivity.class);
		startActivity(intent);
		finish();
		// Called after startActivity and finish so the push-left animation replaces the default
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public interface Apset {
		void skip();

		void next();

	}

	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ap_setting_help_back:
				finish();
				break;
			}
		}
	};

}
