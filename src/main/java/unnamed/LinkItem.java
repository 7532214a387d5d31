package unnamed;

/**
 * A menu item that asks the phone to open its link.
 */
public final class LinkItem extends WrappedTextPanel {
  private String link;

  public LinkItem(String command, String caption, String link, String description) {
    super(command, caption, description);
    this.link = link;
  }

  public final void activate() {
    if (GameCore.openLink(link)) {
      GameCore.openScreen("APP_EXIT");
    }
  }
}
