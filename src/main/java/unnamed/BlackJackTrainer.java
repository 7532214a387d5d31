/*
 * Runs a blackjack training midlet with three modes (card counting, strategy tutorial and
 * tournament blackjack) plus score, registration and chip screens, all addressed by string state
 * names. resolveState rewrites a requested state into the one to show, handleState prepares a
 * state when it is entered, getScreen returns its screen, and onStateExit reloads menu settings
 * when it is left. resolveState asks the three mode objects in turn before handing over to the
 * base class. Chip amounts are kept in tenths and shared through GameCore keys such as "money" and
 * "balanceBJ". createScreens must run before resolveState or getScreen, which use the screens it
 * builds.
 */
package unnamed;

import app.GameApp;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Game's main midlet class.
 */
public class BlackJackTrainer extends GameCore {
    
    /**
     * Filled from the /links.txt resource in createScreens.
     */
    public static PropertyFile linkLoader = new PropertyFile();

    /**
     * 2-9,T,A - array of letters representing card ranks.
     */
    public static char[] cardRanks = {'2', '3', '4', '5', '6', '7', '8', '9', 'T', 'A'};

    private CardCounterScreen cardCounterState;
    private StrategyTutorialState strategyState;
    private BlackjackState blackjackState;
    private OptionDialog noMoneyDialog;
    private OptionDialog myChipsScreen;    
    private OptionDialog strategyTableScreen;
    /**
     * Records whether the strategy chart was opened from the strategy soft menu, so that leaving
     * the chart sends the player back to STATE_RETURN_STRATEGY.
     */
    private boolean fromStrategyMenu;
    
    /**
     * Array of buy-in chips for 5 levels and 4 of the player's buy-in options.
     */
    private int[][] buyInTable;
    
    /**
     * The protocol screen receives its game key, game code, balance and points in handleState.
     */
    private ProtocolScreen protocolScreen;
    private HighScoreDialog highScoresScreen;
    
    
    
    public BlackJackTrainer() {
        GameApp.midlet = this;
    }
    
    /**
     * Initializes essential game varibles to default empty(zero) values
     * and sets up the starting money.
     */
    public void initGame() {
        // The mode screens are cleared here and only rebuilt by createScreens, so they stay null
        // between the two calls.
        super.initGame();
        cardCounterState = null;
        strategyState = null;
        blackjackState = null;
        // Rows are the five blackjack levels (levelBlackjackItem.index) and columns are buy-in
        // options 0 to 3. Option 4 is handled in resolveState as buying in with the whole balance.
        // Values are in tenths: row 1, column 2 holds 2000, which is shown as 200.0.
        buyInTable = new int[][]{{50, 100, 200, 400}, {500, 1000, 2000, 4000},
        {1250, 2500, 5000, 10000}, {2500, 5000, 10000, 20000},
        {5000, 10000, 20000, 40000}};
        fromStrategyMenu = false;
        
        try {
            new GameResources(this);
            // The MONEY property is given in whole chips and is multiplied by 10 to match the
            // stored tenths, so "150" stores 1500. A value that will not parse is only printed,
            // and the check below then decides.
            String money = getAppProperty("MONEY");
            if (money != null && money.length() > 0) {
                try {
                    GameCore.putInt("money", Integer.parseInt(money) * 10);
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
            // A new player with no stored balance starts at 2000, which is shown as 200.0.
            if (!GameCore.hasKey("money")) {
                GameCore.putInt("money", 2000);
            }
        } catch (IOException ex) {
            // An IOException from loading the resources skips all money setup and is only logged.
            ErrorLog.log(ex.toString());
        }
    }
    
    /**
     * Builds a menu panel with id 'id' having menu item STAY with
     * action 'stayCase' and item NEW GAME with action 'newCase'
     */
    public final void buildMenu(String id, boolean gameOver, String newCase, String stayCase) {
        // Rebuilds the soft menu from scratch each time. STAY appears only while the game is not
        // over, and the sound entry appears only when sound is supported.
        MenuPanel menuPanel = (MenuPanel) GameCore.findPanel(id);
        menuPanel.clear();
        if (!gameOver) {
            menuPanel.addButton(stayCase, "STAY");
        }
        // NEW GAME is left out of the tournament menu, whose new-game state is
        // STATE_START_BLACKJACK.
        if (!"STATE_START_BLACKJACK".equals(newCase)) {
            menuPanel.addButton(newCase, "NEW GAME");
        }
        // Both entries lead to GO_WAP, which resolveState turns into STATE_CANT_GO_WAP.
        menuPanel.addButton("GO_WAP", "CASH GAMES");
        menuPanel.addButton("GO_WAP", "{10 FREE");
        if ("STATE_SOFT_MENU_STRATEGY".equals(id)) {
            menuPanel.addButton("STATE_STRATEGY_TABLE", "STRATEGY");
        }
        if (GameCore.isSoundSupported()) {
            if (GameCore.getInt("sound") == 0) {
                menuPanel.addButton("STATE_CHANGE_SOUND", "SOUND ON");
            } else {
                menuPanel.addButton("STATE_CHANGE_SOUND", "SOUND OFF");
            }
        }
        menuPanel.addButton("MainMenu", "MAIN MENU");
    }
    
    /**
     * Performs the state activation operations of this game.
     */
    public final void handleState(String state) {
        // saves registration parameters
        if (GameCore.getCurrentState().equals("STATE_REGISTRATION")) {
            // This runs while the current state is still registration, so values edited there are
            // stored before the new state is handled.
            GameResources.saveMenuItems();
        }
        
        // A start state begins a new round in its mode. A soft-menu state rebuilds its menu using
        // that mode's game-over flag.
        if (state.equals("STATE_START_CARD_COUNTER")) {
            cardCounterState.beginRound();
        } else if (state.equals("STATE_START_STRATEGY")) {
            strategyState.beginRound();
        } else if (state.equals("STATE_START_BLACKJACK")) {
            blackjackState.beginRound();
        } else if ("STATE_SOFT_MENU_CARD_COUNTER".equals(state)) {
            buildMenu(state, GameResources.isCardCounterOver, "STATE_START_CARD_COUNTER", "STATE_RETURN_CARD_COUNTER");
        } else if ("STATE_SOFT_MENU_STRATEGY".equals(state)) {
            buildMenu(state, GameResources.isStrategyOver, "STATE_START_STRATEGY", "STATE_RETURN_STRATEGY");
        } else if ("STATE_SOFT_MENU_BLACK_JACK".equals(state)) {
            buildMenu(state, GameResources.isTournamentOver, "STATE_START_BLACKJACK", "STATE_RETURN_BLACKJACK");
        } else if (state.equals("STATE_HIGH_SCORES")) {
            getHighScoresScreen().descriptionText = "See scores.example website for rankings.";
            getHighScoresScreen().columnCount = 5;
            getHighScoresScreen().heading = "Best Scores";
            // The score key, title and protocol key follow gameTypeItem.index: 0 card counting, 1
            // strategy, 2 tournament, and 3 balance, which uses one column and its own heading.
            // Any other index keeps the previous key and title.
            switch (GameResources.gameTypeItem.index) {
                case 0 :
                    getHighScoresScreen().scoreKey = "cardcounting";
                    getHighScoresScreen().title = "CARD COUNTING";
                    protocolScreen.gameKey = "cardcounting";
                    break;
                case 1 :
                    getHighScoresScreen().scoreKey = "strategy";
                    getHighScoresScreen().title = "STRATEGY";
                    protocolScreen.gameKey = "strategy";
                    break;
                case 2 :
                    getHighScoresScreen().scoreKey = "blackjack";
                    getHighScoresScreen().title = "TOURNAMENT";
                    protocolScreen.gameKey = "blackjack";
                    break;
                case 3 :
                    getHighScoresScreen().heading = "Your Max Balance";
                    getHighScoresScreen().scoreKey = "bjbalance";
                    getHighScoresScreen().title = "BALANCE";
                    getHighScoresScreen().columnCount = 1;
                    protocolScreen.gameKey = "bjbalance";
                    break;
                default :
                    // nothing todo
            }
        } else if (state.equals("RegistrationProtocol")) {
            String gameKey;
            // An unknown game type throws, even though default is listed first, because Java only
            // takes default for unmatched values. Types 2 and 3 also point the high-score screen
            // at their key. The protocol screen then gets the value stored under that key and the
            // publishable score.
            switch (GameResources.gameTypeItem.index) {
                default :
                    throw new IllegalStateException("no such game type");
                case 0 :
                    gameKey = "cardcounting";
                    protocolScreen.gameCode = "cct";
                    break;
                case 1 :
                    gameKey = "strategy";
                    protocolScreen.gameCode = "bst";
                    break;
                case 2 :
                    getHighScoresScreen().scoreKey = gameKey = "blackjack";
                    protocolScreen.gameCode = "bjt";
                    break;
                case 3 :
                    getHighScoresScreen().scoreKey = gameKey = "bjbalance";
                    protocolScreen.gameCode = "bjb";
                    break;
            }
            protocolScreen.gameKey = gameKey;
            protocolScreen.balance = GameCore.getInt(gameKey);
            protocolScreen.points = getPublishableScore();
        } else if (state.equals("STATE_REGISTRATION")) {
            loadCredentials();
        }
    }
    
    /**
     * Reads only the final character. "STATE_SET_BUY_IN_3" gives 3, "STATE_SET_LEVEL_BJ" gives -1,
     * and "X_12" gives 2. An empty string throws StringIndexOutOfBoundsException.
     */
    private static int lastDigit(String state) {
        char c = state.charAt(state.length() - 1);
        if (c >= '0' && c <= '9') {
            return Integer.parseInt(String.valueOf(c));
        } else {
            return -1;
        }
    }
    
    /**
     * On a match, meaning the state starts with the prefix and ends in a digit, the digit is
     * stored as the panel's index and whatToReturn is returned. Otherwise the result is null and
     * the panel is left alone. When whatToReturn is null the index is still set, but the caller
     * sees no match.
     */
    private String matchLevel(String whatToReturn, String state, String keyToMatch, CyclingTextPanel toSetTo) {
        if (!state.startsWith(keyToMatch)) {
            return null;
        }
        int lastDigit = lastDigit(state);
        if (lastDigit != -1) {
            toSetTo.index = lastDigit;
            return whatToReturn;
        }
        return null;
    }
    
    /**
     * Resolves the next state, applying this game's transitions before the base class does.
     */
    public final String resolveState(String current, String next) {
        String resolved;
        
        if ("STATE_CHANGE_SOUND".equals(next)) {
            // Flips the stored value between 0 and 1 and switches sound on when the new value is
            // 0. Setting next to current keeps the player on the same screen.
            GameCore.putInt("sound", GameCore.getInt("sound") == 0 ? 1 : 0);
            GameCore.setSoundOn(GameCore.getInt("sound") == 0);
            next = current;
        }
        
        // Going from any splash to the main menu is redirected to the package intro, and no later
        // rule runs.
        if ("MainMenu".equals(next) && current.startsWith("Splash")) {
            // force splash
            return "STATE_GAME_PACKAGE_INTRO";
        }
        if (current.equals("STATE_SOFT_MENU_BLACK_JACK") && "MainMenu".equals(next)) {
            // Leaving the tournament soft menu for the main menu resets the blackjack mode.
            blackjackState.reset();
        }
        if (next.equals("STATE_PUBLISH_SCORE")) {
            // A zero score cannot be published, so the player is shown STATE_CANT_PUBLISH instead
            // of the registration protocol.
            next = getPublishableScore() == 0 ? "STATE_CANT_PUBLISH" : "RegistrationProtocol";
        }
        if (next.equals("STATE_SHOW_MY_MONEY")) {
            int money = GameCore.getInt("money");
            // The message is built before the screen appears. For example, money 2000 gives "Your
            // tournament balance is 200.0.".
            myChipsScreen.setMessage(new StringBuffer().append("Your tournament balance is ").append(formatChips(money)).append(".").toString());
        }
        if (current.equals("STATE_GAME_CARD_COUNTER") || current.equals("STATE_GAME_BLACKJACK")) {
            // saves user defined settings while playing
            GameResources.saveMenuItems();
        }
        
        // switch level
        resolved = matchLevel("STATE_START_CARD_COUNTER", next, "STATE_START_CARD_COUNTER_", GameResources.levelCardCounterItem);
        // Level suffixes are resolved in this order. STATE_START_CARD_COUNTER_2 sets
        // levelCardCounterItem to 2 and becomes STATE_START_CARD_COUNTER.
        if (resolved != null) {
            next = resolved;
        }
        // STATE_GAME_STRATEGY_1 sets houseItem to 1 and starts a strategy round.
        resolved = matchLevel("STATE_START_STRATEGY", next, "STATE_GAME_STRATEGY_", GameResources.houseItem);
        if (resolved != null) {
            next = resolved;
        }
        // STATE_START_BLACKJACK_3 sets houseItem to 3 and becomes STATE_SET_LEVEL_BJ, which ends
        // in a letter and so does not match the next call.
        resolved = matchLevel("STATE_SET_LEVEL_BJ", next, "STATE_START_BLACKJACK_", GameResources.houseItem);
        if (resolved != null) {
            next = resolved;
        }
        // The level digit is stored, but next keeps its suffixed name (for example
        // STATE_SET_LEVEL_1) for the later stages.
        resolved = matchLevel(null, next, "STATE_SET_LEVEL_", GameResources.levelBlackjackItem);
        if (resolved != null) {
            next = resolved;
        }
        // STATE_GAME_TABLE_n opens the strategy chart for house n.
        resolved = matchLevel("STATE_STRATEGY_TABLE", next, "STATE_GAME_TABLE_", GameResources.houseItem);
        if (resolved != null) {            
            next = resolved;
        }
        if ("STATE_STRATEGY_TABLE".equals(next)) {
            // The message carries the house index: house 2 gives "###TABLE2###".
            strategyTableScreen.setMessage(new StringBuffer().append("###TABLE").append(GameResources.houseItem.index).append("###").toString());
            fromStrategyMenu = "STATE_SOFT_MENU_STRATEGY".equals(current);
        }
        // Leaving a chart that was opened from the strategy soft menu overrides the requested
        // state with a return to the running round.
        if ("STATE_STRATEGY_TABLE".equals(current) && fromStrategyMenu) {
            next = "STATE_RETURN_STRATEGY";
        }
        // set buyIn level and pass the data to blackjack game
        String newNext = matchLevel("STATE_START_BLACKJACK", next, "STATE_SET_BUY_IN_", GameResources.buyInBlackjackItem);
        int digit = lastDigit(next);
        // STATE_SET_BUY_IN_n stores n in buyInBlackjackItem. If the buy-in is accepted, the state
        // becomes STATE_START_BLACKJACK with the stake in balanceBJ. "money" itself is not changed
        // here.
        if (newNext != null && digit != -1) {
            next = newNext;            
            int balance = GameCore.getInt("money");
            int level = GameResources.levelBlackjackItem.index;
            // Option 4 stakes the whole balance if that covers the level's minimum bet. If the
            // minimum were 500 and the balance 300, the player gets the dialog "You can't buy in
            // for 30.0 as minimum bet is 50.0 chips.".
            if (digit == 4) {
                int min = BlackjackState.betLimits[level][0];
                if (min > balance) {
                    next = "STATE_NO_MONEYDIALOG";
                    noMoneyDialog.setMessage(new StringBuffer().append("You can\'t buy in for ").append(formatChips(balance)).append(" as minimum bet is ").append(formatChips(min)).append(" chips.").toString());
                } else {
                    GameCore.putInt("balanceBJ", balance);
                }
            } else {
                // Fixed options need the table stake. At level 1, option 2 costs 2000: a balance
                // of 1500 shows "You can't buy in for 200.0 as you only have 150.0 chips.", while
                // a balance of 2500 stores 2000 in balanceBJ.
                int maxBuyIn = buyInTable[level][digit];
                if (maxBuyIn > balance) {
                    next = "STATE_NO_MONEYDIALOG";
                    noMoneyDialog.setMessage(new StringBuffer().append("You can\'t buy in for ").append(formatChips(maxBuyIn)).append(" as you only have ").append(formatChips(balance)).append(" chips.").toString());
                } else {
                    GameCore.putInt("balanceBJ", maxBuyIn);
                }
            }
        }

        // saves new state's parameters from menu
        GameResources.saveMenuItems();

        // The modes are asked in a fixed order: card counter, then strategy, then blackjack. The
        // first non-null answer wins and the later modes are not consulted.
        resolved = cardCounterState.resolveState(current, next);
        if (resolved == null) {
            resolved = strategyState.resolveState(current, next);
        }
        if (resolved == null) {
            resolved = blackjackState.resolveState(current, next);
        }
        if (resolved != null) {
            next = resolved;
        }
        // This check runs after the modes, so a GO_WAP coming from a mode is redirected too.
        if ("GO_WAP".equals(next)) {
            next = "STATE_CANT_GO_WAP";
        }
        
        // The base class applies its own transitions last, to the state as rewritten here.
        return super.resolveState(current, next);
    }
    
    /**
     * Restores the menu settings when a state is left.
     */
    public final void onStateExit(String current) {
        // Menu values are reloaded from what saveMenuItems last stored. Leaving registration also
        // refreshes the credential boxes and labels from storage.
        GameResources.loadMenuItems();
        if (current.equals("STATE_REGISTRATION")) {
            loadCredentials();
        }
    }
    
    /**
     * Creates the game modes, dialogs and splash screens.
     */
    public final void createScreens() {
        // The three mode objects and the dialogs are created here. Nearly every later resolveState
        // and getScreen call depends on them.
        protocolScreen = new ProtocolScreen();
        cardCounterState = new CardCounterScreen();
        strategyState = new StrategyTutorialState();
        blackjackState = new BlackjackState();
        // The no-money dialog is three quarters of the screen height and sizes its height
        // automatically.
        noMoneyDialog = new OptionDialog("STATE_SET_LEVEL_BJ", "Not Enough Chips", getWidth(), getHeight() - getHeight() / 4);
        noMoneyDialog.setAutoHeight(true);
        myChipsScreen = new OptionDialog("MainMenu", "My Chips", getWidth(), getHeight(), "", false);
        myChipsScreen.setAutoHeight(true);
        strategyTableScreen = new OptionDialog("STATE_GAME_STRATEGY", "Table", getWidth(), getHeight(), "", false);
        // splashes...
        GameCore.addSplash(new SplashScreen("cecureSplash", 1500));
        GameCore.addSplash(new SplashScreen("BrandSplash", 1500));
        showSplash("signupBonusSplash", "background1.mid", 2500);
        linkLoader.loadResource("/links.txt");
        // Screens of 128×128 or smaller are flagged for a reduced player layout.
        GameResources.isReducedPlayers = getWidth() <= 128 && getHeight() <= 128;
    }
    
    public static String formatChips(int chips) {
        // Converts tenths to one decimal place: 2505 gives "250.5" and 7 gives "0.7".
        return new StringBuffer().append(Integer.toString(chips / 10)).append(".").append(Integer.toString(chips % 10)).toString();
    }
    
    /**
     * 0 - card counting
     * 1 - strategy
     * 2 - blackjack game
     * 3 - blackjack balance
     */
    public static void publishScore(int gameType, int score) {
        // Uses the same storage keys as the high-score screen. An index outside 0 to 3 throws.
        switch (gameType) {
            case 0 :
                GameCore.publish("cardcounting", score);
                break;
            case 1 :
                GameCore.publish("strategy", score);
                break;
            case 2 :
                GameCore.publish("blackjack", score);
                break;
            case 3 :
                GameCore.publish("bjbalance", score);
                break;
            default :
                throw new IllegalStateException("non such game type to publish");
        }
    }
    
    public static int getPublishableScore() {
        // Returns 0 until the game-type menu item exists. After that it returns the stored score
        // for the selected type, defaulting to 0.
        if (GameResources.gameTypeItem == null) {
            return 0;
        }
        switch (GameResources.gameTypeItem.index) {
            case 0 :
                return GameCore.getScore("cardcounting", 0);
            case 1 :
                return GameCore.getScore("strategy", 0);
            case 2 :
                return GameCore.getScore("blackjack", 0);
            case 3 :
                return GameCore.getScore("bjbalance", 0);
            default :
                throw new IllegalStateException("non such game type to publish");
        }
    }
    
    public final void saveCredentials() {
        // The text box currently on display decides which value is stored. Any other displayable
        // counts as the password box. The reload then updates the menu labels.
        if (Display.getDisplay(this).getCurrent() == GameResources.nickNameBox) {
            GameCore.putString("userName", GameResources.nickNameBox.getString());
        } else {
            GameCore.putString("userPassword", GameResources.passwordBox.getString());
        }
        loadCredentials();
    }
    
    private static void loadCredentials() {
        String userName = GameCore.getString("userName");
        GameResources.nickNameBox.setString(userName);
        // Names longer than 8 characters are shown as their first five plus "...", so "abcdefghij"
        // becomes "abcde...". A set password is shown only as "***".
        String nickName = userName.length() <= 8 ? userName : new StringBuffer().append(userName.substring(0, 5)).append("...").toString();
        GameResources.nickNameInput.label = nickName;
        String password = GameCore.getString("userPassword");
        GameResources.passwordBox.setString(password);
        GameResources.passwordInput.label = password.length() == 0 ? "" : "***";
    }
    
    private static void setupCredentialForms() {
        // Gives both text boxes a title and OK and Cancel commands. getScreen calls this only
        // while nickNameInput is still null.
        GameResources.nickNameBox.setTitle("Please enter nick name");
        GameResources.nickNameBox.addCommand(new Command("Ok", Command.OK, 0));
        GameResources.nickNameBox.addCommand(new Command("Cancel", Command.CANCEL, 0));

        GameResources.passwordBox.setTitle("Please enter password");
        GameResources.passwordBox.addCommand(new Command("Ok", Command.OK, 0));
        GameResources.passwordBox.addCommand(new Command("Cancel", Command.CANCEL, 0));
    }
    
    /*
     * Returns the screen for the passed state, preparing the main menu
     * and the registration forms on the way.
     */
    public final BaseScreen2 getScreen(final String state) {
        // The shared menu look is set up each time the main menu is requested. Screens 128 pixels
        // wide or narrower use the white font for titles.
        if (state.equals("MainMenu")) {
            MenuScreen.setLoadingEnabled(false);
            MenuScreen.setListTop(GameResources.menuTop);
            MenuScreen.setTitleFont(GameCore.getFont("menuFont"));
            if (GameCore.getWidth() <= 128) {
                MenuScreen.setTitleFont(GameCore.getFont("whiteFont"));
            }
            MenuScreen.setItemFont(GameCore.getFont("whiteFont"));
            MenuScreen.setTitleY(GameResources.menuTitleY);
            MenuScreen.setListBottom(GameResources.descriptionY);
            MenuScreen.setItemImage(GameResources.getCoverElementsImage());
            BlackjackTable.loadNpcNames();
        }
 
        if (state.equals("STATE_REGISTRATION") && GameResources.nickNameInput == null) {
            setupCredentialForms();
        }

        // GameResources gets the first chance to supply a screen. Each mode object serves both its
        // start and return states, so returning resumes the same round.
        BaseScreen2 menuScreen = GameResources.createScreen(state);
        if (menuScreen != null) {
            return menuScreen;
        }
        if (state.equals("STATE_START_CARD_COUNTER") || state.equals("STATE_RETURN_CARD_COUNTER")) {
            return cardCounterState;
        }
        if (state.equals("STATE_START_STRATEGY") || state.equals("STATE_RETURN_STRATEGY")) {
            return strategyState;
        }
        if (state.equals("STATE_START_BLACKJACK") || state.equals("STATE_RETURN_BLACKJACK")) {
            return blackjackState;
        }
        if (state.equals("STATE_NO_MONEYDIALOG")) {
            return noMoneyDialog;
        }
        if (state.equals("STATE_SHOW_MY_MONEY")) {
            return myChipsScreen;
        }
        if (state.equals("STATE_STRATEGY_TABLE")) {
            return strategyTableScreen;
        }
        if (state.equals("RegistrationProtocol")) {
            return protocolScreen;
        }
        if (state.equals("STATE_HIGH_SCORES")) {
            return getHighScoresScreen();
        }
        return super.getScreen(state);
    }
    
    private HighScoreDialog getHighScoresScreen() {
        // Created on first use at five sixths of the width and two thirds of the canvas height.
        if (highScoresScreen == null) {
            highScoresScreen = new HighScoreDialog("STATE_REGISTRATION", "STATE_START_GAME", (getWidth() * 5) / 6, (getCanvas().getHeight() * 2) / 3);
            highScoresScreen.setDescriptionFont("blackFont");
        }
        return highScoresScreen;
    }
    
    public final int getChartHeight(String line) {
        // The line argument is not used. 45 rows covers one heading row, 36 strategy rows, a blank
        // row, the "Legend:" row, four legend entries and two Double entries.
        return 45 * (GameResources.getMenuFont().height + 2);
    }
    
    private static void drawCell(Graphics g, int color, int x, int y, int w, int h, int clipX, int clipY, int clipWidth, int clipHeight) {
        // The left and top edges are moved inside the clip, and the width and height are trimmed
        // at the right and bottom edges. The cell is then filled and outlined in black.
        if (x < clipX) {
            x = clipX;
        }
        if (y < clipY) {
            y = clipY;
        }
        if (x + w > clipX + clipWidth) {
            w = clipX + clipWidth - x;
        }
        if (y + h > clipY + clipHeight) {
            h = clipY + clipHeight - y;
        }
        
        g.setColor(color);
        g.fillRect(x, y, w, h);
        g.setColor(0, 0, 0);
        g.drawRect(x, y, w, h);
    }
    
    private static int hintColor(byte hint) {
        int color;
        // Maps move codes 0 to 7 to fill colours. Any other code throws.
        switch (hint) {
            case 0 :
                color = 0xff009900;
                break;
            case 1 :
                color = 0xffcc0000;
                break;
            case 2 :
                color = 0xff00cccc;
                break;
            case 3 :
                color = 0xff003366;
                break;
            case 4 :
                color = 0xffffff99;
                break;
            case 5 :
                color = 0x00000;
                break;
            case 6 :
                color = 0x00000;
                break;
            case 7 :
                color = 0x0000;
                break;
            default :
                throw new IllegalArgumentException(new StringBuffer().append("hint move '").append(hint).append("' is invalid").toString());
        }
        return color;
    }
    
    private static String hintText(byte hint) {
        String string;
        // Maps the same move codes to legend text. Any other code throws.
        switch (hint) {
            case 0 :
                string = "Hit";
                break;
            case 1 :
                string = "Stand";
                break;
            case 2 :
                string = "Double";
                break;
            case 3 :
                string = "Split";
                break;
            case 4 :
                string = "Surrender";
                break;
            case 5 :
                string = "Decline";
                break;
            case 6 :
                string = "Insurance";
                break;
            case 7 :
                string = "Even Money";
                break;
            default :
                throw new IllegalArgumentException(new StringBuffer().append("hint move '").append(hint).append("' is invalid").toString());
        }
        return string;
    }
    
    /**
     * Draws strategy chart.
     */
    public final void drawStrategyChart(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
        BitmapFont font = GameResources.getMenuFont();
        // Loads the strategy for the selected house before any cell is read.
        GameResources.loadStrategy((byte) GameResources.houseItem.index);
        int cellH = font.height + 2;
        int indent = font.textWidth("W,W");
        int cellW = font.textWidth("W");
        
        // draw horizontal heading on top of table
        int tableX = x + clipWidth / 2 - (indent + cellW * 10) / 2;
        // The table is centred in the clip width using its total width of indent plus ten cells.
        // With clipWidth 176, indent 20 and cellW 8, tableX is x + 88 − 50 = x + 38. Column
        // headings follow the order of cardRanks.
        for (int i = 0; i < 10; i++) {
            drawCell(g, 0xffffff00, tableX + i * cellW + indent, y, cellW, cellH, clipX, clipY, clipWidth, clipHeight);
            font.drawCharClipped(g, cardRanks[i], tableX + i * cellW + indent + cellW / 2, y + cellH / 2, Graphics.HCENTER | Graphics.VCENTER, clipX, clipY, clipWidth, clipHeight);
        }
        
        // draws vertical heading on left and the strategy table itself
        int col;
        int cellX = 0;
        int cellY = 0;
        // Row i sits at y + (i + 1) * cellH, below the heading row, and its label fills the indent
        // column.
        for (int i = 0; i < 36; i++) {
            cellY = y + (i + 1) * cellH;
            drawCell(g, 0xffffffff, tableX, cellY, indent, cellH, clipX, clipY, clipWidth, clipHeight);
            font.drawStringClipped(g, GameResources.rowNames[i], tableX + indent / 2, cellY + cellH / 2, Graphics.HCENTER | Graphics.VCENTER, clipX, clipY, clipWidth, clipHeight);

            for (col = 0; col < 10; col++) {
                cellX = tableX + col * cellW + indent;
                cellY = y + (i + 1) * cellH;                
                
                byte move = GameResources.getLeftMove(i, col);
                drawCell(g, hintColor(move), cellX, cellY, cellW, cellH, clipX, clipY, clipWidth, clipHeight);
                char drawMove = GameResources.moveToChar(move);
                
                byte alternativeFlag = GameResources.getAlternativeFlag(i, col);
                // Double cells with alternative flag 1 are drawn as 'X', matching the second
                // Double entry in the legend.
                if (alternativeFlag == 1 && move == 2) {
                    // marked cell, shown as 'X' in the legend
                    drawMove = 'X';
                }
                
                font.drawCharClipped(g, drawMove, cellX + cellW / 2, cellY + cellH / 2, Graphics.HCENTER | Graphics.VCENTER, clipX, clipY, clipWidth, clipHeight);
            }
        }
        BitmapFont status = GameResources.getWhiteFont();
        // draw hint legend below the table
        cellY += cellH * 2;
        // The legend starts two rows below the last strategy row.
        font.drawStringClipped(g, "Legend:", x + clipWidth / 2, cellY + cellH / 2, Graphics.HCENTER | Graphics.VCENTER, clipX, clipY, clipWidth, clipHeight);
        // Codes 0, 1, 3 and 4 are listed here. Code 2 is skipped so that it can be drawn twice
        // below, once with its own character and once as 'X'.
        for (byte i = 0; i < 5; i++) {
            if (i != 2) {
                cellY += cellH;
                drawCell(g, hintColor(i), x, cellY, cellW, cellH, clipX, clipY, clipWidth, clipHeight);
                font.drawCharClipped(g, GameResources.moveToChar(i), x + cellW / 2, cellY + cellH / 2, Graphics.HCENTER | Graphics.VCENTER, clipX, clipY, clipWidth, clipHeight);
                status.drawStringClipped(g, hintText(i), x + indent, cellY + cellH / 2, Graphics.VCENTER, clipX, clipY, clipWidth, clipHeight);
            }
        }
        cellY += cellH;
        byte hint = 2;
        drawCell(g, hintColor(hint), x, cellY, cellW, cellH, clipX, clipY, clipWidth, clipHeight);
        font.drawCharClipped(g, GameResources.moveToChar(hint), x + cellW / 2, cellY + cellH / 2, Graphics.HCENTER | Graphics.VCENTER, clipX, clipY, clipWidth, clipHeight);
        status.drawStringClipped(g, "Double (hit if not allowed)", x + indent, cellY + cellH / 2, Graphics.VCENTER, clipX, clipY, clipWidth, clipHeight);
        cellY += cellH;
        drawCell(g, hintColor(hint), x, cellY, cellW, cellH, clipX, clipY, clipWidth, clipHeight);
        font.drawCharClipped(g, 'X', x + cellW / 2, cellY + cellH / 2, Graphics.HCENTER | Graphics.VCENTER, clipX, clipY, clipWidth, clipHeight);
        status.drawStringClipped(g, "Double (stand if not allowed)", x + indent, cellY + cellH / 2, Graphics.VCENTER, clipX, clipY, clipWidth, clipHeight);
    }
    
    public void startApp() {
        // Starting the shared runner is all this midlet does on start.
        GameApp.runner.start();
    }
    
    public void destroyApp(boolean unconditional) {
        // The base class is shut down before the shared GameApp resources are released.
        super.destroyApp(unconditional);
        GameApp.release();
    }

    
    
    
}
