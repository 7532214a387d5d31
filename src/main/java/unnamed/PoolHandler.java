package unnamed;

/**
 * Type handed to ObjectPool and PoolSlot; no member is called.
 */
public interface PoolHandler {
}
