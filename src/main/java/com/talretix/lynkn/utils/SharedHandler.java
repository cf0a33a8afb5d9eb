/*
 * Application-wide holder for one Handler; it is null until setHandler is called, and each call
 * replaces it.
 */
package com.talretix.lynkn.utils;

import android.app.Application;
import android.os.Handler;

public class SharedHandler extends Application{

	private Handler sharedhandler = null;
	
	public void setHandler(Handler hander){
		this.sharedhandler = hander;
	}
	
	public Handler getHandler(){
		return sharedhandler;
	}
}
