/*
 * A Spinner that calls its item listener on every programmatic setSelection, even when the
 * position has not changed. By default that listener writes a block device path for the chosen
 * item into MainActivity.sConfigDeviceField.
 */
package com.ralvatro.WelmeVik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.ralvatro.WelmeVik.activities.MainActivity;

public class MySpinner extends Spinner {
	
	/**
	 * The default listener builds the path as "/dev/block/" plus the item's text, so "mmcblk0"
	 * gives "/dev/block/mmcblk0". The item "usbdisk" maps to "/dev/block/sda", and a null item
	 * clears the field.
	 */
	OnItemSelectedListener itemListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {			
				if (parent.getItemAtPosition(pos)!=null){				
				if(!parent.getItemAtPosition(pos).toString().equals("usbdisk")){
					MainActivity.sConfigDeviceField.setText("/dev/block/"+parent.getItemAtPosition(pos).toString());
				}else{
					MainActivity.sConfigDeviceField.setText("/dev/block/"+"sda");
				}
			}else MainActivity.sConfigDeviceField.setText("");

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setSelection(int position) {
	    super.setSelection(position);
	        if (itemListener != null) {
	                // The listener is called directly with the spinner as both parent and view and
	                // an id of 0, so it runs even for an unchanged position. Passing null to the
	                // setter below turns this extra call off.
	                itemListener.onItemSelected(this, this, position, 0);
	        }
	}
	
	public void setOnItemSelectedEvenIfUnchangedListener(
	        OnItemSelectedListener listener) {
	    itemListener = listener;
	}

}
