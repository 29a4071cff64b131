/*
 * Deletes partitions 4 down to 1 by feeding scripted commands to fdisk, then pipes a lone write
 * command so fdisk writes the table again. For each delete, the command script is first written to
 * fdisk.dat and then deleteCommand runs, which redirects that file into fdisk.
 */
package app.partition;

import android.app.Activity;
import android.util.Log;

import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;

import java.util.List;

public class SdcardMounter {
   public String dataFile;
   public String deleteCommand;
   public Activity activity = null;
   
   public SdcardMounter(Activity activity) {
      this.activity = activity;
      dataFile = AppConfig.dataDir+"/fdisk.dat";
      // Built once at construction from AppConfig, so later changes to shellPrefix or fdiskPath
      // are not picked up.
      deleteCommand = AppConfig.shellPrefix+" fdisk "+AppConfig.fdiskPath+"< "+dataFile;
   }
   
   public void writeDeleteCommand(int partitionNumber) {
      // For partition 3 the file holds "d ", "3" and "w" on separate lines, meaning delete, choose
      // partition 3, then write.
      String content ="d \n"+partitionNumber+"\nw\n";
      DiskUtils.writeScript(content,dataFile);
   }
   
   public boolean deletePartitions() {
      try {
         // Deletes run from the highest number down, with 200 ms pauses between them. readOutput
         // catches shell failures itself, so false comes only from exceptions that escape these
         // calls.
         deleteAndRead(4);
         Thread.sleep(200);
         deleteAndRead(3);
         Thread.sleep(200);
         deleteAndRead(2);
         Thread.sleep(200);
         deleteAndRead(1);
         reloadKernelTable();
      } catch (Exception ex) {
         ExceptionLogger.logException("Parted.deletePartitions", ex);
         return false;
      }
      return true;
   }
   
   public String deleteAndRead(int partitionNumber) { 
      writeDeleteCommand(partitionNumber);
      return readOutput();
   }
   
   public String readOutput() {
      String output = null;
      try {
         // output stays null when the command throws ShellException.
         output = ShellCommand.execute(deleteCommand);
      } catch (ShellCommand.ShellException ex) {
         ex.printStackTrace();
      }
      return output;
   }
   
   public void reloadKernelTable() {
      // Pipes a single "w" into fdisk to write the table back unchanged. It uses the root shell
      // when useSu is set, and failures are only logged.
      String command = "(echo w) |"+AppConfig.shellPrefix+" fdisk "+AppConfig.fdiskPath;
      try {
         List<String> outList = null;
         if(AppConfig.useSu.booleanValue()) {
            outList = ShellCommand.run(ShellCommand.MOUNT_MASTER_SHELL, command);
         } else {
            outList = ShellCommand.run(command);
         }
         String s = "";
         for(String s1 : outList) {
            s += s1;
         }
         Log.d("Welmevik","Reload kernel table partition->"+s);
      } catch(Exception ex) {
         Log.d("Welmevik","Exception:"+ex.getMessage());
      }
   }
   
}
