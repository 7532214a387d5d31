package unnamed;

public final class Credentials {
  public static int authenticate(String nick, String password) {
    return 0;
  }
}
