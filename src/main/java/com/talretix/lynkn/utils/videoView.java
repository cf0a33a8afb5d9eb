/*
 * AView that draws its usual content, then a blue one-pixel border along all four edges.
 */
package com.talretix.lynkn.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.talretix.lynknpro.R;

import glnk.media.AView;

public class videoView extends AView{
	public videoView(Context context){
		super(context);
	}
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.blue));

		// Lines end at width-1 and height-1, the last pixel column and row inside the view.
		canvas.drawLine(0,0, getWidth()-1,0,paint);
		canvas.drawLine(0,0,0,getHeight()-1,paint);
		canvas.drawLine(getWidth()-1,0,getWidth()-1,getHeight()-1,paint);
		canvas.drawLine(0,getHeight()-1,getWidth()-1,getHeight()-1,paint);		 
	}

}
