/*
 * Keeps only the newest MAX_ENTRIES entries in a fixed ring buffer, where get counts from the
 * oldest kept entry and last counts back from the newest.
 */
package aaa.util;

public final class History<V> {
    private final int MAX_ENTRIES;

    private final Object[] buffer;
    private int head = 0;
    private int size = 0;

    public History(int maxEntries) {
        MAX_ENTRIES = maxEntries;
        buffer = new Object[MAX_ENTRIES];
    }

    public int size() {
        return size;
    }

    public void add(V entry) {
        // Once full, the new entry overwrites the oldest slot at head and head moves on, so
        // capacity 3 after adding a, b, c, d holds d, b, c with head 1.
        if (size == MAX_ENTRIES) {
            buffer[head] = entry;
            head++;
            if (head == MAX_ENTRIES) {
                head = 0;
            }
        } else {
            buffer[(head + size) % MAX_ENTRIES] = entry;
            size++;
        }
    }

    /**
     * @param lastOffset 1 for current entry, 2 for 1 tick before
     */
    public V last(int lastOffset) {
        return get(size - lastOffset);
    }

    public V get(int offset) {
        if (offset < 0 || size <= offset) {
            throw new IndexOutOfBoundsException();
        } else {
            @SuppressWarnings("unchecked")
            V entry = (V) buffer[(head + offset) % MAX_ENTRIES];
            return entry;
        }
    }
}
