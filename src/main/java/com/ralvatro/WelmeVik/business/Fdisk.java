/*
 * Deletes partitions on Constants.SD_DEV by writing fdisk keystrokes to a batch file and running
 * busybox fdisk as root with that file as standard input. It then pipes a lone write command into
 * fdisk. Every deletion rewrites the same batch file before running, so calls must not overlap.
 */
package com.ralvatro.WelmeVik.business;

import android.app.Activity;
import android.util.Log;

import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.ReportLog;
import com.ralvatro.WelmeVik.utils.Utils;

import java.util.List;

public class Fdisk {

	public String FDISK_BATCH;
	public String EXEC_FDISK;
	public Activity activity;

	public Fdisk(Activity activity) {
		this.activity = activity;
		FDISK_BATCH = Constants.PATH_FOLDER_CONTEXT + "/fdisk.dat";
		// Built once here, so later changes to Constants.SD_DEV or BUSYBOX_BIN are not seen by
		// this instance.
		EXEC_FDISK = Constants.BUSYBOX_BIN + " fdisk " + Constants.SD_DEV + "< " + FDISK_BATCH;
	}

	public void createFdiskScrDeletePartition(int number) {
		// The keystrokes are delete, the partition number, then write; for example, number 3 gives
		// "d \n3\nw\n".
		String source = "d \n" + number + "\nw\n";
		Utils.createFileStatic(source, FDISK_BATCH);

	}

	public boolean deleteAllPartitions() {
		try {
			// Partitions are deleted from 4 down to 1 with 200 ms pauses. The first null result
			// returns false without reloading the table, leaving any higher-numbered partitions
			// already deleted.
			if (execFdisk_DeletePartition(4) == null) { return false; }
			Thread.sleep(200);
			if (execFdisk_DeletePartition(3) == null) { return false; }
			Thread.sleep(200);
			if (execFdisk_DeletePartition(2) == null) { return false; }
			Thread.sleep(200);
			if (execFdisk_DeletePartition(1) == null) { return false; }
			reloadKernelTable();
		} catch (Exception ex) {
			ReportLog.doReport("Parted.deletePartitions", ex);
			return false;
		}
		return true;
	}

	public String execFdisk_DeletePartition(int number) {
		createFdiskScrDeletePartition(number);
		return execFidsk();
	}

	public String execFidsk() {
		String result = null;
		try {
			// Stays null when ShellOld throws ShellException, and deleteAllPartitions treats that
			// null as failure.
			result = ShellOld.sudo(EXEC_FDISK);

		} catch (ShellOld.ShellException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void reloadKernelTable() {
		List<String> response;
		String res = "";
		String RELOAD_KERNEL_TABLE = "(echo w) |" + Constants.BUSYBOX_BIN + " fdisk " + Constants.SD_DEV;
		try {
			// With ROOT_MOUNT_MASTER set, the command runs in the mount-master root shell instead
			// of the plain root shell.
			if (Constants.ROOT_MOUNT_MASTER) {
				response = Shell.SU.run(Shell.SU.shellMountMaster(), RELOAD_KERNEL_TABLE);

			} else {
				response = Shell.SU.run(RELOAD_KERNEL_TABLE);
			}
			for (String line : response) {
				res += line;
			}

			Log.d("Welmevik", "Reload kernel table partition->" + res);

		} catch (Exception ex) {
			// Errors are only logged, so deleteAllPartitions still returns true after a failed
			// reload.
			Log.d("Welmevik", "Exception:" + ex.getMessage());
		}
	}
}
