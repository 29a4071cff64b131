/*
 * Checks the helper binaries in the app's files directory by running busybox md5sum on each one
 * and comparing the digest with a digest held in a field. Each checkX method follows the same
 * pattern: it hashes the file, and on a mismatch it asks Installer to install that binary again
 * from the activity's assets, then calls itself with attempt raised by one, stopping once attempt
 * passes 5. The methods share only the files path, the expected digests and the Installer built in
 * the constructor, so they can be called in any order. getMd5 returns the raw md5sum output for
 * any path it is given.
 */
package com.ralvatro.WelmeVik.business;

import android.app.Activity;
import android.util.Log;

import com.ralvatro.WelmeVik.utils.Constants;

import java.util.StringTokenizer;

public class Md5Check {

	Activity activity;
	/**
	 * Absolute path of the activity's internal files directory, set once in the constructor; each
	 * check hashes filesPath plus "/" plus the binary's name, so the binaries are looked for
	 * directly in that folder.
	 */
	String filesPath;

	/**
	 * Expected digests, one per binary, compared with String.equals against the first token of
	 * md5sum output. The comparison is case-sensitive, so a digest must match md5sum's printed
	 * form exactly, and a binary replaced in the assets needs its digest updated here or its check
	 * reinstalls it on every call.
	 */
	String partedMd5 = "7755afef1c88cf006dc274e125c6bbf7";
	String resize2fsMd5 = "febb86d0e702149a75cec4e70bbacfc4";
	String sfdiskMd5 = "8e78bedfb53ee0e75394169e3f1949f1";
	String fsckMsdosMd5 = "01bce695ace030cab958f6e36726df8c";
	String mke2fsMd5 = "d27956c7c71842bf659e44cdcb0f5a6c";
	String e2fsckMd5 = "ad406169560555a2916c25a288951186";
	String tune2fsMd5 = "cacc9347a318879ca28e413eb2d0a748";
	String mkexfatMd5 = "683118d9e8f10f04f66afeb3607a0bfc";
	String exfatckMd5 = "c3c511fc9ea06e54131a41320bc6bd79";
	String mkntfsMd5 = "44a6fa96ea4c5b4b0bf21c1dbbe23cee";
	String ntfsfixMd5 = "83953fa1a8aa1f885b062688511ea222";
	String mkfsf2fsMd5 = "3146a72f9c3c12f1f9ba5c8742ebcff9";
	String fsckf2fsMd5 = "8056bdd2868dd3a5549b5da339bc7014";
	String newfsHfsMd5 = "a032e39450aff67674187fc1f9c2a451";
	String fsckHfsMd5= "4e1ab0d25cc27e29597774c11beb3fa4";
	
	/**
	 * Built with the same activity, so a reinstall reads from that activity's assets.
	 */
	Installer installer;

	/**
	 * Needs a non-null activity, because getFilesDir is called at once.
	 */
	public Md5Check(Activity activity) {
		this.activity = activity;
		filesPath = activity.getFilesDir().getAbsolutePath();
		
		installer = new Installer(activity);
	}

	/**
	 * Returns 0 when the digest matches or when hashing itself fails, and -1 when attempt is above
	 * 5, when the digest differs, or when the reinstall throws. For example, starting at 0 with a
	 * file that never matches, md5sum and the reinstall run for attempts 0 through 5, and the call
	 * with 6 returns -1 at once, so there are six reinstalls in all.
	 */
	public int checkE2fsck(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			// md5sum prints the digest, then whitespace, then the path, so the next lines split
			// the output on whitespace and keep the first token.
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN
					+ " md5sum " + filesPath + "/e2fsck");
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			// An empty output makes nextToken throw NoSuchElementException, and a null output
			// makes the tokenizer throw; the outer catch turns either into 0, the same value as a
			// match.
			String md5 = tokens.nextToken();
			if (md5.equals(e2fsckMd5))
				Log.d("WelmeVik", "e2fsck->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the e2fsck binary, installing the binary again.");
					installer.installE2fsck(activity.getAssets());
					// The nested call repeats the reinstall and check on each further mismatch,
					// but its return value is not used, so this call reports -1 for any first
					// mismatch even when the fresh copy then matches.
					checkE2fsck(attempt + 1);
					return -1;
				} catch (Exception e) {
					// An exception from the install or from the nested check ends the retries with
					// -1.
					return -1;
				}
			}
		} catch (Exception e) {
			// Reached when the shell call or the tokenizing fails, before any comparison is made.
			return 0;
		}
		return 0;
	}

	/**
	 * Same steps as checkE2fsck, but the file name comes from Constants.ASSET_FSCK_EXFAT and the
	 * reinstall uses installFsckExfat. The name in the path, the log text and the installer method
	 * must stay in step, or a mismatch would reinstall a different file than the one hashed.
	 */
	public int checkExfatck(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/" +  Constants.ASSET_FSCK_EXFAT);
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(exfatckMd5))
				Log.d("WelmeVik", Constants.ASSET_FSCK_EXFAT+"->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the " + Constants.ASSET_FSCK_EXFAT + " binary, installing the binary again.");
					installer.installFsckExfat(activity.getAssets());
					checkExfatck(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * Same steps as checkE2fsck for the fsck_msdos file, with its name written here as a literal.
	 */
	public int checkFsckMsdos(int attempt) {
		if (attempt > 5)
			return -1;
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN
					+ " md5sum " + filesPath + "/fsck_msdos");
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(fsckMsdosMd5))
				Log.d("WelmeVik", "fsck_msdos->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the fsck_msdos binary, installing the binary again.");
					installer.installFsckMsdos(activity.getAssets());
					checkFsckMsdos(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * Same steps as checkE2fsck for the mke2fs file, named by a literal and reinstalled by
	 * installMke2fs.
	 */
	public int checkMke2fs(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/mke2fs");
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(mke2fsMd5))
				Log.d("WelmeVik", "mke2fs->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the mke2fs binary, installing the binary again.");
					installer.installMke2fs(activity.getAssets());
					checkMke2fs(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * Same steps as checkE2fsck, with the name taken from Constants.ASSET_MKEXFAT and compared
	 * with mkexfatMd5.
	 */
	public int checkMkexfat(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/" +  Constants.ASSET_MKEXFAT);
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(mkexfatMd5))
				Log.d("WelmeVik", Constants.ASSET_MKEXFAT+"->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the " + Constants.ASSET_MKEXFAT +" binary, installing the binary again.");
					installer.installMkexfat(activity.getAssets());
					checkMkexfat(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * Same steps as checkE2fsck, with the name taken from Constants.ASSET_MKFS2F and compared with
	 * mkfsf2fsMd5.
	 */
	public int checkMkfsf2fs(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/" +  Constants.ASSET_MKFS2F);
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(mkfsf2fsMd5))
				Log.d("WelmeVik", Constants.ASSET_MKFS2F+"->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the " + Constants.ASSET_MKFS2F + " binary, installing the binary again.");
					installer.installMkfsf2fs(activity.getAssets());
					checkMkfsf2fs(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * Same steps as checkE2fsck, with the name taken from Constants.ASSET_MKNTFS and reinstalled
	 * by installMkntfs.
	 */
	public int checkMkntfs(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/" +  Constants.ASSET_MKNTFS);
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(mkntfsMd5))
				Log.d("WelmeVik", Constants.ASSET_MKNTFS+"->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the " + Constants.ASSET_MKNTFS + " binary, installing the binary again.");
					installer.installMkntfs(activity.getAssets());
					checkMkntfs(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * Same steps as checkE2fsck, with the name taken from Constants.ASSET_NTFSFIX and compared
	 * with ntfsfixMd5.
	 */
	public int checkNtfsfix(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/" + Constants.ASSET_NTFSFIX);
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(ntfsfixMd5))
				Log.d("WelmeVik", Constants.ASSET_NTFSFIX+"->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the " + Constants.ASSET_NTFSFIX + " binary, installing the binary again.");
					installer.installNtfsfix(activity.getAssets());
					checkNtfsfix(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * Same steps as checkE2fsck for the parted file, named by a literal and compared with
	 * partedMd5.
	 */
	public int checkParted(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/parted");
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(partedMd5))
				Log.d("WelmeVik", "parted->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the parted binary, installing the binary again.");
					installer.installParted(activity.getAssets());
					checkParted(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * Same steps as checkE2fsck for the resize2fs file, named by a literal and reinstalled by
	 * installResize2fs.
	 */
	public int checkResize2fs(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/resize2fs");
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(resize2fsMd5))
				Log.d("WelmeVik", "resize2fs->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the resize2fs binary, installing the binary again.");
					installer.installResize2fs(activity.getAssets());
					checkResize2fs(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * Same steps as checkE2fsck for the sfdisk file, named by a literal and compared with
	 * sfdiskMd5.
	 */
	public int checkSfdisk(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/sfdisk");
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(sfdiskMd5))
				Log.d("WelmeVik", "sfdisk->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the sfdisk binary, installing the binary again.");
					installer.installSfdisk(activity.getAssets());
					checkSfdisk(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * Same steps as checkE2fsck, with the name taken from Constants.ASSET_TUNE2FS and compared
	 * with tune2fsMd5.
	 */
	public int checkTune2fs(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/" +  Constants.ASSET_TUNE2FS);
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(tune2fsMd5))
				Log.d("WelmeVik", Constants.ASSET_TUNE2FS+"->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the " + Constants.ASSET_TUNE2FS + " binary, installing the binary again.");
					installer.installTune2fs(activity.getAssets());
					checkTune2fs(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * Same steps as checkE2fsck, with the name taken from Constants.ASSET_FSCK_HFS and reinstalled
	 * by installfsck_hfs.
	 */
	public int checkfsck_hfs(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/" +  Constants.ASSET_FSCK_HFS);
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(fsckHfsMd5))
				Log.d("WelmeVik", Constants.ASSET_FSCK_HFS+"->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the " + Constants.ASSET_FSCK_HFS + " binary, installing the binary again.");
					installer.installfsck_hfs(activity.getAssets());
					checkfsck_hfs(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}
	
	/**
	 * Same steps as checkE2fsck, with the name taken from Constants.ASSET_FSCKF2FS and compared
	 * with fsckf2fsMd5.
	 */
	public int checkfsckf2fs(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/" +  Constants.ASSET_FSCKF2FS);
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(fsckf2fsMd5))
				Log.d("WelmeVik", Constants.ASSET_FSCKF2FS+"->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the " + Constants.ASSET_FSCKF2FS + " binary, installing the binary again.");
					installer.installfsckf2fs(activity.getAssets());
					checkfsckf2fs(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}
	
	/**
	 * Same steps as checkE2fsck, with the name taken from Constants.ASSET_NEWFS_HFS and
	 * reinstalled by installnewfs_hfs.
	 */
	public int checknewfs_hfs(int attempt) {
		if (attempt > 5) {
			return -1;
		}
		try {
			String md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ filesPath + "/" + Constants.ASSET_NEWFS_HFS);
			StringTokenizer tokens = new StringTokenizer(md5_partial);
			String md5 = tokens.nextToken();
			if (md5.equals(newfsHfsMd5))
				Log.d("WelmeVik",  Constants.ASSET_NEWFS_HFS+"->Md5:" + md5 + " correct");
			else {
				try {
					Log.d("WelmeVik",
							"Error in checksum of the " + Constants.ASSET_NEWFS_HFS + " binary, installing the binary again.");
					installer.installnewfs_hfs(activity.getAssets());
					checknewfs_hfs(attempt + 1);
					return -1;
				} catch (Exception e) {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}
	
	

	/**
	 * Unlike the checks, this returns the whole md5sum output, the digest followed by the path,
	 * rather than the digest alone, so callers must split it themselves. Nothing is compared or
	 * reinstalled here.
	 */
	public String getMd5(String partition) {
		String md5_partial = "";
		try {
			md5_partial = ShellOld.exec(Constants.BUSYBOX_BIN + " md5sum "
					+ partition);

		} catch (Exception e) {

		}
		// Holds "" when exec throws, since the catch leaves the initial value in place.
		return md5_partial;
	}

}
