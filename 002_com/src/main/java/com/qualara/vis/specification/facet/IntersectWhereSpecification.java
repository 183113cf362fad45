package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.Collection;

/**
 * An <tt>IntersectWhereSpecification</tt> is a set cell properties rule
 * that references two variables.
 * <p>
 * See also {@link IntersectSpecification}.
 * </p>
 */
@Copyright(
  "\r\n" + 
  "\r\n" + 
  "Licensed Materials - Property of Example Corp\r\n" + 
  "\r\n" + 
  "Example Corp Products: Visualization Platform\r\n" + 
  "\r\n" + 
  "(C) Copyright Example Corp. 2003, 2011\r\n" + 
  "\r\n" + 
  "US Government Users Restricted Rights - Use, duplication or\r\n" + 
  "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
  "\r\n"
)
public class IntersectWhereSpecification extends SetCellPropertiesRuleSpecification {


	/**
	 * The reference attribute of the first variable.
	 */
	private static final String VARIABLE = "variable";
	private static final String VARIABLE_2 = "variable2";
	/**
	 * Both names are registered as reference attributes, so each one names a variable
	 * specification.
	 */
	private final static Collection referenceAttributes = Arrays.asList(new String[]{VARIABLE, VARIABLE_2});

	/**
	 * Create an empty Where clause.
	 */
	public IntersectWhereSpecification() {
		// The reference attributes are passed up so that both variable slots are registered before
		// anything is set.
		super(referenceAttributes);
	}


	/**
	 * Create a Where clause referencing the two specified variables.
	 */
	public IntersectWhereSpecification(VariableSpecification var1, VariableSpecification var2) {
		this();
		// Order matters: var1 fills the first slot and var2 the second.
		setVariable(var1);
		setSecondVariable(var2);
	}


	/**
	 * Sets the first referenced variable.
	 *
	 * @param variable the first variable
	 */
	public final void setVariable(final VariableSpecification variable) {
		setAttribute(VARIABLE, variable);
	}


	/**
	 * Gets the first referenced variable.
	 *
	 * @return the first variable
	 */
	public VariableSpecification getVariableSpecification() {
		// The cast relies on setVariable being the only writer of this attribute.
		return (VariableSpecification) getAttributeAsSpecification(VARIABLE);
	}


	/**
	 * Sets the second referenced variable.
	 *
	 * @param variable the second variable
	 */
	public final void setSecondVariable(final VariableSpecification variable) {
		setAttribute(VARIABLE_2, variable);
	}


	/**
	 * Gets the second referenced variable.
	 *
	 * @return the second variable
	 */
	public final VariableSpecification getSecondVariable() {
		return (VariableSpecification) getAttributeAsSpecification(VARIABLE_2);
	}


}
