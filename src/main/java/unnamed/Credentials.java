package unnamed;

/**
 * Checks the nick name and password as the Publish Score menu asks for them.
 */
public final class Credentials {
  public static final int VALID = 0;
  public static final int BAD_NICK = 1;
  public static final int BAD_PASSWORD = 2;

  /**
   * Returns 0 when the nick name has 3-12 symbols and the password 6-8,
   * else BAD_NICK or BAD_PASSWORD (the nick name is checked first).
   */
  public static int authenticate(String nick, String password) {
    if (nick == null || nick.length() < 3 || nick.length() > 12) {
      return BAD_NICK;
    }
    if (password == null || password.length() < 6 || password.length() > 8) {
      return BAD_PASSWORD;
    }
    return VALID;
  }
}
