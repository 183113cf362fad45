/*
 * Round-trips an axis label holding escaped quotes and a backslash path, checking that GplWriter
 * escapes them again so the written text equals the parsed input.
 */
package com.qualara.gpl.writer;

import static org.junit.Assert.assertEquals;

import com.qualara.gpl.parser.GplParser;
import com.qualara.gpl.syntax.statement.Specification;

import org.junit.Test;

public class GplWriterTest {

	@Test
	public void quotesAndBackslashesInStringsAreWrittenSoTheyParseBack() throws Exception {
		String gpl = "GUIDE: axis(dim(1), label(\"Size \\\"big\\\" in C:\\\\data\"))";
		Specification spec = new GplParser().parse(gpl);
		assertEquals(gpl, new GplWriter().write(spec));
	}
}
