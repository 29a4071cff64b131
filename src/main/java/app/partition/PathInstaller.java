/*
 * Decides which executable to use for each partitioning and filesystem tool and caches that choice
 * in the default SharedPreferences. checkAll runs one check method per tool. Each check either
 * reuses a stored path or probes the bundled binary through checkBinary and checkLinking, which
 * run it from a generated shell script with the app files directory on LD_LIBRARY_PATH. A bundled
 * binary that cannot run is replaced by the bare tool name when /system/bin holds that tool. The
 * chosen paths go into static AppConfig fields, and progress text is posted to the caller's
 * Handler through sendStatus.
 */
package app.partition;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class PathInstaller {
   Activity activity = null;
   SharedPreferences prefs = null;
   /**
    * One editor is created in the constructor and shared by every check. Each check commits its
    * own key straight away, so an interrupted checkAll keeps the results already found.
    */
   SharedPreferences.Editor prefsEditor = null;
   DiskUtils scriptHelper = null;
   BinaryVerifier toolChecker = null;
   /**
    * Receives one status message per tool that is actually probed. Tools answered from preferences
    * send nothing.
    */
   Handler handler;
   
   /**
    * The activity supplies the preferences here, and later the files directory and assets used by
    * the probe script and the library copies.
    */
   public PathInstaller(Activity activity, Handler h) {
      this.activity = activity;
      scriptHelper = new DiskUtils();
      handler = h;
      prefs = PreferenceManager.getDefaultSharedPreferences(activity);
      prefsEditor = prefs.edit();
      toolChecker = new BinaryVerifier(activity);
   }
   
   private int checkBinary(String tool, String file) {
      int result = 0;
      try {
         if(checkLinking(tool) == -1) { //bundled binary cannot run, look for a system one
            File f = new File("/system/bin/"+file);
            // Only the existence of the system copy is tested, not whether it runs.
            if(f.exists()) {
               Log.d("WelmevikBinary","checkBinaryCompatibility:"+file+" system compatible.");
               result = 1;
            } else {
               Log.d("WelmevikBinary","checkBinaryCompatibility:"+file+" not compatible->");
               result = -1;
            }
         }
      } catch(Exception e) {
         Log.d("WelmevikBinary","Exception in checkBinaryCompatibility:"+e.getMessage());
      }
      return result;
   }
   
   /**
    * Every check method follows this pattern. A non-empty stored value wins and returns 0 with no
    * probe and no status message. Otherwise the tool is probed, and a result of 1 switches the
    * AppConfig path to the bare name so the shell finds the system copy. Example: a result of 1
    * stores "e2fsck", while -1 stores the bundled path unchanged.
    */
   private int checkE2fsck() {
      int result = 0;
      String e2fsckPathPref = "";
      // An empty string means the key is unset, so an empty stored value leads to a fresh probe on
      // every call.
      if(!(e2fsckPathPref = prefs.getString("EXEC_E2FSCK", "")).equals("")) {
         AppConfig.e2fsckPath = e2fsckPathPref;
         return 0;
      }
      toolChecker.checkE2fsck(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:e2fsck");
      result = checkBinary(AppConfig.e2fsckPath,"e2fsck");
      if(result == 1) //system compatible
         AppConfig.e2fsckPath = "e2fsck"; //execute as "e2fsck"
      // The path is stored whatever the result, so later calls take the cached branch and return
      // 0. Removing EXEC_E2FSCK forces a new probe.
      prefsEditor.putString("EXEC_E2FSCK", AppConfig.e2fsckPath);
      prefsEditor.commit();
      return result;

   }
   
   private int checkFsckExfat() {
      int result = 0;
      String exfatFsckPref = "";
      if(!(exfatFsckPref = prefs.getString("EXEC_FSCK_EXFAT", "")).equals("")) {
         AppConfig.fsckExfatPath = exfatFsckPref;
         return 0;
      }
      toolChecker.checkFsckExfat(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:"+AppConfig.fsckExfatName);
      result = checkBinary(AppConfig.fsckExfatPath,AppConfig.fsckExfatName);
      if(result == 1) //system compatible
         AppConfig.fsckExfatPath = AppConfig.fsckExfatName; //execute as AppConfig.fsckExfatName
      prefsEditor.putString("EXEC_FSCK_EXFAT", AppConfig.fsckExfatPath);
      prefsEditor.commit();
      return result;
   }
   
   private int checkFsckMsdos() {
      int result = 0;
      String fsckPathPref = "";
      if(!(fsckPathPref = prefs.getString("EXEC_FSCKMSDOS", "")).equals("")) {
         AppConfig.fsckMsdosPath = fsckPathPref;
         return 0;
      }
      toolChecker.checkFsckMsdos(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:fsck_msdos");
      result = checkBinary(AppConfig.fsckMsdosPath,"fsck_msdos");
      if(result == 1) //system compatible
         AppConfig.fsckMsdosPath = "fsck_msdos"; //execute as "fsck_msdos"
      prefsEditor.putString("EXEC_FSCKMSDOS", AppConfig.fsckMsdosPath);
      prefsEditor.commit();
      return result;

   }
   
   private int checkMke2fs() {
      int result = 0;
      String mke2fsPathPref = "";
      if(!(mke2fsPathPref = prefs.getString("EXEC_MKE2FS", "")).equals("")) {
         AppConfig.mke2fsPath = mke2fsPathPref;
         return 0;
      }
      toolChecker.checkMke2fs(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:mke2fs");
      result = checkBinary(AppConfig.mke2fsPath,"mke2fs");
      // Both -1 and 1 leave mke2fsPath as the bare name "mke2fs", so only a result of 0 keeps the
      // bundled path.
      if(result == -1) { //may be not executable
         AppConfig.mke2fsPath = AppConfig.shellPrefix+" mke2fs";
         AppConfig.mke2fsPath = "mke2fs";
      } else if(result == 1) { //system compatible
         AppConfig.mke2fsPath = "mke2fs"; //execute as "mke2fs"
      }
      prefsEditor.putString("EXEC_MKE2FS", AppConfig.mke2fsPath);
      prefsEditor.commit();
      return result;

   }
   
   private int checkMkexfat() {
      int result = 0;
      String mkexfatPathPref = "";
      if(!(mkexfatPathPref = prefs.getString("EXEC_MKEXFAT", "")).equals("")) {
         AppConfig.mkexfatPath = mkexfatPathPref;
         return 0;
      }
      toolChecker.checkMkfsExfat(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:"+AppConfig.mkexfatName);
      result = checkBinary(AppConfig.mkexfatPath,AppConfig.mkexfatName);
      // Any non-zero result copies the exfat library asset into the files directory, which
      // checkLinking puts first on LD_LIBRARY_PATH, and then probes again. Only the second result
      // counts. Example: -1 then 0 keeps the bundled path, while -1 then 1 switches to the bare
      // name.
      if(result == -1 || result == 1) { //copy the library and recheck
         Log.d("WelmevikBinary","checkBinaryCompatibility copying libexfat and checking again:");
         DiskUtils.copyAssetBinary(activity.getAssets(),AppConfig.libexfatAsset,activity.getFilesDir()+"/"+AppConfig.libexfatFile);
         result = checkBinary(AppConfig.mkexfatPath,AppConfig.mkexfatName);
         if(result == 0) 
            Log.d("WelmevikBinary","checkBinaryCompatibility check passed, now is compatible.");
         else if(result == 1) //system compatible
            AppConfig.mkexfatPath = AppConfig.mkexfatName; //execute as AppConfig.mkexfatName
      }
      prefsEditor.putString("EXEC_MKEXFAT", AppConfig.mkexfatPath);
      prefsEditor.commit();
      return result;

   }
   
   
   private int checkMkfsF2fs() {
      int result = 0;
      String mkfsPathPref = "";
      // The key is spelled EXEC_MKFS2F, and stored values are found only under that exact
      // spelling.
      if(!(mkfsPathPref = prefs.getString("EXEC_MKFS2F", "")).equals("")) {
         AppConfig.mkfsF2fsPath = mkfsPathPref;
         return 0;
      }

      toolChecker.checkMkfsF2fs(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:"+AppConfig.mkfsF2fsName);
      result = checkBinary(AppConfig.mkfsF2fsPath,AppConfig.mkfsF2fsName);
      if(result == 1) //system compatible
         AppConfig.mkfsF2fsPath = AppConfig.mkfsF2fsName; //execute as AppConfig.mkfsF2fsName
      prefsEditor.putString("EXEC_MKFS2F", AppConfig.mkfsF2fsPath);
      prefsEditor.commit();
      return result;

   }
   
   
   private int checkMkntfs() {
      int result = 0;
      String mkntfsPathPref = "";
      if(!(mkntfsPathPref = prefs.getString("EXEC_MKNTFS", "")).equals("")) {
         AppConfig.mkntfsPath = mkntfsPathPref;
         return 0;
      }
      toolChecker.checkMkntfs(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:"+AppConfig.mkntfsName);
      result = checkBinary(AppConfig.mkntfsPath,AppConfig.mkntfsName);
      if(result == 1) //system compatible
         AppConfig.mkntfsPath = AppConfig.mkntfsName; //execute as AppConfig.mkntfsName
      prefsEditor.putString("EXEC_MKNTFS", AppConfig.mkntfsPath);
      prefsEditor.commit();
      return result;
   }

   private int checkNtfsfix() {
      int result = 0;
      String ntfsfixPathPref = "";
      if(!(ntfsfixPathPref = prefs.getString("EXEC_NTFSFIX", "")).equals("")) {
         AppConfig.ntfsfixPath = ntfsfixPathPref;
         return 0;
      }
      toolChecker.checkNtfsfix(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:"+AppConfig.ntfsfixName);
      result = checkBinary(AppConfig.ntfsfixPath,AppConfig.ntfsfixName);
      if(result == 1) //system compatible
         AppConfig.ntfsfixPath = AppConfig.ntfsfixName; //execute as AppConfig.ntfsfixName
      prefsEditor.putString("EXEC_NTFSFIX", AppConfig.ntfsfixPath);
      prefsEditor.commit();
      return result;
   }
   
   /**
    * Returns -1 when the script cannot be run, when it prints nothing at all, or when its stderr
    * contains the Android linker's "CANNOT LINK EXECUTABLE" text; otherwise it returns 0. The tool
    * runs with no arguments, so any usage text on either stream counts as a pass.
    */
   private int checkLinking(String path) {
      int result = 0;
      String text = "";
      try {
         // Putting the files directory first lets a bundled binary load libraries copied there,
         // such as those copied by checkMkexfat and checkTune2fs.
         text = "export LD_LIBRARY_PATH="+activity.getFilesDir()+":$LD_LIBRARY_PATH\n";
         text += path;
         text = scriptHelper.toShellScript(text);
         // Every probe overwrites this same script file, so probes must not run concurrently.
         String outPath = activity.getFilesDir()+"/checkBinary.sh";
         scriptHelper.writeExecutableFile(text,outPath);
         Process process = Runtime.getRuntime().exec(outPath);
         BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
         BufferedReader outReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         String s = null;
         String errString = null;
         // stderr is read to its end first, which waits for the stream to close. errString stays
         // null only when stderr produced no line.
         while ((s = errorReader.readLine()) != null)
            errString += s;
         // Only the first stdout line is read. A null here, together with silent stderr, means the
         // tool printed nothing.
         if((s = outReader.readLine()) == null && errString == null) {
            result = -1;
            Log.d("WelmevikBinary","NOT compatible:"+path+" output is null");
         } else {
            if(errString != null && errString.contains("CANNOT LINK EXECUTABLE")) {
               result = -1;
               Log.d("WelmevikBinary","NOT compatible:"+path+":"+errString);
            }
         }
      } catch(Exception ex) {
         Log.d("WelmevikBinary","Not compatible:"+path+" exception->"+ex.getMessage());
         result = -1;
      }
      return result;
   }
   
   private int checkParted() {
      int result = 0;
      String partedPathPref = "";
      if(!(partedPathPref = prefs.getString("EXEC_PARTED", "")).equals("")) {
         AppConfig.partedPath = partedPathPref;
         return 0;
      }
      toolChecker.checkParted(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:parted");
      result = checkBinary(AppConfig.partedPath,"parted");
      if(result == 1) //system compatible
         AppConfig.partedPath = "parted"; //execute as "parted"
      prefsEditor.putString("EXEC_PARTED", AppConfig.partedPath);
      prefsEditor.commit();
      return result;
   }
   
   private int checkResize2fs() {
      int result = 0;
      String resize2fsPrefPath = "";
      if(!(resize2fsPrefPath = prefs.getString("EXEC_RESIZE2FS", "")).equals("")) {
         AppConfig.resize2fsPath = resize2fsPrefPath;
         return 0;
      }
      toolChecker.checkResize2fs(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:resize2fs");
      result = checkBinary(AppConfig.resize2fsPath,"resize2fs");
      if(result == 1) //system compatible
         AppConfig.resize2fsPath = "resize2fs"; //execute as "resize2fs"
      prefsEditor.putString("EXEC_RESIZE2FS", AppConfig.resize2fsPath);
      prefsEditor.commit();
      return result;

   }
   
   private int checkSfdisk() {
      int result = 0;
      String sfdiskPathPref = "";
      if(!(sfdiskPathPref = prefs.getString("EXEC_SFDISK", "")).equals("")) {
         AppConfig.sfdiskPath = sfdiskPathPref;
         return 0;
      }
      toolChecker.checkSfdisk(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:sfdisk");
      result = checkBinary(AppConfig.sfdiskPath,"sfdisk");
      if(result == 1) //system compatible
         AppConfig.sfdiskPath = "sfdisk"; //execute as "sfdisk"
      prefsEditor.putString("EXEC_SFDISK", AppConfig.sfdiskPath);
      prefsEditor.commit();
      return result;

   }
   
   private int checkTune2fs() {
      int result = 0;
      String tune2fsPathPref = "";
      if(!(tune2fsPathPref = prefs.getString("EXEC_TUNE2FS", "")).equals("")) {
         AppConfig.tune2fsPath = tune2fsPathPref;
         return 0;
      }
      toolChecker.checkTune2fs(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:"+AppConfig.tune2fsName);
      result = checkBinary(AppConfig.tune2fsPath,AppConfig.tune2fsName);
      // On -1 the bundled libraries are copied again through DiskUtils.copyBinaries and tune2fs is
      // probed once more. That second result is the one returned.
      if(result == -1) { //library missing, try to copy and recheck
         Log.d("WelmevikBinary","checkBinaryCompatibility: copying libext2 libraries and checking again.");
         DiskUtils.copyBinaries(activity.getAssets(),activity);
         result = checkBinary(AppConfig.tune2fsPath,AppConfig.tune2fsName);
         if(result == 0) 
            Log.d("WelmevikBinary","tune2fs check passed, now is compatible.");
      } else if(result == 1) //system compatible
         AppConfig.tune2fsPath = AppConfig.tune2fsName; //execute as AppConfig.tune2fsName
      prefsEditor.putString("EXEC_TUNE2FS", AppConfig.tune2fsPath);
      prefsEditor.commit();
      return result;

   }
   
   private int checkFsckHfs() {
      int result = 0;
      String fsckPathPref = "";
      if(!(fsckPathPref = prefs.getString("EXEC_FSCK_HFS", "")).equals("")) {
         AppConfig.fsckHfsPath = fsckPathPref;
         return 0;
      }
      toolChecker.checkFsckHfs(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:"+AppConfig.fsckHfsName);
      result = checkBinary(AppConfig.fsckHfsPath,AppConfig.fsckHfsName);
      if(result == 1) //system compatible
         AppConfig.fsckHfsPath = AppConfig.fsckHfsName; //execute as AppConfig.fsckHfsName
      prefsEditor.putString("EXEC_FSCK_HFS", AppConfig.fsckHfsPath);
      prefsEditor.commit();
      return result;
   }
   
   private int checkFsckF2fs() {
      int result = 0;
      String fsckF2fsPathPref = "";
      if(!(fsckF2fsPathPref = prefs.getString("EXEC_FSCKF2FS", "")).equals("")) {
         AppConfig.fsckF2fsPath = fsckF2fsPathPref;
         return 0;
      }
      toolChecker.checkFsckF2fs(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:"+AppConfig.fsckF2fsName);
      result = checkBinary(AppConfig.fsckF2fsPath,AppConfig.fsckF2fsName);
      if(result == 1) //system compatible
         AppConfig.fsckF2fsPath = AppConfig.fsckF2fsName; //execute as AppConfig.fsckF2fsName
      prefsEditor.putString("EXEC_FSCKF2FS", AppConfig.fsckF2fsPath);
      prefsEditor.commit();
      return result;
   }
   
   private int checkNewfsHfs() {
      int result = 0;
      String newfsPathPref = "";
      if(!(newfsPathPref = prefs.getString("EXEC_NEWFS_HFS", "")).equals("")) {
         AppConfig.newfsHfsPath = newfsPathPref;
         return 0;
      }
      toolChecker.checkNewfsHfs(0);
      sendStatus(AppConfig.HANDLE_CHECKING_BINARY,"Checking:"+AppConfig.newfsHfsName);
      result = checkBinary(AppConfig.newfsHfsPath,AppConfig.newfsHfsName);
      if(result == 1) //system compatible
         AppConfig.newfsHfsPath = AppConfig.newfsHfsName; //execute as AppConfig.newfsHfsName
      prefsEditor.putString("EXEC_NEWFS_HFS", AppConfig.newfsHfsPath);
      prefsEditor.commit();
      return result;
   }
   
   
   /**
    * Posts a Bundle with the code under context_process and the text under binary_check, for
    * example "Checking:parted". Any exception is logged and swallowed, so a failed status message
    * never stops a check.
    */
   private void sendStatus(int context_process,String val) {
      try {
         Message msg = handler.obtainMessage();
         Bundle b = new Bundle();
         b.putInt("context_process", context_process);
         b.putString("binary_check", val);
         msg.setData(b);
         handler.sendMessage(msg);
      } catch (Exception x) {
         ExceptionLogger.logException("ThreadPartitionSdcard.sendMessage", x);
      }
   }
   
   /**
    * Runs every check in turn on the calling thread and discards the results. Callers see the
    * outcome only through the AppConfig path fields and the stored preferences. Each probe that is
    * not cached starts a process and waits for its stderr to close.
    */
   public void checkAll() {
      checkParted();
      checkResize2fs();
      checkSfdisk();
      checkFsckMsdos();
      checkMke2fs();
      checkE2fsck();
      checkTune2fs();

      checkMkexfat();
      checkFsckExfat();
      checkMkntfs();
      checkNtfsfix();
      checkMkfsF2fs();
      checkFsckF2fs();
      checkNewfsHfs();
      checkFsckHfs();
   }
}
