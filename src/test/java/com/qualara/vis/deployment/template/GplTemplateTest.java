/*
 * Checks how GplTemplate maps variables to the sources they read from. It also checks that
 * GplTemplateConverter turns a name argument into a template parameter.
 */
package com.qualara.vis.deployment.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GplTemplateTest {

	@Test
	public void variableTakesTheSourceItNames() throws Exception {
		// "sales" holds the letter s, so its statement also contains the name of source s
		GplTemplate template = new GplTemplate(
			"COMMENT: @param sales a data source\n" +
			"COMMENT: @param s a data source\n" +
			"COMMENT: @param x a variable\n" +
			"SOURCE: sales = $[sales]$\n" +
			"SOURCE: s = $[s]$\n" +
			"DATA: x = col(source(s), name($[x]$))\n" +
			"ELEMENT: point(position(x))\n");
		// x reads only from source s, so sales has no variables.
		assertArrayEquals(new String[] {"x"}, template.getAllVariablesForSource("s"));
		assertArrayEquals(new String[0], template.getAllVariablesForSource("sales"));
	}

	@Test
	public void converterKeepsQuotedValuesBesidesTheName() throws Exception {
		String template = new GplTemplateConverter().convert(
			"SOURCE: s = csvSource(file(\"/tmp/people.csv\"))\n" +
			"DATA: d = col(source(s), name(\"day\"), unit.time(), format(\"yyyy-MM-dd\"))\n" +
			"ELEMENT: point(position(d))\n");
		// name("day") becomes name($[d]$) with the variable's id, while unit.time() and
		// format(...) stay as written.
		assertTrue(template, template.contains("name($[d]$), unit.time(), format(\"yyyy-MM-dd\"))"));
	}
}
