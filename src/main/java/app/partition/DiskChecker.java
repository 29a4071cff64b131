/*
 * Keeps a static list of filesystem names and answers membership queries against it. The
 * constructor and clearFilesystems both replace the shared list with an empty one, so creating an
 * instance empties the list for every user.
 */
package app.partition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiskChecker {
   String procFilesystemsPath = "/proc/filesystems";
   String sepolicyPath = "/sepolicy";
   public static List knownFilesystems = null;
   String mkfsExfatPath = "/system/bin/mkfs.exfat";
   String mkfsNtfsPath = "/system/bin/mkfs.ntfs";
   private String[] fsNames = new String[]{"fat32", "fat16", "ext2", "ext3", "ext4", "swap", "ntfs", "exfat", "f2fs", "hfs+"};
   private Boolean falseValue = Boolean.valueOf(false);
   
   public void clearFilesystems() {
      knownFilesystems = new ArrayList();
   }
   
   /**
    * Names are compared exactly and case-sensitively. Any exception, such as a null list or a
    * non-String element, yields false.
    */
   public Boolean isFsSupported(String fsName) {
      try {
         Iterator i = knownFilesystems.iterator();
         
         while(i.hasNext()) {
            if(((String)i.next()).equals(fsName)) {
               return Boolean.valueOf(true);
            }
         }
      } catch (Exception ex) {}
      return Boolean.valueOf(false);
   }
   
   public DiskChecker() {
      knownFilesystems = new ArrayList();
   }
}
