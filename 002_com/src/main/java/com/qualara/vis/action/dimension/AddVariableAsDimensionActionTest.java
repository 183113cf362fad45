/*
 * Exercises AddVariableAsDimensionAction against a visualization that setUp rebuilds for each test
 * with one graph holding a point element and a line element. An action binds its variable to the
 * targeted elements, filling the X slot first and then Y. With no target index it reaches every
 * element, and an index picks one element counting from 1. The tests check the element slots, the
 * same flow with the action wrapped in MakeVariableForAction, and that each new dimension gets one
 * axis whose gridlines match those of the existing axis.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.element.AddElementAction;
import com.qualara.vis.action.variable.MakeVariableForAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.ElementType;

import junit.framework.TestCase;

public class AddVariableAsDimensionActionTest extends TestCase {

	/**
	 * JUnit 3 creates a new test instance for each test method, so every test starts from its own
	 * specification before setUp fills it.
	 */
	private final VisualizationSpecification top = new VisualizationSpecification();
	private VariableSpecification x;
	private VariableSpecification y1;
	private VariableSpecification y2;

	public void testMultipleElements() throws Exception {
		// Test adding the variable x to all elements in the only graph
		AddVariableAsDimensionAction add = new AddVariableAsDimensionAction();
		add.setVariableID(x.getId());
		// With no target index set, both the point and the line receive x as their X, and their Y
		// stays null.
		assertNotNull(add.modify(top));

		ElementSpecification[] elements = top
				.findDescendantsOfType(ElementSpecification.class);
		assertEquals(x, elements[0].getX());
		assertEquals(x, elements[1].getX());
		assertNull(elements[0].getY());
		assertNull(elements[1].getY());

		// Test adding the variable y1 to the FIRST element in the only graph
		add = new AddVariableAsDimensionAction();
		add.setVariableID(y1.getId());
		// The target index counts from 1: index 1 selects elements[0], the point element, so the
		// line element's Y stays null.
		add.setTargetElementIndex(1);
		assertNotNull(add.modify(top));

		elements = top
				.findDescendantsOfType(ElementSpecification.class);
		assertEquals(x, elements[0].getX());
		assertEquals(x, elements[1].getX());
		assertEquals(y1, elements[0].getY());
		assertNull(elements[1].getY());

		// Test adding the variable y2 to the SECOND element in the only graph
		add.setVariableID(y2.getId());
		// The same action object is reused, and changing its variable and index is enough for a
		// second run, which now fills the line element's Y with y2.
		add.setTargetElementIndex(2);
		assertNotNull(add.modify(top));

		elements = top
				.findDescendantsOfType(ElementSpecification.class);
		assertEquals(x, elements[0].getX());
		assertEquals(x, elements[1].getX());
		assertEquals(y1, elements[0].getY());
		assertEquals(y2, elements[1].getY());
	}

	public void testInteractionWithMakeVariable() throws Exception {
		// Test adding the variable x to all elements in the only graph
		AddVariableAsDimensionAction add = new AddVariableAsDimensionAction();
		// The wrapper gets only the name "x" and no ID, yet the assertions expect the inner action
		// to bind a variable equal to the x registered in setUp.
		SpecificationAction action = new MakeVariableForAction(add, "x", null);
		assertNotNull(action.modify(top));

		ElementSpecification[] elements = top
				.findDescendantsOfType(ElementSpecification.class);
		assertEquals(x, elements[0].getX());
		assertEquals(x, elements[1].getX());
		assertNull(elements[0].getY());
		assertNull(elements[1].getY());

		// Test adding the variable y1 to the FIRST element in the only graph
		add = new AddVariableAsDimensionAction();
		action = new MakeVariableForAction(add, "y1", null);
		// The index is set on the inner action after wrapping; it only needs to be in place before
		// action.modify is called.
		add.setTargetElementIndex(1);
		assertNotNull(action.modify(top));

		elements = top
				.findDescendantsOfType(ElementSpecification.class);
		assertEquals(x, elements[0].getX());
		assertEquals(x, elements[1].getX());
		assertEquals(y1, elements[0].getY());
		assertNull(elements[1].getY());

		// Test adding the variable y2 to the SECOND element in the only graph
		add = new AddVariableAsDimensionAction();
		action = new MakeVariableForAction(add, "y2", null);
		add.setTargetElementIndex(2);
		assertNotNull(action.modify(top));

		elements = top
				.findDescendantsOfType(ElementSpecification.class);
		assertEquals(x, elements[0].getX());
		assertEquals(x, elements[1].getX());
		assertEquals(y1, elements[0].getY());
		assertEquals(y2, elements[1].getY());
	}

	public void testWithAxis() throws VisualizationException {
		// setUp adds elements and variables, and the assertion below expects the coordinates to
		// have no dimension yet.
		CoordinatesSpecification coordsSpec = getCoordinatesSpec();

		// Set up the system with x alone
		DimensionSpecification[] dimSpecs = coordsSpec
				.getDimensionSpecifications();
		assertEquals(0, dimSpecs.length);

		AddVariableAsDimensionAction add = new AddVariableAsDimensionAction();
		add.setVariableID(x.getId());
		assertNotNull(add.modify(top));

		dimSpecs = coordsSpec.getDimensionSpecifications();
		// Binding x adds exactly one dimension, with one axis whose major tick has no gridlines by
		// default.
		assertEquals(1, dimSpecs.length);
		for (int i = 0; i < dimSpecs.length; i++) {
			AxisSpecification[] axisSpecifications = dimSpecs[i]
					.getAxisSpecifications();
			assertEquals(1, axisSpecifications.length);
			for (int j = 0; j < axisSpecifications.length; j++) {
				assertNull(axisSpecifications[j].getMajorTickChild().getGridLinesChild());
			}
		}

		add = new AddVariableAsDimensionAction();
		add.setVariableID(y1.getId());
		assertNotNull(add.modify(top));

		dimSpecs = coordsSpec.getDimensionSpecifications();
		// Binding y1 with no target index adds a second dimension, again with one axis and no
		// gridlines, since nothing turned them on.
		assertEquals(2, dimSpecs.length);
		for (int i = 0; i < dimSpecs.length; i++) {
			AxisSpecification[] axisSpecifications = dimSpecs[i]
					.getAxisSpecifications();
			assertEquals(1, axisSpecifications.length);
			for (int j = 0; j < axisSpecifications.length; j++) {
				assertNull(axisSpecifications[j].getMajorTickChild().getGridLinesChild());
			}
		}


	}

	public void testWithAxisAndGridlines() throws VisualizationException {
		CoordinatesSpecification coordsSpec = getCoordinatesSpec();

		// Set up the system with x alone
		DimensionSpecification[] dimSpecs = coordsSpec
				.getDimensionSpecifications();
		assertEquals(0, dimSpecs.length);

		AddVariableAsDimensionAction add = new AddVariableAsDimensionAction();
		add.setVariableID(x.getId());
		assertNotNull(add.modify(top));

		dimSpecs = coordsSpec.getDimensionSpecifications();
		assertEquals(1, dimSpecs.length);
		for (int i = 0; i < dimSpecs.length; i++) {
			AxisSpecification[] axisSpecifications = dimSpecs[i]
					.getAxisSpecifications();
			assertEquals(1, axisSpecifications.length);
			for (int j = 0; j < axisSpecifications.length; j++) {
				assertNull(axisSpecifications[j].getMajorTickChild().getGridLinesChild());
				// Gridlines are switched on for x's axis only, so the next step shows whether a
				// newly added dimension follows the existing axis.
				axisSpecifications[j].getMajorTickChild().setGridLinesChild(new GridlineSpecification());
			}
		}

		// Now, add y1 and expect that gridlines are on the new axis
		add = new AddVariableAsDimensionAction();
		add.setVariableID(y1.getId());
		assertNotNull(add.modify(top));

		dimSpecs = coordsSpec.getDimensionSpecifications();
		assertEquals(2, dimSpecs.length);
		for (int i = 0; i < dimSpecs.length; i++) {
			AxisSpecification[] axisSpecifications = dimSpecs[i]
					.getAxisSpecifications();
			assertEquals(1, axisSpecifications.length);
			for (int j = 0; j < axisSpecifications.length; j++) {
				// Both axes must now carry gridlines: x's axis from the loop above, and y1's new
				// axis through the action itself.
				assertNotNull(axisSpecifications[j].getMajorTickChild().getGridLinesChild());
			}
		}
	}

	@Override
	protected void setUp() throws VisualizationException {
		DataSpecification data = new UserSourceSpecification();
		x = new SourceVariableSpecification("x", data);
		y1 = new SourceVariableSpecification("y1", data);
		y2 = new SourceVariableSpecification("y2", data);
		// The two elements are added in order, POINT then LINE, and the element-index checks
		// depend on that order.
		new AddElementAction(ElementType.POINT).modify(this.top);
		new AddElementAction(ElementType.LINE).modify(this.top);
		this.top.addVariable(this.x);
		this.top.addVariable(this.y1);
		this.top.addVariable(this.y2);
	}

	private CoordinatesSpecification getCoordinatesSpec() {
		// Takes the first coordinates of the first graph; if setUp had left no graph or no
		// coordinates, this indexing would throw ArrayIndexOutOfBoundsException.
		return this.top.findDescendantsOfType(GraphSpecification.class)[0]
				.getCoordinatesSpecifications()[0];
	}
}
