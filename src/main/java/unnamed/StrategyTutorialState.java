/*
 * Runs the basic-strategy trainer on BlackjackTable. On the player's turn the round is activated
 * with no timer, and onAction grades the chosen move with GameResources.getHintOutcome, using the
 * first card of hands[0] and the player's hand, before the move is played. A right move adds 10
 * points and a wrong one shows a hint; decisionMark keeps the grade so drawOverlay can draw it
 * once the round is no longer active. The over flag is GameResources.isStrategyOver, and
 * onGameOver publishes the points to score slot 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StrategyTutorialState extends BlackjackTable {
    // 0 - no decision yet in this hand, 1 - the last decision was right, 2 - it was wrong
    private int decisionMark = 0;

    /**
     * Handed to the inherited messageQueue in the constructor as the tutorial texts.
     */
    private static final String[] TUTORIAL_TEXTS = {
        "Basic strategy is the best play for every hand. It depends only on your cards and on the dealer's up card.",
        "Each house has its own rules, so its strategy differs a little. Strategy Tables in the menu show the chart of each house.",
        "At your turn choose STAND, HIT, DOUBLE, SPLIT or SURRENDER with UP, DOWN and OK.",
        "A right decision earns 10 points. A wrong one shows a hint with the right move.",
        "The game ends at the cut card, when a quarter of the shoe is left.",
        "So let's start the tutorial hand."
    };

    public StrategyTutorialState() {
        // true: after onAction the table plays the player's own move (handleDecision), not a decided one
        super("STATE_SOFT_MENU_STRATEGY",
        "STATE_START_STRATEGY",
        "STATE_RETURN_STRATEGY",
        true);
        // the player must see the cards to decide
        this.peekEnabled = false;
        messageQueue = TUTORIAL_TEXTS;
    }

    public final void prepareRound() {
        int house = GameResources.houseItem.index;
        // The third argument is 0, the same position that carries the level timer in the
        // tournament table. The hints are loaded on every prepareRound.
        start(2, BlackjackTable.houseDecks[house], 0, house, GameResources.tutorialStrategyItem);
        GameResources.loadHints();
    }

    public final void onNewHand() {
        // Clears the grade at each new hand, so the overlay stays hidden until a decision is made.
        this.decisionMark = 0;
    }

    public final void onGameOver() {
        // Publishes the points in every mode, demo mode included.
        BlackJackTrainer.publishScore(1, points);
        this.setMessage(new StringBuffer().append("The cut card is out. You've got ").append(this.points).append(" points.").toString());
    }

    public final boolean isOver() {
        return GameResources.isStrategyOver;
    }

    public final void onTableChanged(boolean finished) {
        GameResources.isStrategyOver = finished;
    }

    public final void decideHandAction() {
        if (this.activeHand == this.playerSeat) {
            this.activateRound();
            if (this.demoMode) {
                this.showMessage("Choose the move that basic strategy gives for your hand against the dealer's up card.", 20);
            }
        } else {
            super.decideHandAction();
        }
    }

    public final boolean onAction(String code) {
        byte move = GameResources.charToMove(code.charAt(0));
        int hintId = GameResources.getHintOutcome((Card) this.hands[0].elementAt(0), this.hands[this.playerSeat], move,
                this.splitActive, (byte) this.ruleSet);
        // A hint id of 0 means the move matches the chart. Any other id selects the hint text
        // shown for the move.
        if (hintId == 0) {
            this.decisionMark = 1;
            this.addPoints(10);
            if (this.demoMode) {
                this.showMessage("Right move: 10 points.", 4);
            }
            // playMusic closes any current player first, so the jingle replaces whatever was
            // playing.
            GameCore.playMusic("/blackjack correct.mid");
        } else {
            this.decisionMark = 2;
            this.showMessageTimed(GameResources.getHintText(hintId, move), 20, false);
            GameCore.playMusic("/blackjack wrong.mid");
        }
        // The move is played whether it was right or wrong.
        this.applyDecision(move);
        return true;
    }

    public final void goToRoundEnd() {
        this.computeResults(true);
        if (this.demoMode) {
            this.showMessage("That's all. The game starts now with a new shoe.", 20);
        } else {
            // Outside demo mode the table pauses 8 frames before the round ends.
            this.pauseFrames = 8;
        }
        super.goToRoundEnd();
    }

    public final void drawOverlay(Graphics g) {
        if (this.roundActive || this.decisionMark == 0) {
            return;
        }
        Image img = GameResources.getCorrectIncorrect2Image();
        // decisionMark % 2 picks the cell column: a right move (1) draws column 1 and a wrong one
        // (2) draws column 0.
        GameCore.drawImageRegion(g, img, 0, GameCore.getHeight() - GameResources.correctIncorrect2CellHeight, this.decisionMark % 2, 0,
                GameResources.correctIncorrect2CellWidth, GameResources.correctIncorrect2CellHeight);
    }
}
