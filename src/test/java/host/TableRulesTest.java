package host;

import static org.junit.Assert.assertEquals;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import app.partition.PartedManager;
import app.partition.PartitionTable;

import java.util.ArrayList;
import java.util.List;

import model.PartitionEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welmevik.util.DiskUtils;

/** The rules the table jobs rest on: parsing the tools' output, sizes, and the device's status. */
@RunWith(RobolectricTestRunner.class)
public class TableRulesTest {
    @Rule
    public Phone phone = new Phone();

    static List<String> entries(PartitionTable table) {
        List<String> out = new ArrayList<>();
        for (PartitionEntry e : table.partitions)
            out.add(e.number + " " + e.fsName + " " + e.start + "-" + e.end + " " + e.size);
        return out;
    }

    /**
     * Parted's lines give the bounds, sfdisk's dump line N the type of partition N; ext3 is told
     * from parted's column, f2fs and exFAT from the partition's first bytes; a gap becomes a free
     * slot between its neighbours.
     */
    @Test
    public void partedAndSfdiskOutputBecomeTheTable() {
        phone.table("mkpart primary ext2 1MB 60MB mkpart primary ext2 60MB 100MB mkpart primary ext2 120MB 180MB"
                + " mkpart primary ntfs 180MB 268MB rm 2", "mkfs.f2fs -q p1", "mkfs.ext3 -q p3", "mkfs.exfat p4");
        phone.start();
        assertEquals(List.of("1 f2fs 1-59 58", "2 Empty 60-119 59", "3 ext3 120-180 60", "4 exfat 180-268 88"),
                entries(MainActivity.sPartitionTable).subList(0, 4));
    }

    /**
     * Rows share the card: a later row's bar stops at what the earlier rows leave and shrinks when
     * they grow; a row's bar in the view is its share of the usable width. Rows under 10 MB are
     * written as 11 MB, laid end to end from 0.
     */
    @Test
    public void sizesShareTheCardAndScaleToTheView() {
        MainActivity app = phone.start();
        app.findViewById(R.id.buttonAddPartition).performClick();
        app.seekBarPart1.setProgress(134);
        assertEquals(DiskUtils.getUsableWidth(app) / 2, app.newPart1.getPercentSize().intValue());
        app.findViewById(R.id.buttonAddPartition).performClick();
        assertEquals(134, app.seekPart2.getMax());
        app.seekPart2.setProgress(100);
        app.seekBarPart1.setProgress(200);
        assertEquals("68 MB", app.sizePart2.getText().toString());
        assertEquals(68, app.newPart2.getSizeMb().intValue());

        app.seekBarPart1.setProgress(5);
        app.seekPart2.setProgress(100);
        new PartedManager().configurePartitions(app.newDisk);
        assertEquals(List.of("1 fat32 0-11 11", "2 fat32 11-111 100"), entries(app.newDisk));
    }

    /** A missing device, a card without a table, and a GPT card are each reported. */
    @Test
    public void aMissingDeviceAndCardsWithoutAnMsdosTableAreReported() {
        MainActivity app = phone.start();
        StartWelmeVik.saveDevice(app, "/dev/nonexistent");
        assertEquals(List.of("Warning", "Device not found.", "Cancel"), Phone.dialog());
        assertEquals(List.of("Current partition table: ", "0 MB"), TableTest.shown(app).subList(0, 2));

        Phone.sh("wipefs -aq " + phone.card);
        StartWelmeVik.saveDevice(app, phone.card);
        assertEquals(List.of("Warning", "Corrupted partition table.", "Cancel"), Phone.dialog());
        assertEquals(List.of("Current partition table: unknown", "268 MB"), TableTest.shown(app).subList(0, 2));

        phone.table("mklabel gpt");
        StartWelmeVik.saveDevice(app, phone.card);
        assertEquals(List.of("Warning", app.getString(R.string.GPT_PARTITION)
                + " WelmeVik writes msdos tables only: a new table replaces it.", "OK"), Phone.dialog());
        assertEquals(List.of("Current partition table: gpt", "268 MB"), TableTest.shown(app).subList(0, 2));
    }
}
