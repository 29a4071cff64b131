/*
 * Draws a horizontal disk bar. draw() paints a white, blue-bordered background of width size, then
 * drawPartitions lays out up to four PartitionTable entries from left to right. Each entry may be
 * preceded by a white gap that layoutPart measures, and a white free-space segment follows the
 * last one. percentOf scales megabytes to pixels against partition.diskSizeMb and size, and
 * inversePercent converts pixels back to megabytes. Set size and partition before a redraw,
 * because drawPart clamps every segment to size and all widths are scaled by it.
 */
package com.ralvatro.WelmeVik.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.partition.PartedManager;
import app.partition.PartitionTable;

import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;

import model.PartitionEntry;

public class PartView extends View{

	/**
	 * The path and paint are used only by draw for the background bar; drawPart makes its own.
	 */
	Path path = new Path();
	Paint paint = new Paint();

	public Boolean showLabels = false;
	public PartitionTable partition = new PartitionTable();

	/**
	 * The bar's width in pixels, used both as the scaling total and as the clamp limit in
	 * drawPart.
	 */
	public int size;
	private Canvas canvas;
	
	public PartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Draws the white gap before p. For entry number 1 when it does not start at MB 0, it returns
	 * the gap's end pixel (left plus width). For a gap after the previous entry, it returns only
	 * the width. Otherwise, or if an exception is swallowed, it returns 0 or the width reached so
	 * far.
	 */
	public int layoutPart(PartitionEntry p,int left, int right, Canvas canvas){
		PartedManager parted=new PartedManager();
		new DiskUtils();
		int partSize = 0;
		try{
		Boolean showSpace=false;
		PartitionEntry partBefore = parted.getPartitionBefore(partition, p.number);
		String label ="";
		
		// The first entry leaves p.start-1 MB free in front of it. For example, with start 101 on
		// a 1000 MB disk and size 500, the gap is 100 MB and 50 px.
		if(p.number==1 && p.start!=0){
			partSize=percentOf(p.start-1,partition.diskSizeMb,this.size);
			int end = left+partSize;
			drawPart(canvas, right, end,Color.WHITE, 0, p.start-1,partSize,  label,showSpace);
			return end;
			
		}else{

			if(partBefore!=null){
				if(partBefore.end<p.start-1){
				// For example, if the entry before ends at 100 and p starts at 151, the gap is 50
				// MB, or 25 px for 1000 MB across 500 px.
				int gap = (p.start-1)-partBefore.end;
				partSize=percentOf(gap,partition.diskSizeMb,this.size);
				drawPart(canvas, right, left+partSize, Color.WHITE, 0, gap,partSize,  label, showSpace);
				return partSize;
				}
			}
			
			
		}

		
		}catch(Exception e){
			
		}
		return partSize;
	}
		
	public int percentOf(int top, int bottom, int actualTotal) {
		try{
			// The result is top/bottom*actualTotal, cut toward zero: 250 of 1000 over 400 px gives
			// 100. A zero bottom does not throw, because in double arithmetic Infinity becomes
			// Integer.MAX_VALUE and NaN becomes 0.
			Double divide=Double.valueOf(new Integer(top).doubleValue()/bottom);
			Double SalePercentage =Double.valueOf(divide*actualTotal);
			return SalePercentage.intValue();
		}catch(Exception ex){
			ExceptionLogger.logException("MainActivity.getPorcentaje", ex);
			return 1;
		}
	}
	
	public int inversePercent(int top, int bottom, int actualTotal) {
		try{
			// The result is top*bottom/actualTotal: 100 px with a 1000 MB disk over 400 px gives
			// 250 MB.
			Double divide=Double.valueOf(new Integer(top).doubleValue()*bottom);
			Double SalePercentage =Double.valueOf((divide)/actualTotal);
			return SalePercentage.intValue();
		}catch(Exception ex){
			ExceptionLogger.logException("MainActivity.getPorcentaje", ex);
			return 0;
		}
	}

	/**
	 * Draws entries 0 to 3 in order. Each entry starts where the previous one ended, so the order
	 * matters. An entry numbered 0 stops all later drawing, including the trailing free space.
	 */
	public void drawPartitions(Canvas canvas){
		
		try{
			int usedSpace=0;
			int right = 0;
			int left = 0;
			int partWidth = 0;
			int rightEnd = 0;
			
			if(partition.partitions.size()==0)return;
		
		
			PartitionEntry p=partition.partitions.get(0);
			int partColor = Color.parseColor("#ff0099cc");
		
			if(p!=null && p.number!=0){
				int oldWidth=0;
				// The first call's gap width is kept so it can be converted back to megabytes for
				// usedSpace. The second call gives the pixel offset where this entry starts.
				oldWidth=layoutPart(p,0, 0, canvas);
				left=0;
				partWidth=layoutPart(p,left, 0, canvas); //display space before part
				rightEnd =(left+partWidth) + p.width;
				int color;
				// An entry of type 0 is drawn white, the same as free space.
				if(p.type==0)partColor=Color.WHITE;
				color=partColor;
				
				drawPart(canvas, left+partWidth, rightEnd, color, p.type, p.getSize(),p.width,  p.fsName,p.selected);
				right=left+partWidth+p.width;
				usedSpace=usedSpace+(inversePercent(oldWidth,partition.diskSizeMb,size)+p.getSize());
			}
		
		partColor = Color.parseColor("#ffaa66cc");
		
		if(partition.partitions.size()>=2){
			p=partition.partitions.get(1);
			if(p.number==0) return;
			// When two neighbouring entries are both type 0, the second is set to size and width 0
			// in the table itself. It is then neither drawn nor counted.
			if(partition.partitions.get(0).type==0 && p.type==0){
				p.setSize(0);
				p.width = 0;
			}
				int oldWidth=layoutPart(p,rightEnd, right, canvas);
				// This entry begins at the previous right edge plus any gap that layoutPart
				// measured before it.
				left=right+layoutPart(p,rightEnd, right, canvas);
				rightEnd = left + p.width;

				int color;
				
				if(p.type==0)partColor=Color.WHITE;
				color=partColor;
				// Drawing starts one pixel to the left, so this segment overlaps its neighbour's
				// edge.
				if(p.width!=0)drawPart(canvas ,left-1, rightEnd, color,p.type, p.getSize(),p.width, p.fsName, p.selected);
				right=left+p.width;
				usedSpace=usedSpace+(inversePercent(oldWidth,partition.diskSizeMb,size)+p.getSize());
		}
		
		partColor = Color.parseColor("#ffff8800");
		
		if(partition.partitions.size()>=3){
			p=partition.partitions.get(2);
			if(p.number==0) return;
			if(partition.partitions.get(1).type==0 && p.type==0){
				p.setSize(0);
				p.width = 0;
			}
				int oldWidth=layoutPart(p,rightEnd, right, canvas);
				left=right+layoutPart(p,rightEnd, right, canvas);
				rightEnd = left + p.width;
				
				int color;
			
				if(p.type==0)partColor=Color.WHITE;
				color=partColor;
				if(p.width!=0)drawPart(canvas ,left, rightEnd, color,p.type, p.getSize(),p.width, p.fsName, p.selected);
				right=left+p.width;
				usedSpace=usedSpace+(inversePercent(oldWidth,partition.diskSizeMb,size)+p.getSize());
		}
		
		partColor = Color.parseColor("#ff669900");
	
		if(partition.partitions.size()>=4){
			p=partition.partitions.get(3);
			if(p.number==0) return;
			if(partition.partitions.get(2).type==0 && p.type==0){
				p.setSize(0);
				p.width = 0;
			}
				int oldWidth=layoutPart(p,rightEnd, right, canvas);
				left=right+layoutPart(p,rightEnd, right, canvas);
				rightEnd = left + p.width;
				
				int color;
				if(p.type==0)partColor=Color.WHITE;
				color=partColor;
				// The fourth entry's right edge is pulled in by 2 density-scaled pixels. right is
				// not updated afterwards, and the trailing segment starts from rightEnd.
				if(p.width!=0)drawPart(canvas ,left, Float.valueOf(rightEnd-(2*AppConfig.density)).intValue(), color,p.type, p.getSize(),p.width, p.fsName, p.selected);
				usedSpace=usedSpace+(inversePercent(oldWidth,partition.diskSizeMb,size)+p.getSize());

		}
		
			
		
			partColor=Color.WHITE;
			// Free megabytes are what is left after used space plus one. A 1000 MB disk with 700
			// used gives 299, and a segment is drawn only when this is over 20.
			right = partition.diskSizeMb - (usedSpace+1);
			partWidth = percentOf(right,partition.diskSizeMb,size);
			if(right>20)drawPart(canvas, rightEnd, rightEnd + partWidth, partColor, 0, right, partWidth, "",false);
			
			
		}catch (Exception e) {
			ExceptionLogger.logException("PartView.printDisk", e);
		}

	}
	
	@Override
	public void draw (Canvas canvas){
		super.draw(canvas);
	
			try {
			

				if(AppConfig.highDensity)
					setVisibility(View.VISIBLE);
				else 
					setVisibility(View.VISIBLE);

				this.canvas=canvas;
				
				Float newWidth = size * AppConfig.density;
				int initialPoint = newWidth.intValue();

				int spacing = AppConfig.partSpacing;
				
			    float left = 0;
		   	    float top = 0;
			    // The background stops 4 pixels short of size.
			    float right = size-4;
			    float bottom = AppConfig.barHeight;
				
				path.addRect(left, top, right, bottom, Path.Direction.CW);
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(0);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				this.canvas.drawPath(path, paint);
				
				/*border*/
				paint.setColor(Color.BLUE);
				paint.setStrokeWidth(1);
				paint.setStyle(Paint.Style.STROKE);
				this.canvas.drawPath(path, paint);
				
				setBackgroundColor(Color.BLACK);
				
				// The background has to be painted first, because partition segments are drawn
				// over it.
				drawPartitions(this.canvas);
				
			
			} catch (Exception e) {
				ExceptionLogger.logException("PartView.draw", e);
			}
		
	}

	/**
	 * left and right are pixel edges, usedsize is the megabyte value printed as text, and partSize
	 * is the pixel width that sets the text size. The red outline is drawn only when
	 * highlightable, showLabels is true and usedsize is above 0.
	 */
	public void drawPart(Canvas canvas, Integer left, Integer right, int color, int flag, int usedsize, int partSize, String label, boolean highlightable) {

		try {

			int space = this.size;
	
			if(left>=space)left=space;
			if(right>=space)right=space;/*clamp to the view width*/
		
			int top =  0;

				Path path = new Path();
				path.addRect(left, top, right, AppConfig.barHeight, Path.Direction.CW);
				Paint paint = new Paint();
				paint.setStrokeWidth(1);
				paint.setColor(color);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, paint);
		
			if (highlightable && showLabels == true && usedsize>0) {

				Path patho = new Path();
				patho.addRect(left, 1*AppConfig.density, right-(2*AppConfig.density),	 AppConfig.highlightHeight, Path.Direction.CW);
				Paint highlightPaint = new Paint();
				highlightPaint.setStrokeWidth(3*AppConfig.density);
				highlightPaint.setColor(Color.RED);
				highlightPaint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(patho, highlightPaint);
			}
			// Text size is the pixel width divided by 3.5, so 70 px gives 20. It is then capped at
			// 40 on high density screens and 20 elsewhere, and at 15 on small screens of 320 or
			// less.
			paint.setTextSize((float) ((float) partSize / 3.5));
			paint.setColor(Color.parseColor("#060077"));
			
			if(AppConfig.highDensity){
				if(paint.getTextSize()>=40)
					paint.setTextSize(40);
				
				// Text appears only when the megabyte value, not the pixel width, reaches the
				// threshold. The label goes on the first baseline and the size below it.
				if (usedsize >= 40) {
					canvas.drawText(label, ((left + 2)), 60, paint);	
					canvas.drawText(usedsize + "", ((left + 2)), 135, paint);
				}
			}else{
				if(paint.getTextSize()>=20)
					paint.setTextSize(20);
				if(AppConfig.smallScreen && AppConfig.screenWidth<=320){
					if (usedsize >= 15) {
						if(paint.getTextSize()>=15)
							paint.setTextSize(15);
						canvas.drawText(label, ((left + 2)), 15, paint);
						canvas.drawText(usedsize + "", ((left + 2)), 30, paint);
					}					
				}else{
					if (usedsize >= 20) {
						canvas.drawText(label, ((left + 2)), 20, paint);
						canvas.drawText(usedsize + "", ((left + 2)), 45, paint);
						}
				}
			}
		} catch (Exception e) {
			ExceptionLogger.logException("PartView.printPart", e);
		}
	}
	
	/**
	 * @param partition the partition to set
	 */
	public void setPartition(PartitionTable partition) {
		this.partition = partition;
	}
	
}
