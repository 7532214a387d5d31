/*
 * Hands out objects from an array of slots, creating each object through the factory the first
 * time its slot is taken, and takes them back by identity. acquire and release share one lock and
 * a cursor: each search resumes at the cursor, scans to the end, then wraps to the start. When
 * every slot is in use and growable is set, the array grows by one slot. Otherwise acquire throws,
 * and release throws for an object not in the pool or one already released.
 */
package unnamed;

/* 
 * Object pool that hands out factory-created objects and
 * grows by one slot when exhausted, if allowed.
 */



public class ObjectPool {
    private final String name;
    private ObjectFactory factory;
    private PoolHandler handler;
    private Initializer reset;
    private PoolSlot slots[];
    private int cursor;
    public boolean growable;
    private final Object lock;


    public ObjectPool(String name, int newCount, ObjectFactory factory, PoolHandler handler, Initializer reset) {
        cursor = 0;
        growable = true;
        lock = new Object();
        this.name = name;
        this.factory = factory;
        this.handler = handler;
        this.reset = reset;
        // Slots start empty. Items are only created when acquire first takes a slot.
        slots = new PoolSlot[newCount];
        
        for (int i = 0; i < newCount; i++)
            slots[i] = new PoolSlot(this, null);
    }

    private void grow() {
        PoolSlot newSlots[] = new PoolSlot[slots.length + 1];
        System.arraycopy(slots, 0, newSlots, 0, slots.length);
        newSlots[slots.length] = new PoolSlot(this, null);
        slots = newSlots;
    }

    /**
     * With 4 slots, cursor 2, and only slot 0 free, slots 2 and 3 are checked first, then the
     * search wraps and returns slot 0. The cursor then rests at 0.
     */
    public final Object acquire() {
        Object result;
        synchronized (lock) {
            int forwardStart = cursor;
            result = findFree(slots.length);
            if (result != null)
                return result;
            if (cursor == slots.length)
                cursor = 0;
            result = findFree(forwardStart);
            if (result != null)
                return result;
            if (growable) {
                // The cursor is pointed at the slot that grow is about to add, so the search finds
                // it at once.
                cursor = slots.length;
                grow();
                return findFree(slots.length);
            }
        }
        throw new RuntimeException(name + " - pool alloc: ObjectPool exhausted");
    }

    private Object findFree(int limit) {
        for (; cursor < limit; cursor++)
            if (slots[cursor].state == 0) {
                slots[cursor].state = 1;
                Object ret = slots[cursor].item;
                if (ret == null)
                    ret = slots[cursor].item = factory.create();
                return ret;
            }

        return null;
    }

    /**
     * Scans from the cursor and wraps, the same way acquire does, comparing by reference.
     */
    public final void release(Object obj) {
        synchronized (lock) {
            int forwardStart = cursor;
            if (releaseFrom(obj, slots.length))
                return;
            if (cursor == slots.length)
                cursor = 0;
            if (releaseFrom(obj, forwardStart))
                return;
        }
        throw new RuntimeException("dispose: Object not found");
    }

    private boolean releaseFrom(Object obj, int limit) {
        for (; cursor < limit; cursor++)
            if (slots[cursor].item == obj) {
                // A matched slot that is already free means a second release, which throws.
                if (slots[cursor].state != 1)
                    throw new RuntimeException("Duplicate ObjectPool dispose");
                slots[cursor].state = 0;
                return true;
            }

        return false;
    }

}
