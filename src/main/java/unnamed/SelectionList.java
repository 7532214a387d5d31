/*
 * Ordered items plus a selected index; select highlights the item at that index and clears the
 * flag on all others, and pointer presses pick an item by its bounds.
 */
package unnamed;

import java.util.Vector;

/**
 * The items of a screen and which one is selected.
 */
public final class SelectionList {
  private Vector items = new Vector();
  public int selectedIndex = 0;

  public final void add(MenuItem item) {
    items.addElement(item);
    // The first item added becomes selected and highlighted.
    if (items.size() == 1) {
      select(0);
    }
  }

  public final void clear() {
    items.removeAllElements();
    selectedIndex = 0;
  }

  public final int getCount() {
    return items.size();
  }

  public final MenuItem getItem(int index) {
    return (MenuItem) items.elementAt(index);
  }

  public final MenuItem getSelected() {
    // Returns null on an empty list instead of indexing it.
    return items.size() == 0 ? null : getItem(selectedIndex);
  }

  public final void select(int index) {
    selectedIndex = index;
    for (int i = 0; i < items.size(); i++) {
      getItem(i).highlighted = i == index;
    }
  }

  // A press on a visible item selects and activates it.
  public final void handlePointer(int x, int y) {
    for (int i = 0; i < items.size(); i++) {
      MenuItem item = getItem(i);
      // Items are tried in list order, so the first checked item containing the point wins.
      if (item.checked && GameCore.isInside(item.x, item.y, item.width, item.height, x, y)) {
        select(i);
        item.activate();
        return;
      }
    }
  }
}
