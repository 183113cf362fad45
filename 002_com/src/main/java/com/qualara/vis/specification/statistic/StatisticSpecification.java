/*
 * Base type for statistic specifications, built on the attribute handling of
 * AbstractSpecification. The no-argument constructor is package-private, so subclasses outside
 * this package must pass reference attributes. Statistics without variables inherit
 * getStatisticVariables, which returns one shared empty array.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.Collection;

/**
 * This class should be extended by all specific statistics.
 *
 */
public abstract class StatisticSpecification extends AbstractSpecification {

	StatisticSpecification() {
	}

	protected StatisticSpecification(Collection referenceAttributes) {
		super(referenceAttributes);
	}

	private static final VariableSpecification[] NO_VARIABLES = new VariableSpecification[0];
	
	public VariableSpecification[] getStatisticVariables() {
		return NO_VARIABLES;
	}

}
