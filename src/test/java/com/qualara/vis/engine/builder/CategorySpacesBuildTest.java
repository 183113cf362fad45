/*
 * Parses a chart description with an embedded source into a specification and runs the Builder
 * steps in order (specificationChanged, buildSources, buildData). It then reads the built column
 * from the pool and checks that a value padded with spaces and the same value unpadded stay two
 * distinct strings.
 */
package com.qualara.vis.engine.builder;

import static org.junit.Assert.assertArrayEquals;

import com.qualara.vis.engine.converter.Converter;
import com.qualara.vis.engine.converter.parser.ChartParser;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.StringReader;
import java.util.Collections;

import org.junit.Test;

public class CategorySpacesBuildTest {

	/** Embedded categorical values keep their spaces: " A  " and "A" stay two categories. */
	@Test
	public void embeddedCategoriesAreNotTrimmed() throws Exception {
		String xml = "<?xml version='1.0'?><graph xmlns='http://xml.qualara.com/visualization'>"
				+ "<source id='data'><row><dataValue name='1'> A  </dataValue></row>"
				+ "<row><dataValue name='1'>A</dataValue></row></source>"
				+ "<variable id='xv' sourceName='1' source='data' categorical='true'/>"
				+ "<frame id='main'><label id='label'>T</label></frame></graph>";
		VisualizationSpecification spec = Converter.makeSpecification(ChartParser.parse(new StringReader(xml)));
		Builder builder = new Builder();
		builder.specificationChanged(spec);
		// An empty source map is passed, because the only data come from the source element
		// embedded in the XML.
		builder.buildSources(Collections.EMPTY_MAP, spec, null);
		builder.buildData(spec);

		// The column is looked up by the variable id xv, not by the source column name 1.
		Column xv = (Column) builder.getPool().get(Pool.COLUMN, "xv");
		assertArrayEquals(new String[] {" A  ", "A"}, xv.getValuesAsStrings());
	}
}
