/*
 * JUnit 3 checks that AestheticAttribute trims the name and value, resolves the expected base type
 * and gives the untrimmed input back from toString.
 */
package com.qualara.vis.action.stylesheet;

import junit.framework.TestCase;

public class AestheticAttributeTest extends TestCase {
	
	public AestheticAttributeTest() {
		super("Test Trinity Style Sheet AestheticAttribute");
	}	

	public void testColorMap() throws StyleSheetException {
		String orig = " color : red ";
		AestheticAttribute attribute = new AestheticAttribute(orig);
		assertEquals( attribute.getType(), AestheticBaseType.COLOR );
		assertEquals( attribute.getAesthetic(), "color" );
		assertEquals( attribute.getValue(), "red" );
		// The spaces survive because toString joins the raw split pieces " color " and " red "
		// around the colon.
		assertEquals( attribute.toString(), orig );
	}
	
	public void testPaddingMap() throws StyleSheetException {
		String orig = " padding:20px";
		AestheticAttribute attribute = new AestheticAttribute(orig);
		assertEquals( attribute.getType(), AestheticBaseType.PADDING );
		assertEquals( attribute.getAesthetic(), "padding" );
		assertEquals( attribute.getValue(), "20px" );
		assertEquals( attribute.toString(), orig );
	}
}
