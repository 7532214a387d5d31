/*
 * A menu panel that shows its label in square brackets on the right. When activated, it switches
 * the display to the given Displayable.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class DisplayablePanel extends WrappedTextPanel {
  private Displayable displayable;
  /**
   * Callers set this. String concatenation shows a null label as "[null]".
   */
  public String label;

  public DisplayablePanel(String command, String caption, String description,
                          Displayable displayable) {
    super(command, caption, description);
    this.displayable = displayable;
  }

  public final void paint(Graphics g) {
    super.paint(g);

    drawLabel(g, "[" + label + "]");
  }

  public final void activate() {
    GameCore.showDisplayable(displayable);
  }
}
