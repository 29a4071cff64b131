/*
 * Starts ACRA crash reporting when the app's Application object is created.
 */
package com.ralvatro.WelmeVik;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", 
	formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY" )
public class AcraWelmeVik extends Application {
	
	@Override
    public void onCreate() {
		// Runs before super.onCreate so crashes in later startup code get reported.
		ACRA.init(this);
        super.onCreate();
    }
}
