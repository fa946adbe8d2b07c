/*
 * Measures MenuCanvas.drawWrappedText by the lineCount it leaves after drawing onto a 128x160
 * offscreen image.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** MenuCanvas's bitmap-font text is cut into lines of at most 34 characters. */
public class WrappingTest {

	private static String repeat(char c, int count) {
		return new String(new char[count]).replace('\0', c);
	}

	@Test
	public void linesBreakAtTheLastSpaceOrAreCutWithAHyphen() throws Exception {
		SuperPool midlet = Phone.atSoundSetting();
		// Done moves from the sound setting to the menu before any text is drawn.
		Phone.press(midlet, Phone.RIGHT_SOFT);
		MenuCanvas screen = midlet.screen;
		Graphics g = Image.createImage(128, 160).getGraphics();
		screen.drawWrappedText("Enable Sound: OFF", g, 3, 74);
		assertEquals(1, screen.lineCount);
		// The 30 a's and the space make 31 characters, and adding the 9 b's would make 40, so the
		// b's move to a second line.
		screen.drawWrappedText(repeat('a', 30) + " " + repeat('b', 9), g, 3, 74);
		assertEquals("broken at the space", 2, screen.lineCount);
		// The 40 b's cannot fit on one 34-character line, so this text takes three lines in all.
		screen.drawWrappedText("aaaa " + repeat('b', 40), g, 3, 74);
		assertEquals("a word longer than a line is cut", 3, screen.lineCount);
	}
}
