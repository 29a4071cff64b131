/*
 * Runs the four-row partition editor held by MainActivity. Rows are shown and hidden one at a
 * time, a seek bar sets each partition's size in MB, and the chosen layout is previewed and then
 * handed to a PartitionSdcardThread. All state lives on the shared activity, chiefly progressStep
 * (how many rows are in use, 0 to 4), savedRowHeight, the newPart1 to newPart4 entries and
 * newDisk. Moving a seek bar configures its partition entry, then sendDiskToView rebuilds newDisk
 * from the first progressStep entries, redraws the preview and calls calculateSeekBars so a later
 * bar cannot claim space given to earlier ones. createPartitionsSdcard and showWarningDialog share
 * a one-second tap guard.
 */
package app.partition2;

import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import app.partition.PartitionSdcardThread;
import app.partition.PartitionTable;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;

/**
 * Keeps only the tap-guard time as its own state; every method reads and writes fields of
 * activity, so it must be built with a fully set-up MainActivity.
 */
public class PartitionController {
	/**
	 * Shared activity whose views, counters and partition entries every method works on.
	 */
	MainActivity activity;
    /**
     * Time of the last accepted tap from SystemClock.elapsedRealtime, which counts from boot and
     * ignores wall-clock changes; both guarded actions read and write it.
     */
    private long lastClickTime = 0;

    public PartitionController(MainActivity a) {
        this.activity = a;
    }

	/**
	 * Reveals the next hidden row, gives it the saved height, and caps its seek bar at whatever
	 * capacity the rows above have not used.
	 */
	public void addPartition() {
		try {
			Log.d("addPartition","partition: " + activity.progressStep);
            // show the next partition layout, at most four
			if (activity.progressStep!=4) {
				// At 4 the step stays put, so a further call replays case 4 on the last row
				// instead of going past it.
				activity.progressStep += 1;
			}
            // begin partition size selection
	    	switch (activity.progressStep) {
				case 1: 
	                // savedRowHeight holds the row height saved by disableAllPartitions. If that
	                // method has not run first, this sets the height to 0.
	                activity.layoutPart1.getLayoutParams().height=activity.savedRowHeight;
	                activity.layoutPart1.setLayoutParams(activity.layoutPart1.getLayoutParams());
					activity.layoutPart1.setVisibility(View.VISIBLE);
	                activity.seekBarPart1.setMax(activity.diskCapacity);
	                // A SeekBar only reports a change when the value differs, so stepping to 1 and
	                // back to 0 makes the listener fire at 0 even if the bar was already 0, which
	                // configures newPart1 and refreshes the preview.
	                activity.seekBarPart1.setProgress(1);
	                activity.seekBarPart1.setProgress(0);
					break;
				case 2: 
					activity.layoutPart2.getLayoutParams().height=activity.savedRowHeight;		
	                activity.layoutPart2.setLayoutParams(activity.layoutPart2.getLayoutParams());
					activity.layoutPart2.setVisibility(View.VISIBLE);	
                    // Row 2 gets what row 1 leaves: capacity 16000 MB with row 1 at 4000 gives a
                    // maximum of 12000.
                    activity.seekPart2.setMax(activity.diskCapacity - activity.seekBarPart1.getProgress());
					break;
				case 3: 	
					activity.layoutPart3.getLayoutParams().height=activity.savedRowHeight;				
	                activity.layoutPart3.setLayoutParams(activity.layoutPart3.getLayoutParams());
					activity.layoutPart3.setVisibility(View.VISIBLE);
                    // Row 3's maximum subtracts both rows above it, e.g. 16000 - 4000 - 5000 =
                    // 7000.
                    activity.seekPart3.setMax(activity.diskCapacity - activity.seekBarPart1.getProgress()            - activity.seekPart2.getProgress());
					break;
				case 4: 	
					activity.layoutPart4.setVisibility(View.VISIBLE);				
					activity.layoutPart4.getLayoutParams().height=activity.savedRowHeight;				
                    activity.layoutPart4.setLayoutParams(activity.layoutPart4.getLayoutParams());
                    // Row 4 may take only what rows 1 to 3 left, e.g. 16000 - 4000 - 5000 - 3000 =
                    // 4000.
                    activity.seekPart4.setMax(activity.diskCapacity - activity.seekBarPart1.getProgress() - activity.seekPart2.getProgress() - activity.seekPart3.getProgress());
                    // no more partitions can be added
                    activity.addPartitionButton.setEnabled(false);
			    	
					break;
	    	}
	    	//for auto scrolling
	    	activity.scrollView.post(new Runnable() { 
	            public void run() { 
	            	activity.scrollView.fullScroll(View.FOCUS_DOWN); 
	               } 
	           });
		} catch (Exception e) {
			// Exceptions are logged and swallowed; progressStep has already been raised by then.
			ExceptionLogger.logException("MainActivity.addPartition", e);
		}
	}

    /**
     * Recomputes the maximum of rows 2 to 4 as the capacity minus every row above, so it must run
     * after any size change to keep the total within diskCapacity.
     */
    public void calculateSeekBars() {
		try {
			Integer part1Size;
			Integer part2Size;
			Integer part3Size;
            part1Size = (activity.seekBarPart1.getProgress());
            part2Size = (activity.seekPart2.getProgress());
            part3Size = (activity.seekPart3.getProgress());
			// Example: capacity 8000 with row 1 at 3000 and row 2 at 2000 gives maxima of 5000,
			// 3000, and 3000 minus row 3's size.
			activity.seekPart2.setMax(activity.diskCapacity-part1Size);			
			activity.seekPart3.setMax(activity.diskCapacity-part1Size-part2Size);
			activity.seekPart4.setMax(activity.diskCapacity-part1Size-part2Size-part3Size);
		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.calculateSeekBars", e);
		}
    }

    /**
     * Starts writing newDisk to the card in a background thread and shows the progress dialog;
     * newDisk must already have been built by sendDiskToView.
     */
    public void createPartitionsSdcard()
    {
        // Taps within 1000 ms of the last accepted tap on this or the warning action are dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // Stamped before the work starts, so a second tap during start-up is also dropped.
        lastClickTime = SystemClock.elapsedRealtime();

        try {
            Log.d("Ads", "lockOrientation");

            // Orientation is changed through DiskUtils before the thread starts.
            DiskUtils.toggleOrientation(activity);

            Log.d("Ads", "Starting thread partition.");
            // The thread gets the activity's handler for reporting back, the current newDisk, and
            // the activity.
            new PartitionSdcardThread(activity.operationHandler, activity.newDisk, activity).start();

            Log.d("Ads", "Opening progress dialog.");
            // The dialog is shown after the thread has started, and its message is set after show.
            activity.toolsProgress.show();
            activity.toolsProgress.setMessage("Partition SdCard");
        } catch (Exception e) {
            // Failures here go to Log.d rather than ExceptionLogger.
            Log.d("Welmevik", "MainActivity.createPartitionsSdcard", e);
        }
    }

    /**
     * Collapses all four rows to zero height and GONE and resets their bars to 0; progressStep is
     * not changed here.
     */
    public void disableAllPartitions() {
		try {
			//remove all partitions
	    	activity.seekPart4.setProgress(0);	    	
	    	activity.layoutPart4.setVisibility(View.GONE);
	    	
	    	// remember the original layout height before collapsing
	    	if (activity.savedRowHeight==0) {
	    		// Only the first call captures a real height: after it layoutPart1 is 0 tall, and
	    		// the check for 0 keeps the saved value from being overwritten with 0.
	    		activity.savedRowHeight=activity.layoutPart1.getLayoutParams().height;
	    	}
	    	// Must come after the save above, or savedRowHeight would record 0.
	    	activity.layoutPart1.getLayoutParams().height=0;
	    	activity.layoutPart1.setLayoutParams(activity.layoutPart1.getLayoutParams());
	    	
	    	activity.layoutPart2.getLayoutParams().height=0;	
	    	activity.layoutPart2.setLayoutParams(activity.layoutPart2.getLayoutParams());    	
	       	
	    	activity.layoutPart3.getLayoutParams().height=0;
	    	activity.layoutPart3.setLayoutParams(activity.layoutPart3.getLayoutParams());	    	
	       	
	    	activity.layoutPart4.getLayoutParams().height=0;				
            activity.layoutPart4.setLayoutParams(activity.layoutPart4.getLayoutParams());
	
	    	activity.seekPart3.setProgress(0);
	    	activity.layoutPart3.setVisibility(View.GONE);
	    	
	    	activity.seekPart2.setProgress(0);
	    	activity.layoutPart2.setVisibility(View.GONE);
	    	activity.seekBarPart1.setProgress(0);
	    	activity.layoutPart1.setVisibility(View.GONE);
		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.disableAllPartitions", e);
		}
	}

	/**
	 * Attaches one listener per row; each maps its file-system label to an id, writes the size
	 * label, configures that row's partition entry and rebuilds the preview.
	 */
	public void setupSeekBarListeners() {
		try {
	    	activity.seekBarPart1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		    {	
		        @Override
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// Starts at 0, which stays when the label begins with none of the listed
						// names.
						int selectedID = 0;
		    		// indexOf(...) == 0 tests that the label starts with the name; every test
		    		// runs, so if several match, the last one sets the id.
		    		if ((activity.fsPart1Text.getText().toString().indexOf("fat32")==0)) {
		    			// Radix 16 turns "c" into 12; the other hex strings work the same way,
		    			// e.g. "83" gives 131 and "af" gives 175.
		    			selectedID=Integer.parseInt("c", 16);
		            }
		    		if ((activity.fsPart1Text.getText().toString().indexOf("fat16")==0)) {
		    			selectedID=Integer.parseInt("e", 16);
		            }
		    		if ((activity.fsPart1Text.getText().toString().indexOf("ext2")==0)) {
		    			selectedID=Integer.parseInt("83",16);
		            }
		    		if ((activity.fsPart1Text.getText().toString().indexOf("ext3")==0)) {
		    			selectedID=9999;
		            }
		    		if ((activity.fsPart1Text.getText().toString().indexOf("ext4")==0)) {
		    			selectedID=1000;
		            }
		    		if ((activity.fsPart1Text.getText().toString().indexOf("swap")==0)) {
		    			selectedID=Integer.parseInt("82", 16);
		            }
		    		if ((activity.fsPart1Text.getText().toString().indexOf("ntfs")==0)) {
		    			selectedID=Integer.parseInt("7", 16);
		            }
		    		if ((activity.fsPart1Text.getText().toString().indexOf("exfat")==0)) {
		    			selectedID=Integer.parseInt("8", 16);
		            }
		    		if ((activity.fsPart1Text.getText().toString().indexOf("f2fs")==0)) {
		    			selectedID=1001;
		            }
		    		if ((activity.fsPart1Text.getText().toString().indexOf("hfs+")==0)) {
		    			selectedID=Integer.parseInt("af",16);
		            } 	
					// progress is read directly as megabytes.
					activity.sizePart1.setText(progress + " MB");
					// The entry gets its row number, the size, a drawing width that DiskUtils
					// derives from size, capacity and usable screen width, an ARGB colour, the id,
					// and the format checkbox state.
					activity.newPart1.configure(1, selectedID, 0, 0, progress,
                  activity.diskUtils.getPercentage(progress, activity.diskCapacity, DiskUtils.getUsableWidth(activity)),
											Color.parseColor("#ff0099cc"), selectedID, activity.checkFormat1.isChecked());
					// Rebuilds newDisk and the preview, which also shrinks the maxima of rows 2 to
					// 4 when row 1 grows.
					sendDiskToView();
		      }
					
			    // Only progress changes matter; touch start and stop need no action.
			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
			    }
			
			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    }           
		    }
	    );
	    	
	    	// Row 2 follows the same mapping; its refresh goes through activity.toolsController.
	    	activity.seekPart2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		    {  
		      
		        @Override
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						int selectedID = 0;
		    		if ((activity.fsPart2Text.getText().toString().indexOf("fat32")==0)) {
		    			selectedID=Integer.parseInt("c", 16);
		            }
		    		if ((activity.fsPart2Text.getText().toString().indexOf("fat16")==0)) {
		    			selectedID=Integer.parseInt("e", 16);
		            }
		    		if ((activity.fsPart2Text.getText().toString().indexOf("ext2")==0)) {
		    			selectedID=Integer.parseInt("83",16);
		            }
		    		if ((activity.fsPart2Text.getText().toString().indexOf("ext3")==0)) {
		    			selectedID=9999;
		            }
		    		if ((activity.fsPart2Text.getText().toString().indexOf("ext4")==0)) {
		    			selectedID=1000;
		            }
		    		if ((activity.fsPart2Text.getText().toString().indexOf("swap")==0)) {
		    			selectedID=Integer.parseInt("82", 16);
		            }
		    		if ((activity.fsPart2Text.getText().toString().indexOf("ntfs")==0)) {
		    			selectedID=Integer.parseInt("7", 16);
		            }
		    		if ((activity.fsPart2Text.getText().toString().indexOf("exfat")==0)) {
		    			selectedID=Integer.parseInt("8", 16);
		            }
		    		if ((activity.fsPart2Text.getText().toString().indexOf("f2fs")==0)) {
		    			selectedID=1001;
		            }
		    		if ((activity.fsPart2Text.getText().toString().indexOf("hfs+")==0)) {
		    			selectedID=Integer.parseInt("af",16);
		            }
					// Written on every change, including changes made in code such as the reset to
					// 0 in removePartition.
					activity.sizePart2.setText(progress + " MB");
					activity.newPart2.configure(2, 0, 0, 0, progress,
                        activity.diskUtils.getPercentage(progress, activity.diskCapacity, DiskUtils.getUsableWidth(activity)),
											Color.parseColor("#ffaa66cc"), selectedID, activity.checkFormat2.isChecked());
					activity.toolsController.sendDiskToView();
		      }
					
			    @Override
		        public void onStartTrackingTouch(SeekBar seekBar) {
		        }
		
			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    }
		    }
	    );
	        
	        
	        
	        // Row 3's listener, drawn in orange, with the same name-prefix mapping.
	        activity.seekPart3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		    {  
		      
		        @Override
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						int selectedID = 0;
		    		if ((activity.fsPart3Text.getText().toString().indexOf("fat32")==0)) {
		    			selectedID=Integer.parseInt("c", 16);
		            }
		    		if ((activity.fsPart3Text.getText().toString().indexOf("fat16")==0)) {
		    			selectedID=Integer.parseInt("e", 16);
		            }
		    		if ((activity.fsPart3Text.getText().toString().indexOf("ext2")==0)) {
		    			selectedID=Integer.parseInt("83",16);
		            }
		    		if ((activity.fsPart3Text.getText().toString().indexOf("ext3")==0)) {
		    			selectedID=9999;
		            }
		    		if ((activity.fsPart3Text.getText().toString().indexOf("ext4")==0)) {
		    			selectedID=1000;
		            }
		    		if ((activity.fsPart3Text.getText().toString().indexOf("swap")==0)) {
		    			selectedID=Integer.parseInt("82", 16);
		            }
		    		if ((activity.fsPart3Text.getText().toString().indexOf("ntfs")==0)) {
		    			selectedID=Integer.parseInt("7", 16);
		            }
		    		if ((activity.fsPart3Text.getText().toString().indexOf("ntfs")==0)) {
		    			selectedID=Integer.parseInt("7", 16);
		            }
		    		if ((activity.fsPart3Text.getText().toString().indexOf("exfat")==0)) {
		    			selectedID=Integer.parseInt("8", 16);
		            }
		    		if ((activity.fsPart3Text.getText().toString().indexOf("f2fs")==0)) {
		    			selectedID=1001;
		            }
		    		if ((activity.fsPart3Text.getText().toString().indexOf("hfs+")==0)) {
		    			selectedID=Integer.parseInt("af",16);
		            }
					activity.sizePart3.setText(progress + " MB");
					activity.newPart3.configure(3, 0, 0, 0, progress,
                        activity.diskUtils.getPercentage(progress, activity.diskCapacity, DiskUtils.getUsableWidth(activity)),
											Color.parseColor("#ffff8800"), selectedID, activity.checkFormat3.isChecked());
					activity.toolsController.sendDiskToView();
		      }
					
			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
		        }
		
			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
		        }
		    }
	        );
	         // Row 4's listener, drawn in green, with the same name-prefix mapping.
	         activity.seekPart4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		     {  
		      
		        @Override
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						int selectedID = 0;
		    		if ((activity.fsPart4Text.getText().toString().indexOf("fat32")==0)) {
		    			selectedID=Integer.parseInt("c", 16);
		            }
		    		if ((activity.fsPart4Text.getText().toString().indexOf("fat16")==0)) {
		    			selectedID=Integer.parseInt("e", 16);
		            }
		    		if ((activity.fsPart4Text.getText().toString().indexOf("ext2")==0)) {
		    			selectedID=Integer.parseInt("83",16);
		            }
		    		if ((activity.fsPart4Text.getText().toString().indexOf("ext3")==0)) {
		    			selectedID=9999;
		            }
		    		if ((activity.fsPart4Text.getText().toString().indexOf("ext4")==0)) {
		    			selectedID=1000;
		            }
		    		if ((activity.fsPart4Text.getText().toString().indexOf("swap")==0)) {
		    			selectedID=Integer.parseInt("82", 16);
		            }
		    		if ((activity.fsPart4Text.getText().toString().indexOf("ntfs")==0)) {
		    			selectedID=Integer.parseInt("7", 16);
		            }
		    		if ((activity.fsPart4Text.getText().toString().indexOf("ntfs")==0)) {
		    			selectedID=Integer.parseInt("7", 16);
		            }
		    		if ((activity.fsPart4Text.getText().toString().indexOf("exfat")==0)) {
		    			selectedID=Integer.parseInt("8", 16);
		            }
		    		if ((activity.fsPart4Text.getText().toString().indexOf("f2fs")==0)) {
		    			selectedID=1001;
		            }
		    		if ((activity.fsPart4Text.getText().toString().indexOf("hfs+")==0)) {
		    			selectedID=Integer.parseInt("af",16);
		            }
					// Row 4 has no row below it, but the shared refresh still recomputes all
					// maxima.
					activity.sizePart4.setText(progress + " MB");
					activity.newPart4.configure(4, 0, 0, 0, progress,
                        activity.diskUtils.getPercentage(progress, activity.diskCapacity, DiskUtils.getUsableWidth(activity)),
											Color.parseColor("#ff669900"), selectedID, activity.checkFormat4.isChecked());
					activity.toolsController.sendDiskToView();
		      }
					
			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
		        }
		
			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
		        }
		    }
	        );
		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.onSeekBarTouch", e);
		}
    }

    /**
     * Opens the file-system menu for a label; the menu comes from the activity's context-menu
     * callbacks, which registerContextMenus hooks to the four labels.
     */
    public void showFileSystemMenu(View view) {
		try {
	    	activity.openContextMenu(view);
		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.onTextFileSystemClicked", e);
		}
    }

    /**
     * Finds which size label was tapped by comparing view ids and opens the size dialog for that
     * row, numbered 1 to 4; any other view does nothing.
     */
    public void handleTextSizeClick(View view) {
		try {
	    	if (view.getId() == activity.sizePart1.getId()) {
                activity.toolsRunner.showSizeInputDialog(1);
		    }
	    	if (view.getId() == activity.sizePart2.getId()) {
                activity.toolsRunner.showSizeInputDialog(2);
		    }
	    	if (view.getId() == activity.sizePart3.getId()) {
                activity.toolsRunner.showSizeInputDialog(3);
		    }
	    	if (view.getId() == activity.sizePart4.getId()) {
                activity.toolsRunner.showSizeInputDialog(4);
		    }
		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.onTextSizeClick", e);
		}
    }

    /**
     * Shows the confirmation warning if at least one row is in use, otherwise a no-partition
     * message.
     */
    public void showWarningDialog() {
        // Shares the one-second guard with createPartitionsSdcard.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // The ad is shown only when the manager reports ready; the dialog logic below runs either
        // way.
        if(activity.adManager.ready)
            activity.adManager.show();
        lastClickTime = SystemClock.elapsedRealtime();
        // Cleared on each accepted tap before any dialog opens.
        activity.rebootPending = false;
        if (activity.progressStep >= 1) {
            // Builds the report before the dialog, which shows activity.statusMessage.
            activity.toolsRunner.buildWarningReport();
            activity.toolsRunner.showDialog(activity.getString(R.string.MSG_WARNING), activity.statusMessage);
        } else {
            activity.toolsRunner.showMessage("Dialogs", activity.getString(R.string.MSG_NO_PARTITION));
        }
    }

    /**
     * Hooks the four file-system labels to the activity's context menu; it must run before
     * showFileSystemMenu can show a menu for them.
     */
    public void registerContextMenus() {
		try {
            activity.registerForContextMenu(activity.fsPart1Text);
            activity.registerForContextMenu(activity.fsPart2Text);
            activity.registerForContextMenu(activity.fsPart3Text);
            activity.registerForContextMenu(activity.fsPart4Text);
		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.registerContextMenus", e);
		}
    }

	/**
	 * Removes only the highest visible row; with progressStep at 0 no case matches and nothing
	 * changes.
	 */
	public void removePartition() {
		try {
	    	switch (activity.progressStep) {
				case 4: 	
		            activity.layoutPart4.getLayoutParams().height=0;
		        	activity.layoutPart4.setLayoutParams(activity.layoutPart4.getLayoutParams());
                    // Lowered before the bar is reset, so the listener fired by setProgress(0)
                    // rebuilds newDisk without this row; if the bar was already 0, no listener
                    // fires and the preview is not redrawn here.
                    activity.progressStep--;
		        	activity.seekPart4.setProgress(0);
		        	activity.layoutPart4.setVisibility(View.GONE);
	                // Dropping below four rows lets addPartition be used again.
	                activity.addPartitionButton.setEnabled(true);
			    	
					break;
				case 3: 
		            activity.layoutPart3.getLayoutParams().height=0;
		        	activity.layoutPart3.setLayoutParams(activity.layoutPart3.getLayoutParams());
                    activity.progressStep--;
		        	activity.seekPart3.setProgress(0);
		        	activity.layoutPart3.setVisibility(View.GONE);		        	
					break;
				case 2: 
		        	activity.layoutPart2.getLayoutParams().height=0;		
		        	activity.layoutPart2.setLayoutParams(activity.layoutPart2.getLayoutParams());    	
                    activity.progressStep--;
		        	activity.seekPart2.setProgress(0);
		        	activity.layoutPart2.setVisibility(View.GONE); 			        	
					break;
				case 1: 
					activity.layoutPart1.getLayoutParams().height=0;
		        	activity.layoutPart1.setLayoutParams(activity.layoutPart1.getLayoutParams());
                    activity.progressStep--;
		        	activity.seekBarPart1.setProgress(0);
		        	activity.layoutPart1.setVisibility(View.GONE);
					break;
	    	}
		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.removePartition", e);
		}
	}

	/**
	 * Builds a fresh PartitionTable on each call from the first progressStep entries in row order,
	 * hands it to the preview view and recalculates the seek bar limits.
	 */
	public void sendDiskToView() {
		try {
	    	// A new table on each call means removed rows never linger from an earlier build.
	    	activity.newDisk=new PartitionTable();
	    	// The checks add 1 to 4 rows; with progressStep at 0 the table has no partitions.
	    	if (activity.progressStep>=1) {
	    		activity.newDisk.partitions.add(activity.newPart1);
	    	}
	    	if (activity.progressStep>=2) {
	    		activity.newDisk.partitions.add(activity.newPart2);
	    	}
	    	if (activity.progressStep>=3) {
	    		activity.newDisk.partitions.add(activity.newPart3);
	    	}
	    	if (activity.progressStep>=4) {
	    		activity.newDisk.partitions.add(activity.newPart4);
	    	}
	    	// The preview needs the total size to place each partition against the whole disk.
	    	activity.newDisk.diskSizeMb = activity.diskCapacity;
	    	activity.newPartView.setPartition(activity.newDisk);
            activity.newPartView.invalidate();
            // Runs last, so the limits reflect the sizes just drawn.
            calculateSeekBars();
		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.sendDiskToView", e);
		}
	}

    /**
     * Copies each format checkbox into setActive on its partition entry.
     */
    public void updatePartitionFlags() {
        // Skipped for entries not yet created, so it can run before every row exists.
        if (null != (activity.newPart1) ) {
            activity.newPart1.setActive(activity.checkFormat1.isChecked());
        }
        if (null != (activity.newPart2) ) {
            activity.newPart2.setActive(activity.checkFormat2.isChecked());
        }
        if (null != activity.newPart3 ) {
            activity.newPart3.setActive(activity.checkFormat3.isChecked());
        }
        if (null != activity.newPart4 ) {
            activity.newPart4.setActive(activity.checkFormat4.isChecked());
        }
    }
}
