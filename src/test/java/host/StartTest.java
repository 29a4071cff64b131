package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.IntroActivity;
import com.ralvatro.WelmeVik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welmevik.util.AppConfig;

/** The start: the splash hands over to MainActivity, and each tab shows its own controls only. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final int[][] CONTROLS = {
            {R.id.buttonAddPartition, R.id.buttonApply, R.id.buttonRemove, R.id.partViewOldSdcard},
            {R.id.spinner, R.id.buttonApplyChangesTools, R.id.printViewTools},
            {R.id.editTextConfigDevice, R.id.devices_spinner, R.id.savePreferences, R.id.buttonOpenManual}};

    @Test
    public void theSplashHandsOverAndTheTabsShowTheirControls() {
        IntroActivity splash = StartWelmeVik.splash();
        Intent next = StartWelmeVik.handOver(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(AppConfig.envReady);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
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
