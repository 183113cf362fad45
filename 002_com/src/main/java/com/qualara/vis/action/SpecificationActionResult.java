/*
 * Holds the specification an action reported as modified; the package-private setter lets code in
 * this package replace it after construction.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.Specification;

public class SpecificationActionResult {

	public SpecificationActionResult(Specification primarySpecification) {

		this.primarySpec = primarySpecification;
	}

	/**
	 * @return the primarySpec
	 */
	public Specification getPrimarySpecification() {
		return primarySpec;
	}

	void setPrimarySpecification(Specification specArg) {

		primarySpec = specArg;
	}

	private Specification primarySpec;

};
