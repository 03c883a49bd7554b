/*
 * Checks the heaps and the KD tree of aaa.ds against answers worked out by hand or by brute force.
 * Keys equal values throughout, so a value serves as its own key or as an index into the data.
 */
package aaa.ds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class DataStructuresTest
{
	@Test
	public void fullMaxHeapKeepsTheSmallestKeys()
	{
		// Capacity 3: once full, a smaller key replaces the largest. So 5, 1 and 9 fill it, 3
		// evicts 9, 7 is turned away and 0 evicts 5, leaving 0, 1 and 3 with 3 on top.
		final MaxHeap<Integer> heap = new MaxHeap<>(3);
		for (int key : new int[] {5, 1, 9, 3, 7, 0})
			heap.offer(key, key);
		assertEquals(3, heap.getSize());
		final Integer[] values = heap.getValues(new Integer[0]);
		Arrays.sort(values);
		assertArrayEquals(new Integer[] {0, 1, 3}, values);
		assertEquals(3, heap.peekKey(), 0);
	}


	@Test
	public void dynamicMinHeapGrowsPastItsFirstCapacity()
	{
		// Starting at capacity 2, twelve offers force it to grow, and popping must still give 0 to
		// 11 in order.
		final DynamicMinHeap<Integer> heap = new DynamicMinHeap<>(2);
		for (int key : new int[] {8, 3, 11, 0, 6, 1, 9, 4, 10, 2, 7, 5})
			heap.offer(key, key);
		for (int i = 0; i < 12; i++)
		{
			assertEquals(Integer.valueOf(i), heap.peek());
			heap.pop();
		}
		assertEquals(true, heap.isEmpty());
	}


	/**
	 * Both metrics, against a brute-force answer: a tree with fewer points than clusterSize, and
	 * one large enough to split into many leaves.
	 */
	@Test
	public void kdTreeFindsTheNearestPoints()
	{
		final Random random = new Random(1);
		for (int points : new int[] {3, 500})
		{
			final KDTree<Integer> sqrEuclid = new KDTree.SqrEuclid<>(2);
			final KDTree<Integer> manhattan = new KDTree.Manhattan<>(2);
			final double[][] data = new double[points][];
			for (int i = 0; i < points; i++)
			{
				data[i] = new double[] {random.nextDouble(), random.nextDouble()};
				sqrEuclid.add(data[i], i);
				manhattan.add(data[i], i);
			}
			for (int query = 0; query < 50; query++)
			{
				final double[] point = {random.nextDouble(), random.nextDouble()};
				check(sqrEuclid, data, point);
				check(manhattan, data, point);
			}
		}
	}


	private static void check(KDTree<Integer> tree, double[][] data, double[] point)
	{
		final int clusterSize = 10;
		final double[] distances = new double[data.length];
		// The brute-force answer uses the tree's own distance, so each metric is checked on its
		// own terms.
		for (int i = 0; i < data.length; i++)
			distances[i] = tree.distance(data[i], point);
		final double[] expected = distances.clone();
		Arrays.sort(expected);

		// Found points are compared by distance, not by index, so two equally distant points
		// cannot fail the check.
		final MaxHeap<Integer> heap = tree.search(point, clusterSize);
		final double[] found = new double[heap.getSize()];
		int i = 0;
		for (Integer value : heap.getValues(new Integer[0]))
			found[i++] = distances[value];
		Arrays.sort(found);
		// With 3 points only 3 come back, hence the minimum with clusterSize.
		assertArrayEquals(Arrays.copyOf(expected, Math.min(clusterSize, data.length)), found, 0);
		assertEquals(expected[0], distances[tree.search(point)], 0);
	}
}
