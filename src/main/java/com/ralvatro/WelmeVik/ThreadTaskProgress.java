/*
 * Runs one long background job on a worker thread and reports its progress to the UI thread by
 * posting Bundles through the Handler. Which job runs depends on the constructor. With a
 * MyActivity and a Disk, it wipes the disk, creates each partition in disk.partitions, and then
 * formats the partitions marked for it. Otherwise it checks and installs a series of helper
 * binaries from the assets, records each in SharedPreferences and builds the device list. Every
 * report goes through sendMessageInt or sendString, keyed "operation_progress" for the partition
 * job and "install_parted" for the install job, so the handler tells values apart by bundle key
 * and value type.
 */
package com.ralvatro.WelmeVik;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/*
 * Thread task class to controll progress bar and install binaries
 */
public class ThreadTaskProgress extends Thread {

	/**
	 * Handler for the UI thread; every progress message is obtained from and posted to it, so it
	 * must be set before run starts.
	 */
	Handler mHandler;

	/**
	 * Source of the bundled binaries passed to each Validation install call; only the install job
	 * uses it.
	 */
	AssetManager assetsManager;
	/**
	 * Disk whose partitions list drives the partition job; only the third constructor sets it.
	 */
	Disk disk;

	/**
	 * Pause taken once at the start of either job, before any work.
	 */
	int delay = 40; // milliseconds
	/**
	 * Copied into total when the partition job starts.
	 */
	int maxBarValue = 200;

	/**
	 * Non-null only through the third constructor, and run tests it to choose the partition job
	 * over the install job.
	 */
	MyActivity MYactivity = null;
	LoadActivity loadActivity;

	/**
	 * Values for mState; the partition loop repeats while mState is RUNNING.
	 */
	static final int DONE = 0;
	static final int RUNNING = 1;

	int mState;
	int total;
	/**
	 * Set to true before each partition is created in the partition job.
	 */
	static boolean THREAD_MKPART_RUNNING;

	intro introAct = null;

	// Constructor with an argument that specifies Handler on main thread
	// to which messages will be sent by this thread.

	SharedPreferences mPrefs = null;
	/**
	 * Created at the start of the install job from loadActivity; it does every check and install
	 * there and finally builds the device list.
	 */
	Validation validation;

	/**
	 * Leaves both activity fields null, so run takes the install job branch, and keeps the default
	 * thread priority.
	 */
	ThreadTaskProgress(Handler h, AssetManager _assetsManager,
			SharedPreferences myMPrefs) {
		mHandler = h;
		assetsManager = _assetsManager;
		mPrefs = myMPrefs;
	}

	/**
	 * Sets up the install job, with the thread raised to maximum priority.
	 */
	ThreadTaskProgress(Handler h, AssetManager _assetsManager,
			SharedPreferences myMPrefs, LoadActivity myLoadActivity)

	{
		setPriority(Thread.MAX_PRIORITY);
		mHandler = h;
		assetsManager = _assetsManager;
		loadActivity = myLoadActivity;
		mPrefs = myMPrefs;

	}

	/**
	 * Sets up the partition job; MYactivity being non-null is what makes run take that branch.
	 */
	ThreadTaskProgress(Handler h, Disk d, MyActivity myActivity) {
		setPriority(Thread.MAX_PRIORITY);
		mHandler = h;
		disk = d;
		MYactivity = myActivity;
	}

	@Override
	public void run() {

		// Exceptions not handled inside either job land in the final catch, which posts code 7
		// under "install_parted" even when the partition job was running.
		try {
			if (MYactivity != null) {
				mState = RUNNING;
				total = maxBarValue;
				// The body always ends a pass by setting mState to DONE or returning, so one pass
				// ends the loop; a setState call from another thread only matters when the
				// condition is checked again.
				while (mState == RUNNING) {

					// The method Thread.sleep throws an InterruptedException if
					// Thread.interrupt() were to be issued while thread is
					// sleeping; the exception must be caught.
					try {
						// Control speed of update (but precision of delay not
						// guaranteed)
						Thread.sleep(delay);

						// A new Parted is built from the activity for the pass and used for the
						// wipe, creation and formatting.
						Parted parted = new Parted(MYactivity);

						// On that branch the SD card is unmounted first, with 34 posted, and 3
						// seconds are allowed before the disk is wiped.
						if (Utils.isLollipod()) {

							// Unmount sd card
							sendMessageInt("operation_progress", 34);
							Utils.umountSdcard();
							Thread.sleep(3000);
						}

						sendMessageInt("operation_progress", 1);

						// If the wipe fails, an error text is shown for 5 seconds, then -1 is
						// posted and the job ends without creating any partition.
						if (!parted.deleteEntireDisk()) {
							// When the error constant contains "being", the localized no-SD-card
							// text is shown in place of the raw error constant.
							if (Constants.MSG_ERROR_DELETING_PARTITION.contains("being")) {
								sendString(
										MYactivity
												.getString(R.string.MSG_NO_SD_CARD),
										"operation_progress");

							} else {
								// Send error message.
								sendString(
										Constants.MSG_ERROR_DELETING_PARTITION,
										"operation_progress");
							}
							Thread.sleep(5000);
							sendMessageInt("operation_progress", -1);
							return;
						}

						// Kernel device list not updated: wait until the user
						// extracts the SD card
						if (!Utils.checkKernelDevicesUpdated()) {

							// Posts -5 so the UI can ask the user to remove the card, then polls
							// once per second until MyActivity.USER_EXTRACT_SDCARD becomes true;
							// the flag is cleared first so a value left over from an earlier run
							// cannot skip the wait.
							sendMessageInt("operation_progress", -5);

							MyActivity.USER_EXTRACT_SDCARD = false;

							while (MyActivity.USER_EXTRACT_SDCARD != true) {
								sleep(1000);
							}
						}

						// Partitioning starts only after the wipe succeeded and, when the kernel
						// list was stale, after the user confirmed the card removal.
						sendMessageInt("operation_progress", 2);

						/* Make Partitions */
						parted.configurePartitions(disk);

						// All partitions are created before any is formatted; each message shows
						// position, filesystem name and size, so a 512 MB partition ends with
						// "Size: 512 MB" in the localized wording.
						for (Partition myPart : disk.partitions) {

							sendString(
									MYactivity
											.getString(R.string.MSG_MAKING_PARTITION)
											+ myPart.getPosition()
											+ "\n"
											+ "Filesystem: "
											+ parted.getNameFs(myPart.getFs())
											+ "\n"
											+ MYactivity
													.getString(R.string.MSG_SIZE)
											+ ": " + myPart.getSize() + " MB",
									"operation_progress");

							THREAD_MKPART_RUNNING = true;
							// Make partition.
							if (!parted.makePartitionFdisk(myPart)) {
								// Send error message.
								sendString(Constants.MSG_ERROR_MAKE_PARTITIONS,
										"operation_progress");
								// The error text stays up for 5 seconds before -2 is posted.
								Thread.sleep(5000);
								sendMessageInt("operation_progress",
										-2);
								// Stops the whole sequence after the first failure; no partition
								// is formatted.
								mState = DONE;
								return;
							} else {
								// A 2-second pause follows each created partition before the next
								// one is started.
								Thread.sleep(2000);
							}
						}

						// Second pass over the same list; a partition whose format flag is false
						// is still announced but is not formatted.
						for (Partition myPart : disk.partitions) {
							sendString(
									MYactivity
											.getString(R.string.MSG_FORMAT_PARTITION)
											+ myPart.getPosition()
											+ "\n"
											+ "Filesystem: "
											+ parted.getNameFs(myPart.getFs())
											+ "\n"
											+ MYactivity
													.getString(R.string.MSG_SIZE)
											+ ": " + myPart.getSize() + " MB",
									"operation_progress");
							Log.d("Welmevik--->Goto Format", "stdout:");

							// Formatting fs
							// If it is necessary to format the partition
							if (myPart.format) {

								// Each formatting call receives this thread's handler and
								// Constants.MAIN_MODE; a failure shows the error for 7 seconds and
								// posts -2.
								if (!parted.formatPartition(myPart, mHandler,
										Constants.MAIN_MODE)) {

									// Send error message
									sendString(
											Constants.MSG_ERROR_MAKE_PARTITIONS,
											"operation_progress");
									Thread.sleep(7000);

									sendMessageInt(
											"operation_progress", -2);

								}
							}
						}

						// Code 4 is posted only after both passes have gone through every
						// partition.
						sendString("Finalize Partition...",
								"operation_progress");
						sendMessageInt("operation_progress", 4);
						// Ends the outer while after a single pass.
						mState = DONE;

					} catch (InterruptedException e) {
						// An interrupt reports failure code -2 and ends the loop.
						sendMessageInt("operation_progress", -2);
						mState = DONE;
						Log.e("ERROR", "Thread was Interrupted");
					}

				}

			}

			else {
				// Install job; it uses loadActivity and mPrefs as given by the second constructor.
				try {
					Thread.sleep(delay);
					validation = new Validation(loadActivity);
					sendString(
							loadActivity.getString(R.string.MSG_WAIT_PLEASE),
							"install_parted");

					Utils utils = new Utils();
					utils.getContextPath(loadActivity);
					// Every key is only staged in this editor and saved by the single commit near
					// the end; any return before that leaves all staged keys unsaved.
					SharedPreferences.Editor editor = mPrefs.edit();

					// Deletion runs before any check, so every check below sees the binary
					// directory after this deletion.
					Utils.deleteAllBinaryFiles(loadActivity); // DELETE ALL FILES

					// Each tool follows the same pattern: if its check fails, a step code is
					// posted and the asset is installed. A result of -1 shows two error texts 3
					// seconds apart and posts 7. Otherwise, and also when the tool is already
					// present, a preference key records the tool name.
					if (!validation.isPartedInstalled()) {

						sendMessageInt("install_parted", 1);// SEND TO
																	// POSITION
																	// 2 Parted
																	// progress
																	// bar
						int ret = validation.installParted(assetsManager);
						// For parted, busybox and resize2fs a failed install also returns at once,
						// so later tools are not checked and nothing is committed.
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components send mail to developer.:(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); 

							return;	
						} else {
							editor.putString("PARTED", "parted");
						} 
					} else {
						editor.putString("PARTED", "parted");
					}

					//for binary busybox
					if (!validation.isBusyBoxInstalled()) {

						sendMessageInt("install_parted", 8);// SEND TO POSITION busybyx progress bar
						int ret = validation.installBusybox(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components send mail to developer.:(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); 

							return;
						} else {
							editor.putString("BUSYBOX", "busybox");

						}
					} else {
						editor.putString("BUSYBOX", "busybox");
					}

					// this will check what architecture is the processor
					utils.getArchProcessor();

					// When Constants.ARCH_PROCESSOR equals "ARMv6" after the call above, all
					// binary files are deleted again, after parted and busybox were already
					// handled.
					if (Constants.ARCH_PROCESSOR.equals("ARMv6")){
						// If it is ARM v6 then delete all the files
						Utils.deleteAllBinaryFiles(loadActivity);
					}

					if (!validation.isResize2fInstalled()) {

						sendMessageInt("install_parted", 9);// Send to position resizef2fs progress bar
						int ret = validation.installResize2fs(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components send mail to developer.:(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); 
							return;
						} else {
							editor.putString("RESIZE2FS", "resize2fs");
						}
					} else {
						editor.putString("RESIZE2FS","resize2fs");
					}

					// Step codes do not follow install order: sfdisk posts 3, fsck_msdos 6, mke2fs
					// 2 and e2fsck 5.
					if (!validation.isSfdiskInstalled()) {

						sendMessageInt("install_parted", 3);
						int ret = validation.installSfdisk(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components :(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); 
						} else {
							editor.putString("SFDISK", "sfdisk");
						}
					} else {
						editor.putString("SFDISK", "sfdisk");
					}

					// check fsckmsdos
					if (!validation.checkFsckMsdos()) {
						sendMessageInt("install_parted", 6);
						int ret = validation.installFsckMsdos(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components :(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); // ERROR
						} else {
							editor.putString("FSCKMSDOS", "fsck_msdos");
						}
					} else {
						editor.putString("FSCKMSDOS","fsckmsdos");
					}

					// install mke2fs if it is missing
					if (!validation.checkMke2fs()) {
						sendMessageInt("install_parted", 2);
						int ret = validation.installMke2fs(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components :(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7);
						} else {
							editor.putString("MKE2FS", "mke2fs");
						}
					} else {
						editor.putString("MKE2FS", "mke2fs");
					}

					// check e2fsck
					if (!validation.checkE2Fsck()) {
						sendMessageInt("install_parted", 5);
						int ret = validation.installE2fsck(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components :(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); 
						} else {
							editor.putString("E2FSCK", "e2fsck");
						}
					} else {
						editor.putString("E2FSCK", "e2fsck");
					}

					// The six library checks below run only when Utils.isLollipod() is false; they
					// post step codes 10 to 15 in turn.
					if (!Utils.isLollipod()) 
					{
					// check libext2_blkid
					if (!validation.checkLibext2_blkid()) {
						sendMessageInt("install_parted", 10);
						int ret = validation.installLibext2_blkid(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components :(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); 
						} else {
							editor.putString("PREF_LIBEXT2_BLKID",
									Constants.NAME_LIBEXT2_BLKID);
						}
					} else {
						editor.putString("PREF_LIBEXT2_BLKID",
								Constants.NAME_LIBEXT2_BLKID);
					}

					// check libext2_com_err
					if (!validation.checkLibext2_com_err()) {
						sendMessageInt("install_parted", 11);
						int ret = validation.installLibext2_com_err(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components :(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); // ERROR
						} else {
							editor.putString("PREF_LIBEXT2_COM_ERR",
									Constants.NAME_LIBEXT2_COM_ERR);
						}
					} else {
						editor.putString("PREF_LIBEXT2_COM_ERR",
								Constants.NAME_LIBEXT2_COM_ERR);
					}

					// check libext2_e2p
					if (!validation.checkLibext2_e2p()) {
						sendMessageInt("install_parted", 12);
						int ret = validation.installLibext2_e2p(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components :(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); 
						} else {
							editor.putString("PREF_LIBEXT2_E2P",
									Constants.NAME_LIBEXT2_E2P);
						}
					} else {
						editor.putString("PREF_LIBEXT2_E2P",
								Constants.NAME_LIBEXT2_E2P);
					}

					// check libext2_profile
					if (!validation.checkLibext2_profile()) {
						sendMessageInt("install_parted", 13);
						int ret = validation.installLibext2_profile(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components :(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); // ERROR
						} else {
							editor.putString("PREF_LIBEXT2_PROFILE",Constants.NAME_LIBEXT2_PROFILE);
						}
					} else {
						editor.putString("PREF_LIBEXT2_PROFILE",
								Constants.NAME_LIBEXT2_PROFILE);
					}

					// check libext2_uuid
					if (!validation.checkLibext2_uuid()) {
						sendMessageInt("install_parted", 14);
						int ret = validation.installLibext2_uuid(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components :(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); // ERROR
						} else {
							// The uuid and libext2fs keys store the RENAME_ constants, while the
							// other four libraries store NAME_ constants.
							editor.putString("PREF_LIBEXT2_UUID",Constants.RENAME_LIBEXT2_UUID);
						}
					} else {
						editor.putString("PREF_LIBEXT2_UUID",Constants.RENAME_LIBEXT2_UUID);
					}

					// check libext2fs
					if (!validation.checkLibext2fs()) {
						sendMessageInt("install_parted", 15);
						int ret = validation.installLibext2fs(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components :(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7);
						} else {
							editor.putString("PREF_LIBEXT2FS",Constants.RENAME_LIBEXT2FS);
						}
					} else {
						editor.putString("PREF_LIBEXT2FS",Constants.RENAME_LIBEXT2FS);
					}
				}

					// From here each tool's failed install returns at once; tune2fs posts 16 and
					// each NTFS and exFAT tool posts 17.
					if (!validation.isTune2fsInstalled()) {
						sendMessageInt("install_parted", 16); 
						int ret = validation.installTune2fs(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components send mail to developer.:(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); // ERROR
							return;
						} else {
							editor.putString("TUNE2FS", "tune2fs");
						}
					} else {
						editor.putString("TUNE2FS", "tune2fs");
					}

					if (!validation.isMkfsNtfsInstalled()) {
						sendMessageInt("install_parted", 17); 
						int ret = validation.installMkfsNtfs(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components send mail to developer.:(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); // ERROR
							return;
						} else {
							editor.putString("MKFSNTFS","mkfs.ntfs");
						}
					} else {
						editor.putString("MKFSNTFS","mkfs.ntfs");
					}

					if (!validation.isExfatInstalled()) {
						sendMessageInt("install_parted", 17); 
						int ret = validation.installMkexfat(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components send mail to developer.:(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); // ERROR
							return;
						} else {
							editor.putString("MKEXFAT","mkexfat");
						}
					} else {
						editor.putString("MKEXFAT","mkexfat");
					}

					if (!validation.isExfatFsckInstalled()) {
						sendMessageInt("install_parted", 17); 
						int ret = validation.installExfatck(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components send mail to developer.:(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); // ERROR
							return;
						} else {
							editor.putString("EXFATFSCK","exfatck");
						}
					} else {
						editor.putString("EXFATFSCK","exfatck");
					}

					if (!validation.isMkntfsInstalled()) {
						sendMessageInt("install_parted", 17); 
						int ret = validation.installMkntfs(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components send mail to developer.:(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); 
							return;
						} else {
							editor.putString("MKNTFS","mkntfs");
						}
					} else {
						editor.putString("MKNTFS","mkntfs");
					}

					if (!validation.isNtfsfixInstalled()) {
						sendMessageInt("install_parted", 17); 
						int ret = validation.installNtfsfix(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components send mail to developer.:(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); 
							return;
						} else {
							editor.putString("NTFSFIX","ntfsfix");
						}
					} else {
						editor.putString("NTFSFIX",	"ntfsfix");
					}

					// F2FS
					if (!validation.isMkfsf2fsInstalled()) {
						// Both F2FS tools post 8, the same code busybox uses, and their keys come
						// from Constants.PREF_ names rather than literal strings.
						sendMessageInt("install_parted", 8); 
						int ret = validation.installMkfsf2fs(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components send mail to developer.:(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7);
							return;
						} else {
							editor.putString(Constants.PREF_MKFS2F,"mkfs2fs");
						}
					} else {
						editor.putString(Constants.PREF_MKFS2F,"mkfs2fs");
					}
					if (!validation.isFsckf2fsInstalled()) {
						sendMessageInt("install_parted", 8);
						int ret = validation.installfsckf2fs(assetsManager);
						if (ret == -1) {
							sendString(Constants.MSG_ERROR_INSTALLING,"install_parted");
							Thread.sleep(3000);
							sendString("¡FATAL ERROR! The app can´t install the required components send mail to developer.:(","install_parted");
							Thread.sleep(3000);
							sendMessageInt("install_parted", 7); 
							return;
						} else {
							editor.putString(Constants.PREF_FSCKF2FS,"fsckf2fs");
						}
					} else {
						editor.putString(Constants.PREF_FSCKF2FS,"fsckf2fs");
					}

					// Saves every key staged since the editor was created in one synchronous
					// write.
					editor.commit();
					sendString("Detecting devices, please wait...","install_parted");


					/**
					 * Retrieve internal and external disks used by the phone
					 * */
					validation.makeListDevices(); 

					// Final success sequence: the restart notice stays for 1 second, then 4 is
					// posted.
					sendString("¡¡The WelmeVik needs to restart!!",	"install_parted");
					Thread.sleep(1000);
					sendMessageInt("install_parted", 4); // END OK
				} catch (Exception e)
				{ 
					// Any exception inside the install job also ends with the restart text and
					// code 4 before it is reported; an interrupt during this sleep goes to the
					// outer catch instead.
					sendString("¡Restarting Application!", "install_parted");
					Thread.sleep(1000);
					sendMessageInt("install_parted", 4); // END OK

					ReportLog.doReport("ThreadTaskProgress.run_intro", e);
				}

			}

		} catch (Exception e) {

			sendMessageInt("install_parted", 7);
			ReportLog.doReport("ThreadTaskProgress.run", e);
			// Marks the partition loop finished in case the exception came from it.
			mState = DONE;
		}

	}

	// Send message to main thread to inform of progress update
	// needed for the progressbar
	public void sendMessageInt(String type, int myHandler) {
		// Each call builds a fresh Bundle holding one int under the given key, e.g.
		// sendMessageInt("install_parted", 4) sends {install_parted=4}. Send failures are reported
		// and swallowed so the job goes on.
		try {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt(type, myHandler);
			msg.setData(b);
			mHandler.sendMessage(msg);
		} catch (Exception e) {

			ReportLog.doReport("ThreadTaskProgress.sendMessageInt", e);
		}
	}

	/**
	 * Arguments run text first and key second, the reverse of sendMessageInt; the bundle holds one
	 * String, e.g. {operation_progress="Finalize Partition..."}.
	 */
	public void sendString(String msgHandler, String groupMessage) {
		try {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString(groupMessage, msgHandler);
			msg.setData(b);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			ReportLog.doReport("ThreadTaskProgress.sendString", e);
		}
	}

	/**
	 * Lets another thread set mState; the partition loop reads it only when it re-tests its
	 * condition after a pass.
	 */
	public void setState(int state) {
		mState = state;
	}

}
