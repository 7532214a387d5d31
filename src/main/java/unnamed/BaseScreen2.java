package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the game canvas shows.
 */
public abstract class BaseScreen2 {
  public abstract void paint(Graphics g);

  public void onResume() {
  }

  public void unload() {
  }
}
