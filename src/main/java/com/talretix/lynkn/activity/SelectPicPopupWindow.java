/*
 * Builds a full-width popup from the alert_dialog layout with take-photo, pick-photo and cancel
 * buttons. All three use the single listener the caller passes, which tells them apart by view id.
 * Showing the window is left to the caller.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talretix.lynknpro.R;

/**
 * 
 * @ClassName: SelectPicPopupWindow 
 * @Description: 选择头像的弹出窗口（拍照、从相册选择、取消），按钮点击交给调用者
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Half-transparent black backdrop: alpha 0x80 is about 50%.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
