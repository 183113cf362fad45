/*
 * Checks that SetAestheticAction, run against a graph with a single point element, leaves exactly
 * one aesthetic of the expected class on that element and, for the size and color-component kinds,
 * the expected subtype. setUp builds a fresh specification before each test, so no aesthetic
 * carries over between tests. Each test builds an action naming a variable id, with the mean
 * summary requested and the legend off, then calls modify and checkValid before inspecting the
 * first element of the first graph. One test checks that an aesthetic type with no branch in
 * makeAesthetic is rejected with IllegalArgumentException.
 */
package com.qualara.vis.action.aesthetic;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.RotationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeType;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import junit.framework.TestCase;

public class SetAestheticActionTest extends TestCase {
	/**
	 * pointSpec is the only element added to graphSpec, so getElementSpecifications()[0] in the
	 * tests refers to it.
	 */
	private VisualizationSpecification visSpec;
	private GraphSpecification graphSpec;
	private PointSpecification pointSpec;

	/** Setup state required for modify tests */
	@Override
	public void setUp() {
		final SourceVariableSpecification var1 = new SourceVariableSpecification("var1", null);
		final SourceVariableSpecification var2 = new SourceVariableSpecification("var2", null);
		// Ids are set explicitly because each action finds its variable by the id string passed to
		// it, and modifyElement throws IllegalStateException when that lookup yields null.
		SpecificationConverter.setId(var1,"var1");
		SpecificationConverter.setId(var2,"var2");
		visSpec = new VisualizationSpecification();
		pointSpec = new PointSpecification();
		pointSpec.setX(var1);
		pointSpec.setY(var2);
		// The point is added to the graph and the graph to the visualization as a frame, so
		// findDescendantsOfType in the helper reaches this graph from the root.
		graphSpec  = new GraphSpecification();
		graphSpec.addElement(pointSpec);
		visSpec.addFrame(graphSpec);
		
		//Just a check we have all the spec we suppose
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,0);
	}
	
	public void testAestheticActionColor() throws Exception {
		// The boolean true selects a MEAN summary and false skips AddLegendForAestheticAction, so
		// only the element's aesthetic list changes. The summary is attached only when the element
		// aggregates values and the variable is not categorical, so no test asserts on it.
		SetAestheticAction action = new SetAestheticAction(AestheticType.COLOR, "var1",true,false);
		action.modify(visSpec);
		// checkValid runs on the modified tree; any exception it throws fails the test through the
		// declared throws clause.
		visSpec.checkValid();
		// setUp asserted zero aesthetics and removeOldVersionIfAny finds nothing of the same id
		// type to remove, so the count is exactly the one new aesthetic.
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,1);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof ColorAestheticSpecification);
	}
	
	public void testAestheticActionTransparency() throws Exception {
		SetAestheticAction action = new SetAestheticAction(AestheticType.TRANSPARENCY, "var2",true,false);
		action.modify(visSpec);
		visSpec.checkValid();
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,1);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof TransparencyAestheticSpecification);
	 }
	
	public void testAestheticActionSize() throws Exception {
		// SIZE maps to the no-argument SizeAestheticSpecification constructor, unlike WIDTH,
		// HEIGHT, DEPTH and ASPECT, which pass a SizeType.
		SetAestheticAction action = new SetAestheticAction(AestheticType.SIZE, "var2",true,false);
		action.modify(visSpec);
		visSpec.checkValid();
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,1);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof SizeAestheticSpecification);
		// Follows from that no-argument constructor: the type stays null, which tells plain size
		// apart from the four directional size kinds.
		assertTrue(((SizeAestheticSpecification)(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0])).getType()==null);
	}
	
	public void testAestheticActionShape() throws Exception {
		SetAestheticAction action = new SetAestheticAction(AestheticType.SHAPE, "var1",true,false);
		action.modify(visSpec);
		visSpec.checkValid();
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,1);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof ShapeAestheticSpecification);
	}
	
	public void testAestheticActionWidth() throws Exception {
		// WIDTH goes to the same class as SIZE, so the class check alone cannot tell them apart;
		// the type check below does.
		SetAestheticAction action = new SetAestheticAction(AestheticType.WIDTH, "var2",true,false);
		action.modify(visSpec);
		visSpec.checkValid();
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,1);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof SizeAestheticSpecification);
		assertTrue(((SizeAestheticSpecification)(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0])).getType().equals(SizeType.WIDTH));
	}
	
	public void testAestheticActionHeight() throws Exception {
		SetAestheticAction action = new SetAestheticAction(AestheticType.HEIGHT, "var1",true,false);
		action.modify(visSpec);
		visSpec.checkValid();
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,1);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof SizeAestheticSpecification);
		assertTrue(((SizeAestheticSpecification)(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0])).getType().equals(SizeType.HEIGHT));
	}
	
	public void testAestheticActionDepth() throws Exception {
		SetAestheticAction action = new SetAestheticAction(AestheticType.DEPTH, "var1",true,false);
		action.modify(visSpec);
		visSpec.checkValid();
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,1);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof SizeAestheticSpecification);
		assertTrue(((SizeAestheticSpecification)(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0])).getType().equals(SizeType.DEPTH));
	}
	
	/**
	 * ASPECT is treated as a size kind by makeAesthetic, so it too yields a
	 * SizeAestheticSpecification carrying SizeType.ASPECT.
	 */
	public void testAestheticActionAspect() throws Exception {
		SetAestheticAction action = new SetAestheticAction(AestheticType.ASPECT, "var2",true,false);
		action.modify(visSpec);
		visSpec.checkValid();
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,1);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof SizeAestheticSpecification);
		assertTrue(((SizeAestheticSpecification)(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0])).getType().equals(SizeType.ASPECT));
	}
	
	/**
	 * ROTATION has its own specification class and no subtype, so only the class is asserted.
	 */
	public void testAestheticActionRotation() throws Exception {
		SetAestheticAction action = new SetAestheticAction(AestheticType.ROTATION, "var1",true,false);
		action.modify(visSpec);
		visSpec.checkValid();
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,1);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof RotationAestheticSpecification);
	}	
	
	public void testAestheticActionDash() throws Exception {
		SetAestheticAction action = new SetAestheticAction(AestheticType.DASH, "var2",true,false);
		action.modify(visSpec);
		visSpec.checkValid();
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,1);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof DashAestheticSpecification);
	}

	public void testAestheticActionHue() throws Exception {
		// Hue, saturation and brightness all go through makeComponentSpec, which sets the
		// component type on one shared class; each of these tests checks that the right type was
		// set.
		SetAestheticAction action = new SetAestheticAction(AestheticType.COLOR_HUE, "var1",true,false);
		action.modify(visSpec);
		visSpec.checkValid();
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,1);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof ColorComponentAestheticSpecification);
		assertTrue(((ColorComponentAestheticSpecification)(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0])).getType().equals(ColorComponentType.HUE));
	}
	
	public void testAestheticActionSaturation() throws Exception {
		SetAestheticAction action = new SetAestheticAction(AestheticType.COLOR_SATURATION, "var1",true,false);
		action.modify(visSpec);
		visSpec.checkValid();
		assertEquals(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length,1);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof ColorComponentAestheticSpecification);
		assertTrue(((ColorComponentAestheticSpecification)(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0])).getType().equals(ColorComponentType.SATURATION));
	}
	
	public void testAestheticActionBrightness() throws Exception {
		SetAestheticAction action = new SetAestheticAction(AestheticType.COLOR_BRIGHTNESS, "var1",true,false);
		action.modify(visSpec);
		visSpec.checkValid();
		// For brightness the assertions name the expected value first, but check the same count
		// and type as the hue and saturation tests.
		assertEquals(1,getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications().length);
		assertTrue(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0] instanceof ColorComponentAestheticSpecification);
		assertEquals(((ColorComponentAestheticSpecification)(getGraphSpecifications(visSpec)[0].getElementSpecifications()[0].getAestheticSpecifications()[0])).getType(),ColorComponentType.BRIGHTNESS);
	}

	public void testAestheticActionBadAttribute() throws VisualizationException {
		try {
			// The constructor only stores the type, so nothing fails here; the error comes from
			// makeAesthetic, which has no branch for COLOR_HUE_EXTERIOR and throws when modify
			// reaches setAesthetic.
			SetAestheticAction action = new SetAestheticAction(AestheticType.COLOR_HUE_EXTERIOR, "var2",true,false);
			// fail() runs only if modify returns normally; the catch takes only
			// IllegalArgumentException, so an exception of any other kind still propagates and
			// fails the test.
			action.modify(visSpec);
			//Should fail before this
			fail();
		} catch(IllegalArgumentException e) {
		}
	}

	
	/**
	 * Get list of all graph specifications
	 * 
	 * @param visSpec
	 *            Visualization specification root node
	 * @return Array of graph specifications
	 */
	private GraphSpecification[] getGraphSpecifications(VisualizationSpecification visSpec) {
		// Returns graphs found anywhere below the root; the tests use index 0, which is the one
		// frame added in setUp.
		return visSpec.findDescendantsOfType(GraphSpecification.class);
	}
}
