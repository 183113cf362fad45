/*
 * Holds a single target graph, registered as this interaction's only reference attribute so the
 * base class handles it as a link to another specification.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.GraphSpecification;

import java.util.Collection;
import java.util.Collections;

public class PanAndZoomSpecification extends InteractionSpecification {
    private static final String TARGET = "target";
	private static final Collection referenceAttributes = Collections.singleton(TARGET);

	public PanAndZoomSpecification() {
		super(referenceAttributes);    	
    }
    
    public void setTarget (GraphSpecification targetGraph) {
        setAttribute(TARGET, targetGraph);
    }

    public GraphSpecification getTarget () {
        // The cast throws ClassCastException if the stored target is not a GraphSpecification.
        return (GraphSpecification) getAttributeAsSpecification(TARGET);
    }

}
