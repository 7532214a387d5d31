/*
 * Runs a blackjack table screen as a timer-driven state machine. run() first consumes any message
 * pause or wait, then idles while the player is choosing from the action list, and otherwise calls
 * tick(). tick() moves an integer state through dealing, dealer peek, insurance, playing each seat
 * in turn and settling. Seat 0 is the dealer and playerSeat is the user. The dealer and the other
 * seats are played automatically through decideHit and decideHandAction, while the user's choices
 * are built by offerActions and passed to the subclass's onAction. Subclasses supply round setup,
 * new-hand handling, the overlay drawing and the action handling. Chip changes made through
 * updateChips are mirrored into the stored "money" value unless demo mode is on.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BlackjackTable extends BaseScreen2 implements Runnable {

    /**
     * Seeded from the clock at class load; beginRound uses it only to pick distinct NPC names for
     * the seats.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Filled and upper-cased by loadNpcNames; beginRound reads its length, so loadNpcNames must
     * run before the first round, and it must hold at least playerCount names.
     */
    private static String[] npcNames;
    /**
     * Wrapped lines of the current message, rebuilt by setMessage and drawn one per font row by
     * drawMessage.
     */
    private Vector lines = new Vector<String>();
    /**
     * textX, textY, textWidth and textHeight give the message bubble's box; setMessage recomputes
     * all four every time a message is shown.
     */
    public int textX;
    public int textY;
    public int textHeight;
    public int textWidth;
    /**
     * Ensures that openTable schedules this runnable with the timer service only once, however
     * many times the table is reopened.
     */
    private boolean registered = false;
    /**
     * State name of this screen: openTable and closeTable switch to it, and resolveState compares
     * it with the current state.
     */
    private String screenName;
    /**
     * run() only ticks the game while the application's current state equals menuState or
     * exitState.
     */
    private String menuState;
    private String exitState;

    /**
     * Highlighted row of the action list; offerOrAdvance replaces it with a fresh cursor sized to
     * the new action count whenever the list changes.
     */
    public WrapCursor listCursor = new WrapCursor(0, 0, true);

    /**
     * Picks the states that tick() enters once a confirmed action's feedback ends: 5 or 7 apply
     * the recorded decision directly, while 4 or 6 ask the seat to decide again.
     */
    private boolean playsPlayerMove = false;

    /**
     * When true, drawHand and paint show the per-hand WON, LOST and PUSH boxes that computeResults
     * filled.
     */
    public boolean resultsShown = false;

    /**
     * State codes as tick() dispatches them: -1 idle before a deal, 14 waiting, 0 first card pass,
     * 1 second pass, 10 dealer peek, 2 and 4 the insurance round, 3 and 6 moving to a seat and
     * deciding, 5 and 7 applying a side bet or a play, 9 round end, 13 outcome check, 12
     * shuffling, 11 game-over pause.
     */
    private int state = -1;

    public int points = 0;
    public String pointsText = "0";

    /**
     * Number of ticks the deck-count badge stays visible; showHint sets it to 5, tick lowers it to
     * no less than 0, and paint draws the badge while it is above 0.
     */
    private int hintTimer;

    private String deckCountText;
    public Deck shoe;

    private int playerCount;
    /**
     * One card Vector per seat, indexed like handX and playerNames; index 0 is the dealer.
     */
    public Vector[] hands;
    /**
     * The last decision code applied to each seat; handlePeek, decideHit and the outcome checks
     * read the user's entry.
     */
    public byte[] handStates;
    /**
     * WON, LOST or PUSH per seat, filled by computeResults(true).
     */
    public String[] handResults;
    public String splitResult;

    /**
     * Screen anchors per seat computed by beginRound: x is the hand's horizontal centre and y is
     * its top edge.
     */
    public int[] handX;
    public int[] handY;
    public String[] playerNames;
    /**
     * Ticks during which drawHand keeps a bust or blackjack hand face up; updateHandLabel sets 5
     * and tick counts down to 0.
     */
    public int[] handTimers;
    public String[] handLabels;
    public String[] handValues;

    /**
     * Middle seat, playerCount / 2; with 3 seats the user sits at 1, and with 5 seats at 2.
     */
    public int playerSeat;
    /**
     * Seat whose turn it is; nextHand advances it and wraps from the last seat back to the dealer
     * at 0.
     */
    public int activeHand;

    public int cardHeight;
    public int cardWidth;
    public Image cardImage;
    /**
     * Set at each deal and cleared by finishPeek; while it is set under a peek rule set, the
     * dealer's second card is drawn face down and only the up card is counted.
     */
    public boolean peekPending = false;

    public boolean shuffling = false;
    /**
     * Set when a wap link is refused in dialog-only download mode, so the following exit-dialog
     * state returns to exitState.
     */
    private boolean exitDialogPending;
    /**
     * Remaining-card count at which the shoe must be reshuffled, a quarter of the full shoe; with
     * 6 packs, 6*52/4 = 78.
     */
    private int reshuffleAt;
    /**
     * Index of the first of the three visible action rows.
     */
    private int scrollOffset = 0;
    /**
     * Card count at which a seat stops drawing; 5 also enables the "5CC" label and the Charlie
     * outcome check, and setSpeed switches it between 5 and 11.
     */
    private int charlieLimit = 5;
    /**
     * Rule variant 0 to 4: sets 1 and 2 skip the dealer peek, 2 and 3 offer surrender under
     * different conditions, and 3 and 4 make the dealer hit a soft 17.
     */
    public int ruleSet = 0;
    public static int[] houseDecks = new int[]{8, 6, 5, 6, 2};

    /**
     * Round countdown registered with GameResources; when it reaches 0 during the player's turn,
     * onTimeUp runs and canPeekDealer becomes true.
     */
    public int roundTimer = GameResources.addTimer();
    /**
     * While this timer is running, tick holds a confirmed action in dealPending.
     */
    public int feedbackTimer = GameResources.addTimer();

    /**
     * Enables the scripted message queue and the fixed demo card order, and stops addMoney from
     * changing the stored money.
     */
    public boolean demoMode = false;
    private CyclingTextPanel tutorialItem;

    // Queue
    public String[] messageQueue = new String[0];
    /**
     * True from startQueue until advanceQueue has shown every queued message.
     */
    private boolean queueActive = false;
    /**
     * Index of the next message to show; equal to the queue length once the queue is finished.
     */
    private int queueIndex = 0;

    private int minBet = 10;
    private int maxBet = 100;
    public int betIncrement = 10;

    private boolean hintShown = false;
    public boolean peekEnabled = true;

    /**
     * Current action list as String[]{label, code} pairs; the code is what onAction receives.
     */
    private Vector actions = new Vector();

    public boolean roundActive = false;
    /**
     * Percentage of the shoe still undealt, drawn as the bar along the top edge.
     */
    private int shoeLeftPercent;

    /**
     * Counts handlePeek calls, so the peek resolves on the fifth call, after four ticks of showing
     * "PEEK".
     */
    private int peekCount = 0;
    /**
     * Game-over countdown; endGame sets it to 20 and tickPause leaves the table when it reaches 0.
     */
    private int pauseTicks = 0;
    /**
     * Ticks left in the shuffle state before the shoe is rebuilt.
     */
    private int shuffleTicks = 0;
    /**
     * Last decision code: 0 hit, 1 stand, 2 double, 3 split, 4 surrender, 5 decline insurance, 6
     * insurance, 7 even money; codes 5 to 7 are side bets.
     */
    private byte lastAction;
    public boolean insuranceOffered = false;
    private boolean insuranceTaken = false;
    /**
     * Stake placed by placeBet; setBetAmount keeps it within the limits and the chips held, as a
     * multiple of minBet.
     */
    private int currentBet = 10;
    public boolean splitActive = false;
    public Vector splitHand = new Vector();
    public String splitValue;
    public boolean splitSwapped = false;
    /**
     * Set by confirmAction; tick then waits for the feedback timer to finish before moving on to
     * the next state.
     */
    private boolean dealPending = false;
    /**
     * pauseFrames and waitFrames both make run() skip ticks while they count down; paint shows the
     * message during waitFrames, but during pauseFrames only in demo mode.
     */
    public int pauseFrames = 0;
    public int waitFrames = 0;
    /**
     * Chip balance, printed with the last digit after a point, so 125 shows as "12.5".
     */
    public int chips = 10;
    /**
     * Balance restored when the tutorial run ends, so chips won or lost in demo play are
     * discarded.
     */
    public int roundStartChips = 10;
    /**
     * Balance snapshot taken at each redeal; loseInsurance lowers it by the lost insurance stake.
     */
    public int undoChips = 10;
    private String betText = "0.0";
    public String chipsText = "0";
    public String totalBetText = "0";

    /**
     * Stakes on the user's main hand [0] and on the split hand [1]; [1] stays 0 unless the hand is
     * split.
     */
    public int[] betAmounts = new int[2];
    /**
     * Set by takeInsurance to half the total stake and cleared when the dealer's hole card settles
     * it.
     */
    public int insuranceBet = 0;

    /**
     * The three state names steer navigation and ticking, and playsPlayerMove chooses which states
     * follow a confirmed action.
     */
    public BlackjackTable(String screenName, String menuState, String exitState, boolean playsPlayerMove) {
        this.screenName = screenName;
        this.menuState = menuState;
        this.exitState = exitState;
        this.playsPlayerMove = playsPlayerMove;
    }

    /**
     * The queue counts as done once queueIndex reaches its length, so an empty queue is done from
     * the start.
     */
    private boolean isQueueDone() {
        return this.queueIndex == this.messageQueue.length;
    }

    /**
     * Shows the next queued message; a call made after the last message ends the queue and puts
     * the table into waiting state 14 so dealing resumes.
     */
    private void advanceQueue() {
        if (this.isQueueDone()) {
            this.queueActive = false;
            this.setState(14);
        } else {
            this.setMessage(this.messageQueue[this.queueIndex]);
            ++this.queueIndex;
        }
    }

    /**
     * Shows the first message and hands control to the player, whose only action is NEXT while
     * messages remain; with an empty queue, advanceQueue ends it at once.
     */
    private void startQueue() {
        this.queueIndex = 0;
        this.queueActive = true;
        this.advanceQueue();
        this.activateRound();
    }

    /**
     * A "CARDS" application property stacks the shoe in a given order; in demo mode a built-in
     * list is used when the property is absent.
     */
    private Deck createShoe(int numPacks) {
        String cards = GameCore.app().getAppProperty("CARDS");
        if (cards == null && this.demoMode) {
            cards = "H2,D5,DJ,C4,S3,S7,HK,H5,SQ,S9,D2,S6,DJ,SK,S3,D5,C7,C9";
        }
        String[] cardArray;
        // A missing property, a failed split or a list of one entry or fewer falls back to a
        // normal shuffled shoe of numPacks packs.
        if (cards == null || (cardArray = GameCore.split(cards, ',')) == null || cardArray.length <= 1) {
            return new Deck(numPacks);
        }
        return new Deck(numPacks, cardArray);
    }

    /**
     * Returns an override for a requested state change, or null when this table does not handle
     * that pair of states.
     */
    public final String resolveState(String current, String next) {
        String result = null;
        // Outside dialog-only mode, the wap link is opened; the app exits if openLink reports
        // success, and otherwise stays in the current state.
        if (next.equals("GO_WAP")) {
            if ("ONLYDIALOG".equals(GameCore.downloadMode)) {
                if (current.equals(this.screenName)) {
                    this.exitDialogPending = true;
                    result = "STATE_CANT_GO_WAP";
                }
            } else {
                String wapLink = BlackJackTrainer.linkLoader.getValue("Cecure-LinkToWap");
                result = GameCore.openLink(wapLink) ? "APP_EXIT" : GameCore.getCurrentState();
            }
        } else if (next.equals("STATE_ON_EXIT_DIALOG") && this.exitDialogPending) {
            this.exitDialogPending = false;
            result = this.exitState;
        }
        return result;
    }

    /**
     * With true, fills every seat's result, plus the user's split result when there is a split,
     * before turning the result boxes on; with false, it only hides them.
     */
    public final void computeResults(boolean value) {
        if (value) {
            for (int i = 0; i < this.hands.length; ++i) {
                this.handResults[i] = this.handOutcome(i, this.hands[i]);
                if (i == this.playerSeat && this.splitActive) {
                    this.splitResult = this.handOutcome(i, this.splitHand);
                }
            }
        }
        this.resultsShown = value;
    }

    /**
     * cutDown true gives the five-card Charlie limit; false allows 11 cards and so turns off the
     * Charlie label.
     */
    public final void setSpeed(boolean cutDown) {
        this.charlieLimit = cutDown ? 5 : 11;
    }

    /**
     * Demo mode is on only while the tutorial item is at index 0. The index is then forced to 1
     * and saved, so a tutorial lasts one deal: on the next call demoMode turns off and the method
     * returns true.
     */
    public final boolean applyTutorialChoice() {
        boolean tutorialEnded = false;
        if (this.tutorialItem != null) {
            boolean wasDemo = this.demoMode;
            this.demoMode = this.tutorialItem.index == 0;
            tutorialEnded = wasDemo && !this.demoMode;
            this.tutorialItem.index = 1;
            GameResources.saveMenuItems();
        }
        return tutorialEnded;
    }

    /**
     * Must run before beginRound, which reads the shoe that this method creates.
     */
    public final void start(int playerCount, int defaultDecks, int timerSeconds, int rules, CyclingTextPanel tutorialItem) {
        int numDecks = defaultDecks;
        this.playerCount = playerCount;
        String decks = GameCore.app().getAppProperty("DECKS");
        // A single-digit DECKS property from 1 to 9 overrides the default pack count; any other
        // value is ignored.
        if (decks != null && decks.length() == 1 && decks.charAt(0) > '0' && decks.charAt(0) <= '9') {
            numDecks = Integer.parseInt(decks);
        }
        GameResources.setTimer(this.roundTimer, timerSeconds);
        this.ruleSet = rules;
        GameResources.loadStrategy((byte) this.ruleSet);
        this.tutorialItem = tutorialItem;
        this.applyTutorialChoice();
        this.initShoe(numDecks);
    }

    /**
     * A new shoe always starts full, so the usage bar is reset to 100 here.
     */
    private void initShoe(int packs) {
        this.shoe = this.createShoe(packs);
        this.shoeLeftPercent = 100;
    }

    /**
     * Resets the stake to the new minimum, so a stake above the new maximum never survives a limit
     * change.
     */
    public final void setBetLimits(int min, int max, int increment) {
        this.minBet = min;
        this.maxBet = max;
        this.betIncrement = increment;
        this.currentBet = this.minBet;
    }

    public void onTimeUp() {
    }

    /**
     * Ordering: timers advance on every call, pending message frames are consumed first, and while
     * the player is choosing only the labels and the timeout are serviced.
     */
    public void run() {
        GameResources.updateTimers();
        // Each early return here leaves the state machine frozen for that tick, which is how
        // messages stay on screen long enough to read.
        if (this.pauseFrames > 0) {
            --this.pauseFrames;
            return;
        }
        if (this.waitFrames > 0) {
            --this.waitFrames;
            return;
        }
        // onTimeUp is called on every tick for as long as the round timer reads 0 during the
        // player's turn.
        if (this.roundActive) {
            this.refreshNames();
            if (GameResources.getTimerSeconds(this.roundTimer) == 0) {
                this.onTimeUp();
            }
            return;
        }
        // Ticks only while this table's menu or exit state is current, so the game does not
        // advance while another screen is shown.
        if (this.menuState.equals(GameCore.getCurrentState()) || this.exitState.equals(GameCore.getCurrentState())) {
            this.tick();
        }
    }

    /**
     * The round timer is paused rather than stopped.
     */
    private void stopTimers() {
        GameResources.pauseTimer(this.roundTimer);
        GameResources.stopTimer(this.feedbackTimer);
    }

    /**
     * Sets up a new session at the table: it resets score, timers and the message queue, lays out
     * the seats, assigns names, fills the shoe limits, deals the first hand and builds the action
     * list. Requires start() and loadNpcNames() to have run first.
     */
    public final void beginRound() {
        this.hintShown = false;
        this.setPoints(0);
        this.stopTimers();
        this.onTableChanged(false);
        this.queueActive = false;
        this.queueIndex = 0;
        this.prepareRound();
        this.deckCountText = Integer.toString(this.shoe.packCount);
        this.cardImage = GameResources.getBackImage();
        // With only two seats, the Back3 card-back image is used and sets the card size for the
        // layout.
        if (this.playerCount == 2) {
            this.cardImage = GameResources.getBack3Image();
        }
        this.cardHeight = this.cardImage.getHeight();
        this.cardWidth = this.cardImage.getWidth();
        // Rows of seats: for 5 seats, 2 + 3/2 + 3%2 = 4 rows; for 3 seats, 2 + 0 + 1 = 3 rows.
        int rowCount = 2 + (this.playerCount - 2) / 2 + (this.playerCount - 2) % 2;
        // Dealer seat 0 and the user's seat share the screen's centre column.
        this.playerSeat = this.playerCount / 2;
        int area = GameResources.tableHeight - this.cardHeight / 4;
        int midX = GameCore.getWidth() / 2;
        int rowHeight = area / rowCount;
        this.handX = new int[this.playerCount];
        this.handY = new int[this.playerCount];
        this.playerNames = new String[this.playerCount];
        this.handValues = new String[this.playerCount];
        this.handLabels = new String[this.playerCount];
        this.handTimers = new int[this.playerCount];
        this.handX[0] = GameCore.getWidth() / 2;
        this.handX[this.playerSeat] = this.handX[0];
        this.handY[0] = 0;
        // The user's hand sits one row above the bottom of the card area.
        this.handY[this.playerSeat] = area - rowHeight;
        // The user's hand is pushed down to this floor if needed, leaving room for one card plus
        // two lines of label text below the table edge.
        int floor = GameResources.tableHeight - this.cardHeight - GameResources.getRobotYellowFont().height * 2;
        if (this.handY[this.playerSeat] < floor) {
            this.handY[this.playerSeat] = floor;
        }
        int before = this.playerSeat - 1;
        if (before > 0) {
            // Seats between the dealer and the user go in the right-hand column at three quarters
            // of the width, seat i on row i.
            for (int i = 1; i < this.playerSeat; ++i) {
                this.handX[i] = midX / 2 + midX;
                this.handY[i] = i * rowHeight;
            }
        }
        int after = this.playerCount - this.playerSeat - 1;
        if (after > 0) {
            // Seats after the user go in the left-hand column at a quarter of the width, rising
            // toward the top; with 5 seats, seat 3 gets row 2 and seat 4 row 1.
            for (int i = this.playerSeat + 1; i < this.playerCount; ++i) {
                this.handX[i] = midX / 2;
                this.handY[i] = (this.playerCount - i) * rowHeight;
            }
        }
        // Shifts every seat by the same amount so that the block from the top to the bottom of the
        // user's cards is centred in the card area.
        int offset = area / 2 - (this.handY[this.playerSeat] + this.cardHeight) / 2;
        Vector pool = new Vector();
        for (int i = 0; i < npcNames.length; ++i) {
            pool.addElement(npcNames[i]);
        }
        for (int seat = 0; seat < this.playerCount; ++seat) {
            this.handY[seat] = this.handY[seat] + offset;
            // abs of the random value modulo the pool size gives an index from 0 to size-1;
            // removing the chosen name keeps the names distinct.
            int idx = Math.abs(random.nextInt() % pool.size());
            this.playerNames[seat] = (String) pool.elementAt(idx);
            pool.removeElementAt(idx);
        }
        // Seat 0 and the user's seat get fixed names; an empty or missing user name becomes "YOU",
        // and the user name is upper-cased like the NPC names.
        this.handY[0] += 2;
        this.playerNames[0] = "DEALER";
        this.playerNames[this.playerSeat] = GameCore.getString("userName");
        if (this.playerNames[this.playerSeat] == null || this.playerNames[this.playerSeat].length() == 0) {
            this.playerNames[this.playerSeat] = "YOU";
        }
        this.playerNames[this.playerSeat] = this.playerNames[this.playerSeat].toUpperCase();
        this.shuffling = false;
        this.shoeLeftPercent = 100;
        // With 8 packs, reshuffling is due at 416/4 = 104 cards left.
        this.reshuffleAt = this.shoe.packCount * 52 / 4;
        this.refreshNames();
        // The first deal runs here, so a round is ready as soon as the table opens.
        this.dealOpeningCards();
        this.offerOrAdvance(false);
        GameCore.setSoundOn(GameCore.getInt("sound") == 0);
        GameCore.playMusic("/launchSound.mid");
    }

    /**
     * The badge is shown at most once per beginRound, because hintShown is reset only there.
     */
    public final void showHint() {
        if (!this.hintShown) {
            this.hintShown = true;
            this.hintTimer = 5;
        }
    }

    /**
     * The pause frames must be set after setMessage, because setMessage zeroes both counters.
     */
    public final void showMessage(String text, int ticks) {
        this.setMessage(text);
        this.pauseFrames = ticks;
    }

    /**
     * pauseForUser picks pauseFrames, which shows the bubble only in demo mode; otherwise
     * waitFrames is used, which always shows it.
     */
    public final void showMessageTimed(String text, int ticks, boolean pauseForUser) {
        this.setMessage(text);
        if (pauseForUser) {
            this.pauseFrames = ticks;
        } else {
            this.waitFrames = ticks;
        }
    }

    /**
     * Wraps the text into lines and sizes the bubble; any previous message's pause and wait frames
     * are discarded.
     */
    public final void setMessage(String text) {
        this.pauseFrames = 0;
        this.waitFrames = 0;
        this.lines.setSize(0);
        this.textX = 10;
        this.textWidth = GameCore.getWidth() - 20;
        GameCore.wrapText(GameResources.getBlackFont(), text, this.textWidth - 8, this.lines);
        // A message that fits on one line gets a bubble 8 px wider than the text, centred on
        // screen; longer text uses the full width minus 20 px.
        if (this.lines.size() == 1) {
            this.textWidth = GameResources.getBlackFont().textWidth(text) + 8;
            this.textX = (GameCore.getWidth() - this.textWidth) / 2;
        }
        this.textY = GameResources.tableHeight / 8;
        // One extra font row of height gives padding; 3 lines at a font height of 10 give a 40 px
        // bubble.
        this.textHeight = (this.lines.size() + 1) * GameResources.getBlackFont().height;
    }

    public abstract void prepareRound();

    public abstract void onNewHand();

    public final boolean isIdle() {
        return this.state == -1;
    }

    public final boolean isWaiting() {
        return this.state == 14;
    }

    private void clearState() {
        this.setState(-1);
    }

    public final void startBetting() {
        this.showHint();
        this.setState(0);
    }

    /**
     * Clears every per-hand field and gives each seat an empty hand, leaving the table in idle
     * state -1 so tick starts the next deal. onNewHand runs last so that the subclass sees the
     * cleared table.
     */
    public final void dealOpeningCards() {
        this.armPeek();
        this.activeHand = 0;
        this.insuranceTaken = false;
        this.dealPending = false;
        this.clearState();
        this.hands = new Vector[this.playerCount];
        for (int seat = 0; seat < this.playerCount; ++seat) {
            this.hands[seat] = new Vector();
        }
        this.handResults = new String[this.hands.length];
        this.handStates = new byte[this.hands.length];
        this.splitActive = false;
        this.insuranceOffered = false;
        this.splitHand.setSize(0);
        this.splitSwapped = false;
        this.computeResults(false);
        // setBetAmount re-clamps the stake to the chips currently held, while both hand stakes
        // stay at 0 until a bet is placed.
        this.resetBets();
        this.setBetAmount(this.currentBet);
        this.peekCount = 0;
        this.insuranceBet = 0;
        this.resetBets();
        this.onNewHand();
    }

    public abstract boolean isOver();

    /**
     * True once the cards left fall to the quarter-shoe mark set in beginRound.
     */
    private boolean needsShuffle() {
        return this.shoe.remaining() <= this.reshuffleAt;
    }

    public abstract void onTableChanged(boolean finished);

    /**
     * Becomes true during the player's turn once the round timer has run out; drawHand then draws
     * card backs.
     */
    public final boolean canPeekDealer() {
        return this.peekEnabled && this.roundActive && GameResources.getTimerSeconds(this.roundTimer) == 0;
    }

    /**
     * Under a peek rule set, while the hole card is hidden, the dealer's value is only the up
     * card's value.
     */
    private int handValue(int index, Vector cards) {
        if (index == 0 && this.isDealerPeekRule()) {
            return GameResources.getCardValue(((Card) cards.elementAt(0)).rank);
        }
        return GameResources.calculateHandValue(cards);
    }

    /**
     * Rebuilds the user's action list from the current hands, the rule set and the chips
     * available.
     */
    public void offerActions(boolean newRound) {
        this.clearActions();
        int playerTotal = this.handValue(this.playerSeat, this.hands[this.playerSeat]);
        // During insurance only two choices exist: DECLINE, plus INSURANCE or, when the user
        // already holds 21, EVEN MONEY, provided the chips cover half the stake.
        if (this.insuranceOffered) {
            this.addAction("DECLINE", "C");
            if (this.chips >= this.totalBet() / 2) {
                this.addAction(playerTotal == 21 ? "EVEN MONEY" : "INSURANCE", playerTotal == 21 ? "E" : "I");
            }
            return;
        }
        this.addAction("STAND", "S");
        if (playerTotal < 21) {
            this.addAction("HIT", "H");
        }
        // DOUBLE needs the rules to allow it for this hand, a total under 21, and chips covering
        // the stake of the hand being played.
        if (GameResources.isDoubleAllowed(this.hands[this.playerSeat], this.ruleSet, this.splitActive) && playerTotal < 21 && this.chips >= this.currentHandBet()) {
            this.addAction("DOUBLE", "D");
        }
        // A hand can split only once, and the chips must cover the whole current stake.
        if (!this.splitActive && this.canSplit() && this.chips >= this.totalBet()) {
            this.addAction("SPLIT", "P");
        }
        if (this.hands[0].size() > 0) {
            Card dealerUpCard = (Card) this.hands[0].elementAt(0);
            // Surrender applies only on the first two cards of an unsplit hand: rule set 2
            // requires the dealer's up card not to be rank 12, and rule set 3 requires the
            // dealer's cards not to total 21.
            if (this.ruleSet == 2 && this.hands[this.playerSeat].size() == 2 && !this.splitActive && dealerUpCard.rank != 12) {
                this.addAction("SURRENDER", "R");
            }
            if (this.ruleSet == 3 && this.hands[this.playerSeat].size() == 2 && !this.splitActive && GameResources.calculateHandValue(this.hands[0]) != 21) {
                this.addAction("SURRENDER", "R");
            }
        }
    }

    /**
     * Compares card values rather than ranks, so two different ranks with the same value count as
     * a pair.
     */
    private boolean canSplit() {
        if (this.hands[this.playerSeat].size() == 2) {
            Card first = (Card) this.hands[this.playerSeat].elementAt(0);
            Card second = (Card) this.hands[this.playerSeat].elementAt(1);
            return GameResources.getCardValue(first.rank) == GameResources.getCardValue(second.rank);
        }
        return false;
    }

    /**
     * A finished game returns to the screen's state after 150 ms instead of showing the table.
     */
    public final void openTable() {
        GameCore.loadBackground("/table.png");
        if (this.isOver()) {
            GameCore.switchState(150L, this.screenName);
            return;
        }
        GameCore.showScreen(this);
        // The runnable is handed to the timer service only on the first open.
        if (!this.registered) {
            GameCore.timers().schedule(250L, this);
            this.registered = true;
        }
    }

    /**
     * Removes the table from the display before switching back, 500 ms later.
     */
    public final void closeTable() {
        GameCore.showScreen((BaseScreen2) null);
        GameCore.switchState(500L, this.screenName);
    }

    public void onCancel() {
    }

    public void onConfirm() {
    }

    /**
     * Taps are ignored unless the player is choosing an action.
     */
    public final void onTapLeft() {
        if (!this.roundActive) {
            return;
        }
        this.onCancel();
    }

    public final void onTapRight() {
        if (!this.roundActive) {
            return;
        }
        this.onConfirm();
    }

    /**
     * Three rows are visible. When the cursor wraps from the top to the last row, the window jumps
     * so that the last row is shown; otherwise it scrolls up only when the cursor leaves the
     * window.
     */
    public final void scrollUp() {
        if (!this.roundActive) {
            return;
        }
        // The jump is the window height minus one, capped at maxRow for short lists.
        int jump = this.listCursor.maxRow > 2 ? 2 : this.listCursor.maxRow;
        this.listCursor.moveUp();
        if (this.listCursor.row == this.listCursor.maxRow) {
            // wrapped around to the last entry
            this.scrollOffset = this.listCursor.row - jump;
        } else if (this.listCursor.row < this.scrollOffset) {
            --this.scrollOffset;
        }
    }

    /**
     * Wrapping to row 0 resets the window; otherwise the window moves down one row once the cursor
     * is more than two rows below its top.
     */
    public final void scrollDown() {
        if (!this.roundActive) {
            return;
        }
        this.listCursor.moveDown();
        if (this.listCursor.row == 0) {
            this.scrollOffset = 0;
        } else if (this.listCursor.row - this.scrollOffset > 2) {
            ++this.scrollOffset;
        }
    }

    /**
     * While demo messages remain, NEXT is the only action; otherwise the user's real actions are
     * offered.
     */
    private void offerOrAdvance(boolean newRound) {
        if (this.demoMode && this.queueActive && !this.isQueueDone()) {
            this.clearActions();
            this.addAction("NEXT", "Next");
        } else {
            this.offerActions(newRound);
        }
        // The cursor and scroll window are rebuilt from the new list size, so a stale row from the
        // previous list is never used.
        this.listCursor = new WrapCursor(0, this.actions.size(), true);
        this.scrollOffset = 0;
    }

    /**
     * Override hook: a non-null return replaces the stored label of that action code when drawing.
     */
    public String labelFor(String actionCode) {
        return null;
    }

    public final void clearActions() {
        this.actions.setSize(0);
    }

    /**
     * Actions are stored in display order, and the code is what handleSelection passes on.
     */
    public final void addAction(String label, String code) {
        String[] item = new String[]{label, code};
        this.actions.addElement(item);
    }

    /**
     * Gives control to the player: from now on run() only refreshes labels and checks the timer
     * until a state change clears roundActive.
     */
    public final void activateRound() {
        this.roundActive = true;
        this.offerOrAdvance(true);
    }

    public final void deactivateRound() {
        this.roundActive = false;
    }

    /**
     * Moves to state 3, where the next seat takes its turn.
     */
    public final void endTurn() {
        this.setState(3);
    }

    /**
     * Moves to state 2, where the next seat is asked about insurance.
     */
    private void endInsuranceTurn() {
        this.setState(2);
    }

    /**
     * Any state change first ends the player's turn by clearing roundActive, so a pending choice
     * never survives a transition.
     */
    public final void setState(int newState) {
        this.deactivateRound();
        this.state = newState;
        if (this.roundActive) {
            this.onStateChanged();
        }
    }

    /**
     * With 4 seats, seat 3 wraps to the dealer at 0.
     */
    public final void nextHand() {
        ++this.activeHand;
        if (this.activeHand == this.playerCount) {
            this.activeHand = 0;
        }
    }

    public final void addPoints(int delta) {
        this.setPoints(this.points + delta);
    }

    /**
     * Keeps the displayed score text in step with the value.
     */
    private void setPoints(int value) {
        this.points = value;
        this.pointsText = Integer.toString(this.points);
    }

    /**
     * Integer percentage of the shoe left: with 312 cards in total and 234 left, 23400 / 312 = 75.
     */
    public final void updateShoeUsage() {
        this.shoeLeftPercent = this.shoe.remaining() * 100 / (this.shoe.packCount * 52);
    }

    /**
     * Chooses the value shown next to a hand: BUST above 21, BJ for a two-card 21 that is not a
     * split hand, 5CC for five cards under 21 on a player seat when the limit is 5, and the plain
     * total otherwise.
     */
    private String handLabel(int index, Vector cards, boolean splitHand) {
        int total = this.handValue(index, cards);
        if (total > 21) {
            return "BUST";
        }
        if (total == 21 && cards.size() == 2 && !splitHand) {
            return "BJ";
        }
        // The charlieLimit == 5 test keeps "5CC" from appearing when the limit is 11.
        if (total < 21 && cards.size() == this.charlieLimit && index != 0 && this.charlieLimit == 5) {
            return "5CC";
        }
        return Integer.toString(total);
    }

    /**
     * Resets the reveal timer, so a bust or blackjack hand stays face up for 5 ticks before
     * drawHand hides it.
     */
    private void updateHandLabel(int index) {
        this.handTimers[index] = 5;
        this.handValues[index] = this.handLabel(index, this.hands[index], index == this.playerSeat && this.splitActive);
    }

    /**
     * Deals from the shoe into a seat and refreshes its label and the shoe bar.
     */
    public final void hitHand(int index) {
        Card dealt = this.shoe.deal();
        this.hands[index].addElement(dealt);
        this.updateHandLabel(index);
        this.updateShoeUsage();
    }

    /**
     * The split hand's label always uses split rules, so a two-card 21 shows as "21" rather than
     * "BJ".
     */
    public final void splitHit() {
        Card dealt = this.shoe.deal();
        this.splitHand.addElement(dealt);
        this.splitValue = this.handLabel(this.playerSeat, this.splitHand, true);
        this.updateShoeUsage();
    }

    /**
     * Restores every seat's plain name, removing any " : result" suffix left by setHandLabel.
     */
    public final void refreshNames() {
        System.arraycopy(playerNames, 0, this.handLabels, 0, this.playerCount);
    }

    /**
     * Only one seat shows an action at a time, because every other label is reset first; for
     * example "DEALER : PEEK".
     */
    public final void setHandLabel(int index, String result) {
        this.refreshNames();
        this.handLabels[index] = new StringBuffer().append(this.playerNames[index]).append(" : ").append(result).toString();
    }

    /**
     * Divides with half-up rounding via a percentage: 9750 over 100 gives pct 9750, whole 97,
     * fraction 50, result 98. value*100 must fit in an int, and a total of 0 throws.
     */
    public static int divideRounded(int value, int total) {
        int pct = value * 100 / total;
        int whole = pct / 100;
        int fraction = pct - whole * 100;
        if (fraction >= 50) {
            ++whole;
        }
        return whole;
    }

    public void onStateChanged() {
    }

    public final boolean isFreePlay() {
        return false;
    }

    public abstract boolean onAction(String code);

    /**
     * Reads the highlighted action; NEXT only advances the demo queue, and other codes go to
     * onAction, which confirms the action when it returns true.
     */
    public final void handleSelection() {
        if (!this.roundActive) {
            return;
        }
        String[] action = (String[]) this.actions.elementAt(this.listCursor.row);
        // NEXT does not end the player's turn, so the queue keeps control until advanceQueue
        // finishes it.
        if ("Next".equals(action[1])) {
            this.advanceQueue();
            return;
        }
        if (this.onAction(action[1])) {
            this.confirmAction();
        }
    }

    /**
     * Rule sets 1 and 2 never hide the hole card, so the peek rule applies only to the other sets.
     */
    private boolean isDealerPeekRule() {
        return this.peekPending && this.ruleSet != 2 && this.ruleSet != 1;
    }

    /**
     * Reveals the hole card and recomputes the dealer's label from the full hand.
     */
    private void finishPeek() {
        this.peekPending = false;
        this.updateHandLabel(0);
    }

    private void armPeek() {
        this.peekPending = true;
    }

    /**
     * In demo mode, on the first pass at the dealer seat, the deal is held and the message queue
     * starts. Once the queue is done, isQueueDone keeps it from restarting until beginRound resets
     * the index.
     */
    public final boolean advanceDeal() {
        if (this.activeHand == 0 && this.demoMode && !this.queueActive && !this.isQueueDone()) {
            this.startQueue();
            return false;
        }
        return true;
    }

    public boolean isReady() {
        return true;
    }

    /**
     * Deals the opening cards one per tick. Phase 0 gives seats 1 to n-1 and then the dealer one
     * card each, then switches to phase 1 with activeHand already moved on to seat 1. Phase 1
     * deals the second round the same way.
     */
    public final void onHandAction(int phase) {
        if (phase == 0) {
            this.nextHand();
            this.hitHand(this.activeHand);
            if (this.activeHand != 0) {
                return;
            }
            this.setState(1);
        } else {
            // Once seat 1 holds two cards and the turn is back at the dealer, the deal is
            // complete.
            if (this.activeHand == 0 && this.hands[1].size() == 2) {
                // Under peek rule sets the dealer takes the second card here and stays on seat 0.
                // Rule sets 1 and 2 leave the dealer with one card, which is drawn later through
                // decideHandAction.
                if (this.ruleSet != 2 && this.ruleSet != 1 && this.hands[0].size() == 1) {
                    this.hitHand(this.activeHand);
                    return;
                }
                Card dealerUpCard = (Card) this.hands[0].elementAt(0);
                // Insurance is only offered when the subclass enables it and the up card is rank
                // 12; otherwise the dealer peek comes next.
                if (this.offersInsurance() && dealerUpCard.rank == 12) {
                    this.insuranceOffered = true;
                    this.endInsuranceTurn();
                    return;
                }
                this.setState(10);
                return;
            }
            // Falls through to nextHand, so each tick deals to one seat and moves the turn on.
            this.hitHand(this.activeHand);
        }
        this.nextHand();
    }

    /**
     * Skips the peek under rule sets 1 and 2 or when the up card is worth under 10. Otherwise it
     * shows "PEEK" for four ticks and resolves on the fifth call according to the user's side-bet
     * decision.
     */
    private void handlePeek() {
        if (this.ruleSet == 2 || this.ruleSet == 1 || GameResources.getCardValue(((Card) this.hands[0].elementAt(0)).rank) < 10) {
            this.endTurn();
            return;
        }
        this.setHandLabel(0, "PEEK");
        // The post-increment makes calls 1 to 4 return early and call 5 resolve.
        if (this.peekCount++ >= 4) {
            // On a dealer 21, insurance (state 6) pays and ends the round; otherwise the insurance
            // is lost. Even money (state 7) is paid whether or not the dealer has 21.
            switch (this.handStates[this.playerSeat]) {
                case 5: {
                    if (GameResources.calculateHandValue(this.hands[0]) == 21) {
                        this.finishPeek();
                        this.goToRoundEnd();
                        return;
                    }
                    break;
                }
                case 6: {
                    if (GameResources.calculateHandValue(this.hands[0]) == 21) {
                        this.payInsuranceWin();
                        this.finishPeek();
                        this.goToRoundEnd();
                        return;
                    }
                    this.loseInsurance();
                    break;
                }
                case 7: {
                    this.payEvenMoney();
                    if (GameResources.calculateHandValue(this.hands[0]) == 21) {
                        this.finishPeek();
                        this.goToRoundEnd();
                        return;
                    }
                    break;
                }
            }
            if (GameResources.calculateHandValue(this.hands[0]) == 21) {
                this.finishPeek();
                this.goToRoundEnd();
            } else {
                this.endTurn();
            }
        }
    }

    /**
     * The action list is rebuilt at once, but tick waits for the feedback timer before leaving the
     * decision state.
     */
    public final void confirmAction() {
        this.dealPending = true;
        this.offerOrAdvance(false);
    }

    public void goToRoundEnd() {
        this.setState(9);
    }

    /**
     * Codes 5 to 7 are the insurance-round decisions, which go to state 5 rather than state 7.
     */
    private boolean isSideBet() {
        return this.lastAction == 5 || this.lastAction == 6 || this.lastAction == 7;
    }

    /**
     * Records a seat's decision and routes it to the side-bet state 5 or the play state 7.
     */
    public final void applyDecision(byte decision) {
        // A seat that took even money keeps state 7, so handlePeek still sees that choice after
        // later plays are recorded.
        if (this.handStates[this.activeHand] != 7) {
            this.handStates[this.activeHand] = decision;
        }
        this.lastAction = decision;
        this.setState(this.isSideBet() ? 5 : 7);
    }

    /**
     * Labels the seat with its insurance choice, records a taken insurance for the later
     * settlement, and passes the turn on; codes other than 5 to 7 do nothing.
     */
    public final void settleSideBet() {
        String label;
        switch (this.lastAction) {
            case 5: {
                label = "DECLINE";
                break;
            }
            case 6: {
                this.insuranceTaken = true;
                label = "INSURANCE";
                break;
            }
            case 7: {
                label = "EVEN MONEY";
                break;
            }
            default: {
                return;
            }
        }
        this.setHandLabel(this.activeHand, label);
        this.endInsuranceTurn();
    }

    /**
     * Carries out the decision recorded by applyDecision for the active seat. Most branches move
     * to state 6, so the same seat decides again, or to state 3, the next seat.
     */
    public final void handleDecision() {
        Card playerCard;
        switch (this.lastAction) {
            case 0: {
                String label;
                // When the dealer's hole card is still hidden, the dealer's first "hit" only turns
                // it over and draws nothing.
                if (this.activeHand == 0 && this.peekPending) {
                    this.finishPeek();
                    label = "SHOW";
                } else {
                    this.hitHand(this.activeHand);
                    label = "HIT";
                }
                this.setHandLabel(this.activeHand, label);
                this.setState(6);
                return;
            }
            case 1: {
                // The user's first stand on a split swaps the two hands and their stakes, so the
                // second hand is played next on the same seat; splitSwapped makes this happen
                // once.
                if (!this.splitSwapped && this.splitActive && this.activeHand == this.playerSeat) {
                    int tempBet = this.betAmounts[0];
                    this.betAmounts[0] = this.betAmounts[1];
                    this.betAmounts[1] = tempBet;
                    Vector temp = this.hands[this.playerSeat];
                    this.hands[this.playerSeat] = this.splitHand;
                    this.splitHand = temp;
                    this.refreshSplitValue();
                    this.handValues[this.playerSeat] = Integer.toString(this.handValue(this.playerSeat, this.hands[this.playerSeat]));
                    this.splitSwapped = true;
                    this.setState(6);
                    return;
                }
                // Labels the stood hand BJ for an unsplit two-card 21, BUST above 21 and STAND
                // otherwise.
                int total = this.handValue(this.activeHand, this.hands[this.activeHand]);
                String label;
                if (total == 21 && this.hands[this.activeHand].size() == 2 && !this.splitActive) {
                    label = "BJ";
                } else {
                    label = total > 21 ? "BUST" : "STAND";
                }
                this.setHandLabel(this.activeHand, label);
                if (this.activeHand == 0) {
                    this.finishPeek();
                    this.goToRoundEnd();
                    return;
                }
                this.endTurn();
                return;
            }
            // A double draws exactly one card and ends the hand; on the first split hand it goes
            // through a stand so the swap to the second hand still happens.
            case 2: {
                this.hitHand(this.activeHand);
                this.setHandLabel(this.activeHand, "DOUBLE");
                // Only the first of the two split hands needs the swap.
                if (!this.splitSwapped && this.splitActive && this.activeHand == this.playerSeat) {
                    this.applyDecision((byte) 1);
                    return;
                }
                this.endTurn();
                return;
            }
            // Splitting takes several ticks, because state 7 stays set: the first call moves the
            // second card across, the next deals to the main hand, and the next deals to the split
            // hand.
            case 3: {
                if (!this.splitActive) {
                    this.splitHand.addElement(this.hands[this.playerSeat].elementAt(1));
                    this.hands[this.playerSeat].removeElementAt(1);
                    this.splitActive = true;
                    this.betAmounts[0] = this.betAmounts[0] / 2;
                    this.betAmounts[1] = this.betAmounts[0];
                    this.setHandLabel(this.activeHand, "SPLIT");
                } else if (this.hands[this.playerSeat].size() == 1) {
                    this.hitHand(this.playerSeat);
                } else if (this.splitHand.size() == 1) {
                    this.splitHit();
                    playerCard = (Card) this.hands[this.playerSeat].elementAt(0);
                    // With a first card of rank 12 the turn ends right after both hands get their
                    // second card; otherwise the seat decides again.
                    if (playerCard.rank == 12) {
                        this.endTurn();
                    } else {
                        this.setState(6);
                    }
                }
                this.refreshSplitValue();
                this.handValues[this.playerSeat] = Integer.toString(this.handValue(this.playerSeat, this.hands[this.playerSeat]));
                return;
            }
            // The surrendered seat keeps handState 4, which decideHit checks so that the user's
            // seat is skipped from then on.
            case 4: {
                this.setHandLabel(this.activeHand, "SURRENDER");
                this.endTurn();
                return;
            }
        }
    }

    public boolean offersInsurance() {
        return false;
    }

    /**
     * Seats other than the dealer decline automatically; reaching the dealer ends the insurance
     * round and starts the peek. Subclasses override this to let the user choose.
     */
    public void onInsuranceTurn() {
        if (this.activeHand != 0) {
            this.applyDecision((byte) 5);
        } else {
            this.insuranceOffered = false;
            this.setState(10);
        }
    }

    /**
     * Picks the next move for the active seat. The dealer hits below 17 and hits a soft 17 under
     * rule sets 3 and 4, while other seats follow GameResources.getHintMove with the dealer's up
     * card.
     */
    public void decideHandAction() {
        // Under peek rule sets, a dealer two-card 21 ends the round at once.
        if (this.activeHand == 0 && this.hands[0].size() == 2 && GameResources.calculateHandValue(this.hands[0]) == 21 && this.ruleSet != 1 && this.ruleSet != 2) {
            this.finishPeek();
            this.goToRoundEnd();
            return;
        }
        boolean hasAce = false;
        int hardTotal = 0;
        int total = GameResources.calculateHandValue(this.hands[this.activeHand]);
        if (this.activeHand == 0) {
            // Counting rank 12 as 1, a 17 with such a card and a hard total of 7 is soft, so rank
            // 12 plus 6 makes the dealer hit, while 10 plus 7 stands.
            if (this.ruleSet == 3 || this.ruleSet == 4) {
                if (total == 17) {
                    // dealer hits a soft 17
                    for (int i = 0; i < this.hands[0].size(); ++i) {
                        Card card = (Card) this.hands[0].elementAt(i);
                        hardTotal += card.rank == 12 ? 1 : GameResources.getCardValue(card.rank);
                        if (card.rank != 12) {
                            continue;
                        }
                        hasAce = true;
                    }
                }
                if (hasAce && hardTotal == 7) {
                    this.applyDecision((byte) 0);
                    return;
                }
            }
            // Under rule sets 1 and 2 the insurance bet is settled once the dealer's second card
            // arrives: dealer 21 pays and ends the round, and any other total loses it.
            if (this.insuranceTaken && this.hands[0].size() == 2 && (this.ruleSet == 1 || this.ruleSet == 2)) {
                if (GameResources.calculateHandValue(this.hands[0]) == 21) {
                    this.payInsuranceWin();
                    this.finishPeek();
                    this.goToRoundEnd();
                    return;
                }
                this.loseInsurance();
            }
            // Dealer stands on 17 or more unless the soft-17 rule already chose a hit.
            if (total < 17) {
                this.applyDecision((byte) 0);
            } else {
                this.applyDecision((byte) 1);
            }
        } else {
            this.applyDecision((byte) GameResources.getHintMove((Card) this.hands[0].elementAt(0), this.hands[this.activeHand], true, (byte) this.ruleSet));
        }
    }

    private void decideInsurance() {
        this.onInsuranceTurn();
    }

    /**
     * A seat may draw only below its card limit (the dealer below 11) and below 21 (the dealer at
     * 21 or less, leaving the stand to decideHandAction); otherwise it stands.
     */
    private void decideHit() {
        boolean canHit = this.hands[this.activeHand].size() < this.charlieLimit;
        if (this.activeHand == 0) {
            canHit = this.hands[this.activeHand].size() < 11;
        }
        // A surrendered user seat passes the turn without deciding, and state 6 stays so that the
        // next seat decides on the next tick.
        if (this.activeHand == this.playerSeat && this.handStates[this.playerSeat] == 4) {
            this.nextHand();
            return;
        }
        if (canHit && this.activeHand == 0 && this.handValue(0, this.hands[0]) <= 21) {
            this.decideHandAction();
        } else if (canHit && this.handValue(this.activeHand, this.hands[this.activeHand]) < 21) {
            this.decideHandAction();
        } else {
            this.applyDecision((byte) 1);
        }
    }

    public boolean isPaused() {
        return this.pauseTicks != 0;
    }

    /**
     * After the 20 ticks set by endGame, the table moves to state 8, which tick does not handle,
     * and leaves for the screen's state.
     */
    public final void tickPause() {
        --this.pauseTicks;
        if (this.pauseTicks == 0) {
            this.setState(8);
            this.saveAndExit();
        }
    }

    public void afterGameOver() {
    }

    /**
     * Turns the session's points into stored money at 10 per point, topping money up to no more
     * than 2000. For example, 30 points with 1900 money adds 100, and with 1000 money adds all
     * 300.
     */
    public final void convertPointsToChips() {
        String message = "Sorry you didn't get any points.";
        if (this.points > 0) {
            message = new StringBuffer().append("You've got ").append(this.points).append(" points.").toString();
            int money;
            // At 2000 money or more nothing is converted and only the points are reported.
            if ((money = GameCore.getInt("money")) < 2000) {
                int needed = 2000 - money;
                int added;
                // The message reports points as needed / 10 when the gap is smaller than the
                // points are worth.
                if (needed > this.points * 10) {
                    added = this.points * 10;
                    message = new StringBuffer().append(message).append(" All").toString();
                } else {
                    added = needed;
                    message = new StringBuffer().append(message).append(" ").append(needed / 10).toString();
                }
                message = new StringBuffer().append(message).append(" points are converted into \"game\" chips. Conversion rate is 1:1.").toString();
                this.addMoney(added);
            }
        }
        this.setMessage(message);
    }

    /**
     * Runs the game-over hook, freezes the state machine in state 11 and starts the 20-tick pause
     * before leaving.
     */
    public void endGame() {
        this.onGameOver();
        this.setState(11);
        this.afterGameOver();
        this.pauseTicks = 20;
    }

    private void saveAndExit() {
        this.onTableChanged(true);
        GameCore.openScreen(this.screenName);
    }

    public void onGameOver() {
    }

    /**
     * Subclass hook; with the default false, reaching the cut mark ends the game instead of
     * reshuffling.
     */
    public boolean hasMoreHands() {
        return false;
    }

    /**
     * The counter goes from 8 down to 0 before the shoe is rebuilt, so the shuffle screen stays
     * for nine ticks.
     */
    private void tickShuffle() {
        if (this.shuffleTicks == 0) {
            this.initShoe(this.shoe.packCount);
            this.reshuffleAndRedeal();
        } else {
            --this.shuffleTicks;
        }
    }

    /**
     * Runs after every normal round as well as after a shuffle: it deals the next hand and
     * snapshots chips. If the tutorial just ended, chips and points are reset and a fresh shoe is
     * shuffled.
     */
    private void reshuffleAndRedeal() {
        this.shuffling = true;
        this.clearState();
        this.dealOpeningCards();
        this.undoChips = this.chips;
        // Ending the tutorial discards demo winnings by restoring the balance saved at initChips.
        if (this.applyTutorialChoice()) {
            this.chips = this.roundStartChips;
            this.initShoe(this.shoe.packCount);
            this.setPoints(0);
            this.startShuffleAnim();
        }
    }

    private void startShuffleAnim() {
        this.shuffleTicks = 8;
        this.setMessage("Shuffling");
        this.setState(12);
    }

    /**
     * Subclass hook; returning false leaves the table in state 9 until the subclass moves it on.
     */
    public boolean isAutoContinue() {
        return true;
    }

    private void requestNextHand() {
        if (this.isAutoContinue()) {
            this.setState(13);
        }
    }

    /**
     * The game ends when chips fall below the minimum bet; it shuffles or ends at the cut mark
     * depending on hasMoreHands; otherwise the next hand is dealt.
     */
    private void checkRoundOutcome() {
        this.refreshNames();
        if (this.chips < this.minBet) {
            this.endGame();
            return;
        }
        if (this.needsShuffle()) {
            if (this.hasMoreHands()) {
                this.startShuffleAnim();
            } else {
                this.endGame();
            }
            return;
        }
        this.reshuffleAndRedeal();
    }

    /**
     * Called from state 2; moves to the next seat and asks it about insurance in state 4.
     */
    private void nextInsuranceTurn() {
        this.refreshNames();
        this.nextHand();
        this.setState(4);
    }

    private void nextTurn() {
        this.refreshNames();
        this.nextHand();
        this.setState(6);
    }

    public final void refreshSplitValue() {
        this.splitValue = this.handLabel(this.playerSeat, this.splitHand, true);
    }

    public final boolean isFeedbackShown() {
        return GameResources.getTimerSeconds(this.feedbackTimer) != 0;
    }

    /**
     * One step of the state machine: it counts down the reveal and hint timers, releases a
     * confirmed action once its feedback ends, and otherwise performs the step for the current
     * state.
     */
    public final void tick() {
        for (int i = 0; i < this.playerCount; ++i) {
            if (this.handTimers[i] <= 0) {
                continue;
            }
            --this.handTimers[i];
        }
        --this.hintTimer;
        if (this.hintTimer < 0) {
            this.hintTimer = 0;
        }
        // A confirmed action blocks every other state until the feedback timer has stopped.
        if (this.dealPending) {
            if (!this.isFeedbackShown()) {
                this.dealPending = false;
                if (this.activeHand == 0) {
                    // At the dealer, the round ends, unless the game-over pause has already begun.
                    if (this.state == 11) {
                        return;
                    }
                    this.setState(9);
                } else if (this.playsPlayerMove) {
                    this.setState(this.isSideBet() ? 5 : 7);
                } else {
                    this.setState(this.isSideBet() ? 4 : 6);
                }
            }
            return;
        }
        // State 8 and any unlisted state fall through the switch and do nothing.
        switch (this.state) {
            case -1: {
                if (this.advanceDeal()) {
                    this.setState(14);
                    break;
                }
                break;
            }
            case 14: {
                if (!this.isReady()) break;
                this.setState(0);
                break;
            }
            case 0: {
                this.onHandAction(0);
                break;
            }
            case 1: {
                this.onHandAction(1);
                break;
            }
            case 10: {
                this.handlePeek();
                break;
            }
            case 5: {
                this.settleSideBet();
                break;
            }
            case 7: {
                this.handleDecision();
                break;
            }
            case 6: {
                this.decideHit();
                break;
            }
            case 2: {
                this.nextInsuranceTurn();
                break;
            }
            case 3: {
                this.nextTurn();
                break;
            }
            case 4: {
                this.decideInsurance();
                break;
            }
            case 13: {
                this.checkRoundOutcome();
                break;
            }
            case 12: {
                this.tickShuffle();
                break;
            }
            case 11: {
                this.tickPause();
                break;
            }
            case 9: {
                this.requestNextHand();
            }
        }
    }

    /**
     * After a split only the hand being played counts, for the double-down stake and for the chips
     * needed to double.
     */
    private int currentHandBet() {
        return this.splitActive ? this.betAmounts[0] : this.totalBet();
    }

    private int totalBet() {
        return this.betAmounts[0] + this.betAmounts[1];
    }

    /**
     * Moves the chosen stake from the chips onto the main hand.
     */
    public final void placeBet() {
        this.addBetAmount(this.currentBet);
    }

    public final void resetBets() {
        this.betAmounts[0] = 0;
        this.betAmounts[1] = 0;
        this.refreshBetTexts();
    }

    /**
     * Adds the current hand's stake again, so a 20 stake becomes 40.
     */
    public final void doubleDownBet() {
        this.addBetAmount(this.currentHandBet());
    }

    /**
     * Credits three times the insurance stake (insurance 10 pays 30) and clears the main stake.
     */
    private void payInsuranceWin() {
        this.updateChips(this.chips + this.insuranceBet * 3);
        this.insuranceBet = 0;
        this.setHandBet(0);
    }

    /**
     * The stake already left the chips in takeInsurance, so only the undo snapshot drops; the
     * amount is shown as whole.tenth, so 15 shows "1.5" for 10 wait ticks.
     */
    private void loseInsurance() {
        this.undoChips -= this.insuranceBet;
        String cents = new StringBuffer().append(Integer.toString(Math.abs(this.insuranceBet) / 10)).append(".").append(Integer.toString(Math.abs(this.insuranceBet) % 10)).toString();
        this.showMessageTimed(new StringBuffer().append("You lost insurance ").append(cents).toString(), 10, false);
        this.insuranceBet = 0;
        this.refreshBetTexts();
    }

    /**
     * Credits twice the total stake (20 pays 40) and clears the main stake.
     */
    private void payEvenMoney() {
        this.updateChips(this.chips + 2 * this.totalBet());
        this.setHandBet(0);
    }

    /**
     * Half the total stake, rounded down, so 15 gives 7.
     */
    public final void takeInsurance() {
        this.insuranceBet = this.totalBet() / 2;
        this.updateChips(this.chips - this.insuranceBet);
    }

    private void setHandBet(int value) {
        this.betAmounts[0] = value;
        this.refreshBetTexts();
    }

    /**
     * Shows amounts with one decimal digit: a combined stake of 125 gives "12.5".
     */
    private void refreshBetTexts() {
        int total = this.totalBet() + this.insuranceBet;
        this.totalBetText = new StringBuffer().append(Integer.toString(total / 10)).append(".").append(Integer.toString(total % 10)).toString();
        this.chipsText = new StringBuffer().append(Integer.toString(this.chips / 10)).append(".").append(Integer.toString(this.chips % 10)).toString();
    }

    /**
     * Raises the current hand's stake and takes the same amount from the chips, keeping the stored
     * money in step.
     */
    public final void addBetAmount(int amount) {
        this.setHandBet(this.currentHandBet() + amount);
        this.updateChips(this.chips - amount);
    }

    public final void initChips(int playerChips) {
        this.chips = playerChips;
        this.roundStartChips = playerChips;
        this.undoChips = playerChips;
    }

    /**
     * Demo play never changes the stored money.
     */
    public final void addMoney(int amount) {
        if (this.demoMode) {
            return;
        }
        GameCore.putInt("money", GameCore.getInt("money") + amount);
    }

    /**
     * Stored money moves by the same difference as the chips, so the two stay in step.
     */
    private void updateChips(int newChips) {
        this.addMoney(newChips - this.chips);
        this.chips = newChips;
        this.refreshBetTexts();
    }

    /**
     * Clamps the stake: 0 becomes the minimum, the maximum and then the chips cap it, and the
     * result is rounded down to a multiple of minBet. With min 10, max 100 and chips 45, a request
     * of 60 becomes 40; chips below minBet give 0.
     */
    public final void setBetAmount(int amount) {
        this.currentBet = amount;
        if (this.currentBet == 0) {
            this.currentBet = this.minBet;
        } else if (this.currentBet > this.maxBet) {
            this.currentBet = this.maxBet;
        }
        if (this.currentBet > this.chips) {
            this.currentBet = this.chips;
        }
        // Rounding down by whole units of minBet keeps every stake a multiple of the minimum bet.
        int units = this.currentBet / this.minBet;
        this.currentBet = units * this.minBet;
        this.betText = new StringBuffer().append(Integer.toString(this.currentBet / 10)).append(".").append(Integer.toString(this.currentBet % 10)).toString();
    }

    public final void adjustBet(int delta) {
        this.setBetAmount(this.currentBet + delta);
    }

    /**
     * Reads one name per line from the bundled resource and upper-cases each, matching the
     * upper-cased user name.
     */
    public static void loadNpcNames() {
        PropertyFile reader = new PropertyFile();
        reader.loadFile("/NPC-names.txt");
        npcNames = reader.splitLines();
        for (int i = 0; i < npcNames.length; ++i) {
            npcNames[i] = npcNames[i].toUpperCase();
        }
    }

    /**
     * The split hand is settled first with its own stake, then the main hand; the returned texts
     * are not used.
     */
    public final void settleHands() {
        if (this.splitActive) {
            this.settleHand(this.splitHand, this.betAmounts[1]);
        }
        this.settleHand(this.hands[this.playerSeat], this.betAmounts[0]);
    }

    /**
     * Outcome codes 0 to 2 are wins, 3 and 5 losses and 4 a push; any other code throws.
     */
    private String settleHand(Vector handCards, int perHandBet) {
        int result = this.roundOutcome(handCards, this.splitActive);
        // computeBet returns the new chip total, which updateChips applies, moving stored money by
        // the difference.
        int reward = GameResources.computeBet(result, this.chips, perHandBet);
        this.updateChips(reward);
        switch (result) {
            case 0: {
                return "You won";
            }
            case 1: {
                return "You won with BlackJack";
            }
            case 2: {
                return "You won with Charlie";
            }
            case 3: {
                return "You lost";
            }
            case 4: {
                return "Push";
            }
            case 5: {
                return "You lost";
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Collapses the outcome codes to the three strings shown on the table; codes 0 to 2 all become
     * WON.
     */
    private String handOutcome(int index, Vector handCards) {
        int result = GameResources.getRoundOutcome(this.hands[0], handCards, index == this.playerSeat && this.splitActive, this.handStates[index], this.charlieLimit == 5);
        switch (result) {
            case 5: {
                return "LOST";
            }
            case 4: {
                return "PUSH";
            }
            case 3: {
                return "LOST";
            }
            default: {
                break;
            }
        }
        return "WON";
    }

    /**
     * Always judges by the user's seat state, which is also used for the split hand.
     */
    private int roundOutcome(Vector handCards, boolean inSplit) {
        return GameResources.getRoundOutcome(this.hands[0], handCards, inSplit, this.handStates[this.playerSeat], this.charlieLimit == 5);
    }

    public abstract void drawOverlay(Graphics g);

    public void drawExtras(Graphics g) {
    }

    /**
     * A yellow bar across the middle half of the top edge. Grey covers the used share from the
     * right, and a red mark shows the reshuffle point.
     */
    private void drawShoeBar(Graphics g) {
        int x = GameCore.getWidth() / 4;
        int w = GameCore.getWidth() - x * 2;
        g.setColor(252, 255, 0);
        g.fillRect(x, 0, w, 5);
        g.setColor(70, 70, 70);
        // At 176 px wide the bar is 88 px, so 75% left gives 66 px of yellow.
        int filled = divideRounded(this.shoeLeftPercent * w, 100);
        g.fillRect(x + filled, 0, w - filled, 5);
        g.setColor(252, 0, 0);
        int totalCards = this.shoe.packCount * 52;
        // With reshuffleAt at a quarter of the shoe, the mark sits 22 px into an 88 px bar.
        int cutLine = divideRounded(w * this.reshuffleAt, totalCards);
        g.drawLine(x + cutLine, 0, x + cutLine, 5);
    }

    /**
     * Draws a card face: white fill, grey inner round border, black outline, then the rank and
     * suit glyphs from their sprite sheets at the top-left corner.
     */
    public static void drawCard(Graphics g, Card card, int x, int y, int width, int height) {
        g.setColor(255, 255, 255);
        g.fillRect(x, y, width, height);
        g.setColor(128, 128, 128);
        g.drawRoundRect(x + 3, y + 3, width - 6, height - 6, 7, 7);
        g.setColor(255, 255, 255);
        g.fillRect(x, y, GameResources.suitesCellWidth, GameResources.suitesCellHeight);
        g.setColor(0);
        g.drawRect(x, y, width, height - 1);
        int suit = card.suit;
        // Suits 0 and 1 take the rank glyph from the first row of the sheet, and other suits from
        // the second row.
        GameCore.drawImageRegion(g, GameResources.getKindsImage(), x, y, card.rank, suit < 2 ? 0 : 1, GameResources.kindsCellWidth, GameResources.kindsCellHeight);
        GameCore.drawImageRegion(g, GameResources.getSuitesImage(), x, y, suit, 0, GameResources.suitesCellWidth, GameResources.suitesCellHeight);
    }

    /**
     * Draws up to three action rows starting at scrollOffset. Rows are dark green unless
     * highlighted, and screens 128 px wide or less use other fonts for contrast.
     */
    private void drawButtons(Graphics g) {
        for (int i = this.scrollOffset; i < this.actions.size() && i < this.scrollOffset + 3; ++i) {
            String label;
            String[] action = (String[]) this.actions.elementAt(i);
            if ((label = this.labelFor(action[1])) == null) {
                label = action[0];
            }
            BitmapFont font = GameResources.getDisabledFont();
            // The fonts change with the screen width and with whether the player may choose; on
            // narrow screens the highlighted row switches to the black font.
            if (GameCore.getWidth() <= 128) {
                font = GameResources.getBlackFont();
            }
            g.setColor(5, 89, 35);
            if (this.roundActive) {
                font = GameResources.getMenuFont();
                if (GameCore.getWidth() <= 128) {
                    font = GameResources.getWhiteFont();
                }
                if (this.listCursor.row == i) {
                    g.setColor(252, 255, 0);
                    if (GameCore.getWidth() <= 128) {
                        font = GameResources.getBlackFont();
                    }
                }
            }
            // The menu area is split into three equal rows, and a row's position is relative to
            // the scroll window.
            int rowHeight = GameResources.tableMenuHeight / 3;
            int rowY = GameResources.tableMenuY + (i - this.scrollOffset) * rowHeight;
            g.fillRect(GameResources.tableMenuX, rowY, GameResources.tableMenuWidth, rowHeight);
            font.drawString(g, label, GameResources.tableMenuX + GameResources.tableMenuWidth / 2, rowY + rowHeight / 2 + 1, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0, 0, 0);
            g.drawRect(GameResources.tableMenuX, rowY, GameResources.tableMenuWidth, rowHeight);
            if (!"BET".equals(action[1]) || !this.roundActive) {
                continue;
            }
            // bubble above the BET row showing the current stake
            int bubbleWidth = GameResources.getStatusBarFont().textWidth(this.betText) + rowHeight;
            int bubbleX = GameResources.tableMenuX + GameResources.tableMenuWidth - rowHeight * 2;
            int buttonWidth = bubbleWidth;
            // The bubble is at least 40 px wide and 16 px tall, so a short stake text still gets a
            // readable box.
            if (bubbleWidth < 40) {
                buttonWidth = 40;
            }
            int bubbleTop = rowHeight;
            if (bubbleTop < 16) {
                bubbleTop = 16;
            }
            int buttonY = rowY - bubbleTop;
            int buttonCenterY = bubbleTop >> 1;
            drawBubble(g, 16777215, bubbleX, buttonY, buttonWidth, bubbleTop, bubbleX + buttonCenterY, rowY + buttonCenterY);
            GameResources.getStatusBarFont().drawString(g, this.betText, bubbleX + buttonWidth / 2, buttonY + buttonCenterY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws in layers: background and rule art, the subclass extras, the hands and names, the
     * status bar, the buttons, the split hand, the shoe bar, the subclass overlay, the message
     * bubble and the deck badge.
     */
    public final void paint(Graphics g) {
        GameCore.clearScreen(g, 0, 0, 0);
        g.drawImage(GameCore.getBackgroundImage(), 0, 0, 0);
        // The Dmust stand image appears for every rule set except 3 and 4, the two that hit soft
        // 17.
        if (this.ruleSet != 4 && this.ruleSet != 3) {
            g.drawImage(GameResources.getDmustStandImage(), 0, 0, 0);
        }
        this.drawExtras(g);
        for (int i = 0; i < this.playerCount; ++i) {
            BitmapFont font;
            if (this.hands[i].size() > 0 && this.state != 12) {
                this.drawHand(g, this.hands[i], this.handValues[i], this.handX[i], this.handY[i], i);
            }
            font = GameResources.getRobotWhiteFont();
            if (i == this.activeHand) {
                font = GameResources.getRobotYellowFont();
            }
            font.drawString(g, this.handLabels[i], this.handX[i], this.handY[i] + this.cardHeight, Graphics.HCENTER | Graphics.TOP);
        }
        g.drawImage(GameResources.getStakeBalanceImage(), 0, GameCore.getHeight() - GameResources.getStakeBalanceImage().getHeight(), 0);
        int offset = GameResources.getStakeBalanceImage().getWidth();
        g.drawImage(GameResources.getFrameImage(), offset, GameCore.getHeight() - GameResources.getFrameImage().getHeight(), 0);
        offset += GameResources.getFrameImage().getWidth();
        g.drawImage(GameResources.getTimeImage(), offset, GameCore.getHeight() - GameResources.getTimeImage().getHeight(), 0);
        GameResources.getGreenDigitalFont().drawString(g, GameResources.getTimerText(this.roundTimer), GameResources.timerX, GameResources.timerY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(GameResources.getScoreImage(), 0, GameCore.getHeight() - GameResources.getScoreImage().getHeight(), 0);
        GameResources.getGreenDigitalFont().drawString(g, this.pointsText, GameResources.scoreX, GameResources.scoreY, Graphics.HCENTER | Graphics.VCENTER);
        if (this.roundActive && this.actions.size() > 3) {
            g.drawImage(GameResources.getUpDownImage(), GameResources.getStakeBalanceImage().getWidth() + GameResources.getFrameImage().getWidth() / 2 - GameResources.getUpDownImage().getWidth() / 2, GameCore.getHeight() - GameResources.getUpDownImage().getHeight(), 0);
        }
        if (this.shuffling) {
            g.drawImage(GameResources.getPackOfCardsImage(), 0, 0, 0);
        }
        this.drawButtons(g);
        // Before the swap the split hand is drawn in full at the left; after the swap only a card
        // back and its value box remain, since that hand is finished.
        if (this.splitHand.size() > 0 && this.state != 12) {
            if (!this.splitSwapped) {
                int offsetX = (this.cardImage.getWidth() + GameResources.suitesCellWidth) / 2;
                int playerY = this.handY[this.playerSeat];
                this.drawHand(g, this.splitHand, this.splitValue, offsetX, playerY, this.playerSeat);
            } else {
                int splitX = 0;
                int splitY = this.handY[this.playerSeat];
                g.drawImage(this.cardImage, splitX, splitY, 0);
                Image boxImage = GameResources.getGreenBox1Image();
                if (this.splitValue.length() > 2) {
                    boxImage = GameResources.getGreenBox2Image();
                }
                splitX = splitX + GameResources.suitesCellWidth;
                g.drawImage(boxImage, splitX, splitY, 0);
                GameResources.getMenuFont().drawString(g, this.splitValue, splitX + boxImage.getWidth() / 2, splitY + boxImage.getHeight() / 2 + 1, Graphics.HCENTER | Graphics.VCENTER);
                if (this.resultsShown) {
                    drawLabel(g, splitX, splitY + boxImage.getHeight(), this.splitResult);
                }
            }
        }
        this.drawShoeBar(g);
        this.drawOverlay(g);
        // The message bubble is shown for demo-queue or demo-pause messages, while shuffling or at
        // game over, and during wait frames.
        if (this.demoMode && this.queueActive || this.demoMode && this.pauseFrames > 0 || this.state == 12 || this.isPaused() || this.waitFrames > 0) {
            this.drawMessage(g, GameResources.getBlackFont());
        }
        // Deck-count badge near the top right, shown while the hint timer runs.
        if (this.hintTimer > 0) {
            int hintX = GameCore.getWidth() - GameResources.getDecksFrameImage().getWidth() - GameResources.getDecksFrameImage().getWidth() / 2;
            int hintY = GameResources.getDecksFrameImage().getHeight() + GameResources.getDecksFrameImage().getHeight() / 2;
            g.drawImage(GameResources.getDecksFrameImage(), hintX, hintY, Graphics.HCENTER | Graphics.VCENTER);
            GameResources.getBlackFont().drawString(g, this.deckCountText, hintX, hintY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Fills a rounded box plus a triangular pointer that runs from the box's vertical middle to
     * (px, py).
     */
    public static void drawBubble(Graphics g, int color, int bx, int by, int bw, int bh, int px, int py) {
        g.setColor(color);
        g.fillRoundRect(bx, by, bw, bh, 20, 20);
        // The pointer's base starts 30 px from the box's right edge, or at its left edge when the
        // box is 30 px wide or less.
        int tx = bx + bw - 30;
        if (bw <= 30) {
            tx = bx;
        }
        g.fillTriangle(tx, by + bh / 2, px, py, bx + bw - 10, by + bh / 2);
    }

    /**
     * Draws the message box with its pointer aimed up toward the right quarter of the screen, then
     * draws the lines centred one font row apart.
     */
    public final void drawMessage(Graphics g, BitmapFont bitmapFont) {
        drawBubble(g, 16777185, this.textX, this.textY, this.textWidth, this.textHeight, GameCore.getWidth() - GameCore.getWidth() / 4, this.textY - GameResources.tableHeight / 16);
        int cx = GameCore.getWidth() / 2;
        // Centres the block vertically: 3 lines at height 10 in a 40 px box start 12 px down; 2
        // lines in a 30 px box start at 7 + 5 = 12.
        int cy = this.textY + this.textHeight / 2 + 2 - (this.lines.size() / 2 * bitmapFont.height);
        if (this.lines.size() % 2 == 0) {
            cy += bitmapFont.height / 2;
        }
        for (int i = 0; i < this.lines.size(); ++i) {
            bitmapFont.drawString(g, (String) this.lines.elementAt(i), cx, cy, Graphics.HCENTER | Graphics.VCENTER);
            cy += bitmapFont.height;
        }
    }

    /**
     * Draws one hand's overlapping cards centred on x, its value box and, when results are shown,
     * the seat's result below the box.
     */
    private void drawHand(Graphics g, Vector cards, String value, int x, int y, int index) {
        boolean isDealer = index == 0;
        int handTotal = this.handValue(index, cards);
        // a bust or blackjack hand hides its cards once the deal animation is over
        boolean hideCards = handTotal > 21 || !this.splitActive && handTotal == 21 && cards.size() == 2;
        if (this.handTimers[index] != 0) {
            hideCards = false;
        }
        // Each card after the first is offset by one suit-cell width, so only the last card is
        // shown in full.
        int handWidth = (cards.size() - 1) * GameResources.suitesCellWidth + this.cardWidth;
        int startX = x - handWidth / 2;
        if (!hideCards) {
            for (int ci = 0; ci < cards.size(); ++ci) {
                Card cardAtIndex = (Card) cards.elementAt(ci);
                int cardX = startX + ci * GameResources.suitesCellWidth;
                // A card back is drawn instead of the face when canPeekDealer() holds, or for the
                // dealer's second card while the peek rule hides it.
                if (!(!this.canPeekDealer() && (!isDealer || !this.isDealerPeekRule() || ci != 1))) {
                    g.drawImage(this.cardImage, cardX, y, 0);
                } else {
                    drawCard(g, cardAtIndex, cardX, y, this.cardWidth, this.cardHeight);
                }
            }
        }
        Image labelBox = GameResources.getGreenBox1Image();
        if (value.length() > 2) {
            labelBox = GameResources.getGreenBox2Image();
        }
        // The value box follows the last card but is kept from running past the right edge of the
        // screen.
        int labelX = startX + cards.size() * GameResources.suitesCellWidth;
        if (labelX + labelBox.getWidth() > GameCore.getWidth()) {
            labelX = GameCore.getWidth() - labelBox.getWidth();
        }
        g.drawImage(labelBox, labelX, y, 0);
        int labelCx = labelX + labelBox.getWidth() / 2;
        int labelCy = y + labelBox.getHeight() / 2 + 1;
        GameResources.getMenuFont().drawString(g, value, labelCx, labelCy, Graphics.HCENTER | Graphics.VCENTER);
        if (this.resultsShown && index != 0) {
            drawLabel(g, labelX, y + labelBox.getHeight(), this.handResults[index]);
        }
    }

    /**
     * Draws a result string in a black box, moved left if needed to stay on screen.
     */
    private static void drawLabel(Graphics g, int x, int y, String result) {
        int tx = x;
        if (x + GameResources.getBlackBox2Image().getWidth() > GameCore.getWidth()) {
            tx = GameCore.getWidth() - GameResources.getBlackBox2Image().getWidth();
        }
        g.drawImage(GameResources.getBlackBox2Image(), tx, y, 0);
        int lcx = tx + GameResources.getBlackBox2Image().getWidth() / 2;
        int lcy = y + GameResources.getBlackBox2Image().getHeight() / 2 + 1;
        GameResources.getMenuFont().drawString(g, result, lcx, lcy, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Maps a touch: scroll arrows, then the visible action rows, where BET rows and GROSS or TRUE
     * rows split into left and right halves or thirds. A tap on the time panel strip closes the
     * table.
     */
    public final void handlePointerPressed(int x, int y) {
        if (this.isOver()) {
            return;
        }
        if (this.roundActive) {
            // The arrows only exist when more than three actions are offered, matching paint.
            if (this.actions.size() > 3) {
                int scrollW = GameResources.getUpDownImage().getWidth();
                int startX = GameResources.getStakeBalanceImage().getWidth() + GameResources.getFrameImage().getWidth() / 2 - scrollW / 2;
                if (GameCore.isInside(startX, GameCore.getHeight() - GameResources.getFrameImage().getHeight() - scrollW, scrollW, scrollW * 2, x, y)) {
                    this.scrollUp();
                    return;
                }
                if (GameCore.isInside(startX, GameCore.getHeight() - scrollW, scrollW, scrollW * 2, x, y)) {
                    this.scrollDown();
                    return;
                }
            }
            int rowH = GameResources.tableMenuHeight / 3;
            for (int i = this.scrollOffset; i < this.actions.size() && i < this.scrollOffset + 3; ++i) {
                int relRow = i - this.scrollOffset;
                if (GameCore.isInside(GameResources.tableMenuX, GameResources.tableMenuY + relRow * rowH, GameResources.tableMenuWidth, rowH, x, y)) {
                    this.listCursor.row = i;
                    String[] selected = (String[]) this.actions.elementAt(i);
                    // On a BET row, the left third calls onTapLeft, the right third calls
                    // onTapRight, and the middle third selects the row.
                    if ("BET".equals(selected[1])) {
                        if (GameCore.isInside(GameResources.tableMenuX, GameResources.tableMenuY + relRow * rowH, GameResources.tableMenuWidth / 3, rowH, x, y)) {
                            this.onTapLeft();
                            return;
                        }
                        if (GameCore.isInside(GameResources.tableMenuX + 2 * GameResources.tableMenuWidth / 3, GameResources.tableMenuY + relRow * rowH, GameResources.tableMenuWidth / 3, rowH, x, y)) {
                            this.onTapRight();
                            return;
                        }
                    }
                    // GROSS and TRUE rows have no select area; their halves map to onTapLeft and
                    // onTapRight.
                    if (!"GROSS".equals(selected[1]) && !"TRUE".equals(selected[1])) {
                        this.handleSelection();
                        return;
                    }
                    if (GameCore.isInside(GameResources.tableMenuX, GameResources.tableMenuY + relRow * rowH, GameResources.tableMenuWidth / 2, rowH, x, y)) {
                        this.onTapLeft();
                        return;
                    }
                    if (GameCore.isInside(GameResources.tableMenuX + GameResources.tableMenuWidth / 2, GameResources.tableMenuY + relRow * rowH, GameResources.tableMenuWidth / 2, rowH, x, y)) {
                        this.onTapRight();
                        return;
                    }
                }
            }
        }
        // Reached whenever no row or arrow handled the tap, including outside the player's turn,
        // so the bottom strip over the time image always closes the table.
        int leftX = GameResources.getStakeBalanceImage().getWidth() + GameResources.getFrameImage().getWidth();
        if (GameCore.isInside(leftX, GameCore.getHeight() - 20, GameResources.getTimeImage().getWidth(), 20, x, y)) {
            this.closeTable();
        }
    }
}
