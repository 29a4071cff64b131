package com.ralvatro.WelmeVik;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a disk's size, label and up to four partitions; the list is sized for four entries, and
 * copyDisk copies at most four.
 */
public class Disk
{
	int size=0;
	public List<Partition> partitions = new ArrayList<Partition>(4);
	String label="";

	public Disk()
	{
		partitions = new ArrayList<Partition>(4);
	}

	public String getLabel()
	{
		return (label);
	}

	public void setLabel(String label)
	{
		this.label=label;
	}

	//copy the object<disk>
	public Disk copyDisk()
	{
		Disk copy = new Disk();
		copy.size=this.size;
		// The copy's label is always set to "msdos", whatever this disk's label is.
		copy.label = "msdos";

		copy.partitions = new ArrayList<Partition>(4);

		// Partitions are copied in order until the first missing index. A disk with two partitions
		// yields a copy with two, and the exception ends the loop.
		try
		{
			copy.partitions.add(copyPartition(this.partitions.get(0)));
			copy.partitions.add(copyPartition(this.partitions.get(1)));
			copy.partitions.add(copyPartition(this.partitions.get(2)));
			copy.partitions.add(copyPartition(this.partitions.get(3)));
		} catch (IndexOutOfBoundsException e) 
		{
			//the partition does not exist
		}

		return (copy);
	}

	//copys a partition from another partition
	private Partition copyPartition(Partition orig)
	{
		Partition copy = new Partition();

		copy.fs = orig.fs;
		copy.size = orig.getSize();
		copy.start = orig.getStart();
		copy.end = orig.getEnd();

		copy.color = orig.color;
		copy.descPartition = orig.descPartition;
		copy.percentSize = orig.percentSize;
		copy.position = orig.position;
		copy.type = orig.type;

		return (copy);
	}

}
