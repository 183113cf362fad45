/*
 * Checks the facet grid reported for a scatterplot of two population columns as panelling
 * variables are added and moved. setUp builds a fresh specification from the Scatterplot template
 * and wraps it in a new visualization, so each test starts unfaceted. The tests change the
 * specification through actions and then query the same FacetStructure again, so its answers must
 * follow the changed specification. Faceting keys are compared with Arrays.equals because
 * assertEquals on two arrays compares references, not contents.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.facet.MoveFacetDimensionAction;
import com.qualara.vis.action.variable.MakeVariableForAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class FacetStructureTest extends TestCase {
	
	/**
	 * Kept so tests can modify it after the visualization has been built.
	 */
	private VisualizationSpecification spec;
	private FacetStructure facetStructure;

	protected void setUp() throws Exception {
		Template template = TemplateFactory.getInstance().getTemplate("Scatterplot");
		Map map = new HashMap();
		DataSpecification data = new DelimitedFileSourceSpecification("../data/ourworld.csv");
		map.put("x", new SourceVariableSpecification("POP_1983", data , false));
		map.put("y", new SourceVariableSpecification("POP_1986", data , false));
		spec = template.makeSpecification(map);
		facetStructure = new FacetStructure(new VisualizationImplementation(spec));
	}
	
	/**
	 * Without facets the grid is a single panel with no levels on either axis and an empty key.
	 */
	public void testNoStructure() {
		assertEquals(0, facetStructure.rowLevelCount());
		assertEquals(0, facetStructure.columnLevelCount());
		assertEquals(1, facetStructure.rowCount());
		assertEquals(1, facetStructure.columnCount());
		assertTrue(Arrays.equals(new String[0], facetStructure.getFaceting(0, 0)));
	}
	
	/**
	 * A single panelling variable goes along the columns, giving one row of three panels, each
	 * with a one-value key.
	 */
	public void test1D() throws VisualizationException {
		panelBy("GOV");
		assertEquals(3, facetStructure.columnCount());
		assertEquals(1, facetStructure.columnLevelCount());
		assertEquals(1, facetStructure.rowCount());
		assertEquals(0, facetStructure.rowLevelCount());
		assertTrue(Arrays.equals(new String[] {"Democracy"}, facetStructure.getFaceting(0, 0)));
		assertTrue(Arrays.equals(new String[] {"Military"}, facetStructure.getFaceting(0, 1)));
		assertTrue(Arrays.equals(new String[] {"OneParty"}, facetStructure.getFaceting(0, 2)));
	}
	
	/**
	 * With a second panelling variable, LEADER takes the columns and GOV the rows. Each key lists
	 * the column value before the row value, and the grid is the full 4 by 3 cross product.
	 */
	public void test2D() throws VisualizationException {
		panelBy("GOV");
		panelBy("LEADER");
		assertEquals(4, facetStructure.columnCount());
		assertEquals(1, facetStructure.columnLevelCount());
		assertEquals(3, facetStructure.rowCount());
		assertEquals(1, facetStructure.rowLevelCount());
		assertTrue(Arrays.equals(new String[] {"Catholic", "Democracy"}, facetStructure.getFaceting(0, 0)));
		assertTrue(Arrays.equals(new String[] {"Islamic", "Democracy"}, facetStructure.getFaceting(0, 1)));
		assertTrue(Arrays.equals(new String[] {"Marxist", "Democracy"}, facetStructure.getFaceting(0, 2)));
		assertTrue(Arrays.equals(new String[] {"Protestant", "Democracy"}, facetStructure.getFaceting(0, 3)));
		assertTrue(Arrays.equals(new String[] {"Catholic", "Military"}, facetStructure.getFaceting(1, 0)));
		assertTrue(Arrays.equals(new String[] {"Islamic", "Military"}, facetStructure.getFaceting(1, 1)));
		assertTrue(Arrays.equals(new String[] {"Marxist", "Military"}, facetStructure.getFaceting(1, 2)));
		assertTrue(Arrays.equals(new String[] {"Protestant", "Military"}, facetStructure.getFaceting(1, 3)));
		assertTrue(Arrays.equals(new String[] {"Catholic", "OneParty"}, facetStructure.getFaceting(2, 0)));
		assertTrue(Arrays.equals(new String[] {"Islamic", "OneParty"}, facetStructure.getFaceting(2, 1)));
		assertTrue(Arrays.equals(new String[] {"Marxist", "OneParty"}, facetStructure.getFaceting(2, 2)));
		assertTrue(Arrays.equals(new String[] {"Protestant", "OneParty"}, facetStructure.getFaceting(2, 3)));
		// Moves the row facet onto the column axis and fires a change event before querying again.
		// Afterwards both variables sit on columns, in one row of eight panels rather than twelve:
		// the expected keys leave out pairs such as Marxist with Democracy and Catholic with
		// OneParty.
		new MoveFacetDimensionAction(FacetType.ROW, 0, FacetType.COLUMN).modify(spec);
		spec.fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "test"));
		// Now, the leader dimension wraps
		assertEquals(8, facetStructure.columnCount());
		assertEquals(2, facetStructure.columnLevelCount());
		assertEquals(1, facetStructure.rowCount());
		assertEquals(0, facetStructure.rowLevelCount());
		assertTrue(Arrays.equals(new String[] {"Catholic", "Democracy"}, facetStructure.getFaceting(0, 0)));
		assertTrue(Arrays.equals(new String[] {"Islamic", "Democracy"}, facetStructure.getFaceting(0, 1)));
		assertTrue(Arrays.equals(new String[] {"Protestant", "Democracy"}, facetStructure.getFaceting(0, 2)));
		assertTrue(Arrays.equals(new String[] {"Catholic", "Military"}, facetStructure.getFaceting(0, 3)));
		assertTrue(Arrays.equals(new String[] {"Islamic", "Military"}, facetStructure.getFaceting(0, 4)));
		assertTrue(Arrays.equals(new String[] {"Islamic", "OneParty"}, facetStructure.getFaceting(0, 5)));
		assertTrue(Arrays.equals(new String[] {"Marxist", "OneParty"}, facetStructure.getFaceting(0, 6)));
		assertTrue(Arrays.equals(new String[] {"Protestant", "OneParty"}, facetStructure.getFaceting(0, 7)));
	}
	
	/**
	 * Only modifies the specification; unlike the move in test2D, it fires no change event itself.
	 */
	private void panelBy(String sourceName) throws VisualizationException {
		new MakeVariableForAction(new PanelByVariableAction(), sourceName, Boolean.TRUE).modify(spec);
	}
	
	
}
