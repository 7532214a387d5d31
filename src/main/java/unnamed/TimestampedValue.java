/*
 * Pairs a value with a time, and set replaces both together.
 */
package unnamed;

public final class TimestampedValue {
  public long time;
  public Object value;

  public final void set(long time, Object value) {
    this.time = time;
    this.value = value;
  }
}
