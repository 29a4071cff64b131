package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TabHost;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.IntroActivity;
import com.ralvatro.WelmeVik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.partition.RootCheckThread;

import welmevik.util.AppConfig;

/**
 * The start: the splash installs the tools, which run, and hands over to MainActivity, whose root
 * check passes (no root warning); each tab shows its own controls only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final int[][] CONTROLS = {
            {R.id.buttonAddPartition, R.id.buttonApply, R.id.buttonRemove, R.id.partViewOldSdcard},
            {R.id.spinner, R.id.buttonApplyChangesTools, R.id.printViewTools},
            {R.id.editTextConfigDevice, R.id.devices_spinner, R.id.savePreferences, R.id.buttonOpenManual}};

    @Test
    public void theSplashHandsOverAndTheTabsShowTheirControls() throws InterruptedException {
        IntroActivity splash = StartWelmeVik.splash();
        Intent next = StartWelmeVik.handOver(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(AppConfig.envReady);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (String tool : new String[] {"parted", "sfdisk", "busybox"})
            assertTrue(tool, Phone.sh(main.getFilesDir() + "/" + tool).toLowerCase().contains(tool));
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof RootCheckThread)
                thread.join();
        StartWelmeVik.idle(50);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing() && StartWelmeVik.texts(dialog.getWindow().getDecorView()).toString().toLowerCase().contains("root"));
        TabHost tabHost = main.findViewById(R.id.tabHost);
        assertEquals(3, tabHost.getTabWidget().getTabCount());
        for (int tab = 0; tab < CONTROLS.length; tab++) {
            tabHost.setCurrentTab(tab);
            StartWelmeVik.idle(50);
            for (int other = 0; other < CONTROLS.length; other++)
                for (int id : CONTROLS[other])
                    assertEquals("tab " + tab + ", view " + main.getResources().getResourceEntryName(id),
                            tab == other, main.findViewById(id).isShown());
        }
        assertFalse(main.isFinishing());
    }
}
