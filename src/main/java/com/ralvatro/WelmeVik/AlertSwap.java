/*
 * Builds two swap-related dialogs. The swap dialog shows free memory and an ad banner, and its
 * buttons pass swap on and off to the activity. The second dialog shows a message with an OK
 * button that opens a store listing; its Cancel button opens the swap dialog instead. Both pick
 * the Holo dark or light theme from STYLE_APP and set their window background once shown.
 */
package com.ralvatro.WelmeVik;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AlertSwap {
	
	boolean noLookPreferences=true;
	int partitionNumber=0;
//---------------------------------------------------------------------
	SharedPreferences mPrefs;
	MyActivity activity;
	Handler handler;
	Utils utils;
	final int FIXED_WIDTH=60;
	
	Button swapOn;
	Button swapOff;
	
	TextView textViewSwap;
	/*
	 * Constructor
	 */
	public AlertSwap(MyActivity myActivity,Handler myhandler) {
		activity=myActivity;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		handler=myhandler;
		// utils supplies the free-memory text shown in the swap dialog.
		utils=new Utils();
	}

//---------------------------------------------------------------------
	public void showDialogSwap(){
		try {
			
			LayoutInflater li = LayoutInflater.from(activity);
			View swapView = li.inflate(R.layout.swap, null);
		
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			// With the Holo style, the dark device-default theme is used, or the light one when
			// STYLE_APP is the "WHITE" string.
			if(MyActivity.isStyleHolo()){ 
				alertDialogBuilder = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				if(activity.STYLE_APP == "WHITE"){
					alertDialogBuilder = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				}
			}
			alertDialogBuilder.setView(swapView);
//ads:
			AdView adView= (AdView) swapView.findViewById(R.id.adViewSwap);
			
			textViewSwap = (TextView) swapView.findViewById(R.id.textViewFreeMem);
			
			swapOn = (Button) swapView.findViewById(R.id.buttonSwappOn);
			swapOff = (Button) swapView.findViewById(R.id.buttonSwapOff);
			
			// The free-memory text is read once, while the dialog is built.
			textViewSwap.setText(utils.getFreeMem());

			swapOn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Both swap buttons pass null as the View argument to the activity's handlers.
					activity.onClickSwapOn(null);
				}
			});
			
			swapOff.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					activity.onClickSwapOff(null);
				}
			});

			utils=new Utils();
			 // An ad request is built and loaded into the banner from the layout.
			 AdRequest adRequest = new AdRequest.Builder()
			    .addTestDevice("YOUR_TEST_DEVICE_ID")
			    .build();
			
			 adView.loadAd(adRequest);

//---------------

			alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("Exit",
				  new DialogInterface.OnClickListener() {
				    // The handler is empty; the dialog closes on the button press, and with
				    // setCancelable(false) Exit is how the user leaves it.
				    public void onClick(DialogInterface dialog,int id) {
				 	}
			    });

//------------
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			
//to add some animations
			WindowManager.LayoutParams wmlp=alertDialog.getWindow().getAttributes();
			
			wmlp.windowAnimations =R.style.DialogAnimation;
			// The background drawable is set once the window is shown: light for "WHITE", dark
			// otherwise.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener(){
				@Override
				public void onShow(DialogInterface dialog) {
						Window view=((AlertDialog)dialog).getWindow();
							if(activity.STYLE_APP == "WHITE"){
								view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
							}else{
								view.setBackgroundDrawableResource(R.drawable.dialogstyledark);
							}
						}
					});
			
			alertDialog.show();	
		

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
//------------------------------------------------------------------------------

	public void installAmemoryBoost(){
		AlertDialog.Builder alertConfirmResize;

    	alertConfirmResize = new AlertDialog.Builder(activity);
    	if(MyActivity.isStyleHolo()){ 
    		alertConfirmResize = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
    		if(activity.STYLE_APP == "WHITE"){
    			alertConfirmResize = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    		}
    	}
    	
		   	alertConfirmResize.setTitle("AMemoryBoost");
		   	alertConfirmResize.setMessage(activity.getResources().getString(R.string.MSG_SWAP_DEPRECATED));
		   	alertConfirmResize.setIcon(activity.getResources().getDrawable(R.drawable.ramicon114));
		   	
		   	alertConfirmResize.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		    	  // Tries the market URI first; if no activity can handle it, the
		    	  // ActivityNotFoundException leads to the web page instead.
		    	  try {
					AlertSwap.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, 
							  Uri.parse("market://details?id=com.ralvatro.alinuxtools")));
				} catch (ActivityNotFoundException anfe) {
					AlertSwap.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, 
							  Uri.parse("http://play.google.com/store/apps/details?id=com.ralvatro.alinuxtools")));
				}
		      }
		    });
		   	alertConfirmResize.setNegativeButton(activity.getString(R.string.MSG_CANCEL),new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		    	  // Cancel goes on to the swap dialog.
		    	  AlertSwap.this.showDialogSwap();
		      }
		    });
		   	AlertDialog dialog = alertConfirmResize.create();
		   	// The same window animation as the swap dialog, set before show().
		   	dialog.getWindow().getAttributes().windowAnimations =R.style.DialogAnimation;
			dialog.setOnShowListener(new DialogInterface.OnShowListener(){
				@Override
				public void onShow(DialogInterface dialog) {
						Window view=((AlertDialog)dialog).getWindow();
							if(activity.STYLE_APP == "WHITE"){
								view.setBackgroundDrawableResource(R.drawable.dialogstylelight);
							}else{
								view.setBackgroundDrawableResource(R.drawable.dialogstyledark);
							}
						}
					});
			dialog.show();
	}
}
