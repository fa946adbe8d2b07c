/*
 * Plays SuperPool in the emulator through the Phone helper: each test presses and releases keys,
 * then polls PoolCanvas fields with waitFor until the game thread has reacted. weakShot is the
 * shared step that plays one shot and waits for it to be judged, so tests can check whose turn
 * follows. The later tests leave for the menu, resume, and pause the MIDlet, then check the same
 * table and balls array are kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameTest {

	/**
	 * Turns the cue away from the rack (angle 0 points at it, about 205887 away from it), fires,
	 * stops the power sweep at once and waits for the shot to be judged: it hits nothing.
	 */
	private static void weakShot(SuperPool midlet, final PoolCanvas table) throws Exception {
		// The old angle is kept so the wait also needs a real turn, not just an angle already past
		// 180000.
		final int angle = table.cueAngle;
		Phone.press(midlet, Phone.RIGHT);
		Phone.waitFor(() -> table.cueAngle != angle && table.cueAngle > 180000);
		Phone.release(midlet, Phone.RIGHT);
		// Each FIRE is released before the next press, so the game sees two separate presses: the
		// first starts the power sweep (mode 2), the second ends it (mode 3).
		Phone.press(midlet, Phone.FIRE);
		Phone.waitFor(() -> table.mode == 2);
		Phone.release(midlet, Phone.FIRE);
		Phone.press(midlet, Phone.FIRE);
		Phone.waitFor(() -> table.mode == 3);
		Phone.release(midlet, Phone.FIRE);
		Phone.shotJudged(table);
	}

	@Test
	public void againstTheComputer() throws Exception {
		SuperPool midlet = Phone.atSoundSetting();
		final PoolCanvas table = Phone.newGame(midlet, false);
		// players[1][0] is 1 for a game against the computer and 0 in twoPlayersOnOnePhone.
		assertEquals("the computer plays second", 1, table.players[1][0]);
		assertEquals(16, table.balls.length);
		weakShot(midlet, table);
		assertEquals("a shot that hits nothing passes the turn", 1, table.currentPlayer);
		// The computer then takes its own shot, seen as mode 3 with currentPlayer 1, and the test
		// waits for that shot to be judged too.
		Phone.waitFor(() -> table.mode == 3 && table.currentPlayer == 1);
		Phone.shotJudged(table);
	}

	@Test
	public void twoPlayersOnOnePhone() throws Exception {
		SuperPool midlet = Phone.atSoundSetting();
		PoolCanvas table = Phone.newGame(midlet, true);
		assertEquals(0, table.players[1][0]);
		assertEquals(0, table.currentPlayer);
		weakShot(midlet, table);
		assertEquals(1, table.currentPlayer);
		assertEquals("after a foul the other player has two shots", 2, table.players[1][2]);
		// Both message lines are joined, so the check holds wherever the text breaks.
		assertTrue(table.messageLines[0] + table.messageLines[1], (table.messageLines[0] + table.messageLines[1]).contains("Player 1 hit nothing"));
		weakShot(midlet, table);
		assertEquals(0, table.currentPlayer);
	}

	@Test
	public void leaveForTheMenuAndResume() throws Exception {
		final SuperPool midlet = Phone.atSoundSetting();
		final PoolCanvas table = Phone.newGame(midlet, true);
		int[][] balls = table.balls;
		// The right soft key leaves the table for the menu, which then shows in state 4.
		Phone.press(midlet, Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.current(midlet) == midlet.screen);
		assertEquals(4, midlet.screen.state);
		Phone.press(midlet, Phone.UP);
		assertEquals("Resume is on the menu during a game", 0, midlet.screen.menuIndex);
		Phone.press(midlet, Phone.FIRE);
		Phone.waitFor(() -> Phone.current(midlet) == table);
		// The same balls array means the game was resumed, not restarted, and FIRE still starts
		// the power sweep.
		assertSame(balls, table.balls);
		Phone.press(midlet, Phone.FIRE);
		Phone.waitFor(() -> table.mode == 2);
	}

	@Test
	public void pauseAndResumeKeepTheGame() throws Exception {
		SuperPool midlet = Phone.atSoundSetting();
		PoolCanvas table = Phone.newGame(midlet, true);
		MenuCanvas screen = midlet.screen;
		// MIDletAccess calls the lifecycle methods directly, as the platform would on pause and
		// resume.
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		access.pauseApp();
		access.startApp();
		assertSame(screen, midlet.screen);
		assertSame(table, Phone.current(midlet));
	}
}
