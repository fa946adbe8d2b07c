/*
 * Runs a pool game with two ball groups and a black. A game thread in run calls render(null) about
 * every 66 ms to advance aiming, the power swing, ball movement and the rules, while paint calls
 * render with a Graphics to draw that state; render is synchronized, so the two never overlap.
 * Balls, cushions, pockets and the cue are int rows in 16.16 table units, copied into pixel rows
 * by updateSprite using rotation and zoom. The mode field holds the phase of a turn, keys holds
 * the buttons set by keyPressed, and computeShot picks angle and power whenever the computer is to
 * play.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * All coordinates are 16.16 fixed point. Angles are fixed-point radians:
 * 205887 is pi and 411774 is 2 * pi.
 *
 * Shape rows: {type, color, x1, y1, x2 or width, y2 or height, ...}.
 * Ball rows additionally keep the velocity in [8], [9] and the step still
 * to be taken this frame in [10], [11]; [1] is the ball's group
 * (0 = black, 1 and 2 = colours, 3 = cue ball).
 * Player rows: {controller (1 = computer), group, shots left}.
 */
public final class PoolCanvas
  extends SoundCanvas
  implements Runnable
{
  /**
   * Group choice icons for mode 5, indexed by group (1 or 2) and then by iconSize - 3;
   * loadResources fills only those two slots, at index 17 because iconSize is 20.
   */
  private Image[][] choiceImages;
  /**
   * When the status area is redrawn, the width of the entry at currentPlayer + 1 decides where the
   * group sprites go; the three entries cover currentPlayer 0 and 1.
   */
  private Image[] statusIcons;
  /**
   * Frames of the coin toss animation. The loop steps coinFrame through them one per frame, and on
   * fire the frame is rounded down to even, so each consecutive pair of frames stands for one side
   * compared with coinSide.
   */
  private Image[] coinFrames;
  /**
   * Off-screen copy of the background. It is repainted from gameBackground only when
   * backgroundDirty is set; every other paint just copies it to the screen before balls and cue
   * are drawn over it.
   */
  private Image backBuffer;
  private Image statusImage;
  private Image statusPanel;
  private Graphics backGraphics;
  private Graphics statusGraphics;
  /**
   * Sent to the command listener after the coin toss has chosen the first player and the game loop
   * has been told to stop.
   */
  public static final Command coinTossCommand = new Command("", Command.SCREEN, 1);
  /**
   * run keeps looping only while this field is the running thread, so storing a new thread here
   * makes any older loop leave at its next check.
   */
  private Thread gameThread;
  /**
   * Loop flag for run; hideNotify clears it, and startGame and showNotify set it before starting a
   * thread.
   */
  private boolean running;
  private boolean showFps;
  /**
   * Time the current frame began; at the end of the frame the same field is overwritten with the
   * milliseconds left to sleep.
   */
  private long frameStart;
  private static final int FIXED_ONE = FixedMath.toFixed(1);
  /**
   * Table sizes and spots below are filled in the static block. Spots such as RACK_X are measured
   * from the table's own corner, so every use adds tableOffsetX or tableOffsetY.
   */
  private static final int BALL_RADIUS;
  private static final int BALL_DIAMETER;
  private static final int POCKET_RADIUS;
  private static final int POCKET_DIAMETER;
  private static final int POCKET_INSET_X;
  private static final int POCKET_INSET_Y;
  private static final int TABLE_WIDTH;
  private static final int TABLE_HEIGHT;
  private static final int BORDER_X;
  private static final int BORDER_Y;
  private static final int BORDER_WIDTH;
  private static final int BORDER_HEIGHT;
  private static final int FRAME_INSET_X;
  private static final int FRAME_INSET_Y;
  private static final int FRAME_WIDTH;
  private static final int FRAME_HEIGHT;
  private static final int RACK_X;
  private static final int RACK_Y;
  private static final int BREAK_LINE_X;
  private static final int BREAK_LINE_TOP_Y;
  private static final int CUE_START_X;
  private static final int CUE_START_Y;
  private static final int CUE_LENGTH;
  /**
   * Zoom change per frame while a zoom key is held; its negative is also the speed of the
   * automatic zoom-out that starts with each shot.
   */
  private static final int ZOOM_STEP = FixedMath.parseFixed("0.1");
  /**
   * Each mode 3 update takes FRICTION / 15 off the speed of every moving ball; computeShot uses
   * the same figure to predict how fast a ball must start to roll a given distance.
   */
  private static final int FRICTION = FixedMath.parseFixed("0.5");
  /**
   * A ball slower than MIN_SPEED / 15 per frame is stopped at once, so a shot ends once all speeds
   * fall below it; computeShot treats it as the speed a ball still has on arrival.
   */
  private static final int MIN_SPEED = FixedMath.parseFixed("2.5");
  // per rotation: {coordinate index, sign} pairs used to move the cue ball in hand
  private static final int[][] MOVE_OFFSETS;
  /**
   * Static so that the static helpers wrapText and drawClipped can use the screen size; the
   * constructor sets both from getWidth and getHeight.
   */
  public static int screenWidth;
  private int centerX;
  public static int screenHeight;
  private int centerY;
  private int iconSize;
  /**
   * The world is a square whose side is the table's longer side, 165 units, so a quarter turn
   * about its centre keeps the whole table inside the same square.
   */
  private int worldWidth;
  private int worldHeight;
  private int worldCenterX;
  private int worldCenterY;
  /**
   * Shift that centres the table in the square world: 0 across and (165 - 100) / 2 = 32.5 units
   * down.
   */
  private int tableOffsetX;
  private int tableOffsetY;
  private int viewX;
  private int viewY;
  /**
   * Point shown at the view anchor, in turned but unzoomed units, that is a pixel position divided
   * by zoom; each update clamps it so the view stays inside the world.
   */
  private int cameraX;
  private int cameraY;
  /**
   * Camera as it was at the start of the current update; the rotate methods start from it, and a
   * difference from it at the end of the update marks the background dirty.
   */
  private int prevCameraX;
  private int prevCameraY;
  private int zoom;
  /**
   * Zoom added every frame until setZoom reaches a limit and sets it back to 0; a shot sets it to
   * -ZOOM_STEP so the view zooms out while the balls roll.
   */
  private int zoomSpeed;
  /**
   * Lowest zoom, at which the table's long side spans the screen's long side; maxZoom is the zoom
   * that makes a ball 20 pixels across.
   */
  private int minZoom;
  private int maxZoom;
  /**
   * Quarter turns 0 to 3 applied by screenX and screenY; the constructor picks 3 for portrait
   * screens and 0 otherwise, and keys 7 and 8 turn it.
   */
  private int rotation;
  /**
   * Phase of play. When run starts, -1 racks a new game and -3 restores savedState; in the loop 1
   * is aiming, 2 the power swing, 3 moving balls, 4 placing the cue ball and 5 choosing a group.
   */
  public int mode;
  /**
   * Aim direction in fixed-point radians, kept from 0 up to but not including 411774; x grows with
   * its cosine and y with its sine.
   */
  public int cueAngle;
  /**
   * Frames the aim has kept turning; the step per frame is (aimRepeat / 7 + 1) * 571, so turning
   * speeds up every 7 frames.
   */
  private int aimRepeat;
  private int powerBarX;
  private int powerBarY;
  private int powerBarWidth;
  private int powerBarHeight;
  private int powerStep;
  /**
   * Power level in mode 2, swinging between 0 and 15; a shot's speed is TABLE_WIDTH * power / 15.
   */
  public int power;
  private int powerDelta;
  public int currentPlayer;
  public int gameState;
  public int menuState;
  public int myPlayerId;
  public boolean needsRefresh;
  /**
   * Group of the first ball the cue ball touches in a shot. It is set to 3 when the shot starts,
   * which the rules read as no contact at all and so a foul.
   */
  public int firstContactGroup;
  private int coinFrame;
  /**
   * Compared with coinFrame / 2: a match gives the first turn to player 0, anything else to player
   * 1.
   */
  private int coinSide;
  /**
   * Computer's planned {angle, power level} from computeShot, or null when a person plays. Mode 1
   * turns the cue to the angle and mode 2 shoots when the swinging power equals the level.
   */
  private int[] aiShot;
  /**
   * Table shapes in table units: an outer shape, two nested rectangles, six circles at the pocket
   * spots, the break line and a 180 degree arc five ball diameters across centred on it.
   */
  private int[][] tableShapes;
  private int[][] tableShapesScreen;
  /**
   * Pocket areas used for potting. Their size is POCKET_DIAMETER - BALL_DIAMETER, so when
   * collideBalls adds a ball's size and halves the sum the reach is exactly POCKET_RADIUS: (9.2 +
   * 0.8) / 2 = 5.0 units from the pocket centre.
   */
  private int[][] pockets;
  /**
   * Index 0 is the cue ball and, in a new rack, index 5 is the black. A potted ball's slot becomes
   * null, and each ball keeps its index for the whole game because the sprite drawn for it depends
   * on that index.
   */
  public int[][] balls;
  private int[][] ballsScreen;
  /**
   * One line row from the cue ball outwards; aiming points it CUE_LENGTH along cueAngle, while the
   * power swing moves it behind the ball.
   */
  private int[][] cue;
  private int[][] cueScreen;
  /**
   * Eighteen straight cushion segments around the playing area, broken at the six pockets; the
   * constructor adds each segment's length, unit direction and unit normal in slots 6 to 10.
   */
  private int[][] cushions;
  private int[][] cushionsScreen;
  /**
   * Must be set up before a game starts, since the rack code only writes the breaker's shot count.
   */
  public int[][] players;
  /**
   * Held button flags: 0 to 3 move up, down, left and right, 4 is fire, 5 and 6 turn the aim, 7
   * and 8 rotate the view, 9 and 10 zoom in and out. Fire and rotation flags are cleared by the
   * update that uses them.
   */
  private boolean[] keys;
  private boolean statusDirty;
  private boolean backgroundDirty;
  private boolean coinTossActive;
  /**
   * Read once gameOver is set: true means the player whose turn it was wins with the black, false
   * means that player loses.
   */
  private boolean blackPotted;
  /**
   * Set by the rules after a shot; the loop then shows the result, waits 5 seconds and returns to
   * the menu.
   */
  private boolean gameOver;
  /**
   * Shown when showFps is set: each paint adds FIXED_ONE to fpsAccumulator, and every 15 loop
   * frames the sum is divided by the seconds since fpsLast.
   */
  private int fps;
  private int fpsFrames;
  private int fpsAccumulator;
  private long fpsNow;
  private long fpsLast;
  public String[] messageLines;
  private Font messageFont;
  private int messageY;
  /**
   * Frames since the last message. While it is below 30 the loop skips game updates, so each
   * message pauses play for 30 frames, about 2 seconds at 66 ms per frame; starting at 30 means no
   * pause at launch.
   */
  private int messageTimer = 30;
  private Vector pocketedBalls;
  /**
   * Saved game read by run when mode is -3; its layout is the order of the reads there.
   */
  public byte[] savedState;
  /**
   * Each ball has a row of ballSheet with five animation frames of spriteWidth pixels across; the
   * cue ball uses the first frame of row 15.
   */
  public static Image ballSheet;
  /**
   * Scratch arrays overwritten by every collideBalls call: relative step and relative position
   * with their lengths in slot 2, and a unit direction. Their contents hold only until the next
   * call.
   */
  private int[] relativeMotion;
  private int[] relativePosition;
  private int[] direction;
  public Image gameBackground;
  public MenuCanvas menuCanvas;
  private String[] ds;
  public String[] languageStrings;
  /**
   * Animation frame 0 to 4 of each coloured ball, named by ball index; a frame advances only on a
   * paint where that ball's screen x differs from the previous paint.
   */
  public int ballFrame1;
  public int ballFrame2;
  public int ballFrame6;
  public int ballFrame7;
  public int ballFrame9;
  public int ballFrame13;
  public int ballFrame15;
  public int ballFrame3;
  public int ballFrame4;
  public int ballFrame8;
  public int ballFrame10;
  public int ballFrame11;
  public int ballFrame12;
  public int ballFrame14;
  public int blackBallFrame;
  public int ballLastX1;
  public int ballLastX2;
  public int ballLastX6;
  public int ballLastX7;
  public int ballLastX9;
  public int ballLastX13;
  public int ballLastX15;
  public int ballLastX3;
  public int ballLastX4;
  public int ballLastX8;
  public int ballLastX10;
  public int ballLastX11;
  public int ballLastX12;
  public int ballLastX14;
  public int blackBallLastX;
  /**
   * Pixel size of one ball frame; rows of ballSheet are also addressed in multiples of
   * spriteWidth, so a row is spriteWidth pixels high.
   */
  public int spriteWidth;
  public int spriteHeight;
  public int statusOffset;
  public int statusTopY;
  public int statusBottomY;

  static
  {
    // Row k is the move for key k (up, down, left, right in keys order); the pair at rotation * 2
    // gives the ball slot to change (2 is x, 3 is y) and its sign. For rotation 3, key 0 gives
    // slot 2 with +1, and since screenY falls as x rises there, the ball still moves up the
    // screen.
    MOVE_OFFSETS = new int[][] { { 3, -1, 2, -1, 3, 1, 2, 1 }, { 3, 1, 2, 1, 3, -1, 2, -1 }, { 2, -1, 3, 1, 2, 1, 3, -1 }, { 2, 1, 3, -1, 2, -1, 3, 1 } };
    // The table is 165 by 100 units; every other size below follows from these and the ball and
    // pocket sizes.
    TABLE_WIDTH = FixedMath.toFixed(165);
    TABLE_HEIGHT = FixedMath.toFixed(100);
    // Balls are 4.6 units in radius (9.2 across) and pockets 5.0 (10 across).
    BALL_RADIUS = FixedMath.parseFixed("4.6");
    BALL_DIAMETER = BALL_RADIUS * 2;
    POCKET_RADIUS = FixedMath.parseFixed("5.0");
    POCKET_DIAMETER = POCKET_RADIUS * 2;
    // Pocket centres lie 7.5 units in from the table edge, one and a half pocket radii.
    POCKET_INSET_X = POCKET_RADIUS / 2 * 3;
    POCKET_INSET_Y = POCKET_RADIUS / 2 * 3;
    BORDER_X = FixedMath.toFixed(5);
    BORDER_Y = FixedMath.toFixed(5);
    BORDER_WIDTH = TABLE_WIDTH - BORDER_X * 2;
    BORDER_HEIGHT = TABLE_HEIGHT - BORDER_Y * 2;
    // The playing area starts 14 units in on each side, leaving 137 by 72 units; balls and
    // cushions work inside it.
    FRAME_INSET_X = FixedMath.toFixed(14);
    FRAME_INSET_Y = FixedMath.toFixed(14);
    FRAME_WIDTH = TABLE_WIDTH - FRAME_INSET_X * 2;
    FRAME_HEIGHT = TABLE_HEIGHT - FRAME_INSET_Y * 2;
    // The middle of the rack lies a quarter of the playing length from the far end: 14 + 137 -
    // 34.25 = 116.75 units across and 14 + 36 = 50 down.
    RACK_X = FRAME_INSET_X + FRAME_WIDTH - FRAME_WIDTH / 4;
    RACK_Y = FRAME_INSET_Y + FRAME_HEIGHT / 2;
    // The break line and the cue ball's start spot lie a fifth of the playing length past the near
    // edge, 14 + 27.4 = 41.4 units across.
    BREAK_LINE_X = FRAME_INSET_X + FRAME_WIDTH / 5;
    BREAK_LINE_TOP_Y = FRAME_INSET_Y;
    CUE_START_X = FRAME_INSET_X + FRAME_WIDTH / 5;
    CUE_START_Y = FRAME_INSET_Y + FRAME_HEIGHT / 2;
    CUE_LENGTH = TABLE_WIDTH / 2;
  }

  /**
   * Builds the table geometry, picks rotation and zoom limits from the screen size, and reads
   * texts from /lang; balls, cue and players are set up later by run, and images by loadResources.
   */
  public PoolCanvas(MenuCanvas menuCanvas)
  {
    byte[][] byteTable = { { 2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 27, 24, 70, 4, -32, 86, 5, -96, 98, 0, 0 },
        { 2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 27, 24, 98, 5, -96, 86, 4, -32, 70, 0, 0 },
        { 2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 27, 24, 69, -123, 96, 90, 6, 32, -94, 44, 65, 22, 0, 0 },
        { 2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 27, 20, -125, 12, 0, 0 },
        { 2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 27, 32, 86, 0, 0 },
        { 2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 27, 20, -94, -84, 0, 0 } };
    this.ballLastX1 = 0;
    ballLastX2 = 0;
    ballLastX6 = 0;
    ballLastX7 = 0;
    ballLastX9 = 0;
    ballLastX13 = 0;
    ballLastX15 = 0;
    ballLastX3 = 0;
    ballLastX4 = 0;
    ballLastX8 = 0;
    ballLastX10 = 0;
    ballLastX11 = 0;
    ballLastX12 = 0;
    ballLastX14 = 0;
    blackBallLastX = 0;
    spriteWidth = 9;
    spriteHeight = 9;
    statusOffset = 0;
    this.menuCanvas = menuCanvas;
    showFps = false;
    this.pocketedBalls = new Vector();
    this.relativeMotion = new int[3];
    this.relativePosition = new int[3];
    this.direction = new int[2];
    // The sound setting is copied from the menu here and again at the start of every run call, so
    // a change in the menu is picked up when the game thread starts again.
    if (this.menuCanvas.soundOn)
    {
      System.out.println("setting issoundon true");
      SoundCanvas.setSoundOn(true);
    }
    else
    {
      System.out.println("setting issoundon false");
      SoundCanvas.setSoundOn(false);
    }
    screenWidth = getWidth();
    screenHeight = getHeight();
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;
    // On a portrait screen the quarter turn 3 lays the table's long side along the screen's
    // height.
    if (screenWidth < screenHeight) {
      rotation = 3;
    } else {
      rotation = 0;
    }
    // Fits the 165-unit side into the screen's long side plus one pixel. For a 128 by 160 screen:
    // rotation 3 and minZoom = 161 / 165, about 0.976 pixels per unit.
    if (rotation == 3) {
      minZoom = FixedMath.fixedDiv(FixedMath.toFixed(screenHeight + 1), Math.max(TABLE_HEIGHT, TABLE_WIDTH));
    } else {
      minZoom = FixedMath.fixedDiv(FixedMath.toFixed(screenWidth + 1), Math.max(TABLE_HEIGHT, TABLE_WIDTH));
    }
    // At maxZoom a ball is 20 pixels wide: 20 / 9.2 is about 2.17 pixels per unit.
    maxZoom = FixedMath.fixedDiv(FixedMath.toFixed(20), BALL_DIAMETER);
    worldWidth = Math.max(TABLE_HEIGHT, TABLE_WIDTH);
    worldHeight = Math.max(TABLE_HEIGHT, TABLE_WIDTH);
    worldCenterX = (worldWidth / 2);
    worldCenterY = (worldHeight / 2);
    tableOffsetX = ((worldWidth - TABLE_WIDTH) / 2);
    tableOffsetY = ((worldHeight - TABLE_HEIGHT) / 2);
    powerBarWidth = 5;
    powerBarHeight = 65;
    powerBarX = 110;
    powerBarY = 65;
    powerStep = (powerBarHeight / 12);
    keys = new boolean[11];
    // Rows follow the layout at the top: type 4 carries two extra sizes in slots 6 and 7, type 2
    // rows are corner rectangles, type 6 rows are circles with size and 0 to 360 degrees, type 0
    // is the break line and type 5 an arc from 90 degrees.
    tableShapes = new int[][] { { 4, 6634511, tableOffsetX, tableOffsetY, tableOffsetX + TABLE_WIDTH, tableOffsetY + TABLE_HEIGHT, BALL_DIAMETER * 2, BALL_DIAMETER * 2 },
        { 2, 34816, tableOffsetX + BORDER_X, tableOffsetY + BORDER_Y, tableOffsetX + BORDER_X + BORDER_WIDTH, tableOffsetY + BORDER_Y + BORDER_HEIGHT },
        { 2, 26112, tableOffsetX + FRAME_INSET_X, tableOffsetY + FRAME_INSET_Y, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT },
        { 6, 0, tableOffsetX + POCKET_INSET_X, tableOffsetY + POCKET_INSET_Y, POCKET_DIAMETER, POCKET_DIAMETER, 0, 360, 0, 0, 0, 0 },
        { 6, 0, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2, tableOffsetY + POCKET_INSET_Y, POCKET_DIAMETER, POCKET_DIAMETER, 0, 360, 0, 0, 0, 0 },
        { 6, 0, tableOffsetX + FRAME_INSET_X * 2 + FRAME_WIDTH - POCKET_INSET_X, tableOffsetY + POCKET_INSET_Y, POCKET_DIAMETER, POCKET_DIAMETER, 0, 360, 0, 0, 0, 0 },
        { 6, 0, tableOffsetX + POCKET_INSET_X, tableOffsetY + FRAME_INSET_Y * 2 + FRAME_HEIGHT - POCKET_INSET_Y, POCKET_DIAMETER, POCKET_DIAMETER, 0, 360, 0, 0, 0, 0 },
        { 6, 0, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2, tableOffsetY + FRAME_INSET_Y * 2 + FRAME_HEIGHT - POCKET_INSET_Y, POCKET_DIAMETER, POCKET_DIAMETER, 0, 360, 0, 0, 0, 0 },
        { 6, 0, tableOffsetX + FRAME_INSET_X * 2 + FRAME_WIDTH - POCKET_INSET_X, tableOffsetY + FRAME_INSET_Y * 2 + FRAME_HEIGHT - POCKET_INSET_Y, POCKET_DIAMETER, POCKET_DIAMETER, 0, 360, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + BREAK_LINE_X, tableOffsetY + BREAK_LINE_TOP_Y, tableOffsetX + BREAK_LINE_X, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT },
        { 5, 0, tableOffsetX + BREAK_LINE_X, tableOffsetY + CUE_START_Y, BALL_DIAMETER * 5, BALL_DIAMETER * 5, 90, 180 } };
    // Pixel rows only get type and colour here; updateSprite fills the rest on every zoom or
    // rotation change.
    tableShapesScreen = new int[tableShapes.length][];
    for (int i = 0; i < tableShapesScreen.length; i++)
    {
      tableShapesScreen[i] = new int[tableShapes[i].length];
      tableShapesScreen[i][0] = tableShapes[i][0];
      tableShapesScreen[i][1] = tableShapes[i][1];
    }
    // Pocket areas at the same six spots as the drawn pockets: corners 7.5 units in, middle
    // pockets at half the playing length.
    pockets = new int[][] { { 6, 16777215, tableOffsetX + POCKET_INSET_X, tableOffsetY + POCKET_INSET_Y, POCKET_DIAMETER - BALL_DIAMETER, POCKET_DIAMETER - BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
        { 6, 16777215, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2, tableOffsetY + POCKET_INSET_Y, POCKET_DIAMETER - BALL_DIAMETER, POCKET_DIAMETER - BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
        { 6, 16777215, tableOffsetX + FRAME_INSET_X * 2 + FRAME_WIDTH - POCKET_INSET_X, tableOffsetY + POCKET_INSET_Y, POCKET_DIAMETER - BALL_DIAMETER, POCKET_DIAMETER - BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
        { 6, 16777215, tableOffsetX + POCKET_INSET_X, tableOffsetY + FRAME_INSET_Y * 2 + FRAME_HEIGHT - POCKET_INSET_Y, POCKET_DIAMETER - BALL_DIAMETER, POCKET_DIAMETER - BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
        { 6, 16777215, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2, tableOffsetY + FRAME_INSET_Y * 2 + FRAME_HEIGHT - POCKET_INSET_Y, POCKET_DIAMETER - BALL_DIAMETER, POCKET_DIAMETER - BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
        { 6, 16777215, tableOffsetX + FRAME_INSET_X * 2 + FRAME_WIDTH - POCKET_INSET_X, tableOffsetY + FRAME_INSET_Y * 2 + FRAME_HEIGHT - POCKET_INSET_Y, POCKET_DIAMETER - BALL_DIAMETER, POCKET_DIAMETER - BALL_DIAMETER, 0, 360, 0, 0, 0, 0 } };
    // offset of a pocket mouth along the 45 degree diagonal
    int cornerOffset = FixedMath.fixedMul(POCKET_RADIUS, FixedMath.fixedSin(51471));
    // Segments run around the playing area clockwise on screen, starting at the top left pocket:
    // each pocket mouth has two short slanted pieces from the pocket circle to the frame edge,
    // joined by long straight rails.
    cushions = new int[][] { { 0, 0, tableOffsetX + POCKET_INSET_X + cornerOffset, tableOffsetY + POCKET_INSET_Y - cornerOffset, tableOffsetX + FRAME_INSET_X + POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X + POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2 - POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2 - POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2 - cornerOffset, tableOffsetY + POCKET_INSET_Y - cornerOffset, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2 + cornerOffset, tableOffsetY + POCKET_INSET_Y - cornerOffset, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2 + POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2 + POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH - POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH - POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y, tableOffsetX + FRAME_INSET_X * 2 + FRAME_WIDTH - POCKET_INSET_X - cornerOffset, tableOffsetY + POCKET_INSET_Y - cornerOffset, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X * 2 + FRAME_WIDTH - POCKET_INSET_X + cornerOffset, tableOffsetY + POCKET_INSET_Y + cornerOffset, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH, tableOffsetY + FRAME_INSET_Y + POCKET_DIAMETER, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH, tableOffsetY + FRAME_INSET_Y + POCKET_DIAMETER, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT - POCKET_DIAMETER, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT - POCKET_DIAMETER, tableOffsetX + FRAME_INSET_X * 2 + FRAME_WIDTH - POCKET_INSET_X + cornerOffset, tableOffsetY + FRAME_INSET_Y * 2 + FRAME_HEIGHT - POCKET_INSET_Y - cornerOffset, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X * 2 + FRAME_WIDTH - POCKET_INSET_X - cornerOffset, tableOffsetY + FRAME_INSET_Y * 2 + FRAME_HEIGHT - POCKET_INSET_Y + cornerOffset, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH - POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH - POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2 + POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2 + POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2 + cornerOffset, tableOffsetY + FRAME_INSET_Y * 2 + FRAME_HEIGHT - POCKET_INSET_Y + cornerOffset, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2 - cornerOffset, tableOffsetY + FRAME_INSET_Y * 2 + FRAME_HEIGHT - POCKET_INSET_Y + cornerOffset, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2 - POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X + FRAME_WIDTH / 2 - POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT, tableOffsetX + FRAME_INSET_X + POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X + POCKET_DIAMETER, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT, tableOffsetX + POCKET_INSET_X + cornerOffset, tableOffsetY + FRAME_INSET_Y * 2 + FRAME_HEIGHT - POCKET_INSET_Y + cornerOffset, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + POCKET_INSET_X - cornerOffset, tableOffsetY + FRAME_INSET_Y * 2 + FRAME_HEIGHT - POCKET_INSET_Y - cornerOffset, tableOffsetX + FRAME_INSET_X, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT - POCKET_DIAMETER, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X, tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT - POCKET_DIAMETER, tableOffsetX + FRAME_INSET_X, tableOffsetY + FRAME_INSET_Y + POCKET_DIAMETER, 0, 0, 0, 0, 0 },
        { 0, 0, tableOffsetX + FRAME_INSET_X, tableOffsetY + FRAME_INSET_Y + POCKET_DIAMETER, tableOffsetX + POCKET_INSET_X - cornerOffset, tableOffsetY + POCKET_INSET_Y + cornerOffset, 0, 0, 0, 0, 0 } };
    // [6] length, [7], [8] unit direction, [9], [10] unit normal
    for (int i = 0; i < cushions.length; i++)
    {
      cushions[i][6] = FixedMath.fixedSqrt(FixedMath.fixedMul(cushions[i][4] - cushions[i][2], cushions[i][4] - cushions[i][2]) + FixedMath.fixedMul(cushions[i][5] - cushions[i][3], cushions[i][5] - cushions[i][3]));
      cushions[i][7] = FixedMath.fixedDiv(cushions[i][4] - cushions[i][2], cushions[i][6]);
      cushions[i][8] = FixedMath.fixedDiv(cushions[i][5] - cushions[i][3], cushions[i][6]);
      // The normal is the direction turned a quarter, (-dy, dx). As segments run clockwise on
      // screen, the top rail goes left to right with direction (1, 0) and normal (0, 1), into the
      // playing area; collideCushion relies on distances along the normal being positive on the
      // table side.
      cushions[i][9] = (-cushions[i][8]);
      cushions[i][10] = cushions[i][7];
    }
    cushionsScreen = new int[cushions.length][6];
    for (int i = 0; i < cushionsScreen.length; i++)
    {
      cushionsScreen[i][0] = cushions[i][0];
      cushionsScreen[i][1] = cushions[i][1];
    }
    try
    {
      // /lang is read strictly in order: a byte, a counted list into languageStrings, two bytes, a
      // byte and a string that are skipped, a second counted list, two skipped strings, a counted
      // list kept only locally, and last counted pairs of a style byte and a text.
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/lang"));
      stream.readByte();
      languageStrings = new String[stream.readUnsignedByte()];
      for (int i = 0; i < languageStrings.length; i++) {
        languageStrings[i] = stream.readUTF();
      }
      stream.readByte();
      stream.readByte();
      stream.readUnsignedByte();
      stream.readUTF();
      ds = new String[stream.readUnsignedByte()];
      for (int i = 0; i < ds.length; i++)
      {
        ds[i] = stream.readUTF();
        System.out.println("ds[]->" + ds[i]);
      }
      stream.readUTF();
      stream.readUTF();
      String[] names = new String[stream.readUnsignedByte()];
      for (int i = 0; i < names.length; i++) {
        names[i] = stream.readUTF();
      }
      // fontStyles[i] and labels[i] are a pair: the rules and end screens show labels[i] with the
      // font built from fontStyles[i].
      fontStyles = new byte[stream.readUnsignedByte()];
      labels = new String[fontStyles.length];
      for (int i = 0; i < fontStyles.length; i++)
      {
        fontStyles[i] = stream.readByte();
        labels[i] = stream.readUTF();
      }
      stream.close();
      return;
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
      return;
    }
  }
  
  /**
   * Prints the path and the error and returns null when the image cannot be loaded.
   */
  private static Image createImage(String path)
  {
    try
    {
      return Image.createImage(path);
    }
    catch (Exception exception)
    {
      System.out.println("Error in Create Image" + path + " " + exception.toString());
      return null;
    }
  }
  
  /**
   * Mode -1 makes the next run call rack the balls. The thread started here is not stored in
   * gameThread, so after setup it ends instead of looping; the loop starts from showNotify once
   * run makes this canvas current.
   */
  public final void startGame(Gauge gauge)
  {
    this.mode = -1;
    this.running = true;
    new Thread(this).start();
  }
  
  /**
   * The text is wrapped to the screen with the font from the style byte, and resetting the timer
   * to 0 both shows it and pauses game updates for 30 frames.
   */
  private void showMessage(String text, byte fontStyle)
  {
    this.messageFont = makeFont(fontStyle);
    this.messageLines = wrapText(text, this.messageFont);
    this.messageY = centerX;
    this.messageTimer = 0;
  }
  
  /**
   * Clamps the requested zoom, stopping any automatic zoom at a limit, and rebuilds the pixel rows
   * of table, cushions and cue; ball rows are rebuilt by the next update. Example: at minZoom with
   * zoomSpeed -ZOOM_STEP the new value is below minZoom, so zoom stays at minZoom and zoomSpeed
   * becomes 0.
   */
  private void setZoom(int newZoom)
  {
    this.zoom = newZoom;
    if (this.zoom < this.minZoom)
    {
      this.zoom = this.minZoom;
      this.zoomSpeed = 0;
    }
    else if (this.zoom > this.maxZoom)
    {
      this.zoom = this.maxZoom;
      this.zoomSpeed = 0;
    }
    this.backgroundDirty = true;
    updateTable();
    updateCue();
  }
  
  private void updateTable()
  {
    for (int i = 0; i < this.tableShapes.length; i++) {
      updateSprite(this.tableShapes[i], this.tableShapesScreen[i]);
    }
    for (int i = 0; i < this.cushions.length; i++) {
      updateSprite(this.cushions[i], this.cushionsScreen[i]);
    }
  }
  
  private void updateCue()
  {
    int i = 0;
    while (i < this.cue.length)
    {
      updateSprite(this.cue[i], this.cueScreen[i]);
      i += 1;
    }
  }
  
  // transforms a shape from table coordinates into screen pixels
  private void updateSprite(int[] source, int[] target)
  {
    // Types 5 and 6 store a position, a size and two angles: the size is only scaled, and the
    // start angle turns by 90 degrees per rotation step so arcs stay aligned with the turned
    // table.
    if ((source[0] == 5) || (source[0] == 6))
    {
      target[2] = (screenX(source[2], source[3]) >> 16);
      target[3] = (screenY(source[2], source[3]) >> 16);
      target[4] = (FixedMath.fixedMul(source[4], this.zoom) >> 16);
      target[5] = (FixedMath.fixedMul(source[5], this.zoom) >> 16);
      target[6] = (source[6] - this.rotation * 90);
      target[7] = source[7];
      return;
    }
    // Other types are two points, each turned and scaled; >> 16 drops the fraction to leave whole
    // pixels, still relative to the world origin until viewX and viewY are added at draw time.
    target[2] = (screenX(source[2], source[3]) >> 16);
    target[3] = (screenY(source[2], source[3]) >> 16);
    target[4] = (screenX(source[4], source[5]) >> 16);
    target[5] = (screenY(source[4], source[5]) >> 16);
    if ((source[0] == 3) || (source[0] == 4))
    {
      target[6] = (FixedMath.fixedMul(source[6], this.zoom) >> 16);
      target[7] = (FixedMath.fixedMul(source[7], this.zoom) >> 16);
    }
  }
  
  /**
   * Turns a table point by rotation quarter turns about the world centre and scales it by zoom,
   * giving a 16.16 pixel x. Example with centre 82.5: at rotation 1 the point (0, 32.5) maps to x
   * = 82.5 - (32.5 - 82.5) = 132.5 before scaling.
   */
  private int screenX(int x, int y)
  {
    if (this.rotation == 1) {
      return FixedMath.fixedMul(-(y - worldCenterY) + worldCenterX, this.zoom);
    }
    if (this.rotation == 2) {
      return FixedMath.fixedMul(-(x - worldCenterX) + worldCenterX, this.zoom);
    }
    if (this.rotation == 3) {
      return FixedMath.fixedMul(y - worldCenterY + worldCenterX, this.zoom);
    }
    return FixedMath.fixedMul(x, this.zoom);
  }
  
  /**
   * At rotation 1 the same point (0, 32.5) maps to y = 0 - 82.5 + 82.5 = 0, so the table's top
   * left corner lands at the top right of the turned view.
   */
  private int screenY(int x, int y)
  {
    if (this.rotation == 1) {
      return FixedMath.fixedMul(x - worldCenterX + worldCenterY, this.zoom);
    }
    if (this.rotation == 2) {
      return FixedMath.fixedMul(-(y - worldCenterY) + worldCenterY, this.zoom);
    }
    if (this.rotation == 3) {
      return FixedMath.fixedMul(-(x - worldCenterX) + worldCenterY, this.zoom);
    }
    return FixedMath.fixedMul(y, this.zoom);
  }
  
  /**
   * Steps rotation back one quarter, wrapping 0 to 3, and moves the camera to the same table point
   * in the new turned frame, starting from the camera as it was at the start of this update.
   */
  private void rotateLeft()
  {
    this.rotation -= 1;
    if (this.rotation < 0) {
      this.rotation = 3;
    }
    this.cameraX = (this.prevCameraY - worldCenterY + worldCenterX);
    this.cameraY = (-(this.prevCameraX - worldCenterX) + worldCenterY);
    this.backgroundDirty = true;
    updateTable();
    updateCue();
  }
  
  /**
   * Steps rotation on one quarter, wrapping 3 to 0, and turns the camera the opposite way to
   * rotateLeft so the same table point stays in view.
   */
  private void rotateRight()
  {
    this.rotation += 1;
    if (this.rotation > 3) {
      this.rotation = 0;
    }
    this.cameraX = (-(this.prevCameraY - worldCenterY) + worldCenterX);
    this.cameraY = (this.prevCameraX - worldCenterX + worldCenterY);
    this.backgroundDirty = true;
    updateTable();
    updateCue();
  }
  
  public final void showNotify()
  {
    // Thread handling on show: an existing thread that is still alive keeps running only while
    // the canvas is active. Otherwise a new one is started, and the old loop ends at its next
    // check, as it is no longer gameThread.
    if (!this.isActive) {
      this.gameThread = null;
    }
    if ((this.gameThread != null) && ((this.running) || (this.isActive) || (this.gameThread.isAlive())))
    {
      if (this.gameThread.isAlive()) {
        this.running = true;
      }
      return;
    }
    this.gameThread = new Thread(this);
    this.running = true;
    this.gameThread.start();
  }
  
  /**
   * The loop checks running before each frame, so the game thread leaves run after finishing its
   * current frame.
   */
  public final void hideNotify()
  {
    this.running = false;
  }
  
  /**
   * Plans the computer's shot as {angle, power level}. It lists own ball and pocket pairs with a
   * clear path, keeps those the cue ball can reach at a cut under 90 degrees and below full power,
   * and failing that aims straight at an unobstructed own ball, then at a random own ball. Ball
   * steps serve as scratch for the collision tests and are reset to 0 after each.
   */
  private int[] computeShot()
  {
    Vector candidates = new Vector(15);
    // look for an unobstructed ball-to-pocket line for every own ball
    for (int target = 1; target < this.balls.length; target++)
    {
      // An own ball is one of the player's group; on an open table (group 3) any ball but the
      // black counts, and a player on the black (group 0) can only aim at the black.
      if ((this.balls[target] != null) && ((this.balls[target][1] == this.players[this.currentPlayer][1]) || ((this.players[this.currentPlayer][1] == 3) && (this.balls[target][1] != 0))))
      {
        for (int pocket = 0; pocket < this.pockets.length; pocket++)
        {
          // The ball's step is set to the whole path to the pocket so that collideBalls and
          // collideCushion, called with move and bounce false, only report whether anything lies
          // along it.
          this.balls[target][10] = (this.pockets[pocket][2] - this.balls[target][2]);
          this.balls[target][11] = (this.pockets[pocket][3] - this.balls[target][3]);
          boolean ballInWay = false;
          for (int other = 0; other < this.balls.length; other++)
          {
            if ((this.balls[other] != null) && (target != other) && (collideBalls(this.balls[target], this.balls[other], false, false)))
            {
              ballInWay = true;
              other = this.balls.length;
            }
          }
          boolean cushionInWay = false;
          // Cushions are only tested when the path takes the ball's edge outside the playing area,
          // since every cushion lies on or outside that edge.
          if ((this.balls[target][2] - BALL_RADIUS + this.balls[target][10] < tableOffsetX + FRAME_INSET_X) || (this.balls[target][2] + BALL_RADIUS + this.balls[target][10] > tableOffsetX + FRAME_INSET_X + FRAME_WIDTH) || (this.balls[target][3] - BALL_RADIUS + this.balls[target][11] < tableOffsetY + FRAME_INSET_Y) || (this.balls[target][3] + BALL_RADIUS + this.balls[target][11] > tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT))
          {
            for (int cushion = 0; cushion < this.cushions.length; cushion++)
            {
              if (collideCushion(this.balls[target], this.cushions[cushion], false, false))
              {
                cushionInWay = true;
                cushion = this.cushions.length;
              }
            }
          }
          if ((!ballInWay) && (!cushionInWay)) {
            candidates.addElement(new int[] { target, pocket, 0, 0 });
          }
          this.balls[target][10] = 0;
          this.balls[target][11] = 0;
        }
      }
    }
    // keep the candidates the cue ball can reach and work out angle and power
    for (int i = 0; i < candidates.size(); i++)
    {
      int[] candidate = (int[]) candidates.elementAt(i);
      this.balls[candidate[0]][8] = (this.pockets[candidate[1]][2] - this.balls[candidate[0]][2]);
      this.balls[candidate[0]][9] = (this.pockets[candidate[1]][3] - this.balls[candidate[0]][3]);
      int pocketDistance = FixedMath.fixedSqrt(FixedMath.fixedMul(this.balls[candidate[0]][8], this.balls[candidate[0]][8]) + FixedMath.fixedMul(this.balls[candidate[0]][9], this.balls[candidate[0]][9]));
      // Ghost spot: the cue ball must touch the target one ball diameter behind it, on the side
      // away from the pocket, and its step is set to reach that spot. Example: a target at (100,
      // 50) with the pocket straight to the right gives the spot (90.8, 50).
      this.balls[0][10] = (this.balls[candidate[0]][2] - FixedMath.fixedMul(FixedMath.fixedDiv(this.balls[candidate[0]][8], pocketDistance), BALL_DIAMETER) - this.balls[0][2]);
      this.balls[0][11] = (this.balls[candidate[0]][3] - FixedMath.fixedMul(FixedMath.fixedDiv(this.balls[candidate[0]][9], pocketDistance), BALL_DIAMETER) - this.balls[0][3]);
      int cueDistance = FixedMath.fixedSqrt(FixedMath.fixedMul(this.balls[0][10], this.balls[0][10]) + FixedMath.fixedMul(this.balls[0][11], this.balls[0][11]));
      // Keeps the pot only when the cue ball's path and the target's path to the pocket point less
      // than 90 degrees apart, that is a positive cosine.
      if (FixedMath.fixedDiv(FixedMath.fixedMul(this.balls[candidate[0]][8], this.balls[0][10]) + FixedMath.fixedMul(this.balls[candidate[0]][9], this.balls[0][11]), FixedMath.fixedMul(pocketDistance, cueDistance)) > 0)
      {
        boolean blocked = false;
        for (int other = 1; other < this.balls.length; other++)
        {
          if ((this.balls[other] != null) && (candidate[0] != other) && (collideBalls(this.balls[0], this.balls[other], false, false)))
          {
            blocked = true;
            other = this.balls.length;
          }
        }
        if (!blocked)
        {
          // acos gives 0 to pi from the x part; for upward paths (negative y) the angle becomes
          // 411774 - angle, covering the full turn. Example: a path straight up gives pi / 2,
          // mirrored to 308831.
          candidate[2] = FixedMath.fixedAcos(FixedMath.fixedDiv(this.balls[0][10], cueDistance));
          if (this.balls[0][11] < 0) {
            candidate[2] = 411774 - candidate[2];
          }
          // Speed the target needs so friction leaves it at MIN_SPEED by the pocket, from v
          // squared = v0 squared + 2ad with the per-frame friction and speed both scaled by 15.
          // Example: 40 units to the pocket gives sqrt(6.25 + 2 × 0.5 × 40 × 15), about 24.6.
          int targetSpeed = FixedMath.fixedSqrt(FixedMath.fixedMul(MIN_SPEED, MIN_SPEED) + FixedMath.fixedMul(131072, FixedMath.fixedMul(FRICTION, pocketDistance * 15)));
          int contactDistance = (this.balls[0][4] + this.balls[candidate[0]][4]) / 2;
          // Unit line of centres at contact, from the target to the cue ball's ghost spot,
          // pointing away from the pocket.
          int[] normal = { FixedMath.fixedDiv(this.balls[0][2] + this.balls[0][10] - this.balls[candidate[0]][2], contactDistance), FixedMath.fixedDiv(this.balls[0][3] + this.balls[0][11] - this.balls[candidate[0]][3], contactDistance) };
          // Cosine between the cue ball's path and that line; it is negative here because the
          // earlier check made the path point towards the pocket side, and the squaring below
          // cancels the sign.
          int alignment = FixedMath.fixedMul(FixedMath.fixedDiv(this.balls[0][10], cueDistance), normal[0]) + FixedMath.fixedMul(FixedMath.fixedDiv(this.balls[0][11], cueDistance), normal[1]);
          // Only the part of the cue ball's speed along the line of centres passes to the target,
          // so the cue ball must arrive at targetSpeed / alignment; friction over cueDistance is
          // then added the same way as for the target.
          int cueSpeed = FixedMath.fixedSqrt(FixedMath.fixedMul(FixedMath.fixedDiv(targetSpeed, alignment), FixedMath.fixedDiv(targetSpeed, alignment)) + FixedMath.fixedMul(131072, FixedMath.fixedMul(FRICTION, cueDistance * 15)));
          // A shot's speed is TABLE_WIDTH * power / 15, so this ratio is power / 15; a ratio of 1
          // or more would need more than full power and drops the candidate.
          int powerRatio = FixedMath.fixedDiv(cueSpeed, TABLE_WIDTH);
          if ((powerRatio < FIXED_ONE) && (powerRatio >= 0))
          {
            // Rounds up to a whole level from 1 to 15: a ratio of 0.424 gives 6.36, truncated to
            // 6, plus 1 is 7.
            candidate[3] = ((powerRatio * 15 >> 16) + 1);
          }
          else
          {
            // Stepping i back after removal keeps the element that moved into slot i from being
            // skipped.
            candidates.removeElementAt(i);
            i--;
          }
        }
        else
        {
          candidates.removeElementAt(i);
          i--;
        }
      }
      else
      {
        candidates.removeElementAt(i);
        i--;
      }
      // Clears the borrowed velocity and step slots whatever the outcome, so planning leaves the
      // balls where they were.
      this.balls[candidate[0]][8] = 0;
      this.balls[candidate[0]][9] = 0;
      this.balls[0][10] = 0;
      this.balls[0][11] = 0;
    }
    if (candidates.size() == 0)
    {
      // no pot possible: aim straight at an unobstructed own ball
      for (int target = 1; target < this.balls.length; target++)
      {
        if ((this.balls[target] != null) && ((this.balls[target][1] == this.players[this.currentPlayer][1]) || ((this.players[this.currentPlayer][1] == 3) && (this.balls[target][1] != 0))))
        {
          this.balls[0][10] = (this.balls[target][2] - this.balls[0][2]);
          this.balls[0][11] = (this.balls[target][3] - this.balls[0][3]);
          boolean blocked = false;
          for (int other = 0; other < this.balls.length; other++)
          {
            if ((this.balls[other] != null) && (target != other) && (collideBalls(this.balls[0], this.balls[other], false, false)))
            {
              blocked = true;
              other = this.balls.length;
            }
          }
          if (!blocked)
          {
            int distance = FixedMath.fixedSqrt(FixedMath.fixedMul(this.balls[0][10], this.balls[0][10]) + FixedMath.fixedMul(this.balls[0][11], this.balls[0][11]));
            int angle = FixedMath.fixedAcos(FixedMath.fixedDiv(this.balls[0][10], distance));
            if (this.balls[0][11] < 0) {
              angle = 411774 - angle;
            }
            // Same speed rule over the straight distance, plus a random extra of up to half of
            // full power, capped at full power.
            int shotPower = FixedMath.fixedDiv(FixedMath.fixedSqrt(FixedMath.fixedMul(MIN_SPEED, MIN_SPEED) + FixedMath.fixedMul(131072, FixedMath.fixedMul(FRICTION, distance * 15))), TABLE_WIDTH) + SoundCanvas.randomInt(FIXED_ONE / 2);
            if (shotPower > FIXED_ONE) {
              shotPower = FIXED_ONE;
            }
            candidates.addElement(new int[] { target, 0, angle, (shotPower * 15 >> 16) + 1 });
          }
          this.balls[0][10] = 0;
          this.balls[0][11] = 0;
        }
      }
      if (candidates.size() == 0)
      {
        // still nothing: shoot at a random own ball
        int target = SoundCanvas.randomInt(this.balls.length - 1) + 1;
        // Draws random indices from 1 up until one is an own ball by the same rule as the earlier
        // passes.
        while ((this.balls[target] == null) || ((this.players[this.currentPlayer][1] != 3) && (this.balls[target][1] != this.players[this.currentPlayer][1])) || ((this.players[this.currentPlayer][1] == 3) && (this.balls[target][1] == 0))) {
          target = SoundCanvas.randomInt(this.balls.length - 1) + 1;
        }
        this.balls[0][8] = (this.balls[target][2] - this.balls[0][2]);
        this.balls[0][9] = (this.balls[target][3] - this.balls[0][3]);
        int distance = FixedMath.fixedSqrt(FixedMath.fixedMul(this.balls[0][8], this.balls[0][8]) + FixedMath.fixedMul(this.balls[0][9], this.balls[0][9]));
        int angle = FixedMath.fixedAcos(FixedMath.fixedDiv(this.balls[0][8], distance));
        if (this.balls[0][9] < 0) {
          angle = 411774 - angle;
        }
        int shotPower = FixedMath.fixedDiv(FixedMath.fixedSqrt(FixedMath.fixedMul(MIN_SPEED, MIN_SPEED) + FixedMath.fixedMul(131072, FixedMath.fixedMul(FRICTION, distance * 15))), TABLE_WIDTH) + SoundCanvas.randomInt(FIXED_ONE / 2);
        if (shotPower > FIXED_ONE) {
          shotPower = FIXED_ONE;
        }
        this.balls[0][8] = 0;
        this.balls[0][9] = 0;
        return new int[] { angle, (shotPower * 15 >> 16) + 1 };
      }
      // One remaining candidate is picked at random with equal odds.
      int[] chosen = (int[]) candidates.elementAt(SoundCanvas.randomInt(candidates.size()));
      return new int[] { chosen[2], chosen[3] };
    }
    int[] chosen = (int[]) candidates.elementAt(SoundCanvas.randomInt(candidates.size()));
    return new int[] { chosen[2], chosen[3] };
  }
  
  // with a null graphics this advances the game one frame, otherwise it draws it
  private synchronized void render(Graphics graphics)
  {
    if (graphics == null)
    {
      try
      {
        // Saved before any key moves the camera, for the rotate methods and for the background
        // dirty test at the end.
        prevCameraX = cameraX;
        prevCameraY = cameraY;
        // Ball in hand: keys move the cue ball one diameter per frame in screen directions,
        // whatever the rotation.
        if (mode == 4)
        {
          System.out.println(" in mode==4");
          if (keys[0]) {
            balls[0][MOVE_OFFSETS[0][rotation * 2]] += MOVE_OFFSETS[0][rotation * 2 + 1] * BALL_DIAMETER;
          }
          if (keys[1]) {
            balls[0][MOVE_OFFSETS[1][rotation * 2]] += MOVE_OFFSETS[1][rotation * 2 + 1] * BALL_DIAMETER;
          }
          if (keys[2]) {
            balls[0][MOVE_OFFSETS[2][rotation * 2]] += MOVE_OFFSETS[2][rotation * 2 + 1] * BALL_DIAMETER;
          }
          if (keys[3]) {
            balls[0][MOVE_OFFSETS[3][rotation * 2]] += MOVE_OFFSETS[3][rotation * 2 + 1] * BALL_DIAMETER;
          }
          // The cue ball is kept inside the playing area and no further right than the break line,
          // so it can only be placed behind it.
          if (balls[0][2] < tableOffsetX + FRAME_INSET_X + BALL_RADIUS) {
            balls[0][2] = tableOffsetX + FRAME_INSET_X + BALL_RADIUS;
          } else if (balls[0][2] > tableOffsetX + BREAK_LINE_X) {
            balls[0][2] = tableOffsetX + BREAK_LINE_X;
          }
          if (balls[0][3] < tableOffsetY + FRAME_INSET_Y + BALL_RADIUS) {
            balls[0][3] = tableOffsetY + FRAME_INSET_Y + BALL_RADIUS;
          } else if (balls[0][3] > tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT - BALL_RADIUS) {
            balls[0][3] = tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT - BALL_RADIUS;
          }
          // The camera follows the ball: its turned pixel position divided by zoom puts the ball
          // at the view anchor before clamping.
          cameraX = FixedMath.fixedDiv(screenX(balls[0][2], balls[0][3]), zoom);
          cameraY = FixedMath.fixedDiv(screenY(balls[0][2], balls[0][3]), zoom);
          // Fire ends placement: aiming starts and the cue is laid out from the ball's new spot at
          // the current angle.
          if (keys[4])
          {
            mode = 1;
            System.out.println("mode changed to 1 from 5");
            cue[0][2] = balls[0][2];
            cue[0][3] = balls[0][3];
            cue[0][4] = balls[0][2] + FixedMath.fixedMul(CUE_LENGTH, FixedMath.fixedCos(this.cueAngle));
            cue[0][5] = balls[0][3] + FixedMath.fixedMul(CUE_LENGTH, FixedMath.fixedSin(this.cueAngle));
            updateCue();
            keys[4] = false;
          }
        }
        else if (mode == 5)
        {
          // Group choice: left picks group 1 and right group 2; fire confirms and gives the next
          // player the other group.
          if (keys[2]) {
            players[currentPlayer][1] = 1;
          } else if (keys[3]) {
            players[currentPlayer][1] = 2;
          }
          if (keys[4])
          {
            mode = 1;
            int next = currentPlayer + 1;
            if (next == players.length) {
              next = 0;
            }
            if (players[currentPlayer][1] == 2) {
              players[next][1] = 1;
            } else if (players[currentPlayer][1] == 1) {
              players[next][1] = 2;
            }
            keys[4] = false;
            statusDirty = true;
          }
        }
        else
        {
          // In the other modes the movement keys pan the camera one ball diameter per frame; in
          // mode 1 left and right also turn the aim, since keyPressed sets both flags.
          if (keys[0]) {
            cameraY -= BALL_DIAMETER;
          }
          if (keys[1]) {
            cameraY += BALL_DIAMETER;
          }
          if (keys[2]) {
            cameraX -= BALL_DIAMETER;
          }
          if (keys[3]) {
            cameraX += BALL_DIAMETER;
          }
        }
        // Rotation keys act once per press because their flags are cleared here, while zoom keys
        // keep acting as long as they are held.
        if (keys[7])
        {
          rotateLeft();
          keys[7] = false;
        }
        if (keys[8])
        {
          rotateRight();
          keys[8] = false;
        }
        if (keys[9])
        {
          zoom += ZOOM_STEP;
          setZoom(zoom);
        }
        else if (keys[10])
        {
          zoom -= ZOOM_STEP;
          setZoom(zoom);
        }
        // Automatic zoom from a shot continues each frame until setZoom reaches a limit and zeroes
        // zoomSpeed.
        if (zoomSpeed != 0) {
          setZoom(zoom + zoomSpeed);
        }
        if (mode == 1)
        {
          // aiming
          int previousAngle = this.cueAngle;
          // A person aims with keys 5 and 6, and holding one speeds up the turn. Example: the
          // first 6 frames turn 571 each, frames 7 to 13 turn 1142, and so on.
          if (aiShot == null)
          {
            if (keys[5])
            {
              aimRepeat++;
              this.cueAngle -= (aimRepeat / 7 + 1) * 571;
            }
            else if (keys[6])
            {
              aimRepeat++;
              this.cueAngle += (aimRepeat / 7 + 1) * 571;
            }
            else
            {
              aimRepeat = 0;
            }
            if (keys[4])
            {
              mode = 2;
              power = 0;
              powerDelta = 1;
              keys[4] = false;
            }
          }
          else
          {
            // The computer turns the cue towards aiShot[0] the shorter way round: under half a
            // turn (205887) apart it moves directly, otherwise the opposite way through the wrap
            // at 0 and 411774.
            if (this.cueAngle > aiShot[0])
            {
              aimRepeat++;
              int step = (aimRepeat / 7 + 1) * 571;
              if (this.cueAngle - aiShot[0] < 205887) {
                step = -step;
              }
              // Adding 411774 to both sides cancels, so this compares the raw gap with the step
              // and snaps onto the target once one more step would pass it.
              if (Math.abs(this.cueAngle + 411774 - (aiShot[0] + 411774)) < Math.abs(step)) {
                this.cueAngle = aiShot[0];
              } else {
                this.cueAngle += step;
              }
            }
            else if (this.cueAngle < aiShot[0])
            {
              aimRepeat++;
              int step = (aimRepeat / 7 + 1) * 571;
              if (aiShot[0] - this.cueAngle > 205887) {
                step = -(aimRepeat / 7 + 1) * 571;
              }
              if (Math.abs(this.cueAngle + 411774 - (aiShot[0] + 411774)) < Math.abs(step)) {
                this.cueAngle = aiShot[0];
              } else {
                this.cueAngle += step;
              }
            }
            else
            {
              // Angle reached: aiming ends and the power swing starts from 0; mode 2 then fires
              // once power equals aiShot[1].
              aimRepeat = 0;
              mode = 2;
              power = 0;
              powerDelta = 1;
            }
          }
          if (this.cueAngle < 0) {
            this.cueAngle += 411774;
          }
          if (this.cueAngle >= 411774) {
            this.cueAngle -= 411774;
          }
          if (this.cueAngle != previousAngle)
          {
            cue[0][4] = balls[0][2] + FixedMath.fixedMul(CUE_LENGTH, FixedMath.fixedCos(this.cueAngle));
            cue[0][5] = balls[0][3] + FixedMath.fixedMul(CUE_LENGTH, FixedMath.fixedSin(this.cueAngle));
            updateCue();
          }
        }
        else if (mode == 2)
        {
          // choosing power: the cue swings back and forth
          power += powerDelta;
          // The swing runs 1, 2, ..., 15, then 14, ..., 0, then up again, one level per frame.
          if (power == 15 || power == 0) {
            powerDelta = -powerDelta;
          }
          // The cue is pulled back power units behind the ball, against cueAngle, and stretches
          // CUE_LENGTH further back, so the gap shows the chosen strength.
          cue[0][2] = balls[0][2] - FixedMath.fixedMul(power << 16, FixedMath.fixedCos(this.cueAngle));
          cue[0][3] = balls[0][3] - FixedMath.fixedMul(power << 16, FixedMath.fixedSin(this.cueAngle));
          cue[0][4] = balls[0][2] - FixedMath.fixedMul(CUE_LENGTH, FixedMath.fixedCos(this.cueAngle)) - FixedMath.fixedMul(power << 16, FixedMath.fixedCos(this.cueAngle));
          cue[0][5] = balls[0][3] - FixedMath.fixedMul(CUE_LENGTH, FixedMath.fixedSin(this.cueAngle)) - FixedMath.fixedMul(power << 16, FixedMath.fixedSin(this.cueAngle));
          updateCue();
          if (aiShot == null)
          {
            try
            {
              if (keys[4])
              {
                mode = 3;
                // Speed is TABLE_WIDTH * power / 15, split into x and y by cueAngle and divided by
                // 15 into a per-frame velocity. Example: power 15 gives 165 units, 11 per frame;
                // power 6 gives 66, 4.4 per frame.
                int speed = FixedMath.fixedMul(TABLE_WIDTH, FixedMath.fixedDiv(power << 16, 983040));
                balls[0][8] = FixedMath.fixedMul(speed, FixedMath.fixedCos(this.cueAngle)) / 15;
                balls[0][9] = FixedMath.fixedMul(speed, FixedMath.fixedSin(this.cueAngle)) / 15;
                keys[4] = false;
                // Each shot uses one of the shooter's shots; the rules add one back for a legal
                // pot and pass the turn at 0.
                players[currentPlayer][2]--;
                firstContactGroup = 3;
                statusDirty = true;
                if (zoom != minZoom) {
                  zoomSpeed = -ZOOM_STEP;
                }
                if (SoundCanvas.soundEnabled) {
                  playSound(1, 1);
                }
              }
            }
            catch (Exception exception)
            {
              exception.printStackTrace();
            }
          }
          else
          {
            try
            {
              // The computer shoots when the swing reaches its planned level; cueAngle is set to
              // the planned angle again before the velocity is computed.
              if (power == aiShot[1])
              {
                mode = 3;
                this.cueAngle = aiShot[0];
                int speed = FixedMath.fixedMul(TABLE_WIDTH, FixedMath.fixedDiv(aiShot[1] << 16, 983040));
                balls[0][8] = FixedMath.fixedMul(speed, FixedMath.fixedCos(this.cueAngle)) / 15;
                balls[0][9] = FixedMath.fixedMul(speed, FixedMath.fixedSin(this.cueAngle)) / 15;
                players[currentPlayer][2]--;
                firstContactGroup = 3;
                statusDirty = true;
                if (zoom != minZoom) {
                  zoomSpeed = -ZOOM_STEP;
                }
                if (SoundCanvas.soundEnabled) {
                  playSound(1, 1);
                }
              }
            }
            catch (Exception exception)
            {
              exception.printStackTrace();
            }
          }
        }
        else if (mode == 3)
        {
          // balls rolling: apply friction
          boolean stopped = true;
          // Each frame every ball at or above MIN_SPEED / 15 loses FRICTION / 15 of speed along
          // its own direction, and its step for the frame becomes the new velocity; slower balls
          // stop. Example: a ball at 11 units per frame slows by about 0.033 per frame and stops
          // once under about 0.167.
          for (int b = 0; b < balls.length; b++)
          {
            if (balls[b] != null)
            {
              int speed = FixedMath.fixedSqrt(FixedMath.fixedMul(balls[b][8], balls[b][8]) + FixedMath.fixedMul(balls[b][9], balls[b][9]));
              if (speed != 0 && speed >= MIN_SPEED / 15)
              {
                stopped = false;
                balls[b][8] = FixedMath.fixedMul(FixedMath.fixedDiv(balls[b][8], speed), speed - FRICTION / 15);
                balls[b][9] = FixedMath.fixedMul(FixedMath.fixedDiv(balls[b][9], speed), speed - FRICTION / 15);
                balls[b][10] = balls[b][8];
                balls[b][11] = balls[b][9];
              }
              else
              {
                balls[b][8] = 0;
                balls[b][9] = 0;
              }
            }
          }
          // Nothing moved this frame, so the shot is judged: scratch, contact fouls, pots, groups,
          // and then whose turn it is.
          if (stopped)
          {
            // the shot is over: apply the rules
            try
            {
              boolean foul = false;
              // Cue ball potted: it goes back on the start spot, the shooter's shots are set to 0
              // and the next player places it in mode 4. Potting the black in the same shot ends
              // the game with the shooter as loser, as blackPotted stays false.
              if (balls[0] == null)
              {
                balls[0] = new int[] { 6, 3, tableOffsetX + CUE_START_X, tableOffsetY + CUE_START_Y, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 };
                mode = 4;
                players[currentPlayer][2] = 0;
                foul = true;
                showMessage(labels[6] + " " + formatMessage(labels[9], new String[] { "" + (currentPlayer + 1) }), fontStyles[6]);
                if (SoundCanvas.soundEnabled) {
                  playSound(3, 1);
                }
                for (int p = 0; p < pocketedBalls.size(); p++)
                {
                  if (((int[]) pocketedBalls.elementAt(p))[1] == 0)
                  {
                    showMessage(labels[6] + " " + formatMessage(labels[19], new String[] { "" + (currentPlayer + 1) }), fontStyles[6]);
                    gameOver = true;
                    if (SoundCanvas.soundEnabled) {
                      playSound(3, 1);
                    }
                  }
                }
              }
              else
              {
                mode = 1;
                // Contact fouls: touching nothing, or first touching a ball outside the shooter's
                // group once a group is set; a player on the black (group 0) must hit the black
                // first.
                if (firstContactGroup == 3)
                {
                  foul = true;
                  showMessage(labels[6] + " " + formatMessage(labels[17], new String[] { "" + (currentPlayer + 1) }), fontStyles[6]);
                  if (SoundCanvas.soundEnabled) {
                    playSound(3, 1);
                  }
                }
                else if (players[currentPlayer][1] != 3 && players[currentPlayer][1] != firstContactGroup)
                {
                  foul = true;
                  showMessage(labels[6] + " " + formatMessage(labels[7], new String[] { "" + (currentPlayer + 1) }), fontStyles[6]);
                  System.out.println("foul");
                  if (SoundCanvas.soundEnabled) {
                    playSound(3, 1);
                  }
                }
                // Each potted ball is judged against the shooter's group; a later message replaces
                // an earlier one, so only the last is seen.
                if (pocketedBalls.size() > 0)
                {
                  boolean pottedGroup1 = false;
                  boolean pottedGroup2 = false;
                  for (int p = 0; p < pocketedBalls.size(); p++)
                  {
                    int[] potted = (int[]) pocketedBalls.elementAt(p);
                    // Black potted before the shooter's group is cleared: game over with
                    // blackPotted still false, so the shooter loses.
                    if (potted[1] == 0 && players[currentPlayer][1] != 0)
                    {
                      showMessage(labels[6] + " " + formatMessage(labels[16], new String[] { "" + (currentPlayer + 1) }), fontStyles[6]);
                      gameOver = true;
                      if (SoundCanvas.soundEnabled) {
                        playSound(3, 1);
                      }
                    }
                    else if (potted[1] == 0 && players[currentPlayer][1] == 0)
                    {
                      // Black potted while on the black: game over with blackPotted set, a win
                      // unless withdrawn below.
                      gameOver = true;
                      blackPotted = true;
                    }
                    else if (potted[1] != 0 && players[currentPlayer][1] == 0)
                    {
                      // Fouls for potting any other ball while on the black, and in the next two
                      // cases for potting a ball of the other group.
                      foul = true;
                      showMessage(labels[6] + " " + formatMessage(labels[8], new String[] { "" + (currentPlayer + 1) }), fontStyles[6]);
                      if (SoundCanvas.soundEnabled) {}
                    }
                    else if (potted[1] == 2 && players[currentPlayer][1] == 1)
                    {
                      foul = true;
                      showMessage(labels[6] + " " + formatMessage(labels[8], new String[] { "" + (currentPlayer + 1) }), fontStyles[6]);
                      if (SoundCanvas.soundEnabled) {
                        playSound(3, 1);
                      }
                    }
                    else if (potted[1] == 1 && players[currentPlayer][1] == 2)
                    {
                      foul = true;
                      showMessage(labels[6] + " " + formatMessage(labels[8], new String[] { "" + (currentPlayer + 1) }), fontStyles[6]);
                      if (SoundCanvas.soundEnabled) {
                        playSound(3, 1);
                      }
                    }
                    else if (players[currentPlayer][1] == 3)
                    {
                      // On an open table, legal pots only note which groups went down; groups are
                      // handed out after the loop.
                      if (potted[1] == 1) {
                        pottedGroup1 = true;
                      } else if (potted[1] == 2) {
                        pottedGroup2 = true;
                      }
                    }
                  }
                  // Potting the black together with any other ball turns the win into a loss.
                  if (blackPotted && pocketedBalls.size() > 1) {
                    blackPotted = !blackPotted;
                  }
                  if (!gameOver)
                  {
                    // A legal shot that pots at least one ball earns one more shot.
                    if (!foul) {
                      players[currentPlayer][2]++;
                    }
                    // Claiming groups on an open table: one group potted gives it to the shooter,
                    // both groups open the choice in mode 5 with group 1 marked.
                    if (!foul && players[currentPlayer][1] == 3)
                    {
                      if (pottedGroup1 && pottedGroup2)
                      {
                        mode = 5;
                        players[currentPlayer][1] = 1;
                      }
                      else if (pottedGroup1)
                      {
                        players[currentPlayer][1] = 1;
                      }
                      else if (pottedGroup2)
                      {
                        players[currentPlayer][1] = 2;
                      }
                      int next = currentPlayer + 1;
                      if (next == players.length) {
                        next = 0;
                      }
                      // When the next player is the computer the choice is not offered: the
                      // shooter gets a random group and play returns to aiming.
                      if (mode == 5 && players[next][0] == 1)
                      {
                        players[currentPlayer][1] = SoundCanvas.randomInt(2) + 1;
                        mode = 1;
                      }
                      // The next player gets whichever group the shooter did not take; a shooter
                      // still on group 3 changes nothing.
                      if (players[currentPlayer][1] == 2) {
                        players[next][1] = 1;
                      } else if (players[currentPlayer][1] == 1) {
                        players[next][1] = 2;
                      }
                    }
                  }
                }
              }
              pocketedBalls.removeAllElements();
              // a player whose group is cleared goes for the black
              for (int p = 0; p < players.length; p++)
              {
                // A player whose group has no balls left on the table switches to group 0 and must
                // play the black; for example, after the last group 2 ball drops, that player's
                // group becomes 0.
                if (players[p][1] != 3)
                {
                  boolean groupCleared = true;
                  for (int b = 0; b < balls.length; b++)
                  {
                    if (balls[b] != null && balls[b][1] == players[p][1])
                    {
                      groupCleared = false;
                      b = balls.length;
                    }
                  }
                  if (groupCleared) {
                    players[p][1] = 0;
                  }
                }
              }
              if (!gameOver)
              {
                // The turn passes when the shooter has no shots left or fouled. After a foul the
                // next player gets two shots unless on the black, who gets one; otherwise one.
                if (players[currentPlayer][2] == 0 || foul)
                {
                  currentPlayer++;
                  if (currentPlayer == players.length) {
                    currentPlayer = 0;
                  }
                  if (foul && players[currentPlayer][1] != 0) {
                    players[currentPlayer][2] = 2;
                  } else {
                    players[currentPlayer][2] = 1;
                  }
                }
                // The computer plans its shot here and does not place the ball in hand: mode 4 is
                // dropped and it shoots from the start spot.
                if (players[currentPlayer][0] == 1)
                {
                  aiShot = computeShot();
                  if (mode == 4) {
                    mode = 1;
                  }
                }
                else
                {
                  aiShot = null;
                }
                cue[0][2] = balls[0][2];
                cue[0][3] = balls[0][3];
                cue[0][4] = balls[0][2] + FixedMath.fixedMul(CUE_LENGTH, FixedMath.fixedCos(this.cueAngle));
                cue[0][5] = balls[0][3] + FixedMath.fixedMul(CUE_LENGTH, FixedMath.fixedSin(this.cueAngle));
                updateCue();
                if (mode != 5) {
                  statusDirty = true;
                }
              }
              else if (blackPotted && foul)
              {
                // The black went down on a fouled shot, so the win is withdrawn and the shooter
                // loses.
                blackPotted = false;
              }
            }
            catch (Exception exception)
            {
              exception.printStackTrace();
            }
          }
          else
          {
            // move every ball until its step for this frame is used up
            boolean moving = true;
            while (moving)
            {
              for (int b = 0; b < balls.length; b++)
              {
                if (balls[b] != null && (balls[b][10] != 0 || balls[b][11] != 0))
                {
                  boolean hitBall = false;
                  // On contact both balls move to touching, exchange momentum along the line of
                  // centres and get fresh steps for the rest of the frame, so the while loop runs
                  // again.
                  for (int other = 0; other < balls.length; other++)
                  {
                    if (balls[other] != null && b != other && collideBalls(balls[b], balls[other], true, true))
                    {
                      // Before any contact only the cue ball has a step, so the first hit found is
                      // the cue ball (b = 0) striking another ball, and that ball's group is
                      // recorded.
                      if (firstContactGroup == 3) {
                        firstContactGroup = balls[other][1];
                      }
                      hitBall = true;
                      other = balls.length;
                    }
                  }
                  boolean hitCushion = false;
                  // Cushions are tested only when the step takes the ball's edge past the playing
                  // area edge, where all cushions lie.
                  if (balls[b][2] - BALL_RADIUS + balls[b][10] < tableOffsetX + FRAME_INSET_X || balls[b][2] + BALL_RADIUS + balls[b][10] > tableOffsetX + FRAME_INSET_X + FRAME_WIDTH
                      || balls[b][3] - BALL_RADIUS + balls[b][11] < tableOffsetY + FRAME_INSET_Y
                      || balls[b][3] + BALL_RADIUS + balls[b][11] > tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT)
                  {
                    for (int c = 0; c < cushions.length; c++)
                    {
                      if (collideCushion(balls[b], cushions[c], true, true))
                      {
                        hitCushion = true;
                        c = cushions.length;
                      }
                    }
                  }
                  boolean potted = false;
                  // Pockets lie outside the playing area, so they are tested under the same
                  // condition; a hit moves the ball onto the pocket's reach, records its row and
                  // takes it off the table.
                  if (balls[b][2] - BALL_RADIUS + balls[b][10] < tableOffsetX + FRAME_INSET_X || balls[b][2] + BALL_RADIUS + balls[b][10] > tableOffsetX + FRAME_INSET_X + FRAME_WIDTH
                      || balls[b][3] - BALL_RADIUS + balls[b][11] < tableOffsetY + FRAME_INSET_Y
                      || balls[b][3] + BALL_RADIUS + balls[b][11] > tableOffsetY + FRAME_INSET_Y + FRAME_HEIGHT)
                  {
                    try
                    {
                      for (int p = 0; p < pockets.length; p++)
                      {
                        if (collideBalls(balls[b], pockets[p], true, false))
                        {
                          pocketedBalls.addElement(balls[b]);
                          if (SoundCanvas.soundEnabled) {
                            playSound(2, 1);
                          }
                          balls[b] = null;
                          potted = true;
                          p = pockets.length;
                        }
                      }
                    }
                    catch (Exception exception)
                    {
                      exception.printStackTrace();
                    }
                  }
                  // With no contact the whole step is taken and cleared; a contact leaves a new,
                  // shorter step for the next pass.
                  if (!hitCushion && !hitBall && !potted)
                  {
                    balls[b][2] += balls[b][10];
                    balls[b][3] += balls[b][11];
                    balls[b][10] = 0;
                    balls[b][11] = 0;
                  }
                }
              }
              // Passes repeat until no ball has any step left for this frame.
              moving = false;
              for (int b = 0; b < balls.length; b++)
              {
                if (balls[b] != null && (balls[b][10] != 0 || balls[b][11] != 0)) {
                  moving = true;
                }
              }
            }
          }
        }
        // The camera is clamped so the view stays within the square world: half the screen in
        // world units is centerX / zoom. Example: 128 pixels across at zoom 0.976 gives 65.6, so
        // cameraX stays between 65.6 and 99.4.
        if (cameraX < FixedMath.fixedDiv(centerX << 16, zoom)) {
          cameraX = FixedMath.fixedDiv(centerX << 16, zoom);
        } else if (cameraX > worldWidth - FixedMath.fixedDiv(centerX << 16, zoom)) {
          cameraX = worldWidth - FixedMath.fixedDiv(centerX << 16, zoom);
        }
        if (cameraY < FixedMath.fixedDiv(centerY << 16, zoom)) {
          cameraY = FixedMath.fixedDiv(centerY << 16, zoom);
        } else if (cameraY > worldHeight - FixedMath.fixedDiv(centerY << 16, zoom)) {
          cameraY = worldHeight - FixedMath.fixedDiv(centerY << 16, zoom);
        }
        // The camera point lands at pixel x 47 and y centerY; ball and cue pixel rows are offset
        // by these when drawn.
        viewX = 47 - (FixedMath.fixedMul(cameraX, zoom) >> 16);
        viewY = centerY - (FixedMath.fixedMul(cameraY, zoom) >> 16);
        for (int i = 0; i < balls.length; i++)
        {
          if (balls[i] != null) {
            updateSprite(balls[i], ballsScreen[i]);
          }
        }
        if (prevCameraX != cameraX || prevCameraY != cameraY) {
          backgroundDirty = true;
        }
        return;
      }
      catch (Exception exception)
      {
        // A failure during the update is shown as a message, which also pauses play for 30 frames.
        showMessage("unifiedMethod " + exception.toString(), fontStyles[0]);
        return;
      }
    }
    try
    {
      if (coinTossActive)
      {
        System.out.println("in cointoss");
        if (coinFrames != null && coinFrames[coinFrame] != null)
        {
          graphics.setColor(16777215);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.drawImage(coinFrames[coinFrame], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      else
      {
        // Status area: "Comp" when the shooter is the computer, "You" when player 1 is the
        // computer, otherwise "Player" and a number, plus the group sprites; it is drawn only
        // after a change.
        if (statusDirty)
        {
          statusGraphics.setColor(0, 16, 50);
          statusGraphics.fillRect(0, 0, 31, 30);
          try
          {
            graphics.drawImage(statusPanel, 0, 0, Graphics.TOP | Graphics.LEFT);
            statusGraphics.setColor(255, 255, 255);
            if (players[currentPlayer][0] == 1)
            {
              statusGraphics.drawString("Comp", 0, 0, 0);
            }
            else if (players[1][0] == 1)
            {
              statusGraphics.drawString("You", 0, 0, 0);
            }
            else
            {
              statusGraphics.drawString("Player", 0, 0, 0);
              statusGraphics.drawString("" + (currentPlayer + 1), 0, 12, 0);
            }
            if (players[currentPlayer][1] == 3)
            {
              int iconX = 0 + statusIcons[currentPlayer + 1].getWidth();
              drawClipped(statusGraphics, iconX - (20 - iconSize) / 2 + spriteWidth, 15, ballSheet, 0, 8 * spriteWidth, spriteWidth, spriteHeight);
              drawClipped(statusGraphics, iconX + iconSize - (20 - iconSize) / 2 + spriteWidth + 5, 15, ballSheet, 3 * spriteWidth, 0, spriteWidth, spriteHeight);
            }
            else if (players[currentPlayer][1] == 2)
            {
              drawClipped(statusGraphics, 0 + statusIcons[currentPlayer + 1].getWidth() - (20 - iconSize) / 2 + spriteWidth, 15, ballSheet, 3 * spriteWidth, 0, spriteWidth, spriteHeight);
            }
            else
            {
              drawClipped(statusGraphics, 0 + statusIcons[currentPlayer + 1].getWidth() - (20 - iconSize) / 2 + spriteWidth, 15, ballSheet, 0, 8 * spriteWidth, spriteWidth, spriteHeight);
            }
            statusDirty = false;
          }
          catch (Exception exception)
          {
            System.out.println("error in updatestatus: " + exception.toString());
          }
        }
        if (backgroundDirty)
        {
          backGraphics.setColor(0, 0, 0);
          backGraphics.fillRect(0, 0, screenWidth, screenHeight);
          backGraphics.drawImage(gameBackground, 0, 0, 0);
          backgroundDirty = false;
        }
        try
        {
          graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        catch (Exception exception)
        {
          System.out.println("draw backbuffer->" + exception.toString());
        }
        // Balls are drawn by group and index: the black uses row 7 of ballSheet, group 1 balls
        // rows 8 to 14 and group 2 balls rows 0 to 6, each in order of index, and the cue ball the
        // first frame of row 15.
        for (int i = 0; i < ballsScreen.length; i++)
        {
          if (balls[i] != null)
          {
            try
            {
              // the sprite frame only advances while the ball moves
              switch (ballsScreen[i][1])
              {
              case 0:
                if (blackBallLastX != ballsScreen[i][2]) {
                  blackBallFrame++;
                }
                if (blackBallFrame > 4) {
                  blackBallFrame = 0;
                }
                // Frame counters wrap from 4 back to 0, giving five frames; subtracting 5 centres
                // the 9-pixel sprite on the ball's pixel.
                drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * blackBallFrame, 7 * spriteWidth, spriteWidth, spriteHeight);
                blackBallLastX = ballsScreen[i][2];
                break;
              case 1:
                // Inside the inner switch, continue goes on to the next ball of the for loop.
                switch (i)
                {
                case 1:
                  if (ballLastX1 != ballsScreen[i][2]) {
                    ballFrame1++;
                  }
                  if (ballFrame1 > 4) {
                    ballFrame1 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame1, 8 * spriteWidth, spriteWidth, spriteHeight);
                  ballLastX1 = ballsScreen[i][2];
                  continue;
                case 2:
                  if (ballLastX2 != ballsScreen[i][2]) {
                    ballFrame2++;
                  }
                  if (ballFrame2 > 4) {
                    ballFrame2 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame2, 9 * spriteWidth, spriteWidth, spriteHeight);
                  ballLastX2 = ballsScreen[i][2];
                  continue;
                case 6:
                  if (ballLastX6 != ballsScreen[i][2]) {
                    ballFrame6++;
                  }
                  if (ballFrame6 > 4) {
                    ballFrame6 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame6, 10 * spriteWidth, spriteWidth, spriteHeight);
                  ballLastX6 = ballsScreen[i][2];
                  continue;
                case 7:
                  if (ballLastX7 != ballsScreen[i][2]) {
                    ballFrame7++;
                  }
                  if (ballFrame7 > 4) {
                    ballFrame7 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame7, 11 * spriteWidth, spriteWidth, spriteHeight);
                  ballLastX7 = ballsScreen[i][2];
                  continue;
                case 9:
                  if (ballLastX9 != ballsScreen[i][2]) {
                    ballFrame9++;
                  }
                  if (ballFrame9 > 4) {
                    ballFrame9 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame9, 12 * spriteWidth, spriteWidth, spriteHeight);
                  ballLastX9 = ballsScreen[i][2];
                  continue;
                case 13:
                  if (ballLastX13 != ballsScreen[i][2]) {
                    ballFrame13++;
                  }
                  if (ballFrame13 > 4) {
                    ballFrame13 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame13, 13 * spriteWidth, spriteWidth, spriteHeight);
                  ballLastX13 = ballsScreen[i][2];
                  continue;
                case 15:
                  if (ballLastX15 != ballsScreen[i][2]) {
                    ballFrame15++;
                  }
                  if (ballFrame15 > 4) {
                    ballFrame15 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame15, 14 * spriteWidth, spriteWidth, spriteHeight);
                  ballLastX15 = ballsScreen[i][2];
                  continue;
                default:
                  continue;
                }
              case 2:
                switch (i)
                {
                case 3:
                  if (ballLastX3 != ballsScreen[i][2]) {
                    ballFrame3++;
                  }
                  if (ballFrame3 > 4) {
                    ballFrame3 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame3, 0, spriteWidth, spriteHeight);
                  ballLastX3 = ballsScreen[i][2];
                  continue;
                case 4:
                  if (ballLastX4 != ballsScreen[i][2]) {
                    ballFrame4++;
                  }
                  if (ballFrame4 > 4) {
                    ballFrame4 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame4, spriteWidth, spriteWidth, spriteHeight);
                  ballLastX4 = ballsScreen[i][2];
                  continue;
                case 8:
                  if (ballLastX8 != ballsScreen[i][2]) {
                    ballFrame8++;
                  }
                  if (ballFrame8 > 4) {
                    ballFrame8 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame8, 2 * spriteWidth, spriteWidth, spriteHeight);
                  ballLastX8 = ballsScreen[i][2];
                  continue;
                case 10:
                  if (ballLastX10 != ballsScreen[i][2]) {
                    ballFrame10++;
                  }
                  if (ballFrame10 > 4) {
                    ballFrame10 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame10, 3 * spriteWidth, spriteWidth, spriteHeight);
                  ballLastX10 = ballsScreen[i][2];
                  continue;
                case 11:
                  if (ballLastX11 != ballsScreen[i][2]) {
                    this.ballFrame11++;
                  }
                  if (this.ballFrame11 > 4) {
                    this.ballFrame11 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * this.ballFrame11, 4 * spriteWidth, spriteWidth, spriteHeight);
                  ballLastX11 = ballsScreen[i][2];
                  continue;
                case 12:
                  if (ballLastX12 != ballsScreen[i][2]) {
                    ballFrame12++;
                  }
                  if (ballFrame12 > 4) {
                    ballFrame12 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame12, 5 * spriteWidth, spriteWidth, spriteHeight);
                  ballLastX12 = ballsScreen[i][2];
                  continue;
                case 14:
                  if (ballLastX14 != ballsScreen[i][2]) {
                    ballFrame14++;
                  }
                  if (ballFrame14 > 4) {
                    ballFrame14 = 0;
                  }
                  drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, spriteWidth * ballFrame14, 6 * spriteWidth, spriteWidth, spriteHeight);
                  ballLastX14 = ballsScreen[i][2];
                  continue;
                default:
                  continue;
                }
              case 3:
                drawClipped(graphics, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSheet, 0, 15 * spriteWidth, spriteWidth, spriteHeight);
                break;
              default:
                break;
              }
            }
            catch (Exception exception)
            {
              System.out.println("error in frawing balls->" + exception.toString());
            }
          }
        }
        try
        {
          // The cue line is hidden while balls roll, while the cue ball is placed and after the
          // game ends.
          if (mode != 3 && mode != 4)
          {
            for (int i = 0; i < this.cueScreen.length; i++)
            {
              graphics.setColor(255, 255, 255);
              if (!gameOver) {
                graphics.drawLine(viewX - 2 + this.cueScreen[i][2], viewY + this.cueScreen[i][3], viewX - 2 + this.cueScreen[i][4], viewY + this.cueScreen[i][5]);
              }
            }
          }
          if (mode == 2)
          {
            // The bar's bottom stays at y 130: at power 15 it spans 65 pixels from y 65, and each
            // level below 15 moves its top down 5 pixels.
            graphics.setColor(251, 99, 55);
            graphics.fillRect(powerBarX, powerBarY + (15 - power) * powerStep, powerBarWidth, powerBarY + powerBarHeight - (powerBarY + (15 - power) * powerStep));
          }
          // Both group icons side by side in the middle, with the group currently chosen outlined.
          if (mode == 5)
          {
            graphics.setColor(0);
            graphics.fillRect(centerX - iconSize, centerY - iconSize / 2, iconSize * 2, iconSize);
            graphics.drawImage(choiceImages[1][iconSize - 3], centerX - 20 + (20 - iconSize) / 2, centerY - 10, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(choiceImages[2][iconSize - 3], centerX - (20 - iconSize) / 2, centerY - 10, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(choiceImages[2][iconSize - 3], centerX - (20 - iconSize) / 2, centerY - 10, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(8355839);
            if (players[currentPlayer][1] == 1) {
              graphics.drawRect(centerX - iconSize - 2, centerY - iconSize / 2, iconSize - 1, iconSize - 1);
            } else if (players[currentPlayer][1] == 2) {
              graphics.drawRect(centerX - 2, centerY - iconSize / 2, iconSize - 1, iconSize - 1);
            }
          }
          drawGroupIndicator(graphics);
        }
        catch (Exception exception)
        {
          System.out.println("statusbarimage----" + exception.toString());
          exception.printStackTrace();
        }
      }
      try
      {
        if (messageLines != null) {
          drawMessage(graphics, messageLines, messageFont, messageY);
        }
        // While isActive is set, labels[18] is shown centred on the screen over the game.
        if (isActive) {
          drawMessage(graphics, new String[] { labels[18] }, messageFont, centerY - messageFont.getHeight() / 2);
        }
        if (showFps)
        {
          graphics.setColor(0);
          graphics.drawString("" + fps, 0, 0, Graphics.TOP | Graphics.LEFT);
          fpsAccumulator += FIXED_ONE;
        }
      }
      catch (Exception exception)
      {
        System.out.println("drawtext->" + exception.toString());
        return;
      }
    }
    catch (Exception exception)
    {
      System.out.println("in catch" + exception.toString());
    }
  }
  
  /**
   * Loads the ball sprites once into the shared static sheet, then, if not done yet, the group
   * icons, status images, back buffer, status image and background.
   */
  public final void loadResources()
  {
    if (ballSheet == null) {
      ballSheet = createImage("/balls.png");
    }
    if (backBuffer == null)
    {
      choiceImages = new Image[4][20];
      // The group choice shows each group's ball on a black square of iconSize pixels.
      iconSize = 20;
      // A new mutable image starts white and its Graphics draws in black by default, so each icon
      // is a black square with its group's ball sprite centred on it.
      for (int group = 1; group < 3; group++)
      {
        choiceImages[group][iconSize - 3] = Image.createImage(iconSize, iconSize);
        Graphics icon = choiceImages[group][iconSize - 3].getGraphics();
        icon.fillRect(0, 0, iconSize, iconSize);
        drawClipped(icon, (iconSize - spriteWidth) / 2, (iconSize - spriteHeight) / 2, ballSheet, group == 1 ? 0 : 3 * spriteWidth, group == 1 ? 8 * spriteWidth : 0, spriteWidth, spriteHeight);
      }
      // statusPanel and the three statusIcons are taken from the Status.bsi resource through
      // PngImages.
      byte[] statusData = PngImages.readByteArray(getClass().getResourceAsStream("/Status.bsi"));
      statusPanel = PngImages.createPngImage(PngImages.cropBitmap(statusData, 0, 0, 8, 12));
      PngImages.createPngImage(PngImages.cropBitmap(statusData, 8, 0, 6, 12));
      statusIcons = new Image[3];
      for (int i = 0; i < 3; i++) {
        statusIcons[i] = PngImages.createPngImage(PngImages.cropBitmap(statusData, 14 + 8 * i, 0, 8, 12));
      }
      backBuffer = Image.createImage(screenWidth, screenHeight);
      backGraphics = backBuffer.getGraphics();
      statusImage = Image.createImage(31, 30);
      statusGraphics = statusImage.getGraphics();
      gameBackground = createImage("/game_bg.png");
    }
  }
  
  /**
   * Thread body. With mode -1 or -3 it only sets up or restores the game and returns; otherwise it
   * runs the frame loop until running is cleared or another thread becomes gameThread.
   */
  public final void run()
  {
    if (menuCanvas.soundOn)
    {
      System.out.println("setting issoundon true");
      SoundCanvas.setSoundOn(true);
    }
    else
    {
      System.out.println("setting issoundon false");
      SoundCanvas.setSoundOn(false);
    }
    // New game: rack fifteen balls, put the cue ball on its spot, lay out the cue and set the view
    // before play starts in mode 1.
    if (mode == -1)
    {
      // new game: rack the balls
      try
      {
        System.out.println("in mode==-1");
        // Rows are spaced so neighbours in adjacent rows keep the same gap as within a row: gap =
        // diameter × 1.02 = 9.384 units, and row spacing = sqrt(gap² - (gap / 2)²), about 8.13.
        int rowSpacing = FixedMath.fixedSqrt(FixedMath.fixedMul(BALL_DIAMETER + BALL_DIAMETER / 50, BALL_DIAMETER + BALL_DIAMETER / 50) - FixedMath.fixedMul(BALL_RADIUS + BALL_RADIUS / 50, BALL_RADIUS + BALL_RADIUS / 50));
        int ballGap = BALL_DIAMETER + BALL_DIAMETER / 50;
        // A triangle of 1, 2, 3, 4 and 5 balls with its point towards the cue ball and the black
        // in the middle of the third row; each group has seven balls.
        balls = new int[][] { { 6, 3, tableOffsetX + CUE_START_X, tableOffsetY + CUE_START_Y, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 1, tableOffsetX + RACK_X - rowSpacing * 2, tableOffsetY + RACK_Y, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 1, tableOffsetX + RACK_X - rowSpacing, tableOffsetY + RACK_Y - ballGap / 2, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 2, tableOffsetX + RACK_X - rowSpacing, tableOffsetY + RACK_Y + ballGap / 2, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 2, tableOffsetX + RACK_X, tableOffsetY + RACK_Y - ballGap, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 0, tableOffsetX + RACK_X, tableOffsetY + RACK_Y, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 1, tableOffsetX + RACK_X, tableOffsetY + RACK_Y + ballGap, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 1, tableOffsetX + RACK_X + rowSpacing, tableOffsetY + RACK_Y - ballGap / 2 * 3, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 2, tableOffsetX + RACK_X + rowSpacing, tableOffsetY + RACK_Y - ballGap / 2, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 1, tableOffsetX + RACK_X + rowSpacing, tableOffsetY + RACK_Y + ballGap / 2, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 2, tableOffsetX + RACK_X + rowSpacing, tableOffsetY + RACK_Y + ballGap / 2 * 3, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 2, tableOffsetX + RACK_X + rowSpacing * 2, tableOffsetY + RACK_Y - ballGap * 2, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 2, tableOffsetX + RACK_X + rowSpacing * 2, tableOffsetY + RACK_Y - ballGap, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 1, tableOffsetX + RACK_X + rowSpacing * 2, tableOffsetY + RACK_Y, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 2, tableOffsetX + RACK_X + rowSpacing * 2, tableOffsetY + RACK_Y + ballGap, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 },
            { 6, 1, tableOffsetX + RACK_X + rowSpacing * 2, tableOffsetY + RACK_Y + ballGap * 2, BALL_DIAMETER, BALL_DIAMETER, 0, 360, 0, 0, 0, 0 } };
        System.out.println("balls.length->" + balls.length);
        ballsScreen = new int[balls.length][];
        System.out.println("ballsTrans.length->" + ballsScreen.length);
        for (int i = 0; i < ballsScreen.length; i++)
        {
          ballsScreen[i] = new int[balls[i].length];
          ballsScreen[i][0] = balls[i][0];
          ballsScreen[i][1] = balls[i][1];
        }
        cueAngle = 0;
        cue = new int[][] { { 0, 0, balls[0][2], balls[0][3], balls[0][2] + FixedMath.fixedMul(CUE_LENGTH, FixedMath.fixedCos(cueAngle)), balls[0][3] + FixedMath.fixedMul(CUE_LENGTH, FixedMath.fixedSin(cueAngle)) } };
        this.cueScreen = new int[cue.length][];
        for (int i = 0; i < this.cueScreen.length; i++)
        {
          this.cueScreen[i] = new int[cue[i].length];
          this.cueScreen[i][0] = cue[i][0];
          this.cueScreen[i][1] = cue[i][1];
          System.out.println("cue[j2].length->" + cue[i].length);
        }
        // Starting at minZoom also builds the table and cue pixel rows; the camera starts at the
        // world centre so the whole table is in view.
        setZoom(minZoom);
        cameraX = worldCenterX;
        cameraY = worldCenterY;
        viewX = 47 - (FixedMath.fixedMul(cameraX, zoom) >> 16);
        viewY = centerY - (FixedMath.fixedMul(cameraY, zoom) >> 16);
        for (int i = 0; i < balls.length; i++)
        {
          if (balls[i] != null) {
            updateSprite(balls[i], ballsScreen[i]);
          }
        }
        backgroundDirty = true;
        statusDirty = true;
        blackPotted = false;
        gameOver = false;
        mode = 1;
        System.out.println("mode set to one");
        fpsLast = System.currentTimeMillis();
        // The breaker gets one shot; players and currentPlayer must already be set, since only the
        // shot count is written here.
        players[currentPlayer][2] = 1;
        if (players[currentPlayer][0] == 1) {
          aiShot = computeShot();
        } else {
          aiShot = null;
        }
        // Making this canvas current leads the platform to call showNotify, which starts the
        // thread that runs the frame loop.
        menuCanvas.midlet.display.setCurrent(this);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
    else if (mode == -3)
    {
      // restore a saved game
      try
      {
        System.out.println("in i(mode == -3");
        // Layout, ints unless noted: camera x and y, zoom, zoomSpeed, rotation, mode, cueAngle,
        // aimRepeat, power, powerDelta, currentPlayer, firstContactGroup; a flag and, if set, a
        // byte count and aiShot; a byte ball count, each ball with a presence flag, byte length
        // and values; cue and players likewise without flags; last a message flag with text, style
        // byte, an ignored int and the timer.
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(savedState));
        cameraX = stream.readInt();
        cameraY = stream.readInt();
        zoom = stream.readInt();
        zoomSpeed = stream.readInt();
        rotation = stream.readInt();
        mode = stream.readInt();
        cueAngle = stream.readInt();
        aimRepeat = stream.readInt();
        power = stream.readInt();
        powerDelta = stream.readInt();
        currentPlayer = stream.readInt();
        firstContactGroup = stream.readInt();
        if (stream.readBoolean())
        {
          aiShot = new int[stream.readByte()];
          for (int i = 0; i < aiShot.length; i++) {
            aiShot[i] = stream.readInt();
          }
        }
        balls = new int[stream.readByte()][];
        for (int i = 0; i < balls.length; i++)
        {
          if (stream.readBoolean())
          {
            balls[i] = new int[stream.readByte()];
            for (int j = 0; j < balls[i].length; j++) {
              balls[i][j] = stream.readInt();
            }
          }
        }
        ballsScreen = new int[balls.length][];
        for (int i = 0; i < ballsScreen.length; i++)
        {
          if (balls[i] == null)
          {
            ballsScreen[i] = null;
          }
          else
          {
            ballsScreen[i] = new int[balls[i].length];
            ballsScreen[i][0] = balls[i][0];
            ballsScreen[i][1] = balls[i][1];
          }
        }
        cue = new int[stream.readByte()][];
        for (int i = 0; i < cue.length; i++)
        {
          cue[i] = new int[stream.readByte()];
          for (int j = 0; j < cue[i].length; j++) {
            cue[i][j] = stream.readInt();
          }
        }
        this.cueScreen = new int[cue.length][];
        for (int i = 0; i < this.cueScreen.length; i++)
        {
          this.cueScreen[i] = new int[cue[i].length];
          this.cueScreen[i][0] = cue[i][0];
          this.cueScreen[i][1] = cue[i][1];
        }
        players = new int[stream.readByte()][];
        for (int i = 0; i < players.length; i++)
        {
          players[i] = new int[stream.readByte()];
          for (int j = 0; j < players[i].length; j++) {
            players[i][j] = stream.readInt();
          }
        }
        // A saved message is shown again with its remaining timer, so its pause continues;
        // otherwise messageFont is made from style 18 for the centred text.
        if (stream.readBoolean())
        {
          String text = stream.readUTF();
          byte fontStyle = stream.readByte();
          stream.readInt();
          showMessage(text, fontStyle);
          messageTimer = stream.readInt();
        }
        else
        {
          messageFont = makeFont(fontStyles[18]);
        }
        setZoom(zoom);
        viewX = 47 - (FixedMath.fixedMul(cameraX, zoom) >> 16);
        viewY = centerY - (FixedMath.fixedMul(cameraY, zoom) >> 16);
        for (int i = 0; i < balls.length; i++)
        {
          if (balls[i] != null) {
            updateSprite(balls[i], ballsScreen[i]);
          }
        }
        backgroundDirty = true;
        statusDirty = true;
        blackPotted = false;
        gameOver = false;
        coinTossActive = false;
        fpsLast = System.currentTimeMillis();
      }
      catch (Exception exception) {}
    }
    else
    {
      // One pass is one frame: fps bookkeeping, then the message pause, the coin toss, the end
      // screen or a game update, then a repaint and a sleep filling the rest of 66 ms.
      while (running && gameThread == Thread.currentThread())
      {
        frameStart = System.currentTimeMillis();
        if (showFps)
        {
          fpsFrames++;
          if (fpsFrames >= 15)
          {
            fpsFrames = 0;
            fpsNow = System.currentTimeMillis();
            // Frames per second = fpsAccumulator / (elapsed ms / 1000). Example: 15 paints counted
            // over 990 ms gives 15 / 0.99, about 15.
            fps = FixedMath.fixedDiv(fpsAccumulator, FixedMath.fixedDiv((int) (fpsNow - fpsLast) << 16, 65536000)) >> 16;
            fpsAccumulator = 0;
            fpsLast = fpsNow;
          }
        }
        // While a message is up play is frozen; at 30 frames the message disappears and updates
        // resume.
        if (messageTimer < 30)
        {
          messageTimer++;
          if (messageTimer == 30) {
            messageLines = null;
          }
        }
        else if (coinTossActive)
        {
          coinFrame++;
          if (coinFrame >= coinFrames.length) {
            coinFrame = 0;
          }
          if (keys[4])
          {
            System.out.println("in if cointoss");
            // Rounding down to an even frame makes each pair of frames one side: side 0 is frames
            // 0 and 1, side 1 frames 2 and 3.
            coinFrame = coinFrame / 2 * 2;
            if (coinFrame / 2 == coinSide) {
              currentPlayer = 0;
            } else {
              currentPlayer = 1;
            }
            keys[4] = false;
            repaint();
            showMessage(formatMessage(labels[12], new String[] { "" + (currentPlayer + 1) }), fontStyles[12]);
            repaint();
            messageLines = null;
            // Stopping the loop before sending the command lets this thread end once its frame is
            // done.
            running = false;
            commandListener.commandAction(coinTossCommand, this);
          }
        }
        else if (gameOver)
        {
          try
          {
            // With blackPotted the shooter wins, otherwise the shooter loses. Against the computer
            // the texts speak to the person; between two people labels[15] names the winner by
            // number, the shooter or the other player.
            if (blackPotted)
            {
              if (players[currentPlayer][0] == 1)
              {
                showMessage("YOU LOST", fontStyles[14]);
                if (SoundCanvas.soundEnabled) {
                  playSound(5, 1);
                }
              }
              else if (players[1][0] == 1)
              {
                showMessage("YOU WON", fontStyles[13]);
                if (SoundCanvas.soundEnabled) {
                  playSound(4, 1);
                }
              }
              else
              {
                showMessage(formatMessage(labels[15], new String[] { "" + (currentPlayer + 1) }), fontStyles[15]);
                if (SoundCanvas.soundEnabled) {}
              }
            }
            else if (players[currentPlayer][0] == 1)
            {
              showMessage(labels[13], fontStyles[13]);
              if (SoundCanvas.soundEnabled) {
                playSound(4, 1);
              }
            }
            else if (players[1][0] == 1)
            {
              showMessage("YOU LOST", fontStyles[14]);
              if (SoundCanvas.soundEnabled) {
                playSound(5, 1);
              }
            }
            else
            {
              showMessage(formatMessage(labels[15], new String[] { "" + (currentPlayer != 0 ? 1 : 2) }), fontStyles[15]);
            }
            repaint();
            try
            {
              // The result stays on screen for 5 seconds before control returns to the menu in
              // state 4.
              Thread.sleep(5000L);
            }
            catch (InterruptedException exception) {}
            running = false;
            menuCanvas.state = 4;
            menuCanvas.soundPending = true;
            menuCanvas.inGame = false;
            menuCanvas.midlet.display.setCurrent(menuCanvas);
          }
          catch (Exception exception)
          {
            exception.printStackTrace();
          }
        }
        else
        {
          render(null);
        }
        repaint();
        // the frame start now becomes the remaining delay of a 66 ms frame
        frameStart = 66L - (System.currentTimeMillis() - frameStart);
        // At least 1 ms is always slept. Example: a frame taking 20 ms sleeps 46 ms; one taking 80
        // ms sleeps 1 ms.
        if (frameStart < 1L) {
          frameStart = 1L;
        }
        try
        {
          Thread.sleep(frameStart);
        }
        catch (InterruptedException exception) {}
      }
    }
    System.out.println("end of run");
  }
  
  // sweeps ball along its step [10], [11] against other; may move both and exchange momentum
  private boolean collideBalls(int[] ball, int[] other, boolean move, boolean bounce)
  {
    // Contact happens when centres are (size of ball + size of other) / 2 apart: one diameter for
    // two balls, one radius for a zero-size point.
    int radius = (ball[4] + other[4]) / 2;
    // Quick box test: the other must lie within reach plus both steps on each axis before any
    // square roots are taken.
    if ((other[2] + radius >= ball[2] - (Math.abs(ball[10]) + Math.abs(other[10])))
        && (other[2] - radius <= ball[2] + (Math.abs(ball[10]) + Math.abs(other[10])))
        && (other[3] + radius >= ball[3] - (Math.abs(ball[11]) + Math.abs(other[11])))
        && (other[3] - radius <= ball[3] + (Math.abs(ball[11]) + Math.abs(other[11]))))
    {
      this.relativeMotion[0] = (ball[10] - other[10]);
      this.relativeMotion[1] = (ball[11] - other[11]);
      this.relativeMotion[2] = FixedMath.fixedSqrt(FixedMath.fixedMul(this.relativeMotion[0], this.relativeMotion[0]) + FixedMath.fixedMul(this.relativeMotion[1], this.relativeMotion[1]));
      // With no relative motion the two cannot meet during this step.
      if (this.relativeMotion[2] == 0) {
        return false;
      }
      this.relativePosition[0] = (other[2] - ball[2]);
      this.relativePosition[1] = (other[3] - ball[3]);
      this.relativePosition[2] = FixedMath.fixedSqrt(FixedMath.fixedMul(this.relativePosition[0], this.relativePosition[0]) + FixedMath.fixedMul(this.relativePosition[1], this.relativePosition[1]));
      // The gap between surfaces is longer than the relative step, so they cannot touch this
      // frame.
      if (this.relativeMotion[2] < this.relativePosition[2] - radius) {
        return false;
      }
      this.direction[0] = FixedMath.fixedDiv(this.relativeMotion[0], this.relativeMotion[2]);
      this.direction[1] = FixedMath.fixedDiv(this.relativeMotion[1], this.relativeMotion[2]);
      // Length of the relative position along the direction of relative motion; zero or less means
      // they are not closing.
      int projection = FixedMath.fixedMul(this.direction[0], this.relativePosition[0]) + FixedMath.fixedMul(this.direction[1], this.relativePosition[1]);
      if (projection <= 0) {
        return false;
      }
      // Squared distance from the other's centre to the relative path; at least the reach squared
      // means the path misses.
      int missSquared = FixedMath.fixedMul(this.relativePosition[2], this.relativePosition[2]) - FixedMath.fixedMul(projection, projection);
      int radiusSquared = FixedMath.fixedMul(radius, radius);
      if (missSquared >= radiusSquared) {
        return false;
      }
      // Distance along the relative path until the centres are exactly reach apart. Example:
      // centres 12 apart straight ahead with reach 9.2 give 12 - sqrt(84.64) = 2.8.
      int travel = projection - FixedMath.fixedSqrt(radiusSquared - missSquared);
      if (this.relativeMotion[2] < travel) {
        return false;
      }
      // Both advance by the same fraction of their own steps, which brings them to the contact
      // point.
      if (move)
      {
        int fraction = FixedMath.fixedDiv(travel, this.relativeMotion[2]);
        ball[2] += FixedMath.fixedMul(ball[10], fraction);
        ball[3] += FixedMath.fixedMul(ball[11], fraction);
        other[2] += FixedMath.fixedMul(other[10], fraction);
        other[3] += FixedMath.fixedMul(other[11], fraction);
        if (bounce)
        {
          // Unit line of centres from other to ball; dividing by reach works because the centres
          // are now exactly reach apart.
          this.direction[0] = FixedMath.fixedDiv(ball[2] - other[2], radius);
          this.direction[1] = FixedMath.fixedDiv(ball[3] - other[3], radius);
          int remaining = FIXED_ONE - fraction;
          if (remaining > FIXED_ONE) {
            remaining = FIXED_ONE;
          }
          // A zero-size other is a fixed point: the ball leaves along the line of centres with
          // speed equal to the relative step length.
          if (other[4] == 0)
          {
            ball[8] = FixedMath.fixedMul(this.relativeMotion[2], this.direction[0]);
            ball[9] = FixedMath.fixedMul(this.relativeMotion[2], this.direction[1]);
          }
          else
          {
            // Equal masses: the difference of their velocities along the line of centres passes
            // from ball to other. Head-on example: ball (v, 0) into a still ball to its right
            // gives impulse -v with direction (-1, 0), so ball stops and other leaves at (v, 0).
            int impulse = FixedMath.fixedMul(ball[8], this.direction[0]) + FixedMath.fixedMul(ball[9], this.direction[1]) - (FixedMath.fixedMul(other[8], this.direction[0]) + FixedMath.fixedMul(other[9], this.direction[1]));
            ball[8] -= FixedMath.fixedMul(impulse, this.direction[0]);
            ball[9] -= FixedMath.fixedMul(impulse, this.direction[1]);
            other[8] += FixedMath.fixedMul(impulse, this.direction[0]);
            other[9] += FixedMath.fixedMul(impulse, this.direction[1]);
            // Each gets a new step for the part of the frame still left, (1 - fraction) of its new
            // velocity.
            other[10] = FixedMath.fixedMul(remaining, other[8]);
            other[11] = FixedMath.fixedMul(remaining, other[9]);
          }
          ball[10] = FixedMath.fixedMul(remaining, ball[8]);
          ball[11] = FixedMath.fixedMul(remaining, ball[9]);
          return true;
        }
        return true;
      }
      return true;
    }
    return false;
  }
  
  // sweeps ball along its step against a cushion segment; on a bounce the velocity is mirrored
  private boolean collideCushion(int[] ball, int[] cushion, boolean move, boolean bounce)
  {
    // Signed distances from the cushion line to the centre now and after the step, measured along
    // the normal, positive on the table side.
    int distance = FixedMath.fixedMul(ball[2] - cushion[2], cushion[9]) + FixedMath.fixedMul(ball[3] - cushion[3], cushion[10]);
    int nextDistance = FixedMath.fixedMul(ball[2] + ball[10] - cushion[2], cushion[9]) + FixedMath.fixedMul(ball[3] + ball[11] - cushion[3], cushion[10]);
    // The step carries the centre from at least one radius away to less than one radius, so it
    // meets the cushion line during this step.
    if ((distance >= BALL_RADIUS) && (nextDistance < BALL_RADIUS))
    {
      // Fraction of the step at which the distance equals the radius. Example: distance 6, next 2,
      // radius 4.6 gives (6 - 4.6) / (6 - 2) = 0.35.
      int fraction = FixedMath.fixedDiv(distance - BALL_RADIUS, distance - nextDistance);
      int hitX = ball[2] + FixedMath.fixedMul(ball[10], fraction);
      int hitY = ball[3] + FixedMath.fixedMul(ball[11], fraction);
      // Contact point along the segment: fromStart ≤ 0 means past the start, fromEnd ≤ 0 means
      // before the end; both hold only on the segment itself.
      int fromStart = FixedMath.fixedMul(hitX - cushion[2], -cushion[7]) + FixedMath.fixedMul(hitY - cushion[3], -cushion[8]);
      int fromEnd = FixedMath.fixedMul(hitX - cushion[4], cushion[7]) + FixedMath.fixedMul(hitY - cushion[5], cushion[8]);
      if ((fromStart <= 0) && (fromEnd <= 0))
      {
        if (move)
        {
          ball[2] = hitX;
          ball[3] = hitY;
          // Bounce turn: twice the angle between velocity and segment, minus pi. Example: velocity
          // (a, -a) against the top rail (direction (1, 0)) gives acos(0.707) = pi / 4, so the
          // turn is -pi / 2, and rotating the reversed velocity (-a, a) by it gives (a, a):
          // unchanged along the rail, reversed into the table.
          int angle = FixedMath.fixedAcos(FixedMath.fixedDiv(FixedMath.fixedMul(ball[8], cushion[7]) + FixedMath.fixedMul(ball[9], cushion[8]),
              FixedMath.fixedSqrt(FixedMath.fixedMul(ball[8], ball[8]) + FixedMath.fixedMul(ball[9], ball[9])))) * 2 - 205887;
          if (bounce)
          {
            int cos = FixedMath.fixedCos(angle);
            int sin = FixedMath.fixedSin(angle);
            int velocityX = -ball[8];
            int velocityY = -ball[9];
            ball[8] = (FixedMath.fixedMul(velocityX, cos) + FixedMath.fixedMul(velocityY, -sin));
            ball[10] = FixedMath.fixedMul(FIXED_ONE - fraction, ball[8]);
            ball[9] = (FixedMath.fixedMul(velocityX, sin) + FixedMath.fixedMul(velocityY, cos));
            ball[11] = FixedMath.fixedMul(FIXED_ONE - fraction, ball[9]);
            return true;
          }
          return true;
        }
        return true;
      }
      // near an end of the segment: treat the end point as a fixed ball
      if ((fromStart <= ball[4] / 2) && (collideBalls(ball, new int[] { 6, 0, cushion[2], cushion[3], 0, 0, 0, 360, 0, 0, 0, 0 }, move, bounce))) {
        return true;
      }
      if ((fromEnd <= ball[4] / 2) && (collideBalls(ball, new int[] { 6, 0, cushion[4], cushion[5], 0, 0, 0, 360, 0, 0, 0, 0 }, move, bounce))) {
        return true;
      }
    }
    else if ((distance < BALL_RADIUS) && (nextDistance < distance) && (FixedMath.fixedMul(ball[2] - cushion[2], -cushion[7]) + FixedMath.fixedMul(ball[3] - cushion[3], -cushion[8]) <= 0)
        && (FixedMath.fixedMul(ball[2] - cushion[4], cushion[7]) + FixedMath.fixedMul(ball[3] - cushion[5], cushion[8]) <= 0))
    {
      // The centre is already closer than a radius while over the segment and moving closer. It is
      // still bounced, so it cannot stay inside the cushion.
      int fraction = FixedMath.fixedDiv(distance - BALL_RADIUS, distance - nextDistance);
      ball[2] += FixedMath.fixedMul(ball[10], fraction);
      ball[3] += FixedMath.fixedMul(ball[11], fraction);
      int angle = FixedMath.fixedAcos(FixedMath.fixedDiv(FixedMath.fixedMul(ball[8], cushion[7]) + FixedMath.fixedMul(ball[9], cushion[8]),
          FixedMath.fixedSqrt(FixedMath.fixedMul(ball[8], ball[8]) + FixedMath.fixedMul(ball[9], ball[9])))) * 2 - 205887;
      int cos = FixedMath.fixedCos(angle);
      int sin = FixedMath.fixedSin(angle);
      int velocityX = -ball[8];
      int velocityY = -ball[9];
      ball[8] = (FixedMath.fixedMul(velocityX, cos) + FixedMath.fixedMul(velocityY, -sin));
      ball[10] = FixedMath.fixedMul(FIXED_ONE - fraction, ball[8]);
      ball[9] = (FixedMath.fixedMul(velocityX, sin) + FixedMath.fixedMul(velocityY, cos));
      ball[11] = FixedMath.fixedMul(FIXED_ONE - fraction, ball[9]);
      return true;
    }
    return false;
  }
  
  /**
   * Drawing goes through render so it takes the same lock as the update.
   */
  public final void paint(Graphics graphics)
  {
    render(graphics);
  }
  
  /**
   * Keys -7 and -203 during normal play send the player back to the menu in state 4; once the game
   * is over, the black is down or the toss is running, they fall into the switch and do nothing.
   */
  public final void keyPressed(int keyCode)
  {
    if (((keyCode != -7) && (keyCode != -203)) || (this.blackPotted) || (this.gameOver) || (this.coinTossActive))
    {
      switch (keyCode)
      {
      case -6: 
      case -5: 
      case KEY_NUM5: 
        this.keys[4] = true;
        return;
      // Right sets both the move flag 3 and the aim flag 6, and left below sets 2 and 5; aiming
      // reads both, other modes only the move flag.
      case -4: 
      case KEY_NUM6: 
      case KEY_NUM9: 
        this.keys[6] = true;
        this.keys[3] = true;
        break;
      case -3: 
      case KEY_NUM4: 
      case KEY_NUM7: 
        this.keys[5] = true;
        this.keys[2] = true;
        return;
      case KEY_NUM1: 
        this.keys[7] = true;
        return;
      case KEY_NUM2: 
        this.keys[0] = true;
        return;
      case KEY_NUM3: 
        this.keys[8] = true;
        return;
      case KEY_NUM8: 
        this.keys[1] = true;
        return;
      case KEY_STAR: 
        this.keys[9] = true;
        return;
      case KEY_POUND: 
        this.keys[10] = true;
        return;
      default: 
        break;
      }
      return;
    }
    System.out.println("rightsoftkey pressed ->");
    // The game loop is not stopped here; hideNotify stops it when the platform hides this canvas.
    this.menuCanvas.state = 4;
    this.menuCanvas.soundPending = true;
    this.menuCanvas.midlet.display.setCurrent(this.menuCanvas);
  }
  
  /**
   * Clears held flags; fire and rotation flags are also cleared by the update that consumes them,
   * so the rotation keys need no release case.
   */
  public final void keyReleased(int keyCode)
  {
    switch (keyCode)
    {
    case -6: 
    case -5: 
    case KEY_NUM5: 
      this.keys[4] = false;
      return;
    case -4: 
    case KEY_NUM6: 
      this.keys[6] = false;
      this.keys[3] = false;
      return;
    case -3: 
    case KEY_NUM4: 
      this.keys[5] = false;
      this.keys[2] = false;
      return;
    case KEY_POUND: 
      this.keys[10] = false;
      break;
    case KEY_STAR: 
      this.keys[9] = false;
      return;
    case KEY_NUM2: 
      this.keys[0] = false;
      return;
    case KEY_NUM7: 
      this.keys[5] = false;
      this.keys[2] = false;
      return;
    case KEY_NUM8: 
      this.keys[1] = false;
      return;
    case KEY_NUM9: 
      this.keys[6] = false;
      this.keys[3] = false;
      return;
    default: 
      break;
    }
  }
  
  // replaces every "#n" with the n-th argument
  private static String formatMessage(String text, String[] arguments)
  {
    // Example: "Player #0 fouls" with {"2"} becomes "Player 2 fouls". Only one digit after '#' is
    // read, so at most ten arguments can be named.
    String str = text;
    while (str.indexOf('#') != -1) {
      str = str.substring(0, str.indexOf('#')) + arguments[Integer.parseInt(str.substring(str.indexOf('#') + 1, str.indexOf('#') + 2))] + str.substring(str.indexOf('#') + 2, str.length());
    }
    return str;
  }
  
  /**
   * Greedy word wrap to screenWidth - 5 pixels: words join the current line while its measured
   * width plus the word fits, otherwise the line is stored and a new one starts. The space added
   * to the text makes the last word end like the others.
   */
  private static String[] wrapText(String text, Font font)
  {
    Vector lines = new Vector(20);
    String line = "";
    int lineWidth = 0;
    String rest = text + " ";
    while (rest.indexOf(" ") != -1)
    {
      String word = rest.substring(0, rest.indexOf(" "));
      int wordWidth = font.stringWidth(word);
      rest = rest.substring(rest.indexOf(" ") + 1);
      if (lineWidth + wordWidth <= screenWidth - 5)
      {
        line = line + word + " ";
      }
      else if (wordWidth <= screenWidth - 5)
      {
        lines.addElement(line);
        line = word + " ";
      }
      lineWidth = font.stringWidth(line);
    }
    if (line.length() > 0) {
      lines.addElement(line);
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
  
  /**
   * Draws the lines in yellow at x 3, one font height apart from y, through the menu's
   * drawWrappedText.
   */
  private void drawMessage(Graphics graphics, String[] lines, Font font, int y)
  {
    int maxWidth = 0;
    int i = 0;
    while (i < lines.length)
    {
      maxWidth = Math.max(font.stringWidth(lines[i]), maxWidth);
      i += 1;
    }
    graphics.setColor(255, 255, 0);
    i = 0;
    while (i < lines.length)
    {
      graphics.setFont(font);
      this.menuCanvas.drawWrappedText(lines[i], graphics, 3, y + font.getHeight() * i);
      i += 1;
    }
  }
  
  // draws one frame of a sprite sheet at (x, y)
  private static void drawClipped(Graphics graphics, int x, int y, Image image, int frameX, int frameY, int width, int height)
  {
    try
    {
      // Clips to the destination box and draws the whole sheet shifted so the wanted frame lands
      // in it. Example: frame 2 of row 8 with 9-pixel frames draws the sheet at (x - 18, y - 72).
      // The clip is then reset to the full screen, not to any clip the caller had.
      graphics.setClip(x, y, width, height);
      graphics.drawImage(image, x - frameX, y - frameY, 0);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      return;
    }
    catch (Exception exception)
    {
      return;
    }
  }
  
  /**
   * Shows the shooter's group at the right edge, on the row for player 0 or player 1: both group
   * sprites on an open table, the group 2 sprite for group 2, and the group 1 sprite for any other
   * value.
   */
  private void drawGroupIndicator(Graphics graphics)
  {
    this.statusTopY = 14;
    this.statusBottomY = 40;
    if (this.players[this.currentPlayer][1] == 3)
    {
      if (this.currentPlayer == 0)
      {
        drawClipped(graphics, screenWidth - spriteWidth * 3 - this.statusOffset, this.statusTopY, ballSheet, 0, 8 * spriteWidth, spriteWidth, spriteHeight);
        drawClipped(graphics, screenWidth - spriteWidth * 3 / 2 - this.statusOffset, this.statusTopY, ballSheet, 3 * spriteWidth, 0, spriteWidth, spriteHeight);
        return;
      }
      drawClipped(graphics, screenWidth - spriteWidth * 3 - this.statusOffset, this.statusBottomY, ballSheet, 0, 8 * spriteWidth, spriteWidth, spriteHeight);
      drawClipped(graphics, screenWidth - spriteWidth * 3 / 2 - this.statusOffset, this.statusBottomY, ballSheet, 3 * spriteWidth, 0, spriteWidth, spriteHeight);
      return;
    }
    if (this.players[this.currentPlayer][1] == 2)
    {
      if (this.currentPlayer == 0)
      {
        drawClipped(graphics, screenWidth - spriteWidth * 5 / 2 - this.statusOffset, this.statusTopY, ballSheet, 3 * spriteWidth, 0, spriteWidth, spriteHeight);
        return;
      }
      drawClipped(graphics, screenWidth - spriteWidth * 5 / 2 - this.statusOffset, this.statusBottomY, ballSheet, 3 * spriteWidth, 0, spriteWidth, spriteHeight);
      return;
    }
    if (this.currentPlayer == 0)
    {
      drawClipped(graphics, screenWidth - spriteWidth * 5 / 2 - this.statusOffset, this.statusTopY, ballSheet, 0, 8 * spriteWidth, spriteWidth, spriteHeight);
      return;
    }
    drawClipped(graphics, screenWidth - spriteWidth * 5 / 2 - this.statusOffset, this.statusBottomY, ballSheet, 0, 8 * spriteWidth, spriteWidth, spriteHeight);
  }
}
