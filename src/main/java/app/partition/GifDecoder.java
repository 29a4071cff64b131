package app.partition;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

/**
 * Decodes a whole GIF stream up front into one full-screen bitmap per image, each stored with its
 * display delay.
 */
public class GifDecoder {
	
	  /**
     * File read status: No errors.
     */
    public static final int STATUS_OK = 0;

    /**
     * File read status: Error decoding file (may be partially decoded)
     */
    public static final int STATUS_FORMAT_ERROR = 1;

    /**
     * File read status: Unable to open source.
     */
    public static final int STATUS_OPEN_ERROR = 2;

    /** max decoder pixel stack size */
    protected static final int MAX_STACK_SIZE = 4096;

    /** current frame */
    protected Bitmap currentImage;

    /** frame read status */
    protected int status;

    /** logical screen size */
    protected int width;

    /** logical screen size */
    protected int height;

    /** global color table flag */
    protected boolean gct_flag;

    /** global color table size */
    protected int gct_size;

    /** number of loops.  0 means continuous looping. */
    protected int loopCount = 1;
    
    /** global color table */
    protected int[] gct;

    /** local color table */
    protected int[] lct;

    /** active color table */
    protected int[] act;

    /** background color index */
    protected int bgIndex;

    /** background color */
    protected int bgColor;

    /** previous bg color */
    protected int lastBgColor;

    /** pixel aspect ratio */
    protected int pixelAspect;

    /** local color table flag */
    protected boolean lctFlag;

    /** decode interlaced image */
    protected boolean interlace;

    /** local color table size */
    protected int lctSize;

    /** current frame location */
    protected int ix, iy;

    /** current frame dimensions */
    protected int iw, ih;

    /** last frame location */
    protected int lastRect_x, lastRect_y;

    /** last frame dimensions */
    protected int lastRect_width, lastRect_height;

    /** last frame dispose */
    protected int lastDispose = 0;

    /** current data block */
    protected byte[] block = new byte[256];

    /** size of the last read block */
    protected int blockSize = 0;

    /** 0=no action; 1=leave in place; 2=restore bg; 3=restore prev */
    protected int dispose = 0;

    /** previous display image */
    protected Bitmap lastImage;

    /** transparency flag */
    protected boolean transparency = false;

    /** delay in milliseconds */
    protected int delay = 0;

	

	/**
	 * LZW string table: prefix[code] is the code of the string minus its last byte, and
	 * suffix[code] is that last byte.
	 */
	protected short[] prefix;

	protected byte[] suffix;

	/**
	 * Holds a decoded string's bytes in reverse order. It has one slot more than the table, for
	 * the extra byte pushed in the code == available case.
	 */
	protected byte[] pixelStack;

	/**
	 * Colour indices of the current image, row by row in decode order. The array is kept between
	 * frames and may be longer than iw * ih.
	 */
	protected byte[] pixels;

	protected Vector frames;

	protected int frameCount;

	protected int transIndex;

	protected InputStream input;
	
	/**
	 * Decodes LZW image data into the pixel array.
	 */
	protected void decodePixels() {
        int MaxStackSize = MAX_STACK_SIZE;
        // the NULL code
        int nullCode = -1;
        int npix = iw * ih;
        int available, clear, code_mask, code_size, end_of_information, in_code, old_code, bits, code, count, i, datum, data_size, first, top, bi, pi;
        if ((pixels == null) || (pixels.length < npix)) {
            pixels = new byte[npix]; // allocate new pixel array
        }
        if (prefix == null)
            prefix = new short[MaxStackSize];
        if (suffix == null)
            suffix = new byte[MaxStackSize];
        if (pixelStack == null)
            pixelStack = new byte[MaxStackSize + 1];
		// Initialize GIF data stream decoder.
		data_size = readByte();
		// Example: data_size 8 gives clear 256, end 257, first free code 258, code_size 9,
		// code_mask 511.
		clear = 1 << data_size;
		end_of_information = clear + 1;
		available = clear + 2;
		old_code = nullCode;
		code_size = data_size + 1;
		code_mask = (1 << code_size) - 1;
		// Root codes below clear stand for the single byte equal to their own value.
		for (code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		// Decode GIF pixel stream.
		datum = bits = count = first = top = pi = bi = 0;
		// An iteration stores a pixel only when the stack holds bytes. The branches that use
		// continue only load bits or handle codes.
		for (i = 0; i < npix;) {
			if (top == 0) {
				if (bits < code_size) {
					// Load bytes until there are enough bits for a code.
					if (count == 0) {
						// Read a new data block.
						count = readBlock();
						if (count <= 0)
							break;
						bi = 0;
					}
					// Codes are packed LSB first, so each new byte goes above the bits already
					// held.
					datum += (((int) block[bi]) & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				// Get the next code.
				code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;
				// Interpret the code
				if ((code > available) || (code == end_of_information))
					break;
				// A clear code resets the width and the free-code counter. The next code is then
				// taken as a literal root.
				if (code == clear) {
					// Reset decoder.
					code_size = data_size + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = nullCode;
					continue;
				}
				// The first code after a clear has no predecessor, so nothing is added to the
				// table for it.
				if (old_code == nullCode) {
					pixelStack[top++] = suffix[code];
					old_code = code;
					first = code;
					continue;
				}
				in_code = code;
				// The code is not in the table yet. Its string is the previous string plus that
				// string's first byte, so that byte is pushed first and old_code is expanded.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = old_code;
				}
				// Follows the prefix chain back to a root, pushing suffixes last byte first.
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				// The root's byte is the first byte of the whole string. It also ends the new
				// table entry.
				first = ((int) suffix[code]) & 0xff;
				// Add a new string to the string table,
				if (available >= MaxStackSize)
					break;
				// The new entry is the previous string followed by the first byte of the current
				// one.
				pixelStack[top++] = (byte) first;
				prefix[available] = (short) old_code;
				suffix[available] = (byte) first;
				available++;
				// When the next free code needs one more bit, the code width grows. Example:
				// available 512 with mask 511 gives code_size 10 and mask 1023. Growth stops at 12
				// bits because the table ends at 4096.
				if (((available & code_mask) == 0)
						&& (available < MaxStackSize)) {
					code_size++;
					code_mask += available;
				}
				old_code = in_code;
			}
			// Pop a pixel off the pixel stack.
			top--;
			// Popping reverses the push order, so bytes come out in string order.
			pixels[pi++] = pixelStack[top];
			i++;
		}
		// Pixels not reached, because the data ran out or an end or out-of-range code came, get
		// index 0.
		for (i = pi; i < npix; i++) {
			pixels[i] = 0; // clear missing pixels
		}
	}
	
	  protected boolean hasError() {
	        return status != STATUS_OK;
	    }

	  /**
     * Gets display duration for specified frame.
     * 
     * @param n
     *            int index of frame
     * @return delay in milliseconds
     */
    public int getDelay(int n) {
        // Returns -1 for an index out of range. The result is also stored in the delay field.
        delay = -1;
        if ((n >= 0) && (n < frameCount)) {
            delay = ((GifDecoder.Frame) frames.elementAt(n)).delay;
        }
        return delay;
    }
    
    /**
     * Gets the nth frame image.
     * 
     * @param frameI
     *            int image index.
     * @return Bitmap representation of frame, or null.
     */
    public Bitmap getFrame(final int frameI) {
        if (frameCount <= 0) {
            return null;
        } else {
            // Non-negative indices past the end wrap around.
            int n = frameI % frameCount;
            return ((GifDecoder.Frame) frames.elementAt(n)).bitmap;
        }
    }

    /**
     * Gets the number of frames read from file.
     * 
     * @return frame count.
     */
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Gets the "Netscape" iteration count, if any. A count of 0 means repeat
     * indefinitiely.
     * 
     * @return iteration count if one was specified, else 1.
     */
    public int getLoopCount() {
        return loopCount;
    }

    /**
     * Clears frames and colour tables only. Screen size, loop count and the previous frame's
     * disposal state are kept.
     */
    protected void reset() {
        status = STATUS_OK;
        frameCount = 0;
        frames = new Vector<Frame>();
        gct = null;
        lct = null;
    }

    /**
     * Reads a single byte from input.
     * 
     * @return the byte read, or 0 if reading failed
     */
    protected int readByte() {
        // A read exception yields 0 and a format error. At end of stream read() gives -1 and
        // status stays unchanged.
        int curval = 0;
        try {
            curval = input.read();
        } catch (final Exception e) {
            status = STATUS_FORMAT_ERROR;
        }
        return curval;
    }

    /**
     * Reads GIF file from stream
     * 
     * @param is
     *            containing GIF file.
     * @return read status code (0 = no errors)
     */
    public int readStream(final InputStream is) {
        // Returns the status code and always tries to close the stream. Any close failure is
        // ignored.
        this.reset();
        if (is != null) {
            input = is;
            readHeader();
            if (!hasError()) {
                readContents();
                if (frameCount < 0) {
                    status = STATUS_FORMAT_ERROR;
                }
            }
        } else {
            status = STATUS_OPEN_ERROR;
        }
        try {
            is.close();
        } catch (final Exception e) {
        }
        return status;
    }

    /**
     * Reads next frame image
     */
    protected void readFrame() {
        ix = readShort();
        iy = readShort();
        iw = readShort();
        ih = readShort();
        final int packed = readByte();
        lctFlag = (packed & 0x80) != 0; // 1 - local color table flag
        // A size field n means 2^(n+1) entries. Example: 7 gives 256.
        lctSize = (int) Math.pow(2, (packed & 0x07) + 1);
        // 3 - sort flag
        // 4-5 - reserved
        // 6-8 - local color table size
        interlace = (packed & 0x40) != 0;
        if (lctFlag) {
            lct = readColorTable(lctSize); // read table
            act = lct; // make local table active
        } else {
            act = gct; // make global table active
            // When the global background index is the transparent one, the background is taken as
            // fully transparent (0).
            if (bgIndex == transIndex) {
                bgColor = 0;
            }
        }
        int save = 0;
        // The shared table's transparent entry is zeroed only while this frame is composed. It is
        // restored after composition so later frames see the real colour.
        if (transparency && act != null) {
            save = act[transIndex];
            act[transIndex] = 0; // set transparent color if specified
        }
        if (act == null) {
            status = STATUS_FORMAT_ERROR; // no color table defined
        }
        if (hasError()) {
            return;
        }
        decodePixels(); // decode pixel data
        // Consumes the rest of the image data up to its zero-length block, since decoding may stop
        // early.
        skipSubBlocks();
        if (hasError()) {
            return;
        }
        // Counted before composing, so composeFrame sees a count that includes this frame.
        frameCount++;

        // create new image to receive frame data
        currentImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        composeFrame();
        // add image to frame list
        frames.addElement(new GifDecoder.Frame(currentImage, delay));
        if (transparency) {
            act[transIndex] = save;
        }
        saveFrameState();
    }

    /**
     * Reads next 16-bit value, LSB first
     */
    protected int readShort() {
        // read 16-bit value, LSB first
        return readByte() | (readByte() << 8);
    }

    /**
     * Reads next variable length block from input.
     * 
     * @return number of bytes stored in "buffer"
     */
    protected int readBlock() {
        // The length byte is 0 to 255 and the block holds 256 bytes. A length of 0 marks the end
        // of a sub-block sequence.
        blockSize = readByte();
        int n = 0;
        if (blockSize > 0) {
            try {
                int count = 0;
                while (n < blockSize) {
                    count = input.read(block, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            } catch (final Exception e) {
				e.printStackTrace();
			}
            // A block cut short by the end of input marks the file as malformed.
            if (n < blockSize) {
                status = STATUS_FORMAT_ERROR;
            }
        }
        return n;
    }

    /**
     * Reads color table as 256 ARGB entries
     * 
     * @param ncolors
     *            int number of colors to read
     * @return int array containing 256 colors (packed ARGB with full alpha)
     */
    protected int[] readColorTable(final int ncolors) {
        final int nbytes = 3 * ncolors;
        int[] tab = null;
        final byte[] c = new byte[nbytes];
        int n = 0;
        try {
            n = input.read(c);
        } catch (final Exception e) {
			e.printStackTrace();
		}
        if (n < nbytes) {
            status = STATUS_FORMAT_ERROR;
        } else {
            // Always 256 entries, so any 8-bit index is in range. Entries past ncolors stay 0,
            // which composeFrame treats as transparent.
            tab = new int[256]; // max size to avoid bounds checks
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                final int r = ((int) c[j++]) & 0xff;
                final int g = ((int) c[j++]) & 0xff;
                final int b = ((int) c[j++]) & 0xff;
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return tab;
    }

    /**
     * Main file parser. Reads GIF content blocks.
     */
    protected void readContents() {
        // read GIF file content blocks
        boolean done = false;
        // Stops at the trailer byte or at the first error. An unknown top-level byte is a format
        // error.
        while (!(done || hasError())) {
            final int code = readByte();
            switch (code) {

                case 0x2C: // image separator
                    readFrame();
                    break;

                case 0x21: // extension
                    final int label = readByte();
                    switch (label) {

                        case 0xF9: // graphics control extension
                            readGraphicControl();
                            break;

                        case 0xFF: // application extension
                            readBlock();
                            String app = "";
                            // The first 11 bytes of an application block are its identifier.
                            for (int i = 0; i < 11; i++) {
                                app += (char) block[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                readLoopExtension();
                            } else {
                                skipSubBlocks(); // don't care
                            }
                            break;

                        case 0xFE:// comment extension
                        case 0x01:// plain text extension                            	
                        default: // uninteresting extension
                            skipSubBlocks();
                            break;
                    }
                    break;

                case 0x3B: // terminator
                    done = true;
                    break;

                default:
                    status = STATUS_FORMAT_ERROR;
                    break;
            }
        }
    }

    /**
     * Reads Graphics Control Extension values
     */
    protected void readGraphicControl() {
        readByte(); // block size
        int packed = readByte(); // packed fields
        // Bits 2 to 4 hold the disposal method, and 0 is treated as 1. These values apply to the
        // next image and are reset afterwards in saveFrameState.
        dispose = (packed & 0x1c) >> 2; // disposal method
        if (dispose == 0) {
            dispose = 1; // elect to keep old image if discretionary
        }
        transparency = (packed & 1) != 0;
        // Stored in hundredths of a second. Example: 5 becomes 50 ms.
        delay = readShort() * 10; // delay in milliseconds
        transIndex = readByte(); // transparent color index
        readByte(); // block terminator
    }

    /**
     * Reads GIF file header information.
     */
    protected void readHeader() {
        String id = "";
        for (int i = 0; i < 6; i++) {
            id += (char) readByte();
        }
        // Only the signature is checked. The three version characters are ignored.
        if (!id.startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        readLogicalScreen();
        if (gct_flag && !hasError()) {
            gct = readColorTable(gct_size);
            if (gct != null) {
                bgColor = gct[bgIndex];
            }
        }
    }

    /**
     * Reads Logical Screen Descriptor
     */
    protected void readLogicalScreen() {
        // logical screen size
        width = readShort();
        height = readShort();
        // packed fields
        final int packed = readByte();
        gct_flag = (packed & 0x80) != 0; // 1 : global color table flag
        // 2-4 : color resolution
        // 5 : gct sort flag
        gct_size = 2 << (packed & 7); // 6-8 : gct size
        bgIndex = readByte(); // background color index
        pixelAspect = readByte(); // pixel aspect ratio
    }

    /**
     * Reads Netscape extenstion to obtain iteration count
     */
    protected void readLoopExtension() {
        do {
            readBlock();
            // Sub-block id 1 carries a 16-bit little-endian loop count. Reading continues to the
            // zero-length block.
            if (block[0] == 1) {
                // Loop Count of zero means loop indefinitely.
                loopCount = ((int) block[1]) & 0xFF | ((int) block[2] & 0xFF) << 8;
            }
        } while ((blockSize > 0) && !hasError());
    }
    
    /**
     * Creates new frame image from current data (and previous frames as
     * specified by their disposition codes).
     */
    protected void composeFrame() {
    	// Starts from the previous result as its disposal says, then draws the current image over
    	// it.
    	int[] pixelColors = new int[width * height];
        // restore to previous, i.e., frame n - 2
        if (lastDispose > 0) {
            // Method 3 restores the image from two frames before this one. frameCount already
            // includes this frame, so the fourth frame (count 4) uses index 1. With fewer frames
            // the canvas starts blank.
            if (lastDispose == 3) {
                if (frameCount - 2 > 0) {
                    lastImage = getFrame(frameCount - 3);
                } else {
                    lastImage = null;
                }
            }
            if (lastImage != null) {
            	lastImage.getPixels(pixelColors, 0, width, 0, 0, width, height);
                // copy pixels
                if (lastDispose == 2) {
                    // fill last image rect area with background color
                    int c = 0;
                    // Method 2 clears the previous image's rectangle to its background colour, or
                    // to 0 when this frame has transparency.
                    if (!transparency) {
                        c = lastBgColor;
                    }
                    
                    for (int i = 0; i < lastRect_height; i++) {
                    	int n1 = (lastRect_y + i) * width + lastRect_x;
                        int n2 = n1 + lastRect_width;                        
                    	for (int n = n1; n < n2; n++) {
                    		pixelColors[n] = c;
                    	}
                    }

                }
            }
        }
        
        // copy each source line to the appropriate place in the destination
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < ih; i++) {
            int line = i;
            // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every
            // 4th from 2, then every 2nd from 1. Example: ih 10 gives 0,8,4,2,6,1,3,5,7,9.
            if (interlace) {
                if (iline >= ih) {
                    pass++;
                    switch (pass) {
                    case 2:
                        iline = 4;
                        break;                                               
                    case 3:
                        iline = 2;
                        inc = 4;
                        break;                        
                    case 4:
                        iline = 1;
                        inc = 2;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += iy;
            // Rows below the screen are dropped. The check below clips at the right edge.
            if (line < height) {
            	int k1 = line * width;
            	int dx = k1 + ix; // start of line in dest
            	int dlim = dx + iw; // end of dest line
            	if ((k1 + width) < dlim) {
            		dlim = k1 + width; // past dest edge
            	}
            	int sx = i * iw + 0;
            	while (dx < dlim) {
            		// map color and insert in destination
            		int index = ((int) pixels[sx++]) & 0xff;
            		int c = act[index];
            		// A colour of 0 leaves the pixel underneath, which is how transparency shows
            		// earlier content.
            		if (c != 0) {
            			pixelColors[dx] = c;
            		}
            		dx++;
            	}
            }
            
        }
        
        // Replaces the bitmap created in readFrame.
        currentImage = Bitmap.createBitmap(pixelColors, width, height, Bitmap.Config.ARGB_4444);
    }

    /**
     * Skips variable length blocks up to and including next zero length block.
     */
    protected void skipSubBlocks() {
        do {
            readBlock();
        } while ((blockSize > 0) && !hasError());
    }

    /**
     * Save current frame data for entry into potential subsequent frame.
     */
    protected void saveFrameState() {
        // Records this frame's disposal and rectangle for the next composeFrame. The control
        // values are then reset, so an image without its own control block gets defaults.
        lastDispose = dispose;
        lastRect_x = ix;
        lastRect_y = iy;
        lastRect_width = iw;
        lastRect_height = ih;
        lastImage = currentImage; // save full image
        lastBgColor = bgColor;
        // reset defaults
        dispose = 0;
        transparency = false;
        delay = 0;
        lct = null;
    }
    
    /**
     * Single frame data holder.
     */
    private static class Frame {
        public Bitmap bitmap;
        public int delay;

        public Frame(final Bitmap bitmap, final int delay) {
            this.bitmap = bitmap;
            this.delay = delay;
        }
    }
}
