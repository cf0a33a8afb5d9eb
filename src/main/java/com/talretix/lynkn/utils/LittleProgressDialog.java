/*
 * Small centred progress dialog that uses the progress_little layout, with the
 * CustomProgressDialog style by default.
 */
package com.talretix.lynkn.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.talretix.lynknpro.R;

public class LittleProgressDialog extends Dialog 
{
	public LittleProgressDialog(Context context) { 
		this(context, R.style.CustomProgressDialog);
	}
	
	public LittleProgressDialog(Context context, int theme) {
		super(context, theme); 
		setContentView(R.layout.progress_little); 
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}
	
	public void onWindowFocusChanged(boolean hasFocus) { 
		super.onWindowFocusChanged(hasFocus); 
		// The dialog closes itself as soon as its window loses focus.
		if (!hasFocus) 
			 dismiss();
	} 

}
