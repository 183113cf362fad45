/*
 * Three tests feed GPL text as UTF-8 bytes to VizConverter.ConvertGPL. When it succeeds, the
 * returned VizML bytes are parsed back into a VisualizationSpecification and its descendants are
 * counted and inspected by type. When it fails, a null result and the error message carrying the
 * text that did not parse are checked.
 */
package com.qualara.vizconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.DashMappingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.junit.Test;

public class VizConverterTest {

	@Test
	public void convertsTheGplOfABarChartIntoVizmlThatReadsBack() throws Exception {
		// A three-row CSV with an origin and an mpg column is written to a temporary file, which
		// the GPL's csvSource then names.
		File csv = File.createTempFile("cars", ".csv");
		csv.deleteOnExit();
		FileOutputStream out = new FileOutputStream(csv);
		out.write("origin,mpg\nUSA,18\nEurope,26\nJapan,31\n".getBytes("UTF-8"));
		out.close();
		// Backslashes are doubled so a Windows path stays intact inside the GPL string literal.
		String gpl = "SOURCE: s = csvSource(file(\"" + csv.getAbsolutePath().replace("\\", "\\\\") + "\"))\n"
			+ "DATA: origin = col(source(s), name(\"origin\"), unit.category())\n"
			+ "DATA: mpg = col(source(s), name(\"mpg\"))\n"
			+ "GUIDE: axis(dim(1), label(\"Origin\"))\n"
			+ "ELEMENT: interval(position(summary.mean(origin*mpg)))\n";

		VizConverter converter = new VizConverter();
		byte[] vizml = converter.ConvertGPL(gpl.getBytes("UTF-8"));
		// The converter's error message serves as the failure message, so a null result shows why
		// the conversion failed.
		assertNotNull(converter.getErrorMessage(), vizml);

		VisualizationSpecification spec = new VisualizationSpecification(
			new InputStreamReader(new ByteArrayInputStream(vizml), "UTF-8"));
		// One source variable is expected for each DATA line: origin and mpg.
		assertEquals(2, spec.findDescendantsOfType(SourceVariableSpecification.class).length);
		IntervalSpecification[] bars = spec.findDescendantsOfType(IntervalSpecification.class);
		assertEquals(1, bars.length);
		// In origin*mpg the first term goes on x and the second on y.
		assertEquals("origin", bars[0].getX().getId());
		assertEquals("mpg", bars[0].getY().getId());
		// summary.mean inside the position should give exactly one summary statistic under the bar
		// element.
		assertEquals(1, bars[0].findDescendantsOfType(SummaryStatisticSpecification.class).length);
		// The GUIDE line's label("Origin") should leave a label on the first axis read back.
		assertNotNull(spec.findDescendantsOfType(AxisSpecification.class)[0].getLabel());
	}

	@Test
	public void keepsTheDashesThatTheScaleMapsToTheExteriorShapeOfBars() throws Exception {
		// The test never creates this file; the conversion is still expected to produce VizML.
		String gpl = "SOURCE: s = csvSource(file(\"/tmp/people.csv\"))\n"
			+ "DATA: region = col(source(s), name(\"region\"), unit.category())\n"
			+ "DATA: sales = col(source(s), name(\"sales\"))\n"
			+ "SCALE: cat(aesthetic(aesthetic.shape.exterior), map((\"North\", shape.dash), (\"South\", shape.dot)))\n"
			+ "ELEMENT: interval(position(region*sales), shape.exterior(region))\n";

		VizConverter converter = new VizConverter();
		byte[] vizml = converter.ConvertGPL(gpl.getBytes("UTF-8"));
		assertNotNull(converter.getErrorMessage(), vizml);
		VisualizationSpecification spec = new VisualizationSpecification(
			new InputStreamReader(new ByteArrayInputStream(vizml), "UTF-8"));
		// The SCALE map pairs two values with shapes, North with dash and South with dot, so two
		// dash mappings are expected.
		assertEquals(2, spec.findDescendantsOfType(DashMappingSpecification.class).length);
	}

	@Test
	public void reportsTheBadTextOfGplThatDoesNotParse() throws Exception {
		VizConverter converter = new VizConverter();
		// The closing parenthesis of interval is missing, so parsing fails and ConvertGPL returns
		// null.
		assertNull(converter.ConvertGPL("ELEMENT: interval(position(x*y)".getBytes("UTF-8")));
		// The message holds only the text after the "ELEMENT: " keyword.
		assertEquals("interval(position(x*y)", converter.getErrorMessage());
	}
}
