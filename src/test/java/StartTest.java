/*
 * Checks that the MIDlet opens on the splash, state 0, and reaches the sound setting, state 6, by
 * itself.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void logoSplashThenSoundSettingByItself() throws Exception {
		final SuperPool midlet = Phone.start();
		assertEquals(0, midlet.screen.state);
		Phone.waitFor(() -> midlet.screen.state == 6);
	}
}
