/*
 * A high-score screen built on OptionDialog. show wraps the description, loads five stored scores
 * under scoreKey and decides whether to offer a PUBLISH button. paint then lays the scores out in
 * columns over a background image. select sends OK either through the base dialog or to
 * returnTarget, and sends PUBLISH to the registration screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class HighScoreDialog extends OptionDialog {
  private Vector scoreLabels = new Vector();
  private int descriptionOffset = 0;
  private String[] descriptionLines;
  public String title;
  public String heading;
  /**
   * This field is static, so every instance shares its value.
   */
  public static boolean loggedIn = false;
  private BitmapFont descriptionFont;
  private BitmapFont titleFont;
  private BitmapFont scoreFont;
  public String descriptionText;
  public String scoreKey;
  private String returnTarget;
  public int columnCount = 5;

  public HighScoreDialog(String targetName, String returnTarget, int width, int height) {
    super(targetName, "Best Scores", width, height);
    super.positiveLabel = "OK";
    super.negativeLabel = "PUBLISH";
    this.titleFont = GameCore.getFont("menuFont");
    this.scoreFont = GameCore.getFont("yellowFont");
    this.returnTarget = returnTarget;
  }

  public final void setDescriptionFont(String fontName) {
    descriptionFont = GameCore.getFont(fontName);
  }

  public final void show() {
    GameCore.loadBackground("/menuBG.png");
    Vector vector = new Vector();
    GameCore.wrapText(descriptionFont,
                      descriptionText,
                      GameCore.getWidth() - 16,
                      vector);
    descriptionLines = new String[vector.size()];
    for (int i = 0; i < vector.size(); i++) {
      descriptionLines[i] = (String) vector.elementAt(i);
    }
    // Centers the wrapped block on descriptionY. With 3 lines of height 10 the offset is 10, so
    // lines sit at -10, 0 and +10. With 4 lines it is 20 - 5 = 15, giving -15, -5, +5 and +15.
    descriptionOffset = descriptionFont.height * (descriptionLines.length / 2);
    if (descriptionLines.length % 2 == 0) {
      descriptionOffset -= descriptionFont.height / 2;
    }
    scoreLabels.removeAllElements();
    // Only the score in slot 0 decides whether publishing is offered.
    int score = GameCore.getScore(scoreKey, 0);
    for (int i = 0; i < 5; i++) {
      scoreLabels.addElement(Integer.toString(GameCore.getScore(scoreKey, i)));
    }
    String nick = GameCore.getString("userName");
    String password = GameCore.getString("userPassword");
    boolean authenticated = Credentials.authenticate(nick, password) == Credentials.VALID;
    // Two buttons appear only for a positive score when the user is either not logged in or has
    // valid stored credentials. Otherwise only OK is shown.
    if ((score > 0) && (!loggedIn || authenticated)) {
      super.type = 1;
      super.negativeLabel = "PUBLISH";
    } else {
      super.type = 0;
    }
    // super.title is the frame caption that paintContent draws. It is separate from this class's
    // own title field, which paint draws in the larger font.
    super.title = heading;
    super.show();
  }

  public final void select() {
    String target;
    // OK while not logged in falls back to the base dialog's choice of target.
    if (super.selected == 0) {
      if (!loggedIn) {
        super.select();
        return;
      }
      GameCore.showScreen((BaseScreen2) null);
      target = returnTarget;
    } else {
      GameCore.showScreen((BaseScreen2) null);
      target = "RegistrationProtocol";
    }
    GameCore.openScreen(target);
  }

  public final void paint(Graphics g) {
    GameCore.clearScreen(g, 0, 0, 0);
    g.drawImage(GameCore.getBackgroundImage(), 0, 0, 0);
    super.fillBackground(g);
    g.setColor(12, 100, 16);
    // Example: a width of 210 and 5 columns give cells of 40. Dividers sit at left+46, 86, 126 and
    // 166, and after shifting back half a cell the scores are centered at left+26, 66, and so on.
    int cellWidth = (super.width - 10) / columnCount;
    int x = super.left + cellWidth + 6;
    for (int i = 0; i < columnCount - 1; i++) {
      g.drawLine(x
          + i * cellWidth, super.top, x
          + i * cellWidth, super.top
          + super.height);
    }

    // Passes false because the background was already filled above, before the dividers were
    // drawn.
    super.paintContent(g, false);

    int text_x = GameCore.getWidth() / 2;
    int text_y = GameCore.getHeight() / 2;
    for (int i = 0; i < descriptionLines.length; i++) {
      descriptionFont.drawString(g, descriptionLines[i], text_x, GameCore.getInt("descriptionY")
          - descriptionOffset
          + i * descriptionFont.height, Graphics.HCENTER | Graphics.VCENTER);
    }
    titleFont.drawString(g, title, text_x, GameCore.getInt("menuTitleY"), Graphics.HCENTER
        | Graphics.VCENTER);
    x -= cellWidth / 2;
    for (int i = 0; i < scoreLabels.size(); i++) {
      String label = (String) scoreLabels.elementAt(i);
      scoreFont.drawString(g, label, x + i * cellWidth, text_y
          + 1, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
}
