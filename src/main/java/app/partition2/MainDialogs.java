/*
 * Builds and shows the main screen's dialogs for the MainActivity given at construction: a warning
 * when internal-memory protection is unchecked, a progress animation that saves the chosen theme
 * and restarts the activity, the consent, manual and policy screens, and a confirmation that saves
 * the device block. The alert dialogs share one pattern: a builder, the DialogAnimation window
 * style, and an OnShowListener that picks a light or dark background from MainActivity.sThemeName.
 * State passes through MainActivity's static fields and AppConfig's static device fields. The
 * manual and policy actions share one debounce timestamp.
 */
package app.partition2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import ads.ConsentManager;

import app.partition.GifProgressView;

import app.dialogs.ManualDialog;
import app.dialogs.PolicyDialog;

import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;

import java.io.IOException;
import java.io.InputStream;

public class MainDialogs {
    /**
     * Activity that supplies context, views and strings for every dialog, and the instance that
     * showProgressAndRestart finishes and relaunches.
     */
    MainActivity activity;
    /**
     * Time from SystemClock.elapsedRealtime of the last accepted manual or policy action; starting
     * at 0 lets the first tap through once the device has been up for more than 1000 ms.
     */
    private long lastActionTime = 0;

    public MainDialogs(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Acts only while the protection box is unchecked, so a call made with the box checked shows
     * nothing; OK leaves the box off, while Cancel checks it again and undoes the user's change.
     */
    public void showDisableProtectionWarning() {
        if (!MainActivity.sProtectInternalBox.isChecked()) {
            AlertDialog.Builder builderDisableProtection = new AlertDialog.Builder(activity);
            // When DiskUtils.alwaysTrue() returns true, the plain builder is swapped for the one
            // from DiskUtils.createDialogBuilder; every dialog in this class makes the same swap
            // before it is configured.
            if (DiskUtils.alwaysTrue()) builderDisableProtection = DiskUtils.createDialogBuilder(activity);
            builderDisableProtection.setTitle("Warning");
            builderDisableProtection.setMessage("Disabling internal memory protection!\nYou are disabling the internal memory protection.\nUnchecking this option is only for advanced users.\nIf you don't know what means this message,\nplease check this box again, your phone may be damage and unrecoverable.\nFor any questions send mail to:\nsupport@mail.example");
            builderDisableProtection.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
                // The empty listener only lets the dialog close, so the box stays unchecked.
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builderDisableProtection.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.sProtectInternalBox.setChecked(true);
                }
            });

            AlertDialog alertDialog = builderDisableProtection.create();
            // The animation style is written into the window attributes before show() so the
            // opening transition uses it.
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // The background is chosen in onShow, when the dialog window is ready; any sThemeName
            // other than "WHITE" gets the dark drawable, and sThemeName must not be null because
            // equals is called on it.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    Window window = ((AlertDialog) arg0).getWindow();
                    if (MainActivity.sThemeName.equals("WHITE"))
                        window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                    else window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Saves the selected theme, shows a transparent dialog holding a GIF animation, and 3000 ms
     * later finishes MainActivity and starts it again so the new style is read on creation.
     */
    public void showProgressAndRestart() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        // A checked white radio stores "WHITE"; every other state, including no selection, stores
        // "DARK".
        if (activity.whiteRadio.isChecked()) {
            //saved the selected radio button
            prefsEditor.putString("PREF_STYLE_WELMEVIK", "WHITE");
        } else {
            //saved the selected radio button
            prefsEditor.putString("PREF_STYLE_WELMEVIK", "DARK");
        }

        // commit() writes synchronously so the new style is on disk before the activity is
        // recreated three seconds later and reads PREF_STYLE_WELMEVIK again.
        prefsEditor.commit();



        // Initialize the GifProgressView and get the input stream for the GIF file
        GifProgressView gifProgressView;
        InputStream inputStream = null;
        try {
            //open the progress animation
            inputStream = activity.getAssets().open("circleprogres1.gif");
        } catch (IOException e) {
            // If the asset cannot be opened, the trace is printed and inputStream stays null, and
            // it is handed to GifProgressView as is.
            e.printStackTrace();
        }
        //init the progress view
        gifProgressView = new GifProgressView(activity, inputStream);
        // Set up the dialog layout
        View dialog = null;
        LinearLayout linearLayout = null;
        // The layout is inflated with no parent because the dialog supplies its own container
        // through setView.
        dialog = LayoutInflater.from(activity).inflate(R.layout.dialogprogress, null);
        //get the linear layout
        linearLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutDialogProgress);

        //Build the Dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        if (DiskUtils.alwaysTrue())
            dialogBuilder = DiskUtils.createDialogBuilder(activity);
        dialogBuilder.setView(dialog); // This sets the layout for the dialog
        final AlertDialog dialogProgress = dialogBuilder.create();
        // Set the dialog's window animations
        dialogProgress.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Set the dialog's background to transparent
        dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Add the GifProgressView to the linear layout
        linearLayout.addView(gifProgressView);

        // Show the dialog
        dialogProgress.show();

        // An explicit intent for the same activity class, started once the current instance has
        // been finished.
        final Intent intent = new Intent(activity, MainActivity.class);

        //create delay
        Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the UI thread, and the Runnable later runs on that same thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishing first and then starting a new instance makes onCreate run again, which
                // reads PREF_STYLE_WELMEVIK with the value committed above.
                activity.finish();
                activity.startActivity(intent);
            }
        }, 3000); // 3000 milliseconds delay

        return;
    }

    public void showConsentForm() {
        ConsentManager consentManager = new ConsentManager(activity);
        // A new ConsentManager is created on each call, and displaying the form is left to it.
        consentManager.showConsentForm();
    }

    public void showManual() {
        // Debounce shared with showPrivacyPolicy through lastActionTime: a second tap on either action
        // within 1000 ms of the last accepted one is dropped. elapsedRealtime is monotonic, so
        // wall-clock changes cannot block or unblock it.
        if (SystemClock.elapsedRealtime() - lastActionTime < 1000)
            return;
        // The timestamp is updated only after the check passes, so dropped taps do not extend the
        // window: accepted at 5000, a tap at 5800 is dropped, and one at 6000 passes because 6000
        // minus 5000 is not below 1000.
        lastActionTime = SystemClock.elapsedRealtime();
        // Each accepted tap creates and shows a fresh dialog.
        ManualDialog manualDialog = new ManualDialog(activity);
        manualDialog.show();
    }

    public void showPrivacyPolicy() {
        // Same 1000 ms window as showManual; a tap here right after the manual is also
        // ignored.
        if (SystemClock.elapsedRealtime() - lastActionTime < 1000)
            return;
        lastActionTime = SystemClock.elapsedRealtime();
        PolicyDialog policyDialog = new PolicyDialog(activity);
        policyDialog.show();
    }

    /**
     * Asks for confirmation first; only OK stores the device block, and Cancel closes without
     * changes.
     */
    public void showSavePreferencesDialog() {
        AlertDialog.Builder builderAllSettings = new AlertDialog.Builder(activity);
        if (DiskUtils.alwaysTrue())
            builderAllSettings = DiskUtils.createDialogBuilder(activity);
        builderAllSettings.setTitle("Save Preferences");
        builderAllSettings.setMessage(activity.getString(R.string.MSG_ASK_SAVE_PREFERENCES));
        builderAllSettings.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

                //save devicefield
                AppConfig.devicePath = AppConfig.deviceBlock = MainActivity.sConfigDeviceField.getText().toString();
                MainActivity.sConfigDeviceField.setText(MainActivity.sConfigDeviceField.getText().toString());
                //check DDR
                int codeDDR = activity.diskUtils.getDiskStatus(AppConfig.deviceBlock, activity);
                // getDiskStatus returns 0 when no problem is detected; a nonzero code shows a
                // warning, but the save and reload below still run in this branch too.
                if (codeDDR != 0) {//DDR detected..
                    // Codes other than the four compared below leave the message empty, so the
                    // warning dialog opens with no text.
                    String messageWarning = "";
                    if (codeDDR == AppConfig.GPT_PARTITION || codeDDR == AppConfig.INTERNAL_ROM) 
                        messageWarning = "Detected internal device memory!\nTo complish the new DDR of google, WelmeVik can\u00b4t work with internal partitions or gpt table types.\n+If you are advanced user and know what are you doing,Unckeck the box internal memory protection in config tab.";
                    if (codeDDR == AppConfig.NO_SUCH_DEVICE) messageWarning = "Device not found.";
                    if (codeDDR == AppConfig.INVALID_TABLE_PARTITION) messageWarning = "Corrupted partition table.";
                    AlertDialog.Builder messageDDR = new AlertDialog.Builder(activity);
                    if (DiskUtils.alwaysTrue())
                        messageDDR = DiskUtils.createDialogBuilder(activity);
                    messageDDR.setTitle("Warning");
                    messageDDR.setMessage(messageWarning);
                    messageDDR.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDDR = messageDDR.create();
                    alertDDR.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    alertDDR.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            Window window = ((AlertDialog) arg0).getWindow();
                            if (MainActivity.sThemeName.equals("WHITE"))
                                window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                            else
                                window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                        }
                    });
                    // show() returns at once, so the save steps below run without waiting for the
                    // user to dismiss the warning.
                    alertDDR.show();
                    //verify if not usb
                    if (MainActivity.sConfigDeviceField.getText().toString().equals("usb-disk")) {
                        AppConfig.devicePath = AppConfig.deviceBlock = "/dev/block/sda";
                        MainActivity.sConfigDeviceField.setText(AppConfig.deviceBlock);
                    }
                    SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                    // commit() writes DEVICE_BLOCK synchronously, so the stored path is on disk
                    // before the partition list is reloaded.
                    prefsEditor.putString("DEVICE_BLOCK", AppConfig.deviceBlock);
                    prefsEditor.commit();
                    activity.reloadPartitionsQuick();//update the list partitions
                    // rebootPending is cleared once the new device block has been saved and the
                    // list reloaded.
                    AppConfig.rebootPending = false;
                } else {
                    //verify if not usb
                    if (MainActivity.sConfigDeviceField.getText().toString().equals("usb-disk")) {
                        AppConfig.devicePath = AppConfig.deviceBlock = "/dev/block/sda";
                        MainActivity.sConfigDeviceField.setText(AppConfig.deviceBlock);
                    }
                    SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                    prefsEditor.putString("DEVICE_BLOCK", AppConfig.deviceBlock);
                    prefsEditor.commit();
                    activity.reloadPartitionsQuick();//update the list partitions
                    AppConfig.rebootPending = false;
                }
            }
        });

        builderAllSettings.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The confirmation dialog uses the same animation and theme-dependent background as the
        // other dialogs in this class.
        AlertDialog alert = builderAllSettings.create();
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Window window = ((AlertDialog) arg0).getWindow();
                if (MainActivity.sThemeName.equals("WHITE"))
                    window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
                else
                    window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
            }
        });
        alert.show();
    }
}
