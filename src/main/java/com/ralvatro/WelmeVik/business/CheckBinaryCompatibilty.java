/*
 * Decides which command string the app uses for each partitioning and filesystem tool. It records
 * the choice both in the static Constants.EXEC_* fields and in the default SharedPreferences. For
 * each tool, a private check first looks for a stored value; if one exists, it copies that value
 * into Constants and runs nothing. Otherwise it calls Md5Check, reports progress through the
 * Handler, and probes the current command by writing and running a shell script in the app's files
 * directory. A rejected command falls back to the name checked under /system/bin when that file
 * exists, and the public entry point runs all fifteen checks in a fixed order.
 */
package com.ralvatro.WelmeVik.business;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.ReportLog;
import com.ralvatro.WelmeVik.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class CheckBinaryCompatibilty {
	/**
	 * Supplies the default preferences, the files directory used by the probe script, and the
	 * assets copied during retries.
	 */
	Activity activity;
	Handler handler;
	Md5Check md5Check;
	Utils utils;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	public CheckBinaryCompatibilty(Activity activity, Handler handler) {
		this.activity = activity;
		utils = new Utils();
		this.handler = handler;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// One editor is shared by every check; each check commits its own key right after choosing
		// a command.
		prefsEditor = prefs.edit();
		md5Check = new Md5Check(activity);
	}

	/**
	 * Returns 0 if the binary runs, 1 if it does not run but a system binary
	 * with that name exists, -1 otherwise.
	 */
	private int checkSystemBinary(String execBinary, String bin) {
		// Result starts at 0, so an exception anywhere, including inside the probe, returns 0.
		// Callers treat 0 as "runs" and keep the current command.
		int result = 0;
		try {
			int codeReturn = checkBinaryRuns(execBinary);
			if (codeReturn != -1) {

				return result;
			}

			// The fallback only tests that the file exists and never runs it; for example, bin
			// "sfdisk" tests /system/bin/sfdisk.
			File binary_exist = new File("/system/bin/" + bin);
			if (binary_exist.exists()) {
				Log.d("WelmevikBinary", "checkBinaryCompatibility:" + bin + " system compatible.");
				result = 1;
			} else {
				Log.d("WelmevikBinary", "checkBinaryCompatibility:" + bin + " not compatible->");
				result = -1;
			}
		} catch (Exception e) {
			Log.d("WelmevikBinary", "Exception in checkBinaryCompatibility:" + e.getMessage());
		}
		return result;

	}

	/**
	 * Check EXEC_FSCK_EXFAT
	 */

	private int checkFsckExfat() {
		// An empty stored string means this tool was never checked. A non-empty value is reused
		// as-is on every later run without probing again, and the method then returns 0 whatever
		// the first outcome was.
		String result = prefs.getString("EXEC_FSCK_EXFAT", "");
		if (result.equals("")) {
			md5Check.checkExfatck(0);
			// Progress is sent before the probe, so the receiver learns which tool is being
			// checked while the process runs.
			sendCheckMessage(536785, "Checking:" + Constants.ASSET_FSCK_EXFAT);
			int result_check = checkSystemBinary(Constants.EXEC_FSCK_EXFAT, Constants.ASSET_FSCK_EXFAT);

			// Result 1 means the current command did not run but /system/bin has the tool, so the
			// command switches to that name. Results 0 and -1 keep the current command.
			if (result_check == 1) {
				Constants.EXEC_FSCK_EXFAT = Constants.ASSET_FSCK_EXFAT;
			}

			// The command is stored even when the result is -1, so a failing tool is not probed
			// again on later runs.
			prefsEditor.putString("EXEC_FSCK_EXFAT", Constants.EXEC_FSCK_EXFAT);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_FSCK_EXFAT = result;
		return 0;
	}

	/**
	 * Check EXEC_FSCKMSDOS
	 */
	private int checkFsckMsdos() {
		String result = prefs.getString("EXEC_FSCKMSDOS", "");
		if (result.equals("")) {
			md5Check.checkFsckMsdos(0);
			sendCheckMessage(536785, "Checking:fsck_msdos");
			// Unlike most checks, the name looked up under /system/bin here is the literal
			// fsck_msdos rather than an asset constant.
			int result_check = checkSystemBinary(Constants.EXEC_FSCKMSDOS, "fsck_msdos");

			if (result_check == 1) {
				Constants.EXEC_FSCKMSDOS = "fsck_msdos";
			}

			prefsEditor.putString("EXEC_FSCKMSDOS", Constants.EXEC_FSCKMSDOS);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_FSCKMSDOS = result;
		return 0;
	}

	/**
	 * Check mke2fs
	 */
	private int checkMke2fs() {
		String result = prefs.getString("EXEC_MKE2FS", "");
		if (result.equals("")) {
			md5Check.checkMke2fs(0);
			sendCheckMessage(536785, "Checking:mke2fs");
			int result_check = checkSystemBinary(Constants.EXEC_MKE2FS, "mke2fs");

			// Both -1 and 1 leave EXEC_MKE2FS as plain "mke2fs"; only 0 keeps the original
			// command.
			if (result_check == -1) {
				Constants.EXEC_MKE2FS = Constants.BUSYBOX_BIN + " mke2fs";
				Constants.EXEC_MKE2FS = "mke2fs";

			} else {
				if (result_check == 1) {
					Constants.EXEC_MKE2FS = "mke2fs";
				}
			}

			prefsEditor.putString("EXEC_MKE2FS", Constants.EXEC_MKE2FS);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_MKE2FS = result;
		return 0;
	}

	/**
	 * Check mkexfat
	 */
	private int checkMkexfat() {
		String result = prefs.getString("EXEC_MKEXFAT", "");
		if (result.equals("")) {
			md5Check.checkMkexfat(0);
			sendCheckMessage(536785, "Checking:" + Constants.ASSET_MKEXFAT);
			int result_check = checkSystemBinary(Constants.EXEC_MKEXFAT, Constants.ASSET_MKEXFAT);

			// For mkexfat, both -1 and 1 copy libexfat into the files directory and probe again.
			// The probe script puts that directory on LD_LIBRARY_PATH, so the copied library can
			// be found on the second try.
			if (result_check == -1 || result_check == 1) {
				Log.d("WelmevikBinary", "checkBinaryCompatibility copying libexfat and checking again:");
				Utils.copyAsset(activity.getAssets(), Constants.ASSET_LIBEXFAT,
						activity.getFilesDir() + "/" + Constants.LIBEXFAT);
				result_check = checkSystemBinary(Constants.EXEC_MKEXFAT, Constants.ASSET_MKEXFAT);

				// The retry's result decides the outcome: 0 keeps the original command, 1 switches
				// to the system name, and -1 keeps and stores the original.
				if (result_check == 0) {
					Log.d("WelmevikBinary", "checkBinaryCompatibility check passed, now is compatible.");
				} else if (result_check == 1) {
					Constants.EXEC_MKEXFAT = Constants.ASSET_MKEXFAT;
				}
			}

			prefsEditor.putString("EXEC_MKEXFAT", Constants.EXEC_MKEXFAT);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_MKEXFAT = result;
		return 0;
	}

	/**
	 * Check mkfs.f2fs
	 */
	private int checkMkfsF2fs() {
		String result = prefs.getString("EXEC_MKFS2F", "");
		if (result.equals("")) {
			md5Check.checkMkfsf2fs(0);
			sendCheckMessage(536785, "Checking:" + Constants.ASSET_MKFS2F);
			int result_check = checkSystemBinary(Constants.EXEC_MKFS2F, Constants.ASSET_MKFS2F);

			if (result_check == 1) {
				Constants.EXEC_MKFS2F = Constants.ASSET_MKFS2F;
			}

			prefsEditor.putString("EXEC_MKFS2F", Constants.EXEC_MKFS2F);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_MKFS2F = result;
		return 0;
	}

	/**
	 * Check mkntfs
	 */
	private int checkMkntfs() {
		String result = prefs.getString("EXEC_MKNTFS", "");
		if (result.equals("")) {
			md5Check.checkMkntfs(0);
			sendCheckMessage(536785, "Checking:" + Constants.ASSET_MKNTFS);
			int result_check = checkSystemBinary(Constants.EXEC_MKNTFS, Constants.ASSET_MKNTFS);

			if (result_check == 1) {
				Constants.EXEC_MKNTFS = Constants.ASSET_MKNTFS;
			}

			prefsEditor.putString("EXEC_MKNTFS", Constants.EXEC_MKNTFS);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_MKNTFS = result;
		return 0;
	}

	/**
	 * Check ntfsfix
	 */
	private int checkNtfsfix() {
		String result = prefs.getString("EXEC_NTFSFIX", "");
		if (result.equals("")) {
			md5Check.checkNtfsfix(0);
			sendCheckMessage(536785, "Checking:" + Constants.ASSET_NTFSFIX);
			int result_check = checkSystemBinary(Constants.EXEC_NTFSFIX, Constants.ASSET_NTFSFIX);

			if (result_check == 1) {
				Constants.EXEC_NTFSFIX = Constants.ASSET_NTFSFIX;
			}

			prefsEditor.putString("EXEC_NTFSFIX", Constants.EXEC_NTFSFIX);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_NTFSFIX = result;
		return 0;
	}

	/**
	 * Check parted
	 */
	private int checkParted() {
		String result = prefs.getString("EXEC_PARTED", "");
		if (result.equals("")) {
			md5Check.checkParted(0);
			sendCheckMessage(536785, "Checking:parted");
			int result_check = checkSystemBinary(Constants.EXEC_PARTED, "parted");

			if (result_check == 1) {
				Constants.EXEC_PARTED = "parted";
			}

			prefsEditor.putString("EXEC_PARTED", Constants.EXEC_PARTED);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_PARTED = result;
		return 0;
	}

	/**
	 * Check Resize2fs
	 */
	private int checkResize2fs() {
		String result = prefs.getString("EXEC_RESIZE2FS", "");
		if (result.equals("")) {
			md5Check.checkResize2fs(0);
			sendCheckMessage(536785, "Checking:resize2fs");
			int result_check = checkSystemBinary(Constants.EXEC_RESIZE2FS, "resize2fs");

			if (result_check == 1) {
				Constants.EXEC_RESIZE2FS = "resize2fs";
			}

			prefsEditor.putString("EXEC_RESIZE2FS", Constants.EXEC_RESIZE2FS);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_RESIZE2FS = result;
		return 0;
	}

	/**
	 * Check sfdisk
	 */
	private int checkSfdisk() {
		String result = prefs.getString("EXEC_SFDISK", "");
		if (result.equals("")) {
			md5Check.checkSfdisk(0);
			sendCheckMessage(536785, "Checking:sfdisk");
			int result_check = checkSystemBinary(Constants.EXEC_SFDISK, "sfdisk");

			if (result_check == 1) {
				Constants.EXEC_SFDISK = "sfdisk";
			}

			prefsEditor.putString("EXEC_SFDISK", Constants.EXEC_SFDISK);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_SFDISK = result;
		return 0;
	}

	/**
	 * Check tune2fs
	 */
	private int checkTune2fs() {
		String result = prefs.getString("EXEC_TUNE2FS", "");
		if (result.equals("")) {
			md5Check.checkTune2fs(0);
			sendCheckMessage(536785, "Checking:" + Constants.ASSET_TUNE2FS);
			int result_check = checkSystemBinary(Constants.EXEC_TUNE2FS, Constants.ASSET_TUNE2FS);

			// Only -1 triggers copying the ext2 libraries and retrying. The retry's result is
			// returned, but the command chosen before the retry is what gets stored.
			if (result_check == -1) {
				Log.d("WelmevikBinary", "checkBinaryCompatibility: copying libext2 libraries and checking again.");
				Utils.copyExt2Libs(activity.getAssets(), activity);
				result_check = checkSystemBinary(Constants.EXEC_TUNE2FS, Constants.ASSET_TUNE2FS);
				if (result_check == 0) {
					Log.d("WelmevikBinary", "tune2fs check passed, now is compatible.");
				}
			} else {
				if (result_check == 1) {
					Constants.EXEC_TUNE2FS = Constants.ASSET_TUNE2FS;
				}
			}

			prefsEditor.putString("EXEC_TUNE2FS", Constants.EXEC_TUNE2FS);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_TUNE2FS = result;
		return 0;
	}

	/**
	 * Check fsck.hfs
	 */
	private int checkFsckHfs() {
		String result = prefs.getString("EXEC_FSCK_HFS", "");
		if (result.equals("")) {
			md5Check.checkfsck_hfs(0);
			sendCheckMessage(536785, "Checking:" + Constants.ASSET_FSCK_HFS);
			int result_check = checkSystemBinary(Constants.EXEC_FSCK_HFS, Constants.ASSET_FSCK_HFS);

			if (result_check == 1) {
				Constants.EXEC_FSCK_HFS = Constants.ASSET_FSCK_HFS;
			}

			prefsEditor.putString("EXEC_FSCK_HFS", Constants.EXEC_FSCK_HFS);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_FSCK_HFS = result;
		return 0;
	}

	/**
	 * Check fsck.f2fs
	 */
	private int checkFsckF2fs() {
		String result = prefs.getString("EXEC_FSCKF2FS", "");
		if (result.equals("")) {
			md5Check.checkfsckf2fs(0);
			sendCheckMessage(536785, "Checking:" + Constants.ASSET_FSCKF2FS);
			int result_check = checkSystemBinary(Constants.EXEC_FSCKF2FS, Constants.ASSET_FSCKF2FS);

			if (result_check == 1) {
				Constants.EXEC_FSCKF2FS = Constants.ASSET_FSCKF2FS;
			}

			prefsEditor.putString("EXEC_FSCKF2FS", Constants.EXEC_FSCKF2FS);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_FSCKF2FS = result;
		return 0;
	}

	/**
	 * Check newfs.hfs
	 */
	private int checkNewfsHfs() {
		String result = prefs.getString("EXEC_NEWFS_HFS", "");
		if (result.equals("")) {
			md5Check.checknewfs_hfs(0);
			sendCheckMessage(536785, "Checking:" + Constants.ASSET_NEWFS_HFS);
			int result_check = checkSystemBinary(Constants.EXEC_NEWFS_HFS, Constants.ASSET_NEWFS_HFS);

			if (result_check == 1) {
				Constants.EXEC_NEWFS_HFS = Constants.ASSET_NEWFS_HFS;
			}

			prefsEditor.putString("EXEC_NEWFS_HFS", Constants.EXEC_NEWFS_HFS);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_NEWFS_HFS = result;
		return 0;
	}

	/**
	 * The checks run in this order and their return values are discarded, so callers see outcomes
	 * only through Constants.EXEC_* and the stored preferences. Each tool not yet stored starts a
	 * process and reads its output, which blocks the calling thread.
	 */
	public void checkAllBinariesCompatibility() {
		checkParted();
		checkResize2fs();
		checkSfdisk();
		checkFsckMsdos();
		checkMke2fs();
		checkE2fsck();
		checkTune2fs();
		checkMkexfat();
		checkFsckExfat();
		checkMkntfs();
		checkNtfsfix();
		checkMkfsF2fs();
		checkFsckF2fs();
		checkNewfsHfs();
		checkFsckHfs();
	}

	/**
	 * Runs the binary through a shell script and returns 0 if it runs, -1 if
	 * it cannot be linked or gives no output.
	 */

	private int checkBinaryRuns(String execBin) {

		try {

			// Prepending the files directory to LD_LIBRARY_PATH lets the probed binary load
			// libraries copied there by the mkexfat and tune2fs retries.
			String export = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
			// The command runs with no extra arguments. The script is rewritten at the same
			// checkBinary.sh path on each call, so probes must not overlap.
			String command = export + execBin;
			command = utils.writeShellScript(command);
			String dir = activity.getFilesDir() + "/checkBinary.sh";
			utils.createFile(command, dir);

			Process process = Runtime.getRuntime().exec(dir);

			// All of stderr is read to its end first; after that, only the first stdout line is
			// read.
			BufferedReader ei = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line = "";
			String stringError = null;

			/**
			 * Error stream
			 */
			while ((line = ei.readLine()) != null) {
				// stringError starts as null, so any single stderr line makes it non-null, and the
				// no-output test below then passes.
				stringError += line;
			}
			/**
			 * Input stream
			 */
			line = input.readLine();
			// A run with no stderr text and no stdout line counts as not running. For example, a
			// tool that prints usage to stdout passes, and one that prints nothing fails.
			if (stringError == null && line == null) {
				Log.d("WelmevikBinary", "NOT compatible:" + execBin + " output is null");
				return -1;
			}

			// Only the dynamic linker's failure text is treated as incompatible; any other stderr
			// text, such as a usage error, still returns 0.
			if (stringError != null && stringError.contains("CANNOT LINK EXECUTABLE")) {
				Log.d("WelmevikBinary", "NOT compatible:" + execBin + ":" + stringError);
				return -1;
			}

		} catch (Exception ex) {
			Log.d("WelmevikBinary", "Not compatible:" + execBin + " exception->" + ex.getMessage());
			return -1;
		}

		return 0;
	}

	/**
	 * Check E2fsck
	 */
	private int checkE2fsck() {
		String result = prefs.getString("EXEC_E2FSCK", "");
		if (result.equals("")) {
			md5Check.checkE2fsck(0);
			sendCheckMessage(536785, "Checking:e2fsck");
			int result_check = checkSystemBinary(Constants.EXEC_E2FSCK, "e2fsck");

			if (result_check == 1) {
				Constants.EXEC_E2FSCK = "e2fsck";
			}

			prefsEditor.putString("EXEC_E2FSCK", Constants.EXEC_E2FSCK);
			prefsEditor.commit();
			return result_check;
		}

		Constants.EXEC_E2FSCK = result;
		return 0;
	}

	/**
	 * Sends the progress of the binary check to the handler.
	 */
	private void sendCheckMessage(int process, String type) {
		// The bundle carries the numeric code under context_process and the label under
		// binary_check. Failures are reported rather than thrown, so the check goes on even if
		// messaging fails.
		Message msg;
		try {
			msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("context_process", process);
			b.putString("binary_check", type);
			msg.setData(b);
			handler.sendMessage(msg);
		} catch (Exception e) {
			ReportLog.doReport("ThreadPartitionSdcard.sendMessage", e);
		}

	}
}
