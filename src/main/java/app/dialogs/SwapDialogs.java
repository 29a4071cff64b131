package app.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;
import welmevik.util.DiskUtils;

/**
 * Swap tools dialog, plus a prompt that points to the separate AMemoryBoost app.
 */
public class SwapDialogs {
	DiskUtils utils;
	
	Button swapOnButton;
	Button swapOffButton;
	TextView freeMemView;
	MainActivity activity;
	
	public SwapDialogs(MainActivity act, Handler h) {
		activity = act;
		PreferenceManager.getDefaultSharedPreferences(activity);
		utils = new DiskUtils();
	}
	
	/**
	 * This prompt runs before the swap dialog. OK opens the store page, and Cancel continues to
	 * showDialogSwap.
	 */
	public void showSwapDeprecatedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Without the holo style, the plain builder is kept. With it, dark is the default and
		// light is chosen only for "WHITE".
		if (DiskUtils.alwaysTrue()) {
			builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			if(MainActivity.sThemeName == "WHITE") {
				builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			}
		}
		builder.setTitle("AMemoryBoost");
		builder.setMessage(activity.getResources().getString(R.string.MSG_SWAP_DEPRECATED));
		builder.setIcon(activity.getResources().getDrawable(R.drawable.ramicon114));
		builder.setPositiveButton(activity.getString(R.string.MSG_OK),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				try {
					// The market: link needs a store app to handle it. If none is installed,
					// ActivityNotFoundException triggers the web link instead.
					activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.example.ramtools")));
				} catch (ActivityNotFoundException anfe) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.example.ramtools")));
				}
			}
		});
		builder.setNegativeButton(activity.getString(R.string.MSG_CANCEL),new DialogInterface.OnClickListener() {
			// Declining the app still gives the user the built-in swap controls.
			public void onClick(DialogInterface dialog,int which) {
				showDialogSwap();
			}
		});
		AlertDialog alert = builder.create();
		alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				Window window = ((AlertDialog) dialog).getWindow();
				if(MainActivity.sThemeName == "WHITE") {
					window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
				} else {
					window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			}
		});
		alert.show();
	}
	
	/**
	 * Any exception is printed and swallowed, so a failure here leaves no dialog on screen.
	 */
	public void showDialogSwap() { 
		try {
			LayoutInflater factory = LayoutInflater.from(activity);
			View swapDialogView = factory.inflate(R.layout.swap, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if (DiskUtils.alwaysTrue()) {
				builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				if(MainActivity.sThemeName == "WHITE") {
					builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				}
			}
			builder.setView(swapDialogView);
			
			freeMemView = (TextView)swapDialogView.findViewById(R.id.textViewFreeMem);
			swapOnButton = (Button)swapDialogView.findViewById(R.id.buttonSwappOn);
			swapOffButton = (Button)swapDialogView.findViewById(R.id.buttonSwapOff);
			// The free-memory text is read once, when the dialog opens. After that, the swap
			// presenters get freeMemView so they can refresh it themselves.
			freeMemView.setText(utils.getMemoryInfo());
			swapOnButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.toolsHelper.showEnableSwapDialog(freeMemView);
				}
			});
			
			swapOffButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.toolsHelper.showDisableSwapDialog(freeMemView);
				}
			});
			
			utils = new DiskUtils();
			// Because the dialog is not cancelable, Exit is the only way out. Its listener is
			// empty because the AlertDialog button already dismisses the dialog.
			builder.setCancelable(false)
			.setPositiveButton("Exit",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			AlertDialog alert = builder.create();
			alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

			// The drawable is applied in onShow, after the window exists, so it overrides the
			// theme's default background.
			alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Window window = ((AlertDialog) dialog).getWindow();
					if(MainActivity.sThemeName == "WHITE") {
						window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
					} else {
						window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
					}
				}
			});

			alert.show();

			// Text colours are applied after show(), to the buttons taken from the inflated
			// layout. Both branches use the same grey.
			if(MainActivity.sThemeName == "WHITE") {
				swapOnButton.setTextColor(Color.parseColor("#646d77"));
				swapOffButton.setTextColor(Color.parseColor("#646d77"));
			} else {
				swapOnButton.setTextColor(Color.parseColor("#646d77"));
				swapOffButton.setTextColor(Color.parseColor("#646d77"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

}
