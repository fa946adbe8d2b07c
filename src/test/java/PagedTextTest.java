import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** paged.font has the letters and the space, each 5 pixels wide and 8 high. */
public class PagedTextTest {

	@BeforeClass
	public static void fontLoaded() throws Exception {
		Phone.start();
		BitmapFont.load("/paged.font");
	}

	@Test
	public void rightMarginWrapsAndTheLastWordStays() {
		PagedText text = new PagedText("one two three", (short) 0, (short) 0, (short) 10, (short) 200);
		assertEquals("one two ~three ", text.pageTexts[0]);
	}
}
