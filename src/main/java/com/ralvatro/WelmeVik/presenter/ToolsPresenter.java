/*
 * Turns the tool buttons and partition checkboxes of the main screen into confirmation dialogs and
 * background work on the SD card. The chosen partition is kept in shared static state: the number
 * 1 to 4 in Constants.NUM_PARTITION_CHECKED, and the selected flags on the entries of
 * MainActivity.Sd_disk.partitions. A confirmed action locks the screen orientation, starts a
 * ThreadTools or ThreadProgressRepair worker that reports to one of the activity's handlers, and
 * shows the activity's progress bar with a title. getNumPartition has to run before any action
 * that reads the list at index NUM_PARTITION_CHECKED - 1, because that index comes from the static
 * field. The do methods start the same work straight away, without the confirmation step.
 */
package com.ralvatro.WelmeVik.presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;
import com.ralvatro.WelmeVik.business.ThreadProgressRepair;
import com.ralvatro.WelmeVik.business.ThreadTools;
import com.ralvatro.WelmeVik.model.Partition;
import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.ReportLog;
import com.ralvatro.WelmeVik.utils.Utils;
import com.ralvatro.WelmeVik.views.DialogCreateTools;
import com.ralvatro.WelmeVik.views.DialogResizeTools;
import com.ralvatro.WelmeVik.views.DialogSwap;
import com.ralvatro.WelmeVik.views.Dialogs;

/**
 * Stores nothing of its own except a click timestamp; every checkbox, handler, progress bar and
 * view it uses is reached through the activity or through static fields.
 */
public class ToolsPresenter {
    /**
     * Holds the SystemClock.elapsedRealtime value of the last call to applyChangesTools that got
     * past the one-second guard. It starts at 0, so the first call passes unless the device booted
     * less than a second earlier.
     */
    private long lastClickTime = 0;
    MainActivity activity;
    /**
     * Built once in the constructor against the same activity and reused for every reward
     * confirmation.
     */
    Dialogs dialogs;

    public ToolsPresenter(MainActivity activity){
        this.activity=activity;
        this.dialogs = new Dialogs(activity);
    }

    /**
     * Maps the tools spinner position, 0 to 8, to a request code and hands it to
     * Dialogs.confirmToolReward with handlerToolsReward as the receiver. Each position matches at
     * most one branch. A position outside 0 to 8 sends nothing, yet it still updates
     * lastClickTime.
     */
    public void applyChangesTools(){
        // Ignore repeated clicks within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        // The time is stamped before dispatch, so a second call 999 ms later returns early and one
        // at 1000 ms goes through.
        lastClickTime = SystemClock.elapsedRealtime();
        // The codes are not in spinner order: positions 6 and 8 use 234660 and 234658, so keep
        // this mapping when reordering the spinner.
        if(activity.spinnerActionsTools.getSelectedItemPosition()==0){
            dialogs.confirmToolReward(activity.handlerToolsReward, 234657);
        }
        if(activity.spinnerActionsTools.getSelectedItemPosition()==1){
            dialogs.confirmToolReward(activity.handlerToolsReward, 234652);
        }
        if(activity.spinnerActionsTools.getSelectedItemPosition()==2){
            dialogs.confirmToolReward(activity.handlerToolsReward, 234653);
        }
        if(activity.spinnerActionsTools.getSelectedItemPosition()==3){
            dialogs.confirmToolReward(activity.handlerToolsReward, 234654);
        }
        if(activity.spinnerActionsTools.getSelectedItemPosition()==4){
            dialogs.confirmToolReward(activity.handlerToolsReward, 234655);
        }
        if(activity.spinnerActionsTools.getSelectedItemPosition()==5){
            dialogs.confirmToolReward(activity.handlerToolsReward, 234656);
        }
        if(activity.spinnerActionsTools.getSelectedItemPosition()==6){
            dialogs.confirmToolReward(activity.handlerToolsReward, 234660);
        }
        if(activity.spinnerActionsTools.getSelectedItemPosition()==7){
            dialogs.confirmToolReward(activity.handlerToolsReward, 234659);
        }
        if(activity.spinnerActionsTools.getSelectedItemPosition()==8){
            dialogs.confirmToolReward(activity.handlerToolsReward, 234658);
        }
    }

    /**
     * Walks indexes 3 down to 1. When the partition at an index is selected and the one just
     * before it has fs 0, that earlier one is marked selected too. Because the walk runs downward,
     * a mark made at i-1 is tested on the next pass, so a selection spreads through a run of empty
     * entries. Example: with index 3 selected and indexes 2 and 1 both at fs 0, indexes 1, 2 and 3
     * end up selected. Index 0 is never a source. The list needs at least four entries.
     */
    public void checkEmptysSelected(){
        for(int i=3;i>0;i--){
            if(MainActivity.Sd_disk.partitions.get(i).selected){
                if(MainActivity.Sd_disk.partitions.get(i-1).fs == 0){
                    MainActivity.Sd_disk.partitions.get(i-1).selected=true;
                }
            }
        }
    }

    /**
     * Same steps as the OK branch of onClickButtonDelete, with no dialog. It uses
     * NUM_PARTITION_CHECKED as last stored, so that value has to be set beforehand.
     */
    public void doDelete(){
        Utils.lockOrientation(activity);
        new ThreadTools(activity.handlerTools,activity,Constants.NUM_PARTITION_CHECKED,0).start();
        activity.progressBarCustomTools.show();
        activity.progressBarCustomTools.setTitle("Delete partition.");
    }

    /**
     * Unlike doDelete, it passes the Partition object itself to ThreadTools, taken at index
     * NUM_PARTITION_CHECKED - 1, so the field must hold 1 to 4 here. It uses mode 2 and adds a
     * message to the progress bar.
     */
    public void doFormat(){
        Utils.lockOrientation(activity);
        new ThreadTools(activity.handlerTools,activity,
                MainActivity.Sd_disk.partitions.get(Constants.NUM_PARTITION_CHECKED-1),2).start();
        activity.progressBarCustomTools.show();
        activity.progressBarCustomTools.setTitle("Format");
        activity.progressBarCustomTools.setMessage("Formating partition:\n"+Constants.SD_DEV+"p"+String.valueOf(MainActivity.Sd_disk.partitions.get(Constants.NUM_PARTITION_CHECKED-1)));
    }

    /**
     * Repair works on the whole disk object rather than on one partition, and reports to
     * handlerRepairProgress instead of handlerTools. No checkbox needs to be ticked.
     */
    public void doRepair(){
        Utils.lockOrientation(activity);
        new ThreadProgressRepair(activity.handlerRepairProgress, MainActivity.Sd_disk, activity).start();
        activity.progressBarCustomTools.show();
        activity.progressBarCustomTools.setTitle("Repair partition.");
    }

    /**
     * Unlike the other do methods, this one still goes through onClickButtonResize, so the
     * empty-partition check and the data-loss warning are kept.
     */
    public void doResize(){
        onClickButtonResize();
    }

    /**
     * Same as onClickButtonSwap but without its catch, so an exception from DialogSwap reaches the
     * caller.
     */
    public void doSwap(){
        DialogSwap dialogSwap = new DialogSwap(activity,activity.handlerTools);
        dialogSwap.installAmemoryBoost();
    }

    /**
     * Sets NUM_PARTITION_CHECKED to the number of the ticked box. With no box ticked, the field
     * keeps its previous value. If several boxes were ticked, the highest wins, because each later
     * check overwrites the earlier ones: boxes 2 and 4 give 4.
     */
    public void getNumPartition(){
        if(activity.CheckBoxPart1.isChecked())Constants.NUM_PARTITION_CHECKED=1;
        if(activity.CheckBoxPart2.isChecked())Constants.NUM_PARTITION_CHECKED=2;
        if(activity.CheckBoxPart3.isChecked())Constants.NUM_PARTITION_CHECKED=3;
        if(activity.CheckBoxPart4.isChecked())Constants.NUM_PARTITION_CHECKED=4;

    }

    /**
     * Makes the four checkboxes act like radio buttons. It clears every box and every selected
     * flag, then ticks the box whose id equals the clicked view's id and flags the matching
     * partition. If that partition has fs 0, checkEmptysSelected extends the selection to empty
     * lower-index neighbours. Finally the partition view gets the screen width and the disk, and
     * is redrawn.
     */
    public void onCheckButtonSelectPart(View pView){

        try{
            activity.CheckBoxPart1.setChecked(false);
            activity.CheckBoxPart2.setChecked(false);
            activity.CheckBoxPart3.setChecked(false);
            activity.CheckBoxPart4.setChecked(false);

            MainActivity.Sd_disk.partitions.get(0).selected=false;
            MainActivity.Sd_disk.partitions.get(1).selected=false;
            MainActivity.Sd_disk.partitions.get(2).selected=false;
            MainActivity.Sd_disk.partitions.get(3).selected=false;

            // A view that matches none of the four boxes leaves every box and flag cleared, and
            // this stays false.
            Boolean selectedEmpty = false;
            if (pView.getId()==activity.CheckBoxPart1.getId()){
                activity.CheckBoxPart1.setChecked(true);
                MainActivity.Sd_disk.partitions.get(0).selected=true;
                if(MainActivity.Sd_disk.partitions.get(0).fs==0){
                    selectedEmpty=true;
                }
            }
            if (pView.getId()==activity.CheckBoxPart2.getId()){
                activity.CheckBoxPart2.setChecked(true);
                MainActivity.Sd_disk.partitions.get(1).selected=true;
                if(MainActivity.Sd_disk.partitions.get(1).fs==0){
                    selectedEmpty=true;
                }
            }
            if (pView.getId()==activity.CheckBoxPart3.getId()){
                activity.CheckBoxPart3.setChecked(true);
                MainActivity.Sd_disk.partitions.get(2).selected=true;
                if(MainActivity.Sd_disk.partitions.get(2).fs==0){
                    selectedEmpty=true;
                }
            }
            if (pView.getId()==activity.CheckBoxPart4.getId()){
                activity.CheckBoxPart4.setChecked(true);
                MainActivity.Sd_disk.partitions.get(3).selected=true;
                if(MainActivity.Sd_disk.partitions.get(3).fs==0){
                    selectedEmpty=true;
                }
            }

            if(selectedEmpty){
                checkEmptysSelected();
            }
            // The width is assigned before setPartition, and invalidate then asks the view to
            // redraw with the new selection.
            activity.partViewTools.widthView=Utils.getWidhtResolution(activity);
            activity.partViewTools.setPartition(MainActivity.Sd_disk);
            activity.partViewTools.invalidate();
        }
        catch(Exception ex){
            // The exception is reported only when SD_DEV, PARTED_STDOUT and SFDISK_STDOUT are all
            // non-null and non-empty. Otherwise the failure is dropped silently.
            if(Constants.SD_DEV!=null && !Constants.SD_DEV.equals("")){
                if(Constants.PARTED_STDOUT!=null && !Constants.PARTED_STDOUT.equals("")){
                    if(Constants.SFDISK_STDOUT!=null && !Constants.SFDISK_STDOUT.equals("")){
                        ReportLog.doReport("MainActivity.onTextSizeClick",ex);
                    }
                }
            }
        }
    }

    /**
     * Resets NUM_PARTITION_CHECKED to 0 before reading the boxes, so a number left over from an
     * earlier action is not reused. With no box ticked, the worker later receives 0.
     */
    public void onClickButtonDelete() {
        Constants.NUM_PARTITION_CHECKED = 0;
        try {
            getNumPartition();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // On the Holo style the builder is replaced by the one from
            // Utils.buildDialogWithStyle, and every setter below applies to that replacement.
            if (Utils.isStyleHolo())
                builder = Utils.buildDialogWithStyle(activity);
            builder.setTitle("Delete Filesystem");
            builder.setMessage(activity.getString(R.string.MSG_ASK_DELETE));
            builder.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Utils.lockOrientation(activity);
                    // The static field is read when OK is pressed, not when the dialog opened. If
                    // the field changes in between, the newer number is what the worker gets.
                    new ThreadTools(activity.handlerTools, activity, Constants.NUM_PARTITION_CHECKED, 0).start();
                    activity.progressBarCustomTools.show();
                    activity.progressBarCustomTools.setTitle("Delete partition.");
                }
            });

            builder.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            // The animation is set on the window attributes after create and before show, so it is
            // in place the first time the dialog appears.
            alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // The background is picked in onShow, once the dialog window exists. STYLE_APP equal
            // to WHITE picks the light drawable, and any other value picks the dark one. This
            // listener is repeated for every AlertDialog built in this class.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    AlertDialog d = (AlertDialog) dialog;
                    Window window = d.getWindow();
                    if (MainActivity.STYLE_APP.equals("WHITE")) {
                        window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                    } else {
                        window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                    }
                }
            });
            alert.show();
        } catch (Exception ex) {
            // Any exception while building or showing the dialog makes the activity reload through
            // reload2, and nothing is reported.
            activity.reload2();
        }
    }

    /**
     * Does not call getNumPartition, so on OK the worker receives whatever NUM_PARTITION_CHECKED
     * last held, with mode 6. Any exception while building the dialog is swallowed.
     */
    public void onClickButtonFixSdcard() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (Utils.isStyleHolo())
                builder = Utils.buildDialogWithStyle(activity);
            builder.setTitle("Fix Corrupted Sdcard");
            builder.setMessage(activity.getString(R.string.MSG_ASK_FIX));
            builder.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Utils.lockOrientation(activity);
                    new ThreadTools(activity.handlerTools, activity, Constants.NUM_PARTITION_CHECKED, 6).start();
                    activity.progressBarCustomTools.show();
                    activity.progressBarCustomTools.setTitle("Fix SdCard.");
                }
            });

            builder.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    AlertDialog d = (AlertDialog) dialog;
                    Window window = d.getWindow();
                    if (MainActivity.STYLE_APP.equals("WHITE")) {
                        window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                    } else {
                        window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                    }
                }
            });
            alert.show();
        } catch (Exception ex) {}
    }

    /**
     * Refreshes the partition number without first resetting it, so with no box ticked the
     * previous number is used. It then looks up the filesystem name through
     * activity.parted.getNameFs. ext2, ext3 and ext4 go to the activity's ext format choice alert.
     * Every other name gets a plain confirm dialog whose OK runs the same steps as doFormat. Any
     * exception is passed to ReportLog.
     */
    public void onClickButtonFormat() {
        try {
            getNumPartition();
            // Index NUM_PARTITION_CHECKED - 1 turns the 1-based box number into a list index: box
            // 3 reads entry 2.
            Partition currentPart = MainActivity.Sd_disk.partitions.get(Constants.NUM_PARTITION_CHECKED - 1);
            String fsType = activity.parted.getNameFs(currentPart.fs);
            if (fsType.equals("ext3") || fsType.equals("ext4") || fsType.equals("ext2")) {
                activity.alert.showAlertChoiceExtFormatType();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (Utils.isStyleHolo())
                    builder = Utils.buildDialogWithStyle(activity);
                builder.setTitle("Format");
                builder.setMessage("Do you want to format the partition? ");
                builder.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.lockOrientation(activity);
                        // The partition is fetched again when OK is pressed, from the field's
                        // value at that moment, instead of reusing currentPart.
                        new ThreadTools(activity.handlerTools, activity,
                                MainActivity.Sd_disk.partitions.get(Constants.NUM_PARTITION_CHECKED - 1), 2).start();
                        activity.progressBarCustomTools.show();
                        activity.progressBarCustomTools.setTitle("Format");
                        activity.progressBarCustomTools.setMessage("Formating partition:\n" + Constants.SD_DEV + "p" + String.valueOf(MainActivity.Sd_disk.partitions.get(Constants.NUM_PARTITION_CHECKED - 1)));
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        AlertDialog d = (AlertDialog) dialog;
                        Window window = d.getWindow();
                        if (MainActivity.STYLE_APP.equals("WHITE")) {
                            window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                        } else {
                            window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                        }
                    }
                });
                alert.show();
            }
        } catch (Exception ex) {
            ReportLog.doReport("MainActivity.onTextSizeClick", ex);
        }
    }

    /**
     * Reads the boxes into a local number instead of NUM_PARTITION_CHECKED, with the highest
     * ticked box winning. It opens DialogCreateTools only for a suitable empty slot, and otherwise
     * shows an error dialog. Exceptions are swallowed, so a failed check shows nothing.
     */
    public void onClickButtonModifyCreate() {
        try {
            int numSelected = 0;
            if (activity.CheckBoxPart1.isChecked()) {
                numSelected = 1;
            }
            if (activity.CheckBoxPart2.isChecked()) {
                numSelected = 2;
            }
            if (activity.CheckBoxPart3.isChecked()) {
                numSelected = 3;
            }
            if (activity.CheckBoxPart4.isChecked()) {
                numSelected = 4;
            }
            // A slot qualifies when it has fs 0 and is either partition 1 or directly follows a
            // partition whose fs is not 0. Example: box 3 ticked, entry 2 at fs 0 and entry 1
            // non-zero opens the create dialog for 3. If entry 1 were also 0, the error dialog is
            // shown instead.
            if((numSelected==1 && MainActivity.Sd_disk.partitions.get(numSelected-1).fs==0) || (MainActivity.Sd_disk.partitions.get(numSelected-1).fs==0 && MainActivity.Sd_disk.partitions.get(numSelected-2).fs!=0)){
                DialogCreateTools dialogCreate = new DialogCreateTools(activity,activity.handlerTools);
                dialogCreate.show(numSelected);
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (Utils.isStyleHolo())
                    builder = Utils.buildDialogWithStyle(activity);
                builder.setTitle("Error createPresenter.");
                builder.setMessage("The partition is not empty, you need to check a active partition.");
                builder.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        AlertDialog d = (AlertDialog) dialog;
                        Window window = d.getWindow();
                        if (MainActivity.STYLE_APP.equals("WHITE")) {
                            window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                        } else {
                            window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                        }
                    }
                });
                alert.show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Confirms, then starts the same repair worker as doRepair. It needs no checkbox. Errors while
     * building or showing the dialog are written to the log under the Welmevik tag.
     */
    public void onClickButtonRepair(){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (Utils.isStyleHolo())
                builder = Utils.buildDialogWithStyle(activity);
            builder.setTitle("Repair Filesystem");
            builder.setMessage(activity.getString(R.string.MSG_ASK_REPAIR));
            builder.setPositiveButton(activity.getString(R.string.MSG_OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.lockOrientation(activity);
                            new ThreadProgressRepair(activity.handlerRepairProgress,MainActivity.Sd_disk,activity).start();
                            activity.progressBarCustomTools.show();
                            activity.progressBarCustomTools.setTitle("Repair partition.");
                        }
                    });
            builder.setNegativeButton(activity.getString(R.string.MSG_CANCEL),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    AlertDialog d = (AlertDialog)dialog;
                    Window window = d.getWindow();
                    if(MainActivity.STYLE_APP.equals("WHITE")){
                        window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                    }
                    else{
                        window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                    }
                }
            });
            alert.show();
        }
        catch(Exception ex){
            Log.e("Welmevik","Error onClickButtonRepair",ex);
        }
    }

    /**
     * Refreshes NUM_PARTITION_CHECKED from the boxes and branches on the ticked partition's fs. A
     * non-zero fs gets a data-loss warning whose OK opens DialogResizeTools. Zero gets an error
     * dialog asking for an active partition. Exceptions are swallowed.
     */
    public void onClickButtonResize() {
        try {
            getNumPartition();
            Partition currentPart = MainActivity.Sd_disk.partitions.get(Constants.NUM_PARTITION_CHECKED - 1);
            if (MainActivity.Sd_disk.partitions.get(Constants.NUM_PARTITION_CHECKED - 1).fs != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (Utils.isStyleHolo())
                    builder = Utils.buildDialogWithStyle(activity);
                builder.setTitle("Resize Filesystem");
                builder.setMessage("Resize can destroy your data, do you want continue?");
                builder.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DialogResizeTools resizeDlg = new DialogResizeTools(activity,activity.handlerTools);
                        // The resize dialog receives the static field's value at the moment OK is
                        // pressed.
                        resizeDlg.showDialogResize(Constants.NUM_PARTITION_CHECKED);
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        AlertDialog d = (AlertDialog) dialog;
                        Window window = d.getWindow();
                        if (MainActivity.STYLE_APP.equals("WHITE")) {
                            window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                        } else {
                            window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                        }
                    }
                });
                alert.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (Utils.isStyleHolo())
                    builder = Utils.buildDialogWithStyle(activity);
                builder.setTitle("Error resize.");
                builder.setMessage("The partition is empty, you need to check a active partition.");
                builder.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        AlertDialog d = (AlertDialog) dialog;
                        Window window = d.getWindow();
                        if (MainActivity.STYLE_APP.equals("WHITE")) {
                            window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                        } else {
                            window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                        }
                    }
                });
                alert.show();
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Hands the swap work to DialogSwap.installAmemoryBoost, with handlerTools as the receiver.
     * Any exception is swallowed, unlike in doSwap.
     */
    public void onClickButtonSwap(){
        try{

            DialogSwap dialogSwap = new DialogSwap(activity,activity.handlerTools);
            dialogSwap.installAmemoryBoost();
        }
        catch(Exception ex){

        }
    }

    /**
     * Starts ThreadTools in mode 5 straight away, with no confirmation and without refreshing
     * NUM_PARTITION_CHECKED, then shows the progress bar. Failures go to logcat only.
     */
    public void onClickButtonUnmount() {
        try {
            Utils.lockOrientation(activity);
            new ThreadTools(activity.handlerTools, activity, Constants.NUM_PARTITION_CHECKED, 5).start();
            activity.progressBarCustomTools.show();
            activity.progressBarCustomTools.setTitle("Unmount Sdcard.");
            Log.d("WELMEVIK UNMOUNT", "Unmounting sdcard");
        } catch (Exception ex) {
            Log.e("WelmeVik", "Error onClickButtonUnmount", ex);
        }
    }

    /**
     * Acts only for ext2, ext3 or ext4, opening the activity's ext upgrade alert. Any other
     * filesystem name does nothing and gives no feedback. Like onClickButtonFormat, it does not
     * reset the field before getNumPartition, and exceptions are swallowed.
     */
    public void onClickButtonUpgrade() {
        try {
            getNumPartition();
            Partition currentPart = MainActivity.Sd_disk.partitions.get(Constants.NUM_PARTITION_CHECKED - 1);
            String fsType = activity.parted.getNameFs(currentPart.fs);
            if (fsType.equals("ext3") || fsType.equals("ext4") || fsType.equals("ext2")) {
                activity.alert.showAlertChoiceExtUpgrade();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Asks for confirmation. On OK it runs doSwapOff on a Utils built around the disk, writes
     * getFreeMem into freeMemView, and shows a result dialog. freeMemView is final so that the
     * anonymous listener can capture it. There is no try block, so exceptions reach the caller.
     */
    public void onClickSwapOff(final TextView freeMemView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (Utils.isStyleHolo())
            builder = Utils.buildDialogWithStyle(activity);
        builder.setTitle("Disable Swap");
        builder.setMessage(activity.getString(R.string.MSG_ASK_SWAP_OFF));
        builder.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils uTmp = new Utils(MainActivity.Sd_disk);
                int sResult = uTmp.doSwapOff();
                // The free-memory text is refreshed before the result is examined, whatever the
                // code.
                freeMemView.setText(uTmp.getFreeMem());
                String MSG = "";
                Boolean bShowError = false;
                // Result mapping: 0 shows Swap disabled under the Disable Swap title. -1 and -2
                // show their own messages under Error. Any other non-zero code, such as 3, shows
                // Swap disabled but under the Error title.
                if (sResult != 0) {
                    bShowError = true;
                }
                if (sResult != -1) {
                    MSG = "Swap disabled";
                }
                if (sResult == -1) {
                    bShowError = true;
                    MSG = "You don´t have any swap partition.";
                }
                // This check runs after the != -1 branch, so for -2 its message overwrites Swap
                // disabled.
                if (sResult == -2) {
                    bShowError = true;
                    MSG = "You don´t have swap feature enabled in kernel.";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (Utils.isStyleHolo())
                    builder = Utils.buildDialogWithStyle(activity);
                builder.setTitle("Disable Swap");
                if (bShowError) {
                    builder.setTitle("Error");
                }
                builder.setMessage(MSG);
                builder.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The interstitial is requested only when the result dialog is closed with
                        // OK, not when the first dialog is cancelled.
                        activity.advAdmob.showInterstitial();
                    }
                });
                AlertDialog alert = builder.create();
                alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        AlertDialog d = (AlertDialog) dialog;
                        Window window = d.getWindow();
                        if (MainActivity.STYLE_APP.equals("WHITE")) {
                            window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                        } else {
                            window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                        }
                    }
                });
                alert.show();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The outer dialog is created only after both buttons are set. The result dialog inside
        // the OK listener is a separate instance built later.
        AlertDialog alert = builder.create();
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog d = (AlertDialog) dialog;
                Window window = d.getWindow();
                if (MainActivity.STYLE_APP.equals("WHITE")) {
                    window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                } else {
                    window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                }
            }
        });
        alert.show();
    }

    /**
     * Same flow as onClickSwapOff, but it calls doSwapOn and maps the result codes differently.
     */
    public void onClickSwapOn(final TextView freeMemView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (Utils.isStyleHolo())
            builder = Utils.buildDialogWithStyle(activity);
        builder.setTitle("Enable Swap");
        builder.setMessage(activity.getString(R.string.MSG_ASK_SWAP_ON));
        builder.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils uTmp = new Utils(MainActivity.Sd_disk);
                // The call runs inside the click listener, and the free-memory text is updated
                // right after it, before the message is chosen.
                int sResult = uTmp.doSwapOn();
                freeMemView.setText(uTmp.getFreeMem());
                String MSG = "";
                Boolean bShowError = false;
                // Only -1 and -2 count as errors here. 0 and any other code, such as 3, show Swap
                // enabled under the Enable Swap title, unlike onClickSwapOff.
                if (sResult == -1) {
                    bShowError = true;
                    MSG = "You don´t have any swap partition.";
                }
                if (sResult != -1) {
                    MSG = "Swap enabled";
                }
                // The -2 check comes after the != -1 branch, so its message replaces Swap enabled.
                if (sResult == -2) {
                    bShowError = true;
                    MSG = "You don´t have swap feature enabled in kernel.";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (Utils.isStyleHolo())
                    builder = Utils.buildDialogWithStyle(activity);
                builder.setTitle("Enable Swap");
                if (bShowError) {
                    builder.setTitle("Error");
                }
                builder.setMessage(MSG);
                builder.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // As with swap off, the interstitial follows only an OK press on the
                        // result dialog.
                        activity.advAdmob.showInterstitial();
                    }
                });
                AlertDialog alert = builder.create();
                alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        AlertDialog d = (AlertDialog) dialog;
                        Window window = d.getWindow();
                        if (MainActivity.STYLE_APP.equals("WHITE")) {
                            window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                        } else {
                            window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                        }
                    }
                });
                alert.show();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Created after both buttons are set. The themed background is applied in onShow, once the
        // window exists.
        AlertDialog alert = builder.create();
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog d = (AlertDialog) dialog;
                Window window = d.getWindow();
                if (MainActivity.STYLE_APP.equals("WHITE")) {
                    window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                } else {
                    window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                }
            }
        });
        alert.show();
    }
}
