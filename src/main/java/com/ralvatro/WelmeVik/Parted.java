/*
 * Turns the text of a parted print run, held in Constants.PARTED_STDOUT, into a Disk with four
 * primary partition slots, and runs parted and mke2fs commands through Shell.sudo to create,
 * format, upgrade and delete partitions. getInfoDiskParted copies that text into the static
 * STDOUT_PARTED and builds an Sfdisk helper. It then reads the unit, size and table label, parses
 * each partition line with getPartition and fills the gaps with createEmptyPartitions. The private
 * parsers and getPartition depend on that static text and on the sfdisk field being set first. A
 * command counts as failed when its output contains "Error", and exceptions go to ReportLog with
 * ACRA custom data.
 */
package com.ralvatro.WelmeVik;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.acra.ACRA;

public class Parted {
	
	private String TableType = "";	
	/**
	 * Holds the empty slots made by createEmptyPartitions, where index idx is position idx+1;
	 * entries are overwritten on each call.
	 */
	Partition parts [] = new Partition[4];		
	private Disk disc = new Disk();	
	/**
	 * Shared by every instance; getLinesPartitions, detectLabelTable, getDiskSize and getMetrical
	 * read this rather than any argument.
	 */
	static String STDOUT_PARTED;	
	Sfdisk sfdisk;	
	MyActivity activity ;	
	intro inactivity ;
	/**
	 * Last shell output; printPartedStdout, makePartition, formatPartition and upgradePartition
	 * overwrite it, and the size and unit parsers attach it to crash reports.
	 */
	private String stdout;
	SharedPreferences mPrefs;
	
	
	public Parted () { }
	
	/**
	 * The activity is needed by deleteEntireDisk to read a string resource; the no-argument
	 * constructor leaves it null.
	 */
	public Parted (MyActivity activity) {
	         this.activity = activity;	
	         mPrefs = PreferenceManager.getDefaultSharedPreferences (this.activity);
	}	
		
	/**
	 * Returns an empty Disk when the device, the parted output or the sfdisk output is null or
	 * empty; on an exception it returns whatever was filled in so far.
	 */
	public Disk getInfoDiskParted(){
		Parted.STDOUT_PARTED = Constants.PARTED_STDOUT;		
		Log.i("<-APARTEDDEBUG->","Info Welmevik: "+Parted.STDOUT_PARTED);
		Disk myDisk = new Disk();
		if (Constants.SD_DEV != null && !Constants.SD_DEV.equals("")
				&& Parted.STDOUT_PARTED != null && !Parted.STDOUT_PARTED.equals("")
				&& Constants.SFDISK_STDOUT != null && !Constants.SFDISK_STDOUT.equals("")) {
			try {
				
				// getPartition asks this helper for each partition's type id, so it must be
				// configured before any line is parsed.
				sfdisk = new Sfdisk(Constants.EXEC_SFDISK, Constants.SD_DEV);			
				sfdisk.setCmd_get_partitions(Constants.CMD_SFDISK_PRINT);
				sfdisk.setCmd_get_size(Constants.CMD_SFDISK_GET_SIZE);
				sfdisk.setCmd_get_type(Constants.CMD_SFDISK_GET_TYPE);						
				
				String metricType = getMetrical();
		
				// The Size of the Disk.
				BigDecimal size = new BigDecimal (getDiskSize());
				Log.i("<-APARTEDDEBUG->","Info size: "+size);
				// Disk size is kept in MB; getDiskSize already returns a GB reading in MB. Any
				// other unit is taken as MB.
				if (metricType.equals("GB")) {
					myDisk.size = size.intValue();				
				}else  {
					myDisk.size = size.intValue();
				}
				
				// The label detect table
				TableType = detectLabelTable(Parted.STDOUT_PARTED);
				myDisk.setLabel(TableType);
				
				// The Partitions
				String temp = getLinesPartitions();	
				if (temp != null) {
					// Reads at most four lines after the header, and a final line with no trailing
					// newline is dropped; blank lines still use up one of the four turns.
					for (int partIdx=0; partIdx<4; partIdx++) {
						int finalLine=temp.indexOf('\n');
						if (finalLine == -1) break;
						String myPart = temp.substring(0, finalLine);
						temp = temp.substring(temp.indexOf('\n') + 1);
						if (myPart.trim().length() > 0) myDisk.partitions.add (getPartition(myPart));;
					}
					// Runs even when no partition lines were found, so the disk always ends up
					// with four slots.
					createEmptyPartitions(myDisk);
				}			
				return myDisk; 		
			} catch (Exception e ) { 
				ACRA.getErrorReporter().putCustomData("stdoutPartedPrint", printPartedStdout());
				ReportLog.doReport("Parted.getInfoDiskParted", e); }			
		}
		
		return myDisk;		
	}
	
	/**
	 * For each position 1 to 4 with no parsed partition, inserts an fs 0 slot at list index idx,
	 * so index i holds position i+1 when parsed lines came in ascending order. For example, with
	 * partitions 1 and 3 parsed, slot 2 goes in at index 1 and slot 4 at index 3. The empty slots
	 * then get a start and an end.
	 */
	public void createEmptyPartitions (Disk myDisk) {
		int idx=0;

		for (idx=0; idx<4; idx ++) {			
			boolean existEmpty=false;
			for(Partition part: myDisk.partitions) {				
				if(part.position == idx+1) existEmpty=true;									
			}
			if(!existEmpty) {
				Boolean unallocatedSpace = false;
				parts[idx] = new Partition();			
				initEmptyPartitioin(parts[idx], idx+1);				
				myDisk.partitions.add(idx, parts[idx]);
			}
		}
		
		if (myDisk.partitions.get(3).fs == 0) {
			myDisk.partitions.get(3).setEnd(myDisk.size);
		}
		// An empty first slot spans from 0 to just before the next used partition, or to the disk
		// size; with size 2000 and partition 3 starting at 500 it becomes 0 to 499.
		if (myDisk.partitions.get(0).fs == 0) {
			
			int start=0;
			int end=myDisk.size;
			myDisk.partitions.get(0).setStart(start);
			myDisk.partitions.get(0).setEnd(end);		
			Iterator<Partition> itPart1=myDisk.partitions.iterator();
		
			if (getNextPartition(myDisk, 1) != null) {
				myDisk.partitions.get(0).setEnd(getNextPartition(myDisk, 1).getStart()-1);					
			}

		}
		Iterator<Partition> itPart=myDisk.partitions.iterator();
		while(itPart.hasNext()) {
			Partition part;
			part=itPart.next();
			// An empty slot after another empty slot takes that slot's start, so adjacent gaps
			// share one start. After a used slot it starts one past that slot's end, clamped to
			// the disk size, so a partition ending at 999 gives a start of 1000.
			if (part.fs == 0) {
				if (part.position > 1) {
					if (myDisk.partitions.get(part.position-2).fs == 0) {
						part.setStart(myDisk.partitions.get(part.position-2).getStart());
					} 
					else {
						int endLastPartition = myDisk.partitions.get(part.position-2).getEnd();
						part.setStart(endLastPartition+1);
						if (part.start > myDisk.size) {
							part.start = myDisk.size;
						}
					}
					if(getNextPartition(myDisk, part.position) != null) {
						// end just before the next used partition
						part.setEnd(getNextPartition(myDisk, part.position).getStart()-1);
					}else part.setEnd(myDisk.size);
				}
			// The size is in MB, and the same number is stored as the percent size.
			part.setSize(part.end - part.start);
				if (part.getSize()<0) {
					part.setSize(0);
				}		
			part.setPercentSize(part.getSize());
			}
		}		
	}
		
	/**
	 * Returns the first used slot (fs not 0) whose position is above numPart, or null. It expects
	 * the list to hold four entries in position order.
	 */
	public Partition getNextPartition (Disk myDisk, int numPart){
		for (int idx=1; idx<5; idx ++) {
			if (idx > numPart && myDisk.partitions.get(idx-1).fs != 0) 	return myDisk.partitions.get(idx-1) ;		
		}
		return null;
	}
	
	/**
	 * Scans downward for the nearest used slot whose position is below numPart.
	 */
	public Partition getBeforePartition (Disk myDisk, int numPart){
		for (int idx=5; idx>0; idx --) {
			if (idx < numPart && myDisk.partitions.get(idx-1).fs != 0) 	return myDisk.partitions.get(idx-1) ;		
		}
		return null;
	}
	
	
	/**
	 * Returns the slot just before numPart whatever its type, so 3 gives position 2 and 1 gives
	 * null.
	 */
	public Partition getBeforePartitionSafe (Disk myDisk, int numPart){
		for (int idx=5; idx>0; idx --) {
			if (idx < numPart) 	return myDisk.partitions.get(idx-1) ;		
		}
		return null;
	}
	
	/**
	 * An fs of 0 marks a slot as unallocated everywhere else in this class.
	 */
	private void initEmptyPartitioin (Partition part, int postition) {
		

		part.fs = 0;
		part.descPartition = getNameFs(0);
		part.setPosition(postition);

	}
	/**
	 * Returns everything after the line that contains "Number", which is the table header, or ""
	 * when there is no header.
	 */
	private String getLinesPartitions(){
		String partitions = "";
		try {			 
			int idx=STDOUT_PARTED.indexOf("Number");
			if (idx!=-1) {
				String labelLine=Parted.STDOUT_PARTED.substring(idx);
				 partitions=labelLine.substring(labelLine.indexOf("\n")+1);				
			}						
		} catch (Exception e) { 
			ACRA.getErrorReporter().putCustomData("STDOUT_PARTED", printPartedStdout());
			ACRA.getErrorReporter().putCustomData("exec", partitions);
			ReportLog.doReport("Parted.detectLabelTable", e); 
		}	
		return partitions;
	}	
	
	/**
	 * Takes the text after the colon on the "Partition Table" line, so "Partition Table: msdos"
	 * gives "msdos". It returns "" if that line has no newline after it, because substring then
	 * throws.
	 */
	private String detectLabelTable(String partedStdout){
		 String labelTable ="";
		try {			 
			int idx=STDOUT_PARTED.indexOf("Partition Table");
			if (idx!=-1) {
				String labelLine=Parted.STDOUT_PARTED.substring(idx);
				int idx_final=labelLine.indexOf("\n");
				labelLine=labelLine.substring(0, idx_final);
				 labelTable=labelLine.substring(labelLine.indexOf(":")+1).trim();				
			}						
		} catch (Exception e) { 
			ACRA.getErrorReporter().putCustomData("STDOUT_PARTED", printPartedStdout());
			ACRA.getErrorReporter().putCustomData("exec", labelTable);
			ReportLog.doReport("Parted.detectLabelTable", e); 
		}	
		return labelTable;
	}	
	/**
	 * Strips GB and MB from the "Disk /dev/" line, converts a GB value to MB and keeps only the
	 * integer part, so ": 1974MB" gives 1974. Returns 0 on any parse failure.
	 */
	private int getDiskSize() {
		int size = 0;
		try {
			String lineDisk = "";
			int idx = STDOUT_PARTED.indexOf("Disk /dev/");
			Log.i("<-APARTEDDEBUG->","Info idx of 'Disk': "+idx);
			if (idx != -1) {				
				lineDisk = STDOUT_PARTED.substring(idx);
				int idx_final = lineDisk.indexOf("\n");
				lineDisk = lineDisk.substring(0, idx_final);
				lineDisk = lineDisk.substring(lineDisk.indexOf(":") + 1).replaceAll("GB", "").replaceAll("MB","");
			}
			Log.i("<-APARTEDDEBUG->","Info idx of 'Size parsed': "+lineDisk.trim());
			BigDecimal exact = new BigDecimal(lineDisk.trim());
			// For "Disk /dev/block/mmcblk0: 3.97GB" the parsed 3.97 becomes 3970 MB, and intValue
			// drops any fraction.
			if (getMetrical().equals("GB")) exact = exact.multiply(new BigDecimal(1000));
			size = exact.intValue();
			Log.i("<-APARTEDDEBUG->","Info idx of 'Size Bigdecimal': "+size);
		} catch (Exception e) {
			Validation val = new Validation();
			ACRA.getErrorReporter().putCustomData("STDOUT_PARTED", printPartedStdout());
			ACRA.getErrorReporter().putCustomData("exec", stdout);
			ReportLog.doReport("Parted.getInfoDiskParted", e);
			Log.e("<-Welmevik Exception->","Error': "+e.getCause());
		}
		return size;
	}	
	
	/**
	 * Returns "GB" when the disk line holds both units, because that check runs second. It returns
	 * "" when neither unit or no disk line is found, and getInfoDiskParted then treats the size as
	 * MB.
	 */
	private String getMetrical () {
		String metric = "";
		try {
			String lineDisk = "";
			int idx = STDOUT_PARTED.indexOf("Disk /dev");
			if (idx != -1) {
				lineDisk = STDOUT_PARTED.substring(idx);
				int idx_final = lineDisk.indexOf("\n");
				lineDisk = lineDisk.substring(0, idx_final);				
			}
			if (lineDisk.contains("MB")){
				metric = "MB";
			}
			if (lineDisk.contains("GB")){
				metric = "GB";
			}
		} catch (Exception e) { 
			Validation val = new Validation();
			ACRA.getErrorReporter().putCustomData("STDOUT_PARTED", printPartedStdout());
			ACRA.getErrorReporter().putCustomData("exec", stdout);
			ReportLog.doReport("Parted.getInfoDiskParted", e); }
		return metric;
		
		}
	
	/**
	 * Reruns the print command so that crash reports carry fresh output; the result is also stored
	 * in stdout, and null is returned on failure.
	 */
	public String printPartedStdout (){
		
		try {							
				String exec = Constants.CMD_PARTED_PRINT;
				stdout = Shell.sudo(exec);								
				return stdout;
						
		}catch (Exception e) {
			ReportLog.doReport("Parted.printPartedStdout", e);
			return null;
		}	
	}
	
	
	/**
	 * Splits the line on whitespace and changes each size token to whole MB. GB values are
	 * multiplied by 1000, MB is stripped, and any kB or plain byte value becomes 0. For example,
	 * "2 1000MB 2.5GB 1500MB primary ext3" gives position 2, start 1000, end 2500 and size 1500.
	 */
	public Partition getPartition(String line) {
		Partition myPart = new Partition();	
		myPart.setPosition(0);
		try {
			
			StringTokenizer st = new StringTokenizer(line);
			List partParameters = new ArrayList(7); 
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (token.contains("GB")) {
					token = token.replaceAll("GB", "");					
					BigDecimal num = new BigDecimal(token);						
					num = num.multiply(new BigDecimal(1000));
					token = num.intValue()+"";
				}
				token = token.replaceAll("MB", "");
				if (token.contains("kB")) {
					token = "0";
				}	
				token = token.replaceAll("[0-9]+B","0");
				partParameters.add(token);	

			}
			// The first four tokens are read as number, start, end and size. With fewer tokens the
			// outer catch returns the partition half filled, at position 0 if nothing was set.
			if (partParameters.size() != 0) {	
						myPart.setPosition(new Integer((String) partParameters.get(0)));
						myPart.setStart(Float.valueOf((String) partParameters.get(1)).intValue());
						myPart.setEnd(Float.valueOf((String) partParameters.get(2)).intValue());
						myPart.setPercentSize(new BigDecimal((String) partParameters.get(3)).intValue());
						myPart.setSize(new BigDecimal((String) partParameters.get(3)).intValue());
						try{
							// The type id comes from sfdisk by position. When that maps to ext2,
							// the ext3 or ext4 word in the line replaces it with the ids 9999 or
							// 1000, which getNameFs looks up in Constants.
							myPart.setFs(sfdisk.getTypePartition(myPart.getPosition()));							
							myPart.descPartition = getNameFs(myPart.fs);
							if (myPart.descPartition.equals("ext2")) {
								if(line.contains("ext3")) {
									myPart.setFs(9999);
									myPart.descPartition = getNameFs(myPart.fs);
								}
								if(line.contains("ext4")) {
									myPart.setFs(1000);
									myPart.descPartition = getNameFs(myPart.fs);
								}
							}
						} catch (Exception e) { 
							ReportLog.doReport("Parted.getPartition", e);
							myPart.descPartition = "unknown";
						}						
					} 
						
		}catch (Exception e) { 			
			String stdoutPartedPrint =printPartedStdout();
			ACRA.getErrorReporter().putCustomData("stdoutParted", stdoutPartedPrint);			
			ACRA.getErrorReporter().putCustomData("lineCrash", line);
			ReportLog.doReport("Parted.getPartition", e); 
		}
		return myPart;
	}
	
	
	/**
	 * Linear lookup in the index-matched arrays typeArrayHex and typeArrayString; "unknown" when
	 * no id matches.
	 */
	public String getNameFs (int fsInt) {
		String desc;
		for (int i=0; i<Constants.typeArrayString.length; i++) {
			if (Constants.typeArrayHex[i].equals( new Integer(fsInt))) {				
				desc = Constants.typeArrayString[i];
				return desc;
			}
		}
		desc = "unknown";		
		return desc;
	}
	
	/**
	 * parted is given ext2 in place of ext3 or ext4 and linux-swap in place of swap.
	 * upgradePartition later turns ext2 into the chosen ext type. The command is the create prefix
	 * followed by "<fs> <start>MB <end>MB".
	 */
	public boolean makePartition(Partition myPart) {
		boolean result = false;;
		try {
			
			String fs = getNameFs(myPart.getFs());
			if (fs.equals("ext3") || fs.equals("ext4")) {
				fs = "ext2";
			}
			if (fs.equals("swap")) {
				fs = "linux-swap";
			}
			String exec = Constants.CMD_PARTED_CREATE_PART+fs+" "+myPart.getStart()+"MB "+myPart.getEnd()+"MB";
			stdout = Shell.sudo(exec);			
			if(stdout.contains("Error")) {
				Constants.MSG_ERROR_MAKE_PARTITIONS = stdout.trim();
			} else {
				result = true;
			}
		} catch (Exception e) { ReportLog.doReport("Parted.makePartition", e); }
		return result;		
	}
	
	
	/**
	 * Same type mapping as makePartition, but the command is the format prefix followed by " -s
	 * <position> <fs>".
	 */
	public boolean formatPartition(Partition myPart) {
		boolean result = false;
		try {
			
			String fs = getNameFs(myPart.getFs());
			if (fs.equals("ext3") || fs.equals("ext4")) {
				fs = "ext2";				
			}			
			if (fs.equals("swap")) {
				fs = "linux-swap";							
			}		
			String exec = Constants.CMD_PARTED_FORMAT_PART+" -s "+myPart.position+" "+fs;
			stdout = Shell.sudo(exec);				
			if(stdout.contains("Error")) {
				Constants.MSG_ERROR_MAKE_PARTITIONS = stdout.trim();
			} else {
				result = true;
			}
		} catch (Exception e) { ReportLog.doReport("Parted.makePartition", e); }
		return result;		
	}
	/**
	 * Runs an mke2fs upgrade only for ext3 or ext4, with the position appended; any other type
	 * returns true without running anything.
	 */
	public Boolean upgradePartition (Partition myPart) {
		try {			
				if (getNameFs(myPart.getFs()).equals("ext3")) {						
					stdout = Shell.sudo(Constants.CMD_MKE2FS_UPGRADE_EXT2_TO_EXT3+myPart.getPosition());				
					if(stdout.contains("Error")) {
						Constants.MSG_ERROR_MAKE_PARTITIONS = stdout.trim();
						return false;
					} 					
				} 		
				if (getNameFs(myPart.getFs()).equals("ext4")) {						
					stdout = Shell.sudo(Constants.CMD_MKE2FS_UPGRADE_EXT3_TO_EXT4+myPart.getPosition());				
					if(stdout.contains("Error")) {
						Constants.MSG_ERROR_MAKE_PARTITIONS = stdout.trim();
						return false;
					} 					
				} 		
		} catch (Exception e) { 
			return false;
		}
		return true;
	}
	
	/**
	 * The error text goes to MSG_ERROR_DELETING_PARTITION; exceptions are reported and give false.
	 */
	public boolean deletePartition(int numPart) {
		String stdoutDelete = "";
		try {								
				stdoutDelete = Shell.sudo(Constants.CMD_PARTED_DELETE_PART+numPart);				
				if(stdoutDelete.contains("Error")) {
					Constants.MSG_ERROR_DELETING_PARTITION = stdoutDelete.trim();
					return false;
				} 
				
		} catch (Exception e) { 
			ReportLog.doReport("Parted.deletePartition", e);
			return false;
		}
		return true;
	}
	/**
	 * Same as makePartition but uses explicit arguments; exceptions are swallowed silently and
	 * give false.
	 */
	public boolean createPartition(int numPart, int init, int end, int type) {
		boolean result = false;
		try {	
													
				String fs = getNameFs(type);
				if (fs.equals("ext3") || fs.equals("ext4")) {
					fs = "ext2";
				}
				if (fs.equals("swap")) {
					fs = "linux-swap";
				}
				String stdoutCreate = Shell.sudo(Constants.CMD_PARTED_CREATE_PART+fs+" "+init+"MB "+end+"MB");				
				if(stdoutCreate.contains("Error")) {
					Constants.MSG_ERROR_MAKE_PARTITIONS = stdoutCreate.trim(); 
				}else{
					result = true;
				}
		} catch (Exception e) { 			
		}
		return result;
	}
	
	/**
	 * Deletes partitions 4 down to 1 and then rewrites the label, but only the label output
	 * decides success. The delete outputs only feed the error message, and the local stdout leaves
	 * the field untouched.
	 */
	public boolean deleteEntireDisk(){
		boolean result = false;
		try {			
			String stdoutDelete4 = Shell.sudo(Constants.CMD_PARTED_DELETE_PART+"4");
			String stdoutDelete3 = Shell.sudo(Constants.CMD_PARTED_DELETE_PART+"3");
			String stdoutDelete2 = Shell.sudo(Constants.CMD_PARTED_DELETE_PART+"2");
			String stdoutDelete1 = Shell.sudo(Constants.CMD_PARTED_DELETE_PART+"1");
			String stdout = Shell.sudo(Constants.CMD_PARTED_CHANGE_LABEL);;
			if(stdout.contains("Error")) {
				Constants.MSG_ERROR_DELETING_PARTITION = stdout.trim()+stdoutDelete1.trim() +stdoutDelete2.trim() +stdoutDelete3.trim()+stdoutDelete4.trim();
				// Needs the activity from the one-argument constructor to read the message
				// resource.
				if(stdout.contains("being used")) Constants.MSG_ERROR_MAKE_PARTITIONS = activity.getString(R.string.MSG_NO_SD_CARD);
			}else{
				result = true;
			}
		} catch (Exception e) {				
			Validation val = new Validation();
			ReportLog.doReport("Parted.deleteEntireDisk", e); 
		}
		return result;
	}
	/**
	 * Lays the partitions end to end from 0 in list order, raising any size below 10 to 11. Sizes
	 * 5 and 100 give 0 to 11 and 11 to 111, so each start equals the previous end.
	 */
	public boolean configurePartitions(Disk myDisk) {
		boolean result = false;
		try {			
			Iterator<Partition> it = myDisk.partitions.iterator();
			Partition myPart;
			int start = 0;
			while (it.hasNext()){				
				myPart = it.next();				
				if(myPart.getSize()<10) myPart.setSize(11);				
				myPart.setStart(start);
				myPart.setEnd(myPart.getSize() + start);
				start += myPart.getSize();				
			}
			result = true;
		} catch (Exception e) {				
			ReportLog.doReport("Parted.configurePartitions", e); 
		}
		return result;
	}
}
