/*
 * Shows a modal progress dialog whose bar width is scaled from a current/maximum pair into pixels,
 * or an animated GIF when the indeterminate constructor is used. Most state lives in static fields
 * shared by every instance and by worker code: the text, the raw progress and maximum, the
 * computed pixel width and a stop flag. A worker stores values with setMax/setProgress or
 * TEXT_DATA, then posts a message to handlerProgressBar, which redraws the bar, updates the
 * message, or finishes by dismissing the dialogs on the handler's thread. show() must run before
 * any method that touches views. Pressing the button or cancelling the dialog opens a confirmation
 * whose "yes" sets ThreadPartitionSdcard.STOP_PARTITION_PROCESS.
 */
package com.ralvatro.WelmeVik.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.ralvatro.WelmeVik.business.GifDecoderView;
import com.ralvatro.WelmeVik.business.ThreadPartitionSdcard;
import com.ralvatro.WelmeVik.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class ProgressBarCustom {
    public static final int HANDLER_REFRESH_FINALIZE = 0;
    public static final int HANDLER_REFRESH_PROGRESS = 1;
    public static final int HANDLER_REFRESH_TEXT = 2;
    /**
     * Message text that HANDLER_REFRESH_TEXT copies into the dialog; static, so the latest
     * instance or writer wins.
     */
    public static String TEXT_DATA;
    
    /**
     * Pixel width of the filled bar, computed by calculateProgress from the raw values.
     */
    public static Integer PROGRESS;
    
    /**
     * Full bar width in pixels, which is 100% in calculateProgress and also the outer layout's
     * width.
     */
    public static Integer SIZE_PROGRESS_BAR;
    /**
     * Set to true when HANDLER_REFRESH_FINALIZE is handled, reset to false by each constructor.
     */
    public static Boolean THREAD_STOP_PROG_BAR = false;
    MainActivity activity;
    public static LinearLayout adViewNativeProgressBar;
    public static Integer ACTUAL_PROGRESS_FORMAT;
    public static LinearLayout nativeAdContainerProgressBar;
    Button sureButton;
    TextView titleView;
    TextView messageView;
    LinearLayout progressLayout;
    public static Integer MAX_PROGRESS_FORMAT;
    float density;
    View rootView;
    Dialog progressDialog;
    LinearLayout totalLayout;
    LinearLayout contentLayout;
    public Integer TYPE_PROGRESS;
    public Integer WIDTH_DIALOG;
    AlertDialog stopDialog;
    LinearLayout contentWrapper;
    Boolean isUndetermined;

    /**
     * Indeterminate variant: show() then hides the bar layouts and adds a GIF animation instead.
     */
    public ProgressBarCustom(MainActivity mainActivity, String data, Boolean undetermined) {
		activity = mainActivity;
		TEXT_DATA = data;
		density = mainActivity.getResources().getDisplayMetrics().density;
		// Screen width minus a 20dp margin converted to pixels; e.g. width 1080 at density 3 gives
		// 1080 - 60 = 1020.
		SIZE_PROGRESS_BAR = Utils.getWidhtResolution(mainActivity) - Float.valueOf((20 * density)).intValue();
		PROGRESS = 0;
		// Locks the activity to portrait; nothing in this class restores the previous orientation.
		mainActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Always enables indeterminate mode for this constructor.
		isUndetermined = true;
		THREAD_STOP_PROG_BAR = false;
	}
    
    public ProgressBarCustom(MainActivity mainActivity, String data) {
		activity = mainActivity;
		TEXT_DATA = data;
		density = mainActivity.getResources().getDisplayMetrics().density;
		SIZE_PROGRESS_BAR = Utils.getWidhtResolution(mainActivity) - Float.valueOf((20 * density)).intValue();
		PROGRESS = 0;
		mainActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		THREAD_STOP_PROG_BAR = false;
		isUndetermined = false;
	}
    

    /**
     * Uses the no-argument Handler constructor, so messages run on the thread whose Looper was
     * current when this object was built, normally the UI thread that may touch the views.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handlerProgressBar = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            try {
                // Bundle.getInt returns 0 when the key is absent, and 0 is
                // HANDLER_REFRESH_FINALIZE, so a message without "progress_bar_message" closes the
                // dialog.
                int progress_bar_type = msg.getData().getInt("progress_bar_message");
                switch (progress_bar_type) {
                        case HANDLER_REFRESH_PROGRESS:
                        	refreshProgress();
                            break;
                        case HANDLER_REFRESH_TEXT:
                            setMessage(TEXT_DATA);
                            break;
                        case HANDLER_REFRESH_FINALIZE:
                        	// Code that polls THREAD_STOP_PROG_BAR can then stop; the confirmation
                        	// is dismissed too so it cannot outlive the progress dialog.
                        	THREAD_STOP_PROG_BAR = true;
                        	if (stopDialog!= null) stopDialog.dismiss();
                            if (progressDialog!= null) progressDialog.dismiss();
                			break;
                }
            } catch (Exception e) {
            }
        }
    };
    
    /**
     * Apply theme to dialog
    */
	private void applyTheme(){
		  if (MainActivity.STYLE_APP.equals("DARK")){
			  contentLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
			  totalLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
			  messageView.setTextColor(Color.parseColor("#BCFCFF"));
		      sureButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector));
		      sureButton.setTextColor(Color.parseColor("#FFFFFF"));
		  } else {
			  contentLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
			  totalLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
			  messageView.setTextColor(Color.parseColor("#646d77"));
		      sureButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_white));
		      sureButton.setTextColor(Color.parseColor("#646d77"));
		  }
	  }
    
    /**
     * Builds and shows a non-cancelable yes/no confirmation, so the user must answer with one of
     * the buttons.
     */
    private void showStopConfirm(){
    	final AlertDialog.Builder dialogo1 = Utils.buildDialogWithStyle(activity);
		
		dialogo1.setTitle( activity.getResources().getString(R.string.stop));
		dialogo1.setMessage(activity.getResources().getString(R.string.stop_encode));
		dialogo1.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
               
			@Override
             public void onClick(DialogInterface arg0, int arg1) {
             	
    			 try {
    				// Raises the shared stop flag that the partition worker reads, then closes the
    				// progress dialog.
    				ThreadPartitionSdcard.STOP_PARTITION_PROCESS = true;
    				progressDialog.dismiss();
    	        	  
	 		      }catch(Exception e){
	 		      }
	               
             }
         });
		 dialogo1.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
            	// "No" shows the progress dialog again, because cancelling it had already hidden
            	// it.
            	progressDialog.show();
             }
         });
		
		stopDialog = dialogo1.create();
          
        // Alert Dialog Listener  
        stopDialog.setOnShowListener(new DialogInterface.OnShowListener()  
        {  
            @Override  
            public void onShow(DialogInterface arg0)  
            { 
                Window windowAlert = ( (AlertDialog) arg0).getWindow();
                // Any STYLE_APP other than "DARK" gets the light window background.
                if (MainActivity.STYLE_APP.equals("DARK")){
                	  windowAlert.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				  } else {
					  windowAlert.setBackgroundDrawableResource(R.drawable.gradient_emerald);
				  }
            }  
        });
        stopDialog.setCancelable(false);
        stopDialog.show();
    }

   
    /**
     * Converts the raw progress into a pixel width for the filled bar.
     */
    public void calculateProgress(){
    	try {
    		int divide = 100;
    		
    		// Integer math takes a whole percent first: actual 30, max 120 gives 30*100/120 = 25,
    		// then 25*1020/100 = 255 px. A null maximum or a maximum of 0 throws, the catch
    		// swallows it and PROGRESS keeps its old value.
    		PROGRESS = (((ACTUAL_PROGRESS_FORMAT * divide) /MAX_PROGRESS_FORMAT) * SIZE_PROGRESS_BAR)/divide;
    	}catch (Exception e){}
    	
	}
    
    
    
    

   
    /**
     * dismiss() does not fire the OnCancelListener, so closing the dialog this way skips the stop
     * confirmation.
     */
    public void cancel() {
    	try {
    		progressDialog.dismiss();
    	} catch (Exception e){}
	}

	public void show() {
		try {
			// Dialog content width is the screen width minus a 10dp margin in pixels.
			WIDTH_DIALOG = Utils.getWidhtResolution(activity) - Float.valueOf((10 * density)).intValue();
	        rootView = LayoutInflater.from(activity)
	                .inflate(R.layout.progress_bar_custom, null);
	        
	        contentWrapper = (LinearLayout) rootView.findViewById(R.id.linearLayoutProgressBarContent);
	        contentWrapper.getLayoutParams().width = WIDTH_DIALOG;
	        
	        // Same view as contentWrapper; it is themed by applyTheme.
	        contentLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutProgressBarContent);
	    	messageView = (TextView) rootView.findViewById(R.id.textViewMessage);
	    	titleView = (TextView) rootView.findViewById(R.id.textViewTitle);
	    	totalLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutProgressBarTotal);
	    	progressLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutProgressBar);
	    	sureButton = (Button) rootView.findViewById(R.id.buttonSure);
	    	
	    	// The outer bar is sized to SIZE_PROGRESS_BAR, so a filled width equal to it reads as
	    	// 100%.
	    	totalLayout.getLayoutParams().width = SIZE_PROGRESS_BAR;
	    	
	    	
	    	// In indeterminate mode both bar layouts are removed from layout and the GIF stands in
	    	// for them.
	    	if (isUndetermined){
	    		 addGifView();
	    		 totalLayout.setVisibility(View.GONE);
		    	 progressLayout.setVisibility(View.GONE);
	    	} 
	    	
	    	sureButton.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					showStopConfirm();
				}
			});
	    	
	    	//Create the Dialog here
	    	progressDialog = new Dialog(activity);
	    	// Back press or an outside touch cancels the dialog, which routes to the stop
	    	// confirmation instead of closing silently.
	    	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					showStopConfirm();
				}
			});
	    	progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	progressDialog.setContentView(rootView);
	    	// Must run after the findViewById calls above, because it styles those views.
	    	applyTheme();
	    	
	    	progressDialog.setOnShowListener(new DialogInterface.OnShowListener()  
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
	    	
	    	progressDialog.show();
	    	
			
		} catch (Exception e){
			// Any failure while building the dialog is only logged, and the dialog may not appear.
			Log.d("", "Exception in createCustomBarProgress:"+e.getMessage());
		}
	}

	/**
	 * Requires rootView to be inflated; if the asset cannot be opened the exception is printed and
	 * a null stream is passed to GifDecoderView.
	 */
	private void addGifView() {
		 InputStream gifInputStream = null;
		try {
			gifInputStream = activity.getAssets().open("circleprogres1.gif");
		} catch (IOException e) {
			e.printStackTrace();
		}
		 GifDecoderView gifDecoderView = new GifDecoderView(activity, gifInputStream);

		 LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.linearLayoutProgressUndetermined);
		 layout.addView(gifDecoderView);
	}

	/**
	 * Requires show() to have run first; otherwise titleView is null and the call throws, with no
	 * catch here.
	 */
	public void setTitle(String data) {
		titleView.setText(data);
	}
	
	/**
	 * Only stores the raw value; the bar changes after a HANDLER_REFRESH_PROGRESS message or a
	 * direct refreshProgress call.
	 */
	public void setProgress(int progress) {
		ACTUAL_PROGRESS_FORMAT = progress;
		
	}
	
	/**
	 * Recomputes PROGRESS and sets it as the inner layout's width in pixels, then requests a
	 * redraw.
	 */
	public void refreshProgress(){
		try {
			calculateProgress();
			ViewGroup.LayoutParams relParams = progressLayout.getLayoutParams();
			relParams.width=PROGRESS;
			progressLayout.setLayoutParams(relParams);
			progressLayout.invalidate();
		} catch (Exception e){}
	}
	
	/**
	 * Performs the same steps as refreshProgress.
	 */
	public void refreshProgressMediaCodec(){
		try {
			calculateProgress();
			ViewGroup.LayoutParams relParams = progressLayout.getLayoutParams();
			relParams.width=PROGRESS;
			progressLayout.setLayoutParams(relParams);
			progressLayout.invalidate();
		} catch (Exception e){}
	}

	/**
	 * Errors are swallowed, e.g. when called before show() has found messageView.
	 */
	public void setMessage(String data) {
		try {
			messageView.setText(data);
		} catch (Exception e){}
	}

	/**
	 * Must be non-zero before a refresh, or calculateProgress leaves the bar unchanged.
	 */
	public void setMax(int max) {
		MAX_PROGRESS_FORMAT = max;
		
	}

	

	
	
}
