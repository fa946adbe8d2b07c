import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts SuperPool the way the phone does: MicroEmulator, headless, in this JVM. Each start is a
 * fresh MIDlet in a fresh emulator.
 */
final class Phone {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static SuperPool start(String... extra) throws Exception {
		System.setProperty("java.awt.headless", "true");
		// what the phone answers; MicroEmulator hands it over only to classes of its own class loader
		System.setProperty("microedition.platform", "MicroEmulator");
		String[] args = new String[extra.length + 5];
		System.arraycopy(extra, 0, args, 0, extra.length);
		System.arraycopy(new String[] { "--rms", "memory", "--appclassloader", "system", "SuperPool" }, 0, args, extra.length, 5);
		Headless.main(args);
		return (SuperPool) MIDletBridge.getCurrentMIDlet();
	}

	/** Started and past the splash: the sound setting screen. */
	static SuperPool atSoundSetting(String... extra) throws Exception {
		final SuperPool midlet = start(extra);
		waitFor(() -> midlet.screen.state == 6);
		return midlet;
	}

	/** Done on the sound setting, Start, the player choice, then fire: the racked table. */
	static PoolCanvas newGame(final SuperPool midlet, boolean twoPlayers) throws Exception {
		press(midlet, RIGHT_SOFT);
		press(midlet, LEFT_SOFT);
		if (twoPlayers) {
			press(midlet, DOWN);
		}
		press(midlet, FIRE);
		waitFor(() -> current(midlet) instanceof PoolCanvas && ((PoolCanvas) current(midlet)).mode == 1);
		return (PoolCanvas) current(midlet);
	}

	static Displayable current(SuperPool midlet) {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** A key goes to whichever canvas the display shows, as on the phone. */
	static void press(SuperPool midlet, int key) {
		Displayable shown = current(midlet);
		if (shown instanceof MenuCanvas) {
			((MenuCanvas) shown).keyPressed(key);
		} else {
			((PoolCanvas) shown).keyPressed(key);
		}
	}

	static void release(SuperPool midlet, int key) {
		((PoolCanvas) current(midlet)).keyReleased(key);
	}

	/** The shot is judged inside one frame, which holds the table's lock. */
	static void shotJudged(final PoolCanvas table) throws Exception {
		waitFor(() -> table.mode != 3);
		synchronized (table) {
			// that frame is over
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
