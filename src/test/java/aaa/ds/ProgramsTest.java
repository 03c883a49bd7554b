/*
 * Runs each main in aaa.ds with System.out captured and checks the printed lines. For the heap
 * programs it checks their orders; for the two tree programs it checks the timing line and the
 * nearest points found.
 */
package aaa.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * Runs each program in aaa.ds as a user would and reads what it prints.
 */
public class ProgramsTest
{
	/**
	 * System.out is restored in finally even when main throws, so later tests print normally. \R
	 * splits on any line-break style, and split drops the trailing empty string, so 100 printed
	 * lines give 100 entries.
	 */
	private static String[] run(Runnable main)
	{
		final PrintStream out = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			main.run();
		} finally
		{
			System.setOut(out);
		}
		return buffer.toString().split("\\R");
	}


	@Test
	public void heapTestPrintsDownFrom99()
	{
		final String[] lines = run(() -> HeapTest.main(new String[0]));
		assertEquals(100, lines.length);
		for (int i = 0; i < 100; i++)
			assertEquals(String.valueOf(99 - i), lines[i]);
	}


	@Test
	public void minHeapTestPrintsUpFrom0()
	{
		final String[] lines = run(() -> MinHeapTest.main(new String[0]));
		assertEquals(100, lines.length);
		for (int i = 0; i < 100; i++)
			assertEquals(String.valueOf(i), lines[i]);
	}


	/**
	 * The ten grid points nearest to (103.857142, 521.571428): the 3 by 3 block round grid point
	 * (13, 87) and the point (13, 85) below it.
	 */
	private static final String NEAREST = "[8513, 8612, 8613, 8614, 8712, 8713, 8714, 8812, 8813, 8814]";


	/**
	 * Strips the brackets, sorts the numbers and prints them back, so lists found in any order
	 * compare equal: "[8613, 8513]" becomes "[8513, 8613]".
	 */
	private static String sorted(String array)
	{
		final String[] items = array.substring(1, array.length() - 1).split(", ");
		final int[] values = Arrays.stream(items).mapToInt(Integer::parseInt).toArray();
		Arrays.sort(values);
		return Arrays.toString(values);
	}


	@Test
	public void kdTreeTestTimesOneSearch()
	{
		final String[] lines = run(() -> KDTreeTest.main(new String[0]));
		// The first two lines are the ready message and the elapsed time in nanoseconds.
		assertEquals("Ready", lines[0]);
		assertTrue(lines[1].matches("\\d+ns"));
		// Ten distances come before the heap's filler.
		assertTrue(lines[2].matches("\\[(\\d+\\.\\d+(E-\\d+)?, ){10}(-Infinity, ){20}-Infinity]"));
		assertEquals(NEAREST, sorted(lines[3]));
	}


	@Test
	public void rednaxelaTreeTestTimesOneSearch()
	{
		final String[] lines = run(() -> RednaxelaTreeTest.main(new String[0]));
		assertEquals("Ready", lines[0]);
		assertTrue(lines[1].matches("\\d+ns"));
		// Here the found values come on the third line, with no distance line before them.
		assertEquals(NEAREST, sorted(lines[2]));
	}
}
