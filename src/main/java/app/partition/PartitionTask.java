package app.partition;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;
import model.PartitionEntry;
import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;

/**
 * This thread handles the tools menu.
 *
 */
public class PartitionTask extends Thread {
	Handler handler=null;
	MainActivity activity=null;
	int position=0;
	String startSector;
	String endSector;
	int operation=0;
	PartitionEntry partition=null;
	
	/**
	 * Constructor Thread.
	 */
	public PartitionTask(Handler handler,MainActivity activity,PartitionEntry partition,int position,int operation,String startSector,String endSector) {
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
	public PartitionTask(Handler handler,MainActivity activity,int position,int operation) {
		this.setPriority(Thread.MAX_PRIORITY);
		this.activity=activity;
		this.handler=handler;
		this.position=position;
		this.operation=operation;	
	}
	
	/**
	 * Constructor Thread.
	 */
	public PartitionTask(Handler handler,MainActivity activity,PartitionEntry partition,int operation) {
		this.setPriority(Thread.MAX_PRIORITY);
		this.activity=activity;
		this.handler=handler;
		this.partition=partition;		
		this.operation=operation;	
		this.position=partition.getNumber();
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
				int  result= activity.diskUtils.getDiskStatus(AppConfig.devicePath,activity);
				if (result==AppConfig.INVALID_TABLE_PARTITION) {									
						r=AppConfig.INVALID_TABLE_PARTITION;
				}
				if (result==AppConfig.GPT_PARTITION) {																						
						r=AppConfig.GPT_PARTITION;
				}
				if (result==AppConfig.INTERNAL_ROM) {																						
						r=AppConfig.INTERNAL_ROM;
				}									
			} catch (Exception e) {
				ExceptionLogger.logException("MainActivity.createPartitionsSdcard",e);
			}
			return r;
		}
		
	/**
	 * It handles each of the operations with the partitions and sends a message with the result.
	 */
		@Override
		public void run() {			
			PartedManager parted= new PartedManager(activity);			
			try {				
				activity.progressMax=10;
				activity.progressValue=0;				
				sendMessage(AppConfig.HANDLE_REFRESH_FORMAT,null);
				
				sendString("Checking if the sdcard is a valid device.");						
				activity.currentDevice="";
				Boolean isInvalid=false;
				/**
				 * Checking if the sdcard is a valid device..
				 */
				int result=activity.diskUtils.getDiskStatus(AppConfig.devicePath,activity);
				if (result==AppConfig.GPT_PARTITION) {
						activity.currentDevice=activity.getResources().getString(R.string.GPT_PARTITION);						
						isInvalid=true;						
				}
				if (result==AppConfig.INTERNAL_ROM) {
						activity.currentDevice=activity.getResources().getString(R.string.INTERNAL_ROM);						
						isInvalid=true;						
				}
				
				if (isInvalid==true) {
					if(MainActivity.sProtectInternalBox.isChecked()==true){
						sendMessage(AppConfig.HANDLE_DEVICE_INVALID,"The device is invalid.");				
						return;
					}
				}
								
										
				/**
				 * Parted switch operations.
				 * 
				 */
				switch (operation) {
				case AppConfig.PROCEDURE_DELETE:
					sendString(activity.getString(R.string.MSG_DELETE_PARTITION)+" "+position);
					/**
					 * Umount all before doing any process.
					 */						
					DiskUtils.unmountAll(handler);	
					
					boolean deletePartition=parted.releaseSdcard(position);
					if(deletePartition==false) {
						sendString(AppConfig.lastError);
						Thread.sleep(2000);					
						sendMessage(AppConfig.HANDLE_FINALIZED_ERROR,AppConfig.lastError);
						break;
					}
					sendMessage(AppConfig.HANDLE_FINALIZED,"The partition has been deleted successfully.");
					break;

				case AppConfig.PROCEDURE_CREATE:
					String msg=activity.getString(R.string.MSG_MAKING_PARTITION)+partition.number+"\n";
					msg=msg+"Filesystem: "+partition.fsName+"\n";
					msg=msg+activity.getString(R.string.MSG_SIZE)+": "+partition.size+"\n";
					sendString(msg);
					
					/**
					* Umount all before doing any process.
					*/						
					DiskUtils.unmountAll(handler);
					boolean makePartition=parted.addPartition(partition);					
					if(makePartition==false) {						
						sendString(AppConfig.partitionErrorMessage);
						Thread.sleep(2000);						
						sendMessage(AppConfig.HANDLE_FINALIZED,null);
						PartitionSdcardThread.formatting=false;
						break;							
					}					
					sendString("Formatting partition to: "+parted.getFsName(partition.getFsId()));													
					/**
					 * Format partition
					 */
					boolean formatPartition=parted.makePartition(partition,handler,AppConfig.modifyTaskId);					
					if(formatPartition==false){						
						sendMessage(AppConfig.HANDLE_FINALIZED,AppConfig.formatErrorMessage);
						PartitionSdcardThread.formatting=false;
						break;
					} else {						
						sendMessage(AppConfig.HANDLE_FINALIZED,"The partition has been created successfully.");
						PartitionSdcardThread.formatting=false;
						break;
					}													
				case AppConfig.PROCEDURE_FORMAT:					
					sendString(activity.getString(R.string.MSG_FORMAT_PARTITION)+" "+position+"\nFs: "+partition.fsName);
					/**
					 * Umount all before doing any process.
					 */						
					DiskUtils.unmountAll(handler);								
					boolean formatPartition2=parted.makePartition(partition,handler,AppConfig.modifyTaskId);					
					if(formatPartition2==false){
						sendMessage(AppConfig.HANDLE_FINALIZED_ERROR,AppConfig.formatErrorMessage);	
						break;
					}else {
						sendMessage(AppConfig.HANDLE_FINALIZED,"The partition has been formatted successfully.");						
						break;
					}				
				case AppConfig.PROCEDURE_RESIZE:
					/**
					 * Resize partition
					 */
					sendString(activity.getString(R.string.MSG_RESIZE_PARTITION)+" "+position+"\n" +
							"Fs:          "+partition.fsName+"\n" +
							"Old size:   "+partition.size+"\n" +
							"New size: "+(Integer.valueOf(endSector)-Integer.valueOf(startSector))+"\n\n" +
							"This task can takes a long time.\n" +
							"Be patient and please wait...");	
					/**
					 * Umount all before doing any process.
					 */						
					DiskUtils.unmountAll(handler);				
					boolean resizePartition=parted.resizePartition(position,startSector,endSector,partition);					
					if(resizePartition==false) {
						sendString(AppConfig.resizeErrorMessage);
						Thread.sleep(4000);
						sendMessage(AppConfig.HANDLE_FINALIZED_ERROR,AppConfig.resizeErrorMessage);
						break;
					}else {
						sendMessage(AppConfig.HANDLE_SUCCES_RESIZE,null);				
						Thread.sleep(2000);
						sendMessage(AppConfig.HANDLE_FINALIZED,"The partition has been resized successfully.");
						break;
					}	
					
				case AppConfig.PROCEDURE_UPGRADE:
					/**
					 * Upgrade partition
					 */
					sendString(activity.getString(R.string.MSG_UPGRADE_PARTITION)+" "+position+"\nFs: "+partition.upgrade_descPartition);
					/**
					 * Umount all before doing any process.
					 */						
					DiskUtils.unmountAll(handler);	
					Thread.sleep(500);
					boolean cmdDone=parted.upgradePartition(partition,handler,AppConfig.modifyTaskId);					
					if(cmdDone==false) {
						sendString(AppConfig.upgradeErrorMessage);						
						Thread.sleep(2000);					
						sendMessage(AppConfig.HANDLE_FINALIZED_ERROR,AppConfig.upgradeErrorMessage);
						break;
					}
					sendMessage(AppConfig.HANDLE_FINALIZED,"The partition has been upgraded successfully.");						
					break;
					
				case AppConfig.PROCEDURE_UNMOUNT:			
					sendString("Unmounting external sdcard.");
					Thread.sleep(500);
					DiskUtils.unmountAll(handler);	
					sendMessage(AppConfig.HANDLE_FINALIZED,"The sdcard has been unmounted.");														
					break;
				case AppConfig.PROCEDURE_FIX:
					sendString("Fixing corrupted table.");
					Thread.sleep(500);
					DiskUtils.unmountAll(handler);
					DiskUtils.wipeDeviceHeaders();
					parted.checkPartedError();
					sendMessage(AppConfig.HANDLE_FINALIZED,"The sdcard has been fixed.");														
					break;
				default:
					break;
				}				
					
			} catch (Exception e) {
				PartitionSdcardThread.formatting=false;
				sendMessage(AppConfig.HANDLE_FINALIZED,"Error processing the partition.\n"+e.getMessage());
				ExceptionLogger.logException("ThreadPartitionSdcard.sendMessage",e);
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
				ExceptionLogger.logException("ThreadPartitionSdcard.sendMessage",e);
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
				ExceptionLogger.logException("ThreadPartitionSdcard.sendString",e);
			}
		}
}
