package com.ralvatro.WelmeVik.utils;

import android.util.Log;

/**
 * Debug logging helper for caught exceptions.
 */
public class ReportLog {

    /**
     * Logs the exception message under the given function name.
     *
     * @param functionName name of the function that failed
     * @param e            the exception to report
     */
    public static void doReport(String functionName, Exception e) {
        // The catch guards against failures while building or writing the message, so reporting
        // never throws to the caller.
        String message = "";

        try {
            message = functionName + " Exception: " + e.getMessage();
            Log.d("WelmeVik--Function", message);
        } catch (Exception e2) {
            message = "Exception in ReportLog: \n" + e2.getMessage();
            Log.e("WelmeVik", message);
        }
    }

}
