package host;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TabHost;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone of a test: an SD card from stubs/device/sdcard (a loop device, detached when the test
 * ends), and WelmeVik started through its splash and pointed at the card as its users do it, with
 * the Settings device field and Save.
 */
public class Phone extends ExternalResource {
    private final String size;
    public String card;
    public MainActivity app;

    public Phone() {
        this("256M");
    }

    public Phone(String size) {
        this.size = size;
    }

    @Override
    protected void before() {
        card = sh("stubs/device/sdcard attach " + size).trim();
    }

    @Override
    protected void after() {
        sh("stubs/device/sdcard detach " + card);
    }

    /** Starts the app and saves the card as its device in Settings, which reloads the table. */
    public MainActivity start() {
        app = StartWelmeVik.startMain();
        ((TabHost) app.findViewById(R.id.tabHost)).setCurrentTab(2);
        MainActivity.sConfigDeviceField.setText(card);
        app.findViewById(R.id.savePreferences).performClick();
        ok();
        return app;
    }

    /** Presses the positive button of the dialog shown last. */
    public static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartWelmeVik.idle(50);
    }

    /** Runs a command in sh as this (root) process and returns its stdout. */
    public static String sh(String command) {
        try {
            Process process = new ProcessBuilder("sh", "-c", command)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            process.waitFor();
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(command, e);
        }
    }
}
