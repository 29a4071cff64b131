package app.dialogs;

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

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.IntroActivity;
import com.ralvatro.WelmeVik.activities.MainActivity;

import app.partition.PartitionTask;
import model.PartitionEntry;
import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;

import java.util.Iterator;

/**
 * Each constructor sets exactly one of the two activity fields. Every dialog method here except
 * showAdBlockAlert uses activity, so they are meant for an instance built from MainActivity. The
 * IntroActivity instance leaves activity null.
 */
public class AppDialogs {
      
        MainActivity activity;        
        IntroActivity loadActivity;
        SharedPreferences mPrefs;
        boolean noLookPreferences = true;
    		
	/**
	 * Both constructors read preferences from the default SharedPreferences of the given
	 * context.
	 */
	public  AppDialogs(IntroActivity myLoadActivity){		
		loadActivity = myLoadActivity;
                mPrefs = PreferenceManager.getDefaultSharedPreferences(loadActivity);
	}
    public  AppDialogs(MainActivity myActivity){		
		activity = myActivity;
                mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}        
        
    //---------------------------------------------------------------------------------------------------------------
    public void showSizeInputDialog(int part) {  
        // The final copy lets the OK listener see which seekbar to update after this method
        // returns.
        final int myPart=part;        
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.userdialogsizetype, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        if(DiskUtils.alwaysTrue())
        alertDialogBuilder=buildDialogWithStyle();
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle(R.string.MSG_SIZE);        
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        // Values from 1 to 4 prefill the field with that seekbar's current progress. Any other
        // value leaves it empty, and OK then changes nothing.
        if(part==1)userInput.setText(String.valueOf(activity.seekBarPart1.getProgress()));
        if(part==2)userInput.setText(String.valueOf(activity.seekPart2.getProgress()));
        if(part==3)userInput.setText(String.valueOf(activity.seekPart3.getProgress()));
        if(part==4)userInput.setText(String.valueOf(activity.seekPart4.getProgress()));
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
                                    case 1:activity.seekBarPart1.setProgress(Integer.valueOf(userInput.getText().toString()));
                                    break;    
                                    case 2:activity.seekPart2.setProgress(Integer.valueOf(userInput.getText().toString()));
                                    break;
                                    case 3:
                                        activity.seekPart3.setProgress(Integer.valueOf(userInput.getText().toString()));
                                    break;
                                    case 4:activity.seekPart4.setProgress(Integer.valueOf(userInput.getText().toString()));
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
            if(MainActivity.sThemeName=="WHITE")view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
            else view.setBackgroundDrawableResource(R.drawable.dialogstyledark);
        }
        });
                alertDialogvar.show();   
         
            }//end
    //---------------------------------------------------------------------------------------------------------------        
    public void buildWarningReport(){
			try{
			     // This reads activity.newDisk, while the upgrade dialog uses
			     // MainActivity.sPartitionTable.
			     Iterator<PartitionEntry> iter = activity.newDisk.partitions.iterator();					
                             // The report string is rebuilt from scratch on each call, so repeated
                             // calls do not pile up text.
                             activity.statusMessage=activity.getString(R.string.MSG_WARNING_DESTROY);
                             activity.statusMessage+="----------------------";
			// With no partitions, the report holds only the warning, the two separator lines and
			// the continue message.
			while (iter.hasNext()) {
				PartitionEntry myPart=iter.next();
				String fs=activity.partitionScanner.getFsName(myPart.getFsId());
				activity.statusMessage+="\nPart: "+myPart.getNumber()+"";
				activity.statusMessage+="\n     \u00B7FS: "+fs+"";
				// Each partition adds three lines. For example, partition 2 of 512 MB adds "Part:
				// 2", its filesystem name, and the size line ending in "512 MB".
				activity.statusMessage+="\n     \u00B7"+activity.getString(R.string.MSG_SIZE)+": "+myPart.getSizeMb()+" MB"+"";				 
			    
                        }
                        activity.statusMessage+="\n-----------------------\n";   
                        activity.statusMessage+=activity.getString(R.string.MSG_CONTINUE);
			}//end
			catch(Exception e){
			// A failure here leaves activity.statusMessage partly built.
			ExceptionLogger.logException("Alert.makeReport",e);
		}
	}		
    //----------------ALERT----------------------------------------------------------------------------------------        
    public void showMessage(String title,String message ){		
                            showAlert(title, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                    // OK triggers reloadPartitionsFull on the activity. The dialog is
                                    // cancelable, so dismissing it another way skips the reload.
                                    activity.reloadPartitionsFull();
                            }
                            });
	}
    public void showMessageDialog(String title,String message){ showAlert(title, message, null); }
    public void showResultDialog(String title,String message){ showAlert(title, message, null); }
    public void showUnsupported(){ showAlert("Format", "Formatting ext2, ext3 and ext4 partitions is not supported.", null); }
    public void showInvalidLabelDialog(){ showAlert(activity.getString(R.string.MSG_WARNING), activity.getString(R.string.INVALID_TABLE_PARTITION), null); }
    public void showGptWarning(){ showAlert(activity.getString(R.string.MSG_WARNING), activity.getString(R.string.GPT_PARTITION) + " WelmeVik writes msdos tables only: a new table replaces it.", null); }
    public void showDangerousDeviceWarning(){
        // The partition thread stored the reason in currentDevice; OK also closes the progress.
        showAlert(activity.getString(R.string.MSG_WARNING), activity.currentDevice + "\nThe operation was stopped because the internal memory protection is on.", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { activity.toolsProgress.dismiss(); }
        });
    }
    public void showAdBlockAlert(){
        new AlertDialog.Builder(loadActivity).setTitle("AdBlock").setMessage("An ad blocker was detected. WelmeVik is free thanks to its ads: please turn the ad blocker off.").setPositiveButton("OK", null).show();
    }
    private void showAlert(String title,String message,DialogInterface.OnClickListener okListener){
			try{
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            if(DiskUtils.alwaysTrue())
                            alert=buildDialogWithStyle();
                            alert.setTitle(title);
                            alert.setMessage(message);
                            alert.setPositiveButton(activity.getString(R.string.MSG_OK), okListener);
                                AlertDialog dialog=alert.create();
                                // The animation is set on the window attributes after create() and
                                // before show(), so it applies to the first appearance.
                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;   
                                dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    Window view = ((AlertDialog) dialog).getWindow();
                                    if(MainActivity.sThemeName=="WHITE")view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                                    else view.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                                }
                                });
                                dialog.show();                                      
                                }catch(Exception e){				
				ExceptionLogger.logException("Alert.showAlert",e);
			}		
	}//end
 //----------------ALERT This alert make partitions --------------------------------------------------------------------------------------        
    public void showDialog(String title,String message){		
			try{
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        if(DiskUtils.alwaysTrue())
                            alert=buildDialogWithStyle();
			alert.setTitle(title);
			alert.setMessage(message);
			alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int id) {
					// Only OK applies the disk changes. Cancel and back leave the disk as it is.
					activity.toolsController.createPartitionsSdcard();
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
                                    if(MainActivity.sThemeName=="WHITE")view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                                    else view.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                                }
                                });
                                dialog.show();                                                                                                                                     

				}catch(Exception e){
				ExceptionLogger.logException("Alert.showAlertMakePartitions",e);
			}		
	}//end

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)  
  public AlertDialog.Builder buildDialogWithStyle(){
        // The integer passed as the second argument selects a dialog theme. The light style swaps
        // 4 for 5. The two-argument Builder constructor needs HONEYCOMB, which the annotation
        // declares.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity,4);
        // The first builder is always created and is replaced only for the WHITE style.
        if(MainActivity.sThemeName=="WHITE")alertDialog = new AlertDialog.Builder(activity,5);   
        return alertDialog;
  }
 //----------------Choice type upgrade partition--------------------------------------------------------------------------------------        
    public void showUpgradeChoiceDialog(){		

                    try{
                    LayoutInflater li = LayoutInflater.from(activity);
                    View promptsView = li.inflate(R.layout.upgrade, null);
                    AlertDialog.Builder alertDialogBuilderChoiceFormat = new AlertDialog.Builder(activity);
                    if(DiskUtils.alwaysTrue())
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
                                PartitionEntry part=MainActivity.sPartitionTable.partitions.get(AppConfig.selectedPartition-1);   
                                // Only the upgrade fields are set here, so type and fsName keep
                                // their current values during the upgrade.
                                part.upgradeType=fsCode;
                                part.upgrade_descPartition=descFormat;

                                DiskUtils.toggleOrientation(activity);//lock orientation
                                PartitionTask threadFormat = new PartitionTask(activity.modifyHandler, 
                                activity, 
                                part,//partition
                                AppConfig.PROCEDURE_UPGRADE);
                                threadFormat.start();

                                activity.createProgress.show();
                                activity.createProgress.setStatus("Upgrade partition.");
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
                                    if(MainActivity.sThemeName=="WHITE")view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                                    else view.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                                 }
                                });
                            alertDialogChoice2.show();                                                                                               
        }catch(Exception e){
            ExceptionLogger.logException("Alert.showAlert",e);
    	}		
}//end


}//end class
