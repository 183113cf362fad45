/*
 * Tests HideSubElementAction on a chart fixture with one line element and one point element, each
 * test starting from the fresh spec built in setUp. Each test applies one or two actions and then
 * checks how many aesthetics the element has, the total number of variables, the low and high
 * flags, and the parsed selection expression. They cover a second action merging into the first
 * aesthetic, and index hiding and value hiding producing separate aesthetics.
 */
package com.qualara.vis.action.filter;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.test.ChartXMLFactory;
import com.qualara.vis.util.ExtendedTestCase;

import java.io.StringReader;

public class HideSubElementActionTest extends ExtendedTestCase {
	private VisualizationSpecification visSpec;
	private PointSpecification point;
	private LineSpecification line;
	
	public void testHideByVariable() throws Exception {
		assertEquals(0, line.getAestheticSpecifications().length);
		// The fixture starts with two variables; each new visibility aesthetic brings one more
		// derived variable, which the later counts rely on.
		assertEquals(2, visSpec.getVariableSpecifications().length);
		VariableSpecification target = visSpec.getVariableSpecifications()[0];
		HideSubElementAction action = 
			new HideSubElementAction(line, target, new String[]{"a","c","b"});
		action.modify(visSpec);
		assertEquals(1, line.getAestheticSpecifications().length);
		VisibilityAestheticSpecification transparency = 
			(VisibilityAestheticSpecification)line.getAestheticSpecifications()[0];
		this.checkTargetAetheticIsCorrect(transparency);
		// The input "a","c","b" comes back sorted as a,b,c because the categories are held in a
		// TreeSet.
		this.checkTargetVariableIsVariableSelection(transparency.getVariable(), target, new String[] {"a","b","c"});
		assertEquals(3, visSpec.getVariableSpecifications().length);
		action = 
			new HideSubElementAction(line, target, new String[]{"d","a","a","d"});
		action.modify(visSpec);
		assertEquals(1, line.getAestheticSpecifications().length);
		transparency = 
			(VisibilityAestheticSpecification)line.getAestheticSpecifications()[0];
		this.checkTargetAetheticIsCorrect(transparency);
		this.checkTargetVariableIsVariableSelection(transparency.getVariable(), target, new String[] {"a","b","c","d"});
		assertEquals(3, visSpec.getVariableSpecifications().length);
		
	}

	

	/**
	 * Value hiding followed by index hiding gives two aesthetics and two new derived variables (2
	 * + 2 = 4), because matching depends on the kind of expression.
	 */
	public void testHideByVariableThenCase() throws Exception {
		VariableSpecification target = visSpec.getVariableSpecifications()[0];
		HideSubElementAction action = 
			new HideSubElementAction(point, target, new String[]{"a","d","b"});
		action.modify(visSpec);
		action = 
			new HideSubElementAction(point, new int[] {1,8,3});
		action.modify(visSpec);
		assertEquals(2, point.getAestheticSpecifications().length);
		VisibilityAestheticSpecification trans1 = (VisibilityAestheticSpecification)point
				.getAestheticSpecifications()[0];
		VisibilityAestheticSpecification trans2 = (VisibilityAestheticSpecification)point
				.getAestheticSpecifications()[1];
		assertTrue(trans2.getVariable() instanceof DerivedVariableSpecification);
		this.checkTargetAetheticIsCorrect(trans2);
		this.checkTargetAetheticIsCorrect(trans1);
		assertEquals(4, visSpec.getVariableSpecifications().length);
	}
	
	public void testHideCases() throws Exception {
		assertEquals(0, point.getAestheticSpecifications().length);
		assertEquals(2, visSpec.getVariableSpecifications().length);
		HideSubElementAction action = 
			new HideSubElementAction(point, new int[] {0,80000,3});
		action.modify(visSpec);
		assertEquals(1, point.getAestheticSpecifications().length);
		VisibilityAestheticSpecification trans = (VisibilityAestheticSpecification)point
				.getAestheticSpecifications()[0];
		assertFalse(trans.getSplitting().booleanValue());
		this.checkTargetVariableIsIndexSelection(trans.getVariable(), new int[] {1,4,80001});
		this.checkTargetAetheticIsCorrect(trans);
		assertEquals(3, visSpec.getVariableSpecifications().length);
		
		action = 
			new HideSubElementAction(point, new int[] {0,5});
		action.modify(visSpec);
		assertEquals(1, point.getAestheticSpecifications().length);
		trans = (VisibilityAestheticSpecification)point
				.getAestheticSpecifications()[0];
		this.checkTargetVariableIsIndexSelection(trans.getVariable(), new int[] {1,4,6,80001});	
		this.checkTargetAetheticIsCorrect(trans);
		assertEquals(3, visSpec.getVariableSpecifications().length);
	}
	
	/**
	 * The reverse order of testHideByVariableThenCase also gives two aesthetics and four
	 * variables.
	 */
	public void testHideCasesThenByVariable() throws Exception{
		HideSubElementAction action = 
			new HideSubElementAction(point, new int[] {1,8,3});
		action.modify(visSpec);
		assertEquals(3, visSpec.getVariableSpecifications().length);
		VariableSpecification target = visSpec.getVariableSpecifications()[0];
		action = 
			new HideSubElementAction(point, target, new String[]{"d","a","a","d"});
		action.modify(visSpec);
		assertEquals(2, point.getAestheticSpecifications().length);
		VisibilityAestheticSpecification trans1 = (VisibilityAestheticSpecification)point
				.getAestheticSpecifications()[0];
		VisibilityAestheticSpecification trans2 = (VisibilityAestheticSpecification)point
				.getAestheticSpecifications()[1];
		assertTrue(trans1.getVariable() instanceof DerivedVariableSpecification);
		this.checkTargetAetheticIsCorrect(trans1);
		this.checkTargetAetheticIsCorrect(trans2);
		assertEquals(4, visSpec.getVariableSpecifications().length);
	}
	
	/**
	 * JUnit runs this before each test method, so each test starts with an element that has no
	 * aesthetics.
	 */
	protected void setUp() throws Exception {
		String xml = ChartXMLFactory.lineWithPointsXML();
		visSpec = new VisualizationSpecification(new StringReader(xml));	
		point = (PointSpecification)ActionHelper.findElement(visSpec, ElementType.POINT)[0];
		line = (LineSpecification)ActionHelper.findElement(visSpec, ElementType.LINE)[0];
	}
	
	private void checkTargetAetheticIsCorrect(VisibilityAestheticSpecification aesthetic) {
		assertEquals(Boolean.TRUE, aesthetic.getLow());
		assertEquals(Boolean.FALSE, aesthetic.getHigh());
	}
	
	private void checkTargetVariableIsIndexSelection(VariableSpecification variable, int[] indices) {
		String value = ((DerivedVariableSpecification)variable).getValue();
		assertTrue(value.startsWith("selectIndex("));
		assertTrue(value.endsWith(")"));
		// The 12 characters dropped are "selectIndex("; each piece is parsed and compared in
		// order, so the order of the expression matters.
		String[] param = value.substring(12,value.length() - 1).split(",");
		assertEquals(value, indices.length,param.length);
		for(int i = 0; i < param.length; i++) {
			assertEquals(value,indices[i],Integer.parseInt(param[i]));
		}
	}
	
	private void checkTargetVariableIsVariableSelection(VariableSpecification variable, VariableSpecification aestheticVariable,  String[] values) {
		String value = ((DerivedVariableSpecification)variable).getValue();
		String prefix = "selectValues(" + aestheticVariable.getId() + ",";
		assertTrue(value,value.startsWith(prefix));
		assertTrue(value,value.endsWith(")"));
		// Everything between the variable-specific prefix and the closing parenthesis is split on
		// commas and compared with the expected values in order.
		String[] param = value.substring(prefix.length(),value.length() - 1).split(",");
		assertEquals(values, param);
	}
}
