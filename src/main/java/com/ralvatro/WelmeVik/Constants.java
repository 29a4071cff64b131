/*
 * Holds shared settings as static fields of one class: preference key strings, integer codes for
 * actions, procedures, handler results and menu entries, and file names and per-architecture asset
 * paths for tool binaries and ext2 libraries. It also holds command strings and two parallel
 * tables that pair type codes with display names. Many fields are final constants, but many others
 * are plain static fields that start empty, null, false or zero; any code that can reach them can
 * reassign them, so they act as shared mutable state. Static initializers run in declaration
 * order, so a field built from other fields keeps the values those fields had at that moment.
 */
package com.ralvatro.WelmeVik;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no constructor, so Java supplies a public no-argument one; all members are static, so
 * an instance carries no state of its own.
 */
public class Constants {

    //CONFIG-Constants

    final static boolean DEBUG_MODE = false;

    //preferences
    static final String PREF_STYLE = "PREF_STYLE_WELMEVIK";

    /**
     * The two style values are distinct strings, so an equality check on a stored style tells them
     * apart; any other stored text matches neither.
     */
    static final String DARK_STYLE = "DARK";

    static final String WHITE_STYLE = "WHITE";

    /**
     * Only the string value acts as the key; it can differ from the field name, as with
     * PREF_RECONFIGURE_1 below, whose value ends in 2.
     */
    final static String PREF_DEVICE_LIST = "PREF_DEVICE_LIST";

    final static String PREF_NEW_INSTALLATION_REQUIRED = "re_install_required_Lollipop";

    /**
     * Field name and key text differ; code that uses this constant sees the value text.
     */
    final static String PREF_RECONFIGURE_1 = "RECONFIGURE_2";

    final static String PREF_MKE2FS = "MKE2FS";
    final static String PREF_PARTED ="PARTED";
    final static String PREF_RESIZE2FS ="RESIZE2FS";
    final static String PREF_NTFSFIX= "NTFSFIX";
    final static String PREF_MKNTFS="MKNTFS";
    final static String PREF_BUSYBOX= "BUSYBOX";
    final static String PREF_SFDISK = "SFDISK";
    final static String PREF_TUNE2FS = "TUNE2FS";
    final static String PREF_MKEXFAT = "MKEXFAT";
    final static String PREF_EXFATFSCK ="EXFATFSCK";
    /**
     * Unlike the final keys around them, these two are public and non-final, so any class can
     * reassign them at run time.
     */
    public static String PREF_MKFS2F="MKFSF2FS";
    public static String PREF_FSCKF2FS="FSCKF2FS";

    final static String PREF_E2FSCK="E2FSCK";
    final static String PREF_FSCKMSDOS="FSCKMSDOS";

    final static String PREF_MKFSNTFS="MKFSNTFS";

    final static String PREF_DEVICE_BLOCK = "DEVICE_BLOCK";


    final static String PREF_LIBEXT2FS = "PREF_LIBEXT2FS";
    final static String PREF_LIBEXT2_BLKID = "PREF_LIBEXT2_BLKID";
    final static String PREF_LIBEXT2_COM_ERR = "PREF_LIBEXT2_COM_ERR";
    final static String PREF_LIBEXT2_E2P = "PREF_LIBEXT2_E2P";
    final static String PREF_LIBEXT2_PROFILE = "PREF_LIBEXT2_PROFILE";
    final static String PREF_LIBEXT2_UUID = "PREF_LIBEXT2_UUID";

    /********************************Operations flags****************************************/
    public final static int ACTION_CREATE=0;
    /**
     * Together with ACTION_CREATE above, the action codes run from 0 to 7 with no gaps or repeats,
     * so each value names exactly one action.
     */
    public final static int ACTION_DELETE=1;
    public final static int ACTION_REPAIR=2;
    public final static int ACTION_FORMAT=3;
    public final static int ACTION_SWAP=4;
    public final static int ACTION_RESIZE=5;
    public final static int ACTION_UPGRADE=6;
    public final static int ACTION_UNMOUNT = 7;


    /**
     * The procedure codes follow a different order from the action codes: delete is 0 here but 1
     * as an action, so the two sets cannot be swapped for each other.
     */
    final static int PROCEDURE_DELETE=0;
    final static int PROCEDURE_CREATE=1;
    final static int PROCEDURE_FORMAT=2;
    final static int PROCEDURE_RESIZE=3;
    final static int PROCEDURE_UPGRADE=4;


    final static int HANDLE_CONFIG=2;
    //Partition response operations result
    //DELETE
    final static int HANDLE_DELETED=1;
    /**
     * The delete, create and format error codes here are negative (-1, -2, -3), as is the
     * kernel-update error below (-5), so they cannot clash with the positive codes.
     * HANDLE_INSTALL_ERROR is positive (7) all the same.
     */
    final static int HANDLE_ERROR_DELETING=-1;
    //CREATE
    final static int HANDLE_ERROR_PARTITION=-2;
    /**
     * Equal to HANDLE_INSTALL_FSCKMSDOS (6), so the two cannot be told apart by value alone.
     */
    final static int HANDLE_PARTITION_1=6;

    /**
     * Install codes share values with other groups; for example 1 is also HANDLE_DELETED,
     * HANDLE_LOAD_GUI, HANDLE_USB_DETECTED, HANDLE_SHOW_DEVICE and HANDLE_ABRE.
     */
    final static int HANDLE_INSTALL_PARTED=1;
    final static int HANDLE_INSTALL_MKE2FS=2;
    final static int HANDLE_INSTALL_SFDISK=3;
    //FORMAT

    final static int HANDLE_INSTALL_E2FSCK=5;
    final static int HANDLE_INSTALL_FSCKMSDOS=6;

    final static int HANDLE_INSTALL_ERROR=7;
    final static int HANDLE_INSTALL_BUSYBOX=8;

    final static int HANDLE_ERROR_FORMATING=-3;

    final static int HANDLE_DISCOVER_PARTITIONS=44;

    final static int HANDLE_FINALIZED=4;
    //Loading oprations
    final static int HANDLE_LOAD_GUI=1;
    final static int HANDLE_LOAD_OBJECTS=2;
    final static int HANDLE_LOAD_DISK=3;
    final static int HANDLE_USB_DETECTED=1;
    /**
     * Equal to HANDLE_INSTALL_LIBEXT2_UUID (14).
     */
    final static int HANDLE_SUCCES_RESIZE=14;
    final static int HANDLE_ERROR_KERNEL_UPDATE_PARTITIONS=-5;
    final static int HANDLE_LUCKY_PATCHER=2;
    final static int HANDLE_SHOW_DEVICE = 1;

    /**
     * HANDLE_INSTALL_LIBEXT2FS and HANDLE_REFRESH_FORMAT are both 15, so a receiver comparing
     * against one also matches the other.
     */
    final static int HANDLE_INSTALL_LIBEXT2FS = 15;
    final static int HANDLE_REFRESH_FORMAT=15;
    final static int HANDLE_INSTALL_LIBEXT2_BLKID=10;
    final static int HANDLE_INSTALL_LIBEXT2_COM_ERR=11;
    final static int HANDLE_INSTALL_LIBEXT2_E2P=12;
    final static int HANDLE_INSTALL_LIBEXT2_PROFILE=13;
    final static int HANDLE_INSTALL_LIBEXT2_UUID=14;
    /**
     * Derived from HANDLE_CONFIG: 2 - 1 = 1. Changing HANDLE_CONFIG moves this value too.
     */
    final static int HANDLE_ADFREE_DETECTED=HANDLE_CONFIG-1;


    /**
     * 16 and 17 here are also used by HANDLE_DETECTED_EXFAT and HANDLE_DETECTED_NTFS below.
     */
    final static int HANDLE_INSTALL_TUNE2FS = 16;

    static final int HANDLE_INSTALL_MKFSNTFS = 17;
    final static int HANDLE_INSTALL_RESIZE2FS = 9;
    final static int HANDLE_FSCK_OUTPUT = 10;
    /**
     * HANDLE_ABRE and HANDLE_CIERRA are 1 and 2, the same values as HANDLE_DELETED and
     * HANDLE_CONFIG.
     */
    final static int HANDLE_ABRE = 1;
    final static int HANDLE_CIERRA = 2;
    final static int HANDLE_UMMONTING = 34;

    //detected filesystems
    final static int HANDLE_DETECTED_FAT = 5;
    /**
     * Detected-filesystem codes are 5, 11, 16, 17 and 18, all distinct from each other but
     * overlapping install codes such as HANDLE_INSTALL_FSCKMSDOS (6 is not among them, but 11 is
     * HANDLE_INSTALL_LIBEXT2_COM_ERR).
     */
    final static int HANDLE_DETECTED_EXT2 = 11;
    final static int HANDLE_DETECTED_EXFAT = 16;
    final static int HANDLE_DETECTED_NTFS = 17;
    final static int HANDLE_DETECTED_F2FS = 18;
    /************************************************************************************/



    static final Integer NUM_BOOTS_SHOW_INTERSTIAL = 3;
    final static String PREF_SHOW_INTERSTIAL = "NUM_BOOTS";
    /**
     * A boxed Boolean with no initializer, so it is null until assigned; unboxing it before then
     * throws NullPointerException.
     */
    static Boolean welcomeScreenShown9;

    /********************************************************************/

    static final int INVALID_TABLE_PARTITION = -1;
    /**
     * Menu ids 1 to 3. The three negative sentinels INVALID_TABLE_PARTITION, GPT_PARTITION and
     * INTERNAL_ROM (-1, -2, -3) lie outside the positive PARTITION_1 to PARTITION_4 range, so they
     * never collide with a partition number.
     */
    final static int MENU_MAKE_PARTITIONS = 1;
    final static int MENU_CONFIG = 2;
    final static int MENU_EXIT = 3;


    /**
     * Asset names are bare file names. The _PIE and ARMV6 variants further down are separate names
     * for the same tools.
     */
    final static String ASSET_BUSYBOX = "busybox";

    final static String ASSET_PARTED = "parted";
    final static String ASSET_MKE2FS = "mke2fs";

    final static String ASSET_RESIZE2FS = "resize2fs";


    final static String ASSET_MKE2FS_PIE = "mke2fs_pie";
    final static String ASSET_RESIZE2FS_PIE = "resize2fs_pie";



    final static String ASSET_SFDISK = "sfdisk";
    /**
     * Non-final and empty at start. The parted command strings further down read it once, while
     * the class initializes, so later values are not seen there.
     */
    static String SD_DEV = "";


    final static String ASSET_E2FSCK = "e2fsck";

    final static String ASSET_FSCKMSDOS = "fsck_msdos";
    /**
     * PARTITION_1 to PARTITION_4 are 1 to 4 in order.
     */
    final static String HEADER_PARTITION = "header.dat";
    final static int PARTITION_1 = 1;
    final static int PARTITION_2 = 2;
    final static int PARTITION_3 = 3;

    final static int PARTITION_4=4;

    /**
     * One color per slot, each written as eight hex digits after #, the first pair being ff in all
     * four.
     */
    final static String COLOR_PART_1 = "#ff0099cc";

    final static String COLOR_PART_2 = "#ffaa66cc";

    final static String COLOR_PART_3="#ffff8800";

    final static String COLOR_PART_4="#ff669900";

    /**
     * Lower-case labels. They do not match the mixed-case names in typeArrayString, so for example
     * "ntfs" here is not equal to "NTFS" there.
     */
    final static String LABEL_EXT2 = "ext2";

    final static String LABEL_FAT = "fat32";

    final static String LABEL_SWP = "swap";

    final static String LABEL_EXT3="ext3";

    final static String LABEL_EXT4 = "ext4";

    final static String LABEL_NTFS = "ntfs";
    final static String LABEL_EXFAT="exfat";

    final static String LABEL_F2FS="f2fs";

    final static String LABEL_FAT16 = "fat16";

    final static int GPT_PARTITION = -2;

    final static int INTERNAL_ROM = -3;

    /**
     * Left unassigned, so it is null until some code sets it.
     */
    static  String ARCH_PROCESSOR;

    /**
     * Null until set. By contrast, density below starts at 1.0.
     */
    static Float widhtDensity;



    static final String ASSET_MKE2FS_ARMV6 = "mke2fsarmv6";

    static final String ASSET_FSCKMSDOS_ARMV6 = "fsck_msdos_armv6";
    static final String ASSET_E2FSCK_ARMV6 = "e2fsck_armv6";

    static final String ASSET_FSCKMSDOS_PIE = "fsck_msdos_pie";

    static final String ASSET_MKNTFS_ARMV6 = "mkfs.ntfs";
    static final String ASSET_MKNTFS_PIE = "mkfs.ntfs_pie";



    /**
     * Starts empty; CMD_PARTED_CREATE_PART_FDISK below reads it during class initialization.
     */
    public static String PATH_FOLDER_CONTEXT = "";


    //parted
    public static String EXEC_PARTED = "";
    /**
     * Like EXEC_PARTED, starts empty, while the other EXEC_ names below start with a bare tool
     * name.
     */
    public static String EXEC_SFDISK="";

    //mkntfs's

    public static String EXEC_MKNTFS_CUSTOM = "mkfs.ntfs";
    //mke2fs's

    public static String EXEC_MKE2FS = "mke2fs";

    //mkexfat's

    public static String EXEC_MKEXFAT_OLD = "mkexfat";


    /**
     * Error message fields start empty and are plain static, so any assignment replaces the text
     * for every reader.
     */
    static String MSG_ERROR_INSTALLING="";
    public static String EXEC_DD = "dd";

    //tune2fs's

    public static String EXEC_TUNE2FS = "tune2fs";

    public static String EXEC_MKNTFS_ARMV6="mkfs.ntfs";

    public static String EXEC_E2FSCK = "e2fsck";

    public static String EXEC_FSCKMSDOS="fsck_msdos";
    public static String EXEC_RESIZE2FS = "resize2fs";



    /**
     * The same bare names appear again in the NAME_ and RENAME_ fields further down.
     */
    public static String LIBEXT2_BLKID = "libext2_blkid.so";
    public static String LIBEXT2_COM_ERR="libext2_com_err.so";
    public static String LIBEXT2_E2P="libext2_e2p.so";
    public static String LIBEXT2_PROFILE="libext2_profile.so";
    public static String LIBEXT2_UUID="libext2_uuid.so";

    public static String LIBEXT2FS="libext2fs.so";

    public static String EXEC_MKEXFAT="mkfs.exfat";

    public static String EXEC_EXFATCK="exfatck";
    public static String EXEC_MKNTFS="mkntfs";
    public static String EXEC_NTFSFIX="ntfsfix";
    public static String EXEC_MKFS2F="mkfs.f2fs";

    public static String EXEC_FSCKF2FS="fsck.f2fs";

    /**
     * Context-menu ids run 0 to 8, each used once, but not in the order of the labels: FAT is 0,
     * ext 1, swap 2, ext3 3, FAT16 4, ext4 5, NTFS 6, exFAT 7, F2FS 8.
     */
    static final int MENU_CTX_EXT= 1;

    static final int MENU_CTX_EXT3= 3;

    static final int MENU_CTX_EXT4= 5;

    static final int MENU_CTX_EXFAT=7;

    static final int MENU_CTX_FAT =0;

    static final int MENU_CTX_SWT =2;

    static final int MENU_CTX_FAT16 =4;

    static final int MENU_CTX_NTFS=6;
    static final int MENU_CTX_F2FS=8;


    static String ANTI_ADD_DETECTED ="";

    //parted's
    static String CMD_PARTED_PRINT = EXEC_PARTED + SD_DEV + " print";
    /**
     * Like CMD_PARTED_PRINT above, these strings are joined once while the class initializes. At
     * that point EXEC_PARTED, SD_DEV and PATH_FOLDER_CONTEXT are all still empty, so, for example,
     * CMD_PARTED_DELETE_PART holds " rm ". Assigning those fields later does not rebuild these
     * strings; each one has to be reassigned itself.
     */
    static String CMD_PARTED_DELETE_PART = EXEC_PARTED + SD_DEV + " rm ";
    static String CMD_PARTED_CREATE_PART = EXEC_PARTED + SD_DEV + " mkpart primary ";
    static String CMD_PARTED_CREATE_PART_FS = EXEC_PARTED + SD_DEV + " mkpartfs primary ";
    static String CMD_PARTED_FORMAT_PART = EXEC_PARTED + " -s " + SD_DEV + " mkfs ";
    static String CMD_PARTED_CREATE_PART_FDISK = PATH_FOLDER_CONTEXT + "busybox fdisk" + SD_DEV;

    /**
     * Both resize strings are built the same way; the _EXT one ends in " rm " rather than " resize
     * ".
     */
    static String CMD_PARTED_RESIZE_PART=EXEC_PARTED + SD_DEV + " resize ";

    static String CMD_PARTED_RESIZE_PART_EXT=EXEC_PARTED + SD_DEV + " rm ";

    /**
     * The command fields from here on start empty and stay so until assigned.
     */
    static String CMD_PARTED_CHANGE_LABEL = "";

    static String CMD_SFDISK_PRINT = "";
    static String CMD_SFDISK_GET_SIZE = "";

    static String CMD_SFDISK_GET_TYPE = "";

    public static String CMD_CHANGE_PERMISSIONS_PARTED = Constants.CHMOD_BUSYBOX + " 755 " +
            EXEC_PARTED;

    public static String CMD_CHANGE_PERMISSIONS_SFDISK="";

    public static String CMD_CHANGE_PERMISSIONS_MKE2FS= "";

    public static String CMD_CHANGE_PERMISSIONS_TUNE2FS="";
    public static String CMD_CHANGE_PERMISSIONS_FSCKMSDOS="";

    public static String CMD_CHANGE_PERMISSIONS_E2FSCK="";

    public static String CMD_CHANGE_PERMISSIONS_BUSYBOX = "";

    /**
     * Empty until assigned.
     */
    static String PROC_PARTITIONS = "";

    public static String CMD_CHANGE_PERMISSIONS_MKFSNTFS="";

    /**
     * A raw, shared ArrayList. ArrayList is not synchronized, so use from more than one thread
     * needs outside locking.
     */
    static List DEVICES_LIST = new ArrayList();



    public static String CMD_CHANGE_PERMISSIONS_RESIZE2FS="";

    static final int parted_size = 346680;
    static final int sfdisk_size = 536652;

    static final int fdisk_size = 811432;

    /**
     * Boxed flags initialized to false, not null, so unboxing them is fine from the start.
     */
    static Boolean CHECK_BUSYBOX = false;

    static Boolean CHECK_HOST_BACKUP = false;

    /**
     * Starts at zero.
     */
    static int NUM_PARTITION_CHECKED = 0;

    static String BUSYBOX_BIN="";
    public static String CMD_CHANGE_PERMISSIONS_MKNTFS_CUSTOM="";
    static String RESIZEFS2_BIN="";

    //MSG error's

    public static String MSG_ERROR_MAKE_PARTITIONS="!!!Error formating partition!!!";

    /**
     * Unlike MSG_ERROR_MAKE_PARTITIONS and MSG_SUCCES_RESIZING_PARTITION, which have text, these
     * start empty.
     */
    public static String MSG_ERROR_DELETING_PARTITION = "";

    public static String MSG_ERROR_FORMATING_PARTITION="";
    public static String MSG_ERROR_RESIZING_PARTITION="";
    public static String MSG_SUCCES_RESIZING_PARTITION="Succes";

    public static String MSG_ERROR_UPGRADING_PARTITION="";




    /**
     * Each asset path is the matching LIBEXT2 file name under an armv6/ prefix. The armv7 set
     * below uses armv7/ with the same file names.
     */
    public static String ASSET_LIBEXT2_BLKID_ARMV6 = "armv6/libext2_blkid.so";
    public static String ASSET_LIBEXT2_COM_ERR_ARMV6="armv6/libext2_com_err.so";
    public static String ASSET_LIBEXT2_E2P_ARMV6="armv6/libext2_e2p.so";
    public static String ASSET_LIBEXT2_PROFILE_ARMV6="armv6/libext2_profile.so";
    public static String ASSET_LIBEXT2_UUID_ARMV6="armv6/libext2_uuid.so";

    public static String ASSET_LIBEXT2FS_ARMV6="armv6/libext2fs.so";


    public static String ASSET_LIBEXT2_BLKID_ARMV7 = "armv7/libext2_blkid.so";
    public static String ASSET_LIBEXT2_COM_ERR_ARMV7="armv7/libext2_com_err.so";
    public static String ASSET_LIBEXT2_E2P_ARMV7="armv7/libext2_e2p.so";
    public static String ASSET_LIBEXT2_PROFILE_ARMV7="armv7/libext2_profile.so";
    public static String ASSET_LIBEXT2_UUID_ARMV7="armv7/libext2_uuid.so";
    public static String ASSET_LIBEXT2FS_ARMV7="armv7/libext2fs.so";



    /**
     * Values are identical to LIBEXT2_BLKID through LIBEXT2FS above, so the asset path minus its
     * armv6/ or armv7/ prefix equals the name here.
     */
    public static String NAME_LIBEXT2_BLKID = "libext2_blkid.so";
    public static String NAME_LIBEXT2_COM_ERR="libext2_com_err.so";
    public static String NAME_LIBEXT2_E2P="libext2_e2p.so";
    public static String NAME_LIBEXT2_PROFILE="libext2_profile.so";
    public static String RENAME_LIBEXT2_UUID="libext2_uuid.so";

    public static String RENAME_LIBEXT2FS="libext2fs.so";
    /**
     * The tune2fs asset has three variants: plain, _pie and armv6.
     */
    public static String ASSET_TUNE2FS = "tune2fs";
    public static String ASSET_TUNE2FS_PIE = "tune2fs_pie";

    public static String ASSET_TUNE2FS_ARMV6 = "tune2fsarmv6";

    public static String ASSET_MKEXFAT="mkexfat";
    public static String ASSET_MKEXFAT_PIE="mkfs.exfat_pie";
    public static String ASSET_EXFATCK="exfatck";
    public static String ASSET_EXFATCK_PIE="fsck_exfat_pie";
    public static String ASSET_MKNTFS="mkntfs";
    public static String ASSET_NTFSFIX="ntfsfix";
    public static String ASSET_MKFS2F="mkfs.f2fs";
    public static String ASSET_FSCKF2FS="fsck.f2fs";

    /**
     * Boxed flag starting at false.
     */
    static Boolean USB_CONFIG = false;

    static final String PREF_SDCARD2_VOLD = "";
    static final String PREF_EXT_SDCARD_VOLD = "";

    /**
     * The value is "MD5", not the field name.
     */
    static final String PREF_LA_SUMA = "MD5";

    static final int FINAL_MARGIN_ADD = 0;


    public static String CMD_DD_FORMAT_EXTFAT="";


    static Boolean LOW_RES =false;
    /**
     * A boxed Float starting at 1.0, so it is non-null from the start, unlike widhtDensity.
     */
    static Float density = new Float(1.0f);
    static String AWK_BUSYBOX="";
    static String CAT_BUSYBOX="";
    static String HEAD_BUSYBOX="";
    static String GREP_BUSYBOX="";
    static String CP_BUSYBOX="";
    static String RM_BUSYBOX="";
    /**
     * A boxed Integer starting at 20.
     */
    static Integer marginStartAppSearch= new Integer(20);
    static String MOUNT_BUSYBOX="";
    static String TAIL_BUSYBOX="";
    static String FIND_BUSYBOX = "";
    static String REMOUNT_BUSYBOX="";
    static String LS_BUSYBOX="";
    /**
     * The busybox applet fields all start empty.
     */
    static String CHMOD_BUSYBOX="";
    /**
     * Two non-final mode values, 0 and 1. Being non-final, they can be reassigned.
     */
    static int TOOLS_MODE=0;
    static int MAIN_MODE=1;

    /**
     * HIGH_DENSITY and LOW_RES both start false; ALTOUR starts at 70 and XRES at 0.
     */
    static Boolean HIGH_DENSITY = false;

    static int ALTOUR =70;
    static int XRES = 0;

    /**
     * Starts at 0, which equals NOT_INIT below; the other two states are 1 and -1. Compare these
     * boxed values with equals, since they are Integer objects.
     */
    static Integer MKE2FS_SUPPORT = 0;

    /**
     * The three states are 0, 1 and -1.
     */
    static final Integer NOT_INIT = 0;
    static final Integer ONLY_SYSTEM_SUPPORTED = 1;
    static final Integer BINARY_SUPPORTED = -1;

    /**
     * Boxed flag starting at false.
     */
    static Boolean NEED_LIBS_TO_RESIZE2FS=false;

    public static String CMD_DD_FORMAT_NTFS="";

    public static String CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT3="";
    public static String CMD_TUNE2FS_UPGRADE_EXT3_TO_EXT4="";

    public static String CMD_CHANGE_PERMISSIONS_MKFSF2FS="";


    /**
     * Format and repair command strings start empty.
     */
    public static String CMD_MKE2FS_FORMAT_EXT3 = "";

    public static String CMD_MKE2FS_FORMAT_EXT4="";

    public static String CMD_MKEXFAT_FORMAT = "";

    public static String CMD_MKFSF2FS_FORMAT = "";

    public static String CMD_FSCKF2FS_REPAIR = "";

    public static String CMD_CHANGE_PERMISSIONS_FSCKF2FS = "";

    public static String CMD_TUNE2FS_UPGRADE_EXT2_TO_EXT4 = "";

    final static int IDX_LABEL = 17;

    public final static String[] typeArrayString = {"Empty","FAT12","XENIX","XENIX","FAT16","Extended",
            "FAT16","hpfs/ntfs","exfat","AIX","OS/2","fat32","fat32","fat16","W95Ext","OPUS","FAT12",
            "Compaq","FAT16","FAT16","hpfs/ntfs","ASTS","FAT32H","FAT32H","FAT16H","NECDOS","Plan9",
            "PMagic", "Venix","PPCPRe","SFS","QNX4.x","QNX4.x2","QNX4.x3","OnTrack","OnTrack","CP/M",
            "OnTrc","OnTrc","EZ-Dr","Golden","Priam","Speed","GNUHU","Novel","Novel","DiskSec",
            "PC/IX","OldMinix","Minix","swap","ext2","OS/2","Linuxext","NTFS","NTFS","ext2",
            "LinLVM","Amoeba","AmoBBT","BSD/OS","IBMThi","FreBSD","OpnBSD","NeXTST","DarUFS",
            "NetBSD","Darboot","hfs/hfs+","BSDIfs","BSDIsw","BootWi","Solboot","Solaris",
            "DRDOS","DRDOS","DRDOS","Syrin","NonFS","CP/M/","Dell","BootIt","DOSacc",
            "DOSR/O","SpeedS","BeOSfs","GPT","EFI","Lin/PA","SpeedS","SpeedS",
            "DOSsec","VMware","VMware","Linraid","LANstep","BBT","ext3","ext4","f2fs"};



    /**
     * Parallel to typeArrayString: both hold 100 entries, and entry i of one pairs with entry i of
     * the other. For example, index 50 holds "swap" and Integer.parseInt("82", 16) = 130. The
     * first 97 values lie in 0 to 255, while the last three (9999, 1000, 1001) lie outside that
     * range, so no other entry can match them. The order is not strictly ascending ("f4" comes
     * before "f2"), so a search over this array cannot assume sorted order. Names repeat in
     * typeArrayString (FAT16 sits at indices 4, 6, 18 and 19, paired with 0x4, 0x6, 0x14 and
     * 0x16), so a name-to-code search returns whichever index it reaches first. Both arrays are
     * final references, but their elements can still be overwritten.
     */
    public final static Integer[] typeArrayHex = {

            Integer.parseInt("0", 16),// 0 Empty
            Integer.parseInt("1",16), //FAT12
            Integer.parseInt("2",16),//XENIX
            Integer.parseInt("3",16),//XENIX
            Integer.parseInt("4", 16),//FAT16
            Integer.parseInt("5", 16),//Extended
            Integer.parseInt("6", 16),//FAT16
            Integer.parseInt("7", 16),//hpfs/ntfs
            Integer.parseInt("8", 16),//exfat
            Integer.parseInt("9", 16),//AIX
            Integer.parseInt("a", 16),//OS/2
            Integer.parseInt("b", 16),//fat32
            Integer.parseInt("c", 16),//fat32
            Integer.parseInt("e",16),//fat16
            Integer.parseInt("f", 16),//W95 Ext
            Integer.parseInt("10", 16),//OPUS
            Integer.parseInt("11"  ,16),//FAT12
            Integer.parseInt("12",16),//Compaq
            Integer.parseInt("14",16),//FAT16
            Integer.parseInt("16",16),//FAT16
            Integer.parseInt("17",16),//HPFS/NTFS
            Integer.parseInt("18",16),//ASTS
            Integer.parseInt("1b",16),//FAT32H
            Integer.parseInt("1c",16),//FAT32H
            Integer.parseInt("1e",16),//FAT16H
            Integer.parseInt("24",16),//NECDOS
            Integer.parseInt("39",16),//Plan9
            Integer.parseInt("3c",16),//PM
            Integer.parseInt("40",16),//Venix
            Integer.parseInt("41",16),//PPC
            Integer.parseInt("42",16),//SFS
            Integer.parseInt("4d",16),//QNX4.x
            Integer.parseInt("4e",16),//QNX4.x2
            Integer.parseInt("4f",16),//QNX4.x3
            Integer.parseInt("50",16),//ONTRACK
            Integer.parseInt("51",16),//ONTRACK
            Integer.parseInt("52",16),//CPM
            Integer.parseInt("53",16),//ONTRC
            Integer.parseInt("54",16),//ONTRC
            Integer.parseInt("55",16),//ezDRV
            Integer.parseInt("56",16),//Golden
            Integer.parseInt("5C",16),//Priam
            Integer.parseInt("61",16),//Speed
            Integer.parseInt("63",16),//GNUHURD
            Integer.parseInt("64",16),//NOVEL
            Integer.parseInt("65",16),//NOVEL
            Integer.parseInt("70",16),//DisksSec
            Integer.parseInt("75",16),//PC/IX
            Integer.parseInt("80",16),//Old Minix
            Integer.parseInt("81",16),//Minix
            Integer.parseInt("82",16),//Linux swap
            Integer.parseInt("83",16),//Linux ext
            Integer.parseInt("84",16),//OS/2
            Integer.parseInt("85",16),//Linux ext
            Integer.parseInt("86",16),//NTFS
            Integer.parseInt("87",16),//NTFS
            Integer.parseInt("88",16),//ext2
            Integer.parseInt("8e",16),//Linux Lvm
            Integer.parseInt("93",16),//Amoeba
            Integer.parseInt("94",16),//AmoBBT
            Integer.parseInt("9f",16),//BSD/OS
            Integer.parseInt("a0",16),//IBMThi
            Integer.parseInt("a5",16),//FreeBSD
            Integer.parseInt("a6",16),//OpnBSD
            Integer.parseInt("a7",16),//NeXTst
            Integer.parseInt("a8",16),//DarwinUFS
            Integer.parseInt("a9",16),//NetBSD
            Integer.parseInt("ab",16),//DarBoot
            Integer.parseInt("af",16),//HFS/HFS+
            Integer.parseInt("b7",16),//BSDI fs
            Integer.parseInt("b8",16),//BSDI swap
            Integer.parseInt("bb",16),//Boot Wizdom Hidden
            Integer.parseInt("be",16),//Solaris boot
            Integer.parseInt("bf",16),//Solaris
            Integer.parseInt("c1",16),//DRDOS/sec (FAT-12)
            Integer.parseInt("c4",16),//DRDOS/sec (FAT-16 < 32M)
            Integer.parseInt("c6",16),//DRDOS/sec (FAT-16)
            Integer.parseInt("c7",16),//Syrinx
            Integer.parseInt("da",16),//Non-FS data
            Integer.parseInt("db",16),//CP/M / CTOS / ...
            Integer.parseInt("de",16),//Dell Utility
            Integer.parseInt("df",16),//BootIt
            Integer.parseInt("e1",16),//DOS access
            Integer.parseInt("e3",16),//DOS R/O
            Integer.parseInt("e4",16),//SpeedStor
            Integer.parseInt("eb",16),//BeOS fs
            Integer.parseInt("ee",16),//GPT
            Integer.parseInt("ef",16),//EFI (FAT-12/16/32)
            Integer.parseInt("f0",16),//Linux/PA-RISC boot
            Integer.parseInt("f1",16),//SpeedStor
            Integer.parseInt("f4",16),//SpeedStor
            Integer.parseInt("f2",16),//Dos secondary
            Integer.parseInt("fb",16),//VMware VMFS
            Integer.parseInt("fc",16),//VMware VMKCORE
            Integer.parseInt("fd",16),//Linux raid autodetect
            Integer.parseInt("fe",16),//LANstep
            Integer.parseInt("ff",16),//BBT
            9999,//ext3
            1000,//ext4
            1001//f2fs
    };


}
