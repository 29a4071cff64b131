package app.dialogs;

import static app.dialogs.FirstRunTest.assertManual;
import static app.dialogs.FirstRunTest.assertStyle;
import static app.dialogs.FirstRunTest.await;
import static app.dialogs.FirstRunTest.cancel;
import static host.StartWelmeVik.later;
import static app.dialogs.FirstRunTest.prefs;
import static app.dialogs.FirstRunTest.restarted;
import static app.dialogs.FirstRunTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TabHost;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import host.Phone;
import host.StartWelmeVik;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import welmevik.util.AppConfig;

/** The Settings tab's own controls: protection, style, manual, policy, consent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final String CONSENT = "Can we continue to use your data";

    @Rule
    public Phone phone = new Phone();

    @Test
    public void theProtectionRefusesAGptCardUntilUnticked() {
        Phone.sh("parted -s " + phone.card + " mklabel gpt");
        String card = Phone.sh("md5sum < " + phone.card);
        MainActivity app = phone.start();
        await("Detected internal device memory!");
        await(app.getString(R.string.GPT_PARTITION) + " WelmeVik writes msdos tables only");
        Phone.ok();
        app.actionSpinner.setSelection(8); // Fix sdcard
        fix(app);
        await("The operation was stopped because the internal memory protection is on.");
        Phone.ok();
        assertEquals("nothing written", card, Phone.sh("md5sum < " + phone.card));

        settings(app);
        MainActivity.sProtectInternalBox.performClick();
        await("Disabling internal memory protection!");
        Phone.ok();
        assertFalse(MainActivity.sProtectInternalBox.isChecked());
        fix(app);
        await("The sdcard has been fixed.");
        assertTrue(Phone.sh("parted -s " + phone.card + " print").contains("Partition Table: msdos"));
    }

    @Test
    public void cancellingTheProtectionWarningKeepsTheProtection() {
        settings(StartWelmeVik.startMain());
        MainActivity.sProtectInternalBox.performClick();
        cancel(await("Disabling internal memory protection!"));
        assertTrue(MainActivity.sProtectInternalBox.isChecked());
    }

    @Test
    public void theStyleRadioRestartsIntoTheOtherStyle() {
        prefs().edit().putString(AppConfig.PREF_STYLE_DIALOG, "shown").putString("PREF_STYLE_WELMEVIK", "WHITE").commit();
        MainActivity app = settings(StartWelmeVik.startMain());
        assertStyle(app, true);
        app.darkRadio.performClick();
        assertStyle(restarted(app), false);
    }

    @Test
    public void theManualShowsThePagesCopiedAtStart() {
        MainActivity app = settings(StartWelmeVik.startMain());
        app.findViewById(R.id.buttonOpenManual).performClick();
        assertManual(app);
    }

    @Test
    public void thePolicyShowsThePrivacyPolicy() {
        MainActivity app = settings(StartWelmeVik.startMain());
        app.findViewById(R.id.buttonOpenPolicy).performClick();
        WebView view = ShadowDialog.getLatestDialog().findViewById(R.id.webViewPdf);
        assertTrue(shadowOf(view).getLastLoadData().data.contains("WelmeVik Privacy Policy</h2>"));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void theConsentIsAskedOnceInListedLocalesAndAgainFromSettings() {
        StartWelmeVik.startMain();
        await(CONSENT).findViewById(R.id.buttonNotConsent).performClick();
        assertEquals(1, prefs().getInt("DialogGDPR", -1));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse("answered once", showing(CONSENT));
        settings(again).findViewById(R.id.buttonOpenGDPRPolicy).performClick();
        await(CONSENT).findViewById(R.id.buttonConsent).performClick();
        assertEquals(0, prefs().getInt("DialogGDPR", -1));
    }

    static MainActivity settings(MainActivity app) {
        ((TabHost) app.findViewById(R.id.tabHost)).setCurrentTab(2);
        later();
        return app;
    }

    /** Tools: Apply (through the rewarded ad) and OK in the Fix sdcard dialog. */
    static void fix(MainActivity app) {
        ((TabHost) app.findViewById(R.id.tabHost)).setCurrentTab(1);
        later();
        app.findViewById(R.id.buttonApplyChangesTools).performClick();
        await("Fix Corrupted Sdcard");
        Phone.ok();
    }
}
