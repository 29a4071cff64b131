/*
 * Background thread that runs DiskUtils.copyManualAssets for the given activity, printing any
 * exception rather than propagating it.
 */
package app.partition;

import android.app.Activity;

import welmevik.util.DiskUtils;

public class RootInstallThread extends Thread {
	

    Activity activity;
	
	public RootInstallThread(Activity a) {
		this.activity = a;
    }

	
	@Override
	public void run() {
	    try {
           DiskUtils.copyManualAssets(activity);
		} catch (Exception e) {
            e.printStackTrace();
        }

	}
}
