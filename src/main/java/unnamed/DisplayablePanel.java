package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class DisplayablePanel extends WrappedTextPanel {
  private Displayable displayable;
  public String label;

  public DisplayablePanel(String command, String caption, String label,
                          Displayable d) {
    super(command, caption, label);
    displayable = d;
  }

  public final void paint(Graphics g) {
    super.paint(g);

    String str = "[" + label + "]";
    drawLabel(g, str);
  }

  public final void activate() {
    GameCore.showDisplayable(displayable);
  }
}
