/*
 * Runs the MIDlet and everything shared by its screens. run() builds settings, layout and the
 * canvas under LOCK, then each pass runs due Timers entries and repaints, about every 50 ms, until
 * GameApp.runner stops being the loop's thread. openScreen passes a state name through
 * resolveState; showScreen(String) gets its screen from getScreen, runs onStateExit and
 * handleState, starts the screen by its type, and showScreen(BaseScreen2) makes it current. Canvas
 * input takes the same LOCK and is routed by the current screen's type. Settings sit in a
 * Hashtable that is written whole to one RMS record on every put, with layout values as defaults
 * for getInt.
 */
package unnamed;

import app.GameApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's framework: the full-screen canvas, the game loop, the state machine,
 * saved settings and scores, images, fonts and sound.
 */
public abstract class GameCore extends MIDlet implements Runnable, CommandListener {
  public static boolean useMutableImages = false;
  public static String downloadMode;
  /**
   * Holds ActionTask keys. keyReleased drops those that match a released key, and initGame clears
   * it.
   */
  public static Hashtable pendingTasks = new Hashtable();

  /**
   * Serialises the loop's timer work with the canvas input callbacks and commandAction. paint does
   * not take it, hence the catch in GameCanvas.paint.
   */
  private static final Object LOCK = new Object();
  private static final String STORE = "settings";
  /**
   * Set by the constructor, so a later instance replaces it. Every static method that needs the
   * MIDlet goes through it.
   */
  private static GameCore app;
  private static GameCanvas canvas;
  private static Timers timers = new Timers();
  private static String state = "";
  private static BaseScreen2 screen;
  /**
   * The screen being entered; findPanel returns it whatever id it is given.
   */
  private static BaseScreen2 nextScreen;
  /**
   * The last BlackjackTable made current. Showing another kind of screen does not clear it.
   */
  private static BlackjackTable table;
  private static Hashtable settings = new Hashtable();
  private static PropertyFile layout = new PropertyFile();
  private static Hashtable images = new Hashtable();
  private static Hashtable fonts = new Hashtable();
  private static Image background;
  private static String backgroundPath;
  private static Vector splashes = new Vector();
  private static String splashMusic;
  private static boolean soundOn = true;
  private static Player player;

  public GameCore() {
    app = this;
  }

  public abstract void createScreens();

  public abstract void handleState(String state);

  public abstract void onStateExit(String current);

  public abstract void saveCredentials();

  public abstract int getChartHeight(String line);

  public abstract void drawStrategyChart(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight);

  /**
   * Loads the saved settings and the layout values and shows the canvas.
   */
  public void initGame() {
    // The statics keep their values between calls, so timers, state, screen, table, splashes and
    // tasks are reset before the settings load.
    timers = new Timers();
    state = "";
    screen = null;
    table = null;
    splashes.removeAllElements();
    pendingTasks.clear();
    loadSettings();
    layout.loadResource("/layout.txt");
    downloadMode = getAppProperty("DOWNLOAD_MODE");
    // A stored 0 means sound on and any other value means off. With no key and no layout value,
    // getInt returns 0, so sound starts on.
    soundOn = getInt("sound") == 0;
    canvas = new GameCanvas();
    GameApp.show(Display.getDisplay(this), canvas);
  }

  /**
   * The game loop: runs the due timers and repaints, until the MIDlet is released.
   */
  public final void run() {
    // GameApp.release installs a new runner, which ends this loop on its next check.
    Thread self = Thread.currentThread();
    // Setup holds the lock so that no input event reaches screens that are half built.
    synchronized (LOCK) {
      initGame();
      createScreens();
      showScreen("Splash0");
    }
    while (GameApp.runner == self) {
      long start = System.currentTimeMillis();
      synchronized (LOCK) {
        // Only the timer work holds the lock. The repaint request is made outside it.
        timers.runDue();
      }
      try {
        canvas.repaint();
      } catch (RuntimeException e) {
        // the host may drop a repaint request while it is busy
      }
      // Paces frames at 50 ms: if the timers took 30 ms the loop sleeps 20, and if they took 50 or
      // more it does not sleep.
      long wait = 50 - (System.currentTimeMillis() - start);
      if (wait > 0) {
        delay(wait);
      }
    }
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    stopMusic();
  }

  public final void exit() {
    destroyApp(true);
    notifyDestroyed();
  }

  // State machine

  public String resolveState(String current, String next) {
    // APP_EXIT does not switch screens. It schedules the exit task for the loop's next pass, and
    // null tells openScreen to show nothing.
    if ("APP_EXIT".equals(next)) {
      timers.scheduleAfter(0, new TimerTask(TimerTask.TIMER_EXIT));
      return null;
    }
    return next;
  }

  public BaseScreen2 getScreen(String name) {
    if (name.startsWith("Splash")) {
      // "Splash2" reads index 2 of splashes. A number past the list's end throws.
      return (BaseScreen2) splashes.elementAt(Integer.parseInt(name.substring(6)));
    }
    if (name.equals("Error")) {
      // Builds a new log dialog on each visit, filled with the lines ErrorLog holds.
      OptionDialog log = new OptionDialog(state, "Log", getWidth(), getHeight());
      log.setText(ErrorLog.getLines());
      return log;
    }
    return null;
  }

  public static void openScreen(String name) {
    String next = app.resolveState(state, name);
    if (next != null) {
      showScreen(next);
    }
  }

  /**
   * Enters a state that is already resolved and shows its screen.
   */
  public static void showScreen(String next) {
    // With no screen the state stays as it was and no exit or enter hook runs.
    nextScreen = app.getScreen(next);
    if (nextScreen == null) {
      ErrorLog.log("No screen for state " + next);
      return;
    }
    // The hooks run before state changes, so handleState still sees the old name through
    // getCurrentState.
    app.onStateExit(state);
    app.handleState(next);
    state = next;
    BaseScreen2 shown = nextScreen;
    // Tables and dialogs start through openTable and show. Other screens are started here and made
    // current through the BaseScreen2 overload.
    if (shown instanceof BlackjackTable) {
      ((BlackjackTable) shown).openTable();
    } else if (shown instanceof OptionDialog) {
      ((OptionDialog) shown).show();
    } else {
      if (shown instanceof SplashScreen) {
        ((SplashScreen) shown).start();
        // Music starts only with the last splash, using the path from the latest showSplash.
        if (shown == splashes.lastElement()) {
          playMusic(splashMusic);
        }
      } else if (shown instanceof MenuScreen) {
        ((MenuScreen) shown).layout();
      }
      showScreen(shown);
    }
  }

  /**
   * Makes a screen current; null shows a blank screen.
   */
  public static void showScreen(BaseScreen2 shown) {
    // Only a different screen is unloaded, so showing the same screen again keeps its resources.
    if (screen != null && screen != shown) {
      screen.unload();
    }
    screen = shown;
    if (shown instanceof BlackjackTable) {
      table = (BlackjackTable) shown;
    }
  }

  public static void switchState(long millis, String next) {
    // The switch happens on the loop pass after millis have passed, with the lock held.
    timers.scheduleAfter(millis, new TimerTask(TimerTask.TIMER_SHOW_STATE, next));
  }

  public static String getCurrentState() {
    return state;
  }

  public static BaseScreen2 getCurrentScreen() {
    return screen;
  }

  public static BaseScreen2 findPanel(String id) {
    return nextScreen;
  }

  public static BlackjackTable currentTable() {
    return table;
  }

  public static GameCore app() {
    return app;
  }

  public static Canvas getCanvas() {
    return canvas;
  }

  public static Timers timers() {
    return timers;
  }

  public static void stopAll() {
    stopMusic();
    // A new Timers drops every scheduled task, periodic ones included. The loop reads the field on
    // each pass, so it uses the new one at once.
    timers = new Timers();
  }

  public static void startAll() {
    showScreen("Splash0");
  }

  public static void addSplash(SplashScreen splash) {
    // Chains the splashes: the old last one now leads to the index the new one gets. Adding a
    // third sets the second's next to "Splash2", and the newest always leads to "MainMenu".
    if (!splashes.isEmpty()) {
      ((SplashScreen) splashes.lastElement()).nextScreenName = "Splash" + splashes.size();
    }
    splash.nextScreenName = "MainMenu";
    splashes.addElement(splash);
  }

  public static void showSplash(String imageName, String music, int millis) {
    addSplash(new SplashScreen(imageName, millis));
    // Each call overwrites the music, so only the last call's file plays.
    splashMusic = "/" + music;
  }

  public static String loadingText() {
    return "Loading...";
  }

  // Text boxes and links

  public static void showDisplayable(Displayable displayable) {
    // Commands from the displayable come to commandAction, which puts the canvas back.
    displayable.setCommandListener(app);
    GameApp.show(Display.getDisplay(app), displayable);
  }

  public void commandAction(Command command, Displayable displayable) {
    synchronized (LOCK) {
      // Only OK saves the credentials. Any command returns to the canvas.
      if (command.getCommandType() == Command.OK) {
        saveCredentials();
      }
      GameApp.show(Display.getDisplay(this), canvas);
    }
  }

  public static boolean openLink(String url) {
    try {
      // MIDP's platformRequest returns true when the MIDlet must exit before the request can be
      // served; LinkItem exits on true.
      return app.platformRequest(url);
    } catch (Exception e) {
      ErrorLog.log("GameCore.openLink " + url, e);
      return false;
    }
  }

  // Settings and scores, saved in RMS; the layout values are the defaults

  private static void loadSettings() {
    // On any failure the table stays empty and getInt falls back to the layout values.
    settings = new Hashtable();
    try {
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      if (store.getNumRecords() > 0) {
        // Only record 1 is read. Its format is an int count followed by that many UTF key and
        // value pairs, as saveSettings writes them.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        for (int n = in.readInt(); n > 0; n--) {
          settings.put(in.readUTF(), in.readUTF());
        }
      }
      store.closeRecordStore();
    } catch (Exception e) {
      ErrorLog.log("GameCore.loadSettings", e);
    }
  }

  private static void saveSettings() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(settings.size());
      for (Enumeration keys = settings.keys(); keys.hasMoreElements();) {
        String key = (String) keys.nextElement();
        out.writeUTF(key);
        out.writeUTF((String) settings.get(key));
      }
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      try {
        // In a new store the first added record gets id 1, which later saves overwrite.
        if (store.getNumRecords() == 0) {
          store.addRecord(data, 0, data.length);
        } else {
          store.setRecord(1, data, 0, data.length);
        }
      } finally {
        // The store is closed even when the write fails. The outer catch then logs the error.
        store.closeRecordStore();
      }
    } catch (Exception e) {
      ErrorLog.log("GameCore.saveSettings", e);
    }
  }

  public static boolean hasKey(String key) {
    return settings.containsKey(key);
  }

  /**
   * The saved value wins, then the layout value, then 0. A value that is not a number throws
   * NumberFormatException.
   */
  public static int getInt(String key) {
    String value = (String) settings.get(key);
    if (value == null) {
      value = layout.getValue(key);
    }
    return value == null ? 0 : Integer.parseInt(value.trim());
  }

  public static void putInt(String key, int value) {
    putString(key, Integer.toString(value));
  }

  public static String getString(String key) {
    String value = (String) settings.get(key);
    return value == null ? "" : value;
  }

  /**
   * Every put rewrites the whole store, so a loop of puts writes it once per put.
   */
  public static void putString(String key, String value) {
    settings.put(key, value);
    saveSettings();
  }

  private static String scoreKey(String key, int index) {
    // Index 0 uses the key itself and index 3 uses the key with "3" appended.
    return index == 0 ? key : key + index;
  }

  public static int getScore(String key, int index) {
    return getInt(scoreKey(key, index));
  }

  /**
   * Files a score into the key's top five.
   */
  public static void publish(String key, int score) {
    // Inserts into a descending top five by carrying the displaced score down. With
    // 90,70,50,30,10, publishing 60 writes 60 at index 2, 50 at 3 and 30 at 4, and 10 drops out. A
    // tie does not displace, because the test is strict.
    for (int i = 0; i < 5; i++) {
      int old = getScore(key, i);
      if (score > old) {
        putInt(scoreKey(key, i), score);
        score = old;
      }
    }
  }

  // Resources

  public static InputStream openResource(String path) {
    return GameCore.class.getResourceAsStream(path);
  }

  public static InputStream openFile(String path, boolean fromJar) {
    // fromJar is ignored, so both cases read from the JAR.
    return openResource(path);
  }

  public static Image loadImage(String path) throws IOException {
    return Image.createImage(path);
  }

  public static Image getImage(String name) {
    Image image = (Image) images.get(name);
    // Only loaded images are cached. A failed load returns null and is tried again on the next
    // call.
    if (image == null) {
      try {
        image = loadImage("/" + name + ".png");
        images.put(name, image);
      } catch (IOException e) {
        ErrorLog.log("GameCore.getImage " + name, e);
      }
    }
    return image;
  }

  public static void flushImages() {
    images.clear();
  }

  public static Image loadFrameImage() {
    return getImage("dialogFrame");
  }

  public static void loadBackground(String path) {
    // Loading the same path again does nothing. A failed load keeps the old image and path.
    if (path.equals(backgroundPath)) {
      return;
    }
    try {
      background = loadImage(path);
      backgroundPath = path;
    } catch (IOException e) {
      ErrorLog.log("GameCore.loadBackground " + path, e);
    }
  }

  public static Image getBackgroundImage() {
    return background;
  }

  public static BitmapFont getFont(String name) {
    BitmapFont font = (BitmapFont) fonts.get(name);
    // Fonts are cached by name for the life of the process, and flushImages does not touch them.
    if (font == null) {
      font = BitmapFont.load("/" + name + ".png", 0, false);
      fonts.put(name, font);
    }
    return font;
  }

  public static BitmapFont getSmallFont() {
    return getFont("smallFont");
  }

  // Sound

  // MMAPI is optional on phones
  public static boolean isSoundSupported() {
    try {
      // Probing the class lets callers skip sound where the media API is absent.
      Class.forName("javax.microedition.media.Manager");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  public static void setSoundOn(boolean on) {
    soundOn = on;
    if (!on) {
      stopMusic();
    }
  }

  public static void playMusic(String path) {
    if (!soundOn) {
      return;
    }
    // Any current player is closed first, so only one plays at a time.
    stopMusic();
    try {
      player = Manager.createPlayer(openResource(path), "audio/midi");
      if (player.getState() == Player.CLOSED) {
        throw new MediaException("the player could not open");
      }
      player.start();
    } catch (Throwable e) {
      player = null;
      ErrorLog.log("GameCore.playMusic " + path, e);
    }
  }

  private static void stopMusic() {
    if (player != null) {
      player.close();
      player = null;
    }
  }

  // Drawing and text

  public static int getWidth() {
    return canvas.getWidth();
  }

  public static int getHeight() {
    return canvas.getHeight();
  }

  public static void clearScreen(Graphics g, int red, int green, int blue) {
    // The clip is reset so that the fill covers the whole screen whatever clip the caller set.
    g.setClip(0, 0, getWidth(), getHeight());
    g.setColor(red, green, blue);
    g.fillRect(0, 0, getWidth(), getHeight());
  }

  /**
   * Draws the cell (col, row) of a sheet of cellW x cellH cells.
   */
  public static void drawImageRegion(Graphics g, Image image, int x, int y, int col, int row, int cellW, int cellH) {
    // Column 2, row 1 of 40x20 cells reads the source rectangle at (80, 20).
    g.drawRegion(image, col * cellW, row * cellH, cellW, cellH, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public static boolean isInside(int x, int y, int width, int height, int px, int py) {
    // The right and bottom edges are outside: with x 10 and width 5, px 15 is not inside.
    return px >= x && px < x + width && py >= y && py < y + height;
  }

  public static String[] split(String text, char separator) {
    if (text == null) {
      return null;
    }
    Vector parts = new Vector();
    int start = 0;
    // Empty fields are kept: "a,,b" gives "a", "", "b", a trailing separator gives a trailing "",
    // and "" gives one empty part.
    for (int end; (end = text.indexOf(separator, start)) != -1; start = end + 1) {
      parts.addElement(text.substring(start, end));
    }
    parts.addElement(text.substring(start));
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  /**
   * Breaks text into lines no wider than width, at spaces and at line breaks.
   */
  public static void wrapText(BitmapFont font, String text, int width, Vector result) {
    if (text == null) {
      return;
    }
    // Each '\n' ends a paragraph. A trailing '\n' adds no empty line, while empty text adds one
    // empty line.
    int start = 0;
    do {
      int end = text.indexOf('\n', start);
      if (end == -1) {
        end = text.length();
      }
      String line = "";
      for (int pos = start; pos < end;) {
        int space = text.indexOf(' ', pos);
        // A space beyond the current paragraph's end is ignored, so words never cross a line
        // break.
        if (space == -1 || space > end) {
          space = end;
        }
        String word = text.substring(pos, space);
        String joined = line.length() == 0 ? word : line + " " + word;
        // Lines break only when they already hold text, so a word wider than width gets a line of
        // its own.
        if (line.length() > 0 && font.textWidth(joined) > width) {
          result.addElement(line);
          line = word;
        } else {
          line = joined;
        }
        pos = space + 1;
      }
      result.addElement(line);
      start = end + 1;
    } while (start < text.length());
  }

  public static void delay(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      ErrorLog.log("GameCore.delay", e);
    }
  }

  // Keys and pointer

  private static final int SOFT_LEFT = -6;
  private static final int SOFT_RIGHT = -7;

  static void keyPressed(int keyCode, int action) {
    boolean soft = keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT;
    if (screen instanceof BlackjackTable) {
      // Soft keys are checked first and become 5. LEFT, RIGHT, UP, DOWN and FIRE become 0, 1, 2, 3
      // and 6, and any other key is ignored.
      int task = soft ? 5 : action == Canvas.LEFT ? 0 : action == Canvas.RIGHT ? 1 : action == Canvas.UP ? 2
          : action == Canvas.DOWN ? 3 : action == Canvas.FIRE ? 6 : -1;
      if (task != -1) {
        ActionTask actionTask = new ActionTask(task, keyCode, 0);
        // Scheduled for now, so it runs on the loop's next pass. repeatMillis goes into the
        // TimerTask.
        timers.reschedule(System.currentTimeMillis(), new TimerTask(TimerTask.TIMER_ACTION_TASK, actionTask.repeatMillis, actionTask));
      }
    } else if (screen instanceof OptionDialog) {
      OptionDialog dialog = (OptionDialog) screen;
      if (keyCode == SOFT_LEFT) {
        dialog.chooseFirst();
      } else if (keyCode == SOFT_RIGHT) {
        dialog.chooseSecond();
      } else if (action == Canvas.UP) {
        dialog.scrollDown();
      } else if (action == Canvas.DOWN) {
        dialog.scrollUp();
      } else if (action == Canvas.LEFT) {
        dialog.selectNext();
      } else if (action == Canvas.RIGHT) {
        dialog.selectPrevious();
      } else if (action == Canvas.FIRE) {
        dialog.confirm();
      }
    } else if (screen instanceof BaseScreen) {
      BaseScreen menu = (BaseScreen) screen;
      if (soft) {
        // A soft key leaves the menu for its targetName; with none set it does nothing.
        if (menu.targetName != null) {
          openScreen(menu.targetName);
        }
      } else if (action == Canvas.UP) {
        menu.scrollUp();
      } else if (action == Canvas.DOWN) {
        menu.scrollDown();
      } else if (action == Canvas.FIRE && menu.currentItem() != null) {
        menu.currentItem().activate();
      } else if (menu instanceof MenuScreen && action == Canvas.LEFT) {
        ((MenuScreen) menu).releaseSelected();
      } else if (menu instanceof MenuScreen && action == Canvas.RIGHT) {
        ((MenuScreen) menu).pressSelected();
      }
    }
  }

  static void keyReleased(int keyCode) {
    // Every pending ActionTask that matches the released key is dropped.
    for (Enumeration tasks = pendingTasks.keys(); tasks.hasMoreElements();) {
      ActionTask task = (ActionTask) tasks.nextElement();
      if (task.matches(keyCode)) {
        pendingTasks.remove(task);
      }
    }
  }

  static void pointerPressed(int x, int y) {
    // MenuScreen is tested before BaseScreen so that menus use their own pointer handler rather
    // than their list's.
    if (screen instanceof BlackjackTable) {
      ((BlackjackTable) screen).handlePointerPressed(x, y);
    } else if (screen instanceof OptionDialog) {
      ((OptionDialog) screen).onPress(x, y);
    } else if (screen instanceof MenuScreen) {
      ((MenuScreen) screen).handlePointer(x, y);
    } else if (screen instanceof BaseScreen) {
      ((BaseScreen) screen).list.handlePointer(x, y);
    }
  }

  static void pointerDragged(int x, int y) {
    if (screen instanceof OptionDialog) {
      ((OptionDialog) screen).onDrag(y);
    }
  }

  /**
   * The full-screen canvas: paints the current screen and hands on keys and pointer events.
   */
  static final class GameCanvas extends Canvas {
    GameCanvas() {
      setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
      try {
        // With no screen set the frame is cleared to black.
        if (screen == null) {
          clearScreen(g, 0, 0, 0);
        } else {
          screen.paint(g);
        }
      } catch (RuntimeException e) {
        // the game thread changed the screen while it was painted: the next frame is whole
      }
    }

    protected void keyPressed(int keyCode) {
      // A key without a game action keeps action 0 and is routed by its key code alone.
      int action = 0;
      try {
        action = getGameAction(keyCode);
      } catch (IllegalArgumentException e) {
        // a soft key has no game action
      }
      synchronized (LOCK) {
        GameCore.keyPressed(keyCode, action);
      }
    }

    protected void keyReleased(int keyCode) {
      synchronized (LOCK) {
        GameCore.keyReleased(keyCode);
      }
    }

    protected void pointerPressed(int x, int y) {
      synchronized (LOCK) {
        GameCore.pointerPressed(x, y);
      }
    }

    protected void pointerDragged(int x, int y) {
      synchronized (LOCK) {
        GameCore.pointerDragged(x, y);
      }
    }

    protected void showNotify() {
      // Lets the current screen react when the canvas comes back into view.
      if (screen != null) {
        screen.onResume();
      }
    }
  }

  /**
   * Runs tasks after a delay, at a time, or every period, on the game loop.
   */
  public static final class Timers {
    /**
     * Each element is {task, {due time, period}}. A period of 0 marks a task that runs once.
     */
    private Vector entries = new Vector();

    /**
     * The first run comes one period from now, and the task repeats after that.
     */
    public final void schedule(long period, Runnable task) {
      add(task, System.currentTimeMillis() + period, period);
    }

    public final void scheduleAfter(long delay, Runnable task) {
      add(task, System.currentTimeMillis() + delay, 0);
    }

    public final void reschedule(long time, Runnable task) {
      add(task, time, 0);
    }

    private void add(Runnable task, long time, long period) {
      entries.addElement(new Object[] {task, new long[] {time, period}});
    }

    final void runDue() {
      long now = System.currentTimeMillis();
      // Works on a snapshot, so tasks may add or remove entries while the list is walked.
      Object[] due = new Object[entries.size()];
      entries.copyInto(due);
      for (int i = 0; i < due.length; i++) {
        Object[] entry = (Object[]) due[i];
        long[] times = (long[]) entry[1];
        if (times[0] > now) {
          continue;
        }
        // A periodic task is rescheduled from now, so missed periods are not replayed. A one-shot
        // entry is removed before it runs, so a task that schedules itself again adds a fresh
        // entry.
        if (times[1] > 0) {
          times[0] = now + times[1];
        } else {
          entries.removeElement(entry);
        }
        // A failing task is logged and the rest still run.
        try {
          ((Runnable) entry[0]).run();
        } catch (RuntimeException e) {
          ErrorLog.log("GameCore.Timers " + entry[0], e);
        }
      }
    }
  }
}
