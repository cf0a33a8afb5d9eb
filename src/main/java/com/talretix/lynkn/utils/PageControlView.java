/*
 * Draws a row of page-indicator dots, one for each page. setCount must be called before
 * generatePageControl, which rebuilds every dot and highlights the dot at index.
 */
package com.talretix.lynkn.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talretix.lynknpro.R;

public class PageControlView extends LinearLayout {

	private int count;
	private Context context;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * flag 0 uses a hollow dot for the current page and solid white for the others; any other flag
	 * uses blue and grey. For example, count 3, index 1 and flag 1 give grey, blue, grey.
	 */
	public void generatePageControl(int index, int flag) {
		this.removeAllViews();
		for (int i = 0; i < this.count; ++i) {
			ImageView imageView = new ImageView(this.context);
			if (flag == 0) {
				if (index == i) {
					imageView.setImageResource(R.drawable.point_hollow);
				} else {
					imageView.setImageResource(R.drawable.point_solid_white);
				}
			} else {
				if (index == i) {
					imageView.setImageResource(R.drawable.point_solid_blue);
				} else {
					imageView.setImageResource(R.drawable.point_solid_grey);
				}
			}
			// 15 pixels of right padding space the dots apart.
			imageView.setPadding(0, 0, 15, 0);
			this.addView(imageView);
		}
	}

	public void setCount(int count) {
		this.count = count;
	}
}
