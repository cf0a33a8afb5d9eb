/*
 * Shows one row per device name from the "alarmlist" string-list extra, each with a switch. The
 * switch state is read from and written to the private "alarmlist" preferences, keyed by device
 * name. A missing extra gives an empty list, and the back button closes the screen with a
 * slide-out animation.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talretix.lynknpro.R;

import java.util.ArrayList;

/**
 * 报警推送列表：每个设备（extra "alarmlist" 为设备名）一行，开关状态按设备名保存在 prefs "alarmlist" 中。
 */
public class AlarmListActivity extends Activity {
	private ArrayList<String> devs;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_list);
		devs = getIntent().getStringArrayListExtra("alarmlist");
		if (devs == null) {
			devs = new ArrayList<String>();
		}
		preferences = getSharedPreferences("alarmlist", MODE_PRIVATE);
		findViewById(R.id.alarm_tuisong_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Must follow finish() so the right-slide pair replaces the default exit
				// animation.
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		((ListView) findViewById(R.id.alarm_dev_list)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return devs.size();
			}

			@Override
			public Object getItem(int position) {
				return devs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.activity_alarm_tuisong, parent, false);
				}
				final String name = devs.get(position);
				((TextView) convertView.findViewById(R.id.alarmlist_dev_name)).setText(name);
				CompoundButton open = (CompoundButton) convertView.findViewById(R.id.alarmlist_open);
				// Detach the old listener first. A recycled row still carries the previous
				// device's listener, so setChecked would otherwise write this state under that
				// other device's name.
				open.setOnCheckedChangeListener(null);
				// Devices with no stored key show as off.
				open.setChecked(preferences.getBoolean(name, false));
				open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						// commit() writes synchronously. Equal device names share one key and so
						// one setting.
						preferences.edit().putBoolean(name, isChecked).commit();
					}
				});
				return convertView;
			}
		});
	}
}
