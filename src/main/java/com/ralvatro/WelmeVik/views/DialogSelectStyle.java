/*
 * Shows a theme chooser over MainActivity and saves the picked theme. Tapping a preview image or a
 * checkbox calls applyLightStyle or applyDarkStyle. Each one ticks one checkbox and clears the
 * other, restyles the OK button and the dialog window, writes "WHITE" or "DARK" under
 * PREF_STYLE_WELMEVIK in the default preferences, then calls activity.setStyles(). Checkbox taps
 * also copy the choice into the activity's own style checkboxes. The OK button hands off to the
 * settings presenter and closes the dialog. dialogWindow is assigned only in the show listener, so
 * the apply methods need the dialog to be showing first.
 */
package com.ralvatro.WelmeVik.views;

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
import com.ralvatro.WelmeVik.utils.Constants;

/**
 * Style picker dialog that offers a light and a dark theme and saves the choice under
 * PREF_STYLE_WELMEVIK.
 */
public class DialogSelectStyle {
	
	CheckBox lightCheckBox;
	CheckBox darkCheckBox;
	Button okButton;
	MainActivity activity;
	/**
	 * Set in onShow and reused by both apply methods to repaint the window background.
	 */
	Window dialogWindow;
	
	/**
	 * Zero lets the first OK tap through once the device has been up more than a second.
	 */
	private long mLastClickTime = 0;
	
	public DialogSelectStyle(MainActivity act) {
		activity = act;
	}
	
	public void createDialogSetStyle() {
		// Records that the dialog was shown before building it; commit writes synchronously, so
		// the log below reads the new value.
		SharedPreferences.Editor editor = activity.mPrefs.edit();
		editor.putString(Constants.PREF_STYLE_DIALOG, "shown");
		editor.commit();
		Log.d("Welmevik", "PREF_STYLE_DIALOG-->"+activity.mPrefs.getString(Constants.PREF_STYLE_DIALOG, ""));
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle("Choose Style");
		dialog.setContentView(R.layout.choose_style);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		ImageView whiteStyle = (ImageView) dialog.findViewById(R.id.imageViewLight);
		ImageView darkStyle = (ImageView)dialog.findViewById(R.id.imageViewDark);
		lightCheckBox = (CheckBox)dialog.findViewById(R.id.checkBoxLight);
		darkCheckBox = (CheckBox)dialog.findViewById(R.id.checkBoxDark);
		okButton = (Button)dialog.findViewById(R.id.buttonOkStyle);
		
		whiteStyle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applyLightStyle();
			}
		});
		
		darkStyle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applyDarkStyle();
			}
		});
		
		lightCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applyLightStyle();
				// Keeps the activity's own checkboxes in step with the dialog; image taps skip
				// this step.
				activity.checkBoxWhiteStyle.setChecked(true);
				activity.checkBoxDarkStyle.setChecked(false);
			}
		});
		
		darkCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applyDarkStyle();
				activity.checkBoxWhiteStyle.setChecked(false);
				activity.checkBoxDarkStyle.setChecked(true);
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Preventing multiple clicks, using threshold of 1 second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				// For example, a tap at 5000 ms stores 5000, and a tap at 5600 gives 600, which is
				// under 1000 and is ignored.
				mLastClickTime = SystemClock.elapsedRealtime();
				activity.settingsPresenter.onClickStyle();
				dialog.dismiss();
			}
		});
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialogWindow = ((Dialog) dialogInterface).getWindow();
				
				// An unset key defaults to "WHITE", so any value other than "DARK" gets the
				// emerald background.
				if(activity.mPrefs.getString("PREF_STYLE_WELMEVIK", "WHITE").equals("DARK")) {
					dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				} else {
					dialogWindow.setBackgroundDrawableResource(R.drawable.gradient_emerald);
				}
			}
		});
		
		dialog.show();
	}
	
	private void applyDarkStyle() {
		lightCheckBox.setChecked(false);
		darkCheckBox.setChecked(true);
		okButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));	
		okButton.setTextColor(Color.parseColor("#BCFCFF"));
		dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putString("PREF_STYLE_WELMEVIK", "DARK");
		editor.commit();
		// Called after the commit, so the new theme value is already stored when the activity
		// restyles.
		activity.setStyles();	
	}

	private void applyLightStyle() {
		darkCheckBox.setChecked(false);
		lightCheckBox.setChecked(true);
		dialogWindow.setBackgroundDrawableResource(R.drawable.gradient_emerald);
		okButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));	
		// The light theme pairs a white button with dark grey text, unlike the light cyan text on
		// the dark button.
		okButton.setTextColor(Color.parseColor("#646d77"));
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putString("PREF_STYLE_WELMEVIK", "WHITE");
		editor.commit();
		activity.setStyles();
		
	}
	
}
