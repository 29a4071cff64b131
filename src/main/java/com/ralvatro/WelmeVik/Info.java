package com.ralvatro.WelmeVik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

//screen shown when an ad blocker has been detected

public class Info extends Activity {


	/**
	 * Screen shown when an ad blocker has been detected.
	 */
	AntiAntiAds antiAntiAds;;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		PreferenceManager
		.getDefaultSharedPreferences(this);


		// antiAntiAds is created here but not used in the code shown.
		antiAntiAds = new AntiAntiAds(Info.this);


		InputStream stream = null;
		try {
			// Opens the asset named by ANTI_ADD_DETECTED, which ElVigilante sets to "addfree.gif".
			// If opening fails, stream stays null and is still passed to the view.
			stream = getAssets().open(Constants.ANTI_ADD_DETECTED);

		} catch (IOException e) {
			e.printStackTrace();
		}

		GifDecoderView view = new GifDecoderView(this, stream);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setBackgroundColor(Color.WHITE); 

		// 1 is LinearLayout.VERTICAL, so the image, text and buttons are stacked.
		linearLayout.setOrientation(1);

		TextView textView = new TextView(this);
		textView.setText("¡¡AntiAd has been detected!!\n" +
				"WelmeVik isn´t compatible with this kind of software.\n");
		textView.setTextColor(android.R.color.black);
		textView.setPadding(30, 0, 0, 0);
		view.setPadding(0, 200, 0, 0);


		linearLayout.addView(view);
		linearLayout.addView(textView);
		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout vg = (LinearLayout)vi.inflate(R.layout.buttonsantiad, null);
		vg.setPadding(20, 20, 20, 20);
		linearLayout.addView(vg);
		// This background replaces the white set above.
		linearLayout.setBackgroundColor(android.R.color.holo_blue_light);
		setContentView(linearLayout);
	}

	/**
	 * Remounts /system read-write, backs up /etc/hosts, rewrites it without admob or doubleclick
	 * lines, then remounts read-only. The backup must come first because the rewrite reads from
	 * it. Errors are ignored, and the process exits either way.
	 */
	public void removeAntiAd(View v)
	{
		try
		{
			// The remount assumes /system is yaffs2 on /dev/block/mtdblock0.
			Shell.sudo(Constants.MOUNT_BUSYBOX+" -o "+Constants.REMOUNT_BUSYBOX+",rw -t yaffs2 /dev/block/mtdblock0 /system");

			Shell.sudo(Constants.CP_BUSYBOX+" /etc/hosts /etc/hosts.backup_welmevik");

			//write the hosts file back without the admob and doubleclick entries
			Shell.sudo(Constants.CAT_BUSYBOX+" /etc/hosts.backup_welmevik | "+Constants.GREP_BUSYBOX+" -v admob | "+Constants.GREP_BUSYBOX+" -v doubleclick > /etc/hosts");

			Shell.sudo(Constants.MOUNT_BUSYBOX+" -o "+Constants.REMOUNT_BUSYBOX+",r -t yaffs2 /dev/block/mtdblock0 /system");
		}
		catch( Exception e)
		{}

		try
		{
			System.exit(2);
		}catch(Exception e)
		{
			System.exit(0);
		}
	}

	public void onExitAnti( View v )
	{
		System.exit(0);

	}


}
