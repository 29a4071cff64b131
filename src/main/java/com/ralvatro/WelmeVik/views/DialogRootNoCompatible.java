/*
 * Shows a one-button notice from the root_mount_no_compatible layout, with a check box that
 * controls the "runAlertNoRootCompatible" flag in the activity's mPrefs. Each click on the box
 * commits false when it is checked and true when it is unchecked. The dialog's theme and window
 * background follow MainActivity.STYLE_APP, in the same way as the resize dialog.
 */
package com.ralvatro.WelmeVik.views;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;
import com.ralvatro.WelmeVik.utils.Utils;

public class DialogRootNoCompatible {

    MainActivity activity;

    public DialogRootNoCompatible(MainActivity activity){
        this.activity = activity;

    }

    /**
     * Uses the dark device-default theme unless the STYLE_APP comparison with "WHITE" holds. The
     * themed builder constructor needs API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AlertDialog.Builder buildDialogWithStyle() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        if (MainActivity.STYLE_APP == "WHITE")
            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        return builder;
    }

    public void showDialogRootNoCompatible(){
        try {

            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View promptView = layoutInflater.inflate(R.layout.root_mount_no_compatible, null);
            final CheckBox checkBox = (CheckBox) promptView.findViewById(R.id.checkBoxDontShowRootNoCompatible);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preference follows the box on every click, so ticking and then unticking
                    // restores true before the dialog closes.
                    if(checkBox.isChecked()) {
                        activity.mPrefs.edit().putBoolean("runAlertNoRootCompatible",false).commit();
                    }else{
                        activity.mPrefs.edit().putBoolean("runAlertNoRootCompatible",true).commit();
                    }
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            if (Utils.isStyleHolo()){
                alertDialogBuilder = buildDialogWithStyle();
            }
            alertDialogBuilder.setView(promptView);


            // Back and outside taps cannot close the dialog, so OK is the only way out, and OK
            // itself leaves the preference unchanged.
            alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                   dialog.cancel();
                }
            });

            AlertDialog dialogRootNoCompatible = alertDialogBuilder.create();
            dialogRootNoCompatible.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialogRootNoCompatible.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The background is applied in onShow, once the dialog window exists.
                    Window window = ((AlertDialog) dialogInterface).getWindow();
                    if (MainActivity.STYLE_APP == "WHITE")
                        window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                    else
                        window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                }
            });

            dialogRootNoCompatible.show();


        } catch (Exception e) {
           e.printStackTrace();
        }

    }
}
