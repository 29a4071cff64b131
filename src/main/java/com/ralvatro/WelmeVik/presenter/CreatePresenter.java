/*
 * Drives the partition editor screen of the activity it is given, which holds all state: a count
 * of visible partition panels (0 to 4), four seek bars with size labels, four partition models and
 * the disk shown in the partition view. Adding and removing panels changes that count, and every
 * seek bar change rebuilds the disk from the first count models, redraws it and narrows each later
 * seek bar's maximum to the space left. Applying first shows a warning report, and creating
 * partitions then starts a worker thread on the disk built last while a progress dialog is shown.
 */
package com.ralvatro.WelmeVik.presenter;

import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;
import com.ralvatro.WelmeVik.business.Disk;
import com.ralvatro.WelmeVik.business.ThreadPartitionSdcard;
import com.ralvatro.WelmeVik.model.Partition;
import com.ralvatro.WelmeVik.utils.ReportLog;
import com.ralvatro.WelmeVik.utils.Utils;

public class CreatePresenter{

    /**
     * Time of the last accepted apply or create action, in SystemClock.elapsedRealtime
     * milliseconds; the two actions share it, so after an apply at 5000 a create at 5600 is
     * ignored.
     */
    private long lastActionTime = 0;
    MainActivity activity;

    public CreatePresenter(MainActivity activity){
        this.activity = activity;

    }

    /**
     * Shows the next hidden panel, restoring it to HEIGHT_PARTITION_LAYER, and sets its seek bar
     * maximum to the space the earlier bars leave. That height is captured by
     * disableAllPartitions, so while it is still 0 a shown panel gets height 0.
     */
    public void addPartition() {
        try {
            Log.d("addPartition","partition: "+ activity.partition);
            // The count stops at 4, so a further call runs case 4 again on the already visible
            // fourth panel instead of going past it.
            if (activity.partition != 4) {
                activity.partition++;
            }
            switch (activity.partition) {
                case 1: {
                    ViewGroup.LayoutParams params = activity.relativeLayoutPart1.getLayoutParams();
                    params.height = activity.HEIGHT_PARTITION_LAYER;
                    activity.relativeLayoutPart1.setLayoutParams(params);
                    activity.relativeLayoutPart1.setVisibility(View.VISIBLE);
                    // Setting 1 and then 0 makes the listener fire even when progress was already
                    // 0, since a call that leaves progress unchanged reports nothing; the listener
                    // then puts part1 into the disk and redraws it.
                    activity.seekbarPart1.setMax(activity.SIZE_SD);
                    //setup to redraw visual partition if the seekbar doesn't change
                    activity.seekbarPart1.setProgress(1);
                    activity.seekbarPart1.setProgress(0);
                    break;
                }
                case 2: {


                    ViewGroup.LayoutParams params = activity.relativeLayoutPart2.getLayoutParams();
                    params.height = activity.HEIGHT_PARTITION_LAYER;
                    activity.relativeLayoutPart2.setLayoutParams(params);
                    activity.relativeLayoutPart2.setVisibility(View.VISIBLE);
                    // With SIZE_SD 8000 and 3000 on the first bar, the second bar can reach at
                    // most 5000; later bar changes reset this through calculateSeekBars.
                    activity.seekbarPart2.setMax(activity.SIZE_SD - activity.seekbarPart1.getProgress());

                    break;
                }
                case 3: {

                    ViewGroup.LayoutParams params = activity.relativeLayoutPart3.getLayoutParams();
                    params.height = activity.HEIGHT_PARTITION_LAYER;
                    activity.relativeLayoutPart3.setLayoutParams(params);
                    activity.relativeLayoutPart3.setVisibility(View.VISIBLE);
                    activity.seekbarPart3.setMax(activity.SIZE_SD - activity.seekbarPart1.getProgress() - activity.seekbarPart2.getProgress());

                    break;
                }
                case 4: {
                    activity.relativeLayoutPart4.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = activity.relativeLayoutPart4.getLayoutParams();
                    params.height = activity.HEIGHT_PARTITION_LAYER;
                    activity.relativeLayoutPart4.setLayoutParams(params);
                    activity.seekbarPart4.setMax(activity.SIZE_SD - activity.seekbarPart1.getProgress()
                            - activity.seekbarPart2.getProgress() - activity.seekbarPart3.getProgress());
                    // With four panels shown no more can be added; removePartition enables the
                    // button again when it hides the fourth.
                    activity.buttonAddPartition.setEnabled(false);
                    break;
                }
            }

            //scroll down to show info
            activity.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the view's queue so the scroll runs after the panel's new height
                    // is laid out, letting fullScroll reach the newly shown panel.
                    activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });


        } catch (Exception e) {
            //report error
            ReportLog.doReport("MainActivity.addPartition", e);
        }
    }

    /**
     * All three progress values are read before any maximum changes, so each limit comes from the
     * same snapshot. With SIZE_SD 8000 and bars at 3000, 2000 and 1000, the maxima become 5000,
     * 3000 and 2000; the first bar keeps SIZE_SD as its maximum.
     */
    public void calculateSeekBars() {
        try {
            Integer partition1 = activity.seekbarPart1.getProgress();
            Integer partition2 = activity.seekbarPart2.getProgress();
            Integer partition3 = activity.seekbarPart3.getProgress();

            activity.seekbarPart2.setMax(activity.SIZE_SD - partition1);
            activity.seekbarPart3.setMax(activity.SIZE_SD - partition1 - partition2);
            activity.seekbarPart4.setMax(activity.SIZE_SD -partition1 - partition2 -partition3);

        } catch (Exception e) {
            ReportLog.doReport("MainActivity.calculateSeekBars",e);
        }
    }

    /**
     * Starts partitioning with the disk left in activity.disk by the last sendDiskToView call. A
     * second tap, or a tap within one second of onclickApply, returns without doing anything.
     */
    public void createPartitionsSdcard(){
        // prevent more than one click in small time (1 second)
        if (SystemClock.elapsedRealtime() - lastActionTime < 1000)
            return;
        else
            lastActionTime = SystemClock.elapsedRealtime();
        try {
            //Create our partitions. Inform to user
            Log.d("Ads", "lockOrientation");
            // Orientation is locked before the worker starts, so a rotation cannot recreate the
            // activity while the thread holds this activity and its handler.
            Utils.lockOrientation(activity);
            Log.d("Ads", "Starting thread partition.");
            new ThreadPartitionSdcard(activity.handlerProgressBar,activity.disk,activity).start();
            Log.d("Ads", "Opening progress dialog.");
            // show window with progress of current task
            activity.progressBarCustomWithProgress.show();
            activity.progressBarCustomWithProgress.setTitle("Partition SdCard");

        } catch (Exception ex) {
            // Failures here go only to the debug log, unlike the other methods, which pass them to
            // ReportLog.
            Log.d("Welmevik", "MainActivity.createPartitionsSdcard", ex);
        }
    }

    /**
     * Collapses all four panels and resets their seek bars, from the fourth down to the first. It
     * does not change the visible partition count or the add button.
     */
    public void disableAllPartitions() {
        try {
            //disable all partitions
            activity.seekbarPart4.setProgress(0);
            activity.relativeLayoutPart4.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = activity.relativeLayoutPart1.getLayoutParams();
            // Only the first call, while the stored height is still 0, records panel 1's layout
            // height. Later calls would read the 0 this method sets, so the original value is kept
            // for addPartition.
            if (activity.HEIGHT_PARTITION_LAYER == 0) activity.HEIGHT_PARTITION_LAYER = params.height;
            params.height = 0;
            activity.relativeLayoutPart1.setLayoutParams(params);

            params = activity.relativeLayoutPart2.getLayoutParams();
            params.height = 0;
            activity.relativeLayoutPart2.setLayoutParams(params);
            params = activity.relativeLayoutPart3.getLayoutParams();
            params.height = 0;
            activity.relativeLayoutPart3.setLayoutParams(params);
            params = activity.relativeLayoutPart4.getLayoutParams();
            params.height = 0;
            activity.relativeLayoutPart4.setLayoutParams(params);

            // If the listeners are already registered, each reset that changes a bar's progress
            // rebuilds the disk and recomputes the later maxima.
            activity.seekbarPart3.setProgress(0);
            activity.relativeLayoutPart3.setVisibility(View.GONE);
            activity.seekbarPart2.setProgress(0);
            activity.relativeLayoutPart2.setVisibility(View.GONE);
            activity.seekbarPart1.setProgress(0);
            activity.relativeLayoutPart1.setVisibility(View.GONE);
        }catch (Exception e){
            //report error
            ReportLog.doReport("MainActivity.disableAllPartitions",e);
        }


    }

    /**
     * Registers one change listener per seek bar. Each one maps the prefix of its file system
     * label to a type code, writes the size label, fills its partition model and calls
     * sendDiskToView. fromUser is ignored, so programmatic setProgress calls in addPartition,
     * removePartition and disableAllPartitions also refresh the model and drawing.
     */
    public void onSeekBarTouch() {
        try {
            activity.seekbarPart1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Integer idtype = 0;
                    // indexOf(...) == 0 tests that the label starts with the name. No two names
                    // share a prefix, so at most one test matches. A label that matches none
                    // leaves the code at 0, and "fat32..." gives parseInt("c", 16) = 12.
                    if (activity.TextViewFsPart1.getText().toString().indexOf("fat32") == 0) idtype = Integer.parseInt("c", 16);
                    if (activity.TextViewFsPart1.getText().toString().indexOf("fat16") == 0) idtype = Integer.parseInt("e", 16);
                    if (activity.TextViewFsPart1.getText().toString().indexOf("ext2") == 0) idtype = Integer.parseInt("83", 16);
                    if (activity.TextViewFsPart1.getText().toString().indexOf("ext3") == 0) idtype = 9999;
                    if (activity.TextViewFsPart1.getText().toString().indexOf("ext4") == 0) idtype = 1000;
                    if (activity.TextViewFsPart1.getText().toString().indexOf("swap") == 0) idtype = Integer.parseInt("82", 16);
                    if (activity.TextViewFsPart1.getText().toString().indexOf("ntfs") == 0) idtype = Integer.parseInt("7", 16);
                    if (activity.TextViewFsPart1.getText().toString().indexOf("exfat") == 0) idtype = Integer.parseInt("8", 16);
                    if (activity.TextViewFsPart1.getText().toString().indexOf("f2fs") == 0) idtype = 1001;
                    if (activity.TextViewFsPart1.getText().toString().indexOf("hfs+") == 0) idtype = Integer.parseInt("af", 16);
                    activity.textPart1Size.setText(progress + " MB");
                    // The size in MB is the bar's progress. getPorcentaje is given the progress,
                    // SIZE_SD and the screen width, and its result is stored with the panel's
                    // display color and the format checkbox state.
                    activity.part1.setPArtition(1, idtype, 0, 0, progress, activity.utils.getPorcentaje(progress, activity.SIZE_SD, Utils.getWidhtResolution(activity)), Color.parseColor("#ff0099cc"), idtype, activity.CheckBoxFormat1.isChecked());
                    sendDiskToView();
                }
            });
            activity.seekbarPart2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Integer idtype = 0;
                    if (activity.TextViewFsPart2.getText().toString().indexOf("fat32") == 0) idtype = Integer.parseInt("c", 16);
                    if (activity.TextViewFsPart2.getText().toString().indexOf("fat16") == 0) idtype = Integer.parseInt("e", 16);
                    if (activity.TextViewFsPart2.getText().toString().indexOf("ext2") == 0) idtype = Integer.parseInt("83", 16);
                    if (activity.TextViewFsPart2.getText().toString().indexOf("ext3") == 0) idtype = 9999;
                    if (activity.TextViewFsPart2.getText().toString().indexOf("ext4") == 0) idtype = 1000;
                    if (activity.TextViewFsPart2.getText().toString().indexOf("swap") == 0) idtype = Integer.parseInt("82", 16);
                    if (activity.TextViewFsPart2.getText().toString().indexOf("ntfs") == 0) idtype = Integer.parseInt("7", 16);
                    if (activity.TextViewFsPart2.getText().toString().indexOf("exfat") == 0) idtype = Integer.parseInt("8", 16);
                    if (activity.TextViewFsPart2.getText().toString().indexOf("f2fs") == 0) idtype = 1001;
                    if (activity.TextViewFsPart2.getText().toString().indexOf("hfs+") == 0) idtype = Integer.parseInt("af", 16);
                    activity.textPart2Size.setText(progress + " MB");
                    // Unlike the first listener, this call passes 0 as the second argument and the
                    // parsed code only as the eighth.
                    activity.part2.setPArtition(2, 0, 0, 0, progress, activity.utils.getPorcentaje(progress, activity.SIZE_SD, Utils.getWidhtResolution(activity)), Color.parseColor("#ffaa66cc"), idtype, activity.CheckBoxFormat2.isChecked());
                    activity.createPresenter.sendDiskToView();
                }
            });
            activity.seekbarPart3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Integer idtype = 0;
                    if (activity.TextViewFsPart3.getText().toString().indexOf("fat32") == 0) idtype = Integer.parseInt("c", 16);
                    if (activity.TextViewFsPart3.getText().toString().indexOf("fat16") == 0) idtype = Integer.parseInt("e", 16);
                    if (activity.TextViewFsPart3.getText().toString().indexOf("ext2") == 0) idtype = Integer.parseInt("83", 16);
                    if (activity.TextViewFsPart3.getText().toString().indexOf("ext3") == 0) idtype = 9999;
                    if (activity.TextViewFsPart3.getText().toString().indexOf("ext4") == 0) idtype = 1000;
                    if (activity.TextViewFsPart3.getText().toString().indexOf("swap") == 0) idtype = Integer.parseInt("82", 16);
                    if (activity.TextViewFsPart3.getText().toString().indexOf("ntfs") == 0) idtype = Integer.parseInt("7", 16);
                    if (activity.TextViewFsPart3.getText().toString().indexOf("ntfs") == 0) idtype = Integer.parseInt("7", 16);
                    if (activity.TextViewFsPart3.getText().toString().indexOf("exfat") == 0) idtype = Integer.parseInt("8", 16);
                    if (activity.TextViewFsPart3.getText().toString().indexOf("f2fs") == 0) idtype = 1001;
                    if (activity.TextViewFsPart3.getText().toString().indexOf("hfs+") == 0) idtype = Integer.parseInt("af", 16);
                    activity.textPart3Size.setText(progress + " MB");
                    // Each listener uses its own display color, which is then stored in its
                    // partition model.
                    activity.part3.setPArtition(3, 0, 0, 0, progress, activity.utils.getPorcentaje(progress, activity.SIZE_SD, Utils.getWidhtResolution(activity)), Color.parseColor("#ffff8800"), idtype, activity.CheckBoxFormat3.isChecked());
                    activity.createPresenter.sendDiskToView();
                }
            });
            activity.seekbarPart4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Integer idtype = 0;
                    if (activity.TextViewFsPart4.getText().toString().indexOf("fat32") == 0) idtype = Integer.parseInt("c", 16);
                    if (activity.TextViewFsPart4.getText().toString().indexOf("fat16") == 0) idtype = Integer.parseInt("e", 16);
                    if (activity.TextViewFsPart4.getText().toString().indexOf("ext2") == 0) idtype = Integer.parseInt("83", 16);
                    if (activity.TextViewFsPart4.getText().toString().indexOf("ext3") == 0) idtype = 9999;
                    if (activity.TextViewFsPart4.getText().toString().indexOf("ext4") == 0) idtype = 1000;
                    if (activity.TextViewFsPart4.getText().toString().indexOf("swap") == 0) idtype = Integer.parseInt("82", 16);
                    if (activity.TextViewFsPart4.getText().toString().indexOf("ntfs") == 0) idtype = Integer.parseInt("7", 16);
                    if (activity.TextViewFsPart4.getText().toString().indexOf("ntfs") == 0) idtype = Integer.parseInt("7", 16);
                    if (activity.TextViewFsPart4.getText().toString().indexOf("exfat") == 0) idtype = Integer.parseInt("8", 16);
                    if (activity.TextViewFsPart4.getText().toString().indexOf("f2fs") == 0) idtype = 1001;
                    if (activity.TextViewFsPart4.getText().toString().indexOf("hfs+") == 0) idtype = Integer.parseInt("af", 16);
                    activity.textPart4Size.setText(progress + " MB");
                    // The fourth bar's maximum is whatever the first three leave, so its size is
                    // bounded by the space remaining on the disk.
                    activity.part4.setPArtition(4, 0, 0, 0, progress, activity.utils.getPorcentaje(progress, activity.SIZE_SD, Utils.getWidhtResolution(activity)) + 0, Color.parseColor("#ff669900"), idtype, activity.CheckBoxFormat4.isChecked());
                    activity.createPresenter.sendDiskToView();
                }
            });

        } catch (Exception ex) {
            ReportLog.doReport("MainActivity.onSeekBarTouch", ex);
        }
    }

    /**
     * Opens the file system menu for the tapped label; registerContextMenus must have registered
     * that label first, or no menu is built.
     */
    public void onTextFileSystemClicked(View view) {
        try {
            activity.openContextMenu(view);
        } catch (Exception e) {
            ReportLog.doReport("MainActivity.onTextFileSystemClicked",e);
        }
    }

    /**
     * Matches the tapped view's id against the four size labels and opens the size dialog for
     * partition 1 to 4; a view that matches none does nothing.
     */
    public void onTextSizeClick(View view) {
        try {
            if (view.getId() == activity.textPart1Size.getId()) {
                activity.alert.makeSizeDialog(1);
            }

            if (view.getId() == activity.textPart2Size.getId()) {
                activity.alert.makeSizeDialog(2);
            }

            if (view.getId() == activity.textPart3Size.getId()) {
                activity.alert.makeSizeDialog(3);
            }

            if (view.getId() == activity.textPart4Size.getId()) {
                activity.alert.makeSizeDialog(4);
            }
        } catch (Exception e) {
            ReportLog.doReport("MainActivity.onTextSizeClick",e);
        }

    }
    /**
     * Shares the one-second guard with createPartitionsSdcard. It clears the error flag, then
     * either reports that no partition exists or builds the report and shows it in a warning
     * dialog.
     */
    public void onclickApply() {
        // prevent more than one click in small time (1 second)
        if (SystemClock.elapsedRealtime() - lastActionTime < 1000)
            return;
        else
            lastActionTime = SystemClock.elapsedRealtime();
        activity.ERROR_PARTITION_SDCARD = false;
        if (activity.partition < 1) {
            activity.alert.showAlertMyActivity("Dialogs", activity.getString(R.string.MSG_NO_PARTITION));
        } else {
            //launch dialog
            activity.alert.makeReport();
            activity.alert.showAlertMakePartitions(activity.getString(R.string.MSG_WARNING), activity.report);
        }
    }

    /**
     * Makes the four file system labels able to show a context menu, which onTextFileSystemClicked
     * opens on tap.
     */
    public void registerContextMenus() {
        try {
            activity.registerForContextMenu(activity.TextViewFsPart1);
            activity.registerForContextMenu(activity.TextViewFsPart2);
            activity.registerForContextMenu(activity.TextViewFsPart3);
            activity.registerForContextMenu(activity.TextViewFsPart4);
        } catch (Exception e) {
            ReportLog.doReport("MainActivity.registerContextMenus",e);
        }
    }

    /**
     * Hides only the highest visible panel; with a count of 0 no case matches and nothing changes.
     */
    public void removePartition() {
        try {
            //hide last partition
            switch (activity.partition) {
                case 1: {

                    ViewGroup.LayoutParams params = activity.relativeLayoutPart1.getLayoutParams();
                    params.height = 0;
                    activity.relativeLayoutPart1.setLayoutParams(params);
                    // The count drops before the progress is reset, so a listener fired by
                    // setProgress(0) rebuilds the disk without this partition.
                    activity.partition--;
                    activity.seekbarPart1.setProgress(0);
                    activity.relativeLayoutPart1.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    ViewGroup.LayoutParams params = activity.relativeLayoutPart2.getLayoutParams();
                    params.height = 0;
                    activity.relativeLayoutPart2.setLayoutParams(params);
                    activity.partition--;
                    activity.seekbarPart2.setProgress(0);
                    activity.relativeLayoutPart2.setVisibility(View.GONE);
                    break;
                }
                case 3: {
                    ViewGroup.LayoutParams params = activity.relativeLayoutPart3.getLayoutParams();
                    params.height = 0;
                    activity.relativeLayoutPart3.setLayoutParams(params);
                    activity.partition--;
                    activity.seekbarPart3.setProgress(0);
                    activity.relativeLayoutPart3.setVisibility(View.GONE);
                    break;
                }
                case 4: {

                    ViewGroup.LayoutParams params = activity.relativeLayoutPart4.getLayoutParams();
                    params.height = 0;
                    activity.relativeLayoutPart4.setLayoutParams(params);
                    activity.partition--;
                    activity.seekbarPart4.setProgress(0);
                    activity.relativeLayoutPart4.setVisibility(View.GONE);
                    activity.buttonAddPartition.setEnabled(true);

                    break;
                }
            }

        } catch (Exception e) {
            ReportLog.doReport("MainActivity.removePartition",e);
        }
    }


    /**
     * Replaces the disk with a new one holding part1 to partN in order, where N is the visible
     * count. Hidden panels' models stay out of the drawing, then the later bars' maxima are
     * recomputed from the current progress.
     */
    public void sendDiskToView() {
        try {
            activity.disk = new Disk();
            if (activity.partition >= 1) activity.disk.partitions.add(activity.part1);
            if (activity.partition >= 2) activity.disk.partitions.add(activity.part2);
            if (activity.partition >= 3) activity.disk.partitions.add(activity.part3);
            if (activity.partition >= 4) activity.disk.partitions.add(activity.part4);
            // The disk size is SIZE_SD, the same total that the seek bar maxima and the draw
            // widths are measured against.
            activity.disk.size = activity.SIZE_SD;
            activity.partView.setPartition(activity.disk);
            activity.partView.invalidate();
            calculateSeekBars();
        } catch (Exception e) {
            //report Error
            ReportLog.doReport("MainActivity.sendDiskToView",e);
        }
    }

    /**
     * Copies the four format checkbox states into the partition models; a model that is still null
     * is skipped.
     */
    public void setFormat(){
        if(activity.part1 != null) activity.part1.setFormat(activity.CheckBoxFormat1.isChecked());
        if(activity.part2 != null) activity.part2.setFormat(activity.CheckBoxFormat2.isChecked());
        if(activity.part3 != null) activity.part3.setFormat(activity.CheckBoxFormat3.isChecked());
        if(activity.part4 != null) activity.part4.setFormat(activity.CheckBoxFormat4.isChecked());
    }
}
