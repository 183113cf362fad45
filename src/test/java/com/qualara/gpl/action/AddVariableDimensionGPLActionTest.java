/*
 * Checks that adding a variable dimension to a GPL program with two elements widens the shared
 * COORD statement by one dimension, not one per element. The parsed program is changed by
 * AddVariableDimensionGPLAction, written back with GplWriter, and the text is searched for the new
 * COORD line.
 */
package com.qualara.gpl.action;

import static org.junit.Assert.assertTrue;

import com.qualara.gpl.parser.GplParser;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.writer.GplWriter;
import com.qualara.vis.specification.action.AddVariableDimensionActionSpecification;
import com.qualara.vis.specification.action.DataSourceType;

import org.junit.Test;

public class AddVariableDimensionGPLActionTest {

	@Test
	public void twoElementsGainOneCoordDimension() throws Exception {
		Specification spec = new GplParser().parse(
			"SOURCE: s = csvSource(file(\"cars.csv\"))\n" +
			"DATA: origin = col(source(s), name(\"origin\"), unit.category())\n" +
			"DATA: mpg = col(source(s), name(\"mpg\"))\n" +
			"DATA: cyl = col(source(s), name(\"cyl\"), unit.category())\n" +
			"COORD: rect(dim(1, 2))\n" +
			"ELEMENT: interval(position(origin*mpg))\n" +
			"ELEMENT: point(position(origin*mpg))");
		// Describes cyl as a CSV column in the same cars.csv that the program's SOURCE reads.
		AddVariableDimensionActionSpecification dimension = new AddVariableDimensionActionSpecification();
		dimension.setVariableName("cyl");
		dimension.setSourceType(DataSourceType.CSV);
		dimension.setSourceLocation("cars.csv");
		dimension.setSourceFieldName("cyl");
		// modify changes spec in place, so the writer below sees the changed statements.
		new AddVariableDimensionGPLAction(dimension).modify(spec);
		// both positions become (origin*mpg)*cyl, three dimensions, so COORD lists three
		String gpl = new GplWriter().write(spec);
		assertTrue(gpl, gpl.contains("COORD: rect(dim(1, 2, 3))\n"));
	}
}
