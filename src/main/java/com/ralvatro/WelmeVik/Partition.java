/*
 * Holds one partition entry as public boxed fields, defaulting to 0, empty text, unselected and
 * format true. setPArtition fills them all in one call. It also derives descPartition from fs by
 * looking the id up in the parallel Constants tables typeArrayHex and typeArrayString. PartView
 * reads these fields: position 0 stops drawing, fs 0 is drawn white, percentSize is the pixel
 * width, and selected adds a red outline.
 */
package com.ralvatro.WelmeVik;

public class Partition {
	/**
	 * PartView treats 0 here as the end of the drawable entries.
	 */
	public Integer position = 0;
	public Integer type = 0;
	public Integer fs = 0;
	public Integer upgrade_fs =0;
	/**
	 * Width in pixels on the bar, not a percentage; size holds the size units.
	 */
	public Integer percentSize = 0;
	public Integer size = 0;
	public Integer start = 0;
	public Integer end = 0;
	public int color = 0;
	public String descPartition = "";
	public String upgrade_descPartition = "";
	public Boolean selected = false;
	public Boolean format = true;
	
	public Integer getUpgrade_fs() {
		return upgrade_fs;
	}

	public void setUpgrade_fs(Integer upgrade_fs) {
		this.upgrade_fs = upgrade_fs;
	}

	public int getColor() {
		return color;
	}

	public String getDescPartition() {
		return descPartition;
	}
	
	public String getUpgrade_descPartition() {
		return upgrade_descPartition;
	}

	public void setUpgrade_descPartition(String upgrade_descPartition) {
		this.upgrade_descPartition = upgrade_descPartition;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public Boolean getFormat() {
		return format;
	}

	public void setFormat(Boolean format) {
		this.format = format;
	}

	/**
	 * Setter order has no dependencies; any exception is reported and leaves the fields set so
	 * far.
	 */
	public void setPArtition(Integer position, Integer type, Integer start,
			Integer end, Integer size, Integer percentSize, int color, int fs, Boolean format) {
		try {
			setPosition(position);
			setType(type);
			setStart(start);
			setEnd(end);
			setSize(size);
			setPercentSize(percentSize);
			setColor(color);
			setFs(fs);
			setDescPartition(getNameFs(fs));
			setFormat(format);
		} catch (Exception e) {
			ReportLog.doReport("Partition.setPArtition", e);
		}
	}
	
	/**
	 * Indexes typeArrayHex with the length of typeArrayString, so both tables need equal length;
	 * the first match wins, and "unknown" is returned when none match.
	 */
	private String getNameFs(int fsInt) {
		String fsName;
		for (int i = 0; i < Constants.typeArrayString.length; i++) {
			if (Constants.typeArrayHex[i].equals (new Integer(fsInt))) {
				fsName = Constants.typeArrayString[i];
				return fsName;
			}
		}
		
		fsName = "unknown";
		return fsName;
		
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDescPartition(String descPartition) {
		this.descPartition = descPartition;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public Integer getFs() {
		return fs;
	}

	public void setFs(Integer fs) {
		this.fs = fs;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getPercentSize() {
		return percentSize;
	}

	public void setPercentSize(Integer percentSize) {
		this.percentSize = percentSize;
	}

	public Integer getEnd() {
		return end;
	}

	public void setEnd(Integer end) {
		this.end = end;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Integer getStart() {
		return start;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

}
