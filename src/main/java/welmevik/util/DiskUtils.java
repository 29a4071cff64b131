/*
 * Probes, unmounts, wipes and inspects the block device named by AppConfig.devicePath by running
 * shell commands through ShellCommand. It also copies assets into the app's files directory and
 * builds command strings into AppConfig. AppConfig acts as shared global state: initEnvironment
 * fills the binary paths and command strings that writeScript, makeBinariesExecutable and the
 * shell calls read later, so it must run after devicePath is set and before those. Unmounting
 * walks listDevicePartitions, getOwnerAndGroup and /proc/mounts, and unmountIfMounted reports
 * progress to a Handler before issuing umount. Most methods swallow exceptions and fall back to a
 * default result instead of throwing.
 */
package welmevik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralvatro.WelmeVik.activities.MainActivity;

import app.partition.PartitionTable;
import app.partition.PathInstaller;
import app.partition.ShellCommand;

import model.PartitionEntry;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;

public class DiskUtils {
	/**
	 * Partition table read by swapOn and swapOff. It stays null when the no-argument constructor
	 * is used, so those two then throw inside their try and return -3.
	 */
	private PartitionTable layout;
	
	public DiskUtils() {
	}
	
	public DiskUtils(PartitionTable layout) {
		this.layout = layout;
	}
	
	public static Boolean alwaysTrue() {
		return true;
	}
	
	
	/**
	 * True when the display reports a density scale of 3 or more, such as 3.0 or 3.5; a 2.0 screen
	 * returns false.
	 */
	public static boolean isHighDensity(MainActivity ma) {
		DisplayMetrics metrics = new DisplayMetrics();
        ma.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (metrics.density >= 3){
            return true;
        }
        return false;
	}
	
	
	/**
	 * Lock the screen in its current orientation
	 */
	public static void toggleOrientation(MainActivity ma) {
		// Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so a landscape screen is
		// pinned to landscape and every other value, including undefined, is pinned to portrait.
		if(ma.getResources().getConfiguration().orientation == 2)
			ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Reads the disk size from busybox fdisk's print output. When the device is larger than 10
	 * MiB, it zeroes the first 10 MiB with dd; any failure is only logged.
	 */
	public static void wipeDeviceHeaders() {
		try {
			String cmd = "(echo p) | " + AppConfig.busyboxPath + " fdisk " + AppConfig.devicePath;
			List lista;
			
			if(AppConfig.useSu)
				lista = ShellCommand.run(ShellCommand.MOUNT_MASTER_SHELL, cmd);
			else
				lista = ShellCommand.run(cmd);
			
			try {
				Iterator it = lista.iterator();
				Long value; 
				
				while(it.hasNext()) {
					String line = (String)it.next();
					
					// Only the header line naming this exact device carries the size, in a form
					// like 'Disk <dev>: 7948 MB, 7948206080 bytes'.
					if(line.contains("Disk " + AppConfig.devicePath + ":")) {
						StringTokenizer st = new StringTokenizer(line, ",");
						st.nextToken();
						// Splitting on commas makes the second token ' 7948206080 bytes';
						// stripping 'bytes' and dividing by 1048576 gives 7580 whole MiB. Integer
						// division truncates, so a device needs at least 11 MiB to pass the check
						// below.
						value = Long.valueOf(st.nextToken().replace("bytes", "").trim()) / (1024 * 1024);
						
						if(value > 10) {
							//overwrite the first headers
							cmd = AppConfig.busyboxPath + " dd if=/dev/zero of=" + AppConfig.devicePath + " bs=1M count=10";
							// The dd runs through plain su, outside the mount-master namespace.
							ShellCommand.run(cmd);
							// Returning at the first matching header means dd is issued at most
							// once per call.
							return;
						}
					}
				}
			}
			catch(Exception ex) {
				// A malformed size token ends here, because Long.valueOf throws
				// NumberFormatException, and nothing is written.
				Log.d("Welmevik", "Overwritting headers exception->" + ex.getMessage());
			}
		}
		catch(Exception err) {
			Log.d("Welmevik", "Exception overwriteDeviceSdcardHeaders->" + err.getMessage());
		}
	}
	
	
	/**
	 * Starts su, writes the command and an exit line to its standard input, then blocks until su
	 * finishes. The command's output is not read, so the returned string is empty in every case.
	 */
	public static String runAsRoot(String arg) {
		String res = "";
		
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
		
		
			os.writeBytes(arg + "\n");
			// Sending exit lets the su shell terminate, which waitFor below needs in order to
			// return.
			os.writeBytes("exit\n");
			os.flush();
			os.close();
		
			process.waitFor();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return res;
	}
	
	
	/**
	* Send a message back to the main thread
	*/	
	public static void sendProgressMessage(Handler h, String key, int amount, String diskPartition) {
	
		try {
			// The message comes from the handler's pool and is delivered on the handler's thread,
			// so worker threads can report progress through it. The bundle holds the value under
			// the caller's key plus the device or mount point under 'unmount_point'.
			Message msg = h.obtainMessage();
			Bundle b = new Bundle();
			b.putInt(key, amount);
			b.putString("unmount_point", diskPartition);
			msg.setData(b);
			h.sendMessage(msg);
		}
		catch(Exception ex) {
			ExceptionLogger.logException("ThreadPartitionSdcard.sendMessage", ex);
		}
	}
	
	
	
	/**
	 * Umount the partition if is mounted
	 */
	private static void unmountIfMounted(String mountPoint, Handler h) {
		// Errors from the mount listing or from umount are dropped, so the caller cannot tell
		// whether anything was unmounted.
		try {
			Scanner scan;
			String cmd = "mount";
			cmd = ShellCommand.execute(cmd);
		
			scan = new Scanner(cmd);
			String line;
		
			while(scan.hasNextLine()) {
				line = scan.nextLine();
				
				// The substring test is only a prefilter. The token loop requires an exact match,
				// so a mount point such as /mnt/sd does not fire on a line for /mnt/sdcard.
				if(line.contains(mountPoint)) {
					StringTokenizer st = new StringTokenizer(line);
		
					while(st.hasMoreTokens()) {
						String token = st.nextToken();
		
						if(token.equals(mountPoint)) {
							Log.d("Welmevik", "Mount point detected->" + token);
							// The same notice goes out under three keys, so a handler reading any
							// one of them learns which mount point is being unmounted.
							DiskUtils.sendProgressMessage(h, "repair_progress", AppConfig.HANDLE_UMMONTING, mountPoint);
							DiskUtils.sendProgressMessage(h, "operation_progress", AppConfig.HANDLE_UMMONTING, mountPoint);
							DiskUtils.sendProgressMessage(h, "modify_progress", AppConfig.HANDLE_UMMONTING, mountPoint);
							umountMountPoint(mountPoint);
							// break leaves only the token loop, so a later mount line with the
							// same mount point triggers another notice and umount.
							break;
						}
					}
				}
			}
			
			scan.close();
		}
		catch(Exception ex) {
		}
	}
	
	/**
	 * Umount all the partitions on input device
	 */
	private static void unmountAllPartitions(Handler h) {
		// /proc/mounts lines have the form 'source mountpoint fstype options', which the tokenizer
		// below relies on to take the second field as the mount point.
		String cmd = AppConfig.busyboxPath + " cat /proc/mounts";
		Scanner scan = null;
		List mmcs = listDevicePartitions();
		Iterator it = mmcs.iterator();
		String mount_point, filesystem_path;
		String owner_group[];
		
		while(it.hasNext()) {
			filesystem_path = (String)it.next();
		
			try {
				// For a block device node the fifth and sixth ls columns are the major and minor
				// numbers, so owner_group holds those two numbers. A mount line is matched when it
				// contains both of them, or when it contains the device path.
				owner_group =  getOwnerAndGroup(filesystem_path);
				// /proc/mounts is re-read for every partition, so mounts removed while handling an
				// earlier partition are no longer seen.
				String result = ShellCommand.execute(cmd);
				scan = new Scanner(result);
	
				while(scan.hasNextLine()) {
					String line = scan.nextLine();
		
					// When the listing was empty both entries are null, and contains(null) throws
					// NullPointerException; the catch then skips this partition entirely.
					if((line.contains(owner_group[0]) && line.contains(owner_group[1])) ||
					   line.contains(AppConfig.devicePath)) {
							
						StringTokenizer st = new StringTokenizer(line);
						// A line with a single field makes the second nextToken throw
						// NoSuchElementException, which ends this partition's scan in the catch
						// below.
						st.nextToken();
						mount_point = st.nextToken();
						
						if((mount_point != null) && !mount_point.equals("")) {
							unmountIfMounted(mount_point, h);
						}
					}
				}
				
				if(scan != null)
					scan.close();
			}
			catch(Exception ex) {
				if(scan != null)
					scan.close();
			}
		}
	}
	
	
	/**
	 * Public entry that shields callers from any runtime exception thrown while unmounting.
	 */
	public static void unmountPartitions(Handler h) {
		try {
			
			unmountAllPartitions(h);
		}
		catch(Exception ex) {
		}
	}
		
	
	/**
	 * Wraps unmountPartitions and prints any exception that still escapes it.
	 */
	public static void unmountAll(Handler h) {
		try {
			unmountPartitions(h);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	

	
	/**
	 * Any exception from the shell call is ignored, so callers get no signal that the unmount
	 * failed.
	 */
	private static void umountMountPoint(String mountPoint) {
		String cmd;
		
		try {
			cmd = "umount " + mountPoint;
			
			if(AppConfig.useSu)
				ShellCommand.run(ShellCommand.MOUNT_MASTER_SHELL, cmd);
			else
				ShellCommand.run(cmd);
		}
		catch(Exception ex) {
		}
	}
	
	
	
	
	public static AlertDialog.Builder createDialogBuilder(MainActivity ma) {
		
		// The dark device-default theme is the fallback, and only the theme name 'WHITE' switches
		// to the light one. sThemeName must be non-null, or equals throws.
		AlertDialog.Builder builder = new AlertDialog.Builder(ma, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		
		//themes
		if(MainActivity.sThemeName.equals("WHITE"))
			builder = new AlertDialog.Builder(ma, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		
		return builder;
	}
	
	public static boolean partitionExists(int partNumber) {
		Boolean exist = false;
		
		try {
			// Partition nodes of mmcblk-style devices take a 'p' before the number, as in
			// mmcblk1p2. Paths containing sda take the number directly, as in sda2, which the
			// override below selects.
			String cmd = "ls " + AppConfig.devicePath + "p" + partNumber;
			
			if(AppConfig.devicePath.contains("sda"))
				cmd = "ls " + AppConfig.devicePath + partNumber;
			
			cmd = ShellCommand.execute(cmd);
			
			// Existence is judged only by ls printing something; empty output or any exception
			// leaves false.
			if(!cmd.equals(""))
				exist = true;
		}
		catch(Exception ex) { }
	
		return exist;
	}
	
	
	public static Boolean noPartitionsExist() {
		String p1 = AppConfig.devicePath + "p1", p2 = AppConfig.devicePath + "p2";
		String p3 = AppConfig.devicePath + "p3", p4 = AppConfig.devicePath + "p4";
		
		if(AppConfig.devicePath.contains("sda")) {
			p1 = AppConfig.devicePath + "1"; 
			p2 = AppConfig.devicePath + "2";
			p3 = AppConfig.devicePath + "3"; 
			p4 = AppConfig.devicePath + "4";
		}
		
		try { 
			// Checks partitions 1 to 4 in order and returns false at the first node that lists.
			// Only when all four give empty output is true returned.
			if(!ShellCommand.execute(AppConfig.busyboxPath + " ls " + p1).equals(""))
				return false;
			else if(!ShellCommand.execute(AppConfig.busyboxPath + "  ls " + p2).equals(""))
				return false;
			else if(!ShellCommand.execute(AppConfig.busyboxPath + "  ls " + p3).equals(""))
				return false;
			else if(!ShellCommand.execute(AppConfig.busyboxPath + " ls  " + p4).equals(""))
				return false;
			
			return Boolean.valueOf(true);
		} catch (ShellCommand.ShellException ex) {
			// A ShellException is treated as no partitions and returns true. Other exception types
			// propagate to the caller.
			ex.printStackTrace();
		}
		
		return Boolean.valueOf(true);
	}
	
	
	public static Boolean isRooted() {
		Boolean r = false;
		
		try {
			String s = "id";
			String result = ShellCommand.execute(s);
		
			// 'id' prints uid and group names, such as 'uid=0(root) gid=0(root)'. Any occurrence
			// of 'root' counts, and a failed call leaves false.
			if(result.contains("root"))
				r = true;
		}
		catch(Exception ex) {
		}
		
		return r;
	}
	
	
	/**
	 * True only when su accepts --mount-master and the id it runs reports root; any failure leaves
	 * false.
	 */
	public static Boolean isRootedWithMountMaster() {
		Boolean r = false;
		
		try {
			String s = "su --mount-master -c id";
			String result = ShellCommand.executeRaw(s);
			
			if(result.contains("root"))
				r = true;
		}
		catch(Exception ex) {
		}
		
		return r;
	}
	
	

	public static int copyAssetBinary(AssetManager manager, String from, String toPath) {
		int ret = 0;
		File file = new File(toPath);
		
		try {
			// only if it doesn't exist yet
			if(!file.exists()) {
				InputStream in = manager.open(from);
				OutputStream out = new FileOutputStream(toPath);
				// Copies in 1 KiB chunks; read returns -1 at end of stream, which ends the loop.
				byte[] buf = new byte[1024];

				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				out.flush();
				out.close();
				in.close();
			}

			// The executable bit is set even when the file was already present, so an existing
			// copy without it gains it on every call.
			file.setExecutable(true);
		} catch (Exception e) {
			// The caller gets -1 with the reason in AppConfig.errorMessage; 0 means the file was
			// copied or already present.
			AppConfig.errorMessage = "Error installing binary ntfsfix, cause: " + e.getMessage();
			ret = -1;
		}

		return ret;
	}
	
	
	
	public static void copyAssetFile(String from, String topath, Activity act) {
		File file = new File(topath);
	
		// An existing file is never overwritten, so an updated asset reaches the device only after
		// the old copy is deleted.
		if(!file.exists()) {		
			InputStream in = null;
			OutputStream out = null;
			
			try {
				in = act.getAssets().open(from);
				out = new FileOutputStream(topath);
				
				byte[] buf = new byte[1024];
		
				int len;
		
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
		
				out.flush();
				out.close();
				in.close();
			} catch (Exception e) {
				// On failure the error is logged and both streams are closed if they were opened;
				// nothing is reported to the caller.
				Log.e("copyManual error", "exception:" + e.getLocalizedMessage());
				
				try {
					if(in != null)
						in.close();
					
					if(out != null)
						out.close();
				}
				catch(Exception ex) {
				}
			}
		}
	}
	
	
	
	public static void copyBinaries(AssetManager assetManager, Activity act) {
		// Each of the seven libraries goes to the files directory under its AppConfig file name.
		// Return codes are not checked, so a failed copy shows only through
		// AppConfig.errorMessage.
		copyAssetBinary(assetManager, AppConfig.libext2BlkidAsset, act.getFilesDir() + "/" + AppConfig.libext2BlkidFile);
		copyAssetBinary(assetManager, AppConfig.libext2ComErrAsset, act.getFilesDir() + "/" + AppConfig.libext2ComErrFile);
		copyAssetBinary(assetManager, AppConfig.libext2E2pAsset, act.getFilesDir() + "/" + AppConfig.libext2E2pFile);
		copyAssetBinary(assetManager, AppConfig.libext2ProfileAsset, act.getFilesDir() + "/" + AppConfig.libext2ProfileFile);
		copyAssetBinary(assetManager, AppConfig.libext2UuidAsset, act.getFilesDir() + "/" + AppConfig.libext2UuidFile);
		copyAssetBinary(assetManager, AppConfig.libext2fsAsset, act.getFilesDir() + "/" + AppConfig.libext2fsFile);
		copyAssetBinary(assetManager, AppConfig.libext2QuotaAsset, act.getFilesDir() + "/" + AppConfig.libext2QuotaFile);
	}
	
	
	public static void copyManualAssets(Activity act) {
		// All manual pages and images go into one WelmevikManual folder under the files directory.
		// mkdirs creates it on first run, and each copy is skipped when the file already exists.
		String path = act.getApplicationContext().getFilesDir() + "/WelmevikManual/";
		
		File folder = new File(path);
		
		if(!folder.exists()) {
			folder.mkdirs();
		}
		
		DiskUtils.copyAssetFile("action-required.png", path + "action-required.png", act);
		DiskUtils.copyAssetFile("actions-format.png", path + "actions-format.png", act);
		DiskUtils.copyAssetFile("addpartition.png", path + "addpartition.png", act);
		DiskUtils.copyAssetFile("advertissing-fun.png", path + "advertissing-fun.png", act);
		DiskUtils.copyAssetFile("cat.png", path + "cat.png", act);
		DiskUtils.copyAssetFile("choose-filesystem.png", path + "choose-filesystem.png", act);
		DiskUtils.copyAssetFile("choose-size.png", path + "choose-size.png", act);
		DiskUtils.copyAssetFile("create.png", path + "create.png", act);
		DiskUtils.copyAssetFile("create-options.png", path + "create-options.png", act);
		DiskUtils.copyAssetFile("example-1.png", path + "example-1.png", act);
		DiskUtils.copyAssetFile("example-2.png", path + "example-2.png", act);
		DiskUtils.copyAssetFile("mainscreen.png", path + "mainscreen.png", act);
		DiskUtils.copyAssetFile("settings.png", path + "settings.png", act);
		DiskUtils.copyAssetFile("tools.png", path + "tools.png", act);
		DiskUtils.copyAssetFile("tools-actions.png", path + "tools-actions.png", act);
		DiskUtils.copyAssetFile("unmount.png", path + "unmount.png", act);
		DiskUtils.copyAssetFile("warning.png", path + "warning.png", act);
		DiskUtils.copyAssetFile("welmevik.html", path + "welmevik.html", act);
		
		DiskUtils.copyAssetFile("apartedmanual.pdf", path + "apartedmanual.pdf", act);
	}
	
	
	public static void writeScript(String content, String path) {
		try {
			File script = new File(path);
			script.createNewFile();
		
			FileWriter fw = null;
			fw = new FileWriter(path);
			fw.write(content);
			fw.close();
		
			// chmod goes through AppConfig.chmodPrefix, which initEnvironment sets, so
			// initEnvironment must have run first. The chmod process is started but not waited
			// for.
			Runtime.getRuntime().exec(AppConfig.chmodPrefix + " 755 " + path);
		} 
		catch (Exception e) {
		}
	}
	
	
	
	public static String formatSize(long size) {
		double sizeTmp = size;
		
		// Each step divides by 1024, so units are binary. For example, 1536 gives sizeKb 1.5 and
		// returns '1.50 KB', and 5368709120 gives sizeGb 5.0 and returns '5.00 GB'.
		sizeTmp = sizeTmp / 1024;
		double sizeKb = sizeTmp;
		sizeTmp = sizeTmp / 1024;
		double sizeMb = sizeTmp;
		sizeTmp = sizeTmp / 1024;
		double sizeGb = sizeTmp;
		sizeTmp = sizeTmp / 1024;
		double sizeTb = sizeTmp;

		NumberFormat formatter = new DecimalFormat("0.00"); 
		String auxUnit = "";
		
		// The tests are strictly greater than 1, so exactly one unit falls to the next smaller
		// unit. 1024 gives sizeKb 1.0 and returns '1024.00 Bytes', and 0 returns '0.00 Bytes'.
		if(sizeTb > 1)
			auxUnit = " TB";
		else if(sizeGb > 1) 
			auxUnit = " GB";
		else if(sizeMb > 1) 
			auxUnit = " MB";
		else if(sizeKb > 1)
			auxUnit = " KB";
		else 
			auxUnit = " Bytes";
		
		// This chain repeats the unit choice above, so both must keep the same thresholds or the
		// number and unit disagree.
		if(sizeTb > 1)
			sizeTmp = sizeTb;
		else if(sizeGb > 1)
		    sizeTmp = sizeGb;
		else if(sizeMb > 1)
			sizeTmp = sizeMb;
		else if(sizeKb > 1)
		    sizeTmp = sizeKb;
		else
			sizeTmp = size;
			
		return formatter.format(sizeTmp).concat(auxUnit);
	}
	

	public static String getCpuInfo() {
		String str2="";
	
		StringBuffer sbuffer = new StringBuffer();
		
		// The ABI line comes first, followed by /proc/cpuinfo copied line by line. A missing file
		// yields only the ABI line; a read error keeps the lines read before it.
		sbuffer.append("abi: ").append(Build.CPU_ABI).append("\n");
		
		if(new File("/proc/cpuinfo").exists()){
			try{
				BufferedReader localBufferedReader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
				
				while ((str2= localBufferedReader.readLine()) != null) {
					sbuffer.append(str2 + "\n");
				}
				
				localBufferedReader.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return sbuffer.toString();
	}


	public static String[] getOwnerAndGroup(String filesystem_path) {
		String[] owner_group = new String[2];
		StringTokenizer st;
		String cmd, result;

		try {
			cmd = AppConfig.busyboxPath + " ls -la " + filesystem_path;
			result = ShellCommand.execute(cmd);
		
			if(result != null && !result.equals("")) {
				st = new StringTokenizer(result);
		
				// skip the first four columns of the listing
				st.nextToken();
				st.nextToken();
				st.nextToken();
				st.nextToken();
		
				// For a block device node the fifth column is the major number with a trailing
				// comma and the sixth is the minor number, so 'brw------- 1 root root 8, 1 ...'
				// yields '8' and '1'. For a regular file these columns hold the size and part of
				// the date instead.
				owner_group[0] = st.nextToken().replace(",", "").trim();
				owner_group[1] = st.nextToken().replace(",", "").trim();
			}
		}
		catch(Exception ex) {
		}

		// Entries stay null when the listing is empty. A listing with fewer than six columns
		// leaves the later entries null once the NoSuchElementException is caught.
		return owner_group;
	}
		
		
		
	/**
	* List the partitions of the device
	*/
	public static List listDevicePartitions() {
		List disks = new ArrayList();
		Scanner scan = null;
		String cmd;
		
		try {
			// With -1, ls prints one path per line; the trailing * matches the device node and
			// nodes named after it, such as mmcblk1, mmcblk1p1 and mmcblk1p2.
			cmd = AppConfig.busyboxPath + " ls -1a " + AppConfig.devicePath + "*";
			cmd = ShellCommand.execute(cmd);
			
			if(cmd != null && !cmd.equals("")) {
				scan = new Scanner(cmd);
	
				String filename;
	
				while(scan.hasNextLine()) {
					filename = scan.nextLine();
					
					// The whole-disk node is dropped, leaving only partition nodes; an empty or
					// failed listing returns an empty list.
					if(filename.equals(AppConfig.devicePath)) {
						continue;
					}
					
					disks.add(filename);
				}
	
				scan.close();
			}
		}
		catch(Exception ex) {
				if(scan != null)
					scan.close();
		}
		
		return disks;
	}

		
	
	/**
	 * Get the usable space
	 */
	public static int getUsableWidth(MainActivity ma) {
		Float FLOAT_WIDTH;
		
		// getWidth returns pixels; 25 dp are converted to pixels with the density and subtracted.
		// A 720-pixel screen at density 2.0 gives 720 - 50 = 670.
		Integer width = ma.getWindowManager().getDefaultDisplay().getWidth();
		DisplayMetrics metrics = new DisplayMetrics();
		ma.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	
		// As a side effect, density is stored globally and screenWidth becomes density times the
		// pixel width, 1440 in that example.
		AppConfig.density  = metrics.density;
		AppConfig.screenWidth = AppConfig.density * width;
		FLOAT_WIDTH = 25 * AppConfig.density;
		
		return width - FLOAT_WIDTH.intValue();
	}


	public static Boolean isArmv6() {
		Boolean result = false;

		// Lowercasing lets 'ARMv6' in the cpuinfo text match; text without it, or an unreadable
		// file, gives false.
		String info = getCpuInfo().toLowerCase();
		if(info.contains("armv6")) {
			result = true;
		}
		return result;
	}
		
	/**
	 * Make files executable
	 */
	public void makeBinariesExecutable() {
		// The paths come from initEnvironment, so this must run after it; a null path makes new
		// File throw NullPointerException. setExecutable results are ignored.
		File parted = new File(AppConfig.partedPath);
		parted.setExecutable(true);
		
		File sfdisk = new File(AppConfig.sfdiskPath);
		sfdisk.setExecutable(true);
		
		File mke2fs = new File(AppConfig.mke2fsPath);
		mke2fs.setExecutable(true);
		
		File fsck = new File(AppConfig.fsckPath);
		fsck.setExecutable(true);
		
		File e2fsck = new File(AppConfig.e2fsckPath);
		e2fsck.setExecutable(true);
		
		File fsckMsdos = new File(AppConfig.fsckMsdosPath);
		fsckMsdos.setExecutable(true);
		
		File res2fs = new File(AppConfig.resize2fsPath);
		res2fs.setExecutable(true);
	
		File t2fs = new File(AppConfig.tune2fsPath);
		t2fs.setExecutable(true);
		
		File bb = new File(AppConfig.busyboxPath);
		bb.setExecutable(true);
	
		File eb = new File(AppConfig.extraBinaryPath);
		eb.setExecutable(true);
	}
	
	
	/**
	 * Convert a string into a shell script
	 */
	public String toShellScript(String content) {
		return "#!" + "/system/bin/sh" + "\n" + content + "\n";
	}

	
	/**
	 * Detect if disk has an empty or unrecognised partition table
	 */
	public Boolean hasUnrecognisedLabel(String devicePath, Activity act) {
		Boolean result = Boolean.valueOf(false);
		Boolean validDisk = false;
		Boolean noPartTable = false;
		String line;
		
		try {
			String cmdPart = act.getFilesDir() + "/busybox fdisk -l " + devicePath;
			

			//partitions detection
			AppConfig.diskListOutput = AppConfig.partitionListing = ShellCommand.execute(cmdPart);
			
			if(AppConfig.partitionListing != null && !AppConfig.partitionListing.equals("")) {
				StringTokenizer st = new StringTokenizer(AppConfig.partitionListing, "\n");
				
				while(st.hasMoreTokens()) {
					line = st.nextToken();
					
					// A disk counts as valid only when a 'Disk' line mentions gb in any letter
					// case, so a disk whose size fdisk prints in MB is never reported.
					if(line.contains("Disk") && 
					   line.toLowerCase().contains("gb"))
						validDisk = true;
					
					if(line.contains("doesn't contain a valid partition table")) {
						noPartTable = true;
						// The loop stops at the no-table message, so the Disk line must come
						// before it to be counted.
						break;
					}
				}
				
				// Both conditions must hold before parted is asked. True is returned only when
				// parted also prints 'unrecognised disk label'; every other path, including
				// errors, returns false.
				if(validDisk && noPartTable) {
					String cmd = act.getFilesDir() + "/parted " + devicePath + " p";

					cmd = ShellCommand.execute(cmd);
					
					if((cmd != null) && (cmd != "")) {
						if(cmd.contains("unrecognised disk label")) {
							return true;
						}
					}
				}
			}
		}
		catch(Exception ex) {
		}
		
		return result;
	}
	
	
	/**
	 * Get the disk status
	 * @return
	 * 0->normal disk, -1->doesn't contain a valid partition table, -2->EFI GPT,
	 * -3->memory card needs to be repaired, -4->device could not be accessed
	 */	
	public Integer getDiskStatus(String devicePath, Activity act) {
		// parted is asked first so that -3 and -4 take priority over the table checks on the fdisk
		// output. A device that cannot be read, as when a shell cannot run, gives -4.
		Integer result = 0;
		String cmd;
		String cmdPart = act.getFilesDir() + "/busybox fdisk -l " + devicePath;
		String cmdLabel = act.getFilesDir() + "/parted " + devicePath + " p";
		
		try {
			// check first if we the device requires to be repaired
			cmd = ShellCommand.execute(cmdLabel);
	
			if((cmd != null) && (cmd != "")) {
				// Output naming both 'recovery' and 'boot' returns INTERNAL_ROM at once, before
				// any table check.
				if(cmd.contains("recovery") &&
				   cmd.contains("boot"))
					return AppConfig.INTERNAL_ROM;
				
				if(cmd.contains("Error: Could not stat device ")) 
					return AppConfig.NO_SUCH_DEVICE;
			}
	
			//partitions detection
			cmd = ShellCommand.execute(cmdPart);
			
		
			if(cmd != null && !cmd.equals("")) {
				StringTokenizer st = new StringTokenizer(cmd, "\n");
			
				while(st.hasMoreTokens()) {
					cmd = st.nextToken();
				
					// The first fdisk line matching either text decides the result, and within one
					// line the EFI GPT test wins. Without a match the result stays 0.
					if(cmd.contains("EFI GPT")) {
						result = AppConfig.GPT_PARTITION;
						break;
					}
				
					if(cmd.contains("doesn't contain a valid partition table")) {
						result = AppConfig.INVALID_TABLE_PARTITION;
						break;
					}
				}
			}
		}
		catch(Exception ex) {
			result = AppConfig.NO_SUCH_DEVICE;
		}
		
		return result;
	}
	
	
	/**
	 * Writes executable to disk
	 */
	public void writeExecutableFile(String content, String path) {
		try {
			File file = new File(path);
			file.createNewFile();

			FileWriter fw = null;
			fw = new FileWriter(path);
			fw.write(content);
			fw.close();

			// Unlike writeScript, the executable bit is set through File.setExecutable, so this
			// does not depend on chmodPrefix; errors are swallowed.
			file.setExecutable(true);
		} 
		catch (Exception e) {
		}
	}

	
	/**
	 * Switch off an existing SWAP partition
	 */
	public int swapOff() {
		PartitionEntry entry;
		int numPartitions = 4;
		int swapPartition = 0;
		// Returns 0 on success, -1 when no swap entry is found, -2 when swapoff reports 'Function
		// not implemented', and -3 on any exception, including a null layout, a table with fewer
		// than four entries, or null shell output.
		int status = 0;
		
		try {
			for(int i = 0; i < numPartitions; i++) {
				entry = layout.partitions.get(i);
			
				if(entry != null && 
				   "swap".equals(entry.fsName)) {
					// i + 1 turns the list index into a partition number, and a later swap entry
					// overrides an earlier one: with swap at indexes 1 and 3, partition 4 is
					// chosen.
					swapPartition = i + 1;
				}
			}
			
			if(swapPartition != 0) {
				// Uses the "p" partition suffix except on sda devices; 2>&1
				// merges stderr so the error text can be matched.
				String cmd = "swapoff " + AppConfig.devicePath + "p" + swapPartition + " 2>&1";
				
				if(AppConfig.devicePath.contains("sda"))
					cmd = "swapoff " + AppConfig.devicePath + swapPartition + " 2>&1";
				
				cmd = ShellCommand.execute(cmd);
			
				if(cmd.contains("Function not implemented")) {
					status = -2;
				}
			}
			else {
				status = -1;
			}
		}
		catch(Exception ex) {
			ExceptionLogger.logException("Utils.doSwapOn", ex);
			status = -3;
		}
		
		return status;
	}
	
	/**
	 * Switch on an existing SWAP unmounted partition
	 */
	public int swapOn() {
		PartitionEntry entry;
		int swapPartition = 0;
		// Status codes match swapOff: 0 success, -1 no swap entry in the first four, -2 refused by
		// swapon, -3 any exception.
		int status = 0;
		int numPartitions = 4;
		
		try {
			for(int i = 0; i < numPartitions; i++) {
				entry = layout.partitions.get(i);
			
				if(entry != null && 
				   "swap".equals(entry.fsName)) {
					swapPartition = i + 1;
				}
			}
			
			if(swapPartition != 0) {
				String cmd = "swapon " + AppConfig.devicePath + "p" + swapPartition + " 2>&1";
				
				if(AppConfig.devicePath.contains("sda"))
					cmd = "swapon " + AppConfig.devicePath + swapPartition + " 2>&1";
				
				cmd = ShellCommand.execute(cmd);
			
				// Besides the unimplemented case, an 'invalid argument' message in any letter case
				// also yields -2.
				if(cmd.contains("Function not implemented") ||
				   cmd.toLowerCase().contains("invalid argument")) {
					status = -2;
				}
				else {
					status = 0;
				}
			}
			else {
				status = -1;
			}
		}
		catch(Exception ex) {
			ExceptionLogger.logException("Utils.doSwapOn", ex);
			status = -3;
		}
		
		return status;
	}

	
	/**
	 * Detect an armV6
	 */
	public void detectArmVersion() {
		try {
			// ARMv7 is the default, so cpuinfo that cannot be read or mentions no ARMv6 still
			// yields ARMv7.
			AppConfig.cpuArchitecture = "ARMv7";
		
			if(DiskUtils.isArmv6())
				AppConfig.cpuArchitecture = "ARMv6";
				
		} catch (Exception ex) {
			Log.d("Welmevik", ex.toString());
		}
	}
	
	
	
	/**
	 * Main logic initialization
	 */
	public void initEnvironment(Activity act, Handler h) {
		// Every binary lives directly in the app's files directory, and the chained assignment
		// gives all five directory fields the same value ending in '/'.
		AppConfig.binariesPath = AppConfig.dataDir = AppConfig.workDir = AppConfig.binDir = AppConfig.filesDir = act.getApplicationContext().getFilesDir() + "/";
		// devicePath must already be set; it is copied here and embedded in many command strings
		// below, so changing it later needs another call.
		AppConfig.diskDevice = AppConfig.fdiskPath = AppConfig.devicePath;
		
		AppConfig.shellPrefix = AppConfig.busyboxPath = AppConfig.filesDir + "busybox";
		AppConfig.partedPath =  AppConfig.filesDir + "parted";
		AppConfig.resize2fsPath =  AppConfig.filesDir + "resize2fs";
		AppConfig.sfdiskPath =  AppConfig.filesDir + "sfdisk";
		AppConfig.fsckMsdosPath = AppConfig.filesDir + "fsck_msdos";
		AppConfig.mke2fsPath = AppConfig.filesDir + "mke2fs";
		AppConfig.e2fsckPath = AppConfig.filesDir + "e2fsck";
		AppConfig.tune2fsPath = AppConfig.filesDir + "tune2fs";
		AppConfig.mkexfatPath = AppConfig.mkfsExfatPath = AppConfig.filesDir + "mkfs.exfat";
		AppConfig.fsckExfatPath = AppConfig.filesDir + "fsck.exfat";
		AppConfig.mkntfsPath = AppConfig.filesDir + "mkntfs";
		AppConfig.ntfsfixPath = AppConfig.filesDir + "ntfsfix";
		AppConfig.mkfsF2fsPath = AppConfig.filesDir + "mkfs.f2fs";
		AppConfig.fsckF2fsPath = AppConfig.filesDir + "fsck.f2fs";
		AppConfig.newfsHfsPath = AppConfig.filesDir + "newfs_hfs";
		AppConfig.fsckHfsPath = AppConfig.filesDir + "fsck_hfs";
		
		// checkAll runs after the paths are set and before the aliases below copy them, so the
		// aliases get whatever the path fields hold at that point.
		new PathInstaller(act, h).checkAll();
		// PartedManager and RepairPartitionThread read the paths PathInstaller settled on.
		AppConfig.e2fsckCommand = AppConfig.e2fsckBinary = AppConfig.e2fsckPath;
		AppConfig.resize2fsCommand = AppConfig.resize2fsPath;
		AppConfig.mkfsExt2Command = AppConfig.mke2fsPath;
		AppConfig.mkntfsCommand = AppConfig.mkntfsPath;
		AppConfig.mkfsHfsCommand = AppConfig.newfsHfsPath;
		AppConfig.sfdiskCommand = AppConfig.sfdiskPath;
		AppConfig.exfatBinary = AppConfig.fsckExfatPath;
		AppConfig.f2fsBinary = AppConfig.fsckF2fsPath;
		AppConfig.fsckFatBinary = AppConfig.fsckMsdosPath;
		AppConfig.hfspBinary = AppConfig.fsckHfsPath;
		AppConfig.ntfsBinary = AppConfig.ntfsfixPath;
		
		AppConfig.catCmd = AppConfig.busyboxPath + " cat";
		AppConfig.headCmd = AppConfig.busyboxPath + " head";
		AppConfig.grepCmd = AppConfig.busyboxPath + " grep";
		AppConfig.awkCmd = AppConfig.busyboxPath + " awk";
		AppConfig.cpCmd = AppConfig.busyboxPath + " cp";
		AppConfig.rmCmd = AppConfig.busyboxPath + " rm";
		AppConfig.mountCmd = AppConfig.busyboxPath + " mount";
		AppConfig.tailCmd = AppConfig.busyboxPath + " tail";
		AppConfig.findCmd = AppConfig.busyboxPath + " find";
		AppConfig.remountCmd = AppConfig.busyboxPath + " remount";
		AppConfig.chmodPrefix = AppConfig.busyboxPath + " chmod";
		AppConfig.chmodExec = AppConfig.chmodPrefix + " 755  " + AppConfig.partedPath;
		
		AppConfig.partedPrintCommand = AppConfig.partedPath + " " + AppConfig.devicePath + " unit MB print";
		AppConfig.partedRmCmd = AppConfig.partedPath + " " + AppConfig.devicePath + " rm ";
		AppConfig.mkpartCommand = AppConfig.partedPath + " " + AppConfig.devicePath + " mkpart primary ";
		AppConfig.partedMkpartfsCmd = AppConfig.partedPath + " " + AppConfig.devicePath + " mkpartfs primary ";
		AppConfig.fdiskCommand = AppConfig.busyboxPath + " fdisk " + AppConfig.devicePath;
		AppConfig.partedMkfsCmd = AppConfig.partedPath + " -s " + AppConfig.devicePath + " mkfs  ";
		AppConfig.partedCheckCommand = AppConfig.partedPath + " -s " + AppConfig.devicePath + " mklabel msdos";
		AppConfig.partedCommand = AppConfig.partedPath + " -s " + AppConfig.devicePath;
		
		AppConfig.mkswapCommand = AppConfig.busyboxPath + " " + AppConfig.busyboxArg;
		
		// With 'p' after devicePath, appending a partition number gives a node like mmcblk1p2. For
		// sda-style devices the override below drops the 'p', so sda2 results.
		AppConfig.mkfsExt3Command = AppConfig.mke2fsPath + " -j -m0 -b4096 " + AppConfig.devicePath + "p";
		AppConfig.mkfsExt4Command = AppConfig.mke2fsPath + " -j -m0 -b4096 "  + " -Oextents,uninit_bg,dir_index " + " " + AppConfig.devicePath + "p";
		
		if(AppConfig.devicePath.contains("sda")) {
			AppConfig.mkfsExt3Command = AppConfig.mke2fsPath + " -j -m0 -b4096 " + AppConfig.devicePath;
			AppConfig.mkfsExt4Command = AppConfig.mke2fsPath + " -j -m0 -b4096 "  + " -Oextents,uninit_bg,dir_index " + " " + AppConfig.devicePath;
		}
		
		AppConfig.mkfsF2fsCommand = AppConfig.mkfsF2fsPath + " " + AppConfig.devicePath + "p";
		AppConfig.fsckF2fsCmd = AppConfig.fsckF2fsPath + " " + AppConfig.devicePath + "p";
		
		if(AppConfig.devicePath.contains("sda")) {
			AppConfig.mkfsF2fsCommand = AppConfig.mkfsF2fsPath + " " + AppConfig.devicePath;
			AppConfig.fsckF2fsCmd = AppConfig.fsckF2fsPath + " " + AppConfig.devicePath;
		
		}
		AppConfig.mkfsExfatCommand = AppConfig.mkexfatPath;
		
		AppConfig.upgradeExt3Command = AppConfig.tune2fsPath + " -j " + AppConfig.devicePath + "p";
		AppConfig.upgradeExt4Command = AppConfig.tune2fsPath + " -O extents,uninit_bg,dir_index " + AppConfig.devicePath + "p";
		AppConfig.upgradeExt2ToExt4Command = AppConfig.tune2fsPath + " -O extents,uninit_bg,dir_index,has_journal " + AppConfig.devicePath + "p";
		
		if(AppConfig.devicePath.contains("sda")) {
			AppConfig.upgradeExt3Command = AppConfig.tune2fsPath + " -j " + AppConfig.devicePath;
			AppConfig.upgradeExt4Command = AppConfig.tune2fsPath + " -O extents,uninit_bg,dir_index " + AppConfig.devicePath;
			AppConfig.upgradeExt2ToExt4Command = AppConfig.tune2fsPath + " -O extents,uninit_bg,dir_index,has_journal " + AppConfig.devicePath;
		}
		

		AppConfig.partitionListCommand = AppConfig.sfdiskPath + " -d " + AppConfig.devicePath;
		AppConfig.partitionTypeCommand = AppConfig.sfdiskPath + " -s " + AppConfig.devicePath;
		AppConfig.partitionIdCommand = AppConfig.sfdiskPath + " --force -c " + AppConfig.devicePath;
	}
	
	
	
	/**
	 * Collects memory info
	 */
	public String getMemoryInfo() {
		String mem = "";
		Long ram, swap;
		
		try {
			mem = ShellCommand.executeRaw("free");
		
			// The header line of 'free' is skipped, and the first field after the colon on the
			// next line is the total. So 'Mem:  2048000  1500000 ...' gives ram 2048000.
			String s = mem.substring(mem.indexOf("\n") + 1);
		
			// RAM
			s = s.substring(s.indexOf(":") + 1, s.indexOf("\n"));
			s = s.trim();
			s = s.substring(0, s.indexOf(" "));
			ram = new Long(s);
		
			s = mem.substring(mem.indexOf("\n") + 1);
		
			// SWAP
			s = s.substring(s.indexOf("Swap:") + 6);
			s = s.trim();
			s = s.substring(0, s.indexOf(" "));
		
			swap = new Long(s);
		
			mem = "Ram:  " + DiskUtils.formatSize(ram) + "\n" + 
				"Swap: " + DiskUtils.formatSize(swap);
		}
		catch(Exception ex) {
			// Any parse failure, such as output without a Swap line, returns an empty string.
			ExceptionLogger.logException("Utils.getFree", ex);
			mem = "";
		}
	
		return mem;
	}
	
	
	/**
	 * Get the file names from paths
	 */
	public List getFileNames(List files) {
		List list = new ArrayList();
		String name = "";
		StringTokenizer tt;
		
		try {
			Iterator it = files.iterator();
			
			while(it.hasNext()) {
				tt = new StringTokenizer((String)it.next(), "/");
			
				// The last '/'-separated token is the file name, so '/dev/block/mmcblk1p1' gives
				// 'mmcblk1p1'. name is not reset per entry, so a path with no tokens, such as '/',
				// reuses the previous name and is dropped as a duplicate.
				while(tt.hasMoreTokens()) {
					name = (String)tt.nextToken();
				}
			
				// Names keep first-seen order and each appears once; an error returns the names
				// gathered so far.
				if(!name.equals("") &&
				   !list.contains(name)) {
					AppConfig.devicePath.contains(name);
					
					list.add(name);
				}
			}
		}
		catch(Exception ex) {
		}
		
		return list;
	}

	/**
	 * Get a percentage
	 */
	public int getPercentage(int size, int maxSize, int amount) {
		int result = 1;
	
		try {
			// The division is done in double and truncated: size 3, maxSize 8 and amount 100 give
			// 37.5 and return 37. A maxSize of 0 throws nothing: 5/0 becomes Infinity and returns
			// Integer.MAX_VALUE, and 0/0 becomes NaN and returns 0.
			result = Double.valueOf(new Double(size) / maxSize * amount).intValue();
		}
		catch(Exception ex) {
			ExceptionLogger.logException("Utils.getPorcentaje", ex);
		}
	
		return result;
	}
}
