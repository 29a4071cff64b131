/*
 * Prepares the app's working environment on a background thread at startup, then waits on the
 * intro screen before it finishes. run fixes AppConfig.devicePath, installs bundled assets,
 * initializes DiskUtils and marks its binaries executable, captures a filtered sfdisk dump and the
 * parted listing into AppConfig, and clears filesystems through DiskChecker. Progress and outcome
 * reach the intro handler only as int messages under the key "context_process". Any exception
 * during setup sends code 4 and ends the thread.
 */
package app.partition;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;
import com.ralvatro.WelmeVik.activities.IntroActivity;

public class LoadContextThread extends Thread
{
    IntroActivity introActivity;
    SharedPreferences prefs;
    AssetInstaller installer;
    DiskUtils tools;

    int delay;
    int defaultDelay = 200;
    int state;

    Handler handler = null;

    /**
     * Only collects collaborators; nothing runs until start() calls run on the new thread.
     */
    public LoadContextThread(Handler handler, IntroActivity activity, SharedPreferences prefs)
    {
        this.setPriority(Thread.MAX_PRIORITY);
        this.handler = handler;
        this.introActivity = activity;
        this.prefs = prefs;
        this.tools = new DiskUtils();
        this.installer = new AssetInstaller(activity);
    }


    private void sendProgressCode(int code)
        {
            try
            {
                Message msg = this.handler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("context_process", code);
                msg.setData(b);
                this.handler.sendMessage(msg);
            }
            catch (Exception ex)
            {
                ExceptionLogger.logException("ThreadPartitionSdcard.sendMessage", ex);
            }
        }

    /**
     * Polls static IntroActivity flags every 10 ms in two phases, each capped at 1500 polls, which
     * is roughly 15 s: first for adLoaded, then for adShown. A timeout or adLoadFailed in the
     * first phase, or a timeout in the second, sends code 4 and returns; reaching adShown returns
     * with no message.
     */
    private void waitForIntro()
    {
        int c = 0;
        while (true)
        {
            if (IntroActivity.adLoaded)
                break;

            try
            {
                Thread.sleep(10);
                c++;

                //If timeout,close intro.
                if (c >= 1500)
                {
                    this.sendProgressCode(4);
                    return;
                }

                //Or if the intro signals to stop, close intro.
                if (IntroActivity.adLoadFailed)
                {
                    this.sendProgressCode(4);
                    return;
                }

            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        // Sent only once adLoaded has been seen, between the two phases.
        this.sendProgressCode(34535);

        c = 0;
        while (true)
        {
            try
            {
                if (IntroActivity.adShown)
                    break;

                Thread.sleep(10);
                c++;

                //If timeout,close intro.
                if (c >= 1500)
                {
                    this.sendProgressCode(4);
                    return;
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void run()
    {

        try
        {
            this.state = 1;
            this.delay = this.defaultDelay;
            // The body runs once, because both the success path and the catch set state to 0.
            while (this.state == 1)
            {
                try
                {
                    Log.d("ThreadLoadContext", "Init");

                    AppConfig.devicePath = "/dev/block/mmcblk1";
                    AppConfig.envReady = true;
                    installer.installAll(this.introActivity.getAssets(), this.handler);
                    tools.initEnvironment(this.introActivity, this.handler);
                    tools.makeBinariesExecutable();
                    // Dumps the table with -d, drops lines containing '#' or 'unit', and keeps the
                    // last four lines; the result is stored as raw text.
                    AppConfig.sfdiskOutput = ShellCommand.execute(AppConfig.sfdiskPath + " " + AppConfig.devicePath + " -d | " +
                            AppConfig.grepCmd + " -v \\# | " + AppConfig.grepCmd + " -v unit | " + AppConfig.tailCmd + " -4   ");

                    //Load Disk->Partitions .
                    AppConfig.partitionInfo = AppConfig.partedStdout = new PartedManager().printPartedStdout();

                    setPriority(Thread.MAX_PRIORITY);

                    new DiskChecker().clearFilesystems();

                    // Blocks this thread until the intro flags settle. "Finish" is logged whether
                    // the wait ended by flag or by timeout.
                    waitForIntro();


                    Log.d("ThreadLoadContext", "Finish");
                    state = 0;
                }
                catch (Exception ex)
                {
                    this.sendProgressCode(4);
                    this.state = 0;
                    Log.e("ERROR", "ThreadLoadContext exception->" + ex.getMessage());
                }

            }

        }
        catch (Exception ex)
        {
            this.sendProgressCode(4);
            this.state = 0;
            Log.e("ThreadPartitionSdcard", ex.getMessage());
        }
    }

}
