/*
 * Runs one partition operation (delete, make and format, format, resize or upgrade) on a
 * background thread and reports its progress to the UI by posting Bundle messages to a Handler.
 * The constructor used decides which of part, numPart, init and end are filled, and run reads only
 * what its procedure code needs. Integer state codes and text both travel under the same
 * "modify_progress" key. run first sends code 15, and each of cases 0 to 4, as well as the
 * exception path, ends by sending code 4.
 */
package com.ralvatro.WelmeVik;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ThreadTools extends Thread {

	Handler mHandler;
	SharedPreferences mPrefs;
	MyActivity activity;

	Partition part;
	Utils utils;
	int mState;
	int procedure; // 0 -> delete, 1 -> make, 2 -> format, 3 -> resize, 4 -> upgrade
	String init, end;
	int numPart;
	int total;

	/**
	 * Takes numPart from the partition's getPosition, so it always matches part.
	 */
	ThreadTools(Handler h, MyActivity myactivity, Partition mypart,
			int myprocedure) {
		setPriority(Thread.MAX_PRIORITY);
		this.activity = myactivity;
		this.mHandler = h;
		this.part = mypart;
		this.procedure = myprocedure;
		this.numPart = mypart.getPosition();
	}

	/**
	 * Leaves part null, so it only fits procedure 0, which never reads part; the other cases
	 * dereference it.
	 */
	ThreadTools(Handler h, MyActivity myactivity, int mypart, int myprocedure) {
		setPriority(Thread.MAX_PRIORITY);
		this.activity = myactivity;
		this.mHandler = h;
		this.numPart = mypart;
		this.procedure = myprocedure;
	}

	/**
	 * Supplies init and end as numeric strings, which case 3 parses to show the new size and
	 * passes on to resizePartition.
	 */
	ThreadTools(Handler h, MyActivity myactivity, Partition part, int mypart,
			int myprocedure, String init, String end) {
		setPriority(Thread.MAX_PRIORITY);
		this.activity = myactivity;
		this.mHandler = h;
		this.numPart = mypart;
		this.procedure = myprocedure;
		this.part = part;
		this.init = init;
		this.end = end;
	}

	@Override
	public void run() {
		Parted parted = new Parted(activity);
		try {
			// Resets the activity's format progress to 0 of 10 before any step, so counters from
			// an earlier run do not carry over.
			activity.MAX_PROGRESS_FORMAT = 10;
			activity.ACTUAL_PROGRESS_FORMAT = 0;

			sendMessageInt(15);
			MyActivity.FIRST_RESUME = true;

			switch (procedure) {
			case 0: // DELETE_PARTITION
				String msg_del = activity.getString(R.string.MSG_DELETE_PARTITION)
						+ " " + numPart;
				sendString(msg_del);
				// On failure the error text is held for 2 seconds before code 4 is sent.
				if (!parted.deletePartition(numPart)) {
					MyActivity.FIRST_RESUME = true;

					sendString(Constants.MSG_ERROR_DELETING_PARTITION);
					Thread.sleep(2000);
				}
				MyActivity.FIRST_RESUME = true;
				sendMessageInt(4);
				break;
			case 1: // MAKE_PARTITION
				String msg_makepart = activity
						.getString(R.string.MSG_MAKING_PARTITION)
						+ part.position + "\n";
				msg_makepart += "Filesystem: " + part.descPartition + "\n";
				msg_makepart += activity.getString(R.string.MSG_SIZE) + ": "
						+ part.size + "\n";

				sendString(msg_makepart);
				// Formatting is only attempted once the partition was made. THREAD_MKPART_RUNNING
				// is cleared on all three outcomes.
				if (!parted.makePartition(part)) {
					sendString(Constants.MSG_ERROR_MAKE_PARTITIONS);
					Thread.sleep(2000);
					sendMessageInt(4);
					MyActivity.FIRST_RESUME = true;
					ThreadTaskProgress.THREAD_MKPART_RUNNING = false;
				} else {
					sendString("Formating ext type partition to: "
							+ parted.getNameFs(part.getFs()));
					if (!parted.formatPartition(part, mHandler,
							Constants.TOOLS_MODE)) {
						sendString(Constants.MSG_ERROR_MAKE_PARTITIONS);
						Thread.sleep(2000);
						sendMessageInt(4);
						MyActivity.FIRST_RESUME = true;
						ThreadTaskProgress.THREAD_MKPART_RUNNING = false;
					} else {
						MyActivity.FIRST_RESUME = true;
						sendMessageInt(4);
						ThreadTaskProgress.THREAD_MKPART_RUNNING = false;
					}
				}
				break;
			case 2: // FORMAT_PARTITION
				String msg_format = activity
						.getString(R.string.MSG_FORMAT_PARTITION)
						+ " "
						+ numPart
						+ "\nFs: "
						+ part.descPartition;
				sendString(msg_format);
				if (!parted.formatPartition(part, mHandler,
						Constants.TOOLS_MODE)) {
					sendString(Constants.MSG_ERROR_FORMATING_PARTITION);
					Thread.sleep(2000);
				}
				sendMessageInt(4);
				break;
			case 3: // RESIZE_PARTITION
				String msg = activity
						.getString(R.string.MSG_RESIZE_PARTITION)
						+ " "
						+ numPart
						+ "\nFs: "
						+ "         "
						+ part.descPartition
						+ "\nOld size:   "
						+ part.size
						+ "\nNew size: "
						+ (Integer.valueOf(end) - Integer.valueOf(init))
						+ "\n\nThis task can takes a long time, be patient and please wait...";
				sendString(msg);
				if (!parted
						.resizePartition(numPart, init, end, this.part)) {
					sendString(Constants.MSG_ERROR_RESIZING_PARTITION);
					// Failure holds the error for 4 seconds. Success sends code 14 and waits 2
					// seconds. Either way, code 4 follows.
					Thread.sleep(4000);
				} else {
					sendString(Constants.MSG_SUCCES_RESIZING_PARTITION);
					sendMessageInt(14);
					Thread.sleep(2000);
				}
				sendMessageInt(4);
				break;
			case 4: // UPGRADE_PARTITION
				String msg_upgrade = activity
						.getString(R.string.MSG_UPGRADE_PARTITION)
						+ " "
						+ numPart
						+ "\nFs: "
						+ part.upgrade_descPartition;
				sendString(msg_upgrade);
				// Pauses half a second so the upgrade text is shown before the work starts.
				Thread.sleep(500);
				if (!parted.upgradePartition(part,mHandler,Constants.TOOLS_MODE)) {
					sendString(Constants.MSG_ERROR_UPGRADING_PARTITION);
					MyActivity.FIRST_RESUME = true;
					Thread.sleep(2000);
				}
				MyActivity.FIRST_RESUME = true;
				sendMessageInt(4);
				break;
			}
			MyActivity.FIRST_RESUME = true;
		} catch (Exception e) {
			ThreadTaskProgress.THREAD_MKPART_RUNNING = false;
			sendMessageInt(4);
			ReportLog.doReport("ThreadTaskProgress.sendMessageInt", e);
		}
	}

	/**
	 * Returns the device check result only when it is -1, -2 or -3. Any other result, or an
	 * exception, yields 0.
	 */
	public int checkInternalMemory() {

		Integer res = 0;

		try {
			int checkDevice = this.utils.checkIsValidDevice(
					Constants.SD_DEV, activity);
			if (checkDevice == -1) {
				res = -1;
			}
			if (checkDevice == -2) {
				res = -2;
			}
			if (checkDevice == -3) {
				res = -3;
			}
		} catch (Exception e) {
			ReportLog.doReport("MyActivity.onApplyChangesDisk", e);
		}
		return res;
	}

	/**
	 * Send to handler an integer message
	 */
	public void sendMessageInt(int myHandler) {
		// The receiver must tell this integer apart from sendString's text by the value's type,
		// since both use the same key.
		try {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("modify_progress", myHandler);
			msg.setData(b);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			ReportLog.doReport("ThreadTaskProgress.sendMessageInt", e);
		}
	}

	/**
	 * Send to handler an string message
	 */
	public void sendString(String msgHandler) {
		try {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("modify_progress", msgHandler);
			msg.setData(b);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			ReportLog.doReport("ThreadTaskProgress.sendString", e);
		}
	}

}
