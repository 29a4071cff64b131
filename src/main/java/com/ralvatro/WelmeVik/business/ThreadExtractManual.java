/*
 * Copies the web manual through Utils.copyWebManual on a background thread and only prints any
 * exception.
 */
package com.ralvatro.WelmeVik.business;

import android.app.Activity;

import com.ralvatro.WelmeVik.utils.Utils;

public class ThreadExtractManual extends Thread{

	Activity activity;
	
	public ThreadExtractManual(Activity activity) {
		this.activity = activity;
	}

    public void run(){
    	try {
    			Utils.copyWebManual(activity);
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
}
