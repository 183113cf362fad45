/*
 * A JUnit TestCase subclass that declares only a no-argument constructor and no tests.
 */
package test.com.spss.charteditor.palettes;

import junit.framework.TestCase;

public class LinesPaletteModelTest extends TestCase {

	public LinesPaletteModelTest() {
		super();
	}

}
