/*
 * Shows a dialog for changing the start and end of one partition on a working copy of the
 * activity's disk, and draws the result live in a PartView. showDialogResize wires the parts in a
 * fixed order: copy the disk, remember the original bounds, bind the fields, set up the seek bar,
 * fill in the partition's values, then draw. Seek bar moves and keyboard edits both write start,
 * end and size into disCopy and redraw it. validateStart and validateEnd check the text fields
 * against the neighbouring partitions and the disk size. A ThreadTools worker is started with the
 * typed start and end only when OK passes both checks, and then the dialog is closed.
 */
package com.ralvatro.WelmeVik;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class AlertResize{
	/**
	 * Its progress is the partition length counted from realStart, so the new end is realStart
	 * plus progress.
	 */
	SeekBar seekbarPartResize;

	TextView TitlePartitionModify;
	EditText textInit;
	EditText textEnd;
	TextView textSize;
	
	CheckBox radioFat16;
	CheckBox radioFat32;
	CheckBox radioExt2;
	CheckBox radioExt3;
	CheckBox radioExt4;	
	CheckBox radioSwp;	
	
	/**
	 * Working disk that every edit in this dialog changes and that the PartView draws; copySdDisk
	 * sets it.
	 */
	Disk disCopy;	
	boolean noLookPreferences=true;
	
	/**
	 * 1-based partition number: disCopy.partitions is read at partitionNumber - 1 for this
	 * partition and at partitionNumber for the one after it.
	 */
	int partitionNumber=0;

	/**
	 * Start and end as they were when the dialog opened, kept as text; they are the seek bar
	 * origin and the values a field falls back to after a failed check.
	 */
	String realStart;
	String realEnd;
	//---------------------------------------------------------------------
	//new PartView elements...
	SharedPreferences mPrefs;
	MyActivity activity;
	/**
	 * PartView inside the dialog layout that draws disCopy.
	 */
	PartView partAlert;
	View viewAlert;
	Handler handler;
	/**
	 * Drawing width in pixels, recomputed on every redraw.
	 */
	Float widthDialog;
	Utils utils;
	//------------------------------------------------------------------
	/*
	 * Constructor
	 */
	public AlertResize(MyActivity myActivity,Handler myhandler) {
		activity=myActivity;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The handler is passed on to the resize thread started from the OK button.
		handler=myhandler;
	}

	//---------------------------------------------------------------------
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AlertDialog.Builder buildDialogWithStyle(){
	
		// Dark device-default theme, switched to the light one when STYLE_APP is the "WHITE"
		// string, compared with ==.
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		if(activity.STYLE_APP == "WHITE"){
			alertDialog=new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		return alertDialog;
	}
//---------------------------------------------------------------------
	public void showDialogResize(final int part){
//copy the original partition in other variable.
		try {
			
			LayoutInflater li = LayoutInflater.from(activity);
			View promptsView = li.inflate(R.layout.toolsresize, null);
			viewAlert=promptsView; //save the view in a global
				
			AlertDialog.Builder alertDialogBuilderResize = new AlertDialog.Builder(activity);
			// Themed builder only for the Holo style; otherwise the plain builder made above is
			// kept.
			if(MyActivity.isStyleHolo()) alertDialogBuilderResize=buildDialogWithStyle();
			
			alertDialogBuilderResize.setView(promptsView);
			partAlert=(PartView)promptsView.findViewById(R.id.PrintViewModify);
			// utils must exist before sendToAlertView, because its getPercentaje call uses it.
			utils=new Utils();
			partitionNumber=part;
			// Order matters here. disCopy must exist before the original bounds are read. The text
			// fields must be bound before the seek bar listener or setInfoFromPartition write to
			// them. setInfoFromPartition also replaces the placeholder end text set in
			// initLabelsDialogModify.
			copySdDisk();
			initRadioButtonsDialogModify(promptsView);

			setRealValuesStartEnd(partitionNumber); 

			initLabelsDialogModify(promptsView);

			initSeekBarResize(promptsView);
			
			setInfoFromPartition(part);			
			// Draws the partition map once before the dialog appears.
			sendToAlertView();

			alertDialogBuilderResize
				.setCancelable(false)
				.setPositiveButton("OK",
				  new DialogInterface.OnClickListener() {
				    // Left empty; the handler that does the work replaces this one on the real
				    // button after show().
				    public void onClick(DialogInterface dialog,int id) {
				 	}
			    })
			  .setNegativeButton("Cancel",
			    new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,int id) {
					    dialog.cancel();
					  }
				  });
			
			// create alert dialog
			activity.dialogResize = alertDialogBuilderResize.create();
//to add some animations
			WindowManager.LayoutParams wmlp=activity.dialogResize.getWindow().getAttributes();
			
			// The animation style goes into the window attributes before the dialog is shown.
			wmlp.windowAnimations =R.style.DialogAnimation;
			// The window background is set once the dialog is shown: light for the "WHITE" style,
			// dark otherwise.
			activity.dialogResize.setOnShowListener(new DialogInterface.OnShowListener(){
				@Override
				public void onShow(DialogInterface dialog) {
						Window view=((AlertDialog)dialog).getWindow();
							if(MyActivity.STYLE_APP == "WHITE"){
								view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
							}else{
								view.setBackgroundDrawableResource(R.drawable.dialogstyledark);
							}
						}
					});
			
			activity.dialogResize.show();
			
//prevent the dialog to be closed when press a button
			activity.dialogResize.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
					try{
						
						// The && runs the end check first, so a bad end shows only its own error
						// and the start is not checked. Any failure keeps the dialog open with the
						// user's values.
						if (validateEnd() && validateStart()) {

							
							// The thread gets the partition from a fresh copy of Sd_disk, not from
							// disCopy, so the edits reach it only through the typed start and end
							// strings.
							Disk origDisk=activity.Sd_disk.copyDisk();
							
							ThreadTools threadResize=new ThreadTools(handler ,activity ,
									origDisk.partitions.get(part-1), part, 3, 
									textInit.getText().toString(),textEnd.getText().toString());

							threadResize.start();
							
							// After the thread starts, dialog 1 of the activity is shown and this
							// dialog is closed.
							activity.showDialog(1);

							activity.dialogResize.cancel();
						}
					}catch(Exception e){
					}
					}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

//------------------------------------------------------------------------------
	private void initSeekBarResize(View promptsView) {
		seekbarPartResize=(SeekBar)promptsView.findViewById(R.id.seekBarResize);

		// final so that the seek bar listener below can read it.
		final Boolean NEXT_PART_EMPTY;

		// Any exception in this block, such as an index outside the partition list, is swallowed
		// and leaves the seek bar without a listener.
		try{
			
			Partition partNext=null;
			// Partition 4 is treated as the last one and has no next slot; for the others,
			// get(partitionNumber) is the slot that follows.
			if(partitionNumber!=4) partNext=disCopy.partitions.get(partitionNumber);
			Boolean nextEmpty=false;
			Integer emptySpace=0;
			if(partNext!=null){
				// A next slot with fs 0 counts as empty, and its size is added to the room the
				// seek bar may grow into.
				if(partNext.fs==0x0){
					nextEmpty=true;
					emptySpace=partNext.size;
				}
			}

			NEXT_PART_EMPTY=nextEmpty;

			Integer SEEKBAR_PARTITION_SIZE=0;
					
			Integer totalResize;
			// The range is the gap up to the next partition's start, or up to the disk size, plus
			// any empty next slot. Example: realStart 100 and an empty next slot starting at 500
			// with size 300 give 700, so the max is 699 and the end field can reach 799.
			if (partNext != null)
				totalResize = (partNext.start - Integer.valueOf(realStart)
						+ emptySpace);
			else {
				totalResize = (disCopy.size - Integer.valueOf(realStart) + emptySpace);
			}
			seekbarPartResize.setMax(totalResize - 1);
			// Progress is set before the listener is attached, so this first value does not
			// rewrite disCopy.
			seekbarPartResize.setProgress(Integer.valueOf(realEnd) - Integer.valueOf(realStart));

			seekbarPartResize
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						public void onProgressChanged(SeekBar seekBar,
								int progressValue, boolean fromUser) {

							// Example: realStart 100 and progress 200 show size 200 and end 300 in
							// the fields, while disCopy gets end 299 and size 199 from
							// autoCalculateSize.
							Integer newSize = progressValue;
							Integer newEnd = Integer.valueOf(realStart)
									+ newSize;
							textSize.setText("" + newSize);
							textEnd.setText("" + newEnd);
							disCopy.partitions.get(partitionNumber - 1).start = Integer
									.valueOf(realStart);
							disCopy.partitions.get(partitionNumber - 1).end = newEnd - 1;
							disCopy.partitions.get(partitionNumber - 1).size = autoCalculateSize();

							// When the next slot is empty, its start follows the new end, so it
							// shrinks or grows as this partition changes; its size is its end
							// minus that start.
							if (NEXT_PART_EMPTY) {
								disCopy.partitions.get(partitionNumber).start = newEnd;
								disCopy.partitions.get(partitionNumber).size = disCopy.partitions
										.get(partitionNumber).end
										- disCopy.partitions
												.get(partitionNumber).start;
							}

							sendToAlertView();
						}
					});
		}catch (Exception e) {
		}
	}
//------------------------------------------------------------------------------
	private void setRealValuesStartEnd(int numPart) {
//save the start and end value here, for future check's
		realStart=""+disCopy.partitions.get(numPart-1).start;
		realEnd=""+disCopy.partitions.get(numPart-1).end;
	}
//------------------------------------------------------------------------------
	private void initLabelsDialogModify(View view) {
		try{
			textInit=(EditText)view.findViewById(R.id.editTextInitModify);
			textEnd=(EditText)view.findViewById(R.id.editTextEndModify);
			textSize=(TextView)view.findViewById(R.id.editTextSizeModify);
			TitlePartitionModify=(TextView)view.findViewById(R.id.textViewTitlePartitionModify);
			textEnd.setText("9823223423");

			//-------------------------------------------
			textInit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				  // Exceptions from non-numeric text are caught and ignored, so whatever was
				  // written before the failing line stays.
				  try{	
					  
					int newStart;
						// A rejected start, for which validateStart has already shown a toast, is
						// replaced by the original start.
						if(validateStart()){
							newStart=new Integer(textInit.getText().toString());
			                	
						}else{
							textInit.setText(realStart);
							newStart=Integer.parseInt(realStart);	
			                		                	
						}
						// The label size is end text minus start text, e.g. 300 - 100 = 200;
						// disCopy's size is recomputed from its stored end and start.
						Integer newSize=Integer.valueOf(textEnd.getText().toString())-Integer.valueOf(textInit.getText().toString());
						textSize.setText(""+newSize);
						disCopy.partitions.get(partitionNumber-1).start=newStart;
						disCopy.partitions.get(partitionNumber-1).size=autoCalculateSize();
						
		                sendToAlertView();
				  }catch(Exception e){}
		        // Returning false leaves the action unconsumed, so the default handling still
		        // runs.
		        return false;
		        }
			});

			textEnd.setOnEditorActionListener(new EditText.OnEditorActionListener() {

		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            	try{
						int newEnd;	
						// A valid end is written to disCopy and drawn at once; an invalid one puts
						// the original end back into the field.
						if(validateEnd()){
		                	newEnd=new Integer(textEnd.getText().toString());
		                	disCopy.partitions.get(partitionNumber-1).end=newEnd;
		                	disCopy.partitions.get(partitionNumber-1).size=autoCalculateSize();
		                	sendToAlertView();
						}else{
							Parted parted=new Parted();
							parted.getNextPartition(disCopy, partitionNumber);
							textEnd.setText(realEnd);
		                	
							newEnd=Integer.parseInt(realEnd);	
						}
						Integer newSize=Integer.valueOf(textEnd.getText().toString())-Integer.valueOf(textInit.getText().toString());
						textSize.setText(""+newSize);
						// Both branches then write newEnd again and recompute the size, so after a
						// rejection disCopy's end goes back to realEnd.
						disCopy.partitions.get(partitionNumber-1).end=newEnd;
						disCopy.partitions.get(partitionNumber-1).size=autoCalculateSize();
		                sendToAlertView();
		            	}catch(Exception e){}
		        return false;
		        }
			});

			
		}catch(Exception e){}
	}
//------------------------------------------------------------------------------
	private void initRadioButtonsDialogModify(View view){
        // Binds the six file-system boxes, which only display the partition's type.
        try{
//------------       
			radioFat16=(CheckBox)view.findViewById(R.id.radioButtonFat16);
			radioFat32=(CheckBox)view.findViewById(R.id.radioButtonFat32);
			radioExt2=(CheckBox)view.findViewById(R.id.radioButtonExt2);
			radioExt3=(CheckBox)view.findViewById(R.id.radioButtonExt3);
			radioExt4=(CheckBox)view.findViewById(R.id.radioButtonExt4);
			radioSwp=(CheckBox)view.findViewById(R.id.radioButtonSwap);
//------------
    
        }catch(Exception e){}
	}
//------------------------------------------------------------------------------
	private void setOffCheckFsModify(){
        try{
			radioFat16.setChecked(false);
			radioFat32.setChecked(false);
			radioExt2.setChecked(false);
			radioExt3.setChecked(false);
			radioExt4.setChecked(false);
			radioSwp.setChecked(false);

			// Made unclickable so the type cannot be changed in this dialog.
			radioFat16.setClickable(false);
			radioFat32.setClickable(false);
			radioExt2.setClickable(false);
			radioExt3.setClickable(false);
			radioExt4.setClickable(false);
			radioSwp.setClickable(false);
        }catch(Exception e){}
	}
//------------------------------------------------------------------------------
	private void setInfoFromPartition(int numPart) {
		try {
				
            // All boxes are cleared first, so at most the one matching fs ends up checked.
            setOffCheckFsModify();
			String start=""+disCopy.partitions.get(numPart-1).start;
			String end=""+disCopy.partitions.get(numPart-1).end;
			String size=(""+disCopy.partitions.get(numPart-1).size);
			TitlePartitionModify.setText("Partition  "+disCopy.partitions.get(numPart-1).position);
			int fs=disCopy.partitions.get(numPart-1).fs;
//***
			textInit.setText(start);
			textEnd.setText(end);
			textSize.setText(size);
//**
			if(fs==Integer.parseInt("e", 16)){
				radioFat16.setChecked(true);
			}
			if(fs==Integer.parseInt("c", 16)){
				radioFat32.setChecked(true);
			}
			if(fs==Integer.parseInt("83", 16)){
				radioExt2.setChecked(true);
			}
			if(fs==9999){
				radioExt3.setChecked(true);
			}
			if(fs==1000){
				radioExt4.setChecked(true);
			}
			if(fs==Integer.parseInt("82", 16)){
				radioSwp.setChecked(true);
			}
			

		}catch(Exception e){
			// Failures are logged under the tag Alert.showAlert and are not rethrown.
			ReportLog.doReport("Alert.showAlert", e);

		}
	}
//------------------------------------------------------------------------------
	private void sendToAlertView(){
		try {
			// Screen width less 8 dp in pixels; e.g. 1080 px at density 3 gives 1080 - 24 = 1056.
			widthDialog = activity.getWidhtResolution() - (8.0F * Constants.density);
			partAlert.widthView = widthDialog.intValue();
			// Percent sizes must be set before the view gets the disk and is invalidated.
			getPercentaje(disCopy.partitions, widthDialog.intValue());
			partAlert.setPartition(disCopy);
			partAlert.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
//------------------------------------------------------------------------------
	private void copySdDisk(){
		try {
		  // All edits go to the object returned by copyDisk, not to Sd_disk directly, and the
		  // edited partition is flagged selected in it.
		  disCopy = activity.Sd_disk.copyDisk();
		  disCopy.partitions.get(partitionNumber-1).selected=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
//------------------------------------------------------------------------------
	public void getPercentaje(List<Partition> partitions,int widthDialog){
		
		try {
			// Exactly four entries are updated; a shorter list throws and is caught after the
			// earlier ones are set. Each value comes from utils.getPorcentaje using the partition
			// size, the disk size and the width in pixels.
			for (int i = 0; i < 4; i++) {
				partitions.get(i).setPercentSize(utils.getPorcentaje(partitions.get(i).getSize(), disCopy.size, widthDialog));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
//------------------------------------------------------------------------------
	private boolean validateSize(){
		  try{//validateSize()
		  Parted parted=new Parted();
			Partition nextPart=parted.getNextPartition(disCopy, partitionNumber);
			if(nextPart!=null){
				int startActual=disCopy.partitions.get(partitionNumber-1).start;
				int sizeTextLabel=Integer.parseInt(textSize.getText().toString());
					int total=startActual+sizeTextLabel;
					if(total>=nextPart.start){
						return false;
					}else{
						return true;
					}		
			}
			return true;
		  }catch(Exception e){
		  	e.printStackTrace();
		  	return true;
		  }
	}
//------------------------------------------------------------------------------
	private boolean validateStart(){
		  try{//validateStart()
			  
			Parted parted=new Parted();
			// The start may equal the previous partition's end but not go below it, and it must be
			// lower than the end field.
			Partition beforePart=parted.getBeforePartition(disCopy, partitionNumber);
			
			if(textInit.getText().toString().equals("")){
				Toast.makeText(activity, "ERROR: Null values are not accepted.", Toast.LENGTH_LONG).show();
				return false;
			}
			
			if(beforePart!=null){
				if(Integer.parseInt(textInit.getText().toString())<beforePart.end){
					Toast.makeText(activity, "ERROR: You are overwriting the previous partition.", Toast.LENGTH_LONG).show();
					return false;
				}
				 
			}
			// A non-numeric field throws here. The exception is printed and the method returns
			// false.
			if(Integer.parseInt(textInit.getText().toString())>=
					Integer.parseInt(textEnd.getText().toString())){
				Toast.makeText(activity, "ERROR: The init can\u00b4t be greater or equal than the end.", Toast.LENGTH_LONG).show();
				return false;
			}

		  }catch(Exception e){
		  	e.printStackTrace();
		  	return false;
		  }
		return true;
	}
//------------------------------------------------------------------------------
	private boolean validateEnd(){
		  try{//validateEnd
		  Parted parted=new Parted();
			// With a next partition, the end must stay below its start; for the last one, below
			// the disk size. In both cases the end must exceed the start stored in disCopy, not
			// the start field. Example: a next start of 500 accepts 499 and rejects 500.
			Partition nextPart=parted.getNextPartition(disCopy, partitionNumber);
			
				
			if(textEnd.getText().toString().equals("")){
				Toast.makeText(activity, "ERROR: Null values are not accepted.", Toast.LENGTH_LONG).show();
				
				return false;
			}
			
			if(nextPart!=null){ 
				if(Integer.parseInt(textEnd.getText().toString())>=nextPart.start){
					Toast.makeText(activity, "ERROR: You are overwriting the next partition!", Toast.LENGTH_LONG).show();
					return false;
				}//second check
				if(Integer.parseInt(textEnd.getText().toString())<=disCopy.partitions.get(partitionNumber-1).start){
					Toast.makeText(activity, "ERROR: The end can\u00b4t be lower or equal than the init!", Toast.LENGTH_LONG).show();
					return false;
				}
			}else{//Última partición.
				if(Integer.parseInt(textEnd.getText().toString())>=disCopy.size){
					Toast.makeText(activity, "ERROR: The new size is larger than the total size!", Toast.LENGTH_LONG).show();
					return false;
				}//second check
				if(Integer.parseInt(textEnd.getText().toString())<=disCopy.partitions.get(partitionNumber-1).start){
					Toast.makeText(activity, "ERROR: The end can\u00b4t be lower or equal than the init!", Toast.LENGTH_LONG).show();
					return false;
				}
			}
		  }catch(Exception e){
			  	e.printStackTrace();
			  	return false;
 			}
		return true;
	}
//------------------------------------------------------------------------------	
	private int autoCalculateSize(){
		int newSize=0;
		try{
			// End minus start of the stored partition, e.g. 100 to 299 gives 199; the result is 0
			// if the lookup throws.
			newSize=disCopy.partitions.get(partitionNumber-1).end-
					disCopy.partitions.get(partitionNumber-1).start;
		}catch(Exception e){
			e.printStackTrace();
		}
		 return newSize;
	 }
//------------------------------------------------------------------------------	
	private int autoCalculateEnd(){
		int end=0;
		try{
			end=disCopy.partitions.get(partitionNumber-1).start+
					disCopy.partitions.get(partitionNumber-1).size;
		}catch(Exception e){
			e.printStackTrace();
		}
		 return end;
	 }
//------------------------------------------------------------------------------
}
