package app.partition2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import host.Phone;
import host.StartWelmeVik;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Tools tab: each action picked in the spinner, with partitions picked by their check boxes,
 * and Apply, through the rewarded-ad stand-in and the app's own dialogs and threads; the card is
 * laid out and checked with Debian's tools (DEV stands for the card in every command).
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    static final int CREATE = 0, DELETE = 1, REPAIR = 2, FORMAT = 3, SWAP = 4, RESIZE = 5, UPGRADE = 6,
            UNMOUNT = 7, FIX = 8;

    @Rule
    public Phone phone = new Phone("6G");
    MainActivity app;

    @Test
    public void createMakesAPartitionWithItsFileSystemInTheFreeSpace() {
        start("parted -s DEV mkpart primary ext2 1MB 100MB; mkfs.ext2 -q DEVp1");
        AlertDialog create = apply(CREATE, 2);
        create.findViewById(R.id.radioButtonExt4).performClick();
        press(create.getButton(AlertDialog.BUTTON_POSITIVE));
        assertHas("The partition has been created successfully.", result());
        assertHas(" 2      99.6MB  6442MB", sh("parted -s DEV unit MB print"));
        assertEquals("ext4", type(2));
    }

    /** A start typed in the dialog stays when the size is then set with the seek bar. */
    @Test
    public void createKeepsATypedStartWhenTheSizeIsSlid() {
        start("parted -s DEV mkpart primary ext2 1MB 100MB; mkfs.ext2 -q DEVp1");
        AlertDialog create = apply(CREATE, 2);
        create.findViewById(R.id.radioButtonExt4).performClick();
        ((EditText) create.findViewById(R.id.editTextInitModify)).setText("200");
        ((SeekBar) create.findViewById(R.id.seekBarCreate)).setProgress(1000);
        press(create.getButton(AlertDialog.BUTTON_POSITIVE));
        assertHas("The partition has been created successfully.", result());
        assertHas(" 2      200MB   1199MB", sh("parted -s DEV unit MB print"));
    }

    @Test
    public void deleteRemovesThePickedPartition() {
        start("parted -s DEV mkpart primary ext2 1MB 100MB mkpart primary ext2 100MB 200MB");
        apply(DELETE, 1);
        Phone.ok();
        assertHas("The partition has been deleted successfully.", result());
        assertEquals("2", numbers());
    }

    @Test
    public void repairChecksFat32ExfatNtfsAndF2fs() {
        start("parted -s DEV mkpart primary fat32 1MB 100MB mkpart primary ntfs 100MB 200MB "
                + "mkpart primary ntfs 200MB 300MB mkpart primary ext2 300MB 400MB; mkfs.vfat -F 32 DEVp1; "
                + "mkfs.exfat DEVp2; mkntfs -Qq DEVp3; mkfs.f2fs -q DEVp4");
        assertHas(phone.card + "p1: 0 files", repair(1));
        assertHas(phone.card + "p2: clean. directories 1, files 0", repair(2));
        assertHas("NTFS partition " + phone.card + "p3 was processed successfully.", repair(3));
        assertHas("Done", repair(4));
    }

    @Test
    public void repairChecksExt2Ext3AndExt4() {
        start("parted -s DEV mkpart primary ext2 1MB 100MB mkpart primary ext2 100MB 200MB "
                + "mkpart primary ext2 200MB 300MB; mkfs.ext2 -q DEVp1; mkfs.ext3 -q DEVp2; mkfs.ext4 -q DEVp3; "
                + "for n in 1 2 3; do debugfs -w -R 'ssv state 0' DEVp$n; done");
        for (int part = 1; part <= 3; part++) {
            assertHas("Repair report\n" + phone.card + "p" + part + ": 11/", repair(part));
            assertHas("Filesystem state:         clean\n", sh("dumpe2fs -h DEVp" + part + " 2>/dev/null"));
        }
    }

    @Test
    public void formatMakesANewFat32AndExfat() {
        start("parted -s DEV mkpart primary fat32 1MB 100MB mkpart primary ntfs 100MB 200MB; "
                + "mkfs.vfat -F 32 DEVp1; mkfs.exfat DEVp2");
        String uuids = sh("blkid -o value -s UUID DEVp1 DEVp2");
        for (int part = 1; part <= 2; part++) {
            apply(FORMAT, part);
            Phone.ok();
            assertHas("The partition has been formatted successfully.", result());
            Phone.ok();
        }
        assertEquals("vfat exfat", type(1) + " " + type(2));
        assertFalse(uuids.contains(sh("blkid -o value -s UUID DEVp1")));
        assertFalse(uuids.contains(sh("blkid -o value -s UUID DEVp2")));
    }

    @Test
    public void swapDialogsTurnTheSwapPartitionOnAndOff() {
        start("parted -s DEV mkpart primary linux-swap 1MB 100MB; mkswap DEVp1");
        try {
            press(apply(SWAP, 1).getButton(AlertDialog.BUTTON_NEGATIVE));
            AlertDialog swap = ShadowAlertDialog.getLatestAlertDialog();
            swap.findViewById(R.id.buttonSwappOn).performClick();
            Phone.ok();
            assertHas("Swap enabled", await("Enable Swap"));
            assertHas(phone.card + "p1 ", sh("cat /proc/swaps"));
            Phone.ok();
            swap.findViewById(R.id.buttonSwapOff).performClick();
            Phone.ok();
            assertHas("Swap disabled", await("Disable Swap"));
            assertFalse(sh("cat /proc/swaps").contains(phone.card + "p1 "));
        } finally {
            sh("swapoff DEVp1 2>/dev/null");
        }
    }

    @Test
    public void resizeShrinksAndGrowsAnExtPartitionKeepingItsFiles() {
        start("parted -s DEV mkpart primary ext4 1MB 2500MB mkpart primary ext2 4000MB 4500MB; mkfs.ext4 -q DEVp1; "
                + "echo hello > /tmp/wv-hello; debugfs -w -R 'write /tmp/wv-hello hello' DEVp1");
        for (String end : new String[] {"1800", "3000"}) {
            apply(RESIZE, 1);
            Phone.ok();
            AlertDialog resize = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) resize.findViewById(R.id.editTextEndModify)).setText(end);
            press(resize.getButton(AlertDialog.BUTTON_POSITIVE));
            assertHas("The partition has been resized successfully.", result());
            Phone.ok();
            assertHas(" " + end + "MB", sh("parted -s DEV unit MB print"));
            assertEquals("hello\n", sh("debugfs -R 'cat hello' DEVp1 2>/dev/null"));
            assertEquals("fills\n", sh("[ $(dumpe2fs -h DEVp1 2>/dev/null | sed -n 's/^Block count: *//p') "
                    + "-eq $(($(blockdev --getsize64 DEVp1) / 4096)) ] && echo fills"));
        }
    }

    @Test
    public void upgradeTurnsExt2IntoExt3ThenExt4() {
        start("parted -s DEV mkpart primary ext2 1MB 100MB; mkfs.ext2 -q DEVp1");
        apply(UPGRADE, 1);
        Phone.ok();
        assertHas("The partition has been upgraded successfully.", result());
        assertEquals("ext3", type(1));
        Phone.ok();
        apply(UPGRADE, 1).findViewById(R.id.radioButtonExt4).performClick();
        Phone.ok();
        assertHas("The partition has been upgraded successfully.", result());
        assertEquals("ext4", type(1));
    }

    @Test
    public void unmountUnmountsTheCardsPartitions() {
        start("parted -s DEV mkpart primary ext2 1MB 100MB mkpart primary ext2 100MB 200MB; mkfs.ext2 -q DEVp1; "
                + "mkfs.ext2 -q DEVp2; mkdir -p /tmp/wv1 /tmp/wv2; mount DEVp1 /tmp/wv1; mount DEVp2 /tmp/wv2");
        assertEquals("2", sh("grep -c DEVp /proc/mounts").trim());
        apply(UNMOUNT);
        assertHas("The sdcard has been unmounted.", result());
        assertEquals("", sh("grep DEVp /proc/mounts"));
    }

    @Test
    public void fixSdcardWipesTheCardAndWritesAnEmptyMsdosTable() {
        start("parted -s DEV mkpart primary ext2 1MB 100MB mkpart primary fat32 100MB 200MB; mkfs.ext2 -q DEVp1");
        apply(FIX);
        Phone.ok();
        assertHas("The sdcard has been fixed.", result());
        assertEquals("dos", sh("blkid -o value -s PTTYPE DEV").trim());
        assertEquals("wiped\n", sh("cmp -s -i 512 -n 10485248 DEV /dev/zero && echo wiped"));
        assertEquals("", numbers());
    }

    @Test
    public void actionsRefuseAPickThatDoesNotFitAndDeleteWithNothingPickedKeepsTheTable() {
        start("parted -s DEV mkpart primary ext2 1MB 100MB mkpart primary ext4 100MB 200MB; mkfs.ext4 -q DEVp2");
        assertHas("The partition is not empty", texts(apply(CREATE, 2)));
        Phone.ok();
        assertHas("The partition is empty", texts(apply(RESIZE, 3)));
        Phone.ok();
        assertHas("Formatting ext2, ext3 and ext4 partitions is not supported.", texts(apply(FORMAT, 2)));
        Phone.ok();
        app = phone.start();
        apply(DELETE);
        Phone.ok();
        result();
        assertEquals("1 2", numbers());
    }

    @Test
    public void hfsPlusEndsInTheAppsOwnErrors() {
        start("parted -s DEV mkpart primary hfs+ 1MB 100MB");
        assertHas("Error: fsck_hfs", repair(1));
        apply(FORMAT, 1);
        Phone.ok();
        assertHas("Error\nError: newfs_hfs", result());
    }

    @Test
    public void repairAndFormatOfAPartitionInUseTellToUnmountIt() {
        start("parted -s DEV mkpart primary ext2 1MB 100MB mkpart primary ntfs 100MB 200MB; mkfs.f2fs -q DEVp1; "
                + "mkfs.ext2 -q DEVp2");
        // the system holds the partitions (as the phone's vold may): an exclusive open and a busy mount, that the
        // app cannot undo
        String holder = sh("perl -MFcntl -e 'sysopen(F, shift, O_RDONLY | O_EXCL) or die; sleep 300' DEVp1 >/dev/null 2>&1 & echo $!");
        String user = sh("mkdir -p /tmp/wv2 && mount DEVp2 /tmp/wv2 && cd /tmp/wv2 && { sleep 300 >/dev/null 2>&1 & echo $!; }");
        try {
            assertHas("Partition is in use, please unmount the sdcard, before repair!", repair(1));
            apply(FORMAT, 1);
            Phone.ok();
            assertHas("Error\nThe partition is in use by the system!", result());
            Phone.ok();
            apply(FORMAT, 2);
            Phone.ok();
            assertHas("Error\nError: Partition in use, you need to disable/umount it before format it!", result());
        } finally {
            sh("kill " + holder.trim() + " " + user.trim() + "; sleep 1; umount /tmp/wv2");
        }
    }

    @Test
    public void resizeRefusesASizeThatDoesNotFit() {
        start("parted -s DEV mkpart primary ext4 1MB 2500MB mkpart primary ext2 4000MB 4500MB; mkfs.ext4 -q DEVp1");
        String[][] cases = {{"1", "99999999999", null}, {"1", "4200", "ERROR: You are overwriting the next partition!"},
                {"2", "7000", "ERROR: The new size is larger than the total size!"}};
        for (String[] c : cases) {
            apply(RESIZE, Integer.parseInt(c[0]));
            Phone.ok();
            AlertDialog resize = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) resize.findViewById(R.id.editTextEndModify)).setText(c[1]);
            press(resize.getButton(AlertDialog.BUTTON_POSITIVE));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(resize.isShowing());
            resize.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
    }

    @Test
    public void internalMemoryProtectionStopsJobsOnAGptDevice() {
        start("parted -s DEV mklabel gpt mkpart one ext2 1MB 100MB");
        apply(DELETE, 1);
        Phone.ok();
        assertHas("internal memory protection is on", await("Warning"));
        assertEquals("1", numbers());
    }

    private String repair(int part) {
        apply(REPAIR, part);
        Phone.ok();
        return await("Repair report");
    }

    /** Picks the partitions' check boxes and the action in the Tools tab, presses Apply; returns the dialog shown last. */
    AlertDialog apply(int action, int... parts) {
        ((TabHost) app.findViewById(R.id.tabHost)).setCurrentTab(1);
        CheckBox[] boxes = {app.selPart1, app.selPart2, app.selPart3, app.selPart4};
        for (int part : parts)
            boxes[part - 1].performClick();
        app.actionSpinner.setSelection(action);
        press(app.findViewById(R.id.buttonApplyChangesTools));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses a button a second later: Apply and the dialogs' OK drop a press within 1 s of the last
     * one by the clock since boot, which Robolectric starts near 0.
     */
    static void press(View button) {
        StartWelmeVik.later();
        button.performClick();
        StartWelmeVik.idle(300);
    }

    /** Waits for the job's result dialog and returns its texts. */
    static String result() {
        return await("Success", "Error");
    }

    /** Waits (90 s at most) until the latest dialog shows one of the texts; returns its texts. */
    static String await(String... any) {
        long end = System.currentTimeMillis() + 90000;
        String texts = "";
        while (System.currentTimeMillis() < end) {
            StartWelmeVik.idle(200);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                texts = texts(dialog);
                for (String text : any)
                    if (texts.startsWith(text))
                        return texts;
            }
        }
        throw new AssertionError("no dialog " + String.join("/", any) + "; the last one: " + texts);
    }

    static void assertHas(String expected, String texts) {
        assertTrue(texts, texts.contains(expected));
    }

    static String texts(Dialog dialog) {
        return String.join("\n", StartWelmeVik.texts(dialog.getWindow().getDecorView()));
    }

    /** Lays out the card with Debian's tools and starts the app on it. */
    void start(String layout) {
        sh(layout);
        app = phone.start();
    }

    /** The numbers of the partitions in the card's table. */
    String numbers() {
        return sh("partx -g -o NR DEV").replaceAll("\\s+", " ").trim();
    }

    /** The file system blkid finds on partition n. */
    String type(int n) {
        return sh("blkid -o value -s TYPE DEVp" + n).trim();
    }

    String sh(String command) {
        return Phone.sh(command.replace("DEV", phone.card));
    }
}
