package com.ralvatro.WelmeVik.business;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import app.partition.StreamGobbler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Special {@link InputStream} implementation that reads the input of a {@link StreamGobbler} and searches for a
 * provided marker. Once the marker is found at the start of the buffered data, all further reads return -1 (EOF).
 * <p>
 * See {@link StreamGobbler#suspendGobbling()}.
 */
@AnyThread
public class MarkerInputStream extends InputStream {
    // Utility buffer to avoid GC.
    private final byte[] singleByte = new byte[1];

    @NonNull
    private final StreamGobbler gobbler;
    private final InputStream input;

    private final byte[] marker;

    private final int markerLength;

    private final int scanWindow;

    /**
     * fillBuffer stops reading once these 65536 bytes are full, even if more input is waiting.
     */
    private final byte[] buffer = new byte[65536];
    private int bufferedCount = 0;

    private volatile boolean eof = false;

    private volatile boolean markerFound = false;

    public MarkerInputStream(
            @NonNull final StreamGobbler gobbler,
            @NonNull final String marker
    ) throws UnsupportedEncodingException {
        this.gobbler = gobbler;
        // Suspended before the input is taken over, so the gobbler no longer competes for the
        // bytes this stream scans.
        this.gobbler.suspendGobbling();

        this.input = gobbler.getInputStream();
        this.marker = marker.getBytes(StandardCharsets.UTF_8);
        this.markerLength = marker.length();
        // When no marker is matched, the last scanWindow bytes are held back so a marker arriving
        // in pieces is not handed out. Example: marker "END" gives a window of 8, so with 20 bytes
        // buffered at most 12 are returned.
        this.scanWindow = marker.length() + 5;
    }

    /**
     * Refill the internal {@link #buffer}
     *
     * @param minimumBytes How many minimum bytes to read from underlying stream. Use 0 to force non-blocking scan
     *                     NOTE: the buffer may not be able to fit so many bytes before scan may resume.
     */
    private void fillBuffer(int minimumBytes) {
        if (isEOF()) {
            // Nothing else can be fed because we already saw EOF.
            return;
        }

        try {
            while (true) {
                final int available = input.available();
                // If we are not forced to wait for N bytes, use available() to have as many bytes as possible
                // without blocking.
                if (available <= 0 && minimumBytes <= 0) {
                    // Nothing more to read but we have at least the waited minimumBytes.
                    return;
                }

                final int spaceAvailableInBuffer = this.buffer.length - bufferedCount;
                if (spaceAvailableInBuffer == 0) {
                    // Well, we need to grab more bytes but there is no more space.
                    // We can stop here.
                    return;
                }

                // Actually do read as there is something to read via available. Use minimum bytes to force to block if
                // there are not enough bytes yet.
                final int toRead = Math.min(available, spaceAvailableInBuffer);
                final int read = input.read(this.buffer, bufferedCount, Math.max(minimumBytes, toRead));
                if (read < 0) {
                    // Underlying stream reached EOF.
                    // Mark this stream as EOF.
                    setEOF();
                    return;
                }
                bufferedCount += read; // Adjust internal state (the read bytes are now in buffer)
                // Once minimumBytes drops to 0 or below, the loop keeps reading only while
                // available() reports bytes.
                minimumBytes -= read; // Adjust so that the next iteration with minimumBytes == 0 will attempt to
                // read as many bytes as possible only with input.available()
                //noinspection ConstantConditions: if minimumBytes <= 0 and available <= 0 the loop will exit.
            }
        } catch (final IOException e) {
            setEOF();
        }
    }

    /**
     * Reads up to the marker, so the output after it stays in the underlying stream. An EOF
     * without the marker surfaces as the IOException thrown by read.
     */
    @Override
    public synchronized void close() throws IOException {
        // Consume any bytes until the marker or EOF is reached.
        if (!isEOF() && !markerFound) {
            final byte[] discard = new byte[1024];
            // Forever reading until we get -1 (EOF) is fine because calling read after we found the
            // marker will just return -1.
            while (read(discard) >= 0) {
                // Nothing to do but read, just keep going here (and discard the result so we don't run
                // Out of memory).
            }
        }
    }

    /**
     * @return if the {@link MarkerInputStream} has reached EOF or it encountered an I/O error.
     */
    public synchronized boolean isEOF() {
        return this.eof;
    }

    @Override
    public int read() throws IOException {
        // A result of 0 means "not yet" rather than end of stream, so this polls every 16 ms. An
        // interrupt does not end the loop.
        while (true) {
            final int readResult = read(this.singleByte, 0, 1);
            switch (readResult) {
                case -1:
                    // EOF.
                    return -1;
                case 0:
                    // Need a second pass to retrieve the bytes.
                    break;
                default:
                    // The read was successful.
                    return this.singleByte[0] & 0xFF;
            }
            try {
                // Wait for 16ms before polling again.
                Thread.sleep(16);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Mark this {@link MarkerInputStream} as EOF.
     */
    public synchronized void setEOF() {
        this.eof = true;
    }

    @Override
    public int read(@NonNull final byte[] b) throws IOException {
        return this.read(b, 0, b.length);
    }

    /**
     * Useful to know how this method behaves.
     * 1)
     * This method will never return a negative value unless the marker is found at the start of the buffered data.
     * 2)
     * At most it will read (and scan) {@link #buffer}.length bytes.
     * 3)
     * This method returns 0 when no bytes can safely be handed out yet.
     */
    @Override
    public synchronized int read(@NonNull final byte[] b, final int off, final int len) throws IOException {
        // Once the marker was found, always return -1 (EOF).
        if (this.markerFound) {
            return -1;
        }

        // Fill the buffer with marker length bytes.
        this.fillBuffer(markerLength - bufferedCount);
        // Fewer buffered bytes than the marker length cannot be scanned, so nothing is handed out
        // yet.
        if (bufferedCount < markerLength) {
            // Not enough bytes buffered to scan for the marker, leave buffered data "as is" and return 0.
            return 0;
        }

        // Scan buffer to match the marker, bytes before index are safe.
        int markerMatchIndex = -1;
        // Only the tail of the buffer, from bufferedCount - scanWindow onward, is scanned for the
        // marker.
        final int risk = Math.max(0, bufferedCount - scanWindow);
        for (int outerIndex = risk; outerIndex < bufferedCount - markerLength; outerIndex++) {
            boolean found = true;

            for (int innerIndex = 0; innerIndex < markerLength; innerIndex++) {
                if (buffer[outerIndex + innerIndex] != marker[innerIndex]) {
                    found = false;
                    break;
                }
            }

            if (found) {
                markerMatchIndex = outerIndex;
                break;
            }
        }

        if (markerMatchIndex == 0) {
            // Wait until the line holding the marker is complete.
            while (buffer[bufferedCount - 1] != '\n') {
                if (this.isEOF()) {
                    throw new IOException("EOF encountered, shell probably died");
                }
                this.fillBuffer(1);
            }
            if (gobbler.getOnLineListener() != null) {
                gobbler.getOnLineListener().onLine(new String(buffer, 0, bufferedCount - 1, StandardCharsets.UTF_8));
            }
            // From here on, every read returns -1 and close does nothing.
            markerFound = true;
            // Marker is the first sequence in the stream: from now on this stream reports EOF.
            return -1;
        }

        int returnedBytes;
        if (markerMatchIndex == -1) {
            // No marker found. Pick the "riskiest" amount of bytes in the worst case.
            if (this.isEOF()) {
                // -1 is reserved for the marker, so an EOF without it is reported as an
                // IOException.
                throw new IOException("EOF encountered, shell probably died");
            } else {
                // The minimum between the called read(...) length (len) and
                // the buffered bytes in buffer minus the sliding window.
                returnedBytes = Math.min(len, Math.max(0, bufferedCount - this.scanWindow));
            }
        } else {
            // Only the bytes before the match are returned. The shift below then moves the marker
            // to index 0.
            returnedBytes = Math.min(len, markerMatchIndex);
        }

        if (returnedBytes > 0) {
            // Hand out the bytes and shift the rest of the buffer to the front.
            System.arraycopy(buffer, 0, b, off, returnedBytes);
            bufferedCount -= returnedBytes;
            // Leftover bytes must start at index 0, because the end-of-stream test looks for the
            // marker at the start of the buffer.
            System.arraycopy(buffer, returnedBytes, buffer, 0, bufferedCount);
        } else {
            // Try to give some time to the external process to catch up.
            try {
                Thread.sleep(4);
            } catch (Exception ignored) {

            }
        }
        return returnedBytes;
    }
}
