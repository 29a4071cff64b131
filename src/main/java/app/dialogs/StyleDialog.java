/*
 * Shows a picker in which tapping either the image or the checkbox for a style calls applyLight or
 * applyDark. That call swaps the two ticks, repaints the dialog window and OK button, commits the
 * choice, and has the activity restyle. Each click handler then mirrors the choice in the
 * activity's whiteRadio and darkRadio. show marks AppConfig.PREF_STYLE_DIALOG as shown first, and
 * right after showing it sets dark as the starting choice. The window field is only set by the
 * show listener, so the apply methods depend on that listener having run.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import welmevik.util.AppConfig;

/**
 * First-run style picker. It stores PREF_STYLE_WELMEVIK as "DARK" or "WHITE" and asks the activity
 * to restyle itself.
 */
public class StyleDialog {

    MainActivity activity;
    CheckBox lightCheckBox;
    CheckBox darkCheckBox;
    /**
     * Assigned in the show listener and used by applyDark and applyLight.
     */
    Window window;
    Button okButton;
    private long lastClickTime = 0;

    public StyleDialog(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The ticks are swapped first, then the button and window are repainted. The choice is
     * committed to the default shared preferences before applyDarkOrWhiteViews is called.
     */
    private void applyDark() {

        lightCheckBox.setChecked(false);
        darkCheckBox.setChecked(true);


        okButton.setBackgroundDrawable(activity
                .getResources().getDrawable(R.drawable.dialogstyledark));
        okButton.setTextColor(Color.parseColor("#BCFCFF"));

        window.setBackgroundDrawableResource(R.drawable.dialogstyledark);

        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(activity).edit();

        editor.putString("PREF_STYLE_WELMEVIK", "DARK");
        editor.commit();


        activity.applyDarkOrWhiteViews();
    }

    /**
     * The light style uses gradient_emerald for the window and gradient_white for the button,
     * while dark uses one drawable for both.
     */
    private void applyLight() {
        darkCheckBox.setChecked(false);
        lightCheckBox.setChecked(true);

        window.setBackgroundDrawableResource(R.drawable.gradient_emerald);

        okButton.setBackgroundDrawable(activity
                .getResources().getDrawable(R.drawable.gradient_white));
        okButton.setTextColor(Color.parseColor("#646d77"));

        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(activity).edit();

        editor.putString("PREF_STYLE_WELMEVIK", "WHITE");
        editor.commit();


        activity.applyDarkOrWhiteViews();
    }

    /**
     * The shown mark is committed before the dialog is built, so it is already saved if any later
     * step fails.
     */
    public void show() {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putString(AppConfig.PREF_STYLE_DIALOG,
                "shown");
        editor.commit();

        Log.d("Welmevik", "PREF_STYLE_DIALOG-->" +
                activity.prefs.getString(AppConfig.PREF_STYLE_DIALOG, ""));

        final Dialog dialog = new Dialog(activity);
        dialog.setTitle("Choose Style");
        dialog.setContentView(R.layout.choose_style);
        dialog.getWindow().getAttributes().windowAnimations =
                R.style.DialogAnimation;

        ImageView lightImage =
                (ImageView) dialog.findViewById(R.id.imageViewLight);
        ImageView darkImage =
                (ImageView) dialog.findViewById(R.id.imageViewDark);

        lightCheckBox = (CheckBox) dialog.findViewById(R.id.checkBoxLight);
        darkCheckBox = (CheckBox) dialog.findViewById(R.id.checkBoxDark);

        okButton = (Button) dialog.findViewById(R.id.buttonOkStyle);


        lightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLight();
                activity.whiteRadio.setChecked(true);
                activity.darkRadio.setChecked(false);
            }
        });
        darkImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyDark();
                activity.whiteRadio.setChecked(false);
                activity.darkRadio.setChecked(true);
            }
        });
        lightCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLight();
                activity.whiteRadio.setChecked(true);
                activity.darkRadio.setChecked(false);

            }
        });
        darkCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyDark();
                activity.whiteRadio.setChecked(false);
                activity.darkRadio.setChecked(true);
            }
        });
        // showProgressAndRestart is called before the dialog is dismissed.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                activity.settingsDialogs.showProgressAndRestart();

                dialog.dismiss();
            }
        });
        // The initial background follows PREF_STYLE_WELMEVIK in activity.prefs, and an unset value
        // counts as "WHITE".
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                window = ((Dialog) dialog).getWindow();

                if (activity.prefs
                        .getString("PREF_STYLE_WELMEVIK", "WHITE")
                        .equals("DARK")) {

                    window.setBackgroundDrawableResource(R.drawable.dialogstyledark);

                } else {
                    window.setBackgroundDrawableResource(R.drawable.gradient_emerald);

                }


            }
        });
        dialog.show();


        // Dark is set as the starting choice: whiteRadio and the light box are unticked, the dark
        // box is ticked, the button is styled dark, and "DARK" is committed through the editor
        // from the start of show. Unlike applyDark, this does not repaint the window or tick
        // darkRadio.
        activity.whiteRadio.setChecked(false);
        lightCheckBox.setChecked(false);
        darkCheckBox.setChecked(true);


        okButton.setBackgroundDrawable(
                activity.getResources()
                        .getDrawable(R.drawable.dialogstyledark));
        okButton.setTextColor(Color.parseColor("#BCFCFF"));


        editor.putString("PREF_STYLE_WELMEVIK", "DARK");

        editor.commit();

        activity.applyDarkOrWhiteViews();
    }
}
