/*
 * Holds the game's shared static state and helpers: lazily cached fonts and images (with
 * sprite-sheet cell sizes), layout numbers read once by the constructor, blackjack hand scoring
 * and payouts, card-count values, a set of countdown timers, the strategy table and hint texts
 * loaded from CSV resources, and a factory that builds menu and dialog screens from a state name.
 * The constructor must run before the layout fields or the soft-menu screens are used.
 * loadStrategy must run before getHintOutcome or getHintMove, because both read rowKeys and
 * hintTable, and loadHints must run before getHintText. A timer is an index into two parallel
 * Vectors, and updateTimers must be called regularly to count timers down. Choice panels built by
 * createScreen are kept in static fields so loadMenuItems and saveMenuItems can store and restore
 * their selected index.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Every member is static except the constructor, whose only job is to copy layout integers from
 * GameCore into the static fields; instances carry no state of their own.
 */
public final class GameResources {
  public static boolean isCardCounterOver = false;
  public static boolean isStrategyOver = false;
  public static boolean isTournamentOver = false;
  /**
   * When true, createScreen offers three card-counter levels instead of five and a players choice
   * of 1 or 3 instead of 1, 3 or 5.
   */
  public static boolean isReducedPlayers = false;
  
  // Fonts cache
  private static BitmapFont whiteFont = null;
  /**
   * Each font field stays null until its getter first asks GameCore for it, and from then on the
   * same object is returned.
   */
  private static BitmapFont blackFont = null;
  private static BitmapFont disabledFont = null;
  private static BitmapFont menuFont = null;
  private static BitmapFont greenDigitalFont = null;
  private static BitmapFont statusBarFont = null;
  private static BitmapFont robotWhiteFont = null;
  private static BitmapFont robotYellowFont = null;
  
  // Image cache
  private static Image backImage = null;
  /**
   * Image fields follow the same lazy pattern as the fonts: null until the matching getter loads
   * them from GameCore.
   */
  private static Image back3Image = null;
  private static Image upDownImage = null;
  private static Image coverElementsImage = null;
  private static Image scoreImage = null;
  private static Image frameImage = null;
  private static Image timeImage = null;
  private static Image packOfCardsImage = null;
  private static Image greenBox1Image = null;
  private static Image greenBox2Image = null;
  private static Image blackBox2Image = null;
  private static Image decksFrameImage = null;
  private static Image stakeBalanceImage = null;
  private static Image dmustStandImage = null;
  
  /**
   * Each sprite sheet has public cell-size fields that stay 0 until the sheet's getter has run, so
   * a caller must call the getter (for example getKindsImage) before reading kindsCellWidth or
   * kindsCellHeight.
   */
  private static Image kindsImage = null;
  public static int kindsCellWidth = 0;
  public static int kindsCellHeight = 0;
  private static Image suitesImage = null;
  public static int suitesCellWidth = 0;
  public static int suitesCellHeight = 0;
  private static Image chipsImage = null;
  public static int chipsCellWidth = 0;
  public static int chipsCellHeight = 0;
  private static Image correctIncorrectImage = null;
  public static int correctIncorrectCellWidth = 0;
  public static int correctIncorrectCellHeight = 0;
  private static Image correctIncorrect2Image = null;
  public static int correctIncorrect2CellWidth = 0;
  public static int correctIncorrect2CellHeight = 0;
  
  // Layout values
  public static int menuTop = 0;
  /**
   * These fields and menuTop stay 0 until a GameResources instance is constructed, which reads
   * each one through GameCore.getInt.
   */
  public static int menuTitleY = 0;
  public static int descriptionY = 0;
  public static int tableHeight = 0;
  public static int tableMenuX = 0;
  public static int tableMenuY = 0;
  public static int tableMenuWidth = 0;
  public static int tableMenuHeight = 0;
  public static int timerX = 0;
  public static int timerY = 0;
  public static int scoreX = 0;
  public static int scoreY = 0;
  public static int stakeBalanceX = 0;
  public static int stakeBalanceY1 = 0;
  public static int stakeBalanceY2 = 0;
  public static int softMenuWidth = 0;
  public static int softMenuItemHeight = 0;

  // Domain data
  public static PropertyFile linkReader = new PropertyFile();
  /**
   * Each element is a long[4]: [0] the seconds last shown, [1] the seconds the timer was set to,
   * [2] the start time in milliseconds, [3] 1 while running and 0 otherwise; timerTexts holds the
   * matching string at the same index.
   */
  private static Vector timerStates = new Vector();  // long[]
  private static Vector timerTexts = new Vector();   // String
  /**
   * Starts at -1 so the first loadStrategy call with any type from 0 to 4 always loads a table.
   */
  public static int strategyIndex = -1;
  /**
   * One key per strategy row, filled by loadStrategyTable: a 1-byte key holds a hand total and a
   * 2-byte key holds two card ranks; lookupHintCell matches the player's hand against these.
   */
  private static byte rowKeys[][] = new byte[36][];
  public final static String rowNames[] = new String[36];  // row keys of the strategy table
  /**
   * A cell is located at (row + column*36)*3, with rows 0..35 and dealer columns 0..9; for example
   * row 5, column 2 starts at (5 + 72)*3 = 231. Byte 0 keeps the primary move in bits 0-2 and the
   * alternative move from bit 3 upward.
   */
  private static byte[] hintTable = new byte[3*36*10];  // three bytes per strategy cell: moves, hint id, alternative hint id
  private static boolean hintsLoaded = false;
  /**
   * Entry i holds the non-empty fields of line i of /hints.csv; getHintText looks an entry up by
   * hintId - 1, so hint ids begin at 1.
   */
  private static String hintMoves[][] = new String[67][];

  // Text boxes
  public static DisplayablePanel nickNameInput = null;
  /**
   * The nick-name box accepts at most 12 characters and the password box at most 8, entered in
   * masked form; both objects are created once and reused every time the registration menu is
   * rebuilt.
   */
  public static TextBox nickNameBox = new TextBox("Nick: ", "", 12, TextField.NON_PREDICTIVE);
  public static DisplayablePanel passwordInput = null;
  public static TextBox passwordBox = new TextBox("Password: ", "", 8, TextField.PASSWORD | TextField.NON_PREDICTIVE);

  // Choices ( Cycling Text Items )
  public static CyclingTextPanel tutorialCardCounterItem = new CyclingTextPanel();
  /**
   * These start as default panels and are replaced by the panel addChoiceItem returns each time
   * createScreen builds the menu that holds them.
   */
  public static CyclingTextPanel tutorialStrategyItem = new CyclingTextPanel();
  public static CyclingTextPanel playersBlackjackItem = new CyclingTextPanel();
  public static CyclingTextPanel tutorialBlackjackItem = new CyclingTextPanel();
  public static CyclingTextPanel gameTypeItem = new CyclingTextPanel();
  public static CyclingTextPanel levelCardCounterItem = new CyclingTextPanel();
  public static CyclingTextPanel houseItem = new CyclingTextPanel();
  public static CyclingTextPanel buyInBlackjackItem = new CyclingTextPanel();
  public static CyclingTextPanel levelBlackjackItem = new CyclingTextPanel();
  
  // Menu Items, Headers, Labels etc
  public static ArrowButton logMenuItem = null;

  public GameResources(GameCore gameCore) throws IOException {
    // Runs before the layout reads, so at this point any restored indices go into the default
    // choice panels created by the field initializers.
    loadMenuItems();  // load main menu items ( initialize )
    // Every layout field is read under its own key; the three stake-balance keys are spelled with
    // a lower-case "b", and a resource key has to match that spelling exactly.
    menuTop = gameCore.getInt("menuTop");
    menuTitleY = gameCore.getInt("menuTitleY");
    descriptionY = gameCore.getInt("descriptionY");
    tableHeight = gameCore.getInt("tableHeight");
    tableMenuX = gameCore.getInt("tableMenuX");
    tableMenuY = gameCore.getInt("tableMenuY");
    tableMenuWidth = gameCore.getInt("tableMenuWidth");
    tableMenuHeight = gameCore.getInt("tableMenuHeight");
    timerX = gameCore.getInt("timerX");
    timerY = gameCore.getInt("timerY");
    scoreX = gameCore.getInt("scoreX");
    scoreY = gameCore.getInt("scoreY");
    stakeBalanceX = gameCore.getInt("stakebalanceX");
    stakeBalanceY1 = gameCore.getInt("stakebalanceY1");
    stakeBalanceY2 = gameCore.getInt("stakebalanceY2");
    softMenuWidth = gameCore.getInt("softMenuWidth");
    softMenuItemHeight = gameCore.getInt("softMenuItemHeight");
  }
  
  /*
   * Font wrappers
   */
  public static BitmapFont getWhiteFont() {
    // The first call fetches the font from GameCore and caches it; if GameCore returns null the
    // field stays null, so the fetch is repeated on the next call. The other font and image
    // getters work the same way.
    if ( null == whiteFont ) { whiteFont = GameCore.getFont("whiteFont"); }
    return whiteFont;
  }
  
  public static BitmapFont getBlackFont() {
    if ( null == blackFont ) { blackFont = GameCore.getFont("blackFont"); }
    return blackFont;
  }
  
  public static BitmapFont getDisabledFont() {
    if ( null == disabledFont ) { disabledFont = GameCore.getFont("disabledGameFont"); }
    return disabledFont;
  }
  
  public static BitmapFont getMenuFont() {
    if ( null == menuFont ) { menuFont = GameCore.getFont("menuFont"); }
    return menuFont;
  }
  
  public static BitmapFont getGreenDigitalFont() {
    if ( null == greenDigitalFont ) { greenDigitalFont = GameCore.getFont("greenDigitalFont"); }
    return greenDigitalFont;
  }
  
  public static BitmapFont getStatusBarFont() {
    if ( null == statusBarFont ) { statusBarFont = GameCore.getFont("status_barFont"); }
    return statusBarFont;
  }
  
  public static BitmapFont getRobotWhiteFont() {
    if ( null == robotWhiteFont ) { robotWhiteFont = GameCore.getFont("RobotFont_White"); }
    return robotWhiteFont;
  }
  
  public static BitmapFont getRobotYellowFont() {
    if ( null == robotYellowFont ) { robotYellowFont = GameCore.getFont("RobotFont_Yellow"); }
    return robotYellowFont;
  }
  
  /*
   * Image wrappers
   */
  public static Image getBackImage() {
    // Same lazy load as the fonts, keyed by the image name passed to GameCore.getImage.
    if ( null == backImage ) { backImage = GameCore.getImage("back"); }
    return backImage;
  }
  
  public static Image getBack3Image() {
    if ( null == back3Image ) { back3Image = GameCore.getImage("back3"); }
    return back3Image;
  }
  
  public static Image getUpDownImage() {
    if ( null == upDownImage ) { upDownImage = GameCore.getImage("UpDown"); }
    return upDownImage;
  }
  
  public static Image getCoverElementsImage() {
    if ( null == coverElementsImage ) { coverElementsImage = GameCore.getImage("coverElements"); }
    return coverElementsImage;
  }
  
  public static Image getScoreImage() {
    if ( null == scoreImage ) { scoreImage = GameCore.getImage("Score"); }
    return scoreImage;
  }
  
  public static Image getFrameImage() {
    if ( null == frameImage ) { frameImage = GameCore.getImage("Frame"); }
    return frameImage;
  }
  
  public static Image getTimeImage() {
    if ( null == timeImage ) { timeImage = GameCore.getImage("Time"); }
    return timeImage;
  }
  
  public static Image getPackOfCardsImage() {
    if ( null == packOfCardsImage ) { packOfCardsImage = GameCore.getImage("packofcards"); }
    return packOfCardsImage;
  }
  
  public static Image getGreenBox1Image() {
    if ( null == greenBox1Image ) { greenBox1Image = GameCore.getImage("GreenBox1"); }
    return greenBox1Image;
  }
  
  public static Image getGreenBox2Image() {
    if ( null == greenBox2Image ) { greenBox2Image = GameCore.getImage("GreenBox2"); }
    return greenBox2Image;
  }
  
  public static Image getBlackBox2Image() {
    if ( null == blackBox2Image ) { blackBox2Image = GameCore.getImage("BlackBox2"); }
    return blackBox2Image;
  }
  
  public static Image getDecksFrameImage() {
    if ( null == decksFrameImage ) { decksFrameImage = GameCore.getImage("DecksFrame"); }
    return decksFrameImage;
  }
  
  public static Image getStakeBalanceImage() {
    if ( null == stakeBalanceImage ) { stakeBalanceImage = GameCore.getImage("StakeBalance"); }
    return stakeBalanceImage;
  }
  
  public static Image getDmustStandImage() {
    if ( null == dmustStandImage ) { dmustStandImage = GameCore.getImage("DmustStand"); }
    return dmustStandImage;
  }
  
  public static Image getKindsImage() {
    if ( null == kindsImage ) {
      kindsImage = GameCore.getImage("kinds");
      // The kinds sheet is a grid of 13 columns by 2 rows, so a 260x60 sheet yields 20x30 cells;
      // integer division drops any leftover pixels.
      kindsCellWidth = kindsImage.getWidth() / 13;
      kindsCellHeight = kindsImage.getHeight() / 2;
    }
    return kindsImage;
  }
  
  public static Image getSuitesImage() {
    if ( null == suitesImage ) {
      suitesImage = GameCore.getImage("suites");
      // The suits sheet is a single row of 4 cells.
      suitesCellWidth = suitesImage.getWidth() / 4;
      suitesCellHeight = suitesImage.getHeight() / 1;
    }
    return suitesImage;
  }
  
  public static Image getChipsImage() {
    if ( null == chipsImage ) {
      chipsImage = GameCore.getImage("chips");
      // The chips sheet is a single row of 6 cells.
      chipsCellWidth = chipsImage.getWidth() / 6;
      chipsCellHeight = chipsImage.getHeight() / 1;
    }
    return chipsImage;
  }
  
  public static Image getCorrectIncorrectImage() {
    if ( null == correctIncorrectImage ) {
      correctIncorrectImage = GameCore.getImage("CorrectIncorrect");
      // A 2x2 grid, so each cell is half the sheet's width and half its height.
      correctIncorrectCellWidth = correctIncorrectImage.getWidth() / 2;
      correctIncorrectCellHeight = correctIncorrectImage.getHeight() / 2;
    }
    return correctIncorrectImage;
  }
  
  public static Image getCorrectIncorrect2Image() {
    if ( null == correctIncorrect2Image ) {
      correctIncorrect2Image = GameCore.getImage("CorrectIncorrect2");
      // Same 2x2 grid layout as the first correct/incorrect sheet.
      correctIncorrect2CellWidth = correctIncorrect2Image.getWidth() / 2;
      correctIncorrect2CellHeight = correctIncorrect2Image.getHeight() / 2;
    }
    return correctIncorrect2Image;
  }
  
  private static void addRealGameItem(MenuScreen menu, String label, String link, String description) {
    String realLink = null;
    // In ONLYDIALOG mode no link is added; the item instead leads to the STATE_CANT_DOWNLOAD
    // dialog.
    if ( "ONLYDIALOG".equals(GameCore.downloadMode) ) {
      menu.addLabelItem("STATE_CANT_DOWNLOAD", label, description);
      return;
    }
    else if ( "ONLYWAP".equals(GameCore.downloadMode) ) {
      // In ONLYWAP mode the link from the links file replaces the entry's own link, provided the
      // property is present.
      realLink = linkReader.getValue("Cecure-LinkToWap");
    }
    // realLink is still null both in any mode other than the two named ones and when the property
    // is missing; in either case the entry's own link is used.
    if ( null == realLink ) {
      realLink = link;
    }
    menu.addLinkItem("STATE_GET_REAL_GAME", label, realLink, description);
  }
  
  private static String[] readDynamicMenu(int num) {
    // Properties are numbered from 0 and each is expected to read "label|link|description"; for
    // example "A|B|C" gives {"A","B","C"}, while a value with two or four parts gives null.
    String prop = linkReader.getValue("Cecure-DynamicMenu"+num);
    String[] splitted;
    if ( prop != null
        && (splitted = GameCore.split(prop, '|')) != null
        && splitted.length == 3 ) {
      return splitted;
    }
    return null;
  }
  
  private static void addDynamicMenuItems(MenuScreen menu) {
    // add a menu item for each dynamic menu entry
    for ( int i = 0; ; ++i ) {
      String dynamicMenu[];
      if ( (dynamicMenu = readDynamicMenu(i)) == null ) {
        break;
      }
      // entry format: label|link|description
      addRealGameItem(menu, dynamicMenu[0], dynamicMenu[1], dynamicMenu[2]);
    }
  }
  
  /*
   * Get hand value with Aces (1 or 11 points)
   */
  public static int calculateHandValue(Vector cards) {
    // Only the first ace counts as 11 and every later ace as 1; if the total is over 21, that ace
    // falls back to 1 by subtracting 10. Examples: ace, ace, 9 is 11+1+9 = 21; ace, 9, 5 is 25 and
    // becomes 15. Null elements are skipped, and an empty Vector gives 0.
    int points = 0;
    boolean hasAce = false;
    for ( int i = 0; i < cards.size(); ++i ) {
      Card card;
      if ( (card = (Card)cards.elementAt(i)) != null ) {
        int value = getRankValue(card.rank);
        if ( value == 1 && !hasAce ) {
          // to increase only first ace value
          hasAce = true;
          value = 11;
        }
        points += value;
      }
    }
    
    // adjust with aces
    if ( points > 21 && hasAce ) {
      points -= 10;
    }
    
    return points;
  }
  
  /*
   * Get card value with Aces (1 or 11 points)
   */
  public static int getCardValue(int rank) {
    // A lone ace is always valued 11 here, because no hand is available to check against.
    int points = getRankValue(rank);
    if ( points == 1 ) {
      points = 11;
    }
    return points;
  }
  
  /*
   * Rank to value: ranks 0-8 are 2-10, 9-11 are face cards, 12 is the ace
   */
  private static int getRankValue(int rank) {
    // Examples: rank 0 gives 2, rank 8 gives 10, rank 10 gives 10, rank 12 gives 1.
    if ( rank < 9 ) {
      return rank + 2;
    }
    else if ( rank < 12 ) {
      // jack, queen, king
      return 10;
    }
    else {
      // ace counts as 1
      return 1;
    }
  }
  
  /**
   * Returns one of the six codes below, which computeBet converts into chips. The checks run in
   * priority order: move 4, move 7 with a two-card 21, player bust (a bust loses even if the
   * dealer also busts), equal two-card totals with no split, an unsplit two-card 21, a five-card
   * hand under 21 when that rule is on, and last the normal comparison with the dealer.
   */
  public static int getRoundOutcome(Vector dealerCards, Vector playerCards,
      boolean isSplit, byte playerMove, boolean isFiveCardRule) {
    // who win and who loose? bet
    int dealerPoints;
    int playerPoints;
    // computeBet repeats these codes, so both lists must stay in step.
    final int playerWinsBet = 0;
    final int playerWinsBlackjack = 1;
    final int playerWinsFiveCard = 2;
    final int playerLosesAll = 3;
    final int playerPush = 4;
    final int playerSurrenders = 5;
    int result;
    
    // Move 4 decides the outcome at once, without looking at either hand.
    if ( playerMove == 4 ) {
      result = playerSurrenders;
    }
    else {
      dealerPoints = GameResources.calculateHandValue(dealerCards);
      playerPoints = GameResources.calculateHandValue(playerCards);
      // Example: with move 7 and a king plus an ace, the player's total is 21 with two cards, so
      // the code is 0 before any dealer check.
      if ( playerMove == 7 && playerPoints == 21 && playerCards.size() == 2 ) {
        result = playerWinsBet;
      }
      else if ( playerPoints > 21 ) {
        result = playerLosesAll;
      }
      else if ( playerPoints == dealerPoints && playerCards.size() == 2 && dealerCards.size() == 2 && !isSplit ) {
        result = playerPush;
      }
      else if ( playerPoints == 21 && playerCards.size() == 2 && !isSplit ) {
        result = playerWinsBlackjack;
      }
      else if ( playerPoints < 21 && playerCards.size() == 5 && isFiveCardRule ) {
        result = playerWinsFiveCard;
      }
      else if ( dealerPoints <= 21 ) {
        // A dealer two-card 21 beats any player hand that reaches this point, including a
        // three-card 21.
        if ( dealerPoints == 21 && dealerCards.size() == 2 ) {
          result = playerLosesAll;
        }
        else if ( dealerPoints > playerPoints) {
          result = playerLosesAll;
        }
        else if ( dealerPoints == playerPoints) {
          result = playerPush;
        }
        else {
          result = playerWinsBet;
        }
      }
      else {
        // The dealer is over 21 and the player is not, because a player bust was handled earlier.
        result = playerWinsBet;
      }
    }
    return result;
  }
  
  /**
   * Returns the new chip total, where chips is the balance without the stake. For chips 100 and
   * bet 10: a win or five-card win gives 120, blackjack 100 + 50/2 = 125, push 110, surrender 105,
   * loss 100. Integer division truncates, so with a bet of 5 blackjack adds 25/2 = 12 and
   * surrender adds 2. Any other code throws IllegalStateException.
   */
  public static int computeBet(final int outcome, final int chips, final int bet) {
    // who win and who loose? bet
    final int playerWinsBet = 0;
    final int playerWinsBlackjack = 1;
    final int playerWinsFiveCard = 2;
    final int playerLosesAll = 3;
    final int playerPush = 4;
    final int playerSurrenders = 5;
    final int secondCurrentBet = 2;
    
    switch ( outcome ) {
      case playerWinsBet:
      case playerWinsFiveCard:
        return (chips + secondCurrentBet * bet);
      case playerWinsBlackjack:
        return (chips + (5 * bet / secondCurrentBet));
      case playerLosesAll:
        return chips;
      case playerPush:
        return (chips + bet);
      case playerSurrenders:
        return (chips + (bet / secondCurrentBet));
      default:
        throw new IllegalStateException();
    }
  }

  public static int sumCountValues(Deck deck, int lastCard) {
    // Sums the count values of cards 0 through lastCard inclusive; a lastCard of -1 gives 0.
    int sum = 0;
    for (int i = 0; i <= lastCard; ++i) {
      sum += GameResources.getCardCountValue(deck.cardAt(i));
    }
    return sum;
  }
  
  public static int getCardCountValue(Card card) {
    // In getRankValue terms, ranks 0-4 are cards 2-6 (+1), ranks 5-7 are 7-9 (0), and ranks 8-12
    // are the tens, faces and ace (-1).
    if ( card.rank < 5 ) { // Seven
      return 1; // low card
    }
    else if ( card.rank > 7 ) { // 10
      return -1; // high card
    }
    else {
      return 0; // neutral card
    }
  }
  
  public static int addTimer() {
    // Timers are only ever appended, so a returned index stays valid for the rest of the run; a
    // new timer shows 0 and has empty text.
    int index = timerStates.size();
    long[] state = { 0, 0, 0, 0 }; // displayed time, set time, start time, timer active?
    timerStates.addElement(state);
    timerTexts.addElement("");
    return index;
  }

  public static String getTimerText(int index) {
    // Returns the string cached by updateTimerText, so it only changes when the shown seconds
    // change.
    return (String)timerTexts.elementAt(index);
  }

  public static void updateTimers() {
    // Remaining time is the set value minus the whole seconds elapsed since the start; for example
    // set to 30 and started 12.5 s ago gives 30 - 12 = 18. The set value is not decremented, so
    // each pass recomputes from the start time.
    for (int i = 0; i < timerStates.size(); ++i) {
      long[] state = (long[])timerStates.elementAt(i);
      boolean isActive = (state[3] == 1);
      if (isActive) {
        long executeTime = state[2]; // start time
        long time = state[1]; // set value
        long currentTime = System.currentTimeMillis();
        time -= (currentTime-executeTime) / 1000;
        // Once the time runs out it is clamped to 0 and the timer stops, so later passes skip it
        // until it is restarted.
        if ( time < 0 ) {
          time = 0;
          state[3] = 0; // timer not active now
        }
        updateTimerText(i, state, time);
      }
    }
  }
  
  public static void setTimer(int index, long time) {
    // Changes only the set value and the shown value; the running flag and the start time are
    // untouched, so on a running timer the countdown continues from the new value measured from
    // the old start time.
    long[] state = (long[])timerStates.elementAt(index);
    state[1] = time;
    updateTimerText(index, state, time);
  }
  
  private static void updateTimerText(int index, long[] state, long time) {
    // The text is rebuilt only when the shown value changes, which avoids creating a new String on
    // every update pass.
    if ( state[0] != time) {
      state[0] = time;
      timerTexts.setElementAt(Long.toString(time), index);
    }
  }
  
  public static int getTimerSeconds(int index) {
    // Returns the value last shown, as set by setTimer or updateTimers, narrowed to int.
    long[] state = (long[])timerStates.elementAt(index);
    return (int)state[0];
  }

  public static void setAndStartTimer(int index, int seconds) {
    // The value is set before the clock starts, so the first update counts down from the new
    // value.
    setTimer(index, seconds);
    startTimerClock(index);
  }

  public static void startTimerClock(int index) {
    // Resetting the start time means a restarted timer counts down again from its full set value.
    long[] state = (long[])timerStates.elementAt(index);
    state[3] = 1; // timer set to active
    state[2] = System.currentTimeMillis(); // store start time
  }

  public static void stopTimer(int index) {
    long[] state = (long[])timerStates.elementAt(index);
    // Shows the set value as text and then zeroes the shown-seconds slot, so getTimerSeconds
    // returns 0 after a stop.
    state[3] = 0; // timer not active
    setTimer(index, state[1]);
    state[0] = 0;
  }
  
  /*
   * execute to pause timer
   */
  public static void pauseTimer(int index) {
    long[] state = (long[])timerStates.elementAt(index);
    state[3] = 0; // timer set to not active
    setTimer(index, state[1]);
  }
  
  /*
  * Loads strategy for single game
  * @param strategyType strategy number, use game mode parameter to identify
  */
  public static void loadStrategy(byte strategyType) {
    // A repeat call with the loaded type returns at once. strategyIndex is updated before the
    // switch, so a type outside 0..4 is still recorded while the table already loaded stays in
    // place.
    if ( strategyIndex == strategyType ) {
      return;
    }
    strategyIndex = strategyType;
    String fileName = null;
    switch ( strategyIndex ) {
      case 0: fileName = "/strategyAtlanticCity.csv"; break;
      case 1: fileName = "/strategyLondon.csv"; break;
      case 2: fileName = "/strategyMacaoSands.csv"; break;
      case 3: fileName = "/strategyLasVegasStrip.csv"; break;
      case 4: fileName = "/strategyLasVegasDowntown.csv"; break;
      default: return;
    }
    // Passes true so that rowKeys, which lookupHintCell needs, are filled along with the table.
    loadStrategyTable(fileName, true);
  }
  
  public static void loadHints() {
    // Each line of /hints.csv is split on ';' into at most six fields, and the first
    // count-of-non-empty fields are copied; for example "HS;text a;D;text b" stores four strings.
    // Line i becomes hintMoves[i], so the file may have at most 67 lines.
    if ( !hintsLoaded ) {
      PropertyFile csv = new PropertyFile();
      csv.loadFile("/hints.csv");
      String[] lines = csv.splitLines();
      String values[] = new String[6];
      for ( int i = 0; i < lines.length; ++i ) {
        // A line with a character above 0x80 stops loading with IllegalArgumentException.
        checkAscii(lines[i]);
        int hints = splitFields(lines[i], values);
        hintMoves[i] = new String[hints];
        System.arraycopy(values, 0, hintMoves[i], 0, hints);
      }
    }
  }

  // primary move, stored in the low 3 bits
  public static byte getLeftMove(final int row, final int column) {
    // Reads bits 0-2 of byte 0 of the cell; for example row 0, column 0 is hintTable[0].
    return (byte)(hintTable[0 + (row + column * 36)*3] & 7);
  }

  // alternative move flag, stored in bit 3
  public static byte getAlternativeFlag(final int row, final int column) {
    // Returns bit 3 of byte 0, which is the lowest bit of the alternative move that encodeHintCell
    // shifts in from bit 3.
    return (byte)((hintTable[0 + (row + column * 36)*3] >> 3) & 1);
  }

  // convert move
  public static char moveToChar(final byte move) {
    // The inverse of charToMove: codes 0-7 map to the eight letters used in the CSV files, and any
    // other code throws.
    switch ( move ) {
      case 0 : return 'H';
      case 1 : return 'S';
      case 2 : return 'D';
      case 3 : return 'P';
      case 4 : return 'R';
      case 5 : return 'C';
      case 6 : return 'I';
      case 7 : return 'E';
      default:
        throw new IllegalArgumentException("hint move '" + move + "' is invalid");
    }
  }

  public static byte charToMove(final char move) {
    // Used both while parsing the strategy CSV and in getHintText, so an unknown letter in either
    // resource fails with IllegalArgumentException.
    switch ( move ) {
      case 'H' : return 0;
      case 'S' : return 1;
      case 'D' : return 2;
      case 'P' : return 3;
      case 'R' : return 4;
      case 'C' : return 5;
      case 'I' : return 6;
      case 'E' : return 7;
      default:
        throw new IllegalArgumentException("hint move '" + move + "' is invalid");
    }
  }

  private static void checkAscii(String line) {
    // check if only ASCII symbols are used
    for ( int i = 0; i < line.length(); ++i ) {
      // Stops at the first offending character, and the exception message carries the whole line.
      if ( line.charAt(i) > (char)0x80 ) {
        throw new IllegalArgumentException("Invalid char in string: " + line);
      }
    }
  }
  /*
   * Load Strategytable and optionally store rowKeys which can be used
   * for later look-ups.
   */
  private static void loadStrategyTable(String dataset, boolean isAddToRowKeys) {
    // CSV line i (after the header) becomes table row i - 1, so a file may hold at most 36 data
    // lines to fit rowKeys, rowNames and hintTable. Each line is split into up to 11 ';' fields:
    // the row key followed by one cell for each dealer column 0..9.
    PropertyFile csv = new PropertyFile();
    csv.loadFile(dataset);
    String[] lines = csv.splitLines();
    // first line is the header
    String fields[] = new String[11];
    for ( int i = 1; i < lines.length; ++i ) {
      splitFields(lines[i], fields);
      if ( isAddToRowKeys ) {
        rowKeys[i - 1] = parseRowKey(fields[0]); // first field is the row key
      }
      parseStrategyRow(fields, i - 1, hintTable);
    }
  }
  
  private static void parseStrategyRow(String fields[], int row, byte[] table) {
    // The raw key text is kept for display, while loadStrategyTable stores the parsed form in
    // rowKeys.
    rowNames[row] = fields[0];
    for ( int j = 1; j < fields.length; ++j ) {
      String strategyValue = fields[j];
      String optionalStrategyValue = null;
      // A cell is a move letter followed by a hint id, optionally followed by an alternative in
      // brackets; for example "D5(H2)" splits into "D5" and "H2".
      int firstParam = strategyValue.indexOf("(");
      if ( -1 != firstParam ) {
        // optional alternative move in brackets ()
        optionalStrategyValue = strategyValue.substring(firstParam + 1, strategyValue.length() - 1);
        strategyValue = strategyValue.substring(0, firstParam);
      }
      encodeHintCell(table, row, j-1, strategyValue, optionalStrategyValue);
    }
  }
  
  private static void encodeHintCell(byte[] table, int row, int dealer, String move, String optionalMove) {
    // Example "R7(S4)": the primary move R is 4 and hint 7 goes into byte 1; the alternative S is
    // 1, so byte 0 becomes 4 + (1<<3) = 12 and byte 2 becomes 4. Without an alternative, byte 0
    // holds just the primary move.
    char c = move.substring(0, 1).charAt(0);
    byte left = charToMove(c);
    // Byte.parseByte limits hint ids to -128..127; anything outside that range, or a non-number,
    // throws NumberFormatException.
    byte hint = Byte.parseByte(move.substring(1, move.length()));
    byte right = left;
    table[1 + (row + dealer*36)*3] = hint;
    if ( optionalMove != null ) {
      c = optionalMove.substring(0, 1).charAt(0);
      right = (byte)(left + (charToMove(c)<<3));
      table[2 + (row + dealer*36)*3] = Byte.parseByte(optionalMove.substring(1, optionalMove.length()));
    }
    table[0 + (row + dealer*36)*3] = right;
  }

  private static byte[] parseRowKey(String keyString) {
    byte[] rowKey;
    // A key without a comma, such as "12", is a hand total; a key such as "8,8" holds two ranks
    // read from characters 0 and 2, so each rank must be a single character with a one-character
    // separator.
    if ( keyString.indexOf(",") == -1 ) {
      // only singe index - 'Hand Values' table
      rowKey = new byte[1];
      rowKey[0] = Byte.parseByte(keyString);
    }
    else {
      // pair of ranks
      rowKey = new byte[2];
      rowKey[0] = Card.charToRank(keyString.charAt(0));
      rowKey[1] = Card.charToRank(keyString.charAt(2));
    }
    return rowKey;
  }

  // splits given string into parameters delimited by ';'
  // and put them into `parameters` array, return number of non-empty parameters found.
  private static int splitFields(String line, String[] parameters) {
    // Example: "S3;H2;;D1" into six slots gives S3, H2, "", D1 and returns 3. Slots beyond the
    // last field keep their previous contents, and fields beyond the array length are ignored. An
    // empty line fills slot 0 with "" and returns 0, and a trailing ';' yields one more empty
    // field.
    int pos = 0;
    int count = 0;
    int next;
    for ( int i = 0; i < parameters.length; ++i ) {
      if ( (next = line.indexOf(";", pos)) == -1 ) {
        // no more delimiters, take the rest of the line
        next = line.length();
      }
      parameters[i] = line.substring(pos, next);
      if ( !"".equals(parameters[i]) ) {
        ++count;
      }
      if ( next == line.length() ) {
        break;
      }
      // skip delimiter ; for next field
      pos = next + 1;
    }
    
    return count;
  }

  public static int getHintOutcome(Card dealerCard, Vector playerCards, byte playerMove, boolean isSplit, byte ruleSet) {
    // Returns 0 when the player's move equals the table's move for this hand; otherwise it returns
    // the hint id that explains the right move.
    byte hint[] = lookupHintCell(dealerCard, playerCards, isSplit, ruleSet);

    if ( playerMove == hint[0] ) {
      return 0;
    }
    else {
      return hint[1];
    }
  }

  public static int getHintMove(Card dealerCard, Vector playerCards, boolean isSplit, byte ruleSet) {
    // Returns only the move that the table calls for, after the same double and move-4 exceptions
    // that getHintOutcome applies.
    byte hint[] = lookupHintCell(dealerCard, playerCards, isSplit, ruleSet);
    return hint[0];
  }

  // get 'right move' for strategy, return array of two byte values, 1st return value is move and 2nd is hint index
  private static byte[] lookupHintCell(Card dealerCard, Vector playerCards, boolean isSplit, byte ruleSet) {
    // Rows are searched from last to first and the first match wins, so later rows in the CSV take
    // priority. A pair row is skipped on a split hand; a two-card hand matches a two-rank row in
    // either order; a soft row (ace rank 12 first) matches when the non-ace cards total at most 9
    // and equal the second rank's value; a one-byte row matches the hand total.
    int playerPoints = GameResources.calculateHandValue(playerCards);

    int rightMatchIndex = -1;

    // find the first ace and sum the values of the other cards
    boolean hasAce = false;
    int otherPoints = 0;
    for ( int j = 0; j < playerCards.size(); ++j ) {
      int rank = ((Card) playerCards.elementAt(j)).rank;
      // Only the first ace is set aside; any later ace adds 1 to otherPoints. For example ace, 2,
      // 4 gives otherPoints 6, which matches the soft row whose second rank is 4, because
      // getRankValue(4) is 6.
      if ( !hasAce && rank == 12 ) {
        hasAce = true;
      }
      else {
        otherPoints += GameResources.getRankValue(rank);
      }
    }
    
    // find which row contains configuration we have
    for ( int row = rowKeys.length - 1; row >= 0; --row ) {
      boolean currRow = true;

      if ( isSplit && rowKeys[row].length == 2 && rowKeys[row][0] == rowKeys[row][1] ) {
        // pair rows are skipped in this case
        currRow = false;
      }
      else if ( rowKeys[row].length == 2 && playerCards.size() == 2 ) {
        // it's always two symmetric cards...
        final int playerCard0 = ((Card)playerCards.elementAt(0)).rank;
        final int playerCard1 = ((Card)playerCards.elementAt(1)).rank;
        final byte hintCard0 = rowKeys[row][0];
        final byte hintCard1 = rowKeys[row][1];

        if ( playerCard0 == hintCard0 && playerCard1 == hintCard1
          || playerCard1 == hintCard0 && playerCard0 == hintCard1 ) {
          currRow = true;
        }
        else {
          // not a split, must match another row
          currRow = false;
        }
      }
      else if ( rowKeys[row].length == 2 && rowKeys[row][0] == 12 && hasAce && otherPoints <= 9 ) {
        // soft hand: ace plus other cards worth up to 9
        currRow = otherPoints == getRankValue(rowKeys[row][1]);
      }
      else if ( rowKeys[row].length == 1 && playerPoints == rowKeys[row][0] ) {
        currRow = true;
      }
      else {
        currRow = false;
      }
      if ( currRow ) {
        // found candidate row
        rightMatchIndex = row;
        break;
      }
    }

    // get 'right move' for strategy
    int column = dealerCard.rank;
    // Dealer ranks 0..8 (cards 2..10) map to columns 0..8, faces 9..11 share column 8 with the
    // ten, and the ace (12) is column 9; for example a dealer queen, rank 10, reads column 8.
    if ( column >= 9
        && column <= 11 ) {
      column = 8;
    }
    else if ( column == 12 ){
      column = 9;
    }
    final byte hintAndRightMove = hintTable[0 + (rightMatchIndex + column*36)*3];
    // low 3 bits hold the move
    byte leftMove = (byte)(hintAndRightMove & 7);
    byte newHintId = hintTable[1 + (rightMatchIndex + column*36)*3];
    // True only for an unsplit hand of two cards.
    boolean hasNoExtraCard = ( playerCards.size() == 2 ) && !isSplit;
    // check exceptions
    if ( ( leftMove == 2 && !isDoubleAllowed(playerCards, ruleSet, isSplit) )
        || leftMove == 4 && !hasNoExtraCard ) {
      leftMove = (byte)((hintAndRightMove>>3) & 7);
      newHintId = hintTable[2 + (rightMatchIndex + column*36)*3];
      if ( leftMove == -1 || newHintId == -1 ) {
        throw new IllegalArgumentException("no rightMove,hintId found");
      }
    }

    return new byte[] { leftMove, newHintId };
  }

  public static boolean isDoubleAllowed(Vector cards, int ruleSet, boolean isSplit) {
    // Doubling is refused with more than two cards, under rule set 4 after a split, and under rule
    // set 1 unless the total is 9 to 11; for example rule set 1 with 6 and 4 (total 10) allows it,
    // while 5 and 3 (total 8) does not.
    int value = calculateHandValue(cards);
    boolean unavailable = cards.size() > 2 || ruleSet == 4 && isSplit
        || ruleSet == 1 && (value < 9 || value > 11);
    return !unavailable;
  }

  public static String getHintText(int hintId, byte move) {
    // hintId is 1-based. An entry whose first field is "A" returns its second field for every
    // move. Otherwise fields alternate between move letters and text; for example {"HS","text
    // a","D","text b"} with move 2 ('D') returns "text b". If no letter matches, the method
    // throws.
    final String[] hint = hintMoves[hintId - 1];
    if ( "A".equals(hint[0]) ) {
      return hint[1];
    }
    for ( int i = 0; i < hint.length; /* inc handled */) {
      char moves[] = hint[i].toCharArray();
      for( int m = 0; m < moves.length; ++m ) {
        final byte moveByte = charToMove(moves[m]);
        if ( moveByte == move ) {
          return hint[i + 1];
        }
      }
      i += 2;
    }
    throw new IllegalArgumentException("player move " + move + " is invalid for hintId: " + hintId);
  }

  public static BaseScreen2 createScreen(String state) {
    // Builds a new screen on every call, keyed by state name, and returns null for an unknown
    // state. In each MenuScreen the first constructor argument names the same state as that menu's
    // Back item.
    BaseScreen2 screen = null;
    if ( state.equals("MainMenu") ) {

      // main menu
      MenuScreen mainMenu = new MenuScreen(null, "WELCOME", GameCore.getWidth(), GameCore.getHeight());
      mainMenu.setMessage("WELCOME TO LUCKY CROWN - READY TO IMPROVE YOUR BLACKJACK GAME?");
      mainMenu.addLabelItem("STATE_GAME_CARD_COUNTER", "Card Counting Trainer", "Learn to count like the pros.");
      mainMenu.addLabelItem("STATE_GAME_STRATEGY", "Strategy Trainer", "Improve your hit/stand decision.");
      mainMenu.addLabelItem("STATE_GAME_BLACKJACK", "Blackjack Tournament", "Test your skills against other players.");
      mainMenu.addLabelItem("STATE_GET_REAL_GAME", "Cash Games - {200 Bonus!", "Try out Lucky Crown real money games.");
      mainMenu.addLabelItem("STATE_SHOW_MY_MONEY", "My Chips", "Click to see your balance.");
      mainMenu.addLabelItem("STATE_REGISTRATION", "Publish Score", "Publish your best score on the web.");
      mainMenu.addLabelItem("STATE_ABOUT", "About Us", "View our copyright notice and contact information.");
      mainMenu.addLabelItem("STATE_ON_EXIT_DIALOG", "Exit", "Exit the game.");
      
      screen = mainMenu;

    }
    else if ( state.equals("STATE_GAME_CARD_COUNTER") ) {
      
      MenuScreen menu = new MenuScreen("MainMenu", "CARD COUNTING", GameCore.getWidth(), GameCore.getHeight()); 
      menu.addLabelItem("STATE_START_CARD_COUNTER_GAME", "Start Trainer", "Start Card Counting Trainer.");
      // The choice field is reassigned whenever this menu is built, so saveMenuItems stores the
      // index of the most recently built panel.
      tutorialCardCounterItem = menu.addChoiceItem("STATE_GAME_CARD_COUNTER", "Tutorial", "Switch the tutorial mode on or off.",
          new String[] { "<ON>", "<OFF>" }, false);
      menu.addLabelItem("STATE_GAME_CARD_COUNTER_HOW_TO_PLAY", "How To Play", "View trainer instructions and information.");
      menu.addLabelItem("STATE_GAME_CARD_COUNTER_SCORE", "Scoring info", "View detailed scoring information.");
      menu.addLabelItem("MainMenu", "Back", "Go back to the previous screen.");
      // loadMenuItems gives this item the small font once it exists.
      logMenuItem = menu.addLabelItem("Error", "See Log", "It is test menu item. To see log information.");
      screen = menu;
      
    }
    else if ( state.equals("STATE_START_CARD_COUNTER_GAME") ) {
      
      MenuScreen menu = new MenuScreen("STATE_GAME_CARD_COUNTER", "LEVEL", GameCore.getWidth(), GameCore.getHeight());
      menu.addLabelItem("STATE_START_CARD_COUNTER_0", "Beginner", "One player. Decks - 3. Timer - 30 sec.");
      // The full list offers five levels, states _0 to _4; the reduced list offers three, reusing
      // states _0 to _2 under different labels.
      if ( !GameResources.isReducedPlayers ) {
        menu.addLabelItem("STATE_START_CARD_COUNTER_1", "Novice", "One player. Decks - 4. Timer - 20 sec.");
      }
      if ( !GameResources.isReducedPlayers ) {
        menu.addLabelItem("STATE_START_CARD_COUNTER_2", "Intermediate", "Three players. Decks - 6. Timer - 20 sec.");
      }
      if ( !GameResources.isReducedPlayers ) {
        menu.addLabelItem("STATE_START_CARD_COUNTER_3", "Advanced", "Five players. Decks - 6. Timer - 15 sec.");
      }
      if ( !GameResources.isReducedPlayers ) {
        menu.addLabelItem("STATE_START_CARD_COUNTER_4", "Pro", "Five players. Decks - 8. Timer - 10 sec.");
      }
      // reduced items set
      if ( GameResources.isReducedPlayers ) {
        menu.addLabelItem("STATE_START_CARD_COUNTER_1", "Intermediate", "One player. Decks - 4. Timer - 20 sec.");
      }
      if ( GameResources.isReducedPlayers ) {
        menu.addLabelItem("STATE_START_CARD_COUNTER_2", "Pro", "Three players. Decks - 6. Timer - 20 sec.");
      }
      menu.addLabelItem("STATE_GAME_CARD_COUNTER", "Back", "Go back to the previous screen.");
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_GAME_CARD_COUNTER_HOW_TO_PLAY") ) {
      
      // The dialog takes three quarters of the screen height. In these calls true comes with a
      // resource path and false with a literal message.
      screen = new OptionDialog("STATE_GAME_CARD_COUNTER", "How To Play", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight()/4, "/HowToPLayCC.txt", true); 
      
    }
    else if ( state.equals("STATE_GAME_CARD_COUNTER_SCORE") ) {
      
      screen = new OptionDialog("STATE_GAME_CARD_COUNTER", "Scoring info", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight()/4, "/ScoringCC.txt", true);
      
    }
    else if ( state.equals("STATE_GAME_STRATEGY") ) {
      
      MenuScreen menu = new MenuScreen("MainMenu", "STRATEGY", GameCore.getWidth(), GameCore.getHeight());
      menu.addLabelItem("STATE_GAME_STRATEGY_GAME", "Start Game", "Start Strategy Trainer.");
      tutorialStrategyItem = menu.addChoiceItem("STATE_GAME_STRATEGY", "Tutorial", "Switch the tutorial mode on or off.",
          new String[] { "<ON>", "<OFF>" }, false);
      menu.addLabelItem("STATE_GAME_STRATEGY_HOW_TO_PLAY", "How To Play", "View trainer instruction and information.");
      menu.addLabelItem("STATE_GAME_STRATEGY_HOW_TO_SCORE", "Scoring info", "View detailed scoring information.");
      menu.addLabelItem("STATE_GAME_STRATEGY_TABLES", "Strategy Tables", "Show strategy tables.");
      menu.addLabelItem("MainMenu", "Back", "Go back to the previous screen.");
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_GAME_STRATEGY_GAME") ) {
      
      MenuScreen menu = new MenuScreen("STATE_GAME_STRATEGY", "HOUSE RULES", GameCore.getWidth(), GameCore.getHeight());      
      menu.addLabelItem("STATE_GAME_STRATEGY_0", "Atlantic City", "8 decks \u2013 Stands on 17 \u2013 No surrender.");
      menu.addLabelItem("STATE_GAME_STRATEGY_1", "London", "6 decks \u2013 Stands on 17 \u2013 Limited doubling.");
      menu.addLabelItem("STATE_GAME_STRATEGY_2", "Macao Sands", "5 decks \u2013 Stands on 17 and does not peek.");
      menu.addLabelItem("STATE_GAME_STRATEGY_3", "Las Vegas Strip", "6 decks \u2013 Hits Soft 17 \u2013 Late Surrender.");
      menu.addLabelItem("STATE_GAME_STRATEGY_4", "Las Vegas Downtown", "2 decks \u2013 Hits Soft 17 \u2013No Double after split.");
      menu.addLabelItem("STATE_GAME_STRATEGY", "Back", "Go back to the previous screen.");
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_GAME_STRATEGY_HOW_TO_PLAY") ) {
      
      screen = new OptionDialog("STATE_GAME_STRATEGY", "How To Play", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight()/4, "/HowToPLayS.txt", true);
      
    }
    else if ( state.equals("STATE_GAME_STRATEGY_HOW_TO_SCORE") ) {
      
      screen = new OptionDialog("STATE_GAME_STRATEGY", "Scoring info", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight()/4, "/ScoringS.txt", true);
      
    }
    else if ( state.equals("STATE_GAME_STRATEGY_TABLES") ) {
      
      MenuScreen menu = new MenuScreen("STATE_GAME_STRATEGY", "STRATEGY TABLES", GameCore.getWidth(), GameCore.getHeight());      
      menu.addLabelItem("STATE_GAME_TABLE_0", "Atlantic City", "8 decks \u2013 Stands on 17 \u2013 No surrender.");
      menu.addLabelItem("STATE_GAME_TABLE_1", "London", "6 decks \u2013 Stands on 17 \u2013 Limited doubling.");
      menu.addLabelItem("STATE_GAME_TABLE_2", "Macao Sands", "5 decks \u2013 Stands on 17 and does not peek.");
      menu.addLabelItem("STATE_GAME_TABLE_3", "Las Vegas Strip", "6 decks \u2013 Hits Soft 17 \u2013 Late Surrender.");
      menu.addLabelItem("STATE_GAME_TABLE_4", "Las Vegas Downtown", "2 decks \u2013 Hits Soft 17 \u2013No Double after split.");
      menu.addLabelItem("STATE_GAME_STRATEGY", "Back", "Go back to the previous screen.");
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_GAME_BLACKJACK") ) {
      
      MenuScreen menu = new MenuScreen("MainMenu", "TOURNAMENT", GameCore.getWidth(), GameCore.getHeight());
      menu.addLabelItem("STATE_START_BLACKJACK_GAME", "Start Game", "Start Blackjack Tournament.");
      if ( !GameResources.isReducedPlayers ) {
        // The players choice offers three values normally and two in reduced mode, so the largest
        // valid index depends on the flag.
        playersBlackjackItem = menu.addChoiceItem("STATE_GAME_BLACKJACK", "Players", "Select number of players.",
            new String[] { "<1>", "<3>", "<5>" }, false);
      }
      // reduced items set
      if ( GameResources.isReducedPlayers ) {
        playersBlackjackItem = menu.addChoiceItem("STATE_GAME_BLACKJACK", "Players", "Select number of players.",
            new String[] { "<1>", "<3>" }, false);
      }
      tutorialBlackjackItem = menu.addChoiceItem("STATE_GAME_BLACKJACK", "Tutorial", "Switch the tutorial mode on or off.",
          new String[] { "<ON>", "<OFF>" }, false);
      menu.addLabelItem("STATE_GAME_BLACKJACK_RULES", "How To Play", "View game instruction and information.");
      menu.addLabelItem("MainMenu", "Back", "Go back to the previous screen.");

      screen = menu;
      
    }
    else if ( state.equals("STATE_START_BLACKJACK_GAME") ) {
      
      MenuScreen menu = new MenuScreen("STATE_GAME_BLACKJACK", "HOUSE RULES", GameCore.getWidth(), GameCore.getHeight());
      menu.addLabelItem("STATE_START_BLACKJACK_0", "Atlantic City", "8 decks \u2013 Stands on 17 \u2013 No surrender.");
      menu.addLabelItem("STATE_START_BLACKJACK_1", "London", "6 decks \u2013 Stands on 17 \u2013 Limited doubling.");
      menu.addLabelItem("STATE_START_BLACKJACK_2", "Macao Sands", "5 decks \u2013 Stands on 17 and does not peek.");
      menu.addLabelItem("STATE_START_BLACKJACK_3", "Las Vegas Strip", "6 decks \u2013 Hits Soft 17 \u2013 Late Surrender.");
      menu.addLabelItem("STATE_START_BLACKJACK_4", "Las Vegas Downtown", "2 decks \u2013 Hits Soft 17 \u2013No Double after split.");
      menu.addLabelItem("STATE_GAME_BLACKJACK", "Back", "Go back to the previous screen.");
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_GAME_BLACKJACK_RULES") ) {
      
      screen = new OptionDialog("STATE_GAME_BLACKJACK", "How To Play", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight()/4, "/HowToPLayBJ.txt", true);
      
    }
    else if ( state.equals("STATE_GET_REAL_GAME") ) {
      
      MenuScreen realGame = new MenuScreen("MainMenu", "CASH GAMES", GameCore.getWidth(), GameCore.getHeight());
      // The links file is loaded every time this menu is built, and before the dynamic entries are
      // read, because readDynamicMenu and addRealGameItem both depend on linkReader.
      linkReader.loadResource("/links.txt");
      // dynamic menu items list
      addDynamicMenuItems(realGame);
      realGame.addLabelItem("STATE_MORE_INFO", "More Info", "View more information about Lucky Crown real money games.");
      realGame.addLabelItem("MainMenu", "Back", "Go back to the previous screen.");
      
      screen = realGame;
      
    }
    else if ( state.equals("STATE_MORE_INFO") ) {
      
      screen = new OptionDialog("STATE_GET_REAL_GAME", "More Info", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight()/4, "/MoreInfo.txt", true);
      
    }
    else if ( state.equals("STATE_REGISTRATION") ) {
      
      MenuScreen registrationMenu = new MenuScreen("MainMenu", "PUBLISH SCORE", GameCore.getWidth(), GameCore.getHeight());
      // Both items wrap the shared static TextBoxes, so text entered earlier is still present
      // after the menu is rebuilt.
      nickNameInput = registrationMenu.addScreenItem("MainMenu", "Nick Name", "Enter nick name 3-12 symbols.", nickNameBox);
      passwordInput = registrationMenu.addScreenItem("MainMenu", "Password", "Enter password 6-8 symbols.", passwordBox);
      gameTypeItem = registrationMenu.addChoiceItem("STATE_REGISTRATION", "Game Type", "Select game to publish score.",
          new String[] {"<Card Counting>", "<Strategy>", "<Tournament>", "<Balance>"}, false);
      registrationMenu.addLabelItem("STATE_HIGH_SCORES", "Best Scores", "View your top 5 game scores.");
      registrationMenu.addLabelItem("STATE_PUBLISH_SCORE", "Publish", "Publish score.");
      registrationMenu.addLabelItem("MainMenu", "Back", "Go back to the previous screen.");
      
      screen = registrationMenu;
      
    }
    else if ( state.equals("STATE_ABOUT") ) {
      
      screen = new OptionDialog("MainMenu", "About Us", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight()/4, "/AboutUs.txt", true);
      
    }
    else if ( state.equals("STATE_ON_EXIT_DIALOG") ) {
      
      // This dialog takes an extra trailing argument, 1, and its button labels and targets are set
      // after construction.
      OptionDialog menu = new OptionDialog("MainMenu", "Exit", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight()/4, "/OnExit.txt", true, 1);
      menu.cashGamesLabel = "Cash Games";
      menu.positiveLabel = "DOWNLOAD";
      menu.negativeLabel = "EXIT";
      menu.positiveTarget = "GO_WAP";
      menu.negativeTarget = "APP_EXIT";
      
      screen = menu;
    }
    else if ( state.equals("STATE_SET_LEVEL_BJ") ) {
      
      MenuScreen menu = new MenuScreen("STATE_START_BLACKJACK_GAME", "LEVEL", GameCore.getWidth(), GameCore.getHeight());
      menu.addLabelItem("STATE_SET_LEVEL_BJ_0", "Beginner", "Level Details: Timer 30 sec, \nbet 1 - 10, bet increment - 1");
      menu.addLabelItem("STATE_SET_LEVEL_BJ_1", "Novice", "Level Details: Timer 20 sec, \nbet 5 - 50, bet increment - 5");
      menu.addLabelItem("STATE_SET_LEVEL_BJ_2", "Intermediate", "Level Details: Timer 20 sec, \nbet 25 - 250, bet increment - 25");
      menu.addLabelItem("STATE_SET_LEVEL_BJ_3", "Advanced", "Level Details: Timer 15 sec, \nbet 50 - 500, bet increment - 50");
      menu.addLabelItem("STATE_SET_LEVEL_BJ_4", "Pro", "Level Details: Timer 15 sec, \nbet 100 - 1000, bet increment - 100");
      menu.addLabelItem("STATE_START_BLACKJACK_GAME", "Back", "Go back to the previous screen.");
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_SET_LEVEL_BJ_0") ) {
      
      // Each level's buy-in menu uses the same five STATE_SET_BUY_IN_ states; only the label text
      // differs from level to level.
      MenuScreen menu = new MenuScreen("STATE_SET_LEVEL_BJ", "SELECT BUY-IN", GameCore.getWidth(), GameCore.getHeight());
      menu.addLabelItem("STATE_SET_BUY_IN_0", "5 chips buy-in", "5 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_1", "10 chips buy-in", "10 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_2", "20 chips buy-in", "20 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_3", "40 chips buy-in", "40 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_4", "All chips buy-in", "All chips buy-in table.");
      menu.addLabelItem("STATE_SET_LEVEL_BJ", "Back", "Go back to the previous screen.");
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_SET_LEVEL_BJ_1") ) {
      
      MenuScreen menu = new MenuScreen("STATE_SET_LEVEL_BJ", "SELECT BUY-IN", GameCore.getWidth(), GameCore.getHeight());
      menu.addLabelItem("STATE_SET_BUY_IN_0", "50 chips buy-in", "50 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_1", "100 chips buy-in", "100 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_2", "200 chips buy-in", "200 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_3", "400 chips buy-in", "400 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_4", "All chips buy-in", "All chips buy-in table.");
      menu.addLabelItem("STATE_SET_LEVEL_BJ", "Back", "Go back to the previous screen.");
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_SET_LEVEL_BJ_2") ) {
      
      MenuScreen menu = new MenuScreen("STATE_SET_LEVEL_BJ", "SELECT BUY-IN", GameCore.getWidth(), GameCore.getHeight());
      menu.addLabelItem("STATE_SET_BUY_IN_0", "125 chips buy-in", "125 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_1", "250 chips buy-in", "250 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_2", "500 chips buy-in", "500 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_3", "1000 chips buy-in", "1000 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_4", "All chips buy-in", "All chips buy-in table.");
      menu.addLabelItem("STATE_SET_LEVEL_BJ", "Back", "Go back to the previous screen.");
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_SET_LEVEL_BJ_3") ) {
      
      MenuScreen menu = new MenuScreen("STATE_SET_LEVEL_BJ", "SELECT BUY-IN", GameCore.getWidth(), GameCore.getHeight());
      menu.addLabelItem("STATE_SET_BUY_IN_0", "250 chips buy-in", "250 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_1", "500 chips buy-in", "500 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_2", "1000 chips buy-in", "1000 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_3", "2000 chips buy-in", "2000 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_4", "All chips buy-in", "All chips buy-in table.");
      menu.addLabelItem("STATE_SET_LEVEL_BJ", "Back", "Go back to the previous screen.");
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_SET_LEVEL_BJ_4") ) {
      
      MenuScreen menu = new MenuScreen("STATE_SET_LEVEL_BJ", "SELECT BUY-IN", GameCore.getWidth(), GameCore.getHeight());
      menu.addLabelItem("STATE_SET_BUY_IN_0", "500 chips buy-in", "500 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_1", "1000 chips buy-in", "1000 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_2", "2000 chips buy-in", "2000 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_3", "4000 chips buy-in", "4000 chips buy-in table.");
      menu.addLabelItem("STATE_SET_BUY_IN_4", "All chips buy-in", "All chips buy-in table.");
      menu.addLabelItem("STATE_SET_LEVEL_BJ", "Back", "Go back to the previous screen.");
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_CANT_GO_WAP") ) {
      
      screen = new OptionDialog("STATE_ON_EXIT_DIALOG", "Real money game", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight()/4, "To download the real money game please exit the game and visit wap.luckycrown.example", false);
      
    }
    else if ( state.equals("STATE_CANT_DOWNLOAD") ) {
      
      screen = new OptionDialog("STATE_GET_REAL_GAME", "Download Game", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight()/4, "To download this game please exit the game and visit wap.luckycrown.example", false);
      
    }
    else if ( state.equals("STATE_CANT_PUBLISH") ) {
      
      // Uses automatic height, like the intro dialog, rather than keeping the fixed three-quarter
      // height.
      OptionDialog menu = new OptionDialog("STATE_REGISTRATION", "Publish Score", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight()/4, "To publish highest score you should have more then 0 points", false);
      menu.setAutoHeight(true);
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_GAME_PACKAGE_INTRO") ) {
      
      OptionDialog menu = new OptionDialog("MainMenu", "BJ Crack Intro", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight()/4, "/Game Package Intro.txt", true);
      menu.setAutoHeight(true);
      
      screen = menu;
      
    }
    else if ( state.equals("STATE_SOFT_MENU_CARD_COUNTER") ) {
      // The soft menus are sized from softMenuWidth and softMenuItemHeight, which are 0 until the
      // constructor has run.
      screen = new MenuPanel("STATE_RETURN_CARD_COUNTER", softMenuWidth, softMenuItemHeight);
    }
    else if ( state.equals("STATE_SOFT_MENU_STRATEGY") ) {
      screen = new MenuPanel("STATE_RETURN_STRATEGY", softMenuWidth, softMenuItemHeight);
    }
    else if ( state.equals("STATE_SOFT_MENU_BLACK_JACK") ) {
      screen = new MenuPanel("STATE_RETURN_BLACKJACK", softMenuWidth, softMenuItemHeight);
    }

    return screen;
  }
  
  /**
   * Load main menu items state
   */
  public static void loadMenuItems() {
    // Restores each choice panel's selected index from the values GameCore stores under the same
    // keys saveMenuItems writes; each field is checked for null before use, and logMenuItem starts
    // out null.
    if ( null != tutorialCardCounterItem ) {
      tutorialCardCounterItem.index = GameCore.getInt("tutorialCC");
    }

    if ( null != tutorialStrategyItem ) {
      tutorialStrategyItem.index = GameCore.getInt("tutorialS");
    }

    if ( null != playersBlackjackItem ) {
      playersBlackjackItem.index = GameCore.getInt("playersBJ");
    }

    if ( null != tutorialBlackjackItem ) {
      tutorialBlackjackItem.index = GameCore.getInt("tutorialBJ");
    }

    if ( null != gameTypeItem ) {
      gameTypeItem.index = GameCore.getInt("gameType");
    }

    if ( null != logMenuItem ) {
      logMenuItem.font = GameCore.getSmallFont();
      logMenuItem.highlightFont = GameCore.getSmallFont();
    }
  }

  /**
   * Save main menu items state
   */
  public static void saveMenuItems() {
    // Stores the selected index of each current choice panel under the keys loadMenuItems reads
    // back.
    if ( null != tutorialCardCounterItem ) {
      GameCore.putInt("tutorialCC", tutorialCardCounterItem.index);
    }

    if ( null != tutorialStrategyItem ) {
      GameCore.putInt("tutorialS", tutorialStrategyItem.index);
    }

    if ( null != playersBlackjackItem ) {
      GameCore.putInt("playersBJ", playersBlackjackItem.index);
    }

    if ( null != tutorialBlackjackItem ) {
      GameCore.putInt("tutorialBJ", tutorialBlackjackItem.index);
    }

    if ( null != gameTypeItem ) {
      GameCore.putInt("gameType", gameTypeItem.index);
    }
  }
}
