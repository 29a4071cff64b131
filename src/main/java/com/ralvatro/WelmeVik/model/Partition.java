package com.ralvatro.WelmeVik.model;

import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.ReportLog;

/**
 * Fields start at zero, empty or false. The one exception is format, which starts true.
 */
public class Partition {

	public Integer position = 0;
	public Integer type = 0;
	public Integer fs = 0;
	public Integer upgrade_fs = 0;
	public Integer percentSize = 0;
	public Integer size = 0;
	public Integer start = 0;
	public Integer end = 0;
	public int color = 0;
	public String descPartition = "";
	public String upgrade_descPartition = "";
	public Boolean selected = false;
	public Boolean format = true;

	public Partition() {
	}

	// convert type RAW in STRING value
	private String findTypeDescription(int value) {
		for (int a = 0; a < Constants.typeArrayString.length; a++) {
			// The lookup works by index, so typeArrayHex and typeArrayString must stay the same
			// length and in the same order. Integer.equals matches on value only when the array
			// holds Integer objects.
			if (Constants.typeArrayHex[a].equals((new Integer(value)))) {
				return Constants.typeArrayString[a];
			}
		}
		// This covers values not found in the table, including 0, the default fs.
		return "unknown";
	}

	public int getColor() {
		return color;
	}

	public String getDescPartition() {
		return descPartition;
	}

	public Integer getEnd() {
		return end;
	}

	public Boolean getFormat() {
		return format;
	}

	public Integer getFs() {
		return fs;
	}

	public Integer getPercentSize() {
		return percentSize;
	}

	public Integer getPosition() {
		return position;
	}

	public Boolean getSelected() {
		return selected;
	}

	public Integer getSize() {
		return size;
	}

	public Integer getStart() {
		return start;
	}

	public Integer getType() {
		return type;
	}

	public String getUpgrade_descPartition() {
		return upgrade_descPartition;
	}

	public Integer getUpgrade_fs() {
		return upgrade_fs;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDescPartition(String descPartition) {
		this.descPartition = descPartition;
	}

	public void setEnd(Integer end) {
		this.end = end;
	}

	public void setFormat(Boolean format) {
		this.format = format;
	}

	public void setFs(Integer fs) {
		this.fs = fs;
	}
	
	// set all values
	public void setPArtition(Integer position, Integer flags, Integer start,
			Integer end, Integer size, Integer percentSize, int color, int fs,
			Boolean format) {
		// Any exception is logged and swallowed. The setters run in order, so a failure part way
		// leaves the earlier fields updated and the later ones at their old values.
		try {
			setPosition(position);
			// The flags argument is stored as type.
			setType(flags);
			setStart(start);
			setEnd(end);
			setSize(size);
			setPercentSize(percentSize);
			setColor(color);
			setFs(fs);
			// The description is taken from fs, not from flags. Calling setFs again later does not
			// refresh descPartition.
			setDescPartition(findTypeDescription(fs));
			setFormat(format);

		} catch (Exception e) {
			ReportLog.doReport("Partition.setPArtition", e);
		}

	}

	public void setPercentSize(Integer percentSize) {
		this.percentSize = percentSize;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setUpgrade_descPartition(String upgrade_descPartition) {
		this.upgrade_descPartition = upgrade_descPartition;
	}

	public void setUpgrade_fs(Integer upgrade_fs) {
		this.upgrade_fs = upgrade_fs;
	}
}
