/*
 * Stand-in for ags.utils.KdTree, an outside KD tree that no package registry serves. It holds
 * only what aaa.ds.RednaxelaTreeTest calls, and searches its points by brute force.
 */
package ags.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class KdTree<T> {
    private final List<double[]> locations = new ArrayList<>();
    private final List<T> values = new ArrayList<>();

    abstract double distance(double[] a, double[] b);

    public void addPoint(double[] location, T value) {
        locations.add(location);
        values.add(value);
    }

    /**
     * Up to count entries nearest to location, nearest first.
     */
    public List<Entry<T>> nearestNeighbor(double[] location, int count, boolean sequentialSorting) {
        List<Entry<T>> entries = new ArrayList<>();
        for (int i = 0; i < locations.size(); i++) {
            entries.add(new Entry<>(distance(locations.get(i), location), values.get(i)));
        }
        entries.sort(Comparator.comparingDouble(entry -> entry.distance));
        return entries.subList(0, Math.min(count, entries.size()));
    }

    public static class Entry<T> {
        public final double distance;
        public final T value;

        Entry(double distance, T value) {
            this.distance = distance;
            this.value = value;
        }
    }

    public static class SqrEuclid<T> extends KdTree<T> {
        private final int dimensions;

        public SqrEuclid(int dimensions, Integer sizeLimit) {
            this.dimensions = dimensions;
        }

        @Override
        double distance(double[] a, double[] b) {
            double dist = 0;
            for (int i = 0; i < dimensions; i++) {
                dist += (a[i] - b[i]) * (a[i] - b[i]);
            }
            return dist;
        }
    }
}
