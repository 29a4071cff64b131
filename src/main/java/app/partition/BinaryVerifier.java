/*
 * Verifies the helper binaries in the app's private files directory by running the busybox md5sum
 * applet on each through ShellCommand.executeRaw and comparing the first token of its output with
 * a hard-coded expected hash. On a mismatch it asks AssetInstaller to copy that binary out of the
 * app assets again, then calls itself with the retry count raised by one. A count above 5 stops
 * the chain. Every check method follows this same pattern and uses only the activity, installer
 * and filesPath set up in the constructor. Nothing mutable is shared between checks, so they can
 * be called in any order.
 */
package app.partition;

import android.app.Activity;
import android.util.Log;

import java.util.StringTokenizer;

import welmevik.util.AppConfig;

public class BinaryVerifier {
	
	/**
	 * Supplies getAssets() for every reinstall and, in the constructor, the files directory.
	 */
	Activity activity;
	/**
	 * Copies a binary back out of the assets when its hash does not match; there is one install
	 * method per checked binary.
	 */
	AssetInstaller binaryInstaller;
	/**
	 * Absolute path of the app's private files directory; each check hashes filesPath plus "/"
	 * plus the binary's file name.
	 */
	String filesPath;
	
	/**
	 * Expected hashes in lowercase hex, compared with String.equals, so they must match the md5sum
	 * text exactly, case included.
	 */
	String mkfsExfatMd5 = "683118d9e8f10f04f66afeb3607a0bfc";
	String partedMd5 = "7755afef1c88cf006dc274e125c6bbf7";
	String resize2fsMd5 = "febb86d0e702149a75cec4e70bbacfc4";
	String sfdiskMd5 = "8e78bedfb53ee0e75394169e3f1949f1";
	String mkfsF2fsMd5 = "3146a72f9c3c12f1f9ba5c8742ebcff9";
	String fsckMsdosMd5 = "01bce695ace030cab958f6e36726df8c";
	String mke2fsMd5 = "d27956c7c71842bf659e44cdcb0f5a6c";
	String e2fsckMd5 = "ad406169560555a2916c25a288951186";
	String fsckHfsMd5 = "4e1ab0d25cc27e29597774c11beb3fa4";
	String fsckF2fsMd5 = "8056bdd2868dd3a5549b5da339bc7014";
	String mkntfsMd5 = "44a6fa96ea4c5b4b0bf21c1dbbe23cee";
	String ntfsfixMd5 = "83953fa1a8aa1f885b062688511ea222";
	String newfsHfsMd5 = "a032e39450aff67674187fc1f9c2a451";
	String tune2fsMd5 = "cacc9347a318879ca28e413eb2d0a748";
	String fsckExfatMd5 = "c3c511fc9ea06e54131a41320bc6bd79";
	
	public BinaryVerifier(Activity activity) {
		this.activity = activity;
		// Resolved once here, so the activity must already have a usable context when the verifier
		// is constructed.
		filesPath = activity.getFilesDir().getAbsolutePath();
		binaryInstaller = new AssetInstaller(activity);
	}
	
	// Each check returns 0 when the checksum matches or cannot be computed,
	// and -1 when the binary had to be reinstalled or the retries ran out.
	
	public int checkE2fsck(int retries) {
		// Retry guard: a first call with 0 allows checks at counts 0 through 5, so up to six
		// reinstalls happen before the call with 6 returns -1 here.
		if (retries > 5) {
			return -1;
		}
		try {
			// md5sum prints the hash, then whitespace and the file path, so the first token of the
			// output is the hash.
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/e2fsck");
			StringTokenizer st = new StringTokenizer(md5);
			// Empty output makes nextToken throw NoSuchElementException, which the outer empty
			// catch swallows, so the method falls through to return 0.
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(e2fsckMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the e2fsck binary, installing the binary again.");
					// A failure while copying is caught by the inner catch and gives -1, instead
					// of reaching the outer catch that would give 0.
					binaryInstaller.installE2fsck(activity.getAssets());
					retries++;
					// Re-hashes the freshly copied file with the counter one higher; that call may
					// reinstall again until the guard stops it.
					checkE2fsck(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", "e2fsck->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow as checkE2fsck for the exFAT checker, whose file name comes from
	 * AppConfig.fsckExfatName instead of a literal.
	 */
	public int checkFsckExfat(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.fsckExfatName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(fsckExfatMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.fsckExfatName + " binary, installing the binary again.");
					binaryInstaller.installFsckExfat(activity.getAssets());
					retries++;
					checkFsckExfat(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.fsckExfatName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for fsck_msdos, which uses a literal file name and the fsckMsdosMd5 hash.
	 */
	public int checkFsckMsdos(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/fsck_msdos");
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(fsckMsdosMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the fsck_msdos binary, installing the binary again.");
					binaryInstaller.installFsckMsdos(activity.getAssets());
					retries++;
					checkFsckMsdos(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", "fsck_msdos->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for mke2fs, which uses a literal file name and reinstalls through installMke2fs.
	 */
	public int checkMke2fs(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/mke2fs");
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(mke2fsMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the mke2fs binary, installing the binary again.");
					binaryInstaller.installMke2fs(activity.getAssets());
					retries++;
					checkMke2fs(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", "mke2fs->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for the exFAT formatter; its path uses AppConfig.mkexfatName, and it is compared
	 * with mkfsExfatMd5.
	 */
	public int checkMkfsExfat(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.mkexfatName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(mkfsExfatMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.mkexfatName + " binary, installing the binary again.");
					binaryInstaller.installMkfsExfat(activity.getAssets());
					retries++;
					checkMkfsExfat(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.mkexfatName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for the F2FS formatter, named by AppConfig.mkfsF2fsName.
	 */
	public int checkMkfsF2fs(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.mkfsF2fsName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(mkfsF2fsMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.mkfsF2fsName + " binary, installing the binary again.");
					binaryInstaller.installMkfsF2fs(activity.getAssets());
					retries++;
					checkMkfsF2fs(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.mkfsF2fsName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for the NTFS formatter, named by AppConfig.mkntfsName.
	 */
	public int checkMkntfs(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.mkntfsName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(mkntfsMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.mkntfsName + " binary, installing the binary again.");
					binaryInstaller.installMkntfs(activity.getAssets());
					retries++;
					checkMkntfs(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.mkntfsName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for the NTFS repair binary, named by AppConfig.ntfsfixName.
	 */
	public int checkNtfsfix(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.ntfsfixName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(ntfsfixMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.ntfsfixName + " binary, installing the binary again.");
					binaryInstaller.installNtfsfix(activity.getAssets());
					retries++;
					checkNtfsfix(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.ntfsfixName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for parted, which uses a literal file name and the partedMd5 hash.
	 */
	public int checkParted(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/parted");
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(partedMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the parted binary, installing the binary again.");
					binaryInstaller.installParted(activity.getAssets());
					retries++;
					checkParted(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", "parted->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for resize2fs, which uses a literal file name and reinstalls through
	 * installResize2fs.
	 */
	public int checkResize2fs(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/resize2fs");
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(resize2fsMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the resize2fs binary, installing the binary again.");
					binaryInstaller.installResize2fs(activity.getAssets());
					retries++;
					checkResize2fs(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", "resize2fs->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for sfdisk, which uses a literal file name and the sfdiskMd5 hash.
	 */
	public int checkSfdisk(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/sfdisk");
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(sfdiskMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the sfdisk binary, installing the binary again.");
					binaryInstaller.installSfdisk(activity.getAssets());
					retries++;
					checkSfdisk(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", "sfdisk->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for tune2fs, whose file name comes from AppConfig.tune2fsName.
	 */
	public int checkTune2fs(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.tune2fsName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(tune2fsMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.tune2fsName + " binary, installing the binary again.");
					binaryInstaller.installTune2fs(activity.getAssets());
					retries++;
					checkTune2fs(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.tune2fsName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for the HFS checker, named by AppConfig.fsckHfsName.
	 */
	public int checkFsckHfs(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.fsckHfsName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(fsckHfsMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.fsckHfsName + " binary, installing the binary again.");
					binaryInstaller.installFsckHfs(activity.getAssets());
					retries++;
					checkFsckHfs(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.fsckHfsName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for the F2FS checker, named by AppConfig.fsckF2fsName.
	 */
	public int checkFsckF2fs(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.fsckF2fsName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(fsckF2fsMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.fsckF2fsName + " binary, installing the binary again.");
					binaryInstaller.installFsckF2fs(activity.getAssets());
					retries++;
					checkFsckF2fs(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.fsckF2fsName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	/**
	 * Same flow for the HFS formatter, named by AppConfig.newfsHfsName.
	 */
	public int checkNewfsHfs(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.newfsHfsName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(newfsHfsMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.newfsHfsName + " binary, installing the binary again.");
					binaryInstaller.installNewfsHfs(activity.getAssets());
					retries++;
					checkNewfsHfs(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.newfsHfsName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
}
