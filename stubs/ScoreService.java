// STAND-IN for the score web service that BJ Crack publishes scores to. The real service is
// not part of this program; this plain stand-in only lets the game (and its tests) publish
// on this machine. It listens on the loopback address only and keeps the scores in memory.
//
// Run:  java stubs/ScoreService.java [port]        (port 0 = any free port; default 8765)
// Game: application property SCORE_URL=http://127.0.0.1:8765/publish
//
// Protocol: GET /publish?nick=..&password=..&game=..&points=..&balance=..
// Answer (text/plain, HTTP 200): "OK <rank>" or "ERROR <reason>".
// nick 3-12 symbols, password 6-8, game one of cct bst bjt bjb, points and balance whole numbers.
// The first publish of a nick sets its password; later ones must give the same password.
// The rank is 1 + the number of nicks with more points in that game (best points per nick).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreService {
  private static final List<String> GAMES = List.of("cct", "bst", "bjt", "bjb");
  private static final Map<String, String> passwords = new HashMap<>();
  private static final Map<String, Map<String, Long>> scores = new HashMap<>();

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/publish", ScoreService::publish);
    server.start();
    System.out.println("Score service stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/publish");
  }

  private static void publish(HttpExchange exchange) throws IOException {
    String answer;
    try {
      answer = "OK " + rank(query(exchange.getRequestURI().getRawQuery()));
    } catch (IllegalArgumentException e) {
      answer = "ERROR " + e.getMessage();
    }
    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> fields = new HashMap<>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return fields;
  }

  private static synchronized long rank(Map<String, String> fields) {
    String nick = fields.getOrDefault("nick", "");
    String password = fields.getOrDefault("password", "");
    String game = fields.getOrDefault("game", "");
    check(nick.length() >= 3 && nick.length() <= 12, "nick name must have 3-12 symbols");
    check(password.length() >= 6 && password.length() <= 8, "password must have 6-8 symbols");
    check(GAMES.contains(game), "unknown game " + game);
    long points = number(fields.get("points"), "points");
    number(fields.get("balance"), "balance");
    check(password.equals(passwords.getOrDefault(nick, password)), "wrong password for " + nick);
    passwords.put(nick, password);
    Map<String, Long> table = scores.computeIfAbsent(game, g -> new HashMap<>());
    long best = table.merge(nick, points, Math::max);
    return 1 + table.values().stream().filter(p -> p > best).count();
  }

  private static long number(String value, String name) {
    check(value != null && value.matches("-?[0-9]{1,18}"), name + " must be a whole number");
    return Long.parseLong(value);
  }

  private static void check(boolean ok, String reason) {
    if (!ok) {
      throw new IllegalArgumentException(reason);
    }
  }
}
