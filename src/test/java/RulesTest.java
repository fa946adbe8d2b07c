/*
 * Plays short scripted shots on a running PoolCanvas to check how fouls, pots and wins are judged.
 * Each case starts a fresh game through Phone. While holding the table's lock, it writes ball
 * positions, velocities and players' groups straight into the table's arrays, then sets mode 3 so
 * the following frames roll the balls. It then waits for the shot to be judged before reading the
 * message lines, mode, current player and groups.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Each case sets a table up in a running game, as the game keeps it (ball rows {type, group, x, y,
 * ..., vx, vy, ...} in table units of 1/65536), lets the shot roll and reads how it is judged.
 */
public class RulesTest {

	/**
	 * Row indices into table.balls used by the cases.
	 */
	private static final int CUE = 0, GROUP1 = 1, GROUP2 = 3, BLACK = 5;

	private SuperPool midlet;
	private PoolCanvas table;

	/**
	 * Each player's group, players[i][1], is overwritten once the racked table is showing; the
	 * open-table cases pass 3 for both players.
	 */
	private void start(boolean twoPlayers, int group0, int group1) throws Exception {
		midlet = Phone.atSoundSetting();
		table = Phone.newGame(midlet, twoPlayers);
		table.players[0][1] = group0;
		table.players[1][1] = group1;
	}

	private static int units(double value) {
		// Converts to table units, for example 82.5 * 65536 = 5,406,720.
		return (int) Math.round(value * 65536);
	}

	private void place(int ball, double x, double y, double vx, double vy) {
		// Columns 2 and 3 hold the position and columns 8 and 9 the velocity.
		table.balls[ball][2] = units(x);
		table.balls[ball][3] = units(y);
		table.balls[ball][8] = units(vx);
		table.balls[ball][9] = units(vy);
	}

	/** The top middle pocket is at (82.5, 40); a ball at x 82.5 rolling up drops into it. */
	private void rollUpIntoMiddlePocket(int... column) throws Exception {
		// Holding the lock keeps a frame from running while the table is only half set up.
		synchronized (table) {
			double y = 52.1;
			for (int ball : column) {
				place(ball, 82.5, y, 0, 0);
				// Balls stack 10 units apart below the pocket, starting at 52.1, and only the
				// last, lowest ball is given vy -2 below.
				y += 10;
			}
			table.balls[column[column.length - 1]][9] = units(-2);
			table.players[0][2] = 0;
			table.firstContactGroup = 3;
			// Mode 3 makes the frames roll the balls, and Phone.shotJudged waits for the mode to
			// leave 3.
			table.mode = 3;
		}
		Phone.shotJudged(table);
	}

	/** Lets the set-up balls roll until the first frame has moved ball. */
	private void firstFrame(final int ball) throws Exception {
		// The y before the shot, so any frame that moves the ball makes the wait end.
		final int y = table.balls[ball][3];
		synchronized (table) {
			table.players[0][2] = 0;
			table.firstContactGroup = 3;
			table.mode = 3;
		}
		Phone.waitFor(() -> table.balls[ball][3] != y);
	}

	private String message() {
		String[] lines = table.messageLines;
		String text = "";
		// Null messageLines read as an empty string.
		for (int i = 0; lines != null && i < lines.length; i++) {
			text += lines[i];
		}
		return text;
	}

	private void waitForMessage(final String part) throws Exception {
		Phone.waitFor(() -> message().contains(part));
	}

	private void menuComesBack() throws Exception {
		Phone.waitFor(() -> Phone.current(midlet) == midlet.screen);
		assertEquals(4, midlet.screen.state);
		// inGame false means the menu no longer offers Resume.
		assertTrue("Resume is gone", !midlet.screen.inGame);
	}

	@Test
	public void cueBallPottedGivesTheOpponentBallInHand() throws Exception {
		start(true, 3, 3);
		// The cue ball alone drops in, a foul by currentPlayer 0, who is "Player 1" in the
		// messages, so the turn passes to player 1.
		rollUpIntoMiddlePocket(CUE);
		assertTrue(message(), message().contains("FOUL! Player 1 potted the cue ball"));
		assertEquals(4, table.mode);
		assertEquals(1, table.currentPlayer);
		assertEquals(2, table.players[1][2]);
		assertTrue("the cue ball is back on the table", table.balls[CUE] != null);
	}

	@Test
	public void hittingTheOtherGroupFirstIsAFoul() throws Exception {
		start(true, 1, 2);
		synchronized (table) {
			// Player 0 holds group 1, and the cue ball at x 45, moving right at 2, reaches ball
			// GROUP2 at x 60 first.
			place(GROUP2, 60, 52, 0, 0);
			place(CUE, 45, 52, 2, 0);
			table.firstContactGroup = 3;
			table.mode = 3;
		}
		Phone.shotJudged(table);
		assertTrue(message(), message().contains("hit the wrong group first"));
		assertEquals(1, table.currentPlayer);
	}

	@Test
	public void pottingABallOfTheOtherGroupIsAFoul() throws Exception {
		start(true, 1, 2);
		// From top to bottom: GROUP2 at 52.1, GROUP1 at 62.1, and the cue ball at 72.1, which is
		// the one moving up.
		rollUpIntoMiddlePocket(GROUP2, GROUP1, CUE);
		assertTrue(message(), message().endsWith("potted the wrong ball. "));
		assertNull(table.balls[GROUP2]);
		assertEquals(1, table.currentPlayer);
	}

	@Test
	public void cleanPotFromTheOpenTableTakesTheGroupAndKeepsTheTurn() throws Exception {
		start(true, 3, 3);
		rollUpIntoMiddlePocket(GROUP2, CUE);
		// A clean pot leaves no message lines at all.
		assertNull(table.messageLines);
		assertEquals(0, table.currentPlayer);
		assertEquals(1, table.players[0][2]);
		// Potting ball GROUP2 gives player 0 group 2 and gives player 1 group 1.
		assertEquals(2, table.players[0][1]);
		assertEquals(1, table.players[1][1]);
	}

	@Test
	public void blackPottedTooEarlyLosesTheGame() throws Exception {
		start(true, 1, 2);
		rollUpIntoMiddlePocket(BLACK, CUE);
		assertTrue(message(), message().contains("Player 1 potted the black too early"));
		waitForMessage("Player 2 wins!");
		menuComesBack();
	}

	@Test
	public void blackPottedOnTheBlackWinsAgainstTheComputer() throws Exception {
		// One player against the computer, with player 0 set to group 0, the case the test name
		// calls being on the black.
		start(false, 0, 2);
		rollUpIntoMiddlePocket(BLACK, CUE);
		waitForMessage("YOU WON");
		menuComesBack();
	}

	@Test
	public void pottingBothGroupsFromTheOpenTableLetsThePlayerChoose() throws Exception {
		start(true, 3, 3);
		synchronized (table) {
			// The two balls start 60.8 units apart and move away from each other: one up toward
			// the top middle pocket, the other down.
			place(GROUP2, 82.5, 52.1, 0, -2);
			place(GROUP1, 82.5, 112.9, 0, 2);
			table.players[0][2] = 0;
			table.firstContactGroup = 1;
			table.mode = 3;
		}
		Phone.shotJudged(table);
		// Mode 5 is the group choice that the paint check below looks for.
		assertEquals(5, table.mode);
		Image screen = Image.createImage(table.getWidth(), table.getHeight());
		table.paint(screen.getGraphics());
		int[] corner = new int[1];
		// Samples one pixel 19 to the left of and 9 above the screen centre, which must fall
		// inside the drawn choice box.
		screen.getRGB(corner, 0, 1, table.getWidth() / 2 - 19, table.getHeight() / 2 - 9, 1, 1);
		assertEquals("the choice is drawn on black", 0, corner[0] & 0xFFFFFF);
		// Key '6' changes player 0's group to 2, and it is released before fire confirms the
		// choice.
		Phone.press(midlet, '6');
		Phone.waitFor(() -> table.players[0][1] == 2);
		Phone.release(midlet, '6');
		Phone.press(midlet, Phone.FIRE);
		Phone.waitFor(() -> table.mode == 1);
		assertEquals("the other player takes the other group", 1, table.players[1][1]);
	}

	@Test
	public void ballJustInsideACushionRollsOnAwayFromIt() throws Exception {
		start(true, 3, 3);
		// Starts at y 50.5 with vy 0.5, which is downward, away from the top cushion; the
		// assertion checks that vy is still positive after one frame.
		place(CUE, 40, 50.5, 0, 0.5);
		firstFrame(CUE);
		synchronized (table) {
			assertTrue("it keeps rolling away from the top cushion", table.balls[CUE][9] > 0);
		}
	}
}
