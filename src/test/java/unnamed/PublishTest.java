/*
 * Checks the Publish Score screen against a score service run as a separate Java process. start
 * launches stubs/ScoreService.java, reads the service's URL from its first output line, starts the
 * MIDlet with it as SCORE_URL and opens Publish Score, where every test begins and ends. type
 * drives the nick-name and password TextBoxes through their commands, gameType cycles the game
 * choice, and publish waits for the protocol dialog's answer. The rank test destroys the service
 * partway through to reach the no-connection case.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Publish Score: credentials, Best Scores, publishing to the stand-in score service. */
public class PublishTest {
  private static Process service;

  @BeforeClass
  public static void start() throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Error output is merged into the output, so the first line read may come from either stream.
    service = new ProcessBuilder(java, "stubs/ScoreService.java", "0").redirectErrorStream(true).start();
    String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
    Phone.start("SCORE_URL", line.substring(line.indexOf("http://")));
    Phone.press(Canvas.FIRE);
    Phone.await("MainMenu");
    Phone.choose("Publish Score");
    Phone.await("STATE_REGISTRATION");
  }

  @AfterClass
  public static void stop() {
    service.destroy();
  }

  /** Opens the menu item's TextBox, types the text and presses the box's Ok or Cancel command. */
  private static void type(String item, String text, int commandType) throws Exception {
    // Only these two items open a TextBox; any other caption is treated as Password.
    TextBox box = item.equals("Nick Name") ? GameResources.nickNameBox : GameResources.passwordBox;
    Display display = Display.getDisplay(GameCore.app());
    Phone.choose(item);
    assertSame(box, display.getCurrent());
    // MIDP has no getter for a Displayable's commands: MicroEmulator's package-private getCommands()
    Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
    getCommands.setAccessible(true);
    Vector commands = (Vector) getCommands.invoke(box);
    // The box has two commands, Ok and Cancel; the one of the given type is sent straight to the
    // MIDlet's commandAction.
    assertEquals(2, commands.size());
    box.setString(text);
    for (int i = 0; i < commands.size(); i++) {
      Command command = (Command) commands.elementAt(i);
      if (command.getCommandType() == commandType) {
        GameCore.app().commandAction(command, box);
      }
    }
    // Waits up to 2 s for the game canvas to come back after the command.
    for (int i = 0; i < 40 && display.getCurrent() != GameCore.getCanvas(); i++) {
      Thread.sleep(50);
    }
    assertSame(GameCore.getCanvas(), display.getCurrent());
  }

  private static void gameType(int index) throws Exception {
    Phone.choose("Game Type");
    // FIRE cycles the game type, so index must be one the item can reach or this loop does not
    // end.
    while (GameResources.gameTypeItem.index != index) {
      Phone.press(Canvas.FIRE);
    }
  }

  /** Publishes and waits for the dialog's answer. */
  private static String publish() throws Exception {
    Phone.choose("Publish");
    Phone.await("RegistrationProtocol");
    String text = "";
    // Polls up to 5 s until the dialog shows a reply rather than nothing or "Sending...".
    for (int i = 0; i < 100 && (text.length() == 0 || text.equals("Sending...")); i++) {
      Thread.sleep(50);
      text = Phone.dialogText();
    }
    Phone.paint();
    Phone.soft();
    Phone.await("STATE_REGISTRATION");
    return text;
  }

  @Test
  public void credentialsKeptOnOkAndShown() throws Exception {
    type("Nick Name", "alexander99", Command.OK);
    type("Password", "secret1", Command.OK);
    // A long nick shows as its first five characters plus "...", and a password as "***".
    assertEquals("alexa...", GameResources.nickNameInput.label);
    assertEquals("***", GameResources.passwordInput.label);
    // Cancel keeps the earlier nick, alexander99, while Ok on the password stores secret2 behind
    // the same "***".
    type("Nick Name", "bob", Command.CANCEL);
    type("Password", "secret2", Command.OK);
    Phone.choose("Back");
    Phone.await("MainMenu");
    Phone.choose("Publish Score");
    Phone.await("STATE_REGISTRATION");
    Phone.paint();
    assertEquals("alexa...", GameResources.nickNameInput.label);
    assertEquals("***", GameResources.passwordInput.label);
    assertEquals("alexander99", GameResources.nickNameBox.getString());
    assertEquals("secret2", GameResources.passwordBox.getString());
  }

  @Test
  public void bestScoresListTheGamesTopFive() throws Exception {
    // Scores are recorded locally; the dialog lists them highest first, padded with zeros to five.
    GameCore.publish("cardcounting", 120);
    GameCore.publish("cardcounting", 300);
    GameCore.publish("cardcounting", 50);
    gameType(0);
    Phone.choose("Best Scores");
    Phone.await("STATE_HIGH_SCORES");
    Phone.paint();
    HighScoreDialog dialog = (HighScoreDialog) GameCore.getCurrentScreen();
    assertEquals("CARD COUNTING", dialog.title);
    assertEquals("Best Scores", ((BaseScreen) dialog).title);
    assertEquals("[300, 120, 50, 0, 0]", Phone.field(HighScoreDialog.class, dialog, "scoreLabels").toString());
    assertEquals("PUBLISH", dialog.negativeLabel);
    assertEquals(1, dialog.type);
    Phone.soft();
    Phone.await("STATE_REGISTRATION");
  }

  @Test
  public void publishShowsRankRefusalAndNoConnection() throws Exception {
    type("Nick Name", "alice", Command.OK);
    type("Password", "secret1", Command.OK);
    // Game type 1 has no recorded score yet, so Publish shows the can't-publish dialog; after 70
    // is recorded for strategy, the service ranks it.
    gameType(1);
    Phone.choose("Publish");
    Phone.await("STATE_CANT_PUBLISH");
    Phone.soft();
    Phone.await("STATE_REGISTRATION");
    GameCore.publish("strategy", 70);
    assertEquals("Your rank is 1.", publish());
    // The same nick with a new password is refused by the service.
    type("Password", "secret2", Command.OK);
    assertEquals("Refused: wrong password for alice", publish());
    service.destroy();
    // waitFor makes sure the process has ended, so the next publish finds no service.
    service.waitFor();
    assertEquals("No connection to the score service.", publish());
  }

  @Test
  public void credentialRules() {
    // Nicks of 3 to 12 characters and passwords of 6 to 8 pass; 2 or 13 characters fail as
    // BAD_NICK, and 5 or 9 digits as BAD_PASSWORD.
    assertEquals(Credentials.VALID, Credentials.authenticate("abc", "123456"));
    assertEquals(Credentials.VALID, Credentials.authenticate("abcdefghijkl", "12345678"));
    assertEquals(Credentials.BAD_NICK, Credentials.authenticate("ab", "123456"));
    assertEquals(Credentials.BAD_NICK, Credentials.authenticate("abcdefghijklm", "123456"));
    assertEquals(Credentials.BAD_PASSWORD, Credentials.authenticate("abc", "12345"));
    assertEquals(Credentials.BAD_PASSWORD, Credentials.authenticate("abc", "123456789"));
  }
}
