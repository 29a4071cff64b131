package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.IntroActivity;
import com.ralvatro.WelmeVik.activities.MainActivity;

import app.partition.LoadContextThread;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import welmevik.util.AppConfig;

/**
 * Starts WelmeVik in its host, Robolectric, and plays only the host's part: it runs the main looper
 * while the splash (IntroActivity) loads, starts MainActivity from the intent the splash hands over,
 * and opens the three tabs. Each screen is saved to target/start/NAME.png and the texts of its
 * visible controls (and of any dialog the app shows) are printed. With -Dcard=DEV (e.g. a loop device
 * from stubs/device/sdcard attach) it first points the app at that card in Settings, as users do.
 *
 * mvn -B -q test -Dtest=StartWelmeVik -Dsurefire.failIfNoSpecifiedTests=false [-Dcard=/dev/loop0]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWelmeVik {
    /** Robolectric's own TabHost keeps tabs in a list and shows no tab: these let Android's run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    static final String[] TABS = {"create", "tools", "settings"};

    @Test
    public void start() throws Exception {
        IntroActivity splash = splash();
        idle(300);
        show("splash", splash);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, handOver(splash)).setup().get();
        if (System.getProperty("card") != null)
            saveDevice(main, System.getProperty("card"));
        TabHost tabHost = main.findViewById(R.id.tabHost);
        for (int i = 0; i < TABS.length; i++) {
            tabHost.setCurrentTab(i);
            idle(300);
            show(TABS[i], main);
        }
    }

    /**
     * Builds the splash as a new process of the app would, with the splash's static flags clear and
     * no loader of an earlier start left: after a hand-over the loader still waits up to 15 s for
     * the ad to be shown, then sends its own "open main": the flags let it end at once, and what it
     * sent runs here before they are cleared (later, it would take the flag of this start).
     */
    public static IntroActivity splash() {
        IntroActivity.adShown = IntroActivity.adLoadFailed = true;
        for (Thread loader : Thread.getAllStackTraces().keySet())
            if (loader instanceof LoadContextThread)
                try {
                    loader.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
        shadowOf(Looper.getMainLooper()).idle();
        IntroActivity.mainLaunched = IntroActivity.adLoaded = IntroActivity.adShown = IntroActivity.adLoadFailed = false;
        AppConfig.unrecognisedLabel = false;
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    /** Starts the app: the splash loads and hands over to MainActivity. */
    public static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class, handOver(splash())).setup().get();
    }

    /** Types the device into the Settings field and presses Save, then OK: the app reloads the table. */
    public static void saveDevice(MainActivity main, String device) {
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(2);
        ((EditText) main.findViewById(R.id.editTextConfigDevice)).setText(device);
        main.findViewById(R.id.savePreferences).performClick();
        Phone.ok();
    }

    /** Runs the main looper while the splash loads; returns the intent it starts (60 s at most). */
    public static Intent handOver(IntroActivity splash) {
        long end = System.currentTimeMillis() + 60000;
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the splash did not hand over");
            idle(20);
        }
        return next;
    }

    /** Lets the app's 1 s guards against double taps pass, as the phone's time since boot does. */
    public static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets background threads post to the main looper and runs what they posted. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 10) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + png + "): " + texts(decor));
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
    }

    /** The texts of the shown controls under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown())
            return;
        if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null)
            out.add("<" + ((Spinner) v).getSelectedItem() + ">");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String text = ((TextView) v).getText().toString().replace('\n', ' ');
            if (v instanceof CompoundButton)
                text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
            else if (v instanceof EditText)
                text = "[" + text + "]";
            out.add(text);
        }
        if (v instanceof ViewGroup && !(v instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
