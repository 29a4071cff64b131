/*
 * Background thread that checks for root access and reports a failure to a Handler as an int
 * stored under the Bundle key "checkroot".
 */
package app.partition;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;

public class RootCheckThread extends Thread {

    Activity activity;
    Handler handler;
	
	public RootCheckThread(Activity a, Handler h) {
		this.activity = a;
        this.handler	= h;
    }
	
	/**
	 * Posts the code on the handler's thread; a failure is logged, not thrown.
	 */
	public void sendResult(int result) {
        try {
        	Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("checkroot", result);
            msg.setData(b);
            handler.sendMessage(msg);
        } catch (Exception e) {
        	ExceptionLogger.logException("ThreadCheckRoot.sendMessage", e);
        }
    }


	
	@Override
	public void run() {

		//Check for root binary as result
		try {
				// Returning here means the mount-master check runs only on a rooted device.
				if(!DiskUtils.isRooted()) {
					sendResult(AppConfig.HANDLE_ERROR_NOT_ROOT);
					return;
				}
				 // When both checks pass, no message is posted.
				 if(!DiskUtils.isRootedWithMountMaster()) {
		            sendResult(AppConfig.HANDLE_ERROR_NOT_ROOT_MOUNT_MASTER);
				 }

		} catch (Exception e) {
         e.printStackTrace();
      }

	}

}
