package com.ralvatro.WelmeVik.business;

import com.ralvatro.WelmeVik.model.Partition;
import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.ReportLog;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The Class Sfdisk to encapsulate the functionality to read the partitions with the sfdisk cli
 */
public class Sfdisk {

	/**
	 * The command to get the size
	 */
	private String cmdGetSize;

	/**
	 * The command to get the partitions
	 */
	private String cmdGetPartitions;

	/**
	 * The command to get the type
	 */
	private String cmdGetType;

	/**
	 * The stdout
	 */
	private String stdout = "";

	/**
	 * Constructor of the class Sfdisk
	 * 
	 * @param cmd_get_partitions
	 *            not used
	 * @param cmd_get_size
	 *            not used
	 */
	public Sfdisk(String cmd_get_partitions, String cmd_get_size) {
		// Partition types are parsed from the preset Constants.SFDISK_STDOUT rather than from a
		// command run here, and both constructor arguments are ignored.
		try {
			this.stdout = Constants.SFDISK_STDOUT;
		} catch (Exception e) {
		}
	}

	/**
	 * Gets the partition at a position
	 * 
	 * @param position
	 *            the position
	 * @return the partition, or null if its size is 0
	 */
	private Partition getPartition(int position) {
		// Returns null for a zero size, so callers must allow null entries in the partition list.
		// An exception still returns the partially filled partition.
		Partition partition = new Partition();
		try {
			partition.setPosition(position);
			partition.setFs(getTypePartition(position));
			partition.setSize(getSizePartition(position));
			if (partition.getSize() == 0)
				return null;
		} catch (Exception e) {
			ReportLog.doReport("sfdisk.getPartition", e);
		}
		return partition;
	}

	/**
	 * getSizePartition
	 * 
	 * @param position
	 *            the position
	 * @return the size partition
	 */
	private int getSizePartition(int position) {
		int size = 0;
		try {
			String size_mb = "";
			// Devices named with "sda" have the partition number appended directly; all others get
			// a "p" before the number.
			if (Constants.SD_DEV.contains("sda")) {
				size_mb = ShellOld.sudo(cmdGetSize + position);
			} else {
				size_mb = ShellOld.sudo(cmdGetSize + "p" + position);
			}
			// Shell output is divided by 1000 and truncated; for example "2048000" becomes 2048.
			// Unparseable output is reported and yields 0, which makes getPartition return null.
			size = new BigDecimal(size_mb).divide(new BigDecimal(1000))
					.intValue();
		} catch (Exception e) {
			ReportLog.doReport("sfdisk.getSizePartition", e);
		}
		return size;
	}

	/**
	 * Gets the cmd_get_partitions.
	 * 
	 * @return the cmd_get_partitions
	 */
	public String getCmd_get_partitions() {
		return cmdGetPartitions;
	}

	/**
	 * Gets the cmd_get_size.
	 * 
	 * @return the cmd_get_size
	 */
	public String getCmd_get_size() {
		return cmdGetSize;
	}

	/**
	 * Gets the cmd_get_type.
	 * 
	 * @return the cmd_get_type
	 */
	public String getCmd_get_type() {
		return cmdGetType;
	}

	/**
	 * Gets the info disk
	 * 
	 * @return the disco
	 */
	public Disk getInfoDisk() {
		Disk disco = new Disk();
		// Exactly four positions are queried, so the list may hold up to four entries, some of
		// them null.
		disco.partitions = new ArrayList<Partition>(4);
		try {
			disco.size = getSizeDisk();
			disco.label = getPartitionTableLabel();
			disco.partitions.add(getPartition(1));
			disco.partitions.add(getPartition(2));
			disco.partitions.add(getPartition(3));
			disco.partitions.add(getPartition(4));
		} catch (Exception e) {
			ReportLog.doReport("sfdisk.getInfoDisk", e);
		}
		return disco;
	}

	/**
	 * Gets the info disk stdout.
	 * 
	 * @return the info disk stdout
	 */
	public String getInfoDiskStdout() {
		try {
			return ShellOld.sudo(cmdGetPartitions);
		} catch (Exception e) {
			ReportLog.doReport("sfdisk.getInfoDisk", e);
		}
		return null;

	}

	

	/**
	 * Gets the size disk
	 * 
	 * @return the size disk
	 */
	public int getSizeDisk() {
		int size = 0;
		try {
			String size_mb = ShellOld.sudo(cmdGetSize);
			size = new BigDecimal(size_mb).divide(new BigDecimal(1000))
					.intValue();
		} catch (Exception e) {
			ReportLog.doReport("sfdisk.getSizeDisk", e);
		}
		return size;
	}
	


	/**
	 * Gets the type partition
	 * 
	 * @param position
	 *            the position
	 * @return the type partition
	 */
	public int getTypePartition(int position) {
		String piecestdout = this.stdout + "\n";
		int type = 0;
		String hexamaybe = "";
		try {
			// Walks one line per position, so position N reads the type from line N. The type is
			// the hex text after "Id=", cut at the first comma. If there are fewer lines, the last
			// parsed value is kept.
			for (int i = 0; i < position; i++) {
				int index = piecestdout.indexOf('\n');
				if (index == -1) {
					break;
				}
				// indexOf("Id=") searches the whole remaining text, so a line without Id= takes
				// its text from a later line, and the substring can throw when that start lies
				// past the newline.
				hexamaybe = piecestdout.substring(
						piecestdout.indexOf("Id=") + 3, index);
				int indexComa = hexamaybe.indexOf(',');
				if (indexComa != -1) {
					hexamaybe = hexamaybe.substring(0, indexComa);
				}
				type = Integer.parseInt(hexamaybe.trim(), 16);
				piecestdout = piecestdout.substring(piecestdout.indexOf('\n') + 1);
				
			}
			// If position is 0 or less, hexamaybe stays empty and the parse throws, so the method
			// returns 0 after reporting.
			type = Integer.parseInt(hexamaybe.trim(), 16);

		} catch (Exception e) {
			ReportLog.doReport("sfdisk.getTypePartition", e);
		}
		return type;
	}

	/**
	 * Sets the cmd_get_partitions.
	 * 
	 * @param command
	 *            the new cmd_get_partitions
	 */
	public void setCmd_get_partitions(String command) {
		this.cmdGetPartitions = command;
	}

	/**
	 * Sets the cmd_get_size.
	 * 
	 * @param command
	 *            the new cmd_get_size
	 */
	public void setCmd_get_size(String command) {
		this.cmdGetSize = command;
	}

	/**
	 * Sets the cmd_get_type.
	 * 
	 * @param command
	 *            the new cmd_get_type
	 */
	public void setCmd_get_type(String command) {
		this.cmdGetType = command;
	}
	
	/**
	 * Detects the partition table label from the parted print output.
	 * 
	 * @return the string
	 */
	private String getPartitionTableLabel() {
		String label = "";
		try {
			String stdout = ShellOld.sudo(Constants.CMD_PARTED_PRINT);
			// The 17 skips "Partition Table: ", which is 17 characters, leaving the label up to
			// the end of that line.
			label = stdout.substring(stdout.indexOf("Partition Table"));
			label = label.substring(17);
			label = label.substring(0, label.indexOf('\n'));
		} catch (Exception e) {
			ReportLog.doReport("Parted.detectLabelTable", e);
		}
		return label;
	}

}
