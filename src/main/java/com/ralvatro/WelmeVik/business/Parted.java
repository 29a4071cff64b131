package com.ralvatro.WelmeVik.business;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralvatro.WelmeVik.activities.MainActivity;
import com.ralvatro.WelmeVik.model.Partition;
import com.ralvatro.WelmeVik.utils.Constants;
import com.ralvatro.WelmeVik.utils.ReportLog;
import com.ralvatro.WelmeVik.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Holds one disk's parse state and the root operations on it. An instance made with the
 * no-argument constructor has a null activity, so only the parsing helpers work on it: formatting,
 * resizing and deletion read activity.getFilesDir() or pass the activity to Fdisk.
 */
public class Parted {
    /**
     * Label taken from the "Partition Table:" line by detectLabelTable during getInfoDiskParted;
     * it stays empty until then, or when no such line exists.
     */
    private String labelTable = "";
    /**
     * Scratch slots reused by createEmptyPartitions. Index j receives the placeholder for position
     * j+1 whenever that position is missing, so a later call overwrites the entries from an
     * earlier disk.
     */
    Partition[] partitionSlots = new Partition[4];
    /**
     * Static, so the last parted text loaded by getInfoDiskParted is shared by every instance;
     * getPartitionLines, detectLabelTable, getDiskSizeUnit and getDiskSize all read it and assume
     * it has already been set.
     */
    static String partedOutput;
    /**
     * Built in getInfoDiskParted. getPartition asks it for each partition's type byte; while it is
     * still null, that call throws inside getPartition's inner try and the description becomes
     * "unknown".
     */
    Sfdisk sfdisk;
    MainActivity activity;
    Utils utils;
    /**
     * Raw output of the latest shell command run through this object. Many methods overwrite it,
     * so its content belongs to whichever command ran last.
     */
    private String lastOutput;




    /**
     * Keeps the activity that the format, resize and delete paths use for its files directory, its
     * ntfs helper and the progress counters.
     */
    public Parted(MainActivity a) {
        new Disk();
        this.activity = a; // Capture the activity passed as a parameter.
        PreferenceManager.getDefaultSharedPreferences(activity); // Connect to the activity`s shared preferences.

        this.utils = new Utils();

    }
    //Empty constructor
    public Parted() {
        new Disk();
        utils = new Utils();
    }

    /**
     * Marks a slot as free. fs 0 is the value the other methods treat as empty: getNextPartition
     * and getBeforePartition skip it, and createEmptyPartitions recomputes its bounds.
     */
    private void initEmptyPartition(Partition partition, int position) {
        partition.fs = 0;
        partition.descPartition = getNameFs(0);
        partition.setPosition(position);
    }



    /**
     * Scans positions downward from 5 and returns the entry for the highest position below
     * indexPartition whose fs is non-zero, or null. Example: with indexPartition 4, slot 1 used
     * and slots 2 and 3 free, it checks 3, 2, 1 and returns slot 1. It relies on the list being
     * indexed by position minus one, as createEmptyPartitions arranges.
     */
    public Partition getBeforePartition(Disk disk, int indexPartition) {
        for(int i = 5 ; i > 0 ; i--) {
            if(i < indexPartition) {
                if(disk.partitions.get(i-1).getFs()!=0) {
                    return disk.partitions.get(i-1);
                }
            }
        }
        return null;
    }

    /**
     * Same downward scan without the fs test, so it returns the entry just below indexPartition
     * whatever its state: 3 gives index 1, anything above 5 gives index 4, and 1 or less gives
     * null.
     */
    public Partition getBeforePartitionSafe(Disk disk, int indexPartition) {
        for(int i = 5 ; i > 0 ; i--) {
            if(i < indexPartition) {
                return disk.partitions.get(i-1);
            }
        }
        return null;
    }

    /**
     * Scans positions 2 to 4 upward and returns the first used slot after indexPartition, or null
     * when every later slot has fs 0. An indexPartition of 4 or more always yields null because
     * the loop stops at position 4.
     */
    public Partition getNextPartition(Disk disk, int indexPartition) {
        for(int i = 1 ; i < 5 ; i++) {
            if(i > indexPartition) {
                if(disk.partitions.get(i-1).getFs()!=0) {
                    return disk.partitions.get(i-1);
                }
            }
        }
        return null;
    }

    /**
     * Linear lookup in two parallel Constants arrays: the index where typeArrayHex holds the code
     * picks the name from typeArrayString. A code that is absent gives "unknown", which none of
     * formatPartition's name-based branches matches.
     */
    public String getNameFs(int type) {
        for (int i = 0; i < Constants.typeArrayString.length; i++) {
            if (Constants.typeArrayHex[i].equals(new Integer(type))) {
                return Constants.typeArrayString[i];
            }
        }
        return "unknown";
    }

    /**
     * Builds the Disk from text that other code has already stored in Constants: PARTED_STDOUT,
     * SFDISK_STDOUT and, for an unrecognised label, FDISK_STDOUT. When the device, the parted
     * output or the sfdisk output is missing, it returns a Disk with only size and label set, or
     * an empty Disk. An exception after that point is reported, and the partly filled Disk is
     * still returned.
     */
    public Disk getInfoDiskParted(){
        // Each call reloads the shared partedOutput from Constants, so the private parsing helpers
        // below see the text that is current at this call.
        partedOutput = Constants.PARTED_STDOUT;

        if(partedOutput!=null && !partedOutput.equals("")) {
            if (partedOutput.contains("Error: Could not stat device")) {
            }
        }

        Disk disk = new Disk();
        // UNRECOGNISED_PARTITION_TABLE is sticky. Once set here, it keeps this branch active on
        // later calls even when the parted output no longer reports the unrecognised label.
        if ((partedOutput != null && partedOutput.contains("unrecognised disk label")) || Constants.UNRECOGNISED_PARTITION_TABLE ) {
            Constants.UNRECOGNISED_PARTITION_TABLE = true;
            if(Constants.FDISK_STDOUT!=null && !Constants.FDISK_STDOUT.equals("")) {
                StringTokenizer st = new StringTokenizer(Constants.FDISK_STDOUT, "\n");
                while(st.hasMoreTokens()) {
                    String line = st.nextToken();
                    // Takes the size from an fdisk summary line for the selected device. Example:
                    // a matching line whose text between ':' and the first ',' is " 7.9 GB" leaves
                    // " 7.9 " once GB is removed, which becomes 7900. A line without ':' or ','
                    // stops the scan instead of throwing.
                    if(line.contains("Disk") && line.toLowerCase().contains("gb") && line.contains(Constants.SD_DEV)) {
                        int firstIndex = line.indexOf(":");
                        if(firstIndex<0) break;
                        int lastIndex = line.indexOf(",");
                        if(lastIndex<0) break;
                        String size= line.substring(firstIndex+1,lastIndex).replace("GB","");
                        disk.size = new BigDecimal(size.trim()).multiply(new BigDecimal(1000)).intValue();
                        disk.setLabel("Invalid label");
                    }
                }
                // Clearing the sfdisk text makes the SFDISK_STDOUT check below return this
                // size-only Disk, so no partition rows are parsed for a disk with an unrecognised
                // label.
                Constants.SFDISK_STDOUT = "";
            }
        }

        if(Constants.SD_DEV == null || Constants.SD_DEV.equals(""))
            return disk;

        if(partedOutput==null || partedOutput.equals(""))
            return disk;

        if(Constants.SFDISK_STDOUT == null || Constants.SFDISK_STDOUT.equals(""))
            return disk;


        try {
            // Must exist before the rows are parsed, because getPartition queries this object for
            // each partition's type.
            sfdisk = new Sfdisk(Constants.EXEC_SFDISK,Constants.SD_DEV);
            sfdisk.setCmd_get_partitions(Constants.CMD_SFDISK_PRINT);
            sfdisk.setCmd_get_size(Constants.CMD_SFDISK_GET_SIZE);
            sfdisk.setCmd_get_type(Constants.CMD_SFDISK_GET_TYPE);


            String digFormat = getDiskSizeUnit();
            // "7.9GB" becomes 7900 MB here.
            BigDecimal bd = getDiskSize();
            // Any unit other than GB, including "" when the Disk line has neither MB nor GB, keeps
            // the parsed number unchanged, so disk.size is held in megabytes for both GB and MB
            // output.
            if (digFormat.equals("GB")) {
                disk.size = bd.multiply(
                        new BigDecimal(1000)).intValue();
            }else
                disk.size = bd.intValue();

            labelTable = detectLabelTable(partedOutput);
            disk.setLabel(labelTable);

            //Get Partition Details
            String partitions = getPartitionLines();
            // At most four lines are consumed, one per primary slot. Each must end with '\n', so a
            // final row without a newline is dropped. A blank line still adds a Partition with
            // position 0 from getPartition.
            if(partitions!=null){
                for(int i = 0;i<4;i++){
                    int indexLF = partitions.indexOf('\n');
                    if(indexLF!=-1) {
                        String line = partitions.substring(0,indexLF);
                        partitions = partitions.substring(partitions.indexOf('\n')+1);
                        Partition partition = getPartition(line);
                        disk.partitions.add(partition);
                    }else {
                        break;
                    }
                }

                // Fills the slots of positions that had no row, so later code can index
                // disk.partitions by position minus one.
                createEmptyPartitions(disk);

            }

        } catch (Exception e) {
            // Partitions added before an exception are kept. If the exception came before
            // createEmptyPartitions, that call is skipped and the list may hold fewer than four
            // entries.
            ReportLog.doReport("Parted.getInfoDiskParted", e);
        }
        return disk;
    }

    /**
     * Returns everything after the header line that begins at the first "Number" in partedOutput,
     * that is, the partition rows. Example: "...\nNumber  Start ...\n 1  0.03MB ...\n" gives " 1
     * 0.03MB ...\n". It returns "" when there is no header.
     */
    private String getPartitionLines() {
        String partitions = "";
        try {
            int indexDisk = partedOutput.indexOf("Number");
            if(indexDisk!=-1){
                partitions = partedOutput.substring(indexDisk);
                partitions = partitions.substring(partitions.indexOf("\n")+1);
            }

        } catch (Exception e) {
            ReportLog.doReport("Parted.detectLabelTable",e);

        }
        return partitions;
    }

    /**
     * Reads the static partedOutput, not its info argument. Example: the line "Partition Table:
     * msdos" yields "msdos". With no such line the label stays "", and a matching line with no
     * newline after it throws, is reported, and also gives "".
     */
    private String detectLabelTable(String info) {
        String label = "";
        try {
            int indexLabel = partedOutput.indexOf("Partition Table");
            if(indexLabel!=-1){
                String partedLabel = partedOutput.substring(indexLabel);
                partedLabel = partedLabel.substring(0,partedLabel.indexOf("\n"));
                label = partedLabel.substring(partedLabel.indexOf(":")+1).trim();
            }

        } catch (Exception e) {
            ReportLog.doReport("Parted.detectLabelTable",e);

        }
        return label;
    }

    /**
     * Looks only at the first line starting with "Disk /dev". GB is tested last, so it wins if
     * both units appear. It returns "" when the line is missing or carries neither unit.
     */
    private String getDiskSizeUnit() {
        String unit = "";
        try {
            int indexDisk = partedOutput.indexOf("Disk /dev");
            String diskSize = "";
            if(indexDisk!=-1){
                diskSize = partedOutput.substring(indexDisk);
                diskSize = diskSize.substring(0,diskSize.indexOf("\n"));
                if(diskSize.contains("MB")) unit = "MB";
                if(diskSize.contains("GB")) unit = "GB";
            }

        } catch (Exception e) {
            new Installer();
            ReportLog.doReport("Parted.getInfoDiskParted", e);
        }
        return unit;
    }

    /**
     * Returns the number on the "Disk /dev/" line, with the unit removed. It returns 0 on any parse
     * failure.
     */
    private BigDecimal getDiskSize(){
        BigDecimal diskSize = BigDecimal.ZERO;
        try {
            int indexDisk = partedOutput.indexOf("Disk /dev/");
            String size = "";
            // Example: "Disk /dev/sdb: 7948MB" keeps " 7948MB" after the colon, drops the unit and
            // parses 7948. Without a Disk line, size stays "", and new BigDecimal("") throws into
            // the catch.
            if(indexDisk!=-1){
                size = partedOutput.substring(indexDisk);
                size = size.substring(0,size.indexOf("\n"));
                size = size.substring(size.indexOf(":")+1);
                size = size.replaceAll("GB", "");
                size = size.replaceAll("MB", "");
            }
            diskSize = new BigDecimal((size.trim()));

        } catch (Exception e) {
            new Installer();
            ReportLog.doReport("Parted.getInfoDiskParted", e);
             Log.e("<-Welmevik Exception->","Error': " + e.getCause());
        }
        return diskSize;
    }

    /**
     * Pads disk.partitions to four entries and gives each free slot bounds that cover the gaps
     * around the used ones. Insertion at index j assumes the parsed partitions are in ascending
     * position order with no extras. For example, rows for positions 1 and 3 become [1, new 2, 3,
     * new 4].
     */
    public void createEmptyPartitions(Disk disk) {
        //add empty partitions into the disk object
        for (int j = 0; j < 4; j++) {
            boolean partitionExists = false;
            for (Partition part : disk.partitions)
                if (part.getPosition() == (j+1)) partitionExists = true;
            if (!partitionExists) {
                Boolean mbrFound = false;
                partitionSlots[j] = new Partition();
                initEmptyPartition(partitionSlots[j], j + 1);
                disk.partitions.add(j, partitionSlots[j]);
            }
        }

        //Configure empty partitions
        if (disk.partitions.get(3).getFs() == 0)
            disk.partitions.get(3).setEnd(disk.size);

        //Configure 1st empty partition
        if (disk.partitions.get(0).getFs() == 0) {
            // A free first slot starts at 0 and runs to the end of the disk, then is cut back to
            // one below the start of the next used slot, if there is one. Example: size 7900 with
            // slot 2 used from 1000 gives slot 1 the range 0 to 999.
            disk.partitions.get(0).setStart(0);
            disk.partitions.get(0).setEnd(disk.size);

            int count = 0;
            for(@SuppressWarnings("unused") Partition p : disk.partitions) {
                if(count==1) {
                    break;
                }
                count++;
            }
            if (getNextPartition(disk, 1) != null)
                disk.partitions.get(0).setEnd(getNextPartition(disk, 1).getStart() - 1);

        }

        //Configure other empty partitions
        for (Partition part : disk.partitions) {
            // A free slot after the first starts where the previous slot starts if that slot is
            // also free, or one past the previous used slot's end, clamped to disk.size. It ends
            // one below the next used slot, or at disk.size. Example: size 7900 with only slot 2
            // used at 1000 to 3000 gives slot 3 the range 3001 to 7900, and slot 4 also 3001 to
            // 7900, because slot 3 is free.
            if(part.getFs() == 0) {
                if(part.getPosition()>1) {
                    if(disk.partitions.get((part.getPosition()-1)-1).getFs()==0) {
                        part.setStart(disk.partitions.get((part.getPosition()-1)-1).getStart());
                    }else{
                        part.setStart(disk.partitions.get((part.getPosition()-1)-1).getEnd() + 1);
                        if(part.getStart()>disk.size) part.setStart(disk.size);
                    }
                    if (getNextPartition(disk, part.getPosition()) != null) {
                        part.setEnd(getNextPartition(disk, part.getPosition()).getStart() - 1);
                    } else
                        part.setEnd(disk.size);
                }
                // Size is end minus start, floored at 0 when bounds overlap, and percentSize
                // receives the same value. Slot 1 gets its size here too, although its bounds were
                // set above; for example, 0 to 999 gives 999.
                part.setSize(part.getEnd() - part.getStart());
                if(part.getSize()<0) part.setSize(0);
                part.setPercentSize(part.getSize());

            }
        }

    }



    public String getPartTypeBlkid() {
        return "";

    }

    /**
     * Lays the partitions end to end from 0 in list order, keeping each size but raising any size
     * under 10 to 11. Each end is start plus size, and the next start equals that end. Example:
     * sizes 5 and 100 become 0 to 11 and 11 to 111. It returns false only after reporting an
     * exception.
     */
    public boolean configurePartitions(Disk disk){
        try {
            int start = 0;
            for (Partition p :disk.partitions) {
                if(p.getSize()<10)
                    p.setSize(11);

                p.setStart(start);
                p.setEnd((start + p.getSize()));
                start += p.getSize();
            }
        } catch (Exception e) {
            ReportLog.doReport("Parted.configurePartitions", e);
            return false;
        }
        return true;
    }

    /**
     * Parses one parted row into a Partition, reading the tokens as number, start, end and size,
     * with the sixth token as the filesystem text. Units are normalised per token: "1.5GB" becomes
     * "1500", "MB" is stripped, and any token containing kB, or a byte count such as "512B",
     * becomes "0". An empty line returns position 0 with nothing else set. A row with fewer than
     * four tokens throws, refreshes lastOutput through printPartedStdout, and returns the partial
     * result.
     */
    public Partition getPartition(String line) {
        Partition partition = new Partition();
        partition.setPosition(0);
        try {
            StringTokenizer st = new StringTokenizer(line);
            ArrayList<String> values = new ArrayList<String>(7);
            while (st.hasMoreTokens()) {
                String partStat = st.nextToken();

                if(partStat.contains("GB")){
                    partStat =  partStat.replaceAll("GB","");
                    BigDecimal bd = new BigDecimal(partStat);
                    partStat = String.valueOf(bd.multiply(new BigDecimal(1000)).intValue());
                }
                partStat =  partStat.replaceAll("MB","");
                if(partStat.contains("kB")) partStat = "0";
                partStat =  partStat.replaceAll("[0-9]+B","0");

                values.add(partStat);
            }

            if(values.size() == 0) {
                return partition;
            }else{
                // Start and end go through Float so that decimal values parse; intValue truncates,
                // so "0.03" becomes 0. Size and percentSize both come from the fourth token.
                partition.setPosition(new Integer(values.get(0)));
                partition.setStart(Float.valueOf(values.get(1)).intValue());
                partition.setEnd(Float.valueOf(values.get(2)).intValue());
                partition.setPercentSize(new BigDecimal(values.get(3)).intValue());
                partition.setSize(new BigDecimal(values.get(3)).intValue());

                // A row with no sixth token throws IndexOutOfBounds here and leaves the
                // description empty.
                try {
                    partition.descPartition = values.get(5);
                }catch (Exception e) {
                    partition.descPartition = "";
                }

                // The fat32 name sets fs to 0xc (12) before the sfdisk lookup, and that lookup
                // overwrites it. hfs+ is set to 0xaf (175) and returned at once, skipping every
                // probe below.
                if(partition.descPartition.equals("fat32")) partition.setFs(Integer.parseInt("c",16));
                if(partition.descPartition.equals("hfs+")) {
                    partition.setFs(Integer.parseInt("af",16));
                    return partition;
                }
                try{
                // The sfdisk type byte replaces whatever was set above, and the description is
                // rebuilt from it, so the parted filesystem name only refines the result in the
                // cases that follow.
                partition.setFs(sfdisk.getTypePartition(partition.getPosition()));
                partition.descPartition = this.getNameFs(partition.getFs());

                // An MBR type that maps to ext2 is refined from the row text: "ext3" sets 9999 and
                // "ext4" sets 1000. The start of the partition is then copied with dd into
                // header.txt and hexdumped, and a match on the fixed byte pattern switches fs to
                // 1001.
                if(partition.descPartition.equals("ext2") ) {

                    if(line.contains("ext3")) {
                        partition.setFs(9999);
                        partition.descPartition = this.getNameFs(partition.getFs());
                    }
                    if(line.contains("ext4")) {
                        partition.setFs(1000);
                        partition.descPartition = this.getNameFs(partition.getFs());
                    }

                        String cmd = Constants.SD_DEV + "p" + partition.getPosition();
                        if(Constants.SD_DEV.contains("sda"))
                            cmd = Constants.SD_DEV + partition.getPosition();

                        // Read the partition header to detect f2fs by its magic number
                        cmd = "/data/data/com.ralvatro.WelmeVik/files/busybox dd if="+Constants.SD_DEV+"p"+partition.getPosition()+" count=20 bs=100  of=/data/data/com.ralvatro.WelmeVik/files/header.txt";
                        if(Constants.SD_DEV.contains("sda"))
                            cmd = "/data/data/com.ralvatro.WelmeVik/files/busybox dd if="+Constants.SD_DEV+partition.getPosition()+" count=20 bs=100  of=/data/data/com.ralvatro.WelmeVik/files/header.txt";
                        ShellOld.sudo(cmd);
                        if(ShellOld.sudo("/data/data/com.ralvatro.WelmeVik/files/busybox hexdump /data/data/com.ralvatro.WelmeVik/files/header.txt").toLowerCase().contains("2010 f2f5")){
                            partition.fs = 1001;
                            partition.descPartition = this.getNameFs(partition.fs);
                        }
                }

                // Type 7 is probed by reading the first 10 bytes of the partition with dd, and
                // output containing "EXFAT" switches fs to 8. Device names follow the rule used
                // throughout the class: SD_DEV plus "p" and the number, or the number alone
                // appended when SD_DEV contains "sda".
                if(partition.getFs()==7) {
                    String cmdHead = "/data/data/com.ralvatro.WelmeVik/files/busybox head -1 "+Constants.SD_DEV+"p" + partition.getPosition();
                    String cmd = "/data/data/com.ralvatro.WelmeVik/files/busybox dd if="+Constants.SD_DEV+"p"+partition.getPosition()+" count=1 bs=10";
                    if(Constants.SD_DEV.contains("sda")) {
                        cmdHead = "/data/data/com.ralvatro.WelmeVik/files/busybox head  -1" + Constants.SD_DEV + partition.getPosition();
                        cmd = "/data/data/com.ralvatro.WelmeVik/files/busybox dd if=" + Constants.SD_DEV + partition.getPosition() + " count=1 bs=10";
                    }
                    String dd = ShellOld.sudo(cmd);
                    if(dd.contains("EXFAT")) {
                        partition.fs = 8;
                        partition.descPartition = this.getNameFs(partition.fs);
                    }
                }

                // Row-text checks run last, so they override every earlier result: "android_meta"
                // sets 1002, and "android_expand" sets 1003, which wins if both appear.
                if(line.contains("android_meta")) {
                    partition.setFs(1002);
                    partition.descPartition = this.getNameFs(partition.getFs());
                }

                if(line.contains("android_expand")) {
                    partition.setFs(1003);
                    partition.descPartition = this.getNameFs(partition.getFs());
                }


                } catch (Exception e) {
                    // Any failure in the type probes, including a null sfdisk, keeps position,
                    // bounds and size but marks the description "unknown"; fs keeps the value it
                    // was last given.
                    ReportLog.doReport("Parted.getPartition",e);
                    partition.descPartition = "unknown";
                }
            }

        } catch (Exception e) {
            printPartedStdout();
            ReportLog.doReport("Parted.getPartition",e);
        }
        return partition;
    }

    /**
     * Creates one partition with parted, translating the stored type name into one parted accepts:
     * ext3, ext4 and f2fs are created as ext2, swap as linux-swap, and hpfs/ntfs and exfat as
     * ntfs. The filesystem itself is written later by formatPartition. hfs+ goes through
     * createPartition with "hfs" and returns true without looking at that call's result.
     */
    public boolean makePartition(Partition partition) {
        try{
            String model = Build.MANUFACTURER.toLowerCase();

            String fs = getNameFs(partition.getFs());
            if(fs.equals("ext3")) fs = "ext2";
            if(fs.equals("ext4")) fs = "ext2";
            if(fs.equals("swap")) fs =  "linux-swap";
            if(fs.equals("hpfs/ntfs")) fs = "ntfs";
            if(fs.equals("exfat")) fs = "ntfs";
            if(fs.equals("f2fs")) fs = "ext2";
            if(fs.equals("hfs+")) {
                createPartition(partition.getPosition(),
                        partition.getStart(), partition.getEnd(), "hfs");
                return true;
            }

            // Bounds are sent in MB, and the fs name is joined straight onto
            // CMD_PARTED_CREATE_PART with no separator. Example: ext4 from 0 to 1000 produces the
            // constant followed by "ext2 0MB 1000MB".
            String script = Constants.CMD_PARTED_CREATE_PART + fs + " " + partition.getStart()  + "MB " + partition.getEnd() + "MB";

            lastOutput = ShellOld.sudo(script);

            // Any "Error" counts as failure except the kernel-notification message, so an entry
            // written while the kernel could not re-read the table still reports success. The
            // trimmed output is kept in MSG_ERROR_MAKE_PARTITIONS.
            if((lastOutput.contains("Error")) && (!lastOutput.contains("Error informing the kernel")) ){
                // When Build.MANUFACTURER matches this one vendor string, a background package
                // process is killed with busybox killall after the attempt, on both failure and
                // success; several other methods here repeat the same step.
                if(model.equals("oppo")){
                    ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                }
                Constants.MSG_ERROR_MAKE_PARTITIONS = lastOutput.trim();
                return false;
            }
            if(model.equals("oppo")){
                ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
            }
            return true;
        } catch (Exception e) {
            ReportLog.doReport("Parted.makePartition",e);
        }
        return false;
    }

    /**
     * Formats the partition by dispatching on its type name, or on fs 7 for NTFS, writing the tool
     * call into a script under the activity's files directory and running it as root. Success is
     * judged from MSG_ERROR_MAKE_PARTITIONS, which is cleared first and set by sendFormatStatToGui
     * on error, or from the command output for fat32, ntfs, hfs+ and f2fs. A type that no branch
     * handles returns true without running anything.
     */
    public boolean formatPartition(Partition partition, Handler handler, int viewMode){
        try {
            String model = Build.MANUFACTURER.toLowerCase();

            String fs = getNameFs(partition.getFs());

            Constants.MSG_ERROR_MAKE_PARTITIONS = "";

            if (fs.equals("ext2")) {
                try {
                    Log.d("Welmevik","Debug: Formating partition  of the type ext2");
                    String cmd =  Constants.EXEC_MKE2FS;
                    // LD_LIBRARY_PATH is prefixed with the files directory so that binaries
                    // installed there can load the shared libraries stored beside them. Example:
                    // position 2 gives EXEC_MKE2FS followed by SD_DEV plus "p2", or SD_DEV plus
                    // "2" on an sda device.
                    String command = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
                    if (Constants.SD_DEV.contains("sda"))
                        command += cmd + " " + Constants.SD_DEV + partition.getPosition();
                    else
                        command += cmd + " " + Constants.SD_DEV + "p" + partition.getPosition();

                    Log.d("Welmevik","<-------Formatting ext2 exec: " + command);

                    String writeScript = utils.writeShellScript(command);

                    String shellFileName = activity.getFilesDir() + "/formatExt2.sh";
                    utils.createFile(writeScript, shellFileName);
                    // The script runs through su -c inside sendFormatStatToGui, which streams its
                    // progress to the handler and records any error. The return value then depends
                    // only on whether that error text was set.
                    String commandSh = "su -c " + shellFileName;
                    this.sendFormatStatToGui(commandSh,viewMode,partition,handler,"Formatting partition: ");
                    if(!Constants.MSG_ERROR_MAKE_PARTITIONS.equals(""))
                    {
                        Constants.MSG_ERROR_FORMATING_PARTITION = Constants.MSG_ERROR_MAKE_PARTITIONS.trim();
                        if(model.equals("oppo")){
                            ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                        }
                        return false;
                    }
                    if(model.equals("oppo")){
                        ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                    }
                    return true;

                } catch (Exception e) {
                    Constants.MSG_ERROR_MAKE_PARTITIONS = e.getMessage();
                    return false;
                }
            }

            if (fs.equals("swap")) {
                try {
                    Log.d("Welmevik","Debug: Formating partition  of the type extfat");
                    // mkswap follows the same script-and-stream path as ext2 but without the
                    // LD_LIBRARY_PATH export, and its failure is likewise read from
                    // MSG_ERROR_MAKE_PARTITIONS.
                    String cmd = Constants.CMD_MKSWAP_FORMAT + " " + Constants.SD_DEV + "p" + partition.getPosition();
                    if(Constants.SD_DEV.contains("sda"))
                        cmd = Constants.CMD_MKSWAP_FORMAT + " " + Constants.SD_DEV + partition.getPosition();
                    Log.d("Welmevik","<-------Formatting exfat exec: " + cmd);
                    String writeScript = utils.writeShellScript(cmd);

                    String shellFileName = activity.getFilesDir() + "/formatSwap.sh";
                    utils.createFile(writeScript, shellFileName);
                    String commandSh = "su -c " + shellFileName;
                    this.sendFormatStatToGui(commandSh,viewMode,partition,handler,"Formating partition: ");
                    if(!Constants.MSG_ERROR_MAKE_PARTITIONS.equals(""))
                    {Constants.MSG_ERROR_FORMATING_PARTITION = Constants.MSG_ERROR_MAKE_PARTITIONS.trim();

                        if(model.equals("oppo")){
                            ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                        }
                        return false;}
                    if(model.equals("oppo")){
                        ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                    }
                    return true;

                } catch (Exception e) {
                    Constants.MSG_ERROR_MAKE_PARTITIONS = e.getMessage();
                    return false;
                }
            }

            if (fs.equals("fat32")) {
                try {
                    Log.d("Welmevik","Debug: Formating partition not of the type fat, swap");
                    lastOutput = "";
                    String cmd = Constants.BUSYBOX_BIN + " mkfs.vfat " + Constants.SD_DEV + "p" + partition.getPosition();
                    if(Constants.SD_DEV.contains("sda"))
                        cmd = Constants.BUSYBOX_BIN + " mkfs.vfat " + Constants.SD_DEV + partition.getPosition();
                    // fat32 skips both the script and the progress reader: mkfs.vfat runs through
                    // Shell.SU, inside the mount-master shell when ROOT_MOUNT_MASTER is set, and
                    // every output line is joined without separators. Success means the joined
                    // text contains neither "Error" nor "No such file or directory".
                    for (String outputLine : Constants.ROOT_MOUNT_MASTER
                            ? Shell.SU.run(Shell.SU.shellMountMaster(), cmd) : Shell.SU.run(cmd)) {
                        lastOutput = lastOutput + outputLine;
                    }
                    if(!lastOutput.contains("Error") && !lastOutput.contains("No such file or directory")) {
                        if(model.equals("oppo")){
                            ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                        }
                        return true;
                    }
                    Constants.MSG_ERROR_FORMATING_PARTITION = lastOutput.trim();
                    if(model.equals("oppo")){
                        ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                    }
                    return false;

                } catch (Exception e) {
                    Constants.MSG_ERROR_MAKE_PARTITIONS = e.getMessage();
                    return false;
                }
            }

            try {
                if ((getNameFs(partition.getFs()).equals("ext3")) || (getNameFs(partition.getFs()).equals("ext4"))) {
                    try {
                        // The ext3 and ext4 commands are the constants with only the position
                        // appended, so the device path must already be part of
                        // CMD_MKE2FS_FORMAT_EXT3 and CMD_MKE2FS_FORMAT_EXT4.
                        String cmd = Constants.CMD_MKE2FS_FORMAT_EXT4 + partition.getPosition();
                        if(getNameFs(partition.getFs()).equals("ext3")){
                            Log.d("Welmevik","Debug: Formating partition  of the type ext3");
                            cmd = Constants.CMD_MKE2FS_FORMAT_EXT3 + partition.getPosition();
                            if(Constants.SD_DEV.contains("sda"))
                                cmd = Constants.CMD_MKE2FS_FORMAT_EXT3 + partition.getPosition();
                            String command = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
                            command += cmd;
                            Log.d("Welmevik","<-------Formatting ext3 exec: " + command);
                            String writeScript = utils.writeShellScript(command);

                            String shellFileName = activity.getFilesDir() + "/formatExt3.sh";
                            utils.createFile(writeScript, shellFileName);
                            String commandSh = "su -c " + shellFileName;
                            this.sendFormatStatToGui(commandSh,viewMode,partition,handler,"Formating partition: ");

                            Log.d("Welmevik--->Upgrade","stdout:"+ lastOutput);
                            if(!Constants.MSG_ERROR_MAKE_PARTITIONS.equals(""))
                            {
                                Constants.MSG_ERROR_FORMATING_PARTITION = Constants.MSG_ERROR_MAKE_PARTITIONS.trim();
                                if(model.equals("oppo")){
                                    ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                                }
                                return false;
                            }
                            //Upgrade to ext3 the filesystem
                            if(Constants.EXEC_MKE2FS.contains("busybox")) {
                                command = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
                                command += Constants.CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT3 + partition.getPosition();
                                Log.d("Welmevik", "<-------Formatting ext4x exec: " + command);
                                writeScript = utils.writeShellScript(command);

                                shellFileName = activity.getFilesDir() + "/upgradeExt3.sh";
                                utils.createFile(writeScript, shellFileName);
                                commandSh = "su -c " + shellFileName;
                                this.sendFormatStatToGui(commandSh, viewMode, partition, handler, "Formating partition: ");
                                if (!Constants.MSG_ERROR_MAKE_PARTITIONS.equals("")) {
                                    Constants.MSG_ERROR_FORMATING_PARTITION = Constants.MSG_ERROR_MAKE_PARTITIONS.trim();
                                    if (model.equals("oppo")) {
                                        ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                                    }
                                    return false;
                                }
                            }

                        }else{
                            Log.d("Welmevik","Debug: Formating partition  of the type ext4");
                            String command = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
                            command += cmd;
                            Log.d("Welmevik","<-------Formatting ext4x exec: " + command);
                            String writeScript = utils.writeShellScript(command);

                            String shellFileName = activity.getFilesDir() + "/formatExt4.sh";
                            utils.createFile(writeScript, shellFileName);
                            String commandSh = "su -c " + shellFileName;
                            this.sendFormatStatToGui(commandSh,viewMode,partition,handler,"Formating partition: ");
                            if(!Constants.MSG_ERROR_MAKE_PARTITIONS.equals(""))
                            {Constants.MSG_ERROR_FORMATING_PARTITION = Constants.MSG_ERROR_MAKE_PARTITIONS.trim();
                                if(model.equals("oppo")){
                                    ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                                }
                                return false;
                            }
                            //Upgrade to ext4 the filesystem
                            if(Constants.EXEC_MKE2FS.contains("busybox")) {
                                command = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
                                command += Constants.CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT4 + partition.getPosition();
                                Log.d("Welmevik", "<-------Formatting ext4x exec: " + command);
                                writeScript = utils.writeShellScript(command);

                                shellFileName = activity.getFilesDir() + "/upgradeExt4.sh";
                                utils.createFile(writeScript, shellFileName);
                                commandSh = "su -c " + shellFileName;
                                this.sendFormatStatToGui(commandSh, viewMode, partition, handler, "Formating partition: ");
                                if (!Constants.MSG_ERROR_MAKE_PARTITIONS.equals("")) {
                                    Constants.MSG_ERROR_FORMATING_PARTITION = Constants.MSG_ERROR_MAKE_PARTITIONS.trim();
                                    if (model.equals("oppo")) {
                                        ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                                    }
                                    return false;
                                }
                            }
                        }
                        if(model.equals("oppo")){
                            ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                        }
                        return true;

                    } catch (Exception e) {
                        Constants.MSG_ERROR_MAKE_PARTITIONS = e.getMessage();
                        return false;
                    }
                }
                // exFAT uses the mkexfat constant plus the device name, with the LD_LIBRARY_PATH
                // export, and goes through the streaming path.
                if (getNameFs(partition.getFs()).equals("exfat")) {
                    try {
                        Log.d("Welmevik","Debug: Formating partition  of the type extfat");
                        String command = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
                        if(Constants.SD_DEV.contains("sda"))
                            command += Constants.CMD_MKEXFAT_FORMAT + " " + Constants.SD_DEV + partition.getPosition();
                        else
                            command += Constants.CMD_MKEXFAT_FORMAT + " " + Constants.SD_DEV + "p" + partition.getPosition();
                        Log.d("Welmevik","<-------Formatting exfat exec: " + command);
                        String writeScript = utils.writeShellScript(command);

                        String shellFileName = activity.getFilesDir() + "/formatExtfat.sh";
                        utils.createFile(writeScript, shellFileName);
                        String commandSh = "su -c " + shellFileName;
                        this.sendFormatStatToGui(commandSh,viewMode,partition,handler,"Formating partition: ");
                        if(!Constants.MSG_ERROR_MAKE_PARTITIONS.equals(""))
                        {Constants.MSG_ERROR_FORMATING_PARTITION = Constants.MSG_ERROR_MAKE_PARTITIONS.trim();
                            if(model.equals("oppo")){
                                ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                            }
                            return false;}
                        if(model.equals("oppo")){
                            ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                        }
                        return true;

                    } catch (Exception e) {
                        Constants.MSG_ERROR_MAKE_PARTITIONS = e.getMessage();
                        return false;
                    }
                }
                // NTFS is matched on fs 7, not on its name. On ARMv6 a custom mkntfs is used
                // instead, called after activity.ntfs.getDiff receives the size, and it takes the
                // size divided by 1000 with integer division, so 7900 becomes 7.
                if (partition.getFs() == 7) {
                    try {
                        Log.d("Welmevik","Debug: Formating partition  of the type ntfs");
                        String cmd = Constants.EXEC_MKNTFS + " -f " + Constants.SD_DEV + "p" + partition.getPosition();
                        if(Constants.SD_DEV.contains("sda"))
                            cmd = Constants.EXEC_MKNTFS + " -f " + Constants.SD_DEV + partition.getPosition();

                        if(Constants.ARCH_PROCESSOR.equals("ARMv6")) {
                            activity.ntfs.getDiff(partition.getSize(),activity);
                            cmd = Constants.EXEC_MKNTFS_CUSTOM + " " + Constants.SD_DEV + "p" + partition.getPosition() + " " + partition.getSize()/1000;
                            if(Constants.SD_DEV.contains("sda"))
                                cmd = Constants.EXEC_MKNTFS_CUSTOM + " " + Constants.SD_DEV + partition.getPosition() + " " + partition.getSize()/1000;

                        }
                        String command = cmd;
                        Log.d("Welmevik","<-------Formatting ntfs exec: " + command);
                        String writeScript = utils.writeShellScript(command);
                        String shellFileName = activity.getFilesDir() + "/formatntfs.sh";
                        utils.createFile(writeScript, shellFileName);

                        // The progress reader is given "ls" instead of the script, so it handles
                        // the output of ls and not of the format tool. The format itself runs next
                        // through ShellOld.sudo and fails on any "Error" in its output.
                        this.sendFormatStatToGui("ls",viewMode,partition,handler,"Formating partition: ");
                        lastOutput = ShellOld.sudo(shellFileName);
                        if (lastOutput.contains("Error")) {
                            Constants.MSG_ERROR_MAKE_PARTITIONS = lastOutput.trim();
                            Constants.MSG_ERROR_FORMATING_PARTITION = lastOutput.trim();
                            if (model.equals("oppo")) {
                                ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                            }
                            return false;
                        }
                        if(model.equals("oppo")){
                            ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                        }

                        if(model.equals("oppo")){
                            ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                        }
                        return true;

                    } catch (Exception e) {
                        Constants.MSG_ERROR_MAKE_PARTITIONS = e.getMessage();
                        return false;
                    }
                }

                // hfs+ and f2fs run their scripts directly with ShellOld.sudo, with no progress
                // stream, and map "In use by the system" in an error to a fixed message. They set
                // only MSG_ERROR_MAKE_PARTITIONS, not MSG_ERROR_FORMATING_PARTITION.
                if (getNameFs(partition.getFs()).equals("hfs+")) {
                    try {
                        Log.d("Welmevik","Debug: Formating partition  of the type hfs+");
                        String cmd = Constants.EXEC_NEWFS_HFS + " " + Constants.SD_DEV + "p" + partition.getPosition();
                        if(Constants.SD_DEV.contains("sda"))
                            cmd = Constants.EXEC_NEWFS_HFS + " " + Constants.SD_DEV + partition.getPosition();
                        String command = cmd;
                        Log.d("Welmevik","<-------Formatting hfs exec: " + command);
                        String writeScript = utils.writeShellScript(command);
                        String shellFileName = activity.getFilesDir() + "/formathfs.sh";
                        utils.createFile(writeScript, shellFileName);
                        lastOutput = ShellOld.sudo(shellFileName);
                        if ((lastOutput.contains("Error"))) {
                            if (lastOutput.contains("In use by the system")) {
                                Constants.MSG_ERROR_MAKE_PARTITIONS = "The partition is in use by the system!";
                            } else {
                                Constants.MSG_ERROR_MAKE_PARTITIONS = lastOutput.trim();
                            }
                            if (model.equals("oppo")) {
                                ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                            }
                            return false;
                        }
                        if(model.equals("oppo")){
                            ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                        }
                        return true;

                    } catch (Exception e) {
                        Constants.MSG_ERROR_MAKE_PARTITIONS = e.getMessage();
                        return false;
                    }
                }

                if (getNameFs(partition.getFs()).equals("f2fs")) {
                    try {
                        Log.d("Welmevik","Debug: Formating partition  of the type f2fs");
                        // The f2fs constant carries the device prefix, so only the position is
                        // appended, as for ext3 and ext4.
                        String cmd = Constants.CMD_MKFSF2FS_FORMAT + partition.getPosition();
                        String command = cmd;
                        Log.d("Welmevik","<-------Formatting f2fs exec: " + command);
                        String writeScript = utils.writeShellScript(command);
                        String shellFileName = activity.getFilesDir() + "/formatf2fs.sh";
                        utils.createFile(writeScript, shellFileName);
                        command = "su -c " + shellFileName;
                        lastOutput = ShellOld.sudo(shellFileName);
                        if ((lastOutput.contains("Error"))) {
                            if (lastOutput.contains("In use by the system")) {
                                Constants.MSG_ERROR_MAKE_PARTITIONS = "The partition is in use by the system!";
                            } else {
                                Constants.MSG_ERROR_MAKE_PARTITIONS = lastOutput.trim();
                            }
                            if (model.equals("oppo")) {
                                ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                            }
                            return false;
                        }
                        if(model.equals("oppo")){
                            ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                        }
                        return true;

                    } catch (Exception e) {
                        Constants.MSG_ERROR_MAKE_PARTITIONS = e.getMessage();
                        return false;
                    }
                }

                // Reached for any type name that no branch matched, such as "unknown"; nothing is
                // run.
                return true;
            } catch (Exception e) {
                Log.d("WelmeVik","Exception: " + e);
                // An exception that escapes the per-type blocks calls activity.ntfs.removeDiff
                // with the partition size before the method returns false.
                activity.ntfs.removeDiff(partition.getSize());
                return false;
            }
        } catch (Exception e) {
            ReportLog.doReport("Parted.makePartition",e);
        }
        return false;
    }

    /**
     * Wraps one int in a Bundle under key and queues it on the handler, so it is delivered on the
     * handler's thread. Failures are reported, not thrown.
     */
    public void sendMessageInt(int value,Handler h, String key) {
        try {

            Message msg = h.obtainMessage();
            Bundle bnd = new Bundle();
            bnd.putInt(key, value);
            msg.setData(bnd);
            h.sendMessage(msg);

        } catch (Exception e) {
            ReportLog.doReport("Parted.sendMessage",e);
        }
    }

    /**
     * String counterpart of sendMessageInt. The formatting code sends status text and the int 15
     * under the same progress key.
     */
    public void sendString(String value,Handler h, String key) {
        try {
            Message msg = h.obtainMessage();
            Bundle bnd = new Bundle();
            bnd.putString(key, value);
            msg.setData(bnd);
            h.sendMessage(msg);
        } catch (Exception e) {
            ReportLog.doReport("ThreadPartitionSdcard.sendString",e);
        }
    }


    /**
     * Runs command as a separate process and turns its output into messages on h under
     * "operation_progress", or under "modify_progress" in tools mode. Stderr is read first, and a
     * recognised error is sent, stored in MSG_ERROR_MAKE_PARTITIONS, and ends the method after 3
     * s. Otherwise stdout is read in 10-char chunks that update activity.MAX_PROGRESS_FORMAT and
     * ACTUAL_PROGRESS_FORMAT until a finishing condition appears. Exceptions are only logged, so
     * callers learn of errors only through MSG_ERROR_MAKE_PARTITIONS.
     */
    public void sendFormatStatToGui(String command, int viewMode,Partition partition,Handler h,String msgStatusContent) {
        try {
            String progressBarValue = "operation_progress";
            if(viewMode==Constants.TOOLS_MODE) progressBarValue = "modify_progress";
            String line;
            Process p = Runtime.getRuntime().exec(command);
            // Waits 500 ms after starting the process. The single stderr read that follows takes
            // at most 1024 chars and blocks until stderr text arrives or the stream closes.
            Thread.sleep(500);
            BufferedReader brInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
            BufferedReader brError = new BufferedReader(new InputStreamReader(p.getErrorStream()));

            char[] buffer = new char[1024];
            brError.read(buffer);
            String flagPartitionError = new String (buffer);

            Log.d("WelmeVik","sendFormatStatToGui->"+command+":Result: "+ flagPartitionError);
            if(!flagPartitionError.equals("")) {
                // The checks run in order: the in-use and mounted texts map to one fixed message,
                // then any case-insensitive "error" passes the stderr text through, then "CANNOT
                // LINK EXECUTABLE" maps to a fixed message. Stderr that matches none of them is
                // ignored, and the stdout loop runs.
                if((flagPartitionError.contains("is apparently in use by the system"))||(flagPartitionError.contains("is mounted"))) {
                    Log.d("WelmeVik","sendFormatStatToGui----->Detected error on format partitions in use");
                    String error = "Error:\nPartition in use, you need to disable/umount it before format it!";
                    sendString(error,h,progressBarValue);
                    Constants.MSG_ERROR_MAKE_PARTITIONS = error;
                    Thread.sleep(3000);
                    return;
                }else if(flagPartitionError.toLowerCase().contains("error")) {
                    sendString(flagPartitionError,h,progressBarValue);
                    Constants.MSG_ERROR_MAKE_PARTITIONS = flagPartitionError;
                    Thread.sleep(3000);
                    return;
                }else  if(flagPartitionError.contains("CANNOT LINK EXECUTABLE")) {
                    sendString("Error: CANNOT LINK EXECUTABLE",h,progressBarValue);
                    Constants.MSG_ERROR_MAKE_PARTITIONS = "Error: CANNOT LINK EXECUTABLE";
                    Thread.sleep(3000);
                    return;
                }

            }
            //ext2
            buffer = new char[10];
            // Each read overwrites only as many chars as arrive, so a short read leaves the tail
            // of the previous chunk in the buffer, and a read at end of stream leaves the buffer
            // unchanged.
            brInput.read(buffer);

            activity.MAX_PROGRESS_FORMAT = 0;
            activity.ACTUAL_PROGRESS_FORMAT = 0;
            Boolean recommendUpgrade = false;
            Integer numZero = 0;
            int trimBottom = 0;
            // trimBottom counts chunks that contain "done". It starts at 2 on ARMv6, so fewer
            // "done" chunks are needed there to reach the later stages.
            if(Constants.ARCH_PROCESSOR.equals("ARMv6")) trimBottom = 2;
            // Read the tool output in chunks of 10 chars until it ends or stalls
            while (true) {
                try {
                    String buf = new String (buffer);
                    // When the count reaches 3 for ext2 it is raised to 4 at once, so ext2
                    // formatting skips the journaling notice and goes straight to the superblock
                    // stage.
                    if (buf.contains("done")) {
                        trimBottom++;
                        if ((getNameFs(partition.getFs()).equals("ext2"))&&(trimBottom==3)) {
                            trimBottom++;
                        }
                    }
                    // A "/" marks a counter pair such as "5/60": the text from three chars before
                    // the slash is trimmed and split, so the chunk "   5/60   " gives max 60 and
                    // actual 5. A slash nearer the start makes the -3 substring throw, and -2 is
                    // tried instead. Values that fail to parse are logged, and the counters keep
                    // their old values.
                    if(buf.contains("/")) {
                        try {
                            buf = buf.substring(buf.indexOf("/") - 3);
                        } catch (Exception e) {
                            buf = buf.substring(buf.indexOf("/") - 2);
                        }

                        buf = buf.trim();
                        try {
                            line = buf.substring(buf.indexOf("/") + 1).trim();
                            activity.MAX_PROGRESS_FORMAT = Integer.valueOf(line);
                            line = buf.substring(0, buf.indexOf("/")).trim();
                            activity.ACTUAL_PROGRESS_FORMAT = Integer.valueOf(line);
                        } catch (Exception e) {
                            Log.d("Welmevik","sendFormatStatToGui converting numbers to statistic progress bar Exception: "+ e);
                        }
                        // Each counter chunk posts the partition number and type name, then the
                        // int 15, reads the next chunk and restarts the loop with numZero cleared.
                        // For an "upgrading" status, the upgrade type is shown and the counters
                        // are pinned at 5 of 10.
                        String consoleLine = msgStatusContent + partition.getPosition() + "\n" + "Fs: " + getNameFs(partition.getFs()) + "\n";
                        if(msgStatusContent.toLowerCase().contains("upgrading")) {
                            consoleLine = msgStatusContent + partition.getPosition() + "\n" + "Fs: " + getNameFs(partition.getUpgrade_fs()) + "\n";
                            activity.MAX_PROGRESS_FORMAT = 10;
                            activity.ACTUAL_PROGRESS_FORMAT = 5;
                        }
                        sendString(consoleLine,h,progressBarValue);
                        sendMessageInt(15,h,progressBarValue);
                        brInput.read(buffer);
                        numZero = 0;
                        continue;
                    } else {
                        if(msgStatusContent.toLowerCase().contains("upgrading")) {
                            activity.MAX_PROGRESS_FORMAT = 10;
                            activity.ACTUAL_PROGRESS_FORMAT = 5;
                        }
                        // At three "done" chunks the journaling notice is posted and actual is set
                        // two below max; at four the superblock notice follows with actual one
                        // below max. Both repeat on every later chunk while the count stays at
                        // that value.
                        if(trimBottom==3){
                            recommendUpgrade = true;
                            if(msgStatusContent.toLowerCase().contains("upgrading")) {
                                sendString(msgStatusContent +  partition.getPosition() + "\n" + "Fs: " + getNameFs(partition.getUpgrade_fs()) + "\n\n" + "Creating journaling, this can take long time." ,h,progressBarValue);
                            }else{
                                sendString(msgStatusContent +  partition.getPosition() + "\n" + "Fs: " + getNameFs(partition.getFs()) + "\n\n" + "Creating journaling, this can take long time." ,h,progressBarValue);}
                            activity.ACTUAL_PROGRESS_FORMAT = activity.MAX_PROGRESS_FORMAT - 2;
                            sendMessageInt(15,h,progressBarValue);
                        }

                        if(trimBottom==4){
                            if(msgStatusContent.toLowerCase().contains("upgrading")) {
                                sendString(msgStatusContent +  partition.getPosition() + "\n" + "Fs: " + getNameFs(partition.getUpgrade_fs()) + "\n\n" + "Writing superblocks and filesystem accounting information, please wait." ,h,progressBarValue);
                            }else{
                                sendString(msgStatusContent +  partition.getPosition() + "\n" + "Fs: " + getNameFs(partition.getFs()) + "\n\n" + "Writing superblocks and filesystem accounting information, please wait." ,h,progressBarValue);
                            }
                            activity.ACTUAL_PROGRESS_FORMAT = activity.MAX_PROGRESS_FORMAT - 1;
                            sendMessageInt(15,h,progressBarValue);
                        }
                        // A further "done" chunk once the count is past 4 ends the reader. That is
                        // the fifth "done" chunk normally, the fourth for ext2, the third on
                        // ARMv6, and the second for ext2 on ARMv6.
                        if (buf.contains("done")&&trimBottom>4) {
                            recommendUpgrade = true;
                            return;
                        }

                        //Finish when the tool asks to override
                        if( (buf.contains("override")) ||
                                (String.valueOf(buffer).contains("overr")) ||
                                (String.valueOf(buffer).contains("verride")) ||
                                (String.valueOf(buffer).contains("erride")) ||
                                (String.valueOf(buffer).contains("rride"))) {
                            // Matching the fragments "overr" through "rride" also catches the word
                            // when it is split across two 10-char chunks.
                            return;
                        }
                        // A chunk whose first four chars are still NUL means no output has reached
                        // the start of the buffer, and it ends the reader. Otherwise numZero
                        // counts chunks without a counter pair, and more than 300 in a row also
                        // end it.
                        if(buffer[0]==0 && buffer[1]==0 && buffer[2]==0 && buffer[3]==0) { recommendUpgrade = true; return;}
                        else
                            numZero++;
                        if(numZero>300) {
                            recommendUpgrade = true; return;
                        }
                    }
                }catch (Exception e) {
                    Log.d("Welmevik","sendFormatStatToGui Exception: " + e.getMessage());
                }
                brInput.read(buffer);
            }
        } catch (Exception e) {
            Log.d("Welmevik","sendFormatStatToGui Exception not catched in the function....IMPORTANT: " + e.getMessage());
        }
    }

    /**
     * Runs the parted label-change command as root through Utils.runSudoScript. Output containing
     * "Error" fails, and the trimmed text is stored in MSG_ERROR_DELETING_PARTITION.
     */
    public Boolean createLabelDiskMsdos(){
        String cmd = Constants.CMD_PARTED_CHANGE_LABEL;
        String diskLabel =  Utils.runSudoScript(cmd);
        if(diskLabel.contains("Error")) {
            Constants.MSG_ERROR_DELETING_PARTITION = diskLabel.trim();
            return false;
        }
        return true;
    }

    /**
     * Upgrades ext2 to ext3, or ext2/ext3 to ext4, in place with tune2fs. Failure is judged from
     * Constants.MSG_ERROR_MAKE_PARTITIONS.
     */
    public Boolean upgradePartition(Partition partition, Handler h, int mode) {

        try{

            String cmd = "";

            // Only the target type from getUpgrade_fs picks the command, so a target other than
            // ext3 or ext4 runs nothing and returns true. MSG_ERROR_MAKE_PARTITIONS is cleared
            // right before each run, so an error left by an earlier operation cannot fail the
            // upgrade.
            if(getNameFs(partition.getUpgrade_fs()).equals("ext3"))
            {
                String command = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
                command += Constants.CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT3 + partition.getPosition();

                String writeScript = utils.writeShellScript(command);
                String shellFileName = activity.getFilesDir() + "/upgradeext3.sh";
                utils.createFile(writeScript, shellFileName);
                Constants.MSG_ERROR_MAKE_PARTITIONS = "";
                this.sendFormatStatToGui("su -c " + shellFileName,mode,partition,h,"Upgrading partition: ");
                Log.d("Welmevik--->Upgrade","stdout:"+ lastOutput);
                if(!Constants.MSG_ERROR_MAKE_PARTITIONS.equals("")) {
                    Constants.MSG_ERROR_UPGRADING_PARTITION =  Constants.MSG_ERROR_MAKE_PARTITIONS.trim();
                    return false;
                }
            }

            if(getNameFs(partition.getUpgrade_fs()).equals("ext4")) {
                // For an ext4 target, the ext3-to-ext4 command is the default, and the
                // ext2-to-ext4 one is used when the current type is ext2. Both constants get only
                // the position appended.
                cmd = Constants.CMD_TUNE2FS_UPGRADE_EXT3_TO_EXT4 + partition.getPosition();
                if (getNameFs(partition.getFs()).equals("ext2"))
                    cmd = Constants.CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT4 + partition.getPosition();
                String command = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
                command += cmd;
                String writeScript = utils.writeShellScript(command);
                String shellFileName = activity.getFilesDir() + "/upgradeext4.sh";
                utils.createFile(writeScript, shellFileName);
                Constants.MSG_ERROR_MAKE_PARTITIONS = "";
                this.sendFormatStatToGui("su -c " + shellFileName, mode, partition, h, "Upgrading partition: ");
                if(!Constants.MSG_ERROR_MAKE_PARTITIONS.equals("")) {
                    Constants.MSG_ERROR_UPGRADING_PARTITION = Constants.MSG_ERROR_MAKE_PARTITIONS.trim();
                    return false;
                }
            }

        } catch (Exception e) {
            Log.d("WelmeVik","Exception: "+e);
            return false;
        }
        return true;
    }

    /**
     * Resizes partition partNumber to the MB range start to end, given as decimal strings. Types
     * other than 131, 9999 and 1000 go through parted alone. Those three are rebuilt by deleting
     * and recreating the table entry around e2fsck and resize2fs runs. Failures leave the reason
     * in MSG_ERROR_RESIZING_PARTITION: a failed grow recreates the entry with its original bounds,
     * and a shrink whose resize2fs reports an error stops before the entry is touched.
     */
    public boolean resizePartition(int partNumber, String start, String end, Partition partition) {
        //Resize of the partitions...
        try {
            // ext2 (0x83), ext3 (9999) and ext4 (1000) are resized with resize2fs, the rest with parted
            if ((partition.getFs() != 131) && (partition.getFs() != 9999)
                    && (partition.getFs() != 1000)) {

                String cmd = "resize";
                // Example: partNumber 2 from "1000" to "3000" sends CMD_PARTED_RESIZE_PART
                // followed by "resize 2 1000MB 3000MB". "No space left" maps to a fixed hint, and
                // any other case-insensitive "error" passes the output through.
                String ret = ShellOld.sudo(Constants.CMD_PARTED_RESIZE_PART + " " + cmd + " " + partNumber + " " + start + "MB " + end + "MB ");
                Log.d("WelmeVik--->", "Resize stdout: " + ret);
                if (ret.contains("No space left")) {
                    Constants.MSG_ERROR_RESIZING_PARTITION = "No space left on device to resize, try another greater values.";
                    return false;
                } else {
                    if (ret.toLowerCase().contains("error")) {
                        Constants.MSG_ERROR_RESIZING_PARTITION = ret.trim();
                        return false;
                    }
                }
            } else {
                // The target size is end minus start, so "1000" to "3000" gives 2000. It is
                // compared with the stored size to choose between growing and shrinking, and an
                // equal size takes the shrink path.
                String end2 = String.valueOf(Integer.valueOf(end) - Integer.valueOf(start));
                int sizeResize = (Integer.valueOf(end2));

                if (Integer.valueOf(end2)>partition.getSize()){
                    // Growing moves the partition end first: the entry is deleted and recreated
                    // with the stored start and the new end, then e2fsck -f -y checks the
                    // filesystem. "error" or "invalid" in its output restores the original bounds
                    // and fails.
                    deletePartition(partNumber);
                    createPartition(partNumber, partition.getStart(), Integer.valueOf(end), getNameFs(partition.getFs()));
                    //Correct errors..

                    String command = Constants.EXEC_E2FSCK + " " + "-f -y " + Constants.SD_DEV + "p" + partNumber;
                    if (Constants.SD_DEV.contains("sda"))
                        command = Constants.EXEC_E2FSCK + " " + "-f -y " + Constants.SD_DEV + partNumber;

                    lastOutput = ShellOld.sudo(command);

                    if ((lastOutput.toLowerCase().contains("error"))||
                            (lastOutput.contains("invalid"))) {
                        Constants.MSG_ERROR_RESIZING_PARTITION = lastOutput.trim();
                        deletePartition(partNumber);
                        createPartition(partNumber, partition.getStart(), partition.getEnd(), getNameFs(partition.getFs()));
                        return false;
                    }

                    //Resize partition

                    String command2 = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
                    if(Constants.SD_DEV.contains("sda"))
                        command2 += Constants.RESIZEFS2_BIN +" " + Constants.SD_DEV + partNumber;
                    else
                        command2 += Constants.RESIZEFS2_BIN +" " + Constants.SD_DEV + "p" + partNumber;

                    Log.d("WelmeVik--->", "Resize exec: " + command2);

                    String writeScript = utils.writeShellScript(command2);
                    String shellFileName = activity.getFilesDir() + "/resize.sh";
                    utils.createFile(writeScript, shellFileName);

                    String ret2 = ShellOld.sudo(shellFileName);


                    lastOutput = ShellOld.sudo(command);


                    Log.d("WelmeVik--->", "efsck to correct errors: " + lastOutput);

                    lastOutput.toLowerCase().contains("error");

                    Log.d("WelmeVik--->", "Resize stdout: " + ret2);
                    if (ret2.toLowerCase().contains("error")) {
                        Constants.MSG_ERROR_RESIZING_PARTITION = ret2.trim();
                        deletePartition(partNumber);
                        createPartition(partNumber, partition.getStart(), partition.getEnd(), getNameFs(partition.getFs()));
                        return false;
                    }
                    if (ret2.contains("Couldn't find valid filesystem superblock"))
                    {
                        Constants.MSG_ERROR_RESIZING_PARTITION =  "Error the partition maybe is mounted?";
                        deletePartition(partNumber);
                        createPartition(partNumber, partition.getStart(), partition.getEnd(), getNameFs(partition.getFs()));
                        return false;
                    }
                } else {

                    // Shrinking works in the opposite order: e2fsck, then resize2fs to the target
                    // minus 1000 MB, so the filesystem already fits inside the shorter entry
                    // before the entry is cut back. Example: a target of 2000 gives 1000M.
                    String command = Constants.EXEC_E2FSCK + " " + "-f -y " + Constants.SD_DEV + "p" + partNumber;
                    if(Constants.SD_DEV.contains("sda"))
                        command = Constants.EXEC_E2FSCK + " " + "-f -y " + Constants.SD_DEV + partNumber;
                    lastOutput = ShellOld.sudo(command);


                    Log.d("WelmeVik--->", "efsck to correct errors: " + lastOutput);


                    //Resize partition

                    String command2 = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
                    if(Constants.SD_DEV.contains("sda"))
                        command2 += Constants.RESIZEFS2_BIN +" " + Constants.SD_DEV + partNumber  + " " + (sizeResize-1000) + "M";
                    else
                        command2 += Constants.RESIZEFS2_BIN +" " + Constants.SD_DEV + "p" + partNumber + " " + (sizeResize-1000) + "M";
                    Log.d("WelmeVik--->", "Resize exec: " + command2);

                    String writeScript = utils.writeShellScript(command2);
                    String shellFileName = activity.getFilesDir() + "/resize.sh";
                    utils.createFile(writeScript, shellFileName);

                    // resize2fs runs as its own process so its stderr can be scanned line by line.
                    // A "No space left" or "error" line fails the resize before the partition
                    // table is changed.
                    Process process = Runtime.getRuntime().exec("su -c "+shellFileName);
                    BufferedReader in = new BufferedReader( new InputStreamReader(process.getErrorStream()));
                    String line = in.readLine();
                    while(line!=null){
                        Log.d("WelmeVik--->", "Resize stdout: " + line);
                        if (line.contains("No space left")) {
                            Constants.MSG_ERROR_RESIZING_PARTITION = "No space left on device to resize, try another greater values.";
                            return false;
                        } else {
                            if (line.toLowerCase().contains("error")) {
                                Constants.MSG_ERROR_RESIZING_PARTITION = line.trim();
                                return false;
                            }
                        }
                        line = in.readLine();
                    }

                    // With the filesystem shrunk, the entry is recreated with the stored start and
                    // the new end, checked with e2fsck, and grown by resize2fs without a size so
                    // it fills the partition and takes back the 1000 MB margin. The one-second
                    // sleeps separate these root commands, whose results are only logged.
                    deletePartition(partNumber);
                    createPartition(partNumber, partition.getStart(), Integer.valueOf(end), getNameFs(partition.getFs()));

                    Thread.sleep(1000);

                    command = Constants.EXEC_E2FSCK + " " + "-f -y " + Constants.SD_DEV + "p" + partNumber;
                    if(Constants.SD_DEV.contains("sda"))
                        command = Constants.EXEC_E2FSCK + " " + "-f -y " + Constants.SD_DEV + partNumber;
                    lastOutput = ShellOld.sudo(command);


                    Log.d("WelmeVik--->", "efsck to correct errors: " + lastOutput);
                    Thread.sleep(1000);

                    String command3 = "export LD_LIBRARY_PATH=" + activity.getFilesDir() + ":$LD_LIBRARY_PATH\n";
                    if(Constants.SD_DEV.contains("sda"))
                        command3 += Constants.RESIZEFS2_BIN +" " + Constants.SD_DEV + partNumber;
                    else
                        command3 += Constants.RESIZEFS2_BIN +" " + Constants.SD_DEV + "p" + partNumber;
                    Log.d("WelmeVik--->", "Resize exec to restore the space lost: " + command3);
                    String writeScript2 = utils.writeShellScript(command3);
                    String shellFileName2 = activity.getFilesDir() + "/resize.sh";
                    utils.createFile(writeScript2, shellFileName2);


                    String errorOutput2 = ShellOld.sudo(shellFileName2);

                    Thread.sleep(1000);

                    lastOutput = ShellOld.sudo(command);


                    Log.d("WelmeVik--->", "efsck to correct errors: " + lastOutput);

                    Log.d("WelmeVik--->", "Resize stdout: " + errorOutput2);


                }
            }
            String model = Build.MANUFACTURER.toLowerCase();

            if(model.equals("oppo")){
                ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
            }
        } catch (Exception e) {
            // Start or end strings that are not integers fail here, and no
            // MSG_ERROR_RESIZING_PARTITION is set.
            Log.d("APartedresizePartition", "Exception : "+e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Deletes slots 4, 3, 2 and 1 in that order with Fdisk without checking any call's result;
     * only an exception makes it return false.
     */
    public boolean deletePartitions() {
        try {
            Fdisk fdisk = new Fdisk(activity);
            fdisk.execFdisk_DeletePartition(4);
            fdisk.execFdisk_DeletePartition(3);
            fdisk.execFdisk_DeletePartition(2);
            fdisk.execFdisk_DeletePartition(1);
        } catch (Exception e) {
            new Installer();
            ReportLog.doReport("Parted.deletePartitions",e );
            return false;
        }
        return true;
    }

    /**
     * Deletes one slot with Fdisk, then applies the vendor-specific killall. It returns true in
     * every case, exceptions included.
     */
    public boolean deletePartition(int partNumber) {
        try {
            String model = Build.MANUFACTURER.toLowerCase();
            Fdisk fdisk = new Fdisk(activity);
            fdisk.execFdisk_DeletePartition(partNumber);

            if(model.equals("oppo")){
                ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
            }
        } catch (Exception e) {
        }
        return true;
    }


    /**
     * Pipes "p" into the fdisk command and takes the first output line, starting from its second
     * char, then keeps that line's last whitespace token with the dots removed. Example: a last
     * token "1.024" becomes 1024. It returns 0 when the output is empty or the token does not
     * parse.
     */
    public int getMaxCylindersDevice(){

        String cmd = "(echo p) | " + Constants.CMD_PARTED_CREATE_PART_FDISK;
        int milCylinders = 0;
        try {
            lastOutput = ShellOld.sudo(cmd);
            if(lastOutput!=null && !lastOutput.equals("")) {
                String partTable = lastOutput.substring(1);
                int indexDisk = partTable.indexOf("\n");
                partTable = partTable.substring(0, indexDisk);
                StringTokenizer st = new StringTokenizer(partTable);
                while (st.hasMoreTokens()) {
                    partTable = st.nextToken();
                }
                partTable = partTable.replace(".","");
                Log.d("Welmevik dgb:","Max cylinders: "  + partTable);
                milCylinders = new Integer(partTable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return milCylinders;
    }


    /**
     * Runs the parted create command with partFs and the bounds as bare numbers, without the MB
     * suffix that makePartition adds. Output containing "Error" fails and is kept in
     * MSG_ERROR_MAKE_PARTITIONS, while an exception returns false with no message.
     */
    public boolean createPartition(int partition, int start, int end, String partFs) {
        try {
            String command = Constants.CMD_PARTED_CREATE_PART + " " + partFs;
            command += " " + start;
            command = command + " " + end;
            String output = ShellOld.sudo(command);

            if((output.contains("Error"))) {
                Constants.MSG_ERROR_MAKE_PARTITIONS = output.trim();
                return false;
            }
            Log.d("WelmeVik--->", "Exec createPartition: "+ command + "\nStdout--->" + lastOutput);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Refreshes lastOutput with the parted print command and returns it, or returns null after
     * reporting an exception. getPartition calls it when a row fails to parse.
     */
    public String printPartedStdout() {
        try {
            lastOutput= ShellOld.sudo(Constants.CMD_PARTED_PRINT);
            return lastOutput;
        } catch (Exception e) {
            ReportLog.doReport("Parted.printPartedStdout",e);
        }
        return null;

    }

    /**
     * Creates the partition with fdisk instead of parted. Type names map to MBR type ids: 83 for
     * the ext family and f2fs, 82 for swap, 7 for NTFS and exFAT, and c for fat32. hfs+ still goes
     * through createPartition as "hfs" and returns true. A name with no mapping, such as
     * "unknown", is passed to fdisk unchanged.
     */
    public boolean makePartitionFdisk(Partition partition) {
        try{
            String model = Build.MANUFACTURER.toLowerCase();

            String fs = getNameFs(partition.getFs());
            if(fs.equals("ext2")) fs = "83";
            if(fs.equals("ext3")) fs = "83";
            if(fs.equals("ext4")) fs = "83";
            if(fs.equals("swap")) fs = "82";
            if(fs.equals("hpfs/ntfs")) fs = "7";
            if(fs.equals("exfat")) fs = "7";
            if(fs.equals("f2fs")) fs = "83";
            if(fs.equals("fat32")) fs = "c";
            if(fs.equals("hfs+")) {
                createPartition(partition.getPosition(), partition.getStart(), partition.getEnd(), "hfs");
                return true;
            }

            //Get last cylinder
            int maxCylinders = getMaxCylindersDevice();

           // A partition ending at the disk size asks for 1 MB less. Example: position 2 with size
           // 1000 yields "echo 2" and "echo +1000M" in the command below.
           if(partition.getEnd()==MainActivity.Sd_disk.size) partition.setSize(partition.getSize()-1);
           // fdisk input: new (n), primary (p), partition number, default first cylinder, size in megabytes, write (w)
            String cmd = "(echo n; echo p; echo " + partition.getPosition() +";echo ; echo +"+ partition.getSize() + "M;echo w ) | " + Constants.CMD_PARTED_CREATE_PART_FDISK;
            lastOutput= ShellOld.sudo(cmd);

        // If fdisk rejects the size as out of range, the creation is run again with the last
        // cylinder from getMaxCylindersDevice as the end.
        if(lastOutput.contains("Value is out of range")){
            String cmd2 = "(echo n; echo p; echo " + partition.getPosition() +";echo ; echo "+ maxCylinders +";echo w ) | " + Constants.CMD_PARTED_CREATE_PART_FDISK;
            lastOutput= ShellOld.sudo(cmd2);
        }
            // A second fdisk run sets the type with "t", and for position 1 no partition number is
            // sent. Only this last output is checked, with the same kernel-notification exception
            // as in makePartition.
            String cmd4 = "(echo t;echo " + partition.getPosition() +";echo "+ fs +";echo w ) | " + Constants.CMD_PARTED_CREATE_PART_FDISK;
            if(partition.getPosition()==1) {
                cmd4 = "(echo t;echo " + fs + ";echo w ) | " + Constants.CMD_PARTED_CREATE_PART_FDISK;
            }
            Thread.sleep(50);
            lastOutput= ShellOld.sudo(cmd4);

            if((lastOutput.contains("Error")) && (!lastOutput.contains("Error informing the kernel")) ){
                if(model.equals("oppo")){
                    ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
                }
                Constants.MSG_ERROR_MAKE_PARTITIONS = lastOutput.trim();
                return false;
            }
            if(model.equals("oppo")){
                ShellOld.sudo(Constants.PATH_FOLDER_CONTEXT + "busybox killall com.oppo.sdcardboot");
            }
            return true;
        } catch (Exception e) {
            ReportLog.doReport("Parted.makePartition",e);
        }
        return false;
    }

}
