/*
 * Builds a shared static list of filesystem names the device can handle: names the kernel lists in
 * /proc/filesystems, plus exfat and ntfs when their mkfs tools exist in /system/bin. Lookups then
 * test membership in that list. Constructing an instance or calling getSupportedFs replaces the
 * list with an empty one for every caller, so the fill methods must run afterwards.
 */
package com.ralvatro.WelmeVik.business;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FileSystems {

	/**
	 * Supported Filesystems
	 */
	public static List<String> listFileSystems;

	public FileSystems() {
		String[] SUPPORTED_FS = { "fat32", "fat16", "ext2", "ext3", "ext4", "swap", "ntfs", "exfat", "f2fs", "hfs+" };
		listFileSystems = new ArrayList<String>();
	}

	String procFilesystemsPath = "/proc/filesystems";
	String exfatMkfsPath = "/system/bin/mkfs.exfat";
	String ntfsMkfsPath = "/system/bin/mkfs.ntfs";

	/**
	 * Parse /proc/filesystems to get filesystems supported by kernel
	 */
	public void getFileSystemsProc() {
		try {
			File f = new File(procFilesystemsPath);
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line = null;
			// The first token of each line is the filesystem name, and lines starting with nodev
			// are skipped. A blank line makes nextToken throw, which is caught silently and ends
			// parsing, keeping what was read so far.
			while ((line = br.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				String fs = st.nextToken();
				if (fs.equals("nodev"))
					continue;

				listFileSystems.add(fs);

			}

		} catch (Exception e) {

		}
	}

	public void getFsFuse() {
		try {
			File mkfsExfatPath = new File(exfatMkfsPath);
			File mkfsNtfsPath = new File(ntfsMkfsPath);

			// Names are appended without a duplicate check, so exfat or ntfs can appear twice if
			// the kernel also lists them.
			if (mkfsExfatPath.exists()) {
				listFileSystems.add("exfat");

			}
			if (mkfsNtfsPath.exists()) {
				listFileSystems.add("ntfs");
			}
		} catch (Exception e) {

		}

	}

	public void getSupportedFs() {
		listFileSystems = new ArrayList<String>();

	}

	public Boolean isSupportedFileSystem(String fs) {
		try {
			// The match is exact and case-sensitive. A null list throws, is caught, and the method
			// returns false.
			for (String s : FileSystems.listFileSystems) {
				if (s.equals(fs)) {
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}
}
