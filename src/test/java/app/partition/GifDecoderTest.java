package app.partition;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifDecoderTest {

    @Test
    public void decodesTheFramesThatTheProgressViewPlays() throws Exception {
        // ImageIO writes the rows interlaced: four passes over the eight rows.
        BufferedImage image = new BufferedImage(4, 8, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 4; x++) {
                image.setRGB(x, y, y < 3 ? 0xFF0000 : 0x0000FF);
            }
        }
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", gif);

        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.readStream(new ByteArrayInputStream(gif.toByteArray())));
        assertEquals(1, decoder.getFrameCount());
        Bitmap frame = decoder.getFrame(0);
        assertEquals(4, frame.getWidth());
        assertEquals(8, frame.getHeight());
        assertEquals(Color.RED, frame.getPixel(3, 2));
        assertEquals(Color.BLUE, frame.getPixel(0, 3));
        assertEquals(Color.BLUE, frame.getPixel(1, 7));
    }
}
