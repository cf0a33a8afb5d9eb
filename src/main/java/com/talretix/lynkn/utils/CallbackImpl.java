/*
 * Shows a Drawable delivered by AsyncImageLoader in one or two ImageViews, and falls back to
 * bundled images when the load gave null. The views are static, so each new instance retargets
 * every existing instance.
 */
package com.talretix.lynkn.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.talretix.lynknpro.R;

/**
 * 
 * @ClassName: CallbackImpl 
 * @Description:相册回调驱动
 */
public class CallbackImpl implements AsyncImageLoader.ImageCallback{

	/*定义用于显示的ImageView控件*/
	public static ImageView imageView;
	public static ImageView imageView1;
	
	/**
	 * @param imageView 用于本地显示的imageview
	 * @param imageView1 用于ipc显示的imageview
	 */
	public CallbackImpl(ImageView imageView,ImageView imageView1) {
		CallbackImpl.imageView = imageView;
		CallbackImpl.imageView1 = imageView1;
	}
	
	@Override
	public void imageLoad(Drawable imageDrawable) {
		if (imageDrawable != null) {
			
			//当userimage不为空，直接设置背景图片
			imageView.setImageDrawable(imageDrawable);
			// The second view is optional and may be null.
			if (null != imageView1) {
				imageView1.setImageDrawable(imageDrawable);
			}
		
		}else{
			// Reads resources through the Application instance from ContextUtils, which is null
			// until that class's onCreate has run.
			imageView.setImageDrawable(ContextUtils.getContextUtils().getResources().getDrawable(R.drawable.userinfoimg));
			if (null != imageView1) {
				imageView1.setImageDrawable(ContextUtils.getContextUtils().getResources().getDrawable(R.drawable.devicelist_headimage));				
			}
		}
		}

}
