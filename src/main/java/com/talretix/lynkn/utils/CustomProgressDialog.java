/*
 * Loading dialog in the CustomProgressDialog style whose layout holds a single message text.
 */
package com.talretix.lynkn.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.talretix.lynknpro.R;

/**
 * 
 * @ClassName: CustomProgressDialog 
 * @Description: 加载中对话框，显示一条提示信息
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String strMessage) {
		super(context, R.style.CustomProgressDialog);
		// The layout must be set before setMessage, which looks the text view up in it. setMessage
		// can be called again later to change the text.
		setContentView(R.layout.customprogressdialog);
		setMessage(strMessage);
	}

	/** 设置提示信息 */
	public void setMessage(String strMessage) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(strMessage);
	}
}
