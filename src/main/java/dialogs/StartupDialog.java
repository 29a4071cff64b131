package dialogs;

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
import com.ralvatro.WelmeVik.utils.RequestPermissionMarshMallow;

import app.dialogs.ManualDialog;
import welmevik.util.DiskUtils;

/**
 * Help dialog that links to the manual and lets the user turn off showing it at startup.
 * With force set it shows even when "runManual" is false.
 */
public class StartupDialog {

	MainActivity activity;
	boolean force;
	
	public StartupDialog(MainActivity act, boolean force) {
		activity = act;
		this.force = force;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AlertDialog.Builder buildDialogWithStyle() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		if(MainActivity.sThemeName == "WHITE") {
			alertBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		return alertBuilder;
	}
	
	/**
	 * Shows the dialog for help and the manual
	 */
	public void showStart() {
		if (!force && !activity.prefs.getBoolean("runManual", true)) {
			return;
		}
		try {
			RequestPermissionMarshMallow permission = new RequestPermissionMarshMallow(activity);
			if (!permission.isReadStorageAllowed())
				permission.requestStoragePermission();
			LayoutInflater inflater = LayoutInflater.from(activity);
			View autoStartUrl = inflater.inflate(R.layout.manualdialog, null);
			final CheckBox checkBox = (CheckBox) autoStartUrl.findViewById(R.id.checkBoxDontShowManual);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored "runManual" flag is the inverse of the checkbox and is saved on
					// every tap, so it is already in effect before OK or Cancel is pressed.
					if (checkBox.isChecked())  {
						activity.prefs.edit().putBoolean("runManual", false).commit();
					} else {
						activity.prefs.edit().putBoolean("runManual", true).commit();
					}
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// The themed builder replaces the plain one only when DiskUtils.alwaysTrue() reports
			// true.
			if (DiskUtils.alwaysTrue()) {
				builder = buildDialogWithStyle();
			}
			
			builder.setView(autoStartUrl);
			// The dialog is not cancelable, so it closes only through the OK or Cancel button.
			builder.setCancelable(false)
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							new ManualDialog(activity).show();
							dialog.cancel();
						}
					})
			.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

			// The background is set in onShow because the dialog's window needs to exist when the
			// drawable is applied.
			alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Window window = ((AlertDialog) dialog).getWindow();
					if (MainActivity.sThemeName == "WHITE") {
						window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
					} else {
						window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
					}
				}
			});

			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
