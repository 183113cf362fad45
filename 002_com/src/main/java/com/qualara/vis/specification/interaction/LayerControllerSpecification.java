/*
 * Stores a target specification and a data source, and passes both attribute names to the base
 * constructor as reference attributes, so the base class treats them as links to other
 * specifications. The getters and setters read and write the base class's attributes under those
 * names.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.DataSpecification;

import java.util.Arrays;
import java.util.Collection;

public class LayerControllerSpecification extends InteractionSpecification {
	private static final String TARGET ="target";
	private static final String SOURCE = "source";
	private static final Collection referenceAttributes = Arrays.asList(new String[] {TARGET,SOURCE});
	private Boolean isVisible;
	
	public LayerControllerSpecification() {
		super(referenceAttributes);
	}

    public Specification getTarget() {
		return getAttributeAsSpecification(TARGET);
	}
	
	public void setTarget(Specification target) {
		setAttribute(TARGET, target);
	}
	
    public DataSpecification getSource() {
		// The cast throws ClassCastException if the stored source is some other kind of
		// specification.
		return (DataSpecification) getAttributeAsSpecification(SOURCE);
	}
	
	public void setSource(DataSpecification source) {
		setAttribute(SOURCE, source);
	}
}
