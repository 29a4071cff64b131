/*
 * Draws a disk's partition layout as a horizontal bar. draw paints an outlined white background,
 * then printDisk walks the first four entries of disk.partitions from left to right. For each
 * entry, getEmptySpace draws any free gap in front of it and printPart draws the entry itself; the
 * trailing free space is drawn last. Pixel offsets come from scaling size units from disk.size to
 * widthView with getPorcentaje, and getRealValue scales gap widths back to size units. widthView
 * must be set before drawing.
 */
package com.ralvatro.WelmeVik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PartView extends View {
	
	/**
	 * Full bar width in pixels; every offset and clamp is scaled against it, so at 0 all shapes
	 * have zero width.
	 */
	public int widthView;
	public static int altour = 90;
	Path trazo = new Path();
	Paint pincel = new Paint();
	private Canvas canvas;
	/**
	 * Only the constructor taking attrs creates a Disk; views built with the other constructors
	 * need setPartition before draw, or printDisk fails and reports the exception.
	 */
	private Disk disk;
	
	public PartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		disk = new Disk();
	}
	
	public PartView(Context context) {
		super(context);
	}

	public PartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			if (Constants.HIGH_DENSITY) {
			}
			
			super.setVisibility(View.VISIBLE);
			
			this.canvas = canvas;
			
			Float withDensityFloat = widthView * Constants.density;
			Integer withDensityInt = (withDensityFloat.intValue() - Constants.marginStartAppSearch);

			// The background spans x from 0 to widthView-4 over the full bar height; it is filled
			// first, then stroked with the same path so the border sits on top.
			trazo.addRect(0 , 0, widthView - 4, Constants.ALTOUR,
					Path.Direction.CW);
			
			 /* LLENADO */
		    pincel.setColor(Color.WHITE);
		    
		    pincel.setStrokeWidth(0);
		    pincel.setStyle(Paint.Style.FILL_AND_STROKE);

		    canvas.drawPath(trazo, pincel);
			
		    /* BORDES */
			pincel.setColor(0xFF0000FF);
			pincel.setStrokeWidth(1);
			pincel.setStyle(Paint.Style.STROKE);
			
			canvas.drawPath(trazo, pincel);
			setBackgroundColor(Color.BLACK);
			
			printDisk(canvas);
		} catch (Exception e) {
			ReportLog.doReport("PartView.draw", e);
		}
	}
	
	public void setPartition(Disk myDisk) {
		disk = myDisk;
	}

	/**
	 * Draws the free gap in front of part with start as its left edge, and returns its pixel
	 * width. When the first partition starts past 0 it returns end plus the width instead. With no
	 * gap, no previous entry, or an exception, which is swallowed without a report, it returns 0.
	 */
	public int getEmptySpace(Partition part, int end, int start, Canvas canvas) {
		int end_empty = 0;
		Parted parted = new Parted();
		Utils utils = new Utils();
		
		try {
			int color=Color.WHITE;
			
			Partition beforePart =  parted.getBeforePartitionSafe(disk, part.position); 
			
			/* Free space before the first partition */
			if (part.position == 1 && part.start != 0) {
				// Example: disk.size 1000, widthView 500 and part.start 101 give size 100 and
				// end_empty 50, so end+50 is returned.
				int size = part.start - 1;

				Float widthDensityFloat = widthView
						* Constants.density;
				Integer widthDensityIn = widthDensityFloat.intValue()
						- Constants.marginStartAppSearch;

				end_empty = getPorcentaje(part.start - 1, disk.size, widthView);
				printPart(canvas, start, end + end_empty, color, 0, size,
						end_empty, "", false);
				return end + end_empty;
			} else {
				/* Gap between the previous partition and this one */
				if (beforePart != null && beforePart.end < part.start - 1) {
					int size = part.start - 1 - beforePart.end;
					Float widthDensityFloat = widthView
							* Constants.density;
					Integer widthDensityIn = widthDensityFloat.intValue()
							- Constants.marginStartAppSearch;

					end_empty = getPorcentaje(size, disk.size, widthView);
					printPart(canvas, start, end + end_empty, color, 0, size,
							end_empty, "", false);
				}
			}

		} catch (Exception e) {
		}
		return end_empty;
	}
	
	/**
	 * start and end are pixel edges and totalSize counts size units drawn so far, so the trailing
	 * gap can be measured afterwards; an entry's own width is its percentSize; an empty list draws
	 * nothing.
	 */
	public void printDisk(Canvas canvas) {

		int start = 0, end = 0;
		int totalSize = 0;

		try {
			if (disk.partitions.size() != 0)
			{

				Partition part1 = disk.partitions.get(0);
				
				Float widthDensityFloat = widthView * Constants.density;
				Integer widthDensityIn = widthDensityFloat.intValue() - Constants.marginStartAppSearch;
				
				int color = Color.parseColor("#ff0099cc");
				int emptySize = 0;
				
				// Sfdisk.getInfoDisk stores null for zero-size partitions, so such a first entry
				// is skipped.
				if (part1 != null && part1.position != 0) {
					// emptySize keeps the gap width for totalSize; start then advances by a second
					// call with the same arguments, which draws the gap again in place.
					emptySize = getEmptySpace(part1, end, start, canvas);
					
					start = start + getEmptySpace(part1, end, start, canvas);
					end = start + part1.percentSize;
					if (part1.getFs() == 0)
						color = Color.WHITE;
					printPart(canvas, start, end, color, part1.getFs(),
							part1.getSize(), part1.percentSize, part1.descPartition, part1.selected);
	
					start = start + part1.percentSize;
					totalSize = totalSize + part1.getSize() + getRealValue(emptySize, disk.size, widthView);
				}
				
				/* Partition 2 */
				color = Color.parseColor("#ffaa66cc");
				
				if (disk.partitions.size() >= 2) {
					part1 = disk.partitions.get(1);
					// An entry at position 0 ends drawing at once, trailing free space included.
					if (part1.position == 0)
						return;
					// Two consecutive entries without filesystem: hide this one
					if (disk.partitions.get(0).fs == 0 && part1.fs == 0)
					{
						part1.setSize(0);
						part1.setPercentSize(0);  
					}

					
					emptySize = getEmptySpace(part1, end, start, canvas);
					start = start + getEmptySpace(part1, end, start, canvas);
					end = start + part1.percentSize;
					if (part1.getFs() == 0)
						color = Color.WHITE;
					if (part1.percentSize != 0)
						printPart(canvas, start - 1, end, color, part1.getFs(),
								part1.getSize(), part1.percentSize,
								part1.descPartition, part1.selected);
	
					start = start + part1.percentSize;
					totalSize = totalSize + part1.getSize() + getRealValue(emptySize, disk.size, widthView);
				}
				/* Partition 3 */
				color = Color.parseColor("#ffff8800");
				if (disk.partitions.size() >= 3) {
					part1 = disk.partitions.get(2);
					if (part1.position == 0)
						return;
					// Two consecutive entries without filesystem: hide this one
					if (disk.partitions.get(1).fs == 0 && part1.fs == 0)
					{
						part1.setSize(0);
						part1.setPercentSize(0);
					}

					emptySize = getEmptySpace(part1, end, start, canvas);
					start = start + getEmptySpace(part1, end, start, canvas);
					end = start + part1.percentSize;
					if (part1.getFs() == 0)
						color = Color.WHITE;
					if (part1.percentSize != 0)
						printPart(canvas, start, end, color, part1.getFs(),
								part1.getSize(), part1.percentSize,
								part1.descPartition, part1.selected);
	
					start = start + part1.percentSize;
					totalSize = totalSize + part1.getSize() + getRealValue(emptySize, disk.size, widthView);
				}			
				/* Partition 4 */
				color = Color.parseColor("#ff669900");
				if (disk.partitions.size() >= 4) {
					part1 = disk.partitions.get(3);
					if (part1.position == 0)
						return;
					// Two consecutive entries without filesystem: hide this one
					if (disk.partitions.get(2).fs == 0 && part1.fs == 0)
					{
						part1.setSize(0);
						part1.setPercentSize(0);
					}
					
					emptySize = getEmptySpace(part1, end, start, canvas);
					start = start + getEmptySpace(part1, end, start, canvas);
					end = start + part1.percentSize;
					if (part1.getFs() == 0)
						color = Color.WHITE;
					if (part1.percentSize != 0)
						printPart(canvas, start, end, color, part1.getFs(),
								part1.getSize(), part1.percentSize,
								part1.descPartition, part1.selected);
	
					// No start update follows the fourth entry; start = end below sets the
					// trailing gap's left edge.
					totalSize = totalSize + part1.getSize() + getRealValue(emptySize, disk.size, widthView);
				}			
		
				start = end;
				
				// Example: disk.size 1000 and totalSize 900 give emptyEndValue 99; only values
				// above 20 are drawn.
				int emptyEndValue = disk.size - (totalSize + 1);
				int emptyEndPercent = getPorcentaje(emptyEndValue,
						disk.size, widthView);
				end = end + emptyEndPercent;
				color = Color.WHITE;
				if (emptyEndValue > 20)
					printPart(canvas, start, end, color, 0,
						emptyEndValue, emptyEndPercent, "", false);
				
			}
		} catch (Exception e) {
			ReportLog.doReport("PartView.printDisk", e);
		}
    }
	
	/**
	 * percentSize only sets the label text size.
	 */
	public void printPart(Canvas canvas1, Integer start, Integer end, int color, int fs, int size,
			int percentSize, String fsName, boolean selected) {

		try {			
			/* Clamp to the view width */
			if (start >= widthView)
				start = widthView;
			if (end >= widthView)
				end = widthView;
			
			
			
			Path trazo = new Path();
			Paint pincel = new Paint();

			trazo.addRect(start, 0, end, Constants.ALTOUR, Path.Direction.CW);

			/* FILL */
			pincel.setStrokeWidth(1);
			pincel.setColor(color);
			pincel.setStyle(Paint.Style.FILL);

			canvas1.drawPath(trazo, pincel);
			if (selected && size > 0) {
				Path trazo1 = new Path();
				trazo1.addRect(start, 0, end - 2, Constants.ALTOUR, Path.Direction.CW);
				Paint pincel1 = new Paint();
				pincel1.setStrokeWidth(4);
				pincel1.setColor(Color.RED);
				pincel1.setStyle(Paint.Style.STROKE);
				canvas1.drawPath(trazo1, pincel1);
			}

			/* DRAW TEXT */
			float tamLetra = (float) ((float) percentSize / 3.5);
			
			pincel.setTextSize(tamLetra);
			pincel.setColor(Color.parseColor("#060077"));
			String fileSystem = fsName;
		
			// Labels need size, in size units rather than pixels, to reach 40 on high density, 15
			// on low resolution up to 320 wide, or 20 otherwise.
			if (Constants.HIGH_DENSITY)
			{
				if (pincel.getTextSize() >= 40)
					pincel.setTextSize((float)40);
				if (size >= 40)
				{
					canvas1.drawText(fileSystem, start + 2, 60, pincel);
					canvas1.drawText(size + "", start + 2, 135, pincel);
				}
			}
			else
			{
				if (pincel.getTextSize() >= 20)
					pincel.setTextSize((float)20);
				if (Constants.LOW_RES && Constants.XRES <= 320)
				{
					if (size >= 15)
					{
						if (pincel.getTextSize() >= 15)
							pincel.setTextSize((float)15);
						canvas1.drawText(fileSystem, start + 2, 15, pincel);
						canvas1.drawText(size + "", start + 2, 30, pincel);
					}
				}
				else
				{
					if (size >= 20)
					{
						canvas1.drawText(fileSystem, start + 2, 20, pincel);
						canvas1.drawText(size + "", start + 2, 45, pincel);
					}
					
				}
			}
			
		} catch (Exception e) {
			ReportLog.doReport("PartView.printPart", e);
		}
	}
	

	/**
	 * Calcula resuelve un porcentaje regla de 3.
	 * @param value
	 * @param SIZE_SD
	 * @param width
	 * @return value scaled from SIZE_SD to width, or 1 on error
	 */
	public int getPorcentaje(int value, int SIZE_SD, int width) {
		// Example: value 250, SIZE_SD 1000 and width 400 give 100; fractions truncate toward zero.
		int percentEnd = 1;

		try {
			Double disk_size_bd = new Double(value);
			// Double division does not throw on SIZE_SD 0: a positive value becomes
			// Integer.MAX_VALUE, a negative one Integer.MIN_VALUE, and 0 becomes 0 through NaN.
			Double porcent = disk_size_bd / SIZE_SD;
			Double multypli_size = porcent * width;

			percentEnd = multypli_size.intValue();
			return percentEnd;

		} catch (Exception e) {
			ReportLog.doReport("MyActivity.getPorcentaje", e);

		}
		return percentEnd;

	}
	
	/**
	 * Inverse of getPorcentaje: scales a value from width back to SIZE_SD.
	 * @param value
	 * @param SIZE_SD
	 * @param width
	 * @return value scaled from width to SIZE_SD, or 0 on error
	 */
	public int getRealValue(int value, int SIZE_SD, int width) {
		int percentEnd = 0;

		try {
			Double disk_size_bd = new Double(value);
			// Example: value 100, SIZE_SD 1000 and width 400 give 250; the product is formed in
			// double, so it cannot overflow int.
			Double porcent = disk_size_bd * SIZE_SD;
			Double multypli_size = porcent / width;

			percentEnd = multypli_size.intValue();
			return percentEnd;

		} catch (Exception e) {
			ReportLog.doReport("MyActivity.getPorcentaje", e);

		}
		return percentEnd;

	}
}
