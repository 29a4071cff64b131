/*
 * Copies the bundled disk and filesystem tools from the app's assets into the app's private files
 * folder, and picks the block device path for the card. installAllBinaries first writes every
 * destination path into static Constants fields, then runs the install methods in a fixed order.
 * Each install method posts a progress message to the Handler and then copies one asset.
 * getSdcardDevice reads the saved "DEVICE_BLOCK" preference, checks it through Utils, falls back
 * to getBestDevice or the built-in card, and writes the final choice back to preferences.
 * Preferences and the activity are only set by the constructors that take an activity.
 */
package com.ralvatro.WelmeVik.business;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.ralvatro.WelmeVik.activities.IntroActivity;
import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.ReportLog;
import com.ralvatro.WelmeVik.utils.Utils;

import java.util.List;

public class Installer {
    /**
     * Supplies the default SharedPreferences, the app files folder in installAllBinaries, and the
     * context for the device checks in getSdcardDevice.
     */
    Activity activity;
    IntroActivity introActivity;
    /**
     * Receives install progress messages; set only by the two-argument constructor.
     */
    Handler handler;
    SharedPreferences preferences;

    /**
     * Leaves every field null, so only methods that use neither preferences nor the activity, such
     * as getBestDevice and checkGrepAwk, can run on an instance built this way.
     */
    public Installer() {

    }

    /**
     * The handler stays null here, so sendInstallMessage fails inside its try block and reports
     * the error instead of posting anything.
     */
    public Installer(Activity activity) {
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
    }

    public Installer(IntroActivity activity, Handler handler) {
        // The IntroActivity is stored in the general activity field, which every other method
        // reads.
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.handler = handler;
    }

    /**
     * Send Message back to activity
     *
     * @param processId process ID
     * @param message   message to send back
     */
    private void sendInstallMessage(final int processId, final String message) {
        // The catch also covers a null handler, so a failed progress message never stops an
        // install.
        try {
            Message msg = this.handler.obtainMessage();
            Bundle bundle = new Bundle();
            // The receiving handler reads the process id and the text under these two bundle keys.
            bundle.putInt("context_process", processId);

            bundle.putString("binary_install", message);

            msg.setData(bundle);
            this.handler.sendMessage(msg);
        } catch (Exception ex) {
            ReportLog.doReport("ThreadPartitionSdcard.sendMessage", ex);
        }
    }

    /**
     * Returns false as soon as exec throws for either command; grep runs first, so awk is not
     * tried if grep fails.
     */
    public Boolean checkGrepAwk ()
    {
        try {
            ShellOld.exec("grep");
            ShellOld.exec("awk");


        }catch ( Exception ex)
        {
            return false;
        }
        return true;
    }

    public String getBestDevice(List<String> listDevices, SharedPreferences _preferences) {

        // Returned whenever no listed device can be chosen.
        String result = "/dev/block/mmcblk1";

        try {

            String stringPreference = _preferences.getString("", "");

            // A saved value is used only if it also appears in Constants.DEVICES_LIST.
            if (!stringPreference.equals("") && (Constants.DEVICES_LIST.contains(stringPreference))) {
                return stringPreference;
            }
            stringPreference = _preferences.getString("", "");

            if (!stringPreference.equals("") && (Constants.DEVICES_LIST.contains(stringPreference))) {
                return stringPreference;
            }

            // Otherwise the first list entry wins if it is non-null and non-empty. For example, a
            // list starting with "/dev/block/mmcblk0" yields that path, and an empty list yields
            // the default.
            if (Constants.DEVICES_LIST.size() == 0) {
                return result;
            }
            String strTemp = Constants.DEVICES_LIST.get(0);

            if (strTemp == null) {
                return result;
            }
            if (strTemp.equals("")) {
                return result;
            }
            result = strTemp;
        } catch (Exception ex) {
            // result is only reassigned on the last step, so any exception returns the default
            // path.
            ReportLog.doReport("Parted.getBestDevice", ex);
        }
        return result;
    }

    public String getSdcardDevice(final boolean checkPreference) {

        String result = "";
        Activity myActvity = this.activity;
        // Reset on every call so that a true value from an earlier device does not carry over; it
        // is set again only on the label-accepted path below.
        Constants.UNRECOGNISED_PARTITION_TABLE = false;

        // Falls back to introActivity when no activity was given.
        if (myActvity == null) {
            myActvity = this.introActivity;
        }
        try {

            String builtinCard = "/dev/block/mmcblk1";
            String currentsetPref = "";

            // Passing false ignores the saved device, which sends control straight to
            // getBestDevice.
            if (checkPreference) {
                currentsetPref = preferences.getString("DEVICE_BLOCK", "");
            } else {
                currentsetPref = "";
            }

            // An empty value or "/dev/block/null" counts as no saved device.
            if (currentsetPref == null || currentsetPref.equals("") || currentsetPref.equals("/dev/block/null")) {

                currentsetPref = this.getBestDevice(Constants.DEVICES_LIST, preferences);

            } else {

                Utils utils = new Utils();
                int exitcode = utils.checkIsValidDevice(currentsetPref, myActvity);
                // Exit codes 0 and -2 keep the saved device unchanged. -1 goes to the label check.
                // Any other code tries the built-in card. For example, code 3 followed by a 0 for
                // "/dev/block/mmcblk1" gives that path.
                if (exitcode != 0 && exitcode != -2) {
                    if (exitcode == -1) {
                        // Partition table could not be read: keep the device only if its label is accepted anyway

                        boolean answer = utils.checkDeviceInvalidLabel(currentsetPref, myActvity);

                        if (answer) {
                            Constants.UNRECOGNISED_PARTITION_TABLE = true;
                        } else {
                            currentsetPref = "";
                        }
                    } else {
                        int exitcode2 = utils.checkIsValidDevice(builtinCard, myActvity);

                        if (exitcode2 == 0) {
                            // Fall back to the built-in card
                            currentsetPref = builtinCard;
                        } else {
                            currentsetPref = "";
                        }
                    }
                }
            }
            // Saved even when empty. A later call then finds an empty preference and goes to
            // getBestDevice.
            result = currentsetPref;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DEVICE_BLOCK", result);
            editor.commit();
        } catch (Exception ex) {
            // The stored value is "" unless the failure happened after result was assigned, such
            // as while committing.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DEVICE_BLOCK", result);
            editor.commit();
        }
        return result;
    }

    /**
     * Install all binaries needed by the app from the assets
     */
    public int installAllBinaries(AssetManager assetManager, Handler handler) {
        // The paths must be set before the install methods below run, because each copy target is
        // read from these fields. The trailing "/" lets plain file names be appended.
        Constants.PATH_FOLDER_CONTEXT = activity.getApplicationContext().getFilesDir() + "/";
        Constants.BUSYBOX_BIN = Constants.PATH_FOLDER_CONTEXT + "busybox";
        Constants.EXEC_PARTED = Constants.PATH_FOLDER_CONTEXT + "parted";
        Constants.RESIZEFS2_BIN = Constants.PATH_FOLDER_CONTEXT + "resize2fs";
        Constants.EXEC_SFDISK = Constants.PATH_FOLDER_CONTEXT + "sfdisk";
        Constants.EXEC_FSCKMSDOS = Constants.PATH_FOLDER_CONTEXT + "fsck_msdos";
        Constants.EXEC_MKE2FS = Constants.PATH_FOLDER_CONTEXT + "mke2fs";
        Constants.EXEC_E2FSCK = Constants.PATH_FOLDER_CONTEXT + "e2fsck";
        Constants.EXEC_TUNE2FS = Constants.PATH_FOLDER_CONTEXT + "tune2fs";
        Constants.EXEC_MKNTFS_CUSTOM = Constants.PATH_FOLDER_CONTEXT + "mkfs.ntfs";
        Constants.EXEC_MKEXFAT = Constants.PATH_FOLDER_CONTEXT + "mkfs.exfat";
        Constants.EXEC_FSCK_EXFAT = Constants.PATH_FOLDER_CONTEXT + "fsck.exfat";

        Constants.EXEC_MKNTFS = Constants.PATH_FOLDER_CONTEXT + "mkntfs";
        Constants.EXEC_NTFSFIX = Constants.PATH_FOLDER_CONTEXT + "ntfsfix";
        Constants.EXEC_MKFS2F = Constants.PATH_FOLDER_CONTEXT + "mkfs.f2fs";
        Constants.EXEC_FSCKF2FS = Constants.PATH_FOLDER_CONTEXT + "fsck.f2fs";

        Constants.EXEC_NEWFS_HFS = Constants.PATH_FOLDER_CONTEXT + "newfs_hfs";
        Constants.EXEC_FSCK_HFS = Constants.PATH_FOLDER_CONTEXT + "fsck_hfs";

        // Runs in this order, one after another. The copy results are not combined, so the method
        // returns 0 whatever each copy reports.
        this.installBusybox(assetManager);
        this.installParted(assetManager);

        this.installResize2fs(assetManager);
        this.installSfdisk(assetManager);
        this.installFsckMsdos(assetManager);
        this.installMke2fs(assetManager);
        this.installE2fsck(assetManager);
        this.installTune2fs(assetManager);

        this.installMkexfat(assetManager);
        this.installFsckExfat(assetManager);

        this.installMkntfs(assetManager);
        this.installNtfsfix(assetManager);

        this.installMkfsf2fs(assetManager);
        this.installfsckf2fs(assetManager);

        this.installnewfs_hfs(assetManager);
        this.installfsck_hfs(assetManager);

        return 0;
    }

    public int installBusybox(AssetManager assetManager) {
        // The same process id is used by every install method, so the receiver tells the steps
        // apart only by the text.
        this.sendInstallMessage(9084564, "Installing:" + "busybox");
        // Returns whatever Utils.copyAsset reports for this asset.
        int result = Utils.copyAsset(assetManager, "busybox", Constants.BUSYBOX_BIN);
        return result;
    }

    public int installE2fsck(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + "e2fsck");
        int result = Utils.copyAsset(assetManager, "e2fsck", Constants.EXEC_E2FSCK);

        return result;
    }

    public int installFsckExfat(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + Constants.ASSET_FSCK_EXFAT);
        int result = Utils.copyAsset(assetManager, Constants.ASSET_FSCK_EXFAT, Constants.EXEC_FSCK_EXFAT);


        return result;
    }

    public int installFsckMsdos(AssetManager assetManager) {
        // The asset name differs from the destination file name, which is taken from
        // Constants.EXEC_FSCKMSDOS.
        this.sendInstallMessage(9084564, "Installing:" + "fsck_msdos_pie");
        int result = Utils.copyAsset(assetManager, "fsck_msdos_pie", Constants.EXEC_FSCKMSDOS);


        return result;
    }

    public int installMke2fs(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + "mke2fs_pie");
        // The asset name carries a suffix that the destination path in Constants.EXEC_MKE2FS does
        // not.
        int result = Utils.copyAsset(assetManager, "mke2fs_pie", Constants.EXEC_MKE2FS);

        return result;
    }

    public int installMkexfat(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + Constants.ASSET_MKEXFAT);
        // Both the asset name and the destination come from Constants, so changing either field
        // changes what is copied or where.
        int result = Utils.copyAsset(assetManager, Constants.ASSET_MKEXFAT, Constants.EXEC_MKEXFAT);

        return result;
    }

    public int installMkfsf2fs(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + Constants.ASSET_MKFS2F);
        int result = Utils.copyAsset(assetManager, Constants.ASSET_MKFS2F, Constants.EXEC_MKFS2F);

        return result;
    }

    public int installMkntfs(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + Constants.ASSET_MKNTFS);
        int result = Utils.copyAsset(assetManager, Constants.ASSET_MKNTFS, Constants.EXEC_MKNTFS);

        return result;
    }

    public int installNtfsfix(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + Constants.ASSET_NTFSFIX);
        int result = Utils.copyAsset(assetManager, Constants.ASSET_NTFSFIX, Constants.EXEC_NTFSFIX);

        return result;
    }

    public int installParted(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + "parted");
        int result = Utils.copyAsset(assetManager, "parted", Constants.EXEC_PARTED);

        return result;
    }

    public int installResize2fs(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + "resize2fs_pie");
        // Copies to Constants.RESIZEFS2_BIN, the path set alongside the others in
        // installAllBinaries.
        int result = Utils.copyAsset(assetManager, "resize2fs_pie", Constants.RESIZEFS2_BIN);

        return result;
    }

    public int installSfdisk(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + "sfdisk");
        int result = Utils.copyAsset(assetManager, "sfdisk", Constants.EXEC_SFDISK);

        return result;
    }

    public int installTune2fs(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + Constants.ASSET_TUNE2FS);
        int result = Utils.copyAsset(assetManager, Constants.ASSET_TUNE2FS, Constants.EXEC_TUNE2FS);


        return result;
    }


    public int installfsck_hfs(AssetManager assetManager) {
        // Like the other Constants-named assets, this depends on installAllBinaries having set
        // EXEC_FSCK_HFS first. Otherwise the destination is whatever that field already holds.
        this.sendInstallMessage(9084564, "Installing:" + Constants.ASSET_FSCK_HFS);
        int result = Utils.copyAsset(assetManager, Constants.ASSET_FSCK_HFS, Constants.EXEC_FSCK_HFS);


        return result;
    }
    public int installfsckf2fs(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + Constants.ASSET_FSCKF2FS);
        int result = Utils.copyAsset(assetManager, Constants.ASSET_FSCKF2FS, Constants.EXEC_FSCKF2FS);


        return result;
    }

    public int installnewfs_hfs(AssetManager assetManager) {
        this.sendInstallMessage(9084564, "Installing:" + Constants.ASSET_NEWFS_HFS);
        int result = Utils.copyAsset(assetManager, Constants.ASSET_NEWFS_HFS, Constants.EXEC_NEWFS_HFS);


        return result;
    }

}
