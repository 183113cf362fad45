/*
 * Checks that reading an aesthetic for a sub-table row that maps to several parent rows with
 * differing values, and no statistic set, raises an exception. makeElementTable builds a four-row
 * parent whose only aesthetic variable, z, shares y's data {1, 2, 3, 4}. makeSubTable maps each of
 * its two rows to parent rows 0 and 1.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import junit.framework.TestCase;

public class ElementSubTableTest extends TestCase {

	public void testExceptionWhenNeedsSummary() {
		try {
			ElementTable table = makeElementTable();
			ElementSubTable subTable = makeSubTable(table);
			// Row 1 maps to parent rows 0 and 1, whose aesthetic values 1.0 and 2.0 differ with no
			// statistic set, so the call should throw before fail is reached.
			subTable.getAestheticValue(0, 1);
			fail("Should throw error for multiple values");
		} catch(Exception e) {}		
	}

	private ElementTable makeElementTable() {
		Format stringFormat = new Format(Locale.US);
		String[] xStrings = { "A", "B", "C" };
		// Four rows all coded 1.0 against three category strings.
		double[] xData = { 1.0, 1.0, 1.0, 1.0 };
		DataArray x = DataArrays.createStringArray(xData, xStrings, stringFormat);

		Format numberFormat = new Format(Locale.US);
		double[] yData = { 1.0, 2.0, 3.0, 4.0 };
		DataArray y = DataArrays.createDoubleArray(yData, numberFormat);
		
		DataArray[] data = new DataArray[] { x, y, y };
		GeometryType type = GeometryType.AS_POINTS;
		SimpleCases cases = Cases.makeIndexing(4);
		Domain xDomain = Domains.categorical(Arrays.asList(new String[] { "A",
				"B", "C" }));
		Domain yDomain = Domains.continuous(new Range(0.0, 100.0));
		Domain domain = Domains.cross(xDomain, yDomain);
		domain = Domains.cross(domain, yDomain);
		VariableInfo xInfo = new VariableInfo("x", Purpose.COORDINATE, false);
		VariableInfo yInfo = new VariableInfo("y", Purpose.COORDINATE, false);
		VariableInfo zInfo = new VariableInfo("z", Purpose.SHADER_AESTHETIC, false);
		VariableInfo[] info = new VariableInfo[] { xInfo, yInfo, zInfo };
		List invalidRows = Collections.EMPTY_LIST;

		return new ElementTable(type, cases, data, domain, info, invalidRows);
	}

	private ElementSubTable makeSubTable(ElementTable table) {
		// These cases give each of the two position rows all four parent rows, but getOriginalRows
		// reads indexingCases instead.
		Cases cases = Cases.makeOneToManyCases(new int[][] { { 0, 1, 2, 3 },
				{ 0, 1, 2, 3 } });
		// Three dimensions with two items each, matching the three variables.
		CasedPointArray values = new CasedPointArray(new PointArray(
				new float[][] { { 1.0f, 1.0f }, { 1.5f, 3.5f }, { 2.0f, 4.0f } }),
				cases);
		TableFilter filter = new TableFilter.NullFilter(2);
		Mesh meshSpacing = Mesh.makeRectangularMesh(new double[] { 1, 1 });
		// A single null slot, meaning column 0 has no summary.
		SummaryStatistic[] aestheticStats = { null };
		ElementTableName name = new ElementTableName(Arrays.asList(new Object[] { "A", new Float(1),
				new Float(1) }));
		Map description = new HashMap();
		double[] statisticData = null;
		Cases indexingCases = Cases.makeOneToManyCases(new int[][] {{0, 1}, {0, 1}});

		// positionScales is passed as null, because aesthetic lookups never read it.
		return new ElementSubTable(table, values, filter, meshSpacing, aestheticStats,
				name, description, statisticData, null, indexingCases);
	}
}
