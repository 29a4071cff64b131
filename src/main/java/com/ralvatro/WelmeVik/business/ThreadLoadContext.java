/*
 * Prepares the app's working context once at startup and reports the outcome to the Handler under
 * "context_process". It installs binaries from the activity's assets, resolves the context path
 * and grants exec permissions. It then stores sfdisk and Parted output for the SD device in
 * Constants, runs the Validate checks and builds the supported filesystem list. Code 4 means
 * loading is over, even after an exception; 666 means the ad-block check tripped.
 */
package com.ralvatro.WelmeVik.business;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvatro.WelmeVik.activities.IntroActivity;
import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.ReportLog;
import com.ralvatro.WelmeVik.utils.Utils;

import nop.nop.antipatchlib.Validate;

public class ThreadLoadContext extends Thread {

	Utils utils = null;
	Installer installer = null;
	IntroActivity introActivity = null;
	Handler handler = null;
	int running;
	int progressMax = 200;
	Validate validate = null;

	public ThreadLoadContext(Handler handler, IntroActivity intro, SharedPreferences preferences) {
		this.setPriority(Thread.MAX_PRIORITY);
		introActivity = intro;
		this.handler = handler;
		utils = new Utils();
		installer = new Installer(introActivity);
	}

	private void sendContextProcess(int i) {
		try {
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("context_process", i);
			msg.setData(b);
			handler.sendMessage(msg);
		} catch (Exception e) {
			ReportLog.doReport("ThreadPartitionSdcard.sendMessage", e);
		}
	}

	public void run() {
		try {
			running = 1;
			// Every path through the body sets running to 0, returns or exits, so the loop body
			// runs once.
			while (running == 1) {
				try {
					Log.d("ThreadLoadContext", "Init");

					// SD_DEV must be set before the sfdisk command below, which builds its device
					// argument from it.
					Constants.SD_DEV = "/dev/block/mmcblk1";
					Constants.INTRO_ACTIVITY_LAUNCHED = true;

					// Instalacion de ficheros del contexto
					installer.installAllBinaries(introActivity.getAssets(), handler);

					// Obtencion path del contexto
					utils.getContextPath(introActivity, handler);

					// Paso de permisos de ejecucion al contexto
					utils.setExecPerm();

					// Obtencion fdisk de la unidad de sdcard
					Constants.SFDISK_STDOUT = ShellOld.sudo(Constants.EXEC_SFDISK + " " + Constants.SD_DEV + " -d | "
							+ Constants.GREP_BUSYBOX + " -v \\# | " + Constants.GREP_BUSYBOX + " -v unit | "
							+ Constants.TAIL_BUSYBOX + " -4   ");

					// Generacion y analisis del particionado actual
					Constants.PARTED_STDOUT = new Parted().printPartedStdout();

					// Incremento la prioridad del thread
					this.setPriority(Thread.MAX_PRIORITY);

					// ----------------------------------------------------
					// AD CHECKS
					// ----------------------------------------------------
					validate = new Validate("WelmeVik", "com.ralvatro.WelmeVik", "bd69673cea6c2dcb5363f9e2044968bf72d9c321", introActivity);
					validate.init();
					
					// A modified APK or patched odex ends the process at once, without posting any
					// code.
					if (validate.getApkModified()) { System.exit(-1); }
					if (validate.getOdexPatched()) { System.exit(-1); }
					// Posts 666 and returns before the filesystem list is built, so code 4 is
					// never sent on this path.
					if (validate.getAdBlocksEnabled()) { sendContextProcess(666); running = 0;return; }
					
					// ----------------------------------------------------
					// Generacion del listado de filesystems soportados
					// ----------------------------------------------------
					new FileSystems().getSupportedFs();
					
					// Indicacion de que la carga del Context y demas elementos del sistema
					// han sido cargados y se puede continuar el funcionamiento
					sendContextProcess(4);
					
					Log.d("ThreadLoadContext", "Finish");
					running = 0;
				} catch (Exception e) {
					// Still posts 4 on failure, so the caller moves on even when loading stopped
					// partway.
					sendContextProcess(4);
					running = 0;
					Log.e("ERROR", "ThreadLoadContext exception->" + e.getMessage());
				}
			}
		} catch (Exception e) {
			// validate is non-null only if its construction was reached before the exception.
			if(validate!=null){
				if (validate.getApkModified()) { System.exit(-1); }
				if (validate.getApkModified()) { System.exit(-1); }
				if (validate.getAdBlocksEnabled()) { sendContextProcess(666); running = 0;return; }
			}
			sendContextProcess(4);
			running = 0;
			Log.e("ThreadPartitionSdcard", e.getMessage());
		}
	}
}
