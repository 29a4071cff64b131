/*
 * Runs a dialog where the user sets the bounds and filesystem of one partition slot, then starts
 * the create task. show takes a working msdos copy of the shared partition table. It wires radio
 * buttons, start/end text fields and a seek bar that all edit the same entry, index - 1 of that
 * copy, and each change redraws the PartView preview. The text watchers check the neighbouring
 * partitions or the disk size before writing, while the seek bar's limit is fixed when it is
 * bound. The OK button hands the entry to a PartitionTask only once a nonzero filesystem type is
 * set.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.ralvatro.WelmeVik.views.PartView;

import model.PartitionEntry;
import app.partition.PartedManager;
import app.partition.PartitionTable;
import app.partition.PartitionTask;
import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;

import java.util.List;

public class CreatePartitionDialog {

	/**
	 * Handled as a group by hand: every click goes through clearFilesystemChecks before checking
	 * one button.
	 */
	RadioButton radioFat16, radioFat32, radioExt2, radioExt3, radioExt4,
			radioSwap, radioExfat, radioNtfs, radioF2fs, radioHfsp;
	EditText initText, endText;
	TextView viewTitle, sizeText;
	View view;
	MainActivity activity;
	PartView partView;
	DiskUtils helper;
	String startValue, endValue;
	SeekBar seekBar;
	SharedPreferences preferences;
	Float viewWidth;
	boolean enabled = true;
	/**
	 * One-based slot number; the edited entry is table.partitions.get(index - 1) and the following
	 * slot is table.partitions.get(index).
	 */
	int index = 0;

	/**
	 * Time of the last accepted OK tap, read from SystemClock.elapsedRealtime and compared against
	 * in the button listener.
	 */
	private long mLastClickTime = 0;
	Handler handler;

	/**
	 * The handler is kept only to be passed to the PartitionTask that the OK button starts.
	 */
	public CreatePartitionDialog(MainActivity act, Handler h) {
		activity = act;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		handler = h;
	}

	/**
	 * Working table set by markModified; every listener, validator and redraw reads and writes
	 * this object rather than MainActivity.sPartitionTable.
	 */
	PartitionTable table;

	/**
	 * Returns end - start with no +1, so start 100 and end 349 give 249; any failure, such as an
	 * index past the list, yields 0.
	 */
	private int partitionSize() {
		int size = 0;
		try {
			size = table.partitions.get(index - 1).end - table.partitions.get(index - 1).start;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Takes an msdos copy of the shared table before flagging the slot, so every later step in
	 * show works on that copy.
	 */
	private void markModified() {
		try {
			table = MainActivity.sPartitionTable.copyAsMsdos();
			table.partitions.get(index - 1).changed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindSizeEditors(View createDialogView) {
		try {
			initText = (EditText) createDialogView
					.findViewById(R.id.editTextInitModify);
			endText = (EditText) createDialogView
					.findViewById(R.id.editTextEndModify);
			sizeText = (TextView) createDialogView
					.findViewById(R.id.editTextSizeModify);
			viewTitle = (TextView) createDialogView
					.findViewById(R.id.textViewTitlePartitionModify);
			// Set before the watchers below are attached, so this text triggers neither of them;
			// fillFields replaces it later.
			endText.setText("9823223423");

			initText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// The start is written only when isStartValid accepts it. The displayed
						// size is end field minus start field, so 120 with an end field of 500
						// shows 380. The entry's size is recomputed from its stored end.
						if (isStartValid()) {
							int start = new Integer(initText.getText()
									.toString());
							Integer sizeInt = new Integer(endText.getText()
									.toString())
									- new Integer(initText.getText().toString());
							sizeText.setText("" + sizeInt);
							table.partitions.get(index - 1).start = start;
							table.partitions.get(index - 1).size = partitionSize();
							refreshPartView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			endText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// Mirrors the start watcher: the end is written only after isEndValid, and
						// a parse failure anywhere is caught and leaves the entry unchanged.
						if (isEndValid()) {
							int end = new Integer(endText.getText().toString());
							Integer sizeInt = new Integer(endText.getText()
									.toString())
									- new Integer(initText.getText().toString());
							sizeText.setText("" + sizeInt);
							table.partitions.get(index - 1).end = end;
							table.partitions.get(index - 1).size = partitionSize();
							refreshPartView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Each button stores both a name and a type code on the edited entry; the OK button only tests
	 * the type code against 0, so every choice here must set a nonzero type.
	 */
	private void bindFilesystemButtons(View createDialogView) {
		try {
			radioFat16 = (RadioButton) createDialogView
					.findViewById(R.id.radioButtonFat16);
			radioFat32 = (RadioButton) createDialogView
					.findViewById(R.id.radioButtonFat32);
			radioExt2 = (RadioButton) createDialogView
					.findViewById(R.id.radioButtonExt2);
			radioExt3 = (RadioButton) createDialogView
					.findViewById(R.id.radioButtonExt3);
			radioExt4 = (RadioButton) createDialogView
					.findViewById(R.id.radioButtonExt4);
			radioSwap = (RadioButton) createDialogView
					.findViewById(R.id.radioButtonSwap);
			radioExfat = (RadioButton) createDialogView
					.findViewById(R.id.radioButtonExfat);
			radioNtfs = (RadioButton) createDialogView
					.findViewById(R.id.radioButtonNtfs);
			radioF2fs = (RadioButton) createDialogView
					.findViewById(R.id.radioButtonF2fs);
			radioHfsp = (RadioButton) createDialogView
					.findViewById(R.id.radioButtonHfsp);

			// 9999, 1000 and 1001 are the app's own type codes for ext3, ext4 and f2fs
			radioFat16.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearFilesystemChecks();
					radioFat16.setChecked(true);
					table.partitions.get(index - 1).fsName = "fat16";
					// fillFields compares against these same parsed values, so a code changed here
					// must also change there.
					table.partitions.get(index - 1).type = Integer.parseInt("e", 16);
					refreshPartView();
				}
			});
			radioFat32.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearFilesystemChecks();
					radioFat32.setChecked(true);
					table.partitions.get(index - 1).fsName = "fat32";
					table.partitions.get(index - 1).type = Integer.parseInt("c", 16);
					refreshPartView();
				}
			});

			radioExt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearFilesystemChecks();
					radioExt2.setChecked(true);
					table.partitions.get(index - 1).fsName = "ext2";
					table.partitions.get(index - 1).type = Integer.parseInt("83", 16);
					refreshPartView();
				}
			});
			radioExt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearFilesystemChecks();
					radioExt3.setChecked(true);
					table.partitions.get(index - 1).fsName = "ext3";
					table.partitions.get(index - 1).type = 9999;
					refreshPartView();
				}
			});

			radioExt4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearFilesystemChecks();
					radioExt4.setChecked(true);
					table.partitions.get(index - 1).fsName = "ext4";
					table.partitions.get(index - 1).type = 1000;
					refreshPartView();
				}
			});
			radioSwap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearFilesystemChecks();
					radioSwap.setChecked(true);
					table.partitions.get(index - 1).fsName = "swap";
					table.partitions.get(index - 1).type = Integer.parseInt("82", 16);
					refreshPartView();
				}
			});

			radioExfat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearFilesystemChecks();
					radioExfat.setChecked(true);
					table.partitions.get(index - 1).fsName = "exfat";
					table.partitions.get(index - 1).type = 8;
					refreshPartView();
				}
			});
			radioNtfs.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearFilesystemChecks();
					radioNtfs.setChecked(true);
					table.partitions.get(index - 1).fsName = "ntfs";
					table.partitions.get(index - 1).type = 7;
					refreshPartView();
				}
			});

			radioF2fs.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearFilesystemChecks();
					radioF2fs.setChecked(true);
					table.partitions.get(index - 1).fsName = "f2fs";
					table.partitions.get(index - 1).type = 1001;
					refreshPartView();
				}
			});
			radioHfsp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearFilesystemChecks();
					radioHfsp.setChecked(true);
					table.partitions.get(index - 1).fsName = "hfs+";
					table.partitions.get(index - 1).type = Integer.parseInt("af", 16);
					refreshPartView();
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * The bar's progress is the partition length from startValue; a missing following entry or
	 * unparsable start/end throws and is swallowed, leaving the bar without a limit or listener.
	 */
	private void bindSeekBar(View createDialogView) {
		seekBar = (SeekBar) createDialogView.findViewById(R.id.seekBarCreate);
		try {
			PartitionEntry part = null;
			// For slot 4 no following entry is read and the limit falls back to diskSizeMb.
			if (index != 4) {
				part = table.partitions.get(index);
			}
			Boolean adjust = false;
			Integer extra = 0;
			// a following slot without a type is free space the new partition may grow into
			if (part != null) {
				if (part.type == 0) {
					adjust = true;
					extra = part.end - part.start;
				}
			}
			Integer max = null;
			if (part != null) {
				// With start 100 and a free next slot from 500 to 900, extra is 400 and max is 500
				// - 100 + 400 = 800. With a typed next slot, max stops at 400.
				max = part.start - Integer.valueOf(startValue) + extra;
			} else {
				max = table.diskSizeMb - Integer.valueOf(startValue) + extra;
			}
			// setProgress runs before the listener is attached, so the initial position does not
			// rewrite the entry.
			seekBar.setMax(max - 1);
			seekBar.setProgress(Integer.valueOf(endValue)
					- Integer.valueOf(startValue));
			final Boolean adjustNext = adjust;
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar arg0) {

				}

				public void onStartTrackingTouch(SeekBar arg0) {
				}

				public void onProgressChanged(SeekBar arg0, int progress,
						boolean arg2) {
					// Progress 250 on start 100 shows size 250 and end field 350, but stores end
					// 349 and size 249.
					Integer init = progress;
					Integer end = table.partitions.get(index - 1).start + init;
					sizeText.setText("" + init);
					endText.setText("" + end);
					table.partitions.get(index - 1).end = end - 1;
					table.partitions.get(index - 1).size = partitionSize();

					// When the following slot was free, its start moves to the new boundary and
					// its size shrinks or grows to match, keeping the two slots adjacent.
					if (adjustNext) {
						table.partitions.get(index).start = end;
						table.partitions.get(index).size = table.partitions.get(index).end
								- table.partitions.get(index).start;
					}

					refreshPartView();
				}
			});

		} catch (Exception e) {

		}

	}

	/**
	 * Recomputes the preview width as the usable width minus 10 density-scaled pixels. It also
	 * stores the screen density in AppConfig, then rescales the first four entries and hands the
	 * working table to the PartView.
	 */
	private void refreshPartView() {
		try {
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.relativeLayoutPartView);
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			AppConfig.density = metrics.density;
			Float width;
			width = DiskUtils.getUsableWidth(activity) - 10 * metrics.density;
			params.width = width.intValue();
			viewWidth = width.floatValue();
			partView.size = width.intValue();
			updateSizes(table.partitions, width.intValue());
			partView.setPartition(table);
			partView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the entry into the widgets. Setting the start and end text fires the watchers, so
	 * validation and size updates run here too; the size field is written last and overrides their
	 * displayed value.
	 */
	private void fillFields(int row) {
		try {
			clearFilesystemChecks();
			String start = "" + table.partitions.get(row - 1).start;
			String end = "" + table.partitions.get(row - 1).end;
			String size = "" + table.partitions.get(row - 1).size;
			viewTitle.setText("Partition  " + table.partitions.get(row - 1).number);
			int type = table.partitions.get(row - 1).type;
			initText.setText(start);
			endText.setText(end);
			sizeText.setText(size);

			// Only the fat16, fat32, ext2, ext3, ext4 and swap codes re-check a button; any other
			// type leaves all buttons unchecked.
			if (type == Integer.parseInt("e", 16))
				radioFat16.setChecked(true);
			if (type == Integer.parseInt("c", 16))
				radioFat32.setChecked(true);
			if (type == Integer.parseInt("83", 16))
				radioExt2.setChecked(true);
			if (type == 9999)
				radioExt3.setChecked(true);
			if (type == 1000)
				radioExt4.setChecked(true);
			if (type == Integer.parseInt("82", 16))
				radioSwap.setChecked(true);
		} catch (Exception e) {
			ExceptionLogger.logException("Dialogs.showAlert", e);
		}

	}

	/**
	 * Failures, such as buttons not yet bound, are swallowed so callers can clear at any time.
	 */
	private void clearFilesystemChecks() {
		try {
			radioFat16.setChecked(false);
			radioFat32.setChecked(false);
			radioExt2.setChecked(false);
			radioExt3.setChecked(false);
			radioExt4.setChecked(false);
			radioSwap.setChecked(false);
			radioExfat.setChecked(false);
			radioNtfs.setChecked(false);
			radioF2fs.setChecked(false);
			radioHfsp.setChecked(false);
		} catch (Exception e) {

		}

	}

	/**
	 * These strings are parsed by bindSeekBar, so this must run after markModified and before
	 * bindSeekBar.
	 */
	private void loadStartEnd(int row) {
		startValue = "" + table.partitions.get(row - 1).start;
		endValue = "" + table.partitions.get(row - 1).end;
	}

	/**
	 * Requires the typed end to be above this entry's start and below the next partition's start,
	 * or below diskSizeMb when there is none. With start 100 and next start 500, 499 passes while
	 * 500 and 100 fail. A parse failure falls through to true.
	 */
	private boolean isEndValid() {
		try {
			PartitionEntry part = new PartedManager().findNextPartition(
					table, index);
			if (part != null) {
				if ((Integer.parseInt(endText.getText().toString()) >= part.start)) {
					return false;
				}
				if (!(Integer.parseInt(endText.getText().toString()) > table.partitions
						.get(index - 1).start)) {
					return false;
				}
			} else {
				if ((Integer.parseInt(endText.getText().toString()) >= table.diskSizeMb)) {
					return false;
				}
				if (!(Integer.parseInt(endText.getText().toString()) > table.partitions
						.get(index - 1).start)) {
					return false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Accepts a start strictly after the previous partition's end and strictly before this slot's
	 * end. With no previous partition only the end bound applies, and a parse failure also counts as
	 * valid.
	 */
	private boolean isStartValid() {
		// With a previous end of 99 and this entry's end at 500, a start of 100 passes while 99
		// and 500 fail.
		try {
			PartitionEntry part = new PartedManager().findPreviousPartition(
					table, index);
			if (part != null) {
				if (!(Integer.parseInt(initText.getText().toString()) > part.end)) {
					return false;
				}
			}
			if (!(Integer.parseInt(initText.getText().toString()) < table.partitions
					.get(index - 1).end)) {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Starts from the dark device theme and switches to the light one only when
	 * MainActivity.sThemeName is "WHITE".
	 */
	public AlertDialog.Builder createDialogBuilder() {
		AlertDialog.Builder builder = null;
		builder = new AlertDialog.Builder(activity,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		if (MainActivity.sThemeName == "WHITE") {
			builder = new AlertDialog.Builder(activity,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		return builder;
	}

	/**
	 * Sets each of the first four entries' display width to their share of diskSizeMb scaled to
	 * width. The loop stops at the first failure, so a table with fewer than four entries still
	 * sizes those it has.
	 */
	public void updateSizes(List<PartitionEntry> partitions, int width) {
		for (int i = 0; i < 4; i++) {
			try {
				partitions.get(i).setDisplayWidth(
						helper.getPercentage(partitions.get(i).getLength(),
								table.diskSizeMb, width));
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		}
	}

	/**
	 * The order below matters. markModified must create the working table before anything binds to
	 * it. The radio buttons must exist before fillFields checks one. startValue and endValue must
	 * be loaded before the seek bar parses them, and the watchers must be attached before
	 * fillFields sets the text they react to.
	 */
	public void show(final int partitionNum) {
		try {
			view = LayoutInflater.from(activity).inflate(
					R.layout.toolscreatepartition, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// When DiskUtils.alwaysTrue() holds, the themed builder replaces the plain one.
			if (DiskUtils.alwaysTrue()) {
				builder = createDialogBuilder();
			}
			builder.setView(view);

			partView = (PartView) view.findViewById(R.id.PrintViewModify);
			helper = new DiskUtils();

			index = partitionNum;
			markModified();
			bindFilesystemButtons(view);
			loadStartEnd(index);
			bindSizeEditors(view);
			bindSeekBar(view);
			fillFields(partitionNum);
			refreshPartView();

			// The dialog cannot be cancelled by back or outside taps. The OK listener is left
			// empty here because the real handler is installed after show, so a tap on OK does not
			// close the dialog by itself.
			builder.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			final AlertDialog alert = builder.create();
			android.view.WindowManager.LayoutParams wmlp = alert.getWindow()
					.getAttributes();
			wmlp.windowAnimations = R.style.DialogAnimation;
			alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Window window = ((AlertDialog) dialog).getWindow();
					if (MainActivity.sThemeName == "WHITE") {
						window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
					} else {
						window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
					}
				}
			});
			alert.show();
			// AlertDialog only creates its buttons once shown, so this lookup has to follow
			// alert.show().
			Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// ignore repeated taps within one second
					if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
						return;
					}
					mLastClickTime = SystemClock.elapsedRealtime();
					try {
						// A type of 0 means no filesystem was picked; the dialog stays open and a
						// message asks for one.
						if (table.partitions.get(partitionNum - 1).type != 0) {
							DiskUtils.toggleOrientation(activity);
							table.partitions.get(partitionNum - 1).setNumber(
									partitionNum);
							// The task receives the entry from the working copy, numbered with the
							// slot the dialog was opened for, and the dialog closes only after the
							// task has started and the progress view is up.
							PartitionTask task = new PartitionTask(handler,
									activity,
									table.partitions.get(partitionNum - 1),
									AppConfig.PROCEDURE_CREATE);
							task.start();
							activity.createProgress.show();
							activity.createProgress
									.setStatus("Create partition.");
							alert.cancel();
						} else {
							new AppDialogs(activity).showMessage("Info",
									"Select filesystem type.");
						}
					} catch (Exception e) {
						Log.e("Welmevik", "Error DialogCreateTools", e);
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	};
}
