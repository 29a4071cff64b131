/*
 * Shows a prompt asking the user to rate a recovery app in the store. show() first asks
 * isNeededToShow, which checks three triggers kept in mainActivity.mPrefs: more than two days
 * since a stored timestamp, a start counter above 4, and a finished-process counter above 3. A
 * trigger that fires resets its own stored value. Every trigger returns false once
 * PREF_ALREADY_RATE_ARECOVER is true, which the "sure" button sets after opening the store.
 */
package com.ralvatro.WelmeVik.views;

import android.app.Dialog;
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

public class ArecoverDialog {

    MainActivity mainActivity;
    /**
     * These are assigned in show(); applyTheme reads them, so it must run only after show() has
     * found the views.
     */
    Button laterButton, sureButton;
    TextView messageView, titleView;
    /**
     * Created in show(); the button listeners dismiss this field, and it is set before any click
     * can happen.
     */
    Dialog dialog;

    public ArecoverDialog(MainActivity activity, boolean show) {
        this.mainActivity = activity;

    }

    /**
     * A STYLE_APP of "DARK" gives white text and the selector drawable; any other value gives
     * black text and selector_white.
     */
    private void applyTheme() {

        if (MainActivity.STYLE_APP.equals("DARK")) {
            titleView.setTextColor(Color.parseColor("#FFFFFF"));
            laterButton.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.selector));
            laterButton.setTextColor(Color.parseColor("#FFFFFF"));
            sureButton.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.selector));
            sureButton.setTextColor(Color.parseColor("#FFFFFF"));
            messageView.setTextColor(Color.parseColor("#FFFFFF"));

        } else {

            titleView.setTextColor(Color.parseColor("#000000"));
            laterButton.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.selector_white));
            laterButton.setTextColor(Color.parseColor("#000000"));
            sureButton.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.selector_white));
            sureButton.setTextColor(Color.parseColor("#000000"));
            messageView.setTextColor(Color.parseColor("#000000"));
        }

    }

    private Boolean shouldRateByStartCount() {
        if (isAlreadyRated())
            return false;
        // Defaults to 5 when the key is absent, so the first check fires and resets the count to
        // 0. A stored 3 returns false, and a stored 5 returns true and stores 0.
        int count = mainActivity.mPrefs.getInt("PREF_COUNT_START_RATE_ARECOVER", 5);


        if (count > 4) {
            mainActivity.mPrefs.edit().putInt("PREF_COUNT_START_RATE_ARECOVER", 0).apply();
            return true;
        } else {
            return false;
        }
    }

    private Boolean shouldRateByProcessCount() {
        if (isAlreadyRated())
            return false;
        // Defaults to 0 and fires only at 4 or more, resetting the count to 0 when it does.
        int processes = mainActivity.mPrefs.getInt("PREF_COUNT_PROCESSES_FINISHED_RATE_ARECOVER", 0);

        if (processes > 3) {
            mainActivity.mPrefs.edit().putInt("PREF_COUNT_PROCESSES_FINISHED_RATE_ARECOVER", 0).apply();
            return true;
        } else {
            return false;
        }


    }

    /**
     * The first call only stores the current time and returns false. Later calls fire when more
     * than 2 days (172,800,000 ms) have passed and then store the new time: with a stamp at T, a
     * check at T+1 day returns false and one at T+3 days returns true.
     */
    private Boolean shouldRateByTime() {
        if (isAlreadyRated())
            return false;
        Long nowLong = new Date().getTime();

        Long processesLong = mainActivity.mPrefs.getLong("PREF_LAST_TIME_RATE_ARECOVER", 0);


        if (processesLong == 0) {
            mainActivity.mPrefs.edit().putLong("PREF_LAST_TIME_RATE_ARECOVER", nowLong).apply();
            return false;
        } else {
            if (nowLong - processesLong > TimeUnit.DAYS.toMillis(2)) {
                mainActivity.mPrefs.edit().putLong("PREF_LAST_TIME_RATE_ARECOVER", nowLong).apply();
                return true;
            } else {
                return false;
            }
        }


    }

    public Boolean isAlreadyRated() {
        return mainActivity.mPrefs.getBoolean("PREF_ALREADY_RATE_ARECOVER", false);
    }

    public boolean isNeededToShow() {
        // The checks short-circuit, so when the time trigger fires the counter checks are not run
        // and their counters are not reset on that call.
        if (shouldRateByTime())
            return true;
        if (shouldRateByStartCount())
            return true;
        if (shouldRateByProcessCount())
            return true;

        return false;
    }

    public void show() {
        try {

            // When no trigger fires, nothing is inflated and the method returns.
            if (!isNeededToShow())
                return;
            LayoutInflater li = LayoutInflater.from(mainActivity);

            View sampleView = li.inflate(R.layout.arecover_dialog, null);


            titleView = (TextView) sampleView.findViewById(R.id.textViewTitleArecover);
            messageView = (TextView) sampleView.findViewById(R.id.textViewMessage);
            laterButton = (Button) sampleView.findViewById(R.id.buttonLater);
            sureButton = (Button) sampleView.findViewById(R.id.buttonSure);

            // The "sure" button opens the store and marks the app as rated. The "later" button
            // only dismisses.
            sureButton.setOnClickListener(new View.OnClickListener() {

                // Opens the store first, then records the rating so later checks all return false.
                @Override
                public void onClick(View arg0) {

                    openAppStore();
                    markAlreadyRated();
                    dialog.dismiss();
                    dialog.dismiss();
                }
            });
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog = new Dialog(mainActivity);


            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            // Android requires requestWindowFeature before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(sampleView);
            // A STYLE_APP of "DARK" gives the dark background; any other value gives
            // gradient_emerald.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Window window = ((Dialog) dialog).getWindow();
                    if (MainActivity.STYLE_APP.equals("DARK"))
                        window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                    else
                        window.setBackgroundDrawableResource(R.drawable.gradient_emerald);

                }
            });

            dialog.show();
            // Runs after show(), once the views above have been assigned.
            applyTheme();
        } catch (Exception e) {

            // Any exception while building or showing the dialog is logged with an empty tag, and
            // the prompt is not shown.
            Log.d("", "Exception in createCustomBarProgress:" + e.getMessage());
        }
    }

    private void openAppStore() {
        try {
            // Tries the market: URI first; if no activity can handle it, ActivityNotFoundException
            // falls back to the web store page.
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvatro.recover")));
        } catch (android.content.ActivityNotFoundException anfe) {
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ralvatro.recover")));
        }
    }

    private void markAlreadyRated() {
        // apply() writes asynchronously, but the in-memory value is updated at once, so
        // isAlreadyRated sees true right away.
        mainActivity.mPrefs.edit().putBoolean("PREF_ALREADY_RATE_ARECOVER", true).apply();
    }

}
