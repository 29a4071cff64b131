/*
 * Shows a modal dialog for changing the start and end of one partition entry, then launches a
 * PartitionTask with the edited bounds. show inflates the view and puts a private msdos copy of
 * MainActivity.sPartitionTable in partTable. It then reads the entry's bounds into initValue and
 * endValue, and wires two text fields and a seek bar. All three write the entry at partIndex - 1
 * of that copy and redraw partView through refreshPartView. On OK, validateEnd and validateInit
 * check the typed bounds, and only when both pass is a fresh copy of the shared table handed to
 * the task with the two field texts.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.ralvatro.WelmeVik.views.PartView;

import model.PartitionEntry;
import app.partition.PartedManager;
import app.partition.PartitionTable;
import app.partition.PartitionTask;
import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;

import java.util.List;

public class PartResizeDialog {

    /**
     * The inflated layout, kept so refreshPartView can find the drawing container after show
     * returns.
     */
    View dialogView;
    MainActivity activity;
    Handler handler;
    PartitionTable partTable;
    /**
     * One-based position of the edited entry. Every list access subtracts 1, and setupResizeBar
     * treats 4 as the last position.
     */
    int partIndex = 0;
    PartView partView;
    TextView titleText;
    TextView sizeText;
    EditText initEdit;
    EditText endEdit;
    /**
     * Recomputed on each refresh from the usable screen width.
     */
    Float availableWidth;
    CheckBox fat16CheckBox;
    CheckBox fat32CheckBox;
    CheckBox ext2CheckBox;
    CheckBox ext3CheckBox;
    CheckBox ext4CheckBox;
    CheckBox swapCheckBox;
    DiskUtils sizeUtils;
    /**
     * Start and end captured once by loadValues when the dialog opens. They are never updated by
     * later edits, and serve as the fallback for rejected field input and as the seek bar's base.
     */
    String initValue;
    String endValue;
    boolean active = true;
    SeekBar resizeBar;
    /**
     * Time of the last accepted OK click, for the 1000 ms repeat guard in show.
     */
    private long lastClickTime = 0;
    SharedPreferences prefs;

    public PartResizeDialog(MainActivity activity, Handler handler) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.handler = handler;
    }


    /**
     * Returns end minus start of the edited entry, so start 100 and end 350 give 250. Any
     * exception, such as an index out of range, is printed and 0 is returned.
     */
    private int computeSize() {
        int f = 0;
        try {
            f = partTable.partitions.get(partIndex - 1).end -
                partTable.partitions.get(partIndex - 1).start;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Replaces partTable with an msdos copy of MainActivity.sPartitionTable before flagging it,
     * so the edits in this dialog leave the shared table as it is.
     */
    private void markModified() {
        // If copying fails, partTable keeps its earlier value. If only the flagging fails, the
        // unflagged copy is kept.
        try {
            partTable = MainActivity.sPartitionTable.copyAsMsdos();
            partTable.partitions.get(partIndex - 1).changed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the four fields and attaches editor-action listeners. Each listener validates its own
     * field, falls back to the value captured by loadValues when validation fails, then writes the
     * bound into the copy and redraws. Any failure here is swallowed, which can leave later fields
     * null.
     */
    private void setupEditors(View view) {
        try {
            initEdit = (EditText) view.findViewById(R.id.editTextInitModify);
            endEdit = (EditText) view.findViewById(R.id.editTextEndModify);
            sizeText = (TextView) view.findViewById(R.id.editTextSizeModify);
            titleText = (TextView) view.findViewById(
                    R.id.textViewTitlePartitionModify);

            // This placeholder is overwritten by loadPartition, which show calls after
            // setupEditors.
            endEdit.setText("9823223423");

            initEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView arg0, int arg1,
                                              KeyEvent arg2) {
                    try {
                        int initValue2 = 0;

                        // On failure the field is reset to initValue, the start from when the
                        // dialog opened, not the last accepted edit.
                        if (validateInit()) {
                            initValue2 = new Integer(initEdit.getText().toString());
                        } else {
                            initEdit.setText(initValue);
                            initValue2 = Integer.parseInt(initValue);
                        }
                        // The shown size is end text minus start text, so 100 and 350 show 250. A
                        // non-numeric end text throws here and is swallowed, so the entry's start
                        // is not written.
                        Integer newEf = Integer.valueOf(endEdit.getText()
                                .toString()).intValue() -
                                Integer.valueOf(initEdit.getText().toString())
                                        .intValue();

                        sizeText.setText("" + newEf);


                        // Start is written before size, because computeSize reads the updated
                        // start.
                        partTable.partitions.get(partIndex - 1).start = initValue2;
                        partTable.partitions.get(partIndex - 1).size = computeSize();
                        refreshPartView();
                    } catch (Exception e) {
                    }
                    // Returning false leaves the action unconsumed, so the field's default editor
                    // behaviour still runs.
                    return false;
                }
            });
            endEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i,
                                              KeyEvent keyEvent) {
                    try {

                        int endValue2;
                        if (validateEnd()) {
                            endValue2 = new Integer(endEdit.getText().toString());
                            partTable.partitions.get(partIndex - 1).end = endValue2;
                            partTable.partitions.get(partIndex - 1).size = computeSize();
                            refreshPartView();
                        } else {
                            PartedManager pm = new PartedManager();
                            pm.findNextPartition(partTable, partIndex);
                            // Rejected input is replaced by endValue, the end captured when the
                            // dialog opened.
                            endEdit.setText(endValue);
                            endValue2 = Integer.parseInt(endValue);
                        }
                        Integer newEf = Integer.valueOf(endEdit.getText()
                                .toString()).intValue() -
                                Integer.valueOf(initEdit.getText().toString())
                                        .intValue();

                        sizeText.setText("" + newEf);


                        partTable.partitions.get(partIndex - 1).end = endValue2;
                        partTable.partitions.get(partIndex - 1).size = computeSize();
                        refreshPartView();
                    } catch (Exception e) {
                    }

                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the six type checkboxes. loadPartition and clearChecks use them, so this has to run
     * before loadPartition. A failure is swallowed and leaves the remaining fields null.
     */
    private void bindFatCheckBoxes(View view) {
        try {
            fat16CheckBox = (CheckBox) view
                    .findViewById(R.id.radioButtonFat16);
            fat32CheckBox = (CheckBox) view
                    .findViewById(R.id.radioButtonFat32);
            ext2CheckBox = (CheckBox) view
                    .findViewById(R.id.radioButtonExt2);
            ext3CheckBox = (CheckBox) view
                    .findViewById(R.id.radioButtonExt3);
            ext4CheckBox = (CheckBox) view
                    .findViewById(R.id.radioButtonExt4);
            swapCheckBox = (CheckBox) view
                    .findViewById(R.id.radioButtonSwap);
        } catch (Exception e) {
        }
    }

    /**
     * Makes the bar's progress the entry's length measured from initValue. The maximum reaches the
     * next entry's start, or the disk end when there is none. It reads initValue and endValue, so
     * loadValues must run first.
     */
    private void setupResizeBar(View view) {

        resizeBar = (SeekBar) view
                .findViewById(R.id.seekBarResize);

        try {
            PartitionEntry nextPartition = null;
            // Because partIndex is one-based, partitions.get(partIndex) is the entry after the
            // edited one. At position 4 no following entry is read.
            if (partIndex != 4) {
                nextPartition = partTable.partitions.get(partIndex);
            }
            Boolean showNextBar = false;
            Integer sizeNextPartition = 0;
            // A following entry of type 0 is resized along with this one
            if ((nextPartition != null) && (nextPartition.type == 0)) {
                showNextBar = true;
                sizeNextPartition = nextPartition.size;
            }

            // Room to grow runs from this start to the next entry's start, or to diskSizeMb when
            // there is none. A type-0 next entry adds its size. For start 100, next start 600 and
            // a type-0 next entry of size 200, newSize is 700 and the bar's maximum is 699.
            Integer newSize = nextPartition != null ?
                    nextPartition.start - new Integer(initValue)
                            + sizeNextPartition :
                    partTable.diskSizeMb - new Integer(initValue)
                            + sizeNextPartition;

            resizeBar.setMax(newSize - 1);
            // Initial progress is the captured end minus start, for example 350 - 100 = 250.
            resizeBar.setProgress(Integer.valueOf(endValue).intValue() -
                    Integer.valueOf(initValue).intValue());

            // A final copy so the anonymous listener can read the flag.
            final Boolean adjustNext = showNextBar;

            resizeBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar arg0,
                                                      int arg1, boolean arg2) {

                            Integer progress = arg1;
                            Integer initValue2 = new Integer(initValue);
                            // The boundary is start plus progress. For start 100 and progress 250,
                            // the end field shows 350 and the size field 250, while the stored end
                            // becomes 349 and computeSize then gives 249.
                            Integer newEf2 = initValue2 + progress;

                            sizeText.setText("" + progress);
                            endEdit.setText("" + newEf2);

                            // Start is reset to initValue on every change, which discards any
                            // start typed into initEdit earlier.
                            partTable.partitions.get(partIndex - 1).start = new Integer(
                                    initValue);
                            partTable.partitions.get(partIndex - 1).end = newEf2 - 1;
                            partTable.partitions.get(partIndex - 1).size =
                                    computeSize();


                            // A type-0 following entry gets its start moved to the new boundary
                            // and its size recomputed from its unchanged end, so it shrinks as
                            // this entry grows and grows as it shrinks.
                            if (adjustNext) {
                                partTable.partitions.get(partIndex).start = newEf2;
                                partTable.partitions.get(partIndex).size =
                                        partTable.partitions.get(partIndex).end -
                                                partTable.partitions.get(partIndex).start;
                            }

                            refreshPartView();

                        }
                    });
        } catch (Exception e) {
        }
    }


    /**
     * Sets the drawing container to the usable width minus 10 density-independent pixels and
     * recomputes each entry's drawn width for that width. It then hands the edited copy to
     * partView and invalidates it. It also stores the screen density in AppConfig.density.
     * Exceptions are printed.
     */
    private void refreshPartView() {
        try {
            RelativeLayout relativeLayout = (RelativeLayout) dialogView
                    .findViewById(R.id.relativeLayoutPartView);
            ViewGroup.LayoutParams layoutParams = relativeLayout
                    .getLayoutParams();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(displaymetrics);
            AppConfig.density = displaymetrics.density;
            availableWidth = DiskUtils
                    .getUsableWidth(activity) -
                    displaymetrics.density * 10.0F;
            layoutParams.width = availableWidth.intValue();
            partView.size = availableWidth.intValue();
            updateSizes(partTable.partitions, availableWidth.intValue());
            partView.setPartition(partTable);
            partView.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the title, start, end and size fields from the entry at index - 1. It ticks the
     * checkbox whose code equals the entry's type, and a type matching no code leaves all six
     * unchecked. Failures go to ExceptionLogger.
     */
    private void loadPartition(int index) {

        try {
            clearChecks();

            String init = "" + partTable.partitions.get(index - 1).start;
            String end = "" + partTable.partitions.get(index - 1).end;
            String size = "" + partTable.partitions.get(index - 1).size;
            String title = "Partition  "
                    + partTable.partitions.get(index - 1).number;

            int kindPartition = partTable.partitions.get(index - 1).type;


            titleText.setText(title);

            initEdit.setText(init);
            endEdit.setText(end);
            sizeText.setText(size);

            // The first four codes are parsed as hexadecimal, so "e" is 14, "c" is 12, "83" is 131
            // and "82" is 130, while 9999 and 1000 are compared as decimal literals.
            if (kindPartition == Integer.parseInt("e", 16)) {
                fat16CheckBox.setChecked(true);

            }
            if (kindPartition == Integer.parseInt("c", 16)) {
                fat32CheckBox.setChecked(true);

            }

            if (kindPartition == Integer.parseInt("83", 16)) {
                ext2CheckBox.setChecked(true);

            }
            if (kindPartition == 9999) {
                ext3CheckBox.setChecked(true);

            }
            if (kindPartition == 1000) {
                ext4CheckBox.setChecked(true);

            }
            if (kindPartition == Integer.parseInt("82", 16)) {
                swapCheckBox.setChecked(true);

            }


        } catch (Exception e1) {
            ExceptionLogger.logException("Dialogs.showAlert", e1);
        }
    }

    /**
     * Unticks all six boxes and makes them non-clickable, so they only display the entry's type
     * and a tap cannot change it.
     */
    private void clearChecks() {
        try {
            fat16CheckBox.setChecked(false);
            fat32CheckBox.setChecked(false);
            ext2CheckBox.setChecked(false);
            ext3CheckBox.setChecked(false);
            ext4CheckBox.setChecked(false);
            swapCheckBox.setChecked(false);
            fat16CheckBox.setClickable(false);
            fat32CheckBox.setClickable(false);
            ext2CheckBox.setClickable(false);
            ext3CheckBox.setClickable(false);
            ext4CheckBox.setClickable(false);
            swapCheckBox.setClickable(false);
        } catch (Exception e) {

        }
    }

    /**
     * Captures the entry's start and end as strings. It must follow markModified, which sets
     * partTable.
     */
    private void loadValues(int index) {
        initValue = "" + partTable.partitions.get(index - 1).start;
        endValue = "" + partTable.partitions.get(index - 1).end;
    }

    /**
     * Rejects an empty field, and rejects an end at or past the next entry's start, or at or past
     * totalSize when there is no next entry. It also rejects an end at or before the current
     * start. A parse error returns false, while other exceptions fall through to true.
     */
    private boolean validateEnd() {

        try {
            PartedManager pm = new PartedManager();
            PartitionEntry nextPartition = pm
                    .findNextPartition(partTable, partIndex);
            if (endEdit.getText().toString().equals("")) {
                Toast.makeText(activity,
                        "ERROR: Null values are not accepted.",
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // Both limits are strict. With the next entry starting at 600 and the current start at
            // 100, ends from 101 to 599 pass.
            if (nextPartition != null) {
                if (Integer.parseInt(endEdit.getText().toString()) >=
                        nextPartition.start) {
                    Toast.makeText(activity,
                            "ERROR: You are overwriting" +
                                    " the next partition!",
                            Toast.LENGTH_LONG).show();
                    return false;
                } else if (Integer.parseInt(endEdit.getText().toString()) <=
                        partTable.partitions.get(partIndex - 1).start) {
                    Toast.makeText(activity,
                            "ERROR: The end can´t be" +
                                    " lower or equal than the init!",
                            Toast.LENGTH_LONG).show();
                    return false;
                }

            } else {
                // Without a next entry the limit is diskSizeMb, so on a 1000 MB disk an end up to
                // 999 passes if it is above the start.
                if (Integer.parseInt(endEdit.getText().toString()) >=
                        partTable.diskSizeMb) {
                    Toast.makeText(activity,
                            "ERROR: The new size is larger" +
                                    " than the total size!",
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                if (Integer.parseInt(endEdit.getText().toString()) <=
                        partTable.partitions.get(partIndex - 1).start) {
                    Toast.makeText(activity,
                            "ERROR: The end can´t be lower or" +
                                    " equal than the init!",
                            Toast.LENGTH_LONG).show();
                    return false;
                }

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Rejects an empty start, a start below the previous entry's end, and a start at or past the
     * current end field. Each rejection shows a toast and returns false.
     */
    private boolean validateInit() {
        try {

            PartedManager pm = new PartedManager();
            PartitionEntry previousPartition = pm
                    .findPreviousPartition(partTable, partIndex);
            if (initEdit.getText().toString().equals("")) {
                Toast.makeText(activity,
                        "ERROR: Null values are not accepted.",
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // Only a smaller value is rejected, so with a previous end of 100 a start of 100
            // passes.
            if (previousPartition != null) {

                if (Integer.parseInt(initEdit.getText().toString()) <
                        previousPartition.end) {
                    Toast.makeText(
                            activity,
                            "ERROR: You are overwriting the previous partition.",
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            // This check runs even when there is no previous entry. As in validateEnd, a parse
            // error returns false and other exceptions fall through to true.
            if (Integer.parseInt(initEdit.getText().toString()) >=
                    Integer.parseInt(endEdit.getText().toString())) {
                Toast.makeText(activity,
                        "ERROR: The init can´t be" +
                                " greater or equal than the end.",
                        Toast.LENGTH_LONG).show();
                return false;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Uses the dark device-default theme unless MainActivity.sThemeName is "WHITE", in which case
     * it uses the light one.
     */
    public AlertDialog.Builder createBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        if (MainActivity.sThemeName == "WHITE")
            builder = new AlertDialog.Builder(
                    activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        return builder;
    }

    /**
     * Sets each of the first four entries' drawn width to its share of totalWidth, from its length
     * and diskSizeMb through sizeUtils.getPercentage. A list shorter than four throws after the
     * earlier entries are set, and the exception is printed. sizeUtils is created in show, so this
     * must run after it.
     */
    public void updateSizes(List<PartitionEntry> list,
                            int totalWidth) {
        try {
            for (int i = 0; i < 4; i++) {
                Float size = (float) sizeUtils.getPercentage(list
                                .get(i).getLength(),
                        this.partTable.diskSizeMb,
                        totalWidth);
                list.get(i).setWidth(size);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the dialog for the one-based position. The order of setup matters.
     * markModified sets partTable. loadValues captures the bounds that setupResizeBar reads.
     * loadPartition overwrites the editors' placeholder text before refreshPartView draws.
     */
    public void show(final int position) {
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.toolsresize, null);
            dialogView = view;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            if (DiskUtils.alwaysTrue()) {
                builder = createBuilder();
            }

            builder.setView(view);
            partView =
                    (PartView) view.findViewById(R.id.PrintViewModify);

            sizeUtils = new DiskUtils();
            partIndex = position;
            markModified();

            bindFatCheckBoxes(view);
            loadValues(partIndex);
            setupEditors(view);
            setupResizeBar(view);
            loadPartition(position);
            refreshPartView();

            // The dialog cannot be dismissed by back or outside taps. The positive button gets an
            // empty listener here, and its real handler is attached after show.
            builder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // Stored on the activity so the OK handler can cancel it once the task starts.
            activity.progressDialog = builder.create();
            // add the animation
            activity.progressDialog.getWindow().getAttributes().windowAnimations =
                    R.style.DialogAnimation;
            // The window background is applied when the dialog is shown, picked by the same theme
            // test as createBuilder.
            activity.progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    Window window2 = ((AlertDialog) dialog).getWindow();
                    if (MainActivity.sThemeName == "WHITE")
                        window2.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                    else
                        window2.setBackgroundDrawableResource(R.drawable.dialogstyledark);

                }
            });
            activity.progressDialog.show();

            // Setting the button's own click listener after show replaces the dialog's automatic
            // dismiss, so a failed validation keeps the dialog open with its toast.
            Button alertButton = activity.progressDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            alertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mis-clicking prevention, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    // The timestamp is taken before validation, so a rejected click also starts
                    // the 1000 ms window.
                    lastClickTime = SystemClock.elapsedRealtime();

                    try {
                        //Check the sizes
                        if (validateEnd() && validateInit()) {
                            // A fresh copy of the shared table supplies the entry, and the new
                            // bounds travel separately as the two field texts.
                            PartitionTable pt = MainActivity.sPartitionTable.copyAsMsdos();
                            PartitionTask mTask =
                                    new PartitionTask(handler,
                                            activity,
                                            pt.partitions.get(position -
                                                    1), position,
                                            AppConfig.PROCEDURE_RESIZE,
                                            initEdit.getText().toString(),
                                            endEdit.getText().toString());
                            mTask.start();
                            activity.createProgress.show();
                            activity.createProgress.setStatus("Resize partition.");
                            // Reached only when both checks pass.
                            activity.progressDialog.cancel();
                        }
                    } catch (Exception e) {
                        Log.e("Welmevik", "Error showDialogResize", e);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
