/*
 * Runs the full repartition-and-format sequence for the card at AppConfig.devicePath on a
 * background thread for MainActivity. run calls the step methods in a fixed order. Each step
 * returns false to stop the sequence, either after posting an error or silently when the static
 * cancelled flag is set. All UI traffic goes through the handler under "operation_progress", as
 * ints or strings. Percent progress is written into the activity's progressValue and progressMax
 * fields and then announced with HANDLE_REFRESH_FORMAT. Two steps block on the static
 * MainActivity.sSdcardConfirmed flag until the user confirms.
 */
package app.partition;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;
import model.PartitionEntry;
import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.IntroActivity;
import com.ralvatro.WelmeVik.activities.MainActivity;

import java.util.List;

public class PartitionSdcardThread extends Thread
{
    PartitionTable partitions;
    PartedManager partedManager;
    SdcardMounter sdcard;

    int delay = 40;
    int status;
    int timeout = 200;

    static boolean formatting;
    /**
     * Static, so it is shared by every instance and can be set from outside. run resets it to
     * false, and most steps test it on entry and return false without posting anything.
     */
    public static Boolean cancelled = false;

    int maxWait;

    Handler handler;

    MainActivity activity = null;
    IntroActivity introActivity = null;
    SharedPreferences prefs = null;
    int progress = 0;

    /**
     * Builds the PartedManager and SdcardMounter against the activity. The partition table is kept
     * by reference and read later by makePartitions and formatPartitions.
     */
    public PartitionSdcardThread(Handler handler, PartitionTable partitions, MainActivity activity)
    {
        this.setPriority(Thread.MAX_PRIORITY);
        this.handler = handler;
        this.partitions = partitions;
        this.activity = activity;

        this.partedManager = new PartedManager(this.activity);

        this.sdcard = new SdcardMounter(this.activity);
    }

    /**
     * Clears activity.currentDevice, then sets it to a resource string when getDiskStatus reports
     * an invalid table, a GPT table or internal storage. Such a device fails the step only when
     * MainActivity.sProtectInternalBox is ticked; with it unticked, the sequence goes on.
     */
    private boolean checkPartitionTable()
    {
        if(cancelled)
            return false;

        sendIntProgress("operation_progress", AppConfig.HANDLE_CHECK_DEVICE_VALID);
        this.activity.currentDevice = "";

        Boolean rtn = false;
        DiskUtils tools = this.activity.diskUtils;

        int res = tools.getDiskStatus(AppConfig.devicePath, this.activity);
        if (res == AppConfig.INVALID_TABLE_PARTITION)
        {
            this.activity.currentDevice = this.activity.getResources().getString(R.string.INVALID_TABLE_PARTITION);
            rtn = true;
        }
        if (res == AppConfig.GPT_PARTITION)
        {
            this.activity.currentDevice = this.activity.getResources().getString(R.string.GPT_PARTITION);
            rtn = true;
        }
        if (res == AppConfig.INTERNAL_ROM)
        {
            this.activity.currentDevice = this.activity.getResources().getString(R.string.INTERNAL_ROM);
            rtn = true;
        }
        if (rtn)
        {
            if(MainActivity.sProtectInternalBox.isChecked())
            {
                //Send Error message to MainActivity
                sendIntProgress("operation_progress", AppConfig.HANDLE_DEVICE_INVALID);
                return false;
            }
        }

        return true;
    }

    /**
     * Runs only if partitions are still present: it unmounts them all and reloads the kernel
     * table. If partitions are still present after that, it posts
     * HANDLE_ERROR_KERNEL_UPDATE_PARTITIONS and waits.
     */
    private Boolean prepareSdcard()
    {
        try
        {
            if(this.cancelled)
                return false;

            if (!DiskUtils.noPartitionsExist())
            {
                sendIntProgress("operation_progress", AppConfig.HANDLE_CHECK_SDCARD_MOUNTED);
                DiskUtils.unmountAll(this.handler);
                sendIntProgress("operation_progress", AppConfig.HANDLE_RELOAD_KERNEL);
                this.sdcard.reloadKernelTable();

                if (!DiskUtils.noPartitionsExist())
                {
                     //Wait until the user confirms the sdcard.
                    sendIntProgress("operation_progress",  AppConfig.HANDLE_ERROR_KERNEL_UPDATE_PARTITIONS);
                    MainActivity.sSdcardConfirmed = false;

                    // Polls once a second with no timeout and no cancelled check, so the thread
                    // stays here until the UI sets sSdcardConfirmed to true.
                    while (!MainActivity.sSdcardConfirmed)
                    {
                        Thread.sleep(1000);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // Any exception ends the step like the other failures: its message is posted, then -1
            // follows 5 s later.
            sendStringMessage(ex.getMessage(), "operation_progress");
            try
            {Thread.sleep(5000); } catch (InterruptedException e){}
            sendIntProgress("operation_progress", -1);
            return false;
        }

        return true;
    }

    private Boolean writePartitionTable()
    {
        try
        {
            if(this.cancelled)
                return false;

            //Starting partition maker...
            sendIntProgress("operation_progress",AppConfig.HANDLE_CONFIG);

            // Hands the whole table to PartedManager. A failure surfaces here only as an
            // exception, which the catch below handles.
            partedManager.configurePartitions(this.partitions);
        }
        catch(Exception ex)
        {
            sendStringMessage(ex.getMessage(), "operation_progress");
            try
            {Thread.sleep(5000); } catch (InterruptedException e){}
            sendIntProgress("operation_progress", -1);
            return false;
        }

        return true;
    }

    private Boolean checkSdcard()
    {
        try
        {
            if(this.cancelled)
                return false;

            sendIntProgress("operation_progress", 1);

            DiskUtils.wipeDeviceHeaders();

            // When checkPartedError returns false, the text in AppConfig.lastError decides the
            // message. Anything containing "being" is replaced by the localized no-card message;
            // everything else is shown as it is.
            if(!partedManager.checkPartedError())
            {
                //Send fatal error
                if(AppConfig.lastError.contains("being"))
                    sendStringMessage(this.activity.getString(R.string.MSG_NO_SD_CARD), "operation_progress");
                else
                    sendStringMessage(AppConfig.lastError, "operation_progress");

                // The error text is posted 5 s before the -1 code that follows it.
                Thread.sleep(5000);

                sendIntProgress("operation_progress", -1);

                return false;
            }
        }
        catch(Exception ex)
        {
            sendStringMessage(ex.getMessage(), "operation_progress");
            try
            {Thread.sleep(5000); } catch (InterruptedException e){}
            sendIntProgress("operation_progress", -1);

            return false;
        }

        return true;
    }

    /**
     * Deletes the partitions on the card first; failure is reported like checkSdcard, with a
     * 5-second pause and then -1.
     */
    private Boolean verifyMount()
    {
        try
        {
            // Unlike most steps, this one has no cancelled check, so a cancel set after
            // remountSdcard is first noticed in checkSdcard.
            sendIntProgress("operation_progress", AppConfig.HANDLE_DELETE_PARTITIONS);
            if(!this.sdcard.deletePartitions())
            {
                //Send fatal error
                if(AppConfig.lastError.contains("being"))
                    sendStringMessage(this.activity.getString(R.string.MSG_NO_SD_CARD), "operation_progress");
                else
                    sendStringMessage(AppConfig.lastError, "operation_progress");

                Thread.sleep(5000);

                sendIntProgress("operation_progress", -1);
                return false;
            }
        }
        catch(Exception ex)
        {
            sendStringMessage(ex.getMessage(), "operation_progress");

            try
            {Thread.sleep(5000); } catch (InterruptedException e){}
            sendIntProgress("operation_progress", -1);
            return false;
        }
        return true;
    }


    /**
     * Starts its own counter at 75, matching the value run sets just before, and adds 5 after each
     * selected partition is formatted. With three selected entries the bar reads 80, 85 and 90
     * before run sets 100.
     */
    private Boolean formatPartitions()
    {
        if(this.cancelled)
            return false;

        try
        {
            this.progress = 75;
            sendIntProgress("operation_progress",  AppConfig.HANDLE_REFRESH_FORMAT);

            Thread.sleep(2000);

            for (PartitionEntry entry : this.partitions.partitions)
            {
                //Skip unselected partitions.
                if (!entry.selected)
                    continue;

                // If the kernel has no node for this partition number, the same open-ended wait
                // for user confirmation as in prepareSdcard runs before formatting it.
                if (!DiskUtils.partitionExists(entry.getNumber()))
                {
                    sendIntProgress("operation_progress", AppConfig.HANDLE_ERROR_KERNEL_UPDATE_PARTITIONS);
                    MainActivity.sSdcardConfirmed = false;
                    while (!MainActivity.sSdcardConfirmed)
                    {
                        Thread.sleep(1000);
                    }
                }

                //Next partition formating...
                sendStringMessage(this.activity.getString(R.string.MSG_FORMAT_PARTITION) + entry.getNumber() + "\nFilesystem: " + partedManager.getFsName(entry.getFsId()) + "\n" + this.activity.getString(R.string.MSG_SIZE) + ": " + entry.getSizeMb() + " MB", "operation_progress");

                Log.d("Welmevik--->Goto Format", "stdout:");
                // A failed format posts AppConfig.partitionErrorMessage, holds it for 7 s and ends
                // with -2. This step and makePartitions post -2; the earlier steps post -1.
                if (!partedManager.makePartition(entry, this.handler, AppConfig.formatOption))
                {
                    sendStringMessage(AppConfig.partitionErrorMessage, "operation_progress");
                    Thread.sleep(7000);

                    sendIntProgress("operation_progress", -2);
                    return false;
                }

                //Wait 2 seg.
                Thread.sleep(2000);
                // progress += 5 updates the field before the call, so the next partition builds on
                // the new value.
                setProgressValue(progress += 5);

                // Cancellation is also checked after each partition, so a cancel stops the work
                // between partitions rather than during a format.
                if(this.cancelled)
                    return false;
            }

        }
        catch(Exception ex)
        {
            sendStringMessage(ex.getMessage(), "operation_progress");

            try
            {Thread.sleep(7000); } catch (InterruptedException e){}
            sendIntProgress("operation_progress", -2);
            return false;
        }

        return true;
    }

    /**
     * Acts only on devices whose lowercased Build.MANUFACTURER equals the checked name, running
     * busybox killall on one named package. A shell failure is printed and ignored.
     */
    private void killOppoSdcardBoot()
    {
        //Kill oppo sdcard boot process.
        if(Build.MANUFACTURER.toLowerCase().equals("oppo"))
        {
            try
            {
                ShellCommand.execute(AppConfig.binDir + "busybox killall com.oppo.sdcardboot");
            }
            catch (ShellCommand.ShellException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks every entry of the table, selected or not, unlike formatPartitions, and sets each
     * partition's type. Progress adds 5 to the activity's current value per entry, so four entries
     * move it from 35 to 55 before run sets 60.
     */
    private Boolean makePartitions()
    {
        try
        {
            if(this.cancelled)
                return false;

            for (PartitionEntry entry : this.partitions.partitions)
            {
                //Change next partition type...
                sendStringMessage(this.activity.getString(R.string.MSG_MAKING_PARTITION) + entry.getNumber() + "\nFilesystem: " + partedManager.getFsName(entry.getFsId()) + "\n" + this.activity.getString(R.string.MSG_SIZE) + ": " + entry.getSizeMb() + " MB", "operation_progress");

                formatting = true;
                if (!partedManager.setPartitionType(entry))
                {
                    sendStringMessage(AppConfig.partitionErrorMessage, "operation_progress");
                    Thread.sleep(5000);

                    sendIntProgress("operation_progress", -2);
                    return false;
                }

                //Wait 2 seg.
                Thread.sleep(2000);

                setProgressValue(this.activity.progressValue + 5);

            }
        }
        catch(Exception ex)
        {
            sendStringMessage(ex.getMessage(), "operation_progress");

            try
            {Thread.sleep(5000); } catch (InterruptedException e){}
            sendIntProgress("operation_progress", -2);
            return false;
        }
        return true;
    }

    /**
     * Posts HANDLE_RELOAD_KERNEL, waits 2 s, then has SdcardMounter reload the kernel's partition
     * table. run calls it four times.
     */
    private Boolean refreshSdcard()
    {
        try
        {
            if(this.cancelled)
                return false;

            sendIntProgress("operation_progress", AppConfig.HANDLE_RELOAD_KERNEL);
            Thread.sleep(2000);
            this.sdcard.reloadKernelTable();
        }
        catch(Exception ex)
        {
            sendStringMessage(ex.getMessage(), "operation_progress");
            try
            {Thread.sleep(5000); } catch (InterruptedException e){}
            sendIntProgress("operation_progress", -1);
            return false;
        }
        return true;
    }

    /**
     * Forces progressMax to 100, so val is a percentage, then posts HANDLE_REFRESH_FORMAT after
     * writing both fields. Failures are ignored.
     */
    private void setProgressValue(int val)
    {
        try
        {
            this.activity.progressMax = 100;
            this.activity.progressValue = val;
            sendIntProgress("operation_progress",  AppConfig.HANDLE_REFRESH_FORMAT);
        }
        catch(Exception ex){}
    }

    /**
     * Posts HANDLE_CHECK_SDCARD_MOUNTED, unmounts everything through DiskUtils and pauses 1 s.
     * Nothing is mounted again in this method.
     */
    private Boolean remountSdcard()
    {
        try
        {
            if(this.cancelled)
                return false;

            sendIntProgress("operation_progress", AppConfig.HANDLE_CHECK_SDCARD_MOUNTED);
            DiskUtils.unmountAll(this.handler);

            Thread.sleep(1000);
        }
        catch(Exception ex)
        {
            sendStringMessage(ex.getMessage(), "operation_progress");
            try
            {Thread.sleep(5000); } catch (InterruptedException e){}
            sendIntProgress("operation_progress", -1);
            return false;
        }
        return true;
    }

    /**
     * Posts one Bundle holding a single int under key. Any failure in building or sending is
     * logged and never thrown, so callers cannot tell that a message was lost.
     */
    public void sendIntProgress(String key, int message)
    {
        try
        {
            Message msg = this.handler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt(key, message);
            msg.setData(b);
            this.handler.sendMessage(msg);
        }
        catch (Exception ex)
        {
            ExceptionLogger.logException("ThreadPartitionSdcard.sendMessage", ex);
        }
    }

    /**
     * Same as sendIntProgress, but with a String value and with the arguments in the opposite
     * order: message first, key second.
     */
    public void sendStringMessage(String message, String key)
    {
        try
        {
            Message msg = this.handler.obtainMessage();
            Bundle b = new Bundle();
            b.putString(key, message);
            msg.setData(b);
            this.handler.sendMessage(msg);
        }
        catch (Exception ex)
        {
            ExceptionLogger.logException("ThreadPartitionSdcard.sendString", ex);
        }
    }

    /**
     * Fixed order: check table, unmount, delete, check card, repartition, then repeated unmount and
     * remount cycles, format, final refresh. Each return leaves without sending the completion
     * code 4.
     */
    @Override
    public void run()
    {

        try
        {
            // With no activity, the thread ends at once without posting anything, since every step
            // reads activity fields.
            if(this.activity != null )
            {
                // Clears a cancel left over from an earlier run, because the flag is static.
                this.cancelled = false;

                this.maxWait = timeout;


                try
                {
                    //Check partition table need...
                    this.setProgressValue(0);

                    if(!checkPartitionTable())
                    {
                        return;
                    }

                    this.setProgressValue(5);

                    if(!remountSdcard())
                    {
                        return;
                    }

                    if(!verifyMount())
                    {
                        return;
                    }

                    this.setProgressValue(15);

                    if(!checkSdcard())
                    {
                        return;
                    }

                    this.setProgressValue(25);

                    if(!refreshSdcard())
                    {
                        return;
                    }

                    this.setProgressValue(30);

                    if(!prepareSdcard())
                    {
                        return;
                    }

                    if(!writePartitionTable())
                    {
                        return;
                    }

                    this.setProgressValue(35);

                    if(!makePartitions())
                    {
                        return;
                    }

                    if(!refreshSdcard())
                    {
                        return;
                    }

                    this.setProgressValue(60);

                    if(!remountSdcard())
                    {
                        return;
                    }

                    this.setProgressValue(65);

                    if(!refreshSdcard())
                    {
                        return;
                    }

                    this.setProgressValue(70);

                    if(!remountSdcard())
                    {
                        return;
                    }

                    this.setProgressValue(75);

                    if(!formatPartitions())
                    {
                        return;
                    }

                    if(!refreshSdcard())
                    {
                        return;
                    }

                    this.setProgressValue(100);

                    killOppoSdcardBoot();

                    // The completion text and HANDLE_FINALIZED are posted only when every step
                    // returned true.
                    sendStringMessage("Finalize Partition...", "operation_progress");

                    sendIntProgress("operation_progress",  AppConfig.HANDLE_FINALIZED);

                    Log.d("Welmevik", "Finished partition sdcard Thread");
                }
                catch (Exception ex)
                {
                    // An exception thrown out of any step also ends with HANDLE_FINALIZED, not
                    // with -1 or -2.
                    sendIntProgress("operation_progress",  AppConfig.HANDLE_FINALIZED);
                    Log.e("ERROR", "Thread was Interrupted");
                }
            }

        }
        catch (Exception ex)
        {
            // Reached only by an exception outside the inner try, such as one from its catch
            // block. It posts 7 under a different key, "install_parted", and records status 0.
            sendIntProgress("install_parted",  7);
            ExceptionLogger.logException("ThreadPartitionSdcard.run", ex);
            this.status = 0;
        }
    }
}
