/*
 * Handles the actions of MainActivity's settings screen: a warning when internal memory protection
 * is unchecked, switching between light and dark style by saving a preference and restarting the
 * activity behind a progress animation, opening the manual and the policy, and confirming and
 * saving the block device path. It reads and writes the activity's widgets and public fields
 * directly (checkProtectInternalMemory, checkBoxWhiteStyle, deviceBlock, utils), as well as the
 * static Constants.SD_DEV and Constants.USB_CONFIG. Confirmation and warning dialogs use
 * Utils.buildDialogWithStyle under holo style and pick their background on show from
 * MainActivity.STYLE_APP. openManual and openPolicy share one click timestamp.
 */
package com.ralvatro.WelmeVik.presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;
import com.ralvatro.WelmeVik.business.GifDecoderView;
import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.Utils;
import com.ralvatro.WelmeVik.views.WebViewManual;
import com.ralvatro.WelmeVik.views.WebViewPolicy;

import java.io.IOException;
import java.io.InputStream;

public class SettingsPresenter {
    MainActivity activity;
    /**
     * Time of the last accepted openManual or openPolicy call, in elapsedRealtime milliseconds;
     * because both methods share it, opening one also blocks the other for a second.
     */
    private long lastClickTime = 0;

    public SettingsPresenter(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Acts only when the checkbox is now unchecked; re-checking it shows nothing. OK leaves the
     * box unchecked, and Cancel checks it again.
     */
    public void onClickButtonCheckProtectionMemory() {
        if (!activity.checkProtectInternalMemory.isChecked()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            // Under holo style the plain builder is replaced by the styled one, and every setter
            // below goes to whichever builder is kept.
            if (Utils.isStyleHolo()) {
                adb = Utils.buildDialogWithStyle(activity);
            }
            adb.setTitle("Warning");
            adb.setMessage("Disabling internal memory protection!\n" +
                    "You are disabling the internal memory protection.\n" +
                    "Unchecking this option is only for advanced users.\n" +
                    "If you don't know what means this message,\n" +
                    "please check this box again, your phone may be damage and unrecoverable.\n" +
                    "For any questions send mail to:\nsupport@mail.example");
            // The empty OK listener just closes the dialog, so the box stays unchecked and the
            // change is accepted.
            adb.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Cancel undoes the user's uncheck by setting the box back to checked.
            adb.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.checkProtectInternalMemory.setChecked(true);
                }
            });
            AlertDialog dialog = adb.create();
            // The animation is set on the window attributes before show() so that the dialog's
            // enter animation uses DialogAnimation.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // The background is chosen when the dialog shows: a STYLE_APP of "WHITE" gives the
            // light drawable, and any other value gives the dark one.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Window window = ((AlertDialog) dialog).getWindow();
                    if (MainActivity.STYLE_APP.equals("WHITE"))
                        window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                    else
                        window.setBackgroundDrawableResource(R.drawable.dialogstyledark);

                }
            });

            dialog.show();

        }
    }

    /**
     * Stores "WHITE" or "DARK" under PREF_STYLE_WELMEVIK from the checkbox, shows an animated
     * progress dialog, and restarts MainActivity three seconds later.
     */
    public void onClickStyle() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

        if (activity.checkBoxWhiteStyle.isChecked())
            editor.putString("PREF_STYLE_WELMEVIK", "WHITE");
        else
            editor.putString("PREF_STYLE_WELMEVIK", "DARK");

        // commit() writes synchronously, so the new style is stored before the delayed restart
        // below runs.
        editor.commit();
        InputStream gifInputStream = null;
        // If the asset cannot be opened, the error is printed and gifInputStream stays null when
        // it is passed to GifDecoderView.
        try {
            gifInputStream = activity.getAssets().open("circleprogres1.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        GifDecoderView view = new GifDecoderView(activity, gifInputStream);
        LayoutInflater li = LayoutInflater.from(activity);
        // Inflated without a parent; the GIF view is added into its LinearLayout further down.
        final View dialogProgressView = li.inflate(R.layout.dialogprogress, null);
        LinearLayout linearLayoutParent = (LinearLayout) dialogProgressView.findViewById(R.id.linearLayoutDialogProgress);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        if (Utils.isStyleHolo()) {
            adb = Utils.buildDialogWithStyle(activity);
        }
        adb.setView(dialogProgressView);
        final AlertDialog waitProgressDialog = adb.create();
        waitProgressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // A transparent window background leaves only the layout content and the animation
        // visible.
        waitProgressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The GIF view is attached before show() so the animation is already there when the dialog
        // appears.
        linearLayoutParent.addView(view);
        waitProgressDialog.show();
        // Built here and captured final by the delayed runnable, which finishes the current
        // instance and starts a fresh one.
        final Intent intent = new Intent(activity, MainActivity.class);

        // Restart the activity so the new style is applied
        new Handler().postDelayed(new Runnable() {
            // Runs after 3000 ms on the looper of the thread that created the Handler; finish()
            // comes before startActivity so the old instance is closed and a new one is launched.
            public void run() {
                activity.finish();
                activity.startActivity(intent);
            }
        }, 3000);
    }

    /**
     * Ignores calls that arrive within 1000 ms of the last accepted one, for example taps at 5000
     * and 5600 ms: the second returns because 600 < 1000, while a tap at 6100 is accepted. Only
     * accepted calls update lastClickTime.
     */
    public void openManual() {

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Utils.requestPermissionsMarshmallow(activity);
        WebViewManual webViewManual = new WebViewManual(activity);
        webViewManual.pdfOpen();

    }

    /**
     * Uses the same one-second guard and the same lastClickTime as openManual, so a manual tap at
     * 5000 ms also blocks a policy tap at 5500 ms.
     */
    public void openPolicy() {

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        WebViewPolicy webViewPolicy = new WebViewPolicy(activity);
        webViewPolicy.openPolicyHtml();
    }

    /**
     * After the user confirms, copies the deviceBlock text into Constants.SD_DEV and validates it
     * with checkIsValidDevice, where 0 means valid. Any other result shows a warning, but the path
     * is saved, reload3 is called and USB_CONFIG is cleared in both branches.
     */
    public void savePreferences() {

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        if (Utils.isStyleHolo()) {
            adb = Utils.buildDialogWithStyle(activity);
        }
        adb.setTitle("Save Preferences");
        adb.setMessage(activity.getString(R.string.MSG_ASK_SAVE_PREFERENCES));
        adb.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // SD_DEV is assigned before validation because checkIsValidDevice is handed this
                // static value.
                Constants.SD_DEV = activity.deviceBlock.getText().toString();
                activity.deviceBlock.setText(activity.deviceBlock.getText().toString());
                int checkDevice = activity.utils.checkIsValidDevice(Constants.SD_DEV, activity);

                // A nonzero result picks the message: -2 or -3 gives the internal memory text, -4
                // device not found, and -1 corrupted partition table. Any other nonzero code shows
                // the warning with an empty message.
                if (!(checkDevice == 0)) {
                    String message = "";

                    if (checkDevice == -2 || checkDevice == -3)
                        message = "Detected internal device memory!\n" +
                                "To complish the new DDR of google, WelmeVik can´t work with internal partitions " +
                                "or gpt table types.\n" +
                                "+If you are advanced user and know what are you doing," +
                                "Unckeck the box internal memory protection in config tab.";
                    if (checkDevice == -4)
                        message = "Device not found.";
                    if (checkDevice == -1)
                        message = "Corrupted partition table.";


                    AlertDialog.Builder adbWarning = new AlertDialog.Builder(activity);
                    if (Utils.isStyleHolo()) {
                        adbWarning = Utils.buildDialogWithStyle(activity);
                    }
                    adbWarning.setTitle("Warning");
                    adbWarning.setMessage(message);
                    adbWarning.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog warningDialog = adbWarning.create();
                    warningDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    warningDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Window window = ((AlertDialog) dialog).getWindow();
                            if (MainActivity.STYLE_APP.equals("WHITE"))
                                window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                            else
                                window.setBackgroundDrawableResource(R.drawable.dialogstyledark);

                        }
                    });
                    // show() does not block, so the save, reload3 and USB_CONFIG reset below run
                    // right away while the warning is still on screen.
                    warningDialog.show();
                    // The literal "usb-disk" is replaced by /dev/block/sda before saving; the
                    // valid branch does the same.
                    if (activity.deviceBlock.getText().toString().equals("usb-disk")) {
                        Constants.SD_DEV = "/dev/block/sda";
                        activity.deviceBlock.setText(Constants.SD_DEV);
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("DEVICE_BLOCK", Constants.SD_DEV);
                    // commit() stores DEVICE_BLOCK synchronously, before reload3 runs.
                    editor.commit();
                    activity.reload3();
                    Constants.USB_CONFIG = false;

                } else {

                    if (activity.deviceBlock.getText().toString().equals("usb-disk")) {
                        Constants.SD_DEV = "/dev/block/sda";
                        activity.deviceBlock.setText(Constants.SD_DEV);
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("DEVICE_BLOCK", Constants.SD_DEV);
                    editor.commit();
                    activity.reload3();
                    Constants.USB_CONFIG = false;

                }

            }
        });
        // Cancel closes the dialog without touching SD_DEV or the preferences.
        adb.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = adb.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = ((AlertDialog) dialog).getWindow();
                if (MainActivity.STYLE_APP.equals("WHITE"))
                    window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                else
                    window.setBackgroundDrawableResource(R.drawable.dialogstyledark);

            }
        });
        dialog.show();

    }


}
