/*
 * Keeps at most maxSize key-value pairs in a binary max-heap over two parallel arrays, with the
 * largest key at index 0. Once the heap is full, offer takes a new key only if it is smaller than
 * the root, which leaves the maxSize smallest keys seen. Every unused slot holds negative infinity
 * and null: clear sets this up and pop restores it.
 */
package aaa.ds;

import java.util.Arrays;

/**
 * Implementation of the binary max-heap data structure.
 *
 * All arrays are pre-sized to a power of two minus one, so that no reallocation is needed.
 *
 * @param <V> The type of payload to store
 */
public final class MaxHeap<V> {

    private final int maxSize;
    private final double[] keys;
    private final Object[] values;

    private int size = 0;

    public MaxHeap(int maxSize) {
        this.maxSize = maxSize;
        /* Calculate the first power of 2 larger than maxSize */
        int level = 0;
        for (int remaining = maxSize; remaining != 0; remaining >>= 1) {
            level++;
        }
        /* One more level, so that the children of every used slot stay inside the arrays */
        level++;
        // Example: maxSize 10 has 4 bits, so level 5 gives 31 slots; the last used slot, 9, has
        // its children at 19 and 20, inside the array.
        int capacity = (1 << level) - 1;
        keys = new double[capacity];
        values = new Object[capacity];
        clear();
    }

    public void clear() {
        size = 0;
        Arrays.fill(keys, Double.NEGATIVE_INFINITY);
        Arrays.fill(values, null);
    }

    public int getSize() {
        return size;
    }

    public double[] getKeys() {
        return keys;
    }

    public V[] getValues(V[] arr) {
        return (V[]) Arrays.copyOf(values, size, arr.getClass());
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void offer(double key, V value) {
        if (size < maxSize) {
            keys[size] = key;
            values[size] = value;
            size++;
            siftUp();
        }
        else if (key < keys[0]) {
            keys[0] = key;
            values[0] = value;
            siftDown();
        }
    }

    private void siftUp() {
        int cursor = size - 1;
        while (true) {
            int parent = parent(cursor);
            if (parent < 0 || !(keys[parent] < keys[cursor])) {
                return;
            }
            swap(cursor, parent);
            cursor = parent;
        }
    }

    private void siftDown() {
        int cursor = 0;
        while (true) {
            int left = left(cursor);
            int right = right(cursor);
            // No real key is below the negative-infinity padding, so the sift stops where the used
            // slots end without checking size; when the children are equal, the left one is taken.
            if (!(keys[cursor] < keys[left]) && !(keys[cursor] < keys[right])) {
                return;
            }
            if (keys[left] >= keys[right]) {
                swap(left, cursor);
                cursor = left;
            }
            else {
                swap(right, cursor);
                cursor = right;
            }
        }
    }

    private int parent(int i) {
        return (i - 1) >> 1;
    }

    private void swap(int i, int j) {
        double tmpKey = keys[i];
        keys[i] = keys[j];
        keys[j] = tmpKey;

        Object tmpValue = values[i];
        values[i] = values[j];
        values[j] = tmpValue;
    }

    private int left(int i) {
        return (i << 1) + 1;
    }

    private int right(int i) {
        return (i << 1) + 2;
    }

    /**
     * Requires a non-empty heap. The last pop resets slot 0, so on an empty heap peekKey returns
     * negative infinity and peek returns null.
     */
    public void pop() {
        keys[0] = keys[size - 1];
        values[0] = values[size - 1];
        keys[size - 1] = Double.NEGATIVE_INFINITY;
        values[size - 1] = null;
        size--;
        siftDown();
    }

    public double peekKey() {
        return keys[0];
    }

    public V peek() {
        return (V) values[0];
    }
}
