/*
 * Copies the bundled command-line tools from the app's assets into its private files directory,
 * and picks the block device the app works on. installAll stores the progress handler and writes
 * each tool's target path into AppConfig; the installX methods read those paths, so installAll
 * must set them before the copies run. Device selection reads and rewrites the DEVICE_BLOCK
 * preference and checks candidates against AppConfig.blockDevices and DiskUtils disk status. It
 * also sets AppConfig.unrecognisedLabel to say whether the chosen disk was kept only because it
 * carries a known label.
 */
package app.partition;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.ralvatro.WelmeVik.activities.IntroActivity;

import java.util.List;

import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;

public class AssetInstaller {

    /**
     * Default shared preferences of the given activity; both a source and the store of the
     * DEVICE_BLOCK choice.
     */
    SharedPreferences prefs;
    Activity context;
    IntroActivity activity;
    /**
     * Set only by installAll. Before that it is null, so sendProgress fails and only logs the
     * exception.
     */
    Handler handler;

    public AssetInstaller(Activity c) {

        context = c;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Posts one progress message carrying the process type under "context_process" and the text
     * under "binary_install". Any failure, such as a null handler, is caught and logged so the
     * install steps keep going.
     */
    private void sendProgress(int procType, String message) {
        try {
            Message message1 = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("context_process", procType);
            bundle.putString("binary_install", message);
            message1.setData(bundle);
            handler.sendMessage(message1);
        } catch (Exception ex) {
            ExceptionLogger.logException("ThreadPartitionSdcard.sendMessage", ex);
        }
    }

    /**
     * Returns FALSE as soon as running grep or awk through ShellCommand throws, otherwise TRUE.
     */
    public Boolean checkInstallation() {
        try {
            ShellCommand.executeRaw("grep");
            ShellCommand.executeRaw("awk");

        } catch (Exception e) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Tries candidates in order and returns the first that fits: a saved DEVICE_BLOCK listed in
     * AppConfig.blockDevices, then the value under a second preference key if listed, then the
     * first listed device. If nothing fits it returns "/dev/block/mmcblk1". For example, with
     * nothing saved and blockDevices holding ["/dev/block/sda"], it returns "/dev/block/sda".
     */
    public String getBestDevice(List deviceList, SharedPreferences prefs) {
        String dev = "/dev/block/mmcblk1";
        try {
            String preferredFirst = prefs.getString("DEVICE_BLOCK", "");
            if (!preferredFirst.equals("")) {
                if (AppConfig.blockDevices.contains(preferredFirst)) {
                    return preferredFirst;
                }
            }
            String preferred = prefs.getString("", "");
            if (!preferred.equals("")) {
                if (AppConfig.blockDevices.contains(preferred)) {
                    return preferred;
                }
            }
            // With no known devices the default path is returned unchanged.
            if (AppConfig.blockDevices.size() == 0) {
                return dev;
            }
            dev = (String) AppConfig.blockDevices.get(0);
            // A null or empty first entry also falls back to the default path.
            if (dev == null) {
                return "/dev/block/mmcblk1";
            }
            if (dev.equals("")) {
                return "/dev/block/mmcblk1";
            }
        } catch (Exception ex) {
            ExceptionLogger.logException("Parted.getBestDevice", ex);
        }

        return dev;
    }

    /**
     * Returns the device to use and saves it as DEVICE_BLOCK, even when the result is empty.
     */
    public String detectDevice(boolean reset) {
        String block = "";
        // Cleared on every call so the flag reflects only this detection.
        AppConfig.unrecognisedLabel = Boolean.FALSE;
        // Falls back to the activity field when context is null.
        Activity mContext = context != null ? context : activity;
        try {
            String forced = "";
            // the saved device is only checked when requested
            if (reset) {
                forced = prefs.getString("DEVICE_BLOCK", "");

            }
            // An empty or "/dev/block/null" value, or reset being false, sends the choice to
            // getBestDevice instead.
            if (forced != null && !forced.equals("") && !forced.equals("/dev/block/null")) {
                String checked = "/dev/block/mmcblk1";
                DiskUtils parted = new DiskUtils();
                int status = parted.getDiskStatus(forced, mContext);
                // A status of 0 or GPT keeps the saved device.
                if (status == 0 || status == AppConfig.GPT_PARTITION) {
                    //ok, let it be
                    checked = forced;
                } else if (status == AppConfig.INVALID_TABLE_PARTITION) {
                    /* Check if the unrecognised partition carries a known label */
                    if (parted.hasUnrecognisedLabel(forced, mContext)) {
                        // An invalid table is still accepted when the disk carries a known label,
                        // and this flag records that.
                        AppConfig.unrecognisedLabel = Boolean.TRUE;
                        checked = forced;
                    } else {
                        //mark disk as invalid
                        checked = "";
                    }

                } else {
                    //Error: fall back to the default card if it is usable
                    int status_new = parted.getDiskStatus("/dev/block/mmcblk1", mContext);
                    // Any other status keeps the default card only if its own status is 0;
                    // otherwise the result is "". Example: saved "/dev/block/sda" with an error
                    // status and a default card at status 0 gives "/dev/block/mmcblk1".
                    if (status_new != 0) {
                        checked = "";
                    }
                }
                block = checked;
            } else {
                block = getBestDevice(AppConfig.blockDevices, prefs);
            }
            // Storing "" as well means a later call with reset set finds nothing usable and moves
            // on to getBestDevice.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DEVICE_BLOCK", block);
            editor.commit();
        } catch (Exception ex) {
            // On failure, whatever block held at that moment is still saved.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DEVICE_BLOCK", block);
            editor.commit();
        }
        return block;
    }

    /**
     * All paths sit under the app's files directory. The copies run in a fixed order, each sending
     * a progress message first. The per-tool return codes are discarded, and the method always
     * returns 0.
     */
    public int installAll(AssetManager assetManager, Handler handler) {
        this.handler = handler;
        AppConfig.binDir = context.getApplicationContext().getFilesDir() + "/";
        AppConfig.busyboxPath = AppConfig.binDir + "busybox";
        AppConfig.partedPath = AppConfig.binDir + "parted";
        AppConfig.resize2fsPath = AppConfig.binDir + "resize2fs";
        AppConfig.sfdiskPath = AppConfig.binDir + "sfdisk";
        AppConfig.fsckMsdosPath = AppConfig.binDir + "fsck_msdos";
        AppConfig.mke2fsPath = AppConfig.binDir + "mke2fs";
        AppConfig.e2fsckPath = AppConfig.binDir + "e2fsck";
        AppConfig.tune2fsPath = AppConfig.binDir + "tune2fs";
        // Chained assignment: the extra binary, the NTFS quick-format command and mkfs.ntfs all
        // share one path.
        AppConfig.extraBinaryPath = AppConfig.ntfsQuickFormatCommand = AppConfig.mkfsNtfsPath = AppConfig.binDir + "mkfs.ntfs";
        AppConfig.mkfsExfatPath = AppConfig.binDir + "mkfs.exfat";
        AppConfig.fsckExfatPath = AppConfig.binDir + "fsck.exfat";
        AppConfig.mkntfsPath = AppConfig.binDir + "mkntfs";
        AppConfig.ntfsfixPath = AppConfig.binDir + "ntfsfix";
        AppConfig.mkfsF2fsPath = AppConfig.binDir + "mkfs.f2fs";
        AppConfig.fsckF2fsPath = AppConfig.binDir + "fsck.f2fs";
        AppConfig.newfsHfsPath = AppConfig.binDir + "newfs_hfs";
        AppConfig.fsckHfsPath = AppConfig.binDir + "fsck_hfs";

        installBusybox(assetManager);
        installParted(assetManager);
        installResize2fs(assetManager);
        installSfdisk(assetManager);
        installFsckMsdos(assetManager);
        installMke2fs(assetManager);
        installE2fsck(assetManager);
        installTune2fs(assetManager);
        installMkfsExfat(assetManager);
        installFsckExfat(assetManager);
        installMkntfs(assetManager);
        installNtfsfix(assetManager);
        installMkfsF2fs(assetManager);
        installFsckF2fs(assetManager);
        installNewfsHfs(assetManager);
        installFsckHfs(assetManager);
        return 0;
    }

    public int installBusybox(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:busybox");
        return DiskUtils.copyAssetBinary(assetManager, "busybox", AppConfig.busyboxPath);
    }


    public int installE2fsck(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:e2fsck");
        return DiskUtils.copyAssetBinary(assetManager, "e2fsck", AppConfig.e2fsckPath);
    }

    public int installFsckExfat(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:" + AppConfig.fsckExfatAsset);
        return DiskUtils.copyAssetBinary(assetManager, AppConfig.fsckExfatAsset, AppConfig.fsckExfatPath);
    }

    public int installFsckMsdos(AssetManager assetManager) {
        // Asset and target names can differ: here asset "fsck_msdos_pie" is written to the
        // fsck_msdos path.
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:fsck_msdos_pie");
        return DiskUtils.copyAssetBinary(assetManager, "fsck_msdos_pie", AppConfig.fsckMsdosPath);
    }


    public int installMke2fs(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:mke2fs_pie");
        return DiskUtils.copyAssetBinary(assetManager, "mke2fs_pie", AppConfig.mke2fsPath);
    }

    public int installMkfsExfat(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:" + AppConfig.mkfsExfatAsset);
        return DiskUtils.copyAssetBinary(assetManager, AppConfig.mkfsExfatAsset, AppConfig.mkfsExfatPath);
    }

    public int installMkfsF2fs(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:" + AppConfig.mkfsF2fsAsset);
        return DiskUtils.copyAssetBinary(assetManager, AppConfig.mkfsF2fsAsset, AppConfig.mkfsF2fsPath);
    }


    public int installMkntfs(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:" + AppConfig.mkntfsAsset);
        return DiskUtils.copyAssetBinary(assetManager, AppConfig.mkntfsAsset, AppConfig.mkntfsPath);
    }

    public int installNtfsfix(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:" + AppConfig.ntfsfixAsset);
        return DiskUtils.copyAssetBinary(assetManager, AppConfig.ntfsfixAsset, AppConfig.ntfsfixPath);
    }

    public int installParted(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:parted");
        return DiskUtils.copyAssetBinary(assetManager, "parted", AppConfig.partedPath);
    }


    public int installResize2fs(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:resize2fs_pie");
        return DiskUtils.copyAssetBinary(assetManager, "resize2fs_pie", AppConfig.resize2fsPath);
    }

    public int installSfdisk(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:sfdisk");
        return DiskUtils.copyAssetBinary(assetManager, "sfdisk", AppConfig.sfdiskPath);
    }

    public int installTune2fs(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:" + AppConfig.tune2fsAsset);
        return DiskUtils.copyAssetBinary(assetManager, AppConfig.tune2fsAsset, AppConfig.tune2fsPath);
    }


    public int installFsckHfs(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:" + AppConfig.fsckHfsAsset);
        return DiskUtils.copyAssetBinary(assetManager, AppConfig.fsckHfsAsset, AppConfig.fsckHfsPath);
    }

    public int installFsckF2fs(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:" + AppConfig.fsckF2fsAsset);
        return DiskUtils.copyAssetBinary(assetManager, AppConfig.fsckF2fsAsset, AppConfig.fsckF2fsPath);
    }

    public int installNewfsHfs(AssetManager assetManager) {
        sendProgress(AppConfig.HANDLE_INSTALLING_BINARY, "Installing:" + AppConfig.newfsHfsAsset);
        return DiskUtils.copyAssetBinary(assetManager, AppConfig.newfsHfsAsset, AppConfig.newfsHfsPath);
    }

    /**
     * Leaves context and prefs null, so detectDevice and installAll need the Activity constructor.
     */
    public AssetInstaller() {}

}
