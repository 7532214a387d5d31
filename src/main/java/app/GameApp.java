package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the running MIDlet and the thread that runs its game loop.
 */
public final class GameApp implements Runnable {
  public static MIDlet midlet;
  public static Thread runner = new Thread(new GameApp());

  public final void run() {
    ((Runnable) midlet).run();
  }

  public static void show(Display display, Displayable displayable) {
    display.setCurrent(displayable);
  }

  // Ends the running loop; a new start gets a new thread.
  public static void release() {
    runner = new Thread(new GameApp());
  }
}
