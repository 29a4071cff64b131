package welmevik.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds process-wide settings as static fields. Mutable fields are shared by every caller and are
 * not synchronized, so a write on one thread is not guaranteed to be seen on another.
 */
public class AppConfig {
    public static final  boolean DEBUG = false, isDebug = DEBUG;

    public static final Integer NUM_BOOTS_SHOW_INTERSTIAL = 3;


    /**
     * These values are used as states for MKE2FS_SUPPORT and TUNE2FS_SUPPORT. They are boxed
     * Integers within -128..127, so autoboxing shares one instance per value, but equals() is
     * still the comparison that holds for any value.
     */
    public static final Integer NOT_INIT = 0;
    public static final Integer ONLY_SYSTEM_SUPPORTED = 1;
    public static final Integer BINARY_SUPPORTED = -1;
    public static final Integer BUSYBOX_SUPPORTED = 2;

    public static final int REQUEST_WRITE_STORAGE = 0;


    /**
     * These numbers are not interchangeable with the PROCEDURE_* codes. ACTION_DELETE is 1, but
     * PROCEDURE_DELETE is 0, and the same value means a different step in each set.
     */
    public static final int ACTION_CREATE = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_REPAIR = 2;
    public static final int ACTION_FORMAT = 3;
    public static final int ACTION_SWAP = 4;
    public static final int ACTION_RESIZE = 5;
    public static final int ACTION_UPGRADE = 6;
    public static final int ACTION_UNMOUNT = 7;
    public static final int ACTION_FIX_SDCARD = 8;



    /**
     * This numbering is separate from ACTION_*, so convert between the two explicitly rather than
     * passing one where the other is expected.
     */
    public static final int PROCEDURE_DELETE = 0;
    public static final int PROCEDURE_CREATE = 1;
    public static final int PROCEDURE_FORMAT = 2;
    public static final int PROCEDURE_RESIZE = 3;
    public static final int PROCEDURE_UPGRADE = 4;
    public static final int PROCEDURE_UNMOUNT = 5;
    public static final int PROCEDURE_FIX = 6;

    public static final String ASSET_PARTED = "parted";
    public static final String ASSET_SFDISK = "sfdisk";
    public static final String ASSET_MKNTFS_ARMV6 = "mkfs.ntfs";
    public static final String ASSET_MKNTFS_PIE = "mkfs.ntfs_pie";

    public static final String ASSET_MKE2FS = "mke2fs";
    public static final String ASSET_MKE2FS_PIE = "mke2fs_pie";
    public static final String ASSET_RESIZE2FS = "resize2fs";
    public static final String ASSET_RESIZE2FS_PIE = "resize2fs_pie";
    public static final String ASSET_E2FSCK = "e2fsck";
    public static final String ASSET_FSCKMSDOS = "fsck_msdos";
    public static final String ASSET_FSCKMSDOS_PIE = "fsck_msdos_pie";
    public static final String ASSET_BUSYBOX = "busybox";





    /**
     * These negative results sit apart from any non-negative index, so a caller can tell an error
     * from a position by its sign.
     */
    public static final int IDX_LABEL = 17;
    public static final int NO_SUCH_DEVICE = -4;
    public static final int INVALID_TABLE_PARTITION = -1;
    public static final int GPT_PARTITION = -2;
    public static final int INTERNAL_ROM = -3;

    /**
     * Each position here pairs with the same position in fsTypeCodes. Inserting, removing or
     * reordering an entry in one array without the other shifts every later label onto the wrong
     * id. Names repeat, for example "FAT16" and "hpfs/ntfs", so a lookup by name returns the first
     * match only.
     */
    public static final String[] fsNames = new String[] {
            "Empty", "FAT12", "XENIX", "XENIX", "FAT16", "Extended", "FAT16", "hpfs/ntfs",
            "exfat", "AIX", "OS/2", "fat32", "fat32",
            "fat16", "W95Ext", "OPUS",
            "FAT12", "Compaq", "FAT16", "FAT16", "hpfs/ntfs",
            "ASTS", "FAT32H", "FAT32H", "FAT16H", "NECDOS", "Plan9",
            "PMagic", "Venix", "PPCPRe", "SFS", "QNX4.x", "QNX4.x2", "QNX4.x3",
            "OnTrack", "OnTrack", "CP/M", "OnTrc", "OnTrc",
            "EZ-Dr", "Golden", "Priam", "Speed", "GNUHU",
            "Novel", "Novel", "DiskSec", "PC/IX", "OldMinix", "Minix", "swap", "ext2",
            "OS/2", "Linuxext", "NTFS", "NTFS", "ext2", "LinLVM",
            "Amoeba", "AmoBBT", "BSD/OS", "IBMThi", "FreBSD", "OpnBSD",
            "NeXTST", "DarUFS", "NetBSD", "Darboot", "hfs+", "BSDIfs", "BSDIsw", "BootWi",
            "Solboot", "Solaris", "DRDOS", "DRDOS", "DRDOS", "Syrin", "NonFS", "CP/M/",
            "Dell", "BootIt", "DOSacc", "DOSR/O", "SpeedS", "BeOSfs", "GPT",
            "EFI", "Lin/PA", "SpeedS", "SpeedS",
            "DOSsec", "VMware", "VMware", "Linraid", "LANstep", "BBT",
            "ext3", "ext4", "f2fs", "android_meta",
            "android_expand (encrypted partition"
    };

    public static final String LABEL_FAT = "fat32";
    public static final String LABEL_FAT16 = "fat16";
    public static final String LABEL_NTFS = "ntfs";
    public static final String LABEL_EXT2 = "ext2";
    public static final String LABEL_EXT3 = "ext3";
    public static final String LABEL_EXT4 = "ext4";
    public static final String LABEL_F2FS = "f2fs";
    public static final String LABEL_SWP = "swap";
    public static final String LABEL_EXFAT = "exfat";
    public static final String LABEL_HFSP = "hfs+";

    // Partition type ids, index-aligned with fsNames
    public static final Integer[] fsTypeCodes = new Integer[] {
            Integer.parseInt("0", 16),
            Integer.parseInt("1", 16),
            Integer.parseInt("2", 16),
            Integer.parseInt("3", 16),
            Integer.parseInt("4", 16),
            Integer.parseInt("5", 16),
            Integer.parseInt("6", 16),
            Integer.parseInt("7", 16),
            Integer.parseInt("8", 16),
            Integer.parseInt("9", 16),
            Integer.parseInt("a", 16),
            Integer.parseInt("b", 16),
            Integer.parseInt("c", 16),
            Integer.parseInt("e", 16),
            Integer.parseInt("f", 16),
            Integer.parseInt("10", 16),
            Integer.parseInt("11", 16),
            Integer.parseInt("12", 16),
            Integer.parseInt("14", 16),
            Integer.parseInt("16", 16),
            Integer.parseInt("17", 16),
            Integer.parseInt("18", 16),
            Integer.parseInt("1b", 16),
            Integer.parseInt("1c", 16),
            Integer.parseInt("1e", 16),
            Integer.parseInt("24", 16),
            Integer.parseInt("39", 16),
            Integer.parseInt("3c", 16),
            Integer.parseInt("40", 16),
            Integer.parseInt("41", 16),
            Integer.parseInt("42", 16),
            Integer.parseInt("4d", 16),
            Integer.parseInt("4e", 16),
            Integer.parseInt("4f", 16),
            Integer.parseInt("50", 16),
            Integer.parseInt("51", 16),
            Integer.parseInt("52", 16),
            Integer.parseInt("53", 16),
            Integer.parseInt("54", 16),
            Integer.parseInt("55", 16),
            Integer.parseInt("56", 16),
            Integer.parseInt("5c", 16),
            Integer.parseInt("61", 16),
            Integer.parseInt("63", 16),
            Integer.parseInt("64", 16),
            Integer.parseInt("65", 16),
            Integer.parseInt("70", 16),
            Integer.parseInt("75", 16),
            Integer.parseInt("80", 16),
            Integer.parseInt("81", 16),
            Integer.parseInt("82", 16),
            Integer.parseInt("83", 16),
            Integer.parseInt("84", 16),
            Integer.parseInt("85", 16),
            Integer.parseInt("86", 16),
            Integer.parseInt("87", 16),
            Integer.parseInt("88", 16),
            Integer.parseInt("8e", 16),
            Integer.parseInt("93", 16),
            Integer.parseInt("94", 16),
            Integer.parseInt("9f", 16),
            Integer.parseInt("a0", 16),
            Integer.parseInt("a5", 16),
            Integer.parseInt("a6", 16),
            Integer.parseInt("a7", 16),
            Integer.parseInt("a8", 16),
            Integer.parseInt("a9", 16),
            Integer.parseInt("ab", 16),
            Integer.parseInt("af", 16),
            Integer.parseInt("b7", 16),
            Integer.parseInt("b8", 16),
            Integer.parseInt("bb", 16),
            Integer.parseInt("be", 16),
            Integer.parseInt("bf", 16),
            Integer.parseInt("c1", 16),
            Integer.parseInt("c4", 16),
            Integer.parseInt("c6", 16),
            Integer.parseInt("c7", 16),
            Integer.parseInt("da", 16),
            Integer.parseInt("db", 16),
            Integer.parseInt("de", 16),
            Integer.parseInt("df", 16),
            Integer.parseInt("e1", 16),
            Integer.parseInt("e3", 16),
            Integer.parseInt("e4", 16),
            Integer.parseInt("eb", 16),
            Integer.parseInt("ee", 16),
            Integer.parseInt("ef", 16),
            Integer.parseInt("f0", 16),
            Integer.parseInt("f1", 16),
            Integer.parseInt("f4", 16),
            Integer.parseInt("f2", 16),
            Integer.parseInt("fb", 16),
            Integer.parseInt("fc", 16),
            Integer.parseInt("fd", 16),
            Integer.parseInt("fe", 16),
            Integer.parseInt("ff", 16),
            9999,
            1000,
            1001,
            1002,
            1003
    };

    public static final int MENU_CTX_FAT = 0;
    public static final int MENU_CTX_EXT = 1;
    public static final int MENU_CTX_SWT = 2;
    public static final int MENU_CTX_EXT3 = 3;
    public static final int MENU_CTX_FAT16 = 4;
    public static final int MENU_CTX_EXT4 = 5;
    public static final int MENU_CTX_NTFS = 6;
    public static final int MENU_CTX_EXFAT = 7;
    public static final int MENU_CTX_F2FS = 8;
    public static final int MENU_CTX_HFSP = 9;


    public static final int CONFGURE_WELMEVIK = 5;




    /**
     * Several HANDLE_* codes share a value; for example, HANDLE_ERROR_NOT_ROOT, HANDLE_DELETED and
     * HANDLE_SHOW_DEVICE are all 1. A code only has meaning within the handler that receives it,
     * so do not route codes from different groups through one handler.
     */
    public static final int HANDLE_ERROR_NOT_ROOT = 1;
    public static final int HANDLE_ERROR_NOT_ROOT_MOUNT_MASTER = 2;
    public static final int HANDLE_DELETED = 1;

    public static final int HANDLE_VALIDATING_SDCARD = 3;
    public static final int HANDLE_CHECKING_BINARY = 536785;
    public static final int HANDLE_VALIDATING_WELMEVIK_BINARIES = 1;
    public static final int HANDLE_INSTALLING_BINARY = 9084564;

    public static final int HANDLE_GETTING_DISK_INFORMATION = 2;
    public static final int HANDLE_CREATE_REWARD = 234657;
    public static final int HANDLE_DELETE_REWARD = 234652;
    public static final int HANDLE_FORMAT_REWARD = 234654;
    public static final int HANDLE_REPAIR_REWARD = 234653;
    public static final int HANDLE_SWAP_REWARD = 234655;

    public static final int HANDLE_RESIZE_REWARD = 234656;
    public static final int HANDLE_UPGRADE_REWARD = 234660;
    public static final int HANDLE_UMOUNT_REWARD = 234659;
    public static final int HANDLE_FIXSD_REWARD = 234658;

    public static final int HANDLE_CONFIG = 2;
    public static final int HANDLE_UMMONTING = 34;
    public static final int HANDLE_RELOAD_KERNEL = 3523;
    public static final int HANDLE_DELETE_PARTITIONS = 3453345;
    public static final int HANDLE_PARTITION_1 = 6;
    public static final int HANDLE_DISCOVER_PARTITIONS = 44;
    public static final int HANDLE_FSCK_OUTPUT = 10;
    public static final int HANDLE_ERROR_DELETING = -1;
    public static final int HANDLE_ERROR_PARTITION = -2;
    public static final int HANDLE_DEVICE_INVALID = 534666;

    public static final int HANDLE_ERROR_FORMATING = -3;
    public static final int HANDLE_ERROR_KERNEL_UPDATE_PARTITIONS = -5;
    public static final int HANDLE_REFRESH_FORMAT = 15;
    public static final int HANDLE_SUCCES_RESIZE = 14;
    public static final int HANDLE_FINALIZED = 4;
    public static final int HANDLE_ADFREE_DETECTED = 1;
    public static final int HANDLE_LUCKY_PATCHER = 2;
    public static final int HANDLE_ADBLOCK_DETECTED = 666;
    public static final int HANDLE_FINALIZED_ERROR = 666666;

    public static final int HANDLE_SHOW_DEVICE = 1;
    public static final int HANDLE_CHECK_SDCARD_MOUNTED = 435;

    public static final int HANDLE_CHECK_DEVICE_VALID = 534;

    public static final int HANDLE_ABRE = 1;
    public static final int HANDLE_CIERRA = 2;
    public static final int HANDLE_USB_DETECTED = 1;
    public static final int PARTITION_1 = 1;
    public static final int PARTITION_2 = 2;
    public static final int PARTITION_3 = 3;
    public static final int PARTITION_4 = 4;

    public static final int HANDLE_DETECTED_FAT = 5;
    public static final int HANDLE_DETECTED_EXT2 = 11;
    public static final int HANDLE_DETECTED_F2FS = 18;
    public static final int HANDLE_DETECTED_NTFS = 17;
    public static final int HANDLE_DETECTED_EXFAT = 16;
    public static final int HANDLE_DETECTED_HFSP = 19;

    /**
     * The install step codes are distinct within this group, from 1 to 17, with
     * HANDLE_INSTALL_ERROR taking 7. A new step needs an unused value here.
     */
    public static final int HANDLE_INSTALL_PARTED = 1;
    public static final int HANDLE_INSTALL_SFDISK = 3;
    public static final int HANDLE_INSTALL_BUSYBOX = 8;
    public static final int HANDLE_INSTALL_MKE2FS = 2;
    public static final int HANDLE_INSTALL_E2FSCK = 5;
    public static final int HANDLE_INSTALL_RESIZE2FS = 9;
    public static final int HANDLE_INSTALL_FSCKMSDOS = 6;
    public static final int HANDLE_INSTALL_ERROR = 7;
    public static final int HANDLE_INSTALL_TUNE2FS = 16;
    public static final int HANDLE_INSTALL_LIBEXT2_BLKID = 10;
    public static final int HANDLE_INSTALL_LIBEXT2_COM_ERR = 11;
    public static final int HANDLE_INSTALL_LIBEXT2_E2P = 12;
    public static final int HANDLE_INSTALL_LIBEXT2_PROFILE = 13;
    public static final int HANDLE_INSTALL_LIBEXT2_UUID = 14;
    public static final int HANDLE_INSTALL_LIBEXT2FS = 15;
    public static final int HANDLE_ADMOB_LOAD_REQUESTS = 0;
    public static final int HANDLE_ADMOB_SHOW_APPNEXT_STARTAD = 54335345;
    public static final int HANDLE_INSTALL_MKFSNTFS = 17;

    /**
     * Preference keys are stored on the device. Changing any key string makes values saved under
     * the old key unreachable, so existing installs start from defaults.
     */
    public static final String PREF_NEW_INSTALLATION_REQUIRED = "re_install_required_Lollipop";

    public static final String HEADER_PARTITION = "header.dat";


    public static final String PREF_STYLE = "PREF_STYLE_WELMEVIK";
    /**
     * The stored key is "MD5", and the same rule about changing stored keys applies.
     */
    public static final String PREF_LA_SUMA = "MD5";



    public static final int MENU_MAKE_PARTITIONS = 1;
    public static final int MENU_CONFIG = 2;
    public static final int MENU_EXIT = 3;




    public static final String WHITE_STYLE = "WHITE";
    public static final String DARK_STYLE = "DARK";
    /**
     * This preference key is "NUM_BOOTS"; NUM_BOOTS_SHOW_INTERSTIAL holds the matching count of 3.
     */
    public static final String PREF_SHOW_INTERSTIAL = "NUM_BOOTS";

    public static final String PREF_COUNT_START_RATE = "PREF_COUNT_START_RATE";
    public static final String PREF_COUNT_PROCESSES_FINISHED_RATE ="PREF_COUNT_PROCESSES_FINISHED_RATE";
    public static final String PREF_LAST_TIME_RATE = "PREF_LAST_TIME_RATE";
    public static final String PREF_ALREADY_RATE = "PREF_ALREADY_RATE";

    public static final String PREF_COUNT_START_RATE_ARECOVER = "PREF_COUNT_START_RATE_ARECOVER";
    public static final String PREF_COUNT_PROCESSES_FINISHED_RATE_ARECOVER ="PREF_COUNT_PROCESSES_FINISHED_RATE_ARECOVER";
    public static final String PREF_LAST_TIME_RATE_ARECOVER = "PREF_LAST_TIME_RATE_ARECOVER";
    public static final String PREF_ALREADY_RATE_ARECOVER = "PREF_ALREADY_RATE_ARECOVER";



    /**
     * Both of these keys are empty strings. Any value saved under one is shared with the other.
     */
    public static final String PREF_EXT_SDCARD_VOLD = "";

    public static final String PREF_SDCARD2_VOLD  ="";

    public static final String PREF_PARTED ="PARTED";

    public static final String PREF_SFDISK ="SFDISK";

    public static final String PREF_BUSYBOX ="BUSYBOX";

    public static final String PREF_MKE2FS = "MKE2FS";

    public static final String PREF_MKFSNTFS = "MKFSNTFS";
    public static final String PREF_E2FSCK = "E2FSCK";

    public static final String PREF_RESIZE2FS = "RESIZE2FS";

    public static final String PREF_FSCKMSDOS = "FSCKMSDOS";

    public static final String PREF_DEVICE_LIST = "PREF_DEVICE_LIST";

    public static final String PREF_DEVICE_BLOCK = "DEVICE_BLOCK";

    /**
     * The stored key is "RECONFIGURE_2". Whatever the field name says, preferences are keyed by
     * this string.
     */
    public static final String PREF_RECONFIGURE_1 = "RECONFIGURE_2";

   public static final String PREF_TUNE2FS = "TUNE2FS";




    /**
     * These are ARGB strings in #AARRGGBB form. The leading "ff" makes each colour fully opaque,
     * for example "#ff0099cc" is opaque with RGB 00 99 cc.
     */
    public static final String COLOR_PART_1 = "#ff0099cc";
    public static final String COLOR_PART_2 = "#ffaa66cc";
    public static final String COLOR_PART_3 = "#ffff8800";
    public static final String COLOR_PART_4 = "#ff669900";



    public static String devicePath = "", deviceBlock, diskDevice, fdiskPath;


    public static final String HANDLE_UNMOUNT_POINT = "unmount_point";

    /**
     * This is 0.0f until assigned, so any scaling by it before then yields 0.
     */
    public static  float screenDensity, screenWidth;

    /**
     * This is a boxed Boolean. If it is ever set to null, using it in a condition throws a
     * NullPointerException.
     */
    public static  Boolean envReady = false;

    public static  String filesDir = "", binDir, binariesPath, dataDir, workDir;

    public static String partedPath = "";
    public static String sfdiskPath = "", sfdiskCommand;

    public static String EXEC_GDISK = "";

    /**
     * This defaults to the bare asset file name. Code that needs a full path must assign it before
     * use.
     */
    public static String mkfsNtfsPath = ASSET_MKNTFS_ARMV6, extraBinaryPath, ntfsQuickFormatCommand;

    /**
     * This also starts as the asset name "mke2fs" until a path is assigned.
     */
    public static String mke2fsPath = ASSET_MKE2FS, mkfsExt2Command;

    public static String fsckPath = "mkexfat";

    public static String EXEC_DD = "dd";

    public static String tune2fsPath = "tune2fs";

    public static String e2fsckPath = ASSET_E2FSCK, e2fsckCommand, e2fsckBinary;

    public static String fsckMsdosPath = ASSET_FSCKMSDOS, fsckFatBinary;

    public static String resize2fsPath = "resize2fs";

    public static String libext2BlkidFile = "libext2_blkid.so";

    public static String libext2ComErrFile = "libext2_com_err.so";

    public static String libext2E2pFile = "libext2_e2p.so";

    public static String libext2ProfileFile = "libext2_profile.so";

    public static String libext2UuidFile = "libext2_uuid.so";

    public static String libext2fsFile = "libext2fs.so";
    public static String libext2QuotaFile = "libext2_quota.so";

    public static String libexfatFile = "libexfat_utils.so";

    public static String mkfsExfatPath = "mkfs.exfat", mkexfatPath;

    public static String busyboxArg = "mkswap";

    public static String fsckExfatPath = "fsck.exfat", exfatBinary;

    public static String mkntfsPath = "mkntfs", mkntfsCommand;

    public static String ntfsfixPath = "ntfsfix", ntfsBinary;

    public static String newfsHfsPath = "", mkfsHfsCommand;

    public static String fsckHfsPath = "", hfspBinary;

    public static String mkfsF2fsPath = "mkfs.f2fs";

    public static String fsckF2fsPath = "fsck.f2fs", f2fsBinary;

    /**
     * This string is built once, when the class is initialized, while partedPath and devicePath
     * are still empty, so its value is " print". Assigning partedPath or devicePath later does not
     * change it; only assigning this field again does.
     */
    public static String partedPrintCommand =  partedPath + devicePath + " print";

    /**
     * This is fixed at class initialization like partedPrintCommand, so it starts as " rm " until
     * reassigned.
     */
    public static String partedRmCmd =  partedPath + devicePath  +" rm ";

    /**
     * This is fixed at class initialization, so it starts as " mkpart primary " until reassigned.
     */
    public static String mkpartCommand = partedPath + devicePath  +" mkpart primary ";

    public static String partedMkpartfsCmd =  partedPath + devicePath  +" mkpartfs primary ";

    /**
     * This is concatenated once at class initialization, giving " -s  mkfs " while both fields are
     * empty.
     */
    public static String partedMkfsCmd = partedPath + " -s " + devicePath + " mkfs ";

    /**
     * This is concatenated once at class initialization, when filesDir and devicePath are both
     * empty, so its value is "busybox fdisk".
     */
    public static String fdiskCommand = filesDir + "busybox fdisk" + devicePath;

    public static String partedCommand = partedPath + devicePath  +" resize ";

    public static String CMD_PARTED_RESIZE_PART_EXT = partedPath + devicePath  +" rm ";

    public static String partedCheckCommand = "";

    public static String partitionListCommand = "";

    public static String partitionTypeCommand = "";

    public static String partitionIdCommand = "";

    public static String mkfsExt3Command = "";

    public static String mkfsExt4Command = "";

    public static String mkfsExfatCommand = "";

    public static String mkswapCommand = "";

    public static String mkfsF2fsCommand = "";

    public static String fsckF2fsCmd = "";

    public static String upgradeExt3Command = "";

    public static String upgradeExt4Command = "";

    public static String upgradeExt2ToExt4Command = "";



    /**
     * Asset paths include the "armv7/" folder, while the matching lib*File names above are bare
     * file names. Use the asset path to read from the package and the bare name for the installed
     * file.
     */
    public static String libext2BlkidAsset = "armv7/libext2_blkid.so";

    public static String libext2ComErrAsset = "armv7/libext2_com_err.so";

    public static String libext2E2pAsset = "armv7/libext2_e2p.so";

    public static String libext2ProfileAsset = "armv7/libext2_profile.so";

    public static String libext2UuidAsset = "armv7/libext2_uuid.so";

    public static String libext2fsAsset = "armv7/libext2fs.so";

    public static String libexfatAsset = "armv7/libexfat_utils.so";
    public static String libext2QuotaAsset = "armv7/libext2_quota.so";

    public static String tune2fsAsset = "tune2fs", tune2fsName = tune2fsAsset;
    public static String ASSET_TUNE2FS_PIE = "tune2fs_pie";

    public static String mkfsExfatAsset = "mkfs.exfat", mkexfatName = mkfsExfatAsset;
    public static String ASSET_MKEXFAT_PIE = "mkfs.exfat_pie";

    public static String fsckExfatAsset = "fsck.exfat", fsckExfatName = fsckExfatAsset;

    public static String mkntfsAsset = "mkntfs", mkntfsName = mkntfsAsset;

    public static String ntfsfixAsset = "ntfsfix", ntfsfixName = ntfsfixAsset;

    public static String mkfsF2fsAsset = "mkfs.f2fs", mkfsF2fsName = mkfsF2fsAsset;

    public static String fsckF2fsAsset = "fsck.f2fs", fsckF2fsName = fsckF2fsAsset;

    public static String newfsHfsAsset = "newfs_hfs", newfsHfsName = newfsHfsAsset;

    public static String fsckHfsAsset = "fsck_hfs", fsckHfsName = fsckHfsAsset;

    public static String ASSET_PDF_MANUAL = "apartedmanual.pdf";

    public static String partitionErrorMessage = "";

    public static String lastError = "";

    public static String formatErrorMessage = "";

    public static String resizeErrorMessage = "";

    public static String upgradeErrorMessage = "";

    public static String errorMessage = "";


    public static String partedStdout = "", partitionInfo = "";

    public static String partitionListing = "", diskListOutput = "";

    public static String sfdiskOutput = "";
    public static String GDISK_STDOUT  = "";



    public static String PROC_PARTITIONS = "";


    public static Boolean unrecognisedLabel = false;

    /**
     * This is a raw, unsynchronized list shared across the process. Element types are not checked
     * at compile time.
     */
    public static List blockDevices = new ArrayList(), deviceNodes = blockDevices;

    public static String ANTI_ADD_DETECTED = "";

    public static Boolean installCheckResult = false;
    public static Boolean CHECK_HOST_BACKUP = false;

    public static int selectedPartition = 0;

    public static String busyboxPath = "", shellPrefix;
    public static String resize2fsCommand= "";

    public static String catCmd= "";
    public static String headCmd= "";
    public static String grepCmd= "";
    public static String awkCmd= "";
    public static String cpCmd= "";
    public static String rmCmd= "";
    public static String mountCmd= "";
    public static String tailCmd= "";
    public static String findCmd= "";
    public static String remountCmd= "";

    public static String LS_BUSYBOX= "";
    public static String chmodPrefix= "";

    /**
     * This is evaluated at class initialization, when chmodPrefix and partedPath are both
     * empty, so its value is " 755 ". Setting either field afterwards leaves this string
     * unchanged.
     */
    public static String chmodExec = chmodPrefix + " 755 " +partedPath;

    public  static  final int parted_size = 346680;

    public  static  final int fdisk_size = 811432;
    public  static  final int sfdisk_size = 536652;

    /**
     * This is null until assigned, and unboxing it earlier throws a NullPointerException.
     */
    public static Float widhtDensity;

    public static Boolean highDensity = false;

    /**
     * Both view heights start at 300 until reassigned.
     */
    public static int barHeight = 300;

    public static int highlightHeight = 300;

    public static Boolean rebootPending = false, rootCheckPending = false;

    public static Boolean smallScreen = false;

    public static int displayWidth = 0, usableWidth, size75dp, size80dp;

    /**
     * Until it is assigned, this is 1, so any size scaled by it is unchanged. For example, 300
     * stays 300.
     */
    public static Float density = new Float(1);

    public static Integer partSpacing = new Integer(20);

    public static int modifyTaskId = 0;

    public static int formatOption = 1;

    public static final int FINAL_MARGIN_ADD = 0;

    /**
     * These start as NOT_INIT, which is 0, and are expected to move to one of
     * ONLY_SYSTEM_SUPPORTED (1), BINARY_SUPPORTED (-1) or BUSYBOX_SUPPORTED (2).
     */
    public static  Integer MKE2FS_SUPPORT = NOT_INIT;;
    public static  Integer TUNE2FS_SUPPORT = NOT_INIT;

    public static Boolean NEED_LIBS_TO_RESIZE2FS = false;

    public static  String PREF_STYLE_DIALOG = "PREF_STYLE_DIALOG", configKey = PREF_STYLE_DIALOG;

    public static String SONY_TEST_DEVICE = "YOUR_SONY_TEST_DEVICE_ID";

    public static String OPPO_TEST_DEVICE = "YOUR_OPPO_TEST_DEVICE_ID";

    public static String FIREFLY_TEST_DEVICE = "YOUR_FIREFLY_TEST_DEVICE_ID";

    public static Boolean useSu = true;

    /**
     * This is null until assigned, so string operations on it before then throw a
     * NullPointerException.
     */
    public static String cpuArchitecture;
}
