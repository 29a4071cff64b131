/*
 * Sets up and runs root shell tools that partition, format, check and swap on an SD card or USB
 * disk. getContextPath fills the static fields of Constants with paths to helper binaries in the
 * app's files directory, and with command strings built from Constants.SD_DEV. It reads SD_DEV
 * only at call time, so SD_DEV must be set first, and a later change to SD_DEV is not picked up by
 * commands already built. checkExistAllBinaries installs missing binaries from assets through
 * Validation. The swap, fstab, device-check and permission helpers then read those Constants.
 * getExternalStorageDeviceByVoldFstab links environment variables, /etc/vold.fstab and a sysfs
 * search to find a block device name.
 */
package com.ralvatro.WelmeVik;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class Utils {

	/**
	 * Set only by the one-argument constructor and read only by doSwapOn and doSwapOff. With the
	 * no-argument constructor it stays null, so both swap methods hit an exception and return -3.
	 */
	private Disk sd_disk;

	public Utils() {
	}

	public Utils(Disk sd_disk) {
		this.sd_disk = sd_disk;
	}

	/**
	 * Returns a fixed value and measures nothing on disk.
	 */
	public int calculateSpaceBinaries() {
		return 883332;
	}

	/**
	 * StatFs on the data directory gives a free-block count and a block size, and their product is
	 * worked out in BigDecimal so it cannot overflow before the cap. Example: 1,000,000 blocks of
	 * 4096 bytes is 4,096,000,000 bytes, so the method returns 2,147,483,647. Any failure is
	 * reported and 0 is returned, because the total starts at 0.
	 */
	public int getInternalDataAvailable() {
		BigDecimal totalSizeDataAvail = new BigDecimal(0);
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			BigDecimal bytesAvailable = new BigDecimal(
					stat.getAvailableBlocks());
			BigDecimal blockSize = new BigDecimal(stat.getBlockSize());
			// Bytes available is block size times free blocks. This is narrowed to int on return,
			// so values over Integer.MAX_VALUE are capped at Integer.MAX_VALUE.
			totalSizeDataAvail = blockSize.multiply(bytesAvailable).min(
					new BigDecimal(Integer.MAX_VALUE));
		} catch (Exception exception) {
			ReportLog.doReport("Utils.getInternalDataAvailable", exception);			
		}
		return totalSizeDataAvail.intValue();
	}

	/**
	 * Scales realSize out of SIZE_SD onto a range of 0 to size, truncating toward zero. Example:
	 * 500 of 2000 with size 100 gives 0.25 × 100 = 25. A SIZE_SD of 0 uses double division and
	 * throws nothing: a positive realSize gives Infinity, which becomes Integer.MAX_VALUE, and 0/0
	 * gives NaN, which becomes 0. The initial 1 is returned only if an exception is thrown.
	 */
	public int getPorcentaje(int realSize, int SIZE_SD, int size) {
		int porcentaje = 1;
		try {
			Double realSizeDouble = new Double(realSize);
			Double aux = (realSizeDouble / SIZE_SD) * size;
			porcentaje = aux.intValue();
		} catch (Exception exception) {
			ReportLog.doReport("Utils.getPorcentaje", exception);
		}
		return porcentaje;
	}

	public String getFreeMem() {
		String cmd = "free";
		String output = "";
		String result = "";
		try {
			output = Shell.exec(cmd);
			// Drops the header line, so the first remaining line is the memory row.
			output = output.substring(output.indexOf("\n") + 1);
			// Takes the text between the first ':' and the end of that row, then keeps only its
			// first field. Example: "Mem:   123456   100000 ..." gives "123456".
			String ram = output.substring(output.indexOf(":") + 1, output
					.indexOf("\n")).trim();
			ram = ram.substring(0, ram.indexOf(" "));
			result = "Ram:  " + ram + "\n";
			// The offset of 6 skips "Swap:" plus one more character before trimming, then the
			// first field is kept the same way. Any missing marker or space throws inside the try,
			// and the method then returns an empty string.
			String swap = output.substring(output.indexOf("Swap:") + 6).trim();
			swap = swap.substring(0, swap.indexOf(" "));
			result = result + "Swap: " + swap;
		} catch (Exception exception) {
			ReportLog.doReport("Utils.getFree", exception);
			result = "";
		}

		return result;
	}

	public int doSwapOn() {
		
		
			int i = 0;
			Partition p = null;
			int swapFound = 0;
			int ret = 0;
			try {
				// Checks the first four partitions. When more than one is marked swap, the last
				// one wins, because swapFound is overwritten. swapFound is the 1-based partition
				// number, and 0 means none was found.
				for (i = 0; i < 4; i += 1) {
					p = sd_disk.partitions.get(i);
					if (p != null) {
						if (p.descPartition == "swap") {
							swapFound = i + 1;
						}
					}
				}
				if (swapFound != 0)
				{
					// Devices whose name contains "sda" take the number directly, for example sda
					// + 2 gives sda2. Others get a "p" first, for example mmcblk1 + p2 gives
					// mmcblk1p2. "2>&1" merges error text into the captured output so the checks
					// below can see it.
					String cmd = "swapon " + Constants.SD_DEV + (Constants.SD_DEV.contains("sda") ? "" : "p") + swapFound
							+ " 2>&1";
					String output = Shell.sudo(cmd);

					// Codes: -2 if the output shows missing kernel support or an invalid argument,
					// -1 if no swap partition was found, -3 on any exception, and 0 for any other
					// output.
					if (output.contains("Function not implemented")
							|| output.toLowerCase().contains(
									"invalid argument"))
						ret = -2;
				} else
					// NOT FOUND SWAP PARTITION
					ret = -1;
			} catch (Exception exception) {
				ReportLog.doReport("Utils.doSwapOn", exception);
				ret = -3;
			}
			return ret;
		}
	

	public int doSwapOff() {
		int i = 0;
		Partition p = null;
		int swapFound = 0;
		int ret = 0;
		try {
			// Finds the swap partition the same way doSwapOn does, with the last match winning and
			// a 1-based number.
			for (i = 0; i < 4; i += 1) {
				p = sd_disk.partitions.get(i);
				if (p != null) {
					if (p.descPartition == "swap") {
						swapFound = i + 1;
					}
				}
			}
			if (swapFound != 0)
			{
				String cmd = "swapoff " + Constants.SD_DEV + (Constants.SD_DEV.contains("sda") ? "" : "p") + swapFound
						+ " 2>&1";
				String output = Shell.sudo(cmd);

				// Only the missing-support message maps to -2 here. Other error text still gives
				// 0, and -1 and -3 mean the same as in doSwapOn.
				if (output.contains("Function not implemented"))
					ret = -2;
			} else
				// NOT FOUND SWAP PARTITION
				ret = -1;
		} catch (Exception exception) {
			ReportLog.doReport("Utils.doSwapOn", exception);
			ret = -3;
		}
		return ret;
	}

	/**
	 * Puts the system shell interpreter line in front of the command and ends it with one newline.
	 * The file is not written here; createFile does that.
	 */
	public String writeShellScript(String cmd) {
		String scdata = "#!/system/bin/sh\n";
		scdata += cmd + "\n";
		return scdata;
	}

	/**
	 * Writes data over execfile, creating the file if needed, then marks it 755 with
	 * CHMOD_BUSYBOX. getContextPath must have set that field first. The chmod process is started
	 * but not waited for, and every exception is swallowed, so the caller gets no sign of failure.
	 */
	public void createFile(String data, String execfile) {
		try {
			File sc = new File(execfile);
			sc.createNewFile();
			FileWriter fw;
			fw = new FileWriter(execfile);
			fw.write(data);
			fw.close();
			// Change permissions
			Runtime.getRuntime().exec(
					Constants.CHMOD_BUSYBOX + " 755 " + execfile);
		} catch (Exception e) {
		}
	}

	/**
	 * Static copy of createFile with the same write, chmod and silent-failure behaviour, for
	 * callers that have no Utils instance.
	 */
	public static void createFileStatic(String data, String execfile) {
		try {
			File sc = new File(execfile);
			sc.createNewFile();
			FileWriter fw;
			fw = new FileWriter(execfile);
			fw.write(data);
			fw.close();
			// Change permissions
			Runtime.getRuntime().exec(
					Constants.CHMOD_BUSYBOX + " 755 " + execfile);
		} catch (Exception e) {
		}
	}

	public void getContextPath(Activity intro) {

		Validation validation = new Validation();

		// Every binary path below hangs off this files-directory path, which ends with a trailing
		// slash.
		Constants.PATH_FOLDER_CONTEXT = intro.getApplicationContext()
				.getFilesDir()
				+ "/";

		Constants.BUSYBOX_BIN = Constants.PATH_FOLDER_CONTEXT + "busybox";
		Constants.EXEC_MKNTFS_CUSTOM = Constants.PATH_FOLDER_CONTEXT
				+ "mkfs.ntfs";
		Constants.EXEC_MKNTFS_ARMV6 = Constants.PATH_FOLDER_CONTEXT
				+ "mkfs.ntfs";
		Constants.EXEC_MKFS2F = Constants.PATH_FOLDER_CONTEXT + "mkfs.f2fs";
		Constants.EXEC_FSCKF2FS = Constants.PATH_FOLDER_CONTEXT
				+ "fsck.f2fs";
		Constants.RESIZEFS2_BIN = Constants.PATH_FOLDER_CONTEXT
				+ "resize2fs";
		// By default each tool runs as a busybox applet, for example "<files>/busybox cat".
		Constants.CAT_BUSYBOX = Constants.BUSYBOX_BIN + " cat";
		Constants.HEAD_BUSYBOX = Constants.BUSYBOX_BIN + " head";
		Constants.GREP_BUSYBOX = Constants.BUSYBOX_BIN + " grep";
		Constants.AWK_BUSYBOX = Constants.BUSYBOX_BIN + " awk";
		Constants.CP_BUSYBOX = Constants.BUSYBOX_BIN + " cp";
		Constants.RM_BUSYBOX = Constants.BUSYBOX_BIN + " rm";
		Constants.MOUNT_BUSYBOX = Constants.BUSYBOX_BIN + " mount";
		Constants.TAIL_BUSYBOX = Constants.BUSYBOX_BIN + " tail";
		Constants.FIND_BUSYBOX = Constants.BUSYBOX_BIN + " find";

		Constants.REMOUNT_BUSYBOX = Constants.BUSYBOX_BIN + " remount";

		// When CHECK_BUSYBOX is set, the bare command names are used instead, so the shell
		// resolves them on its PATH. BUSYBOX_BIN itself is left unchanged.
		if (Constants.CHECK_BUSYBOX) {

			Constants.CAT_BUSYBOX = "cat";
			Constants.HEAD_BUSYBOX = "head";
			Constants.GREP_BUSYBOX = "grep";
			Constants.AWK_BUSYBOX = "awk";
			Constants.CP_BUSYBOX = "cp";
			Constants.RM_BUSYBOX = "rm";
			Constants.MOUNT_BUSYBOX = "mount";
			Constants.TAIL_BUSYBOX = "tail";
			Constants.FIND_BUSYBOX = "find";
			
			Constants.REMOUNT_BUSYBOX = "remount";
		}
		// chmod is always the bare system command, whatever CHECK_BUSYBOX says.
		Constants.CHMOD_BUSYBOX = "chmod";

		// Binaries permisions
		Constants.CMD_CHANGE_PERMISSIONS_BUSYBOX = Constants.CHMOD_BUSYBOX
				+ " 755 " + Constants.BUSYBOX_BIN;

		Constants.CMD_CHANGE_PERMISSIONS_RESIZE2FS = Constants.CHMOD_BUSYBOX
				+ " 755 " + Constants.RESIZEFS2_BIN;


		// MKNTFS
		Constants.CMD_CHANGE_PERMISSIONS_MKNTFS_CUSTOM = Constants.CHMOD_BUSYBOX
				+ " 755 " + Constants.EXEC_MKNTFS_CUSTOM;
		// Parted
		Constants.EXEC_PARTED = Constants.PATH_FOLDER_CONTEXT + "parted";
		Constants.CMD_CHANGE_PERMISSIONS_PARTED = Constants.CHMOD_BUSYBOX
				+ " 755  " + Constants.EXEC_PARTED;
		// These parted strings are prefixes, and callers append the remaining arguments. Example:
		// CMD_PARTED_DELETE_PART + "2" removes partition 2 of SD_DEV. The -s variants run parted
		// in script mode, so it asks no questions.
		Constants.CMD_PARTED_PRINT = Constants.EXEC_PARTED + " "
				+ Constants.SD_DEV + " unit MB print";
		Constants.CMD_PARTED_DELETE_PART = Constants.EXEC_PARTED + " "
				+ Constants.SD_DEV + " rm ";
		Constants.CMD_PARTED_CREATE_PART = Constants.EXEC_PARTED + " "
				+ Constants.SD_DEV + " mkpart primary ";
		Constants.CMD_PARTED_CREATE_PART_FS = Constants.EXEC_PARTED + " "
				+ Constants.SD_DEV + " mkpartfs primary ";

		Constants.CMD_PARTED_CREATE_PART_FDISK = Constants.BUSYBOX_BIN + " fdisk " +
				Constants.SD_DEV ;

		Constants.CMD_PARTED_FORMAT_PART = Constants.EXEC_PARTED + " -s "
				+ Constants.SD_DEV + " mkfs  ";
		Constants.CMD_PARTED_CHANGE_LABEL = Constants.EXEC_PARTED + " -s "
				+ Constants.SD_DEV + " mklabel msdos";

		Constants.CMD_PARTED_RESIZE_PART = Constants.EXEC_PARTED + " -s "
				+ Constants.SD_DEV;

		// MKE2FS
		Constants.EXEC_MKE2FS = Constants.PATH_FOLDER_CONTEXT+"mke2fs";

		if (validation.isMke2fsInstalled()) {
			Constants.EXEC_MKE2FS = Constants.PATH_FOLDER_CONTEXT+"mke2fs";
			Log.d("Welmevik", "<-------Getting our mke2fs binary----->");
		} else {
			Log.d("Welmevik", "<-------Getting  mke2fs system binary----->");
		}
		
		// If the bundled mke2fs cannot run on this device, the system mke2fs found through the
		// shell PATH is used instead. The trailing space is part of the command string.
		if(!checkMk2fsValid())
			Constants.EXEC_MKE2FS ="mke2fs ";
		
		Log.d("Welmevik", "mke2fs exec: " + Constants.EXEC_MKE2FS);

		Constants.CMD_CHANGE_PERMISSIONS_MKE2FS = Constants.CHMOD_BUSYBOX
				+ " 755 " + Constants.EXEC_MKE2FS;

		// ext3, ext4
		Constants.CMD_MKE2FS_FORMAT_EXT3 = Constants.EXEC_MKE2FS
				+ " -j -m0 -b4096 " + Constants.SD_DEV + "p";

		Constants.CMD_MKE2FS_FORMAT_EXT4 = Constants.EXEC_MKE2FS
				+ " -j -m0 -b4096  -Oextents,uninit_bg,dir_index  "
				+ Constants.SD_DEV + "p";

		// sda-style devices name partitions without "p", for example sda2, so the suffix is
		// dropped here. The same rule applies to the f2fs and tune2fs commands below.
		if (Constants.SD_DEV.contains("sda")) {
			Constants.CMD_MKE2FS_FORMAT_EXT3 = Constants.EXEC_MKE2FS
					+ " -j -m0 -b4096 " + Constants.SD_DEV;

			Constants.CMD_MKE2FS_FORMAT_EXT4 = Constants.EXEC_MKE2FS
					+ " -j -m0 -b4096  -Oextents,uninit_bg,dir_index  "
					+ Constants.SD_DEV;

		}
		// f2fs
		Constants.CMD_MKFSF2FS_FORMAT = Constants.EXEC_MKFS2F + " "
				+ Constants.SD_DEV + "p";

		Constants.CMD_FSCKF2FS_REPAIR = Constants.EXEC_FSCKF2FS + " "
				+ Constants.SD_DEV + "p";

		if (Constants.SD_DEV.contains("sda")) {

			Constants.CMD_MKFSF2FS_FORMAT = Constants.EXEC_MKFS2F + " "
					+ Constants.SD_DEV;

			Constants.CMD_FSCKF2FS_REPAIR = Constants.EXEC_FSCKF2FS + " "
					+ Constants.SD_DEV;

		}

		// MKEXFAT
		Constants.EXEC_MKEXFAT = Constants.PATH_FOLDER_CONTEXT
				+ "mkfs.exfat";
		Constants.CMD_MKEXFAT_FORMAT = Constants.EXEC_MKEXFAT;
		Constants.EXEC_EXFATCK = Constants.PATH_FOLDER_CONTEXT + "exfatck";

		// MKNTFS
		Constants.EXEC_MKNTFS = Constants.PATH_FOLDER_CONTEXT + "mkntfs";

		Constants.EXEC_NTFSFIX = Constants.PATH_FOLDER_CONTEXT + "ntfsfix";

		// DD: write header.dat over the device
		Constants.CMD_DD_FORMAT_EXTFAT = Constants.EXEC_DD + " if="
				+ intro.getFilesDir() + "/header.dat of="
				+ Constants.SD_DEV;

		Constants.CMD_DD_FORMAT_NTFS = Constants.EXEC_DD + " if="
				+ intro.getFilesDir() + "/header.dat of="
				+ Constants.SD_DEV;

		// Tune2fs for upgrading ext systems
		Constants.EXEC_TUNE2FS = Constants.PATH_FOLDER_CONTEXT + "tune2fs ";

		if (validation.isTune2fsInstalled()) {
			Constants.EXEC_TUNE2FS = Constants.PATH_FOLDER_CONTEXT+"tune2fs ";
			Log.d("Welmevik", "<-------Getting our tune2fs binary----->");
		} else {
			Log.d("Welmevik", "<-------Getting  tune2fs system binary----->");
		}

		// The tune2fs fallback also depends on the cached mke2fs probe, not on a probe of tune2fs.
		if(!checkMk2fsValid())
			Constants.EXEC_TUNE2FS ="tune2fs ";
		
		Log.d("Welmevik", "tune2fs exec: " + Constants.EXEC_TUNE2FS);

		Constants.CMD_CHANGE_PERMISSIONS_TUNE2FS = Constants.CHMOD_BUSYBOX
				+ " 755 " + Constants.EXEC_TUNE2FS;

		/** UPGRADE EXT2 TO EXT3 * */
		Constants.CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT3 = Constants.EXEC_TUNE2FS
				+ " -j " + Constants.SD_DEV + "p";

		/** UPGRADE EXT3 TO EXT4 * */
		String EXT4_OPTS = "extents,uninit_bg,dir_index";
		Constants.CMD_TUNE2FS_UPGRADE_EXT3_TO_EXT4 = Constants.EXEC_TUNE2FS
				+ " -O " + EXT4_OPTS + " " + Constants.SD_DEV + "p";

		/** UPGRADE EXT2 TO EXT4 * */
		String EXT2_TO_4_OPTS = EXT4_OPTS + ",has_journal";
		Constants.CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT4 = Constants.EXEC_TUNE2FS
				+ " -O " + EXT2_TO_4_OPTS + " " + Constants.SD_DEV + "p";

		if (Constants.SD_DEV.contains("sda")) {
			Constants.CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT3 = Constants.EXEC_TUNE2FS
					+ " -j " + Constants.SD_DEV;

			EXT4_OPTS = "extents,uninit_bg,dir_index";
			Constants.CMD_TUNE2FS_UPGRADE_EXT3_TO_EXT4 = Constants.EXEC_TUNE2FS
					+ " -O " + EXT4_OPTS + " " + Constants.SD_DEV;

			EXT2_TO_4_OPTS = EXT4_OPTS + ",has_journal";
			Constants.CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT4 = Constants.EXEC_TUNE2FS
					+ " -O " + EXT2_TO_4_OPTS + " " + Constants.SD_DEV;

		}
		// If fsck_msdos is not installed, EXEC_FSCKMSDOS keeps whatever value it already had.
		if (validation.isFsckMsdosInstalled())
			Constants.EXEC_FSCKMSDOS = Constants.PATH_FOLDER_CONTEXT
					+ "fsck_msdos";

		Constants.CMD_CHANGE_PERMISSIONS_FSCKMSDOS = Constants.CHMOD_BUSYBOX
				+ " 755 " + Constants.EXEC_FSCKMSDOS;

		Constants.CMD_CHANGE_PERMISSIONS_MKFSF2FS = Constants.CHMOD_BUSYBOX
				+ " 755 " + Constants.EXEC_MKFS2F;
		Constants.CMD_CHANGE_PERMISSIONS_FSCKF2FS = Constants.CHMOD_BUSYBOX
				+ " 755 " + Constants.EXEC_FSCKF2FS;

		Constants.EXEC_E2FSCK = Constants.PATH_FOLDER_CONTEXT + "e2fsck";
		// Falls back to the system e2fsck on PATH when the bundled one is absent.
		if (!validation.isE2fsckInstalled())
			Constants.EXEC_E2FSCK = "e2fsck";

		// When resize2fs is missing it is installed from assets, but EXEC_RESIZE2FS is not
		// reassigned in that branch.
		if (validation.isResize2fInstalled())
			Constants.EXEC_RESIZE2FS = Constants.PATH_FOLDER_CONTEXT
					+ "resize2fs";
		else
			validation.installResize2fs(intro.getAssets());

		Constants.CMD_CHANGE_PERMISSIONS_E2FSCK = Constants.CHMOD_BUSYBOX
				+ " 755 " + Constants.EXEC_E2FSCK;

		// SFDISK
		Constants.EXEC_SFDISK = Constants.PATH_FOLDER_CONTEXT + "sfdisk";
		Constants.CMD_CHANGE_PERMISSIONS_SFDISK = Constants.CHMOD_BUSYBOX
				+ " 755 " + Constants.EXEC_SFDISK;
		// sfdisk strings: -d dumps the partition table, -s prints the size, and "--force -c"
		// queries the partition type. The -c form expects callers to append a partition number.
		Constants.CMD_SFDISK_PRINT = Constants.EXEC_SFDISK + " -d "
				+ Constants.SD_DEV;
		Constants.CMD_SFDISK_GET_SIZE = Constants.EXEC_SFDISK + " -s "
				+ Constants.SD_DEV;
		Constants.CMD_SFDISK_GET_TYPE = Constants.EXEC_SFDISK
				+ " --force -c " + Constants.SD_DEV;

	}

	// Returns the first device that passes checkIsValidDevice, or an empty string.
	public String getSwapPartitionByDevices(Activity activity) {
		String swapPartition = "";
		final String internalDeviceExport = "/dev/block/mmcblk0";
		final String externalDeviceExport = "/dev/block/mmcblk1";

		// Devices are tried in this order, so the internal device is returned whenever it passes
		// the check.
		String[] devices = { internalDeviceExport, externalDeviceExport };

		try {

			for (int i = 0; i < devices.length; i++) {
				String figureDevice = devices[i];
				Integer checkState = checkIsValidDevice(figureDevice, activity);
				if (checkState == 0) {
					return figureDevice;
				}
			}
		} catch (Exception exception) {
			Log.d("Alinuxtootls-->ThreadMemory", "Exception: " + exception);
		}

		return swapPartition;
	}

	public Integer checkIsValidDevice(String device, Activity context) {
		Integer res = 0;
		// Both commands run the copies in the files directory directly, whatever CHECK_BUSYBOX
		// says.
		String execFdiskGetPartInfo = context.getFilesDir() + "/busybox fdisk"
				+ " -l " + device;
		String execPartedGetPartInfo = context.getFilesDir() + "/parted"
				+ " " + device + " p";

		try {

			String partedOutput = Shell.sudo(execPartedGetPartInfo);

			// The parted check runs first. If the table output names a system, recovery or boot
			// partition, the device gets -3 and fdisk is never run.
			if (partedOutput != null && partedOutput != ""
					&& (partedOutput.contains("system")
						|| partedOutput.contains("recovery")
						|| partedOutput.contains("boot"))) {

				res = -3;
				
			} else {
				
			
				String fdiskOutput = Shell.sudo(execFdiskGetPartInfo);
				
				// Null or empty fdisk output skips the scan and leaves 0. The first line with a
				// matching marker decides the code, and the loop stops there.
				if (fdiskOutput != null && !fdiskOutput.equals("")) {
					StringTokenizer stringTokenizer = new StringTokenizer(
							fdiskOutput, "\n");
					while (stringTokenizer.hasMoreTokens()) {
						String partition = stringTokenizer.nextToken();
	
						// Return codes: 0 means usable, -1 means no valid partition table, -2
						// means a GPT disk, -3 means a system disk. Any exception gives -1, so
						// a device that cannot be read is not counted as usable.
						if (partition.contains("EFI GPT")) {
							// GPT disk.
	
							res = -2;
							
							break;
						} else if (partition
								.contains("doesn't contain a valid partition table")) {
	
							res = -1;
							
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			res = -1;
		}

		return res;

	}

	public String getExternalStorageDeviceByVoldFstab() {
		String deviceFstab = null;

		try {

			// Steps: find the external mount point from environment variables, map it to a sysfs
			// path through vold.fstab, then find the block device name under sysfs. The result is
			// "/dev/block/" plus whatever getFstabFind returns. It is null only if an exception is
			// thrown here.
			List storagesEnvironments = getStoragesEnvironments();

			List storagesMountPoints = getStoragesMountPoints();

			String mountPointExtStorage = getExternalMountPoint(
					storagesEnvironments, storagesMountPoints);

			
				deviceFstab = "/dev/block/"+ getFstabFind(mountPointExtStorage);
		

		} catch (Exception e) {
			deviceFstab = null;
		}
		return deviceFstab;
	}
	
	
	
	

	/**
	 * Index i of the names list is paired with index i of the values list. That pairing holds
	 * because both lists are built by the same "STORAGE" filter over the environment map's key
	 * order. Example: with EXTERNAL_STORAGE=/mnt/sdcard and SECONDARY_STORAGE=/mnt/extSdCard, it
	 * returns /mnt/extSdCard. Returns null when neither variable is present.
	 */
	public String getExternalMountPoint(List storagesEnvironments,
			List storagesMountPoints) {

		String mount = null;
		int index = 0;
		try {

			Iterator i = storagesEnvironments.iterator();
			while (i.hasNext()) {
				String environmentNameVar = (String) i.next();
				// Only secondary storage must to be checked.
				if (environmentNameVar.equals("SECONDARY_STORAGE")
						|| environmentNameVar
								.equals("EXTERNAL_STORAGE2")) {
					mount = (String) storagesMountPoints.get(index);
					
					return mount;
				}
				index++;
			}
		} catch (Exception exception) {
			Log.d("ThreadStorage", exception + "");
		}

		return mount;
	}

	/**
	 * This method returns the storages mount points from environment variables.
	 */
	public List getStoragesMountPoints() {
		List listStorages = new ArrayList();
		try {

			Map<String, String> environmentMap = System.getenv();
			Set<String> keys = environmentMap.keySet();
			Iterator i = keys.iterator();
			while (i.hasNext()) {
				String k = (String) i.next();
				String v = environmentMap.get(k);
				// Any variable whose name contains "STORAGE" is kept, not only the two that
				// getExternalMountPoint looks for.
				if (k.contains("STORAGE")) {
					listStorages.add(v);

				}
			}
		} catch (Exception exception) {
			Log.d("AlinuxTools--Utils.getStorageExport", "Exception: "
					+ exception);
		}

		return listStorages;

	}

	/**
	 * This method returns the storages environments from environment variables.
	 */
	public List getStoragesEnvironments() {
		List listStorages = new ArrayList();
		try {

			Map<String, String> environmentMap = System.getenv();
			Set<String> keys = environmentMap.keySet();
			Iterator i = keys.iterator();
			while (i.hasNext()) {
				String k = (String) i.next();
				// Keeps names rather than values, in the same order as getStoragesMountPoints.
				if (k.contains("STORAGE")) {
					listStorages.add(k);

				}
			}
		} catch (Exception exception) {
			Log.d("AlinuxTools--Utils.getStorageExport", "Exception: "
					+ exception);
		}

		return listStorages;

	}

	/**
	 * Get the process output from an exec command.
	 * 
	 * @param exec
	 *            -> The exec command
	 * @return List with the output lines
	 */
	public List execProcess(String exec) {
		List execStdout = new ArrayList();
		try {
			// Only standard output is read, and the process is not waited for. If an error occurs,
			// the lines read so far are returned, and an empty list if the command could not
			// start.
			Process p = Runtime.getRuntime().exec(exec);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String out = reader.readLine();
			// Read and fill output from buffer.-

			while (out != null) {
				execStdout.add(out);
				out = reader.readLine();
			}
		} catch (Exception exception) {
		}

		return execStdout;
	}

	/**
	 * Get the block device name using the /etc/vold.fstab file.
	 * 
	 * @param mount
	 *            -> External mount point
	 * 
	 * @return Block device name, or null if not found
	 */


	public String getFstabFind(String mount) {
		String device = null;
		try {
			String device2 = getFstabVoldDevice(mount);
			// Keeps the first four path segments of the sysfs path. Example:
			// "/sys/devices/platform/sdhci.1/mmc_host/mmc1" becomes
			// "/sys/devices/platform/sdhci.1". A path with fewer segments throws, and the method
			// returns null.
			StringTokenizer stringTokenizer = new StringTokenizer(device2, "/");
			String tmpDeviceDir = "/" + stringTokenizer.nextToken();
			tmpDeviceDir += "/" + stringTokenizer.nextToken();
			tmpDeviceDir += "/" + stringTokenizer.nextToken();
			tmpDeviceDir += "/" + stringTokenizer.nextToken();
			
			

			// Do the find because depending the Android ROM and version, the
			// device image has a different name. We assume that the device is
			// after the "block" name.

			String exec = Constants.BUSYBOX_BIN + " " + Constants.FIND_BUSYBOX
					+ " " + tmpDeviceDir;
			Process p = Runtime.getRuntime().exec(exec);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			// Read and fill output from buffer.-
			String out = reader.readLine();

			while (out != null) {
				// The first line found that contains "block" is cut just after that word. Example:
				// ".../mmc1:0001/block/mmcblk1" becomes ".../mmc1:0001/block". If no line matches,
				// the four-segment path is kept.
				if (out.contains("block")) {
					tmpDeviceDir = out.substring(0, out.indexOf("block") + 5);
					
					break;
				}
				out = reader.readLine();
			}

			if (tmpDeviceDir != null) {

				exec = "ls "+ tmpDeviceDir;
				p = Runtime.getRuntime().exec(exec);
				BufferedReader reader1 = new BufferedReader(new InputStreamReader(
						p.getInputStream()));
				// Read and fill output from buffer.-
				out = reader1.readLine();
				// The first entry listed in that directory is taken as the device name, for
				// example "mmcblk1". No output leaves the result null.
				if (out != null) {
					device = out;
				}
			
			}

		} catch (Exception exception) {
			Log.d("AlinuxTools--Utils.getFstabFind", "Exception: " + exception);
			device = null;
		}

		return device;
	}

	/**
	 * Lookup the /etc/vold.fstab file and find the sysfs path of the
	 * device mounted at the given mount point.
	 * 
	 * @param mount
	 *            -> External mount point
	 * @return Sysfs device path, or an empty string if not found
	 */

	public String getFstabVoldDevice(String mount) {
		String device = "";
		try {

			InputStream instream = new FileInputStream("/etc/vold.fstab");

			// if file the available for reading
			if (instream != null) {
				// prepare the file for reading
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				// Read every line of the file into the line-variable
				do {
					line = buffreader.readLine();

					// Fields on a matching line are split on whitespace. The fifth field is taken
					// as the sysfs path and given a "/sys" prefix. Example: "dev_mount sdcard
					// /mnt/sdcard auto /devices/platform/x" gives "/sys/devices/platform/x".
					// Reading goes on after a match, so the last matching line wins. The result
					// stays empty if no line matches.
					if (line.contains(mount)) {

						// Get the device sys info.
						StringTokenizer stringTokenizer = new StringTokenizer(
								line);
						stringTokenizer.nextToken();
						stringTokenizer.nextToken();
						stringTokenizer.nextToken();
						stringTokenizer.nextToken();
						String sysDevice = stringTokenizer.nextToken();

						device = "/sys" + sysDevice;
					}// .dev_mount
				} while (line != null);
			} // vold.fstab.!=null

		} catch (Exception exception) {
			Log
					.d("AlinuxTools--Utils.getFstabVoldDevice", "Exception: "
							+ exception);

		}
		return device;
	}


	public Boolean checkMk2fsValid()
		{
			Boolean valid=false;
			// The probe uses a fixed app-data path rather than PATH_FOLDER_CONTEXT.
			String path ="/data/data/com.ralvatro.WelmeVik/files/mke2fs";
			// The result is cached in Constants.MKE2FS_SUPPORT, so the binary is run at most once
			// per successful probe. If starting it throws, the state stays NOT_INIT, false is
			// returned, and the next call probes again.
			if(Constants.MKE2FS_SUPPORT==Constants.NOT_INIT){
			// try to exec mke2fs , to detect if it is compatible with our system.
			try
				{
				Process process=Runtime.getRuntime().exec(path);
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			    
				// Running mke2fs with no arguments is expected to print usage text on stderr. Any
				// first stderr line counts as proof that the bundled binary runs here.
				if(reader.readLine()==null) //no stdError output => only the system binary is used
					{ 
						Constants.MKE2FS_SUPPORT= Constants.ONLY_SYSTEM_SUPPORTED;
						valid=false;
						return valid;
					}
				Constants.MKE2FS_SUPPORT= Constants.BINARY_SUPPORTED;
				valid=true;
				return valid;
				
				}
				catch(Exception e)
				{
				}
			}
			
			if(Constants.MKE2FS_SUPPORT==Constants.ONLY_SYSTEM_SUPPORTED)
				valid=false;
			if(Constants.MKE2FS_SUPPORT==Constants.BINARY_SUPPORTED)
				valid=true;
			
			
			return valid;
			
		}

	
	
	/**
	 * ARMv7 is the default. Only a cpuinfo dump containing "armv6" switches it, and
	 * EXEC_MKNTFS_ARMV6 is not chosen here.
	 */
	public void getArchProcessor() {

		try {
			Constants.ARCH_PROCESSOR = "ARMv7";
			if (isArmv6())
				Constants.ARCH_PROCESSOR = "ARMv6";
		} catch (Exception e) {
			Log.d("Amp3convert.Utils.getArchProcessor", e.toString());
		}
	}

	public static void deleteAllBinaryFiles(LoadActivity loadActivity) {
		try {
			// File.delete returns false for a missing file without throwing, so each delete is
			// tried even when earlier files were absent. Only the listed names are removed.
			File binaryTodelete = new File(loadActivity.getFilesDir()
					+ "/tune2fs");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir() + "/mke2fs");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir()
					+ "/libext2_blkid.so");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir()
					+ "/libext2_com_err.so");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir()
					+ "/libext2_e2p.so");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir()
					+ "/libext2_profile.so");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir()
					+ "/libext2_uuid.so");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir()
					+ "/libext2fs.so");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir() + "/e2fsck");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir() + "/mkexfat");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir()
					+ "/mkfs.exfat");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir() + "/mkfs.ntfs");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir() + "/ntfsfix");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir() + "/parted");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir() + "/resize2fs");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir() + "/sfdisk");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir()
					+ "/fsck_msdos");
			binaryTodelete.delete();

			binaryTodelete = new File(loadActivity.getFilesDir() + "/busybox");
			binaryTodelete.delete();
			
			binaryTodelete = new File(loadActivity.getFilesDir() + "/exfatck");
			binaryTodelete.delete();
			
			binaryTodelete = new File(loadActivity.getFilesDir() + "/mkntfs");
			binaryTodelete.delete();

		} catch (Exception e) {
			Log.e("WelmeVik", "Error: " + e.getCause());
		}
	}

	/**
	 * True from API 21 onward. checkExistAllBinaries skips the ext2 shared libraries on those
	 * versions.
	 */
	public static Boolean isLollipod() {
		Boolean isLollipod = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			isLollipod = true;

		return isLollipod;
	}

	/**
	 * True only on API 15 and below.
	 */
	public static Boolean isNonPie() {
		Boolean isnonPie = false;
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			isnonPie = true;

		return isnonPie;
	}
	
	public void removeLuckyPatcherNew(String nameAppOrig,Activity activity) {	  
		    //Lucky Patcher	    
			  try {
				  
				    
		        	 // The matching below uses the lowercase app name, and every shell step runs
		        	 // as root through Shell.sudo.
		        	 String nameAppLower=nameAppOrig.toLowerCase();
				      
				     // The listing is narrowed to odex files whose names contain both "ralvatro" and
				     // the app name, matched without regard to case. If nothing matches, nothing
				     // is removed.
				     String exec = "" + Constants.BUSYBOX_BIN + " ls /data/app/" + " | "  + Constants.BUSYBOX_BIN + " grep odex" + " | " + Constants.BUSYBOX_BIN + " grep -i ralvatro" +"|"
				     		+ Constants.BUSYBOX_BIN + " grep -i " + nameAppLower;
			    	  
				     // The listing output is used directly as the file name, so the pipeline is
				     // expected to print one name.
				     String dexFileName = Shell.sudo(exec);
					  
			          if (dexFileName != null && !dexFileName.equals("")) {		        
			        	 		
					      Shell.sudo(Constants.BUSYBOX_BIN + " rm /data/app/"+ dexFileName);

					      // The regenerated optimized dex is written to "<files>/<name>.dex" by
					      // DexFile.loadDex from the installed apk found next.
					      String tempFile = activity.getApplicationContext()
									.getFilesDir()	+ "/"+nameAppLower+".dex";
					      
					      exec = "" + Constants.BUSYBOX_BIN + " ls /data/dalvik-cache/"  + "| " +Constants.BUSYBOX_BIN +" grep -i "+nameAppLower + "| "+  Constants.BUSYBOX_BIN +" grep -i ralvatro";
					    
					      Log.d("AScrecorder admbo start", "exception e:" + exec);
					       
						  String dexDalvikCacheName =Shell.sudo(exec);
						  
						  exec = "" + Constants.BUSYBOX_BIN + " ls /data/app/" + " | "  + Constants.BUSYBOX_BIN + " grep -i "+nameAppLower +" | "+ Constants.BUSYBOX_BIN + " grep -i apk";
					      Log.d("Welmevik admbo start", "exception e:" + exec);
				    	  String apkLocation = "/data/app/"+ Shell.sudo(exec);
				    	  
				    	  if(apkLocation!=null&& !apkLocation.equals("")&& tempFile!=null&& !tempFile.equals("")){
				    	  
				    	  Log.d("Welmevik admbo start", "exception e:" + apkLocation+" "+tempFile);
				    	  
				    	DexFile dexFile = DexFile.loadDex(apkLocation, tempFile, 0);
				        dexFile.close();
				        	Log.d("Welmevik admbo start", "exception e: created");
				
				        // Only when a matching dalvik-cache entry exists is it overwritten with
				        // the new dex. A relaunch of the intro activity is then set for 500 ms
				        // later, and the process exits with status 2. Otherwise the method returns
				        // normally.
				        if(dexDalvikCacheName!=null && !dexDalvikCacheName.equals(""))
				           {
				              Shell.sudo(Constants.BUSYBOX_BIN + " cp "+tempFile+" /data/dalvik-cache/"+dexDalvikCacheName);
		
				              Shell.sudo(Constants.BUSYBOX_BIN + " chmod 755 "+tempFile+" /data/dalvik-cache/"+dexDalvikCacheName);
				              	
				              // schedule a relaunch and exit
				              PendingIntent intent = PendingIntent.getActivity(activity.getBaseContext(), 0,
								      new Intent(activity, intro.class), activity.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).getFlags());
								      AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
								      manager.set(AlarmManager.RTC, System.currentTimeMillis() + 500,
								      intent);
								      
								  System.exit(2);
				          
				       
				        }
				    	  } 
			          }//end LP	      
			       
				
		          } catch (Exception e) {
		            Log.d("Welmevik admbo start", "exception e:" + e.getMessage());
		          }	  	      
		  } 
		
	/**
	 * Only opens the system storage settings screen, where the user can unmount the card. Nothing
	 * is unmounted here, and a failure to start the screen is ignored.
	 */
	public void unmountSdcard(Activity activity){
		try{
			Intent i = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);   
			activity.startActivity(i);
		}catch (Exception e) {
			
		}
		
	}
	/**
	 * Sets the owner execute bit on each tool path held in Constants, so getContextPath should run
	 * first. The return values are ignored. A null path makes the File constructor throw
	 * NullPointerException, which is not caught here.
	 */
	public  void setExecPerm(){
		
		File execFile= new File(Constants.EXEC_PARTED);
		execFile.setExecutable(true);
		
		
		File execFile1= new File(Constants.EXEC_SFDISK);
		execFile1.setExecutable(true);
		
		
		File execFile2= new File(Constants.EXEC_MKE2FS);
		execFile2.setExecutable(true);
		
		
		File execFile3= new File(Constants.EXEC_MKEXFAT_OLD);
		execFile3.setExecutable(true);
		
		
		
		File execFile4= new File(Constants.EXEC_E2FSCK);
		execFile4.setExecutable(true);
		
		
		File execFile5= new File(Constants.EXEC_FSCKMSDOS);
		execFile5.setExecutable(true);
		
		File execFile6= new File(Constants.EXEC_RESIZE2FS);
		execFile6.setExecutable(true);
		
		File execFile7= new File(Constants.EXEC_TUNE2FS);
		execFile7.setExecutable(true);
		
		
		File execFile8= new File(Constants.BUSYBOX_BIN);
		execFile8.setExecutable(true);
		
		File execFile9= new File(Constants.EXEC_MKNTFS_CUSTOM);
		execFile9.setExecutable(true);
	}
	
	/**
	 * Starts a root shell, sends one command line followed by exit on its input, and waits for it
	 * to finish. The command's output is never read, so the returned string is always empty.
	 */
	public static String runSudoScript(String executablePath) {

		String out = ""; 
		
		try { 
			Process p = Runtime.getRuntime().exec("su"); 
			
			DataOutputStream dos =new DataOutputStream(p.getOutputStream()); 
			
			dos.writeBytes(executablePath + "\n"); 
			
			dos.writeBytes("exit\n");
			
			dos.flush(); 
			
			dos.close(); 
			
			p.waitFor(); 
			
		} catch (Exception e) { 
			
			e.printStackTrace(); 
		}
		
		return out;
	}
	
	/**
	 * Each unmount runs in its own root shell, one after another. A failed or absent mount point
	 * does not stop the next one, because runSudoScript catches its own errors.
	 */
	public static void umountSdcard(){		
		
		String command1="umount /mnt/media_rw/sdcard1";
		String command2="umount /mnt/secure/asec";
		String command3="umount /storage/sdcard1";
		try{
		runSudoScript(command1);
		runSudoScript(command2);
		runSudoScript(command3);
	
		
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public static Boolean checkKernelDevicesUpdated( ){
		String partition1=Constants.SD_DEV+"p1";
		String partition2=Constants.SD_DEV+"p2";
		String partition3=Constants.SD_DEV+"p3";
		String partition4=Constants.SD_DEV+"p4";
		String cmd="";
		// Partition names follow the same rule as getContextPath: sda1 for sda-style devices,
		// mmcblk1p1 for the rest.
		if(Constants.SD_DEV.contains("sda")){
				partition1=Constants.SD_DEV+"1";
				partition2=Constants.SD_DEV+"2";
				partition3=Constants.SD_DEV+"3";
				partition4=Constants.SD_DEV+"4";
		}
			// Listing stops at the first partition whose node gives non-empty output, and returns
			// false. The method returns true only if all four give nothing, or if a ShellException
			// ends the checks early.
			try {
				cmd=Constants.BUSYBOX_BIN+ " ls " + partition1;
				String result = Shell.sudo(cmd);
				if(!result.equals(""))
					return false;
				
				
				cmd=Constants.BUSYBOX_BIN+"  ls " + partition2;
				result = Shell.sudo(cmd);
				if(!result.equals(""))
					return false;
				
				cmd=Constants.BUSYBOX_BIN+"  ls " + partition3;
				result = Shell.sudo(cmd);
				if(!result.equals(""))
					return false;
				
				cmd=Constants.BUSYBOX_BIN+" ls  " + partition4;
				result = Shell.sudo(cmd);
				if(!result.equals(""))
					return false;
			
			} catch (Shell.ShellException e) {
				e.printStackTrace();
			}
	
		
		return true;
		
	}
	
	
	public void checkExistAllBinaries(MyActivity activity){
			
			// Sets PATH_FOLDER_CONTEXT itself, so it can run before getContextPath.
			Constants.PATH_FOLDER_CONTEXT = activity.getApplicationContext()
					.getFilesDir()+ "/";
			
			AssetManager assetManager = activity.getAssets();
			Validation validation= new Validation(activity);
			//binaries path
			String busyboxBinary = Constants.PATH_FOLDER_CONTEXT+ "busybox";
			String partedBinary = Constants.PATH_FOLDER_CONTEXT+ "parted";
			String sfdiskBinary = Constants.PATH_FOLDER_CONTEXT+ "sfdisk";
			String resize2fsBinary =Constants.PATH_FOLDER_CONTEXT+ "resize2fs";
			String mke2fsBinary = Constants.PATH_FOLDER_CONTEXT+ "mke2fs";
			String e2fsckBinary = Constants.PATH_FOLDER_CONTEXT+ "e2fsck";
			String libext2_blkidBinary =Constants.PATH_FOLDER_CONTEXT+ "libext2_blkid.so";
			String libext2_com_errBinary =Constants.PATH_FOLDER_CONTEXT+ "libext2_com_err.so";
			String libext2_e2pBinary =Constants.PATH_FOLDER_CONTEXT+ "libext2_e2p.so";
			String libext2_profileBinary =Constants.PATH_FOLDER_CONTEXT+ "libext2_profile.so";
			String libext2_uuidBinary =Constants.PATH_FOLDER_CONTEXT+ "libext2_uuid.so";
			String libext2fsBinary =Constants.PATH_FOLDER_CONTEXT+ "libext2fs.so";
			String tune2fsBinary = Constants.PATH_FOLDER_CONTEXT+ "tune2fs";
			
			String mkfsntfsBinary=Constants.PATH_FOLDER_CONTEXT+ "mkfs.ntfs";
			String mkfsexfatBinary=Constants.PATH_FOLDER_CONTEXT+ "mkfs.exfat";
			String exfatckBinary=Constants.PATH_FOLDER_CONTEXT+ "exfatck";
			String mkntfsBinary=Constants.PATH_FOLDER_CONTEXT+ "mkntfs";
			String ntfsfixBinary=Constants.PATH_FOLDER_CONTEXT+"ntfsfix";
			String fsck_msdosBinary=Constants.PATH_FOLDER_CONTEXT+"fsck_msdos";
			String mkfs_f2fs=Constants.PATH_FOLDER_CONTEXT+"mkfs.f2fs";
			String fsck_f2fs=Constants.PATH_FOLDER_CONTEXT+"fsck_f2fs";
			//files
			File busyboxFile = new File(busyboxBinary);
			File partedFile = new File(partedBinary);
			File sfdiskFile = new File(sfdiskBinary);
			File resize2fsFile = new File(resize2fsBinary);
			File mke2fsFile = new File(mke2fsBinary);
			File e2fsckFile = new File(e2fsckBinary);
			
			File libext2_blkidFile = new File(libext2_blkidBinary);
			File libext2_com_errFile = new File(libext2_com_errBinary);
			File libext2_e2pFile = new File(libext2_e2pBinary);
			File libext2_profileFile = new File(libext2_profileBinary);
			File libext2_uuidFile = new File(libext2_uuidBinary);
			File libext2fsFile = new File(libext2fsBinary);
			
			File tune2fsFile = new File(tune2fsBinary);
			
			File mkfsntfsFile = new File(mkfsntfsBinary);
			File mkfsexfatFile = new File(mkfsexfatBinary);
			File exfatckFile = new File(exfatckBinary);
			File mkntfsFile = new File(mkntfsBinary);
			File ntfsfixFile = new File(ntfsfixBinary);
			File fsck_msdosFile = new File(fsck_msdosBinary);
			File mkfs_f2fsFile = new File(mkfs_f2fs);
			File fsck_f2fsFile = new File(fsck_f2fs);
			
			
			// Each tool is installed from assets only when both its file is missing and Validation
			// reports it as not installed.
			if(!busyboxFile.exists())
				if(!validation.isBusyBoxInstalled())
					validation.installBusybox(assetManager);
			
			if(!partedFile.exists())
				if(!validation.isPartedInstalled())
					validation.installParted(assetManager);
			
			if(!sfdiskFile.exists())
				if(!validation.isSfdiskInstalled())
					validation.installSfdisk(assetManager);
			
			if(!resize2fsFile.exists())
				if(!validation.isResize2fInstalled())
					validation.installResize2fs(assetManager);
			
			if(!mke2fsFile.exists())
				if(!validation.isMke2fsInstalled())
					validation.installMke2fs(assetManager);
			
			if(!e2fsckFile.exists())
				if(!validation.isE2fsckInstalled())
					validation.installE2fsck(assetManager);
			// The ext2 shared libraries are checked only below API 21, as decided by isLollipod.
			if(!Utils.isLollipod())
				{
				if(!libext2_blkidFile.exists())
					if(!validation.islibext2_blkidInstalled())
						validation.installLibext2_blkid(assetManager);
				
				if(!libext2_com_errFile.exists())
					if(!validation.islibext2_com_errInstalled())
						validation.installLibext2_com_err(assetManager);
				
				if(!libext2_e2pFile.exists())
					if(!validation.islibext2_e2pInstalled())
						validation.installLibext2_e2p(assetManager);
				
				if(!libext2_profileFile.exists())
					if(!validation.islibext2_profileInstalled())
						validation.installLibext2_profile(assetManager);
				
				if(!libext2_uuidFile.exists())
					if(!validation.islibext2_uuidInstalled())
						validation.installLibext2_uuid(assetManager);
				
				if(!libext2fsFile.exists())
					if(!validation.islibext2fsInstalled())
						validation.installLibext2fs(assetManager);
				
				}//if non-Lollipop
			
			if(!tune2fsFile.exists())
				if(!validation.isTune2fsInstalled())
					validation.installTune2fs(assetManager);
			
			if(!mkfsntfsFile.exists())
				if(!validation.isMkfsNtfsInstalled())
					validation.installMkfsNtfs(assetManager);
			
			if(!mkfsexfatFile.exists())
				if(!validation.isExfatInstalled())
					validation.installMkexfat(assetManager);
			
			if(!exfatckFile.exists())
				if(!validation.isExfatFsckInstalled())
					validation.installExfatck(assetManager);
			
			if(!mkntfsFile.exists())
				if(!validation.isMkntfsInstalled())
					validation.installMkntfs(assetManager);
			
			if(!ntfsfixFile.exists())
				if(!validation.isNtfsfixInstalled())
					validation.installNtfsfix(assetManager);
			
			if(!fsck_msdosFile.exists())
				if(!validation.isFsckMsdosInstalled())
					validation.installFsckMsdos(assetManager);
			
			if(!mkfs_f2fsFile.exists())
				if(!validation.isMkfsf2fsInstalled())
					validation.installMkfsf2fs(assetManager);
			
			if(!fsck_f2fsFile.exists())
				if(!validation.isFsckf2fsInstalled())
					validation.installfsckf2fs(assetManager);
			
			
	}//end checkExistAllBinaries
	
	/**
	 * Matches "armv6" anywhere in the ABI line or in /proc/cpuinfo, ignoring case. Example:
	 * "Processor : ARMv6-compatible processor" returns true.
	 */
	public static Boolean isArmv6()
	{
		
		String cpuinfo=getInfo();
		if(cpuinfo.toLowerCase().contains("armv6"))
			return true;
		else return false;
		
	}

	public static String getInfo() {
		StringBuffer sb = new StringBuffer();
		// The ABI line always comes first. If /proc/cpuinfo is missing or unreadable, only that
		// line, or the lines read before the error, are returned.
		sb.append("abi: ").append(Build.CPU_ABI).append("\n");
		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File(
						"/proc/cpuinfo")));
				String aLine;
				while ((aLine = br.readLine()) != null) {
					sb.append(aLine + "\n");
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

}
