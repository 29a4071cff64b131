package app.partition;

import android.app.Activity;
import android.util.Log;

import java.util.StringTokenizer;

import welmevik.util.AppConfig;

/**
 * Verifies helper binaries in the app's files directory by hashing each with busybox md5sum and
 * comparing against an expected digest, reinstalling from the assets when they differ.
 */
public class BinaryVerifier {
	
	Activity activity;
	AssetInstaller binaryInstaller;
	String filesPath;
	
	/**
	 * Expected lowercase hex MD5 digests, compared with equals, so case and exact length matter; a
	 * digest must change whenever the matching asset is replaced.
	 */
	String rMd5 = "683118d9e8f10f04f66afeb3607a0bfc";
	String partedMd5 = "7755afef1c88cf006dc274e125c6bbf7";
	String resize2fsMd5 = "febb86d0e702149a75cec4e70bbacfc4";
	String sfdiskMd5 = "8e78bedfb53ee0e75394169e3f1949f1";
	String wMd5 = "3146a72f9c3c12f1f9ba5c8742ebcff9";
	String fsckMsdosMd5 = "01bce695ace030cab958f6e36726df8c";
	String mke2fsMd5 = "d27956c7c71842bf659e44cdcb0f5a6c";
	String e2fsckMd5 = "ad406169560555a2916c25a288951186";
	String zMd5 = "4e1ab0d25cc27e29597774c11beb3fa4";
	String xMd5 = "8056bdd2868dd3a5549b5da339bc7014";
	String uMd5 = "44a6fa96ea4c5b4b0bf21c1dbbe23cee";
	String vMd5 = "83953fa1a8aa1f885b062688511ea222";
	String yMd5 = "a032e39450aff67674187fc1f9c2a451";
	String pMd5 = "cacc9347a318879ca28e413eb2d0a748";
	String tMd5 = "c3c511fc9ea06e54131a41320bc6bd79";
	
	public BinaryVerifier(Activity activity) {
		this.activity = activity;
		// Every binary is looked up directly under this directory, so the installer must write to
		// the same place.
		filesPath = activity.getFilesDir().getAbsolutePath();
		binaryInstaller = new AssetInstaller(activity);
	}
	
	// Each check returns 0 when the checksum matches or cannot be computed,
	// and -1 when the binary had to be reinstalled or the retries ran out.
	
	public int checkE2fsck(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			// md5sum prints "<digest>  <path>", so the first whitespace-separated token is the
			// digest.
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/e2fsck");
			StringTokenizer st = new StringTokenizer(md5);
			// If the command produced no output, nextToken throws, the outer catch swallows it,
			// and the method returns 0 as if the binary had matched.
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(e2fsckMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the e2fsck binary, installing the binary again.");
					// Reinstalling overwrites the file, then the recursive call hashes it again
					// with the retry count raised by one.
					binaryInstaller.installE2fsck(activity.getAssets());
					retries++;
					// The result of the recursive check is discarded; after any mismatch this call
					// returns -1 even when the reinstalled copy matches.
					checkE2fsck(retries);
				} catch (Exception e) {
					return -1;
				}
				// A mismatch always yields -1 here, whether the reinstall succeeded or threw.
				return -1;
			}
			else {
				Log.d("WelmeVik", "e2fsck->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	public int checkTBinary(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			// The file name comes from AppConfig, so the name used here and by the installer must
			// stay the same for the hash to find the file.
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.tBinaryName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(tMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.tBinaryName + " binary, installing the binary again.");
					binaryInstaller.installFsckExfat(activity.getAssets());
					retries++;
					checkTBinary(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.tBinaryName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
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
	
	public int checkRBinary(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.rBinaryName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(rMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.rBinaryName + " binary, installing the binary again.");
					binaryInstaller.installMkfsExfat(activity.getAssets());
					retries++;
					checkRBinary(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.rBinaryName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	public int checkWBinary(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.wBinaryName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(wMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.wBinaryName + " binary, installing the binary again.");
					binaryInstaller.installMkfsF2fs(activity.getAssets());
					retries++;
					checkWBinary(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.wBinaryName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	public int checkUBinary(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.uBinaryName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(uMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.uBinaryName + " binary, installing the binary again.");
					binaryInstaller.installMkntfs(activity.getAssets());
					retries++;
					checkUBinary(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.uBinaryName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	public int checkVBinary(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.vBinaryName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(vMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.vBinaryName + " binary, installing the binary again.");
					binaryInstaller.installNtfsfix(activity.getAssets());
					retries++;
					checkVBinary(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.vBinaryName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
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
	
	public int checkPBinary(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.pBinaryName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(pMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.pBinaryName + " binary, installing the binary again.");
					binaryInstaller.installTune2fs(activity.getAssets());
					retries++;
					checkPBinary(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.pBinaryName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	public int checkZBinary(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.zBinaryName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(zMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.zBinaryName + " binary, installing the binary again.");
					binaryInstaller.installFsckHfs(activity.getAssets());
					retries++;
					checkZBinary(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.zBinaryName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	public int checkXBinary(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.xBinaryName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(xMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.xBinaryName + " binary, installing the binary again.");
					binaryInstaller.installFsckF2fs(activity.getAssets());
					retries++;
					checkXBinary(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.xBinaryName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
	
	public int checkYBinary(int retries) {
		if (retries > 5) {
			return -1;
		}
		try {
			String md5 = ShellCommand.executeRaw(AppConfig.busyboxPath+" md5sum " + filesPath + "/" + AppConfig.yBinaryName);
			StringTokenizer st = new StringTokenizer(md5);
			String md5Validate = st.nextToken();
			if (!md5Validate.equals(yMd5)) {
				try {
					Log.d("WelmeVik", "Error in checksum of the " + AppConfig.yBinaryName + " binary, installing the binary again.");
					binaryInstaller.installNewfsHfs(activity.getAssets());
					retries++;
					checkYBinary(retries);
				} catch (Exception e) {
					return -1;
				}
				return -1;
			}
			else {
				Log.d("WelmeVik", AppConfig.yBinaryName + "->Md5:" + md5Validate + " correct");
			}
		} catch (Exception e) {}
		return 0;
	}
}
