package model;

import welmevik.util.AppConfig;
import welmevik.util.ExceptionLogger;

/**
 * One slot of a table: number 1..4, type the file-system code (0 = free space), start, end and
 * size in MB, width the bar width in pixels. Fields start at zero, empty or false.
 */
public class PartitionEntry {

	public Integer number = 0;
	public int type = 0;
	public int originalSize = 0;
	public int upgradeType = 0;
	public int width = 0;
	public Integer size = 0;
	public Integer start = 0;
	public Integer end = 0;
	public int color = 0;
	public String fsName = "";
	public String upgrade_descPartition = "";
	public boolean selected = false;
	public boolean changed = false;

	public PartitionEntry() {
	}

	// convert type RAW in STRING value
	private String findTypeDescription(int value) {
		for (int a = 0; a < AppConfig.fsNames.length; a++) {
			// The lookup works by index, so fsTypeCodes and fsNames must stay the same
			// length and in the same order. Integer.equals matches on value only when the array
			// holds Integer objects.
			if (AppConfig.fsTypeCodes[a].equals((new Integer(value)))) {
				return AppConfig.fsNames[a];
			}
		}
		// This covers values not found in the table, including 0, the default fs.
		return "unknown";
	}

	public int getColor() {
		return color;
	}

	public String getDescPartition() {
		return fsName;
	}

	public Integer getEnd() {
		return end;
	}

	public Boolean getFormat() {
		return selected;
	}

	public int getFsId() {
		return type;
	}

	public Integer getPercentSize() {
		return width;
	}

	public Integer getNumber() {
		return number;
	}

	public Boolean getSelected() {
		return selected;
	}

	public Integer getSize() {
		return size;
	}

	public Integer getSizeMb() { return size; }

	public Integer getLength() { return size; }

	public Integer getStart() {
		return start;
	}

	public int getType() {
		return type;
	}

	public String getUpgrade_descPartition() {
		return upgrade_descPartition;
	}

	public int getUpgradeType() {
		return upgradeType;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setFsName(String fsName) {
		this.fsName = fsName;
	}

	public void setEnd(Integer end) {
		this.end = end;
	}

	public void setActive(boolean format) {
		this.selected = format;
	}

	public void setFsId(int fs) {
		this.type = fs;
	}
	
	// set all values
	public void configure(int position, int flags, int start,
			int end, int size, int percentSize, int color, int fs,
			boolean format) {
		// Any exception is logged and swallowed. The setters run in order, so a failure part way
		// leaves the earlier fields updated and the later ones at their old values.
		try {
			setNumber(position);
			// The flags argument is stored as type until setFsId below replaces it with fs.
			setType(flags);
			setStart(start);
			setEnd(end);
			setSize(size);
			setPercentage(percentSize);
			setColor(color);
			setFsId(fs);
			// The description is taken from fs, not from flags. Calling setFsId again later does not
			// refresh fsName.
			setFsName(findTypeDescription(fs));
			setActive(format);

		} catch (Exception e) {
			ExceptionLogger.logException("Partition.setPArtition", e);
		}

	}

	public void setPercentage(int percentSize) {
		this.width = percentSize;
	}

	public void setDisplayWidth(int percentSize) { this.width = percentSize; }

	public void setWidth(Float percentSize) { this.width = percentSize.intValue(); }

	public void setNumber(Integer position) {
		this.number = position;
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

	public void setType(int type) {
		this.type = type;
	}

	public void setUpgrade_descPartition(String upgrade_descPartition) {
		this.upgrade_descPartition = upgrade_descPartition;
	}

	public void setUpgrade_fs(Integer upgrade_fs) {
		this.upgradeType = upgrade_fs;
	}

	public void setOriginalSize(int originalSize) { this.originalSize = originalSize; }
}
