/*
 * Drives a card-counting drill on top of the blackjack table. The player enters Gross and True
 * counts with confirm/cancel, and OK compares them to values computed from the cards dealt from
 * the shoe. Correct answers award streak-growing points taken from the current level's table row.
 * A per-hand answerMode and a demo feedbackStage decide when answers may be given and which
 * tutorial messages appear. The entered counts are reset after each answer and shown through two
 * action labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardCounterScreen extends BlackjackTable {
	/**
	 * The player's entered Gross and True counts, each kept within -100..100 by clampCount.
	 */
	private int grossCount = 0;
	private int trueCount = 0;

	private String grossLabel = "GROSS <" + "0" + ">";
	private String trueLabel = "TRUE <" + "0" + ">";

	/**
	 * Each flag is 1 if the answer was right and 0 if wrong. drawOverlay uses it as the column of
	 * the correct/incorrect image.
	 */
	private int grossCorrect = 0;
	private int trueCorrect = 0;
    /**
     * 0 means not yet answered this hand. 1 means answered while a hand was still active, and 2
     * means answered once activeHand is 0. goToRoundEnd only reopens answering while the mode is
     * below 2.
     */
    private int answerMode = 0;

	/**
	 * Current reward and its base and step for each count. A target grows by its step on each
	 * correct answer and drops back to its base on a miss.
	 */
	private int grossBase = 0;
	private int trueBase = 0;
	private int grossTarget = 0;
	private int trueTarget = 0;
	private int grossStep = 0;
	private int trueStep = 0;
        
	/**
	 * One row per level, with seven columns. Columns 0 to 2 are passed to start(), 3 and 4 are the
	 * Gross base and step, and 5 and 6 are the True base and step.
	 */
	private int[][] levelTable;
	
    private String feedback;

    /**
     * Demo-only progress through the feedback messages in isAutoContinue, running 0, then 1, then
     * 2.
     */
    private int feedbackStage = 0;

    private static final String[] TUTORIAL_TEXTS = {
        "The idea behind counting is that a deck with more high than low cards is good for the player.",
        "With a deck rich in tens and aces, BlackJacks become more common, the dealer is more likely to bust, and double downs are successful more often.",
        "Counting cards is not as hard as it sounds. The system you can learn here teaches how to keep track of how many more high than low cards you have seen in a deck.",
        "The system assigns a positive, negative, or null value to each rank of card (2 through ace). As each card is dealt, the running count is adjusted by each card's assigned value.",
        "The cards 2 through 6 are assigned a value of +1. Tens (and face cards) through aces are assigned a value of -1. Cards 7, 8 and 9 have a value of zero (so they can be ignored).",
        "There are two numbers to count. The \"Gross\" is the running sum of all the values.  Divide it by the number of decks remaining to play in order to get the \u201cTrue\u201d count.",
        "So let start tutorial hand."
    };
    public CardCounterScreen() {
        super("STATE_SOFT_MENU_CARD_COUNTER",
        "STATE_START_CARD_COUNTER",
        "STATE_RETURN_CARD_COUNTER",
        false);
        
        this.levelTable = new int[][] {
        
        {
            2,
            3,
            30,
            5,
            1,
            10,
            2,
        },
        {
            2,
            4,
            20,
            10,
            2,
            15,
            3,
        },
        {
            4,
            6,
            20,
            15,
            3,
            20,
            4,
        },
        {
            6,
            6,
            15,
            20,
            4,
            25,
            5,
        },
        {
            6,
            8,
            10,
            25,
            5,
            30,
            6,
        },
    }
    ;
        // The tutorial paragraphs are queued as messages for the table to show.
        messageQueue = TUTORIAL_TEXTS;
    }

    public final void prepareRound() {
        // The selected level must be 0 to 4, because the table has five rows.
        int levelIndex = GameResources.levelCardCounterItem.index;
        start(this.levelTable[levelIndex][0],
                this.levelTable[levelIndex][1],
                this.levelTable[levelIndex][2],
                0,
                GameResources.tutorialCardCounterItem);
        this.grossBase   = this.levelTable[levelIndex][3];
        this.grossStep   = this.levelTable[levelIndex][4];
        this.trueBase    = this.levelTable[levelIndex][5];
        this.trueStep    = this.levelTable[levelIndex][6];
        // A new round starts both reward streaks at their base values.
        this.grossTarget = this.grossBase;
        this.trueTarget  = this.trueBase;
    }

    public final void onNewHand() {
        this.grossCorrect = 0;
        this.trueCorrect = 0;
        this.answerMode = 0;
        
    }
    
    public final void afterGameOver() {
        this.convertPointsToChips();
    }
    
    public final void onGameOver() {
        BlackJackTrainer.publishScore(0, points);
    }
    
    public final boolean isAutoContinue() {
        // In demo mode, the first call shows a hint and the second shows the feedback, and both
        // return false. From then on, each call shows the closing message and returns true.
        // Outside demo mode, every call shows the feedback on a timer and returns true.
        if (this.demoMode && this.feedbackStage == 0) {
            this.feedbackStage = 1;
            this.showMessage("You can check your answers when hand finishes.", 20);
            return false;
        } else if (!this.demoMode) {
            this.showMessageTimed(this.feedback, 10, false);
            return true;
        } else if (this.feedbackStage == 1) {
            this.feedbackStage = 2;
            this.showMessage(this.feedback, 10);
            return false;
        } else if (this.demoMode && feedbackStage == 2) {
            this.showMessage("That's all. Continue training until you feel sure of yourself with counting. ", 20);
        }
        return true;
    }
    
    public final void goToRoundEnd() {
        // Gives one more answer chance once activeHand is 0. Setting answerMode to 2 first stops
        // this from running twice in the same hand.
        if (this.activeHand == 0 && this.answerMode < 2) {
            this.answerMode = 2;
            this.computeResults(true);
            this.activateRound();

            GameResources.startTimerClock(roundTimer);
        }
    }

    public final void decideHandAction() {
        // At the player's seat, before any answer this hand, the table pauses for answering
        // instead of taking the usual hand action.
        if (this.activeHand == this.playerSeat && this.answerMode == 0) {
            this.activateRound();
            if (!this.isIdle()) {
                GameResources.startTimerClock(roundTimer);
            }
        } else {
            super.decideHandAction();
        }
    }

    public final boolean onAction(String id) {
        if ("OK".equals(id)) {
            GameResources.pauseTimer(roundTimer);

            // An answer counts as the end-of-round answer only when activeHand is 0.
            this.answerMode = this.activeHand == 0 ? 2 : 1;
            if (this.demoMode && this.answerMode == 1)
                this.showMessage("See below left for correct/incorrect feedback.", 20);
			
            // The expected Gross count is the sum of count values of every card dealt so far.
            // While peekPending is set, the second card of hand 0 is subtracted so that it is not
            // counted.
            int grossValue = GameResources.sumCountValues(this.shoe, this.shoe.dealIndex);
            if (this.peekPending) {
                grossValue -= GameResources.getCardCountValue((Card)this.hands[0].elementAt(1));
            }
            this.grossCorrect = this.grossCount == grossValue ? 1 : 0;

			// Decks remaining is rounded from the cards left. Any count that rounds to 0 becomes
			// 1, which avoids dividing by zero.
			int decks = BlackjackTable.divideRounded(this.shoe.remaining(), 52);
			if (decks == 0) {
                decks = 1;
			}
			// Example: 104 cards left gives 2 decks, so a Gross of 6 gives a True of 3.
			int trueValue = BlackjackTable.divideRounded(grossValue, decks);
            this.trueCorrect = this.trueCount == trueValue ? 1 : 0;

            this.feedback = "Correct values are:";
			this.feedback += "\nGross value: ";
			this.feedback += Integer.toString(grossValue);
			this.feedback += "\nTrue value: ";
			this.feedback += Integer.toString(trueValue);

            // End-of-round feedback stays up longer, 10 in demo mode and 5 otherwise. Mid-hand
            // feedback uses 3.
            if (this.answerMode == 2) {
                GameResources.setAndStartTimer(this.feedbackTimer, this.demoMode ? 10 : 5);
            } else {
                GameResources.setAndStartTimer(this.feedbackTimer, 3);
            }

			// A correct answer earns the current reward, which then grows; a wrong one resets it.
			if (this.grossCorrect == 1) {
				// Example at level 0 (Gross base 5, step 1): correct answers in a row earn 5, then
				// 6, then 7, and one miss brings the next reward back to 5.
				this.addPoints(this.grossTarget);
				this.grossTarget = this.grossTarget + this.grossStep;
			} else {
				this.grossTarget = this.grossBase;
			}
			if (this.trueCorrect == 1) {
				this.addPoints(this.trueTarget);
				this.trueTarget = this.trueTarget + this.trueStep;
			} else {
				this.trueTarget = this.trueBase;
			}

            // Picks one tune when both answers are right, one when both are wrong, and a third for
            // a mix.
            GameCore.playMusic(this.grossCorrect == 1 && this.trueCorrect == 1
                            ? "/blackjack correct.mid"
					 : this.grossCorrect == 0 && this.trueCorrect == 0 ? "/blackjack wrong.mid"
							  : "/rightwrong.mid");

            // onStateChanged clears the entered counts, so each answer starts again from zero.
            endTurn();
			this.onStateChanged();

			return true;
        }
            
		return false;
	}

	public final void drawOverlay(Graphics g) {
		// Draws only between rounds while feedback is showing. Two image cells are drawn at the
		// bottom left: Gross (image row 0) above True (image row 1).
		if (this.roundActive || !this.isFeedbackShown()) {
			return;
		}
        Image img = GameResources.getCorrectIncorrectImage();
		int y = GameCore.getHeight() - GameResources.correctIncorrectCellHeight;
        GameCore.drawImageRegion(g, img, 0, y, this.trueCorrect, 1, GameResources.correctIncorrectCellWidth,
                           GameResources.correctIncorrectCellHeight);
		GameCore.drawImageRegion(g, img, 0, y - GameResources.correctIncorrectCellHeight, this.grossCorrect, 0, GameResources.correctIncorrectCellWidth,
                           GameResources.correctIncorrectCellHeight);
		return;
	}
   
            public final boolean isOver() {
            if (GameResources.isCardCounterOver)
            {
                return true;
            }
                       else 
            {
                return false;
            }
    }

    public final void onTableChanged(boolean finished) {
        // Stores the table's finished state in a shared static flag that isOver reports.
        GameResources.isCardCounterOver = finished;
    }       

	public final void onCancel() {
        // Cancel lowers the selected count by one and confirm raises it.
        this.adjustCount(-1);
		return;
	}

	public final void onConfirm() {
        this.adjustCount(1);
		return;
	}

    public final String labelFor(String id) {
                // Returns the current text for the GROSS or TRUE action, and null for any other
                // id.
                if (id.equals("GROSS")) return this.grossLabel;
                                  else if (id.equals("TRUE")) return this.trueLabel; else
                    return null;
    }
    
	public final void offerActions(boolean includeCounts) {
		this.clearActions();
		if (includeCounts) {
			if (this.demoMode) {
                this.showMessage(this.answerMode == 0
				                                ? "So now you need to define the Gross and True counts while timer is not expired."
				                                : "Define the Gross and True counts again.", 20);
			}
            
                                  // Gross is added first and True second. adjustCount treats
                                  // cursor row 0 as Gross and row 1 as True.
                                  this.addAction(this.grossLabel, "GROSS");
                                  this.addAction(this.trueLabel, "TRUE");
        }
                // OK is always offered, even when the count actions are left out.
                this.addAction("OK", "OK");
		return;
    }
        
	private void adjustCount(int delta) {
		// Rows other than 0 and 1 change nothing, but the labels are still rebuilt.
		if (listCursor.row == 0) {
			this.grossCount = CardCounterScreen.clampCount(this.grossCount + delta);
		} else if (listCursor.row == 1) {
			this.trueCount = CardCounterScreen.clampCount(this.trueCount + delta);
		}
		this.updateLabels();
		return;
	}

	public final void onStateChanged() {
		this.grossCount = 0;
		this.trueCount = 0;
		this.updateLabels();
		return;
	}

	private void updateLabels() {
		// Positive counts get an explicit plus sign, negatives keep their minus, and zero is bare.
		// Example: 3 gives "GROSS <+3>" and -2 gives "GROSS <-2>".
		this.grossLabel = "GROSS <";
		if (this.grossCount > 0) {
			this.grossLabel += "+";
		}
		this.grossLabel += Integer.toString(this.grossCount);
        this.grossLabel += ">";
		this.trueLabel = "TRUE <";
		if (this.trueCount > 0) {
			this.trueLabel += "+";
		}
		this.trueLabel += Integer.toString(this.trueCount);
        this.trueLabel += ">";
		return;
	}

	public final void onTimeUp() {
		return;
	}

	/**
	 * Limits an entered count to -100..100, so repeated presses stop at the ends.
	 */
	private static int clampCount(int number) {
		if (number < -100) {
			return -100;
		}
		if (number > 100) {
			return 100;
		}
		return number;
	}
}
