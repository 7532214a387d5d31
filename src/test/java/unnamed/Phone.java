package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, and drives it by its keys.
 */
final class Phone {
  static Vector seen = new Vector();
  /** The running MIDlet's game loop. */
  static Thread loop;

  /** Starts the MIDlet; RMS is kept in files under a home of this test JVM's own, so a restart finds it. */
  static void start(String... properties) throws Exception {
    // The home is made once per JVM, so a second start in the same test JVM finds the RMS files of
    // the first.
    if (System.getProperty("bjcrack.home") == null) {
      File home = File.createTempFile("bjcrack", "home");
      // createTempFile gives a unique name; deleting the file and making a directory under that
      // name gives a fresh, empty home.
      home.delete();
      home.mkdirs();
      System.setProperty("bjcrack.home", home.getPath());
      // With "--rms file" the record stores are kept under user.home, so it is pointed at the same
      // home.
      System.setProperty("user.home", home.getPath());
    }
    if (loop != null) {
      // This waits at most 5 s and then goes on, whether or not the last loop has ended.
      loop.join(5000); // the last MIDlet has ended
    }
    seen.removeAllElements();
    File jad = File.createTempFile("BJCrack", ".jad");
    jad.deleteOnExit();
    FileWriter out = new FileWriter(jad);
    out.write("MIDlet-Name: BJ Crack\nMIDlet-Vendor: Lucky Crown\nMIDlet-Version: 1.0.0\n"
        + "MIDlet-1: BJ Crack,,unnamed.BlackJackTrainer\n");
    // Properties come as name, value pairs; an odd count throws on the last name.
    for (int i = 0; i < properties.length; i += 2) {
      out.write(properties[i] + ": " + properties[i + 1] + "\n");
    }
    out.close();
    // The MIDlet runs from the system class loader, so the GameCore statics the test reads are the
    // running game's.
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad", jad.getPath(), "unnamed.BlackJackTrainer"});
    loop = app.GameApp.runner;
    await("STATE_GAME_PACKAGE_INTRO");
  }

  static void await(String state) throws Exception {
    // There are 400 tries of 50 ms, about 20 s. Every new non-empty state met on the way is
    // recorded once in seen.
    for (int i = 0; i < 400 && !state.equals(state()); i++) {
      String now = state();
      if (now.length() > 0 && !seen.contains(now)) {
        seen.addElement(now);
      }
      Thread.sleep(50);
    }
    // The message carries the screen, the loop's thread state and stack, and the error log, to
    // show where the game stopped.
    org.junit.Assert.assertEquals("screen " + GameCore.getCurrentScreen() + ", game loop " + loop.getState()
        + java.util.Arrays.toString(loop.getStackTrace()) + ", log " + java.util.Arrays.toString(ErrorLog.getLines()),
        state, state());
  }

  /** Waits, up to 30 s, until the game's own state meets the condition. */
  static void until(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    org.junit.Assert.assertTrue(condition.getAsBoolean());
  }

  /** The current state, read once the game has finished entering it: a state and its screen change together. */
  static String state() throws Exception {
    synchronized (field(GameCore.class, null, "LOCK")) {
      return GameCore.getCurrentState();
    }
  }

  static void key(int keyCode) throws InterruptedException {
    GameCore.GameCanvas canvas = (GameCore.GameCanvas) GameCore.getCanvas();
    canvas.keyPressed(keyCode);
    canvas.keyReleased(keyCode);
    sync();
  }

  /** Waits until the game loop has run what is due now, such as a key's action on a table. */
  static void sync() throws InterruptedException {
    final boolean[] ran = {false};
    // The flag is set only once the loop runs this task. After about 10 s (1000 × 10 ms) the wait
    // gives up without failing.
    GameCore.timers().reschedule(0, new Runnable() {
      public void run() {
        ran[0] = true;
      }
    });
    for (int i = 0; i < 1000 && !ran[0]; i++) {
      Thread.sleep(10);
    }
  }

  static void press(int gameAction) throws InterruptedException {
    // The game action is mapped to this canvas's own key code, so no key layout is assumed.
    key(GameCore.getCanvas().getKeyCode(gameAction));
  }

  static void press(int gameAction, int times) throws InterruptedException {
    for (int i = 0; i < times; i++) {
      press(gameAction);
    }
  }

  static void soft() throws InterruptedException {
    key(-6);
  }

  /** Opens the item of the current menu that has this caption, by its keys. */
  static void choose(String caption) throws InterruptedException {
    BaseScreen menu = (BaseScreen) GameCore.getCurrentScreen();
    // There are at most getCount() presses, so a caption that is not in the menu ends the loop and
    // fails the assert below.
    for (int i = 0; i < menu.list.getCount() && !caption.equals(menu.currentItem().caption); i++) {
      press(Canvas.DOWN);
    }
    org.junit.Assert.assertEquals(caption, menu.currentItem().caption);
    press(Canvas.FIRE);
  }

  /** Leaves by the Exit item's EXIT; the MIDlet's loop ends. */
  static void exit() throws Exception {
    choose("Exit");
    await("STATE_ON_EXIT_DIALOG");
    org.junit.Assert.assertEquals("Exit", ((BaseScreen) GameCore.getCurrentScreen()).title);
    press(Canvas.RIGHT);
    press(Canvas.FIRE); // EXIT
    loop.join(5000);
    org.junit.Assert.assertFalse(loop.isAlive());
  }

  /** A private field of the game's own state, read as the screen would. */
  static Object field(Class type, Object object, String name) throws Exception {
    java.lang.reflect.Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(object);
  }

  /** The text lines of the current dialog. */
  static String dialogText() throws Exception {
    return String.join(" ", (Vector) field(OptionDialog.class, GameCore.getCurrentScreen(), "items"));
  }

  /** Paints the current screen as the canvas does, on the host's event thread, between the host's own paints. */
  static Image paint() throws Exception {
    final Image image = Image.createImage(GameCore.getWidth(), GameCore.getHeight());
    final Throwable[] failure = new Throwable[1];
    final boolean[] painted = {false};
    // The paint runs on the host's event thread. A throw there is kept and rethrown here, and
    // painted is set either way.
    Display.getDisplay(GameCore.app()).callSerially(new Runnable() {
      public void run() {
        try {
          GameCore.getCurrentScreen().paint(image.getGraphics());
        } catch (Throwable e) {
          failure[0] = e;
        }
        painted[0] = true;
      }
    });
    // After 10 s the image is returned even if the paint has not run.
    for (int i = 0; i < 1000 && !painted[0]; i++) {
      Thread.sleep(10);
    }
    if (failure[0] != null) {
      throw new AssertionError(failure[0]);
    }
    return image;
  }
}
