/*
 * MIDlet entry point: startApp builds one MenuCanvas on the first start and shows it, and the two
 * exit methods end the MIDlet, QuitApp after 500 ms on a Timer thread.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SuperPool extends MIDlet {

  public Display display;
  public MenuCanvas screen = null;

  public void startApp() {
    try {
      // a resume keeps the screen and the game it holds
      if (screen != null) {
        return;
      }
      display = Display.getDisplay(this);
      screen = new MenuCanvas(this);
      display.setCurrent(screen);
    } catch (Throwable e) {
      System.out.println("Exception " + e.getMessage());
    }
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) {}

  public void exitMIDlet() {
    destroyApp(true);
    notifyDestroyed();
  }

  /**
   * Scheduling on a Timer lets the caller return before destroyApp and notifyDestroyed run on the
   * timer's thread.
   */
  public void QuitApp() {
    Timer t = new Timer();
    t.schedule(new TimerTask() {
      public final void run() {
        try {
          destroyApp(true);
          notifyDestroyed();
        } catch (Throwable e) {
          System.out.println("Error in IASDK.exitAPP " + e);
        }
      }
    }, 500L);
  }
}
