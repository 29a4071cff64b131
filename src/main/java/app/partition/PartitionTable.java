package app.partition;

import model.PartitionEntry;

import java.util.ArrayList;
import java.util.List;

public class PartitionTable {
	public int diskSizeMb = 0;
	public List<PartitionEntry> partitions = new ArrayList(4);
	public String fileSystem = "";
	
	public PartitionTable() {
		partitions = new ArrayList(4);
	}
	
	/**
	 * Builds a new entry with each field copied over, so the copy can be changed without touching
	 * pe.
	 */
	private PartitionEntry copyEntry(PartitionEntry pe) {
		PartitionEntry pa = new PartitionEntry();
		pa.color = pe.color;
		pa.start = pe.getStart();
		pa.end = pe.getEnd();
		pa.size = pe.getSize();
		pa.fsName = pe.fsName;
		pa.width = pe.width;
		pa.originalSize = pe.originalSize;
		pa.number = pe.number;
		pa.type= pe.type;
		return pa;
	}
	
	/**
	 * Copies at most the first four entries. With fewer entries, the index exception ends the copy
	 * and keeps those already added. Entries past the fourth are dropped. diskSizeMb is
	 * copied as is, not recounted.
	 */
	public PartitionTable copyAsMsdos() {
		PartitionTable pta = new PartitionTable();
		pta.diskSizeMb = diskSizeMb;
		pta.fileSystem = "msdos";
		pta.partitions = new ArrayList(4);
		try {
			pta.partitions.add(copyEntry(partitions.get(0)));
			pta.partitions.add(copyEntry(partitions.get(1)));
			pta.partitions.add(copyEntry(partitions.get(2)));
			pta.partitions.add(copyEntry(partitions.get(3)));
		} catch(IndexOutOfBoundsException ex) {}
		return pta;
	}
	
	public String getLabel() {
		return fileSystem;
	}
	
	public void setLabel(String s) {
		fileSystem = s;
	}
}
