/*
 * Abstract full-screen canvas that owns the game's MMAPI sound players and a few shared helpers.
 * The constructor loads the effect and background music players from JAR resources once, and
 * playSound starts one of them by a numeric type code.
 * A static, time-seeded Random serves randomInt for all instances, and makeFont turns a packed
 * integer into a MIDP font.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public abstract class SoundCanvas extends FullCanvas {

    public byte[] fontStyles;
    public String[] labels;

    public static boolean soundEnabled;
    public CommandListener commandListener;
    private static Random random;

    public boolean isActive;

    public Player bgPlayer, loosePlayer, foulPlayer, pocketedPlayer, ballHitPlayer, winPlayer;


    static {
        // Seeded with the current time so each run draws a different sequence.
        random = new Random((new Date().getTime()));
    }


    public SoundCanvas() {
        super();

        loadSounds();
    }


    public void setCommandListener(CommandListener listener){
		commandListener = listener;
	}


    public static void setSoundOn(boolean value){
		SoundCanvas.soundEnabled = value;
	}


    /**
     * A negative i becomes -(i + 1), which keeps Integer.MIN_VALUE from overflowing, and dividing
     * by 0x7fffffff / range + 1 scales it. For range = 10 the divisor is 214748365, so results run
     * 0 to 9; a range of zero throws ArithmeticException.
     */
    public static synchronized int randomInt(int range) {
        int i;
        if((i = random.nextInt()) < 0)
            i = -(i + 1);
        return i / (0x7fffffff / range + 1);
    }


    /**
     * Any failure is printed, stops the remaining creations and leaves later players null; playSound
     * then meets a NullPointerException that its own catch absorbs.
     */
    public final void loadSounds() {
       System.out.println("sounds loaded");
		try{
            ballHitPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/ballhit.mid"),"audio/midi");

            pocketedPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/ballpocketed.wav"),"audio/x-wav");

            foulPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/foul.mid"),"audio/midi");

		    winPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/playerwins.mid"),"audio/midi");

            bgPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/back.mid"),"audio/midi");
            
		    loosePlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/playerlooses.mid"),"audio/midi");
		}catch(Exception e){
			System.out.println("Exception in loadSounds " + e.toString());
		}
	}


    /**
     * Type 1 is the ball hit, 2 a pocketed ball, 3 a foul, 4 a win, 5 a loss, and any other value
     * starts the looping background music.
     */
    public final void playSound(int type, int n2){

        try{
            switch (type) {
                case 1:
                	// stop comes first because MMAPI rejects setLoopCount on a started player;
                	// realize and prefetch return at once after the first call.
                	ballHitPlayer.stop();
                    ballHitPlayer.realize();
                    ballHitPlayer.prefetch();
                    ballHitPlayer.setLoopCount(1);
                    ballHitPlayer.start();
                    break;
                case 2:
				    pocketedPlayer.stop();
                    pocketedPlayer.realize();
                    pocketedPlayer.prefetch();
                    pocketedPlayer.setLoopCount(1);
                    pocketedPlayer.start();

                    break;

                case 3:
                    foulPlayer.stop();
                    foulPlayer.realize();
                    foulPlayer.prefetch();
                    foulPlayer.setLoopCount(1);
                    foulPlayer.start();
                    break;
                case 4:
                	winPlayer.stop();
                    winPlayer.realize();
                    winPlayer.prefetch();
                    winPlayer.setLoopCount(1);
                    winPlayer.start();
                    break;
                case 5:
				    loosePlayer.stop();
                    loosePlayer.realize();
                    loosePlayer.prefetch();
                    loosePlayer.setLoopCount(1);
                    loosePlayer.start();
                    break;

                default:
					System.out.println("playing background sound");
                    if(bgPlayer == null){
                        bgPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/back.mid"),"audio/midi");
                    }
                    bgPlayer.stop();
                   	bgPlayer.realize();
                    bgPlayer.prefetch();
                    // A loop count of -1 makes MMAPI repeat the background track indefinitely.
                    bgPlayer.setLoopCount(-1);
                    bgPlayer.start();
            }
		}catch(Exception ex){
			System.out.println("Exception in PlaySound"  + ex.toString());
		}

    }


    /**
     * Mask 0x60 picks the face (monospace 32, proportional 64), 7 the style (bold 1, italic 2,
     * underlined 4) and 0x18 the size (small 8, large 16); 0x41 gives a proportional, bold, medium
     * font.
     */
    public static Font makeFont(int style) {
        return Font.getFont(style & 0x60, style & 7, style & 0x18);
    }


}
