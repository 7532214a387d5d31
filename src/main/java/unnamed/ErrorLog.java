/*
 * Prints each message and keeps the newest twenty as pooled timestamped entries, which getLines
 * returns oldest first as plain text.
 */
package unnamed;

import java.util.Vector;

/**
 * Keeps the last errors the game met, for the See Log dialog.
 */
public final class ErrorLog {
  private static final int MAX_ENTRIES = 20;
  private static ObjectPool pool = new ObjectPool("ErrorLog", MAX_ENTRIES, new ObjectFactory(), null, null);
  private static Vector entries = new Vector();

  public static synchronized void log(String message) {
    System.out.println("ErrorLog: " + message);
    // When full, the oldest entry goes back to the pool and is dropped before a new one is taken,
    // so the list never exceeds MAX_ENTRIES.
    if (entries.size() == MAX_ENTRIES) {
      pool.release(entries.elementAt(0));
      entries.removeElementAt(0);
    }
    TimestampedValue entry = (TimestampedValue) pool.acquire();
    entry.set(System.currentTimeMillis(), message);
    entries.addElement(entry);
  }

  public static void log(String message, Throwable e) {
    log(message + ": " + e);
  }

  public static synchronized String[] getLines() {
    String[] lines = new String[entries.size()];
    for (int i = 0; i < lines.length; i++) {
      lines[i] = (String) ((TimestampedValue) entries.elementAt(i)).value;
    }
    return lines;
  }
}
