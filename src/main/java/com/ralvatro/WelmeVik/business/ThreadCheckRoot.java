/*
 * Runs the root checks on a background thread and posts only failures to the Handler, as an int
 * under "checkroot". It posts 1 when Utils.checkRoot fails, and 2 when root passes but
 * Utils.checkRootMountMaster fails. Success posts nothing.
 */
package com.ralvatro.WelmeVik.business;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvatro.WelmeVik.utils.ReportLog;
import com.ralvatro.WelmeVik.utils.Utils;

public class ThreadCheckRoot extends Thread {

	Handler handler = null;

	public ThreadCheckRoot(Activity mainActivity, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			if (!Utils.checkRoot()) {
				sendMessageInt(1);
			} else {
				if (!Utils.checkRootMountMaster())
					sendMessageInt(2);
			}
		} catch (Exception e) {
			// An exception from the checks is only printed, so no message is posted.
			e.printStackTrace();
		}
	}

	public void sendMessageInt(int i) {
		try {
			// sendMessageInt mensaje a handleMessage
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("checkroot", i);
			msg.setData(b);
			handler.sendMessage(msg);
		} catch (Exception e) {
			ReportLog.doReport("ThreadCheckRoot.sendMessage", e);
		}
	}
}
