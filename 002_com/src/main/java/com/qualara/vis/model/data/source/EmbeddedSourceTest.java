/*
 * Tests that EmbeddedSource turns column arrays into rows whose getString gives back each cell,
 * for string, int and double columns and for an empty source. Each test builds a source, walks its
 * iterator one row at a time and checks the cell values in order, then checks that the iterator is
 * used up. The fixed arrays below feed every test.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;

import java.util.Iterator;

import junit.framework.TestCase;

public class EmbeddedSourceTest extends TestCase
{

	/**
	 * All three columns are five long, and the awkward values sit at fixed rows: nulls at rows two
	 * and three in the strings, -99 in the ints and NaN in the doubles at row four.
	 */
	private String[] strings = { "a", null, null, "b", "c" };
	private int[] ints = { 1, 2, 3, -99, 5 };
	private double[] doubles = { 1, 2, 3, Double.NaN, 5 };
	 
	public void testEmpty() throws Exception
	{
		// Empty names and data give a length of zero, so the iterator has no rows, but getID still
		// returns the id.
		EmbeddedSource source = new EmbeddedSource("idiot", new String[0], new Object[0]);
		assertEquals("idiot", source.getID());
		assertEquals(0, source.size());
		// EmbeddedSource.iterator ignores its argument, so passing null is fine.
		assertFalse(source.iterator(null).hasNext());
	}

	public void testOneString() throws Exception
	{
		EmbeddedSource source = new EmbeddedSource("idiot", new String[]{ "v" }, new Object[]{ strings });
		assertEquals("idiot", source.getID());
		assertEquals(5, source.size());
		Iterator it = source.iterator(null);
		Row row = (Row) it.next();
		assertEquals("a", row.getString("v"));
		row = (Row) it.next();
		// A null string cell comes back from getString as null.
		assertEquals(null, row.getString("v"));
		row = (Row) it.next();
		assertEquals(null, row.getString("v"));
		row = (Row) it.next();
		assertEquals("b", row.getString("v"));
		row = (Row) it.next();
		assertEquals("c", row.getString("v"));
	assertFalse(it.hasNext());
	}

	public void testOneDouble() throws Exception
	{
		EmbeddedSource source = new EmbeddedSource("idiot", new String[]{ "v" }, new Object[]{ doubles });
		assertEquals("idiot", source.getID());
		assertEquals(5, source.size());
		Iterator it = source.iterator(null);
		Row row = (Row) it.next();
		// The test expects the US formatter with grouping off to print a whole double such as 1.0
		// as 1.
		assertEquals("1", row.getString("v"));
		row = (Row) it.next();
		assertEquals("2", row.getString("v"));
		row = (Row) it.next();
		assertEquals("3", row.getString("v"));
		row = (Row) it.next();
		// A NaN double gives null, and no formatting is done.
		assertEquals(null, row.getString("v"));
		row = (Row) it.next();
		assertEquals("5", row.getString("v"));
		assertFalse(it.hasNext());
	}

	public void testOneInt() throws Exception
	{
		EmbeddedSource source = new EmbeddedSource("idiot", new String[]{ "v" }, new Object[]{ ints });
		assertEquals("idiot", source.getID());
		assertEquals(5, source.size());
		Iterator it = source.iterator(null);
		Row row = (Row) it.next();
		assertEquals("1", row.getString("v"));
		row = (Row) it.next();
		assertEquals("2", row.getString("v"));
		row = (Row) it.next();
		assertEquals("3", row.getString("v"));
		row = (Row) it.next();
		// Int columns have no missing-value marker, so -99 is printed as it is.
		assertEquals("-99", row.getString("v"));
		row = (Row) it.next();
		assertEquals("5", row.getString("v"));
		assertFalse(it.hasNext());
	}


	public void testTwoColumns() throws Exception
	{
		// Names pair with columns by position, so v reads the ints and w the doubles; the size
		// comes from the first column.
		EmbeddedSource source = new EmbeddedSource("idiot", new String[]{ "v", "w" }, new Object[]{ ints, doubles });
		assertEquals("idiot", source.getID());
		assertEquals(5, source.size());
		Iterator it = source.iterator(null);
		Row row = (Row) it.next();
		assertEquals("1", row.getString("v"));
		assertEquals("1", row.getString("w"));
		row = (Row) it.next();
		assertEquals("2", row.getString("v"));
		assertEquals("2", row.getString("w"));
		row = (Row) it.next();
		assertEquals("3", row.getString("v"));
		assertEquals("3", row.getString("w"));
		row = (Row) it.next();
		assertEquals("-99", row.getString("v"));
		// At the same row, the int column gives -99 while the double column's NaN gives null.
		assertEquals(null, row.getString("w"));
		row = (Row) it.next();
		assertEquals("5", row.getString("v"));
		assertEquals("5", row.getString("w"));
		assertFalse(it.hasNext());
	}

}
