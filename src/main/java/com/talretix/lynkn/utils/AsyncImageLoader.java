/*
 * Returns a cached Drawable for a URL while its soft reference still holds one. Otherwise it
 * starts a thread that downloads the image, caches it and posts it through a Handler to the given
 * ImageCallback, returning null meanwhile. The map is synchronized because those worker threads
 * write to it.
 */
package com.talretix.lynkn.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: AsyncImageLoader 
 * @Description: 图片异步加载器
 */
public class AsyncImageLoader {
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	/**
	 * 加载图片
	 * @param imgUrl 图片URL
	 * @param callback 回调
	 * @return	缓存中的图片,无缓存时返回null并异步加载
	 */
	public Drawable loadDrawable(final String imgUrl,final ImageCallback callback){
		if(imageCache.containsKey(imgUrl)){
			SoftReference<Drawable> softReference = imageCache.get(imgUrl);
			// A cleared reference, or one holding null, falls through to a new download.
			if(softReference.get()!=null){
				System.out.println("------------------------>");
				return softReference.get();			//有缓存时,直接返回缓存的图片
			}
		}
		// Handler() binds to the calling thread's Looper, so loadDrawable must be called on a
		// thread that has one, and the callback runs on that thread.
		final Handler handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg){
				callback.imageLoad((Drawable)msg.obj);
			}
		};
		/*
		 * 开启异步线程加载图片
		 */
		new Thread(){
			public void run(){
				Drawable drawable = loadImageFromUrl(imgUrl);
				// A failed load stores a reference to null, which the next call treats as a miss.
				imageCache.put(imgUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0,drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}
	/**
	 * 图片加载回调
	 */
	public interface ImageCallback{
		void imageLoad(Drawable imageDrawable);
	}
	/**
	 * @param imageUrl 图片url
	 * @return	加载到的图片
	 */
	protected Drawable loadImageFromUrl(String imageUrl){
		Drawable d = null;
		try{
			InputStream is = new URL(imageUrl).openStream();
			if(is!=null){
				d = Drawable.createFromStream(is, "src");
				is.close();
			}
			
		}catch (Exception e){
		}
		return d;
	}
}
