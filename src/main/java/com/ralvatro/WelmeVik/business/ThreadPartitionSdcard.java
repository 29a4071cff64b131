/*
 * Repartitions and formats the SD card described by a Disk on a background thread and drives
 * MainActivity through Handler messages. run performs a fixed sequence of steps: validate the
 * device, unmount, delete partitions, write an msdos label, reload the kernel table, configure and
 * create partitions, reload and unmount twice more, format, and reload once more. Each step
 * returns false to end the run. Step status travels as int codes or strings under
 * "operation_progress", and percentages go into MainActivity's fields. The static
 * STOP_PARTITION_PROCESS flag lets other code halt the run between steps; completion posts 4.
 */
package com.ralvatro.WelmeVik.business;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;
import com.ralvatro.WelmeVik.model.Partition;
import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.ReportLog;
import com.ralvatro.WelmeVik.utils.Utils;

public class ThreadPartitionSdcard extends Thread {

	static boolean flag = false;
	int progressMax = 200;
	Handler handler = null;
	MainActivity mainActivity = null;
	/**
	 * Running percentage for formatAllPartitions, starting at 75 and rising by 5 per formatted
	 * partition.
	 */
	int formatProgress = 0;
	Disk disk;

	/**
	 * Checked at the start of every step except deleteExistingPartitions, and after each formatted
	 * partition. run resets it to false, so a stop set before run begins has no effect.
	 */
	public static Boolean STOP_PARTITION_PROCESS = false;

	Parted parted;
	Fdisk fdisk;

	public ThreadPartitionSdcard(Handler handler, Disk disk, MainActivity mainActivity) {
		this.setPriority(Thread.MAX_PRIORITY);
		this.handler = handler;
		this.disk = disk;
		this.mainActivity = mainActivity;
		this.parted = new Parted(this.mainActivity);
		this.fdisk = new Fdisk(this.mainActivity);
	}

	/**
	 * Writes the percentage straight into MainActivity's fields and posts code 15 so the handler
	 * reads them; the value itself is not in the message. For example, setProgress(35) sets
	 * ACTUAL_PROGRESS_FORMAT to 35 out of 100.
	 */
	private void setProgress(int i) {

		try {
			this.mainActivity.MAX_PROGRESS_FORMAT = 100;
			this.mainActivity.ACTUAL_PROGRESS_FORMAT = i;
			sendMessageInt("operation_progress", 15);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * If the kernel has not picked up the new devices, unmounts and rereads the partition table
	 * once. If it is still stale, posts -5 and sleeps in one-second polls until
	 * MainActivity.USER_EXTRACT_SDCARD turns true; this wait has no timeout.
	 */
	private Boolean ensureKernelDevicesUpdated() {
		try {
			if (STOP_PARTITION_PROCESS) {
				return false;
			}
			if (!Utils.checkKernelDevicesUpdated()) {
				sendMessageInt("operation_progress", 435);
				Utils.umountSdcard(handler);
				sendMessageInt("operation_progress", 3523);
				fdisk.reloadKernelTable();
				if (!Utils.checkKernelDevicesUpdated()) {
					sendMessageInt("operation_progress", -5);
					MainActivity.USER_EXTRACT_SDCARD = false;
					while (!MainActivity.USER_EXTRACT_SDCARD) {
						sleep(1000);
					}
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Posts 2, then hands the Disk to parted.configurePartitions. An exception returns false
	 * without posting a failure code.
	 */
	private Boolean configurePartitionTable() {
		try {
			if (STOP_PARTITION_PROCESS) {
				return false;
			}
			sendMessageInt("operation_progress", 2);
			parted.configurePartitions(disk);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Overwrites the card headers before writing an msdos label. On failure it shows the no-card
	 * text if the stored error contains "being", otherwise the raw error, then waits 5 s so it can
	 * be read and posts -1.
	 */
	private Boolean createDiskLabel() {
		try {
			if (STOP_PARTITION_PROCESS) {
				return false;
			}
			sendMessageInt("operation_progress", 1);
			Utils.overwriteDeviceSdcardHeaders();
			if (!parted.createLabelDiskMsdos()) {
				if (Constants.MSG_ERROR_DELETING_PARTITION.contains("being")) {
					sendString(mainActivity.getString(R.string.MSG_NO_SD_CARD), "operation_progress");
				} else {
					sendString(Constants.MSG_ERROR_DELETING_PARTITION, "operation_progress");
				}
				Thread.sleep(5000);
				sendMessageInt("operation_progress", -1);
				return false;
			}
		} catch (Exception e) {
			sendString(e.getMessage(), "operation_progress");
			try {
				Thread.sleep(5000);
			} catch (InterruptedException err) {
			}
			sendMessageInt("operation_progress", -1);
			return false;
		}

		return true;
	}

	/**
	 * Uses the same failure pattern as createDiskLabel: a message, a 5 s pause, then -1.
	 */
	private Boolean deleteExistingPartitions() {

		try {
			sendMessageInt("operation_progress", 3453345);
			if (!fdisk.deleteAllPartitions()) {
				if (Constants.MSG_ERROR_DELETING_PARTITION.contains("being")) {
					sendString(mainActivity.getString(R.string.MSG_NO_SD_CARD), "operation_progress");
				} else {
					sendString(Constants.MSG_ERROR_DELETING_PARTITION, "operation_progress");
				}
				Thread.sleep(5000);
				sendMessageInt("operation_progress", -1);
				return false;
			}
		} catch (Exception e) {
			sendString(e.getMessage(), "operation_progress");
			try {
				Thread.sleep(5000);
			} catch (InterruptedException err) {
			}
			sendMessageInt("operation_progress", -1);
			return false;
		}
		return true;
	}

	/**
	 * Formats, in disk.partitions order, only the partitions whose format flag is set. A missing
	 * block device triggers the same -5 wait as ensureKernelDevicesUpdated, and a failure posts -2
	 * after a 7 s pause.
	 */
	private Boolean formatAllPartitions() {
		if (STOP_PARTITION_PROCESS) {
			return false;
		}

		try {
			// Starts at 75 to match the progress run set just before this step; with two formatted
			// partitions, progress goes to 80 and then 85.
			formatProgress = 75;
			sendMessageInt("operation_progress", 15);
			Thread.sleep(2000);
			for (Partition partition : disk.partitions) {

				if (partition.format) {

					if (!Utils.checkDeviceBlockPartitionExist(partition.getPosition())) {
						sendMessageInt("operation_progress", -5);
						MainActivity.USER_EXTRACT_SDCARD = false;
						while (!MainActivity.USER_EXTRACT_SDCARD) {
							sleep(1000);
						}
					}

					sendString(mainActivity.getString(R.string.MSG_FORMAT_PARTITION) + partition.getPosition() + "\n" +
							"Filesystem: " + parted.getNameFs(partition.getFs()) + "\n" +
							mainActivity.getString(R.string.MSG_SIZE) + ": " + partition.getSize() + " MB", "operation_progress");

					Log.d("Welmevik--->Goto Format", "stdout:");
					if (!parted.formatPartition(partition, handler, Constants.MAIN_MODE)) {
						sendString(Constants.MSG_ERROR_MAKE_PARTITIONS, "operation_progress");
						Thread.sleep(7000);
						sendMessageInt("operation_progress", -2);
						return false;
					}
					Thread.sleep(2000);
					formatProgress += 5;
					setProgress(formatProgress);
					if (STOP_PARTITION_PROCESS) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			sendString(e.getMessage(), "operation_progress");
			try {
				Thread.sleep(7000);
			} catch (InterruptedException err) {
			}
			sendMessageInt("operation_progress", -2);
			return false;
		}
		return true;
	}

	/**
	 * The shell call runs only when the lowercased Build.MANUFACTURER equals "oppo". A shell
	 * failure is printed and does not fail the run.
	 */
	private void killOppoSdcardBoot() {
		// OPPO: kill the sdcard boot service started by oppo
		if (android.os.Build.MANUFACTURER.toLowerCase().equals("oppo")) {
			try {
				ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
			} catch (ShellOld.ShellException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates each partition in disk.partitions order and adds 5 to the activity's current
	 * progress after each one, so three partitions move progress from 35 to 50. A failure posts -2
	 * after a 5 s pause.
	 */
	private Boolean makePartitions() {
		try {
			if (STOP_PARTITION_PROCESS) {
				return false;
			}

			for (Partition partition : disk.partitions) {
				sendString(mainActivity.getString(R.string.MSG_MAKING_PARTITION) + partition.getPosition() + "\n" +
						"Filesystem: " + parted.getNameFs(partition.getFs()) + "\n" +
						mainActivity.getString(R.string.MSG_SIZE) + ": " + partition.getSize() + " MB", "operation_progress");

				if (!parted.makePartitionFdisk(partition)) {
					sendString(Constants.MSG_ERROR_MAKE_PARTITIONS, "operation_progress");
					Thread.sleep(5000);
					sendMessageInt("operation_progress", -2);
					return false;
				}
				Thread.sleep(2000);
				setProgress(mainActivity.ACTUAL_PROGRESS_FORMAT + 5);
			}
		} catch (Exception e) {
			sendString(e.getMessage(), "operation_progress");
			try {
				Thread.sleep(5000);
			} catch (InterruptedException err) {
			}
			sendMessageInt("operation_progress", -2);
			return false;
		}
		return true;
	}

	/**
	 * Posts 3523 and waits 2 s before rereading the table. An exception returns false without
	 * posting a failure code.
	 */
	private Boolean reloadKernelTable() {

		try {
			if (STOP_PARTITION_PROCESS) {
				return false;
			}
			sendMessageInt("operation_progress", 3523);
			Thread.sleep(2000);
			fdisk.reloadKernelTable();

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Posts 435, unmounts through Utils with this handler, then waits 1 s before the next step.
	 */
	private Boolean unmountSdcard() {
		try {
			if (STOP_PARTITION_PROCESS) {
				return false;
			}
			sendMessageInt("operation_progress", 435);
			Utils.umountSdcard(handler);
			Thread.sleep(1000);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public void run() {
		try {

			// With no activity, nothing runs and no message is posted.
			if (mainActivity != null) {

				ThreadPartitionSdcard.STOP_PARTITION_PROCESS = false;

				try {
					// -----------------------------------------------
					// 0.1 Initialize Progress
					// -----------------------------------------------
					this.setProgress(0);

					// -----------------------------------------------
					// 0.2 Test if the device that is selected is correct
					// -----------------------------------------------
					if (!checkValidDevice()) {
						return;
					}
					this.setProgress(5);

					// -----------------------------------------------
					// 0.3 Unmount sdcard before any change
					// -----------------------------------------------
					if (!unmountSdcard()) {
						return;
					}

					// -----------------------------------------------
					// 1 Delete existing partitions
					// -----------------------------------------------
					if (!deleteExistingPartitions()) {
						return;
					}
					this.setProgress(15);

					// ------------------------------------------------
					// 2 Create new Disk label
					// ------------------------------------------------
					if (!createDiskLabel()) {
						return;
					}
					this.setProgress(25);

					// ------------------------------------------------
					// 3 Reload Kernel table
					// ------------------------------------------------
					if (!reloadKernelTable()) {
						return;
					}
					this.setProgress(30);
					
					// ------------------------------------------------
					// 3.1 Ensure the kernel devices are updated
					// ------------------------------------------------
					if (!ensureKernelDevicesUpdated()) {
						return;
					}

					// ------------------------------------------------
					// 4 Configure partitions
					// ------------------------------------------------
					if (!configurePartitionTable()) {
						return;
					}
					this.setProgress(35);

					// ------------------------------------------------
					// 5 Run command partitions
					// ------------------------------------------------
					if (!makePartitions()) {
						return;
					}

					// ------------------------------------------------
					// 6 Reload Kernel table
					// ------------------------------------------------
					if (!reloadKernelTable()) {
						return;
					}
					this.setProgress(60);

					// ------------------------------------------------
					// 7 Unmount sdcard again
					// ------------------------------------------------
					if (!unmountSdcard()) {
						return;
					}
					this.setProgress(65);

					// ------------------------------------------------
					// 8 Reload Kernel table
					// ------------------------------------------------
					if (!reloadKernelTable()) {
						return;
					}
					this.setProgress(70);

					// ------------------------------------------------
					// 9 Unmount sdcard again
					// ------------------------------------------------
					if (!unmountSdcard()) {
						return;
					}
					this.setProgress(75);

					// -----------------------------------------------
					// 10 Make filesystems
					// -----------------------------------------------
					if (!formatAllPartitions()) {
						return;
					}

					// ------------------------------------------------
					// 11 Reload Kernel table
					// ------------------------------------------------
					if (!reloadKernelTable()) {
						return;
					}

					this.setProgress(100);

					// ----------------------------------------------------------------------------
					// Kill oppo sdcardboot service on OPPO devices
					// ----------------------------------------------------------------------------
					killOppoSdcardBoot();

					// --------------------------------------------------------------------
					// Finish thread
					// --------------------------------------------------------------------
					sendString("Finalize Partition...", "operation_progress");

					// 4 is the success code; the string just before it goes out under the same
					// key.
					sendMessageInt("operation_progress", 4);
					Log.d("Welmevik", "Finished partition sdcard Thread");
				} catch (Exception e) {
					// Any unexpected error posts -1, ending the operation as a failure.
					sendMessageInt("operation_progress", -1);
					// Posts -1 for any exception escaping a step, ending the operation as a
					// failure.
					Log.e("ERROR", "Thread was Interrupted");
				}
			}
		} catch (Exception e) {
			// This outer catch posts 7 under the separate key "install_parted".
			sendMessageInt("install_parted", 7);
			ReportLog.doReport("ThreadPartitionSdcard.run", e);
		}
	}

	/**
	 * Each call posts a fresh Message whose Bundle holds one int under name_var. A send failure is
	 * reported through ReportLog and never thrown, so the caller carries on.
	 */
	public void sendMessageInt(String name_var, int i) {
		try {
			// sendMessageInt mensaje a handleMessage
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt(name_var, i);
			msg.setData(b);
			handler.sendMessage(msg);
		} catch (Exception e) {
			ReportLog.doReport("ThreadPartitionSdcard.sendMessage", e);
		}
	}

	/**
	 * Same as sendMessageInt but for text; the key comes second here, unlike sendMessageInt.
	 */
	public void sendString(String string, String variable) {
		try {
			// sendMessageInt mensaje a handleMessage
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString(variable, string);
			msg.setData(b);
			handler.sendMessage(msg);
		} catch (Exception e) {
			ReportLog.doReport("ThreadPartitionSdcard.sendString", e);
		}
	}

	/**
	 * Maps checkIsValidDevice results -1, -2 and -3 to warning text in WARNING_INVALID_DEVICE,
	 * which is cleared first so an earlier warning does not linger. Any other result leaves it
	 * empty. With a warning and the protection box unchecked, the run still continues.
	 */
	private boolean checkValidDevice() {
		if (STOP_PARTITION_PROCESS) {
			return false;
		}
		sendMessageInt("operation_progress", 534);
		mainActivity.WARNING_INVALID_DEVICE = "";
		Boolean obtainedWarning = false;
		int checkValidDevice = mainActivity.utils.checkIsValidDevice(Constants.SD_DEV, mainActivity);
		if (checkValidDevice == -1) {
			mainActivity.WARNING_INVALID_DEVICE = mainActivity.getResources().getString(R.string.INVALID_TABLE_PARTITION);
			obtainedWarning = true;
		}
		if (checkValidDevice == -2) {
			mainActivity.WARNING_INVALID_DEVICE = mainActivity.getResources().getString(R.string.GPT_PARTITION);
			obtainedWarning = true;
		}
		if (checkValidDevice == -3) {
			mainActivity.WARNING_INVALID_DEVICE = mainActivity.getResources().getString(R.string.INTERNAL_ROM);
			obtainedWarning = true;
		}

		// If any warning was obtained and internal memory protection is
		// checked, notify the warning and stop the process
		if (obtainedWarning && mainActivity.checkProtectInternalMemory.isChecked()) {
			sendMessageInt("operation_progress", 534666);
			return false;
		}

		return true;
	}

}
