/*
 * Drives the front end of a 128 by 160 pixel phone game. It covers the splash screens, the main
 * menu, the sound, about and instruction screens, and a player-mode chooser that hands control to
 * PoolCanvas. A background thread calls repaint about every 100 ms. paint and keyPressed both
 * dispatch on the state field, so each screen is a draw method paired with a key handler, and they
 * move between screens by assigning state and subState. Images load lazily into mostly static
 * fields, and some are set back to null when their screen ends. Text is drawn glyph by glyph from
 * a bitmap font built from f.bin and f.png, and the sound setting is kept as a record in a record
 * store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class MenuCanvas extends FullCanvas implements Runnable {

	/**
	 * Game canvas built in the constructor with a reference back to this menu. The Resume item
	 * switches the display to it, and starting a game configures its players before calling
	 * loadResources and startGame.
	 */
	private PoolCanvas poolCanvas;
	/**
	 * Holds an open store only while saveToRecordStore runs; it is set back to null after closing
	 * or on any failure.
	 */
	public RecordStore recordStore = null;
	/**
	 * Set when a game is started from the chooser and cleared by subState 5's right soft key.
	 * While true, the menu draws the extra band 0 row and menuIndex may reach 0.
	 */
	public boolean inGame = false;
	public boolean soundLoaded;
	/**
	 * Count of wrapped lines skipped before drawing in the windowed layouts of drawWrappedText and
	 * drawWrappedLines.
	 */
	public int scrollOffset = 0;
	/**
	 * Exclusive upper bound on the line numbers drawn in windowed layouts; both wrapping methods
	 * set it to 10 on every call.
	 */
	public int maxLines = 0;
	/**
	 * Numbers the lines of the current wrap call only; it is reset at the start of each call.
	 */
	public int lineCount;
	/**
	 * Static high-water mark of lineCount across every wrap call and every instance; nothing in
	 * this class lowers it.
	 */
	public static int maxLineCount;
	private int fontHeight;
	/**
	 * Parallel glyph tables filled by loadFont, indexed by glyph. charTable gives the character,
	 * charWidths its pixel width, and charOffsets its x start inside fontImage.
	 */
	private char[] charTable;
	private byte[] charWidths;
	private int[] charOffsets;
	/**
	 * One-row strip holding every glyph side by side; its height becomes fontHeight.
	 */
	public Image fontImage = null;
	public SuperPool midlet;
	public Thread thread;
	public Font font;
	/**
	 * The order matches the six equal bands of menu_text_strip.png, so entry k is drawn from band
	 * k at row k. Entry 0 is drawn only while inGame.
	 */
	public String[] menuItems = { "Resume", "Start", "Options","Instructions","About","Exit" };
	/**
	 * Screen selector shared by paint and keyPressed: 0 logo, 1 title image, 2 text splash, 3
	 * handled by keys only, 4 main menu, 5 game setup pages, 6 sound option, 7 about, 8
	 * instructions.
	 */
	public short state;
	/**
	 * Selects the page within state 5: 0 is the player chooser, and 3 and 4 are background pages
	 * with soft-key labels. It also selects the branch in handleGameKey and the image in
	 * loadBackground.
	 */
	public int subState;
	public boolean soundOn;
	/**
	 * Starts at 1 because row 0 can only be chosen while inGame.
	 */
	public int menuIndex;
	/**
	 * Stays -1 until Start sets it to 1; drawGameScreen draws only when it is 1.
	 */
	public int screenIndex;
	/**
	 * Either 0 or 1, toggled by up and down in the chooser; 0 becomes gameMode 1 and 1 becomes
	 * gameMode 2 when a game starts.
	 */
	public int playerMode;
	public int gameMode;
	/**
	 * Flipped by up and down in state 3. At 0 the menu reads Instructions.txt and About.txt; at 1
	 * it reads the names ending in 1.
	 */
	public short textVariant;
	public static Image companyLogo;
	public static Image logoEffect;
	public static Image menuBackground;
	public static Image titleImage;
	public static Image gameBackground;
	public Image menuTextStrip;
	public static Image buttonsImage;
	public static Image selectionsImage;
	public static Image altBackground;
	/**
	 * Counts paints in states 1 and 2 and is reset to 0 at each transition, so the next timed
	 * screen starts from zero.
	 */
	public int frameCounter;
	/**
	 * Serves only as a timer for state 0, not as a draw position: it starts at the logo's centered
	 * x and grows by 10 per paint.
	 */
	public int logoX;
	/**
	 * When true and sound is on, the next menu paint restarts the looping background player and
	 * clears the flag. The music therefore starts once per return to the menu.
	 */
	public boolean soundPending;
	public InputStream backStream;
	/**
	 * Each stream feeds the Player built right after it in loadSounds. playSound and stopSound
	 * index them 0 to 5 in this order: back, level, lose, line, rotate, then the player declared
	 * last.
	 */
	public Player backPlayer;
	public InputStream rotateStream;
	public Player rotatePlayer;
	public InputStream loseStream;
	public Player losePlayer;
	public InputStream levelStream;
	public Player levelPlayer;
	public InputStream lineStream;
	public Player linePlayer;
	public InputStream tetrisStream;
	public Player tetrisPlayer;
	/**
	 * Scroll position for the about and instruction screens; it is set back to 0 whenever they are
	 * left.
	 */
	public int scrollY;
	public int scrollTop;
	/**
	 * Measured from the menu images on first load. stripHeight is the strip height divided by six,
	 * and arrowWidth is the arrow image width plus a 2 px gap.
	 */
	public int textWidth;
	public int stripHeight;
	public int arrowWidth;
	/**
	 * Row k of the menu is drawn at menuY + k * menuSpacing; for example, row 5 is at 42 + 70 =
	 * 112.
	 */
	public int menuX;
	public int menuY;
	public int menuSpacing;
	/**
	 * Soft-key labels have their top at 160 - bottomMargin - buttonMargin, which is 148 with these
	 * defaults.
	 */
	public int bottomMargin;
	/**
	 * Each label in buttons.png is a buttonWidth by buttonHeight band, and band n starts at y = n
	 * * buttonHeight.
	 */
	public int buttonWidth;
	public int buttonHeight;
	public int buttonOffsetX;
	public int buttonMargin;

	/**
	 * Sets layout defaults, builds the game canvas and loads the font and sounds before starting
	 * the repaint thread at state 0.
	 */
	public MenuCanvas(SuperPool midlet) {
            this.state = 0;this.subState = 0;this.soundOn = false;
            this.menuIndex = 1;this.screenIndex = -1;this.playerMode = 0;this.gameMode = 0;this.textVariant = 0;this.soundPending = true;
            this.scrollY = 0;this.textWidth = 0;this.stripHeight = 0;this.arrowWidth = 0;this.menuX = 28;this.menuY = 42;this.menuSpacing = 14;
            this.bottomMargin = 12;
            this.buttonWidth = 40;this.buttonHeight = 10;this.buttonOffsetX = 0;this.buttonMargin = 0;
            this.midlet = midlet;
            this.poolCanvas = new PoolCanvas(this);
            try {
                // A false result leaves the glyph tables partly built. Later text drawing then
                // fails inside drawText's catch, so nothing is drawn and no exception escapes.
                boolean fontLoaded = this.loadFont("/f.bin");
                System.out.println(new StringBuffer().append("retval ->").append(fontLoaded).toString());
            } catch (Exception _ex) {
            }

            // loadSounds catches its own failures, so a missing sound resource leaves players null
            // rather than aborting construction.
            this.loadSounds();
            this.state = 0;
            this.thread = new Thread(this);
            this.thread.start();
	}

	private static void log(String message) {
		System.out.println(message);
	}

	/**
	 * Repaints about ten times a second for as long as the thread lives. The timed screens count
	 * paints, so their lengths follow this pace.
	 */
	public final void run() {
		try {
			while (true) {
				try {
					// A failed repaint request is dropped so that one bad frame does not end the
					// loop.
					this.repaint();
				} catch (Exception _ex) {
				}
				// An interrupt during sleep falls through to the outer catch, which logs it and
				// lets the thread finish.
				Thread.sleep(100L);
			}
		} catch (Exception e) {
			log(new StringBuffer().append("Error in Run method : ").append(e.toString()).toString());
		}
	}

	/**
	 * Loads the background that the current state and subState will paint, but only if that static
	 * field is still null. Callers invoke it right after assigning a new state.
	 */
	public void loadBackground() {
		switch (this.state) {
		case 3:
			if (gameBackground == null) {
				gameBackground = loadImage("/game_bg.png");
			}
			break;
		case 4:
			if (menuBackground == null) {
				menuBackground = loadImage("/menu_bg.png");
			}

			break;
		case 5:
			switch (this.subState) {
			case 0:
				if (menuBackground == null) {
					menuBackground = loadImage("/menu_bg.png");
				}
				break;
			case 2:
				if (gameBackground == null) {
					gameBackground = loadImage("/game_bg.png");
				}
				break;
			case 3:
				if (altBackground == null) {
					altBackground = loadImage("/menu_bg.png");
				}
				break;

			case 4:
				if (altBackground == null) {
					altBackground = loadImage("/menu_bg.png");
				}
				break;
			}
			break;
		case 6:
			// States 6, 7 and 8 fill gameBackground with menu_bg.png only when it is null.
			// Whichever image first lands in gameBackground, including game_bg.png from state 3,
			// is what these screens keep drawing.
			if (gameBackground == null) {
				gameBackground = loadImage("/menu_bg.png");
			}
			break;
		case 7:
			if (gameBackground == null) {
				gameBackground = loadImage("/menu_bg.png");
			}
			break;
		case 8:
			if (gameBackground == null) {
				gameBackground = loadImage("/menu_bg.png");
			}
			break;
		case 0:
		case 1:
		case 2:
		default:
			break;
                    
		}

		// The soft-key strip is ensured on every call, whatever the state.
		if (buttonsImage == null) {
			buttonsImage = loadImage("/buttons.png");
		}

	}

	/**
	 * Returns null after logging when the resource is missing or cannot be decoded. Callers that
	 * read its width right away need the resource to exist.
	 */
	private static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			log(new StringBuffer().append("Error in Create Image").append(path)
					.append(" ").append(e.toString()).toString());
		}
		return image;
	}

	/**
	 * Clears the whole fixed 128 by 160 screen to white, so each state draws over a known
	 * background.
	 */
	private static void fillBackground(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 128, 160);
	}

	public final void paint(Graphics g) {
		fillBackground(g);
		// The font is reset on each paint because drawPoweredBy changes it.
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(this.font);

		// States 1 and 2 end after 15 paints and state 0 when its logo timer runs out. State 3
		// shows only the white fill.
		switch (this.state) {
		case 0:
			this.drawLogoSplash(g);
			break;
		case 1:
			this.drawTitle(g);
			break;
		case 2:
			this.drawPoweredBy(g);
			break;
		case 4:
			this.drawMenu(g);
			break;
		case 5:
			this.drawGameScreen(g);
			break;
		case 6:
			this.drawSoundOption(g);
			break;

		case 7:
			try {
				if (gameBackground == null) {
					gameBackground = loadImage("/menu_bg.png");
				}
				g.drawImage(gameBackground, 0, 0, 0);
				for (int lineY = 44, i = 1; i <= 5; lineY += 17, i++) {
					String s = null;
					switch (i) {
					case 1:
						s = ("SuperPool");
			
						drawWrappedLines(s, g, 1, 41, lineY);
						break;

					case 2:
						s = ("Version:1.0.0");
						drawWrappedLines(s, g , 1,33 , lineY);
						break;
					case 3:
						s = ("Developed by:");
						drawWrappedLines(s, g , 1,32 , lineY+10);
						break;
					case 4:
						s = ("Acme Games.");
						drawWrappedLines(s, g , 1, 28, lineY+10);
						break;
					case 5:
						s = (" Studio.");
						drawWrappedLines(s, g , 1, 28, lineY+10);
						break;
					}

				}
				drawButton(BTN_BACK,g);
			} catch (Exception error) {
				// Any exception while drawing this screen exits the MIDlet.
				midlet.exitMIDlet();
				error.printStackTrace();
			}
			break;
		case 8:
			try {
				if (gameBackground == null) {
					gameBackground = loadImage("/menu_bg.png");
				}
				g.drawImage(gameBackground, 0, 0, 0);
				// Ten lines run from y 20 to 110 in 10 px steps at x 10. Each call draws one short
				// line, so the 12 px step inside drawWrappedLines never comes into play here.
				for (int i = 0, lineY = 20, j = 1; j <= 10; lineY += 10, j++) {
					String s = null;
					switch (j) {
					case 1: s = (" Instruction:Move the po-");drawWrappedLines(s, g , 1,10, lineY);break;
					case 2:s = (" inter with the help of left");drawWrappedLines(s, g , 1,10, lineY);break;
					case 3:s = (" key/numkey4 and right");drawWrappedLines(s, g , 1,10, lineY);break;
					case 4:s = (" key/numkey6,once the ");drawWrappedLines(s, g , 1,10, lineY);break;
					case 5:s = (" row is selected press");drawWrappedLines(s, g , 1,10, lineY);break;
					case 6:s = (" fire/numkey5 to drop");drawWrappedLines(s, g , 1,10, lineY);break;
					case 7:s = (" a token. Try to get four");drawWrappedLines(s, g , 1,10, lineY);break;
					case 8:s = (" tokens in a row horizon");drawWrappedLines(s, g , 1,10, lineY);break;
					case 9:s = (" tally,vertically or dia-");drawWrappedLines(s, g , 1,10, lineY);break;
					case 10:s = (" gonally.");drawWrappedLines(s, g , 1,10, lineY);break;

					}
					++i;
					}
				drawButton(BTN_BACK,g);
			} catch (Exception error) {
				midlet.exitMIDlet();
				error.printStackTrace();
			}

		case 3:
		}

	}

	/**
	 * Draws the logo centered on a blue box of the same size over black. For a 60 px wide logo,
	 * logoX starts at 34 and the limit is 34 + 120 = 154, so 12 paints (about 1.2 s) pass before
	 * state 6 and both images are released.
	 */
	private void drawLogoSplash(Graphics g) {
		if (companyLogo == null) {
			companyLogo = loadImage("/companyLogo.png");
			// Computed only on load, so a reloaded logo restarts the timer from its centered x.
			logoX = (128 - companyLogo.getWidth()) / 2;
		}
		if (logoEffect == null)
			logoEffect = loadImage("/logoEffect.png");
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		g.setColor(3, 137, 226);
		g.fillRect(
				(128 - companyLogo.getWidth()) / 2,
				(160 - companyLogo.getHeight()) / 2,
				companyLogo.getWidth(),
				companyLogo.getHeight());

		if (logoX < (128 - companyLogo.getWidth()) / 2 + 2
				* companyLogo.getWidth())
			logoX += 10;
		g.drawImage(
				companyLogo,
				(128 - companyLogo.getWidth()) / 2,
				(160 - companyLogo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

		if (logoX >= (128 - companyLogo.getWidth()) / 2 + 2
				* companyLogo.getWidth()) {
			this.frameCounter = 0;
			this.state = 6;
			companyLogo = null;
			logoEffect = null;
		}
	}

	/**
	 * Shows title.png for 15 paints (roughly 1.5 s at the run loop's pace), then enters the menu,
	 * loads its background and releases the title image.
	 */
	private void drawTitle(Graphics g) {
		if (titleImage == null) {
			titleImage = loadImage("/title.png");
		}
		g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		this.frameCounter++;

		if (this.frameCounter >= 15) {
			this.frameCounter = 0;
			this.state = 4;
			loadBackground();
			titleImage = null;
		}
	}

	/**
	 * Uses the same 15-paint timing as drawTitle to show large bold red text on black before
	 * entering the menu.
	 */
	private void drawPoweredBy(Graphics g) {

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 128, 160);
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		g.setFont(this.font);
		g.setColor(255, 0, 0);
		g.drawString("powered by ACME", 30, 80, Graphics.TOP | Graphics.LEFT);
		this.frameCounter++;

		if (this.frameCounter >= 15) {
			this.frameCounter = 0;
			this.state = 4;
			loadBackground();
			titleImage = null;
		}
	}

	/**
	 * Player chooser drawn for subState 0. The labels sit at y 70 and 85 at x 30 (rtype 4), and
	 * the arrow goes 4 px lower, at 74 or 89, following playerMode.
	 */
	private void drawMainMenu(Graphics g) {
		g.setColor(0, 255, 0);
		g.fillRect(0, 0, 128, 160);
		if (selectionsImage == null) {
			selectionsImage = loadImage("/selections.png");
			arrowWidth = 2 + selectionsImage.getWidth();
		}
		g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 255, 0);
		int textY = 70;
		String label = "SINGLE PLAYER";
		drawWrappedText(label, g, 4, textY);
		textY = 85;
                label = "TWO PLAYER";
		drawWrappedText(label, g, 4, textY);
		g.setColor(174, 87, 0);
		if (this.playerMode == 0) {
			g.drawImage(selectionsImage, 20, 74,  Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(selectionsImage, 20, 89,  Graphics.TOP | Graphics.LEFT);
		}

                drawButton(BTN_SELECT,g);
                drawButton(BTN_BACK,g);
	}

	private void drawGameScreen(Graphics g) {
		switch (this.screenIndex) {
		case 1:
			this.drawSelectedScreen(g);
			break;
		}
        }

        /**
         * altBackground must already be loaded; loadBackground loads it when state is 5 and
         * subState is 3 or 4.
         */
        private void drawAboutScreen(Graphics g) {
            g.drawImage(altBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawButton(BTN_ABACK,g);
            drawButton(BTN_BACK,g);
	}

	private void drawOptionsScreen(Graphics g) {
		if (altBackground == null) {
			altBackground = loadImage("/menu_bg.png");
		}
		g.drawImage(altBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawButton(BTN_NEXT,g);
		drawButton(BTN_DONE,g);
    }



	/**
	 * subStates 1 and 2 draw nothing beyond the white fill.
	 */
	private void drawSelectedScreen(Graphics g) {
		switch (this.subState) {
		case 0:
			this.drawMainMenu(g);
			break;
		case 1:
			break;

		case 2:
			break;
		case 3:
			this.drawOptionsScreen(g);
			break;

		case 4:
			this.drawAboutScreen(g);
			break;

		}
	}

	/**
	 * Stores the string's bytes in the platform default encoding as a new record. It returns 1 on
	 * success and 0 on any failure.
	 */
	private static int addRecord(RecordStore recordStore, String key) {
		int result = 0;
		try {
			byte[] gameData = key.getBytes();
			try {
				recordStore.addRecord(gameData, 0, gameData.length);
				result = 1;
			} catch (Exception e) {
				result = 0;
			}
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	/**
	 * Overwrites record ID 1, which is the ID the record store gives the first record added to a
	 * new store. It returns 1 or 0 just as addRecord does.
	 */
	private static int updateRecord(RecordStore recordStore, String key) {
		int val = 0;
		try {
			byte[] gameData = key.getBytes();
			try {
				recordStore.setRecord(1, gameData, 0, gameData.length);
				val = 1;
			} catch (Exception e) {
				val = 0;
			}

		} catch (Exception e) {
			val = 0;
		}
		return val;
	}


	/**
	 * Encodes the sound flag as "1#" or "0#" and writes it as record 1.
	 */
	private void saveSettings() {
		String key = "";
		System.out.println(new StringBuffer().append("isSoundOn in savearray->")
				.append(soundOn).toString());
		key = new StringBuffer().append(key)
					.append(soundOn ? "1" : "0").append("#")
					.toString();
		saveToRecordStore(key);
	}

	/**
	 * Opens gameRMS, creating it if missing. An empty store gets a new record and a non-empty one
	 * has record 1 replaced; any failure clears the field and is otherwise dropped.
	 */
	private void saveToRecordStore(String key) {
		try {
			this.recordStore = RecordStore.openRecordStore("gameRMS", true);
			int count = this.recordStore.getNumRecords();
			if (count == 0) {
				addRecord(this.recordStore, key);
			} else {
				updateRecord(this.recordStore, key);
			}
			this.recordStore.closeRecordStore();
			this.recordStore = null;
		} catch (Exception e) {
			this.recordStore = null;
		}
	}

	/**
	 * Builds six MIDI players from class-path resources inside one try block. The first failure
	 * leaves that player and every later one null.
	 */
	private void loadSounds() {
		try {
			this.backStream = this.getClass().getResourceAsStream("/sound/back.mid");
			this.backPlayer = Manager.createPlayer(this.backStream, "audio/midi");
			this.rotateStream = this.getClass().getResourceAsStream("/sound/tetrimino rotation.mid");
			this.rotatePlayer = Manager.createPlayer(this.rotateStream, "audio/midi");
			this.loseStream = this.getClass().getResourceAsStream("/sound/Level unsuccesful.mid");
			this.losePlayer = Manager.createPlayer(this.loseStream, "audio/midi");
			this.levelStream = this.getClass().getResourceAsStream("/sound/level completion.mid");
			this.levelPlayer = Manager.createPlayer(this.levelStream, "audio/midi");
			this.lineStream = this.getClass().getResourceAsStream("/sound/line complete.mid");
			this.linePlayer = Manager.createPlayer(this.lineStream, "audio/midi");
			this.tetrisStream = this.getClass().getResourceAsStream("/sound/tetris.mid");
			this.tetrisPlayer = Manager.createPlayer(this.tetrisStream, "audio/midi");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * realize and prefetch load each player's data before start. Index 0 loops without end and the
	 * others play once; errors, including a null player, are logged.
	 */
	private void playSound(int index) {
		try {
			switch (index) {
			case 0:
				this.backPlayer.realize();
				this.backPlayer.prefetch();
				// The loop count has to be set before start, because a started player refuses the
				// change.
				this.backPlayer.setLoopCount(-1);
				this.backPlayer.start();
				break;

			case 1:
				this.levelPlayer.realize();
				this.levelPlayer.prefetch();
				this.levelPlayer.start();
				break;
			case 2:
				this.losePlayer.realize();
				this.losePlayer.prefetch();
				this.losePlayer.start();
				break;
			case 3:
				this.linePlayer.realize();
				this.linePlayer.prefetch();
				this.linePlayer.start();
				break;
			case 4:
				this.rotatePlayer.realize();
				this.rotatePlayer.prefetch();
				this.rotatePlayer.start();
				break;

			case 5:
				this.tetrisPlayer.realize();
				this.tetrisPlayer.prefetch();
				this.tetrisPlayer.start();
				break;
			}
		} catch (Exception e) {
			log(new StringBuffer().append("error in play sound ").append(
					e.toString()).toString());
		}
	}

	/**
	 * Indices 0 to 5 match playSound, and each case stops and deallocates its player only when it
	 * is STARTED. Any exception, a null player included, is swallowed.
	 */
	private void stopSound(int index) {
		try {
			switch (index) {
			case 0:
				// stop() followed by deallocate() returns the player to
				// REALIZED, so the next playSound prefetches again. A player that is not started
				// is left alone.
				if (this.backPlayer.getState() == Player.STARTED) {
					this.backPlayer.stop();
					this.backPlayer.deallocate();
                                        this.backStream = null;
				}
				break;
                case 1:
				if (this.levelPlayer.getState() == Player.STARTED) {
					this.levelPlayer.stop();
					this.levelPlayer.deallocate();
                                        this.levelStream = null;
				}
				break;
			case 2:
				if (this.losePlayer.getState() == Player.STARTED) {
					this.losePlayer.stop();
					this.losePlayer.deallocate();
                                        this.loseStream = null;
				}
				break;
			case 3:
				if (this.linePlayer.getState() == Player.STARTED) {
					this.linePlayer.stop();
					this.linePlayer.deallocate();
                                        this.lineStream = null;
				}
				break;
			case 4:
				if (this.rotatePlayer.getState() == Player.STARTED) {
					this.rotatePlayer.stop();
					this.rotatePlayer.deallocate();
                                        this.rotateStream = null;
				}
				break;
			case 5:
				if (this.tetrisPlayer.getState() == Player.STARTED) {
					this.tetrisPlayer.stop();
					this.tetrisPlayer.deallocate();
                                        this.tetrisStream = null;
				}
				break;
			case 6:
				// stops only the first player found running
				if (this.backPlayer.getState() == Player.STARTED) {
					this.backPlayer.stop();
				} else if (this.losePlayer.getState() == Player.STARTED) {
					this.losePlayer.stop();
				} else if (this.levelPlayer.getState() == Player.STARTED) {
					this.levelPlayer.stop();
				} else if (this.rotatePlayer.getState() == Player.STARTED) {
					this.rotatePlayer.stop();
				} else if (this.linePlayer.getState() == Player.STARTED) {
					this.linePlayer.stop();
				} else if (this.tetrisPlayer.getState() == Player.STARTED) {
					this.tetrisPlayer.stop();
				}

			}
		} catch (Exception _ex) {
		}
	}

	/**
	 * Key codes: -6 and -7 are the left and right soft keys, -5 is fire, -1 up and -2 down. States 0
	 * to 2 ignore keys, so those screens run until their frame counts end them.
	 */
	public final void keyPressed(int key) {
		switch (this.state) {
		case 3:
			this.handleSplashKey(key);
			break;
		case 4:
			this.handleMenuKey(key);
			break;
		case 5:
			this.handleGameKey(key);
			break;
		case 6:
			this.handleSoundKey(key);
			break;
		case 7:
			this.handleAboutKey(key);
			break;
		case 8:
			this.handleInstructionsKey(key);
			break;
		}
	}

	/**
	 * Select keys enter the menu after clearing buttonsImage, so loadBackground reloads the strip.
	 * Up or down flips textVariant, which decides which text resources the menu reads.
	 */
	private void handleSplashKey(int key) {
		switch (key) {
		case -6:
		case -5:
		case KEY_NUM5:
			this.state = 4;
			buttonsImage = null;
			this.loadBackground();
			break;
		case -2:
		case -1:
		case KEY_NUM2:
		case KEY_NUM8:
			if (this.textVariant == 0) {
				this.textVariant = 1;
			} else {
				this.textVariant = 0;
			}
			break;
		}
	}

	/**
	 * The right soft key returns to the menu. Down raises scrollY only while scrollTop exceeds the
	 * 160 px screen height, and up lowers it only while it is positive.
	 */
	private void handleAboutKey(int key) {
		switch (key) {
		case -7:
			this.state = 4;
			loadBackground();
			scrollY = 0;
			break;
		case -2:
		case KEY_NUM8:
			if (scrollTop > 160)
				scrollY++;
			break;
		case -1:
		case KEY_NUM2:
			if (scrollY > 0)
				scrollY--;
			break;
		}
	}

	/**
	 * Follows the same key rules as handleAboutKey.
	 */
	private void handleInstructionsKey(int key) {
		switch (key) {
		case -7:
			this.state = 4;
			loadBackground();
			scrollY = 0;
			break;
		case -2:
		case KEY_NUM8:
			if (scrollTop > 160)
				scrollY++;
			break;
		case -1:
		case KEY_NUM2:
			if (scrollY > 0)
				scrollY--;
			break;
		}
	}

	/**
	 * The right soft key returns to the menu. The left one toggles soundOn, and turning it on
	 * first stops any running player and then starts the background loop.
	 */
	private void handleSoundKey(int key) {
		switch (key) {
		case -7:
			this.state = 4;
			loadBackground();
			break;
		case -6:
			if (this.soundOn) {
				this.soundOn = false;
				this.stopSound(6);
                        }
                        else {
				this.soundOn = true;  this.stopSound(6);
				this.playSound(0);
                        }
                        break;
		}
	}

	/**
	 * Select acts on menuIndex, while up and down move it with wrap-around over 1 to 5, or 0 to 5
	 * while inGame. For example, out of a game, down on 5 gives 1 and up on 1 gives 5.
	 */
	private void handleMenuKey (int key) {
		switch (key) {
		case -6:
		case -5:
		case KEY_NUM5:
			switch (this.menuIndex) {
			case 1:
				// Start opens the player chooser page of state 5, and the running music stops if
				// sound is on.
				this.state = 5;
				this.screenIndex = 1;this.subState = 0;
				if (this.soundOn) {this.stopSound(6);}
				break;
			case 0:
				if (this.soundOn) {this.stopSound(6);}
				// Resume switches the display to the game canvas and resets the selection to row
				// 1.
				this.menuIndex = 1;this.midlet.display.setCurrent(this.poolCanvas);
				break;
			case 2:
				this.state = 6;
				this.loadBackground();
				break;

			case 3:
				// textVariant picks which of the two text resources is read before the screen
				// opens.
				if (this.textVariant == 0) this.readTextFile("Instructions.txt"); else this.readTextFile("Instructions1.txt");
				this.state = 8;
				loadBackground();
				break;

			case 4:
				if (this.textVariant == 0) this.readTextFile("About.txt"); else this.readTextFile("About1.txt");
				this.state = 7;
				this.loadBackground();
				break;
			case 5:
				// Exit saves the sound flag and stops the background player before closing the
				// MIDlet.
				this.saveSettings();
				this.stopSound(0);
				this.midlet.exitMIDlet();
				break;
                        case 8:
                        try
                        { midlet.platformRequest("http://games.example/games/");}
                        catch (Exception e) {e.printStackTrace();}
                        break;
			}
			break;
		case -2:
		case KEY_NUM8:
                if (!this.inGame) {
				if (this.menuIndex < this.menuItems.length - 1) {++this.menuIndex;} 
                                else {this.menuIndex = 1;}
				break; 
                        } else {
				if (this.menuIndex < this.menuItems.length - 1) {++this.menuIndex; }
                                else {this.menuIndex = 0;}
				break;
                        }
		case -1:
		case KEY_NUM2:
		if (!this.inGame) {
				if (this.menuIndex > 1) {--this.menuIndex; }
                                else {this.menuIndex = this.menuItems.length - 1; }
				break; 
                        } else {
				if (this.menuIndex > 0) {--this.menuIndex; } 
                                else { this.menuIndex = this.menuItems.length - 1;}
			}
                    }/*switch*/} /*handleMenuKey*/

	/**
	 * Handles keys for the state 5 pages by subState. In every page the right soft key returns to
	 * state 4 with soundPending set, so drawMenu restarts the music.
	 */
	private void handleGameKey(int key) {
		switch (this.subState) {
		case 0:
			switch (key) {
			case -7:
				this.state = 4;
				this.loadBackground();
				this.soundPending = true;
				break;
			case -6:
			case -5:
			case KEY_NUM5: {
				// Starting a game sets inGame, so Resume appears in the menu. It also clears the
				// game canvas's savedState and resets currentPlayer to 0.
				this.inGame = true;
				this.poolCanvas.savedState = null;
				this.poolCanvas.currentPlayer = 0;
				if (this.playerMode == 0) {
					this.gameMode = 1;
				} else {
					this.gameMode = 2;
				}
				// Two rows of three values that differ only in the second row's first value: 1 for
				// gameMode 1 and 0 for gameMode 2.
				this.poolCanvas.players = new int[][] {
						{ 0, 3, 0 },
						{ (this.gameMode != 2) ? 1 : 0, 3, 0 } };

				// A non-interactive gauge with 15 steps starting at 0, handed to startGame.
				Gauge g = new Gauge("loading", false, 15, 0);
				this.poolCanvas.loadResources();
				this.poolCanvas.startGame(g);
				this.loadBackground();
				break;
			}
			case -2:
			case KEY_NUM8:
			case -1:
			case KEY_NUM2:
				// Up and down both toggle, because there are only two modes.
				if (this.playerMode == 0) {this.playerMode = 1;}
				else {this.playerMode = 0;}
				break;
			}
			break;
		case 2:
			switch (key) {
			case -7:
				this.state = 4;
				this.soundPending = true;
				this.loadBackground();
				if (this.soundOn) {
					this.stopSound(6);
					this.soundPending = true;
				}
				break;
			case -1:
			case KEY_NUM2:
				// On subState 2, up stops any running player and plays player 4 when sound is on.
				if (soundOn) {
					this.stopSound(6);
					this.playSound(4);
				}
				break;
			}
			break;
                        case 3:
                            // On subState 3, the left soft key moves to subState 2 and the right
                            // soft key goes to the menu. Either key stops player 2 when sound is
                            // on.
                            if (key == -6)  {
                                this.state = 5;
                                this.subState = 2;
                                this.loadBackground();
                                if (this.soundOn) {
                                this.stopSound(2);
                                    } }
                                if (key == -7) {
                                this.state = 4;
                                this.soundPending = true;
                                this.loadBackground();
                                if (this.soundOn) {
                                    this.stopSound(2);
                                    this.soundPending = true;
                                        }
                                    }
                                break; 
                        case 4:
                    {
                                // The left soft key advances screenIndex until it reaches 10,
                                // returns to subState 0 and stops player 1 when sound is on.
                                if (this.screenIndex != 10 && key == -6) {
                                        this.screenIndex++;
                                        this.subState = 0;
                                        this.loadBackground();
                                        if (this.soundOn) {
                                        this.stopSound(1); 
                                            }
                                        }
                                if (key == -7) {
                                this.state = 4;
                                this.soundPending = true;
                                this.loadBackground();
                                if (this.soundOn) {
                                    this.stopSound(1);
                                    this.soundPending = true;
                                        }
                                    }
                                } break;
		// Leaving from subState 5 also clears inGame, so Resume disappears from the menu.
		case 5:
			switch (key) {
			case -7:
				this.state = 4;
				this.inGame = false;
				this.loadBackground();
				this.soundPending = true;
				break;
			}
			break;
		}
	}

    /**
     * Reads the whole resource in 32-char chunks into a StringBuffer until read returns -1. I/O
     * errors are ignored, and other exceptions, such as the null stream from a missing resource,
     * are printed.
     */
    private void readTextFile(String fileName) {
        try{
            InputStream in = this.getClass().getResourceAsStream("/"+fileName);
            InputStreamReader is = new InputStreamReader(in);
            StringBuffer sb=new StringBuffer();
            char[] read=new char[32];
            int count;
            while ((count = is.read(read, 0, read.length))>-1){
            sb.append(read, 0, count);
       }
            is.close();
            String text = sb.toString();
        } catch (IOException ie) {}
        catch(Exception e)

        {System.out.println("Exception in readfile==>"+e.toString());}

        }

	private void drawSoundOption(Graphics g) {
		// rtype 3 centers the label at 5 px per char: "Enable Sound: OFF" has 17 chars, so x =
		// (128 - 85) / 2 = 21, and the ON text lands at 24.
		if (gameBackground == null) { gameBackground = loadImage("/menu_bg.png");}
		g.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (this.soundOn) {this.drawWrappedText( "Enable Sound: ON",g,3,74);}
		else {this.drawWrappedText("Enable Sound: OFF",g,3,74);}
                       drawButton(BTN_DONE,g);
                       drawButton(BTN_CHANGE,g);
	}

	/**
	 * Lazily loads the menu images, then draws the text bands row by row, skipping band 0 unless
	 * inGame, and puts the arrow beside menuIndex's row.
	 */
	private void drawMenu(Graphics g) {
		if (menuBackground == null) { menuBackground = loadImage("/menu_bg.png");}
		g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		// soundPending makes the music restart happen once per entry into the menu rather than on
		// every paint.
		if (this.soundOn && this.soundPending) {
			this.soundPending = false;
                        this.stopSound(6);
			this.playSound(0); }
		if (this.menuTextStrip == null) {
                    this.menuTextStrip = loadImage("/menu_text_strip.png");
                    this.textWidth = this.menuTextStrip.getWidth();
                    // An 84 px strip gives 84 / 6 = 14 px bands; band 3 covers rows 42 to 55 and
                    // is drawn at y 42 + 3 * 14 = 84.
                    this.stripHeight = this.menuTextStrip.getHeight()/ this.menuItems.length;  }
		if (selectionsImage == null) { selectionsImage = loadImage("/selections.png");
                    this.arrowWidth = 2 + selectionsImage.getWidth();
                }
		if (this.inGame) {drawImageClipped(g, this.menuX, this.menuY, this.menuTextStrip, 0, 0, this.textWidth, this.stripHeight);}
		drawImageClipped(g, this.menuX, this.menuY + this.menuSpacing, this.menuTextStrip, 0, this.stripHeight,this.textWidth, this.stripHeight);
		drawImageClipped(g, this.menuX, this.menuY + 2 * this.menuSpacing, this.menuTextStrip, 0, this.stripHeight * 2, this.textWidth, this.stripHeight);
		drawImageClipped(g, this.menuX, this.menuY + 3 * this.menuSpacing, this.menuTextStrip, 0, this.stripHeight * 3, this.textWidth, this.stripHeight);
		drawImageClipped(g, this.menuX, this.menuY + 4 * this.menuSpacing, this.menuTextStrip, 0, this.stripHeight * 4, this.textWidth, this.stripHeight);
		drawImageClipped(g, this.menuX, this.menuY + 5 * this.menuSpacing, this.menuTextStrip,0,this.stripHeight * 5, this.textWidth, this.stripHeight);
		// The arrow sits arrowWidth (its image width plus 2 px) left of the labels.
		switch(this.menuIndex) {
		case 0:
			g.drawImage(selectionsImage, this.menuX - this.arrowWidth,
					this.menuY, Graphics.TOP | Graphics.LEFT);
			break;
                        case 1:   g.drawImage( selectionsImage, this.menuX - this.arrowWidth, this.menuY + this.menuSpacing, Graphics.TOP | Graphics.LEFT); break;
                        case 2:   g.drawImage( selectionsImage, this.menuX - this.arrowWidth, this.menuY + 2 * this.menuSpacing, Graphics.TOP | Graphics.LEFT); break;
                        case 3:   g.drawImage( selectionsImage, this.menuX - this.arrowWidth, this.menuY + 3 * this.menuSpacing, Graphics.TOP | Graphics.LEFT); break;
                        case 4:   g.drawImage( selectionsImage, this.menuX - this.arrowWidth, this.menuY + 4 * this.menuSpacing, Graphics.TOP | Graphics.LEFT); break;
                        case 5:   g.drawImage( selectionsImage, this.menuX - this.arrowWidth,this.menuY + 5 * this.menuSpacing, Graphics.TOP | Graphics.LEFT); break;
                    }
                drawButton(BTN_SELECT,g);
	} /*drawMenu*/

	/**
	 * IDs accepted by drawButton; they are not band numbers in buttons.png.
	 */
	public static final int BTN_SELECT = 11;
	public static final int BTN_BACK = 10;
	public static final int BTN_DONE = 13;

	public static final int BTN_NEXT = 9;
	public static final int BTN_CHANGE = 8;
	public static final int BTN_ABACK = 12;

	// draws one soft-key label cut out of the buttons strip
	private void drawButton(int button,  Graphics g) {
		if (buttonsImage == null) {
                    buttonsImage = loadImage("/buttons.png");
                }
		// Bands per ID are BACK 0, SELECT 1, CHANGE 2, ABACK 4, NEXT 5 and DONE 6. Left labels sit
		// at buttonOffsetX + buttonMargin, while BACK and DONE sit at 128 minus the strip width
		// (88 for a 40 px strip); all share y 148.
		switch(button) {
		case BTN_CHANGE:
			drawImageClipped(g, buttonOffsetX + buttonMargin, 160 - bottomMargin - buttonMargin, buttonsImage, 0,
					buttonHeight * 2, buttonWidth, buttonHeight); break;
		case BTN_NEXT:
			drawImageClipped(g, buttonOffsetX + buttonMargin, 160 - bottomMargin - buttonMargin, buttonsImage, 0,
					buttonHeight * 5, buttonWidth, buttonHeight); break;
		case BTN_BACK:
			drawImageClipped(g, 128 - buttonsImage.getWidth()	- buttonMargin, 160 - bottomMargin - buttonMargin, buttonsImage,0, 0, buttonWidth, buttonHeight);break;
		case BTN_SELECT:
			drawImageClipped(g, buttonOffsetX + buttonMargin, 160 - bottomMargin - buttonMargin, buttonsImage, 0,
					buttonHeight, buttonWidth, buttonHeight);break;
		case BTN_ABACK:
			drawImageClipped(g, buttonOffsetX + buttonMargin, 160 - bottomMargin - buttonMargin, buttonsImage, 0,
					buttonHeight * 4, buttonWidth, buttonHeight); break;
		case BTN_DONE:
			drawImageClipped(g, 128 - buttonsImage.getWidth()- buttonMargin, 160 - bottomMargin - buttonMargin,buttonsImage, 0, buttonHeight * 6,buttonWidth, buttonHeight);break;

		}
	}

	/**
	 * Shows a clipWidth by clipHeight region of the image at (x, y) by clipping to that rectangle
	 * and drawing the whole image shifted back by the region's offset. For example, clipY 28 draws
	 * the image at y - 28, so its rows from 28 onward show.
	 */
	private static void drawImageClipped(Graphics g, int x, int y,
			Image image, int clipX, int clipY, int clipWidth,
			int clipHeight) {
		try {
			g.setClip(x, y, clipWidth, clipHeight);
			g.drawImage(image, x - clipX, y - clipY, Graphics.TOP | Graphics.LEFT);
			// Restores the full-screen clip so later draws are not confined to this rectangle.
			g.setClip(0, 0, 128, 160);
		} catch (Exception e) {
			log(new StringBuffer().append("exception: ").append(e).toString());
			e.printStackTrace();
		}
	}
        

  /**
   * f.bin holds a glyph count, then a 2-byte char and a width byte for each glyph, then a
   * length-prefixed block that is read and skipped. Offsets are running sums of widths, so widths
   * 3, 5 and 4 give offsets 0, 3 and 8.
   */
  private boolean loadFont( String resid) throws IOException {
        boolean result = false;
        try {
            // The path is absolute, so resolving it through the String class still reaches the
            // root resource.
            InputStream in = resid.getClass().getResourceAsStream(resid);
            DataInputStream dis = new DataInputStream(in);
            int len = dis.readInt();
            charTable = new char[len];
            charWidths = new byte[len];
            charOffsets = new int[len];
            for (int i = 0; i < len; i++) {

                charTable[i] = dis.readChar();
                charWidths[i] = dis.readByte();
            }
            int nameSize = dis.readInt();
            byte[] nameBuffer = new byte[nameSize];
            dis.read(nameBuffer, 0, nameBuffer.length);
            dis.close();
            try {
                fontImage = Image.createImage("/f.png");

            } catch (Exception e) {}
            // If f.png fails to load, the offsets stay 0 and fontHeight is unset, yet the method
            // still returns true once f.bin has been parsed.
            if(fontImage != null) {
                fontHeight = fontImage.getHeight();
                int xOffset = 0;
                for (int i = 0; i < len; i++) {
                    charOffsets[i] = xOffset;
                    xOffset += charWidths[i];
                }
            }
            result = true;
        } catch (Exception e) {   
        }
        
        return result;
    }

    /**
     * Looks up every char first, then draws glyphs left to right, advancing by each glyph's width;
     * chars missing from the table are skipped without advancing. With widths 3 and 5, the second
     * glyph lands at x + 3.
     */
    private  boolean drawText(String text, Graphics g, int x, int y) {
        boolean result = false;
        try {
            int[] indices = new int[text.length()];
            for (int chIdx = 0; chIdx < indices.length; chIdx++) {
                indices[chIdx] = indexOfChar(text.charAt(chIdx));
            }
            int textOffset = 0;
            for (int idx = 0; idx < indices.length; idx++) {
                int index = indices[idx];
                if(index != -1) {
                    drawImageClipped(g, x + textOffset, y, fontImage, charOffsets[index], 0, charWidths[index], fontHeight);
                    textOffset += charWidths[index];
                }
            }
            result = true;
        } catch (Exception e) {
        }
        return result;
        
    }
    
    /**
     * Linear scan that returns the index of the first matching glyph, or -1 when the char is
     * absent.
     */
    private int indexOfChar(char ch) {
        int index = 0;
        boolean found = false;
        while(!found && index<charTable.length) {
            if(charTable[index] == ch)
                found = true;
            else
                index ++;
        }
        if(!found)
            index = -1;
        return index;
    }

    /**
     * Splits str into lines of at most 34 chars, breaking at the last space in each 34-char
     * window, or else cutting after 33 chars and adding a hyphen. rtype picks the x position and
     * whether lines step down, and the result is always false.
     */
    public final boolean drawWrappedText(String str, Graphics g, int rtype, int y) {
        final int LW = 34;
        int numParts = 0;
        int spaceInLine = 0, spaceInText = 0;
        int i = 0, lastLine = 0, wrap = 1;
        lineCount = 0;
        int ypos = y;
        maxLines = 10;
        char[] charStr = new char[LW];
        char[] newStr = new char[LW];

        try {
            while (true) {
                for (int k = 0; k < LW; k++) {

                    // Reaching the end of str marks the last line (lastLine = 1), holding numParts
                    // characters; the outer loop stops after drawing it. An empty string still
                    // counts as one blank line.
                    if (i > str.toCharArray().length - 1) {
                        numParts = k;
                        lastLine = 1;
                        break;
                    }
                    charStr[k] = str.charAt(i);
                    // The latest space in the window wins, since each later match overwrites
                    // spaceInLine and spaceInText.
                    if (charStr[k] == 32) {
                        spaceInLine = k;
                        spaceInText = i;
                        wrap = 1;
                    }
                    i++;
                }
                if (lastLine==1) {
                    for (int k = 0; k < numParts; k++) {
                        newStr[k] = charStr[k];
                    }
                } else {
                    // Breaking at the space keeps the chars before it and resumes right after it.
                    // With the last space at index 29 of a 40-char string, line one is chars 0 to
                    // 28 and line two starts at 30.
                    if (wrap==1) {
                        for (int k = 0; k < (spaceInLine); k++) {
                            newStr[k] = charStr[k];
                        }
                        i = spaceInText + 1;
                    } else {
                        // With no space since the last break, the line keeps 33 chars and gets a
                        // hyphen in place of the 34th. i steps back one so that 34th char opens
                        // the next line.
                        for (int k = 0; k < LW - 1; k++) {
                            newStr[k] = charStr[k];
                        }
                        newStr[LW - 1] = '-';
                        i--;
                    }
                }

                // newStr is refilled with spaces after each line so shorter lines stay padded.
                // trim then strips that padding and the NUL chars newStr starts with, since
                // String.trim drops every char up to U+0020.
                String padded = new String(newStr);
                for (int k = 0; k < LW; k++) {
                    newStr[k] = 32;
                }
                lineCount++;
                String line = padded.trim();
             
                if (lineCount > maxLineCount) {
                    maxLineCount = lineCount;
                }
                // Cases 0 to 7 draw only lines numbered above scrollOffset and below maxLines, so
                // at most 9 lines when scrollOffset is 0, each 12 px below the last. Cases 8, 9
                // and 11 to 16 draw every line at the same y, and case 10 steps down without that
                // window.
                switch (rtype) {
                    case 0: {
                        if (lineCount > scrollOffset && lineCount < maxLines) {
                            // x depends on the screen: 36 in state 5, 16 for subStates 0, 3 and 4
                            // elsewhere, and 25 otherwise.
                            if (state == 5) {
                                drawText(line, g, 36, ypos);
                            } else if (subState == 0 || subState == 4 || subState == 3) {
                                drawText(line, g, 16, ypos);
                            } else {
                                drawText(line, g, 25, ypos);
                            }
                            ypos += 12;
                        }
                        break;
                    }
                    case 1: {
                        if (lineCount > scrollOffset && lineCount < maxLines) {
                            drawText(line, g, 15, ypos);
                            ypos += 12;
                        }
                        break;
                    }
                    case 2: {
                        if (lineCount > scrollOffset && lineCount < maxLines) {
                            // Centering assumes about 5 px per char; a 10-char line gives (128 -
                            // 50) / 2 + 20 = 59.
                            drawText(line, g, (128 - 5 * line.length()) / 2 + 20, ypos);
                            ypos += 12;
                        }
                        break;
                    }
                    case 3: {
                        if (lineCount > scrollOffset && lineCount < maxLines) {
                            drawText(line, g, (128 - 5 * line.length()) / 2, ypos);
                            ypos += 12;
                        }
                        break;
                    }
                    case 4: {
                        if (lineCount > scrollOffset && lineCount < maxLines) {
                            drawText(line, g, 30, ypos);
                            ypos += 12;
                        }
                        break;
                    }
                    case 5: {
                        if (lineCount > scrollOffset && lineCount < maxLines) {
                            drawText(line, g, (128 - 5 * line.length()) / 2 + 15, ypos);
                            ypos += 12;
                        }
                        break;
                    }
                    case 6: {
                        if (lineCount > scrollOffset && lineCount < maxLines) {
                            drawText(line, g, 23, ypos);
                            ypos += 12;
                        }
                        break;
                    }
                    case 7: {
                        if (lineCount > scrollOffset && lineCount < maxLines) {
                            drawText(line, g, 45, ypos);
                            ypos += 12;
                        }
                        break;
                    }
                    case 8: {
                        drawText(line, g, 50, ypos);
                        break;
                    }
                    case 9: {
                        drawText(line, g,  81, ypos);
                        break;
                    }
                    case 10: {
                        drawText(line, g, (128 - 5 * line.length()) / 2 + 25, ypos);
                        ypos += 12;
                        break;
                    }
                    case 11: {
                        drawText(line, g, 11, ypos);

                        break;
                    }
                    case 12: {
                        drawText(line, g, 26, ypos);

                         break;
                    }
                    case 13: {
                        drawText(line, g, 68, ypos);
                         break;
                    }
                    case 14: {
                        drawText(line, g, 36, ypos);
                         break;
                    }
                    case 15: {
                        drawText(line, g, 46, ypos);
                        break;
                    }
                     case 16: {
                        drawText(line, g, (128 - 5 * line.length()) / 2 + 14, ypos);
                        break;
                    }
                }
                if (lastLine==1) {
                    break;
                }
                // wrap is cleared after each line, so the next window breaks at a space only if it
                // finds one of its own.
                wrap=0;
            }
        } catch (Exception e) {
        }
        return false;
    }

                    /**
                     * Uses the same splitting as drawWrappedText with two layouts: rtype 0 centers
                     * at 5 px per char plus 28, and rtype 1 starts at the given x. Exceptions are
                     * printed and the result is always false.
                     */
                    private boolean drawWrappedLines(String str, Graphics g, int rtype,int x, int y) {
        int numParts = 0;
        int spaceInLine = 0, spaceInText = 0;
        int i = 0, lastLine = 0, wrap = 1;
        lineCount = 0;
        int posY = y;
        int posX=x;
        final int LW = 34;
        char[] charStr = new char[LW];
        char[] newStr = new char[LW];
        maxLines = 10;
        try {
            while (true) {
                for (int k = 0; k < LW; k++) {

                    if (i > str.toCharArray().length - 1) {
                        numParts = k;
                        lastLine = 1;
                        break;
                    }
                    charStr[k] = str.charAt(i);
                    if (charStr[k] == 32) {
                        spaceInLine = k;
                        spaceInText = i;
                        wrap = 1;
                    }
                    i++;
                }
                if (lastLine == 1) {
                    for (int k = 0; k < numParts; k++) {
                        newStr[k] = charStr[k];
                    }
                } else {
                    if (wrap==1) {
                        for (int k = 0; k < (spaceInLine); k++) {
                            newStr[k] = charStr[k];
                        }
                        i = spaceInText + 1;
                    } else {
                        for (int k = 0; k < LW - 1; k++) {
                            newStr[k] = charStr[k];
                        }
                        newStr[LW - 1] = '-';
                        i--;
                    }
                }

                String padded = new String(newStr);
                for (int k = 0; k < LW; k++) {
                    newStr[k] = 32;
                }
                lineCount++;
                String line = padded.trim();
                if (lineCount > maxLineCount) {
                    maxLineCount = lineCount;
                }
                switch (rtype) {
                    case 0:
                        if (lineCount > scrollOffset && lineCount < maxLines) {
                            // A 13-char line gives (128 - 65) / 2 + 28 = 59.
                            drawText(line, g, (128 - 5 * line.length()) / 2+28, posY);
                            posY += 12;
                        }
                        break;
                    case 1:
                        if (lineCount > scrollOffset && lineCount < maxLines) {
                          drawText(line, g, posX, posY);
                            posY += 12;
                        }
                        break;
                }
                if (lastLine == 1) {
                    break;
                }
                wrap = 0;
            }
        } catch (Exception e) {
            System.out.println("exception in textBreak " +e.toString());
        }

        return false;
    }


    }
