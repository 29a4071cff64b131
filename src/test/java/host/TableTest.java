package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card's table: read when the app is pointed at a card, shown on the Create and Tools tabs. */
@RunWith(RobolectricTestRunner.class)
public class TableTest {
    @Rule
    public Phone phone = new Phone();
    @Rule
    public Phone other = new Phone("512M");

    /** The Create tab's old table and the Tools tab's partition list, as the user sees them. */
    static List<String> shown(MainActivity app) {
        TabHost tabs = app.findViewById(R.id.tabHost);
        tabs.setCurrentTab(0);
        List<String> texts = StartWelmeVik.texts(app.findViewById(R.id.linearLayoutCreate)).subList(0, 2);
        tabs.setCurrentTab(1);
        texts.addAll(StartWelmeVik.texts(app.findViewById(R.id.frameLayoutTools)));
        return texts;
    }

    @Test
    public void theCardsTableIsReadAndShown() {
        phone.table("mkpart primary fat32 1MB 60MB mkpart primary ext4 60MB 160MB mkpart primary linux-swap 160MB 200MB",
                "mkfs.vfat -F 32 p1", "mkfs.ext4 -q p2", "mkswap p3");
        MainActivity app = phone.start();
        assertEquals(List.of("Current partition table: msdos", "268 MB",
                "Part: 1 · FS: fat32 · Size: 58 MB", "Part: 2 · FS: ext4 · Size: 101 MB",
                "Part: 3 · FS: swap · Size: 39 MB", "Part: 4 · FS: Empty · Size: 67 MB",
                "<Create partition>", "Apply action"), shown(app));
        assertSame(MainActivity.sPartitionTable, app.oldPartView.partition);
        assertSame(MainActivity.sPartitionTable, app.toolsPartView.partition);
    }

    @Test
    public void settingsSwitchesTheCardAndReloads() {
        other.table("mkpart primary ext2 1MB 300MB", "mkfs.ext4 -q p1");
        MainActivity app = phone.start();
        StartWelmeVik.saveDevice(app, other.card);
        assertEquals(List.of("Current partition table: msdos", "537 MB",
                "Part: 1 · FS: ext4 · Size: 299 MB", "Part: 2 · FS: Empty · Size: 236 MB",
                "Part: 3 · FS: Empty · Size: 236 MB", "Part: 4 · FS: Empty · Size: 236 MB",
                "<Create partition>", "Apply action"), shown(app));
        assertEquals(other.card, PreferenceManager.getDefaultSharedPreferences(app).getString("DEVICE_BLOCK", ""));
    }
}
