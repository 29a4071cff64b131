package com.ralvatro.WelmeVik.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;
import com.ralvatro.WelmeVik.model.Partition;
import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.ReportLog;
import com.ralvatro.WelmeVik.utils.Utils;

/**
 * This thread handles the tools menu.
 *
 */
public class ThreadTools extends Thread {
	Handler handler=null;
	MainActivity activity=null;
	int position=0;
	String startSector;
	String endSector;
	int operation=0;
	Utils utils;
	Partition partition=null;
	
	/**
	 * Constructor Thread.
	 */
	public ThreadTools(Handler handler,MainActivity activity,Partition partition,int position,int operation,String startSector,String endSector) {
		this.setPriority(Thread.MAX_PRIORITY);
		this.activity=activity;
		this.handler=handler;
		this.position=position;
		this.operation=operation;
		this.partition=partition;
		this.startSector=startSector;
		this.endSector=endSector;	
	
	}
	
	/**
	 * Constructor Thread.
	 */
	public ThreadTools(Handler handler,MainActivity activity,int position,int operation) {
		this.setPriority(Thread.MAX_PRIORITY);
		this.activity=activity;
		this.handler=handler;
		this.position=position;
		this.operation=operation;	
	}
	
	/**
	 * Constructor Thread.
	 */
	public ThreadTools(Handler handler,MainActivity activity,Partition partition,int operation) {
		this.setPriority(Thread.MAX_PRIORITY);
		this.activity=activity;
		this.handler=handler;
		this.partition=partition;		
		this.operation=operation;	
		this.position=partition.getPosition();
	}
		
	/**
		 * Checks whether the sdcard is a valid device.
		 */
		public int checkInternalMemory() {
			Integer r=0;
			try {									
				/**
				 * Check if the partition is valid.
				 */							
				int  result= utils.checkIsValidDevice(Constants.SD_DEV,activity);
				if (result==-1) {									
						r=-1;
				}
				if (result==-2) {																						
						r=-2;
				}
				if (result==-3) {																						
						r=-3;
				}									
			} catch (Exception e) {
				ReportLog.doReport("MainActivity.createPartitionsSdcard",e);
			}
			return r;
		}
		
	/**
	 * It handles each of the operations with the partitions and sends a message with the result.
	 */
		@Override
		public void run() {			
			Parted parted= new Parted(activity);			
			try {				
				activity.MAX_PROGRESS_FORMAT=10;
				activity.ACTUAL_PROGRESS_FORMAT=0;				
				sendMessage(15,null);
				MainActivity.FIRST_RESUME=true;
				
				sendString("Checking if the sdcard is a valid device.");						
				activity.WARNING_INVALID_DEVICE="";
				Boolean isInvalid=false;
				/**
				 * Checking if the sdcard is a valid device..
				 */
				int result=activity.utils.checkIsValidDevice(Constants.SD_DEV,activity);
				if (result==-2) {
						activity.WARNING_INVALID_DEVICE=activity.getResources().getString(R.string.GPT_PARTITION);						
						isInvalid=true;						
				}
				if (result==-3) {
						activity.WARNING_INVALID_DEVICE=activity.getResources().getString(R.string.INTERNAL_ROM);						
						isInvalid=true;						
				}
				
				if (isInvalid==true) {
					if(MainActivity.checkProtectInternalMemory.isChecked()==true){
						MainActivity.FIRST_RESUME=true;
						sendMessage(534666,"The device is invalid.");				
						return;
					}
				}
								
										
				/**
				 * Parted switch operations.
				 * 
				 */
				switch (operation) {
				case 0:
					sendString(activity.getString(R.string.MSG_DELETE_PARTITION)+" "+position);
					/**
					 * Umount all before doing any process.
					 */						
					Utils.umountSdcard(handler);	
					
					boolean deletePartition=parted.deletePartition(position);
					if(deletePartition==false) {
						MainActivity.FIRST_RESUME=true;
						sendString(Constants.MSG_ERROR_DELETING_PARTITION);
						Thread.sleep(2000);					
					}
					MainActivity.FIRST_RESUME=true;					
					sendMessage(4,"The partition has been deleted successfully.");
					break;

				case 1:
					String msg=activity.getString(R.string.MSG_MAKING_PARTITION)+partition.position+"\n";
					msg=msg+"Filesystem: "+partition.descPartition+"\n";
					msg=msg+activity.getString(R.string.MSG_SIZE)+": "+partition.size+"\n";
					sendString(msg);
					
					/**
					* Umount all before doing any process.
					*/						
					Utils.umountSdcard(handler);
					boolean makePartition=parted.makePartition(partition);					
					if(makePartition==false) {						
						sendString(Constants.MSG_ERROR_MAKE_PARTITIONS);
						Thread.sleep(2000);						
						sendMessage(4,null);
						MainActivity.FIRST_RESUME=true;
						ThreadPartitionSdcard.flag=false;
						break;							
					}					
					sendString("Formatting partition to: "+parted.getNameFs(partition.getFs()));													
					/**
					 * Format partition
					 */
					boolean formatPartition=parted.formatPartition(partition,handler,Constants.TOOLS_MODE);					
					if(formatPartition==false){						
						sendMessage(4,Constants.MSG_ERROR_FORMATING_PARTITION);
						MainActivity.FIRST_RESUME=true;
						ThreadPartitionSdcard.flag=false;
						break;
					} else {						
						MainActivity.FIRST_RESUME=true;
						sendMessage(4,"The partition has been created successfully.");
						ThreadPartitionSdcard.flag=false;
						break;
					}													
				case 2:					
					sendString(activity.getString(R.string.MSG_FORMAT_PARTITION)+" "+position+"\nFs: "+partition.descPartition);
					/**
					 * Umount all before doing any process.
					 */						
					Utils.umountSdcard(handler);								
					boolean formatPartition2=parted.formatPartition(partition,handler,Constants.TOOLS_MODE);					
					if(formatPartition2==false){
						sendMessage(666666,Constants.MSG_ERROR_FORMATING_PARTITION);	
						break;
					}else {
						sendMessage(4,"The partition has been formatted successfully.");						
						break;
					}				
				case 3:
					/**
					 * Resize partition
					 */
					sendString(activity.getString(R.string.MSG_RESIZE_PARTITION)+" "+position+"\n" +
							"Fs:          "+partition.descPartition+"\n" +
							"Old size:   "+partition.size+"\n" +
							"New size: "+(Integer.valueOf(endSector)-Integer.valueOf(startSector))+"\n\n" +
							"This task can takes a long time.\n" +
							"Be patient and please wait...");	
					/**
					 * Umount all before doing any process.
					 */						
					Utils.umountSdcard(handler);				
					boolean resizePartition=parted.resizePartition(position,startSector,endSector,partition);					
					if(resizePartition==false) {
						sendString(Constants.MSG_ERROR_RESIZING_PARTITION);
						Thread.sleep(4000);
						sendMessage(666666,Constants.MSG_ERROR_RESIZING_PARTITION);
						break;
					}else {
						sendMessage(14,null);				
						Thread.sleep(2000);
						sendMessage(4,"The partition has been resized successfully.");
						break;
					}	
					
				case 4:
					/**
					 * Upgrade partition
					 */
					sendString(activity.getString(R.string.MSG_UPGRADE_PARTITION)+" "+position+"\nFs: "+partition.upgrade_descPartition);
					/**
					 * Umount all before doing any process.
					 */						
					Utils.umountSdcard(handler);	
					Thread.sleep(500);
					boolean cmdDone=parted.upgradePartition(partition,handler,Constants.TOOLS_MODE);					
					if(cmdDone==false) {
						sendString(Constants.MSG_ERROR_UPGRADING_PARTITION);						
						MainActivity.FIRST_RESUME=true;
						Thread.sleep(2000);					
					}
					MainActivity.FIRST_RESUME=true;
					sendMessage(4,"The partition has been upgraded successfully.");						
					break;
					
				case 5:			
					sendString("Unmounting external sdcard.");
					Thread.sleep(500);
					Utils.umountSdcard(handler);	
					MainActivity.FIRST_RESUME=true;
					sendMessage(4,"The sdcard has been unmounted.");														
					break;
				case 6:
					sendString("Fixing corrupted table.");
					Thread.sleep(500);
					Utils.umountSdcard(handler);
					Utils.overwriteDeviceSdcardHeaders();
					parted.createLabelDiskMsdos();
					MainActivity.FIRST_RESUME=true;
					sendMessage(4,"The sdcard has been fixed.");														
					break;
				default:
					break;
				}				
				MainActivity.FIRST_RESUME=true;
					
			} catch (Exception e) {
				ThreadPartitionSdcard.flag=false;
				sendMessage(4,"Error processing the partition.\n"+e.getMessage());
				ReportLog.doReport("ThreadPartitionSdcard.sendMessage",e);
			}
		}
			
		/**
		 * Send partition creation message.
		 */
		public void sendMessage(int percent,String action) {
			try {				
				Message msg=handler.obtainMessage();		
				Bundle b= new Bundle();				
				b.putInt("modify_progress", percent);
				b.putString("modify_progress_text", action);					
				msg.setData(b);		
				handler.sendMessage(msg);
			} catch (Exception e) {
				ReportLog.doReport("ThreadPartitionSdcard.sendMessage",e);
			}
		}
		
		/**
		 * To send text progress to the user.
		 */
		public void sendString(String text) {
			try {
				Message msg=handler.obtainMessage();		
				Bundle b= new Bundle();
				b.putString("modify_progress", text);
				msg.setData(b);
				handler.sendMessage(msg);
			} catch (Exception e) {
				ReportLog.doReport("ThreadPartitionSdcard.sendString",e);
			}
		}
}
