package com.ralvatro.WelmeVik;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.Iterator;

/**
 * Each constructor sets exactly one of the three activity fields. Every dialog method here uses
 * activity, so they are meant for an instance built from MyActivity. The other instances leave
 * activity null.
 */
public class Alert {
      
        MyActivity activity;        
        LoadActivity loadActivity;
        intro introActivity;
        SharedPreferences mPrefs;
        boolean noLookPreferences = true;
    		
	/**
	 * All three constructors read preferences from the default SharedPreferences of the given
	 * context.
	 */
	public  Alert(LoadActivity myLoadActivity){		
		loadActivity = myLoadActivity;
                mPrefs = PreferenceManager.getDefaultSharedPreferences(loadActivity);
	}
    public  Alert(MyActivity myActivity){		
		activity = myActivity;
                mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}        
    public  Alert(intro myIntroActivity){		
		introActivity = myIntroActivity;
                mPrefs = PreferenceManager.getDefaultSharedPreferences(introActivity);
	}        
        
    //---------------------------------------------------------------------------------------------------------------
    public void makeSizeDialog(int part) {  
        // The final copy lets the OK listener see which seekbar to update after this method
        // returns.
        final int myPart=part;        
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.userdialogsizetype, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        if(MyActivity.isStyleHolo())
        alertDialogBuilder=buildDialogWithStyle();
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle(R.string.MSG_SIZE);        
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        // Values from 1 to 4 prefill the field with that seekbar's current progress. Any other
        // value leaves it empty, and OK then changes nothing.
        if(part==1)userInput.setText(String.valueOf(activity.seekbarPart1.getProgress()));
        if(part==2)userInput.setText(String.valueOf(activity.seekbarPart2.getProgress()));
        if(part==3)userInput.setText(String.valueOf(activity.seekbarPart3.getProgress()));
        if(part==4)userInput.setText(String.valueOf(activity.seekbarPart4.getProgress()));
        // The dialog cannot be dismissed with back or an outside touch, so only OK or Cancel
        // closes it.
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
                        public void onClick(DialogInterface dialog, int id) {
                        // Empty or non-numeric input makes Integer.valueOf throw. The catch drops
                        // it and leaves the seekbar unchanged. setProgress also clamps values
                        // outside the bar's range.
                        try{
                                switch(myPart){
                                    case 1:activity.seekbarPart1.setProgress(Integer.valueOf(userInput.getText().toString()));
                                    break;    
                                    case 2:activity.seekbarPart2.setProgress(Integer.valueOf(userInput.getText().toString()));
                                    break;
                                    case 3:
                                        activity.seekbarPart3.setProgress(Integer.valueOf(userInput.getText().toString()));
                                    break;
                                    case 4:activity.seekbarPart4.setProgress(Integer.valueOf(userInput.getText().toString()));
                                    break;    
                                }                                       
                        }catch(Exception e){}                        
            }
        })
        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
            }
        });       
        AlertDialog alertDialogvar = alertDialogBuilder.create();
        alertDialogvar.setOnShowListener( new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            // The background is set in onShow because the window's decor exists only once the
            // dialog is shown. It is chosen from STYLE_APP at that moment.
            Window view = ((AlertDialog) dialog).getWindow();            
            if(MyActivity.STYLE_APP=="WHITE")view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
            else view.setBackgroundDrawableResource(R.drawable.dialogstyledark);
        }
        });
                alertDialogvar.show();   
         
            }//end
    //---------------------------------------------------------------------------------------------------------------        
    public void makeReport(){
			try{
			     // This reads activity.disk, while the format and upgrade dialogs use
			     // activity.Sd_disk.
			     Iterator<Partition> iter = activity.disk.partitions.iterator();					
                             // The report string is rebuilt from scratch on each call, so repeated
                             // calls do not pile up text.
                             activity.report=activity.getString(R.string.MSG_WARNING_DESTROY);
                             activity.report+="----------------------";
			// With no partitions, the report holds only the warning, the two separator lines and
			// the continue message.
			while (iter.hasNext()) {
				Partition myPart=(Partition) iter.next();
				String fs=activity.parted.getNameFs(myPart.getFs());
				activity.report+="\nPart: "+myPart.getPosition()+"";
				activity.report+="\n     \u00B7FS: "+fs+"";
				// Each partition adds three lines. For example, partition 2 of 512 MB adds "Part:
				// 2", its filesystem name, and the size line ending in "512 MB".
				activity.report+="\n     \u00B7"+activity.getString(R.string.MSG_SIZE)+": "+myPart.getSize()+" MB"+"";				 
			    
                        }
                        activity.report+="\n-----------------------\n";   
                        activity.report+=activity.getString(R.string.MSG_CONTINUE);
			}//end
			catch(Exception e){
			// A failure here leaves activity.report partly built.
			ReportLog.doReport("Alert.makeReport",e);
		}
	}		
    //----------------ALERT----------------------------------------------------------------------------------------        
    public void showAlertMyActivity(String title,String message ){		
			try{
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            if(MyActivity.isStyleHolo())
                            alert=buildDialogWithStyle();
                            alert.setTitle(title);
                            alert.setMessage(message);
                            alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                    // OK triggers reload2 on the activity. The dialog is
                                    // cancelable, so dismissing it another way skips the reload.
                                    activity.reload2();
                            }
                            });
                                AlertDialog dialog=alert.create();
                                // The animation is set on the window attributes after create() and
                                // before show(), so it applies to the first appearance.
                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;   
                                dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    Window view = ((AlertDialog) dialog).getWindow();
                                    if(MyActivity.STYLE_APP=="WHITE")view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                                    else view.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                                }
                                });
                                dialog.show();                                      
                                }catch(Exception e){				
				ReportLog.doReport("Alert.showAlert",e);
			}		
	}//end
 //----------------ALERT This alert make partitions --------------------------------------------------------------------------------------        
    public void showAlertMakePartitions(String title,String message){		
			try{
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        if(MyActivity.isStyleHolo())
                            alert=buildDialogWithStyle();
			alert.setTitle(title);
			alert.setMessage(message);
			alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int id) {
					// Only OK applies the disk changes. Cancel and back leave the disk as it is.
					activity.onApplyChangesDisk();
			  }
			});
                        alert.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
                        @Override
			public void onClick(DialogInterface dialog, int id) {		
				
			  }
			});
                                AlertDialog dialog=alert.create();
                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;     
                                dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    Window view = ((AlertDialog) dialog).getWindow();
                                    if(MyActivity.STYLE_APP=="WHITE")view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                                    else view.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                                }
                                });
                                dialog.show();                                                                                                                                     

				}catch(Exception e){
				ReportLog.doReport("Alert.showAlertMakePartitions",e);
			}		
	}//end

 //----------------Choice type format partition--------------------------------------------------------------------------------------        
    public void showAlertChoiceExtFormatType(){		

                    try{
                    LayoutInflater li = LayoutInflater.from(activity);
                    View promptsView = li.inflate(R.layout.formatext, null);
                    AlertDialog.Builder alertDialogBuilderChoiceFormat = new AlertDialog.Builder(activity);
                    if(MyActivity.isStyleHolo())
                        alertDialogBuilderChoiceFormat=buildDialogWithStyle();
                    alertDialogBuilderChoiceFormat.setView(promptsView);                    
                    // These views are looked up on the inflated layout before the dialog is
                    // created. The click handler reads their checked state later through the final
                    // references.
                    final RadioButton radioButtonExt3 = (RadioButton) promptsView.findViewById(R.id.radioButtonExt3);
                    final RadioButton radioButtonExt4 = (RadioButton) promptsView.findViewById(R.id.radioButtonExt4);
                    alertDialogBuilderChoiceFormat.setTitle("Format partition");
                    alertDialogBuilderChoiceFormat.setPositiveButton(activity.getString(R.string.MSG_OK),
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String descFormat="ext2"; 
                            // The hex string "83" parses to 131. This is the code kept when
                            // neither ext3 nor ext4 is checked, with the description left as
                            // "ext2".
                            int fsCode=Integer.valueOf("83",16);
                                // Both checks run in order, so if both buttons were checked the
                                // ext4 assignment on the next line wins.
                                if(radioButtonExt3.isChecked()==true) {descFormat="ext3";fsCode=9999;}
                                if(radioButtonExt4.isChecked()==true) {descFormat="ext4";fsCode=1000;}
                                // NUM_PARTITION_CHECKED is one-based, so 1 selects index 0 of
                                // Sd_disk.partitions. A value of 0 or one past the list size
                                // throws here, and the catch around the builder does not cover
                                // this click handler.
                                Partition part=activity.Sd_disk.partitions.get(Constants.NUM_PARTITION_CHECKED-1);   
                                // The chosen code and description are written into the shared
                                // Partition object before the thread starts. ThreadTools therefore
                                // reads the updated fields.
                                part.fs=fsCode;
                                part.descPartition=descFormat;
                                // Orientation is locked before the background work starts. A
                                // rotation would otherwise recreate the activity while the thread
                                // still reports to activity.handlerTools.
                                activity.lockOrientation();//lock orientation
                                ThreadTools threadFormat = new ThreadTools(activity.handlerTools, 
                                activity, 
                                part,//partition
                                2);//format
                                threadFormat.start();
                                // The progress dialog is shown after start(), so the thread is
                                // already running when it appears.
                                activity.progDialogFormat.show();         
                        }
                        });
                       //----------------------------
                        alertDialogBuilderChoiceFormat.setNegativeButton(activity.getString(R.string.MSG_CANCEL),
                          new DialogInterface.OnClickListener() {
                          // Cancel only dismisses the dialog. The partition fields are left
                          // untouched because they are set only on OK.
                          public void onClick(DialogInterface dialog,int id) {//cancel item
                              dialog.dismiss();
                          }
                          });
                                AlertDialog alertDialogChoiceFormat = alertDialogBuilderChoiceFormat.create();
                                {
                                    alertDialogChoiceFormat.setOnShowListener( new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        Window view = ((AlertDialog) dialog).getWindow();
                                        if(MyActivity.STYLE_APP=="WHITE")view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                                        else view.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                                    }
                                    });
                                }
                            
                            alertDialogChoiceFormat.show();                                         
        }catch(Exception e){
            ReportLog.doReport("Alert.showAlert",e);
    	}		
}//end
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)  
  public AlertDialog.Builder buildDialogWithStyle(){
        // The integer passed as the second argument selects a dialog theme. The light style swaps
        // 4 for 5. The two-argument Builder constructor needs HONEYCOMB, which the annotation
        // declares.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity,4);
        // The first builder is always created and is replaced only for the WHITE style.
        if(MyActivity.STYLE_APP=="WHITE")alertDialog = new AlertDialog.Builder(activity,5);   
        return alertDialog;
  }
 //----------------Choice type upgrade partition--------------------------------------------------------------------------------------        
    public void showAlertChoiceExtUpgrade(){		

                    try{
                    LayoutInflater li = LayoutInflater.from(activity);
                    View promptsView = li.inflate(R.layout.upgrade, null);
                    AlertDialog.Builder alertDialogBuilderChoiceFormat = new AlertDialog.Builder(activity);
                    if(MyActivity.isStyleHolo())
                        alertDialogBuilderChoiceFormat=buildDialogWithStyle();
                    alertDialogBuilderChoiceFormat.setView(promptsView);                    
                    // The upgrade layout supplies only an ext4 option. Any other state falls back
                    // to ext3.
                    final RadioButton radioButtonExt4 = (RadioButton) promptsView.findViewById(R.id.radioButtonExt4);
                    alertDialogBuilderChoiceFormat.setTitle("Upgrade partition.");
                    alertDialogBuilderChoiceFormat.setPositiveButton(activity.getString(R.string.MSG_OK),
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String descFormat="ext3"; 
                            // The upgrade defaults to ext3 with code 9999. Only a checked ext4
                            // button switches it to ext4 with code 1000.
                            int fsCode=9999;
                                if(radioButtonExt4.isChecked()==true) {descFormat="ext4";fsCode=1000;}
                                Partition part=activity.Sd_disk.partitions.get(Constants.NUM_PARTITION_CHECKED-1);   
                                // Only the upgrade_ fields are set here, so fs and descPartition
                                // keep their current values during the upgrade.
                                part.upgrade_fs=fsCode;
                                part.upgrade_descPartition=descFormat;

                                activity.lockOrientation();//lock orientation
                                ThreadTools threadFormat = new ThreadTools(activity.handlerTools, 
                                activity, 
                                part,//partition
                                4);//upgrade
                                threadFormat.start();

                                // The activity's managed dialog with id 1 gives progress feedback
                                // here, unlike the format path, which uses progDialogFormat.
                                activity.myself.showDialog(1);
                        }
                        });
                       //----------------------------
                        alertDialogBuilderChoiceFormat.setNegativeButton(activity.getString(R.string.MSG_CANCEL),
                          new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog,int id) {//cancel item
                              dialog.dismiss();
                          }
                          });
                                AlertDialog alertDialogChoice2 = alertDialogBuilderChoiceFormat.create();
                                alertDialogChoice2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;    
                                alertDialogChoice2.setOnShowListener( new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    Window view = ((AlertDialog) dialog).getWindow();
                                    if(MyActivity.STYLE_APP=="WHITE")view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                                    else view.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                                 }
                                });
                            alertDialogChoice2.show();                                                                                               
        }catch(Exception e){
            ReportLog.doReport("Alert.showAlert",e);
    	}		
}//end


}//end class
