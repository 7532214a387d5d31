/*
 * Maps a card to an index 0–51 as suit*13+rank, and converts between that index, the suit and rank
 * fields, and a two-letter name such as "HT" (suit letter, then rank letter). For valid names,
 * parse and toString undo each other. charToRank turns a rank letter into 0 for '2' up to 12 for
 * 'A'.
 */
package unnamed;

public final class Card {
  public int suit;
  public int rank;

  private Card(int index) {
    suit = index / 13;
    rank = index % 13;
  }

  public static Card fromIndex(int index) {
    // The range check rejects anything outside one 52-card pack.
    if ((index < 0) || (index > 51)) {
      throw new IllegalArgumentException("Card index should be from 0 to 51");
    }
    return new Card(index);
  }

  private static Card fromSuitRank(int suit, int rank) {
    int index = suit * 13 + rank;
    if ((index < 0) || (index > 51)) {
      throw new IllegalArgumentException("Card index should be from 0 to 51");
    }
    return new Card(index);
  }

  public static Card parse(String name) {
    // A null or one-character name gives the card with suit 0 and rank 0 instead of failing.
    if ((name == null) || (name.length() < 2)) {
      return fromSuitRank(0, 0);
    }
    int suit = 0;
    char suitChar = name.charAt(0);
    switch (suitChar) {
      case 'D':
        suit = 0;
        break;
      case 'S':
        suit = 2;
        break;
      case 'H':
        suit = 1;
        break;
      case 'C':
        suit = 3;
        break;
      // An unrecognized suit letter keeps suit 0, the same as 'D'.
      default:
        break;
    }
    int rank = charToRank(name.charAt(1));
    // Example: "HT" gives suit 1 and rank 8, so index 21.
    return fromSuitRank(suit, rank);
  }

  public final String toString() {
    String result = null;
    switch (suit) {
      case 0:
        result = "D";
        break;
      case 2:
        result = "S";
        break;
      case 1:
        result = "H";
        break;
      case 3:
        result = "C";
        break;
      default:
        break;
    }

    // Ranks 0–7 print as the digits 2–9 (rank 0 + 2 gives "2"), and ranks 8–12 use the letters T,
    // J, Q, K and A.
    if (rank < 8) {
      result = result + Integer.toString(rank + 2);
    } else if (rank == 8) {
      result = result + "T";
    } else if (rank == 9) {
      result = result + "J";
    } else if (rank == 10) {
      result = result + "Q";
    } else if (rank == 11) {
      result = result + "K";
    } else if (rank == 12) {
      result = result + "A";
    }
    return result;
  }

  public static byte charToRank(char rankChar) {
    byte rank = -1;
    switch (rankChar) {
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
        // Subtracting 50, the character code of '2', maps '2'..'9' to 0..7.
        rank = (byte) (rankChar - 50);
        break;

      case 'T':
        rank = 8;
        break;

      case 'J':
        rank = 9;
        break;

      case 'Q':
        rank = 10;
        break;

      case 'K':
        rank = 11;
        break;

      case 'A':
        rank = 12;
        break;
      // Any other character leaves -1, which parse passes on to fromSuitRank's index check.
      default:
        break;
    }
    return rank;
  }
}
