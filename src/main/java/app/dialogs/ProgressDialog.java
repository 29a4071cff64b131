/*
 * Shows a custom titleless progress dialog. In bar mode it draws a bar whose width tracks
 * currentProgress against maxProgress; in indeterminate mode it shows an animated GIF spinner and
 * hides the bar. The progress values, the message and the finished flag are static, so every
 * instance shares them. Other code sets them and then posts a Message to progressHandler whose int
 * "progress_bar_message" selects finish (0), refresh (1) or show message (2). The expected order
 * is construct, setMax, show, then setProgress followed by a refresh message. The stop button and
 * cancelling both open a confirm dialog whose yes answer sets PartitionSdcardThread.cancelled.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import app.partition.GifProgressView;
import app.partition.PartitionSdcardThread;

import welmevik.util.DiskUtils;

import java.io.IOException;
import java.io.InputStream;

public class ProgressDialog {
	
	/**
	 * Shared by all instances. barWidth and maxBarWidth are pixels, while maxProgress and
	 * currentProgress are in the caller's units and stay null until their setters run.
	 */
	public static Integer barWidth, maxBarWidth, maxProgress, currentProgress;
	public static String message;
	/**
	 * Set to true by the finish message and reset to false by each constructor.
	 */
	public static Boolean finished = false;
	
	Boolean indeterminate;
	
	public Integer contentWidth; 
	
	MainActivity activity;
	View dialogView;
	Dialog dialog;
	AlertDialog stopDialog;
	TextView messageView, titleView;
	Button sureButton;
	LinearLayout progressBarLayout, totalBarLayout, contentWrapper, contentLayout;
	
	float density;
	
	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that builds the
	 * ProgressDialog, so messages run on that thread, and that thread needs a Looper. A missing
	 * key reads as 0, which means finish. Unknown codes fall through the switch and are ignored.
	 */
	public final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           try{
        	  int operation =  msg.getData().getInt("progress_bar_message");
        	  switch(operation){
        	  case 0://Finished
        		  // Also closes the stop confirmation, so a confirm left open when work ends does
        		  // not outlive the progress dialog.
        		  finished = true; 	  
        		  if(stopDialog != null){
        			  stopDialog.dismiss();
        		  }
        		  if(dialog != null){
        			  dialog.dismiss();
        		  }
        		  
        		  break;
        	  case 1://Refresh
        		  refreshBar();
        		  break;
        	  case 2://Set Message
        		  // Reads the static message field, so new text has to be assigned to
        		  // ProgressDialog.message before this code is sent.
        		  setMessage(ProgressDialog.message);
        		  break;        	   
        	  }
           }
           catch(Exception ex){
	      	 
	      	  }
       }
     };
     
    public ProgressDialog(MainActivity activity, String message, Boolean indeterminate){
    	this.activity = activity;
    	this.message = message;    	
    	this.density = activity.getResources().getDisplayMetrics().density; 
    	// Usable width less 20 dp converted to pixels: a usable width of 720 at density 2.0 gives
    	// 720 - 40 = 680.
    	maxBarWidth  = DiskUtils.getUsableWidth(this.activity) - Float.valueOf(density * 20).intValue();
    	barWidth = 0;
    	// Requests portrait orientation for the activity; no method in this class changes it back.
    	this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    	
    	// This constructor always selects spinner mode, while the two-argument constructor selects
    	// the bar.
    	this.indeterminate = true;
    	this.finished = false;
    } 
    
    public ProgressDialog(MainActivity activity, String message){
    	this.activity = activity;
    	this.message = message;
    	this.density = activity.getResources().getDisplayMetrics().density; 
    	maxBarWidth  = DiskUtils.getUsableWidth(this.activity) - Float.valueOf(density * 20).intValue();
    	barWidth = 0;
    	this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    	
    	this.indeterminate = false;
    	this.finished = false;
    }    
    
    /**
     * Converts progress to a whole percent, then scales maxBarWidth by that percent. For example,
     * 30 of 120 gives 30*100/120 = 25, and 25*680/100 = 170 pixels. Integer division drops the
     * fraction at both steps. A null or zero maxProgress throws inside the try and leaves barWidth
     * unchanged. A currentProgress above about 21,474,836 overflows the first product.
     */
    public void updateProgressWidth(){
    	try{
    		this.barWidth =  (currentProgress * 100 / maxProgress);
    		this.barWidth = (this.barWidth * this.maxBarWidth) / 100;
    	}
    	catch(Exception ex){
    		
    	}
    }   
    
    /**
     * Does nothing if show never assigned dialog, because the resulting exception is caught.
     */
    public void dismiss(){
    	try{
    		dialog.dismiss();
    	}
    	catch(Exception ex){
    		
    	}
    }
    
    /**
     * Must run on the UI thread, since it changes the layout params. Before
     * show, progressBarLayout is null and the call quietly does nothing.
     */
    public void refreshBar(){
    	 try{    		
			updateProgressWidth();
			ViewGroup.LayoutParams params = progressBarLayout.getLayoutParams();
		    params.width = this.barWidth;
		    progressBarLayout.setLayoutParams(params);
		    progressBarLayout.invalidate();
    	 }
    	 catch(Exception ex){
    		 
    	 }
    }

    public void setMax(int value){
    	this.maxProgress = value;
    }    
   
    /**
     * Before show, messageView is null; the exception is caught and the text is dropped.
     */
    public void setMessage(String title){
    	try{
    		this.messageView.setText(title);
    	}
    	catch(Exception ex){
    		
    	}
    }
    
    public void setProgress(int value){
    	this.currentProgress = value;
    }
    
    /**
     * Not wrapped in a try, so calling it before show throws a NullPointerException because
     * titleView is still null.
     */
    public void setStatus(String title){
    	this.titleView.setText(title);
    }
    
    private void addSpinner(){
    	// If the asset cannot be opened, the stack trace is printed and the spinner view is still
    	// built with input left null.
    	InputStream input=null;
		try {

	        input = activity.getAssets().open("circleprogres1.gif");
	        
	    }
	    catch(IOException e) {
	    	e.printStackTrace();
	    }
		
		GifProgressView gif = new GifProgressView(this.activity, input);
		LinearLayout linearLayoutUndetermined = (LinearLayout)this.dialogView.findViewById(R.id.linearLayoutProgressUndetermined);
		linearLayoutUndetermined.addView(gif);
    }
    
    /**
     * Any theme name other than "DARK" uses the light styling. The view fields must already be
     * set, so call this only after lookup in show.
     */
    private void applyTheme(){
    	if(activity.sThemeName.equals("DARK")){
    		contentLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
    		totalBarLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
    		messageView.setTextColor(Color.parseColor("#BCFCFF"));
    		sureButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector));
    	}
    	else{	
    	   contentLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
    	   totalBarLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
    	   messageView.setTextColor(Color.parseColor("#646d77"));
    	   sureButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_white));
    	}
    }
    
    /**
     * The confirm dialog is non-cancelable, so the user has to pick yes or no. Yes sets the shared
     * cancel flag on PartitionSdcardThread and dismisses the progress dialog. No shows the
     * progress dialog again, which matters when the confirm came from a cancel that had already
     * closed it.
     */
    private void showStopConfirm(){
    	AlertDialog.Builder alert = DiskUtils.createDialogBuilder(activity);
        alert.setTitle(activity.getResources().getString(R.string.stop));
        alert.setMessage(activity.getResources().getString(R.string.stop_encode));
        alert.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
            	try{	            	
	                PartitionSdcardThread.cancelled = true;
	                    ProgressDialog.this.dialog.dismiss();
            	}
	            catch(Exception ex){	            		
	            }
	         }
	    });
	    alert.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener(){
	    	    public void onClick(DialogInterface dialog, int which) {	 
	    	    	ProgressDialog.this.dialog.show();
	    	    }
	    	});       	
	    stopDialog = alert.create();
	    stopDialog.setOnShowListener(new OnShowListener() {
	          @Override
	          public void onShow(DialogInterface dialog) {
	        	 Window window = ((AlertDialog) dialog).getWindow();
        		 if(activity.sThemeName.equals("DARK")){
        			 window.setBackgroundDrawableResource (R.drawable.dialogstyledark);
        		 }
        		 else{	
        			 window.setBackgroundDrawableResource (R.drawable.gradient_emerald);
        		 }
	          }
	     });
	    stopDialog.setCancelable(false);
	    stopDialog.show();
    }
    
    public void show(){
    	LayoutInflater inflater;
		try{
			// Usable width less 10 dp, which is 10 dp wider than maxBarWidth: at 720 px and
			// density 2.0 this gives 700 here against 680 for the bar.
			contentWidth  = DiskUtils.getUsableWidth(this.activity) - Float.valueOf(density * 10).intValue();		
			inflater = LayoutInflater.from(activity);
		    dialogView = inflater.inflate(R.layout.progress_bar_custom, null);
		    
		    contentWrapper = (LinearLayout)dialogView.findViewById(R.id.linearLayoutProgressBarContent);
		    contentWrapper.getLayoutParams().width = this.contentWidth;
		    
		    // Uses the same view id as contentWrapper, so both fields point to one layout.
		    contentLayout = (LinearLayout)dialogView.findViewById(R.id.linearLayoutProgressBarContent);
		    messageView = (TextView)dialogView.findViewById(R.id.textViewMessage);
		    titleView = (TextView)dialogView.findViewById(R.id.textViewTitle);
		    totalBarLayout = (LinearLayout)dialogView.findViewById(R.id.linearLayoutProgressBarTotal);
		    progressBarLayout = (LinearLayout)dialogView.findViewById(R.id.linearLayoutProgressBar);
		    sureButton = (Button)dialogView.findViewById(R.id.buttonSure);		    
		    totalBarLayout.getLayoutParams().width = maxBarWidth; 
		    
		    if(indeterminate){
		    	addSpinner();	
		    	totalBarLayout.setVisibility(LinearLayout.GONE);
		    	progressBarLayout.setVisibility(LinearLayout.GONE);
		    }
		    
		    sureButton.setOnClickListener(new View.OnClickListener() {					
			    @Override
			    public void onClick(View v) {	
			    	showStopConfirm();
			    }
		   });	  
		    
		    dialog = new Dialog(activity);
		    // A back press or an outside touch cancels and closes the dialog, and this listener
		    // then asks whether to stop.
		    dialog.setOnCancelListener(new OnCancelListener() {								
			    @Override
			    public void onCancel(DialogInterface dialog) {
		    		showStopConfirm();
			   }
		   });
	
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  dialog.setContentView(dialogView);
		  applyTheme();
		  // Sets the window background once the dialog is shown; any theme other than DARK gets
		  // the emerald gradient.
		  dialog.setOnShowListener(new OnShowListener() {
	          @Override
	          public void onShow(DialogInterface dialog) {
	        	 Window window = ((Dialog) dialog).getWindow();
	        	 if(activity.sThemeName.equals("DARK")){
	        		 window.setBackgroundDrawableResource (R.drawable.dialogstyledark);
	        	 }
	        	 else{	
	        		 window.setBackgroundDrawableResource (R.drawable.gradient_emerald);
	        	 }
	          }
	      });
		  dialog.show();
	
		}
		catch(Exception ex){
			Log.d("", "Exception in ProgressDialog.show:" + ex.getMessage());
		}
    }
    
}
