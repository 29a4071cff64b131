package com.ralvatro.WelmeVik;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Splash screen that installs the binaries on a worker thread and shows progress. It moves on to
 * intro when the thread reports success.
 */
public class LoadActivity extends Activity
{

	public TextView text1;


	ProgressDialog progDialog;

	Alert alert;
	Validation validation;

	@Override
	public void onBackPressed() 
	{
		finish();
		super.onBackPressed();
	}	


	/**
	 * Any dialog still shown is dismissed before a new spinner replaces it. The field is reused by
	 * the handler, so every id gets the same dialog. If creation fails, null is returned.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialog progDialog=null;
		try	
		{
			if (this.progDialog != null)
			{	
				this.progDialog.dismiss();
			}
	
			this.progDialog = new ProgressDialog(this);
			this.progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progDialog.setMessage("----");
			this.progDialog.setCancelable(false);
		
			progDialog = this.progDialog;
		}
		catch(Exception e)
		{
			ReportLog.doReport("MyActivity.onCreateDialog",e);

		}
		
		
		return progDialog;
	}	


	@Override
	/** Called when the progress activity is first created. */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Portrait is fixed and the screen kept on while the install runs.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.intro);

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		InputStream stream = null;
		try {
			stream = getAssets().open("ralvatro_tools.gif");

		} catch (IOException e) {
			e.printStackTrace();
		}
		

		GifDecoderView view = new GifDecoderView(this, stream);


		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setBackgroundColor(Color.WHITE); 

		linearLayout.setOrientation(1);

		text1 = new TextView(this);

		text1.setBackgroundResource(R.drawable.gatonegro); 

		// XRES is stored globally as the display width minus 20. For example, a 720-pixel display
		// gives 700, which takes the larger 200-pixel top padding.
		Constants.XRES = getWidhtResolution();
		if(Constants.XRES <= 480)
			view.setPadding(0, 20, 0, 0);
		else
			view.setPadding(0, 200, 0, 0);


		linearLayout.addView(view);
		linearLayout.addView(text1);
		
		
		setContentView(linearLayout);

		//start the install thread and show the progress dialog
		ThreadTaskProgress asyncTaskProgress = new ThreadTaskProgress(handlerInstallBinaries,this.getAssets(),mPrefs,LoadActivity.this); 
		asyncTaskProgress.start();

		LoadActivity.this.showDialog(1);



	}	 


	public int getWidhtResolution()
	{
		Display display = getWindowManager().getDefaultDisplay(); 
		@SuppressWarnings("deprecation")
		int widht = display.getWidth();  // deprecated
		return ( widht - 20 );
	}
	
	
	
	
	
	/**
	 * Runs on the main thread.
	 */
	final Handler handlerInstallBinaries = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			// This call sits outside the try block, so a null progDialog throws here.
			progDialog.setTitle(getString(R.string.MSG_HANDLER_INSTALLING_TITLE));
			try{
			// Codes 1–3, 5, 6, 8 and 10–15 update the message. Code 4 opens intro and finishes.
			// Code 7 just finishes. A message with no int gives 0, which matches nothing.
			switch( msg.getData().getInt("install_parted"))
			{
			
				case 1: progDialog.setMessage(getString(R.string.MSG_HANDLER_INSTALLING_PARTED)); 	break;
				case 2: progDialog.setMessage(getString(R.string.MSG_HANDLER_INSTALLING_MKE2FS)); 	break;
				case 3: progDialog.setMessage(getString(R.string.MSG_HANDLER_INSTALLING_SFDISK));	break;
				case 4: progDialog.cancel(); //all is right, so close the dialog
						Intent intent = new Intent(LoadActivity.this, intro.class);
	  		  	 		startActivity(intent); 
	  		  	 		finish(); 
	  		  	 break;
	
				case 5: progDialog.setMessage(getString(R.string.MSG_HANDLER_INSTALLING_E2FSCK));	break;	
				case 6: progDialog.setMessage(getString(R.string.MSG_HANDLER_INSTALLING_FSCKMSDOS));break;
				case 7: progDialog.cancel(); 
						finish();
						break;
				case 8: progDialog.setMessage(getString(R.string.MSG_HANDLER_INSTALLING_BUSYBOX));	break;
	
				case 10: progDialog.setMessage(getString(R.string.MSG_HANDLER_INSTALLING_LIBEXT2_BLKID)); break;
				case 11: progDialog.setMessage(getString(R.string.MSG_HANDLER_INSTALLING_LIBEXT2_COM_ERR)); break;
				case 12: progDialog.setMessage(getString(R.string.MSG_HANDLER_INSTALLING_LIBEXT2_E2P)); break;
				case 13: progDialog.setMessage(getString(R.string.MSG_HANDLER_INSTALLING_LIBEXT2_PROFILE)); break;
				case 14: progDialog.setMessage(getString(R.string.MSG_HANDLER_INSTALLING_LIBEXT2_UUID)); break;
				case 15: progDialog.setMessage(getString(R.string.MSG_HANDLER_INSTALLING_LIBEXT2FS)); break;
				
			}
			
			}catch(Exception e)
			{}
	
			// A String under the same key overrides any message set by the switch.
			if( msg.getData().getString("install_parted") != null )
			{
				progDialog.setMessage(msg.getData().getString("install_parted"));
			}
		}
	};
	
	

}
