/*
 * Checks that nest faceting over a variable whose categorical domain lists one category gives that
 * panel a position scale built from its own rows only. The embedded source mixes age and income
 * rows, and the visualization is built straight from the XML. The first leaf cell of the points
 * element is then asked for the range of its x scale.
 */
package com.qualara.vis.model.algebra.domain;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Range;

import java.io.StringReader;
import java.util.Iterator;

import org.junit.Test;

public class NestDomainSplitTest {

	/**
	 * Panels nested in a variable whose domain holds only "age": the panel's axis spans the age
	 * rows, 23 to 61, not the income rows of the same source.
	 */
	@Test
	public void aOneCategoryPanelTakesTheRangeOfItsOwnRows() throws Exception {
		// The domain "names" holds only age, so the income rows at 120 and 200 must not stretch
		// the panel's axis past the age values 23 to 61.
		String xml = "<visualization version=\"2.7\">"
			+ "<embeddedSource id=\"data\"><names>variable;value</names><types>string;double</types>"
			+ "<row>age;23</row><row>age;40</row><row>age;61</row><row>income;120</row><row>income;200</row>"
			+ "</embeddedSource>"
			+ "<sourceVariable categorical=\"true\" domain=\"names\" id=\"variable\" source=\"data\" sourceName=\"variable\"/>"
			+ "<sourceVariable categorical=\"false\" id=\"value\" source=\"data\" sourceName=\"value\"/>"
			+ "<categoricalDomain id=\"names\"><categories>age</categories></categoricalDomain>"
			+ "<graph><coordinates><dimension/><dimension/></coordinates>"
			+ "<faceting method=\"nest\"><cross><unity/><variableReference ref=\"variable\"/></cross></faceting>"
			+ "<point id=\"points\"><x variable=\"value\"/></point></graph></visualization>";
		VisualizationImplementation vis = new VisualizationImplementation(new VisualizationSpecification(new StringReader(xml)));
		// The result is dropped; the call comes before the pool lookup so that the element and its
		// cells exist when they are fetched.
		vis.getTopGraphic();
		ElementGraphic points = (ElementGraphic) vis.getPool().get(Pool.SGRAPH, "points");

		Iterator<Cell> leaves = points.getRootCell().getRecursiveCellIterator(true);
		Range range = points.getPositionScales(leaves.next())[0].getRange();
		// Rows from 23 to 61 give 20 to 70 here, so the range is widened to rounder bounds than
		// the raw minimum and maximum.
		assertEquals(20.0, range.getMin(), 0.001);
		assertEquals(70.0, range.getMax(), 0.001);
	}
}
