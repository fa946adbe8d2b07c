/*
 * Checks that PngImages, and ImageUtil in the large case, turn the game's palette bitmaps into
 * MIDP images. Each check compares the decoded pixels read back with getRGB.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PngImagesTest {

	/**
	 * Opaque ARGB values, the form in which getRGB reports them.
	 */
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	/** A 3x2 bitmap with a two-colour palette, red and blue, rows 0 1 0 and 1 0 1. */
	private static byte[] bitmap(boolean transparent) {
		// Only the top bit of the seventh byte differs between the two variants.
		return new byte[] { 0, 12, 0, 3, 0, 2, (byte) ((transparent ? 0x80 : 0) | 8 << 3 | 3), 2,
				(byte) 255, 0, 0, 0, 0, (byte) 255,
				0, 1, 0,
				1, 0, 1 };
	}

	private static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	@Test
	public void croppedBitmapBecomesAnImage() {
		// A 2x2 window from column 1, row 0 takes source rows "1 0" and "0 1", so the pixels are
		// blue, red, red, blue.
		Image image = PngImages.createPngImage(PngImages.cropBitmap(bitmap(false), 1, 0, 2, 2));
		assertEquals(2, image.getWidth());
		assertEquals(2, image.getHeight());
		assertArrayEquals(new int[] { BLUE, RED, RED, BLUE }, pixels(image));
	}

	@Test
	public void transparencyFlagClearsPaletteEntryZero() {
		int[] rgb = pixels(PngImages.createPngImage(bitmap(true)));
		// Pixel 0 uses palette entry 0, so with the flag set its alpha is zero, while entry 1
		// stays opaque blue.
		assertEquals(0, rgb[0] >>> 24);
		assertEquals(BLUE, rgb[1]);
	}

	@Test
	public void readsALengthPrefixedBlob() {
		// A big-endian length of 2 takes the next two bytes and leaves the trailing 1 unread.
		byte[] data = PngImages.readByteArray(new ByteArrayInputStream(new byte[] { 0, 0, 0, 2, 7, 9, 1 }));
		assertArrayEquals(new byte[] { 7, 9 }, data);
		assertNull("no length, no blob", PngImages.readByteArray(new ByteArrayInputStream(new byte[0])));
	}

	/** 300x300 pixels make more row data than one stored deflate block holds. */
	@Test
	public void largeBitmapBecomesAnImage() {
		byte[] large = new byte[14 + 300 * 300];
		System.arraycopy(bitmap(false), 0, large, 0, 14);
		// Width and height become 1 * 256 + 44 = 300, each stored as two big-endian bytes.
		large[2] = large[4] = 1;
		large[3] = large[5] = 44;
		for (int i = 0; i < 300 * 300; i++) {
			// Because + binds tighter than &, this is (row + column) & 1, a checkerboard: pixel 0
			// gives 0 (red), and the last pixel, at row 299 and column 299, gives 598 & 1 = 0
			// (red).
			large[14 + i] = (byte) (i / 300 + i % 300 & 1);
		}
		// Both decoders must give the same pixels for the same large input.
		for (Image image : new Image[] { PngImages.createPngImage(large), ImageUtil.toImage(large) }) {
			int[] rgb = pixels(image);
			assertEquals(300 * 300, rgb.length);
			assertEquals(RED, rgb[0]);
			assertEquals(BLUE, rgb[1]);
			assertEquals(BLUE, rgb[300 * 300 - 2]);
			assertEquals(RED, rgb[300 * 300 - 1]);
		}
	}
}
