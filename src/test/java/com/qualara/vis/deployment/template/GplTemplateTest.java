package com.qualara.vis.deployment.template;

import static org.junit.Assert.assertArrayEquals;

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
		// Only x's DATA statement names source(s); "sales" gets none although its SOURCE line
		// contains the letter s.
		assertArrayEquals(new String[] {"x"}, template.getAllVariablesForSource("s"));
		assertArrayEquals(new String[0], template.getAllVariablesForSource("sales"));
	}
}
