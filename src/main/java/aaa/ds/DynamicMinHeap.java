/*
 * Keeps key-value pairs in a binary min-heap laid out in two parallel arrays, with the smallest
 * key at index 0. offer appends at the end and sifts up, and pop moves the last pair to the root
 * and sifts down. swap moves a key and its value together, so the two arrays stay aligned. The
 * arrays double in length whenever an offer finds them full, so the heap has no fixed bound.
 */
package aaa.ds;

import java.util.Arrays;

public final class DynamicMinHeap<V> {
    /* A power of 2 */
    private int capacity;
    private double[] keys;
    private Object[] values;

    private int size = 0;

    public DynamicMinHeap(int initialSize) {
        /* Calculate the first power of 2 larger than initialSize */
        int level = 0;
        // The loop counts the bits of initialSize, so the capacity is the smallest power of two
        // above it: 100 has 7 bits and gives 128 slots, 64 also gives 128, and 0 gives 1.
        for (int remaining = initialSize; remaining != 0; remaining >>= 1) {
            level++;
        }
        capacity = 1 << level;
        keys = new double[capacity];
        values = new Object[capacity];
    }

    public void offer(double key, V value) {
        if (size == capacity) {
            keys = Arrays.copyOf(keys, capacity * 2);
            values = Arrays.copyOf(values, capacity * 2);
            capacity *= 2;
        }
        keys[size] = key;
        values[size] = value;
        size++;
        siftUp();
    }

    private void siftUp() {
        int cursor = size - 1;
        int parent = parent(cursor);
        while (parent >= 0 && keys[parent] > keys[cursor]) {
            swap(parent, cursor);
            cursor = parent;
            parent = parent(cursor);
        }
    }

    private static int parent(int i) {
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

    public double peekKey() {
        return keys[0];
    }

    public V peek() {
        //noinspection unchecked
        return (V) values[0];
    }

    /**
     * Requires a non-empty heap, which both tests ensure by checking isEmpty first.
     */
    public void pop() {
        keys[0] = keys[size - 1];
        values[0] = values[size - 1];
        size--;
        siftDown();
    }

    private void siftDown() {
        int cursor = 0;
        int left = left(cursor);
        int right = right(cursor);
        while(true) {
            int min = cursor;
            // The comparisons are strict, so a child whose key only equals its parent's is left in
            // place and the sift stops there.
            if (left < size && keys[left] < keys[min]) {
                min = left;
            }
            if (right < size && keys[right] < keys[min]) {
                min = right;
            }
            if (min == cursor) {
                return;
            }
            swap(cursor, min);
            cursor = min;
            left = left(cursor);
            right = right(cursor);
        }
    }

    private static int left(int i) {
        return (i << 1) + 1;
    }

    private static int right(int i) {
        return (i << 1) + 2;
    }

    boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        size = 0;
    }
}
