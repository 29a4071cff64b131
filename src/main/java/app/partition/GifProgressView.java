/*
 * Shows an animated GIF as an ImageView. The whole stream is decoded up front, then a background
 * thread steps through the frames at each frame's delay and posts every frame to the UI thread for
 * display.
 */
package app.partition;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;

public class GifProgressView extends ImageView {

    final Handler handler = new Handler();

    /**
     * Runs on the UI thread; it skips frames that are null or already recycled.
     */
    final Runnable frameUpdater = new Runnable() {
        @Override
        public void run() {
            if (currentFrame != null && !currentFrame.isRecycled()) {
                GifProgressView.this.setImageBitmap(currentFrame);
            }
        }
    };

    private Bitmap currentFrame;

    private GifDecoder decoder;

    /**
     * Volatile because the UI thread clears it while the playback thread reads it.
     */
    private volatile boolean playing = false;

    @Override
    protected void onDetachedFromWindow() {
        // Stops further loops and drops any pending frame update.
        playing = false;
        handler.removeCallbacks(frameUpdater);
        super.onDetachedFromWindow();
    }

    public GifProgressView(Context context, InputStream gifStream) {
        super(context);
        startAnimation(gifStream);
    }

    private void startAnimation(InputStream gifStream) {

        decoder = new GifDecoder();
        decoder.readStream(gifStream);

        playing = true;

        new Thread(new Runnable() {

            @Override
            public void run() {

                int nbFrames = decoder.getFrameCount();
                int loopCount = decoder.getLoopCount();
                int loop = 0;
                do {
                    for (int frameIndex = 0; frameIndex < nbFrames; frameIndex++) {

                        currentFrame = decoder.getFrame(frameIndex);

                        int delay = decoder.getDelay(frameIndex);

                        handler.post(frameUpdater);

                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // A loop count of 0 never advances loop, so playback repeats until detached.
                    // With the default count of 1, the frames play twice, since loop runs 0 and 1.
                    if (loopCount != 0) {
                        loop++;
                    }

                } while (playing && loop <= loopCount);
            }
        }).start();
    }

}
