/*
 * Decides from stored preferences whether to ask the user to rate the app, and if so builds and
 * shows a themed two-button dialog. show calls shouldShowRating, which tries a two-day timer, a
 * launch counter and a finished-process counter in that order and stops at the first that fires.
 * Each check resets its own stored value when it fires, and each returns false once the rated flag
 * is set. The accept button opens the store listing and sets that flag, so later calls do not show
 * the dialog; the other button only dismisses it.
 */
package app.dialogs;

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

public class RatingDialog {

    MainActivity activity;
    /**
     * Assigned in show after the click listeners are created; the listeners read it only at click
     * time, when it is already set.
     */
    Dialog dialog;
    TextView titleView, messageView;
    Button laterButton, sureButton;

    public RatingDialog(MainActivity act, boolean noMessages) {

        this.activity = act;
    }

    /**
     * Tries the store app's market URI first; if no activity handles it, falls back to the web
     * listing over http.
     */
    private void openStore() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvatro.recover")));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ralvatro.recover")));
        }
    }

    private void markRated() {
        activity.prefs.edit().putBoolean("PREF_ALREADY_RATE_ARECOVER", true).apply();

    }

    /**
     * Needs show to have looked up the four views first. The DARK theme gets white text and the
     * dark selector, any other theme black text and the white selector.
     */
    private void applyTheme() {
        if (MainActivity.sThemeName.equals("DARK")) {
            titleView.setTextColor(Color.parseColor("#FFFFFF"));
            laterButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector));
            laterButton.setTextColor(Color.parseColor("#FFFFFF"));
            sureButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector));
            sureButton.setTextColor(Color.parseColor("#FFFFFF"));
            messageView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            titleView.setTextColor(Color.parseColor("#000000"));
            laterButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_white));
            laterButton.setTextColor(Color.parseColor("#000000"));
            sureButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_white));
            sureButton.setTextColor(Color.parseColor("#000000"));
            messageView.setTextColor(Color.parseColor("#000000"));
        }
    }

    private Boolean shouldRateByStartCount() {
        if (isAlreadyRated()) {
            return false;
        }
        // The missing-key default of 5 passes the check, so the first call with no stored count
        // returns true and stores 0; this class only reads and resets the counter.
        int currentStarted = activity.prefs.getInt("PREF_COUNT_START_RATE_ARECOVER", 5);
        if (currentStarted > 4) {
            activity.prefs.edit().putInt("PREF_COUNT_START_RATE_ARECOVER", 0).apply();
            return true;
        }
        return false;
    }

    private Boolean shouldRateByProcessCount() {
        if (isAlreadyRated()) {
            return false;
        }
        int currentStarted = activity.prefs.getInt("PREF_COUNT_PROCESSES_FINISHED_RATE_ARECOVER", 0);
        // Fires once the counter is 4 or more, e.g. a stored 4 returns true and resets it to 0.
        if (currentStarted > 3) {
            activity.prefs.edit().putInt("PREF_COUNT_PROCESSES_FINISHED_RATE_ARECOVER", 0).apply();
            return true;
        }
        return false;
    }

    private Boolean shouldRateByTime() {
        if (isAlreadyRated()) {
            return false;
        }
        Long now = new Date().getTime();
        Long previous = activity.prefs.getLong("PREF_LAST_TIME_RATE_ARECOVER", 0);
        // The first call only records the current time, so the time rule cannot fire before a
        // later call.
        if (previous == 0) {
            activity.prefs.edit().putLong("PREF_LAST_TIME_RATE_ARECOVER", now).apply();
            return false;
        }
        // Fires when more than 2 days (172,800,000 ms) have passed since the stored time, then
        // restarts the window from now.
        if (now - previous > TimeUnit.DAYS.toMillis(2)) {
            activity.prefs.edit().putLong("PREF_LAST_TIME_RATE_ARECOVER", now).apply();
            return true;
        }
        return false;
    }


    public Boolean isAlreadyRated() {
        return activity.prefs.getBoolean("PREF_ALREADY_RATE_ARECOVER", false);
    }

    /**
     * Short-circuits: when an earlier rule fires, the later ones are not evaluated, so their
     * counters are not reset on that call.
     */
    public boolean shouldShowRating() {
        if (shouldRateByTime()) {
            return true;
        }
        if (shouldRateByStartCount()) {
            return true;
        }
        if (shouldRateByProcessCount()) {
            return true;
        }
        return false;
    }

    public void show() {
        try {

            // The checks run before any view is created and may already have updated prefs even if
            // building the dialog later fails.
            if (shouldShowRating() == false) {
                return;
            }
            View alertView = LayoutInflater.from(activity).inflate(R.layout.arecover_dialog, null);
            titleView = (TextView) alertView.findViewById(R.id.textViewTitleArecover);
            messageView = (TextView) alertView.findViewById(R.id.textViewMessage);
            laterButton = (Button) alertView.findViewById(R.id.buttonLater);
            sureButton = (Button) alertView.findViewById(R.id.buttonSure);

            sureButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openStore();
                    // Sets the flag that makes every should-rate check return false, so the dialog
                    // is not offered again.
                    markRated();
                    dialog.dismiss();
                    dialog.dismiss();

                }
            });

            laterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog = new Dialog(activity);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(alertView);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                // Sets the window background once the dialog is shown, picking dark or light by
                // the same theme name that applyTheme uses.
                public void onShow(DialogInterface dialog) {
                    Window window = ((Dialog) dialog).getWindow();
                    if (MainActivity.sThemeName.equals("DARK")) {
                        window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                    } else {
                        window.setBackgroundDrawableResource(R.drawable.gradient_emerald);
                    }
                }
            });
            dialog.show();

            applyTheme();
        } catch (Exception e) {
            Log.d("", "Exception in createCustomBarProgress:" + e.getMessage());
        }
    }

}
