package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The order matters: b_ starts from STATE_GAME_STRATEGY, where a_ leaves the game, and deals the
 * one shoe.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StrategyTest {
  // dealt as player, dealer up card, player, hole card, then the hits
  private static final String SHOE = "ST,D4,S2,HT,C3," // 12 against 4: stand (right)
      + "S5,D6,H6,CT,S9,D2"; // 11 against 6: hit (wrong), then 20: stand (right)

  @BeforeClass
  public static void start() throws Exception {
    Phone.start("CARDS", SHOE, "DECKS", "1");
    Phone.press(Canvas.FIRE);
    Phone.await("MainMenu");
    Phone.choose("Strategy Trainer");
    Phone.await("STATE_GAME_STRATEGY");
  }

  /** The colour of chart cell (row, column) as the "Table" dialog painted it, scrolled down by rows. */
  private static int cell(int row, int col, int scrolled) throws Exception {
    OptionDialog dialog = (OptionDialog) GameCore.getCurrentScreen();
    Image screen = Phone.paint();
    BitmapFont font = GameResources.getMenuFont();
    // frame is one third of the frame image's width.
    int frame = GameCore.loadFrameImage().getWidth() / 3;
    int cellW = font.textWidth("W");
    // The chart is centred in the dialog's inner width: a "W,W" label column, then 10 columns of
    // one "W" each.
    int tableX = dialog.left + frame + (dialog.width - frame - 4) / 2 - (font.textWidth("W,W") + cellW * 10) / 2;
    int x = tableX + font.textWidth("W,W") + (col + 1) * cellW - 1;
    // Two heading rows come first, and rows are font.height + 2 pixels apart. With font height 10,
    // row 12, unscrolled: y = top + frame/3 + 14 × 12 − 1 = top + frame/3 + 167, the last pixel of
    // the cell.
    int y = dialog.top + GameCore.loadFrameImage().getHeight() / 3 - scrolled * font.height + (row + 2) * (font.height + 2) - 1;
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // The mask drops the alpha byte, leaving 0xRRGGBB.
    return rgb[0] & 0xFFFFFF;
  }

  @Test
  public void a_chartOfAHouseScrollsAndGoesBack() throws Exception {
    Phone.choose("Strategy Tables");
    Phone.choose("Las Vegas Strip");
    Phone.await("STATE_STRATEGY_TABLE");
    assertEquals(0xffff99, cell(12, 8, 0)); // hard 16 against a ten: surrender
    assertEquals("16", GameResources.rowNames[12]); // the rows that painting read
    assertEquals(0x00cccc, cell(7, 9, 0)); // hard 11 against an ace: double
    // 26 presses scroll 26 rows, so the cells below are read with scrolled = 26.
    Phone.press(Canvas.DOWN, 26);
    assertEquals(0xffff99, cell(32, 9, 26)); // 8,8 against an ace: surrender
    assertEquals(0x003366, cell(35, 0, 26)); // aces against 2: split
    Phone.press(Canvas.FIRE);
    Phone.await("STATE_GAME_STRATEGY");
  }

  // the message the table shows
  private static String shown(BlackjackTable table) {
    try {
      return String.join(" ", (Vector<String>) Phone.field(BlackjackTable.class, table, "lines"));
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** Waits for the player's turn with that many cards. */
  private static StrategyTutorialState awaitTurn(int cards) throws InterruptedException {
    StrategyTutorialState table = (StrategyTutorialState) GameCore.currentTable();
    Phone.until(() -> table.roundActive && table.hands[1].size() == cards);
    return table;
  }

  @Test
  public void b_rightAndWrongMovesAreScoredUpToTheCutCard() throws Exception {
    // The FIRE on "Tutorial" turns it off, so no tutorial messages hold up the first deal.
    Phone.choose("Tutorial"); // <OFF>
    Phone.choose("Start Game");
    Phone.choose("Atlantic City");
    Phone.await("STATE_START_STRATEGY");
    StrategyTutorialState table = awaitTurn(2);
    // The soft key opens the game menu during the player's turn.
    Phone.soft(); // the house's chart from the game menu, and back
    Phone.await("STATE_SOFT_MENU_STRATEGY");
    Phone.choose("STRATEGY");
    Phone.await("STATE_STRATEGY_TABLE");
    assertEquals(0x009900, cell(7, 9, 0)); // Atlantic City: hit 11 against an ace
    Phone.press(Canvas.FIRE);
    Phone.await("STATE_RETURN_STRATEGY");
    Phone.press(Canvas.FIRE); // STAND on 12 against 4
    // A right move scores 10.
    Phone.until(() -> table.points == 10);
    assertEquals("", shown(table)); // no hint
    Phone.until(() -> !table.roundActive);
    awaitTurn(2);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE); // HIT on 11 against 6
    String hint = GameResources.getHintText(5, (byte) 0);
    Phone.until(() -> shown(table).equals(hint));
    // A wrong move leaves the points at 10.
    assertEquals(10, table.points);
    // waitFrames > 0: the hint holds the table for a while before play goes on.
    assertTrue(hint.startsWith("Hard 11: double") && table.waitFrames > 0);
    Phone.paint(); // the hint's bubble and the wrong mark
    awaitTurn(3);
    Phone.press(Canvas.FIRE); // STAND on 20
    Phone.until(() -> table.points == 20);
    table.shoe.dealIndex += 33; // three turns of the 11 cards on: the dealer draws the same D2, at the cut card
    Phone.await("STATE_SOFT_MENU_STRATEGY");
    // 20 is two right moves of 10 each, saved as the strategy score.
    assertEquals(20, GameCore.getScore("strategy", 0));
    assertEquals("NEW GAME", ((BaseScreen) GameCore.getCurrentScreen()).currentItem().caption);
  }

  private static Vector hand(String cards) {
    Vector hand = new Vector();
    String[] names = GameCore.split(cards, ',');
    for (int i = 0; i < names.length; i++) {
      hand.addElement(Card.parse(names[i]));
    }
    return hand;
  }

  @Test
  public void c_eachHouseTableGivesItsMoveAndFallsBackWhenTheMoveIsNotAllowed() {
    // hand; dealer up card; split hand?; right move in Atlantic City, London, Macao Sands, LV Strip, LV Downtown
    String[][] cases = {
        {"ST,H6", "DT", "n", "HHRRH"}, // hard 16 against a ten
        {"S6,H5", "DA", "n", "HHHDD"}, // hard 11 against an ace
        {"SA,H7", "D2", "n", "SSSDD"}, // soft 18 against 2
        {"SA,H2", "D5", "n", "DHDDD"}, // soft 13 against 5: London doubles on 9 to 11 only
        {"S8,H8", "DA", "n", "PHHRP"}, // eights against an ace
        {"S2,H2", "D2", "n", "PPPPH"}, // twos against 2: no double after split downtown
        {"S6,H5", "D6", "y", "DDDDH"}, // 11 after a split: no double after split downtown
        {"S8,H8", "D6", "y", "SSSSS"}, // eights after a split are hard 16
        {"SA,H2,D5", "C4", "n", "SSSSS"}, // soft 18 of three cards: stand where doubling is not allowed
        {"ST,H4,D2", "DT", "n", "HHHHH"}, // hard 16 of three cards: hit where surrender is not allowed
        {"ST,H5,D2", "DA", "n", "SSSSS"}, // hard 17 of three cards against an ace: stand
    };
    // The hint texts are loaded before any getHintText.
    GameResources.loadHints();
    for (int house = 0; house < 5; house++) {
      GameResources.loadStrategy((byte) house);
      for (int i = 0; i < cases.length; i++) {
        Vector cards = hand(cases[i][0]);
        Card up = Card.parse(cases[i][1]);
        boolean split = "y".equals(cases[i][2]);
        // cases[i][3] has one move per house, in the order house 0 to 4 listed above.
        byte right = GameResources.charToMove(cases[i][3].charAt(house));
        String what = house + ": " + cases[i][0] + " against " + cases[i][1];
        assertEquals(what, right, GameResources.getHintMove(up, cards, split, (byte) house));
        assertEquals(what, 0, GameResources.getHintOutcome(up, cards, right, split, (byte) house));
        // The move tried is 1 when the right one is 0, else 0. Any wrong move must give a hint
        // with text.
        int hintId = GameResources.getHintOutcome(up, cards, (byte) (right == 0 ? 1 : 0), split, (byte) house);
        assertTrue(what, hintId > 0 && GameResources.getHintText(hintId, (byte) 0).length() > 0);
      }
    }
    // House 3 is LV Strip in the cases' order.
    GameResources.loadStrategy((byte) 3);
    assertTrue(GameResources.getHintText(GameResources.getHintOutcome(Card.parse("DT"), hand("ST,H6"), (byte) 0, false, (byte) 3),
        (byte) 0).startsWith("Surrender hard 15"));
  }
}
