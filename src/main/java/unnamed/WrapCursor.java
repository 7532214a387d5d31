/*
 * Holds a grid position whose axes either clamp to 0..max or wrap to the other end.
 */
package unnamed;

/**
 * Row and column of a selection; moves wrap around or stop at the ends.
 */
public final class WrapCursor {
  public int row = 0;
  public int column = 0;
  public int maxRow;
  public int maxColumn;
  private boolean wrap;

  public WrapCursor(int columns, int rows) {
    this(columns, rows, false);
  }

  public WrapCursor(int columns, int rows, boolean wrap) {
    // Stores the last valid index, so a 4-column grid has maxColumn 3.
    this.maxColumn = columns - 1;
    this.maxRow = rows - 1;
    this.wrap = wrap;
  }

  public final void moveUp() {
    row--;
    if (row < 0) {
      row = wrap ? maxRow : 0;
    }
  }

  public final void moveDown() {
    row++;
    if (row > maxRow) {
      // With 3 rows, moving down from row 2 gives row 0 when wrapping and stays at 2 otherwise.
      row = wrap ? 0 : maxRow;
    }
  }

  public final void moveLeft() {
    column--;
    if (column < 0) {
      column = wrap ? maxColumn : 0;
    }
  }

  public final void moveRight() {
    column++;
    if (column > maxColumn) {
      column = wrap ? 0 : maxColumn;
    }
  }
}
