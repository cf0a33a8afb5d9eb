/*
 * A horizontal scroller that slides a menu panel over a content panel. Measuring makes the menu
 * the view width minus mRightPadding and the content the full width, so scroll offset 0 shows the
 * menu and offset mMenuWidth hides it. Layout, a finger lift and toggle() each snap to one of
 * those two offsets according to isOpen, which togglestate() reports.
 */
package com.talretix.lynkn.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.talretix.lynknpro.R;

/**
 * 侧滑菜单：内含一个横向 LinearLayout，第一个子 View 为菜单，第二个为内容。
 * 菜单宽度 = 屏幕宽度 - rightPadding（styleable SlidingMenu_rightPadding），初始为关闭。
 */
public class SlidingMenu extends HorizontalScrollView {
	private int mRightPadding;
	private int mMenuWidth;
	private boolean isOpen = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		mRightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding, 50);
		a.recycle();
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		mMenuWidth = width - mRightPadding;
		// The widths are set before super.onMeasure so the wrapper measures its children with
		// them. For example, 1080 px wide with a padding of 50 gives a 1030 px menu.
		wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
		wrapper.getChildAt(1).getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		scrollTo(isOpen ? 0 : mMenuWidth, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// 松手时停在最近的一端
			isOpen = getScrollX() < mMenuWidth / 2;
			// With a 1030 px menu, letting go at scrollX 400 opens it and at 600 closes it.
			// Returning true skips the scroller's own handling of the lift.
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 打开或关闭菜单 */
	public void toggle() {
		isOpen = !isOpen;
		scrollTo(isOpen ? 0 : mMenuWidth, 0);
	}

	/** 菜单是否打开 */
	public boolean togglestate() {
		return isOpen;
	}
}
