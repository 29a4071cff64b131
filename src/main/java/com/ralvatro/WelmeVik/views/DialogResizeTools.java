/*
 * Edits the start and end of one partition on a private copy of the shared disk, shows the layout
 * live in a PartView, and after validation hands the typed bounds to a ThreadTools worker.
 * showDialogResize first sets the 1-based partitionNumber. It then copies the disk, finds the
 * views, records the original bounds, wires the text fields and seek bar, fills the fields and
 * draws, and each of these steps reads fields set by earlier ones. The seek bar and the two
 * editors rewrite the copy's start, end and size and redraw it. validateStart and validateEnd gate
 * both the manual edits and the OK button. The worker receives a partition from a fresh copy of
 * the shared disk, together with the typed start and end strings.
 */
package com.ralvatro.WelmeVik.views;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class DialogResizeTools {

    MainActivity activity;
    Handler handler;
    EditText endEdit, initEdit;
    TextView sizeText, titleText;
    CheckBox ext2Check, ext3Check, ext4Check, fat16Check, fat32Check, swapCheck;
    SeekBar seekBar;
    /**
     * Private copy of MainActivity.Sd_disk; all edits and redraws act on it.
     */
    Disk disk;
    PartView partView;
    Float viewWidth;
    Utils utils;
    View dialogView;
    /**
     * 1-based number of the partition being edited; list access uses partitionNumber - 1.
     */
    int partitionNumber = 0;
    /**
     * Time of the last accepted OK click, taken from SystemClock.elapsedRealtime.
     */
    private long lastClickTime = 0;
    /**
     * Original start and end of the partition as text, set by loadBounds. They seed the seek bar
     * and restore any field that fails validation.
     */
    String initValue;
    String endValue;
    public DialogResizeTools(MainActivity activity, Handler handler) {
        this.activity = activity;
        PreferenceManager.getDefaultSharedPreferences(activity);
        this.handler = handler;


    }

    /**
     * Returns false if the start field is empty, lies before the previous partition's end, or is
     * not below the end field. A parse error is caught and returns false.
     */
    private boolean validateStart() {
        Boolean toReturn = true;
        try {
            // Null from Parted means there is no previous partition, so only the check against the
            // end field applies.
            Partition before_partitionsition = new Parted().getBeforePartition(disk, partitionNumber);

            if (initEdit.getText().toString().equals("")) {
                toReturn = false;
                Toast.makeText(activity, "ERROR: Null values are not accepted.", Toast.LENGTH_LONG).show();
            } else {
                // With a previous end of 500, a start of 499 is refused and 500 passes. The next
                // branch parses the end field itself, so an empty or non-numeric end throws and is
                // caught below as false with no toast.
                if (before_partitionsition != null && Integer.parseInt(initEdit.getText().toString()) < before_partitionsition.end) {
                    toReturn = false;
                    Toast.makeText(activity, "ERROR: You are overwriting the previous partition.", Toast.LENGTH_LONG).show();
                } else if (Integer.parseInt(initEdit.getText().toString()) >= Integer.parseInt(endEdit.getText().toString())) {
                    toReturn = false;
                    Toast.makeText(activity, "ERROR: The init can´t be greater or equal than the end.", Toast.LENGTH_LONG).show();
                }

            }

        } catch (Exception e) {
            toReturn = false;
            e.printStackTrace();
        }
        return toReturn;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AlertDialog.Builder buildDialogWithStyle() {
        // Uses the dark device theme by default and switches to light when the STYLE_APP
        // comparison with "WHITE" holds. The themed constructor needs API 11.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        if (MainActivity.STYLE_APP == "WHITE")
            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        return builder;
    }

    /**
     * Sets percentSize on each of the first four partitions from its size, the disk size and the
     * view width, via Utils.getPorcentaje. utils must already exist, which showDialogResize
     * ensures before the first redraw. With fewer than four entries, the exception ends the loop
     * after the entries that exist.
     */
    public void getPercentaje(List<Partition> listPartToShow, int widthView) {
        try {
            for (int i = 0; i < 4; i++) {
                listPartToShow.get(i).setPercentSize(utils.getPorcentaje(listPartToShow.get(i).getSize(), disk.size, widthView));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showDialogResize(final int partNum) {
        try {

            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View promptView = layoutInflater.inflate(R.layout.toolsresize, null);
            dialogView = promptView;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            if (Utils.isStyleHolo()){
                alertDialogBuilder = buildDialogWithStyle();
            }
            alertDialogBuilder.setView(promptView);

            partView = (PartView) promptView.findViewById(R.id.PrintViewModify);
            utils = new Utils();


            // Must be set before loadDisk and loadBounds, which index the partition list with it.
            partitionNumber = partNum;


            // The seek bar listener writes into the editors bound just before it. fillFields runs
            // after bindEditors so that it replaces the editors' initial text.
            loadDisk();
            findCheckBoxes(promptView);
            loadBounds(partitionNumber);
            bindEditors(promptView);
            initSeekBarResize(promptView);
            fillFields(partNum);
            refreshPartView();

            // The builder's OK listener is empty. The real handler is attached after show, so that
            // failed validation leaves the dialog open instead of auto-dismissing it.
            alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            }).setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // Kept on the activity so that the OK handler below can cancel it.
            activity.dialogResize = alertDialogBuilder.create();
            activity.dialogResize.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            activity.dialogResize.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The background drawable is set once the window exists, light or dark by the
                    // same STYLE_APP test used for the builder theme.
                    Window window = ((AlertDialog) dialogInterface).getWindow();
                    if (MainActivity.STYLE_APP == "WHITE")
                        window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                    else
                        window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                }
            });

            activity.dialogResize.show();

            // getButton returns the button only after show, which is why this wiring comes last.
            Button b = activity.dialogResize.getButton(DialogInterface.BUTTON_POSITIVE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignore repeated clicks within one second
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {

                    } else {
                        lastClickTime = SystemClock.elapsedRealtime();
                        try {
                            // The end check runs first; && skips validateStart, and its toast,
                            // when the end is already invalid.
                            if (validateEnd() && validateStart()) {
                                // A fresh copy of the shared disk, so the worker gets the unedited
                                // partition plus the typed start and end text, not the preview
                                // copy.
                                Disk disk = MainActivity.Sd_disk.copyDisk();
                                ThreadTools threadTools = new ThreadTools(handler, activity, disk.partitions.get(partNum - 1), partNum, 3, initEdit.getText().toString(), endEdit.getText().toString());
                                threadTools.start();
                                // The progress bar is shown and the dialog cancelled only after
                                // the worker starts. On invalid input none of this runs and the
                                // dialog stays open.
                                activity.progressBarCustomTools.show();
                                activity.progressBarCustomTools.setTitle("Resize partition.");
                                activity.dialogResize.cancel();
                            }
                        } catch (Exception e) {
                            Log.e("Welmevik", "Error showDialogResize", e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadBounds(int partitionNumber) {
        // Records the model values as text; for example, start 2048 and end 4095 give "2048" and
        // "4095".
        initValue = disk.partitions.get(partitionNumber - 1).start + "";
        endValue = disk.partitions.get(partitionNumber - 1).end + "";
    }

    /**
     * Sizes the seek bar to the room the partition can grow into from its start, and maps each
     * progress value to a new end.
     */
    private void initSeekBarResize(View view) {
        seekBar = (SeekBar) view.findViewById(R.id.seekBarResize);
        try {
            Partition nextPartition = null;
            // Partition 4 gets no successor. For the others, the next entry is at index
            // partitionNumber, because list indices are 0-based.
            if (partitionNumber != 4)
                nextPartition = disk.partitions.get(partitionNumber);
            Boolean nextPartitionFreeSpace = false;
            Integer freeSpaceNextPartition = 0;
            // A next entry with fs 0 counts as free space: its size is added to the room, and its
            // start moves with the slider.
            if (nextPartition != null && nextPartition.fs == 0) {
                nextPartitionFreeSpace = true;
                freeSpaceNextPartition = nextPartition.size;
            }
            int freeSpace = 0;
            // Room runs to the next partition's start, or to disk.size when there is none, plus
            // any free next entry. With start 100 and a next start of 500 with fs not 0, room is
            // 400 and the max is 399; with fs 0 and size 200, room is 600 and the max is 599.
            if (nextPartition != null)
                freeSpace = (nextPartition.start - Integer.valueOf(initValue) + freeSpaceNextPartition);
            else
                freeSpace = (disk.size - Integer.valueOf(initValue) + freeSpaceNextPartition);
            seekBar.setMax(freeSpace - 1);
            int actualSize = Integer.valueOf(endValue) - Integer.valueOf(initValue);
            // Progress starts at end minus start. The listener is attached afterwards, so this
            // call does not rewrite the model.
            seekBar.setProgress(actualSize);
            final Boolean finalNextPartitionFreeSpace = nextPartitionFreeSpace;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // With start 100 and progress 250, the end field becomes 350, the model end
                    // 349, the model size 249 and the size text 250.
                    Integer plusEnd = i;
                    Integer finalValue = Integer.valueOf(initValue) + plusEnd;
                    sizeText.setText("" + i);
                    endEdit.setText("" + finalValue);
                    disk.partitions.get(partitionNumber - 1).start = Integer.valueOf(initValue);
                    disk.partitions.get(partitionNumber - 1).end = finalValue - 1;
                    disk.partitions.get(partitionNumber - 1).size = computeSize();
                    if (finalNextPartitionFreeSpace) {
                        // The free next entry now begins at the new end-field value, and its size
                        // is its unchanged end minus that start.
                        disk.partitions.get(partitionNumber).start = finalValue;
                        disk.partitions.get(partitionNumber).size = disk.partitions.get(partitionNumber).end - disk.partitions.get(partitionNumber).start;
                    }
                    refreshPartView();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Unchecks all six filesystem boxes and makes them non-clickable, so they only display the
     * type that fillFields sets.
     */
    private void clearChecks() {
        try {
            ext2Check.setChecked(false);
            ext3Check.setChecked(false);
            ext4Check.setChecked(false);
            fat16Check.setChecked(false);
            fat32Check.setChecked(false);
            swapCheck.setChecked(false);
            ext2Check.setClickable(false);
            ext3Check.setClickable(false);
            ext4Check.setClickable(false);
            fat16Check.setClickable(false);
            fat32Check.setClickable(false);
            swapCheck.setClickable(false);
        } catch (Exception e) {

        }

    }

    /**
     * Returns false if the end field is empty, reaches the next partition's start, reaches the
     * disk size when there is no next partition, or is not above the current start. A parse error
     * is caught and returns false.
     */
    private boolean validateEnd() {
        Boolean toReturn = true;
        try {
            // A null next partition means disk.size bounds the end instead.
            Partition next_partition = new Parted().getNextPartition(disk, partitionNumber);
            if (endEdit.getText().toString().equals("")) {
                toReturn = false;
                Toast.makeText(activity, "ERROR: Null values are not accepted.", Toast.LENGTH_LONG).show();
            } else {
                if (next_partition != null) {
                    if (Integer.parseInt(endEdit.getText().toString()) >= next_partition.start) {
                        toReturn = false;
                        Toast.makeText(activity, "ERROR: You are overwriting the next partition!", Toast.LENGTH_LONG).show();
                    } else if (Integer.parseInt(endEdit.getText().toString()) <= disk.partitions.get(partitionNumber - 1).start) {
                        toReturn = false;
                        Toast.makeText(activity, "ERROR: The end can´t be lower or equal than the init!", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // With a disk size of 10000, an end of 9999 passes and 10000 is refused.
                    if (Integer.parseInt(endEdit.getText().toString()) >= disk.size) {
                        toReturn = false;
                        Toast.makeText(activity, "ERROR: The new size is larger than the total size!", Toast.LENGTH_LONG).show();
                    } else if (Integer.parseInt(endEdit.getText().toString()) <= disk.partitions.get(partitionNumber - 1).start) {
                        toReturn = false;
                        Toast.makeText(activity, "ERROR: The end can´t be lower or equal than the init!", Toast.LENGTH_LONG).show();
                    }
                }
            }

        } catch (Exception e) {
            toReturn = false;
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Wires the start and end editors. On an editor action, each one validates, restores its
     * original value on failure, then updates the model and redraws.
     */
    private void bindEditors(View view) {
        try {
            initEdit = (EditText) view.findViewById(R.id.editTextInitModify);
            endEdit = (EditText) view.findViewById(R.id.editTextEndModify);
            sizeText = (TextView) view.findViewById(R.id.editTextSizeModify);
            titleText = (TextView) view.findViewById(R.id.textViewTitlePartitionModify);

            // Placeholder text; fillFields later replaces it with the partition's end.
            endEdit.setText("9823223423");
            initEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    try {
                        int init = 0;
                        // An invalid start is replaced by initValue in both the field and the
                        // model.
                        if (validateStart()) {
                            init = new Integer(initEdit.getText().toString());
                        } else {
                            initEdit.setText(initValue);
                            init = Integer.valueOf(initValue);
                        }

                        // The size text is the end field minus the start field, for example 4095 -
                        // 2048 = 2047, while the model size comes from computeSize.
                        int valueSize = Integer.valueOf(endEdit.getText().toString()) - Integer.valueOf(initEdit.getText().toString());


                        sizeText.setText("" + valueSize);
                        disk.partitions.get(partitionNumber - 1).start = init;
                        disk.partitions.get(partitionNumber - 1).size = computeSize();
                        refreshPartView();
                    } catch (Exception e) {

                    }
                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling still runs.
                    return false;
                }
            });
            endEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    try {
                        int end = 0;
                        // A valid end is applied and drawn at once, then applied again below with
                        // the same value.
                        if (validateEnd()) {
                            end = new Integer(endEdit.getText().toString());
                            disk.partitions.get(partitionNumber - 1).end = end;
                            disk.partitions.get(partitionNumber - 1).size = computeSize();
                            refreshPartView();
                        } else {
                            new Parted().getNextPartition(disk, partitionNumber);

                            // An invalid end is reset to endValue, the original end, in both the
                            // field and the model.
                            endEdit.setText(endValue);
                            end = Integer.valueOf(endValue);
                        }
                        int valueSize = Integer.valueOf(endEdit.getText().toString()) - Integer.valueOf(initEdit.getText().toString());

                        sizeText.setText("" + valueSize);
                        disk.partitions.get(partitionNumber - 1).end = end;
                        disk.partitions.get(partitionNumber - 1).size = computeSize();
                        refreshPartView();


                    } catch (Exception e) {

                    }
                    return false;
                }
            });
        } catch (Exception e) {

        }
    }

    private void findCheckBoxes(View promptView) {
        try {
            fat16Check = (CheckBox) promptView.findViewById(R.id.radioButtonFat16);
            fat32Check = (CheckBox) promptView.findViewById(R.id.radioButtonFat32);
            ext2Check = (CheckBox) promptView.findViewById(R.id.radioButtonExt2);
            ext3Check = (CheckBox) promptView.findViewById(R.id.radioButtonExt3);
            ext4Check = (CheckBox) promptView.findViewById(R.id.radioButtonExt4);
            swapCheck = (CheckBox) promptView.findViewById(R.id.radioButtonSwap);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the partition's start, end, size and position, and checks the box whose fs code
     * matches. A code that matches none of them leaves all boxes unchecked.
     */
    private void fillFields(int partitionID) {
        try {
            clearChecks();

            String valueS = "" + disk.partitions.get(partitionID - 1).start;
            String valueE = "" + disk.partitions.get(partitionID - 1).end;
            String valueSize = "" + disk.partitions.get(partitionID - 1).size;
            titleText.setText("Partition  " + disk.partitions.get(partitionID - 1).position);

            int fs = disk.partitions.get(partitionID - 1).fs;
            initEdit.setText(valueS);
            endEdit.setText(valueE);
            sizeText.setText(valueSize);
            // fs is compared with hexadecimal literals parsed at run time and with the decimal
            // values 9999 and 1000.
            if (fs == Integer.parseInt("e", 16))
                fat16Check.setChecked(true);
            if (fs == Integer.parseInt("c", 16))
                fat32Check.setChecked(true);
            if (fs == Integer.parseInt("83", 16))
                ext2Check.setChecked(true);
            if (fs == 9999)
                ext3Check.setChecked(true);
            if (fs == 1000)
                ext4Check.setChecked(true);
            if (fs == Integer.parseInt("82", 16))
                swapCheck.setChecked(true);
        } catch (Exception e) {
            ReportLog.doReport("Dialogs.showAlert", e);
        }
    }

    private void loadDisk() {
        try {
            // Working on a copy keeps slider and editor changes away from MainActivity.Sd_disk.
            disk = MainActivity.Sd_disk.copyDisk();
            // Sets the selected flag on the edited partition of the copy only.
            disk.partitions.get(partitionNumber - 1).selected = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the drawing width as the screen width from Utils minus 10 times the density (for
     * example, 30 px at density 3). It applies that width to the container and the PartView,
     * refreshes the percentages and redraws.
     */
    private void refreshPartView() {
        try {
            RelativeLayout rlMain = (RelativeLayout) dialogView.findViewById(R.id.relativeLayoutPartView);
            ViewGroup.LayoutParams layoutParams = rlMain.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Side effect: writes the current density into the shared Constants.density.
            Constants.density = metrics.density;
            viewWidth = Utils.getWidhtResolution(activity) - (10 * metrics.density);

            layoutParams.width = viewWidth.intValue();
            partView.widthView = viewWidth.intValue();

            getPercentaje(disk.partitions, viewWidth.intValue());
            partView.setPartition(disk);
            partView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the current partition's end minus its start, or 0 if the lookup fails.
     */
    private int computeSize() {
        int r = 0;
        try {
            r = disk.partitions.get(partitionNumber - 1).end - disk.partitions.get(partitionNumber - 1).start;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }


}
