/*
 * Checks and repairs one partition of the card at AppConfig.devicePath on a background thread. run
 * unmounts everything, takes the table entry matching the ticked selPart checkbox on MainActivity,
 * and dispatches on its fsName to one fix method. That method builds the matching checker command
 * for the partition's device node, runs it through ShellCommand, stores the output in
 * activity.repairReportText and posts HANDLE_FSCK_OUTPUT. Every handler message uses the key
 * "repair_progress", carrying either an int code or a text line. run ends with HANDLE_FINALIZED
 * unless an InterruptedException reaches it.
 */
package app.partition;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;
import model.PartitionEntry;
import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

public class RepairPartitionThread extends Thread
{
    Handler handler;
    MainActivity activity;
    PartitionTable table;

    /**
     * Only stores references; run reads the table and the checkboxes later, on the worker thread.
     */
    public RepairPartitionThread(Handler handler, PartitionTable table, MainActivity activity)
    {
        this.setPriority(Thread.MAX_PRIORITY);
        this.handler = handler;
        this.table = table;
        this.activity = activity;
    }


    /**
     * exFAT is the one case run through a script. The command first prepends the app's files
     * directory to LD_LIBRARY_PATH, is wrapped by toShellScript, written to fsckExtfat.sh in that
     * directory and executed from there.
     */
    private void fixExFatPartition(int partitionId)
    {
        try
        {
            DiskUtils utils = new DiskUtils();
            this.sendRepairProgress(AppConfig.HANDLE_DETECTED_EXFAT);

            Thread.sleep(1000);

            this.sendRepairMessage(this.activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION) + partitionId);

            // Device nodes are named by appending "p" and the number, so "/dev/block/mmcblk1" with
            // partition 2 gives "/dev/block/mmcblk1p2". For paths containing "sda" the number is
            // appended directly, as in "/dev/block/sda2". Every fix method repeats this rule.
            String command = "export LD_LIBRARY_PATH="+this.activity.getFilesDir()+":$LD_LIBRARY_PATH\n" + AppConfig.exfatBinary + " -pf " + AppConfig.devicePath.trim() + "p" + partitionId;

            if (AppConfig.devicePath.contains("sda"))
                command =  "export LD_LIBRARY_PATH="+this.activity.getFilesDir()+":$LD_LIBRARY_PATH\n" + AppConfig.exfatBinary + " -pf " + AppConfig.devicePath.trim() + partitionId;

            String script = utils.toShellScript(command);
            String filename = this.activity.getFilesDir() + "/fsckExtfat.sh";

            //Write Executable...
            utils.writeExecutableFile(script, filename);

            //Execute Script...
            String result = ShellCommand.execute(filename);

            if(this.activity != null)
            {
                this.activity.repairReportText = result;

                this.sendRepairProgress(AppConfig.HANDLE_FSCK_OUTPUT);

                // The report is posted before this 8 s pause, so HANDLE_FINALIZED from run follows
                // it 8 s later.
                Thread.sleep(8000);
            }

        }
        catch (Exception e)
        {
            // Failures are only logged. run still goes on to post HANDLE_FINALIZED, and
            // repairReportText keeps whatever it held before.
            Log.d("Parted", "Error in fixPartitionExFat" + e.getMessage());
        }
    }

    /**
     * Used for ext2, ext3 and ext4 alike. It runs AppConfig.e2fsckBinary with -pf directly through
     * ShellCommand and holds the report for 4 s.
     */
    private void fixExt2Partition(int partitionId)
    {
        try
        {
            this.sendRepairProgress(AppConfig.HANDLE_DETECTED_EXT2);

            Thread.sleep(1000);

            this.sendRepairMessage(this.activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION) + partitionId);
            String command = AppConfig.e2fsckBinary + " -pf " + AppConfig.devicePath.trim() + "p" + partitionId;

            if (AppConfig.devicePath.contains("sda"))
                command = AppConfig.e2fsckBinary + " -pf " + AppConfig.devicePath.trim() + partitionId;

            String result = ShellCommand.execute(command);

            if(this.activity != null)
            {
                this.activity.repairReportText = result;

                this.sendRepairProgress(AppConfig.HANDLE_FSCK_OUTPUT);

                Thread.sleep(4000);
            }

        }
        catch (Exception e)
        {
            Log.d("Parted", "Error in fixPartitionExt2" + e.getMessage());
        }
    }

    /**
     * Unlike the other fix methods, it posts no HANDLE_DETECTED code first. Output containing "In
     * use by the system" is replaced by a fixed message asking to unmount; otherwise the output is
     * trimmed.
     */
    private void fixF2fsPartition(int partitionId)
    {
        try
        {
            Thread.sleep(1000);

            this.sendRepairMessage(this.activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION) + partitionId);

            String command = AppConfig.f2fsBinary + " -f " + AppConfig.devicePath.trim() + "p" + partitionId;

            if (AppConfig.devicePath.contains("sda"))
                command = AppConfig.f2fsBinary + " -f " + AppConfig.devicePath.trim() + partitionId;

            String result = ShellCommand.execute(command);

            if(this.activity != null)
            {
                if (result.contains("In use by the system"))
                    this.activity.repairReportText = "Error:\nPartition is in use, please unmount the sdcard, before repair!";
                else
                    this.activity.repairReportText = result.trim();

                this.sendRepairProgress(AppConfig.HANDLE_FSCK_OUTPUT);

                Thread.sleep(8000);
            }
        }
        catch (Exception e)
        {
            Log.d("Parted", "Error in fixPartitionF2fs" + e.getMessage());
        }
    }

    /**
     * Runs fsckFatBinary with -pfy on the node and holds the report for 4 s.
     */
    private void fixFat32Partition(int partitionId)
    {
        try
        {
            this.sendRepairProgress(AppConfig.HANDLE_DETECTED_FAT);

            Thread.sleep(1000);

            this.sendRepairMessage(this.activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION) + partitionId);

            String command = AppConfig.fsckFatBinary + " -pfy " + AppConfig.devicePath.trim() + "p" + partitionId;

            if (AppConfig.devicePath.contains("sda"))
                command = AppConfig.fsckFatBinary + " -pfy " + AppConfig.devicePath.trim() + partitionId;

            String result = ShellCommand.execute(command);

            if(this.activity != null)
            {
                this.activity.repairReportText = result;
                this.sendRepairProgress(AppConfig.HANDLE_FSCK_OUTPUT);

                Thread.sleep(4000);
            }

        }
        catch (Exception e)
        {
            Log.d("Parted", "Error in fixPartitionFat32" + e.getMessage());
        }
    }

    /**
     * Same in-use substitution as fixF2fsPartition, but with no pause after HANDLE_FSCK_OUTPUT, so
     * HANDLE_FINALIZED follows at once.
     */
    private void fixHfspPartition(int partitionId)
    {
        try
        {
            Log.d("Welmevik", "Fsck reparing partition:" + partitionId);
            this.sendRepairProgress(AppConfig.HANDLE_DETECTED_HFSP);

            Thread.sleep(1000);

            this.sendRepairMessage(this.activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION) + partitionId);

            String command = AppConfig.hfspBinary + " " + AppConfig.devicePath.trim() + "p" + partitionId;

            if (AppConfig.devicePath.contains("sda"))
                command = AppConfig.hfspBinary + " " + AppConfig.devicePath.trim() + partitionId;

            String result = ShellCommand.execute(command);

            if(this.activity != null)
            {
                if (result.contains("In use by the system"))
                    this.activity.repairReportText = "Error:\nPartition is in use, please unmount the sdcard, before repair!";
                else
                    this.activity.repairReportText = result.trim();

                Log.d("Welmevik", "Fsck hfsp->Sending HANDLE_FSCK_OUTPUT.");
                this.sendRepairProgress(AppConfig.HANDLE_FSCK_OUTPUT);
            }

        }
        catch (Exception e)
        {
            Log.d("Parted", "Error in fixPartitionHfsp" + e.getMessage());
        }
    }

    /**
     * Runs ntfsBinary on the node with no options; the untrimmed output is reported and held for 8
     * s.
     */
    private void fixNtfsPartition(int partitionId)
    {
        try
        {
            this.sendRepairProgress(AppConfig.HANDLE_DETECTED_NTFS);

            Thread.sleep(1000);

            this.sendRepairMessage(this.activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION) + partitionId);

            String command = AppConfig.ntfsBinary + " " + AppConfig.devicePath.trim() + "p" + partitionId;

            if (AppConfig.devicePath.contains("sda"))
                command = AppConfig.ntfsBinary + " " + AppConfig.devicePath.trim() + partitionId;

            String result = ShellCommand.execute(command);

            if(this.activity != null)
            {
                this.activity.repairReportText = result;

                this.sendRepairProgress(AppConfig.HANDLE_FSCK_OUTPUT);
                Thread.sleep(8000);
            }

        }
        catch (Exception e)
        {
            Log.d("Parted", "Error in fixPartitionNtfs" + e.getMessage());
        }
    }

    /**
     * Posts an int under "repair_progress"; errors are logged, not thrown.
     */
    private void sendRepairProgress(int message)
    {
        try
        {
            Message msg = this.handler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("repair_progress", message);
            msg.setData(b);
            this.handler.sendMessage(msg);
        }
        catch (Exception ex)
        {
            ExceptionLogger.logException("ThreadPartitionSdcard.sendMessage", ex);
        }
    }

    /**
     * Shares the key "repair_progress" with sendRepairProgress, so the two kinds of message differ
     * only in the Bundle value's type.
     */
    private void sendRepairMessage(String message)
    {
        try
        {
            Message msg = this.handler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("repair_progress", message);
            msg.setData(b);
            this.handler.sendMessage(msg);
        }
        catch (Exception ex)
        {
            ExceptionLogger.logException("ThreadPartitionSdcard.sendString", ex);
        }
    }

    @Override
    public void run()
    {

        try
        {
            this.sendRepairProgress(AppConfig.HANDLE_SHOW_DEVICE);
            Thread.sleep(1000);

            this.sendRepairProgress(AppConfig.HANDLE_DISCOVER_PARTITIONS);
            Thread.sleep(1000);

            // All partitions are unmounted before any checker runs. The HFS+ and F2FS paths still
            // watch the output for an in-use report.
            DiskUtils.unmountAll(this.handler);

            PartitionEntry partitionToFix = null;

            // The four checks are not exclusive: each later ticked box overrides the earlier ones,
            // so with boxes 1 and 3 ticked, index 2 is repaired. A ticked box whose index is past
            // the end of the table throws out of this block, and the outer catch handles it, which
            // still posts HANDLE_FINALIZED.
            if(this.activity.selPart1.isChecked())
                partitionToFix = this.table.partitions.get(0);

            if(this.activity.selPart2.isChecked())
                partitionToFix = this.table.partitions.get(1);

            if(this.activity.selPart3.isChecked())
                partitionToFix = this.table.partitions.get(2);

            if(this.activity.selPart4.isChecked())
                partitionToFix = this.table.partitions.get(3);

            // With no box ticked, partitionToFix stays null, so the first equals call throws. The
            // catch below logs it, and run still posts HANDLE_FINALIZED. An fsName matching none
            // of the names runs no fix.
            try
            {
                if(partitionToFix.fsName.equals("fat32"))
                    fixFat32Partition(partitionToFix.getNumber());

                if(partitionToFix.fsName.equals("ext2") || partitionToFix.fsName.equals("ext3") || partitionToFix.fsName.equals("ext4"))
                    this.fixExt2Partition(partitionToFix.getNumber());

                if(partitionToFix.fsName.equals("exfat"))
                    this.fixExFatPartition(partitionToFix.getNumber());

                // NTFS is matched by the combined name "hpfs/ntfs", not by "ntfs".
                if(partitionToFix.fsName.equals("hpfs/ntfs"))
                    this.fixNtfsPartition(partitionToFix.getNumber());

                if(partitionToFix.fsName.equals("f2fs"))
                    this.fixF2fsPartition(partitionToFix.getNumber());

                if(partitionToFix.fsName.equals("hfs+"))
                    this.fixHfspPartition(partitionToFix.getNumber());

            }
            catch(Exception ex)
            {
                ExceptionLogger.logException("ThreadPartitionSdcard.run.fdiskPartition", ex);
            }

            this.sendRepairProgress(AppConfig.HANDLE_FINALIZED);
        }
        catch (InterruptedException e)
        {
            // An interrupt during run's own sleeps ends the thread with no HANDLE_FINALIZED.
            // Interrupts inside the fix methods are caught there instead.
            Log.e("ERROR", "Thread was Interrupted");

        }
        catch (Exception ex)
        {
            this.sendRepairProgress(AppConfig.HANDLE_FINALIZED);
            ExceptionLogger.logException("ThreadPartitionSdcard.run", ex);
        }

    }

}
