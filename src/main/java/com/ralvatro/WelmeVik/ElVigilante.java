package com.ralvatro.WelmeVik;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Background check run at start-up. It reports through the handler with key "elVigilante": 1 when
 * the hosts file has admob entries, 2 when the other shell check prints anything.
 */
public class ElVigilante extends Thread
{

	int mState;
	final static int DONE  	= 0;
	final static int RUNNING 	= 1;
	Handler mHandler;
	intro activity;


	/**
	 * The activity is stored but not used by run.
	 */
	ElVigilante( Handler handler, intro activity) 
	{
		this.activity=activity;
		this.mHandler = handler;
	}


	ElVigilante() { }

	ElVigilante(Handler mHandler) {
		super();
		this.mHandler = mHandler;


	}


	@Override
	public void run()
	{
		try
		{
			String exec;
			String stdout; 	
			String cmd2 ;

			//check whether a hosts backup made by WelmeVik exists
			String cmd = Constants.CAT_BUSYBOX+" /etc/hosts.backup_welmevik | "+Constants.GREP_BUSYBOX+" -i admob";
			// Any output sets CHECK_HOST_BACKUP. A null or empty result leaves it as it was.
			stdout = Shell.sudo(cmd);
			if( stdout != null && !(stdout.equals("")) )
			{ 
				Constants.CHECK_HOST_BACKUP = true;
			} 

			cmd2 = Constants.CAT_BUSYBOX+" /etc/hosts | "+Constants.GREP_BUSYBOX+" -i admob";
			String stdout2 = Shell.sudo(cmd2);

				

			// stdout2 is not checked for null here. A null result throws, and the catch below only
			// logs it.
			if( (stdout2.equals(""))  == false )
			{
				Constants.ANTI_ADD_DETECTED="addfree.gif";
				sendMessageInt(1);
			}

		else
		{
				exec = Constants.CAT_BUSYBOX+" /data/data/com.dimonvideo.luckypatcher/shared_prefs/config.xml | "+Constants.GREP_BUSYBOX+" -i welmevik";
				// Both commands run in one shell call joined by ';', so output from either one
				// counts as a match.
				String exec1 = exec +";ls /data/app/ | "+Constants.GREP_BUSYBOX+" odex | "+Constants.GREP_BUSYBOX+" -i ralvatro| "+Constants.GREP_BUSYBOX+" -i welmevik ";
				exec = exec1;
				stdout = Shell.sudo(exec);
	
				if( stdout != null && !(stdout.equals("")) )
				{ 
					sendMessageInt(2);
					ReportLog.doReport("MyActivity.reload2", new Exception("AntiAd detected: luckypatch"));

				}

		}
			
		}catch(Exception e)
		{
			this.mState=DONE;
			ReportLog.doReport("ThreadTaskProgress.run",e);

		}

	}


	/**
	 * Sends one int under the key "elVigilante". Failures, such as a null handler from the
	 * no-argument constructor, are only logged.
	 */
	public void sendMessageInt(int message)
	{
		try{
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("elVigilante", message);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
		catch (Exception e)
		{
			ReportLog.doReport("ThreadTaskProgress.sendMessageInt",e);
		}

	}

}
