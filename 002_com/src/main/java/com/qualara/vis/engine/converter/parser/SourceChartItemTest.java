/*
 * Tests that ChartParser turns a source element with row and dataValue children into a
 * SourceChartItem whose Source holds one row per row element, in document order. Each test builds
 * the markup in a StringBuilder, parses it through a StringReader, takes the Source, checks its
 * size, then walks its iterator row by row, reading cells with getDouble. A name a row does not
 * carry must read back as NaN, including a name no row declares. The iterator must be exhausted
 * after the last row, and values are compared within 0.0001.
 */
package com.qualara.vis.engine.converter.parser;

import com.qualara.vis.Row;
import com.qualara.vis.Source;

import java.io.StringReader;
import java.util.Collections;
import java.util.Iterator;

import junit.framework.TestCase;

public class SourceChartItemTest extends TestCase {

	/**
	 * Both rows carry columns "1" and "2", so every declared cell has a value; column "3" appears
	 * nowhere in the markup, and reading it must give NaN rather than throw.
	 */
	public void testSimple() throws Exception {
		
		StringBuilder s = new StringBuilder();
		
		s.append ("  <source id = \"data\">");
		
		s.append ("    <row>\n");
		s.append ("      <dataValue name = \"1\" > 1.0 </dataValue>\n");
		s.append ("      <dataValue name = \"2\" > 4.0 </dataValue>\n");
		s.append ("    </row>\n");
		
		s.append ("    <row>\n");
		s.append ("      <dataValue name = \"1\" > 2.0 </dataValue>\n");
		s.append ("      <dataValue name = \"2\" > 3.0 </dataValue>\n");
		s.append ("    </row>\n");
				
		s.append ("  </source>\n");
		
		// The result of parsing a source element is cast to SourceChartItem, so any other returned
		// type fails the test with a ClassCastException.
		SourceChartItem	sourceItem = (SourceChartItem)ChartParser.parse( new StringReader ( s.toString()));
		
		Source source = sourceItem.getSource();
		
		assertEquals ( 2, source.size());
		
		// An empty list is passed to iterator, and the test still expects every row back in
		// document order.
		Iterator it = source.iterator (Collections.EMPTY_LIST); 
		
		Row row  = (Row)it.next(); 
		assertEquals ( 1.0, row.getDouble ("1"), 0.0001 );
		assertEquals ( 4.0, row.getDouble ("2"), 0.0001 );
		assertTrue ( Double.isNaN(row.getDouble ("3")));
		
		row = (Row)it.next(); 
		assertEquals ( 2.0, row.getDouble ("1"), 0.0001 );
		assertEquals ( 3.0, row.getDouble ("2"), 0.0001 );
		assertTrue ( Double.isNaN(row.getDouble ("3")));
		
		assertFalse ( it.hasNext());	

	}
	
	
	/**
	 * The second row omits "2", which must read NaN there while the first row keeps 4.0, so a
	 * missing cell does not take the value from the row before it.
	 */
	public void testMissingInSecondRow() throws Exception {
		
		StringBuilder s = new StringBuilder();
		
		s.append ("  <source id = \"data\">");
		
		s.append ("    <row>\n");
		s.append ("      <dataValue name = \"1\" > 1.0 </dataValue>\n");
		s.append ("      <dataValue name = \"2\" > 4.0 </dataValue>\n");
		s.append ("    </row>\n");
		
		s.append ("    <row>\n");
		s.append ("      <dataValue name = \"1\" > 2.0 </dataValue>\n");
		s.append ("    </row>\n");
				
		s.append ("  </source>\n");
		
		SourceChartItem	sourceItem = (SourceChartItem)ChartParser.parse( new StringReader ( s.toString()));
		
		Source source = sourceItem.getSource();
		
		assertEquals ( 2, source.size());
		
		Iterator it = source.iterator ( Collections.EMPTY_LIST ); 
		
		Row row  = (Row)it.next(); 
		assertEquals ( 1.0, row.getDouble ("1"), 0.0001 );
		assertEquals ( 4.0, row.getDouble ("2"), 0.0001 );
		assertTrue ( Double.isNaN(row.getDouble ("3")));
		
		row = (Row)it.next(); 
		assertEquals ( 2.0, row.getDouble ("1"), 0.0001 );
		assertTrue ( Double.isNaN(row.getDouble ("2")));
		
		assertFalse ( it.hasNext());

	}
	
	/**
	 * Column "2" first appears in the second row; the first row, parsed before that name was seen,
	 * must still report NaN for it.
	 */
	public void testMissingInFirstRow() throws Exception {
		
		StringBuilder s = new StringBuilder();
		
		s.append ("  <source id = \"data\">");
		
		s.append ("    <row>\n");
		s.append ("      <dataValue name = \"1\" > 1.0 </dataValue>\n");
		s.append ("    </row>\n");
		
		s.append ("    <row>\n");
		s.append ("      <dataValue name = \"1\" > 2.0 </dataValue>\n");
		s.append ("      <dataValue name = \"2\" > 4.0 </dataValue>\n");
		s.append ("    </row>\n");
				
		s.append ("  </source>\n");
		
		SourceChartItem	sourceItem = (SourceChartItem)ChartParser.parse( new StringReader ( s.toString()));
		
		Source source = sourceItem.getSource();
		
		assertEquals ( 2, source.size());
		
		Iterator it = source.iterator(  Collections.EMPTY_LIST ); 
		
		Row row  = (Row)it.next(); 
		assertEquals ( 1.0, row.getDouble ("1"), 0.0001 );
		assertTrue ( Double.isNaN(row.getDouble ("2")));
		
		row = (Row)it.next(); 
		assertEquals ( 2.0, row.getDouble ("1"), 0.0001 );
		assertEquals ( 4.0, row.getDouble ("2"), 0.0001 );
		
		assertFalse ( it.hasNext());

	}
	
	/**
	 * An empty row element still counts as a row: size is 2, and its cells for "1" and "2" both
	 * read NaN even though those names only appear later.
	 */
	public void testEmptyFirstRow() throws Exception {
		
		StringBuilder s = new StringBuilder();
		
		s.append ("  <source id = \"data\">");
		
		s.append ("    <row>\n");
		s.append ("    </row>\n");
		
		s.append ("    <row>\n");
		s.append ("      <dataValue name = \"1\" > 2.0 </dataValue>\n");
		s.append ("      <dataValue name = \"2\" > 4.0 </dataValue>\n");
		s.append ("    </row>\n");
				
		s.append ("  </source>\n");
		
		SourceChartItem	sourceItem = (SourceChartItem)ChartParser.parse( new StringReader ( s.toString()));
		
		Source source = sourceItem.getSource();
		
		assertEquals ( 2, source.size());
		
		Iterator it = source.iterator ( Collections.EMPTY_LIST ); 
		
		Row row  = (Row)it.next(); 
		assertTrue ( Double.isNaN(row.getDouble ("1")));
		assertTrue ( Double.isNaN(row.getDouble ("2")));
		
		row = (Row)it.next(); 
		assertEquals ( 2.0, row.getDouble ("1"), 0.0001 );
		assertEquals ( 4.0, row.getDouble ("2"), 0.0001 );
		
		assertFalse ( it.hasNext());

	}
	
	/**
	 * Each of the three rows names a different subset of "1" to "4", so every row has gaps; for
	 * example the third row sets only "1" to 5.0, leaving "2", "3" and "4" as NaN.
	 */
	public void testMultipleMissings() throws Exception {
		
		StringBuilder s = new StringBuilder();
		
		s.append ("  <source id = \"data\">");
		
		s.append ("    <row>\n");
		s.append ("      <dataValue name = \"3\" > 1.0 </dataValue>\n");
		s.append ("      <dataValue name = \"4\" > 4.0 </dataValue>\n");
		s.append ("    </row>\n");
		
		s.append ("    <row>\n");
		s.append ("      <dataValue name = \"2\" > 2.0 </dataValue>\n");
		s.append ("      <dataValue name = \"3\" > 3.0 </dataValue>\n");
		s.append ("    </row>\n");
		
		s.append ("    <row>\n");
		s.append ("      <dataValue name = \"1\" > 5.0 </dataValue>\n");
		s.append ("    </row>\n");
				
		s.append ("  </source>\n");
		
		SourceChartItem	sourceItem = (SourceChartItem)ChartParser.parse( new StringReader ( s.toString()));
		
		Source source = sourceItem.getSource();
		
		assertEquals ( 3, source.size());
		
		Iterator it = source.iterator( Collections.EMPTY_LIST ); 
		
		Row row  = (Row)it.next(); 
		assertEquals ( 1.0, row.getDouble ("3"), 0.0001 );
		assertEquals ( 4.0, row.getDouble ("4"), 0.0001 );
		assertTrue ( Double.isNaN(row.getDouble ("1")));
		assertTrue ( Double.isNaN(row.getDouble ("2")));

		row = (Row)it.next(); 
		assertEquals ( 2.0, row.getDouble ("2"), 0.0001 );
		assertEquals ( 3.0, row.getDouble ("3"), 0.0001 );
		assertTrue ( Double.isNaN(row.getDouble ("1")));
		assertTrue ( Double.isNaN(row.getDouble ("4")));
		
		row = (Row)it.next(); 
		assertEquals ( 5.0, row.getDouble ("1"), 0.0001 );
		assertTrue ( Double.isNaN(row.getDouble ("2")));
		assertTrue ( Double.isNaN(row.getDouble ("3")));
		assertTrue ( Double.isNaN(row.getDouble ("4")));
		
		assertFalse ( it.hasNext());

	}
}
