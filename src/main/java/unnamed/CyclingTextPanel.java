/*
 * A menu panel that cycles through a fixed list of strings. activate and next advance it, previous
 * steps back, and paint shows the current string right-aligned on the item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CyclingTextPanel extends WrappedTextPanel {
  public int index = 0;
  private String[] items;
  private boolean delayOnMove = false;

  public CyclingTextPanel(String command, String caption, String description,
                          String[] values, boolean delayOnMove) {
    super(command, caption, description);
    items = values;
    this.delayOnMove = delayOnMove;
  }

  public CyclingTextPanel() {
    super("", "", "");
  }

  /**
   * The index wraps both ways: past the last item it returns to 0, and before 0 it goes to the
   * last item.
   */
  private void move(int direction) {
    index += direction;
    if (index >= items.length) {
      index = 0;
    } else if (index < 0) {
      index = items.length - 1;
    }

    if (delayOnMove) {
      GameCore.delay(250);
    }
  }

  public final void paint(Graphics g) {
    super.paint(g);
    drawLabel(g, items[index]);
  }

  public final void activate() {
    move(1);
  }

  public final void next() {
    move(1);
  }

  public final void previous() {
    move(-1);
  }
}
