package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlackjackState extends BlackjackTable {
  public static int[][] minimumBets = {{10, 100, 10}, {50, 500, 50}, {250, 2500, 250}, {500, 5000, 500}, {1000, 10000, 1000}};

  public BlackjackState() {
    super("STATE_SOFT_MENU_X", "STATE_START_X", "STATE_RETURN_X", false);
  }

  public void reset() {
  }

  public void prepareRound() {
  }

  public void onRoundEnd() {
  }

  public boolean isOver() {
    return false;
  }

  public void onTableChanged(boolean finished) {
  }

  public boolean onAction(String code) {
    return false;
  }

  public void drawOverlay(Graphics g) {
  }
}
