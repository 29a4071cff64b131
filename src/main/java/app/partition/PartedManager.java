/*
 * Reads the disk layout that parted printed (held in AppConfig.partedStdout) and builds a
 * PartitionTable of four primary slots of PartitionEntry objects. It also runs root shell tools
 * (parted, fdisk, mkfs variants, e2fsck, resize2fs) to create, retype, format, resize and upgrade
 * partitions. getPartitionTable drives the parsing: it sets the static partedOutput that the
 * private extractors read, builds diskSettings for parsePartition, then calls arrangePartitions to
 * fill and size the free slots. The format, resize and upgrade paths write small scripts into the
 * activity's files directory and run them, reporting failure through static AppConfig message
 * fields. runFormatWithProgress streams progress to a Handler.
 */
package app.partition;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;

import com.ralvatro.WelmeVik.activities.MainActivity;

import model.PartitionEntry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class provides information for the table partition of flash or other
 * storage of the system. Manages all partition actions provides a set of
 * methods for use to create, resize, format, etc a partition.
 */
public class PartedManager {
    // Save the information of the addPartition and resize of partitions.
    PartitionEntry[] newPartitions = new PartitionEntry[4];
    /**
     * Holds the output of the most recent shell command run through this manager; many methods
     * overwrite it, so its content depends on call order and means something only right after the
     * assignment that set it.
     */
    private String stdout;
    /**
     * Built anew by getPartitionTable before any partition row is parsed; parsePartition calls
     * getTypePartition on it, and a null here sends parsePartition into its inner catch, which
     * sets the name to "unknown".
     */
    PartitionTypeParser diskSettings;
    /**
     * Turns command text into a shell script and writes it as an executable file; both
     * constructors create it, so every format, resize and upgrade path can rely on it being set.
     */
    DiskUtils scriptHelper;
    SharedPreferences preferences;
    /**
     * Supplies the files directory used for generated scripts and LD_LIBRARY_PATH, the progress
     * fields and headerFile; it stays null after the no-argument constructor, so those paths then
     * fail inside their catch blocks and return false.
     */
    MainActivity activity;
    // Use this variable to look for errors.
    static String partedOutput;
    /**
     * Label text from the "Partition Table" line of the last parse, copied into the returned table
     * by getPartitionTable.
     */
    private String labelTable = "";
    private PartitionTable partitionTable = new PartitionTable();

    /**
     * Leaves activity and preferences null, so from an instance built this way only code that
     * never touches the activity works, such as parsing rows, getFsName and the slot lookups.
     */
    public PartedManager() {
        this.scriptHelper = new DiskUtils();//Always create that on constructor
    }

    /**
     * Needs a live activity: the default shared preferences are read from it, and it later
     * provides the script directory and receives the progress counters.
     */
    public PartedManager(MainActivity activity) {
        this.activity = activity;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.scriptHelper = new DiskUtils();
    }

    /**
     * Takes the text after the first colon on the first line holding "Partition Table", trimmed;
     * "Partition Table: msdos" gives "msdos". It reads the static partedOutput, which
     * getPartitionTable sets before calling it. The result is "" when the line is missing or
     * parsing throws, for example when no newline follows that line.
     */
    private String detectLabelTable(String partedData) {
        String label = "";
        int initIndex = 0;
        try {
            initIndex = partedOutput.indexOf("Partition Table");
            if (initIndex != -1) {
                String txt = partedOutput.substring(initIndex);
                // Cutting at the first newline keeps the label on its own line; a missing newline
                // makes substring throw, which the catch turns into an empty label.
                int end = txt.indexOf("\n");
                String partition = txt.substring(0, end);
                int start = partition.indexOf(":");
                label = partition.substring(start + 1).trim();
            }
        } catch (Exception e) {
            ExceptionLogger.logException("Parted.detectLabelTable", e);
        }
        return label;
    }

    /**
     * The number after the colon on the "Disk /dev/" line with GB/MB stripped.
     * "Disk /dev/block/mmcblk1: 7.95GB" gives 7.95. The unit comes from getDiskSizeUnit. Missing
     * line or parse failure gives 0.
     */
    private BigDecimal getDiskSizeMb() {
        BigDecimal disksize = BigDecimal.ZERO;
        int initIndex = 0;
        try {
            String diskSize = "";
            initIndex = partedOutput.indexOf("Disk /dev/");
            if (initIndex != -1) {
                String txt = partedOutput.substring(initIndex);
                int end = txt.indexOf("\n");
                String partition = txt.substring(0, end);
                int start = partition.indexOf(":");
                // Only the unit letters are removed, so "7.95GB" leaves "7.95", which BigDecimal
                // accepts once trimmed; any other text left after the colon makes the constructor
                // throw and the zero result stands.
                diskSize = partition.substring(start + 1).replaceAll("GB", "")
                        .replaceAll("MB", "");
            }

            // With no "Disk /dev/" line diskSize is still "", so the constructor throws and the
            // catch keeps the zero result.
            disksize = new BigDecimal(diskSize.trim());

        } catch (Exception e) {
            new AssetInstaller();
            ExceptionLogger.logException("Parted.getInfoDiskParted", e);
            Log.e("<-Welmevik Exception->", "Error': " + e.getCause());
        }

        return disksize;
    }

    /**
     * Returns everything after the header line that starts with "Number", so the first line of the
     * result is the first partition row; "" when there is no header or no newline follows it.
     * getPartitionTable then slices the result line by line.
     */
    private String getPartitionLines() {
        String partLines = "";
        int initIndex = 0;
        try {
            initIndex = partedOutput.indexOf("Number");
            if (initIndex != -1) {
                String txt = partedOutput.substring(initIndex);
                int end = txt.indexOf("\n");
                partLines = txt.substring(end + 1);
            }

        } catch (Exception e) {
            ExceptionLogger.logException("Parted.detectLabelTable", e);
        }
        return partLines;
    }

    /**
     * Picks the unit from the first "Disk /dev" line. "GB" wins when the line holds both strings
     * because it is tested last. "" results when neither appears or the line is missing, and
     * getPartitionTable then uses the number from getDiskSizeMb unscaled.
     */
    private String getDiskSizeUnit() {
        int initIndex = 0;
        String unit="";
        try {
            String diskSize = "";
            initIndex = partedOutput.indexOf("Disk /dev");
            if (initIndex != -1) {
                String txt = partedOutput.substring(initIndex);
                int end = txt.indexOf("\n");
                diskSize = txt.substring(0, end);

            }
            if(diskSize.contains("MB"))
                unit="MB";
            if(diskSize.contains("GB"))
                unit="GB";
            return unit;

        } catch (Exception e) {
            new AssetInstaller();
            ExceptionLogger.logException("Parted.getInfoDiskParted", e);
            return unit;
        }
    }

    /**
     * Initializes a partition with the information needed
     */

    private void initPartition(PartitionEntry newPartition, int partitionNumber) {
        // Type 0 is the free-slot marker in this class: arrangePartitions, findNextPartition and
        // findPreviousPartition all treat a type of 0 as an empty slot.
        newPartition.type = 0;
        newPartition.fsName = getFsName(0);
        // By default we assume it is free space of 0.
        newPartition.setNumber(partitionNumber);
    }

    /**
     * Configures the partitions initializing them and setting sizes.
     */
    public boolean configurePartitions(PartitionTable table) {
        // Lays the partitions out back to back from 0 in list order, first raising any size below
        // 10 to 11. Example: sizes 5, 100, 0, 200 become 11, 100, 11, 200 with ranges 0–11,
        // 11–111, 111–122, 122–322, so each end equals the next start. An exception is logged and
        // gives false, and the entries already visited keep their new values.
        int x = 0;
        try {
            for (PartitionEntry currentPartition : table.partitions) {

                if (currentPartition.getSize().intValue() < 10) {
                    currentPartition.setSize(11);
                }
                currentPartition.setStart(x);
                currentPartition.setEnd(x + currentPartition.getSize().intValue());
                x = x + currentPartition.getSize().intValue();
            }
            return true;
        } catch (Exception ex) {
            ExceptionLogger.logException("Parted.configurePartitions", ex);
            return false;
        }
    }

    /**
     * Arranges the partitions on a list so the one with the lower index is
     * stored first and so on.
     */
    public void arrangePartitions(PartitionTable table) {
        // The list must hold entries in ascending number order, because a missing number x+1 is
        // inserted at index x; afterwards index i holds partition i+1. Example: parsed partitions
        // 1 and 3 get free entries inserted at index 1 and 3, giving the order 1, 2, 3, 4. The
        // get(3) and get(number-2) lookups below rely on this layout.
        boolean partitionIndexExists = false;
        for (int x = 0; x < 4; x++) {
            partitionIndexExists = false;
            for (PartitionEntry currentPartition : table.partitions) {

                if (currentPartition.number.intValue() == x + 1) {
                    partitionIndexExists = true;
                }
            }
            if (!partitionIndexExists) {
                newPartitions[x] = new PartitionEntry();
                this.initPartition(newPartitions[x], x + 1);
                // The placeholder is kept in newPartitions[x] and inserted into the table as the
                // same object, so later changes through the table also show in the array.
                table.partitions.add(x, newPartitions[x]);
            }
        }

        // A free fourth slot always ends at the disk size; its start is set by the loop over all
        // entries below.
        if (table.partitions.get(3).type == 0) {
            table.partitions.get(3).setEnd(table.diskSizeMb);
        }

        // A free first slot runs from 0 to one before the start of the first used slot after it,
        // or to the disk end when slots 2 to 4 are all free. Example: partition 2 starting at 3001
        // gives slot 1 the range 0–3000.
        if (table.partitions.get(0).type == 0) {

            table.partitions.get(0).setStart(0);
            table.partitions.get(0).setEnd(table.diskSizeMb);
            for (PartitionEntry currentPartition : table.partitions) {
            }
            if (this.findNextPartition(table, 1) != null) {
                table.partitions.get(0)
                        .setEnd(this.findNextPartition(table, 1).getStart()
                                .intValue() - 1);
            }
        }
        // Each free slot after the first starts just past the previous slot's end, or copies its
        // start when that slot is also free, so neighbouring free slots share one range. Each ends
        // one before the next used slot or at the disk size. Order matters: slot 2 is set before
        // slot 3 copies its start. Example: disk 7950, partition 1 used up to 3000, slots 2–4
        // free: all three get 3001–7950 and size 4949.
        for (PartitionEntry currentPartition : table.partitions) {
            if (currentPartition.type == 0) {
                if (currentPartition.number.intValue() > 1) {
                    if (table.partitions
                            .get(currentPartition.number.intValue() - 2).type == 0
                    ) {
                        currentPartition
                                .setStart(table
                                        .partitions
                                        .get(currentPartition.number
                                                .intValue() - 2).getStart());
                    } else {
                        currentPartition
                                .setStart(table
                                        .partitions
                                        .get(currentPartition.number
                                                .intValue() - 2).getEnd()
                                        .intValue()
                                        + 1);
                        // A previous partition that ends at or beyond the disk end would push this
                        // start past the disk, so it is clamped to diskSizeMb, which then gives a
                        // size of 0 or less below.
                        if (currentPartition.start > table.diskSizeMb) {
                            currentPartition.start = table.diskSizeMb;
                        }

                    }
                    if (this.findNextPartition(table,
                            currentPartition.number) != null) {
                        currentPartition.setEnd(this
                                .findNextPartition(table,
                                        currentPartition.number).getStart().intValue() - 1);
                    } else {
                        currentPartition.setEnd(table.diskSizeMb);
                    }

                }
                // Size is end minus start. A negative result, from a clamped start or overlapping
                // ranges, is raised to 0. The value is also stored as the original size, which
                // resizePartition compares a requested size against.
                currentPartition.setSize(currentPartition.end
                        - currentPartition.start);
                if (currentPartition.getSize() < 0) {
                    currentPartition.setSize(0);
                }
                currentPartition.setOriginalSize(currentPartition.getSize());
            }
        }

    }




    /**
     * Runs the configured check command as root. Output containing "Error" gives false and leaves
     * the trimmed text in AppConfig.lastError; any other output, including an empty one, counts as
     * success.
     */
    public Boolean checkPartedError() {
        Boolean result = true;
        String str = DiskUtils.runAsRoot(AppConfig.partedCheckCommand);
        if (str.contains("Error")) {
            result = false;
            AppConfig.lastError = str.trim();
        }
        return result;
    }

    /**
     * Creates a partition with the selected size and filesystem
     */
    public boolean createPartition(int part, int start, int end, String fstype) {

        // Joins mkpartCommand, the filesystem name, start and end with spaces and appends no unit,
        // unlike addPartition, which adds "MB". Output containing "Error" gives false with the
        // trimmed text in AppConfig.partitionErrorMessage; an exception gives false without
        // setting a message. resizePartition and the hfs+ paths of addPartition and
        // setPartitionType call this.
        boolean success = true;
        try {
            String command = AppConfig.mkpartCommand + " " + fstype;
            command = command + " " + start;
            command = command + " " + end;
            String output = ShellCommand.execute(command);
            if (output.contains("Error")) {
                success = false;
                AppConfig.partitionErrorMessage = output.trim();
                return success;
            }
            Log.d("WelmeVik--->", "Exec createPartition: " + command
                    + "\nStdout--->" + this.stdout);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Release a sdcard when mounted, and on oppo devices.
     */
    public boolean releaseSdcard(int start) {
        // Always returns true, because any exception from SdcardMounter or the shell call is
        // swallowed. The manufacturer string is lowercased before the comparison, so the busybox
        // killall runs regardless of the case the platform reports.
        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            manufacturer = manufacturer.toLowerCase();
            SdcardMounter mt = new SdcardMounter(this.activity);
            mt.deleteAndRead(start);
            // Release sdcard in oppo devices.
            if (("oppo").equals(manufacturer)) {
                ShellCommand.execute(AppConfig.binariesPath
                        + "busybox killall com.oppo.sdcardboot");
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Formats a partition for the Linux or Windows operating system.
     */
    public boolean makePartition(PartitionEntry part, Handler handler,
                                 int taskIndex) {
        // Chooses the formatting tool by the name getFsName gives for the partition type, except
        // NTFS, which is chosen by the raw code 0x07. The swap, ext2, ext3, ext4, exfat and NTFS
        // branches write a script and run it with su through runFormatWithProgress; f2fs and hfs+
        // run their script through ShellCommand.execute; fat32 calls busybox mkfs.vfat directly. A
        // type that matches none of these returns true without running anything.
        boolean success = true;
        String command = "";
        String manufacturer;
        String fstype;
        try {
            manufacturer = android.os.Build.MANUFACTURER;
            manufacturer = manufacturer.toLowerCase();
            fstype = this.getFsName(part.getType());
            // The reset is required: runFormatWithProgress reports failure only by writing this
            // field, so a message left over from an earlier operation would make every branch
            // below report failure.
            AppConfig.partitionErrorMessage = "";
        } catch (Exception e) {
            ExceptionLogger.logException("Parted.makePartition", e);
            return false;
        }
        // Swap is checked before the other names; each branch returns on its own, so at most one
        // branch runs per call.
        if (fstype.equals("swap")) {
            try {
                Log.d("Welmevik", "Debug: Formating partition  of the type extfat");
                // The partition number follows a "p" for a device such as "/dev/block/mmcblk1",
                // giving "/dev/block/mmcblk1p2", but is appended directly when the device name
                // contains "sda", giving "/dev/sda2". The same rule repeats in every branch that
                // names the device.
                command = AppConfig.mkswapCommand + " " + AppConfig.diskDevice + "p" + part.getNumber();
                if (AppConfig.diskDevice.contains("sda"))
                    command = AppConfig.mkswapCommand + " " + AppConfig.diskDevice + part.getNumber();
                Log.d("Welmevik", "<-------Formatting exfat exec: " + command);
                String scriptCommand = this.scriptHelper
                        .toShellScript(command);
                // Each filesystem writes its own script name in the files directory, so a later
                // run of the same branch overwrites the earlier script.
                String filePath = this.activity.getFilesDir() + "/formatSwap.sh";
                this.scriptHelper.writeExecutableFile(scriptCommand, filePath);

                // Run the output of the parted send to gui the status of the
                // exec.
                runFormatWithProgress("su -c " + filePath, taskIndex, part, handler,
                        "Formating partition: ");

                // A non-empty error message means the script failed; it is copied to
                // formatErrorMessage for the caller, and the manufacturer-specific process kill
                // still runs before false is returned.
                if (!AppConfig.partitionErrorMessage.equals("")) {
                    AppConfig.formatErrorMessage = AppConfig.partitionErrorMessage.trim();
                    success = false;
                    if (("oppo").equals(manufacturer)) {
                        ShellCommand
                                .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                    }
                    return success;
                }

                // Release sdcard in oppo devices.
                if (("oppo").equals(manufacturer)) {
                    ShellCommand
                            .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                }
                return success;
            } catch (Exception e) {
                AppConfig.partitionErrorMessage = e.getMessage();
                return false;
            }
        }
        if (fstype.equals("ext2")) {
            try {
                Log.d("Welmevik", "Debug: Formating partition  of the type ext2");
                // The export line puts the app files directory ahead of the existing library path;
                // the script runs as one shell session, so the export applies to the mkfs command
                // on the next line.
                command = "export LD_LIBRARY_PATH=" + this.activity.getFilesDir()
                        + ":$LD_LIBRARY_PATH\n";
                command = command + AppConfig.mkfsExt2Command + " " + AppConfig.diskDevice + "p" + part.number;
                if (AppConfig.diskDevice.contains("sda"))
                    command = "export LD_LIBRARY_PATH=" + this.activity.getFilesDir()
                            + ":$LD_LIBRARY_PATH\n"
                            + AppConfig.mkfsExt2Command + " " + AppConfig.diskDevice + part.number;

                Log.d("Welmevik", "<-------Formatting ext2 exec: " + command);
                String scriptCommand = this.scriptHelper
                        .toShellScript(command);
                String filePath = this.activity.getFilesDir() + "/formatExt2.sh";
                this.scriptHelper.writeExecutableFile(scriptCommand, filePath);

                // Run the output of the parted send to gui the status of the
                // exec.
                runFormatWithProgress("su -c " + filePath, taskIndex, part, handler,
                        "Formatting partition: ");

                if (!AppConfig.partitionErrorMessage.equals("")) {
                    AppConfig.formatErrorMessage = AppConfig.partitionErrorMessage.trim();
                    success = false;
                    if (("oppo").equals(manufacturer)) {
                        ShellCommand
                                .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                    }
                    return success;
                }

                // Release sdcard in oppo devices.
                if (("oppo").equals(manufacturer)) {
                    ShellCommand
                            .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                }
                return success;
            } catch (Exception e) {
                AppConfig.partitionErrorMessage = e.getMessage();
                return false;
            }
        }
        try {
            if (this.getFsName(part.getType()).equals("ext3")) {
                try {
                    Log.d("Welmevik", "Debug: Formating partition  of the type ext3");

                    command = "export LD_LIBRARY_PATH=" + this.activity.getFilesDir()
                            + ":$LD_LIBRARY_PATH\n";
                    // The partition number is appended straight to mkfsExt3Command, with no device
                    // path and no separator added here, unlike the ext2 and swap branches.
                    command = command + AppConfig.mkfsExt3Command + part.getNumber();

                    Log.d("Welmevik", "<-------Formatting ext3 exec: " + command);
                    String scriptCommand = this.scriptHelper
                            .toShellScript(command);
                    String filePath = this.activity.getFilesDir() + "/formatExt3.sh";
                    this.scriptHelper.writeExecutableFile(scriptCommand, filePath);

                    // Run the output of the parted send to gui the status of the
                    // exec.
                    runFormatWithProgress("su -c " + filePath, taskIndex, part, handler,
                            "Formating partition: ");
                    Log.d("Welmevik--->Upgrade", "stdout:" + stdout);
                    if (!AppConfig.partitionErrorMessage.equals("")) {
                        AppConfig.formatErrorMessage = AppConfig.partitionErrorMessage.trim();
                        success = false;
                        if (("oppo").equals(manufacturer)) {
                            ShellCommand
                                    .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                        }
                        return success;
                    }
                    // If we patched the ext2 lib with the upgrade lib we will
                    // upgrade the filesystem.
                    if (AppConfig.mkfsExt2Command.contains("busybox")) {
                        // After a successful first pass, a second script runs upgradeExt3Command
                        // on the same partition, only when mkfsExt2Command contains "busybox". Its
                        // failure is detected through partitionErrorMessage, which is still "" at
                        // this point.
                        command = "export LD_LIBRARY_PATH="
                                + this.activity.getFilesDir()
                                + ":$LD_LIBRARY_PATH\n";
                        command = command + AppConfig.upgradeExt3Command + part.getNumber();
                        Log.d("Welmevik", "<-------Formatting ext4x exec: " + command);
                        scriptCommand = this.scriptHelper
                                .toShellScript(command);
                        filePath = this.activity.getFilesDir()
                                + "/upgradeExt3.sh";
                        this.scriptHelper.writeExecutableFile(scriptCommand,
                                filePath);
                        // Run the output of the parted send to gui the status of
                        // the exec.
                        runFormatWithProgress("su -c " + filePath, taskIndex, part,
                                handler, "Formating partition: ");
                        if (!AppConfig.partitionErrorMessage.equals("")) {
                            AppConfig.formatErrorMessage = AppConfig.partitionErrorMessage.trim();
                            success = false;
                            if (("oppo").equals(manufacturer)) {
                                ShellCommand
                                        .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                            }
                            return success;
                        }
                    }

                    // Release sdcard in oppo devices.
                    if (("oppo").equals(manufacturer)) {
                        ShellCommand
                                .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                    }
                    return success;
                } catch (Exception e) {
                    AppConfig.partitionErrorMessage = e.getMessage();
                    return false;
                }
            }
            if (this.getFsName(part.getType()).equals("ext4")) {
                try {
                    Log.d("Welmevik", "Debug: Formating partition  of the type ext4");
                    command = "export LD_LIBRARY_PATH=" + this.activity.getFilesDir()
                            + ":$LD_LIBRARY_PATH\n";
                    // As with ext3, the number is appended directly to mkfsExt4Command; the
                    // follow-up step below runs upgradeExt2ToExt4Command, again only when
                    // mkfsExt2Command contains "busybox".
                    command = command + AppConfig.mkfsExt4Command + part.getNumber();
                    Log.d("Welmevik", "<-------Formatting ext4x exec: " + command);
                    String scriptCommand = this.scriptHelper
                            .toShellScript(command);
                    String filePath = this.activity.getFilesDir() + "/formatExt4.sh";
                    this.scriptHelper.writeExecutableFile(scriptCommand, filePath);

                    // Run the output of the parted send to gui the status of the
                    // exec.
                    runFormatWithProgress("su -c " + filePath, taskIndex, part, handler,
                            "Formating partition: ");
                    if (!AppConfig.partitionErrorMessage.equals("")) {
                        AppConfig.formatErrorMessage = AppConfig.partitionErrorMessage.trim();
                        success = false;
                        if (("oppo").equals(manufacturer)) {
                            ShellCommand
                                    .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                        }
                        return success;
                    }
                    // If we patched the ext4 lib with the upgrade lib we will
                    // upgrade the filesystem.
                    if (AppConfig.mkfsExt2Command.contains("busybox")) {
                        command = "export LD_LIBRARY_PATH="
                                + this.activity.getFilesDir()
                                + ":$LD_LIBRARY_PATH\n";
                        command = command + AppConfig.upgradeExt2ToExt4Command + part.getNumber();
                        Log.d("Welmevik", "<-------Formatting ext4x exec: " + command);
                        scriptCommand = this.scriptHelper
                                .toShellScript(command);
                        filePath = this.activity.getFilesDir()
                                + "/upgradeExt4.sh";
                        this.scriptHelper.writeExecutableFile(scriptCommand,
                                filePath);
                        // Run the output of the parted send to gui the status of
                        // the exec.
                        runFormatWithProgress("su -c " + filePath, taskIndex, part,
                                handler, "Formating partition: ");
                        if (!AppConfig.partitionErrorMessage.equals("")) {
                            AppConfig.formatErrorMessage = AppConfig.partitionErrorMessage.trim();
                            success = false;
                            if (("oppo").equals(manufacturer)) {
                                ShellCommand
                                        .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                            }
                            return success;
                        }
                    }

                    // Release sdcard in oppo devices.
                    if (("oppo").equals(manufacturer)) {
                        ShellCommand
                                .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                    }
                    return success;
                } catch (Exception e) {
                    AppConfig.partitionErrorMessage = e.getMessage();
                    return false;
                }
            }
            if (this.getFsName(part.getType()).equals("exfat")) {
                try {
                    Log.d("Welmevik", "Debug: Formating partition  of the type extfat");
                    command = "export LD_LIBRARY_PATH=" + this.activity.getFilesDir()
                            + ":$LD_LIBRARY_PATH\n";
                    // The export line and mkfsExfatCommand share one script; failure is detected
                    // through partitionErrorMessage just as in the swap branch.
                    command = command + AppConfig.mkfsExfatCommand + " " + AppConfig.diskDevice + "p" + part.getNumber();
                    if (AppConfig.diskDevice.contains("sda"))
                        command = AppConfig.mkfsExfatCommand + " " + AppConfig.diskDevice + part.getNumber();
                    Log.d("Welmevik", "<-------Formatting exfat exec: " + command);
                    String scriptCommand = this.scriptHelper
                            .toShellScript(command);
                    String filePath = this.activity.getFilesDir() + "/formatExtfat.sh";
                    this.scriptHelper.writeExecutableFile(scriptCommand, filePath);

                    // Run the output of the parted send to gui the status of the
                    // exec.
                    runFormatWithProgress("su -c " + filePath, taskIndex, part, handler,
                            "Formating partition: ");

                    if (!AppConfig.partitionErrorMessage.equals("")) {
                        AppConfig.formatErrorMessage = AppConfig.partitionErrorMessage.trim();
                        success = false;
                        if (("oppo").equals(manufacturer)) {
                            ShellCommand
                                    .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                        }
                        return success;
                    }

                    // Release sdcard in oppo devices.
                    if (("oppo").equals(manufacturer)) {
                        ShellCommand
                                .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                    }
                    return success;
                } catch (Exception e) {
                    AppConfig.partitionErrorMessage = e.getMessage();
                    return false;
                }
            }

            // NTFS
            if (part.getType() == 0x07) {
                try {

                    Log.d("Welmevik", "Debug: Formating partition  of the type ntfs");
                    // The -f option is passed in the normal case; on ARMv6 the whole command is
                    // replaced below by the quick-format command.
                    command = AppConfig.mkntfsCommand + " -f " + AppConfig.diskDevice + "p" + part.getNumber();
                    if (AppConfig.diskDevice.contains("sda"))
                        command = AppConfig.mkntfsCommand + " -f " + AppConfig.diskDevice + part.getNumber();

                    // Implements the support to include a quick format of the
                    // NTFS partition this only on ARMv6 devices.
                    if (AppConfig.cpuArchitecture.equals("ARMv6")) {
                        // On ARMv6, extractNtfsDiff is called with the partition size first; the
                        // quick-format command then gets the size divided by 1000 in integer
                        // arithmetic, so a 4949 MB partition passes 4 and anything under 1000
                        // passes 0.
                        this.activity.headerFile.extractNtfsDiff(part.getSize(), this.activity);
                        command = AppConfig.ntfsQuickFormatCommand + " " + AppConfig.diskDevice + "p" + part.getNumber()
                                + " " + (part.getSize().intValue() / 1000);
                        if (AppConfig.diskDevice.contains("sda"))
                            command = AppConfig.ntfsQuickFormatCommand + " " + AppConfig.diskDevice + part.getNumber()
                                    + " " + (part.getSize().intValue() / 1000);

                    }

                    Log.d("Welmevik", "<-------Formatting ntfs exec: " + command);
                    String scriptCommand = this.scriptHelper
                            .toShellScript(command);
                    String filePath = this.activity.getFilesDir() + "/formatntfs.sh";
                    this.scriptHelper.writeExecutableFile(scriptCommand, filePath);

                    // Run the output of the parted send to gui the status of the
                    // exec.
                    runFormatWithProgress("su -c " + filePath, taskIndex, part, handler,
                            "Formating partition: ");
                    if (!AppConfig.partitionErrorMessage.equals("")) {
                        AppConfig.formatErrorMessage = AppConfig.partitionErrorMessage.trim();
                        success = false;
                        if (("oppo").equals(manufacturer)) {
                            ShellCommand
                                    .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                        }
                        return success;
                    }
                    // Release sdcard in oppo devices.
                    if (("oppo").equals(manufacturer)) {
                        ShellCommand
                                .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                    }
                    // Release sdcard in oppo devices.
                    if (("oppo").equals(manufacturer)) {
                        ShellCommand
                                .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                    }
                    return success;
                } catch (Exception e) {
                    AppConfig.partitionErrorMessage = e.getMessage();
                    return false;
                }
            }
            if (this.getFsName(part.getType()).equals("f2fs")) {
                try {
                    Log.d("Welmevik", "Debug: Formating partition  of the type f2fs");
                    // f2fs appends the number directly to mkfsF2fsCommand and runs the script
                    // through ShellCommand.execute rather than with su and progress reporting, so
                    // the only test of success is the word "Error" in the returned output.
                    command = AppConfig.mkfsF2fsCommand + part.getNumber();
                    Log.d("Welmevik", "<-------Formatting f2fs exec: " + command);
                    String scriptCommand = this.scriptHelper
                            .toShellScript(command);
                    String filePath = this.activity.getFilesDir() + "/formatf2fs.sh";
                    this.scriptHelper.writeExecutableFile(scriptCommand, filePath);
                    stdout = ShellCommand.execute(filePath);
                    // "In use by the system" is replaced by a shorter fixed message; any other
                    // error text is kept trimmed, and either form is also copied to
                    // formatErrorMessage.
                    if (stdout.contains("Error")) {
                        success = false;
                        // If found a busy partition show about that error
                        if (stdout.contains("In use by the system"))
                            AppConfig.partitionErrorMessage = "The partition is in use by the system!";
                        else
                            AppConfig.partitionErrorMessage = stdout.trim();
                        AppConfig.formatErrorMessage = AppConfig.partitionErrorMessage;
                        // Release sdcard in oppo devices.
                        if (("oppo").equals(manufacturer)) {
                            ShellCommand
                                    .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                        }
                        return success;
                    }
                    // Release sdcard in oppo devices.
                    if (("oppo").equals(manufacturer)) {
                        ShellCommand
                                .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                    }
                    return success;
                } catch (Exception e) {
                    AppConfig.partitionErrorMessage = e.getMessage();
                    return false;
                }
            }
            if (this.getFsName(part.getType()).equals("hfs+")) {
                try {
                    Log.d("Welmevik", "Debug: Formating partition  of the type hfs+");
                    // hfs+ follows the f2fs pattern: one run, no progress messages, and failure
                    // judged only from "Error" in the returned output.
                    command = AppConfig.mkfsHfsCommand + " " + AppConfig.diskDevice + "p" + part.getNumber();
                    if (AppConfig.diskDevice.contains("sda"))
                        command = AppConfig.mkfsHfsCommand + " " + AppConfig.diskDevice + part.getNumber();

                    Log.d("Welmevik", "<-------Formatting hfs exec: " + command);
                    String scriptCommand = this.scriptHelper
                            .toShellScript(command);
                    String filePath = this.activity.getFilesDir() + "/formathfs.sh";
                    this.scriptHelper.writeExecutableFile(scriptCommand, filePath);
                    stdout = ShellCommand.execute(filePath);
                    if (stdout.contains("Error")) {
                        success = false;
                        // If found a busy partition show about that error
                        if (stdout.contains("In use by the system"))
                            AppConfig.partitionErrorMessage = "The partition is in use by the system!";
                        else
                            AppConfig.partitionErrorMessage = stdout.trim();
                        AppConfig.formatErrorMessage = AppConfig.partitionErrorMessage;
                        // Release sdcard in oppo devices.
                        if (("oppo").equals(manufacturer)) {
                            ShellCommand
                                    .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                        }
                        return success;
                    }
                    // Release sdcard in oppo devices.
                    if (("oppo").equals(manufacturer)) {
                        ShellCommand
                                .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                    }
                    return success;
                } catch (Exception e) {
                    AppConfig.partitionErrorMessage = e.getMessage();
                    return false;
                }
            }
        } catch (Exception e) {
            // Any exception that escapes the section from ext3 to hfs+ lands here. deleteNtfsDiff
            // is called with the partition size, a failure of that call is only logged, and false
            // is returned.
            try {
                Log.d("WelmeVik", "Exception: " + e);
                this.activity.headerFile.deleteNtfsDiff(part.getSize());
            } catch (Exception ex) {
                ExceptionLogger.logException("Parted.makePartition", ex);
            }
            return false;
        }
        // FAT32
        if (fstype.equals("fat32")) {
            // fat32 is reached only when none of the earlier names matched. The command runs
            // through ShellCommand.run, using the mount master shell when AppConfig.useSu is set.
            try {
                Log.d("Welmevik", "Debug: Formating partition not of the type fat, swap");
                this.stdout = "";
                command = AppConfig.busyboxPath;
                command = command + " mkfs.vfat " + AppConfig.diskDevice + "p" + part.number;
                if (AppConfig.diskDevice.contains("sda"))
                    command = AppConfig.busyboxPath + " mkfs.vfat " + AppConfig.diskDevice + part.number;


                List<String> output = null;
                if (AppConfig.useSu) {
                    output = ShellCommand.run(ShellCommand.MOUNT_MASTER_SHELL, command);

                } else {
                    output = ShellCommand.run(command);
                }
                // Verify the output of exec
                for (String out : output)
                    this.stdout = this.stdout + out;

                if (this.stdout.contains("Error")
                        || this.stdout.contains("No such file or directory")) {
                    success = false;
                    AppConfig.formatErrorMessage = this.stdout.trim();
                    // Release sdcard in oppo devices.
                    if (("oppo").equals(manufacturer)) {
                        ShellCommand
                                .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                    }
                    return success;

                }
                // Release sdcard in oppo devices.
                if (("oppo").equals(manufacturer)) {
                    ShellCommand
                            .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                }
                return success;
            } catch (Exception e) {
                AppConfig.partitionErrorMessage = e.getMessage();
                return false;
            }
        }
        // Reached only for a type that no branch handled; success is still true here.
        return success;

    }

    /**
     * Search the previous existing partition before an index using partitions table.
     */

    public PartitionEntry findPreviousPartition(PartitionTable table, int index) {

        // Scans downward and returns the nearest used slot numbered below index, or null when all
        // lower slots are free. Example: index 3 checks slot 2, then slot 1. The loop starts at 5,
        // but get(4) is evaluated only when index exceeds 5.
        for (int x = 5; x > 0; x--) {
            if (x < index
                    && table.partitions.get(x - 1).type != 0)
                return table.partitions.get(x - 1);
        }
        return null;
    }

    /**
     * Returns the partition just before an index using partitions table.
     */

    public PartitionEntry getPartitionBefore(PartitionTable table, int index) {
        // Returns the entry at list position index-2, that is partition index-1, whether it is
        // used or free; index 3 gives partition 2, and index 1 or below gives null. Any index
        // above 5 returns position 4.
        for (int x = 5; x > 0; x--) {
            if (x < index)
                return table.partitions.get(x - 1);
        }
        return null;
    }

    /**
     * This method returns the partition table using the parted executable.
     */
    public PartitionTable getPartitionTable() {

        PartitionTable table;
        // Copies the shared parted output into the static field that detectLabelTable,
        // getDiskSizeMb, getDiskSizeUnit and getPartitionLines read, so it must be set before any
        // of them runs.
        partedOutput = AppConfig.partedStdout;
        if (partedOutput != null && !partedOutput.equals("")) {
            partedOutput.contains("Error: Could not stat device");
        }

        table = new PartitionTable();
        // Start with label problems.
        if ((partedOutput != null && partedOutput.contains("unrecognised disk label")) || AppConfig.unrecognisedLabel) {
            AppConfig.unrecognisedLabel = true;// Update parted flag.
            // Read the disk size from the disk list.
            if (AppConfig.diskListOutput != null
                    && !AppConfig.diskListOutput.equals("")) {
                StringTokenizer st = new StringTokenizer(AppConfig.diskListOutput, "\n");
                while (st.hasMoreTokens()) {
                    String line = st.nextToken();
                    // Only a "Disk" line that mentions gb and the selected device is used; the
                    // text between the colon and the first comma, with "GB" removed, is scaled by
                    // 1000. Example: "Disk /dev/block/mmcblk1: 7.9 GB, 7948206080 bytes" gives 7.9
                    // and a disk size of 7900. A missing colon or comma stops the scan.
                    if (line.contains("Disk")
                            && line.toLowerCase().contains("gb")
                            && line.contains(AppConfig.diskDevice)) {
                        int init = line.indexOf(":");
                        if (init < 0) {
                            break;
                        }
                        int end = line.indexOf(",");
                        if (end < 0) {
                            break;
                        }
                        line = line.substring(init + 1, end).replace("GB", "");
                        BigDecimal dec = new BigDecimal(line.trim());
                        dec = dec.multiply(new BigDecimal(1000));
                        int size = dec.intValue();
                        table.diskSizeMb = size;
                        table.setLabel("Invalid label");
                    }
                }
                // Clearing sfdiskOutput makes the check below return the table with only its size
                // and "Invalid label" set, so no partition rows are parsed for a disk without a
                // recognised label.
                AppConfig.sfdiskOutput = "";
            }
        }
        // These early returns hand back an empty table, with diskSizeMb set only if the label
        // branch above ran.
        if (AppConfig.diskDevice == null
                || AppConfig.diskDevice.equals(""))
            return table;
        if (partedOutput == null || partedOutput.equals(""))
            return table;
        // Get the label row
        if (AppConfig.sfdiskOutput == null
                || AppConfig.sfdiskOutput.equals(""))
            return table;
        try {
            // diskSettings must be ready before parsePartition runs, because parsePartition looks
            // up every type code through it.
            diskSettings = new PartitionTypeParser(AppConfig.sfdiskCommand, AppConfig.diskDevice);
            diskSettings.setListCommand(AppConfig.partitionListCommand);
            diskSettings.setTypeCommand(AppConfig.partitionTypeCommand);
            diskSettings.setIdCommand(AppConfig.partitionIdCommand);
            // Get the disk size in Mb.
            BigDecimal diskSize;
            // GB values are scaled by 1000 and MB values are used as they are; an unknown unit
            // ("") also leaves the number unscaled.
            String sizeUnit = getDiskSizeUnit();
            // GB sizes are scaled by 1000: 7.95GB becomes 7950 MB.
            diskSize = getDiskSizeMb();
            if (sizeUnit.equals("GB")) {
                diskSize = diskSize.multiply(new BigDecimal(1000));
                table.diskSizeMb = diskSize.intValue();
            } else {
                table.diskSizeMb = diskSize.intValue();
            }
            // Get the labeltable
            this.labelTable = detectLabelTable(partedOutput);
            table.setLabel(this.labelTable);
            // Get the partition lines from parted.
            String line = getPartitionLines();
            if (line != null) {
                // Put the 4 partition lines in the partition table in
                // positions: 4 primary.
                for (int i = 0; i < 4; i++) {
                    // At most four rows are taken, one per primary slot. A row is used only when a
                    // newline follows it, so a last row without a trailing newline is skipped.
                    int end = line.indexOf('\n');
                    if (end == -1)
                        break;
                    String partStr = line.substring(0, end);
                    line = line.substring(line.indexOf('\n') + 1);
                    table.partitions.add(this.parsePartition(partStr));

                }
                // Rows are added in the order the output lists them; arrangePartitions assumes
                // that order ascends by number when it inserts free slots.
                this.arrangePartitions(table);
            }

        } catch (Exception e) {
            ExceptionLogger.logException("Parted.getInfoDiskParted", e);
        }
        return table;
    }

    /**
     * Return the maximum number of cylinders available, read as the last
     * value of the first line of the fdisk print output.
     *
     * @return max_cylinders
     */
    public int getMaxCylinders() {
        // Returns 0 when the output is empty, has no newline after its first character, or ends in
        // a token that is not an integer once dots are removed. The first character of the output
        // is dropped before the first line is cut. Example: a first line ending in "1.024" gives
        // 1024. stdout is overwritten with the fdisk output.
        int maxCylin = 0;
        String txt;
        String command = "(echo p) | " + AppConfig.fdiskCommand;

        try {
            this.stdout = ShellCommand.execute(command);
            if (this.stdout == null || this.stdout.equals(""))
                return maxCylin;
            txt = this.stdout;
            txt = txt.substring(1);
            int end = txt.indexOf("\n");
            String readedLine = txt.substring(0, end);
            StringTokenizer st = new StringTokenizer(readedLine);
            String token = "";
            while (st.hasMoreTokens()) {
                token = st.nextToken();

            }
            String cyl = token;
            cyl = cyl.replace(".", "");
            Log.d("Welmevik dgb:", "Max cylinders: " + cyl);
            maxCylin = new Integer(cyl);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxCylin;

    }

    /**
     * This method returns the filesystem name of a partition type.
     */
    public String getFsName(int hexType) {
        // fsNames and fsTypeCodes are parallel arrays: the loop bound comes from fsNames, and the
        // first code equal to hexType wins. A code with no entry gives "unknown", which callers
        // then compare like any other name.
        for (int x = 0; x < AppConfig.fsNames.length; x++) {
            if (AppConfig.fsTypeCodes[x]
                    .equals(new Integer(hexType))) {
                return AppConfig.fsNames[x];
            }
        }
        return "unknown";
    }

    /**
     * This method gets the next existing partition.
     */
    public PartitionEntry findNextPartition(PartitionTable partTable,
                                            int initialIndex) {

        // Returns the first used slot numbered above initialIndex, scanning slots 2 to 4 at most;
        // initialIndex 1 checks slots 2, 3 and 4, and 4 or more always gives null. The list needs
        // at least four entries.
        for (int x = 1; x < 5; x++) {
            if (x > initialIndex
                    && partTable.partitions.get(x - 1).type != 0)
                return partTable.partitions.get(x - 1);
        }
        return null;
    }

    /**
     * This method parses a partition row
     *
     * @return PartitionEntry
     */
    public PartitionEntry parsePartition(String str) {

        // Number 0 marks a row that could not be parsed: the entry is returned with it for an
        // empty row or when the outer catch fires.
        PartitionEntry part = new PartitionEntry();
        part.setNumber(0);

        String token = "";
        int partsize = 0;
        try {
            StringTokenizer st = new StringTokenizer(str);
            // We are going to store the partition information in an array
            List<String> partInfo = new ArrayList<String>(7);
            while (st.hasMoreTokens()) {
                // We will store the tokens safe in partInfo.
                token = st.nextToken();
                // Sizes become whole MB: a GB token is multiplied by 1000, MB is stripped, any kB
                // value becomes 0, and a plain byte value such as "512B" becomes 0 through the
                // regex. Example: the row "2 3.00GB 7.95GB 4.95GB primary ext4" gives the tokens
                // 2, 3000, 7950, 4950, primary, ext4.
                if (token.contains("GB")) {
                    partsize = new BigDecimal(token.replaceAll("GB", ""))
                            .multiply(new BigDecimal(1000)).intValue();
                    token = "" + partsize;
                }

                token = token.replaceAll("MB", "");
                if (token.contains("kB")) {
                    // If the partition parts have a size of kB set it to 0Mb.
                    token = "0";
                }
                token = token.replaceAll("[0-9]+B", "0");
                partInfo.add(token);
            }
            if (partInfo.size() == 0)
                return part;

            // Tokens 0 to 3 are number, start, end and size. Start and end pass through Float, so
            // "1.05" becomes 1. A row with fewer than four tokens throws and reaches the outer
            // catch.
            part.setNumber(new Integer(partInfo.get(0)));
            part.setStart(Float.valueOf(partInfo.get(1)).intValue());
            part.setEnd(Float.valueOf(partInfo.get(2)).intValue());

            part.setOriginalSize(new BigDecimal(partInfo.get(3)).intValue());
            int size = new BigDecimal(partInfo.get(3)).intValue();

            part.setSize(size);

            // The filesystem name is the sixth token, if present.
            try {
                // A row of five tokens or fewer leaves the name empty instead of failing the
                // parse.
                part.fsName = partInfo.get(5);
            } catch (Exception e) {
                part.fsName = "";
            }
            // Hack for fat32
            if (part.fsName.equals("fat32")) {
                // Integer.parseInt("c", 16) is 12. The code is overwritten below by the one from
                // diskSettings unless that lookup throws.
                part.setType(Integer.parseInt("c", 16));
            }
            // hfs+ returns before the diskSettings lookup, so its code stays 0xaf (175) and no
            // header probe runs.
            if (part.fsName.equals("hfs+")) {
                part.setType(Integer.parseInt("af", 16));
                return part;
            }
            try {
                // The code comes from diskSettings and the name is recomputed from it, replacing
                // the name taken from the row.
                part.setType(diskSettings.getTypePartition(part.getNumber()));
                part.fsName = this.getFsName(part.type);
                // An ext2 code is refined from the row text: "ext3" sets code 9999 and "ext4" code
                // 1000, the later check winning if both appear. Then 2000 bytes (count 20, bs 100)
                // from the start of the partition are copied to header.txt and hexdumped; a match
                // on the fixed pattern sets code 1001.
                if (part.fsName.equals("ext2")) {
                    if (str.contains("ext3")) {
                        part.setType(9999);
                        part.fsName = this.getFsName(part.type);
                    }
                    if (str.contains("ext4")) {
                        part.setType(1000);
                        part.fsName = this.getFsName(part.type);
                    }
                    String command = AppConfig.binariesPath + "busybox dd if=" + AppConfig.diskDevice + "p" + part.getNumber()
                            + " count=20 bs=100  of=" + AppConfig.binariesPath + "header.txt";
                    if (AppConfig.diskDevice.contains("sda")) {
                        part.getNumber();
                        command = AppConfig.binariesPath + "busybox dd if=" + AppConfig.diskDevice + part.getNumber()
                                + " count=20 bs=100  of=" + AppConfig.binariesPath + "header.txt";
                    }
                    ShellCommand.execute(command);
                    // An f2fs signature in the header marks the partition as f2fs.
                    if (ShellCommand.execute(AppConfig.binariesPath + "busybox hexdump " + AppConfig.binariesPath + "header.txt")
                            .toLowerCase().contains("2010 f2f5")) {
                        part.type = 1001;
                        part.fsName = this.getFsName(part.type);
                    }
                }
                // Check for exfat and windows 7 ntfs with wrong signature.
                if (part.type == 0x07) {
                    // For code 0x07, the first 10 bytes of the partition are printed and searched
                    // for "EXFAT"; a match switches the entry to code 8 and the name that code
                    // maps to.
                    String command = AppConfig.binariesPath + "busybox dd if="
                            + AppConfig.diskDevice + "p" + part.getNumber() + " count=1 bs=10";
                    if (AppConfig.diskDevice.contains("sda")) {
                        part.getNumber();
                        command = AppConfig.binariesPath + "busybox dd if="
                                + AppConfig.diskDevice + part.getNumber() + " count=1 bs=10";
                    }

                    if (ShellCommand.execute(command).contains("EXFAT")) {
                        // A partition of type 7 may hold an exfat filesystem.
                        part.type = 8;
                        part.fsName = this.getFsName(part.type);
                    }

                }

                // Android custom partitions
                if (str.contains("android_meta")) {
                    // These marker strings in the row override any code chosen above: android_meta
                    // sets 1002 and android_expand 1003, the latter winning when both appear.
                    part.setType(+1002);
                    part.fsName = this.getFsName(part.type);
                }
                // android_expand
                if (str.contains("android_expand")) {
                    part.setType(+1003);
                    part.fsName = this.getFsName(part.type);
                }
            } catch (Exception ex) {
                // A failed lookup or probe keeps the number, range, size and any code already set,
                // but marks the name "unknown".
                ExceptionLogger.logException("Parted.getPartition", ex);
                part.fsName = "unknown";

            }

        } catch (Exception e) {
            // The outer catch refreshes stdout with a new parted print before logging and returns
            // the entry with whatever fields were already filled.
            printPartedStdout();
            ExceptionLogger.logException("Parted.getPartition", e);
        }
        return part;
    }

    /**
     * This method add a partition.
     *
     * @return true/false
     */
    public boolean addPartition(PartitionEntry part) {

        // Converts the filesystem name into the type word passed to mkpart: ext3, ext4 and f2fs
        // become ext2, swap becomes linux-swap, and both the NTFS name and exfat become ntfs; hfs+
        // goes through createPartition instead.
        boolean sucess = true;
        String command = "";
        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            manufacturer = manufacturer.toLowerCase();
            String fstype = this.getFsName(part.getType());

            if (fstype.equals("ext3") || fstype.equals("ext4")
                    || fstype.equals("f2fs"))
                fstype = "ext2";
            if (fstype.equals("swap"))
                fstype = "linux-swap";
            if (fstype.equals("hpfs/ntfs"))
                fstype = "ntfs";
            if (fstype.equals("exfat"))
                fstype = "ntfs";
            // If is a hfs partitionm use a new method
            if (fstype.equals("hfs+")) {
                return this.createPartition(part.number, part.getStart(), part.getEnd(), "hfs");
            }

            // No separator is added between mkpartCommand and the type, and both bounds get an
            // "MB" suffix. Example: ext4 from 3001 to 7950 gives mkpartCommand followed by "ext2
            // 3001MB 7950MB".
            command = AppConfig.mkpartCommand + fstype;
            command = command + " " + part.getStart() + "MB" + " " + part.getEnd()
                    + "MB";

            if (fstype.equals("ntfs")) {
                command = AppConfig.mkpartCommand + fstype + " "
                        + part.getStart()
                        + "MB" + " " + part.getEnd() + "MB";
            }

            this.stdout = ShellCommand.execute(command);
            // Output that contains "Error informing the kernel" counts as success, even if it
            // holds other error text too.
            if (this.stdout.contains("Error")
                    && !this.stdout.contains("Error informing the kernel")) {
                sucess = false;
                AppConfig.partitionErrorMessage = this.stdout.trim();
                // Release sdcard in oppo devices.
                if (("oppo").equals(manufacturer)) {
                    ShellCommand
                            .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                }
                return sucess;

            }
            // Release sdcard in oppo devices.
            if (("oppo").equals(manufacturer)) {
                ShellCommand
                        .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
            }
            return sucess;

        } catch (Exception e) {
            // An exception is logged and falls through to false without setting
            // partitionErrorMessage.
            ExceptionLogger.logException("Parted.makePartition", e);
        }
        return false;

    }

    /**
     * This method set the partition type/filesystem.
     *
     * @return true/false
     */
    public boolean setPartitionType(PartitionEntry part) {

        // Feeds fdisk's prompts through echo: first it creates primary partition N sized from the
        // entry, then it sets the type id. Names map to the id strings 83, 82, 7 and c; a name
        // with no mapping, such as "unknown", is passed to fdisk unchanged.
        boolean sucess = true;
        String command = "";

        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            manufacturer = manufacturer.toLowerCase();
            String fstype = getFsName(part.getType());
            if (fstype.equals("ext2"))
                fstype = "83";
            if (fstype.equals("ext3"))
                fstype = "83";
            if (fstype.equals("ext4"))
                fstype = "83";
            if (fstype.equals("f2fs"))
                fstype = "83";
            if (fstype.equals("swap"))
                fstype = "82";
            if (fstype.equals("hpfs/ntfs"))
                fstype = "7";
            if (fstype.equals("exfat"))
                fstype = "7";
            if (fstype.equals("fat32"))
                fstype = "c";
            // if is hfs partition then create from the begining the partition.
            if (fstype.equals("hfs+")) {
                return this.createPartition(part.number, part.getStart(), part.getEnd(), "hfs");
            }
            // After we need to look for the max cylinder
            int maxCylin = this.getMaxCylinders();

            // Leave one MB free when the partition ends at the end of the disk.
            if (part.getEnd().intValue() == MainActivity.sPartitionTable.diskSizeMb) {
                // The 1 MB cut is written into the caller's entry, so a later call with the same
                // entry and end cuts it again.
                part.setSize(part.getSize() - 1);
            }


            // The script answers n, p, the number, an empty line for the default start, and +sizeM
            // for the end; partition 2 of 4949 MB sends "echo +4949M". When fdisk replies "Value
            // is out of range", the command is rerun with the count from getMaxCylinders as the
            // end.
            command = "(echo n; echo p; echo " + part.getNumber()
                    + ";echo ; echo +" + part.getSize() + "M;echo w ) | " + AppConfig.fdiskCommand;

            // Command in case f the partition is out of range.
            this.stdout = ShellCommand.execute(command);
            if (this.stdout.contains("Value is out of range")) {
                command = "(echo n; echo p; echo " + part.getNumber() + ";echo ; echo "
                        + maxCylin + ";echo w ) | " + AppConfig.fdiskCommand;
                this.stdout = ShellCommand.execute(command);

            }

            // The type change is a separate fdisk run after the create step; only its output
            // decides the result.
            command = "(echo t;echo " + part.getNumber() + ";echo "
                    + fstype + ";echo w ) | " + AppConfig.fdiskCommand;
            // Partition 1 is changed without giving its number.
            if (part.getNumber().intValue() == 1) {
                command = "(echo t;echo " + fstype + ";echo w ) | "
                        + AppConfig.fdiskCommand;
            }

            // A 50 ms pause separates the create run from the type run.
            Thread.sleep(50);
            this.stdout = ShellCommand.execute(command);
            if (this.stdout.contains("Error")
                    && !this.stdout.contains("Error informing the kernel")) {
                sucess = false;
                AppConfig.partitionErrorMessage = this.stdout.trim();
                // Release sdcard in oppo devices.
                if (("oppo").equals(manufacturer)) {
                    ShellCommand
                            .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
                }
                return sucess;
            }
            // Release sdcard in oppo devices.
            if (("oppo").equals(manufacturer)) {
                ShellCommand
                        .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
            }
            return sucess;
        } catch (Exception e) {
            ExceptionLogger.logException("Parted.makePartition", e);
        }
        return false;
    }

    /**
     * This method print parted stdout.
     */
    public String printPartedStdout() {
        // Refreshes stdout with the parted print output and returns it; null only when running the
        // command throws.
        try {

            stdout = ShellCommand.execute(AppConfig.partedPrintCommand);

        } catch (Exception e) {
            ExceptionLogger.logException("Parted.printPartedStdout", e);
            return null;
        }
        return stdout;
    }

    /**
     * This method resize a partition and return true or false.
     * in case of false will be a error.
     *
     * @return true/false
     */
    public boolean resizePartition(int partNumber, String start, String end,
                                   PartitionEntry partEntry) {

        // Codes 0x83, 9999 and 1000 are resized at filesystem level around a table change; all
        // other types go through parted's resize. Any exception, including a start or end that is
        // not a number, is logged and gives false.
        boolean success = true;
        try {
            // The partition selected to be resized has an ext2, ext3 or ext4 filesystem.
            if (partEntry.getType() == 0x83
                    || partEntry.getType() == 9999
                    || partEntry.getType() == 1000) {
                // value is the requested size in MB, end minus start; comparing it with
                // originalSize decides between growing and shrinking.
                Integer value = Integer.valueOf(end)
                        - Integer.valueOf(start);

                // Growing rewrites the table entry first, with the same start and the new end,
                // then checks the filesystem and grows it to fill the space. If the check or the
                // resize fails, the entry is rewritten with its old start and end.
                if (value > partEntry.originalSize) {
                    this.releaseSdcard(partNumber);
                    if (!this.createPartition(partNumber, partEntry.getStart(),
                            Integer.valueOf(end),
                            this.getFsName(partEntry.type))) {
                        success = false;
                        // A failed table rewrite copies the createPartition message into
                        // resizeErrorMessage and stops before any filesystem tool runs.
                        AppConfig.resizeErrorMessage = AppConfig.partitionErrorMessage;
                        return success;
                    }
                    // -f forces the check and -y answers yes to every question, so the check runs
                    // without prompts.
                    String command = AppConfig.e2fsckCommand
                            + " -f -y "
                            + AppConfig.diskDevice + "p" + partNumber;
                    if (AppConfig.diskDevice.contains("sda"))
                        command = AppConfig.e2fsckCommand
                                + " -f -y "
                                + AppConfig.diskDevice + partNumber;
                    this.stdout = ShellCommand.execute(command);

                    // The check output is tested for "error" in any case and for "invalid"; on
                    // failure the old geometry is restored before returning.
                    if (this.stdout.toLowerCase().contains("error")
                            || this.stdout.contains("invalid")) {
                        success = false;
                        AppConfig.resizeErrorMessage = this.stdout.trim();
                        this.releaseSdcard(partNumber);
                        this.createPartition(partNumber, partEntry.getStart(),
                                partEntry.getEnd(), this
                                        .getFsName(partEntry.type));
                        return success;
                    }
                    command = "export LD_LIBRARY_PATH="
                            + this.activity.getFilesDir()
                            + ":$LD_LIBRARY_PATH\n";
                    // With no size argument resize2fs grows the filesystem to the whole partition.
                    command = command + AppConfig.resize2fsCommand + " " + AppConfig.diskDevice
                            + "p" + partNumber;
                    if (AppConfig.diskDevice.contains("sda"))
                        command = "export LD_LIBRARY_PATH="
                                + this.activity.getFilesDir()
                                + ":$LD_LIBRARY_PATH\n"
                                + AppConfig.resize2fsCommand + " " + AppConfig.diskDevice + partNumber;

                    Log.d("WelmeVik--->", "Resize exec: " + command);
                    String scriptCommand = this.scriptHelper
                            .toShellScript(command);
                    String filePath = this.activity.getFilesDir() + "/resize.sh";
                    this.scriptHelper.writeExecutableFile(scriptCommand,
                            filePath);
                    String resizeOutput = ShellCommand.execute(filePath);
                    // Run another efsck
                    command = AppConfig.e2fsckCommand
                            + " -f -y "
                            + AppConfig.diskDevice + "p" + partNumber;
                    if (AppConfig.diskDevice.contains("sda"))
                        command = AppConfig.e2fsckCommand + " -f -y " + AppConfig.diskDevice + partNumber;
                    this.stdout = ShellCommand.execute(command);

                    Log.d("WelmeVik--->", "efsck to correct errors: " + this.stdout);


                    if (this.stdout.toLowerCase().contains("error")) {

                    }

                    Log.d("WelmeVik--->", "Resize stdout: " + resizeOutput);
                    // The resize output decides the result; the second check's output is only
                    // logged. The superblock message is tested after the generic "error" test and
                    // gets a fixed message.
                    if (resizeOutput.toLowerCase().contains("error")) {

                        success = false;
                        AppConfig.resizeErrorMessage = resizeOutput.trim();
                        this.releaseSdcard(partNumber);
                        this.createPartition(partNumber, partEntry.getStart(),
                                partEntry.getEnd(), this
                                        .getFsName(partEntry.type));
                        return success;
                    }
                    if (resizeOutput
                            .contains("Couldn't find valid filesystem superblock")) {
                        success = false;
                        AppConfig.resizeErrorMessage = "Error the partition maybe is mounted?";
                        this.releaseSdcard(partNumber);
                        this.createPartition(partNumber, partEntry.getStart(),
                                partEntry.getEnd(), this
                                        .getFsName(partEntry.type));
                        return success;


                    }

                } else {

                    // Shrinking runs in three stages: cut the filesystem to value minus 1000 MB,
                    // rewrite the table entry with the new end, then grow the filesystem to fill
                    // it. Example: start 3001 and end 5001 give value 2000, so the filesystem is
                    // first cut to 1000M before the 2000 MB entry is written.
                    String command = AppConfig.e2fsckCommand
                            + " -f -y "
                            + AppConfig.diskDevice + "p" + partNumber;
                    if (AppConfig.diskDevice.contains("sda"))
                        command = AppConfig.e2fsckCommand + " -f -y " + AppConfig.diskDevice + partNumber;
                    this.stdout = ShellCommand.execute(command);

                    Log.d("WelmeVik--->", "efsck to correct errors: " + this.stdout);


                    command = "export LD_LIBRARY_PATH="
                            + this.activity.getFilesDir()
                            + ":$LD_LIBRARY_PATH\n";
                    command = command
                            + AppConfig.resize2fsCommand
                            + " "
                            + AppConfig.diskDevice + "p" + partNumber
                            + " " + (value - 1000) + "M";
                    if (AppConfig.diskDevice.contains("sda"))
                        command = "export LD_LIBRARY_PATH="
                                + this.activity.getFilesDir()
                                + ":$LD_LIBRARY_PATH\n"
                                + AppConfig.resize2fsCommand
                                + " "
                                + AppConfig.diskDevice + partNumber + " " + (value - 1000) + "M";

                    Log.d("WelmeVik--->", "Resize exec: " + command);

                    String scriptCommand = this.scriptHelper
                            .toShellScript(command);

                    String filePath = this.activity.getFilesDir() + "/resize.sh";
                    this.scriptHelper.writeExecutableFile(scriptCommand,
                            filePath);

                    // Run the script and check its error output.
                    Process p = Runtime.getRuntime().exec(
                            "su -c " + filePath);
                    // Only the script's error stream is read, line by line, until it closes; "No
                    // space left" or any line containing "error" returns false before the table is
                    // touched.
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(p.getErrorStream()));

                    String str = br.readLine();
                    while (str != null) {
                        Log.d("WelmeVik--->", "Resize stdout: " + str);
                        if (str.contains("No space left")) {

                            success = false;
                            AppConfig.resizeErrorMessage = "No space left on device to resize, try another greater values.";
                            return success;
                        }
                        if (str.toLowerCase().contains("error")) {

                            success = false;
                            AppConfig.resizeErrorMessage = str.trim();
                            return success;
                        }
                        str = br.readLine();

                    }
                    // From here on nothing is tested: the return of createPartition, the checks
                    // and the final resize output are only logged, so success stays true.
                    this.releaseSdcard(partNumber);
                    this.createPartition(partNumber, partEntry.getStart(),
                            Integer.valueOf(end),
                            this.getFsName(partEntry.type));
                    // One-second pauses separate the table rewrite, the check and the final
                    // resize.
                    Thread.sleep(1000);
                    command = AppConfig.e2fsckCommand
                            + " -f -y "
                            + AppConfig.diskDevice + "p" + partNumber;
                    if (AppConfig.diskDevice.contains("sda"))
                        command = AppConfig.e2fsckCommand
                                + " -f -y "
                                + AppConfig.diskDevice + partNumber;
                    this.stdout = ShellCommand.execute(command);

                    Log.d("WelmeVik--->", "efsck to correct errors: " + this.stdout);
                    Thread.sleep(1000);

                    command = "export LD_LIBRARY_PATH="
                            + this.activity.getFilesDir()
                            + ":$LD_LIBRARY_PATH\n";
                    command = command + AppConfig.resize2fsCommand + " "
                            + AppConfig.diskDevice + "p" + partNumber;
                    if (AppConfig.diskDevice.contains("sda"))
                        command = "export LD_LIBRARY_PATH="
                                + this.activity.getFilesDir()
                                + ":$LD_LIBRARY_PATH\n"
                                + AppConfig.resize2fsCommand + " " + AppConfig.diskDevice + partNumber;

                    Log.d("WelmeVik--->",
                            "Resize exec to restore the space lost: " + command);

                    scriptCommand = this.scriptHelper
                            .toShellScript(command);

                    filePath = this.activity.getFilesDir() + "/resize.sh";
                    this.scriptHelper.writeExecutableFile(scriptCommand,
                            filePath);


                    String resizeOutput = ShellCommand.execute(filePath);
                    Thread.sleep(1000);
                    command = AppConfig.e2fsckCommand
                            + " -f -y "
                            + AppConfig.diskDevice + "p" + partNumber;
                    if (AppConfig.diskDevice.contains("sda"))
                        command = AppConfig.e2fsckCommand + " -f -y " + AppConfig.diskDevice + partNumber;
                    this.stdout = ShellCommand.execute(command);

                    Log.d("WelmeVik--->", "efsck to correct errors: " + this.stdout);

                    Log.d("WelmeVik--->", "Resize stdout: " + resizeOutput);


                }

            } else {
                // Other types go straight to parted resize with MB bounds; "No space left" gives a
                // fixed message, and any "error" in any case puts the trimmed output into
                // resizeErrorMessage.
                String command = AppConfig.partedCommand
                        + " resize " + partNumber + " "
                        + start + "MB " + end + "MB ";

                String output = ShellCommand.execute(command);

                Log.d("WelmeVik--->", "Resize stdout: " + output);

                // If we detect that there is no space in device send an error
                if (output.contains("No space left")) {

                    success = false;
                    AppConfig.resizeErrorMessage = "No space left on device to resize, try another greater values.";
                    return success;

                }
                if (output.toLowerCase().contains("error")) {

                    success = false;
                    AppConfig.resizeErrorMessage = output.trim();
                    return success;
                }

            }
            // Reached only by paths that did not return early; the manufacturer-specific process
            // kill runs here instead of through releaseSdcard.
            if (Build.MANUFACTURER.toLowerCase().equals("oppo"))
                ShellCommand
                        .execute(AppConfig.binariesPath + "busybox killall com.oppo.sdcardboot");
            return success;
        } catch (Exception e) {
            Log.d("APartedresizePartition", "Exception : " + e.getMessage());
            return false;
        }
    }

    /**
     * This method runs the format a partition and send the progress by lines
     * of the command to the handler using a bundle.
     */
    public void runFormatWithProgress(String command, int id,
                                      PartitionEntry partition, Handler handler, String operation) {
        try {
            // The bundle key is modify_progress when id equals AppConfig.modifyTaskId and
            // operation_progress otherwise; every status and progress message below uses it.
            String lastPartProgressType = "operation_progress";
            if (id == AppConfig.modifyTaskId)
                lastPartProgressType = "modify_progress";
            Process p = Runtime.getRuntime().exec(command);
            // After a 500 ms wait, one read of up to 1024 chars comes from stderr; the read blocks
            // until stderr gives data or closes, so stdout parsing starts only after that.
            Thread.sleep(500);
            Reader stdoutReader = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            Reader stderrReader = new BufferedReader(new InputStreamReader(
                    p.getErrorStream()));
            // reading the content of the stream.
            char[] array = new char[1024];
            stderrReader.read(array);
            String stderrText = new String(array);
            Log.d("WelmeVik", "sendFormatStatToGui->" + command + ":Result: "
                    + stderrText);
            // If is empty we continue.
            if (!stderrText.equals("")) {
                // Is busy?
                if (stderrText.contains("is apparently in use by the system")
                        || stderrText.contains("is mounted")) {
                    // The tests run in order: the in-use texts first, then any "error", then the
                    // linker failure. Each sets partitionErrorMessage, which is how makePartition
                    // and upgradePartition learn of the failure, and waits 3 s before returning.
                    Log.d("WelmeVik",
                            "sendFormatStatToGui----->Detected error on format partitions in use");
                    this.sendStatus(
                            "Error:\nPartition in use, you need to disable/umount it before format it!",
                            handler, lastPartProgressType);
                    AppConfig.partitionErrorMessage = "Error:\nPartition in use, you need to disable/umount it before format it!";
                    Thread.sleep(3000);
                    return;
                    // System errors, no problem find a hardware error.
                } else if (stderrText.toLowerCase().contains("error")) {
                    this.sendStatus(stderrText, handler,
                            lastPartProgressType);
                    AppConfig.partitionErrorMessage = stderrText;
                    Thread.sleep(3000);
                    return;
                } else if (stderrText.contains("CANNOT LINK EXECUTABLE")) {
                    this.sendStatus("Error: CANNOT LINK EXECUTABLE", handler,
                            lastPartProgressType);
                    AppConfig.partitionErrorMessage = "Error: CANNOT LINK EXECUTABLE";
                    Thread.sleep(3000);
                    return;
                }

            }

            // stdout is read in 10-char chunks; array2 is never cleared, so a read that returns -1
            // leaves the previous chunk in place.
            char[] array2 = new char[10];

            stdoutReader.read(array2);
            // The counters are zeroed before parsing so values from an earlier run do not carry
            // over.
            this.activity.progressMax = 0;
            this.activity.progressValue = 0;
            Integer currentBlock = 0;
            int progress = 0;
            // progress counts "done" markers; starting at 2 on ARMv6 lets the first "done" reach
            // stage 3.
            if (AppConfig.cpuArchitecture.equals("ARMv6"))
                progress = 2;
            while (true) {
                try {
                    String txt;
                    // Send the block counters of the output to the gui.
                    while (true) {
                        txt = String.valueOf(array2);
                        // For ext2, a "done" that would make progress 3 moves it to 4, skipping
                        // the journal stage message.
                        if (txt.contains("done")) {
                            if (this.getFsName(partition.type).equals("ext2")
                                    && progress + 1 == 3)
                                progress = progress + 2;
                            else
                                progress++;
                        }
                        // A chunk holding "/" is read as "current/total": the text from three
                        // chars before the slash, or two when that index is negative, is split at
                        // the slash. Example: "  45/1920 " gives progressValue 45 and progressMax
                        // 1920. A parse error is logged and leaves the earlier values.
                        if (!txt.contains("/"))
                            break;

                        try {
                            txt = txt.substring(txt.indexOf("/") - 3);
                        } catch (Exception e) {
                            txt = txt.substring(txt.indexOf("/") - 2);
                        }

                        String tempStr1 = txt.trim();

                        // Get the Final block.
                        try {
                            tempStr1 = tempStr1.substring(tempStr1
                                    .indexOf("/") + 1);
                            tempStr1 = tempStr1.trim();
                            this.activity.progressMax = Integer
                                    .valueOf(tempStr1);

                            // Get the current block
                            tempStr1 = txt.substring(0, txt.indexOf("/"));
                            tempStr1 = tempStr1.trim();
                            this.activity.progressValue = Integer.valueOf(tempStr1);

                        } catch (Exception e) {
                            Log.d("Welmevik",
                                    "sendFormatStatToGui converting numbers to statistic progress bar Exception: "
                                            + e);
                        }

                        String message = operation
                                + partition.getNumber()
                                + "\nFs: "
                                + getFsName(partition.type).toString()
                                + "\n";
                        // Upgrade runs name the target filesystem from upgradeType and pin the
                        // counters at 5 of 10 instead of the parsed values.
                        if (operation.toLowerCase().contains("upgrading")) {
                            message = operation
                                    + partition.getNumber()
                                    + "\nFs: "
                                    + getFsName(partition.upgradeType)
                                    .toString() + "\n";
                            this.activity.progressMax = 10;
                            this.activity.progressValue = 5;
                        }
                        this.sendStatus(message, handler,
                                lastPartProgressType);
                        // Code 15 is sent under the same key after each status text; the counters
                        // themselves are the activity fields set above.
                        sendProgress(15, handler, lastPartProgressType);
                        // End of stdout ends the method here; otherwise the counter of chunks
                        // without a slash starts again.
                        if (stdoutReader.read(array2) == -1)
                            return;
                        currentBlock = 0;
                    }
                    if (operation.toLowerCase().contains("upgrading")) {
                        this.activity.progressMax = 10;
                        this.activity.progressValue = 5;
                    }
                    // Stages 3 and 4 send the journal and superblock texts and set the counter two
                    // and one below its maximum.
                    if (progress == 3) {
                        if (operation.toLowerCase().contains("upgrading")) {
                            this.sendStatus(
                                    operation
                                            + partition.getNumber()
                                            + "\nFs: "
                                            + getFsName(partition.upgradeType)
                                            .toString()
                                            + "\n\n"
                                            + "Creating journaling, this can take long time.",
                                    handler, lastPartProgressType);

                        } else {
                            this.sendStatus(
                                    operation
                                            + partition.getNumber()
                                            + "\nFs: "
                                            + getFsName(partition.type)
                                            .toString()
                                            + "\n\n"
                                            + "Creating journaling, this can take long time.",
                                    handler, lastPartProgressType);

                        }
                        this.activity.progressValue = this.activity.progressMax - 2;
                        sendProgress(15, handler, lastPartProgressType);

                    }
                    if (progress == 4) {
                        if (operation.toLowerCase().contains("upgrading")) {
                            this.sendStatus(
                                    operation
                                            + partition.getNumber()
                                            + "\nFs: "
                                            + getFsName(partition.upgradeType)
                                            .toString()
                                            + "\n\n"
                                            + "Writing superblocks and filesystem accounting information, please wait.",
                                    handler, lastPartProgressType);
                        } else {
                            this.sendStatus(
                                    operation
                                            + partition.getNumber()
                                            + "\nFs: "
                                            + getFsName(partition.type)
                                            .toString()
                                            + "\n\n"
                                            + "Writing superblocks and filesystem accounting information, please wait.",
                                    handler, lastPartProgressType);
                        }
                        this.activity.progressValue = this.activity.progressMax - 1;
                        sendProgress(15, handler, lastPartProgressType);
                    }

                    // Exits: a "done" after stage 4, the word "override" (also when a 10-char read
                    // splits it), a chunk starting with four NUL chars (what array2 holds if
                    // nothing was ever read into it), or more than 300 chunks in a row without a
                    // slash.
                    if (txt.contains("done") && progress > 4) {
                        return;

                    }
                    if (txt.contains("override")
                            || String.valueOf(array2).contains("overr")
                            || String.valueOf(array2).contains("verride")
                            || String.valueOf(array2).contains("erride")
                            || String.valueOf(array2).contains("rride")) {
                        return;
                    }
                    if (array2[0] == 0x0 && array2[1] == 0x0
                            && array2[2] == 0x0 && array2[3] == 0x0)
                        return;
                    currentBlock = currentBlock + 1;
                    if (currentBlock > 300) {
                        return;
                    }
                } catch (Exception e) {
                    Log.d("Welmevik", "sendFormatStatToGui Exception: " + e.getMessage());
                }
                // The return of read is not checked here; at end of stream the old chunk repeats
                // until the 300 count ends the loop.
                stdoutReader.read(array2);
            }
        } catch (Exception e) {
            Log.d("Welmevik", "sendFormatStatToGui Exception not catched in the function....IMPORTANT: " + e.getMessage());
            return;
        }

    }


    /**
     * code is put into the bundle under the given key; the handler picks the key for a
     * normal or a modify task.
     */
    public void sendProgress(int code, Handler handler, String identifier) {
        // A null handler throws inside the try and is only logged, so progress reporting never
        // interrupts the caller.
        try {
            // Callback of progress notification.
            Message m = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt(identifier, (code));
            m.setData(b);
            handler.sendMessage(m);
        } catch (Exception e) {
            ExceptionLogger.logException("Parted.sendMessage", e);
        }
    }

    /**
     * Send a string to be shown in the progress dialog
     */

    public void sendStatus(String str, Handler handler, String identifier) {
        // The text goes into a new Bundle under the identifier key; as in sendProgress, a failure
        // is logged and swallowed.
        try {
            Message m;

            m = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putString(identifier, str);
            m.setData(b);
            handler.sendMessage(m);
        } catch (Exception e) {
            ExceptionLogger.logException("ThreadPartitionSdcard.sendString", e);
        }
    }

    /**
     * Runs tools on an existing filesystem toward the entry's upgradeType. For ext3 it runs
     * upgradeExt3Command; for ext4 it runs upgradeExt2ToExt4Command when the current type is ext2
     * and upgradeExt4Command otherwise. Any other target returns true without running anything.
     * Failures arrive through partitionErrorMessage, which is reset first, and are copied to
     * upgradeErrorMessage.
     */
    public Boolean upgradePartition(PartitionEntry part, Handler handler,
                                    int taskIndex) {
        boolean success = true;
        AppConfig.partitionErrorMessage = "";
        try {
            String command = "";
            if (this.getFsName(part.getUpgradeType()).equals("ext3")) {
                command = "export LD_LIBRARY_PATH="
                        + this.activity.getFilesDir()
                        + ":$LD_LIBRARY_PATH\n";
                command = command + AppConfig.upgradeExt3Command + part.getNumber();
                String scriptCommand = this.scriptHelper
                        .toShellScript(command);
                String filePath = this.activity.getFilesDir()
                        + "/upgradeext3.sh";
                this.scriptHelper.writeExecutableFile(scriptCommand, filePath);
                // Run the output of the parted send to gui the status of the
                // exec.
                runFormatWithProgress("su -c " + filePath, taskIndex, part,
                        handler, "Upgrading partition: ");
                Log.d("Welmevik--->Upgrade", "stdout:" + this.stdout);
                // runFormatWithProgress reports a failure only in AppConfig.partitionErrorMessage.
                if (!AppConfig.partitionErrorMessage.equals("")) {
                    AppConfig.upgradeErrorMessage = AppConfig.partitionErrorMessage.trim();
                    return false;
                }
            }
            if (this.getFsName(part.getUpgradeType()).equals("ext4")) {
                command = "export LD_LIBRARY_PATH="
                        + this.activity.getFilesDir()
                        + ":$LD_LIBRARY_PATH\n";
                // The current type picks the ext4 command, so an ext2 source and other sources
                // take different upgrade tools.
                if (this.getFsName(part.getType()).equals("ext2")) {

                    command = command + AppConfig.upgradeExt2ToExt4Command + part.getNumber();
                } else {
                    command = command + AppConfig.upgradeExt4Command + part.getNumber();
                }
                String scriptCommand = this.scriptHelper
                        .toShellScript(command);
                String filePath = this.activity.getFilesDir()
                        + "/upgradeext4.sh";
                this.scriptHelper.writeExecutableFile(scriptCommand, filePath);
                // Run the output of the parted send to gui the status of the
                // exec.
                runFormatWithProgress("su -c " + filePath, taskIndex, part,
                        handler, "Upgrading partition: ");
                if (!AppConfig.partitionErrorMessage.equals("")) {
                    AppConfig.upgradeErrorMessage = AppConfig.partitionErrorMessage.trim();
                    return false;
                }
            }
        } catch (Exception e) {
            Log.d("WelmeVik", "Exception: " + e);
            return false;
        }
        return success;
    }
}
