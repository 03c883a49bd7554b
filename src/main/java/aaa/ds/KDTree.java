/*
 * Stores points with payloads in a bucketed k-d tree and answers nearest and k-nearest queries
 * under a metric chosen by a subclass. Points enter at the root through add and move down: each
 * leaf keeps up to 24 points, and the next point to reach a full leaf splits it at the midpoint of
 * its widest axis. Every node also tracks the bounding box of the points routed through it, which
 * the k-nearest search uses to skip whole subtrees. The three abstract distance methods must use
 * one measure, so that their results can be compared with each other.
 */
package aaa.ds;

import aaa.util.U;

import java.util.Arrays;
import java.util.Stack;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of the K-Dimensional Tree data structure.
 *
 * @param <V> The type of payload to store
 */
public abstract class KDTree<V> {

    private static final int bucketSize = 24;
    private final KDNode root;

    public KDTree(int dimension) {
        root = new KDNode(bucketSize, dimension);
    }

    /**
     * Returns the largest of three values. The box distances pass 0 first, so an axis on which the
     * point lies within the box adds nothing.
     */
    private static double max(double a, double b, double c) {
        return a > b ? a > c ? a : c : b > c ? b : c;
    }

    public final int size() {
        return root.size;
    }

    public final void add(double[] point, V payload) {
        root.add(point, payload);
    }

    /**
     * Perform a nearest neighbor search on this node.
     *
     * @param point The input coordinates
     * @return The value of the nearest neighbor
     */
    @Nullable
    public final V search(double[] point) {
        Object bestPayload = null;
        double bestDist = Double.POSITIVE_INFINITY;
        Stack<KDNode> stack = new Stack<>();

        stack.push(root);
        while (!stack.isEmpty()) {
            KDNode cursor = stack.pop();
            while (!cursor.isLeaf()) {
                KDNode next;
                KDNode another;
                if (point[cursor.split] < cursor.key) {
                    next = cursor.left;
                    another = cursor.right;
                }
                else {
                    next = cursor.right;
                    another = cursor.left;
                }
                // The far child is pushed only when the gap to the split plane is below the best
                // distance so far. A popped node is not checked again, so siblings pushed while
                // bestDist was still infinite are all descended into.
                if (bestDist > distance(point[cursor.split], cursor.key)) {
                    stack.push(another);
                }
                cursor = next;
            }
            // An empty tree is a root leaf of size 0, so this search returns null.
            int n = cursor.size;
            for (int i = 0; i < n; i++) {
                double dist = distance(cursor.points[i], point);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestPayload = cursor.payloads[i];
                }
            }
        }
        //noinspection unchecked
        return (V) bestPayload;
    }

    abstract double distance(double[] a, double[] b);

    /**
     * Distance along a single axis, compared with bestDist to decide whether the far side of a
     * split plane can hold a closer point.
     */
    abstract double distance(double a, double b);

    // Shared traversal stack of nodes still to visit in the cluster search
    private static final KDNode[] stack = new KDNode[10_000];

    /**
     * Perform a k-nearest neighbor search on this node, collecting up to <code>clusterSize</code>
     * nearest points.
     *
     * @param point The input coordinates
     * @param clusterSize The number of nearest neighbors to collect
     * @return The nearest neighbor keys and values
     */
    @NotNull
    @Contract(pure = true)
    public final MaxHeap<V> search(double[] point, int clusterSize) {

        MaxHeap<V> heap = new MaxHeap<>(clusterSize);
        double bound = Double.POSITIVE_INFINITY;
        int n = 0;

        stack[n++] = root;

        do {
            KDNode cursor = stack[--n];

            // Pruning happens when a node is popped, not when it is pushed: an empty node is
            // skipped, and so is one whose bounding box lies farther away than the bound at that
            // moment.
            if (cursor.size != 0 && !(distance(cursor.min, cursor.max, point) > bound)) {

                while (!cursor.isLeaf()) {
                    KDNode next;
                    KDNode another;
                    if (point[cursor.split] < cursor.key) {
                        next = cursor.left;
                        another = cursor.right;
                    }
                    else {
                        next = cursor.right;
                        another = cursor.left;
                    }
                    stack[n++] = another;
                    cursor = next;
                }

                int size = cursor.size;
                for (int i = 0; i < size; i++) {
                    double dist = distance(cursor.points[i], point);
                    // Only points strictly closer than the bound are offered; once the heap is
                    // full, it swaps out its own largest key.
                    if (dist < bound) {
                        heap.offer(dist, (V) cursor.payloads[i]);
                        // Only a full heap bounds the search; until then every point is taken.
                        if (heap.getSize() == clusterSize) {
                            bound = heap.peekKey();
                        }
                    }
                }
            }

        } while (n > 0);

        // The heap is in heap order, not sorted by distance, and holds fewer than clusterSize
        // entries when the tree has fewer points.
        return heap;
    }

    abstract double distance(double[] min, double[] max, double[] point);

    private static final class KDNode {

        private final int bucketSize;
        private final int dimension;

        /**
         * For a leaf, the number of points stored; an internal node keeps counting every point
         * routed through it, so the root's size is the size of the whole tree.
         */
        private int size;
        private int split;

        private double[] min;
        private double[] max;

        /**
         * A null points array marks an internal node: split sets points and payloads to null after
         * handing the stored points to the children.
         */
        private double[][] points;
        private Object[] payloads;

        private KDNode left = null;
        private KDNode right = null;
        private double key;

        private KDNode(int bucketSize, int dimension) {
            this.bucketSize = bucketSize;
            this.dimension = dimension;
            this.size = 0;

            this.points = new double[bucketSize][];
            this.payloads = new Object[bucketSize];

            this.min = null;
            this.max = null;
        }

        void add(double[] point, Object payload) {
            // The box grows before the split check, so a split triggered by this point measures
            // widths that already include it.
            updateBound(point);
            if (size == bucketSize) {
                split();
            }
            // Right after a split, size is still 24, so this branch counts the new point and
            // routes it: a coordinate below key goes left, and one equal to or above key goes
            // right.
            if (size >= bucketSize) {
                size++;
                if (point[split] < key) {
                    left.add(point, payload);
                }
                else {
                    right.add(point, payload);
                }
            }
            else {
                addNoSplit(point, payload);
            }
        }

        private void split() {
            double maxWidth = Double.NEGATIVE_INFINITY;
            int split = -1;
            // Equal widths keep the lowest axis. Example: a box spanning x 0 to 40 and y 0 to 30
            // gives split 0 and key 20, so a point at x 20 goes right.
            for (int i = 0; i < dimension; i++) {
                double width = max[i] - min[i];
                if (width > maxWidth) {
                    maxWidth = width;
                    split = i;
                }
            }
            this.split = split;
            this.key = (min[this.split] + max[this.split]) / 2;
            left = new KDNode(bucketSize, dimension);
            right = new KDNode(bucketSize, dimension);
            for (int i = 0; i < bucketSize; i++) {
                double[] point = points[i];
                if (point[this.split] < key) {
                    left.updateBound(point);
                    left.addNoSplit(point, payloads[i]);
                }
                else {
                    right.updateBound(point);
                    right.addNoSplit(point, payloads[i]);
                }
            }
            points = null;
            payloads = null;
        }

        private void addNoSplit(double[] point, Object payload) {
            points[size] = point;
            payloads[size] = payload;
            size++;
        }

        private void updateBound(double[] point) {
            if (min != null && max != null) {
                for (int i = 0; i < dimension; i++) {
                    if (point[i] < min[i]) {
                        min[i] = point[i];
                    }
                    if (point[i] > max[i]) {
                        max[i] = point[i];
                    }
                }
            }
            else {
                min = Arrays.copyOf(point, dimension);
                max = Arrays.copyOf(point, dimension);
            }
        }

        private boolean isLeaf() {
            return points != null;
        }
    }

    public static final class SqrEuclid<V> extends KDTree<V> {

        private final int dimension;

        public SqrEuclid(int dimension) {
            super(dimension);
            this.dimension = dimension;
        }

        @Override
        double distance(double[] a, double[] b) {
            // Squared Euclidean distance, taken without a square root: (0,0) to (3,4) gives 25,
            // and neighbors rank the same as under the true distance.
            double dist = 0;
            for (int i = 0; i < dimension; i++) {
                double diff = a[i] - b[i];
                dist += diff * diff;
            }
            return dist;
        }

        @Override
        double distance(double a, double b) {
            return U.sq(a - b);
        }

        @Override
        double distance(double[] min, double[] max, double[] p) {
            double dist = 0;
            for (int i = 0; i < dimension; i++) {
                // This is the gap from p to the box on one axis: for a box spanning 0 to 10, p at
                // 13 gives 3, p at -2 gives 2 and p at 5 gives 0.
                double diff = KDTree.max(0, p[i] - max[i], min[i] - p[i]);
                dist += diff * diff;
            }
            return dist;
        }
    }

    public static final class Manhattan<V> extends KDTree<V> {

        private final int dimension;

        public Manhattan(int dimension) {
            super(dimension);
            this.dimension = dimension;
        }

        @Override
        double distance(double a, double b) {
            return Math.abs(a - b);
        }

        @Override
        double distance(double[] a, double[] b) {
            // The sum of absolute differences: (0,0) to (3,4) gives 7.
            double dist = 0;
            for (int i = 0; i < dimension; i++) {
                double diff = a[i] - b[i];
                dist += Math.abs(diff);
            }
            return dist;
        }

        @Override
        double distance(double[] min, double[] max, double[] p) {
            double dist = 0;
            for (int i = 0; i < dimension; i++) {
                double diff = KDTree.max(0, p[i] - max[i], min[i] - p[i]);
                dist += Math.abs(diff);
            }
            return dist;
        }
    }
}
