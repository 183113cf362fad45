/*
 * Tests how StyleStatement parses a target and a semicolon-separated body, directly through the
 * constructor and through getInstances, including a comma inside a value and extra whitespace.
 */
package com.qualara.vis.action.stylesheet;

import java.util.List;

import junit.framework.TestCase;

public class StyleStatementTest extends TestCase {

	public StyleStatementTest(){
		super("Tests StyleStatement");
	}

	public void testAssignationStrings() throws StyleSheetException{
		// Five semicolon-separated assignments yield five attributes; the last has no trailing ';'
		// and is still counted.
		StyleStatement ss = new StyleStatement("*", "color:green; color2:black; stroke-width:0.5px; padding:1px; margin:0px");
		List attributes = ss.getAttributes();
		assertEquals(5, attributes.size());
		AestheticAttribute a = (AestheticAttribute)attributes.get(0);
		assertEquals("color", a.getAesthetic());
		assertEquals("green", a.getValue());
	}
	
	public void testGetInstance() throws StyleSheetException{
		String statement = "label{margin:5px}";
		StyleStatement ss = (StyleStatement.getInstances(statement))[0];
		assertEquals("label", ss.getTarget());
		
		List definitions = ss.getAttributes();
		assertEquals(1, definitions.size());
		
		// The body is split only on ';', so the comma in "1px, 2px" stays inside one value and the
		// count is 2.
		statement = "axis { font-size:12px;stroke-dasharray: 1px, 2px}";
		ss = (StyleStatement.getInstances(statement))[0];
		assertEquals("axis", ss.getTarget());

		definitions = ss.getAttributes();
		assertEquals(2, definitions.size());
		
		// The trailing spaces and newline after '}' fall outside the body, and the target is
		// trimmed to "axis label#2".
		statement = "axis label#2      { font-size :     12px  ;     stroke-dasharray   : 1px   , 2px       }   \n";
		ss = (StyleStatement.getInstances(statement))[0];
		assertEquals("axis label#2", ss.getTarget());

		definitions = ss.getAttributes();
		assertEquals(2, definitions.size());
	}
}
