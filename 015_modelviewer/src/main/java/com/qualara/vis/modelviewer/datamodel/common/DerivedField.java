/*
 * Field variant that can carry a discretization rule, set after construction.
 */
package com.qualara.vis.modelviewer.datamodel.common;

public class DerivedField extends Field {
	private Discretize discretize;

	public DerivedField(String name) {
		super(name);
	}

	public Discretize getDiscretize() {
		return discretize;
	}

	public void setDiscretize(Discretize discretize) {
		this.discretize = discretize;
	}

}
