package unnamed;

public final class ProtocolScreen extends OptionDialog {
  public String gameKey;
  public String gameCode;
  public int balance;
  public int points;

  public ProtocolScreen() {
    super("STATE_REGISTRATION", "Publish Score", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight() / 4);
  }
}
