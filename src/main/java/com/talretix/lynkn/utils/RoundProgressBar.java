/*
 * Draws a circular progress view: a full background ring, then an arc running clockwise from 12
 * o'clock in proportion to progress/max. In STROKE style it also draws a centred percentage.
 * Colours, widths, text size, max and style come from layout attributes, with defaults when they
 * are absent. getProgress and setProgress share the object lock, so onDraw reads a whole value set
 * from another thread.
 */
package com.talretix.lynkn.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talretix.lynknpro.R;

/**
 * 圆形进度条：按布局里的 RoundProgressBar 属性画底环、进度弧和百分比。
 * setProgress 可以在子线程里调用（用 postInvalidate 重绘）。
 */
public class RoundProgressBar extends View {
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor, roundProgressColor, textColor, max, style;
	private float roundWidth, textSize;
	private boolean textIsDisplayable;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFB0BEC5);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF1E88E5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFF1E88E5);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 30);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 8);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre and radius come from the width alone, so the view is laid out as a square. The
		// radius is pulled in by half the stroke so the ring is not clipped: width 200 and stroke
		// 8 give centre 100 and radius 96.
		float c = getWidth() / 2f;
		float r = c - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(c, c, r, paint);

		int p = getProgress();
		paint.setColor(roundProgressColor);
		paint.setStyle(style == FILL ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		RectF oval = new RectF(c - r, c - r, c + r, c + r);
		// Progress 25 of 100 sweeps 90 degrees. FILL passes useCenter, so the arc becomes a filled
		// wedge.
		canvas.drawArc(oval, -90, 360f * p / max, style == FILL, paint);

		if (textIsDisplayable && style == STROKE) {
			String percent = (int) (100f * p / max) + "%";
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(Math.min(textSize, (r - roundWidth / 2) * 0.7f)); // 字留在环内
			// Placing the baseline at the centre plus half the text size roughly centres the
			// digits.
			canvas.drawText(percent, c - paint.measureText(percent) / 2, c + paint.getTextSize() / 2, paint);
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	/** 超出 0..max 的值取边界。 */
	public synchronized void setProgress(int progress) {
		// With max 100, 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
