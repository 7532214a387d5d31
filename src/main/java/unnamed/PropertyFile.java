/*
 * Holds the text of a resource or file in memory and answers lookups of key=value lines in it.
 * loadResource and loadFile both read the whole stream into content through readStream. getValue
 * and getInt return the first value for a key, collectValues gathers every value, and splitLines
 * breaks the text into lines.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class PropertyFile {
  private String content = "";

  public final boolean loadResource(String path) {
    InputStream in = GameCore.openResource(path);
    return readStream(path, in);
  }

  public final boolean loadFile(String filename) {
    InputStream in = GameCore.openFile(filename, true);
    return readStream(filename, in);
  }

  private boolean readStream(String path, InputStream in) {
    boolean result = false;
    StringBuffer tempBuffer = new StringBuffer();
    try {
      if (in != null) {
        int len;
        while ((len = in.read()) != -1) {
          // Each byte becomes one char, with no character-set decoding.
          tempBuffer.append((char) len);
        }
        content = tempBuffer.toString();
        result = true;
      }
    } catch (IOException e) {
      ErrorLog.log("PropertyBase.load", e);
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        ErrorLog.log("PropertyBase.load", e);
      }
    }
    // A null stream or a read error leaves content unchanged and returns false.
    if (!result) {
      ErrorLog.log(" Cannot read " + path);
    }
    return result;
  }

  public final int getInt(String key) {
    int result = 0;
    String value = getValue(key);
    if (value != null) {
      // A missing key gives 0. A non-numeric value makes Integer.parseInt throw
      // NumberFormatException.
      result = Integer.parseInt(value);
    }
    return result;
  }

  public final String getValue(String key) {
    String result = null;
    Vector values = new Vector();
    findValueFrom(key, values, 0);
    if (values.size() != 0) {
      result = (String) values.elementAt(0);
    }

    return result;
  }

  private int findValueFrom(String key, Vector result, int fromIndex) {
    String search = key + "=";
    int index = content.indexOf(search, fromIndex);
    // A match counts only at the start of the text or right after '\n' or '\r', so "ba=" does not
    // match the key "a".
    while (index > 0 && isNotLineBreak(content.charAt(index - 1))) {
      index = content.indexOf(search, index + 1);
    }
    if (index == -1) {
      return -1;
    }
    int beginIndex = index + key.length() + 1;
    int endIndex = beginIndex;
    while (endIndex < content.length() && isNotLineBreak(content.charAt(endIndex))) {
      endIndex++;
    }
    result.addElement(content.substring(beginIndex, endIndex));
    // Returns the position to resume searching from, or -1 when there is no further match.
    return endIndex - 1;
  }

  /**
   * Example: in "a=1\nba=2\na=3", the key "a" collects "1" and "3" and skips "ba=2".
   */
  public final void collectValues(String key, Vector result) {
    int fromIndex = 0;
    while ((fromIndex = findValueFrom(key, result, fromIndex)) != -1)
      ;
  }

  public final String[] splitLines() {
    String[] result;
    Vector lines = new Vector();

    StringBuffer value = new StringBuffer();
    for (int i = 0; i < content.length(); i++) {
      char ch = content.charAt(i);
      // '\r' is dropped and '\n' ends a line, so "a\r\nb\n\nc" splits into "a", "b", "" and "c".
      if (isNotLineBreak(ch)) {
        value.append(ch);
      } else if (isNewline(ch)) {
        lines.addElement(value.toString());
        value.setLength(0);
      }
    }
    if (value.length() > 0) {
      lines.addElement(value.toString());
    }
    result = new String[lines.size()];

    for (int i = 0; i < lines.size(); i++) {
      result[i] = (String) lines.elementAt(i);
    }
    return result;
  }

  private static boolean isNewline(char ch) {
    boolean result = (ch == '\n');
    return result;
  }

  private static boolean isNotLineBreak(char ch) {
    boolean result = (ch != '\n') && (ch != '\r');
    return result;
  }
}
