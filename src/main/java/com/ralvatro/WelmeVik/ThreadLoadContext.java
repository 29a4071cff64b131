package com.ralvatro.WelmeVik;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * One-shot background loader. It fills Constants.SD_DEV, SFDISK_STDOUT and PARTED_STDOUT, then
 * posts 4 to the handler.
 */
public class ThreadLoadContext extends Thread {

	// INTERNAL STATE OF THE THREAD
	int mState;
	static final int DONE = 0;
	static final int RUNNING = 1;
	int delay = 40;
	int total;
	Handler mHandler;
	intro introActivity;
	int maxBarValue = 200;
	Utils utils;
	Disk disk;
	SharedPreferences mPrefs;

	/**
	 * Constructor with an argument that specifies Handler on main thread to
	 * which messages will be sent by this thread.
	 * 
	 */
	ThreadLoadContext(Handler h, intro activity, SharedPreferences myMPrefs)   {
		// Give the thread high priority
		setPriority(MAX_PRIORITY);
		introActivity = activity;
		mHandler = h;
		mPrefs = myMPrefs;
		utils = new Utils();
	}

	/**
	 * Overrides parent's run() method with task-specific actions.
	 */
	public void run() {
		try {
			// Set thread's internal state to "RUNNING"
			mState = RUNNING;
			
			total = maxBarValue;
			
			// The body sets DONE on both success and failure, so the loop runs at most once.
			while (mState == RUNNING) {
				try {
					Log.d("---->ThreadLoadContext-->doInBackground","Init-1");
				Validation validation = new Validation(introActivity);
				boolean lookPreferences = false;
				
				utils.getContextPath(introActivity);
				utils.setExecPerm();
				Log.d("---->ThreadLoadContext-->doInBackground","Init-2");
				
				validation.makeListDevices();
				Log.d("---->ThreadLoadContext-->doInBackground","Init-3");

				Constants.SD_DEV = validation.getSdcardDevice(lookPreferences);
				Log.d("---->ThreadLoadContext-->doInBackground","Init-4");

				utils.getContextPath(introActivity);
				Log.d("---->ThreadLoadContext-->doInBackground","Init-5");

				
				// Keeps the last four lines of the sfdisk dump, without comment and unit lines,
				// which getTypePartition parses.
				Constants.SFDISK_STDOUT = Shell.sudo(
						Constants.EXEC_SFDISK + " " + Constants.SD_DEV + " -d | "
								+ Constants.GREP_BUSYBOX + " -v \\# | "
								+ Constants.GREP_BUSYBOX + " -v unit | "
								+ Constants.TAIL_BUSYBOX + " -4   ");
				Parted parted = new Parted();					
				
				Constants.PARTED_STDOUT = parted.printPartedStdout();
				
				// 4: context loading finished
				sendMessageInt(4);

				// Set thread's internal state to "done" before exiting
				// run().
				Log.d("---->ThreadLoadContext-->doInBackground","Init-5");
				mState = DONE;
				} catch (Exception e) {
					// The handler is told 4 even on failure, so the waiting screen always moves
					// on.
					sendMessageInt(4);
					mState = DONE;
					Log.e("ERROR", "Thread was Interrupted");
				}
			}
		} catch (Exception e) {
			sendMessageInt(4);
			mState = DONE;
			ReportLog.doReport("ThreadTaskProgress.run", e);
		}

	}

	/**
	 * Sends message to mHandler Handler to notify about new progress.
	 */
	public void sendMessageInt(int myHandler) {
		try {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("context_process", myHandler);

			msg.setData(b);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			ReportLog.doReport("ThreadTaskProgress.sendMessageInt", e);
		}

	}

	public void sendString(String msgHandler) {
		try {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("context_process", msgHandler);
			msg.setData(b);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			ReportLog.doReport("ThreadTaskProgress.sendString", e);
		}

	}

	/**
	 * Sets current state of thread. This method is also used to stop the
	 * thread.
	 */
	public void setState(int state) {
		mState = state;
	}
}
