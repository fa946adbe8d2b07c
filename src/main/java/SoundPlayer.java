/*
 * Loads one looping player per SOUND_FILES entry, using the matching MIME_TYPES entry, and reports
 * success or failure through the owner's soundLoaded flag. Construction does all loading;
 * afterwards play and stop start or stop a player by index. Missing media support or any load
 * error leaves soundLoaded false and every player slot null, so later play or stop calls raise
 * exceptions that are caught and printed.
 */
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable {

	public static final String SOUND_FILES[] = {
	    "/sound/back_bg.amr",
	};
	public static final String MIME_TYPES[] = {
	    "audio/amr",
	};
	
	private MenuCanvas owner;
	public Player players[] = new Player[SOUND_FILES.length];

	public SoundPlayer( MenuCanvas owner ) {
		this.owner = owner;
	
		loadPlayers();
	}
		
	private void loadPlayers() {
		
		try {
			// Probes for the media API before touching it; without it, loading stops here.
			Class.forName("javax.microedition.media.Manager");
		} catch (Exception e) {
			System.out.println( "err in jdMethod_new>>" + e);
			owner.soundLoaded = false;
			return;
			
		}
		
		try {
			for ( int i = 0; i < players.length; ++i ) {
				InputStream in = getClass().getResourceAsStream( SOUND_FILES[i] );
				Player p = Manager.createPlayer( in, MIME_TYPES[i] );
				// Loop count -1 repeats indefinitely; realize must precede getControls.
				p.setLoopCount(-1);
				p.realize();

				// set the volume level to maximum
				try {

					Control cs[] = p.getControls();
					System.out.println( "cs[] : " + cs.length );
					for ( int j = 0; j < cs.length; ++j ) {
						if ( cs[j] instanceof VolumeControl ) {
							// volume ends up as the last VolumeControl found across all players.
							volume  = (VolumeControl)cs[j];
							volume.setLevel(100);
						}
					}
				}
				catch ( Exception e ) {
					System.out.println( "err in jdMethod_new localException3>>" + e);
				}
				// Volume failures are caught separately so the player is still kept.
				players[i] = p;
			}
			
			owner.soundLoaded = true;
			
		}
		catch ( Exception e ) {
			System.out.println( "err in jdMethod_new localException2>>" + e);
			owner.soundLoaded = false;
			for ( int i = 0; i < players.length; ++i ) {
				players[i] = null;
			}
		}

	}

	/**
	 * players has one slot per SOUND_FILES entry; id 1 exceeds it, so its exception lands in the
	 * outer catch.
	 */
	public synchronized void play( int id ) {
		try {
			switch ( id ) {

			case 0:
				try
				{
					
					System.out.println("in paly sound");
					players[0].start();
				}
				catch(Exception ex)
				{
					System.out.println("exception-> "+ex.getMessage());
				}
				break;
			case 1:
				players[1].start();
				break;

			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	
	public synchronized void stop( int id ) {
		try {
			switch ( id ) {
			case 0:
				players[0].stop();
				break;
			case 1:
				players[1].stop();
				break;
		
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public VolumeControl volume;

	public void run() {
	}

}
