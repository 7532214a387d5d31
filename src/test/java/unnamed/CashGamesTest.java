/*
 * Checks that the Cash Games links and the Exit dialog's DOWNLOAD either hand a URL to the phone
 * or open a can't-download dialog, depending on the DOWNLOAD_MODE property. MicroEmulator reports
 * each platform request as a message. A listener collects the texts in requested, and awaitRequest
 * checks and clears them, so each request must be awaited before the next is made.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Cash Games and the download links, in each download mode; the phone's browser is MicroEmulator's message.
 */
public class CashGamesTest {
  /**
   * Filled by the listener's thread and read by the test; Vector's methods are synchronized.
   */
  static Vector requested = new Vector();

  /**
   * Waits up to 2 s for a request, then requires exactly one, naming this URL, and empties the
   * list for the next check.
   */
  static void awaitRequest(String url) throws InterruptedException {
    for (int i = 0; i < 100 && requested.isEmpty(); i++) {
      Thread.sleep(20);
    }
    assertEquals("[MIDlet requests that the device handle the following URL: " + url + "]", requested.toString());
    requested.removeAllElements();
  }

  static void toMainMenu(String... properties) throws Exception {
    Phone.start(properties);
    Phone.press(Canvas.FIRE);
    Phone.await("MainMenu");
  }

  @Test
  public void linksOpenInThePhoneOrLeadToTheDialogs() throws Exception {
    // The listener is added before the first start and stays for all three MIDlet runs below.
    Message.addListener(new MessageListener() {
      public void showMessage(int level, String title, String text, Throwable e) {
        requested.addElement(text);
      }
    });
    toMainMenu();
    Phone.choose("Cash Games - {200 Bonus!");
    Phone.await("STATE_GET_REAL_GAME");
    assertEquals("Lucky Crown Poker", ((BaseScreen) GameCore.getCurrentScreen()).list.getItem(1).caption);
    Phone.choose("Lucky Crown Casino");
    awaitRequest("http://wap.luckycrown.example/casino");
    // Opening a link leaves the game on the same screen.
    assertEquals("STATE_GET_REAL_GAME", GameCore.getCurrentState()); // the phone did not ask to close
    Phone.soft();
    Phone.await("MainMenu");
    Phone.choose("Exit");
    // DOWNLOAD requests the site, and the exit dialog still follows; RIGHT then FIRE picks EXIT,
    // ending the MIDlet before the next start.
    Phone.press(Canvas.FIRE); // DOWNLOAD
    awaitRequest("http://wap.luckycrown.example/");
    Phone.await("STATE_ON_EXIT_DIALOG");
    Phone.press(Canvas.RIGHT);
    Phone.press(Canvas.FIRE); // EXIT

    // In ONLYWAP mode the poker link requests the site's root URL, as DOWNLOAD did.
    toMainMenu("DOWNLOAD_MODE", "ONLYWAP");
    Phone.choose("Cash Games - {200 Bonus!");
    Phone.choose("Lucky Crown Poker");
    awaitRequest("http://wap.luckycrown.example/");
    Phone.soft();
    Phone.await("MainMenu");
    Phone.exit();

    // In ONLYDIALOG mode no URL is requested: links, the in-game CASH GAMES and DOWNLOAD open
    // dialogs instead, and FIRE returns to where the user was.
    toMainMenu("DOWNLOAD_MODE", "ONLYDIALOG");
    Phone.choose("Cash Games - {200 Bonus!");
    Phone.choose("Lucky Crown Casino");
    Phone.await("STATE_CANT_DOWNLOAD");
    Phone.press(Canvas.FIRE);
    Phone.await("STATE_GET_REAL_GAME");
    Phone.soft();
    Phone.await("MainMenu");
    Phone.choose("Card Counting Trainer");
    Phone.choose("Start Trainer");
    Phone.choose("Beginner");
    Phone.await("STATE_START_CARD_COUNTER");
    Phone.soft();
    Phone.await("STATE_SOFT_MENU_CARD_COUNTER");
    Phone.choose("CASH GAMES");
    Phone.await("STATE_CANT_GO_WAP");
    assertEquals("Real money game", ((BaseScreen) GameCore.getCurrentScreen()).title);
    Phone.press(Canvas.FIRE);
    Phone.await("STATE_RETURN_CARD_COUNTER"); // back to the game
    Phone.soft();
    Phone.await("STATE_SOFT_MENU_CARD_COUNTER");
    Phone.choose("MAIN MENU");
    Phone.await("MainMenu");
    Phone.choose("Exit");
    Phone.press(Canvas.FIRE); // DOWNLOAD
    Phone.await("STATE_CANT_GO_WAP");
    Phone.press(Canvas.FIRE);
    Phone.await("STATE_ON_EXIT_DIALOG");
    // Nothing reached the phone's browser in this mode.
    assertTrue(requested.isEmpty());
  }
}
