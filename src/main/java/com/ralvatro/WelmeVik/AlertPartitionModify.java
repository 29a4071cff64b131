/*
 * Runs a modal dialog that edits one partition's start, end and filesystem code on a copy of the
 * activity's disk, then hands the edited partition to a background task. makeModifyCreatePartition
 * sets partitionNumber first, copies the disk, and wires the radio buttons, text fields and seek
 * bar. It then fills them from the partition and draws the preview. Each edit writes into the
 * copied partition, recomputes its size from end minus start, and redraws through sendToAlertView.
 * The seek bar can also move the start of an empty following partition. OK starts ThreadTools only
 * when a filesystem code other than 0 is set.
 */
package com.ralvatro.WelmeVik;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

public class AlertPartitionModify { 

	TextView TitlePartitionModify;
	RadioButton radioFat16,radioFat32,radioExt2, radioExt3,radioExt4,radioSwp,radioExFat,radioNtfs,radioF2fs;
	Utils utils;
	/*Para las propieades*/
	boolean noLookPreferences=true;
	/**
	 * 1-based number of the partition being edited. Its entry is at index partitionNumber - 1 in
	 * disCopy.partitions, and index partitionNumber holds the following slot.
	 */
	int partitionNumber=0;
	
	Float widthDialog;

	/**
	 * Start and end of the edited partition as they were when the dialog opened, kept as strings.
	 * The seek bar's range and initial position are computed from them.
	 */
	String realStart,realEnd;
	PartView partAlert;
	SeekBar seekbarPartCreate;
	EditText textInit,textEnd;
	TextView textSize;
	SharedPreferences mPrefs;
	MyActivity activity;
	Handler handler;
	/**
	 * Disk returned by copyDisk. All dialog edits and the PartView preview work on this object
	 * rather than on activity.Sd_disk.
	 */
	Disk disCopy;
	View viewAlert;
	
	public AlertPartitionModify(MyActivity myActivity,Handler myhandler){
		this.activity = myActivity;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		handler = myhandler;
	}
	
	/**
	 * Make Dialog Create Partition*/	
	 public void makeModifyCreatePartition(int part){
		 // Final copy of the argument, so the anonymous OK listener can read it after this method
		 // returns.
		 final int myPart = part;
		try{
		    LayoutInflater li = LayoutInflater.from(activity);
		    View promptsView = li.inflate(R.layout.toolscreatepartition, null);
		    viewAlert = promptsView;
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		    // Builder(Context, int) needs API 11, so the themed builder is used only when the
		    // activity reports the holo style.
		    if(MyActivity.isStyleHolo())alertDialogBuilder=buildDialogWithStyle();
			
		    alertDialogBuilder.setView(promptsView);
		    partAlert = (PartView) promptsView.findViewById(R.id.PrintViewModify);	
		    
		    utils=new Utils();
		    
		    // Must be set before copySdDisk and the init methods, because all of them index the
		    // partition list with partitionNumber - 1.
		    partitionNumber = part;
		    copySdDisk();
		    initRadioButtonsDialogModify(promptsView);
		    // realStart and realEnd must be filled before initSeekBarResize, which derives its
		    // maximum and initial progress from them.
		    setRealValuesStartEnd(partitionNumber);
		    initLabelsDialogModify(promptsView);
		    initSeekBarResize(promptsView);
		   
		    // Runs after both init methods. Setting the text fields here fires the start and end
		    // watchers, which validate the values and may write them back into disCopy before the
		    // first draw.
		    setInfoFromPartition(part);
		    
		    sendToAlertView();
		    
		    alertDialogBuilder
		      .setCancelable(false)
		      .setPositiveButton("OK",
		        new DialogInterface.OnClickListener() {
		          // Left empty on purpose: the builder only needs a listener to create the button.
		          // The real handler is attached after show() so that a click does not close the
		          // dialog automatically.
		          public void onClick(DialogInterface dialog,int id) {
		          }
		        })
		      .setNegativeButton("Cancel",
		        new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog,int id) {
		            dialog.cancel();
		          }
		        });
		    
		    
		    final AlertDialog dialog = alertDialogBuilder.create();
		    // Animation style must be set on the window's attributes before show() for it to
		    // apply.
		    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {

					Window view = ((AlertDialog) dialog).getWindow();
					if(MyActivity.STYLE_APP=="WHITE"){
						view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
					}else{
						view.setBackgroundDrawableResource(R.drawable.dialogstyledark);	
					}

				}
			});
		    dialog.show();
		    
		    // AlertDialog creates its buttons only once it is shown, so this lookup must follow
		    // dialog.show(). The replaced listener keeps the dialog open when validation fails.
		    Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		    theButton.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		            	
		            	try{
		            			// An fs value of 0 means no filesystem button was chosen, so the
		            			// user is told to pick one and the dialog stays open.
		            			if(disCopy.partitions.get(myPart-1).fs != 0){
		            				activity.lockOrientation();
		            				disCopy.partitions.get(myPart-1).setPosition(myPart);
		            				// The partition number is stored on the partition before it is
		            				// passed, with mode 1, to the worker thread. The progress
		            				// dialog is shown and this dialog is closed while the thread
		            				// runs.
		            				ThreadTools asyncTaskCreateModify = new ThreadTools(handler,activity,disCopy.partitions.get(myPart-1), 1);
	                				asyncTaskCreateModify.start();
		            				activity.progDialogFormat.show();
		            				dialog.cancel();
		            			}else{
			                		new Alert(activity).showAlertMyActivity("Info","Select filesystem type.");
			                	}
	                	}catch(Exception error){}
	                  }
		    });
		    
		}catch(Exception e){
			e.printStackTrace();
	    }
	 } 
	 
	 
	 /**
	  * Picks the dark or light device-default theme to match MyActivity.STYLE_APP. The annotation
	  * marks that the two-argument constructor needs API 11.
	  */
	 @TargetApi(11)
		public AlertDialog.Builder buildDialogWithStyle(){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		    if (MyActivity.STYLE_APP=="WHITE")alertDialog = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		    return alertDialog;
		}
	 
	 /**
	  * Sets the seek bar so that progress equals the new partition size. The maximum reaches the
	  * start of the next partition, plus that partition's span when it is empty, or reaches the
	  * disk end when there is no next slot.
	  */
	 private void initSeekBarResize(View promptsView){
		 seekbarPartCreate = (SeekBar)promptsView.findViewById(R.id.seekBarCreate);
		 try{
			 Partition partNext = null;
			 
			 // Partition 4 is the last slot, so it has no following entry to look up.
			 if (partitionNumber != 4)partNext = disCopy.partitions.get(partitionNumber);
			 
			 Boolean nextEmpty = false;
			 Integer emptySpace = 0; // FREE SPACE 
			 
			 if(partNext != null){
				if(partNext.fs == 0){
					 nextEmpty = true;
					 emptySpace =  partNext.end - partNext.start;
				 }
			 }
			 final Boolean NEXT_PART_EMPTY = nextEmpty;

			 Integer totalResize = 0;
			 
			 if (partNext != null){
				// Example: realStart 200 and a next partition at 1000..1500. If that partition is
				// empty, total = 1000 - 200 + 500 = 1300 and max = 1299. If it is in use, total =
				// 800 and max = 799.
				totalResize = partNext.start - Integer.valueOf(realStart) + emptySpace; 
			 }else{
				int totalDiskSize = disCopy.size;
				// Example for the last slot: disk size 2000 and realStart 200 give totalResize
				// 1800 and max 1799.
				totalResize = totalDiskSize - Integer.valueOf(realStart) + emptySpace;
			 }
			 
			seekbarPartCreate.setMax(totalResize-1);
			
			int initValue = Integer.valueOf(realEnd) - Integer.valueOf(realStart);
			
	        // Progress is set before the listener below is registered, so placing the initial
	        // position does not rewrite the partition.
	        seekbarPartCreate.setProgress(initValue);
	        
	        seekbarPartCreate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					Integer sizeResult = progress;
					// New end is the current start plus the chosen size. Example: start 200 and
					// progress 500 give newEnd 700, which is shown in textEnd.
					Integer newEnd = disCopy.partitions.get(partitionNumber-1).start + sizeResult;
					textSize.setText(""+ (sizeResult));
					// setText runs the textEnd watcher at once, which may store 700 as the end.
					// The assignment below then sets the end to newEnd - 1 (699), so the size
					// becomes 499.
					textEnd.setText(""+ newEnd);
					
					//update the active partition
					disCopy.partitions.get(partitionNumber-1).end = newEnd - 1;
					disCopy.partitions.get(partitionNumber-1).size = autoCalculateSize();
					
					if(NEXT_PART_EMPTY){
						//resize next partition
						disCopy.partitions.get(partitionNumber).start = newEnd;
						// An empty following partition begins right at newEnd and keeps its end,
						// so its size shrinks or grows by the same amount the edited partition
						// grew or shrank.
						disCopy.partitions.get(partitionNumber).size = disCopy.partitions.get(partitionNumber).end - disCopy.partitions.get(partitionNumber).start;
					}
					sendToAlertView();	
				}
			});
		 }catch(Exception error){

		}
	 }
	 
	 /**
	  * Snapshot of the original bounds taken from disCopy before any listener can change them.
	  */
	 private void setRealValuesStartEnd(int numPart){
		 realStart = disCopy.partitions.get(numPart-1).start+"";
		 realEnd = disCopy.partitions.get(numPart-1).end+"";
	 }
	 
	 /**
	  * Binds the start, end and size fields and adds watchers. Each watcher validates its field,
	  * shows end minus start as the size, updates disCopy and redraws.
	  */
	 private void initLabelsDialogModify(View view){
			try{				
				
				textInit = (EditText) view.findViewById(R.id.editTextInitModify);
				textEnd = (EditText) view.findViewById(R.id.editTextEndModify);
				textSize = (TextView) view.findViewById(R.id.editTextSizeModify);
				TitlePartitionModify = (TextView) view.findViewById(R.id.textViewTitlePartitionModify);
				textEnd.setText("9823223423");
				textInit.addTextChangedListener(new TextWatcher(){

					@Override
					public void afterTextChanged(Editable s) {
						try{
							// Non-numeric text makes validateStart return true after its own
							// exception, but the parse on the next line then throws. The catch
							// below leaves the partition unchanged in that case.
							if (validateStart()){
								
								int newStart = new Integer(textInit.getText().toString());
								Integer newSize = Integer.valueOf(textEnd.getText().toString()) - Integer.valueOf(textInit.getText().toString());
								textSize.setText(""+ newSize);
								//generate partition visual from user values
								
								disCopy.partitions.get(partitionNumber-1).start = newStart;
								disCopy.partitions.get(partitionNumber-1).size = autoCalculateSize();
								sendToAlertView();
							}
						}catch(Exception error){
							error.printStackTrace();
						}
						
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						
					}
					
				});
				
				textEnd.addTextChangedListener(new TextWatcher(){

					@Override
					public void afterTextChanged(Editable s) {
						try{
							// Same flow as the start watcher, but bounded by validateEnd and
							// writing the partition's end.
							if (validateEnd()){
								
								int newEnd = new Integer(textEnd.getText().toString());
								Integer newSize = Integer.valueOf(textEnd.getText().toString()) - Integer.valueOf(textInit.getText().toString());
								textSize.setText(""+ newSize);
								//generate partition visual from user values
								disCopy.partitions.get(partitionNumber-1).end = newEnd;
								disCopy.partitions.get(partitionNumber-1).size = autoCalculateSize();
								sendToAlertView();				
							}
						}catch(Exception error){
							error.printStackTrace();
						}
					
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						
					}
					
				});
								
			}catch(Exception e){}
	  }
	  
	    /**
	     * Each button clears all nine, checks itself, and stores a label with its matching type
	     * code on the edited partition before redrawing. This gives radio-group behavior without a
	     * RadioGroup.
	     */
	    private void initRadioButtonsDialogModify(View view){
		   try{
			 
			 	radioFat16  = (RadioButton)  view.findViewById(R.id.radioButtonFat16);
			 	radioFat32  = (RadioButton)  view.findViewById(R.id.radioButtonFat32);
			 	radioExt2   = (RadioButton)  view.findViewById(R.id.radioButtonExt2);
			 	radioExt3   = (RadioButton)  view.findViewById(R.id.radioButtonExt3);
			 	radioExt4   = (RadioButton) view.findViewById(R.id.radioButtonExt4);
			 	radioSwp    = (RadioButton)  view.findViewById(R.id.radioButtonSwap);
			 	radioExFat  = (RadioButton)  view.findViewById(R.id.radioButtonExfat);
			 	radioNtfs   = (RadioButton)  view.findViewById(R.id.radioButtonNtfs);
			 	radioF2fs   = (RadioButton)  view.findViewById(R.id.radioButtonF2fs);
			 
				 
				 radioFat16.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setOffCheckFsModify();
						radioFat16.setChecked(true);
						disCopy.partitions.get(partitionNumber-1).descPartition  = "fat16";
						// Codes parsed from hex strings and the plain integer codes below are
						// stored as they are. setInfoFromPartition compares fs against the same
						// expressions to restore the checked button.
						disCopy.partitions.get(partitionNumber-1).fs = Integer.parseInt("e",16);
						sendToAlertView();
					}
				 });
				 
				 radioFat32.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setOffCheckFsModify();
						radioFat32.setChecked(true);
						disCopy.partitions.get(partitionNumber-1).descPartition  = "fat32";
						disCopy.partitions.get(partitionNumber-1).fs =  Integer.parseInt("c",16);
						sendToAlertView();
					}
				 });
				 
				 radioExt2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setOffCheckFsModify();
						radioExt2.setChecked(true);
						disCopy.partitions.get(partitionNumber-1).descPartition  = "ext2";
						disCopy.partitions.get(partitionNumber-1).fs = Integer.parseInt("83",16);
						sendToAlertView();
					}
				 });
				 
				 radioExt3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setOffCheckFsModify();
						radioExt3.setChecked(true);
						disCopy.partitions.get(partitionNumber-1).descPartition  = "ext3";
						disCopy.partitions.get(partitionNumber-1).fs = 9999;
						sendToAlertView();
					}
				 });
				 
				 radioExt4.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setOffCheckFsModify();
						radioExt4.setChecked(true);
						disCopy.partitions.get(partitionNumber-1).descPartition  = "ext4";
						disCopy.partitions.get(partitionNumber-1).fs = 1000;
						sendToAlertView();
					}
				 });
				 
				 radioSwp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setOffCheckFsModify();
						radioSwp.setChecked(true);
						disCopy.partitions.get(partitionNumber-1).descPartition  = "swap";
						disCopy.partitions.get(partitionNumber-1).fs = Integer.parseInt("82", 16);
						sendToAlertView();
					}
				 });
				 
				 radioExFat.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setOffCheckFsModify();
						radioExFat.setChecked(true);
						disCopy.partitions.get(partitionNumber-1).descPartition  = "exfat";
						disCopy.partitions.get(partitionNumber-1).fs = 8;
						sendToAlertView();
					}
				 });
				 
				 radioNtfs.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setOffCheckFsModify();
						radioNtfs.setChecked(true);
						disCopy.partitions.get(partitionNumber-1).descPartition  = "ntfs";
						disCopy.partitions.get(partitionNumber-1).fs = 7;
						sendToAlertView();
					}
				 });
				 
				 radioF2fs.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setOffCheckFsModify();
							radioF2fs.setChecked(true);
							disCopy.partitions.get(partitionNumber-1).descPartition  = "f2fs";
							disCopy.partitions.get(partitionNumber-1).fs = 1001;
							sendToAlertView();
						}
					 });
			}catch(Exception e){}
		}
	    
	    	
		 /**
		  * Unchecks every filesystem button. The click handlers use it so that only one button
		  * stays checked.
		  */
		 private void setOffCheckFsModify(){
			 try{
				 radioFat16.setChecked(false);
				 radioFat32.setChecked(false);
				 radioExt2.setChecked(false);
				 radioExt3.setChecked(false);
				 radioExt4.setChecked(false);
				 radioSwp.setChecked(false);
				 radioExFat.setChecked(false);
				 radioNtfs.setChecked(false);
				 radioF2fs.setChecked(false);
			 }catch(Exception e){}
		 }
		 
	 /**
	  * Copies the partition's start, end, size and position into the labels and checks the button
	  * whose code equals fs. A code that matches none of the six tests leaves every button
	  * unchecked.
	  */
	 private void setInfoFromPartition(int numPart){
		 try{
			    setOffCheckFsModify();//all false
			 														
			    String start = disCopy.partitions.get(numPart-1).start+"";
				String end = disCopy.partitions.get(numPart-1).end+"";
				String size = disCopy.partitions.get(numPart-1).size+"";
				TitlePartitionModify.setText("Partition  "+disCopy.partitions.get(numPart-1).position);
				int fs = disCopy.partitions.get(numPart-1).fs;
				textInit.setText(start);
				textEnd.setText(end);
				textSize.setText(size);
				
				//Fs:
				if (fs == Integer.parseInt("e",16))radioFat16.setChecked(true);	
				if (fs == Integer.parseInt("c",16))radioFat32.setChecked(true);
				if (fs == Integer.parseInt("83",16))radioExt2.setChecked(true);
				if (fs == 9999)radioExt3.setChecked(true);
				if (fs == 1000)radioExt4.setChecked(true);
				if (fs == Integer.parseInt("82", 16) )radioSwp.setChecked(true);
		 }catch(Exception e){
			 ReportLog.doReport("Alert.showAlert",e);
		 }
	 }
	 
	 /**
	  * Redraw path for every edit. Its width is the screen width minus 8 density-scaled pixels,
	  * and each partition's share is recomputed before PartView is handed disCopy and invalidated.
	  */
	 private void sendToAlertView(){
		try{
			widthDialog = (activity.getWidhtResolution() - (8*Constants.density)); 
			partAlert.widthView = widthDialog.intValue();
			getPercentaje(disCopy.partitions, widthDialog.intValue());
			partAlert.setPartition(disCopy);
			partAlert.invalidate();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	 
	 
	 /**
	  * The edited entry is flagged selected on the copy only. A failure here leaves disCopy null,
	  * so the later steps that use it throw inside their own catch blocks.
	  */
	 private void copySdDisk(){
		 try{
			 disCopy = activity.Sd_disk.copyDisk();
			disCopy.partitions.get(partitionNumber-1).selected = true;
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	 }
	 
	 /**
	  * Sets percentSize on the first four partitions from each size, the disk size and the width
	  * via Utils.getPorcentaje. The loop stops at the first failure, such as a list with fewer
	  * than four entries.
	  */
	 public void getPercentaje(List<Partition> parts,int width){
			for (int id =0; id<4;id++){
				try{
					parts.get(id).setPercentSize(utils.getPorcentaje(parts.get(id).getSize(), disCopy.size, width));
				}catch(Exception e){
					e.printStackTrace();
					break;
				}
			}
		}
	 
	 /**
	  * Rejects a size whose end, start + size, would reach the next partition's start. Example:
	  * start 200, size 800 and next start 1000 give 1000 >= 1000, so false. With no next
	  * partition, or on a parse error, it returns true.
	  */
	 private boolean validateSize(){
			try{
				Parted parted = new Parted();
				Partition next = parted.getNextPartition(disCopy, partitionNumber);
				if (next != null){
					int startActual  = disCopy.partitions.get(partitionNumber-1).start;
					int sizeTextLabel = Integer.parseInt(textSize.getText().toString());
					int total = startActual + sizeTextLabel;
					if (total >= next.start)return false;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return true;
		}
	 
	 /**
	  * Example: previous end 199 and own end 999. Then 200 passes, while 199 and 999 are rejected.
	  * A parse error is caught and yields true.
	  */
	 private boolean validateStart(){
			try{
					Parted parted = new Parted();
					Partition before = parted.getBeforePartition(disCopy, partitionNumber);
					if (before != null){
						// The start must lie after the previous partition's end and before this
						// partition's end; the first is checked only when a previous partition exists.
						if (Integer.parseInt(textInit.getText().toString()) <= before.end)return false;
					}
					if (Integer.parseInt(textInit.getText().toString()) >= disCopy.partitions.get(partitionNumber-1).end)return false;
				}catch(Exception e){
					e.printStackTrace();
				}
				
			return true;
		}
	 
	 /**
	  * The end must be greater than the partition's own start. It must also be below the next
	  * partition's start, or below the disk size when no next partition exists. Example: start 200
	  * and next start 1000 accept 201..999.
	  */
	 private boolean validateEnd(){
			try{
				Parted parted = new Parted();
				Partition next = parted.getNextPartition(disCopy, partitionNumber);
				if (next != null){
					if( Integer.parseInt(textEnd.getText().toString()) >= next.start)return false;
					if (Integer.parseInt(textEnd.getText().toString()) <= disCopy.partitions.get(partitionNumber-1).start)return false;
				}else{
					if( Integer.parseInt(textEnd.getText().toString()) >= disCopy.size)return false;
					if( Integer.parseInt(textEnd.getText().toString()) <= disCopy.partitions.get(partitionNumber-1).start)return false;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
				
			return true;
		}
	 
	/* get size from start and end*/
	 private int autoCalculateSize(){
 		// Size is end minus start with no +1. Example: start 200 and end 699 give 499. Returns 0
 		// if the lookup throws.
 		int size = 0;
 		try{
	 			size = disCopy.partitions.get(partitionNumber-1).end - disCopy.partitions.get(partitionNumber-1).start;
 		}catch(Exception e){
 			e.printStackTrace();
 		}
 		return size;
 	}
	 
	 /* get end from start and size*/
	 private int autoCalculateEnd(){
		 	// Inverse of autoCalculateSize: start 200 and size 499 give end 699. Returns 0 on
		 	// failure.
		 	int end = 0;
		 	try{
	 			end = disCopy.partitions.get(partitionNumber-1).start + disCopy.partitions.get(partitionNumber-1).size;
		 	}catch(Exception e){
		 		e.printStackTrace();
		 	}
		 	return end;
		 }
}
