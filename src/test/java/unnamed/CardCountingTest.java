/*
 * Plays the card-counting trainer end to end on a shoe of twos and checks the counts, points,
 * score and money it reports, then checks the Hi-Lo card values and how the true count is rounded.
 * awaitTurn polls the game's shared state through GameCore until a table waits for input, and
 * captions reads the current menu. Both work against the MIDlet that Phone starts and drives by
 * keys, so each step must wait for the state its previous key leads to.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CardCountingTest {
  // Waits until the table asks for the counts (or the game has ended).
  static BlackjackTable awaitTurn() throws InterruptedException {
    for (int i = 0; i < 600 && !GameCore.getCurrentState().startsWith("STATE_SOFT"); i++) {
      BlackjackTable t = GameCore.currentTable();
      // Both checks are needed: a table can exist between rounds with roundActive false, or while
      // another screen is shown.
      if (t != null && t.roundActive && GameCore.getCurrentScreen() == t) {
        return t;
      }
      Thread.sleep(50);
    }
    return null;
  }

  /**
   * Joins every caption with a trailing comma, e.g. "STAY,NEW GAME,", so a prefix test can check
   * order; the current screen must be a BaseScreen.
   */
  static String captions() {
    BaseScreen menu = (BaseScreen) GameCore.getCurrentScreen();
    String s = "";
    for (int i = 0; i < menu.list.getCount(); i++) {
      s += menu.list.getItem(i).caption + ",";
    }
    return s;
  }

  @Test
  public void playsShortGameWithFixedShoe() throws Exception {
    // Properties go in name/value pairs; CARDS fixes the shoe, so every card dealt is a two, as
    // the count assertions rely on.
    Phone.start("CARDS", "H2,C2", "DECKS", "1", "MONEY", "10");
    Phone.press(Canvas.FIRE);
    Phone.await("MainMenu");
    Phone.choose("Card Counting Trainer");
    Phone.choose("Tutorial"); // FIRE cycles the choice: OFF
    Phone.choose("Start Trainer");
    Phone.choose("Beginner");
    Phone.await("STATE_START_CARD_COUNTER");

    // All cards are twos (+1 each): the gross count is the number of cards seen, the dealer's hole card aside.
    int[] expected = {15, 27, 46, 46};
    int hands = 0;
    for (BlackjackTable table; (table = awaitTurn()) != null; hands++) {
      // Cards dealt so far (dealIndex + 1), one fewer while a peek is pending.
      int seen = table.shoe.dealIndex + 1 - (table.peekPending ? 1 : 0);
      // Hand 1 enters a gross one too high, so it earns 12 points (27 - 15), while hand 2, with
      // both counts right, earns 19 (46 - 27).
      int gross = hands == 1 ? seen + 1 : seen;
      CardCounterScreen counter = (CardCounterScreen) table;
      // The first hand's gross is set by holding RIGHT and letting the key repeat; the loop stops
      // once the label reaches the target, waiting at most 3 s.
      if (hands == 0) { // a held key repeats
        GameCore.GameCanvas canvas = (GameCore.GameCanvas) GameCore.getCanvas();
        int right = canvas.getKeyCode(Canvas.RIGHT);
        canvas.keyPressed(right);
        for (int i = 0; i < 60 && !counter.labelFor("GROSS").equals("GROSS <+" + gross + ">"); i++) {
          Thread.sleep(50);
        }
        canvas.keyReleased(right);
        // The pause after the release lets any pending repeat run, so the assertion catches a
        // count that overshot.
        Thread.sleep(600);
        assertEquals("GROSS <+" + gross + ">", counter.labelFor("GROSS"));
      } else if (hands < 3) {
        Phone.press(Canvas.RIGHT, gross);
      }
      // DOWN moves to the true count, RIGHT presses enter it, then DOWN and FIRE submit; from hand
      // 3 on no count is entered, so the points stay at 46.
      Phone.press(Canvas.DOWN);
      Phone.press(Canvas.RIGHT, hands < 3 ? seen : 0);
      Phone.press(Canvas.DOWN);
      Phone.press(Canvas.FIRE);
      assertEquals("Correct values are:\nGross value: " + seen + "\nTrue value: " + seen,
          Phone.field(CardCounterScreen.class, table, "feedback"));
      // Math.min reuses the last expected value, 46, for hands 4 and 5.
      assertEquals(expected[Math.min(hands, 3)], table.points);
      Phone.paint();
    }
    // 14 cards a hand: three hands pass the cut card of a one-deck shoe
    assertEquals(6, hands);
    Phone.await("STATE_SOFT_MENU_CARD_COUNTER");
    // The 460 added to the money is the 46 points times ten.
    assertEquals(46, GameCore.getScore("cardcounting", 0));
    assertEquals(100 + 460, GameCore.getInt("money"));
    Vector lines = (Vector) Phone.field(BlackjackTable.class, GameCore.currentTable(), "lines");
    assertTrue(lines.toString(), String.join(" ", lines).startsWith("You've got 46 points. All points are converted"));
    // The menu at the end of a game has no STAY; the one opened by the soft key mid-game lists
    // STAY first.
    assertFalse(captions().contains("STAY"));

    Phone.choose("NEW GAME");
    Phone.await("STATE_START_CARD_COUNTER");
    assertEquals(0, awaitTurn().points);
    Phone.soft();
    Phone.await("STATE_SOFT_MENU_CARD_COUNTER");
    assertTrue(captions().startsWith("STAY,NEW GAME,"));
    Phone.choose("STAY");
    Phone.await("STATE_RETURN_CARD_COUNTER");
    Phone.soft();
    Phone.await("STATE_SOFT_MENU_CARD_COUNTER");
    Phone.choose("MAIN MENU");
    Phone.await("MainMenu");

    // Tutorial ON: the message queue with NEXT before the first hand, then the tutorial's own messages
    Phone.choose("Card Counting Trainer");
    // FIRE on the Tutorial item cycles it back to ON.
    Phone.choose("Tutorial");
    Phone.choose("Start Trainer");
    Phone.choose("Beginner");
    Phone.await("STATE_START_CARD_COUNTER");
    BlackjackTable table = awaitTurn();
    lines = (Vector) Phone.field(BlackjackTable.class, table, "lines");
    assertTrue(String.join(" ", lines).startsWith("The idea behind counting"));
    // Seven FIREs step through the opening messages into the first hand, which is played in demo
    // mode.
    Phone.press(Canvas.FIRE, 7);
    assertTrue(awaitTurn().demoMode);
    assertTrue(String.join(" ", lines).startsWith("So now you need to define the Gross and True counts"));
  }

  @Test
  public void countsHiLoAndRoundsTrueCount() {
    // Hi-Lo values by rank index: the first five count +1, the next three 0 and the last five -1.
    int[] values = {1, 1, 1, 1, 1, 0, 0, 0, -1, -1, -1, -1, -1};
    for (int rank = 0; rank < 13; rank++) {
      assertEquals(Card.fromIndex(rank).toString(), values[rank], GameResources.getCardCountValue(Card.fromIndex(rank)));
    }
    // Halves round upward: 78/52 = 1.5 gives 2, 77/52 ≈ 1.48 gives 1, 7/2 = 3.5 gives 4 and -3/2 =
    // -1.5 gives -1.
    assertEquals(2, BlackjackTable.divideRounded(78, 52)); // 1.5 decks left rounds up
    assertEquals(1, BlackjackTable.divideRounded(77, 52));
    assertEquals(4, BlackjackTable.divideRounded(7, 2));
    assertEquals(-1, BlackjackTable.divideRounded(-3, 2));
  }
}
