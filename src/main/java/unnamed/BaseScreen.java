/*
 * Screen holding a SelectionList of items: paint draws only items whose checked flag is set, and
 * scrollUp and scrollDown move the selection cyclically, with the list's highlight following it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen with a title and a list of items; back goes to targetName.
 */
public class BaseScreen extends BaseScreen2 {
  public String targetName;
  public String title;
  public int width;
  public int height;
  public SelectionList list = new SelectionList();

  public BaseScreen(String targetName, String title, int width, int height) {
    this.targetName = targetName;
    this.title = title;
    this.width = width;
    this.height = height;
  }

  public void addItem(MenuItem item) {
    list.add(item);
  }

  /**
   * Marks every item visible again.
   */
  public void layout() {
    for (int i = 0; i < list.getCount(); i++) {
      list.getItem(i).checked = true;
    }
  }

  public void setSelected(int index) {
    list.select(index);
  }

  public void scrollUp() {
    if (list.getCount() > 0) {
      // Adding count-1 before the modulo keeps the index non-negative; with 3 items, index 0 goes
      // to (0+3-1)%3 = 2.
      setSelected((list.selectedIndex + list.getCount() - 1) % list.getCount());
    }
  }

  public void scrollDown() {
    if (list.getCount() > 0) {
      setSelected((list.selectedIndex + 1) % list.getCount());
    }
  }

  public MenuItem currentItem() {
    return list.getSelected();
  }

  public void paint(Graphics g) {
    for (int i = 0; i < list.getCount(); i++) {
      if (list.getItem(i).checked) {
        list.getItem(i).paint(g);
      }
    }
  }
}
