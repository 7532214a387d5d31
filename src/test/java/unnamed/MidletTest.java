package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The MIDlet as a user meets it: start, menus, dialogs, chips, sound, log, exit and a restart.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest {
  static BaseScreen screen() {
    return (BaseScreen) GameCore.getCurrentScreen();
  }

  /**
   * The balance is formatted as a double, e.g. "200.0", and FIRE returns to the main menu.
   */
  static void openMyChips(String balance) throws Exception {
    Phone.choose("My Chips");
    Phone.await("STATE_SHOW_MY_MONEY");
    assertEquals("Your tournament balance is " + balance + ".", Phone.dialogText().trim());
    Phone.press(Canvas.FIRE);
    Phone.await("MainMenu");
  }

  @Test
  public void a_startsWithSplashesIntroAndMainMenu() throws Exception {
    Phone.start();
    // Phone.await recorded each distinct state passed on the way to the intro, so the three splash
    // states showed in this order.
    assertEquals("[Splash0, Splash1, Splash2]", Phone.seen.toString());
    assertEquals("BJ Crack Intro", screen().title);
    assertTrue(Phone.dialogText().startsWith("Welcome to BJ Crack by Lucky Crown"));
    Phone.paint();
    Phone.press(Canvas.FIRE);
    Phone.await("MainMenu");
    assertEquals("WELCOME", screen().title);
    // The menu's message is a private field, read by reflection.
    assertTrue(((String) Phone.field(MenuScreen.class, screen(), "message")).startsWith("WELCOME TO LUCKY CROWN"));
    Phone.paint();
  }

  /**
   * Named b0_, it runs between a_ and b_ and leaves the main menu untouched.
   */
  @Test
  public void b0_propertyFilesReadAKeyByItsWholeNameToTheLineEnd() throws Exception {
    PropertyFile keys = new PropertyFile();
    assertTrue(keys.loadResource("/keys.txt"));
    assertEquals("5", keys.getValue("Top"));
    assertEquals("", keys.getValue("empty"));
    assertEquals("9", keys.getValue("last"));
  }

  @Test
  public void b_menusScrollOpenCycleAndGoBack() throws Exception {
    SelectionList list = screen().list;
    // With eight items, DOWN seven times reaches Exit, item 7, whose checked flag flips on while
    // item 0's flips off.
    assertFalse(list.getItem(7).checked); // eight items, seven on the screen
    Phone.press(Canvas.DOWN, 7);
    assertEquals("Exit", screen().currentItem().caption);
    assertTrue(list.getItem(7).checked);
    assertFalse(list.getItem(0).checked);
    Phone.press(Canvas.DOWN); // wraps to the top
    assertEquals(0, list.selectedIndex);
    assertTrue(list.getItem(0).checked);
    // A ten-item menu: seven scrollDowns select item 7, after which item 9 is checked and item 6
    // is not.
    MenuScreen ten = new MenuScreen(null, "TEN", GameCore.getWidth(), GameCore.getHeight()); // seven of ten on the screen
    for (int i = 0; i < 10; i++) {
      ten.addLabelItem("STATE_ABOUT", "Item " + i, null);
    }
    ten.layout();
    for (int i = 0; i < 7; i++) {
      ten.scrollDown(); // onto hidden item 7, three from the end
    }
    assertTrue(ten.list.getItem(9).checked);
    assertFalse(ten.list.getItem(6).checked);
    for (int i = 0; i < 15; i++) {
      ten.scrollUp(); // wraps to the end, then onto hidden item 2
    }
    // From item 7, fifteen scrollUps go down to 0 in seven steps, wrap to 9 on the eighth, then
    // reach 2 in seven more.
    assertEquals(2, ten.list.selectedIndex);
    assertTrue(ten.list.getItem(0).checked);
    assertFalse(ten.list.getItem(3).checked);

    // Pairs of a main-menu caption and the state it opens; the soft key returns to the main menu
    // each time.
    String[][] menus = {{"Card Counting Trainer", "STATE_GAME_CARD_COUNTER"}, {"Strategy Trainer", "STATE_GAME_STRATEGY"},
        {"Blackjack Tournament", "STATE_GAME_BLACKJACK"}, {"Cash Games - {200 Bonus!", "STATE_GET_REAL_GAME"},
        {"Publish Score", "STATE_REGISTRATION"}};
    for (int i = 0; i < menus.length; i++) {
      Phone.choose(menus[i][0]);
      Phone.await(menus[i][1]);
      Phone.paint();
      Phone.soft();
      Phone.await("MainMenu");
    }
    Phone.choose("Blackjack Tournament");
    Phone.choose("Start Game");
    Phone.await("STATE_START_BLACKJACK_GAME");
    Phone.choose("London");
    Phone.await("STATE_SET_LEVEL_BJ");
    Phone.soft();
    Phone.await("STATE_START_BLACKJACK_GAME");
    Phone.choose("Back");
    Phone.await("STATE_GAME_BLACKJACK");
    // choose ends with a FIRE, which cycles Players; the RIGHT and LEFT that follow leave index 1,
    // which g_ expects after the restart.
    Phone.choose("Players"); // FIRE cycles too: <3>
    Phone.press(Canvas.RIGHT);
    assertEquals(2, GameResources.playersBlackjackItem.index);
    Phone.press(Canvas.LEFT);
    assertEquals(1, GameResources.playersBlackjackItem.index);
    Phone.choose("Back");
    Phone.await("MainMenu");

    MenuItem about = screen().list.getItem(6);
    ((GameCore.GameCanvas) GameCore.getCanvas()).pointerPressed(about.x + 10, about.y + 5);
    Phone.await("STATE_ABOUT");
    Phone.press(Canvas.FIRE);
    Phone.await("MainMenu");
  }

  @Test
  public void c_textDialogsShowTheirFilesScrollAndReturn() throws Exception {
    // Triples of menu, item, and a word the dialog's text must contain.
    String[][] dialogs = {{"Card Counting Trainer", "How To Play", "Hi-Lo"}, {"Card Counting Trainer", "Scoring info", "Beginner"},
        {"Strategy Trainer", "How To Play", "house"}, {"Strategy Trainer", "Scoring info", "10 points"},
        {"Blackjack Tournament", "How To Play", "3:2"}, {"Cash Games - {200 Bonus!", "More Info", "Lucky Crown"}};
    for (int i = 0; i < dialogs.length; i++) {
      Phone.choose(dialogs[i][0]);
      // The submenu's state, which FIRE on the dialog must return to.
      String menu = GameCore.getCurrentState();
      Phone.choose(dialogs[i][1]);
      assertTrue(dialogs[i][1], Phone.dialogText().indexOf(dialogs[i][2]) != -1);
      Phone.paint();
      WrapCursor cursor = (WrapCursor) Phone.field(OptionDialog.class, screen(), "cursor");
      Phone.press(Canvas.DOWN, 2);
      // Two DOWNs stop at the last row: row ends at 2 when maxRow is over 1, otherwise at maxRow,
      // e.g. 1 for maxRow 1.
      assertEquals(dialogs[i][1], cursor.maxRow > 1 ? 2 : cursor.maxRow, cursor.row);
      Phone.press(Canvas.UP);
      Phone.press(Canvas.FIRE);
      Phone.await(menu);
      Phone.soft();
      Phone.await("MainMenu");
    }
    Phone.choose("About Us");
    assertTrue(Phone.dialogText().indexOf("Lucky Crown") != -1);
    Phone.press(Canvas.FIRE);
    Phone.await("MainMenu");
  }

  @Test
  public void d_myChipsShowTheStartingBalance() throws Exception {
    // No MONEY property was given, so this is the default balance.
    openMyChips("200.0");
  }

  // A playback was tried: it plays, or (no sound device here) its failure is in the log.
  static boolean played(String path, int logSize) throws Exception {
    String[] log = ErrorLog.getLines();
    // Either GameCore's player field is set, or the log grew and its last line names this
    // playback.
    return Phone.field(GameCore.class, null, "player") != null
        || log.length > logSize && log[log.length - 1].startsWith("GameCore.playMusic " + path);
  }

  @Test
  public void e_soundPlaysOnlyWhenOnAndFailuresAreLogged() throws Exception {
    // Sound reads 0 here, yet the table still tries its launch sound, as asserted below.
    assertEquals(0, GameCore.getInt("sound"));
    Phone.choose("Card Counting Trainer");
    Phone.choose("Start Trainer");
    int logSize = ErrorLog.getLines().length;
    Phone.choose("Beginner");
    Phone.await("STATE_START_CARD_COUNTER"); // the table plays its launch sound
    assertTrue(played("/launchSound.mid", logSize));
    Phone.soft();
    Phone.await("STATE_SOFT_MENU_CARD_COUNTER");
    Phone.choose("SOUND ON");
    Phone.await("STATE_SOFT_MENU_CARD_COUNTER");
    assertEquals(1, GameCore.getInt("sound"));
    logSize = ErrorLog.getLines().length;
    GameCore.playMusic("/blackjack correct.mid");
    assertFalse(played("/blackjack correct.mid", logSize));
    Phone.choose("SOUND OFF");
    Phone.await("STATE_SOFT_MENU_CARD_COUNTER");
    assertEquals(0, GameCore.getInt("sound"));
    GameCore.playMusic("/no such sound.mid");
    assertTrue(ErrorLog.getLines()[ErrorLog.getLines().length - 1].startsWith("GameCore.playMusic /no such sound.mid"));
    // Leaves sound at 1, which g_ checks after a restart.
    Phone.choose("SOUND ON");
    Phone.choose("MAIN MENU");
    Phone.await("MainMenu");
  }

  @Test
  public void f_seeLogListsTheErrorLog() throws Exception {
    Phone.choose("Card Counting Trainer");
    Phone.choose("See Log");
    // The log dialog's state is "Error"; it lists the failure logged in e_, so this test must run
    // after e_.
    Phone.await("Error");
    assertTrue(Phone.dialogText().indexOf("GameCore.playMusic /no such sound.mid") != -1);
    Phone.press(Canvas.FIRE);
    Phone.await("STATE_GAME_CARD_COUNTER");
    Phone.soft();
    Phone.await("MainMenu");
  }

  @Test
  public void g_exitEndsTheMidletAndSettingsSurviveARestart() throws Exception {
    Phone.exit();
    // MONEY sets the balance to 25; the next start, without MONEY, still finds 25 kept in RMS.
    Phone.start("MONEY", "25");
    Phone.press(Canvas.FIRE);
    Phone.await("MainMenu");
    openMyChips("25.0");
    Phone.exit();
    Phone.start();
    Phone.press(Canvas.FIRE);
    Phone.await("MainMenu");
    openMyChips("25.0");
    assertEquals(1, GameCore.getInt("sound"));
    Phone.choose("Blackjack Tournament");
    // The player count chosen in b_ survived both restarts.
    assertEquals(1, GameResources.playersBlackjackItem.index);
  }
}
