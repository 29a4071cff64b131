package app.partition;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs shell commands and returns what they print on stdout; stderr is drained and dropped, so a
 * caller that wants it appends 2>&1. Root commands are written to the stdin of su.
 */
public class ShellCommand {
    /** su in the global mount namespace, for mounts and tables the whole system must see. */
    public static final String MOUNT_MASTER_SHELL = "su --mount-master";

    public static class ShellException extends Exception {
        public ShellException(Throwable cause) { super(cause.getMessage(), cause); }
    }

    /** Runs cmd as root; returns its stdout, "" when it prints nothing. */
    public static String execute(String cmd) throws ShellException {
        return join(start("su", cmd));
    }

    /** Runs cmd without su and without a shell (Runtime.exec splits it on spaces). */
    public static String executeRaw(String cmd) throws ShellException {
        return join(start(cmd, null));
    }

    public static List<String> run(String cmd) {
        return run("su", cmd);
    }

    /** Runs cmd in shell; returns the stdout lines, or null when the shell cannot run. */
    public static List<String> run(String shell, String cmd) {
        try {
            return start(shell, cmd);
        } catch (ShellException e) {
            return null;
        }
    }

    private static List<String> start(String program, String input) throws ShellException {
        try {
            Process process = Runtime.getRuntime().exec(program);
            List<String> out = Collections.synchronizedList(new ArrayList<String>());
            StreamGobbler stdout = new StreamGobbler("stdout", process.getInputStream(), out);
            StreamGobbler stderr = new StreamGobbler("stderr", process.getErrorStream(), null);
            stdout.start();
            stderr.start();
            OutputStream stdin = process.getOutputStream();
            if (input != null)
                stdin.write((input + "\nexit\n").getBytes("UTF-8"));
            stdin.close();
            process.waitFor();
            stdout.join();
            stderr.join();
            return out;
        } catch (IOException | InterruptedException e) {
            throw new ShellException(e);
        }
    }

    private static String join(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines)
            sb.append(line).append('\n');
        return sb.toString();
    }
}
