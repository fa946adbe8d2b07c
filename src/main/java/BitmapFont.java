/*
 * Loads a proportional bitmap font from a resource and draws strings with it into images. load
 * must run first: it fills the shared instance returned by getInstance with each character, its
 * advance width and a glyph image cut from one horizontal strip. render draws a string into a
 * 240-pixel-wide image, caches that image with its text, then makes one colour transparent.
 * measureWidth adds up the same advances.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	private byte advances[];
	private char chars[];
	private Image glyphImages[];
	private static BitmapFont instance = null;
	public int height;
	public int cursorY = 0;
	public String lastText;
	public Image lastImage = null;
	public short index = 0;
	public int totalWidth = 0;

	public static void load(String path) throws IOException {

		instance = new BitmapFont();
		// The resource holds an int count, then count pairs of a char and a one-byte advance, then
		// an int byte length followed by that many bytes of encoded image.
		DataInputStream input = new DataInputStream(instance.getClass().getResourceAsStream(path));
		int count = input.readInt();
		instance.chars = new char[count];
		instance.glyphImages = new Image[count];
		instance.advances = new byte[count];


		for (int i = 0; i < count; i++) {
			instance.chars[i] = input.readChar();
			instance.advances[i] = input.readByte();
		}
		
		int size = input.readInt();
		byte[] b = new byte[size];
		input.readFully(b, 0, size);
		input.close();
		Image fontImage = Image.createImage(b, 0, size);
		

		if (fontImage != null) {
			instance.height = fontImage.getHeight();
			int offset = 0;

			// cut the strip image into one image per glyph
			for (int i = 0; i < count; i++) {
				// Glyphs sit side by side in file order. With advances 5 and 6, glyph 0 is copied
				// from x 0 to 4 and glyph 1 from x 5 to 10. Each copy draws the strip shifted left
				// by offset into an image exactly one advance wide.
				instance.glyphImages[i] = Image.createImage(instance.advances[i], instance.height);
				Graphics g = instance.glyphImages[i].getGraphics();
				g.setClip(0, 0, instance.advances[i], instance.height);
				g.drawImage(fontImage, -offset, 0, 20);
				offset += instance.advances[i];

			}
		}

	}

	public static BitmapFont getInstance() {

		return instance;

	}

	private Image renderText(String text, short maxH) {

		if (text.equals(lastText) && lastImage.getHeight() == maxH) {
			return lastImage;

		}

		int length = text.length();		
		cursorY = 0;
		int[] indices = new int[length];
		for (int i = 0; i < length; i++) {
			indices[i] = indexOf(text.charAt(i));
		}

		// Characters missing from the font are skipped, and '~' breaks the line only when the font
		// has no '~' glyph. For "AB~C" with advances 5, 6 and 7, A lands at x 0, B at x 5, and C
		// at x 0 one glyph height lower. Nothing wraps at the 240-pixel width.
		Image textImage = Image.createImage(240, maxH);
		int wrappingW = textImage.getWidth();
		Graphics g = textImage.getGraphics();
		int offsetx = 0;
		for (int i = 0; i < (indices).length; i++) {
			int index = indices[i];
			if (index != -1) {
				int advance = advances[index];
				g.setClip(offsetx, cursorY, advance, height);
				g.drawImage(glyphImages[index], offsetx, cursorY, 0);
				g.setClip(0, 0, wrappingW, maxH);
				offsetx += advance;

			} else if (text.charAt(i) == '~') {
				// '~' starts a new line
				offsetx = 0;
				cursorY += height;
			}

		}

		lastText = text;
		lastImage = Image.createImage(textImage);
		return (lastImage);

	}

	public final Image render(String text, int transparentColor, short maxH) {

		renderText(text, maxH);
		lastImage = BitmapFont.makeTransparent(lastImage, transparentColor);

		return (lastImage);

	}

	/**
	 * Linear search that returns the first match, so a character listed twice always uses its
	 * first entry; -1 means the font lacks it.
	 */
	private int indexOf(char ch) {

		int i = 0;

		boolean found = false;

		while (!(found) && i < chars.length) {

			if (chars[i] == ch) {
				found = true;
			} else {
				i += 1;
			}

		}

		if (!(found)) {
			i = -1;
		}
		return i;

	}

	private int advanceOf(char ch) {

		int idx = indexOf(ch);

		if (idx != -1) {
			return advances[idx];
		} else {
			return 0;
		}

	}

	/**
	 * Characters the font lacks add 0, so the result matches the horizontal space renderText uses
	 * on a single line.
	 */
	public final int measureWidth(String text) {

		totalWidth = 0;
		index = 0;
		while (index < text.length()) {
			totalWidth += advanceOf(text.charAt(index));
			index += 1;
		}
		return totalWidth;

	}

	private static Image makeTransparent(Image sourceImage, int transparentColor) {

		int w = sourceImage.getWidth();
		int h = sourceImage.getHeight();
		int[] rgb = new int[w * h];
		sourceImage.getRGB(rgb, 0, w, 0, 0, w, h);

		for (int i = 0; i < rgb.length; i++) {
			int alpha = 0xFF;
			int c = rgb[i];
			c &= 0xffffff;
			if (transparentColor == c) {
				alpha = 0;

			}
			// Keeps the RGB bits and sets alpha. With transparentColor 0x00FF00, pixel 0xFF00FF00
			// becomes 0x0000FF00 and is fully transparent, while any other colour gets alpha 0xFF.
			// The colour must be passed without alpha bits, or it never matches.
			rgb[i] = c + (alpha << 24);
		}
		return (Image.createRGBImage(rgb, w, h, true));

	}
}
