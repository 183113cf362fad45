package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.util.Arrays;
import java.util.List;

/**
 * This class sorts values of a dimension by a summary statistic. It refers
 * to a source variable and a statistic variable and names the summary
 * method used.
 * 
 */
public class StatisticSortSpecification extends SortSpecification {
	private static final String SOURCE_VARIABLE = "sourceVariable";
	private static final String STATISTIC_VARIABLE = "statVariable";
	private static final String METHOD = "method";
	/**
	 * Both variables are stored as references to other specifications, not as copies, which is why
	 * their names are handed to the superclass.
	 */
	private static final List REFERENCE_ATTR_BUTES = Arrays.asList(new String[] {SOURCE_VARIABLE, STATISTIC_VARIABLE});
	
	public StatisticSortSpecification() {
		super(REFERENCE_ATTR_BUTES);
	}
	
	/**
	 * Names the summary statistic whose values of the statistic variable decide the order of the
	 * source variable's categories.
	 */
	public SummaryType getMethod() {
		return getAttributeAsEnumerated(METHOD, SummaryType.class);
	}

	public void setMethod(SummaryType method) {
		setAttribute(METHOD, method);
	}

	public VariableSpecification getSourceVariable() {
		return (VariableSpecification) getAttributeAsSpecification(SOURCE_VARIABLE);
	}

	public void setSourceVariable(VariableSpecification sourceVariable) {
		setAttribute(SOURCE_VARIABLE, sourceVariable);
	}

	/**
	 * @return the union limiting the categories the statistic is computed over, or null
	 */
	public UnionSpecification getUnionChild() {
		return getChild(UnionSpecification.class);
	}

	public void setUnionChild(UnionSpecification union) {
		remove(getUnionChild());
		add(union);
	}

	public VariableSpecification getStatisticVariable() {
		return (VariableSpecification) getAttributeAsSpecification(STATISTIC_VARIABLE);
	}

	public void setStatisticVariable(VariableSpecification sortVariable) {
		setAttribute(STATISTIC_VARIABLE, sortVariable);
	}
}
