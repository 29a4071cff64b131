/*
 * Shows a non-cancelable themed notice with a checkbox that sets the runAlertNoRootCompatible
 * preference, false when ticked and true when unticked. The OK button only closes the dialog.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import welmevik.util.DiskUtils;

public class RootWarningDialog {

    MainActivity activity;

    public RootWarningDialog(MainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Uses the dark device-default theme unless MainActivity.sThemeName is "WHITE", in which case
     * it uses the light one.
     */
    public AlertDialog.Builder createBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        if (MainActivity.sThemeName == "WHITE")
            builder = new AlertDialog.Builder(
                    activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        return builder;
    }

    public void show() {

        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(
                    R.layout.root_mount_no_compatible, null);

            CheckBox checkBox = (CheckBox) view.
                    findViewById(R.id.checkBoxDontShowRootNoCompatible);

            // Each click commits at once through activity.prefs, so the stored value always tracks
            // the box's current state, even before OK is pressed.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (checkBox.isChecked()) {
                        activity.prefs.edit()
                                .putBoolean("runAlertNoRootCompatible", false)
                                .commit();

                    } else
                        activity.prefs
                                .edit()
                                .putBoolean("runAlertNoRootCompatible", true)
                                .commit();

                }
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity);

            if (DiskUtils.alwaysTrue()) {
                builder = createBuilder();
            }

            builder.setView(view);

            builder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            Dialog dialog = builder.create();
            // add the animation
            dialog.getWindow().getAttributes().windowAnimations =
                    R.style.DialogAnimation;
            // The background drawable is set once the window exists, with the light or dark choice
            // following the same theme test.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    Window window2 = ((AlertDialog) dialog).getWindow();
                    if (MainActivity.sThemeName == "WHITE")
                        window2.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                    else
                        window2.setBackgroundDrawableResource(R.drawable.dialogstyledark);

                }
            });
            dialog.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
