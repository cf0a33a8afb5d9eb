/*
 * Shows a three-page SmartLink help pager chosen by the device language, and moves on to
 * SmartLinkOneActivity from the next button or from the pager's skip and next callbacks.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talretix.lynkn.utils.SamrtHelpAdapter;
import com.talretix.lynknpro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SmartLinkHelpActivity extends Activity {
	private ViewPager viewPager;
	private List<View> viewList = new ArrayList<View>();
	private SamrtHelpAdapter adapter;
	private ImageView back;
	private LinearLayout next;
	private LinearLayout language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartlink_help_new);
		initUI();
	}

	public void initUI() {
		back = (ImageView) findViewById(R.id.smart_setting_help_back);
		next = (LinearLayout) findViewById(R.id.smart_help_next);
		language = (LinearLayout) findViewById(R.id.smartlink_help_language);
		// Only zh and en get a localized background; any other language keeps the layout's
		// default.
		String curlang = Locale.getDefault().getLanguage();
		if (curlang.equals("zh")){
			language.setBackgroundResource(R.drawable.smartlink_help_new);
		}else if(curlang.equals("en")){
			language.setBackgroundResource(R.drawable.smartlink_help_new_en);
		}
		back.setOnClickListener(myOnClickListener);
		next.setOnClickListener(myOnClickListener);
		initpageview();
	}

	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.smart_setting_help_back:
				finish();
				break;
			case R.id.smart_help_next:
				toSet();
				break;
			}

		}
	};

	/**
	 * Pages are added only for zh or en; any other language leaves the list empty, so the pager
	 * has no pages.
	 */
	public void initpageview() {
		LayoutInflater inflater = getLayoutInflater();
		String curlang = Locale.getDefault().getLanguage();
		if (curlang.equals("zh")){
			viewList.add(inflater.inflate(R.layout.smart_help_item_one, null));
			viewList.add(inflater.inflate(R.layout.smart_help_item_two, null));
			viewList.add(inflater.inflate(R.layout.smart_help_item_three, null));
		}else if(curlang.equals("en")){
			viewList.add(inflater.inflate(R.layout.smart_help_item_one_en, null));
			viewList.add(inflater.inflate(R.layout.smart_help_item_two_en, null));
			viewList.add(inflater.inflate(R.layout.smart_help_item_three_en, null));
		}
		viewPager = (ViewPager) findViewById(R.id.samrt_help_viewpager);
		adapter = new SamrtHelpAdapter(viewList);
		viewPager.setAdapter(adapter);
		// Gives the adapter the callbacks, both of which go to toSet.
		adapter.setlistener(smarter);
	}

	Smart smarter = new Smart() {

		@Override
		public void skip() {
			toSet();
		}

		@Override
		public void next() {
			toSet();
		}
	};

	/**
	 * Callbacks for leaving the help pages; this activity maps skip and next to the same action.
	 */
	public interface Smart {
		public void skip();

		public void next();
	};

	/**
	 * Finishing here means back from the setup screen won't return to these help pages; the slide
	 * animation is then applied.
	 */
	public void toSet() {
		Intent toSetting = new Intent(this, SmartLinkOneActivity.class);
		startActivity(toSetting);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	};

}
