/*
 * Runs the splash screen. onCreate builds the title, a GIF and an animated cat, then starts three
 * things: a background thread that flips cat frames through catHandler, a LoadContextThread that
 * reports progress through loadHandler, and a ConsentManager that gets the same loadHandler and
 * the shared OpenAdsImpl. loadHandler is the single switch for their messages: it updates the
 * spinner text, shows the AdBlock alert or an app open ad, and on code 4 starts MainActivity and
 * finishes this activity. The static mainLaunched flag makes that launch happen once, and setting
 * threadStopped ends the cat loop.
 */
package com.ralvatro.WelmeVik.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.advertissing.OpenAdsImpl;

import ads.ConsentManager;

import app.dialogs.AppDialogs;
import app.partition.AssetInstaller;
import app.partition.GifProgressView;
import app.partition.LoadContextThread;

import welmevik.util.AppConfig;
import welmevik.util.ExceptionLogger;

import java.io.IOException;
import java.io.InputStream;

public class IntroActivity extends Activity {

    LinearLayout catLayout;
    /**
     * Set to 1 only when MainActivity is launched from loadHandler.
     */
    int launchState = 0;
    public TextView catTextView;
    /**
     * Loop condition of the cat thread; set true on launch or when onCreate fails. The thread
     * checks it only at the top of each cycle.
     */
    public Boolean threadStopped = false;
    AppDialogs tools;
    AssetInstaller validator;
    ProgressDialog progressDialog;
    OpenAdsImpl openAds;
    /**
     * Set from OpenAdsImpl's load and show callbacks. These flags are static, so they keep their
     * values across IntroActivity instances in the same process.
     */
    public static boolean adLoaded;
    public static boolean adShown;
    public static boolean adLoadFailed;
    public static boolean mainLaunched;

    SharedPreferences preferences;

    /**
     * Created on the UI thread during construction, so frame changes posted by the cat thread run
     * on the UI thread. Value 2 selects one frame pair and 1 the other; any other value leaves the
     * views as they are.
     */
    final Handler catHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle resBundle = msg.getData();
            int cat = resBundle.getInt("gatito");
            switch (cat) {
                case 1:
                    catTextView.setBackgroundResource(R.drawable.gatonegro);
                    catLayout.setBackgroundResource(R.drawable.cat_black);
                    break;
                case 2:
                    catTextView.setBackgroundResource(R.drawable.gatonegroguinyo);
                    catLayout.setBackgroundResource(R.drawable.cat_black_guinya);
                    break;

            }
        }
    };


    /**
     * Receives "context_process" codes from LoadContextThread, ConsentManager and OpenAdsImpl's ad
     * manager. Codes without a case are ignored.
     */
    final Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle resBundle = msg.getData();
            int processCode = resBundle.getInt("context_process");

            switch (processCode) {
                case 4:  // Open the main activity
                    // Several paths can post code 4, for example ad dismissal, ad failure and "no
                    // ad available", so only the first one opens MainActivity.
                    if (mainLaunched)
                        return;
                    mainLaunched = true;
                    if (progressDialog != null)
                        progressDialog.setMessage("Wait please..");

                    threadStopped = true;
                    launchState = 1;
                    Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
                    // CLEAR_TASK removes this splash from the task, so Back from MainActivity does
                    // not return to it.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    IntroActivity.this.startActivity(mainIntent);
                    IntroActivity.this.finish();
                    progressDialog.dismiss();

                    break;
                case AppConfig.HANDLE_ADBLOCK_DETECTED: // AdBlock Alert

                    new AppDialogs(IntroActivity.this).showAdBlockAlert();
                    break;

                case 34535:// Show Time
                    // The callback is empty because OpenAdsImpl posts code 4 itself after the ad
                    // is dismissed, fails to show or is unavailable. That message is what opens
                    // MainActivity.
                    if (!mainLaunched)
                        openAds.showAd(IntroActivity.this, new OpenAdsImpl.FinishCallback() {
                            @Override
                            public void onAdFinished() {
                            }
                        });
                    break;
                case AppConfig.HANDLE_CHECKING_BINARY: // check bins step  set message
                    // The message text comes from the sender's bundle. If the key is absent,
                    // getString gives null.
                    String checkMessage = resBundle.getString("binary_check");
                    if (progressDialog != null)
                        progressDialog.setMessage(checkMessage);
                    break;
                case AppConfig.HANDLE_INSTALLING_BINARY: // install bins step set message
                    String installMessage = resBundle.getString("binary_install");
                    if (progressDialog != null)
                        progressDialog.setMessage(installMessage);
                    break;
            }
        }
    };

    /**
     * Each cycle posts 2, 1, 2, 1 with 200 ms gaps, then waits 2000 ms, so one cycle lasts about
     * 2.6 s. After threadStopped is set, the loop can run up to one more cycle, and an
     * interruption ends the thread silently.
     */
    public void startCatAnimation() {

        Thread catThread = new Thread() {
            @Override
            public void run() {
                try {

                    while (!threadStopped) {
                        Log.d("Welmevik", "Thread cat continues playing");
                        Message msg = catHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt("gatito", 2);
                        msg.setData(b);
                        catHandler.sendMessage(msg);

                        Thread.sleep(200);
                        Message msg2 = catHandler.obtainMessage();
                        Bundle b2 = new Bundle();
                        b2.putInt("gatito", 1);
                        msg2.setData(b2);
                        catHandler.sendMessage(msg2);

                        Thread.sleep(200);
                        Message msg3 = catHandler.obtainMessage();
                        Bundle b3 = new Bundle();
                        b3.putInt("gatito", 2);
                        msg3.setData(b3);
                        catHandler.sendMessage(msg3);

                        Thread.sleep(200);
                        Message msg4 = catHandler.obtainMessage();
                        Bundle b4 = new Bundle();
                        b4.putInt("gatito", 1);
                        msg4.setData(b4);
                        catHandler.sendMessage(msg4);
                        Thread.sleep(2000);
                    }
                } catch (Exception ex) {
                }
            }
        };
        catThread.start();
    }

    public int getDisplayWidth() {

        Display display = getWindowManager().getDefaultDisplay();

        // The result is the display width less a 20 px margin. For example, 1080 gives 1060.
        return display.getWidth() - 20;
    }

    public void validate() {
        try {
            // On failure the exception is logged and AppConfig.installCheckResult keeps its
            // previous value.
            AppConfig.installCheckResult = validator.checkInstallation();
        } catch (Exception ex) {
            ExceptionLogger.logException("MainActivity.validations", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.splash);
            threadStopped = false;

            TextView tvTitle = (TextView) findViewById(R.id.textViewTitleSplash);

            Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/mr_robot.ttf");
            tvTitle.setTypeface(custom_font);

            catLayout = (LinearLayout) findViewById(R.id.linearLayoutGato);
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

            tools = new AppDialogs(this);
            validator = new AssetInstaller(this);
            validate();
            // If the asset cannot be opened, open stays null and is still passed to
            // GifProgressView.
            InputStream open = null;
            try {
                open = getAssets().open("ralvatro_tools.gif");
            } catch (IOException e) {
                e.printStackTrace();
            }


            GifProgressView gif = new GifProgressView(this, open);

            LinearLayout catIImage = new LinearLayout(this);
            catIImage.setBackgroundColor(Color.WHITE);
            catIImage.setOrientation(LinearLayout.VERTICAL);
            catTextView = new TextView(this);
            catTextView.setBackgroundResource(R.drawable.gatonegro);
            AppConfig.displayWidth = getDisplayWidth();

            // The test uses the reduced width. A 480 px display gives 460 and 20 px top padding,
            // while 720 gives 700 and 200 px.
            if (AppConfig.displayWidth <= 480)
                gif.setPadding(0, 20, 0, 0);
            else
                gif.setPadding(0, 200, 0, 0);

            catIImage.addView(gif);

            catIImage.addView(catTextView);
            // The GIF and the cat go under the title and the cat frames of the splash layout.
            ((LinearLayout) catLayout.getParent()).addView(catIImage);

            startCatAnimation();
            Log.d("---->IntroActivity", "ThreadLoadContext");
            // This thread can post before progressDialog exists, which is why the message cases
            // check it for null.
            new LoadContextThread(loadHandler, this, preferences).start();
            progressDialog = new ProgressDialog(this);
            // The first showDialog(1) calls onCreateDialog, which dismisses the dialog made just
            // above and stores a new one. That new dialog is the one shown and later updated.
            showDialog(1);

            openAds = new OpenAdsImpl();
            // The consent flow gets the same handler, so its outcomes reach the switch in
            // loadHandler.
            ConsentManager consentManager = new ConsentManager(loadHandler, this, openAds);
            consentManager.requestConsentInfo();
        } catch (Exception ex) {
            ExceptionLogger.logException("IntroActivity.onCreate", ex);
            Intent i = new Intent(IntroActivity.this, MainActivity.class);
            // Stops the cat loop when setup fails partway.
            threadStopped = true;
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("----");
            // Not cancelable, so the spinner stays until the launch path dismisses it.
            progressDialog.setCancelable(false);
            return progressDialog;
        } catch (Exception ex) {
            ExceptionLogger.logException("MainActivity.onCreateDialog", ex);
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case AppConfig.REQUEST_WRITE_STORAGE: {


                // An empty grantResults array, which is what a cancelled request returns, counts
                // as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(IntroActivity.this, "Write Permission granted .", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(IntroActivity.this, "Oops you just denied the write permission, WelmeVik DialogShowManual will not work.", Toast.LENGTH_LONG).show();

                }


            }
            break;
            case 1: {


                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(IntroActivity.this, "Read Permission granted .", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(IntroActivity.this, "Oops you just denied the read permission, WelmeVik DialogShowManual will not work.", Toast.LENGTH_LONG).show();

                }
            }
            break;

        }
    }
}
