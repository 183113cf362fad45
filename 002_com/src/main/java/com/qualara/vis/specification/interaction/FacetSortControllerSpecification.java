/*
 * Facet sort controller interaction that refers to one graph specification, held in an attribute
 * the base class is told is a reference.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.Collection;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class FacetSortControllerSpecification extends InteractionSpecification {
	
	private static final String TARGET = "target";
	
	
	private static final Collection referenceAttributes = Arrays.asList(new String[]{TARGET});

	public FacetSortControllerSpecification() {
		super(referenceAttributes);
	}
	
	public FacetSortControllerSpecification(GraphSpecification target) {
		// Runs the no-argument constructor first so the reference attribute list is registered
		// before the target is stored.
		this();
		setTarget(target);
	}
	
	public void setTarget(GraphSpecification target) {
		setAttribute(TARGET, target);
	}
	
	/**
	 * Reads the target back through the specification accessor and casts it to a graph
	 * specification.
	 */
	public GraphSpecification getTarget() {
		return (GraphSpecification) getAttributeAsSpecification(TARGET);
	}

}
