/*
 * Tests AddDistributionAction against a visualization with two graph frames: the first holds two
 * point elements and the second holds one, all sharing xVar as X. Each test first gives both
 * graphs coordinates with a chosen dimension count, then runs the action. It then searches the
 * whole visualization for line or area elements, so a count of one also shows that only the
 * targeted graph changed. Success cases check the new element's variables, its place at the end of
 * the element list and its single distribution statistic; failure cases check that nothing is
 * added.
 */
package com.qualara.vis.action.element;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.specification.statistic.StatisticSpecification;

import junit.framework.TestCase;

public class AddDistributionActionTest extends TestCase {
	private VisualizationSpecification visSpec;
	private GraphSpecification graphSpec1;
	private GraphSpecification graphSpec2;
	private PointSpecification pointSpec1;
	private PointSpecification pointSpec2;
	private PointSpecification pointSpec3;
	private VariableSpecification xVar;
	private VariableSpecification yVar;

	/* @see TestCase#setUp() */
	@Override
	public void setUp() {
		// Both variables are built with null arguments. The tests only assign them to elements and
		// compare them with assertEquals, and never read data through them.
		xVar = new SourceVariableSpecification(null, null);
		yVar = new SourceVariableSpecification(null, null);
		//mock model
		visSpec = new VisualizationSpecification();
		graphSpec1 = new GraphSpecification();
		graphSpec2 = new GraphSpecification();
		visSpec.addFrame(graphSpec1);
		visSpec.addFrame(graphSpec2);	
		
		pointSpec1 = new PointSpecification();
		pointSpec2 = new PointSpecification();
		pointSpec3 = new PointSpecification();
	
		// No coordinates are added here; each test adds its own through one of the coordinate
		// helpers, so the dimension count can vary per test.
		addX(pointSpec1);
		addX(pointSpec2);
		addX(pointSpec3);
		
		graphSpec1.addElement(pointSpec1);
		graphSpec1.addElement(pointSpec2);
		graphSpec2.addElement(pointSpec3);
	}
	
	public void testNormalLineModify1Param() throws VisualizationException {
		add2dCoordinatesSpecs();
		AddDistributionAction action = new AddDistributionAction(DistributionType.NORMAL);
		// Index 1 selects graphSpec1, as the element count of 3 below confirms. The new line
		// therefore takes the X of pointSpec1, the first element of that graph.
		action.setTargetGraphIndex(1);
		action.modify(visSpec);
		
		LineSpecification[] lineSpecs = (LineSpecification[]) ActionHelper.findElement(visSpec, ElementType.LINE);
		assertEquals(1, lineSpecs.length);
		LineSpecification lineSpec = lineSpecs[0];
		assertEquals(xVar, lineSpec.getX());
		// The action copies only X from the first element, so Y and Z stay null.
		assertNull(lineSpec.getY());
		assertNull(lineSpec.getZ());
	
		ElementSpecification[] elementSpecs = graphSpec1.getElementSpecifications();
		// graphSpec1 had two points, so the line appended by graph.addElement becomes the third
		// entry, at index 2.
		assertEquals(3, elementSpecs.length);
		assertEquals(lineSpec, elementSpecs[2]);
		
		StatisticSpecification[] statSpecs = lineSpec.getStatistics();
		assertEquals(1, statSpecs.length);
		DistributionStatisticSpecification distSpec = (DistributionStatisticSpecification) statSpecs[0];
		assertEquals(DistributionType.NORMAL, distSpec.getDistributionType());
	}

	public void testNormalLineModify3Params() throws VisualizationException {
		add2dCoordinatesSpecs();
		AddDistributionAction action = new AddDistributionAction(DistributionType.NORMAL);
		// Index 2 selects graphSpec2, whose single point leaves the new line at index 1 of a
		// two-element list.
		action.setTargetGraphIndex(2);
		action.modify(visSpec);
		
		LineSpecification[] lineSpecs = (LineSpecification[]) ActionHelper.findElement(visSpec, ElementType.LINE);
		assertEquals(1, lineSpecs.length);
		LineSpecification lineSpec = lineSpecs[0];
		assertEquals(xVar, lineSpec.getX());
		assertNull(lineSpec.getY());
		assertNull(lineSpec.getZ());
	
		ElementSpecification[] elementSpecs = graphSpec2.getElementSpecifications();
		assertEquals(2, elementSpecs.length);
		assertEquals(lineSpec, elementSpecs[1]);
		
		StatisticSpecification[] statSpecs = lineSpec.getStatistics();
		assertEquals(1, statSpecs.length);
		DistributionStatisticSpecification distSpec = (DistributionStatisticSpecification) statSpecs[0];
		assertEquals(DistributionType.NORMAL, distSpec.getDistributionType());
	}

	public void testUniformLineModify1Param() throws VisualizationException {
		add2dCoordinatesSpecs();
		// UNIFORM takes the same path as NORMAL; only the type stored in the statistic differs.
		AddDistributionAction action = new AddDistributionAction(DistributionType.UNIFORM);
		action.setTargetGraphIndex(1);
		action.modify(visSpec);
		
		LineSpecification[] lineSpecs = (LineSpecification[]) ActionHelper.findElement(visSpec, ElementType.LINE);
		assertEquals(1, lineSpecs.length);
		LineSpecification lineSpec = lineSpecs[0];
		assertEquals(xVar, lineSpec.getX());
		assertNull(lineSpec.getY());
		assertNull(lineSpec.getZ());
	
		ElementSpecification[] elementSpecs = graphSpec1.getElementSpecifications();
		assertEquals(3, elementSpecs.length);
		assertEquals(lineSpec, elementSpecs[2]);
		
		StatisticSpecification[] statSpecs = lineSpec.getStatistics();
		assertEquals(1, statSpecs.length);
		DistributionStatisticSpecification distSpec = (DistributionStatisticSpecification) statSpecs[0];
		assertEquals(DistributionType.UNIFORM, distSpec.getDistributionType());
	}

	public void testNormalAreaModify1Param() throws VisualizationException {
		add2dCoordinatesSpecs();
		// Passing Boolean.TRUE for isArea makes the action build an AreaSpecification; null or
		// FALSE would give a line.
		AddDistributionAction action = new AddDistributionAction(DistributionType.NORMAL, Boolean.TRUE);
		action.setTargetGraphIndex(1);
		action.modify(visSpec);
		
		AreaSpecification[] areaSpecs = (AreaSpecification[]) ActionHelper.findElement(visSpec, ElementType.AREA);
		assertEquals(1, areaSpecs.length);
		AreaSpecification areaSpec = areaSpecs[0];
		assertEquals(xVar, areaSpec.getX());
		assertNull(areaSpec.getY());
		assertNull(areaSpec.getZ());
	
		ElementSpecification[] elementSpecs = graphSpec1.getElementSpecifications();
		assertEquals(3, elementSpecs.length);
		assertEquals(areaSpec, elementSpecs[2]);
		
		StatisticSpecification[] statSpecs = areaSpec.getStatistics();
		assertEquals(1, statSpecs.length);
		DistributionStatisticSpecification distSpec = (DistributionStatisticSpecification) statSpecs[0];
		assertEquals(DistributionType.NORMAL, distSpec.getDistributionType());
	}
	
	public void testAdding2ndDimension() throws VisualizationException {
		// One-dimensional coordinates pass the dimension-count check, and the action then appends
		// a second dimension to the coordinates it used. The last assertion checks that the count
		// goes from 1 to 2.
		add1dCoordinatesSpecs();
		assertEquals(1,graphSpec1.getCoordinatesSpecifications()[0].getDimensionSpecifications().length);

		AddDistributionAction action = new AddDistributionAction(DistributionType.NORMAL);
		action.setTargetGraphIndex(1);//graphSpec1
		SpecificationActionResult sar = action.modify(visSpec);
		assertNotNull(sar);
		
		LineSpecification[] lineSpecs = (LineSpecification[]) ActionHelper.findElement(visSpec, ElementType.LINE);
		assertEquals(1, lineSpecs.length);
		LineSpecification lineSpec = lineSpecs[0];
		assertEquals(xVar, lineSpec.getX());
		assertNull(lineSpec.getY());
		assertNull(lineSpec.getZ());
	
		ElementSpecification[] elementSpecs = graphSpec1.getElementSpecifications();
		assertEquals(3, elementSpecs.length);
		assertEquals(lineSpec, elementSpecs[2]);
		
		StatisticSpecification[] statSpecs = lineSpec.getStatistics();
		assertEquals(1, statSpecs.length);
		DistributionStatisticSpecification distSpec = (DistributionStatisticSpecification) statSpecs[0];
		assertEquals(DistributionType.NORMAL, distSpec.getDistributionType());

		assertEquals(2, graphSpec1.getCoordinatesSpecifications()[0].getDimensionSpecifications().length);
	}
	
	public void testNoActionWith3DCoordinates() throws VisualizationException {
		// Three dimensions exceed the limit of two, so makeElement returns null before it builds
		// anything.
		add3dCoordinatesSpecs();
		assertEquals(3, graphSpec1.getCoordinatesSpecifications()[0].getDimensionSpecifications().length);

		// No target index is set here; the test expects a null result and no line in either graph.
		AddDistributionAction action = new AddDistributionAction(DistributionType.NORMAL);
		SpecificationActionResult sar = action.modify(visSpec);
		assertNull(sar);
		
		LineSpecification[] lineSpecs = (LineSpecification[]) ActionHelper.findElement(visSpec, ElementType.LINE);
		assertEquals(0, lineSpecs.length);
	}
	
	public void testNoActionWithZVariable() throws VisualizationException {
		// Every point gets a Z variable, so the first element of whichever graph is processed has
		// Z. The new element is discarded before the second-dimension step or the statistic is
		// reached.
		addZ(pointSpec1);
		addZ(pointSpec2);
		addZ(pointSpec3);
		// Two-dimensional coordinates pass the dimension check, so the Z variable alone is what
		// stops the action.
		add2dCoordinatesSpecs();
		
		AddDistributionAction action = new AddDistributionAction(DistributionType.NORMAL);
		SpecificationActionResult sar = action.modify(visSpec);
		assertNull(sar);
		
		LineSpecification[] lineSpecs = (LineSpecification[]) ActionHelper.findElement(visSpec, ElementType.LINE);
		assertEquals(0, lineSpecs.length);
	}
	
	/**
	 * Convenience method for setting the X VariableSpec
	 */
	private void addX(ElementSpecification elementSpec) {
		elementSpec.setX(xVar);
	}
	
	/**
	 * Convenience method for setting the Y VariableSpec
	*/
	private void addY(ElementSpecification elementSpec) {
		elementSpec.setY(yVar);
	}
	
	/**
	 * Convenience method for setting the Z VariableSpec
	 */
	private void addZ(ElementSpecification elementSpec) {
		// Reuses yVar as the Z variable; the action only tests Z for null, so which variable is
		// used does not matter.
		elementSpec.setZ(yVar);
	}

	private void add2dCoordinatesSpecs() {
		// Coordinates go on both graphs so that whichever graph is targeted has them. makeElement
		// reads the graph's first coordinates when the element carries none.
		graphSpec1.addCoordinates(new CoordinatesSpecification(2));
		graphSpec2.addCoordinates(new CoordinatesSpecification(2));
	}

	private void add1dCoordinatesSpecs() {
		// One dimension per graph is the case where the action must add a second dimension.
		graphSpec1.addCoordinates(new CoordinatesSpecification(1));
		graphSpec2.addCoordinates(new CoordinatesSpecification(1));
	}

	private void add3dCoordinatesSpecs() {
		// Three dimensions per graph is more than the action accepts.
		graphSpec1.addCoordinates(new CoordinatesSpecification(3));
		graphSpec2.addCoordinates(new CoordinatesSpecification(3));
	}
}
