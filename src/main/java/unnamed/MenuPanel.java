/*
 * Builds a column of colored buttons centered on the screen and paints it over the current table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game soft menu, drawn over its table; back returns to the game.
 */
public final class MenuPanel extends BaseScreen {
  private int itemHeight;

  public MenuPanel(String returnState, int width, int itemHeight) {
    // Height starts at 0 and grows by itemHeight with each added button.
    super(returnState, "", width, 0);
    this.itemHeight = itemHeight;
  }

  public final void clear() {
    list.clear();
  }

  public final void addButton(String target, String label) {
    int left = (GameCore.getWidth() - width) / 2;
    addItem(new CommandScreen(target, label, left, 0, width, itemHeight) {
      public void paint(Graphics g) {
        g.setColor(highlighted ? 0xFCFF00 : 0x055923);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        g.drawRect(x, y, width, height);
        BitmapFont font = highlighted ? GameResources.getBlackFont() : GameResources.getWhiteFont();
        font.drawString(g, caption, x + width / 2, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
    });
    // Every add re-stacks all buttons around the vertical center; with 3 buttons 20 high on a
    // 200-pixel screen, height is 60 and they sit at y 70, 90 and 110.
    height = list.getCount() * itemHeight;
    for (int i = 0; i < list.getCount(); i++) {
      list.getItem(i).y = (GameCore.getHeight() - height) / 2 + i * itemHeight;
    }
  }

  public final void paint(Graphics g) {
    if (GameCore.currentTable() != null) {
      GameCore.currentTable().paint(g);
    }
    super.paint(g);
  }
}
