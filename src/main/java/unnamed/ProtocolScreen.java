/*
 * Checks the saved nick name and password, builds a query URL from them, the game code, points and
 * balance, and sends it on a background thread while the dialog shows progress. Each Sender runs
 * twice: first on its own thread to fetch the reply and turn it into a message, then, after
 * scheduling itself through GameCore.timers(), to pass that message to showAnswer. A request
 * counter shared by show and showAnswer lets only the newest request's answer replace the message.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The Publish item: sends the nick name, password, game code, points and balance
 * to the score web service at the SCORE_URL application property and shows its answer.
 * The service answers "OK <rank>" or "ERROR <reason>" as plain text.
 */
public final class ProtocolScreen extends OptionDialog {
  public String gameKey;
  public String gameCode;
  public int balance;
  public int points;

  // the number of the last request: only its answer is shown
  private int request = 0;

  public ProtocolScreen() {
    super("STATE_REGISTRATION", "Publish Score", GameCore.getWidth(), GameCore.getHeight() - GameCore.getHeight() / 4);
  }

  public final void show() {
    String nick = GameCore.getString("userName");
    String password = GameCore.getString("userPassword");
    String url = GameCore.app().getAppProperty("SCORE_URL");
    int check = Credentials.authenticate(nick, password);
    // The counter rises even when the input is rejected, so an answer still pending from an
    // earlier press is then ignored.
    request++;
    if (check == Credentials.BAD_NICK) {
      setMessage("Enter nick name 3-12 symbols.");
    } else if (check == Credentials.BAD_PASSWORD) {
      setMessage("Enter password 6-8 symbols.");
    } else if (url == null || url.length() == 0) {
      setMessage("No score service address (SCORE_URL).");
    } else {
      setMessage("Sending...");
      // Uses '&' when SCORE_URL already carries a query; nick and password are percent-encoded
      // before they are added.
      url = new StringBuffer().append(url).append(url.indexOf('?') == -1 ? '?' : '&')
          .append("nick=").append(encode(nick))
          .append("&password=").append(encode(password))
          .append("&game=").append(gameCode)
          .append("&points=").append(points)
          .append("&balance=").append(balance).toString();
      new Thread(new Sender(this, request, url)).start();
    }
    super.show();
  }

  // on the game loop: shows the answer if it is the last request's
  final void showAnswer(int id, String answer) {
    if (id == request) {
      setMessage(answer);
    }
  }

  private static String encode(String text) {
    String hex = "0123456789ABCDEF";
    StringBuffer result = new StringBuffer();
    byte[] bytes;
    try {
      bytes = text.getBytes("UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      bytes = text.getBytes();
    }
    for (int i = 0; i < bytes.length; i++) {
      int b = bytes[i] & 0xFF;
      // Only ASCII letters and digits pass through; every other UTF-8 byte becomes %XY, so a space
      // gives %20 and é (bytes C3 A9) gives %C3%A9.
      if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
        result.append((char) b);
      } else {
        result.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 0x0F));
      }
    }
    return result.toString();
  }

  /**
   * Sends one request on a thread of its own, then hands the answer to the game loop.
   */
  private static final class Sender implements Runnable {
    private ProtocolScreen screen;
    private int id;
    private String url;
    private String answer;

    Sender(ProtocolScreen screen, int id, String url) {
      this.screen = screen;
      this.id = id;
      this.url = url;
    }

    public final void run() {
      // The second run, after rescheduling, finds the answer already set and only delivers it.
      if (answer != null) {
        screen.showAnswer(id, answer);
        return;
      }
      answer = send(url);
      GameCore.timers().scheduleAfter(0, this);
    }

    private static String send(String url) {
      HttpConnection connection = null;
      InputStream in = null;
      try {
        connection = (HttpConnection) Connector.open(url);
        int status = connection.getResponseCode();
        // Any status other than 200 is reported without reading the body.
        if (status != HttpConnection.HTTP_OK) {
          return "The score service failed (HTTP " + status + ").";
        }
        in = connection.openInputStream();
        Reader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer text = new StringBuffer();
        for (int c = reader.read(); c != -1; c = reader.read()) {
          text.append((char) c);
        }
        // "OK 7" becomes "Your rank is 7." and "ERROR bad password" becomes "Refused: bad
        // password".
        String reply = text.toString().trim();
        if (reply.startsWith("OK ")) {
          return "Your rank is " + reply.substring(3) + ".";
        }
        if (reply.startsWith("ERROR ")) {
          return "Refused: " + reply.substring(6);
        }
        return "Unknown answer: " + reply;
      } catch (Exception e) {
        ErrorLog.log("ProtocolScreen.send", e);
        return "No connection to the score service.";
      } finally {
        // Closes the stream before the connection; errors while closing are ignored.
        try {
          if (in != null) {
            in.close();
          }
          if (connection != null) {
            connection.close();
          }
        } catch (Exception e) {
          // nothing left to do
        }
      }
    }
  }
}
