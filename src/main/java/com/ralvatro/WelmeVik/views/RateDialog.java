/*
 * Decides whether to ask the user for a store rating, using counters and a timestamp kept in the
 * activity's mPrefs, and shows a three-button dialog when one check fires. The constructor can
 * count an app start, and isNeededToShow tests elapsed time, then start count, then
 * finished-process count, stopping at the first that fires. Each check resets its own counter or
 * timestamp when it fires, so even asking has side effects. "Already rated" or "rate now" sets
 * PREF_ALREADY_RATE, after which every check returns false.
 */
package com.ralvatro.WelmeVik.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
	Button laterButton;
	Button alreadyButton;
	Button sureButton;

	public RateDialog(MainActivity activity, boolean incrementCount) {
		this.activity = activity;
		if (incrementCount){
			incrementStartCount();
		}
		
	}
	
	/**
	 * Permanent flag: once set, no check in this class ever reports true again.
	 */
	private void markAsRated(){
		activity.mPrefs.edit().putBoolean("PREF_ALREADY_RATE", true).apply();
	}


	/**
	 * The dark branch leaves the message text colour from the layout; only the light branch
	 * overrides it.
	 */
	private void applyTheme(){
		if (MainActivity.STYLE_APP.equals("DARK")) {
			laterButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector));
			laterButton.setTextColor(Color.parseColor("#FFFFFF"));
			alreadyButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector));
			alreadyButton.setTextColor(Color.parseColor("#FFFFFF"));
			sureButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector));
			sureButton.setTextColor(Color.parseColor("#FFFFFF"));

		} else {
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
	 * Fires when the stored start count exceeds 4: starting from 0, the fifth counted start makes
	 * it 5, returns true and resets it to 0.
	 */
	private Boolean shouldShowByStartCount() {
		if (isAlreadyRated()) return false;
		
		int currentCount = activity.mPrefs.getInt("PREF_COUNT_START_RATE", 0);
		if (currentCount > 4){
			activity.mPrefs.edit().putInt("PREF_COUNT_START_RATE", 0).apply();
			return true;
		}
		return false;
	}
	
	/**
	 * Fires once the finished-process count exceeds 3, i.e. at 4, and resets it; nothing in this
	 * class increments this counter.
	 */
	private Boolean shouldShowByProcessCount() {
		if (isAlreadyRated()) return false;
		
		int currentCount = activity.mPrefs.getInt("PREF_COUNT_PROCESSES_FINISHED_RATE", 0);
		if (currentCount > 3){
			activity.mPrefs.edit().putInt("PREF_COUNT_PROCESSES_FINISHED_RATE", 0).apply();
			return true;
		}
		return false;
	}

	/**
	 * The first call only records the current time and returns false; later calls fire after more
	 * than two days (172,800,000 ms) and restart the window from now.
	 */
	private Boolean shouldShowByTime() {
		if (isAlreadyRated()) return false;
		
		Long currentTime = new Date().getTime();
		Long lastTime = activity.mPrefs.getLong("PREF_LAST_TIME_RATE", 0L);
		if (lastTime == 0) {
			activity.mPrefs.edit().putLong("PREF_LAST_TIME_RATE", currentTime).apply();
			return false;
		}
		if ((currentTime - lastTime) > TimeUnit.DAYS.toMillis(2)) {
			activity.mPrefs.edit().putLong("PREF_LAST_TIME_RATE", currentTime).apply();
			return true;
		}
		return false;
	}
	

	public Boolean isAlreadyRated() {
		 Boolean isAlreadyRated = activity.mPrefs.getBoolean("PREF_ALREADY_RATE", false);
		 return isAlreadyRated;
	}


	/**
	 * Order matters: when the time check fires, the count checks are not run, so their counters
	 * keep their values for a later call.
	 */
	public boolean isNeededToShow() {
		if (shouldShowByTime()){
			return true;
		} else if (shouldShowByStartCount()){
			return true;
		} else if (shouldShowByProcessCount()){
			return true;
		} 
		return false;
	}
	

	public void show() {
		try {
			// The checks run before anything is inflated, so counters may be reset even if the
			// dialog later fails to appear.
			if (!isNeededToShow()) return;
			
			View rootView = LayoutInflater.from(activity).inflate(R.layout.rate_dialog, null);
			messageView = (TextView) rootView.findViewById(R.id.textViewMessage);
	    	laterButton = (Button) rootView.findViewById(R.id.buttonLater);
	    	alreadyButton = (Button) rootView.findViewById(R.id.buttonAlready);
	    	sureButton = (Button) rootView.findViewById(R.id.buttonSure);

	    	laterButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// "Later" restarts only the start count; the timestamp was already renewed if
					// the time check fired.
					activity.mPrefs.edit().putInt("PREF_COUNT_START_RATE", 0).apply();
					dialog.dismiss();
				}
			});
	    	
	    	alreadyButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					markAsRated();
					dialog.dismiss();
				}
			});
	    	
	    	sureButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the store first, then marks as rated, so the prompt is not shown again
					// even if the user leaves the store without rating.
					openPlayStore();
					markAsRated();
					dialog.dismiss();
				}
			});
	    	
	    	//Create the Dialog here
	    	dialog = new Dialog(activity);
	    	// Cancelling with Back just closes the dialog and leaves every preference unchanged.
	    	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	dialog.setContentView(rootView);
	    	dialog.setOnShowListener(new DialogInterface.OnShowListener()  
	        {  
	            @Override  
	            public void onShow(DialogInterface arg0)  
	            { 
	                Window windowAlert = ( (Dialog) arg0).getWindow();
	                if (MainActivity.STYLE_APP.equals("DARK")){
	                	  windowAlert.setBackgroundDrawableResource(R.drawable.dialogstyledark);
					  } else {
						  windowAlert.setBackgroundDrawableResource(R.drawable.gradient_emerald);
					  }
	            }  
	        });
	    	
	    	dialog.show();
	    	// Theme is applied after show(), so it affects the already visible buttons and text.
	    	applyTheme();
	        
	    	
			
		} catch (Exception e){
			Log.d("", "Exception in createCustomBarProgress:"+e.getMessage());
		}
	}


	/**
	 * Adds one to the stored start count; called only when the constructor is given incrementCount
	 * = true.
	 */
	private void incrementStartCount() {
		int currentCount = activity.mPrefs.getInt("PREF_COUNT_START_RATE", 0);
		currentCount = currentCount + 1;
		activity.mPrefs.edit().putInt("PREF_COUNT_START_RATE", currentCount).apply();
	}

	private void openPlayStore() {
		try {
            // Tries the store app's market scheme first, and falls back to the web store page when
            // no app handles it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvatro.WelmeVik")));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ralvatro.WelmeVik")));
        }
	}


	
}
