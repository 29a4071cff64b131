/*
 * Helpers for an SD card partitioning tool that runs shell commands (through ShellOld, Shell.SU or
 * Runtime.exec) and parses their text output. They check root, find and unmount SD card
 * partitions, validate partition tables, and probe which bundled binaries can run. They also copy
 * bundled assets into app or public storage and format sizes and screen values. Much of the state
 * is shared through static Constants fields: getContextPath fills the binary paths and command
 * strings that many other methods read, and it bakes the current Constants.SD_DEV into them, so it
 * must run after SD_DEV is known and before those methods. Most failures are swallowed and turned
 * into defaults such as false, "", an empty list, null or a negative code.
 */
package com.ralvatro.WelmeVik.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralvatro.WelmeVik.activities.IntroActivity;
import com.ralvatro.WelmeVik.activities.MainActivity;
import com.ralvatro.WelmeVik.business.CheckBinaryCompatibilty;
import com.ralvatro.WelmeVik.business.Disk;
import com.ralvatro.WelmeVik.business.Shell;
import com.ralvatro.WelmeVik.business.ShellOld;
import com.ralvatro.WelmeVik.model.Partition;

import dalvik.system.DexFile;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;

public class Utils {
	
	
	
	/**
	 * Unmounts n if it appears as a whole whitespace-separated token in the output of "mount", so
	 * a line that only contains n inside a longer path is skipped. Before each unmount it sends
	 * the same value 34 under three progress keys, with n as the unmount point, so whichever
	 * screen owns the handler gets its own key. The break leaves only the token loop, so later
	 * lines are still scanned and n can be unmounted more than once. Any exception ends the scan
	 * silently.
	 */
	private  static void unmountMountPoint(String n,Handler handler){
		try {

			//Run the command, obtain the output
			String mount = ShellOld.sudo("mount");
			Scanner m = new Scanner(mount);

			//Start reading contents, check for the mount point
			while(m.hasNextLine()){
				String current = m.nextLine();

				if(current.contains(n)){
					StringTokenizer tokenizer = new StringTokenizer(current);

					while(tokenizer.hasMoreTokens()){
						String currentMountPoint = tokenizer.nextToken();
						if(currentMountPoint.equals(n)){
							Log.d("Welmevik",  "Mount point detected->"+currentMountPoint);
							sendMessageIntString(handler, "repair_progress", 34,n);
							sendMessageIntString(handler, "operation_progress", 34,n);
							sendMessageIntString(handler, "modify_progress", 34,n);
							unmountPath(n);
							break;
						}
					}
				}
			}
			m.close();

		} catch(Exception e) {}
		
	}
	

	/**
	 * Builds a dark device-default dialog builder unless MainActivity.STYLE_APP is exactly
	 * "WHITE", in which case it builds a light one instead.
	 */
	public static AlertDialog.Builder buildDialogWithStyle(MainActivity ctx){
		AlertDialog.Builder theme = new AlertDialog.Builder(ctx,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		if (MainActivity.STYLE_APP.equals("WHITE"))
			theme = new AlertDialog.Builder(ctx,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		return theme;
	}

	/**
	 * For each partition node from getPartitionsSdcard, it rereads /proc/mounts and unmounts the
	 * second field (the mount point) of every line that holds both the node's major and minor
	 * numbers as text, or that holds the SD_DEV path. Example: node /dev/block/mmcblk1p1 with
	 * major "179" and minor "33" matches a line starting "/dev/block/vold/179:33 /mnt/ext ...",
	 * which unmounts /mnt/ext.
	 */
	private static void unmountSdcardPartitions(Handler handler) {
		String mount = "";
		String unmountPoint = "";
		String[] majorminor;		
		String partDevice = "";
		String comandoMount = Constants.BUSYBOX_BIN + " cat /proc/mounts";
		Scanner m = null;

		//Start reading contents, check for device mount points
		for (String exDev:getPartitionsSdcard()){
			// Each partition has its own try, so a failure on one (for example, nulls from
			// getPartitionMajorMinor making contains throw) closes the scanner and moves on to the
			// next partition.
			try {
				partDevice = exDev;
				majorminor = getPartitionMajorMinor(partDevice);

				mount = ShellOld.sudo(comandoMount);
				m = new Scanner(mount);
				while(m.hasNextLine()){
					String current = m.nextLine();
					// The match is by substring, so the major and minor strings only need to
					// appear somewhere on the line, not as fields of their own.
					if((current.contains(majorminor[0]) && current.contains(majorminor[1])) || current.contains(Constants.SD_DEV)){
						StringTokenizer tokenizer = new StringTokenizer(current);
						tokenizer.nextToken();
						unmountPoint = tokenizer.nextToken();

						if(unmountPoint!=null && !unmountPoint.equals(""))
							unmountMountPoint(unmountPoint,handler);


					}
				}
				m.close();

			} catch(Exception e) {
				if(m!=null)
					m.close();
			}
		}
	}

	/**
	 * The umount goes through the mount-master shell when Constants.ROOT_MOUNT_MASTER is set, and
	 * through the plain SU shell otherwise. The command output and any exception are discarded.
	 */
	private static void unmountPath(String path) {
		try {

			//Unmount the path
			String cmdCommand = "umount "+path;
			if(Constants.ROOT_MOUNT_MASTER){
				Shell.SU.run(Shell.SU.shellMountMaster(),cmdCommand);
			}
			else{
				Shell.SU.run(cmdCommand);
			}

		} catch(Exception e){}
	}

	/**
	 * Both public unmount entry points lead to unmountSdcardPartitions. This one drops any
	 * exception silently, while umountSdcard prints the stack trace.
	 */
	public static void umountExternalSdcardPoints(Handler handler){

		try{
			unmountSdcardPartitions(handler);
		}catch(Exception ex){}

	}

	public static void umountSdcard(Handler handler){
		try{
			umountExternalSdcardPoints(handler);
		}catch(Exception ex){ex.printStackTrace();}

	}

	/**
	 * Builds the partition node name the same way as the rest of this class: SD_DEV plus "p" plus
	 * the number, except that for "sda" devices the number is appended directly. Example: SD_DEV
	 * /dev/block/mmcblk1 and part 2 give "ls /dev/block/mmcblk1p2". Any non-empty output counts as
	 * existing; a shell failure gives false.
	 */
	public static boolean checkDeviceBlockPartitionExist(int part){
		Boolean isEXIST = false;
		String partDevice="";
		try{

			partDevice = "ls " + Constants.SD_DEV + "p" + part;
			if(Constants.SD_DEV.contains("sda"))
				partDevice = "ls " + Constants.SD_DEV +  part;

			if(!ShellOld.sudo(partDevice).equals(""))
				isEXIST = true;

		}catch(Exception e){

		}

		return isEXIST;
	}

	/**
	 * Returns false as soon as listing any of partitions 1 to 4 prints anything, and true only
	 * when all four listings print nothing. If a ShellOld.ShellException occurs, it is printed and
	 * the method still returns true.
	 */
	public static Boolean checkKernelDevicesUpdated(){
		String dev1 = Constants.SD_DEV + "p1";
		String dev2 = Constants.SD_DEV + "p2";
		String dev3 = Constants.SD_DEV + "p3";
		String dev4 = Constants.SD_DEV + "p4";

		if(Constants.SD_DEV.contains("sda")){
			dev1 = Constants.SD_DEV +  "1";
			dev2 = Constants.SD_DEV +  "2";
			dev3 = Constants.SD_DEV +  "3";
			dev4 = Constants.SD_DEV +  "4";
		}

		try {
			if(!ShellOld.sudo(Constants.BUSYBOX_BIN + " ls "+dev1).equals(""))
				return false;
			if(!ShellOld.sudo(Constants.BUSYBOX_BIN + "  ls "+dev2).equals(""))
				return false;
			if(!ShellOld.sudo(Constants.BUSYBOX_BIN + "  ls "+dev3).equals(""))
				return false;
			if(!ShellOld.sudo(Constants.BUSYBOX_BIN + " ls  "+dev4).equals(""))
				return false;

		} catch (ShellOld.ShellException e) {
			e.printStackTrace();
		}	

		return true;
	}

	/**
	 * Used only by doSwapOn and doSwapOff. With the no-argument constructor it stays null, and
	 * those methods then end in their catch branch with -3.
	 */
	private Disk disk;

	public Utils(Disk disk) {
		this.disk = disk;
	}

	public Utils() {
	}

	/**
	 * True when the output of "id" run through ShellOld.sudo contains "root". Any exception gives
	 * false.
	 */
	public static Boolean checkRoot(){
		Boolean supused = false;
		String id = "";
		try {
			id =ShellOld.sudo("id");
			if (id.contains("root"))
				supused = true;
		} catch (Exception e) {
			supused = false;
		}

		return supused;
	}
	
	/**
	 * Same test as checkRoot, but it runs "su --mount-master -c id" through ShellOld.exec, so it
	 * succeeds only if su accepts that option.
	 */
	public static Boolean checkRootMountMaster(){
		Boolean supused = false;
		String id = "";
		try {
			id = ShellOld.exec("su --mount-master -c id");

			if (id.contains("root"))
				supused = true;
		} catch (Exception e) {
			supused = false;
		}

		return supused;
	}

	/**
	 * Copies an asset in 1 KB chunks and returns early if targetPath already exists. Because of
	 * that early return, an existing file is never refreshed, including one left half-written by
	 * an earlier failed copy. Errors are logged, and both streams are closed in the catch branch.
	 */
	public static void copyAsset(String fileName,String targetPath,Activity c ) {
		if((new File(targetPath)).exists()){
			return;
		}

		InputStream in = null;
		OutputStream out = null;
		try {
			AssetManager assetManager = c.getAssets();

			in = assetManager.open(fileName);

			out = new FileOutputStream(targetPath);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			out.flush();
			out.close();
			in.close();

		}  catch(Exception e) {
			Log.e("copyManual error", "exception:" + e.getLocalizedMessage());

			try {
				if (in != null)
					in.close();

				if (out != null)
					out.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * On API 19 and above the manual goes into the public Downloads directory, and otherwise into
	 * the root of external storage. In both cases it is skipped when a file with that name is
	 * already there.
	 */
	public static void copyPdfToDocuments(Activity activity) {		
		String fullTargetPath = "";
		if(Build.VERSION.SDK_INT>=19)
			fullTargetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/apartedmanual.pdf";
		else
			fullTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apartedmanual.pdf";

		if((new File(fullTargetPath)).exists()){
			return;
		}

		InputStream in = null;
		OutputStream out = null;

		try {

			AssetManager assetManager = activity.getAssets();

			in = assetManager.open(Constants.ASSET_PDF_MANUAL);

			out = new FileOutputStream(fullTargetPath);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			out.flush();
			out.close();
			in.close();

		} catch(Exception e) {
			Log.e("copyManual error", "exception:" + e.getLocalizedMessage());
		}

	}

	/**
	 * Each library goes through the AssetManager overload of copyAsset, which also marks the file
	 * executable. The int results are ignored, so one failed copy does not stop the others.
	 */
	public static void copyExt2Libs(AssetManager assetManager,Activity ctx){
		String libName = ctx.getFilesDir() + "/" + Constants.LIBEXT2_BLKID;
		copyAsset(assetManager,Constants.ASSET_LIBEXT2_BLKID_ARMV7,libName);

		libName = ctx.getFilesDir() + "/" + Constants.LIBEXT2_COM_ERR;
		copyAsset(assetManager,Constants.ASSET_LIBEXT2_COM_ERR_ARMV7,libName);

		libName = ctx.getFilesDir() + "/" + Constants.LIBEXT2_E2P;
		copyAsset(assetManager,Constants.ASSET_LIBEXT2_E2P_ARMV7,libName);

		libName = ctx.getFilesDir() + "/" + Constants.LIBEXT2_PROFILE;
		copyAsset(assetManager,Constants.ASSET_LIBEXT2_PROFILE_ARMV7,libName);

		libName = ctx.getFilesDir() + "/" + Constants.LIBEXT2_UUID;
		copyAsset(assetManager,Constants.ASSET_LIBEXT2_UUID_ARMV7,libName);

		libName = ctx.getFilesDir() + "/" + Constants.LIBEXT2FS;
		copyAsset(assetManager,Constants.ASSET_LIBEXT2FS_ARMV7,libName);

		libName = ctx.getFilesDir() + "/" + Constants.LIBEXT2_QUOTA;
		copyAsset(assetManager,Constants.ASSET_LIBEXT_QUOTA_ARMV7,libName);
	}

	/**
	 * The folder is public Documents/WelmevikManual on API 19 and above and
	 * Downloads/WelmevikManual below that, and it is created if missing. Each asset is copied only
	 * when its target does not already exist.
	 */
	public static void copyWebManual(Activity activity) {			

		String fullTargetPath = "";
		if(Build.VERSION.SDK_INT>=19)
			fullTargetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/WelmevikManual/";
		else
			fullTargetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/WelmevikManual/";

		if (!(new File(fullTargetPath)).exists()) {
			(new File(fullTargetPath)).mkdirs();
		}

		copyAsset("action-required.png", fullTargetPath+"action-required.png", activity);
		copyAsset("actions-format.png", fullTargetPath+"actions-format.png", activity);
		copyAsset("addpartition.png", fullTargetPath+"addpartition.png", activity);
		copyAsset("advertissing-fun.png", fullTargetPath+"advertissing-fun.png", activity);
		copyAsset("cat.png", fullTargetPath+"cat.png", activity);
		copyAsset("choose-filesystem.png", fullTargetPath+"choose-filesystem.png", activity);
		copyAsset("choose-size.png", fullTargetPath+"choose-size.png", activity);
		copyAsset("create.png", fullTargetPath+"create.png", activity);
		copyAsset("create-options.png", fullTargetPath+"create-options.png", activity);
		copyAsset("example-1.png", fullTargetPath+"example-1.png", activity);
		copyAsset("example-2.png", fullTargetPath+"example-2.png", activity);
		copyAsset("mainscreen.png", fullTargetPath+"mainscreen.png", activity);
		copyAsset("settings.png", fullTargetPath+"settings.png", activity);
		copyAsset("tools.png", fullTargetPath+"tools.png", activity);
		copyAsset("tools-actions.png", fullTargetPath+"tools-actions.png", activity);
		copyAsset("unmount.png", fullTargetPath+"unmount.png", activity);
		copyAsset("warning.png", fullTargetPath+"warning.png", activity);
		copyAsset("welmevik.html", fullTargetPath+"welmevik.html", activity);
		copyAsset("apartedmanual.pdf", fullTargetPath+"welmevik.html", activity);

	}

	/**
	 * Writes content to the file and then runs chmod 755 through busybox with Runtime.exec. This
	 * relies on Constants.CHMOD_BUSYBOX, which getContextPath sets. The chmod is not awaited, and
	 * any exception is dropped.
	 */
	public static void createFileStatic(String content, String fileName) {
		try {

			File file = new File(fileName);
			file.createNewFile();
			FileWriter fw = new FileWriter(fileName);
			fw.write(content);
			fw.close();

			Runtime.getRuntime().exec(Constants.CHMOD_BUSYBOX + " 755 " + fileName);

		} catch (Exception e) {}
	}

	/**
	 * Uses the largest unit whose value is strictly greater than 1, with two decimals in the
	 * default locale. Example: 1536 gives kilobyte 1.5 and "1.50 KB", while exactly 1024 gives
	 * kilobyte 1.0, which is not > 1, so it prints "1024.00 Bytes". Zero or negative input reaches
	 * the last branch, for example "0.00 Bytes".
	 */
	public  static String formatBytes(long dpvalue){
		String formatted="";
		double bytes = dpvalue;
		double kilobyte = bytes / 1024;
		double megabyte = kilobyte / 1024;
		double gigabyte = megabyte / 1024;
		double terabyte = gigabyte / 1024;

		// Format decimal value with only two digits after decimal.
		DecimalFormat formatter = new DecimalFormat("0.00");

		if (terabyte > 1)
			formatted = formatter.format(terabyte).concat(" TB");
		else if (gigabyte > 1)
			formatted = formatter.format(gigabyte).concat(" GB");
		else if (megabyte > 1)
			formatted = formatter.format(megabyte).concat(" MB");
		else if (kilobyte > 1)
			formatted = formatter.format(kilobyte).concat(" KB");
		else if( bytes > 1)
			formatted = formatter.format(bytes).concat(" Bytes");
		else
			formatted = formatter.format(bytes).concat(" Bytes");

		return formatted;
	}

	/**
	 * Returns Build.CPU_ABI on the first line, followed by the raw text of /proc/cpuinfo when that
	 * file exists. isArmv6 searches this text.
	 */
	public static String getInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("abi: ").append(Build.CPU_ABI).append("\n");
		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
				String aLine;
				while ((aLine = br.readLine()) != null) {
					sb.append(aLine + "\n");
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the display width in pixels minus 25 dp. For example, width 1080 at density 3.0
	 * gives 1080 - 75 = 1005. As side effects it stores the density in Constants.density and width
	 * times density in Constants.widhtDensity.
	 */
	public static int getWidhtResolution(MainActivity context){
		Integer widht = context.getWindowManager().getDefaultDisplay().getWidth();  // deprecated
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Constants.density  = metrics.density;

		float widhtDesity = widht * Constants.density;
		Constants.widhtDensity = widhtDesity;
		float dif = 25 * Constants.density;
		return (widht - (int)dif);

	}

	/**
	 * True only when the display density factor is at least 3.0 (480 dpi). A 2.0 density (320 dpi)
	 * gives false.
	 */
	public static boolean isThisScreenWithHdpiDensity(MainActivity context){
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		boolean isHdpi=false;
		float dpi = metrics.density;
		if(dpi>=3.0)
			isHdpi=true;
		return isHdpi;
	}

	/**
	 * Fixes the orientation to the current one. Any configuration other than landscape, including
	 * undefined, is locked to portrait.
	 */
	public static void lockOrientation(MainActivity context){
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Prints the partition table by feeding "p" into busybox fdisk, then reads the byte count from
	 * the "Disk <dev>:" line. Example: "Disk /dev/block/mmcblk1: 15.9 GB, 15931539456 bytes"
	 * splits on commas into " 15931539456 bytes", which becomes 15931539456 / 1048576 = 15193 MB.
	 */
	public static void overwriteDeviceSdcardHeaders(){
		try {
			String cmdPrint = "(echo p) | " + Constants.BUSYBOX_BIN + " fdisk " + Constants.SD_DEV;
			List<String> lines;
			if(Constants.ROOT_MOUNT_MASTER)
				lines = Shell.SU.run(Shell.SU.shellMountMaster(), cmdPrint);
			else
				lines = Shell.SU.run(cmdPrint);

			try {
				for(String line : lines){
					if(line.contains("Disk " + Constants.SD_DEV + ":")){
						StringTokenizer tokenizer = new StringTokenizer(line, ",");
						tokenizer.nextToken();
						long sizeMb = Long.valueOf(tokenizer.nextToken().replace("bytes", "").trim()) / 1048576L;
						// Only devices larger than 10 MB are zeroed, so the 10 MiB dd never
						// reaches past the end of the device. The method returns after the first
						// matching disk line.
						if(sizeMb > 10L){
							// Zero the first 10 MB of the device
							String cmdWipe = Constants.BUSYBOX_BIN + " dd if=/dev/zero of=" + Constants.SD_DEV + " bs=1M count=10";
							// The value returned by shellMountMaster is not used here, and the dd
							// command runs through the plain Shell.SU.run overload.
							Shell.SU.shellMountMaster();
							Shell.SU.run(cmdWipe);
							return;
						}
					}
				}
			} catch(Exception ex){
				Log.d("Welmevik", "Overwritting headers exception->" + ex.getMessage());
			}
		} catch(Exception e){
			Log.d("Welmevik", "Exception overwriteDeviceSdcardHeaders->" + e.getMessage());
		}
	}

	/**
	 * Does anything only on API 23 and above, and asks for storage permission only when read
	 * access is not already granted.
	 */
	public static void requestPermissionsMarshmallow(Activity activity){
		if(Build.VERSION.SDK_INT >= 23){
			RequestPermissionMarshMallow permission = new RequestPermissionMarshMallow(activity);
			if(!permission.isReadStorageAllowed())
				permission.requestStoragePermission();
		}
	}

	/**
	 * Lists every path matching SD_DEV* and drops the line that equals SD_DEV itself, so only the
	 * partition nodes remain. Example: mmcblk1, mmcblk1p1 and mmcblk1p2 give [mmcblk1p1,
	 * mmcblk1p2]. If the output is empty or the command fails, the list is empty.
	 */
	public static List<String> getPartitionsSdcard(){
		List<String> commandResult = new ArrayList<String>() ;
		Scanner m = null;
		try {
			
			String partitions = ShellOld.sudo(Constants.BUSYBOX_BIN+" ls -1a "+ Constants.SD_DEV + "*");
			if(partitions!=null && !partitions.equals("")){
				m = new Scanner(partitions);
				while(m.hasNextLine()){
					String line = m.nextLine();
					if(line.equals(Constants.SD_DEV))
						continue;
					commandResult.add(line);		
				}
				m.close();
			}
		
		} catch (Exception e) {
			if(m!=null)
				m.close();

		}
		return commandResult;
	}

	/**
	 * True on API 14 and above.
	 */
	public static Boolean isStyleHolo(){
		Boolean valid = false;

		Integer sdkScheme = Build.VERSION.SDK_INT;
		if(sdkScheme>=14)
			valid = true;

		return valid;
	}

	public static Boolean isArmv6(){
		return  getInfo().toLowerCase().contains("armv6");
	}

	/**
	 * True on API 15 and below.
	 */
	public static Boolean isNonPie(){
		Boolean valid = false;

		Integer sdkScheme = Build.VERSION.SDK_INT;
		if(sdkScheme<=15)
			valid = true;

		return valid;
	}

	/**
	 * True only when all three checks hold: fdisk shows a "Disk" line containing "gb" before the
	 * "doesn't contain a valid partition table" line (the scan stops at that line), and parted
	 * then reports "unrecognised disk label". As a side effect the raw fdisk output is kept in
	 * Constants.FDISK_STDOUT.
	 */
	public Boolean checkDeviceInvalidLabel(String device,Activity ctx){
		try {
			Boolean diskSdcard = false;
			Boolean labelInvalid = false;

			String command2 = ctx.getFilesDir() + "/busybox fdisk -l "+ device;
			String trz2 = ShellOld.sudo(command2);

			Constants.FDISK_STDOUT=trz2;

			if(trz2!=null && !trz2.equals("")){
				StringTokenizer toknz2 = new StringTokenizer( trz2, "\n");
				while(toknz2.hasMoreTokens()){
					String line2 = toknz2.nextToken();

					if(line2.contains("Disk") && line2.toLowerCase().contains("gb"))
						diskSdcard=true;
					if(line2.contains("doesn't contain a valid partition table")){
						labelInvalid=true;
						break;
					}

				}
			}



			if(diskSdcard && labelInvalid)
				try{
					String command3 = ctx.getFilesDir() + "/parted "+ device +" p";
					String part3 = ShellOld.sudo(command3);
					if(part3!=null && part3!="" && part3.contains("unrecognised disk label"))
						return true;
				}catch (Exception ex){}

		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Result codes are checked in this order: -3 if parted output mentions both "recovery" and
	 * "boot", -4 if parted cannot stat the device, then on the first matching fdisk line -2 for
	 * "EFI GPT" or -1 for no valid partition table. Otherwise the result is 0, which is also
	 * returned when a command throws.
	 */
	public Integer checkIsValidDevice(String device,Activity ctx){
		Integer valido = 0;

		String busybox = ctx.getFilesDir() + "/busybox";
		String command = busybox + " fdisk -l "+ device;
		String command2 = ctx.getFilesDir() + "/parted "+ device +" p";

		try {

			String trz = ShellOld.sudo(command2);

			if(trz!=null && trz!=""){
				if(trz.contains("recovery") && trz.contains("boot"))
					return -3;
				if(trz.contains("Error: Could not stat device ")){
					return -4;
				}
			}

			String trz2 = ShellOld.sudo(command);
			if(trz2!=null && !trz2.equals("")){
				StringTokenizer toknz2 = new StringTokenizer( trz2, "\n");
				while(toknz2.hasMoreTokens()){
					String line2 = toknz2.nextToken();
					if(line2.contains("EFI GPT")){
						valido=-2;
						return -2;
					}	

					if(line2.contains("doesn't contain a valid partition table")){
						valido=-1;
						return -1;
					}	

				}
			}

		} catch (Exception ex) {
		}
		return valido;

	}

	/**
	 * Returns the value at the same index as the first SECONDARY_STORAGE or EXTERNAL_STORAGE2 key.
	 * Pairing by index assumes both lists were built in the same key order. If neither key is
	 * present, or the index is out of range, the result is null.
	 */
	public String getExternalMountPoint(List<String> environments, List<String> mountPoints){
		try {

			int count=0;
			for (String var : environments) {
				if(var.equals("SECONDARY_STORAGE") || var.equals("EXTERNAL_STORAGE2"))
					return mountPoints.get(count);

				count++;
			}

		} catch (Exception ex) {
			Log.d("ThreadStorage", ex + "");
		}

		return null;
	}

	/**
	 * Keeps the last "/"-separated segment of each path and drops duplicates, keeping first-seen
	 * order. Example: ["/dev/block/mmcblk1", "/mnt/mmcblk1"] gives ["mmcblk1"]. A path with no
	 * segment, such as "/", gives "" and is skipped.
	 */
	public List  getOnlyDevices(List<String> allDevices){
		List  onlyDevices = new ArrayList();
		String path = "";
		try {

			for(String sdpath:allDevices){

				path = "";
				StringTokenizer tokenizer = new StringTokenizer(sdpath, "/");
				while(tokenizer.hasMoreTokens())
					path = tokenizer.nextToken();

				if(path.equals("") || onlyDevices.contains(path)) 
					continue;

				onlyDevices.add(path);
			}

		} catch (Exception ex) {
		}
		return onlyDevices;

	}

	/**
	 * Only /dev/block/mmcblk1 is tried. It is accepted when checkIsValidDevice returns 0 or -1 (no
	 * valid partition table), and otherwise "" is returned.
	 */
	public  String getValidDevices(Activity context){
		String[] permitDev = {"/dev/block/mmcblk1"};
		try {

			Integer check = -1;
			for(String dev:permitDev){
				check = checkIsValidDevice(dev,context);
				if(check==0 || check==-1)
					return dev;
			}

		} catch (Exception ex) {
			Log.d("Welmevik", "Exception: "+ex);
		}
		return "";
	}

	/**
	 * Chains the lookups: the storage environment variable gives the mount point, vold.fstab gives
	 * the sysfs path, and getFstabFind gives the block device name. A null name from getFstabFind
	 * still produces the text "/dev/block/null", because string concatenation turns null into
	 * "null". A null result comes only from an exception.
	 */
	public String getExternalStorageDeviceByVoldFstab(){
		String result =null;
		try {
			String mountExternal =getExternalMountPoint(getStoragesEnvironments(), getStoragesMountPoints());
			String deviceDir = getFstabFind(mountExternal);
			result = "/dev/block/"+deviceDir;

		} catch (Exception ex) {}

		return result;
	}

	/**
	 * Cuts the sysfs path down to its first four segments. For example,
	 * /sys/devices/platform/host0/mmc_host becomes d = /sys/devices/platform/host0. It then takes
	 * the first find result containing "block", cut just after "block", and lists that directory.
	 * The first entry, such as "mmcblk1", is returned. A path with fewer than four segments
	 * throws, which is logged, and the result is null.
	 */
	public String getFstabFind(String mountPoint){
		try {
			String deviceSys = getFstabVoldDevice(mountPoint);

			StringTokenizer tokenizer = new StringTokenizer(deviceSys, "/");
			String a = "/" + tokenizer.nextToken();
			String b = a + "/" + tokenizer.nextToken();
			String c = b + "/" + tokenizer.nextToken();
			String d = c + "/" + tokenizer.nextToken();

			String findDev = Constants.BUSYBOX_BIN + " " + Constants.FIND_BUSYBOX + " " + d;
			String dev = d;

			Process p = Runtime.getRuntime().exec(findDev);
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String inputLine = in.readLine();

			// If no line contains "block", dev keeps the value d, and the first entry of d is
			// returned instead.
			while (inputLine != null) {
				if(inputLine.contains("block")){
					dev = inputLine.substring(0, inputLine.indexOf("block")+5);
					break;
				}
				inputLine = in.readLine();
			}

			if(dev!=null){
				String i2st = "ls "+dev;
				p = Runtime.getRuntime().exec(i2st);
				in = new BufferedReader(new InputStreamReader(p.getInputStream()));

				inputLine = in.readLine();
				if(inputLine !=null)
					return inputLine;
			}


		} catch (Exception ex) {
			Log.d("Welmevik", "Exception: "+ex);
		}

		return null;

	}

	public int getInternalDataAvailable(){
		// Stays 0 when StatFs fails, so callers get 0 bytes free rather than an error.
		BigDecimal bigbytes = new BigDecimal(0);
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			BigDecimal bigBlockAvail = new BigDecimal(stat.getAvailableBlocks());
			BigDecimal bigBlockSize = new BigDecimal(stat.getBlockSize());

			// The product is taken as a BigDecimal so that block count times block size cannot
			// overflow before the clamp below.
			bigbytes = bigBlockSize.multiply(bigBlockAvail);

		} catch (Exception e) {
			ReportLog.doReport("Utils.getInternalDataAvailable", e);
		}

		// The result must fit in an int, so free space above Integer.MAX_VALUE bytes is reported
		// as Integer.MAX_VALUE.
		return bigbytes.min(new BigDecimal(Integer.MAX_VALUE)).intValue();
	}

	/**
	 * Collects stdout line by line until end of stream. It does not read stderr or wait for the
	 * exit code. On an exception it returns the lines gathered so far.
	 */
	public List execProcess(String command){
		Process p = null;
		BufferedReader in = null;
		List<String> lines = new ArrayList<String>();
		try {
			p = Runtime.getRuntime().exec(command);
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String inputLine = in.readLine();

			while (inputLine != null) {
				lines.add(inputLine);
				inputLine = in.readLine();
			}

		} catch (Exception e) {
		}

		return lines;
	}

	/**
	 * Takes the fifth and sixth whitespace tokens of ls -la for a device node, with commas
	 * removed. Example: "brw------- 1 root root 179, 33 ..." gives ["179", "33"]. Empty output or
	 * a parse failure leaves one or both entries null.
	 */
	public static String[] getPartitionMajorMinor(String exDev) {
		String[] ret = new String[2];
		try {
			String result = ShellOld.sudo(Constants.BUSYBOX_BIN + " ls -la " + exDev);
			
			if (result == null || result.equals(""))
				return ret;
			
			StringTokenizer tokenizer = new StringTokenizer(result);
			tokenizer.nextToken();
			tokenizer.nextToken();
			tokenizer.nextToken();
			tokenizer.nextToken();
			String mayor = tokenizer.nextToken().replace(",", "").trim();
			ret[0] = mayor;
			String menor = tokenizer.nextToken().replace(",", "").trim();
			ret[1] = menor;
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Sets ARMv7 by default and ARMv6 only when the cpuinfo text contains "armv6".
	 */
	public void getArchProcessor(){
		try {
			Constants.ARCH_PROCESSOR = "ARMv7";
			if(isArmv6())
				Constants.ARCH_PROCESSOR ="ARMv6";

		} catch (Exception ex) {
			Log.d("Welmevik", ex.toString());
		}

		return ;
	}

	/**
	 * Must run before any method that reads Constants.BUSYBOX_BIN or the EXEC_ and CMD_ strings,
	 * because this is where they are filled in from the app files dir. The command strings embed
	 * Constants.SD_DEV as it stands at this call, so they are stale if SD_DEV changes later.
	 */
	public void getContextPath(Activity context,Handler myHandlerSurfaceParalel){
		Constants.PATH_FOLDER_CONTEXT = context.getApplicationContext().getFilesDir() + "/";
		Constants.BUSYBOX_BIN = Constants.PATH_FOLDER_CONTEXT + "busybox";
		Constants.EXEC_PARTED = Constants.PATH_FOLDER_CONTEXT + "parted";
		Constants.EXEC_RESIZE2FS = Constants.PATH_FOLDER_CONTEXT + "resize2fs";
		Constants.EXEC_SFDISK = Constants.PATH_FOLDER_CONTEXT + "sfdisk";
		Constants.EXEC_FSCKMSDOS = Constants.PATH_FOLDER_CONTEXT + "fsck_msdos";
		Constants.EXEC_MKE2FS = Constants.PATH_FOLDER_CONTEXT + "mke2fs";
		Constants.EXEC_E2FSCK = Constants.PATH_FOLDER_CONTEXT + "e2fsck";
		Constants.EXEC_TUNE2FS = Constants.PATH_FOLDER_CONTEXT + "tune2fs";
		Constants.EXEC_MKEXFAT = Constants.PATH_FOLDER_CONTEXT + "mkfs.exfat";
		Constants.EXEC_FSCK_EXFAT = Constants.PATH_FOLDER_CONTEXT + "fsck.exfat";
		Constants.EXEC_MKNTFS = Constants.PATH_FOLDER_CONTEXT + "mkntfs";
		Constants.EXEC_NTFSFIX = Constants.PATH_FOLDER_CONTEXT + "ntfsfix";
		Constants.EXEC_MKFS2F = Constants.PATH_FOLDER_CONTEXT + "mkfs.f2fs";
		Constants.EXEC_FSCKF2FS = Constants.PATH_FOLDER_CONTEXT + "fsck.f2fs";
		Constants.EXEC_NEWFS_HFS = Constants.PATH_FOLDER_CONTEXT + "newfs_hfs";
		Constants.EXEC_FSCK_HFS = Constants.PATH_FOLDER_CONTEXT + "fsck_hfs";
		
		// The busybox-based command strings below are built after this compatibility check, so
		// they use whatever BUSYBOX_BIN and exec paths hold once it returns.
		CheckBinaryCompatibilty cp = new CheckBinaryCompatibilty(context, myHandlerSurfaceParalel);
		cp.checkAllBinariesCompatibility();
		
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
		Constants.CHMOD_BUSYBOX = Constants.BUSYBOX_BIN + " chmod";
		Constants.CMD_MKSWAP_FORMAT = Constants.BUSYBOX_BIN + " " + Constants.EXEC_MKSWAP;
		Constants.CMD_PARTED_PRINT = Constants.EXEC_PARTED + " "+Constants.SD_DEV+" unit MB print";
		Constants.CMD_PARTED_DELETE_PART = Constants.EXEC_PARTED + " "+Constants.SD_DEV+" rm ";//(partNro empieza desde 1)
		Constants.CMD_SFDISK_PRINT = Constants.EXEC_SFDISK + " -d "+Constants.SD_DEV;
		Constants.CMD_SFDISK_GET_SIZE = Constants.EXEC_SFDISK + " -s "+Constants.SD_DEV;
		Constants.CMD_SFDISK_GET_TYPE = Constants.EXEC_SFDISK + " --force -c "+Constants.SD_DEV;
		Constants.CMD_CHANGE_PERMISSIONS_PARTED = Constants.CHMOD_BUSYBOX + " 755  " + Constants.EXEC_PARTED;
		Constants.CMD_PARTED_CREATE_PART = Constants.EXEC_PARTED + " "+Constants.SD_DEV+ " mkpart primary ";
		Constants.CMD_PARTED_CREATE_PART_FS = Constants.EXEC_PARTED + " "+Constants.SD_DEV+ " mkpartfs primary ";
		Constants.CMD_PARTED_CREATE_PART_FDISK = Constants.BUSYBOX_BIN + " fdisk " + Constants.SD_DEV;
		Constants.CMD_PARTED_FORMAT_PART = Constants.EXEC_PARTED+" -s "+  Constants.SD_DEV + " mkfs  ";
		Constants.CMD_MKEXFAT_FORMAT = Constants.EXEC_MKEXFAT;
		Constants.CMD_PARTED_CHANGE_LABEL = Constants.EXEC_PARTED+" -s " + Constants.SD_DEV + " mklabel msdos";
		// These format and tune commands end with SD_DEV plus "p", the separator for mmcblk-style
		// nodes, so appending a partition number names the partition, for example
		// /dev/block/mmcblk1p + 2.
		Constants.CMD_MKE2FS_FORMAT_EXT3 = Constants.EXEC_MKE2FS + " -j -m0 -b4096 " + Constants.SD_DEV + "p";
		Constants.CMD_MKE2FS_FORMAT_EXT4 = Constants.EXEC_MKE2FS + " -j -m0 -b4096  -Oextents,uninit_bg,dir_index  " + Constants.SD_DEV + "p";
		Constants.CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT3 = Constants.EXEC_TUNE2FS + " -j " + Constants.SD_DEV + "p";
		Constants.CMD_TUNE2FS_UPGRADE_EXT3_TO_EXT4 = Constants.EXEC_TUNE2FS + " -O extents,uninit_bg,dir_index " + Constants.SD_DEV + "p";
		Constants.CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT4 = Constants.EXEC_TUNE2FS + " -O extents,uninit_bg,dir_index,has_journal " + Constants.SD_DEV + "p";
		Constants.CMD_PARTED_RESIZE_PART  = Constants.EXEC_PARTED +" -s " + Constants.SD_DEV;


		// For "sda" devices the partition number follows the device name directly, for example
		// /dev/block/sda2, so the "p" suffix is dropped.
		if(Constants.SD_DEV.contains("sda")){

			Constants.CMD_MKE2FS_FORMAT_EXT3 = Constants.EXEC_MKE2FS + " -j -m0 -b4096 " + Constants.SD_DEV;
			Constants.CMD_MKE2FS_FORMAT_EXT4 = Constants.EXEC_MKE2FS + " -j -m0 -b4096  -Oextents,uninit_bg,dir_index  " + Constants.SD_DEV;
			Constants.CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT3 = Constants.EXEC_TUNE2FS + " -j " + Constants.SD_DEV;
			Constants.CMD_TUNE2FS_UPGRADE_EXT3_TO_EXT4 = Constants.EXEC_TUNE2FS + " -O extents,uninit_bg,dir_index " + Constants.SD_DEV;
			Constants.CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT4 = Constants.EXEC_TUNE2FS + " -O extents,uninit_bg,dir_index,has_journal " + Constants.SD_DEV;

		}

		Constants.CMD_MKFSF2FS_FORMAT  = Constants.EXEC_MKFS2F +" " + Constants.SD_DEV +"p";
		Constants.CMD_FSCKF2FS_REPAIR  = Constants.EXEC_FSCKF2FS +" " + Constants.SD_DEV +"p";

		if(Constants.SD_DEV.contains("sda")){

			Constants.CMD_MKFSF2FS_FORMAT  = Constants.EXEC_MKFS2F +" " + Constants.SD_DEV;
			Constants.CMD_FSCKF2FS_REPAIR  = Constants.EXEC_FSCKF2FS +" " + Constants.SD_DEV;

		}

	}

	/**
	 * Unlike createFileStatic, it uses File.setExecutable(true), which by default sets only the
	 * owner's execute bit and runs no chmod command.
	 */
	public void createFile(String content, String fileName) {
		try {

			File file = new File(fileName);
			file.createNewFile();
			FileWriter fw = new FileWriter(fileName);
			fw.write(content);
			fw.close();
			file.setExecutable(true);

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the names of environment variables containing "STORAGE". getStoragesMountPoints
	 * applies the same filter to collect the values.
	 */
	public  List getStoragesEnvironments(){
		List lista = new ArrayList();
		try {

			Map<String,String >	map = System.getenv();
			for (String key : map.keySet()) {

				if(key.contains("STORAGE"))
					lista.add(key);
			}

		} catch (Exception ex) {
			Log.d("WelmeVik", "getStoragesEnvironments->Exception: "+ex );
		}
		return lista;
	}

	public List getStoragesMountPoints(){
		List lista = new ArrayList();
		try {
			Map<String,String >	map = System.getenv();
			for (String key : map.keySet()) {

				String field=map.get(key);
				if(key.contains("STORAGE"))
					lista.add(field);
			}
		} catch (Exception ex) {
			Log.d("Welmevik", "getStoragesMountPoints->Exception: "+ex );
		}
		return lista;
	}

	/**
	 * Reads /etc/vold.fstab and takes the fifth token of a line that contains mountDir, prefixed
	 * with "/sys". If several lines match, the last one wins. If none match or the file is
	 * missing, the result is "".
	 */
	public String getFstabVoldDevice(String mountDir){
		String voldDev="";
		try {
			FileInputStream fis = new FileInputStream("/etc/vold.fstab");
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);
			String zeroLine;
			do {
				zeroLine = bufferedReader.readLine();
				if(zeroLine != null && zeroLine.contains(mountDir)){
					StringTokenizer tokenizer =  new StringTokenizer(zeroLine);
					tokenizer.nextToken();
					tokenizer.nextToken();
					tokenizer.nextToken();
					tokenizer.nextToken();
					voldDev = "/sys"+ tokenizer.nextToken();
				}

			} while (zeroLine != null);


		} catch (Exception ex) {
			Log.d("Welmevik", "Exception: "+ex);
		}
		return voldDev;

	}

	/**
	 * Parses busybox "free" output. The first number after the colon on the second line is used as
	 * RAM. free reports kilobytes, so the values are converted to bytes for formatBytes.
	 */
	public String getFreeMem(){
		try {
			String mem = ShellOld.exec("free");

			// Skips the header line of the free output, so the following substring calls work on
			// the memory line and everything after it.
			String lineSwap = mem.substring(mem.indexOf("\n")+1);

			String linePart2 = lineSwap.substring(lineSwap.indexOf(":")+1, lineSwap.indexOf("\n")).trim();
			String ramFree = linePart2.substring(0, linePart2.indexOf(" "));

			java.lang.Long ramLong = new Long(ramFree).longValue(); 
			String rammemFormat = formatBytes(ramLong * 1024L);

			String textRam="Ram:  "+rammemFormat+"\n";

			// Swap is parsed from the text after "Swap:" up to the next space. Example: "Swap:
			// 524284 ..." gives 524284 KB, times 1024 = 536866816 bytes, which prints as "512.00
			// MB". Any parse failure is reported and gives "".
			String lineSwap2 = lineSwap.substring(lineSwap.indexOf("Swap:")+ 6).trim();
			String swapFree = lineSwap2.substring(0,lineSwap2.indexOf(" "));

			java.lang.Long swapLong = new Long(swapFree).longValue(); 
			String swapmemFormat = formatBytes(swapLong * 1024L);

			String textSwap="Swap: "+swapmemFormat;

			return textRam+textSwap;

		} catch (Exception e) {
			ReportLog.doReport("Utils.getFree",e);
		}

		return "";
	}

	/**
	 * Looks for odex files under /data/app that match both "ralvatro" and the given name, and
	 * deletes them. It then rebuilds the dex into the files dir, copies it over the matching
	 * dalvik-cache entry, and restarts the app through IntroActivity half a second after exiting.
	 */
	public void removeLuckyPatcherNew(String call,Activity ctx){
		try {
			// The name is lowercased before it is put into the grep patterns and the dex file
			// name, so the same lowercased name is used throughout.
			call = call.toLowerCase();
			String odex = ShellOld.sudo(Constants.BUSYBOX_BIN  + " ls /data/app/ | " + Constants.BUSYBOX_BIN + " grep odex | "  + Constants.BUSYBOX_BIN + " grep -i ralvatro|"+ Constants.BUSYBOX_BIN + " grep -i "+call);
			if(odex==null || odex.equals(""))
				return;

			ShellOld.sudo(Constants.BUSYBOX_BIN  + " rm /data/app/" + odex);
			String nameDex = ctx.getApplicationContext().getFilesDir()+"/"+call+".dex";
			String nameDalvikCache = Constants.BUSYBOX_BIN  + " ls /data/dalvik-cache/| " + Constants.BUSYBOX_BIN+ " grep -i "+call+"| " + Constants.BUSYBOX_BIN+ " grep -i ralvatro";
			Log.d("AScrecorder admbo start", "exception e:"+nameDalvikCache );
			String resutDexFile = ShellOld.sudo(nameDalvikCache);


			String nameApk=Constants.BUSYBOX_BIN  + " ls /data/app/ | " + Constants.BUSYBOX_BIN+ " grep -i "+ call +" | " + Constants.BUSYBOX_BIN+ " grep -i apk";
			Log.d("Welmevik admbo start", "exception e:"+nameApk );
			nameApk = "/data/app/"+ShellOld.sudo(nameApk);

			if(nameApk==null || nameApk.equals("") || nameDex==null || nameDex.equals(""))
				return;
			Log.d("Welmevik admbo start", "exception e:"+nameApk+" "+nameDex);

			// Loading the apk with nameDex as the output path writes the rebuilt dex file there.
			// The DexFile is closed at once because only the file on disk is needed.
			DexFile df = DexFile.loadDex(nameApk, nameDex, 0); 
			df.close();

			Log.d("Welmevik admbo start", "exception e: created");

			if(resutDexFile==null || resutDexFile.equals(""))
				return;

			// The copy happens only when a matching dalvik-cache entry was found. The command then
			// overwrites that entry with the freshly built dex.
			ShellOld.sudo(Constants.BUSYBOX_BIN+ " cp " + nameDex + " /data/dalvik-cache/" + resutDexFile);
			ShellOld.sudo(Constants.BUSYBOX_BIN+ " chmod 755 " + nameDex + " /data/dalvik-cache/" + resutDexFile);

			Intent mStartActivity = new Intent(ctx, IntroActivity.class);
			int mPendingIntentId = 0;
			PendingIntent mPendingIntent = PendingIntent.getActivity(ctx.getBaseContext(), mPendingIntentId, mStartActivity, ctx.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).getFlags());
			AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			// The alarm is set 500 ms ahead before the process exits, so IntroActivity starts
			// again after System.exit.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);

			System.exit(2);

		} catch (Exception ex) {
			Log.d("Welmevik admbo start", "exception e:"+ex.getMessage());
		}
	}

	/**
	 * Returns a fixed byte count and does not measure any files.
	 */
	public int calculateSpaceBinaries(){
		int size=0;
		size = 883332;
		return size;
	}

	/**
	 * Only builds text and writes nothing to disk. Example: "ls" gives "#!/system/bin/sh\nls\n".
	 */
	public String writeShellScript( String command) {
		String result = "";
		String header = "";
		String body;
		header="#!/system/bin/sh"+"\n";
		body = header + command + "\n";
		result = body;
		return result;
	}

	/**
	 * Returns 0 on success and -1 on any failure, and on failure it also stores an error message
	 * in Constants.MSG_ERROR_INSTALLING. An existing target is not copied again, but it is still
	 * marked executable.
	 */
	public static int copyAsset(AssetManager am, String fileName,String targetPath) {
		File outFile = new File(targetPath);
		try {
			if (!outFile.exists()) {
				InputStream in = null;
				OutputStream out = null;
				in = am.open(fileName);
				out = new FileOutputStream(targetPath);

				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				out.flush();
				out.close();
				in.close();
			}
			outFile.setExecutable(true);
			return 0;
		} catch (Exception e) {
			Constants.MSG_ERROR_INSTALLING =  "Error installing binary ntfsfix, cause: " + e.getMessage();
			return -1;
		}
	}

	/**
	 * Probes only while TUNE2FS_SUPPORT is NOT_INIT, and caches the outcome for later calls. The
	 * first stderr line decides: a line without "CANNOT LINK EXECUTABLE" counts as supported,
	 * while no line or a link error means system-only. If the exec throws, the state stays
	 * NOT_INIT, so the next call probes again.
	 */
	public  Boolean checkTune2fsValid(){
		if(Constants.TUNE2FS_SUPPORT.equals(Constants.NOT_INIT)){
			try {

				String arg = "/data/data/com.ralvatro.WelmeVik/files/tune2fs";
				Process p = Runtime.getRuntime().exec(arg);
				BufferedReader in = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String inputLine = in.readLine();
				if(inputLine != null && !inputLine.contains("CANNOT LINK EXECUTABLE")){
					Constants.TUNE2FS_SUPPORT=Constants.BINARY_SUPPORTED;
					return true;
				}
				Constants.TUNE2FS_SUPPORT=Constants.ONLY_SYSTEM_SUPPORTED;
				return false;

			} catch (Exception ex){
			}
		}

		return Constants.TUNE2FS_SUPPORT.equals(Constants.BINARY_SUPPORTED);
	}

	/**
	 * Returns 0 when the bundled mke2fs runs, 1 when the system mke2fs can be started, 2 when
	 * starting it throws, and -1 when the outer probe fails and nothing is cached. The result is
	 * kept in MKE2FS_SUPPORT, so later calls skip the probe.
	 */
	public  Integer checkMk2fsValid(){
		if(Constants.MKE2FS_SUPPORT.equals(Constants.NOT_INIT)){
			try {

				String arg = "/data/data/com.ralvatro.WelmeVik/files/mke2fs";
				Process p = Runtime.getRuntime().exec(arg);
				BufferedReader in = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String inputLine = in.readLine();
				if(inputLine != null && !inputLine.contains("CANNOT LINK EXECUTABLE")){
					Constants.MKE2FS_SUPPORT=Constants.BINARY_SUPPORTED;
					return 0;
				}
				Constants.MKE2FS_SUPPORT=Constants.ONLY_SYSTEM_SUPPORTED;

				try{
					arg = "mke2fs";
					p = Runtime.getRuntime().exec(arg);
				} catch (Exception ex){
					Constants.MKE2FS_SUPPORT=Constants.BUSYBOX_SUPPORTED;
					return 2;
				}
				return 1;

			} catch (Exception ex){
			}
		}

		if(Constants.MKE2FS_SUPPORT.equals(Constants.ONLY_SYSTEM_SUPPORTED))
			return 1;
		if(Constants.MKE2FS_SUPPORT.equals(Constants.BINARY_SUPPORTED))
			return 0;
		if(Constants.MKE2FS_SUPPORT.equals(Constants.BUSYBOX_SUPPORTED))
			return 2;
		return -1;
	}

	/**
	 * Scans the first four partitions, and the last one marked "swap" wins, stored 1-based.
	 * Example: swap at index 1 on mmcblk1 runs "swapon /dev/block/mmcblk1p2 2>&1". Returns -1 for
	 * no swap partition, -2 for unsupported or invalid-argument output, -3 on any exception (such
	 * as fewer than four partitions or a null disk), and 0 otherwise.
	 */
	public int doSwapOn(){
		int errorCode=0;
		try {

			int contPart=0;
			int posSwap=0;
			while(contPart<4){
				Partition part = disk.partitions.get(contPart);
				if(part!=null && part.descPartition=="swap")
					posSwap=contPart+1;
				contPart++;
			}
			if(posSwap==0)  return -1;

			String outputMsg = ShellOld.sudo("swapon "+Constants.SD_DEV+(Constants.SD_DEV.contains("sda") ? "" : "p")+posSwap +" 2>&1");
			if(outputMsg.contains("Function not implemented") || outputMsg.toLowerCase().contains("invalid argument"))  return -2; 


		} catch (Exception e) {
			ReportLog.doReport("Utils.doSwapOn",e);
			errorCode=-3;
		}
		return errorCode;
	}

	/**
	 * Uses the same partition scan as doSwapOn. Only "Function not implemented" in the output maps
	 * to -2.
	 */
	public int doSwapOff(){
		int errorCode=0;
		try {

			int contPart=0;
			int posSwap=0;
			while(contPart<4){
				Partition part = disk.partitions.get(contPart);
				if(part!=null && part.descPartition=="swap")
					posSwap=contPart+1;

				contPart++;
			}
			if(posSwap==0)  return -1;

			String outputMsg = ShellOld.sudo("swapoff "+Constants.SD_DEV+(Constants.SD_DEV.contains("sda") ? "" : "p")+posSwap +" 2>&1");
			if(outputMsg.contains("Function not implemented"))  return -2;

		} catch (Exception e) {
			ReportLog.doReport("Utils.doSwapOn",e);
			errorCode=-3;
		}
		return errorCode;
	}

	/**
	 * Writes the script and then "exit" to the stdin of su, and waits for su to finish. Output is
	 * never read, and the result is always "".
	 */
	public static String runSudoScript(String s){
		try {

			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.writeBytes(s + "\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			p.waitFor();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sets the owner execute bit on each bundled binary path. The paths come from Constants, so
	 * getContextPath must run first.
	 */
	public void setExecPerm(){
		new File(Constants.EXEC_PARTED).setExecutable(true);
		new File(Constants.EXEC_SFDISK).setExecutable(true);
		new File(Constants.EXEC_MKE2FS).setExecutable(true);
		new File(Constants.EXEC_MKEXFAT_OLD).setExecutable(true);
		new File(Constants.EXEC_E2FSCK).setExecutable(true);
		new File(Constants.EXEC_FSCKMSDOS).setExecutable(true);
		new File(Constants.EXEC_RESIZE2FS).setExecutable(true);
		new File(Constants.EXEC_TUNE2FS).setExecutable(true);
		new File(Constants.BUSYBOX_BIN).setExecutable(true);
		new File(Constants.EXEC_MKNTFS_CUSTOM).setExecutable(true);
	}

	/**
	 * Sends one message whose bundle holds val under key and the mount point under
	 * "unmount_point". Failures such as a null handler are reported and not rethrown.
	 */
	public static void sendMessageIntString(Handler h,String key, int val,String umountPoint) {
		try{
			Message msg = h.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt(key, val);
			bundle.putString("unmount_point", umountPoint);
			msg.setData(bundle);
			h.sendMessage(msg);
		}catch(Exception ex){
			ReportLog.doReport("ThreadPartitionSdcard.sendMessage", ex);
		}
	}

	/**
	 * Scales actual/total to the range 0..inicio and truncates. Example: 3 of 8 with inicio 100
	 * gives 37.5, then 37. Division is done in double, so total 0 does not throw: it gives
	 * Integer.MAX_VALUE for a positive result, or 0 for 0/0. As a result, the fallback value 1 is
	 * rarely returned.
	 */
	public int getPorcentaje(int actual, int total,int inicio) {
		int porc=1;
		try{
			Double act = new Double(actual);
			return Double.valueOf(( act / total ) * inicio).intValue();
		}catch(Exception e){
			ReportLog.doReport("Utils.getPorcentaje",e);
		}
		return porc;
	}

}
