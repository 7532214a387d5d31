/*
 * A framed dialog centered on the screen that shows wrapped, scrollable text and either one button
 * (type 0) or two (type 1). The frame is cut from a 3x3 tile image. setText wraps text into items.
 * layout sizes and centers the box and counts how many lines fit. show creates the cursor, whose
 * row is the first visible line and whose column is the chosen button. Key, drag and press
 * handlers move that cursor, and confirm copies its column into selected before select closes the
 * dialog and opens the matching target screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionDialog extends BaseScreen {
  public int left = 0;
  public int top = 0;

  private int cellWidth;
  private int cellHeight;
  private Image frameImage;
  private Vector items = new Vector(0);
  private BitmapFont font;
  private int lineHeight = 0;
  private int textLeft = 0;
  private int visibleRows = 0;
  private WrapCursor cursor = new WrapCursor(1, 1);

  /**
   * The number of whole middle tiles down each side, between the top and bottom border rows.
   */
  private int rowCount;

  public int type = 0;
  public int selected = 0;

  public String positiveLabel = "OK";

  public String negativeLabel = "NO";

  public String positiveTarget = null;

  public String negativeTarget = null;

  public String cashGamesLabel;

  private boolean autoHeight = false;

  private boolean drawBackground = true;

  public int minAlpha = 200;

  public int alpha = minAlpha;

  public int alphaStep = 15;

  private int lastPointer = 0;

  public OptionDialog(String targetName, String title, int width, int height) {
    this(targetName, title, width, height, 0);
  }

  public OptionDialog(String targetName,
                      String title,
                      int width,
                      int height,
                      String text,
                      boolean fromFile) {
    this(targetName, title, width, height, text, fromFile, 0);
  }

  public OptionDialog(String targetName,
                      String title,
                      int width,
                      int height,
                      String text,
                      boolean fromFile,
                      int type) {
    this(targetName, title, width, height, type);
    String[] result = null;

    if (fromFile) {
      PropertyFile file = new PropertyFile();
      file.loadFile(text);
      result = file.splitLines();
    } else {
      result = new String[1];
      result[0] = text;
    }
    setText(result);
  }

  public OptionDialog(String targetName, String title, int dialogWidth, int dialogHeight, int type) {
    super(targetName, title, dialogWidth, dialogHeight);
    this.type = type;
    if (this.type == 1) {
      this.positiveLabel = "YES";
      this.negativeLabel = "NO";
    }
    frameImage = GameCore.loadFrameImage();
    cellWidth = frameImage.getWidth() / 3;
    cellHeight = frameImage.getHeight() / 3;
    // If the gap between the borders is not a whole tile and truncates to zero rows, the height is
    // raised to three tiles. With 10-pixel tiles, a height of 25 becomes 30.
    int extraHeight = (height - cellHeight * 2) % cellHeight;
    int rows = (height - cellHeight * 2) / cellHeight;
    if ((rows == 0) && (extraHeight != 0)) {
      height = cellHeight * 3;
    }
    font = GameCore.getFont("menuFont");
    lineHeight = font.height;
    layout();
  }

  public final void setAutoHeight(boolean flag) {
    autoHeight = flag;
    layout();
  }

  public void layout() {
    if (autoHeight) {
      // Auto height fits all lines plus the two border rows, capped at the screen height.
      int height = items.size() * lineHeight + cellHeight * 2;
      if (height > GameCore.getHeight()) {
        height = GameCore.getHeight();
      }
      this.height = height;
    }
    this.left = GameCore.getWidth() / 2 - width / 2;
    this.top = GameCore.getHeight() / 2 - height / 2;
    rowCount = (height - cellHeight * 2) / cellHeight;
    // A gap smaller than one tile still gets one side tile, which drawColumn places flush against
    // the bottom border.
    if ((rowCount == 0) && (height > cellHeight * 2)) {
      rowCount = 1;
    }

    // The count of lines that fit is capped at the number of lines, so it is less than
    // items.size() only when the text must scroll.
    visibleRows = (height - cellHeight * 2) / lineHeight;
    if (visibleRows > items.size()) {
      visibleRows = items.size();
    }
  }

  public void show() {
    GameCore.showScreen(this);
    // One cursor column per button, and one row for each possible first visible line: 20 lines
    // with 5 visible give 16 positions.
    cursor = new WrapCursor((type + 1), items.size() - visibleRows + 1, false);
  }

  public void select() {
    // Passing null hides this dialog before the next screen opens.
    GameCore.showScreen((BaseScreen2) null);
    String name = super.targetName;
    // A button with no target set falls back to targetName.
    if ((selected == 0) && (positiveTarget != null)) {
      name = positiveTarget;
    } else if ((selected == 1) && (negativeTarget != null)) {
      name = negativeTarget;
    }
    GameCore.openScreen(name);
  }

  public final void confirm() {
    selected = cursor.column;
    select();
  }

  public final void chooseFirst() {
    cursor.column = 0;
    confirm();
  }

  public final void chooseSecond() {
    // Ignored on a single-button dialog, so column 1 is never chosen there.
    if (type == 1) {
      cursor.column = 1;
      confirm();
    }
  }

  public final void setMessage(String result) {
    setText(new String[] { result });
  }

  public final void setText(String[] result) {
    // Text starts one tile in from the left edge, so layout must already have set left.
    textLeft = left + cellWidth;

    items.removeAllElements();
    wrapLines(result, left + width - cellWidth - textLeft);
    // If the text overflows, it is wrapped again one tile narrower to leave room for the scroll
    // bar.
    if (visibleRows < items.size()) {
      items.removeAllElements();
      wrapLines(result, left + width - cellWidth - cellWidth - textLeft);
    }
  }

  private void wrapLines(String[] text, int wrapWidth) {
    if (text != null) {
      for (int i = 0; i < text.length; i++) {
        String line = text[i];
        if ((line != null) && line.startsWith("###")) {
          // a "###" line is drawn by the app and reserves blank rows below it
          int chartHeight = GameCore.app().getChartHeight(line);
          // Reserves one blank row per full line of chart height, plus one more. A chart 45 high
          // with 10-pixel lines gets 5 blank rows.
          int blankRows = chartHeight / lineHeight;
          blankRows++;
          items.addElement(line);
          for (int j = 0; j < blankRows; j++) {
            items.addElement("");
          }
        } else {
          GameCore.wrapText(font, line, wrapWidth, items);
        }
      }
    }
    // Recomputes the height and visibleRows from the new item count.
    layout();
  }

  private void drawTile(Graphics g, int x, int y, int frame) {
    // Frames are numbered row by row in the 3x3 image: frame % 3 picks the column and frame / 3
    // the row.
    GameCore.drawImageRegion(g,
        frameImage,
        x,
        y,
        frame % 3,
        frame / 3,
        cellWidth,
        cellHeight);
  }

  private void drawColumn(Graphics g, int frame, int x) {
    int y = top + cellHeight;
    for (int i = 0; i < rowCount; i++) {
      drawTile(g, x, y + i * cellHeight, frame);
    }
    // One more tile placed against the bottom border covers any leftover when the gap is not a
    // whole number of tiles.
    if (rowCount > 0) {
      drawTile(g, x, top + height - cellHeight * 2, frame);
    }
  }

  private void drawFrame(Graphics g, int initialFrame, int y) {
    drawTile(g, left, y, initialFrame);

    int x = left + cellWidth;
    int cols = (width - cellWidth * 2) / cellWidth;
    for (int i = 0; i < cols; i++) {
      drawTile(g, x + i * cellWidth, y, initialFrame + 1);
    }

    // The same applies horizontally: an extra middle tile flush with the right corner fills the
    // leftover width.
    drawTile(g, left + width - cellWidth - cellWidth, y, initialFrame + 1);
    drawTile(g, left + width - cellWidth, y, initialFrame + 2);
  }

  /**
   * onDrag calls this when the pointer moves upward.
   */
  public final void scrollDown() {
    cursor.moveUp();
  }

  public final void scrollUp() {
    cursor.moveDown();
  }

  public final void selectNext() {
    cursor.moveLeft();
    selected = cursor.column;
  }

  public final void selectPrevious() {
    cursor.moveRight();
    selected = cursor.column;
  }

  public void paint(Graphics g) {
    if (drawBackground) {
      GameCore.clearScreen(g, 0, 0, 0);
    }
    // Example with minAlpha 200 and step 15: 245 goes to 260, is clamped to 255 and the step
    // becomes -15. At the bottom, 210 goes to 195, is clamped to 200 and the step becomes 15
    // again.
    alpha += alphaStep;
    if (alpha > 255) {
      alpha = 255;
      alphaStep = -alphaStep;
    } else if (alpha < minAlpha) {
      alpha = minAlpha;
      alphaStep = -alphaStep;
    }
    paintContent(g, true);
  }

  public final void fillBackground(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(left, top, width, height);
  }

  public final void paintContent(Graphics g, boolean fillbg) {
    if (fillbg) {
      fillBackground(g);
    }
    // The top border uses frames 0–2, the bottom 6–8, the left side 3 and the right side 5.
    drawFrame(g, 0, top);
    drawFrame(g, 6, top + height - cellHeight);
    drawColumn(g, 3, left);
    drawColumn(g, 5, left + width - cellWidth);

    String text;
    int y = top + cellHeight + lineHeight;
    int areaLeft = left;
    int areaWidth = this.width - cellWidth - 4;
    int x = textLeft;

    // A single line is drawn centered on the screen instead of in the scrolled list.
    if (items.size() != 1) {
      for (int i = 0; i < items.size(); i++) {
        text = (String) items.elementAt(i);
        // Line i sits (i - cursor.row) lines below the first baseline, and text is anchored by its
        // bottom edge.
        int lineTop = y + (i - cursor.row) * lineHeight;
        // A chart marker draws the chart one line above its own slot, within the text area, while
        // the blank rows after it keep the space free.
        if ((i < cursor.row + visibleRows) && text.startsWith("###")) {
          if (GameCore.getWidth() <= 128) {
            x -= 4;
            areaLeft -= 4;
            areaWidth += 4;
          }

          GameCore.app().drawStrategyChart(g,
              x,
              lineTop - lineHeight,
              areaLeft,
              top + cellHeight,
              areaWidth,
              visibleRows * lineHeight);
        } else if ((i >= cursor.row) && (i < cursor.row + visibleRows)) {
          font.drawString(g, text, textLeft, lineTop, Graphics.LEFT
              | Graphics.BOTTOM);
        }
      }
    } else {
      text = (String) items.elementAt(0);
      font.drawString(g, text, GameCore.getWidth() / 2, GameCore.getHeight() / 2, Graphics.HCENTER
          | Graphics.VCENTER);
    }

    // The scroll bar shows only when lines overflow. The locals below shadow the fields until this
    // block ends.
    if (visibleRows < items.size()) {
      int left = this.left + this.width - cellWidth - 4;
      int top = this.top + cellHeight - 4;
      int lineWidth = 4;
      int height = this.height - 2 * cellHeight + 8;
      int left2 = left + 2;
      // The thumb's position and length are proportional. With 20 lines, 5 visible, a 100-pixel
      // track and row 3, the thumb starts 15 below the track top and spans 25, minus 2 at each
      // end.
      int top2 = top + cursor.row * height / items.size();
      // On screens 128 wide or less, the track becomes a single line shifted 4 to the right, with
      // the thumb on it.
      if (GameCore.getWidth() <= 128) {
        left += 4;
        lineWidth = 0;
        left2 = left;
      }
      g.setColor(0x0000FF00);
      g.drawRoundRect(left, top, lineWidth, height, 5, 5);
      g.setColor(0x00FFFFFF);
      g.drawLine(left2, top2 + 2, left2, top2
          + visibleRows * height
          / items.size() - 2);
    }
    g.setColor(0xFFFFFFFF);
    int bottom = top + height - 5;

    font.drawString(g, super.title, left + width / 2, top + 4, Graphics.HCENTER
        | Graphics.TOP);

    if (type == 0) {
      font.drawString(g,
          positiveLabel,
          left + cellWidth,
          top + height - 3,
          Graphics.LEFT | Graphics.BOTTOM);
      g.drawLine(left + cellWidth, bottom, left
          + cellWidth
          + font.textWidth(positiveLabel), bottom);
    } else if (type == 1) {
      font.drawString(g,
          positiveLabel,
          left + cellWidth,
          top + height - 3,
          Graphics.LEFT | Graphics.BOTTOM);

      font.drawString(g,
          negativeLabel,
          left + width - cellWidth,
          top + height - 3,
          Graphics.RIGHT | Graphics.BOTTOM);
      int underlineX = left + cellWidth;
      int len = 0;
      // The underline marks the button under the cursor column.
      if (cursor.column == 1) {
        len = font.textWidth(negativeLabel);
        underlineX = left + width - cellWidth - len;
      } else {
        len = font.textWidth(positiveLabel);
      }
      g.drawLine(underlineX, bottom, underlineX + len, bottom);
    }

    super.paint(g);
  }

  public final void onDrag(int y) {
    int delta = lastPointer - y;
    boolean dragUp = delta > 0;
    if (delta < 0) {
      delta = -delta;
    }
    // Moves under half a font height are ignored and lastPointer stays put, so small moves add up.
    // With font height 12, the threshold is 6 pixels.
    if (delta < font.height / 2) {
      return;
    }
    if (dragUp) {
      scrollDown();
    } else {
      scrollUp();
    }
    lastPointer = y;
  }

  public final void onPress(int x, int y) {
    lastPointer = y;
    // Hit areas start at the top of the bottom border row, are two tiles high and twice the label
    // width wide, so they reach beyond the drawn label.
    if (type == 0 && (GameCore.isInside(left + cellWidth, top + height
        - cellHeight, font.textWidth(positiveLabel) * 2, cellHeight * 2, x, y))) {
      confirm();
    } else if (type == 1) {
      if ((GameCore.isInside(left + cellWidth, top + height - cellHeight, font.textWidth(positiveLabel) * 2, cellHeight * 2, x, y))) {
        cursor.column = 0;
        confirm();
        selected = cursor.column;
      } else if ((GameCore.isInside(left
          + width
          - cellWidth
          - (font.textWidth(negativeLabel)), top + height - cellHeight, font.textWidth(negativeLabel) * 2, cellHeight * 2, x, y))) {
        cursor.column = 1;
        confirm();
        selected = cursor.column;
      }
    }
  }
}
