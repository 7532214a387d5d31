/*
 * Runs the chip tournament on top of BlackjackTable. prepareRound takes the players, decks, timer,
 * house and bet limits from the menu selections and the buy-in from the saved "balanceBJ" setting.
 * Each hand opens in a betting phase: isReady keeps the round active until onAction receives BET
 * or DEAL, then play goes on with timed choices for the player's seat while other seats use the
 * inherited logic. goToRoundEnd settles the hands, raises the score to the best gain over the
 * buy-in and reports the hand's result. The over flag is shared through
 * GameResources.isTournamentOver by isOver and onTableChanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BlackjackState extends BlackjackTable {
    /** {min, max, increment} of a bet per level, in tenths of a chip. */
    public static int[][] betLimits = {{10, 100, 10}, {50, 500, 50}, {250, 2500, 250}, {500, 5000, 500}, {1000, 10000, 1000}};

    /** seconds to decide per level, as the level menu says */
    private static final int[] TIMERS = {30, 20, 20, 15, 15};

    /**
     * Handed to the inherited messageQueue in the constructor as the tutorial texts.
     */
    private static final String[] TUTORIAL_TEXTS = {
        "In the tournament you play against the dealer with the chips you bought in. Every chip you win or lose goes into your balance.",
        "Before each hand set your bet on the BET row: LEFT lowers it and RIGHT raises it by the level's increment. Then choose DEAL.",
        "On your turn choose STAND, HIT, DOUBLE, SPLIT or SURRENDER, as the house allows. When the timer runs out you stand.",
        "When the dealer shows an ace you may take INSURANCE for half your bet, take EVEN MONEY if you hold a BlackJack, or DECLINE.",
        "BlackJack pays 3:2 and five cards under 21 win. The game ends when your chips fall below the minimum bet.",
        "Now let's play a practice hand: its chips do not count."
    };

    /**
     * Chips held at the start of the session, read from "balanceBJ"; goToRoundEnd measures the
     * score against it.
     */
    private int buyIn;
    /**
     * Chips just before this hand's bet is placed. At round end the difference to chips gives the
     * hand's result: 500 here and 650 after settling shows "You won 150".
     */
    private int handChips;
    /**
     * Cleared by onNewHand and set by BET or DEAL; it gates isReady.
     */
    private boolean betPlaced = false;

    public BlackjackState() {
        super("STATE_SOFT_MENU_BLACK_JACK", "STATE_START_BLACKJACK", "STATE_RETURN_BLACKJACK", true);
        messageQueue = TUTORIAL_TEXTS;
    }

    /** MAIN MENU from the soft menu: the session ends as a game over does. */
    public void reset() {
        // Only a running tournament is ended. The guard keeps a second call from publishing the
        // scores again.
        if (!this.isOver()) {
            this.onGameOver();
            this.onTableChanged(true);
        }
    }

    public void prepareRound() {
        int level = GameResources.levelBlackjackItem.index;
        int house = GameResources.houseItem.index;
        // The first argument grows with the players menu index: 0 gives 2, 1 gives 4, 2 gives 6.
        // The level index picks both the timer and the betLimits row, so both arrays need the same
        // five rows.
        start(GameResources.playersBlackjackItem.index * 2 + 2, BlackjackTable.houseDecks[house], TIMERS[level], house,
                GameResources.tutorialBlackjackItem);
        setBetLimits(betLimits[level][0], betLimits[level][1], betLimits[level][2]);
        // getInt falls back to the layout default and then to 0 when no balance was saved.
        this.buyIn = GameCore.getInt("balanceBJ");
        initChips(this.buyIn);
    }

    public void onNewHand() {
        this.betPlaced = false;
    }

    /** the BET row waits for the player's deal */
    public boolean isReady() {
        // Each call made before a bet is placed activates the round again, so the BET row keeps
        // taking input. The method returns false until onAction sets betPlaced.
        if (!this.betPlaced) {
            this.activateRound();
        }
        return this.betPlaced;
    }

    public boolean offersInsurance() {
        return true;
    }

    public boolean hasMoreHands() {
        return true;
    }

    public void decideHandAction() {
        // Only the player's seat waits for input. Every other seat takes the inherited decision.
        if (this.activeHand == this.playerSeat) {
            this.offerChoice();
        } else {
            super.decideHandAction();
        }
    }

    public void onInsuranceTurn() {
        if (this.activeHand == this.playerSeat) {
            this.offerChoice();
        } else {
            super.onInsuranceTurn();
        }
    }

    /**
     * Opens the round for input and starts the clock with the level's seconds. onTimeUp handles
     * the case where it runs out.
     */
    private void offerChoice() {
        this.activateRound();
        GameResources.startTimerClock(this.roundTimer);
    }

    public void offerActions(boolean newRound) {
        // In the idle and waiting phases the actions are only BET and DEAL. onAction treats both
        // codes the same way.
        if (this.isIdle() || this.isWaiting()) {
            this.clearActions();
            this.addAction("< BET >", "BET");
            this.addAction("DEAL", "DEAL");
        } else {
            super.offerActions(newRound);
        }
    }

    /**
     * Lowers the bet by one increment, for example 50 at level 1. onConfirm raises it by the same
     * step.
     */
    public void onCancel() {
        this.changeBet(-this.betIncrement);
    }

    public void onConfirm() {
        this.changeBet(this.betIncrement);
    }

    private void changeBet(int delta) {
        // The bet changes only while waiting and with the cursor on row 0, the "< BET >" row that
        // offerActions adds first.
        if (this.isWaiting() && this.listCursor.row == 0) {
            this.adjustBet(delta);
        }
    }

    public boolean onAction(String code) {
        // Any action pauses the clock, including bets.
        GameResources.pauseTimer(this.roundTimer);
        if ("BET".equals(code) || "DEAL".equals(code)) {
            // The chips are captured before placeBet takes the stake, so the round-end difference
            // includes the stake.
            this.handChips = this.chips;
            this.placeBet();
            this.betPlaced = true;
            this.deactivateRound();
            // False marks a bet. Moves return true, and onTimeUp relies on that to call
            // confirmAction.
            return false;
        }
        byte move = GameResources.charToMove(code.charAt(0));
        // Moves 2 and 3 double the bet and move 6 takes insurance, each before applyDecision plays
        // the move.
        if (move == 2 || move == 3) {
            this.doubleDownBet();
        } else if (move == 6) {
            this.takeInsurance();
        }
        this.applyDecision(move);
        return true;
    }

    /** the timer ran out on the player's turn: stand, or decline the insurance */
    public void onTimeUp() {
        // Acts only while this table is the current screen and not in betting. It sends "C" when
        // insurance is being offered and "S" otherwise; both return true, so confirmAction
        // follows.
        if (GameCore.getCurrentScreen() == this && !this.isWaiting() && this.onAction(this.insuranceOffered ? "C" : "S")) {
            this.confirmAction();
        }
    }

    public void goToRoundEnd() {
        this.settleHands();
        this.computeResults(true);
        // the score is the most chips won over the buy-in
        if (this.chips - this.buyIn > this.points) {
            this.addPoints(this.chips - this.buyIn - this.points);
        }
        int won = this.chips - this.handChips;
        this.showMessageTimed(won == 0 ? "Push" : new StringBuffer().append(won > 0 ? "You won " : "You lost ")
                .append(BlackJackTrainer.formatChips(Math.abs(won))).toString(), 10, false);
        super.goToRoundEnd();
    }

    public void onGameOver() {
        // Nothing is published in demo mode. Slot 2 gets the points and slot 3 the saved "money"
        // value.
        if (!this.demoMode) {
            BlackJackTrainer.publishScore(2, this.points);
            BlackJackTrainer.publishScore(3, GameCore.getInt("money"));
        }
    }

    public void afterGameOver() {
        this.setMessage(new StringBuffer().append("Game over: your chips fell below the minimum bet. Your best win was ")
                .append(BlackJackTrainer.formatChips(this.points)).append(" chips.").toString());
    }

    public boolean isOver() {
        return GameResources.isTournamentOver;
    }

    public void onTableChanged(boolean finished) {
        GameResources.isTournamentOver = finished;
    }

    /** stake and chips over the score box */
    public void drawOverlay(Graphics g) {
        Image img = GameResources.getStakeBalanceImage();
        // The stake-and-balance image sits at the bottom-left corner. The two texts are centred on
        // its two rows.
        g.drawImage(img, 0, GameCore.getHeight() - img.getHeight(), 0);
        GameResources.getStatusBarFont().drawString(g, this.totalBetText, GameResources.stakeBalanceX, GameResources.stakeBalanceY1, Graphics.HCENTER | Graphics.VCENTER);
        GameResources.getStatusBarFont().drawString(g, this.chipsText, GameResources.stakeBalanceX, GameResources.stakeBalanceY2, Graphics.HCENTER | Graphics.VCENTER);
    }
}
