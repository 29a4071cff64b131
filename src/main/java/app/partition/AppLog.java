/*
 * Writes debug messages to the Android log, each public log method passing a one-bit mask and a
 * one-letter tag to logTagged. A message is written only when debugOn is set and every bit of its
 * mask is enabled in levelMask.
 */
package app.partition;

import android.os.Looper;
import android.util.Log;

public abstract class AppLog {
	
	// bit mask of enabled log types
	private static int levelMask = 65535;
	
	private static boolean debugOn  = false;
	private static boolean logEnabled = true;
	
	public static boolean isDebugOn() { return debugOn;}
	public static boolean isLogEnabled() {return logEnabled;}
	public static boolean isLogging() {
		return isDebugOn() && isLogEnabled();
	}
	
	public static void logGeneral(String msg) {
			logTagged(1, "G", msg);
	}
	
	public static void logCommand(String msg) {
		logTagged(2, "C", msg);
	}
	
	/**
	 * If any bit of mask is cleared, the message is dropped. Example: after setLevelBit(4, false),
	 * levelMask & 4 is 0, so logOutput writes nothing.
	 */
	private static void logTagged(int mask, String prefix, String msg) {
		if (!debugOn || (levelMask & mask) != mask) 
			return;
		
		// A space is added between the tag block and msg unless msg already starts with "[" or a
		// space. msg must be non-null once logging is active.
		String preface = msg.startsWith("[") ? "" : (msg.startsWith(" ") ? "" : " ");
		Log.d("libsuperuser", "[libsuperuser][" + prefix + "]" + preface + msg);
	}
	
	public static void logOutput(String msg) {
		logTagged(4, "O", msg);
	}
	
	public static void logProcess(String msg) {
		logTagged(8, "P", msg);
	}
	
	public static boolean isMainThread() {
	    return Looper.myLooper() != null 
                && Looper.myLooper() == Looper.getMainLooper()
                && android.os.Process.myUid() != 0;
    }
	
	/**
	 * Example: setLevelBit(2, false) turns 65535 into 65533, which silences only logCommand.
	 */
	public static void setLevelBit(int mask, boolean state) {
		if (state) levelMask |= mask;
		else levelMask &= ~mask;
	}
}
