/*
 * Builds a card sequence of one or more 52-card packs, either shuffled or filled from name
 * templates, and hands the cards out in order through deal. dealIndex holds the position of the
 * last dealt card and starts at -1. Both deal and remaining read it.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class Deck {
  /**
   * Every deck shares one generator, seeded from the clock.
   */
  private static Random random = new Random(System.currentTimeMillis());
  private Card[] cards;
  public int dealIndex = -1;
  private int totalCards;
  public int packCount = 1;

  public Deck() {
    this(1);
  }

  public Deck(int decksNumber, String[] cardsTemplates) {
    this.packCount = decksNumber;
    if (this.packCount < 1) {
      throw new IllegalArgumentException("packNumber must be more than 0.");
    }
    if ((cardsTemplates == null) || (cardsTemplates.length < 1)) {
      throw new IllegalArgumentException("cardsTemplates must contain at least 1 element");
    }
    this.totalCards = 52 * this.packCount;
    this.cards = new Card[totalCards];

    int templateIndex = 0;
    int cardIndex = 0;
    // Templates are reused in a cycle and not shuffled: with three names the slots read t0, t1,
    // t2, t0, and so on.
    for (int d = 0; d < this.packCount; d++) {
      for (int i = 0; i < 52; i++) {
        String template = cardsTemplates[templateIndex];
        cards[cardIndex++] = Card.parse(template);
        templateIndex++;
        if (templateIndex == cardsTemplates.length) {
          templateIndex = 0;
        }
      }
    }
  }

  public Deck(int decksNumber) {
    this.packCount = decksNumber;
    if (this.packCount < 1) {
      throw new IllegalArgumentException("packNumber must be more than 0.");
    }
    this.totalCards = 52 * this.packCount;
    this.cards = new Card[totalCards];
    Vector originalCards = new Vector(totalCards);
    for (int d = 0; d < this.packCount; d++) {
      for (int i = 0; i < 52; i++) {
        originalCards.addElement(Card.fromIndex(i));
      }
    }

    // Shuffles by repeatedly removing a random element from the remaining pool. The abs of
    // nextInt() % size always falls in 0..size-1.
    for (int i = 0; i < totalCards; i++) {
      int randomIndex = Math.abs(random.nextInt() % originalCards.size());
      Card randomCard = (Card) originalCards.elementAt(randomIndex);
      originalCards.removeElementAt(randomIndex);
      cards[i] = randomCard;
    }
  }

  public final Card deal() {
    dealIndex++;
    // Once every card has been dealt, further calls keep returning the last card.
    if (dealIndex == totalCards) {
      dealIndex = totalCards - 1;
    }
    return cards[dealIndex];
  }

  public final Card cardAt(int index) {
    return cards[index];
  }

  public final int remaining() {
    int result;
    if (dealIndex == -1) {
      result = totalCards;
    } else {
      // Example: one pack after one deal has dealIndex 0, which leaves 52 - 0 - 1 = 51 cards.
      result = totalCards - dealIndex - 1;
    }
    return result;
  }

  public final String toString() {
    StringBuffer b = new StringBuffer();
    // Builds comma-separated card names with no trailing comma.
    for (int i = 0; i < totalCards - 1; i++) {
      b.append(cards[i].toString());
      b.append(",");
    }
    b.append(cards[totalCards - 1].toString());
    return b.toString();
  }
}
