/*
 * Keeps one on/off setting: the toggle is loaded from the "liuliang" preferences file on start,
 * and each change is written straight back under the key "liuliang_set".
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.talretix.lynkn.utils.LittleProgressDialog;
import com.talretix.lynknpro.R;

public class SettingActivity extends Activity {

	private ToggleButton switchButton;
	private SharedPreferences myPreferences;
	private LittleProgressDialog lDialog;
	private ImageView backImageView;
	public static final String action = "sample.broadcast.action";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		switchButton = (ToggleButton) findViewById(R.id.switch_setting);
		myPreferences = getSharedPreferences("liuliang", Context.MODE_PRIVATE);
		// setChecked runs before the listener is attached, so restoring the saved value does not
		// trigger a write back to the preferences.
		if (getState()) {
			switchButton.setChecked(true);
		}else{
			switchButton.setChecked(false);
		}
		
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both branches store isChecked, so the saved value always matches the toggle.
				if (isChecked) {
					setState(isChecked);
				}else{
					setState(isChecked);
				}
			}
		});
		
		backImageView = (ImageView) findViewById(R.id.setting_back);
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
	}
	
	public void setState(boolean state){
		SharedPreferences.Editor editors = myPreferences.edit();
		editors.putBoolean("liuliang_set", state);
		// commit writes synchronously, so the value is on disk before the next getState reads it.
		editors.commit();
	}
	
	public boolean getState(){
		// Returns false when the key has never been written, so the toggle starts off on first
		// use.
		boolean set = myPreferences.getBoolean("liuliang_set", false);
		return set;
	}
	
	  public void registerBoradcastReceiver(){   
	    } 
	    
	    public void unregisterBoradcastReceiver(){   
	    }  
	
	public void showprogressDialog() {
		
		// A new dialog replaces lDialog on each call, and dissprogressDialog only dismisses the
		// latest one.
		lDialog = new LittleProgressDialog(SettingActivity.this);
		lDialog.setCanceledOnTouchOutside(false);
		lDialog.show();
	}
	
	public void dissprogressDialog() {
		if (lDialog != null) {
			lDialog.dismiss();
			
		}
	}

}
