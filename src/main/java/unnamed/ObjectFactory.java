/*
 * Produces a new, empty TimestampedValue, typed as Object, on each call to create.
 */
package unnamed;

public final class ObjectFactory {
  public final Object create() {
    return new TimestampedValue();
  }
}
