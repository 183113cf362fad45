package com.qualara.vis.graphboard.styleSheet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Style sheets as the designer reads them.
 */
public class StyleSheetTest {

	@Test
	public void oldSheetGetsTheVersionInsideItsVisualizationSection() {
		// An old sheet without a version. Its last declaration has no semicolon.
		StyleSheet sheet = new StyleSheet("old", "\nvisualization {\n    a: b\n    }\n* {font-family:SansSerif}");

		// Serializing adds the missing semicolon, puts version:3.0 inside the visualization
		// section and leaves a blank line before the next rule.
		assertEquals("\nvisualization {\n    a: b;\n    version:3.0\n}\n\n* {font-family:SansSerif}", sheet.serialize());
	}
}
