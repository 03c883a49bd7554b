/*
 * Runs the same benchmark as KDTreeTest against the KdTree class from ags.utils: the same
 * 10,000-point grid, 4000 repeated 10-nearest queries, then one timed query whose result values
 * are printed.
 */
package aaa.ds;

import ags.utils.KdTree;

import java.util.Arrays;
import java.util.List;

public final class RednaxelaTreeTest {

    private static final KdTree<Integer> tree = new KdTree.SqrEuclid<>(2, null);

    static {
        // A 100 by 100 grid over an 800 by 600 field; each point's value is its index.
        for (int i = 0; i < 10000; i++) {
            tree.addPoint(new double[]{i % 100 * 8, i / 100 * 6}, i);
        }
    }

    public static void main(String[] args) {

        for (int i = 0; i < 4000; i++) {
            tree.nearestNeighbor(new double[]{53.142857, 149.285714}, 10, false);
        }

        System.out.println("Ready");
        long startTime = System.nanoTime();
        List<KdTree.Entry<Integer>> heap = tree.nearestNeighbor(new double[]{103.857142, 521.571428}, 10, false);
        long totalTime = System.nanoTime() - startTime;

        System.out.printf("%dns\n", totalTime);
        // The result values are copied into a fixed array of 10; slots beyond the returned list's
        // size stay 0.
        int[] arr = new int[10];
        int size = heap.size();
        for (int i = 0; i < size; i++) {
            KdTree.Entry<Integer> entry = heap.get(i);
            arr[i] = entry.value;
        }
        System.out.println(Arrays.toString(arr));
    }
}
