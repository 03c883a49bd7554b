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


	@Test
	public void kdTreeTestTimesOneSearch()
	{
		final String[] lines = run(() -> KDTreeTest.main(new String[0]));
		assertEquals("Ready", lines[0]);
		assertTrue(lines[1].matches("\\d+ns"));
		// The tree holds no points, so only the heap's filler and no values are found.
		final double[] filler = new double[31];
		Arrays.fill(filler, Double.NEGATIVE_INFINITY);
		assertEquals(Arrays.toString(filler), lines[2]);
		assertEquals("[]", lines[3]);
	}


	@Test
	public void rednaxelaTreeTestTimesOneSearch()
	{
		final String[] lines = run(() -> RednaxelaTreeTest.main(new String[0]));
		assertEquals("Ready", lines[0]);
		assertTrue(lines[1].matches("\\d+ns"));
		assertEquals(Arrays.toString(new int[10]), lines[2]);
	}
}
