/*
 * Builds a Disk model from shell output run through Shell.sudo. The disk size and each partition
 * size come from cmd_get_size. The table label comes from parted print output, and each filesystem
 * id comes from sfdisk dump text. cmd_get_size and cmd_get_partitions must be set through their
 * setters before use. Failures are reported and leave 0, an empty label or null in place.
 */
package com.ralvatro.WelmeVik;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Sfdisk {
	private String exec_sfdisk;
	private String device_block;
	private String sfdiskPrint = "";
	private String cmd_get_partitions;
	private String cmd_get_size;
	private String cmd_get_type;
	private Parted parted;
	
	private String descPart1 = "";
	private String descPart2 = "";
	private String descPart3 = "";
	private String descPart4 = "";

	public Sfdisk(String exec, String device) {
		this.exec_sfdisk = exec;
		this.device_block = device;
		try {
			// The dump text is copied once here, so later changes to Constants.SFDISK_STDOUT are
			// not seen by getTypePartition.
			sfdiskPrint = Constants.SFDISK_STDOUT;
		} catch (Exception e) {
		}
	}

	public Disk getInfoDisk() {
		Disk myDisk = new Disk();
		myDisk.partitions = new ArrayList<Partition>(4);
		try {
			myDisk.size = getSizeDisk();
			myDisk.label = getTableLabel();
			
			// Four entries are always added, in partition order; zero-size ones are null.
			myDisk.partitions.add(getPartition(1));	
			myDisk.partitions.add(getPartition(2));
			myDisk.partitions.add(getPartition(3));
			myDisk.partitions.add(getPartition(4));
		} catch (Exception e) {
			ReportLog.doReport("sfdisk.getInfoDisk", e);
		}
		
		return myDisk;
	}

	public String getInfoDiskStdout() {
		String stdoutSfdisk = null;
		try {
			stdoutSfdisk = Shell
					.sudo(cmd_get_partitions);

			
		} catch (Exception e) {
			ReportLog.doReport("sfdisk.getInfoDisk", e);
		}
		
		return stdoutSfdisk;
	}

	private Partition getPartition(int numPart) {
		Partition part = new Partition();

		try {
			part.setPosition(numPart);
			part.setFs(getTypePartition(numPart));
			part.setSize(getSizePartition(numPart));
			// A failed size command also leaves size 0, so that partition becomes null too.
			if (part.getSize() == 0 )
				part = null;

		} catch (Exception e) {
			ReportLog.doReport("sfdisk.getPartition", e);
		}

		return part;
	}

	public int getSizeDisk() {
		int size = 0;
		try {
			String stdoutSfdisk = Shell.sudo(cmd_get_size);
			
			// Any text that is not a plain decimal number, including surrounding whitespace,
			// throws here and leaves size 0.
			BigDecimal size_bd = new BigDecimal(stdoutSfdisk);
			BigDecimal value = new BigDecimal(1000);

			// Division by 1000 always terminates, so it cannot throw; 15523840 gives 15523.
			size = size_bd.divide(value).intValue();

		} catch (Exception e) {
			ReportLog.doReport("sfdisk.getSizeDisk", e);
		}

		return size;
	}

	private int getSizePartition(int numPart) {
		int size = 0;

		try {	
			String stdoutSfdisk;	
			// Devices whose name does not contain "sda" get a "p" before the partition number.
			if (Constants.SD_DEV.contains("sda")) {
				stdoutSfdisk = Shell.sudo(cmd_get_size + numPart);
			}
			else {
				stdoutSfdisk = Shell.sudo(cmd_get_size + "p" + numPart);
			}

			BigDecimal size_bd = new BigDecimal(stdoutSfdisk);
			
			BigDecimal value = new BigDecimal(1000);

			size = size_bd.divide(value).intValue();

		} catch (Exception e) {
			ReportLog.doReport("sfdisk.getSizePartition", e);
		}

		return size;
	}

	/**
	 * Walks the first numPart lines and parses each line's text after "Id=", up to a comma or line
	 * end, as hex, so "Id= 83" gives 131. With fewer lines, the last one parsed is returned; on
	 * failure the result is the last parsed value or 0.
	 */
	public int getTypePartition(int numPart) {
		int type = 0;
		String temp = sfdiskPrint + "\n";
		String myType = "";		
		int i = 0;
		
			try {
				while (i < numPart && temp.indexOf('\n') != -1) {

					myType = temp.substring(temp.indexOf("Id=") + 3,
							temp.indexOf('\n'));

					if (myType.indexOf(',') != -1) {
						myType = myType.substring(0, myType.indexOf(','));
					}

					type = Integer.parseInt(myType.trim(), 16);

					temp = temp.substring(temp.indexOf('\n') + 1);
					i++;
				}

				myType = myType.trim();
				type = Integer.parseInt(myType, 16);
				return type;

			} catch (Exception e) {
				ReportLog.doReport("sfdisk.getTypePartition", e);
			}

		return type;
	}
	
	private String getTableLabel() {
		String labelTable = "";
		try {
			String partedStdout = Shell.sudo(Constants.CMD_PARTED_PRINT);
			int idx = partedStdout.indexOf("Partition Table");
			labelTable = partedStdout.substring(idx);
			// Skips the 17 characters of "Partition Table: " and keeps the rest of that line.
			labelTable = labelTable.substring(17);
			idx = labelTable.indexOf('\n');
			labelTable = labelTable.substring(0, idx );
		} catch (Exception e) {
			ReportLog.doReport("Parted.detectLabelTable", e);
		}
		return labelTable;
	}

	public String getCmd_get_type() {
		return cmd_get_type;
	}

	public void setCmd_get_type(String cmd_get_type) {
		this.cmd_get_type = cmd_get_type;
	}

	public String getCmd_get_size() {
		return cmd_get_size;
	}

	public void setCmd_get_size(String cmd_get_size) {
		this.cmd_get_size = cmd_get_size;
	}

	public String getCmd_get_partitions() {
		return cmd_get_partitions;
	}

	public void setCmd_get_partitions(String cmd_get_partitions) {
		this.cmd_get_partitions = cmd_get_partitions;
	}

}
