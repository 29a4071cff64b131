package host;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ralvatro.WelmeVik.activities.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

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
        StartWelmeVik.saveDevice(app, card);
        return app;
    }

    /**
     * Lays out the card with Debian's parted (PARTED as after "parted -s DEV") and formats it: each
     * of MKFS is a command whose last word names the partition, e.g. "mkfs.ext4 -q p2".
     */
    public void table(String parted, String... mkfs) {
        StringBuilder cmd = new StringBuilder("stubs/device/assets/parted -s " + card + " " + parted + " && partx -u " + card);
        for (String format : mkfs)
            cmd.append(" && ").append(format.replaceAll("p(\\d)$", card + "p$1")).append(" >/dev/null");
        sh(cmd.toString());
    }

    /** Presses the positive button of the dialog shown last. */
    public static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartWelmeVik.idle(50);
    }

    /** The texts of the dialog shown last, if it is still showing. */
    public static List<String> dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? StartWelmeVik.texts(dialog.getWindow().getDecorView()) : List.of();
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
