/*
 * Runs a background thread that repairs the disk's partitions whose checkboxes are ticked,
 * choosing a checker command by each partition's filesystem name and running it through
 * Shell.sudo. Progress goes to the UI Handler as Bundles under the single key "repair_progress",
 * sometimes as an int code and sometimes as a text line. Checker output is written into the
 * activity's RepairStdout field, and the int code 10 follows it. A pass ends with code 4 and
 * mState set to DONE, which the run loop and setState share.
 */
package com.ralvatro.WelmeVik;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/*
 * class Repair partition
 */
public class ThreadProgressRepair extends Thread
{

    /**
     * DONE and RUNNING are the only values run assigns to mState; any other value passed to
     * setState also ends the loop at its next check.
     */
    final static int DONE = 0;
    final static int RUNNING = 1;
    int delay = 40;
    // maximum value of the progress bar
    int maxBarValue = 200;
    // the Handler used to send messages from the inner class
    Handler mHandler;
    /**
     * Read at the top of each run loop iteration and written by run and setState, so changing it
     * stops work only between passes, not in the middle of one.
     */
    int mState;
    // current progress of the task
    int total;
    Disk disk;
    /**
     * The activity supplies the four partition checkboxes and the progress string, and it receives
     * each checker's output in RepairStdout.
     */
    MyActivity activity;

    /**
     * The thread is given maximum priority before it starts; the Handler must belong to the
     * receiving thread, since every progress update goes through it.
     */
    ThreadProgressRepair(Handler h, Disk disk, MyActivity wa) {
        setPriority(Thread.MAX_PRIORITY);
        mHandler = h;
        this.disk = disk;
        this.activity = wa;
    }

    /*
     * Repairs every selected partition with the checker for its filesystem
     */
    public void run() {
        try {
            mState = RUNNING; // set the state of the task to running
            // total is the current value of the progress bar during the drawing
            total = maxBarValue;
            // A normal pass sets mState to DONE, so the body runs once. An interrupt during any
            // sleep skips that, leaving mState RUNNING, and the whole pass starts again from code
            // 1.
            while (mState == RUNNING) {
                try {
                    Parted p = new Parted();

                    Message msg = mHandler.obtainMessage();
                    Bundle b = new Bundle();

                    // Each status code is followed by a one second sleep, so the receiver has time
                    // to show it before the next one arrives.
                    sendMessageInt(1);
                    Thread.sleep(1000);
                    sendMessageInt(44);
                    Thread.sleep(1000);
                    int i = 1;
                    // i is the one-based index of the partition in the disk's list and grows for
                    // every partition, checked or not; with three partitions and only the third
                    // ticked, the progress text ends in 3.
                    for (Partition part : this.disk.partitions) {

                        // The partition's position selects which of the four checkboxes decides
                        // it, so a partition whose position is outside 1 to 4 is never repaired.
                        if (part.position == 1 && activity.CheckBoxPart1.isChecked()                                                                           || part.position == 2 && activity.CheckBoxPart2.isChecked()                                                                || part.position == 3 && activity.CheckBoxPart3.isChecked()                                                                   || part.position == 4 && activity.CheckBoxPart4.isChecked()) {
                            try {
                                // "sda" style devices take the partition number without the "p" separator
                                if (part.descPartition.equals("fat32")) {
                                    sendMessageInt(5);
                                    Thread.sleep(1000);
                                    sendString(activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION) + i);
                                    // For a device string D with its spaces trimmed and position
                                    // 2, the path is Dp2, or D2 when D contains "sda"; each
                                    // filesystem branch below builds its path the same way.
                                    String exe =Constants.EXEC_FSCKMSDOS + " -pfy " + Constants.SD_DEV.trim() + "p" + part.getPosition();
                                    if(Constants.SD_DEV.contains("sda"))
                                        exe =Constants.EXEC_FSCKMSDOS + " -pfy " + Constants.SD_DEV.trim() + part.getPosition();
                                    String Res = Shell.sudo(exe);
                                    if (activity!=null) {
                                        activity.RepairStdout = Res;
                                        sendMessageInt(10);
                                        Thread.sleep(1000 * 4);
                                    }
                                }

                                // The three ext names share one e2fsck command, and each branch
                                // sends its own code before the progress text: 5 for fat32, 11 for
                                // ext, 16 for exfat, 17 for NTFS and 18 for f2fs.
                                if (part.descPartition.equals("ext2") || part.descPartition.equals("ext3") || part.descPartition.equals("ext4")) {
                                    sendMessageInt(11);
                                    Thread.sleep(1000);
                                    sendString(activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION) + i);


                                    String exe =Constants.EXEC_E2FSCK + " -pf" + " " + Constants.SD_DEV.trim() + "p" + part.getPosition();
                                    if (Constants.SD_DEV.contains("sda"))
                                        exe =Constants.EXEC_E2FSCK + " -pf" + " " + Constants.SD_DEV.trim() + part.getPosition();
                                    String Res  = Shell.sudo(exe);
                                    if (activity!=null) {
                                        activity.RepairStdout = Res;
                                        sendMessageInt(10);
                                        Thread.sleep(1000 * 4);
                                    }
                                    }

                                if (part.descPartition.equals("exfat")) {
                                    sendMessageInt(16);
                                    Thread.sleep(1000);
                                    sendString(activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION) + i);                                                
                                    String exe = Constants.EXEC_EXFATCK + " -r -v" + " " + Constants.SD_DEV.trim() + "p" + part.getPosition();
                                    if (Constants.SD_DEV.contains("sda"))
                                        exe = Constants.EXEC_EXFATCK + " -r -v" + " " + Constants.SD_DEV.trim() + part.getPosition();
                                    // When Utils.isLollipod is true, the exFAT command is rebuilt
                                    // without the -r -v options, replacing the path built just
                                    // above.
                                    if(Utils.isLollipod())
                                    {
                                        exe =Constants.EXEC_EXFATCK + " "  + Constants.SD_DEV.trim() + "p" + part.getPosition();
                                        if (Constants.SD_DEV.contains("sda"))
                                            exe =Constants.EXEC_EXFATCK + "  " +Constants.SD_DEV.trim() +part.getPosition();
                                    }


                                    String Res = Shell.sudo(exe);
                                    if (activity!=null) {
                                        activity.RepairStdout = Res;
                                        sendMessageInt(10);
                                        // The exFAT, NTFS and f2fs branches wait eight seconds
                                        // after code 10, and the fat32 and ext branches wait four.
                                        Thread.sleep(1000 * 8);
                                    }
                                }

                                if (part.descPartition.equals("hpfs/ntfs")) {
                                    sendMessageInt(17);
                                    Thread.sleep(1000);
                                    sendString(activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION) + i);	                                                
                                    String exe = Constants.EXEC_NTFSFIX + " " + Constants.SD_DEV.trim() + "p" + part.getPosition();
                                    if (Constants.SD_DEV.contains("sda"))
                                        exe = Constants.EXEC_NTFSFIX + " " + Constants.SD_DEV.trim() +part.getPosition();
                                    String Res = Shell.sudo(exe);
                                    if (activity!=null) {
                                        activity.RepairStdout = Res;
                                        sendMessageInt(10);
                                        Thread.sleep(1000 * 8);
                                    }
                                }

                                if (part.descPartition.equals("f2fs")) {
                                    sendMessageInt(18);
                                    Thread.sleep(1000);
                                    sendString(activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION) + i);                                                
                                    String exe =Constants.EXEC_FSCKF2FS + " -f " + Constants.SD_DEV.trim() + "p" + part.getPosition();
                                    if (Constants.SD_DEV.contains("sda"))
                                        exe =Constants.EXEC_FSCKF2FS + " -f " + Constants.SD_DEV.trim()  + part.getPosition();
                                    String Res = Shell.sudo(exe);
                                    if (activity!=null) {
                                        // Output containing "In use by the system" is replaced by
                                        // a fixed message asking the user to unmount; any other
                                        // output is trimmed before it is stored.
                                        if(Res.contains("In use by the system"))
                                            activity.RepairStdout ="Error:\nPartition is in use, please unmount the sdcard, before repair!";
                                        else
                                        activity.RepairStdout =Res.trim();
                                        sendMessageInt(10);
                                        Thread.sleep(1000 * 8);
                                    }
                                }
                            } catch (Exception ex) {
                                // An exception while handling one partition is reported, and the
                                // loop goes on with the next partition.
                                ReportLog.doReport("ThreadTaskProgress.run.fdiskPartition",ex);
                            }
                        }
                        i++;
                    }

                    sendString("Finalize repair.");
                    Thread.sleep(500);

                    // Code 4 is sent at the end of every pass, both here and in the outer catch,
                    // so the receiver gets it whether the pass finishes or fails.
                    sendMessageInt(4);
                    mState = DONE;
                } catch (InterruptedException e) {
                    Log.e("ERROR", "Thread was Interrupted");
                }

            }
        }catch(Exception ex)
        {
            // Any exception that escapes the pass still sends code 4 and sets DONE before it is
            // reported, so the loop does not run again.
            sendMessageInt(4);
            mState = DONE;
            ReportLog.doReport("ThreadTaskProgress.run",ex);
        }
    }

    /**
     * Sends an int under "repair_progress". Any failure is reported rather than thrown, so a lost
     * update never stops the repair.
     */
    public void sendMessageInt(int myHandler) {
        try {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("repair_progress", myHandler);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }catch (Exception ex)
        {
            ReportLog.doReport("ThreadTaskProgress.sendMessageInt",ex);
        }
    }

    /**
     * Uses the same "repair_progress" key as sendMessageInt but stores a String, so the receiver
     * must tell the two apart by the value's type.
     */
    public void sendString(String msgHandler) {
        try {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("repair_progress", msgHandler);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }catch (Exception ex)
        {
            ReportLog.doReport("ThreadTaskProgress.sendString",ex);
        }
    }

    /**
     * Usually called from another thread; the new state takes effect only when run next checks its
     * loop condition.
     */
    public void setState(int state)
    {
        mState = state;
    }


}
