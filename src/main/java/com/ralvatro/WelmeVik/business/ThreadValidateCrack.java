/*
 * Checks in the background whether the installed app has been altered, using the anti-patch
 * library's Validate with the app name, the package name, a fixed hex string and the activity.
 * After init it only logs four result flags and keeps none of them.
 */
package com.ralvatro.WelmeVik.business;

import android.app.Activity;
import android.util.Log;

import nop.nop.antipatchlib.Validate;

public class ThreadValidateCrack extends Thread {
	Activity activity;
	public ThreadValidateCrack(Activity activity) {
		super();
		this.activity=activity;
	}				
	@Override
	public void run() {
		this.setPriority(Thread.MAX_PRIORITY);						
		Validate m=new Validate("WelmeVik","com.ralvatro.WelmeVik","f105b61964be356b15a481b40d80d2c3b6b942ff",activity);
		m.init();
		Log.d("LuckyLucky", "Crack->Admob Activity disabled:" + m.getAdvActivityDisabled());
		Log.d("LuckyLucky", "Crack->Odex modified:" +m.getOdexPatched());
		Log.d("LuckyLucky", "Crack->Apk modified:" + m.getApkModified());
		Log.d("LuckyLucky", "Crack->Adblocks enabled:" + m.getAdBlocksEnabled());		
	}
}
