/*
 * Checks and repairs one partition of a disk on a background thread, reporting progress through a
 * Handler. run sends early progress, unmounts the sdcard through Utils, picks the partition from
 * the activity's checkboxes and dispatches on its filesystem name to one of six fix methods. Each
 * fix method builds a checker command for the partition's device path, runs it with ShellOld.sudo,
 * stores the output in the activity's RepairStdout and then sends more progress. Numbers and texts
 * both travel as Message bundles under the key "repair_progress".
 */
package com.ralvatro.WelmeVik.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;
import com.ralvatro.WelmeVik.model.Partition;
import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.ReportLog;
import com.ralvatro.WelmeVik.utils.Utils;

/**
 * This fixes the partition.
 *
 */
public class ThreadProgressRepair extends Thread {
	/**
	 * Every progress message goes through this handler; if it is null, each send fails inside its
	 * own try and is only reported.
	 */
	Handler handler=null;
	MainActivity activity = null;
	Disk disk =null;
	
	public ThreadProgressRepair(Handler handler,Disk disk,MainActivity activity) {
		this.setPriority(Thread.MAX_PRIORITY);
		this.handler=handler;
		this.disk=disk;
		this.activity=activity;		
	}
	
	/**
	 * Fix partitions exfat 
	 */
	private void fixPartitionExFat(int partName) {
		try {			
			Utils utils= new Utils();				
			int percent=16;
			sendProgress(percent);
			Thread.sleep(1000);
			sendProgressText(activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION)+partName);		
	
			String contents="export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
			contents+= Constants.EXEC_FSCK_EXFAT+" -pf "+Constants.SD_DEV.trim()+"p"+partName;
			
			// Device paths containing "sda" take the partition number directly, without the "p"
			// separator: partition 2 of "/dev/block/sda" becomes "/dev/block/sda2", while other
			// devices get "p2" appended. Every fix method repeats this rule.
			if (Constants.SD_DEV.contains("sda")) {				
				contents = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
				contents+= Constants.EXEC_FSCK_EXFAT+" -pf "+Constants.SD_DEV.trim()+partName;
			}			

			String hackNexus=utils.writeShellScript(contents);
			
			String hackNexusShell=activity.getFilesDir()+"/"+"fsckExtfat.sh";
			// The script text goes to createFile together with the fsckExtfat.sh path in the files
			// directory, and ShellOld.sudo then runs that path rather than the command itself.
			utils.createFile(hackNexus, hackNexusShell);
			String result=ShellOld.sudo(hackNexusShell);					
			if(activity!=null) {
				activity.RepairStdout=result;
				percent=10;
				sendProgress(percent);
				Thread.sleep(8000);
			}
			} catch (Exception e) {
				// Any failure here, including an interrupted sleep, is only logged, so run still
				// goes on to its final progress message.
				Log.d("Parted","Error in fixPartitionExFat"+e.getMessage());
			}
	}
	
	/**
	 * Fix partitions ext2
	 */
	private void fixPartitionExt2(int partName) {
		try {
			int percent=11;
			sendProgress(percent);
			Thread.sleep(1000);
			sendProgressText(activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION)+partName);		
			String contents=Constants.EXEC_E2FSCK+" -pf "+Constants.SD_DEV.trim()+"p"+partName;
			if (Constants.SD_DEV.contains("sda")) {
				contents=Constants.EXEC_E2FSCK+" -pf "+Constants.SD_DEV.trim()+partName;
			}
			String result=ShellOld.sudo(contents);
			if(activity!=null) {
				activity.RepairStdout=result;
				percent=10;
				sendProgress(percent);
				Thread.sleep(4000);
			}
			} catch (Exception e) {
				Log.d("Parted","Error in fixPartitionExt2"+e.getMessage());
			}
	}
	
	
	/**
	 * Fix partitions F2fs
	 */
	private void fixPartitionF2fs(int partName) {
		try {
			 			
			Thread.sleep(1000);
			sendProgressText(activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION)+partName);						
			String contents=Constants.EXEC_FSCKF2FS+" -f "+Constants.SD_DEV.trim()+"p"+partName;
			
			if (Constants.SD_DEV.contains("sda")) {			
				contents=Constants.EXEC_FSCKF2FS+" -f "+Constants.SD_DEV.trim()+partName;
			}			
			String result=ShellOld.sudo(contents);					
			if(activity!=null) {
				// Output containing "In use by the system" is replaced with a fixed unmount hint,
				// and any other output is stored trimmed; the FAT32, ext, exFAT and NTFS methods
				// store the output untouched.
				if (result.contains("In use by the system")){ 
					activity.RepairStdout="Error:\nPartition is in use, please unmount the sdcard, before repair!";
				}else{
					activity.RepairStdout=result.trim();
				}
				sendProgress(10);
				Thread.sleep(8000);
			}
			} catch (Exception e) {
				Log.d("Parted","Error in fixPartitionF2fs"+e.getMessage());
			}
	}
	
	/**
	 * Fix partitions FAT32
	 */
	private void fixPartitionFat32(int partName) {
		try {
			int percent=5;
			sendProgress(percent);
			Thread.sleep(1000);
			sendProgressText(activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION)+partName);		
			String contents=Constants.EXEC_FSCKMSDOS+" -pfy "+Constants.SD_DEV.trim()+"p"+partName;
			if (Constants.SD_DEV.contains("sda")) {
				contents=Constants.EXEC_FSCKMSDOS+" -pfy "+Constants.SD_DEV.trim()+partName;
			}
			String result=ShellOld.sudo(contents);
			
			if(activity!=null) {
				activity.RepairStdout=result;
				percent=10;
				sendProgress(percent);
				Thread.sleep(4000);
			}
			} catch (Exception e) {
				Log.d("Parted","Error in fixPartitionFat32"+e.getMessage());
			}
	}
	
	/**
	 * Fix partitions hfsp
	 */
	private void fixPartitionHfsp(int partName) {
		try {
			Log.d("Welmevik","Fsck reparing partition:"+partName);
			sendProgress(19);
			Thread.sleep(1000);
			sendProgressText(activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION)+partName);						
			String contents=Constants.EXEC_FSCK_HFS+" "+Constants.SD_DEV.trim()+"p"+partName;
			
			if (Constants.SD_DEV.contains("sda")) {			
				contents=Constants.EXEC_FSCK_HFS+" "+Constants.SD_DEV.trim()+partName;
			}			
			String result=ShellOld.sudo(contents);					
			if(activity!=null) {
				if (result.contains("In use by the system")){ 
					activity.RepairStdout="Error:\nPartition is in use, please unmount the sdcard, before repair!";
				}else{
					activity.RepairStdout=result.trim();
				}
				Log.d("Welmevik","Fsck hfsp->Sending HANDLE_FSCK_OUTPUT.");				
				// Unlike the other fix methods, no pause follows the final progress message here.
				sendProgress(10);				
			}
			} catch (Exception e) {
				Log.d("Parted","Error in fixPartitionHfsp"+e.getMessage());
			}
	}
	
	/**
	 * Fix partitions NTFS
	 */
	private void fixPartitionNtfs(int partName) {
		try {
			int percent=17;
			sendProgress(percent);
			Thread.sleep(1000);
			sendProgressText(activity.getString(R.string.MSG_PROGRESS_FIX_PARTITION)+partName);		
			String contents=Constants.EXEC_NTFSFIX+" "+Constants.SD_DEV.trim()+"p"+partName;
			if (Constants.SD_DEV.contains("sda")) {
				contents=Constants.EXEC_NTFSFIX+" "+Constants.SD_DEV.trim()+partName;
			}
			String result=ShellOld.sudo(contents);		
			
			if(activity!=null) {
				activity.RepairStdout=result;
				percent=10;
				sendProgress(percent);
				Thread.sleep(8000);
			}
			} catch (Exception e) {
				Log.d("Parted","Error in fixPartitionNtfs"+e.getMessage());
		}
	}
	

	/**
	 * To send progress,advance the progressbar.
	 */
	private void sendProgress(int percent) {
		try {				
			Message msg=handler.obtainMessage();		
			Bundle b= new Bundle();
			// The int shares its key with the text sent by sendProgressText, so the handler can
			// tell the two apart only by the value's type.
			b.putInt("repair_progress", percent);
			msg.setData(b);			
			handler.sendMessage(msg);
		} catch (Exception e) {
			ReportLog.doReport("ThreadPartitionSdcard.sendMessage",e);
		}
	}
	
	

	/**
	 * To send text progress
	 */
	private void sendProgressText(String text) {
		try {
			Message msg=handler.obtainMessage();		
			Bundle b= new Bundle();
			b.putString("repair_progress", text);
			msg.setData(b);
			handler.sendMessage(msg);
		} catch (Exception e) {
			ReportLog.doReport("ThreadPartitionSdcard.sendString",e);
		}
	}
	
	/**
	 * Fix partitions in Thread.
	 */
	@Override
	public void run() {

		try {						
			sendProgress(1);
			Thread.sleep(1000);
			sendProgress(44);
			Thread.sleep(1000);
			// Unmounting comes before any checker runs; the f2fs and hfs+ methods still handle
			// checker output reporting that the partition is in use.
			Utils.umountSdcard(handler);
			/**
			 * The last checked partition is the one to repair.
			 */
			Partition p=null;
			// Each later checked box overwrites p, so with boxes 1 and 3 checked, index 2 is
			// repaired. A box whose partition is missing from disk.partitions makes get throw, and
			// the outer catch then sends progress 4 and reports it.
			if(activity.CheckBoxPart1.isChecked()) p=disk.partitions.get(0);
			if(activity.CheckBoxPart2.isChecked()) p=disk.partitions.get(1);
			if(activity.CheckBoxPart3.isChecked()) p=disk.partitions.get(2);
			if(activity.CheckBoxPart4.isChecked()) p=disk.partitions.get(3);							
				try {				
					// If no box is checked, p is null and the first equals call throws; the inner
					// catch reports it and run still sends progress 4. The tests are separate ifs,
					// but the names are distinct, so at most one fix runs, and an unlisted name
					// runs none.
					if(p.descPartition.equals("fat32"))
						fixPartitionFat32(p.getPosition());					
					if(p.descPartition.equals("ext2") || p.descPartition.equals("ext3") || p.descPartition.equals("ext4") )
						fixPartitionExt2(p.getPosition());
					if(p.descPartition.equals("exfat"))
						fixPartitionExFat(p.getPosition());
					if(p.descPartition.equals("hpfs/ntfs"))
						fixPartitionNtfs(p.getPosition());
					if(p.descPartition.equals("f2fs"))
						fixPartitionF2fs(p.getPosition());
					if(p.descPartition.equals("hfs+"))
						fixPartitionHfsp(p.getPosition());									
				} catch (Exception ex) {
					ReportLog.doReport("ThreadPartitionSdcard.run.fdiskPartition",ex);
				}				
			 sendProgress(4);			
		} catch(InterruptedException e) {
      	  Log.e("ERROR", "Thread was Interrupted");
       } catch (Exception e) {
			sendProgress(4);
			ReportLog.doReport("ThreadPartitionSdcard.run",e);
		}
	}
}
