package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.TabHost;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import host.Phone;
import host.StartWelmeVik;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import welmevik.util.AppConfig;

/**
 * First run and the dialogs the app raises by itself: style or startup (manual) dialog, root
 * warning, unrecognised label, rate dialog after finished processes, exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    static final String STYLE = "Choose Style", STARTUP = "Read the manual", RATE = "Do you like WelmeVik?",
            ROOT = "does not support --mount-master";

    @Rule
    public Phone phone = new Phone();

    @Test
    public void theFirstStartAsksTheStyleAndRestartsIntoIt() {
        MainActivity app = StartWelmeVik.startMain();
        Dialog style = await(STYLE);
        assertStyle(app, false);
        style.findViewById(R.id.checkBoxLight).performClick();
        StartWelmeVik.later();
        style.findViewById(R.id.buttonOkStyle).performClick();
        MainActivity again = restarted(app);
        assertStyle(again, true);
        await(STARTUP);
        assertFalse("the style is asked once", showing(STYLE));
    }

    @Test
    public void theStartupDialogOpensTheManualUntilTurnedOff() {
        prefs().edit().putString(AppConfig.PREF_STYLE_DIALOG, "shown").commit();
        MainActivity app = StartWelmeVik.startMain();
        Dialog startup = await(STARTUP);
        startup.findViewById(R.id.checkBoxDontShowManual).performClick();
        Phone.ok();
        assertManual(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        StartWelmeVik.idle(100);
        assertFalse(showing(STARTUP) || showing(STYLE));
    }

    @Test
    public void aRootWithoutMountMasterWarnsUntilTurnedOff() throws InterruptedException {
        // The phone's su without --mount-master: Debian's, in place of the stand-in (this mount
        // namespace only).
        Phone.sh("mount --bind /bin/su stubs/device/bin/su");
        try {
            StartWelmeVik.startMain();
            await(ROOT).findViewById(R.id.checkBoxDontShowRootNoCompatible).performClick();
            Phone.ok();
            Robolectric.buildActivity(MainActivity.class).setup();
            for (Thread check : Thread.getAllStackTraces().keySet())
                if (check instanceof app.partition.RootCheckThread)
                    check.join();
            StartWelmeVik.idle(100);
            assertFalse(showing(ROOT));
        } finally {
            Phone.sh("umount stubs/device/bin/su");
        }
    }

    @Test
    public void anUnrecognisedLabelIsReportedWhenMainActivityStartsAgain() {
        Phone.sh("dd if=/dev/zero of=" + phone.card + " bs=1M count=1 2>/dev/null");
        try {
            MainActivity app = phone.start();
            await("Corrupted partition table.");
            app.whiteRadio.performClick();
            restarted(app);
            await(app.getString(R.string.INVALID_TABLE_PARTITION));
        } finally {
            AppConfig.unrecognisedLabel = false; // as in a new process: the flag stays set for it
        }
    }

    @Test
    public void theRateDialogFollowsFinishedProcesses() {
        prefs().edit().putInt("PREF_COUNT_PROCESSES_FINISHED_RATE", 3).commit();
        MainActivity app = phone.start();
        assertFalse("3 finished processes are not enough", showing(RATE));
        ((TabHost) app.findViewById(R.id.tabHost)).setCurrentTab(1);
        app.actionSpinner.setSelection(7); // Unmount: runs at once
        StartWelmeVik.later();
        app.findViewById(R.id.buttonApplyChangesTools).performClick();
        await("The sdcard has been unmounted.");
        assertEquals(4, prefs().getInt("PREF_COUNT_PROCESSES_FINISHED_RATE", 0));
        Robolectric.buildActivity(MainActivity.class).setup();
        await(RATE).findViewById(R.id.buttonAlready).performClick();
        assertEquals(0, prefs().getInt("PREF_COUNT_PROCESSES_FINISHED_RATE", -1));
        prefs().edit().putInt("PREF_COUNT_PROCESSES_FINISHED_RATE", 4).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse("once rated, never asked again", showing(RATE));
    }

    @Test
    public void backShowsTheExitDialogAfterTheExitAd() {
        MainActivity app = StartWelmeVik.startMain();
        StartWelmeVik.idle(100);
        app.onBackPressed();
        Dialog exit = await(app.getString(R.string.MSG_ASK_EXIT));
        cancel(exit);
        // OK ends the process (System.exit), which a test cannot run.
        assertFalse(exit.isShowing() || app.isFinishing());
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Presses the negative button of dialog. */
    static void cancel(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StartWelmeVik.idle(50);
    }

    static boolean showing(String text) {
        return find(text) != null;
    }

    static Dialog find(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && String.join(" ", StartWelmeVik.texts(dialog.getWindow().getDecorView())).contains(text))
                return dialog;
        return null;
    }

    /** The shown dialog with text, waited for (20 s at most). */
    static Dialog await(String text) {
        long end = System.currentTimeMillis() + 20000;
        Dialog dialog;
        while ((dialog = find(text)) == null) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no dialog shows \"" + text + "\"");
            StartWelmeVik.idle(50);
        }
        return dialog;
    }

    /** The MainActivity that app restarts into after its timed wait. */
    static MainActivity restarted(MainActivity app) {
        Intent next;
        long end = System.currentTimeMillis() + 10000;
        while ((next = shadowOf(app).getNextStartedActivity()) == null || next.getComponent() == null) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the app did not restart");
            StartWelmeVik.idle(50);
        }
        assertTrue(app.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The theme set before the layout, the style radio and the restyled Create tab. */
    static void assertStyle(MainActivity app, boolean white) {
        TypedValue light = new TypedValue();
        app.getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
        assertEquals("light theme", white, light.data != 0);
        assertEquals(white, app.whiteRadio.isChecked());
        android.graphics.drawable.Drawable create = app.findViewById(R.id.linearLayoutCreate).getBackground();
        if (white)
            assertNull(create);
        else
            assertEquals(R.drawable.partition_background, shadowOf(create).getCreatedFromResId());
    }

    /** The manual dialog shows the pages RootInstallThread copied from the assets. */
    static void assertManual(MainActivity app) {
        File page = new File(app.getFilesDir(), "WelmevikManual/welmevik.html");
        WebView view = ShadowDialog.getLatestDialog().findViewById(R.id.webViewPdf);
        assertEquals("file://" + page, shadowOf(view).getLastLoadedUrl());
        try (InputStream asset = app.getAssets().open("welmevik.html")) {
            String html = Files.readString(page.toPath());
            assertEquals(new String(asset.readAllBytes()), html);
            Matcher image = Pattern.compile("src=\"([^\"]+)\"").matcher(html);
            while (image.find())
                assertTrue(image.group(1), new File(page.getParentFile(), image.group(1)).exists());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
