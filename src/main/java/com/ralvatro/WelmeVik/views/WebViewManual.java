/*
 * Opens a locally stored HTML manual in a zoomable WebView inside an AlertDialog styled after
 * MainActivity.STYLE_APP. The file path depends on the API level: the public Documents folder from
 * KitKat on, the Downloads folder before that, each with a WelmevikManual subfolder. Any exception
 * while building or showing the dialog is sent to ReportLog instead of being thrown.
 */
package com.ralvatro.WelmeVik.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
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
import com.ralvatro.WelmeVik.utils.ReportLog;

public class WebViewManual {
    WebView pdfWebView;
    String manualUrl;
    Activity activity;



    public WebViewManual(Activity activity) {
        this.activity = activity;
    }

    /**
     * Dark theme is the default; only an exact "WHITE" style selects light, and the constant-first
     * equals also copes with a null style.
     */
    public AlertDialog.Builder buildDialogWithStyle() {
        int alertDialogKey = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
        if ("WHITE".equals(MainActivity.STYLE_APP)) {
            alertDialogKey = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity, alertDialogKey);
        return builder;

    }


    public void pdfOpen() {
        try {
            View rootView = LayoutInflater.from(activity)
                    .inflate(R.layout.pdf_view, null);
            final AlertDialog.Builder dialog = buildDialogWithStyle();

            dialog.setView(rootView);
            pdfWebView = (WebView) rootView.findViewById(R.id.webViewPdf);
            WebSettings webSettings = pdfWebView.getSettings();
            webSettings.setBuiltInZoomControls(true);

            pdfWebView.setWebChromeClient(new WebChromeClient());

            // Wide viewport with overview mode fits the page to the dialog width, and built-in
            // zoom lets the user enlarge it.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // DIRECTORY_DOCUMENTS exists only from API 19 (KitKat), hence the Downloads folder on
            // older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                manualUrl = "file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/WelmevikManual/welmevik.html";
            } else{
                manualUrl = "file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/WelmevikManual/welmevik.html";
            }

            pdfWebView.loadUrl(manualUrl);
            pdfWebView.setWebViewClient(new WebViewClient() {
                // Load errors are only logged with a fixed message; the dialog still opens.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.d("Debug", "Error");
                }
            });

            AlertDialog alertDialog = dialog.create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface arg0) {
                    Window windowAlert = ((AlertDialog) arg0).getWindow();
                    // Window background matches the builder theme chosen in buildDialogWithStyle,
                    // with dark for any style other than "WHITE".
                    if ("WHITE".equals(MainActivity.STYLE_APP)) {
                        windowAlert.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                    } else {
                        windowAlert.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                    }
                }
            });
            alertDialog.show();
        }catch (Exception e) {
            ReportLog.doReport("Dialogs.showAlert", e);
        }
    }
}
