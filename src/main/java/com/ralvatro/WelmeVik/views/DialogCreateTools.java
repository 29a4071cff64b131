/*
 * Runs a modal dialog for creating a partition in one slot of a disk taken from
 * MainActivity.Sd_disk through copyDisk(). Radio buttons choose the filesystem code, and the start
 * and end fields or a seek bar set the bounds; each change writes straight into disk.partitions
 * and calls updateLayout to redraw the PartView preview. show() builds the dialog, wires the views
 * in a fixed order, and then replaces the OK handler. OK starts a ThreadTools job for the edited
 * partition only when a filesystem code other than 0 is set.
 */
package com.ralvatro.WelmeVik.views;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;
import com.ralvatro.WelmeVik.business.Disk;
import com.ralvatro.WelmeVik.business.Parted;
import com.ralvatro.WelmeVik.business.ThreadTools;
import com.ralvatro.WelmeVik.model.Partition;
import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.ReportLog;
import com.ralvatro.WelmeVik.utils.Utils;

import java.util.List;

public class DialogCreateTools {
	/**
	 * One-based slot being edited: the selected entry is always partitions.get(partitionNumber -
	 * 1), so partitions.get(partitionNumber) is the entry that follows it.
	 */
	int partitionNumber = 0;
	PartView partView;
	Float width;
	View rootView;
	MainActivity activity;
	Disk disk;
	Utils utils;
	EditText initEditText;
	EditText endEditText;
	TextView sizeText;
	TextView titleText;
	/**
	 * Text form of the selected partition's end and start, captured by loadBounds before any edit;
	 * setupSeekBar reads them as the fixed base for its range and its first progress value.
	 */
	String endValue;
	String startValue;
	RadioButton radioButtonFat16;
	RadioButton radioButtonFat32;
	RadioButton radioButtonExt2;
	RadioButton radioButtonExt3;
	RadioButton radioButtonExt4;
	RadioButton radioButtonSwap;
	RadioButton radioButtonExfat;
	RadioButton radioButtonNtfs;
	RadioButton radioButtonF2fs;
	RadioButton radioButtonHfsp;
	Handler handler;
	SeekBar seekBar;
	/**
	 * Time of the last accepted OK press, from the elapsedRealtime clock, used to ignore presses
	 * that arrive within one second.
	 */
	private long lastClickTime = 0;

	/**
	 * The handler is not used here; it is passed to each ThreadTools job started from OK.
	 */
	public DialogCreateTools(MainActivity activ,Handler h) {
		activity = activ;
		PreferenceManager.getDefaultSharedPreferences(activity);

		handler=h;

	}

	/**
	 * Starts from the dark device-default theme and switches to the light one when the app style
	 * is "WHITE".
	 */
	@TargetApi(11)
	public AlertDialog.Builder buildDialogWithStyle() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);

		if (MainActivity.STYLE_APP == "WHITE")
			builder = new AlertDialog.Builder(activity,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		return builder;
	}

	/**
	 * Sets percentSize on the first four entries from each entry's size, the disk size and the
	 * given pixel width. If there are fewer than four entries, the failing get() ends the loop and
	 * leaves the rest untouched.
	 */
	public void getPercentaje(List<Partition> particiones, int widthScreen){

		for (int i = 0; i < 4; i++)
			try {
				particiones.get(i).setPercentSize(
						utils.getPorcentaje(particiones.get(i).getSize(), this.disk.size,
								widthScreen));
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

	}

	/**
	 * position is the one-based slot. Any failure while building the dialog is printed and no
	 * dialog appears.
	 */
	public void show(int position) {

		try {

			rootView = LayoutInflater.from(activity).inflate(
					R.layout.toolscreatepartition, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			if (Utils.isStyleHolo())
				builder = buildDialogWithStyle();

			builder.setView(rootView);

			partView = (PartView) rootView.findViewById(R.id.PrintViewModify);
			utils = new Utils();

			this.partitionNumber = position;
			// Has to come first, because every binder and loader below reads the disk it sets.
			loadDisk();


			bindRadioButtons(rootView);
			// Fills startValue and endValue, which setupSeekBar needs to compute its range.
			loadBounds(this.partitionNumber);
			bindEditTexts(rootView);
			setupSeekBar(rootView);
			// The text watchers are already attached at this point, so filling the fields here
			// runs them once. They write back the start and end just read and redraw the preview.
			loadPartition(this.partitionNumber);
			updateLayout();
			

			// The empty positive handler only creates the button. The real listener is attached
			// after show(), so pressing OK does not close the dialog by itself, and it stays open
			// when no filesystem is chosen.
			builder.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, int id) {}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});


			final AlertDialog dialog = builder.create();
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			final int partition = position;
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					Window window = ((AlertDialog) dialog).getWindow();
					if (MainActivity.STYLE_APP == "WHITE")
						window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
					else
						window.setBackgroundDrawableResource(R.drawable.dialogstyledark);

				}
			});

			dialog.show();

			// getButton returns the button only once the dialog is shown, which is why this comes
			// after show().
			Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					//preventTwoClick
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
						return;
					}
					lastClickTime = SystemClock.elapsedRealtime();

				    try {

						// An fs of 0 counts as no filesystem picked. In that case an info alert
						// appears and the dialog stays open.
						if (!(disk.partitions.get(partition -1).fs == 0)) {

							// The orientation is locked before the worker starts. It receives the
							// edited partition, now tagged with its slot through setPosition.
							Utils.lockOrientation(activity);
							disk.partitions.get(partition -1).setPosition(partition);
							ThreadTools threadTools = new ThreadTools(handler, activity, disk.partitions.get(partition -1),1);
							threadTools.start();

							activity.progressBarCustomTools.show();
							activity.progressBarCustomTools.setTitle("Create partition.");
							dialog.cancel();


						} else{
							Dialogs dialogs = new Dialogs(activity);
							dialogs.showAlertMyActivity("Info", "Select filesystem type.");
						}
					}catch (Exception e){
							Log.e("Welmevik", "Error DialogCreateTools" ,e);
					}
				}
			});


		} catch (Exception e) {
			e.printStackTrace();
		}

	}





	/**
	 * Both bounds come from the copied disk's selected entry, so they reflect its state before any
	 * edit in this dialog.
	 */
	private void loadBounds(int partitionNumber) {
		startValue = "" + disk.partitions.get(partitionNumber -1).start;
		endValue = "" + disk.partitions.get(partitionNumber-1).end;
	}

	private void setupSeekBar(View v) {
		seekBar = (SeekBar) v.findViewById(R.id.seekBarCreate);
		try {
			Partition partition = null;
				// Slot 4 and the last entry have no entry after them, so the neighbour stays null
				// and the disk size bounds the seek bar instead.
				if(partitionNumber !=4 && partitionNumber < this.disk.partitions.size())
			    	partition = this.disk.partitions.get(partitionNumber);


			// A following entry with fs 0 is treated as free space that the new partition may grow
			// into.
			Boolean isFree = false;
			Integer maxTemp = 0;
			Integer offsetTemp =0 ;
			if (partition != null)
				if (partition.fs == 0) {
					isFree = true;
					offsetTemp = partition.end -  partition.start;
				}

			if (partition != null) {
				if (isFree)
					maxTemp=(partition.start - Integer.valueOf(startValue))+ offsetTemp;
				else
					maxTemp=(partition.start - Integer.valueOf(startValue))+ offsetTemp;
			}else
				maxTemp= (this.disk.size -  Integer.valueOf(startValue)) + offsetTemp;

			    // Progress counts length from the start. Continuing the example, max 699 keeps the
			    // end strictly inside the available range.
			    seekBar.setMax(maxTemp - 1);
			    // Progress is set before the listener is attached, so this first value changes
			    // nothing in disk.partitions.
			    seekBar.setProgress(Integer.valueOf(endValue)-Integer.valueOf(startValue));

				final Boolean freeFlag = isFree;
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg1) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar arg1) {

					}

					@SuppressWarnings("unused")
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

						// Progress is the partition length, not a position; the end is the stored
						// start plus that length.
						Integer newStart= progress ;
						// Example: start 100 and progress 250 give newEnd 350. The field shows
						// 350, the stored end becomes 349, and a free neighbour starts at 350.
						Integer newEnd= newStart + disk.partitions.get(partitionNumber - 1).start ;
						
						sizeText.setText("" + newStart);
						endEditText.setText("" + newEnd);
						// setText above runs the end watcher synchronously. This line comes after
						// it, so newEnd - 1 is the value that stays, whatever that watcher stored.
						disk.partitions.get(partitionNumber - 1).end =newEnd - 1;
						disk.partitions.get(partitionNumber - 1).size = getPartitionSize();
						// A free neighbour is shrunk or grown to begin right after the new end, so
						// the two never overlap in the preview.
						if(freeFlag){
							disk.partitions.get(partitionNumber).start =newEnd;
							disk.partitions.get(partitionNumber).size = disk.partitions.get(partitionNumber).end - disk.partitions.get(partitionNumber).start;
						}
						
						updateLayout();
					}
				});
		} catch (Exception e) {

		}

	}

	/**
	 * Each radio handler and loadPartition call this before checking one button, so at most one
	 * filesystem shows as selected.
	 */
	private void uncheckAllRadios() {
		try {
			radioButtonFat16.setChecked(false);
			radioButtonFat32.setChecked(false);
			radioButtonExt2.setChecked(false);
			radioButtonExt3.setChecked(false);
			radioButtonExt4.setChecked(false);
			radioButtonSwap.setChecked(false);
			radioButtonExfat.setChecked(false);
			radioButtonNtfs.setChecked(false);
			radioButtonF2fs.setChecked(false);
			radioButtonHfsp.setChecked(false);
		} catch (Exception e) {

		}
	}


	

	
	/**
	 * Accepts an end that is strictly above the selected start and strictly below either the next
	 * partition's start or, when there is none, disk.size. Example: start 100 with a next
	 * partition at 500 accepts 499 and rejects 500 or 100.
	 */
	private boolean isValidEnd() {
		try{
		Partition afterPartition = new Parted().getNextPartition(disk, partitionNumber);
		if(afterPartition != null){
			if(Integer.parseInt(endEditText.getText().toString()) >= afterPartition.start)
				return false;

			if(Integer.parseInt(endEditText.getText().toString()) <= disk.partitions.get(partitionNumber -1).start)
				return false;
		}else{
			if(Integer.parseInt(endEditText.getText().toString()) >= disk.size)
				return false;

			if(Integer.parseInt(endEditText.getText().toString()) <= disk.partitions.get(partitionNumber -1).start)
				return false;
		}
		}catch(Exception e){
			// If parsing throws, the method still returns true. The watcher's own parse then
			// throws, and its catch skips the update.
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * With no previous partition only the end bound applies.
	 */
	private boolean isValidStart(){
		try{
			Partition beforePartition = new Parted().getBeforePartition(disk, partitionNumber);
			if(beforePartition != null){
				// The start must lie strictly after the previous partition's end, when there is
				// one.
				if(Integer.parseInt(initEditText.getText().toString()) <= beforePartition.end)
					return false;
			}
				
			// The start must also stay strictly below the selected partition's current end.
			if(Integer.parseInt(initEditText.getText().toString()) >= disk.partitions.get(partitionNumber -1).end)
				return false;
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Binds the three fields and the title. Each watcher commits its field only when the matching
	 * validator accepts it, then recomputes the size and redraws.
	 */
	private void bindEditTexts(View v) {

		try {
			initEditText = (EditText) v.findViewById(R.id.editTextInitModify);
			endEditText = (EditText) v.findViewById(R.id.editTextEndModify);
			sizeText = (TextView) v.findViewById(R.id.editTextSizeModify);

			titleText = (TextView) v.findViewById(R.id.textViewTitlePartitionModify);
			endEditText.setText("9823223423");
			initEditText.addTextChangedListener(new TextWatcher() {

		        public void afterTextChanged(Editable s) {
					try{
						if(isValidStart()){
							Integer init = new Integer(initEditText.getText().toString());
							// The shown size comes from the two fields, while the stored size
							// comes from getPartitionSize on the stored start and end.
							Integer size = Integer.valueOf(endEditText.getText().toString())
									- Integer.valueOf(initEditText.getText().toString());
							sizeText.setText("" + size);
							disk.partitions.get(partitionNumber -1).start = init;
							disk.partitions.get(partitionNumber -1).size = getPartitionSize();
							updateLayout();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
		        }
		        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		        public void onTextChanged(CharSequence s, int start, int before, int count){}

		    });

			// Mirrors the start watcher for the end bound. It also runs when the seek bar writes
			// into this field.
			endEditText.addTextChangedListener(new TextWatcher() {

		        public void afterTextChanged(Editable s) {
					try{
						if(isValidEnd()){
							Integer end = new Integer(endEditText.getText().toString());
							Integer size = Integer.valueOf(endEditText.getText().toString()) - Integer.valueOf(initEditText.getText().toString());
							sizeText.setText("" + size);
							disk.partitions.get(partitionNumber -1).end = end;
							disk.partitions.get(partitionNumber -1).size = getPartitionSize();
							updateLayout();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
		        }
		        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		        public void onTextChanged(CharSequence s, int start, int before, int count){}

		    });

		} catch (Exception e) {

		}

	}

	/**
	 * Every handler follows the same steps: clear all radios, check itself, store a name and an fs
	 * code on the selected entry, then redraw. loadPartition compares against the same codes to
	 * restore the choice.
	 */
	private void bindRadioButtons(View v) {

		try {

			radioButtonFat16 = (RadioButton) v.findViewById(R.id.radioButtonFat16);
			radioButtonFat32 = (RadioButton) v.findViewById(R.id.radioButtonFat32);
			radioButtonExt2 = (RadioButton) v.findViewById(R.id.radioButtonExt2);
			radioButtonExt3 = (RadioButton) v.findViewById(R.id.radioButtonExt3);
			radioButtonExt4 = (RadioButton) v.findViewById(R.id.radioButtonExt4);
			radioButtonSwap = (RadioButton) v.findViewById(R.id.radioButtonSwap);
			radioButtonExfat = (RadioButton) v.findViewById(R.id.radioButtonExfat);
			radioButtonNtfs = (RadioButton) v.findViewById(R.id.radioButtonNtfs);
			radioButtonF2fs = (RadioButton) v.findViewById(R.id.radioButtonF2fs);
			radioButtonHfsp = (RadioButton) v.findViewById(R.id.radioButtonHfsp);

			radioButtonFat16.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					uncheckAllRadios();
					radioButtonFat16.setChecked(true);
					disk.partitions.get(partitionNumber -1).descPartition="fat16";
					disk.partitions.get(partitionNumber -1).fs= Integer.parseInt("e", 16);
					updateLayout();

				}
			});

			radioButtonFat32.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					uncheckAllRadios();
					radioButtonFat32.setChecked(true);
					disk.partitions.get(partitionNumber -1).descPartition="fat32";
					disk.partitions.get(partitionNumber -1).fs=Integer.parseInt("c", 16);
					updateLayout();
				}
			});

			radioButtonExt2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					uncheckAllRadios();
					radioButtonExt2.setChecked(true);
					disk.partitions.get(partitionNumber -1).descPartition="ext2";
					disk.partitions.get(partitionNumber -1).fs=Integer.parseInt("83", 16);
					updateLayout();

				}
			});

			radioButtonExt3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					uncheckAllRadios();
					radioButtonExt3.setChecked(true);
					disk.partitions.get(partitionNumber -1).descPartition="ext3";
					disk.partitions.get(partitionNumber -1).fs=9999;
					updateLayout();


				}
			});
			radioButtonExt4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					uncheckAllRadios();
					radioButtonExt4.setChecked(true);
					disk.partitions.get(partitionNumber -1).descPartition="ext4";
					disk.partitions.get(partitionNumber -1).fs= 1000;
					updateLayout();

				}
			});

			radioButtonSwap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					uncheckAllRadios();
					radioButtonSwap.setChecked(true);
					disk.partitions.get(partitionNumber -1).descPartition="swap";
					disk.partitions.get(partitionNumber -1).fs=Integer.parseInt("82", 16);
					updateLayout();

				}
			});

			radioButtonExfat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					uncheckAllRadios();
					radioButtonExfat.setChecked(true);
					disk.partitions.get(partitionNumber -1).descPartition="exfat";
					disk.partitions.get(partitionNumber -1).fs=8;
					updateLayout();

				}
			});

			radioButtonNtfs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					uncheckAllRadios();
					radioButtonNtfs.setChecked(true);
					disk.partitions.get(partitionNumber -1).descPartition="ntfs";
					disk.partitions.get(partitionNumber -1).fs=7;
					updateLayout();

				}
			});

			radioButtonF2fs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					uncheckAllRadios();
					radioButtonF2fs.setChecked(true);
					disk.partitions.get(partitionNumber -1).descPartition="f2fs";
					disk.partitions.get(partitionNumber -1).fs=1001;
					updateLayout();

				}
			});

			radioButtonHfsp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					uncheckAllRadios();
					radioButtonHfsp.setChecked(true);
					disk.partitions.get(partitionNumber -1).descPartition="hfs+";
					disk.partitions.get(partitionNumber -1).fs= Integer.parseInt("af", 16);
					updateLayout();

				}
			});

		} catch (Exception e) {

		}

	}

	/**
	 * Fills the title, fields and radio state from the slot's current entry. The fs checks are
	 * separate ifs, so the last matching code decides which button ends up checked.
	 */
	private void loadPartition(int position) {
		try {
			uncheckAllRadios();
			String start = "" + disk.partitions.get(position - 1).start;
			String end = "" + disk.partitions.get(position - 1).end;
			String size = "" + disk.partitions.get(position - 1).size;
			titleText.setText("Partition  "+ disk.partitions.get(position - 1).position);
			int fs = disk.partitions.get(position - 1).fs;

			initEditText.setText(start);
			endEditText.setText(end);
			sizeText.setText(size);

				if(fs ==  Integer.parseInt("e", 16))
					radioButtonFat16.setChecked(true);
				if(fs ==  Integer.parseInt("c", 16))
					radioButtonFat32.setChecked(true);
				if(fs ==  Integer.parseInt("83", 16))
					radioButtonExt2.setChecked(true);
				if(fs ==  9999)
					radioButtonExt3.setChecked(true);
				if(fs ==  1000)
					radioButtonExt4.setChecked(true);
				if(fs ==  Integer.parseInt("82", 16))
					radioButtonSwap.setChecked(true);


		} catch (Exception e) {
			ReportLog.doReport("Dialogs.showAlert",e);
		}
	}

	/**
	 * Sizes the preview container and PartView to nearly the full screen width, recomputes the
	 * four percentages for that width, then hands the disk to the view and invalidates it so it
	 * redraws.
	 */
	private void updateLayout() {
		try {

			final ViewGroup.LayoutParams layoutParams = ((RelativeLayout) rootView
					.findViewById(R.id.relativeLayoutPartView)).getLayoutParams();

			// gets width resolution of device
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Constants.density = metrics.density;
			// The margin is 10 dp in pixels. Example: a 1080 px screen at density 3 gives 1080 -
			// 30 = 1050.
			width = Utils.getWidhtResolution(activity) - (10 * metrics.density);
			layoutParams.width = width.intValue();
			partView.widthView = width.intValue();
			// Percentages are computed before setPartition, so the view draws with widths that
			// match the current edit.
			this.getPercentaje(disk.partitions,width.intValue());
			partView.setPartition(disk);
			partView.invalidate();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadDisk() {
		try {

			disk = MainActivity.Sd_disk.copyDisk();
			// Marks the entry being created as selected. The flag is set on the disk returned by
			// copyDisk, the one this dialog edits.
			disk.partitions.get(partitionNumber -1).selected = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Length as end minus start on the stored entry, for example 349 - 100 = 249. If the lookup
	 * fails, it returns 0.
	 */
	private int getPartitionSize() {
		int size = 0;

		try {

			size =disk.partitions.get(partitionNumber -1).end -
					disk.partitions.get(partitionNumber -1).start;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
}
