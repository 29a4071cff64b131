/*
 * Holds an in-memory partition layout: a size, a label and a list meant for up to four Partition
 * objects. Its copy builds new Partition instances field by field, so editing a copied partition
 * leaves the original's partitions unchanged.
 */
package com.ralvatro.WelmeVik.business;

import com.ralvatro.WelmeVik.model.Partition;

import java.util.ArrayList;
import java.util.List;

public class Disk {

	public int size = 0;
	public List<Partition> partitions = new ArrayList<Partition>(4);
	public String label = ""; // e.g. msdos

	public Disk() {
		partitions = new ArrayList<Partition>(4);
	}

	/**
	 * Start, end and size are read through getters, while the other fields are read directly.
	 */
	private Partition copyPartition(Partition partition) {
		Partition p = new Partition();
		p.fs = partition.fs;
		p.size = partition.getSize();
		p.start = partition.getStart();
		p.end = partition.getEnd();
		p.color = partition.color;
		p.descPartition = partition.descPartition;
		p.percentSize = partition.percentSize;
		p.position = partition.position;
		p.type = partition.type;
		return p;
	}

	public Disk copyDisk() {
		Disk d = new Disk();
		d.size = this.size;
		// The copy's label is always "msdos", whatever this disk's label is.
		d.label = "msdos";
		d.partitions = new ArrayList<Partition>(4);
		// Indexes 0 to 3 are copied in turn, and the first missing index throws and is swallowed.
		// A disk with two partitions therefore yields a copy with two, and entries past the fourth
		// are never copied.
		try {
			d.partitions.add(copyPartition(partitions.get(0)));
			d.partitions.add(copyPartition(partitions.get(1)));
			d.partitions.add(copyPartition(partitions.get(2)));
			d.partitions.add(copyPartition(partitions.get(3)));

		} catch (IndexOutOfBoundsException e) {

		}

		return d;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
