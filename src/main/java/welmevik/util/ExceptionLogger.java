/*
 * Writes a caller-supplied signature and an exception's message to the Android debug log, with an
 * error-log fallback.
 */
package welmevik.util;

import android.util.Log;

public abstract class ExceptionLogger {
    public static void logException(String signature, Exception e) {
        try
        {
            Log.d("WelmeVik--Function", signature + " Exception: " + e.getMessage());
        }
        catch (Exception ex)
        {
            // A null e makes getMessage throw above, so that case ends up here.
            Log.e("WelmeVik", "Exception in ReportLog: \n" + ex.getMessage());
        }
    }
}
