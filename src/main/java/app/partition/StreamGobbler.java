/*
 * Drains a process stream line by line on its own thread, logging each line with its label through
 * AppLog. Each line is then either appended to a caller's list or handed to a LineListener,
 * depending on the constructor used. Reading can be paused with suspendGobbling and restarted with
 * resumeGobbler, letting another reader take over the underlying stream in between. A completion
 * callback runs once reading ends.
 */
package app.partition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class StreamGobbler extends Thread {
    
    /**
     * Numbers thread names; allocateId increments it under the class lock, so concurrent
     * constructors get distinct ids.
     */
    private static int nextGobblerId = 0;
    
    private final String label;
    private final InputStream stream;
    private final BufferedReader reader;
    private final LineListener lineListener;
    private final CompletionListener completionListener;
    
    /**
     * Receives every line in the list constructor; it is null when listeners are used.
     */
    private final List lines;
    
    /**
     * Volatile, so the reading thread sees a pause or resume set from another thread without
     * taking a lock.
     */
    private volatile boolean resumed = true;
    
    public StreamGobbler(String label, InputStream stream, List lines) {
        super("Gobbler#" + allocateId());
        this.label = label;
        this.stream = stream;
        this.reader = new BufferedReader(new InputStreamReader(stream));
        
        this.lineListener = null;
        this.completionListener = null;
        this.lines = lines;
    }
    
    public StreamGobbler(String label,
            InputStream stream,
            LineListener lineListener,
            CompletionListener completionListener) {
        super("Gobbler#" + allocateId());
        this.label = label;
        this.stream = stream;
        this.reader = new BufferedReader(new InputStreamReader(stream));
        
        this.lineListener = lineListener;
        this.completionListener = completionListener;
        this.lines = null;
    }
    
    private static int allocateId() {
        synchronized (StreamGobbler.class) {
            return nextGobblerId++;
        }
    }
    
    /**
     * Resumes sending line events after the gobbler has been paused.
     */
    public void resumeGobbler() {
        // The check outside the lock skips locking when not paused; notifyAll wakes the reader
        // waiting in run.
        if (!resumed) {
            synchronized (this) {
                resumed = true;
                notifyAll();
            }
        }
    }
    
    /** Pauses line events until resumeGobbler, so a MarkerInputStream can read the stream itself. */
    public void suspendGobbling() { resumed = false; }

    public InputStream getInputStream() { return stream; }

    public LineListener getOnLineListener() { return lineListener; }

    @Override
    public void run() {
        // the completion listener is invoked exactly once, on end of stream or on a read error
        boolean completionInvoked = false;
        try {
            for (String line; (line = reader.readLine()) != null;) {

                AppLog.logOutput(String.format(Locale.ENGLISH, "[%s] %s", label, line));
                
                if (lines != null) {
                    lines.add(line);
                }
                if (lineListener != null) {
                    lineListener.onLine(line);
                }
                
                // The pause is checked only after a line is delivered, so a line already being
                // read still goes out. The timed wait of 128 ms re-polls, so a missed notify
                // delays resuming by at most that long.
                while (!resumed) {
                    synchronized (this) {
                        try {
                            wait(128);
                        } catch (InterruptedException e) {
                            /* ignore */
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Called here on a read error; the flag stops the second call below.
            if (completionListener != null) {
                completionListener.onCompleted();
                completionInvoked = true;
            }
        }
        try {
            // Closing happens on both normal end and error; a close failure is ignored.
            reader.close();
        } catch (IOException e) {
            /* ignore */
        }
        if (!completionInvoked && completionListener != null) {
            completionListener.onCompleted();
        }
    }
    
    public interface LineListener {
        void onLine(String line);
    }
    
    public interface CompletionListener {
        void onCompleted();
    }
}
