/*
 * Abstract full-screen canvas base holding a buffer, labels, command listener and running flag per
 * instance, plus a class-wide ready flag and shared helpers for bounded random numbers and fonts
 * built from one packed style value.
 */
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class GameCanvasBase extends GameCanvas {

	public byte[] buffer;

	public String[] labels;

	public CommandListener commandListener;

	public boolean running;

	public static boolean ready;

	private static Random random = new Random( new Date().getTime() );
	
	

	public GameCanvasBase() {
		super( false );
		setFullScreenMode( true );
	
	}

	public void setCommandListener( CommandListener l ) {
		this.commandListener = l;
	}

	public static void setReady( boolean ready ) {
		GameCanvasBase.ready = ready;
	}

	/**
	 * Folds negatives as -(i+1), so MIN_VALUE becomes MAX_VALUE without overflow, then divides.
	 * For range 10 the divisor is 214748365, so MAX_VALUE gives 9. range must be positive.
	 */
	public static synchronized int randomInt( int range ) {
		int i = random.nextInt();
		i = i >= 0 ? i : -( i + 1 );
		return i / ( Integer.MAX_VALUE / range + 1 );
	}

	/**
	 * Unpacks one int into face (bits 0x60), style (0x07) and size (0x18) for Font.getFont.
	 */
	public static Font createFont( int style ) {
		return Font.getFont( style & 0x60, style & 0x07, style & 0x18 );
	}

}
