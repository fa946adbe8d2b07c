/*
 * Drives MenuCanvas through the headless Phone harness, pressing keys one at a time and reading
 * the screen's fields to check each change. Each test starts a fresh MIDlet already on the sound
 * setting, state 6, where Done (right soft) leads to the menu, state 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	private SuperPool midlet;
	private MenuCanvas screen;

	@Before
	public void started() throws Exception {
		midlet = Phone.atSoundSetting();
		screen = midlet.screen;
	}

	/**
	 * Keys arrive in order, each going to whichever canvas the display shows at that moment.
	 */
	private void press(int... keys) {
		for (int key : keys) {
			Phone.press(midlet, key);
		}
	}

	@Test
	public void soundSettingChangesThenDoneGoesToMenu() {
		assertFalse(screen.soundOn);
		press(Phone.LEFT_SOFT);
		assertTrue(screen.soundOn);
		press(Phone.LEFT_SOFT);
		assertFalse(screen.soundOn);
		press(Phone.RIGHT_SOFT);
		assertEquals(4, screen.state);
	}

	@Test
	public void menuWrapsBetweenStartAndExitOutsideAGame() {
		press(Phone.RIGHT_SOFT);
		assertEquals(1, screen.menuIndex);
		press(Phone.UP);
		// Up from index 1 wraps to 5, the last entry outside a game, and down from 5 wraps back to
		// 1.
		assertEquals(5, screen.menuIndex);
		press(Phone.DOWN);
		assertEquals(1, screen.menuIndex);
		// Down from 1 moves to index 2, and its left soft key opens the sound setting, state 6.
		press(Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals("Options opens the sound setting", 6, screen.state);
	}

	@Test
	public void instructionsAndBackToMenu() {
		press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(8, screen.state);
		press(Phone.RIGHT_SOFT);
		assertEquals(4, screen.state);
	}

	@Test
	public void aboutAndBackToMenu() {
		press(Phone.RIGHT_SOFT, Phone.UP, Phone.UP, Phone.LEFT_SOFT);
		assertEquals(7, screen.state);
		press(Phone.RIGHT_SOFT);
		assertEquals(4, screen.state);
	}

	@Test
	public void playerChoiceSwitchesAndReturns() {
		press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
		assertEquals(5, screen.state);
		assertEquals(0, screen.playerMode);
		press(Phone.DOWN);
		assertEquals(1, screen.playerMode);
		press(Phone.UP);
		assertEquals(0, screen.playerMode);
		press(Phone.RIGHT_SOFT);
		assertEquals(4, screen.state);
	}

	@Test
	public void exitSavesTheSoundSettingAndEndsTheMidlet() throws Exception {
		// Left soft turns sound on, Done reaches the menu, up wraps to the last entry and fire
		// chooses it.
		press(Phone.LEFT_SOFT, Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE);
		assertFalse(MIDletBridge.getCurrentMIDlet() == midlet);
		RecordStore store = RecordStore.openRecordStore("gameRMS", false);
		// The record written on exit holds the sound flag switched on earlier in this test.
		assertEquals("1#", new String(store.getRecord(1)));
		store.closeRecordStore();
	}
}
