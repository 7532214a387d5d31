/*
 * A menu item whose description is wrapped to the screen width when it is built, stored in lines
 * and shortened on small screens. It paints the item background and caption, and subclasses call
 * drawLabel to add a right-aligned value.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WrappedTextPanel extends CommandScreen {
  public int padding = 8;
  public String[] lines = MenuScreen.EMPTY_LABELS;

  public WrappedTextPanel(String command, String caption, String message) {
    super(command, caption, 0, 0, MenuScreen.itemWidth, MenuScreen.itemHeight);
    // Leaves the padding free on both sides of the screen.
    int width = GameCore.getWidth() - padding * 2;
    Vector result = new Vector();
    GameCore.wrapText(MenuScreen.itemFont, message, width, result);

    String suffix = " - {200 Bonus!";
    // On screens 128 wide or less, the fixed suffix is stripped from the caption.
    if ((GameCore.getWidth() <= 128) && (caption != null)
        && caption.endsWith(suffix)) {
      this.caption = caption.substring(0, caption.length() - suffix.length());
    }
    if (GameCore.getHeight() <= 160) {
      trimLines(3, result);

    }

    lines = new String[result.size()];
    for (int i = 0; i < result.size(); i++) {
      lines[i] = (String) result.elementAt(i);
    }
  }

  /**
   * Keeps at most maxLines lines and cuts the last kept line after its final period, so "Win big.
   * Play now" becomes "Win big.".
   */
  private static void trimLines(int maxLines, Vector lines) {
    if (lines.size() > maxLines) {
      lines.setSize(maxLines);
      String lastLine = (String) lines.elementAt(maxLines - 1);
      int index = lastLine.lastIndexOf('.');
      if (index != -1) {
        lines.setElementAt(lastLine.substring(0, index + 1), maxLines - 1);
      }
    }
  }

  public void paint(Graphics g) {
    // Image row 0 or 1 alternates with the blink timer while the item is highlighted. Row 2 is the
    // normal state.
    int frame = (highlighted) ? ((MenuScreen.blinkTimer.blinkOn) ? 0 : 1) : 2;

    int half = (MenuScreen.itemHeight / 2);
    GameCore.drawImageRegion(g,
        MenuScreen.itemImage,
        padding,
        y,
        0,
        frame,
        MenuScreen.itemWidth,
        MenuScreen.itemHeight);

    MenuScreen.titleFont.drawString(g,
        caption,
        padding + 5,
        y + half,
        Graphics.LEFT | Graphics.VCENTER);
  }

  public final void drawLabel(Graphics g, String str) {
    int half = (MenuScreen.itemHeight / 2);
    MenuScreen.titleFont.drawString(g,
        str,
        padding + MenuScreen.itemWidth,
        y + half,
        Graphics.RIGHT | Graphics.VCENTER);
  }
}
