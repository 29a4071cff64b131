/*
 * Logs an exception's message at debug level under the given function name; a failure while
 * logging is logged as an error.
 */
package com.ralvatro.WelmeVik;

import android.util.Log;

public class ReportLog {
	static void doReport (String function, Exception inException)
	{
		try {
			Log.d("WelmeVik--Function", function + " Exception: " + inException.getMessage()); 
		} catch (Exception e) {
			Log.e("WelmeVik", "Exception in ReportLog: \n" + e.getMessage());
		}
	}
}
