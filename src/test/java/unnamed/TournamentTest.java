/*
 * Tests a blackjack tournament two ways: through a simulated phone driven by key presses, and on
 * off-screen tables built by table() and stepped by direct calls. Tests a and b share the one
 * session that startAtTheTournament opens with 100 money and the fixed shoe, so their order
 * matters. Tests c to g each build a fresh table whose chips are counted in tenths: 100 is 10.0
 * chips. They check chips, bets and result labels after settling.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order makes a run before b on the shared session. It also runs g after f, although g
 * appears earlier in the file.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest {
  /** a win with a hit (player T,6 + 4 against the dealer's 7,K), then a lost 17 against 19 */
  private static final String SHOE = "ST,H7,C6,DK,H4,SK,H9,C7,DT";

  @BeforeClass
  public static void startAtTheTournament() throws Exception {
    // The CARDS property fixes the dealt cards to SHOE, so every hand below is known in advance.
    Phone.start("MONEY", "100", "CARDS", SHOE);
    Phone.press(Canvas.FIRE);
    Phone.await("MainMenu");
    Phone.choose("Blackjack Tournament");
    Phone.choose("Start Game");
    Phone.choose("Atlantic City");
    // Both a and b start from this level screen.
    Phone.await("STATE_SET_LEVEL_BJ");
  }

  @Test
  public void a_buyInAboveTheMoneyShowsNotEnoughChips() throws Exception {
    Phone.choose("Pro");
    Phone.choose("500 chips buy-in");
    Phone.await("STATE_NO_MONEYDIALOG");
    // Collapses runs of whitespace so that wrapped dialog text can match a single-line sentence.
    String text = Phone.dialogText().replaceAll("\\s+", " ");
    assertTrue(text, text.contains("You can't buy in for 500.0 as you only have 100.0 chips."));
    // Dismisses the dialog and returns to the level screen, which b needs.
    Phone.press(Canvas.FIRE);
    Phone.await("STATE_SET_LEVEL_BJ");
  }

  @Test
  public void b_buysInBetsAndPlaysHandsByKeys() throws Exception {
    Phone.choose("Beginner");
    Phone.choose("5 chips buy-in");
    Phone.await("STATE_START_BLACKJACK");
    final BlackjackState t = (BlackjackState) GameCore.currentTable();
    assertTrue(t.demoMode); // the tutorial is on: its messages, then a practice hand
    // Sends one FIRE for each tutorial message, each only once the round has become active.
    for (int i = 0; i < t.messageQueue.length; i++) {
      Phone.until(() -> t.roundActive);
      Phone.press(Canvas.FIRE);
    }
    playHitThenStand(t, 2);
    assertEquals(80, t.chips);
    assertEquals(1000, GameCore.getInt("money"));

    // Waits for the first real betting round after the tutorial, which replays the same shoe.
    Phone.until(() -> betting(t) && !t.demoMode); // the same shoe again, for chips that count
    assertEquals("5.0", t.chipsText);
    playHitThenStand(t, 0);
    assertEquals("WON", t.handResults[1]);
    // 5.0 chips plus a won 3.0 bet gives 8.0.
    assertEquals("8.0", t.chipsText);
    assertEquals(1030, GameCore.getInt("money"));
    Phone.paint();

    Phone.until(() -> betting(t));
    // Six RIGHT presses raise the stake to the whole 8.0 chips.
    Phone.press(Canvas.RIGHT, 6); // up to all 8.0 chips
    deal(t);
    assertEquals("8.0", t.totalBetText);
    Phone.press(Canvas.FIRE); // stand on 17
    Phone.until(() -> t.resultsShown);
    assertEquals("LOST", t.handResults[1]);
    assertEquals(950, GameCore.getInt("money"));
    // After the lost 8.0 bet, the chips fall below the minimum bet and the game ends.
    Phone.await("STATE_SOFT_MENU_BLACK_JACK"); // game over: chips under the minimum bet
    assertTrue(t.isOver());
    assertEquals(30, GameCore.getScore("blackjack", 0));
    assertEquals(950, GameCore.getScore("bjbalance", 0));
    Phone.paint();
    Phone.choose("MAIN MENU");
    Phone.await("MainMenu");
    assertFalse(String.join("\n", ErrorLog.getLines()).contains("Timers"));
  }

  /**
   * The shoe makes the player's hand T,6 and then 4 after the hit, for 20 against the dealer's 17.
   */
  private static void playHitThenStand(final BlackjackState t, int raises) throws Exception {
    Phone.until(() -> betting(t));
    Phone.press(Canvas.RIGHT, raises);
    deal(t);
    assertEquals("3.0", t.totalBetText);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE); // HIT
    // Waiting for the third card keeps STAND from being pressed before the hit card has landed.
    Phone.until(() -> turn(t) && t.hands[1].size() == 3);
    Phone.press(Canvas.FIRE); // STAND on 20
    Phone.until(() -> t.resultsShown);
  }

  private static void deal(final BlackjackState t) throws Exception {
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE); // DEAL
    Phone.until(() -> turn(t));
  }

  /**
   * Betting means the round is active and the table is waiting for input. turn() is the opposite
   * case, where the table is neither waiting nor idle.
   */
  private static boolean betting(BlackjackState t) {
    return t.roundActive && t.isWaiting();
  }

  private static boolean turn(BlackjackState t) {
    return t.roundActive && !t.isWaiting() && !t.isIdle();
  }

  /** A table that is not on screen: the dealer's cards, the player's, a bet of 1.0 out of 10.0 chips. */
  private static BlackjackState table(int rules, String dealer, String player) {
    BlackjackState t = new BlackjackState();
    // Index 0 holds the dealer's hand and index 1 the player's. playerSeat and activeHand both
    // point at the player.
    t.hands = new Vector[] {cards(dealer), cards(player)};
    t.playerSeat = 1;
    t.activeHand = 1;
    t.handStates = new byte[2];
    t.handResults = new String[2];
    t.handValues = new String[2];
    t.handTimers = new int[2];
    t.handLabels = new String[2];
    t.playerNames = new String[] {"DEALER", "YOU"};
    t.ruleSet = rules;
    t.demoMode = true; // leaves the saved money alone
    t.chips = 100;
    // placeBet takes 10 of the 100, which leaves 90. settled() relies on that number.
    t.placeBet();
    return t;
  }

  private static Vector cards(String names) {
    Vector v = new Vector();
    String[] split = names.split(",");
    for (int i = 0; i < split.length; i++) {
      v.addElement(Card.parse(split[i]));
    }
    return v;
  }

  private static int settled(String dealer, String player, int move, String label) {
    BlackjackState t = table(0, dealer, player);
    t.handStates[1] = (byte) move;
    t.settleHands();
    t.computeResults(true);
    assertEquals(label, t.handResults[1]);
    // Returns what came back on the 10 bet. A 1:1 win gives 20, a blackjack at 3:2 gives 25, a
    // push 10, a surrender 5, and a loss 0.
    return t.chips - 90;
  }

  @Test
  public void c_payoutsPerOutcome() {
    assertEquals(20, settled("ST,H9", "SK,HQ", 1, "WON"));
    assertEquals(25, settled("ST,H9", "SA,HK", 1, "WON")); // BlackJack 3:2
    assertEquals(20, settled("ST,HQ", "S2,H2,C3,D2,S4", 0, "WON")); // five-card Charlie
    assertEquals(10, settled("ST,H9", "SK,H9", 1, "PUSH"));
    assertEquals(10, settled("SA,HK", "DA,CQ", 1, "PUSH"));
    assertEquals(0, settled("ST,H9", "SK,H8", 1, "LOST"));
    assertEquals(0, settled("SA,HK", "S7,H7,D7", 1, "LOST"));
    assertEquals(0, settled("ST,H6,SK", "SK,H8,D5", 0, "LOST")); // both bust
    assertEquals(5, settled("ST,H9", "SK,H6", 4, "LOST")); // surrender: half back
  }

  private static BlackjackState peeked(String dealer, String player, String move) {
    BlackjackState t = table(0, dealer, player);
    // Applies the move code, either "I" or "E", and then advances the table five ticks from state
    // 10.
    t.onAction(move);
    t.setState(10);
    for (int i = 0; i < 5; i++) {
      t.tick();
    }
    return t;
  }

  @Test
  public void d_insuranceAndEvenMoney() {
    BlackjackState t = peeked("HA,DK", "ST,C9", "I");
    // 90 minus the 5 insurance gives 85. The insurance pays 2:1 and returns 15, so the total is
    // 100 even though the bet is lost.
    assertEquals(100, t.chips); // insurance 0.5 paid 2:1, the bet lost
    assertEquals("LOST", t.handResults[1]);
    assertEquals(85, peeked("HA,D6", "ST,C9", "I").chips); // insurance lost, the hand plays on
    t = peeked("HA,D6", "SA,CK", "E");
    // 90 plus 20 gives 110. The later settleHands call must not pay this hand again.
    assertEquals(110, t.chips); // even money: 1:1 at once
    t.settleHands();
    assertEquals(110, t.chips);
    assertEquals(110, peeked("HA,DK", "SA,CK", "E").chips);
  }

  @Test
  public void e_splitAndDoubleStakes() {
    BlackjackState t = table(0, "H6,DT", "S8,C8");
    t.shoe = new Deck(1, new String[] {"H3", "DT", "S7"});
    t.onAction("P");
    t.tick();
    // The split takes a second 10 from 90, which leaves 80, with 10 riding on each hand.
    assertEquals(80, t.chips);
    assertEquals(10, t.betAmounts[0]);
    assertEquals(10, t.betAmounts[1]);
    t.tick(); // 8,3
    t.tick(); // 8,T
    t.onAction("D");
    // The double takes another 10 for the first hand, so chips fall to 70 and that hand's bet
    // rises to 20.
    assertEquals(70, t.chips);
    assertEquals(20, t.betAmounts[0]);
    t.tick(); // 8,3,7
    t.tick(); // on to the split hand
    t.settleHands(); // 18 and 18 against 16
    // Both 18s beat 16. 70 plus 40 for the doubled hand plus 20 for the other gives 130.
    assertEquals(130, t.chips);
  }

  @Test
  public void g_afterSplitAcesAnotherHandsStandEndsItsTurn() {
    BlackjackState t = table(0, "H6,DT", "SA,CA");
    t.shoe = new Deck(1, new String[] {"H3", "DT"});
    t.onAction("P");
    for (int i = 0; i < 3; i++) {
      t.tick(); // one card to each ace, and the turn ends
    }
    // Records the player's hands, then acts for the dealer's hand and checks that the player's
    // cards stay unchanged.
    String hand = t.hands[1].toString();
    t.activeHand = 0;
    t.applyDecision((byte) 1); // the dealer stands
    t.tick();
    assertEquals(hand, t.hands[1].toString()); // the split hands are not swapped: the dealer's turn is over
  }

  @Test
  public void f_dealerHitsSoft17UnderRuleSets3And4() {
    // A soft 17 gives state 0 under rule sets 3 and 4 but 1 under rule set 0. Hard 17s give 1.
    assertEquals(0, dealerMove(3, "HA,D6"));
    assertEquals(0, dealerMove(4, "HA,D6"));
    assertEquals(0, dealerMove(4, "HA,DA,C5"));
    assertEquals(1, dealerMove(0, "HA,D6"));
    assertEquals(1, dealerMove(3, "HA,D6,SK"));
    assertEquals(1, dealerMove(4, "ST,D7"));
  }

  private static int dealerMove(int rules, String dealer) {
    BlackjackState t = table(rules, dealer, "ST,C9");
    t.activeHand = 0;
    t.handStates[0] = 5;
    t.decideHandAction();
    return t.handStates[0];
  }
}
