/*
 * A menu item whose activation opens, through GameCore, the screen registered under targetName.
 */
package unnamed;

public abstract class CommandScreen extends MenuItem {
  private String targetName;

  public CommandScreen(String targetName, String caption, int x, int y, int w, int h) {
    super(caption, x, y, w, h);
    this.targetName = targetName;
  }

  public void activate() {
    GameCore.openScreen(targetName);
  }
}
