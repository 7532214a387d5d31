package unnamed;

/**
 * Slot of an ObjectPool: the pooled item and its state (0 free, 1 in use).
 */


public final class PoolSlot {

    public int state;

    /**
     * Null until the pool first hands this slot out.
     */
    public Object item;


    private PoolSlot(ObjectPool objectpool) {
    }

    public PoolSlot(ObjectPool objectpool, PoolSlotAccess poolslotaccess) {
        this(objectpool);
    }
}
