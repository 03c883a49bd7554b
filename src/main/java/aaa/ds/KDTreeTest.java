/*
 * Loads 10,000 grid points into a two-dimensional squared-distance KDTree and runs the same
 * 10-nearest query 4000 times. It then times one more query and prints the elapsed nanoseconds,
 * the heap's keys and its values.
 */
package aaa.ds;

import java.util.Arrays;

public final class KDTreeTest {

    private static final KDTree<Integer> tree = new KDTree.SqrEuclid<>(2);

    static {
        // A 100 by 100 grid over an 800 by 600 field; each point's value is its index.
        for (int i = 0; i < 10000; i++) {
            tree.add(new double[]{i % 100 * 8, i / 100 * 6}, i);
        }
    }

    public static void main(String[] args) {

        for (int i = 0; i < 4000; i++) {
            tree.search(new double[]{53.142857, 149.285714}, 10);
        }

        System.out.println("Ready");
        long startTime = System.nanoTime();
        MaxHeap<Integer> heap = tree.search(new double[]{103.857142, 521.571428}, 10);
        long totalTime = System.nanoTime() - startTime;

        System.out.printf("%dns\n", totalTime);
        // getKeys returns the whole backing array, 31 slots for a heap of 10, so the 21 unused
        // slots print as -Infinity.
        System.out.println(Arrays.toString(heap.getKeys()));
        System.out.println(Arrays.toString(heap.getValues(new Integer[0])));
    }
}
