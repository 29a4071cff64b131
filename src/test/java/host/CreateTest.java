package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import app.dialogs.ProgressDialog;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Create tab: a new table designed row by row, written and formatted by Apply. */
@RunWith(RobolectricTestRunner.class)
public class CreateTest {
    @Rule
    public Phone phone = new Phone();

    /** Adds a row and picks its file system in the row's context menu. */
    static void addRow(MainActivity app, int fsText, String fs) {
        app.findViewById(R.id.buttonAddPartition).performClick();
        app.findViewById(fsText).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i).toString().equals(fs))
                shadowOf(menu).clickOnItem(i);
    }

    /** Types a size into the dialog that a tap on the row's size opens. */
    static void typeSize(MainActivity app, int sizeText, String mb) {
        app.findViewById(sizeText).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogUserInput)).setText(mb);
        Phone.ok();
    }

    /** Apply, then OK on the warning that lists the new table. */
    static void apply(MainActivity app) {
        StartWelmeVik.later();
        app.findViewById(R.id.buttonApply).performClick();
        StartWelmeVik.later();
        Phone.ok();
    }

    @Test
    public void applyWritesAndFormatsTheNewTable() {
        phone.table("mkpart primary ext2 1MB 200MB", "mkfs.ext4 -q p1");
        MainActivity app = phone.start();
        ((TabHost) app.findViewById(R.id.tabHost)).setCurrentTab(0);
        addRow(app, R.id.TextViewFsPart1, "fat32");
        app.seekBarPart1.setProgress(100);
        addRow(app, R.id.TextViewFsPart2, "ext4");
        typeSize(app, R.id.textViewPart2Size, "60");
        addRow(app, R.id.TextViewFsPart3, "exfat");
        app.seekPart3.setProgress(40);
        addRow(app, R.id.TextViewFsPart4, "ntfs");
        typeSize(app, R.id.textViewPart4Size, "999");
        assertEquals("68 MB", app.sizePart4.getText().toString());
        apply(app);

        long end = System.currentTimeMillis() + 120000;
        while (!Phone.dialog().contains("Success")) {
            assertTrue("no result dialog", System.currentTimeMillis() < end);
            StartWelmeVik.idle(500);
        }
        assertEquals(List.of("Success", "The device has been modified.", "OK"), Phone.dialog());
        assertEquals(ProgressDialog.maxBarWidth, ProgressDialog.barWidth);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && StartWelmeVik.texts(d.getWindow().getDecorView()).contains("Stop")));

        String card = phone.card;
        assertEquals("vfat ext4 exfat ntfs", Phone.sh("for n in 1 2 3 4; do blkid -o value -s TYPE " + card + "p$n; done")
                .trim().replace('\n', ' '));
        assertEquals("0.01MB-100MB 100MB-160MB 160MB-200MB 200MB-267MB", Phone.sh("parted -sm " + card
                + " unit MB print 2>/dev/null | awk -F: 'NR > 2 { print $2 \"-\" $3 }'").trim().replace('\n', ' '));
        assertEquals(List.of("Part: 1 · FS: fat32 · Size: 100 MB", "Part: 2 · FS: ext4 · Size: 60 MB",
                "Part: 3 · FS: exfat · Size: 40 MB", "Part: 4 · FS: hpfs/ntfs · Size: 67 MB"),
                TableTest.shown(app).subList(2, 6));
    }

    /** With the internal-memory protection on, Apply stops at a card whose table is not recognised. */
    @Test
    public void applyStopsAtACardWithoutATable() {
        Phone.sh("wipefs -aq " + phone.card);
        MainActivity app = phone.start();
        ((TabHost) app.findViewById(R.id.tabHost)).setCurrentTab(0);
        app.findViewById(R.id.buttonAddPartition).performClick();
        app.seekBarPart1.setProgress(100);
        apply(app);
        StartWelmeVik.idle(1000);
        assertTrue(Phone.dialog().get(1).endsWith("stopped because the internal memory protection is on."));
        assertEquals("", Phone.sh("blkid -p -o value -s PTTYPE " + phone.card));
    }
}
