/*
 * Asks for a device UID and passes it to ApSetTwoActivity under the extra key "uid". Back opens
 * DeviceListActivity and finishes this screen, while Next keeps this screen on the stack.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talretix.lynknpro.R;

public class ApSetOneActivity extends Activity{
	
	
	private ImageView apBack;
	private LinearLayout apNext;
	private EditText uidEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ap_one);
		
		initUI();
	}
	
	
	private void initUI() {
		apBack = (ImageView)findViewById(R.id.ap_one_back);
		apNext = (LinearLayout)findViewById(R.id.ap_one_next);
		uidEditText = (EditText)findViewById(R.id.uid_name);
		
		apBack.setOnClickListener(myOnClickListener);
		apNext.setOnClickListener(myOnClickListener);
	}
	
	
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ap_one_back:

				// Back starts DeviceListActivity explicitly instead of only finishing, then uses
				// the right-slide animation.
				Intent intent = new Intent(ApSetOneActivity.this,DeviceListActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.right_in,  R.anim.right_out);
				break;
			case R.id.ap_one_next:
				next();
				break;
			default:
				break;
			}
		}
	};
	
	private void next(){
		String uid = uidEditText.getText().toString();
		if (checkNullNumber(uid)) {
			showToast(R.string.ap_uid_null);
		}else{
			Intent intent = new Intent(ApSetOneActivity.this, ApSetTwoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			intent.putExtras(bundle);
			// This activity is not finished, so pressing Back in the next step returns here with
			// the UID still typed.
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
	}
	
	public boolean checkNullNumber(String number){
    	// Only a zero-length string counts as empty; a UID of a single space has length 1 and is
    	// accepted without trimming.
    	return (number.length() == 0);
    }
	
	public void showToast(int text){
		Toast.makeText(ApSetOneActivity.this, text, Toast.LENGTH_SHORT).show();
	}	
}
