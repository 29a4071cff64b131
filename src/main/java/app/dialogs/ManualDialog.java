/*
 * Shows a local HTML manual in a zoomable WebView inside an AlertDialog whose theme and window
 * background follow MainActivity.sThemeName. show gets its builder from createBuilder, loads the
 * page from the app's files directory, and sends any exception to ExceptionLogger instead of
 * throwing it.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import welmevik.util.ExceptionLogger;

public class ManualDialog {
	
	Activity activity; 
	WebView webView; 
	String manualUrl; 
	
	public ManualDialog(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Starts from the dark device-default theme and replaces the builder with a light one only
	 * when the WHITE theme check passes; any other theme name keeps the dark builder.
	 */
	public AlertDialog.Builder createBuilder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		if(MainActivity.sThemeName == "WHITE"){
			builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		return builder;
	}
	public void show(){
		try {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View pdfView = inflater.inflate(R.layout.pdf_view, null);
			AlertDialog.Builder builder = this.createBuilder();
			builder.setView(pdfView);	 	
			
			webView = (WebView)pdfView.findViewById(R.id.webViewPdf);
			WebSettings seting = webView.getSettings();
			seting.setBuiltInZoomControls(true);
			webView.setWebChromeClient(new WebChromeClient());
			
			seting.setAllowFileAccess(true);
			seting.setUseWideViewPort(true);
			seting.setLoadWithOverviewMode(true);
			
			manualUrl = "file://" + activity.getApplicationContext().getFilesDir() + "/WelmevikManual/welmevik.html";
			webView.loadUrl(manualUrl);
			
			webView.setWebViewClient(new WebViewClient(){
				@Override
			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Log.d("Debug", "Error");
			    }
			});
			Dialog dialog = builder.create();
			// The window background is set in onShow, once the window exists, using the same WHITE
			// check as createBuilder.
			dialog.setOnShowListener(new OnShowListener() {
		          @Override
		          public void onShow(DialogInterface dialog) {
		        	 Window window = ((AlertDialog) dialog).getWindow();
		        	 if(MainActivity.sThemeName == "WHITE"){
		        		 window.setBackgroundDrawableResource (R.drawable.dialogstylelight);
		        	 }
		        	 else{	
		        		 window.setBackgroundDrawableResource (R.drawable.dialogstyledark); 
		        	 }
		          }
		     });

			dialog.show();
		}
		catch(Exception ex) {
			ExceptionLogger.logException("Dialogs.showAlert", ex);
		}
	}
}
