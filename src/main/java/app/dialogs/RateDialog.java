/*
 * Decides from counters and a timestamp in activity.prefs whether to ask the user to rate the app,
 * and if so shows a titleless dialog with later, already-rated and rate-now buttons.
 * shouldShowRate tries the elapsed-time check, then the start count, then the finished-process
 * count, and stops at the first true result. Each check returns false once PREF_ALREADY_RATE is
 * set, and each one consumes its own trigger by restamping or resetting it. Constructing with
 * increment true adds one to the start count.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RateDialog {
	
	MainActivity activity;
	Dialog dialog;
	TextView messageView;
	Button laterButton, alreadyButton, sureButton;
	
	public RateDialog(MainActivity activity, boolean increment){
		this.activity = activity;
		if(increment){
			this.incrementStartCount();
		}
	}
	
	private void incrementStartCount(){
		// A missing key reads as 0, so the first call stores 1.
		int startCount = activity.prefs.getInt("PREF_COUNT_START_RATE", 0);
		startCount++;
		activity.prefs.edit().putInt("PREF_COUNT_START_RATE", startCount).apply();
	}
	
	/**
	 * Tries the store app's market: URI first and falls back to the web page when no activity
	 * handles that scheme.
	 */
	private void openStore(){
		try {
		    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.welmevik")));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.welmevik")));
		}
	}
	
	private void markAlreadyRated(){
		activity.prefs.edit().putBoolean("PREF_ALREADY_RATE", true).apply();
	}
	
	private void applyTheme(){
    	// In the dark branch the message keeps its layout colour; only the light branch sets it.
    	if(activity.sThemeName.equals("DARK")){
    		laterButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector));
    		laterButton.setTextColor(Color.parseColor("#FFFFFF"));
    		alreadyButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector));
    		alreadyButton.setTextColor(Color.parseColor("#FFFFFF"));
    		sureButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector));
    		sureButton.setTextColor(Color.parseColor("#FFFFFF"));
    	}
    	else{	
    	   messageView.setTextColor(Color.parseColor("#000000"));
    	   laterButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_white));
    	   laterButton.setTextColor(Color.parseColor("#646d77"));
    	   alreadyButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_white));
     	   alreadyButton.setTextColor(Color.parseColor("#646d77"));
     	   sureButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_white));
    	   sureButton.setTextColor(Color.parseColor("#646d77"));
    	}
    }
	
	/**
	 * Fires once the count exceeds 4, that is at 5 or more increments since the last reset, and
	 * then resets the count to 0 so the next prompt needs another five starts.
	 */
	private Boolean checkStartCount(){
		if(this.isAlreadyRated()){
			return false;
		}
		
		int startCount = activity.prefs.getInt("PREF_COUNT_START_RATE", 0);
		if(startCount > 4){
			//reset
			activity.prefs.edit().putInt("PREF_COUNT_START_RATE", 0).apply();
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Follows the same pattern with a threshold above 3: a stored count of 4 triggers the prompt
	 * and resets the count to 0.
	 */
	private Boolean checkProcessesFinished(){
		if(this.isAlreadyRated()){
			return false;
		}
		
		int processesCount = activity.prefs.getInt("PREF_COUNT_PROCESSES_FINISHED_RATE", 0);
		if(processesCount > 3){
			//reset
			activity.prefs.edit().putInt("PREF_COUNT_PROCESSES_FINISHED_RATE", 0).apply();
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * With no stored time, the first call records the current time and returns false. Later calls
	 * return true only when more than two days (172,800,000 ms) have passed, and they then restamp
	 * the time, so this check triggers at most once every two days.
	 */
	private Boolean checkLastTime(){
		if(this.isAlreadyRated()){
			return false;
		}
		
		Long currentTime = new Date().getTime();
		Long savedTime = activity.prefs.getLong("PREF_LAST_TIME_RATE", 0);
		if(savedTime == 0){
			activity.prefs.edit().putLong("PREF_LAST_TIME_RATE", currentTime).apply();
		}
		else if((currentTime - savedTime) > TimeUnit.DAYS.toMillis( 2 )){
			//more than 2 days passed, so save the new date			
			activity.prefs.edit().putLong("PREF_LAST_TIME_RATE", currentTime).apply();
			return true;
		}		
		return false;
	}
	
	public Boolean isAlreadyRated(){
		return activity.prefs.getBoolean("PREF_ALREADY_RATE", false);
	}
	
	/**
	 * The checks write to prefs, so each call changes state, and a second call right after a true
	 * result usually returns false. Because of short-circuiting, a time trigger leaves the count
	 * checks, and their resets, unrun.
	 */
	public boolean shouldShowRate(){
		if(checkLastTime()){
			return true;
		}
		else if(checkStartCount()){
			return true;
		}
		else if(checkProcessesFinished()){
			return true;
		}
		else{
			return false;
		}
	}
	
	public void showRateDialog(){
    	try{
    		// shouldShowRate runs here as well, so calling it separately beforehand would consume
    		// the trigger before this check sees it.
    		if(!shouldShowRate()){
    			return;
    		}
		    LayoutInflater inflater = LayoutInflater.from(activity);
		    View dialogView = inflater.inflate(R.layout.rate_dialog, null);
		    messageView = (TextView)dialogView.findViewById(R.id.textViewMessage);
		    laterButton =  (Button)dialogView.findViewById(R.id.buttonLater);
		    alreadyButton =  (Button)dialogView.findViewById(R.id.buttonAlready);
		    sureButton =  (Button)dialogView.findViewById(R.id.buttonSure); 
		    
		    laterButton.setOnClickListener(new View.OnClickListener() {					
		    	  @Override
		    	  public void onClick(View v) {
		    		//set counter to 0
		    		  activity.prefs.edit().putInt("PREF_COUNT_START_RATE", 0).apply();
		    		  dialog.dismiss();
		    	  }
		    });	 
		    alreadyButton.setOnClickListener(new View.OnClickListener() {					
		    	  @Override
		    	  public void onClick(View v) {
		    		  markAlreadyRated();
		    		  dialog.dismiss();
		    	  }
		    });	
		    sureButton.setOnClickListener(new View.OnClickListener() {					
		    	  @Override
		    	  public void onClick(View v) {
		    		  openStore();
		    		  markAlreadyRated();
		    		  dialog.dismiss();
		    	  }
		    });	
		    
		    dialog = new Dialog(this.activity);	  
		    // Empty listener: a back press or an outside touch just closes the dialog without
		    // touching any counter.
		    dialog.setOnCancelListener(new OnCancelListener() {								
			    @Override
			    public void onCancel(DialogInterface dialog) {
			    	
			   }
		   });
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  dialog.setContentView(dialogView);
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
		  // Button styling is applied after show, while the window background is set in onShow.
		  applyTheme();	  		
    	}
    	catch(Exception ex){
    		Log.d("", "Exception in createCustomBarProgress:" + ex.getMessage());
    	}
    }

}
