/*
 * Base list item with bounds and flags; its four hooks do nothing unless a subclass overrides
 * them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item of a screen's list.
 */
public class MenuItem {
  public String caption;
  public int x;
  public int y;
  public int width;
  public int height;
  public boolean highlighted = false;
  /**
   * Unchecked items are neither painted by BaseScreen nor hit by pointer presses.
   */
  public boolean checked = true;

  public MenuItem(String caption, int x, int y, int w, int h) {
    this.caption = caption;
    this.x = x;
    this.y = y;
    this.width = w;
    this.height = h;
  }

  public void paint(Graphics g) {
  }

  public void activate() {
  }

  public void next() {
  }

  public void previous() {
  }
}
