package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A menu item that opens its target state; it may have fonts of its own.
 */
public final class ArrowButton extends WrappedTextPanel {
  public BitmapFont font;
  public BitmapFont highlightFont;

  public ArrowButton(String command, String caption, String description) {
    super(command, caption, description);
  }

  public final void paint(Graphics g) {
    if (font == null) {
      super.paint(g);
      return;
    }
    GameCore.drawImageRegion(g, MenuScreen.itemImage, padding, y, 0, highlighted ? 0 : 2,
        MenuScreen.itemWidth, MenuScreen.itemHeight);
    (highlighted ? highlightFont : font).drawString(g, caption, padding + 5, y + MenuScreen.itemHeight / 2,
        Graphics.LEFT | Graphics.VCENTER);
  }
}
